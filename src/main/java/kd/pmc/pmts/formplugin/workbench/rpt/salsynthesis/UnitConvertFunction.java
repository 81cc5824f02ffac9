/*
 * A GroupReduceFunction that passes each row of a group through and rescales the named quantity
 * columns from a source unit to a target unit. The constructor maps each column name in rowMeta to
 * its position. reduce uses that map to read the material and unit ids, looks up the conversion,
 * rewrites the quantities in place and collects the row. The result schema is the input schema
 * unchanged.
 */
package kd.pmc.pmts.formplugin.workbench.rpt.salsynthesis;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class UnitConvertFunction extends GroupReduceFunction {
    private RowMeta rowMeta;
    private String material;
    private String srcUnit;
    private String trgUnit;
    private String[] qtyFields;
    /**
     * Filled in the constructor from rowMeta. If two fields share a name, the later position wins.
     */
    private Map<String, Integer> fieldIndexMap;

    public UnitConvertFunction(RowMeta rowMeta, String material, String srcUnit, String trgUnit, String[] qtyFields) {
        this.rowMeta = rowMeta;
        this.material = material;
        this.srcUnit = srcUnit;
        this.trgUnit = trgUnit;
        this.qtyFields = qtyFields;
        Field[] fields = rowMeta.getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (this.fieldIndexMap == null) {
                this.fieldIndexMap = new HashMap<>();
            }
            this.fieldIndexMap.put(field.getName(), i);
        }
    }

    @Override
    public void reduce(Iterable<RowX> iterable, Collector collector) {
        // If any of the three columns is missing from the schema, the index is null and every row
        // is passed through without conversion.
        Integer materialIndex = this.fieldIndexMap.get(material);
        Integer srcUnitIndex = this.fieldIndexMap.get(srcUnit);
        Integer trgUnitIndex = this.fieldIndexMap.get(trgUnit);
        Iterator<RowX> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            RowX row = iterator.next();
            if (materialIndex != null && srcUnitIndex != null && trgUnitIndex != null) {
                Long materialId = row.getLong(materialIndex);
                Long srcUnitId = row.getLong(srcUnitIndex);
                Long trgUnitId = row.getLong(trgUnitIndex);
                // Conversion is skipped when any id is null or 0, or when the source and target
                // units are the same.
                if (materialId != null && materialId.compareTo(0L) != 0
                        && srcUnitId != null && srcUnitId.compareTo(0L) != 0
                        && trgUnitId != null && trgUnitId.compareTo(0L) != 0
                        && srcUnitId.compareTo(trgUnitId) != 0) {
                    // The lookup runs once per row; nothing is cached across rows or groups.
                    DynamicObject muConv = BaseDataServiceHelper.getMUConv(materialId, srcUnitId, trgUnitId);
                    int numerator = muConv == null ? 1 : muConv.getInt("numerator");// 分子
                    int denominator = muConv == null ? 1 : muConv.getInt("denominator");// 分母
                    for (String field : this.qtyFields) {
                        Integer fieldIndex = fieldIndexMap.get(field);
                        if (fieldIndex != null) {
                            BigDecimal qty = row.getBigDecimal(fieldIndex);
                            // A zero denominator or an empty quantity leaves the quantity as it
                            // was.
                            if (denominator != 0 && qty != null) {
                                // The quantity is multiplied by the numerator and divided by the
                                // denominator, rounded HALF_UP to 10 decimals. For example, 2.5
                                // with a ratio of 1000/1 becomes 2500.0000000000.
                                qty = qty.multiply(new BigDecimal(numerator)).divide(new BigDecimal(denominator), 10, RoundingMode.HALF_UP);
                                row.set(fieldIndex, qty);
                            }
                        }
                    }
                }
            }
            // Each row is collected whether it was converted or not, so the output row count
            // equals the input count.
            collector.collect(row);
        }
    }

    @Override
    public RowMeta getResultRowMeta() {
        // The same meta is returned because only values change in place, never columns or types.
        return this.rowMeta;
    }
}
