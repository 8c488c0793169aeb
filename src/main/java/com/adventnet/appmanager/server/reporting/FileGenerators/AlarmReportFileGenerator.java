/*
 * Builds alarm report files in Excel or PDF form and returns the path that the generator hands
 * back. The scheduled export loads a saved configuration by report ID, adds the requested period
 * to it, fetches the data through AlarmReportUtil and writes into a directory the caller gives.
 * The two on-demand exports take data maps that are already built and write into a ReportFiles
 * folder under the root directory system property, creating that folder when it is absent. Every
 * file name gets a timestamp from FormatUtil, and the format is compared exactly: "excel" selects
 * GenerateExcel and any other value falls through to GeneratePDF.
 */
package com.adventnet.appmanager.server.reporting.FileGenerators;

import com.adventnet.appmanager.alarmreport.AlarmReportResponseDTO;
import com.adventnet.appmanager.alarmreport.AlarmReportUtil;
import com.adventnet.appmanager.server.reporting.GenerateExcel;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.util.Map;

public class AlarmReportFileGenerator {
    /**
     * Returns the generated file's path; a missing configuration or null report data raises an
     * exception instead of producing a file.
     */
    public String exportAlertReportFromSchedule(long reportID, String directoryPath, String fileName, String format, String reportPeriod) throws Exception
    {
        Map<String, String> reportConfigurationData = AlarmReportUtil.getReportConfigurationDetails(reportID, 1001L);
        
        // This check sits outside the try block, so this failure propagates without the catch
        // below printing its stack trace.
        if(reportConfigurationData == null)
        {
            throw new RuntimeException("Report Configuration not found for reportid: "+reportID);
        }
        try
        {
            // The schedule's period is written into the configuration map before the map is handed
            // to getReportData, replacing any value already stored under that key.
            reportConfigurationData.put("period", reportPeriod);
            AlarmReportResponseDTO reportData = AlarmReportUtil.getReportData(reportConfigurationData);
            if (reportData == null) {
                throw new Exception("Invalid Advanced Report ID ...");
            }

            // Example: directory "/r" and name "daily" give "/r/daily_" followed by the current
            // time, and then ".xls" or ".pdf" is appended.
            String filePath = directoryPath + File.separator + fileName + "_" + FormatUtil.getCurrentTimeForFileName();
            if ("excel".equals(format)) {
                filePath = filePath + ".xls";
                GenerateExcel excelGenerator = new GenerateExcel();
                // The Excel generator also receives the directory, unlike the PDF call below.
                return excelGenerator.getAlarmReport(reportData.convertToMap(), filePath, directoryPath);
            } else {
                filePath = filePath + ".pdf";
                GeneratePDF pdfGenerator = new GeneratePDF();
                return pdfGenerator.getAlarmReport(reportData.convertToMap(), filePath);
            }
        }
        catch(Exception ex)
        {
            // The exception is printed and then rethrown, so the caller still sees the failure.
            ex.printStackTrace();
            throw ex;
        }

    }
    public String exportAlertReportFile(Map<String, Object> reportData, String format) throws Exception {
        if (reportData == null) {
            throw new Exception("Invalid Alert Report ID ...");
        }
        // Both the formatted timestamp and the millisecond clock are appended to make name
        // collisions between exports unlikely; the name ends in .xls unless the format is exactly
        // "pdf".
        String fileName = "Alarm_Report_" + FormatUtil.getCurrentTimeForFileName() + System.currentTimeMillis() + ".xls";
        if ("pdf".equals(format)) {
            fileName = "Alarm_Report_" + FormatUtil.getCurrentTimeForFileName() + System.currentTimeMillis() + ".pdf";
        }
        String reportfolderPath = System.getProperty("webnms.rootdir") + File.separator + "ReportFiles";
        File reportFolder = new File(reportfolderPath);
        if (!reportFolder.exists()) {
            reportFolder.mkdirs();
        }
        // The path is rebuilt from the same property and folder name that reportfolderPath was
        // built from.
        String filepath = System.getProperty("webnms.rootdir") + File.separator + "ReportFiles" + File.separator + fileName;
        try {

            if ("excel".equals(format)) {
                GenerateExcel excelGenerator = new GenerateExcel();
                filepath = excelGenerator.getAlarmReport(reportData, filepath);
            } else {
                GeneratePDF pdfGenerator = new GeneratePDF();
                filepath = pdfGenerator.getAlarmReport(reportData, filepath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filepath;
    }

    public String exportAlarmHistoryReportFile(Map<String, Object> reportData, String format) throws Exception {
        // Starts as null so the method can return it if the try block fails before any path is
        // built.
        String filePath = null;

        if (reportData == null) {
            throw new Exception("Invalid Report Data...");
        }

        try {
            String reportsDirectoryPath = System.getProperty("webnms.rootdir") + File.separator + "ReportFiles";
            File reportFolder = new File(reportsDirectoryPath);
            if (!reportFolder.exists()) {
                reportFolder.mkdirs();
            }
            // the extension is appended below according to the format
            String fileName = "AlarmHistoryReport" + FormatUtil.getCurrentTimeForFileName() + System.currentTimeMillis();
            filePath = reportsDirectoryPath + File.separator + fileName;
            if ("excel".equals(format)) {
                filePath = filePath + ".xls";
                GenerateExcel excelGenerator = new GenerateExcel();
                filePath = excelGenerator.getAlarmReport(reportData, filePath);
            } else {
                filePath = filePath + ".pdf";
                GeneratePDF pdfGenerator = new GeneratePDF();
                filePath = pdfGenerator.getAlarmReport(reportData, filePath);
            }
        } catch (Exception e) {
            // As in exportAlertReportFile, errors are printed and not rethrown, so a returned path
            // does not by itself show that the file was written.
            e.printStackTrace();
        }
        return filePath;
    }
}
