package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.discovery.server.ApplnDiscovery;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.apminsight.apm.initializer.Initializer;
import com.me.apm.usermanagement.dao.APMUserManagementDao;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jsmsengine.server.SMSServer;

public class AMServerFramework implements RunProcessInterface {

    private static final String CONFIG_FILE = "conf" + File.separator + "SMSServer.conf";

    public static Scheduler schedular = null; //tasks

    long modemCheckInterval = 300000;

    /**
    * This method is used to cleanup the stray entries for WEBUSERRESPONSEEXPERIENCE monitor which is deprecated.
    * The cleanup of WUE stray entries is done in 2 steps.
    * 1. A list of attributeIDs for WUE monitor is used. Stray entries for these attributeIDs are deleted from the table AM_ATTRIBUTES, AM_ATTRIBUTES_EXT, AM_ATTRIBUTESDEPENDENCY, AM_ATTRIBUTES_ARCHIVAL, AM_ATTRIBUTETHRESHOLDMAPPER, AM_ATTRIBUTEACTIONMAPPER & AM_SearchDocLinks
    * 2. The AM_ARGS table of the WUE type ID is checked for list of resource IDs and stray entries for these resource IDs in different tables are removed. After that the AM_ARGS table of WUE and AM_WEBUSER_RESPONSE_MinMaxAvgData are dropped.
    */
    public void deleteStrayEntiesForDepricatedWUEMonitors() {
        try {
            AMLog.debug("AMServerFramework :: deleteStrayEntiesForDepricatedWUEMonitors() :: Initiating cleanup of WUE monitor stray entries :: Start time = "+System.currentTimeMillis());
            String monitorType = "WUE";
            String attributeIDs = "81100,81101,81102";
            ArrayList<String> deleteQueries = new ArrayList();
            deleteQueries.add("DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN (" + attributeIDs + ")");
            deleteQueries.add("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (" + attributeIDs + ")");
            deleteQueries.add("DELETE FROM AM_ATTRIBUTESDEPENDENCY WHERE CHILDID IN (" + attributeIDs + ") or PARENTID IN (" + attributeIDs + ")");
            deleteQueries.add("DELETE FROM AM_ATTRIBUTES_ARCHIVAL WHERE ATTRIBUTEID IN (" + attributeIDs + ")");
            deleteQueries.add("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE IN (" + attributeIDs + ")");
            deleteQueries.add("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ATTRIBUTE IN (" + attributeIDs + ")");
            deleteQueries.add("DELETE FROM AM_SearchDocLinks WHERE LINKID IN (30137,30138)");
            AMBatchStmtExecutor.executeBatch(deleteQueries);
            deleteQueries.clear();
            String wueTypeID = Constants.getTypeId(monitorType);
            List<String> wueTypeIDs = getListOfResourceIDsForMonitorType(monitorType, Long.parseLong(wueTypeID));

            DataCollectionDBUtil.deleteMonitors(wueTypeIDs, monitorType);	//Delete monitors of WEBUSERRESPONSEEXPERIENCE

            /*
             * Deletion of remaining stray entries for WEBUSERRESPONSEEXPERIENCE monitors.
             */
            String commaSeparatedResourceIDs = String.join(",", wueTypeIDs);

            if (!StringUtils.isBlank(commaSeparatedResourceIDs)) {
                commaSeparatedResourceIDs = AMSecurityUtil.getLongArrayasString(commaSeparatedResourceIDs);
                deleteQueries.add("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID IN (" + commaSeparatedResourceIDs + ") OR CHILDRESOURCEID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_RCARULESMAPPER WHERE RESOURCEID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (" + commaSeparatedResourceIDs + ") OR CHILDID IN (" + commaSeparatedResourceIDs + ")");
                for (String resourceID : wueTypeIDs) {
                    FaultUtil.deleteAlertsForResource(resourceID);
                }
                deleteQueries.add("DELETE FROM AM_HEALTH_ALERTDATA WHERE RESID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_ManagedObjectData WHERE RESID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_ManagedObject WHERE RESOURCEID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_ManagedObjectDataCollectionInfo WHERE RESOURCEID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_ScriptArgs WHERE resourceid IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_UnManagedNodes WHERE resid IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_MYFIELDS_ENTITYDATA WHERE RESOURCEID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_MYFIELDS_LABELDATA WHERE RESOURCEID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_ManagedObjectHistoryData WHERE RESID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_MinMaxAvgData WHERE RESID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_MO_DowntimeData WHERE RESID IN (" + commaSeparatedResourceIDs + ")");
                deleteQueries.add("DELETE FROM AM_MONITOR_ERRORS WHERE RESOURCEID IN (" + commaSeparatedResourceIDs + ")");
            }
            deleteQueries.add("DELETE FROM AM_ManagedObject WHERE TYPE='WUE-TEMPLATE'");
            deleteQueries.add("DELETE FROM AM_MONITOR_TYPES WHERE TYPEID=" + wueTypeID);
            deleteQueries.add("DELETE FROM AM_ManagedResourceType WHERE RESOURCETYPEID=" + wueTypeID);
            AMBatchStmtExecutor.executeBatch(deleteQueries);
            deleteQueries.clear();
            AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS AM_ARGS_" + wueTypeID);
            AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS AM_WEBUSER_RESPONSE_MinMaxAvgData");
            AMLog.debug("AMServerFramework :: deleteStrayEntiesForDepricatedWUEMonitors() :: Completed cleanup for WUE monitor stray entries :: Endtime = "+System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServerFramework :: deleteStrayEntiesForDepricatedWUEMonitors() :: Exception occurred while cleaning WUE stray entries :: Message = "+e.getMessage());
        }
    }

    private List<String> getListOfResourceIDsForMonitorType(String monitorType, long typeID) {
        List<String> resourceIDs = new ArrayList<String>();
        ResultSet rSet = null;
        try {
            if (typeID > 0) {
                String query = "SELECT " + DBQueryUtil.escapeDBColumn("resourceid") + " FROM AM_ARGS_" + typeID;
                rSet = AMConnectionPool.executeQueryStmt(query);
                while (rSet.next()) {
                    resourceIDs.add(rSet.getString("resourceid"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rSet);
        }
        return resourceIDs;
    }

    private void autoFillServerRelatedTables() {
        ServerRepairFatalErrors.fillMissingEntriesInServerTables(RepairOperation.EXECUTED_ON_RESTART);
        if(DBUtil.getServerConfigValueasBoolean("am.strayentry.cleanup.enabled")) {
            ServerRepairFatalErrors.removeStrayEntriesInServerAndPreConfTables(RepairOperation.EXECUTED_ON_RESTART);
        }
    }

    private void deleteSQLDBandClusterStrayEntries() {
        if (DBUtil.getGlobalConfigValue("am.sqlstrayentry.cleanup").equals("0")) {
            ServerRepairFatalErrors.removeSQLMonitorStrayEntries();
            DBUtil.updateGlobalConfigValue("am.sqlstrayentry.cleanup", "1");
        }
    }

    private void deleteExistingVMWareDatastores() {
        String query = null;
        ResultSet rs = null;
        Vector resIds = new Vector();
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("am.vmware.datastore.removal")) {
                query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE LIKE '%DataStore Details_ROW'";
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    resIds.add(rs.getString("RESOURCEID"));
                }
                DataCollectionControllerUtil.deleteMO("000", resIds, true);
                DBUtil.insertIntoGlobalConfig("am.vmware.datastore.removal", "true");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

	private void updateDIDInfo(){
        try{
            if(DBUtil.hasGlobalConfigValue("did")){
                System.setProperty("did", "did="+DBUtil.getGlobalConfigValue("did"));
            } else if(new File("DID.conf").exists()){
                Properties props=new Properties();
                props.load(new FileInputStream("DID.conf"));
                if(props.containsKey("DID")){
                    if(!"".equals(props.getProperty("DID"))){
                        System.setProperty("did", "did="+props.getProperty("DID").trim());
                        DBUtil.insertOrUpdateGlobalConfigValue("did", props.getProperty("DID").trim());
                    }
                }
            }
            AMLog.debug("DID : DID for this APM is "+DBUtil.getGlobalConfigValue("did"));
        }catch(Exception e){
            AMLog.debug("DID : Error occurred while retrieving DID. Error : "+e.getMessage());
            e.printStackTrace();
        }
    }

    private static void waitTillMonAdder() {
        int temp_count = 1;
        while (!MonitorsAdder.isCmdone()) {
            if (temp_count == 360) {
                // Out of time
                break;
            }
            try {
                Thread.sleep(500);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            temp_count++;
        }
    }

    private void checkForAPIKey() {
        ResultSet rs = null;
        Matcher matcher;
        Pattern pattern;
        try {
            pattern = Pattern.compile("^[a-f0-9]{32}$");
            rs = AMConnectionPool.executeQueryStmt("SELECT USERID, USERNAME,"+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY FROM AM_UserPasswordTable");
            while(rs.next()) {
                String username=rs.getString("USERNAME");
                Long userId=rs.getLong("USERID");
                String apiKey=rs.getString("APIKEY");
                if(null==apiKey) {
                    DataCollectionDBUtil.insertAPIKey(username);
                    APMUserManagementDao.updateLastAPIKeyGeneration(userId);
                } else {
                    matcher = pattern.matcher(apiKey);
                    if (!(matcher.matches())) {
                        DataCollectionDBUtil.insertAPIKey(username);
                        APMUserManagementDao.updateLastAPIKeyGeneration(userId);
                    }
                }
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
    }
	
	private void initAPMInsight()
    {
    	try
    	{
        	Initializer.init();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		AMLog.debug("[AMServerFramework][initAPMInsight] :: Exception Occured while initializing the APMInsight. Exception: "+ex.getMessage());
    	}
    }
    
    public static Properties loadProperties(String filePath){
        try{
            Properties props=new Properties();
            props.load(new FileInputStream(new File(filePath)));
            return props;
        }catch(Exception exx){
            System.out.println(" Unable to load properties file... "+filePath+". File may be missing or corrupted");
            return null;
        }
    }

    private void checkForOlderMysqlVersions() {
        String dbserverType = System.getProperty("am.dbserver.type");
        ResultSet rs = null;
        try {
            if (dbserverType != null && dbserverType.equalsIgnoreCase("mysql")) {
                rs = AMConnectionPool.executeQueryStmt("select VERSION() as version");
                if(rs.next()) {
                    String version = rs.getString("version");
                    System.out.println("AMServerFramework: MySql version is "+version);
                    if(version.startsWith("4.")) {
                        Constants.setMysqlOldVersion(true);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }
    
    private void loadServiceDiscoverySettings(){
        
        Hashtable discoveryTable = new Hashtable();
        String selectQuery = "select resourcetype,port from AM_SERVICE_DISCOVERY where enablediscovery=1";
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            while(rs.next()){
                String resourceType = rs.getString(1);
                String port = rs.getString(2);
                if(discoveryTable.containsKey(resourceType)){
                    String multiport = (String)discoveryTable.get(resourceType);
                    multiport+= ","+port;
                    discoveryTable.put(resourceType,multiport);
                }
                else{
                    discoveryTable.put(resourceType,port);
                }
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
        ApplnDiscovery.setDiscoveryTable(discoveryTable);
        String osName = System.getProperty("os.name");
        if(osName.toLowerCase().indexOf("windows")!= -1 && DBUtil.getGlobalConfigValueasBoolean("smsModemConfigured")){
            System.out.println("******************************************Test Print for ITMS**********************************");
            System.out.println("Starting Task - ModemConnectivity... ");
            ModemConnectivityChecker connectcheck = new ModemConnectivityChecker(schedular);
            schedular.scheduleTask(connectcheck, (System.currentTimeMillis() + modemCheckInterval));
        }
        if ((System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")) && DBUtil.getGlobalConfigValueasBoolean("smsModemConfigured")) {
            startSMSServer();
        }
        
    }
    
    public void startSMSServer() {
        System.out.println("Inside the sms server *********************");
        try {
            String fileName = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
            String CONFIG_FILE = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "SMSServer.conf";
            System.out.println("the fileName:" + fileName);
            System.out.println("the CONFIG_FILE:" + CONFIG_FILE);
            DBParamsParser parser = DBParamsParser.getInstance(new File(fileName));
            if (parser == null) {
                System.out.println("DBParamsParser is null. SMS Server is not started.");
                return;
            }
            String url = parser.getURL();
            if (url == null) {
                url = "";
            } else if (url.indexOf("?autoReconnect") != -1) {
                url = url.substring(0, url.indexOf("?autoReconnect"));
            }
            String driverName = parser.getDriverName();
            if (driverName == null) {
                driverName = "";
            }
            String userName = parser.getUserName();
            if (userName == null) {
                userName = "";
            }
            String passWord = parser.getPassword();
            if (passWord == null) {
                passWord = "";
            }
            String encryptedPassword = passWord;
            try {
                if (!"".equals(encryptedPassword)) {
                    encryptedPassword = AMEncryption.encryptStringWithTempKey(passWord);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String databaseName = parser.getDatabaseName();
            if (databaseName == null) {
                databaseName = "";
            }
            Properties prp = new Properties();
            prp.load(new FileInputStream(CONFIG_FILE));
            prp.put("database.type", databaseName);
            prp.put("database.url", url);
            prp.put("database.driver", driverName);
            prp.put("database.username", userName);
            prp.put("database.password", encryptedPassword);
            FileOutputStream os = new FileOutputStream(CONFIG_FILE);
            prp.store(os, "SMSServer conf. Do not edit this file.");
            os.close();
            if (OEMUtil.getOEMString("product.name").equals("IT360")) {
                String apmDir = System.getProperty("user.dir");
                String nwDir = apmDir + File.separator + ".." + File.separator + ".." + File.separator + "networks" + File.separator + "conf" + File.separator + "SMSServer.conf";
                File opmFile = new File(nwDir);
                if (opmFile.exists()) {
                    it360smsModemconf(nwDir, prp);
                } else {
                    new File(nwDir).createNewFile();
                    it360smsModemconf(nwDir, prp);
                }
            }
            SMSServer app = SMSServer.getInstance();
            app.setPriority(Thread.MIN_PRIORITY);
            app.start();
        } catch (Throwable ex) {
            ex.printStackTrace();
            System.out.println("Unable to start SMS Server.");
        }
    }

    // Writes the SMS server configuration for the networks module, pointing the database URL at OpManagerDB
    public static void it360smsModemconf(String nwDir, Properties prp) {
        FileOutputStream fos = null;
        String opmDBUrl;
        String apmDBUrl;
        try {
            fos = new FileOutputStream(nwDir);
            apmDBUrl = prp.getProperty("database.url");
            int lastIndex = apmDBUrl.lastIndexOf("/");
            opmDBUrl = apmDBUrl.substring(0, (lastIndex + 1)).toString().concat("OpManagerDB");
            prp.put("database.url", opmDBUrl);
            prp.store(fos, "SMSServer conf. Do not edit this file.");
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            System.out.println("Unable to find file SMSServer.conf");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
