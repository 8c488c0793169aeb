/*
 * Builds an .xlsx alarm report with Apache POI and writes it to a uniquely named file, returning
 * that file's absolute path. The first sheet gets a logo-and-heading banner, then one key/value
 * row per report property, then a row whose value cell links to a second sheet. The second sheet
 * holds the data table: a header row and one row per data map, with columns taken from
 * headerOrder. All methods share the workbook field wb, and most style getters cache their style
 * in a field, so an instance builds one report and a second call adds sheets to the same workbook.
 */
package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.alarmreport.AlarmReportUtil;
import com.adventnet.appmanager.customqueryreport.QueryReportUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class GenerateExcelXlsx {
	/**
	 * Workbook that every style, font and header picture is created in; it lives as long as the
	 * instance.
	 */
	XSSFWorkbook wb = new XSSFWorkbook();

	/**
	 * Lazily built styles, null until their getter first runs; they belong to wb and are reused
	 * for every cell that needs them.
	 */
	XSSFCellStyle tableHeader_Grey = null;
	XSSFCellStyle white = null;
	XSSFCellStyle headerStyle = null;
	XSSFCellStyle tableDataStyle_BlueBG_1 = null;
	XSSFCellStyle tableDataStyle_BlueBG_2 = null;
	XSSFCellStyle tableDataStyle_WhiteBG = null;

	/**
	 * Returns null without writing anything unless the normalized directory equals the parent of
	 * filePath as given; for example "/r/a/../b" normalizes to "/r/b" and matches "/r/b/x.xlsx". A
	 * null folder is passed on, so filePath is opened directly.
	 */
	public String getAlarmReport(Map<String, Object> reportData, String filePath, String directory) throws Exception {
		if (!(Paths.get(directory).normalize().equals(Paths.get(filePath).getParent()))) {
			return null;
		}
		return getAlarmReport(wb, reportData, filePath, null);
	}

	/**
	 * Uses REPORT_FILES_FOLDER through the overload that takes a workbook.
	 */
	public String getAlarmReport(Map<String, Object> reportData, String filePath) throws Exception {
		return this.getAlarmReport(this.wb, reportData, filePath);
	}

	public String getAlarmReport(Map<String, Object> reportData, String filePath, AMSecurityUtil.AMFolders folderPath) throws Exception {
		return this.getAlarmReport(this.wb, reportData, filePath, folderPath);
	}

	public String getAlarmReport(XSSFWorkbook wb, Map<String, Object> reportData, String filePath) throws Exception {
		return this.getAlarmReport(wb, reportData, filePath, AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER);
	}

	/**
	 * Sheets are created in the wb argument, while styles and the header picture come from the
	 * field wb.
	 */
	public String getAlarmReport(XSSFWorkbook wb, Map<String, Object> reportData, String filePath, AMSecurityUtil.AMFolders folderPath) throws Exception {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			File opFile;
			// With no folder the path is used as is; otherwise AMSecurityUtil.getSecureFile
			// resolves filePath against the folder.
			if (folderPath == null) {
				opFile = new File(filePath);
			} else {
				opFile = AMSecurityUtil.getSecureFile(folderPath, filePath, true);
			}
			// The file returned here, not the one built above, is what gets written and returned.
			opFile = FileDirUtil.createUniqueFile(opFile);
			XSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.report.about.this.report.text"));
			XSSFPrintSetup ps = sheet.getPrintSetup();
			String reportHeading = FormatUtil.getString("am.webclient.reports.alarm.summary.text");
			if (reportData.containsKey("reportHeading")) {
				reportHeading = FormatUtil.getString(((String) reportData.get("reportHeading")));
			}
			// The header merges rows 0 to 2 over columns 0 to 5, which is why the property rows
			// begin at row 5 below.
			addHeader(sheet, reportHeading, (short) 5);
			sheet.setAutobreaks(true);
			// Fit to one page wide and one page high when printed.
			ps.setFitHeight((short) 1);
			ps.setFitWidth((short) 1);
			
			List<String> headerOrder = (List<String>) reportData.get("headerOrder");
			List<Map<String, String>> headersData = (List<Map<String, String>>) reportData.get("headers");
			List<Map<String, String>> dataRows = (List<Map<String, String>>) reportData.get("dataRows");
			Map<String, String> reportProperties = (Map<String, String>) reportData.get("properties");
			// A non-blank time period from the query overwrites periodDisplayName, so the
			// properties map must be present and mutable in this case.
			if (reportData.containsKey("query")) {
				String timePeriod = QueryReportUtil.getQueryReportTimePeriod((String)reportData.get("query"));
				if (StringUtils.isNotBlank(timePeriod)) {
					reportProperties.put("periodDisplayName", timePeriod);
			} 
			}
			// Widths are in 1/256 of a character: 250 * 32 = 8000 is about 31 characters, and 250
			// * 40 = 10000 is about 39.
			sheet.setColumnWidth(0, 250 * 32);
			sheet.setColumnWidth(1, 250 * 40);
			int currentRow = 5;
			// The value under the report-name label, or else the heading, becomes the data sheet's
			// name and the hyperlink target.
			Map<String, String> reportPropertiesMap = AlarmReportUtil.convertReportPropertiesToDisplay(reportProperties);
			String reportName = reportPropertiesMap.getOrDefault(FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"), reportHeading);

			// One row per property starting at row 5; with 3 properties rows 5 to 7 are filled and
			// currentRow ends at 8, so the link row lands on 10.
			if (reportPropertiesMap != null && !reportPropertiesMap.isEmpty()) {
				for (Map.Entry<String, String> entry : reportPropertiesMap.entrySet()) {
					createCellProperties(sheet, currentRow++, entry.getKey(), entry.getValue());
				}
			}

			currentRow += 2; // Gap of 2 rows after the report properties
			XSSFCell propertyValueCell = createCellProperties(sheet, currentRow, reportHeading, FormatUtil.getString("am.report.link.to.data.text"));
			if(propertyValueCell != null) {
				CreationHelper creationHelper = wb.getCreationHelper();
				Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
				// The sheet name is quoted so names with spaces resolve, and it is built the same
				// way as the name given to the sheet created just below, so the link reaches cell
				// A1 there.
				hyperlink.setAddress("'" + FormatUtil.getString(reportName) + "'!A1");
				propertyValueCell.setHyperlink(hyperlink); 
			}

			// Sub-sheet for data rows
			XSSFSheet subSheet = wb.createSheet(FormatUtil.getString(reportName));
			XSSFPrintSetup psSubSheet = subSheet.getPrintSetup();
			subSheet.setAutobreaks(true);
			psSubSheet.setFitHeight((short) 1);
			psSubSheet.setFitWidth((short) 1);
			int subSheetCurrentRow = 0;

			// One column per headerOrder entry; headerOrder and headersData must be non-null for
			// the loops that follow.
			for (int i = 0; i < headerOrder.size(); i++) {
				subSheet.setColumnWidth(i, 250 * 32);
			}

			// Header row
			XSSFRow columnHeaderRow = fetchRow(subSheet, subSheetCurrentRow++);
			columnHeaderRow.setHeightInPoints(32);
			short columnIndex = 0;
			for (int i = 0; i < headerOrder.size(); i++) {
				String header = headerOrder.get(i);
				XSSFCell headerCell = columnHeaderRow.createCell(columnIndex++);
				// The first headers entry whose "key" matches supplies the display text; if none
				// matches, the cell is left empty.
				String headerDisplayName = headersData.stream().filter(map -> header.equals(map.get("key"))).map(map -> map.get("value")).findFirst().orElse("");
				headerCell.setCellValue(headerDisplayName);
				headerCell.setCellStyle(getHeaderStyle());
			}


			if (dataRows != null && !dataRows.isEmpty()) {
				int index = 0;
				for(final Map<String, String> dataRow : dataRows){	                
					columnIndex = 0;
					XSSFRow dataCellsRow = fetchRow(subSheet, subSheetCurrentRow++);
					dataCellsRow.setHeightInPoints(30);
					// Column order follows headerOrder; a key missing from the row becomes an
					// empty string through Objects.toString.
					for(String headerKey : headerOrder){
						XSSFCell dataCell = dataCellsRow.createCell(columnIndex++);
						String value = Objects.toString(dataRow.get(headerKey), "");
						// 32767 is Excel's limit on characters per cell; a longer value keeps
						// 32764 characters plus "...", exactly 32767.
						if (value != null && value.length() > 32767) {
							value = value.substring(0, 32764) + "...";
						}
						dataCell.setCellValue(value);
						// Rows alternate shades by index: row 0 uses BlueBG_1, row 1 BlueBG_2, row
						// 2 BlueBG_1 again.
						dataCell.setCellStyle(getDataRowStyle(index));
					}
					index++;
				}
			} else {
				// With no data rows, a single row at index 1 (just under the header) carries the
				// no-data message across the table's width.
				XSSFRow emptyValueRow = fetchRow(subSheet, subSheetCurrentRow);
				for(int i = 0; i < headerOrder.size(); i++){
					XSSFCell cell = emptyValueRow.createCell(i);
					cell.setCellStyle(getTableDataStyle_WhiteBG());
				}
				// POI rejects a merged region of one cell, so merging happens only for two or more
				// columns.
				if(headerOrder.size() > 1) {
					subSheet.addMergedRegion(new CellRangeAddress(subSheetCurrentRow, subSheetCurrentRow, 0,
								headerOrder.size() - 1));
				}
				// headerOrder needs at least one entry here, since getCell(0) returns null when no
				// cells were created.
				XSSFCell emptyCell = emptyValueRow.getCell(0);
				emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
				emptyCell.setCellStyle(getTableDataStyle_WhiteBG());
			}
			AMLog.info("Truncate logic applied in Custom query report");
			// The whole workbook is serialized into memory first, and the file is opened only
			// after that succeeds.
			wb.write(baos);
			try (OutputStream outputStream = new FileOutputStream(opFile)) {
				baos.writeTo(outputStream);
			}
			return opFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (baos != null) {
				baos.close();
			}
		}
	}

	/**
	 * Creates a fresh drawing on the sheet for the logo.
	 */
	public void addHeader(XSSFSheet sheet, String heading, short endcolumn) {
		this.addHeader(sheet, heading, endcolumn, null);
	}
	
	public void addHeader(XSSFSheet sheet, String heading, short endcolumn, final XSSFDrawing existingPatriarch) {
		FileInputStream pictureIn = null;
		try {
			XSSFDrawing patriarch = null;
			if (existingPatriarch == null) {
				patriarch = sheet.createDrawingPatriarch();
			} else {
				patriarch = existingPatriarch;
				AMLog.debug("==================> : Inside addHeader() "  + patriarch);
			}
			// The logo file is the OEM header logo, with "apm-logo.svg" swapped for "am_logo.png";
			// images/report_logo.png under the root directory takes precedence when it exists.
			final String rootDir = System.getProperty("webnms.rootdir");
			byte[] pictureData = null;
			String headerLogo = OEMUtil.getOEMString("am.header.logo");
			headerLogo = headerLogo.equals("apm-logo.svg") ? "am_logo.png" : headerLogo;
			File picture = new File(rootDir + File.separator + "images" + File.separator + headerLogo);
			if (new File(rootDir + "/images/report_logo.png").exists()) {
				picture = new File(rootDir + "/images/report_logo.png");
			}
			// The buffer is sized from the file length; a missing logo makes FileInputStream
			// throw, which the catch below prints, so the sheet then gets no heading text either.
			long length = picture.length();
			pictureData = new byte[(int) length];
			pictureIn = new FileInputStream(picture);
			pictureIn.read(pictureData);
			int index = wb.addPicture(pictureData, XSSFWorkbook.PICTURE_TYPE_JPEG);

			// Places the picture from column 1 to column 2 and from row 0 to row 1, with a
			// vertical offset of 255 at the end.
			XSSFClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 255, 1, 0, 2, 1);
			patriarch.createPicture(anchor, index);
			XSSFRow headerRow = sheet.createRow(0);
			// Rows 0 to 2 across columns 0 to endcolumn are merged, and the heading goes into
			// their top-left cell.
			sheet.addMergedRegion(new CellRangeAddress(0, 2, 0, endcolumn));
			XSSFCell headerCell = headerRow.createCell(0);
			headerCell.setCellValue(heading);
			// getTableHeader returns a new style on each call, so centering it changes only this
			// heading.
			XSSFCellStyle headerStyle = this.getTableHeader();
			headerStyle.setAlignment(HorizontalAlignment.CENTER);
			headerCell.setCellStyle(headerStyle);
			headerRow = sheet.createRow(3);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (pictureIn != null) {
				try {
					pictureIn.close();
				} catch (Exception e) {
					AMLog.debug("Error closing picture input stream: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Each call adds a new style to wb with thin black borders on all sides, centered across the
	 * selection.
	 */
	public XSSFCellStyle getTableBorder() {
		final XSSFCellStyle style = wb.createCellStyle();
		style.setBorderBottom(BorderStyle.THIN);
		style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderLeft(BorderStyle.THIN);
		style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderRight(BorderStyle.THIN);
		style.setRightBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderTop(BorderStyle.THIN);
		style.setTopBorderColor(IndexedColors.BLACK.getIndex());
		style.setAlignment(HorizontalAlignment.CENTER_SELECTION);
		return style;
	}

	/**
	 * Also uncached: the base border style plus a white fill and a bold black font.
	 */
	public XSSFCellStyle getTableHeader() {
		final XSSFCellStyle tableHeader = getTableBorder();
		tableHeader.setFillForegroundColor(IndexedColors.WHITE.getIndex());
		tableHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		final XSSFFont font = wb.createFont();
		font.setColor(IndexedColors.BLACK.getIndex());
		font.setBold(true);
		tableHeader.setFont(font);
		return tableHeader;
	}

	/**
	 * Cached grey header: the base border style with a 25% grey fill and a bold black font.
	 */
	public XSSFCellStyle getGreyTableHeader() {
		if (tableHeader_Grey == null) {
			tableHeader_Grey = this.getTableBorder();
			tableHeader_Grey.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
			tableHeader_Grey.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			final XSSFFont font = wb.createFont();
			font.setColor(IndexedColors.BLACK.getIndex());
			font.setBold(true);
			tableHeader_Grey.setFont(font);
		}
		return tableHeader_Grey;
	}

	/**
	 * Cached white-filled style with wrapped text built on the base border style.
	 */
	public XSSFCellStyle getWhite() {
		if (white == null) {
			white = this.getTableBorder();
			white.setFillForegroundColor(IndexedColors.WHITE.getIndex());
			white.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			white.setWrapText(true);
		}
		return white;
	}
	
	/**
	 * The key goes in column 0 with the header style and the value in column 1 with the white
	 * style. Returns the value cell, or null when the sheet is null or writing fails, which is why
	 * the caller checks for null before adding the link.
	 */
	public XSSFCell createCellProperties(XSSFSheet sheet, int currentRow, String key, String value) {
		XSSFCell propertyValueCell = null;
		if (sheet != null) {
			try {
				XSSFRow reportPropertyRow = fetchRow(sheet, currentRow);
				reportPropertyRow.setHeightInPoints(32);
				XSSFCell propertyCell = reportPropertyRow.createCell(0);
				propertyCell.setCellValue(key);
				XSSFCellStyle keyStyle = getHeaderStyle();
				propertyCell.setCellStyle(keyStyle);
				propertyValueCell = reportPropertyRow.createCell(1);
				propertyValueCell.setCellValue(value);
				propertyValueCell.setCellStyle(getTableDataStyle_WhiteBG());
			} catch(Exception e) {
				AMLog.debug("GenerateExcelXlsx::createCellProperties::Error creating property cell in Excel sheet::" + e.getMessage());
			}
		}
		return propertyValueCell;
	}

	/**
	 * Shared by the data-sheet column headers and the property keys: bold 10-point light text on a
	 * dark blue fill, with white borders, centered and wrapped.
	 */
	public XSSFCellStyle getHeaderStyle() {
		if (headerStyle == null) {
			headerStyle = wb.createCellStyle();
			XSSFFont headerFont = wb.createFont();
			headerFont.setBold(true);
			headerFont.setFontHeightInPoints((short) 10);
			XSSFColor lightBlueFont = new XSSFColor(new Color(231, 241, 255), null);
			XSSFColor darkBlueBackground = new XSSFColor(new Color(39, 85, 155), null);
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
			headerStyle.setBottomBorderColor(IndexedColors.WHITE.getIndex());
			headerStyle.setTopBorderColor(IndexedColors.WHITE.getIndex());
			headerStyle.setLeftBorderColor(IndexedColors.WHITE.getIndex());
			headerStyle.setRightBorderColor(IndexedColors.WHITE.getIndex());
			headerStyle.setWrapText(true);
		}
		return headerStyle;
	}
	
	/**
	 * Style for even-indexed data rows: 10-point dark grey text on the lighter blue fill, with
	 * black borders.
	 */
	public XSSFCellStyle getTableDataStyle_BlueBG_1() {
		if(tableDataStyle_BlueBG_1 == null) {
			tableDataStyle_BlueBG_1 = wb.createCellStyle();
			XSSFFont tableDataFont = wb.createFont();
			tableDataFont.setFontHeightInPoints((short) 10);
			XSSFColor grayFont = new XSSFColor(new Color(64, 64, 64), null);
			XSSFColor lightBlueBackground = new XSSFColor(new Color(240, 248, 255), null);
			tableDataFont.setColor(grayFont);
			tableDataStyle_BlueBG_1.setFont(tableDataFont);
			tableDataStyle_BlueBG_1.setBorderTop(BorderStyle.THIN);
			tableDataStyle_BlueBG_1.setBorderBottom(BorderStyle.THIN);
			tableDataStyle_BlueBG_1.setBorderLeft(BorderStyle.THIN);
			tableDataStyle_BlueBG_1.setBorderRight(BorderStyle.THIN);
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
	 * Same as BlueBG_1 apart from the fill, used for odd-indexed data rows so that adjacent rows
	 * differ.
	 */
	public XSSFCellStyle getTableDataStyle_BlueBG_2() {
		if (tableDataStyle_BlueBG_2 == null) {
			tableDataStyle_BlueBG_2 = wb.createCellStyle();
			XSSFFont tableDataFont = wb.createFont();
			tableDataFont.setFontHeightInPoints((short) 10);
			XSSFColor grayFont = new XSSFColor(new Color(64, 64, 64), null);
			XSSFColor lightBlueBackground2 = new XSSFColor(new Color(207, 226, 255), null);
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
	 * Centered white style used for property values and the no-data row.
	 */
	public XSSFCellStyle getTableDataStyle_WhiteBG() {
		if (tableDataStyle_WhiteBG == null) {
			tableDataStyle_WhiteBG = wb.createCellStyle();
			XSSFFont tableDataFont = wb.createFont();
			tableDataFont.setFontHeightInPoints((short) 10);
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
	 * Index 0 gives BlueBG_1, 1 gives BlueBG_2, and so on by parity.
	 */
	public XSSFCellStyle getDataRowStyle(int index) {
		if ((index % 2) == 0){
			return getTableDataStyle_BlueBG_1();
		}
		return getTableDataStyle_BlueBG_2();
	}

	/**
	 * Reuses an existing row, because createRow on an index that already has a row would replace
	 * it along with its cells.
	 */
	public static XSSFRow fetchRow(XSSFSheet sheet, int rowNumber) {
		XSSFRow row = sheet.getRow(rowNumber);
		if (row == null)
			row = sheet.createRow(rowNumber);
		return row;
	}
}
