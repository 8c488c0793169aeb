/*
 * Prepares a monitor group's downtime history for export to an HSSF Excel workbook. Downtime
 * records arrive as JSON text under data.downtimeData and are parsed into a list of maps. The list
 * is then sorted in place and grouped into an insertion-ordered map keyed on the sort fields, so
 * the groups come out in sorted order when sorting runs first. Other methods build the label/value
 * header block and write no-data and styled cells into a sheet. Parsing, sorting, grouping and
 * cell writing catch and log their own exceptions instead of throwing.
 */
package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class ExportReportsUtil {

    /**
     * Returns an empty list when map, its data entry or downtimeData is missing, or when the JSON
     * fails to parse. The value is read through toString, so it must be a JSON array of objects;
     * for example [{"displayName":"web1"}] yields one map with the key displayName.
     */
    public static List<Map<String, Object>> parseMGDowntimeData(Map map){
        List<Map<String, Object>> downtimeData = new ArrayList<>();
        Map data = map != null && map.get("data") != null ? (Map) map.get("data") : null;
        if (data != null && data.get("downtimeData") != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                downtimeData = mapper.readValue(
                        data.get("downtimeData").toString(),
                        mapper.getTypeFactory().constructCollectionType(List.class, Map.class)
                );
            } catch (Exception ex) {
                AMLog.debug("ExportReportsUtil::parseMGDowntimeData::Exception occurred in parsing monitor group's downtime data::Exception - " + ex.getMessage());
            }
        } else {
            AMLog.info("ExportReportsUtil::parseMGDowntimeData::No downtime data found in input map");
        }
        return downtimeData;
    }

    /**
     * Sorts in place by monitorType, then displayName, then ipAddress, each compared as text, and
     * last by downtimeCount. A missing value counts as "-", which sorts before any value starting
     * with a letter or digit. A null list is left alone, and an exception during sorting is only
     * logged.
     */
    public static void sortMGDowntimeData(List<Map<String, Object>> downtimeData) {
        if (downtimeData != null) {
            try {
                downtimeData.sort((recordA, recordB) -> {
                    String monitorTypeA = recordA.get("monitorType") != null ? recordA.get("monitorType").toString() : "-";
                    String monitorTypeB = recordB.get("monitorType") != null ? recordB.get("monitorType").toString() : "-";
                    int result = monitorTypeA.compareTo(monitorTypeB);
                    if (result != 0) return result;

                    String displayNameA = recordA.get("displayName") != null ? recordA.get("displayName").toString() : "-";
                    String displayNameB = recordB.get("displayName") != null ? recordB.get("displayName").toString() : "-";
                    result = displayNameA.compareTo(displayNameB);
                    if (result != 0) return result;

                    String ipAddressA = recordA.get("ipAddress") != null ? recordA.get("ipAddress").toString() : "-";
                    String ipAddressB = recordB.get("ipAddress") != null ? recordB.get("ipAddress").toString() : "-";
                    result = ipAddressA.compareTo(ipAddressB);
                    if (result != 0) return result;

                    String downtimeCountA = recordA.get("downtimeCount") != null ? recordA.get("downtimeCount").toString() : "-";
                    String downtimeCountB = recordB.get("downtimeCount") != null ? recordB.get("downtimeCount").toString() : "-";
                    // A missing count sorts after every present count, and two missing counts tie,
                    // so the counts 3, missing, 12 come out as 3, 12, missing.
                    if ("-".equals(downtimeCountA) && "-".equals(downtimeCountB)) {
                        return 0;
                    }
                    if ("-".equals(downtimeCountA)) {
                        return 1;
                    }
                    if ("-".equals(downtimeCountB)) {
                        return -1;
                    }
                    // Counts are compared as integers, so 9 sorts before 10. If either side fails
                    // to parse, for example "n/a", both are compared as strings, where "10"
                    // precedes "9".
                    try {
                        int downtimeCountIntA = Integer.parseInt(downtimeCountA.trim());
                        int downtimeCountIntB = Integer.parseInt(downtimeCountB.trim());
                        return Integer.compare(downtimeCountIntA, downtimeCountIntB);
                    } catch (NumberFormatException e1) {
                        AMLog.debug("ExportReportsUtil::sortMGDowntimeData::Invalid downtime count format, falling back to string comparison::Exception - " + e1.getMessage());
                        return downtimeCountA.compareTo(downtimeCountB);
                    }
                });
            } catch (Exception e) {
                AMLog.debug("ExportReportsUtil::sortMGDowntimeData::Exception occurred in sorting monitor group's downtime data::Exception - " + e.getMessage());
            }
        } else {
            AMLog.info("ExportReportsUtil::sortMGDowntimeData::Input downtime data is null, skipping sort operation");
        }
    }

    /**
     * Puts records whose monitorType, displayName, ipAddress and downtimeCount all match into one
     * group, with groups ordered by first appearance and records kept in list order within each
     * group. The key joins the four values with |, and missing values become "-", for example
     * "Linux|web1|-|3". A null list gives an empty map.
     */
    public static Map<String, List<Map<String, Object>>> groupMGDowntimeData(List<Map<String, Object>> downtimeData) {
        Map<String, List<Map<String, Object>>> groupedData = new LinkedHashMap<>();
        if (downtimeData != null) {
            try {
                for (Map<String, Object> record : downtimeData) {
                    String displayName = record.get("displayName") != null ? record.get("displayName").toString() : "-";
                    String ipAddress = record.get("ipAddress") != null ? record.get("ipAddress").toString() : "-";
                    String monitorType = record.get("monitorType") != null ? record.get("monitorType").toString() : "-";
                    String downtimeCount = record.get("downtimeCount") != null ? record.get("downtimeCount").toString() : "-";
                    String groupKey = monitorType + "|" + displayName + "|" + ipAddress + "|" + downtimeCount;
                    groupedData.computeIfAbsent(groupKey, key -> new ArrayList<>()).add(record);
                }
            } catch (Exception e) {
                AMLog.debug("ExportReportsUtil::groupMGDowntimeData::Exception occurred in grouping monitor group's downtime data::Exception - " + e.getMessage());
            }
        } else {
            AMLog.info("ExportReportsUtil::sortMGDowntimeData::Input downtime data is null, skipping sort operation");
        }
        return groupedData;
    }

    /**
     * Builds localized label/value header pairs in insertion order: report type, monitor group,
     * time period and a generation time from the current clock. A null map gives an empty result,
     * and a missing monitorGroup or timePeriod shows as "-".
     */
    public static Map<String, String> createMGDowntimeReportProperties(Map map) {
        Map<String, String> reportProperties = new LinkedHashMap<>();
        if (map != null) {
            reportProperties.put(FormatUtil.getString("am.webclient.schedulereport.showschedule.reporttype.text"), FormatUtil.getString("am.reporttab.mg.dowtime.history.report"));
            reportProperties.put(FormatUtil.getString("Monitor Group"), map.get("monitorGroup") != null ? map.get("monitorGroup").toString() : "-");
            reportProperties.put(FormatUtil.getString("Time Period"), map.get("timePeriod") != null ? map.get("timePeriod").toString() : "-");
            reportProperties.put(FormatUtil.getString("am.webclient.eventlogrules.generatedtime"), FormatUtil.formatDateTimeWithZoneID(System.currentTimeMillis()));
        }
        return reportProperties;
    }

    /**
     * Fills one styled row at currentRow with one cell per header and merges the cells into one
     * region when there are at least two headers. For three headers, cells 0 to 2 are merged. With
     * no headers, getCell(0) returns null, so the text write fails and is only logged.
     */
    public static void createNoDataRow(HSSFSheet sheet, int currentRow, String[] columnHeaders, HSSFWorkbook wb) {
        try {
            HSSFRow noDataRow = ReportsStylesUtil.fetchRow(sheet, currentRow);
            ReportsStylesUtil reportsStylesUtil = new ReportsStylesUtil(wb);
            HSSFCellStyle noDataStyle = reportsStylesUtil.getDataRowStyle((short)0);
            for (int i = 0; i < columnHeaders.length; i++) {
                HSSFCell cell = noDataRow.createCell(i);
                cell.setCellStyle(noDataStyle);
            }
            if (columnHeaders.length > 1) {
                CellRangeAddress mergedRegion = new CellRangeAddress(currentRow, currentRow, 0, columnHeaders.length - 1);
                sheet.addMergedRegion(mergedRegion);
            }
            // The first cell is restyled after the loop, so the no-data text gets the
            // white-background table style rather than the data-row style.
            HSSFCell emptyCell = noDataRow.getCell(0);
            emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
            emptyCell.setCellStyle(reportsStylesUtil.getTableDataStyle_WhiteBG());
        } catch (Exception e) {
            AMLog.debug("ExportReportsUtil::createNoDataRow::Failed to create no data row::Exception - " + e.getMessage());
        }
    }

    /**
     * Writes value as a string cell, with null stored as an empty string. A null row writes
     * nothing, and a null style leaves the new cell's default style.
     */
    public static void createStyledCell(HSSFRow row, int columnIndex, String value, HSSFCellStyle style) {
        try {
            if (row != null) {
                HSSFCell cell = row.createCell(columnIndex);
                cell.setCellValue(value != null ? value : "");
                if (style != null) {
                    cell.setCellStyle(style);
                }
            }
        } catch (Exception e) {
            AMLog.debug("ExportReportsUtil::createStyledCell::Error creating cell at column " + columnIndex + " :: " + e.getMessage());
        }
    }
}
