/*
 * Builds a spreadsheet of resource usage for one or more monitor groups and writes it to a file
 * under the report folder, returning null instead of the data. generateReport reads the hierarchy
 * levels and time periods from the fetcher's config and parses the group ids from the request. It
 * then runs three collectors in a fixed order: server CPU and memory, MSSQL storage, and Oracle
 * ASM plus tablespace storage. Each collector gathers child resource ids for every group, fetches
 * attribute data for all of them into one tree, then splits the nodes back out per group and folds
 * them into a shared map of group id to metric key to values. The collectors read the
 * reportContext field, so it must be set before they run; the server step must come first because
 * it replaces a group's entry, while the other two merge into it.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.downstream;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherStrategy;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.DataMatrix;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.DataMatrixAxesKey;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportNode;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportTree;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.TimePeriodDTO;
import com.adventnet.appmanager.reportbook.generation.helpers.AttributeDataFetcherHelper;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.HierarchyLevel;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LevelFilter;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Relies on the fetcher passed to the superclass constructor for its custom config; the report
 * context is kept in a field for the length of each call.
 */
public class DownstreamReportDataFetcher extends DataFetcherStrategy {

    public DownstreamReportDataFetcher(Fetcher fetcher) {
        super(fetcher);
    }

    /**
     * Holds the context of the current generateReport call so the collectors can pass it on to
     * processHierarchyLevel. It stays null until generateReport runs, and each call overwrites it.
     */
    private ReportContext reportContext = null;


    /**
     *  Here the function is not returning the report data, instead writing the report to a file
     */
    @Override
    public Object generateReport(ReportContext reportContext) {
        // Returns null whether the report was written or skipped for lack of hierarchy levels. A
        // failure is rethrown, so callers can tell it apart from success.
        long startTime = System.currentTimeMillis();
        try {
            // Must be set before any collector below runs, because they read this field instead of
            // taking the context as a parameter.
            this.reportContext = reportContext;

            // monitorGroupID -> metric key (e.g. Server_CPU) -> values
            Map<Long, Map<String, Map<String, Object>>> mgReportValues = new HashMap<>();
            // Group id to display name. The util call below fills it, and it is also passed to the
            // workbook builder. Whether any metrics are collected at all depends on this map being
            // non-empty after that call.
            Map<Long, String> mgDisplayNameMap = new HashMap<>();
            // Read the report configuration
            AMLog.info("DownstreamReportDataFetcher::generateReport()::Starting report generation for Downstream Report Data Fetcher::ReportContext: " + reportContext);
            // The cast assumes this fetcher is always configured with an
            // AttributeSummaryCustomConfig. Any other config type throws here, and the outer catch
            // rethrows it.
            AttributeSummaryCustomConfig customConfig = (AttributeSummaryCustomConfig) fetcher.getCustomConfig();
            // The first level is treated as the root, and its child levels are later looked up by
            // position.
            List<HierarchyLevel> hierarchyLevels = customConfig.getHierarchyLevels();
            AMLog.info("DownstreamReportDataFetcher::generateReport()::Hierarchy Level Collection: " + hierarchyLevels);
            // Returns before the group list is read, so a config without levels produces no file
            // even when groups are given.
            if (hierarchyLevels == null || hierarchyLevels.isEmpty()) {
                AMLog.debug("DownstreamReportDataFetcher::generateReport()::No hierarchy levels defined in the configuration.");
                // Return null in case of no hierarchy levels
                return null;
            }
            AttributeSummaryCustomConfig.TimeSplit timeSplit = customConfig.getTimeSplit();
            // The same list of periods goes to every collector and to the workbook builder, so all
            // categories share one set of periods.
            List<TimePeriodDTO> timePeriods = AttributeDataFetcherHelper.extractTimePeriods(reportContext, timeSplit);
            AMLog.info("DownstreamReportDataFetcher::generateReport()::Time Periods: " + timePeriods);
            Map<String, Object> requestParams = reportContext.getRequestParams();
            //Request format: monitorGroupParam=1235,1234
            String haIDs = (String) requestParams.get("monitorGroupParam");
            // A missing or empty group list is raised as an exception, which the outer catch logs
            // and rethrows. No file is produced.
            if (haIDs == null || haIDs.isEmpty()) {
                AMLog.debug("DownstreamReportDataFetcher::generateReport()::HAID is not provided in the request parameters.");
                throw new IllegalArgumentException("HAID is not provided in the request parameters.");
            }
            // The parsed ids keep their order, and each collector walks the groups in this order.
            List<Long> monitorGroupIDs = Arrays.asList(AMSecurityUtil.getLongArray(haIDs));
            // Fills mgDisplayNameMap in place for the given ids. If none resolve, the collectors
            // are skipped, but a workbook is still built from the empty value map and written.
            DownstreamReportUtil.getDisplayNameForMonitorGroups(monitorGroupIDs, mgDisplayNameMap);
            if (!mgDisplayNameMap.isEmpty()) {
                // Get the child levels of the root level
                HierarchyLevel rootLevel = hierarchyLevels.get(0);
                // Child levels are read by fixed position: 0 server, 1 MSSQL, 2 Oracle ASM, 3
                // Oracle tablespace, so the config must list them in that order. Fewer than two
                // children throws here and fails the report, while a missing third or fourth is
                // caught and logged inside the Oracle collector. The server collector must stay
                // first because it puts a fresh map per group, which would wipe the MSSQL and
                // Oracle entries if it ran after them.
                List<HierarchyLevel> childLevels = rootLevel.getChildLevels();
                // Process Server CPU & Memory
                getServerCPUMemForAllMGs(monitorGroupIDs, childLevels.get(0), timePeriods, mgReportValues);
                // Process MSSQL Storage Utilization
                getMSSQLStorageUtilForAllMGs(monitorGroupIDs, childLevels.get(1), timePeriods, mgReportValues);
                // Process Oracle Storage Utilization
                getOracleASMTablespaceDataForAllMGs(monitorGroupIDs, childLevels, timePeriods, mgReportValues);
            }
            else {
                AMLog.info("DownstreamReportDataFetcher::generateReport()::No valid monitor group IDs found in the display name map.");
            }
            // Turns the per-group metric maps, the group display names and the shared periods into
            // the workbook that is written below.
            XSSFWorkbook wb = DownstreamReportUtil.prepareReportData(mgReportValues, mgDisplayNameMap, timePeriods, reportContext);
            // Read only after the workbook is built. A missing or blank value fails the whole call
            // through the outer catch.
            String outPutFilePath = (String) requestParams.get("outputFilePath");
            if (outPutFilePath == null || outPutFilePath.trim().isEmpty()) {
                AMLog.debug("DownstreamReportDataFetcher::generateReport()::Output file path is not provided in the request parameters.");
                throw new IllegalArgumentException("Output file path is not provided in the request parameters.");
            }
            // The requested path is resolved against the report files folder by the security util
            // instead of being opened as given, and the trimmed value is the one passed.
            File opFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER, outPutFilePath.trim(), true);
            // Missing parent folders are created before the file. An existing file is reused, and
            // the stream below replaces its contents because it is not opened in append mode.
            if (!opFile.exists()){
                if (!opFile.getParentFile().exists()) {
                    opFile.getParentFile().mkdirs();
                }
                opFile.createNewFile();
            }
            // An exception from writing is printed here and not rethrown, so it never reaches the
            // outer catch, and the method still logs completion and returns null.
            try (FileOutputStream outputStream = new FileOutputStream(opFile)) {
                wb.write(outputStream);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // The workbook is closed whether or not the write succeeded; a failure to close is
                // only printed.
                if (wb != null) {
                    try {
                        wb.close();
                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            AMLog.debug("DownstreamReportDataFetcher::generateReport()::Error while generating report for Downstream Report Data Fetcher::Error="+e.getMessage());
            e.printStackTrace();
            // Wrapping in RuntimeException lets checked exceptions, such as an IOException from
            // creating the file, leave a method that declares none.
            throw new RuntimeException(e);
        }
        long endTime = System.currentTimeMillis();
        // Elapsed milliseconds divided by 1000.0 give seconds; for example, 2500 ms is logged as
        // 2.5 seconds.
        AMLog.debug("DownstreamReportDataFetcher::generateReport()::Report generation completed in " + (endTime - startTime)/1000.0 + " seconds.");
        // No need to return anything, the report is written to a file
        return null;
    }

    /**
     * Collects Oracle storage values for one group from its Oracle nodes. Each node's display name
     * comes from its PK_D_ORACLE property, and each child's attribute data is split by attribute
     * id into an ASM map or a tablespace map, keyed by period and display name. Both maps then go
     * through appendDBNameAndAvgValueToMap and are stored under OracleASM_StorageUtil and
     * OracleTablespace_StorageUtil. This happens even when no nodes were given, so the group gets
     * both keys unless an error escapes to the outer catch.
     */
    private static void getOracleASMTablespaceData(List<ReportNode> oracleNodes, Long groupID, Map<String, Map<String, Object>> monitorGroupMap) {
        try {
            Map<String, Map<String, List<Double>>> monthlyOracleASMUtil = new HashMap<>();
            Map<String, Map<String, List<Double>>> monthlyOracleTablespaceUtil = new HashMap<>();
            if (oracleNodes == null || oracleNodes.isEmpty()) {
                AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::No Oracle resources found in the report tree for monitor group ID::"+groupID);
            }
            else {
                for(ReportNode node : oracleNodes) {
                    try {
                        // Skips null entries in the list, which the caller builds by looking each
                        // child id up in the shared tree.
                        if (node == null) {
                            continue;
                        }
                        Map<String, Object> nodeProperties = node.getProperties();
                        Object displayNameObj = nodeProperties.get("PK_D_ORACLE");
                        // A node without a string display name is skipped without a log, so its
                        // children contribute nothing.
                        if (displayNameObj instanceof String) {
                            String displayName = (String) displayNameObj;
                            Map<Long, ReportNode> childData = node.getChildData();
                            if (childData != null && !childData.isEmpty()) {
                                for (Map.Entry<Long, ReportNode> entry : childData.entrySet()) {
                                    // Each child and each data key has its own try, so one bad
                                    // entry is logged and skipped without losing the rest of the
                                    // node.
                                    try {
                                        Long resourceId = entry.getKey();
                                        ReportNode childNode = entry.getValue();
                                        DataMatrix attributeData = childNode.getAttributeData();
                                        if (attributeData != null && !attributeData.keys().isEmpty()) {
                                            for(DataMatrixAxesKey matrixAxesKey : attributeData.keys()) {
                                                try {
                                                    Double value = attributeData.get(matrixAxesKey);
                                                    // Attribute and period are cast to String. A key
                                                    // holding another type throws, and only that key is
                                                    // skipped.
                                                    String attribute = (String) matrixAxesKey.get("attribute");
                                                    String period = (String) matrixAxesKey.get("period");
                                                    // OracleASM Storage Utilization: 2968
                                                    if ("2968".equals(attribute)) {
                                                        // Every child of one node is reported under that
                                                        // node's display name, so values from several
                                                        // children meet under the same period and name.
                                                        DownstreamReportUtil.addCurrentValueToMap(period, displayName, value, monthlyOracleASMUtil);
                                                    } else if ("2446".equals(attribute)) {
                                                        // OracleTablespace Storage Utilization: 2446
                                                        DownstreamReportUtil.addCurrentValueToMap(period, displayName, value, monthlyOracleTablespaceUtil);
                                                    }
                                                    else {
                                                        AMLog.debug("DownstreamReportAction::getOracleASMTablespaceData()::Unknown attribute for Oracle resource ID::"+resourceId+"::Attribute: " + attribute);
                                                    }
                                                } catch (Exception e) {
                                                    AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Error while fetching data for key::"+matrixAxesKey+"::Error: "+e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Error while processing child node for Oracle resource ID::"+entry.getKey()+"::Child node::"+entry+"::Error: "+e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Error while processing Oracle resource ID::"+node.getResourceId()+"::Error: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            // Created after the loop so that both output maps exist even with no data; the helper
            // fills them from the collected period maps.
            Map<String, Object> asmUtil = new HashMap<>();
            Map<String, Object> tablespaceUtil = new HashMap<>();
            DownstreamReportUtil.appendDBNameAndAvgValueToMap(monthlyOracleASMUtil, asmUtil);
            DownstreamReportUtil.appendDBNameAndAvgValueToMap(monthlyOracleTablespaceUtil, tablespaceUtil);
            monitorGroupMap.put("OracleASM_StorageUtil", asmUtil);
            monitorGroupMap.put("OracleTablespace_StorageUtil", tablespaceUtil);
            AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Oracle ASM Storage Utilization Data: "+asmUtil);
            AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Oracle Tablespace Storage Utilization Data: "+tablespaceUtil);
        }
        catch (Exception e) {
            AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Error while fetching Oracle ASM and Tablespace utilization data for monitor group ID::"+groupID+"::Error: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Finds Oracle children for every group using only the filters of child level 2. It then
     * fetches ASM and tablespace attribute data for all of those ids into one shared tree, and
     * builds and merges each group's Oracle values. Both levels are fed the same id list, so
     * tablespace data is requested for the resources found by the ASM level's filters.
     */
    private void getOracleASMTablespaceDataForAllMGs(List<Long> monitorGroupIDs, List<HierarchyLevel> childLevels, List<TimePeriodDTO> timePeriods, Map<Long, Map<String, Map<String, Object>>> mgReportValues) {
        try {
            // Get Oracle IDs for all monitor groups
            List<Long> allChildResourceIds = new ArrayList<>();
            HierarchyLevel oracleASMLevel = childLevels.get(2);
            List<LevelFilter> levelFilters = oracleASMLevel.getLevelFilters();
            // The list starts empty and is then used as the ids to fetch, so the call fills it
            // with the children of all groups. It also returns the group-to-children mapping used
            // to split the results back out.
            Map<Long, List<Long>> oracleMapping = AttributeDataFetcherHelper.getChildIdsForAllMGs(monitorGroupIDs, levelFilters, allChildResourceIds);
            if (!oracleMapping.isEmpty()) {
                // Oracle ASM Data
                ReportTree oracleDataTree = new ReportTree();
                AttributeDataFetcherHelper.processHierarchyLevel(oracleASMLevel, allChildResourceIds, timePeriods, oracleDataTree, reportContext, new HashMap<>());
                AMLog.info("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Oracle Level Tree after processing attributes: " + oracleDataTree);
                // Process the oracleTablespace level as well
                HierarchyLevel oracleTablespaceLevel = childLevels.get(3);
                // Writes into the same tree as the ASM pass, so the nodes read per group below
                // come from one tree that both passes filled.
                AttributeDataFetcherHelper.processHierarchyLevel(oracleTablespaceLevel, allChildResourceIds, timePeriods, oracleDataTree, reportContext, new HashMap<>());
                AMLog.info("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Oracle Tablespace Level Tree after processing attributes: " + oracleDataTree);
                // Walks the requested ids rather than the mapping, so groups are handled in
                // request order and groups without Oracle children are only logged.
                for (Long monitorGroupID : monitorGroupIDs) {
                    try {
                        if (oracleMapping.containsKey(monitorGroupID)) {
                            // A resource that belongs to two groups maps to the same tree node and
                            // counts toward both groups.
                            List<ReportNode> childReportNodes = oracleMapping.get(monitorGroupID).stream().map(oracleDataTree::getNode).collect(Collectors.toList());
                            // Process Oracle ASM and Tablespace Storage Utilization
                            Map<String, Map<String, Object>> monitorGroupMap = new HashMap<>();
                            getOracleASMTablespaceData(childReportNodes, monitorGroupID, monitorGroupMap);
                            // Merges into the entry the server step may have created instead of
                            // replacing it; a group with no earlier entry gets a new map.
                            mgReportValues.computeIfAbsent(monitorGroupID, k -> new HashMap<>()).putAll(monitorGroupMap);
                        }
                        else {
                            AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceDataForAllMGs()::No Oracle resources found for monitor group ID::"+monitorGroupID);
                        }
                    }
                    catch (Exception e) {
                        AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceDataForAllMGs()::Error while processing monitor group ID::"+monitorGroupID+"::Error: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            else {
                AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceDataForAllMGs()::No Oracle resources found for the provided monitor group IDs.");
            }
        }
        catch (Exception e) {
            AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceDataForAllMGs()::Error while fetching Oracle ASM and Tablespace utilization data for all monitor groups::Error: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Computes an MSSQL storage utilisation per period for each child of each MSSQL node and
     * groups the results under the node's PK_D_MSSQL display name. Four attribute ids fill four
     * slots of a per-period array, and the helper's output is stored under MSSQL_StorageUtil.
     */
    private static void getMSSQLStorageUtilData(List<ReportNode> mssqlRoots, Long groupID, Map<String, Map<String, Object>> monitorGroupMap) {
        try {
            Map<String, Map<String, List<Double>>> mssqlUtil = new HashMap<>();
            if (mssqlRoots != null && !mssqlRoots.isEmpty()) {
                for (ReportNode node : mssqlRoots) {
                    try {
                        if (node == null) {
                            continue;
                        }
                        Map<String, Object> nodeProperties = node.getProperties();
                        Object displayNameObj = nodeProperties.get("PK_D_MSSQL");
                        if (displayNameObj instanceof String) {
                            String displayName = (String) displayNameObj;
                            Map<Long, ReportNode> childData = node.getChildData();
                            if (childData != null && !childData.isEmpty()) {
                                for (Map.Entry<Long, ReportNode> entry : childData.entrySet()) {
                                    try {
                                        ReportNode childNode = entry.getValue();
                                        DataMatrix attributeData = childNode.getAttributeData();
                                        if (attributeData != null && !attributeData.keys().isEmpty()) {
                                            // A new array is made for each period of each child
                                            // node, so values never mix between children or periods.
                                            Map<String, Double[]> periodValues = new HashMap<>();
                                            for (DataMatrixAxesKey matrixAxesKey : attributeData.keys()) {
                                                try {
                                                    Double value = attributeData.get(matrixAxesKey);
                                                    String attribute = (String) matrixAxesKey.get("attribute");
                                                    String period = (String) matrixAxesKey.get("period");
                                                    // Slots map 3129 to 0, 3130 to 1, 3128 to 2 and 3856
                                                    // to 3. A repeated attribute for the same period
                                                    // overwrites its slot.
                                                    Double[] values = periodValues.computeIfAbsent(period, k -> new Double[4]);
                                                    // MSSQL Storage Utilization Attributes
                                                    if ("3129".equals(attribute)) {
                                                        values[0] = value;
                                                    }
                                                    else if ("3130".equals(attribute)) {
                                                        values[1] = value;
                                                    }
                                                    else if ("3128".equals(attribute)) {
                                                        values[2] = value;
                                                    }
                                                    else if ("3856".equals(attribute)) {
                                                        values[3] = value;
                                                    }
                                                    else {
                                                        AMLog.debug("DownstreamReportAction::getMSSQLStorageUtilData()::Unknown attribute for MSSQL resource ID::"+entry.getKey()+"::Attribute: " + attribute);
                                                    }
                                                }
                                                catch (Exception e) {
                                                    AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::Error while fetching data for key::"+matrixAxesKey+"::Error: "+e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Utilisation is computed only when all four
                                            // attributes were found for the child in a period. A
                                            // period missing any of them adds nothing.
                                            for (Map.Entry<String, Double[]> periodEntry : periodValues.entrySet()) {
                                            String period = periodEntry.getKey();
                                            Double[] values = periodEntry.getValue();
                                            // An entry under a null period key is skipped too,
                                            // even when all four slots are filled.
                                            if (period != null && values[0] != null && values[1] != null && values[2] != null && values[3] != null) {
                                                Double util = null;
                                                if ((values[0] + values[2]) != 0) {
                                                    // Slots 1 and 3 over slots 0 and 2, as a percent.
                                                    // With 200 and 300 in slots 0 and 2 and 50 and 100
                                                    // in slots 1 and 3, util is 150 / 500 * 100 = 30.0.
                                                    util = ((values[1] + values[3]) / (values[0] + values[2])) * 100.0;
                                                }
                                                else {
                                                    util = 0.0; // Avoid division by zero, set util to 0 if the divisor is zero
                                                }
                                                // One value per child and period is added under the
                                                // node's display name, so several children of one
                                                // node land together.
                                                DownstreamReportUtil.addCurrentValueToMap(period, displayName, util, mssqlUtil);
                                            }
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::Error while processing child node for MSSQL resource ID::"+entry.getKey()+"::Child node::"+entry+"::Error: "+e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::Error while processing MSSQL resource ID::"+node.getResourceId()+"::Error: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            else {
                AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::No MSSQL resources found in the report tree for monitor group ID::"+groupID);
            }
            // Stored even when no MSSQL nodes were given, so the key is present for every group
            // the caller passes in.
            Map<String, Object> mssqlUtilization = new HashMap<>();
            DownstreamReportUtil.appendDBNameAndAvgValueToMap(mssqlUtil, mssqlUtilization);
            monitorGroupMap.put("MSSQL_StorageUtil", mssqlUtilization);
            AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::MSSQL Storage Utilization Data: "+mssqlUtilization);
        }
        catch (Exception e) {
            AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::Error while fetching MSSQL storage utilization data for monitor group ID::"+groupID+"::Error: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Finds MSSQL children for every group with this level's filters and fetches their attribute
     * data into one tree in a single pass. It then computes and merges each group's utilisation;
     * groups without MSSQL children are logged and left unchanged.
     */
    private void getMSSQLStorageUtilForAllMGs(List<Long> monitorGroupIDs, HierarchyLevel mssqlHierarchy, List<TimePeriodDTO> timePeriods, Map<Long, Map<String, Map<String, Object>>> mgReportValues) {
        try {
            List<LevelFilter> levelFilters = mssqlHierarchy.getLevelFilters();
            List<Long> allChildResourceIds = new ArrayList<>();
            Map<Long, List<Long>> mssqlMapping = AttributeDataFetcherHelper.getChildIdsForAllMGs(monitorGroupIDs, levelFilters, allChildResourceIds);
            if (!mssqlMapping.isEmpty()) {
                // Get Attribute Values
                ReportTree mssqlDataTree = new ReportTree();
                AttributeDataFetcherHelper.processHierarchyLevel(mssqlHierarchy, allChildResourceIds, timePeriods, mssqlDataTree, reportContext, new HashMap<>());
                AMLog.info("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::MSSQL Level Tree after processing attributes: " + mssqlDataTree);
                for (Long monitorGroupID : monitorGroupIDs) {
                    try {
                        if (mssqlMapping.containsKey(monitorGroupID)) {
                            // Each child id of the group is looked up in the tree built for all
                            // groups, so one fetch serves every group.
                            List<ReportNode> childReportNodes = mssqlMapping.get(monitorGroupID).stream().map(mssqlDataTree::getNode).collect(Collectors.toList());
                            // Process MSSQL Storage Utilization
                            Map<String, Map<String, Object>> monitorGroupMap = new HashMap<>();
                            // The per-group map is filled first and merged afterwards, so a group
                            // keeps its server metrics and gains MSSQL_StorageUtil.
                            getMSSQLStorageUtilData(childReportNodes, monitorGroupID, monitorGroupMap);
                            // Add to the main report map
                            mgReportValues.computeIfAbsent(monitorGroupID, k -> new HashMap<>()).putAll(monitorGroupMap);
                        }
                        else {
                            AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilForAllMGs()::No MSSQL resources found for monitor group ID::"+monitorGroupID);
                        }
                    }
                    catch (Exception e) {
                        AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilForAllMGs()::Error while processing monitor group ID::"+monitorGroupID+"::Error: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            else {
                AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilForAllMGs()::No MSSQL resources found for the provided monitor group IDs.");
            }
        }
        catch (Exception e) {
            AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilForAllMGs()::Error while fetching MSSQL storage utilization data for all monitor groups::Error: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Splits CPU and memory values by the custom field value of the resource in each data key: APP
     * values go to the server maps and DB values to the DB maps, matched without regard to case.
     * Each value is passed to setMaxValueInMap under its period, so values from all of the group's
     * servers meet in the same per-period map. All four maps are stored even when empty.
     */
    private static void getServerCPUMemoryData(Long groupID, List<ReportNode> childReportNodes, Map<Long, String> customFields, Map<String, Map<String, Object>> monitorGroupMap) {
        try {
            Map<String, Object> monthlyServerCPU = new HashMap<>();
            Map<String, Object> monthlyDBCPU = new HashMap<>();
            Map<String, Object> monthlyServerMemory = new HashMap<>();
            Map<String, Object> monthlyDBMemory = new HashMap<>();
            if (childReportNodes == null || childReportNodes.isEmpty()) {
                AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::No server resources found in the report tree for monitor group ID::"+groupID);
            }
            else {
               for (ReportNode node : childReportNodes) {
                    try {
                        if (node == null) {
                            continue;
                        }
                        DataMatrix attributeData = node.getAttributeData();
                        if (attributeData != null && !attributeData.keys().isEmpty()) {
                            for (DataMatrixAxesKey matrixAxesKey : attributeData.keys()) {
                                try {
                                    Double value = attributeData.get(matrixAxesKey);
                                    String attribute = (String) matrixAxesKey.get("attribute");
                                    // The resource id comes from the key, not the node, and is
                                    // cast to Long to match the keys of customFields.
                                    Long resourceID = (Long) matrixAxesKey.get("resourceId");
                                    String period = (String) matrixAxesKey.get("period");
                                    // A resource missing from customFields gives null, which
                                    // matches neither type and is logged as unknown. Attributes
                                    // other than cpu and mem under a known type are dropped
                                    // without a log.
                                    if ("APP".equalsIgnoreCase(customFields.get(resourceID))) {
                                        // Add to server CPU or memory
                                        if ("cpu".equals(attribute)) {
                                            DownstreamReportUtil.setMaxValueInMap(period, value, monthlyServerCPU);
                                        } else if ("mem".equals(attribute)) {
                                            DownstreamReportUtil.setMaxValueInMap(period, value, monthlyServerMemory);
                                        }
                                    } else if ("DB".equalsIgnoreCase(customFields.get(resourceID))) {
                                        // Add to DB CPU or memory
                                        if ("cpu".equals(attribute)) {
                                            DownstreamReportUtil.setMaxValueInMap(period, value, monthlyDBCPU);
                                        } else if ("mem".equals(attribute)) {
                                            DownstreamReportUtil.setMaxValueInMap(period, value, monthlyDBMemory);
                                        }
                                    } else {
                                        AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Unknown custom field resource type for resource ID::"+resourceID+"::Attribute: " + attribute+"::Custom field::"+customFields.get(resourceID));
                                    }
                                } catch (Exception e) {
                                    AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Error while fetching data for key::"+matrixAxesKey+"::Error: "+e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Error while processing server resource ID::"+node.getResourceId()+"::Error: "+e.getMessage());
                        e.printStackTrace();
                    }
               }
            }
            monitorGroupMap.put("Server_CPU", monthlyServerCPU);
            monitorGroupMap.put("DB_CPU", monthlyDBCPU);
            monitorGroupMap.put("Server_Memory", monthlyServerMemory);
            monitorGroupMap.put("DB_Memory", monthlyDBMemory);
            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Monthly Server CPU Utilization Data::" + monthlyServerCPU);
            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Monthly DB CPU Utilization Data::" + monthlyDBCPU);
            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Monthly Server Memory Utilization Data::" + monthlyServerMemory);
            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Monthly DB Memory Utilization Data::" + monthlyDBMemory);
        }
        catch (Exception e) {
            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Error while fetching CPU and Memory utilization data for monitor group ID::"+groupID+"::Error: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Finds server children for every group with this level's filters and reads their custom field
     * values once for all ids. It then fetches attribute data into one tree and builds each
     * group's CPU and memory maps. This collector must run before the other two because it
     * replaces each group's entry.
     */
    private void getServerCPUMemForAllMGs(List<Long> monitorGroupIDs, HierarchyLevel serverHierarchy, List<TimePeriodDTO> timePeriods, Map<Long, Map<String, Map<String, Object>>> mgReportValues) {
        try {
            List<LevelFilter> levelFilters = serverHierarchy.getLevelFilters();
            List<Long> allChildResourceIds = new ArrayList<>();
            Map<Long, List<Long>> serverMapping = AttributeDataFetcherHelper.getChildIdsForAllMGs(monitorGroupIDs, levelFilters, allChildResourceIds);
            if (!serverMapping.isEmpty()) {
                // One lookup covers all children of all groups, and every group's call below
                // shares the resulting map.
                Map<Long, String> customFields = DownstreamReportUtil.getCustomFieldValuesForResourceIDs(allChildResourceIds);
                // Get Attribute Values
                ReportTree serverDataTree = new ReportTree();
                AttributeDataFetcherHelper.processHierarchyLevel(serverHierarchy, allChildResourceIds, timePeriods, serverDataTree, reportContext, new HashMap<>());
                AMLog.info("DownstreamReportDataFetcher::getServerCPUMemoryData()::Server Level Tree after processing attributes: " + serverDataTree);
                for (Long monitorGroupID : monitorGroupIDs) {
                    try {
                        if (serverMapping.containsKey(monitorGroupID)) {
                            List<ReportNode> childReportNodes = serverMapping.get(monitorGroupID).stream().map(serverDataTree::getNode).collect(Collectors.toList());
                            Map<String, Map<String, Object>> monitorGroupMap = new HashMap<>();
                            getServerCPUMemoryData(monitorGroupID, childReportNodes, customFields, monitorGroupMap);
                            // Replaces any earlier entry for the group. This is safe only while
                            // generateReport calls this collector before the merging ones.
                            mgReportValues.put(monitorGroupID, monitorGroupMap);
                        }
                        else {
                            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemForAllMGs()::No server resources found for monitor group ID::"+monitorGroupID);
                        }
                    }
                    catch (Exception e) {
                        AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemForAllMGs()::Error while processing monitor group ID::"+monitorGroupID+"::Error: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            else {
                AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemForAllMGs()::No server resources found for the provided monitor group IDs.");
            }
        }
        catch (Exception e) {
            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemForAllMGs()::Error while fetching CPU and Memory utilization data for all monitor groups::Error: "+e.getMessage());
            e.printStackTrace();
        }
    }

}
