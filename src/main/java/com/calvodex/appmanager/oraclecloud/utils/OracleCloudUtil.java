/*
 * Sends signed requests to Oracle Cloud REST endpoints and turns the results into strings, beans,
 * dates and database changes for the monitor. A RequestSigner is built from a PEM private key and
 * a key id of the form tenancy/user/fingerprint. It is passed to getResponse, which signs the
 * request, copies its headers into a URLDatacollectorUtil and returns the body. The caller's
 * Properties object works as a shared out-channel: getResponse and getSigner write an "error"
 * entry, an API error code and, on request, the response headers into it. The pagination helpers
 * read those headers back to build the next page path. Other methods delete child monitors for
 * removed input values, update a stored discovery column and shut down executors.
 */
package com.calvodex.appmanager.oraclecloud.utils;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.google.gson.Gson;
import com.calvodex.appmanager.oraclecloud.beans.APIError;
import com.calvodex.appmanager.oraclecloud.beans.RequestInfo;
import com.calvodex.appmanager.oraclecloud.datacollection.OracleCloudResourcesDataCollector;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;
import org.tomitribe.auth.signatures.PEM;

public class OracleCloudUtil {
	/**
	 * The class has no fields, so each new instance behaves the same as any other.
	 */
	public static OracleCloudUtil getInstance() {
		return new OracleCloudUtil();
	}


	/**
	 * Check Authentication
	 * @param p - properties to check auth
	 * @return - response
	 */
	public Properties CheckAuthentication(Properties p){
		// This result object always ends with "authentication" set to "passed" or "failed".
		// getSigner and getResponse may also write a localized "error" into it.
		Properties properties = new Properties();
		String authentication = "failed";
		try {
			String tenancyOCID = p.getProperty("TenancyOCID");
			String userOCID = p.getProperty("UserID");
			String fingerPrint = p.getProperty("Fingerprint");
			String pemFilePath = p.getProperty("PEMFilePath");
			String regionsToMonitor = p.getProperty("RegionsToMonitor");
			// All five inputs must be non-null and non-empty. If any is missing, only the
			// arguments error is set and authentication stays "failed".
			if(tenancyOCID!=null && !"".equals(tenancyOCID) && userOCID!=null && !"".equals(userOCID) && fingerPrint!=null && !"".equals(fingerPrint) && pemFilePath!=null && !"".equals(pemFilePath) && regionsToMonitor!=null && !regionsToMonitor.equals("")) {
				// The key id joins the three values with slashes, e.g. tenancy "T", user "U" and
				// fingerprint "F" give "T/U/F".
				String apiKey = new StringBuffer().append(tenancyOCID).append("/").append(userOCID).append("/").append(fingerPrint).toString();
				// On failure getSigner has already stored its own error and returns null. The
				// region loop is then skipped and the result stays "failed".
				RequestSigner signer = getSigner(properties, pemFilePath, apiKey);

				if(signer != null) {
					String[] regions = regionsToMonitor.split(",");
					// This is the cached home region for the tenancy, kept in the collector's
					// static map. It is used only if it occurs in the selected regions string;
					// that test is a substring match, not an exact match on one split entry.
					String homeRegion = OracleCloudResourcesDataCollector.tenancyBasedHomeRegions.get(tenancyOCID); //To validate the first selected region
					if(homeRegion != null && !regionsToMonitor.contains(homeRegion)) {
						homeRegion = null;
					}

					// Regions are tried in list order and the loop stops at the first non-blank
					// reply. While a home region is known, every pass calls that same home-region
					// host instead of the current region.
					for(String region : regions) { //Checking home region to get the compartments list
						try {
							// For example, region "us-ashburn-1" gives host
							// "identity.us-ashburn-1.oraclecloud.com" and URL path
							// "/20160918/tenancies/<tenancy>".
							String hostname = "identity.".concat(homeRegion != null ? homeRegion : region).concat(".oraclecloud.com");
							String urlPath = "/20160918/tenancies/".concat(tenancyOCID);
							String url = "https://"+hostname+urlPath;
							HttpRequestBase request = new HttpGet(url);

							HashMap<String, Properties> proxyChecks = new HashMap<>();
							// Proxy settings are keyed by host. The object storage call below uses
							// a host that is not in this map, so getResponse gives it empty proxy
							// Properties.
							proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));

							String response = getResponse(request, properties, proxyChecks, hostname, "G", urlPath, null, signer, false);
							if(response != null && !"".equals(response.trim())){
								// The first region that answers is cached as the tenancy's home
								// region and used for the namespace lookup.
								if(homeRegion == null) {
									OracleCloudResourcesDataCollector.tenancyBasedHomeRegions.put(tenancyOCID, region);
									homeRegion = region;
								}


								// The namespace is fetched only when the caller's input has none.
								// It is written back into that input object (p), not into the
								// result.
								if(StringUtils.isEmpty( p.getProperty("ObjectStorageNamespace"))) { //Work Around: to get the Object Storage NameSpace
									String objectStoragehostHome = "objectstorage.".concat(homeRegion).concat(".oraclecloud.com");
									String namespace =  getResponse(new HttpGet("https://"+objectStoragehostHome+"/n/"), properties, proxyChecks, objectStoragehostHome, "G", "/n/", null, signer, false);
									if(!StringUtils.isEmpty(namespace)) {
										// The body is a JSON string literal, so the quotes are
										// stripped, e.g. "\"abc\"" becomes abc.
										p.setProperty("ObjectStorageNamespace", namespace.replace("\"", ""));
									}
								}

								authentication = "passed";
								break;
							}
							else {
								// Wraps the message getResponse has just stored into the
								// auth-failed text and appends the help-page text. The loop then
								// moves on to the next region.
								properties.setProperty("error",FormatUtil.getString("am.webclient.oraclecloud.customdc.authfailed", new String[] {properties.getProperty("error")})+FormatUtil.getString("am.webclient.oraclecloud.common.kb.page"));
							}
						}
						catch(Exception e) {
							// A failure in one region is logged and does not stop the remaining
							// regions from being tried.
							AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::CheckAuthentication()::Error iterating regions for auth check::Error - "+e.getMessage());
							e.printStackTrace();
						}

					}

				}
			}
			else {
				properties.setProperty("error",FormatUtil.getString("am.webclient.ddb.customdc.args"));
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::CheckAuthentication()::Error in authentication check::Error - "+e.getMessage());
			properties.setProperty("error",FormatUtil.getString("am.webclient.ddb.check.auth"));
			e.printStackTrace();
		}
		properties.setProperty("authentication", authentication);
		return properties;
	}

	/**
	 * Returns null on any failure, with a localized "error" written into properties. A non-null
	 * result holds the parsed private key and the given key id.
	 */
	public RequestSigner getSigner( Properties properties, String pemFilePath, String apiKey) {
		PrivateKey privateKey = null;
		RequestSigner signer = null;
		try {
			File pemFile = new File(pemFilePath);
			// The path is accepted only if its canonical form equals its absolute form, it is a
			// regular file and its name ends in ".pem" in any case. A path such as
			// "/keys/../k.pem" therefore fails the first test.
			if(pemFile.getCanonicalPath().equals(pemFile.getAbsolutePath()) && pemFile.isFile() && pemFile.getName().toLowerCase().endsWith(".pem")) {
				// try-with-resources closes the stream before the signer is built, even if reading
				// the key throws.
				try (InputStream privateKeyStream = Files.newInputStream(Paths.get(pemFilePath))) {
					privateKey = PEM.readPrivateKey(privateKeyStream);
				}

				if(privateKey != null){
					signer = new RequestSigner(apiKey, privateKey);
				}
			}
			else {
				AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::getSigner()::Invalid pem file path::Error - "+pemFilePath);
				properties.setProperty("error",FormatUtil.getString("am.oci.invalid.pem.path"));
			}
		} catch (InvalidKeySpecException e) {
			AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::getSigner()::Invalid format for private key::Error - "+e.getMessage());
			properties.setProperty("error",FormatUtil.getString("am.webclient.oraclecloud.customdc.invalidformat"));
			e.printStackTrace();
		} catch (IOException e) {
			AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::getSigner()::Failed to load private key::Error - "+e.getMessage());

			properties.setProperty("error",FormatUtil.getString("am.webclient.oraclecloud.customdc.failedload"));
			e.printStackTrace();
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::getSigner()::Error getting request signer::Error - "+e.getMessage());
			properties.setProperty("error",FormatUtil.getString("am.webclient.oraclecloud.authentication.failed.msg",new String[] {FormatUtil.getString("am.oracle.cloud.pem.file.error") }));
			e.printStackTrace();
		}
		return signer;
	}

	/**
	 * Returns the response body only when CloudUtility.checkResponseCode accepts the collector's
	 * result. Otherwise it returns null and stores "error" in properties. A null signer throws at
	 * the first line, which the outer catch turns into the generic error.
	 */
	public String getResponse(HttpRequestBase request, Properties properties, Map<String, Properties> proxyChecks, String hostname, String methodType, String urlPath, Object requestBody, RequestSigner signer, boolean doNotEncodeURL) {
		String response = null;
		try {
			// Signing has to happen before the headers are copied below, so that the signature
			// headers reach the collector.
			signer.signRequest(request);
			// Removing content-length here keeps it out of the header map handed to the collector.
			request.removeHeaders("content-length");

			URLDatacollectorUtil datacollectorUtil = new URLDatacollectorUtil( AMLog.getLogLevel() == 4);
			// Only "G" is sent without a body. Any other method type casts requestBody to
			// JSONObject, and a different type fails into the outer catch.
			if("G".equals(methodType)) {
				datacollectorUtil.setFormSubmissionData(methodType);
			}
			else {
				datacollectorUtil.setFormSubmissionData(methodType, (JSONObject)requestBody);
			}
			datacollectorUtil.setResponseType("J");
			datacollectorUtil.setWebpageResponseLogging(CloudUtility.disableLoggingResponseOver3Hrs());
			datacollectorUtil.setHeaders(fetchHeaders(request.getAllHeaders()));
			datacollectorUtil.setSslProtocols("TLSv1.2");


			// The flag is inverted: passing true turns off query-parameter encoding.
			datacollectorUtil.enableQueryParamsEncode(!doNotEncodeURL);

			boolean isResponseHeadersEnabled = false;
			// The optional flag must be a Boolean object. Any other type throws ClassCastException
			// and falls into the outer catch.
			if(properties.get("isResponseHeadersEnabled") != null){
				isResponseHeadersEnabled = (Boolean)properties.get("isResponseHeadersEnabled");
			}
			datacollectorUtil.enableResponseHeader(isResponseHeadersEnabled);

			Properties proxyProperty = null;
			// A host without an entry in proxyChecks gets empty proxy Properties instead of null.
			if(proxyChecks.containsKey(hostname)) {
				proxyProperty = proxyChecks.get(hostname);
			}
			else {
				proxyProperty = new Properties();
			}

			boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
			HashMap<String, Object> dataCollectorResponse = datacollectorUtil.getData(hostname, -1, true,null,null,urlPath, isProxyRequired, proxyProperty);


			// The headers are copied into properties only when the call succeeds and the flag is
			// set. The pagination helpers depend on this entry.
			if(CloudUtility.checkResponseCode(dataCollectorResponse)){
				response = (String)dataCollectorResponse.get("htmlresponse");
				if(isResponseHeadersEnabled){
					properties.put("responseHeaders", dataCollectorResponse.get("responseHeaders"));
				}
			}
			else{
				String errorMessage = (String) dataCollectorResponse.get("error");
				if(errorMessage != null) {
					// These six collector error keys are formatted with the hostname as their
					// argument. Any other key is looked up without arguments and may then be
					// replaced by the API's own JSON message.
					if("eum.dc.errorcode.5301".equalsIgnoreCase(errorMessage) || "eum.dc.errorcode.5306".equalsIgnoreCase(errorMessage) || "eum.dc.errorcode.5314".equalsIgnoreCase(errorMessage) || "eum.dc.errorcode.5402".equalsIgnoreCase(errorMessage) || "eum.dc.errorcode.5404".equalsIgnoreCase(errorMessage) || "eum.dc.errorcode.5405".equalsIgnoreCase(errorMessage)) {
						errorMessage = FormatUtil.getString(errorMessage, new String[] {hostname});
					}
					else {
						errorMessage = FormatUtil.getString(errorMessage);
						String errorResponse = (String) dataCollectorResponse.get("htmlresponse");
						if(errorResponse != null && !errorResponse.trim().equals("")) {
							try {
								// If the body parses as an APIError with a message, that message
								// replaces the localized one and the error's code is stored under
								// "oracle_cloud_error_message". A parse failure keeps the
								// localized text.
								APIError apiError = new Gson().fromJson(errorResponse, APIError.class);
								if(apiError != null && apiError.getMessage() != null) {
									errorMessage = apiError.getMessage();
									properties.setProperty("oracle_cloud_error_message", apiError.getCode());
								}
							} catch (Exception e) {
								AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::getResponse()::URL["+hostname+urlPath+"]::Error parsing error response::Error - "+errorResponse);
								e.printStackTrace();
							}

						}
					}
				}
				else {
					// The collector gave no error key at all, so a fixed no-message text is used.
					errorMessage = FormatUtil.getString("am.webclient.oraclecloud.customdc.errorresponse.nomsg");
				}
				properties.setProperty("error",errorMessage);
				AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::getResponse()::URL["+hostname+urlPath+"]::Error fetching response::DataCollectorResponse::"+dataCollectorResponse);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::getResponse()::URL["+hostname+urlPath+"]::Error fetching data collector response::Error - "+e.getMessage());
			properties.setProperty("error",FormatUtil.getString("am.webclient.oraclecloud.exception.getresponse.text"));
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * If names repeat, the later header's value overwrites the earlier one in the map.
	 */
	public Map<String, String> fetchHeaders(Header[] requestHeaders){
		Map<String, String> headers = new HashMap<String, String>();
		for(Header header : requestHeaders){
			headers.put(header.getName(), header.getValue());
		}
		return headers;
	}

	/**
	 * All spaces are removed before parsing with the shared constant format. Null, blank or
	 * unparseable input returns null; parse failures are logged, not thrown.
	 */
	public synchronized Date parseDate(String timeCreated) {
		Date timeCreatedDate = null;
		try {
			if(timeCreated != null && !timeCreated.trim().equals("")) {
				timeCreatedDate = OracleCloudConstants.SIMPLEDATEFORMAT.parse(timeCreated.replaceAll(" ",""));
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::parseDate("+timeCreated+")::Error parsing date::Error - "+e.getMessage());
		}
		return timeCreatedDate;
	}

	/**
	 * Reads the same four keys as CheckAuthentication but does not check them for blanks. A
	 * missing value is appended as the text "null", e.g. "null/U/F".
	 */
	public RequestSigner getRequestSigner(Properties properties){
		RequestSigner signer = null;
		String tenancyOCID = properties.getProperty("TenancyOCID");
		String userOCID = properties.getProperty("UserID");
		String fingerPrint = properties.getProperty("Fingerprint");
		String pemFilePath = properties.getProperty("PEMFilePath");
		String apiKey = new StringBuffer().append(tenancyOCID).append("/").append(userOCID).append("/").append(fingerPrint).toString();
		signer = getSigner(properties, pemFilePath, apiKey);
		return signer;
	}

	/**
	 * Shutdown has two phases: first wait up to 60 seconds for running tasks, then interrupt them
	 * with shutdownNow and wait another 60 seconds. The caller can therefore block for about two
	 * minutes.
	 */
	public void closeExecutorService(ExecutorService executorService) {
		executorService.shutdown();
		try {
			if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
				executorService.shutdownNow();
			    if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
			    	AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::closeExecutorService()::Pool did not terminate");
			    }
			}
		} catch (InterruptedException ie) { //Could not close executor
			AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::closeExecutorService()::InterruptedException closing executor::Error - "+ie.getMessage());
			// If this thread is interrupted while waiting, the pool is forced down and the
			// interrupt flag is set again so callers can still see it.
			executorService.shutdownNow();
			Thread.currentThread().interrupt();
		} catch (Exception e) {// To avoid any other exception
			AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::closeExecutorService()::Error in awaitTermination()::Error - "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * For each service in SERVICESTOCHECK, finds the child resources of parentId whose inputType
	 * column holds a value that calculateDeletedValues reports as removed. Each matching monitor
	 * is deleted and one audit entry per service is added. Nothing happens when no values were
	 * removed.
	 */
	public void deleteRemovedServiceRecords(String parentId, String inputType, String oldValues, String newValues, int auditId) {
		ArrayList<String> deletedValues = CloudUtility.calculateDeletedValues(oldValues, newValues);
		int deletedValuesCount = deletedValues.size();
		if(deletedValuesCount > 0) {
			ResultSet resultSet = null;
			PreparedStatement preparedStatement = null;
			for(String service : OracleCloudConstants.SERVICESTOCHECK) {
				List<String> resIds=new ArrayList<String>();
				String tableName = DataCollectionControllerUtil.getAuthenticationTableName(service);
				// The table and column names are joined into the SQL text, not bound. They pass
				// through matchTableNamePattern and escapeDBColumn first.
				tableName = AMSecurityUtil.matchTableNamePattern(tableName);
				try {
					// The IN clause gets one placeholder per removed value. Parameter 1 is the
					// parent id and the values follow from index 2, e.g. three removed values use
					// parameters 1 to 4.
					String query = "select RESOURCEID from "+tableName+" ar, AM_ParentChildmapper pcm where ar.resourceid=pcm.childid and pcm.parentid=? and ar."+DBQueryUtil.escapeDBColumn(inputType)+DBQueryUtil.getInPreparedStmt(deletedValuesCount);
					preparedStatement = AMConnectionPool.getConnection().prepareStatement(query);
					// A non-numeric parentId throws here and is caught and logged, and this
					// service is then skipped because resIds stays empty.
					preparedStatement.setLong(1, Long.parseLong(parentId));
					int psIndex=2;
					for(String deletedValue : deletedValues) {
						preparedStatement.setString(psIndex++, deletedValue);
					}
					resultSet = preparedStatement.executeQuery();
					while(resultSet.next()) {
						resIds.add(resultSet.getString(1));
					}
				} catch (Exception e) {
					AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::deleteRemovedServiceRecords()::Error fetching removed input records::InputType="+inputType+"::InputValues["+deletedValues.toString()+"]::Error - "+e.getMessage());
					e.printStackTrace();
				}
				finally {
					// The statement and result set variables are shared across loop passes and are
					// closed at the end of each pass.
					AMConnectionPool.closeResultSet(resultSet);
					AMConnectionPool.closePreparedStatement(preparedStatement);
				}
				if(!resIds.isEmpty()) {
					DataCollectionDBUtil.deleteMonitors(resIds,service);

					AuditUtil auditUtil = new AuditUtil();
					// The audit message arguments are the service, the parent id and the number of
					// deleted monitors.
					auditUtil.addChangestoAudit(auditId,Long.parseLong(parentId),"am.webclient.cloudservices.audit.ondeletion",new String[]{service,String.valueOf(parentId),String.valueOf(resIds.size())},System.currentTimeMillis());
				}
			}
		}
	}

	/**
	 * Writes one value into the named column of the OracleCloud authentication table row for
	 * resId. Errors are only logged, so the caller cannot tell whether the update succeeded.
	 */
	public void updateDiscoverArguments(String compartmentNames, long resId, String columnName) {
		PreparedStatement preparedStatement=null;
		String tableName = DataCollectionControllerUtil.getAuthenticationTableName("OracleCloud");
		tableName = AMSecurityUtil.matchTableNamePattern(tableName);
		try {
			String query = "update "+tableName+" set "+DBQueryUtil.escapeDBColumn(columnName)+"=? where resourceid=?";
			preparedStatement = AMConnectionPool.getConnection().prepareStatement(query);
			preparedStatement.setString(1, compartmentNames);
			preparedStatement.setLong(2, resId);
			preparedStatement.executeUpdate();
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::updateDiscoverArguments()::Error updating discover arguments::ColumnName["+columnName+"]::CompartmentNames["+compartmentNames+"]::Error - "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(preparedStatement);
		}
	}

	/**
	 * Always builds an HttpGet, but the method type passed to getResponse comes from requestInfo.
	 * Returns null when there is no response, or when the class cannot be found or the JSON does
	 * not fit it.
	 */
	public Object getAPIResponse(Properties properties, RequestInfo requestInfo, boolean isArray, boolean toNotEncode) {
		Object apiResponse = null;
		String response = null;
		String url = null;
		try {
			url = "https://"+requestInfo.getHostname()+requestInfo.getUrlPath();
			HttpRequestBase request = new HttpGet(url);

			response = getResponse(request, properties, requestInfo.getProxyChecks(), requestInfo.getHostname(), requestInfo.getRequestType(), requestInfo.getUrlPath(), requestInfo.getRequestBody(), requestInfo.getSigner(), toNotEncode);
			if(response != null) {
				// The target type is loaded by name through reflection. With isArray set it
				// becomes the array type, e.g. className "X" is parsed as X[].
				apiResponse = new Gson().fromJson(response, isArray ? (Type) Array.newInstance(Class.forName(requestInfo.getClassName()), 0).getClass() : (Type) Class.forName(requestInfo.getClassName()));
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI["+url+"]::getAPIResponse()::Error getting API response::Response::"+response+"::Error - "+e.getMessage());
			e.printStackTrace();
		}
		return apiResponse;
	}

	public RequestInfo getRequestInfo(String className, String hostName, Map<String, Properties> proxyChecks, Object requestBody, String requestType, RequestSigner signer, String urlPath){
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.setClassName(className);
		requestInfo.setHostname(hostName);
		requestInfo.setProxyChecks(proxyChecks);
		requestInfo.setRequestBody(requestBody);
		requestInfo.setRequestType(requestType);
		requestInfo.setSigner(signer);
		requestInfo.setUrlPath(urlPath);
		return requestInfo;
	}

	/**
	 * Works like the other parseDate but takes the caller's format and has no lock, so the caller
	 * controls how sdf is shared between threads.
	 */
	public Date parseDate(String timeCreated, SimpleDateFormat sdf) {
		Date timeCreatedDate = null;
		try {
			if(timeCreated != null && !timeCreated.trim().equals("")) {
				timeCreatedDate = sdf.parse(timeCreated.replaceAll(" ",""));
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::parseDate("+timeCreated+")::Error parsing date::Error - "+e.getMessage());
		}
		return timeCreatedDate;
	}

	/**
	 * Blocks until the task ends. An exception or a null result is turned into "", so callers
	 * never receive null.
	 */
	public String fetchDataFromFuture(Future<String> future) {
		String result = null;
		try {
			result = future.get();
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::fetchDataFromFuture()::Error getting metric future result::Error - "+e.getMessage());
			e.printStackTrace();
		}
		return result != null ? result : "";
	}

	/**
	 * Only null or "" becomes "-". A whitespace-only value is returned unchanged, because isEmpty
	 * does not trim.
	 */
	public String validateProperty(String value){//To handle empty string("") values of properties
		return StringUtils.isEmpty(value) ? "-" : value ;
	}

	/*
	 * Accumulates the items of one page of a paginated API response
	 * Merges the page items and returns the path for the next page
	 *
	 * @param  pageItems JSON array of items from current page
	 * @param allItems JSON array to accumulate all items
	 * @param pageProps Properties
	 * @param basePath Current path used for API request
	 * @return track of path and related params for next page, or null if no more pages
	 */
	public static String accumulatePageItems(JSONArray pageItems, JSONArray allItems, Properties pageProps, String basePath   ) {
		// Add items from current page
		for (int i = 0; i < pageItems.length(); i++) {
			// Items are appended in page order, which mutates the caller's allItems array.
			allItems.put(pageItems.get(i));
		}

		// Extract next page token from headers
		Object rawHeaders = pageProps.get("responseHeaders");
		// The headers exist only if getResponse ran with isResponseHeadersEnabled set. A missing
		// or non-String value becomes null, which ends the paging.
		String responseHeaders = (rawHeaders instanceof String) ? (String) rawHeaders : null;

		return getNextPagePath(responseHeaders, basePath, "opc-next-page");
	}

	/*
	 * Builds the path and related params for next page API call if response header contains next page token
	 * Extracts token from response header and appends to the URL for next page API call
	 *
	 * @param responseHeaders Response headers containing the next page token
	 * @param basePath Current path used for API request
	 * @param headerName Header name holding the next page token
	 * @return track of path and related params for next page, or null if no more pages
	 */
	public static String getNextPagePath(String responseHeaders ,String basePath, String headerName) {
		// Extract next page token from headers
		String nextPageToken = extractHeaderValue(responseHeaders, headerName);

		// Check if there are more pages
		if (StringUtils.isNotBlank(nextPageToken)) {
			// Build path for next page
			String separator = basePath.contains("?") ? "&" : "?";
			// The token is URL-encoded as UTF-8. For example, basePath "/x?a=1" with token "p q"
			// gives "/x?a=1&page=p+q".
			nextPageToken = URLEncoder.encode(nextPageToken, StandardCharsets.UTF_8);
			return basePath + separator + "page=" + nextPageToken;
		}

		return null;// No more pages
	}

	/*
	 * Extracts the value of a specified header from the response headers
	 * @param responseHeaders Response headers as "name: value" entries separated by an escaped <br/>
	 * @param headerName Header name to extract value for
	 * @return Header value if found, null otherwise
	 */
	public static String extractHeaderValue(String responseHeaders, String headerName) {
		try {
			// The contains pre-check is case-sensitive, but the match below ignores case. So a
			// header is found only if headerName also appears somewhere in the text with the same
			// case.
			if (StringUtils.isBlank(responseHeaders) || StringUtils.isBlank(headerName) || !responseHeaders.contains(headerName)) {
				AMLog.logCloudMonitorDebug("OracleCloudUtil::extractHeaderValue()::Response headers are blank, cannot extract header " + headerName);
				return null;
			}

			// split by <br/> and find header
			for (String entry : responseHeaders.split("&lt;br/&gt;")) {
				// The split is at the first colon, so a value that contains colons stays whole.
				// Entries with no colon, or with a colon at position 0, are skipped.
				int colonIdx = entry.indexOf(":");
				if (colonIdx > 0) {
					String name = entry.substring(0, colonIdx).trim();
					String value = entry.substring(colonIdx + 1).trim();
					if (headerName.equalsIgnoreCase(name)) {
						return value; // returning header value
					}
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug( "OracleCloudUtil::extractHeaderValue()::Error extracting header " + headerName  + "::Reason::" + e.getMessage() );
		}
		return null;
	}
}
