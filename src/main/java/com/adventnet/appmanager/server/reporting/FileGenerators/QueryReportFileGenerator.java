/*
 * Writes custom query report data to Excel (.xls or .xlsx), CSV or PDF and returns the resulting
 * path. The scheduled export fetches the configuration and data by report ID through
 * QueryReportUtil, may switch a wide report to Excel, and writes into a directory the caller
 * gives. The on-demand export takes a prepared data map and writes into a ReportFiles folder under
 * the root directory system property. In both, a global boolean configuration value decides
 * whether Excel output uses GenerateExcelXlsx or GenerateExcel, and any format other than "excel"
 * or "csv" produces a PDF.
 */
package com.adventnet.appmanager.server.reporting.FileGenerators;

import com.adventnet.appmanager.customqueryreport.QueryReportUtil;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportConfigDTO;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportResponseDTO;
import com.adventnet.appmanager.server.reporting.GenerateCSV;
import com.adventnet.appmanager.server.reporting.GenerateExcel;
import com.adventnet.appmanager.server.reporting.GenerateExcelXlsx;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class QueryReportFileGenerator {
    public String exportQueryReportFromSchedule(long reportID, String directoryPath, String fileName, String format) throws Exception
    {
        
        QueryReportConfigDTO queryReportConfigDTO = QueryReportUtil.getReportConfig(reportID);
        QueryReportResponseDTO queryReportResponseDTO = QueryReportUtil.getReportData(queryReportConfigDTO);
        // wide reports do not fit on a PDF page, so they go to Excel
        if(queryReportResponseDTO!=null && queryReportResponseDTO.getQueryData().getHeaders().size() > 8 && !"csv".equals(format)) {
            format = "excel";
        }
        String filePath = directoryPath + File.separator + fileName + "_" + FormatUtil.getCurrentTimeForFileName();
        // With no response, an empty map is passed on, so the method still goes on to generate a
        // file instead of failing here.
        Map<String, Object> reportData = queryReportResponseDTO != null ? queryReportResponseDTO.convertToMap() : new HashMap<>();
        if ("excel".equals(format)) {
            // The global flag is read on every call; true selects the .xlsx generator.
            if(DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")){
                filePath = filePath + ".xlsx";
                GenerateExcelXlsx excelGenerator = new GenerateExcelXlsx();
                return excelGenerator.getAlarmReport(reportData, filePath, directoryPath);
            }
            else{
                filePath = filePath + ".xls";
                GenerateExcel excelGenerator = new GenerateExcel();
                return excelGenerator.getAlarmReport(reportData, filePath, directoryPath);
            }
        }
        else if("csv".equals(format)) {
            // refuse file names that would leave the target directory
            if(!Paths.get(directoryPath).normalize().equals(Paths.get(filePath).getParent())) {
                // The method returns null here instead of throwing, so the caller gets no path and
                // no file is produced.
                return null;
            }
            filePath = filePath + ".csv";
            return (new GenerateCSV()).generateQueryReportCSV(reportData, filePath, directoryPath);
        }
        else {
            filePath = filePath + ".pdf";
            GeneratePDF pdfGenerator = new GeneratePDF();
            return pdfGenerator.getAlarmReport(reportData, filePath);
        }

    }

    public String exportQueryReportFile(Map<String, Object> reportData, String format) throws Exception {
        if (reportData == null) {
            throw new Exception("Invalid Query Report ID ...");
        }
        // The starting extension is .xls, or .xlsx when the global flag is set; "pdf" and "csv"
        // then replace it, and any other format keeps the Excel extension.
        String extension=".xls";
        if(DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")){
            extension=".xlsx";
        }
        if ("pdf".equals(format)) {
            extension=".pdf";
        }
        else if ("csv".equals(format)){
            extension=".csv";

        }
        String fileName = "Query_Report_" + FormatUtil.getCurrentTimeForFileName() + System.currentTimeMillis() + extension;
        // The folder is created when it is missing so that the generators have a place to write.
        String reportfolderPath = System.getProperty("webnms.rootdir") + File.separator + "ReportFiles";
        File reportFolder = new File(reportfolderPath);
        if (!reportFolder.exists()) {
            reportFolder.mkdirs();
        }
        String filepath = System.getProperty("webnms.rootdir") + File.separator + "ReportFiles" + File.separator + fileName;
        try {

            if ("excel".equals(format)) {
                if(DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")){
                    GenerateExcelXlsx excelGenerator = new GenerateExcelXlsx();
                    filepath = excelGenerator.getAlarmReport(reportData, filepath);
                }
                else{
                    GenerateExcel excelGenerator = new GenerateExcel();
                    filepath = excelGenerator.getAlarmReport(reportData, filepath);
                }
            }else if ("csv".equals(format)){
                // The CSV writer gets the folder path as its directory argument, just as the
                // scheduled export passes directoryPath.
                filepath=new GenerateCSV().generateQueryReportCSV(reportData,filepath,reportfolderPath);

            }
            else {
                GeneratePDF pdfGenerator = new GeneratePDF();
                filepath = pdfGenerator.getAlarmReport(reportData, filepath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filepath;
    }
}
