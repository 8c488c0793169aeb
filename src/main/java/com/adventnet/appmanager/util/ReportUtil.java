/*
 * Supplies the data behind the report screens: resource-type and attribute pick lists read from
 * the monitoring database, monitor-group trees flattened into indented or breadcrumb lists, group
 * status strings, top-five value queries and static lookup maps. Query methods open result sets
 * through the shared connection pool and turn each row into an "id#label" string or into
 * Properties with "label" and "value" keys. They close resources in finally blocks and print and
 * swallow exceptions, so callers get partial or empty results instead of errors.
 * loadAllReportAttIds fills the category maps. initComboxBox must run first within it, because the
 * later init methods key their maps by strings that it stores in allservers.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.sql.PreparedStatement;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import com.adventnet.appmanager.logging.AMLog;
import org.json.JSONObject;
import com.adventnet.appmanager.customfields.MyFields;
import javax.servlet.http.HttpServletRequest;
import java.util.Date;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.zip.ZipEntry;
import org.joor.Reflect;

/**
 * Holds only static members. Every cache and map below is shared by all callers for the life of
 * the class, and the init and load methods replace or extend them in place.
 */
public class ReportUtil {

    /**
     * Fixed attribute ids filled by the static block. getAttributeList returns this list itself,
     * so a caller that changes the returned list changes it for everyone.
     */
    private static List attributeList = new ArrayList();
    /**
     * Cached ids from getReportEnabledAttributes. loadReportEnabledAttributes replaces it, and
     * getRepoEnabledAttribs reloads it whenever it is empty.
     */
    private static ArrayList repoEnabledAttribs = new ArrayList();
    /**
     * Cache of "id#label" lists keyed by the resource-type string given to getAttribsForResType,
     * including the per-resource "type#resid" forms. loadAllAttributeDetails stores only non-empty
     * lists here.
     */
    private static Hashtable attribsForResType = new Hashtable();
    /**
     * Resource types of the SYS group, filled on first use by the five-argument
     * getSecondLevelAttribute. While it stays empty, that method queries again on every call.
     */
    private static List cachedservertype = new ArrayList();
    /**
     * Attribute ids two hops below the Health attributes. loadAllSecondLevelAttribute replaces it
     * as a whole, and updateSecondLevelAttributes extends it one id at a time.
     */
    private static List allSecondLevelAttribute = new ArrayList();
    /**
     * Shared pattern: two-digit day, abbreviated month, four-digit year, then 24-hour hour and
     * minute.
     */
    public static SimpleDateFormat defDateFmt = new SimpleDateFormat("dd MMM yyyy HH:mm");
    /**
     * English month names at index 0 to 11. The license-usage methods turn a name into an index
     * with indexOf, which gives -1 for any name not spelled and cased exactly as here, and turn an
     * index back into the name used in the query.
     */
    private static String months[] = {"January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December"};
    /**
     * Filled once by reflection in getLicenseCategoryDisplayNameProps; a size of zero is what
     * tells that method to load it.
     */
    private static Properties categDisplayProps = new Properties();

    /**
     * Maps a category label such as "Servers" or "Application servers" to the joined resource-type
     * list that initComboxBox builds. The init*Ids methods read it to pick the key under which
     * they store the ids for all types of a category.
     */
    public static Hashtable allservers = new Hashtable();
    /**
     * Pick lists per category, keyed by names such as "moSystems" or "moEumMonitors". Each value
     * is a list of Properties with "label" and "value", with the "All" entry first.
     */
    public static HashMap servermap = new HashMap();
    /**
     * Maps a category label to its resource-group code, for example "Database Servers" to "DBS".
     */
    public static Properties rescategoryTypes = new Properties();
    /**
     * Maps a metric name such as "cpuids" or "responsetimeids" to a table. That table's keys are a
     * resource type or a joined type list, and its values are comma-separated attribute ids.
     */
    public static HashMap attributeIdMap = new HashMap();
    /**
     * Response-time attribute ids keyed by subgroup, by a joined type list or by a custom monitor
     * type. It is published in attributeIdMap under "responsetimeids".
     */
    public static Hashtable responsetimeids = new Hashtable();
    /**
     * Heading text keyed by resource type or by a joined type list, so the value of an "All" entry
     * also finds the category heading.
     */
    private static Hashtable tempwhHeadings = new Hashtable();
    /**
     * Maps a metric name such as "jvm" or "responsetime" to the list of types or joined type lists
     * that have that metric.
     */
    private static HashMap displayDivmap = new HashMap();
    /**
     * Schedule choices built by initComboxBox. Index 0 is the "all monitors" entry, followed by
     * pairs of Properties: first a category label mapped to its joined types, then display names
     * mapped to single or joined types. Entries are only ever added here, so a second
     * initialization adds a second set of pairs.
     */
    private static ArrayList scheduleRepList = new ArrayList();
    /**
     * Set to true as the first step of loadAllReportAttIds, before any loading has finished and
     * whether or not it succeeds.
     */
    public static boolean isinvokedAlready = false;

    //Attributes whose negative values are left out of the top-N queries
    private static List<String> excludeNegativeValuesForAttributes = new ArrayList<String>();

    public static List<String> listOfDatabasesIncludedInGroup = new ArrayList<String>();

    /**
     * Keys are "serverType#childDatabaseType"; values are display names resolved at class load.
     */
    public static Map<String, String> dbTypeDisplayName = new HashMap<String, String>();
    /**
     * Widget type ids that getUnSupportedWidgetTypes writes directly into its IN list.
     */
    public static List<Integer> unsupportedWidgets = new ArrayList<Integer>();
    /**
     * Set by loadCounterAttributes from global configuration. While it is true, isCounterAttribute
     * answers false for every id and the id set stays empty.
     */
    public static boolean isCounterAttributesDisabled = false;
    /**
     * Counter attribute ids checked by isCounterAttribute. loadCounterAttributes fills it only
     * when counters are enabled.
     */
    private static Set<Integer> rumCounterAttributes = new HashSet<Integer>();

    /**
     * Joined list of every schedulable type, with "','" between types, set at the end of
     * initComboxBox. It is null until then.
     */
    private static String allResourceTypesForSchedule = null;
    public static final short MAX_COLUMNS_INVENTORY_REPORT = 10;

    static {

        excludeNegativeValuesForAttributes.add("RESPONSETIME");

        // Child database resource types. Each key of dbTypeDisplayName below ends with one of
        // these after its '#'.
        listOfDatabasesIncludedInGroup.add("PostgreSQL_Database Details_ROW");
        listOfDatabasesIncludedInGroup.add("SYBASE-DB-server_Database Details_ROW");
        listOfDatabasesIncludedInGroup.add("Informix_DataBases_ROW");
        listOfDatabasesIncludedInGroup.add("DataBase");
        listOfDatabasesIncludedInGroup.add("DB2-DataBase");

        // Display names are looked up through FormatUtil once, when the class loads, and are not
        // refreshed afterwards.
        dbTypeDisplayName.put("PostgreSQL#PostgreSQL_Database Details_ROW", FormatUtil.getString("am.monitorgroup.associatemonitors.header.db.postgresql"));
        dbTypeDisplayName.put("SYBASE-DB-server#SYBASE-DB-server_Database Details_ROW", FormatUtil.getString("am.monitorgroup.associatemonitors.header.db.sybase"));
        dbTypeDisplayName.put("Informix#Informix_DataBases_ROW", FormatUtil.getString("am.monitorgroup.associatemonitors.header.db.informix"));
        dbTypeDisplayName.put("MSSQL-DB-server#DataBase", FormatUtil.getString("am.monitorgroup.associatemonitors.header.db.mssql"));
        dbTypeDisplayName.put("MYSQL-DB-server#DataBase", FormatUtil.getString("am.monitorgroup.associatemonitors.header.db.mysql"));
        dbTypeDisplayName.put("DB2-server#DB2-DataBase", FormatUtil.getString("am.monitorgroup.associatemonitors.header.db.db2"));

        unsupportedWidgets.add(108);
        unsupportedWidgets.add(110);
        unsupportedWidgets.add(109);
        unsupportedWidgets.add(111);
        unsupportedWidgets.add(53);
        unsupportedWidgets.add(56);
        unsupportedWidgets.add(21);
        unsupportedWidgets.add(204);
        unsupportedWidgets.add(206);
        unsupportedWidgets.add(301);
        unsupportedWidgets.add(55);
        unsupportedWidgets.add(57);

        // Some ids are added twice (3602, 803, 40573, 40575, 40603 and 40605), so a consumer that
        // needs each id once must remove the duplicates itself.
        attributeList.add("216");
        attributeList.add("6103");
        attributeList.add("315");
        attributeList.add("533");
        attributeList.add("13");
        attributeList.add("3408");
        attributeList.add("1357");
        attributeList.add("1377");
        attributeList.add("1457");
        attributeList.add("1473");
        attributeList.add("708");
        attributeList.add("1394");
        attributeList.add("1107");
        attributeList.add("40605");
        attributeList.add("40575");
        attributeList.add("40603");
        attributeList.add("40573");
        attributeList.add("224");
        attributeList.add("6104");
        attributeList.add("316");
        attributeList.add("501");
        attributeList.add("11");
        attributeList.add("3305");
        attributeList.add("219");
        attributeList.add("319");
        attributeList.add("519");
        attributeList.add("235");
        attributeList.add("525");
        attributeList.add("2411");
        attributeList.add("3103");
        attributeList.add("2619");
        attributeList.add("3138");
        attributeList.add("2617");
        attributeList.add("213");
        attributeList.add("508");
        attributeList.add("3424");
        attributeList.add("1352");
        attributeList.add("1372");
        attributeList.add("1452");
        attributeList.add("1472");
        attributeList.add("702");
        attributeList.add("1392");
        attributeList.add("1102");
        attributeList.add("803");
        attributeList.add("3608");
        attributeList.add("711");
        attributeList.add("3404");
        attributeList.add("3421");
        attributeList.add("3506");
        attributeList.add("3602");
        attributeList.add("3757");
        attributeList.add("3758");
        attributeList.add("3754");
        attributeList.add("3751");
        attributeList.add("3752");
        attributeList.add("3709");
        attributeList.add("3749");
        attributeList.add("3731");
        attributeList.add("3734");
        attributeList.add("2402");
        attributeList.add("101");
        attributeList.add("3102");
        attributeList.add("2602");
        attributeList.add("1862");
        attributeList.add("151");
        attributeList.add("161");
        attributeList.add("1852");
        attributeList.add("1752");
        attributeList.add("9003");
        attributeList.add("1902");
        attributeList.add("2102");
        attributeList.add("2002");
        attributeList.add("2302");
        attributeList.add("1402");
        attributeList.add("14803");
        attributeList.add("402");
        attributeList.add("417");
        attributeList.add("3503");

        attributeList.add("1358");
        attributeList.add("1378");
        attributeList.add("1458");
        attributeList.add("1474");
        attributeList.add("709");
        attributeList.add("1395");
        attributeList.add("1108");
        attributeList.add("3602");
        attributeList.add("4002");
        attributeList.add("3203");
        attributeList.add("3204");
        attributeList.add("3212");
        attributeList.add("3253");

        attributeList.add("1207");
        attributeList.add("1307");
        attributeList.add("1657");
        attributeList.add("807");
        attributeList.add("1957");
        attributeList.add("1977");
        attributeList.add("1937");

        attributeList.add("40575");
        attributeList.add("40605");
        attributeList.add("1202");
        attributeList.add("1302");
        attributeList.add("1652");
        attributeList.add("803");
        attributeList.add("1952");
        attributeList.add("1972");
        attributeList.add("1932");
        attributeList.add("40573");
        attributeList.add("40603");
        attributeList.add("1208");
        attributeList.add("1308");
        attributeList.add("1978");
        attributeList.add("40606");
        attributeList.add("1938");
        attributeList.add("40576");
        attributeList.add("1958");
        attributeList.add("1658");
        attributeList.add("40102");
        attributeList.add("805");
        attributeList.add("1002");

        attributeList.add("40805");
        attributeList.add("40705");
        attributeList.add("40806");
        attributeList.add("40706");
        attributeList.add("40803");
        attributeList.add("40703");

        attributeList.add("40903");
        attributeList.add("40905");
        attributeList.add("40906");

        attributeList.add("42003");
        attributeList.add("42005");
        attributeList.add("42006");

        attributeList.add("41003");
        attributeList.add("41005");
        attributeList.add("41006");

        attributeList.add("43003");
        attributeList.add("43005");
        attributeList.add("43006");

        attributeList.add("75757");
        attributeList.add("73");
        attributeList.add("81703");

        // Runs last in the static block, so global configuration must be readable as soon as the
        // class is first loaded.
        loadCounterAttributes();
    }

    /**
     * Returns Properties with "label" and "value" for the resource-type picker. In SQL-manager
     * mode it holds only the MSSQL database type. Otherwise each category adds a header entry
     * whose value is the group code, then its types, then any extra entries. An exception stops
     * the walk and returns what was gathered so far.
     */
    public static ArrayList populateResourceTypes() {
        ArrayList ls = new ArrayList();
        ResultSet rs = null;
        // Types in this list are dropped both as whole categories and as single rows.
        ArrayList notSupportedList = Constants.getUnSupportedAsList();
        StringBuilder quer = new StringBuilder();

        try {

            // In this mode only the MSSQL database type is offered, under its display name.
            if (Constants.sqlManager) {
                 quer.append("SELECT RESOURCETYPE,DISPLAYNAME,SUBGROUP FROM AM_ManagedResourceType where RESOURCEGROUP='DBS' and RESOURCETYPE='MSSQL-DB-server' ORDER BY DISPLAYNAME");
                 rs = AMConnectionPool.executeQueryStmt(quer.toString());
                 while (rs.next()) {
                 Properties dataProps1 = new Properties();
                 String resType = rs.getString("RESOURCETYPE");
                 // Unsupported types are checked here even though the query names a single type.
                 if (!notSupportedList.contains(resType)) {
                 dataProps1.setProperty("label", (rs.getString("DISPLAYNAME")).trim());
                 dataProps1.setProperty("value", (rs.getString("RESOURCETYPE")));
                 ls.add(dataProps1);
                 }
                 }

                rs.close();
            } else {

                // Parallel arrays: categoryTitle[c] is the label and categoryLink[c] the group
                // code of the same category.
                String categoryTitle[] = Constants.categoryTitle;
                String categoryLink[] = Constants.categoryLink;
                // Shared across all categories, so only the first file or directory row in the
                // whole list becomes an entry.
                int cnt = 0;

                for (int c = 0; c < categoryLink.length; c++) {
                    // The NWD, SAN, EMO and SCR groups never appear, nor does any group named in
                    // the unsupported list.
                    if (!categoryLink[c].equals("NWD") && !categoryLink[c].equals("SAN") && !categoryLink[c].equals("EMO") && !categoryLink[c].equals("SCR") && !notSupportedList.contains(categoryLink[c].toString())) {
                    	// The builder is reused, so it is emptied before each category's query.
                    	quer.setLength(0);
                        // Types are limited to Constants.resourceTypes minus a fixed exclusion
                        // list, and are sorted by upper-cased display name so letter case does not
                        // split the order.
                        quer.append("SELECT RESOURCETYPE,DISPLAYNAME,SUBGROUP FROM AM_ManagedResourceType where RESOURCEGROUP in ('").append(categoryLink[c]).append("') and RESOURCETYPE in ").append(Constants.resourceTypes).append(" and ")  //No I18N
                        		.append(" RESOURCETYPE NOT IN('Heartbeat', 'Node','SUN PC','snmp-node','WTA','RMI','JMX1.2-MX4J-RMI','WindowsNT','WindowsNT_Server','Windows95','SUN PC','Windows 2000','Windows 2003','Windows 2008','Windows 7','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025','Windows Vista','Windows XP','QueryMonitor','ApplogQueryMonitor','Script Monitor','Generic WMI','Custom-Application','SAP-CCMS','HyperVVirtualMachine') and RESOURCETYPE NOT LIKE 'NMT%' and DISPLAYNAME NOT IN ('WebLogic Clusters','Windows 95','Tru64 UNIX')  ORDER BY UPPER(DISPLAYNAME)"); //No I18N


                        // The category header goes in before its types, so consumers see the title
                        // and then its members.
                        Properties dataProps = new Properties();
                        dataProps.setProperty("label", categoryTitle[c]); //Monitor Group Title should be added
                        dataProps.setProperty("value", categoryLink[c]);
                        ls.add(dataProps);
                        // A fresh result set per category, closed after its rows have been read.
                        rs = AMConnectionPool.executeQueryStmt(quer.toString());

                        while (rs.next()) {
                            if (notSupportedList != null) {
                                if (notSupportedList.contains(rs.getString("RESOURCETYPE"))) {
                                    continue;
                                }
                            }

                            Properties dataProps1 = new Properties();
                            String dispname = rs.getString("DISPLAYNAME");
                            String resrctype = rs.getString("RESOURCETYPE");
                            // For file and directory monitors both label and value are the display
                            // name, not the type. If that name is "File / Directory Monitor",
                            // getAttributesForResourcetype later expands it into both types.
                            if ("file".equals(resrctype) || "directory".equals(resrctype)) {
                                // only one entry is added for file and directory monitors
                                if (cnt == 0) {
                                    dataProps1.setProperty("label", dispname.trim());
                                    dataProps1.setProperty("value", dispname.trim());
                                    cnt++;
                                    ls.add(dataProps1);
                                }
                            } else {
                                // Rows of type WebpageDefacementMonitor, or with display name
                                // "Webpage Content Monitor", are labelled "Website Content
                                // Monitor". The next branch drops rows named "Website Content
                                // Monitor" or of type WebsiteDefacementMonitor, so those never add
                                // a second entry with that label.
                                if ("Webpage Content Monitor".equals(dispname) || "WebpageDefacementMonitor".equals(resrctype)) { // No I18N
                                    dataProps1.setProperty("label", "Website Content Monitor"); // No I18N
                                    dataProps1.setProperty("value", resrctype);
                                    ls.add(dataProps1);
                                } else if (!"Website Content Monitor".equals(dispname) && !"WebsiteDefacementMonitor".equals(resrctype)) { // No I18N
                                    dataProps1.setProperty("label", dispname.trim());
                                    dataProps1.setProperty("value", resrctype);
                                    ls.add(dataProps1);
                                }
                                // Some types bring a related entry right after their own.
                                // Hyper-V-Server adds HyperVVirtualMachine, VirtualMachine adds
                                // vmcluster, "VMWare ESX/ESXi" adds vmrpool and "OracleVM Server"
                                // adds OVMFileSystem. Several of these labels are message keys
                                // left unresolved here.
                                if (resrctype.equals("Hyper-V-Server")) {
                                	Properties dataProps11 = new Properties();
                                    dataProps11.setProperty("label", "Hyper-V Virtual Machine");
                                    dataProps11.setProperty("value", "HyperVVirtualMachine");
                                    ls.add(dataProps11);
                                }

                                if (resrctype.equals("VirtualMachine")) {
                                	Properties dataProps11 = new Properties();
                                    dataProps11.setProperty("label", "am.webclient.vmware.clusters.text");
                                    dataProps11.setProperty("value", "vmcluster");
                                    ls.add(dataProps11);
                                }

                                if (resrctype.equals("VMWare ESX/ESXi")) {//No I18N
                                	Properties dataProps2 = new Properties();
                                    dataProps2.setProperty("label", "am.webclient.vmware.rpools.text"); //No I18N
                                    dataProps2.setProperty("value", "vmrpool"); //No I18N
                                    ls.add(dataProps2);
                                }
                                if (resrctype.equals("OracleVM Server")) {
                                	Properties ovmFSProps = new Properties();
                                    ovmFSProps.setProperty("label", "am.webclient.ovm.filesystem.enable.report.text");//No I18N
                                    ovmFSProps.setProperty("value", "OVMFileSystem");//No I18N
                                    ls.add(ovmFSProps);
                                }
                            }

                        }
                        rs.close();
                        // Evaluated for each category. In cloud mode the SYS category gets no
                        // combined Windows entry.
                        boolean isCloud ="CLOUD".equals(Constants.getCategorytype()) ;
                        // A single "Windows" entry closes the SYS category.
                        // getDisplayNameForAttributes serves that value through
                        // getAttributesForWindows instead of looking it up by type.
                        if (categoryLink[c].equals("SYS") && !isCloud ) {
                        	Properties dataProps11 = new Properties();
                            dataProps11.setProperty("label", "Windows");
                            dataProps11.setProperty("value", "Windows");
                            ls.add(dataProps11);
                        }
                        // The VIR category also gets a HyperVCluster entry after its queried rows.
                        if (categoryLink[c].equals("VIR")) {
                        	Properties dataProps11 = new Properties();
                            dataProps11.setProperty("label", "am.webclient.mg.type.hypervcluster");
                            dataProps11.setProperty("value", "HyperVCluster");
                            ls.add(dataProps11);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ls;
    }

    /**
     * Indents two non-breaking-space entities per level.
     */
    public static ArrayList getDifferntiatedList(ArrayList allGroups) {
        return getDifferntiatedList(allGroups, "&nbsp;&nbsp;");

    }
    
    /**
     * Flattens the list without tree paths.
     */
    public static ArrayList getDifferntiatedList(ArrayList allGroups, String spacerToAppend) {
        return getDifferntiatedList(allGroups, spacerToAppend, false);
    }

    /**
     * Input rows hold the display name at 0, the id at 1, the parent id at 2 (null for top level),
     * the resource name at 3 and, in tree mode, a path at 4. Output rows are [name, id, display
     * name], plus a path in tree mode. They come in depth-first order, each top-level group
     * followed by its descendants. A row is reached only through a top-level ancestor present in
     * the same list.
     */
    public static ArrayList getDifferntiatedList(ArrayList allGroups, String spacerToAppend, boolean treeStructure) {
        final ArrayList diffList = new ArrayList();
        for (int i = 0; i < allGroups.size(); i++) {
            String spacer = "";
            final ArrayList InsideAllGroups = (ArrayList) allGroups.get(i);
            // Only top-level rows start a walk; getSortedList emits the children.
            final String ParentID = (String) InsideAllGroups.get(2);
            if (ParentID == null) {
                final ArrayList InsideDiffList = new ArrayList();
                String ResName = (String) InsideAllGroups.get(3);
                final String ResID = (String) InsideAllGroups.get(1);
                String displayName=(String)InsideAllGroups.get(0);
                // A top-level row missing its name, id or display name is skipped together with
                // its whole subtree.
                if(ResName != null && ResID != null && displayName != null){
                    ResName = ResName.replace("'", "\\'");//escape single quotes in the group name
                    displayName=displayName.replace("'","\\'");
                    InsideDiffList.add(ResName);
                    InsideDiffList.add(ResID);
                    InsideDiffList.add(displayName);
                    // A top-level row's path is its own id, and getSortedList extends it for each
                    // child.
                    if(treeStructure) {
                        InsideDiffList.add(ResID);//for treeStructure
                    }
                    diffList.add(InsideDiffList);
                    // Starts the children with an empty spacer, which getSortedList grows by one
                    // spacerToAppend before using it.
                    getSortedList(ResID, allGroups, diffList, spacer, spacerToAppend,treeStructure);
                }
            }
            spacer = null;
        }
        return diffList;
    }

    /**
     * Same walk without tree paths.
     */
    public static void getSortedList(String targetId, ArrayList allGroups, ArrayList diffList, String spacer,String spacerToAppend) {
        getSortedList(targetId, allGroups, diffList, spacer,spacerToAppend, false);
    }
    
     /**
      * Appends every child of targetId to diffList with an indented name and then recurses into
      * that child, so the output is depth-first. Display names are not indented. Parent links must
      * form a tree, because a cycle would recurse without end.
      */
     public static void getSortedList(String targetId, ArrayList allGroups, ArrayList diffList, String spacer,String spacerToAppend,boolean treeStructure) {
        // The indent grows by one spacerToAppend per level, so with the default "&nbsp;&nbsp;" a
        // grandchild gets four of them before its name.
        spacer = spacer + spacerToAppend;
        try {
            for (int i = 0; i < allGroups.size(); i++) {
                final ArrayList InsideAllGroups = (ArrayList) allGroups.get(i);
                final String ParentId = (String) InsideAllGroups.get(2);
                String treeView = null;
                

                // Scans all of allGroups on every call, so the work grows with the square of the
                // group count.
                if (targetId.equals(ParentId)) {
                    final ArrayList InsideDiffList = new ArrayList();
                    String ResName = ((String) InsideAllGroups.get(3));
                    final String ResID = ((String) InsideAllGroups.get(1));
                     String displayName=(String)InsideAllGroups.get(0);
                    // Child names are not quote-escaped, unlike top-level names in
                    // getDifferntiatedList.
                    InsideDiffList.add(spacer + " " + ResName);
                    InsideDiffList.add(ResID);
                    InsideDiffList.add(displayName);
                    
                    // Tree mode takes the parent's path from the parent's own row and appends this
                    // child's id. With a root row carrying "10", child 11 gets "10|11" and
                    // grandchild 12 gets "10|11|12".
                    if(treeStructure){                                                
                        for(int j=0; j<allGroups.size();j++){
                            ArrayList mgGroups = (ArrayList) allGroups.get(j);
                            final String haid=(String)mgGroups.get(1);
                            // Locates the parent's row. Its index 4 holds the path: the caller
                            // supplies it for top-level rows, and the insertion below supplies it
                            // for children.
                            if(haid==targetId){
                                treeView = (String) mgGroups.get(4);
                                // Inserting at index 4 shifts any existing element right. It also
                                // writes the path into the caller's input row, so this child's own
                                // children can read it when the recursion reaches them.
                                InsideAllGroups.add(4,treeView+"|"+ResID);
                                InsideDiffList.add(treeView+"|"+ResID);
                                break;
                            }
                            
                        }
                    }
                    
                    // If the same id was emitted before, the entry with the longer name string,
                    // which means the deeper indent, is kept. A later, longer entry replaces the
                    // earlier one; a shorter or equal one is dropped.
                    boolean addToList = true;
                    if (InsideDiffList.size() > 0) {
                        for (int k = 0; k < diffList.size(); k++) {
                            String resultListresid = (String) ((ArrayList) diffList.get(k)).get(1);
                            int resultListStrLen = ((ArrayList) diffList.get(k)).get(0).toString().length();
                            String tempListresid = (String) InsideDiffList.get(1);
                            int tempListStrLen = InsideDiffList.get(0).toString().length();
                            if (resultListresid.equals(tempListresid)) {
                                if (tempListStrLen > resultListStrLen) {
                                    addToList = true;
                                    diffList.remove(k);
                                } else {
                                    addToList = false;
                                }
                            } 
                        }
                        if(addToList){
                            diffList.add(InsideDiffList);
                        }
                    }
                    // Recursion runs whether or not this entry was kept, so the subtree is always
                    // visited.
                    getSortedList(ResID, allGroups, diffList, spacer,spacerToAppend,treeStructure);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
	 /**
	  * Uses "-->" between path parts.
	  */
	 public static ArrayList getDifferntiatedMonitorList(ArrayList allGroups) {
        return getDifferntiatedMonitorList(allGroups, "-->");

    }
	 /**
	  * Builds breadcrumb names: each row's name is prefixed with its full ancestor path. Input
	  * rows hold the name at 0, the id at 1 and the parent id at 2; output rows are [path name,
	  * id]. With "-->", root A, child B and grandchild C become "A", "A-->B" and "A-->B-->C".
	  */
	 public static ArrayList getDifferntiatedMonitorList(ArrayList allGroups, String spacerToAppend) {
        final ArrayList diffList = new ArrayList();
        for (int i = 0; i < allGroups.size(); i++) {
            String spacer = "";
            final ArrayList InsideAllGroups = (ArrayList) allGroups.get(i);
            final String ParentID = (String) InsideAllGroups.get(2);
            // Only top-level rows start a walk, and their names are not prefixed.
            if (ParentID == null) {
                final ArrayList InsideDiffList = new ArrayList();
                String ResName = (String) InsideAllGroups.get(0);
                final String ResID = (String) InsideAllGroups.get(1);
                InsideDiffList.add(ResName);
                InsideDiffList.add(ResID);
                diffList.add(InsideDiffList);
                getSortedMonitorList(ResID, ResName, allGroups, diffList, spacer, spacerToAppend);
            }
            spacer = null;
        }
        return diffList;
    }
	 
	 public static void getSortedMonitorList(String targetId, String targetName, ArrayList allGroups, ArrayList diffList, String spacer,String spacerToAppend) {
	        // The separator does not build up; depth shows through the growing targetName instead.
	        spacer = spacerToAppend;
	        try {
	            for (int i = 0; i < allGroups.size(); i++) {
	                final ArrayList InsideAllGroups = (ArrayList) allGroups.get(i);
	                final String ParentId = (String) InsideAllGroups.get(2);
	                

	                if (targetId.equals(ParentId)) {
	                    final ArrayList InsideDiffList = new ArrayList();
	                    String ResName = ((String) InsideAllGroups.get(0));
	                    final String ResID = ((String) InsideAllGroups.get(1));
	                    // The name is the parent path, then the separator, then the row's own
	                    // name.
	                    InsideDiffList.add(targetName+spacer + ResName);
	                    InsideDiffList.add(ResID);
	                    if (InsideDiffList.size() > 0) {
	                        diffList.add(InsideDiffList);
	                    }
	                    
	                    // Passes the new path down as the prefix for the next level.
	                    getSortedMonitorList(ResID, targetName+spacer + ResName,allGroups, diffList, spacer,spacerToAppend);
	                }
	            }
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }

	    }

    /**
     * Rebuilds labels for the sorted rows. When a sorted row's id (index 1) matches a group row,
     * its label becomes that row's ancestor chain joined by " -> ". Rows with no match get an
     * empty label, and when several group rows match, the last one wins. Output rows are [label,
     * id] in sortedList order.
     */
    public static ArrayList getGroupOrigin(ArrayList groupsList, ArrayList sortedList) {
        final ArrayList ResultList = new ArrayList();
        for (int i = 0; i < sortedList.size(); i++) {
            final ArrayList tempList = new ArrayList();
            String label = "";
            
            final ArrayList tempSortList = (ArrayList) sortedList.get(i);
            
            final String sortValue = (String) tempSortList.get(1);
            for (int j = 0; j < groupsList.size(); j++) {
                final ArrayList tempGroupList = (ArrayList) groupsList.get(j);
                
                final String groupValue = (String) tempGroupList.get(1);
                if (sortValue != null && sortValue.equals(groupValue)) {
                    // Rows longer than three elements carry their label at index 3; shorter rows
                    // carry it at index 0.
                    if (tempGroupList.size() > 3) {

                        label = (String) tempGroupList.get(3); 
                        
                        
                    } else {

                        label = (String) tempGroupList.get(0); 
                        
                    }
                    final String targetValue = (String) tempGroupList.get(2);
                    if (label != null && targetValue != null) {
                        // Ancestor labels are prepended only when the matched row has a parent.
                        label = labelAppend(targetValue, label, groupsList);
                    }
                   

                }

            }
            // Added even when no group matched, so there is one output row per sorted row.
            tempList.add(label);
            tempList.add(sortValue);
            ResultList.add(tempList);
        }

        return ResultList;
    }

    /**
     * Prepends the label of targetValue's row, then of each further ancestor. Example: label "C"
     * whose parent B has parent A, with A's parent null, gives "B -> C" and then "A -> B -> C".
     * Parent links must not loop, or the recursion never ends.
     */
    public static String labelAppend(String targetValue, String label, ArrayList groupsList) {

        for (int i = 0; i < groupsList.size(); i++) {
            final ArrayList tempGroupList = (ArrayList) groupsList.get(i);
            
            final String groupValue = (String) tempGroupList.get(1);
            if (targetValue.equals(groupValue)) {
                String labelToAppend = null;
                if (tempGroupList.size() > 3) {
                    labelToAppend = (String) tempGroupList.get(3);
                } else {
                    labelToAppend = (String) tempGroupList.get(0);
                }
                
                // An ancestor without a label adds nothing, but the scan goes on over the
                // remaining rows.
                if (labelToAppend != null) {
                    label = labelToAppend + " -> " + label;
                    final String temp = (String) tempGroupList.get(2);
                    // Reaching a top-level row returns the finished chain at once.
                    if (temp == null) {
                        return label;
                    } else {
                        // The recursion returns the extended label, but the loop keeps scanning,
                        // so a second row with the same id would prepend again.
                        label = labelAppend(temp, label, groupsList);
                        
                    }
                }
            }
        }
        return label;
    }

    
    /**
     * Maps attribute id to label for every type in the resource-type picker. Each entry is split
     * on "#": the id is the part before the first '#' and the label the part after it. Later types
     * overwrite earlier ones for the same id, and category header entries, whose value is a group
     * code, are looked up like any type.
     */
    public static Map getDisplayNameForAttributes(){
        Map toReturn=new HashMap();
            try{
                // Runs the full picker build, including one query per category.
                ArrayList resourceTypes=ReportUtil.populateResourceTypes();
                //get all the attributes corresponding to each resourcetype  and store it in "toReturn" map
                for(int i=0;i<resourceTypes.size();i++){
                    Properties props=(Properties)resourceTypes.get(i);
                    String typeValue=props.getProperty("value");
                    // The combined Windows entry has no matching resource type. Its attributes
                    // come from the grouped Windows lookup, whose ids may be comma lists such as
                    // "101,102".
                    if(!"Windows".equalsIgnoreCase(typeValue)){
                        List typeAttribs=ReportUtil.getAttribsForResType(typeValue);
                        for(int j=0;j<typeAttribs.size();j++){
                            String name=typeAttribs.get(j).toString();
                            String[] tempName=name.split("#");
                            toReturn.put(tempName[0], tempName[1]);
                        }
                    }
                    else{
                        List windowsAttribs=ReportUtil.getAttributesForWindows();
                        for(int j=0;j<windowsAttribs.size();j++){
                            String name=windowsAttribs.get(j).toString();
                            String[] tempName=name.split("#");
                            toReturn.put(tempName[0], tempName[1]);
                        }
                    }
                    
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        
        return toReturn;
        
    }

    /**
     * Returns localized display names of VirtualMachine attributes. getAttributesForResourcetype
     * uses them to tag XenServerVM attributes that share a name.
     */
    public static List<String> getAttributesForVirtualMachineType(){
        ResultSet rs=null;
        List<String> attList=new ArrayList<>();
        String query="select DISPLAYNAME from AM_ATTRIBUTES where RESOURCETYPE='VirtualMachine'";
        try{
            rs=AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                attList.add(FormatUtil.getString(rs.getString("DISPLAYNAME")));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return attList;
    }
    /**
     * Defaults: not a trend report, numeric attributes only, labels without a type suffix, second
     * and third levels included, no configuration attributes.
     */
    public static List getAttributesForResourcetype(String restype) {
        return getAttributesForResourcetype(restype, false, false, false);
    }

    public static List getAttributesForResourcetype(String restype, boolean isTrendRep) {
        return getAttributesForResourcetype(restype, isTrendRep, false, false);
    }

    public static List getAttributesForResourcetype(String restype, boolean isTrendRep, boolean includeStringAttributes) {
        return getAttributesForResourcetype(restype, isTrendRep, includeStringAttributes, false);
    }

    public static List getAttributesForResourcetype(String restype, boolean isTrendRep, boolean includeStringAttributes, boolean getSecondLevelTypes) {
        return getAttributesForResourcetype(restype, isTrendRep, includeStringAttributes, getSecondLevelTypes, false);
    }
    
    public static List getAttributesForResourcetype(String restype,boolean isTrendRep, boolean includeStringAttributes, boolean getSecondLevelTypes, boolean onlyFirstLevelAttributes) {
    	return getAttributesForResourcetype(restype, isTrendRep, includeStringAttributes, getSecondLevelTypes, onlyFirstLevelAttributes, false);
    }
    
    public static List getAttributesForResourcetype(String restype,boolean isTrendRep, boolean includeStringAttributes, boolean getSecondLevelTypes, boolean onlyFirstLevelAttributes, boolean includeConfigurationAttributes) {
    	// Health and Availability follow the string-attribute flag when the caller gives no
    	// separate value.
    	return getAttributesForResourcetype(restype, isTrendRep, includeStringAttributes, getSecondLevelTypes, onlyFirstLevelAttributes, includeConfigurationAttributes, includeStringAttributes);
    }
    
    /**
     * Returns "id#label" entries for one resource type or for several types joined with "','". The
     * type string chooses the query, and later checks override earlier ones. Labels add " in
     * <unit>" or " (group)". Unless onlyFirstLevelAttributes is set, the Health id found in the
     * first pass seeds second- and third-level lookups, whose entries follow the first-level ones.
     */
    public static List getAttributesForResourcetype(String restype,boolean isTrendRep, boolean includeStringAttributes, boolean getSecondLevelTypes, boolean onlyFirstLevelAttributes, boolean includeConfigurationAttributes, boolean includeHealthAndAvail) {
        List attList=new ArrayList();
        List<String> attListForVirtualMachineType=new ArrayList<>();
        // restype must not be null, because it is split here before the try.
        String[] resTypes=restype.split("','");
        // Filters on AM_ATTRIBUTES.TYPE. The default is values below 3; the flags below add 3 for
        // strings and 5 and 6 for configuration, and most queries then also allow 7 and 8. With
        // both flags the text is "AM_ATTRIBUTES.TYPE < 3 OR AM_ATTRIBUTES.TYPE IN (1, 2, 3) OR
        // AM_ATTRIBUTES.TYPE IN (5,6)".
        String attributeCondn = "AM_ATTRIBUTES.TYPE < 3";

        // Names are fetched only for types starting with VirtualMachine, for the XenServerVM
        // tagging below.
        if(restype.startsWith("VirtualMachine")){
            attListForVirtualMachineType=getAttributesForVirtualMachineType();
        }
        ResultSet rs=null;
        String query=null;
        PreparedStatement ps=null;
        try{
               if (includeStringAttributes) {
				// return all double and string attributes
				attributeCondn += " OR AM_ATTRIBUTES.TYPE IN (1, 2, 3)";
			}
			if (includeConfigurationAttributes) {
				attributeCondn += " OR AM_ATTRIBUTES.TYPE IN (5,6)";
			}

			if (restype != null) {
				// Display names are mapped to query types. The HP variants become "HP-UX" and "Sun
				// Solaris" becomes "SUN". "File / Directory Monitor" becomes "file','directory",
				// which splits into two values and two placeholders.
				if (restype.equals("HP-UX") || (restype.equals("HP-TRU64")) || (restype.equals("HP-UX / Tru64"))) {
					restype = "HP-UX";
				}
				else if(restype.equals("Sun Solaris")){
					restype = "SUN";
				}
				else if(restype.equals("File / Directory Monitor")){
					restype = "file','directory";
				}
				// Split again after the mapping so the placeholder count matches the new types.
				resTypes = restype.split("','");
			}

			// Availability rows are excluded unless Health and Availability are requested.
			String availabilityFilter = includeHealthAndAvail ? "" : " AND AM_ATTRIBUTES.ATTRIBUTE not in ('Availability')";

			// Default query: one placeholder per type, a fixed set of ids left out, archiving
			// status other than -2 and REPORTS_ENABLED below 2, sorted by upper-cased display
			// name.
			query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.resourcetype " + DBQueryUtil.getInPreparedStmt(resTypes.length) + "  and AM_ATTRIBUTES.ATTRIBUTEID not in (413,2708,2704,2742,2744,2786,2787,2704,4227,4228,9891,13068)" + " and (" + attributeCondn + " OR AM_ATTRIBUTES.TYPE=8 OR AM_ATTRIBUTES.TYPE=7)" + " AND AM_ATTRIBUTES_EXT.ISARCHIVEING <>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2" + availabilityFilter + " order by UPPER(DISPLAYNAME)";
			// SAP-CCMS joins the data-collection group tables to get GROUPNAME, and adds attribute
			// 4002 through a union with a null group. The query has no placeholders, so nothing is
			// bound.
			if (restype.equals("SAP-CCMS")) {
				query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING,AM_CAM_DC_GROUPS.GROUPNAME from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT,AM_CAM_DC_ATTRIBUTES,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID and AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and  AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.ATTRIBUTEID not in (413,2708,2704,2742,2744,2786,2787,2704,9,4227,4228,9891) and AM_ATTRIBUTES.resourcetype in ('SAP-CCMS') and " + attributeCondn + " AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2" + availabilityFilter + " union " + "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING,null from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where  AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.ATTRIBUTEID=4002";
			}
			// A type starting with "win32_" lists the attributes mapped to monitored objects of
			// that exact type, bound through the single placeholder. This query returns no
			// REPORTS_ENABLED or GROUPNAME column.
			if (restype.toLowerCase().startsWith("win32_")) {
				query = "select cam.ATTRIBUTEID as ATTRIBUTEID,att.DISPLAYNAME ,att.UNITS,max(mo.type) as RESOURCETYPE from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER cam left outer join AM_ATTRIBUTES att on cam.ATTRIBUTEID=att.ATTRIBUTEID left outer join AM_ManagedObject mo on cam.RESOURCEID=mo.RESOURCEID where mo.DISPLAYNAME IS NOT NULL and mo.type= ? group by cam.ATTRIBUTEID,att.DISPLAYNAME ,att.UNITS";
			}
            
            // For "Script Monitor#<resid>", the part after '#' must be an integer; otherwise the
            // parse throws and the outer catch returns an empty list. Only attributes mapped to
            // that resource, plus 2201 and 2202, are listed, sorted by id.
            if (restype.contains("Script Monitor#")){
                String[] temp1= restype.split("#");
                String resid=temp1[1];
				restype = temp1[0];
				resTypes = restype.split("','");
				query = "select AM_ATTRIBUTES.ATTRIBUTEID, AM_ATTRIBUTES.RESOURCETYPE, AM_ATTRIBUTES.DISPLAYNAME, AM_ATTRIBUTES.UNITS, AM_ATTRIBUTES_EXT.REPORTS_ENABLED, AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES_EXT,AM_ATTRIBUTES left outer join AM_Script_Resource_Attributes_Mapper on AM_ATTRIBUTES.ATTRIBUTEID=AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.resourcetype " + DBQueryUtil.getInPreparedStmt(resTypes.length) + "  and " + attributeCondn + " AND AM_ATTRIBUTES_EXT.ISARCHIVEING <>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2" + availabilityFilter + " and (AM_Script_Resource_Attributes_Mapper.RESOURCEID=" + Integer.parseInt(resid) + " or AM_ATTRIBUTES.ATTRIBUTEID in (2201,2202)) " + " order by ATTRIBUTEID";
			}
			if (restype.contains("Web Service#")) {
				String[] temp1 = restype.split("#");
				String resid = temp1[1];

				// The web service's child operations supply the attribute ids.
				Vector opIds = DBUtil.getChildMonitorsMatchingType(resid, "Web_Service_Operation");
				restype = temp1[0];
				resTypes = restype.split("','"); 
				// The Vector prints as "[5, 7]" for ids 5 and 7, and cutting its first and last
				// characters leaves "5, 7" for the IN list. Attributes 3506 and 3503 are always
				// included, and the types are fixed text, so nothing is bound.
				query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and (AM_ATTRIBUTES.ATTRIBUTEID IN (SELECT ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID IN (" + opIds.toString().substring(1, opIds.toString().length() - 1) + ")) OR AM_ATTRIBUTES.ATTRIBUTEID IN (3506,3503)) and AM_ATTRIBUTES.resourcetype in ('Web Service','Web_Service_Operation') and (" + attributeCondn + " OR AM_ATTRIBUTES.TYPE=8)" + " AND AM_ATTRIBUTES_EXT.ISARCHIVEING <>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2" + availabilityFilter + " order by UPPER(DISPLAYNAME)";
			}
               // Widget form covering every Windows type. The bound types come from
               // Constants.server_windows split on commas, and max(ATTRIBUTEID) per display name
               // keeps one id for an attribute that repeats across Windows versions.
               if("WindowsAllTypesForWidgets".equals(restype)){
                   resTypes=Constants.server_windows.split(",");
                query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES, AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.ATTRIBUTEID in (select max(ATTRIBUTEID) from AM_ATTRIBUTES where RESOURCETYPE " + DBQueryUtil.getInPreparedStmt(resTypes.length) + " group by DISPLAYNAME) and AM_ATTRIBUTES.ATTRIBUTEID not in (413,2708,2704,2742,2744,2786,2787,2704,9,4227,4228,9891)" + " and (" + attributeCondn + " OR AM_ATTRIBUTES.TYPE=8 OR AM_ATTRIBUTES.TYPE=7)" + " AND AM_ATTRIBUTES_EXT.ISARCHIVEING <>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2" + availabilityFilter + " order by UPPER(DISPLAYNAME)";
            }


			String healthid = null;
			// The inner try lets the second-level step run even when this query fails.
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				// Placeholders are bound in order from resTypes; a query without "?" takes no
				// parameters.
				if (query.contains("?")) {
                    for (int i = 0; i < resTypes.length; i++) {
                        ps.setString(i + 1, resTypes[i]);
                    }
                }
                rs=AMConnectionPool.executeQuery(ps);
                while(rs.next()){
                    // The Health row is listed only on request. Its id becomes the root of the
                    // second-level lookup.
                    if("Health".equals(rs.getString("DISPLAYNAME"))){
                        healthid=String.valueOf(rs.getLong("ATTRIBUTEID"));
                        // In the widget form the id becomes 1651 and restype becomes "Windows XP",
                        // so the second-level lookup runs for that single type.
                        if("WindowsAllTypesForWidgets".equals(restype)){
                            healthid="1651";
                            restype="Windows XP";
                        }
                        // DataBase always uses 3150, which getSecondLevelAttribute checks for
                        // together with that type.
                        if("DataBase".equals(restype)){
                            healthid="3150";
                        }
                        // continue skips the list entry, but healthid stays recorded.
                        if(!includeHealthAndAvail) {
                            continue;
                        }
                    }
					String aid = String.valueOf(rs.getLong("ATTRIBUTEID"));
					String aname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
					
					String unit = FormatUtil.getString(rs.getString("UNITS"));
					String resTypeFromRS = FormatUtil.getString(rs.getString("RESOURCETYPE"));
					String groupName = "";
					String attributeToBeAdded = "";

					//If it is SAP CCMS resource, group names are concatenated with the display names
					if (restype.equals("SAP-CCMS")) {
						groupName = rs.getString("GROUPNAME");
					}


					//Show the resource type for web service resources.
					if (restype.equals("Web Service")) {
						aname = aname + " (" + resTypeFromRS + ")";
					}
					// A unit takes precedence over a group name, and "-" or an empty unit counts
					// as none. Example: id 5, name "CPU" and unit "%" give "5#CPU in %", with "in"
					// localized.
					if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)) {
						attributeToBeAdded = aid + "#" + aname + " " + FormatUtil.getString("in") + " " + unit;
					} else if (groupName != null && !"".equals(groupName)) {
						attributeToBeAdded = aid + "#" + aname + " (" + rs.getString("GROUPNAME") + ")";
					} else {
						attributeToBeAdded = aid + "#" + aname;
					}
					// A XenServerVM attribute whose name also exists under VirtualMachine gets "
					// (XenServerVM)" appended, so the two can be told apart.
					if (restype.startsWith("VirtualMachine") && "XenServerVM".equalsIgnoreCase(resTypeFromRS) && attListForVirtualMachineType.contains(aname)) {
						attributeToBeAdded = attributeToBeAdded + " (" + resTypeFromRS + ")";
					}
					attList.add(attributeToBeAdded);
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                AMConnectionPool.closeStatement(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
            
            
            //Get second and third level attributes
             if(!onlyFirstLevelAttributes){
                ArrayList secondLevelList = new ArrayList();
                ArrayList<String> thirdLevelAttributes = new ArrayList<String>();
                ArrayList thirdLevelListForPreconf = new ArrayList();
				// Trend reports for MSSQL take their second-level entries from the two-hop MSSQL
				// lookup and also add the preconfigured third level.
				if (isTrendRep && restype.equals("MSSQL-DB-server")) {
					secondLevelList = getThirdLevelAttributeForMsSQL(healthid, restype, includeStringAttributes, getSecondLevelTypes);
					thirdLevelListForPreconf = getThirdLevelAttributeForPreconf(healthid, restype, getSecondLevelTypes);
				}
                else if(!(healthid == null) && !"HAI".equals(restype))  {
                   secondLevelList=ReportUtil.getSecondLevelAttribute(healthid,includeStringAttributes,restype,getSecondLevelTypes, includeHealthAndAvail);
                   // MSSQL uses the preconfigured third level; every other type uses the "_ROW"
                   // pattern lookup.
                   if("MSSQL-DB-server".equals(restype)){
                	   thirdLevelListForPreconf=ReportUtil.getThirdLevelAttributeForPreconf(healthid,restype,getSecondLevelTypes,includeStringAttributes);
                   }
                   else{
                      thirdLevelAttributes=ReportUtil.getThirdLevelAttribute(healthid,restype,includeStringAttributes,getSecondLevelTypes);
                   }
                   
                  
                }
                for(int i=0;i<secondLevelList.size();i++){

                    attList.add(secondLevelList.get(i).toString());
                   
                }
                //third level attribute
                  if(!(thirdLevelAttributes==null) && !(thirdLevelAttributes.isEmpty())){

                 for(int i=0;i<thirdLevelAttributes.size();i++){

                    attList.add(thirdLevelAttributes.get(i));
                   
                }
                }
                  if(!(thirdLevelListForPreconf == null) && !(thirdLevelListForPreconf.isEmpty())) {
                	  for(int i=0;i<thirdLevelListForPreconf.size();i++){

                          attList.add(thirdLevelListForPreconf.get(i).toString());
                         
                      }
                  }
                
           }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return attList;
    }

/**
 * Returns true only when the first row found has ISARCHIVEING and REPORTS_ENABLED both equal to
 * "1". attributeid may be a comma list, but only that first row is checked, and the query sets no
 * row order.
 */
public static boolean getReportEnabledAttributesForWindows(String attributeid){
    boolean toReturn=false;
    ResultSet rs=null;
   try{
       String q1="Select ISARCHIVEING,REPORTS_ENABLED from AM_ATTRIBUTES_EXT where ATTRIBUTEID in ("+AMSecurityUtil.getLongArrayasString(attributeid)+")";
       rs=AMConnectionPool.executeQueryStmt(q1);
       if(rs.next()){

           String isArchiving = rs.getString("ISARCHIVEING");
           String reportsEnabled = rs.getString("REPORTS_ENABLED");
           if(("1".equals(isArchiving)) && ("1".equals(reportsEnabled))){
                 toReturn=true;
           }

       }
       AMConnectionPool.closeStatement(rs);
   }
   catch(Exception ex){
       ex.printStackTrace();
   }

   return toReturn;
}

/**
 * Lists ClusterSharedVolume attributes with their ids grouped by label, leaving out descriptive
 * columns such as disk name or owner node. Ids that share a label are joined by commas: ids 10 and
 * 12 both named "Free Space in MB" give "10,12#Free Space in MB".
 */
public static List getAttributesForHyperVCluster(){
    List attributeList=new ArrayList();

    ResultSet rs=null;
    try{
    String query="select AM_ATTRIBUTES.ATTRIBUTEID, AM_ATTRIBUTES.RESOURCETYPE, AM_ATTRIBUTES.DISPLAYNAME, AM_ATTRIBUTES.UNITS, "
            + "AM_ATTRIBUTES_EXT.REPORTS_ENABLED, AM_ATTRIBUTES_EXT.ISARCHIVEING "
            + "from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT "
            + "where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID "
            + "and AM_ATTRIBUTES.resourcetype in ('ClusterSharedVolume') "
            + "and AM_ATTRIBUTES.ATTRIBUTE not in ('DiskName','DiskState','MountPoints','OwnerNode','DiskPath','VolumeLabel') order by DISPLAYNAME";
    rs=AMConnectionPool.executeQueryStmt(query);
    List attribute=null;
    HashMap<String,List> attributeids=new HashMap();
    while(rs.next()){
        String aid = rs.getString("ATTRIBUTEID");
        String aname = FormatUtil.getString(rs.getString("DISPLAYNAME"));
        String unit = FormatUtil.getString(rs.getString("UNITS"));
        // Any non-empty unit is appended here, "-" included, unlike the other lookups.
        if(unit != null && !"".equals(unit)){
            aname=aname+" "+FormatUtil.getString("in")+" "+unit;
        }
        // The label, unit included, is the grouping key.
        if(!attributeids.containsKey(aname)){
            List tempattribute=new ArrayList();
            tempattribute.add(aid);
            attributeids.put(aname,tempattribute);
        }
        else{
            attribute=(ArrayList)attributeids.get(aname);
            attribute.add(aid);
            attributeids.put(aname,attribute);
        }
    }
    // Keys come from a HashMap, so the output order is not the query's display-name order.
    Collection c = attributeids.keySet();
    Iterator itr = c.iterator();
    while(itr.hasNext()){
                                String key=itr.next().toString();
                                ArrayList value=(ArrayList)attributeids.get(key);
                                StringBuffer condition=new StringBuffer();
                                for(int i=0;i<value.size();i++){
                                    if(i+1 == value.size()){
                                        condition.append(value.get(i));
                                    }
                                    else{
                                        condition.append(value.get(i)+",");
                                    }
                                }
                                // Ids are joined by commas with no trailing comma.
                                attributeList.add(condition.toString()+"#"+key);
    }

    }
    catch(Exception ex){
        ex.printStackTrace();
    }
    finally{
        AMConnectionPool.closeResultSet(rs);
    }
    return attributeList;
}

    /**
     * Default: second-level labels carry the type in parentheses.
     */
    public static List getAttributesForWindows(){
            return getAttributesForWindows(false);
    }

 /**
  * To get all the attributes whose values are shown in the reports
  * @return list as a string which contains the attributeIDs and display Name
  */

public static List getAttributesForWindows(boolean getSecondLevelTypes){
		List attList = new ArrayList();
		ResultSet rs = null ;
		String query = null;
		 
		try{
			// Descriptive and state columns are left out by name, along with Availability.
			query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.resourcetype in ('Windows 2000','Windows 2003','Windows XP','WindowsNT','Windows Vista','Windows 2008','Windows 7','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025') and AM_ATTRIBUTES.ATTRIBUTE not in ('Availability','BlockedProcess','NLB Node State','Total Pages','Document Size','Waiting Time','Status') order by DISPLAYNAME ";
			
		
			rs = AMConnectionPool.executeQueryStmt(query);
			String healthid =  null;
			StringBuffer health = new StringBuffer("");
			List attribute=null;
			HashMap attributeids = new HashMap();
			while(rs.next()){
				// Every Health id is kept with a trailing comma, for example "5,9," for two
				// versions.
				if ("Health".equals(rs.getString("DISPLAYNAME"))){
					healthid = String.valueOf(rs.getLong("ATTRIBUTEID"));
					health.append(healthid+",");
					continue;
				}
				Long aid = rs.getLong("ATTRIBUTEID");
				String aname = FormatUtil.getString(rs.getString("DISPLAYNAME"));
				String unit = FormatUtil.getString(rs.getString("UNITS"));
				if (unit != null && !"".equals(unit)){
					aname = aname +" "+FormatUtil.getString("in")+" "+unit ;
				}
				// The first time a label appears it starts a list; later ids with the same label
				// join that list.
				if(!attributeids.containsKey(aname)){
					List tempattribute = new ArrayList();
					tempattribute.add(aid);
					attributeids.put(aname,tempattribute );
					continue;

				}else
				{
					 attribute = (ArrayList)attributeids.get(aname);
					 attribute.add(aid);
					 attributeids.put(aname,attribute );

				}
			}
			rs.close();
			// As with the Hyper-V clusters, the HashMap decides the output order.
			Collection c = attributeids.keySet();
			Iterator itr = c.iterator();
			while (itr.hasNext()){
				String key = itr.next().toString();
				ArrayList value = (ArrayList)attributeids.get(key);
				StringBuffer condition = new StringBuffer();
				for(int i =0; i<value.size();i++){
					if (i+1 == value.size()){
						condition.append(value.get(i));
					}else{
					 condition.append(value.get(i)+",");
					}
				}
				attList.add(condition.toString()+"#"+key);
			}
			String healthSubString = health.toString();
			// Drops the trailing comma. With no Health row the string is empty, substring throws,
			// and the catch returns only the grouped first-level entries.
			healthSubString = healthSubString.substring(0,healthSubString.length()-1);
			if (healthSubString != null ){
				// getSecondLevelTypes decides whether the type follows "#" or appears in
				// parentheses.
				ArrayList secondLevel = getSecondLevelAttribute(healthSubString,false,"'Windows 2000','Windows 2003','Windows Vista','Windows 2008','Windows 7','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025','Windows XP','WindowsNT'",getSecondLevelTypes);
				for (int i =0; i<secondLevel.size(); i++){
					attList.add(secondLevel.get(i).toString());
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return attList;
	}
	/*
	 * To fetch all the Attributes whose ARCHIVING_STATUS is enabled....
	 * and Reports enabled is also enabled
	 */
	public static ArrayList getReportEnabledAttributes()
	{	
		ArrayList toreturn = new ArrayList();
		ResultSet rs=null ;
		String query = "";
		try
		{	
			// Collects ids archived with reports enabled, plus the ids configured for SAP-CCMS in
			// the archiver table. The three result lists are simply appended, so an id can appear
			// more than once.
			query = "select ATTRIBUTEID from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 and REPORTS_ENABLED=1 union select AM_ArchiverCAMConfig.ATTRIBUTEID from AM_ArchiverCAMConfig, AM_ATTRIBUTES where AM_ArchiverCAMConfig.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE ='SAP-CCMS'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				toreturn.add(rs.getString("ATTRIBUTEID"));
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);	
		}
		// Each source has its own try, so one failing query does not stop the next.
		try
		{	
			// Every id in the archiver configuration, whatever its type.
			query = "select * from AM_ArchiverCAMConfig";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				toreturn.add(rs.getString("ATTRIBUTEID"));
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);	
		}
		try
		{	
			// Ids from the extension table are appended last.
			query = "select * from AM_ARCHIVERCONFIG_EXTN";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				toreturn.add(rs.getString("ATTRIBUTEID"));
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);	
		}
		return toreturn;
	}

	/**
	 * To get the second level attributes
	 * @param healthid
	 * @param rType
	 * @return List of second level Attributes
	 */
	public static ArrayList getSecondLevelAttribute(String healthid,String rType){

		// Defaults: numeric attributes only, labels with the type in parentheses.
		return getSecondLevelAttribute(healthid, false, rType, false);
	}

	public static ArrayList getSecondLevelAttribute(String healthid,boolean includeStringAttributes,String rType){

		return getSecondLevelAttribute(healthid, includeStringAttributes, rType, false);
	}

	public static ArrayList getSecondLevelAttribute(String healthid,boolean includeStringAttributes,String rType, boolean getSecondLevelTypes){
		// Health and Availability rows follow the string-attribute flag.
		return getSecondLevelAttribute(healthid, includeStringAttributes, rType, getSecondLevelTypes, includeStringAttributes);
	}
 /**
  * healthid is a comma list of Health attribute ids. First the Health attributes directly below
  * them are collected. Then the attributes below those are listed as "id#label (type)", or as
  * "id#label#type" when getSecondLevelTypes is set. The second-level Health rows themselves are
  * listed only when includeHealthAndAvail is set.
  */
 public static ArrayList getSecondLevelAttribute(String healthid,boolean includeStringAttributes,String rType, boolean getSecondLevelTypes, boolean includeHealthAndAvail){
		ArrayList toreturn = new ArrayList();
		ResultSet rs = null;
		String query = null;
		String attributeCondn = "AM_ATTRIBUTES.TYPE < 3";
		try{
			// String attributes add TYPE 3 by raising the bound to 4.
			if(includeStringAttributes){
				attributeCondn = "AM_ATTRIBUTES.TYPE < 4";
			}
			// The SYS types are cached after the first non-empty load.
			List servertype = new ArrayList();
			if (cachedservertype != null && cachedservertype.size() > 0){
				servertype = cachedservertype;
			}else {
				 cachedservertype = getResourcetypeForResourceGroup("SYS");
				 servertype = cachedservertype;
			}
			//If the monitor is not a server
			if (!(servertype.contains(rType)) && !"'Windows 2000','Windows 2003','Windows Vista','Windows 2008','Windows 7','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025','Windows XP','WindowsNT'".equals(rType)){
					query = "select ATTRIBUTEID,RESOURCETYPE,DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in ("+AMSecurityUtil.getLongArrayasString(healthid)+")  and ATTRIBUTEID not in (2201,4150,4151,4154,4190,4191,4137,4140,4144,4213,4197,4198,4199,4200,4166,4167,4176,4177,4183,4184,4227,4228)  and ATTRIBUTE  in ('Health') and RESOURCETYPE NOT IN "+Constants.resourceTypes+" group by ATTRIBUTEID,RESOURCETYPE,DISPLAYNAME,UNITS";
			}else{ //Only in case of Servers
				// Servers exclude a different id list, and no type filter applies.
				query = "select ATTRIBUTEID,RESOURCETYPE,DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in ("+AMSecurityUtil.getLongArrayasString(healthid)+") and ATTRIBUTEID not in (401,405,2201,4838,4839,4842,4848,4858,4867,6242,6243) and ATTRIBUTE  in ('Health') group by ATTRIBUTEID,RESOURCETYPE,DISPLAYNAME,UNITS";
			}
			
			// SQL-manager mode ignores the given ids and uses a fixed set of parents instead.
			if(Constants.sqlManager) {
			 healthid = "1301,3101,5001,7100";	
			 query = "select ATTRIBUTEID,RESOURCETYPE,DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in ("+healthid+")  and ATTRIBUTEID not in (9640,704,2201,401,405,5001,1301)  and ATTRIBUTE  in ('Health') group by ATTRIBUTEID,RESOURCETYPE,DISPLAYNAME,UNITS";
			}
			Vector secondLevelAttrVector = new Vector();
			//To Fill all the Information for each attribute ID
			if(("DataBase".equals(rType) && "3150".equals(healthid)) || ("MSSQL-AvailabilityReplica".equals(rType) && "71061".equals(healthid))){
				secondLevelAttrVector.add(healthid);
			}
			// Has its own try, so the next query still runs after a failure here.
			try
			{
				
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					secondLevelAttrVector.add(String.valueOf(rs.getLong("ATTRIBUTEID")));
					// Listed only on request; the id is recorded as a parent either way.
					if(includeHealthAndAvail){
					String attid = String.valueOf(rs.getLong("ATTRIBUTEID"));
					String restype = FormatUtil.getString(rs.getString("RESOURCETYPE"));
					String disname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
					String unit = FormatUtil.getString(rs.getString("UNITS"));
					// The same two label shapes as the third-level lookups; "-" and empty units
					// count as none.
					if(getSecondLevelTypes){
						String aname = disname+"#"+restype;
						if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
								aname = disname+" "+FormatUtil.getString("in")+" "+unit+"#"+restype;
						}
						toreturn.add(attid+"#"+aname);

					}else{
						String aname = disname+" ("+restype+")";
						if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
								aname = disname+" "+FormatUtil.getString("in")+" "+unit+" ("+restype+")";
						}
						toreturn.add(attid+"#"+aname);
					}
				}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally {
				AMConnectionPool.closeStatement(rs);	
			}
			//To Fill all the information for daughter attributes
				if("DB2-server".equals(rType)){
					secondLevelAttrVector.add("2624");
				}
				// Availability and Health children are dropped unless requested.
				String healthAvailFilter = includeHealthAndAvail ? "" : " and ATTRIBUTE not in ('Availability','Health')";

				// A child must have archiving status other than -2, REPORTS_ENABLED below 2 and an
				// allowed TYPE, 7 and 8 included. Results are ordered by resource type.
				String query1 = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", secondLevelAttrVector) +" and AM_ATTRIBUTESDEPENDENCY.childid not in (415,4838,4839,4842,4848,4858,4867,6242,6243,4150,4151,4154,4190,4191,4137,4140,4144,4213,4197,4198,4199,4200,4166,4167,4176,4177,4183,4184,4227,4228,9649,680,681,682,656,657,658,659,660,690) and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.attributeid and AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2"+healthAvailFilter+" and ("+attributeCondn+" or AM_ATTRIBUTES.TYPE = 8 or AM_ATTRIBUTES.TYPE = 7) and AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 order by RESOURCETYPE";
				// The Linux form drops 9649 and 680 to 682 from the exclusion list, and the AIX
				// form drops 656 to 660, so those children are kept for those types.
				if ("Linux".equalsIgnoreCase(rType)){
 					query1 = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", secondLevelAttrVector) +" and AM_ATTRIBUTESDEPENDENCY.childid not in (415,4838,4839,4842,4848,4858,4867,6242,6243,4150,4151,4154,4190,4191,4137,4140,4144,4213,4197,4198,4199,4200,4166,4167,4176,4177,4183,4184,4227,4228,656,657,658,659,660,690) and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.attributeid and AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2"+healthAvailFilter+" and ("+attributeCondn+" or AM_ATTRIBUTES.TYPE = 8 or AM_ATTRIBUTES.TYPE = 7) and AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 order by RESOURCETYPE";
				}else if ("AIX".equalsIgnoreCase(rType)){
					query1 = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", secondLevelAttrVector) +" and AM_ATTRIBUTESDEPENDENCY.childid not in (415,4838,4839,4842,4848,4858,4867,6242,6243,4150,4151,4154,4190,4191,4137,4140,4144,4213,4197,4198,4199,4200,4166,4167,4176,4177,4183,4184,4227,4228,9649,680,681,682,690) and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.attributeid and AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2"+healthAvailFilter+" and ("+attributeCondn+" or AM_ATTRIBUTES.TYPE = 8 or AM_ATTRIBUTES.TYPE = 7) and AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 order by RESOURCETYPE";
				}
				// Generic WMI skips the extension join and every type and report filter.
				if(rType.equals("Generic WMI")){
					query1 = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and  "+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", secondLevelAttrVector) +" and AM_ATTRIBUTESDEPENDENCY.childid not in (415,4838,4839,4842,4848,4858,4867,6242,6243)" +healthAvailFilter+" order by RESOURCETYPE";
				}
				
				ResultSet rs1 = null ;
				try{
					rs1 = AMConnectionPool.executeQueryStmt(query1);
					while(rs1.next())
					{
						String attid = String.valueOf(rs1.getLong("ATTRIBUTEID"));
						try{
							long attID= Long.parseLong(attid);
							// Ids 783 to 787 are kept only for Linux and AIX.
							if (attID>=783 && attID<=787 && !rType.equals("Linux") && !rType.equals("AIX")){
								continue;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						// Id 723 is kept only for Windows types, including the quoted Windows
						// list, and for types in Constants.vmTypes.
						if ("723".equals(attid) && !(rType.contains("Windows") || Constants.vmTypes.contains(rType))){
							continue;
						}
						String restype = FormatUtil.getString(rs1.getString("RESOURCETYPE"));
						String disname = FormatUtil.getString(rs1.getString("DISPLAYNAME").trim());
						String unit = FormatUtil.getString(rs1.getString("UNITS"));
						if(getSecondLevelTypes){
							String aname = disname+"#"+restype;
							if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
									aname = disname+" "+FormatUtil.getString("in")+" "+unit+"#"+restype;
							}
							toreturn.add(attid+"#"+aname);

						}else{
							String aname = disname+" ("+restype+")";
							if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
									aname = disname+" "+FormatUtil.getString("in")+" "+unit+" ("+restype+")";
							}
							toreturn.add(attid+"#"+aname);
						}

					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				finally {
					AMConnectionPool.closeStatement(rs1);	
				}
           }catch (Exception ex)
        {
			ex.printStackTrace();
        }
        return toreturn;

	}

	public static ArrayList getThirdLevelAttribute(String healthid,String resType){
		return getThirdLevelAttribute(healthid,resType,false);
	}

	public static ArrayList getThirdLevelAttribute(String healthid,String resType,boolean includeStringAttributes){
		return getThirdLevelAttribute(healthid, resType, includeStringAttributes, false);
	}

	/**
	 * Lists level-3 attributes of child table types named "<resType>_<anything>_ROW"; healthid
	 * appears only in the log. Labels follow the same two shapes as the second-level lookup.
	 */
	public static ArrayList getThirdLevelAttribute(String healthid,String resType,boolean includeStringAttributes,boolean getSecondLevelTypes){
		ResultSet rs = null;
		ArrayList toreturn = new ArrayList();
        PreparedStatement ps = null;				
		// Strings raise the bound from 3 to 4, as elsewhere.
		String attributeCondn = "at.TYPE < 3";
		try{
			if(includeStringAttributes){
				attributeCondn = "at.TYPE < 4";
			}
			// The LIKE pattern is bound below, and ATTRIBUTE_LEVEL=3 keeps only third-level
			// attributes.
			String query = "SELECT at.ATTRIBUTEID,at.RESOURCETYPE,at.DISPLAYNAME,at.UNITS from AM_ATTRIBUTES at join AM_ATTRIBUTES_EXT ex on at.ATTRIBUTEID=ex.ATTRIBUTEID and at.RESOURCETYPE like (?) and ex.ATTRIBUTE_LEVEL=3 and ex.ISARCHIVEING<>-2  and at.ATTRIBUTE not in ('Availability','Health') and ("+attributeCondn+" or at.TYPE = 8 or at.TYPE = 7) and ex.REPORTS_ENABLED < 2  order by RESOURCETYPE";
			AMLog.info("ReportUtil :: getThirdLevelAttribute :: Query to get the Third Level Attributes in the Monitor  : "+resType+" with health id : "+healthid+" is : "+query);
			// MSSQL-AvailabilityReplica uses a fixed pair of types instead of the pattern, so
			// there is no placeholder.
			if("MSSQL-AvailabilityReplica".equalsIgnoreCase(resType)){
			    query = "SELECT at.ATTRIBUTEID,at.RESOURCETYPE,at.DISPLAYNAME,at.UNITS from AM_ATTRIBUTES at join AM_ATTRIBUTES_EXT ex on at.ATTRIBUTEID=ex.ATTRIBUTEID and at.RESOURCETYPE in ('MSSQL-AvailabilityReplica','MSSQL-AvailabilityDataBase') and ex.ATTRIBUTE_LEVEL=3 and ex.ISARCHIVEING<>-2  and at.ATTRIBUTE not in ('Availability','Health') and ("+attributeCondn+" or at.TYPE = 8 or at.TYPE = 7) and ex.REPORTS_ENABLED < 2  order by RESOURCETYPE";
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			if (query.contains("?")) {
				// The underscore right after the type is escaped in each dialect's way. For
				// "MyType" the pattern is "MyType[_]%_ROW" on MSSQL and "MyType\_%_ROW" elsewhere,
				// which matches "MyType_Sessions_ROW". The underscore before ROW stays a
				// one-character wildcard.
				if(DBQueryUtil.isMssql()) {
					ps.setString(1,resType+"[_]%_ROW");
				} else {
					ps.setString(1,resType+"\\_%_ROW");
				}
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
				String attid = String.valueOf(rs.getLong("ATTRIBUTEID"));
				String restype = FormatUtil.getString(rs.getString("RESOURCETYPE"));
				String disname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
				String unit = FormatUtil.getString(rs.getString("UNITS"));
				if(getSecondLevelTypes){
					String aname = disname+"#"+restype;
					if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
							aname = disname+" "+FormatUtil.getString("in")+" "+unit+"#"+restype;
					}
					toreturn.add(attid+"#"+aname);

				}else{
					String aname = disname+" ("+restype+")";
					if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
							aname = disname+" "+FormatUtil.getString("in")+" "+unit+" ("+restype+")";
					}
					toreturn.add(attid+"#"+aname);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toreturn;
	}

    
    public  static ArrayList getThirdLevelAttributeForMsSQL(String healthid,String rType)
    {
    	return getThirdLevelAttributeForMsSQL(healthid,rType,false);
    }
    
   
    
    public  static ArrayList getThirdLevelAttributeForMsSQL(String healthid,String rType,boolean includeStringAttributes)
    {
    	return getThirdLevelAttributeForMsSQL(healthid,rType,includeStringAttributes,false);
    }
    
    /**
     * Looks two hops below the given Health ids: first their Health children (except 2201), then
     * the children of those. It leaves out 3870, 3871 and any Health or Availability rows.
     */
    public  static ArrayList getThirdLevelAttributeForMsSQL(String healthid,String rType,boolean includeStringAttributes,boolean getSecondLevelTypes)
    {
        ArrayList toreturn=new ArrayList();
        
        ResultSet rs1 = null;
        PreparedStatement ps = null;
        // healthid must be non-null, because it is split before the try. Each part must parse as a
        // long, or the catch returns an empty list.
        String healthIds[] = healthid.split(",");
        String query = null;
        String attributeCondn = "AM_ATTRIBUTES.TYPE < 3";
        try{
           
            if(includeStringAttributes) {
                attributeCondn = "AM_ATTRIBUTES.TYPE < 4";
            }
            
            query = "SELECT AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS FROM AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES_EXT WHERE AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.CHILDID AND AM_ATTRIBUTESDEPENDENCY.PARENTID IN (SELECT ATTRIBUTEID FROM AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY WHERE AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.CHILDID AND AM_ATTRIBUTESDEPENDENCY.PARENTID "+DBQueryUtil.getInPreparedStmt(healthIds.length)+" AND ATTRIBUTE IN ('Health') AND ATTRIBUTEID NOT IN (2201)) AND AM_ATTRIBUTESDEPENDENCY.CHILDID NOT IN  (3870,3871) AND AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 AND ATTRIBUTE NOT IN ('Availability','Health') AND ("+attributeCondn+" or AM_ATTRIBUTES.TYPE = 8 or AM_ATTRIBUTES.TYPE = 7) AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2  order by RESOURCETYPE";     
            ps = AMConnectionPool.getPreparedStatement(query);
            
            // One placeholder per id, bound as numbers.
            for(int i = 0;i < healthIds.length;i++)
            {
                 ps.setLong(i+1, Long.parseLong(healthIds[i]));                
            }
            rs1 = AMConnectionPool.executeQuery(ps);
            while(rs1.next())
            {
                String attid=String.valueOf(rs1.getLong("ATTRIBUTEID"));
                String restype=FormatUtil.getString(rs1.getString("RESOURCETYPE"));
                String disname=FormatUtil.getString(rs1.getString("DISPLAYNAME").trim());
                String unit=FormatUtil.getString(rs1.getString("UNITS"));
                // Labels follow the same two shapes as getSecondLevelAttribute.
                if(getSecondLevelTypes) {
                	String aname=disname+"#"+restype;
                	if(unit!=null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit))
                		aname=disname+" "+ FormatUtil.getString("in") +" "+unit+"#"+restype;
                	toreturn.add(attid+"#"+aname);
                }else {
	                String aname=disname+" ("+restype+")";
	                if(unit!=null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit))
	                    aname=disname+" "+ FormatUtil.getString("in") +" "+unit+" ("+restype+")";
	                
	                toreturn.add(attid+"#"+aname);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs1);
			AMConnectionPool.closePreparedStatement(ps);
        }
        return toreturn;
    }
    

    /**
     * For non-server types, collects the Health children of the given ids. It then lists every
     * attribute of those children's resource types as "id#label (type)", with an untranslated " in
     * " before the unit.
     */
    public static ArrayList getSecondLevelAttribute(String healthid,String rType,boolean allChild)
    {
        ArrayList toreturn=new ArrayList();
        ResultSet rs=null;
        String query=null;
        java.util.Vector v = new java.util.Vector();
        List servertype;
        String healthIds[] = healthid.split(",");
        PreparedStatement ps = null;
        try{
             servertype= getResourcetypeForResourceGroup("SYS");        
              
          if(servertype.contains(rType)||"'Windows 2000','Windows 2003','Windows Vista','Windows 2008','Windows 7','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025','Windows XP','WindowsNT'".equals(rType)) 
           {
            query="select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid "+DBQueryUtil.getInPreparedStmt(healthIds.length)+" and ATTRIBUTEID not in (401,405,2201,4838,4839,4842,4848,4858,4867,6242,6243) and ATTRIBUTE  in ('Health')";
           }
        
         else{
        	  // One numeric placeholder per Health id.
        	  query="select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid "+DBQueryUtil.getInPreparedStmt(healthIds.length)+"   and ATTRIBUTE  in ('Health') and ATTRIBUTEID not in (2201)";
             ps = AMConnectionPool.getPreparedStatement(query);
             for(int i = 0;i < healthIds.length;i++)
             {
                  ps.setLong(i+1, Long.parseLong(healthIds[i]));                
             }
             rs=AMConnectionPool.executeQuery(ps);
            String childAttrID = "";
            
            // Ids are kept both as a comma string and in a Vector.
            while(rs.next()){
                childAttrID += rs.getLong("ATTRIBUTEID")+",";
                v.add(rs.getString("ATTRIBUTEID"));
                }
            rs.close();
            // Drops the trailing comma, so "5,9," becomes "5,9".
            if(childAttrID != null && !childAttrID.equals("")){
                childAttrID = childAttrID.substring(0,(childAttrID.length()-1));
                }
            
            String childResourceTypeQuery = "select RESOURCETYPE from AM_ATTRIBUTES where ATTRIBUTEID in ("+childAttrID+")";
            // The nested query matches every attribute of those children's resource types, not
            // only the children themselves.
            String childAttributeQuery = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES where RESOURCETYPE in ("+childResourceTypeQuery+")";
            System.out.println("************the childAttributeQuery is======>"+childAttributeQuery);
            rs=AMConnectionPool.executeQueryStmt(childAttributeQuery);
            
            while(rs.next())
            { 
                 String attid=rs.getString("ATTRIBUTEID");
                 String restype=rs.getString("RESOURCETYPE");
                 String disname=FormatUtil.getString(rs.getString("DISPLAYNAME"));
                 String unit=FormatUtil.getString(rs.getString("UNITS"));
                 String aname=disname+" ("+restype+")";
                 if(unit!=null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit))
                    aname=disname+" in "+unit+" ("+restype+")";
                 
                 toreturn.add(attid+"#"+aname);
              }
          rs.close();   
         }
         }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
        }
        return toreturn;
    }
  
    /**
     * Returns the resource types of the given groups, or of all groups when the argument is null.
     * A joined value such as "SYS','APP" splits into two placeholders.
     */
    public static List getResourcetypeForResourceGroup(String resourcegroup)
    {
      ResultSet rs = null;
      List restype = new ArrayList();
      PreparedStatement ps = null;
      try{
        String query="select resourcetype from AM_ManagedResourceType";
        String[] resourcegroups = null;
        if(resourcegroup!=null) {
        	resourcegroups = resourcegroup.split("','");        	
            	query=query+" where RESOURCEGROUP "+DBQueryUtil.getInPreparedStmt(resourcegroups.length);        	
        }
        
        ps = AMConnectionPool.getPreparedStatement(query);
        if(resourcegroup!=null) {
        	for(int i = 0;i < resourcegroups.length;i++)
        	{
                 ps.setString(i+1, resourcegroups[i]);                
        	}
        }
	    rs = AMConnectionPool.executeQuery(ps);        
        while(rs.next())
        {
            String resourcetype = rs.getString("resourcetype");
            restype.add( resourcetype );
        }
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
      }finally{
    	  AMConnectionPool.closeResultSet(rs);
		  AMConnectionPool.closePreparedStatement(ps);
      }
      return restype;
    }

    /**
     * Returns SUBGROUP for the type: the last row's if there are several, null when there is none.
     */
    public static String getSubgroupForResType(String resType){
        String resGroup = null;
        AMConnectionPool pool = new AMConnectionPool();
        ResultSet rs1 = null;
        PreparedStatement ps = null;
        String query1 = "select SUBGROUP from AM_ManagedResourceType where RESOURCETYPE=?";
        try{
            ps = AMConnectionPool.getPreparedStatement(query1);
            ps.setString(1, resType);
            rs1 = AMConnectionPool.executeQuery(ps);
            while (rs1.next()) {
               resGroup = rs1.getString(1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs1);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return resGroup;
    }
    
    /**
     * Returns "TYPE" and "SUBGROUP" for a resource. SUBGROUP is null when the type has no row in
     * the type table, and the map is empty for an unknown or non-numeric id.
     */
    public static HashMap getResourceDetails(String resid) {
    	HashMap<String, Object> resDetailsMap = new HashMap<String, Object>();
        AMConnectionPool pool = new AMConnectionPool();
        ResultSet rs1 = null;
        PreparedStatement ps = null;
        String query1 = "select AM_ManagedObject.TYPE, AM_ManagedResourceType.SUBGROUP from AM_ManagedObject left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.type where  AM_ManagedObject.RESOURCEID=?";
        try{
            ps = AMConnectionPool.getPreparedStatement(query1);
            ps.setLong(1, Long.parseLong(resid));
            rs1 = AMConnectionPool.executeQuery(ps);
            while (rs1.next()) {
               resDetailsMap.put("TYPE", rs1.getString(1));
               resDetailsMap.put("SUBGROUP", rs1.getString(2));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs1);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return resDetailsMap;
    }
    
    /**
     * Returns the cached list itself, so callers share it and can change it.
     */
    public static List getAllSecondLevelAttribute() {
        if (allSecondLevelAttribute != null) {
            return allSecondLevelAttribute;
        }
        loadAllSecondLevelAttribute();
        return allSecondLevelAttribute;

    }
    
    /**
     * Works in three steps: the Health ids of every known type; then the Health ids directly below
     * them that were not in the first set, plus 2624; then every non-Health, non-Availability
     * child of that second set. A failed step leaves an empty or shorter set for the next one. The
     * cache is replaced only at the end.
     */
    public static void loadAllSecondLevelAttribute() {
        List toReturn=new ArrayList();
        ResultSet rs=null;
        java.util.Vector v = new java.util.Vector();    
        try{
            String first_Query="select  Distinct attributeid from AM_ATTRIBUTES,AM_ManagedResourceType where AM_ATTRIBUTES.ATTRIBUTE  in ('Health') and AM_ManagedResourceType.resourcetype=AM_ATTRIBUTES.resourcetype";
            rs=AMConnectionPool.executeQueryStmt(first_Query);
             while(rs.next()){
                 v.add(String.valueOf(rs.getLong("attributeid")));
                 }     
         }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }finally{
          AMConnectionPool.closeStatement(rs);
        }
     java.util.Vector v1 = new java.util.Vector();
        try{
            String second_Query="select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid",v)+"  and ATTRIBUTE  in ('Health')";
            rs=AMConnectionPool.executeQueryStmt(second_Query);
             while(rs.next()){
             // Ids already in the first set are skipped, so the second set holds only lower
             // levels.
             if(!v.contains(String.valueOf(rs.getLong("attributeid")))){
                    v1.add(String.valueOf(rs.getLong("attributeid")));
                    }
                }
             	// 2624 is added even when the query returns nothing.
             	v1.add("2624");
         }catch (Exception e) 
        {
        	e.printStackTrace();
        }finally{
          AMConnectionPool.closeStatement(rs);
        }
        try{
            String third_Query="select ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid",v1)+"   and ATTRIBUTE not in ('Availability','Health')"; 
            rs=AMConnectionPool.executeQueryStmt(third_Query);
             while(rs.next()){
                    toReturn.add(rs.getString("attributeid"));
                }     
            }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }finally{  
            AMConnectionPool.closeStatement(rs);
            }
        // A new list replaces the cache, so a caller holding the old list keeps seeing the old
        // ids.
        allSecondLevelAttribute = toReturn;
        
    }
    
    /**
     * Adds to the current cache without a duplicate check; the next full load drops it.
     */
    public static void updateSecondLevelAttributes(String attrID){
        allSecondLevelAttribute.add(attrID);
    }
    
    public static String getDisplayNameForAttribute(int resid)
    {
    	return getDisplayNameForAttribute((long)resid);
    }
    
    public static String getDisplayNameForAttribute(long resid)
    {
    	return getDisplayNameForAttribute(resid,false);
    }
    
    /**
     * Despite the name, returns the display name of the resource's parent, read from the main or
     * the secondary object table.
     */
    public static String getDisplayNameForAttribute(long resid,boolean isSecondaryTableMO)
    {
    	return getParentDisplayNameForChildResource(resid,isSecondaryTableMO);
    }
    
    /**
     * Returns the parent's display name. For "Data file" and "Log file" it returns the
     * grandparent's, because the nested query first climbs to the file's parent. Returns an empty
     * string when nothing is found.
     */
    public static String getDisplayNameForAttribute(int resid,String type)
    {
        ResultSet set=null;
        String displayname="";
         try{
             String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+resid;
             if(type!=null && ("Data file".equalsIgnoreCase(type) || "Log file".equalsIgnoreCase(type))){
            	 		query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=(SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+resid+")";
             }
             set=AMConnectionPool.executeQueryStmt(query);
             
             
             // Only the first parent row is used.
             if(set.next())
              {
                  
                  displayname=FormatUtil.getString(set.getString("DISPLAYNAME"));
                      
                 
                  }
           }catch(Exception e){ e.printStackTrace();}finally{
               try{
                   if(set!=null)
                       AMConnectionPool.closeStatement(set);
               }catch(Exception ex){ex.printStackTrace();}
                     
           }
        return displayname;
    }
    
    public static String getParentDisplayNameForChildResource(long resid)
    {
    	return getParentDisplayNameForChildResource(resid,false);
    }
    
    /**
     * Returns the display name of the first parent found, or an empty string.
     */
    public static String getParentDisplayNameForChildResource(long resid,boolean isSecondaryTableMO)
    {
        ResultSet set=null;
        String displayname="";
         try{
        	 	String moTable = AMSecondaryManagedObjectUtil.getMOTableName(isSecondaryTableMO);
        	 	
             // isSecondaryTableMO chooses the object table name.
             String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM "+moTable+",AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID="+moTable+".RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+resid;
          
             set=AMConnectionPool.executeQueryStmt(query);
             
             
             if(set.next())
              {
                  
                  displayname=FormatUtil.getString(set.getString("DISPLAYNAME"));
                      
                 
                  }
           }catch(Exception e){ e.printStackTrace();}finally{
               AMConnectionPool.closeStatement(set);
           }
        return displayname;
    }
    

    /**
     * Returns the static list itself, not a copy.
     */
    public static List getAttributeList() {
        return attributeList;
    }

    /**
     * Returns up to five monitors of a group, ranked by their average for the attribute, read from
     * archived tables. The steps are: member ids, the attribute's VALUE_COL, every attribute
     * sharing that column, their archived tables, then a union of per-table aggregates limited to
     * five rows and run by populateTop5Values. An empty group returns an empty table at once.
     */
    public static Hashtable getTopNValues(String attributeid, String haid, String sys) {
        ResultSet result = null;
        String query = "";
        String attrType = "";
        PreparedStatement ps  = null;
        try {
            long attributeID = AMSecurityUtil.parseLong(attributeid);
            // Parsed only to validate haid; the value is discarded.
            AMSecurityUtil.parseLong(haid);
            boolean isRawTable = false;
            String type = "";
            // sys is the member filter: "sys" or "application" restrict the members, and anything
            // else takes all of them.
            StringBuffer resids = ReportUtil.getMonitorsInMG(haid, null, sys);
            if (resids.length() <= 0) {
                return new Hashtable();
            }
            // Removes the trailing comma: "5,9," becomes "5,9".
            resids = resids.deleteCharAt(resids.length() - 1);

            query = "select VALUE_COL from AM_ATTRIBUTES_EXT where ATTRIBUTEID=" + attributeID;
            result = AMConnectionPool.executeQueryStmt(query);
            if (result.next()) {
                // LIKE on the value column finds every attribute that stores the same kind of
                // value.
                ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES_EXT where VALUE_COL like ?");
                ps.setString(1, result.getString(1));
            }
            result.close();
            result = AMConnectionPool.executeQuery(ps);
            // Ids are appended with commas, and the last comma is replaced by ") and
            // ISARCHIVEING=1", giving for example "in (12,34) and ISARCHIVEING=1".
            query = "select DATATABLE,ARCHIVEDDATA_TABLENAME,RESID_COL,VALUE_COL from AM_ATTRIBUTES_EXT where ATTRIBUTEID in (";
            while (result.next()) {
                query += result.getLong(1) + ",";
            }
            if (query.endsWith(",")) {
                query = query.substring(0, query.length() - 1) + ") and ISARCHIVEING=1";
            }

            result.close();
            HashSet rawTables = new HashSet();
            HashSet archivedTables = new HashSet();
            result = AMConnectionPool.executeQueryStmt(query);
            while (result.next()) {
                // Columns and table names pass the pattern checks before they are put into SQL.
                // The last row's value column is kept as the column to aggregate.
                type = AMSecurityUtil.matchPattern(result.getString(4), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);
                rawTables.add(AMSecurityUtil.matchTableNamePattern(result.getString(1)) + ":" + AMSecurityUtil.matchPattern(result.getString(3), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE));
                // The sets drop repeated table names, so each table is queried once.
                archivedTables.add(AMSecurityUtil.matchTableNamePattern(result.getString(2)));
            }
            result.close();

            Iterator iter1 = rawTables.iterator();
            Iterator archIter = archivedTables.iterator();
            query = "";
            boolean excludeNegativeValues = false;
            // When the value column is RESPONSETIME, rows with negative aggregates are dropped.
            if (excludeNegativeValuesForAttributes.contains(type)) {
                excludeNegativeValues = true;
            }
            if (isRawTable) {
                while (iter1.hasNext()) {
                    String table = iter1.next().toString();
                    if (EnterpriseUtil.isAdminServer() && table.indexOf("HostCpuMemDataCollected") != -1) {
                        while (archIter.hasNext()) {
                            String archTable = archIter.next().toString();
                            query = query + "select AM_ManagedObject.DISPLAYNAME, RESID, max(MAXVALUE) as MAX, min(MINVALUE) as MIN, avg(TOTAL/TOTALCOUNT) as AVERAGE from " + archTable + ",AM_ManagedObject where " + archTable + ".RESID in (" + resids.toString() + ") and RESID=AM_ManagedObject.RESOURCEID ";
                            if (excludeNegativeValues) {
                                query = new StringBuilder(query).append(" and MAXVALUE>=0 and MINVALUE>=0 and TOTAL >=0 and TOTALCOUNT>=0 ").toString();
                            }
                            query = new StringBuilder(query).append(" group by RESID").toString();
                            if (archIter.hasNext()) {
                                query = query + " union ";
                            } else {
                                query = query + " order by AVERAGE desc ";
                                query = DBQueryUtil.getTopNValues(query, 5);
                                if (result != null) {
                                    result.close();
                                }
                            }
                        }
                        continue;
                    }
                    query = query + "select AM_ManagedObject.DISPLAYNAME, " + table.substring(0, table.indexOf(":")) + "." + table.substring(table.indexOf(":") + 1) + " as RESID,max(" + type + ") as MAX, min(" + type + ") as MIN, avg(" + type + ") as AVERAGE from " + table.substring(0, table.indexOf(":")) + ",AM_ManagedObject where " + table.substring(0, table.indexOf(":")) + "." + table.substring(table.indexOf(":") + 1) + " in (" + resids.toString() + ") and " + table.substring(0, table.indexOf(":")) + "." + table.substring(table.indexOf(":") + 1) + "=AM_ManagedObject.RESOURCEID ";
                    if (excludeNegativeValues) {
                        query = new StringBuilder(query).append(" and ").append(type).append(">=0").toString();
                    }
                    query = query + " group by AM_ManagedObject.DISPLAYNAME," + table.substring(0, table.indexOf(":")) + "." + table.substring(table.indexOf(":") + 1);
                    if (iter1.hasNext()) {
                        query = query + " union ";
                    } else {
                        query = query + " order by AVERAGE desc ";
                        query = DBQueryUtil.getTopNValues(query, 5);
                        if (result != null) {
                            result.close();
                        }
                    }
                }
            } else {
                // Each archived table adds one SELECT of max, min and the average of
                // TOTAL/TOTALCOUNT per resource, joined by " union ". After the last table the
                // ordering and the five-row limit are added. For tables T1 and T2 the shape is
                // "select ... from T1 ... group by RESID  union select ... from T2 ... group by
                // RESID  order by AVERAGE desc".
                Iterator iter2 = archivedTables.iterator();
                while (iter2.hasNext()) {
                    String table = iter2.next().toString();
                    query = query + "select AM_ManagedObject.DISPLAYNAME, RESID, max(MAXVALUE) as MAX, min(MINVALUE) as MIN, avg(TOTAL/TOTALCOUNT) as AVERAGE from " + table + ",AM_ManagedObject where " + table + ".RESID in (" + resids.toString() + ") and RESID=AM_ManagedObject.RESOURCEID ";
                    if (excludeNegativeValues) {
                        query = new StringBuilder(query).append(" and MAXVALUE>=0 and MINVALUE>=0 and TOTAL >=0 and TOTALCOUNT>=0 ").toString();
                    }
                    // Grouping by RESID alone gives one row per resource per table.
                    query = new StringBuilder(query).append(" group by RESID ").toString();
                    if (iter2.hasNext()) {
                        query = query + " union ";
                    } else {
                        query = query + " order by AVERAGE desc ";
                        // The DBQueryUtil helper limits the result to five rows.
                        query = DBQueryUtil.getTopNValues(query, 5);
                        if (result != null) {
                            result.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            AMConnectionPool.closeStatement(result);
            AMConnectionPool.closePreparedStatement(ps);
            AMLog.debug("Query to fetch TopNValues of ["+attrType+"]: "+query);
        }
        // The query assembled above is run outside the try.
        return populateTop5Values(query);
    }

    /**
     * Runs the query and stores each row as [RESID, display name, MAX, MIN, AVERAGE as int], keyed
     * by row number starting at 1, so key 1 has the highest average. Hashtable iteration does not
     * follow the keys, so callers should look rows up by number.
     */
    private static Hashtable populateTop5Values(String top5Query) {
        ResultSet result = null;
        Hashtable output = new Hashtable();
        try {
            result = AMConnectionPool.executeQueryStmt(top5Query);
            while (result.next()) {
                ArrayList tempList = new ArrayList();
                tempList.add(result.getString(2));
                tempList.add(result.getString(1));
                tempList.add(result.getString(3));
                tempList.add(result.getString(4));
                // getInt stores the average as a whole number.
                tempList.add(Integer.valueOf(result.getInt(5)));
                output.put(result.getRow(), tempList);
            }


        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                result.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    /*
    * If type is null, retrieves all monitors in the monitor group,
    * else retrieves either application or system monitors in it.
    * type "sys" for retrieving system monitors in the monitor group
    * return: monitor ids in the monitor group in StringBuffer format, each followed by a comma
    */
    public static StringBuffer getAllMonitorsInMG(String haid, StringBuffer resids, String type) {
        // Public entry; getMonitorsInMG picks the method for the database dialect.
        return getMonitorsInMG(haid, resids, type);
    }

    private static StringBuffer getMonitorsInMG(String haid, StringBuffer resids, String type) {
        // MSSQL and PostgreSQL walk the tree in one recursive query; other databases recurse in
        // Java with one query per group.
        if (DBQueryUtil.isMssql() || DBQueryUtil.isPgsql()) {
            return getMonitorsInMG_1(haid, resids, type);
        } else {
            return getMonitorsInMG_2(haid, resids, type);
        }
    }

    /**
     * Appends every descendant id of the group, each followed by a comma, and returns the buffer,
     * creating it when null.
     */
    private static StringBuffer getMonitorsInMG_1(String haid, StringBuffer resids, String type) {
        StringBuilder builder = null;
        ResultSet rs = null;
        if (resids == null) {
            resids = new StringBuffer();
        }
        try {
            long haId = AMSecurityUtil.parseLong(haid);
            builder = new StringBuilder();

            //CTE query to get all the child resources of the health app
            if (DBQueryUtil.isMssql()) {
                // MSSQL takes a plain WITH for a recursive CTE, while PostgreSQL needs WITH
                // RECURSIVE.
                builder.append("WITH CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
            } else {
                builder.append("WITH RECURSIVE CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
            }
            builder.append("(");
            // Anchor: the group itself, only if its type is HAI and it appears as a parent in the
            // mapping table.
            builder.append("SELECT DISTINCT AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI' AND AM_PARENTCHILDMAPPER.PARENTID=").append(haId);
            builder.append(" UNION ALL ");
            // Recursive part: the children of every HAI row already in the set, so nested groups
            // are walked and their ids included.
            builder.append("SELECT AM_PARENTCHILDMAPPER.CHILDID,childmo.TYPE,childmo.RESOURCENAME FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject parentmo on AM_PARENTCHILDMAPPER.PARENTID = parentmo.RESOURCEID INNER JOIN AM_ManagedObject childmo on AM_PARENTCHILDMAPPER.CHILDID= childmo.RESOURCEID INNER JOIN CHILDRESOURCES_CTE ON CHILDRESOURCES_CTE.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID where CHILDRESOURCES_CTE.TYPE='HAI'");
            builder.append(")");
            // The type filter applies only in this final select, so the walk still passes through
            // groups that the filter leaves out.
            if (type != null && type.equalsIgnoreCase("sys")) {
                builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE RESOURCEID!=").append(haId).append(" AND TYPE  IN ").append(Constants.serverTypes);
            } else if (type != null && type.equalsIgnoreCase("application")) {
                builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE RESOURCEID!=").append(haId).append(" AND TYPE  NOT IN ").append(Constants.serverTypes).append(" AND TYPE NOT LIKE '%OpManager%' AND TYPE NOT LIKE '%OpStor%'");
            } else {
                // Everything except the group itself.
                builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE RESOURCEID!=").append(haId);
            }
            
            StartUtil.printStr("ReportUtil.getMonitorsInMG_1():CTE query to get child resources ===> " + builder);
            rs = AMConnectionPool.executeQueryStmt(builder.toString());
            while (rs.next()) {
                // Example: group 1 holding monitor 2 and subgroup 3, which holds monitor 4, gives
                // the ids 2, 3 and 4, each with a trailing comma, in whatever order the database
                // returns them.
                resids.append(String.valueOf(rs.getLong("RESOURCEID")) + ",");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

        return resids;
    }

    /**
     * Java form of the walk: one query per group, and a nested group's contents are appended
     * before its own id. Group links must not loop, or the recursion never ends.
     */
    private static StringBuffer getMonitorsInMG_2(String haid, StringBuffer resids, String type) {
        ResultSet result = null;
        String query = "";
        if (resids == null) {
            resids = new StringBuffer();
        }
        try {

            long haId = AMSecurityUtil.parseLong(haid);
            // The type filter is part of each level's query, so a nested group is walked only when
            // its own row passes the filter.
            if (type != null && type.equalsIgnoreCase("sys")) //For getting server monitors
            {
                query = "Select CHILDID,TYPE from AM_PARENTCHILDMAPPER,AM_ManagedObject where PARENTID=" + haId + " and CHILDID=RESOURCEID and AM_ManagedObject.TYPE  IN " + Constants.serverTypes;
            } else if (type != null && type.equalsIgnoreCase("application")) //For getting application monitors
            {
                query = "Select CHILDID,TYPE from AM_PARENTCHILDMAPPER,AM_ManagedObject where PARENTID=" + haId + " and CHILDID=RESOURCEID and AM_ManagedObject.TYPE  NOT IN " + Constants.serverTypes + " AND AM_ManagedObject.TYPE NOT LIKE '%OpManager%' AND AM_ManagedObject.TYPE NOT LIKE '%OpStor%'";
            } else {
                query = "Select CHILDID,TYPE from AM_PARENTCHILDMAPPER,AM_ManagedObject where PARENTID=" + haId + " and CHILDID=RESOURCEID";
            }

            result = AMConnectionPool.executeQueryStmt(query);
            while (result.next()) {
                // nested monitor groups are walked recursively
                if (result.getString(2).equalsIgnoreCase("hai")) {
                    // Example: group 1 with rows for monitor 2 and then subgroup 3, which holds 4,
                    // gives "2,4,3,".
                    getMonitorsInMG_2(result.getString(1), resids, type);
                }
                resids.append(String.valueOf(result.getLong(1)) + ",");
            }
            result.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resids;
    }

	
/**
 * This is an API which is used to get the Status of the Group/Application monitor type.
 * The status is of the format state:count/total, or NA when there is nothing to report.
 * Example: critical:4/6.
 */
	public static String getStatus( String haid, String type )
	{ 
                // Counts the members of the requested kind in the group and its nested groups,
                // then reads their alerts. Any availability alert decides the result: "down" with
                // the count of severity-1 availability alerts. Otherwise health severity 1 gives
                // "critical" and 4 gives "warning", counting health alerts below severity 5.
                // Everything else is "up" with 0 affected. An exception returns null.
                String query = "" ;
		int totalCount = 0;
		int availabilityCount = 0;
		int healthCount = 0;
		String availabilityStatus = "";
		String healthStatus = "";
		String temp = "";
		String countQuery =	"" ;
		java.util.HashMap AvailabilityIds = new java.util.HashMap();
		boolean isAvailability = false;
		java.util.HashMap HealthIds = new java.util.HashMap();
			 java.util.HashSet haids=new java.util.HashSet();
			Vector groupsVector = new Vector();
			// haid goes through the numeric parse before it is used in SQL.
			haid = String.valueOf(AMSecurityUtil.parseLong(haid));
			// groupsVector receives the nested group ids, and haidString joins them with haid for
			// the IN lists below.
			DBUtil.getChildIDs(groupsVector,haid);
			String haidString = Constants.convertVectorToString(haid,groupsVector);
			ResultSet result = null;
			try{
					// type picks the member kind. "sys", "nwd", "san", "emo" and "intf" pick
					// resource groups and subgroups; anything else counts members outside
					// Constants.nonApplicationResGpTypes.
					if(type.equalsIgnoreCase("sys")){
						
						countQuery = "SELECT COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ManagedResourceType WHERE PARENTID IN ("+haidString+") AND CHILDID=RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP IN "+Constants.serverResGpTypes;
					}else if(type.equalsIgnoreCase("nwd")){
						countQuery = "select COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT from AM_ManagedObject left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.type inner join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP='NWD' and AM_ManagedResourceType.SUBGROUP <> 'OpManager-Interface' and AM_ManagedResourceType.SUBGROUP NOT LIKE 'OpStor-%' and AM_PARENTCHILDMAPPER.PARENTID IN ("+haidString+")";
					}else if(type.equalsIgnoreCase("san")){
						countQuery = "select COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT from AM_ManagedObject left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.type inner join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP='SAN' and AM_PARENTCHILDMAPPER.PARENTID IN ("+haidString+")" ;	
					}
					else if(type.equalsIgnoreCase("emo")){
						 countQuery = "select COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT from AM_ManagedObject left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.type inner join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP='EMO' and AM_PARENTCHILDMAPPER.PARENTID IN ("+haidString+")" ; 
					}
					else if(type.equalsIgnoreCase("intf"))
					{
						countQuery = "select COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT from AM_ManagedObject left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.type inner join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP='NWD' and AM_ManagedResourceType.SUBGROUP = 'OpManager-Interface' and AM_PARENTCHILDMAPPER.PARENTID IN ("+haidString+")";
					}
					else{
						countQuery = "SELECT COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ManagedResourceType WHERE PARENTID IN ("+haidString+") AND CHILDID=RESOURCEID AND AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP NOT IN "+Constants.nonApplicationResGpTypes;
					
					}
				
				result = AMConnectionPool.executeQueryStmt(countQuery);
				while (result.next()) {
					totalCount = result.getInt(1);
				}
				result.close();
				
				// An alert's CATEGORY holds an attribute id, so these two sets tell availability
				// alerts from health alerts.
				query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE='Availability'";
				
				result = AMConnectionPool.executeQueryStmt(query);
				while (result.next()) {
					AvailabilityIds.put(result.getString(1),"Availability");
				}
				result.close();
				
				query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE='Health'";
				
				result = AMConnectionPool.executeQueryStmt(query);
				while (result.next()) {
					HealthIds.put(result.getString(1),"Health");
				}
				result.close();	
				if(type.equalsIgnoreCase("sys")){
					query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert,AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ManagedResourceType where PARENTID IN ("+haidString+") AND CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.RESOURCEID=Alert.SOURCE AND AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedResourceType.RESOURCEGROUP IN "+Constants.serverResGpTypes;
				}else if(type.equalsIgnoreCase("nwd")){
					query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert left join AM_ManagedObject on AM_ManagedObject.RESOURCEID=Alert.SOURCE left join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE left join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP in ('NWD') and AM_ManagedResourceType.SUBGROUP <> 'OpManager-Interface' AND AM_ManagedResourceType.SUBGROUP NOT LIKE 'OpStor-%' AND PARENTID IN ("+haidString+")";
								}else if(type.equalsIgnoreCase("san")){
					query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert left join AM_ManagedObject on AM_ManagedObject.RESOURCEID=Alert.SOURCE left join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE left join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP in ('SAN') and AM_ManagedResourceType.SUBGROUP NOT LIKE 'OpManager-%' AND PARENTID IN ("+haidString+")";
				}else if(type.equalsIgnoreCase("emo")){
					query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert left join AM_ManagedObject on AM_ManagedObject.RESOURCEID=Alert.SOURCE left join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE left join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.RESOURCEGROUP in ('EMO')  AND PARENTID IN ("+haidString+")";
				}
				else if(type.equalsIgnoreCase("intf"))
				{
					query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert left join AM_ManagedObject on AM_ManagedObject.RESOURCEID=Alert.SOURCE left join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE left join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_ManagedResourceType.SUBGROUP = 'OpManager-Interface' AND Alert.GROUPNAME='AppManager' AND PARENTID IN ("+haidString+")";
				}
				else{
					query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert,AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ManagedResourceType where PARENTID IN ("+haidString+") AND CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.RESOURCEID=Alert.SOURCE AND AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedResourceType.RESOURCEGROUP NOT IN "+Constants.nonApplicationResGpTypes;
				}
				
				// The set is probed with first() and rewound with beforeFirst(), so it must allow
				// moving backward.
				result = AMConnectionPool.executeQueryStmt(query,true);
				// SEVERITY : 1-critical 4-warning
				if (!result.first()) // No Alerts
				{
					// With no alerts the result is up with zero affected, or "NA" when the kind
					// has no members.
					if(totalCount > 0)
					{
						temp = temp + "up" + ":" + "0" + "/" + totalCount;  // If No Alerts - return UP by default
						return temp;
					}
					else
					{
						return "NA";
					}
				}
				
				result.beforeFirst();
				
				while (result.next()) {	
					
					// An availability alert marks the group as having availability data even when
					// its severity is not 1.
					if(AvailabilityIds.containsKey(result.getString(1))){
						isAvailability = true;
						availabilityStatus = availabilityStatus + result.getString(2) +",";
						if(result.getInt(2) == 1) 
							availabilityCount++;
					}
					
					if(HealthIds.containsKey(result.getString(1))){
						healthStatus = healthStatus + result.getString(2) +",";
						// Every health alert below severity 5 is counted, so the critical and
						// warning counts include each other's alerts.
						if(result.getInt(2) < 5) 
							healthCount++;
					}
					
				}
				
				
				// The severities are joined with commas, so contains("1") looks for any severity-1
				// alert. Example: 6 members, health alerts of severity 1, 1, 4 and 5 and no
				// availability alert give "critical:3/6".
				if( isAvailability && availabilityStatus.contains("1") ) {
					temp = temp + "down" + ":" + availabilityCount + "/" + totalCount;
				}
				else if( !isAvailability && healthStatus.contains("1") ) {
					temp = temp + "critical" + ":" + healthCount + "/" + totalCount;
				}
				else if( !isAvailability && healthStatus.contains("4") ){
					temp = temp + "warning" + ":" + healthCount + "/" + totalCount;
				}
				else{
					// Also reached when availability alerts exist but none has severity 1,
					// whatever the health alerts are.
					temp = temp + "up" + ":" + "0" + "/" + totalCount;
				}
				
				return temp;
			}catch (Exception e) {
			e.printStackTrace();return null;
		} finally {
			try{
				if (result != null)
					result.close();
				}catch (Exception e) {
				}
		}
		
		
		
	}
	
	/**
	 * Walks up from a resource through the first parent found at each level, adding each parent id
	 * once, and returns the same list. Example: monitor 9 in subgroup 5 in group 1 adds 5 and then
	 * 1. Parent links must not loop, or the recursion never ends.
	 */
	public static ArrayList getAllMGs(ArrayList haids,String resourceid){
		ResultSet result = null;
		String query = "select RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.CHILDID="+AMSecurityUtil.parseLong(resourceid)+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID";
		try{
			result = AMConnectionPool.executeQueryStmt(query);
			// Only one parent is followed per level.
			if(result.next()){
				String haidToAdd = result.getString("RESOURCEID");
				if(!haids.contains(haidToAdd))
					haids.add(haidToAdd);
				// The result set stays open until the deeper calls return.
				getAllMGs( haids, result.getString("RESOURCEID"));
			}
			return haids;
			
			
		}catch(Exception e){
			e.printStackTrace();
			return haids;
		}finally{
			AMConnectionPool.closeResultSet(result);
		}
		
	}
	
	/**
	 * The same upward walk limited to HAI parents, recording their names. JSONObject.append stores
	 * each name as an array under key count, so the nearest group gives {"0":["Sub"]} and the next
	 * one adds "1":["Top"].
	 */
	public static JSONObject getAllMGNames(JSONObject parentGroups,String resourceid,int count){
		ResultSet result = null;
		String query = "select RESOURCENAME,RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.CHILDID="+AMSecurityUtil.parseLong(resourceid)+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE='HAI'";
		try{
			result = AMConnectionPool.executeQueryStmt(query);
			if(result.next()){
				String haidToAdd = result.getString("RESOURCENAME");
				parentGroups.append(String.valueOf(count), haidToAdd);
				count++;
				// count is passed by value, so each level's key is one higher than the level below
				// it.
				getAllMGNames( parentGroups, result.getString("RESOURCEID"),count);
			}
			return parentGroups;
		}catch(Exception e){
			e.printStackTrace();
			return parentGroups;
		}finally{
			AMConnectionPool.closeResultSet(result);
		}
		
	}

	//This method collects the HAIDs of all Sub Groups below the given Group, recursively
	public static List getLastLevelSubGroup(List haids,String resourceid) throws Exception {
		ResultSet result = null;
		try{
			// Each level's children are read in full before the recursion into them.
			List childHaids = new ArrayList();
			String query = "select RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID='"+AMSecurityUtil.parseLong(resourceid)+"' and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI'";
			result = AMConnectionPool.executeQueryStmt(query);
			while( result.next() ) {
				childHaids.add(String.valueOf(result.getLong(1)));
			}
			for(int i=0;i<childHaids.size();i++){
				String haid= (String)childHaids.get(i);
				if(!haids.contains(haid)){
					haids.add(haid);
				}
				// Recurses even into ids already present, so group links must not loop.
				getLastLevelSubGroup(haids,haid);
			}
			return haids;
	
		}catch(Exception ex){
			ex.printStackTrace();
			return haids;
		}finally{
			AMConnectionPool.closeStatement(result);
		}
	
	
	}

	//This method will return the Monitor Group Type by Group HAID	
	public static String getMonitorGroupType(String resourceid) {
		// Stays "Monitor Group" if the query fails.
		String mongrType = "Monitor Group";
		String groupType = "";
		String type = "";
		ResultSet rs = null;
		try{
			String query = "select TYPE,GROUPTYPE from AM_HOLISTICAPPLICATION where HAID="+AMSecurityUtil.parseLong(resourceid);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				type = rs.getString("TYPE");			
				groupType = rs.getString("GROUPTYPE");
			}
			// TYPE "0" is a top-level group; GROUPTYPE "1" then makes it a monitor group and any
			// other value a web application group. Any other TYPE, or no row at all (type stays
			// empty), gives "Sub Group".
			if(type.equals("0")){
				if(groupType.equals("1")){
					mongrType = "Monitor Group";				
				}else{
					mongrType = "Web Application Group";				
				}			
			}else {
				mongrType = "Sub Group";
			}
		}catch(Exception ex){
		   ex.printStackTrace();	
		}finally{
			try{
				if(rs != null)
					AMConnectionPool.closeStatement(rs);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return mongrType;
	}
	
	//This Method will return the non Availability/Health attributes that are children of the third level Health attributes.
	public static List getAllThirdLevelAttribute(){
		// Goes four steps down from every Health id. v holds the top Health ids, v1 their Health
		// children not in v, and v2 the Health children of v1 not in v1. The result is every
		// non-Health, non-Availability child of v2.
		List toReturn = new ArrayList();
		ResultSet rs = null;
		try{
			// Each step closes its own result set in a finally. An exception in any step skips the
			// rest and returns what toReturn holds.
			String first_Query = "select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ManagedResourceType where AM_ATTRIBUTES.ATTRIBUTE  in ('Health') and AM_ManagedResourceType.resourcetype=AM_ATTRIBUTES.resourcetype";
			Vector v = new Vector();
			try {
                rs = AMConnectionPool.executeQueryStmt(first_Query);
                while(rs.next()){
                	v.add(String.valueOf(rs.getLong("attributeid")));
                }
			}finally{
                AMConnectionPool.closeResultSet(rs);
			}
			
			
			String second_Query = "select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and " + DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid",v) + "  and ATTRIBUTE  in ('Health')";
			Vector v1 = new Vector();
			try {
				rs = AMConnectionPool.executeQueryStmt(second_Query);
                while(rs.next()){
                	if(!v.contains(String.valueOf(rs.getLong("attributeid"))))
                	v1.add(String.valueOf(rs.getLong("attributeid")));
                }
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			
			
			String third_Query = "select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and " + DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid",v1) + "  and ATTRIBUTE  in ('Health')";
			Vector v2 = new Vector();
			try {
				rs = AMConnectionPool.executeQueryStmt(third_Query);
                while(rs.next()){
                	if(!v1.contains(String.valueOf(rs.getLong("attributeid"))))
                	v2.add(String.valueOf(rs.getLong("attributeid"))); 	
                }
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			// There is no DISTINCT here, so an id with several parents in v2 appears more than
			// once.
			String fourth_Query = "select ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and " + DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid",v2) + "   and ATTRIBUTE not in ('Availability','Health')";
			try {
				rs = AMConnectionPool.executeQueryStmt(fourth_Query);
                while(rs.next()){
                	toReturn.add(rs.getString("attributeid"));
                }
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Loads every type in Constants.resourceTypes_array.
	 */
	public static void loadAllAttributeDetails(){
		loadAllAttributeDetails(Constants.resourceTypes_array);
	}
	
	public static void loadAllAttributeDetails(String monitortype){
		loadAllAttributeDetails(new String[] {monitortype});
	}
	
	/**
	 * Order: report-enabled ids, then per-type attribute lists into attribsForResType, then the
	 * second-level cache. Only non-empty lists are cached, so getAttribsForResType queries an
	 * empty type again.
	 */
	public static void loadAllAttributeDetails(String[] resourceTypes){
		// retreiving first level report attributes from the DB.
		loadReportEnabledAttributes();
		// retrieving second level attributes from database. 
		// For a given monitor, first level attributes may have second level attributes.
		for(int i=0;i<resourceTypes.length;i++)
		{		
			if(resourceTypes[i] != null)
			{
				// Uses the default flags: numeric attributes, second and third levels included.
				List tempList = getAttributesForResourcetype(resourceTypes[i]);
				//add to hashtable only if it is >0
				if(tempList.size() > 0){
					attribsForResType.put(resourceTypes[i], tempList);				
				}
			}
		}
		loadAllSecondLevelAttribute();	 	
	}
		
	
	/**
	 * Replaces the cached list with a fresh query.
	 */
	public static void loadReportEnabledAttributes(){
		repoEnabledAttribs = getReportEnabledAttributes();
	}
	
	//This method will load all the Interested attributeId for Generating Reports.
	public static void loadAllReportAttIds(){
		AMLog.debug("Inside loadAllReportAttIds of reportutil started" );
		// Set before loading starts, so it reads true even when loading fails part way.
		isinvokedAlready = true;
		try{
		    // initComboxBox must come first, because the later init methods read the allservers
		    // entries it fills to key their "all types" entries. One try covers every step, so an
		    // exception stops all later steps.
		    initComboxBox();
			initCPUIds();
			initJDKCPUIds();
			initJVMIds();
			initJdbcIds();
			initThreadIds();
			initBufferIds();
			initMemIds();
			initJDKMemIds();
			initDiskIds();
			initSessionIds();
			initCacheIds();
			initThroughputIds();
			initWebAppThroughputIds();
			initOperationResTimeIds();
			initConnectionTimeIds();
			initSAPIds();
			AMLog.debug("Report Attributes loaded Successfully");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/*
	 * Builds the per-category monitor type lists, response time attribute ids
	 * and the schedule report lists from the managed resource types.
	 */
	private static void initComboxBox() {
		// For each category this builds response-time ids, a pick list with an "All" entry,
		// headings, the category's joined types and schedule pairs. Joined type lists put "','"
		// between types and have no outer quotes, for example "A','B", so they can be wrapped in
		// quotes inside an IN list.
		int k = 1;
		Properties data = new Properties();
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet rs = null;
		ArrayList monCategory = new ArrayList();
		String serversResTimeIds = "";
		String servers = "";
		StringBuilder allForSchedule = new StringBuilder();
		new ArrayList();
		new ArrayList();
		// Heading for monitor groups.
		tempwhHeadings.put("HAI",FormatUtil.getString("am.reporttab.heading.holisticapplication.text"));
		ArrayList responsetime = new ArrayList();
		try {
			// Categories come from the type table minus NET, HAI and CAM; getCustomMonitors adds
			// the CAM types later.
			String querycategory = "select distinct(RESOURCEGROUP) from AM_ManagedResourceType where RESOURCEGROUP not in ('NET','HAI','CAM')";
			rs = AMConnectionPool.executeQueryStmt(querycategory);
			while (rs.next()) {
				monCategory.add(rs.getString(1));
			}
			rs.close();
		} catch (Exception ex) {
			AMLog.debug("Failed Query:select distinct(RESOURCEGROUP) from AM_ManagedResourceType where RESOURCEGROUP not in ('NET','HAI','CAM')");
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		if (monCategory != null && monCategory.size() > 0) {
			Iterator itr = monCategory.iterator();
			cp = AMConnectionPool.getInstance();
			rs = null;
			while (itr.hasNext()) {
				k = 1;
				String category = ((String) itr.next());
				ArrayList templist = new ArrayList();
				ArrayList serverList = new ArrayList();
				StringBuilder categoryServers = new StringBuilder();
				serversResTimeIds = "";
				ArrayList includedSubgroups = new ArrayList();
				// Queried once per category.
				ArrayList custMonitorTypes = ReportUtil.getNewCustomMonitorTypes();
				PreparedStatement ps = null;
				try {
					// Response-time attributes are those archived in
					// AM_RESPONSETIME_MinMaxAvgData, minus four fixed ids.
					String query = "select att.RESOURCETYPE,att.ATTRIBUTEID,man.SUBGROUP from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and RESOURCEGROUP=? and ext.ATTRIBUTEID=att.ATTRIBUTEID  and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ARCHIVEDDATA_TABLENAME='AM_RESPONSETIME_MinMaxAvgData' and att.ATTRIBUTEID NOT IN (9002,9889,9890,9891) order by RESOURCETYPE";
					if (category.equals("URL")) {
						// The URL category uses the web-service response-time table or attributes
						// named ResponseTime, excluding 8112.
						query = "select att.RESOURCETYPE,att.ATTRIBUTEID,man.SUBGROUP from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and RESOURCEGROUP=? and ext.ATTRIBUTEID=att.ATTRIBUTEID  and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and (ext.ARCHIVEDDATA_TABLENAME='AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData' or att.ATTRIBUTE='ResponseTime') and att.ATTRIBUTEID !=8112 order by RESOURCETYPE";
					}
					
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, category);
					rs = AMConnectionPool.executeQuery(ps);
					while (rs.next()) {
						String resourceType = rs.getString(1);
						String attributeId = rs.getString(2);
						String subgroup = rs.getString(3);
						// Custom monitor types stay out of the category's id list, because
						// getMONewCustomTypes registers them separately. When the custom list is
						// null nothing is collected.
						if (custMonitorTypes != null
								&& !custMonitorTypes.contains(resourceType)) {
							serversResTimeIds += attributeId + ",";
						}
						// For each subgroup, its first row in this category overwrites any earlier
						// value, and later rows of that subgroup put their id in front. Example:
						// subgroup S with ids 10 then 11 gives "10" and then "11,10".
						if (!includedSubgroups.contains(subgroup)) {
							includedSubgroups.add(subgroup);
							responsetime.add(subgroup);
						} else {
							String tempId = (String) responsetimeids
									.get(subgroup);
							if (tempId != null && !tempId.equals("")) {
								attributeId = attributeId + "," + tempId;
							}
						}
						responsetimeids.put(subgroup, attributeId);
					}
					rs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(rs);
					AMConnectionPool.closePreparedStatement(ps);
				}
				ResultSet rs1 = null;
				Properties scheduleServers = new Properties();
				try {
					// Every type with attributes in the category, minus OpManager subgroups,
					// sorted by type.
					String allCatquery = "select distinct(att.RESOURCETYPE),man.DISPLAYNAME,man.SUBGROUP from AM_ManagedResourceType man,AM_ATTRIBUTES att where att.RESOURCETYPE=man.RESOURCETYPE and RESOURCEGROUP=? and man.SUBGROUP not like 'OpManager%' order by RESOURCETYPE";
					ps = AMConnectionPool.getPreparedStatement(allCatquery);
					ps.setString(1, category);
					cp = AMConnectionPool.getInstance();
					rs1 = AMConnectionPool.executeQuery(ps);
					servers = "";
					String unknownServers = "";
					includedSubgroups = new ArrayList();
					while (rs1.next()) {
						boolean isNewCustomMonitor = false;
						String resourceType = rs1.getString(1);
						if (custMonitorTypes != null
								&& custMonitorTypes.contains(resourceType)) {
							isNewCustomMonitor = true;
						}
						String displayName = FormatUtil.getString(rs1
								.getString(2));
						String subgroup = rs1.getString(3);
						// Types in the "Unknown" subgroup get no entry and are gathered for the
						// SYS schedule list.
						if (subgroup.equals("Unknown") == false) {
							data = new Properties();
							// WTA types get no pick-list entry.
							if (!resourceType.startsWith("WTA")) {
								// A type that is its own subgroup gets its own entry, with its
								// display name as label and its type as value. The servers string
								// is checked for the quoted type before adding it.
								if (resourceType.equals(subgroup)) {
									if (servers.indexOf("'" + resourceType
											+ "'") == -1) {
										data
												.setProperty("label",
														displayName);
										data.setProperty("value", resourceType);
										if (!isNewCustomMonitor) {
											// servers becomes the value of the category's "All"
											// entry, so custom types stay out of it.
											servers += resourceType + "','";
										}
										tempwhHeadings.put(resourceType,
												displayName);

										// Schedule entry mapping the localized display name to the
										// type.
										scheduleServers.setProperty(
												FormatUtil.getString(displayName),
												resourceType);

									}
								} else {
									// Types that share a subgroup get one entry per subgroup, with
									// the subgroup as both label and value. The subgroup's
									// schedule entry collects the types, each new one placed
									// before those stored earlier.
									String tempResType = resourceType;
									if (!includedSubgroups.contains(subgroup)) {
										includedSubgroups.add(subgroup);
										if (servers.indexOf("'" + subgroup
												+ "'") == -1) {
											data.setProperty("label",
													FormatUtil.getString(subgroup));
											data.setProperty("value", subgroup);
											if (!isNewCustomMonitor) {
												servers += subgroup + "','";
											}
											tempwhHeadings.put(subgroup,
													subgroup);
										}
									} else {
										tempResType += "','"
												+ (scheduleServers
														.getProperty(subgroup));
									}

									scheduleServers.setProperty(
											FormatUtil.getString(subgroup),
											tempResType);

								}
							}
							// data is non-empty only when this row created an entry.
							if (data != null && data.size() > 0) {
								templist.add(data);
							}

						} else {
							unknownServers += resourceType + "','";
						}
						// Every type of the category, Unknown and WTA included, goes into the
						// schedule list.
						categoryServers.append(resourceType);
						categoryServers.append("','");

					}
					rs1.close();
					// Only SYS gets an entry for its Unknown types.
					if (category.equals("SYS")) {
						// Drops the trailing separator: "A','B','" becomes "A','B".
						if (unknownServers.endsWith(",'")) {
							unknownServers = unknownServers.substring(0,
									unknownServers.length() - 3);
						}
						scheduleServers.setProperty(FormatUtil.getString("Unknown"),unknownServers);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(rs1);
					AMConnectionPool.closePreparedStatement(ps);
				}
				// The same trim for the "All" value.
				if (servers.endsWith(",'")) {
					servers = servers.substring(0, servers.length() - 3);
				}
				
				if (serversResTimeIds.endsWith(",")) {
					serversResTimeIds = serversResTimeIds.substring(0,
							serversResTimeIds.length() - 1);
				}
				// Appended before the trim, so the trailing "','" separates this category from the
				// next in the overall list.
				allForSchedule.append(categoryServers.toString());
				if (categoryServers.toString().endsWith(",'")) {
					categoryServers.delete(categoryServers.length() - 3,
							categoryServers.length());
				}
				Properties alldata = new Properties();
				if (category.equals("VIR")) {
					servers = servers + ",'" + "HyperVCluster";
				}
				// The "All" entry's value is the joined list, and the same string keys
				// responsetimeids, tempwhHeadings and allservers.
				alldata.setProperty("label", FormatUtil.getString("am.monitortab.all.text"));
				alldata.setProperty("value", servers);
				responsetimeids.put(servers, serversResTimeIds);
				responsetime.add(servers);
				Properties scheCategory = new Properties();
				// Each known category publishes its pick list, heading, allservers entry, schedule
				// label and group code under its own names. A category not named here gets only
				// the response-time and schedule entries.
				if (category.equals("APP")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.appserver"));
					allservers.put("Application servers", servers);

					scheCategory.setProperty(FormatUtil.getString("Application Servers"),categoryServers.toString());

					servermap.put("moAppServers", serverList);
					
					rescategoryTypes.setProperty("Application Servers", category);
				} else if (category.equals("DBS")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.dbserver"));
					allservers.put("Database Servers", servers);

					scheCategory.setProperty(FormatUtil.getString("Database Servers"),categoryServers.toString());

					servermap.put("moDBServers", serverList);
					rescategoryTypes.setProperty("Database Servers", category);
				} else if (category.equals("SER")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.services"));
					allservers.put("Services", servers);

					scheCategory.setProperty(FormatUtil.getString("Services"),
							categoryServers.toString());

					servermap.put("moServices", serverList);
					rescategoryTypes.setProperty("Services", category);
				} else if (category.equals("MOM")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings.put(servers, FormatUtil
							.getString("Middleware/Portal"));
					allservers.put("Middleware Servers", servers);

					scheCategory.setProperty(FormatUtil.getString("Middleware/Portal"),
							categoryServers.toString());

					servermap.put("middleware", serverList);
					rescategoryTypes.setProperty("Middleware Servers", category);
				} else if (category.equals("MS")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings.put(servers, FormatUtil
							.getString("am.reporttab.heading.mailserver.text"));
					allservers.put("Mail Servers", servers);

					scheCategory.setProperty(FormatUtil.getString("Mail Servers"),
							categoryServers.toString());

					servermap.put("moMailServers", serverList);
					rescategoryTypes.setProperty("Mail Servers", category);
				} else if (category.equals("URL")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.webservices"));
					allservers.put("Web Services", servers);

					scheCategory.setProperty(FormatUtil.getString("Web Services"),
							categoryServers.toString());

					servermap.put("moWebServices", serverList);
					rescategoryTypes.setProperty("Web Services", category);
					ArrayList moWebServers = new ArrayList();
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("am.monitortab.all.text"));
					String webservers = "Apache-server','ApacheSolr','HAProxy','IIS-server','Nginx','NginxPlus','ElasticSearchCluster','ElasticSearchNode','PHP','WEB-server','RESTAPIMonitor','RESTAPISequence','IBMHTTPServer','OracleHTTPServer','WebSocketMonitor'";
					data.setProperty("value", webservers);
					// Fixed response-time ids for the web-server list, stored as text with spaces
					// after the commas.
					responsetimeids.put(webservers, "2102, 66002, 68302, 68002, 71102, 53403, 2002, 14803, 80303, 53503, 2302, 68503, 68512, 1402, 68803");
					responsetime.add(webservers);

					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("Apache Server"));
					data.setProperty("value", "Apache-server");

					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("Apache Solr"));
					data.setProperty("value", "ApacheSolr");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("HAProxy"));
					data.setProperty("value", "HAProxy");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("Nginx Plus"));
					data.setProperty("value", "NginxPlus");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("Elasticsearch Cluster"));
					data.setProperty("value", "ElasticSearchCluster");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("Elasticsearch"));
					data.setProperty("value", "ElasticSearchNode");
					moWebServers.add(data);

					data = new Properties();
					data.setProperty("label", FormatUtil.getString("IIS Server"));
					data.setProperty("value", "IIS-server");
					moWebServers.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("Nginx Server"));
					data.setProperty("value", "Nginx");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("PHP"));
					data.setProperty("value", "PHP");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("Web Server"));
					data.setProperty("value", "WEB-server");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("REST API"));
					data.setProperty("value", "RESTAPIMonitor");
					moWebServers.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("REST API Sequence"));
					data.setProperty("value", "RESTAPISequence");
					moWebServers.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("am.webclient.ibm.http.server"));
					data.setProperty("value", "IBMHTTPServer");
					moWebServers.add(data);
					data = new Properties();
					data
							.setProperty(
									"label",
									FormatUtil
											.getString("am.webclient.oracle.http.server"));
					data.setProperty("value", "OracleHTTPServer");
					moWebServers.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
									.getString("WebSocket"));
					data.setProperty("value", "WebSocketMonitor");
					moWebServers.add(data);
					tempwhHeadings
							.put(webservers, FormatUtil
									.getString("am.webclient.reports.reportlist.webserver.text"));
					allservers.put("Web Servers", webservers);
					servermap.put("moWebServers", moWebServers);

					ArrayList moUrls = new ArrayList();
					data = new Properties();
					data.setProperty("label", FormatUtil.getString("am.monitortab.all.text"));
					String urls = "UrlMonitor','UrlSeq','RBM','RUM','BrandReputation','WebpageAnalyzer','WebsiteDefacementMonitor','SSLCertificateMonitor','ADMPMonitor','OPMMonitor','SDPMonitor";
					data.setProperty("value", urls);
					// Fixed response-time ids for the URL monitor list.
					responsetimeids.put(urls,"402,417,8112");
					responsetime.add(urls);
					moUrls.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("am.reporttab.shortname.urlmonitoring.text"));
					data.setProperty("value", "UrlMonitor");
					moUrls.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("am.webclient.urlseq.type.text"));
					data.setProperty("value", "UrlSeq");
					moUrls.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("am.webclient.rbm.type.text"));
					data.setProperty("value", "RBM");
					moUrls.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("Real User Monitor"));
					data.setProperty("value", "RUM");
					moUrls.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("Brand Reputation"));
					data.setProperty("value", "BrandReputation");
					moUrls.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("Webpage Analyzer"));
					data.setProperty("value", "WebpageAnalyzer");
					moUrls.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("Website Content Monitor"));
					data.setProperty("value", "WebsiteDefacementMonitor");
					moUrls.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("SSL Certificate Monitor"));
					data.setProperty("value", "SSLCertificateMonitor");
					moUrls.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("AD Manager Plus"));
					data.setProperty("value", "ADMPMonitor");
					moUrls.add(data);
					data = new Properties();
					data
							.setProperty("label", FormatUtil
									.getString("ME Op Manager"));
					data.setProperty("value", "OPMMonitor");
					moUrls.add(data);
					data = new Properties();
					data.setProperty("label", FormatUtil
							.getString("Service Desk Plus"));
					data.setProperty("value", "SDPMonitor");
					moUrls.add(data);
					tempwhHeadings.put(urls, FormatUtil
							.getString("am.webclient.reports.reportlist.urls.text"));
					allservers.put("URLs-Web Apps", urls);
					servermap.put("moUrls", moUrls);
				} else if (category.equals("SYS")) {
					serverList = templist;
					serverList.add(0, alldata);

					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.servers"));
					allservers.put("Servers", servers);
					servermap.put("moSystems", serverList);

					scheCategory.setProperty(FormatUtil.getString("Servers"),
							categoryServers.toString());

					rescategoryTypes.setProperty("Servers", category);

				} else if (category.equals("TM")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings.put(servers, FormatUtil
							.getString("am.reporttab.heading.javaserver.text"));
					allservers.put("Java-Transactions", servers);
					servermap.put("moJavaServers", serverList);

					scheCategory.setProperty(FormatUtil.getString("Java-Transactions"),
							categoryServers.toString());

					rescategoryTypes.setProperty("Java-Transactions", category);

				} else if (category.equals("ERP")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.reporttab.heading.erpserver.text"));
					allservers.put("ERP Servers", servers);
					servermap.put("moSapServers", serverList);

					scheCategory.setProperty(FormatUtil
							.getString("am.reporttab.heading.erpserver.text"), categoryServers
						.toString());

					rescategoryTypes.setProperty("ERP Servers", category);

				} else if (category.equals("VIR")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.virtualserver"));

					allservers.put("Virtualization", servers);
					servermap.put("moVirtualServers", serverList);

					scheCategory
							.setProperty(
									FormatUtil
											.getString("am.webclient.monitorgroupsecond.category.virtualserver"),
									categoryServers.toString());

					rescategoryTypes.setProperty("Virtualization", category);

				} else if (category.equals("CLD")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.cloudapps"));
					allservers.put("Cloud Apps", servers);
					servermap.put("moCloudApps", serverList);

					scheCategory
							.setProperty(
									FormatUtil
											.getString("am.webclient.monitorgroupsecond.category.cloudapps"),
									categoryServers.toString());

					rescategoryTypes.setProperty("Cloud Apps", category);

				} else if (category.equals("CIF")) {
					serverList = templist;
					serverList.add(0, alldata);
					tempwhHeadings
							.put(servers, FormatUtil
									.getString("am.webclient.monitorgroupsecond.category.convergedinfrastructure"));
					allservers.put("Converged Infrastructure", servers);
					servermap.put("moConvergedInfrastructure", serverList);

					scheCategory
							.setProperty(
									FormatUtil
											.getString("am.webclient.monitorgroupsecond.category.convergedinfrastructure"),
									categoryServers.toString());

					rescategoryTypes
							.setProperty(
									"am.webclient.monitorgroupsecond.category.convergedinfrastructure",
									category);

				}

				// One pair per category: the label mapped to its joined types, then display names
				// mapped to types.
				scheduleRepList.add(scheCategory);
				scheduleRepList.add(scheduleServers);

			}
		}

		// Publishes the response-time maps for readers.
		attributeIdMap.put("responsetimeids", responsetimeids);
		displayDivmap.put("responsetime", responsetime);

		try {
			// Custom and EUM monitors add their own schedule entries and types; a failure leaves
			// them out.
			ReportUtil.getCustomMonitors(scheduleRepList, allForSchedule);
			ReportUtil.getEUMMonitors(allForSchedule);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Trims the last separator of the overall list.
		if (allForSchedule.toString().endsWith(",'")) {
			allForSchedule.delete(allForSchedule.length() - 3, allForSchedule
					.length());
		}
		Properties allForschedule = new Properties();
		allResourceTypesForSchedule = allForSchedule.toString();
		allForschedule.setProperty(FormatUtil.getString("am.monitortab.allmonitors.text"), "allMonitors");
		// The "all monitors" entry goes to the front of the schedule list.
		scheduleRepList.add(0, allForschedule);
		AMLog.debug("--------------------------------------------------------------------------");
		AMLog.debug("--------------------------------------------------------------------------");
		AMLog.debug("scheduleRepList-->" + scheduleRepList);
		AMLog.debug("--------------------------------------------------------------------------");
		AMLog.debug("--------------------------------------------------------------------------");

	}

    /**
     * Registers custom monitor types (AMCREATED 'NO', outside NWD, EMO and SAN). Returns [group
     * codes, map from group code to types, pick-list Properties]. Only types with a ResponseTime
     * id in their attribute properties are registered, but every type goes into the pick list.
     * initComboxBox must run first, or the responsetime list read from displayDivmap is null and
     * the catch returns an empty result.
     */
    public static ArrayList getMONewCustomTypes() {
        ArrayList moCustomTypesDetails = new ArrayList();
        ArrayList moCustomType = new ArrayList();
        ResultSet rs = null;
        ArrayList customMonResGroups = new ArrayList();
        HashMap custMonitormap = new HashMap();
        try {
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
                // The type's attribute properties; the "ResponseTime" entry gives its
                // response-time id.
                Properties p1 = Constants.getAttributeProps(rs.getString(2));
                ArrayList customCategoryList = new ArrayList();
                if ((p1 != null) && (p1.size() > 0)) {
                    String responseTimeid = p1.getProperty("ResponseTime");
                    responsetimeids.put(rs.getString(2), responseTimeid);
                    // Example: type X with id 5 and then type Y with id 7 map "X" to "5" and then
                    // "X','Y" to "5,7".
                    customMonitorTypes += rs.getString(2) + "','";
                    customMonResTimeIds += responseTimeid + ",";
                    responsetime.add(rs.getString(2));
                    customCategoryList.add(rs.getString(2));
                    // The first type of a group starts the group's list; later ones join it.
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
                    responsetimeids.put(customMonitorTypes.substring(0, customMonitorTypes.length() - 3), customMonResTimeIds.substring(0, customMonResTimeIds.length() - 1));
                }
                // Every row gets a pick-list entry, registered or not.
                moCustomType.add(data);
            }
            displayDivmap.put("responsetime", responsetime);
            rs.close();
            moCustomTypesDetails.add(customMonResGroups);
            moCustomTypesDetails.add(custMonitormap);
            moCustomTypesDetails.add(moCustomType);
        } catch (Exception e) {
            AMConnectionPool.closeStatement(rs);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return moCustomTypesDetails;
    }

    /**
     * CPU attribute ids keyed by type. Windows ids are grouped under "Windows", HP ids under
     * "HP-UX / Tru64", SUN types under "Sun Solaris", FreeBSD types under "FreeBSD / OpenBSD", and
     * the rest under their own type. All ids also go into one list, keyed by the "Servers" list
     * from allservers or, when that is missing, by the collected type names.
     */
    private static void initCPUIds() {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        Hashtable cpuids = new Hashtable();
        try {
            String monTypes = "";
            String attIds = "";
            String winIds = "";
            String hpIds = "";
            // cpuid attributes, except those whose value column is cpuID.
            String querycpuIds = "select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID,att.ATTRIBUTE,ext.ATTRIBUTE_SHORTNAME,ext.ARCHIVEDDATA_TABLENAME  from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID  and ext.ATTRIBUTE_SHORTNAME='cpuid' and ext.VALUE_COL !='cpuID'  order by RESOURCETYPE";
            rs = AMConnectionPool.executeQueryStmt(querycpuIds);
            while (rs.next()) {
                if (rs.getString(1).startsWith("Windows") || rs.getString(1).startsWith("HP-")) {
                    if (rs.getString(1).startsWith("Windows")) {
                        winIds += rs.getString(3) + ",";
                    } else if (rs.getString(1).startsWith("HP-")) {
                        hpIds += rs.getString(3) + ",";
                    }
                } else if (rs.getString(1).startsWith("SUN")) {
                    // Several SUN types share one key, so the last row's id wins there, while
                    // every id joins attIds.
                    cpuids.put("Sun Solaris", rs.getString(3));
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
                // Each HP-UX row also adds the combined HP label to the type names.
                if (rs.getString(1).startsWith("HP-UX")) {
                    monTypes += "HP-UX / Tru64','";
                }
            }
            rs.close();
            // Windows and HP ids are added after the others: "1,2," plus "3," plus "4," gives
            // "1,2,3,4," before the trim.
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
            if (monTypes.endsWith(",'")) {
                monTypes = monTypes.substring(0, monTypes.length() - 3);
            }
            if (attIds.endsWith(",")) {
                attIds = attIds.substring(0, attIds.length() - 1);
            }
            // The "all" key is the "Servers" list when initComboxBox has filled it.
            if ((allservers != null) && ((allservers.get("Servers") != null) && !(((String)allservers.get("Servers")).trim().equals("")))) {
                cpuids.put(((String)allservers.get("Servers")), attIds);
            } else {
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
     * JDK CPU ids keyed by type, plus one entry for all of them keyed by the joined type names.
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
            jdkcpuids.put(monTypes, attIds);
            rs.close();
            attributeIdMap.put("jdkcpuids", jdkcpuids);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * JVM ids keyed by type. WEBLOGIC-Integration goes into a separate table keyed by itself and
     * by the "Middleware Servers" list. Attribute 321 is left out.
     */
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
                if (rs.getString(1).equals("WEBLOGIC-Integration")) {
                    wlijvmids.put(rs.getString(1), rs.getString(3));
                    if ((allservers != null) && (allservers.get("Middleware Servers") != null && !(((String)allservers.get("Middleware Servers")).trim().equals("")))) {
                        wlijvmids.put(((String)allservers.get("Middleware Servers")), rs.getString(3));
                    } else {
                        wlijvmids.put(((String)allservers.get("WebsphereMQ','OfficeSharePointServer','WEBLOGIC-Integration")), rs.getString(3));
                    }
                } else {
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
            // The "Application servers" list from allservers becomes the "all" key and is also
            // added to the display list.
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

    /**
     * JDBC ids. The subquery finds the parents of 'jdbc' attributes, and the outer join climbs one
     * more level, so the type is the grandparent attribute's and column 4 is the jdbc attribute
     * id.
     */
    private static void initJdbcIds() {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        Hashtable jdbcids = new Hashtable();
        Hashtable wlijdbcids = new Hashtable();
        ArrayList jdbc = new ArrayList();
        try {
            String monTypes = "";
            String attIds = "";
            String queryjdbcIds = "select att.RESOURCETYPE,dep.PARENTID,parent,child from (select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='jdbc' and am.ATTRIBUTEID=amdep.CHILDID and ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
            rs = AMConnectionPool.executeQueryStmt(queryjdbcIds);
            while (rs.next()) {
                // WEBLOGIC-Integration is kept apart, as in the JVM map.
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

    /**
     * The same two-level shape as initJdbcIds, for 'thread' attributes.
     */
    private static void initThreadIds() {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        Hashtable threadids = new Hashtable();
        Hashtable wlithreadids = new Hashtable();
        ArrayList thread = new ArrayList();
        try {
            String monTypes = "";
            String attIds = "";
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

    /**
     * Buffer hit ids. The union combines the two-level 'buffer' lookup, outside the HAI, DBS, CAM
     * and NET types, with attributes tagged BufferHitRatio or buffer directly. A type with several
     * rows keeps the last id under its own key.
     */
    private static void initBufferIds() {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        Hashtable bufferids = new Hashtable();
        ArrayList bufferhit = new ArrayList();
        try {
            String monTypes = "";
            String attIds = "";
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
            // Keyed by the "Database Servers" list when it is available.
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

    /**
     * The same union shape as initBufferIds, for 'cache' attributes.
     */
    private static void initCacheIds() {
        AMConnectionPool.getInstance();
        Hashtable cacheids = new Hashtable();
        ArrayList cachehit = new ArrayList();
        ResultSet rs = null;
        try {
            String monTypes = "";
            String attIds = "";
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


/*
 * Builds the attribute-id lookup tables for the report resource types and
 * returns the attribute lists for a resource type.
 */
	    
 private static void initSessionIds(){
		
		
		
		
		AMConnectionPool.getInstance();
		Hashtable sessionids= new Hashtable();
		Hashtable  wlisessionids=new Hashtable();
		ArrayList session = new ArrayList();
		ResultSet rs1 = null;
		
		try{
			
			String monTypes ="";
			String attIds  = "";
			// Two-level 'session' lookup, as in initJdbcIds.
			String querysessionIds="select att.RESOURCETYPE,dep.PARENTID,parent,child from (select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='session' and am.ATTRIBUTEID=amdep.CHILDID and ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
			rs1 = AMConnectionPool.executeQueryStmt(querysessionIds);
			while(rs1.next()){
				if(!rs1.getString(1).equals(("WEBLOGIC-Integration"))){
					// OAS-OPMN-Process rows are reported under ORACLE-APP-server.
					if(rs1.getString(1).equals("OAS-OPMN-Process")){
						sessionids.put("ORACLE-APP-server",rs1.getString(4));
						session.add("ORACLE-APP-server");
						monTypes+="ORACLE-APP-server','";
						attIds+=rs1.getString(4)+",";
					}else{
						sessionids.put(rs1.getString(1),rs1.getString(4));
						session.add(rs1.getString(1));
						monTypes +=rs1.getString(1)+"','";
						attIds +=rs1.getString(4)+",";
					}
				}else{
					wlisessionids.put(rs1.getString(1),rs1.getString(4));
					if(allservers != null && (String)allservers.get("Middleware Servers") != null && !((String)allservers.get("Middleware Servers")).trim().equals("")){
						wlisessionids.put((String) allservers.get("Middleware Servers"),rs1.getString(4));
					}else{
						// default middleware monitor type list used as key
						wlisessionids.put("WebsphereMQ','OfficeSharePointServer','WEBLOGIC-Integration",rs1.getString(4));
					}
				}
			}
			if(monTypes.endsWith(",'")){
				monTypes =monTypes.substring(0,monTypes.length()-3);
			}
			if(attIds.endsWith(",")){
				attIds = attIds.substring(0,attIds.length()-1);
			}
			if(allservers != null && (String)allservers.get("Application servers") != null && !((String)allservers.get("Application servers")).trim().equals("")){
				sessionids.put((String) allservers.get("Application servers"),attIds);
				session.add((String) allservers.get("Application servers"));
			}else{
				sessionids.put(monTypes,attIds);
			}
			rs1.close();
			attributeIdMap.put("wlisessionids",wlisessionids);
			attributeIdMap.put("sessionids",sessionids);
			displayDivmap.put("session",session);
		}catch(Exception dbException){
			dbException.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs1);
		}	    
	}
    
    /**
     * Memory ids built like initCPUIds, from 'mem' attributes archived in AM_MEM_MinMaxAvgData.
     */
    private static void initMemIds(){
		
		
		
		AMConnectionPool.getInstance();
		Hashtable memids= new Hashtable();
		ResultSet rs2 = null;
		
		try{
			
			String monTypes ="";
			String attIds  = "";
			String winIds ="";
			String hpIds ="";
			String querymemIds ="select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID,att.ATTRIBUTE,ext.ATTRIBUTE_SHORTNAME,ext.ARCHIVEDDATA_TABLENAME  from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID and ext.ATTRIBUTE_SHORTNAME IS NOT NULL AND ext.ATTRIBUTE_SHORTNAME IN ('mem') and ext.ARCHIVEDDATA_TABLENAME='AM_MEM_MinMaxAvgData' order by RESOURCETYPE";
				rs2 = AMConnectionPool.executeQueryStmt(querymemIds);
				while(rs2.next()){
					if(rs2.getString(1).startsWith("Windows") || rs2.getString(1).startsWith("HP-")){
						if(rs2.getString(1).startsWith("Windows")){
							winIds+=rs2.getString(3)+",";	
						}else if(rs2.getString(1).startsWith("HP-")){
							hpIds+=rs2.getString(3)+",";	
							
						}
					}else {
						if(rs2.getString(1).startsWith("SUN")){
							memids.put("Sun Solaris",rs2.getString(3));
							monTypes +="Sun Solaris','";
						}else if(rs2.getString(1).startsWith("FreeBSD")){
							memids.put("FreeBSD / OpenBSD", rs2.getString(3));
							monTypes +="FreeBSD / OpenBSD','";
						}else{
							memids.put(rs2.getString(1),rs2.getString(3));
							monTypes +=rs2.getString(1)+"','";
						}
						attIds +=rs2.getString(3)+",";
					}
					if(rs2.getString(1).startsWith("HP-UX")){
						monTypes += "HP-UX / Tru64','";
					}
				}
				
				rs2.close();
				attIds +=winIds+hpIds;
				if(winIds.endsWith(",")){
					winIds = winIds.substring(0,winIds.length()-1);
					memids.put("Windows",winIds);
					monTypes += "Windows','";
				}
				if(hpIds.endsWith(",")){
					hpIds = hpIds.substring(0,hpIds.length()-1);
					memids.put("HP-UX / Tru64",hpIds);
				}
				if(monTypes.endsWith(",'")){
					monTypes =monTypes.substring(0,monTypes.length()-3);
				}
				if(attIds.endsWith(",")){
					attIds = attIds.substring(0,attIds.length()-1);
				}
			if(allservers != null && (String)allservers.get("Servers") != null && !((String)allservers.get("Servers")).trim().equals("")){
				memids.put((String) allservers.get("Servers"),attIds);
				
			}else{
				memids.put(monTypes, attIds);
			}
			rs2.close();
			attributeIdMap.put("memids",memids);
		}catch(Exception dbException){
			dbException.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs2);
		}	    
	}
    
    /**
     * JDK memory ids for 'memmb' attributes; the "all" key is always the joined type names.
     */
    private static void initJDKMemIds(){
		
		
		
		AMConnectionPool.getInstance();
		ResultSet rs3 = null;
		Hashtable jdkmemids= new Hashtable();
	
    try{
		String monTypes ="";
		String attIds  = "";
		String querycacheIds="select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID  from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ATTRIBUTE_SHORTNAME='memmb' order by RESOURCETYPE";
		rs3 = AMConnectionPool.executeQueryStmt(querycacheIds);
		while(rs3.next()){
			jdkmemids.put(rs3.getString(1),rs3.getString(3));
			monTypes +=rs3.getString(1)+"','";
			attIds +=rs3.getString(3)+",";
		}
		if(monTypes.endsWith(",'")){
			monTypes =monTypes.substring(0,monTypes.length()-3);
		}
		if(attIds.endsWith(",")){
			attIds = attIds.substring(0,attIds.length()-1);
		}
		rs3.close();
		jdkmemids.put(monTypes,attIds);
		attributeIdMap.put("jdkmemids",jdkmemids);
		
	}catch(Exception dbException){
		dbException.printStackTrace();
	}finally{
		AMConnectionPool.closeStatement(rs3);
	}	    
}
     
    /**
     * Disk ids from the two-level 'disk' lookup, grouped like initCPUIds.
     */
    private static void initDiskIds(){
		
		
		
		AMConnectionPool.getInstance();
		Hashtable diskids= new Hashtable();
		ResultSet rs6 = null;
		
		try{
			
			String monTypes ="";
			String attIds  = "";
			String winIds ="";
			String hpIds ="";
			String querydiskIds="select att.RESOURCETYPE,dep.PARENTID,parent,child from (select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='disk' and am.ATTRIBUTEID=amdep.CHILDID and ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
			rs6 = AMConnectionPool.executeQueryStmt(querydiskIds);
			while(rs6.next()){
				// Only HP-TRU64 is grouped under the HP label here. HP-UX rows keep their own type
				// key and add the combined label to the type names.
				if(rs6.getString(1).startsWith("Windows") || rs6.getString(1).startsWith("HP-TRU64")){
					if(rs6.getString(1).startsWith("Windows")){
						winIds+=rs6.getString(4)+",";	
					}else if(rs6.getString(1).startsWith("HP-")){
						hpIds+=rs6.getString(4)+",";	
						
					}
				}else{
					if(rs6.getString(1).startsWith("SUN")){
						diskids.put("Sun Solaris",rs6.getString(4));
						monTypes +="Sun Solaris','";
					}else if(rs6.getString(1).startsWith("FreeBSD")){
						diskids.put("FreeBSD / OpenBSD",rs6.getString(4));
						monTypes +="FreeBSD / OpenBSD','";
					}else if(rs6.getString(1).startsWith("AS400")){
						// AS400 types are keyed with the fixed id 711, while attIds receives the
						// row's own id.
						diskids.put("AS400/iSeries","711");
						monTypes +="AS400/iSeries','";
					}else{
						diskids.put(rs6.getString(1),rs6.getString(4));
						monTypes +=rs6.getString(1)+"','";
					}
					attIds +=rs6.getString(4)+",";
				}
				if(rs6.getString(1).startsWith("HP-UX")){
					monTypes += "HP-UX / Tru64','";
				}
			}
			attIds +=winIds+hpIds;
			if(winIds.endsWith(",")){
				winIds = winIds.substring(0,winIds.length()-1);
				diskids.put("Windows",winIds);
				monTypes += "Windows','";
			}
			if(hpIds.endsWith(",")){
				hpIds = hpIds.substring(0,hpIds.length()-1);
				diskids.put("HP-UX / Tru64",hpIds);
			}
			if(monTypes.endsWith(",'")){
				monTypes =monTypes.substring(0,monTypes.length()-3);
			}
			if(attIds.endsWith(",")){
				attIds = attIds.substring(0,attIds.length()-1);
			}
			if(allservers != null && (String)allservers.get("Servers") != null && !((String)allservers.get("Servers")).trim().equals("")){
				diskids.put((String) allservers.get("Servers"),attIds);
				
			}else{
				diskids.put(monTypes, attIds);
			}
			attributeIdMap.put("diskids",diskids);
			
		}catch(Exception dbException){
			dbException.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs6);
		}	    
	}
    
    /**
     * Throughput ids for APP-group types only.
     */
    private static void initThroughputIds(){
		
		
		
		AMConnectionPool.getInstance();
		ResultSet rs7 = null;
		Hashtable throughputids= new Hashtable();
		ArrayList throughput = new ArrayList();
	
    try{
		String monTypes ="";
		String attIds  = "";
		String querythroughputIds="select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID  from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE AND man.RESOURCEGROUP='APP' and ext.ATTRIBUTEID=att.ATTRIBUTEID and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ATTRIBUTE_SHORTNAME='throughput' order by RESOURCETYPE";
		rs7 = AMConnectionPool.executeQueryStmt(querythroughputIds);
		while(rs7.next()){
			throughputids.put(rs7.getString(1),rs7.getString(3));
			throughput.add(rs7.getString(1));
			monTypes +=rs7.getString(1)+"','";
			attIds +=rs7.getString(3)+",";
		}
		if(monTypes.endsWith(",'")){
			monTypes =monTypes.substring(0,monTypes.length()-3);
		}
		if(attIds.endsWith(",")){
			attIds = attIds.substring(0,attIds.length()-1);
		}
		if(allservers != null && (String)allservers.get("Application servers") != null && !((String)allservers.get("Application servers")).trim().equals("")){
			throughputids.put((String) allservers.get("Application servers"),attIds);
			throughput.add((String) allservers.get("Application servers"));
		}else{
			throughputids.put(monTypes,attIds);
		}
		rs7.close();
		attributeIdMap.put("throughputids",throughputids);
		displayDivmap.put("throughput",throughput);
	}catch(Exception dbException){
		dbException.printStackTrace();
	}finally{
		AMConnectionPool.closeStatement(rs7);
	}	    
}
   
    /**
     * Web application throughput ids from the two-level lookup, with OAS-OPMN-Process rows
     * reported under ORACLE-APP-server.
     */
    private static void initWebAppThroughputIds(){
		
		
		
		AMConnectionPool.getInstance();
		ResultSet rs8 = null;
		Hashtable webappthroughputids= new Hashtable();
		ArrayList webappthroughput = new ArrayList();
	
    try{
		String monTypes ="";
		String attIds  = "";
		String querywebthruIds="select att.RESOURCETYPE,dep.PARENTID,parent,child from (select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='webappthroughput' and am.ATTRIBUTEID=amdep.CHILDID and ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
		rs8 = AMConnectionPool.executeQueryStmt(querywebthruIds);
		while(rs8.next()){
			if(rs8.getString(1).equals("OAS-OPMN-Process")){
				webappthroughputids.put("ORACLE-APP-server",rs8.getString(4));
				webappthroughput.add("ORACLE-APP-server");
				monTypes +="ORACLE-APP-server','";
				attIds +=rs8.getString(4)+",";
			}else{
				webappthroughputids.put(rs8.getString(1),rs8.getString(4));
				webappthroughput.add(rs8.getString(1));
				monTypes +=rs8.getString(1)+"','";
				attIds +=rs8.getString(4)+",";
			}
		}
		        
		if(monTypes.endsWith(",'")){
			monTypes =monTypes.substring(0,monTypes.length()-3);
		}
		if(attIds.endsWith(",")){
			attIds = attIds.substring(0,attIds.length()-1);
		}
		if(allservers != null && (String)allservers.get("Application servers") != null && !((String)allservers.get("Application servers")).trim().equals("")){
			webappthroughputids.put((String) allservers.get("Application servers"),attIds);
			webappthroughput.add((String) allservers.get("Application servers"));
		}else{
			webappthroughputids.put(monTypes,attIds);
		}
		rs8.close();
		attributeIdMap.put("webappthroughputids",webappthroughputids);
		displayDivmap.put("webappthroughput",webappthroughput);
	}catch(Exception dbException){
		dbException.printStackTrace();
	}finally{
		AMConnectionPool.closeStatement(rs8);
	}	    
}
    
    /**
     * Operation execution-time ids keyed by type and by the "Web Services" list.
     */
    private static void initOperationResTimeIds(){
		
		
		
		AMConnectionPool.getInstance();
		ResultSet rs9 = null;
		Hashtable operationrestimeids= new Hashtable();
	
    try{
		String monTypes ="";
		String attIds  = "";
		String queryoperresIds="select att.RESOURCETYPE,dep.PARENTID,parent,child from (select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='operationExecutionTime' and am.ATTRIBUTEID=amdep.CHILDID and ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
		rs9 = AMConnectionPool.executeQueryStmt(queryoperresIds);
		while(rs9.next()){
			operationrestimeids.put(rs9.getString(1),rs9.getString(4));
			monTypes +=rs9.getString(1)+"','";
			attIds +=rs9.getString(4)+",";
		}
		if(monTypes.endsWith(",'")){
			monTypes =monTypes.substring(0,monTypes.length()-3);
		}
		if(attIds.endsWith(",")){
			attIds = attIds.substring(0,attIds.length()-1);
		}
		if(allservers != null && (String)allservers.get("Web Services") != null && !((String)allservers.get("Web Services")).trim().equals("")){
			operationrestimeids.put((String) allservers.get("Web Services"),attIds);
				}else{
			operationrestimeids.put(monTypes,attIds);
		}
		rs9.close();
		attributeIdMap.put("operationrestimeids",operationrestimeids);
	}catch(Exception dbException){
		dbException.printStackTrace();
	}finally{
		AMConnectionPool.closeStatement(rs9);
	}	    
}
    
    /**
     * A single fixed mapping.
     */
    private static void initConnectionTimeIds(){
		
		
		
		Hashtable connectiontimeids= new Hashtable();
		
				connectiontimeids.put("JDK1.5","3602");
				attributeIdMap.put("connectiontimeids",connectiontimeids);
	}
    
 /**
  * SAP ids are fixed rather than queried. Each map has the ERP list as one key and a type as
  * another.
  */
 private static void initSAPIds(){
		
		
		
		
		Hashtable sapcpuids= new Hashtable();
		Hashtable sapmemids= new Hashtable();
		Hashtable sapdiskids= new Hashtable();
		Hashtable sappageinids= new Hashtable();
		Hashtable sappageoutids= new Hashtable();
		Hashtable sapbackgroundids= new Hashtable();
		Hashtable sapspoolids= new Hashtable();
		Hashtable sapenqids= new Hashtable();
		Hashtable sapdrestimeids= new Hashtable();
		Hashtable sapccmscontimeids= new Hashtable();
		
		// The default ERP list, used when initComboxBox has not stored one.
		String erpServers = "OracleEBS','SAP','SAP-CCMS";
		if(allservers != null && (String)allservers.get("ERP Servers") != null && !((String)allservers.get("ERP Servers")).trim().equals("")){
			erpServers = (String) allservers.get("ERP Servers");
		}
		
		sapcpuids.put(erpServers,"3757");
		sapmemids.put(erpServers,"3754");
		sapdiskids.put(erpServers,"3758");
		sappageinids.put(erpServers,"3751");
		sappageoutids.put(erpServers,"3752");
		sapbackgroundids.put(erpServers,"3709");
		sapspoolids.put(erpServers,"3749");
		sapenqids.put(erpServers,"3731");
		sapdrestimeids.put(erpServers,"3734");
		sapccmscontimeids.put(erpServers,"4002");
		sapcpuids.put("SAP","3757");
		sapmemids.put("SAP","3754");
		sapdiskids.put("SAP","3758");
		sappageinids.put("SAP","3751");
		sappageoutids.put("SAP","3752");
		sapbackgroundids.put("SAP","3709");
		sapspoolids.put("SAP","3749");
		sapenqids.put("SAP","3731");
		sapdrestimeids.put("SAP","3734");
		// The CCMS connection-time map is keyed by "SAP-CCMS", not "SAP".
		sapccmscontimeids.put("SAP-CCMS","4002");
		attributeIdMap.put("sapcpuids",sapcpuids);
		attributeIdMap.put("sapmemids",sapmemids);
		attributeIdMap.put("sapdiskids",sapdiskids);
		attributeIdMap.put("sappageinids",sappageinids);
		attributeIdMap.put("sappageoutids",sappageoutids);
		attributeIdMap.put("sapbackgroundids",sapbackgroundids);
		attributeIdMap.put("sapspoolids",sapspoolids);
		attributeIdMap.put("sapenqids",sapenqids);
		attributeIdMap.put("sapdrestimeids",sapdrestimeids);
		attributeIdMap.put("sapccmscontimeids",sapccmscontimeids);
		
		}
	
		/**
		 * @return the repoEnabledAttribs
		 */
		public static ArrayList getRepoEnabledAttribs() {
			// Reloads whenever the list is empty, so an empty database result means a query on
			// every call.
			if (repoEnabledAttribs == null || repoEnabledAttribs.isEmpty()) {
				repoEnabledAttribs = getReportEnabledAttributes();
			}
			return repoEnabledAttribs;
		}
		
		/**
		* @return <code>true</code> if attribsForResType is not <code>null</code>, otherwise <code>false</code>
		*/
		public static boolean isAttribsForResTypeSet() {
			boolean retValue = false;
			if (attribsForResType != null) {
				retValue = true;
			}
			
			return retValue;
		}
		/**
		 * @param restype the resource type, or "type#resourceid" for query and custom monitors
		 * @return the attribute list for the resource type
		 */
		public static List getAttribsForResType(String restype) {
			// Dispatches on the form of restype. "ApplogQueryMonitor#id" is checked first because
			// it also contains "QueryMonitor#". Per-resource "type#resid" forms are queried on
			// every call and their result stored. Plain types are served from the cache after the
			// first query.
			List attList = new ArrayList();
			String resid = null;
			List temp = new ArrayList();
				try {
					if (restype.startsWith("ApplogQueryMonitor#")) {
						String[] temp1 = restype.split("#");
						resid = temp1[1];
						
						temp = getAttributesForApplogQueryMonitor(resid);
						attribsForResType.put(restype, temp);
						attList = temp;
					} else if (restype.contains("QueryMonitor#")) {
						String[] temp1 = restype.split("#");
						resid = temp1[1];
						if (restype.contains("QueryMonitor")) {
							temp = getAttributesForQuerymonitor(resid);
							attribsForResType.put(restype, temp);
							attList = temp;
						}
					} else if (restype.contains("SNMP#") || restype.contains("SAP-CCMS#") || restype.contains("Web Service#") || restype.contains("RESTAPIMonitor#")) {
						String[] temp1 = restype.split("#");
						resid = temp1[1];
						temp = getCustomAttributeList(resid, temp1[0]);
						attribsForResType.put(restype, temp);
						attList = temp;

					} else {
						// Plain types use the default flags of getAttributesForResourcetype.
						if (attribsForResType.get(restype) != null) {
							attList = (List) attribsForResType.get(restype);
						} else {
							temp = getAttributesForResourcetype(restype);
							attribsForResType.put(restype, temp);
							attList = temp;
						}

					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				return attList;
		
			
		}


	/**
	 * Recursively resolves the resource type for parent attributes, walking up the attribute hierarchy for child types.
	 *
	 * @param selectedType the currently selected resource (attribute) type
	 * @param attributeid the attribute id used to look up the parent attribute
	 * @return the resolved parent attribute resource type
	 */
	public static String getParentAttribResType(String selectedType, String attributeid) throws Exception {
		try {
			// Only child table types (ending in "_ROW") with a non-empty child attribute id climb
			// the hierarchy.
			if (selectedType != null && selectedType.endsWith("_ROW") && !"".equals(attributeid) && DBUtil.isChildType(attributeid)) {
				String parentAttId = ReportDataUtilities.getParentAttributeID(attributeid);
				// Index 5 of the attribute details is read as the resource type.
				String aid[] = (parentAttId != null) ? DBUtil.getAttributeDetails(parentAttId) : DBUtil.getAttributeDetails(attributeid);
				selectedType = aid[5];
				// Keeps climbing while the parent is itself a "_ROW" type.
				if (selectedType != null && selectedType.endsWith("_ROW")) {
					selectedType = getParentAttribResType(selectedType, parentAttId);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return selectedType;
	}

	/**
	 * Fetches the list of custom report attributes for the given resource and monitor type.
	 *
	 * @param resid the resource id of the custom monitor
	 * @param type the monitor type whose custom attributes should be listed
	 * @return the list of custom attributes formatted as attribute id and display name
	 */
	public static List getCustomAttributeList(String resid, String type) {
		List attList = new ArrayList();
		ResultSet rs = null;
		String query = null;
		// type may hold comma-separated types for the queries with placeholders.
		String types[] = type.split(",");
		PreparedStatement ps = null;
		try {
			// Each query lists the attributes mapped to the resource plus a fixed extra: 4002 for
			// SAP-CCMS, 1752 for SNMP, 3506 for Web Service, and every RESTAPIMonitor attribute
			// with an id below 10000000.
			if (type.equals("SAP-CCMS")) {
				query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING,AM_CAM_DC_GROUPS.GROUPNAME from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT,AM_CAM_DC_ATTRIBUTES,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID and AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and  AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and (AM_ATTRIBUTES.ATTRIBUTEID IN (SELECT ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=" + Long.parseLong(resid) + ") OR AM_ATTRIBUTES.ATTRIBUTEID=4002) and AM_ATTRIBUTES.resourcetype " + DBQueryUtil.getInPreparedStmt(types.length) + " and AM_ATTRIBUTES.TYPE < 3 AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 AND AM_ATTRIBUTES.ATTRIBUTE not in ('Availability') union select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING,null from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where  AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.ATTRIBUTEID=4002";
			} else if (type.equals("SNMP")) {
				query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and (AM_ATTRIBUTES.ATTRIBUTEID IN (SELECT ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=" + Long.parseLong(resid) + ") OR AM_ATTRIBUTES.ATTRIBUTEID=1752) and AM_ATTRIBUTES.resourcetype " + DBQueryUtil.getInPreparedStmt(types.length) + " and AM_ATTRIBUTES.TYPE < 3 AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 AND AM_ATTRIBUTES.ATTRIBUTE not in ('Availability')";
			} else if (type.equals("Web Service")) {
				query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and (AM_ATTRIBUTES.ATTRIBUTEID IN (SELECT ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=" + Long.parseLong(resid) + ") OR AM_ATTRIBUTES.ATTRIBUTEID=3506) and AM_ATTRIBUTES.resourcetype in ('Web_Service_Operation') and AM_ATTRIBUTES.TYPE < 3 AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 AND AM_ATTRIBUTES.ATTRIBUTE not in ('Availability')";
			} else if (type.equals("RESTAPIMonitor")) {
				query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and (AM_ATTRIBUTES.ATTRIBUTEID IN (SELECT ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=" + Long.parseLong(resid) + ") OR AM_ATTRIBUTES.ATTRIBUTEID in (select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='RESTAPIMonitor' and ATTRIBUTEID< 10000000)) and AM_ATTRIBUTES.resourcetype in ('RESTAPIMonitor') and AM_ATTRIBUTES.TYPE < 3 AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 AND AM_ATTRIBUTES.ATTRIBUTE not in ('Availability')";
			}
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				// Only the SAP-CCMS and SNMP queries have placeholders.
				if (query.contains("?")) {
					for (int i = 0; i < types.length; i++) {
						ps.setString(i + 1, types[i]);
					}
				}
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					if ("Health".equals(rs.getString("DISPLAYNAME"))) //to hide the Health column in Custom report
					{
						continue;
					}
					String aid = rs.getString("ATTRIBUTEID");
					String aname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
					String unit = FormatUtil.getString(rs.getString("UNITS"));
					String groupName = "";
					if (type.equals("SAP-CCMS")) {
						groupName = rs.getString("GROUPNAME");
					}
					// A unit takes precedence over the group name, as in
					// getAttributesForResourcetype.
					if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)) {
						attList.add(aid + "#" + aname + " " + FormatUtil.getString("in") + " " + unit);
					} else if (groupName != null && !"".equals(groupName)) {
						attList.add(aid + "#" + aname + " " + "(" + rs.getString("GROUPNAME") + ")");
					} else {
						attList.add(aid + "#" + aname);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
				AMConnectionPool.closePreparedStatement(ps);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return attList;
	}




	/**
	 * Returns a HashMap containing monitor-group names and their child monitors.
	 *
	 * @return {@link HashMap} - HashMap containing Group Name and ChildMonitors
	 */

	public static HashMap getMonitorGroups() {
		// No custom-field filter and no user restriction.
		return getMonitorGroups(false, null);
	}

	/**
	 * Returns a HashMap containing application group names and their children based on the query condition.
	 *
	 * @param customfield flag indicating whether custom fields are involved
	 * @param queryCondition map containing the query condition parameters
	 * @return {@link HashMap} - containing the grouplist and the childlist of each group
	 */

	public static HashMap getMonitorGroups(boolean customfield, HashMap<String, String> queryCondition) {
		return getMonitorGroups(customfield, queryCondition, null);
	}

	/**
	 * Returns a HashMap containing application group names and their children based on the query condition.
	 *
	 * @param customfield flag indicating whether custom fields are involved
	 * @param queryCondition map containing the query condition parameters
	 * @param request the servlet request used to check user privileges
	 * @return {@link HashMap} - containing the grouplist and the childlist of each group
	 */

	public static HashMap getMonitorGroups(boolean customfield, HashMap<String, String> queryCondition,HttpServletRequest request) {
		// Returns "grouplist" rows [resource name, display name, group TYPE, "-1", "-1", "-1", id,
		// "HAI", unmanaged marker, action status]. It also returns "childlist", which maps a group
		// id to child rows [id, name, type, image path, short name, unmanaged marker, action
		// status], subgroups before monitors. Groups without children have no childlist key.
		ArrayList grouplist = new ArrayList();
		HashMap m = new HashMap();
		PreparedStatement ps = null;
		try {
			String customcondition = "";
			String datatable = "";
			// Custom-field mode joins the given table on HAID and appends qryCon.
			if (customfield) {
				datatable = queryCondition.get("groupTable");
				String qrycon = queryCondition.get("qryCon");
				customcondition = "and " + datatable + ".RESOURCEID=AM_HOLISTICAPPLICATION.HAID " + qrycon;
				datatable = "," + datatable;
			}
			String privalagedcondition = "";
			if (queryCondition != null && queryCondition.get("privelagedCondition") != null) {
				privalagedcondition = queryCondition.get("privelagedCondition");
			}
			String adminServerMGOnly = "";
			if (queryCondition != null && queryCondition.get("adminServer") != null) {
				adminServerMGOnly = queryCondition.get("adminServer");
			}
			String removeVMMG = "";
			if (queryCondition != null && queryCondition.get("removeVMMG") != null) {
				removeVMMG = queryCondition.get("removeVMMG");
			}
			ArrayList MonitorsinMGs = new ArrayList();
			ArrayList list = new ArrayList(5);
			String query = null;
			// Privileged users see only their own groups: through the user-resource table when
			// that is enabled, otherwise through their resource identity list.
			if (request != null && Constants.isPrivilegedUser(request)) {
				if (Constants.isUserResourceEnabled()) {
					String loginUserid = AMSecurityUtil.parseLongtoStr(Constants.getLoginUserid(request));
					query = "select  A1.RESOURCENAME,A1.DISPLAYNAME,child.ACTIONSTATUS as childactionstatus,'-1','-1','-1',AM_HOLISTICAPPLICATION.HAID,AM_UnManagedNodes.resid,AM_PARENTCHILDMAPPER.CHILDID,child.DISPLAYNAME  as test,child.TYPE,A1.ACTIONSTATUS, AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME,secondunmanage.resid,AM_HOLISTICAPPLICATION.TYPE from AM_USERRESOURCESTABLE,AM_ManagedObject as A1 " + datatable + " ,AM_HOLISTICAPPLICATION left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_HOLISTICAPPLICATION.HAID  left outer join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID left outer join AM_ManagedObject as child on child.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_UnManagedNodes as secondunmanage on secondunmanage.resid=child.RESOURCEID left outer join AM_ManagedResourceType  on AM_ManagedResourceType.RESOURCETYPE=child.TYPE where AM_HOLISTICAPPLICATION.HAID=A1.RESOURCEID and AM_USERRESOURCESTABLE.RESOURCEID=A1.RESOURCEID AND AM_USERRESOURCESTABLE.USERID=" + loginUserid + " " + privalagedcondition + customcondition + adminServerMGOnly + removeVMMG + " order by A1.DISPLAYNAME,child.DISPLAYNAME";
				} else {
					Vector resids = Constants.getResourceIdentity(request.getRemoteUser());
					query = "select  A1.RESOURCENAME,A1.DISPLAYNAME,child.ACTIONSTATUS as childactionstatus,'-1','-1','-1',AM_HOLISTICAPPLICATION.HAID,AM_UnManagedNodes.resid,AM_PARENTCHILDMAPPER.CHILDID,child.DISPLAYNAME  as test,child.TYPE,A1.ACTIONSTATUS, AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME,secondunmanage.resid,AM_HOLISTICAPPLICATION.TYPE from AM_ManagedObject as A1 " + datatable + " ,AM_HOLISTICAPPLICATION left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_HOLISTICAPPLICATION.HAID  left outer join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID left outer join AM_ManagedObject as child on child.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_UnManagedNodes as secondunmanage on secondunmanage.resid=child.RESOURCEID left outer join AM_ManagedResourceType  on AM_ManagedResourceType.RESOURCETYPE=child.TYPE where AM_HOLISTICAPPLICATION.HAID=A1.RESOURCEID and " + DBUtil.getCondition("A1.RESOURCEID", resids) + " " + privalagedcondition + customcondition + adminServerMGOnly + removeVMMG + "  order by A1.DISPLAYNAME,child.DISPLAYNAME";
				}
			} else {
				// All other users see every group.
				query = "select  A1.RESOURCENAME,A1.DISPLAYNAME,child.ACTIONSTATUS as childactionstatus,'-1','-1','-1',AM_HOLISTICAPPLICATION.HAID,AM_UnManagedNodes.resid,AM_PARENTCHILDMAPPER.CHILDID,child.DISPLAYNAME  as test,child.TYPE,A1.ACTIONSTATUS, AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME,secondunmanage.resid,AM_HOLISTICAPPLICATION.TYPE from AM_ManagedObject as A1 " + datatable + " ,AM_HOLISTICAPPLICATION left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_HOLISTICAPPLICATION.HAID  left outer join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID left outer join AM_ManagedObject as child on child.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_UnManagedNodes as secondunmanage on secondunmanage.resid=child.RESOURCEID left outer join AM_ManagedResourceType  on AM_ManagedResourceType.RESOURCETYPE=child.TYPE where AM_HOLISTICAPPLICATION.HAID=A1.RESOURCEID " + privalagedcondition + customcondition + adminServerMGOnly + removeVMMG + "  order by A1.DISPLAYNAME,child.DISPLAYNAME";
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			// The custom-field value is bound to the first placeholder, so the added conditions
			// must contain exactly that one.
			if (queryCondition != null && queryCondition.containsKey("customFieldDataType")) {
				String customFieldValue = queryCondition.get("customFieldValue");
				String customFieldDataType = queryCondition.get("customFieldDataType");
				MyFields.preparedStatementDynamicColumnSetter(ps, 1, customFieldDataType, customFieldValue);
			}
			list = DBUtil.getRows(query, ps);
			Hashtable childMOs = new Hashtable();
			Hashtable childMOsforMG = new Hashtable();
			// The query returns one row per group and child, ordered by group name and then child
			// name. A group without children still returns one row with null child columns.
			for (int j = 0; j < list.size(); j++) {
				ArrayList singlerow = (ArrayList) list.get(j);
				String resourcename = (String) singlerow.get(0);
				String displayname = (String) singlerow.get(1);
				String childactionstatus = (String) singlerow.get(2);

				String owner = (String) singlerow.get(3);
				String CREATIONDATE = (String) singlerow.get(4);
				String MODIFIEDDATE = (String) singlerow.get(5);

				String MGresourceid = (String) singlerow.get(6);
				String unmanagednodes = (String) singlerow.get(7);
				String childid = (String) singlerow.get(8);

				String childname = (String) singlerow.get(9);
				String childtype = (String) singlerow.get(10);
				String MGactionstatus = (String) singlerow.get(11);
				String imagepath = (String) singlerow.get(12);
				String shortname = (String) singlerow.get(13);
				String unmanageChildmos = (String) singlerow.get(14);
				String MGType = (String) singlerow.get(15);
				MonitorsinMGs.add(childid);
				// The first row of a group creates its grouplist entry and starts its child list.
				// Subgroups go into childMOsforMG and monitors into childMOs; a childless row
				// leaves an empty list in childMOs.
				if (!childMOs.containsKey(MGresourceid) && !childMOsforMG.containsKey(MGresourceid)) {

					ArrayList childmo1 = new ArrayList();
					ArrayList singrow = new ArrayList();
					if (childid != null && !childid.equalsIgnoreCase("null") && childtype != null) {
						singrow.add(childid);
						singrow.add(childname);
						singrow.add(childtype);
						singrow.add(imagepath);
						singrow.add(shortname);
						singrow.add(unmanageChildmos);
						singrow.add(childactionstatus);
						childmo1.add(singrow);
						if (childtype.equals("HAI")) {
							childMOsforMG.put(MGresourceid, childmo1);
						} else {
							childMOs.put(MGresourceid, childmo1);
						}
					} else {
						ArrayList dummylist = new ArrayList();
						childMOs.put(MGresourceid, dummylist);
					}
					ArrayList singlemonitorgroup = new ArrayList();
					singlemonitorgroup.add(resourcename);
					singlemonitorgroup.add(displayname);
					singlemonitorgroup.add(MGType);
					singlemonitorgroup.add(owner);
					singlemonitorgroup.add(CREATIONDATE);
					singlemonitorgroup.add(MODIFIEDDATE);
					singlemonitorgroup.add(MGresourceid);
					singlemonitorgroup.add("HAI");
					singlemonitorgroup.add(unmanagednodes);
					singlemonitorgroup.add(MGactionstatus);
					grouplist.add(singlemonitorgroup);
				}

				else {

					// Later rows of the same group append their child to the matching list,
					// creating the list if needed.
					ArrayList childmo = null;
					if (childtype != null) {
						if (childtype.equals("HAI")) {
							if (childMOsforMG.get(MGresourceid) != null) {
								childmo = (ArrayList) childMOsforMG.get(MGresourceid);
							} else {
								childmo = new ArrayList();
								childMOsforMG.put(MGresourceid, childmo);
							}
						} else {
							if (childMOs.get(MGresourceid) != null) {
								childmo = (ArrayList) childMOs.get(MGresourceid);
							} else {
								childmo = new ArrayList();
								childMOs.put(MGresourceid, childmo);
							}
						}
						ArrayList singrow = new ArrayList();
						if (childid != null && !childid.equalsIgnoreCase("null") && childmo != null) {
							singrow.add(childid);
							singrow.add(childname);
							singrow.add(childtype);
							singrow.add(imagepath);
							singrow.add(shortname);
							singrow.add(unmanageChildmos);
							singrow.add(childactionstatus);
							childmo.add(singrow);
						}

					}
				}

			}

			Hashtable childlist = new Hashtable();
			try {
				for (int k = 0; k < grouplist.size(); k++) {
					ArrayList singlerow = (ArrayList) grouplist.get(k);
					String tempid = (String) singlerow.get(6);
					ArrayList mosinOrder = new ArrayList();
					// Monitors are appended to the stored subgroup list itself, so that list is
					// changed in place.
					if (childMOsforMG.get(tempid) != null) {
						mosinOrder = (ArrayList) childMOsforMG.get(tempid);
					}
					if (childMOs.get(tempid) != null) {
						ArrayList monitors = (ArrayList) childMOs.get(tempid);
						for (int w = 0; w < monitors.size(); w++) {
							mosinOrder.add(monitors.get(w));
						}
					}
					if (mosinOrder != null && mosinOrder.size() > 0) {
						childlist.put(tempid, mosinOrder);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			m.put("grouplist", grouplist);
			m.put("childlist", childlist);
		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure the map may lack both keys.
			return m;
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return m;
	}

		/**
		 * Ids of the report-enabled attributes mapped to the script, plus the attributes of the
		 * script's tables.
		 */
		public static List getAttributesForScript(String scriptID){
		
		List attList = new ArrayList();
		
		ResultSet rs = null;
		String query = null;
		
		try{
			long scriptid = AMSecurityUtil.parseLong(scriptID);
			query = "select ATTRIBUTEID from AM_Script_Resource_Attributes_Mapper where RESOURCEID="+scriptid+" and REPORTS='1'"+
			" UNION "+
			"select cat.ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES as cat,AM_SCRIPT_TABLES as st where st.SCRIPTID="+scriptid+" and st.TABLEID=cat.GROUPID";

			rs  = AMConnectionPool.executeQueryStmt(query);
								
			while(rs.next()){
				attList.add(rs.getString("ATTRIBUTEID"));
			}//end of while.
		}//end of try...
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
				try{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
		}
							
		return attList;
	}	
        /**
         * First-level entries come from every QueryMonitor attribute, not only this resource's.
         * The Health row's id then finds the child Health attributes mapped to this resource, and
         * their non-Health children with TYPE other than 3 are appended as "id#label (type)". With
         * several Health rows the last id wins.
         */
        public static List getAttributesForQuerymonitor(String resid){		
		List attList = new ArrayList();	
		ResultSet rs = null;
		String query = null;
		String healthid=null;
			try{
				
                                query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID " +
                                         "and AM_ATTRIBUTES.resourcetype in ('QueryMonitor') " +
                                         "and AM_ATTRIBUTES.TYPE < 3 " +
                                         "AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 " +
                                         "AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 " +
                                         "AND AM_ATTRIBUTES.ATTRIBUTE not in ('Availability') ";
       			ArrayList result = new ArrayList();
                        try {
                                rs  = AMConnectionPool.executeQueryStmt(query);
                                String aname = null;
                                String aid = null;
                                String unit = null;
                                while(rs.next()){
                                  if("Health".equals(rs.getString("DISPLAYNAME"))){
                                      healthid = rs.getString("ATTRIBUTEID");
                                  }else{
                                    aid = rs.getString("ATTRIBUTEID");
                                    aname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
                                    unit = FormatUtil.getString(rs.getString("UNITS"));
                                    if(unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
                                              attList.add(aid+"#"+aname+" "+FormatUtil.getString("in")+" "+unit);
                                    }else{
                                              attList.add(aid+"#"+aname);
                                    }
                                  }
                                }
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                            }
                            finally{
                                    if(rs != null){
                                        AMConnectionPool.closeStatement(rs);
                                    }
                            }
                        if(healthid!=null){
                            ArrayList a1 = new ArrayList();                          
                            Vector v = new Vector();
                            try {
                                    // AM_RCAMAPPER limits the children to those belonging to
                                    // resid.
                                    query = "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY, AM_RCAMAPPER where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in ("+AMSecurityUtil.parseLong(healthid)+")  and ATTRIBUTEID not in (2201)  and ATTRIBUTE  in ('Health') and AM_RCAMAPPER.PARENTRESOURCEID="+Long.parseLong(resid)+" and AM_ATTRIBUTESDEPENDENCY.CHILDID=AM_RCAMAPPER.CHILD_RESOURCEATTRIBUTEMAPPERID group by ATTRIBUTEID,RESOURCETYPE";
                                    rs  = AMConnectionPool.executeQueryStmt(query);
                                    while(rs.next()){
                                                    v.add(String.valueOf(rs.getLong("ATTRIBUTEID")));
                                    }
                            }
                            catch(Exception ex){
                                    ex.printStackTrace();
                            }
                            finally{
                                   if(rs != null){
                                        AMConnectionPool.closeStatement(rs);
                                     }
                            }
                            try {
                                        String query1 = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+ DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid",v) +" and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.attributeid and AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2  and ATTRIBUTE not in ('Availability','Health') and AM_ATTRIBUTES.TYPE<>3";
                                        rs  = AMConnectionPool.executeQueryStmt(query1);
                                        String attid = null;
                                        String restype = null;
                                        String disname = null;
                                        String unit = null;
                                        String aname = null;
                                        while(rs.next()){
                                                    attid = rs.getString("ATTRIBUTEID");
                                                    restype = FormatUtil.getString(rs.getString("RESOURCETYPE"));
                                                    disname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
                                                    unit = FormatUtil.getString(rs.getString("UNITS"));                        
                                                    aname = disname+" ("+restype+")";
                                                    if(unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
                                                            aname = disname+" "+FormatUtil.getString("in")+" "+unit+" ("+restype+")";
                                                    }
                                                    a1.add(attid+"#"+aname);
                                        }                                    
                                       
                             }
                            catch(Exception ex){
                                    ex.printStackTrace();
                            }
                            finally{
                               AMConnectionPool.closeResultSet(rs);
                            }
                            for(int i=0; i<a1.size();i++){
                                attList.add(a1.get(i).toString());
                            }    
                   }                                 
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return attList;
	}
        
        /**
         * First lists every attribute of the ApplogQueryMonitor types, then the attributes of
         * script resid's tables. The second group is labelled with the type in parentheses before
         * the unit, for example "7#Rows (T) in count".
         */
        public static List getAttributesForApplogQueryMonitor(String resid){		
		List attList = new ArrayList();	
		ResultSet rs = null;
		String query = null;
			try{
                                	query = 	"select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID " +
										"and AM_ATTRIBUTES.resourcetype LIKE 'ApplogQueryMonitor%' " +
										"and AM_ATTRIBUTES.TYPE < 3 " +
                                        "and AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 " +
										"and AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 " +
										"and AM_ATTRIBUTES.ATTRIBUTE not in ('Availability','Health')";
							try{
								rs  = AMConnectionPool.executeQueryStmt(query);
								
                               String aid = null;
								String aname = null;
								String unit = null;
								while(rs.next()){
									aid = rs.getString("ATTRIBUTEID");
									aname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
									unit = FormatUtil.getString(rs.getString("UNITS"));
										if(unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
												attList.add(aid+"#"+aname+" "+FormatUtil.getString("in")+" "+unit);
										}else{
												attList.add(aid+"#"+aname);
										}
								}
							}
							catch(Exception ex){
								ex.printStackTrace();
							}
							finally{
        					if(rs != null){
					    		AMConnectionPool.closeStatement(rs);
                rs = null;
                }
        				}
			
									query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS from AM_ATTRIBUTES,AM_CAM_DC_ATTRIBUTES,AM_SCRIPT_TABLES,AM_ATTRIBUTES_EXT where AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_SCRIPT_TABLES.TABLEID and AM_SCRIPT_TABLES.SCRIPTID="+Long.parseLong(resid)+
                " and AM_ATTRIBUTES.TYPE < 3 " +
                 "and AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 " +
                 "and AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 " +
									"and AM_ATTRIBUTES.ATTRIBUTE not in ('Availability','Health')";
							try{
								rs  = AMConnectionPool.executeQueryStmt(query);
								String aid = null;
								String aname = null;
								String unit = null;
                                String restype = null;
                                String displayName;
								while(rs.next()){
									aid = rs.getString("ATTRIBUTEID");
									aname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
									unit = FormatUtil.getString(rs.getString("UNITS"));
                                    restype = FormatUtil.getString(rs.getString("RESOURCETYPE"));
                                                                        displayName = aname + " " + "(" + restype + ")";
										if(unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
												attList.add(aid+"#"+displayName+" "+FormatUtil.getString("in")+" "+unit);
										}else{
												attList.add(aid+"#"+displayName);
										}
								}
							}
							catch(Exception ex){
								ex.printStackTrace();
							}
							finally{
							     if(rs != null){
								   AMConnectionPool.closeStatement(rs);
                             }
						    }
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return attList;
	}
	
	/**
	 * To get the report start and end time for each report type.
	 * @param reportId
	 * @return String[]
	 */
        public static String[] getTimeForRoid(String reportId){
		// Returns [start, end] as millisecond strings. Ids other than 1 to 8, 12 and 13 leave
		// start_time null, so toString throws.
		int hrToMs = 3600000;	
		// A non-numeric reportId throws NumberFormatException to the caller.
		int roId = Integer.parseInt(reportId);
		Long start_time = null;
		Date end_date = new Date(System.currentTimeMillis());
		Long end_time = end_date.getTime();
	
		if(roId==1){//Last 12 hours
			start_time = end_time - 12*hrToMs;	
		}
		else if(roId==12){//Last 6 hours
			start_time = end_time - 6*hrToMs;// Will give last 6hours i.e. from current time to 6 hours before.
		}
		else if(roId==13){//Last 1 hour
			start_time = end_time - 1*hrToMs;// Will give last 1 hour i.e. from current time to 1 hour before.
		}
		else if(roId==2){////Last 24 Hours 
			start_time = end_time - 24*hrToMs;// Will give last 24hours i.e. from current time to yesterday same time.
		}
                else if(roId==3){////Today 
			start_time =  getTodayStartDate().getTime();
		}
		else if(roId==4){//Yesterday 
			// Yesterday ends at today's start and covers the 24 hours before it.
			end_time =  getTodayStartDate().getTime();
			start_time = end_time - 24*hrToMs;
		}
		else if(roId==5){//Last 7 Days
			// 168 hours is 7 days: 168 * 3600000 = 604800000 ms, which still fits in an int.
			start_time = end_time - 168*hrToMs;
		}
		else if(roId==6){
			// Computed in long, because 720 * 3600000 = 2592000000 is above the int maximum of
			// 2147483647 and an int product would overflow.
			long val1 = 30*24;
			long val2 =  val1 * hrToMs;
			start_time = end_time - val2 ;// Will give last 30*24hours i.e. from current time to 30 days before.
		}
		else if(roId==7){// This Week
			Date from_date = new Date();
			// getDay is 0 for Sunday, so the week starts on Sunday. The time of day is kept, so
			// the start is the current clock time on that Sunday, not midnight.
			from_date.setDate(from_date.getDate() - from_date.getDay());
			start_time = from_date.getTime();
		}
		else if(roId==8){//This Month
			Date from_date = new Date();
			// Day 1 of the month at the current clock time.
			from_date.setDate(1);
			start_time = from_date.getTime();
		}
		
		String[] ar = new String[2];
		ar[0]=start_time.toString();
		ar[1]=end_time.toString();
		
		return ar;
	}
	
	/**
	 * Midnight of today in local time. Milliseconds are not cleared, so up to 999 ms remain.
	 */
	public static Date getTodayStartDate(){
		Date today_st_date = new Date();
		today_st_date.setHours(0);
		today_st_date.setMinutes(0);
		today_st_date.setSeconds(0);
		return today_st_date;
	}	
	
	/**
	 *	To get all the existing attribute IDs for resource with a particular type.
	 * @param restype
	 * @return List
	 */
	public static List getAttributeIDsforResType(String restype){
		
		List attList = new ArrayList();
		
		ResultSet rs = null;
		// Single quotes in the type are doubled, and TYPE 1 and 2 are left out.
		String query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='"+(restype != null ? restype.replace("'", "''") : null)+"' and TYPE not in (1,2)";
		
		try{
			rs  = AMConnectionPool.executeQueryStmt(query);
								
			while(rs.next()){
				attList.add(rs.getString("ATTRIBUTEID"));
			}//end of while.
		}//end of try...
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
				try{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
		}
							
		return attList;
	}
	/**
	 * Adds the custom monitor types (except file and directory) to the schedule report list
	 * and appends them to allForSchedule.
	 * @param scheduleRepList
	 * @param allForSchedule
	 */
		
	public static void getCustomMonitors(ArrayList scheduleRepList,StringBuilder allForSchedule){
		// Adds two tables to the schedule list: a "Custom Monitors" label mapped to the joined CAM
		// types, and display names mapped to types. Each type is also appended to allForSchedule
		// with a trailing "','". File and directory types are skipped.
		ResultSet rs = null;
                StringBuilder categoryServers = new StringBuilder();
		String query = "select distinct(man.RESOURCETYPE),man.DISPLAYNAME  from AM_ManagedResourceType man where RESOURCEGROUP='CAM' order by RESOURCETYPE";
		Properties servers = new Properties();
                Properties cusServers = new Properties();
                try{
			rs  = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
                            if(!(rs.getString(1).equals("file") || rs.getString(1).equals("directory"))){
                                categoryServers.append(rs.getString(1));
                                categoryServers.append("','");
                                servers.setProperty(FormatUtil.getString(rs.getString(2)),rs.getString(1));
                                allForSchedule.append(rs.getString(1));
                                allForSchedule.append("','");
				}
                        }
                            if(categoryServers.toString().endsWith(",'")){
                                    categoryServers.delete(categoryServers.length()-3, categoryServers.length());
                            }
                        cusServers.setProperty(FormatUtil.getString("Custom Monitors"),categoryServers.toString());
                        scheduleRepList.add(cusServers);
                        scheduleRepList.add(servers);
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
				try{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
		}
	}
	/**
	 * This method is to retrieve name of newly created custom monitors 
	 * @return ArrayList
	 */
	public static ArrayList getNewCustomMonitorNames(){
		ResultSet rs = null;
		// Custom monitor types outside NWD, EMO and SAN, in TYPEID order.
		String query = "select typename from AM_ManagedResourceType,AM_MONITOR_TYPES where AMCREATED='NO' and RESOURCEGROUP NOT IN('NWD','EMO','SAN') and resourcetype=AM_MONITOR_TYPES.typename order by TYPEID";
		ArrayList customMonitorNameList=new ArrayList();
		try{
			rs  = AMConnectionPool.executeQueryStmt(query);			
			while(rs.next()){
				customMonitorNameList.add(rs.getString("typename"));				
			}			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
				try{					
					rs.close();
				}
				catch(Exception e){
					e.printStackTrace();
				}
		}
		return customMonitorNameList;
	}
        /**
	 * This method is to retrieve resourceType of newly created custom monitors
	 * @return ArrayList
	 */
	public static ArrayList getNewCustomMonitorTypes(){
		ResultSet rs = null;
                // The join makes resourcetype equal to typename, so this returns the same values
                // as getNewCustomMonitorNames.
                String query = "select resourcetype from AM_ManagedResourceType,AM_MONITOR_TYPES where AMCREATED='NO' and RESOURCEGROUP NOT IN('NWD','EMO','SAN') and resourcetype=AM_MONITOR_TYPES.typename order by TYPEID";
		ArrayList customMonitorNameList=new ArrayList();
		try{
			rs  = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				customMonitorNameList.add(rs.getString("resourcetype"));
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
				try{
					rs.close();
				}
				catch(Exception e){
					e.printStackTrace();
				}
		}
		return customMonitorNameList;
	}
	
	public static HashMap getServerMap(){
		return servermap;
	}
	public static HashMap getAttributeIdMap(){
		return attributeIdMap;
	}
	
	public static Hashtable getTempwhHeadings(){
		return tempwhHeadings;
	}
	public static HashMap getDisplayDivmap(){
		return displayDivmap;
	}
	public static ArrayList getScheduleRepList(){
		return scheduleRepList;
	}
	public static Hashtable getserversTypes(){
		return allservers;
	}
	
	public static Properties getRescategoryTypes(){
		return rescategoryTypes;
	}
	
	/**
	 * Null for an unknown label.
	 */
	public static String getRescategoryType(String resDisplayName){
		return rescategoryTypes.getProperty(resDisplayName);
	}
	
	
	public static boolean getisInvokedAlready(){
		return isinvokedAlready;
	}
	
	/**
	 * Null until initComboxBox has run.
	 */
	public static String getAllResourceTypesForSchedule(){
		return allResourceTypesForSchedule;
	}
        
        public static List getAttributesForVMClusters(){              		
		List attList = new ArrayList();
		ResultSet rs = null;			
		// Monitor-group attributes with ids 7911 to 7939 (both bounds exclusive) and TYPE 0.
		String query = "select ATTRIBUTEID,DISPLAYNAME,UNITS from AM_ATTRIBUTES where ATTRIBUTEID > 7910 and ATTRIBUTEID < 7940 and TYPE=0 and RESOURCETYPE='HAI'";			
		try{
			rs  = AMConnectionPool.executeQueryStmt(query);
			String aid = null;
			String aname = null;
			String unit = null;
			while(rs.next()){
				aid = rs.getString("ATTRIBUTEID");
				aname = FormatUtil.getString(rs.getString("DISPLAYNAME"));
				unit = FormatUtil.getString(rs.getString("UNITS"));
				if(unit != null && !"".equals(unit)){
					aname = aname+" "+FormatUtil.getString("in")+" "+unit;					
				}
				attList.add(aid+"#"+aname);				
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
				try{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
		}			
		return attList;
	}
        
        public static List getAttributesForVMRPools(){              		
		List attList = new ArrayList();
		ResultSet rs = null;			
		// Ids 7940 to 7949.
		String query = "select ATTRIBUTEID,DISPLAYNAME,UNITS from AM_ATTRIBUTES where ATTRIBUTEID > 7939 and ATTRIBUTEID < 7950 and TYPE=0 and RESOURCETYPE='HAI'";			
		try{
			rs  = AMConnectionPool.executeQueryStmt(query);
			String aid = null;
			String aname = null;
			String unit = null;
			while(rs.next()){
				aid = rs.getString("ATTRIBUTEID");
				aname = FormatUtil.getString(rs.getString("DISPLAYNAME"));
				unit = FormatUtil.getString(rs.getString("UNITS"));
				if(unit != null && !"".equals(unit)){
					aname = aname+" "+FormatUtil.getString("in")+" "+unit;					
				}
				attList.add(aid+"#"+aname);				
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
				try{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
		}			
		return attList;
	}

	/**
	 * EUM types from the subgroups in Constants.resourceTypesEUM. Stores a pick list with "All"
	 * first under "moEumMonitors", plus a heading and an allservers entry, and appends each type
	 * to allForSchedule.
	 */
	private static void getEUMMonitors(StringBuilder allForSchedule) {

		ResultSet rs = null;
		StringBuilder categoryEumString= new StringBuilder();
		String query = "select distinct(man.RESOURCETYPE),man.DISPLAYNAME  from AM_ManagedResourceType man where SUBGROUP IN "+Constants.resourceTypesEUM+"  order by man.RESOURCETYPE asc";
		
		Properties alldata = new Properties();
		Properties data = null;
		ArrayList list = new ArrayList();

		String resType = "";
		String disName = "";
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				resType = rs.getString(1);
				disName = rs.getString(2);

				data = new Properties();
				data.setProperty("label", FormatUtil.getString(disName));
				data.setProperty("value", resType);
				list.add(data);
				categoryEumString.append(resType).append("','" );
				
				allForSchedule.append(resType);
				allForSchedule.append("','" );
		}

			if(categoryEumString.toString().endsWith(",'")){
				categoryEumString.delete(categoryEumString.length()-3, categoryEumString.length());
			}
			alldata.setProperty("label",FormatUtil.getString("am.monitortab.all.text"));
			alldata.setProperty("value",categoryEumString.toString());
			list.add(0,alldata);
			servermap.put("moEumMonitors",list);

			final String categoryString = categoryEumString.toString();
			final String disply =FormatUtil.getString("EUM Monitors");
			tempwhHeadings.put(categoryString,disply);
			allservers.put("EUM Monitors",categoryString);
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}
		finally {
				try {
					if(rs !=null){
						AMConnectionPool.closeStatement(rs);
						}
					}catch (Exception ex) {
						ex.printStackTrace();
					}
		}
}
	  /**
	   * Null until getEUMMonitors has stored the list.
	   */
	  public static ArrayList getEumMonitorTypes() {     
			   return (ArrayList) servermap.get("moEumMonitors");
		      
	}
	  
	  /**
	   * Maps an SNMP attribute id to {ATTRIBUTENAME, MONITORNAME}; an attribute mapped to several
	   * monitors keeps the last row.
	   */
	  public static Hashtable getCAMAttDetails(){
	  		
	  		ResultSet rs=null;
	  		Hashtable retHash=new Hashtable();
	  		String query="select cam.ATTRIBUTEID as ATTID,att.DISPLAYNAME as ATTRIBUTE,mo.DISPLAYNAME as MONITORNAME "+
	  						" from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER cam left outer join AM_ATTRIBUTES att on "+
	  						"cam.ATTRIBUTEID=att.ATTRIBUTEID left outer join AM_ManagedObject mo on "+
	  						"cam.RESOURCEID=mo.RESOURCEID where mo.DISPLAYNAME IS NOT NULL "+
	  						"and att.RESOURCETYPE='SNMP'";
	  		try{
	  			rs=AMConnectionPool.executeQueryStmt(query);
	  			while(rs.next()){
	  				Hashtable detailHash=new Hashtable();
	  				detailHash.put("ATTRIBUTENAME",rs.getString("ATTRIBUTE"));
	  				detailHash.put("MONITORNAME",rs.getString("MONITORNAME"));
	  				retHash.put(rs.getString("ATTID"),detailHash);
	  			}
	  		}
	  		catch(Exception ee){
	  			ee.printStackTrace();
	  		}
	  		finally{
	  			AMConnectionPool.closeStatement(rs);
	  		}		
	  		return retHash;
	  	}


	  
		/**
		 * Returns 0 for an empty table, because getLong reads SQL NULL as 0.
		 */
		public static long getMaxID(String colName, String tableName) {
			long ret = 0;
			ResultSet rs = null;
			String sql = "select max(" + colName + ") from " + tableName;
			try {
				rs = AMConnectionPool.executeQueryStmt(sql);
				while(rs.next()){
					ret = rs.getLong(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			return ret;
	}
	
	/**
	 * month must match a name in months exactly. An unknown name gives index -1, and the int
	 * overload then returns an empty map.
	 */
	public static LinkedHashMap getMonthlyLicUsage(String month, int year) {
		LinkedHashMap licUsageMap = null;
		try {
			List list = Arrays.asList(months);
			int monthInNumber = list.indexOf(month);
			AMLog.logLicUsage("[License Usage Calculation] ReportUtil::: Month In " + monthInNumber);
			licUsageMap = getMonthlyLicUsage(monthInNumber, year);

		} catch (Exception e) {
			AMLog.logLicUsage("[License Usage Calculation] ReportUtil::: Exception while generating report from IT360 console.",e);
			e.printStackTrace();
		}
		return licUsageMap;
	}
	
	public static LinkedHashMap getMonthlyLicUsage(int month, int year) {
		ResultSet rs = null;
		LinkedHashMap licUsageFromDB = new LinkedHashMap();
		try {
			AMLog.logLicUsage("[License Usage Calculation] ReportUtil::: Month In " + month + " year " + year);
			// The month name and year select the row.
			String query = "select C1_1, C1_2, C1_3, C3_1, C3_3, C5_1, C6_1, C6_2, C6_3, C6_4, C6_5, C6_6, FAILOVER from IT360MONTHLYCOLLECTION where month='"+ months[month] + "' and year=" + year;
			AMLog.logLicUsage("[License Usage Calculation] ReportUtil::: query " + query);
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first row is read, and every column except FAILOVER is decrypted.
			if (rs.next()) {
				licUsageFromDB.put("C1_1", ReportUtil.decrypt(rs.getString("C1_1")));
				licUsageFromDB.put("C1_2", ReportUtil.decrypt(rs.getString("C1_2")));
				licUsageFromDB.put("C1_3", ReportUtil.decrypt(rs.getString("C1_3")));
				licUsageFromDB.put("C3_1", ReportUtil.decrypt(rs.getString("C3_1")));
				licUsageFromDB.put("C3_3", ReportUtil.decrypt(rs.getString("C3_3")));
				licUsageFromDB.put("C5_1", ReportUtil.decrypt(rs.getString("C5_1")));
				licUsageFromDB.put("C6_1", ReportUtil.decrypt(rs.getString("C6_1")));
				licUsageFromDB.put("C6_2", ReportUtil.decrypt(rs.getString("C6_2")));
				licUsageFromDB.put("C6_3", ReportUtil.decrypt(rs.getString("C6_3")));
				licUsageFromDB.put("C6_4", ReportUtil.decrypt(rs.getString("C6_4")));
				licUsageFromDB.put("C6_5", ReportUtil.decrypt(rs.getString("C6_5")));
				licUsageFromDB.put("C6_6", ReportUtil.decrypt(rs.getString("C6_6")));
				licUsageFromDB.put("FAILOVER", rs.getString("FAILOVER"));
			}
		} catch (Exception e) {
			AMLog.logLicUsage("[License Usage Calculation] ReportUtil::: Exception while getting the monthly usage from table.", e);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.logLicUsage("[License Usage Calculation] ReportUtil::: getMonthlyLicUsage " + licUsageFromDB);
		return licUsageFromDB;
	}


/**
	 * To Encrypt the value to store in the database
	 *
	 * @return String
	 */  public static String encrypt(String categValue) {
		// AES in ECB mode with PKCS5 padding under a fixed 16-byte key, returned as Base64 text.
		// The input bytes use the platform default charset. On any failure the input is returned
		// unchanged.
		String encryptedString = null;
		byte[] raw = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '1' };
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			SecretKeySpec secretKey = new SecretKeySpec(raw, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			encryptedString = new String(Base64.encodeBase64(cipher.doFinal(categValue.getBytes())));
		} catch (Exception e) {
			e.printStackTrace();
			return categValue;
		}
		return encryptedString;
	}
	
	
	/**
	 * To decrypt the value to show in the UI
	 *
	 * @return String
	 */
	
	public static String decrypt(String categValue) {
		// Reverses encrypt. On failure, for example with a value that was never encrypted, the
		// input is returned unchanged, so plain values pass through.
		String decryptedString = null;
		byte[] raw = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '1' };
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
			SecretKeySpec secretKey = new SecretKeySpec(raw, "AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			decryptedString = new String(cipher.doFinal(Base64.decodeBase64(categValue.getBytes())));
		} catch (Exception e) {
			e.printStackTrace();
			return categValue;
		}
		return decryptedString;
	}
	
	/**
	 * Returns a LinkedHashMap keyed "<Month>_<year>" in calendar order, each value taken from
	 * getMonthlyLicUsage. Example: November of year Y to February of year Y+1 gives keys for
	 * November and December of Y and for January and February of Y+1.
	 */
	public static HashMap getMonthlyLicUsageForAPeriod(String fromMonth, int fromYear, String toMonth, int toYear) {
		LinkedHashMap lhmap = null;
		LinkedHashMap licUsageMap = new LinkedHashMap();
		List list = Arrays.asList(months);
		int fromMonthInNumber = list.indexOf(fromMonth);
		int toMonthInNumber = list.indexOf(toMonth);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, fromMonthInNumber);
		calendar.set(Calendar.YEAR, fromYear);
		AMLog.logLicUsage("[IT360 License Usage Calculation] Before " + calendar.get(Calendar.MONTH) +" Month "+ months[fromMonthInNumber]);
		// Rejected when the start month comes after the end month and the start year is not
		// earlier. A start year after the end year with an earlier start month gives an empty map
		// through the loops.
		if ((fromMonthInNumber > toMonthInNumber) && (fromYear >= toYear)) {
			AMLog.logLicUsage("[IT360 License Usage Calculation] Not able to calculate since from time is greater than to time");
			AMLog.logLicUsage("[IT360 License Usage Calculation] fromMonthInNumber " + fromMonthInNumber + " toMonthInNumber " + toMonthInNumber+ " fromMonth " + fromMonth + " toMonth " + toMonth);
			return licUsageMap;
		}
		// Within one year, months run from start to end inclusive.
		if(fromYear == toYear){
			for (int i = fromMonthInNumber; i <= toMonthInNumber; i++) {
				lhmap = getMonthlyLicUsage(months[i], fromYear);
				licUsageMap.put(months[i]+"_"+fromYear, lhmap);
			}
		}else{
			// Across years: from the start month in the first year, every month of the years in
			// between, then up to the end month in the last year.
			for (int j = fromYear; j <= toYear; j++) {
				for (int k = 0; k <= 11; k++) {
					AMLog.logLicUsage("[IT360 License Usage Calculation] Started for the month " + k);
					if (j == fromYear) {
						AMLog.logLicUsage("[IT360 License Usage Calculation] Inside year " + j);
						if (k >= fromMonthInNumber) {
							lhmap = getMonthlyLicUsage(months[k], j);
							licUsageMap.put(months[k]+"_"+j, lhmap);
						}
					}
					if(j > fromYear && j < toYear){
						lhmap = getMonthlyLicUsage(months[k], j);
						licUsageMap.put(months[k]+"_"+j, lhmap);
					}
					if (j == toYear) {
						AMLog.logLicUsage("[IT360 License Usage Calculation] Inside to year check " + j);
						if (k <= toMonthInNumber) {
							lhmap = getMonthlyLicUsage(months[k], j);
							licUsageMap.put(months[k]+"_"+j, lhmap);
						}
					}
				} 
			}
		}
		AMLog.logLicUsage("[IT360 License Usage Calculation] Complete Lic data for the given period of time " + licUsageMap);
		return licUsageMap;
	}
	
	/**
	 * The first call loads the Properties from a static field by reflection, trims them and
	 * returns them. Later calls return the cached object, which is already trimmed because
	 * trimming works in place. A missing class or field throws to the caller.
	 */
	public static Object getLicenseCategoryDisplayNameProps() throws Exception{
		if(categDisplayProps.size() == 0){
			String className	= "com.adventnet.it360.licensing.IT360LicenseConstants";
			String fieldName	= "licenseCategoryDisplayNameProps";
			Class myClass		= Class.forName(className);
			Field myField		= myClass.getDeclaredField(fieldName);
			categDisplayProps = (Properties) myField.get(null);
			return trimmedDisplayName(categDisplayProps);
		}else{
			return categDisplayProps;
		}
	}
	
	/**
	 * Cuts each value at its last "(", so "Servers (12)" becomes "Servers " with the trailing
	 * space kept. Changes the given object in place.
	 */
	private static Properties trimmedDisplayName(Properties displayObj){
		Properties displayProps = displayObj;
		Enumeration eProps = displayProps.propertyNames();
		while (eProps.hasMoreElements()) {
			String key = (String) eProps.nextElement();
			String value = displayProps.getProperty(key);
			int lastIndexOfBrace = value.lastIndexOf("(");
			if(lastIndexOfBrace == -1){
				displayProps.setProperty(key, value);
				continue;
			}
			displayProps.setProperty(key, value.substring(0, lastIndexOfBrace));
		}
		
		return displayProps;
	}
	
	/**
	 * Fixed HTML text with the period inserted; the description line appears only when comment is
	 * not blank.
	 */
	public static String getLicMailContent(String licPeriodForMail, String comment){
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<body>");
		sb.append("Dear Customer,");
		sb.append("<br><br>");
		sb.append("\n");
		sb.append("Thank you for your continued interest on CalvoDex IT360.");
		sb.append("<br><br>");
		sb.append("\n");
		sb.append("Your license usage pattern for the period of ");
		sb.append(licPeriodForMail);
		sb.append(" is attached with the email.  Contact us if you need any clarification with the license usage report.");
		sb.append("<br><br>");
		sb.append("\n");
		sb.append("We continue to work towards the goal of making the product easier and flexible for our users. Your feedback is very important for us to achieve that goal. If you have any suggestion or feedback, feel free to share it with us.");
		if(comment != null && !comment.trim().equals("")){
		sb.append("<br><br>");
		sb.append("\n");
		sb.append("Description : "+comment);
		}
		sb.append("<br><br>");
		sb.append("\n");
		sb.append("Best Regards,");
		sb.append("\n");
		sb.append("<br>");
		sb.append("CalvoDex.");
		sb.append("<br>");
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}
/**
 * Reads two values into Constants. The second lookup is keyed by the first value, so the order
 * matters. Returns true only if both calls complete.
 */
public static boolean updateAdminEncodeKey(){
		
		boolean toreturn=false;
		try{
			Constants.encodeKEYADMIN=Constants.getValueFromDBPoll("PLACEHOLDER_KEY","RESOURCESADMIN",null);				
			Constants.rpwdADMIN=Constants.getValueFromDBPoll(Constants.encodeKEYADMIN,"AGENTREPORTADMIN",null);
			toreturn=true;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return toreturn;
	
	}


 /**
  * Returns "<parent name>_<grandparent name>" for the resource, or "" when it has no parent, since
  * get(0) then throws and is caught.
  */
 public static String getDisplayNameForThridLevelAttribute(String resid){
	String displayname = "";
		try{
			ArrayList secondLevelDetailsList = DBUtil.getPropertiesList("SELECT AM_ManagedObject.DISPLAYNAME,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+AMSecurityUtil.parseLong(resid));
			Properties secondLevelDetails = (Properties) secondLevelDetailsList.get(0);
			if(secondLevelDetails != null ){
				String secondLevelId = secondLevelDetails.getProperty("RESOURCEID");
				displayname = secondLevelDetails.getProperty("DISPLAYNAME")+"_"+DBUtil.getSingleDataFromDB("SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+ AMSecurityUtil.parseLong(secondLevelId));
			}
		
		}catch(Exception e){e.printStackTrace();
		}
		
		return displayname;
	}
 
 /**
  * Builds a union of "select time, value" over each existing table for one resource, within
  * startTime to endTime inclusive, newest first. condition goes right after the resource filter,
  * so it must be empty or start with a connective such as " and".
  */
 public static String getValueQuery(ArrayList dbtables, String colTime, String valueCol, String resourceId, long resID, String condition, long startTime, long endTime){
	 
	Iterator it = dbtables.iterator();
 	StringBuffer queryList = new StringBuffer();
 	condition = condition + " and "+colTime+"<="+endTime+" and "+colTime+">="+startTime;
 	while(it.hasNext()){
 		String tableName = (String)it.next();
 		// Missing tables are skipped, so only existing ones join the union.
 		if(!DBUtil.isTableExists(tableName)){
 			continue;
 		}
 		if(queryList.length() > 0){
 			queryList.append(" union ");
 		}
 		queryList.append("select "+colTime+","+ valueCol+" from "+AMSecurityUtil.matchTableNamePattern(tableName)+" where "+ resourceId + "="+resID+condition);
 	}
 	String valueQuery = queryList.toString()+" order by "+colTime+" desc";
	
	return valueQuery;
	 
 }	
  /**
   * The first entry is a select-a-monitor prompt with value "-1". The monitor entries' values are
   * Long objects set with put, so read them with get, because getProperty returns null for
   * non-String values.
   */
  public static ArrayList<Properties> getMonitorListDropDown(String monitorType){
    	ArrayList<Properties> list = new ArrayList<Properties>();

    	Properties pr = new Properties();
    	pr.setProperty("label",FormatUtil.getString("am.webclient.as400.selectmonitor"));
    	pr.setProperty("value","-1");
    	list.add(pr);
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try
    	{
    			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID,DISPLAYNAME FROM AM_ManagedObject WHERE TYPE = ?");
    			ps.setString(1, monitorType);
    		rs = AMConnectionPool.executeQuery(ps);
    		while(rs.next()){
    			long resid = rs.getLong("RESOURCEID");
    			String displayName = rs.getString("DISPLAYNAME");
    			Properties p = new Properties();
    			p.put("value", resid);
    			p.put("label", displayName);
    			list.add(p);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		AMLog.debug("ReportUtil : Exception while getting monitorsList for Type ::"+monitorType+"::"+e.getMessage());
    	}
    	finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
    	return list;
    }

public static ArrayList getThirdLevelAttributeForPreconf(String healthid,String rType,boolean getSecondLevelTypes){
	return getThirdLevelAttributeForPreconf(healthid,rType,getSecondLevelTypes,false);
}
public static ArrayList getThirdLevelAttributeForPreconf(String healthid,String rType){
	return getThirdLevelAttributeForPreconf(healthid,rType,false);
}
/**
 * For each Health child of healthid, runs the two-hop MSSQL lookup, so the entries lie three
 * levels below healthid. The three-argument overload passes false for string attributes.
 */
public static ArrayList getThirdLevelAttributeForPreconf(String healthid,String rType,boolean getSecondLevelTypes,boolean includeStringAttributes){
	ArrayList toreturn=new ArrayList();
	ArrayList thirdLevelAttributeList=new ArrayList();
	ResultSet rs=null;
	String query=null;
	Vector secondLevelAttrVector=new Vector();
	Vector attrVector=new Vector();
	// healthid must be a single number here.
	query="select Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.CHILDID and AM_ATTRIBUTESDEPENDENCY.PARENTID="+AMSecurityUtil.parseLong(healthid)+" and ATTRIBUTE  in ('Health')";
	try{
		rs=AMConnectionPool.executeQueryStmt(query);

		while(rs.next()){
			secondLevelAttrVector.add(rs.getString("ATTRIBUTEID"));
		}
		for(int i=0;i<secondLevelAttrVector.size();i++)
		{
			String healthId=(String)secondLevelAttrVector.get(i);
			thirdLevelAttributeList = getThirdLevelAttributeForMsSQL(healthId,rType,includeStringAttributes,getSecondLevelTypes);
			toreturn.addAll(thirdLevelAttributeList);
		}
	}
	catch(Exception e){
		e.printStackTrace();
	}
	finally{
		AMConnectionPool.closeResultSet(rs);
	}
	return toreturn;
}

/**
 * Returns "<grandparent name>_<parent name>". For MSSQL-AvailabilityDataBase, the resource's
 * parent name is kept as a suffix and the walk starts one level higher.
 */
public static String getDisplayNameForThirdLevelAttributeShownInReports(String resid, String resourceType){
		String displayname = "";
		String resourceDispName = "";
			try{
				if("MSSQL-AvailabilityDataBase".equals(resourceType))
				{
					resourceDispName = "_" + ReportUtil.getDisplayNameForAttribute(Integer.parseInt(resid));
					resid  = DBUtil.getFirstParentId(resid);
				}
				ArrayList secondLevelDetailsList = DBUtil.getPropertiesList("SELECT AM_ManagedObject.DISPLAYNAME,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+AMSecurityUtil.parseLong(resid));
				Properties secondLevelDetails = (Properties) secondLevelDetailsList.get(0);
				if(secondLevelDetails != null ){
					String secondLevelId = secondLevelDetails.getProperty("RESOURCEID");
					// Example: parent "DB1" under server "S1" gives "S1_DB1".
					displayname = getParentDisplayNameForChildResource(Long.parseLong(secondLevelId)) +"_" +secondLevelDetails.getProperty("DISPLAYNAME");
				}
			displayname = displayname + resourceDispName;
			}catch(Exception e){
				e.printStackTrace();
			}
		return displayname;		
}

/**
 * Zips sourceDir into outputFileName inside the report-files folder, or inside customFolder when
 * that is not blank, with entries placed under folderName.
 */
public static void compressZipfile(String sourceDir, String outputFileName, String folderName, String customFolder) throws Exception {
		
		File safeFilePath = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER, outputFileName);
		// A separator is added between the folder and the file name when it is missing.
		if(StringUtils.isNotBlank(customFolder)) {
			safeFilePath = new File(customFolder + (customFolder.endsWith(File.separator) ? "" : File.separator) + outputFileName);
		}        
        ZipOutputStream zipFile = new ZipOutputStream(new FileOutputStream(safeFilePath));
        compressDirectoryToZipfile(sourceDir, sourceDir, zipFile, folderName);
        // Closing writes the end of the archive; errors are ignored.
        IOUtils.closeQuietly(zipFile);
	}


    /**
     * Recurses through sourceDir, which must end with a separator because names are joined
     * directly. Entry names replace rootDir with folderName and a separator: with root "/r/" and
     * folder "rep", "/r/a.pdf" becomes "rep/a.pdf" and "/r/x/b.pdf" becomes "rep/x/b.pdf".
     */
    private static void compressDirectoryToZipfile(final String rootDir, final String sourceDir, final ZipOutputStream out, final String folderName) throws IOException, FileNotFoundException {
        final File sourceFile = new File(sourceDir);
        for (final File file : sourceFile.listFiles()) {
            if (file.isDirectory()) {
                compressDirectoryToZipfile(rootDir, String.valueOf(sourceDir) + file.getName() + File.separator, out, folderName);
            }
            else {
                final ZipEntry entry = new ZipEntry(String.valueOf(sourceDir.replace(rootDir, String.valueOf(folderName) + File.separator)) + file.getName());
                out.putNextEntry(entry);
                FileInputStream in = null;
                try {
                    in = new FileInputStream(String.valueOf(sourceDir) + file.getName());
                    // 50 * 1024 * 1024 = 52428800 bytes.
                    final long MAX_FILE_SIZE = 50 * 1024 * 1024;
                    final long fileSize = file.length();
                    if (MAX_FILE_SIZE < fileSize) {
                        throw new Exception("File size exceeds maximum allowed limit of 50MB: " + fileSize + " bytes");
                    }
                    IOUtils.copy(in, out);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    IOUtils.closeQuietly(in);
                }
            }
        }
    }
    
    /**
     * Maps a module name to (decoded key text, "true" or "false"). ENABLED counts as true when it
     * is "t" or "1".
     */
    public static Map<String, AbstractMap.SimpleEntry<String, String>> getReportsExportSettings() {
        final Map<String, AbstractMap.SimpleEntry<String, String>> settings = new HashMap<String, AbstractMap.SimpleEntry<String, String>>();
        ResultSet result = null;
        AbstractMap.SimpleEntry<String, String> moduleSettings = null;
        String passStatus;
        try {
            AMConnectionPool.getInstance();
            result = AMConnectionPool.executeQueryStmt("SELECT *," + DBQueryUtil.decodeToString("KEYNAME") + " as password FROM AM_EXPORTINFO");
            while (result.next()) {
                passStatus = (!"t".equals(result.getString("ENABLED")) && !"1".equals(result.getString("ENABLED"))) ? "false" : "true";
                moduleSettings = new AbstractMap.SimpleEntry<String, String>(result.getString("password"), passStatus);
                settings.put(result.getString("MODULENAME"), moduleSettings);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(result);
        }
        return settings;
    }
    
    /**
     * Resources of type DataBase keep downtime in the tabular table. All others, and any failure,
     * use AM_MO_DowntimeData.
     */
    public static String getDowntimeTableForResource(final long resourceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'DataBase' AND RESOURCEID = ?");
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return "AM_Tabular_MO_DowntimeData";
            }
        }
        catch (Exception e) {
            AMLog.debug("ReportUtil::getDowntimeTableForResource():: Exception while checking resource type for resourceId=" + resourceId + " : " + e.getMessage());
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return "AM_MO_DowntimeData";
    }
    
    /**
     * With a null reason nothing happens. A reasonId other than -1 only has its short description
     * replaced. Otherwise a new reason row is inserted and attached to the downtime row at exactly
     * downtime, or else to the latest earlier one. The incoming reasonId is returned in every
     * case.
     */
    public static int insertDowntimeNote(final String reason, int reasonId, final long resourceId, final long downtime) {
        String downtimeEqualQuery = null;
        String newupdateQuery = null;
        String SubQuery = null;
        ResultSet rsDowntime = null;
        if (reason != null) {
            // The short text is cut to 250 characters.
            final String shortMessage = FormatUtil.getTrimmedText(reason, 250, true);
            if (reasonId != -1) {
                PreparedStatement ps = null;
                try {
                    ps = AMConnectionPool.getPreparedStatement("update AM_DOWNTIMEREASON set SHORT_DESCRIPTION = ? where REASONID = ?");
                    ps.setString(1, shortMessage);
                    ps.setInt(2, reasonId);
                    ps.executeUpdate();
                    return reasonId;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return reasonId;
                }
                finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
            PreparedStatement ps = null;
            // DBQueryUtil.getIncrementedID supplies the id for the new row.
            final int reasonID = DBQueryUtil.getIncrementedID("REASONID", "AM_DOWNTIMEREASON");
            try {
                ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_DOWNTIMEREASON (REASONID,SHORT_DESCRIPTION,LONG_DESCRIPTION) values (?,?,?)");
                ps.setInt(1, reasonID);
                ps.setString(2, shortMessage);
                ps.setString(3, reason);
                ps.executeUpdate();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            final String downtimeTable = getDowntimeTableForResource(resourceId);
            downtimeEqualQuery = "select DOWNTIME from " + downtimeTable + " where RESID = " + resourceId + " and DOWNTIME = " + downtime + " order by DOWNTIME desc";
            try {
                rsDowntime = AMConnectionPool.executeQueryStmt(downtimeEqualQuery);
                // A row with exactly this downtime time is updated directly.
                if (rsDowntime.next()) {
                    newupdateQuery = "update " + downtimeTable + " set REASONID = " + reasonID + " where RESID = " + resourceId + " and DOWNTIME = " + downtime;
                }
                else if (DBQueryUtil.isPgsql() || DBQueryUtil.isMssql()) {
                    // On PostgreSQL and SQL Server, the single latest earlier row is chosen in a
                    // derived table and joined by DOWNTIME. The join matches on both DOWNTIME and
                    // RESID.
                    SubQuery = DBQueryUtil.getTopNValues("select RESID,DOWNTIME from " + downtimeTable + " where RESID = " + resourceId + " and DOWNTIME < " + downtime + " order by DOWNTIME desc", "1");
                    AMConnectionPool.executeQueryStmt(SubQuery);
                    newupdateQuery = "update " + downtimeTable + " set REASONID = " + reasonID + " from ( " + SubQuery + ") B where " + downtimeTable + ".DOWNTIME = B.DOWNTIME and " + downtimeTable + ".RESID = B.RESID";
                }
                else if (DBQueryUtil.isMysql()) {
                    // On MySQL the ordering and the one-row limit apply to the update itself.
                    newupdateQuery = DBQueryUtil.getTopNValues("update " + downtimeTable + " set REASONID = " + reasonID + " where RESID = " + resourceId + " and DOWNTIME < " + downtime + " order by DOWNTIME desc", "1");
                }
                AMConnectionPool.executeUpdateStmt(newupdateQuery);
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            finally {
                AMConnectionPool.closeResultSet(rsDowntime);
            }
            return reasonId;
        }
        return reasonId;
    }
    
    /**
     * Localized names of the unsupported widget types on the given dashboards, sorted, each listed
     * once.
     */
    public static JsonArray getUnSupportedWidgetTypes(final long[] dashboardIDs) {
        final JsonArray widgets = new JsonArray();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // Dashboard ids are bound as parameters; type ids come from the static list.
            ps = AMConnectionPool.getPreparedStatement("select distinct type.NAME from AM_MYPAGE_WIDGET_MAPPING map INNER JOIN AM_MYPAGE_WIDGETS widg ON map.WIDGETID = widg.WIDGETID AND map.PAGEID " + DBQueryUtil.getInPreparedStmt(dashboardIDs.length) + " INNER JOIN AM_MYPAGE_WIDGET_TYPES type ON type.TYPEID = widg.WIDGETTYPE AND type.TYPEID IN (" + StringUtils.join(ReportUtil.unsupportedWidgets, ",") + ") ORDER BY 1");
            int i = 1;
            for (final long id : dashboardIDs) {
                ps.setLong(i++, id);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                widgets.add(new JsonPrimitive(FormatUtil.getString(rs.getString(1))));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return widgets;
    }
    
    /**
     * Maps each non-null field declared on the object's own class, static fields included, to its
     * value. Inherited fields are not read, and a field that cannot be read is skipped.
     */
    public static <T> Map<String, Object> convertToMap(final T object) throws IllegalAccessException {
        final Map<String, Object> map = new HashMap<String, Object>();
        final Class<?> clazz = object.getClass();
        for (final Field field : clazz.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                final String fieldName = field.getName();
                final Object fieldValue = field.get(object);
                if (fieldValue != null) {
                    map.put(fieldName, fieldValue);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }
    
    /**
     * Hours, default 2160, replaced by a numeric global setting. A blank or unparsable value keeps
     * the default.
     */
    public static long checkHourlyScheduleInterval() {
        long HourlyScheduleInterval = 2160L;
        String HrsScheduleInterval = "";
        try {
            HrsScheduleInterval = DBUtil.getGlobalConfigValue("HourlyScheduleInterval");
            if (HrsScheduleInterval != null && !HrsScheduleInterval.trim().equals("")) {
                HourlyScheduleInterval = Long.parseLong(HrsScheduleInterval);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return HourlyScheduleInterval;
    }
    
    /**
     * Default 8760, under the same rules.
     */
    public static long checkDailyScheduleInterval() {
        long DailyScheduleInterval = 8760L;
        String DlyScheduleInterval = "";
        try {
            DlyScheduleInterval = DBUtil.getGlobalConfigValue("DailyScheduleInterval");
            if (DlyScheduleInterval != null && !DlyScheduleInterval.trim().equals("")) {
                DailyScheduleInterval = Long.parseLong(DlyScheduleInterval);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return DailyScheduleInterval;
    }
    
    /**
     * The setting is in days and is multiplied by 24, so 15 gives 360 hours. The default of 720
     * equals 30 days.
     */
    public static long checkreplAgentHistoryScheduleInterval() {
        long replAgentHistoryScheduleInterval = 720L;
        String MaintenancePeriod = "";
        try {
            MaintenancePeriod = DBUtil.getGlobalConfigValue("replAgentHistoryMaintenancePeriod");
            if (MaintenancePeriod != null && !MaintenancePeriod.trim().equals("")) {
                replAgentHistoryScheduleInterval = Long.parseLong(MaintenancePeriod) * 24L;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return replAgentHistoryScheduleInterval;
    }
    
    /**
     * The same days-to-hours rule as the replication agent history interval.
     */
    public static long checksqlJobsHistoryScheduleInterval() {
        long sqlJobsHistoryScheduleInterval = 720L;
        String MaintenancePeriod = "";
        try {
            MaintenancePeriod = DBUtil.getGlobalConfigValue("sqlJobsHistoryMaintenancePeriod");
            if (MaintenancePeriod != null && !MaintenancePeriod.trim().equals("")) {
                sqlJobsHistoryScheduleInterval = Long.parseLong(MaintenancePeriod) * 24L;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return sqlJobsHistoryScheduleInterval;
    }
    
    /**
     * Called from the static block. It either marks counters disabled or fills the id set; nothing
     * here sets the flag back to false.
     */
    public static void loadCounterAttributes() {
        if (DBUtil.getGlobalConfigValueasBoolean("am.reports.counterattributes.disable")) {
            ReportUtil.isCounterAttributesDisabled = true;
        }
        else {
            ReportUtil.rumCounterAttributes.add(73114);
            ReportUtil.rumCounterAttributes.add(73115);
            ReportUtil.rumCounterAttributes.add(73132);
            ReportUtil.rumCounterAttributes.add(73133);
            ReportUtil.rumCounterAttributes.add(73141);
            ReportUtil.rumCounterAttributes.add(73144);
            ReportUtil.rumCounterAttributes.add(73148);
            ReportUtil.rumCounterAttributes.add(73173);
            ReportUtil.rumCounterAttributes.add(73186);
            ReportUtil.rumCounterAttributes.add(73187);
            ReportUtil.rumCounterAttributes.add(73188);
            ReportUtil.rumCounterAttributes.add(73189);
            ReportUtil.rumCounterAttributes.add(73190);
            ReportUtil.rumCounterAttributes.add(73207);
            ReportUtil.rumCounterAttributes.add(73205);
            ReportUtil.rumCounterAttributes.add(73203);
            ReportUtil.rumCounterAttributes.add(73201);
            ReportUtil.rumCounterAttributes.add(73199);
            ReportUtil.rumCounterAttributes.add(73197);
            ReportUtil.rumCounterAttributes.add(73194);
            ReportUtil.rumCounterAttributes.add(73211);
            ReportUtil.rumCounterAttributes.add(73213);
            ReportUtil.rumCounterAttributes.add(73214);
            ReportUtil.rumCounterAttributes.add(73215);
            ReportUtil.rumCounterAttributes.add(73216);
            ReportUtil.rumCounterAttributes.add(73217);
            ReportUtil.rumCounterAttributes.add(73269);
            ReportUtil.rumCounterAttributes.add(73275);
        }
    }
    
    /**
     * False when counters are disabled, for a comma list, for a value that does not parse (null
     * included), or for an id not in the set.
     */
    public static boolean isCounterAttribute(final String attributeID) {
        boolean isCounterAttribute = false;
        try {
            if (ReportUtil.isCounterAttributesDisabled) {
                return isCounterAttribute;
            }
            if (attributeID != null && attributeID.contains(",")) {
                return isCounterAttribute;
            }
            final int attributeid = Integer.parseInt(attributeID);
            if (!ReportUtil.rumCounterAttributes.contains(attributeid)) {
                return isCounterAttribute;
            }
            isCounterAttribute = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("ReportUtil : Exception occurred while checking whether it is RUM counter attribute");
        }
        return isCounterAttribute;
    }
    
    public static String parseRootCauseMsg(final String msg) {
        String parsedMessage = "";
        try {
            final String className = "com.adventnet.appmanager.fault.AMActionExecuter";
            final Class cls = Class.forName(className);
            // Calls the static parseRootCauseMsg through jOOR; any failure gives an empty string.
            parsedMessage = (String)Reflect.on(cls).call("parseRootCauseMsg", new Object[] { msg }).get();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return parsedMessage;
    }
    
    /**
     * For an attribute in a script table, returns the display name of that table's primary-column
     * attribute; otherwise returns the cached resource type. An exception gives an empty string.
     */
    public static String getResourceTypeNameForAttribute(final long attributeID) {
        final String resourceType = AttributesGlobalCache.getResourceType(attributeID);
        final String query = "SELECT b.DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES a INNER JOIN AM_SCRIPT_TABLES  ON a.GROUPID=AM_SCRIPT_TABLES.TABLEID AND a.ATTRIBUTEID = ? INNER JOIN AM_CAM_DC_ATTRIBUTES b ON AM_SCRIPT_TABLES.PRIMARY_COLUMN = b.ATTRIBUTENAME  AND a.GROUPID = b.GROUPID";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, attributeID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getString(1);
            }
            // No script table mapping: fall back to the cached resource type
            return resourceType;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return "";
    }
    
    public static String getStandardReportName(String reportName, String extension) {
        final StringBuilder reportNameBuilder = new StringBuilder();
        try {
            // A blank name uses the localized default name.
            reportName = (StringUtils.isBlank(reportName) ? FormatUtil.getString("am.sap.work.report") : reportName.replace(' ', '_'));
            reportNameBuilder.append(reportName).append('_');
            reportNameBuilder.append(FormatUtil.getCurrentTimeForFileName());
            final String currentTime = FormatUtil.getCurrentTimeForReportName();
            // The clock suffix is added only when the report-name time is blank.
            if (StringUtils.isBlank(currentTime)) {
                final SimpleDateFormat dateFormat = new SimpleDateFormat("-HH-mm-ss");
                final Date curDate = new Date(System.currentTimeMillis());
                reportNameBuilder.append(dateFormat.format(curDate));
            }
            // A missing extension becomes ".xls", and a leading dot is added when absent.
            extension = (StringUtils.isBlank(extension) ? ".xls" : extension);
            extension = (extension.startsWith(".") ? extension : ("." + extension));
            reportNameBuilder.append(extension);
        }
        catch (Exception e) {
            AMLog.debug("ReportUtil::getStandardReportName()::Exception occurred while generating report name::" + e.getMessage());
        }
        return reportNameBuilder.toString();
    }
    
   }
