// Stand-in of the host platform, written from the project's callers.
package kd.bos.algox;

public interface Collector {

    void collect(RowX row);
}
