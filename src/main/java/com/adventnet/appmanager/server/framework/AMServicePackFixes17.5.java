package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.NmsUtil;
import com.maverick.util.Arrays;
import com.me.apm.server.messages.AMMessagesProvider;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Upgrade step that adds WebLogic availability and state attributes, tightens keys on two WebLogic
 * data tables, and maps the new attributes for RCA. Each stage is guarded by its own global config
 * flag, so it can run again on every start and does work only once.
 */
public class AMServicePackFixes17 {

    private static void addSupportForHealthStateInWeblogic() {
        String attributeCreationQuery1 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (296 , 'WEBAPP', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')";
        String attributeCreationQuery2 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (297 , 'THREAD', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')";
        String attributeCreationQuery3 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (298 , 'JDBC', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')";
        String attributeCreationQuery4 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (299 , 'JMS', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')";
        String attributeCreationQuery5 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (300 , 'SAF', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')";
        String attributeCreationQuery6 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75904 , 'EJB', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')";
        String attributeExtQuery = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+296+","+"'AM_ManagedObjectData'"+","+"'RESID'"+","+"'-1'"+","+"'AVAILABILITY'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
        String attributeExtQuery1 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+297+","+"'AM_ManagedObjectData'"+","+"'RESID'"+","+"'-1'"+","+"'AVAILABILITY'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
        String attributeExtQuery2 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+298+","+"'AM_ManagedObjectData'"+","+"'RESID'"+","+"'-1'"+","+"'AVAILABILITY'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
        String attributeExtQuery3 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+299+","+"'AM_ManagedObjectData'"+","+"'RESID'"+","+"'-1'"+","+"'AVAILABILITY'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
        String attributeExtQuery4 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+300+","+"'AM_ManagedObjectData'"+","+"'RESID'"+","+"'-1'"+","+"'AVAILABILITY'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
        String attributeExtQuery5 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+75904+","+"'AM_ManagedObjectData'"+","+"'RESID'"+","+"'-1'"+","+"'AVAILABILITY'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");

        String attributeDependencyQuery1 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(229, 296)";
        String attributeDependencyQuery2 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(228, 297)";
        String attributeDependencyQuery3 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(227, 298)";
        String attributeDependencyQuery4 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(271, 299)";
        String attributeDependencyQuery5 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(272, 300)";
        String attributeDependencyQuery6 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(225, 75904)";

        try {
            // The flag is set only after every block below has run, so an exception part way
            // through leaves it unset and the whole stage runs again on the next start. The
            // per-pair existence checks then keep the pairs that already went in from being
            // inserted twice.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.wls.availability.state.attributes.created")) {
                // Each check takes the parent and child ids of a pair, and the three inserts for
                // that pair (attribute, extension row, dependency) run only when the check reports
                // false. The pairs are 229/296, 228/297, 227/298, 271/299, 272/300 and 225/75904.
                if(!DBQueryUtil.checkIfAttributeExists(229, 296)){
                    // The order is attribute row, then extension row, then dependency row, the
                    // same in every block. A failure between them leaves a partial set that the
                    // check for this pair may not catch on a rerun.
                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery1);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery1);
                }
                if(!DBQueryUtil.checkIfAttributeExists(228, 297)){
                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery2);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery1);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery2);
                }
                if(!DBQueryUtil.checkIfAttributeExists(227, 298)){
                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery3);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery2);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery3);
                }
                if(!DBQueryUtil.checkIfAttributeExists(271, 299)){
                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery4);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery3);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery4);
                }
                if(!DBQueryUtil.checkIfAttributeExists(272, 300)){
                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery5);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery4);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery5);
                }
                if(!DBQueryUtil.checkIfAttributeExists(225, 75904)){
                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery6);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery5);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery6);
                }
                // State attributes use TYPE 3, while the availability attributes above use TYPE 1.
                // They read the STATE column of each resource type's own data table instead of
                // AM_ManagedObjectData.
                if(!DBQueryUtil.checkIfAttributeExists(229, 75905)){
                    String attributeCreationQuery11 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75905 , 'WEBAPP', 'State', 3, 'am.webclient.oracle.state','')";
                    String attributeExtQuery11 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+75905+","+"'AM_WLS_WebAppData'"+","+"'WEBAPPID'"+","+"'-1'"+","+"'STATE'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_WLS_WebApp_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
                    String attributeDependencyQuery11 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(229, 75905)";

                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery11);
                }
                if (!DBQueryUtil.checkIfAttributeExists(228, 75906)){
                    String attributeCreationQuery11 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75906 , 'THREAD', 'State', 3, 'am.webclient.oracle.state','')";
                    String attributeExtQuery11 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+75906+","+"'AM_WLS_ThreadData'"+","+"'ID'"+","+"'-1'"+","+"'STATE'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_WLS_Thread_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
                    String attributeDependencyQuery11 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(228, 75906)";

                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery11);
                }
                if (!DBQueryUtil.checkIfAttributeExists(227, 75907)){
                    String attributeCreationQuery11 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75907 , 'JDBC', 'State', 3, 'am.webclient.oracle.state','')";
                    String attributeExtQuery11 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+75907+","+"'AM_WLS_JDBCData'"+","+"'ID'"+","+"'-1'"+","+"'STATE'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_WLS_JDBC_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
                    String attributeDependencyQuery11 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(227, 75907)";

                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery11);
                }
                // No state attribute is added for SAF or EJB. Only WEBAPP, THREAD, JDBC and JMS
                // get one, which matches the single-element lists passed for SAF and EJB in the
                // RCA stage below.
                if (!DBQueryUtil.checkIfAttributeExists(271, 75908)){
                    String attributeCreationQuery11 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75908 , 'JMS', 'State', 3, 'am.webclient.oracle.state','')";
                    String attributeExtQuery11 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+75908+","+"'AM_JMSData'"+","+"'ID'"+","+"'-1'"+","+"'STATE'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_JMS_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
                    String attributeDependencyQuery11 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(271, 75908)";

                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery11);
                }

                AMLog.debug("AMServicePackFixes17 :: addSupportForHealthStateInWeblogic() :: New Attributes added successfully");

                // Written only after all the inserts above have completed without an exception.
                DBUtil.insertIntoGlobalConfig("am.wls.availability.state.attributes.created", "true");
            }
            // This stage runs independently of the attribute stage. Its flag is written only if
            // both constraint calls return without throwing.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.wls.primary.key.updated")) {
                DBQueryUtil.addPrimaryKeyConstraint("AM_WLS_WebAppData", "WEBAPPID, COLLECTIONTIME");
                DBQueryUtil.addPrimaryKeyConstraint("AM_WLS_JDBCData", "ID, COLLECTIONTIME");
                DBUtil.insertIntoGlobalConfig("am.wls.primary.key.updated", "true");
            }
            // The id lists must name the same attribute ids created above, and each health id must
            // match the parent used in that resource type's dependency rows. For example, WEBAPP
            // uses 296 and 75905 with parent 229.
            if(!DBUtil.getGlobalConfigValueasBoolean("am.wls.rcamapper.mapped.for.new.attributes")){
                // The list is copied into a new ArrayList, so the callee works on its own list.
                insertRcaMappingForNewlyAddedAttributes("WEBAPP", new ArrayList<>(Arrays.asList(new Integer[]{296, 75905})), 229);
                insertRcaMappingForNewlyAddedAttributes("THREAD", new ArrayList<>(Arrays.asList(new Integer[]{297, 75906})), 228);
                insertRcaMappingForNewlyAddedAttributes("JDBC", new ArrayList<>(Arrays.asList(new Integer[]{298, 75907})), 227);
                insertRcaMappingForNewlyAddedAttributes("JMS", new ArrayList<>(Arrays.asList(new Integer[]{299, 75908})), 271);
                insertRcaMappingForNewlyAddedAttributes("SAF", new ArrayList<>(Arrays.asList(new Integer[]{300})), 272);
                insertRcaMappingForNewlyAddedAttributes("EJB", new ArrayList<>(Arrays.asList(new Integer[]{75904})), 225);
                DBUtil.insertIntoGlobalConfig("am.wls.rcamapper.mapped.for.new.attributes", "true");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: addSupportForHealthStateInWeblogic() :: Exception while creating attributes for weblogic server :: Error message - " + exception.getMessage());
        }
    }

    /**
     * Adds RCA mapper entries so that every existing managed object of the given resource type
     * covers each listed attribute under the given health attribute. If no resources of the type
     * exist, nothing is written.
     */
    private static void insertRcaMappingForNewlyAddedAttributes(String type, ArrayList attributeIds, int healthId){
        String rcaRulesMapperQuery = "INSERT INTO AM_RCARULESMAPPER (RESOURCEID, ATTRIBUTE, ANYCONDITIONVALUE) VALUES(?, ?, ?)";
        try{
            ArrayList<String> moType = new ArrayList<String>();
            moType.add(type);
            // The ids come back as strings and are parsed one by one below. A non-numeric id
            // throws out of the outer try and stops the remaining resources as well.
            Vector moList = DBUtil.getResIdsOfGivenResTypes(moType);
            if(!moList.isEmpty()){
                // The helper call is followed by direct inserts of AM_RCARULESMAPPER rows for the
                // same resources and attributes, one row per pair.
                DBUtil.addEntriesInRCAMapper(moList, attributeIds, healthId);
                Iterator moIterator = moList.iterator();
                PreparedStatement ps = null;
                while(moIterator.hasNext()){
                    int moId = Integer.parseInt((String) moIterator.next());
                    // each managed object gets a row for every attribute
                    Iterator attIterator = attributeIds.iterator();
                    // A new iterator is created for each resource, so every resource is paired
                    // with the full attribute list.
                    while(attIterator.hasNext()){
                        // Failures are caught per row, so one failing insert is logged and the
                        // remaining pairs are still tried.
                        try{
                            ps = AMConnectionPool.getPreparedStatement(rcaRulesMapperQuery);
                            ps.setInt(1, moId);
                            // The list is raw, so the element is cast to Integer. A non-Integer
                            // element throws ClassCastException and is caught per row.
                            ps.setInt(2, (Integer) attIterator.next());
                            // ANYCONDITIONVALUE is always 1 for these rows.
                            ps.setInt(3, 1);

                            AMConnectionPool.executeUpdateStmt(ps);
                        } catch(Exception e){
                            e.printStackTrace();
                            AMLog.debug("AMServicePackFixes17 :: insertRcaMappingForNewlyAddedAttributes() :: Exception while inserting AM_RCARULESMAPPER entries for newly added attributes :: Error message - " + e.getMessage());
                        } finally{
                            // Each statement is closed after its single row, in the finally block,
                            // whether the insert succeeded or not.
                            AMConnectionPool.closePreparedStatement(ps);
                        }
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: insertRcaMappingForNewlyAddedAttributes() :: Exception while inserting RCA mapping for newly added attributes :: Error message - " + e.getMessage());
        }
    }

    private void insertAMRCAnalyserConfigurations() {
        try {
            // The marker key is the second one written. If the first insert succeeds and the
            // second fails, both keys are written again on the next run.
            if(!DBUtil.hasGlobalConfigValue("am.rca.mapper.queryByTempTable")) {
                DBUtil.insertIntoGlobalConfig("am.rca.debug.resourceid", "-1");
                DBUtil.insertIntoGlobalConfig("am.rca.mapper.queryByTempTable", "true");
            }
        } catch(Exception ex) {
            AMLog.debug("AMServicePackFixes16 :: deleteBusinessViewUserSettingsOptions() :: Error occurred while deleting business view user setting's option key from AM_SERVERCONFIG :: Error message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Renames the system load attributes once, then records whether users should see the rename
     * message. The stored value is DONT_NOTIFY on a fresh start and NOTIFY on an upgrade.
     */
    public static void updateSysloadtableAttributeNames() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.sysload.attribute.names.updated")) {
                PreparedStatement ps = null;
                // Each update matches on the old attribute text. Once a row has been renamed it no
                // longer matches, so running these statements again changes nothing.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 1 minute' WHERE ATTRIBUTE='Jobs in Minute'");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 5 minutes' WHERE ATTRIBUTE='Jobs in 5 Minutes'");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 15 minutes' WHERE ATTRIBUTE='Jobs in 15 Minutes'");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 1 minute' WHERE ATTRIBUTE='Average Load in Minute'");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 5 minutes' WHERE ATTRIBUTE='Average Load in 5 Minutes'");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 15 minutes' WHERE ATTRIBUTE='Average Load in 15 Minutes'");
                // On a fresh start no one has seen the old names, so the rename message is turned
                // off.
                if (NmsUtil.isFreshStart()) {
                    AMMessagesProvider.disableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
                    // The key is written after the renames and the message status change. If an
                    // earlier statement throws, the whole block runs again on the next start.
                    DBUtil.insertIntoGlobalConfig("am.sysload.attribute.names.updated", "DONT_NOTIFY");
                } else {
                    AMMessagesProvider.enableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
                    DBUtil.insertIntoGlobalConfig("am.sysload.attribute.names.updated", "NOTIFY");
                }
            } else {
                // On later starts the message is re-enabled only while the stored value is NOTIFY.
                // Any other value, or a missing one, leaves the message status as it is.
                String needToNotify = DBUtil.getGlobalConfigValuesFromDB("am.sysload.attribute.names.updated");
                if (needToNotify != null && needToNotify.equals("NOTIFY")) {
                    AMMessagesProvider.enableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: updateSysloadtableAttributeNames :: Exception occurred while updating the value for am.sysload.attribute.names.updated key. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
