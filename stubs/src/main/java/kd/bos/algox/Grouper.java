// Stand-in of the host platform, written from the project's callers.
package kd.bos.algox;

public interface Grouper {

    /** Calls the function once per distinct key, groups in the order they first appear. */
    DataSetX reduceGroup(GroupReduceFunction function);
}
