/*
 * Supplies the green palette, returning a new XSSFColor built from fixed RGB values on every call.
 * ThemeFactory maps ThemeType.GREEN to this class, and ThemeBasedStyleProvider reads these colours
 * when it first builds its header and data-row styles.
 */
package com.calvodex.appmanager.export.excel.style;

import java.awt.Color;

import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * Green theme color palette.
 * Green color scheme for the reports.
 */
public class GreenColorPalette implements ColorPalette {

    private static final String THEME_NAME = "Green";

    @Override
    public XSSFColor getHeaderFontColor() {
        return new XSSFColor(new Color(240, 255, 240), null); // Honeydew - very light green
    }

    @Override
    public XSSFColor getHeaderBackgroundColor() {
        return new XSSFColor(new Color(12, 97, 12), null); // Dark green
    }

    @Override
    public XSSFColor getDataFontColor() {
        return new XSSFColor(new Color(64, 64, 64), null); // Dark grey
    }

    @Override
    public XSSFColor getDataRow1BackgroundColor() {
        // Reuses the header font RGB (240, 255, 240), so even data rows share the header text
        // tint, while odd rows get the deeper (188, 245, 188) below.
        return new XSSFColor(new Color(240, 255, 240), null); // Honeydew
    }

    @Override
    public XSSFColor getDataRow2BackgroundColor() {
        return new XSSFColor(new Color(188, 245, 188), null); // Light green
    }

    @Override
    public XSSFColor getBorderColor() {
        return new XSSFColor(new Color(0, 0, 0), null); // Black borders
    }

    @Override
    public XSSFColor getWhiteBackgroundColor() {
        return new XSSFColor(new Color(255, 255, 255), null); // Pure white
    }

    @Override
    public String getThemeName() {
        return THEME_NAME;
    }
}
