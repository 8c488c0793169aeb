/*
 * Builds a two-sheet Excel workbook that summarises, for each monitor group, the CPU and memory
 * use of its application and database servers and the processes that broke CPU or memory limits,
 * then writes it to a file under the report files folder. generateReport drives the whole flow. It
 * reads the config and request parameters, resolves group display names and collects child
 * servers. It loads each server's SiteRole and server type and builds a ReportTree of attribute
 * statistics. It then fills the instance maps in a fixed order, and the two sheet builders read
 * those maps. Counts, statistics and process text are shared only through maps keyed by monitor
 * group ID or server resource ID.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.nciipcreport;

import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherStrategy;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.DataMatrix;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.DataMatrixAxesKey;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportNode;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportTree;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.TimePeriodDTO;
import com.adventnet.appmanager.reportbook.generation.datafetchers.downstream.DownstreamReportUtil;
import com.adventnet.appmanager.reportbook.generation.helpers.AttributeDataFetcherHelper;
import com.adventnet.appmanager.reportbook.generation.helpers.querybuilders.AttributeSummaryQueryBuilder;
import com.adventnet.appmanager.reportbook.model.Argument;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.HierarchyLevel;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LevelFilter;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.export.data.dto.DataBlockType;
import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.data.dto.content.metainfo.ReportMetaProperty;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataCell;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataRow;
import com.calvodex.appmanager.export.data.dto.content.tabular.TabularData;
import com.calvodex.appmanager.export.excel.core.ExcelGenerationContext;
import com.calvodex.appmanager.export.excel.core.ExcelReportGenerator;
import com.calvodex.appmanager.export.excel.utils.ExcelLayoutBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The inherited fetcher, passed in through super(fetcher), supplies both the custom config
 * (hierarchy levels, time split) and the named arguments that getThresholdFilter and
 * getFilterValues search.
 */
public class NCIIPCReportDataFetcher extends DataFetcherStrategy {

    public NCIIPCReportDataFetcher(Fetcher fetcher) {
		super(fetcher);
	}
	/**
	 * Set by generateReport and read by getReportProperties for the report period. If
	 * getReportProperties ran before generateReport, the null dereference would be caught there
	 * and only the first three properties would be returned.
	 */
	private ReportContext reportContext = null;
    /**
     * Filled by DownstreamReportUtil.getDisplayNameForMonitorGroups. Its key order becomes the row
     * order of both sheets, because generateReport rebuilds the group ID list from keySet(). Its
     * size is reported as the number of applications.
     */
    Map<Long, String> mgDisplayNameMap = new LinkedHashMap<>();
    /**
     * Monitor group ID to counts under the keys "PR", "DR", "Standby" and "Total". Only servers
     * typed APP that have a non-blank SiteRole are counted.
     */
    Map<Long, Map<String, Integer>> currentServerCount = new HashMap<>();
    /**
     * The eight statistic maps hold, per monitor group, the largest value seen over all its
     * servers and time periods for one attribute and stat. A missing key means no data, and the
     * sheet shows "-" instead of a number.
     */
    Map<Long, Double> serverAppCPUAvgData = new HashMap<>();
    Map<Long, Double> serverAppCPUPeakData = new HashMap<>();
    Map<Long, Double> serverAppMemoryAvgData = new HashMap<>();
    Map<Long, Double> serverAppMemoryPeakData = new HashMap<>();
    /**
     * DB counterparts of the APP maps above. They are filled by the same merge-with-max rule, but
     * only from servers whose server type is "DB".
     */
    Map<Long, Double> serverDBCPUAvgData = new HashMap<>();
    Map<Long, Double> serverDBCPUPeakData = new HashMap<>();
    Map<Long, Double> serverDBMemoryAvgData = new HashMap<>();
    Map<Long, Double> serverDBMemoryPeakData = new HashMap<>();
    /**
     * Server resource ID to a text block: a "Server: host(ip):" line followed by one bullet line
     * per breaching process. Filled by getServerProcessUtilizationData.
     */
    Map<Long, String> serverProcessUtil = new HashMap<>();
    /**
     * Monitor group ID to the newline-joined process blocks of its DB servers. It is built from
     * serverProcessUtil, so it stays empty unless that map was filled first.
     */
    Map<Long, String> monitorGroupServerProcessUtil = new HashMap<>();
    
    /**
     * Key is the column key used with DataRow.addCell; value is the localized header text.
     * Insertion order defines column order through headerOrder.
     */
    private static final Map<String, String> APP_HEADER_DISPLAY_NAMES = new LinkedHashMap<>();
    private static final Map<String, String> DB_HEADER_DISPLAY_NAMES = new LinkedHashMap<>();
    /**
     * Default 70, overwritten from the fetcher arguments on each generateReport call. In this
     * class the value is only printed in the Threshold column; nothing compares utilisation
     * against it.
     */
    private int appThreshold = 70;
    private int dbThreshold = 70;
    private static final String MISSING_DATA_PLACEHOLDER = "-";
    private static final String EMPTY_STRING = "";
    
    static {		
        // Static initialisers run once at class load, so the header texts are resolved through
        // FormatUtil.getString at that moment and reused by every report.
        APP_HEADER_DISPLAY_NAMES.put("S.No", FormatUtil.getString("am.report.downstream.serial.num"));
		APP_HEADER_DISPLAY_NAMES.put("Application Name", FormatUtil.getString("ApplName"));
		APP_HEADER_DISPLAY_NAMES.put("Server Count", FormatUtil.getString("Current Server Count"));
		APP_HEADER_DISPLAY_NAMES.put("Avg CPU Util", FormatUtil.getString("Avg. % CPU Utilization on Application Nodes"));
		APP_HEADER_DISPLAY_NAMES.put("Peak CPU Util", FormatUtil.getString("Peak % CPU Utilization on Application Nodes"));
		APP_HEADER_DISPLAY_NAMES.put("Avg Mem Util", FormatUtil.getString("Avg. % Memory Utilization on Application Nodes"));
		APP_HEADER_DISPLAY_NAMES.put("Peak Mem Util", FormatUtil.getString("Peak % Memory Utilization on Application Nodes"));
		APP_HEADER_DISPLAY_NAMES.put("Threshold", FormatUtil.getString("Threshold Benchmark % (CPU, Memory)"));
    }

    static {
		DB_HEADER_DISPLAY_NAMES.put("S.No", FormatUtil.getString("am.report.downstream.serial.num"));
		DB_HEADER_DISPLAY_NAMES.put("Application Name", FormatUtil.getString("ApplName"));
		DB_HEADER_DISPLAY_NAMES.put("Avg CPU Util",FormatUtil.getString("Avg. % CPU Utilization on Database Nodes"));
		DB_HEADER_DISPLAY_NAMES.put("Peak CPU Util", FormatUtil.getString("Peak % CPU Utilization on Database Nodes"));
		DB_HEADER_DISPLAY_NAMES.put("Avg Mem Util", FormatUtil.getString("Avg. % Memory Utilization on Database Nodes"));
		DB_HEADER_DISPLAY_NAMES.put("Peak Mem Util", FormatUtil.getString("Peak % Memory Utilization on Database Nodes"));
		DB_HEADER_DISPLAY_NAMES.put("Threshold", FormatUtil.getString("Threshold Benchmark % (CPU, Memory and Processes)"));
		// Only the DB sheet has this column. Its counts come from the window returned by
		// ReportsPeriodUtil.getTimeStamp in getServerProcessUtilizationData, not from the report
		// context's start and end times.
		DB_HEADER_DISPLAY_NAMES.put("Process Util", FormatUtil.getString("Process Threshold Breach Count (Last 30 Days)"));
	}
    
    @Override
    public Object generateReport(ReportContext reportContext) {
		try{
            
            this.reportContext = reportContext;
			AMLog.info("NCIIPCReportDataFetcher::generateReport()::Starting report generation for NCIIPC Report Data Fetcher::ReportContext: " + reportContext);
			
            // A config of any other type throws ClassCastException here, which the outer catch
            // wraps in a RuntimeException.
            AttributeSummaryCustomConfig customConfig = (AttributeSummaryCustomConfig) fetcher.getCustomConfig();
			List<HierarchyLevel> hierarchyLevels = customConfig.getHierarchyLevels();
			AMLog.info("NCIIPCReportDataFetcher::generateReport()::Hierarchy Level Collection: " + hierarchyLevels);
			
			// With no levels the method returns before validating parameters, so no file is
			// written.
			if (hierarchyLevels == null || hierarchyLevels.isEmpty()) {
				AMLog.debug("NCIIPCReportDataFetcher::generateReport()::No hierarchy levels defined in the configuration.");
				return null;
			}
			
            AttributeSummaryCustomConfig.TimeSplit timeSplit = customConfig.getTimeSplit();
            // These periods are passed into processHierarchyLevel. Each period can add its own
            // cells to a server's DataMatrix.
            List<TimePeriodDTO> timePeriods = AttributeDataFetcherHelper.extractTimePeriods(reportContext, timeSplit);
            AMLog.info("DownstreamReportDataFetcher::generateReport()::Time Periods: " + timePeriods);

            Map<String, Object> requestParams = reportContext.getRequestParams();
			// Required; a missing or empty value aborts with IllegalArgumentException, which the
			// outer catch rethrows wrapped.
			String haIDs = (String) requestParams.get("monitorGroupParam");
			if (haIDs == null || haIDs.isEmpty()) {
				AMLog.debug("DownstreamReportDataFetcher::generateReport()::HAID is not provided in the request parameters.");
				throw new IllegalArgumentException("HAID is not provided in the request parameters.");
			}
            
            String outPutFilePath = (String) requestParams.get("outputFilePath");
            if (outPutFilePath == null || outPutFilePath.trim().isEmpty()) {
                AMLog.debug("NCIIPC::generateReport()::Output file path is not provided in the request parameters.");
                throw new IllegalArgumentException("Output file path is not provided in the request parameters.");
            }

            // Missing or non-integer arguments fall back to 70 (see getThresholdFilter).
            appThreshold = getThresholdFilter("appThresholdBenchmark", 70);
            dbThreshold = getThresholdFilter("dbThresholdBenchmark", 70);

			List<Long> monitorGroupIDs = Arrays.asList(AMSecurityUtil.getLongArray(haIDs));
			// Groups are resolved into mgDisplayNameMap. From here on, rows are produced for its
			// keys rather than for the raw request IDs.
			DownstreamReportUtil.getDisplayNameForMonitorGroups(monitorGroupIDs, mgDisplayNameMap);
			if (!mgDisplayNameMap.isEmpty()) {
				monitorGroupIDs = new ArrayList<>(mgDisplayNameMap.keySet());	
				// Only the first hierarchy level is used, both for the child-server filters and
				// for attribute processing.
				HierarchyLevel rootLevel = hierarchyLevels.get(0);
                List<LevelFilter> levelFilters = rootLevel.getLevelFilters();
				List<Long> allChildResourceIds = new ArrayList<>();
				// Returns monitor group ID to child server IDs and also adds every child ID into
				// allChildResourceIds. That filled list is what the two custom-field lookups and
				// the tree processing query.
				Map<Long, List<Long>> serverMapping = AttributeDataFetcherHelper.getChildIdsForAllMGs(monitorGroupIDs, levelFilters, allChildResourceIds);
				
				// SiteRole comes from this class's own query, while server type comes from
				// DownstreamReportUtil. Both maps are keyed by server resource ID and may lack
				// entries for servers without the field.
				Map<Long, String> siteRoleValues = getCustomFieldValuesForResourceIDs(allChildResourceIds);
				Map<Long, String> serverTypeValues = DownstreamReportUtil.getCustomFieldValuesForResourceIDs(allChildResourceIds);
			
				ReportTree serverDataTree = new ReportTree();
				// With no child servers at all, nothing is computed or written and the method
				// falls through to return null.
				if (!serverMapping.isEmpty()) {
					// Builds one ReportNode per server. Each node carries an attribute DataMatrix
					// and properties such as HOSTNAME and IPADDRESS, which the next steps read.
					AttributeDataFetcherHelper.processHierarchyLevel(rootLevel, allChildResourceIds, timePeriods, serverDataTree, reportContext, new HashMap<>());
					AMLog.info("DownstreamReportDataFetcher::getServerCPUMemoryData()::Server Level Tree after processing attributes: " + serverDataTree);
                    // Order matters: getServerCPUMemoryData copies process text from
                    // serverProcessUtil, so getServerProcessUtilizationData must run before it.
                    // The sheet builders must run after all three.
                    getCurrentServerCount(serverMapping, siteRoleValues, serverTypeValues);
                    getServerProcessUtilizationData(allChildResourceIds, serverDataTree);
                    getServerCPUMemoryData(serverDataTree, serverMapping, serverTypeValues);
                    TabularData appSheetData = getAppReportData(monitorGroupIDs);
                    TabularData dbSheetData = getDBReportData(monitorGroupIDs);
                    ReportDataBlock reportDataBlock = new ReportDataBlock<>("APP Server Data", DataBlockType.TABLE, appSheetData);
                    ReportDataBlock reportDataBlock2 = new ReportDataBlock<>("DB Server Data", DataBlockType.TABLE, dbSheetData);
                    // Sheet "APP" gets the application table and sheet "DB" the database table.
                    // Both use the same default width, with a narrower first (serial number)
                    // column.
                    ExcelGenerationContext context = ExcelLayoutBuilder.builder()
							.addSheet("APP")
							.setDefaultColumnWidth(8000)
							.setColumnWidth(0, 1800) // Set column width for "S.No"
                            .addDataBlock(reportDataBlock, "TABLE", true)
							.addSheet("DB")
							.setDefaultColumnWidth(8000)
							.setColumnWidth(0, 1800) // Set column width for "S.No"
                            .addDataBlock(reportDataBlock2, "TABLE", true)
							.addMetaProperties(getReportProperties()).build();
					ExcelReportGenerator excelReportGenerator = new ExcelReportGenerator(context);
                    // Resolves the caller-supplied path inside the report files folder; the file
                    // and any missing parent directories are created before writing.
                    File opFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER, outPutFilePath, true);
					if (!opFile.exists()) {
                        if( !opFile.getParentFile().exists()) {
                            opFile.getParentFile().mkdirs();
                        }
                        opFile.createNewFile();
                    }
					XSSFWorkbook wb = excelReportGenerator.generateReport();
					// A failure while writing is printed but not rethrown, so the method still
					// returns normally.
					try (FileOutputStream outputStream = new FileOutputStream(opFile)) {
						wb.write(outputStream);
					} catch (Exception e) {
						e.printStackTrace();
					}
                    AMLog.debug("NCIIPCReportDataFetcher::generateReport()::Report Data for NCIIPC Report generated successfully."+appSheetData+"::"+dbSheetData);
                    
                }
			}else{
                AMLog.debug("NCIIPCReportDataFetcher::generateReport()::No valid monitor groups found for the provided HAIDs::"+haIDs);
            }	
	
		}catch(Exception e){
			e.printStackTrace();
            AMLog.debug("NCIIPCReportDataFetcher::generateReport()::Exception while generating NCIIPC Report "+e.getMessage());
			throw new RuntimeException(e);
		}
		// Every normal path returns null; the workbook file is the only output.
		return null;
	}
    /**
     * Maps each resource ID to its "SiteRole" custom field value. It joins list data to field
     * metadata, matched by display name, and to template data for the value text. Despite the
     * parameter name, generateReport passes server resource IDs. If a resource has several rows,
     * the last one read wins. Errors are logged and whatever was read so far is returned.
     */
    public static Map<Long, String> getCustomFieldValuesForResourceIDs(List<Long> monitorGroupIDs) {
		Map<Long, String> customFields = new HashMap<>();
		String customFieldQuery = "SELECT l.RESOURCEID, t.VALUE AS SiteRole " +
				"FROM AM_MYFIELDS_LISTDATA l " +
				"JOIN AM_MYFIELDS_METADATA m ON l.FIELDID = m.FIELDID " +
				"JOIN AM_MYFIELDS_TEMPLATEDATA t ON l.VALUEID = t.VALUEID AND l.FIELDID = t.FIELDID " +
				"WHERE m.DISPLAYNAME = ? AND l.RESOURCEID"+DBQueryUtil.getInPreparedStmt(monitorGroupIDs.size());

		PreparedStatement customFieldStatement = null;
		ResultSet customFieldResultSet = null;
		try {
			customFieldStatement = AMConnectionPool.getPreparedStatement(customFieldQuery);
			// Placeholder 1 is the field display name, so the IDs are bound from position 2
			// onward.
			customFieldStatement.setString(1, "SiteRole");
            for(int index = 0; index < monitorGroupIDs.size(); index++) {
                customFieldStatement.setLong(index + 2, monitorGroupIDs.get(index));
            }
			
			try {
				customFieldResultSet = AMConnectionPool.executeQuery(customFieldStatement);
                
				while (customFieldResultSet.next()) {
					long resourceID = customFieldResultSet.getLong("RESOURCEID");
					String serverType = customFieldResultSet.getString("SiteRole");
					customFields.put(resourceID, serverType);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("DownstreamReportUtil::getCustomFieldValuesForResourceIDs()::Error while executing query statement to get the custom fields::"+monitorGroupIDs+"::Exception: " + e);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DownstreamReportUtil::getCustomFieldValuesForResourceIDs()::Error while preparing query statement to get the custom fields::"+monitorGroupIDs+"::Exception: " + e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(customFieldResultSet, customFieldStatement);
		}
		return customFields;
	}

    /**
     * For each group, counts APP servers by SiteRole. Total includes every APP server with a
     * non-blank role, even an unrecognised one. Example: roles PR, PR, DR and QA give Total 4, PR
     * 2, DR 1 and no Standby key. Each group gets at least a Total entry, even 0. A failure in one
     * group is logged and skips only that group.
     */
    private void getCurrentServerCount(Map<Long, List<Long>> serverMapping, Map<Long, String> siteRoleValues, Map<Long, String> serverTypeValues) {
        for (Map.Entry<Long, List<Long>> entry : serverMapping.entrySet()) {
			try {
				Long mgID = entry.getKey();
				List<Long> serverIDs = entry.getValue();
                Map<String, Integer> typeCountMap = new HashMap<>();
                Integer totalServerCount = 0;
				for (Long serverID : serverIDs) {
					String siteRole = siteRoleValues.get(serverID);
					String serverType = serverTypeValues.get(serverID);
					// Both values must be non-blank and the type must be exactly "APP"; DB servers
					// and untyped servers are only logged.
					if (StringUtils.isNoneBlank(siteRole, serverType)  && "APP".equals(serverType)) {
						totalServerCount++;
                        if ("PR".equals(siteRole)) {
                            typeCountMap.put("PR", typeCountMap.getOrDefault("PR", 0) + 1);
                        } else if ("DR".equals(siteRole)) {
                            typeCountMap.put("DR", typeCountMap.getOrDefault("DR", 0) + 1);
                        } else if ("Standby".equals(siteRole)) {
                            typeCountMap.put("Standby", typeCountMap.getOrDefault("Standby", 0) + 1);
                        } else {
                            AMLog.info("NCIIPCReportDataFetcher::getCurrentServerCount()::Unknown SiteRole value::" + siteRole + "::for ResourceID::" + serverID);
                        }	
					} else {
						AMLog.info("NCIIPCReportDataFetcher::getCurrentServerCount()::SiteRole or ServerType is blank or not APP for ResourceID::" + serverID + "::SiteRole::" + siteRole + "::ServerType::" + serverType);
					}
				}
                // Always stored, so formatServerCountDisplay shows "Total: 0" for a group with no
                // qualifying servers rather than an empty cell.
                typeCountMap.put("Total", totalServerCount);
				currentServerCount.put(mgID, typeCountMap);
			} catch (Exception e) {
                e.printStackTrace();
				AMLog.debug("NCIIPCReportDataFetcher::getCurrentServerCount()::Exception while calculating server counts for monitor group::" + entry.getKey() + "::Exception: " + e.getMessage());
			}
		}
    }

    /**
     * For each group and each of its servers found in the tree, DB servers first contribute their
     * process text. Every cell of the server's DataMatrix is then folded into the matching group
     * map with Math::max. The group figure is therefore the maximum over servers and time periods,
     * not a mean. Example: two APP servers with average CPU 40 and 55 give the group an average
     * CPU of 55.
     */
    private void getServerCPUMemoryData(ReportTree serverDataTree, Map<Long, List<Long>> serverMapping, Map<Long, String> serverTypeValues) {
        try {    
            
            for (Map.Entry<Long, List<Long>> entry : serverMapping.entrySet()) {
                try {
                    Long mgID = entry.getKey();
                    List<Long> serverIDs = entry.getValue();
                    
                    for (Long serverID : serverIDs) {
                        String serverType = serverTypeValues.get(serverID);
                        // Servers with no node in the tree (no attribute data processed)
                        // contribute neither statistics nor process text.
                        ReportNode node = serverDataTree.getNode(serverID);
                        if (node != null) {
                            DataMatrix attributesData = node.getAttributeData();
                            if ("DB".equals(serverType)) {
                                String processUtilData = serverProcessUtil.get(serverID);
                                if (processUtilData != null && !processUtilData.isEmpty()) {
                                    // Appends this server's block after those of earlier DB
                                    // servers in the same group, separated by a newline.
                                    String existingProcessUtilData = monitorGroupServerProcessUtil.getOrDefault(mgID, "");
                                    if (existingProcessUtilData.isEmpty()) {
                                        existingProcessUtilData = processUtilData;
                                    } else {
                                        existingProcessUtilData = existingProcessUtilData + "\n" + processUtilData;
                                    }
                                    monitorGroupServerProcessUtil.put(mgID, existingProcessUtilData);
                                }
                            } 

                            if(attributesData != null ) {
                                for (DataMatrixAxesKey matrixAxesKey : attributesData.keys()) {
                                    Double value = attributesData.get(matrixAxesKey);
                                    // Each key has "attribute" and "stat" axes. Only "cpu" and
                                    // "mem" are used. Peak means the 95th percentile stat and
                                    // average means the AVG stat, both matched by display name;
                                    // other stats are ignored.
                                    String attribute = (String) matrixAxesKey.get("attribute");
                                    String stat = (String) matrixAxesKey.get("stat");
                                    if ("APP".equals(serverType)) {
                                        if ("cpu".equals(attribute)) {
                                            if (AttributeSummaryQueryBuilder.StatType.PERCENTILE_95.getDisplayName().equals(stat)) {
                                                serverAppCPUPeakData.merge(mgID, value, Math::max);
                                            } else if (AttributeSummaryQueryBuilder.StatType.AVG.getDisplayName().equals(stat)) {
                                                serverAppCPUAvgData.merge(mgID, value, Math::max);
                                            }
                                        } else if ("mem".equals(attribute)) {
                                            if (AttributeSummaryQueryBuilder.StatType.PERCENTILE_95.getDisplayName().equals(stat)) {
                                                serverAppMemoryPeakData.merge(mgID, value, Math::max);
                                            } else if (AttributeSummaryQueryBuilder.StatType.AVG.getDisplayName().equals(stat)) {
                                                serverAppMemoryAvgData.merge(mgID, value, Math::max);
                                            }
                                        }
                                    } else if ("DB".equals(serverType)) {
                                        if ("cpu".equals(attribute)) {
                                            if (AttributeSummaryQueryBuilder.StatType.PERCENTILE_95.getDisplayName().equals(stat)) {
                                                serverDBCPUPeakData.merge(mgID, value, Math::max);
                                            } else if (AttributeSummaryQueryBuilder.StatType.AVG.getDisplayName().equals(stat)) {
                                                serverDBCPUAvgData.merge(mgID, value, Math::max);
                                            }
                                        } else if ("mem".equals(attribute)) {
                                            if (AttributeSummaryQueryBuilder.StatType.PERCENTILE_95.getDisplayName().equals(stat)) {
                                                serverDBMemoryPeakData.merge(mgID, value, Math::max);
                                            } else if (AttributeSummaryQueryBuilder.StatType.AVG.getDisplayName().equals(stat)) {
                                                serverDBMemoryAvgData.merge(mgID, value, Math::max);
                                            }
                                        }
                                    }else{
                                        AMLog.debug("NCIIPCReportDataFetcher::getServerCPUMemoryData()::Unknown ServerType::" + serverType + "::for ResourceID::" + serverID);
                                    }
                                }
                            }else{
                                AMLog.debug("NCIIPCReportDataFetcher::getServerCPUMemoryData()::No Attributes Data found for Server ResourceID::" + serverID);
                            }
                        } else {
                            AMLog.debug("NCIIPCReportDataFetcher::getServerCPUMemoryData()::No ReportNode found for Server ResourceID::" + serverID);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("NCIIPCReportDataFetcher::getServerCPUMemoryData()::Exception while fetching CPU and Memory data for monitor group::" + entry.getKey() + "::Exception: " + e.getMessage());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("NCIIPCReportDataFetcher::getServerCPUMemoryData()::Exception while fetching CPU and Memory data for servers::Exception: " + e.getMessage());
        }
        
    }
    /**
     * One row per group in the given order, numbered from 1. Statistic cells hold the group
     * maximum or "-" when no server supplied that statistic. An exception mid-loop keeps the rows
     * already added and returns them.
     */
    public TabularData getAppReportData(List<Long> monitorGroupIDs) {
		TabularData.Builder reportDataBuilder = TabularData.builder();

		try {
            APP_HEADER_DISPLAY_NAMES.forEach(reportDataBuilder::addHeader);
			reportDataBuilder.headerOrder(new ArrayList<>(APP_HEADER_DISPLAY_NAMES.keySet()));
			int serialNo = 1;
			for (Long mgID : monitorGroupIDs) {
				DataRow dataRow = new DataRow();
				dataRow.addCell("S.No", DataCell.of(serialNo++));
				dataRow.addCell("Application Name", mgDisplayNameMap.get(mgID));
				// Multi-line count text built by formatServerCountDisplay, or empty when the group
				// has no count map.
				dataRow.addCell("Server Count", formatServerCountDisplay(mgID));
				dataRow.addCell("Avg CPU Util", serverAppCPUAvgData.containsKey(mgID)? serverAppCPUAvgData.getOrDefault(mgID, 0.0D) : MISSING_DATA_PLACEHOLDER);
				dataRow.addCell("Peak CPU Util", serverAppCPUPeakData.containsKey(mgID)? serverAppCPUPeakData.getOrDefault(mgID, 0.0D) : MISSING_DATA_PLACEHOLDER);
				dataRow.addCell("Avg Mem Util", serverAppMemoryAvgData.containsKey(mgID)? serverAppMemoryAvgData.getOrDefault(mgID, 0.0D) : MISSING_DATA_PLACEHOLDER);
				dataRow.addCell("Peak Mem Util", serverAppMemoryPeakData.containsKey(mgID)? serverAppMemoryPeakData.getOrDefault(mgID, 0.0D) : MISSING_DATA_PLACEHOLDER);
				dataRow.addCell("Threshold", appThreshold);
				reportDataBuilder.addDataRow(dataRow);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("NCIIPCReportDataFetcher::getReportData()::Exception while preparing Report Data::Exception: " + e.getMessage());
		}

		return reportDataBuilder.build();
	}
	/**
	 * Same row layout as the APP sheet but read from the DB maps, with no server count. It adds
	 * the group's joined process text as the last column.
	 */
	public TabularData getDBReportData(List<Long> monitorGroupIDs) {
		TabularData.Builder reportDataBuilder = TabularData.builder();
		try {
			DB_HEADER_DISPLAY_NAMES.forEach(reportDataBuilder::addHeader);
			reportDataBuilder.headerOrder(new ArrayList<>(DB_HEADER_DISPLAY_NAMES.keySet()));
			int serialNo = 1;
			for (Long mgID : monitorGroupIDs) {
				DataRow dataRow = new DataRow();
				dataRow.addCell("S.No", serialNo++);
				dataRow.addCell("Application Name", mgDisplayNameMap.get(mgID));
				dataRow.addCell("Avg CPU Util", serverDBCPUAvgData.containsKey(mgID)? serverDBCPUAvgData.getOrDefault(mgID, 0.0D) : MISSING_DATA_PLACEHOLDER);
				dataRow.addCell("Peak CPU Util", serverDBCPUPeakData.containsKey(mgID) ? serverDBCPUPeakData.getOrDefault(mgID, 0.0D) : MISSING_DATA_PLACEHOLDER);
				dataRow.addCell("Avg Mem Util", serverDBMemoryAvgData.containsKey(mgID) ? serverDBMemoryAvgData.getOrDefault(mgID, 0.0D) : MISSING_DATA_PLACEHOLDER);
				dataRow.addCell("Peak Mem Util", serverDBMemoryPeakData.containsKey(mgID)  ? serverDBMemoryPeakData.getOrDefault(mgID, 0.0D) : MISSING_DATA_PLACEHOLDER);
				dataRow.addCell("Threshold", dbThreshold);
				// Groups with no breaching process on any DB server show "-".
				dataRow.addCell("Process Util", monitorGroupServerProcessUtil.getOrDefault(mgID, MISSING_DATA_PLACEHOLDER));
				reportDataBuilder.addDataRow(dataRow);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("NCIIPCReportDataFetcher::getReportData()::Exception while preparing Report Data::Exception: " + e.getMessage());
		}

		return reportDataBuilder.build();
	}
	/**
	 * Builds the sheet meta properties: name, description, application count, report period and
	 * generation time. An exception keeps the properties added so far.
	 */
	public List<ReportMetaProperty> getReportProperties() {
		List<ReportMetaProperty> metaProperties = new ArrayList<>();
		try {
			metaProperties.add(new ReportMetaProperty(FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"), FormatUtil.getString("NCIIPC Report")));
			metaProperties.add(new ReportMetaProperty(FormatUtil.getString("am.webclient.events.desc"), "Report containing DB server and App server data."));
			metaProperties.add(new ReportMetaProperty(FormatUtil.getString("Number of Applications Included"), String.valueOf(mgDisplayNameMap.size())));

			// Start and end are formatted as "MMM dd, yyyy" in the JVM default zone, while the
			// generation time uses FormatUtil's own zone formatting.
			String startTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(reportContext.getStartTime()), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MMM dd, yyyy"));
			String endTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(reportContext.getEndTime()), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MMM dd, yyyy"));
			
			metaProperties.add(new ReportMetaProperty(FormatUtil.getString("am.webclient.schedulereport.showschedule.reportperiod.text"), startTime + " - " + endTime));
			
			metaProperties.add(new ReportMetaProperty(FormatUtil.getString("am.webclient.reports.excel.generated.on"), FormatUtil.formatDateTimeWithZoneID(System.currentTimeMillis())));
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("NCIIPCReportDataFetcher::getReportProperties()::Exception while preparing Report Properties::Exception: " + e.getMessage());
		}
		return metaProperties;
	}
    /**
     * Counts, per server and process name, the raw samples whose CPU or memory exceeded the
     * configured process limits. Each server's counts become a text block in serverProcessUtil.
     * The limits are parsed integers concatenated into the SQL, and everything else is bound.
     * Errors are logged and leave any blocks built so far.
     */
    public void getServerProcessUtilizationData(List<Long> monitorIds, ReportTree serverDataTree){
        PreparedStatement ps = null;
        ResultSet rs = null;
        // The time window comes from this call, independently of the report context's period.
        long[] timeRange = ReportsPeriodUtil.getTimeStamp("2");
        long startTime = timeRange[0];
        long endTime = timeRange[1];

        List<String> processNames = getProcessNamesFilter();
        int cpuThreshold = getThresholdFilter("processCPUThreshold", 70);
        int memThreshold = getThresholdFilter("processMemoryThreshold", 70);
        String processNamesCondition = getProcessNamesCondition(processNames);
        try{    
            
            // Placeholder order is the server IDs, then start and end time, then one value per
            // process name. Example: 3 IDs and 2 names bind IDs at 1 to 3, start at 4, end at 5
            // and names at 6 and 7.
            String query = "SELECT RESOURCEID, PNAME,COUNT(PCPU) FROM AM_PROCESS_RAW_DATA WHERE RESOURCEID " + DBQueryUtil.getInPreparedStmt(monitorIds.size()) + " and (PCPU >" + cpuThreshold + " OR pmem > " + memThreshold + ") and COLLECTIONTIME >= ? and COLLECTIONTIME < ? " + processNamesCondition + " GROUP BY RESOURCEID,PNAME";

            ps = AMConnectionPool.getPreparedStatement(query);
            int index = 0;
            for(index = 0; index < monitorIds.size(); index++) {
                ps.setLong(index+1, monitorIds.get(index));
            }
            // After the loop, index equals monitorIds.size(), the last ID position, so it is
            // incremented before each later bind.
            index++;
            ps.setLong(index, startTime);
            index++;
            ps.setLong(index, endTime);
            for(String processName : processNames) {
                index++;
                // '~' in a process name filter stands for the LIKE wildcard
                ps.setString(index, processName.replace("~", "%"));
            }
            rs = AMConnectionPool.executeQuery(ps);
            
            while(rs.next()) {
                long resourceID = rs.getLong(1);
                String processName = rs.getString(2);
                int count = rs.getInt(3);
                // The first row for a server adds the "Server: host(ip):" header line, and later
                // rows append a newline and a bullet. Example block: "Server: hostA(ipA):\n• procA
                // - 12\n• procB - 3".
                String existingData = serverProcessUtil.getOrDefault(resourceID, "");
                String processData = "• " + processName + " - " + count;
                if(!existingData.isEmpty())
                    existingData = existingData + "\n";
                else{
                    ReportNode node = serverDataTree.getNode(resourceID);
                    // A server missing from the tree never gets a first entry, so every one of its
                    // rows keeps hitting this branch and is skipped.
                    if(node == null)
                        continue;
                    String hostName = node.getProperty("HOSTNAME");
                    String ipAddress = node.getProperty("IPADDRESS");
                    existingData = existingData + "Server: " + hostName + "(" + ipAddress + "):\n";
                }
                existingData = existingData + processData;
                serverProcessUtil.put(resourceID, existingData);
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("NCIIPCReportDataFetcher::getServerProcessUtilizationData()::Exception while fetching Process Utilization data for servers::Exception: " + e.getMessage());
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * One "PNAME LIKE ?" per name, joined with OR and ANDed onto the query. Example: two names
     * give " AND (PNAME LIKE ? OR PNAME LIKE ?) ". An empty list adds nothing, so all processes
     * are counted.
     */
    private String getProcessNamesCondition(List<String> processNames) {
        if (processNames.isEmpty()) {
            return EMPTY_STRING;
        }
        String likeConditions = String.join(" OR ", processNames.stream().map(name -> "PNAME LIKE ?").collect(Collectors.toList()));
        return " AND (" + likeConditions + ") ";
    }
	
    /**
     * Splits the comma list from the "processName" argument, trims each part and drops blanks.
     * Example: "a, ,~b~" gives ["a", "~b~"], later bound as "a" and "%b%". A null or blank
     * argument gives an empty list.
     */
    private List<String> getProcessNamesFilter() {
        String processNames = getFilterValues("processName");
        if(StringUtils.isNotBlank( processNames)) {
            return Arrays.stream(processNames.split(",")).map(String::trim).filter(StringUtils::isNotBlank).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
    /**
     * Returns the integer default value of the first argument with this name. It returns
     * defaultValue when no argument matches or the value does not parse; parseInt also throws
     * NumberFormatException for a null value.
     */
    private Integer getThresholdFilter(String argumentName, Integer defaultValue) {
        if (argumentName == null || argumentName.isEmpty())
            return defaultValue;
        List<Argument> arguments= fetcher.getArguments();
        for(Argument argument : arguments) {
            if(argumentName.equals(argument.getName())) {
                try {
                    return Integer.parseInt(argument.getDefaultValue());
                } catch (NumberFormatException e) {
                    AMLog.debug("NCIIPCReportDataFetcher::getThresholdFilter()::Invalid integer value for argument: " + argumentName + "::Value: " + argument.getDefaultValue());
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Returns the first matching argument's default value as stored, which may be null, or "" when
     * none matches.
     */
    private String getFilterValues(String argumentName) {
        if (argumentName == null || argumentName.isEmpty())
            return EMPTY_STRING;
        List<Argument> arguments= fetcher.getArguments();
        for(Argument argument : arguments) {
            if(argumentName.equals(argument.getName())) {
                return argument.getDefaultValue();
            }
        }
        return EMPTY_STRING;
    }
    /**
     * Returns "" only when the group has no count map. Otherwise it writes four lines, with
     * missing roles shown as 0. Example: Total 4, PR 2 and DR 1 give "Total: 4\nPR: 2\nDR:
     * 1\nStandby: 0".
     */
    private String formatServerCountDisplay(Long mgID) {
        Map<String, Integer> serverCounts = currentServerCount.getOrDefault(mgID, new HashMap<>());
        if( serverCounts.isEmpty()) {
            return "";
        }
        StringBuilder formattedCount = new StringBuilder();
        formattedCount.append("Total: ").append(serverCounts.getOrDefault("Total", 0));
        formattedCount.append("\nPR: ").append(serverCounts.getOrDefault("PR", 0));
        formattedCount.append("\nDR: ").append(serverCounts.getOrDefault("DR", 0));
        formattedCount.append("\nStandby: ").append(serverCounts.getOrDefault("Standby", 0));
        return formattedCount.toString();
    }
}
