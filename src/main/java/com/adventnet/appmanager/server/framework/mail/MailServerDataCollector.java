/*
 * Checks that a mail server can be reached and logged into, and forwards mail monitoring and
 * discovery requests to the EUM data collectors. CheckAuthentication reads SMTP settings and
 * optional POP/IMAP fetch settings from the Properties into instance fields, then starts a
 * MailDiscovery thread and waits up to three minutes for it. That thread connects to SMTP and,
 * only if that succeeds and fetching is enabled, opens the fetch mailbox through checkPop. The two
 * threads share the result flag and the reason builder, and the caller reads them only after join
 * returns. handleMailServerErrors turns a stack trace into a readable message for each failed
 * step.
 */
package com.adventnet.appmanager.server.framework.mail;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.mail.datacollection.IMAPClient;
import com.calvodex.eum.mail.datacollection.POP3Client;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.calvodex.eum.util.Util;

import jakarta.mail.Folder;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;

public class MailServerDataCollector implements CustomDCInf, DiscoveryInterface {
	private String smtpHost= "smtp";
	private int smtpPort = 25;
	private String passWord;
	private String userName;
	private long sendTime;
	public boolean result = false;
	int timeout = 0;
	/**
	 * Read by checkPop to choose the client: "1" uses POP3, "2" uses IMAP, and any other value
	 * leaves the fetch check false.
	 */
	private String fType = "0"; //0 means no option is selected, 1 POP, 2 IMAP
	private boolean sslEnabled = false;
	/**
	 * Collects the failure text across the SMTP and fetch steps; CheckAuthentication copies it
	 * into the "error" property when result is false.
	 */
	private StringBuilder reason = new StringBuilder();

	private String pophost = null;	
	private boolean popenabled = false;	
	private int popPort = 110;
	private boolean popSslEnabled;
	/**
	 * Set only while fsport is parsed with fsSSLEnabled already true; checkPop uses it instead of
	 * popPort whenever popSslEnabled is set.
	 */
	private int popSslPort;
	private String popUserName;
	private String popPassword;
	boolean popTlsEnabled;
	int popTimeout = 0;
	private long popTime;
	
	@Override
	public Properties discover(Properties config) {
		// Discovery is done entirely by PortDataCollector; its map is converted to Properties for
		// the caller.
		HashMap discoveryResult = new PortDataCollector().discover(config);
    	Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps (discoveryResult);
    	return toreturn;
	}

	@Override
	public String callMain(Properties props) {
		// Stays empty if any step below throws, so callers get "" rather than an exception.
		String res="";
		try{
			Hashtable config = new Hashtable();
			config.putAll(props);
			AMLog.debug(config.get("resourceid")+" - [ MAIL DC in APPSERVER ] ");
			// Key formatting happens before "resourceid" is copied to "mid", so the lookup below
			// uses the formatted keys.
			config = AgentUtil.getInstance().getFormattedKeys(config);
			if(config.containsKey("resourceid")){
				config.put("mid",config.get("resourceid")+"");
			}
			AMLog.debug(config.get("resourceid")+" - [ MAIL DC in APPSERVER ] Config :"+config.keySet());
			config.put("mt","MAIL");	
			//Username & Password updation
			String user=props.get("userName")+"";
			String pass=props.get("password")+"";
			if(!StringUtils.isEmpty(user) && !StringUtils.isEmpty(pass)){
				config.put("authRequired", "true");
			}
			
			// The actual collection runs in the EUM collector of the same simple name, not in this
			// class; its HashMap result is rendered to a string.
			DataCollectorInterface dcinf = new com.calvodex.eum.mail.datacollection.MailServerDataCollector();
			HashMap res1 = dcinf.startDatacollection(config);
			res = AgentUtil.getInstance().getResultString(res1);
			AMLog.debug(config.get("resourceid")+" - [ MAIL DC in APPSERVER ] Result :  " + res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	@Override
	public Properties CheckAuthentication(Properties props) {
		// A clone is logged, so whatever the logging helper does to the properties does not touch
		// the map returned to the caller.
		AMLog.debug("CHECK AUT FOR MAIL SERVER === " + EnterpriseUtil.temporaryProperties((Properties) props.clone()));
		if(props.containsKey("HostName")){
			smtpHost = ""+props.getProperty("HostName");
		}
		if(props.containsKey("port")){
			// A non-numeric "port" throws NumberFormatException out of this method, since this
			// parse has no try block.
			smtpPort = Integer.parseInt(""+props.getProperty("port"));
		}
		//Username & Password updation
		String user=props.get("userName")+"";
		String pass=props.get("password")+"";
		if(!StringUtils.isEmpty(user) && !StringUtils.isEmpty(pass)){
			// The caller's props are changed in place and returned as the result, so this flag is
			// visible to whoever passed them in.
			props.put("authRequired", "true");
		}
		if (props.containsKey("sslEnabled")) {
			String isSecure = ""+props.get("sslEnabled");
			if(isSecure != null && (isSecure.equals("true") || isSecure.equalsIgnoreCase("Yes"))){
				sslEnabled = true;
			} else {
				sslEnabled = false;
			}
		} 
	
		// Everything in this branch applies only to the POP/IMAP check; with fetching off, only
		// SMTP is tested.
		if(props.containsKey("fetchEnabled")) {
			String popenabledstr = ""+props.getProperty("fetchEnabled");
			if(popenabledstr != null && (popenabledstr.equalsIgnoreCase("true")  || popenabledstr.equalsIgnoreCase("Yes"))) {
				popenabled = true;

				fType = ""+props.get("fetchType");

				if(fType == null) {
					props.put("authentication","failed");
					props.put("error","Mail Fetching Server Type not Selected");
					return props;
				}
				
				//Mail Fetching Host Details Configuration Starts here
				if(props.containsKey("fsHost")) {
					pophost = ""+props.getProperty("fsHost");
					if(pophost == null || pophost.equals("")) {
						props.put("authentication","failed");
						props.put("error","Mail Fetching Server -POP/IMAP Host not Configured");
						return props;
					}
				} 
				
				// fsSSLEnabled must be read before fsport, because the port step below copies
				// popPort into popSslPort only when popSslEnabled is already true.
				if(props.containsKey("fsSSLEnabled")) {
					String isSecure =  ""+props.get("fsSSLEnabled");
					if(isSecure != null && (isSecure.equals("true") || isSecure.equalsIgnoreCase("Yes"))){
						popSslEnabled = true;
					}else{
						popSslEnabled = false;
					}
				}
				
				if(props.containsKey("fsTLSEnabled")) {
					String isSecure =  ""+props.get("fsTLSEnabled");
					if(isSecure != null && (isSecure.equals("true") || isSecure.equalsIgnoreCase("Yes"))){
						popTlsEnabled = true;
					} else {
						popTlsEnabled = false;
					}
				}
				
				if(props.containsKey("fsport")) {
					try{
						popPort = Integer.parseInt(""+props.getProperty("fsport"));
						// Port 0 is rejected like a missing port; a non-numeric value goes to the
						// catch and gets its own error text.
						if(popPort == 0)	{
							props.put("authentication","failed");
							props.put("error","Mail Fetching Server - POP/IMAP Port not Configured");
							return props;
						}
					}catch(Exception e){
						e.printStackTrace();
						props.put("authentication","failed");
						props.put("error","Mail Fetching Server - POP/IMAP Port is not valid");
						return props;
					}
					if(popSslEnabled) {
						popSslPort = popPort;
					}
				}
				
				//Mail Fetching User Credentials 
				popUserName = ""+props.get("fsUserName");
				popPassword = ""+props.get("fsPassword");
				
				if(popUserName == null || popUserName.equals("")) {
					props.put("authentication","failed");
					props.put("error","Mail Fetching Server - Authentication Username should not empty ");
					return props;
				}
				
				if(popPassword == null || popPassword.equals(""))	{
					props.put("authentication","failed");
					props.put("error","Mail Fetching Server - Authentication password should not empty ");
					return props;
				}
			}
		}
		// Minutes: join below waits 3 * 60 * 1000 = 180000 ms for the discovery thread.
		timeout = 3;
		AMLog.debug("Performing the Mail test");
		MailDiscovery thread = new MailDiscovery();
		thread.setName("MAILDISCOVERY-"+smtpHost+"-Time-"+System.currentTimeMillis());
		thread.start();
		// Runs its body once. It loops again only when join itself throws, which restarts the
		// wait.
		while(true){
			try{
				thread.join(timeout*60*1000);
			}catch(Exception e ){continue;}
			// A thread still running after the wait is interrupted. result is then read as it
			// stands, so an SMTP check cut off before it set result counts as failed.
			if(thread.isAlive()){
				try{
					thread.interrupt();
				}catch(Exception e){}
			}
		    thread = null;
			AMLog.debug("Mail Server Discover Result : "+result);
			AMLog.debug("Mail Server Discover ERROR : "+reason);
			if(result)
				props.put("authentication", "passed");
			else{
				props.put("authentication", "failed");
				props.put("error",reason.toString());
			}
			break;
		}
		return props;
	}

	/**
	 * Inner thread that performs the network checks; it writes the outer result and reason fields
	 * that CheckAuthentication reads after join.
	 */
	class MailDiscovery extends Thread{

		@Override
		public void run() {
			String host = smtpHost;
			Long smtpRespTime = null;
			long startTime = 0;
			// A fixed 60-second socket timeout is used here, separate from the three-minute outer
			// wait.
			int timeOut = 60;{
			//SMTP Client Connect
				try{
					if(smtpRespTime == null) {
						startTime = System.currentTimeMillis();
					}
					
					SMTPClient client = new SMTPClient();
					client.setDefaultTimeout(timeOut*1000);
					
					//Check when SSL is checked
					if(sslEnabled) {
						try{
							SSLContext sc = SSLContext.getInstance("SSL");	
							// Null key and trust managers select the JSSE defaults, so the server
							// certificate is checked against the default trust store.
							sc.init(null, null, new SecureRandom());
							client.setSocketFactory(sc.getSocketFactory());
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					client.connect(host, new Long(smtpPort).intValue());
					AMLog.debug("HOST : "+smtpHost+ " smtpPort : "+smtpPort);
					AMLog.debug("Reply from SMTP Server : "+client.getReplyString());
					int reply = client.getReplyCode();
			        // Only a 2xx greeting passes, for example 220. A 554 reply disconnects and
			        // records the code in reason.
			        if(!SMTPReply.isPositiveCompletion(reply)){
			            client.disconnect();
			            result = false;
			            reason.append(" ")
						 .append(smtpHost)
						 .append(" ")
						 .append(" : SMTP server refused connection. Result : ")
						 .append(reply);
			            AMLog.debug(" : SMTP server refused connection.");
			          } else {
			        	  AMLog.debug("SMTP server "+smtpHost+" Check Authentication Success.");
			        	  result=true;
			          }
				}catch(Exception e){
					result = false;
					e.printStackTrace();
					String e1=Util.getStackTrace(e);
					// The full stack trace, not just the message, is searched so that nested
					// exception class names can match.
					String errMsg=handleMailServerErrors(e1, "SMTP");
					if(StringUtils.isNotBlank(errMsg)){
						reason.append(errMsg);
					}else{
						reason.append(FormatUtil.getString("am.mailserver.general.error",new String[] {e.getMessage()}));
					}
					AMLog.debug("Reson : "+reason);
				}
				smtpRespTime = (System.currentTimeMillis() - startTime );
				AMLog.debug("total time : "+smtpRespTime+"ms");
			}
			AMLog.debug("Reson1 : "+reason);

			//POP/IMAP Server Connection	
			if(result && popenabled){
				// Fetch is checked only after SMTP passed. Its outcome replaces result, so both
				// must succeed for authentication to pass.
				result = checkPop();
			}
		}
		
		public boolean checkPop() {
			boolean res = false;
			int timeOut = 60;
			Session session = null;
			Store store = null;
			Folder folder = null;
			POP3Client client = null;
			IMAPClient imapClient = null;
			
			AMLog.debug("POP/IMAP Check : "+fType);
			AMLog.debug("Reson2 : "+reason);
			try{
				
				//POP Server Connection Check
				if(fType.equals("1")){
					try{ 
						client = new POP3Client();
						client.setPopHost(pophost);
	
						if(popSslEnabled) {
							AMLog.debug("PORT : "+popSslPort);
							client.setPopS(true);
							client.setPopPort(popSslPort);
							client.setTLS(popTlsEnabled);
						}else{
							client.setPopS(false);
							client.setPopPort(popPort);
						} 
						
						client.setConnectionTimeout(timeOut*1000);
						client.setUserName(popUserName);
						client.setPassword(popPassword);
						session = client.getSession();
						store = client.getStore(session);
						folder = client.getFolder(store);
						// Reading the message count forces a real open of the mailbox, so bad
						// credentials fail here rather than later.
						int mesgCount = folder.getMessageCount();
						AMLog.debug("POP Server Message Count is : "+mesgCount);
						// The store is closed here and again in finally, so both the success and
						// failure paths release it.
						client.disconnectStore(store);
						res = true;
					}catch(Exception e){
						e.printStackTrace();
						res = false;
						String e1=Util.getStackTrace(e);
						String errMsg=handleMailServerErrors(e1, "POP");
						if(StringUtils.isNotBlank(errMsg)){
							reason.append(errMsg);
						}else{
							reason.append(FormatUtil.getString("am.mailserver.general.error",new String[] {e.getMessage()}));
						}
						AMLog.debug("Reson3 : "+reason);
					}
				}
				
				//IMAP Server Connection Check
				else if(fType.equals("2")){
					try{ 
						imapClient = new IMAPClient();
						imapClient.setImapHost(pophost);
	
						if(popSslEnabled) {
							imapClient.setImapS(true);
							// For IMAP over SSL the separate SSL-port setter is used; the plain
							// path sets the ordinary port.
							imapClient.setImapSslPort(popSslPort);
							imapClient.setTLS(popTlsEnabled);
						}else{
							imapClient.setImapS(false);
							imapClient.setImapPort(popPort);
						}
						imapClient.setConnectionTimeout(timeOut*1000);
						imapClient.setUserName(popUserName);
						imapClient.setPassword(popPassword);
						session = imapClient.getSession();
						store = imapClient.getStore(session);
						folder = imapClient.getFolder(store);
						int mesgCount = folder.getMessageCount();
						AMLog.debug("IMAP Server Message Count is : "+mesgCount);
						res = true;
					}catch(Exception e){
						e.printStackTrace();
						res = false;
						String e1=Util.getStackTrace(e);
						String errMsg=handleMailServerErrors(e1, "IMAP");
						if(StringUtils.isNotBlank(errMsg)){
							reason.append(errMsg);
						}else{
							reason.append(FormatUtil.getString("am.mailserver.general.error",new String[] {e.getMessage()}));
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				// Each client that was created has its store disconnected, and errors from closing
				// are ignored so they cannot change res.
				if(client != null){
					try {
						client.disconnectStore(store);
					} catch (MessagingException e) {}
				}
				if(imapClient != null ){
					try {
						imapClient.disconnectStore(store);
					} catch (MessagingException e) {}
				}
			}
			return res;
		}
	}
	
	/**
	 * The first matching substring wins, so order matters. For example, a trace containing
	 * "SocketTimeoutException" with protocol "SMTP" yields message 5308 with "SMTP" filled in.
	 * When nothing matches, "" is returned and the caller falls back to the general error with the
	 * exception message.
	 */
	private String handleMailServerErrors(String error,String protocol){
		String errMsg="";
		try{
			if(error.contains("UnknownHostException")){
				errMsg=FormatUtil.getString("eum.dc.errorcode.mail.5401");
			}else if(error.contains("Connection timed out") || error.contains("SocketTimeoutException")){
				errMsg=FormatUtil.getString("eum.dc.errorcode.mail.5308", new String[]{protocol});
			}else if(error.contains("Connection refused") || error.contains("Could not connect")){
				errMsg=FormatUtil.getString("eum.dc.errorcode.mail.5309", new String[]{protocol});
			}else if(error.contains("Unsupported or unrecognized SSL message")){
				// Seen when an SSL socket talks to a plain-text port, or the reverse.
				errMsg=FormatUtil.getString(Util.getApmErrKey(5515));
			}else if(error.contains("Connect Authentication") || error.contains("Access denied")|| error.contains("AuthenticationFailedException")){
				errMsg=FormatUtil.getString(Util.getApmErrKey(5502));
			}else if(error.contains("+OK") || error.contains("Could not parse response") || error.contains("* OK")){
				/*Commands and Replies Order for POP3 : 
				 	Your client sends POP3 commands
						C:	TOP 1 3
					Your host sends a response. The +OK response indicates that the POP server understands and will try to execute your command. 
						S:	+OK Here's the top 3 lines
					The top 3 lines of the first message in the inbox are returned. 
					The last line (a single period on a line) signifies the end of the message.
						S:	Date: Tue, 28 Nov 1995 12:00:00 -0600
						S:	Subject: make money fast BIG investment needed NOW
						S:	X-Unsolicited-Bulk-E-Mail: For heaven's sake, "opt in" first, then upload here.
						S:	.
						
				Commands and Replies Order for IMAP :
					S: * OK IMAP4rev1 Service Ready
					C: ...
					S: 1 BAD You have made a syntax error in your request.
					C: ...
					S: A1 OK
					C: ...
	             	S: * ...
	             	S: B2 NO The request was not understood.
	             	C: ...
	             	S: * BYE IMAP4rev1 Server shutting down.
				*/
				errMsg=FormatUtil.getString(Util.getApmErrKey(5516));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// An empty return tells callers to use the general error text instead.
		return errMsg;
	}
	
	/**
	 * Manual entry point that runs CheckAuthentication once with a sample POP-over-SSL
	 * configuration and logs the returned properties.
	 */
	public static void main(String[] args) {
		MailServerDataCollector msd = new MailServerDataCollector();
		Properties prop =  new Properties();
		prop.put("UT", "1307680240117");
		prop.put("HostName", "");
		prop.put("port", "587");
		prop.put("sslEnabled", "Yes");
		prop.put("tlsEnabled", "false");
		prop.put("authRequired", "False");
		prop.put("userName", "");
		prop.put("password", "");
		prop.put("fetchEnabled", "Yes");
		prop.put("fetchType", "1");
		prop.put("fsHost", "");
		// With fsSSLEnabled "Yes", this port also becomes popSslPort, since SSL is enabled before
		// fsport is parsed.
		prop.put("fsport","995");
		prop.put("fsUserName", "");
		prop.put("fsPassword", "");
		prop.put("emailId", "");
		prop.put("mailSubject", "MAIL SERVER Testing mail server");
		prop.put("fsSSLEnabled", "Yes");
		prop.put("fsTLSEnabled", "false");
		prop.put("isParent", "false");
		prop.put("Timeout", "25");
		AMLog.debug("PROP"+msd.CheckAuthentication(prop));
	}

}
