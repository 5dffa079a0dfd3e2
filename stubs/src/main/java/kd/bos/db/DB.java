/*
 * Stand-in for the platform's DB service, over JDBC. Every route goes to the "kd.db.url" setting
 * (default an H2 database in memory, kept open for the JVM's life). The schema.sql resource is
 * run once, when the database is first opened.
 */
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.exception.KDException;

public class DB {

    private static final String URL = System.getProperty("kd.db.url", "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1");

    private static boolean schemaRun;

    private static synchronized Connection open() throws SQLException {
        Connection connection = DriverManager.getConnection(URL);
        if (!schemaRun) {
            try (InputStream in = DB.class.getResourceAsStream("/schema.sql");
                Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter(";");
                Statement statement = connection.createStatement()) {
                while (scanner.hasNext()) {
                    String sql = scanner.next().trim();
                    if (!sql.isEmpty()) {
                        statement.execute(sql);
                    }
                }
            } catch (IOException e) {
                throw new SQLException(e);
            }
            schemaRun = true;
        }
        return connection;
    }

    public static void execute(DBRoute route, String sql) {
        executeBatch(route, sql, null);
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (Connection connection = open(); PreparedStatement statement = connection.prepareStatement(sql)) {
            if (paramsList == null) {
                statement.executeUpdate();
                return;
            }
            for (Object[] params : paramsList) {
                bind(statement, params);
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    /**
     * The algoKey argument is not used here, while on the platform it names the data set that the
     * query builds.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (Connection connection = open(); PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, params);
            List<Row> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData meta = resultSet.getMetaData();
                while (resultSet.next()) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        values.put(meta.getColumnLabel(i), resultSet.getObject(i));
                    }
                    rows.add(new Row(values));
                }
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            statement.setObject(i + 1, param instanceof Date ? new Timestamp(((Date) param).getTime()) : param);
        }
    }
}
