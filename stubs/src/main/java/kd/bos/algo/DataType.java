// Stand-in of the host platform, written from the project's callers.
package kd.bos.algo;

import kd.bos.algo.datatype.BigDecimalType;

public abstract class DataType {

    public static final DataType BooleanType = new DataType("Boolean") { };
    public static final DataType IntegerType = new DataType("Integer") { };
    public static final DataType LongType = new DataType("Long") { };
    public static final DataType BigDecimalType = new BigDecimalType();
    public static final DataType StringType = new DataType("String") { };
    public static final DataType DateType = new DataType("Date") { };
    /** Values of any kind; the stand-in takes the column's kind from its first non-null value. */
    public static final DataType AnyType = new DataType("Any") { };

    private final String name;

    protected DataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
