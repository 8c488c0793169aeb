/*
 * Helper routines for Istio monitors: version comparison, number and date formatting, creating
 * child workload monitors, and running Prometheus queries over a CLI session. getDataByCLI builds
 * a curl command for each query from the resource's Prometheus address, loads SSH/Telnet settings
 * with getCliProperties and runs them through CLIPerformDataCollectionIfcImpl.
 * setWorkloadsToMonitorFromAdminServer reads a request, checks that the resource is of Istio type
 * and passes the workload list to addMOforWorkloads. That method creates one managed object per
 * new workload and records a first row for each in the weekly metrics table.
 */
package com.adventnet.appmanager.server.framework.istio;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IstioMonitorUtil {
	
	/**
	 * Method to compare the two given version string
	 * 
	 * @param versionToCheck
	 * @param checkWith
	 * @return null if error, true if versions string to check has higher or same version 
	 * else false
	 */
	public static Boolean compareVersions(String versionToCheck, String checkWith) {
		
		try {
			// A null for either argument also ends as null, because the split below throws and the
			// catch returns null.
			if (versionToCheck==null && checkWith==null && !isVersionString(versionToCheck) 
					&& !isVersionString(checkWith)) {
				return null;
			}
			
			String[] v1 = versionToCheck.split("\\.");
			String[] v2 = checkWith.split("\\.");
			// Only the common prefix is compared, so "1.2" against "1.2.3" counts as the same and
			// returns true; "1.10" against "1.9" returns true because 10 > 9 numerically.
			int length = v1.length<v2.length ? v1.length : v2.length;
			for(int i=0; i<length; i++) {
				// A non-numeric part such as "1.x" throws NumberFormatException and the method
				// returns null.
				if (Integer.parseInt(v1[i])>Integer.parseInt(v2[i])) {
					return true;
				}
				if (Integer.parseInt(v1[i])<Integer.parseInt(v2[i])) {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return true;
	}

	/**
	 * converting the exponential string value to long 
	 * @param value
	 * @return -1 if value is null or error while converting
	 */
	public static long exponentialStringToLong(String value) {
		try {
			// Parses through Double and truncates toward zero, so "1.5E3" gives 1500 and "2.9"
			// gives 2; unparseable text gives -1.
			return value==null ? -1 : new Double(value).longValue();
		} catch (Exception e) {
			e.printStackTrace();
			return -1l;
		}
	}
	
	public static Boolean isVersionString(String value) {
		
		// The whole string must match: "1.2" and "3" pass, "12" fails because a value with no dot
		// must be a single digit.
		return value==null ? false : value.matches("\\d+(\\.\\d+)+|\\d");
	}
	
	public static String millisecondsToDate(long milliseconds) {
		return millisecondsToDate(milliseconds, "dd/MM/yy HH:mm");
	}
	
	/**
	 * Formats in the JVM's default time zone. Returns null for a negative time, a null pattern or
	 * a pattern SimpleDateFormat rejects.
	 */
	public static String millisecondsToDate(long milliseconds, String dateFormatString) {
		
		try {
			if (milliseconds<0 || dateFormatString==null) {
				return null;
			}
			
			DateFormat dateFormat = new SimpleDateFormat(dateFormatString);
			return dateFormat.format(new Date(milliseconds));
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	 /**
	  * Takes a comma-separated list of workload names. Empty names and names already shown as
	  * Istio workload children of resourceId are skipped. Failures are logged and not rethrown.
	  */
	 public static void addMOforWorkloads(long resourceId, String workloads) throws Exception{
	    	try{
				ConfMonitorUtil conf = new ConfMonitorUtil();
				long coltime= conf.getLastDCTime(String.valueOf(resourceId));
				String resourceType = "Istio_WorkloadMetrics_ROW";           
				String tableName = "WorkloadMetrics";
				String type = "Workload";
				String[]toAddRecords = workloads.split(",");
				List<String>alreadyAdded = DBUtil.getChildMODisplayNames(String.valueOf(resourceId), resourceType);
				
				StringBuilder values= new StringBuilder();
				// The table name ends in the week of the last collection time, so the new rows go
				// into that week's table.
				String confTableName = "AM_ISTIO_WORKLOADMETRICS_" +conf.getFormattedWeek(coltime);            	  
				String insertQry = "INSERT INTO " + confTableName+" (RESOURCEID,COLLECTIONTIME)"+" VALUES ";
				
				for(String name : toAddRecords){
					try{
						if(name!= null && !name.isEmpty() && !alreadyAdded.contains(name)){
							String resourceName = tableName+"_"+name+"_"+resourceId;
							int newlyAddedMOresourceId = -1;
							AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
							AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
							AMManagedObject ammo = new AMManagedObject();
							ammo.setRESOURCENAME(resourceName);
							ammo.setType(resourceType);
							ammo.setDISPLAYNAME(name);
							ammo.setDESCRIPTION(type + " is added for monitoring");
							// create fills in the new resource id, which the dependency and
							// parent-child steps below need.
							dao.create(ammo);
							newlyAddedMOresourceId = ammo.getRESOURCEID();
							attributesAdder.addInterDependentAttributes(newlyAddedMOresourceId);
							DBUtil.insertParentChildMapper((int)resourceId,newlyAddedMOresourceId);
							attributesAdder.addDependentAttributes((int)resourceId, newlyAddedMOresourceId);
							// Builds a multi-row VALUES list such as "(101,t),(102,t),"; the
							// trailing comma is cut before the insert.
							values.append("("+newlyAddedMOresourceId+","+coltime+"),");
							AMLog.debug("IstioWorkloadAction :: addMOforWorkloads :: Resourceid:"+resourceId+" :: New MO added for "+name +" :: MOResId:"+newlyAddedMOresourceId);
						}
					}catch(Exception e){
						AMLog.debug("IstioWorkloadAction :: addMOforWorkloads :: Exception while adding MO for workloads :: ResId:"+resourceId+" :: WorkloadName:"+name+" :: Message:"+e.getMessage());
						e.printStackTrace();
					}
				}
				if(values.length()!=0){
					try{
						String qry =insertQry +values.substring(0, values.length()-1);
						AMLog.debug("IstioWorkloadAction :: addMOforWorkloads :: ResId:"+resourceId+" :: Excecuting query => "+qry);
						AMConnectionPool.executeUpdateStmt(qry);
					}catch(Exception e){e.printStackTrace();}
				}
			}catch(Exception e){
				AMLog.debug("IstioWorkloadAction :: addMOforWorkloads :: Exception while adding MO for workloads :: ResId:"+resourceId+" :: Message:"+e.getMessage());
				e.printStackTrace();
			}
	    }
	 
	 /**
	  * Rewrites each value of promQueries in place to its full curl command, so the caller can
	  * look up a key's command. Returns an empty table when no Prometheus IP is known or
	  * collection fails.
	  */
	 public static Hashtable<?, ?> getDataByCLI(Map<String,String>promQueries, long resourceId) {
    	Hashtable<?, ?> cliCommandsResult = new Hashtable<>();
    	Properties cliProps=null;
    	Map<String, Integer> ports = null;
    	String monType = "Istio";
		try {
			Hashtable<String, Vector<String>>commandsList= new Hashtable<>();
			String cmdKey = null;
			String query = null;
			ports = (Map) IstioDataCollector.getMonitoringPorts().get(resourceId);
			String promIp = IstioDataCollector.getPrometheusIP().get(resourceId);
			// Falls back to port 9090 when no port map or no "prometheus" entry exists for the
			// resource.
			Integer port = ports==null || ports.get("prometheus")==null ? 9090 : ports.get("prometheus");
			if(promIp!=null && port!=null){
				String promAPI = "curl \"http://"+escapeForDoubleQuotedArg(promIp)+":"+port+"/api/v1/query?query=";
				for(Iterator<?> iterator = promQueries.keySet().iterator();iterator.hasNext();){
					cmdKey = iterator.next().toString();
					// The ";echo ''" suffix adds a blank line after each curl output.
					query = promAPI+escapeForDoubleQuotedArg(String.valueOf(promQueries.get(cmdKey)))+"\";echo ''";
					commandsList.put(query, new Vector<String>());
					promQueries.put(cmdKey, query);
				}
				
				cliProps = getCliProperties(resourceId,monType);
				
				try{
					CLIPerformDataCollectionIfcImpl cliDC= new CLIPerformDataCollectionIfcImpl();
					cliDC.initialize(cliProps);
					cliProps.setProperty("MONITORTYPE", "Istio");
					cliCommandsResult = cliDC.doAndGetResult(cliProps, commandsList);
				}catch(Exception e){
					AMLog.debug("IstioWorkloadAction :: getDataByCLI :: Exception occured while getting data :: ResId:"+resourceId+" :: Message:"+e.getMessage());	
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			AMLog.debug("IstioWorkloadAction :: getDataByCLI :: Exception in method :: ResId:"+resourceId+" :: Message:"+e.getMessage());	
			e.printStackTrace();
		}
		return cliCommandsResult;
    }
	 
	/**
	 * Escapes backslash, double quote, dollar and backtick, the characters a shell still
	 * interprets inside double quotes; a"b$c becomes a\"b\$c.
	 */
	private static String escapeForDoubleQuotedArg(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c == '\\' || c == '"' || c == '$' || c == '`') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Reads the first row of AM_ARGS_<typeId> for the resource and maps its columns to CLI login
	 * settings. Returns null when no row exists or the query fails.
	 */
	public static Properties getCliProperties(long resid, String monType) {

		ResultSet rs = null;
		Properties cliProps = null;
		try {
			String typeId = Constants.getTypeId(monType);
			String tableName = "AM_ARGS_" + typeId;
			String query = "SELECT *,"+ DBQueryUtil.decode("PASSWORD")+ " AS DEC_PWD,"+ DBQueryUtil.decode("PASSPHRASE")+ " AS DEC_PASSPHRASE FROM "+ tableName+ " WHERE RESOURCEID="+ resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				cliProps = new Properties();
				cliProps.setProperty("targetAddress",rs.getString("HOSTNAME"));
				cliProps.setProperty("userName",rs.getString("USERNAME"));
				cliProps.setProperty("prompt",rs.getString("PROMPT"));
				cliProps.setProperty("MODE",rs.getString("MODE"));
				cliProps.setProperty("port",rs.getString("PORT"));
				cliProps.setProperty("TIMEOUT",rs.getString("TIMEOUT"));
				cliProps.setProperty("loginPrompt","login:");
				cliProps.setProperty("passwordPrompt","password:");
				cliProps.setProperty("removeCmdPrompt", "true");
				// With key-based SSH, the decoded passphrase goes into password and the
				// DESCRIPTION column supplies the private key.
				if (Boolean.parseBoolean(rs.getString("SSHPKAUTH"))) {
					cliProps.setProperty("SNMPCOMMUNITY","keyBasedAuth");
					cliProps.setProperty("password",rs.getString("DEC_PASSPHRASE"));
					cliProps.setProperty("privateKey",rs.getString("DESCRIPTION"));
					cliProps.setProperty("description","");
				} else {
					cliProps.setProperty("password",rs.getString("DEC_PWD"));
				}
			}
		} catch (Exception e) {
			AMLog.debug("IstioWorkloadAction :: getCliProperties :: Exception while getting cliProps :: ResId:"
							+ resid + " :: Message:" + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		return cliProps;
	}
	 
	 /**
	  * Parses resourceid from the request, so a missing or non-numeric value ends in the logged
	  * catch below. Only resources of type Istio get workloads added.
	  */
	 public static void setWorkloadsToMonitorFromAdminServer(HttpServletRequest request, HttpServletResponse response){
		    
		 try{
			    long resourceid=Long.parseLong(request.getParameter("resourceid"));
			    if("Istio".equals(DBUtil.getResourceType(String.valueOf(resourceid)))) {
			    String workloadsToMonitor = request.getParameter("workloadstomonitor");		   	
			    addMOforWorkloads(resourceid, workloadsToMonitor);			
		    }else{
		    	AMLog.debug("IstioMonitorUtil :: setWorkloadsToMonitorFromAdminServer() :: Invalid or non-Istio resourceid: "+resourceid);	
		    }
		}catch(Exception e){
			AMLog.debug("IstioMonitorUtil :: setWorkloadsToMonitorFromAdminServer() :: Exception while setting workloads to monitor:"+e.getMessage());	
			e.printStackTrace();
		}
		}
	
}
