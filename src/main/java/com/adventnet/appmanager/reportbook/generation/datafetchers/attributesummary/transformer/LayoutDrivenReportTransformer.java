/*
 * Builds a table result (headers, a flat order of leaf header keys, and data rows) from a layout
 * and a tree of resource nodes. If the layout has an enabled pivot, one of two fixed pivot
 * builders makes one row per resource per period. Otherwise traverseRows recurses over the row
 * axes, sharing a LinkedHashMap context that holds the current node or value under each axis name,
 * builds one row at each leaf, and sets row spans on each block of rows as the recursion unwinds.
 * Both paths build headers before rows, because building headers sets the applyThreshold field
 * that the pivot builders read, and both assign serial numbers last, after spans have set the skip
 * flags.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportNode;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportTree;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.base.AbstractDataTransformer;
import com.adventnet.appmanager.reportbook.generation.helpers.AttributeDataFetcherHelper;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LayoutModel;
import com.adventnet.appmanager.reportbook.model.result.table.DataCell;
import com.adventnet.appmanager.reportbook.model.result.table.DataRow;
import com.adventnet.appmanager.reportbook.model.result.table.Header;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.appmanager.reportbook.model.result.table.SubHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a layout and report tree into a ReportResult of headers, leaf header order and data rows.
 * The layout is either pivoted (a fixed shape per pivot type) or driven by row axes. An instance
 * holds state in applyThreshold, so each transform resets it while holding the instance lock.
 */
public class LayoutDrivenReportTransformer extends AbstractDataTransformer {

    /**
     * Used both as a dimension name and as a context map key: ctx.get(STAT_DIMENSION) gives the
     * stat in effect for the row being built, and a DATA axis named STAT replaces it beneath that
     * axis.
     */
    private static final String STAT_DIMENSION = "STAT";
    private static final String PERIOD_DIMENSION = "PERIOD";
    /**
     * Shown for missing values; fetchMetric also returns it as a value, and evaluateThresholds
     * gives it no color because it does not parse as a number.
     */
    private static final String MISSING_DATA_PLACEHOLDER = "-";

    private static final String ATTRIBUTE_TYPE = "ATTRIBUTE";
    private static final String FIELD_TYPE = "FIELD";
    /**
     * Divides raw sums or values, so 3072 becomes 3.00 after formatting.
     */
    private static final int MB_TO_GB_DIVISOR = 1024;
    private static final String SERIAL_TYPE = "SERIAL";

    /**
     * Set to true in buildHeaders once any non-dynamic column has thresholds, and back to false
     * at the start of each transform. The pivot builders read it, so headers must be built before
     * rows.
     */
    private boolean applyThreshold = false;

    @Override
    public synchronized Object doTransform(ReportTransformationContext context) {
        // buildHeaders can only set the flag to true, so without this reset, thresholds from a
        // previous layout would color cells in this one.
        applyThreshold = false;
        final LayoutModel.Layout layout = context.getLayout();
        final ReportTree tree = context.getTree();
        LayoutModel.Pivot pivot = layout.getPivot();
        // The pivot path builds its own headers and rows and skips the axis traversal entirely.
        if (pivot != null && pivot.isEnable()) {
            return constructPivotedLayout(context, pivot);
        }

        // 1. Build Headers and HeaderOrder
        final List<Header> headers = buildHeaders(context);
        // Flattens headers to leaf keys: a header with sub-headers contributes only its sub-header
        // keys.
        final List<String> headerOrder = buildHeaderOrder(headers);

        // 2. Traverse the tree to build data rows
        final List<DataRow> rows = new ArrayList<>();
        // The order of this list sets the nesting: axis i is handled at recursion depth i.
        final List<LayoutModel.RowAxisEntity> axes = layout.createRowAxisEntities();

        // A LinkedHashMap is needed because getNodeForLevel takes the last ReportNode in iteration
        // order as the deepest one.
        final Map<String, Object> contextMap = new LinkedHashMap<>();
        // Seeds the default period; an empty period list makes get(0) throw, so at least one
        // period is a precondition.
        contextMap.put(PERIOD_DIMENSION, context.getPeriods().get(0));

        // Without stats, no default STAT and no "stats" list are put, so fetchMetric without an
        // explicit stat returns the placeholder.
        if (context.hasStats()) {
            contextMap.put(STAT_DIMENSION, context.getStats().get(0));
            // The full lists are read back under "stats" and "periods" by the dynamic attribute
            // column handlers, which expand one row into one cell per value.
            contextMap.put("stats", context.getStats());
        }

        contextMap.put("periods", context.getPeriods());
        // processAxisColumn reads this map to turn a raw string axis value into its display name.
        contextMap.put("statTypeToNameMap", context.getStatTypeToNameMap());

        // Starts the recursion at depth 0; rows are appended to the shared list in traversal
        // order.
        traverseRows(context, tree, axes, 0, contextMap, rows);

        // Add validation logging for attribute row spans
        if (hasDataAxisOfType(axes, STAT_DIMENSION)) {
            // Only logs spans found on attribute columns; it does not change any row.
            validateAttributeRowSpans(rows, layout);
        }

        // Runs after all spans are applied, so cells already marked skip are not numbered.
        assignSerialNumbers(rows, layout);

        // 3. Construct final report result
        final ReportResult result = new ReportResult();
        result.setHeaders(headers);
        result.setHeaderOrder(headerOrder);
        result.setDataRows(rows);

        return result;
    }

    /**
     * Runs the pivot path: headers come from the layout as usual, but rows come from a fixed
     * builder chosen by the pivot type.
     */
    private ReportResult constructPivotedLayout(ReportTransformationContext context, LayoutModel.Pivot pivot) {
        ReportResult result = new ReportResult();
        ReportTree tree = context.getTree();
        LayoutModel.Layout layout = context.getLayout();
        List<String> periods = context.getPeriods();
        List<String> stats = context.getStats();

        // Stats are required here even though neither pivot builder reads them.
        if (tree == null || layout == null || periods == null || stats == null) {
            throw new IllegalArgumentException("ReportTree, Layout, Periods, or Stats cannot be null");
        }

        // Must come before the row builders, because it sets applyThreshold, which they read.
        List<Header> headers = buildHeaders(context);
        List<String> headerOrder = buildHeaderOrder(headers);
        List<DataRow> rows = new ArrayList<>();

        // Matches case-insensitively; any other type, including null, goes to the child-summing
        // builder.
        if ("ORACLE_DB_SIZE".equalsIgnoreCase(pivot.getType())) {
            rows = buildOraclePivotRows(tree, periods, layout);
        } else {
            rows = buildMSSQLPivotRows(tree, periods, layout);
        }
        // Each resource's first row carries a serial placeholder spanning all its period rows and
        // the later rows carry skip cells, so with 2 resources and 3 periods the 6 rows get
        // serials 1 and 2, on rows 0 and 3.
        assignSerialNumbers(rows, layout);
        result.setHeaders(headers);
        result.setHeaderOrder(headerOrder);
        result.setDataRows(rows);

        return result;
    }

    private List<DataRow> buildOraclePivotRows(ReportTree tree, List<String> periods, LayoutModel.Layout layout) {
        // Copied into a mutable list because one more attribute id is appended when thresholds are
        // on; the list order is the column order of the cells.
        List<String> oracleAttributeids = new ArrayList<>(Arrays.asList("2403", "2449", "75584", "75576"));
        if (applyThreshold) {
            oracleAttributeids.add("75585");
        }
        List<DataRow> rows = new ArrayList<>();

        for (ReportNode root : tree.getRoots()) {
            // Only the first period row of a resource gets the identity cells, each spanning
            // periods.size() rows; later rows of that resource get no identity cells at all, only
            // serial skip cells.
            boolean firstResourceRow = true;

            for (String period : periods) {
                DataRow row = new DataRow();

                if (firstResourceRow) {
                    addSerialPlaceholders(row, layout, periods.size());
                    row.addCell("PK_D_HOST", DataCell.of(root.getProperties().get("PK_D_HOST"), periods.size()));
                    row.addCell("HOSTNAME", DataCell.of(root.getProperties().get("HOSTNAME"), periods.size()));
                    row.addCell("IPADDRESS", DataCell.of(root.getProperties().get("IPADDRESS"), periods.size()));
                    firstResourceRow = false;
                } else {
                    addSerialSkipCells(row, layout);
                }
                row.addCell("PERIOD", DataCell.of(period, 1));

                for (String attrId : oracleAttributeids) {
                    // Only the two ids tested here keep their raw value; every other id is divided
                    // by MB_TO_GB_DIVISOR, and only the unconverted ones can get a threshold.
                    boolean ifConversionNeeded = !"75576".equals(attrId) && !"75585".equals(attrId);
                    LayoutModel.Threshold threshold = null;
                    if (!ifConversionNeeded && applyThreshold) {
                        // These thresholds are built in code, not read from the layout: operator
                        // "lt" with limit 20 for one id, replaced by "gt" with limit 80 for the
                        // other.
                        threshold = new LayoutModel.Threshold("lt", 20d, "#fec1c8");
                        if ("75585".equalsIgnoreCase(attrId)) {
                            threshold = new LayoutModel.Threshold("gt", 80d, "#fec1c8");
                        }
                    }
                    row.addCell(attrId, getDataCellForAttribute(root, attrId, period, ifConversionNeeded, threshold));
                }

                // Reads a separate time entry keyed by the attribute id with a suffix, for the
                // same period.
                String latestCollectedTime = getLatestCollectedTime(root, "2403_LATEST_COLLECTED_TIME", period);
                row.addCell("2403_LATEST_COLLECTED_TIME", DataCell.of(latestCollectedTime, 1));
                rows.add(row);
            }
        }

        return rows;
    }

    /**
     * Passes a null threshold, so cells built through this overload never get a background color.
     */
    private DataCell getDataCellForAttribute(ReportNode node, String attribute, String period, boolean convertToGB) {
        return getDataCellForAttribute(node, attribute, period, convertToGB, null);
    }

    /**
     * Reads the LATEST_COLLECTED value for the node's own resource id and period and formats it to
     * two decimals, optionally dividing by the divisor and coloring it from one threshold.
     */
    private DataCell getDataCellForAttribute(ReportNode node, String attribute, String period, boolean convertToGB,
            LayoutModel.Threshold threshold) {
        String bgColor = null;
        if (node == null || node.getAttributeData() == null) {
            return DataCell.of(MISSING_DATA_PLACEHOLDER, 1);
        }

        Double value = node.getAttributeData().get(node.getResourceId(), attribute, "LATEST_COLLECTED", period);

        // A negative value is shown as missing, the same as a null one.
        if (value == null || value < 0) {
            return DataCell.of(MISSING_DATA_PLACEHOLDER, 1);
        }

        // The color is only evaluated for unconverted values, and only while applyThreshold is
        // true.
        if (!convertToGB && applyThreshold && threshold != null) {
            bgColor = evaluateThresholds(value, Arrays.asList(threshold));
        }

        // String.format uses the default locale, so the decimal separator follows it; for example,
        // 2048 with conversion becomes "2.00" and 15.5 without it becomes "15.50".
        return DataCell.of(String.format("%.2f", convertToGB ? value / MB_TO_GB_DIVISOR : value), 1, bgColor);
    }

    /**
     * Returns the formatted collection time for the period, the last date of the period's month
     * when no time is stored or it is a String, or the placeholder on failure.
     */
    private String getLatestCollectedTime(ReportNode node, String attributeKey, String period) {
        try {
            if (node == null || node.getAttributeData() == null) {
                return MISSING_DATA_PLACEHOLDER;
            }
            Object value = node.getAttributeData().get(node.getResourceId(), attributeKey, "LATEST_COLLECTED", period);
            if (value == null || value instanceof String) {
                return AttributeDataFetcherHelper.getLastDateOfMonth(period);
            }
            // The (double) cast unboxes a Double; a value of any other Number type throws
            // ClassCastException here, which the catch below turns into the placeholder.
            return AttributeDataFetcherHelper.formatTimeRange((long) (double) value);
        } catch (Exception e) {
            // After the stack trace is printed, control falls through to return the placeholder.
            e.printStackTrace();
        }

        return MISSING_DATA_PLACEHOLDER;
    }

    /**
     * For each root, builds one row per period whose values are totals over the root's child
     * nodes, with free and used percentages derived from those totals.
     */
    private List<DataRow> buildMSSQLPivotRows(ReportTree tree, List<String> periods, LayoutModel.Layout layout) {
        List<DataRow> rows = new ArrayList<>();

        for (ReportNode root : tree.getRoots()) {
            // Here the flag is cleared at the end of the loop body rather than in the first-row
            // branch, with the same effect: only the first period row spans.
            boolean firstResourceRow = true;

            for (String period : periods) {
                DataRow row = new DataRow();

                if (firstResourceRow) {
                    addSerialPlaceholders(row, layout, periods.size());
                    row.addCell("PK_D_HOST", DataCell.of(root.getProperties().get("PK_D_HOST"), periods.size()));
                    row.addCell("HOSTNAME", DataCell.of(root.getProperties().get("HOSTNAME"), periods.size()));
                    row.addCell("IPADDRESS", DataCell.of(root.getProperties().get("IPADDRESS"), periods.size()));
                } else {
                    addSerialSkipCells(row, layout);
                }

                row.addCell("PERIOD", DataCell.of(period, 1));

                // The same child map feeds all three totals and the collection date for every
                // period of this root.
                Map<Long, ReportNode> childNodes = root.getChildData();

                // Each total adds two attribute sums and converts to GB; it is -1 only when
                // neither attribute had any numeric value among the children.
                double totalAvailable = calculateTotalAccrossChildNodes(childNodes, period, "3128", "3129",
                        "LATEST_COLLECTED");
                double totalUtil = calculateTotalAccrossChildNodes(childNodes, period, "3856", "3130",
                        "LATEST_COLLECTED");
                double totalFreeUtil = calculateTotalAccrossChildNodes(childNodes, period, "3858", "3862",
                        "LATEST_COLLECTED");

                row.addCell("AVAILABLE",
                        DataCell.of(totalAvailable < 0 ? MISSING_DATA_PLACEHOLDER : String.format("%.2f", totalAvailable), 1));
                row.addCell("USED", DataCell.of(totalUtil < 0 ? MISSING_DATA_PLACEHOLDER : String.format("%.2f", totalUtil), 1));
                row.addCell("FREE",
                        DataCell.of(totalFreeUtil < 0 ? MISSING_DATA_PLACEHOLDER : String.format("%.2f", totalFreeUtil), 1));
                // The latest numeric collection time across the children, or the last date of the
                // period's month when none is found.
                row.addCell("COLLECTED_DATE",
                        DataCell.of(getMaxCollectedTimeFromChildNodes(childNodes, period, "3128_LATEST_COLLECTED_TIME"), 1));

                // -1 marks a percentage that cannot be computed because AVAILABLE is zero or
                // missing, or FREE is missing. Example: available 10.00 and free 1.50 give 15.00, which is highlighted
                // when thresholds are on, and used becomes 85.00, which is also highlighted.
                double freePercentage = totalAvailable > 0 && totalFreeUtil >= 0 ? (totalFreeUtil / totalAvailable) * 100 : -1;
                String bgColor = null;
                if (freePercentage < 20 && applyThreshold) {
                    bgColor = "#fec1c8";
                }
                row.addCell("FREE_PER",
                        DataCell.of(freePercentage < 0 ? MISSING_DATA_PLACEHOLDER : String.format("%.2f", freePercentage), 1,
                                bgColor));
                // USED_PER is added only when the free percentage was computed, so rows without it
                // simply have no USED_PER cell.
                if (freePercentage != -1) {
                    double usedPercentage = 100.0 - freePercentage;
                    String usedBgColor = null;
                    if (usedPercentage > 80 && applyThreshold) {
                        usedBgColor = "#fec1c8";
                    }
                    row.addCell("USED_PER", DataCell.of(
                            usedPercentage < 0 ? MISSING_DATA_PLACEHOLDER : String.format("%.2f", usedPercentage), 1, usedBgColor));
                }
                rows.add(row);
                firstResourceRow = false;
            }
        }

        return rows;
    }

    /**
     * Finds the largest numeric collection time among the children; -1 marks "none found", so the
     * month-end date of the period is returned unless at least one child has a number.
     */
    private String getMaxCollectedTimeFromChildNodes(Map<Long, ReportNode> childNodes, String period, String attribute) {
        String date = AttributeDataFetcherHelper.getLastDateOfMonth(period);
        if (childNodes == null || childNodes.isEmpty()) {
            return date;
        }

        long tempCollectionTime = -1;
        for (ReportNode childNode : childNodes.values()) {
            if (childNode == null || childNode.getAttributeData() == null) {
                continue;
            }
            Object value = childNode.getAttributeData().get(childNode.getResourceId(), attribute, "LATEST_COLLECTED",
                    period);
            // Non-numeric values, such as strings, are ignored rather than parsed.
            if (value != null && value instanceof Number) {
                long collectionTime = ((Number) value).longValue();
                if (collectionTime > tempCollectionTime) {
                    tempCollectionTime = collectionTime;
                }
            }
        }

        if (tempCollectionTime != -1) {
            date = AttributeDataFetcherHelper.formatTimeRange(tempCollectionTime);
        }

        return date;
    }

    /**
     * Example: sums of 2048 and -1 give (2048 + 0) / 1024 = 2.0; sums of -1 and -1 give -1, which
     * the caller shows as the placeholder.
     */
    private double calculateTotalAccrossChildNodes(Map<Long, ReportNode> childNodes, String period, String attr1, String attr2,
            String stat) {
        // The sums are longs, so each child's value is truncated before adding; 1.9 counts as 1.
        long value1 = sumMetricAcrossChildNodes(childNodes, period, attr1, stat);
        long value2 = sumMetricAcrossChildNodes(childNodes, period, attr2, stat);

        if (value1 == -1 && value2 == -1)
            return -1;
        return ((value1 == -1 ? 0 : value1) + (value2 == -1 ? 0 : value2)) / (double) MB_TO_GB_DIVISOR;
    }

    /**
     * Returns the sum of one attribute across children for the given stat and period, or -1 when
     * the map is null or empty or no child gave a usable value.
     */
    private long sumMetricAcrossChildNodes(Map<Long, ReportNode> childNodes, String period, String attribute, String stat) {
        long totalValue = 0;
        boolean hasValidValue = false;

        // An empty child map yields -1, the same as a map where every value was missing.
        if (childNodes == null || childNodes.isEmpty()) {
            return -1;
        }

        for (ReportNode childNode : childNodes.values()) {
            try {
                if (childNode == null || childNode.getAttributeData() == null) {
                    continue;
                }

                Object value = childNode.getAttributeData().get(childNode.getResourceId(), attribute, stat, period);
                if (value == null) {
                    continue;
                }

                if (value instanceof Number) {
                    totalValue += ((Number) value).longValue();
                    hasValidValue = true;
                } else if (value instanceof String) {
                    try {
                        totalValue += Long.parseLong((String) value);
                        hasValidValue = true;
                    } catch (NumberFormatException e) {
                        AMLog.debug("Warning: Non-numeric value found for attribute " + attribute + ", period " + period
                                + ", stat " + stat + ": " + value);
                    }
                }
            } catch (Exception e) {
                // The catch is per child, so one failing child is logged and the remaining
                // children are still summed.
                AMLog.debug("Error fetching metric for child node " + childNode.getResourceId() + ", attribute: " + attribute
                        + ", stat: " + stat + ", period: " + period + ". Error: " + e.getMessage());
            }
        }

        return hasValidValue ? totalValue : -1;
    }

    /**
     * Makes one header per column, except dynamic attribute columns, which expand into one header
     * per period or stat; it also sets applyThreshold as a side effect.
     */
    private List<Header> buildHeaders(ReportTransformationContext context) {
        List<Header> output = new ArrayList<>();

        for (final LayoutModel.Column col : context.getLayout().getColumns()) {
            // Threshold checking happens only in the else branch, so thresholds on dynamic
            // attribute columns never set applyThreshold.
            if ((ATTRIBUTE_TYPE.equals(col.getType())) && col.isDynamic()) {
                // Dynamic attribute columns expand into several headers.
                output.addAll(buildDynamicHeaders(col, context));
            } else {
                // Simple or non-dynamic columns.
                final Header header = new Header();
                header.setKey(col.getKey());
                header.setLabel(col.getLabel());

                // Non-dynamic column with a dynamic sub-column
                if (ATTRIBUTE_TYPE.equals(col.getType()) && col.hasSubColumns()) {
                    // Only the first sub-column decides whether sub-headers are generated; any
                    // further sub-columns are ignored here.
                    final LayoutModel.SubColumn sc = col.getSubColumns().get(0);
                    if (sc.isDynamic()) {
                        header.setSubHeaders(buildSubHeadersForNonDynamicColumn(col, context));
                    }
                }

                output.add(header);

                // Check if this column has any thresholds
                if (col.getThresholds() != null && !col.getThresholds().isEmpty()) {
                    // Once set, the flag stays true for the rest of this transform, because
                    // doTransform resets it only at the start.
                    this.applyThreshold = true;
                }
            }
        }

        return output;
    }

    /**
     * Helper to build sub-headers for a non-dynamic column when its
     * sub-column is dynamic.
     */
    private List<SubHeader> buildSubHeadersForNonDynamicColumn(LayoutModel.Column col,
            ReportTransformationContext context) {
        List<SubHeader> subHeaders = new ArrayList<>();
        LayoutModel.SubColumn sc = col.getSubColumns().get(0);
        // The value may be the singular or plural form; any other value logs a warning and leaves
        // the header with no sub-headers, so buildHeaderOrder treats it as a leaf.
        String subDynamicBy = sc.getDynamicBy();

        List<String> secondaryValues;
        boolean isStat;

        if (STAT_DIMENSION.equals(subDynamicBy) || "STATS".equals(subDynamicBy)) {
            secondaryValues = context.getStats();
            isStat = true;
        } else if (PERIOD_DIMENSION.equals(subDynamicBy) || "PERIODS".equals(subDynamicBy)) {
            secondaryValues = context.getPeriods();
            isStat = false;
        } else {
            AMLog.debug("Warning: Unknown sub-column dynamicBy value: " + subDynamicBy);
            return subHeaders;
        }

        for (String v : secondaryValues) {
            SubHeader sh = new SubHeader();
            // Key includes the col.getKey() prefix to match the DataCell key structure
            sh.setKey(col.getKey() + "_" + v);
            // Stats are shown by their display names and periods as they are.
            sh.setLabel(isStat ? context.getStatDisplayName(v) : v);
            subHeaders.add(sh);
        }
        return subHeaders;
    }

    /**
     * Builds the nested headers for a dynamic column.
     *
     * @param col     The dynamic column being processed.
     * @param context The current report transformation context.
     * @return A list of top-level Header objects.
     */
    private List<Header> buildDynamicHeaders(final LayoutModel.Column col, final ReportTransformationContext context) {
        final List<Header> output = new ArrayList<>();
        // The dynamicBy value decides which list drives the top-level headers and which dimension
        // the sub-column must use.
        final String dynamicBy = col.getDynamicBy();
        final String headerKey = col.getKey(); // e.g., "available"

        List<String> primaryValues; // These will become the top-level headers
        String expectedSubDynamicBy; // What we expect to find in the sub-column

        // Periods as the primary dimension require stat sub-columns, and stats as primary require
        // period sub-columns.
        if (PERIOD_DIMENSION.equals(dynamicBy) || "PERIODS".equals(dynamicBy)) {
            primaryValues = context.getPeriods();
            expectedSubDynamicBy = STAT_DIMENSION;
        } else if (STAT_DIMENSION.equals(dynamicBy) || "STATS".equals(dynamicBy)) {
            primaryValues = context.getStats();
            expectedSubDynamicBy = PERIOD_DIMENSION;
        } else {
            AMLog.debug("Warning: Unknown dynamicBy value: " + dynamicBy);
            return output; // Return empty list if dynamicBy is invalid
        }

        for (final String primaryValue : primaryValues) {
            // Create the top-level header, keyed as headerKey_primaryValue
            final Header header = createHeaderForPrimaryValue(headerKey, primaryValue, dynamicBy, context);

            // If the main column itself has sub-columns defined in the layout, build them
            if (col.hasSubColumns()) {
                // The sub-header keys built here must match the cell keys written by
                // processAttributeDynamicColumns, or the cells will not line up under the headers.
                final List<SubHeader> subHeaders = buildSubHeaders(col, headerKey, primaryValue, expectedSubDynamicBy,
                        context);
                header.setSubHeaders(subHeaders);
            }

            output.add(header);
        }

        return output;
    }

    private Header createHeaderForPrimaryValue(String headerKey, String primaryValue, String dynamicBy,
            ReportTransformationContext context) {
        Header header = new Header();
        header.setKey(headerKey + "_" + primaryValue);

        // Only the exact singular STAT gets a display name; a column with dynamicBy "STATS" shows
        // the raw stat value as its label.
        if (STAT_DIMENSION.equals(dynamicBy)) {
            header.setLabel(context.getStatDisplayName(primaryValue));
        } else {
            header.setLabel(primaryValue);
        }
        return header;
    }

    private List<SubHeader> buildSubHeaders(LayoutModel.Column col, String headerKey, String primaryValue,
            String expectedSubDynamicBy, ReportTransformationContext context) {
        List<SubHeader> subHeaders = new ArrayList<>();
        LayoutModel.SubColumn firstSubColumn = col.getSubColumns().get(0);

        // A dynamic sub-column is expanded only when its dynamicBy equals the expected singular
        // name exactly; a plural or mismatched value produces an empty list, and the header then
        // counts as a leaf.
        if (firstSubColumn.isDynamic()) {
            String subDynamicBy = firstSubColumn.getDynamicBy();
            if (expectedSubDynamicBy.equals(subDynamicBy)) {
                // Example: for k_P1 with stats [avg, max], this gives sub-header keys k_P1_avg and
                // k_P1_max.
                List<String> secondaryValues = STAT_DIMENSION.equals(expectedSubDynamicBy) ? context.getStats()
                        : context.getPeriods();
                for (String secondaryValue : secondaryValues) {
                    String label = STAT_DIMENSION.equals(expectedSubDynamicBy) ? context.getStatDisplayName(secondaryValue)
                            : secondaryValue;
                    subHeaders.add(createSubHeader(headerKey, primaryValue, secondaryValue, label));
                }
            }
        } else {
            // Handle static sub-columns
            for (LayoutModel.SubColumn subCol : col.getSubColumns()) {
                // Static sub-columns are repeated under each primary value, keyed as
                // column_primary_subKey.
                subHeaders.add(createSubHeader(headerKey, primaryValue, subCol.getKey(), subCol.getLabel()));
            }
        }

        return subHeaders;
    }

    private SubHeader createSubHeader(String headerKey, String primaryValue, String subKey, String label) {
        SubHeader subHeader = new SubHeader();
        // The key is the plain concatenation of the three parts, so the part order must match the
        // row cell keys for the same dimension.
        subHeader.setKey(headerKey + "_" + primaryValue + "_" + subKey);
        subHeader.setLabel(label);
        return subHeader;
    }

    /**
     * Builds the ordered list of leaf header keys for easy lookup.
     * 
     * @param headers The list of top-level headers.
     * @return An ordered list of all header keys (top-level and sub-level).
     */
    private List<String> buildHeaderOrder(List<Header> headers) {
        // Example: headers A (no sub-headers) and B (sub-headers B_x, B_y) give the order [A, B_x,
        // B_y].
        List<String> order = new ArrayList<>();
        for (Header header : headers) {
            if (header.getSubHeaders() == null || header.getSubHeaders().isEmpty()) {
                order.add(header.getKey());
            } else {
                for (SubHeader subHeader : header.getSubHeaders()) {
                    order.add(subHeader.getKey());
                }
            }
        }
        return order;
    }

    /**
     * Returns how many rows this subtree added, which callers use as the row span for their block;
     * at the leaf depth it builds exactly one row, so an empty axis list yields one row.
     */
    private int traverseRows(ReportTransformationContext context, final ReportTree tree,
            final List<LayoutModel.RowAxisEntity> axes, final int depth, final Map<String, Object> ctx,
            final List<DataRow> rows) {
        if (depth == axes.size()) {
            rows.add(buildDataRow(context.getLayout(), tree, ctx, context.getPeriods()));
            return 1;
        }

        final LayoutModel.RowAxisEntity axis = axes.get(depth);
        final String axisName = axis.getName();

        switch (axis.getType()) {
            case RESOURCE:
                return traverseResourceAxis(tree, axes, depth, ctx, rows, context, axisName);
            case DATA:
                return traverseDataAxis(axis, axes, depth, ctx, rows, context, tree);
            default:
                // An unknown axis type returns 0, so that subtree adds no rows and gets no spans.
                AMLog.debug("Warning: Unknown axis type encountered: " + axis.getType());
                return 0;
        }
    }

    private int traverseResourceAxis(final ReportTree tree, final List<LayoutModel.RowAxisEntity> axes, final int depth,
            final Map<String, Object> ctx, final List<DataRow> rows, ReportTransformationContext context,
            final String axisName) {
        // The nodes come from the roots at depth 0, or else from the children of the nearest
        // earlier RESOURCE axis node in the context.
        final List<ReportNode> nodesToProcess = getNodeListForResourceAxis(tree, axes, depth, ctx);
        if (nodesToProcess == null || nodesToProcess.isEmpty()) {
            return 0;
        }

        int totalRowsGenerated = 0;
        for (final ReportNode node : nodesToProcess) {
            // Putting the node under the axis name lets deeper axes find their parent and lets
            // columns whose level equals this axis name read it.
            ctx.put(axisName, node);
            // The index is taken before recursing so the span covers exactly the rows this node
            // produced.
            final int startRowIndex = rows.size();
            final int rowsGeneratedForThisNode = traverseRows(context, tree, axes, depth + 1, ctx, rows);

            if (rowsGeneratedForThisNode > 0) {
                applyResourceRowSpans(context.getLayout(), rows, startRowIndex, rowsGeneratedForThisNode, axisName, axes);
            }

            totalRowsGenerated += rowsGeneratedForThisNode;
            // Removing the key keeps a stale node from being seen as a parent or as the deepest
            // node; a later put appends the key again, which keeps the LinkedHashMap order
            // matching the depth.
            ctx.remove(axisName); // Clean up context for next iteration
        }
        return totalRowsGenerated;
    }

    private List<ReportNode> getNodeListForResourceAxis(final ReportTree tree, final List<LayoutModel.RowAxisEntity> axes,
            final int depth, final Map<String, Object> ctx) {
        // At depth 0 every root is used; a RESOURCE axis after only DATA axes finds no parent
        // below and yields no rows.
        if (depth == 0) {
            // If it's the first axis, we process all root nodes.
            return tree.getRoots();
        }

        // For any subsequent RESOURCE axis, find the parent node to get its children.
        final ReportNode parentNode = findParentResourceNode(axes, depth, ctx);
        // getChildData() is dereferenced without a null check, so a parent node must return a
        // non-null map.
        if (parentNode == null || parentNode.getChildData().isEmpty()) {
            return Collections.emptyList(); // No children to process.
        }

        // Return a new list of the child nodes.
        return new ArrayList<>(parentNode.getChildData().values());
    }

    private ReportNode findParentResourceNode(final List<LayoutModel.RowAxisEntity> axes, final int currentDepth,
            final Map<String, Object> ctx) {
        // Search backwards from the axis *before* the current one.
        for (int i = currentDepth - 1; i >= 0; i--) {
            final LayoutModel.RowAxisEntity axis = axes.get(i);
            // We only look for the parent among previously processed RESOURCE axes.
            if (axis.getType() == LayoutModel.RowAxisEntity.Type.RESOURCE) {
                final Object value = ctx.get(axis.getName());
                if (value instanceof ReportNode) {
                    return (ReportNode) value;
                }
            }
        }
        return null; // No RESOURCE axis before the current depth.
    }

    private void applyResourceRowSpans(final LayoutModel.Layout layout, final List<DataRow> rows, final int startRowIndex,
            final int rowCount, final String axisName, final List<LayoutModel.RowAxisEntity> axes) {
        // Apply row spans to columns that should be merged for this resource axis
        for (final LayoutModel.Column col : layout.getColumns()) {
            // Attribute columns go through extra STAT/PERIOD axis checks; FIELD, SERIAL and axis
            // columns are spanned directly over this node's rows.
            if (shouldSpanColumnForResourceAxis(col, axisName)) {
                // Attribute columns are not spanned when there are STAT or PERIOD axes
                if (ATTRIBUTE_TYPE.equals(col.getType())) {
                    applyResourceAttributeRowSpans(col, rows, startRowIndex, rowCount, axisName, axes);
                } else {
                    applyRowSpan(rows, startRowIndex, rowCount, col.getKey());
                }
            }
        }
    }

    /**
     * A column spans a resource block when it is the axis column itself, or when it is a FIELD,
     * ATTRIBUTE or SERIAL column whose level names this axis.
     */
    private boolean shouldSpanColumnForResourceAxis(final LayoutModel.Column col, final String axisName) {
        // Span if the column is the active axis itself
        if (col.isAxis() && col.getKey().equals(axisName)) {
            return true;
        }
        // Span if the column is a simple FIELD at the same level
        if (FIELD_TYPE.equals(col.getType()) && col.getLevel() != null && col.getLevel().equals(axisName)) {
            return true;
        }
        // Span if a complex ATTRIBUTE is at the same level
        if (ATTRIBUTE_TYPE.equals(col.getType()) && col.getLevel() != null && col.getLevel().equals(axisName)) {
            return true;
        }
        // Span if the column is a SERIAL at the same level
        if (SERIAL_TYPE.equals(col.getType()) && col.getLevel() != null && col.getLevel().equals(axisName)) {
            return true;
        }
        return false;
    }

    private void applyResourceAttributeRowSpans(LayoutModel.Column col, List<DataRow> rows, int startRowIndex, int rowCount,
            String axisName, List<LayoutModel.RowAxisEntity> axes) {
        // Don't apply row span if there are STAT or PERIOD axes in the layout
        boolean shouldApplyRowSpan = !hasDataAxisOfType(axes, STAT_DIMENSION) && !hasDataAxisOfType(axes, PERIOD_DIMENSION);

        // If this column is at this axis level, only STAT/PERIOD axes after it matter
        if (col.getLevel() != null && col.getLevel().equals(axisName)) {
            // Check if we have STAT or PERIOD axes AFTER this resource axis
            boolean hasStatAxisAfter = hasDataAxisOfTypeAfter(axes, STAT_DIMENSION, axisName);
            // For a column at this level, only data axes below it matter: with axes [HOST, STAT] a
            // HOST-level attribute is not spanned, while with [STAT, HOST] it is.
            boolean hasPeriodAxisAfter = hasDataAxisOfTypeAfter(axes, PERIOD_DIMENSION, axisName);
            shouldApplyRowSpan = !hasStatAxisAfter && !hasPeriodAxisAfter;
        }

        if (shouldApplyRowSpan) {
            applyAttributeRowSpans(col, rows, startRowIndex, rowCount);
        }
    }

    private int traverseDataAxis(final LayoutModel.RowAxisEntity axis, final List<LayoutModel.RowAxisEntity> axes, final int depth,
            final Map<String, Object> ctx, final List<DataRow> rows, final ReportTransformationContext context,
            final ReportTree tree) {
        // The dimension chooses the value list, while the axis name is the context key, so an axis
        // named STAT with dimension STAT replaces the default stat beneath it.
        final String dimension = axis.getDimension();
        final String axisName = axis.getName();
        final List<String> valuesToTraverse = getValuesForDimension(dimension, context);

        if (valuesToTraverse == null || valuesToTraverse.isEmpty()) {
            return 0;
        }

        int totalRowsGenerated = 0;
        for (final String value : valuesToTraverse) {
            // Each value overwrites the same key, so the key is removed only once, after the loop.
            ctx.put(axisName, value); // Put the current value of this data axis in the context
            final int startRowIndex = rows.size();
            final int rowsGeneratedForThisValue = traverseRows(context, tree, axes, depth + 1, ctx, rows);

            if (rowsGeneratedForThisValue > 0) {
                // Spans are applied after the recursion, so spans from outer axes are set later
                // and override inner ones on the same first cells.
                applyDataAxisRowSpans(axis, rows, startRowIndex, rowsGeneratedForThisValue, context.getLayout(), axes);
            }

            totalRowsGenerated += rowsGeneratedForThisValue;
        }

        ctx.remove(axisName); // Clean up context after the loop
        return totalRowsGenerated;
    }

    /**
     * Only the exact singular dimension names are recognized here; the plural forms accepted for
     * columns give an empty list and no rows.
     */
    private List<String> getValuesForDimension(final String dimension, final ReportTransformationContext context) {
        if (STAT_DIMENSION.equals(dimension)) {
            return context.getStats();
        } else if (PERIOD_DIMENSION.equals(dimension)) {
            return context.getPeriods();
        }
        AMLog.debug("Warning: Unknown data dimension: " + dimension);
        return Collections.emptyList();
    }

    private void applyDataAxisRowSpans(final LayoutModel.RowAxisEntity axis, final List<DataRow> rows, final int startRowIndex,
            final int rowCount, final LayoutModel.Layout layout, final List<LayoutModel.RowAxisEntity> allAxes) {
        final String axisName = axis.getName();
        final String dimension = axis.getDimension();
        // When this axis is a STAT or PERIOD axis, attribute columns are never spanned here.
        final boolean isStatAxis = STAT_DIMENSION.equals(dimension);
        final boolean isPeriodAxis = PERIOD_DIMENSION.equals(dimension);

        for (final LayoutModel.Column col : layout.getColumns()) {
            if (shouldSpanColumnForDataAxis(col, axisName)) {
                if (ATTRIBUTE_TYPE.equals(col.getType())) {
                    // Don't apply row span to attribute columns when this axis is STAT or PERIOD
                    // Also don't apply row span when there are other STAT or PERIOD axes in the layout
                    if (!isStatAxis && !isPeriodAxis && !hasStatOrPeriodAxis(allAxes, axis)) {
                        applyAttributeRowSpans(col, rows, startRowIndex, rowCount);
                    }
                } else {
                    applyRowSpan(rows, startRowIndex, rowCount, col.getKey());
                }
            }
        }
    }

    /**
     * A data axis spans a non-axis column only when it is a FIELD with no level whose key equals
     * the axis name.
     */
    private boolean shouldSpanColumnForDataAxis(final LayoutModel.Column col, final String axisName) {
        // Span if the column is the active axis
        if (col.isAxis() && col.getKey().equals(axisName)) {
            return true;
        }
        // Span if the column is a simple FIELD at the root level
        if (FIELD_TYPE.equals(col.getType()) && col.getLevel() == null && col.getKey().equals(axisName)) {
            return true;
        }
        return false;
    }

    /**
     * Compares by reference, so only this exact axis object is excluded; any other DATA axis of
     * either dimension counts.
     */
    private boolean hasStatOrPeriodAxis(final List<LayoutModel.RowAxisEntity> axes, final LayoutModel.RowAxisEntity currentAxis) {
        for (final LayoutModel.RowAxisEntity axis : axes) {
            if (axis != currentAxis && axis.getType() == LayoutModel.RowAxisEntity.Type.DATA) {
                if (STAT_DIMENSION.equals(axis.getDimension()) || PERIOD_DIMENSION.equals(axis.getDimension())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void applyAttributeRowSpans(final LayoutModel.Column col, final List<DataRow> rows, final int startRowIndex,
            final int rowCount) {
        // getSubColumns() must not be null; each sub-column's cell key is the column key, an
        // underscore and the sub-column key.
        if (!col.getSubColumns().isEmpty()) {
            for (final LayoutModel.SubColumn sc : col.getSubColumns()) {
                String subCellKey = col.getKey() + "_" + sc.getKey();
                applyRowSpan(rows, startRowIndex, rowCount, subCellKey);
            }
        } else {
            applyRowSpan(rows, startRowIndex, rowCount, col.getKey());
        }
    }

    /**
     * The isAxis check comes first, so an axis column is handled as an axis whatever its type;
     * columns of unknown type go to the fallback handler.
     */
    private DataRow buildDataRow(final LayoutModel.Layout layout, final ReportTree tree, final Map<String, Object> ctx,
            final List<String> periods) {
        final DataRow row = new DataRow();

        for (final LayoutModel.Column col : layout.getColumns()) {
            if (col.isAxis()) {
                processAxisColumn(row, col, ctx);
            } else if (SERIAL_TYPE.equals(col.getType())) {
                processSerialColumn(row, col, ctx);
            } else if (FIELD_TYPE.equals(col.getType())) {
                processFieldColumn(row, col, ctx);
            } else if (ATTRIBUTE_TYPE.equals(col.getType())) {
                processAttributeColumn(row, col, tree, ctx, periods, layout);
            } else { // Handle potential unknown column types
                processFallbackColumn(row, col, ctx);
            }
        }
        return row;
    }

    private void processAttributeColumn(final DataRow row, final LayoutModel.Column col, final ReportTree tree,
            final Map<String, Object> ctx, final List<String> periods, final LayoutModel.Layout layout) {
        // Either may be null in the context, in which case fetchMetric below keeps its own null
        // checks.
        final String stat = (String) ctx.get(STAT_DIMENSION);
        final String period = (String) ctx.get(PERIOD_DIMENSION);

        final boolean isDynamicColumn = col.isDynamic();

        if (isDynamicColumn) {
            processAttributeDynamicColumns(row, col, tree, ctx);
        } else if (col.hasSubColumns()
                && col.getSubColumns().get(0).isDynamic()) {
            // Handle non-dynamic parent column with a dynamic sub-column
            processAttributeNonDynamicColumnWithDynamicSub(row, col, tree, ctx);
        } else {
            // Not a dynamic column, proceed with single sub-column logic
            final Object val = fetchMetric(tree, ctx, col.getKey(), stat, period, col.getLevel());
            final String bgColor = evaluateThresholds(val, col.getThresholds());
            row.addCell(col.getKey(), DataCell.of((val != null) ? val : MISSING_DATA_PLACEHOLDER, 1, bgColor));
        }
    }

    private void processAttributeNonDynamicColumnWithDynamicSub(final DataRow row, final LayoutModel.Column col,
            final ReportTree tree, final Map<String, Object> ctx) {
        final String colKey = col.getKey();
        final LayoutModel.SubColumn sc = col.getSubColumns().get(0);
        final String subDynamicBy = sc.getDynamicBy();

        final String defaultPeriod = (String) ctx.get(PERIOD_DIMENSION);
        final String defaultStat = (String) ctx.get(STAT_DIMENSION);

        // Thresholds on the sub-column take precedence; otherwise the parent column's thresholds
        // apply.
        final List<LayoutModel.Threshold> thresholds = (sc.hasThresholds()) ? sc.getThresholds() : col.getThresholds();

        if (STAT_DIMENSION.equals(subDynamicBy) || "STATS".equals(subDynamicBy)) {
            // The list is absent when the context had no stats, and then the row gets no cells for
            // this column.
            final List<String> stats = (List<String>) ctx.get("stats");
            if (stats == null)
                return;

            for (final String stat : stats) {
                final Object val = fetchMetric(tree, ctx, colKey, stat, defaultPeriod, col.getLevel());
                final String bgColor = evaluateThresholds(val, thresholds);
                // Keys are column_stat or column_period, matching the sub-header keys built for
                // this kind of column.
                row.addCell(colKey + "_" + stat, DataCell.of(val, 1, bgColor));
            }
        } else if (PERIOD_DIMENSION.equals(subDynamicBy) || "PERIODS".equals(subDynamicBy)) {
            final List<String> periods = (List<String>) ctx.get("periods");
            if (periods == null)
                return;

            for (final String period : periods) {
                final Object val = fetchMetric(tree, ctx, colKey, defaultStat, period, col.getLevel());
                final String bgColor = evaluateThresholds(val, thresholds);
                row.addCell(colKey + "_" + period, DataCell.of(val, 1, bgColor));
            }
        }
    }

    private void processAttributeDynamicColumns(final DataRow row, final LayoutModel.Column col, final ReportTree tree,
            final Map<String, Object> ctx) {
        final String dynamicBy = col.getDynamicBy();
        final String colKey = col.getKey();
        final String defaultStat = (String) ctx.get(STAT_DIMENSION);
        final String defaultPeriod = (String) ctx.get(PERIOD_DIMENSION);

        if (PERIOD_DIMENSION.equals(dynamicBy) || "PERIODS".equals(dynamicBy)) {
            // Get list of periods from context
            final List<String> periods = (List<String>) ctx.get("periods");
            final List<LayoutModel.SubColumn> subColumns = col.getSubColumns();
            if (subColumns == null || subColumns.isEmpty())
                return;

            LayoutModel.SubColumn sc = subColumns.get(0);
            if (sc.isDynamic()) {
                List<String> stats = (List<String>) ctx.get("stats");
                // add columns for each primary axis
                for (final String period : periods) {
                    // add nested columns for each stat
                    for (final String stat : stats) {
                        // Key order is column, period, stat, matching buildSubHeaders for
                        // period-primary columns; colors come only from the sub-column's
                        // thresholds.
                        final String key = colKey + "_" + period + "_" + stat;
                        final Object val = fetchMetric(tree, ctx, colKey, stat, period, col.getLevel());
                        String bgColor = evaluateThresholds(val, sc.getThresholds());
                        row.addCell(key, DataCell.of(val, 1, bgColor));
                    }
                }
            } else {
                for (final String period : periods) {
                    // add nested columns for each static sub-column
                    for (final LayoutModel.SubColumn subcolumn : subColumns) {
                        final String key = colKey + "_" + period + "_" + subcolumn.getKey();
                        // With static sub-columns, each sub-column key is the attribute actually
                        // fetched, and the column key only prefixes the cell key.
                        final Object val = fetchMetric(tree, ctx, subcolumn.getKey(), defaultStat, period, col.getLevel());
                        // Determine the threshold list to use: sub-column's or fallback to parent's.
                        final List<LayoutModel.Threshold> thresholds = subcolumn.hasThresholds() ? subcolumn.getThresholds()
                                : col.getThresholds();
                        String bgColor = evaluateThresholds(val, thresholds);
                        row.addCell(key, DataCell.of(val, 1, bgColor));
                    }
                }
            }

        } else if (STAT_DIMENSION.equals(dynamicBy) || "STATS".equals(dynamicBy)) {
            final List<String> stats = (List<String>) ctx.get("stats");
            final List<LayoutModel.SubColumn> subColumns = col.getSubColumns();
            if (subColumns == null || subColumns.isEmpty())
                return;

            LayoutModel.SubColumn sc = subColumns.get(0);
            if (sc.isDynamic()) {
                final List<String> periods = (List<String>) ctx.get("periods");
                for (final String stat : stats) {
                    for (final String period : periods) {
                        // Key order is column, stat, period, the reverse of the period-primary
                        // case, matching the stat-primary header keys.
                        final String key = colKey + "_" + stat + "_" + period;
                        final Object val = fetchMetric(tree, ctx, colKey, stat, period, col.getLevel());
                        String bgColor = evaluateThresholds(val, sc.getThresholds());
                        row.addCell(key, DataCell.of(val, 1, bgColor));
                    }
                }
            } else {
                // With STAT as the primary dimension and static sub-columns, every
                // sub-column is used.
                for (final String stat : stats) {
                    for (final LayoutModel.SubColumn subcolumn : subColumns) {
                        final String key = colKey + "_" + stat + "_" + subcolumn.getKey();
                        // The period comes from the context default (the current period axis value
                        // or the first period).
                        final Object val = fetchMetric(tree, ctx, subcolumn.getKey(), stat, defaultPeriod, col.getLevel());
                        // Determine the threshold list to use: sub-column's or fallback to parent's.
                        final List<LayoutModel.Threshold> thresholds = subcolumn.hasThresholds() ? subcolumn.getThresholds()
                                : col.getThresholds();
                        String bgColor = evaluateThresholds(val, thresholds);
                        row.addCell(key, DataCell.of(val, 1, bgColor));
                    }
                }
            }

        }
    }

    /**
     * Returns the color of the first matching threshold in list order, so overlapping ranges must
     * be ordered by priority; null or non-numeric values get no color.
     */
    private String evaluateThresholds(final Object value, final List<LayoutModel.Threshold> thresholds) {
        if (thresholds == null || thresholds.isEmpty() || value == null) {
            return null; // No thresholds to check or no value to check against
        }

        // We need to convert the value to a double for comparison
        final Double numericValue = convertToDouble(value);
        if (numericValue == null) {
            return null; // Value is not a number, cannot evaluate
        }

        // Loop through thresholds and return the color of the first one that matches
        for (final LayoutModel.Threshold threshold : thresholds) {
            if (threshold.evaluate(numericValue)) {
                return threshold.getColor();
            }
        }

        // No threshold matched
        return null;
    }

    /**
     * Numbers are widened and strings parsed; anything else, or an unparseable string such as the
     * placeholder, gives null.
     */
    private Double convertToDouble(final Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return null; // Return null if the string is not a parseable number
            }
        }
        return null;
    }

    /**
     * Looks the key up in the context first, then in the properties of the node under the column's
     * level.
     */
    private void processFallbackColumn(final DataRow row, final LayoutModel.Column col, final Map<String, Object> ctx) {
        Object raw = ctx.get(col.getKey());
        if (raw == null && col.getLevel() != null) {
            ReportNode node = (ReportNode) ctx.get(col.getLevel());
            if (node != null)
                raw = node.getProperties().get(col.getKey());
        }
        row.addCell(col.getKey(), DataCell.of((raw != null) ? raw : MISSING_DATA_PLACEHOLDER, 1));

        // Logs once for every row built, because it runs per cell.
        AMLog.info("Warning: Column with key '" + col.getKey() + "' and type '" + col.getType()
                + "' was handled by fallback logic in buildDataRow. Consider defining it explicitly as AXIS, FIELD, or ATTRIBUTE.");
    }

    /**
     * Handles a FIELD column, read from the node at its level or from the context.
     */
    private void processFieldColumn(final DataRow row, final LayoutModel.Column col, final Map<String, Object> ctx) {
        final String key = col.getKey();
        // A leveled field reads only from its node's properties; an unleveled one reads the
        // context, which holds axis values and the default PERIOD and STAT.
        if (col.getLevel() != null) {
            processFieldColumnWithLevel(row, col, ctx, key);
        } else {
            final Object raw = ctx.get(key);
            row.addCell(key, DataCell.of((raw != null) ? raw : MISSING_DATA_PLACEHOLDER, 1));
        }
    }

    private void processFieldColumnWithLevel(final DataRow row, final LayoutModel.Column col, final Map<String, Object> ctx,
            final String key) {
        // If the level's axis is not in the context (no such axis, or outside its subtree), the
        // cell is the placeholder.
        final ReportNode node = (ReportNode) ctx.get(col.getLevel());
        if (node != null) {
            final Object raw = node.getProperties().get(key);
            row.addCell(key, DataCell.of((raw != null) ? raw : MISSING_DATA_PLACEHOLDER, 1));
        } else {
            row.addCell(key, DataCell.of(MISSING_DATA_PLACEHOLDER, 1));
        }
    }

    /**
     * Handles a serial number column.
     */
    private void processSerialColumn(final DataRow row, final LayoutModel.Column col, final Map<String, Object> ctx) {
        // Writes 0 as a placeholder; assignSerialNumbers overwrites it once spans are known.
        row.addCell(col.getKey(), DataCell.of(0, 1));
    }

    /**
     * Numbers each serial column separately, counting only cells that are present and not skipped;
     * with one spanned block of three rows and then a single row, the values are 1 on row 0 and 2
     * on row 3.
     */
    private void assignSerialNumbers(final List<DataRow> rows, final LayoutModel.Layout layout) {
        final List<String> serialKeys = new ArrayList<>();

        // Find all serial number columns
        for (final LayoutModel.Column col : layout.getColumns()) {
            if (SERIAL_TYPE.equals(col.getType())) {
                serialKeys.add(col.getKey());
            }
        }

        if (serialKeys.isEmpty()) {
            return; // No serial columns need processing
        }

        // Process each serial column independently
        for (final String key : serialKeys) {
            int counter = 0;
            for (final DataRow row : rows) {
                final DataCell cell = row.getCell(key);
                // Rows with no cell for this key are passed over without taking a number.
                if (cell != null && !cell.isSkip()) {
                    counter++;
                    cell.setValue(counter);
                }
            }
        }
    }

    /**
     * Adds placeholder cells for all serial columns to prepare for rowspanning.
     */
    private void addSerialPlaceholders(final DataRow row, final LayoutModel.Layout layout, final int rowSpan) {
        for (final LayoutModel.Column col : layout.getColumns()) {
            if (SERIAL_TYPE.equals(col.getType())) {
                // The row span is set here directly because the pivot builders do not call
                // applyRowSpan.
                row.addCell(col.getKey(), DataCell.of(0, rowSpan));
            }
        }
    }

    /**
     * Adds skip-cells for all serial columns in subsequent rows of a span.
     */
    private void addSerialSkipCells(final DataRow row, final LayoutModel.Layout layout) {
        for (final LayoutModel.Column col : layout.getColumns()) {
            if (SERIAL_TYPE.equals(col.getType())) {
                // These skip cells do not advance the counter, so each resource gets one serial
                // number.
                final DataCell cell = DataCell.of(0, 1);
                cell.setSkip(true);
                row.addCell(col.getKey(), cell);
            }
        }
    }

    /**
     * Falls back to the context for a missing stat or period, picks the node named by level (or
     * the deepest node if level is null), then reads the node's data matrix.
     */
    private Object fetchMetric(final ReportTree tree, final Map<String, Object> ctx, final String attribute, String stat,
            String period, final String level) {
        if (attribute == null) {
            return MISSING_DATA_PLACEHOLDER;
        }

        stat = ensureStatValue(stat, ctx);
        // A stat is required, but a null period is still passed on to the data matrix.
        if (stat == null) {
            return MISSING_DATA_PLACEHOLDER;
        }

        period = ensurePeriodValue(period, ctx);
        // A non-null level must name a resource axis in the context; otherwise the result is the
        // placeholder, with no fallback to the deepest node.
        final ReportNode node = getNodeForMetric(ctx, level);
        if (node == null) {
            return MISSING_DATA_PLACEHOLDER;
        }

        return getMetricFromDataMatrix(node, attribute, stat, period);
    }

    private String ensureStatValue(String stat, final Map<String, Object> ctx) {
        if (stat == null) {
            stat = (String) ctx.get(STAT_DIMENSION);
        }
        return stat;
    }

    private String ensurePeriodValue(String period, final Map<String, Object> ctx) {
        if (period == null) {
            period = (String) ctx.get(PERIOD_DIMENSION);
        }
        return period;
    }

    private ReportNode getNodeForMetric(final Map<String, Object> ctx, final String level) {
        if (level != null) {
            // Casts without a type check, so a level naming a DATA axis, whose value is a String,
            // would throw ClassCastException.
            return (ReportNode) ctx.get(level);
        }
        return getNodeForLevel(ctx);
    }

    /**
     * Any exception from the lookup, including a null attribute data matrix, is logged and turned
     * into the placeholder.
     */
    private Object getMetricFromDataMatrix(final ReportNode node, final String attribute, final String stat,
            final String period) {
        try {
            final Object value = node.getAttributeData().get(node.getResourceId(), attribute, stat, period);
            return value != null ? value : MISSING_DATA_PLACEHOLDER;
        } catch (Exception e) {
            AMLog.debug("Error fetching metric: " + e.getMessage());
            AMLog.debug("Resource: " + node.getResourceId() + ", Attribute: " + attribute + ", Stat: " + stat + ", Period: "
                    + period);
            return MISSING_DATA_PLACEHOLDER;
        }
    }

    /**
     * Passes a null level, so the deepest node in the context is used.
     */
    private Object fetchMetric(final ReportTree tree, final Map<String, Object> ctx, final String attribute,
            final String stat, final String period) {
        return fetchMetric(tree, ctx, attribute, stat, period, null);
    }

    /**
     * DATA axis values are Strings and are skipped, so only resource axis nodes can be picked
     * here.
     */
    private ReportNode getNodeForLevel(final Map<String, Object> ctx) {
        // This logic finds the most nested ReportNode currently in context.
        // It works by iterating a LinkedHashMap and assuming later puts are deeper.
        ReportNode deepestNode = null;
        for (final Map.Entry<String, Object> entry : ctx.entrySet()) {
            if (entry.getValue() instanceof ReportNode) {
                deepestNode = (ReportNode) entry.getValue();
            }
        }
        return deepestNode;
    }

    private void processAxisColumn(final DataRow row, final LayoutModel.Column col, final Map<String, Object> ctx) {
        final String key = col.getKey();
        // Axis values are read by the column key, so an axis column must share its key with the
        // axis name.
        Object axisValue = ctx.get(key);

        if (axisValue != null) {
            // If the value is a String, try to convert it to its display name.
            if (axisValue instanceof String) {
                // Any string value found in the map is translated, whether it came from a STAT or
                // a PERIOD axis.
                final Map<String, String> nameMap = (Map<String, String>) ctx.get("statTypeToNameMap");
                if (nameMap != null && nameMap.containsKey(axisValue)) {
                    axisValue = nameMap.get(axisValue);
                }
            }
            row.addCell(key, DataCell.of(axisValue, 1));
        } else {
            row.addCell(key, DataCell.of(MISSING_DATA_PLACEHOLDER, 1));
            AMLog.debug(
                    "Warning: AXIS column with key '" + key + "' did not find a corresponding value in the context.");
        }
    }

    /**
     * Applies row spanning to a column identified by its key, starting from a given
     * row index.
     *
     * @param rows          The list of all data rows.
     * @param startRowIndex The index of the first row in the group to apply the span
     *                      to.
     * @param rowSpan       The number of rows the span should cover.
     * @param cellKey       The key of the DataCell to be spanned.
     */
    private void applyRowSpan(final List<DataRow> rows, final int startRowIndex, final int rowSpan, final String cellKey) {
        // A span of 1 or less changes nothing, so a single row keeps any flags set earlier.
        if (rowSpan <= 1 || startRowIndex >= rows.size()) {
            return; // No need to span a single row or if start index is invalid.
        }

        // The first cell in the group is the one that spans.
        for (int i = 0; i < rowSpan; i++) {
            // Stops if the block runs past the end of the list; rows that lack the cell are passed
            // over without error.
            if (startRowIndex + i >= rows.size())
                break; // Safety check

            final DataRow currentRow = rows.get(startRowIndex + i);
            final DataCell cell = currentRow.getCell(cellKey);

            if (cell != null) {
                if (i == 0) {
                    // This is the first row, it gets the span.
                    cell.setRowSpan(rowSpan);
                    cell.setSkip(false); // Ensure the first cell is always rendered.
                } else {
                    // Subsequent rows in the group must skip this cell.
                    cell.setSkip(true);
                }
            }
        }
    }

    /**
     * True if any DATA axis has the given dimension, whatever its position or name.
     */
    private boolean hasDataAxisOfType(final List<LayoutModel.RowAxisEntity> axes, final String dimensionType) {
        for (final LayoutModel.RowAxisEntity axis : axes) {
            if (axis.getType() == LayoutModel.RowAxisEntity.Type.DATA && dimensionType.equals(axis.getDimension())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: with axes [A, STAT, B], asking after A finds STAT and returns true, asking after B
     * returns false, and a name not in the list returns false.
     */
    private boolean hasDataAxisOfTypeAfter(final List<LayoutModel.RowAxisEntity> axes, final String dimensionType,
            final String afterAxisName) {
        boolean foundNamedAxis = false;
        for (final LayoutModel.RowAxisEntity axis : axes) {
            if (foundNamedAxis) {
                if (axis.getType() == LayoutModel.RowAxisEntity.Type.DATA && dimensionType.equals(axis.getDimension())) {
                    return true;
                }
            } else if (axis.getName().equals(afterAxisName)) {
                foundNamedAxis = true;
            }
        }
        return false;
    }

    /**
     * Logs a warning for each attribute cell with a span over 1; it only reports and leaves the
     * rows unchanged.
     */
    private void validateAttributeRowSpans(List<DataRow> rows, LayoutModel.Layout layout) {
        AMLog.info("== Validating attribute row spans ==");

        List<String> attributeColumnKeys = getAllAttributeColumnKeys(layout);

        for (String key : attributeColumnKeys) {
            validateAttributeColumnRowSpans(rows, key);
        }

        AMLog.info("== Validation complete ==");
    }

    private List<String> getAllAttributeColumnKeys(LayoutModel.Layout layout) {
        List<String> attributeColumnKeys = new ArrayList<>();

        for (LayoutModel.Column col : layout.getColumns()) {
            if (ATTRIBUTE_TYPE.equals(col.getType())) {
                // Keys are built the same way as in applyAttributeRowSpans, so dynamic cell keys
                // such as column_period_stat are not among those checked.
                if (col.getSubColumns().isEmpty()) {
                    attributeColumnKeys.add(col.getKey());
                } else {
                    for (LayoutModel.SubColumn sc : col.getSubColumns()) {
                        attributeColumnKeys.add(col.getKey() + "_" + sc.getKey());
                    }
                }
            }
        }

        return attributeColumnKeys;
    }

    private void validateAttributeColumnRowSpans(List<DataRow> rows, String columnKey) {
        AMLog.debug("Checking attribute column: " + columnKey);
        int rowsWithSpans = 0;

        for (DataRow row : rows) {
            DataCell cell = row.getCell(columnKey);
            // Spans from DataCell.of count too, not only those set by applyRowSpan.
            if (cell != null && cell.getRowSpan() > 1) {
                rowsWithSpans++;
                AMLog.info("  WARNING: Found row span of " + cell.getRowSpan() + " for attribute column " + columnKey);
            }
        }

        if (rowsWithSpans == 0) {
            AMLog.info("  OK: No row spans found for " + columnKey);
        }
    }

    @Override
    public String getKey() {
        return "";
    }

}
