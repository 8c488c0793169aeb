/*
 * Collects one polling cycle of real-user-monitoring data for a single monitor and returns it as a
 * result string built from an XML DOM. callMain parses the monitor id and insert time into two
 * instance fields, and every query method reads them to select that cycle's raw rows from the
 * AM_RUM_* tables. The query methods run in a fixed order, each adding attributes to the DC root
 * element or appending a TABULAR child whose first Row names the columns and whose later Rows
 * carry values in the same order. After all reads, the cycle's raw rows are deleted, so the
 * deletion has to stay last. CheckAuthentication is a separate entry point that validates the
 * monitor's agent before collection.
 */
package com.adventnet.appmanager.server.rum.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.eum.util.Util;
import com.calvodex.rum.apm.server.util.RUMConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Objects;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements the CustomDCInf contract through two public methods: CheckAuthentication marks the
 * given Properties as passed or failed, and callMain returns the collected result string, or null
 * when setup or argument parsing fails.
 */
public class RUMDataCollector implements CustomDCInf {

    /**
     * Monitor id for the current collection run. It stays -1 until callMain parses the resourceid
     * property, and every private method binds or concatenates it into its queries, so callMain
     * has to set it before any of them run.
     */
    private long resourceID = -1;
    /**
     * Insert time that tags the raw rows of this run. It is paired with resourceID in every WHERE
     * clause and in the cleanup condition, and stays -1 until callMain parses the insertTime
     * property.
     */
    private long insertTime = -1;

	public RUMDataCollector() {

    }

    /**
     * Validates the agent behind a monitor and records the outcome in the same Properties object
     * it returns. authentication becomes passed when no error message was set; otherwise it
     * becomes failed and the message goes under error. Each check that sets the message overwrites
     * any earlier one, so the monitor-limit message wins over the agent-down message when both
     * apply. Any exception, such as a missing or non-numeric id, replaces both with the generic
     * validation message.
     */
    @Override
    public Properties CheckAuthentication(Properties p) {
    	String errorMsg = "";
    	// The agent id comes from the request first. Only when it is null or empty is it looked up
    	// in the stored RUM arguments of the monitor named by resourceid.
    	String agentId = p.getProperty("rumAgent");
    	try {
    		if (StringUtils.isEmpty(agentId)) {
    			Properties args = DBUtil.getArgColumnValue("RUM", new String[]{"rumAgent"}, Long.parseLong(p.getProperty("resourceid")));
    			agentId = args.getProperty("rumAgent");
    		}
    		// A non-numeric or still-missing agent id makes Long.parseLong throw here. The catch
    		// below then turns that into the generic validation message.
    		boolean isRUMAgentDown = RUMUtil.checkRUMAgentStatus(Long.parseLong(agentId));
    		if (isRUMAgentDown) {
    			errorMsg = FormatUtil.getString("am.webclient.rum.agent.down.error.message");
    		}

		// Maps agent ids to their monitor counts. An agent absent from the map counts as zero, so
		// a brand-new agent never reaches the limit.
		HashMap<Long, Integer> agentMonitorMap = RUMUtil.getRUMAgentMonitorMapping();
		int monitorcount = agentMonitorMap.getOrDefault(Long.parseLong(agentId), 0);
		// Only an exact match with RUMConstants.rumMonitorMaxLimit sets the limit message. With a
		// limit of 10, an agent already holding 10 monitors is refused. The limit is also passed
		// into the message text as its only argument.
		if (monitorcount == RUMConstants.rumMonitorMaxLimit) {
			errorMsg = FormatUtil.getString("am.webclient.rum.agent.monitor.exceed.message", new String[] {String.valueOf(RUMConstants.rumMonitorMaxLimit)});
		}
		} catch (Exception ex) {
			// Catching Exception covers parse failures, lookup failures and a null map alike. This
			// text replaces whatever message was set before the failure.
			errorMsg = FormatUtil.getString("am.webclient.rum.agent.valid.message");
		}

		// The outcome depends only on whether errorMsg ended up non-empty. The empty initial value
		// therefore means passed.
		if(StringUtils.isNotEmpty(errorMsg)) {
    		p.setProperty("authentication", "failed");
    		p.setProperty("error", errorMsg);
    	} else {
    		p.setProperty("authentication", "passed");
    	}
    	return p;
    }

    /**
     * Main method where data collection for a real user monitor would start
     */
    @Override
    public String callMain(Properties args) {

        // Builds the DC root element in a fresh document. Any failure to get the builder or create
        // the node ends collection with null, before any database work or field update.
        Element rootNode = null;
        Document doc = null;
        try{
            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
            doc = docBuilder.newDocument();
            rootNode = doc.createElement("DC");
            doc.appendChild(rootNode);
        }catch(Exception e){
            AMLog.rumDebug("RUMDataCollector | Error while initializing root node");
            e.printStackTrace();
            return null;
        }
        // The start time is taken after the document is ready. script_responsetime therefore
        // covers the queries and the cleanup but not document setup.
        long startTime = System.currentTimeMillis();
        AMLog.rumDebug("RUMDataCollector | Starting data collection for monitor: " + args);
        try{
            // Both fields must be set before checkAndInsertMapping and the query methods run,
            // because those methods read resourceID and insertTime instead of taking them as
            // arguments. A missing or non-numeric value returns null, and no result is produced.
            resourceID = Long.parseLong(args.getProperty("resourceid"));
            insertTime = Long.parseLong(args.getProperty("insertTime"));
            // agentId is parsed inside the same try block, so a missing agentId also makes
            // callMain return null. Errors inside checkAndInsertMapping are logged there and do
            // not reach this catch.
            checkAndInsertMapping(Long.parseLong(args.getProperty("agentId")));
        }catch(Exception e){
            AMLog.rumDebug("RUMDataCollector | Exception occurred while parsing resourceID & insertTime");
            e.printStackTrace();
            return null;
        }
        // Parsed outside any try block, so a missing or non-numeric apdexThreshold throws
        // NumberFormatException out of callMain after the fields are already set. In the queries
        // that take it, this threshold T separates satisfied responses (below T) from tolerating
        // ones (up to 4T).
        long apdexThreshold = Long.parseLong(args.getProperty("apdexThreshold"));
        String monitorAPIKey = args.getProperty("RUMKey");
        // Each collector catches and logs its own exceptions. A failing section only loses its own
        // attributes or table, and the sections after it still run in this order.
        getScalarMetrics(rootNode, apdexThreshold, monitorAPIKey);
        getGeographicData(rootNode, doc, apdexThreshold);
        getGeographicRegionData(rootNode, doc, apdexThreshold);
        getISPData(rootNode, doc);
        getBrowserData(rootNode, doc, apdexThreshold);
        getDeviceData(rootNode, doc, apdexThreshold);
        getUserSessionData(rootNode, doc, apdexThreshold);
        getTransactionData(rootNode, doc);
        getResourceData(rootNode, doc);
        getAjaxCallData(rootNode, doc);
        getJSErrors(rootNode, doc);
        getDeviceMetrics(rootNode, doc);
        // Must stay after every collector, because it deletes the raw rows they read. Moved
        // earlier, every later table would come out empty.
        cleanupRawDataTables();

        // Both root attributes are written even when some collectors failed. script_responsetime
        // is the elapsed milliseconds since startTime; a start of 1000 and a current time of 1350
        // give "350".
        rootNode.setAttribute("script_availability","0");
        rootNode.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis()-startTime));
        // Util.getReponseInMap turns the finished document into a map, and AgentUtil turns that
        // map into the string that is logged and returned.
        String finaldata= AgentUtil.getInstance().getResultString(Util.getReponseInMap(doc,new HashMap()));
        AMLog.rumInfo("RUMDataCollector | CONF Data: \n"+ finaldata);
        return finaldata;
    }

    /**
     * Makes sure the monitor has an agent recorded. When RUMUtil.checkIfAgentMapped reports no
     * mapping for resourceID, the rumAgent column of the monitor's args row is set to the given
     * agent id, and RUMUtil.mapMonitorToAgent records the same pair. An already mapped monitor is
     * left as it is, and the agent id passed in is then ignored. Errors are only logged, so
     * collection continues without the mapping.
     */
    private void checkAndInsertMapping(long agentId) {
        PreparedStatement ps = null;
        try {
            String sc = RUMUtil.sc;
            if (!RUMUtil.checkIfAgentMapped(resourceID)) {
                AMLog.rumDebug("RUMDataCollector :: checkAndInsertMapping() :: Monitor without mapping :: " + resourceID
                        + " :: Going to update the mapping with Agent :: " + agentId);
                // The table name is built from the RUM type id returned by RUMUtil.getRUMTypeId.
                // The agent id and monitor id are bound as parameters one and two.
                ps = AMConnectionPool
                        .getPreparedStatement("UPDATE AM_ARGS_" + RUMUtil.getRUMTypeId() + " SET " + sc + "rumAgent"
                                + sc + "=? WHERE RESOURCEID=?");
                ps.setLong(1, agentId);
                ps.setLong(2, resourceID);
                AMConnectionPool.executeUpdateStmt(ps);
                AMLog.rumDebug("RUMDataCollector :: checkAndInsertMapping() :: Monitor without mapping :: " + resourceID
                        + " :: Mapping updated with Agent :: " + agentId);
                // Runs only after the UPDATE returned without an exception, so
                // RUMUtil.mapMonitorToAgent is called only for a mapping that was written. The
                // resource id is cast to int for this call.
                RUMUtil.mapMonitorToAgent((int) resourceID, String.valueOf(agentId));
            }
        } catch (Exception ex) {
            AMLog.rumDebug("RUMDataCollector :: checkAndInsertMapping() :: Exception while checking mapping :: "
                    + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Runs on both paths. ps is still null here when the monitor was already mapped and no
            // statement was prepared.
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Writes the run's summary figures as attributes of the root element, using five sequential
     * queries over the raw transaction, session and error tables. The page view count from the
     * first query is kept in pageViews and reused later as the Apdex denominator, so the queries
     * must stay in this order. An exception in any query skips all later ones, but attributes
     * already set stay on the root.
     */
    private void getScalarMetrics(Element rootNode, long apdexThreshold, String monitorAPIKey){
        ResultSet set = null;
        try{
            // Reduces every transaction row of this monitor and insert time to a single row.
            // COUNT(*) becomes the page view count, and each AVG becomes a timing attribute read
            // back with getLong.
            String query = "select COUNT(*) AS COUNT, AVG(PAGESIZE) AS PAGESIZE "
                    + ",AVG(RESPTIME) AS RESPTIME"
                    + ",AVG(REDIRECTIONTIME) AS REDIRECTIONTIME"
                    + ",AVG(DNSTIME) AS DNSTIME"
                    + ",AVG(CONNECTIONTIME) AS CONNECTIONTIME"
                    + ",AVG(SERVERTIME) AS SERVERTIME"
                    + ",AVG(FIRSTBYTETIME) AS FIRSTBYTETIME"
                    + ",AVG(DOCUMENTDOWNLOADTIME) AS DOCUMENTDOWNLOADTIME"
                    + ",AVG(DOCUMENTRENDERINGTIME) AS DOCUMENTRENDERINGTIME"
                    + ",AVG(PAGERENDERINGTIME) AS PAGERENDERINGTIME"
                    + " FROM AM_RUM_TRANSACTION_DATA_RAW WHERE RESOURCEID="+resourceID
                    + " AND INSERTTIME="+insertTime;
            set = AMConnectionPool.executeQueryStmt(query);
            long pageViews = 0;
            // An aggregate query without GROUP BY yields one row, so this if reads that single
            // row.
            if (set.next()) {
                pageViews = set.getLong("COUNT");
                // With no page views nothing is set, so the root then carries no PAGEVIEWS or
                // timing attributes at all rather than zeros.
                if (pageViews > 0) {
                    rootNode.setAttribute("PAGEVIEWS", String.valueOf(pageViews));
                    rootNode.setAttribute("RESPTIME", String.valueOf(set.getLong("RESPTIME")));
                    rootNode.setAttribute("REDIRECTIONTIME", String.valueOf(set.getLong("REDIRECTIONTIME")));
                    rootNode.setAttribute("DNSTIME", String.valueOf(set.getLong("DNSTIME")));
                    rootNode.setAttribute("CONNECTIONTIME", String.valueOf(set.getLong("CONNECTIONTIME")));
                    rootNode.setAttribute("SERVERTIME", String.valueOf(set.getLong("SERVERTIME")));
                    rootNode.setAttribute("FIRSTBYTETIME", String.valueOf(set.getLong("FIRSTBYTETIME")));
                    rootNode.setAttribute("DOCUMENTDOWNLOADTIME", String.valueOf(set.getLong("DOCUMENTDOWNLOADTIME")));
                    rootNode.setAttribute("DOCUMENTRENDERINGTIME", String.valueOf(set.getLong("DOCUMENTRENDERINGTIME")));
                    rootNode.setAttribute("PAGERENDERINGTIME", String.valueOf(set.getLong("PAGERENDERINGTIME")));
                }
            }
            // The page view count is passed to RUMUtil.updateMonitorPageViews with the monitor's
            // API key only when there was traffic.
            if (pageViews > 0) {
                RUMUtil.updateMonitorPageViews(monitorAPIKey, pageViews);
            }
            AMConnectionPool.closeResultSet(set);

            // The grouped query returns one row per USERID, each holding that user's transaction
            // count.
            query = "select COUNT(*) AS COUNT from AM_RUM_TRANSACTION_DATA_RAW WHERE RESOURCEID=" + resourceID + " AND INSERTTIME=" + insertTime + " GROUP BY USERID";
            set = AMConnectionPool.executeQueryStmt(query);
            // The per-user counts of this grouped result are averaged over the users.
            long totalPages = 0;
            long userCount = 0;
            while (set.next()) {
                totalPages += set.getLong("COUNT");
                userCount++;
            }
            // Integer division of the summed per-user counts: 7 pages across 2 users gives
            // AVGPAGESNAVIGATED 3. With no users the attribute is omitted.
            if (userCount > 0) {
                rootNode.setAttribute("AVGPAGESNAVIGATED", String.valueOf(totalPages / userCount));
            }
            AMConnectionPool.closeResultSet(set);

            // For each user, the span from the earliest session start to the latest data
            // collection time is that user's viewing time in this run.
            query = "select MIN(SESSIONSTARTTIME) AS STARTTIME,MAX(DATACOLLECTIONTIME) AS DATACOLLECTIONTIME FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID=" + resourceID + " AND INSERTTIME=" + insertTime + " GROUP BY USERID";
            set = AMConnectionPool.executeQueryStmt(query);
            float totalViewTime = 0;
            int setSize = 0;
            while (set.next()) {
                // Two users with spans 4000 and 2000 give totalViewTime 6000 and setSize 2, so
                // AVGVIEWINGTIME becomes 3000.0 as a float string.
                totalViewTime += (set.getLong("DATACOLLECTIONTIME") - set.getLong("STARTTIME"));
                setSize++;
            }
            // A zero total also suppresses the attribute, so a run whose spans are all zero
            // reports no viewing time.
            if (setSize > 0 && totalViewTime > 0) {
                rootNode.setAttribute("AVGVIEWINGTIME", String.valueOf(totalViewTime / setSize));
            }
            AMConnectionPool.closeResultSet(set);

            // Buckets the same transaction rows by response time against threshold T. Below T
            // counts as satisfied, strictly between T and 4T as tolerating, and above 4T as
            // frustrated. With T = 500, a response of 1200 is tolerating and one of 2500 is
            // frustrated.
            query = "select COUNT(CASE WHEN RESPTIME < "+apdexThreshold+" THEN 1 END) AS SATISFIED_USER_COUNT"
                    + ",COUNT(CASE WHEN RESPTIME > "+apdexThreshold+" AND RESPTIME < "+apdexThreshold*4+" THEN 1 END) AS TOLERATING_USER_COUNT"
                    + ",COUNT(CASE WHEN RESPTIME > "+apdexThreshold*4+" THEN 1 END) AS FRUSTRATED_USER_COUNT"
                    + " from AM_RUM_TRANSACTION_DATA_RAW WHERE RESOURCEID=" + resourceID + " AND INSERTTIME=" + insertTime;
            set = AMConnectionPool.executeQueryStmt(query);
            // pageViews from the first query guards the division below. When it is zero, no Apdex
            // attributes are written even though this query ran.
            if(set.next() && pageViews > 0){
                long satisfiedUserCount = set.getLong("SATISFIED_USER_COUNT");
                long toleratingUserCount = set.getLong("TOLERATING_USER_COUNT");
                long frustratedUserCount = set.getLong("FRUSTRATED_USER_COUNT");
                // Apdex is the satisfied count plus half the tolerating count, divided by all page
                // views. 6 satisfied and 2 tolerating out of 10 views give (6 + 1.0) / 10 = 0.7,
                // which MathUtil.getFloatasString then formats.
                double apdexScore = (satisfiedUserCount+(toleratingUserCount/2.0))/pageViews;
                rootNode.setAttribute("APDEXSCORE", MathUtil.getFloatasString(String.valueOf(apdexScore)));
                rootNode.setAttribute("SATISFIEDUSERCOUNT", String.valueOf(satisfiedUserCount));
                rootNode.setAttribute("TOLERATINGUSERCOUNT", String.valueOf(toleratingUserCount));
                rootNode.setAttribute("FRUSTRATEDUSERCOUNT", String.valueOf(frustratedUserCount));
            }
            AMConnectionPool.closeResultSet(set);

            // Counts this run's error trace rows. This last result set is not closed inside the
            // try; the finally block closes it.
            query = "select COUNT(*) AS COUNT from AM_RUM_ERRORTRACE_DATA WHERE RESOURCEID=" + resourceID + " AND INSERTTIME=" + insertTime;
            set = AMConnectionPool.executeQueryStmt(query);
            if(set.next()){
                rootNode.setAttribute("ERRORCOUNT", String.valueOf(set.getLong("COUNT")));
            }

        }catch(Exception e){
            AMLog.rumDebug("RUMDataCollector | Error while getting scalar attributes. Error="+e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(set);
        }

    }

    /**
     * Adds two tables: TRANSACTION, with per-transaction averages, and TRANSACTION AJAX CALL, with
     * figures per transaction and call. Both are appended to the root after the finally block.
     * They are therefore present even when a query fails, holding the header row plus any data
     * rows added before the failure.
     */
    private void getTransactionData(Element rootNode, Document doc) {

        Element transaction = doc.createElement("TABULAR");
        transaction.setAttribute("tableName","TRANSACTION");
        // The first Row of each TABULAR holds the column names. Every data row added below must
        // supply its cells in exactly this order.
        Element transactionRow = doc.createElement("Row");
        Util.addRowElement(doc, transactionRow, "TRANSACTIONNAME");
        Util.addRowElement(doc, transactionRow, "COUNT");
        Util.addRowElement(doc, transactionRow, "PAGESIZE");
        Util.addRowElement(doc, transactionRow, "REDIRECTIONTIME");
        Util.addRowElement(doc, transactionRow, "DNSTIME");
        Util.addRowElement(doc, transactionRow, "CONNECTIONTIME");
        Util.addRowElement(doc, transactionRow, "SERVERTIME");
        Util.addRowElement(doc, transactionRow, "FIRSTBYTETIME");
        Util.addRowElement(doc, transactionRow, "DOCUMENTDOWNLOADTIME");
        Util.addRowElement(doc, transactionRow, "PAGERENDERINGTIME");
        Util.addRowElement(doc, transactionRow, "DOCUMENTRENDERINGTIME");
        Util.addRowElement(doc, transactionRow, "RESPTIME");
        transaction.appendChild(transactionRow);

        // The second table is built up front alongside the first, so both exist before any query
        // runs and can be appended unconditionally at the end.
        Element ajaxCall = doc.createElement("TABULAR");
        ajaxCall.setAttribute("tableName","TRANSACTION AJAX CALL");
        Element ajaxCallRow = doc.createElement("Row");
        Util.addRowElement(doc, ajaxCallRow, "TRANSACTIONNAME");
        Util.addRowElement(doc, ajaxCallRow, "AJAXCALL");
        Util.addRowElement(doc, ajaxCallRow, "TRANSACTIONNAME_AJAXCALL");
        Util.addRowElement(doc, ajaxCallRow, "RESPTIME");
        Util.addRowElement(doc, ajaxCallRow, "COUNT");
        // Only the 2xx, 4xx and 5xx classes get their own columns. The other classes are combined
        // into RESPONSECODEOTHERS.
        Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE2XX");
        Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE4XX");
        Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE5XX");
        Util.addRowElement(doc, ajaxCallRow, "RESPONSECODEOTHERS");
        ajaxCall.appendChild(ajaxCallRow);

        ResultSet set = null;
        PreparedStatement ps = null;
        try{
            // Returns one row per TRANSACTIONNAME with its page view COUNT and averaged size and
            // timings, with resourceID and insertTime bound as parameters one and two.
            String query = "select TRANSACTIONNAME" +
                    ", COUNT(*) AS COUNT" +
                    ", AVG(PAGESIZE) AS PAGESIZE " +
                    ",AVG(RESPTIME) AS RESPTIME" +
                    ",AVG(REDIRECTIONTIME) AS REDIRECTIONTIME" +
                    ",AVG(DNSTIME) AS DNSTIME" +
                    ",AVG(CONNECTIONTIME) AS CONNECTIONTIME"+
                    ",AVG(SERVERTIME) AS SERVERTIME" +
                    ",AVG(FIRSTBYTETIME) AS FIRSTBYTETIME" +
                    ",AVG(DOCUMENTDOWNLOADTIME) AS DOCUMENTDOWNLOADTIME" +
                    ",AVG(DOCUMENTRENDERINGTIME) AS DOCUMENTRENDERINGTIME" +
                    ",AVG(PAGERENDERINGTIME) AS PAGERENDERINGTIME" +
                    " FROM AM_RUM_TRANSACTION_DATA_RAW WHERE RESOURCEID=? AND INSERTTIME=? GROUP BY TRANSACTIONNAME";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceID);
            ps.setLong(2, insertTime);
            set= AMConnectionPool.executeQuery(ps);
            while(set.next()){
                transactionRow = doc.createElement("Row");
                // Cell order follows the header row, with PAGERENDERINGTIME before
                // DOCUMENTRENDERINGTIME, not the order of the SELECT list.
                Util.addRowElement(doc,transactionRow, set.getString("TRANSACTIONNAME"));
                Util.addRowElement(doc,transactionRow, String.valueOf(set.getLong("COUNT")));
                Util.addRowElement(doc,transactionRow, String.valueOf(set.getLong("PAGESIZE")));
                Util.addRowElement(doc,transactionRow, String.valueOf(set.getLong("REDIRECTIONTIME")));
                Util.addRowElement(doc,transactionRow, String.valueOf(set.getLong("DNSTIME")));
                Util.addRowElement(doc,transactionRow, String.valueOf(set.getLong("CONNECTIONTIME")));
                Util.addRowElement(doc,transactionRow, String.valueOf(set.getLong("SERVERTIME")));
                Util.addRowElement(doc,transactionRow, String.valueOf(set.getLong("FIRSTBYTETIME")));
                Util.addRowElement(doc,transactionRow, String.valueOf(set.getLong("DOCUMENTDOWNLOADTIME")));
                Util.addRowElement(doc,transactionRow, String.valueOf(set.getLong("PAGERENDERINGTIME")));
                Util.addRowElement(doc,transactionRow, String.valueOf(set.getLong("DOCUMENTRENDERINGTIME")));
                Util.addRowElement(doc,transactionRow, String.valueOf(set.getLong("RESPTIME")));
                transaction.appendChild(transactionRow);
            }
            // The first statement and result set are closed before the variables are reused,
            // because the finally block only sees the last pair.
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);

            // Groups the ajax call rows by transaction and call, averaging response time and
            // summing each response-code-class counter.
            query = "select TRANSACTIONNAME"
                    + ", AVG(RESPTIME) AS RESPTIME"
                    + ", AJAXCALL"
                    + ", COUNT(*) AS COUNT"
                    + ", SUM(RESPONSECODE1xx) AS RESPONSECODE1XX"
                    + ",SUM(RESPONSECODE2xx) AS RESPONSECODE2XX"
                    + ", SUM(RESPONSECODE3xx) AS RESPONSECODE3XX"
                    + ", SUM(RESPONSECODE4xx) AS RESPONSECODE4XX"
                    + ",SUM(RESPONSECODE5xx) AS RESPONSECODE5XX"
                    + " from AM_RUM_AJACXALLS_DATA WHERE RESOURCEID=? AND INSERTTIME=? GROUP BY RESOURCEID, TRANSACTIONNAME, AJAXCALL";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceID);
            ps.setLong(2, insertTime);
            set= AMConnectionPool.executeQuery(ps);
            while(set.next()){
                String txnName = set.getString("TRANSACTIONNAME");
                ajaxCallRow = doc.createElement("Row");
                Util.addRowElement(doc,ajaxCallRow, txnName);
                Util.addRowElement(doc,ajaxCallRow, set.getString("AJAXCALL"));
                // The composite TRANSACTIONNAME_AJAXCALL cell joins both names with a comma, so
                // checkout and /api/cart become checkout,/api/cart.
                Util.addRowElement(doc,ajaxCallRow, txnName+","+set.getString("AJAXCALL"));
                Util.addRowElement(doc,ajaxCallRow, String.valueOf(set.getLong("RESPTIME")));
                Util.addRowElement(doc,ajaxCallRow, String.valueOf(set.getLong("COUNT")));
                Util.addRowElement(doc,ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE2XX")));
                Util.addRowElement(doc,ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE4XX")));
                Util.addRowElement(doc,ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE5XX")));
                // The 1xx and 3xx sums are added together into RESPONSECODEOTHERS, so sums of 2
                // and 5 give 7.
                Util.addRowElement(doc,ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE3XX")+set.getLong("RESPONSECODE1XX")));
                ajaxCall.appendChild(ajaxCallRow);
            }

        }catch(Exception e) {
            AMLog.rumDebug("RUMDataCollector | Error while getting transaction data. Error="+e.getMessage());
            e.printStackTrace();
        } finally{
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
        // Appended outside the try, unlike the other collectors, so a failed query still leaves
        // these two tables in the output.
        rootNode.appendChild(transaction);
        rootNode.appendChild(ajaxCall);
    }

    /**
     * Adds COUNTRYSUMMARY, with one row per country holding page views, average response time,
     * Apdex score and the number of errors raised by that country's users. The table is appended
     * only when the whole loop completes, so an exception leaves it out.
     */
    private void getGeographicData(Element rootNode, Document doc, long apdexThreshold) {
        ResultSet set = null;
        PreparedStatement ps = null;
        Element countrySummary = doc.createElement("TABULAR");
        countrySummary.setAttribute("tableName","COUNTRYSUMMARY");
        Element countrySummaryRow = doc.createElement("Row");
        Util.addRowElement(doc, countrySummaryRow,"RESPTIME");
        Util.addRowElement(doc, countrySummaryRow,"PAGEVIEWS");
        Util.addRowElement(doc, countrySummaryRow,"APDEXSCORE");
        Util.addRowElement(doc, countrySummaryRow, "COUNTRY");
        Util.addRowElement(doc, countrySummaryRow, "COUNTRYCODE");
        Util.addRowElement(doc, countrySummaryRow, "ERRORCOUNT");
        countrySummary.appendChild(countrySummaryRow);
        try {
            long count = 0;
            // The derived table ec counts error trace rows per country through the distinct users
            // seen there, so a user recorded in two countries adds their errors to both. MAX picks
            // the single ec value each country group joins with, and COALESCE turns countries
            // without errors into 0.
            String query = "SELECT COUNT(*) AS COUNT"
                    + ", AVG(s.RESPTIME) AS RESPTIME"
                    + ", s.COUNTRY"
                    + ", s.COUNTRYCODE"
                    + ",COUNT(CASE WHEN s.RESPTIME < ? THEN 1 END) AS SATISFIED_USER_COUNT"
                    + ",COUNT(CASE WHEN s.RESPTIME > ? AND s.RESPTIME < ? THEN 1 END) AS TOLERATING_USER_COUNT"
                    + ",COALESCE(MAX(ec.ERRORCOUNT), 0) AS ERRORCOUNT "
                    + "FROM AM_RUM_USER_SESSION_DATA_RAW s "
                    + "LEFT JOIN ( "
                    + "    SELECT u.COUNTRY, COUNT(err.ERRORTYPE) AS ERRORCOUNT "
                    + "    FROM (SELECT DISTINCT USERID, COUNTRY FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID=? AND INSERTTIME=?) u "
                    + "    JOIN AM_RUM_ERRORTRACE_DATA err ON err.USERID = u.USERID AND err.RESOURCEID=? AND err.INSERTTIME=? "
                    + "    GROUP BY u.COUNTRY "
                    + ") ec ON s.COUNTRY = ec.COUNTRY "
                    + "WHERE s.RESOURCEID=? AND s.INSERTTIME=? "
                    + "GROUP BY s.COUNTRY, s.COUNTRYCODE";
            // The nine parameters follow placeholder order. First come the three Apdex bounds T, T
            // and 4T. Then resource id and insert time are bound three times: for the
            // distinct-user subquery, for the error table join, and for the outer session rows.
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, apdexThreshold);
            ps.setLong(2, apdexThreshold);
            ps.setLong(3, apdexThreshold * 4);
            ps.setLong(4, resourceID);
            ps.setLong(5, insertTime);
            ps.setLong(6, resourceID);
            ps.setLong(7, insertTime);
            ps.setLong(8, resourceID);
            ps.setLong(9, insertTime);
            set= AMConnectionPool.executeQuery(ps);
            // count keeps only the current row's value, and each iteration starts a new Row
            // element.
            while (set.next()) {
                countrySummaryRow = doc.createElement("Row");
                count = set.getLong("COUNT");
                Util.addRowElement(doc,countrySummaryRow, String.valueOf(set.getLong("RESPTIME")));
                Util.addRowElement(doc,countrySummaryRow, String.valueOf(count));
                // The response time and count cells are already on the row, but the row is
                // attached only when count is positive. Otherwise it is discarded along with those
                // cells.
                if(count > 0){
                    long satisfiedUserCount = set.getLong("SATISFIED_USER_COUNT");
                    long toleratingUserCount = set.getLong("TOLERATING_USER_COUNT");
                    // Same Apdex formula as the root attribute, but over this country's session
                    // rows. 3 satisfied and 1 tolerating out of 5 give 3.5 / 5 = 0.7.
                    double apdexScore = (satisfiedUserCount+(toleratingUserCount/2.0))/count;
                    Util.addRowElement(doc, countrySummaryRow, MathUtil.getFloatasString(String.valueOf(apdexScore)));
                    Util.addRowElement(doc,countrySummaryRow, set.getString("COUNTRY"));
                    Util.addRowElement(doc,countrySummaryRow, set.getString("COUNTRYCODE"));
                    Util.addRowElement(doc,countrySummaryRow, String.valueOf(set.getLong("ERRORCOUNT")));
                    countrySummary.appendChild(countrySummaryRow);
                }
            }
            // Reached only when the loop finished, so a failure partway through drops the whole
            // table, including rows already built.
            rootNode.appendChild(countrySummary);
        }catch (Exception e) {
            AMLog.rumDebug("RUMDataCollector | Error while getting geographical data. Error="+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
    }

    /**
     * Adds REGIONSUMMARY with the same figures as COUNTRYSUMMARY, grouped by country and region,
     * with errors matched on both country and region.
     */
    private void getGeographicRegionData(Element rootNode, Document doc, long apdexThreshold) {
        ResultSet set = null;
        PreparedStatement ps = null;
        Element regionSummary = doc.createElement("TABULAR");
        regionSummary.setAttribute("tableName", "REGIONSUMMARY");
        Element regionSummaryRow = doc.createElement("Row");
        Util.addRowElement(doc, regionSummaryRow, "RESPTIME");
        Util.addRowElement(doc, regionSummaryRow, "PAGEVIEWS");
        Util.addRowElement(doc, regionSummaryRow, "APDEXSCORE");
        Util.addRowElement(doc, regionSummaryRow, "COUNTRYCODE");
        Util.addRowElement(doc, regionSummaryRow, "COUNTRY_REGION");
        Util.addRowElement(doc, regionSummaryRow, "REGION");
        Util.addRowElement(doc, regionSummaryRow, "REGIONCODE");
        Util.addRowElement(doc, regionSummaryRow, "ERRORCOUNT");
        regionSummary.appendChild(regionSummaryRow);
        try {
            long count = 0;
            // Same shape as the country query, with REGION and REGIONCODE added to the
            // distinct-user subquery, the join condition and the grouping. A session row whose
            // region is null matches no ec row under the equality join, so its error count comes
            // out as 0.
            String query = "SELECT COUNT(*) AS COUNT"
                    + ", AVG(s.RESPTIME) AS RESPTIME"
                    + ", s.COUNTRY"
                    + ", s.COUNTRYCODE"
                    + ", s.REGION"
                    + ", s.REGIONCODE"
                    + ",COUNT(CASE WHEN s.RESPTIME < ? THEN 1 END) AS SATISFIED_USER_COUNT"
                    + ",COUNT(CASE WHEN s.RESPTIME > ? AND s.RESPTIME < ? THEN 1 END) AS TOLERATING_USER_COUNT"
                    + ",COALESCE(MAX(ec.ERRORCOUNT), 0) AS ERRORCOUNT "
                    + "FROM AM_RUM_USER_SESSION_DATA_RAW s "
                    + "LEFT JOIN ( "
                    + "    SELECT u.COUNTRY, u.REGION, COUNT(err.ERRORTYPE) AS ERRORCOUNT "
                    + "    FROM (SELECT DISTINCT USERID, COUNTRY, REGION FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID=? AND INSERTTIME=?) u "
                    + "    JOIN AM_RUM_ERRORTRACE_DATA err ON err.USERID = u.USERID AND err.RESOURCEID=? AND err.INSERTTIME=? "
                    + "    GROUP BY u.COUNTRY, u.REGION "
                    + ") ec ON s.COUNTRY = ec.COUNTRY AND s.REGION = ec.REGION "
                    + "WHERE s.RESOURCEID=? AND s.INSERTTIME=? "
                    + "GROUP BY s.COUNTRY, s.COUNTRYCODE, s.REGION, s.REGIONCODE";
            // The parameters use the same nine-slot order as in getGeographicData.
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, apdexThreshold);
            ps.setLong(2, apdexThreshold);
            ps.setLong(3, apdexThreshold * 4);
            ps.setLong(4, resourceID);
            ps.setLong(5, insertTime);
            ps.setLong(6, resourceID);
            ps.setLong(7, insertTime);
            ps.setLong(8, resourceID);
            ps.setLong(9, insertTime);
            set = AMConnectionPool.executeQuery(ps);
            while (set.next()) {
                String regionName = set.getString("REGION");
                String regionCode = set.getString("REGIONCODE");
                String country = set.getString("COUNTRY");
                count = set.getLong("COUNT");
                // Rows with an empty or null country or region are skipped entirely, so sessions
                // without a located region never appear in this table.
                if (count > 0 && !StringUtils.isEmpty(country) && !StringUtils.isEmpty(regionName)) {
                    regionSummaryRow = doc.createElement("Row");
                    Util.addRowElement(doc, regionSummaryRow, String.valueOf(set.getLong("RESPTIME")));
                    Util.addRowElement(doc, regionSummaryRow, String.valueOf(count));
                    long satisfiedUserCount = set.getLong("SATISFIED_USER_COUNT");
                    long toleratingUserCount = set.getLong("TOLERATING_USER_COUNT");
                    double apdexScore = (satisfiedUserCount + (toleratingUserCount / 2.0)) / count;
                    Util.addRowElement(doc, regionSummaryRow, MathUtil.getFloatasString(String.valueOf(apdexScore)));
                    Util.addRowElement(doc, regionSummaryRow, set.getString("COUNTRYCODE"));
                    // COUNTRY_REGION joins the two names with a hyphen, so France and Brittany
                    // become France-Brittany.
                    Util.addRowElement(doc, regionSummaryRow, country + "-" + regionName);
                    Util.addRowElement(doc, regionSummaryRow, regionName);
                    Util.addRowElement(doc, regionSummaryRow, regionCode);
                    Util.addRowElement(doc, regionSummaryRow, String.valueOf(set.getLong("ERRORCOUNT")));
                    regionSummary.appendChild(regionSummaryRow);
                }
            }
            rootNode.appendChild(regionSummary);
        } catch (Exception e) {
            AMLog.rumDebug("RUMDataCollector | Error while getting geographical region data. Error=" + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
    }

    /**
     * Adds ISPSUMMARY with the session count and average response time per ISP. A query failure
     * leaves the table out.
     */
    private void getISPData(Element rootNode, Document doc) {
        ResultSet set = null;
        Element ispSummary = doc.createElement("TABULAR");
        ispSummary.setAttribute("tableName","ISPSUMMARY");
        Element ispSummaryRow = doc.createElement("Row");
        Util.addRowElement(doc, ispSummaryRow,"RESPTIME");
        Util.addRowElement(doc, ispSummaryRow,"COUNT");
        Util.addRowElement(doc, ispSummaryRow, "ISP");
        ispSummary.appendChild(ispSummaryRow);
        try{
            // GROUP BY ISP yields one row per distinct ISP value, and sessions with a null ISP
            // share a single group.
            String query = "select ISP," +
                    "AVG(RESPTIME) AS RESPTIME," +
                    "COUNT(*) AS COUNT" +
                    " from AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY ISP";
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                ispSummaryRow = doc.createElement("Row");
                Util.addRowElement(doc,ispSummaryRow, String.valueOf(set.getLong("RESPTIME")));
                Util.addRowElement(doc,ispSummaryRow, String.valueOf(set.getLong("COUNT")));
                Util.addRowElement(doc,ispSummaryRow, set.getString("ISP"));
                ispSummary.appendChild(ispSummaryRow);
            }
            // Appended only after the loop, so the table appears only when the query and every row
            // succeeded.
            rootNode.appendChild(ispSummary);
        }catch (Exception e){
            AMLog.rumDebug("RUMDataCollector | Error while getting ISP data. Error="+e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(set);
        }
    }


    /**
     * Adds BROWSERVERSIONSUMMARY and BROWSERSUMMARY from the session rows, counting sessions and
     * averaging response time per browser version and per browser. The version table is appended
     * before the second query runs, so a failure in that query keeps the version table and drops
     * only the browser table.
     */
    private void getBrowserData(Element rootNode, Document doc, long apdexThreshold) {
        ResultSet setBrowserVersion = null;
        ResultSet set = null;
        Element browserVersionSummary = doc.createElement("TABULAR");
        browserVersionSummary.setAttribute("tableName","BROWSERVERSIONSUMMARY");
        Element browserVersionSummaryRow = doc.createElement("Row");
        Util.addRowElement(doc, browserVersionSummaryRow, "RESPTIME");
        Util.addRowElement(doc, browserVersionSummaryRow,"COUNT");
        Util.addRowElement(doc, browserVersionSummaryRow, "BROWSER");
        Util.addRowElement(doc, browserVersionSummaryRow,"BROWSERVERSION");
        browserVersionSummary.appendChild(browserVersionSummaryRow);

        Element browserSummary = doc.createElement("TABULAR");
        browserSummary.setAttribute("tableName", "BROWSERSUMMARY");
        Element browserSummaryRow = doc.createElement("Row");
        Util.addRowElement(doc,browserSummaryRow,"RESPTIME");
        Util.addRowElement(doc,browserSummaryRow,"COUNT");
        Util.addRowElement(doc,browserSummaryRow,"BROWSER");
        browserSummary.appendChild(browserSummaryRow);
        try {
            // Groups on both columns, so each browser appears once per distinct version.
            String browserVersionQuery = "SELECT COUNT(*) AS COUNT, AVG(RESPTIME) AS RESPTIME, BROWSER, BROWSERVERSION " +
                    "FROM AM_RUM_USER_SESSION_DATA_RAW " +
                    "WHERE RESOURCEID="+resourceID+" AND INSERTTIME=" + insertTime +" " +
                    "GROUP BY BROWSER,BROWSERVERSION";
            setBrowserVersion = AMConnectionPool.executeQueryStmt(browserVersionQuery);
            while(setBrowserVersion.next()){
                browserVersionSummaryRow = doc.createElement("Row");
                Util.addRowElement(doc,browserVersionSummaryRow, String.valueOf(setBrowserVersion.getLong("RESPTIME")));
                Util.addRowElement(doc,browserVersionSummaryRow, String.valueOf(setBrowserVersion.getLong("COUNT")));
                String browser = setBrowserVersion.getString("BROWSER");
                String version = setBrowserVersion.getString("BROWSERVERSION");
                Util.addRowElement(doc,browserVersionSummaryRow, browser);
                // The BROWSERVERSION cell holds the browser and version joined by a space, so
                // Chrome and 120 give Chrome 120. The BROWSER cell keeps the bare name.
                Util.addRowElement(doc,browserVersionSummaryRow, browser+" "+version);
                browserVersionSummary.appendChild(browserVersionSummaryRow);
            }
            rootNode.appendChild(browserVersionSummary);

            // Same session rows again, grouped only by BROWSER, so a browser's count here is the
            // sum of its version rows above.
            String query ="select BROWSER," +
                    "COUNT(*) AS COUNT," +
                    " AVG(RESPTIME) AS RESPTIME " +
                    "from AM_RUM_USER_SESSION_DATA_RAW " +
                    "WHERE RESOURCEID="+resourceID+" AND INSERTTIME=" + insertTime + " GROUP BY BROWSER";
            set = AMConnectionPool.executeQueryStmt(query);
            String browserName = "Others";
            while (set.next()) {
                browserSummaryRow = doc.createElement("Row");
                Util.addRowElement(doc,browserSummaryRow, String.valueOf(set.getLong("RESPTIME")));
                Util.addRowElement(doc,browserSummaryRow, String.valueOf(set.getLong("COUNT")));
                browserName = set.getString("BROWSER");
                Util.addRowElement(doc,browserSummaryRow, browserName);
                browserSummary.appendChild(browserSummaryRow);
            }
            rootNode.appendChild(browserSummary);
        } catch (Exception e) {
            AMLog.rumDebug("RUMDataCollector | Error while getting browser data. Error="+e.getMessage());
            e.printStackTrace();
        }finally {
            // Both result sets are closed here, since neither is closed inside the try.
            AMConnectionPool.closeResultSet(setBrowserVersion);
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Adds DEVICESUMMARY from the session rows grouped by OS. Each OS value goes under the DEVICE
     * column with its session count and average response time.
     */
    private void getDeviceData(Element rootNode, Document doc, long apdexThreshold) {
        ResultSet set = null;
        Element deviceSummary = doc.createElement("TABULAR");
        deviceSummary.setAttribute("tableName","DEVICESUMMARY");
        Element deviceSummaryRow = doc.createElement("Row");
        Util.addRowElement(doc, deviceSummaryRow,"RESPTIME");
        Util.addRowElement(doc, deviceSummaryRow,"COUNT");
        Util.addRowElement(doc, deviceSummaryRow, "DEVICE");
        deviceSummary.appendChild(deviceSummaryRow);
        try {
            // Like the browser query, COUNT(*) counts session rows per OS and AVG averages their
            // response times.
            String query = "select OS,COUNT(*) AS COUNT," +
                    " AVG(RESPTIME) AS RESPTIME " +
                    "from AM_RUM_USER_SESSION_DATA_RAW " +
                    "WHERE RESOURCEID="+resourceID+" AND INSERTTIME=" + insertTime + " GROUP BY OS";
            set = AMConnectionPool.executeQueryStmt(query);
            String os = "Others";
            while (set.next()) {
                deviceSummaryRow = doc.createElement("Row");
                Util.addRowElement(doc,deviceSummaryRow, String.valueOf(set.getLong("RESPTIME")));
                Util.addRowElement(doc,deviceSummaryRow, String.valueOf(set.getLong("COUNT")));
                os = set.getString("OS");
                Util.addRowElement(doc, deviceSummaryRow, os);
                deviceSummary.appendChild(deviceSummaryRow);
                rootNode.appendChild(deviceSummary);
            }
        } catch (Exception e) {
            AMLog.rumDebug("RUMDataCollector | Error while getting device data. Error="+e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Adds USERSESSION, with one row per user session and its experience rating, and USERSESSION
     * DETAILS, with one row per transaction. Both tables are appended only after both queries
     * finish, so a failure in either leaves both out.
     */
    private void getUserSessionData(Element rootNode, Document doc, long apdexThreshold) {
        Element userSession = doc.createElement("TABULAR");
        userSession.setAttribute("tableName","USERSESSION");
        Element userSessionRow = doc.createElement("Row");
        Util.addRowElement(doc, userSessionRow,"SESSIONSTARTTIME");
        Util.addRowElement(doc, userSessionRow,"COUNTRY");
        Util.addRowElement(doc, userSessionRow, "DEVICE");
        Util.addRowElement(doc, userSessionRow,"BROWSER");
        Util.addRowElement(doc, userSessionRow, "BROWSERVERSION");
        Util.addRowElement(doc, userSessionRow,"USERID");
        Util.addRowElement(doc, userSessionRow, "USERID_SESSIONSTARTTIME");
        Util.addRowElement(doc, userSessionRow,"USEREXPERIENCE");
        Util.addRowElement(doc, userSessionRow,"PAGESNAVIGATED");
        Util.addRowElement(doc, userSessionRow,"VIEWINGTIME");
        Util.addRowElement(doc, userSessionRow,"USERNAME");
        Util.addRowElement(doc, userSessionRow,"IPADDRESS");
        userSession.appendChild(userSessionRow);

        // The details header names fifteen columns, and each detail row below adds its fifteen
        // cells in the same order.
        Element userSessionDetails = doc.createElement("TABULAR");
        userSessionDetails.setAttribute("tableName","USERSESSION DETAILS");
        Element userSessionDetailsRow = doc.createElement("Row");
        Util.addRowElement(doc,userSessionDetailsRow,"TRANSACTIONNAME");
        Util.addRowElement(doc,userSessionDetailsRow,"PAGETYPE");
        Util.addRowElement(doc,userSessionDetailsRow,"STARTTIME");
        Util.addRowElement(doc, userSessionDetailsRow, "TRANSACTIONSTARTTIME");
        Util.addRowElement(doc, userSessionDetailsRow,"REDIRECTIONTIME");
        Util.addRowElement(doc,userSessionDetailsRow,"DNSTIME");
        Util.addRowElement(doc,userSessionDetailsRow,"CONNECTIONTIME");
        Util.addRowElement(doc, userSessionDetailsRow,"SERVERTIME");
        Util.addRowElement(doc,userSessionDetailsRow,"FIRSTBYTETIME");
        Util.addRowElement(doc,userSessionDetailsRow,"DOCUMENTDOWNLOADTIME");
        Util.addRowElement(doc,userSessionDetailsRow,"PAGERENDERINGTIME");
        Util.addRowElement(doc,userSessionDetailsRow,"DOCUMENTRENDERINGTIME");
        Util.addRowElement(doc, userSessionDetailsRow,"RESPTIME");
        Util.addRowElement(doc,userSessionDetailsRow,"USERID");
        Util.addRowElement(doc, userSessionDetailsRow, "USERID_STARTTIME_TRANSACTIONNAME_INDEX");
        userSessionDetails.appendChild(userSessionDetailsRow);

        ResultSet set = null;
        PreparedStatement ps = null;
        try{
            // Groups session rows by user and session start, and the MIN columns pick one value
            // per session for the descriptive fields. The derived table t counts each session's
            // transactions and sums their response times, and COALESCE gives 0 for sessions
            // without transactions. Sessions are listed newest data collection first.
            String query = "SELECT s.USERID, s.SESSIONSTARTTIME"
                    + ", MIN(s.COUNTRY) AS COUNTRY"
                    + ", MIN(s.OS) AS OS"
                    + ", MIN(s.BROWSER) AS BROWSER"
                    + ", MIN(s.BROWSERVERSION) AS BROWSERVERSION"
                    + ", MIN(s.USERNAME) AS USERNAME"
                    + ", MIN(s.IPADDRESS) AS IPADDRESS"
                    + ", MAX(s.DATACOLLECTIONTIME) AS DATACOLLECTIONTIME"
                    + ", COALESCE(MAX(t.SETSIZE), 0) AS SETSIZE "
                    + ", COALESCE(MAX(t.TOTALRESPTIME), 0) AS TOTALRESPTIME "
                    + "FROM AM_RUM_USER_SESSION_DATA_RAW s "
                    + "LEFT JOIN ( "
                    + "    SELECT USERID, SESSIONSTARTTIME, COUNT(*) AS SETSIZE, SUM(RESPTIME) AS TOTALRESPTIME "
                    + "    FROM AM_RUM_TRANSACTION_DATA_RAW "
                    + "    WHERE RESOURCEID=? AND INSERTTIME=? "
                    + "   GROUP BY USERID, SESSIONSTARTTIME "
                    + ") t ON t.USERID = s.USERID AND t.SESSIONSTARTTIME = s.SESSIONSTARTTIME "
                    + "WHERE s.RESOURCEID=? AND s.INSERTTIME=? "
                    + "GROUP BY s.USERID, s.SESSIONSTARTTIME "
                    + "ORDER BY MAX(s.DATACOLLECTIONTIME) DESC";
            // Parameters 1 and 2 filter the transaction subquery, and 3 and 4 filter the outer
            // session rows.
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceID);
            ps.setLong(2, insertTime);
            ps.setLong(3, resourceID);
            ps.setLong(4, insertTime);
            set= AMConnectionPool.executeQuery(ps);
            while(set.next()){
                String userId = set.getString("USERID");
                String sessionStartTime = String.valueOf(set.getLong("SESSIONSTARTTIME"));
                // Builds the USERID_SESSIONSTARTTIME key: user 42 with start 1000 gives 42_1000.
                // The detail rows below build their keys from the same two parts.
                String userIdStartTime = userId + "_" + sessionStartTime;
                // SETSIZE is the session's transaction count from t, or 0 through COALESCE when
                // the session had none.
                int setSize = (int) set.getLong("SETSIZE");
                long totalRespTime = set.getLong("TOTALRESPTIME");

                userSessionRow = doc.createElement("Row");
                Util.addRowElement(doc,userSessionRow,sessionStartTime);
                Util.addRowElement(doc,userSessionRow,set.getString("COUNTRY"));
                Util.addRowElement(doc,userSessionRow,set.getString("OS"));
                Util.addRowElement(doc,userSessionRow,set.getString("BROWSER"));
                Util.addRowElement(doc,userSessionRow,set.getString("BROWSERVERSION"));
                Util.addRowElement(doc,userSessionRow,userId);
                Util.addRowElement(doc, userSessionRow, userIdStartTime);
                // Experience comes from the mean response time of the session's transactions
                // against T. With T = 500, a total of 3000 over 2 transactions gives 1500, which
                // is at most 4T = 2000 and so TOLERATING. Values equal to a bound fall into the
                // better class here.
                if(setSize > 0){
                    double avgResponseTime = (double)totalRespTime/setSize;
                    if(avgResponseTime <= apdexThreshold) {
                        Util.addRowElement(doc,userSessionRow,"SATISFIED");
                    } else if (avgResponseTime <= apdexThreshold * 4) {
                        Util.addRowElement(doc,userSessionRow,"TOLERATING");
                    } else {
                        Util.addRowElement(doc,userSessionRow,"FRUSTRATED");
                    }
                }else{
                    // A session with no recorded transactions is rated SATISFIED, avoiding a
                    // division by zero.
                    Util.addRowElement(doc,userSessionRow,"SATISFIED");
                }
                Util.addRowElement(doc,userSessionRow,String.valueOf(setSize));
                // VIEWINGTIME is the latest data collection time minus the session start, so 9000
                // and 1000 give 8000.
                Util.addRowElement(doc,userSessionRow,String.valueOf(set.getLong("DATACOLLECTIONTIME")-set.getLong("SESSIONSTARTTIME")));
                Util.addRowElement(doc,userSessionRow,set.getString("USERNAME"));
                String rumIpAddress = set.getString("IPADDRESS");
                // A null IP address becomes an empty cell rather than null.
                Util.addRowElement(doc,userSessionRow,rumIpAddress==null?"":rumIpAddress);
                userSession.appendChild(userSessionRow);
            }
            // Closed early because the variables are reused for the second query, and the finally
            // block only closes the last pair.
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);

            // Tracks how many detail rows each user-session key has produced so far. It lives only
            // for this call.
            HashMap<String, Integer> sessionIndexMap = new HashMap<>();
            // There is no ORDER BY, so the per-session index follows the order in which the
            // database returns the rows.
            query = "select USERID, TRANSACTIONNAME, PAGETYPE, SESSIONSTARTTIME, RESPTIME, REDIRECTIONTIME, DNSTIME, CONNECTIONTIME, SERVERTIME"
                    + ", FIRSTBYTETIME, DOCUMENTDOWNLOADTIME, DOCUMENTRENDERINGTIME, PAGERENDERINGTIME,TRANSACTIONSTARTTIME"
                    + " from AM_RUM_TRANSACTION_DATA_RAW WHERE RESOURCEID=? AND INSERTTIME=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceID);
            ps.setLong(2, insertTime);
            set = AMConnectionPool.executeQuery(ps);
            while (set.next()) {
                // USERID is read as a long here but as a string in the session table. The detail
                // key uses its numeric form.
                String txnUserId = String.valueOf(set.getLong("USERID"));
                String startTime = String.valueOf(set.getLong("SESSIONSTARTTIME"));
                String sessionKey = txnUserId + "_" + startTime;
                int rowIndex = sessionIndexMap.getOrDefault(sessionKey, 0);
                // The index counts per session, not per transaction name. A session 42_1000 with
                // home, cart, home yields 42_1000_home_0, 42_1000_cart_1 and 42_1000_home_2, so
                // repeated page loads still get distinct keys.
                String primaryColumn = sessionKey + "_" + set.getString("TRANSACTIONNAME") + "_" + rowIndex;
                sessionIndexMap.put(sessionKey, rowIndex + 1);
                userSessionDetailsRow = doc.createElement("Row");
                Util.addRowElement(doc,userSessionDetailsRow,set.getString("TRANSACTIONNAME"));
                Util.addRowElement(doc,userSessionDetailsRow,set.getString("PAGETYPE"));
                Util.addRowElement(doc,userSessionDetailsRow,startTime);
                Util.addRowElement(doc,userSessionDetailsRow, String.valueOf(set.getLong("TRANSACTIONSTARTTIME")));
                Util.addRowElement(doc,userSessionDetailsRow,String.valueOf(set.getLong("REDIRECTIONTIME")));
                Util.addRowElement(doc,userSessionDetailsRow,String.valueOf(set.getLong("DNSTIME")));
                Util.addRowElement(doc,userSessionDetailsRow,String.valueOf(set.getLong("CONNECTIONTIME")));
                Util.addRowElement(doc,userSessionDetailsRow,String.valueOf(set.getLong("SERVERTIME")));
                Util.addRowElement(doc,userSessionDetailsRow,String.valueOf(set.getLong("FIRSTBYTETIME")));
                Util.addRowElement(doc,userSessionDetailsRow,String.valueOf(set.getLong("DOCUMENTDOWNLOADTIME")));
                Util.addRowElement(doc,userSessionDetailsRow,String.valueOf(set.getLong("PAGERENDERINGTIME")));
                Util.addRowElement(doc,userSessionDetailsRow,String.valueOf(set.getLong("DOCUMENTRENDERINGTIME")));
                Util.addRowElement(doc,userSessionDetailsRow,String.valueOf(set.getLong("RESPTIME")));
                Util.addRowElement(doc,userSessionDetailsRow, txnUserId);
                Util.addRowElement(doc, userSessionDetailsRow, primaryColumn);
                userSessionDetails.appendChild(userSessionDetailsRow);
            }
            // Both tables are attached together only after the second loop ends.
            rootNode.appendChild(userSession);
            rootNode.appendChild(userSessionDetails);

        }catch(Exception e){
            AMLog.rumDebug("RUMDataCollector | Error while getting User Session data. Error="+e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
    }

    /**
     * Adds AJAXCALL with one row per distinct ajax call, aggregated across transactions. The call
     * value fills the column headed TRANSACTIONNAME.
     */
    private void getAjaxCallData(Element rootNode, Document doc) {
        ResultSet set = null;
        Element ajaxCall = doc.createElement("TABULAR");
        ajaxCall.setAttribute("tableName","AJAXCALL");
        Element ajaxCallRow = doc.createElement("Row");
        Util.addRowElement(doc, ajaxCallRow, "TRANSACTIONNAME");
        Util.addRowElement(doc, ajaxCallRow, "RESPTIME");
        Util.addRowElement(doc, ajaxCallRow, "COUNT");
        Util.addRowElement(doc, ajaxCallRow, "PAGESIZE");
        Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE1XX");
        Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE2XX");
        Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE3XX");
        Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE4XX");
        Util.addRowElement(doc, ajaxCallRow, "RESPONSECODE5XX");
        Util.addRowElement(doc, ajaxCallRow, "REDIRECTIONTIME");
        Util.addRowElement(doc, ajaxCallRow, "DNSTIME");
        Util.addRowElement(doc, ajaxCallRow, "CONNECTIONTIME");
        Util.addRowElement(doc, ajaxCallRow, "SERVERTIME");
        Util.addRowElement(doc, ajaxCallRow, "FIRSTBYTETIME");
        Util.addRowElement(doc, ajaxCallRow, "DOCUMENTDOWNLOADTIME");
        Util.addRowElement(doc, ajaxCallRow, "PAGERENDERINGTIME");
        Util.addRowElement(doc, ajaxCallRow, "DOCUMENTRENDERINGTIME");
        ajaxCall.appendChild(ajaxCallRow);
        try{
            // Sums the response-code counters and averages page size and timings over each call's
            // rows.
            String query ="SELECT AJAXCALL,AVG(RESPTIME) AS RESPTIME,COUNT(*) AS COUNT,AVG(PAGESIZE) AS PAGESIZE,SUM(RESPONSECODE1XX) AS RESPONSECODE1XX,SUM(RESPONSECODE2XX) AS RESPONSECODE2XX,SUM(RESPONSECODE3XX) AS RESPONSECODE3XX,SUM(RESPONSECODE4XX) AS RESPONSECODE4XX,SUM(RESPONSECODE5XX) AS RESPONSECODE5XX, AVG(REDIRECTIONTIME) AS REDIRECTIONTIME,AVG(DNSTIME) AS DNSTIME,AVG(CONNECTIONTIME) AS CONNECTIONTIME,AVG(SERVERTIME) AS SERVERTIME,AVG(FIRSTBYTETIME) AS FIRSTBYTETIME,AVG(DOCUMENTDOWNLOADTIME) AS DOCUMENTDOWNLOADTIME,AVG(DOCUMENTRENDERINGTIME) AS DOCUMENTRENDERINGTIME,AVG(PAGERENDERINGTIME) AS PAGERENDERINGTIME FROM AM_RUM_AJACXALLS_DATA WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+" GROUP BY AJAXCALL";
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                ajaxCallRow = doc.createElement("Row");
                // Cell order follows the header: call, response time, count, page size, the five
                // code sums in class order, then the six timings.
                Util.addRowElement(doc, ajaxCallRow, set.getString("AJAXCALL"));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPTIME")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("COUNT")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("PAGESIZE")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE1XX")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE2XX")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE3XX")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE4XX")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("RESPONSECODE5XX")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("REDIRECTIONTIME")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("DNSTIME")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("CONNECTIONTIME")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("SERVERTIME")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("FIRSTBYTETIME")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("DOCUMENTDOWNLOADTIME")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("PAGERENDERINGTIME")));
                Util.addRowElement(doc, ajaxCallRow, String.valueOf(set.getLong("DOCUMENTRENDERINGTIME")));
                ajaxCall.appendChild(ajaxCallRow);
            }
            // Appended only after the loop finishes, so an exception leaves this table out.
            rootNode.appendChild(ajaxCall);
        }catch(Exception e){
            AMLog.rumDebug("RUMDataCollector | Error while getting Ajax Call data. Error="+e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Adds JSERRORS with one row per error trace of this run, adding the browser, version and OS
     * of the user's sessions. Rows with an empty error type, description or file name are skipped.
     */
    private void getJSErrors(Element rootNode, Document doc) {

        ResultSet set = null;
        PreparedStatement ps = null;
        Element jsErrors = doc.createElement("TABULAR");
        jsErrors.setAttribute("tableName", "JSERRORS");
        Element jsErrorsRow = doc.createElement("Row");
        Util.addRowElement(doc, jsErrorsRow, "ERRORTYPE");
        Util.addRowElement(doc, jsErrorsRow, "PAGE");
        Util.addRowElement(doc, jsErrorsRow, "FILENAME");
        Util.addRowElement(doc, jsErrorsRow, "DOMAIN");
        Util.addRowElement(doc, jsErrorsRow, "USERID");
        Util.addRowElement(doc, jsErrorsRow, "ERRORID");
        Util.addRowElement(doc, jsErrorsRow, "BROWSER");
        Util.addRowElement(doc, jsErrorsRow, "BROWSERVERSION");
        Util.addRowElement(doc, jsErrorsRow, "DEVICE");
        Util.addRowElement(doc, jsErrorsRow, "ERRORTRACE");
        Util.addRowElement(doc, jsErrorsRow, "ERRORDESC");
        Util.addRowElement(doc, jsErrorsRow, "USERTRACE");
        Util.addRowElement(doc, jsErrorsRow, "TIME");
        Util.addRowElement(doc, jsErrorsRow, "USERID_ERRORTYPE_TIME");
        jsErrors.appendChild(jsErrorsRow);

        // Counts emitted rows only. It becomes the last part of each row key, so two errors with
        // the same user, type and time still get different keys.
        int rowIndex = 0;
        try {
            // The derived table s reduces each user's sessions in this run to one browser, version
            // and OS through MIN. The LEFT JOIN keeps errors from users with no session row.
            String joinQuery = "SELECT e.ERRORTYPE, e.ERRORDESC, e.PAGE, e.FILENAME"
                    + ", e.ERRORTRACE, e.USERTRACE, e.TIMEOCCURED, e.USERID, e.URL"
                    + ", s.BROWSER, s.BROWSERVERSION, s.OS "
                    + "FROM AM_RUM_ERRORTRACE_DATA e "
                    + "LEFT JOIN ("
                    + "   SELECT USERID, "
                    + "         MIN(BROWSER)        AS BROWSER, "
                    + "         MIN(BROWSERVERSION) AS BROWSERVERSION, "
                    + "         MIN(OS)             AS OS "
                    + "   FROM AM_RUM_USER_SESSION_DATA_RAW "
                    + "   WHERE RESOURCEID=? AND INSERTTIME=? "
                    + "   GROUP BY USERID "
                    + ") s ON e.USERID = s.USERID "
                    + "WHERE e.RESOURCEID=? AND e.INSERTTIME=?";
            ps = AMConnectionPool.getPreparedStatement(joinQuery);
            ps.setLong(1, resourceID);
            ps.setLong(2, insertTime);
            ps.setLong(3, resourceID);
            ps.setLong(4, insertTime);
            set = AMConnectionPool.executeQuery(ps);
            while (set.next()) {
                String errorType = set.getString("ERRORTYPE");
                String errorDesc = set.getString("ERRORDESC");
                String fileName = set.getString("FILENAME");
                // Skipped rows produce no output and do not advance rowIndex.
                if (StringUtils.isEmpty(errorType) || StringUtils.isEmpty(errorDesc) || StringUtils.isEmpty(fileName)) {
                    continue;
                }
                long userId = set.getLong("USERID");
                String page = StringUtils.defaultString(set.getString("PAGE"));
                String url = StringUtils.defaultString(set.getString("URL"));
                // Domain is the part of the URL before the page path: URL host/cart with page
                // /cart gives host. If either value is empty, the page does not occur in the URL,
                // or it starts at index 0, the whole URL is used.
                int uriIndex = (!url.isEmpty() && !page.isEmpty()) ? url.indexOf(page) : -1;
                String domain = uriIndex > 0 ? url.substring(0, uriIndex) : url;
                // Users without a matching session row get Unknown for browser, version and OS.
                String browser = Objects.toString(set.getString("BROWSER"), "Unknown");
                String browserVersion = Objects.toString(set.getString("BROWSERVERSION"), "Unknown");
                String os = Objects.toString(set.getString("OS"), "Unknown");
                // ERRORID hashes the file name, the description as decoded by
                // RUMUtil.decodeString, and the error type. Errors with the same three values
                // share an id regardless of user or time.
                Integer errorId = Objects.hash(fileName, RUMUtil.decodeString(errorDesc), errorType);
                jsErrorsRow = doc.createElement("Row");
                Util.addRowElement(doc, jsErrorsRow, errorType);
                Util.addRowElement(doc, jsErrorsRow, page);
                Util.addRowElement(doc, jsErrorsRow, fileName);
                Util.addRowElement(doc, jsErrorsRow, domain);
                Util.addRowElement(doc, jsErrorsRow, String.valueOf(userId));
                Util.addRowElement(doc, jsErrorsRow, String.valueOf(errorId));
                Util.addRowElement(doc, jsErrorsRow, browser);
                Util.addRowElement(doc, jsErrorsRow, browserVersion);
                Util.addRowElement(doc, jsErrorsRow, os);
                Util.addRowElement(doc, jsErrorsRow, set.getString("ERRORTRACE"));
                Util.addRowElement(doc, jsErrorsRow, errorDesc);
                Util.addRowElement(doc, jsErrorsRow, set.getString("USERTRACE"));
                Util.addRowElement(doc, jsErrorsRow, String.valueOf(set.getLong("TIMEOCCURED")));
                // The row key has the form userId_errorType_time_rowIndex, so user 42, TypeError,
                // time 5000 and index 3 give 42_TypeError_5000_3.
                Util.addRowElement(doc, jsErrorsRow, userId + "_" + errorType + "_" + set.getLong("TIMEOCCURED") + "_" + rowIndex);
                jsErrors.appendChild(jsErrorsRow);
                rowIndex++;
            }
            rootNode.appendChild(jsErrors);
        } catch (Exception e) {
            AMLog.rumDebug("RUMDataCollector | Error while getting JS Error data. Error=" + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
    }

    /**
     * Adds RESOURCES with one row per resource type and domain. Per-category counts are summed and
     * per-category response times averaged.
     */
    private void getResourceData(Element rootNode, Document doc) {
        ResultSet set = null;
        Element resourceData = doc.createElement("TABULAR");
        resourceData.setAttribute("tableName", "RESOURCES");
        Element resourceDataRow = doc.createElement("Row");
        Util.addRowElement(doc, resourceDataRow, "RESOURCETYPE");
        Util.addRowElement(doc, resourceDataRow, "DOMAIN");
        Util.addRowElement(doc, resourceDataRow, "COUNT");
        Util.addRowElement(doc, resourceDataRow, "RESPTIME");
        Util.addRowElement(doc, resourceDataRow, "RESOURCESIZE");
        Util.addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_OTHER");
        Util.addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_OTHER");
        Util.addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_CSS");
        Util.addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_CSS");
        Util.addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_IMG");
        Util.addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_IMG");
        Util.addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_IFRAME");
        Util.addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_IFRAME");
        Util.addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_JS");
        Util.addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_JS");
        Util.addRowElement(doc, resourceDataRow, "RESOURCESCOUNT_XHR");
        Util.addRowElement(doc, resourceDataRow, "RESOURCES_RESPONSETIME_XHR");
        resourceData.appendChild(resourceDataRow);

        try {
            // DOMAINNAME is renamed DOMAIN to match the header. Grouping on both type and domain
            // means a domain serving several types appears once per type.
            String query = "SELECT RESOURCETYPE,DOMAINNAME AS DOMAIN,AVG(RESOURCE_RESPONSETIME) AS RESPTIME,AVG(RESOURCE_SIZE) AS RESOURCESIZE,SUM(RESOURCESCOUNT) AS COUNT,SUM(RESOURCESCOUNT_OTHER) AS RESOURCESCOUNT_OTHER,AVG(RESOURCES_RESPONSETIME_OTHER) AS RESOURCES_RESPONSETIME_OTHER,SUM(RESOURCESCOUNT_CSS) AS RESOURCESCOUNT_CSS,AVG(RESOURCES_RESPONSETIME_CSS) AS RESOURCES_RESPONSETIME_CSS,SUM(RESOURCESCOUNT_IMG) AS RESOURCESCOUNT_IMG,AVG(RESOURCES_RESPONSETIME_IMG) AS RESOURCES_RESPONSETIME_IMG,SUM(RESOURCESCOUNT_IFRAME) AS RESOURCESCOUNT_IFRAME,AVG(RESOURCES_RESPONSETIME_IFRAME) AS RESOURCES_RESPONSETIME_IFRAME,SUM(RESOURCESCOUNT_JS) AS RESOURCESCOUNT_JS,AVG(RESOURCES_RESPONSETIME_JS) AS RESOURCES_RESPONSETIME_JS,SUM(RESOURCESCOUNT_XHR) AS RESOURCESCOUNT_XHR,AVG(RESOURCES_RESPONSETIME_XHR) AS RESOURCES_RESPONSETIME_XHR FROM AM_RUM_RESOURCE_DATA WHERE RESOURCEID=" + resourceID + " AND INSERTTIME=" + insertTime+" GROUP BY RESOURCETYPE,DOMAINNAME";
            set = AMConnectionPool.executeQueryStmt(query);
            while (set.next()) {
                resourceDataRow = doc.createElement("Row");
                Util.addRowElement(doc, resourceDataRow, set.getString("RESOURCETYPE"));
                Util.addRowElement(doc, resourceDataRow, set.getString("DOMAIN"));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("COUNT")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESPTIME")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESIZE")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_OTHER")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_OTHER")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_CSS")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_CSS")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_IMG")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_IMG")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_IFRAME")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_IFRAME")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_JS")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_JS")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCESCOUNT_XHR")));
                Util.addRowElement(doc, resourceDataRow, String.valueOf(set.getLong("RESOURCES_RESPONSETIME_XHR")));
                resourceData.appendChild(resourceDataRow);
            }
            rootNode.appendChild(resourceData);
        } catch (Exception e) {
            AMLog.rumDebug("RUMDataCollector | Error while getting Resource data. Error=" + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Adds three two-column tables, DEVICEVIEWPORT, DEVICECONNECTIONTYPE and DEVICEMEMORY, each
     * counting session rows per distinct value. They are appended one by one, so an exception
     * keeps the tables already added and drops the rest.
     */
    private void getDeviceMetrics(Element rootNode, Document doc) {
        ResultSet set = null;
        try {
            Element deviceViewPort = doc.createElement("TABULAR");
            deviceViewPort.setAttribute("tableName","DEVICEVIEWPORT");
            Element deviceViewPortRow = doc.createElement("Row");
            Util.addRowElement(doc,deviceViewPortRow,"COUNT");
            Util.addRowElement(doc, deviceViewPortRow, "VIEWPORT");
            deviceViewPort.appendChild(deviceViewPortRow);
            // COUNT(VIEWPORT) counts only non-null values, so the group of sessions without a
            // viewport reports 0 rather than its row count.
            String query = "select COUNT(VIEWPORT) AS COUNT,VIEWPORT FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID=" + resourceID + " AND INSERTTIME=" + insertTime + " GROUP BY VIEWPORT";
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                deviceViewPortRow = doc.createElement("Row");
                // The count is read with getString, so the text passes through as the driver
                // returns it.
                Util.addRowElement(doc,deviceViewPortRow,set.getString("COUNT"));
                Util.addRowElement(doc,deviceViewPortRow, set.getString("VIEWPORT"));
                deviceViewPort.appendChild(deviceViewPortRow);
            }
            rootNode.appendChild(deviceViewPort);
            // Closed here because set is about to be reassigned, and the finally block only closes
            // the last result set.
            AMConnectionPool.closeResultSet(set);

            Element deviceConnectionType = doc.createElement("TABULAR");
            deviceConnectionType.setAttribute("tableName","DEVICECONNECTIONTYPE");
            Element deviceConnectionTypeRow = doc.createElement("Row");
            Util.addRowElement(doc,deviceConnectionTypeRow,"COUNT");
            Util.addRowElement(doc, deviceConnectionTypeRow, "CONNECTIONTYPE");
            deviceConnectionType.appendChild(deviceConnectionTypeRow);
            // Same counting pattern per connection type, so null connection types again form a
            // group with a count of 0.
            query = "select COUNT(CONNECTIONTYPE) AS COUNT,CONNECTIONTYPE FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID=" + resourceID + " AND INSERTTIME=" + insertTime + " GROUP BY CONNECTIONTYPE";
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                deviceConnectionTypeRow = doc.createElement("Row");
                Util.addRowElement(doc,deviceConnectionTypeRow,set.getString("COUNT"));
                Util.addRowElement(doc,deviceConnectionTypeRow, set.getString("CONNECTIONTYPE"));
                deviceConnectionType.appendChild(deviceConnectionTypeRow);
            }
            rootNode.appendChild(deviceConnectionType);
            AMConnectionPool.closeResultSet(set);

            Element deviceMemory = doc.createElement("TABULAR");
            deviceMemory.setAttribute("tableName","DEVICEMEMORY");
            Element deviceMemoryRow = doc.createElement("Row");
            Util.addRowElement(doc, deviceMemoryRow, "COUNT");
            Util.addRowElement(doc,deviceMemoryRow, "DEVICEMEMORYINGB");
            deviceMemory.appendChild(deviceMemoryRow);
            // Same pattern per memory value, with one row for each distinct DEVICEMEMORYINGB.
            query = "select COUNT(DEVICEMEMORYINGB) AS COUNT,DEVICEMEMORYINGB FROM AM_RUM_USER_SESSION_DATA_RAW WHERE RESOURCEID=" + resourceID + " AND INSERTTIME=" + insertTime + " GROUP BY DEVICEMEMORYINGB";
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                deviceMemoryRow = doc.createElement("Row");
                Util.addRowElement(doc,deviceMemoryRow,set.getString("COUNT"));
                Util.addRowElement(doc,deviceMemoryRow, set.getString("DEVICEMEMORYINGB"));
                deviceMemory.appendChild(deviceMemoryRow);
            }
            rootNode.appendChild(deviceMemory);
        }catch (Exception e) {
            AMLog.rumDebug("RUMDataCollector | Error while getting Device data. Error=" + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Deletes raw rows from the five tables that the collectors read. Each DELETE runs separately,
     * so an exception stops the remaining ones and is only logged.
     */
    private void cleanupRawDataTables() {
        try {
            // AND binds tighter than OR, so the condition reads (this monitor and insert time) OR
            // any row older than 86400000 ms, which is 24 hours, for any monitor.
            String condition = " WHERE RESOURCEID=" + resourceID + " AND INSERTTIME=" + insertTime + " OR INSERTTIME<" + (System.currentTimeMillis() - 86400000L);
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_USER_SESSION_DATA_RAW" + condition);
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_TRANSACTION_DATA_RAW" + condition);
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_ERRORTRACE_DATA" + condition);
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_RESOURCE_DATA" + condition);
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RUM_AJACXALLS_DATA" + condition);
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.rumDebug("RUMDataCollector | Error while deleting RUM Raw Data tables for monitor=" + resourceID + " For insertTime=" + insertTime + ". Error=" + ex.getMessage());
        }
    }
}
