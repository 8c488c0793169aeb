package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorConstants;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class NewMonitorUtil{

    /**
     * Applies an edited table definition held in props. It recomputes the primary column, deletes
     * row children when that changes, updates the table row, then reconciles attributes: deletes,
     * threshold and type changes, unit and display updates, and additions. tname, tableid, uncol,
     * stratts and numatts must be present. Any exception is printed and the method returns,
     * leaving earlier steps applied.
     */
    public static void updateTable(java.util.HashMap props)
    {
        com.adventnet.appmanager.db.AMConnectionPool.getInstance();
        PreparedStatement delTables = null;
        try
        {
            String tablename=((String)props.get("tname")).trim();
            String col_del=(String)props.get("coldelimiter");
            int tableid=Integer.parseInt(String.valueOf(props.get("tableid")));
            String archivalTable = (String)props.get("archivalTable");
            String monType = (String)props.get("monitorname");
            // Only the string "true" counts. A Boolean TRUE stored under this key is treated as
            // false.
            boolean isConfMonitor = (props.get("confmonitor") != null)?props.get("confmonitor").equals("true"):false;
            // A delimiter sent as the two characters backslash-t is stored as "t".
            if(col_del !=null && col_del.equals("\\t"))
            {
                col_del="t"; // No I18N
            }

            ArrayList stringattributes_table=(ArrayList)props.get("stratts");
            ArrayList numericattributes_table=(ArrayList)props.get("numatts");
            ArrayList primaryattributes_table=(ArrayList)props.get("uncol");
            ArrayList tstr_id_list = (ArrayList)props.get("tstr_id");
            ArrayList tnum_id_list = (ArrayList)props.get("tnum_id");
            ArrayList config_id_list = (ArrayList)props.get("config_id");
            ArrayList tstr_Dis_list = (ArrayList)props.get("strattsDisplay");
            ArrayList tnum_Dis_list = (ArrayList)props.get("numattsDisplay");
            ArrayList strUnits = (ArrayList)props.get("strUnits");
            ArrayList numUnits = (ArrayList)props.get("numUnits");
            ArrayList attr_with_reports = props.containsKey("attrWithReports") ? (ArrayList)props.get("attrWithReports") :  new ArrayList();
            boolean changeInNoMO = false;
            if(isConfMonitor && props.containsKey("changeinNoMO")){
                // The value must be a Boolean. A null under this key throws on unboxing.
                changeInNoMO = (Boolean)props.get("changeinNoMO");
            }

            // The stored row is read before the update so its old primary column can be compared.
            // A missing row, or a failure here, leaves old_pc as "".
            String pc_qry="select * from AM_SCRIPT_TABLES where tableid="+tableid;
            String old_pc="";
            String old_name="";
            ArrayList typeids=new ArrayList();
            ResultSet rs = null;
            try {
                rs=AMConnectionPool.executeQueryStmt(pc_qry);
                if(rs.next()){
                    old_pc=rs.getString("PRIMARY_COLUMN");
                    old_name=rs.getString("TABLENAME");
                    if(!typeids.contains(rs.getString("SCRIPTID"))){
                        typeids.add(rs.getString("SCRIPTID"));
                    }
                }
            }
            catch(Exception exc){
                exc.printStackTrace();
            }
            finally{
                AMConnectionPool.closeResultSet(rs);
            }
            // Unique columns are joined with "#": [host, port] gives "host#port", a single column
            // gives no separator, and an empty list gives "".
            String primary_column="";
            for(int i=0;i<primaryattributes_table.size();i++)
            {
                primary_column=primary_column+primaryattributes_table.get(i);
                if(i!=primaryattributes_table.size()-1)
                    primary_column=primary_column+"#"; //NO 18N
            }

            // Row resource type, for table "disks": QueryMonitor gives "QueryMonitor_disks_ROW",
            // Script Monitor gives "SCRIPT_disks_ROW", and any other monType gives
            // "<monType>_disks_ROW".
            String rowresourcetype="SCRIPT_ROW";
            if(monType !=null && monType.equals("QueryMonitor"))
            {
                rowresourcetype="QueryMonitor_"+tablename+"_ROW"; //NO 18N
            }
            else if(monType !=null && monType.equals("Script Monitor"))
            {
                rowresourcetype="SCRIPT_"+tablename+"_ROW"; //NO 18N
            }
            else
            {
                rowresourcetype=monType+"_"+tablename+"_ROW"; //NO 18N
            }


            //changes done for cascading deletion of rows if primary Column changes
            Statement todeleteres = null;
            try{
                AMConnectionPool.getInstance();
                todeleteres = AMConnectionPool.getConnection().createStatement();
                // Changing the primary column changes how rows are identified, so every existing
                // row child of this table is deleted first. If the stored row was not found,
                // old_pc is still "", and any non-empty primary column triggers this.
                if(!old_pc.equals(primary_column)){
                    ArrayList scriptidL=new ArrayList();
                    String id_qry="select resourceid,resourcename,tablename from AM_ManagedObject,AM_ManagedResourceType,AM_SCRIPT_TABLES where tableid="+tableid+" and resourcetypeid=scriptid and RESOURCETYPE=type";
                    ResultSet scr_rs = null; 
                    try {
                        scr_rs = AMConnectionPool.executeQueryStmt(id_qry);
                        int scriptid=-1;
                        ArrayList<Long> deletedResIds = new ArrayList<Long>();
                        while (scr_rs.next()) {
                            scriptid = scr_rs.getInt(1);
                            String tablename1= scr_rs.getString("tablename");
                            // Table names go through matchTableNamePattern unless listed in
                            // SKIP_VALIDATION_TABLES.
                            if(!ConfMonitorConstants.SKIP_VALIDATION_TABLES.contains(tablename1)){
                                tablename1 = AMSecurityUtil.matchTableNamePattern(tablename1);
                            }
                            String res_qry="select resourceid,resourcename from AM_PARENTCHILDMAPPER, AM_ManagedObject where AM_PARENTCHILDMAPPER.parentid=? and  AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and resourcename like ?"; //NO I18N
                            PreparedStatement ps1 = null;
                            ResultSet rs1 = null; 
                            try {
                                ps1 = AMConnectionPool.getPreparedStatement(res_qry);
                                ps1.setLong(1, scriptid);
                                // Children are matched by name prefix. A table "disks" matches any
                                // child named "disks…". LIKE wildcards inside the table name, such
                                // as "_", also match.
                                ps1.setString(2, tablename1 + "%");
                                rs1 = AMConnectionPool.executeQuery(ps1);
                                while(rs1.next()){
                                    Long res_id=rs1.getLong(1);
                                    deletedResIds.add(res_id);
                                    // Every delete queued here is also written through
                                    // addUpdateQueryToFile below. Keep the two lists in step when
                                    // one changes.
                                    todeleteres.addBatch("delete from AM_ManagedObject where resourceid="+res_id); //NO I18N
                                    todeleteres.addBatch("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA WHERE RESID="+res_id); //NO I18N
                                    todeleteres.addBatch("delete from AM_CAM_COLUMNAR_DATA WHERE ROWID="+res_id); //NO I18N
                                    todeleteres.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID="+res_id); //NO I18N
                                    todeleteres.addBatch("delete from AM_ManagedObject where resourceid="+res_id); //NO I18N
                                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+res_id); //NO I18N
                                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA WHERE RESID="+res_id); //NO I18N
                                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_COLUMNAR_DATA WHERE ROWID="+res_id); //NO I18N
                                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_PARENTCHILDMAPPER where CHILDID="+res_id); //NO I18N
                                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+res_id); //NO I18N
                                }
                            }
                            finally
                            {
                                AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
                            }
                        }
                        // The batch runs once, after every parent has been scanned, and the cache
                        // is told about the removed ids only after it succeeds. If it throws, the
                        // cache is left untouched and the outer catch returns before
                        // AM_SCRIPT_TABLES is updated. The next call then still sees the old
                        // primary column and repeats the cascade.
                        todeleteres.executeBatch();
                        MOCacheProvider.safeOnResourcesDeletedFromNumbers(deletedResIds);
                        todeleteres.clearBatch();
                    } 
                    finally{
                        AMConnectionPool.closeResultSet(scr_rs);
                    }
                }
            }
            finally{
                AMConnectionPool.closeStatement(todeleteres);
            }
            // end of changes for cascading dletion of rows if pC changes

            delTables=AMConnectionPool.getPreparedStatement("update AM_SCRIPT_TABLES set PRIMARY_COLUMN=?,COL_DELIMITER=?,TABLENAME=? WHERE TABLEID=?"); //NO I18N
            delTables.setString(1,primary_column);
            delTables.setString(2, col_del);
            delTables.setString(3,tablename);
            delTables.setInt(4,tableid);
            AMConnectionPool.executeUpdateStmt(delTables) ;
           
            if(!isConfMonitor) {
                // quotes are doubled so that the logged query stays a single valid statement
                EnterpriseUtil.addUpdateQueryToFile("update AM_SCRIPT_TABLES set PRIMARY_COLUMN='"+primary_column.replace("'", "''")+"',COL_DELIMITER='"+(col_del != null ? col_del.replace("'", "''") : null)+"',TABLENAME='"+tablename.replace("'", "''")+"' WHERE TABLEID="+tableid);  // No I18N
            }
            //Set the old attributes
            ArrayList old_string=new ArrayList();
            HashMap old_string_Dis = new HashMap(); 
            ArrayList old_num=new ArrayList();
            HashMap old_num_Dis = new HashMap(); 
            HashMap old_Att_Units= new HashMap();
            ArrayList old_calatt_list=new ArrayList();
            ArrayList todel_atts=new ArrayList();
            ArrayList toadd_str_atts=new ArrayList();
            ArrayList toadd_num_atts=new ArrayList();
            ArrayList enableThresholdList=new ArrayList();
            ArrayList disableThresholdList=new ArrayList();
            HashMap<String,Properties> attrVsTypeChangeProps= new HashMap<String,Properties>();
            Properties typeChanges= new Properties();

            // By default, attributes of type 1 and 2 are excluded. When changeinNoMO is set, the
            // archival table is dropped and all types are read.
            String qry="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.GROUPID,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE,AM_CAM_DC_ATTRIBUTES.EXPRESSION,AM_CAM_DC_ATTRIBUTES.GRAPHTYPE,AM_ATTRIBUTES.UNITS,ENABLE_THRESHOLD from AM_CAM_DC_ATTRIBUTES ,AM_ATTRIBUTES join AM_ATTRIBUTES_EXT on AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID WHERE AM_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and GROUPID="+tableid+" and AM_CAM_DC_ATTRIBUTES.type <> 2 and AM_CAM_DC_ATTRIBUTES.type <> 1 order by AM_CAM_DC_ATTRIBUTES.type"; // NO I18N
            if(changeInNoMO){
                ConfMonitorUtil.dropTable(archivalTable);
                qry="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.GROUPID,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE,AM_CAM_DC_ATTRIBUTES.EXPRESSION,AM_CAM_DC_ATTRIBUTES.GRAPHTYPE,AM_ATTRIBUTES.UNITS,ENABLE_THRESHOLD from AM_CAM_DC_ATTRIBUTES ,AM_ATTRIBUTES join AM_ATTRIBUTES_EXT on AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID WHERE AM_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and GROUPID="+tableid +" order by AM_CAM_DC_ATTRIBUTES.type"; // NO I18N
            }
            rs=AMConnectionPool.executeQueryStmt(qry,true);
            try{
                while(rs.next())
                {
                    String attType = rs.getString("TYPE");
                    long oldAttId = rs.getLong("ATTRIBUTEID");
                    String oldAttIdAsString= String.valueOf(oldAttId);
                    String attribuetName = rs.getString("ATTRIBUTENAME");
                    // Type codes pair up as 3↔5 for strings and 0↔6 for numbers. An attribute
                    // becomes 5 or 6 only while its id is in config_id_list, and drops back to 3
                    // or 0 once it leaves. Ids are compared as strings, so config_id_list must
                    // hold strings like "10023", not numbers.
                    if((attType.equals("5") || attType.equals("6")) && ( config_id_list == null || !config_id_list.contains(oldAttIdAsString)))
                    {
                        Properties typeChangeProps=new Properties();
                        String typeChangeFrom =attType.equals("5")?"5":"6";
                        String typeChangeto =attType.equals("5")?"3":"0" ;
                        typeChangeProps.setProperty("TYPECHANGE_FROM",typeChangeFrom);
                        typeChangeProps.setProperty("TYPECHANGE_TO",typeChangeto);
                        typeChanges.setProperty(oldAttIdAsString,typeChangeto);
                        attrVsTypeChangeProps.put(oldAttIdAsString,typeChangeProps);
                    }
                    if((attType.equals("0") || attType.equals("3")) && config_id_list != null && config_id_list.contains(oldAttIdAsString)){ // NO I18N
                        Properties typeChangeProps=new Properties();
                        String typeChangeFrom =attType.equals("3")?"3":"0";
                        String typeChangeto =attType.equals("3")?"5":"6" ;
                        typeChangeProps.setProperty("TYPECHANGE_FROM",typeChangeFrom); // NO I18N
                        typeChangeProps.setProperty("TYPECHANGE_TO",typeChangeto); // NO I18N
                        typeChanges.setProperty(oldAttIdAsString,typeChangeto);
                        attrVsTypeChangeProps.put(oldAttIdAsString,typeChangeProps);
                    }
                    // Types 3 and 5 count as string attributes, 0 and 6 as numeric, and 8 as both.
                    if(attType.equals("3")||(attType.equals("5")) || (attType.equals("8"))){
                        old_string.add(attribuetName);
                        old_string_Dis.put(oldAttIdAsString,rs.getString("DISPLAYNAME"));
                    }
                    if(attType.equals("0")||(attType.equals("6")) || (attType.equals("8"))){
                        old_num.add(attribuetName);
                        old_num_Dis.put(oldAttIdAsString,rs.getString("DISPLAYNAME"));
                    }

                    old_Att_Units.put(oldAttIdAsString,rs.getString("UNITS"));

                    String oldThresholdStatus = rs.getString("ENABLE_THRESHOLD");
                    // Only attributes whose stored threshold flag differs from the configuration
                    // are listed. The configured value is always "1" or "0".
                    String newThresholdStatus = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute((oldAttIdAsString))?"1":"0";

                    if((newThresholdStatus != null && oldThresholdStatus != null)&&(!oldThresholdStatus.equals(newThresholdStatus))){
                        if(newThresholdStatus.equals("1")) // NO I18N
                            enableThresholdList.add(oldAttId);
                        else
                            disableThresholdList.add(oldAttId);
                    }
                }
                // The second pass rewinds the same result set. beforeFirst only works on a result
                // set that can be scrolled back, so the query above must keep returning one.
                rs.beforeFirst();
                Statement updateTypes = null;
                try{
                    AMConnectionPool.getInstance();
                    updateTypes = AMConnectionPool.getConnection().createStatement();
                    //for deleting removed attributes.
                    while(rs.next()){
                        String attrname = rs.getString("ATTRIBUTENAME");
                        String attrid = rs.getString("ATTRIBUTEID");

                        // An attribute is kept if its name is in the numeric or string list, or
                        // its id is in config_id_list. Names and ids are compared in different
                        // lists. If all three lists are null, every attribute of the table is
                        // deleted.
                        if(!((numericattributes_table != null && numericattributes_table.contains(attrname)) || (stringattributes_table != null && stringattributes_table.contains(attrname))|| (config_id_list != null && config_id_list.contains(attrid)))){
                            deleteAttribute(Integer.parseInt(attrid));
                        }
                    }
                    updateTypes.executeBatch();
                    updateTypes.clearBatch();
                }
                finally{
                    AMConnectionPool.closeStatement(updateTypes);
                }
                //for changing threshold status for attributes
                changeThresholdStatus(enableThresholdList, disableThresholdList);
                
                //for changing type
                if(!attrVsTypeChangeProps.isEmpty()){
                    changeAttributeType(attrVsTypeChangeProps,typeChanges,monType,tablename);
                }

                if(todel_atts != null && !todel_atts.isEmpty()){
                    ConfMonitorUtil.dropTabularTableColumns(monType, tablename, todel_atts);
                }
                String attId = null;
                String attType = null;
                ArrayList<Integer> newAttrList = new ArrayList<Integer>();
                ArrayList attr_toenablereports=new ArrayList();
                // The string lists run in parallel by index: stratts, tstr_id, strattsDisplay and
                // strUnits. A missing or short tstr_id list leaves attId null, so addAttribute
                // gets a null id. The catch absorbs the IndexOutOfBounds or NullPointerException
                // this causes.
                for(int i=0;i<stringattributes_table.size();i++){
                    attId = null;
                    attType = null;
                    try{
                        attId = (String)tstr_id_list.get(i);
                    }
                    catch(Exception exc){
                        AMLog.debug("String AttributeId Null in tableId :"+tableid+", so new Id will be generaterd while updating table attributes"); //NO I18N
                    } 

                    // Whether an attribute already exists is decided by name, but its old display
                    // name and units are looked up by id. With a null attId, neither is updated.
                    if(old_string.contains(stringattributes_table.get(i))){
                        boolean updateUnitCol = false;
                        String unit = (String)old_Att_Units.get(attId);
                        // A unit of null or "-" clears the stored unit to "".
                        if(attId != null && (strUnits != null && !strUnits.isEmpty()&& !((String)strUnits.get(i)).equals(unit))){
                            updateUnitCol = true;
                            unit =(String)strUnits.get(i);
                            if(unit == null || unit.trim().equals("-")){
                                unit = "";
                            }
                        }

                        // When attId is set, strattsDisplay must be non-null here, since isEmpty
                        // is called on it.
                        if(((attId != null && !tstr_Dis_list.isEmpty())&&(!((String)tstr_Dis_list.get(i)).equals((String)old_string_Dis.get(attId)))) || (updateUnitCol)){
                            updateAttDisplayName((String)tstr_Dis_list.get(i), attId,unit); // NO I18N
                        }
                    } 
                    else{
                        Properties unitProps=new Properties();
                        if(strUnits != null && !strUnits.isEmpty()){
                            String unit = String.valueOf(strUnits.get(i));
                            // String.valueOf turns a null element into the text "null", hence that
                            // comparison. Null, "-", blank and "null" all store an empty unit.
                            if(unit != null && !"null".equals(unit) && !"-".equals(unit) && !"".equals(unit.trim())){
                                unitProps.setProperty("UNITS", unit);
                            }
                            else{
                                unitProps.setProperty("UNITS", "");
                            }
                        }
                        // A new attribute is type 5 if its id is in config_id_list, otherwise 3.
                        // Only type 3 columns are queued for altering the tabular data tables.
                        attType = ((config_id_list != null && config_id_list.contains(attId))?"5":"3");
                        if(attType.equals("3"))
                            toadd_str_atts.add((String)stringattributes_table.get(i));
                        if(tstr_Dis_list !=null && tstr_Dis_list.get(i)!=null) {
                            addAttribute((String) stringattributes_table.get(i), attType, tableid, attId, archivalTable, rowresourcetype, (String) tstr_Dis_list.get(i), isConfMonitor, unitProps, newAttrList);
                        }
                        else {
                            addAttribute((String) stringattributes_table.get(i), attType, tableid, attId, archivalTable, rowresourcetype, (String) stringattributes_table.get(i), isConfMonitor, unitProps, newAttrList);
                        }
                    }
                }

                for(int i=0;i<numericattributes_table.size();i++)
                {
                    attId = null;
                    attType = null;
                    // Archival details are rebuilt for every numeric attribute, including existing
                    // ones. COUNT is the number of existing archival tables plus one: 2 existing
                    // gives 3, none gives 1. A fresh cleanup id is fetched on each pass.
                    Properties attIdVsArchivalTableName= ConfMonitorConfiguration.getInstance().getAttributeIdVsArchivalTableName(monType+"#"+tablename);          //To get the exisiting attribute Id vs archivalTable PRorperties
                    ArrayList archivalTablesList=getExistingArchivalTableList(monType+"#"+tablename);
                    int archivalTableCount=(archivalTablesList!=null && !archivalTablesList.isEmpty())?(archivalTablesList.size()+1):1;                   //If exisiting Arryalist is Empty set the count to 1
                    int cleanUpId=getNextTableId("AM_DataCleanupInfo","ID");                                                                             //Generates the next cleanup id
                    Properties archivalTableDetails=new Properties();
                    if(attIdVsArchivalTableName!=null && !attIdVsArchivalTableName.isEmpty())
                        archivalTableDetails.put("ATTIDVSARCHIVALTABLE",attIdVsArchivalTableName);                          //Add the existing attribute id vs archival table mapping, if any
                    archivalTableDetails.put("COUNT",archivalTableCount);
                    archivalTableDetails.put("CLEANUPID",cleanUpId);
                    archivalTableDetails.put("ARCHIVALTABLES",archivalTablesList);
                    archivalTableDetails.put("TYPE",monType+"#"+tablename);
                    try{
                        attId = (String)tnum_id_list.get(i);
                    }
                    catch(Exception exc){
                        AMLog.debug("Numeric AttributeId Null in tableId :"+tableid+", so new Id will be generaterd while updating table attributes"); //NO I18N
                    }

                    if(old_num.contains(numericattributes_table.get(i))){
                        boolean updateUnitCol = false;
                        String unit = (String)old_Att_Units.get(attId);

                        if(attr_with_reports.size()>0 && attr_with_reports.contains(attId))//Check if attr has reports if it has then enable reports
                                attr_toenablereports.add(attId);

                        if(attId != null && (numUnits != null && !numUnits.isEmpty()&& !((String)numUnits.get(i)).equals(unit))){
                            updateUnitCol = true;
                            unit =(String)numUnits.get(i);
                            if(unit == null || unit.trim().equals("-")){
                                unit = "";
                            }
                        }

                        if(((attId != null && !tnum_Dis_list.isEmpty())&&(!((String)tnum_Dis_list.get(i)).equals((String)old_num_Dis.get(attId)))) || updateUnitCol){
                            updateAttDisplayName((String)tnum_Dis_list.get(i), attId,unit); // NO I18N
                        }
                    } 
                    else{
                        if(numUnits != null && !numUnits.isEmpty()){
                            String unit = String.valueOf(numUnits.get(i));
                            if(unit != null && !"null".equals(unit) && !"-".equals(unit) && !"".equals(unit.trim())){
                                archivalTableDetails.setProperty("UNITS", unit);
                            }
                            else{
                                archivalTableDetails.setProperty("UNITS", "");
                            }
                        }
                        // A new numeric attribute is type 6 if its id is in config_id_list,
                        // otherwise 0. Only type 0 is queued for column changes.
                        attType = ((config_id_list != null && config_id_list.contains(attId))?"6":"0");
                        if(attType.equals("0"))
                            toadd_num_atts.add((String)numericattributes_table.get(i));
                        if(tnum_Dis_list !=null && tnum_Dis_list.get(i)!=null)
                        {
                            addAttribute((String) numericattributes_table.get(i), attType, tableid, attId, archivalTable, rowresourcetype, (String) tnum_Dis_list.get(i), isConfMonitor, archivalTableDetails, newAttrList);
                        }
                        else{
                            addAttribute((String) numericattributes_table.get(i), attType, tableid, attId, archivalTable, rowresourcetype, (String) numericattributes_table.get(i), isConfMonitor, archivalTableDetails, newAttrList);
                        }
                    }
                }
                //alter the tabular data tables for newly added non-buffered attributes
                if(isConfMonitor && ((toadd_num_atts != null && !toadd_num_atts.isEmpty())||(toadd_str_atts != null && !toadd_str_atts.isEmpty()))){
                    ConfMonitorUtil.alterTabularDataTables(monType, tablename, toadd_str_atts, toadd_num_atts);
                }

                if(newAttrList.size()>0){
                    // With changeinNoMO, the RCA entries go to resources of monType itself.
                    // healthID must then be a numeric string, or the parse throws after the
                    // attributes were already added. Otherwise they go to resources of type
                    // monType_tablename_ROW.
                    if(changeInNoMO){
                        Vector resIds = DBUtil.getResIdsOfGivenResTypes(monType);
                        String healthID = (String)props.get("healthID");
                        DBUtil.addEntriesInRCAMapper(resIds, newAttrList,Integer.parseInt(healthID));
                    }
                    else{
                        Vector resIds = DBUtil.getResIdsOfGivenResTypes((monType+"_"+tablename+"_ROW"));
                        DBUtil.addEntriesInRCAMapper(resIds, newAttrList,getHealthforTable(tableid));
                    }
                    // Reports are enabled only inside this branch. Attributes queued earlier in
                    // the numeric loop are only acted on when at least one new attribute was
                    // added.
                    if(attr_with_reports.size()>0)//Enable Reports if they have reports(Here for this case only the newly added attrs are added)
                    {
                        ArrayList temp=new ArrayList(newAttrList);
                        for(int i=0;i<temp.size();i++)
                        {
                            // newAttrList holds Integers while attrWithReports holds strings, so
                            // the id is converted before the lookup.
                            if(attr_with_reports.contains(String.valueOf(temp.get(i))))
                                attr_toenablereports.add(temp.get(i));
                        }
                        enableReports(attr_toenablereports,true);
                    }
                }
            }finally{
                AMConnectionPool.closeResultSet(rs);
            }
        }catch(Exception exc)
        {
            exc.printStackTrace();
            return;
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(delTables);
        }
    }

}
