/*
 * A pass-through group-reduce step. Each call records every source field name with its position in
 * the public indexMap, created on first use. It then emits all rows unchanged, under the source
 * row meta.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;

/**
 * @description: 记录字段索引，各行原样输出
 */
public class ModifySumFieldFunction extends GroupReduceFunction {

    public Map<String, Integer> indexMap;

    @Override
    public void reduce(Iterable<RowX> rows, Collector collector) {
        RowMeta rowMeta = this.getSourceRowMeta();
        Field[] fields = rowMeta.getFields();
        if (indexMap == null) {
            indexMap = new HashMap<>(fields.length);
        }
        // Entries are overwritten on every call, so the map reflects the latest source row meta.
        for (int i = 0; i < fields.length; i++) {
            indexMap.put(fields[i].getName(), i);
        }
        Iterator<RowX> it = rows.iterator();
        while (it.hasNext()) {
            RowX next = it.next();
            collector.collect(next);
        }
    }

    @Override
    public RowMeta getResultRowMeta() {
        return getSourceRowMeta();
    }
}
