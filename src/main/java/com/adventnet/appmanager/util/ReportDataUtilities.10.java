package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReportDataUtilities {

    private static String htmlMailTpl;

    // Compares the current value against the baseline value with the allowed upper/lower deviation
    // (percentage of the baseline when per is 1, absolute otherwise) and returns
    // "<alarm>_upperAlert", "<alarm>_lowerAlert" or "0_clear".
    public static String getPercentage(String saval, String sbval, String uval, String lval, String upervalue, String lowervalue, String alertval, String per) {
        // Integer.parseInt here runs outside the try, so a non-numeric per throws to the caller
        // instead of returning "0_clear".
        AMLog.info("Anomaly Profile::Current Value:" + sbval + ",Lastweek Value:" + saval + ",Upper Value:" + uval + ",Lower Value:" + lval + ",is Percentage:" + (Integer.parseInt(per) == 1));
        double x1;
        double x2;
        double upperrange;
        double lowerrange;
        String toReturn = "0_clear";
        try {
            x1 = Double.parseDouble(saval);
            x2 = Double.parseDouble(sbval);
            double para1 = Double.parseDouble(uval);
            double para2 = Double.parseDouble(lval);
            double difference = 0;
            int percentage = Integer.parseInt(per);
            double Up = 0;
            double down = 0;
            if (percentage == 1) {
                // Percentage mode: with baseline 200, upper 10 and lower 5, Up is 20 and down is
                // 10, so the band is 190 to 220.
                Up = (x1 * para1) / 100;
                down = (x1 * para2) / 100;
            } else {
                Up = para1;
                down = para2;
            }
            upperrange = x1 + Up;
            lowerrange = x1 - down;
            if (x1 > x2) {
                difference = x1 - x2;
            } else {
                difference = x2 - x1;
            }

            // Divides by the baseline value, so a zero baseline gives Infinity or NaN here; the
            // result is not used in the returned string.
            double cip = (difference / x1) * 100;

            if (x2 >= upperrange) {
                toReturn = upervalue + "_upperAlert";
            }
            // The lower check runs after the upper one, so when both ranges are crossed (possible
            // when down is negative) the lower alert wins.
            if (x2 <= lowerrange) {
                toReturn = lowervalue + "_lowerAlert";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toReturn;
    }

    private static String getHTMLMailTpl() {
        try {
            String filePath = "./conf/AnomalyMail.html";
            String fileData = FormatUtil.getContentsAsString(filePath);
            return fileData;
        } catch (IOException io) {
            AMLog.debug("Anomaly Mail : Problem encountered when trying to form the HTML Mail template");
            io.printStackTrace();
            // On read failure the error text itself is returned as the template body.
            return "error in sending mail";
        }
    }

    public static String getHTMLMailTemplate() {
        return htmlMailTpl;
    }

    public static ArrayList getAllAnomalyProfileForClient() {
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ArrayList data = new ArrayList();
        ResultSet rs = null;
        try {
            String query = "Select ID,NAME from AM_ANOMALYDETECTIONDETAILS";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                Properties p1 = new Properties();
                p1.setProperty("label", rs.getString("NAME"));
                p1.setProperty("value", rs.getString("ID"));
                data.add(p1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    cp.closeStatement(rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static String getAnomalyIds(String attid, String resid) {
        String id = null;
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            if (attid != null && resid != null) {
                String query = "select ANOMALYID from AM_ANOMALYTHRESHOLDMAPPER where ATTRIBUTEID=" + AMSecurityUtil.parseLong(attid) + " and ID =" + AMSecurityUtil.parseLong(resid);
                rs = AMConnectionPool.executeQueryStmt(query);
                // When several rows match, the last one read wins.
                while (rs.next()) {
                    id = AMSecurityUtil.parseLongtoStr(rs.getString("anomalyid"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cp.closeResultSet(rs);
        }

        return id;
    }

    public static String[] getActionAddress(String id) {
        String[] data = new String[2];
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            String query = "select fromaddress,toaddress from AM_ACTIONPROFILE ,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1 and AM_ACTIONPROFILE.ID=" + AMSecurityUtil.parseLong(id);
            rs = AMConnectionPool.executeQueryStmt(query);
            // If several email actions match, the last row overwrites the earlier ones; with none,
            // both entries stay null.
            while (rs.next()) {
                data[0] = rs.getString("fromaddress");
                data[1] = rs.getString("toaddress");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    cp.closeStatement(rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static void insertRCAMapper(String resid, String attid, String anomid) {
        String healthid;
        AMConnectionPool cp = AMConnectionPool.getInstance();
        PreparedStatement ps = null;
        try {
            healthid = getParentAttributeID(attid);
            ps = AMConnectionPool.getPreparedStatement("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID)"
                    + " values(?,?,?,?)");
            if (healthid != null) {
                // The same resource is stored as both parent and child; only the attribute mapper
                // ids differ between the two columns.
                ps.setLong(1, Long.parseLong(resid));
                ps.setLong(2, Long.parseLong(healthid));
                ps.setLong(3, Long.parseLong(resid));
                ps.setLong(4, Long.parseLong(anomid));
                ps.executeUpdate();
                ps.clearParameters();
                List AllSecondLevelAttribute = ReportUtil.getAllSecondLevelAttribute();
                List ider = new ArrayList();
                // Second-level attributes and attribute 711 also get a row linking the anomaly to
                // the grandparent attribute.
                if (AllSecondLevelAttribute.contains(attid) || "711".equals(attid)) {
                    // If no grandparent exists this returns null and Long.parseLong throws, which
                    // is caught below after the first row is already inserted.
                    healthid = getParentAttributeID(healthid);
                    ps.setLong(1, Long.parseLong(resid));
                    ps.setLong(2, Long.parseLong(healthid));
                    ps.setLong(3, Long.parseLong(resid));
                    ps.setLong(4, Long.parseLong(anomid));
                    ps.executeUpdate();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cp.closePreparedStatement(ps);
        }

    }

    public static String getParentAttributeID(String childid) {
        String toreturn = null;
        long childId = 0L;
        try{
            // Null, empty or the literal "null" leaves childId at 0, so the query runs with
            // childid = 0.
            if (childid != null && !"".equals(childid) && !"null".equalsIgnoreCase(childid)) {
                childId = AMSecurityUtil.parseLong(childid);
            }
        }catch (Exception exc){
            AMLog.debug("ReportDataUtilities.getParentAttributeID : Invalid childid: " + childid + ". Error: "+exc.getMessage());
            exc.printStackTrace();
            return toreturn;
        }
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            String query = "select parentid from AM_ATTRIBUTESDEPENDENCY where childid =" + childId;
            rs = AMConnectionPool.executeQueryStmt(query);
            // Only the first parent is taken; a child with no dependency row yields null.
            while (rs.next()) {
                toreturn = String.valueOf(rs.getLong("parentid"));
                break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    cp.closeStatement(rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toreturn;
    }

    public static Map getAnomalyResids(List resAttKeys) {
        Map data = new HashMap();
        try {
            List propList = null;
            List entryList = null;

            for (int i = 0; i < resAttKeys.size(); i++) {
                String key = resAttKeys.get(i).toString();
                // Keys must be "resourceid#attributeid"; a key without "#" throws and ends the
                // whole loop through the outer catch.
                String[] temp = key.split("#");
                String resids = temp[0];
                String attids = temp[1];
                String newkey = resids + "_" + attids;
                String anomalyid = getAnomalyIds(attids, resids);
                String atable = AttributesGlobalCache.getArchievedTableName(Long.parseLong(attids));
                List anomalyListForID = new ArrayList();


                // first part of details
                if (anomalyid != null) {

                    // On a cache miss the whole detail table is reloaded once and the lookup
                    // retried.
                    if (getAnomalyDataDetailsFromMap(anomalyid) != null) {
                        anomalyListForID = getAnomalyDataDetailsFromMap(anomalyid);
                    } else {
                        getAllAnomalyDetailsFromTable();
                        anomalyListForID = getAnomalyDataDetailsFromMap(anomalyid);
                    }
                    Properties p1 = new Properties();
                    p1.setProperty("key", newkey); //resourceid_attributeid
                    p1.setProperty("value", atable); // Archieved table name
                    if (!data.containsKey(anomalyid)) {
                        entryList = new ArrayList();
                        propList = new ArrayList();
                        propList.add(p1);
                        entryList.add(anomalyListForID); // First part of details
                        entryList.add(propList); //Second part detail
                        data.put(anomalyid, entryList);
                    } else {
                        List existingEntry = (List) data.get(anomalyid);
                        List existingProps = (List) existingEntry.get(1);
                        existingProps.add(p1);
                        // The list gains a second reference to the props list here, so after n
                        // matches the entry holds the details list followed by n references to the
                        // same props list; index 1 is the only one read back.
                        existingEntry.add(existingProps);
                        data.put(anomalyid, existingEntry);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    public static Map getFormattedAnomalyIds(Map anomalyMap) {
        Map data = new HashMap();
        try {
            if (anomalyMap.size() > 0) {
                Collection c = anomalyMap.keySet();
                Iterator itr = c.iterator();
                while (itr.hasNext()) {
                    String key = itr.next().toString();
                    List rows = (List) anomalyMap.get(key);
                    for (int i = 0; i < rows.size(); i++) {
                        List row = (List) rows.get(i);
                        // Column 9 must hold "resid_attid_value"; it is re-keyed as "resid#attid"
                        // and a later row with the same pair overwrites an earlier one.
                        String val = row.get(9).toString();
                        String[] temp = val.split("_");
                        String newkey = temp[0] + "#" + temp[1];
                        data.put(newkey, temp[2]);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return data;
    }

    public static String getAnomalyRangeDetails(String resid, String attid, String atable, String startime, String anomalyid) {
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        String toReturn = "";
        try {
            // Brackets are stripped so "(1,2)" and "1,2" both give the numeric list used in the IN
            // clause.
            String attributeIds = AMSecurityUtil.getLongArrayasString(attid.replaceAll("[()]", ""));
            List anomalyValues = getAnomalyDataDetailsFromMap(anomalyid);
            String basetime = anomalyValues.get(1).toString();
            String sucval = anomalyValues.get(7).toString();
            String sucval2 = anomalyValues.get(8).toString();
            String alarm1 = anomalyValues.get(9).toString();
            String alarm2 = anomalyValues.get(10).toString();
            String baselinetype = anomalyValues.get(2).toString();
            String ctype = anomalyValues.get(11).toString();

            // logic to find out the time range for current month which anomaly is compared against.
            // inorder to find comparison value for exceeded row, we need to take the exact same timerange in both hours and get the value to finish things
            int week = Integer.parseInt(anomalyValues.get(3).toString());
            int month = Integer.parseInt(anomalyValues.get(4).toString());
            int year = Integer.parseInt(anomalyValues.get(5).toString());
            long[] timeList = returnStartTimeForMonth(week, month, year);
            long baseStart = timeList[0];
            long baseEnd = timeList[1];

            long customStartime = 0;
            long customEndtime = 0;
            long systime = System.currentTimeMillis();
            Date sTime = new Date(Long.parseLong(startime));

            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(sTime);

            // Only dayofweek and hour are passed on below; the other calendar fields are read but
            // not used.
            int daytoCompare = cal.get(cal.DATE);
            int hour = cal.get(cal.HOUR_OF_DAY);
            int minute = cal.get(cal.MINUTE);
            int second = cal.get(cal.SECOND);
            int millisecond = cal.get(cal.MILLISECOND);
            int dayofweek = cal.get(cal.DAY_OF_WEEK);

            if ("0".equals(baselinetype)) {

                long[] movableBaseLine = returnMovableBaseLine();
                long movableStart = movableBaseLine[0];
                long movableEnd = movableBaseLine[1];

                long[] comparisonTimes = getTimeForComparisonValues(movableStart, movableEnd);
                customEndtime = comparisonTimes[1]; // in timestamp format
                // Movable baseline: the window is the 12 hours (43,200,000 ms) ending at the
                // comparison end time.
                customStartime = customEndtime - 43200000L; // 12 hours

            } else {
                // Fixed baseline: the window starts at the same weekday and hour inside the
                // configured base period and runs 12 hours forward.
                customStartime = newCustomStartTime(baseStart, baseEnd, dayofweek, hour); // in timestamp
                customEndtime = customStartime + 43200000L; // 12 hours

            }


            // The table name is concatenated as given, so atable must be an archive table name
            // taken from the attribute cache, not caller text.
            String query2 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,"
                    + "RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "
                    + atable
                    + ",AM_ManagedObject,AM_ATTRIBUTES where RESID =" + AMSecurityUtil.parseLong(resid) + " and " + atable
                    + ".ATTRIBUTEID IN (" + attributeIds + ")  and " + atable
                    + ".ATTRIBUTEID=AM_ATTRIBUTES.attributeid "
                    + " and AM_ManagedObject.resourceid=resid and  DURATION=1 and ARCHIVEDTIME >=" + customStartime + " and ARCHIVEDTIME <=" + customEndtime + " order by AM_ATTRIBUTES.resourcetype,AM_ATTRIBUTES.Attributeid,ARCHIVEDTIME desc"; //taken total/totalcount as avg
            rs = AMConnectionPool.executeQueryStmt(query2);
            StringBuffer sbuf = new StringBuffer();
            while (rs.next()) {
                String name = rs.getString("DISPLAYNAME");
                name = EnterpriseUtil.decodeString(name);
                String val = rs.getString("AVG");
                String cotime = rs.getString("ARCHIVEDTIME");
                // Each row becomes "time#value@", the format getValuesInMapFromString splits on
                // "@" and "#".
                sbuf.append(cotime).append("#").append(val).append("@");
            }
            toReturn = sbuf.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    cp.closeStatement(rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    public static String returnHour(String time) {
        String val = "0";
        try {
            Date sTime = new Date(Long.parseLong(time));
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(sTime);
            int hour = cal.get(cal.HOUR_OF_DAY);
            val = String.valueOf(hour);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }

    // thisHourValues holds the current week's values (time and value), lastHourValues the baseline values.
    public static Map getFormatForGraph(String thisHourValues, String lastHourValues, String anomalyid) {
        Map data = new LinkedHashMap();
        try {
            List anomalyValues = getAnomalyDataDetailsFromMap(anomalyid);
            String basetime = anomalyValues.get(1).toString();
            String perc = anomalyValues.get(6).toString();
            String upperpercent = anomalyValues.get(7).toString();
            String lowerpercent = anomalyValues.get(8).toString();
            String upperpercentalarm = anomalyValues.get(9).toString();
            String lowerpercentalarm = anomalyValues.get(10).toString();
            String ctype = anomalyValues.get(12).toString();

            Map thisMap = getValuesInMapFromString(thisHourValues); // for currentweek
            Map lastMap = getValuesInMapFromString(lastHourValues);

            Collection c = thisMap.keySet();
            Iterator itr = c.iterator();
            while (itr.hasNext()) {
                String key = itr.next().toString();
                List thisRow = (List) thisMap.get(key);
                String coltime = thisRow.get(0).toString();
                String thishourvalue = thisRow.get(1).toString();
                String basecoltime = "-";
                String lasthourvalue = "-";
                String baselinerange = "-";
                String message = "-";
                // Hours with no baseline value keep "-" in every baseline column and in the
                // message.
                if (lastMap.get(key) != null) {
                    List lastRow = (List) lastMap.get(key);
                    basecoltime = lastRow.get(0).toString();
                    lasthourvalue = lastRow.get(1).toString();
                    // Band example: baseline 50 with upper 20 and lower 10 gives 60 and 45,
                    // rounded to whole numbers for display.
                    float upperrange = (Float.parseFloat(lasthourvalue) * Float.parseFloat(upperpercent)) / 100 + Float.parseFloat(lasthourvalue);
                    float lowerrange = Float.parseFloat(lasthourvalue) - (Float.parseFloat(lasthourvalue) * Float.parseFloat(lowerpercent)) / 100;

                    upperrange = Math.round(upperrange);
                    lowerrange = Math.round(lowerrange);
                    baselinerange = lowerrange + " - " + upperrange;
                    message = getPercentage(lasthourvalue, thishourvalue, upperpercent, lowerpercent, upperpercentalarm, lowerpercentalarm, ctype, perc);
                    if (message.indexOf("_") != -1) {
                        String[] temp = message.split("_");
                        // The severity code before "_" maps 1 to Critical and 4 to Warning;
                        // anything else, including the clear result, reads as Clear.
                        if ("1".equals(temp[0])) {
                            message = "Critical";
                        } else if ("4".equals(temp[0])) {
                            message = "Warning";
                        } else {
                            message = "Clear";
                        }
                    }

                }
                // Hour keys are already unique from the map, so each hour yields one row: current
                // time, current value, baseline time, baseline value, range, message.
                if (!data.containsKey(key)) {
                    List newRow = new ArrayList();
                    newRow.add(coltime);
                    newRow.add(thishourvalue);
                    newRow.add(basecoltime);
                    newRow.add(lasthourvalue);
                    newRow.add(baselinerange);
                    newRow.add(message);
                    data.put(key, newRow);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    public static Map getValuesInMapFromString(String valueString) {
        Map data = new LinkedHashMap();
        try {
            // An empty input gives one empty pair; parts[1] then throws and the map comes back
            // empty.
            String[] pairs = valueString.split("@");
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                String[] parts = pair.split("#");
                String ctime = parts[0];
                String val = parts[1];
                String hr = returnHour(ctime);
                // Only the first entry per hour of day is kept; since the query orders time
                // descending, that is the latest sample in that hour.
                if (!data.containsKey(hr)) {
                    List row = new ArrayList();
                    row.add(ctime);
                    row.add(val);
                    data.put(hr, row);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    public static long parseAndReturnTimeStamp(String str) {
        long time = 0;
        try {
            // Expects "yyyy-mm-dd hh:mm"; the date is read at local midnight and hours and minutes
            // are added, so "2020-01-02 03:04" gives midnight plus 11,040,000 ms.
            if (str.indexOf(" ") != -1) {
                int i = str.indexOf(" ");
                String datePart = str.substring(0, i);
                String timePart = str.substring(i + 1);
                String hr = timePart.substring(0, timePart.indexOf(":")).trim();
                String min = timePart.substring(timePart.indexOf(":") + 1).trim();
                long hrs = Integer.parseInt(hr) * 60 * 60 * 1000;
                long mins = Integer.parseInt(min) * 60 * 1000;
                java.sql.Date d = java.sql.Date.valueOf(datePart);
                time = d.getTime();
                time = time + hrs + mins;

            } else {
                AMLog.debug("***The input time format is wrong ====>" + str);
            }
        } catch (Exception exp) {
            AMLog.debug("ReportDataUtilities : Cannot parse String in parseAndReturnTimeStamp ");
            exp.printStackTrace();
        }
        return time;
    }

    public static long returnNextHour() {
        long toReturn = 0;
        try {
            Date endTimeAsDate = new Date(System.currentTimeMillis());
            Calendar cldr1 = Calendar.getInstance();
            cldr1.setTime(endTimeAsDate);
            cldr1.set(Calendar.MINUTE, 0);
            toReturn = cldr1.getTimeInMillis();
            // Minutes are zeroed but seconds are not, then 70 minutes are added, so 14:37:25 gives
            // 15:10:25.
            toReturn = toReturn + 70 * 60 * 1000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toReturn;
    }

    public static float roundOff(String value, int roundoff) {
        float f1 = 0;
        try {
            f1 = Float.parseFloat(value);
            float f2 = (float) Math.pow(10, roundoff);
            // Example: value 3.14159 with roundoff 2 scales to 314.159, rounds to 314 and gives
            // 3.14; parse errors return 0.
            f1 = Math.round(f1 * f2);
            f1 = f1 / f2;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return f1;
    }
}
