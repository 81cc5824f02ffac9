// Stand-in of the host platform, written from the project's callers.
package kd.bos.algo;

public interface GroupbyDataSet {

    /** Sums the field per group; the result keeps the field's name. */
    GroupbyDataSet sum(String field);

    /** One row per group, in the order groups first appear: the group fields, then the sums. */
    DataSet finish();
}
