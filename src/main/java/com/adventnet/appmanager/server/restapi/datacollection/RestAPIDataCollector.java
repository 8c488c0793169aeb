/*
 * Collects and discovers REST API monitors by preparing a Properties map and handing it to
 * RestAPIEUMDataCollector. discover and CheckAuthentication share one path: they check the
 * timeout, set the proxy flags and merge OAuth or web token credentials, then call the collector's
 * discover and rewrite "Response Code not 200" errors into readable text. callMain does the same
 * preparation for each poll. On a 400, 403 or 404 it refreshes the token on a thread that it waits
 * on, retries once, fills the error text into the XML, builds the result string and then stores
 * the raw response and the attributes derived from it. The static xsltOrJSONModifiedResIDs map
 * links updateXsltOrJSONModifiedResIDs to the next collection of that resource.
 */
package com.adventnet.appmanager.server.restapi.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.extprod.OAuthTokenRefreshJob;
import com.adventnet.appmanager.server.framework.extprod.WebTokenRefresh;
import com.adventnet.appmanager.server.wsm.datacollection.WSMDataCollector;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.WebTokenUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.restapi.datacollection.RestAPIEUMDataCollector;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class RestAPIDataCollector implements CustomDCInf, DiscoveryInterface {
	
	/**
	 * String resource ids mapped to the time they were marked. checkAndUpdateAPIResponse removes
	 * an entry on the next poll that finds a row for that id, so each mark causes existing
	 * attributes to be modified only once.
	 */
	public static Properties xsltOrJSONModifiedResIDs = new Properties();
	@Override
	public Properties discover(Properties props) {
		return CheckAuthentication(props);
	}
	
	/**
	 * A URL that cannot be parsed makes any exception land in the outer catch, which answers
	 * false, so collection then goes without a proxy.
	 */
	private static boolean isProxyRequired(String api){
		try {
			String urlhostname=new URL(api).getHost();
			// For FQDN RestAPI monitoring check. We are checking FQDN and also names in proxy.hosts
			String fqdnHostName=urlhostname;
			try{
				// If the lookup throws, fqdnHostName keeps the host from the URL, so ProxyUtil
				// still gets two names to match against proxy.hosts.
				fqdnHostName = InetAddress.getByName(urlhostname).getCanonicalHostName();
			}catch(Exception ee){
				ee.printStackTrace();
			}
			AMLog.info("RestAPIDataCollector : isProxyRequired : API Host ====="
					+ ">" + urlhostname+ " getCanonicalHostName" +" ======>"
					+ fqdnHostName+" For URL" +" ===> "+api);
			if(!ProxyUtil.isProxyRequired(urlhostname,fqdnHostName)){
				return false;
			}
			return true;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Keeps one AM_RESTAPI_DETAILS row per resource. If a row exists, it overwrites RESPONSE with
	 * the latest body, derives attributes from it with the stored XSLT or JSON schema and passes
	 * them to WSMDataCollector. If there is no row, it only inserts one. Every error, including a
	 * non-numeric resID, is printed and swallowed, and the finally block closes all three JDBC
	 * objects.
	 */
	private void checkAndUpdateAPIResponse(String resID, String htmlResp, long collTime, 
	        String respType){
	    
	    PreparedStatement ps = null;
        PreparedStatement insQuery = null;
        ResultSet rs = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("select RESPONSE,XSLTINPUT,JSONSCHEMA from AM_RESTAPI_DETAILS where RESOURCEID=?");
            ps.setInt(1, Integer.parseInt(resID));
            rs = ps.executeQuery();
            if(rs.next()){
                insQuery = AMConnectionPool.getPreparedStatement("update AM_RESTAPI_DETAILS set RESPONSE=? where RESOURCEID=?");
                insQuery.setString(1, htmlResp);
                insQuery.setInt(2, Integer.parseInt(resID));
                insQuery.executeUpdate();
                
                String xsltInput = rs.getString(2);
                String jsonSchema = rs.getString(3);
                HashMap attrMap = new HashMap();
                // The XSLT is applied only if it contains "?xml". A stored XSLT without that
                // marker, or a respType other than XML or JSON, leaves attrMap empty.
                if("XML".equalsIgnoreCase(respType) && xsltInput != null && !"".equals(xsltInput) && xsltInput.contains("?xml")){
                    try{
                        // When a transformation fails, attrMap stays the empty map created above,
                        // and attribute creation below still runs with it.
                        attrMap = WSMDataCollector.transformXML(htmlResp,xsltInput);
                    }catch(Exception ex){
                        ex.printStackTrace();
                        AMLog.debug("[RestAPIDataCollector][checkAndUpdateAPIResponse] : got error - XSL Tranformation error for resourceid" + resID);
                    }
                }else if("JSON".equalsIgnoreCase(respType) && jsonSchema != null && !"".equals(jsonSchema)){
                    try{
                        attrMap = WebTokenUtil.parseJSON(htmlResp,jsonSchema);
                    }catch(Exception ex){
                        ex.printStackTrace();
                        AMLog.debug("[RestAPIDataCollector][checkAndUpdateAPIResponse]: got error - JSON processing error for resourceid" + resID);
                    }
                }       

                try{
                    // Runs on every poll that finds a row, even when attrMap is empty.
                    WSMDataCollector.addXSLTAttributes(68502L, attrMap, resID, collTime,"RESTAPIMonitor","AM_RestAPI_MinMaxAvgData");
                }catch(Exception e){
                    e.printStackTrace();
                    AMLog.debug("[RestAPIDataCollector][checkAndUpdateAPIResponse] "
                            + "Erro during attribute creation for resourceid : "+resID+" with attrMap :" + attrMap);
                }
                // remove returns non-null only for an id marked by updateXsltOrJSONModifiedResIDs,
                // so a marked resource gets existing attributes modified exactly once and later
                // polls skip this step.
                if(xsltOrJSONModifiedResIDs.remove(resID) != null){
                    WSMDataCollector.modifyExistingXSLTAttributes(attrMap, resID);
                }
            }else{
                // The first poll of a resource only stores its response, with an empty XSLT and an
                // empty schema. Later polls take the update path but derive no attributes until
                // one of those columns holds a value.
                insQuery = AMConnectionPool.getPreparedStatement("insert into AM_RESTAPI_DETAILS (RESOURCEID,RESPONSE,XSLTINPUT,JSONSCHEMA) values (?,?,?,?)");
                insQuery.setInt(1, Integer.parseInt(resID));
                insQuery.setString(2, htmlResp);
                insQuery.setString(3,"");
                insQuery.setString(4,"");
                insQuery.execute();
            }
        } catch(Exception e){
            e.printStackTrace();
            return;
        } finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(insQuery);
            AMConnectionPool.closePreparedStatement(ps);
        }
	}
	
	/**
	 * Uses failedStr as the argument to FormatUtil.getString to fill the custom_dc_error_message
	 * and script_message attributes of the first DC element, then writes the document back out as
	 * text. Any failure returns xmlData unchanged.
	 */
	private String updateErrorMsg(String xmlData, String failedStr){
		try{		
			DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();

			InputSource is = new InputSource(new StringReader(xmlData));
			Document doc = docBuilder.parse(is);

			// If there is no DC element, item(0) is null and getAttributes throws. A missing
			// attribute fails the same way, and both cases fall back to returning the original
			// xmlData.
			Node dcNode = doc.getElementsByTagName("DC").item(0);
			NamedNodeMap attrMap = dcNode.getAttributes();

			Node attr = attrMap.getNamedItem("custom_dc_error_message");
			String errMsg = attr.getNodeValue();
			attr.setNodeValue(FormatUtil.getString(errMsg,new String[]{failedStr}));
			attr = attrMap.getNamedItem("script_message");
			errMsg = attr.getNodeValue();
			attr.setNodeValue(FormatUtil.getString(errMsg,new String[]{failedStr}));

			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			Transformer transformer = AMSecurityUtil.getSecureTransformer();
			transformer.transform(domSource, result);
			return writer.toString();

		} catch (Exception e){
			AMLog.debug("[RestAPIDataCollector][updateErrorMsg]Error while updating error msg ");
			e.printStackTrace();
		}
		return xmlData;
	}
	
	@Override
	public String callMain(Properties args){
		// The same ct is later passed to checkAndUpdateAPIResponse as the collection time for
		// derived attributes, so stored values line up with this poll's start.
		long ct = System.currentTimeMillis();
		args.put("ct", ct);
		StringBuffer apiData=new StringBuffer();
		String resourceID = (String) args.get("resourceid");
		// Without a resource id the API is never called, and the answer is key=value lines with
		// availability 0.
		if(resourceID == null || resourceID.length() == 0){
			apiData.append("script_availability=0\n");
			apiData.append("script_message=Resource ID is not available\n");
			apiData.append("custom_dc_error_message=Resource ID is not available\n");
			apiData.append("custom_dc_error_code=error\n");
			return apiData.toString();
		}
		
		// The isProxyRequired flag is set on both branches, but proxyprop is added only when a
		// proxy is needed.
		if(isProxyRequired((String)args.get("API"))){
			Properties proxyprop = ProxyUtil.getProxyProps(true);
			args.put("proxyprop", proxyprop);
			args.put("isProxyRequired",true);
		}
		else{
			args.put("isProxyRequired",false);
		}
		// Only log level 4 sets the collector's "log" flag to "1". Any other level gives "0".
		if (AMLog.getLogLevel() == 4) {
			args.put("log", "1");
		}
		else {
			args.put("log", "0");
		}

		// The provider's properties are merged over args, replacing any keys they share. A
		// non-numeric OAuthVal throws out of callMain, because no catch covers this block.
		if(("oauth").equalsIgnoreCase((String)args.get("CredentialDetails")) && args.get("OAuthVal")!=null && ((String)args.get("OAuthVal")).length()>0){
			OAuthProviderUtil oauthUtil= new OAuthProviderUtil();
			Properties oauthProps=new Properties();
			long providerID=Long.parseLong((String)args.get("OAuthVal"));
			oauthProps = oauthUtil.getOAuthProps(providerID);
			args.putAll(oauthProps);

		}
		// Copies the method, param and token of the first matching web token. Any failure,
		// including an empty token list, is printed, and collection goes on without them.
		if("WEBTOKEN".equalsIgnoreCase((String)args.get("CredentialDetails")) && StringUtils.isNotBlank((String)args.get("WEBTOKENVAL"))){
			WebTokenUtil wtUtil= new WebTokenUtil();
			try{
				long tokenID=Long.parseLong((String)args.get("WEBTOKENVAL"));
				JSONObject wtDetails = wtUtil.getWebTokenList("SPECIFIC", tokenID).getJSONObject(0);
				args.put("AUTHREQUESTMETHOD", wtDetails.get("AUTHREQUESTMETHOD") );
				args.put("AUTHREQUESTPARAM", wtDetails.get("AUTHREQUESTPARAM") );
				args.put("WEBTOKEN", wtDetails.get("WEBTOKEN") );
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		RestAPIEUMDataCollector apiEUMDC = new RestAPIEUMDataCollector();
		
		// xmlResponse stays in hm for getResultString. htmlContent, responseCode and failedString
		// are removed before that call, so they stay out of the result string.
		HashMap hm = apiEUMDC.startDatacollection(args);
		
		String xmlData = (String)hm.get("xmlResponse");
		String htmlResp = (String) hm.remove("htmlContent");
                try {
                    String respCode = (String) hm.remove("responseCode");
					// Only JSONException is caught around this block. A non-numeric response code
					// or a bad credential id throws out of callMain.
					if (!"".equalsIgnoreCase(respCode) && respCode != null) {
						int responseCode = Integer.parseInt(respCode);
						// Only 400, 403 and 404 lead to a token refresh and one retry. A 401 or
						// 500, for example, keeps the first attempt's data.
						if (responseCode == 400 || responseCode == 404 || responseCode == 403) {
	                    if(("oauth").equalsIgnoreCase((String) args.get("CredentialDetails"))){
	                        // The same OAuthVal that was parsed as a long above is parsed as an
	                        // int here to look up the provider.
	                        JSONArray refreshArray = OAuthProviderUtil.getOAuthProviderDetails(Integer.parseInt((String)args.get("OAuthVal")));
	                        JSONObject refreshObject = refreshArray.getJSONObject(0);
	                        OAuthTokenRefreshJob refreshObj = new OAuthTokenRefreshJob(refreshObject);
	                        Thread t = new Thread(refreshObj);
	                        Date date = new Date();
	                        String threadName = "OAuthTokenRefresh" + "#" + args.get("resourceid") + "#" + date.toString();
	                        t.setName(threadName);
	                        AMLog.debug("[RESTAPIDataCollector] Rest API resonse is not 200, going to refresh Access Token for provider with ID: " + args.get("OAuthVal"));
	                        // The refresh runs on its own named thread, and join waits at most
	                        // 120000 ms, that is two minutes. A thread that is still alive is
	                        // interrupted, and the retry below runs whether or not the refresh
	                        // finished.
	                        t.start();
	                        try {
	                            t.join(120000);
	                        } catch (Exception e) {
	                            AMLog.debug("[RESTAPIDataCollector] Exception while refreshing the access token for the RESTAPI monitor with ResID:" + args.get("resourceid") + " . Error =" + e.getMessage());
	                            e.printStackTrace();
	                        }
	                        if (t.isAlive()) {
	                            try {
	                                AMLog.debug("[RESTAPIDataCollector] Thread " + threadName + " associated with  RESTAPI monitor with ResID:" + args.get("resourceid") + " is running after timeout. Hence interrupting thread");
	                                t.interrupt();
	                            } catch (Exception e) {
	                                AMLog.debug("[RESTAPIDataCollector] Exception while interuppting thread: " + threadName + " . Error =" + e.getMessage());
	                                e.printStackTrace();
	                            }
	                        }
	                        // The retry replaces hm, xmlData and htmlResp, so the failedString and
	                        // result string below come from the second attempt. A retry that
	                        // returns no responseCode, such as a connection failure, gives -1.
	                        hm = apiEUMDC.startDatacollection(args);
	                        responseCode = NumberUtils.toInt((String)hm.remove("responseCode"), -1);
	                        xmlData = (String)hm.get("xmlResponse");
	                        htmlResp = (String) hm.remove("htmlContent");
	                    }
	                    // The two credential checks compare against different strings, so at most
	                    // one refresh branch runs for a response.
	                    if ("WEBTOKEN".equalsIgnoreCase((String) args.get("CredentialDetails"))) {
	                        long tokenID = Long.parseLong((String) args.get("WEBTOKENVAL"));
	                        WebTokenRefresh webTokenRefreshJob = new WebTokenRefresh(tokenID);
	                        Thread webTokenRefreshThread = new Thread(webTokenRefreshJob);
	                        Date date = new Date();
	                        String threadName = "WebTokenRefresh" + "#" + tokenID + "#" + date.toString();
	                        webTokenRefreshThread.setName(threadName);
	                        AMLog.debug("[RESTAPIDataCollector] Rest API resonse is not 200, going to refresh Web Token with ID: " + tokenID);
	                        webTokenRefreshThread.start();
	                        try {
	                            webTokenRefreshThread.join(120000);
	                        } catch (Exception e) {
	                            AMLog.debug("[RESTAPIDataCollector] Exception while refreshing the Web Token for the RESTAPI monitor with ResID:" + args.get("resourceid") + " . Error =" + e.getMessage());
	                            e.printStackTrace();
	                        }
	                        if (webTokenRefreshThread.isAlive()) {
	                            try {
	                                AMLog.debug("[RESTAPIDataCollector] Thread " + threadName + " associated with  RESTAPI monitor with ResID:" + args.get("resourceid") + " is running after timeout. Hence interrupting thread");
	                                webTokenRefreshThread.interrupt();
	                            } catch (Exception e) {
	                                AMLog.debug("[RESTAPIDataCollector] Exception while interupting thread: " + threadName + " . Error =" + e.getMessage());
	                                e.printStackTrace();
	                            }
	                        }
	                        hm = apiEUMDC.startDatacollection(args);
	                        responseCode = NumberUtils.toInt((String) hm.remove("responseCode"), -1);
	                        xmlData = (String) hm.get("xmlResponse");
	                        htmlResp = (String) hm.remove("htmlContent");
	                    }
	                }
	            }
            } catch (JSONException e1) {
                    e1.printStackTrace();
            }
		// Only a non-empty failedString rewrites xmlResponse. Otherwise the collector's XML goes
		// out as it is.
		String failedString = (String)hm.remove("failedString");
		if(failedString!=null && !"".equals(failedString))
		{
			try {
				hm.put("xmlResponse", updateErrorMsg(xmlData, failedString ));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The result string is built before the database write, and checkAndUpdateAPIResponse
		// swallows its own errors, so storing the response cannot change what callMain returns.
		String tableData = AgentUtil.getInstance().getResultString(hm);
		// RespType selects the XML (XSLT) or JSON (schema) path used to derive attributes from
		// htmlResp.
		checkAndUpdateAPIResponse(resourceID,htmlResp,ct,args.getProperty("RespType"));
		return tableData;
	}
	
	@Override
	public Properties CheckAuthentication(Properties props){
		try {
			try {
				int timeout = Integer.parseInt((String)props.get("Timeout"));
				if(timeout>300){
					props.put("authentication", "failed");
					props.put("error", FormatUtil.getString("am.vm.action.kvmhost.timeout"));
					return props;
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("[RESTAPIDataCollector][discovery] error :"+ e.getMessage());
				props.put("authentication", "failed");
				props.put("error", FormatUtil.getString("am.webclient.rbm.errormessage.timeoutnotnumeric"));
				return props;
			}
			long ct = System.currentTimeMillis();
			props.put("ct", ct);
			if(isProxyRequired((String)props.get("API"))){
				Properties proxyprop = ProxyUtil.getProxyProps(true);
				props.put("proxyprop", proxyprop);
				props.put("isProxyRequired",true);
			}
			else{
				props.put("isProxyRequired",false);
			}

			if(("oauth").equalsIgnoreCase((String)props.get("CredentialDetails")) && props.get("OAuthVal")!=null && ((String)props.get("OAuthVal")).length()>0){
				OAuthProviderUtil oauthUtil= new OAuthProviderUtil();
				Properties oauthProps=new Properties();
				long providerID=Long.parseLong((String)props.get("OAuthVal"));
				oauthProps = oauthUtil.getOAuthProps(providerID);
				// When the provider's RequestMethod is 2, a GET monitor is rejected and a POST
				// monitor must use a FORM payload. Other request methods pass without these
				// checks. A missing RequestMethod becomes the string "null", fails parseInt and
				// ends in the outer catch.
				if(Integer.parseInt(String.valueOf(oauthProps.get("RequestMethod")))==2){
					if("GET".equalsIgnoreCase(props.getProperty("Method"))){
						AMLog.debug("[RESTAPIDataCollector][discovery] error : User is making a GET request to a URL in which the access tokebn has be sent as POST payload.");
						props.put("authentication", "failed");
						props.put("error", FormatUtil.getString("am.restapi.oauthprovider.method.error"));
						return props;
					}
					else if("POST".equalsIgnoreCase(props.getProperty("Method"))){
						if(!"FORM".equalsIgnoreCase(props.getProperty("payLoadType"))){
							AMLog.debug("[RESTAPIDataCollector][discovery] error : User selected payload type which is not FORM with a OAuth provider which is configured to send authentication params as POST Form data.");
							props.put("authentication", "failed");
							props.put("error", FormatUtil.getString("am.restapi.oauthprovider.payload.error",new String[]{props.getProperty("payLoadType")}));
							return props;
						}
					}
				}
				// The provider's properties are merged only after the method and payload checks
				// pass.
				props.putAll(oauthProps);
			}
			if("WEBTOKEN".equalsIgnoreCase((String)props.get("CredentialDetails")) && StringUtils.isNotBlank((String)props.get("WEBTOKENVAL"))){
				WebTokenUtil wtUtil= new WebTokenUtil();
				try{
					long tokenID=Long.parseLong((String)props.get("WEBTOKENVAL"));
					JSONArray wtList = wtUtil.getWebTokenList("SPECIFIC", tokenID);
					// An empty list gives a specific invalid-ID error. A non-numeric WEBTOKENVAL
					// is only printed, and discovery continues without the token.
					if(wtList.length()<=0){
						AMLog.debug("[RESTAPIDataCollector][discovery] error : Invalid WebToken ID");
						props.put("authentication", "failed");
						props.put("error", FormatUtil.getString("am.webclient.webToken.bulkAdd.error.InvalidTokenID"));
						return props;
					}
					JSONObject wtDetails = wtList.getJSONObject(0);
					props.put("AUTHREQUESTMETHOD", wtDetails.get("AUTHREQUESTMETHOD") );
					props.put("AUTHREQUESTPARAM", wtDetails.get("AUTHREQUESTPARAM") );
					props.put("WEBTOKEN", wtDetails.get("WEBTOKEN") );
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			RestAPIEUMDataCollector apiEUMDC = new RestAPIEUMDataCollector();
			// props is replaced by the Properties object the collector returns, and the checks
			// below read that object.
			props = apiEUMDC.discover(props);
			if("failed".equals(props.get("authentication"))){
				// The code is the text before the first '-' in the error. For example,
				// "404-...Response Code not 200" gives respCode "404", and the message is
				// formatted from "404" and its localized text. A code of 0 or less leaves error
				// empty, so only the trailing hint text remains. A non-numeric prefix throws into
				// the outer catch.
				if(props.get("error")!=null && ((String)props.get("error")).contains("Response Code not 200")){
					String errMsg=(String)props.get("error");
					String respCode=errMsg.split("-")[0];
					String error="";
					if(Integer.parseInt(respCode)>0){
						error=FormatUtil.getString("am.webclient.restapi.monitor.common.error.msg",new String[]{respCode,FormatUtil.getString(respCode)});
					}
					// OAuth monitors also get the 4xx hint before the troubleshooting text, and
					// the method returns here.
					if(("oauth").equalsIgnoreCase((String)props.get("CredentialDetails"))){
						props.put("error", error+" "+FormatUtil.getString("am.oauthprovider.restapi.4xx.message")+" "+FormatUtil.getString("am.webclient.oauthprovider.restAPITroubleshooting"));
						return props;
					}
					props.put("error", error+" "+FormatUtil.getString("am.webclient.oauthprovider.restAPITroubleshooting"));
				}
			}
			return props;
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("[RESTAPIDataCollector][discovery] error :"+ exp.getMessage());
			props.put("authentication", "failed");
			props.put("error", exp.getMessage());
			return props;
		}
	}
	
	/**
	 * Marks a resource so that its next poll with a stored row also runs
	 * modifyExistingXSLTAttributes. Marking again before that poll only replaces the timestamp,
	 * which this class never reads.
	 */
	public static void updateXsltOrJSONModifiedResIDs(long resId){
	    // Keyed by the string form, as checkAndUpdateAPIResponse looks it up by a String resource id
	    xsltOrJSONModifiedResIDs.put(String.valueOf(resId),System.currentTimeMillis());
	}
}
