/*
 * Connects the server's custom data-collection and discovery hooks to a separate SSL certificate
 * collector class. Both callMain and CheckAuthentication build the collector's config through
 * setProperties, which normalizes flags and adds proxy settings from AM_ProxyServerConfig. Both
 * then add keystore system properties and call startDatacollection. callMain splices a
 * CertificateChain table from getCertChain into the collector's XML. While the monitor's
 * isScalarAttributeConfMigrated flag is False, it also moves attribute 9935 configuration rows
 * from the monitor to its Server Certificate child. CheckAuthentication only turns the collector's
 * availability and error codes into authentication and error properties.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.util.Util;

import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Serves both the per-poll collection entry point and the discovery check; it declares no instance
 * fields, so one instance can be reused for any monitor.
 */
public class SSLCertificateDataCollector implements CustomDCInf, DiscoveryInterface {
	
	/**
	 * Attribute IDs of the tabular (9935) and scalar (9903) certificate-days-left attributes;
	 * every migration query below filters on the tabular one.
	 */
	public static final Long CERT_DAYS_LEFT_TABULAR_ID = 9935L;
	public static final Long CERT_DAYS_LEFT_SCALAR_ID = 9903L;
	/**
	 * Resource type name looked up in Constants to find the am_args_<typeId> table that stores the
	 * migration flag.
	 */
	public static final String SSL_MONITOR_RESOURCE_TYPE = "SSLCertificateMonitor";
	public static boolean isReportsEnabledForSSLDeprecatedAttribute = false;
	
	/**
	 * Runs one collection for a monitor and returns the collector's result string. On failure it
	 * returns newline-separated key=value lines instead, with script_availability=1 and
	 * custom_dc_error_code=error.
	 */
	public String callMain(Properties props) {
		
		String result = "";
		StringBuilder tableData = new StringBuilder();
		// monID prefers resourceid, then domain, then the empty string. It is used in log lines
		// and must be numeric for the migration step; otherwise parseLong throws and migration is
		// skipped with a log entry.
		String monID = props.containsKey("resourceid") ? props.getProperty("resourceid") : (props.containsKey("domain") ? props.getProperty("domain") : "");
		
		try {

			Hashtable config = new Hashtable();
			setProperties(config, props);
			try{
				// Keystore location, password and type come from JVM system properties; an unset one
				// is left out, and the collector then uses the JDK's trust store.
				if (System.getProperty("am.keystore.fileName") != null) config.put("ksfile", System.getProperty("am.keystore.fileName"));
				if (System.getProperty("am.keystore.password") != null) config.put("kspass", System.getProperty("am.keystore.password"));
				if (System.getProperty("am.keystore.type") != null) config.put("kstype", System.getProperty("am.keystore.type"));
			}catch(Exception e){
				// Keystore failures return early with their own message instead of the generic
				// eum.dc.errorcode.1000 text used below.
				tableData.append("script_availability=1\n");
				tableData.append("script_message=" + FormatUtil.getString("am.sslCertMonitor.keystoreProps.Error")).append("\n");
				tableData.append("custom_dc_error_message=" + FormatUtil.getString("am.sslCertMonitor.keystoreProps.Error")).append("\n");
				tableData.append("custom_dc_error_code=error\n");
				AMLog.debug("[SSLCertificateDataCollector] : [ "+monID+" ]: Error occured while getting keystore properties. Error=" + e.getMessage());
				e.printStackTrace();
				return tableData.toString();
			}
			
			// The formatted table replaces config, so keystore keys must be put before this call
			// to reach the collector.
			config = AgentUtil.getInstance().getFormattedKeys(config);
			
			HashMap res = null;
			// Only the keys are logged; the config holds keystore and proxy passwords
			AMLog.debug("[SSLCertificateDataCollector] : [ "+monID+" ] : CONFIG KEYS: "+config.keySet());
			
			// A fresh collector instance is built for each call and receives the formatted config.
			final DataCollectorInterface dcinf = new com.calvodex.eum.sslceritificate.datacollection.SSLCertificateDataCollector();
			res = dcinf.startDatacollection(config);

			String xmlResponse = (String) res.get("xmlResponse");
			// Drops the last five characters, the length of the closing </DC> tag re-added below,
			// so the chain table lands inside the root element; e.g. "<DC>x</DC>" becomes "<DC>x"
			// + table + "</DC>".
			xmlResponse = xmlResponse.substring(0, xmlResponse.length() - 5);
			// monitorLeafCertOnly must be present: a missing value throws on toString and sends
			// the call to the outer catch, which returns the error lines.
			xmlResponse += getCertChain(
					new JSONArray(res.get("certChain").toString()),
					Boolean.parseBoolean(props.get("monitorLeafCertOnly").toString()))
					+ "</DC>";
			res.put("xmlResponse", xmlResponse);
			result = AgentUtil.getInstance().getResultString(res);
			AMLog.debug("[SSLCertificateDataCollector] : [ "+monID+" ]: Result :  " + result);
			// Migration runs after the result string is built, and its failures are only logged,
			// so it never changes what this call returns. An absent flag defaults to True, which
			// skips migration.
			try {
				migrateCertDaysLeftConfiguration(Long.parseLong(monID), props.containsKey("isScalarAttributeConfMigrated") ? 
						props.getProperty("isScalarAttributeConfMigrated") : "True");
			}catch(Exception e){
				AMLog.debug("SSLCertificateDataCollector :: callMain() : Error migrating attribute 9903 to 9935. Message: "+e.getMessage());
			}
		}
		catch (Exception e) {
			// Failures in config building, collection or chain splicing land here and return these
			// error lines instead of a result.
			tableData.append("script_availability=1\n");
			tableData.append("script_message=" + FormatUtil.getString("eum.dc.errorcode.1000")).append("\n");
			tableData.append("custom_dc_error_message=" + FormatUtil.getString("eum.dc.errorcode.1000")).append("\n");
			tableData.append("custom_dc_error_code=error\n");
			AMLog.debug("[SSLCertificateDataCollector] : [ "+monID+" ]: Error occured during data collection. Error=" + e.getMessage());
			e.printStackTrace();
			return tableData.toString();
		}
		
		return result;
	}
	
	
	/**
	 * Discovery entry point; it returns the same Properties object after CheckAuthentication has
	 * added authentication and error keys to it.
	 */
	public Properties discover(final Properties config) {
		final Properties toreturn = this.CheckAuthentication(config);
		return toreturn;
	}
	
	/**
	 * Validates discovery input and runs a trial collection, writing authentication=passed or
	 * failed plus an error message into props and returning props itself. When Timeout is missing
	 * or blank, none of the checks run and props come back without an authentication key.
	 */
	public Properties CheckAuthentication(Properties props) 
	{	
		String monID = Util.getProperty(props,"domain","");
		try
		{
			if(props.getProperty("Timeout")!=null && !props.getProperty("Timeout").trim().equals("") )
			{
				boolean isValidTimeout  = true;
				try
				{
					// Timeout must parse as an int of zero or more; e.g. -1 or 10s both fail with
					// the conftimeout message.
					int timeOut = Integer.parseInt(props.getProperty("Timeout"));
					if(timeOut < 0 )
					{
						isValidTimeout = false;
					}
				} catch (Exception ex)
				{
					isValidTimeout = false;
				}
				if(!isValidTimeout)
				{
					props.put("authentication", "failed");
					props.put("error", FormatUtil.getString("am.webclient.hostdiscovery.alert.conftimeout"));
					return props;
				}
			
				// monitorLeafCertOnly must be True or False in any letter case. Null or any other
				// value fails here, before any connection is attempted.
				if(!"True".equalsIgnoreCase(props.getProperty("monitorLeafCertOnly")) && !"False".equalsIgnoreCase(props.getProperty("monitorLeafCertOnly")) ){
					props.put("authentication", "failed");
					String errorMsg = FormatUtil.getString("am.restApi.commonErrMsg.invalidParam.message", new String[] { "Ignore invalid root and intermediate certificate" });
					props.put("error", errorMsg);
					return props;
				}
				
				final Hashtable config = new Hashtable();
				setProperties(config, props);
				// This flag is the only config difference from callMain's collection run.
				config.put("ignoreTrustAndBlacklistCheck", true);
				try{
					if (System.getProperty("am.keystore.fileName") != null) config.put("ksfile", System.getProperty("am.keystore.fileName"));
					if (System.getProperty("am.keystore.password") != null) config.put("kspass", System.getProperty("am.keystore.password"));
					if (System.getProperty("am.keystore.type") != null) config.put("kstype", System.getProperty("am.keystore.type"));
				}catch(Exception e){
					e.printStackTrace();
					AMLog.debug("[SSLCertificateDataCollector] : [ "+monID+" ]: Error occured while getting keystore properties. Error=" + e.getMessage());
					props.put("authentication", "failed");
					props.put("error", FormatUtil.getString("am.sslCertMonitor.keystoreProps.Error"));
					return props;
				}
				
				Hashtable dupconf = AgentUtil.getInstance().getFormattedKeys(config);
				final DataCollectorInterface dcinf = new com.calvodex.eum.sslceritificate.datacollection.SSLCertificateDataCollector();
				HashMap res = dcinf.startDatacollection(dupconf);
				// Only availability equal to 1 counts as passed; a missing availability key falls
				// through to the error mapping.
				if ((res.containsKey("availability"))
						&& (((Integer) res.get("availability")).intValue() == 1)) {
					props.put("authentication", "passed");
				} else {
					props.put("authentication", "failed");
					if (res.containsKey("errorcode")) {
						// Error codes 5301 and 5401 use their own SSL messages, and 5101 reuses
						// the 5301 text. Code 6005 passes unless isHostNameMatched is false, which
						// gives the 6002 text. Any other code uses the generic
						// eum.dc.errorcode.<code> message with the domain as argument.
						int errorcode = ((Integer) res.get("errorcode")).intValue();
						ArrayList<Integer> list = new ArrayList(Arrays.asList(5301, 5401));
						if (list.contains(errorcode))
						{
							props.put("error",
									FormatUtil.getString("eum.dc.ssl.errorcode."
											+ errorcode));
						} else {
							if (errorcode == 5101) {
								props.put("error",
										FormatUtil.getString("eum.dc.ssl.errorcode.5301"));
							} else if (errorcode == 6005)
							{
								// Boolean.FALSE.equals treats a missing isHostNameMatched as a
								// match, so a 6005 result without that key passes.
								if(Boolean.FALSE.equals(res.get("isHostNameMatched"))) 
								{
									props.put("error",
										FormatUtil.getString("eum.dc.errorcode.6002"));
								}
								else 
								{
									props.put("authentication", "passed");
								}	
							} else {
								props.put("error",
										FormatUtil.getString("eum.dc.errorcode."
												+ errorcode, new String[] { props
												.getProperty("domain") }));
							}
						}
					} else {
						// A failure that carries no errorcode falls back to the 5301 text.
						props.put("error",
								FormatUtil.getString("eum.dc.ssl.errorcode.5301"));
					}
				}
			}
		}
		catch(Exception ex){
			// Any other exception, including a non-Integer availability or errorcode hitting the
			// casts above, reports the invalid-host message.
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.hostdiscovery.invalidhost"));
			AMLog.debug("[SSLCertificateDataCollector] : CheckAuthentication [ "+monID+" ]: Exception occured in Authentication. Error=" + ex.getMessage());
			ex.printStackTrace(); // No I18N
		}
		
		return props;
	}
	
	/** Returns the proxy host, port and credentials configured in AM_ProxyServerConfig.
	 */
	private Properties getProxyProperties() {
		
		final Properties proxyProps = new Properties();
		
		ResultSet rs = null;
		
		try {
			// The password column is passed through DBQueryUtil.decodeBytes and aliased back to
			// PROXYPASSWORD so it can be read by that name below.
			rs = AMConnectionPool.executeQueryStmt("select PROXYHOST,PROXYPORT,PROXYUSERNAME,"+ DBQueryUtil.decodeBytes("PROXYPASSWORD")+" as PROXYPASSWORD from AM_ProxyServerConfig");
			// Each row overwrites the same four keys, so with several rows the last one read wins.
			// With no rows the returned Properties is empty, and setProperties fills in empty
			// strings.
			while(rs.next()) {
				proxyProps.put("https.proxyHost", rs.getString("PROXYHOST"));
				proxyProps.put("https.proxyPort", rs.getString("PROXYPORT"));
				proxyProps.put("https.proxyUser", rs.getString("PROXYUSERNAME"));
				// new String on the raw bytes uses the platform default charset.
				proxyProps.put("https.proxyPassword", new String(rs.getBytes("PROXYPASSWORD")));
			}
		}catch(Exception exp) {
			AMLog.debug("[SSLCertificateDataCollector] : getProxyProperties : Exception occured in getting proxy details. Error="+ exp.getMessage());
			exp.printStackTrace();
		}finally{
			try{
				if(rs != null){
					rs.close(); 
				}
			}catch(Exception e) {
				AMLog.debug("[SSLCertificateDataCollector] : getProxyProperties : Exception occured in closing result set. Error="+ e.getMessage());
				e.printStackTrace();
			}
		}
		
		return proxyProps;
	}

	/** Processing of all the properties that needs to be passed to Data Collector **/
	private void setProperties(Hashtable config, Hashtable props){
		try{
			config.putAll(props);
			// resourceid is duplicated as string values under mid and monitorid.
			if(config.containsKey("resourceid")) {
				config.put("mid", ""+config.get("resourceid"));
				config.put("monitorid", ""+config.get("resourceid"));
			}
			String ssl_protocol = props.containsKey("protocol") && props.get("protocol") != null ?  (String)props.get("protocol") : "";
			// Auto in any case maps to an empty ssl_protocol, as does a missing protocol; any
			// other value passes through unchanged.
			config.put("ssl_protocol", "Auto".equalsIgnoreCase(ssl_protocol) ?  "" :  ssl_protocol);
			AMLog.debug("SSLCertificateDataCollector : SSL Protocol : " + ssl_protocol);
			
			String ignoreHostNameError = (String)config.get("ignoreHostNameError");
			// Only YES or TRUE in any case turns ignoreHostNameError on; null and every other
			// value become the string false.
			if("YES".equalsIgnoreCase(ignoreHostNameError) || "TRUE".equalsIgnoreCase(ignoreHostNameError)){
				ignoreHostNameError = "true";
			}else{
				ignoreHostNameError = "false";
			}
			config.put("ignoreHostNameError", ignoreHostNameError);
			
			// Concatenating with the empty string turns a missing value into the text null, so the
			// null check never fires and only YES in any case loads proxy settings.
			String isProxyNeeded = ""+config.get("isProxyNeeded");
			if(isProxyNeeded != null && isProxyNeeded.equalsIgnoreCase("YES")){
				final Properties proxyProps = getProxyProperties();
				String proxyHost = proxyProps.getProperty("https.proxyHost");
				String proxyPort = proxyProps.getProperty("https.proxyPort");
				String proxyUserName = proxyProps.getProperty("https.proxyUser");
				String proxyPassword = proxyProps.getProperty("https.proxyPassword");
				// Missing proxy values are replaced by empty strings, so whenever a proxy is
				// requested the collector receives all four proxy keys.
				if(proxyHost == null){
					proxyHost = "";
					AMLog.debug("[SSLCertificateDataCollector] : Proxy Host Empty");
				}
				if(proxyPort == null){
					proxyPort = "";
					AMLog.debug("[SSLCertificateDataCollector] : Proxy Port Empty");
				}
				if(proxyUserName == null){
					proxyUserName = "";
					AMLog.debug("[SSLCertificateDataCollector] : Proxy Username Empty");
				}
				if(proxyPassword == null){
					proxyPassword = "";
					AMLog.debug("[SSLCertificateDataCollector] : Proxy password Empty");
				}
				config.put("proxyHost", proxyHost);
				config.put("proxyPort", proxyPort);
				config.put("proxyUsername", proxyUserName);
				config.put("proxyPassword", proxyPassword);
			}else{
				isProxyNeeded = "false";
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("SSLCertificateDataCollector : Exception occured while setting properties " + e.getMessage());
		}
	}
	
	/** To form the tabular xml response from certificate array from Data Collector **/
	public static String getCertChain(JSONArray certChain, boolean monitorLeafCert){

		StringWriter writer = new StringWriter();
		try {
			DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
			Document document = documentBuilder.newDocument();
			Element tabularNode = document.createElement("TABULAR");
			tabularNode.setAttribute("tableName", "CertificateChain");
			document.appendChild(tabularNode);
			
			Element row = document.createElement("Row");
			String[] column = {"chainOrder", "certThumbPrint", "certIssuedDate", "certExpiryDate", "certIssuerCN", "certIssuerO", "certIssuerOU", "certGetterCN", "certGetterO", "certGetterOU", "certDaysLeft", "certExpiringStatus", "certGetterSAN", "certSignAlg", "custom_row_availability", "custom_row_message"};
			
			for(String columnName : column){
				Util.addRowElement(document, row, columnName);
			}
			
			tabularNode.appendChild(row);
			
			for(int i = 0; i < certChain.length(); i++){
				JSONObject certificateObject = certChain.getJSONObject(i);
				Element certificateRow = document.createElement("Row");
				Util.addRowElement(document, certificateRow, certificateObject.getString("chainOrder"));
				Util.addRowElement(document, certificateRow, certificateObject.getString("certThumbPrint"));
				Util.addRowElement(document, certificateRow, certificateObject.getString("certIssuedDate"));
				Util.addRowElement(document, certificateRow, certificateObject.getString("certExpiryDate"));
				Util.addRowElement(document, certificateRow, certificateObject.getString("certIssuerCN"));
				Util.addRowElement(document, certificateRow, certificateObject.getString("certIssuerO"));
				Util.addRowElement(document, certificateRow, certificateObject.getString("certIssuerOU"));
				Util.addRowElement(document, certificateRow, certificateObject.getString("certGetterCN"));
				Util.addRowElement(document, certificateRow, certificateObject.getString("certGetterO"));
				Util.addRowElement(document, certificateRow, certificateObject.getString("certGetterOU"));
				// certDaysLeft is read as an int, and every value uses a throwing getter, so a
				// missing or non-numeric field drops the whole table.
				Util.addRowElement(document, certificateRow, String.valueOf(certificateObject.getInt("certDaysLeft"))); 
				Util.addRowElement(document, certificateRow, certificateObject.getString("certExpiringStatus"));
				Util.addRowElement(document, certificateRow, certificateObject.getString("certGetterSAN"));
				Util.addRowElement(document, certificateRow, certificateObject.getString("certSignAlg"));
				// When monitorLeafCert is false, every row is reported available with the
				// localized available text. When it is true, the certificate's health becomes the
				// row availability: health 0 lists its numbered errors, and any other health shows
				// a dash.
				Util.addRowElement(document, certificateRow, !monitorLeafCert ? "1" : String.valueOf(certificateObject.getInt("health")));
				Util.addRowElement(document, certificateRow, !monitorLeafCert ? FormatUtil.getString("am.webclient.sslcert.available") : (certificateObject.getInt("health") == 0 ? getErrorMessage((JSONArray)certificateObject.get("errorMessage")) : "-"));

				tabularNode.appendChild(certificateRow);
				
			}
			
			Transformer transformer = AMSecurityUtil.getSecureTransformer();
			// No XML declaration is written because callMain splices this output into the middle
			// of the collector's DC document.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); // No I18N
			DOMSource source = new DOMSource(document);
			StreamResult result = new StreamResult(writer);
			transformer.transform(source, result);
		
		} catch (Exception e) {
			AMLog.debug(" SSLCertificateDataCollector :: getCertChain(): Exception in forming XML for Certificate chain : " + e.getMessage());
			e.printStackTrace();
			
		}
		
		return writer.toString();
		
	}

	/**
	 * Numbers each code's localized eum.dc.errorcode text from 1, separating entries with newlines
	 * but adding none after the last. E.g. two codes give "1.<first text>", a newline, then
	 * "2.<second text>"; an empty array gives the empty string.
	 */
	public static String getErrorMessage(JSONArray errorCodes) {
		
		StringBuilder errorMessage = new StringBuilder();
		
		for(int i = 0; i < errorCodes.length(); i++) {
			errorMessage.append(i+1).append(".").append(FormatUtil.getString("eum.dc.errorcode."+errorCodes.get(i)));
			if(i != errorCodes.length() - 1) {
				errorMessage.append("\n");
			}
		}
		return errorMessage.toString();
	}
	
	
	/** 
	* @param resourceID
	* Check for SSL/TLS Certificate monitor whether the older scalar attribute certificate days left (Attribute ID : 9903) needs to be
	* migrated to the Tabular attribute Server Certificate (Attribute ID : 9935)
	*/
	private void migrateCertDaysLeftConfiguration(Long resourceID, String isScalarAttributeConfMigrated) {
		
		/**
	      if the property isScalarAttributeConfMigrated is False, 
	      check for the availability of the Server Certificate child resource ID. 
	      If so, migrate the configuration of the certificate days left attribute and 
	      then update the property isScalarAttributeConfMigrated to True in am_args_<type_id> table.
	    **/
	    if("False".equals(isScalarAttributeConfMigrated)) {
	    	
	    	// The check above is case-sensitive, so only the exact string False starts migration.
	    	// Only the first child whose name contains CertificateChain_Server_Certificate is
	    	// used; if none exists, the flag stays False and the lookup repeats on the next call.
	    	final String parentChildMapperQuery = "SELECT AP.CHILDID FROM AM_PARENTCHILDMAPPER AP INNER JOIN "
	    			+ "AM_MANAGEDOBJECT AM ON AP.CHILDID = AM.RESOURCEID WHERE AP.PARENTID = "+resourceID+" AND "
	    			+ "AM.RESOURCENAME LIKE '%CertificateChain_Server_Certificate%'";
	    	
	        PreparedStatement ps = null;
	        ResultSet resultSet = null;
	        try {
	            ps = AMConnectionPool.getPreparedStatement(parentChildMapperQuery);
	            resultSet = AMConnectionPool.executeQuery(ps);
	            if (resultSet.next()) {
	                long serverCertificateID = resultSet.getLong("childID");
	                // The flag is set to True once these queries have run. Each query logs and
	                // swallows its own failure, so the flag is set even when some queries failed
	                // or affected no rows.
	                executeUpdateQueriesForResourceID(serverCertificateID, resourceID, CERT_DAYS_LEFT_TABULAR_ID);
	                updateIsScalarAttributeConfMigrated(resourceID, "True");
	            }
	        } catch (Exception e) {
	        	AMLog.debug("SSLCertificateDataCollector :: callMain() : Exception in migrating older scalar attribute certDaysLeft (9903) configuration to tabular attribute (9935) . Error : "+e.getMessage());
	            e.printStackTrace();
	        } finally {
	            AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
	        }
	    }
	}

	/** 
	* @param resourceID
	* @param isAttributeMigrated
	* Update the isScalarAttributeConfMigrated property for the resourceID in am_args_<type_id> table.
	*/
	private void updateIsScalarAttributeConfMigrated(Long resourceID, String isAttributeMigrated) {
		// When typeId is null, the table name built from it is never used and nothing is updated.
		String typeId = Constants.getTypeId(SSL_MONITOR_RESOURCE_TYPE);
	    String tableName = "am_args_" + typeId;
	    if(null!=typeId) {
	    	// Double quotes keep the mixed-case column name exact on databases that fold unquoted
	    	// identifiers.
	    	String query = "update " + tableName + " set \"isScalarAttributeConfMigrated\"='" + isAttributeMigrated + "' where resourceid=" + resourceID;
	        PreparedStatement ps = null;
	        try {
	            ps = AMConnectionPool.getPreparedStatement(query);
	            int executionCode = AMConnectionPool.executeUpdateStmt(ps);
	            AMLog.debug("SSLCertificateDataCollector :: updateIsScalarAttributeConfMigrated() : Update query for the migration of isScalarAttributeConfMigrated for the resourceID:"+resourceID+" returns an execution code "+executionCode);
	        } catch (Exception e) {
	        	AMLog.debug("SSLCertificateDataCollector :: updateIsScalarAttributeConfMigrated() : Error in updating the isScalarAttributeConfMigrated value for the resourceId:"+resourceID);
	            e.printStackTrace();
	        } finally {
	            AMConnectionPool.closePreparedStatement(ps);
	        }
	    }
	}

	/** 
	* @param serverCertificateID
	* @param monID
	* @param tabularAttributeID
	* Run queries to migrate scalar attribute configuration to the tabular attribute configuration for the serverCertificateID
	*/
	private void executeUpdateQueriesForResourceID(long serverCertificateID, long monID, long tabularAttributeID) {
		
		// For each configuration table, rows for the tabular attribute move from the parent
		// monitor ID to the Server Certificate child ID. Where both IDs already have rows, the
		// child's rows for that attribute are deleted first, so the moved parent rows replace them
		// rather than sitting beside them.
		if(isDeletionRequired("AM_ATTRIBUTETHRESHOLDMAPPER", serverCertificateID, monID)) {
			updateSSLAttributeConfiguration("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID = "+serverCertificateID+" AND ATTRIBUTE = "+tabularAttributeID, true);
		}
		int thresholdRowsAffected = updateSSLAttributeConfiguration("UPDATE AM_ATTRIBUTETHRESHOLDMAPPER SET ID = "+serverCertificateID+" WHERE ID = "+monID+" AND ATTRIBUTE = "+tabularAttributeID, true);
		// When at least one threshold row moved, the cache and the Constants threshold entry are
		// refreshed under the child's key; e.g. child 12345 gives the key 12345_9935.
		if(thresholdRowsAffected >= 1) {
			//cache need to be updated for new resource ID
			AMCacheHandler.setThresholdconfiguration(serverCertificateID + "_" + tabularAttributeID);
			Constants.addThresholdEntry(SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID, serverCertificateID, true); 
		}
		
		if(isDeletionRequired("AM_ATTRIBUTEACTIONMAPPER", serverCertificateID, monID)) {
			updateSSLAttributeConfiguration("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID = "+serverCertificateID+" AND ATTRIBUTE = "+tabularAttributeID, true);
		}
		// Action mappings follow the same delete-then-move order, but no cache refresh is done for
		// them.
		updateSSLAttributeConfiguration("UPDATE AM_ATTRIBUTEACTIONMAPPER SET ID = "+serverCertificateID+" WHERE ID = "+monID+" AND ATTRIBUTE = "+tabularAttributeID, true);
		
		/**
	      Assuming no anomaly detection is there for certificate days left attribute, AM_ANOMALYTHRESHOLDMAPPER table need not have to be checked for this migration.
		**/
		updateSSLAttributeConfiguration("UPDATE AM_ANOMALYTHRESHOLDMAPPER SET ID = "+serverCertificateID+" WHERE ID = "+monID+" AND ATTRIBUTEID = "+tabularAttributeID, true);
		
		if(isDeletionRequired("AM_CONSECUTIVE_POLLSDATA", serverCertificateID, monID)) {
			updateSSLAttributeConfiguration("DELETE FROM AM_CONSECUTIVE_POLLSDATA WHERE RESOURCEID = "+serverCertificateID+" AND ATTRIBUTEID = "+tabularAttributeID, true);
		}
		updateSSLAttributeConfiguration("UPDATE AM_CONSECUTIVE_POLLSDATA SET RESOURCEID = "+serverCertificateID+" WHERE RESOURCEID = "+monID+" AND ATTRIBUTEID = "+tabularAttributeID, true); 
		/**
	      Assuming users might not have added the scalar attribute to custom dashboard. Therefore AM_MYPAGE_WIDGET_EXTENDED table need not have to be checked for this migration.
		**/
		if(DBQueryUtil.isPgsql()){
			// PostgreSQL takes UPDATE ... FROM with the join condition in WHERE; the other branch
			// uses the UPDATE alias ... FROM ... JOIN form. Both move widget monitor rows whose
			// widget includes the tabular attribute.
			updateSSLAttributeConfiguration("UPDATE AM_MYPAGE_WIDGET_MONITORS WM SET RESOURCEID = "+serverCertificateID+" FROM AM_MYPAGE_WIDGET_ATTRIBUTES WA WHERE WM.WIDGETID = WA.WIDGETID AND WM.RESOURCEID = "+monID+" AND WA.ATTRIBUTEID = "+tabularAttributeID, true);
		}else
			updateSSLAttributeConfiguration("UPDATE WM SET WM.RESOURCEID = "+serverCertificateID+" FROM AM_MYPAGE_WIDGET_MONITORS WM JOIN AM_MYPAGE_WIDGET_ATTRIBUTES WA ON WM.WIDGETID = WA.WIDGETID WHERE WM.RESOURCEID = "+monID+" AND WA.ATTRIBUTEID = "+tabularAttributeID, true);
		
	}
	
	/** 
	* @param tableName
	* @param serverCertificateID
	* @param monID
	*  Checks whether the given table has rows for both serverCertificateID and monID.
	*  If so, it returns true else returns false.
	*/
	private boolean isDeletionRequired(String tableName, long serverCertificateID, long monID) {
		// Grouping returns at most one row per ID, so reaching a second row proves both IDs have
		// rows; e.g. rows for IDs 12345 and 10 give two groups and true. AM_CONSECUTIVE_POLLSDATA
		// keys on RESOURCEID, the others on ID. The attribute is not filtered here, so any row for
		// either ID counts.
		String query = tableName.equals("AM_CONSECUTIVE_POLLSDATA") ? "SELECT RESOURCEID FROM "+tableName+" WHERE RESOURCEID IN ("+serverCertificateID+","+monID+") GROUP BY RESOURCEID" : "SELECT ID FROM "+tableName+" WHERE ID IN ("+serverCertificateID+","+monID+") GROUP BY ID";
		PreparedStatement ps = null;
	    ResultSet rs = null;
	    int rowCount = 0;
	    try {
	        ps = AMConnectionPool.getPreparedStatement(query);
	        rs = AMConnectionPool.executeQuery(ps);
	        while (rs.next()) {
	            rowCount++;
	            if (rowCount >= 2) {
	                return true;
	            }
	        }
	    } catch (Exception e) {
	    	AMLog.debug("SSLCertificateDataCollector :: shouldDeletePredefinedThreshold() : Exception while checking IDs in "+tableName+" for serverCertificateID: "+serverCertificateID+" and monID: "+monID+". Error: "+e.getMessage());
	        e.printStackTrace();
	    } finally {
	        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    // Equal IDs, only one ID present, or a query error all end here with false, so no delete
	    // is run.
	    return false;
	}
	
	/** 
	* @param query
	* @param isResourceIDMigration 
	*  This method executes the update queries to migrate the configuration of the attribute. On a managed server, resource ID
	*  migration queries are also passed to EnterpriseUtil.addUpdateQueryToFile(). The function returns the rows affected value.
	*/
	public static int updateSSLAttributeConfiguration(String query, boolean isResourceIDMigration) {
		AMLog.debug("Executing update query: "+query+" for SSL/TLS Certificate monitor attributes.");
		PreparedStatement ps = null;
		int rowsAffected = 0;
	    try {
	        ps = AMConnectionPool.getPreparedStatement(query);
	        rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
	        AMLog.debug("SSLCertificateDataCollector :: updateSSLAttribute() :  The Query :" + query + " returns on rowsAffected value of " + rowsAffected);
	    	// The query is recorded in the file only after it executed without an exception. A
	    	// failed query returns 0 and is not recorded.
	    	if(EnterpriseUtil.isManagedServer() && isResourceIDMigration){
				EnterpriseUtil.addUpdateQueryToFile(query);
			}
	    } catch (Exception e) {
	    	AMLog.debug("SSLCertificateDataCollector :: updateSSLAttribute() :  Exception while updating attributes. Query: "+query+", Error: "+e.getMessage());
	        e.printStackTrace();
	    } finally {
	        AMConnectionPool.closePreparedStatement(ps);
	    }
	    return rowsAffected;
	}
	
}
