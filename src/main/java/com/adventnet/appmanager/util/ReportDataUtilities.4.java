package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Static helpers that build per-resource metric values for report and anomaly views by reading
 * monitor data tables and archive tables through AMConnectionPool.
 */
public  class ReportDataUtilities {

	/**
	 * Returns a one-element list holding a map from attribute id to (resource id -> latest value),
	 * or an empty list if an entry is invalid or an exception is thrown. For custom ranges longer
	 * than three hours, archived hourly averages are read instead of raw rows. timestamps[3] is
	 * the end of the window and timestamps[7] is the hour span.
	 */
	public static List getRawDataForLastPolledValue(Map datatablemap,
			long starttime, List resourceids, long[] timestamps, String iscustom) {
		List rawData = new ArrayList();
		AMConnectionPool.getInstance();
		String dataQuery = null;
		ResultSet rs = null;
		long s1 = 0L;
		long e1 = 0L;
		try {
			if ("true".equals(iscustom)) {
				// For custom ranges the max collection times are looked up relative to now rather
				// than the supplied start time.
				starttime = System.currentTimeMillis();
			}
			Map maxTimeMap = getMaxCollectionTimeMapping(datatablemap,
					starttime);
			// The id list holds the children of the given resources plus the resources themselves,
			// so values are fetched for both.
			List childids = getChildIDs(getCommaSeparatedIds(resourceids));
			for (int i = 0; i < resourceids.size(); i++) {
				childids.add(AMSecurityUtil.parseLongtoStr(resourceids.get(i)
						.toString()));
			}
			String allResourceids = getCommaSeparatedIds(childids);

			Collection dataTableCollection = datatablemap.keySet();
			Iterator dataTableIterator = dataTableCollection.iterator();
			Map RawDataMap = new HashMap();
			while (dataTableIterator.hasNext()) {
				// Get Data Tables
				String dataTableName = dataTableIterator.next().toString();

				List collectionTimeValues = (List) maxTimeMap.get(dataTableName);
				if (collectionTimeValues == null
						|| (collectionTimeValues.size() == 0)) {
					continue;
				}
				// After sorting, s1 is the earliest and e1 the latest max collection time, and the
				// raw query reads the rows between them. For example, times 1000, 3000 and 2000
				// give s1=1000 and e1=3000.
				Collections.sort(collectionTimeValues);
				s1 = Long.parseLong(collectionTimeValues.get(0).toString());
				e1 = Long.parseLong(collectionTimeValues.get(
						collectionTimeValues.size() - 1).toString());
				// The result of this call is not used.
				getCommaSeparatedIds(collectionTimeValues);

				// Get Data Table Columns
				List dataTableValues = (List) datatablemap.get(dataTableName);
				for (int j = 0; j < dataTableValues.size(); j++) {
					// Rows for this table are always skipped, so it never contributes to the
					// result.
					if (dataTableName.toLowerCase().equals("am_mssqljobdetails")) {
						continue;
					}
					String dataTablesKeys = dataTableValues.get(j).toString();
					// Entry holds attribute id, resid_col, value_col,
					// coltime_col and archived table, separated by '#'
					String[] tempDataTableValues = dataTablesKeys.split("#");
					String RawAttributeid = tempDataTableValues[0];
					String RawResourceColumn = AMSecurityUtil
							.matchTableNamePattern(tempDataTableValues[1]);
					String RawValueColumn = AMSecurityUtil
							.matchTableNamePattern(tempDataTableValues[2]);
					String RawCollectionTimeColumn = AMSecurityUtil
							.matchTableNamePattern(tempDataTableValues[3]);
					String ArchivedTableName = AMSecurityUtil
							.matchTableNamePattern(tempDataTableValues[4]);
					List onlyAttributeids = new ArrayList();
					boolean isTrue = false;
					String allAttributeid = RawAttributeid;
					// An attribute id joined with '@' stands for several attributes. Each part is
					// parsed as a long, and the parts are queried together with IN.
					if (RawAttributeid.indexOf("@") != -1) {
						isTrue = true;
						String[] T1 = RawAttributeid.split("@");
						for (int n = 0; n < T1.length; n++) {
							String t2 = AMSecurityUtil.parseLongtoStr(T1[n]);
							onlyAttributeids.add(t2);
						}
					} else {
						// Only a single attribute id has its value column escaped. Ids joined with
						// '@' keep the column as given.
						RawValueColumn = DBQueryUtil.escapeColumn(
								RawValueColumn, RawAttributeid);
					}
					// For a single id this list is empty, so allAttributeid is only used in the
					// '@' branch.
					allAttributeid = getCommaSeparatedIds(onlyAttributeids);
					String tempDataTableName = AMSecurityUtil
							.matchTableNamePattern(dataTableName);

					long endtime1 = timestamps[3];
					// The archived window is the one hour ending at timestamps[3], which is
					// 3600000 ms.
					long starttime1 = endtime1 - 3600000;
					long hourdiff = timestamps[7];

					// Returning here drops every table processed so far, because RawDataMap is
					// only added to rawData at the end.
					if ("true".equals(iscustom) && hourdiff > 3) {
						if (ArchivedTableName == null) {
							AMLog.debug("Anamoly Dashboard : Invalid details : ArchivedTableName : "
									+ ArchivedTableName);
							return rawData;
						}
						if (isTrue) {
							dataQuery = new StringBuilder(
									"select (TOTAL/TOTALCOUNT) as value,RESID from ")
									.append(ArchivedTableName)
									.append(" where RESID in ")
									.append(allResourceids)
									.append(" and ATTRIBUTEID IN ")
									.append(allAttributeid)
									.append(" and DURATION=1 and ARCHIVEDTIME <= ")
									.append(endtime1)
									.append(" and ARCHIVEDTIME >= ")
									.append(starttime1)
									.append(" order by ARCHIVEDTIME desc")
									.toString();
						} else {
							dataQuery = new StringBuilder(
									"select (TOTAL/TOTALCOUNT) as value,RESID from ")
									.append(ArchivedTableName)
									.append(" where RESID in ")
									.append(allResourceids)
									.append(" and ATTRIBUTEID = ")
									.append(AMSecurityUtil
											.parseLong(RawAttributeid))
									.append(" and DURATION=1 and ARCHIVEDTIME <= ")
									.append(endtime1)
									.append(" and ARCHIVEDTIME >= ")
									.append(starttime1)
									.append(" order by ARCHIVEDTIME desc")
									.toString();

						}
					} else {
						if (RawResourceColumn == null || RawValueColumn == null
								|| RawCollectionTimeColumn == null
								|| tempDataTableName == null) {
							AMLog.debug("Anamoly Dashboard : Invalid Details : RawResourceColumn : "
									+ RawResourceColumn
									+ " RawValueColumn : "
									+ RawValueColumn
									+ " RawCollectionTimeColumn : "
									+ RawCollectionTimeColumn
									+ " DataTableName : " + dataTableName);
							return rawData;
						}
						dataQuery = new StringBuilder("select ")
								.append(RawValueColumn).append(" as value,")
								.append(RawResourceColumn)
								.append(" as resid from ")
								.append(AMSecurityUtil
										.matchTableNamePattern(tempDataTableName))
								.append(" where ").append(RawResourceColumn)
								.append(" in ").append(allResourceids)
								.append(" and ")
								.append(RawCollectionTimeColumn)
								.append("  <= ").append(e1).append(" and ")
								.append(RawCollectionTimeColumn)
								.append("  >= ").append(s1).append(" and ")
								.append(RawValueColumn).append(" >=0 ")
								.append(" order by ")
								.append(RawCollectionTimeColumn)
								.append(" desc ").toString();
					}
					Map attributeValues = new HashMap();
					int resultset_value = 0;
					rs = AMConnectionPool.executeQueryStmt(dataQuery);
					// Rows come newest first, so keeping only the first value per resource gives
					// each resource its latest value.
					while (rs.next()) {
						resultset_value++;
						String resourceid = rs.getString("resid");
						String value = rs.getString("value");
						String ResidPlusValue = resourceid + "#" + value;
						if (!(attributeValues.containsKey(resourceid))) {
							attributeValues.put(resourceid, value);
						}
					}
					AMConnectionPool.closeResultSet(rs);
					// When nothing matched, every queried id gets "-" so the caller still sees a
					// row for each resource. The id string is "(a,b,...)" with its brackets
					// removed before splitting.
					if (resultset_value == 0) {
						String allResourceids1 = allResourceids.replace("(", "");
						allResourceids1 = allResourceids1.replace(")", "");
						String[] tempArray = allResourceids1.split(",");
						for (int i = 0; i < tempArray.length; i++) {
							String resid = tempArray[i];
							if (!(attributeValues.containsKey(resid))) {
								attributeValues.put(resid, "-");
							}
						}
					}
					// If two entries share an attribute id, the first one wins.
					if (!(RawDataMap.containsKey(RawAttributeid))) {
						RawDataMap.put(RawAttributeid, attributeValues);
					}
				}
			}
			rawData.add(RawDataMap);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					AMConnectionPool.closeStatement(rs);
				} catch (Exception e) {
				}
			}
		}
		return rawData;
	}

	/**
	 * Reads the event text for resid_attid at the given time and returns the words after the first
	 * "1." up to the first numeric word. It returns null when there is no event or no "1." after
	 * the start of the text. If several events match, the last row read is the one used.
	 */
	public static String returnAttributeDisplayName(String resid, String attid,
			long alerttime) {
		ResultSet rs = null;
		String text = null;
		String toreturn = null;
		AMConnectionPool.getInstance();
		PreparedStatement ps = null;
		try {
			String key = resid + "_" + attid;
			String query = "select Text  from Event where entity=? and TTIME="
					+ alerttime;
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, key);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				text = rs.getString("Text");
			}
			// Testing for > 0 instead of >= 0 also rejects text that starts with "1.".
			if (text != null && text.indexOf("1.") > 0) {
				String s1 = text.substring(0, text.indexOf("1."));
				int prefixLength = s1.length();
				// The two added characters skip the "1." marker. For example, "x 1.CPU Usage 95 %"
				// gives "CPU Usage".
				String s2 = text.substring(prefixLength + 2, text.length());
				String[] temp = s2.split(" ");
				StringBuffer sbuf = new StringBuffer();
				// Collect words up to the first numeric token
				for (int i = 0; i < temp.length; i++) {
					try {
						Double.parseDouble(temp[i]);
						break;
					} catch (Exception ex) {
						sbuf.append(temp[i]);
						sbuf.append(" ");
					}
				}
				toreturn = sbuf.toString().trim();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toreturn;
	}

	/**
	 * Returns a flat list of six entries per matching row: attribute id, data table, resid column,
	 * value column, collection-time column and resource type. Callers read indexes 0 to 5 of the
	 * first row. The list is empty on no match or on error.
	 */
	public static List getAttributeTableDetails(String resid, String disname) {
		List data = new ArrayList();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String query = "select AM_ATTRIBUTES_EXT.ATTRIBUTEID,AM_ATTRIBUTES_EXT.datatable,AM_ATTRIBUTES_EXT.resid_col,AM_ATTRIBUTES_EXT.value_col,AM_ATTRIBUTES_EXT.Coltime_val,AM_ATTRIBUTES.units,AM_ATTRIBUTES.RESOURCETYPE  from AM_ATTRIBUTES,AM_ManagedObject,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.DISPLAYNAME=? and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE and AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ManagedObject.RESOURCEID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, disname);
			ps.setLong(2, Long.parseLong(resid));
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				data.add(String.valueOf(rs.getLong("Attributeid")));
				data.add(AMSecurityUtil.matchTableNamePattern(rs
						.getString("datatable")));
				data.add(AMSecurityUtil.matchPattern(rs.getString("resid_col"),
						AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE));
				data.add(AMSecurityUtil.matchPattern(rs.getString("value_col"),
						AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE));
				data.add(AMSecurityUtil.matchPattern(
						rs.getString("Coltime_val"),
						AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE));
				data.add(AMSecurityUtil.matchResourceTypeNamePattern(rs
						.getString("resourcetype")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return data;
	}

	/**
	 * Collects response time values for the history charts, together with
	 * alert times and the attribute display name.
	 */
	public static Map getUrlResponseTimeValues(String resids, long starttime,
			long endtime, boolean isAlert, Map rm, long alertstarttime) {
		Map datavalues = new HashMap();
		ResultSet rs = null;
		ResultSet rs1 = null;
		AMConnectionPool.getInstance();
		List resList = null;
		String dname = null;
		List alertTimes = new ArrayList();
		String resid = null;
		String avgval = "-";
		String attids = null;
		String attname = FormatUtil
				.getString("am.webclient.db2.graph.responsetimeinms");
		String units = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try {
			SimpleDateFormat simpledateformat = new SimpleDateFormat(
					"  MMM d, yyyy  HH:mm a", Locale.getDefault());

			// Alert times are looked up with the whole resids string before it is split on '_'.
			if (isAlert) {
				String alert_query = "select TTIME from Event where entity=? and severity=1";
				ps = AMConnectionPool.getPreparedStatement(alert_query);
				ps.setString(1, resids);
				rs1 = AMConnectionPool.executeQuery(ps);
				while (rs1.next()) {
					String key = rs1.getString("TTIME");
					String val = simpledateformat.format(new Date(Long
							.parseLong(key)));
					Properties p1 = new Properties();
					p1.setProperty("label", val);
					p1.setProperty("value", key);
					alertTimes.add(p1);
				}
			}

			// Splitting on '_' keeps only the first two parts, the resource id and the attribute
			// id.
			if (resids.indexOf("_") != -1) {
				String[] t1 = resids.split("_");
				resids = t1[0];
				attids = t1[1];
			}
			if (isHAI(resids)) {
				datavalues = getUrlData(rm, starttime, endtime);
			} else {
				String lastonehourQuery = null;
				String currentlocale = System.getProperty("locale");
				// The display-name lookup only runs under the en_US locale, because it parses the
				// English event text. Other locales fall back to response time.
				if (isAlert && "en_US".equalsIgnoreCase(currentlocale)) {
					dname = returnAttributeDisplayName(resids, attids,
							alertstarttime);
					if (dname != null) {
						List attrDetails = getAttributeTableDetails(resids,
								dname);
						units = "";
						String valColumn = "";
						if (attrDetails != null && attrDetails.size() > 0) {
							HashMap<String, String> attributeDetails = AttributesGlobalCache
									.getAttributeDetails(Long
											.parseLong(attrDetails.get(0)
													.toString()));
							units = attributeDetails.get("UNITS");
							attname = FormatUtil.getString(dname);
							if (units != null) {
								attname = FormatUtil.getString(dname) + " "
										+ units;
							}
							valColumn = attrDetails.get(3).toString();
							valColumn = DBQueryUtil.escapeColumn(valColumn,
									attrDetails.get(0).toString());
							// This query binds a single '?' for the resid column, so it expects
							// one resource id.
							lastonehourQuery = "select "
									+ valColumn
									+ " as value,"
									+ attrDetails.get(2).toString()
									+ " as resid,"
									+ attrDetails.get(4).toString()
									+ " as COLLECTIONTIME from "
									+ attrDetails.get(1).toString()
									+ " where "
									+ attrDetails.get(2).toString()
									+ " = ?"
									+ " and COLLECTIONTIME >="
									+ starttime
									+ " and COLLECTIONTIME <="
									+ endtime
									+ " order by RESID";
							datavalues.put("attributeidforgraph", attrDetails
									.get(0).toString());
							String monitorname = resids;
							// toString() never returns null here, so the '@' and resource type are
							// always appended.
							if (attrDetails.get(5).toString() != null) {
								monitorname = monitorname + "@"
										+ attrDetails.get(5).toString();
							}
							datavalues.put("monitoridforgraph", monitorname);
						} else {
							// When no attribute matches the alert, the first reports-enabled
							// attribute by display name is charted instead.
							String att_Query = "select att.DISPLAYNAME from AM_ManagedObject as mo , AM_ATTRIBUTES as att,AM_ATTRIBUTES_EXT as ext "
									+ " where RESOURCEID="
									+ AMSecurityUtil.parseLong(resids)
									+ " and mo.TYPE=att.RESOURCETYPE and att.TYPE not in (1,2) "
									+ "and ext.ATTRIBUTEID=att.ATTRIBUTEID and ext.REPORTS_ENABLED=1 order by att.DISPLAYNAME";
							rs = AMConnectionPool.executeQueryStmt(att_Query);
							if (rs.next()) {
								dname = rs.getString("DISPLAYNAME");
								attrDetails = getAttributeTableDetails(resids,
										dname);
								units = "";
								if (attrDetails != null && attrDetails.size() > 0) {
									HashMap<String, String> attributeDetails = AttributesGlobalCache
											.getAttributeDetails(Long
													.parseLong(attrDetails
															.get(0).toString()));
									units = attributeDetails.get("UNITS");
									attname = FormatUtil.getString(dname);
									if (units != null) {
										attname = FormatUtil.getString(dname)
												+ " " + units;
									}
									valColumn = attrDetails.get(3).toString();
									valColumn = DBQueryUtil.escapeColumn(
											valColumn, attrDetails.get(0)
													.toString());
									lastonehourQuery = "select "
											+ valColumn
											+ " as value,"
											+ attrDetails.get(2).toString()
											+ " as resid,"
											+ attrDetails.get(4).toString()
											+ " as COLLECTIONTIME from "
											+ attrDetails.get(1).toString()
											+ " where "
											+ attrDetails.get(2).toString()
											+ DBQueryUtil
													.getInPreparedStmt(resids
															.split(",").length)
											+ " and COLLECTIONTIME >="
											+ starttime
											+ " and COLLECTIONTIME <="
											+ endtime + " order by RESID";
									datavalues.put("attributeidforgraph",
											attrDetails.get(0).toString());
									String monitorname = resids;
									if (attrDetails.get(5).toString() != null) {
										monitorname = monitorname
												+ "@"
												+ attrDetails.get(5)
														.toString();
									}
									datavalues.put("monitoridforgraph",
											monitorname);
								}
							}
						}

					} else {
						lastonehourQuery = "select  RESPONSETIME  as value,RESID as resid,COLLECTIONTIME from AM_ManagedObjectData  where  RESID "
								+ DBQueryUtil.getInPreparedStmt(resids
										.split(",").length)
								+ " and COLLECTIONTIME >="
								+ starttime
								+ " and COLLECTIONTIME <="
								+ endtime
								+ " order by RESID";
					}
				} else {
					// Brackets are removed so that the comma split below yields plain numeric ids
					// to bind.
					if (resids.startsWith("(")) {
						resids = resids.replace("(", "");
						resids = resids.replace(")", "");
					}

					lastonehourQuery = "select  RESPONSETIME  as value,RESID as resid,COLLECTIONTIME from AM_ManagedObjectData  where  RESID "
							+ DBQueryUtil
									.getInPreparedStmt(resids.split(",").length)
							+ " and COLLECTIONTIME >="
							+ starttime
							+ " and COLLECTIONTIME <="
							+ endtime
							+ " order by RESID";
				}

				if (lastonehourQuery != null) {
					ps1 = AMConnectionPool
							.getPreparedStatement(lastonehourQuery);
					// One long is bound per comma-separated id. The count must match the
					// placeholders that getInPreparedStmt created from the same split.
					String resIDs[] = resids.split(",");
					for (int i = 0; i < resIDs.length; i++) {
						ps1.setLong(i + 1, Long.parseLong(resIDs[i]));
					}
					// This closes the result set left over from the attribute lookup before rs is
					// reused.
					AMConnectionPool.closeResultSet(rs);
					rs = AMConnectionPool.executeQuery(ps1);
					while (rs.next()) {
						resid = rs.getString("RESID");
						String coltime = rs.getString("COLLECTIONTIME");
						avgval = "-";
						if (rs.getString("value") != null) {
							avgval = rs.getString("value");
							avgval = coltime + "#" + avgval;
						}

						if (!(datavalues.containsKey(resid))) {
							resList = new ArrayList();
						} else {
							resList = (List) datavalues.get(resid);
						}

						resList.add(avgval);
						datavalues.put(resid, resList);
					}
				}
			}

			datavalues.put("alerttimes", alertTimes);
			datavalues.put("attributedisplayname", attname);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					AMConnectionPool.closeStatement(rs);
				} catch (Exception e) {
				}
			}
			if (rs1 != null) {
				try {
					AMConnectionPool.closeStatement(rs1);
				} catch (Exception e) {
				}
			}
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return datavalues;
	}

	/**
	 * Returns true if attid is one of the '@'-separated ids in the first '#' part, with that
	 * part's last character dropped. Input without '#' or '@' gives false.
	 */
	public static boolean checkWindowsId(String allWinodwsAttributeid,
			String attid) {
		boolean toReturn = false;
		try {

			if (allWinodwsAttributeid.indexOf("#") != -1) {
				String[] t4 = allWinodwsAttributeid.split("#");
				String x1 = t4[0].substring(0, t4[0].length() - 1);
				if (x1.indexOf("@") != -1) {
					String[] e1 = x1.split("@");
					for (int i = 0; i < e1.length; i++) {
						if (attid.equals(e1[i])) {
							toReturn = true;
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return toReturn;
	}

}
