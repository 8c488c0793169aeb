package com.adventnet.appmanager.reportbook.generation.datafetchers.downstream;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.TimePeriodDTO;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.export.data.dto.DataBlockType;
import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.data.dto.content.metainfo.ReportMetaProperty;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataCell;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataRow;
import com.calvodex.appmanager.export.data.dto.content.tabular.Header;
import com.calvodex.appmanager.export.data.dto.content.tabular.TabularData;
import com.calvodex.appmanager.export.excel.core.ExcelGenerationContext;
import com.calvodex.appmanager.export.excel.core.ExcelReportGenerator;
import com.calvodex.appmanager.export.excel.utils.ExcelLayoutBuilder;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DownstreamReportUtil {

	public static final String SERVER_TYPE = "ServerType"; // NO OUTPUTENCODING
	public static final String APP = "APP"; // NO OUTPUTENCODING
	public static final String DB = "DB"; // NO OUTPUTENCODING
	public static final String AVERAGE = "AVERAGE"; // NO OUTPUTENCODING
	public static final String RESID = "RESID"; // NO OUTPUTENCODING
	public static final String RESOURCEID = "RESOURCEID"; // NO OUTPUTENCODING
	public static final String DISPLAYNAME = "DISPLAYNAME"; // NO OUTPUTENCODING
	public static final String SERVER_CPU_UTILIZATION = "cpu"; // NO OUTPUTENCODING
	public static final String SERVER_MEMORY_UTILIZATION = "mem"; // NO OUTPUTENCODING
	public static final String MSSQL_TOTAL_LOG_SIZE = "3129"; // NO OUTPUTENCODING
	public static final String MSSQL_LOG_USED_SIZE = "3130"; // NO OUTPUTENCODING
	public static final String MSSQL_TOTAL_DATA_SIZE = "3128"; // NO OUTPUTENCODING
	public static final String MSSQL_DATA_USED_SIZE = "3856"; // NO OUTPUTENCODING
	public static final String ORACLE_ASM_STORAGE_UTILIZATION = "2968"; // NO OUTPUTENCODING
	public static final String ORACLE_TABLESPACE_STORAGE_UTILIZATION = "2446"; // NO OUTPUTENCODING
	public static final String MSSQL_DISPLAYNAME_KEY = "PK_D_MSSQL"; // NO OUTPUTENCODING
	public static final String ORACLE_DISPLAYNAME_KEY = "PK_D_ORACLE"; // NO OUTPUTENCODING
	public static final String S_NO = "S.No";
	public static final String MONITOR_GROUP = "Monitor Group";
	public static final String SERVER_CPU = "Server_CPU";
	public static final String SERVER_MEMORY = "Server_Memory";
	public static final String DB_CPU = "DB_CPU";
	public static final String DB_MEMORY = "DB_Memory";
	public static final String MSSQL_STORAGE_UTIL = "MSSQL_StorageUtil";
	public static final String ORACLE_ASM_STORAGE_UTIL = "OracleASM_StorageUtil";
	public static final String ORACLE_TABLESPACE_STORAGE_UTIL = "OracleTablespace_StorageUtil";

	/**
	 * Map of Display Names for Columns in the report, in column order
	 */

	private static final Map<String, String> HEADER_DISPLAY_NAMES = new LinkedHashMap<>();
	// Static block to initialize the display names
	static {
		// Insertion order here fixes the column order of the report, since a LinkedHashMap keeps
		// it and the headers are built by iterating this map.
		HEADER_DISPLAY_NAMES.put(S_NO, FormatUtil.getString("am.report.downstream.serial.num"));
		HEADER_DISPLAY_NAMES.put(MONITOR_GROUP, FormatUtil.getString("am.report.downstream.monitor.group.name"));
		HEADER_DISPLAY_NAMES.put(SERVER_CPU, FormatUtil.getString("am.report.downstream.app.cpu.util.percent"));
		HEADER_DISPLAY_NAMES.put(SERVER_MEMORY, FormatUtil.getString("am.report.downstream.app.mem.util.percent"));
		HEADER_DISPLAY_NAMES.put(DB_CPU, FormatUtil.getString("am.report.downstream.db.cpu.util.percent"));
		HEADER_DISPLAY_NAMES.put(DB_MEMORY, FormatUtil.getString("am.report.downstream.db.mem.util.percent"));
		HEADER_DISPLAY_NAMES.put(MSSQL_STORAGE_UTIL, FormatUtil.getString("am.report.downstream.db.util.percent"));
		HEADER_DISPLAY_NAMES.put(ORACLE_ASM_STORAGE_UTIL, FormatUtil.getString("am.report.downstream.oracle.db.asm.util.percent"));
		HEADER_DISPLAY_NAMES.put(ORACLE_TABLESPACE_STORAGE_UTIL, FormatUtil.getString("am.report.downstream.oracle.db.tablespace.util.percent"));

	}

	/**
	 * This returns the shared static map itself, so any caller that modifies it changes the
	 * columns of every later report.
	 */
	public static Map<String, String> getDisplayNamesForColumns() {
		return HEADER_DISPLAY_NAMES;
	}

	/**
	 * This method fetches Custom Field values for a given list of Group IDs
	 * @param monitorGroupIDs
	 * @return
	 */

	public static Map<Long, String> getCustomFieldValuesForResourceIDs(List<Long> monitorGroupIDs) {
		Map<Long, String> customFields = new HashMap<>();
		// The IN clause gets one placeholder per group ID, so the list size must match the number
		// of values bound below.
		String customFieldQuery = getQueryToGetCustomFieldValueForMonitors(monitorGroupIDs.size());
		PreparedStatement customFieldStatement = null;
		ResultSet customFieldResultSet = null;

		try {
			// Prepare the statement with the query
			customFieldStatement = AMConnectionPool.getPreparedStatement(customFieldQuery);
			// Set the parameter for the query once, it has to be added separately
			customFieldStatement.setString(1, SERVER_TYPE);

			// Bind the monitor group IDs to the IN clause
			for (int index = 0; index < monitorGroupIDs.size(); index++) {
				// The query's first placeholder is the custom field name, so the group IDs bind
				// from index 2 onward; an ID list of size n fills placeholders 2 through n+1.
				customFieldStatement.setLong(index + 2, monitorGroupIDs.get(index));
			}

			try {
				// Execute the query and process the results
				customFieldResultSet = AMConnectionPool.executeQuery(customFieldStatement);
				
				while (customFieldResultSet.next()) {

					// Get the RESOURCEID and the CUSTOMFIELD (Server Type) from the result set and put it in the map
					long resourceID = customFieldResultSet.getLong(RESOURCEID);
					String serverType = customFieldResultSet.getString(SERVER_TYPE);
					// A resource with more than one matching value keeps only the last row read,
					// because put overwrites the earlier one.
					customFields.put(resourceID, serverType);
				}

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("DownstreamReportUtil::getCustomFieldValuesForResourceIDs()::" + "Error while executing query statement to get the custom fields::" + monitorGroupIDs + "::Exception: " + e);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DownstreamReportUtil::getCustomFieldValuesForResourceIDs()::" + "Error while preparing query statement to get the custom fields::" + monitorGroupIDs + "::Exception: " + e);
		}
		// Close the resources after query execution
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(customFieldResultSet, customFieldStatement);
		}
		// The map is never null; it is empty when the query fails or no resource has a ServerType
		// value.
		return customFields;
	}

	/**
	 * This method fetches the Display Names for the given List of Monitor Group
	 * @param monitorGroupIDs
	 * @param mgDisplayNameMap
	 */

	public static void getDisplayNameForMonitorGroups(List<Long> monitorGroupIDs, Map<Long, String> mgDisplayNameMap) {
		String mgListQuery = getQueryToGetMonitorGroupDisplayNames(monitorGroupIDs.size());
		PreparedStatement mgListStatement = null;
		ResultSet mgListResultSet = null;
		try {
			// Prepare the statement with the query
			mgListStatement = AMConnectionPool.getPreparedStatement(mgListQuery);

			// Bind the monitor group IDs to the IN clause
			for (int index = 0; index < monitorGroupIDs.size(); index++) {
				// Here the IN clause is the only set of placeholders, so IDs bind from index 1,
				// unlike the custom field query.
				mgListStatement.setLong(index + 1, monitorGroupIDs.get(index));
			}

			try {
				// Execute the query and process the results
				mgListResultSet = AMConnectionPool.executeQuery(mgListStatement);
				
				while (mgListResultSet.next()) {

					// Get the RESOURCEID and the DISPLAYNAME from the result set and put it in the map
					long resourceID = mgListResultSet.getLong(RESOURCEID);
					String displayName = mgListResultSet.getString(DISPLAYNAME);
					mgDisplayNameMap.put(resourceID, displayName);
				}

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("DownstreamReportUtil::getDisplayNameForMonitorGroups()::" + "Error while executing query statement to get the monitor group list::" + monitorGroupIDs + "::Exception: " + e);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DownstreamReportUtil::getDisplayNameForMonitorGroups()::" + "Error while preparing query statement to get the monitor group list::" + monitorGroupIDs + "::Exception: " + e);
		}

		// Close the resources after query execution
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(mgListResultSet, mgListStatement);
		}
	}

	/**
	 * Constructs a SQL query to retrieve the display names of monitor groups based on the provided group IDs.
	 * @param size The number of monitor group IDs to include in the query.
	 * @return A SQL query string that selects the display names of monitor groups from the AM_ManagedObject table.
	 */
	public static String getQueryToGetMonitorGroupDisplayNames(int size) {
		// Rows come back sorted by display name, which only matters if the caller's map keeps
		// insertion order.
		return "SELECT " + RESOURCEID + ", " + DISPLAYNAME + " FROM AM_ManagedObject WHERE TYPE='HAI' AND RESOURCEID " + DBQueryUtil.getInPreparedStmt(size) + " ORDER BY DISPLAYNAME ASC";
	}

	/**
	 * Constructs a SQL query to retrieve the custom field values for monitors based on the provided group IDs.
	 * @param size The number of monitor group IDs to include in the query.
	 * @return A SQL query string that selects the resource ID and the corresponding value of the custom field "ServerType".
	 */
	public static String getQueryToGetCustomFieldValueForMonitors(int size) {
		//@formatter:off
		return "SELECT l." + RESOURCEID + ", t.VALUE AS " + SERVER_TYPE + 
				" FROM AM_MYFIELDS_LISTDATA l " + 
				"JOIN AM_MYFIELDS_METADATA m ON l.FIELDID = m.FIELDID " + 
				"JOIN AM_MYFIELDS_TEMPLATEDATA t ON l.VALUEID = t.VALUEID AND l.FIELDID = t.FIELDID " + 
				"WHERE m.DISPLAYNAME = ? AND l." + RESOURCEID + DBQueryUtil.getInPreparedStmt(size);
		//@formatter:on
	}

	/**
	 * This method builds the tabular report data from mgReportValues and mgDisplayNameMap and generates the Excel workbook
	 *
	 * @param mgReportValues
	 * @param mgDisplayNameMap
	 * @param timePeriods
	 * @param reportContext
	 * @return the generated workbook, or null on error
	 */

	public static XSSFWorkbook prepareReportData(Map<Long, Map<String, Map<String, Object>>> mgReportValues, Map<Long, String> mgDisplayNameMap, List<TimePeriodDTO> timePeriods, ReportContext reportContext) {
		try {
			// Get the report data as a POJO using TabularData interface
			TabularData reportData = getReportDataAsPOJO(mgReportValues, mgDisplayNameMap, timePeriods, reportContext);

			// Create the report data block (TABLE type) from the TabularData
			ReportDataBlock reportDataBlock = new ReportDataBlock<>(FormatUtil.getString("am.report.downstream.report"), DataBlockType.TABLE, reportData);
			//@formatter:off
			// Build the ExcelGenerationContext using the data blocks and the report properties
			ExcelGenerationContext context = ExcelLayoutBuilder.builder()
				.addSheet(FormatUtil.getString("am.webclient.anomaly.reported.message"))
				.setColumnWidth(0, 1800)
				.setDefaultColumnWidth(8000)
				.addDataBlock(reportDataBlock, "TABLE", true)
				.addMetaProperties(getReportProperties("am.report.downstream.report",reportContext.getStartTime(), reportContext.getEndTime()))
				.build();
			//@formatter:on
			// Generate the report
			ExcelReportGenerator excelReportGenerator = new ExcelReportGenerator(context);
			return excelReportGenerator.generateReport();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DownstreamReportUtil::prepareReportData()::" + "Error while preparing report data::Exception: " + e);
		}
		// Callers must handle null, which is returned when building the table or generating the
		// workbook throws.
		return null;
	}

	/**
	 * This method prepares the report data by iterating through the mgReportValues and mgDisplayNameMap to create one data row per monitor group
	 *
	 * @param mgReportValues
	 * @param mgDisplayNameMap
	 * @param timePeriods
	 * @param reportContext
	 * @return TabularData, or null on error
	 */

	// Prepare the report data as a POJO using TabularData interface
	private static TabularData getReportDataAsPOJO(Map<Long, Map<String, Map<String, Object>>> mgReportValues, Map<Long, String> mgDisplayNameMap, List<TimePeriodDTO> timePeriods, ReportContext reportContext) {
		try {
			Map<String, String> headerDisplayNames = DownstreamReportUtil.getDisplayNamesForColumns();
			// Create a TabularData builder
			TabularData.Builder reportDataBuilder = TabularData.builder();

			// Generate the headers with necessary sub-headers
			headerDisplayNames.forEach((key, label) -> {
				try {
					//@formatter:off
					Header.Builder headerBuilder = Header.builder().key(key).label(label);
					// Add subheaders based on time periods, excluding the main headers
					if (!S_NO.equalsIgnoreCase(key) && !MONITOR_GROUP.equalsIgnoreCase(key)) {
						List<Header> subHeaders =  timePeriods.stream()
								.map(tp -> new Header(key + "_" + tp.getDisplayName(), tp.getDisplayName()))
								.collect(Collectors.toList());
						headerBuilder.addSubHeaders(subHeaders);
					}
					reportDataBuilder.addHeader(headerBuilder.build());
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("DownstreamReportUtil::getReportDataAsPOJO()::" + "Error while preparing report data for header::" + key + "::Exception: " + e);
				}
			});
			// Collect the headers in the order they were added to the report data
			reportDataBuilder.headerOrder(DownstreamReportUtil.getHeaderOrderList(reportDataBuilder.build().getHeaders()));

			// Create a DataRow for each monitor group and add it to the report data
			int counter = 1;
			for (Map.Entry<Long, Map<String, Map<String, Object>>> entry : mgReportValues.entrySet()) {
				Map<String, Map<String, Object>> monitorGroupMap = entry.getValue();
				DataRow dataRow = new DataRow();
				monitorGroupMap.entrySet().stream().forEach(mgEntry -> {
					try {
						String header = mgEntry.getKey();
						Map<String, Object> monthlyData = mgEntry.getValue();
						for (Map.Entry<String, Object> dataEntry : monthlyData.entrySet()) {
							try {
								String monthYear =dataEntry.getKey();
								Object value =dataEntry.getValue();
								if(value instanceof Double) {
									// Doubles are rounded to two decimals, for example 45.678
									// becomes 4568 hundredths and then 45.68; other value types
									// pass through unchanged.
									value = (double) Math.round(((Double) value).doubleValue()*100)/100; //Round to two decimals
								}
								// Add a header and data cell to the data row
								dataRow.addCell(header+"_"+monthYear, DataCell.of(value));
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.debug("DownstreamReportUtil::getReportDataAsPOJO()::" + "Error while processing data for header::" + header + "::SubHeaderValues::" + dataEntry + "::Exception: " + e);
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("DownstreamReportUtil::getReportDataAsPOJO()::" + "Error while processing data for header::" + mgEntry.getKey() + "::Exception: " + e);
					}
				});

				// A group missing from the display name map gets a null name cell instead of
				// failing the row.
				dataRow.addCell(MONITOR_GROUP, DataCell.of(mgDisplayNameMap.get(entry.getKey())));
				// Serial numbers follow the iteration order of mgReportValues and start at 1.
				dataRow.addCell(S_NO, DataCell.of(counter++));

				reportDataBuilder.addDataRow(dataRow);
			}
			return reportDataBuilder.build();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DownstreamReportUtil::getReportDataAsPOJO()::" + "Error while preparing report data::Exception: " + e);
		}
		// Null is returned only when building the table fails outside the per-header and per-cell
		// handlers.
		return null;
	}

	/**
	 * This method creates a list of header keys from a list of header objects
	 * @param headerList
	 * @return List of Header Keys
	 */
	public static List<String> getHeaderOrderList(List<Header> headerList) {
		List<String> headerOrder = new ArrayList<>();
		for (Header header : headerList) {
			// Only leaf headers go into the order; a header with sub-headers is replaced by its
			// leaves, recursively, so nested levels flatten depth first.
			if (header.getSubHeaders() != null && !header.getSubHeaders().isEmpty()) {
				// If the header has sub-headers, recursively add their keys
				headerOrder.addAll(getHeaderOrderList(header.getSubHeaders()));
			} else {
				headerOrder.add(header.getKey());
			}
		}
		return headerOrder;
	}

	/**
	 * This method updates the max value in the map for a given period and value.
	 * @param period
	 * @param value
	 * @param map
	 */
	static void setMaxValueInMap(String period, Double value, Map<String, Object> map) {
		// Only the larger value is kept for each period, for example 40.0 then 55.5 leaves 55.5;
		// stored values must be Double or the cast fails.
		map.merge(String.valueOf(period), value, (oldValue, newValue) -> Math.max((Double) oldValue, (Double) newValue));
	}


	/**
	 * Add current value to map of lists of values for a given period and monitor
	 * @param period
	 * @param displayName
	 * @param value
	 * @param map
	 */
	static void addCurrentValueToMap(String period, String displayName, Double value, Map<String, Map<String, List<Double>>> map) {
		// Inner map and list are created on first use, so repeated calls for the same period and
		// name collect every value in order.
		map.computeIfAbsent(period, k -> new HashMap<>()).computeIfAbsent(displayName, k -> new ArrayList<>()).add(value);
	}

	/**
	 * This method computes the average value for each period and monitor in utilMap,
	 * and appends "displayName := average" to the finalMap entry of that period.
	 *
	 * @param utilMap
	 * @param finalMap
	 */

	static void appendDBNameAndAvgValueToMap(Map<String, Map<String, List<Double>>> utilMap, Map<String, Object> finalMap) {
		utilMap.forEach((period, valuesMap) -> {
			valuesMap.forEach((displayName, value) -> {
				// An empty value list averages to 0 rather than failing.
				Double averageValue = value.stream().mapToDouble(Double::doubleValue).average().orElse(0);
				// Several names in the same period are joined with newlines into one string, for
				// example "db1 := 12.35" followed by a newline and "db2 := 40.0"; the average is
				// rounded to two decimals first.
				finalMap.merge(period, displayName + " := " + (double) Math.round(averageValue.doubleValue() * 100) / 100, (oldValue, newValue) -> oldValue + "\n" + newValue); // NO OUTPUTENCODING
			});
		});
	}

	/**
	 * This method returns a list of ReportMetaProperty objects representing the properties of a report.
	 *
	 * @param reportName
	 * @param startTime
	 * @param endTime
	 * @return List of ReportMetaProperty
	 */
	public static List<ReportMetaProperty> getReportProperties(String reportName, long startTime, long endTime) {
		//@formatter:off
		// Create a list of ReportMetaProperty objects representing the properties of the report
		List<ReportMetaProperty> metaProperties = new ArrayList<>();
		// The report name stays in the metadata even if formatting the times later fails.
		metaProperties.add(new ReportMetaProperty("Report Name", FormatUtil.getString(reportName)));
		AMLog.debug("DownstreamReportUtil::getReportProperties()::"+"Report Name::"+reportName + " Start Time::" +startTime + " End Time::"+endTime);
		try {
			String startTimeStr = FormatUtil.formatDateTimeWithZoneID(startTime);
			String endTimeStr = FormatUtil.formatDateTimeWithZoneID(endTime);
			metaProperties.add(new ReportMetaProperty("Report Period", startTimeStr + " - " + endTimeStr));
			String generatedOn = FormatUtil.formatDateTimeWithZoneID(System.currentTimeMillis());
			metaProperties.add(new ReportMetaProperty("Report Generated at", generatedOn));
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DownstreamReportUtil::getReportProperties()::" + "Exception while formatting report period::" + e.getMessage());
		}
		//@formatter:on
		return metaProperties;
	}
}
