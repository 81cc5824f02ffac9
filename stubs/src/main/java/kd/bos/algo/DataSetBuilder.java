// Stand-in of the host platform, written from the project's callers.
package kd.bos.algo;

public interface DataSetBuilder {

    /** Adds a row whose values are in the order of the builder's RowMeta. */
    DataSetBuilder append(Object[] values);

    DataSet build();
}
