// Stand-in of the host platform, written from the project's callers.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import standin.MemDataSet;

public class Algo {

    private final String name;

    private Algo(String name) {
        this.name = name;
    }

    public static Algo create(String name) {
        return new Algo(name);
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        List<Object[]> rows = new ArrayList<>();
        return new DataSetBuilder() {
            @Override
            public DataSetBuilder append(Object[] values) {
                rows.add(values);
                return this;
            }

            @Override
            public DataSet build() {
                return createDataSet(rows.iterator(), rowMeta);
            }
        };
    }

    /** Copies the rows; values are in the order of rowMeta. */
    public DataSet createDataSet(Iterator<Object[]> rows, RowMeta rowMeta) {
        int width = rowMeta.getFields().length;
        List<Object[]> copy = new ArrayList<>();
        rows.forEachRemaining(r -> copy.add(Arrays.copyOf(r, width)));
        return new MemDataSet(rowMeta, copy);
    }

    @Override
    public String toString() {
        return "Algo " + name;
    }
}
