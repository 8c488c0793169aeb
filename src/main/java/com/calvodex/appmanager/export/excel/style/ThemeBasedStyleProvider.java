/*
 * Builds Excel cell styles for one XSSFWorkbook, taking header and data-row colours from a
 * ColorPalette and fixed indexed colours (black, white, 25 percent grey) from POI. Most getters
 * create their style on first call, cache it in a field and return that same object afterwards, so
 * every cell given it shares it; getTableHeader alone builds a new style each call.
 * getTableHeader, getGreyTableHeader and getWhite clone getTableBorder before adding fill and
 * font, while the header and data-row styles set their own borders. getDataRowStyle picks between
 * the two palette row styles by row parity.
 */
package com.calvodex.appmanager.export.excel.style;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Theme-based implementation of StyleProvider.
 * Generates Excel cell styles based on the provided color palette.
 * Lazy-loads styles.
 */
public class ThemeBasedStyleProvider implements StyleProvider {

    /**
     * Every style and font here is created in this workbook, so the returned styles belong to its
     * cells.
     */
    private final XSSFWorkbook workbook;
    /**
     * Consulted only while a style is first built; cached styles are never rebuilt, so the colours
     * returned at first use are the ones that stay.
     */
    private final ColorPalette colorPalette;

    // Lazy-loaded styles
    private XSSFCellStyle tableHeader_Grey = null;
    private XSSFCellStyle white = null;
    private XSSFCellStyle headerStyle = null;
    /**
     * Even-row (BG_1) and odd-row (BG_2) styles handed out by getDataRowStyle; each stays null
     * until first requested.
     */
    private XSSFCellStyle tableDataStyle_BG_1 = null;
    private XSSFCellStyle tableDataStyle_BG_2 = null;
    /**
     * Not reached through getDataRowStyle; only getTableDataStyle_WhiteBG fills it.
     */
    private XSSFCellStyle tableDataStyle_WhiteBG = null;
    private XSSFCellStyle tableBorderStyle = null;

    /**
     * Creates a style provider with the specified color palette
     *
     * @param workbook Workbook to create styles in
     * @param colorPalette Color scheme to use
     */
    public ThemeBasedStyleProvider(XSSFWorkbook workbook, ColorPalette colorPalette) {
        this.workbook = workbook;
        this.colorPalette = colorPalette;
    }

    /**
     * Get table border style (base style for other table styles)
     * Cached to avoid creating multiple border style instances
     */
    public XSSFCellStyle getTableBorder() {
        // Built once; the other getters copy its settings through cloneStyleFrom, so a change a
        // caller makes to this returned object reaches styles built afterwards but not styles
        // already built.
        if (tableBorderStyle == null) {
            tableBorderStyle = workbook.createCellStyle();
            tableBorderStyle.setBorderBottom(BorderStyle.THIN);
            tableBorderStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            tableBorderStyle.setBorderLeft(BorderStyle.THIN);
            tableBorderStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            tableBorderStyle.setBorderRight(BorderStyle.THIN);
            tableBorderStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
            tableBorderStyle.setBorderTop(BorderStyle.THIN);
            tableBorderStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
            // Center across selection centres text over a run of adjacent selected cells without
            // merging them; the cloned header and white styles inherit it.
            tableBorderStyle.setAlignment(HorizontalAlignment.CENTER_SELECTION);
        }
        return tableBorderStyle;
    }

    /**
     * Get table header style with white background and black bold text
     */
    @Override
    public XSSFCellStyle getTableHeader() {
        // Copy of the border style so the shared base style is not modified
        XSSFCellStyle tableHeader = workbook.createCellStyle();
        tableHeader.cloneStyleFrom(getTableBorder());

        // Fill is indexed white rather than a palette colour, so this header looks the same in
        // every theme; borders and alignment come from the clone above.
        tableHeader.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        tableHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        XSSFFont font = workbook.createFont();
        font.setColor(IndexedColors.BLACK.getIndex());
        font.setBold(true);
        tableHeader.setFont(font);

        // A new style and font are added to the workbook on each call because nothing is cached,
        // so styling many cells from one returned instance avoids piling up styles.
        return tableHeader;
    }

    /**
     * Get grey table header style
     */
    @Override
    public XSSFCellStyle getGreyTableHeader() {
        // Cached, and built like getTableHeader except for the 25 percent grey fill.
        if (tableHeader_Grey == null) {
            tableHeader_Grey = workbook.createCellStyle();
            tableHeader_Grey.cloneStyleFrom(getTableBorder());

            tableHeader_Grey.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
            tableHeader_Grey.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            XSSFFont font = workbook.createFont();
            font.setColor(IndexedColors.BLACK.getIndex());
            font.setBold(true);
            tableHeader_Grey.setFont(font);
        }
        return tableHeader_Grey;
    }

    /**
     * Get white background cell style
     */
    @Override
    public XSSFCellStyle getWhite() {
        // Cloned from the border base, so it keeps thin black borders and CENTER_SELECTION
        // alignment; only the fill and text wrapping are added.
        if (white == null) {
            white = workbook.createCellStyle();
            white.cloneStyleFrom(getTableBorder());

            // Use theme's white background color
            white.setFillForegroundColor(colorPalette.getWhiteBackgroundColor());

            // A fill colour only shows with a fill pattern; SOLID_FOREGROUND paints the whole cell
            // in the foreground colour set above.
            white.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            // Long values wrap within the cell instead of spilling into neighbouring cells.
            white.setWrapText(true);
        }
        return white;
    }

    /**
     * Get main header style with theme colors
     */
    @Override
    public XSSFCellStyle getHeaderStyle() {
        // Built from scratch rather than from getTableBorder, so it uses plain CENTER alignment
        // and white borders that stand out on the coloured fill.
        if (headerStyle == null) {
            headerStyle = workbook.createCellStyle();
            XSSFFont headerFont = workbook.createFont();

            headerFont.setBold(true);
            headerFont.setFontHeightInPoints((short) 10);
            // The palette gives an RGB XSSFColor, for example Blue's (231, 241, 255) text over a
            // (39, 85, 155) fill, whereas the indexed colours elsewhere pass getIndex().
            headerFont.setColor(colorPalette.getHeaderFontColor());

            headerStyle.setFont(headerFont);
            headerStyle.setFillForegroundColor(colorPalette.getHeaderBackgroundColor());
            headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

            // Thin borders, centered text
            headerStyle.setBorderTop(BorderStyle.THIN);
            headerStyle.setBorderBottom(BorderStyle.THIN);
            headerStyle.setBorderLeft(BorderStyle.THIN);
            headerStyle.setBorderRight(BorderStyle.THIN);
            headerStyle.setAlignment(HorizontalAlignment.CENTER);
            headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);

            // WHITE border colors
            headerStyle.setBottomBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setTopBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setLeftBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setRightBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setWrapText(true);
        }
        return headerStyle;
    }

    /**
     * Get data row style for alternating background (theme primary color)
     * Lazy-loaded
     */
    public XSSFCellStyle getTableDataStyle_BG_1() {
        // Same layout as BG_2 except for the fill colour; a change to font size, borders or
        // wrapping here usually needs mirroring there so alternate rows match.
        if (tableDataStyle_BG_1 == null) {
            tableDataStyle_BG_1 = workbook.createCellStyle();

            XSSFFont tableDataFont = workbook.createFont();
            tableDataFont.setFontHeightInPoints((short) 10);
            // Horizontal alignment is left unset, so values keep Excel's general alignment by
            // type.
            tableDataFont.setColor(colorPalette.getDataFontColor());
            tableDataStyle_BG_1.setFont(tableDataFont);

            tableDataStyle_BG_1.setBorderTop(BorderStyle.THIN);
            tableDataStyle_BG_1.setBorderBottom(BorderStyle.THIN);
            tableDataStyle_BG_1.setBorderLeft(BorderStyle.THIN);
            tableDataStyle_BG_1.setBorderRight(BorderStyle.THIN);
            tableDataStyle_BG_1.setVerticalAlignment(VerticalAlignment.CENTER);

            // Even rows: (240, 248, 255) for Blue, (240, 255, 240) for Green.
            tableDataStyle_BG_1.setFillForegroundColor(colorPalette.getDataRow1BackgroundColor());
            tableDataStyle_BG_1.setFillPattern(FillPatternType.SOLID_FOREGROUND);

            // BLACK1 borders
            tableDataStyle_BG_1.setBottomBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BG_1.setTopBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BG_1.setLeftBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BG_1.setRightBorderColor(IndexedColors.BLACK1.getIndex());

            tableDataStyle_BG_1.setWrapText(true);
        }
        return tableDataStyle_BG_1;
    }

    /**
     * Get data row style for alternating background (theme secondary color)
     * Lazy-loaded
     */
    public XSSFCellStyle getTableDataStyle_BG_2() {
        if (tableDataStyle_BG_2 == null) {
            tableDataStyle_BG_2 = workbook.createCellStyle();

            XSSFFont tableDataFont = workbook.createFont();
            tableDataFont.setFontHeightInPoints((short) 10);
            tableDataFont.setColor(colorPalette.getDataFontColor());
            tableDataStyle_BG_2.setFont(tableDataFont);

            tableDataStyle_BG_2.setBorderTop(BorderStyle.THIN);
            tableDataStyle_BG_2.setBorderBottom(BorderStyle.THIN);
            tableDataStyle_BG_2.setBorderLeft(BorderStyle.THIN);
            tableDataStyle_BG_2.setBorderRight(BorderStyle.THIN);
            tableDataStyle_BG_2.setVerticalAlignment(VerticalAlignment.CENTER);

            // Odd rows: (207, 226, 255) for Blue, (188, 245, 188) for Green.
            tableDataStyle_BG_2.setFillForegroundColor(colorPalette.getDataRow2BackgroundColor());
            tableDataStyle_BG_2.setFillPattern(FillPatternType.SOLID_FOREGROUND);

            // BLACK1 borders
            tableDataStyle_BG_2.setBottomBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BG_2.setTopBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BG_2.setLeftBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BG_2.setRightBorderColor(IndexedColors.BLACK1.getIndex());

            tableDataStyle_BG_2.setWrapText(true);
        }
        return tableDataStyle_BG_2;
    }

    /**
     * Get data row style with white background
     * Lazy-loaded
     */
    public XSSFCellStyle getTableDataStyle_WhiteBG() {
        // Unlike the BG styles it centres horizontally, takes nothing from the palette and sets no
        // fill, so the cell keeps the sheet's default background and the font keeps the workbook's
        // default colour.
        if (tableDataStyle_WhiteBG == null) {
            tableDataStyle_WhiteBG = workbook.createCellStyle();

            XSSFFont tableDataFont = workbook.createFont();
            tableDataFont.setFontHeightInPoints((short) 10);
            tableDataStyle_WhiteBG.setFont(tableDataFont);

            tableDataStyle_WhiteBG.setBorderTop(BorderStyle.THIN);
            tableDataStyle_WhiteBG.setBorderBottom(BorderStyle.THIN);
            tableDataStyle_WhiteBG.setBorderLeft(BorderStyle.THIN);
            tableDataStyle_WhiteBG.setBorderRight(BorderStyle.THIN);
            tableDataStyle_WhiteBG.setAlignment(HorizontalAlignment.CENTER);
            tableDataStyle_WhiteBG.setVerticalAlignment(VerticalAlignment.CENTER);

            // BLACK1 borders
            tableDataStyle_WhiteBG.setBottomBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_WhiteBG.setTopBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_WhiteBG.setLeftBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_WhiteBG.setRightBorderColor(IndexedColors.BLACK1.getIndex());

            tableDataStyle_WhiteBG.setWrapText(true);
        }
        return tableDataStyle_WhiteBG;
    }

    /**
     * Get data row style based on row number (auto-alternating)
     *
     * @param currentRow Current row number (0-based)
     * @return XSSFCellStyle for alternating rows (even=BG_1, odd=BG_2)
     */
    @Override
    public XSSFCellStyle getDataRowStyle(int currentRow) {
        // Rows 0 and 2 give BG_1, rows 1 and 3 give BG_2; in Java a negative odd number gives -1
        // here, so row -1 also goes to BG_2 and -2 to BG_1.
        if (currentRow % 2 == 0) {
            return getTableDataStyle_BG_1();
        } else {
            return getTableDataStyle_BG_2();
        }
    }

    /**
     * Get the color palette used by this style provider
     */
    public ColorPalette getColorPalette() {
        // Returns the palette passed to the constructor, which callers can use for getThemeName().
        return colorPalette;
    }
}
