// Stand-in of the host platform, written from the project's callers.
package kd.bos.algo;

import java.util.Iterator;
import java.util.Map;

/**
 * An immutable in-memory table. It is its own cursor (hasNext/next), and every iterator() and
 * every operation reads all rows from the start, so a data set can be read more than once.
 * Expression strings are SQL-like.
 */
public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

    RowMeta getRowMeta();

    /** hasNext does not consume a row. */
    @Override
    boolean hasNext();

    @Override
    Row next();

    @Override
    Iterator<Row> iterator();

    @Override
    void close();

    /** The same rows with a cursor of its own at the start. */
    DataSet copy();

    /** Comma-separated expressions, each optionally "expr as alias". */
    DataSet select(String fields);

    DataSet addField(String expression, String alias);

    DataSet where(String condition);

    DataSet filter(String condition);

    /** Names that are not fields are read from vars, e.g. "project in projectids". */
    DataSet filter(String condition, Map<String, Object> vars);

    /** Each spec is "field", "field asc" or "field desc"; nulls sort lowest. */
    DataSet orderBy(String[] fields);

    /** Rows of both, matched by column position (union all). */
    DataSet union(DataSet other);

    DataSet union(DataSet[] others);

    GroupbyDataSet groupBy(String[] fields);

    JoinDataSet join(DataSet right, JoinType type);

    JoinDataSet leftJoin(DataSet right);
}
