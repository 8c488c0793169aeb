package com.calvodex.appmanager.export.excel.renderers;

import com.calvodex.appmanager.export.data.dto.content.tabular.DataCell;
import com.calvodex.appmanager.export.excel.dto.RenderResult;
import com.calvodex.appmanager.export.excel.style.StyleProvider;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Base class providing common rendering operations.
 */
public abstract class AbstractDataBlockRenderer implements DataBlockRenderer {
    protected final XSSFWorkbook workbook;
    protected final StyleProvider styleProvider;

    /**
     * Both collaborators are required; subclasses may rely on them being non-null.
     */
    protected AbstractDataBlockRenderer(XSSFWorkbook workbook, StyleProvider styleProvider) {
        if (workbook == null) {
            throw new IllegalArgumentException("Workbook cannot be null");
        }
        if (styleProvider == null) {
            throw new IllegalArgumentException("StyleProvider cannot be null");
        }
        this.workbook = workbook;
        this.styleProvider = styleProvider;
    }

    /**
     * Reuses an existing row so several blocks can share one sheet row without wiping cells
     * already written.
     */
    protected XSSFRow getOrCreateRow(XSSFSheet sheet, int rowIndex) {
        if (sheet == null) {
            throw new IllegalArgumentException("Sheet cannot be null");
        }
        if (rowIndex < 0) {
            throw new IllegalArgumentException("Row index cannot be negative: " + rowIndex);
        }
        
        XSSFRow row = sheet.getRow(rowIndex);
        if (row == null) {
            row = sheet.createRow(rowIndex);
        }
        return row;
    }

    /**
     * @param startRow Starting row where rendering began
     * @param startCol Starting column where rendering began
     * @param rowsRendered Number of rows the render operation has performed 
     * @param colsRendered Number of columns the render operation has performed
     * @return Pointer RenderResult with the next startRow and startCol positions
     */
    protected RenderResult createRenderResult(int startRow, int startCol, int rowsRendered, int colsRendered) {
        // nextRow and nextCol point just past the block, e.g. start column 2 with 2 columns
        // rendered gives nextCol 4.
        int nextRow = startRow + rowsRendered;
        int nextCol = startCol + colsRendered;
        return new RenderResult(nextRow, nextCol, rowsRendered, colsRendered);
    }
    
    protected RenderResult createRenderResult(int startRow, int startCol, 
            int rowsRendered, int colsRendered, XSSFSheet sheet) {
        int nextRow = startRow + rowsRendered;
        int nextCol = startCol + colsRendered;
        
        String firstCellAddress = getCellAddress(startRow, startCol);
        // A null sheet yields an empty sheet name instead of an exception.
        String sheetName = (sheet == null) ? "" : sheet.getSheetName();
        
        return new RenderResult(nextRow, nextCol, rowsRendered, colsRendered, 
                firstCellAddress, sheetName);
    }
    
    /**
     * Convert row/col indices to Excel cell address
     * 
     * @param row Row index (0-based)
     * @param col Column index (0-based)
     * @return Excel cell address like "A1", "B2", "AA10"
     */
    protected String getCellAddress(int row, int col) {
        // Bijective base-26: col 0 gives "A", 25 gives "Z", 26 gives "AA", 27 gives "AB"; the
        // minus one makes the letters run without a zero digit.
        StringBuilder colName = new StringBuilder();
        int colNum = col;
        
        while (colNum >= 0) {
            colName.insert(0, (char)('A' + (colNum % 26)));
            colNum = (colNum / 26) - 1;
            if (colNum < 0) {
                break;
            }
        }
        
        return colName.toString() + (row + 1); // Excel rows are 1-based
    }

    protected HyperlinkType convertToPoiHyperlinkType(DataCell.LinkType linkType) {
        // Any link type other than DOCUMENT, EMAIL or FILE is rendered as a URL link; a null type
        // throws NullPointerException.
        switch (linkType) {
            case DOCUMENT:
                return HyperlinkType.DOCUMENT;
            case EMAIL:
                return HyperlinkType.EMAIL;
            case FILE:
                return HyperlinkType.FILE;
            default:
                return HyperlinkType.URL;
        }
    }
}
