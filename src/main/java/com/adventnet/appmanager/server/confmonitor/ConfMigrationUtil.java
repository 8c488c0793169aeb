/*
 * Runs one-off database migration steps for configuration-based monitor types. Each public method
 * is an independent step that reads current rows through AMConnectionPool and rewrites them,
 * either with JDBC batches or with query lists handed to AMBatchStmtExecutor. The steps retype
 * attributes, remove stale cleanup entries, copy a stored attribute into AM_CONFIGURATION_INFO,
 * and register archival and extension columns per attribute. Others rename and retype child
 * managed objects and move older monitor types' argument data into per-type AM_ARGS_ tables and
 * AM_ScriptArgs. The class holds no state; insertAttributesArchivalEntries takes its column
 * mappings from getAttributesExtValues, and most steps catch and log their own exceptions rather
 * than passing them on, while updateChildMOs rethrows.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorParserAPI;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class ConfMigrationUtil {

    /**
     * Moves every attribute row from TYPE 7 to TYPE 8 in a single statement, leaving the two
     * attribute ids listed in the query as they are. An error is only logged at debug level, so
     * the caller cannot tell whether any rows changed.
     */
    public void updateRawtypes() {
        String query = "UPDATE AM_ATTRIBUTES SET TYPE=8 WHERE AM_ATTRIBUTES.TYPE=7 AND AM_ATTRIBUTES.ATTRIBUTEID NOT IN (20004,20008)";
        try {
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception exe) {
            AMLog.debug("ConfMonitorMigration : Error in updating raw types");
        }
    }

    /**
     * For each monitor type flagged AMCREATED='YES', except the type named QueryMonitor, deletes
     * the AM_DataCleanupInfo entries for four per-type data table names built from the type id.
     * For type id 10005, one of these names is AM_Script_Numeric_Data_10005.
     */
    public void removeOldCleanupEntries() {
        ResultSet rs = null;
        String monTypeQuery = "SELECT TYPEID FROM AM_MONITOR_TYPES WHERE AMCREATED='YES' AND TYPENAME != 'QueryMonitor'";
        Statement todelete = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(monTypeQuery);
            // Deletes are queued on a second Statement while the type result set is still being
            // read, so both stay open until the batch is built.
            todelete = AMConnectionPool.getConnection().createStatement();
            while (rs.next()) {
                int typeid = rs.getInt("TYPEID");
                // Each table name differs only by the integer type id read from the result set, so
                // it is concatenated into the SQL as a string literal.
                todelete.addBatch("DELETE FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_SCRIPT_TABULAR_NUMERIC_DATA_" + typeid + "'");
                todelete.addBatch("DELETE FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_CAM_COLUMNAR_DATA_" + typeid + "'");
                todelete.addBatch("DELETE FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_Script_Numeric_Data_" + typeid + "'");
                todelete.addBatch("DELETE FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_Script_String_Data_" + typeid + "'");
            }
            // The batch is sent once, after all types have been read; when no type matches, it
            // runs with nothing queued.
            todelete.executeBatch();
            todelete.clearBatch();
        } catch (Exception ex) {
            AMLog.debug("Problem in getting monitor types" + ex.getMessage());
        } finally {
            try {
                // The result set is passed to closeStatement and the delete Statement is closed
                // directly; an exception from either is printed, not thrown.
                AMConnectionPool.closeStatement(rs);
                todelete.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies each distinct RESOURCEID and VALUE pair stored for attribute 7535 in one monitor
     * type's string data table into AM_CONFIGURATION_INFO. Each copy is a row marked LATEST=1 and
     * stamped with the time it is bound.
     */
    public void updateUUIDinConfTable() {
        String typpidQuery = "SELECT TYPEID from AM_MONITOR_TYPES where TYPENAME = 'VMWare ESX/ESXi'";
        String dataTable = "AM_Script_String_Data_";
        ResultSet rs = null;
        String query = "insert into AM_CONFIGURATION_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values(?,?,?,?,?)";
        String uuidQuery = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            rs = AMConnectionPool.executeQueryStmt(typpidQuery);
            try {
                // Only the first matching type row supplies the table suffix. If no type row
                // matches, dataTable keeps the bare prefix and the next query runs against that
                // name.
                if (rs.next()) {
                    dataTable += rs.getInt(1);
                }
            } finally {
                AMConnectionPool.closeResultSet(rs);
                rs = null;
            }
            // JDBC cannot bind a table name as a parameter, so the per-type table is concatenated
            // into the query text.
            uuidQuery = "select DISTINCT RESOURCEID,VALUE  from "+dataTable+" where ATTRIBUTEID=7535";
            rs = AMConnectionPool.executeQueryStmt(uuidQuery);
            try {
                while (rs.next()) {
                    ps.setLong(1, rs.getLong(1));
                    ps.setInt(2, 7535);
                    ps.setString(3, rs.getString(2));
                    ps.setInt(4, 1);
                    // currentTimeMillis is read per row, so rows copied in one run can carry
                    // slightly different collection times.
                    ps.setLong(5, System.currentTimeMillis());
                    ps.addBatch();
                }
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            // The batch is sent only after the source result set has been closed in the inner
            // finally.
            ps.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closePreparedStatement(ps);
            } catch (Exception ex) {
                AMLog.debug("Exception while closing preparedstatement or resultset :" + ex.getMessage());
            }
        }
    }

    /**
     * Registers every scalar and tabular attribute of each supported monitor type. It queues one
     * AM_ATTRIBUTES_ARCHIVAL insert, giving the archive table prefix and period, and one
     * AM_ATTRIBUTES_EXT update, giving the resource, attribute-id and value columns chosen by
     * getAttributesExtValues.
     */
    public void insertAttributesArchivalEntries() {
        PreparedStatement prepStmt = null;
        PreparedStatement prepStmt1 = null;
        String query = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES (?,?,?)";
        String query1 = "UPDATE AM_ATTRIBUTES_EXT set RESID_COL=?,ATTID_COL=?,VALUE_COL=? WHERE ATTRIBUTEID=? ";
        try {
            prepStmt = AMConnectionPool.getConnection().prepareStatement(query);
            prepStmt1 = AMConnectionPool.getConnection().prepareStatement(query1);
            List<String> monList = ConfMonitorUtil.getInstance().getConfSupportedMonTypes();
            for (String monType : monList) {
                ArrayList<String> configList = ConfMonitorConfiguration.getInstance().getConfigidsList(monType);
                // Period is 2 for monitor types in the daily list and 1 otherwise; the same value
                // is written for every attribute of that type.
                int period = (ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(monType)) ? 2 : 1;
                HashMap scalarAttributesMap = ConfMonitorConfiguration.getInstance().getScalarAttributeMap(monType);
                if (scalarAttributesMap != null && !scalarAttributesMap.isEmpty()) {
                    ArrayList<String> scalarnumericids = new ArrayList<String>();
                    ArrayList<String> scalarstringids = new ArrayList<String>();
                    // The scalar map holds separate numeric and string id lists under these keys.
                    // Either may be absent, which the null checks below allow.
                    scalarnumericids = (ArrayList<String>) scalarAttributesMap.get("SCALARNUMERICIDS");
                    scalarstringids = (ArrayList<String>) scalarAttributesMap.get("SCALARSTRINGIDS");
                    // One scalar table prefix is shared by all scalar attributes of the monitor
                    // type.
                    String scalarTablePrefix = ConfMonitorUtil.getInstance().getScalarTablePrefix(monType);
                    if (scalarnumericids != null && !scalarnumericids.isEmpty()) {
                        for (String scalnumid : scalarnumericids) {                    
                            // Scalar attributes use mapping type 1, switched to 3 when the id is
                            // also in the type's config id list. For example, an id found in both
                            // lists gets the RESOURCEID, ATTRIBUTEID and CONFVALUE columns.
                            int type = 1;
                            if (configList != null && configList.contains(scalnumid)) {
                               type = 3;
                            }                         
                            Properties attProp = getAttributesExtValues(type,monType,scalnumid);                          
                            // A non-numeric id throws NumberFormatException, which the outer catch
                            // handles, so neither batch is sent.
                            prepStmt.setInt(1, Integer.parseInt(scalnumid));
                            prepStmt.setString(2,scalarTablePrefix);
                            prepStmt.setInt(3,period);
                            prepStmt.addBatch();
                            
                            // Both statements get one entry per attribute, keeping the archival
                            // row and the extension update paired by attribute id.
                            prepStmt1.setString(1, attProp.getProperty("resid"));
                            prepStmt1.setString(2, attProp.getProperty("attid"));
                            prepStmt1.setString(3, attProp.getProperty("value"));
                            prepStmt1.setInt(4, Integer.parseInt(scalnumid));
                            prepStmt1.addBatch();
                        }
                    }
                    if (scalarstringids != null && !scalarstringids.isEmpty()) {
                        for (String scalstrid : scalarstringids) {
                            int type = 1;
                            if (configList != null && configList.contains(scalstrid)) {
                                type = 3;
                            }
                            Properties attProp = getAttributesExtValues(type,monType,scalstrid);
                            prepStmt.setInt(1, Integer.parseInt(scalstrid));
                            prepStmt.setString(2,scalarTablePrefix );
                            prepStmt.setInt(3,period);
                            prepStmt.addBatch();
                            
                            prepStmt1.setString(1, attProp.getProperty("resid"));
                            prepStmt1.setString(2, attProp.getProperty("attid"));
                            prepStmt1.setString(3,attProp.getProperty("value"));
                            prepStmt1.setInt(4, Integer.parseInt(scalstrid));
                            prepStmt1.addBatch();
                        }
                    }
                }
                // Tabular attributes are handled per table; each table map carries a NAME and
                // separate NUMERICIDS and STRINGIDS lists.
                ArrayList<HashMap<String, Object>> tablesList = ConfMonitorConfiguration.getInstance().getTablesList(monType);
                if (tablesList != null && !tablesList.isEmpty()) {
                    for (HashMap<String, Object> tableMap : tablesList) {
                        HashMap table= tableMap;
                        String tName = (String) table.get("NAME");
                        ArrayList<String> tabularNumericIDs = new ArrayList<String>();
                        ArrayList<String> tabularStringIDs = new ArrayList<String>();
                        tabularNumericIDs = (ArrayList<String>) table.get("NUMERICIDS");
                        tabularStringIDs = (ArrayList<String>) table.get("STRINGIDS");
                        // The archive prefix is looked up per table, so attributes of different
                        // tables of the same type get different prefixes.
                        String tablePrefix = ConfMonitorUtil.getInstance().getTabularTablePrefix(monType, tName);
                        if (tabularNumericIDs != null && !tabularNumericIDs.isEmpty()) {
                            for (String tabnumid : tabularNumericIDs) {
                                // Tabular attributes use mapping type 2 unless they are config
                                // ids, which use 3.
                                int type = 2;
                                if (configList != null && configList.contains(tabnumid)) {
                                    type = 3;
                                }
                                Properties attProp = getAttributesExtValues(type,monType,tabnumid);
                                prepStmt.setInt(1, Integer.parseInt(tabnumid));
                                prepStmt.setString(2, tablePrefix);
                                prepStmt.setInt(3, period);
                                prepStmt.addBatch();
                                
                                prepStmt1.setString(1, attProp.getProperty("resid"));
                                prepStmt1.setString(2, attProp.getProperty("attid"));
                                prepStmt1.setString(3, attProp.getProperty("value"));
                                prepStmt1.setInt(4, Integer.parseInt(tabnumid));
                                prepStmt1.addBatch();
                            }
                        }
                        if (tabularStringIDs != null && !tabularStringIDs.isEmpty()) {
                            for (String tabstrid : tabularStringIDs) {
                                int type = 2;
                                if (configList != null && configList.contains(tabstrid)) {
                                    type = 3;
                                }
                                Properties attProp = getAttributesExtValues(type,monType,tabstrid);
                                prepStmt.setInt(1, Integer.parseInt(tabstrid));
                                prepStmt.setString(2,tablePrefix);
                                prepStmt.setInt(3, period);
                                prepStmt.addBatch();
                                
                                prepStmt1.setString(1, attProp.getProperty("resid"));
                                prepStmt1.setString(2, attProp.getProperty("attid"));
                                prepStmt1.setString(3,attProp.getProperty("value"));
                                prepStmt1.setInt(4, Integer.parseInt(tabstrid));
                                prepStmt1.addBatch();
                            }
                        }
                    }
                }
            }
            // The extension updates are sent before the archival inserts. Both batches hold
            // entries for all monitor types, so an exception anywhere in the loop leaves both
            // unsent.
            prepStmt1.executeBatch();
            prepStmt.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                prepStmt.close();
                prepStmt1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the AM_ATTRIBUTES_EXT column names for an attribute. Types 1 and 2 give RESOURCEID,
     * the literal -1 for the attribute-id column, and the attribute's own name from
     * ConfMonitorConfiguration as the value column. Type 3 gives RESOURCEID, ATTRIBUTEID and
     * CONFVALUE. Any other type returns empty Properties, so every getProperty call on the result
     * returns null.
     */
    public Properties getAttributesExtValues(int type,String monType,String attId){
       Properties attProps = new Properties();
        switch (type) {
            case 1 :
                attProps.setProperty("resid","RESOURCEID");
                attProps.setProperty("attid","-1");
                attProps.setProperty("value", ConfMonitorConfiguration.getInstance().getAttributeName(monType,attId));
                break;
            // Case 2 sets exactly the same three properties as case 1.
            case 2:
                attProps.setProperty("resid","RESOURCEID");
                attProps.setProperty("attid","-1");
                attProps.setProperty("value",ConfMonitorConfiguration.getInstance().getAttributeName(monType,attId));
                break;
            case 3 :
                attProps.setProperty("resid","RESOURCEID");
                attProps.setProperty("attid","ATTRIBUTEID");
                attProps.setProperty("value","CONFVALUE");
                break;
            default:
                break;
        }
        return attProps;
    }

    /**
     * Re-points attributes that already exist in AM_ATTRIBUTES to their current data table. It
     * sets RESOURCETYPE for every id in idList, then queues one AM_ATTRIBUTES_EXT update per entry
     * of existingAttributes.
     */
    public void updateExistingAttributes(String monitorType,String tableName,ArrayList<String> attnameList,ArrayList<String> idList,ArrayList<String> existingAttributes){
        ArrayList<String> updateQryList = new ArrayList<String>();
        try{
            // With null or empty existingAttributes, no query is queued and the batch below runs
            // an empty list.
            if(existingAttributes!=null && !existingAttributes.isEmpty()){
                // Tabular attributes get a row resource type. For example, monitor type M with
                // table T gives M_T_ROW; scalar attributes keep the monitor type itself.
                String resourceType = (tableName != null) ? monitorType + "_" + tableName + "_ROW" : monitorType;
                int period = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(monitorType) ? 2 : 1;
                // One statement covers all ids in idList, using the condition that
                // DBUtil.getCondition builds from a Vector copy of the list.
                updateQryList.add("update AM_ATTRIBUTES set RESOURCETYPE='" + resourceType + "' where "+DBUtil.getCondition("ATTRIBUTEID", new Vector(idList)));
                // The data table is picked by the same daily-or-not period, from the tabular or
                // scalar name depending on whether tableName is set.
                String dbTable = (tableName!=null)? ConfMonitorUtil.getInstance().getCurrentTabularTableName(monitorType, tableName, period) : ConfMonitorUtil.getInstance().getCurrentScalarTableName(monitorType, period);
                // existingAttributes and attnameList are read at the same index, so names must be
                // in the same order. A shorter attnameList throws IndexOutOfBoundsException; it is
                // caught, and the queries queued so far still run.
                for(int i=0;i<existingAttributes.size();i++){
                    int attributeid = Integer.parseInt(existingAttributes.get(i));
                    String attributeName = attnameList.get(i);
                    updateQryList.add("update AM_ATTRIBUTES_EXT set DATATABLE='" + dbTable + "',RESID_COL='RESOURCEID',ATTID_COL='-1',VALUE_COL='"+attributeName+"',COLTIME_VAL='COLLECTIONTIME' where attributeid="+attributeid);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        } 
        // This call sits outside the try, so the queries collected before any exception are still
        // executed.
        AMBatchStmtExecutor.executeBatch(updateQryList);
    }
    
    /**
     * Renames and retypes child managed objects whose parent belongs to the given monitor type and
     * whose TYPE is one of childTypes. Errors from the query or the batch are printed and
     * rethrown.
     */
    public void updateChildMOs(ConfMonitorParserAPI parser, String monitorType, ArrayList<String> childTypes) throws Exception{
        Properties parentMos = DBUtil.getResourceNameAndIdForType(monitorType);
        // With no resources of the monitor type, nothing is queried or updated.
        if(!parentMos.isEmpty()){
         StringBuilder ids= new StringBuilder("PARENTID in (");
         Enumeration en=parentMos.propertyNames();
         while(en.hasMoreElements()){
          // Property keys are trimmed and parsed; a non-numeric key is logged and left out of the
          // IN list.
          String mo=String.valueOf(en.nextElement()).trim();
          try{
           int id=Integer.parseInt(mo);
           ids=ids.append(id).append(",");
          }catch(Exception ex){
           AMLog.debug("ConfMigrationUtil : Invalid id exist : "+mo);
          }
         }
         // Replaces the trailing comma with a closing bracket. Keys 10, x and 12 give PARENTID in
         // (10,12); if no key parsed, only the bracket is appended.
         ids=(ids.lastIndexOf(",")!=-1) ? ids.replace(ids.lastIndexOf(","),ids.length(),")") : ids.append(")");
         // Joins each child through AM_PARENTCHILDMAPPER on CHILDID=RESOURCEID, limited to
         // childTypes and the parent ids collected above.
         String query="select RESOURCEID,TYPE,RESOURCENAME,DISPLAYNAME,PARENTID from AM_ManagedObject,AM_PARENTCHILDMAPPER where " + DBQueryUtil.getConditionWithQuotes("TYPE",childTypes) + " and CHILDID=RESOURCEID and "+ids.toString()+" order by type";
         AMLog.info("ConfMonitorMigration :: updateChildMOs : Query for Original MO's : \n"+query+"\n");
         ResultSet rs = null;
         PreparedStatement ps = null;
         boolean updateResource = false;
         try {
          rs = AMConnectionPool.executeQueryStmt(query);
          ps= AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject set RESOURCENAME=?,TYPE=? WHERE RESOURCEID=?");
          while(rs.next()) {
           try{
            int parentId = rs.getInt("PARENTID");
            // Properties keys come from DBUtil as Strings, so parentId is looked up in its String
            // form. The ids in the IN list were parsed from the String form of the keys.
            if(parentMos.containsKey(String.valueOf(parentId))){
             updateResource = true;
             // For monitor type M, a child of TYPE Disk named C under parent 42 becomes TYPE
             // M_Disk_ROW with the name Disk_C_42.
             String type=monitorType+"_"+rs.getString("TYPE")+"_ROW";
             int resourceid=rs.getInt("RESOURCEID");
             String resourceName=rs.getString("RESOURCENAME");
             resourceName=rs.getString("TYPE") +"_"+resourceName+"_"+parentId;
             ps.setString(1,resourceName);
             ps.setString(2,type);
             ps.setInt(3,resourceid);
             ps.addBatch();
            }
           }catch(Exception e){
            e.printStackTrace();
           }
          }
          // The flag skips executing the batch when no row was queued.
          if(updateResource){
           AMConnectionPool.executeBatch(ps);
           ps.clearBatch();
          }         
         }catch(Exception e) {
          e.printStackTrace();
          // Rethrown after printing, so the caller sees the failure; the finally block still
          // closes the result set and statement.
          throw e;
         }finally {
          AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
         }
        }
    }

    /**
     * Copies each RBM row's script data into the AM_ARGS table for the RBM type id and into
     * AM_ScriptArgs, once for the RBM resource and once for its distinct parents.
     */
    public void migrateRBMScriptArguments() {
        int baseId = Integer.parseInt(Constants.getTypeId("RBM"));
        // The migration is skipped when the type id resolves to -1.
        if (baseId != -1) {
            Statement toinsert = null;
            try {
                // getInstance is called ahead of getConnection and its result is not used.
                AMConnectionPool.getInstance();
                toinsert = AMConnectionPool.getConnection().createStatement();
                // Both AM_ARGS inserts have no column list, so the selected values must follow
                // that table's column order. The first covers each RBM row with the flag 'false';
                // the second covers each distinct parent through AM_PARENTCHILDMAPPER with 'true'.
                toinsert.addBatch("insert into AM_ARGS_" + baseId +
                		" select RESOURCEID,SCRIPT,'false',LASTMODIFIEDTIME," + 3 + ",10," + 3 + " from AM_RBMDATA");
                toinsert.addBatch("insert into AM_ARGS_" + baseId +
                		" select distinct(PARENTID),SCRIPT,'true',LASTMODIFIEDTIME," + 3 + ",10," + 3 + " from AM_PARENTCHILDMAPPER,AM_RBMDATA where CHILDID=RESOURCEID");
                // TIMEOUT and POLLINTERVAL are divided by 1000, so a stored 30000 becomes 30. The
                // next statement repeats the copy for the distinct parents.
                toinsert.addBatch("insert into AM_ScriptArgs(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,pollinterval,serversite,executiondirectory,serverpath) select AM_RBMDATA.RESOURCEID,SCRIPT,'','','=',(TIMEOUT/1000),'',AM_ManagedObject.DISPLAYNAME,(POLLINTERVAL/1000),'','','' from AM_RBMDATA,AM_ManagedObject where AM_RBMDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='RBM'");
                toinsert.addBatch("insert into AM_ScriptArgs(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,pollinterval,serversite,executiondirectory,serverpath) select distinct(PARENTID),SCRIPT,'','','=',(TIMEOUT/1000),'',AM_ManagedObject.DISPLAYNAME,(POLLINTERVAL/1000),'','','' from AM_RBMDATA,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_RBMDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='RBM' and CHILDID=AM_RBMDATA.RESOURCEID");
                // All four inserts go out in one batch on the same Statement.
                toinsert.executeBatch();
                toinsert.clearBatch();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (toinsert != null) {
                    try {
                        toinsert.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Migrates servers of the type named in these queries. It writes their connection and
     * credential arguments into the type's AM_ARGS table, queues matching AM_ScriptArgs rows, then
     * retypes and renames their child database objects.
     */
    public void migrateSybaseConfig(){
        ArrayList<String> sybaseResList = new ArrayList<String>();
        ResultSet rs = null;
            try {
                String baseId = "-1";
                baseId = DBUtil.getBaseId("SYBASE-DB-server");
                PreparedStatement insertSybaseArgs = null;
                // Maps RESOURCEID to CREDENTIALID. If reading the mappings fails, the error is
                // logged and migration continues with whatever entries were read, so affected
                // resources get nocm.
                HashMap map = new HashMap();
                String mappedCredentials = "SELECT * FROM CREDENTIALTORESOURCEMAPPING";
                try {
                    rs = AMConnectionPool.executeQueryStmt(mappedCredentials);
                    while(rs.next()) {
                        map.put(rs.getInt("RESOURCEID"), rs.getInt("CREDENTIALID"));
                    }
                } catch(Exception ee) {
                    ee.printStackTrace();
                    AMLog.debug("ConfMigration :: Sybase ASE Migration Error while fetching credenial mappings:: "+ee.getMessage());
                }finally{
                    AMConnectionPool.closeResultSet(rs);
                }
                // Eleven values go in without a column list: ten placeholders plus the literal
                // 'False', so their order must match the table's columns. The ninth placeholder,
                // the password, is wrapped in the expression DBQueryUtil.encode builds.
                String query = "Insert into AM_ARGS_"+baseId+" values(?,?,?,?,?,?,?,?,"+DBQueryUtil.encode("?")+",?,'False')";
                insertSybaseArgs = AMConnectionPool.getPreparedStatement(query);
                // PASSWORD is read through the expression DBQueryUtil.decodeBytes builds. Host,
                // subnet and DNS come from matching the resource name through InetService to
                // TopoObject.
                String sybaseResQuery= "SELECT AM_RESOURCECONFIG.RESOURCEID, AM_RESOURCECONFIG.USERNAME, "+DBQueryUtil.decodeBytes("AM_RESOURCECONFIG.PASSWORD")+" as PASSWORD, AM_RESOURCECONFIG.DATABASENAME as DBNAME, AM_SYBASEDETAILS.HOST as HOSTNAME, AM_SYBASEDETAILS.PORT as PORT, TopoObject.NETMASK as SUBNET, TopoObject.ISDHCP as DNS from AM_RESOURCECONFIG,AM_SYBASEDETAILS,AM_ManagedObject, TopoObject, InetService where AM_RESOURCECONFIG.RESOURCEID = AM_SYBASEDETAILS.RESOURCEID and AM_SYBASEDETAILS.RESOURCEID = AM_ManagedObject.RESOURCEID and InetService.NAME = AM_ManagedObject.RESOURCENAME and InetService.INTERFACENAME = TopoObject.NAME and AM_ManagedObject.Type = 'SYBASE-DB-server'";
                rs = AMConnectionPool.executeQueryStmt(sybaseResQuery);
                while(rs.next()) {
                    int resId = rs.getInt("RESOURCEID");
                    String dbname =  rs.getString("DBNAME");
                    insertSybaseArgs.setInt(1, resId);
                    insertSybaseArgs.setString(2, rs.getString("HOSTNAME"));
                    insertSybaseArgs.setString(3, rs.getString("SUBNET"));
                    insertSybaseArgs.setString(4, rs.getString("DNS"));
                    insertSybaseArgs.setString(5, rs.getString("PORT"));
                    // Keys were stored as Integer by autoboxing getInt, and containsKey(resId)
                    // boxes the int the same way, so the lookup matches. Mapped resources get cm
                    // with their credential id; the rest get nocm and -1.
                    if(map.containsKey(resId)){
                     insertSybaseArgs.setString(6, "cm");
                     insertSybaseArgs.setInt(7, (Integer)map.get(resId));
                    }else{
                     insertSybaseArgs.setString(6, "nocm");
                     insertSybaseArgs.setInt(7, -1);
                    }
                    insertSybaseArgs.setString(8, rs.getString("USERNAME"));
                    // As in the IIS migration, a null PASSWORD column is stored as an empty string.
                    insertSybaseArgs.setString(9,(rs.getBytes("PASSWORD")) != null ? new String(rs.getBytes("PASSWORD")) : "");
                    insertSybaseArgs.setString(10, dbname);
                    insertSybaseArgs.addBatch();
                }
                try {
                    // The batch has its own try, so a failed insert is logged and the
                    // script-argument and rename steps below still run.
                    insertSybaseArgs.executeBatch();
                    insertSybaseArgs.clearBatch();
                } catch(Exception ee) {
                    ee.printStackTrace();
                    AMLog.debug("ConfMigration :: Sybase ASE Migration Error while migrating resource configuration args:: "+ee.getMessage());
                } finally {
                    AMConnectionPool.closePreparedStatement(insertSybaseArgs);
                }
                // The statement is only queued here; it runs after this try through
                // AMBatchStmtExecutor, even if the argument insert failed.
                String insertScriptArgs = "Insert into AM_ScriptArgs(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,pollinterval,serversite,executiondirectory,serverpath)  select AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, '', '', '=', '120', '', AM_ManagedObject.DISPLAYNAME, CollectData.POLLINTERVAL,'','','' from AM_ManagedObject, CollectData  where  AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.TYPE ='SYBASE-DB-server'";
                sybaseResList.add(insertScriptArgs);
            } catch(Exception e) {
                AMLog.debug("ConfMigrationUtil :: Sybase ASE Migration Error :: "+e.getMessage());
            } finally {
                // The result set is closed here before the variable is reused for the database
                // object query below.
                AMConnectionPool.closeResultSet(rs);
            }
        AMBatchStmtExecutor.executeBatch(sybaseResList);
        PreparedStatement ps = null;
        try {
            // Each database child is retyped to the Database Details row type and renamed. For
            // example, DISPLAYNAME master under parent 501 becomes Database Details_master_501,
            // and the same text goes into DESCRIPTION after the prefix.
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject set TYPE = 'SYBASE-DB-server_Database Details_ROW', RESOURCENAME=?, DESCRIPTION=? where TYPE='SYBASE-DataBase' and RESOURCEID = ?");
            rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID, DISPLAYNAME FROM AM_ManagedObject where TYPE='SYBASE-DataBase'");
            while (rs.next()) {
                // The parent id is looked up through DBUtil once per row.
                Long parntID = DBUtil.getParentIdForChildMo(rs.getLong("RESOURCEID"));
                ps.setString(1, "Database Details_" + rs.getString("DISPLAYNAME") + "_" + parntID);
                ps.setString(2, "Script Table Monitoring: for Database Details_" + rs.getString("DISPLAYNAME") + "_" + parntID);
                ps.setInt(3, rs.getInt("RESOURCEID"));
                ps.addBatch();
            }
            ps.executeBatch();
            ps.clearBatch();
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("ConfMigrationUtil :: update the resourcename and type of database details MO's :: "+e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
   }  
    
    
    /**
     * Migrates existing monitors of the server type named in the query into that type's AM_ARGS
     * table with fixed defaults, then queues their AM_ScriptArgs rows.
     */
    public void migrateIISServerArguments(){
        ArrayList<String> iisResList = new ArrayList<String>();
        try{
            String baseId = DBUtil.getBaseId("IIS-server");
            ResultSet rset = null;
            PreparedStatement pstmt = null;
            // Column names are double-quoted, which makes them case-sensitive identifiers in
            // standard SQL, so mixed-case names such as WinrmPort must match the table exactly.
            String query = "Insert into AM_ARGS_"+baseId+" (\"resourceid\",\"host\",\"port\",\"sslenabled\",\"mode\",\"Protocol\",\"Advanced\",\"WinrmPort\",\"CredentialDetails\",\"cmValue\",\"username\",\"password\",\"AdvancedSettings\",\"resolveDNS\",\"responseHeaderCheck\") values(?,?,?,?,?,?,?,?,?,?,?,"+DBQueryUtil.encode("?")+",?,?,?)";
            pstmt = AMConnectionPool.getPreparedStatement(query);
            // HostDetails is left outer joined, so monitors with no host entry are still returned,
            // with null USERNAME and PASSWORD that become empty strings below.
            String existingIISMonitorsQuery = "SELECT AM_ManagedObject.RESOURCEID, InetService.TARGETNAME as HOSTNAME, CollectData.APPLNDISCPORT as PORT, AM_JBOSS_AUTHINFO.sslenabled as SSLENABLED, HostDetails.USERNAME as USERNAME, "+DBQueryUtil.decodeBytes("HostDetails.PASSWORD")+" as PASSWORD from CollectData, AM_JBOSS_AUTHINFO, AM_ManagedObject,  InetService left outer join HostDetails on HostDetails.RESOURCENAME = InetService.TARGETNAME where AM_ManagedObject.RESOURCENAME = CollectData.RESOURCENAME and InetService.NAME = AM_ManagedObject.RESOURCENAME and AM_ManagedObject.RESOURCEID = AM_JBOSS_AUTHINFO.RESOURCEID and AM_ManagedObject.TYPE = 'IIS-server'";
            rset = AMConnectionPool.executeQueryStmt(existingIISMonitorsQuery);
            while(rset.next()){
                try{
                    int resId = rset.getInt("RESOURCEID");
                    String sslEnabled = rset.getString("SSLENABLED");
                    String hostname = rset.getString("HOSTNAME");
                    String username = (rset.getString("USERNAME")) != null? rset.getString("USERNAME") : "";
                    String port = rset.getString("PORT");
                    String password = (rset.getBytes("PASSWORD")) != null? new String(rset.getBytes("PASSWORD")) : "";
                    // Only true (any case) or 1, after trimming, becomes True; for example " 1 "
                    // gives True, while yes or null give False.
                    sslEnabled = (sslEnabled != null && !sslEnabled.trim().isEmpty() && ("true".equalsIgnoreCase(sslEnabled.trim()) || "1".equals(sslEnabled.trim())))? "True" : "False";
                    // Rows without a positive resource id, a hostname and a port are skipped
                    // without logging.
                    if(resId > 0 && hostname != null && !hostname.isEmpty() && port != null && !port.isEmpty()){
                        pstmt.setInt(1, resId);//setting resourceId
                        pstmt.setString(2, hostname);//setting hostname
                        pstmt.setString(3, port);//setting port
                        pstmt.setString(4, sslEnabled);//setting SSL enabled
                        pstmt.setString(5, "wmi");//setting wmi mode
                        pstmt.setString(6, "https");//setting protocol
                        pstmt.setString(7, "False");//setting advanced settings
                        pstmt.setString(8, "");//setting winrm port
                        pstmt.setString(9, "nocm");//setting credentials setting
                        pstmt.setInt(10, -1);//setting cmValue
                        pstmt.setString(11, username);//setting username
                        pstmt.setString(12, password);//setting password
                        pstmt.setString(13, "True");//setting advanced settings
                        pstmt.setString(14, "False");//setting resolveDns
                        pstmt.setString(15, "True");//setting responseHeaderCheck
                        pstmt.addBatch();
                    }
                }catch(Exception e){
                    // A failure on one row is logged and the loop moves on to the next monitor.
                    AMLog.debug("ConfMigrationUtil::migrateIISServerArguments()::Exception occurred while iterating existing IIS pre-conf type monitors="+e.getMessage());
                    e.printStackTrace();
                }
            }
            try {
                pstmt.executeBatch();
                pstmt.clearBatch();
            } catch(Exception exe) {
                AMLog.debug("ConfMigrationUtil::migrateIISServerArguments()::Exception occurred while executing batch queries="+exe.getMessage());
                exe.printStackTrace();
            } finally {
                // The result set and statement are closed whether or not the batch succeeded.
                AMConnectionPool.closeResultSetandPrepStmt(rset,pstmt);
            }
            // Queued rather than run here; it executes through AMBatchStmtExecutor after this try.
            String insertScriptArgs = "Insert into AM_ScriptArgs(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,pollinterval,serversite,executiondirectory,serverpath)  select AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, '', '', '=', '120', '', AM_ManagedObject.DISPLAYNAME, CollectData.POLLINTERVAL,'','','' from AM_ManagedObject, CollectData  where  AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.TYPE ='IIS-server'";
            iisResList.add(insertScriptArgs);
        } catch(Exception ee){
           AMLog.debug("ConfMigrationUtil::migrateIISServerArguments()::Exception occurred while migrating IIS existing monitors="+ee.getMessage());
           ee.printStackTrace();
        }
        // This runs even after an exception; if the failure came before the queueing line, the
        // list is empty.
        AMBatchStmtExecutor.executeBatch(iisResList);
   }   
}
