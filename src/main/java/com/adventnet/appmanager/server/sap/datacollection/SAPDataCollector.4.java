package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Collects enqueue and operating-system metrics for one SAP host through a CCMSQueryHandlerInf,
 * applies thresholds to the attributes asked for, and writes one row per collection into
 * AM_SAP_EnqueueInfo or AM_SAP_OSInfo.
 */
public class SAPDataCollector implements ApplnDataCollectionInf {

    boolean debug = false;
    String displayName = "";
    String resType = "";
    /**
     * Read once when the instance is created. "2" and "3" switch enqueue lookups to per-tab
     * queries; any other non-null value uses the CCMS monitor template lookup.
     */
    public String newDC = DBUtil.getGlobalConfigValue("am.sap.new.dc.enable");


    
    /**
     * Does nothing when getEnqueueInfo returns null. Otherwise it applies thresholds and always
     * attempts the insert, with missing metrics written as 0.
     */
    private void handleEnqueueInfo(CCMSQueryHandlerInf h,int resid,String hostname,long coltime,ArrayList attrs) {
        
        AMThresholdApplier apply = new AMThresholdApplier();
        Properties p=getEnqueueInfo(h,hostname);
        if(p == null) return;
        if(debug) AMLog.logERPDC("SAPDataCollector : Enqueue information for hostname : "+hostname+"  and resid "+resid+" data :"+p);
        
        // Defaults of 0 mean a metric absent from the source is both threshold-checked and stored
        // as 0, not skipped.
        double onames=0;  
        double dqall=0;   
        double servertime=0; 
        double dqreqerr=0; 
        double dqreq=0;    
        double cleanupreq=0;
        double enqreqerr=0;  
        double recentlocktime=0; 
        double granuleargs=0;  
        double enqreqrej=0;    
        double recentlockwaittime=0; 
        double repreq=0;       
        double backupreq=0;    
        double granuleentries=0; 
        double enqreq=0;    
        int updateq=0;
        
        //Owner names actual utilisation
        if(p.getProperty("OWNERNAMES")!=null && !p.getProperty("OWNERNAMES").equalsIgnoreCase("null")) {
    	        onames=Double.parseDouble(p.getProperty("OWNERNAMES"));
    	}
        // Thresholds are applied only for attribute ids in attrs. The value is stored in the row
        // either way.
        if(attrs.contains("3716")) apply.applyThreshold(resid, 3716, onames, coltime);
        
        //Number of dequeue all requests
        if(p.getProperty("DEQUEUEALLREQUESTS")!=null && !p.getProperty("DEQUEUEALLREQUESTS").equalsIgnoreCase("null")) {
    	        dqall= Double.parseDouble(p.getProperty("DEQUEUEALLREQUESTS"));
    	}
        if(attrs.contains("3717")) apply.applyThreshold(resid, 3717, dqall, coltime);
        
        //Recent server time per minute
        if(p.getProperty("RECENTSERVERTIME")!=null && !p.getProperty("RECENTSERVERTIME").equalsIgnoreCase("null")) {
            servertime= Double.parseDouble(p.getProperty("RECENTSERVERTIME"));
        } 
        if(attrs.contains("3718")) apply.applyThreshold(resid, 3718, servertime, coltime);
        
        //Update queue actual
        if(p.getProperty("UPDATEQUEUE")!=null && !p.getProperty("UPDATEQUEUE").equalsIgnoreCase("null") ) {
            // UPDATEQUEUE goes into an int column, so the fraction is dropped: "7.9" becomes 7.
            updateq=(int)Double.parseDouble(p.getProperty("UPDATEQUEUE"));
        }
        if(attrs.contains("3719")) apply.applyThreshold(resid, 3719, updateq, coltime);
        
        //Number of dequeue error requests  
        if(p.getProperty("DEQUEUEREQUESTSERRORS")!=null && !p.getProperty("DEQUEUEREQUESTSERRORS").equalsIgnoreCase("null")) {
            dqreqerr=Double.parseDouble(p.getProperty("DEQUEUEREQUESTSERRORS"));
        }
        if(attrs.contains("3720")) apply.applyThreshold(resid, 3720, dqreqerr, coltime);
        
        //Number of dequeue requests
        if(p.getProperty("DEQUEUEREQUESTS")!=null && !p.getProperty("DEQUEUEREQUESTS").equalsIgnoreCase("null")){
            dqreq=Double.parseDouble(p.getProperty("DEQUEUEREQUESTS"));
        } 
        if(attrs.contains("3721")) apply.applyThreshold(resid, 3721, dqreq, coltime);
        
        //Number of clean up requests
        if(p.getProperty("CLEANUPREQUESTS")!=null && !p.getProperty("CLEANUPREQUESTS").equalsIgnoreCase("null")) {
            cleanupreq=Double.parseDouble(p.getProperty("CLEANUPREQUESTS"));
        }
        if(attrs.contains("3722")) apply.applyThreshold(resid, 3722, cleanupreq, coltime);
        
        //Number of enqueue error requests
        if(p.getProperty("ENQUEUEREQUESTERRORS")!=null && !p.getProperty("ENQUEUEREQUESTERRORS").equalsIgnoreCase("null")) {
            enqreqerr=Double.parseDouble(p.getProperty("ENQUEUEREQUESTERRORS"));
        }
        if(attrs.contains("3723")) apply.applyThreshold(resid, 3723, enqreqerr, coltime);
        
        //Recent lock time per minute
        if(p.getProperty("RECENTLOCKTIME")!=null && !p.getProperty("RECENTLOCKTIME").equalsIgnoreCase("null")) {
            recentlocktime=Double.parseDouble(p.getProperty("RECENTLOCKTIME"));
        }
        if(attrs.contains("3724")) apply.applyThreshold(resid, 3724, recentlocktime, coltime);
        
        //Granule arguments actual utilisation
        if(p.getProperty("GRANULEARGUMENTS")!=null && !p.getProperty("GRANULEARGUMENTS").equalsIgnoreCase("null")) {
            granuleargs=Double.parseDouble(p.getProperty("GRANULEARGUMENTS"));
        }
        if(attrs.contains("3725")) apply.applyThreshold(resid, 3725, granuleargs, coltime);
        
        //Number of Enqueue requests that have been rejected    
        if(p.getProperty("ENQUEUEREQUESTREJECTS")!=null && !p.getProperty("ENQUEUEREQUESTREJECTS").equalsIgnoreCase("null")) {
             enqreqrej=Double.parseDouble(p.getProperty("ENQUEUEREQUESTREJECTS"));
        }
        if(attrs.contains("3726")) apply.applyThreshold(resid, 3726, enqreqrej, coltime);
        
        //Recent lock wait time per minute
        if(p.getProperty("RECENTLOCKWAITTIME")!=null && !p.getProperty("RECENTLOCKWAITTIME").equalsIgnoreCase("null")) {
             recentlockwaittime=Double.parseDouble(p.getProperty("RECENTLOCKWAITTIME"));
        }
        if(attrs.contains("3727")) apply.applyThreshold(resid, 3727, recentlockwaittime, coltime);
                    
        //Number of reporting requests
        if(p.getProperty("REPORTINGREQUESTS")!=null && !p.getProperty("REPORTINGREQUESTS").equalsIgnoreCase("null")) {
             repreq=Double.parseDouble(p.getProperty("REPORTINGREQUESTS"));
        } 
        if(attrs.contains("3728")) apply.applyThreshold(resid, 3728, repreq, coltime);
        
        //Number of backup requests
        if(p.getProperty("BACKUPREQUESTS")!=null && !p.getProperty("BACKUPREQUESTS").equalsIgnoreCase("null")) {
                backupreq=Double.parseDouble(p.getProperty("BACKUPREQUESTS"));
        }
        if(attrs.contains("3729")) apply.applyThreshold(resid, 3729, backupreq, coltime);
            
        //Granule entries actual utilisation
        if(p.getProperty("GRANULEENTRIES")!=null && !p.getProperty("GRANULEENTRIES").equalsIgnoreCase("null")) {
                granuleentries=Double.parseDouble(p.getProperty("GRANULEENTRIES"));
        }
        if(attrs.contains("3730")) apply.applyThreshold(resid, 3730, granuleentries, coltime);
        
        //Number of enqueue requests
        if(p.getProperty("ENQUEUEREQUESTS")!=null && !p.getProperty("ENQUEUEREQUESTS").equalsIgnoreCase("null")) {
                enqreq=Double.parseDouble(p.getProperty("ENQUEUEREQUESTS"));
        }
        if(attrs.contains("3731")) apply.applyThreshold(resid, 3731, enqreq, coltime);
        
        //Enqueue frequency, -1 when not available
        double enqfreq=-1;
        // ENQUEUEFREQ is set only when getHostData found this host. Without it, -1 is stored and
        // threshold 3732 is never applied.
        if(p.getProperty("ENQUEUEFREQ")!=null) {
            enqfreq= Double.parseDouble(p.getProperty("ENQUEUEFREQ"));
            if(attrs.contains("3732")) apply.applyThreshold(resid, 3732, enqfreq, coltime);
        }
        
        /* ****** work process related information **** */
        int total = 0;
        int running = 0;
        int waiting = 0;
        int stopped = 0;
        
        // Work-process counts are read under the keys "total", "running", "waiting" and "stopped".
        Map <String, Integer> wpStatusCount = h.getWorkProcessCache(3);
        
        total = wpStatusCount.get("total");
        running = wpStatusCount.get("running");
        waiting = wpStatusCount.get("waiting");
        stopped = wpStatusCount.get("stopped");
        // These four thresholds also pass displayName and resType, unlike the enqueue metrics
        // above.
        if(attrs.contains("3774")) apply.applyThreshold(resid, 3774, total, coltime, displayName, resType);
        if(attrs.contains("3777")) apply.applyThreshold(resid, 3777, running, coltime, displayName, resType);
        if(attrs.contains("3778")) apply.applyThreshold(resid, 3778, waiting, coltime, displayName, resType);
        if(attrs.contains("3779")) apply.applyThreshold(resid, 3779, stopped, coltime, displayName, resType);
      
        PreparedStatement ps=null;
        try {
            // The 23 placeholders must stay in the same order as the column list. Each setter
            // index below is tied to that position.
            ps=AMConnectionPool.getPreparedStatement("insert into AM_SAP_EnqueueInfo (RESOURCEID,ENQUEUEREQUESTS,ENQUEUEREQUESTREJECTS,ENQUEUEREQUESTSERRORS,DEQUEUEREQUESTS,DEQUEUEREQUESTSERRORS,DEQUEUEALLREQUESTS,CLEANUPREQUESTS,BACKUPREQUESTS,REPORTINGREQUESTS,OWNERNAMES,GRANULEARGUMENTS,GRANULEENTRIES,UPDATEQUEUE,RECENTLOCKTIME,RECENTLOCKWAITTIME,RECENTSERVERTIME,ENQUEUEFREQ,TOTALENQWP,RUNNINGENQWP,WAITINGENQWP,STOPPEDENQWP,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");		
            ps.setInt(1,resid);
            ps.setDouble(2,enqreq);
            ps.setDouble(3,enqreqrej);
            ps.setDouble(4,enqreqerr);
            ps.setDouble(5,dqreq);
            ps.setDouble(6,dqreqerr);
            ps.setDouble(7,dqall);
            ps.setDouble(8,cleanupreq);
            ps.setDouble(9,backupreq);
            ps.setDouble(10,repreq);
            ps.setDouble(11,onames);
            ps.setDouble(12,granuleargs);
            ps.setDouble(13,granuleentries);
            ps.setInt(14,updateq);
            ps.setDouble(15,recentlocktime);
            ps.setDouble(16,recentlockwaittime);
            ps.setDouble(17,servertime);
            ps.setDouble(18,enqfreq);
            ps.setInt(19,total);
            ps.setInt(20,running);
            ps.setInt(21,waiting);
            ps.setInt(22,stopped);
            ps.setLong(23,coltime);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch(Exception e) {
    	        e.printStackTrace();
            AMLog.logERPDC("SAPDataCollector :: getEnqueueInfo() :: hostname: " + hostname + " :: Error occured in Enqueue Info :: ErrorMessage: " + e.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

    }

    /**
     * Returns the enqueue metrics for hostname as string properties, or null on any exception.
     */
    private Properties getEnqueueInfo(CCMSQueryHandlerInf handler,String hostname) {
        try{
            // These labels are the keys read back from enqMap below and passed to getHostData.
            // Renaming one here without renaming the matching get leaves that property as "null".
            String[] einfo = {
                    /*EnqueueReq*/  "Enqueue Requests",
                    /*EnqueueReqRejects*/ "Enqueue Request Rejects",
                    /*EnqueueReqErr*/ "Enqueue Request Errors",
                    /*DequeueReq*/ "Dequeue Requests",
                    /*DequeueReqErr*/ "Dequeue Request Errors",
                    /*DequeueAllReq*/ "DequeueAll Requests",
                    /*CleanUpReq*/ "CleanUp Requests",
                    /*BackupReq*/ "Backup Requests",
                    /*ReportReq*/ "Reporting Requests",
                    /*Ownernames*/ "Owner Names Actual Utilisation",
                    /*GranuleArg*/ "Granule Arguments Actual Utilisation",
                    /*GranuleEntries*/ "Granule Entries Actual Utilisation",
                    /*UpdateQueue*/ "Update Queue Actual",
                    /*RecentLockTime*/ "Recent Lock Time (per minute)",
                    /*RecentLockWaitTime*/ "Recent Lock Wait Time (per minute)",
                    /*RecentServerTime*/ "Recent Server Time (per minute)",
                    /* EnqFreq */ "EnqueueFreq"
            };
	        HashMap enqMap = null;
	        // A null newDC throws here, and the catch below turns that into a null result.
	        if(newDC.equals("2")) {
	            enqMap = handler.getPerfValuePerTab("EnqueueTab","Cache", einfo);
	        } else if(newDC.equals("3")) {
	            enqMap = handler.getPerfValuePerTab("EnqueueTab","Enqueue", einfo);
	        } else {
	            enqMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Enqueue", einfo);
	        } 
	        Properties p = new Properties();
	        p.setProperty("ENQUEUEREQUESTS",String.valueOf(enqMap.get("Enqueue Requests")));
	        p.setProperty("ENQUEUEREQUESTREJECTS",String.valueOf(enqMap.get("Enqueue Request Rejects")));
	        p.setProperty("ENQUEUEREQUESTERRORS",String.valueOf(enqMap.get("Enqueue Request Errors")));
	        p.setProperty("DEQUEUEREQUESTS",String.valueOf(enqMap.get("Dequeue Requests")));
	        p.setProperty("DEQUEUEREQUESTSERRORS",String.valueOf(enqMap.get("Dequeue Request Errors")));
	        p.setProperty("DEQUEUEALLREQUESTS",String.valueOf(enqMap.get("DequeueAll Requests")));
	        p.setProperty("CLEANUPREQUESTS",String.valueOf(enqMap.get("CleanUp Requests")));
	        p.setProperty("BACKUPREQUESTS",String.valueOf(enqMap.get("Backup Requests")));
	        p.setProperty("REPORTINGREQUESTS",String.valueOf(enqMap.get("Reporting Requests")));
	        p.setProperty("OWNERNAMES",String.valueOf(enqMap.get("Owner Names Actual Utilisation")));
	        p.setProperty("GRANULEARGUMENTS",String.valueOf(enqMap.get("Granule Arguments Actual Utilisation")));
	        p.setProperty("GRANULEENTRIES",String.valueOf(enqMap.get("Granule Entries Actual Utilisation")));
	        p.setProperty("UPDATEQUEUE",String.valueOf(enqMap.get("Update Queue Actual")));
	        p.setProperty("RECENTLOCKTIME",String.valueOf(enqMap.get("Recent Lock Time (per minute)")));
	        p.setProperty("RECENTLOCKWAITTIME",String.valueOf(enqMap.get("Recent Lock Wait Time (per minute)")));
	        p.setProperty("RECENTSERVERTIME",String.valueOf(enqMap.get("Recent Server Time (per minute)")));
	        // Enqueue frequency is looked up per host, under the "EnqueueClient" node, instead of
	        // from the flat map used above.
	        HashMap hostdata = this.getHostData(enqMap, hostname, einfo);
	        if(hostdata != null) {
	            p.setProperty("ENQUEUEFREQ",String.valueOf(((HashMap)hostdata.get("EnqueueClient")).get("EnqueueFreq")));
	        }
	        return p;
	    }
	    catch(Exception e) {
	        e.printStackTrace();
	        AMLog.logERPDC("SAPDataCollector :: getEnqueueInfo() :: hostname: "+hostname+" :: Error occured in Enqueue Info :: ErrorMessage: "+e.getMessage());
	        return null;
	    }

    }
    
    /**
     * Returns false when the OS collector state is unavailable, when the collector is in error
     * (state 3), or when OS data is missing. It returns true once the insert has been attempted,
     * even if that insert failed.
     */
    private boolean handleOSInfo( CCMSQueryHandlerInf h, int resid,String hostname,long coltime, ArrayList<String> attrs) {
   
       	AMThresholdApplier apply = new AMThresholdApplier();
       	Properties p1=getOSColState(h, hostname);
       	if(p1 == null) {
       	    return false;
       	}

       	// State is parsed as a double and then cast to an int, so "3.0" still matches the error
       	// check.
       	int state=(int)Double.parseDouble(p1.getProperty("state"));
       	if(state == 3) {//collector is in error condition
       	    // The resource is marked with the OS collector error message, and no OS row is written
       	    // for this cycle.
       	    AMDataCollectionHandler.getInstance().updateError(resid, "am.webclient.sap.oscolerror.txt");
       	    return false;
       	}
       		
       	Properties p = getOSInfo(h, hostname);
       	if(p == null) return false;
       	AMLog.logERPInfoDC("SAPDataCollector :: handleOSInfo() :: OS information for hostname: "+hostname+"  and resid: "+resid+" data: "+p);
       	//to avoid null values
       	int pagein = 0;
       	int pageout = 0;
       	int heapact = 0; 
       	int esact = 0;
       	int r3rollused = 0;
       	int syslogfreq = 0;
       	int cpu = 0;
       	int disk = 0;
       	
       	// If one value fails to parse, the thresholds already applied earlier in this block stay
       	// applied. Later ones are skipped.
       	try {
           	    //Paging In
           	    
       	    	if(p.getProperty("PAGEIN") !=null) pagein= (int)Double.parseDouble(p.getProperty("PAGEIN"));
           	    if(attrs.contains("3751")) apply.applyThreshold(resid, 3751, pagein, coltime);
           	    
           	    //Paging Out
           	    
           	    if(p.getProperty("PAGEOUT") !=null) pageout= (int)Double.parseDouble(p.getProperty("PAGEOUT"));
           	    if(attrs.contains("3752")) apply.applyThreshold(resid, 3752, pageout, coltime);
           	    
           	    //Heap Act
           	    
           	    if(p.getProperty("HEAPACT") !=null) heapact=(int)Double.parseDouble(p.getProperty("HEAPACT"));
           	    if(attrs.contains("3753")) apply.applyThreshold(resid, 3753, heapact, coltime);
           	    
           	    //ES Act
           	    
           	    if(p.getProperty("ESACT")!=null) esact=(int)Double.parseDouble(p.getProperty("ESACT"));
           	    if(attrs.contains("3754")) apply.applyThreshold(resid, 3754, esact, coltime);
           	    
           	    //R3_ROLL_USED
           	    
           	    if(p.getProperty("R3ROLLUSED") !=null) r3rollused=(int)Double.parseDouble(p.getProperty("R3ROLLUSED"));
           	    if(attrs.contains("3755")) apply.applyThreshold(resid, 3755, r3rollused, coltime);
           	  
           	  
           	    //SYSLOG FREQ
           	    
           	    if(p.getProperty("SYSLOGFREQ") !=null) syslogfreq=(int)Double.parseDouble(p.getProperty("SYSLOGFREQ"));
           	    if(attrs.contains("3756")) apply.applyThreshold(resid, 3756, syslogfreq, coltime);
           	  
           	    //CPUUTILIZATION
           	    
           	    if(p.getProperty("CPUUTILIZATION") !=null) cpu=(int)Double.parseDouble(p.getProperty("CPUUTILIZATION"));
           	    if(attrs.contains("3757")) apply.applyThreshold(resid, 3757, cpu, coltime);
           	    
           	    //DISKUTILIZATION
           	    
           	    if(p.getProperty("DISKUTILIZATION") !=null) disk=(int)Double.parseDouble(p.getProperty("DISKUTILIZATION"));
           	    if(attrs.contains("3758")) apply.applyThreshold(resid, 3758, disk, coltime);
           	    
       	}
       	catch(Exception e) {
       	    // All values are reset, not only the failing one, so a single bad value makes the
       	    // whole row that is inserted below all zeros.
       	    pagein = 0;
           	    pageout = 0;
           	    heapact = 0; 
           	    esact = 0;
           	    r3rollused = 0;
           	    syslogfreq = 0;
           	    cpu = 0;
           	    disk = 0;
           	    AMLog.logERPDC("SAPDataCollector :: getOSInfo() :: RESOURCEID: "+resid+" :: Error occured in OS information for hostname: "+hostname+" :: ErrorMessage: "+e.getMessage());

           	    AMLog.logERPInfoDC("SAPDataCollector :: getOSInfo() :: RESOURCEID: "+resid+" :: OS information for hostname: "+hostname+" :: data: "+p);
           	    e.printStackTrace();
       	    
       	}

       	PreparedStatement ps=null;
       	try {
           	    ps=AMConnectionPool.getPreparedStatement("insert into AM_SAP_OSInfo (RESOURCEID,R3ROLLUSED,ESACT,HEAPACT,CPUUTILIZATION,PAGEIN,PAGEOUT,DISKUTILIZATION,SYSLOGFREQ,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?)");
           	    ps.setInt(1,resid);
           	    ps.setInt(2,r3rollused);
           	    ps.setInt(3,esact);
           	    ps.setInt(4,heapact);
           	    ps.setInt(5,cpu);
           	    ps.setInt(6,pagein);
           	    ps.setInt(7,pageout);
           	    ps.setInt(8,disk);
           	    ps.setInt(9,syslogfreq);
           	    ps.setLong(10,coltime);
           	    AMConnectionPool.executeUpdateStmt(ps);
        }
       	catch(Exception e) {
       	    e.printStackTrace();
       	    
       	}
        finally {
       		AMConnectionPool.closePreparedStatement(ps);
        }
       	return true;

       
    }

    
    /**
     * Returns the OS collector state for hostname under the key "state", or null when the host is
     * absent from the status map or any exception occurs.
     */
    private Properties getOSColState(CCMSQueryHandlerInf handler,String hostname) {

        try{
    	        String[] stateinfo = {
    		"State"
    	};
    	HashMap state  = handler.getStatus("SAP CCMS Monitor Templates","Operating System", stateinfo);
    	HashMap hostdata = this.getHostData(state, hostname,stateinfo);
    	// A host missing from the status result gives null, which makes handleOSInfo return false
    	// without marking an error.
    	if(hostdata == null) return null;
    	HashMap osstatedata = (HashMap)hostdata.get("OS_Collector");
    	Properties p = new Properties();
    	p.setProperty("state",String.valueOf(osstatedata.get("State")));
    	return p;
        }
        catch(Exception e) {
    	        e.printStackTrace();
    	        AMLog.logERPDC("SAPDataCollector :: getOSColState() :: hostname: "+hostname+" :: Exception in OS State :: ErrorMessage: "+e.getMessage());
    	        return null;

        }

    }
}
