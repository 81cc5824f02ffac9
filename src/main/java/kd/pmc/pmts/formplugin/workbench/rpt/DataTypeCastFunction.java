/*
 * A group-reduce step that passes every row through unchanged except for one named field, which it
 * converts to a target DataType. getResultRowMeta declares that field with the target type and
 * keeps every other field's type. Only a target whose name is Integer is actually converted; for
 * any other type the value is written back as is.
 */
package kd.pmc.pmts.formplugin.workbench.rpt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bos.util.StringUtils;

/**
 * @description: 类型转换处理，将指定字段转换为指定类型
 */
public class DataTypeCastFunction extends GroupReduceFunction {

    private String fieldName;

    private DataType dataType;

    public DataTypeCastFunction(String fieldName, DataType dataType) {
        this.fieldName = fieldName;
        this.dataType = dataType;
    }

    @Override
    public void reduce(Iterable<RowX> rows, Collector collector) {
        RowMeta rowMeta = this.getSourceRowMeta();
        String[] fieldNames = rowMeta.getFieldNames();
        Iterator<RowX> it = rows.iterator();
        while (it.hasNext()) {
            RowX rx = it.next();
            // Field positions come from the source row meta, so index i of the names matches index
            // i of each row.
            for (int i = 0; i < fieldNames.length; i++) {
                String curFieldName = fieldNames[i];
                Object value = rx.get(i);
                if (curFieldName.equals(fieldName)) {
                    switch (dataType.getName()) {
                        //目前仅处理String类型转换成Integer类型
                        case "Integer":
                            if (value != null) {
                                String v = String.valueOf(value);
                                if (StringUtils.isNotEmpty(v)) {
                                    // Integer.valueOf accepts only whole-number text: "42" becomes
                                    // 42, while "4.5" or "abc" throws NumberFormatException and
                                    // fails the reduce.
                                    value = Integer.valueOf(v);
                                } else {
                                    // Both null and empty text become null rather than zero.
                                    value = null;
                                }
                            } else {
                                value = null;
                            }
                            break;
                        default:
                            break;
                    }
                    rx.set(i, value);
                }
            }
            collector.collect(rx);
        }
    }

    @Override
    public RowMeta getResultRowMeta() {
        RowMeta rowMeta = this.getSourceRowMeta();
        Field[] fields = rowMeta.getFields();
        List<Field> fieldList = new ArrayList<>();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            String name = field.getName();
            if (fieldName.equals(name)) {
                // Only the field's type is replaced; its name and position stay the same, matching
                // the values that reduce writes.
                fieldList.add(new Field(name, dataType));
            } else {
                fieldList.add(new Field(name, field.getDataType()));
            }
        }
        return new RowMeta(fieldList.toArray(new Field[fieldList.size()]));
    }
}
