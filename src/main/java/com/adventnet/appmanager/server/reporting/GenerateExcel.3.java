package com.adventnet.appmanager.server.reporting;
import com.adventnet.appmanager.util.FormatUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;

/**
 * Each public method adds one sheet to the caller's workbook and fills it from a map of prepared
 * values. The sheet names come from localized keys, and HSSFWorkbook.createSheet rejects a
 * duplicate name. So the two capacity planning methods, which share a sheet name, cannot both run
 * on one workbook.
 */
public class GenerateExcel {

    /**
     * Writes one block per resource: a name row, an attribute row when isManyAttributes is "true",
     * a column heading row, then one row per sample. Any exception is only printed, and whatever
     * rows were already written stay in the sheet.
     */
    public void getPollDataAttribute(HSSFWorkbook wb, Map map) //GENERATE POLL DATA REPORT
    {
        try
        {
            // parseBoolean treats a missing or null flag as false, so the single-attribute layout
            // is the default.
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
            HSSFCellStyle backgroundstyle = null;
            // The run date is the "systime" entry, not the current time. A null value makes format
            // throw, and the catch below swallows it.
            resultdate = (Date)map.get("systime");
            HSSFRow timerow=sheet.createRow(5);
            HSSFCell cell51=timerow.createCell(1);

            cell51.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
            cell51.setCellStyle(boldstyle);

            HSSFRow valuerow=sheet.createRow(6);
            HSSFCell cell61=valuerow.createCell(1);
            cell61.setCellValue(sdf1.format(resultdate));
            cell61.setCellStyle(this.getWhite());
            // With one attribute for the whole report, its name is shown once in the run date
            // block instead of in every resource block.
            if(!isManyAttributes)
            {
                HSSFCell cell52=timerow.createCell(2);
                cell52.setCellValue(FormatUtil.getString("Attribute"));
                cell52.setCellStyle(boldstyle);

                HSSFCell cell62=valuerow.createCell(2);
                cell62.setCellValue(FormatUtil.getString((String)map.get("attributeDisplayName")));
                cell62.setCellStyle(this.getWhite());
            }

            int startRow = 10;

            // With no resources at all, the no-data text goes in row 10 and the method returns
            // before addFooter.
            if(outerDataMap.isEmpty()){
                HSSFRow emptyValueRow=sheet.createRow(10);
                HSSFCell cell91=emptyValueRow.createCell(1);
                cell91.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text")); //EMPTY
                cell91.setCellStyle(this.getWhite());
                return;
            }

            String unit = (String) map.get("unit");
            // A missing unit becomes empty, so the value heading keeps a trailing space.
            if(unit==null || unit.equals("")) { 
                unit = "";
            }
        
            // outerDataMap is a HashMap, so the order of resource blocks is not defined.
            Iterator it = outerDataMap.keySet().iterator();
            HashMap dataMap = null;
            TreeMap data = null;
            String displayName = null;
            // Block layout, starting at row 10. With one attribute and 2 samples, the name is in
            // row 10, the heading in 12, the samples in 13 and 14, and the next block starts at
            // 18. With many attributes, the attribute row is 11, the heading 13 and the samples 14
            // and 15.
            int rowCount = 10;
            boolean isEmpty = true;
        
            while (it.hasNext()) //Each ResourceId
            {
                String resID = (String)it.next();
                dataMap = (HashMap)outerDataMap.get(resID);
                data = (TreeMap)dataMap.get("data");
                // Resources without samples get no block and leave rowCount unchanged.
                if(data.isEmpty()){
                    continue;
                }
                isEmpty = false;
                // The row index is cast to short, so it has to stay at or below 32767.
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
                // TreeMap with Long keys, so the samples are listed in ascending collection time.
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
                        long collectedTime = (Long)dataIt.next();
                        String dataValue = (String)data.get(collectedTime);

                        HSSFRow dataRow=sheet.createRow((short)rowCount);
                        HSSFCell dataRow1=dataRow.createCell(1);
                        // The long is boxed, and SimpleDateFormat formats a Number as epoch
                        // milliseconds.
                        dataRow1.setCellValue(sdf1.format(collectedTime));
                        dataRow1.setCellStyle(this.getWhite());

                        HSSFCell dataRow2=dataRow.createCell(2);
                        dataRow2.setCellValue(dataValue);
                        dataRow2.setCellStyle(this.getWhite());

                        rowCount = rowCount + 1;
                    }
                }
                // Leaves two blank rows between resource blocks.
                rowCount = rowCount + 3;
            }
            // Reached when every resource had an empty sample map. Row 10 is still unused in that
            // case, the no-data text is written there, and the footer is skipped.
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
     * Builds the per-attribute capacity planning sheet. Rows 5 and 6 hold the run date and period,
     * rows 8 and 9 hold "#"-prefixed summary cells, row 11 holds the table heading, and data
     * starts at row 12. Exceptions are printed, and the partial sheet is kept.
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
            HSSFCellStyle backgroundstyle = null;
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
            // "calculatedTime" must hold at least one entry. A first entry of "red", in any case,
            // marks the monitor as undersized, and any other value does not.
            String color = (String)calculatedTime.get(0);
            String status = FormatUtil.getString("am.vmreports.capacityplanning.undersized.no");
            if(color.equalsIgnoreCase("red")){
                status =FormatUtil.getString("am.vmreports.capacityplanning.undersized.yes");
            }

            HSSFCell cell92=commentRow2.createCell(2);
            cell92.setCellValue("#"+status);
            cell92.setCellStyle(substyle);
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

                // Attribute columns start at column 3, one column per id in "attrids", in list
                // order. Each id must have an entry in "attrnames" to get a heading.
                Iterator iter = attributeIDs.iterator();
                for(int i=0;i<attributeIDs.size();i++){
                    sheet.setColumnWidth((short)(i+3), 8000);
                    HSSFCell tablecell = tableRow11.createCell((short) (i + 3));
                    String attID = (String)attributeIDs.get(i);
                    tablecell.setCellValue(attrNames.getProperty(attID));
                    tablecell.setCellStyle(substyle);
                }

                Iterator iter1=resultMap.keySet().iterator();
                SimpleDateFormat ft = new SimpleDateFormat ("MMM d,yyyy");
                SimpleDateFormat ftHour = new SimpleDateFormat("H:mm");
                // One row per resultMap key, from row 12 on. resultMap is a HashMap, so the rows
                // are not sorted by time.
                for(int i=0; i<resultMap.size(); i++)
                {
                    HSSFRow Datarow= sheet.createRow((short)(i+12));
                    String date = (String)iter1.next();
                    // Keys must be epoch milliseconds as decimal text. Anything else throws
                    // NumberFormatException, which the outer catch handles.
                    Long dateLong = Long.parseLong(date);
                    String day = ft.format(dateLong);
                    Properties valueProps=(Properties)resultMap.get(date);
                    // "H:mm" gives hours without padding, so 9:05 is shown as "9:05".
                    String hour = ftHour.format(dateLong);
                    HSSFCell Datacell1=Datarow.createCell(1);
                    Datacell1.setCellStyle(substyle);
                    Datacell1.setCellValue(day);
                    HSSFCell Datacell2=Datarow.createCell(2);
                    Datacell2.setCellStyle(substyle);
                    Datacell2.setCellValue(hour);

                    for(int k=0;k<attributeIDs.size();k++){
                        String attribute = (String) attributeIDs.get(k);
                        // Each cell reads the property named after the attribute id plus "_csv".
                        String value = valueProps.getProperty(attribute+"_csv");
                        HSSFCell Datacell3=Datarow.createCell((short)(k+3));
                        Datacell3.setCellStyle(substyle);
                        Datacell3.setCellValue(value);
                    }
                }
            }
            else{
                // Widens column 1 so the single no-data message fits on one line.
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
     * Builds the disk capacity planning sheet. There is no catch here, so exceptions reach the
     * caller. This sheet gets no footer.
     */
    public void capacityPlanningDisk(HSSFWorkbook wb, Map map)
    {
        String resourceType = (String) map.get("resourcetypename");
        String categoryTitle = (String) map.get("categoryTitle");
        String TimeConfig = (String) map.get("timeTitle");
        String timeTitle = (String) map.get("categoryTitle");
        // TreeMap keyed by resource id strings, so disks are listed in string order, for example
        // "10" before "9".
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
        HSSFCellStyle backgroundstyle = null;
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
        short cellCount0=3;
        HSSFRow valuerow=sheet.createRow(6);
        HSSFCell cell51=valuerow.createCell(1);
        cell51.setCellValue(sdf1.format(resultdate));
        cell51.setCellStyle(this.getWhite());
        HSSFCell cell52=valuerow.createCell(2);
        cell52.setCellValue(TimePeriod);
        cell52.setCellStyle(this.getWhite());

        // A null or empty map writes the no-data text in row 9 instead of the table.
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

            // Data starts at row 11, which leaves row 10 blank under the heading row 9.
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
                HSSFRow dataValueRow=sheet.createRow((short)rowCount);
                HSSFCell cell1=dataValueRow.createCell(1);
                cell1.setCellValue(diskName);
                HSSFCell cell2=dataValueRow.createCell(2);
                cell2.setCellValue(status);
                // Plain concatenation, so a null value or size shows as the text "null". A value
                // of "80" with size "500" gives "80 ", then the label, then "500 MB".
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
}
