package com.adventnet.appmanager.server.framework.reporting;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.invocation.ReportBookGenerator;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SmtpEMailer;

/**
 * The scheduled-report runner. Once a minute it takes the enabled schedules (AM_SCHEDULEDETAILS,
 * STATUS other than 'disable') whose time of day (AM_HOURLYTIME.TIMETOSCHEDULE, hour.minutes) is
 * the current minute, generates the report-builder reports each maps (AM_SCHEDULER_REPORTTYPE_MAPPING
 * rows of report type 1003, the reports of AM_REPORT_DETAILS_1003, their ids in RESOURCEID) through
 * ReportBookGenerator into the schedule's CUSTOMFOLDERPATH, and mails the files to each e-mail
 * action of the schedule (AM_SCHEDULE_ACTION_MAPPING -> AM_EMAILACTION).
 */
public class AMScheduleReports extends Thread {

    /** The report type of the report-builder reports (their table is AM_REPORT_DETAILS_1003). */
    static final int REPORT_BUILDER_TYPE = 1003;

    /**
     * A daemon thread, so this loop does not keep the JVM running on its own.
     */
    public AMScheduleReports() {
        super("AMScheduleReports");
        setDaemon(true);
    }

    @Override
    public void run() {
        // An exception in one run is logged and the loop goes on; only an interrupt ends the
        // thread.
        while (true) {
            try {
                runDueSchedules(Calendar.getInstance());
            } catch (Exception e) {
                AMLog.debug("Schedule Reports : " + e.getMessage());
            }
            try {
                // Sleeps until the next whole minute of the wall clock. At 12:00:42.300 the
                // remainder is 42300 ms, so it sleeps 17700 ms, and each minute is matched once
                // against TIMETOSCHEDULE.
                Thread.sleep(60000L - System.currentTimeMillis() % 60000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs every enabled schedule set for the hour and minute of now. */
    void runDueSchedules(Calendar now) {
        // How AM_HOURLYTIME rows name their schedule is not in the tree; its ID is taken as the schedule's ID.
        BigDecimal timeOfDay = BigDecimal.valueOf(now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE), 2);
        // Keyed by schedule id, so a schedule with several matching rows runs once; the order of
        // the query is kept.
        Map<Long, String> due = new LinkedHashMap<Long, String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // A null STATUS counts as enabled; only the exact value 'disable' skips a schedule.
            ps = AMConnectionPool.getPreparedStatement("SELECT DISTINCT S.ID, S.NAME FROM AM_SCHEDULEDETAILS S, AM_HOURLYTIME H WHERE H.ID=S.ID AND H.TIMETOSCHEDULE=? AND (S.STATUS IS NULL OR S.STATUS<>'disable')");
            // timeOfDay is hour * 100 + minute with scale 2, so 14:05 gives 1405 with scale 2,
            // which is 14.05, the hour.minutes form of TIMETOSCHEDULE.
            ps.setBigDecimal(1, timeOfDay);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                due.put(rs.getLong(1), rs.getString(2));
            }
        } catch (Exception e) {
            // If the read fails partway, the schedules already read are still run below.
            AMLog.debug("Schedule Reports : cannot read the due schedules : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Schedules run one after another on this thread, so a slow report delays the ones after
        // it.
        for (Map.Entry<Long, String> schedule : due.entrySet()) {
            runSchedule(schedule.getKey(), schedule.getValue());
        }
    }

    void runSchedule(long scheduleId, String name) {
        List<String[]> mails = new ArrayList<String[]>();
        String folder = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The outer join keeps actions with no e-mail row, so their CUSTOMFOLDERPATH still
            // counts. Those rows have a null TOADDRESS and are not mailed.
            ps = AMConnectionPool.getPreparedStatement("SELECT E.FROMADDRESS, E.TOADDRESS, E.SUBJECT, A.CUSTOMFOLDERPATH FROM AM_SCHEDULE_ACTION_MAPPING A LEFT OUTER JOIN AM_EMAILACTION E ON A.ACTIONID=E.ID WHERE A.SCHEDULEID=?");
            ps.setLong(1, scheduleId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                if (rs.getString(2) != null) {
                    mails.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
                }
                // The first non-blank folder among the actions wins; later ones are ignored.
                if (folder == null && rs.getString(4) != null && !rs.getString(4).trim().isEmpty()) {
                    folder = rs.getString(4).trim();
                }
            }
        } catch (Exception e) {
            AMLog.debug("Schedule Reports : cannot read the actions of schedule " + scheduleId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        List<String> files = new ArrayList<String>();
        List<String[]> reports = new ArrayList<String[]>();
        try {
            // ps and rs are reused here; the finally block above has already closed the previous
            // pair.
            ps = AMConnectionPool.getPreparedStatement("SELECT REPORTID, RESOURCEID FROM AM_SCHEDULER_REPORTTYPE_MAPPING WHERE SCHEDULEID=?");
            ps.setLong(1, scheduleId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                reports.add(new String[] { rs.getString(1), rs.getString(2) });
            }
        } catch (Exception e) {
            AMLog.debug("Schedule Reports : cannot read the reports of schedule " + scheduleId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        for (String[] report : reports) {
            // REPORTID holds the report type. It is compared as trimmed text, so " 1003" matches,
            // while a null becomes "null" and is skipped.
            if (!String.valueOf(REPORT_BUILDER_TYPE).equals(String.valueOf(report[0]).trim())) {
                // The other report types are pages of the web client, which is not in the tree.
                AMLog.debug("Schedule Reports : schedule " + name + " : report type " + report[0] + " is not generated here");
                continue;
            }
            // RESOURCEID is a comma-separated list of report ids. For example, "12, 15,,null"
            // generates 12 and 15.
            for (String reportId : String.valueOf(report[1]).split(",")) {
                if (reportId.trim().isEmpty() || "null".equals(reportId.trim())) {
                    continue;
                }
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("reportId", reportId.trim());
                // Without a custom folder, opPathBaseDirectory is left out and the generator uses
                // its own default.
                if (folder != null) {
                    params.put("opPathBaseDirectory", folder);
                }
                // Only runtime exceptions are caught, so one failing report is logged and the
                // others of the schedule still run.
                try {
                    files.addAll(ReportBookGenerator.invokeScheduledReportGeneration(params));
                } catch (RuntimeException e) {
                    AMLog.debug("Schedule Reports : schedule " + name + " : report " + reportId + " : " + e.getMessage());
                }
            }
        }
        AMLog.debug("Schedule Reports : schedule " + name + " (" + scheduleId + ") produced " + files.size() + " file(s)");
        // No mail goes out when no file was produced. Mails still go out if every file is later
        // refused as an attachment.
        if (!files.isEmpty()) {
            mail(name, files, mails);
        }
    }

    private void mail(String name, List<String> files, List<String[]> mails) {
        String body = FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text") + " : " + name;
        // The mailer attaches files of the working folder only (the reports' own folder, ReportFiles, lies in it);
        // a report saved in a custom folder outside it is left out rather than failing the whole mail.
        ArrayList<String> attached = new ArrayList<String>();
        // Each file is checked against the working folder. A refused file is logged and skipped;
        // the rest are still attached.
        for (String file : files) {
            try {
                attached.add(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, file, true).getPath());
            } catch (SecurityException e) {
                AMLog.debug("Schedule Reports : schedule " + name + " : " + e.getMessage() + ", not attached");
            }
        }
        // the mailer gives each file the content type reportType names (SmtpEMailer:1606-1623); the report builder writes .xlsx or .docx.
        // Every mailer of the server reads it: the schedule's mail gives it back once it has sent (each send catches its own failure).
        String reportType = SmtpEMailer.reportType;
        // Only the first attached file decides: "excel" when it ends with .xlsx, otherwise the
        // empty string.
        SmtpEMailer.reportType = !attached.isEmpty() && attached.get(0).endsWith(".xlsx") ? "excel" : "";
        for (String[] mail : mails) {
            try {
                // A blank or missing subject falls back to the schedule's name.
                String subject = mail[2] != null && !mail[2].trim().isEmpty() ? mail[2] : name;
                SmtpEMailer mailer = new SmtpEMailer(mail[0], mail[1], "", subject);
                mailer.setModule("Schedule Reports");
                mailer.sendMessage(body, null, true, body, SmtpEMailer.MAILFORMAT_MIME, null, attached);
                mailer.close();
            } catch (Exception e) {
                AMLog.debug("Schedule Reports : schedule " + name + " : mail to " + mail[1] + " failed : " + e.getMessage());
            }
        }
        // Restored after all recipients, including those whose send failed, because each send
        // catches its own exception.
        SmtpEMailer.reportType = reportType;
    }
}
