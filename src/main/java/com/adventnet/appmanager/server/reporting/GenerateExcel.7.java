package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.inventory.ConfigurationDataFetcher;
import com.adventnet.appmanager.inventory.InventoryKeyValueDTO;
import com.adventnet.appmanager.inventory.InventoryReportColumnEnum;
import com.adventnet.appmanager.inventory.InventoryReportDataDTO;
import com.adventnet.appmanager.inventory.InventoryReportMonitorsDTO;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.Constants.ActionExportColumnEnum;
import com.adventnet.appmanager.util.FormatUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Builds report sheets in a caller-supplied HSSF (.xls) workbook. Each public method adds one
 * sheet and places rows by advancing a row index.
 */
public class GenerateExcel {

    HSSFCellStyle boldStyle = null;

    public void generateTriggeredActionReport(HSSFWorkbook wb, Map map) {
        try {
            List<HashMap> dataList = (List) map.get("data");
            List<String> columns = map.get("column") != null ? (List) map.get("column") : new ArrayList<String>();
            List<ActionExportColumnEnum> columnsToBeAdded = new ArrayList<>();
            for (String col : columns) {
                // valueOf throws IllegalArgumentException for a name that is not an
                // ActionExportColumnEnum constant. That ends the report through the catch below,
                // before any sheet exists.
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
                // Width is in 1/256ths of a character, so 8000 is about 31 characters.
                sheet.setColumnWidth(i, 8000);
            }

            // This local style shadows the boldStyle field, which this method leaves as it is.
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
                        // The lookup key is String.valueOf of the enum constant, its toString(). A
                        // missing or null value shows as " - ".
                        headerCell.setCellValue(individualMonitorDTO.get(String.valueOf(currentColumn)) != null ? individualMonitorDTO.get(String.valueOf(currentColumn)).toString() : " - ");
                        headerCell.setCellStyle(getWhite());
                    }
                }
            } else {
                HSSFRow emptyValueRow = sheet.createRow((short) startRow);
                HSSFCell emptyCell = emptyValueRow.createCell(0);
                emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                // The no-data message is merged across the selected columns so it spans the table
                // width.
                sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, columnsToBeAdded.size() - 1));
                emptyCell.setCellStyle(getWhite());
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Error while generating Triggered Action Report: " + e.getMessage());
        }
    }

    public void getInventoryReport(HSSFWorkbook wb, Map map) {
        try {
            String data = (String) map.get("data");
            // data is a JSON string read by Jackson. Malformed input throws before the sheet is
            // created and is only printed by the catch below.
            InventoryReportDataDTO inventoryReportDataDTO = new ObjectMapper().readValue(data, InventoryReportDataDTO.class);
            HashMap<Long , List<InventoryKeyValueDTO>> secondaryDataMap = inventoryReportDataDTO.getSecondaryData();
            List<InventoryReportMonitorsDTO> inventoryData = inventoryReportDataDTO.getData();
            List<String> columns = inventoryReportDataDTO.getColumns();
            List<InventoryReportColumnEnum> columnNeeded = ConfigurationDataFetcher.getSelectedColumns(columns);
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString(" "));
            HSSFPrintSetup ps = sheet.getPrintSetup();
            addHeader(sheet, "Inventory Report", (short) 5);
            sheet.setAutobreaks(true);

            ps.setFitHeight((short) 1);
            ps.setFitWidth((short) 1);
            // Only columns 0-11 get the 8000 width, about 31 characters; a thirteenth or later
            // column keeps the default width.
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


            // The generation time sits on row 6, above the table that starts at row 9.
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

                    // resourceID is boxed to Long for this lookup, so only keys stored as Long can
                    // match.
                    if(secondaryDataMap.containsKey(resourceID)){
                       // Pairs go on the rows directly under their monitor's row, key in column 0
                       // and value in column 1. startRow keeps advancing, so the next monitor
                       // follows them.
                       int secondaryDataStartRow = startRow;
                        for(InventoryKeyValueDTO secondaryData : secondaryDataMap.get(resourceID)) {
                            HSSFRow secondaryDataRow = sheet.createRow(startRow++);
                            HSSFCell headerCell = secondaryDataRow.createCell(0);
                            headerCell.setCellValue(secondaryData.getKey());
                            headerCell.setCellStyle(getGray25());
                            headerCell = secondaryDataRow.createCell(1);
                            headerCell.setCellValue(secondaryData.getValue());
                            headerCell.setCellStyle(getWhite());
                        }
                        // An empty list is skipped because the range would end (startRow - 1) one
                        // row above where it starts.
                        if(secondaryDataMap.get(resourceID).size()>0){
                            // Columns 2 to the last selected column beside the pairs are merged
                            // into one block. This is skipped only for a one-row block with at
                            // most three columns, where the range would be a single cell or empty.
                            // Example: three pairs starting at row 12 with six columns merge rows
                            // 12-14, columns 2-5.
                            if(startRow - secondaryDataStartRow != 1 || columnNeeded.size() > 3) {
                                CellRangeAddress mergedCellRange = new CellRangeAddress(secondaryDataStartRow, startRow - 1, 2, columnNeeded.size() - 1);
                                sheet.addMergedRegion(mergedCellRange);
                            }
                        }
                    }
                }
            } else {
                HSSFRow emptyValueRow = sheet.createRow((short) startRow);
                HSSFCell emptyCell = emptyValueRow.createCell(1);
                emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                emptyCell.setCellStyle(getWhite());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getDBUsersReport(HSSFWorkbook wb, Map map) {
        // There is no try block here, so a missing "dbUsersData" entry or a failed cast propagates
        // to the caller.
        Hashtable outerDataMap = (Hashtable) map.get("dbUsersData");
        ArrayList oracleDataList = (ArrayList) outerDataMap.get("oracleData");
        ArrayList mssqlDataList = (ArrayList) outerDataMap.get("mssqlData");
        String reportGroup = (String) map.get("reportGroup");
        // Both column maps are cast to LinkedHashMap, so insertion order fixes the column order.
        // getBDUserDataRows walks the keys twice and relies on heading and data cells coming out
        // in the same order.
        Map oracleColumns = (LinkedHashMap) map.get("oracleColumns");
        Map mssqlColumns = (LinkedHashMap) map.get("mssqlColumns");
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
        // Column 0 stays empty throughout this report; content starts at column 1.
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
        // This row is written only when both keys are present; otherwise the run date moves up one
        // row.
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
        // Formatted in the JVM default time zone.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        headerValueCell.setCellValue(sdf1.format(new Date()));
        headerValueCell.setCellStyle(getGray40());

        stRow++;
        // Moves one row past the run date, then skips three blank rows. Example: without the
        // optional group row the run date is on row 5 and the first monitor block starts on row 9;
        // with it, on rows 6 and 10.
        stRow = stRow + 3;

        // Oracle blocks are written before MS SQL blocks, and unreachable-server details come
        // after both.
        if ((oracleDataList != null && oracleDataList.size() >= 1) || (mssqlDataList != null && mssqlDataList.size() >= 1)) {
            for (int i = 0; oracleDataList != null && i < oracleDataList.size(); i++) {
                Hashtable monitorData = (Hashtable) oracleDataList.get(i);
                String displayName = (String) monitorData.get("displayname");
                ArrayList usersDataList = (ArrayList) monitorData.get("usersData");

                // An empty user list still gets its source, type and heading rows. They follow
                // this message after one blank row.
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
     * Lists each unreachable server with the monitors under it, then a merged note.
     * missedMonitorDetails maps a server name to a map holding "displayname" and a "monitors" list
     * of Strings.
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
        // Servers come out in the key set's iteration order, which a HashMap does not fix.
        Iterator it = missedMonitorDetails.keySet().iterator();
        while (it.hasNext()) {
            String servername = (String) it.next();
            Map indiMonitorDetails = (HashMap) missedMonitorDetails.get(servername);
            List monitorsList = (ArrayList) indiMonitorDetails.get("monitors");
            String masDisplayName = (String) indiMonitorDetails.get("displayname");

            // The first monitor shares the row with the server's display name. The remaining
            // monitors go in column 2 below it, and one blank row separates servers.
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

        // The note starts after one more blank row and is merged over two rows and columns 1-3.
        stRow++;
        sheet.addMergedRegion(new CellRangeAddress(stRow, stRow + 1, 1, 3));

        HSSFRow noteRow = sheet.createRow((short) stRow);
        HSSFCell notecell = noteRow.createCell(1);
        notecell.setCellValue(FormatUtil.getString("am.dbusers.report.unreachable.mas.note.text"));
        notecell.setCellStyle(getWhite());

        // Returns the note's first row, not the next free one; the merged note also covers stRow +
        // 1.
        return stRow;
    }

    /**
     * Writes a heading row from the column map's values, then one row per user. Returns the next
     * row to use.
     */
    private int getBDUserDataRows(HSSFSheet sheet, int stRow, ArrayList usersDataList, Map columns) {
        Iterator it = columns.keySet().iterator();

        HSSFRow usersDataHeadingRow = sheet.createRow((short) stRow);
        short tempColumnsCount = 1;
        while (it.hasNext()) {
            HSSFCell cell = usersDataHeadingRow.createCell(tempColumnsCount);
            // The heading text is the map value, while each user cell below is looked up by the
            // map key.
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
                // Values must be Strings; any other type throws ClassCastException here. Data
                // cells get no style.
                cell.setCellValue((String) userData.get(it.next()));
                tempColsCount++;
            }
            stRow++;
        }

        // Four blank rows separate this block from the next monitor.
        stRow = stRow + 4;

        return stRow;
    }

    /**
     * Writes the source-name and type rows in columns 1-2. Returns stRow + 3, leaving one blank
     * row before the user table.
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
}
