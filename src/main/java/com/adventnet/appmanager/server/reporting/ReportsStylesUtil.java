/*
 * Builds and caches the cell styles for .xls report sheets in one HSSFWorkbook: a header style,
 * two alternating shaded data styles and an unshaded data style, plus a helper that gets or
 * creates a sheet row. Each getter builds its style and font on the first call and returns that
 * same object afterwards, so all cells of one kind share one workbook style. The header getter
 * also rewrites palette slots 8 to 12, and the shaded data styles refer to slots 10, 11 and 12 by
 * index, so getHeaderStyle must run first for those styles to show these colours.
 */
package com.adventnet.appmanager.server.reporting;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;

public class ReportsStylesUtil
{
    /**
     * Every style, font and palette change made here goes into this workbook, and the styles built
     * from it can only be used in this workbook.
     */
    private final HSSFWorkbook wb;

    public ReportsStylesUtil(final HSSFWorkbook wb)
    {
        this.wb = wb;
    }
    
    /**
     * Stays null until getHeaderStyle first runs; every later call returns this same object.
     */
    HSSFCellStyle headerStyle = null;
    public HSSFCellStyle getHeaderStyle()
    {
        if (headerStyle == null) {
            // Overrides palette slots 8-12 with the colours the styles below refer to by index
            final HSSFPalette palette = wb.getCustomPalette();
            // Slot 8 becomes the header fill set below; its RGB triple matches the header fill
            // that ReportsStylesUtilXlsx builds.
            palette.setColorAtIndex((short)8,(byte)39,(byte)85,(byte)155);
            // Slot 9 is the header font colour, slots 10 and 11 are the fills of BlueBG_1 and
            // BlueBG_2, and slot 12 is their font colour.
            palette.setColorAtIndex((short)9,(byte)231,(byte)241,(byte)255);
            palette.setColorAtIndex((short)10,(byte)240,(byte)248,(byte)255);
            palette.setColorAtIndex((short)11,(byte)207,(byte)226,(byte)255);
            palette.setColorAtIndex((short)12,(byte)64,(byte)64,(byte)64);
            
        	// Because the style and font are created only inside the null check, repeated calls
        	// add no new styles or fonts to the workbook.
        	headerStyle = wb.createCellStyle();
            final Font headerFont = wb.createFont();
            headerFont.setBold(true);
            headerFont.setFontHeightInPoints((short)10);
            headerFont.setColor((short)9);
            headerStyle.setFont(headerFont);
            headerStyle.setFillForegroundColor((short)8);
            headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            headerStyle.setBorderTop(BorderStyle.THIN);
            headerStyle.setBorderBottom(BorderStyle.THIN);
            headerStyle.setBorderLeft(BorderStyle.THIN);
            headerStyle.setBorderRight(BorderStyle.THIN);
            headerStyle.setAlignment(HorizontalAlignment.CENTER);
            headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            // White border lines frame the header against the slot 8 fill, while the data styles
            // use BLACK1.
            headerStyle.setBottomBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setTopBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setLeftBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setRightBorderColor(IndexedColors.WHITE.getIndex());
        }
        return headerStyle;

    }
    
    /**
     * Cached shaded style that getDataRowStyle hands out for even row indexes.
     */
    HSSFCellStyle tableDataStyle_BlueBG_1 = null;
    public HSSFCellStyle getTableDataStyle_BlueBG_1()
    {
        if (tableDataStyle_BlueBG_1 == null) {
            tableDataStyle_BlueBG_1 = wb.createCellStyle();
            final Font tableDataFont = wb.createFont();
            tableDataFont.setFontHeightInPoints((short)10);
            // Slot 12 and fill slot 10 hold the colours set in getHeaderStyle only if that method
            // has already run on this instance; otherwise the workbook's default palette entries
            // at those indexes apply.
            tableDataFont.setColor((short)12);
            tableDataStyle_BlueBG_1.setFont(tableDataFont);
            tableDataStyle_BlueBG_1.setBorderTop(BorderStyle.THIN);
            tableDataStyle_BlueBG_1.setBorderBottom(BorderStyle.THIN);
            tableDataStyle_BlueBG_1.setBorderLeft(BorderStyle.THIN);
            tableDataStyle_BlueBG_1.setBorderRight(BorderStyle.THIN);
            tableDataStyle_BlueBG_1.setVerticalAlignment(VerticalAlignment.CENTER);
            tableDataStyle_BlueBG_1.setFillForegroundColor((short)10);
            tableDataStyle_BlueBG_1.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            tableDataStyle_BlueBG_1.setBottomBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_1.setTopBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_1.setLeftBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_1.setRightBorderColor(IndexedColors.BLACK1.getIndex());
            // No horizontal alignment is set, so shaded data cells keep the default alignment,
            // while the header and WhiteBG styles centre their text.
            tableDataStyle_BlueBG_1.setWrapText(true);
        }
        return tableDataStyle_BlueBG_1;

    }

    /**
     * Cached shaded style for odd row indexes; it matches BlueBG_1 except that its fill uses
     * palette slot 11.
     */
    HSSFCellStyle tableDataStyle_BlueBG_2 = null;
    public HSSFCellStyle getTableDataStyle_BlueBG_2()
    {
        if (tableDataStyle_BlueBG_2 == null) {
            tableDataStyle_BlueBG_2 = wb.createCellStyle();
            final Font tableDataFont = wb.createFont();
            tableDataFont.setFontHeightInPoints((short)10);
            tableDataFont.setColor((short)12);
            tableDataStyle_BlueBG_2.setFont(tableDataFont);
            tableDataStyle_BlueBG_2.setBorderTop(BorderStyle.THIN);
            tableDataStyle_BlueBG_2.setBorderBottom(BorderStyle.THIN);
            tableDataStyle_BlueBG_2.setBorderLeft(BorderStyle.THIN);
            tableDataStyle_BlueBG_2.setBorderRight(BorderStyle.THIN);
            tableDataStyle_BlueBG_2.setVerticalAlignment(VerticalAlignment.CENTER);
            tableDataStyle_BlueBG_2.setFillForegroundColor((short)11);
            tableDataStyle_BlueBG_2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            tableDataStyle_BlueBG_2.setBottomBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_2.setTopBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_2.setLeftBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_2.setRightBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_2.setWrapText(true);
        }
        return tableDataStyle_BlueBG_2;

    }

    /**
     * Has no fill pattern, so these cells are unshaded; it keeps the default font colour and
     * centres text horizontally.
     */
    HSSFCellStyle tableDataStyle_WhiteBG = null;
    public HSSFCellStyle getTableDataStyle_WhiteBG()
    {
        if (tableDataStyle_WhiteBG == null) {
            tableDataStyle_WhiteBG = wb.createCellStyle();
            final Font tableDataFont = wb.createFont();
            tableDataFont.setFontHeightInPoints((short)10);
            tableDataStyle_WhiteBG.setFont(tableDataFont);
            tableDataStyle_WhiteBG.setBorderTop(BorderStyle.THIN);
            tableDataStyle_WhiteBG.setBorderBottom(BorderStyle.THIN);
            tableDataStyle_WhiteBG.setBorderLeft(BorderStyle.THIN);
            tableDataStyle_WhiteBG.setBorderRight(BorderStyle.THIN);
            tableDataStyle_WhiteBG.setAlignment(HorizontalAlignment.CENTER);
            tableDataStyle_WhiteBG.setVerticalAlignment(VerticalAlignment.CENTER);
            tableDataStyle_WhiteBG.setBottomBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_WhiteBG.setTopBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_WhiteBG.setLeftBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_WhiteBG.setRightBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_WhiteBG.setWrapText(true);
        }
        return tableDataStyle_WhiteBG;

    }
    
    /**
     * Alternates the two cached shaded styles by parity. For example, index 4 gives 4 % 2 == 0 and
     * so BlueBG_1, while index 5 gives 1 and so BlueBG_2. A negative odd index gives -1, which is
     * not 0, so it also gets BlueBG_2.
     */
    public HSSFCellStyle getDataRowStyle(final short index) {
        HSSFCellStyle style;
        if (index % 2 == 0) {
            style = getTableDataStyle_BlueBG_1();
        }
        else {
            style = getTableDataStyle_BlueBG_2();
        }
        return style;
    }
    
	/**
	 * Creates the row only when the sheet has none at rowNumber, so callers can write to the same
	 * row more than once without tracking whether it already exists.
	 */
	public static HSSFRow fetchRow(HSSFSheet sheet,int rowNumber){
		HSSFRow row=sheet.getRow(rowNumber);
		if(row==null) row=sheet.createRow(rowNumber);
		return row;
	}
}
