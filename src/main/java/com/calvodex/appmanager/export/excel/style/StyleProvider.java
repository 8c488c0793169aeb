package com.calvodex.appmanager.export.excel.style;

import org.apache.poi.xssf.usermodel.XSSFCellStyle;

/**
 * Provides styled cell styles for Excel reports.
 * Implementation should handle theme-based styling.
 */
public interface StyleProvider {

    /**
     * Get table header style with white background and black bold text
     *
     * @return XSSFCellStyle for table headers
     */
    XSSFCellStyle getTableHeader();

    /**
     * Get grey table header style
     *
     * @return XSSFCellStyle for grey table headers
     */
    XSSFCellStyle getGreyTableHeader();

    /**
     * Get white background cell style with borders
     *
     * @return XSSFCellStyle with white background
     */
    XSSFCellStyle getWhite();

    /**
     * Get main header style with colored background
     *
     * @return XSSFCellStyle for main headers
     */
    XSSFCellStyle getHeaderStyle();

    /**
     * Get alternating data row style based on row number
     *
     * @param currentRow Current row number (0-based)
     * @return XSSFCellStyle for the row (alternates between two styles)
     */
    XSSFCellStyle getDataRowStyle(int currentRow);
}
