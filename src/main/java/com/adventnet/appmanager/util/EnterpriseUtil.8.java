package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class EnterpriseUtil {

    public static List<String> getMissingPCMList() {
        return missingPCMList;
    }

    public static void setMissingPCMList(List<String> missingPCMList) {
        EnterpriseUtil.missingPCMList = missingPCMList;
    }

    /**
     * Holds the mIds whose PCMs are absent on the managed server. The setter swaps the whole
     * shared list rather than copying it.
     */
    private static List<String> missingPCMList = new ArrayList<>(); // Tracks missing PCM list ( mIds whose PCMs are not present in mas )
    
    /**
     * Divisor that turns an allotted global range into the server suffix shown next to display
     * names.
     */
    public static int RANGE = 10000000;

    public static boolean isManagedServer = false;

    public static boolean isAdminServer = false;

    // Highest RELATIONSHIPID fetched so far by GetMinMaxRangeFromPcmTable
    public static String maxRelationshipId = "0";
    
    public static URLDatacollectorUtil getURLUtil(Long allotedGlobalRange, String method, HashMap<String, String> param,
        int timeout, String[] hostAndSSLPort, boolean isServerSentEvents) {
        return getURLUtil(allotedGlobalRange, method, param, timeout, hostAndSSLPort, isServerSentEvents, true);
    }

    /**
     * To get data from managed server based on the command and parameters passed
     *
     * @param allotedGlobalRange
     * @param servlet
     * @param method
     * @param param
     * @param timeout
     * @param sendEESyncKeyInParams
     * @return
     */
    public static HashMap<String, Object> getManagedServerResponseUsingSyncKey(Long allotedGlobalRange, String servlet,
        String method, HashMap<String, String> param, int timeout, boolean sendEESyncKeyInParams) {
        String host = "";
        int sslport = 8443;
        HashMap<String, Object> result = null;
        String[] hostAndSSLPort = new String[]{"", ""};

        // Plain data requests never use server-sent events, unlike getStreamResponseObject, which
        // does by default.
        URLDatacollectorUtil urlUtil = getURLUtil(allotedGlobalRange, method, param, timeout, hostAndSSLPort, false, sendEESyncKeyInParams);
        if (urlUtil != null) {
            host = hostAndSSLPort[0];
            sslport = Integer.parseInt(hostAndSSLPort[1]);
            // Only hosts that ProxyUtil reports as needing a proxy get the proxy properties. All
            // other hosts connect directly.
            if(!ProxyUtil.isProxyRequired(host)){
				result = urlUtil.getData(host, sslport, true, null, null, servlet, true);
			}else{
				result = urlUtil.getData(host, sslport, true, null, null, servlet, true,
								ProxyUtil.getProxyProps(), true);
			}
        }
        return result;
    }
    
    public static HashMap<String, Object> getManagedServerResponseUsingSyncKey(Long allotedGlobalRange, String servlet,
        String method, HashMap<String, String> param, int timeout) {
        return getManagedServerResponseUsingSyncKey(allotedGlobalRange, servlet, method, param, timeout, true);
    }

    /**
     * To get response from a servlet
     *
     * @param allotedGlobalRange
     * @param servlet
     * @param method
     * @param param
     * @param timeout
     * @return
     */
    public static HTTPResponse getStreamResponseObject(Long allotedGlobalRange, String servlet, String method,
        HashMap<String, String> param, int timeout) {
        return getStreamResponseObject(allotedGlobalRange, servlet, method, param, timeout, true);
    }

    /**
     * Method to get response object instead of data
     *
     * @param allotedGlobalRange
     * @param servlet
     * @param method
     * @param param
     * @param timeout
     * @param isServerSentEvents
     * @return
     */
    public static HTTPResponse getStreamResponseObject(Long allotedGlobalRange, String servlet, String method,
        HashMap<String, String> param, int timeout, boolean isServerSentEvents) {
        String host = "";
        int sslport = 8443;
        HTTPResponse result = null;
        String[] hostAndSSLPort = new String[]{"", ""};

        URLDatacollectorUtil urlUtil = getURLUtil(allotedGlobalRange, method, param, timeout, hostAndSSLPort, isServerSentEvents);
        if (urlUtil != null) {
            host = hostAndSSLPort[0];
            sslport = Integer.parseInt(hostAndSSLPort[1]);
			if(!ProxyUtil.isProxyRequired(host)){
				result = urlUtil.getResponse(host, sslport, true, null, null, servlet, true);
			}else{
				result = urlUtil.getResponse(host, sslport, true, null, null, servlet, true,
								ProxyUtil.getProxyProps(), true);
			}
        }
        return result;
    }

    /**
     * To get the data of managed server with sync key usage for the given APISyncTaskMeta object
     * @param apiSyncTaskMeta - APISyncTaskMeta object with api details (managed server details , method, file content, timeout, api url)
     * @return Returns the response object and response code
     */
    public static HashMap<String, Object> performManagedServerAPIUsingSyncKey(APISyncTaskMeta apiSyncTaskMeta){
        HashMap<String,Object> result = null;
        try{
            Map < String, String > masDetails = apiSyncTaskMeta.getMasDetails();
            String servlet = apiSyncTaskMeta.getApiUrl();
            String method = APISyncTaskService.getMethodToken(apiSyncTaskMeta.getMethod());
            String param = APISyncTaskService.getDecryptedPayload(apiSyncTaskMeta);
            String contentType = apiSyncTaskMeta.getContentType();
            int timeout = apiSyncTaskMeta.getTimeout();

            String host = masDetails.get("host");
            // The port must be present and numeric. Otherwise parseInt throws and the method
            // returns null after logging.
            int sslport = Integer.parseInt(masDetails.get("port"));
            String serverId = masDetails.get("serverId");

            URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
            if (param != null && !param.isEmpty()) {
                String formSubmissionMethod = method;
                // For a text payload, the content type chooses the submission token. A method of
                // "U" maps to the PUT variant, and every other method maps to the plain JSON or
                // XML form.
                if ("application/json".equals(contentType)) {
                    formSubmissionMethod = "U".equals(method) ? "J_PUT" : "J";
                } else if ("application/xml".equals(contentType)) {
                    formSubmissionMethod = "U".equals(method) ? "X_PUT" : "X";
                }
                urlUtil.setTextPayload(formSubmissionMethod, param);
            } else {
                urlUtil.setFormSubmissionData(method);
            }
            urlUtil.setURLResponseLevel(true);
            urlUtil.enableResponseHeader(true);
            urlUtil.setConnectionTimeout(timeout);
            HashMap<String,String> headerProps = new HashMap<>();
            // The sync key for this serverId is encoded and sent as a header, not as a parameter.
            // The sensitive-name lists below cover the headers that carry keys.
            headerProps.put("eeSyncKey", encodeString(Constants.getSyncKeyMap(serverId)));
            if ("D".equals(method) && "application/x-www-form-urlencoded".equals(contentType)) {
                headerProps.put("Content-Type", "application/x-www-form-urlencoded");
            }
            urlUtil.setHeaders(headerProps);
            urlUtil.setSensitiveParamNames(new String[] {"eeSyncKey"});
            urlUtil.setSensitiveHeaderNames(new String[] {"eeSyncKey", "sysEnterprise", "apikey"});
            if(!ProxyUtil.isProxyRequired(host)){
                result = urlUtil.getData(host, sslport, true, null, null, servlet, false);
            }else{
                result = urlUtil.getData(host, sslport, true, null, null, servlet, true,
                                ProxyUtil.getProxyProps(), false);
            }
        }catch(Exception ex){
            AMLog.debug("EnterpriseUtil :: performManagedServerAPIUsingSyncKey() : API failed due to some error. URL : "+apiSyncTaskMeta.getApiUrl()+"Exception : "+ex.getMessage(), ex);
            AMLog.info("EnterpriseUtil :: performManagedServerAPIUsingSyncKey() : API details: "+apiSyncTaskMeta.toString());
        }
        return result;
    }
    static List<String> missedDowntimeDataList = new ArrayList<>();
    
    public static List<String> getMissedDowntimeDataList() {
		return missedDowntimeDataList;
	}

	public static void setMissedDowntimeDataList(List<String> missedDowntimeDataList) {
		EnterpriseUtil.missedDowntimeDataList = missedDowntimeDataList;
	}

	/**
	 * Returns the next page of at most limit relationship ids above the stored cursor. The result
	 * holds minRelationshipId, maxRelationshipId and a comma-joined relationshipIdList, for
	 * example "101,102,105". The static cursor is shared by all callers.
	 */
	public static Map<String,String> GetMinMaxRangeFromPcmTable(String limit){
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String,String> mapResult = new LinkedHashMap<String,String>();
        int count = 0;
        String minRelationshipId = null;
        StringBuilder sb = new StringBuilder();
        try {
            String query = "select RELATIONSHIPID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>? order by RELATIONSHIPID asc";
            // Parsing limit as a long rejects non-numeric input before it reaches the SQL text. A
            // bad value throws NumberFormatException, and the method then returns an empty page.
            query = DBQueryUtil.getTopNValues(query, String.valueOf(Long.parseLong(limit)));
            ps = AMConnectionPool.getPreparedStatement(query);
            // Starts after the highest id returned by the previous call, so repeated calls page
            // through AM_PARENTCHILDMAPPER in ascending order. Nothing here resets
            // maxRelationshipId, so paging restarts only when another caller sets it back.
            ps.setLong(1,Long.parseLong(maxRelationshipId));
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                String resId = String.valueOf(rs.getLong("RELATIONSHIPID"));
                if(count == 0) {
                    minRelationshipId = resId;
                    sb.append(resId);
                }else{
                    sb.append(",").append(resId);
                }
                // Rows arrive in ascending order, so the last id seen becomes the cursor for the
                // next page. If the query fails partway, the cursor keeps the last row read.
                maxRelationshipId =resId;
                count++;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // When no rows remain, minRelationshipId is null and the list is "", while
        // maxRelationshipId still holds the previous cursor.
        mapResult.put("minRelationshipId",minRelationshipId);
        mapResult.put("maxRelationshipId",maxRelationshipId);
        mapResult.put("relationshipIdList",sb.toString());
        return mapResult;
    }

    public static JSONObject getPatches(JsonObject map){
        try{
            StringBuilder patchesList = new StringBuilder();
            StringBuilder fileChecksumList = new StringBuilder();
            StringBuilder diffFromAdmin = new StringBuilder();
            StringBuilder lastModifiedList = new StringBuilder();
            String fs = File.separator;
            String apmHome = System.getProperty("webnms.rootdir") + fs;

            ArrayList<String> list = new ArrayList<String>();
            list.add(apmHome + "classes" + fs + "com");
            list.add(apmHome + "WEB-INF" + fs + "classes");

            JSONObject obj = new JSONObject();

            for (String path : list) {
                List<String> filesList = getFilesList(path);
                for (String directory : filesList) {
                    File file = new File(directory);
                    String lastModified = new java.sql.Date(file.lastModified()).toString();
                    // Each backslash in the path becomes four before the checksum and
                    // relative-path steps run. On Windows, the file then read and the key built
                    // from it differ from the raw walked path.
                    directory = directory.replace("\\", "\\\\\\\\");

                    // Keeps the path from the first "working" onward as the displayed patch name.
                    // A path without "working" makes indexOf return -1, which throws and falls
                    // into the catch that returns null.
                    String apmPatch = directory.substring(directory.indexOf("working"));
                    String checkSum = fileChecksum(new File(directory));

                    // The comparison key drops every slash and backslash, so admin and managed
                    // servers can match entries whatever their separators. For example,
                    // "working\\classes\\com\\A.class" and "working/classes/com/A.class" both
                    // become "workingclassescomA.class".
                    String tempPath = apmPatch.replace("\\", "").replace("/", "");
                    if (isAdminServer()) {
                        // On the admin server the passed map is filled with key-to-checksum pairs,
                        // so a null map throws here. The filled map is what a managed server later
                        // compares against.
                        map.addProperty(tempPath, checkSum);
                    } else if(isManagedServer()) {
                        if (null != map) {
                            // A file is marked as differing only when the admin map has the key
                            // with a different checksum. A key the admin map lacks counts as "No".
                            if (map.get(tempPath) != null && !map.get(tempPath).getAsString().equals(checkSum)) {
                                apmPatch = "<a style=\\'color:red\\'>" + apmPatch + "<a>";
                                diffFromAdmin.append("Yes<br>");
                            } else {
                            	diffFromAdmin.append("No<br>");
                            }
                        }
                    }

                    fileChecksumList.append(checkSum+"<br>");
                    patchesList.append(apmPatch+"<br>");
                    lastModifiedList.append(lastModified+"<br>");
                }
            }

            // Every appended entry ends with "<br>", so any non-empty list is longer than 1. The
            // fallback text therefore appears only when no .class files were found.
            obj.put("Patches", patchesList.length() > 1 ? patchesList.toString() : "No patch file(s)");
            obj.put("Checksum", fileChecksumList.length() > 1 ? fileChecksumList.toString() : "");
            // The Variance column is added only when diffFromAdmin could have been filled. That is
            // the admin server, or a managed server that received an admin map.
            if(isAdminServer() || (isManagedServer() && null != map)){
                obj.put("Variance", diffFromAdmin);
            }
            obj.put("Modified Date", lastModifiedList.length() > 1 ? lastModifiedList.toString() : "");
            return obj;
        }catch (Exception e){
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: getPatches() : Exception : "+ e.getMessage());
            return null;
        }
    }

    public static String fileChecksum(File filepath) {
        String checkSum = "";
        InputStream fis = null;
        try {
            fis = new FileInputStream(filepath);
            checkSum = DigestUtils.sha256Hex(fis);
        } catch(Exception ex){
            ex.printStackTrace();
            AMLog.debug("EnterpriseUtil :: fileChecksum() :: file path :: "+filepath+" :: Exception : "+ ex.getMessage());
        }finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return checkSum;
    }

    private static List<String> getFilesList(String directory){
        List<String> list = new ArrayList<>();

        try {
            list = Files.walk(Paths.get(directory))
                    .filter(Files::isRegularFile)
                    .filter(filePath -> filePath.getFileName().toString().endsWith(".class"))
                    .map(item -> item.toString())
                    .collect(Collectors.toList());
        }catch(Exception e){
            AMLog.debug("EnterpriseUtil :: getFilesList() : Exception : "+ e.getMessage());
        }
        return  list;
    }

    /**
     * Returns active managed servers (SERVERSTATUS=1), keyed by server id, each with range,
     * displayname and state. Errors are only logged, so callers see an empty map.
     */
    public static HashMap<String, HashMap<String, String>> getMASList(List<String> serverIDs) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		HashMap<String, HashMap<String, String>> managedserverList = new HashMap<>();
		try {
			String query = "SELECT DISPLAYNAME AS NAME, ID AS SERVERID, ALLOTED_GLOBAL_RANGE AS RANGE, STATE AS STATE"
					+ " from AM_MAS_SERVER WHERE SERVERSTATUS=1";

			// The literal "all" anywhere in serverIDs selects every active server and ignores the
			// other entries. Otherwise each id must parse as a long after trimming, or the whole
			// lookup fails and returns an empty map.
			if(!serverIDs.contains("all")) {
			    query = query + " AND ID" + DBQueryUtil.getInPreparedStmt(serverIDs.size());
				ps = AMConnectionPool.getPreparedStatement(query);
				for(int i=0;i<serverIDs.size();i++) {
				    ps.setLong(i+1,Long.parseLong(serverIDs.get(i).trim()));
				}
				rs = ps.executeQuery();
			}else{
				rs = AMConnectionPool.executeQueryStmt(query);
			}
			HashMap<String, String> list;
			while (rs.next()) {
				list = new HashMap<>();
				list.put("range", rs.getString("RANGE"));
				list.put("displayname", rs.getString("NAME"));
				list.put("state", rs.getString("STATE"));
				managedserverList.put(rs.getString("SERVERID"), list);
			}
		} catch (Exception e) {
		    AMLog.debug("EnterpriseUtil :: getMASList() : Exception : "+ e.getMessage());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return managedserverList;
	}

	public static void getConfigurationsList(HttpServletRequest request, HttpServletResponse response){
	    PrintWriter out = null;
        try {
            JsonObject ALLconfigList = new JsonObject();

            JsonObject configList = new JsonObject();
            configList.add("am.webclient.admin.globalsettings.link",new JsonObject());
            configList.add("am.webclient.admin.serversettings.link",new JsonObject());
            getGlobalConfigWithDefaultValue(configList.getAsJsonObject("am.webclient.admin.globalsettings.link"));
            getServerConfigWithDefaultValue(configList.getAsJsonObject("am.webclient.admin.serversettings.link"));

            for (Map.Entry<String, JsonElement> key : configList.entrySet()) {
                JsonObject temp = configList.getAsJsonObject(key.getKey());
                for (Map.Entry<String, JsonElement> key1 : temp.entrySet()) {
                    JsonObject temp1 = temp.getAsJsonObject(key1.getKey());
                    for (Map.Entry<String, JsonElement> key2 : temp1.entrySet()) {
                        try {
                            JsonObject obj = new JsonObject();
                            obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configtype"),FormatUtil.getString(key.getKey()));
                            obj.addProperty(FormatUtil.getString("am.webclient.support.ee.subconfigtype"),key1.getKey());
                            obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configname"),key2.getKey());
                            JsonObject valueObj = temp1.getAsJsonObject(key2.getKey());
                            // The default is taken from the element's JSON text with its quotes
                            // stripped, so a string default shows without quotation marks.
                            obj.addProperty(FormatUtil.getString("am.webclient.support.ee.config.defaultvalue"), valueObj.get("default").toString().replace("\"",""));
                            String servertype = isAdminServer()? FormatUtil.getString("am.webclient.support.systeminformation.adminserver") :
                                isManagedServer()? FormatUtil.getString("am.webclient.support.systeminformation.managedserver") : FormatUtil.getString("am.webclient.support.systeminformation.standalone");
                            obj.addProperty(servertype,valueObj.get("value").getAsString());
                            ALLconfigList.add(key2.getKey(),obj);
                        }catch(Exception e){
                            AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
                        }
                    }
                }
            }

            boolean isFirst=true;
            StringBuilder errorMessage = new StringBuilder("");
            // When servers are selected, the reply is written as JSON to the response. Without a
            // selection, the data goes into request attributes for page rendering, so isFirst
            // decides which output path runs.
            if(null != request.getParameterValues("SelectedManagedServers[]")) {
                isFirst=false;
                List<String> list = Arrays.asList(request.getParameterValues("SelectedManagedServers[]"));
                HashMap<String, HashMap<String, String>> managedServerMap = getMASList(list);
                for(String id : managedServerMap.keySet()){
                    HashMap<String, String> mas = managedServerMap.get(id);
                    String masDisplayName = AMSecurityUtil.encodeHTML(mas.get("displayname"));
                    try {
                        // Only servers in state "1000" are queried. Any other state, or a non-200
                        // reply, adds a "down" line naming the server as displayname_n, where n is
                        // range divided by RANGE; for example, range 30000000 gives "_3".
                        if("1000".equals(mas.get("state"))){
                            HashMap<String, String> URLProps = new HashMap<>();
                            URLProps.put("command", "getConfigList");
                            HashMap<String, Object> result = EnterpriseUtil.getManagedServerResponseUsingSyncKey(Long.parseLong(mas.get("range")), "/servlet/mas_servercmd", URLProps, 60000);
                            // A null result from the call makes this throw. The catch below only
                            // logs it, so that server is skipped with no error line.
                            int respCode = Integer.parseInt((String) result.get("responsecode"));
                            String responsetext = "";
                            if(respCode == 200) {
                                responsetext += (String) result.get("htmlresponse");
                                JsonObject responseObj = new JsonParser().parse(responsetext).getAsJsonObject();
                                for (Map.Entry<String, JsonElement> key : responseObj.entrySet()) {
                                    JsonObject temp = responseObj.getAsJsonObject(key.getKey());
                                    for (Map.Entry<String, JsonElement> key1 : temp.entrySet()) {
                                        JsonObject temp1 = temp.getAsJsonObject(key1.getKey());
                                        for (Map.Entry<String, JsonElement> key2 : temp1.entrySet()) {
                                            try {
                                                // Values from a managed server are merged only into
                                                // configs already listed locally. An unknown name
                                                // gives a null obj, and the exception is logged and
                                                // skipped.
                                                JsonObject obj = ALLconfigList.getAsJsonObject(key2.getKey());
                                                obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configtype"),FormatUtil.getString(key.getKey()));
                                                obj.addProperty(FormatUtil.getString("am.webclient.support.ee.subconfigtype"),key1.getKey());
                                                obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configname"),key2.getKey());
                                                JsonObject valueObj = temp1.getAsJsonObject(key2.getKey());
                                                obj.addProperty(masDisplayName,valueObj.get("value").getAsString());
                                            }catch(Exception e){
                                                AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
                                            }
                                        }
                                    }
                                }
                            }else{
                                errorMessage.append(FormatUtil.getString("am.webclient.managedserver.down.general.message")+" "+ FormatUtil.getString("1002", new String[]{masDisplayName+"_"+Long.parseLong(mas.get("range"))/RANGE})+"<br>");
                            }
                        }else{
                            errorMessage.append(FormatUtil.getString("am.webclient.managedserver.down.general.message")+" "+ FormatUtil.getString("1002", new String[]{masDisplayName+"_"+Long.parseLong(mas.get("range"))/RANGE})+"<br>");
                        }
                    }catch(Exception e){
                        AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
                    }
                }
            }
            JsonArray array = new JsonArray();

            for (Map.Entry<String, JsonElement> key : ALLconfigList.entrySet()) {
                array.add(key.getValue());
            }

            if(isFirst) {
                if(isAdminServer()){
                    HashMap<String, HashMap<String, String>> managedServerMap = getMASList(Arrays.asList("all"));
                    HashMap<String,String> managedserverList = new HashMap<>();
                    HashMap<String,String> temp = null;
                    for(String id : managedServerMap.keySet()){
                        temp = managedServerMap.get(id);
                        managedserverList.put(id,temp.get("displayname")+"_"+Long.parseLong(temp.get("range"))/RANGE);
                        // The inner map is cleared only after its values have been copied into
                        // managedserverList.
                        temp.clear();
                    }
                    JSONObject list = new JSONObject(managedserverList);
                    request.setAttribute("masList",list);
                }
                JsonObject list = new JsonObject();
                list.add("data", array);
                request.setAttribute("configs",list);
            }else{
                response.setContentType("text/json");
                response.setCharacterEncoding("UTF-8");
                out = response.getWriter();
                JsonObject managedserverList = new JsonObject();
                managedserverList.add("data", array);
                managedserverList.addProperty("ErrorMessage", errorMessage.toString());
                out.println(managedserverList);
                out.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
        } finally {
            if(out != null){
                out.close();
            }
        }
	}
	
}
