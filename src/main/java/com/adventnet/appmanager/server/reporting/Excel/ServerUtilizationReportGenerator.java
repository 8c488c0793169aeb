/*
 * Builds the server utilization report as sheets in an Apache POI workbook, working from a
 * prepared data map. generateServerUtilizationReport first writes a metadata sheet with report
 * type, scope, period and run time. When monitor data exists, it then calls renderSummaryView and
 * renderListView and finally adds in-workbook links from the metadata sheet to both sheets. The
 * summary sheet has a two-row header, one row per monitor with min, max, average and percentile
 * columns for each attribute, and a disk partition table, optionally grouped by monitor group.
 * renderMinMaxTableData and renderDiskPartitionData fill those rows and return the next free row,
 * so callers can stack and merge blocks. All sheets share one workbook and one style helper, and
 * the summary must be rendered before the list view, because the list view removes the disk entry
 * from the shared data map.
 */
package com.adventnet.appmanager.server.reporting.Excel;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.reporting.ReportsStylesUtilXlsx;
import com.adventnet.appmanager.serverutilizationreport.ServerUtilizationDiskDetailsDTO;
import com.adventnet.appmanager.serverutilizationreport.ServerUtilizationGroupDetailsDTO;
import com.adventnet.appmanager.util.FormatUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ServerUtilizationReportGenerator {

	/**
	 * The one workbook every sheet goes into; nothing in this class writes or closes it, it only
	 * adds sheets and cells.
	 */
	private final XSSFWorkbook wb;
	/**
	 * Style helper built on the same workbook; POI cell styles belong to a single workbook, so
	 * every cell here takes its style from this helper.
	 */
	private final ReportsStylesUtilXlsx reportsStylesUtil;

	public ServerUtilizationReportGenerator(XSSFWorkbook wb) {
		this.wb = wb;
		this.reportsStylesUtil = new ReportsStylesUtilXlsx(this.wb);
	}

	/**
	 * The map must hold "data" as a LinkedHashMap keyed by resource id (the cast fails for other
	 * map types), "attributeDetails" as a HashMap, and "period". The keys "reportFor",
	 * "haidNames", "businessRuleName", "strTime", "endTime" and "monitorGroupCollection" are
	 * optional. Metadata is always written; the two data sheets and the links are added only when
	 * data is non-empty.
	 */
	public void generateServerUtilizationReport(Map map) {
		Map data = (LinkedHashMap) map.get("data");

		// Created before the render methods run, so this sheet is the first tab, ahead of Summary
		// View and List View.
		XSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.report.about.this.report.text"));
		sheet.setColumnWidth(0, 7000);
		sheet.setColumnWidth(1, 8000);
		sheet.setColumnWidth(4, 9000);
		sheet.setColumnWidth(5, 9000);
		// Metadata starts at row index 5 and rowNumber is post-incremented per row. Without
		// haidNames or a business rule, the rows land at 5 report type, 6 report for, 7 to 9
		// period, 10 generated on, and a no-data message at 14.
		short rowNumber = 5;
		
		short reportTypeRow = rowNumber++;
		XSSFRow metaDataRow =ReportsStylesUtilXlsx.fetchRow(sheet, reportTypeRow);
		XSSFCell headerCell = metaDataRow.createCell(0);
		headerCell.setCellValue(FormatUtil.getString("Report Type"));// NO I18N
		headerCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
		headerCell = metaDataRow.createCell(1);
		headerCell.setCellValue(FormatUtil.getString("Server Utilization Report"));// NO18N
		headerCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());

		short reportForRow = rowNumber++;
		metaDataRow = ReportsStylesUtilXlsx.fetchRow(sheet, reportForRow);
		// A missing "reportFor" key gives an empty value cell rather than failing.
		String reportFor = map.containsKey("reportFor") ? (String) map.get("reportFor") : "";// NO I18N
		headerCell = metaDataRow.createCell(0);
		headerCell.setCellValue(FormatUtil.getString("Report For"));// NO18N
		headerCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
		headerCell = metaDataRow.createCell(1);
		headerCell.setCellValue(reportFor);
		headerCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
		
		String haidNames="";
		if(map.containsKey("haidNames"))
		{
			haidNames = (String) map.get("haidNames");			// NO I18N
		}
		// The haidNames row is added only for a non-empty value, and it shifts every later
		// metadata row down by one.
		if(!"".equals(haidNames))
		{
			
			short haidRow = rowNumber++;
			metaDataRow = ReportsStylesUtilXlsx.fetchRow(sheet, haidRow);
			XSSFCell haidRowcell = metaDataRow.createCell(0);
			haidRowcell.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTRs"));	// NO I18N
			haidRowcell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			XSSFCell haidValueCell = metaDataRow.createCell(1);
			haidValueCell.setCellValue(haidNames);
			haidValueCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
			
		}	

		String period = (String) map.get("period");// NO I18N
		// The input pattern is the one Date.toString() produces, so strTime and endTime may be
		// Date objects or their string forms. They are re-rendered in the server's default time
		// zone.
		SimpleDateFormat defaultFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");// NO I18N
		SimpleDateFormat reportTimeFormatter = new SimpleDateFormat("MMM d, yyyy h:mm a z");// NO I18N
		TimeZone systemTimeZone = TimeZone.getDefault();
		reportTimeFormatter.setTimeZone(systemTimeZone);
		// Any parse failure is logged and leaves period as given, with no time range; this
		// includes a missing time, whose String.valueOf is "null". On success, period becomes its
		// text, a newline, then both times in parentheses.
		try {
			String startTime = reportTimeFormatter.format(defaultFormat.parse(String.valueOf(map.get("strTime"))));
			String endTime = reportTimeFormatter.format(defaultFormat.parse(String.valueOf(map.get("endTime"))));
			if (startTime != null && !"null".equalsIgnoreCase(startTime) && endTime != null && !"null".equalsIgnoreCase(endTime)) { //NO 18N
				period = period + "\n(" + startTime + " - " + endTime + ")";// NO I18N
			}
		} catch (Exception e) {
			AMLog.info("ServerUtilizationReportGenerator::generateServerUtilizationReport()::Exception in parsing report date::" + e.getMessage());// NO I18N
		}
		// The period label sits on this row. The next two rows only get empty styled cells, which
		// the merges below join with this row into a three-row block for the two-line period text.
		short periodRow = rowNumber++;
		metaDataRow = ReportsStylesUtilXlsx.fetchRow(sheet, periodRow);
		headerCell = metaDataRow.createCell(0);
		headerCell.setCellValue(FormatUtil.getString("webclient.performance.reports.period"));// NO18N
		headerCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
		
		XSSFRow row1 = ReportsStylesUtilXlsx.fetchRow(sheet, rowNumber++);
		XSSFCell cell11 = row1.createCell(0);
		cell11.setCellStyle(reportsStylesUtil.getHeaderStyle());
		XSSFCell cell12 = row1.createCell(1);
		cell12.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
		XSSFRow row2 = ReportsStylesUtilXlsx.fetchRow(sheet, rowNumber++);
		XSSFCell cell21 = row2.createCell(0);
		cell21.setCellStyle(reportsStylesUtil.getHeaderStyle());
		XSSFCell cell22 = row2.createCell(1);
		cell22.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
		// rowNumber is now three past the period row, so rowNumber - 3 to rowNumber - 1 covers the
		// period row and the two filler rows; a period row at 7 gives rows 7 to 9.
		sheet.addMergedRegion(new CellRangeAddress(rowNumber - 3, rowNumber - 1, 0, 0));
		// metaDataRow still refers to the period row, so the value lands beside its label at the
		// top of the merged block.
		headerCell = metaDataRow.createCell(1);
		headerCell.setCellValue(period);
		headerCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
		sheet.addMergedRegion(new CellRangeAddress(rowNumber - 3, rowNumber - 1, 1, 1));
		
		short runDateRow = rowNumber++;
		metaDataRow = ReportsStylesUtilXlsx.fetchRow(sheet, runDateRow);
		headerCell = metaDataRow.createCell(0);
		headerCell.setCellValue(FormatUtil.getString("am.webclient.reports.excel.generated.on"));// NO18N
		headerCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
		XSSFCell runDateCell = metaDataRow.createCell(1);		
		SimpleDateFormat sdf1 = new SimpleDateFormat("MMM d, yyyy h:mm:ss a z");// NO I18N
		sdf1.setTimeZone(systemTimeZone);
		runDateCell.setCellValue(sdf1.format(new Date()));
		runDateCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
		
		String bRuleName="";
		if(map.containsKey("businessRuleName"))
		{
			bRuleName = (String) map.get("businessRuleName");			// NO I18N
		}
		// The business rule row is written only for a non-empty name, and its label and value go
		// into columns 1 and 2 instead of 0 and 1.
		if(!"".equals(bRuleName))
		{
			
			short bRuleRow = rowNumber++;
			metaDataRow = ReportsStylesUtilXlsx.fetchRow(sheet, bRuleRow);
			XSSFCell bRuleRowcell = metaDataRow.createCell(1);
			bRuleRowcell.setCellValue(FormatUtil.getString("am.admin.config.reporting.bh"));	// NO I18N
			bRuleRowcell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			XSSFCell bRuleValueCell = metaDataRow.createCell(2);
			bRuleValueCell.setCellValue(bRuleName);
			bRuleValueCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
			
		}
		// Leaves blank rows below the last metadata row; only the no-data message is ever placed
		// at the resulting row.
		rowNumber += 3;

		// With no monitor data, only this message is written, and no Summary View, List View or
		// links are created. A null data map fails here instead.
		if (data.isEmpty()) {
			XSSFRow noDataRow = ReportsStylesUtilXlsx.fetchRow(sheet, rowNumber);
			XSSFCell noDataCell = noDataRow.createCell(2);
			noDataCell.setCellValue(FormatUtil.getString("report.nodata.monitors"));// NO18N
			return;
		}
		
		// Order matters: renderListView removes the "diskData" entry from the shared data map, and
		// renderSummaryView still needs that entry for its disk table. diskRow is the row value
		// the summary returns for its disk table, used by the second link.
		int diskRow = renderSummaryView(map);
		renderListView(map);
		
		// Rows 5 to 7 already carry metadata in columns 0 and 1, so the three link labels and
		// targets go into columns 4 and 5 of those rows, which were widened earlier.
		XSSFRow linkRow = ReportsStylesUtilXlsx.fetchRow(sheet, 5);
		XSSFCell linkHeaderCell = linkRow.createCell(4);
		linkHeaderCell.setCellValue(FormatUtil.getString("am.report.serverutilization.scalar.summary.text"));// NO18N
		linkHeaderCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
		XSSFCell link1 = linkRow.createCell(5);
		link1.setCellValue(FormatUtil.getString("am.report.link.to.data.text"));// NO18N
		link1.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
		
		linkRow = ReportsStylesUtilXlsx.fetchRow(sheet, 6);
		linkHeaderCell = linkRow.createCell(4);
		linkHeaderCell.setCellValue(FormatUtil.getString("am.report.serverutilization.disk.summary.text"));// NO18N
		linkHeaderCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
		XSSFCell link2 = linkRow.createCell(5);
		link2.setCellValue(FormatUtil.getString("am.report.link.to.data.text"));// NO18N
		link2.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
		
		linkRow = ReportsStylesUtilXlsx.fetchRow(sheet, 7);
		linkHeaderCell = linkRow.createCell(4);
		linkHeaderCell.setCellValue(FormatUtil.getString("am.report.serverutilization.server.view.text"));// NO18N
		linkHeaderCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
		XSSFCell link3 = linkRow.createCell(5);
		link3.setCellValue(FormatUtil.getString("am.report.link.to.data.text"));// NO18N
		link3.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
		
		// A DOCUMENT hyperlink addresses a cell as 'Sheet name'!A<row>. The sheet name is quoted
		// because it may contain spaces, and it is built from the same FormatUtil.getString key
		// that named the sheet, so link and tab name match.
		CreationHelper creationHelper = wb.getCreationHelper();
		Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
		hyperlink.setAddress("'" + FormatUtil.getString("Summary View") + "'!A1");// NO18N
		link1.setHyperlink(hyperlink);
		Hyperlink hyperlink2 = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
		// Uses the value returned by renderSummaryView directly as the row number after the column
		// letter A.
		hyperlink2.setAddress("'" + FormatUtil.getString("Summary View") + "'!A" + diskRow);// NO18N
		link2.setHyperlink(hyperlink2);
		Hyperlink hyperlink3 = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
		hyperlink3.setAddress("'" + FormatUtil.getString("List View") + "'!A1" );// NO18N
		link3.setHyperlink(hyperlink3);
	}
	
	/**
	 * Writes value with the white-background data style. Non-blank strings are stored as text,
	 * blank or whitespace-only strings as "-", and Double and Integer values as numbers. Anything
	 * else, including null and Long, is stored as "-".
	 */
	private void setCellWithValue(XSSFRow row, int cellIndex, Object value) {
		XSSFCell cell = row.createCell(cellIndex);
		cell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
		if(value instanceof String)
		{
			cell.setCellValue(StringUtils.isBlank(value.toString()) ? "-" : value.toString());// NO18N
		}
		else if(value instanceof Double)
		{
			cell.setCellValue((Double)value);
		}
		else if(value instanceof Integer)
		{
			cell.setCellValue((Integer)value);
		}
		else
		{
			cell.setCellValue("-");
		}
		
	}
	
	/**
	 * For a multi-line string, returns the larger of maxRowCount and its line count; "a\nb\nc"
	 * with maxRowCount 1 gives 3. Non-strings and single-line strings return maxRowCount
	 * unchanged. split drops trailing empty pieces, so "a\nb\n" counts as 2 lines.
	 */
	private int getMaxRowCount(Object value, int maxRowCount) {
		if(value instanceof String)
		{
			String strValue = (String)value;
			if(strValue.contains("\n")) {
				int lineCount = strValue.split("\n").length;
				if(lineCount > maxRowCount) {
					maxRowCount = lineCount;
				}
			}
		}
		return maxRowCount;
	}
	
	/**
	 * Writes a translated label at (rowNumber, columnNumber) and, to its right, a cell that links
	 * to cellId on the sheet named by the translation of reportNameE2N. The link resolves only if
	 * a sheet was created under that same translated name. Any exception is logged at debug level,
	 * and cells already written stay in place.
	 */
	private void createLinkToSheet(XSSFSheet aboutSheet, String reportNameE2N, String cellId, int rowNumber,
			int columnNumber) {
		try {
			XSSFRow linkRow = ReportsStylesUtilXlsx.fetchRow(aboutSheet, rowNumber);
			XSSFCell linkHeaderCell = linkRow.createCell(columnNumber);
			linkHeaderCell.setCellValue(FormatUtil.getString(reportNameE2N));
			linkHeaderCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			XSSFCell link1 = linkRow.createCell(columnNumber + 1);
			link1.setCellValue(FormatUtil.getString("am.report.link.to.data.text"));// NO18N
			link1.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
			CreationHelper creationHelper = wb.getCreationHelper();
			Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
			hyperlink.setAddress("'" + FormatUtil.getString(reportNameE2N) + "'!" + cellId);// NO18N
			link1.setHyperlink(hyperlink);
		} catch (Exception e) {
			AMLog.debug("ServerUtilizationReportGenerator::createLinkToSheet()::Exception while creating link to sheet - " + reportNameE2N + " (" + cellId + ")::" + e.getMessage());// NO18N
		}
	}

	/**
	 * Puts the translated property name in column 0 and the translated value in column 1 of
	 * rowNumber. When rowMergeCount is positive, each column is merged down over that many rows;
	 * row 7 with a count of 3 merges rows 7 to 9. Exceptions are logged at debug level and not
	 * rethrown.
	 */
	private void createPropertyRow(XSSFSheet sheet, short rowNumber, short rowMergeCount, String propertyName, String propertyValue) {
		try
		{
			XSSFRow metaDataRow = ReportsStylesUtilXlsx.fetchRow(sheet, rowNumber);
			XSSFCell headerCell = metaDataRow.createCell(0);
			headerCell.setCellValue(FormatUtil.getString(propertyName));
			headerCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			if(rowMergeCount > 0) {
				sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + (rowMergeCount - 1), 0, 0));
			}
			headerCell = metaDataRow.createCell(1);
			headerCell.setCellValue(FormatUtil.getString(propertyValue));
			headerCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
			if(rowMergeCount > 0) {
				sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + (rowMergeCount - 1), 1, 1));
			}
		} catch (Exception e) {
			AMLog.debug("ServerUtilizationReportGenerator::createPropertyRow()::Exception while creating property row --> " + propertyName+ " - " + propertyValue + "::rowNumber::" + rowNumber + "::rowMergeCount::" + rowMergeCount + "::" + e.getMessage());// NO18N
		}
	}

	/**
	 * Builds the List View sheet as one vertical block per monitor: four property rows, an
	 * attribute table of min, max, average and percentile, then an optional disk partition table,
	 * with blank rows between blocks. stRow is the single running row cursor for the whole sheet.
	 */
	private void renderListView(Map map) {
		Map data = (LinkedHashMap) map.get("data"); 		// NO I18N
		Map attributeDetails = (HashMap) map.get("attributeDetails"); 		// NO I18N

		XSSFSheet sheet = wb.createSheet(FormatUtil.getString("List View"));
		// Print setup scales the whole sheet to fit one page wide and one page high.
		XSSFPrintSetup ps = sheet.getPrintSetup();
		sheet.setAutobreaks(true);
		ps.setFitHeight((short) 1);
		ps.setFitWidth((short) 1);

		sheet.setColumnWidth(0, 8000);
		sheet.setColumnWidth(1, 7000);
		sheet.setColumnWidth(2, 5000);
		sheet.setColumnWidth(3, 6000);
		sheet.setColumnWidth(4, 6000);

		int stRow =0;
		
		if (data.isEmpty()) {
			XSSFRow noDataRow = sheet.createRow(stRow);
			XSSFCell noDataCell = noDataRow.createCell(2);
			noDataCell.setCellValue(FormatUtil.getString("report.nodata.monitors"));// NO18N
			return;
		}

		Map<String, Object> diskDataMap = null;
		Map<String, String> headerMap = null;
		Map<Long, List<ServerUtilizationDiskDetailsDTO>> individualDiskDataMap = null;
		
		List<Integer> columnsToBeExcluded = new ArrayList<>();
		// Removes the disk entry from the shared data map. This lets the loop below unbox every
		// remaining key as a long, and it is why the summary sheet must be rendered before this
		// method.
		if (data.containsKey("diskData")) {																								//No I18N
			diskDataMap = (Map) data.remove("diskData");																				//No I18N
			individualDiskDataMap = (Map)diskDataMap.get("individualDiskDetails");														//No I18N
			headerMap = (Map)diskDataMap.get("headerMap");																				//No I18N
			// ExcludedColumns holds 1-based positions in headerMap's iteration order. A null list
			// keeps the empty default, so no column is excluded.
			if (diskDataMap.containsKey("ExcludedColumns")) {																			//No I18N
				List<Integer> excluded = (List)diskDataMap.get("ExcludedColumns");														//No I18N
				if(excluded != null) {
					columnsToBeExcluded = excluded;
				}
			}
		}

		// Monitors follow the LinkedHashMap's insertion order. Each key must be a Long resource
		// id, because the cast below unboxes it and fails for any other type.
		for (Iterator it = data.keySet().iterator(); it.hasNext();) {
			long resid = (long) it.next();
			Map innerDataMap = (HashMap) data.get(resid);
			Map configDataMap = (HashMap) innerDataMap.get("configData"); 		// NO I18N
			Map minMaxAvgData = (HashMap) innerDataMap.get("minMaxAvgData"); 	// NO I18N
			
			String displayName = (String) configDataMap.get("DISPLAYNAME"); 	// NO I18N
			String ipaddress = (String) configDataMap.get("IPADDRESS"); 		// NO I18N
			String monitorType = (String) configDataMap.get("MONITORTYPE"); 	//NO i18N
			String uptime = (String) configDataMap.get("UPTIME"); 				//NO i18N
			
			XSSFRow monitorLabelRow = ReportsStylesUtilXlsx.fetchRow(sheet, stRow);	
			XSSFCell monitorNameLabelCell = monitorLabelRow.createCell(0);
			monitorNameLabelCell.setCellValue(FormatUtil.getString("am.reporttab.vmreports.monitorname"));
			monitorNameLabelCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			XSSFCell monitorNameValueCell = monitorLabelRow.createCell(1);
			monitorNameValueCell.setCellValue(displayName);
			monitorNameValueCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
		
			stRow++;
			
			XSSFRow ipLabelRow = ReportsStylesUtilXlsx.fetchRow(sheet, stRow);	
			XSSFCell ipLabelCell = ipLabelRow.createCell(0);
			ipLabelCell.setCellValue(FormatUtil.getString("am.webclient.search.ipaddress.text"));
			ipLabelCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			XSSFCell ipValueCell = ipLabelRow.createCell(1);
			ipValueCell.setCellValue(ipaddress);
			ipValueCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
			
			
			stRow++;
			
			XSSFRow monitorTypeRow = ReportsStylesUtilXlsx.fetchRow(sheet, stRow);	
			XSSFCell monitorTypeCell = monitorTypeRow.createCell(0);
			monitorTypeCell.setCellValue(FormatUtil.getString("am.webclient.monitorgroupsecond.category.type"));
			monitorTypeCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			XSSFCell monitorTypeValueCell = monitorTypeRow.createCell(1);
			monitorTypeValueCell.setCellValue(monitorType);
			monitorTypeValueCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
			
			stRow++;
			
			XSSFRow uptimeRow = ReportsStylesUtilXlsx.fetchRow(sheet, stRow);	
			XSSFCell uptimeCell = uptimeRow.createCell(0);
			uptimeCell.setCellValue(FormatUtil.getString("am.webclient.reports.serverutil.uptime.days.text"));
			uptimeCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			XSSFCell uptimevalueCell = uptimeRow.createCell(1);
			uptimevalueCell.setCellValue(uptime);
			uptimevalueCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
			
			// Leaves one blank row after the four property rows.
			stRow+=2;
			
			// A monitor without min/max data gets a message in column 1, and the cursor jumps
			// three rows, so two blank rows separate it from the next block.
			if (minMaxAvgData.isEmpty()) {
				XSSFRow noDataRow = sheet.createRow(stRow);
				XSSFCell noDataCell = noDataRow.createCell(1);
				noDataCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
				stRow += 3;
				
				continue;
			}
			
			XSSFRow attributeLabelRow = ReportsStylesUtilXlsx.fetchRow(sheet, stRow);	
			XSSFCell attributeNameLabelCell = attributeLabelRow.createCell(0);
			attributeNameLabelCell.setCellValue(FormatUtil.getString("am.reporttab.attributereport.name.text"));//NO i18N
			attributeNameLabelCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			
			XSSFCell minLabelCell = attributeLabelRow.createCell(1);
			minLabelCell.setCellValue(FormatUtil.getString("am.webclient.mssql.configurationdetails.minimum.text"));
			minLabelCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			XSSFCell maxLabelCell = attributeLabelRow.createCell(2);
			maxLabelCell.setCellValue(FormatUtil.getString("am.webclient.mssql.configurationdetails.maximum.text"));
			maxLabelCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			
			XSSFCell avgLabelCell = attributeLabelRow.createCell(3);
			avgLabelCell.setCellValue(FormatUtil.getString("am.webclient.common.average.text"));
			avgLabelCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			
			XSSFCell nfLabelCell = attributeLabelRow.createCell(4);
			nfLabelCell.setCellValue(FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text"));
			nfLabelCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			
			// Writes one row per attributeDetails entry, in that map's iteration order. An
			// attribute absent from minMaxAvgData still gets a row, filled with "-".
			Iterator attributesIt = attributeDetails.keySet().iterator();
			stRow++;
			while (attributesIt.hasNext()) {
				String attKey = (String) attributesIt.next();
				String attDisplayName = (String) attributeDetails.get(attKey);
				Map minMaxMap = (HashMap) minMaxAvgData.get(attKey);
				// -1 marks a value that could not be read. A missing map or entry throws inside a
				// try block, is logged, and leaves -1 in place, which is then shown as "-". A real
				// value of exactly -1 is also shown as "-".
				long min = -1;
				long max = -1;
				double avg = -1;
				double nfp = -1;
				try {
					min = (Long) minMaxMap.get("min"); // NO I18N
				} catch (Exception e) {
					AMLog.info("Exception in getting min value", e);
				}
				try {
					max = (Long) minMaxMap.get("max"); // NO I18N
				} catch (Exception e) {
					AMLog.info("Exception in getting max value", e);
				}
				// avg and the percentile share one try block, so a failed avg also leaves nfp at
				// -1. The percentile is stored as a string and parsed, so non-numeric text shows
				// as "-".
				try {
					avg = (Double) minMaxMap.get("avg"); // NO I18N
					nfp = Double.parseDouble((String) minMaxMap.get("nfpercentile"));// NO I18N
				} catch (Exception e) {
					AMLog.info("Exception in getting avg value", e);
				}
				
				XSSFRow attributeDataRow = ReportsStylesUtilXlsx.fetchRow(sheet, stRow);
				
				XSSFCell attNameCell = attributeDataRow.createCell(0);
				attNameCell.setCellValue(attDisplayName);
				attNameCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
				
				XSSFCell attminCell = attributeDataRow.createCell(1);
				if(min == -1)
				{
					attminCell.setCellValue("-");
				}
				else
				{
					attminCell.setCellValue(min);
				}
				
				// The style for these cells is chosen by the sheet row index stRow, not by the
				// monitor's position.
				attminCell.setCellStyle(reportsStylesUtil.getDataRowStyle(stRow));
				
				XSSFCell attmaxCell = attributeDataRow.createCell(2);
				if(max == -1)
				{
					attmaxCell.setCellValue("-");
				}
				else
				{
					attmaxCell.setCellValue(max);
				}
				
				attmaxCell.setCellStyle(reportsStylesUtil.getDataRowStyle(stRow));
				
				XSSFCell attavgCell = attributeDataRow.createCell(3);
				if(avg == -1)
				{
					attavgCell.setCellValue("-");
				}
				else
				{
					attavgCell.setCellValue(avg);
				}
				
				attavgCell.setCellStyle(reportsStylesUtil.getDataRowStyle(stRow));
				
				XSSFCell nfpCell = attributeDataRow.createCell(4);
				if(nfp == -1)
				{
					nfpCell.setCellValue("-");
				}
				else
				{
					nfpCell.setCellValue(nfp);
				}
				
				nfpCell.setCellStyle(reportsStylesUtil.getDataRowStyle(stRow));
				
				stRow++;
			}
            // Leaves one blank row after the attribute table, before any disk table or the next
            // block.
            stRow++;
			// The disk table needs a non-empty headerMap and this monitor's own disk list. The
			// lookup autoboxes resid, so individualDiskDetails must be keyed by Long. Monitors
			// with no disks get nothing more.
			if (headerMap != null && !headerMap.isEmpty()) {
				List<ServerUtilizationDiskDetailsDTO> diskDetails = individualDiskDataMap.get(resid);
				if (diskDetails != null && !diskDetails.isEmpty()) {

					XSSFRow partitionheaderRow = ReportsStylesUtilXlsx.fetchRow(sheet, stRow);	
					XSSFCell partitionHeaderLabelCell = partitionheaderRow.createCell(0);
					partitionHeaderLabelCell.setCellValue(FormatUtil.getString("am.webclient.reports.disk.partition.text"));
					partitionHeaderLabelCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
					
					// The table title is merged across columns 0 and 1 of its row.
					sheet.addMergedRegion(new CellRangeAddress(stRow, stRow, 0,1 ));
					stRow++;
					// Sorts the monitor's disk list in place by the DTO's natural ordering. The
					// list is the one held in the input map, so anything that reads it afterwards
					// sees the sorted order.
					Collections.sort(diskDetails);

					int headercount=0;
					
					XSSFRow headerLabel = ReportsStylesUtilXlsx.fetchRow(sheet, stRow);	
					XSSFCell HeaderLabelCell = headerLabel.createCell(0);
					HeaderLabelCell.setCellValue(FormatUtil.getString("webclient.topo.objectdetails.displayname"));
					HeaderLabelCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
					
					// index counts every headerMap entry, excluded or not, so it matches the
					// 1-based positions in ExcludedColumns. headercount counts only the columns
					// written, so kept headers sit in consecutive columns from 1. With four
					// headers and position 2 excluded, headers 1, 3 and 4 go to columns 1, 2 and
					// 3.
					int index = 0;
					for(String headerKey : headerMap.keySet()) {
						index++;
						if (!columnsToBeExcluded.contains(index)) {
							String header = headerMap.get(headerKey);
	
							HeaderLabelCell = headerLabel.createCell(1+headercount);
							HeaderLabelCell.setCellValue(FormatUtil.getString(header));
							HeaderLabelCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
							
							headercount++;
						}
					}
					
					stRow++;
					for (ServerUtilizationDiskDetailsDTO diskDetail : diskDetails) {
						headercount=0; //No i18n
						XSSFRow diskDataRow = ReportsStylesUtilXlsx.fetchRow(sheet, stRow);
						
						XSSFCell attNameCell = diskDataRow.createCell(0);
						attNameCell.setCellValue(diskDetail.getDisplayName());
						attNameCell.setCellStyle(reportsStylesUtil.getDataRowStyle(stRow));
						// Uses the same counting as the header row, so each value lands under its
						// header.
						index =0;
						for (String headerKey : headerMap.keySet()) {
							index++;
							if (!columnsToBeExcluded.contains(index)) {
						
								attNameCell = diskDataRow.createCell(1+headercount);
								String diskValue = (String)diskDetail.getValue(headerKey);
								// Values that parse as numbers become numeric cells. The
								// display-name column, "-" placeholders and unparsable text are
								// kept as text, and a null value is passed to the cell unchanged.
								if (diskValue != null && !"displayname".equalsIgnoreCase(headerKey) && !"-".equalsIgnoreCase(diskValue)) {
									try {
										double val = Double.parseDouble(diskValue);
										attNameCell.setCellValue(val);
									
									} catch(Exception e) { // No I18N
										attNameCell.setCellValue(diskValue);
									}
								}
								else {
									attNameCell.setCellValue(diskValue);
								}
								
								attNameCell.setCellStyle(reportsStylesUtil.getDataRowStyle(stRow));
								headercount++;
							}
						}
	
					stRow++;
					}
					// Leaves two blank rows after the last disk row before the next monitor block.
					stRow+=2;
				}
			}

		}
	}

	/**
	 * Writes one summary row per resource id taken from it, starting at currentRowNumber and
	 * currentColumnNumber. Each row holds display name, type, IP address and uptime, then four
	 * cells (min, max, avg, percentile) per attribute, matching the headers renderSummaryView
	 * writes. Returns the row after the last row written; ids with no entry in data take no row.
	 */
	private int renderMinMaxTableData(XSSFSheet sheet, int currentRowNumber, int currentColumnNumber, Iterator it, Map dataMap){
		Map data = (LinkedHashMap) dataMap.get("data"); 		// NO I18N
		Map attributeDetails = (HashMap) dataMap.get("attributeDetails"); 		// NO I18N
		
		int index = 0;
		while(it.hasNext()) {
			// Ids may come from the data map's keys or from a group's monitor list. Both are
			// converted to text and parsed back to a long, and the "diskData" key is skipped.
			String key = String.valueOf(it.next());
			
			// Skip the disk data entry, it is not a monitor
			if (!"diskData".equals(key)) {
				// index numbers the processed ids from 1 and selects the row style, so the style
				// follows the monitor's position rather than the sheet row.
				index++; // Starts from 1

				int columnNumber = currentColumnNumber;

				long resid = Long.parseLong(key);
				Map innerDataMap = (HashMap) data.get(resid);
				// An id without data is skipped without taking a row, although it has already
				// advanced index.
				if (innerDataMap == null) {
					continue;
				}
				Map configDataMap = (HashMap) innerDataMap.get("configData"); 		// NO I18N
				Map minMaxAvgData = (HashMap) innerDataMap.get("minMaxAvgData"); 	// NO I18N

				String displayName = (String) configDataMap.get("DISPLAYNAME"); 	// NO I18N
				String ipaddress = (String) configDataMap.get("IPADDRESS"); 		// NO I18N
				String monitorType = (String) configDataMap.get("MONITORTYPE"); 	//NO i18N
				String uptime = (String) configDataMap.get("UPTIME"); 				//NO i18N

				XSSFRow dataRow = ReportsStylesUtilXlsx.fetchRow(sheet, currentRowNumber++);

				XSSFCell dataCell = dataRow.createCell(columnNumber++);
				dataCell.setCellValue(displayName);
				dataCell.setCellStyle(reportsStylesUtil.getDataRowStyle(index));

				dataCell = dataRow.createCell(columnNumber++);
				dataCell.setCellValue(monitorType);
				dataCell.setCellStyle(reportsStylesUtil.getDataRowStyle(index));

				dataCell = dataRow.createCell(columnNumber++);
				dataCell.setCellValue(ipaddress);
				dataCell.setCellStyle(reportsStylesUtil.getDataRowStyle(index));

				dataCell = dataRow.createCell(columnNumber++);
				dataCell.setCellValue(uptime);
				dataCell.setCellStyle(reportsStylesUtil.getDataRowStyle(index));

				
				// Iterates the same attributeDetails map as the header loop in renderSummaryView,
				// which keeps each four-column group aligned under its header as long as the map
				// is not changed in between.
				Iterator attributesIt = attributeDetails.keySet().iterator();
				while (attributesIt.hasNext()) {
					String attKey = (String) attributesIt.next();
					Map minMaxMap = (HashMap) minMaxAvgData.get(attKey);
					// Same -1 sentinel as in renderListView: unreadable values show "-", and a
					// failed avg also leaves the percentile at -1. Failures here are logged at
					// debug level.
					long min = -1;
					long max = -1;
					double avg = -1;
					double nfp = -1;
					try {
						min = (Long) minMaxMap.get("min"); // NO I18N
					} catch (Exception e) {
						AMLog.debug("Exception in getting min value"+e.getMessage());// NO I18N
					}
					try {
						max = (Long) minMaxMap.get("max"); // NO I18N
					} catch (Exception e) {
						AMLog.debug("Exception in getting max value"+e.getMessage());// NO I18N
					}
					try {
						avg = (Double) minMaxMap.get("avg"); // NO I18N
						nfp = Double.parseDouble((String) minMaxMap.get("nfpercentile"));// NO I18N
					} catch (Exception e) {
						AMLog.debug("Exception in getting avg/nfpercentile value"+e.getMessage());// NO I18N
					}

					dataCell = dataRow.createCell(columnNumber++);
					if(min == -1)
					{
						dataCell.setCellValue("-");
					}
					else
					{
						dataCell.setCellValue(min);
					}

					dataCell.setCellStyle(reportsStylesUtil.getDataRowStyle(index));
					
					dataCell = dataRow.createCell(columnNumber++);
					if(max == -1)
					{
						dataCell.setCellValue("-");
					}
					else
					{
						dataCell.setCellValue(max);
					}
					
					dataCell.setCellStyle(reportsStylesUtil.getDataRowStyle(index));

					dataCell = dataRow.createCell(columnNumber++);
					if(avg == -1)
					{
						dataCell.setCellValue("-");
					}
					else
					{
						dataCell.setCellValue(avg);
					}

					dataCell.setCellStyle(reportsStylesUtil.getDataRowStyle(index));

					dataCell = dataRow.createCell(columnNumber++);
					if(nfp == -1)
					{
						dataCell.setCellValue("-");
					}
					else
					{
						dataCell.setCellValue(nfp);
					}

					dataCell.setCellStyle(reportsStylesUtil.getDataRowStyle(index));
				}
				
			}
		}
		return currentRowNumber;
	}
	
	/**
	 * For each resource id from it that has disks, writes display name, type and IP address on the
	 * first row and merges each of those three cells down over all of the monitor's disk rows. It
	 * then writes one row per disk with the disk name and the non-excluded headerMap values.
	 * Returns the row after the last disk row; if data has no "diskData" entry, nothing is written
	 * and currentRowNumber comes back unchanged.
	 */
	private int renderDiskPartitionData(XSSFSheet sheet, int currentRowNumber, int currentColumnNumber, Iterator it, Map dataMap){
		Map data = (LinkedHashMap) dataMap.get("data"); 	// NO I18N
		
		Map<String, Object> diskDataMap = null;
		Map<String, String> headerMap = null;
		Map<Long, List<ServerUtilizationDiskDetailsDTO>> individualDiskDataMap = null;
		
		List<Integer> columnsToBeExcluded = new ArrayList<>();
		if (data.containsKey("diskData")) {															// No I18N
			diskDataMap = (Map) data.get("diskData");												// No I18N
			individualDiskDataMap = (Map)diskDataMap.get("individualDiskDetails");					// No I18N
			headerMap = (Map)diskDataMap.get("headerMap");											// No I18N
			if (diskDataMap.containsKey("ExcludedColumns")) {										// No I18N
				List<Integer> excluded = (List)diskDataMap.get("ExcludedColumns");					// No I18N
				if(excluded != null) {
					columnsToBeExcluded = excluded;
				}
			}
				
			// This index also counts the "diskData" key when the iterator yields it, so it can
			// differ from the index renderMinMaxTableData uses for the same monitor.
			int index = 0;
			while(it.hasNext()) {
				index++;
				Object key = it.next();
				// Skip the disk data entry, it is not a monitor
				if (!"diskData".equals(key)) {  // No I18N
					
					// Accepts both numeric ids and their string forms, then looks up data with a
					// Long key.
					long resid = (key instanceof Number) ? ((Number)key).longValue() : Long.parseLong(key.toString());
					Map innerDataMap = (HashMap) data.get(resid);
					if (innerDataMap == null) {
						AMLog.debug("ServerUtilizationReportGenerator : renderDiskPartitionData : No data found for resid: " + resid);
						continue;
					}
					List<ServerUtilizationDiskDetailsDTO> diskDetails = individualDiskDataMap.get(resid);
					if (diskDetails != null && !diskDetails.isEmpty()) {
						// With a start row of 10 and three disks, rows 10 to 12 are merged in each
						// of the three monitor columns, the disks are written on rows 10, 11 and
						// 12, and currentRowNumber ends at 13.
						int numberOfDisks = diskDetails.size();
						
						Map configDataMap = (HashMap) innerDataMap.get("configData"); 	// NO I18N
						
						String displayName = (String) configDataMap.get("DISPLAYNAME"); 	// NO I18N
						String ipaddress = (String) configDataMap.get("IPADDRESS"); 		// NO I18N
						String monitorType = (String) configDataMap.get("MONITORTYPE"); 	//NO i18N
						
						// The monitor columns are written on the first disk's row;
						// currentRowNumber is not advanced here, because the disk loop advances
						// it.
						XSSFRow diskDataRow = ReportsStylesUtilXlsx.fetchRow(sheet, currentRowNumber);
						int diskColumnNumber = currentColumnNumber;
						
						XSSFCell diskDataCell = diskDataRow.createCell(diskColumnNumber++);
						diskDataCell.setCellValue(displayName);
						diskDataCell.setCellStyle(reportsStylesUtil.getDataRowStyle(index));
						// merge if number of disks are more than one
						if (numberOfDisks > 1) {
							sheet.addMergedRegion(new CellRangeAddress(currentRowNumber, currentRowNumber + numberOfDisks - 1, diskColumnNumber - 1, diskColumnNumber - 1));
						}

						diskDataCell = diskDataRow.createCell(diskColumnNumber++);
						diskDataCell.setCellValue(monitorType);
						diskDataCell.setCellStyle(reportsStylesUtil.getDataRowStyle(index));
						// merge if number of disks are more than one
						if (numberOfDisks > 1) {
							sheet.addMergedRegion(new CellRangeAddress(currentRowNumber, currentRowNumber + numberOfDisks - 1, diskColumnNumber - 1, diskColumnNumber - 1));
						}
						
						diskDataCell = diskDataRow.createCell(diskColumnNumber++);
						diskDataCell.setCellValue(ipaddress);
						diskDataCell.setCellStyle(reportsStylesUtil.getDataRowStyle(index));
						// merge if number of disks are more than one
						if (numberOfDisks > 1) {
							sheet.addMergedRegion(new CellRangeAddress(currentRowNumber, currentRowNumber + numberOfDisks - 1, diskColumnNumber - 1, diskColumnNumber - 1));
						}
						
						for (ServerUtilizationDiskDetailsDTO diskDetail : diskDetails) {
							// Each disk row restarts at the column right after the three monitor
							// columns.
							int tempDiskColumn = diskColumnNumber;
							diskDataRow = ReportsStylesUtilXlsx.fetchRow(sheet, currentRowNumber++);
							
							XSSFCell dataRowCell = diskDataRow.createCell(tempDiskColumn++);
							dataRowCell.setCellValue(diskDetail.getDisplayName());
							// currentRowNumber was already incremented for this row, so the style
							// is chosen by the next row's index.
							dataRowCell.setCellStyle(reportsStylesUtil.getDataRowStyle(currentRowNumber));
							
							int diskIndex = 0;
							for (String headerKey : headerMap.keySet()) {
								diskIndex++;
								if (!columnsToBeExcluded.contains(diskIndex)) {
									// The value is concatenated into a string, so null becomes
									// "null", which fails to parse and shows as "-" like any other
									// non-numeric text. Unlike List View, text values are never
									// kept here, and a real -1 also shows as "-".
									String diskData = "" + diskDetail.getValue(headerKey);
									dataRowCell = diskDataRow.createCell(tempDiskColumn++);
									
									double diskDataValue = -1;
									try {
										diskDataValue = Double.parseDouble(diskData);
									} catch(Exception e) {
										AMLog.debug("Exception in parsing disk data value"+e.getMessage());// NO I18N
									}
									
									if(diskDataValue == -1)
									{
										dataRowCell.setCellValue("-");
									}
									else
									{
										dataRowCell.setCellValue(diskDataValue);
									}
	
									dataRowCell.setCellStyle(reportsStylesUtil.getDataRowStyle(currentRowNumber));
								}
							}
						}
					}
				}
			}
			return currentRowNumber;
		}
		return currentRowNumber;
	}

	/**
	 * Builds the Summary View sheet: a two-row header, one row per monitor (under monitor group
	 * names when a group collection is given), three blank rows, then a disk partition table when
	 * disk data exists. Returns the row where the disk table starts, which is set even when no
	 * disk table is written, or -1 when data is empty.
	 */
	private int renderSummaryView(Map map) {
		Map data = (LinkedHashMap) map.get("data"); 		// NO I18N
		Map attributeDetails = (HashMap) map.get("attributeDetails"); 		// NO I18N

		int toReturn = -1;

		int rowNumber = 0; 

		XSSFSheet sheet = wb.createSheet(FormatUtil.getString("Summary View"));
		// Columns 0 to 3 are set to 5000 width units and columns 4 to 17 to 3000; later columns
		// keep the default width.
		for (int i = 0; i < 18; i++) {
			sheet.setColumnWidth(i, (i < 4) ? 5000 : 3000);
		}
		Map<String, Object> diskDataMap = null;
		Map<String, String> headerMap = null;
		Map<Long, List<ServerUtilizationDiskDetailsDTO>> individualDiskDataMap = null;
		
		List<Integer> columnsToBeExcluded = new ArrayList<>();
		
		// Only reads the disk entry and leaves it in data; renderListView removes it later.
		if (data.containsKey("diskData")) {																							// No I18N
			diskDataMap = (Map) data.get("diskData");																				// No I18N
			individualDiskDataMap = (Map)diskDataMap.get("individualDiskDetails");													// No I18N
			headerMap = (Map)diskDataMap.get("headerMap");																			// No I18N
			if (diskDataMap.containsKey("ExcludedColumns")) {																		// No I18N
				List<Integer> excluded = (List)diskDataMap.get("ExcludedColumns");													// No I18N
				if(excluded != null) {
					columnsToBeExcluded = excluded;
				}
			}
		}

		List<ServerUtilizationGroupDetailsDTO> groupDetails = null;
		boolean isMonitorGroupReport = false;

		// The presence of the key, not its content, switches on group mode. Group mode adds a
		// leading Monitor Group Name column and shifts every other column right by one.
		if (map.containsKey("monitorGroupCollection")) {
			groupDetails = (List) map.get("monitorGroupCollection");		// NO I18N
			isMonitorGroupReport = true;
		}

		// The sheet has already been created at this point, so an empty data map leaves an empty
		// Summary View tab.
		if (data.isEmpty()) {
			return toReturn;
		}


		int columnNumber = 0;
		// Each fixed header cell is merged over rows 0 and 1, because the attribute headers need
		// two rows: the name above and Min, Max, Avg and percentile below.
		if (isMonitorGroupReport) {
			XSSFRow headerRow = ReportsStylesUtilXlsx.fetchRow(sheet, rowNumber);
			XSSFCell headerCell = headerRow.createCell(columnNumber);
			headerCell.setCellValue(FormatUtil.getString("Monitor Group Name"));
			headerCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber, columnNumber));
			columnNumber++;
		}

		XSSFRow headerRow = ReportsStylesUtilXlsx.fetchRow(sheet, rowNumber);
		XSSFCell headerCell = headerRow.createCell(columnNumber);
		headerCell.setCellValue(FormatUtil.getString("Monitor Name"));// NO18N
		headerCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
		sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber, columnNumber));
		columnNumber++;

		headerCell = headerRow.createCell(columnNumber);
		headerCell.setCellValue(FormatUtil.getString("Type"));// NO18N
		headerCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
		sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber, columnNumber));
		columnNumber++;

		headerCell = headerRow.createCell(columnNumber);
		headerCell.setCellValue(FormatUtil.getString("IP Address"));// NO18N
		headerCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
		sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber, columnNumber));
		columnNumber++;

		headerCell = headerRow.createCell(columnNumber);
		headerCell.setCellValue(FormatUtil.getString("Server Uptime"));// NO18N
		headerCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
		sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber, columnNumber));
		columnNumber++;

		// Each attribute takes four columns, with its name merged across them in row 0 and the
		// four sub-headings in row 1. Without group mode, the first attribute uses columns 4 to 7
		// and the second uses 8 to 11.
		Iterator attributesIt = attributeDetails.keySet().iterator();
		XSSFRow minRow = null;
		while (attributesIt.hasNext()) {
			rowNumber = 0;
			String attKey = (String) attributesIt.next();
			String attDisplayName = (String) attributeDetails.get(attKey);

			headerCell = headerRow.createCell(columnNumber);
			headerCell.setCellValue(attDisplayName);
			headerCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber, columnNumber, columnNumber + 3));
			
			rowNumber++;
			// Row 1 is fetched once and reused for every attribute's sub-headings.
			if (minRow == null) {
				minRow = ReportsStylesUtilXlsx.fetchRow(sheet, rowNumber);
			}

			XSSFCell minCell = minRow.createCell(columnNumber);
			minCell.setCellValue("Min");// NO18N
			minCell.setCellStyle(reportsStylesUtil.getHeaderStyle());

			XSSFCell maxCell = minRow.createCell(columnNumber + 1);
			maxCell.setCellValue("Max");// NO18N
			maxCell.setCellStyle(reportsStylesUtil.getHeaderStyle());

			XSSFCell avgCell = minRow.createCell(columnNumber + 2);
			avgCell.setCellValue("Avg");// NO18N
			avgCell.setCellStyle(reportsStylesUtil.getHeaderStyle());

			XSSFCell nfpCell = minRow.createCell(columnNumber + 3);
			nfpCell.setCellValue(FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text"));// NO18N
			nfpCell.setCellStyle(reportsStylesUtil.getHeaderStyle());

			columnNumber = columnNumber + 4;
		}
		int tempRowNumber = 0;
		// With at least one attribute, rowNumber ends at 1 inside the loop, so data rows start at
		// row 2, below both header rows.
		rowNumber++;
		if (isMonitorGroupReport) {
			// Each group with monitors gets its name in column 0 of its first row and its monitors
			// rendered from column 1. Column 0 is merged down when the group spans more than one
			// row; three monitors starting at row 2 merge rows 2 to 4. A monitor listed in several
			// groups appears once per group.
			for (ServerUtilizationGroupDetailsDTO groupDetail : groupDetails) {
				List<Long> monitorsList = groupDetail.getMonitors();
				if (monitorsList != null && !monitorsList.isEmpty()) {

					XSSFRow groupRow = ReportsStylesUtilXlsx.fetchRow(sheet, rowNumber);					

					XSSFCell groupCell = groupRow.createCell(0);
					groupCell.setCellValue(groupDetail.getDisplayName());

					Iterator it = monitorsList.iterator();
					tempRowNumber = renderMinMaxTableData(sheet, rowNumber, 1, it, map);
					if (tempRowNumber - rowNumber > 1) {
						sheet.addMergedRegion(new CellRangeAddress(rowNumber, tempRowNumber - 1, 0, 0));
					}
					rowNumber = tempRowNumber;
				}
			}
		} else {
			// Without groups, every data key is passed in, and renderMinMaxTableData skips the
			// "diskData" key itself.
			Iterator it = data.keySet().iterator();
			tempRowNumber = renderMinMaxTableData(sheet, rowNumber, 0, it, map);
			rowNumber = tempRowNumber;
		}
		// Leaves three blank rows after the monitor table. This row is the value returned as the
		// start of the disk table header.
		rowNumber += 3;
		toReturn = rowNumber;
		// write disk data
		if (headerMap != null && !headerMap.isEmpty() && individualDiskDataMap != null && !individualDiskDataMap.isEmpty()) {
			columnNumber = 0;
			XSSFRow diskHeaderRow = ReportsStylesUtilXlsx.fetchRow(sheet, rowNumber);
			
			if (isMonitorGroupReport) {
				XSSFCell groupHeaderCell = diskHeaderRow.createCell(columnNumber++);
				groupHeaderCell.setCellValue("Monitor Group Name");// NO18N
				groupHeaderCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
				sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + 1, 0, 0));
			}
			
			XSSFCell diskHeaderCell = diskHeaderRow.createCell(columnNumber);
			diskHeaderCell.setCellValue("Monitor Name");// NO18N
			diskHeaderCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + 1, columnNumber, columnNumber));
			columnNumber++;
			
			diskHeaderCell = diskHeaderRow.createCell(columnNumber);
			diskHeaderCell.setCellValue("Type");// NO18N
			diskHeaderCell.setCellStyle(reportsStylesUtil.getHeaderStyle());		
			sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + 1, columnNumber, columnNumber));
			columnNumber++;

			diskHeaderCell = diskHeaderRow.createCell(columnNumber);
			diskHeaderCell.setCellValue("IP Address");// NO18N
			diskHeaderCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + 1, columnNumber, columnNumber));
			columnNumber++;
			
			// Width of the Disk Partition Details heading: the kept headers plus one for the Disk
			// Name column. Five headers with one excluded give 5 columns.
			int	numberOfDiskAttributes = headerMap.size() - columnsToBeExcluded.size() + 1; // +1 for disk name
			diskHeaderCell = diskHeaderRow.createCell(columnNumber);
			diskHeaderCell.setCellValue("Disk Partition Details");// NO18N
			diskHeaderCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber, columnNumber, columnNumber + numberOfDiskAttributes - 1));

			// Moves to the second header row, then leaves rowNumber on the first data row.
			rowNumber++;									// +1 for header row size
			
			diskHeaderRow = ReportsStylesUtilXlsx.fetchRow(sheet, rowNumber++);								// +1 for the next row
			diskHeaderCell = diskHeaderRow.createCell(columnNumber);
			diskHeaderCell.setCellValue("Disk Name");// NO18N
			diskHeaderCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			columnNumber++;
			
			int diskIndex = 0;
			// Uses the same 1-based position counting as renderListView and
			// renderDiskPartitionData, so headings and values line up. Here header texts are
			// written as stored, not through FormatUtil.getString.
			for(String headerKey : headerMap.keySet()) {
				diskIndex++;
				
				if (!columnsToBeExcluded.contains(diskIndex)) {				
					String header = headerMap.get(headerKey);
					
					diskHeaderCell = diskHeaderRow.createCell(columnNumber);
					diskHeaderCell.setCellValue(header);
					diskHeaderCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
					columnNumber++;
				}
			}


			// Mirrors the monitor table: the group name goes in column 0, disks are written from
			// column 1, and column 0 is merged when the group's disk rows span more than one row.
			if (isMonitorGroupReport) {
				for (ServerUtilizationGroupDetailsDTO groupDetail : groupDetails) {
					List<Long> monitorsList = groupDetail.getMonitors();
					if (monitorsList != null && !monitorsList.isEmpty()) {

						XSSFRow groupRow = ReportsStylesUtilXlsx.fetchRow(sheet, rowNumber);					
						
						XSSFCell groupCell = groupRow.createCell(0);
						groupCell.setCellValue(groupDetail.getDisplayName());

						Iterator it = monitorsList.iterator();
						tempRowNumber = renderDiskPartitionData(sheet, rowNumber, 1, it, map);
						if (tempRowNumber - rowNumber > 1) {
							sheet.addMergedRegion(new CellRangeAddress(rowNumber, tempRowNumber - 1, 0, 0));
						}
						rowNumber = tempRowNumber;
					}
				}
			} else {
				Iterator it = data.keySet().iterator();
				// The returned row is not used, because nothing is written after the disk table
				// when there are no groups.
				renderDiskPartitionData(sheet, rowNumber, 0, it, map);
			}
		}

		return toReturn;
	}
}
