package com.calvodex.appmanager.export.excel.style;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Factory for creating style providers based on theme selection.
 * Provides centralized theme management and easy extensibility.
 *
 * Usage:
 *   StyleProvider provider = ThemeFactory.createStyleProvider(workbook, ThemeType.BLUE);
 */
public class ThemeFactory {

    /**
     * Available theme types
     */
    public enum ThemeType {
        BLUE("Blue"),
        GREEN("Green");

        private final String displayName;

        ThemeType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * Creates a color palette for the specified theme type
     *
     * @param themeType Theme to use
     * @return ColorPalette for the theme
     */
    public static ColorPalette createColorPalette(ThemeType themeType) {
        // A null themeType throws NullPointerException here, not IllegalArgumentException.
        switch (themeType) {
            case BLUE:
                return new BlueColorPalette();
            case GREEN:
                return new GreenColorPalette();
            // Reached only if a ThemeType constant is added without a matching case above.
            default:
                throw new IllegalArgumentException("Unsupported theme type: " + themeType);
        }
    }

    /**
     * Creates a style provider with the specified theme
     *
     * @param workbook Workbook to create styles in
     * @param themeType Theme to use
     * @return StyleProvider with applied theme
     */
    public static StyleProvider createStyleProvider(XSSFWorkbook workbook, ThemeType themeType) {
        // Each call creates a new palette and provider, so no styles are shared between providers.
        ColorPalette palette = createColorPalette(themeType);
        return new ThemeBasedStyleProvider(workbook, palette);
    }

    /**
     * Creates a style provider with a custom color palette
     *
     * @param workbook Workbook to create styles in
     * @param customPalette Custom color palette implementation
     * @return StyleProvider with applied custom theme
     */
    public static StyleProvider createStyleProvider(XSSFWorkbook workbook, ColorPalette customPalette) {
        // The palette is not checked for null. A literal null argument does not compile, since it
        // fits both overloads.
        return new ThemeBasedStyleProvider(workbook, customPalette);
    }

    /**
     * Creates a default style provider (Blue theme)
     *
     * @param workbook Workbook to create styles in
     * @return StyleProvider with default blue theme
     */
    public static StyleProvider createDefaultStyleProvider(XSSFWorkbook workbook) {
        // BLUE is the default theme.
        return createStyleProvider(workbook, ThemeType.BLUE);
    }
}
