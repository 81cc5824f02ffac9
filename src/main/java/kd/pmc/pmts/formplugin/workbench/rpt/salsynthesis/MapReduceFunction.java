/*
 * Lets subclasses work on a plain iterator and return a list instead of using a Collector
 * directly. For each group, reduce first records every source field's column index by name in
 * indexMap. It then passes the rows to the abstract reduce and collects whatever list comes back.
 * The result keeps the source row meta, so subclasses must return rows in the same column layout.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;

public abstract class MapReduceFunction extends GroupReduceFunction {

    abstract List<RowX> reduce(Iterator<RowX> iterator);

    public Map<String, Integer> indexMap;


    @Override
    public void reduce(Iterable<RowX> iterable, Collector collector) {
        RowMeta rowMeta = getSourceRowMeta();

        Field[] fields = rowMeta.getFields();

        // The map is created once and refilled for each group. put overwrites, so a later field
        // with the same name takes that name's index.
        if (indexMap == null){

            indexMap = new HashMap<>(fields.length);
        }

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];

            indexMap.put(field.getName(), i);
        }

        Iterator<RowX> iterator = iterable.iterator();

        List<RowX> result = reduce(iterator);

        // A null result emits nothing for the group.
        if (result != null) {

            for (RowX rowX : result) {

                collector.collect(rowX);
            }
        }

    }

    @Override
    public RowMeta getResultRowMeta() {
        return getSourceRowMeta();
    }


}
