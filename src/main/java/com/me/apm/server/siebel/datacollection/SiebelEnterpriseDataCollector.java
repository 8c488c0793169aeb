/*
 * Lists the servers of a Siebel enterprise by running srvrmgr's list servers command on a remote
 * host, over WMI when mode is wmi and over SSH when mode is ssh. getServerList builds the command
 * through SiebelConnectionObject, runs it and returns a Hashtable. callMain and
 * CheckAuthentication read that table's authentication, error and result keys. callMain turns the
 * server lines into a child-resource table via parseOutput, or writes error lines instead.
 * discover delegates to PingDataCollector, and main is a command-line entry that fills the same
 * properties and prints through StartUtil because it sets isTroubleshoot.
 */
package com.me.apm.server.siebel.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.WindowsRemoteCommandExecution;
import com.adventnet.cli.transport.LoginException;
import com.calvodex.eum.ping.datacollection.PingDataCollector;

import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class SiebelEnterpriseDataCollector implements CustomDCInf, DiscoveryInterface {

	/**
	 * Chooses where log writes: to the console through StartUtil when true, or to AMLog at info
	 * level otherwise; only main sets it.
	 */
	boolean isTroubleshoot = false;

	/**
	 * Returns key=value lines. A SiebelException from getServerList and an error entry in the
	 * result both produce the same five error lines ending in script_availability=1. On success,
	 * the parsed server table is wrapped between childresource markers and followed by
	 * script_availability=0.
	 */
	public String callMain(Properties props) {
		long start=System.currentTimeMillis();
		String errorStr = "";
		StringBuffer toReturn = new StringBuffer();
		Hashtable result = null;
		try {
			result = getServerList(props);
		} catch (SiebelException e) {
			e.printStackTrace();
			errorStr = e.getMessage();
			toReturn.append("script_message="+errorStr+"\n");
			toReturn.append("script_code=error\n");
			toReturn.append("custom_dc_error_message="+errorStr+"\n");
			toReturn.append("custom_dc_error_code=error\n");
			toReturn.append("script_availability=1\n");
			AMLog.debug("SiebelEnterpriseDataCollector : Data collection for Siebel Enterprise Server failed for ResourceID : "+props.getProperty("resourceid") +", HostName : "+ props.getProperty("HostName")+", OS : "+ props.getProperty("os")+", userName : "+props.getProperty("userName")+", Gateway Server : "+ props.getProperty("GatewayServer")+", Enterprise Server : "+ props.getProperty("EnterpriseServer")+", Siebel Administrator "+props.getProperty("SUserName")+", Installation Directory "+props.getProperty("InsDirectory")+" is after "+(System.currentTimeMillis()-start)+" ms. Error Message : "+errorStr);
			return toReturn.toString();
		}
		if(result.get("error") != null) {
			errorStr = (String) result.get("error");
			toReturn.append("script_message="+result.get("error")+"\n");
			toReturn.append("script_code=error\n");
			toReturn.append("custom_dc_error_message="+result.get("error")+"\n");
			toReturn.append("custom_dc_error_code=error\n");
			toReturn.append("script_availability=1\n");
			AMLog.debug("SiebelEnterpriseDataCollector : Data collection for Siebel Enterprise Server failed for ResourceID : "+props.getProperty("resourceid") +", HostName : "+ props.getProperty("HostName")+", OS : "+ props.getProperty("os")+", userName : "+props.getProperty("userName")+", Gateway Server : "+ props.getProperty("GatewayServer")+", Enterprise Server : "+ props.getProperty("EnterpriseServer")+", Siebel Administrator "+props.getProperty("SUserName")+", Installation Directory "+props.getProperty("InsDirectory")+" is after "+(System.currentTimeMillis()-start)+" ms. Error Message : "+errorStr);
			return toReturn.toString();
		}
		// Relies on the output vector being stored under "result", as the SSH path does after it
		// scans the output.
		Vector output = (Vector) result.get("result");
		toReturn.append("<--childresource SiebelServer starts-->\n");
		toReturn.append("Resource Name|Display Name\n");
		toReturn.append(parseOutput(output));
		toReturn.append("<--childresource SiebelServer ends-->\n");
		toReturn.append("script_availability=0\n");
		log("Script Output : For ResourceID "+props.getProperty("resourceid")+" is "+toReturn);
		AMLog.debug("SiebelEnterpriseDataCollector : Data collection for Siebel Enterprise Server with ResourceID : "+props.getProperty("resourceid") +", HostName : "+ props.getProperty("HostName")+", OS : "+ props.getProperty("os")+", userName : "+props.getProperty("userName")+", Gateway Server : "+ props.getProperty("GatewayServer")+", Enterprise Server : "+ props.getProperty("EnterpriseServer")+", Siebel Administrator "+props.getProperty("SUserName")+", Installation Directory "+props.getProperty("InsDirectory")+" is completed for after "+(System.currentTimeMillis()-start)+" ms");
		return toReturn.toString();
	}


	private void log(String str) {
		if(isTroubleshoot) {
			StartUtil.printStr(str);
		}
		else {
			AMLog.info(str);
		}
	}

	// Hides the Siebel administrator password inside text that is logged
	private String maskSecret(String text, String secret) {
		// An empty secret is skipped because String.replace with an empty target would insert the
		// mask between every character.
		if (text == null || secret == null || secret.isEmpty()) {
			return text;
		}
		return text.replace(secret, "********");
	}

	// Passes a value to the remote shell as one single-quoted word
	private String shellQuote(String value) {
		// Example: /opt/it's becomes '/opt/it'\''s'. Used for the installation directory in the cd
		// step.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Skips everything up to the line that echoes the list servers command. After that it drops
	 * prompts, the header, dash rulers, echoes and blank lines, and stops at the row-count line.
	 * Example: "srvrmgr> list servers show SBLSRVR_NAME", "SBLSRVR_NAME", "-----", "  sbl01  ", ""
	 * and "1 row returned." yield "sbl01|sbl01\n", with the trimmed name used as both resource
	 * name and display name.
	 */
	private String parseOutput(Vector<String> output) {

		StringBuffer toReturn = new StringBuffer();
		String line = null;
		boolean commandStart = false;
		for(Object lineObj :output) {
			line = (String) lineObj;
			if(line.contains("list servers show SBLSRVR_NAME")) {
				commandStart = true;
			}
			if(commandStart) {
				if(line.startsWith("srvrmgr>") || line.startsWith("SBLSRVR_NAME") || line.startsWith("---") || line.startsWith("list servers") || line.trim().equals("")) {
					continue;
				}
				else if(line.contains("rows returned") || line.contains("row returned")) {
					break;
				}
				toReturn.append(line.trim()).append("|").append(line.trim()).append("\n");
			}
		}
		return toReturn.toString();
	}

	/**
	 * Reuses the ping collector's discovery and converts its HashMap result to Properties.
	 */
	public Properties discover(Properties config) {

		HashMap discoveryResult=new PingDataCollector().discover(config);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		return toreturn;

	}



	/**
	 * Runs the same listing as callMain and reports authentication as passed or failed. A failure
	 * carries error text, taken from the exception message or from the result's error entry. Any
	 * result without authentication=failed counts as passed.
	 */
	public Properties CheckAuthentication(Properties props) {

		Properties prop = new Properties();
		Hashtable result = null;
		try{
			result = getServerList(props);
		} catch (SiebelException e) {
			prop.setProperty("authentication","failed");
			prop.setProperty("error",e.getMessage());
			e.printStackTrace();
			AMLog.debug("SiebelEnterpriseDataCollector : Error occurred while executing command for Siebel Enterprise Server with ResourceID : "+props.getProperty("resourceid") +", HostName : "+ props.getProperty("HostName")+", OS : "+ props.getProperty("os")+", userName : "+props.getProperty("userName")+", Gateway Server : "+ props.getProperty("GatewayServer")+", Enterprise Server : "+ props.getProperty("EnterpriseServer")+", Siebel Administrator "+props.getProperty("SUserName")+", Installation Directory "+props.getProperty("InsDirectory")+". Error Message :"+e.getMessage());
			return prop;
		}
		String authentication="";
		authentication=(String) result.get("authentication");
		if("failed".equals(authentication)){
			AMLog.debug("SiebelEnterpriseDataCollector : Authentication failed for Siebel Enterprise Server with ResourceID : "+props.getProperty("resourceid") +", HostName : "+ props.getProperty("HostName")+", OS : "+ props.getProperty("os")+", userName : "+props.getProperty("userName")+", Gateway Server : "+ props.getProperty("GatewayServer")+", Enterprise Server : "+ props.getProperty("EnterpriseServer")+", Siebel Administrator "+props.getProperty("SUserName")+", Installation Directory "+props.getProperty("InsDirectory")+". Error : "+result.get("error"));
			prop.setProperty("authentication",authentication);
			prop.setProperty("error",(String)result.get("error"));
		}
		else{
			prop.setProperty("authentication","passed");
		}

		return prop;

	}


	public Hashtable getServerList(Properties props) throws SiebelException {
		String mode = props.getProperty("mode");
		// Set before the connection object is built, because its constructor parses "os" and
		// setCommand quotes according to it; this also changes the caller's Properties.
		props.setProperty("os","wmi".equalsIgnoreCase(mode)?"1":"2");
		SiebelConnectionObject sco = new SiebelConnectionObject(props);
		// Must come after construction so the quoting matches the osType just parsed.
		sco.setCommand("list servers show SBLSRVR_NAME");
		sco.setResourceID(props.getProperty("resourceid"));
		String srvrmgrCommand = null, command = null;
		try {
			// If building the command fails, the exception is only printed and srvrmgrCommand
			// stays null for the execution below.
			srvrmgrCommand = sco.getSrvrmgrCommand();
		} catch (SiebelException e1) {
			e1.printStackTrace();
		}
		
		String host = props.getProperty("HostName");
		String username = props.getProperty("userName");
		String password = props.getProperty("password");
		String installationDir = props.getProperty("InsDirectory");
		Hashtable result = null;
		if("wmi".equalsIgnoreCase(mode)) {
			WindowsRemoteCommandExecution wrc = new WindowsRemoteCommandExecution();
			try {
				int timeout = Integer.parseInt(props.getProperty("timeout"));
				wrc.setTimeout(timeout);
				// Failures are mapped below: a LoginException to the authentication-failed
				// message, an IOException to the unknown-host message, and other exceptions by
				// their message text.
				result = wrc.executeCommand(host, username, password, 3652004, srvrmgrCommand);
			} catch (LoginException e) {
				e.printStackTrace();
				throw new SiebelException(FormatUtil.getString("am.webclient.siebel.authentication.failed"));
			} catch (IOException e) {
				e.printStackTrace();
				throw new SiebelException(FormatUtil.getString("am.webclient.siebel.unknownhost"));
			}
			catch (Exception e) {
				e.printStackTrace();
				String errMsg = e.getMessage();
				if(errMsg.toLowerCase().contains("'srvrmgr' is not recognized as an internal or external command,operable program or batch file")) {
					throw new SiebelException(FormatUtil.getString("am.webclient.siebel.invalid.directory"));
				}
				
				// The code after the 10-character "ErrorCode:" prefix selects a resource key under
				// am.webclient.siebel.
				if(errMsg.startsWith("ErrorCode:")){
					throw new SiebelException(FormatUtil.getString("am.webclient.siebel."+errMsg.substring(10).trim())+".errorMsg");
				}
				else if (errMsg.startsWith("ErrorMsg:")){
					throw new SiebelException(errMsg.substring(9).trim());
				}
				else {
					throw new SiebelException(FormatUtil.getString("am.webclient.siebel.unknownhost1"));
				}
			}
		}
		else if("ssh".equalsIgnoreCase(mode)) {
			// Built with props as its defaults, so keys not set here still resolve to the caller's
			// values.
			Properties cliProps = new Properties(props); 
			cliProps.setProperty("targetAddress", props.getProperty("HostName")); 
			cliProps.setProperty("userName", props.getProperty("userName")); 
			cliProps.setProperty("prompt", props.getProperty("prompt"));
			cliProps.setProperty("MODE", props.getProperty("mode"));
			cliProps.setProperty("port",props.getProperty("snmptelnetport"));
			cliProps.setProperty("TIMEOUT", props.getProperty("timeout"));  
			// With key-based authentication, the passphrase goes in as the password and the
			// private key is taken from the description property, which is then blanked.
			if ((props.get("sshPKAuth") != null) && (props.get("sshPKAuth").equals("Yes") || props.get("sshPKAuth").equals("true"))) {
				cliProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
				cliProps.setProperty("password", props.getProperty("passphrase")); 
				cliProps.setProperty("privateKey", props.getProperty("description"));
				cliProps.setProperty("description", ""); 
				cliProps.setProperty("updateKey", props.getProperty("updateKey", "false"));
			} else {
				cliProps.setProperty("password", props.getProperty("password"));
			}
			try {
				Hashtable<String, Vector<String>> commandsList = new Hashtable<>();
				Vector<String> dirPath = new Vector<>();
				// Example: /opt/siebel becomes /opt/siebel/siebsrvr.
				installationDir =StringUtils.appendIfMissing(installationDir, "/");
				installationDir = installationDir+"siebsrvr";
				dirPath.add(installationDir);
				// The environment script is sourced in the same shell that then runs srvrmgr.
				// Example: cd '/opt/siebel/siebsrvr';. ./siebenv.sh;srvrmgr -g 'gw' ...
				command = "cd "+shellQuote(installationDir)+";. ./siebenv.sh;"+srvrmgrCommand;
				// Output comes back keyed by the command string, so result.get(command) below
				// needs this exact string.
				commandsList.put(command, new Vector<>());
				commandsList.put("pwd", new Vector<>());
				CLIPerformDataCollectionIfcImpl cliDC=new CLIPerformDataCollectionIfcImpl();
				cliDC.initialize(cliProps); 
				cliProps.put("MONITORTYPE","SiebelEnterpriseServer"); 
				result = cliDC.doAndGetResult(cliProps, commandsList); 

				// A transport-level error marks the check as failed with the generic unknown-host
				// message; the original text goes only to the log.
				if (result!= null && result.get("ErrorMsg")!=null) {
					String errosMsg=(String)result.get("ErrorMsg");
					result.put("authentication","failed");
					result.put("error",FormatUtil.getString("am.webclient.siebel.unknownhost1"));
					AMLog.debug("SiebelEnterpriseDataCollector : Error occurred while executing command for Siebel Enterprise Server with ResourceID : "+props.getProperty("resourceid")
					+", HostName : "+ props.getProperty("HostName")+", OS : "+ props.getProperty("os")+", userName : "+props.getProperty("userName")+", Gateway Server : "+ props.getProperty("GatewayServer")
					+", Enterprise Server : "+ props.getProperty("EnterpriseServer")+", Siebel Administrator "+props.getProperty("SUserName")+", Installation Directory "+props.getProperty("InsDirectory")
					+" command : "+maskSecret(command, sco.getSaPassword())+". Error Message :"+errosMsg);
					return result;
				} 
				Vector output = (Vector) result.get(command);
				for(Object line: output) {
					String lineStr = String.valueOf(line);
					// Matching is case-insensitive. An authentication failure returns at once,
					// without storing the output.
					if(lineStr.toLowerCase().contains("authentication") && lineStr.toLowerCase().contains("failed")) {
						result.put("authentication","failed");
						result.put("error",FormatUtil.getString("am.webclient.siebel.authentication.failed"));
						return result;
					}
					// A missing srvrmgr marks the check as failed, but the loop continues and the
					// output is still stored; callMain then reports the error entry.
					if(lineStr.toLowerCase().contains("srvrmgr") && lineStr.toLowerCase().contains("not found")) {
						result.put("authentication","failed");
						result.put("error",FormatUtil.getString("am.webclient.siebel.invalid.directory"));
					}
				}
				result.put("result", output);
			}catch (Exception e) {
		
				e.printStackTrace();
				AMLog.debug("SiebelEnterpriseDataCollector : Error occurred while executing command for Siebel Enterprise Server with ResourceID : "+props.getProperty("resourceid") +", HostName : "+ props.getProperty("HostName")+", OS : "+ props.getProperty("os")+", userName : "+props.getProperty("userName")+", Gateway Server : "+ props.getProperty("GatewayServer")+", Enterprise Server : "+ props.getProperty("EnterpriseServer")+", Siebel Administrator "+props.getProperty("SUserName")+", Installation Directory "+props.getProperty("InsDirectory")+" command : "+maskSecret(command, sco.getSaPassword())+". Error Message :"+e.getMessage());
				// Any exception replaces the result with a new table that carries failed and the
				// exception message.
				result = new Hashtable();
				result.put("authentication","failed");	
				result.put("error",e.getMessage());
			}
		
		
		}
		// The administrator password is masked before the result is logged, because the output can
		// contain the command line.
		log("Command Result for ResourceID : "+props.getProperty("resourceid")+" is " +maskSecret(String.valueOf(result), sco.getSaPassword()));
		return result;
	}

	/**
	 * Expects at least twelve arguments: the FIPS flag, then host, mode, user name, password,
	 * gateway, enterprise, administrator, administrator password, installation directory, prompt
	 * and port. The timeout is fixed at 10.
	 */
	public static void main(String[] args) {

		boolean isFIPSEnabled = Boolean.parseBoolean(args.length > 0 ? args[0] : "false");
		
		String host = args[1];
		String mode = args[2];
		String userName = args[3];
		String password = args[4];
		String gateway = args[5];
		String enterprise = args[6];
		String sadmin = args[7];
		String spassword = args[8];
		String insDir = args[9];
		String prompt = args[10];
		String port = args[11];
		Properties props = new Properties();
		props.setProperty("HostName", host);
		props.setProperty("mode", mode);
		props.setProperty("userName", userName);
		props.setProperty("password", password);
		props.setProperty("GatewayServer", gateway);
		props.setProperty("EnterpriseServer",enterprise);
		props.setProperty("SUserName", sadmin);
		props.setProperty("SPassword", spassword);
		props.setProperty("InsDirectory", insDir);
		props.setProperty("prompt", prompt);
		props.setProperty("snmptelnetport",port);
		props.setProperty("timeout","10");
		String provider = "org.bouncycastle.jce.provider.BouncyCastleProvider";
		if(isFIPSEnabled){
			provider = "org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider";
		}
		try {
			Provider bcProvider = (Provider) Class.forName(provider).newInstance();
			// The provider is inserted only when none with its name is registered yet, so it is
			// not added twice.
			if (bcProvider != null && Security.getProvider(bcProvider.getName()) == null) {
				Security.insertProviderAt(bcProvider, 0);
			}
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			e.printStackTrace();
		}
		SiebelEnterpriseDataCollector sed=new SiebelEnterpriseDataCollector();
		// Sends log output and the final result to the console instead of AMLog.
		sed.isTroubleshoot=true;
		sed.log(sed.callMain(props));
	}
}
