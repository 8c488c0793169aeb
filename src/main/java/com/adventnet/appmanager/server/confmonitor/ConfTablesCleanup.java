/*
 * Drops dated conf raw-data tables whose date suffix is older than the configured cleanup
 * interval, then removes the tables of conf monitor tables queued in
 * MonitorsAdder.typeVsTableTodelete. run() checks the stored last-run time and collects candidate
 * table names with a periodicity from two information_schema queries: tables matched to
 * AM_ATTRIBUTES_ARCHIVAL prefixes, and tables matched to monitor types that have no archival
 * entries. It passes each one to addtoDroplist, which fills the shared dropTableslist. The batch
 * is executed, the list cleared, the run time stored and the task rescheduled, and then
 * dropRemovedTablesFromDB drains the queued map using the same list for its own DROP statements.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.MonitorsAdder;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Runs as a task on the "main" Scheduler, and each run schedules the same instance again for
 * ConfMonitorUtil.getNextCleanUpTime().
 */
public class ConfTablesCleanup extends Thread {
  /**
   * Interval in days, parsed once when the instance is built, so it stays fixed for every
   * rescheduled run of this object; a non-numeric setting makes construction throw.
   */
  int cleanupInterval = Integer.parseInt(AMAutomaticPortChanger.getConfdataCleanupInterval());
  /**
   * Shared by addtoDroplist, run and dropRemovedTablesFromDB; each batch execution is followed by
   * clear() so no statement is sent twice.
   */
  ArrayList<String> dropTableslist = new ArrayList<String>();

  public void run() {

    long time = System.currentTimeMillis();
    AMLog.logCleanupInfo("ConfTablesCleanup :: Starting Raw Data Cleanup of Conf Based Monitors");
    ResultSet rs1 = null;
    ResultSet rs2 = null;
    boolean rescheduled = false;

    try {

      String updatedData = DBUtil.getGlobalConfigValue("LastConfCleanupUpdatedTime");
      // A non-numeric stored value makes parseLong throw, which skips cleanup and goes straight to
      // the rescheduling in the outer catch.
      long lastUpdatedTime = (updatedData != null && !"".equals(updatedData)) ? Long.parseLong(updatedData) : 0;
      boolean proceed = true;
      if (lastUpdatedTime != 0) {//no stored time means the cleanup has never run, so it always proceeds
        // When ConfMonitorUtil says no run is due, only the logging, rescheduling and queued-table
        // handling below take place.
        proceed = ConfMonitorUtil.dataCleanupProcessCheck(time,lastUpdatedTime);
      }
      if (proceed) {
        AMLog.logCleanupInfo("ConfTablesCleanup() :: Conf raw data cleanup was started, and LastConfCleanupUpdatedTime  " + lastUpdatedTime + " time " + time);

        String query = "";
        String dataBaseName = AMAutomaticPortChanger.getDatabaseName();
        // the tables left out are no dated tables, though their names hold a type's prefix (AM_MAILSERVER: MAIL-server)
        if (DBQueryUtil.isPgsql()) {
          // On PostgreSQL a table matches when its upper-cased name contains an archive prefix
          // anywhere, and only the public schema of this database is searched; grouping yields
          // each table/periodicity pair once.
          query = "select SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY from " +
              "(SELECT TABLE_NAME FROM information_schema.tables where TABLE_SCHEMA='public' and lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() +
              "')  SCHEMATABLES  join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME)  like " +
              "CONCAT('%', AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX ,'%') and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' " +
              "and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping','am_mailserverconfig'," +
              "'am_rbmdata','am_rbmagentdata','am_rbmagentschedule','am_rum_user_session_data_raw','am_rum_transaction_data_raw','am_rum_errortrace_data'," +
              "'am_rum_resource_data','am_rum_ajacxalls_data','am_rum_monitor_details','am_rum_mas_details','am_rum_server_details','am_rumagentdata'," +
              "'am_mobile_apm_user_session_data_raw','am_mobile_apm_device_info_data_raw','am_mobile_apm_errortrace_data','am_mobile_apm_transactions_data_raw') " +
              "group by SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY order by SCHEMATABLES.TABLE_NAME";
        } else {
          // On other databases the name must start with the prefix (prefix+'%' is string
          // concatenation), and the catalog is compared with the lowercased database name.
          query = "select SCHEMATABLES.TABLE_NAME,ATTRIBUTES_ARCHIVAL.PERIODICITY from" +
              " (SELECT TABLE_NAME FROM information_schema.tables where TABLE_CATALOG='" + dataBaseName.toLowerCase() + "' and TABLE_NAME not like '%minmaxavgdata' " +
              "and TABLE_NAME not in ('am_amazon_ec2instanceosmapping','am_mailserverconfig','am_rbmdata','am_rbmagentdata','am_rbmagentschedule','am_rum_user_session_data_raw','am_rum_transaction_data_raw','am_rum_errortrace_data'," +
              "'am_rum_resource_data','am_rum_ajacxalls_data','am_rum_monitor_details','am_rum_mas_details','am_rum_server_details','am_rumagentdata','am_mobile_apm_user_session_data_raw','am_mobile_apm_device_info_data_raw','am_mobile_apm_errortrace_data','am_mobile_apm_transactions_data_raw')) SCHEMATABLES" +
              " join (select DISTINCT(ARCHIVETABLE_PREFIX) AS ARCHIVETABLE_PREFIX,PERIODICITY from AM_ATTRIBUTES_ARCHIVAL) ATTRIBUTES_ARCHIVAL on SCHEMATABLES.TABLE_NAME like ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX+'%' group by SCHEMATABLES.TABLE_NAME, ATTRIBUTES_ARCHIVAL.PERIODICITY order by TABLE_NAME";
        }
        AMLog.logCleanupInfo("ConfTablesCleanup :: Query to fetch all conf data tables :: " + query);
        rs1 = AMConnectionPool.executeQueryStmt(query);
        HashMap<String, Integer> tables = new HashMap<String, Integer>();
        String tName = null;
        int periodicity;
        while (rs1.next()) {
          tName = rs1.getString(1);
          periodicity = rs1.getInt(2);
          // Keyed by table name, so if one table matches prefixes with different periodicities,
          // the row read last (rows are ordered by name only) decides its value.
          tables.put(tName, periodicity);
        }
        StringBuilder queryBuilder = new StringBuilder();
        HashMap<String, String> mType = new HashMap<String, String>();
        StringBuilder whereCondn = new StringBuilder(" (");
        HashSet<String> monitorTypes = new HashSet<String>();
        monitorTypes.addAll(ConfMonitorUtil.getMonitorTypesWithoutAttributes());
        monitorTypes.addAll(ConfMonitorConfiguration.getInstance().getMonitorTypeWithoutScalarAttributes());
        // QueryMonitor is taken out of the combined set, so no LIKE pattern is built for it in the
        // second query.
        monitorTypes.remove("QueryMonitor");
        AMLog.logCleanupInfo("ConfTablesCleanup :: Monitor types that does not have entries in AM_ATTRIBUTES_ARCHIVAL from ConfMonitorUtil :" + monitorTypes);
        for (String monType : monitorTypes) {
          // Strips slashes, whitespace, dashes and the listed symbols, then lowercases, so
          // "Foo-Bar Server" becomes "foobarserver"; names the pattern check rejects are skipped
          // and never reach the SQL text.
          String type = monType.replaceAll("[\\/\\s\\-!@#$%^&*()]", "").toLowerCase();
          type = AMSecurityUtil.matchResourceTypeNamePattern(type);
          if (type == null) {
            continue;
          }
          // Maps the cleaned key back to the original type name for the daily lookup below; two
          // types that clean to the same key keep only the later one.
          mType.put(type, monType);
          whereCondn.append("TABLE_NAME like  ");
          whereCondn.append("'%").append(type).append("%' OR ");
        }
        // Strips the trailing "OR " left by the loop. With no type left there is no table to look for.
        if (!mType.isEmpty()) {
          whereCondn.delete(whereCondn.length() - 3, whereCondn.length());
        }
        whereCondn.append(") ");
        queryBuilder.append("select TABLE_NAME FROM information_schema.tables where ");
        queryBuilder.append(whereCondn);
        if (DBQueryUtil.isPgsql()) {
          queryBuilder.append("and TABLE_SCHEMA='public' ");
        }
        queryBuilder.append(" and TABLE_NAME not like '%minmaxavgdata' ");
        queryBuilder.append(" and lower(TABLE_CATALOG)=");
        queryBuilder.append("'").append(dataBaseName.toLowerCase()).append("'");
        AMLog.logCleanupInfo("ConfTablesCleanup :: Query to fetch tables pertaining to missing entries in AM_ATTRIBUTES_ARCHIVAL :" + queryBuilder.toString());
        ArrayList<String> tablesList = new ArrayList<String>();
        ArrayList<String> dailyTables = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        try {
          // With no usable type the where clause would be just " () ", so the query is not run and
          // rs2 stays null.
          rs2 = mType.isEmpty() ? null : AMConnectionPool.executeQueryStmt(queryBuilder.toString());
          while (rs2 != null && rs2.next()) {
            tablesList.add(rs2.getString(1));
          }
        } catch (Exception e) {
          // A failure here leaves tablesList empty or partial, and cleanup still goes on with the
          // tables from the archival query.
          e.printStackTrace();
        }
        for (String tabName : tablesList) {
          StringTokenizer strTokens = new StringTokenizer(tabName, "_");
          String type = null;
          // Only names with exactly three underscore-separated tokens are used, and the middle
          // token is the type key: "am_foo_x" gives "foo".
          if (strTokens.countTokens() == 3) {
            type = tabName.substring(tabName.indexOf("_") + 1, tabName.lastIndexOf("_")).toLowerCase();
            String monType = mType.get(type);
            // 2 marks a daily type and 1 any other, including a key with no mapped type; this
            // overrides any periodicity the archival query gave the same table.
            periodicity = dailyTables.contains(monType) ? 2 : 1;
            AMLog.logCleanupInfo("ConfTablesCleanup :: table name -->" + tabName);
            AMLog.logCleanupInfo("ConfTablesCleanup :: type -->" + type);
            tables.put(tabName, periodicity);
          }
        }
        Iterator<Map.Entry<String, Integer>> tableEntries = tables.entrySet().iterator();
        while (tableEntries.hasNext()) {
          Map.Entry<String, Integer> tEntry = tableEntries.next();
          // Each table is judged by its date suffix; a table whose suffix fails to parse is logged
          // and kept.
          addtoDroplist(tEntry.getKey(), tEntry.getValue());

        }
        AMLog.logCleanupInfo("ConfTablesCleanup :: Cleanup Interval :: " + cleanupInterval + " days");
        AMLog.logCleanupInfo("ConfTablesCleanup :: #### Drop Table Queries #### ");
        for (String s : dropTableslist) {
          AMLog.logCleanupInfo(s);
        }
        AMLog.logCleanupInfo("ConfTablesCleanup :: #### Drop Table Queries #### ");
        try {
          AMBatchStmtExecutor.executeBatch(dropTableslist);
        } finally {
          // Clearing in finally leaves the list empty even when the batch throws; that exception
          // then skips storing the run time, so the next run tries again.
          dropTableslist.clear();
        }
        // Stores this run's start time, not its end time.
        DBUtil.insertOrUpdateGlobalConfigValue("LastConfCleanupUpdatedTime", String.valueOf(time));
      } else {
        AMLog.logCleanupInfo("ConfTablesCleanup not started due to isSameDate " + (proceed) + " lastUpdatedTime " + lastUpdatedTime + " time " + time);
      }
      AMLog.logCleanupInfo("ConfTablesCleanup :: Next Cleanup Time :: " + ConfMonitorUtil.getNextCleanUpTime());
      // Rescheduling happens whether or not cleanup ran; an earlier exception reschedules from the catch.
      Scheduler.getScheduler("main").scheduleTask(this, ConfMonitorUtil.getNextCleanUpTime());
      rescheduled = true;
      AMLog.logCleanupInfo("ConfTablesCleanup :: Raw Data Cleanup of Conf Based Monitors is Completed");
      // The queued tables are handled after rescheduling and outside the due check, so they are
      // dropped even on runs where dated cleanup was skipped.
      if (MonitorsAdder.typeVsTableTodelete.size() > 0) {
        dropRemovedTablesFromDB();
      } else {
        AMLog.logCleanupInfo("ConfTablesCleanup :: No table is removed from CONF monitors.");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      // The flag keeps a failure after the scheduling call from scheduling the task a second time.
      if (!rescheduled) {
        try {
          Scheduler.getScheduler("main").scheduleTask(this, ConfMonitorUtil.getNextCleanUpTime());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }finally{
      AMConnectionPool.closeStatement(rs1);
      // rs2 is null when the second query was skipped.
      AMConnectionPool.closeStatement(rs2);
    }
    AMLog.logCleanupInfo("ConfTablesCleanup total time taken "+(System.currentTimeMillis()-time));
  }

  /**
   * For each queued monitor type with its comma-separated table names, collects the archive
   * prefixes of those tables' attributes, deletes the per-resource tables and the attribute
   * definitions, and after the loop drops every physical table matching any collected prefix in
   * one batch. Prefixes pile up in dataTablePrefix across all entries.
   */
  public void dropRemovedTablesFromDB() {
    StringBuilder dataTablePrefix = new StringBuilder();
    ResultSet rs = null;
    ResultSet rs1 = null;
    PreparedStatement ps = null;
    AMLog.debug("Invoking the raw data table cleanup for removed tables");
    try {
      String query;
      for (Map.Entry<String, String> temp : MonitorsAdder.typeVsTableTodelete.entrySet()) {
        AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Query executed for monitor " + temp.getKey() + " for tables " + temp.getValue());
        ArrayList<String> scriptTableNames = splitTableNames(temp.getValue());
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < scriptTableNames.size(); i++) {
          // One placeholder per name, so three names give "?,?,?".
          placeholders.append(i == 0 ? "?" : ",?");
        }
        query = "Select distinct(ARCHIVETABLE_PREFIX) from AM_ATTRIBUTES_ARCHIVAL a " +
            "join AM_CAM_DC_ATTRIBUTES c on a.ATTRIBUTEID=c.ATTRIBUTEID " +
            "join AM_SCRIPT_TABLES s on c.GROUPID=s.TABLEID and s.TABLENAME in (" + placeholders + ") " +
            "join AM_MONITOR_TYPES t on s.SCRIPTID=t.TYPEID and t.TYPENAME=?";
        String typeName = temp.getKey();
        try {
          ps = AMConnectionPool.getPreparedStatement(query);
          // Names bind to indexes 1..n and the type name to n+1: with two names, index 3 holds the
          // type; the second query below binds in the reverse order.
          int paramIndex = 1;
          for (String scriptTableName : scriptTableNames) {
            ps.setString(paramIndex++, scriptTableName);
          }
          ps.setString(paramIndex, typeName);
          rs = AMConnectionPool.executeQuery(ps);
          while (rs.next()) {
            // Each prefix is checked before it is put into SQL text; an accepted one adds
            // "upper(TABLE_NAME) like 'PREFIX%' OR ".
            String prefixPattern = AMSecurityUtil.matchTableNamePattern(rs.getString("ARCHIVETABLE_PREFIX"));
            if (prefixPattern != null){
              dataTablePrefix = dataTablePrefix.append("upper(TABLE_NAME) like '").append(prefixPattern.toUpperCase()).append("%'").append(" OR ");
            }else {
              AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Pattern match returned null for ARCHIVETABLE_PREFIX: " + rs.getString("ARCHIVETABLE_PREFIX"));
            }
          }
          AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Datatable to drop : " + dataTablePrefix.toString());
        } catch (Exception e) {
          // A failure here loses only this entry's prefixes; the deletion step for the entry still
          // runs.
          e.printStackTrace();
          AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Exception occur in collecting tables prefix for type " + temp.getKey() + " and tables " + temp.getValue() + " with error " + e.getMessage());
        }finally {
          AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        try {
          // Each table name from the comma-separated value is bound to its own placeholder.
          query = "Select s.TABLENAME,s.TABLEID from AM_SCRIPT_TABLES s join AM_MONITOR_TYPES t on s.SCRIPTID=t.TYPEID and t.TYPENAME=? and s.TABLENAME in (" + placeholders + ")";
          ps = AMConnectionPool.getPreparedStatement(query);
          ps.setString(1,temp.getKey());
          int nameIndex = 2;
          for (String scriptTableName : scriptTableNames) {
            ps.setString(nameIndex++, scriptTableName);
          }
          rs = AMConnectionPool.executeQuery(ps);
          int tableId;
          while (rs.next()) {
            String oldTableName = rs.getString("TABLENAME");
            tableId = rs.getInt("TABLEID");
            // Every resource of this type has the table removed, and the attribute definitions are
            // deleted even when the type has no resources.
            Long[] resourceids = DBUtil.getResourceIdForType(new String[]{temp.getKey()});
            if (resourceids.length > 0) {
              String typeid = Constants.getTypeId(temp.getKey());
              int rid;
              for (int j = 0; j < resourceids.length; j++) {
                // A resource id beyond int range makes parseInt throw, which ends this entry's
                // deletion loop through the catch below.
                rid = Integer.parseInt(String.valueOf(resourceids[j]));
                AMLog.logCleanupInfo(oldTableName + " Table MO deletion for resourceid = " + rid);
                ScheduleScriptDataCollection.deleteTable(rid, String.valueOf(tableId), typeName, typeid, false);
              }
            }
            ConfMonitorUtil.deleteConfTableAttributes(tableId, typeName);
          }
        } catch (Exception e) {
          AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Exception occur in deleting old table attributes : " + temp.getKey() + " with error -> " + e.getMessage());
          e.printStackTrace();
        }finally {
          AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
      }
      if (dataTablePrefix.length() > 0) {
        // Cuts off the trailing " OR ": "a OR b OR " becomes "a OR b".
        String inCondtion = dataTablePrefix.substring(0, dataTablePrefix.lastIndexOf(" OR "));
        query = "Select TABLE_NAME from Information_Schema.tables where " + inCondtion;
        AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Query to fetch all conf raw data tables which is not needed :: " + query);
        rs1 = AMConnectionPool.executeQueryStmt(query);
        while (rs1.next()) {
          // Each name is checked again before it is concatenated into a DROP statement; rejected
          // names are logged and skipped.
          String validatedTableName = AMSecurityUtil.matchTableNamePattern(rs1.getString(1));
          if (validatedTableName != null) {
            String dropPartitionQuery = null;
            // PostgreSQL and SQL Server with a major version above 14 use IF EXISTS; other
            // databases check that the table exists first and skip it when it is missing.
            if (DBQueryUtil.isPgsql() || (DBQueryUtil.isMssql() && DBQueryUtil.dbMajorVersion > 14)) {
              dropPartitionQuery = "DROP TABLE IF EXISTS " + validatedTableName;
            } else if (DBUtil.isTableExists(validatedTableName)) {
              dropPartitionQuery = "DROP TABLE " + validatedTableName;
            } else {
              AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Table does not exist : " + validatedTableName);
            }
            if (dropPartitionQuery != null) {
              dropTableslist.add(dropPartitionQuery);
              AMLog.logCleanupInfo(dropPartitionQuery);
            }
          } else {
            AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Pattern match returned null for table name: " + rs1.getString(1));
          }
        }
        AMBatchStmtExecutor.executeBatch(dropTableslist);
      }
      // Cleared only when nothing escapes to the outer catch; per-entry failures are caught inside
      // the loop, so those entries are cleared as well.
      MonitorsAdder.typeVsTableTodelete.clear();
    } catch (Exception e) {
      AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Exception occur in deleting old table : " + MonitorsAdder.typeVsTableTodelete.toString() + " -> " + e.getMessage());
      e.printStackTrace();
    }finally{
      AMConnectionPool.closeResultSet(rs1);
      // Clearing here keeps these DROP statements out of the next run's batch, even when the batch
      // failed.
      dropTableslist.clear();
    }
  }

  /**
   * Splits on commas, trims each piece, strips one pair of enclosing single quotes and turns
   * doubled quotes into single ones, and drops empty pieces: "'a', 'b''c'" gives [a, b'c]; null
   * gives an empty list.
   */
  private static ArrayList<String> splitTableNames(String tableNames) {
    ArrayList<String> names = new ArrayList<String>();
    if (tableNames == null) {
      return names;
    }
    StringTokenizer tokens = new StringTokenizer(tableNames, ",");
    while (tokens.hasMoreTokens()) {
      String name = tokens.nextToken().trim();
      if (name.length() > 1 && name.startsWith("'") && name.endsWith("'")) {
        name = name.substring(1, name.length() - 1).replace("''", "'");
      }
      if (name.length() > 0) {
        names.add(name);
      }
    }
    return names;
  }

  /**
   * Parses the suffix after the last underscore with the daily or the weekly format and computes
   * the age in whole days, truncated. Periodicity 1 counts the table as 7 days younger. With an
   * interval of 30, a weekly table 40 days old gives 33 and is dropped, one 36 days old gives 29
   * and is kept, and a table of exactly 30 days is kept because the test is strict.
   */
  public void addtoDroplist(String tName, int periodicity) {
    try {
      String suffix = tName.substring(tName.lastIndexOf("_") + 1, tName.length());
      SimpleDateFormat sdf = ConfMonitorConstants.isDailyTable(tName) ? ConfMonitorConstants.DAILYFORMAT : ConfMonitorConstants.WEEKLYFORMAT;
      Date date = sdf.parse(suffix);
      // 86,400,000 ms per day fits in an int, so the divisor does not overflow.
      int diffInDays = (int) ((System.currentTimeMillis() - date.getTime()) / (1000 * 60 * 60 * 24));
      if (periodicity == 1) {
        diffInDays = diffInDays - 7;
      }
      if (diffInDays > cleanupInterval) {
        String dropTable = "DROP TABLE ".concat(tName);
        dropTableslist.add(dropTable);
      }
    } catch (Exception ee) {
      ee.printStackTrace();
      AMLog.logCleanupInfo("ConfTablesCleanup  :: Exception while trying to parse the tName :" + tName);
    }

  }
}
