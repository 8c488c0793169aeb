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

public class ReportUtil {

    private static List attributeList = new ArrayList();
    private static ArrayList repoEnabledAttribs = new ArrayList();
    private static Hashtable attribsForResType = new Hashtable();
    private static List cachedservertype = new ArrayList();
    private static List allSecondLevelAttribute = new ArrayList();
    /**
     * SimpleDateFormat is not thread-safe, and this shared public instance is reused across
     * callers.
     */
    public static SimpleDateFormat defDateFmt = new SimpleDateFormat("dd MMM yyyy HH:mm");
    private static String months[] = {"January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December"};
    private static Properties categDisplayProps = new Properties();
    public static Hashtable allservers = new Hashtable();
    public static HashMap servermap = new HashMap();
    public static Properties rescategoryTypes = new Properties();
    public static HashMap attributeIdMap = new HashMap();
    public static Hashtable responsetimeids = new Hashtable();
    private static Hashtable tempwhHeadings = new Hashtable();
    private static HashMap displayDivmap = new HashMap();
    private static ArrayList scheduleRepList = new ArrayList();
    public static boolean isinvokedAlready = false;
    private static List<String> excludeNegativeValuesForAttributes = new ArrayList<String>();

    public static List<String> listOfDatabasesIncludedInGroup = new ArrayList<String>();

    public static Map<String, String> dbTypeDisplayName = new HashMap<String, String>();
    public static List<Integer> unsupportedWidgets = new ArrayList<Integer>();
    public static boolean isCounterAttributesDisabled = false;
    private static Set<Integer> rumCounterAttributes = new HashSet<Integer>();

    private static String allResourceTypesForSchedule = null;
    /**
     * Upper bound on how many columns the inventory report can show.
     */
    public static final short MAX_COLUMNS_INVENTORY_REPORT = 10;

    static {

        excludeNegativeValuesForAttributes.add("RESPONSETIME");

        // Names of the database child types that can be added to groups. dbTypeDisplayName keys
        // pair a parent type and child type with '#'.
        listOfDatabasesIncludedInGroup.add("PostgreSQL_Database Details_ROW");
        listOfDatabasesIncludedInGroup.add("SYBASE-DB-server_Database Details_ROW");
        listOfDatabasesIncludedInGroup.add("Informix_DataBases_ROW");
        listOfDatabasesIncludedInGroup.add("DataBase");
        listOfDatabasesIncludedInGroup.add("DB2-DataBase");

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

        // Some ids appear more than once, e.g. 803 and 3602. Callers should use this as a
        // membership list, not count entries.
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

        // Must run after the lists above are filled, since it runs in the same static initialiser.
        loadCounterAttributes();
    }

    /**
     * Builds the resource-type picker as a flat list of Properties with "label" and "value". A
     * category header entry comes first, followed by its resource types. Types on the unsupported
     * list are left out. On any exception the list gathered so far is returned.
     */
    public static ArrayList populateResourceTypes() {
        ArrayList ls = new ArrayList();
        ResultSet rs = null;
        ArrayList notSupportedList = Constants.getUnSupportedAsList();
        StringBuilder quer = new StringBuilder();

        try {

            // In the SQL Manager edition, only the MSSQL database type is offered and no category
            // headers are added.
            if (Constants.sqlManager) {
                 quer.append("SELECT RESOURCETYPE,DISPLAYNAME,SUBGROUP FROM AM_ManagedResourceType where RESOURCEGROUP='DBS' and RESOURCETYPE='MSSQL-DB-server' ORDER BY DISPLAYNAME");
                 rs = AMConnectionPool.executeQueryStmt(quer.toString());
                 while (rs.next()) {
                 Properties dataProps1 = new Properties();
                 String resType = rs.getString("RESOURCETYPE");
                 if (!notSupportedList.contains(resType)) {
                 dataProps1.setProperty("label", (rs.getString("DISPLAYNAME")).trim());
                 dataProps1.setProperty("value", (rs.getString("RESOURCETYPE")));
                 ls.add(dataProps1);
                 }
                 }

                // The result set is closed only when no exception occurs; a failure during
                // iteration leaves it open.
                rs.close();
            } else {

                String categoryTitle[] = Constants.categoryTitle;
                String categoryLink[] = Constants.categoryLink;
                // Shared across all categories, so only the first file or directory type found
                // anywhere gets an entry.
                int cnt = 0;

                for (int c = 0; c < categoryLink.length; c++) {
                    // These categories never get a section. A category code that is itself on the
                    // unsupported list is skipped too.
                    if (!categoryLink[c].equals("NWD") && !categoryLink[c].equals("SAN") && !categoryLink[c].equals("EMO") && !categoryLink[c].equals("SCR") && !notSupportedList.contains(categoryLink[c].toString())) {
                    	quer.setLength(0);
                        // The category code and Constants.resourceTypes are joined straight into
                        // the SQL text, so they must already be valid SQL fragments. resourceTypes
                        // has to be a parenthesised list for "in" to parse.
                        quer.append("SELECT RESOURCETYPE,DISPLAYNAME,SUBGROUP FROM AM_ManagedResourceType where RESOURCEGROUP in ('").append(categoryLink[c]).append("') and RESOURCETYPE in ").append(Constants.resourceTypes).append(" and ")  //No I18N
                        		.append(" RESOURCETYPE NOT IN('Heartbeat', 'Node','SUN PC','snmp-node','WTA','RMI','JMX1.2-MX4J-RMI','WindowsNT','WindowsNT_Server','Windows95','SUN PC','Windows 2000','Windows 2003','Windows 2008','Windows 7','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025','Windows Vista','Windows XP','QueryMonitor','ApplogQueryMonitor','Script Monitor','Generic WMI','Custom-Application','SAP-CCMS','HyperVVirtualMachine') and RESOURCETYPE NOT LIKE 'NMT%' and DISPLAYNAME NOT IN ('WebLogic Clusters','Windows 95','Tru64 UNIX')  ORDER BY UPPER(DISPLAYNAME)"); //No I18N


                        Properties dataProps = new Properties();
                        // The header entry goes in before the query runs, so an empty category
                        // still shows its header.
                        dataProps.setProperty("label", categoryTitle[c]); //Monitor Group Title should be added
                        dataProps.setProperty("value", categoryLink[c]);
                        ls.add(dataProps);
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
                            if ("file".equals(resrctype) || "directory".equals(resrctype)) {
                                // only one entry is added for file and directory monitors
                                if (cnt == 0) {
                                    // For file and directory types the value is the display name,
                                    // not the resource type.
                                    dataProps1.setProperty("label", dispname.trim());
                                    dataProps1.setProperty("value", dispname.trim());
                                    cnt++;
                                    ls.add(dataProps1);
                                }
                            } else {
                                // The web content monitor types are shown under one fixed label,
                                // and the other spelling is dropped so the entry is not
                                // duplicated.
                                if ("Webpage Content Monitor".equals(dispname) || "WebpageDefacementMonitor".equals(resrctype)) { // No I18N
                                    dataProps1.setProperty("label", "Website Content Monitor"); // No I18N
                                    dataProps1.setProperty("value", resrctype);
                                    ls.add(dataProps1);
                                } else if (!"Website Content Monitor".equals(dispname) && !"WebsiteDefacementMonitor".equals(resrctype)) { // No I18N
                                    dataProps1.setProperty("label", dispname.trim());
                                    dataProps1.setProperty("value", resrctype);
                                    ls.add(dataProps1);
                                }
                                // Some types have no rows of their own and are added as extra
                                // entries right after their parent type. Several labels here are
                                // message keys, not display text.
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
                        boolean isCloud ="CLOUD".equals(Constants.getCategorytype()) ;
                        // A generic Windows entry is added at the end of the SYS category except
                        // in the cloud category type.
                        if (categoryLink[c].equals("SYS") && !isCloud ) {
                        	Properties dataProps11 = new Properties();
                            dataProps11.setProperty("label", "Windows");
                            dataProps11.setProperty("value", "Windows");
                            ls.add(dataProps11);
                        }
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

    public static ArrayList getDifferntiatedList(ArrayList allGroups) {
        return getDifferntiatedList(allGroups, "&nbsp;&nbsp;");

    }
    
    public static ArrayList getDifferntiatedList(ArrayList allGroups, String spacerToAppend) {
        return getDifferntiatedList(allGroups, spacerToAppend, false);
    }

    /**
     * Builds an indented, parent-first ordering of groups from the flat rows. The result holds
     * [resource name, id, display name] per group, plus the tree path in tree mode. Only root
     * rows, those whose parent at [2] is null, start a branch. Each root is added before its
     * descendants.
     */
    public static ArrayList getDifferntiatedList(ArrayList allGroups, String spacerToAppend, boolean treeStructure) {
        final ArrayList diffList = new ArrayList();
        for (int i = 0; i < allGroups.size(); i++) {
            String spacer = "";
            final ArrayList InsideAllGroups = (ArrayList) allGroups.get(i);
            final String ParentID = (String) InsideAllGroups.get(2);
            if (ParentID == null) {
                final ArrayList InsideDiffList = new ArrayList();
                String ResName = (String) InsideAllGroups.get(3);
                final String ResID = (String) InsideAllGroups.get(1);
                String displayName=(String)InsideAllGroups.get(0);
                // A root missing its name, id or display name is skipped together with its whole
                // subtree.
                if(ResName != null && ResID != null && displayName != null){
                    // Single quotes are backslash-escaped here for roots only, while children are
                    // added unescaped by getSortedList.
                    ResName = ResName.replace("'", "\\'");//escape single quotes in the group name
                    displayName=displayName.replace("'","\\'");
                    InsideDiffList.add(ResName);
                    InsideDiffList.add(ResID);
                    InsideDiffList.add(displayName);
                    if(treeStructure) {
                        // A root's tree path is just its own id; children extend it as
                        // "parentPath|childId".
                        InsideDiffList.add(ResID);//for treeStructure
                    }
                    diffList.add(InsideDiffList);
                    getSortedList(ResID, allGroups, diffList, spacer, spacerToAppend,treeStructure);
                }
            }
            spacer = null;
        }
        return diffList;
    }

    public static void getSortedList(String targetId, ArrayList allGroups, ArrayList diffList, String spacer,String spacerToAppend) {
        getSortedList(targetId, allGroups, diffList, spacer,spacerToAppend, false);
    }
    
     /**
      * Walks the flat group rows depth-first, adding every child of targetId and then that child's
      * own children. Each row is read as [0] display name, [1] id, [2] parent id or null, [3]
      * resource name, and in tree mode [4] a tree path. Recursion depth follows the nesting depth,
      * and a parent cycle would recurse without end.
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
                

                if (targetId.equals(ParentId)) {
                    final ArrayList InsideDiffList = new ArrayList();
                    String ResName = ((String) InsideAllGroups.get(3));
                    final String ResID = ((String) InsideAllGroups.get(1));
                     String displayName=(String)InsideAllGroups.get(0);
                    InsideDiffList.add(spacer + " " + ResName);
                    InsideDiffList.add(ResID);
                    InsideDiffList.add(displayName);
                    
                    if(treeStructure){                                                
                        for(int j=0; j<allGroups.size();j++){
                            ArrayList mgGroups = (ArrayList) allGroups.get(j);
                            final String haid=(String)mgGroups.get(1);
                            // This compares references, not contents, so a parent row is only
                            // found when its id is the same String instance as targetId.
                            if(haid==targetId){
                                treeView = (String) mgGroups.get(4);
                                // Inserting at index 4 writes the child's tree path back into the
                                // caller's allGroups row, shifting any later entries. Its own
                                // children then read it from index 4 as their parent path, e.g.
                                // "1|5" for child 5 of root 1.
                                InsideAllGroups.add(4,treeView+"|"+ResID);
                                InsideDiffList.add(treeView+"|"+ResID);
                                break;
                            }
                            
                        }
                    }
                    
                    // A group reachable under more than one parent must appear once. The entry
                    // with the longer label, which means the deeper indent, replaces the earlier
                    // one, and an equal or shorter label is dropped.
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
                                    // Removing at k while the loop is running shifts the next
                                    // element into k and skips it. The loop does not stop after
                                    // the first match.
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
                    // Recursion happens even when the entry was not added, so descendants are
                    // still visited and can in turn replace their own shallower copies.
                    getSortedList(ResID, allGroups, diffList, spacer,spacerToAppend,treeStructure);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
	 public static ArrayList getDifferntiatedMonitorList(ArrayList allGroups) {
        return getDifferntiatedMonitorList(allGroups, "-->");

    }
	 /**
	  * Rows with a null parent start a branch; the root keeps its bare name and every descendant
	  * gets the ancestor chain joined by spacerToAppend.
	  */
	 public static ArrayList getDifferntiatedMonitorList(ArrayList allGroups, String spacerToAppend) {
        final ArrayList diffList = new ArrayList();
        for (int i = 0; i < allGroups.size(); i++) {
            String spacer = "";
            final ArrayList InsideAllGroups = (ArrayList) allGroups.get(i);
            final String ParentID = (String) InsideAllGroups.get(2);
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
	 
	 /**
	  * Unlike getSortedList, the label is the full ancestor path, e.g. "Root-->Child-->Leaf", not
	  * an indent. The spacer never grows because it is reset to spacerToAppend on each call. Rows
	  * are read as [0] name, [1] id, [2] parent id. No de-duplication happens here, so a node with
	  * two routes to it appears twice.
	  */
	 public static void getSortedMonitorList(String targetId, String targetName, ArrayList allGroups, ArrayList diffList, String spacer,String spacerToAppend) {
	        spacer = spacerToAppend;
	        try {
	            for (int i = 0; i < allGroups.size(); i++) {
	                final ArrayList InsideAllGroups = (ArrayList) allGroups.get(i);
	                final String ParentId = (String) InsideAllGroups.get(2);
	                

	                if (targetId.equals(ParentId)) {
	                    final ArrayList InsideDiffList = new ArrayList();
	                    String ResName = ((String) InsideAllGroups.get(0));
	                    final String ResID = ((String) InsideAllGroups.get(1));
	                    InsideDiffList.add(targetName+spacer + ResName);
	                    InsideDiffList.add(ResID);
	                    if (InsideDiffList.size() > 0) {
	                        diffList.add(InsideDiffList);
	                    }
	                    
	                    getSortedMonitorList(ResID, targetName+spacer + ResName,allGroups, diffList, spacer,spacerToAppend);
	                }
	            }
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }

	    }

    /**
     * For each entry of sortedList, whose id is at [1], finds the matching row in groupsList and
     * builds its full ancestry label. For example, child "B" of root "A" becomes "A -> B". Rows
     * longer than three elements use [3] as the name, otherwise [0]. If no row matches, the label
     * stays empty. If several rows match, the last one wins.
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
                    if (tempGroupList.size() > 3) {

                        label = (String) tempGroupList.get(3); 
                        
                        
                    } else {

                        label = (String) tempGroupList.get(0); 
                        
                    }
                    final String targetValue = (String) tempGroupList.get(2);
                    if (label != null && targetValue != null) {
                        label = labelAppend(targetValue, label, groupsList);
                    }
                   

                }

            }
            tempList.add(label);
            tempList.add(sortValue);
            ResultList.add(tempList);
        }

        return ResultList;
    }

    /**
     * Prepends ancestor names to label by following parent ids at [2] until a row with a null
     * parent is reached. A parent cycle recurses until the stack overflows. A parent id with no
     * matching row leaves the label as built so far.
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
                
                if (labelToAppend != null) {
                    label = labelToAppend + " -> " + label;
                    final String temp = (String) tempGroupList.get(2);
                    // A null parent marks the root, so the chain is complete and returned at once.
                    // The loop does not go on to other rows.
                    if (temp == null) {
                        return label;
                    } else {
                        label = labelAppend(temp, label, groupsList);
                        
                    }
                }
            }
        }
        return label;
    }
    
   }
