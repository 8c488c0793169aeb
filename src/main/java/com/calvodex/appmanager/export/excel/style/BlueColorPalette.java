package com.calvodex.appmanager.export.excel.style;

import java.awt.Color;

import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * Blue theme color palette.
 * This is the default theme with blue tones.
 */
public class BlueColorPalette implements ColorPalette {

    /**
     * Matches the display name of ThemeType.BLUE, but no code ties the two together, so rename
     * both at once.
     */
    private static final String THEME_NAME = "Blue";

    /**
     * Every getter builds a new XSSFColor on each call, so a returned color can be kept or changed
     * without affecting later calls.
     */
    @Override
    public XSSFColor getHeaderFontColor() {
        return new XSSFColor(new Color(231, 241, 255), null); // Light blue tint
    }

    @Override
    public XSSFColor getHeaderBackgroundColor() {
        return new XSSFColor(new Color(39, 85, 155), null); // Muted blue
    }

    @Override
    public XSSFColor getDataFontColor() {
        return new XSSFColor(new Color(64, 64, 64), null); // Dark grey
    }

    @Override
    public XSSFColor getDataRow1BackgroundColor() {
        return new XSSFColor(new Color(240, 248, 255), null); // Very light blue-white - AliceBlue
    }

    @Override
    public XSSFColor getDataRow2BackgroundColor() {
        return new XSSFColor(new Color(207, 226, 255), null); // Soft blue tint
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
