package com.calvodex.appmanager.export.excel.style;

import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * Defines the color scheme for Excel report themes.
 * This interface allows for easy theme customization - just create a new implementation.
 */
public interface ColorPalette {

    /**
     * Header text font color
     */
    XSSFColor getHeaderFontColor();

    /**
     * Header background color
     */
    XSSFColor getHeaderBackgroundColor();

    /**
     * Data row text font color
     */
    XSSFColor getDataFontColor();

    /**
     * Alternating row background color (even rows)
     */
    XSSFColor getDataRow1BackgroundColor();

    /**
     * Alternating row background color (odd rows)
     */
    XSSFColor getDataRow2BackgroundColor();

    /**
     * Border color for cells
     */
    XSSFColor getBorderColor();

    /**
     * White/neutral background color
     */
    XSSFColor getWhiteBackgroundColor();

    /**
     * Theme name for identification
     */
    String getThemeName();
}
