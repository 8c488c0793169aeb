package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class ReportUtil {

    /**
     * These maps are shared by all callers and filled by the init methods. attributeIdMap holds
     * one id table per metric kind, and displayDivmap holds the type lists to show for each
     * metric.
     */
    public static Hashtable allservers = new Hashtable();
    public static HashMap attributeIdMap = new HashMap();
    public static Hashtable responsetimeids = new Hashtable();
    private static HashMap displayDivmap = new HashMap();

    public static ArrayList getMONewCustomTypes() {
        ArrayList moCustomTypesDetails = new ArrayList();
        ArrayList moCustomType = new ArrayList();
        ResultSet rs = null;
        ArrayList customMonResGroups = new ArrayList();
        HashMap custMonitormap = new HashMap();
        try {
            // Only custom types not created by the product itself are listed, ordered by TYPEID,
            // so each group's list and the group order follow the order in which types were
            // defined.
            String qry = "select RESOURCEGROUP,typename,displayname from AM_ManagedResourceType,AM_MONITOR_TYPES where AMCREATED='NO' " +
                    "and RESOURCEGROUP NOT IN('NWD','EMO','SAN') and resourcetype=AM_MONITOR_TYPES.typename order by TYPEID";
            rs = AMConnectionPool.executeQueryStmt(qry);
            String customMonitorTypes = "";
            String customMonResTimeIds = "";
            ArrayList responsetime = (ArrayList)displayDivmap.get("responsetime");
            while (rs.next()) {
                Properties data = new Properties();
                data.setProperty("label", FormatUtil.getString(rs.getString(3)));
                data.setProperty("value", rs.getString(2));
                Properties p1 = Constants.getAttributeProps(rs.getString(2));
                ArrayList customCategoryList = new ArrayList();
                // A type with no attribute properties still goes into moCustomType for display. It
                // gets no response time entry and no group membership.
                if ((p1 != null) && (p1.size() > 0)) {
                    String responseTimeid = p1.getProperty("ResponseTime");
                    responsetimeids.put(rs.getString(2), responseTimeid);
                    customMonitorTypes += rs.getString(2) + "','";
                    customMonResTimeIds += responseTimeid + ",";
                    responsetime.add(rs.getString(2));
                    customCategoryList.add(rs.getString(2));
                    // The first row for a group stores the fresh one-element list. Later rows of
                    // that group append to the stored list, so customCategoryList is then
                    // discarded.
                    if (!customMonResGroups.contains(rs.getString(1))) {
                        custMonitormap.put(rs.getString(1), customCategoryList);
                        customMonResGroups.add(rs.getString(1));
                    } else {
                        ArrayList tempCustList = (ArrayList)custMonitormap.get(rs.getString(1));
                        tempCustList.add(rs.getString(2));
                        custMonitormap.put(rs.getString(1), tempCustList);
                    }
                }
                // Map the joined list of custom types seen so far to their joined response time ids
                if (customMonitorTypes.endsWith(",'")) {
                    // The last three characters of the type list are the trailing "','", and the
                    // last character of the id list is its trailing comma. Each type is quoted on
                    // the inside, so the outer quotes can wrap it for an SQL IN list.
                    responsetimeids.put(customMonitorTypes.substring(0, customMonitorTypes.length() - 3), customMonResTimeIds.substring(0, customMonResTimeIds.length() - 1));
                }
                moCustomType.add(data);
            }
            // The list taken from displayDivmap is modified in place, so this put stores the same
            // object again.
            displayDivmap.put("responsetime", responsetime);
            rs.close();
            // Callers read the result by position. Index 0 holds the group names in first-seen
            // order, 1 the group-to-types map, and 2 the label/value Properties. If the query
            // throws, the list comes back empty.
            moCustomTypesDetails.add(customMonResGroups);
            moCustomTypesDetails.add(custMonitormap);
            moCustomTypesDetails.add(moCustomType);
        } catch (Exception e) {
            // The statement is closed here and again in finally, so closeStatement is reached
            // twice on failure.
            AMConnectionPool.closeStatement(rs);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return moCustomTypesDetails;
    }

    private static void initCPUIds() {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        Hashtable cpuids = new Hashtable();
        try {
            String monTypes = "";
            String attIds = "";
            String winIds = "";
            String hpIds = "";
            String querycpuIds = "select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID,att.ATTRIBUTE,ext.ATTRIBUTE_SHORTNAME,ext.ARCHIVEDDATA_TABLENAME  from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID  and ext.ATTRIBUTE_SHORTNAME='cpuid' and ext.VALUE_COL !='cpuID'  order by RESOURCETYPE";
            rs = AMConnectionPool.executeQueryStmt(querycpuIds);
            while (rs.next()) {
                // Windows and HP ids are gathered apart from the rest. After the loop they are
                // appended to attIds, so they always come after the other ids. Each family is also
                // stored under its own combined key.
                if (rs.getString(1).startsWith("Windows") || rs.getString(1).startsWith("HP-")) {
                    if (rs.getString(1).startsWith("Windows")) {
                        winIds += rs.getString(3) + ",";
                    } else if (rs.getString(1).startsWith("HP-")) {
                        hpIds += rs.getString(3) + ",";
                    }
                } else if (rs.getString(1).startsWith("SUN")) {
                    cpuids.put("Sun Solaris", rs.getString(3));
                    // Every SUN and FreeBSD variant is stored under one shared display name. Later
                    // rows of the same family overwrite the id held under that key, but every id
                    // is still kept in attIds.
                    monTypes += "Sun Solaris','";
                    attIds += rs.getString(3) + ",";
                } else if (rs.getString(1).startsWith("FreeBSD")) {
                    cpuids.put("FreeBSD / OpenBSD", rs.getString(3));
                    monTypes += "FreeBSD / OpenBSD','";
                    attIds += rs.getString(3) + ",";
                } else {
                    cpuids.put(rs.getString(1), rs.getString(3));
                    monTypes += rs.getString(1) + "','";
                    attIds += rs.getString(3) + ",";
                }
                // An HP-UX row adds nothing to monTypes in the branch above, so the shared HP-UX /
                // Tru64 name is added here once per such row.
                if (rs.getString(1).startsWith("HP-UX")) {
                    monTypes += "HP-UX / Tru64','";
                }
            }
            // The result set is closed early. The finally block still passes it to closeStatement
            // on every path.
            rs.close();
            // The Windows and HP ids are appended before their own trailing commas are removed.
            // The single trim of attIds below then takes off the last comma for both.
            attIds += winIds + hpIds;
            if (winIds.endsWith(",")) {
                winIds = winIds.substring(0, winIds.length() - 1);
                cpuids.put("Windows", winIds);
                monTypes += "Windows','";
            }
            if (hpIds.endsWith(",")) {
                hpIds = hpIds.substring(0, hpIds.length() - 1);
                cpuids.put("HP-UX / Tru64", hpIds);
            }
            // The joined lists use the pattern a','b','. Removing the last three characters leaves
            // a','b, which is ready to sit inside the quotes of an IN clause. An empty list is
            // left empty.
            if (monTypes.endsWith(",'")) {
                monTypes = monTypes.substring(0, monTypes.length() - 3);
            }
            if (attIds.endsWith(",")) {
                attIds = attIds.substring(0, attIds.length() - 1);
            }
            // If a non-blank "Servers" label is configured, the combined id list is stored under
            // that label. Otherwise it is stored under the joined list of monitor types itself.
            if ((allservers != null) && ((allservers.get("Servers") != null) && !(((String)allservers.get("Servers")).trim().equals("")))) {
                cpuids.put(((String)allservers.get("Servers")), attIds);
            } else {
                // The map then holds one entry per type plus one aggregate entry, and readers
                // cannot tell the aggregate apart from a type by its value format alone.
                cpuids.put(monTypes, attIds);
            }
            attributeIdMap.put("cpuids", cpuids);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * The id lists are built the same way as in initCPUIds, but here the aggregate is always keyed
     * by the joined type list, with no configured label.
     */
    private static void initJDKCPUIds() {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        Hashtable jdkcpuids = new Hashtable();
        try {
            String monTypes = "";
            String attIds = "";
            String queryJdkcpuIds = "select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID  from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ATTRIBUTE_SHORTNAME='jdkcpuid' order by RESOURCETYPE";
            rs = AMConnectionPool.executeQueryStmt(queryJdkcpuIds);
            while (rs.next()) {
                jdkcpuids.put(rs.getString(1), rs.getString(3));
                monTypes += rs.getString(1) + "','";
                attIds += rs.getString(3) + ",";
            }
            if (monTypes.endsWith(",'")) {
                monTypes = monTypes.substring(0, monTypes.length() - 3);
            }
            if (attIds.endsWith(",")) {
                attIds = attIds.substring(0, attIds.length() - 1);
            }
            // With no matching rows, this stores an empty key mapped to an empty id list.
            jdkcpuids.put(monTypes, attIds);
            rs.close();
            attributeIdMap.put("jdkcpuids", jdkcpuids);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    private static void initJVMIds() {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        Hashtable jvmids = new Hashtable();
        Hashtable wlijvmids = new Hashtable();
        ArrayList jvm = new ArrayList();
        try {
            String monTypes = "";
            String attIds = "";
            String queryJvmIds = "select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID  from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ATTRIBUTE_SHORTNAME='jvm' order by RESOURCETYPE";
            rs = AMConnectionPool.executeQueryStmt(queryJvmIds);
            while (rs.next()) {
                // WEBLOGIC-Integration rows go only to the wli map, under both the type name and a
                // group key. They never appear in jvmids, in the jvm display list or in the
                // aggregate.
                if (rs.getString(1).equals("WEBLOGIC-Integration")) {
                    wlijvmids.put(rs.getString(1), rs.getString(3));
                    if ((allservers != null) && (allservers.get("Middleware Servers") != null && !(((String)allservers.get("Middleware Servers")).trim().equals("")))) {
                        wlijvmids.put(((String)allservers.get("Middleware Servers")), rs.getString(3));
                    } else {
                        wlijvmids.put(((String)allservers.get("WebsphereMQ','OfficeSharePointServer','WEBLOGIC-Integration")), rs.getString(3));
                    }
                } else {
                    // Rows whose attribute id is 321 are left out of every JVM collection.
                    if (!rs.getString(3).equals("321")) {
                        jvmids.put(rs.getString(1), rs.getString(3));
                        jvm.add(rs.getString(1));
                        monTypes += rs.getString(1) + "','";
                        attIds += rs.getString(3) + ",";
                    }
                }
            }
            if (monTypes.endsWith(",'")) {
                monTypes = monTypes.substring(0, monTypes.length() - 3);
            }
            if (attIds.endsWith(",")) {
                attIds = attIds.substring(0, attIds.length() - 1);
            }
            // When the "Application servers" label is used as the aggregate key, it is also added
            // to the display list. The joined-type key used in the other case is never added to
            // that list.
            if ((allservers != null) && ((allservers.get("Application servers") != null) && !(((String)allservers.get("Application servers")).trim().equals("")))) {
                jvmids.put(((String)allservers.get("Application servers")), attIds);
                jvm.add(((String)allservers.get("Application servers")));
            } else {
                jvmids.put(monTypes, attIds);
            }
            rs.close();
            attributeIdMap.put("wlijvmids", wlijvmids);
            attributeIdMap.put("jvmids", jvmids);
            displayDivmap.put("jvm", jvm);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    private static void initJdbcIds() {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        Hashtable jdbcids = new Hashtable();
        Hashtable wlijdbcids = new Hashtable();
        ArrayList jdbc = new ArrayList();
        try {
            String monTypes = "";
            String attIds = "";
            // The attribute ids read here come from column 4, the child of the dependency row
            // whose parent is tagged jdbc. They do not come from the parent id in column 2.
            String queryjdbcIds = "select att.RESOURCETYPE,dep.PARENTID,parent,child from (select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='jdbc' and am.ATTRIBUTEID=amdep.CHILDID and ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
            rs = AMConnectionPool.executeQueryStmt(queryjdbcIds);
            while (rs.next()) {
                // The WEBLOGIC-Integration split and the aggregate keys follow the same rules as
                // in initJVMIds, without the id exclusion.
                if (rs.getString(1).equals("WEBLOGIC-Integration")) {
                    wlijdbcids.put(rs.getString(1), rs.getString(4));
                    if ((allservers != null) && (allservers.get("Middleware Servers") != null && !(((String)allservers.get("Middleware Servers")).trim().equals("")))) {
                        wlijdbcids.put(((String)allservers.get("Middleware Servers")), rs.getString(4));
                    } else {
                        wlijdbcids.put(((String)allservers.get("WebsphereMQ','OfficeSharePointServer','WEBLOGIC-Integration")), rs.getString(4));
                    }
                } else {
                    jdbcids.put(rs.getString(1), rs.getString(4));
                    jdbc.add(rs.getString(1));
                    monTypes += rs.getString(1) + "','";
                    attIds += rs.getString(4) + ",";
                }
            }
            if (monTypes.endsWith(",'")) {
                monTypes = monTypes.substring(0, monTypes.length() - 3);
            }
            if (attIds.endsWith(",")) {
                attIds = attIds.substring(0, attIds.length() - 1);
            }
            if ((allservers != null) && (allservers.get("Application servers") != null && !(((String)allservers.get("Application servers")).trim().equals("")))) {
                jdbcids.put(((String)allservers.get("Application servers")), attIds);
                jdbc.add(((String)allservers.get("Application servers")));
            } else {
                jdbcids.put(monTypes, attIds);
            }
            rs.close();
            attributeIdMap.put("wlijdbcids", wlijdbcids);
            attributeIdMap.put("jdbcids", jdbcids);
            displayDivmap.put("jdbc", jdbc);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    private static void initThreadIds() {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        Hashtable threadids = new Hashtable();
        Hashtable wlithreadids = new Hashtable();
        ArrayList thread = new ArrayList();
        try {
            String monTypes = "";
            String attIds = "";
            // This query and the grouping mirror initJdbcIds, with the shortname thread in place
            // of jdbc.
            String querythreadIds = "select att.RESOURCETYPE,dep.PARENTID,parent,child from (select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='thread' and am.ATTRIBUTEID=amdep.CHILDID and ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
            rs = AMConnectionPool.executeQueryStmt(querythreadIds);
            while (rs.next()) {
                if (rs.getString(1).equals("WEBLOGIC-Integration")) {
                    wlithreadids.put(rs.getString(1), rs.getString(4));
                    if ((allservers != null) && (allservers.get("Middleware Servers") != null && !(((String)allservers.get("Middleware Servers")).trim().equals("")))) {
                        wlithreadids.put(((String)allservers.get("Middleware Servers")), rs.getString(4));
                    } else {
                        wlithreadids.put(((String)allservers.get("WebsphereMQ','OfficeSharePointServer','WEBLOGIC-Integration")), rs.getString(4));
                    }
                } else {
                    threadids.put(rs.getString(1), rs.getString(4));
                    thread.add(rs.getString(1));
                    monTypes += rs.getString(1) + "','";
                    attIds += rs.getString(4) + ",";
                }
            }
            if (monTypes.endsWith(",'")) {
                monTypes = monTypes.substring(0, monTypes.length() - 3);
            }
            if (attIds.endsWith(",")) {
                attIds = attIds.substring(0, attIds.length() - 1);
            }
            if ((allservers != null) && ((allservers.get("Application servers") != null) && !(((String)allservers.get("Application servers")).trim().equals("")))) {
                threadids.put(((String)allservers.get("Application servers")), attIds);
                thread.add(((String)allservers.get("Application servers")));
            } else {
                threadids.put(monTypes, attIds);
            }
            rs.close();
            attributeIdMap.put("wlithreadids", wlithreadids);
            attributeIdMap.put("threadids", threadids);
            displayDivmap.put("thread", thread);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    private static void initBufferIds() {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        Hashtable bufferids = new Hashtable();
        ArrayList bufferhit = new ArrayList();
        try {
            String monTypes = "";
            String attIds = "";
            // The union merges ids taken from dependency children, which leave out the HAI, DBS,
            // CAM and NET types, with attributes tagged buffer or BufferHitRatio directly. A type
            // that matches more than once keeps the last id in bufferids, but every id stays in
            // attIds.
            String querybufferIds = "select att.RESOURCETYPE,child as ATTRIBUTEID  from (select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='buffer' and am.ATTRIBUTEID=amdep.CHILDID and ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID and att.RESOURCETYPE NOT IN ('HAI','DBS','CAM','NET')  Union select att.RESOURCETYPE,att .ATTRIBUTEID  from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and (ext.ATTRIBUTE_SHORTNAME='BufferHitRatio' OR ext.ATTRIBUTE_SHORTNAME='buffer') order by RESOURCETYPE";
            rs = AMConnectionPool.executeQueryStmt(querybufferIds);
            while (rs.next()) {
                bufferids.put(rs.getString(1), rs.getString(2));
                bufferhit.add(rs.getString(1));
                monTypes += rs.getString(1) + "','";
                attIds += rs.getString(2) + ",";
            }
            if (monTypes.endsWith(",'")) {
                monTypes = monTypes.substring(0, monTypes.length() - 3);
            }
            if (attIds.endsWith(",")) {
                attIds = attIds.substring(0, attIds.length() - 1);
            }
            // The aggregate uses the "Database Servers" label when it is set, and that label is
            // then also shown in the bufferhit display list.
            if ((allservers != null) && ((allservers.get("Database Servers") != null) && !(((String)allservers.get("Database Servers")).trim().equals("")))) {
                bufferids.put(((String)allservers.get("Database Servers")), attIds);
                bufferhit.add(((String)allservers.get("Database Servers")));
            } else {
                bufferids.put(monTypes, attIds);
            }
            rs.close();
            attributeIdMap.put("bufferids", bufferids);
            displayDivmap.put("bufferhit", bufferhit);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    private static void initCacheIds() {
        AMConnectionPool.getInstance();
        Hashtable cacheids = new Hashtable();
        ArrayList cachehit = new ArrayList();
        ResultSet rs = null;
        try {
            String monTypes = "";
            String attIds = "";
            // This query and the grouping mirror initBufferIds, tagged cache only.
            String querycacheIds = "select att.RESOURCETYPE,child as ATTRIBUTEID  from (select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='cache' and am.ATTRIBUTEID=amdep.CHILDID and ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID and att.RESOURCETYPE NOT IN ('HAI','DBS','CAM','NET')  Union select att.RESOURCETYPE,att .ATTRIBUTEID  from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ATTRIBUTE_SHORTNAME='cache' order by RESOURCETYPE";
            rs = AMConnectionPool.executeQueryStmt(querycacheIds);
            while (rs.next()) {
                cacheids.put(rs.getString(1), rs.getString(2));
                cachehit.add(rs.getString(1));
                monTypes += rs.getString(1) + "','";
                attIds += rs.getString(2) + ",";
            }
            if (monTypes.endsWith(",'")) {
                monTypes = monTypes.substring(0, monTypes.length() - 3);
            }
            if (attIds.endsWith(",")) {
                attIds = attIds.substring(0, attIds.length() - 1);
            }
            if ((allservers != null) && ((allservers.get("Database Servers") != null) && !(((String)allservers.get("Database Servers")).trim().equals("")))) {
                cacheids.put(((String)allservers.get("Database Servers")), attIds);
                cachehit.add(((String)allservers.get("Database Servers")));
            } else {
                cacheids.put(monTypes, attIds);
            }
            rs.close();
            attributeIdMap.put("cacheids", cacheids);
            displayDivmap.put("cachehit", cachehit);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }
}
