package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.alarmreport.AlarmReportUtil;
import com.adventnet.appmanager.customqueryreport.QueryReportUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.json.JSONObject;

public class GenerateExcel {

	/**
	 * All overloads without a workbook parameter add sheets to this one shared workbook. A second
	 * report on the same instance reuses sheet names, and POI rejects duplicate sheet names.
	 */
	HSSFWorkbook wb= new HSSFWorkbook();
  
	public void getSessionsReport(HSSFWorkbook wb, Map sessiondetails){
		try{
			String headercolumns[] = {"PID","STATUS","USERNAME","HOST","DBNAME","PROGRAM","MEMUSAGE","CPUTIME","IO","BLOCKED","LASTBATCH","LOGINTIME","LOCKTYPE","OBJECTID","REQUESTSTATUS","LOCKMODE","COMMANDNAME","NETLIBRARY","WAITTIME","LASTWAITTYPE","WAITRESOURCE","BLOCKING","QUERYTEXT"};
			String heading = (String)sessiondetails.get("heading");
			HSSFSheet sheet = wb.createSheet(FormatUtil.getString("mssql.sessions.report"));
			HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
			addHeader(sheet,heading,(short)(10),patriarch);
			HSSFPrintSetup ps = sheet.getPrintSetup();
			ps.setFitHeight((short)(1));
			ps.setFitWidth((short)(1));
			sheet.setAutobreaks(true);
			HSSFCellStyle labelStyle = getWhite();
			labelStyle.setAlignment(HorizontalAlignment.LEFT);
			int l = 0;
			for(l=0; l<=headercolumns.length-1; l++){
				sheet.setColumnWidth((short)l,(short)(7000));
			}
			// After the loop, l equals headercolumns.length (23). Because data starts at column 1,
			// column 23 holds QUERYTEXT and gets the wider 14000 width.
			sheet.setColumnWidth((short)l,(short)(14000));
			HSSFCell cell32 = null;
			HSSFRow headingrow = sheet.createRow(5);
			JSONObject columnheadings = (JSONObject)sessiondetails.get("columns");
			for (int i = 0; i < headercolumns.length; ++i) {
				cell32 = headingrow.createCell((short)(1+i));
				cell32.setCellValue(columnheadings.getString(headercolumns[i]));
				cell32.setCellStyle(getBoldStyle());
			}
			ArrayList sessiontable = (ArrayList)sessiondetails.get("data");
			// Data rows start at 4+3 = 7, leaving row 6 blank below the heading row 5. count
			// advances once per session row and once more per blocking row.
			int count=3;
			for (int i = 0; i < sessiontable.size(); ++i) {
				HSSFRow datarow = sheet.createRow((short)(4+count));
				HashMap<String,String> session = (HashMap)sessiontable.get(i);
				for(int j = 0; j<headercolumns.length; ++j)
				{
					cell32 = datarow.createCell((short)(1+j));
					cell32.setCellValue(session.get(headercolumns[j]));
					cell32.setCellStyle(labelStyle);
				}
				count++;
				// The extra blocking row needs all three conditions: BLOCKING is not "0",
				// BLOCKINGPID is present, and the report type is "block". If a session has no
				// BLOCKING value, this line throws. The catch below then ends the sheet with only
				// the rows written so far.
				if(!session.get("BLOCKING").equals("0") && (session.get("BLOCKINGPID") != null) && ((String)sessiondetails.get("sessiontype")).equals("block") ){
					HSSFRow datarowforblocking = sheet.createRow((short)(4+count));
					cell32 = datarowforblocking.createCell((short)(1));
					cell32.setCellValue((String)columnheadings.get("BLOCKINGSESSIONHEADING")+" :");
					cell32.setCellStyle(labelStyle);
				// Column 1 holds the blocking label, so values start at j = 1. Each value is read
				// from the key "BLOCKING" plus the column name, e.g. BLOCKINGSTATUS.
				for(int j=1; j<headercolumns.length; ++j){
					cell32 = datarowforblocking.createCell((short)(1+j));
					cell32.setCellValue(session.get("BLOCKING"+headercolumns[j]));
					cell32.setCellStyle(labelStyle);
				}
				count++;
			}
			}
			addFooter(sheet);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public String getAdvancedReports(Map reportsAdvancedDetails, String outputfilepath) throws Exception {
	    return getAdvancedReports(wb, reportsAdvancedDetails, outputfilepath);
	}
	public String getAdvancedReports(HSSFWorkbook wb, Map reportsAdvancedDetails, String outputfilepath) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            File opFile = new File(outputfilepath);
            opFile = FileDirUtil.createUniqueFile(opFile);
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.report.about.this.report.text"));
            HSSFPrintSetup ps = sheet.getPrintSetup();
            addHeader(sheet, FormatUtil.getString("am.admin.config.reporting.advancedreports"), (short) (5));
            sheet.setAutobreaks(true);
            ps.setFitHeight((short) (1));
            ps.setFitWidth((short) (1));
            HSSFSheet subSheet = null;
            int subSheetCurrentRow = 0;
            
            List results = (ArrayList) reportsAdvancedDetails.get("result");
            List<String> headers = (ArrayList) reportsAdvancedDetails.get("headers");
            List<Map<String, String>> groupHeader = new ArrayList<>();
            if(reportsAdvancedDetails.containsKey("groupHeader")) {
            	groupHeader = (ArrayList) reportsAdvancedDetails.get("groupHeader");
            }
            
            // Property rows start at row 5, the same count passed to addHeader.
            int currentRow = 5;
            ReportsStylesUtil reportsStylesUtil = new ReportsStylesUtil(wb);
            
            if(!headers.isEmpty()) {
            	String reportName = reportsAdvancedDetails.containsKey("name") ? (String) reportsAdvancedDetails.get("name") : null;
            	String reportDescription = (reportsAdvancedDetails.get("description") == null || reportsAdvancedDetails.get("description").equals("")) ? "-" : (String) reportsAdvancedDetails.get("description");
            	
    			short columnIndex = 0;
    			
    			sheet.setColumnWidth(0, 8000);
    			sheet.setColumnWidth(1, 10000);
    			
    			if(reportName != null) {
    				Map<String, String> reportProperties = new LinkedHashMap<>();
        			reportProperties.put(FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"), reportName);
        			reportProperties.put(FormatUtil.getString("webclient.common.messagepage.description"), reportDescription);
        			
        			AdvancedReportsUtil.getFilterByPeriodMetaData(reportsAdvancedDetails, reportProperties);
        			reportProperties.put(FormatUtil.getString("am.webclient.eventlogrules.generatedtime"), FormatUtil.formatDateTimeWithZoneID(System.currentTimeMillis()));
        			
        			for(Map.Entry<String, String> entry : reportProperties.entrySet()) {
        				createCellProperties(sheet, reportsStylesUtil, currentRow++, entry.getKey(), entry.getValue());
        			}
        			
        			// After the loop currentRow is the next free row, so this leaves two empty
        			// rows before the link row. For example, properties in rows 5 to 8 put the
        			// link in row 11.
        			currentRow += 2;
        			
        			HSSFCell propertyValueCell = createCellProperties(sheet, reportsStylesUtil, currentRow, FormatUtil.getString("am.admin.config.reporting.advancedreports"), FormatUtil.getString("am.report.link.to.data.text"));
        			if(propertyValueCell != null) {
        				CreationHelper creationHelper = wb.getCreationHelper();
    					Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
    					// The link target must equal the name given to the data sheet at line 165.
    					// The quotes let the name contain spaces.
    					hyperlink.setAddress("'" + reportName + "'!A1");
    					propertyValueCell.setHyperlink(hyperlink);
        			}
    			}
    			
    			subSheet = wb.createSheet(reportName != null ? reportName : FormatUtil.getString("am.admin.config.reporting.advancedreports"));
    			
    			HSSFPrintSetup psSubSheet = subSheet.getPrintSetup();
    			subSheet.setAutobreaks(true);
    			psSubSheet.setFitHeight((short) (1));
    			psSubSheet.setFitWidth((short) (1));
    			
    			// Without group headers no extra row is used, and column headers go in row 0 of
    			// the data sheet.
    			if(groupHeader != null && !groupHeader.isEmpty()) {
    				HSSFRow groupHeaderRow = ReportsStylesUtil.fetchRow(subSheet, subSheetCurrentRow);
    				groupHeaderRow.setHeightInPoints(32);
    				
    				for(int i = 0; i < headers.size(); i++) {
        				String header = headers.get(i);
        				HSSFCell groupHeaderCell = groupHeaderRow.createCell(columnIndex++);
        				groupHeaderCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
        				
                   Map<String, String> gHeader = groupHeader.stream().filter(data -> data.containsKey("startColumnName") && data.get("startColumnName").equals(header)).findFirst().orElse(null);
                   if(gHeader != null) {
                   	String titleText = gHeader.containsKey("titleText") ? gHeader.get("titleText") : "";
                   	// A group with no numberOfColumns key spans 3 columns. Line 185 also turns a
                   	// null parse result into 3.
                   	Integer numberOfColumns = gHeader.containsKey("numberOfColumns") ? AMSecurityUtil.parseInt(gHeader.get("numberOfColumns"),false) : 3;
                   	numberOfColumns = numberOfColumns != null ? numberOfColumns : 3;
                   	
                   	// a group title spans numberOfColumns columns starting at its first column
                   	groupHeaderCell.setCellValue(titleText);
                   	// Worked example: a group starting at header index 2 leaves columnIndex at 3
                   	// after createCell, so with numberOfColumns 3 this merges columns 2 to 4 of
                   	// the group row.
                   	subSheet.addMergedRegion(new CellRangeAddress(subSheetCurrentRow, subSheetCurrentRow, columnIndex - 1, columnIndex + numberOfColumns - 2));
                   	columnIndex += numberOfColumns - 1;
                   	// These two steps skip the headers the merge already covers, so no cell is
                   	// created inside the merged range. The loop's own i++ supplies the last step,
                   	// so the next header read is index 5 in the example.
                   	i += numberOfColumns - 1;
                   }
                   else {
                   	groupHeaderCell.setCellValue("");
                   }
                }    
                	subSheetCurrentRow++;
                // This resets the column so the column header row starts again at column 0.
                columnIndex = 0;
    			}
    			
    			HSSFRow columnHeaderRow = ReportsStylesUtil.fetchRow(subSheet, subSheetCurrentRow++);
    			columnHeaderRow.setHeightInPoints(32);
    			
                for (int i = 0; i < headers.size(); i++) {
                    String header = headers.get(i);
                    subSheet.setColumnWidth(i, 8000);
                    if( header.contains("$-$") ){
                    	// Only the text after the first "$-$" is displayed, so "x$-$Name" shows as
                    	// "Name". Data cells below still look values up by the full header string.
                    	header = header.substring(header.indexOf("$-$")+3, header.length());
                    }
                    HSSFCell headerCell = columnHeaderRow.createCell(columnIndex++);
                    headerCell.setCellValue(header);
                    headerCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
    			}
    
                short index = 0;
                for (Object row : results) {
                	columnIndex = 0;
                	HSSFRow dataRow = ReportsStylesUtil.fetchRow(subSheet, subSheetCurrentRow++);
                	dataRow.setHeightInPoints(30);
    
                    for (Object header : headers) {
                        HSSFCell headerCell3 = dataRow.createCell(columnIndex++);
                        // The map is keyed by the full header, prefix included. A key absent from
                        // the row is written as the text "null".
                        headerCell3.setCellValue("" + ((Map) row).get(header));
                        headerCell3.setCellStyle(reportsStylesUtil.getDataRowStyle(index));
                    }
                    index++;
                }
            }
            // This branch also runs when headers is empty. The data sheet is created here if the
            // header branch did not create it.
            if(results == null || results.isEmpty()){
            	subSheet = subSheet == null ? wb.createSheet(FormatUtil.getString("am.admin.config.reporting.advancedreports")) : subSheet;
            	// subSheetCurrentRow already points past the header rows, so the no-data row sits
            	// directly under them.
            	final HSSFRow emptyValueRow = ReportsStylesUtil.fetchRow(subSheet, (short)subSheetCurrentRow);//No i18n
            	for(int i = 0; i < headers.size(); i++){
            			HSSFCell cell = emptyValueRow.createCell((short)i);//No i18n
            			cell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
            	}
            	// A single column needs no merge; wider tables merge the whole row so the no-data
            	// text spans them.
            	if(headers.size() > 1){
            		subSheet.addMergedRegion(new CellRangeAddress(subSheetCurrentRow, subSheetCurrentRow, 0, headers.size() - 1 ));
            	}
            	HSSFCell emptyCell = emptyValueRow.getCell(0);//No i18n
            	emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
            	emptyCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
            }
            // The whole workbook is serialized to memory before the file is opened. A failure
            // while building or writing therefore never creates or truncates the output file.
            wb.write(baos);
            try (OutputStream outputStream = new FileOutputStream(opFile)) {
                baos.writeTo(outputStream);
            }
            // Callers should use this returned path rather than outputfilepath, because opFile was
            // replaced by the result of createUniqueFile.
            return opFile.getAbsolutePath();
        }
        catch (Exception e) {
            // The exception is rethrown after printing, so the caller still sees the failure.
            e.printStackTrace();
            throw e;
        } finally {
            if (baos != null) {
                baos.close();
            }
        }
    }
	
	public String getAlarmReport(Map<String, Object> reportsAlarmDetails, String outputfilepath) throws Exception {
	    return getAlarmReport(wb, reportsAlarmDetails, outputfilepath);
	}
	public String getAlarmReport(Map<String, Object> reportsAlarmDetails, String outputfilepath, String dir) throws Exception {
		// The request is rejected with null unless the file's parent directory equals the
		// normalized dir. Only dir is normalized, not outputfilepath. The accepted path is then
		// used as given, with no folder resolution.
		if(!Paths.get(dir).normalize().equals(Paths.get(outputfilepath).getParent())) {
			return null;
		}
		return getAlarmReport(wb, reportsAlarmDetails, outputfilepath, null);
	}
	public String getAlarmReport(Map<String, Object> reportsAlarmDetails, String outputfilepath, AMSecurityUtil.AMFolders folderPath) throws Exception {
		return getAlarmReport(wb, reportsAlarmDetails, outputfilepath, folderPath);
	}
	public String getAlarmReport(HSSFWorkbook wb, Map<String, Object> reportsAlarmDetails, String outputfilepath) throws Exception {
	    return getAlarmReport(wb, reportsAlarmDetails, outputfilepath, AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER);
	}
 
	public String getAlarmReport(HSSFWorkbook wb, Map<String, Object> reportsAlarmDetails, String outputfilepath, AMSecurityUtil.AMFolders reportFilesFolder) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        File opFile;
        try {
        	// A null folder uses outputfilepath directly. Any other folder resolves the path
        	// through AMSecurityUtil.getSecureFile.
        	if(reportFilesFolder == null) {
        		opFile = new File(outputfilepath);
        	}
        	else {
        		opFile = AMSecurityUtil.getSecureFile(reportFilesFolder, outputfilepath, true);
        	}
        	
            opFile = FileDirUtil.createUniqueFile(opFile);
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.report.about.this.report.text"));
            HSSFPrintSetup ps = sheet.getPrintSetup();
            
            String reportHeading = FormatUtil.getString("am.webclient.reports.alarm.summary.text");
            if(reportsAlarmDetails.containsKey("reportHeading")) reportHeading = FormatUtil.getString((String) reportsAlarmDetails.get("reportHeading"));
            addHeader(sheet, reportHeading, (short) (5));
            
            sheet.setAutobreaks(true);
            ps.setFitHeight((short) (1));
            ps.setFitWidth((short) (1));
            
            List<String> headerOrder = (List<String>) reportsAlarmDetails.get("headerOrder");
            List<Map<String, String>> headersData = (List<Map<String, String>>) reportsAlarmDetails.get("headers");
            List<Map<String, String>> dataRows = (List<Map<String, String>>) reportsAlarmDetails.get("dataRows");
            Map<String, String> reportProperties = (Map<String, String>) reportsAlarmDetails.get("properties");
            // When a query is given, reportProperties must be present and mutable. A blank period
            // is not added.
            if(reportsAlarmDetails.containsKey("query")) {
            	String timePeriod = QueryReportUtil.getQueryReportTimePeriod((String) reportsAlarmDetails.get("query"));
            	if(StringUtils.isNotBlank(timePeriod)) reportProperties.put("periodDisplayName",timePeriod);
            }
           
            sheet.setColumnWidth(0, 8000);
            sheet.setColumnWidth(1, 10000);
            
            int currentRow = 5;
            Map<String, String> reportPropertiesMap = AlarmReportUtil.convertReportPropertiesToDisplay(reportProperties);
            // Without a report-name property, the heading doubles as the data sheet name.
            String reportName = reportPropertiesMap.getOrDefault(FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"), reportHeading);
            
            ReportsStylesUtil reportsStylesUtil = new ReportsStylesUtil(wb);
            if(reportPropertiesMap != null && !reportPropertiesMap.isEmpty()) {
    			for(Map.Entry<String, String> entry : reportPropertiesMap.entrySet()) {
    				createCellProperties(sheet, reportsStylesUtil, currentRow++, entry.getKey(), entry.getValue());
    			}
            }
			
			currentRow = currentRow+2;
			
			HSSFCell propertyValueCell = createCellProperties(sheet, reportsStylesUtil, currentRow, reportHeading, FormatUtil.getString("am.report.link.to.data.text"));
			if(propertyValueCell != null) {
				CreationHelper creationHelper = wb.getCreationHelper();
				Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
				// This uses the same FormatUtil.getString(reportName) as the sheet created at line
				// 331, so the link resolves to that sheet.
				hyperlink.setAddress("'" + FormatUtil.getString(reportName) + "'!A1");
				propertyValueCell.setHyperlink(hyperlink);
			}
			
			HSSFSheet subSheet = wb.createSheet(FormatUtil.getString(reportName));
			
			HSSFPrintSetup psSubSheet = subSheet.getPrintSetup();
			subSheet.setAutobreaks(true);
			psSubSheet.setFitHeight((short) (1));
			psSubSheet.setFitWidth((short) (1));
			
			int subSheetCurrentRow = 0;
			for(int i = 0; i < headerOrder.size(); i++) {
				subSheet.setColumnWidth(i, 8000);
			}
			
			HSSFRow columnHeaderRow = ReportsStylesUtil.fetchRow(subSheet, subSheetCurrentRow++);
			columnHeaderRow.setHeightInPoints(32);
			
			short columnIndex = 0;
			for (int i = 0; i < headerOrder.size(); i++) {
				String header = headerOrder.get(i);
				subSheet.setColumnWidth(i, 8000);
				
				HSSFCell headerCell = columnHeaderRow.createCell(columnIndex++);
				// Display names come from the entry whose "key" matches the column. A column with
				// no entry gets an empty title.
				String headerDisplayName = headersData.stream().filter(map -> header.equals(map.get("key"))).map(map -> map.get("value")).findFirst().orElse("");
				headerCell.setCellValue(headerDisplayName);
				headerCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
			}
			
			if(dataRows != null && !dataRows.isEmpty()) {
				short index = 0;
				 for (Map<String, String> dataRow : dataRows) {
					 columnIndex = 0;
		                HSSFRow dataCellsRow = ReportsStylesUtil.fetchRow(subSheet, subSheetCurrentRow++);
		                dataCellsRow.setHeightInPoints(30);

		                for (String headerKey : headerOrder) {
		                    HSSFCell headerCell3 = dataCellsRow.createCell(columnIndex++);
		                    headerCell3.setCellValue("" + dataRow.get(headerKey));
		                    headerCell3.setCellStyle(reportsStylesUtil.getDataRowStyle(index));
		                }
		                index++;
		            }
			}
			else{
	            	final HSSFRow emptyValueRow = ReportsStylesUtil.fetchRow(subSheet, (short)subSheetCurrentRow);//No i18n
	            	for(int i = 0; i < headerOrder.size(); i++){
	            			HSSFCell cell = emptyValueRow.createCell((short)i);//No i18n
	            			cell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
	            	}
	            	if(headerOrder.size() > 1){
	            		subSheet.addMergedRegion(new CellRangeAddress(subSheetCurrentRow, subSheetCurrentRow, 0, headerOrder.size() - 1 ));
	            	}
	            	HSSFCell emptyCell = emptyValueRow.getCell(0);//No i18n
	            	emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
	            	emptyCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
	            }

            wb.write(baos);
            try (OutputStream outputStream = new FileOutputStream(opFile)) {
                baos.writeTo(outputStream);
            }
            return opFile.getAbsolutePath();
        }
        catch (Exception e) {
        	e.printStackTrace();
            throw e;
        }
        finally {
            if (baos != null) {
                baos.close();
            }
        }
    }
	
	public ByteArrayOutputStream generateExcelResponseForServerAgent(Map<String, Object> reportData, HttpServletResponse response, boolean isLogReport){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The workbook is closed by try-with-resources. On failure the error is only logged, and
		// the returned stream may be empty or partial. In that case the response headers set below
		// are not applied.
		try (HSSFWorkbook workbook = new HSSFWorkbook()) {
			Sheet sheet = workbook.createSheet("Deployed Agents");

			List<String> headers = (List<String>) reportData.get("tableHeaders");
			Row headerRow = sheet.createRow(0);
			CellStyle headerStyle = workbook.createCellStyle();
			Font headerFont = workbook.createFont();
			headerFont.setBold(true);
			headerStyle.setFont(headerFont);

			for (int i = 0; i < headers.size(); i++) {
				HSSFCell cell = (HSSFCell) headerRow.createCell(i);
				cell.setCellValue(headers.get(i));
				cell.setCellStyle(headerStyle);
			}

			List<List<String>> tableData = (List<List<String>>) reportData.get("tableData");
			for (int i = 0; i < tableData.size(); i++) {
				Row dataRow = sheet.createRow(i + 1);
				List<String> rowData = tableData.get(i);
				for (int j = 0; j < rowData.size(); j++) {					
					HSSFCell cell = (HSSFCell)dataRow.createCell(j);
					cell.setCellValue(rowData.get(j));
				}
			}

			// Autosize columns
			for (int i = 0; i < headers.size(); i++) {
				// Only the first headers.size() columns are sized. Data rows with more cells than
				// headers keep default widths.
				sheet.autoSizeColumn(i);
			}
			workbook.write(baos);

			response.setContentType("application/vnd.ms-excel");
			String fileName = isLogReport ? "Agent_Logs" + System.currentTimeMillis() : "Server agents_" + System.currentTimeMillis();
			response.setHeader("Content-Disposition", "attachment; filename=" + fileName + ".xls");
			// The length is taken after workbook.write, so it matches the bytes returned. The body
			// itself is not written to the response here.
			response.setContentLength(baos.size());
		} catch (Exception e) {
			AMLog.debug("Generate Excel Response For ServerAgent Failed: ", e);
		}
		return baos;
	}
	
	/**
	 * Writes a key/value pair into columns 0 and 1 of the given row and returns the value cell. It
	 * returns null when sheet is null or the row cannot be built, which is why callers test for
	 * null before adding a link.
	 */
	public HSSFCell createCellProperties(HSSFSheet sheet, ReportsStylesUtil reportsStylesUtil, int currentRow, String key, String value) {
		HSSFCell propertyValueCell = null;
		if(sheet != null) {
			try {
				HSSFRow reportPropertyRow = ReportsStylesUtil.fetchRow(sheet, currentRow);
				reportPropertyRow.setHeightInPoints(32);
				
				HSSFCell propertyCell = reportPropertyRow.createCell(0);
				propertyCell.setCellValue(key);
				HSSFCellStyle keyStyle = reportsStylesUtil.getHeaderStyle();
				keyStyle.setWrapText(true);
				propertyCell.setCellStyle(keyStyle);
				
				propertyValueCell = reportPropertyRow.createCell(1);
				propertyValueCell.setCellValue(value);
				propertyValueCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
				
				return propertyValueCell;
				
			}
			catch(Exception e) {
				AMLog.debug("GenerateExcel::createCellProperties::Error creating property cell in Excel sheet::"+e.getMessage());
			}
			
			return propertyValueCell;
		}
		return propertyValueCell;
		
	}

}
