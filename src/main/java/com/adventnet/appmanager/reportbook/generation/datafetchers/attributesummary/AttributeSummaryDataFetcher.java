/*
 * Builds an attribute summary report: it resolves monitor ids from the request's monitor group,
 * narrows them by custom-field filters, builds a ReportTree from the first hierarchy level over
 * the configured time periods, and hands that tree to a layout-specific DataTransformer. The
 * statTypeToNameMap instance is passed to both the tree builder and the transformation context, so
 * both work on the same map. The static print helpers dump a ReportResult as a fixed-width table
 * for debug logging.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherStrategy;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportTree;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.TimePeriodDTO;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.DataTransformer;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.ReportTransformationContext;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.factory.DataTransformerFactory;
import com.adventnet.appmanager.reportbook.generation.helpers.AttributeDataFetcherHelper;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.HierarchyLevel;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LevelFilter;
import com.adventnet.appmanager.reportbook.model.result.table.DataCell;
import com.adventnet.appmanager.reportbook.model.result.table.DataRow;
import com.adventnet.appmanager.reportbook.model.result.table.Header;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.appmanager.reportbook.model.result.table.SubHeader;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AttributeSummaryDataFetcher extends DataFetcherStrategy {

    public ReportContext reportContext;
    /**
     * Insertion-ordered and owned by this instance; it is never cleared, so repeated
     * generateReport calls on one instance share its entries.
     */
    private Map<String, String> statTypeToNameMap = new LinkedHashMap<>();

    public AttributeSummaryDataFetcher(Fetcher fetcher) {
        super(fetcher);
    }

    @Override
    public Object generateReport(ReportContext reportContext) {
        try {
            // Kept in the public field so it stays reachable after the call returns.
            this.reportContext = reportContext; // Store reportContext for later use

            // A custom config of another type throws ClassCastException here, which the catch
            // block wraps like every other failure.
            AttributeSummaryCustomConfig config = (AttributeSummaryCustomConfig) this.fetcher.getCustomConfig();

            List<HierarchyLevel> hierarchyLevelCollection = config.getHierarchyLevels();
            AMLog.info("#Report Builder : Hierarchy Level Collection: " + hierarchyLevelCollection);

            Map<String, Object> requestParams = reportContext.getRequestParams();

            // An empty level list ends the run with null rather than an error, so callers must
            // handle a null report.
            if (hierarchyLevelCollection.isEmpty()) {
                AMLog.info("#Report Builder : No hierarchy levels defined in the configuration.");
                return null;
            }

            // Extract time periods
            AttributeSummaryCustomConfig.TimeSplit timeSplit = config.getTimeSplit();
            List<TimePeriodDTO> timePeriods = AttributeDataFetcherHelper.extractTimePeriods(reportContext, timeSplit);
            AMLog.info("#Report Builder : time Periods: " + timePeriods);
            // Only the first level's filters are used to choose the resources.
            HierarchyLevel firstLevel = hierarchyLevelCollection.get(0);
            List<LevelFilter> levelFilters = firstLevel.getLevelFilters();

            List<Long> resourceIds = extractResourceIds(requestParams, levelFilters);

            // An empty list, e.g. from a monitor group with no matching monitors or from
            // custom-field filters that drop everything, also returns null.
            if (resourceIds == null || resourceIds.isEmpty()) {
                AMLog.debug("#Report Builder : No resource IDs found for the provided parameters.");
                return null;
            }

            // Build the report tree starting from the first hierarchy level
            ReportTree reportTree = AttributeDataFetcherHelper.processHierarchyLevel(
                    firstLevel, resourceIds, timePeriods, null, reportContext, this.statTypeToNameMap);

            // The names keep the order in which the time periods were extracted.
            List<String> timePeriodDisplayNames = timePeriods.stream()
                    .map(TimePeriodDTO::getDisplayName)
                    .collect(Collectors.toList());

            ReportTransformationContext transformationContext = new ReportTransformationContext(config.getLayout(), reportTree, timePeriodDisplayNames, this.statTypeToNameMap);

            // Get the appropriate transformer using the factory
            DataTransformer dataTransformer = DataTransformerFactory.getTransformer(transformationContext);

            // Transform and return the result
            Object result = dataTransformer.transform(transformationContext);

            // The table dump runs only at this log level and only for ReportResult output; other
            // result types are returned without it.
            if(AMLog.getLogLevel() == 4 && result instanceof ReportResult) {
                printReportResult((ReportResult) result);
            }

            return result;

        } catch (Exception e) {
            // Every failure, including the missing monitor group error from extractResourceIds, is
            // rethrown wrapped, so a null comes only from the early returns above or from the
            // transformer itself.
            AMLog.debug("#Report Builder : Error generating report: " + e.getMessage());
            e.printStackTrace();
            throw new RuntimeException("Failed to generate report", e);
        }
    } 

    /**
     * Prints headers with their sub-headers, then the numbered header order, then the rows; absent
     * sections are logged as missing and skipped.
     */
    public static void printReportResult(ReportResult result) {
        if (result == null) {
            AMLog.debug("#Report Builder : ReportResult is null. Nothing to print.");
            return;
        }

        AMLog.debug("#Report Builder : \\n=== TRANSFORMED REPORT RESULT ===");

        // Print Headers and Sub-Headers
        AMLog.debug("#Report Builder : \\n=== HEADERS ===");
        if (result.getHeaders() != null) {
            for (Header header : result.getHeaders()) {
                AMLog.debug("#Report Builder :   Key: " + header.getKey() + ", Label: " + header.getLabel());
                if (header.getSubHeaders() != null && !header.getSubHeaders().isEmpty()) {
                    AMLog.debug("#Report Builder :     SubHeaders:");
                    for (SubHeader subHeader : header.getSubHeaders()) {
                        AMLog.debug("#Report Builder :       - Key: " + subHeader.getKey() + ", Label: " + subHeader.getLabel());
                    }
                }
            }
        } else {
            AMLog.debug("#Report Builder :   No headers found.");
        }

        // Print Header Order
        AMLog.debug("#Report Builder : \\n=== HEADER ORDER ===");
        if (result.getHeaderOrder() != null && !result.getHeaderOrder().isEmpty()) {
            for(int i=0; i<result.getHeaderOrder().size(); i++) {
                String key = result.getHeaderOrder().get(i);
                AMLog.debug("#Report Builder :   " + (i+1) + ". " + findHeaderLabel(result.getHeaders(), key) + " (Key: " + key + ")");
            }
        } else {
            AMLog.debug("#Report Builder :   No header order defined.");
        }

        // Print Tabular Data (Full View)
        AMLog.debug("#Report Builder : \\n=== FULL DATA TABLE ===");
        // The table needs both a column order and rows; an empty row list still prints the header
        // line.
        if (result.getHeaderOrder() == null || result.getHeaderOrder().isEmpty() || result.getDataRows() == null) {
            AMLog.debug("#Report Builder :   No data to display in table format (header order or data rows missing).");
            return;
        }

        // Print Table Header
        StringBuilder headerRowStr = new StringBuilder();
        for (String key : result.getHeaderOrder()) {
            // Each column is left-aligned and padded to 30 characters; longer labels are not cut,
            // so later columns shift right.
            headerRowStr.append(String.format("%-30s", findHeaderLabel(result.getHeaders(), key)));
        }
        AMLog.debug(headerRowStr.toString());

        // Print Table Rows
        for (DataRow row : result.getDataRows()) {
            StringBuilder dataRowStr = new StringBuilder();
            for (String key : result.getHeaderOrder()) {
                dataRowStr.append(String.format("%-30s", formatCellValue(row.getCell(key))));
            }
            AMLog.debug(dataRowStr.toString());
        }
    }

    /**
     * Searches headers in list order, checking each header's own key before its sub-headers, and
     * returns the first matching label; a null key gives an empty string and an unmatched key is
     * returned as is.
     */
    private static String findHeaderLabel(List<Header> headers, String key) {
        if (headers == null || key == null) {
            return key != null ? key : "";
        }
        for (Header header : headers) {
            if (key.equals(header.getKey())) {
                return header.getLabel();
            }
            if (header.getSubHeaders() != null) {
                for (SubHeader subHeader : header.getSubHeaders()) {
                    if (key.equals(subHeader.getKey())) {
                        return subHeader.getLabel();
                    }
                }
            }
        }
        return key; // Fallback to key if no label is found
    }

    private static String formatCellValue(DataCell cell) {
        if (cell == null || cell.getValue() == null) {
            return "";
        }
        Object value = cell.getValue();
        // Only Double values are rounded, e.g. 3.14159 prints as 3.14 and 5.0 as 5; Float and
        // other numbers use toString.
        if (value instanceof Double) {
            // Format doubles to max 2 decimal places to avoid long floating point numbers.
            DecimalFormat df = new DecimalFormat("#.##");
            return df.format(value);
        }
        return value.toString();
    }

    // Helper method to extract resource IDs
    private List<Long> extractResourceIds(Map<String, Object> requestParams, List<LevelFilter> levelFilters) {
        // Extract resource IDs from the request parameters, required for the report generated
       String haid = (String) requestParams.get("monitorGroupParam");
       if (haid != null && !haid.isEmpty()) {
           HashSet<String> monitorGroups = new HashSet<String>();
           // Whatever the util adds to monitorGroups is parsed as long ids below, so each entry
           // must be numeric text.
           ParentChildRelationalUtil.getMonitorbyTypeinAllSubGroup(haid, monitorGroups, AttributeDataFetcherHelper.extractResourceTypesFromLevelFilters(levelFilters));

           if (monitorGroups.isEmpty()) {
               AMLog.debug("#Report Builder : No monitors found for HAID: " + haid);
               return new ArrayList<>();
           }
           AMLog.info("#Report Builder : Monitors found for HAID: " + monitorGroups);
           // HashSet iteration order is unspecified, so the id order is arbitrary; a non-numeric
           // entry throws NumberFormatException.
           List<Long> resourceIds = monitorGroups.stream().map(Long::valueOf).collect(Collectors.toList());
           for (LevelFilter filter : levelFilters) {
        	   String type = filter.getType();
        	   // Every filter, whatever its type, must hold "key#value" text, e.g. "region#east"
        	   // gives key region and value east; a value without '#' throws
        	   // ArrayIndexOutOfBoundsException.
        	   String[] parts = filter.getValues().split("#");
        	   String key = parts[0];
               String value = parts[1];
               // Each CUSTOM_FIELD filter narrows the previous result, so several such filters
               // combine as an AND.
               if("CUSTOM_FIELD".equalsIgnoreCase(type)) {
                   resourceIds = AttributeDataFetcherHelper.filterCustomFieldResources(resourceIds, key, value);
               }
           }

           return resourceIds;
       }
        AMLog.debug("#Report Builder : No HAID provided in request parameters, using default resource IDs for testing.");
        // A missing or empty monitorGroupParam always ends here, and generateReport wraps this
        // error again.
        throw new RuntimeException("HAID is required in request parameters for report generation.");
    }
}
