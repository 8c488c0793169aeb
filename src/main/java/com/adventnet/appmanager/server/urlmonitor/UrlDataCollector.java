/*
 * Runs one HTTP(S) check for a URL monitor and turns the result into an UrlData record holding
 * availability, response time, a timing break-up, content length change and a reason.
 * setProperties reads the stored credentials and monitor settings into a Hashtable of short keys.
 * getUrlData hands that table to URLDataCollector, reads the XML summary it returns, and applies
 * thresholds, content checks and response-code rules; it may call itself once more when
 * verify-on-error is set. Steps of a URL sequence share cookies and dynamic parameters through
 * static maps keyed by sequence id, so each step reads what the step before it stored.
 */
package com.adventnet.appmanager.server.urlmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlData;
import com.adventnet.appmanager.server.framework.datacollection.UrlSequence;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SAMLAuthenticatorUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.calvodex.eum.url.httpclient.Cookie;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.util.Translate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Type;
import org.xml.sax.InputSource;

public class UrlDataCollector {

	/**
	 * TEXT_PARAM_START therefore reads "TEXT:-:".
	 */
	public static final String TEXT_PARAM_DELIMITTER = ":-:";
	public static final String TEXT_PARAM_START = "TEXT" + TEXT_PARAM_DELIMITTER;

	/**
	 * Separates a header name from its value inside the stored custom-header string; whole headers
	 * are joined with "#".
	 */
	private static final String HEADERS_DELIMITTER = "_sep_";

    /**
     * Maps the calling thread's hashCode, boxed as Long, to the URL id that thread is collecting;
     * getUrlData writes an entry on each run.
     */
    public static Hashtable threadurlid = new Hashtable();
    static Log log1 = LogFactory.getLog("UrlDataCollector");
    /**
     * Dynamic parameters returned by the collector for a URL sequence, keyed by the sequence id as
     * text, so the next step of the same sequence gets them back in its config. Access is guarded
     * by synchronizing on the map itself.
     */
    public static HashMap<String, HashMap> dynamicparams = new HashMap<String, HashMap>();
    /**
     * Cookies returned by the latest step of each URL sequence, keyed by sequence id and guarded
     * by synchronizing on the map; getUrlData filters them by host before sending them on.
     */
    public static HashMap<Integer, List<Cookie>> dynamicHeaders = new HashMap<Integer, List<Cookie>>();

    /**
     * Entry for a first attempt with no context, so a failed check may be retried once when
     * verify-on-error is set.
     */
    public static UrlData getUrlData(UrlConfiguration urlconf) throws Exception {
          return getUrlData(urlconf, true, null);
    }

    /**
     * Same as the one-argument form, but also passes a context string, which setProperties stores
     * under "context".
     */
    public static UrlData getUrlData(UrlConfiguration urlconf, String context) throws Exception {
          return getUrlData(urlconf, true, context);
    }

	/**
	 * Builds the collector's configuration table. Credentials come from AM_URL, and a Basic
	 * Authorization value is derived from them. Proxy use is decided from the URL's host and
	 * canonical name, and the other keys copy the monitor's method, timeout, user agent, headers,
	 * SSL, HTTP version and client-certificate settings. It may also append an Authorization
	 * header to urlconf's custom headers, which getUrlData reads afterwards.
	 */
	public static Hashtable<String, Object> setProperties(UrlConfiguration urlconf, String context) throws Exception {
		ResultSet rs = null;
		String password = "";
		String username = "";
		String domain = "";
		Hashtable<String, Object> config = new Hashtable<String, Object>();

		// The password column is decoded by the database helper; on PostgreSQL it is then read as
		// bytes, elsewhere as a string.
		String query = "select USERID," + DBQueryUtil.decodeBytes("PASSWORD") + " as  PASSWORD from AM_URL where URLID =" + urlconf.getURLID();
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				username = rs.getString("USERID");
				if(username!=null&&username.indexOf("\\")!=-1){
					String userdomainName[]=username.split("\\\\");
					domain= userdomainName[0];
					username = userdomainName[1];
					config.put("ntlmdomain", domain);
					AMLog.audit("URl Info : " + urlconf.getURL() + "|" + username+"|"+domain);
				}
				if (DBQueryUtil.isPgsql()) {
					password = new String(rs.getBytes("PASSWORD"));
				} else {
					password = rs.getString("PASSWORD");
				}
			}

		} catch (Exception ex) {
			// A failed lookup is only printed; the method goes on with an empty user and password,
			// so no credential keys are added.
			ex.printStackTrace();
		} finally {
			try {

				AMConnectionPool.closeStatement(rs);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		String authorizationHeader = "";
		// The literal text "null" counts as no user, like null and "".
		if (username != null && !"null".equalsIgnoreCase(username) && !"".equals(username)) {
			config.put("un", username);
			config.put("ps", password);
			// The header value is "Basic " plus Base64 of "user:password". For example, "u:p"
			// encodes to "dTpw", giving "Basic dTpw". The bytes come from the platform default
			// charset.
			if(password!=null && password.length()>0)
			{
				StringBuilder base64HeaderValue = new StringBuilder();
				base64HeaderValue.append(username).append(":").append(password);
				byte[] encodedBytes = Base64.encodeBase64(base64HeaderValue.toString().getBytes());
				String encodedVal = new String(encodedBytes);
				authorizationHeader =  new StringBuilder().append("Basic ").append(encodedVal).toString();
			}
		}
		// A malformed URL throws here and leaves setProperties, so getUrlData fails before
		// reaching its own try block.
		String urlhostname = new URL(urlconf.getURL()).getHost();
		String fqdnHostName = urlhostname;
		// If resolution fails, the plain host name is passed for both arguments of the proxy
		// check.
		try {
			fqdnHostName = InetAddress.getByName(urlhostname).getCanonicalHostName();
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		AMLog.info("UrlDataCollector : isProxyRequired : URL Host =====>" + urlhostname +" getCanonicalHostName ======>" + fqdnHostName + " For URL ===> "+urlconf.getURL());
		if (ProxyUtil.isProxyRequired(urlhostname, fqdnHostName)) {
			config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
			Properties proxyprop = ProxyUtil.getProxyProps(true);
			config.put("proxyHost",proxyprop.getProperty("host"));
			config.put("proxyPort", proxyprop.getProperty("port"));
			config.put("proxyUsername", proxyprop.getProperty("username"));
			config.put("proxyPassword", proxyprop.getProperty("password"));
		} else {
			config.put("isProxyRequired", String.valueOf(Boolean.FALSE));
		}
		config.put("webContent", "yes");
		config.put("a", urlconf.getURL());
		config.put("mt", "URL");
		config.put("mid", String.valueOf(urlconf.getURLID()));

		String method = urlconf.getMETHOD();
		String payloadType = urlconf.getPayloadType();
		// Method "P" with payload type "X" or "J" sends the payload type itself as the method
		// code. Any other combination keeps the method, and payload type "T" is then flagged under
		// "rbc".
		if("P".equalsIgnoreCase(method) && (("X".equalsIgnoreCase(payloadType)) || ("J".equalsIgnoreCase(payloadType)))){
			config.put("m",payloadType);
		}else{
			config.put("m",urlconf.getMETHOD());
			if("T".equalsIgnoreCase(payloadType)){
				config.put("rbc",payloadType);
			}
		}

		// The 120 default survives only if reading the timeout throws. Example: a 30000 ms timeout
		// becomes "30", which also feeds "sotimeout"; a timeout under 1000 ms yields "0".
		int pollinterverl = 120;
		try {
			pollinterverl = (urlconf.getTimeout()) / 1000;
		} catch (Exception e) {
			AMLog.debug("UrlDataCollector.setProperties() : exception in parsing poll interval");
		}
		config.put("t", String.valueOf(pollinterverl));
		if(context != null) {
			AMLog.info("UrlDataCollector : setProperties : Context for " + urlconf.getURL() + " is " + context);
			config.put("context", context);
		}
		// Creation time of this configuration, as millisecond text.
		config.put("ct", String.valueOf(System.currentTimeMillis()));
		// An empty or unset user agent falls back to the platform default. setCustomHeaders may
		// later replace that default with a User-Agent header.
		String ua = urlconf.getUserAgent() != null && !"".equals(urlconf.getUserAgent())?urlconf.getUserAgent():Constants.getHttpClientUserAgent();
		config.put("ua", ua);
		String customHeaders = "";
		if (urlconf.getCustomHeaders() != null && urlconf.getCustomHeaders().length() > 0) {
			config.put("sendHeaders", String.valueOf(Boolean.TRUE));
			customHeaders = urlconf.getCustomHeaders();
			// Three conditions must hold: an Authorization value exists, the stored headers carry
			// no Authorization entry, and the global basic-auth header option is on. The value is
			// then appended as "#Authorization_sep_Basic ..." and written back to urlconf, so
			// setCustomHeaders in getUrlData sends it with the other headers.
			if(authorizationHeader.length() > 0 && !customHeaders.contains("Authorization"+HEADERS_DELIMITTER) && DBUtil.getGlobalConfigValueasBoolean("am.url.basic.auth.credentials.header"))
			{
				customHeaders = customHeaders +"#"+"Authorization"+HEADERS_DELIMITTER+authorizationHeader;
				urlconf.setCustomHeaders(customHeaders);
			}
		} else if(authorizationHeader.length() > 0 && DBUtil.getGlobalConfigValueasBoolean("am.url.basic.auth.credentials.header")) {
			// With no stored headers, the Authorization value goes straight into "hn" and "hv" as
			// the only header.
			config.put("sendHeaders", String.valueOf(Boolean.TRUE));
			config.put("hn", "Authorization");
			config.put("hv", authorizationHeader);
		}else{
			config.put("sendHeaders", String.valueOf(Boolean.FALSE));
		}
		config.put("ds", "");
		config.put("enabledns", String.valueOf(Boolean.FALSE));
		config.put("sotimeout", String.valueOf(pollinterverl));
		config.put("userroles", "ENTUSER");
		config.put("locid", "1");
		config.put("log", "1");
		// The verify-on-error flag doubles as the retry setting, stored as "true" or "false".
		config.put("retry", String.valueOf(urlconf.getVerifyerror()));
		config.put("isRemoteAgent", String.valueOf(Boolean.FALSE));
		config.put("retryDelay", "5");
		if (urlconf.getQUERYSTRING() != null) {
			config.put("PD", urlconf.getQUERYSTRING());
		}
		config.put("currentstatus", String.valueOf(1));
		config.put("keyword_case", "-1");
		// The regular expression is handed to the collector only when the availability string is
		// marked as regex; getUrlData then reads the outcome from the regex_check attribute.
		if(urlconf.isRegEx()) {
			config.put("regex",urlconf.getAVAILABILITYSTRING());
		} else {
			config.put("regex","");
		}
		config.put("regex_alert",String.valueOf(2));
		config.put("acc","");
		config.put("avail_alert",String.valueOf(2));
		config.put("ucc","");
		config.put("unavail_alert",String.valueOf(2));
		// ssl protocol
		if(Constants.isValidProtocolVersion(urlconf.getSslVersion())) {
			// Only versions accepted by Constants are passed; otherwise the key stays absent and
			// the collector uses its own default.
			config.put("ssl_protocol",urlconf.getSslVersion());
		}
		// httpclient version
		config.put("clientversion",5);
		
		if (Constants.isValidHTTPProtocolVersion(urlconf.getHttpVersion())) {
			config.put("httpversion", urlconf.getHttpVersion());
		}
		
		// These defaults are replaced below only when a certificate is enabled, or when a name or
		// password is set.
		config.put("client_cert",Boolean.toString(Boolean.FALSE));
		config.put("client_cert_name","");
	    config.put("client_cert_pass","");

		// client certification
		if(urlconf.getClientCertEnabled() != Boolean.FALSE) {
			config.put("client_cert",Boolean.toString(urlconf.getClientCertEnabled()));
		}
		  if (urlconf.getClientCertName() != null && !"".equals(urlconf.getClientCertName())) {
			  config.put("client_cert_name", urlconf.getClientCertName());
		  }

		  if (urlconf.getClientCertPassword() != null && !"".equals(urlconf.getClientCertPassword())) {
			  config.put("client_cert_pass", urlconf.getClientCertPassword());
		  }

		// Replaces the "log" value set earlier: "1" only at log level 4, "0" otherwise.
		if (AMLog.getLogLevel() == 4) {
            config.put("log", "1");
        } else {
            config.put("log", "0");
        }
		// enable HTTP payload printing
		config.put("printPayload", Boolean.TRUE);
		// These flags, like printPayload, are Boolean objects rather than text, and clientversion
		// is an Integer.
		config.put("encodedPostPayload", Boolean.TRUE);
		config.put("encodeQueryParams", Boolean.FALSE);
		return config;
	}
    
  /**
   * Performs one check and returns its UrlData. The collector runs with the table from
   * setProperties plus cookies, dynamic parameters and parsed custom headers. Its XML summary
   * supplies the response code, time and break-up. Internal codes, content length, thresholds,
   * match strings and the regex result then decide availability and reason. Exceptions from
   * setProperties leave this method. Those raised inside the main try become a reason and a
   * response link, and availability then depends on the reference URL held in UrlCheck.
   */
  public static UrlData getUrlData(UrlConfiguration urlconf, boolean firsttime, String context) throws Exception {

  	Hashtable config = setProperties(urlconf, context);

  	HashMap<String, Object>  hm= new HashMap<String, Object>();
  	int responsecode = 0;
      int responsetime = 0;
      String htmlresponse = null;
      String response = null;
      String charset = null;
      long collectionTime = System.currentTimeMillis();
      long contentsttime = 0;
      long contentendtime = 0;
      long getdatasttime = 0;
	  long seqdctime = 0;
      long getdataendtime = 0;

      String url = urlconf.getURL();
      boolean first = false;
      boolean sequence = false;
      UrlSequence us = null;
      Hashtable disableTable = EnterpriseUtil.getDisableTable();
      // Debug output for a normal response body, the response link, is built only when the disable
      // table holds "true" for this key.
      boolean isDebugEnabled = "true".equals(disableTable.get("HTTP(S) URLs#URLDEBUG"));

      /*for error message, if any*/
      String errorMSG = null;
      String currURLID = String.valueOf(urlconf.getURLID());
      // Set when the reference URL in UrlCheck is unreachable; the previous availability and
      // reason from the database are then reused in place of this run's.
      boolean retainData = false;

      String resp_url = "";
	  List<Cookie> cookie=null;
	  // For a single URL using SAML, a session is fetched, and only its cookies whose domain
	  // equals the URL host are sent. A failure here is logged and the check goes on without
	  // cookies.
	  if(!(urlconf instanceof UrlSequence) && "saml".equals(urlconf.getCmType())) {
		  try {
			  HashMap<String, Object> authResponse = SAMLAuthenticatorUtil.getSession(urlconf.getCMValue());
			  if (!authResponse.isEmpty() && "success".equals(authResponse.get("subject")) && authResponse.containsKey("cookies")) {
						  List<Cookie> urlCookies = new ArrayList<>();
						  Object obj = authResponse.get("cookies");
						     cookie = (List<Cookie>) obj;
						  if (cookie != null && cookie.size() > 0) {
							  // Cookies are walked from last to first, so later entries lead the
							  // list that is sent.
							  ListIterator<Cookie> iterator = cookie.listIterator(cookie.size());
							  Cookie cookieObj = null;
							  URI uri = new URI(url);
							  String host = uri.getHost();
							  while (iterator.hasPrevious()) {
								  cookieObj = iterator.previous();
								  if(host.equalsIgnoreCase(cookieObj.getDomain())) {
									  urlCookies.add(cookieObj);
								  }
							  }
						  }

						  // An empty list is still stored when no cookie matches the host.
						  config.put("cookie", urlCookies);
			  }
		  }catch (Exception e){
			  e.printStackTrace();
			  AMLog.debug("Exception occured while performing SAML Authentiction : "+e.getMessage());
		  }
	  }
      // Sequence steps report under the "URL-SEQ" type and pick up the state stored by earlier
      // steps of the same sequence.
      if (urlconf instanceof UrlSequence) {
          config.put("mt", "URL-SEQ");
          sequence = true;
          us = (UrlSequence) urlconf;
		  synchronized (dynamicparams) {
		  // Parameters stored by a previous step are passed on only if that map holds at least one
		  // entry.
		  if (dynamicparams.containsKey("" + us.seqid)) {
			  HashMap dynamicparamsList = dynamicparams.get("" + us.seqid);
			  if (dynamicparamsList.size() > 0) {
				  config.put("dynamicparams", dynamicparamsList);
			  }
		  }
		  }
		  seqdctime = us.coltime;
		  AMLog.debug("UrlDataCollector : getUrlData : URl Sequence " + url + "started @@==>" + seqdctime);

		   AMLog.debug("UrlDataCollector : getUrlData : URL is " + url + " is first url " + us.isFirstUrl);
          first = us.isFirstUrl;
          List<Cookie> cachedCookies;
          // Only the map lookup is synchronized; the cached list itself is read outside the lock.
          synchronized (dynamicHeaders) {
              cachedCookies = dynamicHeaders.get(us.seqid);
          }
              if (cachedCookies != null) {
                  List<Cookie> cookies = cachedCookies;
                  ListIterator<Cookie> itr = cookies.listIterator(cookies.size());
                  Cookie cookieObj = null;
				  URI uri = new URI(url);
				  String host = uri.getHost();
				  String cookieName="";
				  List<Cookie> cookiesForURL = new ArrayList<Cookie>();

                  // Walking from last to first, a cookie is kept when its domain equals the URL
                  // host and its name differs from the last cookie kept. Example: names [a, b, a]
                  // read backwards keep a, b and a again, since only back-to-back repeats of a
                  // name are dropped.
                  while(itr.hasPrevious()) {
                      cookieObj = itr.previous();

					  /**
					   * Avoid duplicate Cookies
					   */
					  if(host.equalsIgnoreCase(cookieObj.getDomain())
							  && !cookieName.equalsIgnoreCase(cookieObj.getName()))
					  {
						  cookieName = cookieObj.getName();
						  cookiesForURL.add(cookieObj);
					  }
                  }
				  AMLog.debug("UrlDataCollector : Cookie for URL: ["+currURLID+"] Value: "+cookiesForURL.toString());

				  if(cookiesForURL.size()>0) {
					  config.put("cookie", cookiesForURL);
				  }
              }
      }
      if (!firsttime)
  	   AMLog.info("UrlDataCollector : getUrlData : This methid is called for " + url + " secondtime due to verify error option");
      int urlid = urlconf.getURLID();
      // Must run after setProperties, which may have added an Authorization header to urlconf's
      // headers. setCustomHeaders turns the string into "hn" and "hv" and may replace "ua".
      if (urlconf.getCustomHeaders() != null && urlconf.getCustomHeaders().length() > 0) {
          setCustomHeaders(urlconf.getCustomHeaders(), config);
      }
      // A thread's hashCode is the key, so repeated runs on the same thread overwrite that
      // thread's entry.
      threadurlid.put(new Long(Thread.currentThread().hashCode()), new Long(urlid));

      int available = 1;
      // HTML entities in the stored match strings are decoded before any content comparison.
      String availablity = Translate.decode("" + urlconf.getAVAILABILITYSTRING());
      String unavailability = Translate.decode("" + urlconf.getUnAvailabilityString());
      boolean isCaseSensitive = urlconf.isCaseSensitive();
      boolean isRegEx = urlconf.isRegEx();

      long pollinterval = urlconf.getPollInterval();
      // Wall-clock start; RespTime uses it only when the collector reports no positive response
      // time.
      long starttime = System.currentTimeMillis();
      long nextpoll = starttime + pollinterval;
      boolean verify = urlconf.getVerifyerror();
      String reason = null;

      String message = null;

      // The reachability check uses the URL name and flag held statically in UrlCheck, read once
      // here and again after an exception.
      String urlname = UrlCheck.urlname;
      boolean isurl = false;
      boolean isenabled = UrlCheck.urlenabled;
      Properties proxy = new Properties();

      long preLen = 0;
      long curLen = 1;
      long lenDiff = 0;

      int dnstime = 0;
      int connectiontime = 0;
      int firstbytetime = 0;
      int lastbytetime = 0;

      boolean regExMatched = true;
      try {
          URLDataCollector urldc = new URLDataCollector();
		  if (AMLog.getLogLevel() == 4) {
			  AMLog.info("UrlDataCollector : getUrlData : URL id : "+String.valueOf(urlconf.getURLID()));
		  }
		  // startDatacollection performs the request. Its result map carries "xmlResponse",
		  // "htmlresponse", "httpMessage", "cookies", "error_code" and "exErrMsg", which are read
		  // below.
		  hm = urldc.startDatacollection(config);

		  // Stores the collector's new dynamic parameters and cookies for this sequence, replacing
		  // the previous step's values, so the next step sends them.
		  if (urlconf instanceof UrlSequence) {
			  if (urldc.getDynamicProps() != null) {
				  HashMap moddynamicparamList = urldc.getDynamicProps();
				  synchronized (dynamicparams) {
					  dynamicparams.put("" + us.seqid, moddynamicparamList);
				  }
			  }
			  List<Cookie> cookies = (List<Cookie>) hm.get("cookies");
			  if (cookies != null){
				  synchronized (dynamicHeaders) {
					  dynamicHeaders.put(us.seqid, cookies);
					  AMLog.info("UrlDataCollector : getUrlData : Monitor: " + "[" + urlconf.getURLID() + "]"+" Dynamic Header Cache : "+dynamicHeaders.toString());
				  }
			  }
		  }
		   // Parses the collector's XML summary; availability is read from it only when the
		   // response code is 0. A parse or number failure is printed, and any value not yet read
		   // keeps its default: code 0, time 0, available 1, regExMatched true.
		   try{
			  String xmlResponse = (String)hm.get("xmlResponse");
			  DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
			  InputSource is = new InputSource(new StringReader(xmlResponse));
			  Document doc = builder.parse(is);
			  Element docEle = doc.getDocumentElement();
			  responsecode = Integer.parseInt(docEle.getAttribute("responseCode"));
			  responsetime = Integer.parseInt(docEle.getAttribute("responseTime"));
			  if (responsecode == 0) {
				  available = Integer.parseInt(docEle.getAttribute("availability"));
			  }
			  dnstime = Integer.parseInt(docEle.getAttribute("dnstime"));
			  connectiontime = Integer.parseInt(docEle.getAttribute("connectiontime"));
			  firstbytetime = Integer.parseInt(docEle.getAttribute("firstbytetime"));
			  lastbytetime = Integer.parseInt(docEle.getAttribute("lastbytetime"));
			  if (responsetime < dnstime + connectiontime + lastbytetime) {
				  dnstime = -1;
				  connectiontime = -1;
				  firstbytetime = -1;
				  lastbytetime = -1;
			  }

			  dnstime = Integer.parseInt(doc.getDocumentElement().getAttribute("dnstime"));
			  connectiontime = Integer.parseInt(doc.getDocumentElement().getAttribute("connectiontime"));
			  firstbytetime = Integer.parseInt(doc.getDocumentElement().getAttribute("firstbytetime"));
			  lastbytetime = Integer.parseInt(doc.getDocumentElement().getAttribute("lastbytetime"));
			  // A regex_check of "true" makes regExMatched false, which later marks the URL down.
			  regExMatched = !(Boolean.parseBoolean(docEle.getAttribute("regex_check")));


		  }
		  catch(Exception exp){
			  exp.printStackTrace();
		  }	  
		  // With the global DNS-cache option disabled, a fresh A-record lookup is timed. It
		  // replaces the collector's DNS time and shifts the response time by the difference.
		  // Example: a 500 ms response with 20 ms DNS and a 50 ms lookup gives 530 ms and DNS 50
		  // ms. A lookup that fails or takes 0 ms leaves both values unchanged.
		  if(DBUtil.getGlobalConfigValueasBoolean("am.url.monitor.dns.cache.disabled")){
			  long startTime = 0;
			  long endTime = 0;
			  try {
				  startTime = System.currentTimeMillis();
				  Lookup lookup = new Lookup(new URL(url).getHost(), Type.A);
				  lookup.run();
				  endTime = System.currentTimeMillis();
			  } catch (Exception e) {
				  AMLog.debug("UrlDataCollector : getUrlData : Monitor: " + "[" + urlconf.getURLID() + "]"+" Exception while DNS resolve : "+e.getMessage());
			  }
			  if (startTime > 0 && endTime > 0) {
				  Long dnsTime = endTime - startTime;
				  if (dnsTime > 0) {
					  responsetime += (dnsTime - dnstime);
					  dnstime = dnsTime.intValue();
				  }
			  }
		  }

		  long endtime = System.currentTimeMillis();
		  getdatasttime = System.currentTimeMillis();
		  htmlresponse = (String) hm.get("htmlresponse");
		  String httpMessage = (String)hm.get("httpMessage");
          AMLog.info("UrlDataCollector : getUrlData : URL id : "+String.valueOf(urlconf.getURLID())+"  Response Code :"+responsecode+" | httpMessage="+httpMessage);
          getdataendtime = System.currentTimeMillis();
		// Two cases count as available with a code-based reason: code 615 whose HTTP message lacks
		// "peer not authenticated", and 614 when the global 614 option is on. Current length is
		// taken as 0 and the change as the previous length, and only the length and timing
		// thresholds run. The content checks, retries and response-code handling of the else
		// branch are skipped.
		if((responsecode == 615 && !(httpMessage.toLowerCase().contains("peer not authenticated"))) || (DBUtil.getGlobalConfigValueasBoolean("am.url.include.614.check")&& responsecode == 614)){
		    available = 1;
			reason = getResponseCodeReason(responsecode);
			ResultSet rs =null;
			try{
					// Only the newest AM_URLData row is needed; getTopNValues limits the query to
					// one row in the syntax of the database in use.
					String query1 = "select CONTENTLENGTH,COLLECTIONTIME from AM_URLData where URLID=" + urlid + " ORDER BY COLLECTIONTIME DESC";
					query1 = DBQueryUtil.getTopNValues(query1, 1);
					rs = AMConnectionPool.executeQueryStmt(query1);
					String lastdate = "";
					if (rs.next()) {
						preLen = rs.getLong("CONTENTLENGTH");
						lastdate = rs.getString("COLLECTIONTIME");
						FormatUtil fu = new FormatUtil();
						String ldate = fu.formatDT(lastdate);
						curLen = 0;
						lenDiff = preLen;
						message = "<span></span>" + FormatUtil.getString("am.webclient.urlmonitor.contentsize.alarm.msg",
								new String[]{"" + lenDiff, "" + curLen, new Date(System.currentTimeMillis()).toString(), "" + preLen, ldate});
					}

					// If no earlier row exists, preLen and lenDiff stay 0 and message stays null
					// for these calls.
					new AMThresholdApplier().applyThreshold(urlid, 412, preLen, collectionTime);
					//Check the Threshold for content length change
					new AMThresholdApplier().applyThreshold(urlid, 413, lenDiff, collectionTime, message);
					//Thresholds for the response time break-up metrics
					new AMThresholdApplier().applyThreshold(urlid, 53005, dnstime, collectionTime, message);
					new AMThresholdApplier().applyThreshold(urlid, 53006, connectiontime, collectionTime, message);
					new AMThresholdApplier().applyThreshold(urlid, 53007, firstbytetime, collectionTime, message);
					new AMThresholdApplier().applyThreshold(urlid, 53008, lastbytetime, collectionTime, message);


			}catch(Exception e){
					e.printStackTrace();
			}finally {
					try{
						AMConnectionPool.closeStatement(rs);
					}catch(Exception exc){
						exc.printStackTrace();
					}
			}
		}	  	
        else{
		String errMsg = "";
		String resp_url_errMsg = "";
					
		// A non-empty body becomes the response that the content checks below search.
		if (htmlresponse != null && !("".equalsIgnoreCase(htmlresponse))) {
			response = htmlresponse;
			if(isDebugEnabled) {
				resp_url = GenURLForHTML.getURLResponse(response, sequence, seqdctime, urlid, isInternalResponseCode(responsecode)?-1:responsecode);
			}
		}
		else {
			// The collector's error code picks a resource key. When FormatUtil returns the key
			// unchanged, no text exists for it and key "600" is used instead. errMsg holds an
			// HTML-encoded form for the reason, and resp_url_errMsg a raw form for the response
			// link.
			String errorCodeKey = "eum.dc.errorcode."+hm.get("error_code");
			if (errorCodeKey.equals(FormatUtil.getString(errorCodeKey))) {
				errorCodeKey = "600";
			}
			errMsg = FormatUtil.getString(errorCodeKey, new String[]{AMSecurityUtil.encodeHTML(url)})+". "+ AMSecurityUtil.encodeHTML((String) hm.get("exErrMsg"));
			resp_url_errMsg = FormatUtil.getString(errorCodeKey, new String[]{url})+". "+ (String) hm.get("exErrMsg");
			if(responsecode == 613){
				// Example: a 30000 ms timeout is shown as 30 seconds; a timeout of 0 or less is
				// shown as 120.
				int timeout = urlconf.getTimeout() > 0 ? (urlconf.getTimeout())/1000 : 120;
				resp_url_errMsg = FormatUtil.getString("Error")+" : "+FormatUtil.getString("613.timeout", new String[]{String.valueOf(timeout)});
				errMsg = resp_url_errMsg;
			}else if(responsecode == 614){
				resp_url_errMsg = FormatUtil.getString("Error")+" : "+ FormatUtil.getString("614");
				errMsg = resp_url_errMsg;
			}
			resp_url = GenURLForHTML.getURLResponse(resp_url_errMsg, sequence, seqdctime, urlid, -1);
		}
		  contentsttime = System.currentTimeMillis();
		  contentendtime = System.currentTimeMillis();


		  long contenttime = contentendtime - contentsttime;
		  long getdatatime = getdataendtime - getdatasttime;
		  endtime = endtime + contenttime + getdatatime;

		  AMLog.debug("UrlDataCollector : getUrlData : URL : " + url + " Response Code is : " + responsecode);

		  // For a response code from 201 to 599 with a match string set, the response link is
		  // rebuilt from the body with the real code, replacing any debug link made above.
		  if (available != 0 && availablity != null && availablity.length() > 0) {
			  if (responsecode > 200 && responsecode < 600) {
				  //Response need to be generated for availablity checks
				  resp_url = GenURLForHTML.getURLResponse(response, sequence, seqdctime, urlid, responsecode);
			  }
		  }
		  //Getting size of last polled URL from DB and compare with th current polled values if it changes any more than the deviation then alarm will be generated
		  if (available != 0) {
			  AMLog.info("UrlDataCollector : getUrlData : URL " + url + " Checking for url size contents");
			  ResultSet rs = null;
			  // Compares this body's length with the newest stored length and runs the length and
			  // timing thresholds; with no stored row, none of these thresholds run here.
			  try {
				  String query1 = "select CONTENTLENGTH,COLLECTIONTIME from AM_URLData where URLID=" + urlid + " ORDER BY COLLECTIONTIME DESC";
				  query1 = DBQueryUtil.getTopNValues(query1, 1);
				  rs = AMConnectionPool.executeQueryStmt(query1);
				  String lastdate = "";
				  if (rs.next()) {
					  preLen = rs.getLong("CONTENTLENGTH");
					  lastdate = rs.getString("COLLECTIONTIME");
					  FormatUtil fu = new FormatUtil();
					  String ldate = fu.formatDT(lastdate);
					  curLen = htmlresponse.length();
					  // lenDiff is a whole-number percentage against the stored length. Example:
					  // 2000 before and 2500 now gives (500*100)/2000 = 25; 3000 before and 2000
					  // now gives -33, since integer division rounds toward zero. A stored length
					  // of 0 leaves lenDiff at 0.
					  if (preLen != 0) {
						  lenDiff = ((curLen - preLen) * 100) / preLen;
					  }
					  message = "<span></span>" + FormatUtil.getString("am.webclient.urlmonitor.contentsize.alarm.msg",
							  new String[]{"" + lenDiff, "" + curLen, new Date(System.currentTimeMillis()).toString(), "" + preLen, ldate});

					  AMLog.info("UrlDataCollector : getUrlData : URL " + url + " Calling applythreshod for urlid with responsecode as " + responsecode);

					  new AMThresholdApplier().applyThreshold(urlid, 412, preLen, System.currentTimeMillis());
					  //Check the Threshold for content length change
					  new AMThresholdApplier().applyThreshold(urlid, 413, lenDiff, System.currentTimeMillis(), message);
					  //Thresholds for the response time break-up metrics
					  new AMThresholdApplier().applyThreshold(urlid, 53005, dnstime, collectionTime, message);
					  new AMThresholdApplier().applyThreshold(urlid, 53006, connectiontime, collectionTime, message);
					  new AMThresholdApplier().applyThreshold(urlid, 53007, firstbytetime, collectionTime, message);
					  new AMThresholdApplier().applyThreshold(urlid, 53008, lastbytetime, collectionTime, message);

				  }
			  } catch (Exception e) {
				  e.printStackTrace();
			  } finally {
				  try {

					  AMConnectionPool.closeStatement(rs);
				  } catch (Exception exc) {
					  exc.printStackTrace();
				  }
			  }
		  }
		  
		  AMLog.info("UrlDataCollector.getUrlData() firsttime : "+firsttime+" verify : "+verify+" available : "+available+" urlid : "+urlid+ " URL "+url);
		  // A down result on the first attempt with verify-on-error set triggers one more full
		  // attempt, including a fresh setProperties. That call has firsttime false, so it cannot
		  // retry again from here.
		  if (((firsttime) && (verify)) && (available == 0)) {
			  AMLog.debug("UrlDataCollector : retring the monitor urlid : " + urlid + " URL " + url);
			  UrlData ud = getUrlData(urlconf, false, context);
			  return ud;
		  }
		  if (available != 0) {
			  AMLog.info("UrlDataCollector : getUrlData : URL " + url + " Calling applythreshod for urlid with responsecode as " + responsecode);
			  // The threshold result on the response code decides the outcome. -1 sends the code
			  // through the ranges below, 1 marks the URL down with a reason, and any other value
			  // marks it up. A result of 1 on a first attempt with verify set retries first.
			  available = new AMThresholdApplier().applyThreshold(urlid, 403, responsecode, System.currentTimeMillis());

			  if (((firsttime) && (verify)) && (available == 1)) {
				  AMLog.debug("UrlDataCollector : Response Code : " + responsecode + "Availability" + available + "retring the monitor urlid : " + urlid + " URL " + url);
				  UrlData ud = getUrlData(urlconf, false, context);
				  return ud;
			  }
			  AMLog.info("UrlDataCollector : getUrlData : URL " + url + " Result of applythreshold : " + available);

			  if (available == -1) {
				  // Example: 404 is down with its reason, 302 is up, and 150 or 503 fall through
				  // to the reachability check. A 500 counts in the first range.
				  if (responsecode >= 400 && responsecode <= 500) {
					  available = 0;
					  reason = getResponseCodeReason(responsecode);
				  } else if (responsecode >= 200 && responsecode <= 500) {
					  available = 1;
				  } else {
					  // A reachable reference URL re-arms the mail flag. An unreachable one sends
					  // mail only on the first failure after the flag was armed, and sets
					  // retainData so the previous result is reused. The URL is marked down in
					  // both cases before retainData is applied.
					  if (isenabled) {
						  if (urlname != null) {
							  isurl = UrlCheck.isURLReachable(urlname);
						  }
						  if (isurl) {
							  UrlCheck.tosend = true;
							  available = 0;
						  } else {
							  if (UrlCheck.tosend) {
								  UrlCheck.tosend = false;
								  UrlCheck.sendMailIfCheckFails();
							  }
							  retainData = true;
						  }
						  available = 0;
						  reason = getResponseCodeReason(responsecode);
					  } else {
						  available = 0;
					  }
				  }
			  } else if (available == 1) {
				  available = 0;
				  String responseText = response != null ? response : "";
				  // A 403 whose body mentions "Access" and "Denied" while a proxy is in use gets a
				  // hint about bypassing the proxy. A missing body is read as empty text.
				  if (responsecode == 403 && responseText.indexOf("Access") != -1 && responseText.indexOf("Denied") != -1 && DBUtil.getGlobalConfigValueasBoolean("useproxy")) {
					  reason = FormatUtil.getString(String.valueOf(responsecode))+
							   FormatUtil.getString("am.webclient.proxysetting.bypassproxy.message");
				  } else if (responsecode >= 200 && responsecode <= 500) {
					  reason = getResponseCodeReason(responsecode);
				  } else {
					  if (isenabled) {
						  if (urlname != null) {
							  isurl = UrlCheck.isURLReachable(urlname);
						  }
						  if (isurl) {
							  //URL reachable , send ping failed mail
							  UrlCheck.tosend = true;
							  reason = getResponseCodeReason(responsecode);
						  } else {
							  if (UrlCheck.tosend) {
								  UrlCheck.tosend = false;
								  UrlCheck.sendMailIfCheckFails();
							  }
							  retainData = true;
						  }
						  reason = getResponseCodeReason(responsecode);
					  } else {
						  available = 0;
						  reason = getResponseCodeReason(responsecode);
					  }

				  }

				  // A 503 whose body mentions dns_server_failure while a proxy is in use gets the
				  // do-not-proxy hint, unless previous data is being retained.
				  if (responsecode == 503 && responseText.indexOf("dns_server_failure") != -1 && DBUtil.getGlobalConfigValueasBoolean("useproxy") && !(retainData)) {

					  reason = FormatUtil.getString(String.valueOf(responsecode)) + FormatUtil.getString("am.webclient.proxysetting.donotproxy.message");
				  }
			  } else {
				  available = 1;
			  }
		  } else {

			  // The collector reported the URL down: the reason becomes the error text built above
			  // when there is one, else the reason set so far.
			  if (isenabled) {
				  if (urlname != null) {
					  isurl = UrlCheck.isURLReachable(urlname);
				  }
				  if (isurl) {
					  UrlCheck.tosend = true;
				  } else {
					  if (UrlCheck.tosend) {
						  UrlCheck.tosend = false;
						  UrlCheck.sendMailIfCheckFails();
					  }
					  retainData = true;
				  }
				  reason = "".equals(errMsg)? reason :errMsg ;
			  } else {
				  reason = "".equals(errMsg)? reason :errMsg;
			  }
		  }
		  // Match strings are checked here only when regex is off, with numeric entities turned
		  // into characters first. Every listed string must be present; otherwise the URL is down
		  // and the missing strings appear in the reason.
		  if (available != 0 && availablity != null && availablity.length() > 0 && (!(isRegEx))) {
			  AMLog.info("UrlDataCollector : getUrlData : URL : " + url + " Checking for match contents : " + availablity);

			  if (log1.isDebugEnabled()) {
				  AMLog.debug("UrlDataCollector : getUrlData : Match Content value converted by convertunicode method\n");
				  if (charset == null)
					  AMLog.debug("UrlDataCollector : getUrlData :" + convertUnicode(availablity));
			  }
			  HashMap<String, String> contentCheckResponse = doAvailabilityCheck(response, convertUnicode(availablity), true, isCaseSensitive);
			  if (!Boolean.parseBoolean(contentCheckResponse.get("availabilityStatus"))) {
				  if (isenabled) {
					  if (urlname != null) {
						  isurl = UrlCheck.isURLReachable(urlname);
					  }
					  if (isurl) {
						  UrlCheck.tosend = true;
					  } else {
						  if (UrlCheck.tosend) {
							  UrlCheck.tosend = false;
							  UrlCheck.sendMailIfCheckFails();
						  }
						  retainData = true;
					  }
					  available = 0;
					  reason = FormatUtil.getString("am.webclient.urlmonitor.proxymessage", new String[]{AMSecurityUtil.encodeHTML(contentCheckResponse.get("availabilityFailedString"))});
				  } else {
					  available = 0;
					  reason = FormatUtil.getString("am.webclient.urlmonitor.proxymessage", new String[]{AMSecurityUtil.encodeHTML(contentCheckResponse.get("availabilityFailedString"))});
				  }
			  }
		  }
		  // Unlike the availability check, entities are not converted here. Any listed string
		  // present in the response marks the URL down and is named in the reason.
		  if (available != 0 && unavailability != null && unavailability.length() > 0) {
			  AMLog.info("UrlDataCollector : getUrlData : URL " + url + "Inside unavailability check for " + unavailability);
			  HashMap<String, String> contentCheckResponse = doAvailabilityCheck(response, unavailability, false, isCaseSensitive);
			  if (!Boolean.parseBoolean(contentCheckResponse.get("availabilityStatus"))) {
				  if (isenabled) {

					  if (urlname != null) {
						  isurl = UrlCheck.isURLReachable(urlname);
					  }
					  if (isurl) {
						  UrlCheck.tosend = true;
					  } else {
						  if (UrlCheck.tosend) {
							  UrlCheck.tosend = false;
							  UrlCheck.sendMailIfCheckFails();
						  }
						  retainData = true;
					  }
					  available = 0;
					  reason = FormatUtil.getString("am.webclient.urlmonitor.unavailability.message.text", new String[]{AMSecurityUtil.encodeHTML(contentCheckResponse.get("unavailabilityFailedString"))});
				  } else {
					  available = 0;
					  reason = FormatUtil.getString("am.webclient.urlmonitor.unavailability.message.text", new String[]{AMSecurityUtil.encodeHTML(contentCheckResponse.get("unavailabilityFailedString"))});

				  }
			  }
		  }

		  // A failed regular expression marks the URL down last, after the string checks, so its
		  // reason replaces theirs.
		  if (available != 0 && !regExMatched) {
			  if (isenabled) {

				  if (urlname != null) {
					  isurl = UrlCheck.isURLReachable(urlname);
				  }
				  if (isurl) {
					  UrlCheck.tosend = true;
				  } else {
					  if (UrlCheck.tosend) {
						  UrlCheck.tosend = false;
						  UrlCheck.sendMailIfCheckFails();
					  }

					  retainData = true;
				  }
				  available = 0;
				  reason = FormatUtil.getString("am.webclient.script.RegexconNotMatch.text");
			  } else {
				  available = 0;
				  reason = FormatUtil.getString("am.webclient.script.RegexconNotMatch.text");
			  }
		  }
	  }
         
      // The collector's response time wins when positive; otherwise the elapsed wall time since
      // starttime is used.
      int RespTime = (int) (endtime - starttime);
      if (responsetime > 0) {
          RespTime = responsetime;
      }
      AMLog.debug("URLDataCollector : getUrlData : URL Id : (" + String.valueOf(urlconf.getURLID()) + ")  available : " + available );

	  // A 615 with "peer not authenticated", and any 613, get their reasons here, replacing what
	  // the checks above set; the 613 reason adds troubleshooting text for the code.
	  if(responsecode == 615 && httpMessage.toLowerCase().contains("peer not authenticated")){
		  if (reason == null)
			  reason = new String();
		  reason = getResponseCodeReason(responsecode);
	  }
	  else if(responsecode == 613){
		  int timeout = urlconf.getTimeout() > 0 ? (urlconf.getTimeout())/1000 : 120;
		  reason = FormatUtil.getString("613.timeout", new String[]{String.valueOf(timeout)}) + " " + FormatUtil.getString("am.webclient.urlMonitor.troubleshooting", new String[]{String.valueOf(responsecode)});
	  }
	  // Retained data takes the latest availability from AM_ManagedObjectData and the stored error
	  // from AM_MONITOR_ERRORS; a stored success key becomes no reason.
	  if(retainData) {
		  available = getPreviousAvailability(urlid, available);
		  reason = getPreviousReason(urlid, reason);
		  if("am.datacollection.success".equalsIgnoreCase(reason))
				reason=null;
	  }
      // The timestamp is the current time as millisecond text, not collectionTime.
      UrlData urldata = new UrlData(urlid, available, RespTime, String.valueOf(System.currentTimeMillis()), dnstime, connectiontime, firstbytetime, lastbytetime);
      urldata.setResponseCode(responsecode);
      urldata.setUrlRespLink(resp_url);
      urldata.setReason(reason);
      if (reason == null || reason.trim().equals("")) {

          reason = "am.datacollection.success";
      }
      String error_type = "information";
      if (reason != null && reason.indexOf("appear in the response") != -1) {
          error_type = "error";
      } else if (reason != null && reason.indexOf("appeared in the response") != -1) {
          error_type = "error";
      }
      urldata.setLength(curLen);
      urldata.setChangeinlength(lenDiff);
      urldata.setMessage(message);
      
      AMLog.debug("URLDataCollector : DataCollection Started for the URL : '"+url+"' and The resourceid is : "+urlid +" and started @ "+FormatUtil.formatDT(""+collectionTime) +" completed @"+FormatUtil.formatDT(""+ System.currentTimeMillis()) +" and took "+ (System.currentTimeMillis()-collectionTime) + " ms");
      return urldata;
  
  } catch (UnknownHostException ee) {
      // Each exception type maps to its own reason text. The exception's message becomes the
      // response link text, with -1 in place of a response code.
      errorMSG = FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text");
      resp_url = GenURLForHTML.getURLResponse(ee.getMessage(), sequence, seqdctime, urlid, -1);
  } catch (NoRouteToHostException nre) {
      errorMSG = FormatUtil.getString("am.webclient.urlmonitor.exception.hostcannotreach.txt");
      resp_url = GenURLForHTML.getURLResponse(nre.getMessage(), sequence, seqdctime, urlid, -1);
  } catch (InterruptedIOException soc) {
      errorMSG = FormatUtil.getString("am.webclient.urlmonitor.exception.timeout.text");
      resp_url = GenURLForHTML.getURLResponse(soc.getMessage(), sequence, seqdctime, urlid, -1);
  } catch (ProtocolException pr) {
      errorMSG = pr.getLocalizedMessage();
      resp_url = GenURLForHTML.getURLResponse(pr.getMessage(), sequence, seqdctime, urlid, -1);
  } catch(ConnectException ce) {
  	  errorMSG = FormatUtil.getString("urlcreation.connection.failure", new String[]{AMSecurityUtil.encodeHTML(url)});
  	  resp_url = GenURLForHTML.getURLResponse(ce.getMessage(), sequence, seqdctime, urlid, -1);
  } catch(EOFException e) {
	  errorMSG = FormatUtil.getString("am.webclient.urlavailability.unabletorespondreason.text", new String[]{AMSecurityUtil.encodeHTML(url)});
	  resp_url = GenURLForHTML.getURLResponse(e.getMessage(), sequence, seqdctime, urlid, -1);
  } catch (Exception e) {
      errorMSG = FormatUtil.getString("am.webclient.urlmonitor.exceptionmessage.text", new String[]{AMSecurityUtil.encodeHTML(url)});
      resp_url = GenURLForHTML.getURLResponse(e.getMessage(), sequence, seqdctime, urlid, -1);
  }
  
  	// check if internet connection available?
  	isenabled = UrlCheck.urlenabled;
  	UrlData urldata = null;
        
      urlname = UrlCheck.urlname;
      // After an exception, a reachable reference URL means the monitored URL is down (0), and an
      // unreachable one means it is reported as 1 and mail may be sent. Without the reference
      // check, verify-on-error retries once; otherwise the URL is reported down.
      if (isenabled) {
        if(urlname != null) {
        	isurl = UrlCheck.isURLReachable(urlname);
        }
          if(isurl) {
        	   // set it true to send mail after internet connection regained  
        	  UrlCheck.tosend=true;
        	  urldata = new UrlData(urlid, 0, 0, String.valueOf(System.currentTimeMillis()), 0, 0, 0, 0);
          } else {
        	  // it may because internet connection unavailable, we can assume tht url check failed is bcoz of Connection unavailable
        	  if(UrlCheck.tosend) {
            	  UrlCheck.tosend=false;
            	  UrlCheck.sendMailIfCheckFails();
          	  }
        	  // available =1 bcoz no Internet connection
        	  urldata = new UrlData(urlid, 1, 0, String.valueOf(System.currentTimeMillis()), 0, 0, 0, 0);
          }
      }else {
		  if((firsttime) && (verify)){
			  return getUrlData(urlconf, false, context);
		  }else {
          	   urldata = new UrlData(urlid, 0, 0, String.valueOf(System.currentTimeMillis()), 0, 0, 0, 0);
          }
      }
      // urldata is set on every path that reaches here, so the error reason and link are attached
      // to each result built after an exception.
      if(urldata != null) {
	urldata.setReason(errorMSG);
    	urldata.setUrlRespLink(resp_url);
      }
      return urldata;
	}
      
	/**
	 * Returns "availabilityStatus" as "true"/"false", and the failing strings joined by commas (or
	 * the whole input when none failed). With equalitycheck, every string must appear in the
	 * response. Without it, none may appear. Comparison ignores case unless isCaseSensitive, and a
	 * null response is read as empty text.
	 */
	public static HashMap<String, String> doAvailabilityCheck(String responsestring, String availabilitycontent, boolean equalitycheck, boolean isCaseSensitive) {
		if (responsestring == null) responsestring = "";
	    HashMap<String, String> response=new HashMap<String, String>();
		String availabilityFailedString="";
		String unavailabilityFailedString="";
		boolean availabilityStatus=true;
		
		StringBuilder availabilityCheckFailedStrings=new StringBuilder();
		StringBuilder unavailabilityCheckFailedStrings=new StringBuilder();
		// Lowercasing both sides makes the match case-insensitive. The content is lowercased
		// before splitting, so quoted phrases keep their spacing but not their case.
		if (!isCaseSensitive) {
			responsestring = responsestring.toLowerCase();
			availabilitycontent = availabilitycontent.toLowerCase();
		}
		// Example: content "ok done" with equalitycheck, against a response holding only "ok",
		// gives status "false" and failed string "done".
		ArrayList matchstrings = getStrings(availabilitycontent);
		AMLog.info("URLDataCollector : doAvailabilityCheck : "+availabilitycontent +" is split into " + matchstrings);
		
		for(int i = 0; i < matchstrings.size() ; i++){
		 String temp = (String)matchstrings.get(i);
		 if(responsestring.indexOf(temp) == -1) {
			 if(equalitycheck){
				 availabilityCheckFailedStrings.append(temp).append(",");
				 availabilityStatus=false;
			 }
		 } else {
			 if(!equalitycheck){
				 unavailabilityCheckFailedStrings.append(temp).append(",");
				 availabilityStatus=false;
			 }
		 }
		}
		try {
			// Only the field for the current mode is filled, and the other stays "". substring
			// drops the comma appended after the last failed string.
			if(equalitycheck){
				availabilityFailedString=availabilitycontent;
				if(null!=availabilityCheckFailedStrings && !availabilityCheckFailedStrings.toString().isEmpty()){
					availabilityFailedString=availabilityCheckFailedStrings.toString().substring(0, availabilityCheckFailedStrings.toString().length()-1);
				}
			}else{
				unavailabilityFailedString=availabilitycontent;
				if(null!=unavailabilityCheckFailedStrings && !unavailabilityCheckFailedStrings.toString().isEmpty()){
					unavailabilityFailedString=unavailabilityCheckFailedStrings.toString().substring(0, unavailabilityCheckFailedStrings.toString().length()-1);
				}
			}
		}catch (Exception e) {
			AMLog.debug("URLDataCollector | doAvailabilityCheck() Exception while retrieving the failed strings | availabilityCheckFailedStrings=  "+ availabilityCheckFailedStrings +" | unavailabilityFailedString="+unavailabilityFailedString);
			e.printStackTrace();
		}

		response.put("availabilityStatus", String.valueOf(availabilityStatus));
		response.put("availabilityFailedString", availabilityFailedString);
		response.put("unavailabilityFailedString", unavailabilityFailedString);
		return response;
	}
        
    /**
     * Returns the AVAILABILITY of the newest AM_ManagedObjectData row for the resource, or the
     * given value when no row exists or the query fails.
     */
    private static int getPreviousAvailability(int resId, int availability) {
	String query = "select AVAILABILITY from AM_ManagedObjectData where RESID = "+resId+" AND COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME) FROM AM_ManagedObjectData WHERE RESID = "+resId+")";
	ResultSet rs = null;
	try {	    
	    rs = AMConnectionPool.executeQueryStmt(query);
	    if(rs.next()) {
			availability = (int)rs.getLong(1);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    AMLog.debug("UrlDataCollector : Exception while getting previous availability");
	} finally {
	    AMConnectionPool.closeResultSet(rs);
	}
	return availability;
    }
    
    /**
     * Returns the first ERROR_MESSAGE stored for the resource in AM_MONITOR_ERRORS, or the given
     * reason when none is found or the query fails.
     */
    private static String getPreviousReason(int resId, String reason) {
	String query = "Select ERROR_MESSAGE from AM_MONITOR_ERRORS where RESOURCEID = "+resId;		
	ResultSet rs = null;
	try {	    
	    rs = AMConnectionPool.executeQueryStmt(query);
	    if(rs.next()) {
			reason = rs.getString(1);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    AMLog.debug("UrlDataCollector : Exception while getting previous error message");
	} finally {
	    AMConnectionPool.closeResultSet(rs);
	}
	return reason;
    }

    /**
     * Splits match content into the strings to look for. Spaces outside double quotes separate
     * strings, quoted text keeps its spaces, a backslash before a quote gives a literal quote, and
     * a $...$ token is replaced through getTimeDetails. Example: "foo bar" baz gives [foo bar,
     * baz]; x$D$y on the 7th of a month gives x7y.
     */
    private static ArrayList getStrings(String availbilitycontent){

	    char[] arr = availbilitycontent.toCharArray();
	    // opendoublequotes is true outside quotes. openDollarSign is true while no $ token is
	    // being collected, and dollarString holds the token gathered so far.
	    boolean opendoublequotes = true;
	    boolean openDollarSign = true;
	    String dollarString = "";
	    String temp = "";
	    ArrayList list = new ArrayList();
	    int k = 0;
	    char c, tempchar;
		while ( k < arr.length) {
			c = arr[k];
			// an escaped double quote is taken literally
			if (c == '\\' && k + 1 < arr.length && arr[k + 1] == '\"') {
				tempchar = arr[k + 1];
				temp = temp + String.valueOf(tempchar);
				k++;
			} else {
				// Ordinary characters go to the open $ token if there is one, otherwise to the
				// current string.
				if(c != '"' && c != ' ' && c != '$') {
					if(!openDollarSign) {
						dollarString = dollarString+String.valueOf(c);
					}else {
						temp = temp+String.valueOf(c);
					}
				}
				// An opening quote ends any unquoted string before it. A closing quote does not
				// end the quoted string; the next space, opening quote or end of input does.
				if (c == '"') {
					if (opendoublequotes) {
						opendoublequotes = false;
						if (!temp.trim().equals("")) {
							list.add(temp.trim());
							temp = "";
						}
					} else {
						opendoublequotes = true;
					}
				}
				// The first $ starts a token and the second closes it, appending its replacement,
				// or the token itself when getTimeDetails does not know it.
				if(c == '$') {
					if(openDollarSign) {
						openDollarSign = false;
						if(dollarString.trim().equals(""))
							dollarString = String.valueOf(c);
					}else {
						openDollarSign = true;
						dollarString = dollarString +String.valueOf(c);
						temp = temp + getTimeDetails(dollarString);
						dollarString="";
					}
				}else if (c == ' ') {
					// A space outside quotes ends the current string, and a $ token still open at
					// a space is kept as typed. The space is then kept at the front of the next
					// string and removed later by trim.
					if(!openDollarSign){
						temp = temp + dollarString;
					}
					openDollarSign = true;
					dollarString ="";
					if (opendoublequotes && (!temp.trim().equals(""))) {
						list.add(temp.trim());
						temp = "";
					}
					temp = temp + String.valueOf(c);
				}
			}
			k++;
		}
		// End of input adds whatever is left, so text after an unclosed quote is still returned.
		if (!temp.trim().equals("")) {
			list.add(temp.trim());
			temp = "";
		}
	    return list;
    }

	/**
	 * Replaces a recognised $ token with the current date or time part, matched without regard to
	 * case; anything else comes back unchanged. Single-letter forms are unpadded numbers from
	 * Calendar, and doubled forms come zero-padded from SimpleDateFormat. On the 5th, $D$ gives
	 * "5" and $DD$ gives "05". Name forms follow the default locale.
	 */
	public static String getTimeDetails(String time){
        
        Calendar cal = Calendar.getInstance();
		if(time.equalsIgnoreCase("$H$")){
			
			return String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		}
		if(time.equalsIgnoreCase("$HH$")){
			
			return getDateFormat("HH");
		}
		if(time.equalsIgnoreCase("$D$")){
			
			return String.valueOf(cal.get(Calendar.DATE));
		}
		if(time.equalsIgnoreCase("$DD$")){
			
			return getDateFormat("dd");
		}
		if(time.equalsIgnoreCase("$DAY_NAME$")){
			
			return getDateFormat("EEE");
		}
		if(time.equalsIgnoreCase("$DAY_NAME_FULL$")){
			
			return getDateFormat("EEEE");
		}
		if(time.equalsIgnoreCase("$M$")){
			
			// Calendar months start at 0, hence the +1.
			return String.valueOf(cal.get(Calendar.MONTH) + 1);
		}
		if(time.equalsIgnoreCase("$MM$")){
			
			return getDateFormat("MM");
		}
		if(time.equalsIgnoreCase("$MONTH_NAME$")){
			
			return getDateFormat("MMM");
		}
		if(time.equalsIgnoreCase("$MONTH_NAME_FULL$")){
			
			return getDateFormat("MMMM");
		}
		if(time.equalsIgnoreCase("$YYYY$")){
			
			return String.valueOf(cal.get(Calendar.YEAR));
		}
		if(time.equalsIgnoreCase("$YY$")){
			
			return getDateFormat("yy");
		}
        return  time;
	}	
	
    /**
     * Formats the current time with the given SimpleDateFormat pattern in the default locale,
     * using a new formatter on each call.
     */
    public static String getDateFormat(String pattern) {

	SimpleDateFormat formatter1 = new SimpleDateFormat(pattern,Locale.getDefault());
	return formatter1.format(new Date());
    }
    

	/**
	 * Replaces decimal numeric entities with characters. For example, x&#65;y becomes xAy. Only
	 * the sequence "&#" splits tokens. Values above 65535, or text that is not a number, are kept
	 * and get "&#" back except for the first token.
	 */
	public static String convertUnicode(String unicode) {
	    // The limit of -1 keeps empty pieces, such as one after a trailing "&#". In each piece,
	    // the text before the first ';' is tried as a number and the text after it is appended; a
	    // successful number drops the ';'.
	    String[] tokens = unicode.split("&#", -1);
	    StringBuffer sbf = new StringBuffer();
	    long decimalvalue;
	    int count = 0;
	    while (count < tokens.length) {
			String token = tokens[count];
			StringTokenizer tokens1 = new StringTokenizer(token, ";");
			boolean successfullyparsed = false;
			if (tokens1.hasMoreTokens()) {
			    String decimalelement = tokens1.nextToken();
			    try {
				decimalvalue = Long.parseLong(decimalelement);
				if (decimalvalue <= 65535) {
				    AMLog.debug("UrlDataCollector : convertUnicode : deciaml value is " + decimalvalue);
				    char c = (char) decimalvalue;
				    AMLog.debug(Character.valueOf(c));
				    sbf.append(c);
				    successfullyparsed = true;
				} else {
				    // The first piece came before any "&#", so it never gets the prefix back.
				    // Example: "&#abc;d" splits into "" and "abc;d" and comes back as "&#abc;d".
				    if (count != 0)
				    sbf.append("&#");
				    sbf.append(decimalelement);
				    successfullyparsed = false;
				}
			    } catch (NumberFormatException ned) {
				if (count != 0)
				sbf.append("&#");
				sbf.append(decimalelement);
				successfullyparsed = false;
			    }
			}
			if (tokens1.hasMoreTokens()) {
			    String nextelement = tokens1.nextToken();
			    if (!successfullyparsed)
			    sbf.append(";");
			    sbf.append(nextelement);
			}
			count++;
	    }
	    AMLog.debug(unicode);

	    return sbf.toString();
	}

	/**
	 * A null input yields "".
	 */
	private static String trim(String str) {
		return trim(str, "");
	}

	/**
	 * Returns str trimmed, or defaultvalue when str is null, because trim throws and the exception
	 * is caught.
	 */
	private static String trim(String str, String defaultvalue) {
		try {
			str = str.trim();
		} catch (Exception e) {
			str = defaultvalue;
		}
		return str;
	}

    /**
     * Parses "name_sep_value" pairs joined by "#" into "hn" and "hv", each joined by "_sep_", and
     * turns "_hash_" back into "#". Example: Accept_sep_text/html#X-Id_sep_a_hash_b gives hn
     * "Accept_sep_X-Id" and hv "text/html_sep_a#b". A User-Agent header replaces "ua" only while
     * "ua" still holds the platform default; otherwise it is sent like any other header.
     */
    private static void setCustomHeaders(String headers, Hashtable config) {

	StringBuilder headerNames = new StringBuilder();
	StringBuilder headerValues = new StringBuilder();
	StringTokenizer token = new StringTokenizer(headers, "#");
	while (token.hasMoreElements()) {
		try {
			String eachToken = token.nextToken();
			// A token without "_sep_" throws on header[1]; the exception is printed and that token
			// is skipped.
			String[] header = eachToken.split("_sep_");
			String headerName = header[0].replaceAll("_hash_", "#");
			String headerValue = header[1].replaceAll("_hash_", "#");
			if(headerName.equalsIgnoreCase("User-Agent") && config.get("ua").toString().equalsIgnoreCase(Constants.getHttpClientUserAgent())){
				config.put("ua", headerValue);
			}else{
				headerNames.append(headerName).append("_sep_");
				headerValues.append(headerValue).append("_sep_");
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	// When every token was used as the user agent or skipped, "hn" and "hv" are left unset.
	if (headerNames.length() > 0) {
		config.put("hn", headerNames.substring(0, headerNames.lastIndexOf("_sep_")));
		config.put("hv", headerValues.substring(0, headerValues.lastIndexOf("_sep_")));
	}
    }
    
    /**
     * Reads one column of AM_URL for a resource id, returning "" for null arguments, a missing row
     * or any failure. The id is normalised by parseLongtoStr and bound as a parameter, while the
     * column name is built into the query text. Password columns are decoded by the database
     * helper and then by getDecodedValue.
     */
    static String getUrlMonitorColumn(String resourceid, String colName, boolean isPasswordColumn) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		if (colName == null || resourceid == null) {
			return "";
		} else {
			resourceid = AMSecurityUtil.parseLongtoStr(resourceid, false);
			String query = "",returnValue="";
			try {
				if(isPasswordColumn){
					query = "select "+DBQueryUtil.decodeBytes(colName)+" as "+colName+" from AM_URL where URLID=?";
				}else{
					query = "select " + colName + " from AM_URL where URLID=?";
				}
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setLong(1,Long.parseLong(resourceid));

				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					returnValue = isPasswordColumn ? getDecodedValue(rs, colName) : rs.getString(1);
				}

			} catch (Exception ex) {
				AMLog.debug("Unable to get " + colName + " from DB for URL Monitor of resourceId=" + resourceid + " isPasswordColumn= " +
							isPasswordColumn + ". Exception=" + ex.getMessage(), ex);
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			return returnValue;
		}
    }
    
    /**
     * On PostgreSQL the decoded column is read as bytes and turned into a String with the platform
     * charset. Elsewhere it is read as text. In both cases null gives ""; elsewhere the text
     * "null" does too.
     */
    static String getDecodedValue(ResultSet rs, String columnLabel) throws SQLException {
	if (DBQueryUtil.isPgsql()) {
	    byte[] value = rs.getBytes(columnLabel);
	    return value != null ? new String(value) : "";
	} else {
	    String value = rs.getString(columnLabel);
	    return value != null && !"null".equals(value) ? value : "";
	}
    }
    
    /**
     * Each case returns the opposite of a comparison: LT yields responsecode >= httpvalue, GT
     * yields <=, EQ yields !=, NE yields ==, LE yields > and GE yields <. Example: "LT" with 404
     * and 400 gives true, and with 302 and 400 gives false. An unknown condition leaves true; a
     * null condition throws in the switch, is caught, and also leaves true.
     */
    static boolean checkHTTPCondition(int responsecode, String httpcondition, int httpvalue) {
	boolean isValidResponse = true;
	try {
	    switch (httpcondition) {
	    case "LT":
		isValidResponse = responsecode >= httpvalue ? true : false;
		break;
	    case "GT":
		isValidResponse = responsecode <= httpvalue ? true : false;
		break;
	    case "EQ":
		isValidResponse = responsecode != httpvalue ? true : false;
		break;
	    case "NE":
		isValidResponse = responsecode == httpvalue ? true : false;
		break;
	    case "LE":
		isValidResponse = responsecode > httpvalue ? true : false;
		break;
	    case "GE":
		isValidResponse = responsecode < httpvalue ? true : false;
		break;
	    }
	}  catch(Exception e) {
	    e.printStackTrace();
	    AMLog.debug("UrlDataCollector : Exception occured while validating response with the http condition :"+e.getMessage());
	}
	return isValidResponse;
    }

	/**
	 * getResponseCodeReason leaves out the code-value sentence for 613, 614 and 615, and the debug
	 * response link gets -1 instead of these codes.
	 */
	public static boolean isInternalResponseCode(int responsecode){
		return (responsecode == 613 || responsecode == 614 || responsecode == 615);
	}

	/**
	 * Returns the reason text with troubleshooting link based on the response code.
	 * @param responsecode
	 * 				The response code for which troubleshooting steps would be returned.
	 * @return The reason text with troubleshooting link based on the response code.
	 */
	private static String getResponseCodeReason(int responsecode) {
		// Example: 404 gives the text for "404", a space, the code-value sentence and ". ", then
		// troubleshooting text for 404; 613 skips the middle sentence.
		String respCode = String.valueOf(responsecode);
		String reason = FormatUtil.getString(respCode)+" ";
		if(!isInternalResponseCode(responsecode)){
			reason += FormatUtil.getString("am.action.responsecode.value", new String[]{respCode}) + ". ";
		}
		return reason + FormatUtil.getString("am.webclient.urlMonitor.troubleshooting", new String[]{respCode});
	}
}
