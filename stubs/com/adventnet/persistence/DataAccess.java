// Stand-in for the maker's data-access library (com.adventnet.ds.query): reading and writing rows through JDBC, on the database named in the home's conf/database_params.conf.
package com.adventnet.persistence;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQueryImpl;

public class DataAccess {

    public static DataObject constructDataObject() {
        return new DataObject();
    }

    /** The rows the query selects. */
    public static DataObject get(SelectQuery query) throws SQLException {
        String table = query.getTable().getTableName();
        List<String> columns = new ArrayList<>();
        for (Column column : query.getSelectColumns()) {
            if ("*".equals(column.getColumnName())) {
                columns.clear();
                break;
            }
            columns.add(column.getColumnName());
        }
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT ").append(columns.isEmpty() ? "*" : String.join(", ", columns)).append(" FROM ").append(table);
        if (query.getCriteria() != null) {
            sql.append(" WHERE ").append(query.getCriteria().toSQL(params));
        }
        DataObject result = new DataObject();
        try (Connection con = getConnection(); PreparedStatement ps = prepare(con, sql.toString(), params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Row row = new Row(table);
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.set(meta.getColumnLabel(i), rs.getObject(i));
                }
                result.addStoredRow(row);
            }
        }
        return result;
    }

    /** Inserts the rows added to the data object. */
    public static void add(DataObject data) throws SQLException {
        for (Row row : data.takeAdded()) {
            List<Object> params = new ArrayList<>(row.getValues().values());
            String marks = String.join(", ", java.util.Collections.nCopies(params.size(), "?"));
            execute("INSERT INTO " + row.getTableName() + " (" + String.join(", ", row.getValues().keySet()) + ") VALUES (" + marks + ")", params);
            row.markStored();
        }
    }

    /** Writes the rows marked as updated, each found by the values it was read with. */
    public static void update(DataObject data) throws SQLException {
        for (Row row : data.takeUpdated()) {
            List<Object> params = new ArrayList<>();
            List<String> sets = new ArrayList<>();
            for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
                sets.add(e.getKey() + " = ?");
                params.add(e.getValue());
            }
            execute("UPDATE " + row.getTableName() + " SET " + String.join(", ", sets) + " WHERE " + whereOriginal(row, params), params);
            row.markStored();
        }
    }

    /** Sets the query's columns on the rows that meet its criteria; returns how many rows changed. */
    public static int update(UpdateQueryImpl query) throws SQLException {
        List<Object> params = new ArrayList<>();
        List<String> sets = new ArrayList<>();
        for (Map.Entry<String, Object> e : query.getUpdateColumns().entrySet()) {
            sets.add(e.getKey() + " = ?");
            params.add(e.getValue());
        }
        String sql = "UPDATE " + query.getTableName() + " SET " + String.join(", ", sets);
        Criteria criteria = query.getCriteria();
        if (criteria != null) {
            sql += " WHERE " + criteria.toSQL(params);
        }
        return execute(sql, params);
    }

    /** Deletes the row, found by the values it was read with. */
    public static void delete(String tableName, Row row) throws SQLException {
        List<Object> params = new ArrayList<>();
        execute("DELETE FROM " + tableName + " WHERE " + whereOriginal(row, params), params);
    }

    private static String whereOriginal(Row row, List<Object> params) {
        Map<String, Object> original = row.getOriginalValues().isEmpty() ? row.getValues() : row.getOriginalValues();
        List<String> conditions = new ArrayList<>();
        for (Map.Entry<String, Object> e : original.entrySet()) {
            if (e.getValue() == null) {
                conditions.add(e.getKey() + " IS NULL");
            } else {
                conditions.add(e.getKey() + " = ?");
                params.add(e.getValue());
            }
        }
        return conditions.isEmpty() ? "1=0" : String.join(" AND ", conditions);
    }

    static int execute(String sql, List<Object> params) throws SQLException {
        try (Connection con = getConnection(); PreparedStatement ps = prepare(con, sql, params)) {
            return ps.executeUpdate();
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        return ps;
    }

    /**
     * A connection to the database of conf/database_params.conf (url, drivername, username, password) under the
     * home: the folder of the webnms.rootdir property, else the working folder.
     */
    private static Connection getConnection() throws SQLException {
        Properties conf = new Properties();
        String home = System.getProperty("webnms.rootdir", System.getProperty("user.dir"));
        File file = new File(home, "conf" + File.separator + "database_params.conf");
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] kv = line.split("[\\s=]+", 2);
                if (kv.length == 2) {
                    conf.setProperty(kv[0].toLowerCase(Locale.ROOT), kv[1].trim());
                }
            }
        } catch (IOException e) {
            throw new SQLException("Cannot read " + file + ": " + e.getMessage(), e);
        }
        if (conf.getProperty("drivername") != null) {
            try {
                Class.forName(conf.getProperty("drivername"));
            } catch (ClassNotFoundException e) {
                throw new SQLException("JDBC driver not found: " + conf.getProperty("drivername"), e);
            }
        }
        return DriverManager.getConnection(conf.getProperty("url"), conf.getProperty("username"), conf.getProperty("password"));
    }
}
