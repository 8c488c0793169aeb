package com.calvodex.appmanager.migration.idmigration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import jdbc.CreateSchema;
import org.junit.jupiter.api.Test;

/**
 * The server id migration of the custom monitor archive tables (runs in the home, on PostgreSQL as the README sets
 * it up; the migration's own connection).
 */
class IdMigrationTest {

  @Test
  @SuppressWarnings("unchecked")
  void everyCustomArchiveTableHasItsMappingRenamed() throws Exception {
    String home = new File(".").getCanonicalPath();
    System.setProperty("webnms.rootdir", home);
    CreateSchema schema = new CreateSchema();
    schema.init(new String[] {"NMS_HOME", home});
    schema.closeAllConnections();
    CustomDBConnectionUtil conn = CustomDBConnectionUtil.getInstance();
    conn.executeUpdateStmt("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID in (10930001, 10930002)");
    conn.executeUpdateStmt("delete from AM_Custom_Archival_Mapping where NAME in ('i93a', 'i93b')");
    conn.executeUpdateStmt("insert into AM_ATTRIBUTES_EXT (ATTRIBUTEID, ARCHIVEDDATA_TABLENAME) values"
        + " (10930001, 'AM_930001_a_MinMaxAvgData'), (10930002, 'AM_930002_b_MinMaxAvgData')");
    conn.executeUpdateStmt("insert into AM_Custom_Archival_Mapping (NAME, TABLENAME) values"
        + " ('i93a', 'AM_930001_a_MinMaxAvgData'), ('i93b', 'AM_930002_b_MinMaxAvgData')");
    Field connField = IdMigration.class.getDeclaredField("conn");
    connField.setAccessible(true);
    connField.set(null, conn);
    Field moIDs = IdMigration.class.getDeclaredField("moIDs");
    moIDs.setAccessible(true);
    ((Map<Long, Long>) moIDs.get(null)).put(930001L, 10930001L);
    ((Map<Long, Long>) moIDs.get(null)).put(930002L, 10930002L);
    IdMigration migration = new IdMigration();
    migration.createLoggerForIdMigration();
    migration.migrateReportsTable();
    migration.executeUpdateQuery();
    List<String> tables = new ArrayList<>();
    ResultSet rs = conn.executeQueryStmt("select TABLENAME from AM_Custom_Archival_Mapping where NAME in ('i93a', 'i93b') order by NAME");
    while (rs.next()) {
      tables.add(rs.getString(1));
    }
    CustomDBConnectionUtil.closeResultSet(rs);
    assertEquals(List.of("AM_10930001_a_MinMaxAvgData", "AM_10930002_b_MinMaxAvgData"), tables);
  }
}
