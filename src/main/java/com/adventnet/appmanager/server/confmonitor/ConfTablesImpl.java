/*
 * Creates the dated database tables that hold collected data for configuration-defined monitor
 * types, and records in AM_RAWDATA_CREATED_MONTYPES which types have them. The instance-level
 * createTables reads the types that have managed objects and runs the static per-type createTables
 * for each one, counting the tables made. It then deletes records for types that are no longer
 * present. For each type, CREATE TABLE templates with a $table placeholder are built, existing
 * tables are listed from information_schema, and createScalarTable or createTabularTable fills in
 * each missing name and runs it. A thread-local flag marks the thread as creating tables, and
 * checkRawDataTablesStatus lets only one thread at a time create tables for a given type.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.MyThreadLocal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class ConfTablesImpl {

    /**
     * Per-type count of tables created by createTables(boolean), used only for the summary log.
     * The map is never cleared, so types from earlier calls on the same instance stay in the
     * summary.
     */
    private HashMap<String, Integer> monitorVsCreatedTableCount = new HashMap<>();

    // Using this variable to count the created table for each 'createTable' call
    private static int tableCount = 0;

    /**
     * Creates tables for every monitor type found. When firstTime is true, tables for the current
     * time unit (unit 0) are included; when it is false, creation starts at the next unit.
     * Afterwards the created-types records are pruned to the types found here.
     */
    public void createTables(boolean firstTime) {
        ResultSet rs = null;
        // Only the call that switched the thread-local flag on switches it off in finally, so a
        // nested call does not clear the flag that an outer caller set.
        boolean setConfMonitorCP = !MyThreadLocal.getConfMonitorTableCreation();
        if (setConfMonitorCP) MyThreadLocal.setConfMonitorTableCreation(true);

        try{
            // The query has no DISTINCT, so a type appears once for each matching managed object
            // row. QueryMonitor is excluded here and in checkRawDataTablesStatus.
            String monTypeQuery = "SELECT TYPENAME FROM AM_MONITOR_TYPES "+
            "JOIN AM_MANAGEDOBJECT ON AM_MANAGEDOBJECT.TYPE =  AM_MONITOR_TYPES.TYPENAME "+
            "WHERE AMCREATED='YES' AND TYPENAME != 'QueryMonitor'";
            rs = AMConnectionPool.executeQueryStmt(monTypeQuery);
            ArrayList<String> typeList = new ArrayList<>();
            while(rs.next()){
                typeList.add(rs.getString("TYPENAME"));

            }
            // With no types the method returns before handleOnTableCreation, so no records are
            // pruned. The finally block still closes the result set and clears the flag.
            if(typeList.isEmpty()){
                AMLog.logConfTablesCreation("No monitors found hence skipping the table creation.");
                return;
            }
            if(!firstTime){
                AMLog.logConfTablesCreation("ConfTablesImpl.createTables() :: Monitor tables creation initiated from scheduler."); 
            }
            for(int n=0;n<typeList.size();n++){
                String type = typeList.get(n);
                // tableCount is a static counter that createScalarTable and createTabularTable
                // increment. Reading it after each type and resetting it to 0 gives a per-type
                // figure: for example, 3 scalar and 4 tabular tables store 7.
                createTables(type, firstTime);
                monitorVsCreatedTableCount.put(type, tableCount);
                tableCount = 0;
            }
            // This is reached only if nothing above threw. An exception skips pruning but still
            // reaches the summary log below.
            handleOnTableCreation(typeList);
        }catch(Exception e){
            AMLog.logConfTablesCreation("Problem in getting monitor types :: "+e.getMessage());
        }finally{
            AMConnectionPool.closeStatement(rs);
            if (setConfMonitorCP) MyThreadLocal.removeConfMonitorTableCreation();
        }
        // Runs after the finally block, even when creation failed, and logs whatever counts were
        // collected.
        try{
            if(monitorVsCreatedTableCount.size() > 0) {
                StringBuilder timetaken = new StringBuilder();
                for (String monitorType : monitorVsCreatedTableCount.keySet()) {
                    timetaken.append(monitorType).append(" : ").append(monitorVsCreatedTableCount.get(monitorType)).append(", ");
                }
                // Every entry ends with ", ". Deleting the character at length-2 removes the last
                // comma and leaves a trailing space, so "A : 3, B : 5, " becomes "A : 3, B : 5 ".
                if (timetaken.length() > 0) timetaken.deleteCharAt(timetaken.length() - 2);
                AMLog.logConfTablesCreation("ConfTablesImpl :: createTables : Number of tables created for each monitor type is : "+ timetaken.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A scheduledTime of -1 means no known schedule, so the default period is kept. The call does
     * not limit creation to the current collection.
     */
    public static void createTables(String monitorType, boolean firstTime) {
        createTables(monitorType, firstTime, -1L, false);
    }

    /**
     * Creates the missing scalar and tabular tables for one type across the periods up to the next
     * schedule. The created-types record is written after the try block, so it is written even
     * when an exception was caught. The early return for an invalid type skips that write.
     */
    public static void createTables(String monitorType, boolean firstTime, long scheduledTime, boolean createTableForCurrentCollection) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        boolean tablesFullyCreated = true;
        boolean setConfMonitorCP = !MyThreadLocal.getConfMonitorTableCreation();
        if (setConfMonitorCP) MyThreadLocal.setConfMonitorTableCreation(true);
        try{
            // A null result means the type failed the resource-type pattern. The validated value
            // is built into the schema query text, while the raw type is used only as a bound
            // parameter or in configuration lookups.
            String safeMonitorType = AMSecurityUtil.matchResourceTypeNamePattern(monitorType);
            if (safeMonitorType == null) {
                AMLog.logConfTablesCreation("ConfTableImpl.createTables() :: MonitorType contains vulnerable characters; skipping table creation. MonitorType: "+monitorType);
                return;
            }
            HashMap scalarAttributesMap = ConfMonitorConfiguration.getInstance().getScalarAttributeMap(monitorType);
            ArrayList tablesList = ConfMonitorConfiguration.getInstance().getTablesList(monitorType);
            ArrayList configids = ConfMonitorConfiguration.getInstance().getConfigidsList(monitorType);
            // Starts as an empty map so that getColumns always receives a non-null map. When
            // present, it maps attribute IDs to column data types that override the defaults.
            HashMap<String,String> ColSizeAttrList = new HashMap<>();
            if (ConfMonitorConfiguration.getInstance().getDataType(monitorType) != null) {
                ColSizeAttrList = ConfMonitorConfiguration.getInstance().getDataType(monitorType);
            }
            ArrayList  scalarnumericNames = null;
            ArrayList  scalarstringNames = null;
            
           // Collects the configured tables marked CREATEMO_FOR_ROWS='NO'. For those tables,
           // getColumns passes a true flag to the attribute-ID lookup.
           String createMOQuery = "SELECT s.TABLENAME from AM_SCRIPT_TABLES s, AM_MONITOR_TYPES m where s.SCRIPTID=m.TYPEID and m.TYPENAME=? and s.CREATEMO_FOR_ROWS='NO'";
           ps = AMConnectionPool.getPreparedStatement(createMOQuery);
           ps.setString(1, monitorType);
           rs = AMConnectionPool.executeQuery(ps);
           ArrayList<String> tableWithNoMOList = new ArrayList<>();
           while(rs.next()){
               tableWithNoMOList.add(rs.getString("TABLENAME"));
           }
               
            if(scalarAttributesMap!=null && !scalarAttributesMap.isEmpty())
            {
                scalarnumericNames = (ArrayList)scalarAttributesMap.get("SCALARNUMERICNAMES");
                scalarstringNames = (ArrayList)scalarAttributesMap.get("SCALARSTRINGNAMES");
            }
            // A single template serves every period. createScalarTable works on a copy and
            // replaces $table with each table name.
            StringBuffer scalarQuery =  new StringBuffer("CREATE TABLE $table");
            scalarQuery.append(" (RESOURCEID BIGINT NOT NULL,RESPONSETIME BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");
            if(scalarnumericNames!=null && !scalarnumericNames.isEmpty())
            {
                scalarQuery.append(getColumns(ConfMonitorUtil.getNumericDataType(), scalarnumericNames,configids,monitorType,null,ColSizeAttrList ));
            }
            if(scalarstringNames!=null && !scalarstringNames.isEmpty())
            {
                scalarQuery.append(getColumns(ConfMonitorUtil.getStringDataType(), scalarstringNames,configids,monitorType,null,ColSizeAttrList));
            }
            // getColumns leaves a trailing comma after each column, so the key clause can follow
            // directly. The two closing parentheses end the key and then the table.
            scalarQuery.append("PRIMARY KEY (RESOURCEID,COLLECTIONTIME))");

            ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
            // By default the table period is one unit ahead with periodicity 1. Types listed as
            // daily get 7 units ahead and periodicity 2, which is passed to the name builders.
            int dcTablePeriod = 1;
            int periodicity = 1;
            if(monTypesDaily != null && monTypesDaily.contains(monitorType)){
                dcTablePeriod = 7;
                periodicity = 2;
            }

            //Get the table names which starts with scalar prefix using information_schema.
            String prefix = ConfMonitorUtil.getInstance().getScalarTablePrefix(safeMonitorType);
            String schemaQuery = null;
            // This is PostgreSQL regex matching. Names qualify if they start with the lower-cased
            // prefix and end with one or two digits, three letters and two digits.
            if(DBQueryUtil.isPgsql()) {
                schemaQuery = "SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' " +
                " AND table_name ~ '^"+prefix.toLowerCase()+"_[A-Za-z0-9_]+_[0-9]{1,2}[A-Za-z]{3}[0-9]{2}$'"+
                " or table_name ~ '^"+prefix.toLowerCase()+"+_[0-9]{1,2}[A-Za-z]{3}[0-9]{2}$'";
            }
            else {
                // The non-PostgreSQL branch uses LIKE bracket classes, where "_" is a
                // single-character wildcard and [_] is a literal underscore. The ending must be
                // one or two digits, three letters and two digits.
                schemaQuery = "SELECT table_name FROM information_schema.tables WHERE table_name LIKE '"
                +prefix.toLowerCase()+"[_]%' "
                +" AND (table_name LIKE '%_[0-9][A-Za-z][A-Za-z][A-Za-z][0-9][0-9]'"
                +" OR table_name LIKE '%_[0-9][0-9][A-Za-z][A-Za-z][A-Za-z][0-9][0-9]')";
            }
            // The prefix is built from the validated type, since it is concatenated into the query
            // text.
            AMLog.logConfTablesCreation("ConfTablesImpl :: SchemaQuery :: "+schemaQuery);
            ArrayList<String> tables = new ArrayList<>();
            ResultSet rs1 = null;
            try{
                rs1 = AMConnectionPool.executeQueryStmt(schemaQuery);
                while(rs1.next()) {
                    // Names are upper-cased because the contains checks below compare them exactly
                    // with the generated names. A generated name in a different case would never
                    // be seen as existing.
                    tables.add(rs1.getString(1).toUpperCase());
                }
            }catch(Exception e){
                // When this listing fails, tables stays empty and a CREATE is attempted for every
                // period. Each failing CREATE is logged and skipped inside createScalarTable or
                // createTabularTable.
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSet(rs1);
            }

            // When the schedule is in the future, the period becomes the number of whole calendar
            // days (for daily types) or whole weeks until it. For example, a schedule 10 days
            // ahead gives 10 for a daily type and 1 for a weekly type. A schedule 5 days ahead
            // gives 0 weeks, so only unit 0 is created, and only when firstTime is true.
            if(scheduledTime != -1L && scheduledTime > System.currentTimeMillis()){
                if(monTypesDaily != null && monTypesDaily.contains(monitorType)){
                    dcTablePeriod = getDaysBetweenMilliseconds(System.currentTimeMillis(), scheduledTime);
                } else {
                    dcTablePeriod = getWeeksBetweenMilliseconds(System.currentTimeMillis(), scheduledTime);
                }
            }
            // When only the current collection needs tables, a daily type is cut back to one unit,
            // and the record is stored with FULL_TABLES_CREATED = NO.
            if (createTableForCurrentCollection && monTypesDaily.contains(monitorType) && dcTablePeriod > 1) {
                dcTablePeriod = 1;
                tablesFullyCreated = false;
            }

            // Tables are created only for the number of time units up to the next schedule.
            AMLog.logConfTablesCreation(String.format("Going to create tables for dcTablePeriod :: %d scheduledTime :: %d firstTime :: %s createTableForCurrentCollection :: %s",
                    dcTablePeriod, scheduledTime, firstTime, createTableForCurrentCollection));

            // Creating the scalar tables for the number of time units from now
            for(int timeunit = firstTime ? 0 : 1 ; timeunit <=dcTablePeriod ;timeunit++){
                // The range is inclusive. For example, firstTime true with dcTablePeriod 1 covers
                // units 0 and 1, while firstTime false covers unit 1 only.
                String tableName = ConfMonitorUtil.getInstance().getScalarTableName(timeunit,monitorType,periodicity);
                if(!tables.contains(tableName)){  // Create if the table is not present.
                    createScalarTable(scalarQuery, tableName);
                    // For weekly naming, when isSplitWeek holds for the unit, a second table named
                    // by the two-argument getScalarTableName is also created. This second check
                    // runs only when the first name was missing.
                    if(periodicity == 1 && ConfMonitorUtil.isSplitWeek(timeunit)) {
                        tableName = ConfMonitorUtil.getInstance().getScalarTableName(timeunit,monitorType);
                        if(!tables.contains(tableName)){
                            createScalarTable(scalarQuery, tableName);
                        }
                    }
                }
            }
            // Each entry is a map holding NAME, NUMERICNAMES, STRINGNAMES and INDEX-LIST for one
            // configured table.
            if(tablesList != null && !tablesList.isEmpty()){
                Iterator it = tablesList.iterator();
                while(it.hasNext()){
                  HashMap table = (HashMap)it.next();  
                  String tableNameInXML=String.valueOf(table.get("NAME"));
                  boolean tableWithNoMO=false;
                  if(tableWithNoMOList .contains(tableNameInXML)){
                      tableWithNoMO=true;
                  }
                  // Tabular tables have no RESPONSETIME column, unlike scalar tables.
                  StringBuffer tabularQuery =  new StringBuffer("CREATE TABLE $table");
                  tabularQuery.append(" (RESOURCEID BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");
                  tabularQuery.append(getColumns(ConfMonitorUtil.getNumericDataType(), (ArrayList)table.get("NUMERICNAMES"), configids, monitorType, tableNameInXML, ColSizeAttrList,tableWithNoMO));
                  tabularQuery.append(getColumns(ConfMonitorUtil.getStringDataType(), (ArrayList)table.get("STRINGNAMES"), configids, monitorType, tableNameInXML, ColSizeAttrList,tableWithNoMO));
                  // When new managed objects are created for rows, the key is
                  // (COLLECTIONTIME,RESOURCEID). Otherwise the configured primary column, wrapped
                  // in the special quote character, is added to the key.
                  boolean addPrimaryKeyConstraint = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorType,tableNameInXML);
                  if(addPrimaryKeyConstraint){
                    tabularQuery.append("PRIMARY KEY (COLLECTIONTIME,RESOURCEID))");
                  }
                  else{
                      AMLog.logConfTablesCreation("This table does not have primary column::"+tableNameInXML);
                      String primaryColumn= ConfMonitorConfiguration.getInstance().getPrimaryColumnforTable(monitorType, tableNameInXML);
                      if(primaryColumn== null && !StringUtils.isNotBlank(primaryColumn)){
                      // With no primary column, the comma left after the last column is removed
                      // and the ")" below closes the table without a key.
                      tabularQuery.deleteCharAt(tabularQuery.length() - 1);  
                      }
                      else{
                         tabularQuery.append("PRIMARY KEY (COLLECTIONTIME,RESOURCEID,")
                                   .append(ConfMonitorUtil.getSpecialCharToAppend())
                                   .append(primaryColumn)
                                   .append(ConfMonitorUtil.getSpecialCharToAppend())
                                   .append(')');
                      }
                      // Closes the column list, after the key clause when one was added.
                      tabularQuery.append(")");
                  }
                  // Uses the same unit range as the scalar loop, so every configured table gets
                  // one table per period.
                  for(int timeunit = firstTime ? 0 : 1; timeunit <=dcTablePeriod;timeunit++){
                    String rawDataTableName =  ConfMonitorUtil.getInstance().getTabularTableName(timeunit,monitorType,tableNameInXML,periodicity);
                    if(!tables.contains(rawDataTableName)){
                        createTabularTable(tabularQuery, rawDataTableName);
                        // The index is created right after each new table, from the table's
                        // INDEX-LIST. Tables that already exist are not indexed again.
                        DBQueryUtil.createIndex(rawDataTableName, (ArrayList) table.get("INDEX-LIST"));
                        if(periodicity == 1 && ConfMonitorUtil.isSplitWeek(timeunit)) {
                            rawDataTableName =  ConfMonitorUtil.getInstance().getTabularTableName(timeunit,monitorType,tableNameInXML);
                            if(!tables.contains(rawDataTableName)){
                                createTabularTable(tabularQuery, rawDataTableName);
                                DBQueryUtil.createIndex(rawDataTableName, (ArrayList) table.get("INDEX-LIST"));
                            }
                        }
                    }
                  }
                  
                }
                
            }
            // Logged whenever the loops finish, because individual CREATE failures are caught and
            // logged inside the helper methods.
            AMLog.logConfTablesCreation(String.format("ConfTablesImpl.createTables() :: Successfully created tables for monitor type: %s", monitorType));
            
        }catch(Exception e){
            AMLog.logConfTablesCreation("[ConfMonitors] Problem with creating data tables for conf monitors with error "+e.getMessage());
        } finally {
            // Closes only the statement and result set of the CREATEMO_FOR_ROWS query. The schema
            // query's result set is closed in its own finally block.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // recording the monitor type in AM_RAWDATA_CREATED_MONTYPES
        addEntryToRawTableCreation(monitorType, tablesFullyCreated);
        // The flag is removed after the record is written, so that write also runs under the
        // table-creation flag.
        if (setConfMonitorCP) MyThreadLocal.removeConfMonitorTableCreation();
    }
    
    /**
     *
     * @param dataType - column datatype
     * @param columns - attirbutelist
     * @param configIDs -list of configIDs whose columns are skipped
     * @param monitorType
     * @param tableName -table name in the XML, null for scalar columns
     * @param colSizeAttrList -column datatypes by attribute ID
     * @return query buffer with columns data
     */
    private static StringBuffer getColumns(String dataType, ArrayList columns,ArrayList configIDs,String monitorType,String tableName,HashMap<String,String> colSizeAttrList){
        // Passes false for the flag, which is the scalar and ordinary tabular case.
        return getColumns(dataType,columns,configIDs,monitorType,tableName,colSizeAttrList, false);
    }
     
 /**
  *
  * @param dataType - column datatype
  * @param columns - attirbutelist
  * @param configIDs -list of configIDs whose columns are skipped
  * @param monitorType
  * @param tableName -table name in the XML, null for scalar columns
  * @param colSizeAttrList -column datatypes by attribute ID
  * @param flag -whether the table creates no managed object for its rows
  * @return query buffer with columns data
  */
    private static StringBuffer getColumns(String dataType, ArrayList columns,ArrayList configIDs,String monitorType,String tableName,HashMap<String,String> colSizeAttrList,boolean flag) {
        // The default type is restored at the start of every column, so an override for one
        // attribute does not carry over to the next.
        String temp_datatype=dataType;
        StringBuffer query = new StringBuffer();
        String attributeId;
        for(Object columnName : columns){
            dataType=temp_datatype;
            // The column name is converted to a string. The table name is null for scalar columns,
            // and the flag is forwarded to the attribute-ID lookup.
            attributeId= ConfMonitorUtil.getInstance().getAttributeID(monitorType,""+columnName ,tableName,flag);
            // An entry in colSizeAttrList for this attribute ID replaces the default data type for
            // the column.
            if(colSizeAttrList!=null && !colSizeAttrList.isEmpty() && colSizeAttrList.containsKey(attributeId)){
                dataType=colSizeAttrList.get(attributeId).toString();
            }
            // Any attribute in configIDs, or in the properties returned for this monitor type,
            // gets no column at all.
            Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(monitorType);
            if((configIDs!=null && !configIDs.isEmpty() && configIDs.contains(attributeId)) || (attWithNoUnlimitedDataVsDTable!=null && attWithNoUnlimitedDataVsDTable.containsKey(attributeId))){
                continue;
            } 
            // Each column is written as the quote character, the name, the quote character, a
            // space, the type and a comma. With quote q, column Name and type T this gives "qNameq
            // T,". Callers rely on that trailing comma.
            query.append(ConfMonitorUtil.getSpecialCharToAppend());
            query.append(columnName);
            query.append(ConfMonitorUtil.getSpecialCharToAppend()).append(" ");
            query.append(dataType);
            query.append(",");
        }
        return query;
    }
    
    /**
     * This variant always quotes names with backticks and skips no attributes.
     */
    private StringBuffer getColumns(String dataType, ArrayList columns) {
        StringBuffer query = new StringBuffer();
        for(Object columnName : columns){
            query.append("`");
            query.append(columnName);
            query.append("` ");
            query.append(dataType);
            query.append(",");
        }
        return query;
    }

    /**
     * Returns the SCHEDULEDTIME of the row with the highest ID. It returns -1 when the table is
     * empty or the query fails.
     */
    public long getNextConfTableCreationSchedule(){
         ResultSet rs = null;
         long time = -1;
         try{
            String scheduleQuery = "SELECT SCHEDULEDTIME FROM  AM_CONF_SCHEDULE ORDER BY ID DESC";
            rs = AMConnectionPool.executeQueryStmt(scheduleQuery);
            if(rs.next()){
                time = rs.getLong("SCHEDULEDTIME"); //NO I18N

            }
        return time;
        }catch(Exception e){
            AMLog.logConfTablesCreation("Problem in getting monitor types"+e.getMessage());
        }finally{
        AMConnectionPool.closeStatement(rs);
        }
        return time;
    }

    public  void updateNextConfTableCreationSchedule(long time){
        try{
            // The time is appended as a plain long number, so the statement needs no parameter
            // binding.
            StringBuffer insertConfScheduleQry =  new StringBuffer("INSERT INTO AM_CONF_SCHEDULE (SCHEDULEDTIME) VALUES (");
            insertConfScheduleQry.append(time);
            insertConfScheduleQry.append(")");
            AMConnectionPool.executeUpdateStmt(insertConfScheduleQry.toString());
            // Runs only if the insert did not throw, so the in-memory schedule follows the stored
            // one.
            ConfMonitorConstants.setLatestConfSchedule(time);
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Create the layout scalar tables.
     * @param scalarQuery
     * @param tableName 
     */
    public static void createScalarTable(StringBuffer scalarQuery, String tableName) {
        // A null result means the name failed the table-name pattern, and nothing is created. The
        // shared template is copied so it keeps its $table placeholder for later names, and only
        // the first placeholder is replaced.
        String validatedTableName = AMSecurityUtil.matchTableNamePattern(tableName);
        if (validatedTableName == null) {
            AMLog.logConfTablesCreation("[ConfMonitors] TableName :: "+tableName+" is not valid, hence not created");
            return;
        }
        StringBuffer scalarQueryToExec =  new StringBuffer(scalarQuery);
         AMLog.logConfTablesCreation("[ConfMonitors] TableName ::"+validatedTableName+" being created");
        scalarQueryToExec.replace(scalarQueryToExec.indexOf("$table"),scalarQueryToExec.indexOf("$table") + "$table".length(),validatedTableName);
        try{
            AMConnectionPool.executeUpdateStmt(scalarQueryToExec.toString());
            AMLog.logConfTablesCreation("ConfTablesImpl.createScalarTable() :: Query for scalar table :: "+ scalarQueryToExec.toString());
            // The counter rises only after a successful CREATE. A failure, such as a table that
            // already exists, is logged and not counted.
            tableCount++;
        } catch(Exception e) {
            AMLog.logConfTablesCreation("[ConfMonitors] Problem with creating scalar tables"+e.getMessage());
        }
    }
    
    /**
     * Create the layout tabular tables.
     * @param tabularQuery
     * @param tableName 
     */
    public static void createTabularTable(StringBuffer tabularQuery, String tableName) {
        // Works the same way as createScalarTable, but does not log the executed statement.
        String validatedTableName = AMSecurityUtil.matchTableNamePattern(tableName);
        if (validatedTableName == null) {
            AMLog.logConfTablesCreation("[ConfMonitors] TableName :: "+tableName+" is not valid, hence not created");
            return;
        }
        StringBuffer tabularQueryToExec =  new StringBuffer(tabularQuery);
        AMLog.logConfTablesCreation("[ConfMonitors] TableName ::"+validatedTableName+" being created");
        tabularQueryToExec.replace(tabularQueryToExec.indexOf("$table"),tabularQueryToExec.indexOf("$table")+"$table".length(),validatedTableName);
        try{
            AMConnectionPool.executeUpdateStmt(tabularQueryToExec.toString());
            tableCount++;
        } catch(Exception e){
            AMLog.logConfTablesCreation("ConfTableImpl.createTabularTable() :: Problem with creating tabular table"+e.getMessage());
        }
    }

    /**
     * Function calculates the number of days between two milliseconds.
     * @param startMillis Start time in milliseconds.
     * @param endMillis End time in milliseconds.
     * @return Number of days between two milliseconds.
     */
    public static int getDaysBetweenMilliseconds(long startMillis, long endMillis) {
        // Convert milliseconds to LocalDate
        LocalDate startDate = Instant.ofEpochMilli(startMillis).atZone(ZoneId.systemDefault()).toLocalDate();
        // Both instants are turned into dates in the system default zone, so calendar days are
        // counted, not 24-hour spans. For example, 23:00 to 01:00 the next day counts as 1.
        LocalDate endDate = Instant.ofEpochMilli(endMillis).atZone(ZoneId.systemDefault()).toLocalDate();
        // Calculate the difference in days between two dates
        int daysBetween = new Long(ChronoUnit.DAYS.between(startDate, endDate)).intValue();
        // Logs both dates with the result for tracing the chosen period.
        AMLog.logConfTablesCreation("ConfTablesImpl.getDaysBetweenMilliseconds() :: Days between " + startDate + " and " + endDate + ": " + daysBetween);
        // The result is negative when endMillis falls on an earlier date. The caller here uses it
        // only for future schedules.
        return daysBetween;
    }

    /**
     * Function calculates the number of weeks between two milliseconds.
     * @param startMillis Start time in milliseconds.
     * @param endMillis End time in milliseconds.
     * @return Number of weeks between two milliseconds.
     */
    public static int getWeeksBetweenMilliseconds(long startMillis, long endMillis) {
        // Convert milliseconds to LocalDate
        LocalDate startDate = Instant.ofEpochMilli(startMillis).atZone(ZoneId.systemDefault()).toLocalDate();
        // Counts whole 7-day spans between the calendar dates and truncates the rest, so 13 days
        // gives 1.
        LocalDate endDate = Instant.ofEpochMilli(endMillis).atZone(ZoneId.systemDefault()).toLocalDate();
        // Calculate the difference in weeks between two dates
        int weeksBetween = new Long(ChronoUnit.WEEKS.between(startDate, endDate)).intValue();
        // Logs both dates with the result for tracing the chosen period.
        AMLog.logConfTablesCreation("ConfTablesImpl.getWeeksBetweenMilliseconds() :: Weeks between " + startDate + " and " + endDate + ": " + weeksBetween);
        return weeksBetween;
    }

    /**
     * Types whose tables are being created right now. putIfAbsent returns null only to the thread
     * that added the key, so one thread creates tables for a type while others log and return
     * without waiting.
     */
    private static final ConcurrentHashMap<String, Boolean> TABLES_CREATING_TYPES = new ConcurrentHashMap<>();

    /**
     * Checks the raw data tables status for a given monitor type and creates raw data tables if it not present
     * @param monitorType Monitor type to check
     * @param createTableForCurrentCollection Whether tables should created for the current collection only
     */
    public static void checkRawDataTablesStatus(String monitorType, boolean createTableForCurrentCollection) {
        // Null or empty types are rejected before any configuration lookup.
        if (monitorType == null || monitorType.isEmpty()) {
            AMLog.logConfTablesCreation("ConfTablesImpl.checkRawDataTablesStatus() :: Invalid monitor type (null or empty).");
            return;
        }
        ConfMonitorConfiguration config = ConfMonitorConfiguration.getInstance();
        // Only configuration-defined monitor types are handled, and QueryMonitor is excluded as in
        // createTables(boolean).
        if (!config.isConfMonitor(monitorType) || "QueryMonitor".equals(monitorType)) {
            AMLog.logConfTablesCreation("ConfTablesImpl.checkRawDataTablesStatus() :: The provided type is not CONF monitortype or is QueryMonitor :: " + monitorType);
            return;
        }
        // Tables are created when no created record is cached for the type, or when the caller
        // asks for current-collection tables.
        if (!ConfMonitorConfiguration.isRawDataTableCreatedForType(monitorType) || createTableForCurrentCollection) {
            // skip if another thread is already creating the tables for this type
            if (TABLES_CREATING_TYPES.putIfAbsent(monitorType, true) == null) {
                try {
                    AMLog.logConfTablesCreation("ConfTablesImpl.checkRawDataTablesStatus() :: Raw data table for monitor type not found, creating tables for " + monitorType);
                    // The latest stored schedule sets how many periods ahead to create. firstTime
                    // is true, so the current unit is included.
                    long nextScheduleTime = ConfMonitorConstants.getLatestConfSchedule();
                    createTables(monitorType, true, nextScheduleTime, createTableForCurrentCollection);
                } finally {
                    // The key is removed in finally, so a failed attempt does not block later
                    // ones.
                    TABLES_CREATING_TYPES.remove(monitorType);
                }
            } else {
                AMLog.logConfTablesCreation("ConfTablesImpl.checkRawDataTablesStatus() :: Table creation already in-progress for the type :: " + monitorType);
            }
        }
    }

    /**
     * Records whether all tables were made, using YES or NO, and mirrors this in the configuration
     * cache. A type that fails the pattern is not written or cached.
     */
    public static void addEntryToRawTableCreation(String monitorType, boolean fullyCreated) {
        String safeType = AMSecurityUtil.matchResourceTypeNamePattern(monitorType);
        if (safeType == null) {
            return;
        }
        // NO is stored only when createTables cut the period back for the current collection.
        String status = fullyCreated ? "YES" : "NO";

        String query;
        String updatedQuery;

        if (DBQueryUtil.isPgsql()) {

            // ON CONFLICT (MONITORTYPE) needs a unique constraint or index on MONITORTYPE to act
            // as an upsert.
            query = "INSERT INTO AM_RAWDATA_CREATED_MONTYPES (MONITORTYPE, FULL_TABLES_CREATED) VALUES (?, ?) " +
                    "ON CONFLICT (MONITORTYPE) DO UPDATE SET FULL_TABLES_CREATED = EXCLUDED.FULL_TABLES_CREATED";

            PreparedStatement ps = null;

            try {
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, safeType);
                ps.setString(2, status);
                ps.executeUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        } else if (DBQueryUtil.isMssql()) {
            // update the row if it is present, else add a new row
            query = "UPDATE AM_RAWDATA_CREATED_MONTYPES SET FULL_TABLES_CREATED=? WHERE MONITORTYPE=?";
            // The SQL Server path updates first and inserts only when no row matched.
            updatedQuery = "INSERT INTO AM_RAWDATA_CREATED_MONTYPES (MONITORTYPE, FULL_TABLES_CREATED) VALUES (?, ?)";

            PreparedStatement ps = null;

            try {
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, status);
                ps.setString(2, safeType);
                int rows = ps.executeUpdate();
                // Zero updated rows means there is no record for the type yet, so the insert runs.
                if (rows == 0) {
                    PreparedStatement ps1 = null;
                    try {
                        ps1 = AMConnectionPool.getPreparedStatement(updatedQuery);
                        ps1.setString(1, safeType);
                        ps1.setString(2, status);
                        ps1.executeUpdate();
                    } catch (Exception e) {
                        AMLog.logConfTablesCreation("ConfTablesImpl.addEntryToRawTableCreation() :: Failed add entry for monitor type: "+ safeType +" :: "+ e.getMessage());
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps1);
                    }
                }
            } catch (Exception e) {
                AMLog.logConfTablesCreation("ConfTablesImpl.addEntryToRawTableCreation() :: Failed to update the entry for monitor type: "+ safeType +" :: "+ e.getMessage());
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        
        // This log line and the cache update below run for every database type and whatever the
        // write outcome.
        AMLog.logConfTablesCreation("ConfTablesImpl.addEntryToRawTableCreation() :: Entry upserted for monitor type: "+ safeType);
        // The cache is updated after the database write attempt, whether or not that write
        // succeeded.
        ConfMonitorConfiguration.cacheRawDataTableCreatedMonitorType(safeType, fullyCreated);
    }

    /**
     * Deletes created-types records for types missing from the given list, and drops those types
     * from the configuration cache.
     */
    private static void handleOnTableCreation(List<String> rawDataTableCreatedTypes){
        if(rawDataTableCreatedTypes == null){
            AMLog.logConfTablesCreation("ConfTablesImpl.handleOnTableCreation() :: Provided rawDataTableCreatedTypes is null.");
            return;
        }
        String query = "SELECT MONITORTYPE FROM AM_RAWDATA_CREATED_MONTYPES";
        List<String> typesInDBList = new ArrayList<>();
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                typesInDBList.add(rs.getString(1));
            }
        }catch(Exception e){
            // When the records cannot be read, the method returns without deleting anything.
            AMLog.logConfTablesCreation("ConfTablesImpl.handleOnTableCreation() :: Error fetching monitor types from DB.", e);
            return;
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        // What remains are types stored in the database but not found now. For example, stored
        // {A,B,C} with current {A,C} leaves {B}.
        typesInDBList.removeAll(rawDataTableCreatedTypes);
        if(typesInDBList.isEmpty()){
            AMLog.logConfTablesCreation("ConfTablesImpl.handleOnTableCreation() :: No obsolete monitor types found.");
            return;
        }
        StringJoiner joiner = new StringJoiner(",", "(", ")");
        for(String type: typesInDBList){
            // Types that fail the pattern are skipped. They stay in both the database and the
            // cache.
            String safeType = AMSecurityUtil.matchResourceTypeNamePattern(type);
            if(safeType == null){
                continue;
            }
            // Validated names are quoted inline because the IN list is built as query text.
            joiner.add("'"+safeType+"'");
            // The cache entry is removed before the delete statement runs.
            ConfMonitorConfiguration.getInstance().removeRawDataTableCreatedMonitorType(type);
        }
        String deleteQuery = "DELETE FROM AM_RAWDATA_CREATED_MONTYPES WHERE MONITORTYPE IN " + joiner;
        try{
            // The number of rows actually deleted is logged together with the list of types.
            int recordsDeleted = AMConnectionPool.executeUpdateStmt(deleteQuery);
            AMLog.logConfTablesCreation(String.format("ConfTablesImpl.handleOnTableCreation() :: Removed %d obsolete raw data table types: %s", recordsDeleted, joiner));
        }catch(Exception e){
            AMLog.logConfTablesCreation("ConfTablesImpl.handleOnTableCreation() :: Error while deleting obsolete monitor types.", e);
        }

    }

}
