// Stand-in of the host platform, written from the project's callers.
package kd.bos.algox;

import kd.bos.algo.RowMeta;

/**
 * The data set sets the source row meta before it calls getResultRowMeta and reduce. Rows given to
 * reduce are copies, so a function may change them and collect them again.
 */
public abstract class GroupReduceFunction {

    private RowMeta sourceRowMeta;

    public abstract void reduce(Iterable<RowX> rows, Collector collector);

    /** The layout of the collected rows. */
    public abstract RowMeta getResultRowMeta();

    public RowMeta getSourceRowMeta() {
        return sourceRowMeta;
    }

    public void setSourceRowMeta(RowMeta sourceRowMeta) {
        this.sourceRowMeta = sourceRowMeta;
    }
}
