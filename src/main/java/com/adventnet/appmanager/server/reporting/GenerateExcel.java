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

public class GenerateExcel {

    /**
     * One workbook per instance: every report call and writeMessageAsExcelFile add sheets to it,
     * and POI rejects a second sheet with an existing name. Reusing an instance for a second
     * report of the same type therefore fails inside the catch.
     */
    HSSFWorkbook wb = new HSSFWorkbook();

    HSSFCellStyle gray25 = null;

    HSSFCellStyle gray40 = null;
    
    HSSFCellStyle lime = null;

    HSSFCellStyle tableSubHeader = null;
    HSSFCellStyle boldStyle = null;
    HSSFCellStyle tableHeader = null;

    HSSFCellStyle white = null;

    HSSFCellStyle tableHeader_Grey = null;

 public void generateExcelReport(int reporttype, Map map, HttpServletResponse response) {
        try {
            // The whole workbook is buffered first so Content-Length can be set before any byte of
            // the body is sent.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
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
                    ServerUtilizationReportGenerator generator = new ServerUtilizationReportGenerator(xlsxWb);
                    generator.generateServerUtilizationReport(map);
                    response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    xlsxWb.write(response.getOutputStream());
                }
                return;
            } else if (reporttype == 33) {
                getInventoryReport(wb, map);
            } else if (reporttype == 38) {
                generateTriggeredActionReport(wb,map);
            }else if (reporttype == 34) {
                generateMGDowntimeHistoryExcelReport(wb,map);
            }
            wb.write(baos);
            response.setContentType("application/vnd.ms-excel");
            response.setContentLength(baos.size());
            ServletOutputStream out = response.getOutputStream();
            out.write(baos.toByteArray());
        } catch (Exception e) {
            // Errors are only printed. A failure before the output stream is fetched leaves the
            // response with no content type and an empty body.
            e.printStackTrace();
        }
    }
    
    public void writeMessageAsExcelFile(String absolutepath, String fileName, String message) throws Exception {
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"));
        addHeader(sheet, "", (short) 5);
        int startRow = 10;
        int endRow = 14;
        int startColumn = 1;
        int endColumn = 8;

        for(int column = startColumn ; column <= endColumn ; column++) {
            // Widths are in 1/256 of a character: 4000 is about 15.6 characters, so the eight
            // merged columns are about 125 characters wide.
            sheet.setColumnWidth(column, 4000);
        }

        // Only the top-left cell of a merged region is shown, so the message goes into row 10,
        // column 1, and spans rows 10 to 14 and columns 1 to 8.
        sheet.addMergedRegion(new CellRangeAddress(startRow, endRow, startColumn, endColumn));

        HSSFRow row = sheet.createRow(startRow);
        HSSFCell cell = row.createCell(startColumn);
        cell.setCellValue(message);
        cell.setCellStyle(getWhite());
        addFooter(sheet);
	try (FileOutputStream fos = new FileOutputStream(AMSecurityUtil.getSecureFile(absolutepath, fileName, false))) {
            wb.write(fos);
        }
    }
    public void EventListReport(HSSFWorkbook wb ,Map map)
    {
        try{
            Long eventCleanUpInterval    = 30L;
            EventAPI eventApi = (EventAPI)NmsUtil.getAPI("EventAPI");
            try {
                // Any failure, including a missing EventAPI, keeps the 30-day default.
                eventCleanUpInterval = (long) eventApi.getCleanEventInterval();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdf  = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss aaa");
            // eventCleanUpInterval is a Long, so this product is computed in long. The default of
            // 30 days gives 30*24*60*60*1000 = 2,592,000,000 ms, which would overflow int. A
            // non-numeric "from" or "to" throws here and the sheet is never created.
            Date fromTime =map.get("from")!=null ? new Date(Long.parseLong(map.get("from").toString())) : new Date((System.currentTimeMillis()-(eventCleanUpInterval*24*60*60*1000)));
            Date toTime =map.get("to")!=null ? new Date(Long.parseLong(map.get("to").toString())) : new Date(System.currentTimeMillis());
            String severity =map.get("severity")!=null ? map.get("severity").toString() : "All";
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("webclient.fault.alarmdetails.operations.events"));
            addHeader(sheet,FormatUtil.getString("am.webclient.alerthistory.limit.text", new String[] { sdf.format(fromTime), sdf.format(toTime),severity}),(short)5);
            HSSFPrintSetup         ps        = sheet.getPrintSetup( );
            // Autobreaks turns on fit-to-page, without which the fit width and height of 1 have no
            // effect when printing.
            sheet.setAutobreaks( true );
            ps.setFitHeight( (short)1 );
            ps.setFitWidth( (short)1 );

            // 4000, 7000 and 14000 units are about 15.6, 27.3 and 54.7 characters for the status,
            // date and message columns.
            sheet.setColumnWidth(1, 4000);
            sheet.setColumnWidth(2, 7000);
            sheet.setColumnWidth(3, 14000);
            HSSFCellStyle style = getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            style.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_50_PERCENT.getIndex());
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            HSSFCellStyle boldstyle = getBoldStyle();
            boldstyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());
            boldstyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            HSSFCellStyle backgroundstyle = getWhite();
            backgroundstyle.setAlignment(HorizontalAlignment.CENTER);
            HSSFCellStyle statusBGStyle   = null;
            // The column headers sit on row 5 (0-based). k starts there and is incremented before
            // each createRow, so data begins at row 6.
            HSSFRow row = sheet.createRow(5);
            
            CreateCell(sheet,row,(short)1,FormatUtil.getString("am.webclient.recent5alerts.columnheader.status"),style);
            CreateCell(sheet,row,(short)2,FormatUtil.getString("am.webclient.systemsettings.datesettings.text"),style);
            CreateCell(sheet,row,(short)3,FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"),style);
            // "data" must be present. A null map throws after the sheet and its header exist,
            // leaving a sheet without rows or footer.
            HashMap<String, ArrayList<Properties>> hashdata =(HashMap)map.get("data");
            int k=5;
            HSSFRow row1 =null,row2=null; 
            for(String entity:hashdata.keySet())
            {
                ArrayList<Properties> list = (ArrayList)hashdata.get(entity);
                // Entities with no events get no rows at all. The group label is taken from the
                // first event's SOURCE.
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
                        statusBGStyle = getSeverityImageForHealthInExcel(status);
                        // Height is in twentieths of a point: 1100 gives a 55 pt label row.
                        // Setting it on every event changes nothing after the first.
                        row1.setHeight((short)1100);
                        // The cell is left empty; the severity shows only through the cell's
                        // style.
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
	     // This gray swatch beside the monitor-group label forms the legend; group rows use the
	     // same style in getHADataofMos.
	     cell433.setCellStyle(getGray25());
             HSSFCell cell434 = row.createCell(5);
             cell434.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
             cell434.setCellStyle(boldstyle);
             int currentIndex = 10;
             HashMap data = (HashMap)map.get("data");
             if(data!=null && !data.isEmpty()){
                 Iterator iterator = data.keySet().iterator();
                 while(iterator.hasNext()){
                     String resid = (String)iterator.next();
                     HashMap datamap = (HashMap)data.get(resid);
                     // Each data entry must hold a groupMap keyed by its own resid. A missing
                     // entry throws, and the catch then ends the sheet, skipping every group after
                     // it.
                     HashMap groupMap = (HashMap)datamap.get("groupMap");
                     HashMap processMap = (HashMap)datamap.get("processMap");
                     HashMap serviceMap = (HashMap)datamap.get("serviceMap");
                     HashMap dataBaseMap = (HashMap)datamap.get("dataBaseMap");
                     HashMap monitorsMap = (HashMap)datamap.get("monitorsMap");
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
                         // The group itself is written as a single gray row before its member
                         // tables.
                         getHADataofMos(sheet,groupdata,currentIndex++,"group",true);
                         if(monitorsMap != null && !monitorsMap.isEmpty()) {
                             row = sheet.createRow((short) currentIndex++);
                             CreateCell(sheet, row, (short) 2, "Monitors", style);
                             CreateCell(sheet, row, (short) 3, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"), style);
                             CreateCell(sheet, row, (short) 4, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"), style);
                             CreateCell(sheet, row, (short) 5, FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), style);
                             
                             Iterator monitorsMapIte = monitorsMap.keySet().iterator();
                             while(monitorsMapIte.hasNext()){
                                 Object monitorResId = monitorsMapIte.next();
                                 getHADataofMos(sheet,(HashMap)monitorsMap.get(String.valueOf(monitorResId)),currentIndex++,"monitor",true);
                             }
                             
                         }
                         // Process rows carry the extra parent-monitor column, so this header
                         // spans columns 2 to 6, one more than the monitors table.
                         if(processMap != null && !processMap.isEmpty()) {
                             row = sheet.createRow((short) currentIndex++);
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
                         // Service rows add a parent column but drop health, so four headers
                         // (columns 2 to 5) still line up with the data cells.
                         if(serviceMap != null && !serviceMap.isEmpty()) {
                             row = sheet.createRow((short) currentIndex++);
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
                             getDataBaseTypesDataInHAReport(sheet,dataBaseMap,currentIndex);
                         }
                         currentIndex += 2;
                     }
                 }
             }else {
                 // With no data, only the "no data" message is written, at row 10, where the first
                 // group would otherwise start.
                 row = sheet.createRow(10);
                 HSSFCell cell91 = row.createCell(1);
                 cell91.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                 cell91.setCellStyle(getWhite());
             }
            
                     
         }catch(Exception e){
             e.printStackTrace();
         }
     }
 
   private void getDataBaseTypesDataInHAReport(HSSFSheet sheet,HashMap data,int rowNumber){
        if(data != null && !data.isEmpty() ) {
            // Leaves a blank row before the first database type. The increment at the end of each
            // type leaves one between types.
            rowNumber++;
            short currentColumn = 2;
            HSSFCellStyle style = getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            HSSFRow row = null;
            Iterator dbTypeKeys = data.keySet().iterator();
            while(dbTypeKeys.hasNext()) {
                String induvidualDBType = (String) dbTypeKeys.next();
                HashMap induvidualTypeMap = (HashMap) data.get(induvidualDBType);
                currentColumn = 2;
                if(induvidualTypeMap != null && !induvidualTypeMap.isEmpty()) {
                    // A missing flag means availability is shown. The same flag drops the column
                    // from both this header and every data row, keeping them aligned.
                    boolean isAvailPresent  = induvidualTypeMap.containsKey("isAvailPresent") ? ((Boolean)induvidualTypeMap.get("isAvailPresent")).booleanValue() : true;
                    row = sheet.createRow((short) rowNumber++);
                    CreateCell(sheet, row, currentColumn++, (String)induvidualTypeMap.get("displayName"), style);
                    CreateCell(sheet, row, currentColumn++, FormatUtil.getString("am.webclient.admin.performancepoll.optimizeDC.select.monitor"), style);
                    if(isAvailPresent) {
                        CreateCell(sheet, row, currentColumn++, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"), style);
                    }
                    CreateCell(sheet, row, currentColumn++, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"), style);
                    CreateCell(sheet, row, currentColumn++, FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), style);

                    // Every non-empty type map needs a "data" entry; a null one throws, and the
                    // exception ends the whole snapshot sheet in the caller's catch.
                    HashMap dbData = (HashMap) induvidualTypeMap.get("data");
                    Iterator resKeys = dbData.keySet().iterator();
                    while(resKeys.hasNext()) {
                        Object resId = resKeys.next();
                        getHADataofMos(sheet,(HashMap)dbData.get(String.valueOf(resId)),rowNumber++,induvidualDBType,isAvailPresent);
                    }
                    rowNumber++;
            }
            }
        }
    }
   
    /**
     * Column layout starts at 2: name, then the parent monitor for Process, Service and listed
     * database types, then availability if isAvailPresent, then health unless Service, and the
     * root-cause text last. The header rows written by the callers must follow the same order.
     */
    private void getHADataofMos(HSSFSheet sheet,HashMap data,int rowNumber,String moType,boolean isAvailPresent){
        // rowNumber is a copy, so this increment never reaches the caller; each caller's
        // currentIndex++ or rowNumber++ reserves exactly one row per call.
        HSSFRow row = sheet.createRow((short) rowNumber++);
        short currentColumn = 2;
        String displayName = (String)data.get("displayName");
        HSSFCellStyle bgstyle=getWhite();
        if("group".equals(moType)) {
           bgstyle=getGray25();
        }
        CreateCell(sheet,row,currentColumn++,displayName,bgstyle);
        if("Process".equals(moType) || "Service".equals(moType) || ReportUtil.listOfDatabasesIncludedInGroup.contains(moType)){
            CreateCell(sheet,row,currentColumn++,(String) data.get("parentMonitorName"),bgstyle);
        }
       
        HSSFCellStyle availabilitybackgroundimagestyle=getSeverityImageForAvailabilityInExcel((String) data.get("availabilityStatus"));
        if(isAvailPresent) {
            CreateCell(sheet,row,currentColumn++,"",availabilitybackgroundimagestyle);//Availability
        }
        
        if(!"Service".equals(moType))
        {
            HSSFCellStyle healthbackgroundimagestyle=getSeverityImageForHealthInExcel((String) data.get("healthStatus"));
            CreateCell(sheet,row,currentColumn++,"",healthbackgroundimagestyle);  //health
         }
        
        String tempRCA = (String)data.get("rcaText");
        // <br> becomes a line break and list tags are removed before parseRootCauseMsg runs, so
        // the cell holds plain multi-line text.
        tempRCA = FormatUtil.findReplace(tempRCA,"<br>","\n");
        tempRCA = FormatUtil.removeListTags(tempRCA);
        tempRCA = ReportUtil.parseRootCauseMsg(tempRCA);
        CreateCell(sheet,row,currentColumn,tempRCA,bgstyle);
    }
   
}
