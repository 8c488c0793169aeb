/*
 * Polls a Windows host over WMI for .NET CLR and ASP.NET counters, writes them as rows of
 * AM_DOTNET_PERFORMANCE and AM_DOTNET_APPSTATS, and records availability, health and status for
 * the resource. getCollectedData runs each query in commands, then sends RPC failures and non-full
 * collection to checkDotNet, which decides availability by ping instead. Cumulative totals become
 * rates by comparison with the rows stored at the previous successful poll, whose time is kept per
 * resource name in the static conftable. Gauges, ratios and rates are checked against thresholds
 * as they are parsed, and each stats row is batched on one Statement that getCollectedData
 * executes at the end.
 */
package com.adventnet.appmanager.server.dotnet.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Collector plugged in through ApplnDataCollectionInf. getCollectedData is the per-poll entry
 * point, and every path through it returns null, so results reach the database and status tables
 * rather than the caller.
 */
public class DotNetDataCollector implements ApplnDataCollectionInf {

    // resource name -> time of the last successful collection
    public static Hashtable conftable = new Hashtable();
    /**
     * Delegate for the arithmetic behind calculateRate.
     */
    DataCollectionDBUtil dbutil = new DataCollectionDBUtil();

    /**
     * Nothing is read from the XML file; all queries come from the static commands table.
     */
    @Override
    public void initialize(String xmlFile) {
    }
    /**
     * Query key -> WMI query text, shared by all instances and filled once when the class loads.
     * Keys starting with apps# select per-application ASP.NET counters from different WMI classes
     * and are merged into one app table; the rest select global CLR counters and are merged into
     * one Properties set.
     */
    public static Hashtable commands = new Hashtable();
    /**
     * Shared threshold applier used by checkDotNet and the value helpers; addInsertQuery makes its
     * own.
     */
    AMThresholdApplier apply = new AMThresholdApplier();
    static{
         // The CLR queries filter on the _Global_ instance, the host-wide total, so each returns
         // one set of counters rather than one per process.
         commands.put("threads", "select NumberofcurrentphysicalThreads, NumberofcurrentlogicalThreads , CurrentQueueLength, TotalNumberofContentions  from Win32_PerfRawData_NETFramework_NETCLRLocksAndThreads where Name='_Global_'");
        commands.put("memory", "select  NumberBytesinallHeaps,PercentTimeinGC,PercentTimeinGC_Base from Win32_PerfRawData_NETFramework_NETCLRMemory where NAME='_Global_'");
        commands.put("excep","select NumberofExcepsThrown  from Win32_PerfRawData_NETFramework_NETCLRExceptions where NAME='_Global_'");
        // The four apps queries differ only in the WMI class they read. Whatever each returns is
        // merged by application name, so an app reported by more than one class keeps the values
        // merged last.
        commands.put("apps#1", "select TransactionsPending, ErrorsTotal,RequestsTotal,RequestsTimedOut,RequestsInApplicationQueue,RequestBytesOutTotal,RequestBytesInTotal,SessionsActive,TransactionsTotal,TransactionsAborted from Win32_PerfRawData_ASPNET_114322_ASPNETAppsv114322");
        commands.put("apps#2", "select TransactionsPending, ErrorsTotal,RequestsTotal,RequestsTimedOut,RequestsInApplicationQueue,RequestBytesOutTotal,RequestBytesInTotal,SessionsActive,TransactionsTotal,TransactionsAborted from Win32_PerfRawData_ASPNET642050727_ASPNETAppsv2050727");
        commands.put("apps#3", "select TransactionsPending, ErrorsTotal,RequestsTotal,RequestsTimedOut,RequestsInApplicationQueue,RequestBytesOutTotal,RequestBytesInTotal,SessionsActive,TransactionsTotal,TransactionsAborted from Win32_PerfRawData_ASPNET_2050727_ASPNETAppsv2050727");
        commands.put("apps#4", "select TransactionsPending, ErrorsTotal,RequestsTotal,RequestsTimedOut,RequestsInApplicationQueue,RequestBytesOutTotal,RequestBytesInTotal,SessionsActive,TransactionsTotal,TransactionsAborted from Win32_PerfRawData_ASPNET4030319_ASPNETAppsv4030319");
        commands.put("jit", "select  PercentTimeinJit ,PercentTimeinJit_Base  from Win32_PerfRawData_NETFramework_NETCLRJit where NAME='_Global_'");
        commands.put("security", "select  TotalRuntimeChecks  from Win32_PerfRawData_NETFramework_NETCLRSecurity where NAME='_Global_'");
    }
    /**
     * Availability check by ping, used when full collection is off or WMI fails with an RPC error.
     * Attribute 3301 gets 1 for up or 0 for down and 3302 receives the health from RCA, which
     * insertAvailandHealth stores with the availability. When down, a fixed localized failure
     * reason replaces error. When up, the passed error stays as the status, except the marker No
     * full data collection, which becomes a success message with information severity. Returns
     * null in both cases.
     */
    public ApplnData[] checkDotNet(String host, int id, String error, long time, long nextpoll) {
        AMLog.info("[.NetDC] in checkDotNet Error for resID: " + id + " is: "+error);
        // The ping result arrives as the string property result; the Boolean constructor yields
        // true only for "true" in any case, so a null or other value counts as down.
        Properties result = AppManagerPing.ping(host, PingTestConstants.PING_RETRIES);
        // error1 is the text sent to Constants.updateErrors and may become a message key, while
        // error is the text stored through updateError.
        String error1 = error;
        boolean up = new Boolean(result.getProperty("result")).booleanValue();
        int health = -1;
        if (!up) {
            apply.applyThreshold(id, 3301, 0, time);
            health = new AMRCAnalyser().applyRCA(id, 3302, time);
            AMDataCollectionHandler.getInstance().insertAvailandHealth(id, 0, health, 1, time);
            AMDataCollectionHandler.getInstance().updateError(id, FormatUtil.getString("jboss.datacollection.failed.reason.6"));
            Constants.updateErrors(id, "error", FormatUtil.getString("jboss.datacollection.failed.reason.6"), time, nextpoll, -1, time);
            return null;
        } else {
            apply.applyThreshold(id, 3301, 1, time);
            health = new AMRCAnalyser().applyRCA(id, 3302, time);
            AMDataCollectionHandler.getInstance().insertAvailandHealth(id, 1, health, 1, time);
            String err = "error";
            // Only the exact marker passed by getCollectedData for non-full collection is
            // rewritten; RPC error texts pass through unchanged with error severity.
            if(error != null && error.equals("No full data collection")){
                  error = "Data Collection Successful";
                  error1 = "am.datacollection.success";
                  err = "information";
            }
            AMDataCollectionHandler.getInstance().updateError(id,error);
             Constants.updateErrors(id,err, error1,time,nextpoll, -1,time);
        }
        return null;
    }

    @Override
    public ApplnData[] getCollectedData(CollectData coldata) {
        int resourceid = -1;
        Statement toinsert = null;
        // Set when the poll is skipped for maintenance or unmanaged state; the finally block then
        // clears the collection-time cache instead of recording how long this poll took.
        boolean removeDcTimeCache = false;    
        long coltime = System.currentTimeMillis();
        try {
            ResourceConfig config = (ResourceConfig) coldata;
            // The five-minute default is overwritten at once: the next poll is coltime plus the
            // poll interval in seconds, e.g. 300 s gives coltime + 300000 ms.
            long nextpoll = System.currentTimeMillis() + 5 * 60 * 1000;
            nextpoll = coltime + coldata.getPollInterval() * 1000;
            resourceid = config.getresourceID();
            // Checked before any network work, so a resource in maintenance produces only an
            // information status and no availability update.
            if (DataCollectionControllerUtil.underMaintenance(config.getresourceID(), 3301, coltime)) {
                removeDcTimeCache = true;
                Constants.updateErrors(config.getresourceID(), "information", "am.datacollection.maintenance", coltime, nextpoll, -1, coltime);
                return null;
            }
            // isUnManaged and isFullDataCollection take the id as a String.
            if (DataCollectionControllerUtil.isUnManaged(String.valueOf(config.getresourceID()))) {
                removeDcTimeCache = true;
                Constants.updateErrors(config.getresourceID(), "information", "am.datacollection.unmanaged", coltime, nextpoll, -1, coltime);
                return null;
            }
            String host = config.getHostName();
            String username = config.getUserName();
            String password = config.getPassword();
            // Read here but tested only after the full-collection check: when it is 1 the poll
            // ends without collecting or updating status.
            int configuredFlag = config.getDcStarted();
            // Without full data collection only availability is tracked, by ping; the marker
            // string makes checkDotNet report success.
            if(!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(config.getresourceID())))
            {
                return checkDotNet(host, config.getresourceID(), "No full data collection",coltime,nextpoll);
            }

            if (configuredFlag == 1) {
                return null;
            }
            // One collector instance serves every query of this poll.
            WMIDataCollector collector = new WMIDataCollector();

            toinsert = null;
            try {
                // All rows of this poll are batched on this Statement and sent together near the
                // end; without a connection nothing is collected and no status is written, though
                // the finally block still records the elapsed time.
                toinsert = AMConnectionPool.getConnection().createStatement();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // finalprop accumulates the CLR counters of every non-app query by property name;
            // appdata maps each application name to its counters from the apps queries.
            Properties finalprop = new Properties();
            Hashtable appdata = new Hashtable();
            // Hashtable key order is unspecified, so the queries may run in any order; an RPC
            // error returns from inside the loop, discarding whatever was collected so far.
            Enumeration e=commands.keys();
            while(e.hasMoreElements()){
                try{
                     String key = (String) e.nextElement();
                     // Each apps branch merges its result into appdata key by key; an ErrorMsg
                     // entry can arrive this way as a String and is checked after the branch.
                     if(key.equals("apps#1")){
                         Hashtable appdatav1=new Hashtable();
                         appdatav1= collector.getDotNetData(host, username, password, (String)commands.get(key), new Vector(), "wmiget.vbs");
                          if(appdatav1 != null && appdatav1.size() > 0){
                              Enumeration appKeys =appdatav1.keys();
                              while(appKeys.hasMoreElements()){
                                  String key1 = (String)appKeys.nextElement();
                                  appdata.put(key1, appdatav1.get(key1));
                              }
                         }

                     }else if(key.equals("apps#2")){
                         Hashtable appdatav1=new Hashtable();
                         appdatav1 = collector.getDotNetData(host, username, password, (String)commands.get(key), new Vector(), "wmiget.vbs");
                          if(appdatav1 != null && appdatav1.size() > 0){
                              Enumeration appKeys =appdatav1.keys();
                              while(appKeys.hasMoreElements()){
                                  String key1 = (String)appKeys.nextElement();
                                  appdata.put(key1, appdatav1.get(key1));
                              }
                         }
                         
                     }else if(key.equals("apps#3")){
                         Hashtable appdatav1=new Hashtable();
                         appdatav1 = collector.getDotNetData(host, username, password, (String)commands.get(key), new Vector(), "wmiget.vbs");
                          if(appdatav1 != null && appdatav1.size() > 0){
                              Enumeration appKeys =appdatav1.keys();
                              while(appKeys.hasMoreElements()){
                                  String key1 = (String)appKeys.nextElement();
                                  appdata.put(key1, appdatav1.get(key1));
                              }
                         }
                         
                     }else if(key.equals("apps#4")){
                        
                         Hashtable appdatav1=new Hashtable();
                         appdatav1 = collector.getDotNetData(host, username, password, (String)commands.get(key), new Vector(), "wmiget.vbs");                         
                          if(appdatav1 != null && appdatav1.size() > 0){
                              Enumeration appKeys =appdatav1.keys();
                              while(appKeys.hasMoreElements()){
                                  String key1 = (String)appKeys.nextElement();
                                  appdata.put(key1, appdatav1.get(key1));
                              }
                         }
                     }else{
                         // A failed query carries its error text in the ErrorMsg property.
                         Properties output = collector.getData(host, username, password, (String)commands.get(key),new Vector(), "wmiget.vbs");
                         if(output.getProperty("ErrorMsg")!= null){
                             // An error mentioning RPC is treated as a connection failure: the
                             // stored previous time is dropped so the next successful poll starts
                             // as a first collection, and availability is decided by ping.
                             if(output.getProperty("ErrorMsg").indexOf("RPC")!=-1){
                                 conftable.remove(config.getResourceName());
                                 return checkDotNet(host,config.getresourceID(), output.getProperty("ErrorMsg"),coltime,nextpoll);
                             }
                         }
                        
                         // Later queries overwrite properties of the same name; non-RPC error
                         // texts are merged in too and handled after the loop.
                         finalprop.putAll(output);
                     }
                  
                }catch(Exception ex){
                    // A failure in one query is logged and the loop goes on with the next key.
                    ex.printStackTrace();
                }
                // Checked after every key, so an RPC error reported by an apps query also ends the
                // poll through checkDotNet.
                if(appdata.get("ErrorMsg")!=null){
                            if(((String)appdata.get("ErrorMsg")).indexOf("RPC")!=-1){
                                conftable.remove(config.getResourceName());
                                return checkDotNet(host,config.getresourceID(), (String)appdata.get("ErrorMsg"),coltime,nextpoll);
                            }
                 }
            }

            AMLog.info("[.NetDC] Final Properties "+finalprop);
            AMLog.info("[.NetDC] Final Apps Data is  "+appdata);
            // Only an ErrorMsg merged into finalprop is inspected here; a non-RPC ErrorMsg in
            // appdata stays in the table and is skipped later because it is not a Properties.
            String error = finalprop.getProperty("ErrorMsg");
            int health = -1;
            if (error != null) {
                AMLog.debug("[.NetDC] Error ifor dotnet "+error);
                // Access denied means WMI answered, so the resource is still marked available (1)
                // while the status shows an authentication error.
                if (error.indexOf("Access is denied") != -1) {
                    AMDataCollectionHandler.getInstance().updateError(config.getresourceID(), "Authentication failed.Kindly check the given username and password.");
                    Constants.updateErrors(config.getresourceID(), "error", "am.webclient.discovery.host.authentication.text",coltime,nextpoll, -1,coltime);
                    apply.applyThreshold(config.getresourceID(), 3301, 1, coltime);
                    health = new AMRCAnalyser().applyRCA(config.getresourceID(), 3302, coltime);
                    AMDataCollectionHandler.getInstance().insertAvailandHealth(config.getresourceID(), 1, health, 1, coltime);
                
                }else if(error.indexOf("RPC") != -1){
                     conftable.remove(config.getResourceName());
                    return checkDotNet(host,config.getresourceID(), error,coltime,nextpoll);
                }else{
                     // Any other error: the raw text becomes the status and the resource is still
                     // marked available.
                     AMDataCollectionHandler.getInstance().updateError(config.getresourceID(), error);
                     Constants.updateErrors(config.getresourceID(),"error", error,coltime,nextpoll, -1,coltime);
                    apply.applyThreshold(config.getresourceID(), 3301, 1, coltime);
                    health = new AMRCAnalyser().applyRCA(config.getresourceID(), 3302, coltime);
                    AMDataCollectionHandler.getInstance().insertAvailandHealth(config.getresourceID(), 1, health, 1, coltime);
                }
                // After any error the previous time is forgotten, so the next successful poll is
                // handled as a first collection with rates of 0.
                conftable.remove(config.getResourceName());
                return null;
            }
            // A previous time exists only after a successful poll of this resource name that has
            // not been followed by an error.
            if (conftable.containsKey(config.getResourceName())) {
                // Reads back the rows stored at the previous coltime. The arguments to addData and
                // addAppData remove perf and apps from olddata as they are evaluated, left to
                // right, so addAppData's olddata1 holds only per-app entries keyed by name. With
                // no stored perf row, addData gets null and treats the poll as a first collection.
                Hashtable olddata = getPreviousData(config.getresourceID(), ((Long) conftable.get(config.getResourceName())).longValue());
                addData(config.getresourceID(), "perf", finalprop, toinsert, coltime, (Properties)olddata.remove("perf"), ((Long) conftable.get(config.getResourceName())).longValue());
                addAppData(config.getresourceID(), appdata, olddata, toinsert, coltime, ((Long) conftable.get(config.getResourceName())).longValue(),(Hashtable)olddata.remove("apps"));
            } else {
                // First poll for this name: no previous rows, so every available cumulative total
                // gets a rate of 0.
                addData(config.getresourceID(), "perf", finalprop, toinsert, coltime, null, 0);
                addAppData(config.getresourceID(), appdata, null,toinsert, coltime, 0,null);              
            }
            try {
                if (toinsert != null) {
                    // Sends every row added by addData and addAppData in one batch; a failure here
                    // is only logged and the poll is still reported as successful.
                    toinsert.executeBatch();
                    toinsert.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
           
            // Reached only when no error was found: mark available, compute health and store the
            // success status.
            apply.applyThreshold(config.getresourceID(), 3301, 1, coltime);
            health = new AMRCAnalyser().applyRCA(config.getresourceID(), 3302, coltime);
            AMDataCollectionHandler.getInstance().insertAvailandHealth(config.getresourceID(), 1, health, 1, coltime);
            AMDataCollectionHandler.getInstance().updateError(config.getresourceID(), "Data Collection Successful");
            Constants.updateErrors(config.getresourceID(),"information", "am.datacollection.success", coltime,nextpoll, -1,coltime);          
            // Recorded last, so the next poll compares against the rows written just now with this
            // same coltime.
            conftable.put(config.getResourceName(), new Long(coltime));
        } catch (Exception ex) {
            ex.printStackTrace();
        }  finally{
             // Calling close on a closed Statement has no effect under JDBC; this covers the early
             // returns after the Statement was created.
             try{ if (toinsert != null) toinsert.close(); }catch(Exception ex){ ex.printStackTrace(); }
             try{
                      if (removeDcTimeCache)
                           AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceid);
                      else{
                           // Elapsed time of this poll in ms, e.g. started at 1000 and finished at
                           // 4500 gives 3500.
                           long dcTimeinMilliSecs = System.currentTimeMillis() - coltime;
                           AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceid,dcTimeinMilliSecs);
                        }
             }catch(Exception ex)
             {
                ex.printStackTrace();
             }
        }  
     
        return null;
    }

    /**
     * Loads the perf row and app rows stored for resid at exactly time, the collection time kept
     * in conftable. Result: perf -> Properties of the stored totals, absent if no row; each app
     * name -> Properties of its stored totals plus ID and EARNAME; apps -> app name -> id as a
     * String. A failure is logged and whatever was loaded so far is returned.
     */
    public static Hashtable getPreviousData(int resid, long time) {
        Hashtable h = new Hashtable();
        // An exact match on COLLECTIONTIME works because conftable holds the same coltime the rows
        // were inserted with.
        String query = "select * from AM_DOTNET_PERFORMANCE where RESOURCEID=" + resid + " and COLLECTIONTIME=" + time;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                Properties p = new Properties();
                p.setProperty("TOTALCONTENTIONS", rs.getString("TOTALCONTENTIONS"));
                p.setProperty("TOTALCONNECTIONS", rs.getString("TOTALCONNECTIONS"));
                p.setProperty("TOTALBYTESSENT", rs.getString("TOTALBYTESSENT"));
                p.setProperty("TOTALBYTESRECEIVED", rs.getString("TOTALBYTESRECEIVED"));
                p.setProperty("FAILEDSQLCONNECTIONS", rs.getString("FAILEDSQLCONNECTIONS"));
                p.setProperty("EXCEPTIONS", rs.getString("EXCEPTIONS"));
                p.setProperty("RUNTIMECHECKS", rs.getString("RUNTIMECHECKS"));
                h.put("perf", p);
            }
            rs.close();
            // Joins this resource's AM_EAR children with their stats rows at the same time.
            query = "select * from AM_EAR , AM_DOTNET_APPSTATS where AM_EAR.PARENTID="+resid+" and AM_DOTNET_APPSTATS.RESOURCEID=AM_EAR.EARID and AM_DOTNET_APPSTATS.COLLECTIONTIME="+time;
            rs=AMConnectionPool.executeQueryStmt(query);
                Hashtable apps = new Hashtable();
                // One entry per child application that has a stats row at this exact time; apps
                // without one are absent and count as new in addAppData.
                while(rs.next()){
                    Properties p = new Properties();
                        p.setProperty("TOTALERRORS", rs.getString("TOTALERRORS"));
                        p.setProperty("TOTALREQUESTS", rs.getString("TOTALREQUESTS"));
                        p.setProperty("TOTALTIMEOUT", rs.getString("TOTALTIMEOUT"));
                        p.setProperty("TOTALBYTESRECEIVED", rs.getString("TOTALBYTESRECEIVED"));
                        p.setProperty("TOTALBYTESSENT", rs.getString("TOTALBYTESSENT"));
                        p.setProperty("TOTALTRANSACTIONS", rs.getString("TOTALTRANSACTIONS"));
                        p.setProperty("TOTALABNTRANS", rs.getString("TOTALABNTRANS"));
                        p.setProperty("ID", rs.getString("EARID"));
                        p.setProperty("EARNAME", rs.getString("EARNAME"));
                        // Per-app totals share the table with the perf and apps entries, keyed by
                        // application name.
                        h.put(rs.getString("EARNAME"), p);
                        // Separate name -> id map, which addAppData shrinks to the apps not
                        // reported in the new poll.
                        apps.put(rs.getString("EARNAME"), rs.getString("EARID"));
                    
                }
                h.put("apps", apps);
            rs.close();
              
        } catch (Exception e) {
            // Errors are only logged; the caller then sees a table missing perf or apps.
            e.printStackTrace();

        }
        return h;
    }

    /**
     * Writes one AM_DOTNET_APPSTATS row per application. newdata maps app name to the new
     * counters; olddata1 maps app name to the previous totals, or is null on a first poll; apps
     * maps app name to id for apps stored at oldtime. Gauges go through getLongValue, which
     * applies thresholds, while totals are kept as read and turned into rates against the old
     * totals. newdata and apps are modified: matched apps are removed from both.
     */
    public void addAppData(int resid, Hashtable newdata, Hashtable olddata1, Statement toinsert, long coltime, long oldtime, Hashtable apps) {
        // Elapsed ms between the two polls, handed to calculateRate, e.g. a previous poll 300000
        // ms earlier gives 300000.
        long timediff = coltime - oldtime;
        // -1 marks a missing or unparsable value throughout; these variables are reused across
        // apps and reassigned for each one.
        long queuerequests = -1;
        long activesessions=-1;
        long pendingtrans=-1;
        double error=-1;
        double errorspermin=-1;
        double requestspermin=-1;
        double timeout=-1;
        double timeoutpermin=-1;
        double bytesreceived=-1;
        double bytesrecpermin=-1;
        double bytessent=-1;
        double bytessentpermin=-1;
        double trans=-1;
        double transpermin=-1;
        double abntranspermin=-1;
        double abntrans=-1;
        // First poll: every app is looked up or created, and each rate is 0 where its total exists
        // and -1 where it does not.
        if (olddata1 == null) {
            Enumeration e = newdata.keys();
            while (e.hasMoreElements()) {
                String appname = (String) e.nextElement();
                // Entries that are not Properties, such as an ErrorMsg string merged from WMI, are
                // skipped.
                Properties data = newdata.get(appname) instanceof Properties ? (Properties) newdata.get(appname) : null;
                if (data != null) {
                    // Finds this app's child resource under resid, creating it on first sight.
                    int appid=CheckandinsertAMMO(appname,".NetApp",appname, resid);
                    // The attribute id passed with each gauge is the threshold checked for it.
                    queuerequests=getLongValue(data.getProperty("RequestsInApplicationQueue"),3324, appid, coltime);
                    activesessions=getLongValue(data.getProperty("SessionsActive"),3325, appid, coltime);
                    pendingtrans=getLongValue(data.getProperty("TransactionsPending"),3331, appid, coltime);
                    // Totals are stored as read; only their rates are derived.
                    error=getDoubleValue(data.getProperty("ErrorsTotal"));
                    if(error==-1){
                        errorspermin=-1;
                    }else{
                        errorspermin=0;
                    }
                    double requests = getDoubleValue(data.getProperty("RequestsTotal"));
                    if(requests==-1){
                        requestspermin=-1;
                    }else{
                        requestspermin=0;
                    }
                     timeout=getDoubleValue(data.getProperty("RequestsTimedOut"));
                    if(timeout ==-1){
                        timeoutpermin=-1;
                    }else{
                        timeoutpermin=0;
                    }
                    bytessent=getDoubleValue(data.getProperty("RequestBytesOutTotal"));
                    if(bytessent ==-1){
                        bytessentpermin=-1;
                    }else{
                        bytessentpermin=0;
                    }
                     bytesreceived=getDoubleValue(data.getProperty("RequestBytesInTotal"));
                    if(bytesreceived ==-1){
                        bytesrecpermin=-1;
                    }else{
                        bytesrecpermin=0;
                    }
                    trans=getDoubleValue(data.getProperty("TransactionsTotal"));
                    if(trans ==-1){
                        transpermin=-1;
                    }else{
                        transpermin=0;
                    }
                     abntrans=getDoubleValue(data.getProperty("TransactionsAborted"));
                    if(abntrans ==-1){
                        abntranspermin=-1;
                    }else{
                        abntranspermin=0;
                    }
                   
                   try {
                        // Values are positional, so their order must match the AM_DOTNET_APPSTATS
                        // column order; coltime goes last for getPreviousData to match later.
                        toinsert.addBatch("insert into AM_DOTNET_APPSTATS values (" + appid + "," +queuerequests + "," +activesessions + "," +pendingtrans+ "," +error+ "," 
                                +errorspermin+ "," +requests + "," +requestspermin+ "," +timeout+ "," 
                                +timeoutpermin+ "," +bytesreceived + "," +bytesrecpermin+ "," +bytessentpermin+ ","
                                + "" +bytessent+ "," +trans+ "," +transpermin + "," +abntrans+ "," 
                                +abntranspermin+ ","+ coltime+ ")");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } else {
            // Later poll: walk the apps stored at oldtime and compute rates from their stored
            // totals.
            Enumeration e = olddata1.keys();
            while (e.hasMoreElements()) {
                String appname = (String) e.nextElement();
                // Only apps reported again get a computed row here; the rest stay in apps and get
                // a zero row below.
                Properties data = (Properties) newdata.get(appname);
                if (data != null) {
                    Properties oldprop= (Properties) olddata1.get(appname);
                    // Reuses the id stored with the previous row, so no lookup or creation is
                    // needed.
                    int appid=Integer.parseInt(oldprop.getProperty("ID"));
                    queuerequests=getLongValue(data.getProperty("RequestsInApplicationQueue"),3324, appid, coltime);
                    activesessions=getLongValue(data.getProperty("SessionsActive"),3325, appid, coltime);
                    pendingtrans=getLongValue(data.getProperty("TransactionsPending"),3331, appid, coltime);
                    error=getDoubleValue(data.getProperty("ErrorsTotal"));
                    if(error==-1){
                        errorspermin=-1;
                    }else{
                        // calculateRate gets the old stored total and the new total as raw
                        // strings, plus the threshold attribute for this rate.
                        errorspermin=calculateRate(timediff, oldprop.getProperty("TOTALERRORS"), data.getProperty("ErrorsTotal"),3322,appid,coltime);
                    }
                    double requests = getDoubleValue(data.getProperty("RequestsTotal"));
                    if(requests==-1){
                        requestspermin=-1;
                    }else{
                        requestspermin=calculateRate(timediff, oldprop.getProperty("TOTALREQUESTS"), data.getProperty("RequestsTotal"),3330,appid,coltime);
                    }
                     timeout=getDoubleValue(data.getProperty("RequestsTimedOut"));
                    // A missing timeout total stores a rate of 0 here rather than -1.
                    if(timeout >-1){
                        timeoutpermin=calculateRate(timediff, oldprop.getProperty("TOTALTIMEOUT"), data.getProperty("RequestsTimedOut"),3323,appid,coltime);
                    }else{
                        timeoutpermin=0;
                    }
                    bytessent=getDoubleValue(data.getProperty("RequestBytesOutTotal"));
                    if(bytessent ==-1){
                        bytessentpermin=-1;
                    }else{
                        bytessentpermin=calculateRate(timediff, oldprop.getProperty("TOTALBYTESSENT"), data.getProperty("RequestBytesOutTotal"),3328,appid,coltime);
                    }
                     bytesreceived=getDoubleValue(data.getProperty("RequestBytesInTotal"));
                    if(bytesreceived ==-1){
                        bytesrecpermin=-1;
                    }else{
                        bytesrecpermin=calculateRate(timediff, oldprop.getProperty("TOTALBYTESRECEIVED"), data.getProperty("RequestBytesInTotal"),3329,appid,coltime);
                    }
                    trans=getDoubleValue(data.getProperty("TransactionsTotal"));
                    if(trans ==-1){
                        transpermin=-1;
                    }else{
                        transpermin=calculateRate(timediff, oldprop.getProperty("TOTALTRANSACTIONS"), data.getProperty("TransactionsTotal"),3326,appid,coltime);
                    }
                     abntrans=getDoubleValue(data.getProperty("TransactionsAborted"));
                    if(abntrans ==-1){
                        abntranspermin=-1;
                    }else{
                        abntranspermin=calculateRate(timediff, oldprop.getProperty("TOTALABNTRANS"), data.getProperty("TransactionsAborted"),3327,appid,coltime);
                    }
                   try {
                        toinsert.addBatch("insert into AM_DOTNET_APPSTATS values (" + appid + "," +queuerequests + "," +activesessions + "," +pendingtrans+ "," +error+ "," 
                                +errorspermin+ "," +requests + "," +requestspermin+ "," +timeout+ "," 
                                +timeoutpermin+ "," +bytesreceived + "," +bytesrecpermin+ "," +bytessentpermin+ ","
                                + "" +bytessent+ "," +trans+ "," +transpermin + "," +abntrans+ "," 
                                +abntranspermin+ ","+ coltime+ ")");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // Removing matched apps leaves newdata with only new apps and apps with only
                    // stored apps not reported now.
                    newdata.remove(appname);
                    apps.remove(appname);
                  
                }else{
                     AMLog.debug("The App "+appname+" is not present in the DC of ResID :"+resid);
                }
            }
           // Apps seen for the first time since oldtime are handled like a first poll: created if
           // needed and given rates of 0.
           Enumeration e1 = newdata.keys();
            
            while (e1.hasMoreElements()) {
                String appname = (String) e1.nextElement();
                Properties data = newdata.get(appname) instanceof Properties ? (Properties) newdata.get(appname) : null;
                if (data != null) {
                    int appid=CheckandinsertAMMO(appname,".NetApp",appname, resid);
                    queuerequests=getLongValue(data.getProperty("RequestsInApplicationQueue"),3324, appid, coltime);
                    activesessions=getLongValue(data.getProperty("SessionsActive"),3325, appid, coltime);
                    pendingtrans=getLongValue(data.getProperty("TransactionsPending"),3331, appid, coltime);
                    error=getDoubleValue(data.getProperty("ErrorsTotal"));
                    if(error==-1){
                        errorspermin=-1;
                    }else{
                        errorspermin=0;
                    }
                    double requests = getDoubleValue(data.getProperty("RequestsTotal"));
                    if(requests==-1){
                        requestspermin=-1;
                    }else{
                        requestspermin=0;
                    }
                     timeout=getDoubleValue(data.getProperty("RequestsTimedOut"));
                    if(timeout ==-1){
                        timeoutpermin=-1;
                    }else{
                        timeoutpermin=0;
                    }
                    bytessent=getDoubleValue(data.getProperty("RequestBytesOutTotal"));
                    if(bytessent ==-1){
                        bytessentpermin=-1;
                    }else{
                        bytessentpermin=0;
                    }
                     bytesreceived=getDoubleValue(data.getProperty("RequestBytesInTotal"));
                    if(bytesreceived ==-1){
                        bytesrecpermin=-1;
                    }else{
                        bytesrecpermin=0;
                    }
                    trans=getDoubleValue(data.getProperty("TransactionsTotal"));
                    if(trans ==-1){
                        transpermin=-1;
                    }else{
                        transpermin=0;
                    }
                     abntrans=getDoubleValue(data.getProperty("TransactionsAborted"));
                    if(abntrans ==-1){
                        abntranspermin=-1;
                    }else{
                        abntranspermin=0;
                    }
                   
                   try {
                        toinsert.addBatch("insert into AM_DOTNET_APPSTATS values (" + appid + "," +queuerequests + "," +activesessions + "," +pendingtrans+ "," +error+ "," 
                                +errorspermin+ "," +requests + "," +requestspermin+ "," +timeout+ "," 
                                +timeoutpermin+ "," +bytesreceived + "," +bytesrecpermin+ "," +bytessentpermin+ ","
                                + "" +bytessent+ "," +trans+ "," +transpermin + "," +abntrans+ "," 
                                +abntranspermin+ ","+ coltime+ ")");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            // apps no longer reported get a row of zeros
            Enumeration e2 = apps.keys();
            while(e2.hasMoreElements()){
                String appname=(String)e2.nextElement();
                // apps holds ids as Strings, as getPreviousData read them.
                int appid=Integer.parseInt((String) apps.get(appname));
                 try {
                        // A zero goes in every value between the id and coltime.
                        toinsert.addBatch("insert into AM_DOTNET_APPSTATS values (" + appid
                                + ",0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0," + coltime + ")");
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
            }

      }
    }


    /**
     * Writes the AM_DOTNET_PERFORMANCE row from the merged CLR counters. Only key perf is handled;
     * any other key does nothing. olddata holds the totals stored at oldtime, or null, in which
     * case every available total gets a rate of 0. Nothing is written when data carries ErrorMsg.
     */
    public void addData(int resid, String key, Properties data, Statement toinsert, long coltime, Properties olddata, long oldtime) {
        // Used only when olddata is present; on a first poll oldtime is 0 and no rate is computed.
        long timediff = coltime - oldtime;
        if (data.getProperty("ErrorMsg") != null) {
            System.out.println("Error in DotNet data collection for " + key + " for " + resid+" is "+data);
            return;
        }
        if (key.equals("perf")) {
            double contentionspermin =-1;
            double contentions = -1;
            double excepermin = -1;
            long phythreads = -1;
            long logicthreads = -1;
            long queuelength = -1;
            long currentmemory =-1;
            double conpermin =-1;
            double bytessentpermin =-1;
            double bytesreceivedpermin =-1;
            double con = -1;
            double bytessent =-1;
            double bytesreceived =-1;
            double exce =-1;
            double gc =-1;
            double jit =-1;
            double runtimechecks = -1;
            double runtimecheckspermin = -1;          
            // First poll, or no perf row stored at oldtime.
            if (olddata == null) {
                try {
                    // Thread counts, queue length and heap bytes are gauges, each checked against
                    // its own threshold attribute as it is parsed.
                    phythreads = getLongValue(data.getProperty("NumberofcurrentphysicalThreads"), 3304, resid, coltime);
                    logicthreads = getLongValue(data.getProperty("NumberofcurrentlogicalThreads"), 3303, resid, coltime);
                    queuelength = getLongValue(data.getProperty("CurrentQueueLength"), 3306, resid, coltime);
                    currentmemory = getLongValue(data.getProperty("NumberBytesinallHeaps"), 3305, resid, coltime);
                    contentions = getDoubleValue(data.getProperty("TotalNumberofContentions"));
                    runtimechecks= getDoubleValue(data.getProperty("TotalRuntimeChecks"));
                    // GC and JIT time come as a raw counter and its base; their ratio is the
                    // stored figure, see calculateDoublePercent.
                    gc = calculateDoublePercent(data.getProperty("PercentTimeinGC"), data.getProperty("PercentTimeinGC_Base"), 3313, resid, coltime);
                    jit = calculateDoublePercent(data.getProperty("PercentTimeinJit"), data.getProperty("PercentTimeinJit_Base"), 3314, resid, coltime);
                    if(runtimechecks==-1)
                        runtimecheckspermin=-1;
                    else
                        runtimecheckspermin=0;
                    if(contentions==-1)
                        contentionspermin=-1;
                    else
                        contentionspermin=0;

                    // No query in commands selects Connections, RequestBytesOutTotal or
                    // RequestBytesInTotal, so these come out -1 unless the WMI output adds them;
                    // their rates are 0 whenever the value exists, on later polls too.
                    con=getDoubleValue(data.getProperty("Connections"));
                    if(con==-1)
                        conpermin=-1;
                    else
                        conpermin=0;
                    bytessent=getDoubleValue(data.getProperty("RequestBytesOutTotal"));
                    if(bytessent==-1)
                        bytessentpermin=-1;
                    else
                        bytessentpermin=0;
                    bytesreceived=getDoubleValue(data.getProperty("RequestBytesInTotal"));
                    if(bytesreceived==-1)
                        bytesreceivedpermin=-1;
                    else
                        bytesreceivedpermin=0;
                    // Exceptions come from the NumberofExcepsThrown counter of the excep query.
                    exce=getDoubleValue(data.getProperty("NumberofExcepsThrown"));
                    if(exce==-1)
                        excepermin=-1;
                    else
                        excepermin=0;
                    // Positional insert: the three literal zeros fill fixed columns between
                    // bytesreceivedpermin and exce, and coltime goes last for getPreviousData to
                    // match later.
                    toinsert.addBatch("insert into AM_DOTNET_PERFORMANCE values ("+resid+","+logicthreads+","+phythreads+","+queuelength+","+contentions+","+contentionspermin+","+currentmemory+","+con+","+conpermin+","+bytessent+","+bytessentpermin+","+bytesreceived+","+bytesreceivedpermin+",0,0,0,"+exce+","+excepermin+","+runtimechecks+","+runtimecheckspermin+","+gc+","+jit+","+coltime+")");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Later poll: same gauges, but runtime checks, contentions and exceptions become
                // rates against the stored RUNTIMECHECKS, TOTALCONTENTIONS and EXCEPTIONS totals.
                phythreads = getLongValue(data.getProperty("NumberofcurrentphysicalThreads"), 3304, resid, coltime);
                logicthreads = getLongValue(data.getProperty("NumberofcurrentlogicalThreads"), 3303, resid, coltime);
                queuelength = getLongValue(data.getProperty("CurrentQueueLength"), 3306, resid, coltime);
                currentmemory = getLongValue(data.getProperty("NumberBytesinallHeaps"), 3305, resid, coltime);
                contentions = getDoubleValue(data.getProperty("TotalNumberofContentions"));
                 runtimechecks= getDoubleValue(data.getProperty("TotalRuntimeChecks"));
                gc = calculateDoublePercent(data.getProperty("PercentTimeinGC"), data.getProperty("PercentTimeinGC_Base"), 3313, resid, coltime);
                jit = calculateDoublePercent(data.getProperty("PercentTimeinJit"), data.getProperty("PercentTimeinJit_Base"), 3314, resid, coltime);

                if(runtimechecks==-1)
                    runtimecheckspermin=-1;
                else
                    runtimecheckspermin=calculateRate(timediff, olddata.getProperty("RUNTIMECHECKS"), data.getProperty("TotalRuntimeChecks"),3315,resid,coltime);
                if(contentions==-1)
                    contentionspermin=-1;
                else
                     contentionspermin=calculateRate(timediff, olddata.getProperty("TOTALCONTENTIONS"), data.getProperty("TotalNumberofContentions"),3307,resid,coltime);

                // Connections and byte totals still store a rate of 0 here, not a computed one.
                con=getDoubleValue(data.getProperty("Connections"));
                if(con==-1)
                    conpermin=-1;
                else
                    conpermin=0;
                bytessent=getDoubleValue(data.getProperty("RequestBytesOutTotal"));
                if(bytessent==-1)
                    bytessentpermin=-1;
                else
                    bytessentpermin=0;
                bytesreceived=getDoubleValue(data.getProperty("RequestBytesInTotal"));
                if(bytesreceived==-1)
                    bytesreceivedpermin=-1;
                else
                    bytesreceivedpermin=0;
                exce=getDoubleValue(data.getProperty("NumberofExcepsThrown"));
                if(exce==-1)
                    excepermin=-1;
                else
                    excepermin=calculateRate(timediff, olddata.getProperty("EXCEPTIONS"), data.getProperty("NumberofExcepsThrown"),3308,resid,coltime);

                try{
                   toinsert.addBatch("insert into AM_DOTNET_PERFORMANCE values ("+resid+","+logicthreads+","+phythreads+","+queuelength+","+contentions+","+contentionspermin+","+currentmemory+","+con+","+conpermin+","+bytessent+","+bytessentpermin+","+bytesreceived+","+bytesreceivedpermin+",0,0,0,"+exce+","+excepermin+","+runtimechecks+","+runtimecheckspermin+","+gc+","+jit+","+coltime+")");

                }catch(Exception e){
                    e.printStackTrace();
                }


            }
       }
   }

    /**
     * Parses value as a whole number and, when it is zero or more, checks it against the threshold
     * for attid on resid and batches an AM_EXCHANGESTATS row with val written twice. Negative
     * values are dropped without a message; an unparsable id or value is logged and nothing is
     * added.
     */
    public void addInsertQuery(Statement toinsert, String resid, String attid, String value, long coltime) {
        try {
            long val = Long.parseLong(value);
            if (val >= 0) {
                // A fresh applier rather than the shared field.
                AMThresholdApplier apply = new AMThresholdApplier();
                apply.applyThreshold(Integer.parseInt(resid), Integer.parseInt(attid), val, coltime);
                toinsert.addBatch("insert into AM_EXCHANGESTATS values (" + resid + "," + attid + "," + val + "," + val + "," + coltime + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same thread-counter query as the threads entry of commands against the host and
     * returns the raw result, including any ErrorMsg, without storing anything.
     */
    public static Properties checkExchange(String host, String user, String pass) {
        WMIDataCollector wl = new WMIDataCollector();
        Properties output = wl.getData(host, user, pass, "select NumberofcurrentphysicalThreads, NumberofcurrentlogicalThreads , CurrentQueueLength, TotalNumberofContentions  from Win32_PerfRawData_NETFramework_NETCLRLocksAndThreads where Name='_Global_'", new Vector(), "wmiget.vbs");
        return output;
    }

    /**
     * Ignores version and returns a new empty table on each call.
     */
    public static Hashtable getCommands(String version) {
        Hashtable h = new Hashtable();
       
        return h;
    }

    /**
     * Returns the id of the child resource named moname with this type under dependantid, creating
     * it when missing: a managed object, its attribute dependencies, the parent-child mapping and
     * the AM_EAR row. Returns -1 if the lookup or the object creation fails; a failure after
     * creation returns the new id and skips the remaining steps.
     */
    public int CheckandinsertAMMO(String moname, String type ,String displayname, int dependantid) {
        AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
        int id = -1;
        // Matching on parent, name and type means the same app name under another parent gets its
        // own resource.
        String checkquery="select AM_ManagedObject.RESOURCEID from AM_ManagedObject , AM_EAR where AM_EAR.PARENTID=? and AM_ManagedObject.RESOURCEID=AM_EAR.EARID and AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.TYPE=?";
        ResultSet rs = null;
        PreparedStatement ps=null,ps1=null;
        try {
            ps = AMConnectionPool.getPreparedStatement(checkquery);
            ps.setInt(1,dependantid);
            ps.setString(2, moname);
            ps.setString(3, type);
            rs=AMConnectionPool.executeQuery(ps);
            // An existing child keeps its id and nothing else is touched.
            if(rs.next()) {
                id=rs.getInt(1);
            } else {

            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(moname);
            ammo.setType(type);
            ammo.setDISPLAYNAME(displayname);
            ammo.setDESCRIPTION(".Net Application" +
                                " is added");
            dao.create(ammo);
            id = ammo.getRESOURCEID();
            attributesAdder.addInterDependentAttributes(id);
            DBUtil.insertParentChildMapper(dependantid,id);
            // The lookup above and getPreviousData both join through AM_EAR, so this row is what
            // lets later polls find the app again.
            ps1 = AMConnectionPool.getPreparedStatement("insert into AM_EAR (EARID, PARENTID,EARNAME) values (?, ?, ?)");
            ps1.setInt(1,id);
            ps1.setInt(2,dependantid);
            ps1.setString(3,moname);
            AMConnectionPool.executeUpdateStmt(ps1);
            attributesAdder.addDependentAttributes(dependantid,id);
        }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the lookup's result set and statement and the insert statement on every path.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }
        return id;
    }

    /**
     * Parses a gauge: returns -1 for null, negative or unparsable input, otherwise the value,
     * after checking it against the threshold for attid on resid.
     */
    public long getLongValue(String data, int attid, int resid, long time) {
        long toreturn = -1;
        long forthreshlod = -1;
        if (data == null) {
            return toreturn;
        }
        try {
            // Long.parseLong rejects decimals, so a value like 12.5 is logged and gives -1.
            toreturn = Long.parseLong(data);
            if (toreturn < 0) {
                return -1;
            }
            // heap size is checked against thresholds in MB
            if (attid == 3305) {
                // e.g. 52428800 bytes / 1024 / 1024 = 50 is checked, while the full byte count is
                // still returned and stored; integer division drops any remainder.
                forthreshlod = toreturn / 1024 / 1024;
            } else {
                forthreshlod = toreturn;
            }
            apply.applyThreshold(resid, attid, forthreshlod, time);

            return toreturn;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Parses a cumulative total with no threshold check; null, negative or unparsable input gives
     * -1, the single marker callers test for a missing total.
     */
    public double getDoubleValue(String data) {
        double toreturn = -1;
        if (data == null) {
            return toreturn;
        }
        try {
            toreturn = Double.parseDouble(data);
            if (toreturn >= 0) {
                return toreturn;
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Divides a raw counter by its base; as callers pass them, oldvalue is the counter and
     * newvalue the base. e.g. 1 / 3 gives 0.3333 for the threshold check and 0.33 returned after
     * rounding to two places. A null counter, a null or unparsable base, or a negative ratio gives
     * -1 with no threshold check. Division is in double, so a zero base does not throw: 0 / 0
     * gives NaN, which rounds to 0.0.
     */
    public double calculateDoublePercent(String oldvalue, String newvalue, int attid, int resid, long time) {
        double toreturn = -1;
        if (oldvalue == null) {
            return -1;
        }
        try {
            toreturn = Double.parseDouble(oldvalue) / Double.parseDouble(newvalue);
            if (toreturn < 0) {
                return -1;
            }
            apply.applyThreshold(resid, attid, toreturn, time);
            toreturn=Math.round(toreturn*100)/100.0;
            return toreturn;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Rate between two readings of a total: a null old total gives -1, otherwise the arithmetic is
     * delegated to DataCollectionDBUtil.calculateRate with timediff in ms. A non-negative result
     * is checked against the threshold for attid and returned; a negative one becomes -1 with no
     * threshold check.
     */
    public double calculateRate(long timediff, String oldvalue, String newvalue, int attid, int resid, long time) {
        double toreturn = -1;
        if (oldvalue == null) {
            return -1;
        }
        toreturn = dbutil.calculateRate(timediff, oldvalue, newvalue);
        if (toreturn >= 0) {
            apply.applyThreshold(resid, attid, toreturn, time);
            return toreturn;
        }
        return -1;
    }
}
