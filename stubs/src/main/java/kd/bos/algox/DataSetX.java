// Stand-in of the host platform, written from the project's callers.
package kd.bos.algox;

import kd.bos.algo.RowMeta;

/** An immutable in-memory table of the report engine's data flow. */
public interface DataSetX {

    RowMeta getRowMeta();

    /** Names the set does not have are ignored. */
    DataSetX removeFields(String... fields);

    /** Calls the function once with all rows, in their current order. */
    DataSetX reduceGroup(GroupReduceFunction function);

    Grouper groupBy(String[] fields);

    /** Each spec is "field", "field asc" or "field desc"; nulls sort lowest; the sort is stable. */
    DataSetX orderBy(String[] fields);
}
