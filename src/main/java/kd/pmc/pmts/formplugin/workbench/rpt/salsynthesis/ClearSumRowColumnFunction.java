/*
 * Blanks chosen fields on summary rows. Each row whose linetype column reads "1" or "2" gets every
 * listed field that exists in the row set to null. All rows, changed or not, are returned in their
 * original order. It relies on MapReduceFunction having filled indexMap before this reduce runs.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algox.RowX;

public class ClearSumRowColumnFunction extends MapReduceFunction {

    private String[] fields;

    public ClearSumRowColumnFunction(String[] fields){

        this.fields = fields;
    }

    @Override
    List<RowX> reduce(Iterator<RowX> iterator) {
        List<RowX> list = new ArrayList<>();

        while (iterator.hasNext()){
            RowX rowX = iterator.next();

            // Without a linetype column in the row meta, no row is changed.
            Integer linetypeIndex = indexMap.get("linetype");
            if (linetypeIndex != null) {

                Object linetype = rowX.get(linetypeIndex);
                // 合计行清空指定字段
                if ("1".equals(linetype.toString()) || "2".equals(linetype.toString())){


                    for (String field : fields){

                        Integer fieldIndex = indexMap.get(field);

                        // Field names not present in the row meta are skipped.
                        if (fieldIndex != null) {

                            rowX.set(fieldIndex, null);
                        }
                    }
                }
            }

            list.add(rowX);
        }

        return list;
    }
}
