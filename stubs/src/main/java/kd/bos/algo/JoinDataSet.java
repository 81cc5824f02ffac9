// Stand-in of the host platform, written from the project's callers.
package kd.bos.algo;

public interface JoinDataSet {

    /** Adds a key pair; several pairs must all match. Null keys never match. */
    JoinDataSet on(String leftField, String rightField);

    /** Left items may be expressions with an alias ("a + b as c"); right items are field names. */
    JoinDataSet select(String[] leftFields, String[] rightFields);

    /** Each name is taken from the left side when it has the field, else from the right side. */
    JoinDataSet select(String[] fields);

    DataSet finish();
}
