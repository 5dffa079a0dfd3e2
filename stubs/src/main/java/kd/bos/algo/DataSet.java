/*
 * Stand-in for the platform's data set: the rows read when the query ran, walked once by
 * hasNext/next or as often as needed by forEach.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows;

    private int cursor;

    public DataSet(List<Row> rows) {
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        return rows.get(cursor++);
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public DataSet copy() {
        return new DataSet(rows);
    }

    /**
     * A new set of this set's rows followed by the other set's; neither set changes.
     */
    public DataSet join(DataSet other) {
        DataSet joined = copy();
        joined.rows.addAll(other.rows);
        return joined;
    }

    @Override
    public void close() {
        rows.clear();
    }
}
