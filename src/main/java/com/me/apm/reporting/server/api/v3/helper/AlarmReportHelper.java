/*
 * Builds the alarm history report for one attribute of one resource. getAlarmHistoryDetails picks
 * the column headers from the attribute type, reads the AM_ALERT_COUNT_HISTORY rows between two
 * timestamps, turns each row into a map of strings and attaches descriptive properties from
 * createHistoryReportProperties. Any exception is printed and swallowed, the result set and
 * statement are closed in finally, and whatever the builder holds at that point is still returned.
 */
package com.me.apm.reporting.server.api.v3.helper;

import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import com.adventnet.appmanager.alarmreport.AlarmReportUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.me.apm.common.api.utils.APIDateTimeUtil;
import com.me.apm.reporting.server.api.v3.model.AlarmHistoryReportResponseDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmReportHelper {
    public static AlarmHistoryReportResponseDTO getAlarmHistoryDetails(long period, long attributeid, long resourceid, long[] timeStamps) {
        // Non-export overload, so TIME values come from APIDateTimeUtil.getTimeInGlobalFormat.
        return getAlarmHistoryDetails(period, attributeid, resourceid, timeStamps, false);
    }

    public static AlarmHistoryReportResponseDTO getAlarmHistoryDetails(long period, long attributeid, long resourceid, long[] timeStamps, boolean isExport) {
        AlarmHistoryReportResponseDTO.Builder responseBuilder = new AlarmHistoryReportResponseDTO.Builder();
        ResultSet rs=null;
        PreparedStatement ps = null;
        try{
            // Type 1 is handled as an availability attribute: it gets only critical and clear
            // columns, labelled Down and Up, and the DTO is flagged as an availability report.
            // Every other type also shows a warning column.
            int attributeType = AttributesGlobalCache.getAttributeType(attributeid);
            // headersOrder places clear before warning, while the headers list places warning
            // before clear; the two lists are built separately.
            List<String> headersOrder = attributeType != 1 ? Arrays.asList("TIME","CRITICAL_COUNT","CLEAR_COUNT","WARNING_COUNT") : Arrays.asList("TIME","CRITICAL_COUNT","CLEAR_COUNT");
            ImmutableList headers = attributeType != 1 ? ImmutableList.of(
                    ImmutableMap.of("key", "TIME", "value", "Time"),
                    ImmutableMap.of("key", "CRITICAL_COUNT", "value", "Critical Count"),
                    ImmutableMap.of("key", "WARNING_COUNT", "value", "Warning Count"),
                    ImmutableMap.of("key", "CLEAR_COUNT", "value", "Clear Count")) :
                    ImmutableList.of(
                    ImmutableMap.of("key", "TIME", "value", "Time"),
                    ImmutableMap.of("key", "CRITICAL_COUNT", "value", "Down"),
                    ImmutableMap.of("key", "CLEAR_COUNT", "value", "Up"));

            responseBuilder.withHeadersOrder(headersOrder)
                    .withHeaders(headers)
                    .isAvailabilityReport(attributeType == 1);

            List<Map<String,String>> dataRows = new ArrayList<>();

            // timeStamps must hold the start at index 0 and the end at index 1. A shorter array
            // throws into the catch, so the response carries headers but no rows or properties.
            long startTime = timeStamps[0];
            long endTime = timeStamps[1];

            // The time condition from AlarmReportUtil is concatenated into the SQL text while the
            // resource and attribute IDs are bound as parameters. DESC ordering puts the newest
            // archived row first.
            ps = AMConnectionPool.getPreparedStatement("SELECT ARCHIVEDTIME,CRITICAL_COUNT,CLEAR_COUNT,WARNING_COUNT FROM AM_ALERT_COUNT_HISTORY WHERE RESOURCEID = ? AND ATTRIBUTEID = ? "+AlarmReportUtil.getTimeConditionForQuery(startTime, endTime)+" ORDER BY ARCHIVEDTIME DESC");
            ps.setLong(1, resourceid);
            ps.setLong(2, attributeid);

            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()){
                // Every row stores WARNING_COUNT, even for availability attributes whose
                // headersOrder leaves it out. Export formats the archived time as a string through
                // FormatUtil.formatDT; otherwise the global API format is used.
                ImmutableMap<String,String> dataRow = ImmutableMap.<String,String>builder()
                        .put("TIME", isExport?FormatUtil.formatDT(String.valueOf(rs.getLong("ARCHIVEDTIME"))):APIDateTimeUtil.getTimeInGlobalFormat(rs.getLong("ARCHIVEDTIME")))
                        .put("CRITICAL_COUNT", String.valueOf(rs.getLong("CRITICAL_COUNT")))
                        .put("CLEAR_COUNT", String.valueOf(rs.getLong("CLEAR_COUNT")))
                        .put("WARNING_COUNT", String.valueOf(rs.getLong("WARNING_COUNT")))
                        .build();
                dataRows.add(dataRow);
            }

            responseBuilder.withDataRows(dataRows);
            // period is narrowed to int here for the properties map.
            Map<String,String> reportProperties = createHistoryReportProperties((int) period, attributeid, resourceid);
            responseBuilder.withProperties(reportProperties);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return responseBuilder.build();
    }

    /**
     * Builds the string properties that describe the report. When the attribute has a non-empty
     * unit, it is appended: a display name X with unit ms becomes X, the FormatUtil string for
     * "in", then ms, joined by spaces.
     */
    private static Map<String, String> createHistoryReportProperties(int period, long attributeid, long resourceid) {
        Map<String, String> reportProperties = new HashMap<>();
        String attributeDisplayName = FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(attributeid));
        String unit = AttributesGlobalCache.getAttributeUnit(attributeid);
        if (unit != null && unit.length() > 0) {
            attributeDisplayName = attributeDisplayName+" "+FormatUtil.getString("in")+" "+unit;
        }
        reportProperties.put("attributeDisplayName", attributeDisplayName);
        reportProperties.put("attributeID", String.valueOf(attributeid));
        reportProperties.put("period", String.valueOf(period));
        reportProperties.put("periodDisplayName", ReportsPeriodUtil.getPeriodDisplayValue(period));
        reportProperties.put("resourceID", String.valueOf(resourceid));
        // resourceDisplayName is whatever DBUtil returns for the resource ID, stored unchanged.
        String displayName = DBUtil.getDisplaynameforResourceID(String.valueOf(resourceid));
        reportProperties.put("resourceDisplayName", displayName);
        return reportProperties;
    }
}
