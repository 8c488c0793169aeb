package com.me.apm.reports.prebuilt;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.me.apm.reports.db.ReportBuilderDAOUtil;
import com.me.apm.reports.db.ReportBuilderDAOUtil.PrebuiltReportMapping;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Loads the report books shipped with the product into the report builder tables. Each prebuilt
 * report is a folder reports/reportbook/prebuilt/DEFAULTID holding report.properties (name,
 * description, version, tags as a comma list, config and template file names) and those files. A
 * report is added once and rewritten only when its version grows; its book is not editable.
 */
public class PrebuiltReportsLoaderJob implements Runnable {

    /** The report builder's report type. */
    static final int REPORT_BUILDER_TYPE = 1003;
    static final String PREBUILT_FOLDER = "prebuilt";

    /**
     * Runs the load on its own thread so the start is not held up by it.
     */
    public static void startAsync() {
        Thread loader = new Thread(new PrebuiltReportsLoaderJob(), "PrebuiltReportsLoader");
        loader.setDaemon(true);
        loader.start();
    }

    @Override
    public void run() {
        File prebuiltDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_BOOK_FOLDER, PREBUILT_FOLDER);
        File[] reportDirs = prebuiltDir.listFiles(File::isDirectory);
        if (reportDirs == null) {
            AMLog.debug("PrebuiltReportsLoaderJob :: run() :: No prebuilt reports at " + prebuiltDir.getAbsolutePath());
            return;
        }
        for (File reportDir : reportDirs) {
            // One report's failure is logged and the others still load.
            try {
                loadReport(reportDir);
            } catch (Exception e) {
                AMLog.debug("PrebuiltReportsLoaderJob :: run() :: Failed to load prebuilt report " + reportDir.getName() + " :: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    void loadReport(File reportDir) throws Exception {
        long defaultId = Long.parseLong(reportDir.getName());
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(new File(reportDir, "report.properties"))) {
            props.load(in);
        }
        int version = Integer.parseInt(props.getProperty("version", "1").trim());
        String name = props.getProperty("name");
        String description = props.getProperty("description", "");
        PrebuiltReportMapping mapping = ReportBuilderDAOUtil.findPrebuiltReportMapping(REPORT_BUILDER_TYPE, defaultId);
        if (mapping != null && mapping.version >= version) {
            return;
        }
        long reportId;
        if (mapping == null) {
            reportId = ReportBuilderDAOUtil.createReportBook(name, description, REPORT_BUILDER_TYPE, false);
            ReportBuilderDAOUtil.insertPrebuiltReportMapping(REPORT_BUILDER_TYPE, defaultId, reportId, version - 1);
        } else {
            reportId = mapping.reportId;
            ReportBuilderDAOUtil.updateReportBook(reportId, name, description, REPORT_BUILDER_TYPE, false);
        }
        String configFile = props.getProperty("config");
        String templateFile = props.getProperty("template");
        saveFile(reportId, reportDir, configFile);
        saveFile(reportId, reportDir, templateFile);
        ReportBuilderDAOUtil.saveReportBookParams(reportId, configFile, templateFile, REPORT_BUILDER_TYPE);
        ReportBuilderDAOUtil.deleteReportTagMappings(reportId, REPORT_BUILDER_TYPE);
        for (String tag : props.getProperty("tags", "").split(",")) {
            if (!tag.trim().isEmpty()) {
                ReportBuilderDAOUtil.insertReportTagMapping(reportId, ReportBuilderDAOUtil.findOrCreateReportTag(tag.trim()), REPORT_BUILDER_TYPE);
            }
        }
        ReportBuilderDAOUtil.updatePrebuiltReportMapping(REPORT_BUILDER_TYPE, defaultId, reportId, version);
        AMLog.debug("PrebuiltReportsLoaderJob :: loadReport() :: Loaded prebuilt report " + defaultId + " version " + version + " as report " + reportId);
    }

    private void saveFile(long reportId, File reportDir, String fileName) throws Exception {
        if (fileName == null) {
            return;
        }
        File file = AMSecurityUtil.getSecureFile(reportDir.getPath(), fileName);
        byte[] data = Files.readAllBytes(file.toPath());
        int dot = fileName.lastIndexOf('.');
        String fileType = (dot >= 0 && dot < fileName.length() - 1) ? fileName.substring(dot + 1) : "";
        ReportBuilderDAOUtil.saveReportFile(reportId, fileName, fileType, URLConnection.guessContentTypeFromName(fileName), data.length, data);
    }
}
