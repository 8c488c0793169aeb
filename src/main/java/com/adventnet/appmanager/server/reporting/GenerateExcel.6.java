package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFSimpleShape;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor.HSSFColorPredefined;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;

/**
 * Builds report sheets in .xls workbooks. The field workbook is used only by the severity styles;
 * the report methods write to the workbook passed in.
 */
public class GenerateExcel
{
    HSSFWorkbook wb = new HSSFWorkbook();

    /**
     * Returns a solid-filled cell style coloured for the given health severity.
     * @param severity - the severity of the monitor.
     * @return the cell style.
     */
    public HSSFCellStyle getSeverityImageForHealthInExcel(String severity) {

        if (severity == null) {

			HSSFCellStyle style = wb.createCellStyle();
			style.setFillForegroundColor(HSSFColorPredefined.GREY_25_PERCENT.getIndex());
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			return style
;
        }
        else if (severity.equals("Clear")) {
        	HSSFCellStyle style = wb.createCellStyle();
			style.setFillForegroundColor(HSSFColorPredefined.GREEN.getIndex());
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			HSSFPalette palette = wb.getCustomPalette();
			// The palette belongs to the whole workbook, so this recolours every cell in the
			// workbook that uses the GREEN index, not just this style. The same applies to the
			// other branches.
			palette.setColorAtIndex(HSSFColorPredefined.GREEN.getIndex(),(byte)51,(byte)153,(byte)102);
			return style;
        }
        else if (severity.equals("Warning")) {
        	HSSFCellStyle style = wb.createCellStyle();
			style.setFillForegroundColor(HSSFColorPredefined.ORANGE.getIndex());
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			HSSFPalette palette = wb.getCustomPalette();
			palette.setColorAtIndex(HSSFColorPredefined.ORANGE.getIndex(),(byte)255,(byte)153,(byte)0);
			return style;
        }
        else if (severity.equals("Critical")) {
        	HSSFCellStyle style = wb.createCellStyle();
			style.setFillForegroundColor(HSSFColorPredefined.RED.getIndex());
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			HSSFPalette palette = wb.getCustomPalette();
			palette.setColorAtIndex(HSSFColorPredefined.RED.getIndex(),(byte)255,(byte)0,(byte)0);
			return style;
        }
        else {
        	//NA
        	HSSFCellStyle style = wb.createCellStyle();
    		style.setFillForegroundColor(HSSFColorPredefined.GREY_80_PERCENT.getIndex());
    		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
    		HSSFPalette palette = wb.getCustomPalette();
			palette.setColorAtIndex(HSSFColorPredefined.GREY_80_PERCENT.getIndex(),(byte)227,(byte)227,(byte)227);
			return style;
        }
    }

	public static void main(String[] args) throws Exception {	
	}
	
	public void getMSSQLPerformanceReport(HSSFWorkbook wb , Map map){
		
		try {
			
			// On a connection error the sheet holds only the header and the message at row 5,
			// column 3, with no footer.
			if(map.get("conn_error") != null){

				// A workbook cannot hold two sheets with the same name, so a second call on the
				// same workbook fails at this point.
				HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.mssql.performance.report"));
				HSSFPatriarch patriarch = sheet.createDrawingPatriarch();				
				addHeader(sheet, FormatUtil.getString("am.webclient.mssql.performance.report"), (short)14,patriarch);		
				
				HSSFRow errorRow = sheet.createRow(5);
				HSSFCell errorCell = errorRow.createCell(3);
				errorCell.setCellValue(map.get("conn_error").toString()); 
				errorCell.setCellStyle(getBoldStyle());
				
				return;
			}			
			String heading = (String)map.get("heading");
			HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.mssql.performance.report"));
			HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
			addHeader(sheet, heading, (short)14,patriarch);
			HSSFPrintSetup ps =sheet.getPrintSetup();
			
			ps.setFitHeight((short)1);
			ps.setFitWidth((short)1);
			
			String Root_Dir = System.getProperty("webnms.rootdir");

			int c1 = 5;
			int c2 = 8;
			int r1 = 5;
			int r2 = 25;

			byte[] pictureData = null;
			String fileName = null;
			HSSFSimpleShape shape = null;
			HSSFClientAnchor anchor= null;	
			String[] grapharray = null;
			String graphpath = null;
			int index = 0;
			File picture = null; 
			FileInputStream pictureIn = null; 

			long length = 0;
			HSSFCellStyle boldstyle = getBoldStyle();
			
			
			if(map.containsKey("image") && (map.get("image") != null)){
				if(map.get("image_heading")!= null){
				HSSFRow row  = sheet.createRow((short) r1);
				HSSFCell cell = row.createCell(6);
				cell.setCellValue(FormatUtil.getString(map.get("image_heading").toString()));	
				cell.setCellStyle(boldstyle);				
				// Only r1 moves down for the heading, so the picture below loses one row of
				// height.
				r1++;
				}
				String avgGraph = map.get("image").toString();

				// Limit 3 keeps everything after the second "working" in one piece, and index 2
				// requires at least two occurrences; otherwise the outer catch ends the sheet
				// early. Example: "a/working/b/working/graphs/g.jpg" gives "/graphs/g.jpg", and
				// the substring below drops the leading separator to give "graphs/g.jpg".
				grapharray = avgGraph.split("working",3);
				graphpath = grapharray[2];
				graphpath=graphpath.substring(1, graphpath.length());			
				graphpath=FormatUtil.replaceStringBySpecifiedString(graphpath, "\\", "/", 0);				
				Root_Dir=FormatUtil.replaceStringBySpecifiedString(Root_Dir, "\\", "/", 0);
				AMLog.debug("#### the graphpath ===> GenerateExcel : "+graphpath );			
				fileName=Root_Dir + "/" +graphpath;

				picture = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.WEBCLIENT_FOLDER,fileName,true);
				length = picture.length();
				pictureData = new byte [(int)length]; 
				try {
					pictureIn= new FileInputStream(picture);
					pictureIn.read(pictureData);
				}catch(Exception e){

				}
				finally {
					if(pictureIn != null) {
						pictureIn.close();
					}
				}

				// The bytes are always registered as JPEG, whatever the file holds.
				index = wb.addPicture(pictureData, HSSFWorkbook.PICTURE_TYPE_JPEG);
				// The picture spans columns 5 to 8 and rows r1 to r2. A dy2 of 255 takes its
				// bottom edge to the end of row r2.
				anchor = new HSSFClientAnchor(0,0,0,255,(short)c1,r1,(short)c2,r2);

				shape = patriarch.createPicture(anchor, index);
				anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
				c1 =c1+0;
				c2 = c2+0;
				// The next block starts 30 rows lower. With both headings present, the first
				// picture covers rows 6 to 25, the second heading sits on row 36, and the column
				// headings land on row 67.
				r1 = r1+30;
				r2= r2+30;

			}

			if(map.containsKey("image1") && (map.get("image1") != null)){ //for total graph
				if(map.get("image1_heading")!= null){
				HSSFRow row  = sheet.createRow((short) r1);
				HSSFCell cell = row.createCell(6);
				cell.setCellValue(FormatUtil.getString(map.get("image1_heading").toString()));	
				cell.setCellStyle(boldstyle);				
				r1++;
									
				}
				String totalGraph = map.get("image1").toString();
				grapharray = totalGraph.split("working",3);
				graphpath = grapharray[2];
				graphpath=graphpath.substring(1, graphpath.length());
				graphpath=FormatUtil.replaceStringBySpecifiedString(graphpath, "\\", "/", 0);				
				Root_Dir=FormatUtil.replaceStringBySpecifiedString(Root_Dir, "\\", "/", 0);
				AMLog.debug("#### the graphpath ===> GenerateExcel : "+graphpath );			
				fileName=Root_Dir + "/" +graphpath;
				picture = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.WEBCLIENT_FOLDER,fileName,true);
				pictureData = null;
				length = picture.length();
				pictureData = new byte [(int)length]; 
				pictureIn = null;
				try {
					pictureIn= new FileInputStream(picture);
					pictureIn.read(pictureData);
				}catch(Exception e){

				}
				finally {
					if(pictureIn != null) {
				 		pictureIn.close();
					}
				}

				index = wb.addPicture(pictureData, HSSFWorkbook.PICTURE_TYPE_JPEG);
				anchor = new HSSFClientAnchor(0,0,0,255,(short)c1,r1,(short)c2,r2);
				shape = patriarch.createPicture(anchor, index);
				anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
				c1 =c1+0;
				c2 = c2+0;
				r1 = r1+30;
				r2= r2+30;
			}								
			sheet.setAutobreaks(true);
			// Widths are in 1/256 of a character, so 7000 is about 27 characters.
			sheet.setColumnWidth(5, 7000);
					sheet.setColumnWidth(6, 7000);
					sheet.setColumnWidth(7, 7000);
					sheet.setColumnWidth(8, 7000);
					sheet.setColumnWidth(9, 4000);
					sheet.setColumnWidth(10,4000);
					sheet.setColumnWidth(11,4000);
					

			// Headings and data share start column 3, so columnheadings[i] sits above the values
			// of columns[i].
			String[] columnheadings = (String[]) map.get("columnheadings");  
			HSSFRow row  = sheet.createRow((short) r1);		
			HSSFCell cell = null;
			for(int i=0;i<columnheadings.length;i++){
				cell = row.createCell((short)(3+i));
				cell.setCellValue(FormatUtil.getString(columnheadings[i]));
				cell.setCellStyle(boldstyle);
			}
			ArrayList dataList = (ArrayList)map.get("data");
			String[] columns = (String[]) map.get("columns");
			for(int i=0;i<dataList.size();i++){
				HSSFRow datarow  = sheet.createRow((short) (r1+1+i));
				Properties prop = (Properties)dataList.get(i);
				for(int j=0;j<columns.length;j++){
					cell = datarow.createCell((short)(3+j));
					cell.setCellValue(prop.getProperty(columns[j]));
					// This changes the shared style object, so the bold heading cells already
					// styled with it also become left-aligned.
					boldstyle.setAlignment(HorizontalAlignment.LEFT);
					cell.setCellStyle(boldstyle);
				}
			}

			addFooter(sheet);
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void getMSSQLGeneralDetailsReport(HSSFWorkbook wb , Map map){
		
		try {				
			String heading = (String)map.get("heading");
			HSSFSheet sheet = wb.createSheet(FormatUtil.getString("MSSQL Performance Report"));
			HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
			addHeader(sheet, heading, (short)14,patriarch);
			HSSFPrintSetup ps =sheet.getPrintSetup();
			ps.setFitHeight((short)1);
			ps.setFitWidth((short)1);
			sheet.setAutobreaks(true);
			
			HSSFCellStyle boldstyle = getBoldStyle();
			String[] columnheadings = (String[]) map.get("selectedColumns");
			for(int l=0;l<=columnheadings.length;l++)
			    sheet.setColumnWidth((short)(l+4), 7000);
			HSSFRow row  = sheet.createRow(3);
			HSSFCell cell = null;
			for(int i=0;i<columnheadings.length;i++){
				cell = row.createCell((short)(3+i));
				cell.setCellValue(FormatUtil.getString(columnheadings[i]));
				cell.setCellStyle(boldstyle);
			}
			
			ArrayList dataList = (ArrayList)map.get("data");
			// The same key supplies both the headings and the property names, so each heading
			// always matches its data column.
			String[] columns = (String[]) map.get("selectedColumns");
			for(int i=0;i<dataList.size();i++){
				HSSFRow datarow  = sheet.createRow((short)(4+i));
				Properties prop = (Properties)dataList.get(i);
				for(int j=0;j<columns.length;j++){
					cell = datarow.createCell((short)(3+j));
					cell.setCellValue(prop.getProperty(columns[j]));
					boldstyle.setAlignment(HorizontalAlignment.LEFT);
					cell.setCellStyle(boldstyle);
				}
			}
			addFooter(sheet);
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
		

		/**
		 * This method has no catch block, so any exception goes back to the caller.
		 */
		public void getQueryResultsReport(HSSFWorkbook wb,Map map){
			int stRow;
			ArrayList tablesdatalist = (ArrayList)map.get("tablesdatalist");
			HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.query.report.heading.text"));
			addHeader(sheet, "Query Results", (short) 5);
			HSSFPrintSetup ps = sheet.getPrintSetup();
			sheet.setAutobreaks(true);
			ps.setFitHeight((short) 1);
			ps.setFitWidth((short) 1);

			sheet.setColumnWidth(1, 8000);
			sheet.setColumnWidth(2, 7000);
			sheet.setColumnWidth(3, 5000);
			sheet.setColumnWidth(4, 6000);
			sheet.setColumnWidth(5, 6000);

			HSSFCellStyle style = getTableHeader();
			

			style.setAlignment(HorizontalAlignment.CENTER);
			stRow=3;
			HSSFRow reportHeaderRow = sheet.createRow((short) stRow);						
			HSSFCell headerCell1 = reportHeaderRow.createCell(1);
			headerCell1.setCellValue(FormatUtil.getString("am.webclient.schedulereport.showschedule.reporttype.text"));		
			headerCell1.setCellStyle(getBoldStyle());
					
			HSSFCell headerValueCell1 = reportHeaderRow.createCell(2);
			headerValueCell1.setCellValue(FormatUtil.getString("am.webclient.query.report.heading.text"));
			headerValueCell1.setCellStyle(getGray40());
			stRow++;

			if (map.containsKey("monitorname")) {
				HSSFRow reportHeaderRow2 = sheet.createRow((short) stRow);						
				HSSFCell headerCell2 = reportHeaderRow2.createCell(1);
				headerCell2.setCellValue(FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"));		
				headerCell2.setCellStyle(getBoldStyle());
						
				HSSFCell headerValueCell2 = reportHeaderRow2.createCell(2);
				headerValueCell2.setCellValue((String)map.get("monitorname"));
				headerValueCell2.setCellStyle(getGray40());
				stRow++;
			}

			
			
			HSSFRow reportHeaderRow4 = sheet.createRow((short) stRow);						
			HSSFCell headerCell4 = reportHeaderRow4.createCell(1);
			headerCell4.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));		
			headerCell4.setCellStyle(getBoldStyle());				
			HSSFCell headerValueCell4 = reportHeaderRow4.createCell(2);
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			headerValueCell4.setCellValue(sdf1.format(new Date()));
			headerValueCell4.setCellStyle(getGray40());
			// This leaves two blank rows before the first table.
			stRow +=3;
			if(tablesdatalist != null && tablesdatalist.size() != 0){
				for (int i = 0; i < tablesdatalist.size(); i++) {
					HashMap outerDataMap = (HashMap) tablesdatalist.get(i);
					String tableName = (String) outerDataMap.get("tablename");
					String primarycolumns = (String) outerDataMap.get("primarycolumn");
					// When this global flag is true, the tables are written without their name and
					// primary-key rows.
					if(!DBUtil.getGlobalConfigValueasBoolean("am.query.report.remove.tablename")){
						stRow = addQueryTableLabel(sheet,stRow,tableName,primarycolumns);
					}
					LinkedHashMap columnsMap = (LinkedHashMap) outerDataMap.get("columns");
					Map dataMap = (LinkedHashMap) outerDataMap.get("data");
					if(dataMap != null && dataMap.size() != 0)
					{
						stRow = addQueryTabledata(sheet,stRow,columnsMap,dataMap);
					}
					else{	
						HSSFRow emptyValueRow = sheet.createRow((short) stRow);								
		                HSSFCell emptyCell = emptyValueRow.createCell(1);
		                emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
		                emptyCell.setCellStyle(getWhite());
		                // A table with no data takes one message row plus a two-row gap.
		                stRow = stRow+3;
					}
				}
				
			}
			else{
				// With no tables at all, only a single "no data" row is written.
				HSSFRow emptyValueRow = sheet.createRow((short) stRow);								
                HSSFCell emptyCell = emptyValueRow.createCell(1);
                emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                emptyCell.setCellStyle(getWhite());
			}
			
		}

		/**
		 * Writes a header row and then one row per resource, starting at column 1 in the key order
		 * of columnsMap, and leaves a three-row gap. Example: starting at 10 with two resources,
		 * it uses rows 10 to 12 and returns 16.
		 */
		private int addQueryTabledata(HSSFSheet sheet, int stRow, LinkedHashMap columnsMap, Map dataMap) {
			int index =1;
			long resid;
			HSSFRow tableHeaderRow = sheet.createRow(stRow);
			HSSFCell cell1;
			HashMap data;				
			Iterator it = columnsMap.keySet().iterator();
			while(it.hasNext()) {
				long attId = (Long) it.next();
				String columnName = columnsMap.get(attId) != null ? (String)columnsMap.get(attId) : " ";
				cell1 = tableHeaderRow.createCell((short)index);
				cell1.setCellValue(columnName);
				cell1.setCellStyle(getBoldStyle());
				index++;
			}			
			stRow++;
			Iterator dataIterator = dataMap.keySet().iterator();
			while(dataIterator.hasNext()){
				HSSFRow tableValueRow = sheet.createRow(stRow);
				index=1;
				it = columnsMap.keySet().iterator();
				// Resource keys must be Long values, otherwise the cast fails.
				resid = (Long) dataIterator.next();
				data = (HashMap) dataMap.get(resid);
				// stRow is not advanced here, so the next resource's row is created at the same
				// index and replaces this empty one.
				if(data == null){
					continue;
				}
				while(it.hasNext()) {
					long id = (Long) it.next();
					// Attributes missing for a resource show as "NA".
					String value = data.get(id) != null ? (String)data.get(id) : "NA";
					cell1 = tableValueRow.createCell((short)index);
					cell1.setCellValue(value);
					index++;
				}
				stRow++;
			}		
			stRow = stRow+3;
			return stRow;
		}

		/**
		 * Writes the table name and primary-key rows and leaves one blank row. Starting at 10, it
		 * returns 13.
		 */
		private int addQueryTableLabel(HSSFSheet sheet, int stRow, String tableName, String primarycolumns) {
			HSSFRow tableNameHeadingRow = sheet.createRow((short) stRow);	
			HSSFCell cell1 = tableNameHeadingRow.createCell(1);
			cell1.setCellValue(FormatUtil.getString("am.webclient.oracle.invalidindexes.table.tablename"));
			cell1.setCellStyle(getBoldStyle());

			HSSFCell cell2 = tableNameHeadingRow.createCell(2);
			cell2.setCellValue(tableName);
			cell2.setCellStyle(getWhite());		
			stRow++;	
			
			HSSFRow primaryColumnsHeadingRow = sheet.createRow((short) stRow);			
			HSSFCell cell21 = primaryColumnsHeadingRow.createCell(1);
			cell21.setCellValue(FormatUtil.getString("Primary Keys"));
			cell21.setCellStyle(getBoldStyle());

			HSSFCell cell22 = primaryColumnsHeadingRow.createCell(2);
			cell22.setCellValue(primarycolumns);
			cell22.setCellStyle(getWhite());
			stRow = stRow+2;
			return stRow;
		}
	
}
