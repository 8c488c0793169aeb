package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportDataUtilities {

    /**
     * Keys of smap are "resid#attributeid" and each value is a baseline average. Each key maps to
     * "true" when the last hour's average is more than 20% above that baseline, otherwise "false".
     * Any exception stops the loop, so the returned map can be partial.
     */
    public static Map getPreliminaryAnamoly(Map smap, long endtime) {
        Map Data = new HashMap();

        try {
            Collection c = smap.keySet();
            Iterator itr = c.iterator();
            while (itr.hasNext()) {
                String key = itr.next().toString();
                float SD = Float.parseFloat(smap.get(key).toString());
                String[] temp = key.split("#");
                String attributeid = temp[1];
                // A resource with no archived row in the last hour gives 0 here, which makes the
                // percentage negative and the flag "false".
                double L1H = getLastOneHourValue(attributeid, temp[0], endtime);
                String value = "false";
                // percentage by which the last hour's average exceeds the given average
                double Meanvalue = (L1H - SD) / SD * 100;
                if (Meanvalue > 20) {
                    value = "true";
                }
                if (!Data.containsKey(key)) {
                    Data.put(key, value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Data;
    }

    /**
     * Returns the hourly average (TOTAL/TOTALCOUNT) archived for this resource and attribute in
     * the hour ending at endtime, both ends included. Returns 0 when the attribute has no archive
     * table, no row matches, or a lookup fails.
     */
    public static double getLastOneHourValue(String attributeid, String resid, long endtime) {
        double f1 = 0;
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            long attributeID = AMSecurityUtil.parseLong(attributeid);
            long resID = AMSecurityUtil.parseLong(resid);
            String datatable = "select ARCHIVEDDATA_TABLENAME as val from AM_ATTRIBUTES_EXT where attributeid=" + attributeID;
            rs = amcp.executeQueryStmt(datatable);
            if (rs.next()) {
                String archiTable = AMSecurityUtil.matchTableNamePattern(rs.getString("val"));
                // The window is in milliseconds, so 3600000 is one hour. Only DURATION=1 rows are
                // read.
                String Query = "select RESID,ATTRIBUTEID,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from " + archiTable + " where RESID = " + resID + " and " + archiTable + ".ATTRIBUTEID in( " + attributeID + ") and  DURATION=1 and ARCHIVEDTIME <=" + endtime + "   and  ARCHIVEDTIME>=" + (endtime - 3600000L);
                rs1 = amcp.executeQueryStmt(Query);
                // Only the first matching row is used, and no ORDER BY is given.
                if (rs1.next()) {
                    if (rs1.getString("AVG") != null) {
                        String avg = rs1.getString("AVG");
                        f1 = Double.parseDouble(avg);
                    }
                }
                amcp.closeStatement(rs1);
            }
            amcp.closeStatement(rs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return f1;
    }

    /**
     * Averages each list to two decimals. Entries that are "-" count as 0 but still add to the
     * length. Example: [10, "-", 20] gives 30/3 = 10.0.
     */
    public static Map getLastSevenHourAverage(Map m) {
        Map Data = new HashMap();
        try {
            Collection c = m.keySet();
            Iterator itr = c.iterator();
            while (itr.hasNext()) {
                String key = itr.next().toString();
                List a1 = (List) m.get(key);
                int len = a1.size();

                double sqsum = 0;
                double stddevn = 0;
                for (int i = 0; i < len; i++) {
                    float f1 = 0, f2 = 0;
                    String s1 = a1.get(i).toString();
                    if (s1 != null && !s1.equals("-")) {
                        f1 = Float.parseFloat(s1);
                    }
                    sqsum = sqsum + f1;
                }
                // An empty list gives 0/0 = NaN. Math.round(NaN) is 0, so the stored value is 0.0.
                stddevn = sqsum / len;
                // This rounds to two decimals. Example: 12.345 -> round(1234.5) = 1235 -> 12.35.
                float stddevn_float = Math.round(stddevn * 100) / 100f;
                Data.put(key, stddevn_float);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Data;
    }

    /**
     * alist[0] maps resid to a list of rows [attid, name, last7, last1], and alist[1] maps a
     * resource type to its resids. rlist[0] maps attid to a map of resid to value. The rows in
     * alist[0] are changed in place: each one gets the rlist value added at index 4.
     */
    public static Map getFormattedData(List alist, List rlist, boolean isSecondLevel) {
        List<Map> rs = new ArrayList();
        Map FinalMap = new HashMap();
        Map secondFinalMap = new HashMap();
        try {
            Map Amap = (Map) alist.get(0);
            Map Rmap = (Map) rlist.get(0);
            Map resourcetypeVsResourceid = (Map) alist.get(1);
            Collection c = Amap.keySet();
            Iterator itr = c.iterator();
            while (itr.hasNext()) {
                String resid = itr.next().toString();
                List a1 = (List) Amap.get(resid);
                for (int i = 0; i < a1.size(); i++) {
                    List insideA1 = (List) a1.get(i);
                    String aid = insideA1.get(0).toString();
                    Map insideRmap = (Map) Rmap.get(aid);
                    // "-" marks a resource that has no value, or a null value, for the attribute.
                    String val = "-";
                    if (insideRmap.containsKey(resid)) {
                        if (insideRmap.get(resid) == null) {
                            val = "-";
                        } else {
                            val = insideRmap.get(resid).toString();
                        }
                    }

                    insideA1.add(val);
                }
            }
            Map m1 = (Map) alist.get(0);
            Collection c1 = m1.keySet();
            Iterator itr1 = c1.iterator();

            while (itr1.hasNext()) {
                String key = itr1.next().toString();
                Map AttributeMap = new HashMap();
                List l1 = (List) m1.get(key);
                for (int x = 0; x < l1.size(); x++) {
                    List l2 = (List) l1.get(x);
                    String attid = l2.get(0).toString();
                    String rName = l2.get(1).toString();
                    String last = "-";
                    String last1 = "-";
                    String last7 = "-";

                    if (l2.get(2) != null) {
                        last7 = l2.get(2).toString();
                    }
                    if (l2.get(3) != null) {
                        last1 = l2.get(3).toString();
                    }
                    // Rows that were never given index 4 keep "-" as their last value.
                    if (l2.size() > 4) {
                        last = l2.get(4).toString();
                    }
                    // The output order is name, last, last1, last7, which is not the order of the
                    // input row.
                    List a1 = new ArrayList();
                    if (isSecondLevel) {
                        a1.add(getChildName(key, rName));
                    } else {
                        a1.add(rName);
                    }
                    a1.add(last);
                    a1.add(last1);
                    a1.add(last7);
                    // When an attribute appears twice for a resource, the first row wins. The same
                    // rule applies per resource in FinalMap.
                    if (!AttributeMap.containsKey(attid)) {
                        AttributeMap.put(attid, a1);
                    }
                }
                if (!FinalMap.containsKey(key)) {
                    FinalMap.put(key, AttributeMap);
                }
            }
            if (!isSecondLevel) {
                return FinalMap;
            } else {
                // In second-level mode the result is grouped by the keys of alist[1]. A resid that
                // has no entry in FinalMap is stored with a null value.
                Collection c2 = resourcetypeVsResourceid.keySet();
                Iterator t1 = c2.iterator();
                while (t1.hasNext()) {
                    String k1 = t1.next().toString();
                    Map secondLevelMap = new HashMap();
                    List l1 = (List) resourcetypeVsResourceid.get(k1);
                    for (int i = 0; i < l1.size(); i++) {
                        String resid = l1.get(i).toString();
                        Map map1 = (Map) FinalMap.get(resid);
                        secondLevelMap.put(resid, map1);
                    }
                    if (!secondFinalMap.containsKey(k1)) {
                        secondFinalMap.put(k1, secondLevelMap);
                    }
                }
                return secondFinalMap;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return FinalMap;
    }

    /**
     * Maps attribute id to display name, taken from row index 0 and index 2. The LinkedHashMap
     * keeps first-seen order, and later duplicates are ignored.
     */
    public static Map getAttributeAndName(Map firstlevelmap) {
        Map m = new LinkedHashMap();
        try {
            Collection FirstCollection = firstlevelmap.keySet();

            Iterator FirstIterator = FirstCollection.iterator();

            while (FirstIterator.hasNext()) {

                String archivedTableName = FirstIterator.next().toString();

                List FirstVector = (List) firstlevelmap.get(archivedTableName);

                List<Map> rs = new ArrayList();
                for (int i = 0; i < FirstVector.size(); i++) {
                    List F1 = (List) FirstVector.get(i);
                    String attributeId = F1.get(0).toString();
                    String attributeDisplayName = F1.get(2).toString();
                    if (!m.containsKey(attributeId)) {
                        m.put(attributeId, attributeDisplayName);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return m;
    }

    /**
     * resid is a list such as "(1,2,3)". Each id is bound as a long parameter. An id that does not
     * parse aborts the query and the method returns an empty list.
     */
    public static List getChildIDs(String resid) {
        ResultSet set = null;
        List display = new ArrayList();
        resid = resid.replaceAll("[()]", "");
        String resids[] = resid.split(",");
        PreparedStatement ps = null;

        try {
            String query = "SELECT AM_ManagedObject.RESOURCEID as RESID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID " + DBQueryUtil.getInPreparedStmt(resids.length);
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int i = 0; i < resids.length; i++) {
                ps.setLong(i + 1, Long.parseLong(resids[i]));
            }
            set = AMConnectionPool.executeQuery(ps);
            while (set.next()) {
                display.add(String.valueOf(set.getLong("RESID")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return display;
    }

    /**
     * key must be an integer attribute id. The name becomes "<attribute display name>_<rName>".
     * Any failure returns "".
     */
    public static String getChildName(String key, String rName) {
        String Name = "";
        try {
            String displayname = ReportUtil.getDisplayNameForAttribute(Integer.parseInt(key));
            // For DiskUtilization names only the part after the first '-' is kept, so a name with
            // no '-' fails and "" is returned.
            if (rName.indexOf("DiskUtilization") != -1) {
                String[] temp = rName.split("-");
                rName = temp[1];
            }
            Name = displayname + "_" + rName;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Name;
    }

    /**
     * Lists ids of attributes that have both archiving and reports enabled, as strings.
     */
    public static ArrayList getReportEnabledAttributes() {
        ArrayList toreturn = new ArrayList();
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            String query = "select ATTRIBUTEID from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 and REPORTS_ENABLED=1";
            rs = amcp.executeQueryStmt(query);
            while (rs.next()) {
                toreturn.add(rs.getString("ATTRIBUTEID"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    amcp.closeStatement(rs);
                }
            } catch (Exception e1) {
            }
        }
        return toreturn;
    }

    /**
     * Joins the items with "@", for example [a, b] gives "a@b". Returns null for a null or empty
     * list.
     */
    public static String returnStringValue(List l) {
        String toReturn = null;
        StringBuffer sbf = new StringBuffer();
        try {
            if (l != null && l.size() > 0) {
                for (int i = 0; i < l.size(); i++) {
                    String value = l.get(i).toString();
                    if (i == 0) {
                        sbf.append(value);
                    } else {
                        sbf.append("@");
                        sbf.append(value);
                    }
                }
                toReturn = sbf.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toReturn;
    }
    /* To get No value map for Reports*/

    public static void getNoDataMap(Map map1, String resid, String attid) {
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        List resList = null;
        ResultSet rs1 = null;
        try {
            // No join condition links the two tables, so each listed resource is paired with each
            // listed attribute.
            String queryforNoresultset = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,resourceid,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype from AM_ManagedObject,AM_ATTRIBUTES where resourceid IN (" + AMSecurityUtil.getLongArrayasString(resid.replaceAll("[()]", "")) + ") and AM_ATTRIBUTES.ATTRIBUTEID IN (" + AMSecurityUtil.getLongArrayasString(attid.replaceAll("[()]", "")) + ")";
            rs1 = amcp.executeQueryStmt(queryforNoresultset);
            while (rs1.next()) {
                String resid1 = rs1.getString("resourceid");
                String attid1 = rs1.getString("ATTRIBUTEID");
                String resname = rs1.getString("DISPLAYNAME");
                // The display name is decoded before it is stored.
                resname = EnterpriseUtil.decodeString(resname);
                String restype = rs1.getString("resourcetype");
                if (!map1.containsKey(resid1)) {
                    resList = new ArrayList();
                } else {
                    resList = (List) map1.get(resid1);
                }
                List first = new ArrayList();
                first.add(attid1);
                first.add(resname);
                first.add("-");
                first.add("-");
                first.add("-");
                resList.add(first);
                map1.put(resid1, resList);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs1 != null) {
                    amcp.closeStatement(rs1);
                }
            } catch (Exception e1) {
            }
        }

    }
    /* For ImagePath*/

    public static String getImagePath(String restype) {
        String imagePath = "";
        ResultSet set = null;
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        PreparedStatement ps = null;
        try {
            String query = "select IMAGEPATH,displayname  from AM_ManagedResourceType where resourcetype=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, restype);
            // "windows" matches any resource type that starts with it and always reports the
            // display name "Windows".
            if ("windows".equals(restype)) {
                query = "select distinct IMAGEPATH,'Windows' as displayname  from AM_ManagedResourceType where resourcetype like (?)";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, restype + "%");
            }
            set = AMConnectionPool.executeQuery(ps);
            if (set.next()) {
                imagePath = set.getString("IMAGEPATH") + "@" + set.getString("displayname");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return imagePath;
    }
    /* For Graph  */

    public static Map getArchivedDataValuesForGraph(String resid, String attid, String hour, String sttime, String endtime, String toshow, String anomalyid) {
        String toReturn = null;
        ResultSet set = null;
        ResultSet rs = null;
        Map data = new HashMap();
        AMConnectionPool amcp = AMConnectionPool.getInstance();
        StringBuffer sbuf = null;
        try {
            String attributeids = AMSecurityUtil.getLongArrayasString(attid.replaceAll("[()]", ""));
            String query1 = "select DATATABLE,VALUE_COL,COLTIME_VAL,RESID_COL,ARCHIVEDDATA_TABLENAME,DISPLAYNAME from AM_ATTRIBUTES_EXT,AM_ATTRIBUTES where AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and AM_ATTRIBUTES_EXT.attributeid  IN (" + attributeids + ")";
            String replaceparam = DBQueryUtil.getHourForDifferentBackend();
            set = AMConnectionPool.executeQueryStmt(query1);
            // When attid lists several ids, only the first metadata row supplies the archive table
            // and the display name.
            if (set.next()) {
                sttime = AMSecurityUtil.parseLongtoStr(sttime, false);
                endtime = AMSecurityUtil.parseLongtoStr(endtime, false);
                String dtable = set.getString("DATATABLE");
                String vcol = set.getString("VALUE_COL");
                String ccol = set.getString("COLTIME_VAL");
                String rcol = set.getString("RESID_COL");
                String atable = set.getString("ARCHIVEDDATA_TABLENAME");
                atable = AMSecurityUtil.matchTableNamePattern(atable);
                String disname = set.getString("DISPLAYNAME");
                data.put("AttributeDisplayName", disname);
                String query2 = "";
                String anomalyvalues = null;
                // "tweleve" reads every hourly row between sttime and endtime, newest first.
                // "seven" reads only rows for the given hour of day across that range.
                if ("tweleve".equalsIgnoreCase(toshow)) {
                    query2 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from " + atable + ",AM_ManagedObject,AM_ATTRIBUTES where RESID =" + AMSecurityUtil.parseLong(resid) + " and " + atable + ".ATTRIBUTEID IN (" + attributeids + ") and " + atable + ".ATTRIBUTEID=AM_ATTRIBUTES.attributeid  and AM_ManagedObject.resourceid=resid and  DURATION=1 and ARCHIVEDTIME >=" + sttime + " and ARCHIVEDTIME <=" + endtime + " order by AM_ATTRIBUTES.resourcetype,AM_ATTRIBUTES.Attributeid,ARCHIVEDTIME desc";//NO I18N 
                    // An anomalyid of "false" skips the anomaly range lookup, but it is still
                    // non-null below, so formatting runs with null range values.
                    if (anomalyid != null && !"false".equalsIgnoreCase(anomalyid)) {
                        if (!isCustomExpressionId(anomalyid)) { // Not supported for Custom Expressions
                            anomalyvalues = getAnomalyRangeDetails(resid, attid, atable, sttime, anomalyid);
                        }

                    }
                } else if ("seven".equalsIgnoreCase(toshow)) {
                    query2 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from " + atable + ",AM_ManagedObject,AM_ATTRIBUTES  where RESID =" + AMSecurityUtil.parseLong(resid) + " and " + atable + ".ATTRIBUTEID IN (" + attributeids + ") and " + atable + ".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid and " + replaceparam + "=" + AMSecurityUtil.parseLongtoStr(hour, false) + " and DURATION=1 and ARCHIVEDTIME >=" + sttime + " and ARCHIVEDTIME <=" + endtime + " order by AM_ATTRIBUTES.resourcetype"; //NO I18N 
                }
                rs = amcp.executeQueryStmt(query2);

                sbuf = new StringBuffer();
                int x = 0;
                while (rs.next()) {

                    String ctime = rs.getString("ARCHIVEDTIME");
                    String Name = rs.getString("DISPLAYNAME");
                    // The monitor name is taken from the first row only.
                    if (x == 0) {
                        data.put("MonitorDisplayName", Name);
                    }
                    String val = rs.getString("AVG");
                    sbuf.append(ctime);
                    sbuf.append("#");
                    sbuf.append(val);
                    sbuf.append("@");

                    x++;
                }
                toReturn = sbuf.toString();
                data.put("data", toReturn);
                // A null anomalyid always yields an empty anomaly map. For custom expressions the
                // key is set only when a result is returned.
                if (anomalyid != null) {
                    Map m3 = null;
                    if (isCustomExpressionId(anomalyid)) {
                        m3 = CustomExpressionUtil.getGraphAnomaly(toReturn, anomalyvalues, anomalyid, resid, attid, atable);
                        if (m3 != null) {
                            data.put("anomalyvalues", m3);
                        }
                    } else {
                        m3 = getFormatForGraph(toReturn, anomalyvalues, anomalyid);
                        data.put("anomalyvalues", m3);
                    }
                } else {
                    data.put("anomalyvalues", new HashMap());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (set != null) {
                    amcp.closeStatement(set);
                }
                if (rs != null) {
                    amcp.closeStatement(rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
