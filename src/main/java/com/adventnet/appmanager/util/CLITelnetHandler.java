/*
 * Opens CLI sessions to monitored hosts over telnet or SSH, can cache them, and runs shell
 * commands on them, turning each reply into a hashtable of output lines keyed by command.
 * getInstance pushes connection limits from global config into CLIResourceManager and, on first
 * use, creates the single instance, which registers itself as a collect-data observer.
 * getCLISession returns either a cached session keyed monitorType-host-user or a new one from
 * getSession, which sets protocol options, opens the session, finds the prompt and sends any
 * initial command. getCommandOutput sends commands one at a time; getBulkCommandOutput joins them
 * into one marker-delimited line and falls back to getCommandOutput when parsing comes up short.
 * The static session map and the static list of hosts whose bulk run failed are shared by all
 * callers and trimmed by update, removeCLISession, removeResource and close.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLIResourceManager;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.CollectDataObserver;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.util.NmsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * Implements CollectDataObserver so the constructor can register the instance, letting update()
 * evict cached sessions for a host whose monitor settings change.
 */
public class CLITelnetHandler implements CollectDataObserver { 
	/**
	 * Lazily created by getInstance. removeResource calls a method on it, so getInstance must have
	 * run before removeResource is used.
	 */
	private static CLITelnetHandler telnetHandler=null;
	/**
	 * Cache of open sessions keyed "monitorType-host-user", as built by generateCliSessionsKey.
	 * Entries are added only when CLI_Session_Cache is true for the monitor type. The map is
	 * public, so code outside this class reads it directly.
	 */
	public static  Hashtable<String,CLISession> cliSessions=null;
	/**
	 * Target addresses whose bulk run failed, added by getBulkCommandOutput, queried through
	 * isResourceExistsInFailedList and removed through removeResource. The same address can appear
	 * more than once.
	 */
	private static ConcurrentLinkedQueue<String> bulkcmdExecFailedServers = null;
	
	/**
	 * Format of the timestamps that prefix each key of the "results" timing maps: day, short month
	 * name, year, and time down to milliseconds.
	 */
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS");
	/**
	 * Marker for script errors. getOutput prepends it to exception messages and getParsedOutput
	 * prepends it to "Timed out". Callers find it with indexOf and keep the text after the first
	 * colon.
	 */
	public static final String SCRIPTERROR = "APMScriptError:";
	/**
	 * Creates the shared collections only if they are still null, so a second construction does
	 * not drop cached sessions. It then waits for the data collection API and registers as an
	 * observer.
	 */
	private CLITelnetHandler(){
		if(cliSessions == null){
			cliSessions=new Hashtable<String,CLISession>();
		}
		if(bulkcmdExecFailedServers == null) {
			bulkcmdExecFailedServers = new ConcurrentLinkedQueue<String>();
		}
           ApplnDataCollectionAPI dcApi = null;
           try {
            // Polls every 500 ms with no upper bound, so the constructor, and the first
            // getInstance call, blocks until the API is available. A failed registration is only
            // logged.
            while(dcApi == null){
                   dcApi = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
                   Thread.sleep(500);
              }
              boolean registered = dcApi.registerCollectDataObserver(this);
              if(!registered){
                   ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem in registering CLITelentHandler."), null);
              }
           } catch (Exception ex) {
              ex.printStackTrace();
           }
	}
	/**
	 * Example: monitor type "Linux", host "host1", user "admin" give "Linux-host1-admin".
	 * removeCLISession and removeResource later take the text before the first hyphen as the
	 * monitor type, so hyphens inside a monitor type affect that parsing.
	 */
	public String generateCliSessionsKey(String monitorType,String hostName,String userName){
		return monitorType+"-"+hostName+"-"+userName;
	}
	/**
	 * With caching on for the monitor type, returns the cached session, or opens one and caches
	 * it. With caching off, it opens a new session on every call, and the caller must release it
	 * through close(). A missing or invalid MONITORTYPE becomes "Default", which reads the global
	 * default settings.
	 */
	public CLISession getCLISession(Properties hostProps) throws Exception{
		CLISession session =null;
		String host = hostProps.getProperty("targetAddress");
		String user = hostProps.getProperty("userName");
		String monitorType=hostProps.getProperty("MONITORTYPE");
		 monitorType = (SecurityUtil.isValid(monitorType) ) ? monitorType : "Default";

		// Boolean.valueOf gives true only for "true" in any letter case, so null, an empty value
		// or any other text disables caching.
		Boolean isCliSessionCacheEnabled= Boolean.valueOf(getCliProperties(monitorType,"CLI_Session_Cache"));
		if(isCliSessionCacheEnabled){
		String key=generateCliSessionsKey(monitorType,host,user);
		session =cliSessions.get(key);
		AMLog.debug("CLITelnetHandler.getCLISession():getting session from the cache for host "+host +
				" of type = " + monitorType + " with user = " + user + " isCliSessionCacheEnabled : " + isCliSessionCacheEnabled + 
				" cliSessions in cache: " + cliSessions + " session is " + session);
		if(session==null){
			// getSession returns null when prompt detection throws. A null is not cached, so the
			// next call tries to open a session again.
			session = getSession(hostProps);
			if(session != null)
			{
				cliSessions.put(generateCliSessionsKey(monitorType,host,user),session);
				// Only sessions opened with pooling, which requires dedicated="nd", get the
				// keep-alive timeout of 1800.
				if(session.isSetPooling()) {
					session.setKeepAliveTimeout(1800);
				}
			}
		}else{
			AMLog.debug("getCLISession : Cli session caching enable : host "+hostProps.getProperty("targetAddress") + "-" + hostProps.getProperty("userName") + " Max connection limit " + session.getMaxConnections() + " systemWideLimit :"+session.getResourceManager().getSystemWideMaxConnections());
			return session;
		}
		}else{
			session = getSession(hostProps);
		}
		if(session != null){
			AMLog.debug("getCLISession : host "+hostProps.getProperty("targetAddress") + "-" + hostProps.getProperty("userName") + " Max connection limit " + session.getMaxConnections() + " systemWideLimit :"+session.getResourceManager().getSystemWideMaxConnections());
		}
		return session;
	}
	
    /**
     * Runs on every call, not just the first: it re-reads both global connection limits and pushes
     * them into CLIResourceManager before returning the instance. A missing key or an unparsable
     * number sets the limit to 0.
     */
    public static CLITelnetHandler getInstance(){
	    try {
		    if (DBUtil.hasGlobalConfigValue("am.servers.systemwide.maxconnection.count") )
		    {
			    int systemWideLimit=  Integer.parseInt(DBUtil.getGlobalConfigValue("am.servers.systemwide.maxconnection.count"));
			    AMLog.debug("systemwide Max connection limit for server " + systemWideLimit);
			    CLIResourceManager.getInstance().setSystemWideMaxConnections(systemWideLimit);
		    } else {
			    CLIResourceManager.getInstance().setSystemWideMaxConnections(0);
		    }
	    } catch (Exception e) {
		    e.printStackTrace();
		    CLIResourceManager.getInstance().setSystemWideMaxConnections(0);
	    }
	    try {
		    if (DBUtil.hasGlobalConfigValue("am.servers.maxconnection.count"))
		    {
			    int sessionLimit=  Integer.parseInt(DBUtil.getGlobalConfigValue("am.servers.maxconnection.count"));
			    AMLog.debug("Max connection limit for server " + sessionLimit);
			    CLIResourceManager.getInstance().setMaxConnections(sessionLimit);
		    } else {
			    CLIResourceManager.getInstance().setMaxConnections(0);
		    }
	    } catch (Exception ex) {
		    ex.printStackTrace();
		    CLIResourceManager.getInstance().setMaxConnections(0);
	    }
	    if(telnetHandler==null){
		    telnetHandler = new CLITelnetHandler();
	    }
	    return telnetHandler;

    }

	
	/**
	 * Builds telnet or SSH options from hostProps, opens the session, then finds the prompt and
	 * sends the optional initialCommand. If open() fails, the session is closed with
	 * isException=true and the exception is rethrown to the caller. If prompt detection fails, the
	 * method returns null.
	 */
	private CLISession getSession(Properties hostProps) throws Exception{
		TelnetProtocolOptionsImpl telnetOptions = null;
		SshProtocolOptionsImpl sshOptions = null;
		String mode = hostProps.getProperty("MODE");
		String host=hostProps.getProperty("targetAddress");
		String promptGivenByUser = hostProps.getProperty("prompt");
		String monitorType=hostProps.getProperty("MONITORTYPE");

                if(mode == null) {
                    mode = "TELNET";
                }
		// Only the exact string "TELNET", or a missing MODE, selects telnet; any other value,
		// including lowercase "telnet", selects SSH.
		if(mode.equals("TELNET"))
                      telnetOptions = getTelnetProtocolImpl(hostProps);
		else
		    sshOptions = getSshProtocolOptionsImpl(hostProps);

		boolean enablePooling = false;
		String dedicated = hostProps.getProperty("dedicated");
		// "nd" in any letter case enables pooling; a missing value or any other value leaves
		// pooling off.
		if(dedicated != null  && (dedicated.toLowerCase()).equals("nd"))
		{
			enablePooling = true;
		}
                
                boolean isDebug = false;
                String debugStr = hostProps.getProperty("debug");
                if(debugStr != null  && (debugStr).equals("true"))
		{
			isDebug = true;
		}
               
		CLISession  cliSession = null;
		try {

			if(mode.equals("TELNET"))
                          cliSession =new CLISession(telnetOptions, enablePooling);
                        else {
                          cliSession =new CLISession(sshOptions, enablePooling);
                          // SSH sessions need the SSH transport provider class named explicitly;
                          // telnet sessions keep the library's default transport.
                          cliSession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
                        }

			if(isDebug)
			{
                              // setDebug is called on the class, so this debug flag applies to
                              // every session in the process, and the last session opened decides
                              // it.
                              CLISession.setDebug(true);
                              cliSession.setDebugLevel(2);
                        }
                        else
                          CLISession.setDebug(false);
			cliSession.open();

		}catch(Exception e){
			e.printStackTrace();
			if(e instanceof LoginException){
			  ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("CLITelnetHandler : getSession() : Login Failure for host :" +host +" Error Message :"+e.getMessage()), e);	
			  close(cliSession,true,monitorType);
			  throw e;
			}
			else if(e instanceof  com.adventnet.cli.transport.ConnectException ){
			 ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("CLITelnetHandler : getSession() : Connect Failure for host :" +host +" Error Message :"+e.getMessage()), e);	
			  close(cliSession,true,monitorType);
			  throw e;
			}else{
			 ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("CLITelnetHandler : getSession() : host :" +host +" Error Message :"+e.getMessage()), e);	
			 close(cliSession,true,monitorType);
			 throw e;
			}
		}
		String exactPrompt = "";

		try{
			// Takes the prompt from the last line of the login banner, unless promptGivenByUser
			// overrides it. On failure close() is called without isException, so the session is
			// closed only when caching is disabled.
			exactPrompt = getExactPrompt(cliSession.getInitialMessage(), promptGivenByUser);
		} catch (Exception e) {
			e.printStackTrace();
			close(cliSession,monitorType);
			return null;
		} 
		String initialCmd =  hostProps.getProperty("initialCommand");
		// The initial command is wrapped in echo markers. For example, "export LANG=C" becomes
		// "echo INIT_CMD_OP_ST;export LANG=C;echo INIT_CMD_OP_END". Its reply is not read, and a
		// failure is only logged, so the session is still returned.
		if(initialCmd != null && !initialCmd.equals("")) {
			CLIMessage initialCommand = new CLIMessage("");
			initialCommand.setCLIPrompt(exactPrompt);
			StringBuffer buff = new StringBuffer();
			buff.append("echo INIT_CMD_OP_ST;");
			buff.append(initialCmd).append(";");
			buff.append("echo INIT_CMD_OP_END");
			initialCmd = buff.toString();
			initialCommand.setData(initialCmd); 
			initialCommand.setPromptEcho(false);
			initialCommand.setCommandEcho(false);
			try {
				String cliResponseTimeoutStr = getCliProperties(monitorType,"CLI_Response_Timeout");
				// CLI_Response_Timeout is in seconds. An invalid value falls back to 40, which
				// becomes 40000 once multiplied by 1000.
				int cliResponseTimeout = (SecurityUtil.isValid(cliResponseTimeoutStr)) ? Integer.parseInt(cliResponseTimeoutStr):40;
				initialCommand.setRequestTimeout(cliResponseTimeout * 1000);
				cliSession.syncSend(initialCommand);
			} catch (Exception e) {	
			  e.printStackTrace();
			  ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("CLITelnetHandler.getSession() : Host " +host +" : Exception while executing the initial command : "+initialCmd), e);	
			}
		}
		return cliSession;
	}
	
	/**
	 * Always goes through getSession and never touches cliSessions, so the returned session is
	 * owned by the caller and must be closed by it.
	 */
	public CLISession getNewSession(Properties hProps) throws Exception { //New or just uncached Session.
    	CLISession cliSession = null;
		try {
			cliSession = getSession(hProps);
        
    	}  catch (Exception e) {
			throw e;
		}
    	return cliSession;
	}
	
	/**
	 * Builds telnet options from the host properties. The port comes from "port", or from "PORT"
	 * when that holds any object, and defaults to 23. A port that does not parse makes the method
	 * return null. A TIMEOUT in seconds overrides the login timeout; otherwise
	 * CLI_Telnet_Login_Timeout is used. Example: TIMEOUT=30 gives 30000.
	 */
	private TelnetProtocolOptionsImpl getTelnetProtocolImpl(Properties infoHt){
		String port= infoHt.getProperty("port");
		if(port==null && infoHt.get("PORT")!=null){
			port = String.valueOf(infoHt.get("PORT"));
		}
        String userName= infoHt.getProperty("userName");
        String password= infoHt.getProperty("password");
        String host=infoHt.getProperty("targetAddress");
        String loginPrompt= infoHt.getProperty("loginPrompt");
 		String passwordPrompt= infoHt.getProperty("passwordPrompt");
		String commandPrompt= infoHt.getProperty("prompt");
		String monitorType= infoHt.getProperty("MONITORTYPE");
        //building telnetProtocol from parameters
        TelnetProtocolOptionsImpl telnetOptions = new TelnetProtocolOptionsImpl();
		
		int timeout = -1;
		String timeOutValue=infoHt.getProperty("TIMEOUT");
		// getProperty returns null when the stored value is not a String, such as an Integer, so
		// the value is read again through get() and String.valueOf.
		if(!SecurityUtil.isValid(timeOutValue)) {
			 timeOutValue=String.valueOf(infoHt.get("TIMEOUT"));
		}
		boolean isValid = SecurityUtil.isValid(timeOutValue);
		if(isValid) {
			 try {
				 timeout = Integer.parseInt(timeOutValue);
			 } catch(Exception ex) {
			 	 ex.printStackTrace();
			 }
		}
		AMLog.info("getTelnetProtocolImpl : Time out value set for "+host+" is "+timeout+" isValid : "+isValid);
        // -1 means TIMEOUT was missing or did not parse.
        if(timeout==-1){
			telnetOptions.setLoginTimeout(Integer.parseInt(getCliProperties(monitorType,"CLI_Telnet_Login_Timeout"))*1000); 
        }else {
			telnetOptions.setLoginTimeout(timeout*1000); 
        }
            if(port !=null) 
            {
            	try {
            		telnetOptions.setRemotePort(Integer.parseInt(port));
            	}catch (Exception e) {
            		ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Invalid Port for CLITelnetHandler : ") + e, null);
    				return null;
            	}
            }
            else
              telnetOptions.setRemotePort(23);
              telnetOptions.setRemoteHost(host);

			// An empty or missing prompt defaults to "$". A missing login or password prompt
			// defaults to ": ".
			if(commandPrompt != null && !commandPrompt.equals("")) {
				telnetOptions.setPrompt(commandPrompt);
			} else {
				telnetOptions.setPrompt("$");
			}

			if(loginPrompt != null)  
			   telnetOptions.setLoginPrompt(loginPrompt);
			else
			   telnetOptions.setLoginPrompt(": ");

			if(passwordPrompt != null)
			   telnetOptions.setPasswdPrompt(passwordPrompt);
			else
			   telnetOptions.setPasswdPrompt(": ");

			if(userName != null)
     	       telnetOptions.setLoginName(userName);

            if(password != null) 
	           telnetOptions.setPassword(password);
			return telnetOptions;
	}

	/**
	 * Builds SSH options the same way as the telnet version, with port 22 as the default, and adds
	 * key exchange preferences read from server config. Password login is used unless
	 * sshPKAuthChecked is present or SNMPCOMMUNITY equals "keyBasedAuth". In that case the
	 * password is used as the key passphrase and privateKey supplies the key bytes.
	 */
	private SshProtocolOptionsImpl getSshProtocolOptionsImpl(Properties properties) {
		String port= properties.getProperty("port");
		if(port==null && properties.get("PORT")!=null){
			port = String.valueOf(properties.get("PORT"));
		}
        String userName= properties.getProperty("userName");
        String password= properties.getProperty("password");
       
        String host=properties.getProperty("targetAddress");
        String loginPrompt= properties.getProperty("loginPrompt");
 		String passwordPrompt= properties.getProperty("passwordPrompt");
		String prompt= properties.getProperty("prompt");
		String sshPkAuthChecked = properties.getProperty("sshPKAuthChecked");
		String snmpCommunity = properties.getProperty("SNMPCOMMUNITY");
		String  isUseCanonicalHostName =  properties.getProperty("useCanonicalHostname");
		String sshKey = properties.getProperty("privateKey");
		String monitorType = properties.getProperty("MONITORTYPE");
        com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl sshOptions = new com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl();
        String preferredSSHKex = null;
        String prioritizeSSHkexEnabled = null;
        try {
        	// A failure to read or apply the key exchange settings is logged, and the options are
        	// still returned without them.
        	preferredSSHKex = DBUtil.getServerConfigValue("preferredSSHKex");
        	prioritizeSSHkexEnabled = DBUtil.getServerConfigValue("prioritizeSSHkexEnabled");
        	sshOptions.setPreferredSshKex(preferredSSHKex);
        	sshOptions.setIsKexPrioritizeEnabled(prioritizeSSHkexEnabled);
        	AMLog.debug("SshProtocolOptionsImpl : method : getSshProtocolOptionsImpl : HOSTRESOURCE:"+userName+"@"+host+"preferredSSHKex : "+preferredSSHKex+ " prioritizeSSHkexEnabled "+prioritizeSSHkexEnabled); 
        } catch(Exception e) {
        	AMLog.debug("SshProtocolOptionsImpl : method : getSshProtocolOptionsImpl : Error while settig the preferred kex : HOSTRESOURCE:"+host+" preferredSSHKex : "+ preferredSSHKex + " prioritizeSSHkexEnabled " + prioritizeSSHkexEnabled + " Error Message " + e.getMessage());
			e.printStackTrace();
        }
        AMLog.info("SshProtocolOptionsImpl : method : getSshProtocolOptionsImpl : HOSTRESOURCE:"+host+" userName : "+userName +" FromAddMonitor : "+sshPkAuthChecked);
		int timeout = -1;
		String timeOutValue=properties.getProperty("TIMEOUT");
		if(!SecurityUtil.isValid(timeOutValue)) {
			 timeOutValue=String.valueOf(properties.get("TIMEOUT"));
		}
		boolean isValid = SecurityUtil.isValid(timeOutValue);
		if(isValid) {
			 try {
				 timeout = Integer.parseInt(timeOutValue);
			 } catch(Exception ex) {
			 	 ex.printStackTrace();
			 }
		}
		AMLog.info("SshProtocolOptionsImpl : Time out value set for "+host+" is "+timeout+" isValid : "+isValid);
        if(timeout!=-1){
			sshOptions.setLoginTimeout(timeout*1000); 
        }else {
			sshOptions.setLoginTimeout(Integer.parseInt(getCliProperties(monitorType,"CLI_Telnet_Login_Timeout")) * 1000); 

        }
            if(port !=null) 
            {
            	try {
            		sshOptions.setRemotePort(Integer.parseInt(port));
            	}catch (Exception e) {
            		ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Invalid Port for CLITelnetHandler : ") + e, null);
    				return null;
            	}
            }
            else
            	sshOptions.setRemotePort(22);
            sshOptions.setRemoteHost(host);
			if(prompt != null && !prompt.equals("")) {
				sshOptions.setPrompt(prompt);
			}
			else
                          sshOptions.setPrompt("$");

            if(userName != null)
			   sshOptions.setLoginName(userName);
			// In the key-based branch privateKey must be present, because its getBytes call is not
			// guarded against null. The bytes use the platform default charset.
			if(sshPkAuthChecked == null && (snmpCommunity == null || !snmpCommunity.equals("keyBasedAuth"))) {
				if(password != null) 
					sshOptions.setPassword(password);
			} else {
				AMLog.debug("SshProtocolOptionsImpl : method : getSshProtocolOptionsImpl : Inside fromAddMonitor : HOSTRESOURCE:"+host+" userName : "+userName);
				sshOptions.setPassphrase(password);
				sshOptions.setPrivateKeyData(sshKey.getBytes());
			}
			// When CLI_Login_Prefix is "true" for the monitor type, a carriage return is set as
			// the login prefix.
			boolean loginPrefix = Boolean.valueOf(getCliProperties(monitorType,"CLI_Login_Prefix"));
			if(loginPrefix)
			{
				sshOptions.setLoginPrefix("\r");
			}
		return sshOptions;
	}

        
	/**
	 * Shortest overload: no target address, no debug output, no user prompt, a 15-second timeout,
	 * no prompt-line removal and no timing data.
	 */
	public Hashtable getCommandOutput(CLISession cliSession, Map commandsList)
	{
		return getCommandOutput(cliSession, commandsList, null, false,null,15);
	}

	public Hashtable getCommandOutput(CLISession cliSession,Hashtable commandsList,String targetAddress, boolean debug, int timeout)
	{
		return getCommandOutput(cliSession, commandsList, targetAddress, debug,null,timeout);
	}
	public Hashtable getCommandOutput(CLISession cliSession,Map commandsList,String targetAddress,boolean debug,String promptGivenByUser,int timeout)
	{
		return getCommandOutput(cliSession,commandsList,targetAddress,debug,promptGivenByUser,timeout,false);
	}
	public Hashtable getCommandOutput(CLISession cliSession,Map commandsList,String targetAddress,boolean debug,String promptGivenByUser,int timeout,boolean removeCmdPrompt)
	{
    return getCommandOutput(cliSession,commandsList,targetAddress,debug,promptGivenByUser,timeout,removeCmdPrompt,false);
	}
	
	/**
	 * Sends each command key of commandsList on its own and stores the reply lines under that
	 * command. The map is modified: SET_PATH, Login_Command and Logout_Command are removed once
	 * sent. Timing data goes under "results" when requested. "ErrorMsg" is added only when every
	 * counted command threw, or when timing data is requested and a timeout occurred.
	 */
	public Hashtable getCommandOutput(CLISession cliSession,Map commandsList,String targetAddress,boolean debug,String promptGivenByUser,int timeout,boolean removeCmdPrompt, boolean requireTimeData)
	{
	int size = 0;
        int errCount = 0;
	String errorMsg=null;
	Hashtable outputHash = new Hashtable();
	HashMap<String, String> timedata = new HashMap<String, String>();
	try{
		// Detects the prompt from the session's initial message; a user-given prompt is used
		// instead unless the banner's last line ends with it.
		String exactPrompt = getExactPrompt(cliSession.getInitialMessage(),promptGivenByUser);
        AMLog.debug("CLITelnetHandler:getCommandOutput: Host : " + targetAddress + "  exactPrompt::::" + exactPrompt);
		String pathKey="SET_PATH";
		String loginKey="Login_Command";
		String logoutKey="Logout_Command";
		// SET_PATH is sent first, and only when its Vector holds exactly one command. Its reply is
		// ignored, and the key is removed whatever the Vector's size.
		if(commandsList != null && commandsList.containsKey(pathKey))
		{
			Vector v=(Vector)commandsList.get(pathKey);
			if(v!=null && v.size()==1)
			{
				String pathcmd=(String)v.get(0);
				CLIMessage climsg = new CLIMessage("");
				climsg.setCLIPrompt(exactPrompt);
				climsg.setData(pathcmd);
				climsg.setPromptEcho(false);
				climsg.setCommandEcho(false);
				climsg.setRequestTimeout(timeout *1000);
				CLIMessage outMsg=cliSession.syncSend(climsg);
			}
			commandsList.remove(pathKey);
		}
		// The login command runs before any other command and is removed from the map, so the loop
		// below does not send it again.
		loginCommandExecution(cliSession, commandsList, loginKey, exactPrompt);
		long scriptExecutionStartTime = System.currentTimeMillis();
		if(requireTimeData)
		{
			timedata.put("["+TIME_FORMAT.format(new Date())+"]\t"+"Login command","Session started");
		}
		// size is taken after SET_PATH and Login_Command have been removed. It does not count
		// Logout_Command, which the loop skips.
		size = commandsList.containsKey(logoutKey) ? commandsList.size() - 1 : commandsList.size();
		for(Object en : commandsList.keySet()){
			String command=(String)en;
			if(logoutKey.equals(command)){
			    continue;
			}
			try{
				CLIMessage climsg =new CLIMessage("");
				climsg.setCLIPrompt(exactPrompt);
				climsg.setData(command);
				climsg.setPromptEcho(false);
				climsg.setCommandEcho(false);
				// -1 takes the global default CLI_Response_Timeout, not the per-monitor value.
				if(timeout == -1){
					climsg.setRequestTimeout(Integer.parseInt(getDefaultCliValue("CLI_Response_Timeout"))* 1000);
				}else{
					climsg.setRequestTimeout(timeout *1000);
				}
				if(debug)
					StartUtil.printStr("CLITelnetHandler:getCommandOutput: Host :"+targetAddress+"  " +"command::::"+command+ " starttime::::"+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
	            CLIMessage outMsg=cliSession.syncSend(climsg);
	            String output=outMsg.getData();
	            if(debug)
					StartUtil.printStr("CLITelnetHandler:getCommandOutput: Host :"+targetAddress+"  " +"command::::"+command+ " endtime::::"+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date())+" , Output is "+output);
	            output = removeNewLine(output);
				if(requireTimeData){
					timedata.put("["+TIME_FORMAT.format(new Date())+"]\t"+command,output);
				}
				Vector vec = convertToVector(output);
				// Handles marker-wrapped commands. The key is the text between "echo " (5
				// characters) and "_CMD". Example: "echo CPU_CMD_OP_ST;top -bn1;echo
				// CPU_CMD_OP_END" gives "CPU". A reply without the end marker counts as a timeout:
				// no entry is stored and errCount is not increased.
				if(command.indexOf("_CMD_OP_ST") != -1 && command.indexOf("_CMD_OP_END") != -1)
				{
					String keyCommand = command.substring(5,command.indexOf("_CMD"));
					if(output.indexOf("_CMD_OP_END") == -1) //Indicates Timed out.
					{
						errorMsg = "Timed out :" + keyCommand;
						continue;
					}
					// getProperOutputOfCommand returns null when the start and end markers do not
					// form a matching block, so an empty Vector is stored instead.
					vec = getProperOutputOfCommand(vec,keyCommand);
					if(vec == null){
						vec = new Vector();
					}
					// For commands built as "echo '...: ';cmd;...", the result key becomes the
					// text between the first and last semicolons. Example: "...;uptime;..." is
					// stored under "uptime".
					if(command.indexOf("echo '") != -1 && command.indexOf(": ';") != -1 ){
						command = command.substring(command.indexOf(";") + 1, command.lastIndexOf(";"));
					}
				}
				// Drops the last line when it contains the prompt, so callers get only the
				// command's own output lines.
				if(removeCmdPrompt && vec.size()>0){
					String lastelement=(String)vec.get(vec.size()-1);
					if(lastelement.indexOf(exactPrompt) !=-1){
						vec.remove(vec.size()-1);
					}
				}
				outputHash.put(command ,vec);
				
			}catch(Exception e){
				e.printStackTrace();
				errCount ++;
				errorMsg = "Exception in getting the command output: "+e.getMessage();
				AMLog.debug("CLITelnetHandler:getCommandOutput: Host : "+targetAddress+ " Time out : "+timeout+" command : "+command+" Error Message : "+e.getMessage());
				
			}
		}
		// The logout command runs after all other commands, using the default response timeout.
		loginCommandExecution(cliSession, commandsList, logoutKey, exactPrompt);
		long scriptExecutionEndTime = System.currentTimeMillis();
		if(requireTimeData)
		{
			timedata.put("["+TIME_FORMAT.format(new Date())+"]\t"+"Logout command","Session ended");
		}
		long value = (scriptExecutionEndTime-scriptExecutionStartTime);
		// Formats the elapsed time as HH:MM:SS. Example: 3725000 ms gives 1 hour, 62-60=2 minutes
		// and 3725-3720=5 seconds, so "01:02:05".
		String executiontime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(value),TimeUnit.MILLISECONDS.toMinutes(value) -  
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(value)),
				TimeUnit.MILLISECONDS.toSeconds(value) -  TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value)));
		if(requireTimeData)
		{
			timedata.put("Execution Time(HH:MM:SS)",executiontime);
		}
		
	}
	catch(Exception e)
	{
		ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ", e);
		e.printStackTrace();
	}
	if(requireTimeData){
	    outputHash.put("results",timedata);
	}
	// size counts the commands left after SET_PATH and login were removed, minus logout. For
	// example, with 3 commands that all threw, errCount==3 reports the error. A timeout alone is
	// reported only when requireTimeData is true.
	if(errorMsg != null && (errCount == size || (requireTimeData && errorMsg.indexOf("Timed out") != -1)))
	   outputHash.put("ErrorMsg",errorMsg);
	return(outputHash);
	}
	
	/**
	 * Used for both the login and the logout key. It sends the key's single command with the
	 * default response timeout and ignores the reply. The key is removed after a successful send;
	 * if the send throws, the error is swallowed and the key stays in the map.
	 */
	private void loginCommandExecution(CLISession cliSession,Map commandsList, String command,String exactPrompt){
		try{
		if(commandsList != null && commandsList.containsKey(command))
		{
			Vector v=(Vector)commandsList.get(command);
			if(v!=null && v.size()==1)
			{
				String pathcmd=(String)v.get(0);
				CLIMessage climsg = new CLIMessage("");
				climsg.setCLIPrompt(exactPrompt);
				climsg.setData(pathcmd);
				climsg.setPromptEcho(false);
				climsg.setCommandEcho(false);
				int cliResponseTimeout = Integer.parseInt(getDefaultCliValue("CLI_Response_Timeout"));
				climsg.setRequestTimeout(cliResponseTimeout *1000);
				CLIMessage outMsg=cliSession.syncSend(climsg);
			}
			commandsList.remove(command);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Overload chain that defaults removeCmdPrompt and then requireTimeData to false.
	 */
	public Hashtable getBulkCommandOutput(Properties hostProps,CLISession cliSession,Map commandsList,String targetAddress,boolean debug,String promptGivenByUser,int timeout) {
	    return getBulkCommandOutput(hostProps,cliSession,commandsList,targetAddress,debug,promptGivenByUser,timeout,false);
	}
	
	public Hashtable getBulkCommandOutput(Properties hostProps,CLISession cliSession,Map commandsList,String targetAddress,boolean debug,String promptGivenByUser,int timeout,boolean removeCmdPrompt) {
		return getBulkCommandOutput(hostProps,cliSession,commandsList,targetAddress,debug,promptGivenByUser,timeout,removeCmdPrompt,false);
	}
	/**
	 * Joins all commands into one line wrapped in BULK markers and splits the reply back by
	 * per-command markers. If every command got a block, the result is returned. Otherwise the
	 * host is added to the failed list, login and logout are put back, and the same map is run
	 * command by command through getCommandOutput. Each command must contain "_CMD" after its
	 * fifth character, or the key extraction throws and the fallback is taken.
	 */
	public Hashtable getBulkCommandOutput(Properties hostProps,CLISession cliSession,Map commandsList,String targetAddress,boolean debug,String promptGivenByUser,int timeout,boolean removeCmdPrompt, boolean requireTimeData)
	{
		Hashtable combinedOutputHash = new Hashtable();
		String userName= hostProps.getProperty("userName");
		String monitorType=hostProps.getProperty("MONITORTYPE");
		monitorType = (SecurityUtil.isValid(monitorType) ) ? monitorType : "Default";
		// A timeout of -1 is resolved here from the monitor's settings, so the fallback call also
		// gets a concrete value.
		if(timeout == -1)
			timeout = Integer.parseInt(getCliProperties(monitorType,"CLI_Response_Timeout"));
		
		// A null or empty map returns only an ErrorMsg, and nothing is sent to the host.
		if(commandsList == null || commandsList.size() == 0){
                        combinedOutputHash.put("ErrorMsg", ApplnMonitorUtil.getString("Empty command list."));
			return combinedOutputHash;
		}
		String pathKey="SET_PATH";
		String loginKey="Login_Command";
		String logoutKey="Logout_Command";
		StringBuilder bulkCmd = new StringBuilder();
		Vector pathCmd= null;
		// Login and logout Vectors are captured before they are removed, so both can be put back
		// for the fallback run.
		Vector loginCmd = (Vector)commandsList.get(loginKey);
		Vector logoutCmd = (Vector)commandsList.get(logoutKey);
		HashMap cmdMap = new HashMap();
		try {
				String exactPrompt = getExactPrompt(cliSession.getInitialMessage(),promptGivenByUser);
		         AMLog.debug("CLITelnetHandler:getBulkCommandOutput: Host :"+targetAddress+ "  exactPrompt::::" + exactPrompt);
				//Set path and login commands are executed separately, before the bulk command.
		        if(commandsList != null && commandsList.containsKey(pathKey))
				{
					pathCmd=(Vector)commandsList.get(pathKey);
					if(pathCmd!=null && pathCmd.size()==1)
					{
						String pathcmd=(String)pathCmd.get(0);
						CLIMessage climsg = new CLIMessage("");
						climsg.setCLIPrompt(exactPrompt);
						climsg.setData(pathcmd);
						climsg.setPromptEcho(false);
						climsg.setCommandEcho(false);
						climsg.setRequestTimeout(timeout *1000);
						CLIMessage outMsg=cliSession.syncSend(climsg);
					}
					commandsList.remove(pathKey);
				}
				loginCommandExecution(cliSession, commandsList, loginKey, exactPrompt);
				
				for(Object en : commandsList.keySet()) {
					String command=(String)en;
					if(logoutKey.equals(command)){
					    continue;
					}
					bulkCmd.append(command).append(";");
					// Example: "echo CPU_CMD_OP_ST;top -bn1;echo CPU_CMD_OP_END" gives key "CPU".
					// cmdMap links that key back to the command under which its reply block is
					// stored.
					String keyCommand = command.substring(5,command.indexOf("_CMD"));
					String valCommand = command;
					if(command.indexOf("echo '") != -1 && command.indexOf(": ';") != -1 ){
						valCommand = command.substring(command.indexOf(";") + 1, command.lastIndexOf(";"));
					}
					cmdMap.put(keyCommand,valCommand);
				}
				
				// Removes the trailing ";" left by the loop.
				bulkCmd = bulkCmd.deleteCharAt(bulkCmd.length() -1 );

				//Execute bulk command
				if(!"".equals(bulkCmd)) {
					// The line sent is " echo BULK_CMD_OP_ST;cmd1;cmd2;echo BULK_CMD_OP_END". The
					// second insert(0, ...) puts a space before the first echo.
					bulkCmd = bulkCmd.insert(0, "echo BULK_CMD_OP_ST;").insert(0,  " ").append(";echo BULK_CMD_OP_END");
					AMLog.info("CLITelnetHandler:getBulkCommandOutput: Host :" +targetAddress  + "  Executing the bulkCmd:::::" + bulkCmd);
					CLIMessage climsg = new CLIMessage("");
					climsg.setCLIPrompt(exactPrompt);
					climsg.setData(bulkCmd.toString());
					climsg.setPromptEcho(false);
					climsg.setCommandEcho(false);
					// The bulk line uses CLI_Execute_Bulk_Command_Timeout from the monitor's
					// settings, not the timeout parameter, which applies only to SET_PATH and the
					// fallback.
					int bulkExecTimeout = Integer.parseInt(getCliProperties(monitorType,"CLI_Execute_Bulk_Command_Timeout"));
					climsg.setRequestTimeout(bulkExecTimeout * 1000);
					if(debug)
			StartUtil.printStr("CLITelnetHandler:getBulkCommandOutput: Host :"+targetAddress+ "  bulkCmd starttime::::"+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
					CLIMessage outMsg=cliSession.syncSend(climsg);
					String output=outMsg.getData();
					output = removeNewLine(output);
					if(debug)
			StartUtil.printStr("CLITelnetHandler:getBulkCommandOutput: Host :"+targetAddress+ "  bulkCmd endtime::::"+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));

					StringTokenizer st = new StringTokenizer(output, "\n");
					String lineFromOutput;
					String tempCmd="";
					Vector indCmdVec = new Vector();
					boolean addVec = false;
					while(st.hasMoreTokens()) {
						lineFromOutput = st.nextToken();
						// Strips a trailing carriage return so marker lines compare as plain text.
						if(lineFromOutput.charAt(lineFromOutput.length()-1) == '\r')
							lineFromOutput = lineFromOutput.substring(0,lineFromOutput.length()-1);
						// Skips echoed command text and the BULK start/end lines, so only each
						// command's own marker lines start or end a block.
						if(lineFromOutput.indexOf("echo ") != -1 || lineFromOutput.startsWith("BULK_CMD_OP_")) 
							continue;
						// The prefix before "_CMD_OP_ST" selects the command from cmdMap; for
						// example, "CPU_CMD_OP_ST" selects the command stored under "CPU". An
						// unknown prefix leaves tempCmd null, and putting a null key into a
						// Hashtable throws, which sends control to the catch block.
						if(lineFromOutput.indexOf("_CMD_OP_ST") != -1)
						{
							String cd = lineFromOutput.substring(0,lineFromOutput.indexOf("_CMD_OP_ST"));
							tempCmd = (String)cmdMap.get(cd);
							indCmdVec = new Vector();
							addVec = true;
							continue;
						}
						else if(addVec && lineFromOutput.indexOf("_CMD_OP_ST") == -1 && lineFromOutput.indexOf("_CMD_OP_END") == -1)
						{
							indCmdVec.add(lineFromOutput);
							continue;
						}
						else if(lineFromOutput.indexOf("_CMD_OP_END") != -1)
						{
							// Stores the lines collected since the matching start marker. Lines
							// outside any start/end pair are dropped.
							combinedOutputHash.put(tempCmd,indCmdVec);
							indCmdVec = new Vector();
							addVec = false;
							continue;
						}
					}
					AMLog.info("CLITelnetHandler:getBulkCommandOutput: Host :"+targetAddress+ "  got output for bulk command");
				} else {
					AMLog.debug("CLITelnetHandler:getBulkCommandOutput: Host :"+targetAddress+ "  bulk command is empty");
				}
				loginCommandExecution(cliSession, commandsList, logoutKey, exactPrompt);
				// Success means one block per command, checked by comparing sizes. On the other
				// path the partial results are discarded, and SET_PATH is not put back, so the
				// fallback does not resend it.
				if(cmdMap.size() == combinedOutputHash.size()){
			return combinedOutputHash;
				}else{
					addResourceInBulkExecFailedList(targetAddress);
					if(loginCmd != null) commandsList.put(loginKey, loginCmd);
					if(logoutCmd != null) commandsList.put(logoutKey, logoutCmd);
				}
		} catch(Exception e) {
			e.printStackTrace();
			ApplnLogManager.APPLNERR.fail("CLITelnetHandler:getBulkCommandOutput: Exception in getting the bulk-command output for host" + targetAddress , e);
			// SET_PATH, login and logout are restored so that the fallback run sets the path and
			// logs in again.
			if(pathCmd!=null && pathCmd.size()==1)
			{
				commandsList.put(pathKey,pathCmd);
			}
			if(loginCmd != null) commandsList.put(loginKey, loginCmd);
			if(logoutCmd != null) commandsList.put(logoutKey, logoutCmd);
			// Timeouts do not mark the host as failed. Other errors do, including those with
			// no message.
			if(e.getMessage() == null || !(e.getMessage().toLowerCase().indexOf("timed out") !=-1)){
				addResourceInBulkExecFailedList(targetAddress);
			}
			// With caching on, the broken session is closed, evicted and replaced by a fresh one
			// from getCLISession; if that fails, only an ErrorMsg is returned. With caching off,
			// the fallback reuses the same session.
			Boolean isCliSessionCacheEnabled= Boolean.valueOf(getCliProperties(monitorType,"CLI_Session_Cache"));
			if(isCliSessionCacheEnabled) {
				try{
					cliSession.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					// This key matches generateCliSessionsKey, because monitorType was already
					// normalized to "Default" above.
					removeCLISession(monitorType+"-"+targetAddress +"-"+hostProps.getProperty("userName"));
				}
				
				try {
					cliSession = getCLISession(hostProps);
				} catch(Exception ex) {
					ex.printStackTrace();
					combinedOutputHash.put("ErrorMsg", ex.getMessage());
				    return combinedOutputHash;
				}
			}
		}
		
		AMLog.audit("CLITelnetHandler:getBulkCommandOutput: Host :"+targetAddress+ "  problem in executing bulk command::::" + cmdMap);
		AMLog.audit("CLITelnetHandler:getBulkCommandOutput: Host :"+targetAddress+ "  received output::::" + combinedOutputHash);
		
		// The fallback re-sends every command singly, including SET_PATH, login and logout when
		// they are still or again in the map, and returns that result instead of the bulk one.
		return getCommandOutput(cliSession, commandsList, targetAddress, debug,promptGivenByUser,timeout,removeCmdPrompt,requireTimeData);
	}

	/**
	 * Returns the lines strictly between a start and an end marker when the start comes first and
	 * the two category names match in any letter case or one contains the other. Example:
	 * ["x","DISK_CMD_OP_ST","a","b","DISK_CMD_OP_END"] gives ["a","b"]. Later markers replace
	 * earlier ones, so with several blocks the last start and last end are used. A null or empty
	 * input is returned unchanged; any other mismatch gives an empty Vector.
	 */
	public static Vector getProperOutputOfCommands(Vector output){
		if(output == null || output.size() == 0){
			return output;	
		}
		
		int fromIndex = -1, toIndex = -1;
		String categoryStart="", categoryEnd="";
		Vector returnVec = new Vector();
		try {
			for(int i=0;i < output.size(); i++){
				String line = (String)output.get(i);
				if(line.endsWith("_CMD_OP_ST")){
					categoryStart = line.substring(0,line.indexOf("_CMD_OP_ST")).trim();
					fromIndex = i+1; 
				}else if(line.endsWith("_CMD_OP_END")) {
					categoryEnd = line.substring(0,line.indexOf("_CMD_OP_END")).trim();
					toIndex = i; 
				}
			}
			if(fromIndex >=0 && toIndex >0 && fromIndex < toIndex && (categoryStart.equalsIgnoreCase(categoryEnd) || categoryStart.toLowerCase().contains(categoryEnd.toLowerCase()) || categoryEnd.toLowerCase().contains(categoryStart.toLowerCase())))
				returnVec = new Vector(output.subList(fromIndex,toIndex));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnVec;
	}	
	/**
	 * Element 0 of commandsList is the prompt and the rest are commands. Up to two "echo $?"
	 * entries are dropped, and "echo $status" switches the exit-code variable to $status. Each
	 * remaining command is wrapped with markers and "|| echo Exit_Code", so an exit code is
	 * printed only when the command fails. The list needs at least three entries after these
	 * removals, or four for type "script".
	 */
	public Hashtable getCommandOutputforScript(CLISession cliSession, ArrayList commandsList,int timeout,String type,boolean excludeHost)
	{
		String errorMsg=null;
		Hashtable outputHash = new Hashtable();
		StringBuilder build = new StringBuilder();
		ArrayList updatedCommands = new ArrayList();
		HashMap<String, String> results = new LinkedHashMap<String, String>(); 
		try{
			String exactPrompt = getExactPrompt(cliSession.getInitialMessage());
			String command = "";
			String output = "";
			String output1 = "";
			String prompt = (String)commandsList.get(0);
			// ArrayList.remove(Object) removes only the first match, so calling it twice drops up
			// to two copies.
			commandsList.remove("echo $?");
			commandsList.remove("echo $?");
			String exitCodeCmd = "$?";
			if(commandsList.contains("echo $status"))
			{
				exitCodeCmd = "$status";
				commandsList.remove("echo $status");
				commandsList.remove("echo $status");
			}
			Boolean isBulkExecEnabled = Boolean.valueOf(getDefaultCliValue("CLI_Execute_Bulk_Command"));
			// Bulk mode, taken when it is enabled globally and excludeHost is false, drops the
			// prompt entry and passes it separately to getScriptMonitorOutputInBulk.
			if(isBulkExecEnabled && !excludeHost){
				commandsList.remove(0);
				return getScriptMonitorOutputInBulk(cliSession,commandsList,timeout,prompt,exitCodeCmd);
			}
			for(int counter =1; counter<commandsList.size(); counter++)
			{
				// updatedCommands index i holds the wrapped form of commandsList index i+1.
				// Example: "ls" becomes "echo CMD_OP_ST;ls || echo Exit_Code $?;echo CMD_OP_END".
				build.append("echo CMD_OP_ST;").append(commandsList.get(counter)).append(" || echo Exit_Code ").append(exitCodeCmd).append(";" + "echo CMD_OP_END");
				updatedCommands.add(build.toString());
				build.setLength(0);
			}
			long scriptExecutionStartTime = System.currentTimeMillis();
			results.put("["+TIME_FORMAT.format(new Date())+"]\t"+"Login command","Session started");

			// For "action", the first command is sent wrapped, and its exit code is stored under
			// "echo $?". For other types the first command is sent unwrapped and no exit code is
			// parsed from it.
			if(type!=null && type.equals("action")) {
				command= (String)updatedCommands.get(0);
				output1 = getOutput(prompt, command,timeout,cliSession);
				HashMap parsedOutput = getParsedOutput(output1,command);
				output=(String)parsedOutput.get("Exit_Code");
				outputHash.put("echo $?", output.trim());
				output=(String)parsedOutput.get("output");
			}
			else
			{
				command= (String)commandsList.get(1);
				output = getOutput(prompt, command,timeout,cliSession);
			}
			// Example: "APMScriptError:Timed out" yields "Timed out", because the first colon is
			// the one that ends the marker.
			if(output != null && !"".equals(output) && output.indexOf(SCRIPTERROR) != -1) //fatal error
			{
				errorMsg = output.substring(output.indexOf(":") + 1,output.length());
			}
			outputHash.put(command, output.trim());
			results.put("["+TIME_FORMAT.format(new Date())+"]\t"+command,output.trim());
			
			
			
			command= (String)commandsList.get(2);
			output1 = getOutput(prompt, updatedCommands.get(1).toString(),timeout,cliSession);
			HashMap parsedOutput=getParsedOutput(output1,command);
			output=(String)parsedOutput.get("output");
			outputHash.put(command, output.trim());
			results.put("["+TIME_FORMAT.format(new Date())+"]\t"+command,output.trim());
			
			if(output != null && !"".equals(output) && output.indexOf(SCRIPTERROR) != -1) //fatal error
			{
				errorMsg = output.substring(output.indexOf(":") + 1,output.length());
			}
			
			// For "script", the prompt for the next command is the last line of the previous
			// output.
			if(type != null && type.equals("script"))
				prompt = getExactPrompt(output);
			else	
				prompt = (String)commandsList.get(0);

			
			output=(String)parsedOutput.get("Exit_Code");
			// The second command's exit code is stored under "echo $?1" for actions, and otherwise
			// under "echo $?" or "echo $status". When the command succeeded, getParsedOutput
			// supplies "0".
			if(type!= null && type.equals("action"))
			    outputHash.put("echo $?1", output.trim());
			else
			    outputHash.put("echo "+exitCodeCmd, output.trim());
			results.put("["+TIME_FORMAT.format(new Date())+"]\t"+"echo "+exitCodeCmd, output.trim());
			if(type != null && type.equals("script"))
			{
				command= (String)commandsList.get(3);
				// A bare "cat" is not run: its output is stored as empty, and commandsList index 5
				// with "1" appended gets exit code "0".
				if(!command.trim().equals("cat"))
				{
					output1 = getOutput(prompt, updatedCommands.get(2).toString(),timeout,cliSession);
					HashMap parsedOutput1=getParsedOutput(output1,command);
					output=(String)parsedOutput1.get("output");
					outputHash.put(command, output.trim());
					results.put("["+TIME_FORMAT.format(new Date())+"]\t"+command,output.trim());
					
					output=(String)parsedOutput1.get("Exit_Code");
					outputHash.put("echo "+exitCodeCmd+"1", output.trim()); 
					results.put("["+TIME_FORMAT.format(new Date())+"]\t"+"echo "+exitCodeCmd+"1", output.trim());
				}
				else
				{
					output="";
					outputHash.put(command, output.trim());
					command = (String)commandsList.get(5);
					command = command+"1";
					outputHash.put(command, "0"); 
					results.put("["+TIME_FORMAT.format(new Date())+"]\t"+command+"1", output.trim());
				}
				
			}
			
			long scriptExecutionEndTime = System.currentTimeMillis();
			results.put("["+TIME_FORMAT.format(new Date())+"]\t"+"Logout command","Session ended");
			long value = (scriptExecutionEndTime-scriptExecutionStartTime);
			String executiontime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(value),TimeUnit.MILLISECONDS.toMinutes(value) -  
					TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(value)),
					TimeUnit.MILLISECONDS.toSeconds(value) -  TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value)));
			results.put("Execution Time(HH:MM:SS)",executiontime);
			outputHash.put("results", results);
		}catch(Exception e)
		{
			errorMsg = "Exception in getting the command output: "+e.getMessage();
			ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ",e);
			AMLog.debug("CLITelnetHandler:getCommandOutputforScript: Error message :" + errorMsg + " "+ e.getMessage());
		}
		if(errorMsg != null)
		   outputHash.put("ErrorMsg",errorMsg);
		return(outputHash);
	}

	/**
	 * If the reply lacks "CMD_OP_END", the output becomes the SCRIPTERROR timeout text with exit
	 * code "0". Otherwise the non-blank lines between the start and end markers are collected. An
	 * "Exit_Code" line loses its first 10 characters, so "Exit_Code 127" gives "127". Without such
	 * a line the exit code is "0".
	 */
	private HashMap getParsedOutput(String output1,String command){
		StringTokenizer st = new StringTokenizer(output1, "\n");
		StringBuilder output=new StringBuilder();
		String exitCode="";
		boolean isExitCodePresent = false;
		HashMap toreturnHash = new  LinkedHashMap();
		String toreturn="";
		if(output1.contains("CMD_OP_END")){
			while(st.hasMoreTokens()) {
			    	String outputLine = st.nextToken(); //no i18n
				if("".equals(outputLine.trim()))
					continue;
			    	if(outputLine.indexOf("CMD_OP_ST") != -1)
				{
					output = new StringBuilder("");
					continue;
				}
			    else if(outputLine.indexOf("CMD_OP_END") != -1)
				{
					toreturn=output.toString();
					continue;
				}
				else if(outputLine.contains("Exit_Code"))
				{
					exitCode = outputLine.toString().trim().substring(10);
					isExitCodePresent = true;
					continue;
				}
		    
				output.append(outputLine).append("\n");
			}
		}
		else{
			toreturn=SCRIPTERROR+"Timed out";
			toreturnHash.put("Exit_Code","0");

		}
		if(isExitCodePresent)
		{
			toreturnHash.put("Exit_Code", exitCode);
		}
		else{
			toreturnHash.put("Exit_Code","0");
		}
		toreturnHash.put("output",toreturn);
		return toreturnHash;
	}

	//Bulk commands for script monitor. 
	private Hashtable getScriptMonitorOutputInBulk(CLISession cliSession, 
		ArrayList commandsList, int timeout, String prompt, String exitCodeCmdWithoutEcho) {
		// Sends all script commands in one line, numbering each command's markers from 1. Example
		// for ["df -k","uptime"]: "echo BULK_CMD_OP_ST;echo 1_CMD_OP_ST;df -k || echo Exit_Code
		// $?;echo 1_CMD_OP_END;echo 2_CMD_OP_ST;uptime || echo Exit_Code $?;echo 2_CMD_OP_END;echo
		// BULK_CMD_OP_END". Each output is stored under the trimmed command text.
		String errorMsg = null;
		Hashtable outputHash = new Hashtable();
		HashMap<String, String> results = new LinkedHashMap<String, String>(); 
		
		try {
			String bulkOutput = "";
			String exitCode = "";
			boolean isExitCodePresent = false;
			String exitCmd = "echo "+exitCodeCmdWithoutEcho;
			StringBuilder bulkCmd = new StringBuilder();
			int cmdCount = 1;
			bulkCmd.append("echo BULK_CMD_OP_ST;");//Bulk cmd start

			Object cmd;
			Iterator iterator = commandsList.iterator();
			while(iterator.hasNext()){
				cmd = iterator.next();
				bulkCmd.append("echo ").append(cmdCount).append("_CMD_OP_ST;");//Individual cmd start
				bulkCmd.append(cmd).append(" || echo Exit_Code ").append(exitCodeCmdWithoutEcho).append(";");
				bulkCmd.append("echo ").append(cmdCount).append("_CMD_OP_END;");//Individual cmd end
				++cmdCount;
			}
			bulkCmd.append("echo BULK_CMD_OP_END");//Bulk cmd end
			
			long scriptExecutionStartTime = System.currentTimeMillis();
			results.put("["+TIME_FORMAT.format(new Date())+"]\t"+"Login command","Session started");
						
			//exec commands
			int bulkExecTimeout = Integer.parseInt(getDefaultCliValue("CLI_Execute_Bulk_Command_Timeout"));
			AMLog.debug("Script Monitor: Bulk Commands:" + bulkCmd +" , CLI_BULK_EXEC_TIMEOUT : " + bulkExecTimeout);
			bulkOutput = getOutput(prompt, bulkCmd.toString(),bulkExecTimeout,cliSession);	
			if(bulkOutput != null && !"".equals(bulkOutput) && bulkOutput.indexOf(SCRIPTERROR) != -1) //fatal error
			{
				errorMsg = bulkOutput.substring(bulkOutput.indexOf(":") + 1,bulkOutput.length());
			}
			
			// Drops the first line when the reply starts with the echoed command text.
			if(bulkOutput.startsWith("echo"))//Removing echoed commands
			{
				bulkOutput = bulkOutput.substring(bulkOutput.indexOf("\n") + 1) ;
			}
			AMLog.debug("Script Monitor: Bulk Commands: Output: " + bulkOutput);
			////Parsing bulkOutput
			StringTokenizer st = new StringTokenizer(bulkOutput, "\n");
			StringBuilder output = new StringBuilder();
			// Restarts at 0 because commandsList indexes from 0, while the markers were numbered
			// from 1.
			cmdCount = 0;
			String eachCmd="";
			
			if(bulkOutput.contains("BULK_CMD_OP_END"))
			{
				while(st.hasMoreTokens()) {
					String outputLine = st.nextToken(); //no i18n
					if ("".equals(outputLine.trim())){
						continue;
					}
					// The command is chosen by position, not by the number in the marker, so start
					// markers must arrive in list order. cmdCount only advances at an end marker.
					if(outputLine.indexOf("_CMD_OP_ST") != -1)//ST mark for individual cmd
					{
						eachCmd = ((String)commandsList.get(cmdCount)).trim();
						output = new StringBuilder("");
						continue;
					}
					else if(outputLine.indexOf("_CMD_OP_END") != -1)//END mark for individual cmd
					{
						// After a failing command its exit code is logged and the key gets "1"
						// appended. Successive failures are therefore stored under "echo $?",
						// "echo $?1", "echo $?11", while successful commands leave the key as it
						// is.
						outputHash.put(eachCmd, output.toString().trim());
						results.put("["+TIME_FORMAT.format(new Date())+"]\t"+eachCmd, output.toString().trim());
						if(!exitCode.isEmpty())
						{
                            results.put("["+TIME_FORMAT.format(new Date())+"]\t"+exitCmd,exitCode);
							exitCmd = exitCmd +"1";
							exitCode = "";
						}
						cmdCount++;					
						continue;
					}
					else if(outputLine.contains("Exit_Code"))
					{
						outputHash.put(exitCmd, outputLine.toString().trim().substring(10));
						exitCode = outputLine.toString().trim().substring(10);
						isExitCodePresent = true;
						continue;
					}
					output.append(outputLine).append("\n");
				}
			}
			else
			{
				// Without the final bulk marker the whole run counts as timed out, and the raw
				// reply is logged under the full bulk command.
				errorMsg = "Timed out";
				outputHash.put("ErrorMsg",errorMsg);
				results.put("["+TIME_FORMAT.format(new Date())+"]\t"+bulkCmd, bulkOutput);
			}
			// When no command printed an exit code, both "echo $?" and "echo $?1" (or the $status
			// forms) are set to "0".
			if(!isExitCodePresent)
			{
				outputHash.put(exitCmd, "0");
				outputHash.put(exitCmd+"1", "0");
			}
			long scriptExecutionEndTime = System.currentTimeMillis();
			results.put("["+TIME_FORMAT.format(new Date())+"]\t"+"Logout command","Session ended");
			long value = (scriptExecutionEndTime-scriptExecutionStartTime);
			String executiontime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(value),TimeUnit.MILLISECONDS.toMinutes(value) -  
			TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(value)),
			TimeUnit.MILLISECONDS.toSeconds(value) -  TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value)));
			results.put("Execution Time(HH:MM:SS)",executiontime);
			outputHash.put("results", results);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			AMLog.debug("CLITelnetHandler:getScriptMonitorOutputInBulk: Error message :" + errorMsg + " "+ ex.getMessage());
		}
		if(errorMsg != null)
		   outputHash.put("ErrorMsg",errorMsg);
		return(outputHash); 
	}
		
	private String getFirstLine(String alllines) {
		String firstLine = "";
		if(alllines != null){
			StringTokenizer st = new StringTokenizer(alllines, "\n");  //no i18n
			if(st.hasMoreTokens()) {
				firstLine = st.nextToken().trim();
			}
		}
		return firstLine;
	}
	
	/**
	 * Sends one command with the given prompt and a timeout in seconds, and returns its reply
	 * without a leading CRLF. Any exception is turned into the SCRIPTERROR marker followed by its
	 * message, so callers check the text rather than catching an exception.
	 */
	public String getOutput(String prompt,String command,int timeout,CLISession cliSession){
		String output="";
		try {
			CLIMessage climsg = new CLIMessage("");
			climsg.setCLIPrompt(prompt);
			climsg.setData(command);
			climsg.setPromptEcho(false);
			climsg.setCommandEcho(false);
			climsg.setRequestTimeout(timeout*1000);
			CLIMessage outMsg = cliSession.syncSend(climsg);
			output=outMsg.getData();
			outMsg.setData((String) null);
			AMLog.debug("RAW :"+command + "-->" +output);
			output = removeNewLine(output);
		} catch (Exception exc) {
			exc.printStackTrace();
			output = SCRIPTERROR+ exc.getMessage();
		}
		return output;
	}
	/**
	 * Expects [prompt, type, cmd1, cmd2]. For type "file", both commands use the prompt detected
	 * from the login banner. Otherwise cmd1 uses the given prompt and cmd2 uses the last line of
	 * cmd1's output. Results are keyed by the trimmed command text.
	 */
	public Hashtable getCommandforFileCreation(CLISession cliSession, ArrayList commandsList,int timeout)
	{
		String errorMsg=null;
		Hashtable outputHash = new Hashtable();

		try{
			String exactPrompt = getExactPrompt(cliSession.getInitialMessage());
			String command = "";
			String output = "";
			String prompt = (String)commandsList.get(0);
			String type =(String)commandsList.get(1);
			command= (String)commandsList.get(2);
			{
				if(type != null && type.equals("file"))
				{
					prompt = exactPrompt;
					output = getOutput(prompt, command,timeout,cliSession);
					outputHash.put(command.trim(), output.trim());
					command= (String)commandsList.get(3);
					output = getOutput(prompt, command,timeout,cliSession);
					outputHash.put(command.trim(), output.trim());
				}
				else
				{
					output = getOutput(prompt, command,timeout,cliSession);
					outputHash.put(command.trim(), output.trim());
					prompt = getExactPrompt(output);
					command= (String)commandsList.get(3);
					output = getOutput(prompt, command,timeout,cliSession);
					outputHash.put(command.trim(), output.trim());
				}
				
			}
		}
		catch(Exception e)
		{
			errorMsg = "Exception in getting the command output: "+e.getMessage();
			ApplnLogManager.APPLNERR.fail("Exception in getting the command output: ",e);
		}
		if(errorMsg != null)
		   outputHash.put("ErrorMsg",errorMsg);
		return(outputHash);
	}
	

	public void close(CLISession session,String monitorType){
		close(session,false,monitorType);
	}
	/**
	 * Closes the session when caching is off for the monitor type, or whenever isException is
	 * true. It does not remove the session from cliSessions, so callers that force a close evict
	 * the entry themselves. Errors, including a null session, are logged and not rethrown.
	 */
	public void close(CLISession session,boolean isException,String monitorType) {
  
		Boolean  isCliSessionCacheEnabled =false;
	try{
		isCliSessionCacheEnabled= Boolean.valueOf(getCliProperties(monitorType,"CLI_Session_Cache"));
		if((!isCliSessionCacheEnabled && session != null) || isException){
		session.close();
		}
	}catch(Exception e){
		e.printStackTrace();
		AMLog.debug("Error While closing session : session :"+session +" isException :"+isException +"isCliSessionToBeCached :"+isCliSessionCacheEnabled +" Exception :"+e.getMessage());
	}
					

	}
	
	private String getExactPrompt(String initialMsg) {
		return getExactPrompt(initialMsg,null);
	}
	
	/**
	 * Returns the last line of the banner. With a user prompt, that line is stripped of
	 * non-printable bytes and returned if it ends with the prompt; otherwise the user prompt
	 * itself is returned. Example: a banner ending "user@h:~$ " with prompt "$" yields
	 * "user@h:~$". A null banner gives "".
	 */
	private String getExactPrompt(String initialMsg,String promptGivenByUser) {
		String lastToken="";
		if(initialMsg != null){
			StringTokenizer st = new StringTokenizer(initialMsg, "\n");
			while(st.hasMoreTokens()){
				lastToken = st.nextToken();
			}
			StartUtil.printStr("promptGivenByUser::::"+promptGivenByUser+"      "+"lastToken from cli login message:"+lastToken +" EEE");
			if(promptGivenByUser == null){
				return lastToken;
			}
			lastToken=stripSpecialCharacters(lastToken);
			if(lastToken.endsWith(promptGivenByUser)){
				return lastToken;
			}
			return promptGivenByUser;
		}
		return lastToken;
	}

	
	/**
	 * Removes just one leading CRLF; any later blank lines stay.
	 */
	private String removeNewLine(String str){
		if(str.startsWith("\r\n"))
			str = str.substring(2);
		return str;	
	}

	private String getOriginalCommand(String command){
		command = command.substring(command.indexOf(";") + 1, command.lastIndexOf(";"));
		return command;
	}
	/**
	 * Splits on newlines and drops a trailing carriage return from each line. StringTokenizer
	 * skips empty tokens, so blank lines disappear, and an empty string gives an empty Vector.
	 */
	public Vector convertToVector(String str){
		StringTokenizer st = new StringTokenizer(str, "\n");
		Vector outputVector = new Vector();
		String lineFromOutput;
		while(st.hasMoreTokens()) {
			lineFromOutput = st.nextToken();
			if(lineFromOutput.charAt(lineFromOutput.length()-1) == '\r')  //no i18n
				lineFromOutput = lineFromOutput.substring(0,lineFromOutput.length()-1);
			outputVector.add(lineFromOutput);
		}
		return outputVector;
	}

	/**
	 * Event types 3, 4 and 5 always evict; type 2 evicts only when the default CLI_Session_Cache
	 * value is false.
	 */
	public void update(int type, CollectData collectData) {
		if(type == 5 || type == 3 || type == 4 || (type == 2 && !(Boolean.parseBoolean(getDefaultCliValue("CLI_Session_Cache"))) )){
			//If monitor is updated, the session with the targetAddress has to be cleaned as the settings having been changed.
			//Remove all sessions if any for this host. 
			String targetAddress = collectData.getTargetAddress();
			Enumeration en = cliSessions.keys();
			while(en.hasMoreElements()){
				String key = (String)en.nextElement();
				if(key.indexOf("-" + targetAddress + "-") != -1) {
					CLISession session =cliSessions.remove(key);				
					close(session,true,"Default");
				}	
			}
               }
	}
	/**
	 * The monitor type is the text before the first hyphen, so "HP-UX / Tru64" has to be restored
	 * explicitly. The entry is removed only when caching is on for that type, and the session is
	 * not closed here.
	 */
	public void removeCLISession(String key){
	String monitorType=key.substring(0,key.indexOf("-"));
	 if(key.indexOf("HP-UX / Tru64")!=-1){
		monitorType = "HP-UX / Tru64";
	 }
	try{

		Boolean isCliSessionCacheEnabled = Boolean.valueOf(getCliProperties(monitorType,"CLI_Session_Cache"));
		if(!isCliSessionCacheEnabled){
		return;
		}
		cliSessions.remove(key);
	}catch(Exception e){
		e.printStackTrace();
	}
	AMLog.debug("CLITelnetHandler :: removeCLISession :: for key "+key+" CLI_CACHE_ENABLED : "+getCliProperties(monitorType,"CLI_Session_Cache") +" cliSessions after removing: "+cliSessions);
	}
	
	/**
	 * Like getProperOutputOfCommands, but the category is read from where keyCommand occurs in
	 * each marker line and must match exactly, ignoring case. Example: the line "CPU_CMD_OP_ST"
	 * with key "CPU" gives "CPU". Returns null when no valid block is found or when keyCommand is
	 * missing from a marker line.
	 */
	public static Vector getProperOutputOfCommand(Vector output, String keyCommand){
		if(output == null || output.size() == 0){
			return output;	
		}
		
		int fromIndex = -1, toIndex = -1;
		String categoryStart="", categoryEnd="";
		Vector returnVec = null;
		try {
			for(int i=0;i < output.size(); i++){
				String line = (String)output.get(i);
				if(line.endsWith("_CMD_OP_ST")){
					categoryStart = line.substring(line.indexOf(keyCommand),line.indexOf("_CMD_OP_ST")).trim();
					fromIndex = i+1;
				}else if(line.endsWith("_CMD_OP_END")) {
					categoryEnd = line.substring(line.indexOf(keyCommand),line.indexOf("_CMD_OP_END")).trim();
					toIndex = i; 
				}
			}
			if(fromIndex >=0 && toIndex >0 && fromIndex < toIndex && categoryStart.equalsIgnoreCase(categoryEnd))
				returnVec = new Vector(output.subList(fromIndex,toIndex));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnVec;
	}
	/**
	 * Trims the text and keeps only bytes from 32 to 126 plus tab, line feed and vertical tab.
	 * Carriage returns, escape bytes and every byte of a non-ASCII character are dropped. Byte
	 * conversion uses the platform default charset.
	 */
	private String stripSpecialCharacters(String output)
        {
	    try
	    {
		    output = output.trim();
		    byte[] data = output.getBytes();
		    int dataLength = data.length;
	
		    byte[] strippedData = new byte[dataLength];
		    int dataCount = 0;
	
		    for(int i = 0; i < dataLength; i++)
		    {
			    // this [32,126] range is for printable characters
			    // according to ASCII table
			    if( (data[i] < 127 && data[i] >= 32) || (data[i] == 9) || (data[i] == 10) || (data[i] == 11)){
				    strippedData[dataCount++] = data[i];
			    }
		    }
	
		   byte[] resultData = new byte[dataCount];
		   System.arraycopy(strippedData, 0, resultData, 0, dataCount);
		   String  toreturn = new String(resultData);
		   return toreturn;
	   }catch(Exception ex){
		 ex.printStackTrace();
		 return output;
	   }
	}
	/**
	 * Each failure adds another entry, while removeResource removes only one occurrence.
	 */
	private static void addResourceInBulkExecFailedList(String resourceName){
		bulkcmdExecFailedServers.add(resourceName);
	}
	
	protected static  boolean isResourceExistsInFailedList(String resourceName){
		boolean exists = bulkcmdExecFailedServers.contains(resourceName);
		return exists;
	}
	
	/**
	 * resourceName must contain a hyphen; the text before the first one is read as the monitor
	 * type. It always removes one failed-list entry, and when caching is on it also closes and
	 * evicts every cached session whose key starts with resourceName followed by a hyphen.
	 */
	public static  void removeResource(String resourceName){
	String monitorType=resourceName.substring(0,resourceName.indexOf("-"));
	if(bulkcmdExecFailedServers != null){
	bulkcmdExecFailedServers.remove(resourceName);
	}
	Boolean isCliSessionCacheEnabled = Boolean.valueOf(telnetHandler.getCliProperties(monitorType,"CLI_Session_Cache"));
	if(!isCliSessionCacheEnabled){
		return;
	}
		try{
		Enumeration e = cliSessions.keys();
			while (e.hasMoreElements()){
				String key =(String)e.nextElement();
				if(key.startsWith(resourceName+"-")){
				   CLISession session =cliSessions.remove(key);
				   session.close();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
        
	}
	/**
	 * Sends each named command with the prompt detected from the banner. A timeout of -1 uses the
	 * "File System Monitor" response timeout. Marker-wrapped replies are narrowed with
	 * getProperOutputOfCommands. A failing command is stored with a null value and its message is
	 * recorded. The "ErrorMessage" entry is added last in every case, possibly empty, and
	 * overwrites a command of that name.
	 */
	public Map<String, Vector> getFileCommandsOutput(Map<String,String> commands,CLISession cliSession, int timeout){
		Map<String, Vector> outputMap = new LinkedHashMap<String, Vector>();
                Vector errorMessage = new Vector();
		try
		{
			String exactPrompt = getExactPrompt(cliSession.getInitialMessage());
			for(String cmdname:commands.keySet()){
				String command=commands.get(cmdname);
				try{
					CLIMessage climsg =new CLIMessage("");
					climsg.setCLIPrompt(exactPrompt);
					climsg.setData(command);
					climsg.setPromptEcho(false);
					climsg.setCommandEcho(false);
					if(timeout == -1){
						Integer cliResponseTimeout = Integer.parseInt(getCliProperties("File System Monitor","CLI_Response_Timeout")); ;
						climsg.setRequestTimeout(cliResponseTimeout* 1000);
					}else{
						climsg.setRequestTimeout(timeout *1000);
					}
					  CLIMessage outMsg=cliSession.syncSend(climsg);
					   String output=outMsg.getData();	
					   output = removeNewLine(output);
					   Vector vec = convertToVector(output);
					   if(command.indexOf("_CMD_OP_ST") != -1 ){
						vec = getProperOutputOfCommands(vec);
					     }
					   outputMap.put(cmdname , vec);
				}catch(Exception ex){
					outputMap.put(cmdname,null);
					errorMessage.add(ex.getMessage());
					ex.printStackTrace();
				}
			}	
		}catch(Exception ex){
			errorMessage.add(ex.getMessage());
			ex.printStackTrace();
		}
		outputMap.put("ErrorMessage",errorMessage);
		return outputMap;
	}
	/**
	 * A null monitor type or "Default" reads the global defaults; any other type reads the
	 * per-monitor settings cache.
	 */
	public String getCliProperties(String monitorType,String property){
		if(monitorType != null  && !monitorType.equals("Default")){
		return MonitorDCSettingsCacheHandler.getCLISettingsFromMonitorDCSettingsCache(monitorType, property);
		}
		else{
		return getDefaultCliValue(property);
		}
	}
	/**
	 * Returns each setting as text, for example "true" or a number of seconds. Names not listed
	 * return an empty string.
	 */
	public String getDefaultCliValue(String property){
		String value = "";
		switch(property){
			case "CLI_Execute_Bulk_Command" :value=String.valueOf(Constants.isCLICommandBulkExecEnabled());
							 break;	
			case "CLI_Login_Prefix"		:value=Constants.getCLILoginPrefix();
							 break;
			case "CLI_Session_Cache"	:value= String.valueOf(Constants.isCliSessionToBeCached());
							 break;
			case "CLI_Response_Timeout"	:value=String.valueOf(Constants.cliResponseTimeout);
							 break;
			case "CLI_Telnet_Login_Timeout"	:value=String.valueOf(EnterpriseUtil.gettelnetLoginTimeout());
							 break;
			case "CLI_Execute_Bulk_Command_Timeout":value=String.valueOf(Constants.getCliBulkResponseTimeout());		 
							 break;
		}
		return value;
        }

        /**
         * With caching on for the monitor type, forces the cached session closed and then removes
         * it from the cache. The getInstance call also refreshes the global connection limits as
         * it does on every call.
         */
        public void removeCliSessionCacheForMonitorsUnderMaintenance(String monitorType, String resourcename, String username){
        try{
                CLITelnetHandler telnetHandler = CLITelnetHandler.getInstance();
          	boolean isCliSessionCached=Boolean.valueOf(telnetHandler.getCliProperties(monitorType,"CLI_Session_Cache"));
           	String key=monitorType+"-"+resourcename+"-"+username;
           	if(isCliSessionCached){
              	 AMLog.debug("CLITelnetHandler : removeCliSessionCacheForMonitorsUnderMaintenance for key : "+key);
           	if(CLITelnetHandler.cliSessions.containsKey(key)){
                 	CLISession cliSession = CLITelnetHandler.cliSessions.get(key);
                	close(cliSession,true,monitorType);
                 	removeCLISession(key);
             	}
            }
        }catch(Exception e){
              e.printStackTrace();
        }
    }

}
