package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class ReportUtil {

	public static Hashtable allservers = new Hashtable();

	public static HashMap servermap = new HashMap();

	public static Properties rescategoryTypes = new Properties();

	public static HashMap attributeIdMap = new HashMap();

	public static Hashtable responsetimeids = new Hashtable();

	private static Hashtable tempwhHeadings = new Hashtable();

	private static HashMap displayDivmap = new HashMap();
	private static ArrayList scheduleRepList = new ArrayList();
	private static String allResourceTypesForSchedule = null;

	/*
	 * Builds the per-category monitor type lists, response time attribute ids
	 * and the schedule report lists from the managed resource types.
	 */
	private static void initComboxBox() {
		int k = 1;
		Properties data = new Properties();
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet rs = null;
		ArrayList monCategory = new ArrayList();
		String serversResTimeIds = "";
		String servers = "";
		StringBuilder allForSchedule = new StringBuilder();
		String winIds = "";
		String hpIds = "";
		new ArrayList();
		new ArrayList();
		// The holistic application heading is set before any query runs, so it exists even when
		// the queries fail.
		tempwhHeadings.put("HAI",FormatUtil.getString("am.reporttab.heading.holisticapplication.text"));
		ArrayList responsetime = new ArrayList();
		try {
			// The NET, HAI and CAM groups get no category list from this method.
			String querycategory = "select distinct(RESOURCEGROUP) from AM_ManagedResourceType where RESOURCEGROUP not in ('NET','HAI','CAM')";
			rs = AMConnectionPool.executeQueryStmt(querycategory);
			while (rs.next()) {
				monCategory.add(rs.getString(1));
			}
			rs.close();
		} catch (Exception ex) {
			AMLog.debug("Failed Query:select distinct(RESOURCEGROUP) from AM_ManagedResourceType where RESOURCEGROUP not in ('NET','HAI','CAM')");
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		if (monCategory != null && monCategory.size() > 0) {
			Iterator itr = monCategory.iterator();
			cp = AMConnectionPool.getInstance();
			rs = null;
			while (itr.hasNext()) {
				k = 1;
				String category = ((String) itr.next());
				ArrayList templist = new ArrayList();
				ArrayList serverList = new ArrayList();
				StringBuilder categoryServers = new StringBuilder();
				serversResTimeIds = "";
				ArrayList includedSubgroups = new ArrayList();
				ArrayList custMonitorTypes = ReportUtil.getNewCustomMonitorTypes();
				PreparedStatement ps = null;
				try {
					// Each row adds its attribute id to the category's "all" id list. Rows whose
					// resource type is in custMonitorTypes are left out, and if custMonitorTypes
					// is null no ids are collected at all.
					String query = "select att.RESOURCETYPE,att.ATTRIBUTEID,man.SUBGROUP from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and RESOURCEGROUP=? and ext.ATTRIBUTEID=att.ATTRIBUTEID  and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ARCHIVEDDATA_TABLENAME='AM_RESPONSETIME_MinMaxAvgData' and att.ATTRIBUTEID NOT IN (9002,9889,9890,9891) order by RESOURCETYPE";
					// URL categories take their response time attributes from the web services
					// table or from the ResponseTime attribute, instead of the generic response
					// time table.
					if (category.equals("URL")) {
						query = "select att.RESOURCETYPE,att.ATTRIBUTEID,man.SUBGROUP from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and RESOURCEGROUP=? and ext.ATTRIBUTEID=att.ATTRIBUTEID  and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and (ext.ARCHIVEDDATA_TABLENAME='AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData' or att.ATTRIBUTE='ResponseTime') and att.ATTRIBUTEID !=8112 order by RESOURCETYPE";
					}
					
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, category);
					rs = AMConnectionPool.executeQuery(ps);
					while (rs.next()) {
						String resourceType = rs.getString(1);
						String attributeId = rs.getString(2);
						String subgroup = rs.getString(3);
						if (custMonitorTypes != null
								&& !custMonitorTypes.contains(resourceType)) {
							serversResTimeIds += attributeId + ",";
						}
						// responsetimeids is keyed by subgroup. When a later row has a subgroup
						// already seen in this category, the new id goes in front of the stored
						// ones, e.g. a stored "402" followed by "417" becomes "417,402". Only the
						// first sighting adds the subgroup to the responsetime list.
						if (!includedSubgroups.contains(subgroup)) {
							includedSubgroups.add(subgroup);
							responsetime.add(subgroup);
						} else {
							String tempId = (String) responsetimeids
									.get(subgroup);
							if (tempId != null && !tempId.equals("")) {
								attributeId = attributeId + "," + tempId;
							}
						}
						responsetimeids.put(subgroup, attributeId);
					}
					rs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(rs);
					AMConnectionPool.closePreparedStatement(ps);
				}
				ResultSet rs1 = null;
				Properties scheduleServers = new Properties();
				try {
					String allCatquery = "select distinct(att.RESOURCETYPE),man.DISPLAYNAME,man.SUBGROUP from AM_ManagedResourceType man,AM_ATTRIBUTES att where att.RESOURCETYPE=man.RESOURCETYPE and RESOURCEGROUP=? and man.SUBGROUP not like 'OpManager%' order by RESOURCETYPE";
					ps = AMConnectionPool.getPreparedStatement(allCatquery);
					ps.setString(1, category);
					cp = AMConnectionPool.getInstance();
					rs1 = AMConnectionPool.executeQuery(ps);
					servers = "";
					String unknownServers = "";
					includedSubgroups = new ArrayList();
					boolean flag = false;
					while (rs1.next()) {
						boolean isNewCustomMonitor = false;
						String resourceType = rs1.getString(1);
						if (custMonitorTypes != null
								&& custMonitorTypes.contains(resourceType)) {
							isNewCustomMonitor = true;
						}
						String displayName = FormatUtil.getString(rs1
								.getString(2));
						String subgroup = rs1.getString(3);
						if (subgroup.equals("Unknown") == false) {
							data = new Properties();
							// Types starting with "WTA" get no dropdown entry and no schedule
							// entry. They still reach categoryServers below, so scheduled reports
							// include them.
							if (!resourceType.startsWith("WTA")) {
								if (resourceType.equals(subgroup)) {
									// A type is listed only when its quoted form is not already in
									// servers. Custom monitor types still get a dropdown entry and
									// a schedule entry, but they are kept out of servers.
									if (servers.indexOf("'" + resourceType
											+ "'") == -1) {
										data
												.setProperty("label",
														displayName);
										data.setProperty("value", resourceType);
										if (!isNewCustomMonitor) {
											servers += resourceType + "','";
										}
										tempwhHeadings.put(resourceType,
												displayName);

										scheduleServers.setProperty(
												FormatUtil.getString(displayName),
												resourceType);

									}
								} else {
									// Types whose subgroup differs from the type are grouped under
									// the subgroup. The first type of a subgroup creates the
									// dropdown entry. Later types add to the schedule value,
									// joined with "','".
									String tempResType = resourceType;
									if (!includedSubgroups.contains(subgroup)) {
										includedSubgroups.add(subgroup);
										if (servers.indexOf("'" + subgroup
												+ "'") == -1) {
											data.setProperty("label",
													FormatUtil.getString(subgroup));
											data.setProperty("value", subgroup);
											if (!isNewCustomMonitor) {
												servers += subgroup + "','";
											}
											tempwhHeadings.put(subgroup,
													subgroup);
										}
									} else {
										tempResType += "','"
												+ ((String) scheduleServers
														.getProperty(subgroup));
									}

									scheduleServers.setProperty(
											FormatUtil.getString(subgroup),
											tempResType);

								}
							}
							// data is replaced for every row but gets a label only when a new
							// entry was made, so rows that are skipped or repeated add nothing to
							// templist.
							if (data != null && data.size() > 0) {
								templist.add(data);
							}

						} else {
							// Types with subgroup "Unknown" never appear in the dropdown. Only for
							// SYS are they collected into a schedule entry under the "Unknown"
							// label.
							unknownServers += resourceType + "','";
						}
						categoryServers.append(resourceType);
						categoryServers.append("','");

					}
					rs1.close();
					// The schedule entry for unknown types is set even when the string is empty.
					if (category.equals("SYS")) {
						if (unknownServers.endsWith(",'")) {
							unknownServers = unknownServers.substring(0,
									unknownServers.length() - 3);
						}
						scheduleServers.setProperty(FormatUtil.getString("Unknown"),unknownServers);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(rs1);
					AMConnectionPool.closePreparedStatement(ps);
				}
				// servers, categoryServers and unknownServers are built as entries joined by
				// "','", so a caller can wrap the result in single quotes to get an SQL IN list.
				// Every entry is followed by the separator, and dropping the last three characters
				// removes the final one, e.g. "A','B','" becomes "A','B".
				if (servers.endsWith(",'")) {
					servers = servers.substring(0, servers.length() - 3);
				}
				
				if (serversResTimeIds.endsWith(",")) {
					serversResTimeIds = serversResTimeIds.substring(0,
							serversResTimeIds.length() - 1);
				}
				// allForSchedule takes this category's list before the trailing separator is
				// trimmed. That keeps one separator between categories, and only the very end is
				// trimmed once all categories, custom and EUM monitors have been added.
				allForSchedule.append(categoryServers.toString());
				if (categoryServers.toString().endsWith(",'")) {
					categoryServers.delete(categoryServers.length() - 3,
							categoryServers.length());
				}
				Properties alldata = new Properties();
				// The "HyperVCluster" entry is added after the trim, with its own leading
				// separator, so the VIR list still ends without one.
				if (category.equals("VIR")) {
					servers = servers + ",'" + "HyperVCluster";
				}
				alldata.setProperty("label", FormatUtil.getString("am.monitortab.all.text"));
				alldata.setProperty("value", servers);
				// The category's "all" value string is itself used as a responsetimeids key. Its
				// entry in the responsetime list is that same string, so the two must stay
				// identical.
				responsetimeids.put(servers, serversResTimeIds);
				responsetime.add(servers);
				Properties scheCategory = new Properties();
				// For each known category, the "all" entry goes at index 0 of the list, ahead of
				// the per-type entries. The list is then published under that category's key in
				// servermap, with its heading and allservers value. Any category not listed here
				// still adds an empty scheCategory below.
				if (category.equals("APP")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.appserver"));
					allservers.put("Application servers", servers);

					scheCategory.setProperty(FormatUtil.getString("Application Servers"),categoryServers.toString());

					servermap.put("moAppServers", serverList);
					
					rescategoryTypes.setProperty("Application Servers", category);
				} else if (category.equals("DBS")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.dbserver"));
					allservers.put("Database Servers", servers);

					scheCategory.setProperty(FormatUtil.getString("Database Servers"),categoryServers.toString());

					servermap.put("moDBServers", serverList);
					rescategoryTypes.setProperty("Database Servers", category);
				} else if (category.equals("SER")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.services"));
					allservers.put("Services", servers);

					scheCategory.setProperty(FormatUtil.getString("Services"),
							categoryServers.toString());

					servermap.put("moServices", serverList);
					rescategoryTypes.setProperty("Services", category);
				} else if (category.equals("MOM")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings.put(servers, FormatUtil
							.getString("Middleware/Portal"));
					allservers.put("Middleware Servers", servers);

					scheCategory.setProperty(FormatUtil.getString("Middleware/Portal"),
							categoryServers.toString());

					servermap.put("middleware", serverList);
					rescategoryTypes.setProperty("Middleware Servers", category);
				} else if (category.equals("MS")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings.put(servers, FormatUtil
							.getString("am.reporttab.heading.mailserver.text"));
					allservers.put("Mail Servers", servers);

					scheCategory.setProperty(FormatUtil.getString("Mail Servers"),
							categoryServers.toString());

					servermap.put("moMailServers", serverList);
					rescategoryTypes.setProperty("Mail Servers", category);
				} else if (category.equals("URL")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.webservices"));
					allservers.put("Web Services", servers);

					scheCategory.setProperty(FormatUtil.getString("Web Services"),
							categoryServers.toString());

					servermap.put("moWebServices", serverList);
					rescategoryTypes.setProperty("Web Services", category);
					ArrayList moWebServers = new ArrayList();
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("am.monitortab.all.text"));
					// The web server and URL groups are fixed lists. Their response time ids are
					// written by hand, not read from the database, so changing a type here means
					// changing the matching id string and the dropdown entries below as well.
					String webservers = "Apache-server','ApacheSolr','HAProxy','IIS-server','Nginx','NginxPlus','ElasticSearchCluster','ElasticSearchNode','PHP','WEB-server','RESTAPIMonitor','RESTAPISequence','IBMHTTPServer','OracleHTTPServer','WebSocketMonitor'";
					data.setProperty("value", webservers);
					responsetimeids.put(webservers, "2102, 66002, 68302, 68002, 71102, 53403, 2002, 14803, 80303, 53503, 2302, 68503, 68512, 1402, 68803");
					responsetime.add(webservers);

					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("Apache Server"));
					data.setProperty("value", "Apache-server");

					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("Apache Solr"));
					data.setProperty("value", "ApacheSolr");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("HAProxy"));
					data.setProperty("value", "HAProxy");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("Nginx Plus"));
					data.setProperty("value", "NginxPlus");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("Elasticsearch Cluster"));
					data.setProperty("value", "ElasticSearchCluster");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("Elasticsearch"));
					data.setProperty("value", "ElasticSearchNode");
					moWebServers.add(data);

					data = new Properties();
					data.setProperty("label", FormatUtil.getString("IIS Server"));
					data.setProperty("value", "IIS-server");
					moWebServers.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("Nginx Server"));
					data.setProperty("value", "Nginx");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("PHP"));
					data.setProperty("value", "PHP");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("Web Server"));
					data.setProperty("value", "WEB-server");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("REST API"));
					data.setProperty("value", "RESTAPIMonitor");
					moWebServers.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("REST API Sequence"));
					data.setProperty("value", "RESTAPISequence");
					moWebServers.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("am.webclient.ibm.http.server"));
					data.setProperty("value", "IBMHTTPServer");
					moWebServers.add(data);
					data = new Properties();
					data
							.setProperty(
									"label",
									FormatUtil
											.getString("am.webclient.oracle.http.server"));
					data.setProperty("value", "OracleHTTPServer");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
									.getString("WebSocket"));
					data.setProperty("value", "WebSocketMonitor");
					moWebServers.add(data);
					tempwhHeadings
							.put(webservers, FormatUtil
									.getString("am.webclient.reports.reportlist.webserver.text"));
					allservers.put("Web Servers", webservers);
					servermap.put("moWebServers", moWebServers);

					ArrayList moUrls = new ArrayList();
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("am.monitortab.all.text"));
					String urls = "UrlMonitor','UrlSeq','RBM','RUM','BrandReputation','WebpageAnalyzer','WebsiteDefacementMonitor','SSLCertificateMonitor','ADMPMonitor','OPMMonitor','SDPMonitor";
					data.setProperty("value", urls);
					responsetimeids.put(urls,"402,417,8112");
					responsetime.add(urls);
					moUrls.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("am.reporttab.shortname.urlmonitoring.text"));
					data.setProperty("value", "UrlMonitor");
					moUrls.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("am.webclient.urlseq.type.text"));
					data.setProperty("value", "UrlSeq");
					moUrls.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("am.webclient.rbm.type.text"));
					data.setProperty("value", "RBM");
					moUrls.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("Real User Monitor"));
					data.setProperty("value", "RUM");
					moUrls.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("Brand Reputation"));
					data.setProperty("value", "BrandReputation");
					moUrls.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("Webpage Analyzer"));
					data.setProperty("value", "WebpageAnalyzer");
					moUrls.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("Website Content Monitor"));
					data.setProperty("value", "WebsiteDefacementMonitor");
					moUrls.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("SSL Certificate Monitor"));
					data.setProperty("value", "SSLCertificateMonitor");
					moUrls.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("AD Manager Plus"));
					data.setProperty("value", "ADMPMonitor");
					moUrls.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("ME Op Manager"));
					data.setProperty("value", "OPMMonitor");
					moUrls.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("Service Desk Plus"));
					data.setProperty("value", "SDPMonitor");
					moUrls.add(data);
					tempwhHeadings.put(urls, FormatUtil
							.getString("am.webclient.reports.reportlist.urls.text"));
					allservers.put("URLs-Web Apps", urls);
					servermap.put("moUrls", moUrls);
				} else if (category.equals("SYS")) {
					serverList = templist;
					serverList.add(0, alldata);

					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.servers"));
					allservers.put("Servers", servers);
					servermap.put("moSystems", serverList);

					scheCategory.setProperty(FormatUtil.getString("Servers"),
							categoryServers.toString());

					rescategoryTypes.setProperty("Servers", category);

				} else if (category.equals("TM")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings.put(servers, FormatUtil
							.getString("am.reporttab.heading.javaserver.text"));
					allservers.put("Java-Transactions", servers);
					servermap.put("moJavaServers", serverList);

					scheCategory.setProperty(FormatUtil.getString("Java-Transactions"),
							categoryServers.toString());

					rescategoryTypes.setProperty("Java-Transactions", category);

				} else if (category.equals("ERP")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.reporttab.heading.erpserver.text"));
					allservers.put("ERP Servers", servers);
					servermap.put("moSapServers", serverList);

					scheCategory.setProperty(FormatUtil
							.getString("am.reporttab.heading.erpserver.text"), categoryServers
						.toString());

					rescategoryTypes.setProperty("ERP Servers", category);

				} else if (category.equals("VIR")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.virtualserver"));

					allservers.put("Virtualization", servers);
					servermap.put("moVirtualServers", serverList);

					scheCategory
							.setProperty(
									FormatUtil
											.getString("am.webclient.monitorgroupsecond.category.virtualserver"),
									categoryServers.toString());

					rescategoryTypes.setProperty("Virtualization", category);

				} else if (category.equals("CLD")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.cloudapps"));
					allservers.put("Cloud Apps", servers);
					servermap.put("moCloudApps", serverList);

					scheCategory
							.setProperty(
									FormatUtil
											.getString("am.webclient.monitorgroupsecond.category.cloudapps"),
									categoryServers.toString());

					rescategoryTypes.setProperty("Cloud Apps", category);

				} else if (category.equals("CIF")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.convergedinfrastructure"));
					allservers.put("Converged Infrastructure", servers);
					servermap.put("moConvergedInfrastructure", serverList);

					scheCategory
							.setProperty(
									FormatUtil
											.getString("am.webclient.monitorgroupsecond.category.convergedinfrastructure"),
									categoryServers.toString());

					// The key used here is the resource string itself, not a display label as in
					// the other categories.
					rescategoryTypes
							.setProperty(
									"am.webclient.monitorgroupsecond.category.convergedinfrastructure",
									category);

				}

				// scheduleRepList holds two entries per category, in order: the category label
				// mapped to all its types, then each type or subgroup label mapped to its types.
				scheduleRepList.add(scheCategory);
				scheduleRepList.add(scheduleServers);

			}
		}

		// These are the shared static maps. Nothing here clears them, so calling this again adds
		// to the lists and overwrites keys rather than starting over.
		attributeIdMap.put("responsetimeids", responsetimeids);
		displayDivmap.put("responsetime", responsetime);

		// Failures while adding custom or EUM monitors are printed and do not stop the "all
		// monitors" entry from being added.
		try {
			ReportUtil.getCustomMonitors(scheduleRepList, allForSchedule);
			ReportUtil.getEUMMonitors(allForSchedule);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (allForSchedule.toString().endsWith(",'")) {
			allForSchedule.delete(allForSchedule.length() - 3, allForSchedule
					.length());
		}
		Properties allForschedule = new Properties();
		// allResourceTypesForSchedule keeps the full joined type list with the trailing separator
		// already removed.
		allResourceTypesForSchedule = allForSchedule.toString();
		allForschedule.setProperty(FormatUtil.getString("am.monitortab.allmonitors.text"), "allMonitors");
		// The "all monitors" entry is put at index 0 only after every category, custom and EUM
		// entry has been appended, so it always comes first.
		scheduleRepList.add(0, allForschedule);
		AMLog.debug("--------------------------------------------------------------------------");
		AMLog.debug("--------------------------------------------------------------------------");
		AMLog.debug("scheduleRepList-->" + scheduleRepList);
		AMLog.debug("--------------------------------------------------------------------------");
		AMLog.debug("--------------------------------------------------------------------------");

	}

}
