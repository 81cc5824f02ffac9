// Stand-in of the host platform, written from the project's callers.
package kd.bos.algox;

import java.math.BigDecimal;

public class RowX {

    private final Object[] values;

    public RowX(Object[] values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public void set(int index, Object value) {
        values[index] = value;
    }

    public Long getLong(int index) {
        Object v = values[index];
        return v == null ? null : v instanceof Number n ? Long.valueOf(n.longValue()) : Long.valueOf(v.toString());
    }

    public BigDecimal getBigDecimal(int index) {
        Object v = values[index];
        return v == null ? null : v instanceof BigDecimal b ? b : new BigDecimal(v.toString());
    }
}
