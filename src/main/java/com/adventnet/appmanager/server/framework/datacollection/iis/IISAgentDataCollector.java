/*
 * Reads the stored agent payload for one IIS resource and turns it into line-based text. That text
 * holds key=value lines and pipe-separated tables framed by start and end marker lines.
 * fetchUnprocessedAgentData loads the JSON for a collection time, and parseAgentDCJson converts
 * it. parseAgentDCJson first handles empty input and agent error replies. Otherwise it appends
 * server totals, sites, application pools and applications, in that fixed order, then a closing
 * availability line. The only shared state is the context, read for the resource ID. Each section
 * and each table row has its own exception handler, so a bad entry drops only that entry's text.
 */
package com.adventnet.appmanager.server.framework.datacollection.iis;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.adventnet.appmanager.server.framework.datacollection.iis.IISDataCollectorUtil.getAgentJsonValue;
import static com.adventnet.appmanager.server.framework.datacollection.iis.IISDataCollectorUtil.getAgentJsonValueOrDefault;

public class IISAgentDataCollector {

    /**
     * Supplies the resource ID that scopes the database query and tags every log line.
     */
    private final IISDataCollectionContext ctx;

    public IISAgentDataCollector(IISDataCollectionContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Returns an empty string when no pending row matches or the query throws. A caller cannot
     * tell those two cases apart, and parseAgentDCJson treats both as empty input.
     */
    public String fetchUnprocessedAgentData(long collectionTime) {
        String rawData = "";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            // STATUS=0 restricts the query to rows not yet marked processed. Nothing in this
            // method changes STATUS, so calling it again with the same time returns the same row.
            String selectQuery = "Select RAW_DATA from AM_SERVER_AGENT_RAWDATA where RESOURCEID=? and COLLECTION_TIME=? and STATUS=0";//No I18N
            pstmt = AMConnectionPool.getPreparedStatement(selectQuery);
            pstmt.setLong(1, ctx.getResourceID());//No I18N
            pstmt.setLong(2, collectionTime);//No I18N
            rs = AMConnectionPool.executeQuery(pstmt);
            // Only the first matching row is read. If there are duplicate rows for the same
            // resource and time, the rest are ignored.
            if(rs.next()) {
                // A SQL NULL in RAW_DATA comes back as null rather than an empty string. The null
                // check in parseAgentDCJson covers that case.
                rawData = rs.getString("RAW_DATA");
            }
        } catch(final Exception e) {
            AMLog.debug("IISAgentDataCollector::ResID="+ctx.getResourceID()+"::fetchUnprocessedAgentData::Exception while getting unprocessed data from AM_SERVER_AGENT_RAWDATA table::"+e.getMessage());//No I18N
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception, so the statement and result set
            // are released even when the read fails.
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
        return rawData;
    }

    /**
     * Produces the text in a fixed order: server lines first, then the Website, ApplicationPool
     * and Application tables, then script_availability=0. If the JSON cannot be parsed, the
     * exception is logged and the returned text has no script_availability line at all.
     */
    public String parseAgentDCJson(String jsonString) {
        final StringBuilder toReturn = new StringBuilder();
        try {
            // Null or empty input becomes the single line "script_availability=0" and no tables.
            // This is the same closing line a successful parse ends with.
            if(jsonString == null || jsonString.isEmpty()) {
                toReturn.append("script_availability").append("=").append("0").append("\n");//No i18n
                return toReturn.toString();
            }

            final JSONObject dcJson = new JSONObject(jsonString);

            // Check for error response from remote agent
            if(dcJson.has("error")) {//No i18n
                // The "mid" value is resolved to a resource name. The name is used only in the
                // SERVICE_DOWN message, but the lookup runs for every error reply.
                String resourceID = dcJson.optString("mid");
                String resourceName = DBUtil.getResourceNameFromId(resourceID);
                String errorMessage = dcJson.optString("error", "");//No i18n
                // A SERVER_DOWN reply yields script_availability=1 and no tables. The localized
                // message is written to both script_message and custom_dc_error_message.
                if("SERVER_DOWN".equals(errorMessage)) {//No i18n
                    String customErrorMessage=FormatUtil.getString("am.server.agent.monitor.down");
                    toReturn.append("script_availability").append("=").append("1").append("\n");//No i18n
                    toReturn.append("script_message").append("=").append(customErrorMessage).append("\n");//No i18n
                    toReturn.append("custom_dc_error_message").append("=").append(customErrorMessage).append("\n");//No i18n
                    toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");//No i18n
                    return toReturn.toString();
                } else if("SERVICE_DOWN".equals(errorMessage)) {//No i18n
                    String customErrorMessage=FormatUtil.getString("am.webclient.agent.down.message",new String[]{resourceName});
                    toReturn.append("script_availability").append("=").append("0").append("\n");//No i18n
                    toReturn.append("script_health").append("=").append("1").append("\n");//No i18n
                    toReturn.append("script_health_message").append("=").append(customErrorMessage).append("\n");//No i18n
                    toReturn.append("custom_dc_error_message").append("=").append(customErrorMessage).append("\n");//No i18n
                    toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");//No i18n
                    return toReturn.toString();
                }
            }

            // Parse Server level stats
            toReturn.append(parseServerStatsFromAgentJson(dcJson));
            // Parse Sites
            toReturn.append(parseSitesFromAgentJson(dcJson));
            // Parse App Pools
            toReturn.append(parseAppPoolDataFromAgentJson(dcJson));
            // Parse Applications
            toReturn.append(parseApplicationsFromAgentJson(dcJson));

            // This line is appended last, after all section text, on the success path.
            toReturn.append("script_availability").append("=").append("0").append("\n");//No i18n

        } catch(final Exception e) {
            AMLog.debug("IISAgentDataCollector::ResID="+ctx.getResourceID()+"::parseAgentDCJson::Exception parsing agent DC JSON::"+e.getMessage());//No i18n
            e.printStackTrace();
        }
        return toReturn.toString();
    }

    /**
     * Writes nine KEY=value lines from IIS.Total. They are written even when IIS or Total is
     * absent.
     */
    private String parseServerStatsFromAgentJson(JSONObject dcJson) {
        final StringBuilder toReturn = new StringBuilder();
        try {
            final JSONObject iisObj = dcJson.optJSONObject("IIS");//No i18n
            // When IIS is missing, total stays null. The null is passed straight to
            // getAgentJsonValue, which decides what each of the nine lines then holds.
            final JSONObject total = iisObj != null ? iisObj.optJSONObject("Total") : null;//No i18n
            // Server level stats
            toReturn.append("REQUESTEXECUTIONTIME").append("=").append(getAgentJsonValue(total, "RET")).append("\n");//No i18n
            toReturn.append("REQUESTWAITTIME").append("=").append(getAgentJsonValue(total, "RWT")).append("\n");//No i18n
            toReturn.append("REQUESTSCURRENT").append("=").append(getAgentJsonValue(total, "nReq")).append("\n");//No i18n
            toReturn.append("REQUESTSQUEUED").append("=").append(getAgentJsonValue(total, "nQ")).append("\n");//No i18n
            toReturn.append("REQUESTSREJECTED").append("=").append(getAgentJsonValue(total, "nRST")).append("\n");//No i18n
            toReturn.append("FILECACHEMEMORYUSAGE").append("=").append(getAgentJsonValue(total, "CFCMU")).append("\n");//No i18n
            toReturn.append("FILECACHEHITSPCT").append("=").append(getAgentJsonValue(total, "FCHP")).append("\n");//No i18n
            toReturn.append("METADATACACHEHITSPCT").append("=").append(getAgentJsonValue(total, "MCHP")).append("\n");//No i18n
            toReturn.append("URICACHEHITSPCT").append("=").append(getAgentJsonValue(total, "UCHP")).append("\n");//No i18n
        } catch(final Exception e) {
            AMLog.debug("IISAgentDataCollector::ResID="+ctx.getResourceID()+"::parseServerStatsFromAgentJson::Exception::"+e.getMessage());//No i18n
        }
        return toReturn.toString();
    }

    /**
     * Returns an empty string, not an empty table, when the JSON has no Sites object. The
     * ApplicationPool section behaves differently.
     */
    private String parseSitesFromAgentJson(JSONObject dcJson) {
        final StringBuilder toReturn = new StringBuilder();
        try {
            if(!dcJson.has("Sites")) {//No i18n
                return "";
            }

            final JSONObject sitesObj = dcJson.getJSONObject("Sites");//No i18n
            // The header has 24 columns. Each data row must produce exactly 24 fields to line up:
            // name, binding, current connections, 19 fillers, availability and message.
            toReturn.append("<--table IIS-Website starts-->\n");//No i18n
            // column headers
            toReturn.append("WEBSITENAME|BINDING|")
                    .append("CURRENTCONNECTIONS|")
                    .append("BYTESSENT|BYTESRECEIVED|BYTESTOTAL|FILESSENT|FILESRECEIVED|FILES|")
                    .append("ANONYMOUSUSERS|NONANONYMOUSUSERS|MAXIMUMCONNECTIONS|")
                    .append("CURRENTANONYMOUSUSERS|CURRENTNONANONYMOUSUSERS|")
                    .append("BYTESSENTPERSEC|BYTESRECEIVEDPERSEC|BYTESTOTALPERSEC|")
                    .append("FILESSENTPERSEC|FILESRECEIVEDPERSEC|FILESPERSEC|")
                    .append("ANONYMOUSUSERSPERSEC|NONANONYMOUSUSERSPERSEC|")
                    .append("custom_row_availability|custom_row_message\n");//No i18n
            // column values
            Iterator<String> siteNames = sitesObj.keys();
            while(siteNames.hasNext()) {
                String siteName = siteNames.next();
                try {
                    // If this entry is not a JSON object, getJSONObject throws. The inner catch
                    // then skips only this site.
                    JSONObject siteObj = sitesObj.getJSONObject(siteName);
                    int status = siteObj.optInt("ST", -1);//No i18n
                    // A site counts as up only when ST is positive. A missing ST defaults to -1,
                    // so a site with no status is reported down. For example, ST=1 gives up and
                    // ST=0 gives down.
                    boolean isSiteUp = status > 0;
                    // This fallback applies only to the CC column. A site that is down shows 0
                    // connections when CC is absent, while a site that is up shows N.D.
                    String noDataValue = isSiteUp ? "N.D" : "0";
                    // Data fields end with a tab before the pipe, while header fields use a bare
                    // pipe.
                    toReturn.append(siteName).append("\t|")
                            .append(getAgentJsonValue(siteObj, "B")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValueOrDefault(siteObj, "CC", noDataValue)).append("\t|");//No i18n
                    // remaining columns have no agent data
                    for(int j=0; j<19; j++) {
                        toReturn.append("N.D").append("\t|");//No i18n
                    }
                    // Availability 1 or 0 goes in custom_row_availability, followed by a localized
                    // message naming the site. The message is the last field and has no separator
                    // after it.
                    if(isSiteUp) {
                        toReturn.append("1").append("\t|").append(FormatUtil.getString("am.iis.server.website.up.msg",new String[]{siteName}));//No i18n
                    } else {
                        toReturn.append("0").append("\t|").append(FormatUtil.getString("am.iis.server.website.down.msg",new String[]{siteName}));//No i18n
                    }
                    toReturn.append("\n");//No i18n
                } catch(final Exception e) {
                    AMLog.debug("IISAgentDataCollector::ResID="+ctx.getResourceID()+"::parseSitesFromAgentJson::Exception parsing site="+siteName+"::Error::"+e.getMessage());//No i18n
                }
            }
            toReturn.append("<--table IIS-Website ends-->\n");//No i18n
        } catch(final Exception e) {
            AMLog.debug("IISAgentDataCollector::ResID="+ctx.getResourceID()+"::parseSitesFromAgentJson::Exception::"+e.getMessage());//No i18n
        }
        return toReturn.toString();
    }

    /**
     * Unlike the Sites and Applications sections, this one always writes the table markers and
     * header. With no ApplicationPools object, the output is a header-only table.
     */
    private String parseAppPoolDataFromAgentJson(JSONObject dcJson) {
        final StringBuilder toReturn = new StringBuilder();
        try {
            toReturn.append("<--table IIS-ApplicationPool starts-->\n");//No i18n
            // The header has 27 columns. Agent values map to them by position, so, for example, RT
            // fills RUNTIME and PT fills CPUUSAGE.
            toReturn.append("APPLICATIONPOOLNAME|")
                    .append("RUNTIME|CPUUSAGE|MEMORYUSAGE|WORKERPROCESSCOUNT|QUEUELENGTH|")
                    .append("MAXPROCESSES|SHAREDMEMORY|PRIVATEMEMORY|PRIVATEBYTES|IOOPERATIONS|")
                    .append("THREADCOUNT|LOADERHEAP|ASSEMBLIES|APPDOMAINS|EXCEPTIONSPERSEC|")
                    .append("GCTIME|TOTALHEAP|GEN0HEAP|GEN1HEAP|GEN2HEAP|LARGEOBJECTHEAP|")
                    .append("PHYSICALTHREADS|LOGICALTHREADS|QUEUEDTHREADS|")
                    .append("custom_row_availability|custom_row_message\n");//No i18n

            if(dcJson.has("ApplicationPools")) {//No i18n
                final JSONObject appPoolsObj = dcJson.getJSONObject("ApplicationPools");//No i18n
                Iterator<String> poolNames = appPoolsObj.keys();
                while(poolNames.hasNext()) {
                    String poolName = poolNames.next();
                    try {
                        JSONObject poolObj = appPoolsObj.getJSONObject(poolName);
                        int poolStatus = poolObj.optInt("ST", -1);//No i18n
                        // Pools use the opposite test from sites: ST of 1 or less counts as up. A
                        // missing ST (-1) is therefore reported up. ST=2 gives down, and ST=0 or 1
                        // gives up.
                        boolean isPoolUp = poolStatus <= 1;
                        // The default worker-process count is N.D for a pool that is up and 0 for
                        // one that is down.
                        String processCount = isPoolUp ? "N.D" : "0";
                        JSONArray pids = poolObj.optJSONArray("PIDs");//No i18n
                        // A PIDs array overrides that default with its length, whatever the
                        // status. For example, three PIDs give 3, and an empty array gives 0.
                        if(pids != null) {
                            processCount = String.valueOf(pids.length());
                        }

                        toReturn.append(poolName).append("\t|");//No i18n
                        toReturn.append(getAgentJsonValue(poolObj, "RT")).append("\t|");//No i18n
                        toReturn.append(getAgentJsonValue(poolObj, "PT")).append("\t|");//No i18n
                        // MEMORYUSAGE has no agent value and gets N.D. The same holds two fields
                        // later for QUEUELENGTH.
                        toReturn.append("N.D").append("\t|");//No i18n
                        toReturn.append(processCount).append("\t|");//No i18n
                        toReturn.append("N.D").append("\t|");//No i18n
                        // processes / memory
                        toReturn.append(getAgentJsonValue(poolObj, "MP")).append("\t|");//No i18n (MaxProcesses)
                        toReturn.append(getAgentJsonValue(poolObj, "WS")).append("\t|");//No i18n (SharedMemory)
                        toReturn.append(getAgentJsonValue(poolObj, "WSp")).append("\t|");//No i18n (PrivateMemory)
                        toReturn.append(getAgentJsonValue(poolObj, "PB")).append("\t|");//No i18n (PrivateBytes)
                        toReturn.append(getAgentJsonValue(poolObj, "IOps")).append("\t|");//No i18n (IO operations)
                        // .NET CLR metrics
                        toReturn.append(getAgentJsonValue(poolObj, "TC")).append("\t|");//No i18n (ThreadCount)
                        toReturn.append(getAgentJsonValue(poolObj, "Hl")).append("\t|");//No i18n (LoaderHeap)
                        toReturn.append(getAgentJsonValue(poolObj, "nAc")).append("\t|");//No i18n (Assemblies)
                        toReturn.append(getAgentJsonValue(poolObj, "nADc")).append("\t|");//No i18n (AppDomains)
                        toReturn.append(getAgentJsonValue(poolObj, "nExps")).append("\t|");//No i18n (ExceptionsPerSec)
                        toReturn.append(getAgentJsonValue(poolObj, "GCT")).append("\t|");//No i18n (GCTime)
                        toReturn.append(getAgentJsonValue(poolObj, "Ht")).append("\t|");//No i18n (TotalHeap)
                        toReturn.append(getAgentJsonValue(poolObj, "Hg0")).append("\t|");//No i18n (Gen0Heap)
                        toReturn.append(getAgentJsonValue(poolObj, "Hg1")).append("\t|");//No i18n (Gen1Heap)
                        toReturn.append(getAgentJsonValue(poolObj, "Hg2")).append("\t|");//No i18n (Gen2Heap)
                        toReturn.append(getAgentJsonValue(poolObj, "Hlo")).append("\t|");//No i18n (LargeObjectHeap)
                        // thread metrics
                        toReturn.append(getAgentJsonValue(poolObj, "npT")).append("\t|");//No i18n (PhysicalThreads)
                        toReturn.append(getAgentJsonValue(poolObj, "nlT")).append("\t|");//No i18n (LogicalThreads)
                        toReturn.append(getAgentJsonValue(poolObj, "QLc")).append("\t|");//No i18n (QueuedThreads)
                        // availability
                        if(isPoolUp) {
                            toReturn.append("1").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.up.msg",new String[]{poolName}));//No i18n
                        } else {
                            toReturn.append("0").append("\t|").append(FormatUtil.getString("am.iis.server.apppool.down.msg",new String[]{poolName}));//No i18n
                        }
                        toReturn.append("\n");//No i18n
                    } catch(final Exception e) {
                        AMLog.debug("IISAgentDataCollector::ResID="+ctx.getResourceID()+"::parseAppPoolDataFromAgentJson::Exception parsing pool="+poolName+"::Error::"+e.getMessage());//No i18n
                        e.printStackTrace();
                    }
                }
            }
            toReturn.append("<--table IIS-ApplicationPool ends-->\n");//No i18n
        } catch(final Exception e) {
            AMLog.debug("IISAgentDataCollector::ResID="+ctx.getResourceID()+"::parseAppPoolDataFromAgentJson::Exception::"+e.getMessage());//No i18n
            e.printStackTrace();
        }
        // Logs the whole section text, header included, even when it was cut short by an
        // exception.
        AMLog.debug("IISAgentDataCollector::ResID="+ctx.getResourceID()+"::parseAppPoolDataFromAgentJson::app pool data::"+toReturn.toString());
        return toReturn.toString();
    }

    /**
     * Returns an empty string when there is no Applications object, so no Application table
     * appears in the output.
     */
    private String parseApplicationsFromAgentJson(JSONObject dcJson) {
        final StringBuilder toReturn = new StringBuilder();
        try {
            if(!dcJson.has("Applications")) {//No i18n
                return "";
            }

            final JSONObject appsObj = dcJson.getJSONObject("Applications");//No i18n
            toReturn.append("<--table IIS-Application starts-->\n");//No i18n
            // The header has 30 columns: 28 values plus availability and message. Each row below
            // appends exactly 28 agent values in this header's order.
            toReturn.append("APPNAME|")
                    .append("POOLNAME|SITENAME|PROTOCOL|APPPATH|")
                    .append("REQUESTSPERSEC|TOTALFAILEDREQUESTS|QUEUEDREQUESTS|")
                    .append("BYTESRECEIVED|BYTESSENT|CONCURRENTREQUESTS|")
                    .append("TOTALREQUESTS|REQUESTSUCCESS|REQUEST500|REQUEST404|REQUEST401|REQUEST503|")
                    .append("REQUESTSDISCONNECTED|ANONYMOUSREQUESTS|")
                    .append("ACTIVESESSION|SQLCONNECTION|STATECONNECTION|CONNECTIONTIMEOUT|")
                    .append("TOTALENTRIES|APIHITRATIO|OUTPUTHITSRATIO|MEMORYLIMIT|TURNOVERRATE|")
                    .append("custom_row_availability|custom_row_message\n");//No i18n

            Iterator<String> appNames = appsObj.keys();
            while(appNames.hasNext()) {
                String appName = appNames.next();
                try {
                    JSONObject appObj = appsObj.getJSONObject(appName);
                    // As with sites, only a positive ST counts as up. A missing status gives -1
                    // and the application is reported down.
                    int appStatus = appObj.optInt("ST", -1);//No i18n
                    boolean isAppUp = appStatus > 0;
                    toReturn.append(appName).append("\t|");//No i18n
                    // The POOLNAME and SITENAME columns take the application's ApplicationPools
                    // and Sites values. Whatever getAgentJsonValue returns for those keys is
                    // written as the field text.
                    toReturn.append(getAgentJsonValue(appObj, "ApplicationPools")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "Sites")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "TPs")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "Path")).append("\t|");//No i18n
                    // request stats
                    toReturn.append(getAgentJsonValue(appObj, "ARPS")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "nFCur")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "nQ")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "nRecPs")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "nSentPs")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "nPipe")).append("\t|");//No i18n
                    // status codes
                    toReturn.append(getAgentJsonValue(appObj, "nT")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "nP")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "n500")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "n404")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "n401")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "n503")).append("\t|");//No i18n
                    // disconnected / anonymous requests
                    toReturn.append(getAgentJsonValue(appObj, "nDC")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "nA")).append("\t|");//No i18n
                    // session stats
                    toReturn.append(getAgentJsonValue(appObj, "nSa")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "nSsqlt")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "nSsst")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "nSto")).append("\t|");//No i18n
                    // cache stats
                    toReturn.append(getAgentJsonValue(appObj, "Et")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "HRapi")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "HRo")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "CMML")).append("\t|");//No i18n
                    toReturn.append(getAgentJsonValue(appObj, "TRapi")).append("\t|");//No i18n
                    if(isAppUp) {
                        toReturn.append("1").append("\t|").append(FormatUtil.getString("am.iis.server.application.up.msg",new String[]{appName}));//No i18n
                    } else {
                        toReturn.append("0").append("\t|").append(FormatUtil.getString("am.iis.server.application.down.msg",new String[]{appName}));//No i18n
                    }
                    toReturn.append("\n");//No i18n
                } catch(final Exception e) {
                    AMLog.debug("IISAgentDataCollector::ResID="+ctx.getResourceID()+"::parseApplicationsFromAgentJson::Exception parsing app="+appName+"::Error::"+e.getMessage());//No i18n
                }
            }
            // The end marker is written only when the loop finishes normally. If the outer try
            // fails, the table is left without its closing marker.
            toReturn.append("<--table IIS-Application ends-->\n");//No i18n
        } catch(final Exception e) {
            AMLog.debug("IISAgentDataCollector::ResID="+ctx.getResourceID()+"::parseApplicationsFromAgentJson::Exception::"+e.getMessage());//No i18n
        }
        return toReturn.toString();
    }

}
