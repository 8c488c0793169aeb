package com.calvodex.apminsight.framework.db;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.db.txn.TransactionHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Static query helpers of APM Insight: named SQL templates (loaded from the query files) and
 * result shapes (first value, arrays, lists, maps) over the adapters of the registered
 * {@link QueryEnvironment}. Column indexes are 1-based as in JDBC; -1 means all columns.
 */
public class SQLQueryAPI {
  /**
   * Must be set through initialize before the default-adapter overload of executeUpdate is used,
   * else that call throws NullPointerException.
   */
  private static QueryEnvironment queryEnv;

  private SQLQueryAPI() {
  }

  public static void initialize(QueryEnvironment env) {
    queryEnv = env;
  }

  public static QueryEnvironment getQueryEnvironment() {
    return queryEnv;
  }

  public static void loadSQLFiles(String[] files) throws Exception {
    for (String file : files) {
      TemplateAPI.loadFile(file);
    }
  }

  public static String getSQLString(String name) {
    // The cast picks the Object[] overload; a null array leaves the template unchanged.
    return getSQLString(name, (Object[]) null);
  }

  public static String getSQLString(String name, Object[] params) {
    String template = TemplateAPI.getTemplate(name);
    if (template == null) {
      // Returns null rather than throwing; requireSQL turns this into IllegalArgumentException for
      // the update methods.
      APMInsightLogger.getLogger().log(Level.WARNING, "No SQL template named {0}", name); //NO I18N
      return null;
    }
    return TemplateAPI.format(template, params);
  }

  public static String getSQLString(String name, Map<String, ?> params) {
    String template = TemplateAPI.getTemplate(name);
    if (template == null) {
      APMInsightLogger.getLogger().log(Level.WARNING, "No SQL template named {0}", name); //NO I18N
      return null;
    }
    return TemplateAPI.format(template, params);
  }

  /** Runs a statement on the connection of the adapter; the handler gets each row. */
  private interface RowHandler {
    /** @return false to stop reading */
    boolean row(ResultSet rs, ResultSetMetaData md) throws SQLException;
  }

  /**
   * release runs in finally, so the connection goes back even when the handler or handleException
   * throws.
   */
  private static void query(String sql, Adapter adapter, RowHandler handler) throws Exception {
    Connection con = adapter.getConnection();
    // try-with-resources closes the ResultSet and the Statement before finally releases the
    // connection.
    try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      ResultSetMetaData md = rs.getMetaData();
      while (rs.next()) {
        if (!handler.row(rs, md)) {
          break;
        }
      }
    } catch (SQLException ex) {
      adapter.handleException(ex, sql);
    } finally {
      release(adapter, con);
    }
  }

  /** Gives the connection back unless the adapter keeps it or it is the thread's transaction connection. */
  private static void release(Adapter adapter, Connection con) throws SQLException {
    // The thread's transaction connection stays open so later statements join the same
    // transaction; TransactionHandler.end gives it back.
    if (adapter.isConnectionReused() && !TransactionHandler.isTxnConnection(con)) {
      con.close();
    }
  }

  private static Object[] rowArray(ResultSet rs, ResultSetMetaData md) throws SQLException {
    // JDBC columns are 1-based and the array is 0-based: row[0] holds column 1.
    Object[] row = new Object[md.getColumnCount()];
    for (int i = 0; i < row.length; i++) {
      row[i] = rs.getObject(i + 1);
    }
    return row;
  }

  public static int executeUpdate(String sql) throws Exception {
    return executeUpdate(sql, queryEnv.getDefaultAdapter());
  }

  /** Runs the named template filled with the parameters ({n} is the n-th). */
  public static int executeUpdate(String queryName, Object[] params, Adapter adapter) throws Exception {
    return executeUpdate(requireSQL(queryName, getSQLString(queryName, params)), adapter);
  }

  /** Runs the named template filled with the named parameters ({name} gets the value as SQL literal). */
  public static int executeUpdate(String queryName, Map<String, ?> params, Adapter adapter) throws Exception {
    return executeUpdate(requireSQL(queryName, getSQLString(queryName, params)), adapter);
  }

  private static String requireSQL(String name, String sql) {
    if (sql == null) {
      throw new IllegalArgumentException("No SQL template named " + name); //NO I18N
    }
    return sql;
  }

  public static int executeUpdate(String sql, Adapter adapter) throws Exception {
    Connection con = adapter.getConnection();
    try (Statement st = con.createStatement()) {
      return st.executeUpdate(sql);
    } catch (SQLException ex) {
      adapter.handleException(ex, sql);
      // Reached only when handleException returns instead of throwing.
      return -1;
    } finally {
      release(adapter, con);
    }
  }

  /** Runs each statement on its own (auto-commit); a failing statement does not stop the rest. */
  public static void executeUpdateSQLsInNONTxn(List<String> sqls, Adapter adapter) throws Exception {
    // Only the first exception is kept and rethrown after all statements ran. E.g. with three
    // statements where the second fails, the first and third still take effect.
    Exception first = null;
    for (String sql : sqls) {
      try {
        executeUpdate(sql, adapter);
      } catch (Exception e) {
        if (first == null) {
          first = e;
        }
      }
    }
    if (first != null) {
      throw first;
    }
  }

  public static void executeUpdateSQLsInNONTxn(String[] sqls, Adapter adapter) throws Exception {
    executeUpdateSQLsInNONTxn(Arrays.asList(sqls), adapter);
  }

  public static Object getFirstValue(String sql, Adapter adapter) throws Exception {
    Object[] row = getFirstResultAsArray(sql, adapter);
    // null both when there is no row and when the first column is NULL.
    return row == null || row.length == 0 ? null : row[0];
  }

  public static Object[] getFirstResultAsArray(String sql, Adapter adapter) throws Exception {
    final Object[][] result = new Object[1][];
    query(sql, adapter, (rs, md) -> {
      result[0] = rowArray(rs, md);
      // Returning false stops after the first row; the rest are not read.
      return false;
    });
    return result[0];
  }

  public static ArrayList<Object[]> getAsListOfArray(String sql, Adapter adapter) throws Exception {
    final ArrayList<Object[]> result = new ArrayList<Object[]>();
    // List.add returns true, so every row is read.
    query(sql, adapter, (rs, md) -> result.add(rowArray(rs, md)));
    return result;
  }

  /**
   * Rows as arrays; with fillable each array has one free slot more at the end for the caller to
   * fill. column -1 takes all columns, else only that one.
   */
  public static List<Object[]> getAsListOfFillableArray(String sql, int column, boolean fillable, Adapter adapter) throws Exception {
    final List<Object[]> result = new ArrayList<Object[]>();
    query(sql, adapter, (rs, md) -> {
      // A given column is read by its 1-based index. With fillable, a 3-column row becomes an
      // array of length 4 whose last slot is null.
      Object[] row = column == -1 ? rowArray(rs, md) : new Object[] {rs.getObject(column)};
      result.add(fillable ? Arrays.copyOf(row, row.length + 1) : row);
      return true;
    });
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T> List<T> getAsList(String sql, int column, Adapter adapter) throws Exception {
    final List<T> result = new ArrayList<T>();
    query(sql, adapter, (rs, md) -> result.add((T) rs.getObject(column)));
    return result;
  }

  public static List<String> getAsListOfString(String sql, int column, Adapter adapter) throws Exception {
    final List<String> result = new ArrayList<String>();
    query(sql, adapter, (rs, md) -> {
      Object value = rs.getObject(column);
      // add returns true, so reading goes on. A NULL value stays null rather than becoming "null".
      return result.add(value == null ? null : value.toString());
    });
    return result;
  }

  /**
   * Value of the first row, taken by column index or, when columnName is given, by name.
   */
  public static Object getResultFromColumn(String sql, int column, String columnName, Adapter adapter) throws Exception {
    final Object[] result = new Object[1];
    query(sql, adapter, (rs, md) -> {
      // When a name is given it wins, and the index is ignored.
      result[0] = columnName != null ? rs.getObject(columnName) : rs.getObject(column);
      return false;
    });
    return result[0];
  }

  /**
   * Value of one column (by name, or by index when the name is null) of the first row, converted
   * to the given type (long/int/String and their boxes); null without rows.
   */
  public static Object getResultFromColumn(String sql, int column, String columnName, Class<?> type, Adapter adapter) throws Exception {
    // Here -1 means the first column.
    Object value = getResultFromColumn(sql, column == -1 ? 1 : column, columnName, adapter);
    return convert(value, type);
  }

  private static Object convert(Object value, Class<?> type) {
    if (value == null) {
      return null;
    }
    if (type == long.class || type == Long.class) {
      // Text is trimmed and parsed, e.g. " 42 " gives 42L; non-numeric text throws
      // NumberFormatException.
      return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }
    if (type == int.class || type == Integer.class) {
      // intValue drops the fraction, e.g. 7.9 gives 7.
      return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }
    if (type == String.class) {
      return value.toString();
    }
    return value;
  }

  /**
   * Map from the key column to the rest of the row: the next column's value when the row has two
   * columns, else the remaining columns as an array. ordered keeps the rows' order.
   */
  public static Map getAsMapForColumnKey(String sql, int keyColumn, boolean ordered, Adapter adapter) throws Exception {
    final Map<Object, Object> result = ordered ? new LinkedHashMap<Object, Object>() : new HashMap<Object, Object>();
    query(sql, adapter, (rs, md) -> {
      Object[] row = rowArray(rs, md);
      // keyColumn is 1-based. With a duplicate key, the last row's values are kept.
      Object key = row[keyColumn - 1];
      List<Object> rest = new ArrayList<Object>(Arrays.asList(row));
      rest.remove(keyColumn - 1);
      // E.g. (id, name) maps id to name; (id, name, type) maps id to [name, type]; a one-column
      // row maps to an empty array.
      result.put(key, rest.size() == 1 ? rest.get(0) : rest.toArray());
      return true;
    });
    return result;
  }

  /** Puts the first row into the map, column label (upper case) to value. */
  @SuppressWarnings("unchecked")
  public static void fillFirstResultInMap(String sql, Map map, Adapter adapter) throws Exception {
    query(sql, adapter, (rs, md) -> {
      for (int i = 1; i <= md.getColumnCount(); i++) {
        // Labels are upper-cased so callers use one key spelling on every database. When a label
        // repeats, the later column wins.
        map.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
      }
      return false;
    });
  }
}
