/*
 * Adds one monitor per job from a bulk-import row. run() reads "monitortype" from additionalProps
 * and dispatches: URL monitors are written straight to the database, web services are checked
 * against their WSDL and get a collector started, file/directory and script monitors are posted to
 * the local AddMonitor JSON endpoint, and all other types go through configurable-monitor creation
 * or host discovery. dcprop and additionalProps must be set before run(), because the paths read
 * their inputs from them. Each outcome goes to a per-import text log through writetolog and, as a
 * JavaScript push statement, to a progress file. Static counters tally successes and failures, and
 * one audit entry is written when their sum equals totalMonitors.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlConfigurationDao;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.server.framework.elasticSearch.ElasticSearchClusterDataCollector;
import com.adventnet.appmanager.server.framework.websiteDefacement.WebsiteDefacementDatacollector;
import com.adventnet.appmanager.server.wsm.datacollection.AddWSMMonitor;
import com.adventnet.appmanager.server.wsm.datacollection.WSMDataCollector;
import com.adventnet.appmanager.server.wsm.datacollection.WSMProcess;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.WebTokenUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.APIRequestHandler;
import com.calvodex.appmanager.util.WEBAgentUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance carries the inputs of one import row. The credential and web-token fields are
 * filled by getValuesforArgs and read later by addConfMonitor, so they carry state from one of
 * those calls to the other within the same job.
 */
public class BulkDiscoveryJob implements Runnable {

	/**
	 * Discovery properties of the row: host, port, instance, credentials and monitor-specific
	 * arguments. discoverMonitor, propertiesValidation, getValuesforArgs, validateParamsForWCM and
	 * addConfMonitor all read it, so it must be non-null before those paths run.
	 */
	public Properties dcprop = null;
	/**
	 * Control values for the row, such as monitortype, logfile, progressStatusJsFilePath,
	 * displayname, totalMonitors and the audit user and host names. run() dereferences it on its
	 * first line, so it must be set before the job runs.
	 */
	public HashMap additionalProps = null;
	/**
	 * Static, so every job in the JVM shares it. It is incremented only inside the synchronized
	 * auditBulkImportStatus and is never reset there, so a new import has to zero it through
	 * setMonitorAdditionSuccessCount or the tally carries over.
	 */
	private static long monitorAdditionSuccessCount = 0;
	/**
	 * Failure counterpart of monitorAdditionSuccessCount, with the same sharing and reset rules.
	 */
	private static long monitorAdditionFailedCount = 0;
	/**
	 * Written as "status" into each progress record, and compared in auditBulkImportStatus to
	 * decide which counter to increment. Any other value, such as -1, is counted by neither.
	 */
	public static final int MONITOR_IMPORT_SUCCESS_STATUS = 5;
	public static final int MONITOR_IMPORT_FAILURE_STATUS = 4;
	/**
	 * Set to true by getValuesforArgs when a cmValue, cmSSHValue or cmTelnetValue argument is
	 * non-empty. credentialID then holds that credential ID, and addConfMonitor maps it to the new
	 * resource through credUtil.
	 */
	boolean isCredentialManager = false;
	long credentialID = -1;
	CredentialManagerUtil credUtil = new CredentialManagerUtil();
	/**
	 * Starts true so rows without a web token pass. getValuesforArgs sets it to false when
	 * WEBTOKENVAL does not resolve to a token name, and addConfMonitor then returns early for
	 * monitor types that use web tokens.
	 */
	boolean isValidWebToken = true;
	/**
	 * Parsed from WEBTOKENVAL in getValuesforArgs, and used after creation to map the token to the
	 * new resource.
	 */
	long tokenID = -1;

	/**
	 * Appended after the auditing user name in monitor-addition log entries, giving text such as
	 * "admin using Bulk discovery".
	 */
	public static final String BULKDISCOVERY = "Bulk discovery";

	public BulkDiscoveryJob() {

	}

	/**
	 * Any Exception from the chosen path is printed here and not rethrown. The string comparisons
	 * are exact and case-sensitive.
	 */
	public void run() {
		try {
			String monitortype = (String) this.additionalProps.get("monitortype");
			if ((monitortype != null) && (monitortype.equals("UrlMonitor"))) {
				this.discoverURL();
			} else if ((monitortype != null) && (monitortype.equals("Web Service"))) {
				this.discoverWebServices();
			} else if ((monitortype != null) && (monitortype.equals("File System Monitor"))) {
				this.discoverFileDirectory();
			} else if (monitortype.equals("Script Monitor")) {
				this.discoverScriptMonitor();
			} else if ( ( monitortype != null ) && ( monitortype.equals( "ElasticSearchCluster" ) ) ) {
                String logfile = (String) this.additionalProps.get("logfile");               
                // The argument list for the type is turned into properties only to read HostName
                // and Port. getValuesforArgs also sets the credential and web-token fields on this
                // job as a side effect.
                ArrayList args = NewMonitorUtil.getArgsforConfMon(monitortype);
                Properties argsprops = getValuesforArgs(args);
                String hostname = "";
                String port = "";
                try {
                	int resTypeId = NewMonitorUtil.getBaseId( "ElasticSearchNode" );
                	hostname = (String) argsprops.get( "HostName" );
	                port = (String) argsprops.get( "Port" );
                	ElasticSearchClusterDataCollector escDC = new ElasticSearchClusterDataCollector();
                	// On a match, only the text log receives a line, and the method returns.
                	if ( escDC.checkIfAlreadyExist(hostname, port, resTypeId ) ) {
                        writetolog(logfile, hostname+":"+port+"//" + FormatUtil.getString("am.webclient.discovery.es.monitorexists"));
                        return;
                    } else {
                    	this.discoverMonitor();
                    }
                } catch (Exception ex)  {
                	// A failure in the lookup, or in discoverMonitor, is reported to the text log
                	// with the exception message and is not rethrown.
                	writetolog( logfile, FormatUtil.getString( "am.webclient.discovery.es.discoveryError" ) + " " + ex.getMessage() );
                    AMLog.debug( "ElasticSearch BulkDiscoveryJob: discoverElasticSearch() Exception: " + ex.getMessage() );
                }
	        } else {
				// All other types go to discoverMonitor, which picks between configurable-monitor
				// creation and host discovery.
				this.discoverMonitor();
            }    
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Checks the WSDL, creates the monitor, associates groups, starts a WSMDataCollector, and
	 * always ends by writing one text-log line and one progress record, whatever the outcome.
	 */
	private void discoverWebServices() {
        String logfile=null,wsdlurl = null , statusMsg = null;
        int resid=-1 ;
	// Stays -1 if an exception is thrown before a status is chosen, so that record is counted by
	// neither audit counter.
	int progressStatus=-1;
        try{
            logfile=(String)this.additionalProps.get("logfile");
            wsdlurl=(String)this.additionalProps.get("URLAddress");
			String displayname=(String)this.additionalProps.get("displayname");
			displayname = displayname.trim().equals("")?wsdlurl.substring(wsdlurl.lastIndexOf("/")+1,StringUtils.indexOfIgnoreCase(wsdlurl,"?WSDL") < 0 ? wsdlurl.length() : StringUtils.indexOfIgnoreCase(wsdlurl,"?WSDL")):displayname;
            String timeOut=((String)this.additionalProps.get("Timeout")).trim();
            // A blank timeout defaults to "120".
            if(timeOut.length() == 0){
            	timeOut = "120";
            }
            Properties wsmProps = new Properties();
            wsmProps.setProperty("wsdlurl", (String)this.additionalProps.get("URLAddress"));
			// The poll interval is integer-divided by 60, so "300" becomes "5" and "90" becomes
			// "1".
			wsmProps.setProperty("pollinterval", String.valueOf((Integer.parseInt((String)this.additionalProps.get("pollinterval"))/60)));
			wsmProps.setProperty("timeout", timeOut);
			wsmProps.setProperty("username", (String)this.additionalProps.get("username"));
			wsmProps.setProperty("password", (String)this.additionalProps.get("password"));
			wsmProps.setProperty("displayname", displayname);
            AddWSMMonitor addwsmObj=new AddWSMMonitor(wsmProps);
            // checkURL runs before anything is created. Only errorcode 0 leads to addMO; any other
            // code produces a failure message that carries resultProps "error".
            Properties resultProps=addwsmObj.checkURL();
            int errorCode= Integer.parseInt( resultProps.getProperty("errorcode") );
            AMLog.debug("the errorcode for wsdl "+wsdlurl+" is : "+ errorCode );
            if( errorCode == 0  ){
                Properties props=addwsmObj.addMO();
                // If addMO returns no resourceid, resid stays -1, and the tracking and addition
                // log below are skipped.
                if( props.getProperty("resourceid") != null ){
                    resid=Integer.parseInt(props.getProperty("resourceid"));
                }
                // The ID-list and group-name associations are independent here, not either-or, so
                // one row can be attached through both.
                String monitorgroupid=(String)this.additionalProps.get("monitorgroupid");
                if(monitorgroupid != null && !monitorgroupid.trim().equals("")){
                    associateToMonitorGroup(monitorgroupid,props.getProperty("resourceid"),true);
                }
                String monitorgroup=(String)this.additionalProps.get("monitorgroup");
                if(monitorgroup != null && !monitorgroup.trim().equals("")){
                    this.associateToMonitorGroup(monitorgroup,props.getProperty("resourceid"));
                }
                // The data-collection flag is set before the collector starts. The collector is
                // registered in WSMProcess.datacollectorMap under resid only after start()
                // returns.
                NewMonitorUtil.updateDCStarted(2,resid);
                WSMDataCollector dc = new WSMDataCollector(resid);
                dc.start();
                WSMProcess.datacollectorMap.put(resid, dc);
                AMLog.debug("Datacollection started for resid : "+resid);
                statusMsg = FormatUtil.getString("am.webclient.admin.bulkimport.logfile.webservice.success.text", new String[]{wsdlurl});
		progressStatus = MONITOR_IMPORT_SUCCESS_STATUS;
		// Tracking and the addition log run only for a positive resource ID.
		if ( resid > 0 ) {
		            TrackerUtil.newMonitorAddSucceed();
			    AppManagerUtil.logMonitorAdditon(String.valueOf(resid), this.additionalProps.get("userNameForAudit")+ " using "+BULKDISCOVERY);
		}
            }
			else{
                progressStatus = MONITOR_IMPORT_FAILURE_STATUS;
                statusMsg = FormatUtil.getString("am.webclient.admin.bulkimport.logfile.webservice.failed.text", new String[]{wsdlurl, resultProps.getProperty("error")});
            }
        }
		catch(Exception ex){
            // The exception message becomes the failure text, while progressStatus keeps its
            // previous value.
            ex.printStackTrace();
            statusMsg = FormatUtil.getString("am.webclient.admin.bulkimport.logfile.webservice.failed.text", new String[]{wsdlurl, ex.getMessage()});
		}
                // The progress record uses the raw displayname from additionalProps, not the name
                // derived above.
                String progressStatusJsFilePath = (String) this.additionalProps.get("progressStatusJsFilePath");
                writetolog( logfile, statusMsg );
		Map<String, String> bulkImportProgressProps = new HashMap<>();
		bulkImportProgressProps.put("userNameForAudit", (String) this.additionalProps.get("userNameForAudit"));
		bulkImportProgressProps.put("hostNameForAudit", (String) this.additionalProps.get("hostNameForAudit"));
		bulkImportProgressProps.put("monitortype",  (String) this.additionalProps.get("monitortype"));
		bulkImportProgressProps.put("totalMonitors", (String) this.additionalProps.get("totalMonitors"));
		updateBulkImportMonitorProgressStatus(resid, (String) this.additionalProps.get("displayname"), progressStatus, statusMsg, progressStatusJsFilePath, bulkImportProgressProps);
    }


	/**
	 * Exact-match lookup of the URL in AM_URL. One row is enough to return true. A database error
	 * is printed and the method returns false, so the duplicate check treats errors as "not
	 * present".
	 */
	public static boolean checkIfMonitorAlreadyExists( String url ) {
      String qry = "select URLID from AM_URL where URL=?";
      PreparedStatement pst = null;
      ResultSet rs = null;
      try {
      	pst = AMConnectionPool.getPreparedStatement( qry );
      	pst.setString( 1, url );
		rs = pst.executeQuery();
		if ( rs.next() ) {
			return true;
		}
      } catch ( Exception e ) {
      	e.printStackTrace();
      } finally {
      	AMConnectionPool.closeResultSet( rs );
      	AMConnectionPool.closePreparedStatement( pst );
      }
      return false;
  }


	/**
	 * Creates a URL monitor directly: it rejects duplicates, creates the managed object and its
	 * attribute dependencies, maps a response-code threshold, stores the UrlConfiguration,
	 * associates groups, sets the display name, and writes the log line and progress record.
	 */
	public void discoverURL() {
		try {
			String displayname = (String) this.additionalProps.get("displayname");
			String url = (String) this.additionalProps.get("URLAddress");
			String checkfor = (String) this.additionalProps.get("Checkforcontent");
			String error_if_match = (String) this.additionalProps.get("Error_If_Match");
			String timeout = (String) this.additionalProps.get("Timeout");
			String username = (String) this.additionalProps.get("username");
			String password = (String) this.additionalProps.get("password");
			String pollinterval = (String) this.additionalProps.get("pollinterval");
			String method = (String) this.additionalProps.get("method");
			String wsbfrequestparams = (String) this.additionalProps.get("wsbfrequestparams");
			String monitorgroup = (String) this.additionalProps.get("monitorgroup");
			String monitorgroupid = (String) this.additionalProps.get("monitorgroupid");
			String logfile = (String) this.additionalProps.get("logfile");
                        // The progress path is read before any check, so the duplicate branch can
                        // report to the same file.
                        String progressStatusJsFilePath = (String) this.additionalProps.get("progressStatusJsFilePath");
                        String sslVersion = (String) this.additionalProps.get("sslVersion");
			// A missing or empty SSL version becomes "Auto".
			sslVersion = (sslVersion != null && !"".equals(sslVersion))?sslVersion:"Auto";
			String httpVersion = (String) this.additionalProps.get("httpVersion");
			// Enabled only when the value equals "true", ignoring case.
			boolean clientCertEnabled = this.additionalProps.get("clientCertEnabled") != null && "true".equalsIgnoreCase((String) this.additionalProps.get("clientCertEnabled"));
			String clientCertName = (String) this.additionalProps.get("clientCertName");
			String clientCertPassword = (String) this.additionalProps.get("clientCertPassword");
			// isCaseSensitive and isRegex must be present as Boolean objects. A missing key or a
			// String value throws here, and the outer catch prints it before anything is logged
			// for the row.
			boolean caseSensitive = (Boolean) this.additionalProps.get("isCaseSensitive");
			boolean isRegEx = (Boolean) this.additionalProps.get("isRegex");
			String userAgent = (String) this.additionalProps.get("userAgent");
			String payloadType = (String) this.additionalProps.get("payLoad");
			String customHeaders= (String)this.additionalProps.get("customHeaders");
			boolean verifyerror = true;
			String credType = (String) this.additionalProps.get("credType");
			String samlconfig =  (String) this.additionalProps.get("samlconfig");
			Map<String, String> bulkImportProgressProps = new HashMap<>();
			bulkImportProgressProps.put("userNameForAudit", (String) this.additionalProps.get("userNameForAudit"));
			bulkImportProgressProps.put("hostNameForAudit", (String) this.additionalProps.get("hostNameForAudit"));
			bulkImportProgressProps.put("monitortype",  (String) this.additionalProps.get("monitortype"));
			bulkImportProgressProps.put("totalMonitors", (String) this.additionalProps.get("totalMonitors"));
			// samlconfig must parse as a long. Otherwise, including when it is null, it becomes
			// "-1".
			try{
				Long.parseLong(samlconfig);
			}catch(Exception e) {
				samlconfig = "-1";
			}
			String credentialID = (String) this.additionalProps.get("credentialID");
			// An empty display name falls back to the URL itself.
			if (displayname.equals("")) {
				displayname = url;
			}
			// The threshold defaults to condition "GT" with value 200. A non-numeric httpvalue is
			// printed and leaves 200 in place.
			String httpcondition = "GT";
			int httpvalue = 200;
			if (additionalProps.containsKey("httpcondition")) {
				httpcondition = (String)additionalProps.get("httpcondition");
			}
			if (additionalProps.containsKey("httpvalue")) {
				try {
					httpvalue = Integer.parseInt((String)additionalProps.get("httpvalue"));
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			System.out.println("pollinterval for url "+pollinterval);
			System.out.println("timeout for url "+timeout);
			// The timeout is given in seconds and stored in milliseconds: "30" gives 30000. A null
			// or unparsable value gives 120000.
			int timeoutinint = 120000;
			try {
				timeoutinint = Integer.parseInt(timeout)*1000;
			} catch(Exception ex){ 
				timeoutinint = 120000; 
			}
			// One pair of surrounding double quotes is stripped from the user agent, so
			// "\"agent-x\"" becomes agent-x. Text quoted only on one side is left as it is.
			if (userAgent != null && userAgent.isEmpty() == false && userAgent.indexOf("\"") == 0 && userAgent.lastIndexOf("\"") == userAgent.length() - 1) {
				userAgent = userAgent.substring(1, userAgent.length()-1);
			}
			// cmType is "nocm" by default and "cm" for credManager. "samlAuth" gives "saml", swaps
			// credentialID for the SAML configuration ID and blanks the username and password, so
			// only the SAML reference is stored.
			String cmType = "nocm";
			if ("credManager".equalsIgnoreCase(credType)) { 
				cmType = "cm";
			} else if ("samlAuth".equalsIgnoreCase(credType)) {
				cmType = "saml";
				credentialID = samlconfig;
				username = "";
				password = "";
			}

			// Duplicates by exact URL are refused unless the global flag
			// am.url.allow.duplicates.13300 is true. The refusal is recorded as a failure with
			// resource ID -1.
			if(checkIfMonitorAlreadyExists(url) && !(DBUtil.getGlobalConfigValueasBoolean("am.url.allow.duplicates.13300"))) {
				String message = FormatUtil.getString("am.webclient.script.monitorexists")+" for "+url;
				writetolog(logfile, message);
				updateBulkImportMonitorProgressStatus(-1, displayname, MONITOR_IMPORT_FAILURE_STATUS, message, progressStatusJsFilePath, bulkImportProgressProps);
				return;
			}
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(url);
			ammo.setType("UrlMonitor");
			ammo.setDISPLAYNAME(displayname);
			ammo.setDESCRIPTION("URL Monitor for "+url);
			// Every step after this keys on ammo.getRESOURCEID(), read after create.
			dao.create(ammo);
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addInterDependentAttributes(ammo.getRESOURCEID());
			adder.addDependentAttributes(5, ammo.getRESOURCEID());
			// Points the response-code attribute of this monitor at a shared threshold profile for
			// httpcondition and httpvalue.
			configureThreshold(ammo.getRESOURCEID(), httpcondition, httpvalue);
			// The poll interval is multiplied from seconds to milliseconds as an int: "300" gives
			// 300000.
			UrlConfiguration urlmonitor = 
				new UrlConfiguration(ammo.getRESOURCEID(),url,username,password,wsbfrequestparams,method,checkfor,Integer.parseInt(pollinterval)*1000);
			urlmonitor.setUnAvailabilityString(error_if_match);
			urlmonitor.setTimeout(timeoutinint);
			urlmonitor.setVerifyerror(verifyerror);
			urlmonitor.setCaseSensitive(caseSensitive);
			urlmonitor.setRegEx(isRegEx);
			urlmonitor.setUserAgent(userAgent);
			urlmonitor.setSslVersion(sslVersion);
			urlmonitor.setHttpVersion(httpVersion);
			urlmonitor.setClientCertEnabled(clientCertEnabled);
			urlmonitor.setClientCertName(clientCertName);
			urlmonitor.setClientCertPassword(clientCertPassword);
			urlmonitor.setCMValue(Long.parseLong(credentialID));
			urlmonitor.setPayloadType(payloadType);
			urlmonitor.setCustomHeaders(customHeaders);
			urlmonitor.setCmType(cmType);
                        
			// Persisting the configuration gives it a stored row keyed by the managed object's
			// resource ID.
			UrlConfigurationDao urldao = UrlConfigurationDao.getUrlConfigurationDao();
			urldao.create(urlmonitor); 
                        
			// The same settings are applied to a UrlMonitor, with the poll interval computed as a
			// long.
			UrlMonitor monitor = new UrlMonitor(ammo.getRESOURCEID(),url,username,password,wsbfrequestparams,method,checkfor, Long.parseLong(pollinterval)*1000 , false );
			monitor.setUnAvailabilityString(error_if_match);
			monitor.setTimeout(timeoutinint);
			monitor.setVerifyerror(verifyerror);
			monitor.setClientCertEnabled(clientCertEnabled);
			monitor.setClientCertName(clientCertName);
			monitor.setClientCertPassword(clientCertPassword);
			monitor.setCMValue(Long.parseLong(credentialID));
			monitor.setCaseSensitive(caseSensitive);
			monitor.setRegEx(isRegEx);
			monitor.setUserAgent(userAgent);
			monitor.setSslVersion(sslVersion);
			monitor.setHttpVersion(httpVersion);
			monitor.setPayloadType(payloadType);
			monitor.setCustomHeaders(customHeaders);
			monitor.setCmType(cmType);
							
			// The data-collection flag is set before group association and the display-name
			// update.
			NewMonitorUtil.updateDCStarted(2,ammo.getRESOURCEID());
			// Unlike discoverWebServices, the ID list takes precedence here, and the group name is
			// used only when no ID is given.
			if(monitorgroupid != null && !monitorgroupid.trim().equals("")){
				this.associateToMonitorGroup(monitorgroupid,String.valueOf(ammo.getRESOURCEID()),true);
			}
			else if(monitorgroup != null && !monitorgroup.trim().equals("")){
				this.associateToMonitorGroup(monitorgroup,String.valueOf(ammo.getRESOURCEID()));
			} 
                        
			// Rewrites DISPLAYNAME, which create set from the display name given above, and
			// records the literal update through updateDisplayName.
			this.updateDisplayName(displayname, String.valueOf(ammo.getRESOURCEID()));
			String message = FormatUtil.getString("am.webclient.admin.bulkimport.logfile.url.success.text", new String[]{url});
			writetolog(logfile,message);
                        updateBulkImportMonitorProgressStatus(ammo.getRESOURCEID(), displayname, MONITOR_IMPORT_SUCCESS_STATUS, message, progressStatusJsFilePath, bulkImportProgressProps);
			// Tracking and the addition log run only for a positive resource ID.
			if ( ammo.getRESOURCEID() > 0 ) {
		                TrackerUtil.newMonitorAddSucceed();
				AppManagerUtil.logMonitorAdditon(Integer.toString(ammo.getRESOURCEID()), this.additionalProps.get("userNameForAudit")+ " using "+BULKDISCOVERY);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Turns the row into form fields and posts them to the local AddMonitor JSON endpoint,
	 * authenticated with currentUser's API key. The JSON reply decides the success or failure
	 * record. The resource ID is not read from the reply, so the progress record carries -1 in
	 * both cases.
	 */
	public void discoverFileDirectory() {
		try
		{
			String displayname = (String) this.additionalProps.get("displayname");
			String type = (String) this.additionalProps.get("type");
			String serversite = (String) this.additionalProps.get("serversite");
			String filepath = (String) this.additionalProps.get("filepath");
			String fileDirAge = (String) this.additionalProps.get("fileDirAge");
			String selectMonStatus = (String) this.additionalProps.get("selectMonStatus");
			String selectChangeType = (String) this.additionalProps.get("selectChangeType");
			String timeval = (String) this.additionalProps.get("timeval");
			String timeUnit = (String) this.additionalProps.get("timeUnit");
			String checkAvailability = (String) this.additionalProps.get("checkAvailability");
			String choosehost = (String) this.additionalProps.get("choosehost");
			String host = (String) this.additionalProps.get("host");
			String monitoringmode = (String) this.additionalProps.get("monitoringmode");
			String username = (String) this.additionalProps.get("username");
			String password = (String) this.additionalProps.get("password");
			String prompt = (String) this.additionalProps.get("prompt");
			String port = (String) this.additionalProps.get("port");
			String contentChk = (String) this.additionalProps.get("contentChk");
			String fileCheckType = (String) this.additionalProps.get("fileCheckType");
			String ccontent = (String) this.additionalProps.get("ccontent");
			String clearAlerts= (String) this.additionalProps.get("clearAlerts");
			String filterFiles= (String) this.additionalProps.get("filterFiles");
			String monitorgroupid=(String) this.additionalProps.get("monitorgroupid");
			String pollinterval=(String) this.additionalProps.get("pollinterval");
			String timeout = (String) this.additionalProps.get("timeout");
			String credentialID=(String) this.additionalProps.get("credentialID");
			String logfile = (String) this.additionalProps.get("logfile");
			String currentUser = (String) this.additionalProps.get("currentUser");
		
			Map<String, String> bulkImportProgressProps = new HashMap<>();
			bulkImportProgressProps.put("userNameForAudit", (String) this.additionalProps.get("userNameForAudit"));
			bulkImportProgressProps.put("hostNameForAudit", (String) this.additionalProps.get("hostNameForAudit"));
			bulkImportProgressProps.put("monitortype",  (String) this.additionalProps.get("monitortype"));
			bulkImportProgressProps.put("totalMonitors", (String) this.additionalProps.get("totalMonitors"));

			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(AMLog.getLogLevel()==4);
			// The request carries the API key of the importing user, so the endpoint handles it
			// under that user.
			String apiKey = APIRequestHandler.getInstance().getapiKey(currentUser);
			String urlpath = "/AppManager/json/AddMonitor";
			HashMap<String,String> queryParams = new HashMap<String,String>();
			queryParams.put("apikey", apiKey);
			queryParams.put("type", type);
			queryParams.put("displayname", displayname);
			queryParams.put("serversite", serversite);
			queryParams.put("filepath", filepath);
			queryParams.put("fileDirAge", fileDirAge);
			queryParams.put("selectMonStatus", selectMonStatus);
			queryParams.put("selectChangeType", selectChangeType);
			queryParams.put("timeval", timeval);
			queryParams.put("timeUnit", timeUnit);
			queryParams.put("checkAvailability", checkAvailability);
			queryParams.put("choosehost", choosehost);
			queryParams.put("host", host);
			queryParams.put("monitoringmode", monitoringmode);
			// A username and password are sent only when credentialID is blank. Only the password
			// is URL-encoded. credentialID must be non-null.
			if(credentialID.trim().isEmpty()){
				queryParams.put("username", username);
				queryParams.put("password", AMSecurityUtil.encodeURL(password));
			} 
			queryParams.put("prompt", prompt);
			queryParams.put("port", port);
			queryParams.put("contentChk", contentChk);
			queryParams.put("fileCheckType", fileCheckType);
			// Values longer than two characters lose their first and last characters, so "[abc]"
			// becomes "abc". "[]" and shorter values pass unchanged.
			queryParams.put("ccontent", ccontent.length()>2?ccontent.substring(1, ccontent.length()-1):ccontent);
			queryParams.put("clearAlerts", clearAlerts);
			queryParams.put("filterFiles", filterFiles.length()>2?filterFiles.substring(1, filterFiles.length()-1):filterFiles);
			// Every double quote is removed from the group ID list, so "\"12,14\"" becomes
			// "12,14".
			queryParams.put("groupID", monitorgroupid.contains("\"")?monitorgroupid.replace("\"", ""):monitorgroupid);
			queryParams.put("pollInterval", pollinterval);
			queryParams.put("timeout", timeout);
			queryParams.put("credentialID", credentialID);
			urlUtil.setFormSubmissionData("P", queryParams);
			urlUtil.setResponseType("J");
			// The target is this server's own host name, on the port from the ssl.port system
			// property. A missing property makes parseInt throw, and the outer catch prints it.
			String hostName = com.adventnet.appmanager.util.Constants.getAppHostName();
			String webPort  = System.getProperty("ssl.port");
			HashMap<String,Object> urlResponse = urlUtil.getData(hostName, Integer.parseInt(webPort), true, null, null, urlpath);
			String htmlResponse = (String) urlResponse.get("htmlresponse");
                        String progressStatusJsFilePath = (String) this.additionalProps.get("progressStatusJsFilePath");
			// A null or blank reply is a failure.
			if(htmlResponse != null && !htmlResponse.trim().isEmpty()){
			try{
				JSONObject jsObj = new JSONObject(htmlResponse.trim());
				String responseCode = jsObj.optString("response-code");
				// Only response-code "4000" counts as success.
				if("4000".equals(responseCode)){
					String message = displayname + " of type File / Directory is added successfully.";
					writetolog(logfile,message);				
					updateBulkImportMonitorProgressStatus(-1, displayname, MONITOR_IMPORT_SUCCESS_STATUS, message, progressStatusJsFilePath, bulkImportProgressProps);
				} else{
					// A failure record is written only when response.result[0].message exists.
					// Other error shapes write nothing for the row.
					JSONObject responseObj = jsObj.optJSONObject("response");
					if(responseObj!=null && responseObj.has("result")){
					JSONArray resultArray = responseObj.optJSONArray("result");
					if(resultArray!=null && resultArray.length() > 0){
						JSONObject messageObj = resultArray.optJSONObject(0);
						if(messageObj!=null && messageObj.has("message")){
							String message = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'. "+messageObj.optString("message");
							writetolog(logfile,message);
							updateBulkImportMonitorProgressStatus(-1, displayname, MONITOR_IMPORT_FAILURE_STATUS, message, progressStatusJsFilePath, bulkImportProgressProps);							
						}
					}
					}
				}
			}catch(Exception e){
			    e.printStackTrace();
			}

			}else{
				String message = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.";
				writetolog(logfile,message);				
				updateBulkImportMonitorProgressStatus(-1, displayname, MONITOR_IMPORT_FAILURE_STATUS, message, progressStatusJsFilePath, bulkImportProgressProps);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}



	/**
	 * The row is validated first. Types registered as custom monitors go to addConfMonitor; all
	 * others go to HostDiscoveryHandler.discoverHost, followed by post-discovery setup and a log
	 * line and progress record.
	 */
	public void discoverMonitor() {
		String progressStatusJsFilePath = ""; 
		String monitorDisplayName = "";
		// The progress path and display name are read before the try block, so they keep their
		// values for the whole method.
		progressStatusJsFilePath = (String)this.additionalProps.get("progressStatusJsFilePath");
		monitorDisplayName =  (String) this.additionalProps.get("displayname");
		try	{
			String monitortype = (String) this.additionalProps.get("monitortype");

                        /*Validating the monitor properties before discovery*/
			String error=propertiesValidation(monitortype);
			String logfile = (String) this.additionalProps.get("logfile");
			if(error != null) {
				String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" :"+FormatUtil.getString("Failed")+"\t"+FormatUtil.getString("Host")+" : "+this.dcprop.getProperty("givenhost")+"\t"+FormatUtil.getString("am.webclient.hostdiscovery.port")+" : "+this.dcprop.getProperty("PORT")+"\t"+FormatUtil.getString("Description")+" : "+error;
				this.writetolog(logfile, logmessage);
				return;
			}

			boolean successful = true;
			// Membership in the custom-monitor table is what routes a type to addConfMonitor.
			Hashtable confmonitors = Constants.getCustomMonitors();
			if(confmonitors.keySet().contains(monitortype)) {
				// Custom monitors use the "DisplayName" key, not "displayname".
				monitorDisplayName = (String)this.additionalProps.get("DisplayName");
	        try {
                this.addConfMonitor();
              
	        } catch (Exception e) {
                e.printStackTrace();
            }
			}else {
				HostDiscoveryHandler addhostfordiscovery = new HostDiscoveryHandler();
				String monitorgroup = (String)this.additionalProps.get("monitorgroup");
				// Note the "monitorgroupId" key. Its presence alone, even as an empty string,
				// selects ID-based association, and associateToMonitorGroup then ignores a blank
				// value.
				String monitorGroupId = (String) this.additionalProps.get("monitorgroupId");
				boolean isMGId = false;
				if(monitorGroupId != null) {
					isMGId = true;
				}
				boolean isTestAvailability = false;        
				Hashtable configuredList = (Hashtable)this.additionalProps.get("configuredList");
				int resid = -1;
				// An exception from discovery counts as failure.
				try {
					successful = addhostfordiscovery.discoverHost(configuredList,this.dcprop,isTestAvailability);                
				}catch(Exception ex) {
					successful = false;
					ex.printStackTrace();
				}
				

				// For every type except Ping Monitor, an "id" in dcprop after discovery makes the
				// row count as successful, whatever discoverHost returned.
				if(this.dcprop.get("id") !=null && !(monitortype.equals("Ping Monitor"))){
					successful = true;
				}

				String description="";
				String resourceID=null; 
				if(successful){
					// resid is never reassigned, so a Ping Monitor is reported with resource ID
					// "-1".
					if(monitortype.equals("Ping Monitor")){
						resourceID=String.valueOf(resid); 
					}else{
						resourceID=(String) this.dcprop.get("id"); 
					}
                    String applicationDiscovery_status = this.dcprop.getProperty("applicationDiscovery_status");
                    // Application discovery runs only when applicationDiscovery_status is "yes",
                    // ignoring case. The thread-local user and host are set first, so work done on
                    // this thread is attributed to the importing user.
                    if(applicationDiscovery_status != null && applicationDiscovery_status.equalsIgnoreCase("yes")) {
                    	if(this.additionalProps.get("userNameForAudit")!=null){
        					MyThreadLocal.setUserName((String) this.additionalProps.get("userNameForAudit"));
                    	}
                    	if(this.additionalProps.get("hostNameForAudit")!=null){
        					MyThreadLocal.setHostName((String) this.additionalProps.get("hostNameForAudit"));
                    	}
                        String os = this.dcprop.getProperty("os");
                        String hostName = this.dcprop.getProperty("ndhost");
                        PerformApplicationDiscovery.startApplicationDiscovery(resourceID, monitorDisplayName, hostName, os);
                    }
                    // Connection options for MSSQLDB are kept in static maps keyed by resource ID.
                    if(resourceID != null && monitortype.equals("MSSQLDB")){
						AMResourceConfigUtil.sslEncryptionVsResID.put(Long.valueOf(resourceID), (String)this.dcprop.get("encryption"));
						AMResourceConfigUtil.authTypeVsResID.put(Long.valueOf(resourceID), (String)this.dcprop.get("authType"));
						AMResourceConfigUtil.driverForDBConnectionVsResID.put(Long.valueOf(resourceID), (String)this.dcprop.get("driverType"));
					}
					if(resourceID != null && ("MYSQLDB".equals(monitortype) || "DB2".equals(monitortype))){
						// String.valueOf turns a missing useSSL into the text "null".
						AMResourceConfigUtil.sslEncryptionVsResID.put(Long.parseLong(resourceID),String.valueOf(this.dcprop.get("useSSL")));
					}
					if(resourceID != null && "MYSQLDB".equals(monitortype)){
						AMResourceConfigUtil.discoverClusterVsResID.put(Long.parseLong(resourceID),String.valueOf(this.dcprop.get("discoverCluster")));
					}
					// The ID list wins when the "monitorgroupId" key is present; otherwise the
					// group name is used.
					if(isMGId) {
						this.associateToMonitorGroup(monitorGroupId,resourceID,isMGId);
					}else {
						this.associateToMonitorGroup(monitorgroup,resourceID);
					}
					this.updateDisplayName((String) this.additionalProps.get("displayname"),resourceID);
					description = "Resourceid="+resourceID;
					TrackerUtil.newMonitorAddSucceed();
		                        // SYSTEM rows are logged through logMOaddition, together with the
		                        // resourceType from dcprop; other types use logMonitorAdditon.
		                        if(monitortype.equals("SYSTEM")) {
					AppManagerUtil.logMOaddition(resourceID, "-1", this.additionalProps.get("userNameForAudit")+ " using "+BULKDISCOVERY,this.dcprop.getProperty("resourceType"));
				}
				  else {
					AppManagerUtil.logMonitorAdditon(resourceID, this.additionalProps.get("userNameForAudit")+ " using "+BULKDISCOVERY);
				     }
				}else{
					// The failure description is the "error" value in dcprop.
					description = this.dcprop.getProperty("error");
				}

				String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" :";
				int status = -1;
				if(successful) {
					status = MONITOR_IMPORT_SUCCESS_STATUS;
					logmessage = logmessage + FormatUtil.getString("Success");
				}
				else {
					status = MONITOR_IMPORT_FAILURE_STATUS;
					// Forcing "-1" makes the progress record show no resource on failure.
					resourceID = "-1";
					logmessage = logmessage + FormatUtil.getString("Failed");	  
				}
				logmessage = logmessage + "\t"+FormatUtil.getString("Host")+" : "+this.dcprop.getProperty("givenhost")+"\t"+FormatUtil.getString("am.webclient.hostdiscovery.port")+" : "+this.dcprop.getProperty("PORT")+"\t"+FormatUtil.getString("Description")+" : "+FormatUtil.getString(description);
				this.writetolog(logfile, logmessage);
				Map<String, String> bulkImportProgressProps = new HashMap<>();
				bulkImportProgressProps.put("userNameForAudit", (String) this.additionalProps.get("userNameForAudit"));
				bulkImportProgressProps.put("hostNameForAudit", (String) this.additionalProps.get("hostNameForAudit"));
				bulkImportProgressProps.put("monitortype",  (String) this.additionalProps.get("monitortype"));
				bulkImportProgressProps.put("totalMonitors", (String) this.additionalProps.get("totalMonitors"));
				// Both the success and failure outcomes of host discovery reach this progress
				// record.
				updateBulkImportMonitorProgressStatus(AMSecurityUtil.parseLong(resourceID), monitorDisplayName, status, logmessage, progressStatusJsFilePath, bulkImportProgressProps);			
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

    /*Method for properties validation*/
    private String propertiesValidation(String monitorType){
        // Returns the message of the first failing check, or null when the row is valid or the
        // type has no checks. An exception is printed and gives null.
        String error=null;
        try{
            // For these two types the host is checked first, and the instance only when the host
            // passes.
            if("MYSQLDB".equals(monitorType) || "MSSQLDB".equals(monitorType)){
                String host= this.dcprop.getProperty("givenhost");
                String instance=this.dcprop.getProperty("instance");
                // The default pattern, kept for MSSQLDB, requires a letter or underscore first,
                // then up to 128 characters from letters, digits and @ $ # _ -. "Sales_DB" passes;
                // "1db" fails.
                String DBName_regex = "^[\\p{L}\\_][\\p{L}\\p{N}@$#\\_\\-]{0,128}$"; //No I18N
                if("MYSQLDB".equals(monitorType)){
					// MYSQLDB also accepts a digit or $ as the first character, and later spaces,
					// brackets, braces, parentheses, * : and dots.
					DBName_regex = "^[\\p{L}\\p{N}\\_$][\\p{L}\\p{N}@$#\\_\\*\\(\\)\\-\\ \\{\\[\\}\\]\\:\\.]{0,128}$"; //No I18N
				}
                // The host must be 1 to 1024 characters drawn from letters, digits, - . _ : [ ]
                // and backslash. "db-01.corp" and "[::1]" pass; "db host" fails on its space.
                if( host!= null && !AMSecurityUtil.matchPattern(host, "^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]\\\\]{1,1024}$")){ //No I18N
                    AMLog.debug("BulkDiscoveryJob : propertiesValidation The host did not match with regex");
                    error=FormatUtil.getString("am.webclient.traplistener.validname");
                }else if(instance != null && !"".equals(instance) && !AMSecurityUtil.matchPattern(instance, DBName_regex)){ //No I18N
                    AMLog.debug("BulkDiscoveryJob : propertiesValidation : The instance didnt match with regex");
                    error=FormatUtil.getString("am.webclient.hostdiscovery.alert.instancename");
                }
            }else if("AS400DB2".equals(monitorType)){
	                // This type reads the host from "HostName", not "givenhost".
	                String host= this.dcprop.getProperty("HostName");
					String username=this.dcprop.getProperty("username");
	                String password=this.dcprop.getProperty("password");
	            	if( host!= null && !AMSecurityUtil.matchPattern(host, "^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]\\\\]{1,1024}$")){
	                    AMLog.debug("REST API : The host did not match with regex");
	                    error=FormatUtil.getString("am.webclient.traplistener.validname");
	                }else if(username != null && !AMSecurityUtil.matchPattern(username, "^[\\p{L}\\p{N}\\`\\~\\!\\@\\#\\$\\%\\^\\*\\(\\)\\-\\_\\=\\+\\ \\{\\[\\}\\]\\|\\\\\\:\\'\\\"\\<\\,\\>\\.\\?\\/]{1,1024}$")){
	                    AMLog.debug("BulkDiscoveryJob : propertiesValidation : The username didnt match with regex");
	                    error=FormatUtil.getString("am.webclient.traplistener.alert.invalid.username");
	                }else if(password != null && !AMSecurityUtil.matchPattern(password, "^[\\p{L}\\p{N}\\`\\~\\!\\@\\#\\$\\&\\;\\%\\^\\*\\(\\)\\-\\_\\=\\+\\ \\{\\[\\}\\]\\|\\\\\\:\\'\\\"\\<\\,\\>\\.\\?\\/]{1,1024}$")) {//ampersand allowed for password
	                    AMLog.debug("BulkDiscoveryJob : propertiesValidation : The password didnt match with regex");
	                    error=FormatUtil.getString("am.webclient.hostdiscovery.alert.password");
	                }
        

            }
              else if("SapHana".equalsIgnoreCase(monitorType)){
	                
					String instance=this.dcprop.getProperty("instance");
					// For this type the instance is required, since null fails. It must be a
					// letter followed by up to 63 letters, digits or underscores, and the type
					// name matches ignoring case.
					if(instance == null || !SecurityUtil.matchPattern(instance, "^[A-Za-z][A-Za-z0-9\\_]{0,63}$")) {
						AMLog.debug("BulkDiscoveryJob : propertiesValidation : The instance didnt match with regex");
						error=FormatUtil.getString("am.saphana.dbname.invalid");
					}
            }
              else if("DB2".equals(monitorType)){
                String instance=this.dcprop.getProperty("instance");
                // The pattern is applied only when SecurityUtil.isValid accepts the instance: a
                // letter or @ # $ first, then up to 128 alphanumerics or @ # $.
                if(SecurityUtil.isValid(instance) && !SecurityUtil.matchPattern(instance, "^[a-zA-Z@#$][a-zA-Z0-9@#$]{0,128}$")){
	                AMLog.debug("BulkDiscoveryJob : propertiesValidation : The instance didnt match with regex");
	                error=FormatUtil.getString("am.webclient.hostdiscovery.alert.instancename");
            }
            }
             else if("ORACLE-DB-server".equals(monitorType) || "ORACLE-RAC".equals(monitorType)){
	            	String instance=this.dcprop.getProperty("instance");
		            // Either 1 to 20 alphanumerics, or a letter followed by up to 256 of
		            // alphanumerics and _ $ # ., so "ORCL1" and "sales.db" pass.
		            if(SecurityUtil.isValid(instance) && !SecurityUtil.matchPattern(instance, "^([a-zA-Z0-9]{1,20}|[a-zA-Z][a-zA-Z0-9_$#.]{0,256})$")){
			            AMLog.debug("BulkDiscoveryJob : propertiesValidation : The instance didnt match with regex");
			            error=FormatUtil.getString("am.webclient.hostdiscovery.alert.instancename");
		            }
			 }
            else if(monitorType.toLowerCase().indexOf("sybase") != -1){
	                 String instance = this.dcprop.getProperty("instance");
	                if(SecurityUtil.isValid(instance) && !SecurityUtil.matchPattern(instance, "^[\\p{L}_@#][\\p{L}\\p{N}_$@#]{0,256}$")) {
	                    AMLog.debug("BulkDiscoveryJob : propertiesValidation : The instance didnt match with regex");
	                    error = FormatUtil.getString("am.webclient.hostdiscovery.alert.instancename");
	                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return error;
    }

	/**
	 * Trims the value, then removes one enclosing pair of double quotes or square brackets.
	 * "[a,b]" gives a,b, and "\"x\"" gives x. Only one layer goes: "[\"x\"]" gives "x" with its
	 * quotes kept. The input must be non-null.
	 */
	public String removeDoubleQuotesAndBrackets(String str) {
		str = str.trim();
		if(str.startsWith("\"") && str.endsWith("\"") || str.startsWith("[") && str.endsWith("]")) {
			str = str.substring(1 , str.length()-1);
		}
		return str;
	}

	/**
	 * Posts the row to the local AddMonitor JSON endpoint under the importing user's API key,
	 * adding numbered per-table fields when the script writes tabular output, and turns the JSON
	 * reply into a log line and progress record. The resource ID is not read from the reply, so
	 * records carry -1.
	 */
	public void discoverScriptMonitor(){
		try{
			HashMap<String,String> queryParams = new HashMap<String,String>();
			String displayname = (String) this.additionalProps.get("displayname");
			String serverPath = (String) this.additionalProps.get("serverpath");
			String hostname = (String) this.additionalProps.get("hostname");
			String workingDir = (String) this.additionalProps.get("workingDir");
			String serversite = (String) this.additionalProps.get("serversite");
			String timeout = (String) this.additionalProps.get("timeout");
			String pollinterval = (String) this.additionalProps.get("pollinterval");
			String type = (String) this.additionalProps.get("monitortype");
			String logfile = (String) this.additionalProps.get("logfile");
			String choosehost = (String) this.additionalProps.get("choosehost");
			String monitoringMode = (String) this.additionalProps.get("monitoringMode");
			String mode = (String) this.additionalProps.get("mode");
			String isCommand = (String) this.additionalProps.get("isCommand");
			String username = (String) this.additionalProps.get("username");
			String password = (String) this.additionalProps.get("password");
			String prompt = (String) this.additionalProps.get("prompt");
			String port = (String) this.additionalProps.get("port");
			String opfile = (String) this.additionalProps.get("opfile");
			String outputfile = (String) this.additionalProps.get("outputfile");
			String manageTableRow= (String) this.additionalProps.get("manageTableRow");
			String healthTableRow= (String) this.additionalProps.get("healthTableRow");
			// These values go through removeDoubleQuotesAndBrackets, so they must be present in
			// additionalProps.
			String string_att= removeDoubleQuotesAndBrackets((String) this.additionalProps.get("string_att"));
			String numeric_att =  removeDoubleQuotesAndBrackets((String) this.additionalProps.get("numeric_att"));
			String message =(String)this.additionalProps.get("message");
			String delimiter =  removeDoubleQuotesAndBrackets((String) this.additionalProps.get("delimiter"));
			String credentialID =  (String) this.additionalProps.get("credentialID");
			String monitorgroupid = removeDoubleQuotesAndBrackets((String) this.additionalProps.get("MonitorGroupID"));
			String currentUser = (String) this.additionalProps.get("user");
			String globalseverity = (String) this.additionalProps.get("globalseverity");
			Map<String, String> bulkImportProgressProps = new HashMap<>();
			bulkImportProgressProps.put("userNameForAudit", (String) this.additionalProps.get("userNameForAudit"));
			bulkImportProgressProps.put("hostNameForAudit", (String) this.additionalProps.get("hostNameForAudit"));
			bulkImportProgressProps.put("monitortype",  (String) this.additionalProps.get("monitortype"));
			bulkImportProgressProps.put("totalMonitors", (String) this.additionalProps.get("totalMonitors"));
			// opfile must be non-null. With "true", the table row count and table definitions are
			// sent as well.
			if ( opfile.equalsIgnoreCase( "true" ) ) {
				String table_row = (String) this.additionalProps.get("table_row");
				String tablesPresent = ( String )  this.additionalProps.get("TablesPresent");
				queryParams.put("tablespresent", tablesPresent);
				queryParams.put("table_row",table_row);
				// tableattributes is a JSON array with one object per table. Element i produces
				// table, stringatt, numericatt, cdl and pcatt fields, numbered from 1.
				String tableAttributes = removeDoubleQuotesAndBrackets((String) this.additionalProps.get("tableattributes"));
				try {
					if(tableAttributes != null && !tableAttributes.equals("")){
						queryParams.put("manageTableRow", manageTableRow);
						queryParams.put("healthTableRow", healthTableRow);
						JSONArray jsonArr = new JSONArray(tableAttributes);
						// The array length must equal table_row. For example, table_row "2" with a
						// three-element array logs an error and sends no per-table fields, but the
						// request is still posted.
						if(jsonArr.length() != Integer.parseInt(table_row)) {
							writetolog(logfile,"Displayname : "+displayname+" : Error : Table row length and the tablenames in JSON format should be same");
						}
						else if(table_row != null && !table_row.equals("")) {
							for(int i = 0; i < jsonArr.length(); i++) {
								JSONObject jsonOb = jsonArr.optJSONObject(i);
								queryParams.put("table"+(i+1), jsonOb.optString("tablename"));
								queryParams.put("stringatt"+(i+1), jsonOb.optString("stringatt"));
								// All quotes are removed first, then one bracket layer, so
								// "[\"a\",\"b\"]" becomes a,b.
								String stringatt = removeDoubleQuotesAndBrackets(jsonOb.optString("stringatt").replaceAll("\"",""));
								String numericatt = removeDoubleQuotesAndBrackets(jsonOb.optString("numericatt").replaceAll("\"",""));
								String pcatt = removeDoubleQuotesAndBrackets(jsonOb.optString("uniqueatt").replaceAll("\"",""));
								String columnDelimiter = removeDoubleQuotesAndBrackets(jsonOb.optString("coldelimiter").replaceAll("\"",""));
								// Overwrites the raw stringatt value put a few lines above with
								// the trimmed, URL-encoded form.
								queryParams.put("stringatt"+(i+1), AMSecurityUtil.encodeURL(stringatt));
								queryParams.put("numericatt"+(i+1), AMSecurityUtil.encodeURL(numericatt));
								queryParams.put("cdl"+(i+1), AMSecurityUtil.encodeURL(columnDelimiter));
								queryParams.put("pcatt"+(i+1), AMSecurityUtil.encodeURL(pcatt));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("Error occurred in Script Monitor Bulk Import : Displayname : "+displayname+" : tableAttributes : "+tableAttributes);
					writetolog(logfile,"Displayname : "+displayname+" : Error in parsing Table Attributes : "+e.getMessage());
				}
			}
			queryParams.put("groupID", monitorgroupid);
			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(AMLog.getLogLevel()==4);
			String apiKey = APIRequestHandler.getInstance().getapiKey(currentUser);
			String urlpath = "/AppManager/json/AddMonitor";
			queryParams.put("apikey", apiKey);
			queryParams.put("type", type);
			queryParams.put("displayname", displayname);
			queryParams.put("host", hostname);
			queryParams.put("serversite", serversite);
			queryParams.put("pollInterval", pollinterval);
			queryParams.put("timeout", timeout);
			queryParams.put("serverpath", AMSecurityUtil.encodeURL(serverPath));
			queryParams.put("workingdirectory", AMSecurityUtil.encodeURL(workingDir));
			queryParams.put("choosehost", choosehost);
			queryParams.put("monitoringmode", monitoringMode);
			queryParams.put("mode", mode);
			// Credentials are sent only when credentialID is null, empty or "-1". In this path the
			// username is URL-encoded as well as the password.
			if(credentialID == null || credentialID.equals("") || credentialID.equals("-1")){
				queryParams.put("username", AMSecurityUtil.encodeURL(username));
				queryParams.put("password", AMSecurityUtil.encodeURL(password));
			} 
			queryParams.put("prompt", AMSecurityUtil.encodeURL(prompt));
			queryParams.put("port", port);
			queryParams.put("opfile", opfile);
			queryParams.put("string_att", AMSecurityUtil.encodeURL(string_att));
			queryParams.put("numeric_att", AMSecurityUtil.encodeURL(numeric_att));
			queryParams.put("message", AMSecurityUtil.encodeURL(message));
			queryParams.put("delimiter", AMSecurityUtil.encodeURL(delimiter));
			queryParams.put("outputfile", AMSecurityUtil.encodeURL(outputfile));
			queryParams.put("isCommand", isCommand);
			queryParams.put("credentialID", credentialID);
			queryParams.put("globalseverity", globalseverity);
			urlUtil.setFormSubmissionData("P", queryParams);
			urlUtil.setResponseType("J");
			urlUtil.encodedPostPayload(true);
			String hostName = com.adventnet.appmanager.util.Constants.getAppHostName();
			String webPort  = System.getProperty("ssl.port");
			HashMap<String,Object> urlResponse = urlUtil.getData(hostName, Integer.parseInt(webPort), true, null, null, urlpath);
			String htmlResponse = (String) urlResponse.get("htmlresponse");
            String progressStatusJsFilePath = (String) this.additionalProps.get("progressStatusJsFilePath");
			AMLog.debug("API Response of Script Monitor Bulk Import : Displayname :  " + displayname + " - Response : " + htmlResponse);
			// An empty reply, a non-"4000" code with a result entry, and an unparsable reply all
			// produce failure records.
			if(htmlResponse != null && !htmlResponse.isEmpty()){
				try{
					JSONObject jsObj = new JSONObject(htmlResponse);
					JSONObject responseObj = jsObj.optJSONObject("response");
					String responseCode = jsObj.optString("response-code");
					if("4000".equals(responseCode)){
						String progressStatusMessage= FormatUtil.getString("am.restapi.scriptmonitor.success.message", new String[]{displayname});
						writetolog(logfile,progressStatusMessage);
						updateBulkImportMonitorProgressStatus( -1, displayname, MONITOR_IMPORT_SUCCESS_STATUS, progressStatusMessage, progressStatusJsFilePath, bulkImportProgressProps );
					}else{
						if(responseObj != null && responseObj.has("result")) {
							JSONArray resultArray = responseObj.optJSONArray("result");
							if(resultArray != null && resultArray.length() > 0) {
								JSONObject messageObj = resultArray.optJSONObject(0);
								// An empty message is replaced by the generic failure text.
								String errorMessage =messageObj.optString("message");
								if(errorMessage.equals("")){
									errorMessage = FormatUtil.getString("am.restapi.scriptmonitor.failure.message");
								}
								String progressStatusMessage= FormatUtil.getString("am.restapi.scriptmonitor.displayname")+" "+displayname+" - "+ errorMessage;
								writetolog(logfile,progressStatusMessage);
								updateBulkImportMonitorProgressStatus( -1, displayname, MONITOR_IMPORT_FAILURE_STATUS, progressStatusMessage, progressStatusJsFilePath, bulkImportProgressProps );
							}
						}
					}
				}catch(Exception e){
					String progressStatusMessage= FormatUtil.getString("am.restapi.scriptmonitor.displayname")+" "+displayname+" : "+ FormatUtil.getString("am.restapi.scriptmonitor.failure.message");
					writetolog(logfile,progressStatusMessage);
					updateBulkImportMonitorProgressStatus( -1, displayname, MONITOR_IMPORT_FAILURE_STATUS, progressStatusMessage, progressStatusJsFilePath, bulkImportProgressProps );
					AMLog.debug("Exception : Script Monitor Bulk Import : Displayname :  " + displayname + " - Response : " + htmlResponse + " Exception :" + e);
					e.printStackTrace();
				}
			}else{
				String progressStatusMessage= FormatUtil.getString("am.restapi.scriptmonitor.displayname")+" "+displayname+" : "+FormatUtil.getString("am.restapi.scriptmonitor.failure.message");
				writetolog(logfile,progressStatusMessage);
				updateBulkImportMonitorProgressStatus( -1, displayname, MONITOR_IMPORT_FAILURE_STATUS, progressStatusMessage, progressStatusJsFilePath, bulkImportProgressProps );
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Sets DISPLAYNAME through a prepared statement, then hands the equivalent literal statement
	 * to EnterpriseUtil.addUpdateQueryToFile. A null or empty name or ID only prints and returns.
	 */
	public void updateDisplayName(String displayname,String resourceid) {
		PreparedStatement ps = null;
		try {
			if(displayname == null || displayname.equals("") || resourceid == null|| resourceid.equals(""))
			{
				System.out.println("Display Name error :"+displayname);
				return;
			}
			ps=AMConnectionPool.getPreparedStatement("update AM_ManagedObject set DISPLAYNAME=? where RESOURCEID=?");
			ps.setString(1,displayname );
			ps.setLong(2, AMSecurityUtil.parseLong(resourceid));
			// single quotes are doubled so the name stays inside the SQL literal
			String updateDispName ="update AM_ManagedObject set DISPLAYNAME='"+displayname.replace("'", "''")+"' where RESOURCEID="+AMSecurityUtil.parseLong(resourceid);
			// The literal query is handed on only after the update succeeds, because an exception
			// skips the next line.
			ps.executeUpdate();
			EnterpriseUtil.addUpdateQueryToFile(updateDispName);
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Name-based association: same as passing isMGId false.
	 */
	public void associateToMonitorGroup(String monitorgroup,String resourceid) {
		associateToMonitorGroup(monitorgroup,resourceid,false);
	}
	/**
	 * Returns silently for a blank group, or for a resource ID that is null or "-1". In ID mode
	 * the value is a comma-separated list; otherwise it is a group display name, and a group is
	 * created when none matches.
	 */
	public void associateToMonitorGroup(String monitorgroup,String resourceid, boolean isMGId) {
		if(monitorgroup == null || monitorgroup.trim().equals("") || resourceid == null || resourceid.equals("-1")){
			return;
		}
		ResultSet rs=null;
		PreparedStatement ps=null;
		int parentId=0;

		try {
			// The resource ID must parse as an int, or the outer catch prints it and nothing is
			// associated.
			int childId = Integer.parseInt(resourceid);
			if(isMGId) {
				try {
					// Quotes are removed and the list is split on commas, so "\"3,7\"" attaches
					// the child to groups 3 and 7. A non-numeric entry ends the loop, while
					// earlier groups stay attached.
					monitorgroup = monitorgroup.replaceAll("\"", "");
					String mgids[] = monitorgroup.split(",");
					for(String mgid: mgids) {
						this.associateMonitors(Integer.parseInt(mgid), childId);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			else {
				// Only rows of TYPE 'HAI' are considered as groups.
				String qry="select RESOURCEID from AM_ManagedObject WHERE DISPLAYNAME=? and TYPE='HAI'";
				ps=AMConnectionPool.getPreparedStatement(qry);
				ps.setString(1, monitorgroup.replaceAll("[^\\p{L}\\p{N}\\.\\-\\_\\ ]","")); // the name MGUtil.createManagedApplication stores
				rs=AMConnectionPool.executeQuery(ps);
				if(rs.next()){
					parentId=rs.getInt("RESOURCEID");
				} else {
					// With no match, a group is created under the unfiltered name, and the child
					// is attached to it.
					AMManagedObject ammo = CustomerManagementAPI.getInstance().addMonitorGroup(monitorgroup,monitorgroup ,"-1", null, null,null);
					parentId=ammo.getRESOURCEID();
				}
				this.associateMonitors( parentId, childId );
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * Attaches one child to one group: the parent-child row first, then attribute dependencies,
	 * then two RCA passes on the parent. Each call catches its own exceptions, so a failure
	 * affects only this pair.
	 */
	private void associateMonitors(int parentId, int childId){
		try {

			DBUtil.insertParentChildMapper(parentId, childId);
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addDependentAttributes(parentId, childId);
			// re-run root cause analysis for the group now that the child is attached
			new AMRCAnalyser().applyRCA( parentId, 17, System.currentTimeMillis(), true, true, 1 );
			new AMRCAnalyser().applyRCA( parentId, 18, System.currentTimeMillis(), true, false, 2 );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Resolves the path under the BULK_DISCOVERY folder, creates missing parent folders and an
	 * empty file. updateBulkImportProgressStatus and writetolog only append to files that already
	 * exist, so this has to run before any progress is written.
	 */
	public static void createBulkImportProgressJSFile( String progressStatusJsFilePath ) {
        try {
		File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.BULK_DISCOVERY, progressStatusJsFilePath, true);
		if(!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		file.createNewFile();
	} catch(Exception e) {
            e.printStackTrace();
	}
    }

	/**
	 * Appends a line of the form progressStatusText="..." to the progress file. A null text writes
	 * nothing, and an empty text is replaced by the default localized status.
	 */
	public static void updateBulkImportOnGoingProgressStatus( String statusText,  String progressJSFilePath  ) {
		try {
				if(statusText == null) {
					return;
				}
				if(statusText.isEmpty()) {
					statusText = FormatUtil.getString("am.webclient.admin.bulkimport.progress.status.text1");
				}
				String progressStatusText = "progressStatusText=\""+statusText+"\"\n";
				updateBulkImportProgressStatus( progressJSFilePath, progressStatusText );
		} catch( Exception e ) {
				e.printStackTrace();
				AMLog.debug("BulkDiscoveryJob::updateBulkImportOnGoingProgressStatus::Something went wrong::"+e.getMessage());
		}
	}

	/**
	 * Appends one JavaScript statement to the progress file, of the form progressDataSize +=
	 * 1;statusData.push({"monitorName":"web1","resourceID":1042,"status":5,"description":"..."}).
	 * The audit counters are updated before the write, so the tally changes even when the file is
	 * missing.
	 */
	public static void updateBulkImportMonitorProgressStatus( long resourceID, String displayName, int status, String message, String progressJSFilePath,  Map<String,String> bulkImportProgressProps ) {
    	try {
			JSONObject progressStatusData = new JSONObject();
			progressStatusData.put("monitorName", displayName);
            progressStatusData.put("resourceID", resourceID);
            progressStatusData.put("status", status);
            progressStatusData.put("description", message);
            String data = "progressDataSize += 1;statusData.push("+JSONObject.valueToString(progressStatusData)+")\n";
            auditBulkImportStatus(status, bulkImportProgressProps);
            updateBulkImportProgressStatus(progressJSFilePath, data);
    	} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("BulkDiscoveryJob::updateBulkImportMonitorProgressStatus::Something went wrong::"+e.getMessage());
    	}
    }

	/**
	 * Synchronized on the class, so concurrent jobs calling this method append whole statements
	 * without interleaving. A null path or a missing file writes nothing, and nothing is reported.
	 */
	public static synchronized void updateBulkImportProgressStatus( String progressStatusFilePath,  String data  ) {
		FileWriter fw = null;
		try {
				if( progressStatusFilePath == null ) {
					return;
				}	
				File statusFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.BULK_DISCOVERY, progressStatusFilePath, true);
				if( statusFile.exists() ) {
                    // Append mode keeps earlier records, and the reader picks them up
                    // cumulatively.
                    fw = new FileWriter( statusFile,true );
                    fw.write( data );
					fw.flush();
				}
		} catch( Exception e ) {
				e.printStackTrace();
				AMLog.debug("BulkDiscoveryJob::updateBulkImportProgressStatus::Something went wrong::"+e.getMessage());
		} finally	{
			try	{
				if(fw != null){
					fw.close();
				}
			} catch (Exception e){
				e.printStackTrace();
				AMLog.debug("BulkDiscoveryJob::updateBulkImportProgressStatus::Something went wrong closing writer::"+e.getMessage());
			}
		}
	}

	/**
	 * Increments the counter that matches the status, then compares the sum with totalMonitors.
	 * With a total of "3", one success and two failures trigger one audit entry with parameters
	 * type, "1", "2", "3". The counters are incremented before totalMonitors is parsed, so an
	 * unparsable total still changes the tally.
	 */
	public static synchronized void auditBulkImportStatus( int status, Map<String,String> bulkImportProgressProps) {
		try {
			if( status == MONITOR_IMPORT_FAILURE_STATUS ) {
				monitorAdditionFailedCount++;
			}
			if( status == MONITOR_IMPORT_SUCCESS_STATUS ) {
				monitorAdditionSuccessCount++;
			}
			int totalBulkImportMonitorCount = Integer.parseInt(bulkImportProgressProps.get("totalMonitors"));
			// Equality, not at-least, so the audit fires only when the sum reaches the total
			// exactly.
			if(  totalBulkImportMonitorCount == ( monitorAdditionSuccessCount + monitorAdditionFailedCount ) ) {
				AuditUtil audit =  new AuditUtil();
				String auditMessage = FormatUtil.getString("am.webclient.admin.bulkimport.audit.monitor.import.status");
				String []params = {bulkImportProgressProps.get("monitortype"),String.valueOf(monitorAdditionSuccessCount),String.valueOf(monitorAdditionFailedCount),String.valueOf(totalBulkImportMonitorCount)};
				audit.addChangestoAudit(299, -1L, auditMessage, params, System.currentTimeMillis(), bulkImportProgressProps.get("hostNameForAudit"), bulkImportProgressProps.get("userNameForAudit"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("BulkDiscoveryJob::auditBulkImportStatus::Something went wrong::"+e.getMessage());
		}
	}


	/**
	 * Reads message, addStatus and resourceId from the status map. An addStatus of "false" (any
	 * case) means failure with resource ID -1 and the in-progress text. Any other value, including
	 * null, means success with the parsed resourceId. The status text is written before the
	 * record.
	 */
	public static void logForBulkImportDiscoveryProcessWithStatus( Map<String,String> addStatusMap, String monitorDisplayName, String monitorType,  String bulkImportProgressJSFile, String logTextFile, Map<String,String> bulkImportProgressProps  ) {
		try {
				String message = addStatusMap.get("message");
				AMLog.writetolog(logTextFile, "Add Monitor status : "+monitorDisplayName+" of "+monitorType+" : "+message);
				String addStatus = addStatusMap.get("addStatus");
				String progressStatusText = FormatUtil.getString("am.webclient.admin.bulkimport.progress.process.completed.status.text",new String[]{"'"+AMSecurityUtil.encodeJavaScript(monitorDisplayName) + "'"});
				int bulkImportStatus = MONITOR_IMPORT_SUCCESS_STATUS;
				long resourceID = -1;
				if( "false".equalsIgnoreCase(addStatus) ) {
					bulkImportStatus = MONITOR_IMPORT_FAILURE_STATUS;
					progressStatusText = FormatUtil.getString("am.webclient.admin.bulkimport.progress.process.inprogress.status.text",new String[]{"'"+AMSecurityUtil.encodeJavaScript(monitorDisplayName) + "'"});
				} else {
					resourceID = AMSecurityUtil.parseLong(addStatusMap.get("resourceId"));
				}
				updateBulkImportOnGoingProgressStatus(progressStatusText, bulkImportProgressJSFile);
				updateBulkImportMonitorProgressStatus(resourceID, monitorDisplayName, bulkImportStatus, message, bulkImportProgressJSFile, bulkImportProgressProps );
			} catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("BulkDiscoveryJob::logForBulkImportDiscoveryProcessWithStatus::Something went wrong::"+e.getMessage());
			}
	}

	/**
	 * Writes the text log, then a record with resource ID -1, then the completed-status text. The
	 * order is the reverse of logForBulkImportDiscoveryProcessWithStatus.
	 */
	public static void logForBulkImportDiscoveryProcess( String monitorDisplayName, String monitorType, int importStatus,  String logfile, String bulkImportProgressJSFile, String logMessage, Map<String,String> bulkImportProgressProps  ) {
    	try {
			AMLog.writetolog( logfile, logMessage );
			updateBulkImportMonitorProgressStatus(-1,monitorDisplayName, importStatus, logMessage, bulkImportProgressJSFile, bulkImportProgressProps);
			String progressStatusText = FormatUtil.getString("am.webclient.admin.bulkimport.progress.process.completed.status.text", new String[]{"'"+AMSecurityUtil.encodeJavaScript(monitorDisplayName)+"'"});
			updateBulkImportOnGoingProgressStatus( progressStatusText, bulkImportProgressJSFile);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("BulkDiscoveryJob::logForBulkImportDiscoveryProcess::Something went wrong::"+e.getMessage());
		}
	}


	/**
	 * Appends one line prefixed with the current Date's string form. The file must already exist
	 * under the BULK_DISCOVERY folder; otherwise the entry is dropped and only a console message
	 * is printed.
	 */
	public void writetolog(String logfile, String logentry) {
        FileWriter fw = null;
		try {
            File log_loc = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.BULK_DISCOVERY, logfile, true);
			if(log_loc.exists()) {
                fw = new FileWriter(log_loc,true);
				fw.write(new Date()+" : "+logentry+"\n");
			}else {
				System.out.println("BulkAddMonitors:Error in writting to log file" + logfile);
			}
		}catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(fw != null){
                    fw.close();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
	}


	/**
	 * Creates a configurable monitor. It resolves the argument values and group targets, runs the
	 * type's authentication check, and then takes either the agent path (a parent plus a child per
	 * location) or the plain path (a single monitor). Type-specific preparation and post-creation
	 * steps follow. Every early exit writes its own failure line, except the web-token and
	 * website-defacement validation exits, which write only to the text log.
	 */
	public void addConfMonitor() {
		String logfile = (String) this.additionalProps.get("logfile");
		int resourceid = -1;
		String displayname = (String) this.additionalProps.get("DisplayName");
		String montype = (String) this.additionalProps.get("monitortype");
		String pollinterval = (String) this.additionalProps.get("PollInterval");
		String monitorgroup = (String) this.additionalProps.get("MonitorGroup");
		String monitorgroupId = (String) this.additionalProps.get("monitorgroupId");
		String progressStatusJsFilePath = (String) this.additionalProps.get("progressStatusJsFilePath");
		Map<String, String> bulkImportProgressProps = new HashMap<>();
		bulkImportProgressProps.put("userNameForAudit", (String) this.additionalProps.get("userNameForAudit"));
		bulkImportProgressProps.put("hostNameForAudit", (String) this.additionalProps.get("hostNameForAudit"));
		bulkImportProgressProps.put("monitortype",  (String) this.additionalProps.get("monitortype"));
		bulkImportProgressProps.put("totalMonitors", (String) this.additionalProps.get("totalMonitors"));
		String monitorGroupIds[] = null;

		AMConnectionPool.getInstance();
		ConfCreateMoInf inf = null;
		try {
			// The creator is loaded by reflection. If loading fails, inf stays null and the final
			// else branch records the row as failed.
			inf = (ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
		} catch(Exception e) {
			e.printStackTrace();
		}

		if(inf != null) {
			try {
				// The poll interval is 300 seconds by default. PollInterval is given in minutes,
				// so "5" gives 300 and "10" gives 600.
				int poll_interval = 300;
				if(pollinterval != null && !pollinterval.equals("")) {
					poll_interval = Integer.parseInt(pollinterval) * 60;
				}
				String amcreated = "YES";
				String dcclass = "com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector";
				String dctype = "JAVACLASS";
				String basetype = "Script Monitor";
				int baseid = -1;
				String addtoapplication = "false";
				String haid = "";
				// getValuesforArgs sets the credential and web-token fields, so the web-token
				// check below depends on it having run first.
				ArrayList args = NewMonitorUtil.getArgsforConfMon(montype);

				baseid = NewMonitorUtil.getBaseId(montype);
				Properties argsprops = getValuesforArgs(args);

				if ( com.adventnet.appmanager.util.Constants.isMonitorUsingWebToken(montype.trim()) ) {
					// For web-token monitor types with an invalid token, the method returns here.
					// getValuesforArgs has already logged the reason.
					if (isValidWebToken ==  false) {
						return;
					}
				}
				Properties discoverPageUIDetails = ConfMonitorConfiguration.getInstance().getTypeDescription(montype);
				// With an ID list, haid keeps the raw string and monitorGroupIds gets the cleaned
				// split, so "\"4,9\"" gives {"4","9"}.
				if(monitorgroupId != null && !monitorgroupId.trim().equals("")) {
					addtoapplication = "true";
					haid = monitorgroupId;
					monitorgroupId = monitorgroupId.replaceAll("\"", "");
					monitorGroupIds = monitorgroupId.split(",");
				}
				else if(monitorgroup != null && !monitorgroup.trim().equals("")) {
					addtoapplication = "true";
					// A group name is resolved through getHaid. An unknown name leaves haid "",
					// giving an array holding one empty string.
					String id = this.getHaid(monitorgroup);
					if(id != null && !id.trim().equals("")) {
						haid = id;
					}
					monitorGroupIds = new String[] { haid };
				}
				argsprops.put("isFromBulkImport", "true");
				argsprops.put("Adding_RESOURCETYPE", montype);
				//Server agent application monitor types are always added in agentless mode here
				if(Constants.SERVERAGENT_APPLICATION_MONITOR_TYPES.contains(montype)) {
					if("true".equalsIgnoreCase(dcprop.getProperty("isAgentMode"))) {
						AMLog.debug("BulkDiscoveryJob :: addConfMonitor : "+montype+" :: isAgentMode is set to True for "+displayname+". Ignoring and adding the monitor in agentless mode.");
					}
					// The value from the row is overridden, and agent mode is only noted in the
					// debug log.
					argsprops.setProperty("isAgentMode", "False");
				}
				boolean dcsucess = true;
				Properties authresult=null;

				// When the type has a registered class entry, its amcreated, dcclass and dctype
				// replace the defaults, and the collector's CheckAuthentication decides dcsucess.
				Properties props = NewMonitorUtil.getClass(montype);
				if(props != null) {
					amcreated = props.getProperty("amcreated");
					dcclass = props.getProperty("dcclass");
					dctype = props.getProperty("dctype");
					if (dctype != null && !dcclass.equals("")) {
						try {
							CustomDCInf amdc = (CustomDCInf)Class.forName(dcclass).newInstance();
							authresult = amdc.CheckAuthentication(argsprops);
							// Only "passed" counts as authenticated. An ordinary exception from
							// the check is printed and leaves dcsucess true, with authresult
							// possibly null.
							if(authresult.getProperty("authentication").equals("passed")) {
								dcsucess = true;
							}
							else {
								dcsucess = false;
							}
						}catch( Exception exc ) {
							exc.printStackTrace();
						}catch( NoClassDefFoundError er) {
							er.printStackTrace();
							dcsucess = false;
							if(montype.equals("WebsphereMQ")) {
								String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+FormatUtil.getString("am.mqseries.errormsg.classmissing");
                                writetolog(logfile, logmessage);
                                updateBulkImportMonitorProgressStatus(-1, displayname, MONITOR_IMPORT_FAILURE_STATUS, logmessage, progressStatusJsFilePath, bulkImportProgressProps);

								return;
							}
						}
					}
				}
				String isAgentEnabled = "NO";
				String agentassociationmethod = "";
				if(discoverPageUIDetails != null ) {
					if(discoverPageUIDetails.getProperty("IS-AGENT-ENABLED") !=null) {
						isAgentEnabled = discoverPageUIDetails.getProperty("IS-AGENT-ENABLED");
					}
				}
				// Agent-enabled types take this path when the type description has
				// IS-AGENT-ENABLED "YES".
				if(isAgentEnabled != null && isAgentEnabled.equalsIgnoreCase("YES")) {
					String runOnServer = (String) this.additionalProps.get("runOnServer");
					String runOnAgent= (String) this.additionalProps.get("runOnAgent");
					ArrayList selectedAgents = new ArrayList();
					HashMap displayNamesMap = new HashMap();
					HashMap agentIdMap = new HashMap();
					// When the monitor runs only on agents, a failed server-side authentication is
					// ignored.
					if(runOnServer.equals("False") && runOnAgent.equals("True") && !dcsucess) {
						dcsucess = true;
					}
					if(dcsucess) {
						boolean monitorAlreadyExists = NewMonitorUtil.checkIfMonitorAlreadyExists(argsprops, montype);
						if(monitorAlreadyExists) {
							String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+FormatUtil.getString("am.webclient.script.monitorexists");
	                        writetolog(logfile, logmessage);
	                        updateBulkImportMonitorProgressStatus(-1, displayname, MONITOR_IMPORT_FAILURE_STATUS, logmessage, progressStatusJsFilePath, bulkImportProgressProps);
							return;
						}
						// If the row names neither location, the monitor runs on the server, and
						// the success message says so.
						if(runOnServer.equals("False") && runOnAgent.equals("False")) {
							agentassociationmethod = " Associated monitor to Applications Manager server,as no location is mentioned in the CSV.";
							runOnServer = "True";
						}
						boolean isValidAgents = false;
						int agentCount = 0;
						if(runOnAgent.equals("True")) {
							selectedAgents = (ArrayList)this.additionalProps.get("SelectedAgents");
							if(selectedAgents !=null && selectedAgents.size() >0) {
								agentCount = selectedAgents.size();
								// Agent names are resolved in one query. Unknown names come back
								// with ID "-1", and isValidAgents is true if at least one name
								// matched.
								HashMap agentDetails = getAgentDetails(selectedAgents, agentCount);
								if(agentDetails != null && !agentDetails.isEmpty()) {
									displayNamesMap = (HashMap)agentDetails.get("DisplayNames");
									agentIdMap = (HashMap)agentDetails.get("AgentId");
									isValidAgents = (Boolean)agentDetails.get("isValidAgents");
								}
							}
						}
						// With the server excluded and no known agent, the row fails.
						if(runOnServer.equals("False") && !isValidAgents) {
							String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+"As agents given are not valid";
		                    writetolog(logfile, logmessage);
		                    updateBulkImportMonitorProgressStatus(-1, displayname, MONITOR_IMPORT_FAILURE_STATUS, logmessage, progressStatusJsFilePath, bulkImportProgressProps);

							return;
						}
						String minAgentVersionRequired = WEBAgentUtil.getMinAgentVersionForMonitor(montype);
						// Every selected agent ID is checked against the minimum version for the
						// type. One incompatible agent fails the whole row.
						if(minAgentVersionRequired != null && runOnAgent.equals("True") && !agentIdMap.isEmpty() ) {
							String[] agentIdArray = (String[]) agentIdMap.values().toArray(new String[agentIdMap.size()]);
							List<String> incompatibleAgents = WEBAgentUtil.getIncompatibleAgentsForMonitor(montype, agentIdArray);
							if( !incompatibleAgents.isEmpty() ) {
								String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+FormatUtil.getString("am.webclient.web.agent.incompatible.version", new String[] {minAgentVersionRequired});
			                    writetolog(logfile, logmessage);
			                    updateBulkImportMonitorProgressStatus(-1, displayname, MONITOR_IMPORT_FAILURE_STATUS, logmessage, progressStatusJsFilePath, bulkImportProgressProps);

								return;
							}
						}
						// The parent monitor carries the group association. Children are created
						// without groups and are linked to the parent through
						// AM_EUM_PARENTCHILD_MAPPING.
						int parent_resourceid = inf.createMo(displayname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess,argsprops, authresult, addtoapplication, monitorGroupIds, args,true,-1,-1);
						// A server child named displayname + "-Local" is created, with the
						// distributed start resource ID as its agent ID.
						if(agentCount == 0 ||runOnServer.equals("True")) {
							String disname = displayname+"-Local";
							int agentId=Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
							resourceid = inf.createMo(disname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess,argsprops, authresult, null, (String[])null, args,false,parent_resourceid,agentId);
							long nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING", "RELATIONSHIPID");
							String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parent_resourceid+","+resourceid+")";
							AMConnectionPool.executeUpdateStmt(insertQry);
						}
						// Each agent child is named after the agent's display name. For "shop"
						// with a known agent shown as "Tokyo", the child is "shop-Tokyo". An
						// unknown agent (ID -1) is logged and skipped, and an exception skips only
						// that agent.
						for(int k=0 ; k<agentCount;k++) {
							try {
								int agentId=Integer.parseInt((String)agentIdMap.get(selectedAgents.get(k)));
								if(agentId==-1)
								{
									String logmessage=FormatUtil.getString("Location "+selectedAgents.get(k)+" given for "+displayname+" is Not valid");
									writetolog(logfile, logmessage);
									continue;
								}
								String disname = displayname;
								if(displayNamesMap.get(selectedAgents.get(k)) !=null) {
									disname = disname+"-"+(String)displayNamesMap.get(selectedAgents.get(k));
								}
								resourceid = inf.createMo(disname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess,argsprops, authresult, null, (String[])null, args,false,parent_resourceid,agentId);
								long nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING", "RELATIONSHIPID");
								String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parent_resourceid+","+resourceid+")";
								AMConnectionPool.executeUpdateStmt(insertQry);
							}catch(Exception ee) {
								ee.printStackTrace();
							}
						}
						// Success is reported against the parent resource ID. resourceid keeps the
						// last child's ID, which the audit block at the end uses.
						if(parent_resourceid != -1) {
							if(this.isCredentialManager) {
								this.credUtil.addToCredentialToResourceMap(this.credentialID, parent_resourceid);
							}
							String logmessage = displayname + " of type " + montype + " is added successfully."+agentassociationmethod;
							writetolog(logfile, logmessage);
							updateBulkImportMonitorProgressStatus(parent_resourceid, displayname, MONITOR_IMPORT_SUCCESS_STATUS, logmessage, progressStatusJsFilePath, bulkImportProgressProps);
						}
					}
				}
				// Reached by both paths. A failed authentication is reported with the localized
				// "error" text from authresult.
				if(!dcsucess) {
					String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+FormatUtil.getString(authresult.getProperty("error"));
                    writetolog(logfile, logmessage);
                    updateBulkImportMonitorProgressStatus(-1, displayname, MONITOR_IMPORT_FAILURE_STATUS, logmessage, progressStatusJsFilePath, bulkImportProgressProps);
					return;
				}
				// For WebsphereMQ, the fifth element of the argument list holds the allowed
				// SSLCipherSpec values. SSLEnabled "false" clears the cipher, and "true" requires
				// a cipher from that set; otherwise the row fails.
				if(montype.equals("WebsphereMQ")) {
					ArrayList argumentsList = NewMonitorUtil.getArgsforConfMon(montype);
		  			HashMap keyValuePairs = (HashMap)argumentsList.get(4);
		  			LinkedHashMap sslCipherSpecValues = (LinkedHashMap)keyValuePairs.get("SSLCipherSpec");
		  			if(((String)argsprops.get("SSLEnabled")).equalsIgnoreCase("false")) {
						argsprops.put("SSLCipherSpec","");
					}else if(((String)argsprops.get("SSLEnabled")).equalsIgnoreCase("true")) {
						if(!sslCipherSpecValues.containsKey(argsprops.get("SSLCipherSpec"))) {
				            AMLog.debug("BulkDiscoveryJob | The mentioned SSLCipherSpec should contain any one of this values "+sslCipherSpecValues.values());
				            String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor - The mentioned SSLCipherSpec should contain any one of this values '"+sslCipherSpecValues.values();
				            writetolog(logfile, logmessage);
				            updateBulkImportMonitorProgressStatus(-1, displayname, MONITOR_IMPORT_FAILURE_STATUS, logmessage, progressStatusJsFilePath, bulkImportProgressProps);
				            return;
						}
					}
				}
				// Discovery filter regexes are cleared when filtering is not selected:
				// filterEnabled not "true", AddContainers not "3", or AddVMS "0" for the listed
				// host types.
				if("RabbitMQ".equalsIgnoreCase(montype) && !"true".equals(argsprops.get("filterEnabled"))){
					argsprops.put("DiscoveryFilterRegex", "");
				}
				if("Docker".equalsIgnoreCase(montype) && !"3".equals(argsprops.get("AddContainers"))){
					argsprops.put("DiscoveryFilterRegex", "");
				}

				if("VMWare ESX/ESXi".equals(montype) || "Hyper-V-Server".equals(montype) || "XenServerHost".equals(montype) || "KVM".equals(montype)){
					String discovery = (String) argsprops.get("AddVMS");
					if ("0".equals(discovery)){
						argsprops.put("DiscoveryFilterRegex", "");
					}				
				}

				if("WebsiteDefacementMonitor".equals(montype)){
					
					// Validation problems for a website defacement monitor end the row with a
					// text-log line only.
					String logmessage = validateParamsForWCM(argsprops, displayname);
					if (StringUtils.isNotEmpty(logmessage)) {
						writetolog(logfile, logmessage);
						return;
					}

					// The poll interval is raised to 3600 seconds when it is under 1800.
					// PollInterval "10" gives 600 and then 3600, with a note logged. "30" gives
					// 1800 and is kept.
					if (additionalProps.containsKey("PollInterval") && poll_interval < 1800) { 
							logmessage = FormatUtil.getString("am.webclient.wcm.pollinterval.message", new String[] { displayname });
							writetolog(logfile, logmessage);						
					}
					if (poll_interval < 1800) {
						poll_interval = 3600;	
					}

					// AutoOverwrite is normalized to exactly "true" or "false".
					if (argsprops.containsKey("AutoOverwrite") && "true".equalsIgnoreCase(argsprops.getProperty("AutoOverwrite"))) {
						argsprops.setProperty("AutoOverwrite", "true");	
					} else {
						argsprops.setProperty("AutoOverwrite", "false");
					}
				}
				// The plain path: duplicate check, a single createMo, credential mapping, and
				// web-token mapping.
				if(isAgentEnabled.equals("NO")){
					boolean monitorAlreadyExists = NewMonitorUtil.checkIfMonitorAlreadyExists(argsprops, montype);
					if(monitorAlreadyExists) {
						String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+FormatUtil.getString("am.webclient.script.monitorexists");
						writetolog(logfile, logmessage);
						updateBulkImportMonitorProgressStatus(-1, displayname, MONITOR_IMPORT_FAILURE_STATUS, logmessage, progressStatusJsFilePath, bulkImportProgressProps);									
						return;
					}
					resourceid = inf.createMo(displayname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess,argsprops, authresult, addtoapplication, monitorGroupIds, args,false,-1,-1);
					if(resourceid != -1) {
						if(isCredentialManager) {
							credUtil.addToCredentialToResourceMap(credentialID, resourceid);
						}

						if ( com.adventnet.appmanager.util.Constants.isMonitorUsingWebToken(montype.trim()) ) {
							// The token is mapped only when it is still valid and its name
							// resolves.
							if ( isValidWebToken && StringUtils.isNotBlank(WebTokenUtil.getWebTokenName(tokenID)) ) {	
								WebTokenUtil.mapWebTokenToResource(tokenID, resourceid, Boolean.FALSE);
							}
						}

						String logmessage = displayname + " of type " + montype + " is added successfully.";
						writetolog(logfile, logmessage);
						updateBulkImportMonitorProgressStatus(resourceid, displayname, MONITOR_IMPORT_SUCCESS_STATUS, logmessage, progressStatusJsFilePath, bulkImportProgressProps);
					}
				}
				// The defacement child page is built. A pollinterval given in seconds below 1800
				// becomes 60 minutes, and others are divided by 60, so "7200" gives "120". Without
				// one, 60 minutes and 3600 seconds are set.
				if ( "WebsiteDefacementMonitor".equals(montype) ) {
					if ( argsprops.containsKey("pollinterval") ) {
							long pollIntervalInSec = 3600;
							try {
								pollIntervalInSec = Long.parseLong((String)argsprops.get("pollinterval"));
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.debug("BulkDiscoveryJob : Invalid values found for Poll interval");   
							} 
							if ( pollIntervalInSec < 30*60 ) { // Default poll interval minutes to 60 for WCM
								argsprops.setProperty("pollintervalinmin", "60");
							} else {
								argsprops.setProperty("pollintervalinmin", String.valueOf(pollIntervalInSec/60));			
							}
					} else {
						argsprops.setProperty("pollintervalinmin", "60");
						argsprops.setProperty("pollinterval", "3600");
					}
					JSONArray listOfURLs = new JSONArray();
					JSONObject urlDetails = new JSONObject();
					// Script and text thresholds default to "90" when absent or empty.
					if ( dcprop.containsKey("ScriptThreshold") &&  StringUtils.isNotEmpty(dcprop.getProperty("ScriptThreshold")) ) {
							urlDetails.put("scriptPercent", dcprop.get("ScriptThreshold"));
					} else {
							urlDetails.put("scriptPercent", "90");
					}
					if ( dcprop.containsKey("TextThreshold") &&  StringUtils.isNotEmpty(dcprop.getProperty("TextThreshold")) ) {
							urlDetails.put("textPercent", dcprop.get("TextThreshold"));
					} else {
							urlDetails.put("textPercent", "90");
					}

					urlDetails.put("href", dcprop.get("DomainURL"));
					urlDetails.put("displayname", displayname);
					urlDetails.put("selectedChild", true);
					listOfURLs.put( urlDetails );
					
					// The single child page uses DomainURL as its href and carries the new
					// resource ID, which addChildWebpages receives through argsprops.
					argsprops.setProperty("childNodesForWDM", listOfURLs.toString());
					argsprops.setProperty("resourceid", String.valueOf(resourceid));
					
					WebsiteDefacementDatacollector wdmDC = new WebsiteDefacementDatacollector();
					wdmDC.addChildWebpages(argsprops);
				}
				if( "Heartbeat".equals(montype) ) {
					NewMonitorUtil.postAddHbmMonitorHandler( true, resourceid );
				}
				// Runs for any created resource ID. On the agent path this is the last child's ID,
				// not the parent's.
				if(resourceid != -1) {
					AuditUtil audit =  new AuditUtil();
					audit.addChangestoAudit(182, Long.valueOf(resourceid).longValue(), "am.auditlog.operation.bulkimport.desc", new String[]{ " "+displayname+" ("+montype+", "+resourceid+")" }, System.currentTimeMillis(), String.valueOf(this.additionalProps.get("hostNameForAudit")), String.valueOf(this.additionalProps.get("userNameForAudit")));
					TrackerUtil.newMonitorAddSucceed();
					AppManagerUtil.logMonitorAdditon(Integer.toString(resourceid), this.additionalProps.get("userNameForAudit")+ " using "+BULKDISCOVERY);
				}
			} catch(Exception e) {
				String logmessage = displayname + " of type " + montype + " is not added successfully. See log file for traces";
				writetolog(logfile, logmessage);
				updateBulkImportMonitorProgressStatus(-1, displayname, MONITOR_IMPORT_FAILURE_STATUS, logmessage, progressStatusJsFilePath, bulkImportProgressProps);
				e.printStackTrace();
			}
		} else {
			String logmessage = displayname + " of type " + montype + " is not added successfully. See log file for more traces";
			writetolog(logfile, logmessage);
			updateBulkImportMonitorProgressStatus(-1, displayname, MONITOR_IMPORT_FAILURE_STATUS, logmessage, progressStatusJsFilePath, bulkImportProgressProps);
		}

	}


	/**
	 * args[0] holds the argument names and args[1] the matching types. Each name present in dcprop
	 * is copied into the result. Credential, OAuth and web-token arguments also set fields on this
	 * job, and the credential's own properties are merged in at the end.
	 */
	public Properties getValuesforArgs(ArrayList args) {
		Properties props = new Properties();
		ArrayList args_name = (ArrayList)args.get(0);
		ArrayList args_type = (ArrayList)args.get(1);
		Properties credProps = new Properties();
		for(int i = 0; i < args_name.size(); i++) {
			// For "UT" with type "6", the current time in milliseconds is set first. A value in
			// dcprop then overwrites it.
			if(((String)args_name.get(i)).equals("UT") && ((String)args_type.get(i)).equals("6")) {
				props.setProperty((String)args_name.get(i), Long.toString(System.currentTimeMillis()));
			}
			if(dcprop.getProperty((String)args_name.get(i)) != null) {
				props.setProperty((String)args_name.get(i), dcprop.getProperty((String)args_name.get(i)));
			}
			// A non-empty credential reference loads that credential's fields. A non-numeric value
			// throws from new Long and leaves this method. If several such keys are set, the last
			// one wins.
			if ( "cmValue".equalsIgnoreCase((String)args_name.get(i)) ||
					"cmSSHValue".equalsIgnoreCase((String)args_name.get(i)) || "cmTelnetValue".equalsIgnoreCase((String)args_name.get(i)) ) {
				String s = dcprop.getProperty((String)args_name.get(i));
				if ( s != null && !s.equals("") ) {
					isCredentialManager = true;
					credProps = credUtil.rowNameVsValue(new Long(s).longValue());
					try {
						this.credentialID = Long.parseLong(s);
					}
					catch ( NumberFormatException ex )   {
						ex.printStackTrace();
					}
				}
			}

			if ("OAuthVal".equalsIgnoreCase((String)args_name.get(i))) {
				String s = dcprop.getProperty((String)args_name.get(i));
				if ( s != null && s.length() > 0) {
					long OAuthVal=0;
					try {
						OAuthVal = Long.parseLong(s);
						// A numeric OAuthVal marks the credentials as oauth. A non-numeric one is
						// logged and left unset.
						props.setProperty("OAuthVal", String.valueOf(OAuthVal));
						props.setProperty("CredentialDetails", "oauth");
					}
					catch (Exception e) {
						AMLog.debug("BulkDiscoveryJob | In Bulk Discovery for RestAPI Monitor, the value of OAuth is invalid. Not setting CredentialsDetails to OAuth.");
						e.printStackTrace();
						continue;
					}
				}
			}

			if ("WEBTOKENVAL".equalsIgnoreCase((String)args_name.get(i))) {
				String tokenIDStr = dcprop.getProperty("WEBTOKENVAL");
				if ( StringUtils.isNotBlank(tokenIDStr) ) {
					try {
						this.tokenID = Long.parseLong(tokenIDStr);
						// A token ID that resolves to no name marks the token invalid, and break
						// stops the loop, so later arguments are not copied.
						if( StringUtils.isNotBlank(WebTokenUtil.getWebTokenName(tokenID)) == false) {
		                    String logmessage = "Monitor not added successfully. Invalid Web Token value";
                            writetolog( (String)additionalProps.get("logfile"), logmessage);
                            isValidWebToken = Boolean.FALSE;
							break; 
						}
						props.setProperty("WEBTOKENVAL", String.valueOf(tokenID));
						props.setProperty("CredentialDetails", "WEBTOKEN");
						isValidWebToken = Boolean.TRUE;
					}
					catch (Exception e) {
						AMLog.debug("BulkDiscoveryJob | In Bulk Discovery for RestAPI Monitor, the value of Web Token is invalid. Not setting CredentialsDetails to Web Token.");
						e.printStackTrace();
	                	String logmessage = "Monitor not added successfully. Invalid Web Token value";
                        writetolog((String)additionalProps.get("logfile"), logmessage);
                        isValidWebToken = Boolean.FALSE;
                        break;
					}
				}
			}


		}
		// Credential properties are merged last, so they replace arguments of the same name.
		props.putAll(credProps);
		return props;
	}

	/**
	 * Returns the RESOURCEID of the 'HAI' group with the filtered display name, as a String. It
	 * returns "" when no group matches or an error occurs.
	 */
	public String getHaid(String monitorgroup) {
		String query="select RESOURCEID from AM_ManagedObject WHERE DISPLAYNAME=? and TYPE='HAI'";
		PreparedStatement ps=null;
		ResultSet rs=null;
		String haid="";
		try {
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, monitorgroup.replaceAll("[^\\p{L}\\p{N}\\.\\-\\_\\ ]","")); // the name the group is stored under
			rs=AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				haid=rs.getString("RESOURCEID");
			}

		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return haid;
	}

	/**
	 * Looks up all selected agent names in one IN query and returns DisplayNames and AgentId maps
	 * keyed by agent name, plus isValidAgents. For ["a1","zz"] with only a1 known, AgentId is
	 * {a1:"7", zz:"-1"}, zz's display name is null, and isValidAgents is true.
	 */
	public HashMap getAgentDetails(ArrayList selectedAgents,int agentCount) {
		HashMap agentDetails = new HashMap();
		HashMap displayNamesMap = new HashMap();
		HashMap agentIdMap = new HashMap();
		boolean isValidAgents = false;
		String getAgentDetails="select AGENTID,DISPLAYNAME,AGENTNAME from AM_RBMAGENTDATA where AGENTNAME"+DBQueryUtil.getInPreparedStmt(selectedAgents.size());
		ResultSet rs=null;
		PreparedStatement ps=null;
		try {
			ps=AMConnectionPool.getPreparedStatement(getAgentDetails);
			for(int i=0;i<selectedAgents.size();i++) {
				ps.setString(i+1, (String)selectedAgents.get(i));
			}
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				displayNamesMap.put(rs.getString("AGENTNAME"),rs.getString("DISPLAYNAME"));
				agentIdMap.put(rs.getString("AGENTNAME"), rs.getString("AGENTID"));
				isValidAgents = true;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		Iterator it = selectedAgents.iterator();
		while(it.hasNext()) {
			String agent = (String)it.next();
			if(!(agentIdMap.containsKey(agent))) {
				agentIdMap.put(agent,"-1");
				displayNamesMap.put(agent,null );
			}
		}
		agentDetails.put("DisplayNames", displayNamesMap);
		agentDetails.put("AgentId", agentIdMap);
		agentDetails.put("isValidAgents", isValidAgents);
		return agentDetails;
	}

	/**
	 * Builds a quoted IN clause from the vector's values. For column "ID" and values a, b it
	 * returns ID in ('a','b').
	 */
	public String getCondition(String column,Vector v){
        StringBuffer sb=new StringBuffer(column+" in (");
        if(v.size()>0){
            for(int i=0;i<v.size() ;i++){
                if(i+1 == v.size()){
                    sb.append("'"+v.get(i)+"')");
                }
                else{
                    sb.append("'"+v.get(i)+"',");
                }
            }
        }
        return sb.toString();
    }

	/**
	 * Finds or creates a shared URL threshold profile for the condition and code, then points
	 * attribute 403 of the given resource at it. The info condition is the complement of the
	 * critical one, so "GT" with 200 gives critical GT 200 and info LE 200. The cache key is the
	 * ID plus "_403", for example "1234_403".
	 */
	public static void configureThreshold(int urlid,String condition, int code) {
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		Hashtable compcondition = new Hashtable(6);
		compcondition.put("LT", "GE");
		compcondition.put("GT", "LE");
		compcondition.put("EQ", "NE");
		compcondition.put("GE", "LT");
		compcondition.put("LE", "GT");
		compcondition.put("NE", "EQ");
		try{
			String thresholdid="select ID from AM_THRESHOLDCONFIG where DESCRIPTION = '##Threshod for URL##' and CRITICALTHRESHOLDCONDITION=? and CRITICALTHRESHOLDVALUE="+code;
			ps = AMConnectionPool.getPreparedStatement(thresholdid);
			ps.setString(1,condition);
			ArrayList rows=DBUtil.getRows(ps);
			String id = null;
			// No matching profile: a new one is inserted under the next ID with a warning of EQ
			// -1, and the select is run again to read its ID. If it still finds nothing, the
			// method returns before any mapping.
			if(rows.size()==0) {
				int rid=DBQueryUtil.getIncrementedID("ID", "AM_THRESHOLDCONFIG");
				String threshold="insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values("+rid+",'Threshold"+rid+"',0,'##Threshod for URL##',?,"+code+",'URL is unavailable.Response code is "+code+"','EQ',-1,'','"+compcondition.get(condition)+"',"+code+",'URL is Available.Response code is "+code+"')";
				ps1 = AMConnectionPool.getPreparedStatement(threshold);
				ps1.setString(1,condition);
				AMConnectionPool.executeUpdateStmt(ps1);
				AMCacheHandler.setThresholdProfileinCache(rid);
				rows=DBUtil.getRows(ps);
				if(rows.size() <= 0){
					return;
				}
				id =(String) ((ArrayList)rows.get(0)).get(0);
                                // The old mapping is deleted before the insert, so each resource
                                // keeps at most one profile for this attribute.
                                String deleteattributemapperquery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where  id="+urlid+" and ATTRIBUTE=403";
				AMConnectionPool.executeUpdateStmt(deleteattributemapperquery);
                                String attributemapperquery = "insert into AM_ATTRIBUTETHRESHOLDMAPPER values ("+urlid+",403,"+AMSecurityUtil.parseLongtoStr(id, false)+")";
				AMConnectionPool.executeUpdateStmt(attributemapperquery);
			}else {
				id =(String) ((ArrayList)rows.get(0)).get(0);
                                String deleteattributemapperquery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where  id="+urlid+" and ATTRIBUTE=403";
				AMConnectionPool.executeUpdateStmt(deleteattributemapperquery);
				String attributemapperquery = "insert into AM_ATTRIBUTETHRESHOLDMAPPER values ("+urlid+",403,"+AMSecurityUtil.parseLongtoStr( id, false )+")";
				AMConnectionPool.executeUpdateStmt(attributemapperquery);

			}
			AMCacheHandler.setThresholdconfiguration(urlid+"_403",id);
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
	}

	/**
	 * Runs every check and keeps the message of the last one that fails, so with both an oversized
	 * username and an empty display name only the display-name message is returned. It returns
	 * null when all checks pass.
	 */
	private String validateParamsForWCM( Properties args, String displayname ) {
		
		String logmessage = null;
		
		try {
			// A username longer than 100 characters fails.
			if (dcprop.containsKey("UserName") && StringUtils.isNotEmpty(dcprop.getProperty("UserName")) && dcprop.getProperty("UserName").length() > 100 ) {
				logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+FormatUtil.getString("am.webclient.discoverargs.maxlength.alert", new String[]{FormatUtil.getString("Username"), "100"});
			}

			if (dcprop.containsKey("ScriptThreshold") && StringUtils.isNotEmpty(dcprop.getProperty("ScriptThreshold"))) {
				try {
					// Thresholds must be integers from 0 to 100. "150" and "abc" both fail.
					int threshold = Integer.parseInt(dcprop.getProperty("ScriptThreshold"));
					if (threshold < 0 || threshold > 100) {
						logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+FormatUtil.getString("am.webclient.wcm.bulkimport.script.invalid");
					}
				} catch (Exception e) {
					logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+FormatUtil.getString("am.webclient.wcm.bulkimport.script.invalid");
				}
			}

			if (dcprop.containsKey("TextThreshold") && StringUtils.isNotEmpty(dcprop.getProperty("TextThreshold"))) {
				try {
					int threshold = Integer.parseInt(dcprop.getProperty("TextThreshold"));
					if (threshold < 0 || threshold > 100) {
						logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+FormatUtil.getString("am.webclient.wcm.bulkimport.text.invalid");
					}
				} catch (Exception e) {
					logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+FormatUtil.getString("am.webclient.wcm.bulkimport.text.invalid");
				}
			}

			if (args.containsKey("AutoOverwrite") && StringUtils.isNotEmpty(args.getProperty("AutoOverwrite"))) {
				try { 
					// AutoOverwrite must be "true" or "false" in any case.
					if (!"true".equalsIgnoreCase(args.getProperty("AutoOverwrite")) && !"false".equalsIgnoreCase(args.getProperty("AutoOverwrite"))) {
						logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+FormatUtil.getString("am.webclient.wcm.bulkimport.autooverwrite.invalid");
					}
				} catch (Exception e) {
					logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+FormatUtil.getString("am.webclient.wcm.bulkimport.autooverwrite.invalid");
				}
			}

			// The display name must be non-empty and at most 515 characters.
			if (StringUtils.isEmpty(displayname) || displayname.length() > 515) {
				logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+displayname+"'.Description :"+FormatUtil.getString("am.webclient.param.lengthandnullcheck", new String[] {"Displayname", "515"});
			}
		} catch (Exception e) {
			e.printStackTrace();
			logmessage = displayname + " of type WebsiteDefacementMonitor is not added successfully. See log file for traces";
		}
		
		return logmessage;
	}

	/**
	 * These setters and getters expose the shared static counters, so the caller can zero them
	 * before an import starts a new tally.
	 */
	public static void setMonitorAdditionSuccessCount(long monitorSuccessCount)	{
            	monitorAdditionSuccessCount=monitorSuccessCount;
	}
	public static long getMonitorAdditionSuccessCount()	{
            	return monitorAdditionSuccessCount;
	}
	public static void setMonitorAdditionFailedCount(long monitorFailedCount)	{
            	monitorAdditionFailedCount=monitorFailedCount;
	}
	public static long getMonitorAdditionFailedCount()	{
            	return monitorAdditionFailedCount;
	}

}
