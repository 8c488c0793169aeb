/*
 * Writes a ColumnarData block as a two-column key/value list: keys in the start column, values in
 * the column to its right, one pair per row, with an optional header row above. render unpacks the
 * context and handles the empty case. renderColumnarTableVertical writes the cells and builds the
 * RenderResult through the base class, so the caller learns where the next block may begin.
 */
package com.calvodex.appmanager.export.excel.renderers;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.data.dto.content.columnartable.ColumnarData;
import com.calvodex.appmanager.export.data.dto.content.columnartable.ColumnarHeader;
import com.calvodex.appmanager.export.data.dto.content.columnartable.ColumnarTableRow;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataCell;
import com.calvodex.appmanager.export.excel.dto.DataBlockRenderContext;
import com.calvodex.appmanager.export.excel.dto.RenderResult;
import com.calvodex.appmanager.export.excel.style.StyleProvider;
import com.calvodex.appmanager.export.excel.style.ThemeFactory;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Renderer for columnar table data blocks.
 * Handles key-value pair display with keys in rows.
 */
public class ColumnarTableRenderer extends AbstractDataBlockRenderer {

    public ColumnarTableRenderer(XSSFWorkbook workbook, StyleProvider styleProvider) {
        super(workbook, styleProvider);
    }

    @Override
    public RenderResult render(DataBlockRenderContext renderContext) {
        renderContext.getDataBlock();
        ReportDataBlock reportDataBlock = renderContext.getReportDataBlock();
        XSSFSheet sheet = renderContext.getSheet();
        int startRow = renderContext.getStartRow();
        int startCol = renderContext.getStartCol();

        StyleProvider currentStyleProvider = styleProvider != null ? styleProvider : ThemeFactory.createDefaultStyleProvider(workbook);
        
        // The block's data must be a ColumnarData; any other type makes this cast throw
        // ClassCastException.
        ColumnarData columnarData = (ColumnarData) reportDataBlock.getData();
        
        if (columnarData == null || columnarData.getKeyValuePairs() == null) {
            AMLog.debug("No columnar data found for table: " + 
                       (columnarData != null ? columnarData.getTableName() : "unknown"));
            // Nothing is written, so the next position equals the start position, while the first
            // cell address and sheet name are still filled in.
            return createRenderResult(startRow, startCol, 0, 0, sheet);
        }
        
        // Render the columnar data
        return renderColumnarTableVertical(columnarData, currentStyleProvider, sheet, startRow, startCol);
    }
    
    /**
     * Renders a columnar table with vertical layout (keys in rows).
     */
    private RenderResult renderColumnarTableVertical(
            ColumnarData columnarData, 
            StyleProvider styleProvider, 
            XSSFSheet sheet, 
            int startRow, 
            int startCol) {
        
        int currentRow = startRow;
        int rowsRendered = 0;
        
        // Render column headers if present (for vertical layout)
        if (columnarData.hasHeader()) {
            ColumnarHeader header = columnarData.getHeader();
            // Existing rows are reused so cells another block placed on the same row survive;
            // createCell then overwrites only the two cells in this block's columns.
            XSSFRow headerRow = sheet.getRow(currentRow);
            if (headerRow == null) {
                headerRow = sheet.createRow(currentRow);
            }
            
            // Key header 
            XSSFCell keyHeaderCell = headerRow.createCell(startCol);
            // Missing labels fall back to "Key" and "Value".
            keyHeaderCell.setCellValue(header.getKeyLabel() != null ? header.getKeyLabel() : "Key");
            keyHeaderCell.setCellStyle(styleProvider.getHeaderStyle());
            
            // Value header 
            XSSFCell valueHeaderCell = headerRow.createCell(startCol + 1);
            valueHeaderCell.setCellValue(header.getValueLabel() != null ? header.getValueLabel() : "Value");
            valueHeaderCell.setCellStyle(styleProvider.getHeaderStyle());
            
            currentRow++;
            rowsRendered++;
        }
        
        // Render key-value pairs
        for (ColumnarTableRow pair : columnarData.getKeyValuePairs()) {
            XSSFRow excelRow = sheet.getRow(currentRow);
            if (excelRow == null) {
                excelRow = sheet.createRow(currentRow);
            }
            
            // Key column
            XSSFCell keyCell = excelRow.createCell(startCol);
            keyCell.setCellValue(pair.getKey() != null ? pair.getKey() : "");
            // Keys get the header style, matching the header row.
            keyCell.setCellStyle(styleProvider.getHeaderStyle());
            
            // Value column
            DataCell valueCell = pair.getValue();
            XSSFCell excelValueCell = excelRow.createCell(startCol + 1);
            
            if (valueCell != null) {
                // Values are written as text via String.valueOf, so a numeric 42 becomes the
                // string "42"; a null value becomes an empty cell.
                String cellValue = valueCell.getValue() != null ? String.valueOf(valueCell.getValue()) : "";
                excelValueCell.setCellValue(cellValue);
                // The style lookup receives the absolute sheet row, not the pair's position within
                // this block.
                excelValueCell.setCellStyle(styleProvider.getDataRowStyle(currentRow));
                
                // Handle hyperlinks if present in the value cell
                if (valueCell.hasLink() && valueCell.getLink() != null && !valueCell.getLink().trim().isEmpty()) {
                    try {
                        // Unrecognized link types map to URL. A null link type makes the switch
                        // throw NullPointerException, which the catch below logs, leaving the cell
                        // text without a link.
                        HyperlinkType hyperlinkType = convertToPoiHyperlinkType(valueCell.getLinkType());
                        if (hyperlinkType != null) {
                            Hyperlink hyperlink = workbook.getCreationHelper().createHyperlink(hyperlinkType);
                            hyperlink.setAddress(valueCell.getLink());
                            excelValueCell.setHyperlink(hyperlink);
                        }
                    } catch (Exception e) {
                        // Log hyperlink creation failure but continue processing
                        AMLog.debug("Failed to create hyperlink for value: " + valueCell.getValue() + 
                                   ", link: " + valueCell.getLink(), e);
                    }
                }
            } else {
                // Handle null value cell
                excelValueCell.setCellValue("");
                // A null DataCell still gets an empty, styled cell so the value column has no
                // gaps.
                excelValueCell.setCellStyle(styleProvider.getDataRowStyle(currentRow));
            }
            
            currentRow++;
        }
        
        // Added once after the loop, matching the single increment of currentRow per pair.
        // Example: a header plus 3 pairs from startRow 5, startCol 2 gives rowsRendered 4.
        rowsRendered += columnarData.getKeyValuePairs().size();
        
        // The width is fixed at 2 columns. Continuing the example, the result has nextRow 9,
        // nextCol 4 and firstCellAddress C6.
        return createRenderResult(startRow, startCol, rowsRendered, 2, sheet);
    }
}
