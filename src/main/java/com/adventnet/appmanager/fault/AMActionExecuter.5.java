package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.me.apm.fault.actions.util.ActionsUtil;

import java.io.File;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang3.StringEscapeUtils;
import org.htmlparser.util.Translate;
import org.joor.Reflect;

public class AMActionExecuter {

    // Runs an external program action: reads the action's command and target settings,
    // picks local or remote hosts, runs the command and records the outcome.
    private static Hashtable executeProgram(int actionID, String privilegeCondition, Hashtable result, Properties actionExecution) throws SQLException, Exception {
		Properties actionExecutionDetails = new Properties();
		if(actionExecution != null){
			actionExecutionDetails.putAll(actionExecution);
		}
		String query = "select COMMAND cmd,APPENDERROR err,APPENDOUT appout, ABORTAFTER timeout," +
                "DIRTOEXECUTE dir,TYPE from AM_SERVERCMDACTION where ID ="+actionID;
		ResultSet res3=null;
		try
		{
			res3=AMConnectionPool.executeQueryStmt(query);
			actionExecutionDetails.setProperty("MESSAGE",(((HashMap)result.get("replacevalues")!=null)?(String)((HashMap)result.get("replacevalues")).get("RCAMESSAGE"):"-"));
			if(res3.next())
			{
				Properties hostProps = new Properties();
				String cmd=Translate.decode(res3.getString("cmd"));
				result.put("command",cmd);
				int timeout=Integer.parseInt(res3.getString("timeout"));
				int type=res3.getInt("TYPE");

				if(cmd.equals("Restart The Service"))
				{
					ApplnDataCollectionAPI api= (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
					HashMap replacevalues=(HashMap) result.get("replacevalues");
					String serviceToRestart= (String)replacevalues.get("servicename");
					long resid=Long.parseLong((String)replacevalues.getOrDefault("resourceid", "0"));
					Long attributeID=Long.parseLong((String)replacevalues.getOrDefault("attributeID", "0"));

					ResultSet modetails=null;
					String ostype=null;
					Properties host1Props = null;
					WMIDataCollector datacol= new WMIDataCollector();
					HostDetails host=null;
					try {
						String MOQuery = "SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE,"
								+ " AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject JOIN"
								+ " AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.PARENTID =AM_ManagedObject.RESOURCEID"
								+ " WHERE AM_PARENTCHILDMAPPER.CHILDID="+resid;
						if(AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(resid)) {
							MOQuery=AMSecondaryManagedObjectUtil.generateQueryWithSecondaryUnion(MOQuery,false);
						}
						try {
							modetails=AMConnectionPool.executeQueryStmt(MOQuery);
							while (modetails.next()) {
								ostype = modetails.getString("TYPE");
								if (("linux".equalsIgnoreCase(ostype) || "aix".equalsIgnoreCase(ostype))
										&& attributeID.longValue() == 731) {
									String resourceid = modetails.getString("RESOURCEID");
									String name = modetails.getString("RESOURCENAME");
									host = (HostDetails) api.getCollectData(name, "HOST");
									host1Props = host.getProperties();

									HashMap resourceProps = (HashMap) Reflect
											.on("com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor")
											.call("getInstance").call("getResourceProperties", Integer.parseInt(resourceid), host).get();
									host1Props.putAll(resourceProps);
									Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("serverServiceActions", new String[]{String.valueOf(resid)}, host1Props, "restart", 731, resourceid, ostype, false);
									return result;
								}else {
									break;
								}
							}
						} finally {
							AMConnectionPool.closeResultSet(modetails);

						}
						MOQuery="SELECT AM_ManagedObject.RESOURCENAME, AM_ManagedObject.TYPE "
								+ "FROM AM_RCAMAPPER JOIN AM_ManagedObject ON AM_RCAMAPPER.PARENTRESOURCEID = "
								+ "AM_ManagedObject.RESOURCEID WHERE AM_RCAMAPPER.CHILDRESOURCEID="+resid;
						if(AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(resid)) {
							MOQuery=AMSecondaryManagedObjectUtil.generateQueryWithSecondaryUnion(MOQuery,false);
						}
						modetails=AMConnectionPool.executeQueryStmt(MOQuery);
						if (modetails.next()) {
							String name=modetails.getString("RESOURCENAME");
							host=(HostDetails)api.getCollectData(name, "HOST");
							ostype=modetails.getString("TYPE");
							if("VirtualMachine".equals(ostype)) {
								host.setResourceName(host.getDisplayName());
							}
							Properties cmdProps=host.getProperties();
							hostProps=cmdProps;
							hostProps.setProperty("userName", "\""+hostProps.getProperty("userName")+"\"");
							hostProps.setProperty("password", "\""+hostProps.getProperty("password")+"\"");
						}
					}catch (Exception ee) {
						ee.printStackTrace();
					}
					finally {
						AMConnectionPool.closeResultSet(modetails);

					}

					String sname=serviceToRestart;

					Hashtable commands= new Hashtable();
					Vector args= new Vector();
					args.add("Restart");
					commands.put(sname, sname);
					Hashtable cmdresult=datacol.executeCommands(host.getResourceName(),hostProps.getProperty("userName"),hostProps.getProperty("password"),commands,args,"restart_service.vbs");

					String outputofcommand=(String) ((Vector)cmdresult.get(sname)).get(2);
					if(!outputofcommand.equals("0"))
					{
						if(outputofcommand.equals("14"))
							AMLog.logActionInfo("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" as the service is Disabled");
						else
							AMLog.logActionInfo("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" due to unknown reason and Return Code is :"+outputofcommand);
					}
				}
					String sanitizedCmd=cmd;
					if(result.get("replacevalues")!=null){
						sanitizedCmd = ActionsUtil.sanitizeCmd(sanitizedCmd);
						sanitizedCmd= FaultUtil.replaceAllDollarTags(sanitizedCmd,(HashMap) result.get("replacevalues"));
						cmd= FaultUtil.replaceAllDollarTags(cmd,(HashMap) result.get("replacevalues"));
						sanitizedCmd=StringEscapeUtils.unescapeHtml4(sanitizedCmd);
						cmd= StringEscapeUtils.unescapeHtml4(cmd);
					}
					String localCmd = sanitizedCmd;
					if (result.get("escalationmessage")!=null){
						String escalationMessage = (String) result.get("escalationmessage");
						cmd +=" \""+escalationMessage+"\"";
						localCmd +=" \""+escalationMessage.replace("\"", "")+"\"";
					}
					int size = AMAutomaticPortChanger.getExeActionSize();
					if (cmd.length() > size + 1) {
						cmd = cmd.substring(0,size) + cmd.substring(cmd.length() - 1);
						sanitizedCmd = sanitizedCmd.substring(0,size) + sanitizedCmd.substring(sanitizedCmd.length() - 1);
						AMLog.logActionInfo("Execute Program : In execute program action, the command line arguements length is greater than "+ size + " characters. This will not execute properly as the buffer size may be exceeded. Hence truncating the number of characters to "+size+".");
					}
					if (localCmd.length() > size + 1) {
						localCmd = localCmd.substring(0,size) + localCmd.substring(localCmd.length() - 1);
					}
					String dirToExec=System.getProperty("user.dir");
					if(!Translate.decode(res3.getString("dir")).trim().equals(""))
					{
					    dirToExec=Translate.decode(res3.getString("dir"));
					}

					ArrayList<Properties> remoteHostDetailList = new ArrayList();
					String localhostaddr = InetAddress.getLocalHost().getHostName();
					PreparedStatement ps = null;
					if (type == 1) {
						String hostName = null;
						String monitorName = "";
						result.put("isRemote", "true");
						if (result.get("replacevalues") != null) {
							hostName = (String) ((HashMap) result.get("replacevalues")).get("HOSTNAME");
							monitorName = (String) ((HashMap) result.get("replacevalues")).get("MONITORNAME");
						}
						// Auto select in execute program action
						if (hostName != null && !hostName.equals(localhostaddr)) {
							StringBuffer hostQuery = new StringBuffer();
							hostQuery.append("SELECT mo.RESOURCENAME as HOSTNAME,hd.USERNAME,");
							hostQuery.append(DBQueryUtil.decode("hd.PASSWORD"));
							hostQuery.append(" as PASSWORD, hinfo.MODE,");
							hostQuery.append(DBQueryUtil.decodeToString("hinfo.SNMPCOMMUNITY"));
							hostQuery.append("AS SNMPCOMMUNITY,hd.PROMPT,hinfo.TELNETPORT as PORT FROM HostDetails hd INNER JOIN AM_ManagedObject mo "
									+ "ON mo.RESOURCENAME = hd.RESOURCENAME INNER JOIN AM_HOSTINFO hinfo ON hinfo.RESOURCEID = mo.RESOURCEID WHERE mo.RESOURCENAME = ?");
							hostQuery.append(" and hd.RESOURCENAME not like ?");
							if(EnterpriseUtil.isAdminServer)
							{
								hostQuery.append(" and mo.RESOURCEID < ?");
							}
							ps = AMConnectionPool.getPreparedStatement(hostQuery.toString());
							ps.setString(1,hostName);
							ps.setString(2,localhostaddr+"%");
							if(EnterpriseUtil.isAdminServer)
							{
								ps.setLong(3,EnterpriseUtil.RANGE);
							}
							remoteHostDetailList = getRemoteHostDetailList(ps, actionID);
							if(remoteHostDetailList.size()==0){
								ps = AMConnectionPool.getPreparedStatement(
										"SELECT HOSTNAME,USERNAME,"+ DBQueryUtil.decode("PASSWORD")
										+" as PASSWORD,MODE,MODE AS SNMPCOMMUNITY,PROMPT,PORT from AM_SCRIPTHOSTDETAILS where AM_SCRIPTHOSTDETAILS.HOSTNAME = ?");
								ps.setString(1, hostName);
								remoteHostDetailList = getRemoteHostDetailList(ps, actionID);
							}
						}
						if (remoteHostDetailList.size() == 0) {
							AMLog.logActionInfo("Action not executed for Auto-Select host as host not available for the action id : " + actionID + " and Monitor name is : " + monitorName);
							result.put("message", FormatUtil.getString("am.executeprogram.action.autoselect.nohost", new String[] { monitorName }));
							result.put("hostNotAvailable", "true");
							actionExecutionDetails.setProperty("STATUSMESSAGE", (String) result.get("message"));
							actionExecutionDetails.setProperty("STATUS", "false");
							actionExecutionDetails.setProperty("PROGRAM", cmd);
							actionExecutionDetails.setProperty("DIRECTORY", dirToExec);
							actionExecutionDetails.setProperty("HOSTNAME", hostName);
							ActionsUtil.addTriggeredActionDetails(actionExecutionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
							return result;
						}
					}
					else if(type==2)  //Specific Host type handled
					{
						if(privilegeCondition==null){
							privilegeCondition="";
						}
						result.put("isRemote", "true");
						ps = AMConnectionPool.getPreparedStatement(
								"SELECT shd.HOSTNAME,shd.USERNAME,"+ DBQueryUtil.decode("shd.PASSWORD")
								+" as PASSWORD,shd.MODE,shd.MODE AS SNMPCOMMUNITY,shd.PROMPT,shd.PORT from "
								+ " AM_ACTIONHOST_MAPPER smap,AM_SCRIPTHOSTDETAILS shd where  smap.ACTIONID = ? "
								+ "and smap.HOSTID=shd.ID UNION select m.RESOURCENAME,h.USERNAME,"+DBQueryUtil.decode("h.PASSWORD")
								+" as PASSWORD,inf.MODE,"+DBQueryUtil.decodeToString("SNMPCOMMUNITY")+"AS SNMPCOMMUNITY, h.PROMPT,inf.TELNETPORT from HostDetails h,AM_ManagedObject m,AM_HOSTINFO inf,"
								+ " AM_ACTIONHOST_MAPPER smap where h.RESOURCENAME=m.RESOURCENAME and"
								+ " h.COMPONENTNAME='HOST' and m.RESOURCEID=inf.RESOURCEID and m.RESOURCEID=smap.HOSTID"+privilegeCondition+" and smap.ACTIONID = ?");
						ps.setLong(1,actionID);
						ps.setLong(2,actionID);
						remoteHostDetailList = getRemoteHostDetailList(ps, actionID);
						if(remoteHostDetailList.size() == 0){
							AMLog.logActionInfo("Host not available for action id : " + actionID);
							result.put("message", FormatUtil.getString("am.executeprogram.action.host.notavailable"));
							result.put("hostNotAvailable", "true");
							actionExecutionDetails.setProperty("STATUSMESSAGE", (String) result.get("message"));
							actionExecutionDetails.setProperty("STATUS", "false");
							actionExecutionDetails.setProperty("PROGRAM", cmd);
							actionExecutionDetails.setProperty("DIRECTORY", dirToExec);
							actionExecutionDetails.setProperty("HOSTNAME", "hostNotAvailable");
							ActionsUtil.addTriggeredActionDetails(actionExecutionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
							return result;
						}
					}
					else if(type==3)   // Monitor Groups type handled
					{
						result.put("isRemote", "true");
						String tempQuery = "SELECT distinct(mo.RESOURCEID),mo.RESOURCENAME as HOSTNAME,hd.USERNAME,"+DBQueryUtil.decode("hd.PASSWORD")+" AS PASSWORD,hinfo.MODE,"
					             +DBQueryUtil.decodeToString("SNMPCOMMUNITY")+" AS SNMPCOMMUNITY,hd.PROMPT,hinfo.TELNETPORT as PORT,aar.ID FROM "
					             + "AM_ACTION_ASSOCIATED_RESOURCES aar INNER JOIN AM_PARENTCHILDMAPPER pcm ON pcm.PARENTID = aar.RESOURCEID "
					             + "INNER JOIN AM_ManagedObject mo ON  mo.RESOURCEID = pcm.CHILDID INNER JOIN HostDetails hd ON hd.RESOURCENAME"
					             + " = mo.RESOURCENAME INNER JOIN AM_HOSTINFO hinfo ON hinfo.RESOURCEID = mo.RESOURCEID WHERE aar.ID = ? and hd .RESOURCENAME not like ?";
					    ps = AMConnectionPool.getPreparedStatement(tempQuery);
                        ps.setLong(1, actionID);
                        ps.setString(2,localhostaddr+"%");
                        remoteHostDetailList = getRemoteHostDetailList(ps, actionID);
                        if(remoteHostDetailList.size() == 0){
                        	AMLog.logActionInfo("Host not available for the selected Monitor Groups for action id : " + actionID);
                        	result.put("message", FormatUtil.getString("am.executeprogram.action.mg.nohost"));
                        	result.put("hostNotAvailable", "true");
							actionExecutionDetails.setProperty("STATUSMESSAGE", (String) result.get("message"));
							actionExecutionDetails.setProperty("STATUS", "false");
							actionExecutionDetails.setProperty("PROGRAM", cmd);
							actionExecutionDetails.setProperty("DIRECTORY", dirToExec);
							actionExecutionDetails.setProperty("HOSTNAME", "hostNotAvailable");
							ActionsUtil.addTriggeredActionDetails(actionExecutionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
                        	return result;
                        }
					}
					String sc="sh ";
					if("true".equals(result.get("isRemote"))) {
						sc="cmd /c ";
						if((dirToExec!=null && dirToExec.indexOf("/")!=-1) || (cmd!=null && cmd.indexOf("/")!=-1)) {
							sc="sh ";
						}
						if(!shouldAppend(cmd)){
							sc="";
						}
						JsonArray successHostList = new JsonArray();
						JsonArray errorHostList = new JsonArray();
						JsonObject actionResult = null;
						String message = "";
						for(int i = 0; i < remoteHostDetailList.size(); i++){
							Hashtable output = executeRemoteAction(remoteHostDetailList.get(i), sc, cmd, sanitizedCmd, dirToExec, result, timeout);
							if(output.size() > 0)
							{
								if(output.get("echo $?") != null && !String.valueOf(output.get("echo $?")).equals("0")){
									AMLog.logActionInfo("Directory does not exist for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : "+remoteHostDetailList.get(i).getProperty("userName"));
									result.put("success", "false");
									result.put("message",FormatUtil.getString("am.remotefile.execute.errorcode.402"));
								}else if(output.get("echo $?1") != null && !String.valueOf(output.get("echo $?1")).startsWith("0")){
									String errorMsg = FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + output.get("echo $?1") + ". " + FormatUtil.getString("am.webclient.script.noscript") ;
									AMLog.logActionInfo("Action execution failed for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : "+remoteHostDetailList.get(i).getProperty("userName")+ " Error message is : " + errorMsg);
									result.put("success", "false");
									result.put("message",errorMsg);
								}else if(output.get("ErrorMsg") != null){
									result.put("success", "false");
									result.put("message", output.get("ErrorMsg"));
									AMLog.logActionInfo("Action execution failed for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : "+remoteHostDetailList.get(i).getProperty("userName")+ " Error message is : " + output.get("ErrorMsg"));
								}else if("200".equals(output.get("responseCode"))){
									result.put("success", "true");
									result.put("message",FormatUtil.getString("am.executeprogram.action.success.text"));
								}else{
									result.put("success", "true");
									result.put("message",FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + output.get("echo $?1"));
								}
								result.put("execprogramoutput", "");
							}else{
								result.put("success", "false");
								AMLog.logActionInfo("Action execution failed for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : "+remoteHostDetailList.get(i).getProperty("userName")+ " Error message is : " + result.get("message"));
							}
							actionResult = new JsonObject();
							actionResult.addProperty("HOSTNAME", remoteHostDetailList.get(i).getProperty("targetAddress")+"("+remoteHostDetailList.get(i).getProperty("userName").replace("\\", "\\\\")+")");
							message = (String) result.get("message");
							message = message.replace("\"", "\\\"");
							actionResult.addProperty("MESSAGE", message);
							Properties actionDetails=new Properties(actionExecutionDetails);
							if("true".equals(result.get("success"))){
								actionResult.addProperty("STATUS", FormatUtil.getString("Success"));
								actionDetails.setProperty("STATUS", "true");
								successHostList.add(actionResult);
							}else{
								actionResult.addProperty("STATUS", FormatUtil.getString("Failed"));
								actionDetails.setProperty("STATUS", "false");
								errorHostList.add(actionResult);
							}
							actionDetails.setProperty("HOSTNAME", actionResult.get("HOSTNAME").getAsString());
							actionDetails.setProperty("STATUSMESSAGE", actionResult.get("MESSAGE").getAsString());
							actionDetails.setProperty("PROGRAM", cmd);
							actionDetails.setProperty("DIRECTORY", dirToExec);
							ActionsUtil.addTriggeredActionDetails(actionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
						}
						result.put("SUCCESSRESULTVALUE", successHostList);
						result.put("ERRORRESULTVALUE", errorHostList);
						return result;
					}
					cmd = localCmd;
					AMLog.logActionInfo("FAULT -->Executing command .."+sc+cmd+" from "+dirToExec);
							File directory= new File(dirToExec);
							if(!directory.exists())
							{
								result.put("message",FormatUtil.getString("am.webclient.testaction.programdirectory",new String[] {dirToExec}));
								actionExecutionDetails.setProperty("STATUSMESSAGE", (String) result.get("message"));
								actionExecutionDetails.setProperty("STATUS", "false");
								actionExecutionDetails.setProperty("PROGRAM", cmd);
								actionExecutionDetails.setProperty("DIRECTORY", dirToExec);
								actionExecutionDetails.setProperty("HOSTNAME", "localhost");
								ActionsUtil.addTriggeredActionDetails(actionExecutionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
								return result;
							}
							try{

								if(System.getProperty("os.name").toLowerCase().startsWith("windows"))
									sc="cmd /c ";
								String arg="";
								String cmd1="";
								if(dirToExec.trim().equals(System.getProperty("user.dir").trim()))
								{
									if(cmd.indexOf(" ") !=-1)
									{
										cmd1=cmd.substring(0,cmd.indexOf(" "));
										arg=cmd.substring(cmd.indexOf(" "));
										cmd=cmd1;
									}
									File f=new File(dirToExec+File.separator+cmd);
									AMLog.logActionInfo("the script path:"+dirToExec+File.separator+cmd);
									if(!f.exists()){
										result.put("message",FormatUtil.getString("am.webclient.testaction.programdirectory",new String[] {dirToExec}));
										actionExecutionDetails.setProperty("STATUSMESSAGE", (String) result.get("message"));
										actionExecutionDetails.setProperty("STATUS", "false");
										actionExecutionDetails.setProperty("PROGRAM", cmd);
										actionExecutionDetails.setProperty("DIRECTORY", dirToExec);
										actionExecutionDetails.setProperty("HOSTNAME", "localhost");
										ActionsUtil.addTriggeredActionDetails(actionExecutionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
										return result;
									}
									cmd=dirToExec+File.separator+cmd+arg;

								}

		                        String command = "";
		                        int exitCode = -1;

								actionExecutionDetails.setProperty("DIRECTORY", dirToExec);
								actionExecutionDetails.setProperty("HOSTNAME", "localhost");

								if(System.getProperty("os.name").toLowerCase().startsWith("windows"))
		               			{
									if (cmd.indexOf(".bat") != -1) {
										String cmdScr = cmd.substring(0, cmd.indexOf("bat") + 3);
										String cmdArgs = cmd.substring(cmd.indexOf("bat") + 3);
										cmd1 = "".equals(cmd1) ? cmdScr : cmd1;
										if (cmdScr.trim().indexOf(" ") != -1) {
											cmd1 = cmd1.trim().indexOf("\\") != -1 ? cmd1.replace("\"","\\\"") : cmd1;
											cmdScr = cmd1;
											cmd = cmdScr.trim().indexOf(" ") != -1 ? "\"" + cmdScr + "\"" + cmdArgs : cmdScr + cmdArgs;
										}else {
											cmd = cmdScr + cmdArgs;
										}
										cmd=cmd.replace("\\","\\\\");
									}
									command = sc + cmd;
									String[] cmdArray = ActionsUtil.splitWithSpaceConsideringQuotes(command);
									AMLog.logActionInfo("AMActionExecuter.executeProgram :: going to execute command:::"+ command);

									Map.Entry<String, List<String>> commandParts = buildCommandParts(cmdArray);
									String commandPath = commandParts.getKey();
									List<String> commandArgs = commandParts.getValue();

									ProcessBuilderUtil pbu = new ProcessBuilderUtil(commandPath, commandArgs, null, timeout);
									pbu.setExecutionDirectory(directory);
									pbu.setDirectCommand(true);
									pbu.setDoNotUseRuntime(true);
									pbu.setPrintFullOutput(true);
									pbu.setHost(localhostaddr);
									pbu.setScript(cmd);
									actionExecutionDetails.setProperty("PROGRAM", command);

									AMLog.logActionInfo("AMActionExecuter.executeProgram :: executing command via ProcessBuilderUtil: " + commandPath + " with args: " + commandArgs);

									if (pbu.runProcess()) {

										exitCode = pbu.getExitValue();
										StringBuffer output = pbu.getOutputBuff();
										StringBuffer errors = pbu.getErrorBuff();

										if (exitCode == 0) {
											result.put("success", "true");
											result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode);
											AMLog.logActionInfo("FAULT --> Action executed successfully");
											AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode);
										} else {
											result.put("success", "false");
											result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " "
													+ exitCode + ". " + FormatUtil.getString("am.webclient.pgmaction.notrecognized", new String[]{cmd}));
											if (errors != null && errors.length() > 0) {
												AMLog.logActionInfo("Command error output: " + errors.toString());
											}
										}
										result.put("execprogramoutput", (output != null ? output.toString() : ""));

									} else {
										String errorMsg = pbu.getErrorMsg();
										if (errorMsg != null && errorMsg.contains("Timeout")) {
											result.put("success", "false");
											result.put("message", FormatUtil.getString("am.webclient.testaction.programtimeout", new String[] { ""+ timeout }));
											AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programtimeout", new String[] { ""+ timeout }));
										} else {
											result.put("success", "false");
											result.put("message", FormatUtil.getString("am.webclient.testaction.program.failed") + (errorMsg != null ? errorMsg : FormatUtil.getString("am.webclient.oauthprovider.api.unknownError")));
											AMLog.logActionInfo("FAULT --> Failed to execute command: " + errorMsg);
										}
										result.put("execprogramoutput", "");
									}
								}
								else
								{
									command = cmd;
									String[] cmdArray = ActionsUtil.splitWithSpaceConsideringQuotes(command);
									AMLog.logActionInfo("AMActionExecuter.executeProgram :: going to execute command:::"+ command);

									Map.Entry<String, List<String>> commandParts = buildCommandParts(cmdArray);
									String commandPath = commandParts.getKey();
									List<String> commandArgs = commandParts.getValue();

									ProcessBuilderUtil pbu = new ProcessBuilderUtil(commandPath, commandArgs, null, timeout);
									pbu.setExecutionDirectory(directory);
									pbu.setDirectCommand(true);
									pbu.setDoNotUseRuntime(true);
									pbu.setPrintFullOutput(true);
									pbu.setHost(localhostaddr);
									pbu.setScript(cmd);
									actionExecutionDetails.setProperty("PROGRAM", cmd);

									AMLog.logActionInfo("AMActionExecuter.executeProgram :: executing command via ProcessBuilderUtil: " + commandPath + " with args: " + commandArgs);

									if (pbu.runProcess()) {
										exitCode = pbu.getExitValue();
										StringBuffer output = pbu.getOutputBuff();
										StringBuffer errors = pbu.getErrorBuff();

										if (exitCode == 0) {
											result.put("success", "true");
											result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode);
											AMLog.logActionInfo("FAULT --> Action executed successfully");
											AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode);
										} else {
											result.put("success", "false");
											result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " "+ exitCode + ". " + FormatUtil.getString("am.webclient.pgmaction.notrecognized",new String[]{cmd}));

											if (errors != null && errors.length() > 0) {
												AMLog.logActionInfo("Command error output: " + errors.toString());
											}
										}

										result.put("execprogramoutput", (output != null ? output.toString() : ""));

									} else {
										String errorMsg = pbu.getErrorMsg();
										if (errorMsg != null && errorMsg.contains("Timeout")) {
											result.put("success", "false");
											result.put("message", FormatUtil.getString("am.webclient.testaction.programtimeout", new String[]{timeout+""}));
											AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programtimeout", new String[]{timeout+""}));
										} else {
											result.put("success", "false");
											result.put("message", FormatUtil.getString("am.webclient.testaction.program.failed") + (errorMsg != null ? errorMsg : FormatUtil.getString("am.webclient.oauthprovider.api.unknownError")));
											AMLog.logActionInfo("FAULT --> Failed to execute command: " + errorMsg);
										}
										result.put("execprogramoutput", "");
									}
								}
							}catch(Exception exc)
							{
								result.put("success","false");
								result.put("message",FormatUtil.getString("am.webclient.execaction.localexception.text"));
								AMLog.logActionInfo("FAULT -->"+FormatUtil.getString("am.webclient.execaction.localexception.text"));
								exc.printStackTrace();
							}
			}
		}
		finally
		{
			AMConnectionPool.closeResultSet(res3);
		}
		actionExecutionDetails.setProperty("STATUSMESSAGE", (String) result.get("message"));
		actionExecutionDetails.setProperty("STATUS", (String) result.get("success"));
		ActionsUtil.addTriggeredActionDetails(actionExecutionDetails,ActionsUtil.ACTION_TYPE_MODULE.AM_EXECPROGRAM_ACTION_EXECUTION);
        return result;
    }
}
