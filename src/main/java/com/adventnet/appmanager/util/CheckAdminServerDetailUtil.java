/*
 * Command-line check that sends a probe registration key to an admin server over HTTPS and reports
 * the outcome only through the process exit code. main reads positional arguments, builds the
 * request URL and gets a connection from getConnection, which goes through an HTTP proxy with
 * optional credentials when proxy details were passed. The HTTP status, the errorcode property in
 * the response body, or the type and message of a caught exception is mapped to one of the integer
 * constants and passed to System.exit. checkwindows must run first because the static isWindows
 * flag decides whether a log file is opened and written through connectionLog and getTimeStamp.
 */
package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CheckAdminServerDetailUtil {
	/**
	 * Exit codes: main passes exactly one of these to System.exit for each outcome it recognises.
	 */
	public static final int SUCCESS = 0;
	public static final int ADMIN_NOTREACHABLE_OR_DOWN = 1;
	public static final int TRUSTSTOREPROBLEM = 2;
	public static final int PROBEKEYINVALID = 3;
	public static final int PROXYAUTHENTICATIONFAILED = 4;
	public static final int UNKNOWNHOST = 5;
	public static final int HOSTUNREACHABLE = 6;
	public static final int PROXY_OR_ADMIN_NOTREACHABLE_OR_DOWN = 7;
	public static final int PROXY_OR_ADMIN_UNKNOWNHOST = 8;
	public static final int PROXY_OR_ADMIN_HOSTUNREACHABLE = 9;
	public static final int SSL_PORT_WRONG = 10;
	public static final int INCOMPATIBLE_BUILD_VERSION = 11;
	public static final int INCOMPATIBLE_EDITION_TYPE = 12;
	public static final int STANDALONE_SERVER = 13;
	public static final int MANAGED_SERVER = 14;
	public static final int ILLEGAL_ARGUMENT_ERROR = 15;
	public static final String VALIDATEPROBEKEY = "VALIDATEPROBEKEY";
	public static final String EDITIONTYPE = "ENTERPRISE";
	/**
	 * Overwritten by checkwindows, and also cleared when the log file cannot be opened, so in main
	 * a true value also means log is non-null.
	 */
	private static boolean isWindows = true;

	public static void main(String[] args) {
		PrintWriter log = null;
		checkwindows();
		if(isWindows){
			String logfile = System.getProperty("user.dir") + File.separator + "logs" + File.separator + "CheckAdminServerDetail.log";
			try {
				// If the file cannot be opened, log stays null and isWindows is cleared so that
				// no later log call is made.
				log = new PrintWriter(new FileOutputStream(logfile), true);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				isWindows = false;
			}
		}
		if(isWindows){
			log.println(getTimeStamp() + "Calling from Install Shield");
			log.println(getTimeStamp() + "Arguements Provided :");
			for (int i = 0; i < args.length; i++) {
				// Indexes 2 and 9 hold the probe key and proxy password, so they are printed as
				// ***** instead of their values.
				log.println(getTimeStamp() + "args " + (i+1) + " " + ((i==2 || i==9) ? "*****":args[i]));	
			}
		}
		// Positional arguments are 0 host, 1 SSL port, 2 probe key, 3 build number, 4 edition and
		// 5 proxy flag, then 6 proxy host, 7 proxy port, 8 user and 9 password when proxied. These
		// reads sit before the try, so too few arguments or a non-numeric port end main with an
		// exception instead of an exit code.
		String adminHostName = args[0]; 
		int adminSSLPort = Integer.parseInt(args[1]);
		String probeKey = args[2];
		String buildNo = args[3];
		String editionType = args[4];
		Boolean isProxyEnabled = Boolean.parseBoolean(args[5]);
		HttpsURLConnection httpsURLConnection=null;
		String requestURL="https://"+adminHostName+":"+adminSSLPort+"/servlet/aam_servercmd?bn="+buildNo;
		Properties eeProxyProps = new Properties();
		try {   
			if(isProxyEnabled){
				String proxyHost=args[6];
				String proxyPort=args[7];
				// User and password are optional, and missing ones are stored as empty strings so
				// the Properties always holds four entries, the count getConnection needs before
				// it uses a proxy.
				if(args.length > 8)
				{
				    String proxyUsername = args[8];
				    eeProxyProps.put("proxyUsername", proxyUsername);
				}
				else
				{
				    eeProxyProps.put("proxyUsername", "");
				}
				if(args.length > 9)
				{
				    String proxyPassword = args[9];
				    eeProxyProps.put("proxyPassword", proxyPassword);
				}
				else
				{
				    eeProxyProps.put("proxyPassword", "");
				}
				eeProxyProps.put("proxyHost",proxyHost);
				eeProxyProps.put("proxyPort",proxyPort);
			}
			httpsURLConnection=getConnection(requestURL, eeProxyProps);
			// A 30-second connect or read timeout raises SocketTimeoutException, which is reported
			// below as an unreachable server.
			httpsURLConnection.setConnectTimeout(30000);
			httpsURLConnection.setReadTimeout(30000);
			httpsURLConnection.setRequestMethod("POST");
			httpsURLConnection.setDoOutput(true);
			httpsURLConnection.setRequestProperty("probeRegistrationKey",probeKey.trim());
			httpsURLConnection.setRequestProperty("command","VALIDATEPROBEKEY");
			// Must run before connect because the socket factory and hostname verifier are used
			// when the TLS handshake takes place.
			makeConnectionTrustAll(httpsURLConnection);
			httpsURLConnection.connect();
			int responseCode = httpsURLConnection.getResponseCode();			
			if(isWindows){
				log.println(getTimeStamp() + " Response code " + responseCode);
			}
			if (responseCode == HttpsURLConnection.HTTP_OK) {
				Properties props = new Properties();
				// The body is parsed as key=value properties.
				props.load(httpsURLConnection.getInputStream());
				// Codes 2004, 2005, 2007 and 2012 map to their own exit codes. Any other
				// errorcode, or none at all, falls through to SUCCESS. A non-numeric value throws
				// NumberFormatException, which the RuntimeException handler turns into
				// ILLEGAL_ARGUMENT_ERROR.
				if (props.get("errorcode") != null) {
					int errorCode = Integer.parseInt(props.get("errorcode") + "");
					if (errorCode == 2004) {
						connectionLog(httpsURLConnection, log, "STANDALONE_SERVER", null, false);
						System.exit(STANDALONE_SERVER);
					} else if (errorCode == 2005) {
						connectionLog(httpsURLConnection, log, "MANAGED_SERVER", null, false);
						System.exit(MANAGED_SERVER);
					}
					if(errorCode == 2007)
					{
						connectionLog(httpsURLConnection, log, "INCOMPATIBLE BUILD VERSION", null, false);
						System.exit(INCOMPATIBLE_BUILD_VERSION);
					}
					else if(errorCode == 2012)
					{
						connectionLog(httpsURLConnection, log, "INCOMPATIBLE EDITION TYPE", null, false);
						System.exit(INCOMPATIBLE_EDITION_TYPE);
					}
				}   
				connectionLog(httpsURLConnection, log, "Successfully connected", null, false);

				System.exit(SUCCESS);
			}
			else if(responseCode == HttpsURLConnection.HTTP_FORBIDDEN) {
				connectionLog(httpsURLConnection, log, "The Probe Registration key is invalid", null, false);
				System.exit(PROBEKEYINVALID);
			}
			else if(responseCode == HttpsURLConnection.HTTP_PROXY_AUTH) {
				connectionLog(httpsURLConnection, log, "Proxy Authentication failed", null, false);
				System.exit(PROXYAUTHENTICATIONFAILED);
			}
			else {
				connectionLog(httpsURLConnection, log, null, null, false);
				System.exit(ADMIN_NOTREACHABLE_OR_DOWN);
			}
		} catch(java.net.ConnectException | java.net.SocketTimeoutException ex) {		
			ex.printStackTrace();
			if(isProxyEnabled){
				connectionLog(httpsURLConnection, log, "The proxy server or the admin server is not running or accessible.", ex, true);
				System.exit(PROXY_OR_ADMIN_NOTREACHABLE_OR_DOWN);					
			} else {
				connectionLog(httpsURLConnection, log, "The admin server is not running or accessible.", ex, true);
				System.exit(ADMIN_NOTREACHABLE_OR_DOWN);
			}
		} catch(javax.net.ssl.SSLHandshakeException shse) {
			connectionLog(httpsURLConnection, log, "ssl handshake exception", shse, true);
			shse.printStackTrace();			 
			System.exit(TRUSTSTOREPROBLEM);
		}catch(java.net.UnknownHostException unkhe) {		
			unkhe.printStackTrace();
			if(isProxyEnabled){
				connectionLog(httpsURLConnection, log, "Unknown host exception on the admin server or proxy server", unkhe, true);
				System.exit(PROXY_OR_ADMIN_UNKNOWNHOST);				
			} else {
				connectionLog(httpsURLConnection, log, "Unknown host exception on the admin server", unkhe, true);
				System.exit(UNKNOWNHOST);				
			}
		}catch(java.net.NoRouteToHostException nrth) {
			nrth.printStackTrace();					
			if(isProxyEnabled){
				connectionLog(httpsURLConnection, log, "Hosts for the admin server or the proxy server cannot be reached. ", nrth, true);
				System.exit(PROXY_OR_ADMIN_HOSTUNREACHABLE);				
			} else {
				connectionLog(httpsURLConnection, log, "Hosts for the admin server cannot be reached. ", nrth, true);
				System.exit(HOSTUNREACHABLE);
			}
		}catch(RuntimeException iae) {
			connectionLog(httpsURLConnection, log, "Check the details provided", iae, true);
			iae.printStackTrace();
			System.exit(ILLEGAL_ARGUMENT_ERROR);
		}catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			// These two cases are recognised by message text and exit without writing to the log.
			if ( msg != null && msg.indexOf("Default SSL context init failed: null")!=-1 ) {
				System.exit(TRUSTSTOREPROBLEM);
			}else if (msg != null && msg.indexOf("Unsupported or unrecognized SSL message") != -1) {
				System.exit(SSL_PORT_WRONG);
			}
			if(isProxyEnabled){
				// A 407 that the proxy returns while the tunnel is being set up arrives as an
				// exception whose message contains the code with spaces around it, not as a
				// response code.
				if ( msg != null && msg.indexOf(" 407 ")!=-1 ) {
					connectionLog(httpsURLConnection, log, "Proxy Authentication failed", e, true);
					System.exit(PROXYAUTHENTICATIONFAILED);					
				} else {
					connectionLog(httpsURLConnection, log, "The proxy server or the admin server is not running or accessible",e, true);
					System.exit(PROXY_OR_ADMIN_NOTREACHABLE_OR_DOWN);
				}
			} else {
				connectionLog(httpsURLConnection, log, "The admin server is not running or accessible", e, true);
				System.exit(ADMIN_NOTREACHABLE_OR_DOWN);   
			}
		}finally{
			closeConnection(httpsURLConnection);
		}	
	}

	/**
	 * Sets the JVM default SSL socket factory and default hostname verifier on this connection. If
	 * the default context cannot be built, the exception reaches main's generic handler, which
	 * checks its message.
	 */
	private static void makeConnectionTrustAll(HttpsURLConnection httpsURLConnection)
			throws NoSuchAlgorithmException, KeyManagementException {

		// Use the platform's default trust managers to validate certificate chains
		SSLContext sc = SSLContext.getDefault();
		httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());
		httpsURLConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
	}

	/**
	 * Opens the HTTPS connection directly, or through an HTTP proxy when proxyProps has the four
	 * proxy entries, and leaves the tunneling system property as it was before the call.
	 */
	private static HttpsURLConnection getConnection(String address, Properties proxyProps) throws Exception {
		URL url = new URL(address);
		Proxy proxy = null;
		HttpsURLConnection conn = null;
		String tunnelingProperty = null;
		String tunnelingPropertyKey = "jdk.http.auth.tunneling.disabledSchemes";
		boolean isPropertyPresent = false;
		try {
			// main fills exactly four entries only when the proxy is enabled. An empty Properties
			// leads to Proxy.NO_PROXY below.
			if (proxyProps !=null && proxyProps.size() == 4 )
			{
				// Save any existing value so the finally block can put it back.
				if(System.getProperties().containsKey(tunnelingPropertyKey)){
					tunnelingProperty = System.getProperty(tunnelingPropertyKey);
					isPropertyPresent = true;
				}
				// An empty list of disabled schemes allows Basic authentication for HTTPS tunnels
				// through the proxy.
				System.setProperty(tunnelingPropertyKey, "");
				proxy = new Proxy(java.net.Proxy.Type.HTTP,
						new InetSocketAddress(proxyProps.getProperty("proxyHost"), Integer.parseInt(proxyProps.getProperty("proxyPort"))));
				authenticate(proxyProps.getProperty("proxyUsername"), proxyProps.getProperty("proxyPassword"));
			} 
			conn = (HttpsURLConnection) url.openConnection(proxy == null ? Proxy.NO_PROXY : proxy);
		} catch (Exception e) {
			throw e;
		}finally{
			// Runs even when openConnection throws, restoring the saved value or removing a key
			// that did not exist before.
			if(isPropertyPresent){
				System.setProperty(tunnelingPropertyKey, tunnelingProperty);
			} else {
				System.getProperties().remove(tunnelingPropertyKey);
			}
		}
		return conn;
	}
	/**
	 * Installs a process-wide default Authenticator only when both values are non-blank after
	 * trimming; otherwise any authenticator set earlier stays in place. The password itself is
	 * passed untrimmed.
	 */
	private static void authenticate(final String userName, final String password) {
		if(userName != null && !userName.trim().isEmpty() && password != null && !password.trim().isEmpty())
		{
			Authenticator.setDefault(new Authenticator() {
				@Override
				public PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(userName, password.toCharArray());
				}
			});
		}
	}
	private static void closeConnection(HttpsURLConnection connection) {
		if(connection != null)
		{
			connection.disconnect();
			connection = null;
		}
	}
	/**
	 * Writes one log line and swallows any error, so logging never changes the exit code that main
	 * chooses.
	 */
	private static void connectionLog(HttpsURLConnection connection, PrintWriter log, String detailedMessage, Exception ex, boolean fromException) {
		try {
			if(log != null)
			{
				// The exception path uses only the message and exception text and never touches
				// the connection, which may be null if getConnection failed.
				if(fromException)
				{
					log.println(String.format(getTimeStamp() + " : Error Message :"+detailedMessage + " Exception :"+ex));
				}
				else {
					// Used only after main has read a status, so the response code and message are
					// already available.
					int code = connection.getResponseCode();
					String message = connection.getResponseMessage();
					String url = connection.getURL().toURI().toString();
					log.println(String.format(getTimeStamp() + " : Response from %s - Code: %d, Message: %s, Detailed Message : %s", url, code, message, detailedMessage));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fields are not zero-padded. For example, MONTH index 2 becomes Mar, and minute 7 with second
	 * 3 appear as :7:3 rather than :07:03.
	 */
	public static String getTimeStamp() {
		String Months[]={"Jan","Feb","Mar","Apr","May","Jun",
				"Jul","Aug","Sep","Oct","Nov","Dec"};
		Calendar rightNow = Calendar.getInstance(); 
		String timeStr=rightNow.get(Calendar.DAY_OF_MONTH)+" "
				+Months[rightNow.get(Calendar.MONTH)]+" "
				+rightNow.get(Calendar.YEAR)+" "+rightNow.get(Calendar.HOUR_OF_DAY)
				+":"+rightNow.get(Calendar.MINUTE)+":"+rightNow.get(Calendar.SECOND)+":"+rightNow.get(Calendar.MILLISECOND)+" ";
		return timeStr;				
	}

	public static void checkwindows() {
		String name = System.getProperty("os.name");
		// Accepts both capitalised and lower-case Windows prefixes. Any other operating system
		// disables logging.
		isWindows = name.startsWith("Windows") || name.startsWith("windows");
	}
}
