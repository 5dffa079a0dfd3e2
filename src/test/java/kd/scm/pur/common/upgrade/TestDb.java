/*
 * Helpers that run plain SQL through DB: clear and insert set up tables, and select and value read
 * them back for assertions.
 */
package kd.scm.pur.common.upgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Writes and reads the rows of the upgrade tests in the database of the DB stand-in.
 */
final class TestDb {

    static final DBRoute ROUTE = new DBRoute("pur");

    static void clear(String... tables) {
        for (String table : tables) {
            DB.execute(ROUTE, "delete from " + table);
        }
    }

    static void insert(String table, String columns, Object[]... rows) {
        // One placeholder per column, so "fid,fentryid" gives "?,?"; each row must hold its values
        // in that same column order.
        String marks = String.join(",", Collections.nCopies(columns.split(",").length, "?"));
        DB.executeBatch(ROUTE, "insert into " + table + " (" + columns + ") values (" + marks + ")", Arrays.asList(rows));
    }

    static List<Row> select(String sql, Object... params) {
        List<Row> rows = new ArrayList<>();
        // The rows are copied out before the try block closes the data set.
        try (DataSet dataSet = DB.queryDataSet("test", ROUTE, sql, params)) {
            dataSet.forEach(rows::add);
        }
        return rows;
    }

    static Object value(String table, String column, String keyColumn, long key) {
        // Throws when no row matches the key; Row ignores case, so the column is found even if the
        // database returns its label in upper case.
        return select("select " + column + " from " + table + " where " + keyColumn + " = ?", key).get(0).get(column);
    }

    static Object[] row(Object... values) {
        return values;
    }
}
