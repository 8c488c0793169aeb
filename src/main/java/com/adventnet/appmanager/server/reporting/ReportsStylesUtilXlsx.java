/*
 * Builds and caches the cell styles for .xlsx report sheets in one XSSFWorkbook: a header style,
 * two alternating shaded data styles and an unshaded data style, plus a helper that gets or
 * creates a sheet row. Fill and font colours are given as RGB XSSFColor values directly on each
 * style and font. Unlike the .xls variant, there is no palette to set up and the getters can be
 * called in any order. Each getter builds its style on the first call and caches it in a field,
 * and getDataRowStyle chooses between the two shaded styles by row parity.
 */
package com.adventnet.appmanager.server.reporting;

import java.awt.Color;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReportsStylesUtilXlsx
{
   
    /**
     * Every style and font created here belongs to this workbook and can only be applied to its
     * cells.
     */
    private final XSSFWorkbook wb;

    public ReportsStylesUtilXlsx(final XSSFWorkbook wb) {
        this.wb = wb;
    }
    
    /**
     * Each field is null until its getter first runs, and that getter then returns the same object
     * on every later call.
     */
    XSSFCellStyle headerStyle = null;
    XSSFCellStyle tableDataStyle_BlueBG_1 = null;
    XSSFCellStyle tableDataStyle_BlueBG_2 = null;
    XSSFCellStyle tableDataStyle_WhiteBG = null;
    
    public XSSFCellStyle getHeaderStyle()
    {
        if (headerStyle == null) {
            // These RGB values match palette slots 9 and 8 in ReportsStylesUtil, so both formats
            // colour the header alike.
            final XSSFColor lightBlueFont = new XSSFColor(new Color(231,241,255),null);
            final XSSFColor darkBlueBackground = new XSSFColor(new Color(39,85,155),null);
                  
                      
            // Created only inside the null check, so the workbook gets one header style and one
            // font however many header cells use them.
            headerStyle = wb.createCellStyle();
            final XSSFFont headerFont = wb.createFont();
            headerFont.setBold(true);
            headerFont.setFontHeightInPoints((short)10);
            headerFont.setColor(lightBlueFont);
            headerStyle.setFont(headerFont);
            headerStyle.setFillForegroundColor(darkBlueBackground);
            headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            headerStyle.setBorderTop(BorderStyle.THIN);
            headerStyle.setBorderBottom(BorderStyle.THIN);
            headerStyle.setBorderLeft(BorderStyle.THIN);
            headerStyle.setBorderRight(BorderStyle.THIN);
            headerStyle.setAlignment(HorizontalAlignment.CENTER);
            headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            // Border colours still use indexed colours rather than XSSFColor: white on the header
            // and BLACK1 on the data styles.
            headerStyle.setBottomBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setTopBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setLeftBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setRightBorderColor(IndexedColors.WHITE.getIndex());
            // Unlike the .xls header style, this header also wraps its text.
            headerStyle.setWrapText(true);
        }
        return headerStyle;

    }
    
    public XSSFCellStyle getTableDataStyle_BlueBG_1()
    {   
        if (tableDataStyle_BlueBG_1 == null) {
            // These RGB values match palette slots 12 and 10 in ReportsStylesUtil.
            final XSSFColor grayFont = new XSSFColor(new Color(64,64,64), null);
            final XSSFColor lightBlueBackground=new XSSFColor(new Color(240,248,255),null);
                   
            tableDataStyle_BlueBG_1 = wb.createCellStyle();
            final XSSFFont tableDataFont = wb.createFont();
            tableDataFont.setFontHeightInPoints((short)10);
            tableDataFont.setColor(grayFont);
            tableDataStyle_BlueBG_1.setFont(tableDataFont);
            tableDataStyle_BlueBG_1.setBorderTop(BorderStyle.THIN);
            tableDataStyle_BlueBG_1.setBorderBottom(BorderStyle.THIN);
            tableDataStyle_BlueBG_1.setBorderLeft(BorderStyle.THIN);
            tableDataStyle_BlueBG_1.setBorderRight(BorderStyle.THIN);
            // No horizontal alignment is set, so shaded data cells keep the default alignment,
            // while the header and WhiteBG styles centre their text.
            tableDataStyle_BlueBG_1.setVerticalAlignment(VerticalAlignment.CENTER);
            tableDataStyle_BlueBG_1.setFillForegroundColor(lightBlueBackground);
            tableDataStyle_BlueBG_1.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            tableDataStyle_BlueBG_1.setBottomBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_1.setTopBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_1.setLeftBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_1.setRightBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_BlueBG_1.setWrapText(true);
        }
        return tableDataStyle_BlueBG_1;

    }

    
    /**
     * Differs from BlueBG_1 only in its fill colour; getDataRowStyle hands it out for odd row
     * indexes.
     */
    public XSSFCellStyle getTableDataStyle_BlueBG_2()
    {
        if (tableDataStyle_BlueBG_2 == null) {
            final XSSFColor grayFont = new XSSFColor(new Color(64,64,64), null);
            // This RGB value matches palette slot 11 in ReportsStylesUtil.
            final XSSFColor lightBlueBackground2=new XSSFColor(new Color(207,226,255),null);
            
            tableDataStyle_BlueBG_2 = wb.createCellStyle();
            final XSSFFont tableDataFont = wb.createFont();
            tableDataFont.setFontHeightInPoints((short)10);
            tableDataFont.setColor(grayFont);
            tableDataStyle_BlueBG_2.setFont(tableDataFont);
            tableDataStyle_BlueBG_2.setBorderTop(BorderStyle.THIN);
            tableDataStyle_BlueBG_2.setBorderBottom(BorderStyle.THIN);
            tableDataStyle_BlueBG_2.setBorderLeft(BorderStyle.THIN);
            tableDataStyle_BlueBG_2.setBorderRight(BorderStyle.THIN);
            tableDataStyle_BlueBG_2.setVerticalAlignment(VerticalAlignment.CENTER);
            tableDataStyle_BlueBG_2.setFillForegroundColor(lightBlueBackground2);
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
     * No fill is set, so these cells stay unshaded, and the font keeps its default colour.
     */
    public XSSFCellStyle getTableDataStyle_WhiteBG()
    {
        if (tableDataStyle_WhiteBG == null) {
            tableDataStyle_WhiteBG = wb.createCellStyle();
            final XSSFFont tableDataFont = wb.createFont();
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
     * Takes an int, where the .xls variant takes a short. Index 6 gives 6 % 2 == 0 and so
     * BlueBG_1; index 7, or any negative odd index, gives a non-zero remainder and so BlueBG_2.
     */
    public XSSFCellStyle getDataRowStyle(final int index) {
        return (index % 2 == 0)? getTableDataStyle_BlueBG_1() : getTableDataStyle_BlueBG_2();
    }

	/**
	 * Creates the row only when the sheet has none at rowNumber, so callers can write to the same
	 * row more than once without tracking whether it already exists.
	 */
	public static XSSFRow fetchRow(XSSFSheet sheet,int rowNumber){
		XSSFRow row=sheet.getRow(rowNumber);
        return (row==null) ? sheet.createRow(rowNumber) : row;
	}
}
