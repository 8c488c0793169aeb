package com.me.apm.server.selenium.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CreateEUMMonitor;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.RBMConstants;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.me.apm.server.selenium.util.RealBrowserServerUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>RealBrowserDC.java</code>
 * This class is responsible for initializing the EUMAgent to do test playback
 * and create selenium monitor to run the script in the EUMAgent at regular intervals.
 *
 */
public class RealBrowserDC implements CustomDCInf{

	/**
	 * Only added to, in createMO, and never cleared, so createMonitor reports every agent-level id
	 * this instance has created so far, across calls.
	 */
	private ArrayList<String> childMoList = new ArrayList<>();

	/**
     * Logs the given properties; no data collection is done here.
     */
	@Override
	public String callMain(Properties args) {
		AMLog.logRBMDebug("RealBrowserDC : callMain : Properties : "+args);
		return null;
	}

	/**
     * This method returns Authentication properties.
     */

	@Override
	public Properties CheckAuthentication(Properties props) {
		// Always reports "passed"; the given properties are not read.
		Properties toReturn = new Properties();
		toReturn.setProperty("authentication", "passed");
		return toReturn;
	}

	/**
	 * This method is used for test playback. It passes the script details to the agent using DB and gets the result of the playback.
	 * @param props - Parameters for the test script playback.
	 * @return Test playback results after completion.
	 * @throws RealBrowserException
	 * thrown if no EUMAgent is configured, if the agent is not running or if the playback times out.
	 */
	public String testPlayBack(Properties props) throws RealBrowserException{
        // An unconfigured agent sets an "error" message in props before throwing; a configured but
        // stopped agent throws without one.
        if (!isEUMAgentConfigured()) {
            props.setProperty("error", FormatUtil.getString("am.rbm.agents.notconfigured"));
            throw new RealBrowserException("Agent Not Configured");
        } else {
            if (!RealBrowserUtil.isAgentRunning()) {
                throw new RealBrowserException("Agent Not Running");
            }
        }
		String scriptName = props.getProperty("scriptName");
        String scriptId = RealBrowserUtil.removeExtension(scriptName);
		String agentId = props.getProperty("agentIds");
	    // The row starts as "Yet to Check"; polling below ends only when its status becomes
	    // "complete", in any case.
	    props.setProperty("status", "Yet to Check");
        props.setProperty("agentId", agentId);

		AMLog.logRBMDebug("Recoder Properties : " + props);

		// A failed insert is only printed, so polling still runs and ends in "Playback Timeout"
		// unless a row appears.
		try {
		    new RealBrowserUtil().updateTestScriptTable(props);
		}catch (SQLException se) {
		    se.printStackTrace();
        }

		//waits for a maximum of about 20 minutes for the script to get completed
		for(int count = 0; count <= 600; count++) {
            try {
                if(isTestPlayBackComplete(scriptName)) {
                    try {
                        // A cleanup failure is printed only; the result is still read and
                        // returned.
                        deleteTestPlayInfo(scriptId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return RealBrowserUtil.getScriptResult(scriptName);
                }
            }catch (SQLException se) {
                se.printStackTrace();
            }

			// With 601 passes (0 to 600) and a 2 s sleep each, waiting tops out near 1202 s, about
			// 20 minutes, plus query time.
			try {
				Thread.sleep(2 * 1000);
			} catch (InterruptedException e) {
				// An interrupt is printed and swallowed, and the loop carries on.
				e.printStackTrace();
			}
            AMLog.logRBMDebug("Waiting for test playback to complete : Script Name : " + scriptName);
		}
		// Reached only after every poll has missed "complete".
		throw new RealBrowserException("Playback Timeout");
	}

    /**
     * For id "T1" this deletes "T1.<ext>", a "T1" entry and "T1.zip" from the test-script folder,
     * each only if present, then the data row keyed by "T1.<ext>". Failures are printed, never
     * thrown.
     */
    private void deleteTestPlayInfo(String scriptId) {
        final String scriptName = scriptId + "." + RealBrowserUtil.getFileExtension();
        final  String[] filesToDelete = {scriptName, scriptId, scriptId + ".zip"};
        try {
            for(String fileName : filesToDelete) {
                File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.RBM_TESTSCRIPT_FOLDER, fileName);
                if( file.exists() ) {
                    // Directories need deleteDirectory; deleteQuietly covers plain files and
                    // ignores failures.
                    if( file.isDirectory() ) {
                        FileUtils.deleteDirectory(file);
                    } else {
                        FileUtils.deleteQuietly(file);
                    }
                }
            }

            PreparedStatement prepStmt = null;
            try {
                String query = "delete from AM_SeleniumTestScriptData where SCRIPTNAME=?";
                prepStmt = AMConnectionPool.getPreparedStatement(query);
                prepStmt.setString(1,scriptName);
                AMConnectionPool.executeUpdateStmt(prepStmt);

            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                AMConnectionPool.closePreparedStatement(prepStmt);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the raw STATUS, or null when no row exists or the query fails.
     */
    public String getTestPlaybackStatus(String scriptName) throws SQLException {
	    ResultSet resultSet = null;
	    PreparedStatement prepStmt = null;
	    try {
	        prepStmt = AMConnectionPool.getPreparedStatement("select STATUS" +
                    " from AM_SeleniumTestScriptData where SCRIPTNAME=?");
	        prepStmt.setString(1, scriptName);
	        resultSet = AMConnectionPool.executeQuery(prepStmt);
	        if(resultSet.next())
	            return resultSet.getString("STATUS");
        }catch(Exception ex){
	        ex.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, prepStmt);
        }
        return null;
    }

	/**
	 * This method checks whether the test playback is complete or not.
	 * @param scriptName - The name of the test script that was executed.
	 * @return - boolean 
	 * @throws SQLException
	 */
	private boolean isTestPlayBackComplete(String scriptName) throws SQLException {
		 // Any failure, a missing row or a status other than "complete" yields false, so the
		 // caller keeps polling.
		 ResultSet rs = null;
	        PreparedStatement prepStmt = null;
	        try {
	        	String query = "select STATUS from AM_SeleniumTestScriptData where SCRIPTNAME=?";
	        	prepStmt = AMConnectionPool.getPreparedStatement(query);
	        	prepStmt.setString(1,scriptName);
	        	rs = AMConnectionPool.executeQuery(prepStmt);  
	        	if(rs.next()){
	        		if("complete".equalsIgnoreCase(rs.getString("STATUS"))){
	        			return true;
	        		}
	        	}
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally {
               AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);
            }
		return false;
	}

	/**
	 * This method is for checking whether the EUMAgent is configured or not.
	 * @return - boolean 
	 */
	private boolean isEUMAgentConfigured() {
		ResultSet rs = null;
        PreparedStatement prepStmt = null;
        try {
        	// Any agent row whose id differs from the distributed start resource id counts; a
        	// failure yields false, which testPlayBack reports as "Agent Not Configured".
        	long adminId = AMSecurityUtil.parseLong(EnterpriseUtil.getDistributedStartResourceId());
        	prepStmt = AMConnectionPool.getPreparedStatement("select distinct(AGENTNAME) from AM_RBMAGENTDATA where AGENTID != ?");
        	prepStmt.setLong(1,adminId);
        	rs = AMConnectionPool.executeQuery(prepStmt); 
        	if(rs.next()){ 
        		return true;
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);
		}
		return false;
	}

	/**
     * This method is used to create selenium monitor.<br>
     * <b>props</b>
     * <table>
     * <tr><td>script</td> <td>The read data of test script</td></tr>
     * <tr><td>resourceName</td> <td>The name of the monitor</td></tr>
     * <tr><td>pollingInterval</td> <td>Frequency to monitor Respose Time</td></tr>
     * <tr><td>collectionTime</td> <td>Frequency to refresh data in Console</td></tr>
     * <tr><td>parsedTestCase</td> <td>Steps in the Test Script</td></tr>
     * <tr><td>pageLoadTime</td> <td>Page Load Time out Period</td></tr>
     * <tr><td>thinkTime</td> <td>Think Time Between Each Step</td></tr>
     * <tr><td>browserType</td> <td>Browser Used for Playback</td></tr>
     * <tr><td>isScreenShot</td> <td>Screen Shot Enabled or not</td></tr>
     * <tr><td>showPerformance</td> <td>Performance Metric Collection</td></tr>
     * <tr><td>acceptUntrustedCert</td> <td>Untrusted Certificate Handling</td></tr>
     * <tr><td>isAdminMO</td> <td>If the monitor is created from admin server</td></tr>
     * <tr><td>pollingId</td> <td>Clone Monitor Polling Frequency</td></tr>
     * <tr><td>agentIds</td> <td>Agent List to Create Adaptive Monitor</td></tr>
     * <tr><td>userAgent</td> <td>User Agent String of the Browser</td></tr>
     * <tr><td>deviceType</td> <td>UI Device Type of the Browser</td></tr>
     * <tr><td>totpKey</td> <td>TOTP Key</td></tr>
     * <tr><td>browserResolution</td> <td>Screen Resolution of Browser</td></tr>
     * <tr><td>CredentialDetails</td> <td>Credentials Details for Authentication</td></tr>
     * <tr><td>cmValue</td> <td>Clienside Monitoring Values</td></tr>
     * </table>
     *
     * @param props the props
     * @return JSONObject - Indicates whether the Monitor MO is created or not
     */
	public JSONObject createMonitor(Properties props) {
		   // createMO runs outside the try, so its outcome never turns the result into "failed";
		   // an id of -1 can come back with "success".
		   int resourceId = createMO(props);
		   AMLog.logRBMDebug("RealBrowserDC : createMonitor : Selenium Monitor Id : " + resourceId);
		   JSONObject jobject=new JSONObject();
	   try {
	       jobject.put("status","success");
		   jobject.put("EUMParentId", resourceId);
		   JSONArray childMos = new JSONArray();
		   for(String childMo : childMoList) {
			   childMos.put(childMo);
		   }
		   jobject.put("childMos", childMos);
	   }catch (Exception e) {
	       // On a JSON error the partial object is dropped and only status "failed" is returned.
	       try {
               jobject = new JSONObject();
               jobject.put("status", "failed");
           } catch (JSONException e1) {
               e1.printStackTrace();
           }
		e.printStackTrace();
	   }
	   return jobject;
	}

	/**
	 * This method is used to create the Monitors.
	 * @param props - Same parameters of create Monitor<br>
	 * @return - Returns the resourceId of the Parent MO.
	 */
	public int createMO(Properties props) {
		// A copy is logged so the TOTP key, script text and parsed steps stay out of the debug log
		// while props keeps them.
		Properties logProps = new Properties();
		logProps.putAll(props);
		logProps.remove("totpKey");
		logProps.remove("script");
		logProps.remove("parsedTestCase");
		AMLog.logRBMDebug("RealBrowserDC : createMO : Properties : " + logProps);
		   String monType = "RBM";
		   String resourceName = props.getProperty("resourceName");
		   boolean isCreatedInAdmin = false;
		   if(props.getProperty("isAdminMO") != null){
			   isCreatedInAdmin = Boolean.valueOf(props.getProperty("isAdminMO"));
		   }
		   ArrayList args = NewMonitorUtil.getArgsforConfMon(monType);
	       Properties argsprops = new Properties();
	       String script = props.getProperty("script");
		   // 600 is used when pollingInterval is missing or not an integer.
		   int pollingInterval = 600;
		   try{
			   pollingInterval = Integer.parseInt(props.getProperty("pollingInterval"));
		   }catch(Exception e){
			   e.printStackTrace();
		   }
		   //To Check for Clone Polling Based on the ID
		   String pollingFrequency = props.getProperty("pollingId");
		   // A pollingId overrides the parsed interval: 503 gives 900, 504 gives 1800, 505 gives
		   // 3600.
		   if("503".equals(pollingFrequency)){
			   pollingInterval = 900;
		   }else if("504".equals(pollingFrequency)){
			   pollingInterval = 1800;
		   }else if("505".equals(pollingFrequency)){
			   pollingInterval = 3600;
		   }
		   // The script file name is the monitor name plus the RBM extension, e.g. "Login" becomes
		   // "Login.<ext>".
		   argsprops.put("ScriptName", resourceName+"."+RBMConstants.getFileExtension());
		   // String.valueOf turns a missing value into the text "null" for these keys.
		   argsprops.put("updatedTime", String.valueOf(props.get("collectionTime")));
		   argsprops.put("thinkTime", String.valueOf(props.get("thinkTime")));
		   argsprops.put("pageLoadTime", String.valueOf(props.get("pageLoadTime")));
		   argsprops.put("browserType", String.valueOf(props.get("browserType")));
		   argsprops.put("acceptUntrustedCert", String.valueOf(props.get("acceptUntrustedCert")));
		   argsprops.put("isScreenShot",props.get("isScreenShot"));
		   argsprops.put("showPerformance",props.get("showPerformance"));
		   argsprops.put("browserResolution",props.get("browserResolution"));
		   argsprops.put("userAgent",props.get("userAgent"));
		   argsprops.put("deviceType",props.get("deviceType"));
		   argsprops.put("totpKey",props.get("totpKey"));
                   // changes for credential manager
                   argsprops.put("CredentialDetails", props.get("CredentialDetails"));
                   argsprops.put("cmValue", props.get("cmValue"));

		   // Written back into props before CreateEUMMonitor is built from them, so it sees the
		   // type and the final interval.
		   props.setProperty("monType", monType);
		   props.setProperty("pollingInterval", String.valueOf(pollingInterval));
		   CreateEUMMonitor createMonitor = new CreateEUMMonitor(props);
		   createMonitor.setArgsprops(argsprops);
		   createMonitor.setArgs(args);
		   int eumParentMOId = -1;
		   // An admin-created monitor skips the parent, leaving the returned id at -1; on an admin
		   // server the parent id is returned before any agent-level monitor is made.
		   if(!isCreatedInAdmin) {
		   	eumParentMOId = createMonitor.createEUMParent();
			   String fileLocation = (RBMConstants.getScriptLocation() + File.separator + resourceName);
			   new RealBrowserUtil().insertInScriptTable(eumParentMOId, fileLocation,
					   resourceName + "." + RBMConstants.getFileExtension());
			   RealBrowserServerUtil.updateCredentialUsageFromRBM(argsprops, eumParentMOId);
			   if(EnterpriseUtil.isAdminServer)
				return eumParentMOId;
		   }

		   String agentId = props.getProperty("agentIds");
		   String agentIds[] = agentId.split(",");
		   // Ids that are not integers or are at most 10000000 are skipped; an agent whose
		   // creation fails is logged and left out of childMoList.
		   for(String agent : agentIds){
			   int eumAgentId = 0;
			   try{
				   eumAgentId = Integer.parseInt(agent);
				   if(eumAgentId <= 10000000){
					   continue;
				   }
			   }catch(Exception e){
				   e.printStackTrace();
				   continue;
			   }
			   try {
				   // Each pass renames and reassigns the agent on the one shared createMonitor.
				   int agentMoId = createAgentLevelMO(createMonitor,eumAgentId,script);
				   childMoList.add(String.valueOf(agentMoId));
			   }catch (RealBrowserException rbex){
				   rbex.printStackTrace();
			   }
		   }
	        return eumParentMOId;
	}

	/**
	 * This method is used to get the name of the steps.
	 * @param line - The data of each step
	 * @return - String 
	 */
	private String getStepName(String line) {
		// Returns the text inside the first pair of double quotes: click "Login" "btn" gives
		// Login, "" gives an empty name, and a line with no quotes gives "Step Unknown".
		ArrayList<String> names=new ArrayList<String>();
		String regex="\".*?\"";
		Pattern pattern=Pattern.compile(regex);
		Matcher m=pattern.matcher(line);
		while(m.find()) {
		    names.add(line.substring(m.start()+1, m.end()-1));
		}
		try{
			return names.get(0);
		}catch(IndexOutOfBoundsException aie){
			aie.printStackTrace();
		}
		 return "Step Unknown";	
	}


	/**
	 * This method is used to create the Child MO for each steps in the Testcase.
	 * @param stepName - Name of the step
	 * @param parentId - ResourceId of the parent MO.
	 * @return - Returns the ResourceId of the Child MO.
	 */
	public int createSeleniumStep(String stepName, int parentId) {
		// The step is created as an RBMURL object, mapped under parentId, then given its own and
		// parent-dependent attributes.
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		int stepId = NewMonitorUtil.mocreate(stepName, stepName, "RBMURL");
		DBUtil.insertParentChildMapper(parentId, stepId);
		attributesAdder.addInterDependentAttributes(stepId);
		attributesAdder.addDependentAttributes(parentId, stepId);
		return stepId;
	}


    /**
     * This method is used to create agent level monitor.
     * @param createMonitor - Create monitor object
     * @param agentId - Id of an agent
     * @param script - Script details
     * @return - Returns the ResourceId of the Agent Level MO.
     * @throws RealBrowserException if no agent exists for the given id
     */
	private int createAgentLevelMO(CreateEUMMonitor createMonitor, int agentId,String script) throws RealBrowserException {
		String agentName = null;
		try {
			// A lookup failure is printed and then treated like a missing agent.
			agentName = AgentUtil.getAgentName(agentId);
		} catch (SQLException e3) {
			e3.printStackTrace();
		}
		if(agentName == null){
			throw new RealBrowserException("Agent does not exist for id : " + agentId);
		}

		String resourceName = createMonitor.getResourceName();
		// Agent monitors are named "<monitor>-<agent>", e.g. "Login" on agent "A1" becomes
		// "Login-A1".
		String resourceNameWithAgent = resourceName + "-" +agentName;
		createMonitor.setResourceNameWithAgent(resourceNameWithAgent);
		createMonitor.setAgentId(agentId);
		int seleniumId = createMonitor.createEUMMOForAgent();
		try {
			// A failed parent-child insert is only printed; the new id is still returned.
			createMonitor.insertEUMParentChildTable(createMonitor.getParentId(),seleniumId);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
        // Uses the parent's folder and script name, so every agent monitor points at the same
        // script file.
        String fileLocation = (RBMConstants.getScriptLocation() + File.separator + resourceName);
		new RealBrowserUtil().insertInScriptTable(seleniumId,fileLocation,
                resourceName+"."+ RBMConstants.getFileExtension());
		return seleniumId;

	}

	public void associateRBMtoAgent(int parentId, int eumMoId, int agentId) {
		String scriptPath = getScriptPathForParentResource(String.valueOf(parentId));
		File scriptFile = new File(scriptPath);
		String argsTable = "AM_ARGS_"+NewMonitorUtil.getBaseId("RBM");
		PreparedStatement ps = null;
		try {
			// Canonical paths resolve "." and ".." segments and links before the prefix check; a
			// script outside the script location updates nothing.
			String scriptDefaultPath = new File(RealBrowserUtil.getScriptLocation()).getCanonicalPath();
			if(scriptFile.getCanonicalPath().startsWith(scriptDefaultPath)) {
				new RealBrowserUtil().insertInScriptTable(eumMoId,scriptFile.getParentFile().getPath(),scriptFile.getName());
				// Column names are wrapped in the database-specific character from DBQueryUtil;
				// updatedTime is set to the current epoch milliseconds as text.
				ps = AMConnectionPool.getPreparedStatement("update "+argsTable+" set "+ DBQueryUtil.getSpecialCharToAppend()+"ScriptName"+DBQueryUtil.getSpecialCharToAppend()+"=?, "+DBQueryUtil.getSpecialCharToAppend()+"updatedTime"+DBQueryUtil.getSpecialCharToAppend()+"=? where RESOURCEID=?");
				ps.setString(1, scriptFile.getName());
				ps.setString(2,"" +System.currentTimeMillis());
				ps.setInt(3, eumMoId);
				AMConnectionPool.executeUpdateStmt(ps);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

    public static String getScriptPathForParentResource(String pResourceId){
        // Builds <script location>/<resource name>/<ScriptName from the RBM args>.
        String resourceName=DBUtil.getResourceNameFromId(pResourceId);
        Properties args=NewMonitorUtil.getArgsasProps("RBM",pResourceId);
        String scriptName=args.getProperty("ScriptName");
        return RealBrowserUtil.getScriptLocation()+ File.separator+resourceName+File.separator+scriptName;
    }

	private String getParentResourceName(String resourceid) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// Returns the name of the RBM parent of this child, or null for no match, a
			// non-numeric id or a query error.
			ps = AMConnectionPool.getPreparedStatement("select RESOURCENAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where CHILDID=? and AM_PARENTCHILDMAPPER.PARENTID=RESOURCEID and TYPE='RBM'");
			ps.setLong(1, Long.parseLong(resourceid));
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return rs.getString("RESOURCENAME");
			}
		} catch (Exception e) {
		          e.printStackTrace();
		} finally {
          AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
     }
		return null;
	}
}
