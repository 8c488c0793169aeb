/*
 * Turns a tree of monitors and their databases into a growth table, with one data-file row and one
 * log-file row per database. doTransform resets the shared builder, writes the headers from the
 * period list, then the rows, and builds the result. The cell keys written in buildDataRows must
 * match the column keys created in buildHeaders. For each row, sizes are read per period from the
 * database node's DataMatrix. Growth is the change from the last period that had a value, and a
 * total and an average close the row.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.impl;

import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportNode;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportTree;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.ReportTransformationContext;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.base.AbstractDataTransformer;
import com.adventnet.appmanager.reportbook.generation.helpers.querybuilders.AttributeSummaryQueryBuilder;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataCell;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataRow;
import com.calvodex.appmanager.export.data.dto.content.tabular.Header;
import com.calvodex.appmanager.export.data.dto.content.tabular.TabularData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseGrowthDataTransformer extends AbstractDataTransformer {
    /**
     * Instance-level builder: each transform call starts a fresh builder while holding the instance
     * lock, so reusing the registered instance carries no state between calls.
     */
    TabularData.Builder tabularDataBuilder = TabularData.builder();
    // Rows per database: one for the data file, one for the log file
    private static final short ROW_SPAN_FOR_FILES = 2;
    /**
     * Attribute axis values under which each database node's data-file and log-file figures are
     * stored. Both lookups also use the LATEST_COLLECTED stat display name and the period label.
     */
    private static final String DATA_FILE_USED_ATTRIBUTE_ID = "3856";
    private static final String LOG_FILE_USED_ATTRIBUTE_ID = "3130";
    /**
     * Synchronized because the factory hands out one shared instance and the builder is an
     * instance field. Replacing the builder first keeps headers and rows from a previous call out
     * of this result.
     */
    @Override
    protected synchronized Object doTransform(ReportTransformationContext reportTransformationContext) {

        tabularDataBuilder = TabularData.builder();
        buildHeaders(reportTransformationContext.getPeriods());

        buildDataRows(reportTransformationContext.getTree(), reportTransformationContext.getPeriods());

        return tabularDataBuilder.build();
    }
    @Override
    public String getKey() {
        // Must equal the layout pivot type for the factory to choose this transformer.
        return "MS_SQL_DB_FILE_GROWTH";
    }

    /**
     * Column keys are monitor_name, database_name and file_type, then one group header per period
     * keyed by the period label with sub-columns period_size and period_growth, then total_growth
     * and average_growth. With periods P1 and P2, the sub-columns are P1_size, P1_growth, P2_size
     * and P2_growth.
     */
    private void buildHeaders(List<String> periods) {
        List<Header> headers = new ArrayList<>();

        headers.add(Header.builder("monitor_name", "Server Name").build());
        headers.add(Header.builder("database_name", "Database Name").build());
        headers.add(Header.builder("file_type", "File Type").build());

        for (String period : periods) {
            headers.add(Header.builder(period, period)
                    .addSubHeader(period + "_size", "Size (MB)")
                    .addSubHeader(period + "_growth", "Growth (MB)")
                    .build());
        }

        headers.add(Header.builder("total_growth", "Total Growth (MB)").build());
        headers.add(Header.builder("average_growth", "Average Growth (MB)").build());

        tabularDataBuilder.headers(headers).generateHeaderOrder();
    }

    /**
     * Builds data rows for ALL databases from all monitors in the tree.
     * The tree contains: monitors (roots) -> databases (children)
     *
     * For each database:
     * - Creates 2 rows: one for data file, one for log file
     * - Monitor name spans the appropriate number of rows (2 * number of databases for that monitor)
     * - Database name spans 2 rows for each database
     *
     * @param dataTree the ReportTree containing all monitors and their databases
     * @param periods ordered list of period columns
     */
    private void buildDataRows(ReportTree dataTree, List<String> periods) {
        // Only roots and their direct children are visited. A root with no children adds no rows,
        // and nodes deeper than one level are not read.
        List<ReportNode> rootNodes = dataTree.getRoots();
        List<DataRow> dataRows = new ArrayList<>();

        // Iterate through each monitor
        for (ReportNode node : rootNodes) {
            // Property values are cast to String, so a non-String value throws ClassCastException.
            // A missing property gives a null name.
            String monitorName = (String) node.getProperties().get("PK_D_HOST");
            Map<Long, ReportNode> childData = node.getChildData();
            // The monitor cell spans both rows of every database, so three databases give a span
            // of 6.
            int monitorRowSpan = ROW_SPAN_FOR_FILES * childData.size();

            boolean isFirstDbForMonitor = true;

            // Iterate through each database for this monitor
            for (ReportNode dbNode : childData.values()) {
                String databaseName = (String) dbNode.getProperties().get("PK_D_Database");
                long dbResourceId = dbNode.getResourceId();

                // Build data file row
                DataRow dataFileRow = new DataRow();
                // Only the first database's data-file row carries the monitor cell. Later rows of
                // the same monitor are covered by its span.
                if (isFirstDbForMonitor) {
                    dataFileRow.addCell("monitor_name", DataCell.of(monitorName, monitorRowSpan));
                    isFirstDbForMonitor = false;
                }
                // Spans this data-file row and the following log-file row, so the log-file row
                // adds no database cell.
                dataFileRow.addCell("database_name", DataCell.of(databaseName, ROW_SPAN_FOR_FILES));
                dataFileRow.addCell("file_type", DataCell.of("Data File"));

                // prevDataSize holds the last present size, so growth skips over missing periods.
                // The indexes record where the first and last present values sit among the
                // periods.
                double prevDataSize = 0.0;
                double totalDataGrowth = 0.0;
                boolean firstData = true;
                int firstDataUnitIdx = -1;
                int lastDataUnitIdx = -1;
                int currentDataUnitIdx = 0;

                // Example: sizes 100, missing, 130 and 150 give growth 0, -, 30 and 20, a total of
                // 50, a first index of 0 and a last index of 3.
                for (String period : periods) {
                    Double dataFileUsedValue = dbNode.getAttributeData().get(
                            dbResourceId,
                            DATA_FILE_USED_ATTRIBUTE_ID,
                            AttributeSummaryQueryBuilder.StatType.LATEST_COLLECTED.getDisplayName(),
                            period
                    );
                    if (dataFileUsedValue != null) {
                        if (firstDataUnitIdx == -1) {
                            firstDataUnitIdx = currentDataUnitIdx;
                        }
                        lastDataUnitIdx = currentDataUnitIdx;

                        // The first present value has no predecessor, so its growth is 0 rather
                        // than its full size.
                        double growth = firstData ? 0 : dataFileUsedValue - prevDataSize;
                        dataFileRow.addCell(period + "_size", DataCell.of(dataFileUsedValue));
                        dataFileRow.addCell(period + "_growth", DataCell.of(growth));
                        totalDataGrowth += growth;
                        prevDataSize = dataFileUsedValue;
                        firstData = false;
                    } else {
                        // A missing value still fills both cells with "-", so every period column
                        // has a cell.
                        dataFileRow.addCell(period + "_size", DataCell.of("-"));
                        dataFileRow.addCell(period + "_growth", DataCell.of("-"));
                    }
                    currentDataUnitIdx++;
                }

                dataFileRow.addCell("total_growth", DataCell.of(totalDataGrowth));
                // The divisor counts the periods between the first and last present values,
                // including missing ones in between, so the example above gives 50 / 3. With one
                // value or none, the offset is 0 and the average is 0.
                int dataOffset = lastDataUnitIdx - firstDataUnitIdx ;
                // Rounds to two decimals: 16.666 becomes 1667 / 100 = 16.67.
                double avgDataGrowth = dataOffset > 0 ? (Math.round((totalDataGrowth / dataOffset) * 100) / 100.0) : 0;
                dataFileRow.addCell("average_growth", DataCell.of(avgDataGrowth));
                dataRows.add(dataFileRow);

                // Build log file row
                DataRow logFileRow = new DataRow();
                // The log-file row holds no monitor or database cell because both are covered by
                // the spans set on the data-file row.
                logFileRow.addCell("file_type", DataCell.of("Log File"));

                double prevLogSize = 0.0;
                double totalLogGrowth = 0.0;
                boolean firstLog = true;
                int firstLogUnitIdx = -1;
                int lastLogUnitIdx = -1;
                int currentLogUnitIdx = 0;

                // Same calculation as the data-file loop, using the log-file attribute.
                for (String period : periods) {
                    Double logFileUsedValue = dbNode.getAttributeData().get(
                            dbResourceId,
                            LOG_FILE_USED_ATTRIBUTE_ID,
                            AttributeSummaryQueryBuilder.StatType.LATEST_COLLECTED.getDisplayName(),
                            period
                    );
                    if (logFileUsedValue != null) {
                        if (firstLogUnitIdx == -1) {
                            firstLogUnitIdx = currentLogUnitIdx;
                        }
                        lastLogUnitIdx = currentLogUnitIdx;

                        double growth = firstLog ? 0 : logFileUsedValue - prevLogSize;
                        logFileRow.addCell(period + "_size", DataCell.of(logFileUsedValue));
                        logFileRow.addCell(period + "_growth", DataCell.of(growth));
                        totalLogGrowth += growth;
                        prevLogSize = logFileUsedValue;
                        firstLog = false;
                    } else {
                        logFileRow.addCell(period + "_size", DataCell.of("-"));
                        logFileRow.addCell(period + "_growth", DataCell.of("-"));
                    }
                    currentLogUnitIdx++;
                }

                logFileRow.addCell("total_growth", DataCell.of(totalLogGrowth));
                int logOffset = lastLogUnitIdx - firstLogUnitIdx ;
                double avgLogGrowth = logOffset > 0 ? (Math.round((totalLogGrowth / logOffset) * 100) / 100.0) : 0;
                logFileRow.addCell("average_growth", DataCell.of(avgLogGrowth));
                dataRows.add(logFileRow);
            }
        }

        // Rows are added in monitor order, then database order, with each data-file row before its
        // log-file row. The row spans depend on this order.
        tabularDataBuilder.dataRows(dataRows);
    }
}
