/*
 * Writes one tabular report block into an Apache POI sheet, starting at the row and column in the
 * render context, and returns a result sized by the rows and columns it used. With no report data
 * it writes only the layout's label and a localized no-data cell. Otherwise it writes an optional
 * title row merged over two columns, then a header band as tall as the deepest header tree, then
 * one sheet row per data row with one column per header key. Header trees are laid out
 * recursively: each parent is merged across its leaves, and each shallow leaf is merged down to
 * the bottom of the band.
 */
package com.calvodex.appmanager.export.excel.renderers;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataCell;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataRow;
import com.calvodex.appmanager.export.data.dto.content.tabular.Header;
import com.calvodex.appmanager.export.data.dto.content.tabular.TabularData;
import com.calvodex.appmanager.export.excel.dto.DataBlockRenderContext;
import com.calvodex.appmanager.export.excel.dto.RenderResult;
import com.calvodex.appmanager.export.excel.sheet.DataBlock;
import com.calvodex.appmanager.export.excel.style.StyleProvider;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class TableRenderer extends AbstractDataBlockRenderer {

    public TableRenderer(XSSFWorkbook workbook, StyleProvider styleProvider) {
        super(workbook, styleProvider);
    }

    /**
     * Lays the block out band by band: currentRow moves past each band, and currentCol goes back
     * to startCol at the start of each band.
     */
    @Override
    public RenderResult render(DataBlockRenderContext renderContext) {
        DataBlock dataBlock = renderContext.getDataBlock();
        ReportDataBlock reportDataBlock= renderContext.getReportDataBlock();

        XSSFSheet sheet = renderContext.getSheet();
        int startRow = renderContext.getStartRow();
        int startCol = renderContext.getStartCol();
        int currentRow = startRow;
        int currentCol = startCol;

        // With no report data the result is always 1 column wide and 1 or 2 rows tall, depending
        // on whether a label was written.
        if (reportDataBlock == null) {
            // Render table label if exists
            String label = dataBlock.getLabel();
            int rowsRendered = 0;

            if (StringUtils.isNotBlank(label)) {
                XSSFRow tableNameRow = getOrCreateRow(sheet, currentRow);
                XSSFCell tableNameCell = tableNameRow.createCell(startCol);
                tableNameCell.setCellValue(label);
                tableNameCell.setCellStyle(styleProvider.getHeaderStyle());

                sheet.addMergedRegion(new CellRangeAddress(
                        currentRow, currentRow,
                        startCol, startCol + 1
                ));

                currentRow++;
                rowsRendered++;
            }
            XSSFRow noDataRow = getOrCreateRow(sheet, currentRow);
            XSSFCell noDataCell = noDataRow.createCell(startCol);
            noDataCell.setCellStyle(styleProvider.getDataRowStyle(currentRow));
            noDataCell.setCellValue(FormatUtil.getString("am.webclient.hyperv.tab.diskpartition.nodatatext"));
            rowsRendered++;

            return createRenderResult(startRow, startCol, rowsRendered, 1, sheet);
        }

        // The cast needs the block's data to be TabularData; any other type throws
        // ClassCastException.
        TabularData tabularData = (TabularData) reportDataBlock.getData();

        // Get table name and headers
        String tableName = tabularData.getTableName();
        List<Header> headers = tabularData.getHeaders();
        // maxDepth is the number of header rows. For example, a header "Disk" with children "Read"
        // and "Write", beside a plain "Name", gives a depth of 2.
        int maxDepth = maxDepthOfHeaders(headers);

        // Render table name if exists
        if (StringUtils.isNotBlank(tableName)) {
            XSSFRow tableNameRow = getOrCreateRow(sheet, currentRow);
            XSSFCell tableNameCell = tableNameRow.createCell(startCol);
            tableNameCell.setCellValue(tableName);
            tableNameCell.setCellStyle(styleProvider.getHeaderStyle());

            sheet.addMergedRegion(new CellRangeAddress(
                    currentRow, currentRow,
                    startCol, startCol + 1
            ));

            currentRow++;
        }

        // Render headers
        currentCol = startCol;

        // Each call returns the column after that header's last leaf, so the top-level headers sit
        // side by side.
        for (Header header : headers) {
            currentCol = renderHeader(header, sheet, currentRow, currentCol, maxDepth, 0);
        }
        // Skips the whole header band, even if some headers used fewer rows.
        currentRow += maxDepth;


        // Render data rows
        List<String> headerOrder = tabularData.getHeaderOrder();
        List<DataRow> dataRows = tabularData.getDataRows();

        if (dataRows == null || dataRows.isEmpty()) {
            AMLog.debug("No data rows found for table: " + tabularData.getTableName());

            // The no-data message spans one column per header key, or one column if there is no
            // header order. With 4 keys it is merged from startCol to startCol+3.
            int columnCount = (headerOrder != null && !headerOrder.isEmpty())
                    ? headerOrder.size() : 1;

            XSSFRow noDataRow = getOrCreateRow(sheet, currentRow);
            XSSFCell noDataCell = noDataRow.createCell(startCol);
            noDataCell.setCellStyle(styleProvider.getDataRowStyle(currentRow));
            noDataCell.setCellValue(FormatUtil.getString("am.webclient.hyperv.tab.diskpartition.nodatatext"));

            // No merge is made for a single column, since POI rejects a merged region of one cell.
            if (columnCount > 1) {
                sheet.addMergedRegion(new CellRangeAddress(
                        currentRow, currentRow,
                        startCol, startCol + columnCount - 1
                ));
            }
            int tableNameRows = (StringUtils.isNotBlank(tableName)) ? 1 : 0;
            // The height is the title row if any, plus the header rows, plus the one no-data row.
            return createRenderResult(startRow, startCol, tableNameRows + maxDepth + 1, columnCount, sheet);
        }

        int tableNameRows = (StringUtils.isNotBlank(tableName)) ? 1 : 0;
        int totalRowsRendered = tableNameRows + maxDepth; // title + headers
        // The width comes from the number of header keys, not from the header tree, and
        // headerOrder must be non-null here.
        int totalColsRendered = headerOrder.size();

        for (DataRow dataRow : dataRows) {
            XSSFRow excelRow = getOrCreateRow(sheet, currentRow);
            currentCol = startCol;

            // Cells are written in headerOrder, so the key list sets both the order and the number
            // of columns.
            for (String headerKey : headerOrder) {
                XSSFCell cell = excelRow.createCell(currentCol);
                cell.setCellStyle(styleProvider.getDataRowStyle(currentRow));

                DataCell dataCell = dataRow.getCell(headerKey);

                // A key with no cell in this row is shown as "-".
                if (dataCell == null) {
                    setCellWithValue(cell, "-");
                    currentCol++;
                    continue;
                }

                int rowspan = dataCell.getRowSpan();

                // A cell with a rowspan of zero or less, or one marked skip, gets a style but no
                // value, and still takes its column, so later columns stay aligned with
                // headerOrder.
                if (rowspan > 0 && !dataCell.isSkip()) {
                    setCellWithValue(cell, dataCell.getValue());

                    if (dataCell.hasLink()) {
                        // Get the hyperlink link type from our abstraction
                        HyperlinkType hyperlinkType = convertToPoiHyperlinkType(dataCell.getLinkType());

                        // Create appropriate hyperlink
                        Hyperlink hyperlink = workbook.getCreationHelper().createHyperlink(hyperlinkType);
                        // The link text is set as the address as it is, for whatever type
                        // convertToPoiHyperlinkType returned.
                        hyperlink.setAddress(dataCell.getLink());

                        // Apply the hyperlink to the cell
                        cell.setHyperlink(hyperlink);
                    }

                    // For example, a rowspan of 3 at row 10 merges rows 10 to 12 in this column
                    // only.
                    if (rowspan > 1) {
                        sheet.addMergedRegion(new CellRangeAddress(
                                currentRow, currentRow + rowspan - 1,
                                currentCol, currentCol
                        ));

                    }

                    currentCol++;

                } else {
                    currentCol++;
                }
            }

            // Each data row moves down exactly one sheet row whatever its rowspan, so spans cover
            // the following rows rather than pushing them down.
            currentRow++;
        }

        // For example, a title, 2 header rows and 5 data rows give a height of 8.
        totalRowsRendered += dataRows.size();

        return createRenderResult(startRow, startCol, totalRowsRendered, totalColsRendered, sheet);
    }

    /**
     * Blank strings, null and any type other than String or Number (a sum is a BigDecimal) are
     * written as "-".
     */
    private void setCellWithValue(XSSFCell cell, Object value) {
        if (value instanceof String) {
            cell.setCellValue(StringUtils.isBlank(value.toString()) ? "-" : (String) value);
        } else if (value instanceof Number) {
            // Numbers are stored as doubles, so the cell is numeric; values beyond double
            // precision are rounded.
            cell.setCellValue(((Number) value).doubleValue());
        } else {
            cell.setCellValue("-");
        }
    }

    /**
     * Writes a header and its sub-headers from (row, col) and returns the column just after its
     * last leaf. Children go one row lower; the parent's label then goes at its first column,
     * merged across all its leaf columns. For example, a parent with leaves A and B at column 3
     * puts the leaves at columns 3 and 4, merges the parent over 3 to 4, and returns 5.
     */
    private int renderHeader(Header header, XSSFSheet sheet, int row, int col, int maxDepth, int currentDepth) {
        // Each recursion level creates the deeper header row it needs.
        XSSFRow headerRow = sheet.getRow(row);
        if (headerRow == null) {
            headerRow = sheet.createRow(row);
        }

        // If parent header
        if (header.getSubHeaders() != null && !header.getSubHeaders().isEmpty()) {

            int currentColumn = col;

            for (Header subHeader : header.getSubHeaders()) {
                col = renderHeader(subHeader, sheet, row + 1, col, maxDepth, currentDepth + 1);
            }

            XSSFCell cell = headerRow.createCell(currentColumn);
            cell.setCellValue(header.getLabel());
            cell.setCellStyle(styleProvider.getHeaderStyle());

            // Merges only when the parent covers two or more columns; a parent with a single leaf
            // stays one cell.
            if (col - currentColumn > 1) {
                sheet.addMergedRegion(new CellRangeAddress(
                        row, row, currentColumn, col - 1));
            }

            return col;
        }

        // Leaf header
        XSSFCell cell = headerRow.createCell(col);
        cell.setCellValue(header.getLabel());
        cell.setCellStyle(styleProvider.getHeaderStyle());

        // Vertical merge if leaf is shallow
        if (maxDepth - currentDepth > 1) {
            sheet.addMergedRegion(new CellRangeAddress(
                    row,
                    row + (maxDepth - currentDepth - 1),
                    col,
                    col
            ));
        }

        return col + 1;
    }

    /**
     * Returns 0 when there are no headers, so no header rows are reserved and data rows start
     * right below the title.
     */
    private int maxDepthOfHeaders(List<Header> headers) {
        if (headers == null || headers.isEmpty()) {
            return 0;
        }

        int maxDepth = 0;
        for (Header header : headers) {
            int depth = getHeaderDepth(header);
            if (depth > maxDepth) {
                maxDepth = depth;
            }
        }
        return maxDepth;
    }

    /**
     * A null or childless header counts as depth 1, and each level of nesting adds 1.
     */
    private int getHeaderDepth(Header header) {
        if (header == null || header.getSubHeaders() == null || header.getSubHeaders().isEmpty()) {
            return 1;
        }

        int maxSubDepth = 0;
        for (Header subHeader : header.getSubHeaders()) {
            int subDepth = getHeaderDepth(subHeader);
            if (subDepth > maxSubDepth) {
                maxSubDepth = subDepth;
            }
        }

        return maxSubDepth + 1;
    }
}
