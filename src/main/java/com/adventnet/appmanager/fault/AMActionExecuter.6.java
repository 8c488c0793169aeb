package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.LoginException;
import com.me.apm.server.powershell.util.PowershellUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import org.htmlparser.util.Translate;

public class AMActionExecuter
{
    /**
     * Returns true when cmd is null or empty, or when its first space-separated token contains /
     * or \. For example, "/bin/ls -l" gives true and "ls -l" gives false. Only the first token is
     * examined.
     */
    public static boolean shouldAppend(String cmd){
        boolean toreturn = true;
        
        int temp = 1;
        if(cmd != null){
            StringTokenizer token = new StringTokenizer(cmd, " ");
            String first = null;
            while(token.hasMoreTokens()) {
                if(temp == 1){
                    first = (String) token.nextToken();
                    if(first != null){
                        if(first.indexOf("/") != -1 || first.indexOf("\\") != -1){
                            toreturn = true;
                        }else {
                            toreturn = false;
                            break;
                        }
                        
                    }
                    break;
                }
                temp++;
            }
            
        }
        return toreturn;
    }
    
    /**
     * An empty array gives an empty path and no arguments. The arguments are copied into a new
     * list, so changes to it do not touch cmdArray.
     */
    private static Map.Entry<String, List<String>> buildCommandParts(final String[] cmdArray) {
        String commandPath = cmdArray.length > 0 ? cmdArray[0] : "";
        List<String> commandArgs = cmdArray.length > 1 ? new ArrayList<>(Arrays.asList(cmdArray).subList(1, cmdArray.length)) : new ArrayList<>();
        return new AbstractMap.SimpleEntry<>(commandPath, commandArgs);
    }
    
    /**
     * The caller's statement is closed here in every case, so it cannot be run again.
     */
    private static ArrayList getRemoteHostDetailList(PreparedStatement hostDetailsPs, int actionID) throws Exception {
        ArrayList<Properties> hostList = new ArrayList<>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQuery(hostDetailsPs);
            while(rs.next()) {
                Properties hostProps = new Properties();
                hostProps.setProperty("targetAddress", rs.getString("HOSTNAME"));
                hostProps.setProperty("userName", rs.getString("USERNAME"));
                hostProps.setProperty("password", FormatUtil.decodeSplCharacters(rs.getString("PASSWORD")));
                hostProps.setProperty("prompt", Translate.decode(rs.getString("PROMPT")));
                hostProps.setProperty("port", rs.getString("PORT"));
                hostProps.setProperty("MODE", rs.getString("MODE"));
                hostProps.setProperty("loginPrompt", ":");
                hostProps.setProperty("passwordPrompt", ":");
                hostProps.setProperty("debug", "true");
                hostProps.setProperty("actionId", String.valueOf(actionID));
                // The SNMPCOMMUNITY value "keyBasedAuth" overrides MODE so that
                // executeRemoteAction loads an SSH key for this host.
                if("keyBasedAuth".equals(rs.getString("SNMPCOMMUNITY"))) {
                    hostProps.setProperty("MODE", "SSH_KEY");
                }
                hostList.add(hostProps);
            }
        } catch(Exception e) {
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, hostDetailsPs);
        }
        return hostList;
    }
    
    /**
     * Without a separate sanitized form, the command is sent as given.
     */
    public static Hashtable executeRemoteAction(Properties hostProps, String sc, String cmd, String dirToExec, Hashtable result, int timeout ) {
        return executeRemoteAction(hostProps,sc,cmd,cmd,dirToExec,result,timeout);
    }
    public static Hashtable executeRemoteAction(Properties hostProps, String sc, String cmd,String sanitizedCMD, String dirToExec, Hashtable result, int timeout ) {
        Hashtable output = new Hashtable();
        
        String cmdPrompt = "$";
        
        cmdPrompt = Translate.decode(hostProps.getProperty("prompt"));
        String monitoringmode = hostProps.getProperty("MODE");
        // The WMI path copies the credentials into hostProps under the key names the PowerShell
        // call reads, so the caller's Properties object is changed.
        if(monitoringmode != null && monitoringmode.equals("WMI")){ 
            hostProps.setProperty("HostName", hostProps.getProperty("targetAddress"));
            hostProps.setProperty("UserName", hostProps.getProperty("userName"));
            hostProps.setProperty("Password", hostProps.getProperty("password"));
            // Backslashes are doubled before the directory is escaped for PowerShell, so C:\x is
            // passed as C:\\x.
            dirToExec = dirToExec.replace("\\", "\\\\");
            StringBuffer psArgs = new StringBuffer();
            psArgs = gettingPowershellArguments(psArgs, cmd.trim(), dirToExec.trim(), timeout);
            String response = PowershellUtil.getPSOutput(hostProps, "RemoteFileExecution.ps1", false, psArgs.toString(), null, timeout);
            // Only the text before the first "-" is the status code. 200 is success, 400 to 403
            // map to localized messages, and anything else is reported as 404 with the raw code as
            // the message.
            StringTokenizer stringTokenizer = new StringTokenizer(response, "-");
            String errorCode = stringTokenizer.nextToken();
            if(errorCode.equals("200")){
                output.put("Success","Success");
                output.put("responseCode",errorCode);
            }else if(errorCode.equals("400") || errorCode.equals("401") || errorCode.equals("402") || errorCode.equals("403")){
                output.put("responseCode",errorCode);
                String errorMessage = FormatUtil.getString("am.remotefile.execute.errorcode."+errorCode); 
                if(errorCode.equals("400")){
                    output.put("ErrorMsg",errorMessage + " " + FormatUtil.getString("am.remotefile.troubleshooting.link"));
                }else{
                    output.put("ErrorMsg",errorMessage);
                }            
            }else{
                 output.put("responseCode","404");
                 output.put("ErrorMsg", errorCode + " "+FormatUtil.getString("am.remotefile.troubleshooting.link"));
            }
            AMLog.logActionInfo("Response from PowershellUtil for ActionId  "+ hostProps.getProperty("actionId")+" is : "+response);
            return output;
        }
        // Key-based hosts are rewritten to plain SSH with the private key attached before the
        // session is opened.
        if(monitoringmode!=null && monitoringmode.equals("SSH_KEY")) {
            String SSHPKAuthChecked="checked";
            String actionIdStr = null;
            String targetAddress = null;
            monitoringmode="SSH";
            hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
            hostProps.setProperty("useCanonicalHostname", "false");
            actionIdStr = hostProps.getProperty("actionId");
            // This is outside the try below, so a missing or non-numeric actionId throws to the
            // caller instead of returning an empty table.
            long actionId = Long.parseLong(actionIdStr);
            targetAddress = hostProps.getProperty("targetAddress");
            hostProps.setProperty("privateKey", SSHKeyHandlerUtil.getSSHKeyForActionHost(actionId,targetAddress));
            hostProps.setProperty("MODE", "SSH");
        }
        try {
        
            // The first entry is the prompt, the first echo reports the exit status of cd, and the
            // second reports the exit status of the command.
            ArrayList ht = new ArrayList();
            ht.add(cmdPrompt);
            ht.add("cd " + quoteShellArgument(dirToExec));
            ht.add("echo $?");
            // Only the directory is quoted, so sc and sanitizedCMD reach the remote shell as
            // given.
            ht.add(sc+" "+sanitizedCMD);
            ht.add("echo $?");
            
            CLISession sess = null;
            CLITelnetHandler cliTelnetHandler = null;
            try {
                cliTelnetHandler = CLITelnetHandler.getInstance();
                sess = cliTelnetHandler.getCLISession(hostProps);
            } catch(Exception exc) {
                exc.printStackTrace();
                if(exc instanceof LoginException) {
                    String message = exc.getMessage();
                    if((message != null && ((message.indexOf("Invalid passphrase") != -1) || (message.indexOf("Assertion failed, next byte value") != -1)))){
                    	result.put("message", FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text"));
                        return output;
                    }
                    result.put("message", FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
                    return output;
                } else if(exc.getMessage() != null && exc.getMessage().indexOf("Unable to connect:")!=-1) {
                    result.put("message", FormatUtil.getString("am.webclient.exeprogram.hostname.text"));
                    return output;
                }
            }
            
            output = cliTelnetHandler.getCommandOutputforScript(sess, ht, timeout,"action",false);

            // The two status echoes come back under "echo $?" and "echo $?1"; only the first line
            // of each is kept, trimmed.
            if(output.get("echo $?") != null) {
                StringTokenizer st = new StringTokenizer((String)output.get("echo $?"), "\n");
                if(st.hasMoreTokens()) {
                    String token = st.nextToken().trim();
                    output.put("echo $?", token);
                }
            }
            if(output.get("echo $?1") != null) {
                StringTokenizer st = new StringTokenizer((String)output.get("echo $?1"), "\n");
                if(st.hasMoreTokens()) {
                    String token = st.nextToken().trim();
                    output.put("echo $?1", token);
                }
            }
            output.put("serversite","remote");
            
            if(sess != null) {
                cliTelnetHandler.close(sess, "Default");
            }

            
        }catch(Exception e){ e.printStackTrace(); }
        
        return output;
    }

    public static Hashtable getRemoteFileContent(Properties hostProps, Hashtable result, String filePath, int timeout) {
    	Hashtable output = new Hashtable();    
    	String cmdPrompt = "$";
    	String monitoringMode="";
        // With null hostProps the mode stays empty and an empty table is returned.
        if(hostProps !=null){
        	cmdPrompt = hostProps.getProperty("prompt") != null ? Translate.decode(hostProps.getProperty("prompt")) : cmdPrompt;
        	monitoringMode = hostProps.getProperty("MODE") != null ? hostProps.getProperty("MODE") : monitoringMode;
        }
    	if(monitoringMode != null && monitoringMode.equals("WMI")){ 
            hostProps.setProperty("HostName", hostProps.getProperty("targetAddress"));
            hostProps.setProperty("UserName", hostProps.getProperty("userName"));
            hostProps.setProperty("Password", hostProps.getProperty("password"));
            StringBuffer psArgs = new StringBuffer();
            psArgs.append(WMIUtil.escapePSArgs(filePath));
            // U+00A0 separates the script arguments, here the path and the timeout.
            psArgs.append('\u00a0');
            psArgs.append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
            String response = PowershellUtil.getPSOutput(hostProps, "RemoteFileContentRead.ps1", false, psArgs.toString(), null, timeout);
            // On success the file content is the text after the first _DEL_.
            String responseVal[] = response.split("_DEL_");
            String errorCode = responseVal[0];
            if(errorCode.equals("200")){
            	output.put("Success","Success");
            	output.put("responseCode",errorCode);
            	output.put("scriptoutput",responseVal[1]);
            	output.put("mode","Powershell");
            }else if(errorCode.equals("400") || errorCode.equals("401") || errorCode.equals("402") || errorCode.equals("403")){
                String errorMessage = FormatUtil.getString("am.remotefile.execute.errorcode."+errorCode);
                output.put("responseCode",errorCode);
                if(errorCode.equals("400")){
                    output.put("ErrorMsg",errorMessage + " " + FormatUtil.getString("am.remotefile.troubleshooting.link"));
                }else{
                    output.put("ErrorMsg",errorMessage);
                }            
            }else{
                 output.put("responseCode","404");
                 output.put("ErrorMsg", errorCode + " "+FormatUtil.getString("am.remotefile.troubleshooting.link"));
            }
            AMLog.logActionInfo("Response from PowershellUtil for ActionId  "+ hostProps.getProperty("actionId")+" is : " + response);
        } 
    	return output;
    }
    
    private static String quoteShellArgument(String value) {
        if(value == null) {
            return null;
        }
        // A single-quoted string ends at the next quote, so each embedded quote is closed, escaped
        // and reopened: it's becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }
    
    // Splits the command at unquoted spaces; the directory and timeout follow the first argument
    private static StringBuffer gettingPowershellArguments(StringBuffer psArgs, String cmd, String dirToExec, int timeout){
        StringBuffer forArgs = new StringBuffer();
        int count = 0;
        boolean isDirectoryAndTimeoutAdded = false;
        for(int i=0; i< cmd.length(); i++){
            if(cmd.charAt(i) == ' ' && ((count%2)==0 || count==0)){
                psArgs.append(WMIUtil.escapePSArgs(forArgs.toString()));
                forArgs = new StringBuffer();
                if(!isDirectoryAndTimeoutAdded){
                	psArgs.append('\u00a0');
                    psArgs.append(WMIUtil.escapePSArgs(dirToExec));
                    psArgs.append('\u00a0');
                    psArgs.append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
                    isDirectoryAndTimeoutAdded = true;
                }
                psArgs.append('\u00a0');
            }
            else if(cmd.charAt(i) == '\"'){
                count++;
            }else{
                forArgs.append(cmd.charAt(i));
            } 
        }
        psArgs.append(WMIUtil.escapePSArgs(forArgs.toString()));
        // With no unquoted space, the whole command is one argument and the directory and timeout
        // still follow it.
        if(!isDirectoryAndTimeoutAdded){
        	psArgs.append('\u00a0');
            psArgs.append(WMIUtil.escapePSArgs(dirToExec));
            psArgs.append('\u00a0');
            psArgs.append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
        }
        return psArgs;
    }
    /**
     * Each tag $1 to $7 appends one OID to oidStr and one value to trapArry in the same order, so
     * positions match, and other tags are ignored. Example: tags {"$3","$1"} give
     * ",.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.2" with a leading comma. trapArry is the
     * caller's list, changed in place and also returned in the map.
     */
    private static HashMap createTrapArray(String[] tagM, ArrayList trapArry, HashMap resultValues, boolean trapBool) {
        HashMap trapMap = new HashMap();
        String oidStr = "";
    	if(trapBool) {
	        for (int i = 0; i < tagM.length; i ++) {
	            if (tagM[i].equals("$1")) {
	                oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.2";
	                // A missing value is sent as "-".
	                trapArry.add((String)resultValues.get("MONITORNAME")!=null ? (String)resultValues.get("MONITORNAME"): "-" );
				}
	            if (tagM[i].equals("$2")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.3";
	            	trapArry.add((String)resultValues.get("MONITORTYPE")!=null ? (String)resultValues.get("MONITORTYPE"): "-" );
	            }
	            if (tagM[i].equals("$3")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.4";
	            	trapArry.add((String)resultValues.get("HOSTNAME")!=null ? (String)resultValues.get("HOSTNAME"): "-" );
	            }
	            if (tagM[i].equals("$4")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.5";
	            	trapArry.add((String)resultValues.get("ATTRIBUTE")!=null ? (String)resultValues.get("ATTRIBUTE"): "-" );
	            }
	            if (tagM[i].equals("$5")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.6";
	            	trapArry.add((String)resultValues.get("SEVERITY")!=null ? (String)resultValues.get("SEVERITY"): "-" );
	            }
	            if (tagM[i].equals("$6")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.7";
	            	trapArry.add((String)resultValues.get("DATE")!=null ? (String)resultValues.get("DATE"): "-" );
	            }
	            if (tagM[i].equals("$7")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.8";
	            	trapArry.add((String)resultValues.get("RCAMESSAGE")!=null ? (String)resultValues.get("RCAMESSAGE"): "-" );
	            }
	        }
    	} else {
    		// Without trapBool the same OIDs are listed but every value is "-".
    		for (int i = 0; i < tagM.length; i ++) {
	            if (tagM[i].equals("$1")) {
	                oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.2";
	                trapArry.add("-");
				}
	            if (tagM[i].equals("$2")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.3";
	            	trapArry.add("-");
	            }
	            if (tagM[i].equals("$3")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.4";
	            	trapArry.add("-");
	            }
	            if (tagM[i].equals("$4")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.5";
	            	trapArry.add("-");
	            }
	            if (tagM[i].equals("$5")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.6";
	            	trapArry.add("-");
	            }
	            if (tagM[i].equals("$6")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.7";
	            	trapArry.add("-");
	            }
	            if (tagM[i].equals("$7")) {
	            	oidStr = oidStr+",.1.3.6.1.4.1.2162.1.1.2.8";
	            	trapArry.add("-");
	            }
	        }
    	}
        trapMap.put("trapArry", trapArry);
        trapMap.put("oidStr", oidStr);
        return trapMap;
   }
}
