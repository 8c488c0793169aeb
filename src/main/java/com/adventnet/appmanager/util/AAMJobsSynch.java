/*
 * Runs one sync pass over queued tasks grouped by task type, sending each task as an HTTPS REST
 * request to the active server it names. Host details are loaded once per pass from AM_MAS_SERVER
 * and AM_MAS_SERVER_EXT and keyed by a server id derived from the allotted range. Each task goes
 * down one of two paths, chosen from its URL: a sync-key path through EnterpriseUtil, or an
 * API-key path through callManagedRESTAPI. Both paths share one failedHost set, so a host that has
 * a connectivity failure is skipped for the rest of the pass. The outcome is then either written
 * back with updateTaskDetails or, when addIfFailded is set, queued again only if the call failed.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.google.common.collect.Multimap;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.collections4.MultiMap;
import org.json.JSONObject;

/*
 * This class will be checking for the unsynched jobs and execute the requests to the mas the hosts configured in it. 
 */
public class AAMJobsSynch implements Runnable {
	 
	/**
	 * Task type string mapped to its task rows; in each row, index 0 is the server id, 1 the task
	 * id, 2 the API path, 3 the stored parameters, and 4 is used as the HTTP method on the
	 * sync-key path and passed back to addTasktoSync when a task is queued again.
	 */
	private MultiMap allTaskDetails = null;
	/**
	 * When true, failed calls are queued again with addTasktoSync and successful calls record
	 * nothing; when false, every outcome is written with updateTaskDetails.
	 */
	private boolean addIfFailded = false;
	
	public AAMJobsSynch(MultiMap taskList) {
		this.allTaskDetails = taskList;
	}
	
	public boolean isAddIfFailded() {
		return addIfFailded;
	}

	public void setAddIfFailded(boolean addIfFailded) {
		this.addIfFailded = addIfFailded;
	}

	@Override
	public void run() {
		HashSet<String> failedHost = new HashSet<String>(); //not to hit the disconnected hosts during sync job
		try {
			// Row index 0 must match the RANGE-derived key built here, not the AM_MAS_SERVER ID
			// column, or the lookup in the call methods returns null.
			HashMap<String, HashMap<String, String>> allHostDetails = getHostDetails();
			Set<String> taskTypes = allTaskDetails.keySet();
			Iterator<String> it = taskTypes.iterator();
			String masType = "";
			while(it.hasNext()){
				masType = String.valueOf(it.next());
				// The values under a key are cast to a list of rows; a value of another type
				// throws, and the outer catch then ends the whole pass.
				ArrayList<ArrayList<String>> tasktypelst = (ArrayList<ArrayList<String>>) allTaskDetails.get(masType);
				//each task serverID,taskid,url,params
				Iterator<ArrayList<String>> taskit = tasktypelst.iterator();
				while (taskit.hasNext()) {
					ArrayList<String> eachtask = taskit.next();
					String apiURL = eachtask.get(2);
					// Both call methods catch their own exceptions, so one failing task does not
					// stop the loop.
					if(AMSecurityUtil.isAPIV3(apiURL)){
						callManagedRESTAPIUsingSyncKey(eachtask,allHostDetails,masType,failedHost);
					} else {
						callManagedRESTAPIUsingAPIKEY(eachtask,allHostDetails,masType,failedHost);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the server's stored API key to the task's JSON parameters, turns them into form
	 * parameters and sends them through callManagedRESTAPI. A missing API key is recorded as a
	 * failure with no request made, even when addIfFailded is true.
	 */
	@Deprecated
	private void callManagedRESTAPIUsingAPIKEY(List<String> task, HashMap<String, HashMap<String, String>> hostDetails, String masType, HashSet<String> failedHost) {
		try{
			String serverid = task.get(0);
			String taskID = task.get(1);
			String apiURL = task.get(2);
			String parameters = task.get(3);
			// A server id that is not among the active servers gives null here; the resulting
			// exception is only printed and the task is left without an update.
			HashMap<String,String> hostProps = hostDetails.get(serverid);
			String host = hostProps.get("host");
			String sslPort = hostProps.get("sslport");
			String apiKey = hostProps.get("apikey");
			if(apiKey == null){
				AMLog.debug("APIKEY is "+apiKey+" for "+host+":"+sslPort+apiURL);
				HashMap synchStatus = new HashMap();
				synchStatus.put("message",  "APIKEY not available for " + host + ":" + sslPort);
				synchStatus.put("isSynched", false);
				MASSyncUtil.updateTaskDetails(taskID, synchStatus);
				return;
			}	
			JSONObject paramJSON = new JSONObject(parameters);
			paramJSON.put("apikey",apiKey);
			Multimap<String, String> formParams = MASSyncUtil.getURLParams(paramJSON);
			String url = "https://"+host+":"+sslPort+apiURL;
			if(AMLog.getLogLevel() == 4){
				AMLog.info("Thread ID : " + Thread.currentThread().getId());
				AMLog.info("REST API URL : Task id "+taskID+" url " + url + " params : " + parameters);
			}
			String hostSSLPort = host + ":" + sslPort;
			HashMap messageAndSynchStatus = callManagedRESTAPI(host, Integer.parseInt(sslPort), apiURL, formParams, hostSSLPort, failedHost);

			// Requeueing uses the row's own fields, so a failed task is added back unchanged with
			// its original parameters.
			if (addIfFailded) {
				Boolean isSynched = (Boolean) messageAndSynchStatus.get("isSynched");
				if (!isSynched) {
					MASSyncUtil.addTasktoSync(parameters, apiURL, serverid, task.get(4), Integer.parseInt(masType), 1);
				}
			} else {
				MASSyncUtil.updateTaskDetails(taskID, messageAndSynchStatus);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the stored task metadata, adds the row's URL, ids, type, method and host, and sends
	 * it through EnterpriseUtil.performManagedServerAPIUsingSyncKey. Any 2xx code counts as
	 * success; a code of 250 succeeds, and 404 fails.
	 */
	private void callManagedRESTAPIUsingSyncKey(List<String> task, HashMap<String, HashMap<String, String>> hostDetails, String masType, HashSet<String> failedHost) {
		HashMap<String, Object> messageAndSyncStatus = new HashMap<>();
		boolean isRestAPISuccess = false;
		String taskId = null;
		try{
			String serverId = task.get(0);
			taskId = task.get(1);
			String apiURL = task.get(2);
			String apiProperties = task.get(3);
			String method = task.get(4);
			HashMap<String,String> hostProps = hostDetails.get(serverId);
			String host = hostProps.get("host");
			String port = hostProps.get("sslport");
			String hostAndPort = host + ":" + port;
			APISyncTaskMeta apiMeta = APISyncTaskService.deserializeTaskMeta(apiProperties);
			apiMeta.setApiUrl(apiURL);
			apiMeta.setServerId(serverId);
			apiMeta.setTaskId(Long.parseLong(taskId));
			apiMeta.setTaskType(Integer.parseInt(masType));
			apiMeta.setMethod(method);
			
			// A host already in failedHost gets no request; isRestAPISuccess stays false, so the
			// task is recorded or requeued as failed.
			if(!failedHost.contains(hostAndPort)){
				Map<String,String> masDetails = new HashMap<>();
				masDetails.put("host",host);
				masDetails.put("port",port);
				masDetails.put("serverId",serverId);
				apiMeta.setMasDetails(masDetails);
				
				Map<String, Object> response = EnterpriseUtil.performManagedServerAPIUsingSyncKey(apiMeta);
				// A null response is always written with updateTaskDetails, even when addIfFailded
				// is true, so the task is not queued again.
				if(response==null){
					AMLog.debug("AAMJobsSynch :: callManagedRESTAPIUsingSyncKey() :: Response is null.");
					messageAndSyncStatus.put("message", "Error occurred while performing request. Error: Response is null.");
					messageAndSyncStatus.put("isSynched", false);
					MASSyncUtil.updateTaskDetails(task.get(1), messageAndSyncStatus);
					return;
				}
				// The response code is read as a String; if it is missing or not a number, the
				// outer catch records the task as failed.
				int responseCode = Integer.parseInt((String)response.get("responsecode"));
				isRestAPISuccess = (responseCode >= 200 && responseCode < 300);
				if(isRestAPISuccess){
					messageAndSyncStatus.put("message", response.get("htmlresponse"));
				} else{
					int errorCode = 0;
					try{
						// An unparsable error code leaves errorCode at 0, which never matches the
						// check below.
						errorCode = Integer.parseInt((String)response.get("errorCode"));
					}catch(Exception e){
						AMLog.debug("AAMJobsSynch :: callManagedRESTAPIUsingSyncKey() :: Error code is invalid. Errorcode: "+response.get("errorCode"));
					}
					// Error code 5301 adds the host to failedHost, so later tasks for the same
					// host:port in this pass skip the request.
					if(errorCode==5301){
						failedHost.add(hostAndPort);
					}
					String errMessage = (String)response.get("errMsg");
					// If errMsg is missing or empty, the response body becomes the stored message.
					if(errMessage == null || errMessage.isEmpty()){
							errMessage = (String)response.get("htmlresponse");
					}
					messageAndSyncStatus.put("message", errMessage);

				}
			}else{
				messageAndSyncStatus.put("message", "Connection to host "+ hostAndPort + " failed");
			}
			messageAndSyncStatus.put("isSynched", isRestAPISuccess);
			
			if (addIfFailded) {
				if (!isRestAPISuccess) {
					MASSyncUtil.addTasktoSync(apiProperties, apiURL, serverId, task.get(4), Integer.parseInt(masType), 1);
				}
			} else {
				MASSyncUtil.updateTaskDetails(taskId, messageAndSyncStatus);
			}
		}catch (Exception ex) {
			AMLog.debug("AAMJobsSynch :: callManagedRESTAPIUsingSyncKey() :: Error occurred while performing request. Error: "+ex.getMessage(),ex);
			// taskId is null only when the row failed before index 1 was read; in that case
			// nothing is recorded. Otherwise the failure is written directly, whatever
			// addIfFailded says.
			if(taskId != null){
				messageAndSyncStatus.put("message", "Error occurred while performing request. Error: "+ex.getMessage());
				messageAndSyncStatus.put("isSynched", false);
				MASSyncUtil.updateTaskDetails(task.get(1), messageAndSyncStatus);
			}
		}
	}

	/**
	 * Sends the form parameters with the configured header and returns a map with "message" and
	 * "isSynched". For example, a 200 response with body "<message>done</message>" and no "4000"
	 * gives message "done" and isSynched true. If the body contains "4000", the message stays
	 * "Success". A body containing "\"4004\"" sets isSynched to false even on a 200.
	 */
	public static HashMap callManagedRESTAPI(String host, int port, String uri, Multimap<String, String> formParms, String hostAndPort, HashSet<String> failedhost){
		String responseString = "";
		HashMap messageAndSynchStatus = new HashMap();
		String message = "Success";
		boolean isSynched = false;
		try{
			if(!failedhost.contains(hostAndPort)){ //skip hosts that already failed during this run
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put(Constants.header_key, Constants.header_val);
				headers.put("Pragma", "no-cache");
				EnterpriseConnectionUtil connectionUtil = new EnterpriseConnectionUtil();
				HTTPResponse rsp = connectionUtil.initProbeConnection(host, port, uri).setParam(formParms).setHeaders(headers).addSynchKeyInFormParam(false).decodeNeededForParams(true).getProbeServerResponse(-1);
				if(rsp.getResponseCode() == 200){
					isSynched = true;
					responseString = new String(rsp.getData());
					AMLog.info("REST API Response String : " + responseString);
					if(responseString.indexOf("4000") == -1){
						int msgStartIndex = responseString.indexOf("<message>");
						int msgEndIndex = responseString.indexOf("</message>");
						if(msgStartIndex != -1 && msgEndIndex != -1){
							// Adding 9 skips the length of "<message>", so only the element's text
							// is kept.
							message = responseString.substring(msgStartIndex+9, msgEndIndex);
						} else {
							message = "unknown RESAPI Error";
						}
					}
					if(responseString.contains("\"4004\"")){
						isSynched = false;
					}
				} else {
					message = "unknown RESAPI Error";
				}
				// This check runs whatever the status code was, so a connectivity error code puts
				// the host in failedhost for later tasks in the pass.
				if(EnterpriseConnectionUtil.isConnectivityFalure(rsp.getErrorCode())){
					AMLog.debug("Connection to host is failed. "+hostAndPort+" url : "+uri+",ErrorCode:"+rsp.getErrorCode()+",ErrorMessage:"+rsp.getErrorMsg());
					failedhost.add(hostAndPort);
				}
			} else {
				message = "Connection to host " + hostAndPort + " failed";
			}
		}catch(Exception e){
			e.printStackTrace();
			message = "Connection to host " + hostAndPort + " failed";
			AMLog.debug("Error in API host " +hostAndPort+" url : "+uri+" Message : "+e.getMessage());
		}
		messageAndSynchStatus.put("message", message);
		messageAndSynchStatus.put("isSynched", isSynched);
		return messageAndSynchStatus;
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
		i=0;
		while(tokens.hasMoreTokens()){
			if(i < 2){
				tokens.nextToken();
			} else {
				uri.append("/");
				uri.append(tokens.nextToken());
			}
			i++;
		}
		if(i==0){
			uri = new StringBuffer("/");
		}
		return uri.toString();
	}
	
	/**
	 * Builds a map of active servers (SERVERSTATUS=1) keyed by ALLOTED_GLOBAL_RANGE/10000000 as an
	 * integer string. Two servers with the same value end up with the later row overwriting the
	 * earlier one. A server with no row in the extension table has no "apikey" entry.
	 */
	public HashMap<String, HashMap<String, String>> getHostDetails() {
		ResultSet rs=null;
		ResultSet rs1 = null;
		HashMap<String, HashMap<String, String>> allHostProps = new HashMap<String, HashMap<String, String>>();
		try {	
			rs = AMConnectionPool.executeQueryStmt("select ID, HOST ,SSLPORT, ALLOTED_GLOBAL_RANGE/10000000 as RANGE from AM_MAS_SERVER where SERVERSTATUS=1");
			String serverid = "-1";
			String masID = "";
			while(rs.next()) {
				HashMap<String, String> hostProps = new HashMap<String, String>();
				serverid = String.valueOf(rs.getInt("RANGE"));
				masID = String.valueOf(rs.getInt("ID"));
				hostProps.put("serverid",serverid);
				hostProps.put("masid",masID);
				hostProps.put("host",rs.getString("HOST"));
				hostProps.put("sslport",rs.getString("SSLPORT"));
				rs1 = AMConnectionPool.executeQueryStmt("select "+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY from AM_MAS_SERVER_EXT where SERVERID=" + serverid);
				if (rs1.next()) {
					hostProps.put("apikey", rs1.getString("APIKEY"));
				}
				// Each lookup's result set is closed on every iteration; the finally block closes
				// the last one again and also covers a failure in the middle of the loop.
				rs1.close();
				allHostProps.put(serverid,hostProps);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(rs1);
		}
		return allHostProps;
	}
}
