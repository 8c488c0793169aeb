package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotification;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ExtProdUtil {

    /**
     * Cache for getAPIKeyFromOPM; null means no key has been read yet.
     */
    private static String opmConnectorApiKey = null;

    private static boolean isUpMailSent = false;
    private static boolean isDownMailSent = false;
    private static boolean mailTriggered = false;
    /**
     * Volatile because its getter and setter are not synchronized, unlike the mail flags, and it
     * is read from request code on other threads.
     */
    private static volatile boolean isApiKeyHeaderAccepted = true;

    /**
     * Returns an empty vector when the id has no parents, is not numeric, or the query fails.
     */
    public static Vector<String> getParentIdsForResourceId(String resourceId){
        Vector<String> bsgIds = new Vector<String>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("select PARENTID from AM_PARENTCHILDMAPPER where CHILDID= ?");
            ps.setLong(1, Long.parseLong(resourceId));
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                bsgIds.add(rs.getString("PARENTID"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return bsgIds;
    }

    /**
     * True when at least one mapping row exists. A non-numeric id or a query error gives false.
     */
    public static boolean checkParentChildMapping(String parentId, String childId){
        boolean isMapped = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select PARENTID from AM_PARENTCHILDMAPPER where PARENTID=? AND CHILDID=?");
            ps.setLong(1, Long.parseLong(parentId));
            ps.setLong(2, Long.parseLong(childId));
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                isMapped = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isMapped;
    }
    /**
     * Decodes the stream as UTF-8 regardless of any encoding declared in the XML. Returns null
     * when reading or parsing fails.
     */
    public static Element getRootElement (InputStream inStream) {
        try {
            AMLog.debug("##### UTF-8 #### fix");
            InputStreamReader isr = new InputStreamReader(inStream,"UTF-8");
            LineNumberReader lnr = new LineNumberReader(isr);
            InputSource isrc = new InputSource(lnr);
            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
            Document doc = docBuilder.parse(isrc);
            Element root = doc.getDocumentElement();
            return root;
        } catch (Exception e) {
            AMLog.warning("Could not get root element",e);
        }
        return null;
    }

    public static Element getRootElement (String xmlStr) {
        try {
            // getBytes() uses the platform default charset, but the bytes are decoded as UTF-8.
            // Non-ASCII text matches only when that default is UTF-8. A null string ends up
            // returning null.
            InputStream bais = new ByteArrayInputStream(xmlStr.getBytes());
            return getRootElement(bais);
        } catch (Exception e) {
            AMLog.warning("Could not get root element from xml string",e);
        }
        return null;
    }


    /**
     * Method for getting status of an external device
     * @param devName Device name
     * @param attributeName Attribute name
     * @return Return device status like availability, health.
     */
    public static String getStatus(String devName, String attributeName) {
        String attrName = attributeName;
        String dName = devName;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getPreparedStatement("select AVASTATUS,HEALTHSTATUS from ExternalDeviceDetails where NAME = ?");
            ps.setString(1, dName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                // Attribute names are case-sensitive. A SQL NULL status comes back as "0", since
                // getInt returns 0 for NULL.
                if (attrName.equals("availability")) {
                    return Integer.toString(rs.getInt(1));
                } else if (attrName.equals("health")) {
                    return Integer.toString(rs.getInt(2));
                } else {
                    // "-1" covers an unknown attribute, a missing device and query errors alike.
                    return "-1";
                }
            } else {
                return "-1";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "-1";
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static String decodeString(String inputString) {
        String decodedStr =  EnterpriseUtil.decodeString(inputString);
        return decodedStr;
    }
    
    /**
     * Returns "true" or "false" as a string. A null or blank host, a lookup failure or a match on
     * the local name gives "false".
     */
    public static String checkTheHostIsRemote(String remoteHost) {
        String isRemote = "false";
        String remoteHostName = remoteHost;
        try {
            if((remoteHostName != null) && (!remoteHostName.trim().equals(""))) {
                if(remoteHostName.equalsIgnoreCase("localhost") || remoteHostName.equalsIgnoreCase("127.0.0.1")) {
                    isRemote = "false";
                    AMLog.debug("[Storage Configuration]::: Given host name in the Storage Configration is " + remoteHostName + " which matches with Localhost/127.0.0.1");
                }
                else {
                    // Only the host name, address and canonical name returned by getLocalHost are
                    // compared. Any other alias or address of this machine is reported as remote.
                    InetAddress inet = InetAddress.getLocalHost();
                    String hostName = inet.getHostName();
                    String ipAddress = inet.getHostAddress();
                    String fqdn = inet.getCanonicalHostName();
                    AMLog.debug("[Storage Configuration]::: Resolved HostName "+hostName+" Resolved IPADDRESS "+ipAddress+" resolved fqdn "+fqdn+" for the given remote host "+remoteHostName);
                    
                    if((hostName != null) && (hostName.equalsIgnoreCase(remoteHostName))) {
                        isRemote = "false";
                        AMLog.debug("[Storage Configuration]::: Given host name in the Storage Configration is " + remoteHostName + " which matches with local machine hostname");
                    }
                    else if((ipAddress != null) && (ipAddress.equalsIgnoreCase(remoteHostName))) {
                        isRemote = "false";
                        AMLog.debug("[Storage Configuration]::: Given host name in the Storage Configration is " + remoteHostName + " which matches with local machine ipaddress");
                    }
                    else if((fqdn != null) && (fqdn.equalsIgnoreCase(remoteHostName))) {
                        isRemote = "false";
                        AMLog.debug("[Storage Configuration]::: Given host name in the Storage Configration is " + remoteHostName + " which matches with local machine fqdn");
                    }
                    else {
                        isRemote = "true";
                        AMLog.debug("[Storage Configuration]::: Given host name in the Storage Configration is " + remoteHostName + " did not match with local machine");
                    }
                    
                }
            }
        }
        catch(Exception ex) {
            AMLog.debug("[Storage Configuration]::: Exception happend while trying to find the given host is remote or not");
            ex.printStackTrace();
        }
        return isRemote;
    }
    
    /**
     * Returns "-1" when the resource is missing, the id is not numeric, or the query fails.
     */
    public static String getResType(String resId){
        String resType = "-1";
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try{
            long resid = Long.parseLong(resId);
            pstmt = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.TYPE FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID= ?");
            pstmt.setLong(1, resid);
            rs = AMConnectionPool.executeQuery(pstmt);
            if(rs.next()) {
                resType =  rs.getString("TYPE");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("ExtProdUtil.getResType() | Exception in getting resource type for the resourceid: "+resId+" due to "+e.getMessage());
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(pstmt);
        }
        return resType;
    }
    
    /**
     * "OPM-Router-3" gives "Router-3" on an admin server and "Router" elsewhere. On a non-admin
     * server the value needs two '-' separators, otherwise substring(start, end) throws.
     */
    public static String removeProdNameAndProbeId(String deviceType) {
    	int start = deviceType.indexOf("-")+1;
    	if(EnterpriseUtil.isAdminServer()) {
    		return deviceType.substring(start);
    	}
        int end = deviceType.lastIndexOf("-");
        return deviceType.substring(start,end);
    }

    /**
     * Returns the cached key once one is found. While no OpManager row exists the result is null,
     * and every call queries the database again.
     */
    public static String getAPIKeyFromOPM() {
        if (opmConnectorApiKey != null) {
            return opmConnectorApiKey;
        }
        ResultSet rs = null;
        // DB Read
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT "+(DBQueryUtil.decodeToString("APIKEY"))+" AS APIKEY FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME = 'OpManager'");
            if (rs.next()) {
                opmConnectorApiKey = rs.getString("APIKEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return opmConnectorApiKey;
    }

    /**
     * Replaces the cached key. On a managed server the encoded key is also queued as an update for
     * the MASID 0 row.
     */
    public static void updateOPMConnectorAPIKey(String apiKey) {
    	opmConnectorApiKey = apiKey;
		if(EnterpriseUtil.isManagedServer()){
			EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_INTEGRATEDPRODUCTS SET APIKEY=" + DBQueryUtil.encode(apiKey,Constants.ENCODEKEY)+" WHERE PRODUCT_NAME='OpManager' AND MASID = 0" );
		}
    }
    
    private static String getURI(String url) {
		StringTokenizer tokens = new StringTokenizer(url, "/");
		StringBuffer uri = new StringBuffer();
		int i = 0;
		while (tokens.hasMoreTokens()) {
			if (i < 2)
				tokens.nextToken();
			else {
				uri.append("/");
				uri.append(tokens.nextToken());
			}
			i++;
		}
		if (i == 0)
			uri = new StringBuffer("/");
		return uri.toString();
	}
    
    
    public static String opm_Edition = null;

	/**
	 * Sets opm_Edition as a side effect. It is reset to "PROF" on every call and becomes "CENTRAL"
	 * only when the add-device POST answers with the central-server block error. Any exception
	 * leaves "PROF" and false.
	 */
	public static boolean isOPMCentral() {
		opm_Edition = "PROF";
		boolean toReturn = false;
		String apiKey = getAPIKeyFromOPM();
		try {
			String url = getServiceUrl("OpManager") + "/api/json/discovery/addDevice";
			URL urlObj = new URL(url);
			String host = urlObj.getHost();
			int port = urlObj.getPort();
			// The key travels either in the query string or as a header, following the current
			// mode flag, never both.
			String urlPath = "/api/json/discovery/addDevice" + (getIsApiKeyHeaderAccepted() ? "" : ("?apiKey=" + apiKey));
			String protocol = urlObj.getProtocol();
			boolean isSslEnabled = protocol.equalsIgnoreCase("https");
			HTTPRequest request = new HTTPRequest(host, port, isSslEnabled);
			HTTPResponse response = null;
			HashMap headers = new HashMap();
			headers.put("Pragma", "no-cache");
			if(getIsApiKeyHeaderAccepted()) {
				headers.put("apiKey", apiKey);
			}
			request.setHeaders(headers);
			request.setFormSubmissionData("POST");
			request.setUrlpath(urlPath);
			response = new URLDatacollectorUtil().getResponse(request);
			String s = response.getResponse();
			if (s.indexOf("error") != -1 && s.indexOf("This operation is blocked in Central Server") != -1) {
				opm_Edition = "CENTRAL";
				toReturn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Returns 0 when no row matches or the query fails. On an admin server only the MASID 0 row is
	 * read.
	 */
	public static long getLastDCTimeForExtProd(int prodId) {
		ResultSet set = null;
		long lastDCTime = 0;
		try {
			StringBuilder selectQuery = new StringBuilder("select LASTDC from AM_INTEGRATEDPRODUCTS where ID="+prodId);
			if(EnterpriseUtil.isAdminServer) {
				selectQuery.append(" and MASID = 0");
			}
			set = AMConnectionPool.executeQueryStmt(selectQuery.toString());
			if(set.next()) {
				lastDCTime = set.getLong("LASTDC");
			}
		} catch(Exception e) {
			AMLog.warning("Error in obtaining LASTDC time from DB");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
		}
		
		return lastDCTime;
	}
	
	/**
	 * Does nothing unless a known, non-blank stored type differs case-insensitively from devType.
	 * Alerts and attribute dependencies are removed before the type is changed and rebuilt
	 * afterwards for the new type.
	 */
	public static void handleOPMDeviceTypeChange(Element deviceNode, String resName, String devType)
	{
		String updatequery1=null;
		String updatequery2=null;
		PreparedStatement updateManagedOject = null, updateExtDevDet = null;
		try{
			String productId = getProdId("OpManager");
			int prodId = Integer.parseInt(productId);
			String resId = getResId(resName, prodId);
			String type  = getResType(resId);
			String category = getCategory(resName);
			if(type != null && devType != null && !type.trim().equals("-1") && !type.trim().equals("") && !devType.trim().equals("") && !devType.equalsIgnoreCase(type)){
				FaultUtil.deleteAlertsForResource(resId);
				AMAttributesDependencyAdder adder=new AMAttributesDependencyAdder();
				adder.deleteInterDependantAttributes(Integer.parseInt(resId));
				AMLog.debug("EXTPROD: The device type in APM "+type+" is different from the devicetype newly received "+devType);
				// These literal queries are used only for the managed-server replication file; the
				// local database is updated through the prepared statements below.
				updatequery1="update AM_ManagedObject  set TYPE='"+escapeSqlLiteral(devType)+"' where RESOURCEID="+Long.parseLong(resId);
				updatequery2="update ExternalDeviceDetails set TYPE='"+escapeSqlLiteral(devType)+"' where NAME='"+escapeSqlLiteral(resName)+"'";

				Hashtable attributeTable = addAMAttributesTable(devType);

				updateManagedOject = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET TYPE=? WHERE RESOURCEID=?");
				updateManagedOject.setString(1, devType);
				updateManagedOject.setLong(2, Long.parseLong(resId));
				updateManagedOject.executeUpdate();

				updateExtDevDet = AMConnectionPool.getPreparedStatement("UPDATE ExternalDeviceDetails SET TYPE=? WHERE NAME=?");
				updateExtDevDet.setString(1, devType);
				updateExtDevDet.setString(2, resName);
				updateExtDevDet.executeUpdate();

				if(EnterpriseUtil.isManagedServer()) {
					EnterpriseUtil.addUpdateQueryToFile(updatequery1);
					EnterpriseUtil.addUpdateQueryToFile(updatequery2);
				}
				
				int attrID = -1;

				if (attributeTable != null) {
					// A missing ALREADYADDED entry counts as false, so the new type's attributes
					// are set up.
					if ((attributeTable.get("ALREADYADDED") == null) || !((Boolean)attributeTable.get("ALREADYADDED")).booleanValue()) {
						attrID = ((Integer)attributeTable.get("HEALTHATTRID")).intValue();
						handleNewTypeAddition(null, devType, category, "OpManager", attributeTable);
					}
				}
				AMThresholdApplier amt=new AMThresholdApplier();
				adder.addInterDependentAttributes(Integer.parseInt(resId));
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(updateManagedOject);
			AMConnectionPool.closePreparedStatement(updateExtDevDet);
		}
	}
	
	/**
	 * Doubles single quotes so the value stays inside a quoted SQL literal: a'b becomes a''b. Null
	 * passes through.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Each statement runs on its own; a failure is logged and the rest still run. A failed
	 * statement's batch is not cleared.
	 */
	private static void executeAndClearPreparedStatementBatch(List<PreparedStatement> prepStatementList) {
    	for(PreparedStatement ps : prepStatementList) {
    		try {
    			AMConnectionPool.executeBatch(ps);
    			ps.clearBatch();
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    			AMLog.debug("ExtProdUtil.executeAndClearPreparedStatementBatch() | Execption in executing PreparedStatement batch due to "+e.getMessage());
    		}
    	}
	}
	
	/**
	 * Synchronized on the class, the same lock the mail-flag accessors use, so flag resets here
	 * cannot interleave with other threads reading them.
	 */
	public static synchronized void sendMailForOPMStatusChange(boolean isOPMDown) {
		try {
			AddOnsNotification addOnNotifyObj = AddOnsNotificationUtil.getAddOnsNotificationObject("OpManager", AddOnsNotificationUtil.NotificationType.OPM_CONN_STATUS.toString());
			StringBuilder i18nPdt = new StringBuilder("am.addons.notifications.mail.opm.");
			if(addOnNotifyObj != null) {
				addOnNotifyObj.setNotificationType("OPM_CONN_STATUS");
				if(isOPMDown) {
					i18nPdt.append(AddOnsNotificationUtil.ProductStatus.DOWN.toString().toLowerCase());
					addOnNotifyObj.setProductStatus(AddOnsNotificationUtil.ProductStatus.DOWN.toString());
					// For repeating notifications the down flag is cleared so the next down check
					// sends again.
					if(addOnNotifyObj.isRepeat()) {
						setDownMailSent(false);
					}
				}
				else {
					i18nPdt.append(AddOnsNotificationUtil.ProductStatus.UP.toString().toLowerCase());
					addOnNotifyObj.setProductStatus(AddOnsNotificationUtil.ProductStatus.UP.toString());
				}
				addOnNotifyObj.setSubject(FormatUtil.getString(i18nPdt.append(".subject").toString()));
				// Derives the message key from the subject key:
				// "am.addons.notifications.mail.opm.down.subject" becomes
				// "am.addons.notifications.mail.opm.down.message".
				addOnNotifyObj.setDescription(FormatUtil.getString(new StringBuilder(i18nPdt.substring(0, i18nPdt.indexOf(".subject"))).append(".message").toString()));
				try {
					Hashtable<String, String> response = addOnNotifyObj.sendMail();
					// The mail counts as successful only when the response maps "success" to
					// exactly "true".
					AddOnsNotificationUtil.updateMailAndProductStatus(("true".equals(response.get("success")) ? AddOnsNotificationUtil.MailStatus.SUCCESS.toString() : AddOnsNotificationUtil.MailStatus.FAILED.toString()), addOnNotifyObj.getProductName(), addOnNotifyObj.getNotificationType(), addOnNotifyObj.getProductStatus(), System.currentTimeMillis());
				} catch (Exception e) {
					e.printStackTrace();
					// When sending throws, the matching flag is cleared so a later call can try
					// again.
					if(isOPMDown) {
						setDownMailSent(false);
					}
					else {
						setUpMailSent(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized boolean isUpMailSent() {
		return isUpMailSent;
	}

	public static synchronized void setUpMailSent(boolean isUpMailSent) {
		ExtProdUtil.isUpMailSent = isUpMailSent;
	}

	public static synchronized boolean isDownMailSent() {
		return isDownMailSent;
	}

	public static synchronized void setDownMailSent(boolean isDownMailSent) {
		ExtProdUtil.isDownMailSent = isDownMailSent;
	}

	public static synchronized boolean isMailTriggered() {
		return mailTriggered;
	}

	public static synchronized void setMailTriggered(boolean mailTriggered) {
		ExtProdUtil.mailTriggered = mailTriggered;
	}

	public static void setIsApiKeyHeaderAccepted(boolean isApiKeyHeaderAccepted) {
		ExtProdUtil.isApiKeyHeaderAccepted = isApiKeyHeaderAccepted;
	}

	public static boolean getIsApiKeyHeaderAccepted() {
		return isApiKeyHeaderAccepted;
	}

	/**
	 * Retries an OpManager call once, switching how the API key is sent, based on the first
	 * response. The header form is used when the key is absent from the URL. If neither branch
	 * matches, the original response is returned with no new request and the mode flag is left as
	 * it is.
	 */
	public static String checkAndChangeApiKeySendingMethod(String url, String response, String apiKey) {
		String retryResponse = "";
		HttpURLConnection connection = null;
		URL opmUrl = null;
		int respCode = -1;
		try {
			// Header mode was rejected as a missing parameter, so the key is appended as a query
			// parameter, using '&' when the URL already has a query string.
			if(!url.contains("apiKey=") && getIsApiKeyHeaderAccepted() && response.contains("parameter apiKey is not available")) {
				url = url + (url.indexOf("?") != -1 ? "&" : "?") + "apiKey=" + apiKey;
			}
			else if(url.contains("apiKey=") && !getIsApiKeyHeaderAccepted() && response.contains("401")) {
				// Query mode was refused with a 401, so everything from '?' on is dropped, not
				// just apiKey, and the key is sent as a header instead.
				url = url.substring(0, url.indexOf("?"));
				
				// For OPM Central requests
				url = url + (DBUtil.getGlobalConfigValueasBoolean("opmconnector.msp.central") && !url.contains("selCustomerID") && !url.contains("regionID") ? (url.indexOf('?') != -1 ? "&selCustomerID=-1&regionID=-1" : "?selCustomerID=-1&regionID=-1") : "");
			}
			else {
				return response;
			}
			opmUrl = new URL(url);
			connection = (HttpURLConnection) opmUrl.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(60000);
			connection.setConnectTimeout(60000);
			// The header is attached only while the flag still says query mode, that is, when this
			// retry is trying the header form.
			if(!url.contains("apikey=") && !getIsApiKeyHeaderAccepted()) {
				connection.setRequestProperty("apiKey", apiKey);
			}
			respCode = connection.getResponseCode();

			// Non-200 replies are read from the error stream so their body still ends up in
			// retryResponse.
			BufferedReader in = new BufferedReader(new InputStreamReader((respCode == 200) ? connection.getInputStream() : connection.getErrorStream()));

			String inputLine = null;
			StringBuilder respBuffer = new StringBuilder();

			while ((inputLine = in.readLine()) != null) {
				respBuffer.append(inputLine);
			}
			retryResponse = new String(respBuffer.toString());
			// keep the API key out of the log
			String loggedUrl = (apiKey != null && !apiKey.isEmpty()) ? url.replace(apiKey, "*****") : url;
			AMLog.debug("ExtProdUtil: checkAndChangeApiKeySendingMethod :  URL: " + loggedUrl + ", Retry response :  " + retryResponse);
			in.close();
		} catch (Exception e) {
			AMLog.debug("ExtProdUtil : checkAndChangeApiKeySendingMethod() : Exception Occurred | error :  " +e.getMessage());
			e.printStackTrace();
		}
		finally {
			if(connection != null) {
				connection.disconnect();
			}
		}
		// The mode flag flips only when the retry returned 200 and its body has no "error" text.
		// On any other outcome the caller gets the first response back and the current mode is
		// kept.
		if(respCode == 200 && !retryResponse.contains("error")) {
			response = retryResponse;
			if(getIsApiKeyHeaderAccepted()) {
				setIsApiKeyHeaderAccepted(false);
			}
			else {
				setIsApiKeyHeaderAccepted(true);
			}
		}
		return response;
	}
}
