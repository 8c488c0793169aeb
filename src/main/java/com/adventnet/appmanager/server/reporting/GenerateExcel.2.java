package com.adventnet.appmanager.server.reporting;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

public class GenerateExcel {

    /**
     * Adds one sheet comparing outage counts and durations between a previous and a current
     * period. It reads heading, timeprops, timeperiod, Bname, custom and data from the map.
     */
    public void outageReport(HSSFWorkbook wb, Map map) {
        try {
            String heading = (String) map.get("heading");
            // Sheet names must be unique within a workbook. A second call on the same workbook
            // throws here, and the exception is swallowed below.
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.emailpdf.filemname.outagecomparison.text"));
            addHeader(sheet, heading, (short) 9);
            HSSFPrintSetup ps = sheet.getPrintSetup();
            sheet.setAutobreaks(true);
            ps.setFitHeight((short) 1);
            ps.setFitWidth((short) 1);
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

            Properties timeprops = (Properties) map.get("timeprops");
            String timeperiod = (String) map.get("timeperiod");
            String Bname = (String) map.get("Bname");
            String custom = (String) map.get("custom");
            String t1 = "", t2 = "";
            // Only the exact string "true" selects the explicit date ranges. Otherwise "month"
            // gives monthly labels and any other value gives weekly ones.
            if (custom != null && custom.equals("true")) {
                t1 = "(" + (String) timeprops.getProperty("previousfrom") + " - " + (String) timeprops.getProperty("previousto") + ")";
                t2 = "(" + (String) timeprops.getProperty("currentfrom") + " - " + (String) timeprops.getProperty("currentto") + ")";
            } else {
                if ("month".equals(timeperiod)) {
                    t1 = FormatUtil.getString("Last Month");
                    t2 = FormatUtil.getString("This Month");
                } else {
                    t1 = FormatUtil.getString("Last Week");
                    t2 = FormatUtil.getString("This Week");
                }
            }

            // timeprops is read here whatever custom holds, so it must be present.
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
            // A Bname of "oni" suppresses the business hours column in every row that shows it.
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

            HSSFRow row = sheet.createRow(8);
            HSSFCell cell = row.createCell((short) 1);
            cell.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
            cell.setCellStyle(style);
            HSSFCell cell2 = row.createCell((short) 2);
            cell2.setCellValue(FormatUtil.getString("am.webclient.reports.outagetime.compariosonreport.tableheading.thisperiod.text", new String[]{t2}));
            cell2.setCellStyle(style);
            // The header cells at 2, 4, 6 and 8 are each merged with the next column, so they sit
            // over the count/duration pairs in row 9.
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
            HSSFRow row311 = sheet.createRow(10);
            // y runs from 1 to 9, the same columns as the table.
            for (int y = 1; y < 10; y++) {
                CreateCell(sheet, row311, (short) y, "", getWhite());
            }
            HSSFRow row312 = sheet.createRow(11);
            for (int y = 1; y < 10; y++) {
                CreateCell(sheet, row312, (short) y, "", getWhite());
            }
            List alldata = (List) map.get("data");
            int alldatasize = alldata.size();
            // j is incremented before each HAI row is written, so the first data row is 12 and
            // rows 10 and 11 stay as blank spacers.
            int j = 11;
            // Each entry needs at least 11 items. Items 3, 5 and 8 must parse as long, and items
            // 2, 4 and 6 as int. Any other value throws, and the remaining rows and the footer are
            // not written.
            for (int g = 0; g < alldatasize; g++) {
                ArrayList a1 = (ArrayList) alldata.get(g);
                String mgname = a1.get(1).toString();
                String LastOutage = a1.get(2).toString();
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
                // Only HAI entries produce a row. Other types consume no row because j only
                // advances for HAI.
                if ("HAI".equals(type)) {
                    // The row index is cast to short, so j above 32767 would become negative.
                    HSSFRow row1 = sheet.createRow((short) j);
                    HSSFCell cell71 = row1.createCell((short) 1);
                    cell71.setCellValue(mgname);
                    cell71.setCellStyle(backgroundstyle);
                    HSSFCell cell72 = row1.createCell((short) 2);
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
                    // "NA" stays as text. Any other value is stored as a number so the spreadsheet
                    // can calculate with it, and it must therefore parse as a float.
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
     * Adds one sheet with a 12-period availability table and the graph images for the last HAI
     * entry. It reads heading, data, time, targetAvail, Bname and images from the map.
     */
    public void availabilityTrendDowntimeReport(HSSFWorkbook wb, Map map) {
        try {
            String heading = (String) map.get("heading");
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.AvailabilityTrend&DowntimeReport.text"));
            // The single patriarch is shared by the header and the pictures below. In HSSF,
            // creating another patriarch on this sheet would remove drawings already placed.
            HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
            addHeader(sheet, heading, (short) 14, patriarch);
            HSSFPrintSetup ps = sheet.getPrintSetup();
            sheet.setAutobreaks(true);
            ps.setFitHeight((short) 1);
            ps.setFitWidth((short) 1);

            sheet.setColumnWidth((short) 5, (short) (7000));
            sheet.setColumnWidth((short) (6), (short) (7000));
            sheet.setColumnWidth((short) 7, (short) (7000));
            sheet.setColumnWidth((short) 8, (short) (7000));

            sheet.setColumnWidth((short) 9, (short) (4000));
            sheet.setColumnWidth((short) 10, (short) (4000));
            sheet.setColumnWidth((short) 11, (short) (4000));
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy,HH:mm:ss");
            Date resultdate = new Date();

            // Indexed by Calendar.MONTH, which runs 0 to 11.
            String[] strMonths = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
            HSSFCellStyle style = getTableHeader();
            style.setAlignment(HorizontalAlignment.CENTER);
            getTableSubHeader();
            HSSFCellStyle boldstyle = getBoldStyle();
            HSSFCellStyle backgroundstyle = null;
            List alldata = (List) map.get("data");
            int alldatasize = alldata.size();
            String TimePeriod = (String) map.get("time");
            String targetAvail = (String) map.get("targetAvail");
            String Bname = (String) map.get("Bname");
            String mgname = null;
            // mgname is left null when no entry has type HAI.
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
            // The SLA column appears only when targetAvail is given.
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
            // TimePeriod must be non-null. "month" shows the current month and year; any other
            // value shows today's date.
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
            HSSFRow graphheading = sheet.createRow(29);
            HSSFCell cell65 = graphheading.createCell((short) 7);
            cell65.setCellValue(FormatUtil.getString("am.reporting.admin.summarymail.coloumn.availibility"));
            // Heading rows are 28, 48 and 68, two rows above each picture block, so row 29 (the
            // graph heading) is never recreated. Three headings are always written, whatever the
            // number of images.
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
                // Every HAI entry writes the same rows 11 to 22. With several HAI entries the last
                // one takes those rows, matching mgname, which is also taken from the last HAI
                // entry.
                if ("HAI".equals(type)) {

                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                    Calendar cal = Calendar.getInstance();
                    Date d = new Date();
                    String month = null;
                    int z = 11;
                    String uptime = "NA";
                    // The calendar starts eleven months back and moves forward one month per row,
                    // so with current month M the rows run M-11 through M. It advances on every
                    // row for every period type, but it is only read for "month".
                    cal.add(Calendar.MONTH, -11);

                    // j runs from 12 down to 1 and is used as the data key "12".."1", so key "12"
                    // is the oldest period and "1" the current one. data must hold all twelve
                    // keys, each with uptime, downcount and totaldowntime. A missing key throws
                    // and ends the sheet without its images or footer.
                    for (int j = 12; j > 0; j--) {
                        if (TimePeriod.equalsIgnoreCase("day")) {
                            // Day offsets stay in int arithmetic: the largest, 11 * 24 * 60 * 60 *
                            // 1000 = 950,400,000, fits below 2,147,483,647.
                            d = new Date(System.currentTimeMillis() - (j - 1) * 24 * 60 * 60 * 1000);
                        } else if (TimePeriod.equalsIgnoreCase("week")) {
                            // The L suffix is needed here: 11 * 7 * 86,400,000 = 6,652,800,000
                            // overflows int, so without it the oldest weekly dates would wrap
                            // around.
                            d = new Date(System.currentTimeMillis() - (j - 1) * 7 * 24 * 60 * 60 * 1000L);
                        } else {
                            month = strMonths[cal.get(Calendar.MONTH)] + "-" + cal.get(Calendar.YEAR);

                        }

                        HSSFRow row = sheet.createRow((short) (z++));
                        int key = j;

                        String keyName = key + "";
                        HashMap b1 = (HashMap) data.get(keyName);
                        uptime = b1.get("uptime").toString();
        String downcount = b1.get("downcount").toString();
                        // downcount must be an integer string and is written as a numeric cell.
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

            ArrayList images = (ArrayList) map.get("images");
            String graphpath;
            String[] grapharray;
            String fileName;
            // The image paths are resolved under the webnms.rootdir system property.
            String Root_Dir = System.getProperty("webnms.rootdir");
            int c1 = 5;
            int c2 = 9;
            int r1 = 30;
            int r2 = 45;
            for (int i = 0; i < images.size(); i++) {

                String graphs = (String) images.get(i);
                // The path is whatever follows the second "working" in the string, so the string
                // must contain "working" at least twice. For example,
                // "a/working/x/working/graphs/g.jpg" splits into "a/", "/x/" and "/graphs/g.jpg",
                // and after dropping the leading separator this gives "graphs/g.jpg".
                grapharray = graphs.split("working", 3);
                graphpath = grapharray[2];
                graphpath = graphpath.substring(1, graphpath.length());
                graphpath = FormatUtil.replaceStringBySpecifiedString(graphpath, "\\", "/", 0);
                Root_Dir = FormatUtil.replaceStringBySpecifiedString(Root_Dir, "\\", "/", 0);
                fileName = Root_Dir + "/" + graphpath;
                File picture = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.WEBCLIENT_FOLDER, fileName, true);
                byte[] pictureData = null;

                long length = picture.length();
                pictureData = new byte[(int) length];

                // A failed read is not reported; the buffer sized from the file length is still
                // added as a picture.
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

                // Every image is registered as JPEG, whatever the file holds.
                int index = wb.addPicture(pictureData, HSSFWorkbook.PICTURE_TYPE_JPEG);
                // Each picture spans columns 5 to 9 and rows 30 to 45. dy2 of 255 reaches the
                // bottom of row 45, since HSSF row offsets run 0 to 255. Each further picture
                // moves 20 rows down (50-65, 70-85), two rows below the headings written at 28, 48
                // and 68.
                HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, (short) 255, (short) c1, r1, (short) c2, r2);
                patriarch.createPicture(anchor, index);
                // MOVE_DONT_RESIZE lets the picture move with its cells without being stretched
                // when rows or columns change size.
                anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
                c1 += 0;
                c2 += 0;
                r1 += 20;
                r2 += 20;
            }
            // The footer is added only when everything above completed.
            addFooter(sheet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
