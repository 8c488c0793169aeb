/*
 * Builds one Mobile APM collection result for a monitor from the raw rows stored under its
 * resource ID and insert time, and checks whether a monitor may be added for a given agent.
 * callMain parses the resource ID, insert time and Apdex threshold into fields, then runs a fixed
 * series of query methods that each add attributes or a TABULAR element to one shared XML
 * document, and finally deletes the raw rows it read. Every query method catches its own errors,
 * so one failing query leaves out only its own output and the rest still run. CheckAuthentication
 * resolves the agent, runs agent status, support and monitor-count checks, and records pass or
 * fail in the given Properties.
 */
package com.me.apm.server.mobileapm.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.util.MobileAPMUtil;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.eum.util.Util;
import com.calvodex.rum.apm.server.util.RUMConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Objects;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Both entry points of CustomDCInf are here: callMain for collection and CheckAuthentication for
 * the add-monitor check; all other methods are private helpers driven by callMain.
 */
public class MobileAPMDataCollector implements CustomDCInf {

	/**
	 * Set by callMain before any query method runs; every query and the cleanup filter by it, so
	 * it must be assigned first, as callMain does.
	 */
	private long resourceID = -1;

	/**
	 * Insert time of the batch being collected; paired with resourceID in every WHERE clause, so
	 * only rows of this one batch are read and later deleted.
	 */
	private long insertTime = -1;

	/**
	 * Used when the "apdexThreshold" property is absent or not numeric; a response time at or
	 * below it counts as satisfied, and up to four times it (120 for the default) as tolerating.
	 */
	private static final long DEFAULT_APDEX_THRESHOLD = 30L;

	/**
	 * Written into a screen cell when the aggregate for that column is SQL NULL, so a missing
	 * metric is kept apart from a real zero.
	 */
	private static final String METRIC_NOT_REPORTED = "-";

	/**
	 * Returns the serialized DC document, or an empty string when the XML document cannot be
	 * created or the resource ID or insert time cannot be parsed; every other failure only drops
	 * the section it occurs in.
	 */
	@Override
	public String callMain(Properties args) {
		Element rootNode = null;

		Document doc = null;

		try {
			// The DC root element created here is the one container that every query method below
			// adds its attributes and tables to.
			DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();

			doc = docBuilder.newDocument();

			rootNode = doc.createElement("DC");
			doc.appendChild(rootNode);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | Error creating XML document | " + e.getMessage());
			// Returning before any query runs means no data is collected and no raw rows are
			// deleted for this call.
			return "";
		}

		// Taken after the document is built, so script_responsetime measures only the queries,
		// cleanup and the time up to that attribute being set.
		final long startTime = System.currentTimeMillis();

		AMLog.rumDebug("MobileAPMDataCollector | Starting data collection for monitor: " + args);

		try {
			// A missing property makes getProperty return null and Long.parseLong throw
			// NumberFormatException, which the catch below turns into an empty result.
			this.resourceID = Long.parseLong(args.getProperty("resourceid"));

			this.insertTime = Long.parseLong(args.getProperty("insertTime"));
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | Error parsing resource ID | " + e.getMessage());
			return "";
		}

		long apdexThreshold = DEFAULT_APDEX_THRESHOLD;
		try {
			// A missing property falls back to the default through getProperty's second argument;
			// a non-numeric one throws and leaves apdexThreshold at the default assigned just
			// above.
			apdexThreshold = Long.parseLong(args.getProperty("apdexThreshold", String.valueOf(DEFAULT_APDEX_THRESHOLD)));
		} catch (NumberFormatException e) {
			AMLog.rumDebug("MobileAPMDataCollector | Invalid apdexThreshold, using default | " + e.getMessage());
		}

		// Passed on only to getScalarMetrics, where it identifies the monitor whose page view
		// count is updated.
		String monitorAPIKey = args.getProperty("RUMKey");

		// The tables appear under the root in this call order; each method opens and closes its
		// own statement and result set, so a failure in one does not stop the next.
		getScalarMetrics(rootNode, apdexThreshold, monitorAPIKey);
		getGeographicData(rootNode, doc, apdexThreshold);
		getGeographicRegionData(rootNode, doc, apdexThreshold);
		getTransactionData(rootNode, doc);
		getDeviceData(rootNode, doc);
		getAppDetailsData(rootNode, doc);
		getHttpCallsData(rootNode, doc);
		getScreensData(rootNode, doc);
		getCarrierSummaryData(rootNode, doc);
		getUserSessionData(rootNode, doc, apdexThreshold);
		getUserSessionDetailsData(rootNode, doc);
		getCrashAnalytics(rootNode, doc);
		// Must run after every query method, because all of them read the raw tables it deletes
		// from; calling it earlier would leave later sections empty.
		cleanupRawDataTables();

		// Availability is written as "0" whatever the sections returned, and response time is the
		// elapsed milliseconds since startTime.
		rootNode.setAttribute("script_availability", "0");
		rootNode.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - startTime));

		// The document is turned into a map by Util.getReponseInMap and then into the final string
		// by AgentUtil; both helpers decide the exact format.
		String finaldata = AgentUtil.getInstance().getResultString(Util.getReponseInMap(doc, new HashMap<>()));
		// XML entities in the serialized text are turned back into plain characters before the
		// string is logged and returned.
		finaldata = StringEscapeUtils.unescapeXml(finaldata);
		AMLog.rumDebug("MobileAPMDataCollector | CONF Data: \n" + finaldata);

		return finaldata;
	}

	/**
	 * Sets the root attributes for overall response time, page views, Apdex counts and score,
	 * error count and average cold and warm start times; it also adds the error count to the page
	 * view total reported for the monitor key.
	 */
	private void getScalarMetrics(final Element rootNode, final long apdexThreshold, final String monitorAPIKey) {
		long pageViews = 0l;

		PreparedStatement ps1 = null;
		ResultSet set1 = null;

		try {
			// The three CASE sums count rows, not SUM(COUNT): with threshold T, satisfied is
			// RESPTIME <= T, tolerating is T < RESPTIME <= 4T, frustrated is RESPTIME > 4T, so
			// each row lands in exactly one bucket when RESPTIME is not NULL.
			final String query = "SELECT SUM(COUNT) AS COUNT, AVG(RESPTIME) AS AVGRESPTIME, "
					+ "SUM(CASE WHEN RESPTIME <= ? THEN 1 ELSE 0 END) AS SATISFIEDCOUNT, "
					+ "SUM(CASE WHEN RESPTIME > ? AND RESPTIME <= ? THEN 1 ELSE 0 END) AS TOLERATINGCOUNT, "
					+ "SUM(CASE WHEN RESPTIME > ? THEN 1 ELSE 0 END) AS FRUSTRATEDCOUNT "
					+ "FROM AM_MOBILE_APM_TRANSACTIONS_DATA_RAW "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ?";
			ps1 = AMConnectionPool.getPreparedStatement(query);
			// Placeholders 1 and 2 take T, 3 and 4 take 4T, 5 and 6 the resource and insert time;
			// with T = 30 a row of 45 ms is tolerating and one of 130 ms frustrated.
			ps1.setLong(1, apdexThreshold);
			ps1.setLong(2, apdexThreshold);
			ps1.setLong(3, apdexThreshold * 4);
			ps1.setLong(4, apdexThreshold * 4);
			ps1.setLong(5, this.resourceID);
			ps1.setLong(6, this.insertTime);
			set1 = AMConnectionPool.executeQuery(ps1);
			// An aggregate without GROUP BY yields one row even when no rows match; SUM is then
			// NULL, getLong returns 0, and the block below is skipped.
			if (set1.next()) {
				pageViews = set1.getLong("COUNT");
				// When the batch has no transactions none of these six attributes are set, so the
				// root carries no RESPTIME, PAGEVIEWS or Apdex values.
				if (pageViews > 0) {
					final double avgRespTime = set1.getDouble("AVGRESPTIME");
					final long satisfiedCount = set1.getLong("SATISFIEDCOUNT");
					final long toleratingCount = set1.getLong("TOLERATINGCOUNT");
					final long frustratedCount = set1.getLong("FRUSTRATEDCOUNT");

					double apdexScore = 0.0;
					if (pageViews > 0) {
						// Example: SUM(COUNT) = 10 with 6 satisfied and 2 tolerating rows gives (6
						// + 0.5 * 2) / 10 = 0.7; the numerator counts rows while the denominator
						// sums COUNT.
						apdexScore = (satisfiedCount + (0.5 * toleratingCount)) / pageViews;
					}

					// Average response time is rounded to the nearest whole number with
					// Math.round, so 42.5 becomes 43.
					rootNode.setAttribute("RESPTIME", String.valueOf(Math.round(avgRespTime)));
					rootNode.setAttribute("PAGEVIEWS", String.valueOf(pageViews));
					rootNode.setAttribute("APDEXSCORE", MathUtil.getFloatasString(String.valueOf(apdexScore)));
					rootNode.setAttribute("SATISFIEDUSERCOUNT", String.valueOf(satisfiedCount));
					rootNode.setAttribute("TOLERATINGUSERCOUNT", String.valueOf(toleratingCount));
					rootNode.setAttribute("FRUSTRATEDUSERCOUNT", String.valueOf(frustratedCount));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | getScalarMetrics | Error fetching transaction metrics | " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set1, ps1);
		}

		PreparedStatement ps2 = null;
		ResultSet set2 = null;

		try {
			// Counts error trace rows of this batch; COUNT(*) always yields one row, so ERRORCOUNT
			// is set even when it is 0.
			final String errorQuery = "SELECT COUNT(*) AS ERRORCOUNT FROM AM_MOBILE_APM_ERRORTRACE_DATA "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ?";
			ps2 = AMConnectionPool.getPreparedStatement(errorQuery);
			ps2.setLong(1, this.resourceID);
			ps2.setLong(2, this.insertTime);
			set2 = AMConnectionPool.executeQuery(ps2);
			if (set2.next()) {
				long errorCount = set2.getLong("ERRORCOUNT");
				rootNode.setAttribute("ERRORCOUNT", String.valueOf(errorCount));
				// Errors are added to the transaction total, so the value sent on is transactions
				// plus errors, for example 10 + 3 = 13.
				pageViews += errorCount;
			}

			// Skipped when both totals are zero, and also when this block's query failed, because
			// the call sits inside the same try.
			if (pageViews > 0) {
				RUMUtil.updateMonitorPageViews(monitorAPIKey, pageViews);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | getScalarMetrics | Error fetching error count | " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set2, ps2);
		}

		PreparedStatement ps3 = null;
		ResultSet set3 = null;

		try {
			// Only rows whose STARTUPTYPE is 'cold' are averaged; if none match, AVG is NULL,
			// getDouble returns 0 and the attribute is "0".
			final String coldStartQuery = "SELECT AVG(STARTUPTIME) AS AVGSTARTUPTIME "
					+ "FROM AM_MOBILE_APM_USER_SESSION_DATA_RAW "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ? AND STARTUPTYPE='cold' AND STARTUPTYPE!=''";
			ps3 = AMConnectionPool.getPreparedStatement(coldStartQuery);
			ps3.setLong(1, this.resourceID);
			ps3.setLong(2, this.insertTime);
			set3 = AMConnectionPool.executeQuery(ps3);

			// Because the aggregate always returns one row, the else branch is reached only if the
			// result set is empty for some other reason.
			if (set3.next()) {
				final double avgLoadTime = set3.getDouble("AVGSTARTUPTIME");
				rootNode.setAttribute("APPCOLDSTART", String.valueOf(Math.round(avgLoadTime)));
			} else {
				rootNode.setAttribute("APPCOLDSTART", "0");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | getScalarMetrics | Error fetching cold start metrics | " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set3, ps3);
		}

		PreparedStatement ps4 = null;
		ResultSet set4 = null;

		try {
			// Same calculation as the cold start query, limited to 'warm' rows and written to
			// APPWARMSTART.
			final String warmStartQuery = "SELECT AVG(STARTUPTIME) AS AVGSTARTUPTIME "
					+ "FROM AM_MOBILE_APM_USER_SESSION_DATA_RAW "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ? AND STARTUPTYPE='warm' AND STARTUPTYPE!=''";
			ps4 = AMConnectionPool.getPreparedStatement(warmStartQuery);
			ps4.setLong(1, this.resourceID);
			ps4.setLong(2, this.insertTime);
			set4 = AMConnectionPool.executeQuery(ps4);
			if (set4.next()) {
				final double avgLoadTime = set4.getDouble("AVGSTARTUPTIME");
				rootNode.setAttribute("APPWARMSTART", String.valueOf(Math.round(avgLoadTime)));
			} else {
				rootNode.setAttribute("APPWARMSTART", "0");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | getScalarMetrics | Error fetching warm start metrics | " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set4, ps4);
		}
	}

	/**
	 * Adds the COUNTRYSUMMARY table with one row per country and country code: rounded average
	 * response time, summed COUNT, error count and an Apdex score computed as in getScalarMetrics.
	 */
	private void getGeographicData(final Element rootNode, final Document doc, final long apdexThreshold) {
		PreparedStatement ps = null;
		ResultSet set = null;

		try {
			final Element countryTable = doc.createElement("TABULAR");
			countryTable.setAttribute("tableName", "COUNTRYSUMMARY");

			// The first Row of every TABULAR holds the column names; each data row below must add
			// its cells in this same order or values land under the wrong column.
			final Element countryRow = doc.createElement("Row");
			Util.addRowElement(doc, countryRow, "COUNTRY"); // COUNTRY
			Util.addRowElement(doc, countryRow, "COUNTRYCODE"); // COUNTRYCODE
			Util.addRowElement(doc, countryRow, "RESPTIME"); // RESPTIME
			Util.addRowElement(doc, countryRow, "COUNT"); // COUNT
			Util.addRowElement(doc, countryRow, "ERRORCOUNT"); // ERRORCOUNT
			Util.addRowElement(doc, countryRow, "APDEXSCORE"); // APDEXSCORE
			countryTable.appendChild(countryRow);

			// Transactions are matched to countries by name through the distinct COUNTRY,
			// COUNTRYCODE pairs of the session table, so a country with two codes yields two rows;
			// the LEFT JOIN with COALESCE gives 0 errors to a country that has none.
			final String query = "SELECT t.COUNTRY, s.COUNTRYCODE, "
					+ "SUM(t.COUNT) AS COUNT, AVG(t.RESPTIME) AS AVGRESPTIME, "
					+ "SUM(CASE WHEN t.RESPTIME <= ? THEN 1 ELSE 0 END) AS SATISFIEDCOUNT, "
					+ "SUM(CASE WHEN t.RESPTIME > ? AND t.RESPTIME <= ? THEN 1 ELSE 0 END) AS TOLERATINGCOUNT, "
					+ "SUM(CASE WHEN t.RESPTIME > ? THEN 1 ELSE 0 END) AS FRUSTRATEDCOUNT, "
					+ "COALESCE(e.ERRORCOUNT, 0) AS ERRORCOUNT "
					+ "FROM AM_MOBILE_APM_TRANSACTIONS_DATA_RAW t "
					+ "JOIN (SELECT COUNTRY, COUNTRYCODE FROM AM_MOBILE_APM_USER_SESSION_DATA_RAW "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ? GROUP BY COUNTRY, COUNTRYCODE) s ON t.COUNTRY = s.COUNTRY "
					+ "LEFT JOIN (SELECT COUNTRY, COUNT(*) AS ERRORCOUNT FROM AM_MOBILE_APM_ERRORTRACE_DATA "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ? GROUP BY COUNTRY) e ON t.COUNTRY = e.COUNTRY "
					+ "WHERE t.RESOURCEID = ? AND t.INSERTTIME = ? "
					+ "GROUP BY t.COUNTRY, s.COUNTRYCODE, e.ERRORCOUNT";
			ps = AMConnectionPool.getPreparedStatement(query);
			// Placeholders 1 to 4 are thresholds, 5 and 6 the session subquery, 7 and 8 the error
			// subquery, 9 and 10 the outer WHERE; adding a placeholder to the query shifts every
			// later index.
			ps.setLong(1, apdexThreshold);
			ps.setLong(2, apdexThreshold);
			ps.setLong(3, apdexThreshold * 4);
			ps.setLong(4, apdexThreshold * 4);
			ps.setLong(5, this.resourceID);
			ps.setLong(6, this.insertTime);
			ps.setLong(7, this.resourceID);
			ps.setLong(8, this.insertTime);
			ps.setLong(9, this.resourceID);
			ps.setLong(10, this.insertTime);
			set = AMConnectionPool.executeQuery(ps);

			// No ORDER BY is used, so row order follows whatever order the database returns the
			// groups in.
			while (set.next()) {
				final Element row = doc.createElement("Row");
				Util.addRowElement(doc, row, set.getString("COUNTRY")); // COUNTRY
				Util.addRowElement(doc, row, set.getString("COUNTRYCODE")); // COUNTRYCODE
				Util.addRowElement(doc, row, String.valueOf(Math.round(set.getDouble("AVGRESPTIME")))); // RESPTIME

				long pageViews = set.getLong("COUNT");
				Util.addRowElement(doc, row, String.valueOf(pageViews)); // COUNT
				Util.addRowElement(doc, row, String.valueOf(set.getLong("ERRORCOUNT"))); // ERRORCOUNT

				final long satisfiedCount = set.getLong("SATISFIEDCOUNT");
				final long toleratingCount = set.getLong("TOLERATINGCOUNT");

				double apdexScore = 0.0;
				if (pageViews > 0) {
					apdexScore = (satisfiedCount + (0.5 * toleratingCount)) / pageViews;
				}
				Util.addRowElement(doc, row, MathUtil.getFloatasString(String.valueOf(apdexScore)));

				countryTable.appendChild(row);
			}

			// The table is attached only after every row is built, so an exception in the loop
			// leaves the whole COUNTRYSUMMARY table out of the document.
			rootNode.appendChild(countryTable);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | getGeographicData | Error | " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
	}

	/**
	 * Adds the REGIONSUMMARY table with one row per country, code, region and region code, with
	 * the same response time, count, error and Apdex cells as the country table plus a combined
	 * country and region key.
	 */
	private void getGeographicRegionData(final Element rootNode, final Document doc, final long apdexThreshold) {
		PreparedStatement ps = null;
		ResultSet set = null;

		try {
			final Element regionTable = doc.createElement("TABULAR");
			regionTable.setAttribute("tableName", "REGIONSUMMARY");

			final Element regionRow = doc.createElement("Row");
			Util.addRowElement(doc, regionRow, "COUNTRYCODE"); // COUNTRYCODE
			Util.addRowElement(doc, regionRow, "RESPTIME"); // RESPTIME
			Util.addRowElement(doc, regionRow, "COUNT"); // COUNT
			Util.addRowElement(doc, regionRow, "ERRORCOUNT");
			Util.addRowElement(doc, regionRow, "APDEXSCORE");
			Util.addRowElement(doc, regionRow, "REGION"); // REGION
			Util.addRowElement(doc, regionRow, "REGIONCODE"); // REGIONCODE
			Util.addRowElement(doc, regionRow, "COUNTRY_REGION");
			regionTable.appendChild(regionRow);

			// Here transactions join sessions by USERID, not by country; errors are counted per
			// country and region by linking each error's USERID to the regions that user had in
			// this batch, then matched back on both COUNTRY and REGION.
			final String query = "SELECT s.COUNTRYCODE, s.COUNTRY, s.REGION, s.REGIONCODE, "
					+ "SUM(t.COUNT) AS COUNT, AVG(t.RESPTIME) AS AVGRESPTIME, "
					+ "SUM(CASE WHEN t.RESPTIME <= ? THEN 1 ELSE 0 END) AS SATISFIEDCOUNT, "
					+ "SUM(CASE WHEN t.RESPTIME > ? AND t.RESPTIME <= ? THEN 1 ELSE 0 END) AS TOLERATINGCOUNT, "
					+ "SUM(CASE WHEN t.RESPTIME > ? THEN 1 ELSE 0 END) AS FRUSTRATEDCOUNT, "
					+ "COALESCE(e.ERRORCOUNT, 0) AS ERRORCOUNT "
					+ "FROM AM_MOBILE_APM_TRANSACTIONS_DATA_RAW t "
					+ "JOIN (SELECT USERID, COUNTRY, COUNTRYCODE, REGION, REGIONCODE "
					+ "FROM AM_MOBILE_APM_USER_SESSION_DATA_RAW "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ? "
					+ "GROUP BY USERID, COUNTRY, COUNTRYCODE, REGION, REGIONCODE) s ON t.USERID = s.USERID "
					+ "LEFT JOIN (SELECT e2.COUNTRY, s2.REGION, COUNT(*) AS ERRORCOUNT "
					+ "FROM AM_MOBILE_APM_ERRORTRACE_DATA e2 "
					+ "JOIN (SELECT DISTINCT USERID, REGION FROM AM_MOBILE_APM_USER_SESSION_DATA_RAW "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ?) s2 ON e2.USERID = s2.USERID "
					+ "WHERE e2.RESOURCEID = ? AND e2.INSERTTIME = ? "
					+ "GROUP BY e2.COUNTRY, s2.REGION) e ON s.COUNTRY = e.COUNTRY AND s.REGION = e.REGION "
					+ "WHERE t.RESOURCEID = ? AND t.INSERTTIME = ? "
					+ "GROUP BY s.COUNTRYCODE, s.COUNTRY, s.REGION, s.REGIONCODE, e.ERRORCOUNT";
			ps = AMConnectionPool.getPreparedStatement(query);
			// Placeholders 1 to 4 are thresholds, 5 and 6 the session subquery s, 7 and 8 the
			// distinct user region subquery s2, 9 and 10 the error table e2, 11 and 12 the outer
			// WHERE.
			ps.setLong(1, apdexThreshold);
			ps.setLong(2, apdexThreshold);
			ps.setLong(3, apdexThreshold * 4);
			ps.setLong(4, apdexThreshold * 4);
			ps.setLong(5, this.resourceID);
			ps.setLong(6, this.insertTime);
			ps.setLong(7, this.resourceID);
			ps.setLong(8, this.insertTime);
			ps.setLong(9, this.resourceID);
			ps.setLong(10, this.insertTime);
			ps.setLong(11, this.resourceID);
			ps.setLong(12, this.insertTime);
			set = AMConnectionPool.executeQuery(ps);

			while (set.next()) {
				final String countryCode = set.getString("COUNTRYCODE");
				final String country = set.getString("COUNTRY");
				final String region = set.getString("REGION");
				final String regionCode = set.getString("REGIONCODE");

				final Element row = doc.createElement("Row");
				Util.addRowElement(doc, row, countryCode); // COUNTRYCODE
				Util.addRowElement(doc, row, String.valueOf(Math.round(set.getDouble("AVGRESPTIME")))); // RESPTIME
				Util.addRowElement(doc, row, String.valueOf(set.getLong("COUNT"))); // COUNT
				Util.addRowElement(doc, row, String.valueOf(set.getLong("ERRORCOUNT"))); // ERRORCOUNT

				// COUNT is read a second time here as the Apdex denominator; a group whose summed
				// COUNT is 0 or NULL keeps a score of 0.0.
				long pageViews = set.getLong("COUNT");
				final long satisfiedCount = set.getLong("SATISFIEDCOUNT");
				final long toleratingCount = set.getLong("TOLERATINGCOUNT");

				double apdexScore = 0.0;
				if (pageViews > 0) {
					apdexScore = (satisfiedCount + (0.5 * toleratingCount)) / pageViews;
				}
				Util.addRowElement(doc, row, MathUtil.getFloatasString(String.valueOf(apdexScore)));
				Util.addRowElement(doc, row, region); // REGION
				Util.addRowElement(doc, row, regionCode); // REGIONCODE
				// The combined key joins the two names with an underscore, for example country
				// "India" and region "Kerala" give "India_Kerala"; a null part is written as
				// "null" by string concatenation.
				Util.addRowElement(doc, row, country + "_" + region);
				regionTable.appendChild(row);
			}

			rootNode.appendChild(regionTable);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | getGeographicRegionData | Error | " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
	}

	/**
	 * Adds the CARRIERSUMMARY table with one row per ISP value, holding the rounded average
	 * response time and the summed COUNT of that ISP's transactions.
	 */
	private void getCarrierSummaryData(final Element rootNode, final Document doc) {
		PreparedStatement ps = null;
		ResultSet set = null;

		try {
			final Element regionTable = doc.createElement("TABULAR");
			regionTable.setAttribute("tableName", "CARRIERSUMMARY");

			final Element regionRow = doc.createElement("Row");
			Util.addRowElement(doc, regionRow, "CARRIER"); // CARRIER
			Util.addRowElement(doc, regionRow, "RESPTIME"); // RESPTIME
			Util.addRowElement(doc, regionRow, "COUNT"); // COUNT
			regionTable.appendChild(regionRow);

			// ISP is exposed under the alias CARRIER, and RESPTIME here is already an average,
			// read below under that alias.
			final String query = "SELECT ISP AS CARRIER, AVG(RESPTIME) AS RESPTIME, SUM(COUNT) AS COUNT "
					+ "FROM AM_MOBILE_APM_TRANSACTIONS_DATA_RAW "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ? "
					+ "GROUP BY ISP";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, this.resourceID);
			ps.setLong(2, this.insertTime);
			set = AMConnectionPool.executeQuery(ps);

			while (set.next()) {
				final Element row = doc.createElement("Row");
				Util.addRowElement(doc, row, set.getString("CARRIER")); // CARRIER
				Util.addRowElement(doc, row, String.valueOf(Math.round(set.getDouble("RESPTIME")))); // RESPTIME
				Util.addRowElement(doc, row, String.valueOf(set.getLong("COUNT"))); // COUNT
				regionTable.appendChild(row);
			}

			rootNode.appendChild(regionTable);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | getCarrierSummaryData | SQL Error | " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
	}

	/**
	 * Adds the TRANSACTION table with one row per transaction name across every TYPE, holding the
	 * rounded average response time and the summed COUNT.
	 */
	private void getTransactionData(final Element rootNode, final Document doc) {
		PreparedStatement ps = null;
		ResultSet set = null;

		try {
			final Element transactionTable = doc.createElement("TABULAR");
			transactionTable.setAttribute("tableName", "TRANSACTION");

			final Element transactionRow = doc.createElement("Row");
			Util.addRowElement(doc, transactionRow, "TRANSACTIONNAME"); // TRANSACTIONNAME
			Util.addRowElement(doc, transactionRow, "RESPTIME"); // RESPTIME
			Util.addRowElement(doc, transactionRow, "COUNT"); // COUNT
			transactionTable.appendChild(transactionRow);

			final String query = "SELECT SUM(COUNT) AS COUNT, AVG(RESPTIME) AS AVGRESPTIME, TRANSACTIONNAME "
					+ "FROM AM_MOBILE_APM_TRANSACTIONS_DATA_RAW "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ? "
					+ "GROUP BY TRANSACTIONNAME";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, this.resourceID);
			ps.setLong(2, this.insertTime);
			set = AMConnectionPool.executeQuery(ps);

			while (set.next()) {
				final Element row = doc.createElement("Row");
				Util.addRowElement(doc, row, set.getString("TRANSACTIONNAME"));
				Util.addRowElement(doc, row, String.valueOf(Math.round(set.getDouble("AVGRESPTIME"))));
				Util.addRowElement(doc, row, String.valueOf(set.getLong("COUNT"))); // COUNT
				transactionTable.appendChild(row);
			}

			rootNode.appendChild(transactionTable);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | getTransactionData | Error | " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
	}

	/**
	 * Adds the DEVICESUMMARY table; grouping by both model and OS platform means the same model on
	 * two platforms gives two rows.
	 */
	private void getDeviceData(final Element rootNode, final Document doc) {
		PreparedStatement ps = null;
		ResultSet set = null;

		try {
			final Element deviceTable = doc.createElement("TABULAR");
			deviceTable.setAttribute("tableName", "DEVICESUMMARY");

			final Element deviceRow = doc.createElement("Row");
			Util.addRowElement(doc, deviceRow, "DEVICE"); // DEVICE
			Util.addRowElement(doc, deviceRow, "RESPTIME"); // RESPTIME
			Util.addRowElement(doc, deviceRow, "COUNT"); // COUNT
			Util.addRowElement(doc, deviceRow, "OSPLATFORM"); // OSPLATFORM
			deviceTable.appendChild(deviceRow);

			final String query = "SELECT DEVICEMODEL AS DEVICE, AVG(RESPTIME) AS AVGRESPTIME, SUM(COUNT) AS COUNT, OSPLATFORM "
					+ "FROM AM_MOBILE_APM_TRANSACTIONS_DATA_RAW "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ? "
					+ "GROUP BY DEVICEMODEL, OSPLATFORM";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, this.resourceID);
			ps.setLong(2, this.insertTime);
			set = AMConnectionPool.executeQuery(ps);

			while (set.next()) {
				final Element row = doc.createElement("Row");
				Util.addRowElement(doc, row, set.getString("DEVICE"));
				Util.addRowElement(doc, row, String.valueOf(Math.round(set.getDouble("AVGRESPTIME"))));
				Util.addRowElement(doc, row, String.valueOf(set.getLong("COUNT")));
				Util.addRowElement(doc, row, set.getString("OSPLATFORM"));
				deviceTable.appendChild(row);
			}

			rootNode.appendChild(deviceTable);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | getDeviceData | Error | " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
	}

	/**
	 * Adds the APPDETAILS table with one row per app version, holding the rounded average response
	 * time and summed COUNT of that version's transactions.
	 */
	private void getAppDetailsData(final Element rootNode, final Document doc) {
		PreparedStatement ps = null;
		ResultSet set = null;

		try {
			final Element appDetailsTable = doc.createElement("TABULAR");
			appDetailsTable.setAttribute("tableName", "APPDETAILS");

			final Element appDetailsRow = doc.createElement("Row");
			Util.addRowElement(doc, appDetailsRow, "APPVERSION"); // APPVERSION
			Util.addRowElement(doc, appDetailsRow, "RESPTIME"); // RESPTIME
			Util.addRowElement(doc, appDetailsRow, "COUNT"); // COUNT
			appDetailsTable.appendChild(appDetailsRow);

			final String query = "SELECT APPVERSION AS APPVERSION, AVG(RESPTIME) AS AVGRESPTIME, SUM(COUNT) AS COUNT "
					+ "FROM AM_MOBILE_APM_TRANSACTIONS_DATA_RAW "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ? "
					+ "GROUP BY APPVERSION";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, this.resourceID);
			ps.setLong(2, this.insertTime);
			set = AMConnectionPool.executeQuery(ps);

			while (set.next()) {
				final Element row = doc.createElement("Row");
				Util.addRowElement(doc, row, set.getString("APPVERSION"));
				Util.addRowElement(doc, row, String.valueOf(Math.round(set.getDouble("AVGRESPTIME"))));
				Util.addRowElement(doc, row, String.valueOf(set.getLong("COUNT")));
				appDetailsTable.appendChild(row);
			}

			rootNode.appendChild(appDetailsTable);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | getAppDetailsData | Error | " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
	}

	/**
	 * Adds the HTTPCALLS table for rows whose TYPE is 'httpcall', grouped by transaction name,
	 * with counts of response codes per hundred range and of code 0.
	 */
	private void getHttpCallsData(final Element rootNode, final Document doc) {
		PreparedStatement ps = null;
		ResultSet set = null;

		try {
			final Element httpCallsTable = doc.createElement("TABULAR");
			httpCallsTable.setAttribute("tableName", "HTTPCALLS");

			final Element httpCallsRow = doc.createElement("Row");
			Util.addRowElement(doc, httpCallsRow, "TRANSACTIONNAME");
			Util.addRowElement(doc, httpCallsRow, "RESPTIME");
			Util.addRowElement(doc, httpCallsRow, "COUNT");
			Util.addRowElement(doc, httpCallsRow, "RESPONSECODE1XX");
			Util.addRowElement(doc, httpCallsRow, "RESPONSECODE2XX");
			Util.addRowElement(doc, httpCallsRow, "RESPONSECODE3XX");
			Util.addRowElement(doc, httpCallsRow, "RESPONSECODE4XX");
			Util.addRowElement(doc, httpCallsRow, "RESPONSECODE5XX");
			Util.addRowElement(doc, httpCallsRow, "RESPONSECODE0");
			httpCallsTable.appendChild(httpCallsRow);

			// The buckets count rows, not COUNT: codes 200, 204 and 404 give 2XX = 2 and 4XX = 1;
			// a code of 600 or more, a negative one or NULL falls into no bucket.
			final String query = "SELECT TRANSACTIONNAME, AVG(RESPTIME) AS AVGRESPTIME, SUM(COUNT) AS COUNT, "
					+ "SUM(CASE WHEN RESPONSECODE >= 100 AND RESPONSECODE < 200 THEN 1 ELSE 0 END) AS RESPONSECODE1XX, "
					+ "SUM(CASE WHEN RESPONSECODE >= 200 AND RESPONSECODE < 300 THEN 1 ELSE 0 END) AS RESPONSECODE2XX, "
					+ "SUM(CASE WHEN RESPONSECODE >= 300 AND RESPONSECODE < 400 THEN 1 ELSE 0 END) AS RESPONSECODE3XX, "
					+ "SUM(CASE WHEN RESPONSECODE >= 400 AND RESPONSECODE < 500 THEN 1 ELSE 0 END) AS RESPONSECODE4XX, "
					+ "SUM(CASE WHEN RESPONSECODE >= 500 AND RESPONSECODE < 600 THEN 1 ELSE 0 END) AS RESPONSECODE5XX, "
					+ "SUM(CASE WHEN RESPONSECODE = 0 THEN 1 ELSE 0 END) AS RESPONSECODE0 "
					+ "FROM AM_MOBILE_APM_TRANSACTIONS_DATA_RAW "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ? AND TYPE='httpcall' "
					+ "GROUP BY TRANSACTIONNAME";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, this.resourceID);
			ps.setLong(2, this.insertTime);
			set = AMConnectionPool.executeQuery(ps);

			while (set.next()) {
				final Element row = doc.createElement("Row");
				Util.addRowElement(doc, row, set.getString("TRANSACTIONNAME")); // TRANSACTIONNAME
				Util.addRowElement(doc, row, String.valueOf(Math.round(set.getDouble("AVGRESPTIME")))); // RESPTIME
				Util.addRowElement(doc, row, String.valueOf(set.getLong("COUNT"))); // COUNT
				Util.addRowElement(doc, row, String.valueOf(set.getInt("RESPONSECODE1XX"))); // RESPONSECODE1XX
				Util.addRowElement(doc, row, String.valueOf(set.getInt("RESPONSECODE2XX"))); // RESPONSECODE2XX
				Util.addRowElement(doc, row, String.valueOf(set.getInt("RESPONSECODE3XX"))); // RESPONSECODE3XX
				Util.addRowElement(doc, row, String.valueOf(set.getInt("RESPONSECODE4XX"))); // RESPONSECODE4XX
				Util.addRowElement(doc, row, String.valueOf(set.getInt("RESPONSECODE5XX"))); // RESPONSECODE5XX
				Util.addRowElement(doc, row, String.valueOf(set.getInt("RESPONSECODE0"))); // RESPONSECODE0
				httpCallsTable.appendChild(row);
			}

			rootNode.appendChild(httpCallsTable);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | getHttpCallsData | Error | " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
	}

	/**
	 * Adds the SCREENS table for rows whose TYPE is 'screen': frame counts are summed, frame rate
	 * and screen duration averaged, per transaction name.
	 */
	private void getScreensData(final Element rootNode, final Document doc) {
		PreparedStatement ps = null;
		ResultSet set = null;

		try {
			final Element screensTable = doc.createElement("TABULAR");
			screensTable.setAttribute("tableName", "SCREENS");

			final Element screensRow = doc.createElement("Row");
			Util.addRowElement(doc, screensRow, "TRANSACTIONNAME"); // TRANSACTIONNAME
			Util.addRowElement(doc, screensRow, "RESPTIME"); // RESPTIME
			Util.addRowElement(doc, screensRow, "COUNT"); // COUNT
			Util.addRowElement(doc, screensRow, "FRAMESTOTAL");
			Util.addRowElement(doc, screensRow, "FRAMESSLOW");
			Util.addRowElement(doc, screensRow, "FRAMESFROZEN");
			Util.addRowElement(doc, screensRow, "FRAMERATE");
			Util.addRowElement(doc, screensRow, "SCREENDURATION");
			screensTable.appendChild(screensRow);

			// SUM and AVG ignore NULLs and return NULL only when every value in the group is NULL,
			// which is the case the helper methods below turn into "-".
			final String query = "SELECT TRANSACTIONNAME, AVG(RESPTIME) AS AVGRESPTIME, SUM(COUNT) AS COUNT, "
					+ "AVG(FRAMERATE) AS FRAMERATE, "
					+ "SUM(FRAMESTOTAL) AS FRAMESTOTAL, "
					+ "SUM(FRAMESSLOW) AS FRAMESSLOW, "
					+ "SUM(FRAMESFROZEN) AS FRAMESFROZEN, "
					+ "AVG(SCREENDURATION) AS SCREENDURATION "
					+ "FROM AM_MOBILE_APM_TRANSACTIONS_DATA_RAW "
					+ "WHERE RESOURCEID = ? AND INSERTTIME = ? AND TYPE='screen' "
					+ "GROUP BY TRANSACTIONNAME";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, this.resourceID);
			ps.setLong(2, this.insertTime);
			set = AMConnectionPool.executeQuery(ps);

			while (set.next()) {
				final Element row = doc.createElement("Row");
				Util.addRowElement(doc, row, set.getString("TRANSACTIONNAME")); // TRANSACTIONNAME
				Util.addRowElement(doc, row, String.valueOf(Math.round(set.getDouble("AVGRESPTIME")))); // RESPTIME
				Util.addRowElement(doc, row, String.valueOf(set.getLong("COUNT"))); // COUNT
				// The frame and duration cells go through the NotReported helpers so a group with
				// no frame data shows "-" instead of 0.
				Util.addRowElement(doc, row, getLongOrNotReported(set, "FRAMESTOTAL")); // FRAMESTOTAL
				Util.addRowElement(doc, row, getLongOrNotReported(set, "FRAMESSLOW"));  // FRAMESSLOW
				Util.addRowElement(doc, row, getLongOrNotReported(set, "FRAMESFROZEN")); // FRAMESFROZEN
				Util.addRowElement(doc, row, getDoubleOrNotReported(set, "FRAMERATE")); // FRAMERATE
				Util.addRowElement(doc, row, getDoubleOrNotReported(set, "SCREENDURATION")); // SCREENDURATION
				screensTable.appendChild(row);
			}

			rootNode.appendChild(screensTable);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | getScreensData | Error | " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
	}

	/**
	 * wasNull reports on the last column read, so it must follow getLong with no other column read
	 * in between; a NULL gives "-", otherwise the decimal number.
	 */
	private String getLongOrNotReported(ResultSet set, String column) throws Exception {
		long value = set.getLong(column);
		return set.wasNull() ? METRIC_NOT_REPORTED : String.valueOf(value);
	}

	/**
	 * Same NULL rule as getLongOrNotReported; a present value is formatted through
	 * MathUtil.getFloatasString from its Java string form.
	 */
	private String getDoubleOrNotReported(ResultSet set, String column) throws Exception {
		double value = set.getDouble(column);
		return set.wasNull() ? METRIC_NOT_REPORTED : MathUtil.getFloatasString(String.valueOf(value));
	}

	/**
	 * Adds the USERSESSION table: one row per user and session start time, with name, country,
	 * device, version, platform, screens navigated, an experience label from the average response
	 * time, elapsed time since start and a user and start key.
	 */
	private void getUserSessionData(final Element rootNode, final Document doc, final long apdexThreshold) {
		PreparedStatement ps = null;
		ResultSet set = null;

		try {
			final Element userSessionTable = doc.createElement("TABULAR");
			userSessionTable.setAttribute("tableName", "USERSESSION");

			final Element userSessionRow = doc.createElement("Row");
			Util.addRowElement(doc, userSessionRow, "USERNAME"); // USERNAME
			Util.addRowElement(doc, userSessionRow, "SESSIONSTARTTIME"); // SESSIONSTARTTIME
			Util.addRowElement(doc, userSessionRow, "COUNTRY"); // COUNTRY
			Util.addRowElement(doc, userSessionRow, "DEVICE"); // DEVICE
			Util.addRowElement(doc, userSessionRow, "APPVERSION"); // APPVERSION
			Util.addRowElement(doc, userSessionRow, "OSPLATFORM"); // OSPLATFORM
			Util.addRowElement(doc, userSessionRow, "SCREENSNAVIGATED"); // SCREENSNAVIGATED
			Util.addRowElement(doc, userSessionRow, "USEREXPERIENCE"); // USEREXPERIENCE
			Util.addRowElement(doc, userSessionRow, "VIEWINGTIME"); // VIEWINGTIME
			Util.addRowElement(doc, userSessionRow, "USERID_SESSIONSTARTTIME");
			Util.addRowElement(doc, userSessionRow, "USERID");
			userSessionTable.appendChild(userSessionRow);

			// Sessions and transactions are first reduced to one row each per USERID and
			// SESSIONID, then joined; the outer GROUP BY merges a user's sessions that share the
			// same earliest start time into one row.
			final String query = "SELECT s.USERID, s.SESSIONSTARTTIME, MAX(s.COUNTRY) AS COUNTRY, MIN(s.USERNAME) AS USERNAME, "
					+ "SUM(t.SETSIZE) AS SETSIZE, "
					+ "SUM(t.TOTALRESPTIME) AS TOTALRESPTIME, "
					+ "SUM(t.SCREENSNAVIGATED) AS SCREENSNAVIGATED, "
					+ "MAX(t.DEVICE) AS DEVICE, MAX(t.APPVERSION) AS APPVERSION, MAX(t.OSPLATFORM) AS OSPLATFORM "
					+ "FROM ( "
					+ "    SELECT USERID, SESSIONID, MIN(SESSIONSTARTTIME) AS SESSIONSTARTTIME, MAX(COUNTRY) AS COUNTRY, MIN(USERNAME) AS USERNAME "
					+ "    FROM AM_MOBILE_APM_USER_SESSION_DATA_RAW WHERE RESOURCEID = ? AND INSERTTIME = ? "
					+ "    GROUP BY USERID, SESSIONID "
					+ ") s "
					+ "JOIN ( "
					+ "    SELECT USERID, SESSIONID, COUNT(*) AS SETSIZE, SUM(RESPTIME) AS TOTALRESPTIME, SUM(COUNT) AS SCREENSNAVIGATED, "
					+ "    MAX(DEVICEMODEL) AS DEVICE, MAX(APPVERSION) AS APPVERSION, MAX(OSPLATFORM) AS OSPLATFORM "
					+ "    FROM AM_MOBILE_APM_TRANSACTIONS_DATA_RAW WHERE RESOURCEID = ? AND INSERTTIME = ? "
					+ "    GROUP BY USERID, SESSIONID "
					+ ") t ON t.USERID = s.USERID AND t.SESSIONID = s.SESSIONID "
					+ "GROUP BY s.USERID, s.SESSIONSTARTTIME";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, this.resourceID);
			ps.setLong(2, this.insertTime);
			ps.setLong(3, this.resourceID);
			ps.setLong(4, this.insertTime);
			set = AMConnectionPool.executeQuery(ps);

			while (set.next()) {
				final String userID = set.getString("USERID");
				final long sessionStartTime = set.getLong("SESSIONSTARTTIME");
				// SETSIZE is the number of transaction rows across the merged sessions and the
				// divisor of the average below; it is cast to int.
				final int setSize = (int) set.getLong("SETSIZE");
				final long totalRespTime = set.getLong("TOTALRESPTIME");

				final Element row = doc.createElement("Row");
				Util.addRowElement(doc, row, StringUtils.defaultString(set.getString("USERNAME"))); // USERNAME
				Util.addRowElement(doc, row, String.valueOf(sessionStartTime)); // SESSIONSTARTTIME
				Util.addRowElement(doc, row, StringUtils.defaultString(set.getString("COUNTRY"))); // COUNTRY
				Util.addRowElement(doc, row, StringUtils.defaultString(set.getString("DEVICE"))); // DEVICE
				Util.addRowElement(doc, row, StringUtils.defaultString(set.getString("APPVERSION"))); // APPVERSION
				Util.addRowElement(doc, row, StringUtils.defaultString(set.getString("OSPLATFORM"))); // OSPLATFORM
				Util.addRowElement(doc, row, String.valueOf(set.getLong("SCREENSNAVIGATED")));

				// Example with threshold 30: TOTALRESPTIME 300 over 5 rows gives 60, above 30 and
				// at most 120, so TOLERATING; 30 or less is SATISFIED and above 120 FRUSTRATED.
				if (setSize > 0) {
					double avgResponseTime = (double) totalRespTime / setSize;
					if (avgResponseTime <= apdexThreshold) {
						Util.addRowElement(doc, row, "SATISFIED");
					} else if (avgResponseTime <= apdexThreshold * 4) {
						Util.addRowElement(doc, row, "TOLERATING");
					} else {
						Util.addRowElement(doc, row, "FRUSTRATED");
					}
				} else {
					// A session with no transaction rows is labelled SATISFIED; with the inner
					// join this branch is reached only if SETSIZE is 0 or NULL.
					Util.addRowElement(doc, row, "SATISFIED");
				}
				// The value is the current clock in milliseconds minus SESSIONSTARTTIME, so it
				// grows with each collection and depends on when the query runs.
				final long viewingTime = System.currentTimeMillis() - sessionStartTime;
				Util.addRowElement(doc, row, String.valueOf(viewingTime));
				// User ID and start time joined by an underscore, for example "u1_5000";
				// getUserSessionDetailsData builds the same prefix for its rows.
				Util.addRowElement(doc, row, userID + "_" + sessionStartTime);
				Util.addRowElement(doc, row, userID);

				userSessionTable.appendChild(row);
			}

			rootNode.appendChild(userSessionTable);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.rumDebug("MobileAPMDataCollector | getUserSessionData | Error | " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
	}
	
	/**
	 * Adds the USERSESSION DETAILS table with one row per transaction of a session found in both
	 * raw tables, carrying the session start, the transaction time, response time, type,
	 * orientation and a generated per-session key.
	 */
	private void getUserSessionDetailsData(Element rootNode, Document doc) {
	    PreparedStatement ps = null;
	    ResultSet set = null;

	    try {
	        Element userSessionDetails = doc.createElement("TABULAR");
	        userSessionDetails.setAttribute("tableName", "USERSESSION DETAILS");

	        Element userSessionDetailsRow = doc.createElement("Row");
	        Util.addRowElement(doc, userSessionDetailsRow, "TRANSACTIONNAME");
	        Util.addRowElement(doc, userSessionDetailsRow, "STARTTIME");
	        Util.addRowElement(doc, userSessionDetailsRow, "TRANSACTIONSTARTTIME");
	        Util.addRowElement(doc, userSessionDetailsRow, "RESPTIME");
	        Util.addRowElement(doc, userSessionDetailsRow, "USERID");
	        Util.addRowElement(doc, userSessionDetailsRow, "USERID_STARTTIME_TRANSACTIONNAME_INDEX");
	        Util.addRowElement(doc, userSessionDetailsRow, "TYPE");
	        Util.addRowElement(doc, userSessionDetailsRow, "ORIENTATION");
	        userSessionDetails.appendChild(userSessionDetailsRow);

	        // Each session is first reduced to its earliest start and its MAX orientation, so
	        // every transaction of a session shows the same two values.
	        String query = "SELECT t.USERID, s.SESSIONSTARTTIME, s.ORIENTATION, "
	                + "t.TRANSACTIONNAME, t.TRANSACTIONTIME, t.RESPTIME, t.TYPE "
	                + "FROM AM_MOBILE_APM_TRANSACTIONS_DATA_RAW t "
	                + "JOIN (SELECT USERID, SESSIONID, MIN(SESSIONSTARTTIME) AS SESSIONSTARTTIME, MAX(ORIENTATION) AS ORIENTATION "
	                + "FROM AM_MOBILE_APM_USER_SESSION_DATA_RAW "
	                + "WHERE RESOURCEID = ? AND INSERTTIME = ? "
	                + "GROUP BY USERID, SESSIONID) s "
	                + "ON s.USERID = t.USERID AND s.SESSIONID = t.SESSIONID "
	                + "WHERE t.RESOURCEID = ? AND t.INSERTTIME = ?";
	        ps = AMConnectionPool.getPreparedStatement(query);
	        ps.setLong(1, this.resourceID);
	        ps.setLong(2, this.insertTime);
	        ps.setLong(3, this.resourceID);
	        ps.setLong(4, this.insertTime);
	        set = AMConnectionPool.executeQuery(ps);

	        // Track occurrence index per session for unique primary column values
	        HashMap<String, Integer> sessionIndexMap = new HashMap<>();

	        while (set.next()) {
	            userSessionDetailsRow = doc.createElement("Row");

	            String txnUserId = set.getString("USERID");
	            String startTime = String.valueOf(set.getLong("SESSIONSTARTTIME"));
	            // Matches the USERID_SESSIONSTARTTIME value of the USERSESSION table, which links
	            // detail rows to their session row.
	            String sessionKey = txnUserId + "_" + startTime;

	            // The counter grows for every row of the session whatever its name: for key
	            // "u1_5000" rows Login then Home give "u1_5000_Login_0" and "u1_5000_Home_1"; with
	            // no ORDER BY the numbering follows result-set order.
	            int rowIndex = sessionIndexMap.getOrDefault(sessionKey, 0);
	            String primaryColumn = sessionKey + "_"
	                    + set.getString("TRANSACTIONNAME") + "_" + rowIndex;
	            sessionIndexMap.put(sessionKey, rowIndex + 1);

	            Util.addRowElement(doc, userSessionDetailsRow, set.getString("TRANSACTIONNAME"));
	            Util.addRowElement(doc, userSessionDetailsRow, startTime);
	            Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(set.getLong("TRANSACTIONTIME")));
	            Util.addRowElement(doc, userSessionDetailsRow, String.valueOf(set.getLong("RESPTIME")));
	            Util.addRowElement(doc, userSessionDetailsRow, txnUserId);
	            Util.addRowElement(doc, userSessionDetailsRow, primaryColumn);
	            Util.addRowElement(doc, userSessionDetailsRow, set.getString("TYPE"));
	            Util.addRowElement(doc, userSessionDetailsRow, set.getString("ORIENTATION"));
	            userSessionDetails.appendChild(userSessionDetailsRow);
	        }
	        rootNode.appendChild(userSessionDetails);
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        AMLog.rumAgentDebug("MobileAPMDataCollector | getUserSessionDetailsData | Error | " + ex.getMessage());
	    } finally {
	        AMConnectionPool.closeResultSetandPrepStmt(set, ps);
	    }
	}

	/**
	 * Adds the APPERRORS table with one row per error trace of the batch, adding the user's device
	 * details, a hash-based error ID and a user, type and time key.
	 */
	private void getCrashAnalytics(Element rootNode, Document doc) {
	    PreparedStatement errorPs = null;
	    ResultSet set = null;

	    try {
	        final Element errorTable = doc.createElement("TABULAR");
	        errorTable.setAttribute("tableName", "APPERRORS");

	        final Element errorRow = doc.createElement("Row");
	        Util.addRowElement(doc, errorRow, "TIME"); // TIME
	        Util.addRowElement(doc, errorRow, "ERRORTYPE"); // ERRORTYPE
	        Util.addRowElement(doc, errorRow, "ERRORMSG"); // ERRORMSG
	        Util.addRowElement(doc, errorRow, "ERRORTRACE"); // ERRORTRACE
	        Util.addRowElement(doc, errorRow, "BREADCRUMBS"); // BREADCRUMBS
	        Util.addRowElement(doc, errorRow, "FILENAME"); // FILENAME
	        Util.addRowElement(doc, errorRow, "SCREEN"); // SCREEN
	        Util.addRowElement(doc, errorRow, "USERID"); // USERID
	        Util.addRowElement(doc, errorRow, "ERRORID"); // ERRORID
	        Util.addRowElement(doc, errorRow, "APPVERSION"); // APPVERSION
	        Util.addRowElement(doc, errorRow, "DEVICE"); // DEVICE
	        Util.addRowElement(doc, errorRow, "OSPLATFORM"); // OSPLATFORM
	        Util.addRowElement(doc, errorRow, "OSVERSION"); // OSVERSION
	        Util.addRowElement(doc, errorRow, "USERID_ERRORTYPE_TIME");
	        errorTable.appendChild(errorRow);

	        // Device info for each user is attached through a LEFT JOIN
	        final String query = "SELECT e.TIMEOCCURED, e.ERRORTYPE, e.ERRORMSG, e.ERRORTRACE, e.BREADCRUMBS, e.TRACETXT, e.ERRORFILE, "
	                + "e.SCREEN, e.USERID, d.APPVERSION, d.OSPLATFORM, d.OSVERSION, d.DEVICEMODEL AS DEVICE "
	                + "FROM AM_MOBILE_APM_ERRORTRACE_DATA e "
	                + "LEFT JOIN AM_MOBILE_APM_DEVICE_INFO_DATA_RAW d "
	                + "ON e.USERID = d.USERID AND d.RESOURCEID = ? AND d.INSERTTIME = ? "
	                + "WHERE e.RESOURCEID = ? AND e.INSERTTIME = ?";
	        errorPs = AMConnectionPool.getPreparedStatement(query);
	        // Placeholders 1 and 2 limit the device rows inside the ON clause and 3 and 4 the
	        // errors in WHERE, so errors without a matching device row are kept with NULL device
	        // fields.
	        errorPs.setLong(1, this.resourceID);
	        errorPs.setLong(2, this.insertTime);
	        errorPs.setLong(3, this.resourceID);
	        errorPs.setLong(4, this.insertTime);
	        set = AMConnectionPool.executeQuery(errorPs);

	        // A user with several device rows in the batch makes each of that user's errors appear
	        // once per device row.
	        while (set.next()) {
	            // The inner try skips only the row that fails and goes on with the next, so one
	            // bad error record does not drop the whole table.
	            try {
	                final Element row = doc.createElement("Row");
	                Util.addRowElement(doc, row, String.valueOf(set.getLong("TIMEOCCURED"))); // TIME
	                Util.addRowElement(doc, row, set.getString("ERRORTYPE")); // ERRORTYPE
	                Util.addRowElement(doc, row, set.getString("ERRORMSG")); // ERRORMSG
	                // When ERRORTRACE is null or empty the TRACETXT column fills the ERRORTRACE
	                // cell instead.
	                if (set.getString("ERRORTRACE") != null && !set.getString("ERRORTRACE").isEmpty()) {
	                    Util.addRowElement(doc, row, set.getString("ERRORTRACE")); // ERRORTRACE
	                } else {
	                    Util.addRowElement(doc, row, set.getString("TRACETXT"));
	                }
	                Util.addRowElement(doc, row, set.getString("BREADCRUMBS")); // BREADCRUMBS
	                Util.addRowElement(doc, row, set.getString("ERRORFILE")); // FILENAME
	                Util.addRowElement(doc, row, set.getString("SCREEN")); // SCREEN
	                String userID = set.getString("USERID");
	                Util.addRowElement(doc, row, userID); // USERID
	                // Objects.hash combines file, decoded message and type, so errors with equal
	                // values for these three get the same ID whatever their time or user;
	                // different triples can still share a hash.
	                final Integer errorId = Objects.hash(set.getString("ERRORFILE"),
	                                                    RUMUtil.decodeString(set.getString("ERRORMSG")), 
	                                                    set.getString("ERRORTYPE"));
	                Util.addRowElement(doc, row, String.valueOf(errorId)); // ERRORID
	                // Device information from the LEFT JOIN result, may be null
	                String appVersion = set.getString("APPVERSION");
	                String device = set.getString("DEVICE");
	                String osPlatform = set.getString("OSPLATFORM");
	                String osVersion = set.getString("OSVERSION");
	                // Null device fields from the LEFT JOIN are written as empty strings so the
	                // cells are never null.
	                Util.addRowElement(doc, row, appVersion != null ? appVersion : ""); // APPVERSION
	                Util.addRowElement(doc, row, device != null ? device : ""); // DEVICE
	                Util.addRowElement(doc, row, osPlatform != null ? osPlatform : ""); // OSPLATFORM
	                Util.addRowElement(doc, row, osVersion != null ? osVersion : ""); // OSVERSION
	                // Example: user "u1", type "crash", time 5000 give "u1_crash_5000".
	                Util.addRowElement(doc, row, userID + "_" + set.getString("ERRORTYPE") + "_" + set.getLong("TIMEOCCURED"));
	                errorTable.appendChild(row);
	            } catch (Exception ex) {
	                ex.printStackTrace();
	                AMLog.rumDebug("MobileAPMDataCollector | getCrashAnalytics | SQL Error processing error | " + ex.getMessage());
	            }
	        }

	        // As in the other sections, the table is attached only after the loop, so a failure
	        // outside the per-row try leaves APPERRORS out entirely.
	        rootNode.appendChild(errorTable);
	    } catch (Exception e) {
	        e.printStackTrace();
	        AMLog.rumDebug("MobileAPMDataCollector | getCrashAnalytics | Error | " + e.getMessage());
	    } finally {
	        AMConnectionPool.closeResultSetandPrepStmt(set, errorPs);
	    }
	}
    //DELETE RAW TABLES OF MOBILE APM
	private void cleanupRawDataTables() {
		try {
			// AND binds tighter than OR, so the condition removes this batch's rows for this
			// resource and, for any resource, rows whose INSERTTIME is more than 86,400,000 ms
			// before the current clock.
			String condition = " WHERE RESOURCEID="+resourceID+" AND INSERTTIME="+insertTime+
			                   " OR INSERTTIME<"+(System.currentTimeMillis()-86400000);//24hr old record purge condition
			// All four deletes share one try, so if one throws, the tables after it keep their
			// rows until a later call.
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MOBILE_APM_ERRORTRACE_DATA"+condition);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MOBILE_APM_USER_SESSION_DATA_RAW"+condition);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MOBILE_APM_DEVICE_INFO_DATA_RAW"+condition);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MOBILE_APM_TRANSACTIONS_DATA_RAW"+condition);
		} catch (Exception e) {
			AMLog.rumDebug(
					"MobileAPMDataCollector | cleanupRawDataTables | Error while deleting MobileAPM Raw Data tables for monitor="
							+ resourceID + " For insertTime=" + insertTime + ". Error=" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Mutates and returns the given Properties, setting "authentication" to "passed" or "failed"
	 * and, on failure, "error" to a localized message; later checks overwrite the message of
	 * earlier ones.
	 */
	@Override
	public Properties CheckAuthentication(Properties p) {
		String errorMsg = "";
		boolean isRUMAgentDown;
		boolean isMobileAPMSupported;
		String agentId = p.getProperty("rumAgent");
		try {
			// With no agent in the request, the agent is read from the stored "rumAgent" argument
			// of the MobileAPM monitor given by "resourceid".
			if(StringUtils.isEmpty(agentId)) {
				final Properties args = DBUtil.getArgColumnValue("MobileAPM", new String[] { "rumAgent" }, Long.parseLong(p.getProperty("resourceid")));
				agentId = args.getProperty("rumAgent");
			}
			// An agent reported down sets the down message, which the support check below replaces
			// if it also fails.
			isRUMAgentDown = RUMUtil.checkRUMAgentStatus(Long.parseLong(agentId));
			if (isRUMAgentDown) {
				errorMsg = FormatUtil.getString("am.webclient.rum.agent.down.error.message");
			}
			// A failed support check overwrites any earlier message, so an agent both down and
			// unsupported reports only the unsupported message.
			isMobileAPMSupported = MobileAPMUtil.isMobileAPMSupportedInAgent(Long.parseLong(agentId));
			if (!isMobileAPMSupported) {
				errorMsg = FormatUtil.getString("am.webclient.dem.collector.mobileapm.not.supported.message");
			}
		} catch (Exception ex) {
			// Any exception, including a missing or non-numeric agent ID or resource ID, replaces
			// earlier messages with the generic agent-validation message.
			errorMsg = FormatUtil.getString("am.webclient.rum.agent.valid.message");
		}
		// This runs outside the try. When the agent ID is still empty or not numeric, it is read
		// as 0 here and the error message set in the catch fails the authentication.
		final HashMap<Long, Integer> agentMonitorMap = MobileAPMUtil.getMobileAPMAgentMonitorMapping();
		final int monitorcount = agentMonitorMap.getOrDefault(NumberUtils.toLong(agentId), 0);
		// The limit message is set only when the agent's current monitor count equals the limit,
		// and it replaces any message set before.
		if (monitorcount == RUMConstants.mobileAPMMonitorMaxLimit) {
			errorMsg = FormatUtil.getString("am.webclient.rum.agent.monitor.exceed.message",
					new String[] { String.valueOf(RUMConstants.mobileAPMMonitorMaxLimit) });
		}
		// An empty message means every check passed; the "error" property is left untouched in
		// that case.
		if (StringUtils.isNotEmpty(errorMsg)) {
			p.setProperty("authentication", "failed");
			p.setProperty("error", errorMsg);
		} else {
			p.setProperty("authentication", "passed");
		}
		return p;
	}
}
