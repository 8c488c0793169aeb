/*
 * Turns report data handed in as a map of named entries into PDF documents, one static method per
 * report kind. Each method reads its inputs by key and builds three things: column ids, six-part
 * column settings (id, heading, an empty or "mt" string, width, a further number string,
 * String.class) and a row array, which it wraps in a DefaultTableModel. It puts the title, name,
 * type "pdf" and any extra tables into reportMap. JReportUtil.getReport combines these with
 * optional graph parameters (heading, image URL, width, height) under a template number from 2 to
 * 9, and JasperExportManager writes the result to the caller's stream. No state is shared between
 * methods, and failures inside each main try block are printed and turned into a false result.
 */
package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.jreport.JReportUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Every method is static and the class has no fields, so report calls may run in any order without
 * affecting one another.
 */
public class JReportsSpecUtil {

	/**
	 * Builds a per-monitor statistics table (minimum, maximum, average, optional total,
	 * percentile) under a graph and exports it with template 9. Each data row is a List whose
	 * index layout depends on isCounterAttribute. The three Boolean flags must be present in map,
	 * because unboxing a null throws and the catch turns that into a false result.
	 */
	public static boolean attributeReport(Map map, OutputStream out) throws Exception {

		try {

			String attributeImage = (String) map.get("Image");
			// The template gets the graph as a file URL string built from the local path; a
			// missing Image entry makes new File throw and the method returns false.
			attributeImage = new File(attributeImage).toURL().toString();

			String graphheading = (String) map.get("graphheading");
			boolean isCounterAttribute = (Boolean) map.get("isCounterAttribute");
			boolean showMONameColumn = (Boolean) map.get("showMONameColumn");
			boolean isServerMonitorAttribute = (Boolean) map.get("isServerMonitorAttribute");
			Map attributeData = (Map) map.get("attributeData");
			String moType = (String) map.get("moType");
			// Graph parameters are the localized heading, the image URL, a fixed width of 600 and
			// the height string taken unchanged from the map.
			String[] graphParams = new String[] { FormatUtil.getString(graphheading) , attributeImage, "600",(String) map.get("height") };

			String reportName = (String) map.get("ReportName");
			String unit = (String) map.get("Unit");
			// strTime and endTime must both be present, since calling toString on a missing entry
			// throws before any table is built.
			String strTime = map.get("strTime").toString();
			String endTime = map.get("endTime").toString();
			List dataList = (List) map.get("data");
			String reportTitle = (String) map.get("heading");
			String unit0 = "";
			// The unit is wrapped in parentheses and appended to each numeric heading, so "MB"
			// gives a heading ending in "(MB)"; a null or empty unit leaves headings bare.
			if (!"".equals(unit) && unit != null) {
				unit0 = "(" + unit + ")";
			}
			// Column ids are added in the same order and under the same conditions as
			// displayColumnsList and the cells of each row below. The table model matches cells to
			// columns only by position, so all three must change together.
			List<String> colNamesList = new ArrayList<>();
			colNamesList.add("MONITOR");
			if (isServerMonitorAttribute) {
				colNamesList.add("HOSTNAME");
				colNamesList.add("IPADDRESS");
			}
			if(showMONameColumn) {
				colNamesList.add("MONAME");
			}
			colNamesList.add("MINIMUM");
			colNamesList.add("MAXIMUM");
			colNamesList.add("AVERAGE");
			if (isCounterAttribute) {
				colNamesList.add("TOTAL");
			}
			colNamesList.add("NFPERCENTILE");
			Object[] colNames = colNamesList.toArray();
			// The count ranges from 5 (MONITOR, MINIMUM, MAXIMUM, AVERAGE, NFPERCENTILE) to 9 with
			// every option on, and wider tables get narrower columns. For example, a server
			// attribute that is also a counter, without MONAME, gives 8 columns and widths 120/80,
			// while 5 columns keep the defaults 180/130.
			int columnSize = colNames.length;
			String largeColumnSize = "180";
			String smallColumnSize = "130";
			if (columnSize == 9) {
				largeColumnSize = "115";
				smallColumnSize = "80";
			} else if (columnSize == 8) {
				largeColumnSize = "120";
				smallColumnSize = "80";
			} else if (columnSize == 7) {
				largeColumnSize = "130";
				smallColumnSize = "90";
			} else if (columnSize == 6) {
				largeColumnSize = "150";
				smallColumnSize = "100";
			}

			// Each entry is {column id, heading, empty string, width, "100", String.class};
			// MONITOR, HOSTNAME and MONAME take the large width, while IPADDRESS and the numeric
			// columns take the small one.
			List<Object[]> displayColumnsList = new ArrayList<>();
                        displayColumnsList.add(new Object[] { "MONITOR",  FormatUtil.getString("webclient.fault.details.properties.source"), "", largeColumnSize, "100", String.class });
                        if (isServerMonitorAttribute) {
                          displayColumnsList.add(new Object[] { "HOSTNAME", FormatUtil.getString("am.webclient.common.hostname.text"), "", largeColumnSize, "100", String.class });
                          displayColumnsList.add(new Object[] { "IPADDRESS", FormatUtil.getString("IP Address"), "", smallColumnSize, "100", String.class });
			}
			if(showMONameColumn) {
				displayColumnsList.add(new Object[] { "MONAME", FormatUtil.getString(moType), "", largeColumnSize, "100", String.class });
			}
			displayColumnsList.add(new Object[] { "MINIMUM",  FormatUtil.getString("am.webclient.common.minimum.text") + unit0, "", smallColumnSize, "100", String.class });
			displayColumnsList.add(new Object[] { "MAXIMUM", FormatUtil.getString("am.webclient.common.maximum.text") + unit0, "", smallColumnSize, "100", String.class });
			displayColumnsList.add(new Object[] { "AVERAGE", FormatUtil.getString("am.webclient.common.average.text") + unit0, "", smallColumnSize, "100", String.class });
			if (isCounterAttribute) {
				displayColumnsList.add(new Object[] { "TOTAL", FormatUtil.getString("am.webclient.common.total.text") + unit0, "", smallColumnSize, "100", String.class });
			}
			displayColumnsList.add(new Object[] { "NFPERCENTILE", FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text") + unit0 ,"", smallColumnSize ,"100", String.class });

			// The copy is driven by columnSize, which matches only because displayColumnsList was
			// built with exactly as many entries as colNamesList; each preallocated six-slot row
			// is replaced by the list's array.
			Object[][] displayColumns = new Object[columnSize][6];
			for (int i = 0; i < columnSize; i++) {
				displayColumns[i] = displayColumnsList.get(i);
			}

			Map reportMap = new HashMap();
			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");

			int size = dataList.size();
			// Every slot is replaced by an array built from the row, so the inner size of 4 does
			// not limit the number of cells.
			Object[][] data = new Object[size][4];
			// Declared outside the loop. Each iteration assigns Name, and assigns moName whenever
			// showMONameColumn is set, so the MONAME cell always comes from the current row.
			String Name = null;
			String moName = null;
			for (int i = 0; i < size; i++) {
				List row = (List) dataList.get(i);
				int attributeID;
				long resourceId;
				// Counter rows carry the total at index 4, which shifts later fields by one:
				// resource id moves from 4 to 5, attribute id from 7 to 8, name from 9 to 10 and
				// percentile from 11 to 12. A non-numeric id throws NumberFormatException and
				// fails the whole report.
				if(isCounterAttribute) {
					attributeID = Integer.parseInt(row.get(8).toString());
					resourceId = Long.parseLong(row.get(5).toString());
				}
				else{
					attributeID = Integer.parseInt(row.get(7).toString());
					resourceId = Long.parseLong(row.get(4).toString());
				}
				Map individualAttributeDataMap = null;
				String ipAddress = null;
                		String hostName = null;
				if(isServerMonitorAttribute) {
					// Host and IP come from attributeData only for server attributes. The long id
					// is autoboxed to Long for the lookup, so entries stored under another key
					// type are not found and both cells fall back to "-".
					individualAttributeDataMap = (Map) attributeData.get(resourceId);
				}
				if(individualAttributeDataMap != null) {
					ipAddress = (String) individualAttributeDataMap.get("ipAddress");
					hostName = (String) individualAttributeDataMap.get("hostName");
				}
				// The divisor 1048576 is 1024 * 1024 and is applied only in the MB branch below;
				// attribute 501 divides by 1024 instead. With a raw maximum of 5242880 the cell
				// shows 5, or 5120 for attribute 501.
				int divideBy = 1048576;
				if(row.size() > 7 && attributeID == 501) {
					divideBy = 1024;
				}
				// Attribute 711 always reads name and monitor name from indexes 9 and 10, whatever
				// the counter or MONAME flags. Other rows take them from 10/11 for counters and
				// 9/10 otherwise, reading the monitor name only when the MONAME column is shown.
				if(row.size() > 7 && attributeID == 711) {
					Name = row.get(9).toString();
					moName = row.get(10).toString();
				}
				else if(isCounterAttribute) {
					if(showMONameColumn){
						Name = row.get(10).toString();
						moName = row.get(11).toString();
					}
					else {
						Name = row.get(10).toString();
					}
				} 
				else {
					if(showMONameColumn){
						Name = row.get(9).toString();
						moName = row.get(10).toString();
					}
					else {
						Name = row.get(9).toString();
					}
				}
				// In the MB branch the first cell is row index 0, not Name. Counter rows add the
				// total from index 4 and the percentile from 12; other rows take the percentile
				// from index 11.
				if ("MB".equals(unit)) {
						// Values are reduced with integer division, which truncates: an average of
						// 3670016.4 rounds to 3670016, and divided by 1048576 it shows 3, not 3.5.
						List rowData = new ArrayList();
						rowData.add(row.get(0));
						if(isServerMonitorAttribute) {
							rowData.add(hostName != null ? hostName : "-");
							rowData.add(ipAddress != null ? ipAddress : "-");
						}
						if(showMONameColumn){
							rowData.add(moName);
						}
						// Minimum and maximum are parsed as whole longs, so a decimal string such
						// as "12.5" throws NumberFormatException and the report returns false.
						// Average, total and percentile are parsed as doubles and rounded first.
						rowData.add(String.valueOf(Long.parseLong(row.get(1).toString()) / divideBy));
						rowData.add(String.valueOf(Long.parseLong(row.get(2).toString()) / divideBy));
						rowData.add(String.valueOf(Math.round(Double.parseDouble(row.get(3).toString())) / divideBy));
						if(isCounterAttribute) {
							rowData.add(String.valueOf(Math.round(Double.parseDouble(row.get(4).toString())) / divideBy));
							rowData.add(String.valueOf(Math.round(Double.parseDouble(row.get(12).toString())) / divideBy ));
						}
						else {
							rowData.add(String.valueOf(Math.round(Double.parseDouble(row.get(11).toString())) / divideBy ));
						}
						data[i] = rowData.toArray();
				} else {
					// Outside the MB case, the first cell is the resolved Name and every numeric
					// value is passed unscaled to FormatUtil.formatNumber.
					List individualRowData = new ArrayList();
					individualRowData.add(Name);
					if(isServerMonitorAttribute) {
						individualRowData.add(hostName != null ? hostName : "-");
						individualRowData.add(ipAddress != null ? ipAddress : "-");
					}
					if(showMONameColumn){
						individualRowData.add(moName);
					}
					individualRowData.add(FormatUtil.formatNumber(row.get(1)));
					individualRowData.add(FormatUtil.formatNumber(row.get(2)));
					individualRowData.add(FormatUtil.formatNumber(row.get(3)));
					if(isCounterAttribute) {
						individualRowData.add(FormatUtil.formatNumber(row.get(4)));
						individualRowData.add(FormatUtil.formatNumber(row.get(12)));
					}
					else{
						individualRowData.add(FormatUtil.formatNumber(row.get(11)));
					}
					data[i] = individualRowData.toArray();
				}
			}

			// Rows and colNames are paired by position; the ids in displayColumns repeat the same
			// names in the same order.
			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			// Passes the graph, table and column settings with template number 9, the same number
			// individualURLandComparisionReport uses.
			JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 9);

			// The PDF goes to the caller's stream, and true is returned only after the export
			// completes without an exception.
			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
			
		} catch (Exception e) {
			// Callers learn of a failure only through the false result; the exception is printed,
			// not rethrown.
			System.out.println("Error " + e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Exports a group availability report with template 2 and no graph. Overall percentages from
	 * the overAllAvailability Properties form a mid-section heading and text, and each entry of
	 * data, one Properties per monitor, becomes one table row.
	 */
	public static boolean haAvailabilityReport(Map map, OutputStream out) throws Exception {

		try {
			
			DBUtil db = new DBUtil();
			// The global setting is read as a string and counts as enabled only when it equals
			// "true" ignoring case; it gates the unmanaged and scheduled text below.
			String MGVAL = db.getGlobalConfigValueForMGAvailability();
			String reportName = (String) map.get("ReportName");
			String strTime = map.get("strTime").toString();
			String endTime = map.get("endTime").toString();
			List dataList = (List) map.get("data");
			String reportTitle = (String) map.get("heading");
			Properties availP = (Properties) map.get("overAllAvailability");
			String mgName = availP.getProperty("Name");
			String overallAvail = availP.getProperty("ServicesUpPercent");
			String overallUnAvail = availP.getProperty("ServicesDownPercent");
			if("true".equalsIgnoreCase(MGVAL)) {
			  overallAvail = availP.getProperty("ServicesUpPercent");
			  overallUnAvail = availP.getProperty("ServicesDownPercent");
			}
			Object[] colNames = { "MONITOR", "TOTALDOWNTIME", "MTTR", "MTBF", "UPTIMEPERCENTAGE" };
			Object[][] displayColumns = {
					{ "MONITOR", FormatUtil.getString("webclient.fault.details.properties.source") , "", "250", "100", String.class },
					{ "TOTALDOWNTIME",  FormatUtil.getString("am.webclient.historydata.totaldown.text") , "", "125", "100", String.class },
					{ "MTTR", FormatUtil.getString("am.webclient.historydata.capmttr.text") , "", "125", "100", String.class },
					{ "MTBF", FormatUtil.getString("am.webclient.historydata.capmtbf.text") , "", "125", "100", String.class },
					{ "UPTIMEPERCENTAGE",  FormatUtil.getString("am.webclient.historydata.uptime.text") + "%", "", "125", "100", String.class } };
			
			StringBuilder unManageandScheduledTime = new StringBuilder();
			try {	
			  // Each extra percentage is added only when MGVAL is "true" and the matching
			  // Constants flag is exactly "false", case-sensitive. With both added and values 2
			  // and 1, the text reads " <unmanaged label> : 2% <scheduled label> : 1%". A failure
			  // here is printed and the report continues with whatever text was built.
			  if("true".equalsIgnoreCase(MGVAL)) {
			  	if("false".equals(Constants.addUnmanageToAvailablity))
			  	{
			    	unManageandScheduledTime.append(" ").
			    	append(FormatUtil.getString("am.reporttab.availablityreport.unmanaged.text")).append(" : ").
			    	append(availP.getProperty("ServicesUnMgPercent")).append("% ");
			  	}
			  	if("false".equals(Constants.addMaintenanceToAvailablity))
		  		{
		    		unManageandScheduledTime.append(FormatUtil.getString("am.reporttab.availablityreport.scheduled.text")).append(" : ").
			    	append(availP.getProperty("ServicesSchPercent")).append("%");
		  		}
			  } 
			}catch(Exception e) {
				e.printStackTrace();
			}
			Map reportMap = new HashMap();
			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");
			// The group name from overAllAvailability is passed as the argument of the localized
			// heading.
			reportMap.put("Type-2-Mid-Heading", FormatUtil.getString("am.reporttab.availablityreport.heading.text", new String[] {mgName}));
			// For 95 up and 5 down the content is "<uptime label> : 95%  <downtime label> : 5%",
			// followed by any unmanaged and scheduled text.
			reportMap.put("Type-2-Mid-Content", FormatUtil.getString("am.webclient.historydata.uptime.text")+" : "+ overallAvail+"%  "
					+FormatUtil.getString("am.reporttab.availablityreport.downtime.text")+" : "+ overallUnAvail+"%"
					+unManageandScheduledTime.toString());
			


			int size = dataList.size();
			Object[][] data = new Object[size][5];

			for (int i = 0; i < size; i++) {
				// Each row must be a Properties; getProperty returns null for a missing key, so
				// absent values give null cells rather than failing.
				Properties row = (Properties) dataList.get(i);
				data[i] = new Object[] { row.getProperty("Name"), row.getProperty("totaldowntime"),
						row.getProperty("mttr"), row.getProperty("mtbf"), row.getProperty("available") };
			}
			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			// Template 2 is called with null graph parameters, as no image is passed for this
			// report.
			JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns, 2);

			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
			
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same shape as haAvailabilityReport but for health. The overAllHealth Properties give the
	 * group name and the critical, warning and clear percentages for the mid-section, and each
	 * Properties row gives one monitor's three percentages. Exported with template 2 and no graph.
	 */
	public static boolean haHealthReport(Map map, OutputStream out) throws Exception {

		try {
			
			
			String reportName = (String) map.get("ReportName");
			String strTime = map.get("strTime").toString();
			String endTime = map.get("endTime").toString();
			List dataList = (List) map.get("data");
			String reportTitle = (String) map.get("heading");
			Properties availP = (Properties) map.get("overAllHealth");
			String mgName = availP.getProperty("Name");
			String critical = availP.getProperty("Critical");
			String warning = availP.getProperty("Warning");
			String clear = availP.getProperty("Clear");
			
			Object[] colNames = { "MONITOR", "CLEAR", "WARNING", "CRITICAL" };
			Object[][] displayColumns = {
					{ "MONITOR", FormatUtil.getString("am.reporttab.performancereport.heading.text") , "", "250", "100", String.class },
					{ "CLEAR",  FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.clear") , "", "125", "100", String.class },
					{ "WARNING", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.warning") , "", "125", "100", String.class },
					{ "CRITICAL", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.critical") , "", "125", "100", String.class } };
			

			Map reportMap = new HashMap();
			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");
			reportMap.put("Type-2-Mid-Heading", FormatUtil.getString("am.webclient.healthheadingforPDF", new String[] {mgName}));
			
			// The summary lists critical, warning, clear, the reverse of the table's column order;
			// 10, 20 and 70 give "<critical>: 10% <warning> : 20% <clear> : 70%".
			reportMap.put("Type-2-Mid-Content", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.critical")+ ": "+ critical+"% "
					+FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.warning")+" : "+ warning+"% "
					+ FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.clear")+" : "+clear+"%"
					);
			


			int size = dataList.size();
			Object[][] data = new Object[size][4];

			for (int i = 0; i < size; i++) {
				Properties row = (Properties) dataList.get(i);
				// The "%" is appended by string concatenation, so a missing property shows as
				// "null%" rather than failing.
				data[i] = new Object[] { row.getProperty("Name"), row.getProperty("Clear") + "%",
						row.getProperty("Warning") + "%", row.getProperty("Critical") + "%" };
			}
			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns, 2);

			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
			
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds a per-monitor availability table exported with template 3; with isL2Report set it
	 * adds database name and IP address columns after the monitor.
	 */
	public static boolean availabilityReport(Map map, OutputStream out) throws Exception {

		try {
			String reportName = (String) map.get("ReportName");
			String strTime = map.get("strTime").toString();
			String endTime = map.get("endTime").toString();
			List dataList = (List) map.get("data");
			String reportTitle = (String) map.get("heading");
			// A missing isL2Report key means false, but a key present with a null value fails on
			// unboxing and the method returns false.
			boolean isL2Report = map.containsKey("isL2Report") ? (Boolean) map.get("isL2Report") : false;

			List<String> colNamesList = new ArrayList<>();
			colNamesList.add("MONITOR");
			if (isL2Report) {
				colNamesList.add("DBNAME");
				colNamesList.add("IPADDRESS");
			}
			// There are 5 columns without the L2 pair and 7 with it; the display entries and row
			// cells below follow the same order.
			colNamesList.addAll(Arrays.asList("TOTALDOWNTIME", "UPTIME", "MTTR", "MTBF", "UPTIMEPERCENTAGE"));
			Object[] colNames = colNamesList.toArray();

			List<Object[]> displayColumnsList = new ArrayList<>();
			// Widths shrink in L2 mode to fit the extra columns: the total is 795 without them
			// (225 + 4 × 120 + 90) and 800 with them.
			displayColumnsList.add(new Object[] { "MONITOR",
					FormatUtil.getString("am.reporttab.performancereport.heading.text"), "", isL2Report ? "150" : "225",
					"100", String.class });
			if (isL2Report) {
				displayColumnsList.add(new Object[] { "DBNAME",
						FormatUtil.getString("am.webclient.common.databasename"), "", "120", "100", String.class });
				displayColumnsList.add(new Object[] { "IPADDRESS", FormatUtil.getString("IP Address"), "", "100", "100",
						String.class });
			}
			displayColumnsList
					.add(new Object[] { "TOTALDOWNTIME",
							FormatUtil.getString("am.webclient.historydata.totaldown.text"), "",
							isL2Report ? "90" : "120", "100", String.class });
			displayColumnsList.add(new Object[] { "UPTIME", FormatUtil.getString("am.webclient.reports.total.uptime.text"), "",
					isL2Report ? "90" : "120", "100", String.class });
			displayColumnsList.add(new Object[] { "MTTR", FormatUtil.getString("am.webclient.historydata.capmttr.text"), "",
					isL2Report ? "80" : "120", "100", String.class });
			displayColumnsList.add(new Object[] { "MTBF", FormatUtil.getString("am.webclient.historydata.capmtbf.text"), "",
					isL2Report ? "80" : "120", "100", String.class });
			displayColumnsList.add(new Object[] { "UPTIMEPERCENTAGE",
					FormatUtil.getString("am.webclient.historydata.uptime.text") + "%", "", isL2Report ? "90" : "90",
					"100", String.class });
			// toArray with an empty prototype returns an array sized to the list, so no count has
			// to be kept in step by hand.
			Object[][] displayColumns = displayColumnsList.toArray(new Object[0][]);

			Map reportMap = new HashMap();
			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");

			int size = dataList.size();
			Object[][] data = new Object[size][colNamesList.size()];

			for (int i = 0; i < size; i++) {
				Properties row = (Properties) dataList.get(i);
				List<Object> rowData = new ArrayList<>();
				rowData.add(row.getProperty("Name"));
				if (isL2Report) {
					// Property names are case-sensitive: the database name is read from "DBName"
					// and the address from "IPADDRESS".
					rowData.add(row.getProperty("DBName"));
					rowData.add(row.getProperty("IPADDRESS"));
				}
				rowData.add(row.getProperty("totaldowntime"));
				rowData.add(row.getProperty("uptime"));
				rowData.add(row.getProperty("mttr"));
				rowData.add(row.getProperty("mtbf"));
				rowData.add(row.getProperty("available"));
				data[i] = rowData.toArray();
			}
			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns, 3);

			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
			
		} catch (Exception e) {
			System.out.println("Error " + e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds a health table exported with template 3 under the fixed report name "HealthReport";
	 * rows here are Lists rather than Properties.
	 */
	public static boolean healthReport(Map map, OutputStream out) throws Exception {

		try {
			String reportName = "HealthReport";
			String strTime = map.get("strTime").toString();
			String endTime = map.get("endTime").toString();
			List dataList = (List) map.get("data");
			String reportTitle = (String) map.get("heading");
			Object[] colNames = { "MONITOR", "CLEAR", "WARNING", "CRITICAL" };
			Object[][] displayColumns = {
					{ "MONITOR", FormatUtil.getString("am.reporttab.performancereport.heading.text") , "", "250", "100", String.class },
					{ "CLEAR",  FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.clear") , "", "125", "100", String.class },
					{ "WARNING", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.warning") , "", "125", "100", String.class },
					{ "CRITICAL", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.critical") , "", "125", "100", String.class } };
			

			Map reportMap = new HashMap();
			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");

			int size = dataList.size();
			Object[][] data = new Object[size][4];

			for (int i = 0; i < size; i++) {
				List row = (List) dataList.get(i);
				// Row lists hold name, critical, clear and warning at indexes 0 to 3. They are
				// reordered to match the clear, warning, critical columns, and each number is
				// formatted and suffixed with "%".
				data[i] = new Object[] { row.get(0), FormatUtil.formatNumber(row.get(2)) + "%",
						FormatUtil.formatNumber(row.get(3)) + "%", FormatUtil.formatNumber(row.get(1)) + "%" };
			}
			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns, 3);

			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
			
		} catch (Exception e) {
			System.out.println("Error " + e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds an event summary exported with template 4: an occurrence graph, an optional split
	 * graph as a second section, a first table of totals per severity, and a table of counts per
	 * attribute and monitor.
	 */
	public static boolean eventReport(Map map, OutputStream out) throws Exception {

		String reportType = (String) map.get("report-type-template");

		try {

			String reportName = "HAEventReport";
			String strTime = map.get("strTime").toString();
			String endTime = map.get("endTime").toString();
			List dataList = (List) map.get("data");
			String reportTitle = (String) map.get("heading");
			String alertSplitImage = (String) map.get("alertSplitImage");

			// The split image is optional; without it the URL slot of the second-section
			// parameters holds the string "no".
			if (alertSplitImage != null) {
				alertSplitImage = new File(alertSplitImage).toURL().toString();
			} else {
				alertSplitImage = "no";
			}

			String alertOccurImage = (String) map.get("alertOccurImage");
			// The occurrence image is required: a missing path throws here and the report fails.
			alertOccurImage = new File(alertOccurImage).toURL().toString();

			String criticalEvents = (String) map.get("CriticalEvents");
			String warningEvents = (String) map.get("WarningEvents");
			String clearEvents = (String) map.get("ClearEvents");
			// The three counts must parse as ints. Critical "3", warning "1" and clear "5" give a
			// total of 9, which is substituted into the first table's title.
			int totalOccurences = Integer.parseInt(criticalEvents)+Integer.parseInt(clearEvents)+Integer.parseInt(warningEvents);

			String[] graphParams = new String[] { FormatUtil.getString("am.reporttab.eventreport.heading.text"), alertOccurImage , "275" , "156"};
			String[] graphParams2 = new String[] { FormatUtil.getString("am.reporttab.eventreport.spiltalertreportheading.text"), alertSplitImage , "650" , "180"};
			
			// A LinkedHashMap keeps the rows in insertion order: critical, then warning, then
			// clear.
			Map firstTable=new LinkedHashMap();
			firstTable.put(FormatUtil.getString("Critical"), criticalEvents);
			firstTable.put(FormatUtil.getString("Warning"), warningEvents);
			firstTable.put(FormatUtil.getString("Clear"), clearEvents);
			
			Object[] colNames = { "ATTRIBUTE", "MONITOR", "CRITICAL", "CLEAR", "WARNING" };
			Object[][] displayColumns = {
					{ "ATTRIBUTE",  FormatUtil.getString("am.webclient.historydata.attribute.text"), "", "100", "100", String.class },
					{ "MONITOR", FormatUtil.getString("am.reporttab.performancereport.heading.text") , "", "250", "100", String.class },
					{ "CRITICAL",  FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.critical") , "", "60", "100", String.class },
					{ "CLEAR", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.clear") , "", "100", "60", String.class },
					{ "WARNING", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.warning") , "", "60", "100", String.class } };

			Map reportMap = new HashMap();
			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");
			reportMap.put("TYPE-4-SecondSectionImageParams", graphParams2);
			reportMap.put("TYPE-4-FirstTable",firstTable);
			reportMap.put("TYPE-4-FirstTableTitle", FormatUtil.getString("am.reporttab.eventreport.totalalert.text",new String[]{String.valueOf(totalOccurences)}));			
			
			int size = dataList.size();
			Object[][] data = new Object[size][5];

			for (int i = 0; i < size; i++) {
				Properties row = (Properties) dataList.get(i);
				// The attribute name is itself looked up through FormatUtil.getString before
				// display; the other cells are the raw Properties values.
				data[i] = new Object[] { FormatUtil.getString(row.getProperty("attributename")), row.getProperty("moname"), row.getProperty("critical"), row.getProperty("clear"),
						row.getProperty("warning") };
			}
			DefaultTableModel tm = new DefaultTableModel(data, colNames);

			// The occurrence graph goes in as the main graph parameters, while the split graph
			// travels through reportMap.
			JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 4);

			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
			

		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Exports one attribute's values over time with a graph and template 5; reportMap is created
	 * before the try but used only inside it.
	 */
	public static boolean camReport(Map map, OutputStream out) throws Exception {

		Map reportMap = new HashMap();
		

		try {
			String attribName = (String) map.get("Attribute Name");
			String camattribImage = (String) map.get("camattribImage");
			camattribImage = new File(camattribImage).toURL().toString();

			String reportName = (String) map.get("ReportName");
			String strTime = map.get("strTime").toString();
			String endTime = map.get("endTime").toString();
			List dataList = (List) map.get("data");
			String reportTitle = (String) map.get("heading");

			// The graph heading is built directly with the attribute name in single quotes, so it
			// is not localized, and a missing name shows as 'null'.
			String[] graphParams = new String[] { "Average Value of '"+attribName+"'", camattribImage, "575" , "240" };
			Object[][] displayColumns = {
					{ "TIME",  FormatUtil.getString("webclient.performance.reports.index.cpuutilization.xaxisname"), "mt", "200", "100", String.class },
					{ "MinimumValue",  FormatUtil.getString("am.webclient.historydata.minvalue.text"), "mt", "200", "100", String.class },
					{ "MaximumValue",  FormatUtil.getString("am.webclient.historydata.maxvalue.text"), "mt", "200", "100", String.class },
					{ "AVERAGEVAL",  FormatUtil.getString("am.reporttab.attributereport.avgvalue.text"), "mt", "150", "100", String.class } };

			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");
			
			

			Object[] colNames = { "TIME", "MinimumValue", "MaximumValue", "AVERAGEVAL" };

			int size = dataList.size();
			Object[][] data = new Object[size][4];

			for (int i = 0; i < size; i++) {
				List row = (List) dataList.get(i);
				// Row lists hold time, average, minimum and maximum at indexes 0 to 3. Cells are
				// reordered to time, minimum, maximum, average, and each value goes through
				// toString before formatting, so a null entry throws and the report fails.
				data[i] = new Object[] { FormatUtil.formatDT(row.get(0).toString()), FormatUtil.formatNumber(row.get(2).toString()),
						FormatUtil.formatNumber(row.get(3).toString()), FormatUtil.formatNumber(row.get(1).toString()) };
			}

			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			
			// The first table is copied unchanged from the input map; a missing entry stores null.
			reportMap.put("TYPE-5-FirstTable", map.get("TYPE-5-FirstTable"));
			reportMap.put("TYPE-5-FirstTableTitle", FormatUtil.getString("am.reporttab.attributereport.text"));

			JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 5);

			JasperExportManager.exportReportToPdfStream(jp, out);

		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
			return false;
		}


		return true;
	}

	/**
	 * Exports a single monitor's availability with template 6: an uptime/downtime graph, a table
	 * of downtime intervals, a first table of summary figures and, unless a global setting hides
	 * it, a second table of downtime history.
	 */
	public static boolean sevenThrityAvailReport(Map map, OutputStream out) throws Exception {

		String reportName = "seven30";

		Map reportMap = new HashMap();
		

		try {

			String availabilityImage = (String) map.get("availabilityImage");


			availabilityImage = new File(availabilityImage).toURL().toString();
			String[] graphParams = new String[] {  FormatUtil.getString("am.webclient.availablityreport.uptimedowntime.text"), availabilityImage , "350" , "250"};
			Properties monDowntimeSummary = (Properties) map.get("summary");

			Object[][] displayColumns = { { "From", FormatUtil.getString("am.webclient.730availabilityheadingforPDF") , "mt", "200", "100", String.class },
											{ "To", FormatUtil.getString("am.webclient.historydata.capto.text"), "mt", "200", "100", String.class },
											{ "Duration",  FormatUtil.getString("am.webclient.historydata.duration.text"), "mt", "200", "100", String.class },
											{ "Downtime_Reason",  FormatUtil.getString("am.webclient.historydata.downtime.reason.text"), "mt", "200", "100", String.class } };

			String reportTitle = "Availability Report ";
			String period = (String)map.get("period");

                        if("4".equals(period))
                        {
                        // Period "4" uses the custom-time title, whose second argument joins
                        // timeperiod with the summary's period; other periods use timeperiod
                        // directly. Double quotes in the resource name become single quotes in
                        // both.
                        reportTitle = FormatUtil.getString("am.webclient.730availabilitytitleforPDF.customtime",new String[] {((String) map.get("resourcename")).replace("\"", "'"),
							(String) map.get("timeperiod")+" "+monDowntimeSummary.getProperty("period"),
							(String) map.get("downtimeheading")});
			}
			else
			{
			reportTitle = FormatUtil.getString("am.webclient.730availabilitytitleforPDF",new String[] { (String) map.get("timeperiod") , ((String) map.get("resourcename")).replace("\"", "'"),
							(String) map.get("downtimeheading") });
			}
                        reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");

			List downtimesummary = (List) map.get("downtimesummary");
			// An empty summary yields one row with a localized message and dashes; the loop then
			// runs zero times, so that row stays.
			Object[][] data = new Object[downtimesummary.size()][4];
			if (downtimesummary.size() == 0) {
				data = new Object[1][4];
				data[0] = new Object[] {FormatUtil.getString("am.webclient.730availabilityPDF.downtime"), "-", "-", "-" };
			}
			for (int i = 0; i < downtimesummary.size(); i++) {
				Properties row = (Properties) downtimesummary.get(i);
				String note = null;
				// A missing reason shows as "-". Downtime is shown as stored, while uptime and
				// interval go through formatDT, and any of those three being missing throws.
				if (row.get("Downtime_Reason") != null) {
					note = row.get("Downtime_Reason").toString();
				} else {
					note = "-";
				}
				data[i] = new Object[] { row.get("downtime").toString(), FormatUtil.formatDT(row.get("uptime").toString()),
						FormatUtil.formatDT(row.get("interval").toString()), note };
			}

			Object[] colNames = { "From", "To", "Duration", "Downtime_Reason" };
		
			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			
			
			// The LinkedHashMap keeps these English labels in the order listed. Values are used as
			// stored, except the uptime, unmanaged and scheduled percentages, which get "%"
			// appended; a missing one of those shows "null%".
			Map firstTable=new LinkedHashMap();
			firstTable.put("Total Downtime",monDowntimeSummary.get("totaldowntime"));
			firstTable.put("Total Downtime Percentage",monDowntimeSummary.get("DowntimePercentage"));
			firstTable.put("Total Uptime Percentage",monDowntimeSummary.get("uptimepercentage")+"%");
			firstTable.put("Mean Time To Repair (MTTR)",monDowntimeSummary.get("mttr"));
			firstTable.put("Mean Time Between Failures (MTBF)",monDowntimeSummary.get("mtbf"));
			firstTable.put("Total Unmanaged Time",monDowntimeSummary.get("UnManagedTime"));
			firstTable.put("Total Unmanaged Time Percentage",monDowntimeSummary.get("UnManagedPercentage")+"%");
			firstTable.put("Total Scheduled Downtime",monDowntimeSummary.get("ScheduledTime"));
			firstTable.put("Total Scheduled Downtime Percentage",monDowntimeSummary.get("ScheduledPercentage")+"%");
			
			// Build-downtime rows are added unless the global flag
			// am.not.include.build.downtime.report is true.
			if(!DBUtil.getGlobalConfigValueasBoolean("am.not.include.build.downtime.report")){
				firstTable.put(FormatUtil.getString("am.reporttab.availablityreport.totalunmonitored.time.text"),monDowntimeSummary.get("TotalBuildDowntime"));
				firstTable.put(FormatUtil.getString("am.reporttab.availablityreport.totalunmonitored.percentage.text"),monDowntimeSummary.get("TotalBuildDowntimePercentage")+"%");
			}
			
			// The history list is dereferenced only when the history table is shown, so it may be
			// absent when am.availability.report.hide.downtime.history is true.
			List downtimehistory = (List) map.get("downtimehistory");
			
			if (!DBUtil.getGlobalConfigValueasBoolean("am.availability.report.hide.downtime.history")) {
				// Row 0 holds localized headers and history entry i-1 goes to row i, so three
				// history entries give a four-row table.
				Object[][] tb2Data = new Object[downtimehistory.size() + 1][5];
				tb2Data[0] = new Object[] { FormatUtil.getString("am.webclient.historydata.options.text"), FormatUtil.getString("am.webclient.historydata.uptime.text")+" %", 
						FormatUtil.getString("am.webclient.historydata.totaldown.text"), FormatUtil.getString("am.webclient.historydata.capmttr.text"),
						FormatUtil.getString("am.webclient.historydata.capmtbf.text") };
				for (int i = 1; i <= downtimehistory.size(); i++) {
					Properties prop = (Properties) downtimehistory.get(i - 1);
					tb2Data[i] = new Object[] { prop.getProperty("period"), prop.getProperty("uptimepercentage"), prop.getProperty("totaldowntime"),
							prop.getProperty("mttr"), prop.getProperty("mtbf") };
				}

				reportMap.put("TYPE-6-SecondTable", tb2Data);
				reportMap.put("TYPE-6-SecondTableTitle", FormatUtil.getString("am.webclient.historydata.monitordowntimehistory.text"));
			}

			reportMap.put("TYPE-6-FirstTable", (Object) firstTable);
			reportMap.put("TYPE-6-FirstTableTitle", FormatUtil.getString("am.webclient.historydata.mondown.text"));

				System.out.println("reportMap "+reportMap);
			
			// Template 6 receives the graph and the intervals table as arguments, and both extra
			// tables through reportMap.
			JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 6);

			JasperExportManager.exportReportToPdfStream(jp, out);
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Exports a summary with template 7, whose content comes from the image list, attribute names
	 * and size strings placed in reportMap; the table passed is a single fixed one-column row.
	 */
	public static boolean summaryReport(Map map, OutputStream out) throws Exception {

		String reportName = "summary";

		Map reportMap = new HashMap();
		
		try {
			String strTime = map.get("strTime").toString();
			String endTime = map.get("endTime").toString();
			String reportTitle = (String) map.get("heading");
			String availabilityImage = (String) map.get("timeseriesImage");
			availabilityImage = new File(availabilityImage).toURL().toString();
			// images and attrinames are cast to ArrayList, so any other List type makes the cast
			// throw and the method return false.
			ArrayList images = (ArrayList) map.get("images");
			ArrayList attnames = (ArrayList) map.get("attrinames");


			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");
			reportMap.put("images", images);
			reportMap.put("attnames", attnames);
			reportMap.put("urlseq",(String) map.get("urlsequence"));
			reportMap.put("sizeofdisk",(String) map.get("sizeofdisk"));
			reportMap.put("sizeofseq",(String) map.get("sizeofseq"));
			
			// Graph parameters hold the localized summary heading, the time series image URL,
			// width 500 and height 165.
			String[] graphParams = new String[] { FormatUtil.getString("am.reporttab.monsummary.text"), availabilityImage , "500" , "165"};
			Object[][] displayColumns = { { "CREATIONTIME", "Creation Time", "mt", "100", "100", String.class } };
			Object[][] data = new Object[1][1];
			data[0] = new Object[] { "Monitor" };

			Object[] colNames = { "CREATIONTIME" };

			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			
			System.out.println("reportMap "+reportMap);
			JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 7);

			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Exports one attribute's history with template 8 in two shapes. Period "14" lists raw polled
	 * values; any other period lists archived minimum, maximum, average and, for counters, total.
	 * Both add a second table naming the resource, monitor type and time range.
	 */
	public static boolean sevenThirtyAttributeReport(Map map, OutputStream out) throws Exception {

		String reportName = "seven30";

		Map reportMap = new HashMap();
		
		try {

			String attributeImage = (String) map.get("Image");


			attributeImage = new File(attributeImage).toURL().toString();
			// isCounterAttribute must be a Boolean present in the map; null fails on unboxing and
			// the method returns false.
			boolean isCounterAttribute = (Boolean) map.get("isCounterAttribute");
			String[] graphParams = new String[] { FormatUtil.getString("am.webclient.730attribute.graphheading"), attributeImage, "700" , "230" };
			String unit = (String) map.get("unit");
			String reportTitle = "SevenThirtyAttribute Report ";
			String period = (String) map.get("period");

			// Period "14" reads rawdata, not data, and needs COLLECTIONTIME as a Long and VALUE as
			// an Integer; other numeric types fail the cast.
			if ((period != null) && period.equals("14")) //No I18N
			{
				Object[][] displayColumns = { { "ARCHIVEDTIME", FormatUtil.getString("am.webclient.historydata.time.text"), "mt", "200", "100", String.class },
				                                { "MinimumValue",  FormatUtil.getString("Value")+" "+unit, "mt", "200", "100", String.class } };
				reportTitle = FormatUtil
						.getString("webclient.performance.reports.header", new String[] { FormatUtil.getString((String) map.get("monitortype")), ((String) map.get("resourcename")).replace("\"", "'") });
				reportMap.put("ReportTitle", reportTitle);
				reportMap.put("ReportName", reportName);
				reportMap.put("ReportType", "pdf");
				Object[] colNames = { "ARCHIVEDTIME", "MinimumValue" };
				List dataList = (List) map.get("rawdata");
				int size = dataList.size();
				Object[][] data = new Object[size][2];
				for (int i = 0; i < size; i++) {
					Properties row = (Properties) dataList.get(i);
					data[i] = new Object[] { String.valueOf(new Date((Long) row.get("COLLECTIONTIME"))),
							String.valueOf(((Integer) row.get("VALUE")).intValue()) };
				}

				DefaultTableModel tm = new DefaultTableModel(data, colNames);

				// Each of the two rows is replaced by a four-element array: headers in row 0, and
				// the resource name, monitor type, and start and end Dates in row 1.
				Object[][] tb2Data = new Object[2][7];
				tb2Data[0] = new Object[] { FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"),
				                              FormatUtil.getString("am.reporttab.attributereport.name.text") , 
				                              FormatUtil.getString("am.webclient.historydata.capfrom.text") ,
				                              FormatUtil.getString("am.webclient.historydata.capto.text") };
				// In this branch starttime and endtime must be Date objects.
				tb2Data[1] = new Object[] { ((String) map.get("resourcename")).replace("\"", "'"), map.get("monitortype"), ((Date) map.get("starttime")).toString(),
						((Date) map.get("endtime")).toString() };
				reportMap.put("TYPE-8-SecondTable", tb2Data);
				reportMap.put("TYPE-8-SecondTableTitle", "");
				
				System.out.println("reportMap in "+reportMap);
				JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 8);
				
				JasperExportManager.exportReportToPdfStream(jp, out);
			} else {
				Object[][] displayColumns;
				if(isCounterAttribute) {
					displayColumns = new Object[][] { { "ARCHIVEDTIME", FormatUtil.getString("am.webclient.historydata.time.text"), "mt", "200", "100", String.class },
							{ "MinimumValue", FormatUtil.getString("am.webclient.common.minimum.text")+" "+unit, "mt", "200", "100", String.class }, { "MaximumValue", FormatUtil.getString("am.webclient.common.maximum.text")+" "+unit, "mt", "200", "100", String.class },
							{ "AverageValue", FormatUtil.getString("am.webclient.common.average.text")+" "+unit, "mt", "200", "100", String.class }, { "TotalValue", FormatUtil.getString("am.webclient.common.total.text")+" "+unit, "mt", "200", "100", String.class } };
				} else {
					displayColumns = new Object[][] { { "ARCHIVEDTIME", FormatUtil.getString("am.webclient.historydata.time.text"), "mt", "200", "100", String.class },
														{ "MinimumValue", FormatUtil.getString("am.webclient.common.minimum.text")+" "+unit, "mt", "200", "100", String.class },
														{ "MaximumValue", FormatUtil.getString("am.webclient.common.maximum.text")+" "+unit, "mt", "200", "100", String.class },
														{ "AverageValue" , FormatUtil.getString("am.webclient.common.average.text")+" "+unit, "mt", "200", "100", String.class } };
				}

				// With period "4" the title casts starttime and endtime to Date, so in that case
				// they must be Dates, even though the second table further on also accepts Long
				// values.
				if("4".equals(period))
				{
					reportTitle = FormatUtil
							.getString("am.webclient.730attributetitleforPDF.customtime", new String[] { (String) map.get("monitortype"), ((String) map.get("resourcename")).replace("\"", "'"),
									((Date) map.get("starttime")).toString(), ((Date) map.get("endtime")).toString() });
				}
				else
				{
					reportTitle = FormatUtil
							.getString("am.webclient.730attributetitlePDF", new String[] { (String) map.get("periodvalue") , (String) map.get("monitortype"), ((String) map.get("resourcename")).replace("\"", "'")
									 });
				}
				reportMap.put("ReportTitle", reportTitle);
				reportMap.put("ReportName", reportName);
				reportMap.put("ReportType", "pdf");

				// The counter case adds TotalValue, and each row below then carries five cells;
				// the model takes its column count from colNames.
				Object[] colNames = { "ARCHIVEDTIME", "MinimumValue", "MaximumValue", "AverageValue" };
				if(isCounterAttribute) {
					colNames = new Object[] { "ARCHIVEDTIME", "MinimumValue", "MaximumValue", "AverageValue", "TotalValue" };
				}

				List dataList = (List) map.get("data");
				int size = dataList.size();
				Object[][] data = new Object[size][4];
				for (int i = 0; i < size; i++) {
					Properties row = (Properties) dataList.get(i);
					if (isCounterAttribute) {
						// Archived time must be a Long; minimum, maximum and total must be Longs
						// and average a Double. Each is turned into a string, the time through
						// Date.toString.
						data[i] = new Object[] { String.valueOf(new Date((Long) row.get("ARCHIVEDTIME"))), String.valueOf(((Long)row.get("MINVALUE")).longValue()), String.valueOf(((Long)row.get("MAXVALUE")).longValue()),
								String.valueOf(((Double)row.get("AVGVALUE")).doubleValue()), String.valueOf(((Long)row.get("TOTALVALUE")).longValue())};
					} else {
						data[i] = new Object[] { String.valueOf(new Date((Long) row.get("ARCHIVEDTIME"))), String.valueOf(((Long)row.get("MINVALUE")).longValue()), String.valueOf(((Long)row.get("MAXVALUE")).longValue()),
								String.valueOf(((Double)row.get("AVGVALUE")).doubleValue())};
					}
				}

				DefaultTableModel tm = new DefaultTableModel(data, colNames);

				// Header row and value row each hold eight entries once replaced: name, monitor
				// type, from, to, minimum, maximum and overall average, and the percentile.
				Object[][] tb2Data = new Object[2][8];
				tb2Data[0] = new Object[] { FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"), FormatUtil.getString("am.reporttab.attributereport.name.text"),
						FormatUtil.getString("am.webclient.historydata.capfrom.text"), FormatUtil.getString("am.webclient.historydata.capto.text"), FormatUtil.getString("am.webclient.common.minimum.average.text")+" "+unit,
						FormatUtil.getString("am.webclient.common.maximum.average.text")+" "+unit, FormatUtil.getString("am.webclient.common.average.text")+" "+unit,
						FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text")};
				String startTime = new String();
				String endTime = new String();
				String nfpercentvalue = "-";
				// Start and end times may be Long milliseconds or Date objects; a missing value
				// takes the Date path and fails there on toString.
				if(map.get("starttime") != null && (map.get("starttime") instanceof Long)){
					startTime = new Date((Long)map.get("starttime")).toString();
				}else{
					startTime = ((Date) map.get("starttime")).toString();
				}
				if(map.get("endtime") != null && (map.get("endtime") instanceof Long)){
					endTime = new Date((Long)map.get("endtime")).toString();
				}else{
					endTime = ((Date) map.get("endtime")).toString();
				}
				// The percentile must be a String when present; a missing, null or empty value
				// shows "-".
				if(map.containsKey("nfpercentval") && map.get("nfpercentval") != null && !"".equalsIgnoreCase((String)map.get("nfpercentval"))){
					nfpercentvalue = (String)map.get("nfpercentval");
				}
				tb2Data[1] = new Object[] { ((String) map.get("resourcename")).replace("\"", "'"), map.get("monitortype"), startTime,
						endTime,map.get("minavgval"),map.get("maxavgval"),map.get("avgvalue"),nfpercentvalue};
				reportMap.put("TYPE-8-SecondTable", tb2Data);
				reportMap.put("TYPE-8-SecondTableTitle", "");

				
				System.out.println("reportMap in "+reportMap);
				JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 8);
				JasperExportManager.exportReportToPdfStream(jp, out);
			}
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Lists every polled value of one attribute, with date and time in separate columns, exported
	 * with template 8 and a second table of resource, type and range; negative or missing values
	 * appear as "-".
	 */
	public static boolean showPollDataReport(Map map, OutputStream out) throws Exception {

		String reportName = "showPollData";

		Map reportMap = new HashMap();
		// Used only to parse a value and test its sign; the displayed value stays the original
		// string.
		DecimalFormat format = new DecimalFormat("##.##"); //No I18N
		try {

			String attributeImage = (String) map.get("Image");
			attributeImage = new File(attributeImage).toURL().toString();
			String[] graphParams = new String[] { FormatUtil.getString("am.webclient.730attribute.graphheading"), attributeImage , "700" , "230"};
			String unit = (String) map.get("unit");
			String reportTitle = "AttributePolledData Report ";
			Object[][] displayColumns = { 
					{ "Date", FormatUtil.getString("am.webclient.historydata.date.text"), "mt", "200", "100", String.class },
					{ "Time", FormatUtil.getString("am.webclient.historydata.time.text"), "mt", "200", "100", String.class },
				    { "Value",  FormatUtil.getString("am.webclient.historydatareport.value.text")+" "+unit, "mt", "200", "100", String.class } };
				// Both times must be Long milliseconds; a missing one fails when new Date unboxes
				// it.
				Long strTime = (Long) map.get("starttime");
				Long endTime  = (Long) map.get("endtime");
				String strTimeFormated = FormatUtil.formatDT(strTime+"");
				String endTimeFormated = FormatUtil.formatDT(endTime+"");
				reportTitle = (String)map.get("monitortype")+" - "+FormatUtil
							.getString("am.webclient.historydatareport.polledDataheading.text", new String[] { ((String) map.get("resourcename")).replace("\"", "'"),
									new Date(strTime).toString(), new Date(endTime).toString() });
				reportMap.put("ReportTitle", reportTitle);
				reportMap.put("ReportName", reportName);
				reportMap.put("ReportType", "pdf");
				Object[] colNames = { "Date", "Time", "Value" };
				List dataList = (List) map.get("rawdata");
				int size = dataList.size();
				Object[][] data = new Object[size][3];
				for (int i = 0; i < size; i++) {
					Properties row = (Properties) dataList.get(i);
					String completeDate = FormatUtil.formatDT((String.valueOf(row.get("COLLECTIONTIME"))));
					// The formatted date-time is split two characters before its first colon, so
					// "X 10:15" gives date "X " and time "10:15". Text with no colon makes the
					// index negative, substring throws, and the report fails.
					String date = completeDate.substring(0,completeDate.indexOf(":")-2);
					String time = completeDate.substring(completeDate.indexOf(":")-2);
					String value = String.valueOf(row.get("VALUE"));
					// Only the sign is checked: "-12" or "-" becomes "-", while "12.5" is shown
					// unchanged. A value with no leading number, including the text "null", throws
					// ParseException and fails the report.
					if ("-".equals(value) || format.parse(value).doubleValue() < 0) {
						value = "-";
					}
					data[i] = new Object[] { date, time, value };
				}

				DefaultTableModel tm = new DefaultTableModel(data, colNames);

				Object[][] tb2Data = new Object[2][4];
				tb2Data[0] = new Object[] { FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"),
				                              FormatUtil.getString("am.reporttab.attributereport.name.text") , 
				                              FormatUtil.getString("am.webclient.historydata.capfrom.text") ,
				                              FormatUtil.getString("am.webclient.historydata.capto.text") };
				tb2Data[1] = new Object[] { ((String) map.get("resourcename")).replace("\"", "'"), map.get("monitortype"), 
						new Date(strTime).toString(), new Date(endTime).toString() };
				reportMap.put("TYPE-8-SecondTable", tb2Data);
				reportMap.put("TYPE-8-SecondTableTitle", "");

				
				System.out.println("reportMap in "+reportMap);
				JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 8);

				JasperExportManager.exportReportToPdfStream(jp, out);
	} catch (Exception e) {
		System.out.println(" Error " + e);
		e.printStackTrace();
		return false;
	}
	return true;
}
	
    /**
     * Compares several series of one attribute in a single table, one column per series, under a
     * graph whose width grows with the series count, exported with template 9.
     */
    public static boolean individualURLandComparisionReport(Map map, OutputStream out) throws Exception {

        String reportName = "seven30";

        Map reportMap = new HashMap();
        
        String ghead = (String) map.get("graphheading");		
		// The fallback heading is looked up before the try, so a failure here reaches the caller
		// instead of returning false.
		if(ghead == null)ghead = FormatUtil.getString("am.webclient.730attribute.graphheading");
        try {
        	String attributeImage = (String) map.get("Image");
        	attributeImage = new File(attributeImage).toURL().toString();
            String unit = (String) map.get("unit");
            List dataList = (List) map.get("data");
            List pdfdata = (List) map.get("pdfdata");
            List resids = (List) map.get("resids");
            String attid = (String) map.get("attID");
            
            int sizeofurls = dataList.size();
            int size = pdfdata.size(); 
            // There is one column for the time plus one per entry of dataList; each entry is a
            // list whose index 1 holds the display name and index 0 the key used to find its
            // values in pdfdata.
            Object[][] displayColumns = new Object[sizeofurls+1][6] ;
            
            for(int k=0;k<sizeofurls+1;k++){
            	if(k==0){
            		displayColumns[k][0]="ARCHIVEDTIME";
            		displayColumns[k][1]=FormatUtil.getString("am.webclient.historydata.time.text");
            	}else{
            		ArrayList l1 = (ArrayList) dataList.get(k-1);
            		displayColumns[k][0] = "sd"+k;
            		// Series columns get ids sd1, sd2 and so on, with headings numbered by
            		// position and the name trimmed by getTrimmedText to 30 characters; with three
            		// series the ids are ARCHIVEDTIME, sd1, sd2, sd3.
            		displayColumns[k][1] = k+"."+FormatUtil.getTrimmedText((String)l1.get(1),30);
            	}
            	displayColumns[k][2]= "mt";
            	displayColumns[k][3]= "200";
            	displayColumns[k][4]= "100";
            	displayColumns[k][5]= String.class;
            }
            String reportTitle = "Comparision Report ";
            String period = (String) map.get("period");
            
            // Attribute id "410" titles include the resource name; other ids pass monitortype and
            // an empty resource. Period "4" uses the custom-time title with starttime and endtime,
            // which must then be Date objects.
            if((attid != null) && attid.equalsIgnoreCase("410")){
            	if("4".equals(period)) {
    				reportTitle = FormatUtil.getString("am.webclient.730attributetitleforPDF.customtime", new String[] { (String) map.get("monitortype"),
    						(String) map.get("resourcename"),((Date) map.get("starttime")).toString(), ((Date) map.get("endtime")).toString() });
    			}
    			else {
    				reportTitle = FormatUtil
    						.getString("am.webclient.730attributetitlePDF", new String[] { (String) map.get("periodvalue") , (String) map.get("monitortype"), (String) map.get("resourcename") });
    			}
            }else{
            	if ("4".equals(period)) {
            		   reportTitle = FormatUtil.getString("am.webclient.730attributetitleforPDF.customtime", 
            		                                      new String[] { (String) map.get("monitortype"),"", ((Date) map.get("starttime")).toString(), ((Date) map.get("endtime")).toString() });
            		} else 
            		  reportTitle = FormatUtil.getString("am.webclient.urlattributetitlePDF", new String[] { (String) map.get("periodvalue"), (String) map.get("monitortype") }); 
            }
            // Period "14" replaces whichever title was chosen with the heading from the map.
            if("14".equals(period))
            {
                reportTitle=(String)map.get("heading");
            }
            
            
            
        	reportMap.put("ReportTitle", reportTitle);
            reportMap.put("ReportName", reportName);
            reportMap.put("ReportType", "pdf");
            reportMap.put("size", sizeofurls);
            reportMap.put("attid", attid);
            // Outside period "14" the graph width rises by 1000 for every five series: up to 5
            // gives 1100, 12 gives 3100, and more than 40 gives 9100. Period "14" keeps 600.
            String width="600";
            if(!"14".equals(period) && sizeofurls <= 5) {
            	width = "1100";
            }
            else if(!"14".equals(period) && sizeofurls > 5 && sizeofurls <= 10){
            	width="2100";
            }
            else if(!"14".equals(period) && sizeofurls > 10 && sizeofurls <= 15){
            	width="3100";
            }
            else if(!"14".equals(period) && sizeofurls > 15 && sizeofurls <= 20 ){
            	width="4100";
            }
            else if(!"14".equals(period) && sizeofurls > 20 && sizeofurls <= 25 ){
            	width="5100";
            }
            else if(!"14".equals(period) && sizeofurls > 25 && sizeofurls <= 30 ){
            	width="6100";
            }
            else if(!"14".equals(period) && sizeofurls > 30 && sizeofurls <= 35 ){
            	width="7100";
            }
            else if(!"14".equals(period) && sizeofurls > 35 && sizeofurls <= 40 ){
            	width="8100";
            }
            else if(!"14".equals(period)  && sizeofurls > 40 ){
            	width="9100";
            }
            String[] graphParams = new String[] { ghead, attributeImage, width , (String)map.get("height") };
            
            
            
            // Column names repeat the ids given to displayColumns, in the same order.
            Object[] colNames = new Object[sizeofurls+1];
            
            for(int k=0;k<sizeofurls+1;k++){
            	if(k==0)
            		colNames[k]="ARCHIVEDTIME";
            	else
            		colNames[k]="sd"+k;
            }
            // Each row holds the archived time followed by the average value of every URL
            Object[][] data = new Object[size][sizeofurls+1];
            
            
            for(int i=0;i<pdfdata.size();i++) {
              
                ArrayList a1 =(ArrayList)pdfdata.get(i);
               
               // Each pdfdata entry holds the time in milliseconds as a Long at index 0, followed
               // by maps from series key to a Properties carrying AVGVALUE.
               long archivedTime = (Long)a1.get(0);
               data[i][0] = String.valueOf(new Date(archivedTime));
               
               for(int k=1;k<a1.size();k++){
                    // Column m+1 belongs to dataList entry m; a series key missing from the map
                    // shows as "-".
                    for(int m=0;m<dataList.size();m++){
	                    ArrayList q1 = (ArrayList)dataList.get(m);
                        String key = (String)q1.get(0);
                        HashMap h1 = (HashMap)a1.get(k);
                        String avgvalues = null;
                        Properties p1 = (Properties)h1.get(key);
                        if(p1 != null){
                          avgvalues = p1.getProperty("AVGVALUE"); //No I18N 
                        }
                        else
                            avgvalues = "-"; //No I18N
                        data[i][m+1]=avgvalues;
                    }
               }
               
            }
            
            DefaultTableModel tm = new DefaultTableModel(data, colNames);
            
			// Only attribute "410" adds the second table; a missing start or end time appears
			// there as the text "null".
			if ((attid != null) && attid.equalsIgnoreCase("410")) {
				Object[][] tb2Data = new Object[2][4];
				tb2Data[0] = new Object[] { FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"),   // No I18N
						FormatUtil.getString("am.reporttab.attributereport.name.text"),                             // No I18N
						FormatUtil.getString("am.webclient.historydata.capfrom.text"),							    // No I18N
						FormatUtil.getString("am.webclient.historydata.capto.text") };                              // No I18N
				tb2Data[1] = new Object[] { map.get("resourcename"),                                                // No I18N
						map.get("monitortype"), ((map.get("starttime")) != null) ? ((Date) map.get("starttime")).toString() : "null", // No I18N
						((map.get("endtime")) != null) ? ((Date) map.get("endtime")).toString() : "null" }; //No I18N
				reportMap.put("TYPE-8-SecondTable", tb2Data);                                                        // No I18N 
				reportMap.put("TYPE-8-SecondTableTitle", "");                                                        // No I18N 
 
			}

            
            System.out.println("reportMap in "+reportMap);
            // Template 9 is the same number attributeReport uses; reportMap here also carries the
            // series count as size and the attribute id.
            JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 9);

            JasperExportManager.exportReportToPdfStream(jp, out);
		} catch (Exception e) {
            System.out.println(" Error " + e);
            e.printStackTrace();
            return false;
        }
        return true;
}

}
