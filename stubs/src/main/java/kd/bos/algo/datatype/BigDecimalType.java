// Stand-in of the host platform, written from the project's callers.
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class BigDecimalType extends DataType {

    public BigDecimalType() {
        super("BigDecimal");
    }
}
