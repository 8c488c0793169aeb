/*
 * Builds and sends HTTP requests from this plugin to the OPM web server, and manages the local SSL
 * and servlet configuration that those calls and the APM web server rely on. URLs come from
 * getURL, which lazily resolves the port and protocol through getProperty, init and the startup
 * properties. Every request helper then passes its connection to getResponseString to read the
 * body. Static fields hold shared state: the auth token sent as a header, cached config, the
 * cached build number and the API-key decryption key. changeSSLConfiguration copies keystore
 * entries through PKCS12ToJKSConverter before rewriting server.xml, because the copy may record
 * the alias that the rewrite then uses.
 */
package com.calvodex.appmanager.plugin;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RequestUtil {

	/**
	 * Port and protocol settings filled lazily by the first getProperty call via init; getProperty
	 * re-runs init for as long as this stays null.
	 */
	private static Properties confProps = null;
	/**
	 * Startup properties cached by isOpManHttpsEnabled on its first call; nothing in this class
	 * resets it, so later edits to the startup file are not seen afterwards.
	 */
	private static Properties startUpProps = null;
	/**
	 * Charset for encode only; getQueryString encodes with UTF-8 instead, so the two give
	 * different escapes for non-ASCII characters, e.g. é becomes %E9 here but %C3%A9 there.
	 */
	private static final String ENCODING = "ISO-8859-1";

	public static final String FS = File.separator;
	/**
	 * Computed once at class load from the webnms.rootdir system property plus a parent step, so
	 * that property must be set before RequestUtil is first touched; OPMAN_HOME sits one more
	 * level up and the path constants below are built from these two.
	 */
	public static final String SERVER_HOME=System.getProperty("webnms.rootdir")+FS+".."; 
	public static final String OPMAN_HOME=SERVER_HOME+FS+"..";

	public static final String OPMAN_STARTUP_FILE=OPMAN_HOME+FS+"conf"+FS+"OpManager"+FS+"OpManagerStartUp.properties";
	public static final String OLD_OPMAN_STARTUP_FILE=OPMAN_HOME+FS+"conf"+FS+"OpManagerStartUp.properties";
	/**
	 * Truststore path and password that setAPMTrustStore installs as JVM-wide system properties
	 * whenever an https URL is built.
	 */
	public static final String PLUGIN_TRUSTSTORE_FILE = SERVER_HOME+FS+"working"+FS+"conf"+FS+"Truststore.truststore";
	public static final String PLUGIN_TRUSTSTORE_PASSWORD = "appmanager";
	public static final String APM_KEYSTORE_FILE = SERVER_HOME+FS+"working"+FS+"apache"+FS+"tomcat"+FS+"appmanager.keystore";
	public static final String OPM_IFRAME_RESIZE_SCRIPT=OPMAN_HOME+FS+"webclientcommon"+FS+"jsIframeResize-parent.js";
	public static final String APM_IFRAME_RESIZE_PARENT_SCRIPT=SERVER_HOME+FS+"workingtemplateIframeResize-parent.js";
	public static final String OPM_DB_PARAMS_FILE=OPMAN_HOME+FS+"conf"+FS+"database_params.conf";
	public static final String OPM_SYSTEM_PROPERTIES_FILE=OPMAN_HOME+FS+"conf"+FS+"system_properties.conf";
	public static final String OPM_CERTIFICATE_STORE_PROP = OPMAN_HOME+FS+"conf"+FS+"itom_certificate_store.properties";
	public static final String OPM_ABOUT_PROPERTIES_FILE=OPMAN_HOME+FS+"html"+FS+"About.properties";
	public static final String OPM_SERVER_XML_FILE=OPMAN_HOME+FS+"conf"+FS+"server.xml";
	public static final String APM_SERVER_XML_FILE=SERVER_HOME+FS+"working"+FS+"apache"+FS+"tomcat"+FS+"conf"+FS+"server.xml";
	public static final String APM_BACKUP_SERVER_XML_FILE=SERVER_HOME+FS+"working"+FS+"apache"+FS+"tomcat"+FS+"conf"+FS+"backup"+FS+"server.xml";
	public static final String OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE=OPMAN_HOME+FS+"conf"+FS+"apmconfig.properties";
	public static final String APM_TOMCAT_WEB_XML_FILE=SERVER_HOME+FS+"working"+FS+"apache"+FS+"tomcat"+FS+"conf"+FS+"web.xml";
	public static final String NMSINTERFACES_CONF = RequestUtil.OPMAN_HOME+FS+"conf"+FS+"OpManager"+FS+"nmsInterfaces.conf";
	public static final String DEFAULTBRANDPROPS_PROPERTIES = RequestUtil.OPMAN_HOME+FS+"conf"+FS+"OpManager"+FS+"DefaultBrandProps.properties";
	
	/**
	 * Build-number bounds read by checkOPMVersionCompatibility: each R1/R2 pair is an inclusive
	 * range, and OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION is an inclusive lower bound with no upper
	 * limit.
	 */
	public static final long OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_LARGE_R1 = 124047;
	public static final long OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_LARGE_R2 = 124049;
	public static final long OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_SMALL_R1 = 124062;
	public static final long OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_SMALL_R2 = 124064;
	public static final long OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION = 124070;
	public static final long OPM_PLUGIN_APIKEY_ENCRYPTED_VERSION = 125468;
	public static final String SERVLET_CONNECTION_URL ="/AppManagerServlet";

	/**
	 * Shared mutable state: opm_authtoken is sent as the APM_AUTHTOKEN header by the request
	 * helpers, and servername is the host getURL falls back to when no host is passed.
	 */
	public static String opm_apikey = null;
	public static String opm_authtoken = null;
	public static String servername = null;
	/**
	 * Cached BUILD_NUMBER; 0 means not yet read, so getOPMVersion rereads the file on every call
	 * until a load succeeds.
	 */
	private static long currentOpManagerVersion = 0;
	/**
	 * Set by PKCS12ToJKSConverter when the source keystore holds exactly one alias;
	 * getKeyAliasFromOPMServerXML prefers it over the default alias.
	 */
	public static String opmSslAliasName = null;
	/**
	 * Cached by getDecryptionKeyForOpmApikey and written to the DBPOLL table by
	 * insertEARKeyInDBPoll; once non-null, the getter no longer queries the database.
	 */
	public static String decryptionKeyForOpmApikey = null;

	/**
	 * HTTP verbs passed to setRequestMethod through toString, which yields exactly GET and POST.
	 */
	public enum Method {
		GET,POST
	}

	/**
	 * Passes no host, so getURL uses servername or else localhost.
	 */
	public static Properties getRequestResult(String urlString) throws Exception{
		return getRequestResult(urlString,null);
	}

	/**
	 * Uses the configured API timeout for both connect and read.
	 */
	public static Properties getRequestResult(String urlString, String hostName) throws Exception{
		return getRequestResult(urlString, hostName, Constants.getApiTimeOut());
	}

	/**
	 * Sends a POST to the OPM URL and parses the reply as a properties file, adding an
	 * ErrorMessage key when the reply contains known failure markers. Exceptions are caught here
	 * despite the throws clause: a timeout yields SyncResult=false plus an ErrorMessage, and any
	 * other failure returns whatever p holds so far. Callers therefore test keys rather than
	 * catching.
	 */
	public static Properties getRequestResult(String urlString, String hostName, int timeout) throws Exception{
		Properties p = new Properties();
		String url = getURL(urlString, hostName);
		HttpURLConnection connection = null;
		URL conUrl = null;
		try {
			AMLog.logApmPlugin("RequestUtil.getRequestResult() : url : "+url);

			conUrl = new URL(url);
			connection = (HttpURLConnection) conUrl.openConnection();
			// POST is used although no body is written; any parameters travel only inside
			// urlString.
			connection.setRequestMethod(Method.POST.toString());
			connection.setRequestProperty("X-Context", Long.toString(System.currentTimeMillis()));
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestProperty("Pragma", "no-cache");
			// Advertising gzip is matched by getResponseString, which unwraps the body only for
			// 2xx replies whose Content-Encoding is gzip.
			connection.setRequestProperty("Accept-Encoding", "gzip");
			// The token comes from the shared static field, so it must be set before the calls
			// that need it.
			connection.setRequestProperty("APM_AUTHTOKEN", opm_authtoken);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// getResponseString triggers the request; for a non-2xx status it reads the error body
			// instead, so p is then loaded from that error text.
			String apiResponse = getResponseString(connection);

			// A separate copy is kept so the logged text can be trimmed without touching p.
			StringBuffer result = new StringBuffer(apiResponse);

			// The response is read through a UTF-8 reader so non-Latin characters keep their
			// values.
			p.load(new InputStreamReader(new ByteArrayInputStream(apiResponse.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));

			// Remove EARKeyForAPIKey from plugin response and append only specific message
			int indexOfDecryptionKey = result.indexOf("EARKeyForAPIKey");
			// Everything from the EARKeyForAPIKey marker to the end is cut from the logged copy
			// only; p, loaded above, still holds that key. Example: a reply
			// "A=8\nAMNDkpZlfYCQZfh=r" is logged as "A=1\nReceived EARKeyForAPIKey in servlet
			// response".
			if (indexOfDecryptionKey != -1) {
				result.delete(indexOfDecryptionKey, result.length());
				result.append("Received EARKeyForAPIKey in servlet response");
			}

			// The plugin-side marker is checked before the invalid-authToken marker, and whether
			// urlString contains discoveryCall decides if the message speaks of discovery or of
			// user sync.
			if (result.indexOf("Authtoken is not generated in APM Plugin") != -1){
				if(urlString.contains("discoveryCall")){
					p.setProperty("ErrorMessage","Initial discovery from OpManager to Applications Manager has failed.<br>" +
							"Either OpManager is facing difficulties in making connection to Applications Manager DB or AuthToken is not generated in Applications Manager Plugin.<br>" +
							"Please restart OpManager, if the issue reoccurs, please contact OpManager support team using product-support@vendor.example");
				}
				else{
					p.setProperty("ErrorMessage","Initial user sync from OpManager to Applications Manager has failed.<br>" +
							"Either OpManager is facing difficulties in making connection to Applications Manager DB or AuthToken is not generated in Applications Manager Plugin.<br>" +
							"Please restart OpManager, if the issue reoccurs, please contact OpManager support team using product-support@vendor.example");
				}
			}
			else if(opm_authtoken!=null && result.indexOf("initiateSync - invalid authToken")!= -1){
				// Reached only when opm_authtoken was set and the first marker is absent; the
				// message replaces any ErrorMessage loaded from the reply.
				p.setProperty("ErrorMessage","Initial user sync from OpManager to Applications Manager has failed.<br>" +
						"Either OpManager is facing difficulties in making database connections or AuthToken is not generated in OpManager, please contact OpManager support team using product-support@vendor.example");
			}
			AMLog.logApmPlugin("RequestUtil.getRequestResult() | Actual response received: "+result);
		} catch(SocketTimeoutException ste){
			// On timeout SyncResult is set to false along with a message chosen by whether
			// urlString names discoveryCall; the early return in that branch still runs finally,
			// which disconnects.
			ste.printStackTrace();
			AMLog.logApmPlugin("RequestUtil.getRequestResult() | SocketTimeoutException received for the URL : "+url);
			p.setProperty("SyncResult", "false");
			if(urlString.contains("discoveryCall")){
				p.setProperty("ErrorMessage","No response received from OpManager for initial discovery. This will cause issue in discovering servers.<br>Please contact OpManager support team using product-support@vendor.example");
				return p;
			}
			p.setProperty("ErrorMessage","No response received from OpManager for initial sync. This will cause issue in user sync from OpManager and APM plugin login.<br>Please contact OpManager support team using product-support@vendor.example");
		} catch (Exception e) {
			// Other failures, including the MalformedURLException from a null URL outside the
			// plugin, leave p with whatever was loaded before the failure, possibly nothing.
			e.printStackTrace();
			AMLog.logApmPlugin("RequestUtil.getRequestResult() | Exception occurred | URL : "+url+" | Exception message : "+e.getMessage());
		} finally{
			if(connection != null){
				connection.disconnect();
			}
		}
		return p;
	}

	/**
	 * Defaults to GET with no parameters.
	 */
	public static JSONObject getJSONResponse(String urlString, String hostName){
		return getJSONResponse(urlString, hostName, Method.GET);
	}

	public static JSONObject getJSONResponse(String urlString, String hostName, Method method){
		return getJSONResponse(urlString, hostName, null, method);
	}

	/**
	 * Appends the encoded form elements to the URL as a query string for either method and parses
	 * the whole reply as one JSON object. Returns null on any failure, including a reply that is
	 * not a JSON object, so callers must null-check.
	 */
	public static JSONObject getJSONResponse(String urlString, String hostName, Properties formelements, Method method){
		JSONObject jsonResp = null;
		String url = "";
		URL opmUrl = null;
		HttpURLConnection connection = null;
		url = getURL(urlString, hostName);
		// The query string is appended even for POST; nothing is written as a request body.
		url = url+getQueryString(formelements);
		AMLog.debug("Plugin: RequestUtil getRequestResponseFromOPM: url : " + url);
		try {
			opmUrl = new URL(url);
			connection = (HttpURLConnection) opmUrl.openConnection();
			connection.setRequestMethod(method.toString());
			connection.setRequestProperty("X-Context", Long.toString(System.currentTimeMillis()));
			connection.setConnectTimeout(Constants.getApiTimeOut());
			connection.setReadTimeout(Constants.getApiTimeOut());
			connection.setRequestProperty("Pragma", "no-cache");
			connection.setRequestProperty("Accept-Encoding", "gzip");
			connection.setRequestProperty("APM_AUTHTOKEN", opm_authtoken);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			String apiResponse = getResponseString(connection);
			String result = apiResponse;
			AMLog.debug("Plugin : RequestUtil response:" + result);
			jsonResp = new JSONObject(result);
		} catch (Exception e) {
			AMLog.debug("Plugin : RequestUtil.getJSONResponse | Exception occurred while API response for the URL: " + url + ". Error: " + e.getMessage());
			e.printStackTrace();
		} finally{
			if(connection != null){
				connection.disconnect();
			}
		}
		return jsonResp;
	}

	/**
	 * GETs the URL without the auth token or gzip headers and returns the status code as respCode
	 * and the raw body as response. On any failure the exception is swallowed and the returned
	 * Properties is empty, since both keys are set only after the body is read.
	 */
	public static Properties getRequestResponse(String urlString, String hostName) throws Exception{
		Properties p = new Properties();
		HttpURLConnection connection = null;
		String url = getURL(urlString, hostName);
		try {
			AMLog.debug("Plugin: RequestUtil getRequestResponse : url : "+url);
			URL conUrl = new URL(url);
			connection = (HttpURLConnection) conUrl.openConnection();
			connection.setRequestMethod(Method.GET.toString());
			connection.setRequestProperty("X-Context", Long.toString(System.currentTimeMillis()));
			connection.setConnectTimeout(Constants.getApiTimeOut());
			connection.setReadTimeout(Constants.getApiTimeOut());
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// Reading the code sends the request; getResponseString asks again and receives the
			// same status, which HttpURLConnection keeps after the first call.
			int responseCode = connection.getResponseCode();
			String apiResponse = getResponseString(connection);
			String result = apiResponse;

			p.setProperty("respCode",String.valueOf(responseCode));
			p.setProperty("response",result);
			AMLog.debug("Plugin : RequestUtil : getRequestResponse"+p+" \n Actual response:"   + new String(apiResponse));
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Plugin: RequestUtil getRequestResponse : Exception while accessing this url : "+url+", Error Message:"+e.getMessage());
			return p;
		} finally{
			if(connection != null){
				connection.disconnect();
			}
		}
		return p;
	}

	/**
	 * URL-encodes s in ISO-8859-1, e.g. "a b&c" becomes "a+b%26c". On any exception, including a
	 * null s, the input is returned unchanged.
	 */
	public static String encode(String s)
	{
		try
		{
			return URLEncoder.encode(s, ENCODING);
		}
		catch(Exception ex)
		{
			AMLog.debug("encode() : Exception while encoding : " + ex.getMessage());
			return s;
		}
	}

	/**
	 * Builds confProps from OPMAN_HOME/conf/server.xml when that file exists, keeping only the web
	 * port as WEBSERVER_PORT; only when server.xml is absent is Ports.properties loaded wholesale.
	 * A server.xml that fails to parse still gives WEBSERVER_PORT=-1, because getOpmWebPort
	 * catches its own errors. Returns null when neither file yields a result; getProperty ignores
	 * the return value and reads the static field.
	 */
	private static Properties init(){
		String fs = FS;
		FileInputStream fis = null;
		String fileName = OPMAN_HOME+fs+"conf"+fs+"server.xml";

		AMLog.info("fileName :"+fileName);
		File file=new File(fileName);
		if (file.exists()) {
			try
			{
				confProps = new Properties();
				int webServerPort = getOpmWebPort(fileName);
				confProps.setProperty("WEBSERVER_PORT",""+webServerPort);
				AMLog.info("server.xml file loaded successfully.");
				return confProps;
			}
			catch(Exception ex){
				AMLog.debug("Exception Occured while reading server.xml file :", ex);
			}
			finally{
				try{
					if(fis != null){
						fis.close();
					}
				}catch(Exception e){}
			}
		} else{
			fileName = OPMAN_HOME+fs+"conf"+fs+"Ports.properties";
			file = new File(fileName);
			if (file.exists()){
				try{
					fis = new FileInputStream(fileName);
					confProps = new Properties();
					confProps.load(fis);
					AMLog.debug("APMPlugin Ports.properties file loaded successfully.");
					return confProps;
				}
				catch(Exception ex){
					AMLog.debug("Exception Occured while reading Ports.properties file :", ex);
				}
				finally{
					try{
						if(fis != null){
							fis.close();
						}
					}catch(Exception e){}
				}
			}
		}
		return null;
	}

	/**
	 * Scans every Connector in document order. The first one carrying a scheme attribute and a
	 * non-empty port returns that port at once, while plain connectors only overwrite the
	 * candidate, so the last plain one wins if no scheme connector follows. Example: 8060 (plain)
	 * then 8443 (scheme) gives 8443; 8060 then 9090, both plain, gives 9090; no usable connector
	 * or a parse error gives -1. A non-numeric port jumps to the catch and returns the value held
	 * so far.
	 */
	private static int getOpmWebPort(String filePath){
		int portValue = -1;
		try{
			Document document = SecurityUtil.getDocumentBuilder().parse(new File(filePath));
			Element rootElement = document.getDocumentElement();
			if(rootElement == null){
				return portValue;
			}

			NodeList nlist = rootElement.getElementsByTagName("Connector");
			int connSize = nlist.getLength();

			if(connSize > 0){
				for(int i=0; i< connSize; i++){
					Element connEle = (Element)nlist.item(i);
					if(connEle.hasAttribute("scheme")){
						String httpsPort = connEle.getAttribute("port");
						if(httpsPort != null && !httpsPort.equals("")){
							portValue = Integer.parseInt(httpsPort);
							AMLog.debug("Plugin : RequestUtil : getOpmWebPort: https port - "+portValue);
							return portValue;
						}
					}
					else{
						String httpPort = connEle.getAttribute("port");
						if(httpPort != null && !httpPort.equals("")){
							portValue = Integer.parseInt(httpPort);
							AMLog.debug("Plugin : RequestUtil : getOpmWebPort: http port - "+portValue);
						}
					}
				}
			}
		}
		catch(Exception ex){
			AMLog.debug("Exception Occured while reading Server.xml file :", ex);
		}
		return portValue;
	}

	/**
	 * Uses the protocol stored under OPM_PROTOCOL, which the first getProperty call derives from
	 * the startup file.
	 */
	public static String getURL(String urlString, String hostname){
		return getURL(urlString, hostname, getProperty("OPM_PROTOCOL"));
	}

	public static String getURL(String urlString, String hostname, String protocol){
		if(!PluginUtil.isPlugin()){// Outside the plugin no URL is built
			return null;
		}
		String port = getProperty("WEBSERVER_PORT");

		if(protocol.equalsIgnoreCase("https")){
			setAPMTrustStore();
		}
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(protocol);//No I18N
		urlBuffer.append("://");//No I18N
		AMLog.info("serverName : "+ hostname);
		if (hostname != null) {
			urlBuffer.append(hostname);
		} else if (servername !=null ) {
				urlBuffer.append(servername);
		} else {
			// hostname is null on this branch, so the expression yields localhost.
			hostname = (hostname == null || hostname.length() <= 0) ? "localhost" : hostname;
			urlBuffer.append(hostname);
		}
		urlBuffer.append(":");
		urlBuffer.append(port);
		urlBuffer.append(urlString);
		String url = urlBuffer.toString();
		AMLog.info("URL  :"+url);
		return url;
	}

	/**
	 * Writes JVM-wide javax.net.ssl system properties, which the default SSL context reads when it
	 * is first initialized; they therefore affect more than the requests made here.
	 */
	private static void setAPMTrustStore(){
		System.setProperty("javax.net.ssl.trustStore",PLUGIN_TRUSTSTORE_FILE);
		System.setProperty("javax.net.ssl.trustStorePassword",PLUGIN_TRUSTSTORE_PASSWORD);
	}

	/**
	 * On first use runs init and then stores OPM_PROTOCOL from the startup file; later calls reuse
	 * confProps. A key missing from confProps falls back to System.getProperty, so a JVM property
	 * of the same name can answer lookups that server.xml or Ports.properties do not cover.
	 */
	public static String getProperty(String key){
		if(confProps==null) {
			init();
			String protocol=getOPMProtocol();
			confProps.setProperty("OPM_PROTOCOL",protocol);
		}
		String retVal = confProps.getProperty(key);
		return retVal != null ? retVal : System.getProperty(key);
	}

	/**
	 * Derived on each call from isOpManHttpsEnabled, which caches the startup file after its first
	 * read.
	 */
	public static String getOPMProtocol(){
		String protocol = (isOpManHttpsEnabled()) ? "https":"http";//No I18N
		StartUtil.printStr("OPMNAGER PROTOCOL : "+protocol);
		return protocol;
	}

	public static boolean isOpmSslEnabled(){
		return getOPMProtocol().equals("https");
	}

	/**
	 * Deletes a cookie by sending one of the same name with max age 0 and path "/", the same path
	 * setCookie uses; browsers match on name and path when replacing. The secure flag follows the
	 * request scheme.
	 */
	public static void removeCookie(HttpServletRequest request, HttpServletResponse response, String name){
		Cookie cookie = new Cookie(name,"removed");
		cookie.setMaxAge(0);
		cookie.setSecure(request.getScheme().equals("https"));
		cookie.setPath("/");
		response.addCookie(cookie);
	}

	/**
	 * Creates a session cookie, with no max age set, on path "/", marked secure only when the
	 * request came over https.
	 */
	public static void setCookie(HttpServletRequest request, HttpServletResponse response, String name,String value){
		Cookie cookie = new Cookie(name,value);
		cookie.setSecure(request.getScheme().equals("https"));
		cookie.setPath("/");
		response.addCookie(cookie);
	}

	/**
	 * A ticket request parameter takes precedence over cookies; otherwise the value of the first
	 * cookie named name is returned, or null when neither exists.
	 */
	public static String getCookie(HttpServletRequest request, String name){
		AMLog.info("RequestUtil : Calling getCookie");
		String ticket = null;
		ticket = request.getParameter("ticket");

		if(ticket != null)
		{

			AMLog.info("RequestUtil : Inside getCookie : request ticket received");
			return ticket;
		}
		Cookie cookies[]=request.getCookies();
		if(cookies != null) {
			for(int i=0;i<cookies.length;i++) {
				AMLog.info("Cookie name : "+cookies[i].getName());
				if(cookies[i].getName().equals(name)) {
					AMLog.info(name+" present in Cookie.");
					ticket = cookies[i].getValue();
					return ticket;
				}
			}
		}
		return ticket;
	}

	/**
	 * Loads OPMAN_STARTUP_FILE, and on FileNotFoundException retries OLD_OPMAN_STARTUP_FILE,
	 * recording that path in PluginUtil.opmPropsLoc even if the old file is missing too. Never
	 * returns null: when both files are missing or unreadable the result is an empty or partly
	 * loaded Properties.
	 */
	public static Properties getOpManagerStartUpProps(){
		Properties prop = null;
		FileInputStream fis = null;
		try{
			prop = new Properties();
			fis = new FileInputStream(OPMAN_STARTUP_FILE);
			prop.load(fis);
		}catch(Exception ex){
			if(ex instanceof FileNotFoundException){
				prop = new Properties();
				PluginUtil.opmPropsLoc=OLD_OPMAN_STARTUP_FILE;
				//Fall back to the old property file location
				try{
					fis = new FileInputStream(OLD_OPMAN_STARTUP_FILE);
					StartUtil.printStr("APMPlugin: OpManagerStartUp.properties is found in old location");
					prop.load(fis);
				}catch(FileNotFoundException e){
					StartUtil.printStr("APMPlugin: OpManagerStartUp.properties is not found in old as well as new locations");
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			else{
				ex.printStackTrace();
				StartUtil.printStr("Error while parsing file OpManagerStartUp.properties"+ex.getMessage());
			}
		}finally{
			try {
				if(fis != null){
					fis.close();
					fis = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				StartUtil.printStr("Exception in closing the stream when reading OpManagerStartUp.properties file."+e.getMessage());
			}
		}
		return prop;
	}

	/**
	 * Returns true only when the trimmed https value is exactly "Enable", case-sensitive;
	 * "Disable", any other value or a missing key give false. The startup properties are read once
	 * and cached in startUpProps.
	 */
	public static boolean isOpManHttpsEnabled(){
		if(startUpProps ==null)
		{
			startUpProps = getOpManagerStartUpProps();
		}
		if(startUpProps.getProperty("https")!=null)
		{
			String httpsStr=startUpProps.getProperty("https").trim();
			if(httpsStr!=null){
				if(httpsStr.equals("Enable")){
					return true;
				}
				else if( httpsStr.equals("Disable")){
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * POSTs props as a UTF-8 form body and returns the reply text, or null on failure. props is
	 * modified in place: opmhostname is removed and used as the host, and message gains an "APM
	 * Plugin: " prefix. For AppManagerAuthenticateServlet URLs, authKey is removed and sent as a
	 * header instead of in the body; it must be present, or the call ends in the outer catch and
	 * returns null.
	 */
	public static String getURLResponse(String urlString, Properties props){
		HttpURLConnection connection = null;
		String url = "";
		if(props.containsKey("opmhostname"))
		{
			url = getURL(urlString, props.remove("opmhostname").toString());
		}
		else
		{
			url = getURL(urlString, null);
		}
		if(props.containsKey("message")) {
			String message = "APM Plugin: "+props.getProperty("message");
			props.setProperty("message", message);
		}
		AMLog.logApmPlugin("PLUGIN: REQUEST URL: "+url);
		try {
			URL conUrl = new URL(url);
			connection = (HttpURLConnection) conUrl.openConnection();
			connection.setRequestProperty("Pragma", "no-cache");
			connection.setRequestProperty("Accept-Encoding", "gzip");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
            connection.setRequestProperty("APM_AUTHTOKEN", opm_authtoken);

			if(urlString!=null && urlString.contains("AppManagerAuthenticateServlet")){
				connection.setRequestProperty("authKey",props.remove("authKey").toString());
			}
			connection.setReadTimeout(Constants.getApiTimeOut());
			connection.setConnectTimeout(Constants.getApiTimeOut());
			connection.setRequestProperty("X-Context", Long.toString(System.currentTimeMillis()));
			connection.setRequestMethod(Method.POST.toString());
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// The body must be written before getResponseString, since reading the status commits
			// the request. getQueryString returns "?a=1&b=2", so only the part after "?" is sent;
			// with no usable properties it returns "" and no body is written. A write failure is
			// only printed, and the response is still read.
			try (OutputStream os = connection.getOutputStream()) {
				String params = getQueryString(props);
				int index = params.indexOf("?");
				if (index != -1 && index + 1 < params.length()) {
					byte[] input = params.substring(index + 1).getBytes(StandardCharsets.UTF_8);
					os.write(input);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String apiResponse = getResponseString(connection);
			AMLog.logApmPlugin("PLUGIN: RESPONSE:"+apiResponse);
			return apiResponse;
		} catch (Exception e) {
			AMLog.logApmPlugin("PLUGIN: Exception in getURLResponse for URL: " + url + " | Exception: " + e.getMessage());
			e.printStackTrace();
		} finally{
			if(connection != null){
				connection.disconnect();
			}
		}
		return null;
	}

	private static String getHostPort(String url){
		StringTokenizer tokens = new StringTokenizer(url,"/");
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return http+"//"+hostport+"/";
	}

	private static String getURI(String url){
		StringTokenizer tokens = new StringTokenizer(url,"/");
		StringBuffer uri = new StringBuffer();
		int i=0;
		while(tokens.hasMoreTokens()) {
			if(i<2){
				tokens.nextToken();
			}
			else
			{
				uri.append("/");
				uri.append(tokens.nextToken());
			}
			i++;
		}
		if(i<2)
		{
			uri=new StringBuffer("/");
		}
		return uri.toString();
	}

	/**
	 * Sends props as URL query parameters on a POST with no body and returns the reply text, or
	 * null on any failure, which is only printed.
	 */
	public static String annotateOpmAlarms(String urlString, Properties props){
		HttpURLConnection connection = null;
		String url = getURL(urlString, null);
		url = url+getQueryString(props);
		AMLog.debug("PLUGIN: REQUEST URL for adding annotation as notes in OPM: "+url);
		try {
			URL conUrl = new URL(url);
			connection = (HttpURLConnection) conUrl.openConnection();
			connection.setReadTimeout(Constants.getApiTimeOut());
			connection.setConnectTimeout(Constants.getApiTimeOut());
			connection.setRequestProperty("X-Context", Long.toString(System.currentTimeMillis()));
			connection.setRequestMethod(Method.POST.toString());
			connection.setRequestProperty("Pragma", "no-cache");
			connection.setRequestProperty("Accept-Encoding", "gzip");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			connection.setRequestProperty("APM_AUTHTOKEN",opm_authtoken);
			String apiResponse = getResponseString(connection);
			return apiResponse;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(connection != null){
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Reads the keystore path, relative to OPMAN_HOME, from system_properties.conf. The password
	 * comes from the same file unless the certificate-store properties file exists, in which case
	 * it is read from there in encrypted form. The entries are then copied into the APM keystore
	 * and the APM server.xml is rewritten; this order matters because the copy may set
	 * opmSslAliasName, which the rewrite reads through getKeyAliasFromOPMServerXML.
	 */
	public static void changeSSLConfiguration() {
		String keyStoreFile = null;
		String keyStorePass = null;
		FileInputStream fis = null;
		FileInputStream certPropStream = null;
		Properties prop = null;
		try {
			prop = new Properties();
			fis = new FileInputStream(OPM_SYSTEM_PROPERTIES_FILE);
			prop.load(fis);

			keyStoreFile = OPMAN_HOME+FS+prop.getProperty("javax.net.ssl.keyStore");
			if(new File(OPM_CERTIFICATE_STORE_PROP).exists()){
				Properties certProp = new Properties();
				certPropStream = new FileInputStream(OPM_CERTIFICATE_STORE_PROP);
				certProp.load(certPropStream);
				try {
					// The stored value is split on "_": part 0 is the AES-CBC ciphertext and part
					// 1 the Base64 key. If decryption fails, keyStorePass stays null and the
					// converter is still called.
					String[] encryptedData=certProp.getProperty("javax.net.ssl.keyStorePassword").split("_");
					byte[] key = Base64.getDecoder().decode(encryptedData[1]);
				    keyStorePass = AMEncryption.decrypt_AES_CBC_withKey(key, encryptedData[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				keyStorePass = prop.getProperty("javax.net.ssl.keyStorePassword");
			}

			PKCS12ToJKSConverter pkcs12ToJKSConverter = new PKCS12ToJKSConverter(keyStoreFile, keyStorePass);
			pkcs12ToJKSConverter.copyEntriesfromOpmToApmKeystore();

			// Updates OPM certificate entry alias in APM server xml
			updateOpmKeyAliasInApmServerXml();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(fis != null){
					fis.close();
					fis = null;
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			try{
				if (certPropStream!=null){
					certPropStream.close();
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sets keyAlias on every Connector that has a keystoreFile attribute, using
	 * getKeyAliasFromOPMServerXML, and points keystoreFile at APM_KEYSTORE_FILE unless it already
	 * names appmanager.keystore. The whole document is then written back over the same file;
	 * connectors without keystoreFile are left unchanged.
	 */
	public static void updateOpmKeyAliasInApmServerXml() {
		try {
			String opmKeyAlias = getKeyAliasFromOPMServerXML();
			Document document = SecurityUtil.getDocumentBuilder().parse(new File(APM_SERVER_XML_FILE));
			Element rootElement = document.getDocumentElement();
			NodeList nlist = rootElement.getElementsByTagName("Connector");
			int connSize = nlist.getLength();
			if(connSize > 0){
				for(int i=0; i< connSize; i++){
					Element connEle = (Element)nlist.item(i);
					if(connEle.hasAttribute("keystoreFile")){
						connEle.setAttribute("keyAlias", opmKeyAlias);

						// Updates the apm keystore file in web server connector element
						String keystoreFile = connEle.getAttribute("keystoreFile");
						if(keystoreFile != null && !keystoreFile.equals("") && !keystoreFile.contains("appmanager.keystore")){
							connEle.setAttribute("keystoreFile", APM_KEYSTORE_FILE);
							StartUtil.printStr("[Debug] Keystore file updated in APM server.xml : "+APM_KEYSTORE_FILE);
						}
					}
				}
			}
			Transformer transformer=AMSecurityUtil.getSecureTransformer();
			DOMSource source = new DOMSource(rootElement);
			StreamResult result =  new StreamResult(new File(APM_SERVER_XML_FILE).toURI().getPath());
			transformer.transform(source, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the alias by rising precedence: the default from getDefaultKeyAliasFromOPM, then
	 * opmSslAliasName if non-empty, then the keyAlias of any OPM server.xml Connector that also
	 * has SSLEnabled. With several such connectors the last one wins, and a parse failure keeps
	 * the earlier choice.
	 */
	public static String getKeyAliasFromOPMServerXML() {
		String keyAlias=getDefaultKeyAliasFromOPM();
		if(opmSslAliasName != null && !opmSslAliasName.isEmpty()){
			keyAlias = opmSslAliasName;
			StartUtil.printStr("[Debug] KeyAlias from itom.keystore : "+keyAlias);
		}
		try{
			Document document = SecurityUtil.getDocumentBuilder().parse(new File(OPM_SERVER_XML_FILE));
			Element rootElement = document.getDocumentElement();
			NodeList nlist = rootElement.getElementsByTagName("Connector");
			int connSize = nlist.getLength();
			if(connSize > 0){
				for(int i=0; i< connSize; i++){
					Element connEle = (Element)nlist.item(i);
					if(connEle.hasAttribute("SSLEnabled") && connEle.hasAttribute("keyAlias")){
						keyAlias = connEle.getAttribute("keyAlias");
						StartUtil.printStr("[Debug] KeyAlias from OPM Server.xml : "+keyAlias);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		StartUtil.printStr("KeyAlias from OPM: "+keyAlias);
		return keyAlias;
	}
	
	/**
	 * Maps the value from ExitCodeProvider to an alias name: 4 or 7 give centralssl, 5 or 8 give
	 * probessl, and any other value or an exception leaves opmssl.
	 */
	public static String getDefaultKeyAliasFromOPM() {
		String keyAlias="opmssl";
		try {
			ExitCodeProvider exitCodeProvider=new ExitCodeProvider(NMSINTERFACES_CONF,DEFAULTBRANDPROPS_PROPERTIES);
			int type = exitCodeProvider.exitCodeProvider();
			if(type == 4 || type == 7) {
				keyAlias="centralssl";
			} else if(type == 5 || type == 8) {
				keyAlias="probessl";
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return keyAlias; 
	}

	/**
	 * Sets the first session-timeout inside the first session-config of the APM web.xml to -1;
	 * under the servlet specification a value of zero or less means sessions do not time out. The
	 * file is rewritten even when no such element exists.
	 */
	public static void removeWebClientSessionTimeout() {
		try {
			Document document = SecurityUtil.getDocumentBuilder().parse(new File(APM_TOMCAT_WEB_XML_FILE));
			Element rootElement = document.getDocumentElement();
			NodeList nlist = rootElement.getElementsByTagName("session-config");
			if(nlist != null && nlist.getLength() > 0){
				Element sessionConfigElement = (Element)nlist.item(0);
				NodeList sessionTimeoutList = sessionConfigElement.getElementsByTagName("session-timeout");
				if(sessionTimeoutList != null && sessionTimeoutList.getLength() > 0){
					Element sessionTimeoutElement = (Element) sessionTimeoutList.item(0);
					sessionTimeoutElement.setTextContent("-1");
				}
			}
			Transformer transformer=AMSecurityUtil.getSecureTransformer();
			DOMSource source = new DOMSource(rootElement);
			StreamResult result = new StreamResult(new File(APM_TOMCAT_WEB_XML_FILE).toURI().getPath());
			transformer.transform(source, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads BUILD_NUMBER from the About properties on every call, without caching, and accepts
	 * builds from 124069 up; a missing or non-numeric value gives false.
	 */
	public static boolean isVersionCompatible(){
		FileInputStream fis = null;
		Properties prop = null;
		boolean isCompatible=false;
		try {
			prop = new Properties();
			fis = new FileInputStream(OPM_ABOUT_PROPERTIES_FILE);
			prop.load(fis);			
			if(Long.parseLong(prop.getProperty("BUILD_NUMBER")) >= 124069L){
				isCompatible=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(fis != null){
					fis.close();
					fis = null;
				}
			}catch(Exception ex)
			{		
				ex.printStackTrace();
			}	
		}
		return isCompatible;
	}

	/**
	 * Accepts builds at or above OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION or inside either inclusive
	 * R1-R2 range: 124063 and 124048 pass, while 124065 and 124050 fail. An unreadable version is
	 * 0 and fails.
	 */
	public static boolean checkOPMVersionCompatibility() {
		boolean isCompatible=false;
		long currentBuild = getOPMVersion();
		if(currentBuild >= OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION ||
				(currentBuild >= OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_SMALL_R1 && currentBuild <= OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_SMALL_R2) ||
				(currentBuild >= OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_LARGE_R1 && currentBuild <= OPM_PLUGIN_NEWAUTH_SUPPORTED_VERSION_LARGE_R2)){
			isCompatible=true;
		}
		return isCompatible;		
	}

	/**
	 * Reads and caches BUILD_NUMBER from the About properties; a failed read leaves 0, which is
	 * returned and causes a retry on the next call.
	 */
	public static long getOPMVersion(){
		if(currentOpManagerVersion != 0) {
			return currentOpManagerVersion;
		}
		FileInputStream fis = null;
		Properties prop = null;
		try {
			prop = new Properties();
			fis = new FileInputStream(OPM_ABOUT_PROPERTIES_FILE);
			prop.load(fis);			
			currentOpManagerVersion=Long.parseLong(prop.getProperty("BUILD_NUMBER"));		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(fis != null){
					fis.close();
					fis = null;
				}
			}catch(Exception ex)
			{		
				ex.printStackTrace();
			}	
		}
		return currentOpManagerVersion;		
	}

	/**
	 * Returns the cached key, or else reads the OPM_EAR_APIKEY row of DBPOLL, decoded in SQL by
	 * DBQueryUtil.decodeToString, and caches it. No row or a query failure returns null and leaves
	 * the cache empty, so the next call queries again.
	 */
	public static String getDecryptionKeyForOpmApikey() {
		if(decryptionKeyForOpmApikey != null){
			return decryptionKeyForOpmApikey;
		}
		ResultSet rs = null;
		try {
			String query = "SELECT "+DBQueryUtil.decodeToString("VALUESTRING")+ " AS EARKEY FROM DBPOLL WHERE KEYSTRING='OPM_EAR_APIKEY'";
			rs =  AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				decryptionKeyForOpmApikey = rs.getString("EARKEY");
			}					
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return decryptionKeyForOpmApikey;
	}

	/**
	 * Replaces the OPM_EAR_APIKEY row with the current decryptionKeyForOpmApikey, so that field
	 * must be set first. The delete-then-insert leaves one row for the key when both steps
	 * succeed, with the value encoded in SQL by DBQueryUtil.encode. Failures are only printed; if
	 * the insert fails after the delete, no row remains.
	 */
	public static void insertEARKeyInDBPoll() {
		PreparedStatement ps = null;
		try {
			AMConnectionPool.executeUpdateStmt("DELETE FROM DBPOLL WHERE KEYSTRING='OPM_EAR_APIKEY'");
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO DBPOLL VALUES (?, "+DBQueryUtil.encode("?")+")");
			ps.setString(1, "OPM_EAR_APIKEY");
			ps.setString(2, decryptionKeyForOpmApikey);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Copies every key and certificate entry from a source keystore into the APM keystore,
	 * detecting each store's type by trial. Despite the name, the target keeps whatever type its
	 * existing file loads as, and the default type is used only when detection fails. The
	 * no-argument constructor leaves both fields null, so copyEntriesfromOpmToApmKeystore needs
	 * the two-argument form.
	 */
	public static class PKCS12ToJKSConverter {
		private String keyStorePass;
		private String keyStoreFile;
		public PKCS12ToJKSConverter() {
		}
		public PKCS12ToJKSConverter(String keyStoreFile, String keyStorePass) {
			this.keyStorePass = keyStorePass;
			this.keyStoreFile = keyStoreFile;
		}
		/**
		 * Private keys are re-protected with the APM keystore password, or a fixed default when
		 * none is configured. A source load failure or a store failure returns early after
		 * printing, and a missing APM file starts an empty store. The target file is overwritten
		 * in place.
		 */
		public void copyEntriesfromOpmToApmKeystore() {
		    String itomKeyStoreFilePath = this.keyStoreFile;
		    String itomKeyStorePassword = this.keyStorePass;
		    String apmKeyStoreFilePath = RequestUtil.APM_KEYSTORE_FILE;
		    String apmKeyStorePassword = AMSecurityUtil.getAppmanagerKeyStorePassword(true);
		    apmKeyStorePassword = (apmKeyStorePassword != null) ? apmKeyStorePassword : "appmanager";
		    String keyStoreType = null;
		    FileInputStream fis = null;
		    FileOutputStream fos = null;
		    StartUtil.printStr("PKCS12 to JKS conversion started | java.version : " + System.getProperty("java.version"));
			try{
				keyStoreType = getKeystoreType(itomKeyStoreFilePath, itomKeyStorePassword);
				keyStoreType = (keyStoreType != null) ? keyStoreType : KeyStore.getDefaultType();
				// BCFKS stores need the BC FIPS provider registered before KeyStore.getInstance;
				// without it that type is not found.
				if (keyStoreType.equalsIgnoreCase("BCFKS") && Security.getProvider("BCFIPS") == null) {
	                Security.addProvider(new BouncyCastleFipsProvider());
	            }
				KeyStore itomKeystore = KeyStore.getInstance(keyStoreType);
				try{
					fis = new FileInputStream(itomKeyStoreFilePath);
					itomKeystore.load(fis, itomKeyStorePassword.toCharArray());
				}catch (Exception e) {
					e.printStackTrace();
					StartUtil.printStr("PKCS12 to JKS conversion failed | Error while loading PKCS12 keystore");
					return;
				}finally {
					fis.close();
				}
				keyStoreType = getKeystoreType(apmKeyStoreFilePath, apmKeyStorePassword);
				keyStoreType = (keyStoreType != null) ? keyStoreType : KeyStore.getDefaultType();
				KeyStore appmanagerKeystore = KeyStore.getInstance(keyStoreType);
				try{
					fis = new FileInputStream(apmKeyStoreFilePath);
					appmanagerKeystore.load(fis, apmKeyStorePassword.toCharArray());
				} catch (Exception e) {
					e.printStackTrace();
					// A missing APM keystore is started empty; an unreadable one is left
					// uninitialized, so the later entry writes fail and end in the outer catch.
					StartUtil.printStr("APM KeyStore file not found.");
					if (!new File(apmKeyStoreFilePath).exists()) {
						appmanagerKeystore.load(null, null);
					}
				} finally {
					fis.close();
				}
				
				String aliasName = null;
				int aliasCount = 0;
				Enumeration<String> aliases = itomKeystore.aliases();
				while (aliases.hasMoreElements()) {
					String alias = aliases.nextElement();
					aliasName = alias;
					aliasCount++;
					
				    if (itomKeystore.isKeyEntry(alias)) {
				        // The cast expects key entries to be private-key entries; any other key
				        // entry throws ClassCastException and ends the copy in the outer catch
				        // before anything is stored.
				        KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) itomKeystore
				                .getEntry(alias, new KeyStore.PasswordProtection(itomKeyStorePassword.toCharArray()));
				        PrivateKey privateKey = pkEntry.getPrivateKey();
				        Certificate[] chain = pkEntry.getCertificateChain();
				        appmanagerKeystore.setKeyEntry(alias, privateKey, apmKeyStorePassword.toCharArray(), chain);
				    } else if (itomKeystore.isCertificateEntry(alias)) {
				        Certificate cert = itomKeystore.getCertificate(alias);
				        appmanagerKeystore.setCertificateEntry(alias, cert);
				    }
				}
				// Only a single-alias source sets opmSslAliasName: one entry "x" yields "x", while
				// two entries leave the field as it was.
				if(aliasCount == 1 && aliasName != null && !aliasName.isEmpty()) {
					opmSslAliasName = aliasName;
				}
							
				
				try {
					// Opening the stream truncates the existing file at once, so a failure inside
					// store leaves it empty or partial.
					fos = new FileOutputStream(apmKeyStoreFilePath);
					appmanagerKeystore.store(fos, apmKeyStorePassword.toCharArray());
				} catch (Exception e) {
					e.printStackTrace();
					StartUtil.printStr("PKCS12 to JKS conversion failed | Error while saving JKS keystore");
					return;
				} finally {
					fos.close();
				}
				StartUtil.printStr("PKCS12 to JKS conversion completed successfully." + " | APM KeyStore File : " + apmKeyStoreFilePath);
			}catch (Exception e) {
				e.printStackTrace();
				StartUtil.printStr("PKCS12 to JKS conversion failed.");
			}
		}		

		/**
		 * Tries JKS, PKCS12 and BCFKS in that order, each time opening a fresh stream and loading
		 * with the password; the first type that loads is returned. If none loads, null is
		 * returned and callers substitute KeyStore.getDefaultType.
		 */
		private String getKeystoreType(String keyStoreFilePath, String keyStorePassword) {
		    try {
		    	String[] types={"JKS","PKCS12","BCFKS"};
		    	FileInputStream fis = null;
		    	for(String type : types) {
		    		if (type.equalsIgnoreCase("BCFKS") && Security.getProvider("BCFIPS") == null) {
			            Security.addProvider(new BouncyCastleFipsProvider());
			        }
		    		try{				
		    		fis = new FileInputStream(keyStoreFilePath);	
		    		KeyStore keystore = KeyStore.getInstance(type);
		    		keystore.load(fis, keyStorePassword.toCharArray());
		    		StartUtil.printStr("Keystore type found: " + type + " | KeyStoreFilePath: " + keyStoreFilePath);
		    		return type;
		    		}
		    		catch (Throwable t){
		    			t.printStackTrace();
		    			StartUtil.printStr("Keystore type " + type + " did not match. Trying next type... | KeyStoreFilePath: " + keyStoreFilePath);
		    		} finally {
				        if (fis != null) {
				            fis.close();
				        }
				    }
		    	}
		    }catch (Throwable t) {
		    	t.printStackTrace();
		    	StartUtil.printStr("Error while determining keystore type. KeyStoreFilePath: " + keyStoreFilePath);
		    }		    
			StartUtil.printStr("Unknown keystore type. KeyStoreFilePath: " + keyStoreFilePath);
		    return null;
		}
	}

	/**
	 * Builds "?k1=v1&k2=v2" from props, skipping values that are null, empty or the literal string
	 * "null", and encoding values but not keys as UTF-8. Example: {a="x y", b=""} gives "?a=x+y".
	 * Order follows stringPropertyNames, a set with no defined order. Null props, or props with no
	 * usable value, give "".
	 */
	public static String getQueryString(Properties props){
		StringBuilder query = new StringBuilder();
		int i=0;
		if(props != null){
			Set<String> keys = props.stringPropertyNames();
			for (String key : keys) {
				if((props.getProperty(key) != null) && (!props.getProperty(key).isEmpty()) && (!props.getProperty(key).equals("null"))){
					String value = "";
					try {
						value = URLEncoder.encode(props.getProperty(key), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					query.append(i == 0 ? "?" : "&");
					query.append(key).append("=").append(value);
					i++;
				}
			}
		}
		else{ //No I18N
			return "";
		}
		return query.toString();
	}

	/**
	 * Reading the status code sends the request if it has not been sent. 2xx replies are read from
	 * the input stream, gunzipped when Content-Encoding is gzip; other statuses read the error
	 * stream without gunzipping. Lines are decoded with the platform default charset and each gets
	 * a trailing "\n", so "a\r\nb" becomes "a\nb\n".
	 */
	public static String getResponseString(HttpURLConnection connection) throws Exception {
		int responseCode = connection.getResponseCode();
		String contentEncoding = connection.getHeaderField("Content-Encoding");
		InputStream inputStream;
		if (responseCode >= 200 && responseCode < 300) {
			if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
				inputStream = new GZIPInputStream(connection.getInputStream());
			} else {
				inputStream = connection.getInputStream();
			}
		} else {
			inputStream = connection.getErrorStream();
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder response = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			response.append(line).append("\n");
		}
		reader.close();
		return response.toString();
	}

}
