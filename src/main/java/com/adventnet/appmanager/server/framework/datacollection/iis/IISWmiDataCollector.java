package com.adventnet.appmanager.server.framework.datacollection.iis;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.WMIUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WMI data collector for IIS agentless monitoring.
 * Handles all WMI queries via VBS scripts and JSON response parsing.
 */
public class IISWmiDataCollector {

    private final IISDataCollectionContext ctx;

    public IISWmiDataCollector(IISDataCollectionContext ctx) {
        this.ctx = ctx;
    }

    public boolean checkCredentials(String hostname, String username, String password, boolean isCheckAuth) {
        boolean wmiStatus = false;
        try {
            String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
            Map wmiOutput = new WMIDataCollector().getData(hostname, username, password, wmiquery, new Vector(), "wmiget.vbs");
            if (wmiOutput != null && !wmiOutput.isEmpty()) {
                if (wmiOutput.containsKey("ErrorMsg")) {
                    String errorMsg = (String) wmiOutput.get("ErrorMsg");
                    ctx.setIISError(FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{WMIUtil.parseWMIErrorMessages(errorMsg)}), isCheckAuth);
                } else if (wmiOutput.containsKey("ErrorBuff")) {
                    String errorBuff = (String) wmiOutput.get("ErrorBuff");
                    ctx.setErrorMessages(FormatUtil.getString("am.iis.server.wmi.nodata.reason", new String[]{errorBuff}), isCheckAuth);
                } else {
                    wmiStatus = true;
                }
            } else {
                ctx.setErrorMessages(FormatUtil.getString("am.iis.server.wmi.nodata"), isCheckAuth);
            }
        } catch (Exception ex) {
            ctx.setErrorMessages(FormatUtil.getString("am.iis.server.checkauth.wmicheck.errmsg", new String[]{ex.getMessage()}), isCheckAuth);
            ex.printStackTrace();
        }
        return wmiStatus;
    }

    public JSONObject fetchVbsScriptData(String hostname, String username, String password) {
        try {
            WMIUtil wmiUtil = new WMIUtil();
            String vbsOutput = wmiUtil.execute(hostname, username, password, "iisAppPoolList.vbs", new Vector(), 300);
            String namespaceErr = wmiUtil.errorMessage;
            if (namespaceErr != null && namespaceErr.contains("Invalid namespace")) {
                ctx.setErrorMessages(FormatUtil.getString("am.iis.server.apppool.invalid.namespace"), false);
                return null;
            } else if (namespaceErr != null && !namespaceErr.isEmpty()) {
                ctx.setErrorMessages(FormatUtil.getString("am.iis.server.apppool.error.common", new String[]{WMIUtil.parseWMIErrorMessages(namespaceErr)}), false);
                return null;
            } else if (vbsOutput == null || vbsOutput.isEmpty()) {
                if (wmiUtil.errorBuff != null && !wmiUtil.errorBuff.isEmpty()) {
                    ctx.setErrorMessages(FormatUtil.getString("am.iis.server.apppool.emptyscriptoutput.reason", new String[]{WMIUtil.parseWMIErrorMessages(wmiUtil.errorBuff)}), false);
                } else {
                    ctx.setErrorMessages(FormatUtil.getString("am.iis.server.apppool.emptyscriptoutput"), false);
                }
                return null;
            } else {
                AMLog.info("IISWmiDataCollector::ResID=" + ctx.getResourceID() + "::fetchVbsScriptData::host=" + hostname + "::username=" + username + "::iisAppPoolList.vbs output=" + vbsOutput);
                int startIndex = vbsOutput.indexOf("The final output starts here :");
                int endIndex = vbsOutput.indexOf("The final output Ends here :");
                if (endIndex != -1 && startIndex != -1) {
                    String jsonStr = vbsOutput.substring(startIndex + 31, endIndex);
                    jsonStr = jsonStr.replaceAll("[\u0000-\u001F]", "");
                    if (!jsonStr.isEmpty()) {
                        return new JSONObject(jsonStr);
                    }
                }
                int errorIndex = vbsOutput.indexOf("Error: ");
                if (errorIndex > -1) {
                    String errorMessage = vbsOutput.substring(errorIndex + 7).replaceAll("[\n]", "");
                    if (errorMessage.toLowerCase().contains("invalid namespace")) {
                        ctx.setErrorMessages(FormatUtil.getString("am.iis.server.apppool.invalid.namespace"), false);
                    }
                }
                if (vbsOutput.contains("Error Values :")) {
                    AMLog.debug("IISWmiDataCollector::ResID=" + ctx.getResourceID() + "::DEBUG ERRORS IN IIS VBS SCRIPT::" + vbsOutput.substring(vbsOutput.indexOf("Error Values :")));
                }
            }
        } catch (Exception e) {
            AMLog.debug("IISWmiDataCollector::ResID=" + ctx.getResourceID() + "::fetchVbsScriptData::Exception::" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public String fetchServerStats(JSONObject vbsJson) {
        String toReturn = "";
        try {
            java.util.Properties aspNetData = IISDataCollectorUtil.jsonSectionAsProperties(vbsJson, "ASPNetStats");
            java.util.Properties cacheData = IISDataCollectorUtil.jsonSectionAsProperties(vbsJson, "CacheStats");
            toReturn = IISDataCollectorUtil.buildServerStatsRecord(aspNetData, cacheData, ctx.getResourceID());
        } catch (Exception e) {
            AMLog.debug("IISWmiDataCollector::ResID=" + ctx.getResourceID() + "::fetchServerStats::Exception::" + e.getMessage());
            e.printStackTrace();
        }
        AMLog.debug("IISWmiDataCollector::ResID=" + ctx.getResourceID() + "::fetchServerStats::server stats::" + toReturn);
        return toReturn;
    }

    /**
     * Fetches website performance data via Win32_PerfRawData_W3SVC_WebService WMI query.
     * Then cross-references with VBS script output (from JSON) to add Bindings column to the table.
     */
    public String fetchWebsitesData(String hostname, String username, String password, JSONObject vbsJson) {
        String toReturn = "";
        String websiteQuery = "select Name , BytesSentPersec , BytesReceivedPersec , BytesTotalPersec , FilesSentPersec , FilesReceivedPersec , FilesPersec , CurrentAnonymousUsers , CurrentNonAnonymousUsers , AnonymousUsersPersec , NonAnonymousUsersPersec , CurrentConnections , ServiceUptime , MaximumConnections from Win32_PerfRawData_W3SVC_WebService";
        try {
            // Extract site bindings from VBS script output (JSON Sites section)
            HashMap<String, String> siteBindings = new HashMap<>();
            if (vbsJson != null && vbsJson.has("Sites")) {
                JSONArray sitesArray = vbsJson.getJSONArray("Sites");
                for (int i = 0; i < sitesArray.length(); i++) {
                    JSONObject siteObj = sitesArray.getJSONObject(i);
                    String name = siteObj.optString("Name", "");
                    String bindings = siteObj.optString("Bindings", "");
                    if (!name.isEmpty()) {
                        siteBindings.put(name, bindings);
                    }
                }
            }

            WMIDataCollector wmiDC = new WMIDataCollector();
            Hashtable websitesData = wmiDC.getIISData(hostname, username, password, websiteQuery, new Vector(), "wmiget.vbs");
            if (websitesData != null && !websitesData.isEmpty()) {
                AMLog.info("IISWmiDataCollector::ResID=" + ctx.getResourceID() + "::fetchWebsitesData::host=" + hostname + "::username=" + username + "::Query=" + websiteQuery + "::Script outout=" + websitesData);
            }
            toReturn = IISDataCollectorUtil.buildWebsiteTable(websitesData, siteBindings, wmiDC, ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMLog.debug("IISWmiDataCollector::ResID=" + ctx.getResourceID() + "::fetchWebsitesData::website data::" + toReturn);
        return toReturn;
    }

    /**
     * Fetches application pool data from JSON VBS script output.
     */
    public String fetchApplicationPoolData(JSONObject vbsJson) {
        StringBuilder toReturn = new StringBuilder();
        try {
            if (vbsJson == null || !vbsJson.has("AppPools")) {
                ctx.setErrorMessages(FormatUtil.getString("am.iis.server.apppool.emptyscriptoutput"), false);
                return toReturn.toString();
            }
            JSONArray appPoolArray = vbsJson.getJSONArray("AppPools");
            if (appPoolArray.length() == 0) {
                ctx.setErrorMessages(FormatUtil.getString("am.iis.server.apppool.emptyscriptoutput"), false);
                return toReturn.toString();
            }

            AMLog.debug("IISWmiDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationPoolData::Parsing AppPool data from VBS JSON::count=" + appPoolArray.length());

            toReturn.append("<--table IIS-ApplicationPool starts-->\n");
            toReturn.append("APPLICATIONPOOLNAME|RUNTIME|CPUUSAGE|MEMORYUSAGE|WORKERPROCESSCOUNT|QUEUELENGTH|MAXPROCESSES|SHAREDMEMORY|PRIVATEMEMORY|PRIVATEBYTES|IOOPERATIONS|THREADCOUNT|LOADERHEAP|ASSEMBLIES|APPDOMAINS|EXCEPTIONSPERSEC|GCTIME|TOTALHEAP|GEN0HEAP|GEN1HEAP|GEN2HEAP|LARGEOBJECTHEAP|PHYSICALTHREADS|LOGICALTHREADS|QUEUEDTHREADS|custom_row_availability|custom_row_message\n");

            for (int index = 0; index < appPoolArray.length(); index++) {
                try {
                    JSONObject poolDetail = appPoolArray.getJSONObject(index);
                    String poolName = poolDetail.getString("Name");
                    int state = poolDetail.getInt("State");

                    double cpuUsage = poolDetail.optDouble("CpuUsage", -1);
                    double memUsage = poolDetail.optDouble("MemUsage", -1);
                    long processCnt = poolDetail.optLong("WorkerProcessCnt", -1);

                    String runtimeVersion = poolDetail.optString("RuntimeVersion", "");
                    String maxProcesses = poolDetail.optString("MaxProcesses", "");
                    String queueLength = poolDetail.optString("QueueLength", "-1");

                    // Additional agentless performance metrics
                    String sharedMemory = poolDetail.optString("SharedMemory", "N.D");
                    String privateMemory = poolDetail.optString("PrivateMemory", "N.D");
                    String privateBytes = poolDetail.optString("PrivateBytes", "N.D");
                    String ioOperations = poolDetail.optString("IOOperations", "N.D");
                    String threadCount = poolDetail.optString("ThreadCount", "N.D");
                    String loaderHeap = poolDetail.optString("LoaderHeap", "N.D");
                    String assemblies = poolDetail.optString("Assemblies", "N.D");
                    String appDomains = poolDetail.optString("AppDomains", "N.D");
                    String exceptionsPersec = poolDetail.optString("ExceptionsPersec", "N.D");
                    String gcTime = poolDetail.optString("GCTime", "N.D");
                    String totalHeap = poolDetail.optString("TotalHeap", "N.D");
                    String gen0Heap = poolDetail.optString("Gen0Heap", "N.D");
                    String gen1Heap = poolDetail.optString("Gen1Heap", "N.D");
                    String gen2Heap = poolDetail.optString("Gen2Heap", "N.D");
                    String largeObjectHeap = poolDetail.optString("LargeObjectHeap", "N.D");
                    String physicalThreads = poolDetail.optString("PhysicalThreads", "N.D");
                    String logicalThreads = poolDetail.optString("LogicalThreads", "N.D");
                    String queuedThreads = poolDetail.optString("QueuedThreads", "N.D");

                    toReturn.append(poolName).append("\t|")
                            .append(runtimeVersion).append("\t|")
                            .append((cpuUsage > 100) ? "100" : cpuUsage).append("\t|")
                            .append((memUsage > 100) ? "100" : memUsage).append("\t|")
                            .append(processCnt).append("\t|")
                            .append(queueLength).append("\t|")
                            .append(maxProcesses).append("\t|")
                            .append(sharedMemory).append("\t|")
                            .append(privateMemory).append("\t|")
                            .append(privateBytes).append("\t|")
                            .append(ioOperations).append("\t|")
                            .append(threadCount).append("\t|")
                            .append(loaderHeap).append("\t|")
                            .append(assemblies).append("\t|")
                            .append(appDomains).append("\t|")
                            .append(exceptionsPersec).append("\t|")
                            .append(gcTime).append("\t|")
                            .append(totalHeap).append("\t|")
                            .append(gen0Heap).append("\t|")
                            .append(gen1Heap).append("\t|")
                            .append(gen2Heap).append("\t|")
                            .append(largeObjectHeap).append("\t|")
                            .append(physicalThreads).append("\t|")
                            .append(logicalThreads).append("\t|")
                            .append(queuedThreads).append("\t|");

                    if (state == 0 || state == 1) {
                        ctx.getAppPoolAvailability().put(poolName, "1");
                        toReturn.append("1").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.up.msg", new String[]{poolName})).append("\n");
                    } else {
                        ctx.getAppPoolAvailability().put(poolName, "0");
                        toReturn.append("0").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.down.msg", new String[]{poolName})).append("\n");
                    }
                } catch (Exception e) {
                    AMLog.debug("IISWmiDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationPoolData::Exception iterating Application Pool List::Error::" + e.getMessage());
                    e.printStackTrace();
                }
            }
            toReturn.append("<--table IIS-ApplicationPool ends-->\n");
        } catch (Exception e) {
            ctx.setErrorMessages(FormatUtil.getString("am.iis.server.wmi.apppools.exception", new String[]{e.getMessage()}), false);
            e.printStackTrace();
        }
        return toReturn.toString();
    }

    /**
     * Fetches application data from JSON VBS script output.
     * Parses the Applications section from the JSON and formats it into a text table.
     */
    public String fetchApplicationData(JSONObject vbsJson) {
        StringBuilder toReturn = new StringBuilder();
        try {
            if (vbsJson == null || !vbsJson.has("Applications")) {
                AMLog.debug("IISWmiDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationData::No Applications data in VBS output");
                return toReturn.toString();
            }

            JSONArray appsArray = vbsJson.getJSONArray("Applications");
            if (appsArray.length() == 0) {
                return toReturn.toString();
            }

            AMLog.debug("IISWmiDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationData::Parsing Application data from VBS JSON::count=" + appsArray.length());

            toReturn.append("<--table IIS-Application starts-->\n");
            toReturn.append("APPNAME|POOLNAME|SITENAME|PROTOCOL|APPPATH|REQUESTSPERSEC|TOTALFAILEDREQUESTS|QUEUEDREQUESTS|BYTESRECEIVED|BYTESSENT|CONCURRENTREQUESTS|TOTALREQUESTS|REQUESTSUCCESS|REQUEST500|REQUEST404|REQUEST401|REQUEST503|REQUESTSDISCONNECTED|ANONYMOUSREQUESTS|ACTIVESESSION|SQLCONNECTION|STATECONNECTION|CONNECTIONTIMEOUT|TOTALENTRIES|APIHITRATIO|OUTPUTHITSRATIO|MEMORYLIMIT|TURNOVERRATE|custom_row_availability|custom_row_message\n");

            for (int i = 0; i < appsArray.length(); i++) {
                try {
                    JSONObject appObj = appsArray.getJSONObject(i);
                    IISDataCollectorUtil.appendAgentlessApplicationRow(
                            toReturn,
                            appObj.optString("Name", ""),
                            appObj.optString("ApplicationPool", ""),
                            appObj.optString("SiteName", ""),
                            appObj.optString("Protocol", ""),
                            appObj.optString("Path", ""),
                            ctx
                    );
                } catch (Exception e) {
                    AMLog.debug("IISWmiDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationData::Exception processing application::" + e.getMessage());
                    e.printStackTrace();
                }
            }
            toReturn.append("<--table IIS-Application ends-->\n");
        } catch (Exception e) {
            AMLog.debug("IISWmiDataCollector::ResID=" + ctx.getResourceID() + "::fetchApplicationData::Exception::" + e.getMessage());
            e.printStackTrace();
        }
        return toReturn.toString();
    }

    public java.util.HashMap<String, java.util.HashMap<String, String>> performActions(String hostname, String username, String password, java.util.Map<Long, String> resourceNamesMap, String type, String action, Properties auditProps) {
        java.util.HashMap<String, java.util.HashMap<String, String>> toReturn = new java.util.HashMap<>();
        try {
            StringJoiner resNameIDpair = new StringJoiner(",");
            StringJoiner resNames = new StringJoiner(",");
            for (Long l : resourceNamesMap.keySet()) {
                long resID = l.longValue();
                String resName = resourceNamesMap.get(resID);
                if ("_Total".equalsIgnoreCase(resName))
                    continue;
                resNames.add(resName);
                resNameIDpair.add(resName + "(" + resID + ")");
            }
            auditProps.setProperty("RESOURCE_NAMES", resNameIDpair.toString());
            Vector<String> scriptArgs = new Vector<String>();
            scriptArgs.add(type);
            scriptArgs.add(action);
            scriptArgs.add(resNames.toString());
            WMIUtil wmiUtil = new WMIUtil();
            java.util.HashMap<String, String> resultMap = new java.util.HashMap<>();
            String resultData = wmiUtil.execute(hostname, username, password, "manageIISActions.vbs", scriptArgs, 150);
            String resultErr = wmiUtil.errorMessage;
            if (resultData != null && !resultData.isEmpty()) {
                if (resultData.contains("Error #")) {
                    AMLog.debug("IISWmiDataCollector::performActions()::ResID:" + ctx.getResourceID() + " :: Action : " + action + " :: Error in performing action :: Resource Names:" + resNames + " :: Error Message: " + resultData);
                } else {
                    int startIndex = resultData.indexOf("Action result starts :");
                    int endIndex = resultData.indexOf("Action result ends :");
                    if (startIndex != -1 && endIndex != -1) {
                        resultData = resultData.substring(startIndex + 23, endIndex).trim();
                        JSONArray resultArray = new JSONArray(resultData);
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject resData = resultArray.getJSONObject(i);
                            Iterator<String> keys = resData.keys();
                            while (keys.hasNext()) {
                                String resName = keys.next();
                                String status = resData.optString(resName);
                                resultMap.put(resName, status);
                            }
                        }
                    } else {
                        AMLog.debug("IISWmiDataCollector::performActions()::ResID:" + ctx.getResourceID() + " :: Action : " + action + " :: Invalid response in performing action :: Resource Names:" + resNames + " :: Response: " + resultData);
                    }
                }
            } else {
                AMLog.debug("IISWmiDataCollector::performActions()::ResID:" + ctx.getResourceID() + " :: Action : " + action + " :: No response in performing action :: Resource Names:" + resNames + " :: Error Message: " + resultErr);
            }
            if (resultErr != null && !resultErr.isEmpty()) {
                AMLog.debug("IISWmiDataCollector::performActions()::ResID:" + ctx.getResourceID() + " :: Action : " + action + " :: Error Message in performing action :: Resource Names:" + resNames + " :: Error Message: " + resultErr);
            }
            for (Long l : resourceNamesMap.keySet()) {
                long resID = l.longValue();
                String resName = resourceNamesMap.get(resID);
                java.util.HashMap<String, String> resStatusMap = new java.util.HashMap<>();
                if (!"_Total".equalsIgnoreCase(resName)) {
                    if (resultMap.containsKey(resName)) {
                        String status = resultMap.get(resName);
                        if (IISDataCollectorUtil.isSuccessStatus(status)) {
                            resStatusMap.put("Status", IISDataCollectorUtil.getFormattedStatus(status));
                            resStatusMap.put("Result", "Success");
                        } else {
                            resStatusMap.put("Status", FormatUtil.getString("am.iis.actions.status.unable.to.perform.action") + " " + IISDataCollectorUtil.getFormattedStatus(status));
                            resStatusMap.put("Result", "Failure");
                        }
                    } else {
                        resStatusMap.put("Status", FormatUtil.getString("am.iis.actions.status.unable.to.perform.action"));
                        resStatusMap.put("Result", "Failure");
                    }
                } else {
                    resStatusMap.put("Status", FormatUtil.getString("am.iis.actions.status.total.not.website"));
                    resStatusMap.put("Result", "Failure");
                }
                toReturn.put(resName, resStatusMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("IISWmiDataCollector::performActions() :: Action : " + action + " :: Exception in performing action :: Resource Names:" + resourceNamesMap.toString());
        }
        return toReturn;
    }

}
