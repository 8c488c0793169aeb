package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.cli.CLISession;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import org.htmlparser.util.Translate;

public class AMScriptDataCollector implements AMMonitorInf{

    protected long exit_code = 0L;
    protected long exit_code1 = 0L;
    protected double responseTime = 0;
    private String exit_command = "echo $?";
    protected long startTime = -1L;
    private String opfile = null;
    private boolean isCommand = false;
    private boolean isFile = false;
    private boolean debugInfo=false;
    protected Properties oldmos_resid = new Properties();
    protected Properties oldmos_type = new Properties();
    protected Properties oldmos_displayname = new Properties();

    protected Properties getExistingResources(String resourceid){
        return getExistingResources(resourceid,false);
    }
    protected Properties getExistingResources(String resourceid, boolean includeThirdLevelMO){
        ResultSet rs = null;
        Properties toReturn = new Properties();
        try{
            Long resourceId = Long.valueOf(resourceid);
            StringBuffer query=new StringBuffer();
            query.append("SELECT RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PCM ON MO.RESOURCEID=PCM.CHILDID WHERE MO.TYPE like '%_ROW' AND PCM.PARENTID=").append(resourceId);
            query.append(" UNION ALL SELECT RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME FROM AM_Secondary_ManagedObject SMO JOIN AM_PARENTCHILDMAPPER PCM ON SMO.RESOURCEID=PCM.CHILDID WHERE SMO.TYPE like '%_ROW' AND PCM.PARENTID=").append(resourceId);
            if(includeThirdLevelMO){
                query.append(" UNION ALL SELECT RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME FROM AM_PARENTCHILDMAPPER PCM1 JOIN AM_PARENTCHILDMAPPER PCM2 ON PCM1.CHILDID=PCM2.PARENTID JOIN AM_ManagedObject MO1 ON PCM2.CHILDID=MO1.RESOURCEID WHERE TYPE like '%_ROW' AND PCM1.PARENTID=").append(resourceId);
                query.append(" UNION ALL SELECT RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME FROM AM_PARENTCHILDMAPPER PCM1 JOIN AM_PARENTCHILDMAPPER PCM2 ON PCM1.CHILDID=PCM2.PARENTID JOIN AM_Secondary_ManagedObject SMO1 ON PCM2.CHILDID=SMO1.RESOURCEID WHERE SMO1.TYPE like '%_ROW' AND PCM1.PARENTID=").append(resourceId);
            }
            rs = AMConnectionPool.executeQueryStmt(query.toString());
            while (rs.next()) {
                toReturn.setProperty(rs.getString("resourcename"), "ABSENT");
                oldmos_resid.setProperty(rs.getString("resourcename"), rs.getString("resourceid"));
                oldmos_type.setProperty(rs.getString("resourcename"), rs.getString("type"));
                oldmos_displayname.setProperty(rs.getString("resourcename"), rs.getString("displayname"));
            }
        }catch(Exception ex){
            AMLog.fatal("AMScriptDataCollector :: getExistingResources() :: Exception Occured while caching the Existing Resource Details. Error Message: "+ex.getMessage());
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }
    public static boolean checkWindows() {
        if (!System.getProperty("os.name").startsWith("windows") && !System.getProperty("os.name").startsWith("Windows")) {
            return false;

        }
        return true;
    }
    public static String parseexec_serverpath(String serverpath, String exec_dir,String serversite) {
        String toreturn = null;
        if (serverpath.startsWith(exec_dir)) {
            int len = exec_dir.length();
            boolean bo = false;
                if(serversite != null && serversite.equals("local")){
                   bo =  checkWindows();
                }
                else{
                    if(serverpath.startsWith("/"))
                        bo = false;
                    else
                        bo = true; //a remote path not starting with "/" is treated as a Windows path
                }
            if (bo)//WINDOWS
            {
                if (exec_dir.charAt(len - 1) == '\\') {
                    toreturn = serverpath.substring(len);
                } else {
                    toreturn = serverpath.substring(len + 1);
                }
            } //UNIX
            else {
                if (exec_dir.charAt(len - 1) == '/') {
                    toreturn = serverpath.substring(len);
                } else {
                    toreturn = serverpath.substring(len + 1);
                }
            }
        } else {
            AMLog.debug("The execution directory is not proper");
        }
        return toreturn;
    }

    private Hashtable remoteexecute(HashMap data, int resourceid, int timeout) {
        Hashtable output = new Hashtable();
        try {
            String exec_dir = null;
            String mode = null;
            String args = null;
            ArrayList parsed_args = new ArrayList();
            String arguments = null;
            String hostname = (String) data.get("hostname");
            String serverpath = null;
            serverpath = (String) data.get("serverpath");
            exec_dir = (String) data.get("exec_dir");
            if((serverpath!=null) && (serverpath.indexOf("\\")!=-1)){
                exit_command = Constants.getExitCommand_Script("windows");
            }
            String filename = null;
            String finalScript=null;
            filename = serverpath;
            if(!isCommand){
                mode = (String) data.get("mode");
            }
            args = (String) data.get("arguements");
            parsed_args = parseArg(args);
            arguments = "";
            if (parsed_args != null) {
                for (int i = 0; i < parsed_args.size(); i++) {
                    arguments += " " + (String) parsed_args.get(i);
                }
            }
            Properties hostProps = new Properties();
            hostProps.setProperty("targetAddress", (String) data.get("hostname"));
            hostProps.setProperty("userName", (String) data.get("username"));
            hostProps.setProperty("password", (String) data.get("password"));
            hostProps.setProperty("prompt", Translate.decode((String)data.get("commandprompt")));
            hostProps.setProperty("port", (String) data.get("port"));
            String monitoringmode = (String)data.get("monitoringmode");
            hostProps.setProperty("MODE", monitoringmode);
            hostProps.setProperty("loginPrompt", ":");
            hostProps.setProperty("passwordPrompt", ":");
            hostProps.setProperty("MONITORTYPE","Script Monitors");
            if(monitoringmode != null && monitoringmode.equals("SSH_KEY"))
            {
                monitoringmode ="SSH";
                hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
                hostProps.setProperty("MODE",monitoringmode);
                hostProps.setProperty("privateKey", (String)data.get("description"));
            }
            boolean isPowershell = (monitoringmode != null && monitoringmode.equals("WMI"));
			// WMI mode runs the script through AMActionExecuter

            if(isPowershell){
				String sc = "cmd /c";
				if(!AMActionExecuter.shouldAppend(serverpath)){
					sc="";
				}
                Hashtable result = new Hashtable();
				String commandWithArguments = serverpath + arguments;
				long startTime=System.currentTimeMillis();
				output = AMActionExecuter.executeRemoteAction(hostProps, sc, commandWithArguments, exec_dir, result, timeout);
				long endTime=System.currentTimeMillis();
                responseTime=endTime-startTime;
				String responsecode = (String) output.get("responseCode");
				if ("200".equals(responsecode)) {
					exit_code = 0L;
				} else {
					output.put("failure", FileDirUtil.getErrorCodeMessage(responsecode));
					return output;
				}
				if(!"".equals(opfile)){
					//try to read the output file
					output = AMActionExecuter.getRemoteFileContent(hostProps, result, opfile, timeout);
					responsecode = (String) output.get("responseCode");
					if ("200".equals(responsecode)) {
						// everything went smoothly
					} else {
						output.put("failure", FormatUtil.getString("am.script.opfilereadproblem") +" "+ FileDirUtil.getErrorCodeMessage(responsecode));
						return output;
					}
				}
				return output;
            }

            CLISession sess = null;
            boolean isCLIException=false;
            String sessionName="";
            try {
                try {
                    String debugEnaServers = HostUtil.getDebugEnabledServers();
                    if ((debugEnaServers != null) && (debugEnaServers.contains(hostname))) {
                        hostProps.setProperty("debug", "true");
                    }
                    long startingTime=System.currentTimeMillis();
                    sess = CLITelnetHandler.getInstance().getCLISession(hostProps);
                    long endTime=System.currentTimeMillis();
                    responseTime=endTime-startingTime;
                    String locale = System.getProperty("locale");
                    if (locale != null && locale.equalsIgnoreCase("en_US")) {
                        sess.setIgnoreSpecialCharacters(true);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                    output.put("failure", FileDirUtil.returnErrorMessage(exc));
                    return output;
                }

                String shell = (String) data.get("mode");
                exit_command = Constants.getExitCommand_Script(shell);

                Map cmds = new LinkedHashMap();
                String pathcmd = "echo ED_CMD_OP_ST;cd "+ exec_dir + ";" + exit_command + ";echo ED_CMD_OP_END";
                cmds.put(pathcmd,new Vector());
                if (mode != null && isCommand == false) {
                    finalScript = mode + " " + filename + " " + arguments;
                } else {
                    finalScript = filename + " " + arguments;
                }
                finalScript=finalScript.trim();
                finalScript="echo SCRIPT_CMD_OP_ST;"+finalScript + ";" + exit_command + ";echo SCRIPT_CMD_OP_END";
                cmds.put(finalScript,new Vector());
                String opFile = (String) data.get("opfile");
                String filecontent="";
                if(isFile){
                    filecontent = "echo FC_CMD_OP_ST;cat "+ opFile +";"+exit_command + ";echo FC_CMD_OP_END";
                    cmds.put(filecontent,new Vector());
                }
                AMLog.logCustommonitors("Script/Custom:CLI Commands to be executed: ID:"+resourceid+":"+pathcmd+" : "+finalScript+":"+filecontent);
                this.startTime = System.currentTimeMillis();
                if (sess != null) {
                    String host=hostProps.getProperty("targetAddress");
                    sessionName="Script Monitors-"+host+"-"+hostProps.getProperty("userName");
                    boolean excludeHost =false;
                    Boolean isCliBulkExecEnabled = Boolean.valueOf(CLITelnetHandler.getInstance().getCliProperties("Script Monitors","CLI_Execute_Bulk_Command"));
                    timeout =Integer.parseInt(CLITelnetHandler.getInstance().getCliProperties("Script Monitors","CLI_Response_Timeout"));
                    if(DBUtil.hasGlobalConfigValue("script.bulkcmd.excludedhosts") && isCliBulkExecEnabled){
                        ArrayList<String> excludedHosts = new ArrayList<String>(Arrays.asList((DBUtil.getGlobalConfigValue("script.bulkcmd.excludedhosts")).split(",")));
                        if(excludedHosts.contains(host)){
                            excludeHost=true;
                        }
                    }
                    if (!excludeHost && isCliBulkExecEnabled) {
                        output = CLITelnetHandler.getInstance().getBulkCommandOutput(hostProps,sess, cmds, host,false,hostProps.getProperty("prompt"),-1,false,true);
                    }else{
                        output = CLITelnetHandler.getInstance().getCommandOutput(sess, cmds, null, debugInfo, null, timeout,false,true);
                    }
                    AMLog.logCustommonitors("Script/Custom:CLI Output: ID:"+resourceid+" :" +output);
                   if ((output == null || output.size() == 0)||(output.containsKey("ErrorMsg"))) {
                       if(output.containsKey("ErrorMsg"))
                       {
                          String errMsg = (String)output.get("ErrorMsg");
                          output.put("failure", errMsg);
                       }
                       else
                       {
                          output.put("failure", "Unable to execute script.");
                       }
                       isCLIException = true;
                       return output;
                   }
                    exit_code = FileDirUtil.getCmdExitCode((Vector)output.get(pathcmd));
                    if(exit_code!=0L){
                        output.put("failure", FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)}) +" "+ FormatUtil.getString("am.webclient.script.improperdirectory"));
                        return output;
                    }
                    exit_code=FileDirUtil.getCmdExitCode((Vector)output.get(finalScript));
                    if(exit_code!=0L){
                        if((isCommand==false) && ((exit_code==1L)|(exit_code==2L)|(exit_code==127L))){
                            output.put("failure", FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)}) +" "+ FormatUtil.getString("am.webclient.script.noscript.message"));
                        }else{
                            output.put("failure", FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)})+" "+FileDirUtil.errorHandling((int)exit_code,isCommand));
                        }
                        return output;
                    }
                    Vector outputVec =new Vector();
                    if (isFile) {
                        exit_code1=FileDirUtil.getCmdExitCode((Vector)output.get(filecontent));
                        if(exit_code1!=0L){
                            output.put("failure", FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code1)}) +" "+ FormatUtil.getString("am.script.opfilereadproblem"));
                            return output;
                        }else{
                            outputVec = (Vector)output.get(filecontent);
                        }
                    }else{
                        outputVec = (Vector)output.get(finalScript);
                    }
                    if(outputVec!=null && !outputVec.isEmpty()){
                        output.put("scriptoutput",parseCLIOutput(outputVec));
                    }
                } else {
                    output.put("failure", "Unable to get Session");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally{
                CLITelnetHandler.getInstance().close(sess,"Script Monitors");
            if(isCLIException)
            {
                CLITelnetHandler.getInstance().close(sess,true,"Script Monitors");
                CLITelnetHandler.getInstance().removeCLISession(sessionName);
            }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            output.put("failure", "Unknown Exception occured in Monitor Data collection.");
        }

     return output;
    }
    private String parseCLIOutput(Vector value) {
        StringBuilder output = new StringBuilder();
           if(value != null && !value.isEmpty() && ((String)value.lastElement()).indexOf("status=") !=-1)
           {
            value.remove(value.size()-1);
            for (int i = 0; i < value.size(); i++) {
                output.append((String)value.get(i)).append("\n");
            }
           }
    return output.toString();
    }
    private long[] executeScript(HashMap data, String opfile, String[] file_checkname, int resourceid, boolean unknown,String resourcetype) {
        //extract the args
        String args = (String) data.get("arguements");
        int timeout =Integer.parseInt(String.valueOf(data.get("timeout")));
        String mode = (String) data.get("mode");
        ArrayList parsed_args = parseArg(args);
        boolean serversite = data.get("serversite").equals("1")?true:false;
        String serverpath = (String) data.get("serverpath");
        String exec_dir = (String) data.get("exec_dir");
        String filename = null;
        filename = serverpath;

        return runCommand(mode, filename, parsed_args, exec_dir, timeout, serversite, resourceid, unknown,resourcetype);

    }
    public static String[] getfile(String filename) {
        String[] ret = new String[2];
        ret[0] = filename;
        ret[1] = "bat";
        if (System.getProperty("os.name").equalsIgnoreCase("windows")) {
            ret[1] = "bat";
        } else {
            ret[1] = "sh";
        }
        try {
            StringTokenizer st = new StringTokenizer(filename, ".");
            ret[0] = st.nextToken();
            ret[1] = st.nextToken();
        } catch (Exception e) {
            AMLog.debug("Enter the valid file script file");
            e.printStackTrace();
        }
        return ret;
    }
}
