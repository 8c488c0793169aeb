package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class SAPDataCollector implements ApplnDataCollectionInf
{
	boolean hostInfoFound = false;
	String hostNameAndIp = null;

	/**
	 * Folds the alert rows into one severity and an HTML message. The highest VALUE wins: rows
	 * with VALUE 1 and 3 give 3, which maps to severity "1". With no alerts the severity is "5"
	 * and the message is the no-error text.
	 */
	private HashMap getSeverityAndMessage(ArrayList alerts, int resid, long coltime) {
		AMThresholdApplier apply = new AMThresholdApplier();
		HashMap map = new HashMap();
		HashMap<String, String> info = AMCacheHandler.getThresholdConfiguration(resid + "_8090");
		HashMap<String, String> staticsInfo = new HashMap<String, String>();
		StringBuffer message = new StringBuffer();
		StringBuffer criticalMsg = new StringBuffer();
		StringBuffer warningMsg = new StringBuffer();
		StringBuffer clearMsg = new StringBuffer();
		int serialCritcal = 1;
		int serialWarning = 1;
		int toret = 0;
		if (alerts.size() == 0) {
			message.append(FormatUtil.getString("am.webclient.sap.nosystemerror")).append("<br>");
		}
		String status = "";
		for (int i = 0, size = alerts.size(); i < size; i++) {
			HashMap alert = (HashMap) alerts.get(i);
			// VALUE must parse as an int. This sits outside the try, so one non-numeric value
			// aborts the whole method.
			int sev = Integer.parseInt(alert.get("VALUE").toString());
			if ((toret == 0) || (sev > toret)) {
				toret = sev;
			}

			String msg = (String) alert.get("MSG");
			if (i == 0) {
				message.append(FormatUtil.getString("System error occurred") + ".<br><br>").append(msg);
			} else {
				message.append("<br>").append(msg);
			}

			String value = msg;
			// Within one pass the status only escalates. After a critical match, later rows are
			// tested only against the critical rule. After a warning, they are no longer added to
			// the clear text. An exception here is printed and that row is skipped without
			// changing status.
			try {
				if ((Boolean) apply.checkForMatch(value, info.get("CRITICALTHRESHOLDCONDITION"), info.get("CRITICALTHRESHOLDVALUE")).get("isMatched")) {
					criticalMsg.append("-> \n " + serialCritcal++ + ". " + value);
					status = "CRITICAL";
				} else if ((!status.equals("CRITICAL")) && (Boolean) apply.checkForMatch(value, info.get("WARNINGTHRESHOLDCONDITION"), info.get("WARNINGTHRESHOLDVALUE")).get("isMatched")) {
					warningMsg.append("-> \n " + serialWarning++ + ". " + value);
					status = "WARNING";
				} else if ((!status.equals("CRITICAL")) && (!status.equals("WARNING"))) {
					clearMsg.append("-> \n " + value + " ");
					status = "CLEAR";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ((!criticalMsg.toString().equals("")) && (!criticalMsg.equals(null))) {
			map.put("stringPatternMsg", criticalMsg.toString());
		} else if ((!warningMsg.toString().equals("")) && (!warningMsg.equals(null))) {
			map.put("stringPatternMsg", warningMsg.toString());
		} else {
			map.put("stringPatternMsg", clearMsg.toString());
		}
		// Mapping: 0 or 1 gives "5", 2 gives "4", and any other value gives "1", including
		// negatives.
		if ((toret == 1) || (toret == 0))
			map.put("severity", "5");
		else if (toret == 2)
			map.put("severity", "4");
		else {
			map.put("severity", "1");
		}

		map.put("message", message.toString());
		return map;
	}
	
	/**
	 * Builds the pattern-match text for one string column of tableData. If the table is empty or
	 * no threshold is configured for resid_attributeID, every buffer stays empty and
	 * stringPatternMsg is "".
	 */
	private HashMap getSeverityMessageForStringAttribute(ArrayList tableData, int resid, int attributeID, String column, String attributeName) {
		AMThresholdApplier apply = new AMThresholdApplier();
		HashMap map = new HashMap();
		HashMap<String, String> info = AMCacheHandler.getThresholdConfiguration(resid + "_" + attributeID);
		StringBuffer message = new StringBuffer();
		StringBuffer criticalMsg = new StringBuffer();
		StringBuffer warningMsg = new StringBuffer();
		StringBuffer clearMsg = new StringBuffer();

		int serialCritical = 0;
		int serialWarning = 0;

		if ((tableData.size() != 0) && (info != null)) {
			criticalMsg.append(":");
			warningMsg.append(":");
			String status = "";
			for (int i = 0; i < tableData.size(); i++) {
				HashMap rowEntry = (HashMap) tableData.get(i);
				String msg = (String) rowEntry.get(column);
				String timeStamp = "";
				timeStamp = SAPUtil.getTimeStamp((Date) rowEntry.get("DATE"), (Date) rowEntry.get("TIME"));
				String value = msg;
				try {
					if ((Boolean) apply.checkForMatch(value, info.get("CRITICALTHRESHOLDCONDITION"), info.get("CRITICALTHRESHOLDVALUE")).get("isMatched")) {
						// The counter starts at 0 and the check uses the value before the
						// increment. So rows are listed for match counts 0 through 10, while the
						// counter keeps counting every match for the overflow note below.
						if (serialCritical++ <= 10) {
							criticalMsg.append("\n\t - User : " + (String) rowEntry.get("USERNAME") + " (" + timeStamp + ")" + " has " + attributeName + " as " + value);
						}
						status = "CRITICAL";
					} else if ((!status.equals("CRITICAL")) && (Boolean) apply.checkForMatch(value, info.get("WARNINGTHRESHOLDCONDITION"), info.get("WARNINGTHRESHOLDVALUE")).get("isMatched")) {
						if (serialWarning++ <= 10) {
							warningMsg.append("\n\t - User : " + (String) rowEntry.get("USERNAME") + " (" + timeStamp + ")" + "  has " + attributeName + " as " + value);
						}
						status = "WARNING";
					} else if ((!status.equals("CRITICAL")) && (!status.equals("WARNING"))) {
						clearMsg.append("-> \n " + value + " ");
						status = "CLEAR";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Example: 14 critical matches leave serialCritical at 14, which appends "&4 more
			// locks".
			if (serialCritical > 10) {
				criticalMsg.append("\n&" + (serialCritical - 10) + " more locks");
			}
			if (serialWarning > 10) {
				warningMsg.append("\n&" + (serialWarning - 10) + " more locks");
			}
		}

		if ((!criticalMsg.toString().equals("")) && (!criticalMsg.equals(null))) {
			map.put("stringPatternMsg", criticalMsg.toString());
		} else if ((!warningMsg.toString().equals("")) && (!warningMsg.equals(null))) {
			map.put("stringPatternMsg", warningMsg.toString());
		} else {
			map.put("stringPatternMsg", clearMsg.toString());
		}
		return map;
	}

	/**
	 * Fetches process chains, stores up to recordLimit rows, then runs the string thresholds on
	 * the rows that were kept. The limit is read from server config, while the day filter is read
	 * from global config.
	 */
	private void handleProcessChains(CCMSQueryHandlerInf h, int resid, long coltime, ArrayList<String> attrs) throws Exception {
		try {
			HashMap<String, HashMap> table = new HashMap<String, HashMap>();
			// Configurable record limit - default to 50 if not configured
			int recordLimit = 50;
			try {
				String limitStr = DBUtil.getServerConfigValue("am.sap.process.chains.last.n.records");
				if (limitStr != null && !limitStr.isEmpty()) {
					// A zero or negative value stores nothing, because the first insertCount check
					// already fails.
					recordLimit = Integer.parseInt(limitStr);
				}
			} catch (Exception e) {
				AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Using default record limit (50)");
			}

			// Configurable number of days to filter on DATUM field
			// Default is 0 (no filter) - when set to a positive number N, only records from the last N days are fetched
			int filterDays = 0;
			try {
				String filterDaysStr = DBUtil.getGlobalConfigValue("am.sap.process.chains.filter.days");
				if (filterDaysStr != null && !filterDaysStr.isEmpty()) {
					filterDays = Integer.parseInt(filterDaysStr);
				}
			} catch (Exception e) {
				AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Using default filter days (0 - no filter)");
				e.printStackTrace();
			}

			// Build SAP condition on DATUM field (format: YYYYMMDD)
			String condition = "";
			// Calendar rolls back across month and year ends. For example, 7 gives the date seven
			// days before now.
			if (filterDays > 0) {
				Calendar cal = Calendar.getInstance();
				// Calculate date N days ago
				cal.add(Calendar.DAY_OF_YEAR, -filterDays);
				// Locale.US keeps the digits ASCII. Fixed-width yyyyMMdd compares as text in date
				// order, which the >= condition depends on.
				String cutoffDatum = new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
				condition = "DATUM >= '" + cutoffDatum + "'";
				AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Applying SAP condition: " + condition);
			}
			table = h.getProcessChainsData(condition, recordLimit);
			AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: PrcoessChains Count : " + table.size());
			if (table.size() > recordLimit) {
				AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Retrieved " + table.size() + " records, limiting to top " + recordLimit + " records");
			}
			PreparedStatement ps = null;
			int insertCount = 0;
			try {
				ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_ProcessChainInfo (RESOURCEID,CHAIN_ID,LOGID,DATE,DRAW_TYPE,DRAW_VARIANT,ANALYZED_STATUS,ANALYZED,REPORTED_STATUS,META_REPORTED,SYNCHRONOUS,MANUAL_ABORT,COLLECTIONTIME) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
				Iterator<String> iterator = table.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Limit the number of records inserted
					if (insertCount >= recordLimit) {
						iterator.remove();
						continue;
					}
					HashMap procesChain = table.get(key);
					ps.setInt(1, resid);
					ps.setString(2, (String) procesChain.get("CHAIN_ID"));
					ps.setString(3, (String) procesChain.get("LOG_ID"));

			// Convert SAP DATE and TIME strings to a single timestamp (millis)
			String datum = getStringValue(procesChain, "DATUM");
			String zeit = getStringValue(procesChain, "ZEIT");
			long dateMillis = SAPUtil.parseSAPDateTime(datum, zeit);

			ps.setLong(4, dateMillis);

			ps.setString(5, getStringValue(procesChain, "DRAW_TYPE"));
			ps.setString(6, getStringValue(procesChain, "DRAW_VARIANT"));

			// Map SAP status codes before storing them
			String analyzedStatus = SAPUtil.mapStatusCode(getStringValue(procesChain, "ANALYZED_STATUS"));
			ps.setString(7, analyzedStatus);
			ps.setBoolean(8, SAPUtil.mapBooleanToDb(getStringValue(procesChain, "ANALYZED")));
			String reportedStatus = SAPUtil.mapStatusCode(getStringValue(procesChain, "REPORTED_STATUS"));
			ps.setString(9, reportedStatus);

					ps.setLong(10, SAPUtil.parseSAPTimestampToMillis(getStringValue(procesChain, "META_REPORTED")));
					// Map SAP flag fields to booleans
					ps.setBoolean(11, SAPUtil.mapBooleanToDb(getStringValue(procesChain, "SYNCHRONOUS")));
					ps.setBoolean(12, SAPUtil.mapBooleanToDb(getStringValue(procesChain, "MANUAL_ABORT")));

					ps.setLong(13, coltime);
					ps.addBatch();
					insertCount++;
				}
				// A batch failure is only logged. Threshold evaluation below still runs on the
				// trimmed table.
				if (insertCount > 0) {
					try {
						ps.executeBatch();
						AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Successfully inserted " + insertCount + " Process Chain records");
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Error during batch insert :: ErrorMessage: " + e.getMessage());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Error in Process Chains insertion :: ErrorMessage: " + e.getMessage());
			} finally {
				// Runs on every path, so the statement is closed even when preparing or binding
				// fails.
				AMConnectionPool.closePreparedStatement(ps);
			}

			// Threshold configuration for Process Chains metrics
			try {
				AMThresholdApplier apply = new AMThresholdApplier();

				// attrs holds attribute ids as strings, so each id is converted before lookup. One
				// try wraps all five checks, so an exception in one skips those after it.
				if (attrs.contains(String.valueOf(4022))) {
					HashMap map = getSeverityMessageForProcessChains(table, resid, 4022, "CHAIN_ID", FormatUtil.getString("am.webclient.sap.processchains.chain.id") );
					apply.applyPatternMatcher(resid, 4022, String.valueOf(map.get("stringPatternMsg")), coltime, "");
				}
				if (attrs.contains(String.valueOf(4023))) {
					HashMap map = getSeverityMessageForProcessChains(table, resid, 4023, "LOG_ID", FormatUtil.getString("am.webclient.sap.processchains.log.id"));
					apply.applyPatternMatcher(resid, 4023, String.valueOf(map.get("stringPatternMsg")), coltime, "");
				}
				if (attrs.contains(String.valueOf(4026))) {
					HashMap map = getSeverityMessageForProcessChains(table, resid, 4026, "DRAW_TYPE", FormatUtil.getString("am.webclient.sap.processchains.type"));
					apply.applyPatternMatcher(resid, 4026, String.valueOf(map.get("stringPatternMsg")), coltime, "");
				}
				if (attrs.contains(String.valueOf(4028))) {
					HashMap map = getSeverityMessageForProcessChains(table, resid, 4028, "ANALYZED_STATUS", FormatUtil.getString("am.webclient.sap.processchains.analyzed.status"));
					apply.applyPatternMatcher(resid, 4028, String.valueOf(map.get("stringPatternMsg")), coltime, "");
				}
				if (attrs.contains(String.valueOf(4030))) {
					HashMap map = getSeverityMessageForProcessChains(table, resid, 4030, "REPORTED_STATUS", FormatUtil.getString("am.webclient.sap.processchains.reported.status"));
					apply.applyPatternMatcher(resid, 4030, String.valueOf(map.get("stringPatternMsg")), coltime, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Error configuring threshold for Process Chains metrics :: ErrorMessage: " + e.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleProcessChains() :: RESOURCEID: " + resid + " :: Error occured in Process Chains Insertion :: ErrorMessage: " + e.getMessage());
		}
	}
	
	/**
	 * Returns the entry of data whose key matches hostname, or null. The first match in key
	 * iteration order wins, and a match sets hostInfoFound.
	 */
	private HashMap getHostData(HashMap data, String hostname, String... attrs) {
		List<String> attributes = Arrays.asList(attrs);
		Iterator iter = data.keySet().iterator();
		// The resolved address is cached per instance. A failed lookup leaves it null, so the next
		// call tries again.
		if (hostNameAndIp == null || hostNameAndIp.equals("")) {
			try {
				hostNameAndIp = InetAddress.getByName(hostname).getHostAddress();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		try {
			while (iter.hasNext()) {
				String key = (String) iter.next();
				// A key contained anywhere in the hostname, ignoring case, also matches. A short
				// key can therefore match many hosts. Each comparison after that resolves hostname
				// again.
				if (key.equalsIgnoreCase(hostname) || (hostname.toUpperCase().indexOf(key.toUpperCase()) != -1) || key.equalsIgnoreCase(InetAddress.getByName(hostname).getCanonicalHostName()) || key.equalsIgnoreCase(InetAddress.getByName(hostname).getHostAddress()) || key.equalsIgnoreCase(InetAddress.getByName(hostname).getHostName())) {
					hostInfoFound = true;
					return (HashMap) data.get(key);
				}
			}
			AMLog.logERPDC("SAPDataCollector :: getHostData() :: Host information not found for server " + hostname + " ( Canonical Host Name : " + InetAddress.getByName(hostname).getCanonicalHostName() + " - Host Name : " + InetAddress.getByName(hostname).getHostName() + " - Ip : " + InetAddress.getByName(hostname).getHostAddress() + ") in data : " + data);
		} catch (Exception e) {
			// Resolution failures end up here and also return null.
			AMLog.logERPDC("SAPDataCollector :: getHostData() :: Error occured in obtaining host information for server " + hostname + ". ErrorMessage: " + e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Loads the pattern thresholds for attribute 3790 of the resource, keyed by the attribute id
	 * as a string. On any error it returns whatever was read so far, possibly an empty map.
	 */
	public HashMap getConfiguredAttributeList(int resourceid) {
		HashMap configuredAttributes = new HashMap();
		String thresholdquery = "select atm.ATTRIBUTE,tc.CRITICALTHRESHOLDCONDITION,pc.CRITICALTHRESHOLDVALUE,tc.WARNINGTHRESHOLDCONDITION,pc.WARNINGTHRESHOLDVALUE,tc.INFOTHRESHOLDCONDITION,pc.INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG as tc,AM_ATTRIBUTETHRESHOLDMAPPER as atm,AM_PATTERNMATCHERCONFIG as pc where tc.ID=atm.THRESHOLDCONFIGURATIONID  and tc.ID=pc.ID and atm.ID=" + resourceid + " and atm.ATTRIBUTE in (3790)";

		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(thresholdquery);
			while (rs.next()) {
				String attributeid = rs.getString("ATTRIBUTE");
				String criticalcondition = rs.getString("CRITICALTHRESHOLDCONDITION");
				String criticalvalue = rs.getString("CRITICALTHRESHOLDVALUE");
				String warningcondition = rs.getString("WARNINGTHRESHOLDCONDITION");
				String warningvalue = rs.getString("WARNINGTHRESHOLDVALUE");
				String clearcondition = rs.getString("INFOTHRESHOLDCONDITION");
				String clearvalue = rs.getString("INFOTHRESHOLDVALUE");
				// Properties is a Hashtable and rejects null values. A NULL column therefore
				// throws, and rows after it are not read.
				Properties p = new Properties();
				p.put("criticalcondition", criticalcondition);
				p.put("criticalvalue", criticalvalue);
				p.put("warningcondition", warningcondition);
				p.put("warningvalue", warningvalue);
				p.put("clearcondition", clearcondition);
				p.put("clearvalue", clearvalue);
				configuredAttributes.put(attributeid, p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					AMConnectionPool.closeResultSet(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return configuredAttributes;
	}

}
