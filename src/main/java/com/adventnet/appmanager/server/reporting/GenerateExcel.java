/*
 * Builds .xls spreadsheets with Apache POI for many kinds of monitoring report. Each report method
 * reads a loosely typed map filled by its caller, adds a sheet to a workbook and places cells at
 * fixed row and column positions, with a merged title and logo from addHeader and a page-number
 * footer from addFooter. generateExcelReport picks the method from a numeric report type and
 * streams the result to an HTTP response; the advanced and alarm report methods save their
 * workbook to a file and return its path, and the server-agent method returns the bytes. The field
 * wb is shared state: addHeader draws into it, and the style getters create each style in it once
 * and then return that same object, so changing a cached style in one place restyles every cell
 * that uses it. One instance holds one workbook, so each report call adds to whatever earlier
 * calls left there, and the map keys and value types each method casts to are its preconditions.
 */
package com.adventnet.appmanager.server.reporting;
import com.adventnet.appmanager.server.reporting.Excel.ServerUtilizationReportGenerator;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import com.adventnet.appmanager.logging.AMLog;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.List;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.ss.usermodel.ClientAnchor;
import java.util.TreeMap;
import java.util.LinkedHashMap;
import com.adventnet.appmanager.util.OEMUtil;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.ss.usermodel.BorderStyle;
import com.adventnet.appmanager.util.DBUtil;
import org.apache.poi.hssf.usermodel.HSSFSimpleShape;
import org.apache.poi.hssf.util.HSSFColor.HSSFColorPredefined;
import com.adventnet.appmanager.inventory.ConfigurationDataFetcher;
import com.adventnet.appmanager.inventory.InventoryKeyValueDTO;
import com.adventnet.appmanager.inventory.InventoryReportColumnEnum;
import com.adventnet.appmanager.inventory.InventoryReportDataDTO;
import com.adventnet.appmanager.inventory.InventoryReportMonitorsDTO;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.Constants.ActionExportColumnEnum;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.Hashtable;
import com.adventnet.appmanager.alarmreport.AlarmReportUtil;
import com.adventnet.appmanager.customqueryreport.QueryReportUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsUtil;
import java.io.OutputStream;
import java.nio.file.Paths;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONObject;

public class GenerateExcel {

    /**
     * Workbook that every report method fills when reached through generateExcelReport.
     * addHeader's logo picture and every cached style are created in this object, so styled cells
     * belong to it even when a method also receives a workbook parameter; that parameter is this
     * same field in the calls made here.
     */
    HSSFWorkbook wb = new HSSFWorkbook();

    /**
     * Each cached style below starts null. Its getter creates it in wb on the first call and
     * returns the same object on every later call, so it lives as long as this instance and is
     * shared by every sheet built here.
     */
    HSSFCellStyle gray25 = null;

    /**
     * Filled by getGray40 with the LIGHT_YELLOW palette colour, with thin borders and wrapped
     * text.
     */
    HSSFCellStyle gray40 = null;
    
    /**
     * Filled by getLime with the LIGHT_GREEN palette colour.
     */
    HSSFCellStyle lime = null;

    /**
     * Bordered, white-filled, bold black font; a separate object from tableHeader even though it
     * looks the same, so edits to one do not reach the other.
     */
    HSSFCellStyle tableSubHeader = null;
    /**
     * Bordered bold-font style with no fill. Some report methods change its alignment or fill in
     * place, and that change reaches every cell in the workbook that uses it.
     */
    HSSFCellStyle boldStyle = null;
    /**
     * Bordered, white-filled bold header style. addHeader styles the sheet title with it, so a
     * method that recolours it also recolours its own title.
     */
    HSSFCellStyle tableHeader = null;

    /**
     * White-filled, bordered, wrapped style used for plain data cells across many reports.
     */
    HSSFCellStyle white = null;

    /**
     * Bordered bold style with a grey 25% fill, built by getGreyTableHeader.
     */
    HSSFCellStyle tableHeader_Grey = null;

 /**
  * Runs one report method on the field wb according to reporttype, then serialises the workbook
  * into memory so the response can be given an exact content length before the body is sent. Type
  * 32 builds an .xlsx workbook of its own and writes it straight to the response instead. A code
  * with no branch adds no sheet before the write. An exception that escapes a report method, or
  * one thrown while writing, is printed, and the response is left as it stood at that moment.
  */
 public void generateExcelReport(int reporttype, Map map, HttpServletResponse response) {
        try {
            // The buffer lets setContentLength receive the final size before any byte reaches the
            // client.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The codes are not checked in numeric order, and each one selects exactly one method.
            // Methods that catch their own exceptions still fall through to the write below with
            // whatever they had built.
            if (reporttype == 1) {
                haSnapshotReport(wb,map);
            } else if (reporttype == 3) {
                outageReport(wb, map);
            } else if (reporttype == 4) {
                availabilityTrendReport(wb, map);
            } else if (reporttype == 5) {
                availabilitySnapshotReport(wb, map);
            } else if (reporttype == 6) {
                availabilityTrendDowntimeReport(wb,map);
            } else if (reporttype == 7) {
                capacityPlanningReport(wb, map);
            } else if (reporttype == 8) {
                capacityPlanningReportIndividualAttribute(wb, map);
            }else if (reporttype == 15) {
	      getMSSQLGeneralDetailsReport(wb, map);
            } else if (reporttype == 2) {
                EventListReport(wb,map);
            } else if (reporttype == 18) {
		   getMSSQLPerformanceReport(wb, map);	
            } else if (reporttype == 25) {
                getSessionsReport(wb, map);
            } else if (reporttype == 28) {
                capacityPlanningDisk(wb, map);
            }else if (reporttype == 29) {
                getPollDataAttribute(wb, map);
            } else if (reporttype == 30) {
                getDBUsersReport(wb, map);
            } else if (reporttype == 31) {
                getQueryResultsReport(wb, map);
            } else if (reporttype == 32) {
                // The server utilization report is an .xlsx workbook written straight to the response
                try (XSSFWorkbook xlsxWb = new XSSFWorkbook()) {
                    // The generator works only on its own XSSF workbook, so the field wb and its
                    // cached HSSF styles take no part in this report.
                    ServerUtilizationReportGenerator generator = new ServerUtilizationReportGenerator(xlsxWb);
                    generator.generateServerUtilizationReport(map);
                    response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    // Written unbuffered, so this type sends no content length; the
                    // try-with-resources closes the workbook once the write is done.
                    xlsxWb.write(response.getOutputStream());
                }
                // Returning here skips the .xls write that follows for every other type.
                return;
            } else if (reporttype == 33) {
                getInventoryReport(wb, map);
            } else if (reporttype == 38) {
                generateTriggeredActionReport(wb,map);
            }else if (reporttype == 34) {
                generateMGDowntimeHistoryExcelReport(wb,map);
            }
            // Everything added to wb so far is serialised, including sheets left by earlier calls
            // on this same instance.
            wb.write(baos);
            response.setContentType("application/vnd.ms-excel");
            // The length comes from the finished buffer, so it matches the bytes written on the
            // next lines exactly.
            response.setContentLength(baos.size());
            ServletOutputStream out = response.getOutputStream();
            out.write(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Saves a one-sheet workbook that carries only a message: the standard header with an empty
     * title, then the message in a merged block. It writes the shared wb, so any sheet made
     * earlier on this instance is saved as well, and the target file is the one
     * AMSecurityUtil.getSecureFile returns for the given path and name.
     */
    public void writeMessageAsExcelFile(String absolutepath, String fileName, String message) throws Exception {
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"));
        // An empty title still gets the logo and the merged rows 0-2 across columns 0-5.
        addHeader(sheet, "", (short) 5);
        // Rows 10-14 by columns 1-8 form the merged block; the value and style go on its top-left
        // cell, which is the cell a merged area displays.
        int startRow = 10;
        int endRow = 14;
        int startColumn = 1;
        int endColumn = 8;

        // Column widths are in 1/256ths of a character, so 4000 is about 15 characters; eight such
        // columns give the message block its width.
        for(int column = startColumn ; column <= endColumn ; column++) {
            sheet.setColumnWidth(column, 4000);
        }

        sheet.addMergedRegion(new CellRangeAddress(startRow, endRow, startColumn, endColumn));

        HSSFRow row = sheet.createRow(startRow);
        HSSFCell cell = row.createCell(startColumn);
        cell.setCellValue(message);
        cell.setCellStyle(getWhite());
        addFooter(sheet);
	// The stream is closed by try-with-resources even when the write fails; the exception still
	// propagates to the caller.
	try (FileOutputStream fos = new FileOutputStream(AMSecurityUtil.getSecureFile(absolutepath, fileName, false))) {
            wb.write(fos);
        }
    }
    /**
     * Event list sheet: a caption with the time range and severity, then, for each entity, a bold
     * source row followed by one row per event holding a severity colour swatch, the event time
     * and the event text.
     */
    public void EventListReport(HSSFWorkbook wb ,Map map)
    {
        try{
            // Fallback cleanup interval, treated as a number of days when it becomes the default
            // start of the range below.
            Long eventCleanUpInterval    = 30L;
            EventAPI eventApi = (EventAPI)NmsUtil.getAPI("EventAPI");
            // A failure here is only printed, and the 30-day fallback is kept.
            try {
                eventCleanUpInterval = (long) eventApi.getCleanEventInterval();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdf  = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss aaa");
            // With no "from" value the range starts one cleanup interval before now: 30 days is
            // 30*24*60*60*1000 = 2,592,000,000 ms earlier, computed in long because the interval
            // is a Long. When "from" or "to" is present it must be epoch milliseconds as text.
            Date fromTime =map.get("from")!=null ? new Date(Long.parseLong(map.get("from").toString())) : new Date((System.currentTimeMillis()-(eventCleanUpInterval*24*60*60*1000)));
            Date toTime =map.get("to")!=null ? new Date(Long.parseLong(map.get("to").toString())) : new Date(System.currentTimeMillis());
            // The severity appears only in the caption; the events in the data map are written
            // whatever their severity.
            String severity =map.get("severity")!=null ? map.get("severity").toString() : "All";
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("webclient.fault.alarmdetails.operations.events"));
            // The caption text is the FormatUtil.getString template filled with the formatted from
            // time, to time and severity.
            addHeader(sheet,FormatUtil.getString("am.webclient.alerthistory.limit.text", new String[] { sdf.format(fromTime), sdf.format(toTime),severity}),(short)5);
            // A fit height and width of 1 make printing scale the whole sheet onto a single page.
            HSSFPrintSetup         ps        = sheet.getPrintSetup( );
            sheet.setAutobreaks( true );
            ps.setFitHeight( (short)1 );
            ps.setFitWidth( (short)1 );

            // Column 1 holds the narrow status swatch, column 2 the time and column 3, the widest,
            // the event text.
            sheet.setColumnWidth(1, 4000);
            sheet.setColumnWidth(2, 7000);
            sheet.setColumnWidth(3, 14000);
            // getTableHeader hands back the shared cached style, so switching it to centred grey
            // 50% here also turns the title that addHeader has already styled with it grey, along
            // with any later cell that uses it.
            HSSFCellStyle style = getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            style.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_50_PERCENT.getIndex());
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            // The cached bold style gains a grey 25% fill for every cell that uses it anywhere in
            // this workbook.
            HSSFCellStyle boldstyle = getBoldStyle();
            boldstyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());
            boldstyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            // Centring the cached white style likewise affects every white cell in the workbook.
            HSSFCellStyle backgroundstyle = getWhite();
            backgroundstyle.setAlignment(HorizontalAlignment.CENTER);
            HSSFCellStyle statusBGStyle   = null;
            // Row 5 holds the column titles; rows 0-2 are the merged title and rows 3-4 stay
            // empty.
            HSSFRow row = sheet.createRow(5);
            
            CreateCell(sheet,row,(short)1,FormatUtil.getString("am.webclient.recent5alerts.columnheader.status"),style);
            CreateCell(sheet,row,(short)2,FormatUtil.getString("am.webclient.systemsettings.datesettings.text"),style);
            CreateCell(sheet,row,(short)3,FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"),style);
            // Keyed by entity; each value is a list of Properties with SOURCE, SEVERITY, TIME and
            // TEXT. Only the first entry's SOURCE names the group row, and entities come out in
            // HashMap order, not sorted.
            HashMap<String, ArrayList<Properties>> hashdata =(HashMap)map.get("data");
            // k is the last row written; the group row and each event row pre-increment it, so the
            // first source row lands on row 6.
            int k=5;
            HSSFRow row1 =null,row2=null; 
            // Each severity's swatch style is built once and reused, so repeated severities do not
            // add a new style to the workbook for every row; the .xls format allows only a limited
            // number of cell styles.
            HashMap<String, HSSFCellStyle> severityStyles = new HashMap<String, HSSFCellStyle>();
            for(String entity:hashdata.keySet())
            {
                ArrayList<Properties> list = (ArrayList)hashdata.get(entity);
                // An entity with an empty list produces no rows at all.
                if(list.size()>=1)
                {
                    String source = list.get(0).getProperty("SOURCE");
                    k=k+1;
                    row1 = sheet.createRow((short)k);
                    CreateCell(sheet,row1,(short)1,source,boldstyle);
                    CreateCell(sheet,row1,(short)2,"",boldstyle);
                    CreateCell(sheet,row1,(short)3,"",boldstyle);
                    for(Properties prop:list)
                    {
                        k=k+1;
                        row2 = sheet.createRow((short)k);
                        String status = prop.getProperty("SEVERITY");
                        String time = prop.getProperty("TIME");
                        String text = prop.getProperty("TEXT");
                        statusBGStyle = severityStyles.get(status);
                        if(statusBGStyle == null) {
                            statusBGStyle = getSeverityImageForHealthInExcel(status);
                            severityStyles.put(status, statusBGStyle);
                        }
                        // The height, in twentieths of a point (1100 is 55 pt), goes on the source
                        // row; repeating it for each event leaves the same value.
                        row1.setHeight((short)1100);
                        // The status cell carries no text; the severity shows only as the cell's
                        // fill colour.
                        CreateCell(sheet,row2,(short)1,"",statusBGStyle);
                        CreateCell(sheet,row2,(short)2,time,backgroundstyle);
                        CreateCell(sheet,row2,(short)3,text,backgroundstyle);
                        
                    }
                }
            }
            addFooter(sheet);
            
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
   /**
    * Snapshot sheet per monitor group. For each group it writes a labelled name row, a title row
    * and the group's own status row, then optional sections for monitors, processes, services and
    * database types, each with its own titles, and two blank rows before the next group. Groups
    * start at row 10, and a legend with the run date sits in rows 4-5.
    */
   public void haSnapshotReport(HSSFWorkbook wb, Map map){
         try{
             String heading = (String) map.get("heading");
             HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.excel.snapshotreport.text"));
             addHeader(sheet, heading, (short) 5);
             HSSFPrintSetup ps = sheet.getPrintSetup();
             sheet.setAutobreaks(true);
             ps.setFitHeight((short) 1); 
             ps.setFitWidth((short) 1);
             HSSFRow row = null;
             HSSFCellStyle style = getTableHeader();
             style.setAlignment(HorizontalAlignment.CENTER);
             HSSFCellStyle boldstyle = getBoldStyle();
             sheet.setColumnWidth(1, 7000);
             sheet.setColumnWidth(2, 4000);
             sheet.setColumnWidth(3, 4000);
             sheet.setColumnWidth(4, 7000);
             sheet.setColumnWidth(5, 7000);
             SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy,HH:mm");
             Date resultdate = new Date();
             row = sheet.createRow(4);
             HSSFCell cell42 = row.createCell(1);
             cell42.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
             cell42.setCellStyle(boldstyle);
             // The legend pairs a grey 25% swatch in row 5, column 4 with the monitor-group label,
             // matching the grey that getHADataofMos gives group rows.
             HSSFCell cell432 = row.createCell(4);
             cell432.setCellValue(FormatUtil.getString("am.webclient.reports.excel.legend.text"));
             cell432.setCellStyle(boldstyle);
             HSSFCell cell4300 = row.createCell(5);
             cell4300.setCellValue("");
             cell4300.setCellStyle(boldstyle);
             row = sheet.createRow(5);
             HSSFCell cell52 = row.createCell(1);
             cell52.setCellValue(sdf.format(resultdate));
             cell52.setCellStyle(boldstyle);
             HSSFCell cell433 = row.createCell(4);
             cell433.setCellValue("");
	     cell433.setCellStyle(getGray25());
             HSSFCell cell434 = row.createCell(5);
             cell434.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
             cell434.setCellStyle(boldstyle);
             // Group blocks begin at row 10, and currentIndex always points at the next free row.
             int currentIndex = 10;
             HashMap data = (HashMap)map.get("data");
             // A null or empty data map yields only the no-data message at row 10.
             if(data!=null && !data.isEmpty()){
                 Iterator iterator = data.keySet().iterator();
                 while(iterator.hasNext()){
                     // Each key is a group resource id, and its value holds five sub-maps, any of
                     // which may be null.
                     String resid = (String)iterator.next();
                     HashMap datamap = (HashMap)data.get(resid);
                     HashMap groupMap = (HashMap)datamap.get("groupMap");
                     HashMap processMap = (HashMap)datamap.get("processMap");
                     HashMap serviceMap = (HashMap)datamap.get("serviceMap");
                     HashMap dataBaseMap = (HashMap)datamap.get("dataBaseMap");
                     HashMap monitorsMap = (HashMap)datamap.get("monitorsMap");
                     // Nothing is written for a group whose groupMap is null or empty. groupMap
                     // must contain the group's own resource id, because the name and status come
                     // from groupMap.get(resid).
                     if(groupMap != null && !groupMap.isEmpty()) {
                         HashMap groupdata = (HashMap)groupMap.get(resid);
                         String name = (String)groupdata.get("displayName");
                         row = sheet.createRow((short) currentIndex++);
                         HSSFCell monitorgroupLabel = row.createCell(2);
                         monitorgroupLabel.setCellValue(FormatUtil.getString("webclient.fault.details.properties.groupname"));
                         monitorgroupLabel.setCellStyle(getGray25());
                         HSSFCell monitorgroupNameCell = row.createCell(3);
                         monitorgroupNameCell.setCellValue(name);
                         monitorgroupNameCell.setCellStyle(getGray25());
                         
                         row = sheet.createRow((short) currentIndex++);
                         CreateCell(sheet, row, (short) 2, "", style);
                         CreateCell(sheet, row, (short) 3, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"), style);
                         CreateCell(sheet, row, (short) 4, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"), style);
                         CreateCell(sheet, row, (short) 5, FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), style);
                         // currentIndex++ hands the current row to getHADataofMos and then moves
                         // past it; moType "group" selects the grey background and no
                         // parent-monitor column.
                         getHADataofMos(sheet,groupdata,currentIndex++,"group",true);
                         if(monitorsMap != null && !monitorsMap.isEmpty()) {
                             row = sheet.createRow((short) currentIndex++);
                             // These titles line up with a "monitor" row from getHADataofMos: name
                             // in column 2, availability 3, health 4, message 5.
                             CreateCell(sheet, row, (short) 2, "Monitors", style);
                             CreateCell(sheet, row, (short) 3, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"), style);
                             CreateCell(sheet, row, (short) 4, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"), style);
                             CreateCell(sheet, row, (short) 5, FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), style);
                             
                             Iterator monitorsMapIte = monitorsMap.keySet().iterator();
                             while(monitorsMapIte.hasNext()){
                                 Object monitorResId = monitorsMapIte.next();
                                 // Keys go through String.valueOf before the lookup, so the
                                 // sub-maps must be keyed by strings; a key of another type would
                                 // find no entry.
                                 getHADataofMos(sheet,(HashMap)monitorsMap.get(String.valueOf(monitorResId)),currentIndex++,"monitor",true);
                             }
                             
                         }
                         if(processMap != null && !processMap.isEmpty()) {
                             row = sheet.createRow((short) currentIndex++);
                             // Five titles match the "Process" row layout: name, parent monitor in
                             // column 3, availability 4, health 5 and message 6.
                             CreateCell(sheet, row, (short) 2, FormatUtil.getString("am.webclient.OracleEBS.dms.host.name"), style);
                             CreateCell(sheet, row, (short) 3, FormatUtil.getString("am.webclient.admin.performancepoll.optimizeDC.select.monitor"), style);
                             CreateCell(sheet, row, (short) 4, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"), style);
                             CreateCell(sheet, row, (short) 5, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"), style);
                             CreateCell(sheet, row, (short) 6, FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), style);
                             
                             Iterator processMapIte = processMap.keySet().iterator();
                             
                             while(processMapIte.hasNext()){
                                 Object processResid = processMapIte.next();
                                 getHADataofMos(sheet,(HashMap)processMap.get(String.valueOf(processResid)),currentIndex++,"Process",true);
                             }
                         }
                         if(serviceMap != null && !serviceMap.isEmpty()) {
                             row = sheet.createRow((short) currentIndex++);
                             // Services get four titles because getHADataofMos writes no health
                             // cell for moType "Service", so the message falls in column 5.
                             CreateCell(sheet, row, (short) 2, FormatUtil.getString("am.webclient.exchange.table.attr.servicename"), style);
                             CreateCell(sheet, row, (short) 3, FormatUtil.getString("am.webclient.admin.performancepoll.optimizeDC.select.monitor"), style);
                             CreateCell(sheet, row, (short) 4, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"), style);
                             CreateCell(sheet, row, (short) 5, FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), style);
                             
                             Iterator serviceMapIte = serviceMap.keySet().iterator();
                             while(serviceMapIte.hasNext()){
                                 Object serviceResid = serviceMapIte.next();
                                 getHADataofMos(sheet,(HashMap)serviceMap.get(String.valueOf(serviceResid)),currentIndex++,"Service",true);
                             }
                         }
                         if(dataBaseMap != null && !dataBaseMap.isEmpty()) {
                             // getDataBaseTypesDataInHAReport does not return the row where it
                             // stopped, so the next free row is recovered from the sheet's last
                             // row number.
                             getDataBaseTypesDataInHAReport(sheet,dataBaseMap,currentIndex);
                             currentIndex = sheet.getLastRowNum() + 1;
                         }
                         // Two blank rows separate this group block from the next one.
                         currentIndex += 2;
                     }
                 }
             }else {
                 // The no-data message sits at row 10, where the first group would otherwise
                 // start.
                 row = sheet.createRow(10);
                 HSSFCell cell91 = row.createCell(1);
                 cell91.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                 cell91.setCellStyle(getWhite());
             }
            
                     
         }catch(Exception e){
             e.printStackTrace();
         }
     }
 
   /**
    * Writes one titled table per database type found in the map, the rows for that type's monitors
    * under its titles, and a blank row after each table. rowNumber is a local copy, so the caller
    * finds the next free row from the sheet itself.
    */
   private void getDataBaseTypesDataInHAReport(HSSFSheet sheet,HashMap data,int rowNumber){
        if(data != null && !data.isEmpty() ) {
            // Starting one row below the given index leaves a blank row before the first table.
            rowNumber++;
            short currentColumn = 2;
            HSSFCellStyle style = getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            HSSFRow row = null;
            Iterator dbTypeKeys = data.keySet().iterator();
            while(dbTypeKeys.hasNext()) {
                String induvidualDBType = (String) dbTypeKeys.next();
                HashMap induvidualTypeMap = (HashMap) data.get(induvidualDBType);
                // Each table's titles start again at column 2.
                currentColumn = 2;
                if(induvidualTypeMap != null && !induvidualTypeMap.isEmpty()) {
                    // isAvailPresent defaults to true. When a type's map holds false, both the
                    // availability title and each row's availability cell are left out, so health
                    // and message move one column left.
                    boolean isAvailPresent  = induvidualTypeMap.containsKey("isAvailPresent") ? ((Boolean)induvidualTypeMap.get("isAvailPresent")).booleanValue() : true;
                    row = sheet.createRow((short) rowNumber++);
                    CreateCell(sheet, row, currentColumn++, (String)induvidualTypeMap.get("displayName"), style);
                    CreateCell(sheet, row, currentColumn++, FormatUtil.getString("am.webclient.admin.performancepoll.optimizeDC.select.monitor"), style);
                    if(isAvailPresent) {
                        CreateCell(sheet, row, currentColumn++, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"), style);
                    }
                    CreateCell(sheet, row, currentColumn++, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"), style);
                    CreateCell(sheet, row, currentColumn++, FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), style);

                    // "data" holds the type's monitors keyed by resource id; each goes to
                    // getHADataofMos with the type name as moType, which adds the parent-monitor
                    // cell only when ReportUtil.listOfDatabasesIncludedInGroup contains that name.
                    HashMap dbData = (HashMap) induvidualTypeMap.get("data");
                    Iterator resKeys = dbData.keySet().iterator();
                    while(resKeys.hasNext()) {
                        Object resId = resKeys.next();
                        getHADataofMos(sheet,(HashMap)dbData.get(String.valueOf(resId)),rowNumber++,induvidualDBType,isAvailPresent);
                    }
                    // Blank row between one type's table and the next.
                    rowNumber++;
            }
            }
        }
    }
   
    /**
     * Writes one status row from column 2: the display name; the parent monitor name for Process,
     * Service and listed database types; an availability swatch when isAvailPresent; a health
     * swatch unless moType is "Service"; and the root-cause text last. Each item present takes the
     * next column, so a Process row fills columns 2-6 and a Service row columns 2-5.
     */
    private void getHADataofMos(HSSFSheet sheet,HashMap data,int rowNumber,String moType,boolean isAvailPresent){
        HSSFRow row = sheet.createRow((short) rowNumber++);
        short currentColumn = 2;
        String displayName = (String)data.get("displayName");
        HSSFCellStyle bgstyle=getWhite();
        // Only the group row is grey; every other kind uses the shared white style.
        if("group".equals(moType)) {
           bgstyle=getGray25();
        }
        CreateCell(sheet,row,currentColumn++,displayName,bgstyle);
        if("Process".equals(moType) || "Service".equals(moType) || ReportUtil.listOfDatabasesIncludedInGroup.contains(moType)){
            CreateCell(sheet,row,currentColumn++,(String) data.get("parentMonitorName"),bgstyle);
        }
       
        // Each swatch is a newly created fill-only style, so these cells have no borders, unlike
        // the text cells beside them.
        HSSFCellStyle availabilitybackgroundimagestyle=getSeverityImageForAvailabilityInExcel((String) data.get("availabilityStatus"));
        if(isAvailPresent) {
            CreateCell(sheet,row,currentColumn++,"",availabilitybackgroundimagestyle);//Availability
        }
        
        if(!"Service".equals(moType))
        {
            HSSFCellStyle healthbackgroundimagestyle=getSeverityImageForHealthInExcel((String) data.get("healthStatus"));
            CreateCell(sheet,row,currentColumn++,"",healthbackgroundimagestyle);  //health
         }
        
        // The root-cause text gets three rewrites in order: each <br> becomes a newline so the
        // wrapped cell shows separate lines, list tags are removed with FormatUtil.removeListTags,
        // and the result then goes through ReportUtil.parseRootCauseMsg.
        String tempRCA = (String)data.get("rcaText");
        tempRCA = FormatUtil.findReplace(tempRCA,"<br>","\n");
        tempRCA = FormatUtil.removeListTags(tempRCA);
        tempRCA = ReportUtil.parseRootCauseMsg(tempRCA);
        CreateCell(sheet,row,currentColumn,tempRCA,bgstyle);
    }

    /**
     * Compares outage counts and durations between a previous and a current period for each
     * monitor group. Rows 4-6 give both periods and, unless Bname is "oni", the business-hours
     * name; rows 8-9 hold a two-level title; rows 10-11 are bordered spacers; data starts at row
     * 12 and lists only entries of type HAI.
     */
    public void outageReport(HSSFWorkbook wb, Map map) {
        try {
            String heading = (String) map.get("heading");
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.emailpdf.filemname.outagecomparison.text"));
            addHeader(sheet, heading, (short) 9);
            HSSFPrintSetup ps = sheet.getPrintSetup();
            sheet.setAutobreaks(true);
            ps.setFitHeight((short) 1);
            ps.setFitWidth((short) 1);
            // Widths are set only for the name column and a few value columns; the other columns
            // keep the default width.
            sheet.setColumnWidth((short) 1, (short) (7000));
            sheet.setColumnWidth((short) 2, (short) 4000);
            sheet.setColumnWidth((short) 3, (short) 5000);
            sheet.setColumnWidth((short) 5, (short) 6000);
            sheet.setColumnWidth((short) 8, (short) 6000);
            HSSFCellStyle style = getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            HSSFCellStyle substyle = getTableSubHeader();
            HSSFCellStyle boldstyle = getBoldStyle();
            HSSFCellStyle backgroundstyle = null;

            // timeprops must hold previousfrom, previousto, currentfrom and currentto; they fill
            // rows 5-6 and, for a custom period, the column titles too.
            Properties timeprops = (Properties) map.get("timeprops");
            String timeperiod = (String) map.get("timeperiod");
            String Bname = (String) map.get("Bname");
            String custom = (String) map.get("custom");
            String t1 = "", t2 = "";
            // For a custom range each title shows the literal range in parentheses, e.g. "(a -
            // b)". Otherwise "month" picks the month labels, and every other value, including
            // null, picks the week labels.
            if (custom != null && custom.equals("true")) {
                t1 = "(" + timeprops.getProperty("previousfrom") + " - " + timeprops.getProperty("previousto") + ")";
                t2 = "(" + timeprops.getProperty("currentfrom") + " - " + timeprops.getProperty("currentto") + ")";
            } else {
                if ("month".equals(timeperiod)) {
                    t1 = FormatUtil.getString("Last Month");
                    t2 = FormatUtil.getString("This Month");
                } else {
                    t1 = FormatUtil.getString("Last Week");
                    t2 = FormatUtil.getString("This Week");
                }
            }

            String previousfrom = timeprops.getProperty("previousfrom");
            String previousto = timeprops.getProperty("previousto");
            String currentfrom = timeprops.getProperty("currentfrom");
            String currentto = timeprops.getProperty("currentto");
            HSSFRow timerow = sheet.createRow(4);
            HSSFCell cell41 = timerow.createCell((short) 2);
            cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.outagereport.previousperiod.text"));
            cell41.setCellStyle(boldstyle);
            HSSFCell cell42 = timerow.createCell((short) 3);
            cell42.setCellValue(FormatUtil.getString("am.webclient.reports.excel.outagereport.thisperiod.text"));
            cell42.setCellStyle(boldstyle);
            // The business-hours label and value are left out when Bname is exactly "oni".
            if (!"oni".equals(Bname)) {
                HSSFCell cell412 = timerow.createCell((short) 5);
                cell412.setCellValue(FormatUtil.getString("am.webclient.reports.excel.businesshours.text"));
                cell412.setCellStyle(boldstyle);
            }

            HSSFRow fromrow = sheet.createRow(5);
            HSSFCell cell51 = fromrow.createCell((short) 1);
            cell51.setCellValue(FormatUtil.getString("am.webclient.historydata.capfrom.text") + ":");
            cell51.setCellStyle(boldstyle);
            HSSFCell cell52 = fromrow.createCell((short) 2);
            cell52.setCellValue(previousfrom);
            cell52.setCellStyle(getWhite());
            HSSFCell cell53 = fromrow.createCell((short) 3);
            cell53.setCellValue(currentfrom);
            cell53.setCellStyle(getWhite());
            if (!"oni".equals(Bname)) {
                HSSFCell cell422 = fromrow.createCell((short) 5);
                cell422.setCellValue(Bname);
                cell422.setCellStyle(boldstyle);
            }
            HSSFRow torow = sheet.createRow(6);
            HSSFCell cell61 = torow.createCell((short) 1);

            cell61.setCellValue(FormatUtil.getString("am.webclient.historydata.capto.text") + ":");
            cell61.setCellStyle(boldstyle);
            HSSFCell cell62 = torow.createCell((short) 2);
            cell62.setCellValue(previousto);

            cell62.setCellStyle(getWhite());
            HSSFCell cell63 = torow.createCell((short) 3);
            cell63.setCellValue(currentto);
            cell63.setCellStyle(getWhite());

            // Each merged pair in row 8 sits over two row-9 sub-titles: columns 2-3 hold this
            // period's count and duration, 4-5 the last period's, 6-7 the change and its percent,
            // 8-9 the duration difference and its percent.
            HSSFRow row = sheet.createRow(8);
            HSSFCell cell = row.createCell((short) 1);
            cell.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
            cell.setCellStyle(style);
            HSSFCell cell2 = row.createCell((short) 2);
            // This period's title uses t2 (the current range) and the last period's title below
            // uses t1.
            cell2.setCellValue(FormatUtil.getString("am.webclient.reports.outagetime.compariosonreport.tableheading.thisperiod.text", new String[]{t2}));
            cell2.setCellStyle(style);
            sheet.addMergedRegion(new CellRangeAddress(8, 8, (short) 2, (short) 3));

            HSSFCell cell3 = row.createCell((short) 4);
            cell3.setCellValue(FormatUtil.getString("am.webclient.reports.outagetime.compariosonreport.tableheading.lastperiod.text", new String[]{t1}));
            cell3.setCellStyle(style);
            sheet.addMergedRegion(new CellRangeAddress(8, 8, (short) 4, (short) 5));

            HSSFCell cell4 = row.createCell((short) 6);
            cell4.setCellValue(FormatUtil.getString("am.webclient.mysql.graph.count"));
            cell4.setCellStyle(style);
            sheet.addMergedRegion(new CellRangeAddress(8, 8, (short) 6, (short) 7));

            HSSFCell cell5 = row.createCell((short) 8);
            cell5.setCellValue(FormatUtil.getString("am.webclient.reports.downtimeduration.compariosonreport.text"));
            cell5.setCellStyle(style);
            sheet.addMergedRegion(new CellRangeAddress(8, 8, (short) 8, (short) 9));

            HSSFRow row3 = sheet.createRow(9);
            HSSFCell cell30 = row3.createCell((short) 1);
            cell30.setCellValue("");
            cell30.setCellStyle(substyle);
            HSSFCell cell31 = row3.createCell((short) 2);
            cell31.setCellValue(FormatUtil.getString("am.webclient.mysql.graph.count"));
            cell31.setCellStyle(substyle);
            HSSFCell cell32 = row3.createCell((short) 3);
            cell32.setCellValue(FormatUtil.getString("am.webclient.historydata.duration.text"));
            cell32.setCellStyle(substyle);
            HSSFCell cell33 = row3.createCell((short) 4);
            cell33.setCellValue(FormatUtil.getString("am.webclient.mysql.graph.count"));
            cell33.setCellStyle(substyle);
            HSSFCell cell34 = row3.createCell((short) 5);
            cell34.setCellValue(FormatUtil.getString("am.webclient.historydata.duration.text"));
            cell34.setCellStyle(substyle);
            HSSFCell cell35 = row3.createCell((short) 6);
            cell35.setCellValue(FormatUtil.getString("am.webclient.reports.change.compariosonreport.text"));
            cell35.setCellStyle(substyle);
            HSSFCell cell36 = row3.createCell((short) 7);
            cell36.setCellValue("%");
            cell36.setCellStyle(substyle);
            HSSFCell cell37 = row3.createCell((short) 8);
            cell37.setCellValue(FormatUtil.getString("am.webclient.reports.difference.compariosonreport.text"));
            cell37.setCellStyle(substyle);
            HSSFCell cell38 = row3.createCell((short) 9);
            cell38.setCellValue("%");
            cell38.setCellStyle(substyle);
            // Rows 10 and 11 are empty bordered cells across columns 1-9, leaving a gap under the
            // titles.
            HSSFRow row311 = sheet.createRow(10);
            for (int y = 1; y < 10; y++) {
                CreateCell(sheet, row311, (short) y, "", getWhite());
            }
            HSSFRow row312 = sheet.createRow(11);
            for (int y = 1; y < 10; y++) {
                CreateCell(sheet, row312, (short) y, "", getWhite());
            }
            // Each entry is a list read by position: 1 group name, 2 last-period count, 3
            // last-period duration in ms, 4 this-period count, 5 this-period duration, 6 change, 7
            // change percent, 8 duration difference in ms, 9 its percent, 10 entry type.
            List alldata = (List) map.get("data");
            int alldatasize = alldata.size();
            // j is the last used row and advances only for HAI entries, so the first one lands on
            // row 12.
            int j = 11;
            for (int g = 0; g < alldatasize; g++) {
                ArrayList a1 = (ArrayList) alldata.get(g);
                String mgname = a1.get(1).toString();
                String LastOutage = a1.get(2).toString();
                // Durations are rounded to whole seconds and then formatted: 3,725,400 ms rounds
                // to 3,725,000 and prints as 01 hours, 02 minutes, 05 seconds using the
                // FormatUtil.getString unit labels.
                String LastDuration = format(roundOffToNearestSeconds(Long.parseLong(a1.get(3).toString())));
                String ThisOutage = a1.get(4).toString();
                String ThisDuration = format(roundOffToNearestSeconds(Long.parseLong(a1.get(5).toString())));
                String cg = a1.get(6).toString();
                String cgpercent = a1.get(7).toString();
                String diff = format(roundOffToNearestSeconds(Long.parseLong(a1.get(8).toString())));
                String diffpercent = a1.get(9).toString();
                String type = a1.get(10).toString();
                if ("HAI".equals(type)) {
                    j = j + 1;
                    backgroundstyle = getGray40();
                } else if ("SUBGROUP".equals(type)) {
                    backgroundstyle = getGray25();
                } else {
                    backgroundstyle = getWhite();
                }
                backgroundstyle = getWhite();
                // Entries of other types add no row, though their durations are still parsed
                // above, so a non-numeric duration in any entry ends the table.
                if ("HAI".equals(type)) {
                    HSSFRow row1 = sheet.createRow((short) j);
                    HSSFCell cell71 = row1.createCell((short) 1);
                    cell71.setCellValue(mgname);
                    cell71.setCellStyle(backgroundstyle);
                    HSSFCell cell72 = row1.createCell((short) 2);
                    // Counts are stored as numeric cells, so Integer.parseInt needs whole-number
                    // text.
                    cell72.setCellValue(Integer.parseInt(ThisOutage));
                    cell72.setCellStyle(backgroundstyle);
                    HSSFCell cell73 = row1.createCell((short) 3);
                    cell73.setCellValue(ThisDuration);
                    cell73.setCellStyle(backgroundstyle);
                    HSSFCell cell74 = row1.createCell((short) 4);
                    cell74.setCellValue(Integer.parseInt(LastOutage));
                    cell74.setCellStyle(backgroundstyle);
                    HSSFCell cell75 = row1.createCell((short) 5);
                    cell75.setCellValue(LastDuration);
                    cell75.setCellStyle(backgroundstyle);
                    HSSFCell cell76 = row1.createCell((short) 6);
                    cell76.setCellValue(Integer.parseInt(cg));
                    cell76.setCellStyle(backgroundstyle);
                    HSSFCell cell77 = row1.createCell((short) 7);
                    // "NA" stays text; any other value must parse as a float and is stored as a
                    // number.
                    if ("NA".equals(cgpercent)) {
                        cell77.setCellValue(cgpercent);
                    } else {
                        cell77.setCellValue(Float.parseFloat(cgpercent));
                    }

                    cell77.setCellStyle(backgroundstyle);
                    HSSFCell cell78 = row1.createCell((short) 8);
                    cell78.setCellValue(diff);
                    cell78.setCellStyle(backgroundstyle);
                    HSSFCell cell79 = row1.createCell((short) 9);
                    if ("NA".equals(diffpercent)) {
                        cell79.setCellValue(diffpercent);
                    } else {
                        cell79.setCellValue(Float.parseFloat(diffpercent));
                    }
                    cell79.setCellStyle(backgroundstyle);
                }
            }
            addFooter(sheet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Trend sheet for one monitor group over 12 periods of days, weeks or months. Rows 4-6 show
     * the run date, the period type and current period, the group name, an optional SLA target and
     * business hours; rows 11-22 list availability, downtime count and total downtime per period,
     * oldest first; chart images follow from row 30, each under a caption row.
     */
    public void availabilityTrendDowntimeReport(HSSFWorkbook wb, Map map) {
        try {
            String heading = (String) map.get("heading");
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.AvailabilityTrend&DowntimeReport.text"));
            // The patriarch is created once and passed to addHeader, so the logo and the chart
            // pictures are drawn through the same patriarch on this sheet.
            HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
            addHeader(sheet, heading, (short) 14, patriarch);
            HSSFPrintSetup ps = sheet.getPrintSetup();
            sheet.setAutobreaks(true);
            ps.setFitHeight((short) 1);
            ps.setFitWidth((short) 1);

            // Columns 5-8 hold the table and the chart span, so they get the wide 7000 setting.
            sheet.setColumnWidth((short) 5, (short) (7000));
            sheet.setColumnWidth((short) (6), (short) (7000));
            sheet.setColumnWidth((short) 7, (short) (7000));
            sheet.setColumnWidth((short) 8, (short) (7000));

            sheet.setColumnWidth((short) 9, (short) (4000));
            sheet.setColumnWidth((short) 10, (short) (4000));
            sheet.setColumnWidth((short) 11, (short) (4000));
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy,HH:mm:ss");
            Date resultdate = new Date();

            // Month abbreviations indexed by Calendar.MONTH, which is 0 for January.
            String[] strMonths = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
            HSSFCellStyle style = getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            getTableSubHeader();
            HSSFCellStyle boldstyle = getBoldStyle();
            HSSFCellStyle backgroundstyle = null;
            List alldata = (List) map.get("data");
            int alldatasize = alldata.size();
            // "time" must be present, since its equalsIgnoreCase calls below would throw on null.
            String TimePeriod = (String) map.get("time");
            String targetAvail = (String) map.get("targetAvail");
            String Bname = (String) map.get("Bname");
            // mgname ends up as the name at index 2 of the last HAI entry, or null when there is
            // none; index 3 must be non-null in every entry.
            String mgname = null;
            for (int g = 0; g < alldatasize; g++) {
                ArrayList a1 = (ArrayList) alldata.get(g);
                if ("HAI".equals(a1.get(3).toString())) {
                    mgname = a1.get(2).toString();
                }
            }
            HSSFRow daterow = sheet.createRow(4);
            HSSFCell cell32 = daterow.createCell((short) 6);
            cell32.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
            cell32.setCellStyle(boldstyle);
            HSSFCell cell33 = daterow.createCell((short) 7);
            cell33.setCellValue(sdf.format(resultdate));
            cell33.setCellStyle(getWhite());

            HSSFRow timerow = sheet.createRow(5);
            HSSFCell cell41 = timerow.createCell((short) 5);
            cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodinterval.text"));
            cell41.setCellStyle(boldstyle);
            HSSFCell cell42 = timerow.createCell((short) 6);
            cell42.setCellValue(FormatUtil.getString("am.weblogic.conversations.current"));
            cell42.setCellStyle(boldstyle);
            HSSFCell cell43 = timerow.createCell((short) 7);
            cell43.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
            cell43.setCellStyle(boldstyle);
            // The SLA label and value appear only when targetAvail is given, and the value is
            // shown followed by " %".
            if (targetAvail != null) {
                HSSFCell cell44 = timerow.createCell((short) 8);
                cell44.setCellValue(FormatUtil.getString("am.webclient.manager.sla.text"));
                cell44.setCellStyle(boldstyle);
            }
            if (!"oni".equals(Bname)) {
                HSSFCell cell412 = timerow.createCell((short) 9);
                cell412.setCellValue(FormatUtil.getString("am.webclient.reports.excel.businesshours.text"));
                cell412.setCellStyle(boldstyle);
            }

            HSSFRow valuerow = sheet.createRow(6);
            HSSFCell cell51 = valuerow.createCell((short) 5);
            cell51.setCellValue(TimePeriod);
            cell51.setCellStyle(getWhite());
            HSSFCell cell52 = valuerow.createCell((short) 6);

            String month1 = null;
            SimpleDateFormat sdf2 = null;
            // A month period shows the month abbreviation and year joined by "-"; any other period
            // shows today's date as dd-MM-yyyy.
            if (TimePeriod.equalsIgnoreCase("month")) {
                Calendar cal1 = Calendar.getInstance();

                month1 = strMonths[cal1.get(Calendar.MONTH)] + "-" + cal1.get(Calendar.YEAR);
                cell52.setCellValue(month1);

            } else {
                sdf2 = new SimpleDateFormat("dd-MM-yyyy");
                Date d1 = new Date();
                d1 = new Date(System.currentTimeMillis());
                cell52.setCellValue(sdf2.format(d1));
            }

            cell52.setCellStyle(getWhite());
            HSSFCell cell53 = valuerow.createCell((short) 7);
            cell53.setCellValue(mgname);
            cell53.setCellStyle(getWhite());
            if (targetAvail != null) {
                HSSFCell cell54 = valuerow.createCell((short) 8);
                cell54.setCellValue(targetAvail + " " + "%");
                cell54.setCellStyle(getWhite());
            }
            if (!"oni".equals(Bname)) {
                HSSFCell cell422 = valuerow.createCell((short) 9);
                cell422.setCellValue(Bname);
                cell422.setCellStyle(getWhite());
            }

            // Table titles sit in row 10, directly above the first period row.
            HSSFRow tableheading = sheet.createRow(10);
            HSSFCell cell61 = tableheading.createCell((short) 5);
            cell61.setCellValue(FormatUtil.getString("am.reporting.timeperiods.name"));
            cell61.setCellStyle(boldstyle);
            HSSFCell cell62 = tableheading.createCell((short) 6);
            cell62.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.availability.text"));
            cell62.setCellStyle(boldstyle);
            HSSFCell cell63 = tableheading.createCell((short) 7);
            cell63.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.downtimecount.text"));

            cell63.setCellStyle(boldstyle);
            HSSFCell cell64 = tableheading.createCell((short) 8);
            cell64.setCellValue(FormatUtil.getString("am.webclient.historydata.totaldown.text"));

            cell64.setCellStyle(boldstyle);
            int k = 11;
            // Row 29 carries an availability label in column 7, between the first caption row (28)
            // and the first chart (from row 30).
            HSSFRow graphheading = sheet.createRow(29);
            HSSFCell cell65 = graphheading.createCell((short) 7);
            cell65.setCellValue(FormatUtil.getString("am.reporting.admin.summarymail.coloumn.availibility"));
            // Three caption rows are always written at 28, 48 and 68, one per chart slot, each
            // repeating the group name and, unless Bname is "oni", the business hours.
            int r = 28;
            for (int i = 0; i < 3; i++) {
                HSSFRow imageheading = sheet.createRow((short) r);
                HSSFCell cell66 = imageheading.createCell((short) 5);
                cell66.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
                cell66.setCellStyle(boldstyle);
                HSSFCell cell67 = imageheading.createCell((short) 6);
                cell67.setCellValue(mgname);
                cell67.setCellStyle(getWhite());

                if (!"oni".equals(Bname)) {
                    HSSFCell cell68 = imageheading.createCell((short) 7);
                    cell68.setCellValue(FormatUtil.getString("am.webclient.reports.excel.businesshours.text"));
                    cell68.setCellStyle(boldstyle);
                }
                if (!"oni".equals(Bname)) {
                    HSSFCell cell69 = imageheading.createCell((short) 8);
                    cell69.setCellValue(Bname);
                    cell69.setCellStyle(getWhite());
                }
                r = r + 20;
            }
            // Only HAI entries produce rows. Their index 4 is a map from period keys "1" to "12"
            // to maps holding uptime, downcount and totaldowntime.
            for (int g = 0; g < alldatasize; g++) {
                ArrayList a1 = (ArrayList) alldata.get(g);

                String type = a1.get(3).toString();
                HashMap data = (HashMap) a1.get(4);
                if ("HAI".equals(type)) {
                    k = k + 1;
                    backgroundstyle = getGray40();
                } else if ("SUBGROUP".equals(type)) {
                    backgroundstyle = getGray25();
                } else {
                    backgroundstyle = getWhite();
                }
                backgroundstyle = getWhite();
                if ("HAI".equals(type)) {

                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                    Calendar cal = Calendar.getInstance();
                    Date d = new Date();
                    String month = null;
                    // Table rows start at 11 and z advances once per period, so the 12 periods
                    // fill rows 11-22.
                    int z = 11;
                    String uptime = "NA";
                    // For month periods the calendar starts 11 months back and moves forward one
                    // month per row, so the last row is the current month; for day and week
                    // periods it moves too but is never shown.
                    cal.add(Calendar.MONTH, -11);

                    // j counts down from 12 to 1 and is also the data key, so key 12 is the oldest
                    // period and key 1 the current one.
                    for (int j = 12; j > 0; j--) {
                        if (TimePeriod.equalsIgnoreCase("day")) {
                            // Day j lies j-1 days before now: j = 12 gives 11 * 86,400,000 =
                            // 950,400,000 ms, which fits in int. The week branch ends with a long
                            // factor because 11 weeks, 6,652,800,000 ms, would not.
                            d = new Date(System.currentTimeMillis() - (j - 1) * 24 * 60 * 60 * 1000);
                        } else if (TimePeriod.equalsIgnoreCase("week")) {
                            d = new Date(System.currentTimeMillis() - (j - 1) * 7 * 24 * 60 * 60 * 1000L);
                        } else {
                            month = strMonths[cal.get(Calendar.MONTH)] + "-" + cal.get(Calendar.YEAR);

                        }

                        HSSFRow row = sheet.createRow((short) (z++));
                        int key = j;

                        String keyName = key + "";
                        HashMap b1 = (HashMap) data.get(keyName);
                        // A missing key or field throws and ends the table; downcount must be
                        // integer text because it is stored as a numeric cell.
                        uptime = b1.get("uptime").toString();
        String downcount = b1.get("downcount").toString();
                        int i = Integer.parseInt(downcount);
                        String totaldowntime = b1.get("totaldowntime").toString();
                        AMLog.debug("The values in the Table are keyName : " + keyName + " uptime : " + uptime + " downcount  : " + i + " total downtime : " + totaldowntime);

                        if (!TimePeriod.equalsIgnoreCase("month")) {
                            CreateCell(sheet, row, (short) 5, sdf1.format(d), backgroundstyle);
                        } else {
                            CreateCell(sheet, row, (short) 5, month, backgroundstyle);
                        }
                        cal.add(Calendar.MONTH, 1);
                        if (!"NA".equals(uptime)) {
                            CreateCell(sheet, row, (short) 6, uptime, backgroundstyle);
                        } else {
                            CreateCell(sheet, row, (short) 6, uptime, backgroundstyle);
                        }
                        CreateIntCell(sheet, row, (short) 7, i, backgroundstyle);
                        CreateCell(sheet, row, (short) 8, totaldowntime, backgroundstyle);

                    }
                }
            }

            // Each image entry is a path containing "working" at least twice. The part after the
            // second occurrence, minus its first character, is taken relative to the
            // webnms.rootdir property: for "x/working/y/working/graphs/a.jpg" the split gives
            // "x/", "/y/" and "/graphs/a.jpg", and the file read is root/graphs/a.jpg.
            ArrayList images = (ArrayList) map.get("images");
            String graphpath;
            String[] grapharray;
            String fileName;
            String Root_Dir = System.getProperty("webnms.rootdir");
            int c1 = 5;
            int c2 = 9;
            int r1 = 30;
            int r2 = 45;
            for (int i = 0; i < images.size(); i++) {

                String graphs = (String) images.get(i);
                grapharray = graphs.split("working", 3);
                graphpath = grapharray[2];
                graphpath = graphpath.substring(1, graphpath.length());
                // Backslashes become forward slashes in both halves, so the joined path uses one
                // separator.
                graphpath = FormatUtil.replaceStringBySpecifiedString(graphpath, "\\", "/", 0);
                Root_Dir = FormatUtil.replaceStringBySpecifiedString(Root_Dir, "\\", "/", 0);
                fileName = Root_Dir + "/" + graphpath;
                // The picture file is the one AMSecurityUtil.getSecureFile returns for this name
                // under the web client folder setting.
                File picture = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.WEBCLIENT_FOLDER, fileName, true);
                byte[] pictureData = null;

                // The byte array is sized from the file length and filled by a single read call.
                long length = picture.length();
                pictureData = new byte[(int) length];

                FileInputStream pictureIn = null;
                try {
                    pictureIn = new FileInputStream(picture);
                    pictureIn.read(pictureData);
                } catch (Exception ex) {

                } finally {
                    if (pictureIn != null) {
                        pictureIn.close();
                    }
                }

                // Every picture is registered as JPEG, whatever the file holds.
                int index = wb.addPicture(pictureData, HSSFWorkbook.PICTURE_TYPE_JPEG);
                // The anchor runs from column 5 to column 9 and from row r1 to row r2; dy2 = 255
                // is the bottom edge of row r2 on HSSF's 0-255 row-offset scale, so the first
                // chart covers rows 30-45.
                HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, (short) 255, (short) c1, r1, (short) c2, r2);
                patriarch.createPicture(anchor, index);
                // MOVE_DONT_RESIZE keeps the chart's size when the rows or columns around it are
                // resized.
                anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
                c1 += 0;
                c2 += 0;
                // Each further chart goes 20 rows lower (50-65, then 70-85), two rows under the
                // next caption row; the column span stays 5-9.
                r1 += 20;
                r2 += 20;
            }
            addFooter(sheet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists polled values per monitor: the run date, the attribute name when the report covers a
     * single attribute, then for each monitor with data a name row, an attribute-name row when
     * there are many attributes, a title row and one row per collection time, in ascending time
     * order because the values sit in a TreeMap keyed by time.
     */
    public void getPollDataAttribute(HSSFWorkbook wb, Map map) //GENERATE POLL DATA REPORT
    {
        try
        {
            // The flag arrives as text; only "true", in any case, selects the many-attributes
            // layout, and null counts as false.
            boolean isManyAttributes = Boolean.parseBoolean((String)map.get("isManyAttributes"));
            HashMap outerDataMap = (HashMap)map.get("data");
            String heading = (String)map.get("heading");
            HSSFSheet  sheet= wb.createSheet(FormatUtil.getString("am.poll.data.schedule.report.text"));
            this.addHeader(sheet, heading, (short) 5);
            HSSFPrintSetup ps = sheet.getPrintSetup();
            sheet.setAutobreaks(true);
            ps.setFitHeight((short) 1);
            ps.setFitWidth((short) 1);
            SimpleDateFormat sdf1=new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            Date resultdate=new Date();
            sheet.setColumnWidth(1, 7000);
            sheet.setColumnWidth(2, 8000);
            sheet.setColumnWidth(3, 8000);
            HSSFCellStyle style = this.getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            HSSFCellStyle substyle = this.getTableSubHeader();
            HSSFCellStyle boldstyle = this.getBoldStyle();
            // The run date comes from "systime", which must be a non-null Date because it is
            // formatted below.
            resultdate = (Date)map.get("systime");
            HSSFRow timerow=sheet.createRow(5);
            HSSFCell cell51=timerow.createCell(1);

            cell51.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
            cell51.setCellStyle(boldstyle);

            HSSFRow valuerow=sheet.createRow(6);
            HSSFCell cell61=valuerow.createCell(1);
            cell61.setCellValue(sdf1.format(resultdate));
            cell61.setCellStyle(this.getWhite());
            if(!isManyAttributes)
            {
                HSSFCell cell52=timerow.createCell(2);
                cell52.setCellValue(FormatUtil.getString("Attribute"));
                cell52.setCellStyle(boldstyle);

                HSSFCell cell62=valuerow.createCell(2);
                cell62.setCellValue(FormatUtil.getString((String)map.get("attributeDisplayName")));
                cell62.setCellStyle(this.getWhite());
            }


            // An empty outer map ends with the no-data message at row 10 and no footer.
            if(outerDataMap.isEmpty()){
                HSSFRow emptyValueRow=sheet.createRow(10);
                HSSFCell cell91=emptyValueRow.createCell(1);
                cell91.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text")); //EMPTY
                cell91.setCellStyle(this.getWhite());
                return;
            }

            // A null unit becomes an empty string, so the value title below never shows "null".
            String unit = (String) map.get("unit");
            if(unit==null || unit.equals("")) { 
                unit = "";
            }
        
            Iterator it = outerDataMap.keySet().iterator();
            HashMap dataMap = null;
            TreeMap data = null;
            String displayName = null;
            // Monitor blocks start at row 10. For one attribute and two data points the name sits
            // on row 10, the title on 12, values on 13-14, and the next block starts at 18,
            // leaving three blank rows.
            int rowCount = 10;
            boolean isEmpty = true;
        
            while (it.hasNext()) //Each ResourceId
            {
                String resID = (String)it.next();
                dataMap = (HashMap)outerDataMap.get(resID);
                data = (TreeMap)dataMap.get("data");
                // A monitor whose TreeMap is empty takes no rows and leaves isEmpty unchanged.
                if(data.isEmpty()){
                    continue;
                }
                isEmpty = false;
                HSSFRow monitorNameRow=sheet.createRow((short)rowCount); //MONITOR NAME HEADING
                HSSFCell monitorNameRowCell=monitorNameRow.createCell(1);
                monitorNameRowCell.setCellValue(FormatUtil.getString("am.webclient.recent5alerts.columnheader.name")); //NAME
                monitorNameRowCell.setCellStyle(boldstyle);
                displayName = (String)dataMap.get("displayName");
                HSSFCell monitorNameValueRowCel2=monitorNameRow.createCell(2);
                monitorNameValueRowCel2.setCellValue(displayName); //VALUE
                monitorNameValueRowCel2.setCellStyle(this.getWhite());

                if(isManyAttributes)
                {
                    // The attribute-name row uses the row after the monitor name, pushing the rest
                    // of the block down by one.
                    rowCount = rowCount + 1;
                    HSSFRow attributeNameRow=sheet.createRow((short)rowCount); //ATTRIBUTE NAME HEADING
                    HSSFCell attributeNameRowCell=attributeNameRow.createCell(1);
                    attributeNameRowCell.setCellValue(FormatUtil.getString("am.reporttab.attributereport.name.text")); //NAME
                    attributeNameRowCell.setCellStyle(boldstyle);
                    displayName = FormatUtil.getString((String)dataMap.get("attributeName"));
                    HSSFCell attributeNameValueRowCel2=attributeNameRow.createCell(2);
                    attributeNameValueRowCel2.setCellValue(displayName); //VALUE
                    attributeNameValueRowCel2.setCellStyle(this.getWhite());
                }

                rowCount = rowCount + 2;

                HSSFRow headingRow=sheet.createRow((short)(rowCount)); //COLLECTION TIME HEADING
                HSSFCell headingRowCell1=headingRow.createCell(1);
                headingRowCell1.setCellValue(FormatUtil.getString("am.webclient.monitor.resin.GC.collectionTime"));
                headingRowCell1.setCellStyle(boldstyle);
                HSSFCell headingRowCell2=headingRow.createCell(2);
                headingRowCell2.setCellValue(FormatUtil.getString("table.heading.value")+" "+unit);
                headingRowCell2.setCellStyle(boldstyle);

                rowCount = rowCount + 1;

                data = (TreeMap)dataMap.get("data");
                Iterator dataIt = data.keySet().iterator();
                if(data.isEmpty()){
                    HSSFRow dataRow=sheet.createRow((short)rowCount);
                    HSSFCell dataRow1=dataRow.createCell(1);
                    dataRow1.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text")); //EMPTY
                    dataRow1.setCellStyle(this.getWhite());
                }
                else{
                    while(dataIt.hasNext()) // Each Collection Time and Value
                    {
                        // Keys must be Long epoch milliseconds and values Strings;
                        // SimpleDateFormat.format accepts the boxed number directly.
                        long collectedTime = (Long)dataIt.next();
                        String dataValue = (String)data.get(collectedTime);

                        HSSFRow dataRow=sheet.createRow((short)rowCount);
                        HSSFCell dataRow1=dataRow.createCell(1);
                        dataRow1.setCellValue(sdf1.format(collectedTime));
                        dataRow1.setCellStyle(this.getWhite());

                        HSSFCell dataRow2=dataRow.createCell(2);
                        dataRow2.setCellValue(dataValue);
                        dataRow2.setCellStyle(this.getWhite());

                        rowCount = rowCount + 1;
                    }
                }
                // Three rows are added after the last value, leaving three blank rows between
                // monitor blocks.
                rowCount = rowCount + 3;
            }
            // If every monitor was skipped, the no-data message goes to row 10 and the method
            // returns without a footer.
            if(isEmpty==true){ //OUTER DATAMAP IS NOT NULL BUT DATAMAP IS EMPTY
                HSSFRow emptyValueRow=sheet.createRow(10);
                HSSFCell cell91=emptyValueRow.createCell(1);
                cell91.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text")); //EMPTY
                cell91.setCellStyle(this.getWhite());
                return;
            }
            this.addFooter(sheet);

        }
        catch (Exception e)
        {
            e.printStackTrace(); 
        }
    }

    /**
     * Capacity planning sheet for one monitor with hourly rows: run date and period in rows 5-6,
     * two "#"-prefixed summary rows in rows 8-9, then from row 11 a table of date, time and one
     * column per attribute id, or a no-data message when the result map is empty.
     */
    public void capacityPlanningReportIndividualAttribute(HSSFWorkbook wb, Map map)
    {
        try{
            ArrayList attributeIDs = (ArrayList) map.get("attrids");

            String resourceType = (String) map.get("resourcetypename");
            String TimeConfig = (String) map.get("timeTitle");
            Properties attrNames  = (Properties) map.get("attrnames");
            String timeTitle = (String) map.get("categoryTitle");
            Properties reportProps = (Properties) map.get("reportprops");
            String state = (String) map.get("state");
            HashMap resultMap = (HashMap)map.get("resultmap");
            String heading = (String)map.get("heading");
            String CapacityPlanning=FormatUtil.getString("am.webclient.reports.emailpdf.filename.capacityplanning.text");
            HSSFSheet  sheet= wb.createSheet(CapacityPlanning);
            this.addHeader(sheet, heading, (short) 5);
            HSSFPrintSetup ps = sheet.getPrintSetup();
            sheet.setAutobreaks(true);
            ps.setFitHeight((short) 1);
            ps.setFitWidth((short) 1);
            SimpleDateFormat sdf1=new SimpleDateFormat("dd-MM-yyyy");
            Date resultdate=new Date();
            sheet.setColumnWidth(1, 7000);
            sheet.setColumnWidth(2, 8000);
            sheet.setColumnWidth(3, 8000);
            HSSFCellStyle style = this.getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            HSSFCellStyle substyle = this.getTableSubHeader();
            HSSFCellStyle boldstyle = this.getBoldStyle();
            ArrayList distime = (ArrayList) map.get("displaytime");
            // "systime" must be a non-null Date; it replaces the current time as the run date.
            resultdate = (Date)map.get("systime");
            String TimePeriod = (String) map.get("period");
            HSSFRow timerow=sheet.createRow(5);
            HSSFCell cell41=timerow.createCell(1);

            cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
            cell41.setCellStyle(boldstyle);

            HSSFCell cell42=timerow.createCell(2);
            cell42.setCellValue(FormatUtil.getString("am.capacityplanning.reports.excel.period"));
            cell42.setCellStyle(boldstyle);
            HSSFRow valuerow=sheet.createRow(6);
            HSSFCell cell51=valuerow.createCell(1);
            cell51.setCellValue(sdf1.format(resultdate));
            cell51.setCellStyle(this.getWhite());
            HSSFCell cell52=valuerow.createCell(2);
            cell52.setCellValue(TimePeriod);
            cell52.setCellStyle(this.getWhite());

            HSSFRow commentRow1= sheet.createRow(8);
            HSSFCell cell81=commentRow1.createCell(1);
            cell81.setCellValue("#"+FormatUtil.getString("am.reporttab.vmreports.monitorname"));
            cell81.setCellStyle(substyle);
            HSSFCell cell82=commentRow1.createCell(2);
            cell82.setCellValue("#"+resourceType);
            cell82.setCellStyle(substyle);
            HSSFRow commentRow2= sheet.createRow(9);
            HSSFCell cell91=commentRow2.createCell(1);
            cell91.setCellValue("#"+timeTitle);
            cell91.setCellStyle(substyle);
            ArrayList calculatedTime = (ArrayList)map.get("calculatedTime");
            // The first entry of calculatedTime is a colour name: "red", in any case, marks the
            // monitor as undersized, and any other value as not undersized.
            String color = (String)calculatedTime.get(0);
            String status = FormatUtil.getString("am.vmreports.capacityplanning.undersized.no");
            if(color.equalsIgnoreCase("red")){
                status =FormatUtil.getString("am.vmreports.capacityplanning.undersized.yes");
            }

            HSSFCell cell92=commentRow2.createCell(2);
            cell92.setCellValue("#"+status);
            cell92.setCellStyle(substyle);
            // A null or empty result map gives only the no-data message at row 11.
            if(resultMap!=null && resultMap.size()>0) {
                HSSFRow tableRow11 = sheet.createRow(11);
                HSSFCell cell11=tableRow11.createCell(1);
                cell11.setCellValue(FormatUtil.getString("am.vmreports.capacityplanning.hourlydetails.date"));
                cell11.setCellStyle(substyle);
                HSSFCell cell12=tableRow11.createCell(2);
                cell12.setCellValue(FormatUtil.getString("am.vmreports.capacityplanning.hourlydetails.time"));
                cell12.setCellStyle(substyle);

                HSSFCell cell13=tableRow11.createCell(3);
                cell13.setCellValue(timeTitle);
                cell13.setCellStyle(substyle);

                // Attribute columns start at column 3, each 8000 wide and titled with the
                // attrNames entry for the attribute id.
                Iterator iter = attributeIDs.iterator();
                for(int i=0;i<attributeIDs.size();i++){
                    sheet.setColumnWidth((short)(i+3), 8000);
                    HSSFCell tablecell = tableRow11.createCell((short) (i + 3));
                    String attID = (String)attributeIDs.get(i);
                    tablecell.setCellValue(attrNames.getProperty(attID));
                    tablecell.setCellStyle(substyle);
                }

                // Rows start at 12 and follow the map's iteration order; each key is epoch
                // milliseconds as text, shown as a date in column 1 and an hour such as "9:00" in
                // column 2.
                Iterator iter1=resultMap.keySet().iterator();
                SimpleDateFormat ft = new SimpleDateFormat ("MMM d,yyyy");
                SimpleDateFormat ftHour = new SimpleDateFormat("H:mm");
                for(int i=0; i<resultMap.size(); i++)
                {
                    HSSFRow Datarow= sheet.createRow((short)(i+12));
                    String date = (String)iter1.next();
                    Long dateLong = Long.parseLong(date);
                    String day = ft.format(dateLong);
                    Properties valueProps=(Properties)resultMap.get(date);
                    String hour = ftHour.format(dateLong);
                    HSSFCell Datacell1=Datarow.createCell(1);
                    Datacell1.setCellStyle(substyle);
                    Datacell1.setCellValue(day);
                    HSSFCell Datacell2=Datarow.createCell(2);
                    Datacell2.setCellStyle(substyle);
                    Datacell2.setCellValue(hour);

                    for(int k=0;k<attributeIDs.size();k++){
                        String attribute = (String) attributeIDs.get(k);
                        // Each value is read from the row's Properties under the attribute id plus
                        // "_csv"; a missing one gives null, which POI stores as a blank cell.
                        String value = valueProps.getProperty(attribute+"_csv");
                        HSSFCell Datacell3=Datarow.createCell((short)(k+3));
                        Datacell3.setCellStyle(substyle);
                        Datacell3.setCellValue(value);
                    }
                }
            }
            else{
                // Column 1 is widened to 25000 so the no-data message shows on one line.
                sheet.setColumnWidth(1,25000);
                HSSFRow valuerow1=sheet.createRow(11);
                HSSFCell cellnew=valuerow1.createCell(1);
                cellnew.setCellValue(FormatUtil.getString("customreport.nodata.time"));
                cellnew.setCellStyle(boldstyle);
            }
            this.addFooter(sheet);

        }
        catch (Exception ex)
        {
            ex.printStackTrace(); 
        }
    }

    /**
     * Disk capacity planning sheet: run date and period in rows 5-6, then a disk, category and
     * utilization table with titles in row 9 and data from row 11. It has no try block, so an
     * exception reaches generateExcelReport, which prints it and sends no workbook.
     */
    public void capacityPlanningDisk(HSSFWorkbook wb, Map map)
    {
        String resourceType = (String) map.get("resourcetypename");
        String categoryTitle = (String) map.get("categoryTitle");
        String TimeConfig = (String) map.get("timeTitle");
        String timeTitle = (String) map.get("categoryTitle");
        // A TreeMap keyed by resource-id strings, so disks are listed in string order, where "10"
        // sorts before "9".
        TreeMap resultMap = (TreeMap)map.get("resultMap");
        String disk = FormatUtil.getString("am.webclient.hostResource.servers.disk");
        String diskUtilization = FormatUtil.getString("am.webclient.hostResource.servers.diskutil");

        String heading = (String)map.get("heading");
        String headerCondition = (String)map.get("headerCondition");
        String CapacityPlanning=FormatUtil.getString("am.webclient.reports.emailpdf.filename.capacityplanning.text");
        HSSFSheet  sheet= wb.createSheet(CapacityPlanning);
        this.addHeader(sheet, heading, (short) 5);
        HSSFPrintSetup ps = sheet.getPrintSetup();
        sheet.setAutobreaks(true);
        ps.setFitHeight((short) 1);
        ps.setFitWidth((short) 1);
        sheet.setColumnWidth(1, 7000);
        sheet.setColumnWidth(2, 8000);
        sheet.setColumnWidth(3, 8000);
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
        Date resultdate=new Date();
        HSSFCellStyle style = this.getTableHeader();
        style.setAlignment(HorizontalAlignment.CENTER);
        HSSFCellStyle substyle = this.getTableSubHeader();
        HSSFCellStyle boldstyle = this.getBoldStyle();
        ArrayList distime = (ArrayList) map.get("displaytime");
        resultdate = (Date)map.get("systime");
        String TimePeriod = (String) map.get("period");
        HSSFRow timerow=sheet.createRow(5);
        HSSFCell cell41=timerow.createCell(1);
        cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
        cell41.setCellStyle(boldstyle);
        HSSFCell cell42=timerow.createCell(2);
        cell42.setCellValue(FormatUtil.getString("am.capacityplanning.reports.excel.period"));
        cell42.setCellStyle(boldstyle);
        HSSFRow valuerow=sheet.createRow(6);
        HSSFCell cell51=valuerow.createCell(1);
        cell51.setCellValue(sdf1.format(resultdate));
        cell51.setCellStyle(this.getWhite());
        HSSFCell cell52=valuerow.createCell(2);
        cell52.setCellValue(TimePeriod);
        cell52.setCellStyle(this.getWhite());

        // Row 10 stays blank between the titles and the first disk row.
        if(resultMap!=null && resultMap.size()>0) {
            HSSFRow valuerow1=sheet.createRow(9);
            HSSFCell cell81=valuerow1.createCell(1);
            cell81.setCellValue(disk);
            cell81.setCellStyle(boldstyle);
            HSSFCell cell82=valuerow1.createCell(2);
            cell82.setCellValue(categoryTitle);
            HSSFCell cell83=valuerow1.createCell(3);
            cell83.setCellValue(diskUtilization);

            Iterator it = resultMap.keySet().iterator();

            int rowCount=11;
            while(it.hasNext())
            {
                String resid = (String) it.next();
                HashMap row = (HashMap)resultMap.get(resid);
                String diskName = (String) row.get("displayname");
                String status = (String) row.get("status");
                String color = (String) row.get("color");
                String value = (String) row.get("value");
                String totalDiskSize = (String)row.get("totalDiskSize");
                // The data cells in this table are left without a style.
                HSSFRow dataValueRow=sheet.createRow((short)rowCount);
                HSSFCell cell1=dataValueRow.createCell(1);
                cell1.setCellValue(diskName);
                HSSFCell cell2=dataValueRow.createCell(2);
                cell2.setCellValue(status);
                // The utilization cell joins the value, a space, the FormatUtil.getString
                // total-size label and the size plus " MB": value "80" and size "512000" give "80
                // " + label + "512000 MB", with no space between label and size.
                value = value +" "+ FormatUtil.getString("am.capacityplanning.configdata.totaldisksize")+(totalDiskSize+" MB");
                HSSFCell cell3=dataValueRow.createCell(3);
                cell3.setCellValue(value);
                rowCount++;
            }
        }
        else{
            sheet.setColumnWidth(1,25000);
            HSSFRow valuerow1=sheet.createRow(9);
            HSSFCell cell81=valuerow1.createCell(1);
            cell81.setCellValue(FormatUtil.getString("customreport.nodata.time"));
            cell81.setCellStyle(boldstyle);
        }
    }

    /**
     * Capacity planning sheet for many monitors: label and value rows at 5-6, a table title in row
     * 9 and one row per monitor from row 11 holding the name, an optional host, the undersized
     * status, one composed text cell per attribute and a quoted note, or a no-data message when
     * the result map is empty.
     */
    public void capacityPlanningReport(HSSFWorkbook wb, Map map){
        try{
            ArrayList attributeids = (ArrayList)map.get("attrids");
            Boolean parentHostPresent=(Boolean)map.get("parentHostPresent");
			String resourceType=(String)map.get("resourcetypename");
            String categoryTitle=(String)map.get("categoryTitle");
            Properties reportProps   = (Properties)map.get("reportprops");
            Properties attrNames    = (Properties) map.get("attrnames");
            LinkedHashMap<String,Properties> resultMap   = (LinkedHashMap)map.get("resultmap");
            String heading = (String)map.get("heading");
            int i =0;
            int j=0;
            int k=0;
            HashMap configurationMap =(HashMap)map.get("configurationMap");
            // Logs the configuration map at debug level before the sheet is built.
            AMLog.debug(configurationMap+"==configurationMap in excel");
            String CapacityPlanning = FormatUtil.getString("am.webclient.reports.emailpdf.filename.capacityplanning.text");
            HSSFSheet sheet = wb.createSheet(CapacityPlanning);
            addHeader(sheet,heading,(short)5);
            HSSFPrintSetup ps=sheet.getPrintSetup();
            sheet.setAutobreaks(true);
            ps.setFitHeight((short)1);
            ps.setFitWidth((short)1);
            sheet.setColumnWidth(1,(7000));
            sheet.setColumnWidth(2,(8000));
            sheet.setColumnWidth(3,(8000));
            SimpleDateFormat sdf1       = new SimpleDateFormat("dd-MM-yyyy");
            Date resultdate         = new Date();
            HSSFCellStyle style         = getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            getTableSubHeader();
            HSSFCellStyle boldstyle=getBoldStyle();
            ArrayList distime               = (ArrayList)map.get("displaytime");
            resultdate                      = (Date)map.get("systime");
            String TimePeriod               = (String)map.get("period");

            HSSFRow timerow = sheet.createRow(5);
            HSSFCell cell41 = timerow.createCell(1);
            cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
            cell41.setCellStyle(boldstyle);
            HSSFCell cell42=timerow.createCell(2);
            cell42.setCellValue(FormatUtil.getString("am.capacityplanning.reports.excel.period"));
            cell42.setCellStyle(boldstyle);
            // Optional business-hour, monitor-group and maintenance-rule labels fill columns from
            // 3 in that order, each only when its map value is non-null. The value row below
            // advances its own counter under the same conditions, so each value sits under its
            // label; with only mgName and ruleName set they use columns 3 and 4.
            short cellCount0=3;//report-variable part
            String bRuleName=(String)map.get("bRuleName");
            if(bRuleName!=null){
                HSSFCell cell43=timerow.createCell(cellCount0);
                ++cellCount0;
                cell43.setCellValue(FormatUtil.getString("am.webclient.businesshour.title.text"));
                cell43.setCellStyle(boldstyle);
            }
            String mgName=(String)map.get("mgName");
            if(mgName!=null){
                HSSFCell cell44=timerow.createCell(cellCount0);
                ++cellCount0;
                cell44.setCellValue(FormatUtil.getString("am.webclient.monitorgroup"));
                cell44.setCellStyle(boldstyle);
            }
            String ruleName=(String)map.get("ruleDisplayName");
            if(ruleName!=null) {
                 HSSFCell cell44=timerow.createCell(cellCount0);
                cell44.setCellValue(FormatUtil.getString("am.webclient.maintenance.rulename"));
                cell44.setCellStyle(boldstyle);
            }

            HSSFRow valuerow = sheet.createRow(6);
            HSSFCell cell51 = valuerow.createCell(1);
            cell51.setCellValue(sdf1.format(resultdate));
            cell51.setCellStyle(getWhite());
            HSSFCell cell52=valuerow.createCell(2);
            cell52.setCellValue(TimePeriod);
            cell52.setCellStyle(getWhite());
            short cellCount = 3;//report-variable part
            if(bRuleName!=null){
                HSSFCell cell53=valuerow.createCell(cellCount);
                ++cellCount;
                cell53.setCellValue(bRuleName);
                cell53.setCellStyle(boldstyle);
            }
            if(mgName!=null){
                sheet.setColumnWidth(cellCount,8000);
                HSSFCell cell54=valuerow.createCell(cellCount);
                ++cellCount;
                cell54.setCellValue(mgName);
                cell54.setCellStyle(boldstyle);
            }
            if(ruleName!=null){
                sheet.setColumnWidth(cellCount,8000);
                HSSFCell cell55=valuerow.createCell(cellCount);
                cell55.setCellValue(ruleName);
                cell55.setCellStyle(boldstyle);
            }
            // Default name and host column labels, replaced for the two virtual-machine resource
            // types, which are matched ignoring case.
            String monitorName =  FormatUtil.getString("am.reporttab.oversizedvm.heading.text");
            String hostname = FormatUtil.getString("am.reporttab.undersizedvm.hostname.text");
			if(resourceType.equalsIgnoreCase("Hyper-V Virtual Machine")){
                monitorName =  FormatUtil.getString("Virtual Machine");
                hostname = FormatUtil.getString("Hyper-V-Server");
			}
            if(resourceType.equalsIgnoreCase("Virtual Machine")){
                monitorName =  FormatUtil.getString("Virtual Machine");
                hostname = FormatUtil.getString("VMWARE Server");
            }
            if(resultMap!=null&&resultMap.size()>0){
            HSSFRow valuerow1 = sheet.createRow(9);
            HSSFCell cell81 = valuerow1.createCell(1);
            cell81.setCellValue(monitorName);
            cell81.setCellStyle(boldstyle);
            int cellPosition=2;
            // parentHostPresent must be non-null. When true the host title takes column 2 and the
            // category moves to column 3, with attributes right after it.
            if(parentHostPresent){
            	HSSFCell cell82 = valuerow1.createCell(2);
                cell82.setCellValue(hostname);
                cell82.setCellStyle(boldstyle);
                cellPosition=3;
            }
           
            HSSFCell cell83 = valuerow1.createCell((short)cellPosition);
            cell83.setCellValue(categoryTitle);
            cell83.setCellStyle(boldstyle);
            int cellcount= cellPosition+1;
            String attId = "";
            String attrName1="";
            // Each attribute column is 6000 wide, or 8000 when its title is longer than 26
            // characters.
            for(int k1=0;k1<attributeids.size();k1++)
            {
                attId = (String)attributeids.get(k1);
                attrName1 =  attrNames.getProperty(attId);
                HSSFCell cell15 = valuerow1.createCell((short)cellcount);
                cell15.setCellStyle(boldstyle);
                sheet.setColumnWidth((short)cellcount,(6000));
                if(attrName1.length()>26){
                sheet.setColumnWidth((short)cellcount,(8000));
                }
                cellcount++;
                cell15.setCellValue(attrName1);

            }
            // The notes title goes in the column after the last attribute.
            HSSFCell cell93 = valuerow1.createCell((short)cellcount);
            cell93.setCellStyle(boldstyle);
            cell93.setCellValue(FormatUtil.getString("am.vmreports.capacityplanning.notes"));
            // Rows follow the LinkedHashMap's values in insertion order.
            Iterator it1 = resultMap.values().iterator();
            // Row i+k: i stays 11 and k counts every map entry, null ones included, so a null
            // entry leaves a blank row.
            i =11;
            k=0;

            j=0;
            int m=0;

            while(it1.hasNext())
            {

                Properties props=(Properties)it1.next();
                j      = 1;
                HSSFCell cellData1;
                HSSFCell cellDataAttribute1;
                int n  = 0;
                String value     = "";
		String cpuDetails="";
		String memDetails="";		
		String diskDetails="";
		if(props!=null)
                {
					String resName         = props.getProperty("ResourceName");
					String resourceID = props.getProperty("ResourceID");
					String ColorResID=props.getProperty("unicolor");
					String Hostname="";
					String status=FormatUtil.getString("am.vmreports.capacityplanning.undersized.no");
					// "unicolor" must be present; "red", in any case, marks the row as undersized.
					if(ColorResID.equalsIgnoreCase("red"))
					{
					     status=FormatUtil.getString("am.vmreports.capacityplanning.undersized.yes");
					}
                    // The cast applies only to i, and k is then added in int arithmetic, so the
                    // row index is simply 11 + k.
                    HSSFRow valuerowTable = sheet.createRow((short)i+k);
                    cellData1 = valuerowTable.createCell((short)j);
                    cellData1.setCellValue(resName);
                    cellData1.setCellStyle(boldstyle);
					// m is the offset from column j = 1 for the next cell. With a host, the layout
					// is name 1, host 2, status 3 and attributes from 4; with two attributes the
					// note goes to 6, matching the title row.
					m=1;
					if(parentHostPresent)
					{
						 Hostname = props.getProperty("HostName");
						HSSFCell cellData2 = valuerowTable.createCell((short)(j+m++));
						cellData2.setCellStyle(boldstyle);
						cellData2.setCellValue(Hostname);
					}
                    HSSFCell cellData3 = valuerowTable.createCell((short)(j+m++));
                    cellData3.setCellValue(status);
                    cellData3.setCellStyle(boldstyle);
                    for(n = 0;n<attributeids.size();n++)
                    {
						
						cpuDetails="";
						memDetails="";
                 		diskDetails="";
                        String attid     = (String)attributeids.get(n);
                        String cond      = "";
						HashMap innerMap=null;
                        String unit     = "";
						 value     =props.getProperty(attid+"_value");					
						 unit    =attrNames.getProperty(attid+"_units");
                        cond    =reportProps.getProperty(attid+"conditionalexpression");
						String attrName =    attrNames.getProperty(attid);
						// The attribute text is the FormatUtil.getString template filled with
						// value, attribute name, condition and unit, in that order. Configuration
						// details are then appended for id "1" (processors and speed), "2"
						// (memory) and "3" (disk size and affected-disk text), skipping any detail
						// whose value is "unknown".
						StringBuilder rowValueBuilder = new StringBuilder(FormatUtil.getString("am.reporttab.capacityplanning.attributevalue",new String[]{value,attrName,cond,unit}));
						// Details are added only when both the configuration map and the row's
						// ResourceID exist; the map must then hold an entry for that id.
						if(configurationMap!=null&&resourceID!=null){
							innerMap=(HashMap)configurationMap.get(resourceID);
							if(attid.equals("1")&&innerMap.get("size")!=null){							
								String size=(String)innerMap.get("size");
								
								if(!size.equalsIgnoreCase("unknown"))
									cpuDetails=FormatUtil.getString("am.capacityplanning.configdata.processors")+" "+innerMap.get("size")+" ";
							}
							if(attid.equals("1")&&innerMap.get("speed")!=null){
								String speed=(String)innerMap.get("speed");
								
								if(!speed.equalsIgnoreCase("unknown")){
									if(!cpuDetails.equals(""))
										cpuDetails+=FormatUtil.getString("am.capacityplanning.configdata.speed")+" "+innerMap.get("speed")+" "+FormatUtil.getString("MHz");
									else
										cpuDetails+=","+FormatUtil.getString("am.capacityplanning.configdata.speed")+" "+innerMap.get("speed")+" "+FormatUtil.getString("MHz");
								}
							}
							if(attid.equals("1"))
								rowValueBuilder.append(" ").append(cpuDetails);	
							if(attid.equals("2")&&innerMap.get("memory")!=null)
							{
							    String memory=(String)innerMap.get("memory");
								if(!memory.equalsIgnoreCase("unknown")){
							    memDetails=FormatUtil.getString("am.capacityplanning.configdata.total.physical.memory")+" "+innerMap.get("memory")+" "+FormatUtil.getString("MB");
								rowValueBuilder.append(" ").append(memDetails);
								}
							}							
							if(attid.equals("3")&&innerMap.get("disk")!=null)
							{
								String diskSize=(String)innerMap.get("disk");
								if(!"unknown".equalsIgnoreCase(diskSize)){//Do not display for unknown disk size
	                                diskDetails=FormatUtil.getString("am.capacityplanning.configdata.totaldisksize")+" "+diskSize+" "+FormatUtil.getString("MB");
								    rowValueBuilder.append(" ").append(diskDetails);
								}
                                // The affected-disk text is appended with the category title after
                                // it, whether or not the disk size was known.
                                if(props.containsKey("affectedDiskText")){//append for disk
									rowValueBuilder.append(" ").append(props.get("affectedDiskText")).append(" ").append(categoryTitle);
								}
							}
						}
                        cellDataAttribute1 = valuerowTable.createCell((short)(j+m++));
						value=rowValueBuilder.toString();
						// The width applies to the column of the cell just created (j+m-1): 12000,
						// or 16000 when the text is longer than 45 characters.
						sheet.setColumnWidth((short)(j+(m-1)),(12000));
						if(rowValueBuilder.length()>45){
                        sheet.setColumnWidth((short)(j+(m-1)),(16000));
                        }
                        cellDataAttribute1.setCellValue(value);         
                        cellDataAttribute1.setCellStyle(boldstyle);
                    }
					String comment="";
                    HSSFCell cellDataAttribute = valuerowTable.createCell((short)((j+m++)));
                    // "comment" must be present; a non-empty note is wrapped in double quotes and
                    // its column is sized by the same 45-character rule.
                    comment = props.getProperty("comment");
                    sheet.setColumnWidth((short)(j+(m-1)),(12000));
					if(comment.length()>45){
						sheet.setColumnWidth((short)(j+(m-1)),(16000));
					}
                    if(!comment.equalsIgnoreCase("")){
						cellDataAttribute.setCellValue("\""+comment+"\"");         
					}else{
						cellDataAttribute.setCellValue("");
					}
                    cellDataAttribute.setCellStyle(boldstyle);
                }
				k++;	
            }
            } else{
                // Column 1 is widened to 25000 so the no-data message stays on one line.
                sheet.setColumnWidth((short)(1),(25000));
                HSSFRow valuerow1 = sheet.createRow(9);
                HSSFCell cell81 = valuerow1.createCell(1);
                cell81.setCellValue(FormatUtil.getString("customreport.nodata.time"));
                cell81.setCellStyle(boldstyle);
            }
            addFooter(sheet);
      }catch(Exception ex){
          ex.printStackTrace();
      }
    }

    /**
     * Availability over the last 13 periods per monitor group: 12 numbered periods plus the
     * current one in columns 2-14, each period's display time under its title, and one numeric row
     * per HAI entry from row 12.
     */
    public void availabilityTrendReport(HSSFWorkbook wb, Map map){
        try{
            String heading = (String)map.get("heading");
            int i          = 0;
            int j          = 0;
            int k          = 0;
            int g =0;
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.emailpdf.filename.availabilitytrend.text"));
            addHeader(sheet,heading,(short)14);
            HSSFPrintSetup ps=sheet.getPrintSetup();
            sheet.setAutobreaks(true);
            ps.setFitHeight((short)1);
            ps.setFitWidth((short)1);
//excel width starts here
            sheet.setColumnWidth(1,(9000));
            sheet.setColumnWidth(2,(4000));
            sheet.setColumnWidth(3,(4000));
            sheet.setColumnWidth(4,(4000));
            sheet.setColumnWidth(5,(4000));
            sheet.setColumnWidth(6,(4000));
            sheet.setColumnWidth(7,(4000));
            sheet.setColumnWidth(8,(4000));
            sheet.setColumnWidth(9,(4000));
            sheet.setColumnWidth(10,(4000));
            sheet.setColumnWidth(11,(4000));
            sheet.setColumnWidth(12,(4000));
            sheet.setColumnWidth(13,(4000));
            sheet.setColumnWidth(14,(4000));
            SimpleDateFormat sdf        = new SimpleDateFormat("dd-MM-yy,HH:mm");
            Date resultdate         = new Date();
            HSSFCellStyle style         = getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            getTableSubHeader();
            HSSFCellStyle boldstyle=getBoldStyle();
            HSSFCellStyle backgroundstyle   = null;
            List alldata                    = (List)map.get("data");
            ArrayList distime               = (ArrayList)map.get("displaytime");
            int alldatasize                 = alldata.size();
            String TimePeriod               = (String)map.get("time");
            String Bname                    = (String)map.get("Bname");
            // Period type and run date go in columns 2-3, and, unless Bname is "oni", the business
            // hours in column 5.
            HSSFRow timerow = sheet.createRow(4);//setting up period details
            HSSFCell cell41 = timerow.createCell(2);
            cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodinterval.text"));
            cell41.setCellStyle(boldstyle);
            HSSFCell cell42=timerow.createCell(3);
            cell42.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
            cell42.setCellStyle(boldstyle);
            if(!("oni").equals(Bname)){
                HSSFCell cell412 = timerow.createCell(5);
                cell412.setCellValue(FormatUtil.getString("am.webclient.reports.excel.businesshours.text"));
                cell412.setCellStyle(boldstyle);
            }
            HSSFRow valuerow = sheet.createRow(5);
            HSSFCell cell51 = valuerow.createCell(2);
            cell51.setCellValue(TimePeriod);
            cell51.setCellStyle(getWhite());
            HSSFCell cell52=valuerow.createCell(3);
            cell52.setCellValue(sdf.format(resultdate));
            cell52.setCellStyle(getWhite());
            if(!("oni").equals(Bname)){
                HSSFCell cell422 = valuerow.createCell(5);
                cell422.setCellValue(Bname);
                cell422.setCellStyle(boldstyle);
            }

            // Titles number the periods 12 down to 1 from column 2, then the current period in
            // column 14.
            HSSFRow row = sheet.createRow(8);//setting up period value headers
            CreateCell(sheet,row,(short)1,FormatUtil.getString("am.webclient.common.util.MGSTR"), style);
            CreateCell(sheet,row,(short)2,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"12"}),style);
            CreateCell(sheet,row,(short)3,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"11"}), style);
            CreateCell(sheet,row,(short)4,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"10"}), style);
            CreateCell(sheet,row,(short)5,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"9"}), style);
            CreateCell(sheet,row,(short)6,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"8"}), style);
            CreateCell(sheet,row,(short)7,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"7"}), style);
            CreateCell(sheet,row,(short)8,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"6"}), style);
            CreateCell(sheet,row,(short)9,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"5"}), style);
            CreateCell(sheet,row,(short)10,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"4"}), style);
            CreateCell(sheet,row,(short)11,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"3"}), style);
            CreateCell(sheet,row,(short)12,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"2"}), style);
            CreateCell(sheet,row,(short)13,FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"1"}), style);
            CreateCell(sheet,row,(short)14,FormatUtil.getString("am.webclient.common.current.text"), style);

            HSSFRow distimerow = sheet.createRow(9);//setting up display time headers
            CreateCell(sheet,distimerow,(short)1,FormatUtil.getString("Time Periods"), boldstyle);
            // distime must hold 13 entries; index 12 goes to column 2 and index 0 to column 14,
            // matching the titles above.
            for(i=12,j=2;i>=0;i--,j++){
                String timetodisplay=distime.get(i).toString();
                CreateCell(sheet,distimerow,(short)j,timetodisplay,getWhite());
            }

            // Rows 10 and 11 are empty cells in the header style across columns 1-14.
            HSSFRow row10 = sheet.createRow(10);
            for(int j1=1;j1<15;++j1){
                CreateCell(sheet, row10, (short)j1, "", style);
            }
            HSSFRow row11 = sheet.createRow(11);
            for(int j1=1;j1<15;++j1){
                CreateCell(sheet, row11, (short)j1, "", style);
            }
            // k is the last used row, and each HAI entry pre-increments it, so data starts at row
            // 12.
            k=11;//starting the loop
            for(g=0;g<alldatasize;++g){

                ArrayList a1=(ArrayList)alldata.get(g);
                String mgname = a1.get(2).toString();
                String type = a1.get(3).toString();
                HashMap data= (HashMap)a1.get(4);
                if(("HAI").equals(type)){
                    k++;
                    backgroundstyle = getGray40();
                }else if(("SUBGROUP").equals(type)){
                    backgroundstyle = getGray25();
                }else{
                    backgroundstyle = getWhite();
                }
                backgroundstyle = getWhite();
                if(("HAI").equals(type)){
                    HSSFRow row1 = sheet.createRow((short)k);
                    CreateCell(sheet, row1, (short)1, mgname, backgroundstyle);//display name
                    
                    int j1;
                    // Column j1 reads data key j+1: column 2 reads "13" under title 12 and column
                    // 14 reads "1" under the current-period title, so data must hold keys "1" to
                    // "13".
                    for(j=12,j1=2;j>=0;j--,j1++){
                        int key = j+1;
                        String keyName="" + key;
                        String uptime=data.get(keyName).toString();
                        // "NA" stays text; other values must parse as floats and are stored as
                        // numbers.
                        if(("NA").equals(uptime)){
                            CreateCell(sheet, row1, (short)j1, uptime ,backgroundstyle);

                        }else{
                            CreateFloatCell(sheet, row1,(short)j1,Float.parseFloat(uptime), backgroundstyle);
                        }
                    }
                } 
            }
            addFooter(sheet);
      }catch(Exception ex){
          ex.printStackTrace();
      }
    }

    /**
     * Outage details per monitor group: legend, outage times and business hours in rows 4-5, a
     * two-level title in rows 8-9, a spacer at row 10, then from row 11 one row per downtime
     * record, the first row of each group carrying the group name in grey.
     */
    public void availabilitySnapshotReport(HSSFWorkbook wb,Map map)
    {    	
    	try{
    		
    		String heading =(String)map.get("heading");
    		HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.excel.statusreport.text"));
    		addHeader(sheet,heading,(short)9);
    		HSSFPrintSetup ps = sheet.getPrintSetup();
			
            sheet.setAutobreaks(true);
            ps.setFitHeight((short)1);
            ps.setFitWidth((short)1);
            sheet.setColumnWidth(0,1000);
    		sheet.setColumnWidth(1,6000);
    		sheet.setColumnWidth(2,4000);
    		sheet.setColumnWidth(4,4000);
    		sheet.setColumnWidth(6,4700);
    		sheet.setColumnWidth(7,4700);
    		sheet.setColumnWidth(8,5000);
    		sheet.setColumnWidth(9,8000);
    		
    		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
    		Date dt = new Date();
    		HSSFCellStyle style = getTableHeader();
    		style.setAlignment(HorizontalAlignment.CENTER);
			getTableSubHeader();
			HSSFCellStyle boldstyle = getBoldStyle();
			HSSFCellStyle backgroundstyle =null;
			
			
			List alldata = (List)map.get("data");
			int alldatasize = alldata.size();
			Properties timeprops = (Properties)map.get("timeprops");
					
			// The "from" and "to" values from timeprops are shown exactly as given in row 5.
			String fromtime = timeprops.getProperty("from");
			String totime = timeprops.getProperty("to");
			String Bname = (String)map.get("Bname");
						
			HSSFRow timerow = sheet.createRow(4);
			CreateCell(sheet,timerow,(short)8,FormatUtil.getString("am.webclient.reports.excel.Outagestarttime.text"),boldstyle);
			CreateCell(sheet,timerow,(short)9,FormatUtil.getString("am.webclient.reports.excel.Outageendtime.text"),boldstyle);
			if(!"oni".equals(Bname))
			{
				CreateCell(sheet,timerow,(short)7,FormatUtil.getString("am.webclient.reports.excel.businesshours.text"),boldstyle);
			}// No I18N
			CreateCell(sheet,timerow,(short)1,FormatUtil.getString("am.webclient.reports.excel.legend.text"),boldstyle);	// Legend
			CreateCell(sheet,timerow,(short)2,"",boldstyle);	// No II8N   
			
			HSSFRow timerow1 = sheet.createRow(5);
			CreateCell(sheet,timerow1,(short)8,fromtime,boldstyle);	
			CreateCell(sheet,timerow1,(short)9,totime,boldstyle);		 
			if(!"oni".equals(Bname))
			{
				CreateCell(sheet,timerow1,(short)7,Bname,boldstyle);// No I18N
			}
			CreateCell(sheet,timerow1,(short)1,"",getGray25());
			CreateCell(sheet,timerow1,(short)2,FormatUtil.getString("am.webclient.common.util.MGSTR"),boldstyle);		
						
			HSSFRow row = sheet.createRow(8);
			CreateCell(sheet,row,(short)1,FormatUtil.getString("am.webclient.common.util.MGSTR"),style);
			CreateCell(sheet,row,(short)2,FormatUtil.getString("am.webclient.reports.OutagesHeading.text"),style);
			// Rows 8-9 form a two-level title: the merged outage and warning/critical cells in row
			// 8 each sit over a duration and count pair in row 9.
			sheet.addMergedRegion(new CellRangeAddress(8,8,2,3));//no i18n
			CreateCell(sheet,row,(short)4,FormatUtil.getString("am.webclient.reports.WarningCriticalHeading.text"),style);
			sheet.addMergedRegion(new CellRangeAddress(8,8,4,5));//no i18n
			CreateCell(sheet,row,(short)6,FormatUtil.getString("am.webclient.historydata.capfrom.text"),style);
			CreateCell(sheet,row,(short)7,FormatUtil.getString("am.webclient.historydata.capto.text"),style);
			CreateCell(sheet,row,(short)8,FormatUtil.getString("am.webclient.reports.functionalhostname.text"),style);		
			CreateCell(sheet,row,(short)9,FormatUtil.getString("am.webclient.newaction.message"),style);//No i18n
			
			HSSFRow row3 = sheet.createRow(9);
			CreateCell(sheet,row3,(short)2,FormatUtil.getString("am.webclient.historydata.duration.text"),style);	
			CreateCell(sheet,row3,(short)3,FormatUtil.getString("am.webclient.mysql.graph.count"),style);	
			CreateCell(sheet,row3,(short)4,FormatUtil.getString("am.webclient.historydata.duration.text"),style);	
			CreateCell(sheet,row3,(short)5,FormatUtil.getString("am.webclient.mysql.graph.count"),style);	
			CreateCell(sheet,row3,(short)1,"",style);	
			CreateCell(sheet,row3,(short)6,"",style);	
			CreateCell(sheet,row3,(short)7,"",style);	
			CreateCell(sheet,row3,(short)8,"",style);	
			CreateCell(sheet,row3,(short)9,"",style);	
					
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yy HH:mm");
			HSSFRow row311 = sheet.createRow(10);	
			
			for(int j =1; j < 10 ;j++)
			{
				CreateCell(sheet,row311,(short) j,"",getWhite());
			}
			
			int k = 10;
			// Two styles serve the whole table: white for record cells and grey 25% for group
			// names and TA totals.
			backgroundstyle = getWhite();
			HSSFCellStyle greybackgroundstyle = getGray25();
			for(int g=0; g < alldatasize; g++)
			{
				// Each entry is a list: index 1 group name, 2 type, 3 a list of Properties
				// records.
				ArrayList dataRow = (ArrayList) alldata.get(g);
				String mgname = dataRow.get(1).toString();
				String type = dataRow.get(2).toString();
				ArrayList downtimesummary = (ArrayList)dataRow.get(3);															
				
				for(int j=0; j< downtimesummary.size(); j++)
				{					
					Properties rows = (Properties)downtimesummary.get(j);
		 			 			
					if(rows != null)
					{						
						String from = (String)rows.get("downtime");
				        String to = (String)rows.get("uptime");
				        String hostname = (String)rows.get("moname");
				        String Totaldowntime = (String)rows.get("TotalDownTime");
				        // A record with a non-empty TotalDownTime counts as one outage and its
				        // milliseconds are formatted, e.g. 65,000 ms as 01 minutes 05 seconds; an
				        // empty value is shown blank with a single-space count.
				        String countVaraible = " ";
				        if(!"".equals(Totaldowntime))
				        {    
				        	countVaraible = "1";
				        	Totaldowntime = format(roundOffToNearestSeconds(Long.parseLong((String)rows.get("TotalDownTime"))));				        	
				        } 
				        String attributeType = (String)rows.get("type"); //No I18N					          
				        String message= (String)rows.get("message");
				        // HTML line breaks are removed, not turned into newlines as in the
				        // snapshot report, before ReportUtil.parseRootCauseMsg runs.
				        if(message != null)
				        {				        	
				        	message = FormatUtil.findReplace(message,"<br>","");				        	
							message = ReportUtil.parseRootCauseMsg(message);	
				        }					        
				         
				        HSSFRow row1 =null;
						// k is pre-incremented for every non-null record, so records follow one
						// another with no gap; only the first record of a group (j == 0) shows the
						// group name.
						if(j >=1)
						{
							k=k+1;
							row1 = sheet.createRow(k);
							CreateCell(sheet,row1,(short)1,"",backgroundstyle);   
							
						}
						else
						{
							k=k+1;
							row1 = sheet.createRow(k);
							CreateCell(sheet,row1,(short)1,mgname,greybackgroundstyle);   // No i18N 
						}
						
						// Availability records fill columns 2-3, Health records 4-5, and TA
						// records give the group totals in grey across all four.
						if(("Availability").equals(attributeType))
						{
							CreateCell(sheet,row1,(short)2,Totaldowntime,backgroundstyle);
							CreateCell(sheet,row1,(short)3,countVaraible,backgroundstyle); 
							CreateCell(sheet,row1,(short)4,"",backgroundstyle);
							CreateCell(sheet,row1,(short)5,"",backgroundstyle); 
						}
						if(("Health").equals(attributeType))
						{ 
							CreateCell(sheet,row1,(short)2,"",backgroundstyle);
							CreateCell(sheet,row1,(short)3,"",backgroundstyle); 
							CreateCell(sheet,row1,(short)4,Totaldowntime,backgroundstyle);
							CreateCell(sheet,row1,(short)5,countVaraible,backgroundstyle);
						}
						if(("TA").equals(attributeType))
						{ 
						
							// TA totals must be millisecond text, since each is parsed, rounded
							// and formatted like TotalDownTime.
							CreateCell(sheet,row1,(short)2,format(roundOffToNearestSeconds(Long.parseLong((String)rows.get("AvailabilityTotalDownTime")))),greybackgroundstyle);
							CreateCell(sheet,row1,(short)3,(String)rows.get("availcount"),greybackgroundstyle); 
							CreateCell(sheet,row1,(short)4,format(roundOffToNearestSeconds(Long.parseLong((String)rows.get("HealthTotalDownTime")))),greybackgroundstyle);
							CreateCell(sheet,row1,(short)5,(String)rows.get("healthcount"),greybackgroundstyle);
						}					
												        
				        // Non-TA records carry downtime and uptime as epoch milliseconds, shown as
				        // dd/MM/yy HH:mm, plus the host name; TA rows show dashes in those
				        // columns.
				        if(!("TA").equals(attributeType))
				        {				        	
				        	Date resultdate1 = new Date(Long.parseLong(from));
				        	Date resultdate2 = new Date(Long.parseLong(to));
							CreateCell(sheet,row1,(short)6,sdf1.format(resultdate1),backgroundstyle);   
							CreateCell(sheet,row1,(short)7,sdf1.format(resultdate2),backgroundstyle);  
							CreateCell(sheet,row1,(short)8,hostname,backgroundstyle);
				        }
				        else
				        {	
				        	
				        	CreateCell(sheet,row1,(short)6,"-",greybackgroundstyle);   				        	 
							CreateCell(sheet,row1,(short)7,"-",greybackgroundstyle);  
							CreateCell(sheet,row1,(short)8,"-",greybackgroundstyle);	
				        }
				        
				        // Column 9 holds the health message, a fixed resource-down text for
				        // availability records, or, for TA rows, a FormatUtil.getString sentence
				        // filled with the Available value.
				        if(("Health").equals(attributeType))
				        {     
				        	CreateCell(sheet,row1,(short)9,message,backgroundstyle);
					    }
					    else if(("Availability").equals(attributeType))
					    {
					    	CreateCell(sheet,row1,(short)9,FormatUtil.getString("am.webclient.reports.resourcedownmessage.text")				    	             
					    	 ,backgroundstyle); 
					    }
					    else	
					    {
					    	CreateCell(sheet,row1,(short)9,FormatUtil.getString("am.webclient.reports.availabilitypercentagemessage.text",new String[]{(String)rows.get("Available")})	    	              
					    	 ,greybackgroundstyle); 
					    }
				        
					}	
				}				
				
			}
			
			addFooter(sheet);
			
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();    		
    	}
    }

    /**
     * Creates the cell at col, replacing any cell already there, and stores the int as a numeric
     * cell with the given style.
     */
    public HSSFCell CreateIntCell(HSSFSheet sheet,HSSFRow row,short col,int value,HSSFCellStyle style)
    {
    	HSSFCell cell = row.createCell(col);
		cell.setCellValue(value);		
		cell.setCellStyle(style);	
    	return cell;
    }

    /**
     * Float variant; the value widens to double when stored, so 99.9f is kept as about
     * 99.90000153.
     */
    public HSSFCell CreateFloatCell(HSSFSheet sheet,HSSFRow row,short col,float value,HSSFCellStyle style)
    {
    	HSSFCell cell = row.createCell(col);
		cell.setCellValue(value);		
		cell.setCellStyle(style);	
    	return cell;
    }

    /**
     * Text variant; a null value leaves the cell blank.
     */
    public HSSFCell CreateCell(HSSFSheet sheet,HSSFRow row,short col,String value,HSSFCellStyle style)
    {
    	HSSFCell cell = row.createCell(col);
		cell.setCellValue(value);		
		cell.setCellStyle(style);	
    	return cell;
    }

    /**
     * Header without a patriarch of the caller's; addHeader then creates one for the sheet.
     */
    public void addHeader(HSSFSheet sheet, String heading, short endcolumn)
	{
    	addHeader(sheet, heading, endcolumn, null);
	}

    /**
     * Places the logo anchored at column 1 over rows 0-1 and the heading in a merged area covering
     * rows 0-2 and columns 0 to endcolumn, then creates an empty row 3. The logo comes from the
     * OEM setting under the images folder of webnms.rootdir, replaced by images/report_logo.png
     * when that file exists. If anything fails, such as a missing logo file, the error is printed
     * and the title and merge are not written.
     */
    public void addHeader(HSSFSheet sheet, String heading, short endcolumn, HSSFPatriarch existingPatriarch)
	{
		try
		{
			HSSFPatriarch patriarch = null;
			if(existingPatriarch == null) {
				patriarch = sheet.createDrawingPatriarch();
			} else {
				patriarch = existingPatriarch;
				AMLog.debug("==================> : Inside addHeader() "+ patriarch);
			}
			
			String Root_Dir = System.getProperty("webnms.rootdir");
			byte[] pictureData = null;
			
			/* Write the Image */
			
			String headerLogo = OEMUtil.getOEMString("am.header.logo");
			// An "apm-logo.svg" setting is swapped for "am_logo.png".
			headerLogo = headerLogo.equals("apm-logo.svg")?"am_logo.png":headerLogo;	// No I18N
			File picture = new File(Root_Dir + File.separator + "images" + File.separator + headerLogo);
            
			if (new File(Root_Dir + "/images/report_logo.png").exists())
                picture = new File(Root_Dir + "/images/report_logo.png");
            
            // The array is sized to the file length and filled by a single read call.
            long length = picture.length();
        	pictureData = new byte[(int)length];
        	
    		try (FileInputStream pictureIn = new FileInputStream(picture)) {
    			pictureIn.read(pictureData);
    		}
			
			int index = this.wb.addPicture(pictureData , HSSFWorkbook.PICTURE_TYPE_JPEG);
			// dx2 = 0 ends the picture at the left edge of column 2 and dy2 = 255 at the bottom of
			// row 1, so the logo fills column 1 across rows 0 and 1.
			HSSFClientAnchor anchor = new HSSFClientAnchor(0,0,0,255,(short)1,0,(short)2,1);
			patriarch.createPicture(anchor,index);
			
			HSSFRow headerRow = sheet.createRow(0);

			// The merged title area spans rows 0-2 from column 0 to endcolumn, and the logo at
			// column 1 sits over it; callers pass endcolumn to match their table width.
			sheet.addMergedRegion(new CellRangeAddress(0,2,0,endcolumn));
			HSSFCell headerCell = headerRow.createCell(0);
			
            headerCell.setCellValue(heading);
			
			HSSFCellStyle headerStyle = getTableHeader();
			headerStyle.setAlignment(HorizontalAlignment.CENTER);
			
			headerCell.setCellStyle(headerStyle);
			// Row 3 is created empty; methods that start content at row 3 recreate it, which
			// replaces this row.
			headerRow = sheet.createRow(3);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

    /**
     * Puts "Page &P of &N" in the right footer; the spreadsheet application fills in the page
     * number and page count when printing.
     */
    public void addFooter(HSSFSheet sheet)
	{
		HSSFFooter footer = sheet.getFooter();
		footer.setRight( "Page " + HSSFFooter.page() + " of " + HSSFFooter.numPages() );	
	}

    /**
     * Creates a new style on every call, with thin black borders on all four sides and
     * CENTER_SELECTION alignment, which centres text across neighbouring empty selected cells.
     * Each cached getter calls it once and adds its own fill or font.
     */
    public HSSFCellStyle getTableBorder()
    {
    	HSSFCellStyle style=wb.createCellStyle();
		style.setBorderBottom(BorderStyle.THIN);
		style.setBottomBorderColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
		style.setBorderLeft(BorderStyle.THIN);
		style.setLeftBorderColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
		style.setBorderRight(BorderStyle.THIN);
		style.setRightBorderColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
		style.setBorderTop(BorderStyle.THIN);
		style.setTopBorderColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
		style.setAlignment(HorizontalAlignment.CENTER_SELECTION);	
    	return style;
    }

    /**
     * Built once; later alignment or fill changes by callers persist on this object for the rest
     * of the workbook.
     */
    public HSSFCellStyle getTableHeader()
    {
    	if(tableHeader == null)
    	{
			tableHeader  = getTableBorder();
			tableHeader.setFillForegroundColor(HSSFColor.HSSFColorPredefined.WHITE.getIndex());		
			tableHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			HSSFFont  font=wb.createFont();
			font.setColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
			font.setBold(true);
			tableHeader.setFont(font);
    	}
    	return tableHeader;
    }

    /**
     * Built once: borders and a bold font, no fill.
     */
    public HSSFCellStyle getBoldStyle()
    {
    	if(boldStyle == null)
    	{
			boldStyle  = getTableBorder();
			HSSFFont  font=wb.createFont();
			font.setBold(true);
			boldStyle.setFont(font);
    	}
    	return boldStyle;
    }

    /**
     * Built once: borders, grey 25% fill and a bold black font.
     */
    public HSSFCellStyle getGreyTableHeader()
    {
    	if(tableHeader_Grey == null)
    	{
			tableHeader_Grey  = getTableBorder();
			tableHeader_Grey.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());		
			tableHeader_Grey.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			HSSFFont  font=wb.createFont();
			font.setColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
			font.setBold(true);
			tableHeader_Grey.setFont(font);
    	}
    	return tableHeader_Grey;
    }

    /**
     * Built once and looks like getTableHeader, but it is a separate object, so changes made to
     * one do not reach the other.
     */
    public HSSFCellStyle getTableSubHeader()
    {
    	if(tableSubHeader == null)
    	{
			tableSubHeader  = getTableBorder();
			tableSubHeader.setFillForegroundColor(HSSFColor.HSSFColorPredefined.WHITE.getIndex());		
			tableSubHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			HSSFFont font = wb.createFont();
			font.setColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());		
			font.setBold(true);
			tableSubHeader.setFont(font);
    	}
    	return tableSubHeader;
    }

    /**
     * Returns the cached grey style and, on every call, redefines the GREY_25_PERCENT palette
     * entry as RGB 227,227,227. The palette is workbook-wide, so every cell filled with that
     * index, in any sheet, shows this shade.
     */
    public HSSFCellStyle getGray25()
    {
    	if(gray25 == null)
    	{
			gray25 = getTableBorder();
			gray25.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());
			gray25.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			gray25.setWrapText(true);
    	}
    	HSSFPalette palette = wb.getCustomPalette();
		palette.setColorAtIndex(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex(),(byte) 227 ,(byte) 227 ,(byte) 227);
    	return gray25;
    }

    /**
     * Built once: borders, wrapped text and the LIGHT_YELLOW palette colour.
     */
    public HSSFCellStyle getGray40()
    {
    	if(gray40 == null)
    	{
    		gray40 = getTableBorder();
			gray40.setFillForegroundColor(HSSFColor.HSSFColorPredefined.LIGHT_YELLOW.getIndex());
			gray40.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			gray40.setWrapText(true);
    	}
    	return gray40;
    }

    /**
     * Built once: borders, wrapped text and the LIGHT_GREEN palette colour.
     */
    public HSSFCellStyle getLime()
    {
    	if(lime == null)
    	{
    	 	lime = getTableBorder();
    	 	lime.setFillForegroundColor(HSSFColor.HSSFColorPredefined.LIGHT_GREEN.getIndex());
			lime.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			lime.setWrapText(true);
    	}
    	return lime;
    }

    /**
     * Built once: borders, white fill and wrapped text, the plain data style across many reports.
     */
    public HSSFCellStyle getWhite()
    {
    	if(white == null)
    	{
    		white = getTableBorder();
    		white.setFillForegroundColor(HSSFColor.HSSFColorPredefined.WHITE.getIndex());	
    		white.setFillPattern(FillPatternType.SOLID_FOREGROUND);
    		white.setWrapText(true);
    	}
    	return white;
    }

/**
 * Turns milliseconds into zero-padded hours, minutes and seconds joined with FormatUtil.getString
 * unit labels, leaving hours out when they are zero. Sub-second remainders are cut off, so callers
 * round first. For 3,725,000 ms: 3725 s, 62 minutes, 1 hour, giving "01 [hours label] 02 [minutes
 * label] 05 [seconds label]".
 */
public String format(long time)
	{
		String format="";
		time = time/(1000);
		long totalMins =0;
		totalMins = time / 60;
		long avaSecs = 0;
		avaSecs  = time % 60;
		long totalHours = 0;
		totalHours = totalMins / 60;
		long avaMins=0;
		avaMins = totalMins % 60;
		String tHours = "00";
		String tmins = "00";
		String tsecs = "00";
		// Values 0-9 get a leading zero, hours of 10 or more print in full, and negative parts are
		// not padded.
		if(totalHours<10 && totalHours>=0)
		{
			tHours="0"+totalHours;
		}
		else
		{
			tHours=""+totalHours;
		}
		if(avaMins<10 && avaMins>=0)
		{
			tmins="0"+avaMins;
		}
		else
		{
			tmins=""+avaMins;
		}
		if(avaSecs<10 && avaSecs>=0)
		{
			tsecs="0"+avaSecs;
		}
		else
		{
			 tsecs = ""+avaSecs;		
		}
		
		// Under one hour, e.g. 65,000 ms, only minutes and seconds appear: "01 [minutes label] 05
		// [seconds label]".
		if(totalHours == 0)
		{
			format=tmins+" "+FormatUtil.getString("am.webclient.report.mins")+" "+tsecs+" "+FormatUtil.getString("am.webclient.report.secs");		
		}
		else
		{
			format=tHours+" "+FormatUtil.getString("am.webclient.report.hrs")+" "+tmins+" "+FormatUtil.getString("am.webclient.report.mins")+" "+tsecs+" "+FormatUtil.getString("am.webclient.report.secs");
		}
		
		return format;
	}

/**
 * Rounds to the nearest whole second, halves up: 1,499 ms gives 1,000 and 1,500 gives 2,000. For
 * negative input the remainder is negative, so -1,500 gives -1,000.
 */
public long roundOffToNearestSeconds(long timInMilliSecs){
    long toRet = (timInMilliSecs/1000)*1000;
    if(timInMilliSecs%1000 >= 500)
        toRet += 1000;
    return toRet;
}

/**
 * Returns a new fill-only style on every call: "Up" is green with the palette entry set to RGB
 * 51,153,102, "Down" is red set to 255,0,0, and anything else, null included, is GREY_80_PERCENT
 * set to light grey 227,227,227. These palette changes are workbook-wide, so they also recolour
 * every other cell using those indexes.
 */
public HSSFCellStyle getSeverityImageForAvailabilityInExcel(String severity){
    
    if("Up".equals(severity)) //No I18N
    {        
        HSSFCellStyle style = wb.createCellStyle();			
        style.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREEN.getIndex());			
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);			
        HSSFPalette palette = wb.getCustomPalette();			
        palette.setColorAtIndex(HSSFColor.HSSFColorPredefined.GREEN.getIndex(),(byte) 51 ,(byte) 153 ,(byte) 102);
        return style;
    }
    else if("Down".equals(severity)) //No I18N
    { 
        HSSFCellStyle style = wb.createCellStyle();			
        style.setFillForegroundColor(HSSFColor.HSSFColorPredefined.RED.getIndex());			
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);			
        HSSFPalette palette = wb.getCustomPalette();			
        palette.setColorAtIndex(HSSFColor.HSSFColorPredefined.RED.getIndex(),(byte) 255 ,(byte) 0 ,(byte) 0);
        return style;
    }
    else 
    {
        HSSFCellStyle style = wb.createCellStyle();			
        style.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_80_PERCENT.getIndex());			
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);			
        HSSFPalette palette = wb.getCustomPalette();			
        palette.setColorAtIndex(HSSFColor.HSSFColorPredefined.GREY_80_PERCENT.getIndex(),(byte) 227 ,(byte) 227 ,(byte) 227);
        return style;
    }
    
}

    /**
     * Returns a solid-filled cell style coloured for the given health severity.
     * @param severity - the severity of the monitor.
     * @return the cell style.
     */
    public HSSFCellStyle getSeverityImageForHealthInExcel(String severity) {

        // A null severity gets a grey 25% fill without touching the palette entry, so it shows
        // whatever shade that index holds at write time.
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
    		// Any other value falls back to GREY_80_PERCENT redefined as light grey, the same as
    		// the availability method's fallback.
    		style.setFillForegroundColor(HSSFColorPredefined.GREY_80_PERCENT.getIndex());
    		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
    		HSSFPalette palette = wb.getCustomPalette();
			palette.setColorAtIndex(HSSFColorPredefined.GREY_80_PERCENT.getIndex(),(byte)227,(byte)227,(byte)227);
			return style;
        }
    }

	public static void main(String[] args) throws Exception {	
	}

	/**
	 * Performance sheet: optional average and total chart images stacked from row 5 in columns
	 * 5-8, then a table of column headings and one Properties row per entry starting at column 3
	 * below them. When "conn_error" is present, the sheet holds only the header and the error text
	 * at row 5, column 3.
	 */
	public void getMSSQLPerformanceReport(HSSFWorkbook wb , Map map){
		
		try {
			
			// The error branch uses a fixed FormatUtil.getString title instead of the map's
			// heading and adds no footer.
			if(map.get("conn_error") != null){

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
			
			
			// Each chart block has an optional heading row at r1 (column 6) and then the picture
			// from r1 to r2, after which r1 and r2 move down 30. With both headings, the first
			// image covers rows 6-25, the second rows 37-55, and the table headings land on row
			// 67; with no images they land on row 5.
			if(map.containsKey("image") && (map.get("image") != null)){
				if(map.get("image_heading")!= null){
				HSSFRow row  = sheet.createRow((short) r1);
				HSSFCell cell = row.createCell(6);
				cell.setCellValue(FormatUtil.getString(map.get("image_heading").toString()));	
				cell.setCellStyle(boldstyle);				
				r1++;
				}
				String avgGraph = map.get("image").toString();

				// Same path rule as the trend report: the text after the second "working", minus
				// its first character, taken relative to webnms.rootdir.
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

				// Registered as JPEG whatever the file holds, and drawn through the patriarch
				// shared with the logo.
				index = wb.addPicture(pictureData, HSSFWorkbook.PICTURE_TYPE_JPEG);
				anchor = new HSSFClientAnchor(0,0,0,255,(short)c1,r1,(short)c2,r2);

				shape = patriarch.createPicture(anchor, index);
				anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
				c1 =c1+0;
				c2 = c2+0;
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
			sheet.setColumnWidth(5, 7000);
					sheet.setColumnWidth(6, 7000);
					sheet.setColumnWidth(7, 7000);
					sheet.setColumnWidth(8, 7000);
					sheet.setColumnWidth(9, 4000);
					sheet.setColumnWidth(10,4000);
					sheet.setColumnWidth(11,4000);
					

			// columnheadings are FormatUtil.getString keys shown from column 3 in row r1; columns
			// lists the Properties keys read for each data row, in the same order, one row per
			// entry below the headings.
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
					// Setting LEFT on the cached bold style changes every cell that uses it,
					// including the column headings and any bold labels written earlier in this
					// workbook.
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
	 * General details sheet: the selected column keys serve both as FormatUtil.getString titles in
	 * row 3 and as Properties keys for the data rows from row 4, all starting at column 3.
	 */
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
			// The loop runs length+1 times and widens columns 4 to length+4.
			for(int l=0;l<=columnheadings.length;l++)
			    sheet.setColumnWidth((short)(l+4), 7000);
			// Row 3, left empty by addHeader, is created again here for the titles.
			HSSFRow row  = sheet.createRow(3);
			HSSFCell cell = null;
			for(int i=0;i<columnheadings.length;i++){
				cell = row.createCell((short)(3+i));
				cell.setCellValue(FormatUtil.getString(columnheadings[i]));
				cell.setCellStyle(boldstyle);
			}
			
			ArrayList dataList = (ArrayList)map.get("data");
			String[] columns = (String[]) map.get("selectedColumns");
			for(int i=0;i<dataList.size();i++){
				HSSFRow datarow  = sheet.createRow((short)(4+i));
				Properties prop = (Properties)dataList.get(i);
				for(int j=0;j<columns.length;j++){
					cell = datarow.createCell((short)(3+j));
					cell.setCellValue(prop.getProperty(columns[j]));
					// As in the performance report, this alignment change on the cached bold style
					// applies across the workbook.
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
		 * Query results sheet: report type, optional monitor name and run date from row 3, then
		 * one block per table with optional name and primary-key rows, a title row and the data
		 * rows. It has no try block, so exceptions reach generateExcelReport and no workbook is
		 * sent.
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
			// Values in this summary block use the LIGHT_YELLOW getGray40 style.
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
			// Adding 3 leaves two blank rows between the run date and the first table.
			stRow +=3;
			if(tablesdatalist != null && tablesdatalist.size() != 0){
				for (int i = 0; i < tablesdatalist.size(); i++) {
					HashMap outerDataMap = (HashMap) tablesdatalist.get(i);
					String tableName = (String) outerDataMap.get("tablename");
					String primarycolumns = (String) outerDataMap.get("primarycolumn");
					// When the global setting am.query.report.remove.tablename is true, tables
					// skip the name and primary-key rows and go straight to their titles.
					if(!DBUtil.getGlobalConfigValueasBoolean("am.query.report.remove.tablename")){
						stRow = addQueryTableLabel(sheet,stRow,tableName,primarycolumns);
					}
					LinkedHashMap columnsMap = (LinkedHashMap) outerDataMap.get("columns");
					Map dataMap = (LinkedHashMap) outerDataMap.get("data");
					// A table with no data gets the no-data message and then two blank rows
					// instead of titles.
					if(dataMap != null && dataMap.size() != 0)
					{
						stRow = addQueryTabledata(sheet,stRow,columnsMap,dataMap);
					}
					else{	
						HSSFRow emptyValueRow = sheet.createRow((short) stRow);								
		                HSSFCell emptyCell = emptyValueRow.createCell(1);
		                emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
		                emptyCell.setCellStyle(getWhite());
		                stRow = stRow+3;
					}
				}
				
			}
			else{
				HSSFRow emptyValueRow = sheet.createRow((short) stRow);								
                HSSFCell emptyCell = emptyValueRow.createCell(1);
                emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                emptyCell.setCellStyle(getWhite());
			}
			
		}

		/**
		 * Writes titles from the column map's values and one unstyled row per resource from the
		 * data map, both from column 1, and returns the row after three blank rows. Column keys
		 * are Long attribute ids; a null title becomes a single space and a missing value "NA".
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
				// Data map keys must be Long resource ids, like the column keys.
				resid = (Long) dataIterator.next();
				data = (HashMap) dataMap.get(resid);
				// A resource with no data map is skipped without advancing stRow, so the row
				// already created for it is replaced when the next resource creates a row at the
				// same index, and no gap remains.
				if(data == null){
					continue;
				}
				while(it.hasNext()) {
					long id = (Long) it.next();
					String value = data.get(id) != null ? (String)data.get(id) : "NA";
					cell1 = tableValueRow.createCell((short)index);
					cell1.setCellValue(value);
					index++;
				}
				stRow++;
			}		
			// Three blank rows follow the last data row before the next table.
			stRow = stRow+3;
			return stRow;
		}

		/**
		 * Two label rows, table name and primary keys, in columns 1-2, then one blank row; returns
		 * the next free row.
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

    /**
     * Monitor group downtime history: the report properties, then one block of rows per monitor
     * (type, name, IP address and downtime count, merged down the block) with one row per downtime
     * holding the record's other fields, in the order the data gives them.
     */
    public void generateMGDowntimeHistoryExcelReport(HSSFWorkbook wb, Map map) {
        try {
            // Records are parsed, sorted and grouped by ExportReportsUtil, and the grouped map's
            // iteration order decides the order of the blocks.
            List<Map<String, Object>> downtimeData = ExportReportsUtil.parseMGDowntimeData(map);
            ExportReportsUtil.sortMGDowntimeData(downtimeData);
            Map<String, List<Map<String, Object>>> groupedData = ExportReportsUtil.groupMGDowntimeData(downtimeData);
            // These four fields describe the monitor and appear once per block; every other key
            // found in any record becomes a detail column, in first-seen order. Records with those
            // four keys plus start and end give detail columns start and end, six columns in all.
            String[] groupKeys = {"monitorType", "displayName", "ipAddress", "downtimeCount"};
            List<String> detailKeys = new ArrayList<String>();
            for (Map<String, Object> record : downtimeData) {
                for (String key : record.keySet()) {
                    if (!Arrays.asList(groupKeys).contains(key) && !detailKeys.contains(key)) {
                        detailKeys.add(key);
                    }
                }
            }
            String[] columnHeaders = new String[groupKeys.length + detailKeys.size()];
            columnHeaders[0] = FormatUtil.getString("Monitor Type");
            columnHeaders[1] = FormatUtil.getString("Display Name");
            columnHeaders[2] = FormatUtil.getString("IP Address");
            columnHeaders[3] = FormatUtil.getString("Downtime Count");
            for (int i = 0; i < detailKeys.size(); i++) {
                columnHeaders[groupKeys.length + i] = FormatUtil.getString(detailKeys.get(i));
            }

            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.reporttab.mg.dowtime.history.report"));
            // The title merge reaches the last table column, e.g. columns 0-5 for six headers.
            addHeader(sheet, FormatUtil.getString("am.reporttab.mg.dowtime.history.report"), (short) (columnHeaders.length - 1));
            addFooter(sheet);
            for (int i = 0; i < columnHeaders.length; i++) {
                sheet.setColumnWidth(i, 6000);
            }
            ReportsStylesUtil reportsStylesUtil = new ReportsStylesUtil(wb);
            // Property rows run from row 4 with labels in column 0 and values in column 1, and one
            // blank row follows before the column titles.
            int currentRow = 4;
            for (Map.Entry<String, String> property : ExportReportsUtil.createMGDowntimeReportProperties(map).entrySet()) {
                HSSFRow row = ReportsStylesUtil.fetchRow(sheet, currentRow++);
                ExportReportsUtil.createStyledCell(row, 0, property.getKey(), reportsStylesUtil.getHeaderStyle());
                ExportReportsUtil.createStyledCell(row, 1, property.getValue(), reportsStylesUtil.getTableDataStyle_WhiteBG());
            }
            currentRow++;
            HSSFRow headerRow = ReportsStylesUtil.fetchRow(sheet, currentRow++);
            for (int i = 0; i < columnHeaders.length; i++) {
                ExportReportsUtil.createStyledCell(headerRow, i, columnHeaders[i], reportsStylesUtil.getHeaderStyle());
            }
            // With no groups, a no-data row goes right under the titles and the method ends.
            if (groupedData.isEmpty()) {
                ExportReportsUtil.createNoDataRow(sheet, currentRow, columnHeaders, wb);
                return;
            }
            short groupIndex = 0;
            for (List<Map<String, Object>> records : groupedData.values()) {
                // Each block gets the ReportsStylesUtil style for its running index, applied to
                // all of its cells.
                HSSFCellStyle style = reportsStylesUtil.getDataRowStyle(groupIndex++);
                int firstRow = currentRow;
                for (Map<String, Object> record : records) {
                    HSSFRow row = ReportsStylesUtil.fetchRow(sheet, currentRow++);
                    for (int i = 0; i < groupKeys.length; i++) {
                        Object value = record.get(groupKeys[i]);
                        // currentRow has already moved on, so currentRow - 1 is this record's row.
                        // Only the first row of a block shows the monitor fields, the others get
                        // empty strings, and a null field shows "-".
                        ExportReportsUtil.createStyledCell(row, i, currentRow - 1 == firstRow ? (value != null ? value.toString() : "-") : "", style);
                    }
                    for (int i = 0; i < detailKeys.size(); i++) {
                        Object value = record.get(detailKeys.get(i));
                        ExportReportsUtil.createStyledCell(row, groupKeys.length + i, value != null ? value.toString() : "-", style);
                    }
                }
                // Blocks of two or more rows merge each of the four monitor columns vertically:
                // three records starting at row 10 merge rows 10-12 in columns 0-3. Single-row
                // blocks are not merged.
                if (currentRow - 1 > firstRow) {
                    for (int i = 0; i < groupKeys.length; i++) {
                        sheet.addMergedRegion(new CellRangeAddress(firstRow, currentRow - 1, i, i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are printed and logged, and the workbook keeps whatever rows were already
            // written.
            AMLog.debug("Error while generating Monitor Group Downtime History Report: " + e.getMessage());
        }
    }

    /**
     * Triggered-action sheet: the column enums named in the request, a title row at 9 and one row
     * per action map from row 10, or a merged no-data row when there are no actions.
     */
    public void generateTriggeredActionReport(HSSFWorkbook wb, Map map) {
        try {
            List<HashMap> dataList = (List) map.get("data");
            List<String> columns = map.get("column") != null ? (List) map.get("column") : new ArrayList<String>();
            List<ActionExportColumnEnum> columnsToBeAdded = new ArrayList<>();
            // Each requested name must match an ActionExportColumnEnum constant exactly, or
            // valueOf throws and no sheet is added; the enum is kept unless the list also contains
            // its column index.
            for (String col : columns) {
                ActionExportColumnEnum value = Constants.ActionExportColumnEnum.valueOf(col);
                if (!columns.contains(value.getColumnIndex())) {
                    columnsToBeAdded.add(value);
                }
            }
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString(" "));
            HSSFPrintSetup ps = sheet.getPrintSetup();
            addHeader(sheet, FormatUtil.getString("am.webclient.actionView.triggeredactionreport"), (short) columnsToBeAdded.size());
            sheet.setAutobreaks(true);

            ps.setFitHeight((short) 1);
            ps.setFitWidth((short) 1);

            for (int i = 0; i < columnsToBeAdded.size(); i++) {
                sheet.setColumnWidth(i, 8000);
            }

            // A local style, new on each call: bold, centred, grey 25% fill and no borders, used
            // only for the column titles.
            HSSFCellStyle boldStyle = wb.createCellStyle();
            HSSFFont boldFont = wb.createFont();
            boldFont.setBold(true);
            boldStyle.setFont(boldFont);
            boldStyle.setAlignment(HorizontalAlignment.CENTER);
            boldStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());
            boldStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

            HSSFCellStyle style = getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            int startRow = 9;
            if (!dataList.isEmpty()) {
                HSSFRow columnHeaderRow = sheet.createRow(startRow++);
                columnHeaderRow.setHeightInPoints(32);
                short columnIndex = 0;
                for (ActionExportColumnEnum column : columnsToBeAdded) {
                    HSSFCell headerCell = columnHeaderRow.createCell(columnIndex++);
                    headerCell.setCellValue(column.getDisplayName());
                    headerCell.setCellStyle(boldStyle);
                }

                //across rows from here
                for (HashMap individualMonitorDTO : dataList) {
                    HSSFRow dataRow = sheet.createRow(startRow++);
                    dataRow.setHeightInPoints(30);
                    short column = 0;
                    for (ActionExportColumnEnum currentColumn : columnsToBeAdded) {
                        String columnName = String.valueOf(currentColumn);
                        individualMonitorDTO.get(columnName);
                        HSSFCell headerCell = dataRow.createCell(column++);
                        // Values are looked up by the enum constant's name; a missing value shows
                        // " - ".
                        headerCell.setCellValue(individualMonitorDTO.get(String.valueOf(currentColumn)) != null ? individualMonitorDTO.get(String.valueOf(currentColumn)).toString() : " - ");
                        headerCell.setCellStyle(getWhite());
                    }
                }
            } else {
                HSSFRow emptyValueRow = sheet.createRow((short) startRow);
                HSSFCell emptyCell = emptyValueRow.createCell(0);
                emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                // The no-data text is merged across all requested columns in row 9.
                sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, columnsToBeAdded.size() - 1));
                emptyCell.setCellStyle(getWhite());
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Error while generating Triggered Action Report: " + e.getMessage());
        }
    }

    /**
     * Inventory sheet built from the JSON string under "data", read by Jackson into
     * InventoryReportDataDTO: the generated time in row 6, titles for the selected columns in row
     * 9, then for each monitor a data row followed by its key/value secondary rows.
     */
    public void getInventoryReport(HSSFWorkbook wb, Map map) {
        try {
            String data = (String) map.get("data");
            InventoryReportDataDTO inventoryReportDataDTO = new ObjectMapper().readValue(data, InventoryReportDataDTO.class);
            HashMap<Long , List<InventoryKeyValueDTO>> secondaryDataMap = inventoryReportDataDTO.getSecondaryData();
            List<InventoryReportMonitorsDTO> inventoryData = inventoryReportDataDTO.getData();
            List<String> columns = inventoryReportDataDTO.getColumns();
            // ConfigurationDataFetcher turns the DTO's column names into InventoryReportColumnEnum
            // values, and the order of the returned list is the column order.
            List<InventoryReportColumnEnum> columnNeeded = ConfigurationDataFetcher.getSelectedColumns(columns);
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString(" "));
            HSSFPrintSetup ps = sheet.getPrintSetup();
            addHeader(sheet, "Inventory Report", (short) 5);
            sheet.setAutobreaks(true);

            ps.setFitHeight((short) 1);
            ps.setFitWidth((short) 1);
            // Twelve columns of 8000 units each, whatever columns were selected.
            sheet.setColumnWidth(0, 8000);
            sheet.setColumnWidth(1, 8000);
            sheet.setColumnWidth(2, 8000);
            sheet.setColumnWidth(3, 8000);
            sheet.setColumnWidth(4, 8000);
            sheet.setColumnWidth(5, 8000);
            sheet.setColumnWidth(6, 8000);
            sheet.setColumnWidth(7, 8000);
            sheet.setColumnWidth(8, 8000);
            sheet.setColumnWidth(9, 8000);
            sheet.setColumnWidth(10, 8000);
            sheet.setColumnWidth(11, 8000);


            HSSFRow dateRow = sheet.createRow(6);
            dateRow.setHeightInPoints(32);
            HSSFCell dateKeyCell = dateRow.createCell(0);
            dateKeyCell.setCellStyle(getGray25());
            dateKeyCell.setCellValue(FormatUtil.getString("am.webclient.eventlogrules.generatedtime"));
            HSSFCell dateValueCell = dateRow.createCell(1);
            dateValueCell.setCellStyle(getWhite());
            dateValueCell.setCellValue(FormatUtil.formatDT(String.valueOf(System.currentTimeMillis())));



            HSSFCellStyle style = getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            int startRow = 9;
            if (!inventoryData.isEmpty()) {
                HSSFRow columnHeaderRow = sheet.createRow(startRow++);
                columnHeaderRow.setHeightInPoints(32);
                short columnIndex = 0;
                for (InventoryReportColumnEnum column : columnNeeded) {
                    HSSFCell headerCell = columnHeaderRow.createCell(columnIndex++);
                    headerCell.setCellValue(column.displayName);
                    headerCell.setCellStyle(getGray25());
                }

                for (InventoryReportMonitorsDTO individualMonitorDTO : inventoryData) {
                    HSSFRow dataRow = sheet.createRow(startRow++);
                    dataRow.setHeightInPoints(30);
                    short column = 0;
                    long resourceID = individualMonitorDTO.getResourceid();
                    for (InventoryReportColumnEnum currentColumn : columnNeeded) {
                        HSSFCell headerCell = dataRow.createCell(column++);
                        headerCell.setCellValue(ConfigurationDataFetcher.getCurrentColumnValue(individualMonitorDTO, currentColumn));
                        headerCell.setCellStyle(getWhite());
                    }

                    // The map is keyed by Long, and resourceID autoboxes to Long for the lookup.
                    if(secondaryDataMap.containsKey(resourceID)){
                       int secondaryDataStartRow = startRow;
                        for(InventoryKeyValueDTO secondaryData : secondaryDataMap.get(resourceID)) {
                            // Secondary rows hold key and value in columns 0-1; the rest of those
                            // rows is merged below.
                            HSSFRow secondaryDataRow = sheet.createRow(startRow++);
                            HSSFCell headerCell = secondaryDataRow.createCell(0);
                            headerCell.setCellValue(secondaryData.getKey());
                            headerCell.setCellStyle(getGray25());
                            headerCell = secondaryDataRow.createCell(1);
                            headerCell.setCellValue(secondaryData.getValue());
                            headerCell.setCellStyle(getWhite());
                        }
                        if(secondaryDataMap.get(resourceID).size()>0){
                            // The merge covers columns 2 to the last selected column across all
                            // secondary rows, and is made only when it spans at least two cells:
                            // more than one row, or one row with more than three columns. Five
                            // columns and two secondary rows starting at row 12 merge rows 12-13,
                            // columns 2-4.
                            if(startRow - secondaryDataStartRow != 1 || columnNeeded.size() > 3) {
                                CellRangeAddress mergedCellRange = new CellRangeAddress(secondaryDataStartRow, startRow - 1, 2, columnNeeded.size() - 1);
                                sheet.addMergedRegion(mergedCellRange);
                            }
                        }
                    }
                }
            } else {
                // No monitors gives the no-data message at row 9, column 1.
                HSSFRow emptyValueRow = sheet.createRow((short) startRow);
                HSSFCell emptyCell = emptyValueRow.createCell(1);
                emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                emptyCell.setCellStyle(getWhite());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Database users sheet: report type, group, optional group label and value, and run date from
     * row 3; then for each monitor in oracleData and then in mssqlData a source and type pair, a
     * title row and a row per user; and last the unreachable-server section when there is one. It
     * has no try block, so failures reach generateExcelReport.
     */
    public void getDBUsersReport(HSSFWorkbook wb, Map map) {
        Hashtable outerDataMap = (Hashtable) map.get("dbUsersData");
        ArrayList oracleDataList = (ArrayList) outerDataMap.get("oracleData");
        ArrayList mssqlDataList = (ArrayList) outerDataMap.get("mssqlData");
        String reportGroup = (String) map.get("reportGroup");
        Map oracleColumns = (LinkedHashMap) map.get("oracleColumns");
        Map mssqlColumns = (LinkedHashMap) map.get("mssqlColumns");
        // Starts as an empty map so the later isEmpty checks work when no missed details were
        // sent.
        Map missedMonitorDetails = new HashMap();
        if (outerDataMap.containsKey("missedMonitorDetails")) {
            missedMonitorDetails = (HashMap) outerDataMap.get("missedMonitorDetails");
        }

        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.dbusers.report.heading.text"));
        addHeader(sheet, "Db users Heading", (short) 5);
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

        int stRow = 3;
        HSSFRow reportHeaderRow = sheet.createRow((short) stRow);
        HSSFCell headerCell = reportHeaderRow.createCell(1);
        headerCell.setCellValue(FormatUtil.getString("am.webclient.schedulereport.showschedule.reporttype.text"));
        headerCell.setCellStyle(getBoldStyle());
        HSSFCell headerValueCell = reportHeaderRow.createCell(2);
        headerValueCell.setCellValue(FormatUtil.getString("am.dbusers.report.heading.text"));
        headerValueCell.setCellStyle(getGray40());

        stRow++;
        HSSFRow reportHeaderRow2 = sheet.createRow((short) stRow);
        headerCell = reportHeaderRow2.createCell(1);
        headerCell.setCellValue(FormatUtil.getString("am.dbusers.report.for.text"));
        headerCell.setCellStyle(getBoldStyle());
        headerValueCell = reportHeaderRow2.createCell(2);
        headerValueCell.setCellValue(reportGroup);
        headerValueCell.setCellStyle(getGray40());

        stRow++;
        // Both keys must be present for the optional label row; otherwise the run date moves up
        // one row.
        if (map.containsKey("reportGroupLabel") && map.containsKey("reportGroupValue")) {
            HSSFRow reportHeaderRow3 = sheet.createRow((short) stRow);
            headerCell = reportHeaderRow3.createCell(1);
            headerCell.setCellValue((String) map.get("reportGroupLabel"));
            headerCell.setCellStyle(getBoldStyle());
            headerValueCell = reportHeaderRow3.createCell(2);
            headerValueCell.setCellValue((String) map.get("reportGroupValue"));
            headerValueCell.setCellStyle(getGray40());

            stRow++;
        }

        HSSFRow reportHeaderRow4 = sheet.createRow((short) stRow);
        headerCell = reportHeaderRow4.createCell(1);
        headerCell.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
        headerCell.setCellStyle(getBoldStyle());
        headerValueCell = reportHeaderRow4.createCell(2);
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        headerValueCell.setCellValue(sdf1.format(new Date()));
        headerValueCell.setCellStyle(getGray40());

        stRow++;
        // stRow++ then +3 puts the first block four rows below the run date, leaving three blank
        // rows.
        stRow = stRow + 3;

        if ((oracleDataList != null && oracleDataList.size() >= 1) || (mssqlDataList != null && mssqlDataList.size() >= 1)) {
            for (int i = 0; oracleDataList != null && i < oracleDataList.size(); i++) {
                Hashtable monitorData = (Hashtable) oracleDataList.get(i);
                String displayName = (String) monitorData.get("displayname");
                ArrayList usersDataList = (ArrayList) monitorData.get("usersData");

                // An empty user list writes the no-data text and skips two rows, but the source,
                // type and title rows are still added after it.
                if (usersDataList.isEmpty()) {
                    HSSFRow emptyValueRow = sheet.createRow((short) stRow);
                    HSSFCell emptyCell = emptyValueRow.createCell(1);
                    emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                    emptyCell.setCellStyle(getWhite());
                    stRow += 2;
                }

                stRow = addDBMonitorDataRow(sheet, stRow, displayName, "Oracle");
                stRow = getBDUserDataRows(sheet, stRow, usersDataList, oracleColumns);
            }

            for (int i = 0; mssqlDataList != null && i < mssqlDataList.size(); i++) {
                Hashtable monitorData = (Hashtable) mssqlDataList.get(i);
                String displayName = (String) monitorData.get("displayname");
                ArrayList usersDataList = (ArrayList) monitorData.get("usersData");

                if (usersDataList.isEmpty()) {
                    HSSFRow emptyValueRow = sheet.createRow((short) stRow);
                    HSSFCell emptyCell = emptyValueRow.createCell(1);
                    emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                    emptyCell.setCellStyle(getWhite());
                    stRow += 2;
                }

                stRow = addDBMonitorDataRow(sheet, stRow, displayName, "MS SQL");
                stRow = getBDUserDataRows(sheet, stRow, usersDataList, mssqlColumns);
            }

            if (missedMonitorDetails != null && !missedMonitorDetails.isEmpty()) {
                stRow = addMissedMonitorDetails(sheet, stRow, missedMonitorDetails);
            }
        } else {
            HSSFRow emptyValueRow = sheet.createRow((short) stRow);
            HSSFCell emptyCell = emptyValueRow.createCell(1);
            emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
            emptyCell.setCellStyle(getWhite());

            if (missedMonitorDetails != null && !missedMonitorDetails.isEmpty()) {
                stRow = addMissedMonitorDetails(sheet, stRow, missedMonitorDetails);
            }
        }
    }

    /**
     * Lists each unreachable server's display name with its monitors under a two-title row: the
     * first monitor beside the name, the rest in column 2 below it, and a blank row after each
     * server. One more blank row and a note merged over rows stRow..stRow+1 and columns 1-3
     * follow. Returns the note's first row, not the row after it.
     */
    private int addMissedMonitorDetails(HSSFSheet sheet, int stRow, Map missedMonitorDetails) {
        HSSFRow usersDataHeadingRow = sheet.createRow((short) stRow);
        HSSFCell cell = usersDataHeadingRow.createCell(1);
        cell.setCellValue(FormatUtil.getString("am.dbusers.report.unreachable.mas.heading.text"));
        cell.setCellStyle(getBoldStyle());
        HSSFCell cell2 = usersDataHeadingRow.createCell(2);
        cell2.setCellValue(FormatUtil.getString("am.dbusers.report.monitors.under.text"));
        cell2.setCellStyle(getBoldStyle());
        stRow++;

        HSSFRow masNameRow;
        Iterator it = missedMonitorDetails.keySet().iterator();
        while (it.hasNext()) {
            String servername = (String) it.next();
            Map indiMonitorDetails = (HashMap) missedMonitorDetails.get(servername);
            List monitorsList = (ArrayList) indiMonitorDetails.get("monitors");
            String masDisplayName = (String) indiMonitorDetails.get("displayname");

            // A server with an empty monitor list gets no name row, only the blank row after it.
            if (monitorsList.size() > 0) {
                masNameRow = sheet.createRow((short) stRow);
                HSSFCell masNameCell = masNameRow.createCell(1);
                masNameCell.setCellValue(masDisplayName);
                masNameCell.setCellStyle(getGray25());
                HSSFCell monitorNamcell = masNameRow.createCell(2);
                monitorNamcell.setCellValue((String) monitorsList.get(0));
                monitorNamcell.setCellStyle(getWhite());
                stRow++;
            }

            for (int i = 1; i < monitorsList.size(); i++) {
                masNameRow = sheet.createRow((short) stRow);
                HSSFCell monitorNamcell = masNameRow.createCell(2);
                monitorNamcell.setCellValue((String) monitorsList.get(i));
                monitorNamcell.setCellStyle(getWhite());
                stRow++;
            }

            stRow++;
        }

        stRow++;
        sheet.addMergedRegion(new CellRangeAddress(stRow, stRow + 1, 1, 3));

        HSSFRow noteRow = sheet.createRow((short) stRow);
        HSSFCell notecell = noteRow.createCell(1);
        notecell.setCellValue(FormatUtil.getString("am.dbusers.report.unreachable.mas.note.text"));
        notecell.setCellStyle(getWhite());

        return stRow;
    }

    /**
     * Writes titles from the column map's values in key order from column 1, then one unstyled row
     * per user, reading each column key from that user's Hashtable; a missing value leaves the
     * cell blank. Returns four rows past the last user row.
     */
    private int getBDUserDataRows(HSSFSheet sheet, int stRow, ArrayList usersDataList, Map columns) {
        Iterator it = columns.keySet().iterator();

        HSSFRow usersDataHeadingRow = sheet.createRow((short) stRow);
        short tempColumnsCount = 1;
        while (it.hasNext()) {
            HSSFCell cell = usersDataHeadingRow.createCell(tempColumnsCount);
            cell.setCellValue((String) columns.get(it.next()));
            cell.setCellStyle(getBoldStyle());
            tempColumnsCount++;
        }

        stRow++;
        for (int i = 0; i < usersDataList.size(); i++) {
            Hashtable userData = (Hashtable) usersDataList.get(i);
            it = columns.keySet().iterator();

            short tempColsCount = 1;
            HSSFRow usersDataRow = sheet.createRow((short) stRow);
            while (it.hasNext()) {
                HSSFCell cell = usersDataRow.createCell(tempColsCount);
                cell.setCellValue((String) userData.get(it.next()));
                tempColsCount++;
            }
            stRow++;
        }

        stRow = stRow + 4;

        return stRow;
    }

    /**
     * Source and type label rows at stRow and stRow+1, then a blank row; returns stRow+3.
     */
    private int addDBMonitorDataRow(HSSFSheet sheet, int stRow, String monitorName, String monitorType) {
        HSSFRow monitorNameHeadingRow = sheet.createRow((short) stRow);
        HSSFCell cell = monitorNameHeadingRow.createCell(1);
        cell.setCellValue(FormatUtil.getString("webclient.fault.details.properties.source"));
        cell.setCellStyle(getBoldStyle());
        HSSFCell cell2 = monitorNameHeadingRow.createCell(2);
        cell2.setCellValue(monitorName);
        cell2.setCellStyle(getWhite());
        stRow++;

        HSSFRow monitorTypeNameHeadingRow = sheet.createRow((short) stRow);
        cell = monitorTypeNameHeadingRow.createCell(1);
        cell.setCellValue(FormatUtil.getString("am.webclient.monitorgroupsecond.category.type"));
        cell.setCellStyle(getBoldStyle());
        cell2 = monitorTypeNameHeadingRow.createCell(2);
        cell2.setCellValue(monitorType);
        cell2.setCellStyle(getWhite());
        stRow++;
        stRow++;
        return stRow;
    }

	/**
	 * Sessions sheet with 23 fixed column keys: titles from the "columns" JSONObject in row 5 from
	 * column 1, one row per session map from row 7, and, for blocking sessions in a "block"
	 * report, an extra row with the blocker's values.
	 */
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
			// LEFT alignment on the cached white style applies to every cell using it in the
			// workbook.
			labelStyle.setAlignment(HorizontalAlignment.LEFT);
			int l = 0;
			// Columns 0-22 get 7000. The loop leaves l at 23, and column 23, where QUERYTEXT lands
			// (index 22 at column 1+22), gets 14000.
			for(l=0; l<=headercolumns.length-1; l++){
				sheet.setColumnWidth((short)l,(short)(7000));
			}
			sheet.setColumnWidth((short)l,(short)(14000));
			HSSFCell cell32 = null;
			HSSFRow headingrow = sheet.createRow(5);
			JSONObject columnheadings = (JSONObject)sessiondetails.get("columns");
			for (int i = 0; i < headercolumns.length; ++i) {
				cell32 = headingrow.createCell((short)(1+i));
				// JSONObject.getString throws if a key is missing, which ends the sheet there
				// without a footer.
				cell32.setCellValue(columnheadings.getString(headercolumns[i]));
				cell32.setCellStyle(getBoldStyle());
			}
			ArrayList sessiontable = (ArrayList)sessiondetails.get("data");
			// count starts at 3, so the first data row is 4+3 = 7, leaving row 6 blank; it grows
			// by one per row written, blocking rows included.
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
				// The extra row appears only when BLOCKING is not "0", BLOCKINGPID is present and
				// the report's sessiontype is "block"; BLOCKING itself must be present in every
				// session.
				if(!session.get("BLOCKING").equals("0") && (session.get("BLOCKINGPID") != null) && ((String)sessiondetails.get("sessiontype")).equals("block") ){
					HSSFRow datarowforblocking = sheet.createRow((short)(4+count));
					cell32 = datarowforblocking.createCell((short)(1));
					cell32.setCellValue((String)columnheadings.get("BLOCKINGSESSIONHEADING")+" :");
					cell32.setCellStyle(labelStyle);
				// The label takes column 1, where PID would be, and keys 1-22 are read with a
				// "BLOCKING" prefix, e.g. BLOCKINGSTATUS, into columns 2-23.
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

	/**
	 * Builds into the field workbook wb.
	 */
	public String getAdvancedReports(Map reportsAdvancedDetails, String outputfilepath) throws Exception {
	    return getAdvancedReports(wb, reportsAdvancedDetails, outputfilepath);
	}

	/**
	 * Builds an about sheet with report properties and a link, then a data sheet with optional
	 * group titles, column titles and one row per result map, and writes the workbook to the file
	 * that FileDirUtil.createUniqueFile returns for outputfilepath. Returns that file's absolute
	 * path; errors are printed and rethrown, and the buffer is closed either way.
	 */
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
            
            // Property rows start at row 5, under the merged title.
            int currentRow = 5;
            ReportsStylesUtil reportsStylesUtil = new ReportsStylesUtil(wb);
            
            if(!headers.isEmpty()) {
            	String reportName = reportsAdvancedDetails.containsKey("name") ? (String) reportsAdvancedDetails.get("name") : null;
            	// A missing or empty description shows as "-".
            	String reportDescription = (reportsAdvancedDetails.get("description") == null || reportsAdvancedDetails.get("description").equals("")) ? "-" : (String) reportsAdvancedDetails.get("description");
            	
    			short columnIndex = 0;
    			
    			sheet.setColumnWidth(0, 8000);
    			sheet.setColumnWidth(1, 10000);
    			
    			if(reportName != null) {
    				Map<String, String> reportProperties = new LinkedHashMap<>();
        			reportProperties.put(FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"), reportName);
        			reportProperties.put(FormatUtil.getString("webclient.common.messagepage.description"), reportDescription);
        			
        			// AdvancedReportsUtil adds its filter-period entries to the same ordered map,
        			// so they appear between the description and the generated time.
        			AdvancedReportsUtil.getFilterByPeriodMetaData(reportsAdvancedDetails, reportProperties);
        			reportProperties.put(FormatUtil.getString("am.webclient.eventlogrules.generatedtime"), FormatUtil.formatDateTimeWithZoneID(System.currentTimeMillis()));
        			
        			for(Map.Entry<String, String> entry : reportProperties.entrySet()) {
        				createCellProperties(sheet, reportsStylesUtil, currentRow++, entry.getKey(), entry.getValue());
        			}
        			
        			// Two blank rows separate the properties from the link row.
        			currentRow += 2;
        			
        			HSSFCell propertyValueCell = createCellProperties(sheet, reportsStylesUtil, currentRow, FormatUtil.getString("am.admin.config.reporting.advancedreports"), FormatUtil.getString("am.report.link.to.data.text"));
        			if(propertyValueCell != null) {
        				CreationHelper creationHelper = wb.getCreationHelper();
    					Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
    					// The link points at cell A1 of the sheet named reportName, quoted so
    					// names with spaces work; the data sheet created just below gets that same
    					// name, so the link lands there.
    					hyperlink.setAddress("'" + reportName + "'!A1");
    					propertyValueCell.setHyperlink(hyperlink);
        			}
    			}
    			
    			// Without a name no properties or link are written, and the data sheet takes the
    			// default FormatUtil.getString name.
    			subSheet = wb.createSheet(reportName != null ? reportName : FormatUtil.getString("am.admin.config.reporting.advancedreports"));
    			
    			HSSFPrintSetup psSubSheet = subSheet.getPrintSetup();
    			subSheet.setAutobreaks(true);
    			psSubSheet.setFitHeight((short) (1));
    			psSubSheet.setFitWidth((short) (1));
    			
    			if(groupHeader != null && !groupHeader.isEmpty()) {
    				HSSFRow groupHeaderRow = ReportsStylesUtil.fetchRow(subSheet, subSheetCurrentRow);
    				groupHeaderRow.setHeightInPoints(32);
    				
    				for(int i = 0; i < headers.size(); i++) {
        				String header = headers.get(i);
        				HSSFCell groupHeaderCell = groupHeaderRow.createCell(columnIndex++);
        				groupHeaderCell.setCellStyle(reportsStylesUtil.getHeaderStyle());
        				
                   // Group entries are matched by startColumnName against the raw header text. A
                   // match writes its title, merges numberOfColumns columns and skips those
                   // headers: with headers A-E and a group starting at B with 3 columns, column 0
                   // is blank, the title fills merged columns 1-3, and E lands in column 4.
                   Map<String, String> gHeader = groupHeader.stream().filter(data -> data.containsKey("startColumnName") && data.get("startColumnName").equals(header)).findFirst().orElse(null);
                   if(gHeader != null) {
                   	String titleText = gHeader.containsKey("titleText") ? gHeader.get("titleText") : "";
                   	// numberOfColumns defaults to 3 when absent or when AMSecurityUtil.parseInt
                   	// gives null.
                   	Integer numberOfColumns = gHeader.containsKey("numberOfColumns") ? AMSecurityUtil.parseInt(gHeader.get("numberOfColumns"),false) : 3;
                   	numberOfColumns = numberOfColumns != null ? numberOfColumns : 3;
                   	
                   	// a group title spans numberOfColumns columns starting at its first column
                   	groupHeaderCell.setCellValue(titleText);
                   	// The merge runs from the title's column, columnIndex - 1, to columnIndex - 1
                   	// + numberOfColumns - 1.
                   	subSheet.addMergedRegion(new CellRangeAddress(subSheetCurrentRow, subSheetCurrentRow, columnIndex - 1, columnIndex + numberOfColumns - 2));
                   	columnIndex += numberOfColumns - 1;
                   	i += numberOfColumns - 1;
                   }
                   else {
                   	groupHeaderCell.setCellValue("");
                   }
                }    
                	// The column titles go on the row after the group row, and columns count again
                	// from 0.
                	subSheetCurrentRow++;
                columnIndex = 0;
    			}
    			
    			HSSFRow columnHeaderRow = ReportsStylesUtil.fetchRow(subSheet, subSheetCurrentRow++);
    			columnHeaderRow.setHeightInPoints(32);
    			
                for (int i = 0; i < headers.size(); i++) {
                    String header = headers.get(i);
                    subSheet.setColumnWidth(i, 8000);
                    // Text up to and including "$-$" is dropped from the displayed title only:
                    // "cpu$-$CPU %" shows "CPU %", while data is still looked up by the full
                    // header.
                    if( header.contains("$-$") ){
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
                        // A missing key prints as the word "null", because string concatenation
                        // turns a null value into that text.
                        headerCell3.setCellValue("" + ((Map) row).get(header));
                        // index counts data rows, and each row takes its style from
                        // ReportsStylesUtil by that count.
                        headerCell3.setCellStyle(reportsStylesUtil.getDataRowStyle(index));
                    }
                    index++;
                }
            }
            // With no results, one no-data row goes on the data sheet, created here if headers
            // were empty, styled across every header column and merged when there are two or more.
            if(results == null || results.isEmpty()){
            	subSheet = subSheet == null ? wb.createSheet(FormatUtil.getString("am.admin.config.reporting.advancedreports")) : subSheet;
            	final HSSFRow emptyValueRow = ReportsStylesUtil.fetchRow(subSheet, (short)subSheetCurrentRow);//No i18n
            	for(int i = 0; i < headers.size(); i++){
            			HSSFCell cell = emptyValueRow.createCell((short)i);//No i18n
            			cell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
            	}
            	if(headers.size() > 1){
            		subSheet.addMergedRegion(new CellRangeAddress(subSheetCurrentRow, subSheetCurrentRow, 0, headers.size() - 1 ));
            	}
            	HSSFCell emptyCell = emptyValueRow.getCell(0);//No i18n
            	emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
            	emptyCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
            }
            // Serialised to memory first and then copied to the file, which try-with-resources
            // closes.
            wb.write(baos);
            try (OutputStream outputStream = new FileOutputStream(opFile)) {
                baos.writeTo(outputStream);
            }
            return opFile.getAbsolutePath();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (baos != null) {
                baos.close();
            }
        }
    }

	/**
	 * Builds into the field workbook and, through the next overload, resolves the path against the
	 * report files folder.
	 */
	public String getAlarmReport(Map<String, Object> reportsAlarmDetails, String outputfilepath) throws Exception {
	    return getAlarmReport(wb, reportsAlarmDetails, outputfilepath);
	}

	/**
	 * Writes only when the normalized dir equals the parent of outputfilepath exactly; otherwise
	 * returns null without creating anything. dir "/r/a/../b" normalizes to "/r/b", which matches
	 * output "/r/b/x.xls". On a match the path is used as given, with no folder resolution.
	 */
	public String getAlarmReport(Map<String, Object> reportsAlarmDetails, String outputfilepath, String dir) throws Exception {
		if(!Paths.get(dir).normalize().equals(Paths.get(outputfilepath).getParent())) {
			return null;
		}
		return getAlarmReport(wb, reportsAlarmDetails, outputfilepath, null);
	}

	/**
	 * Builds into the field workbook, resolving the path against the given folder, or using it as
	 * given when the folder is null.
	 */
	public String getAlarmReport(Map<String, Object> reportsAlarmDetails, String outputfilepath, AMSecurityUtil.AMFolders folderPath) throws Exception {
		return getAlarmReport(wb, reportsAlarmDetails, outputfilepath, folderPath);
	}

	/**
	 * Defaults to the report files folder.
	 */
	public String getAlarmReport(HSSFWorkbook wb, Map<String, Object> reportsAlarmDetails, String outputfilepath) throws Exception {
	    return getAlarmReport(wb, reportsAlarmDetails, outputfilepath, AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER);
	}

	/**
	 * Alarm report: an about sheet with the heading, display properties and a link, and a data
	 * sheet with titles in headerOrder and one row per data map. It is written to the file
	 * FileDirUtil.createUniqueFile returns, and that file's absolute path comes back. A null
	 * folder uses outputfilepath as given; otherwise AMSecurityUtil.getSecureFile resolves it
	 * against the folder.
	 */
	public String getAlarmReport(HSSFWorkbook wb, Map<String, Object> reportsAlarmDetails, String outputfilepath, AMSecurityUtil.AMFolders reportFilesFolder) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        File opFile;
        try {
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
            // A "reportHeading" entry, passed through FormatUtil.getString, replaces the default
            // heading.
            if(reportsAlarmDetails.containsKey("reportHeading")) reportHeading = FormatUtil.getString((String) reportsAlarmDetails.get("reportHeading"));
            addHeader(sheet, reportHeading, (short) (5));
            
            sheet.setAutobreaks(true);
            ps.setFitHeight((short) (1));
            ps.setFitWidth((short) (1));
            
            List<String> headerOrder = (List<String>) reportsAlarmDetails.get("headerOrder");
            List<Map<String, String>> headersData = (List<Map<String, String>>) reportsAlarmDetails.get("headers");
            List<Map<String, String>> dataRows = (List<Map<String, String>>) reportsAlarmDetails.get("dataRows");
            Map<String, String> reportProperties = (Map<String, String>) reportsAlarmDetails.get("properties");
            // When a query is given and its time period is not blank, the period is stored in the
            // caller's properties map as periodDisplayName, so that map must then be non-null and
            // mutable.
            if(reportsAlarmDetails.containsKey("query")) {
            	String timePeriod = QueryReportUtil.getQueryReportTimePeriod((String) reportsAlarmDetails.get("query"));
            	if(StringUtils.isNotBlank(timePeriod)) reportProperties.put("periodDisplayName",timePeriod);
            }
           
            sheet.setColumnWidth(0, 8000);
            sheet.setColumnWidth(1, 10000);
            
            int currentRow = 5;
            Map<String, String> reportPropertiesMap = AlarmReportUtil.convertReportPropertiesToDisplay(reportProperties);
            // The data sheet name is the display value under the report-name label, or the heading
            // when that label is absent; the link and the sheet both pass it through
            // FormatUtil.getString, so they name the same sheet.
            String reportName = reportPropertiesMap.getOrDefault(FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"), reportHeading);
            
            ReportsStylesUtil reportsStylesUtil = new ReportsStylesUtil(wb);
            if(reportPropertiesMap != null && !reportPropertiesMap.isEmpty()) {
    			for(Map.Entry<String, String> entry : reportPropertiesMap.entrySet()) {
    				createCellProperties(sheet, reportsStylesUtil, currentRow++, entry.getKey(), entry.getValue());
    			}
            }
			
			// Two blank rows separate the properties from the link row.
			currentRow = currentRow+2;
			
			HSSFCell propertyValueCell = createCellProperties(sheet, reportsStylesUtil, currentRow, reportHeading, FormatUtil.getString("am.report.link.to.data.text"));
			if(propertyValueCell != null) {
				CreationHelper creationHelper = wb.getCreationHelper();
				Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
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
				// Each title is the "value" of the first headers entry whose "key" equals the
				// header, or empty when there is none.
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
		                    // Values come from the row map by header key; an absent key shows as
		                    // "null", as in the advanced report.
		                    headerCell3.setCellValue("" + dataRow.get(headerKey));
		                    headerCell3.setCellStyle(reportsStylesUtil.getDataRowStyle(index));
		                }
		                index++;
		            }
			}
			else{
	            	// No data rows gives a single no-data row under the titles, merged across them
	            	// when there are two or more.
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

	/**
	 * Builds a separate one-sheet workbook, not the field wb: bold titles in row 0, text rows
	 * below, columns sized to their content. It sets the content type, attachment file name and
	 * length on the response but writes no body, so the caller must send the returned bytes. The
	 * file name is "Agent_Logs" or "Server agents_" followed by the current epoch milliseconds,
	 * with ".xls".
	 */
	public ByteArrayOutputStream generateExcelResponseForServerAgent(Map<String, Object> reportData, HttpServletResponse response, boolean isLogReport){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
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
				// autoSizeColumn measures the text already in each column, so it runs after every
				// row is in place.
				sheet.autoSizeColumn(i);
			}
			workbook.write(baos);

			response.setContentType("application/vnd.ms-excel");
			String fileName = isLogReport ? "Agent_Logs" + System.currentTimeMillis() : "Server agents_" + System.currentTimeMillis();
			response.setHeader("Content-Disposition", "attachment; filename=" + fileName + ".xls");
			response.setContentLength(baos.size());
		} catch (Exception e) {
			AMLog.debug("Generate Excel Response For ServerAgent Failed: ", e);
		}
		return baos;
	}

	/**
	 * Writes a key and value pair in columns 0 and 1 of the given row, 32 points high, the key in
	 * the header style with wrapped text and the value in the white data style, and returns the
	 * value cell so callers can attach a link. Returns null when sheet is null; on a failure it
	 * logs the message and returns the value cell only if it was already created.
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
