package com.calvodex.apminsight.framework.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Named SQL templates run through SQLQueryAPI against the loopback PostgreSQL (amdb, see
 * home/conf/database_params.conf).
 */
class SQLQueryAPITest {

  static class PgAdapter extends Adapter {
    @Override
    public Connection getNewConnection() throws Exception {
      return DriverManager.getConnection("jdbc:postgresql://localhost:5432/amdb", "amuser", "amuser");
    }
  }

  static class PgEnv implements QueryEnvironment {
    public Adapter getDefaultAdapter() { return new PgAdapter(); }
    public Adapter getDefaultTxnAdapter() { return new PgAdapter(); }
    public Adapter getConfigDataDBAdapter() { return new PgAdapter(); }
    public Adapter getConfigDataDBTxnAdapter() { return new PgAdapter(); }
    public Adapter getRawDataDBAdapter() { return new PgAdapter(); }
    public Adapter getRawDataDBTxnAdapter() { return new PgAdapter(); }
    public Adapter getNewDataDBAdapter() { return new PgAdapter(); }
    public Adapter getRawDataSlaveAdapter() { return null; }
    public Adapter getCostClusterAdapter() { return null; }
    public Adapter getCostClusterAdapter(Long id) { return null; }
    public Adapter getCostSlaveAdapter() { return null; }
    public Adapter getCostSlaveAdapter(Long id) { return null; }
    public DBType getDBType() { return DBType.PGSQL; }
    public void addConnectionForMonitoring(Long connId, Long maxTime) { }
    public void removeConnectionFromMonitoring(Long connId) { }
  }

  @Test
  void templatesInsertAndRead(@TempDir Path dir) throws Exception {
    Path queries = dir.resolve("APMInsight_Test_Queries.xml");
    Files.write(queries, ("<queries>"
        + "<query name=\"test.add.txn\">insert into apm_sqlqueryapi_test (ID, NAME) values ({0}, '{1}')</query>"
        + "<query name=\"test.rename.txn\">update apm_sqlqueryapi_test set NAME={name} where ID={id}</query>"
        + "</queries>").getBytes(StandardCharsets.UTF_8));
    SQLQueryAPI.initialize(new PgEnv());
    SQLQueryAPI.loadSQLFiles(new String[] {queries.toString()});
    Adapter adapter = SQLQueryAPI.getQueryEnvironment().getDefaultAdapter();

    SQLQueryAPI.executeUpdate("drop table if exists apm_sqlqueryapi_test", adapter);
    SQLQueryAPI.executeUpdate("create table apm_sqlqueryapi_test (ID BIGINT PRIMARY KEY, NAME VARCHAR(100))", adapter);
    try {
      SQLQueryAPI.executeUpdate("test.add.txn", new Object[] {1L, "/login"}, adapter);
      SQLQueryAPI.executeUpdate("test.add.txn", new Object[] {2L, "/home"}, adapter);
      Map<String, Object> named = new HashMap<String, Object>();
      named.put("id", 2L);
      named.put("name", "/o'home");
      SQLQueryAPI.executeUpdate("test.rename.txn", named, adapter);

      List<Object[]> rows = SQLQueryAPI.getAsListOfArray("select ID, NAME from apm_sqlqueryapi_test order by ID", adapter);
      assertEquals(2, rows.size());
      assertArrayEquals(new Object[] {2L, "/o'home"}, rows.get(1));
      Map<?, ?> byId = SQLQueryAPI.getAsMapForColumnKey("select ID, NAME from apm_sqlqueryapi_test", 1, true, adapter);
      assertEquals("/login", byId.get(1L));
      assertEquals(2L, SQLQueryAPI.getResultFromColumn("select count(*) as C from apm_sqlqueryapi_test", -1, "C", long.class, adapter));
    } finally {
      SQLQueryAPI.executeUpdate("drop table apm_sqlqueryapi_test", adapter);
    }
  }

  @Test
  void namedValueHoldingAnotherPlaceholderStaysOneLiteral() {
    Map<String, Object> named = new LinkedHashMap<String, Object>();
    named.put("name", "{note}");
    named.put("note", "x");
    assertEquals("update t set NAME='{note}', NOTE='x'", TemplateAPI.format("update t set NAME={name}, NOTE={note}", named));
  }
}
