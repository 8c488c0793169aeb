/*
 * Caches the configuration of configuration-defined and custom monitor types in memory: argument
 * definitions, UI tabs and groups, table and graph layouts, attribute names and data types, parent
 * and child type links, data-collection components, messages and insight settings. Loaders fill it
 * through the set methods while they read type definitions, and other code reads it back through
 * the get and is methods, mostly keyed by monitor type name. A few methods query the database
 * directly: the type lists, the monitor-type properties, the archive-prefix map, the category
 * view, the host-name lookup and the dynamic secondary tables. One instance is shared through
 * getInstance, and several maps are static, so there is one copy of them however the class is
 * reached. Most maps are plain HashMaps, the two insight maps are ConcurrentHashMaps, and many
 * getters return the stored collection itself, so a caller that changes a returned map changes the
 * cache.
 */
package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.common.collect.Table;

import java.io.File;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.joor.Reflect;

public class ConfMonitorConfiguration {
	/**
	 * Created lazily by getInstance under the class lock. The constructor is package-private, so
	 * code outside this package reaches the cache only through getInstance.
	 */
	private static ConfMonitorConfiguration confmonitorCache = null;
	/**
	 * Monitor type name to its argument list: an ArrayList of Properties, one per argument, read
	 * through keys such as Name, DisplayName, Type, childcount and childDiscoverArguments.
	 * loadDiscoverArgumentforParentMonitor appends to these lists in place.
	 */
	private HashMap typeargumentMap = new HashMap();
	/**
	 * Holds the same kind of argument lists, keyed by an int base id that autoboxes to Integer
	 * when setNewMonitorArguments(int, ArrayList) stores it.
	 */
	private HashMap baseidargumentMap = new HashMap();
	/**
	 * Monitor type to a map of table name to poll count. getTablePollCount reads 0 for any type or
	 * table that is missing here.
	 */
	private HashMap<String,HashMap<String,Integer>> tableWithPollCount = new HashMap<>();
	/**
	 * Type name or base id to a UI configuration map of tab name to the list of group and table
	 * element maps. setUIConfiguration writes this map and tabsmap together, and tabsmap keeps the
	 * matching list of tab names.
	 */
	private HashMap uiconfiguration = new HashMap();
	private HashMap tabsmap = new HashMap();
	private HashMap uncachedAttributesMap = new HashMap();
	private HashMap actionbasetypemap = new HashMap();
	private HashMap typedescriptionmap = new HashMap();
	private HashMap grpreliedonMap = new HashMap();
	private HashMap hostAvailability = new HashMap();
	private HashMap argsUsedForAttrbMapping = new HashMap();
	private HashMap argumentVsNotSupportedAttrbsMapping = new HashMap();
	private HashMap<String,HashMap> aggregateAttributesMap = new HashMap<>();
	private ArrayList<String> monitorTypeWithChildMOAggregation = new ArrayList<>();
	/**
	 * Monitor type to a map of table name to its list of aggregate attributes, read by
	 * isTableWithAggregateAttributes and getAggregateAttributesForTable.
	 */
	private HashMap<String,HashMap> tableVsAggregateAttributes = new HashMap();
	/**
	 * Child type to parent type, so a child has one parent. childMap goes the other way and keeps
	 * every child of a parent in one comma-separated string.
	 */
	private HashMap parentMap = new HashMap();
	private HashMap childMap = new HashMap();
	private HashMap dataTypeMap = new HashMap();
	private HashMap subGroupTypeMap = new HashMap();
	/**
	 * Monitor type to a map of tab name, or "Tab" when the type has no tabs, to the Properties of
	 * paired half-width groups that getGroupPairs(List) builds.
	 */
	private HashMap groupPairsMap = new HashMap();
	private HashMap attributesDisplayName = new HashMap();
	private HashMap attributesName = new HashMap();
	HashMap monitorinfomapper = new HashMap();
	HashMap infraviewmapper = new HashMap();
	HashMap reportDetailsMapper = new HashMap();
	private HashMap availabilityKeys = new HashMap();
	/**
	 * Null until loadConfMonitorTypes runs. Each later load replaces the whole list with a newly
	 * built one.
	 */
	private List<String> confSupportedMonTypes = null;
	/**
	 * Null until one of the loaders runs. loadCustomMonitors replaces it with a new list and fills
	 * it, while loadConfMonitorTypes only creates it when it is still null.
	 */
	private List<String> customMonTypes = null;
	/**
	 * Custom type id to type name, filled by loadCustomMonitors. Within this class entries are
	 * only added, never removed.
	 */
	private HashMap<Long, String> customMonitorIdVsNameMap = new HashMap<>();
	public HashMap<String,HashMap<String,String>> monitorTypeDetails = new HashMap<String,HashMap<String,String>>(); // monitor type properties (type id, delimiter, base type, parent type, ...) keyed by type name
    
    /**
     * Lower-cased display name to type name, filled by loadConfMonitorTypes. When two display
     * names differ only in case, the row read last wins.
     */
    public HashMap<String, String> confMonDisNameInLowerCase = new HashMap<String, String>();
    
    //pattern list for file system facet monitor type
    private static HashMap<String, HashMap<String, String>> moPatternList = new HashMap();
    
	private HashMap monitorsByCategory = new HashMap();
	/**
	 * Quoted, comma-separated lists built by setParentType, in the form 'A','B'. A parent with
	 * several children appears once for each child.
	 */
	public String parentMonitorTypes = "";
	public String childMonitorTypes = "";
	/**
	 * Static, so every caller shares one list of unmanaged child resource ids. The add and remove
	 * methods keep each id in the list at most once.
	 */
	public static ArrayList unmanagedChildList= new ArrayList();
	private HashMap datahandlingmap = new HashMap();
	private HashMap configidsMap = new HashMap();
	/**
	 * Monitor type to a Guava Table whose row key is a table name. isMonitorWithTableAttrLevelDCC
	 * and getDCComponentinTableAttr query it.
	 */
	public HashMap<String, Table<String, String, String>> tablesDetailsWithDCCinAttributes = new HashMap<>();
	
	private HashMap i18nIdsMap = new HashMap();
	private HashMap<String, HashMap> scalarAttributesMap = new HashMap<>();
	private HashMap<String, ArrayList>tabularMap = new HashMap<>();
	private HashMap<String,HashMap> nameidMap = new HashMap<>();
	private HashMap<String,HashMap> tablenameidMap = new HashMap<>();
	private HashMap<String, HashMap> rowhandlingMap = new HashMap<>();
	/**
	 * Conf files set aside by loadLater. This class only records and reports them and never
	 * removes an entry.
	 */
	private Vector<File> tobeloadedConfFiles = new Vector<File>();
	private ArrayList<String> dailyTables = new ArrayList<String>();
	public HashMap tableCreationPeriod = new HashMap();
	public HashMap uiTableDetails = new HashMap();
	public HashMap uiGraphProperties = new HashMap();
	public HashMap scalarStringAttributeNames = new HashMap();
	/**
	 * Per-type maps with string keys built from a tab id. tabVsAttributesMap uses keys such as
	 * "Tab-3-NUMERIC", "Tab-3-STRING", "Tab-3-CONFIG" and "Tab3-GRAPH". The table and graph maps
	 * use "Tab-3", "Tab-3-TableIds", "Tab-3-GraphIds" and "Tab-3-ChildMessage", where 3 is the tab
	 * id.
	 */
	public HashMap tabVsAttributesMap = new HashMap();
	public HashMap tableListInEachTab = new HashMap();
	public HashMap graphListInEachTab = new HashMap();
	/**
	 * Monitor type to a map of parent table name to the list of its child table names. Any type
	 * with an entry here counts as having parent tables.
	 */
	public HashMap<String,HashMap> tableParentChildMapping = new HashMap<>();
	public ArrayList<String>  childTypeWithParentArgs = new ArrayList<String>();
	/**
	 * Archive table prefix to attribute names, built by createaPrefixAttidCache from the join of
	 * the archival and attribute tables.
	 */
	private HashMap prefixvsAttids = new HashMap();
	private HashMap rawattsinTable =new HashMap();
	public HashMap<String,Boolean> allowEditLinkVsMonType = new HashMap<String,Boolean>();
	/**
	 * Static list of attribute ids that have archival entries, shared by every caller. It is only
	 * added to or de-duplicated, never cleared.
	 */
	public static ArrayList attListinDataTables = new ArrayList();
	public ArrayList<String> addOnList = new ArrayList<String>();
	/**
	 * Int id to PreparedStatement, kept per instance. Statements are stored as given, and this
	 * class never closes them; a later put with the same id replaces one.
	 */
	private HashMap preparedStmtCache = new HashMap();
	/**
	 * Static table-prefix caches: prefix to prepared-statement id, for which getPsid gives -1 when
	 * missing, and prefix to the query text as a StringBuffer.
	 */
	private static HashMap tablePrefixvPsid = new HashMap();
	private static HashMap tablePrefixvsPsquery = new HashMap();
	private static HashMap attributeIdVsReplaceValues = new HashMap();
	private static HashMap attributeIdVsToolTipValues = new HashMap();
	private static HashMap attIdVsEscapeXMLValues = new HashMap();
	private static HashMap attIdVsTrimSize = new HashMap();
	private HashMap<String,ArrayList> customconfigbasetypemap = new HashMap<String,ArrayList>();
	private HashMap<String,HashMap> tabReliedonMap = new HashMap();
	private HashMap<String,String> responsetimeArchtable = new HashMap<String,String>();
	private HashMap<String,Properties> attributeIdVsArchivalTableName = new HashMap<String,Properties>();
	private HashMap<String,HashMap> performanceDataCollectionMap = new HashMap<>();
	public HashMap<String, ArrayList> attributesCtrlingDC = new HashMap<>(); //To store attributes which are controlled by DC Components. 
	public HashMap<String, HashMap> argumentsCtrlingDC = new HashMap<>(); //To store arguments which are controlled by DC Components. 
	private HashMap<String, HashMap> categoryVsMonitorsWithDcComponents = new HashMap<>();
	/**
	 * Created on the first setMessageDetails call, so getMessageDetails checks it for null.
	 */
	private HashMap<String, HashMap> monitortypeVsMessage = null;
	public HashMap<String, HashMap<String, String>> attr_datatype = new HashMap<String, HashMap<String, String>>();	// contains attribute vs datatype map.
	public HashMap<String, HashMap> uiElementsWithCondition = new HashMap<>();
	public HashMap<String, HashMap> objectsCtrlingUIElements = new HashMap<>();
	public HashMap<String, Properties> attWithNoUnlimitedDataVsDTable = new HashMap<>();
	public ArrayList<String> attWithNoThresholdList = new ArrayList<>();
	private HashMap<String, HashMap> eventAttributesMap = new HashMap<String, HashMap>();
	public HashMap<String, HashMap> typeVsUniqueParams = new HashMap<String, HashMap>();
	public HashMap<String,String> confTypeIdVsMonitorType = new HashMap<String,String>();
	public HashMap<String, String> snmpFileMap = new HashMap<String, String>();
	public Map<String, String> nameIdMetaDataMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	public static Map<String, ArrayList> monTypeVsHiddenAttids = new HashMap<String, ArrayList>();
	/**
	 * Created lazily by setAttributeToClearAlert, and both readers check it for null.
	 */
	private HashMap<String, HashMap<Integer, String>> attributeToClearAlert = null;
	public static Map<String, ArrayList<String>> columnConditionVsMonitorType = new HashMap<String, ArrayList<String>>();
	public static Map<String, ArrayList<String>> statsConditionVsMonitorType = new HashMap<String, ArrayList<String>>();
	public static Map<String, ArrayList<String>> columnReliedVsMonitorType = new HashMap<String, ArrayList<String>>();
	public static Map<String, ArrayList<String>> statsReliedVsMonitorType = new HashMap<String, ArrayList<String>>();
	/**
	 * These four maps start as null and are created by their first set method. The methods in this
	 * class check for null before reading them.
	 */
	public HashMap<String, ArrayList<String>> tableWithArgsMapping = null;
	public HashMap<String, HashMap> groupWithArgsMapping = null;
	public HashMap<String, ArrayList<String> > tableWithArgsColumns = null;
	public HashMap<String, HashMap> tabWithAttributesMapped = null;
	/**
	 * Maps with Long keys whose values are Integer-to-Integer maps. Their setters replace the
	 * whole map reference, so code that still holds the old map keeps the old one.
	 */
	private HashMap<Long, HashMap<Integer, Integer>> deleteRows = new HashMap<>();
	public HashMap<Long, HashMap<Integer, Integer>> consecutivePollCount = new HashMap<>();
	private HashMap<String,HashMap<String, String>> monitorVsDCComponent = new HashMap<>(); 
	private HashSet<String> monitorTypeWithoutScalarAttributes = new HashSet<String>();
        private ArrayList<String> monitorTypeWithoutRCATrim = new ArrayList<String>();
	private final Map<String, Map<String, Object>> uiWidgetProperties = new HashMap<>(); //Widget properties from UI, keyed by widget key.
    public ArrayList<String> monitorTypeVsWidgetProperties = new ArrayList<String>();
    public HashMap<String, ArrayList<String>> monitorTypeVsSecondaryMOTables = new HashMap<String, ArrayList<String>>();
    /**
     * Every 'type_table_ROW' name registered through setSecondaryMOTables. After each registration
     * the whole set goes to AMSecondaryManagedObjectUtil.
     */
    private Set<String> secondaryMOResourceTypes = new HashSet<String>();
	/**
	 * Static, so every caller shares the encrypted-column lists. addEncryptedColumnsForMonitorType
	 * only appends, so a list can hold the same column twice.
	 */
	private static Map<String, List<String>> encryptedColumnsForMonitorType = new HashMap<>();
	private static Set<String> cloudMonitorsForCustomDiscoveryInterval = new HashSet<>();
        
    /**
     * The insight maps are ConcurrentHashMaps, which reject null keys and null values.
     * setInsightBucket returns before the put when either argument is null.
     */
    private Map<String, Object> monitorInsightBucketMap = new ConcurrentHashMap<>() ;
    private Map<String, String> monitorInsightCategoryMap = new ConcurrentHashMap<>();
    
    static {
    	// A fixed set of cloud parent types, filled once when the class loads. The
    	// discoverInterval argument added for these types defaults to 60 instead of 5.
    	cloudMonitorsForCustomDiscoveryInterval.add("Amazon");
    	cloudMonitorsForCustomDiscoveryInterval.add("MicrosoftAzure");
		cloudMonitorsForCustomDiscoveryInterval.add("OracleCloud");
    	cloudMonitorsForCustomDiscoveryInterval.add("GoogleCloudPlatform");
    	cloudMonitorsForCustomDiscoveryInterval.add("HuaweiCloud");
    	cloudMonitorsForCustomDiscoveryInterval.add("AlibabaCloud");
    }

	ConfMonitorConfiguration() {
	}

	/**
	 * Returns a fresh empty list for an unknown type, not null, so callers can iterate directly.
	 * For a known type it returns the stored list itself.
	 */
	public static List<String> getEncryptedColumnsForMonitorType(String monitorType) {
		return encryptedColumnsForMonitorType.containsKey(monitorType) ? encryptedColumnsForMonitorType.get(monitorType) : new ArrayList<>();
	}
	
	public static void addEncryptedColumnsForMonitorType(String monitorType, String columnName) {
		// computeIfAbsent creates the list on first use. A column added twice appears twice.
		encryptedColumnsForMonitorType.computeIfAbsent(monitorType, k -> new ArrayList<>()).add(columnName);
	}

	/**
	 * moPatternList is static, so patterns stored here are shared by every caller. An unregistered
	 * type gives null.
	 */
	public HashMap<String, String> getMoPatternListForType(String monitorName) {
		if (moPatternList.containsKey(monitorName)) {
			return moPatternList.get(monitorName);
		} else {
			return null;
		}
	}

	public void setMoPatternListForType(String monitorName, HashMap<String, String> monitorMOPatterns) {
		moPatternList.put(monitorName, monitorMOPatterns);
	}

	/**
	 * Synchronized so that two threads racing on the first call cannot create two instances. Every
	 * later call returns the same object.
	 */
	public static synchronized ConfMonitorConfiguration getInstance()
	{
		if(confmonitorCache==null)
			confmonitorCache = new ConfMonitorConfiguration();
		return confmonitorCache;
	}
	
	/**
	 * Adds id to datatype in the type's map, creating the map on first use. A repeated id
	 * overwrites the earlier datatype.
	 */
	public void setDataType(String monitorType, String id, String datatype) {
		HashMap temp = new HashMap();
		if (attr_datatype.containsKey(monitorType)) {
			temp = attr_datatype.get(monitorType);
			temp.put(id, datatype);
			attr_datatype.put(monitorType, temp);
		} else {
			temp.put(id, datatype);
			attr_datatype.put(monitorType, temp);
		}
	}

	/**
	 * An empty map is reported as null, so callers see null both for an unknown type and for a
	 * type with no entries.
	 */
	public HashMap getDataType(String monitorType) {
		if (attr_datatype.get(monitorType) != null && !attr_datatype.get(monitorType).isEmpty()) {
			return attr_datatype.get(monitorType);
		} else {
			return null;
		}
	}

	public void setTypewithoutTrim(String monitorType) {
		monitorTypeWithoutRCATrim.add(monitorType);
	}

	public boolean isMonitorTypewithoutTrim(String monitorType) {
		return monitorTypeWithoutRCATrim.contains(monitorType);
	}
	
	public void addAddOn(String displayname) {
		this.addOnList.add(displayname);
	}
	
	public ArrayList getaddOns(){
		return this.addOnList;
	}
	
	public void setTypeDescription(String basetype,Properties typedescription){
		typedescriptionmap.put(basetype, typedescription);
	}
	
	public Properties getTypeDescription(String basetype){
		return (Properties)typedescriptionmap.get(basetype);
	}
	
	/**
	 * Returns false when the type has no description. A description with no TestCredential key
	 * gives true; otherwise the result is true only for the exact value YES, compared
	 * case-sensitively.
	 */
	public boolean isTestCredentialRequired(String monType) {
		boolean isRequired = true;
		Properties typedescription = (Properties) typedescriptionmap.get(monType);
		if (typedescription == null) {
			return false;
		}
		if (typedescription.containsKey("TestCredential")) {
			isRequired = "YES".equals(typedescription.getProperty("TestCredential"));
		}
		return isRequired;
	}
	
	/**
	 * Expects setTypeDescription to have stored a description for monType already. Returns null
	 * when the FEATURE-LINK key is absent.
	 */
	public String getFeatureKeyLink(String monType) {
		Properties featureKey = (Properties) typedescriptionmap.get(monType);
		if (featureKey.containsKey("FEATURE-LINK")) {
			return featureKey.getProperty("FEATURE-LINK");
		} 
		return null;
	}
	
	 /**
     * Method which helps to change the MO Details page link dynamically.
     * @param monitortype
     * @param allowEdit
     */
	public void setAllowEditLinkVsMonTypes(String monitortype,boolean allowEdit){
		allowEditLinkVsMonType.put(monitortype, allowEdit);
	}
	
	/**
	 * Returns whether we need to enable or disable edit link in details page of MO.
	 * @param monitorType
	 * @return
	 */
	public boolean getAllowEditLinkVsMonTypes(String monitorType){
		if(allowEditLinkVsMonType.containsKey(monitorType)){
			return allowEditLinkVsMonType.get(monitorType);
		}else{
			return false;
		}
	}
	
	public void setNewMonitorArguments(String monitortype,ArrayList arguments)
	{
		typeargumentMap.put(monitortype, arguments);
	}
	
	public void setNewMonitorArguments(int baseid,ArrayList arguments){
		baseidargumentMap.put(baseid, arguments);
	}
	
	/**
	 * Walks childMap, whose keys are parent types, and appends a discoverInterval argument to each
	 * parent's argument list unless Constants.getTypeWithoutDiscoverInterval lists that type. The
	 * list is changed in place, so each call appends another entry; the method belongs after the
	 * argument lists and child types are loaded. Parents in
	 * cloudMonitorsForCustomDiscoveryInterval get a default of 60, all others 5.
	 */
	public void loadDiscoverArgumentforParentMonitor()
	{
		if(childMap.size()>0){
			HashMap <String,String> typeMap	= childMap;
			 for (Map.Entry<String, String> temp : typeMap.entrySet()) {
			if (!Constants.getTypeWithoutDiscoverInterval().contains(temp.getKey())) {
					ArrayList argsProps = getNewMonitorArguments(temp.getKey());
					// a parent that its children name but no type file defines (MicrosoftAzure) has no arguments
					if (argsProps == null) {
						continue;
					}
					Properties discoveryprops = new Properties();
					discoveryprops.put("Name","discoverInterval");
					discoveryprops.put("DisplayName","Discovery Interval");
					discoveryprops.put("RestKey", "discoverInterval");
					discoveryprops.put("DataType", "Integer");
					discoveryprops.put("Type","1");
					discoveryprops.put("Mandatory", "1");
					discoveryprops.put("DefaultValue", cloudMonitorsForCustomDiscoveryInterval.contains(temp.getKey()) ? "60" : "5");
					discoveryprops.put("isQuery", "NO");
					discoveryprops.put("MaxLength", "6");
					discoveryprops.put("Visibility", "true");
					discoveryprops.put("CM", "NO");
					discoveryprops.put("Show-On-Condition", "NO");
					discoveryprops.put("isUnique", "NO");
					discoveryprops.put("Tooltip", "Time interval in which child monitor discovery occurs in minutes.");
					argsProps.add(discoveryprops);
			}
		}
		} 
	}
	
	/**
	 * Method checks if a monitor supports child monitor discovery.
	 * 
	 * @param monType String value of the monitor type.
	 * @return boolean value true if child monitor discovery is supported by the given monitor type, else false.
	 */
	public boolean isChildMonitorDiscoverySupported(String monType) {
		boolean allowed = false;
		
		// A type is supported when setChildType has recorded at least one child for it and it is
		// not excluded from discovery intervals. This is the same exclusion
		// loadDiscoverArgumentforParentMonitor applies.
		if (StringUtils.isNotBlank(getChildType(monType)) && !Constants.getTypeWithoutDiscoverInterval().contains(monType)) {
			allowed = true;
		}
		
		return allowed;
	}
	
	
	/**
	 * Finds the argument whose Name equals parentName and copies its group settings into new
	 * Properties, renaming rowdelimiter and columndelimiter to RowDelimiter and ColumnDelimiter.
	 * Properties is a Hashtable and rejects null values, so the matched argument must carry
	 * childcount, rowdelimiter, columndelimiter and childDiscoverArguments. With no match, or no
	 * list for the type, the result is empty Properties.
	 */
	public Properties getAdditionalPropsforArgumentGroup(String type, String parentName){
		ArrayList argumentlist = (ArrayList)typeargumentMap.get(type);
		Properties additionalPropsList = new Properties();
		if(argumentlist!=null){
			for(int i=0;i<argumentlist.size();i++){
				Properties argsmap = (Properties)argumentlist.get(i);
				String argumentName  = (String) argsmap.get("Name");
				if(argumentName.equals(parentName)){
					additionalPropsList.put("childcount", (String) argsmap.get("childcount"));
					additionalPropsList.put("RowDelimiter", (String) argsmap.get("rowdelimiter"));
					additionalPropsList.put("ColumnDelimiter", (String) argsmap.get("columndelimiter"));
					additionalPropsList.put("childArguments", (ArrayList) argsmap.get("childDiscoverArguments"));
					return additionalPropsList;
				}
			}
		}
		return additionalPropsList;
	}
	
	/**
	 * Looks in the type-name map first, then falls back to baseidargumentMap with the same key.
	 * Returns null when neither map holds the key.
	 */
	public ArrayList getNewMonitorArguments(String type)
	{
		ArrayList argumentlist = (ArrayList)typeargumentMap.get(type);
		if(argumentlist==null){
			argumentlist = (ArrayList)baseidargumentMap.get(type);
		}
		return argumentlist;
	}
		
	public ArrayList getNewMonitorArguments(int baseid){
		return (ArrayList)baseidargumentMap.get(baseid);
	}

	/**
	 * Returns the names in argument-list order. An unknown type gives an empty list, not null.
	 */
	public ArrayList<String> getArgumentNames(String type)
	{
		ArrayList argumentlist = (ArrayList)typeargumentMap.get(type);
		ArrayList<String> argumentnames = new ArrayList<>();
		if(argumentlist!=null){
			for(int i=0;i<argumentlist.size();i++){
				Properties argsmap = (Properties)argumentlist.get(i);
				String argumentName  = (String) argsmap.get("Name");
				argumentnames.add(argumentName);
			}
		}
		
		return argumentnames;
	}
	
	/**
	 * String.valueOf turns a missing Name or DisplayName into the text "null". An unknown type
	 * gives an empty map.
	 */
	public HashMap<String,String> getArgumentDisplayNames(String type){
		ArrayList argumentlist = (ArrayList)typeargumentMap.get(type);
		HashMap<String,String> argumentdisplaynames = new HashMap<>();
		if(argumentlist!=null){
			for(int i=0;i<argumentlist.size();i++){
				Properties argsmap = (Properties)argumentlist.get(i);
				argumentdisplaynames.put(String.valueOf(argsmap.get("Name")), String.valueOf(argsmap.get("DisplayName")));
			}
		}
		return argumentdisplaynames;
	}
		
	/**
	 * Resolves the type id to its TYPENAME with one query, then calls getArgumentNames(String).
	 * Returns null when no row matches or the query fails; a failure is printed, not thrown.
	 */
	public ArrayList<String> getArgumentNames(int typeid){
		String qry = "select TYPENAME from AM_MONITOR_TYPES where TYPEID="+typeid;
		
		ResultSet set = null;
		try{
			set = AMConnectionPool.executeQueryStmt(qry);
			if(set.next()){
				String typename = set.getString("TYPENAME");
				return getArgumentNames(typename);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(set);
		}
		return null;
	}

	
	/**
	 * Builds a map of argument name to numeric Type. An unknown type gives an empty map. If any
	 * argument's Type is missing or not an integer, parseInt throws and the whole call returns
	 * null after a debug log.
	 */
	public HashMap<String, Integer> getArgumentsType(String monitorType) {
		HashMap<String, Integer> argumentType = new HashMap<>();
		try
		{
			ArrayList argumentList = (ArrayList)typeargumentMap.get(monitorType);
		
			if(argumentList!=null){
				for(int i=0;i<argumentList.size();i++){
					Properties argsmap = (Properties)argumentList.get(i);
					String argumentName  = argsmap.getProperty("Name");
					int type = Integer.parseInt(argsmap.getProperty("Type"));
					argumentType.put(argumentName , type);
				}
			}
			return argumentType;
		}
		catch(Exception ex)
		{
			AMLog.debug("Exception occur in getting argument type for the MonitorType : "+monitorType+" Error Message : "+ex.getMessage());
		}
		return null;
	}
	
	/**
	 * Checks whether the child monitor type has any argument whose type is not 6.
	 *
	 * @param childMonitorType String value representing the child monitor type.
	 * @return true if the child monitor type has an argument of a type other than 6, else false.
	 */
	public boolean isChildMonitorWithVisibleArgs(String childMonitorType) {
		boolean isArgsExist = false;
		
		// Only types with a recorded parent are checked. A type without a parent returns false
		// even when it has visible arguments.
		if (getParentType(childMonitorType) != null) {
			HashMap<String, Integer> temp = getArgumentsType(childMonitorType);
			for (String argsName : temp.keySet()) {
				int type = temp.get(argsName);
				// Arguments of type 6 are not counted as visible
				if (type != 6) { 
					isArgsExist = true; 
					break;
				}
			}	
		}
		
		return isArgsExist;	
	}
	
        /**
         * Collects the names of arguments whose Type is 7. It first recurses up getParentType and
         * stops at a type with no parent or one that names itself as parent, compared ignoring
         * case. Example: child C with parent P, where P has a Type 7 argument pwd and C has a Type
         * 7 argument key; the result is [pwd, key], with the parent's names first.
         */
        public ArrayList<String> getPasswordArgsList(String monType) {
        ArrayList<String> passwordArgumentList = new ArrayList<String>();
        String parentType = getParentType(monType);
        if(parentType != null && !parentType.equalsIgnoreCase(monType)) {    
            passwordArgumentList = getPasswordArgsList(parentType);
        }
		HashMap<String, Integer> argumentsList = getArgumentsType(monType);
		if (argumentsList != null && !argumentsList.isEmpty() && argumentsList.containsValue(7)) {
			for (String argsName : argumentsList.keySet()) {
				if (argumentsList.get(argsName).equals(7)) {
					passwordArgumentList.add(argsName);
				}
			}
		}
        return passwordArgumentList;
    }
	
	/**
	 * Stores the UI map and, from its key set, the list of tab names. Tab order follows the
	 * iteration order of the map passed in, so a LinkedHashMap keeps its order and a plain HashMap
	 * does not.
	 */
	public void setUIConfiguration(int baseid, HashMap uiconfig){
		ArrayList tabslist = new ArrayList();
		uiconfiguration.put(baseid, uiconfig);
		tabslist.addAll(uiconfig.keySet());
		tabsmap.put(baseid, tabslist);
	}
	
	public void setUIConfiguration(String monitortype, HashMap uiconfig){
		ArrayList tabslist = new ArrayList();
		uiconfiguration.put(monitortype, uiconfig);
		tabslist.addAll(uiconfig.keySet());
		tabsmap.put(monitortype, tabslist);
	}
	
	/**
	 * Needs setUIConfiguration to run first. When the type has tabs, each tab's element list is
	 * paired and stored under the tab name. With a null or empty tab list, the list that
	 * getGroupsAndTable returns is stored under "Tab". Any exception, such as a type with no UI
	 * configuration, is printed and leaves groupPairsMap without an entry for the type.
	 */
	public void setGroupPairs(String monitortype) {
		List tabList = getTabsList(monitortype);
		HashMap grouppairs = new HashMap();
		try {

			if (tabList != null && tabList.size() > 0) {
				for (int i = 0; i < tabList.size(); i++) {
					List groupsForTab = getUIConfiguration(monitortype,
							(String) tabList.get(i));
					grouppairs.put((String) tabList.get(i),
							getGroupPairs(groupsForTab));
				}
			} else {
				List groupsForTab = getGroupsAndTable(monitortype);
				grouppairs.put("Tab", getGroupPairs(groupsForTab));
			}
			groupPairsMap.put(monitortype, grouppairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pairs neighbouring UIGROUP elements whose FULLWIDTH is "2" into index pairs, and skips the
	 * second member so it cannot start a new pair. Example with four such groups at indexes 0 to
	 * 3: 0 pairs with 1, index 1 is skipped, 2 pairs with 3, giving {0=1, 2=3}. With three such
	 * groups only {0=1} is made, because index 2 has no successor. Every element needs CATEGORY,
	 * and each UIGROUP needs FULLWIDTH.
	 */
	public Properties getGroupPairs(List groupList) {
		HashMap groupDetails = new HashMap();
		HashMap successiveGroup = new HashMap();
		Properties groupPairs = new Properties();
		boolean isNextpair = false;
		int temp = -1;
		if (groupList != null) {
			for (int grpct = 0; grpct < groupList.size(); grpct++) {
				// temp holds the index just used as the second member of a pair. Reaching that
				// index resets the flag instead of testing the element again.
				if (temp == grpct) {
					isNextpair = false;
				} else {
					groupDetails = (HashMap) groupList.get(grpct);
					String category = (String) groupDetails.get("CATEGORY");

					if (category.equals("UIGROUP")
							&& ((String) groupDetails.get("FULLWIDTH"))
									.equals("2") && (grpct + 1) < groupList.size()) {
						successiveGroup = (HashMap) groupList.get(grpct + 1);
						String successiveCat = (String)successiveGroup.get("CATEGORY");
						if (successiveCat.equals("UIGROUP")
								&& ((String) successiveGroup.get("FULLWIDTH")).equals("2") && !isNextpair) {
							groupPairs.setProperty(Integer.toString(grpct),
									Integer.toString(grpct + 1));
							isNextpair = true;
							temp = grpct + 1;
						}
					}
				}
			}
		}
		return groupPairs;
	}
	
    /**
     * Needs setGroupPairs to have run for the type. Pairs for a tab are read by tab name, while
     * getGroupPairs(String) reads the "Tab" entry used for types without tabs.
     */
    public Properties getGroupPairs(String monitortype,String tabname) {
        HashMap grouppairs;
        grouppairs = (HashMap) groupPairsMap.get(monitortype);
		return (Properties) grouppairs.get(tabname);
    }

    public Properties getGroupPairs(String monitortype) {
        HashMap grouppairs;
        grouppairs = (HashMap) groupPairsMap.get(monitortype);
		return (Properties) grouppairs.get("Tab");
    }

    public List getTabsList(int baseid)	{
    	return (ArrayList)tabsmap.get(baseid);
    }
	
    public List getTabsList(String type) {
		return (ArrayList)tabsmap.get(type);
	}
	
	/**
	 * Returns the tab-name list from tabsmap, the same as getTabsList(String), not the element
	 * lists.
	 */
	public List getUIConfiguration(String type){
		return (ArrayList)tabsmap.get(type);
	}
	
	/**
	 * The local tabsmap here is the type's UI configuration map and hides the field of the same
	 * name. The base id must already have a UI configuration, or the lookup fails.
	 */
	public List getUIConfiguration(int baseid, String tabname){
		HashMap tabsmap = (HashMap)uiconfiguration.get(baseid);
		ArrayList tabchildlist = (ArrayList)tabsmap.get(tabname);
		return tabchildlist;
	}
	
	public List getUIConfiguration(String type, String tabname){
		Map tabsmap = (HashMap)uiconfiguration.get(type);
		ArrayList tabchildlist = (ArrayList)tabsmap.get(tabname);
		return tabchildlist;
	}
	
	/**
	 * Returns the element list of whichever tab the map yields first, or null when the
	 * configuration has no tabs. setGroupPairs uses this for types without a tab list.
	 */
	public List getGroupsAndTable(String type){
		HashMap tabsmap = (HashMap)uiconfiguration.get(type);
		Collection uielements = tabsmap.values();
		Iterator uielementItr = null;
		ArrayList uielement = null;
		if(uielements.size()>0){
			uielementItr = uielements.iterator();
			while(uielementItr.hasNext()){
				uielement = (ArrayList)uielementItr.next();
				return uielement;
			}
		}
		return null;
	}
	
	public void setActionDetails(String basetype, HashMap actionMethodsMap){
		actionbasetypemap.put(basetype, actionMethodsMap);
	}

	/**
	 * Keeps only the actions whose USERSPERMITTED list contains userRole and returns them in a new
	 * map of action id to method-argument map. Needs action details for basetype and a
	 * USERSPERMITTED list on every action.
	 */
	public HashMap getActionDetails(String basetype, String userRole){
		HashMap actiondetailsmap = (HashMap)actionbasetypemap.get(basetype);
		HashMap actionsMap = new HashMap();
		Set actionSet = actiondetailsmap.keySet();
		Iterator it = actionSet.iterator();
		while(it.hasNext()){
			HashMap methodArgumentsMap = new HashMap();
			ArrayList usersPermitted = new ArrayList();
			String actionid = (String)it.next();
			methodArgumentsMap = (HashMap)actiondetailsmap.get(actionid);
			usersPermitted = (ArrayList)methodArgumentsMap.get("USERSPERMITTED");
			if(usersPermitted.contains(userRole)){
				actionsMap.put(actionid, methodArgumentsMap);
			}
		}
		return actionsMap;
	}
	
	public HashMap getUncachedAttributes(){
		return uncachedAttributesMap;
	}
	
	/**
	 * putAll merges into the existing map, so entries from earlier calls stay unless a later call
	 * uses the same key.
	 */
	public void setUncachedAttributes(Map uncachemap){
		 uncachedAttributesMap.putAll(uncachemap);
	}
	
	public HashMap getDatahandlingMap(String monitortype){
		return (HashMap)datahandlingmap.get(monitortype);
	}
	
	public void setDatahandlingMap(String monitortype,Map datamap){
		datahandlingmap.put(monitortype, datamap);
	}
	
	public HashMap getScalarAttributeMap(String monitorType)
	{
		return scalarAttributesMap.get(monitorType);
	}

	public void setScalarAttributeMap(String monitorType, HashMap scalarMap)
	{
		scalarAttributesMap.put(monitorType, scalarMap);
	}
	
	/**
	 * Set the value of monitorTypeWithChildMOAggregation which will check any aggregated attribute exists for any tables in childMO.
	 * 
	 * @param monitorType
	 * @param isMonitorTypeWithChildMOAggregation
	 */
	public void setIncludeMonitorTypeWithChildMOAggregation(String monitorType, boolean isMonitorTypeWithChildMOAggregation)
	{
		if(isMonitorTypeWithChildMOAggregation)
		{
			monitorTypeWithChildMOAggregation.add(monitorType);
		}
	}
	
	/**
	 * Checks whether any aggregated attribute exists for any tables in childMO for the given monitorType.
	 * Returns true if any aggregated attribute exists for any tables in childMO for the given monitorType. Else returns false.
	 *
	 * @param monitorType
	 * @return
	 */
	public boolean isMonitorTypeWithChildMOAggregation(String monitorType)
	{
		return monitorTypeWithChildMOAggregation.contains(monitorType);
	}

	public boolean isMonitorWithAggregateAttributes(String monType){
		return aggregateAttributesMap.containsKey(monType);
	}
	
	public HashMap getAggregateAttributes(String monitorType)
	{
		if(isMonitorWithAggregateAttributes(monitorType)){
			if(aggregateAttributesMap.get(monitorType) != null){
				return aggregateAttributesMap.get(monitorType);
			}else{
				return null;
			}
		}
		return null;
	}

	public void setAggregateAttributes(String monitorType, HashMap aggregateMap)
	{
		aggregateAttributesMap.put(monitorType, aggregateMap);
	}
	
	public void setTableVsAggregateAttributes(String monitorType,HashMap aggregateAttributes){
		tableVsAggregateAttributes.put(monitorType, aggregateAttributes);
	}
	
	/**
	 * Returns null unless isTableWithAggregateAttributes confirms that both the type and the table
	 * are present.
	 */
	public ArrayList getAggregateAttributesForTable(String monitorType,String tableName){
		if(isTableWithAggregateAttributes(monitorType,tableName)){
			HashMap aggregateAttributes = tableVsAggregateAttributes.get(monitorType);
			return (ArrayList)aggregateAttributes.get(tableName);
		}
		return null;
	}
	
	public boolean isTableWithAggregateAttributes(String monitorType,String tableName){
		if(tableVsAggregateAttributes!=null){
			if(tableVsAggregateAttributes.containsKey(monitorType)){
				HashMap temp = tableVsAggregateAttributes.get(monitorType);
				if(temp.containsKey(tableName)){
					return true;
				}
			}
		}
		return false;
	}
	
	public ArrayList getTablesList(String monitorType)
	{
		return tabularMap.get(monitorType);
	}

	public void setTablesList(String monitorType, ArrayList tablesList)
	{
		tabularMap.put(monitorType, tablesList);
	}
	
	public boolean isMonitorWithTables(String monType){
		return tabularMap.containsKey(monType);
	}
	
	
	public HashMap<String,Integer> getTableWithPollCount(String monitorType){
		return tableWithPollCount.get(monitorType);
	}
	
	public void setTableWithPollCount(String monitorType,HashMap<String,Integer> pollmap){
		tableWithPollCount.put(monitorType, pollmap);
	}
	
	/**
	 * Returns 0 when the type, its map or the table is missing, so 0 also means that no poll count
	 * is configured.
	 */
	public int getTablePollCount(String monitorType,String tableName){
		int pollcount = 0;
		if(tableWithPollCount.containsKey(monitorType) && tableWithPollCount.get(monitorType)!=null && tableWithPollCount.get(monitorType).containsKey(tableName)){
			pollcount = tableWithPollCount.get(monitorType).get(tableName);
		}
		return pollcount;
	}
	
	public boolean isTypeWithPollCountExist(String monitorType){
		boolean isExist = false;
		if(tableWithPollCount.containsKey(monitorType) && tableWithPollCount.get(monitorType)!=null){
			isExist = true;
		}
		return isExist;
	}
	
	
	public HashMap getParentChildTableMapping(String monType){
		if(tableParentChildMapping!=null && !tableParentChildMapping.isEmpty() && tableParentChildMapping.containsKey(monType)){
			return tableParentChildMapping.get(monType);
		}
		return null;
	}
	
	
	public void setParentChildTableMapping(String monType,HashMap<String,ArrayList> tablesMapping){
		tableParentChildMapping.put(monType,tablesMapping);
	}
	
	public boolean isMonitorHasParentTable(String monType){
		return getParentChildTableMapping(monType) != null;
	}
	
	/**
	 * Only types listed in tableParentChildMapping are checked. The table's own UI details, stored
	 * under "type-table", supply PARENTTABLE, and a missing key gives "". Example: type Foo with
	 * table Disk whose PARENTTABLE is Server returns "Server". The "Foo-Disk" entry must exist in
	 * uiTableDetails.
	 */
	public String getParentTable(String monType , String tableName){
		String parentTable="";
		HashMap tablesMapping = getParentChildTableMapping(monType);	
		if(tablesMapping != null){
			tablesMapping = getUITableDetails(monType+"-"+tableName);
			parentTable = tablesMapping.containsKey("PARENTTABLE")?String.valueOf(tablesMapping.get("PARENTTABLE")):"";
		}
		return parentTable;
	}
	
	/**
	 * Both this method and the next read the table's UI details under "type-table", and that entry
	 * must exist. When the key is absent, the primary column defaults to "" and its delimiter to
	 * "#".
	 */
	public String getPrimaryColumnforTable(String monType , String tableName){
		HashMap tablesMapping = getUITableDetails(monType+"-"+tableName);	
		return tablesMapping.containsKey("PRIMARYCOLUMN")?String.valueOf(tablesMapping.get("PRIMARYCOLUMN")):"";
	}
	
	public String getPrimaryColumnDelimiter(String monType, String tableName) {
		HashMap tablesMapping = getUITableDetails(monType + "-" + tableName);
		return tablesMapping.containsKey("PrimaryColumnDelimiter") ? String.valueOf(tablesMapping.get("PrimaryColumnDelimiter")) : "#";
	}
	
	/**
	 * True only for tables that are keys of the mapping, that is, parent tables. Child tables
	 * return false.
	 */
	public boolean isParentTable(String monType,String tableName){
		return (getParentChildTableMapping(monType)!= null && getParentChildTableMapping(monType).containsKey(tableName));
	}
	
	public HashMap getRowhandlingMap(String monitorType){
		return rowhandlingMap.get(monitorType);
	}
	
	public void setRowhandlingMap(String monitorType, HashMap retainrowMap){
		rowhandlingMap.put(monitorType, retainrowMap);
	}
	
	public void setConfigidsList(String monitortype,ArrayList configidsList){
		configidsMap.put(monitortype, configidsList);
	}
	public ArrayList getConfigidsList(String monitorType){
		return (ArrayList)configidsMap.get(monitorType);
	}
	
	public void setI18NidsList(String monitortype,ArrayList i18nIdsList){
		i18nIdsMap.put(monitortype, i18nIdsList);
	}
	
	public ArrayList getI18NidsList(String monitorType){
		return (ArrayList)i18nIdsMap.get(monitorType);
	}
	
	
	/**
	 * Returns true when the type's DependentMonitor value is set to True
	 * and its Allow-New-Monitor value is not Yes.
	 * @param monitortype
	 * @return
	 */
	public boolean isDependentMonitor(String monitortype){
		// Both properties are compared ignoring case, and a type without a description is not
		// dependent.
		boolean dependentMonitor = false;
		boolean allowNewMonitor = false;
		Properties typeprops = (Properties)typedescriptionmap.get(monitortype);
		if(typeprops != null) {
			dependentMonitor =  typeprops.getProperty("DependentMonitor", "False").equalsIgnoreCase("TRUE");
			allowNewMonitor = typeprops.getProperty("Allow-New-Monitor", "No").equalsIgnoreCase("YES");
			if(allowNewMonitor) {
				return false;
			}
		}
		return dependentMonitor;
	}
	
    public void setMonitorInformation(String monitortype,HashMap<String,HashMap> monitorinfolist){
    	monitorinfomapper.put(monitortype, monitorinfolist);
    }
    
    /**
     * Method returns monitorInformation details for the given monitortype.
     * @param monitortype
     * @return
     */
    public HashMap<String,HashMap> getMonitorInformation(String monitortype){
    	return (HashMap<String,HashMap>)monitorinfomapper.get(monitortype);
    }
    
    public void setInfrastructureView(String monitortype,HashMap<String,HashMap> infraviewlist){
    	infraviewmapper.put(monitortype, infraviewlist);
    }
    
    public HashMap<String,HashMap> getInfrastructureView(String monitortype){
    	return (HashMap<String,HashMap>)infraviewmapper.get(monitortype);
    }
    
    /**
     * Records the parent and also appends both names, quoted, to the shared comma lists. Example:
     * setParentType("B","A") then setParentType("C","A") leaves parentMonitorTypes as 'A','A' and
     * childMonitorTypes as 'B','C'. Repeating a call adds the names again.
     */
    public void setParentType(String childType,String parentType){
    	parentMap.put(childType, parentType);
		if(parentMonitorTypes.trim().equals("")){
			parentMonitorTypes = "'"+parentType +"'";
		}else{
			parentMonitorTypes = parentMonitorTypes+",'"+parentType+"'";
		}
		if(childMonitorTypes.trim().equals("")){
			childMonitorTypes = "'"+childType +"'";
		}else{
			childMonitorTypes = childMonitorTypes+",'"+childType+"'";
		}
    }
    
    /**
     * Joins several children of one parent into a comma string: setChildType("A","B") then
     * setChildType("A","C") stores "B,C" under A. Duplicates are not checked.
     */
    public void setChildType(String parentType,String childType){
    	if(childMap.get(parentType)==null){
    		childMap.put(parentType,childType);
    	}else{
    		String child = String.valueOf(childMap.get(parentType));
    		childMap.put(parentType,child+","+childType);
    	}
    	
    }
    
    public String getParentType(String childtype)
    {
    	if(parentMap.get(childtype)!=null){
                return (String)parentMap.get(childtype);
    	}
    	return null;
    }
    
    public String getChildType(String parentType)
    {
    	if(childMap.get(parentType)!=null){
                return (String)childMap.get(parentType);
    	}
    	return null;
    }
    
    public void setReportDetails(String monitortype,HashMap<String,String> reportDetails){
    	reportDetailsMapper.put(monitortype, reportDetails);
    }
    
    public HashMap<String,String> getReportDetails(String monitortype){
    	return (HashMap<String,String>)reportDetailsMapper.get(monitortype);
    }
    
    public void setGroupReliedOn(String monitortype,HashMap grpReliedOnMap){
    	grpreliedonMap.put(monitortype, grpReliedOnMap);
    }
    
    public HashMap<String,String> getGroupReliedOn(String monitortype){
    	HashMap grpReliedOnMap = (HashMap)grpreliedonMap.get(monitortype);
    	return grpReliedOnMap;
    }
    
    public void setHostDetails(String monitortype,Properties hostDetails){
    	hostAvailability.put(monitortype, hostDetails);
    }
    
    public Properties getHostDetails(String monitortype){
    	return (Properties)hostAvailability.get(monitortype);
    }
    
    public boolean isHostAvailable(String monitortype){
    	return hostAvailability.containsKey(monitortype);
    }
    
    public HashMap getAllHostDetails(){
    	return hostAvailability;
    }
    
	/**
	 * Returns the Name property of the host details. Returns null for a null type, a type without
	 * host details or a missing Name.
	 */
	public String getHostArgNameForConfType(String monitorType) {
		String argName = null;
		if (monitorType == null) {
			return argName;
		}
		Properties hostProperties = getHostDetails(monitorType);
		if (hostProperties != null) {
			argName = hostProperties.getProperty("Name");
		}
		return argName;
	}
    
	public void setLargeDataType(String monitortype, String xXMLType) {
		dataTypeMap.put(monitortype, xXMLType);

	}
	
	public String getLargeDataType(String monitortype){
		return (String)dataTypeMap.get(monitortype);
	}
    
	public void setSubGroup(String monitortype, String subGroup) {
		subGroupTypeMap.put(monitortype, subGroup);

	}
	
	public String getSubGroup(String monitortype){
		return (String)subGroupTypeMap.get(monitortype);
	}
    
    /**
     * Files are appended to a Vector, so a file added twice is stored twice. isLoadlater matches
     * by File.equals.
     */
    public void loadLater(File confFile){
        tobeloadedConfFiles.add(confFile);
    }
    
    public Vector getPendingConfFiles(){
    	return tobeloadedConfFiles;
    }
    public boolean isLoadlater(File file){
    	return tobeloadedConfFiles.contains(file);
    }
    
    public boolean isUnManagedChild(String resourceId)
    { 
        if(unmanagedChildList.contains(resourceId)){
            return true;    
        }
        return false;
    }
    
    public void addUnmanagedChildList(String resourceId){
        if(!unmanagedChildList.contains(resourceId)){
            unmanagedChildList.add(resourceId);
        }
    }
    
    /**
     * List.remove(Object) removes the first matching id. addUnmanagedChildList never adds
     * duplicates, so that is the only one.
     */
    public void removeUnmanagedChild(String resourceId){
    	if(unmanagedChildList.contains(resourceId)){
    		unmanagedChildList.remove(resourceId);
    	}
    }
    
    public ArrayList getUnmanagedChildList(){
        return unmanagedChildList;    
    }
	public void  setNamevsidMap(String type,HashMap namevsidMap){
		nameidMap.put(type, namevsidMap);
	}
	public HashMap getNamevsidMap(String type)
	{
		return nameidMap.get(type);
	}
	
	public void setTableidMap(String type,HashMap tableidMap)
	{
		tablenameidMap.put(type, tableidMap);
	}
	
	/*
	 * Returns the table id map cached for the given monitorType
	 */
	public HashMap getTableidMap(String typeName){
		return tablenameidMap.get(typeName);
	}
	
	public void addDailyMonitorType(String type){
		dailyTables.add(type);
	}
	
	public ArrayList getMonitorTypesDaily()
	{
		return dailyTables;
	}
	
	/**
	 * Maps each archive prefix to attribute names and adds every attribute id to the static
	 * attListinDataTables. It runs only when the prefix map is empty or forceCache is true. A
	 * forced run does not clear existing data: it extends the current lists, then removes repeats
	 * through a HashSet, which also loses list order. Example: prefix P already holding [cpu] plus
	 * a row (P, cpu) gives [cpu] again after the forced de-duplication.
	 */
	public void createaPrefixAttidCache(boolean forceCache){
		// When AMLog.getLogLevel() returns 4, the whole prefix map is logged before any load.
		if(AMLog.getLogLevel() == 4){
			AMLog.info("prefixvsAttids..."+prefixvsAttids);
		}
		if(prefixvsAttids.isEmpty() || forceCache){
			ResultSet rs  = null;
			String query = "select ARCHIVETABLE_PREFIX,ATTRIBUTE,AM_ATTRIBUTES.ATTRIBUTEID  from AM_ATTRIBUTES_ARCHIVAL,AM_ATTRIBUTES where AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID";
			try {
				rs  = AMConnectionPool.executeQueryStmt(query);
				ArrayList<String> attids = null;
				while(rs.next()){
					String tableName = rs.getString(1);
					if(prefixvsAttids.containsKey(tableName)){
						attids = (ArrayList<String>)prefixvsAttids.get(tableName);
					}
					else{
						attids = new ArrayList();
					}
					attids.add(rs.getString(2));
					if(forceCache){
						HashSet hs = new HashSet();
						hs.addAll(attids);
						attids.clear();
						attids.addAll(hs);
					}
					attListinDataTables.add(rs.getString(3));
					prefixvsAttids.put(tableName, attids);
				}
				if(forceCache){
					HashSet hSet = new HashSet();
					hSet.addAll(attListinDataTables);
					attListinDataTables.clear();
					attListinDataTables.addAll(hSet);
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			finally{
                try{
                    rs.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
		}
	}
	
	
	public ArrayList<String> getAttListInDataTables(){
		return attListinDataTables;
	}
	
	public ArrayList<String> getAttidsForPrefix(String prefix){
		return (ArrayList<String>)prefixvsAttids.get(prefix);
	}
	
	public List<String> getConfSupportedMonTypes() {
		return getConfSupportedMonTypes(false);
	}
	
	/**
	 * Without refreshCache the cached list is returned as it is, even when it is null or empty.
	 * Only refreshCache true runs loadConfMonitorTypes. The stored list itself is returned, not a
	 * copy.
	 */
	public List<String> getConfSupportedMonTypes(boolean refreshCache) {
		if (confSupportedMonTypes != null && !confSupportedMonTypes.isEmpty() && !refreshCache) {
			return confSupportedMonTypes;
		} else {
			if(refreshCache){
				loadConfMonitorTypes();
			}
			AMLog.debug("getConfSupportedMonTypes :: Conf monitors list::"+confSupportedMonTypes);
			return confSupportedMonTypes;
		}
	}
	
	public List<String> getCustomMonTypes() {
		return getCustomMonTypes(false);
	}
	
	public List<String> getCustomMonTypes(boolean refreshCache) {
		if ((customMonTypes != null) && !customMonTypes.isEmpty() && !refreshCache) {
			return customMonTypes;
		} else {
			if(refreshCache){
				loadCustomMonitors();
			}
			AMLog.debug("getCustomMonTypes :: Custom monitors list::"+customMonTypes);
			return customMonTypes;
		}
	}
	
	public void loadMonitorTypesProps() {
		loadMonitorTypesProps(-1);
	}
	
	/**
	 * Reads all monitor types, or only one when typeid is not -1, into monitorTypeDetails keyed by
	 * TYPENAME. Entries for other types stay, and a type read again is overwritten. A failure is
	 * logged and printed, keeping any rows read before the error.
	 */
	public void loadMonitorTypesProps(int typeid) {
		ResultSet rs = null;
		try {
			String query = "Select * from AM_MONITOR_TYPES";
			if (typeid != -1) {
				query = "Select * from AM_MONITOR_TYPES where TYPEID=" + typeid;
			}

			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				HashMap<String, String> typeDetails = new HashMap<String, String>();
				// TYPEID is stored as text, like every other value in the details map.
				typeDetails.put("TYPEID", String.valueOf(rs.getInt("TYPEID")));
				typeDetails.put("DELIMITER", rs.getString("OPDELIMITER"));
				typeDetails.put("AMCREATED", rs.getString("AMCREATED"));
				typeDetails.put("DCTYPE", rs.getString("DCTYPE"));
				typeDetails.put("DCCLASS", rs.getString("DCCLASS"));
				typeDetails.put("BASETYPE", rs.getString("BASETYPE"));
				typeDetails.put("PARENTTYPE", rs.getString("PARENTTYPE"));
				monitorTypeDetails.put(rs.getString("TYPENAME"), typeDetails);
				if (typeid != -1) {
					AMLog.debug("ConfMonitorConfiguration :: loadMonitorTypesProps : cache loaded for new monitor type " + typeid);
				}
			}
		} catch (Exception e) {
			AMLog.debug("ConfMonitorConfiguration :: loadMonitorTypesProps : Exception occur in loading monitor types data in cache with error " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	public HashMap<String, String> getMonitorTypeDetails(String monType) {
		if (!monitorTypeDetails.isEmpty() && monitorTypeDetails.containsKey(monType)) {
			return monitorTypeDetails.get(monType);
		} else {
			return null;
		}
	}
	
	/**
	 * Needs customMonTypes loaded by loadConfMonitorTypes or loadCustomMonitors, because the list
	 * starts as null.
	 */
	public boolean isCustomMonitor(String monitorType) {
		if (customMonTypes.contains(monitorType)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks the id map that loadCustomMonitors fills. removeCustomTypeCache does not touch this
	 * map, so a removed type's id still answers true.
	 */
	public boolean isCustomMonitor(long monitorTypeId) {
		if (customMonitorIdVsNameMap.containsKey(monitorTypeId)) {
			return true;
		}
		return false;
	}
	
	public void loadMonitorTypes(){
		loadConfMonitorTypes();
		loadCustomMonitors();
	}
	
	public void loadConfMonitorTypes(){
		ResultSet rs = null;
		try {
			// customMonTypes is only created here when it has never been loaded. A custom list that
			// is already loaded is kept, and loadCustomMonitors is what reloads it.
			// filled before it is published: the type files load in parallel and read it meanwhile
			List<String> types = new ArrayList<String>();
			if (customMonTypes == null) {
				customMonTypes = new ArrayList();
			}
			String query = "select TYPENAME,DISPLAYNAME,AMCREATED from AM_MONITOR_TYPES,AM_ManagedResourceType where AMCREATED='YES' and RESOURCETYPEID=TYPEID";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String type = rs.getString("TYPENAME");
				// Display names are lower-cased so that getMonTypeNameForGivenDisplay can match
				// them ignoring case.
				confMonDisNameInLowerCase.put(rs.getString("DISPLAYNAME").toLowerCase(), type);
				types.add(type);
			}
			confSupportedMonTypes = types;
			AMLog.debug("loadConfMonitorTypes :: Conf monitors list::"+confSupportedMonTypes.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Replaces customMonTypes with a new list before the query runs, so a failed query leaves it
	 * empty rather than null. customMonitorIdVsNameMap is only added to.
	 */
	public void loadCustomMonitors(){
		ResultSet rs = null;
		try {
			customMonTypes = new ArrayList();
			String query = "select TYPEID, TYPENAME from AM_MONITOR_TYPES,AM_ManagedResourceType where AMCREATED='NO' and RESOURCETYPEID=TYPEID";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String type = rs.getString("TYPENAME");
				customMonTypes.add(type);
				customMonitorIdVsNameMap.put(rs.getLong("TYPEID"), type);
			}
			AMLog.debug("loadCustomMonitors :: Custom monitors list::" + customMonTypes.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);	
		}
	}
	
/**
 * Needs customMonTypes to be loaded. Only the name list changes; any exception is printed and
 * logged rather than thrown.
 */
public void removeCustomTypeCache(String monType) {
		try {
			if (customMonTypes.contains(monType)) {
				customMonTypes.remove(monType);
				AMLog.debug("Custom monitor type removed from cache " + monType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("removeCustomTypeCache :: Exception occur in removing monitor type " + monType + " with error " + e.getMessage());
		}
	}

	/**
	 * Returns a new list with the conf types first, then the custom types. Both cached lists must
	 * already be loaded, because neither getter reloads without a refresh.
	 */
	public List<String> getAllMonitorTypes(){
		List<String> temp = new ArrayList();
		List<String> temp2 = new ArrayList();
		temp = getConfSupportedMonTypes();
		temp2 = getCustomMonTypes();
		List<String> temp3 = new ArrayList();
		temp3.addAll(temp);
		temp3.addAll(temp2);
		return temp3;
	}

	/**
	 * Matches display names ignoring case through confMonDisNameInLowerCase, and returns null when
	 * no conf type has that name. monDisplayName must not be null.
	 */
	public String getMonTypeNameForGivenDisplay(String monDisplayName) {
		if (confMonDisNameInLowerCase == null || confMonDisNameInLowerCase.isEmpty()) {
			getConfSupportedMonTypes();
		}
		if (confMonDisNameInLowerCase.containsKey(monDisplayName.toLowerCase())) {
			return confMonDisNameInLowerCase.get(monDisplayName.toLowerCase());
		} else {
			return null;
		}
	}
	
	public String getColumnNameUsedForHost(String resourceType) {
		return getColumnNameUsedForHost(resourceType, false);
	}
	
	/**
	 * Returns the host argument name only when host details exist and their Value is YES. The name
	 * is quoted when it contains a space or toQuery is true: with the mysql database type "Host
	 * Name" becomes `Host Name`, otherwise it is wrapped in double quotes. The type id is used
	 * only in the debug message on the null path.
	 */
	public String getColumnNameUsedForHost(String resourceType, boolean toQuery) {
		String typeId = Constants.getTypeId(resourceType);
		String column = null;
		String dbType = DBQueryUtil.getDBType();
		Properties hostAvailability = ConfMonitorConfiguration.getInstance().getHostDetails(resourceType);
		if (hostAvailability!=null && hostAvailability.getProperty("Value").equals("YES")) {
			column = hostAvailability.getProperty("Name");
			if (column.trim().indexOf(" ") >= 0 || toQuery) {
				if (dbType.equals("mysql")) {
					column = "`" + column.trim() + "`";
				} else {
					column = "\"" + column.trim() + "\"";
				}
			}
			return column;
		} else {
			AMLog.debug("Invalid column name " + column + " in AM_ARGS_" + typeId + " table");
		}
		return null;
	}
	
	/**
	 * Reads the host argument of one resource from AM_ARGS_<typeId> and turns it into an IP
	 * address. The column is quoted only when its name contains a space. Returns null when host
	 * details are missing or their Value is not YES, "" when no row matches, and otherwise the
	 * value as resolved below.
	 */
	public String getConfMonitorHostName(String resourceType, String resourceid) throws SQLException {
		String typeId = Constants.getTypeId(resourceType);
		String column = null;
		String dbType = DBQueryUtil.getDBType();
		String hostName = "";
		Properties hostAvailability = ConfMonitorConfiguration.getInstance().getHostDetails(resourceType);
		if(hostAvailability!=null && hostAvailability.getProperty("Value").equals("YES")) {
			column = hostAvailability.getProperty("Name");
			if(column.trim().indexOf(" ") >= 0) {
				if(dbType.equals("mysql")) {
					column = "`"+column.trim()+"`";
				}else {
					column = "\""+column.trim()+"\"";
				}
			}
			ResultSet rs = null;
			// The resource id passes through AMSecurityUtil.parseLong before it is joined into the
			// query text.
			String qry = "select "+column+" as host from AM_ARGS_"+typeId+" where RESOURCEID="+AMSecurityUtil.parseLong(resourceid, false);
			try {
				rs = AMConnectionPool.executeQueryStmt(qry);
				if(rs.next()) {
					hostName = rs.getString("host");
				}
			}catch(SQLException e) {
				String error = e.getMessage();
				// An "Invalid column name" message is logged at debug level, and other SQL errors
				// are printed. Either way hostName stays "".
				if(error.indexOf("Invalid column name") != -1) {
					AMLog.debug("Invalid column name "+ column+" in AM_ARGS_"+typeId+" table");
				}else {
					e.printStackTrace();
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			try {
				if(hostName!=null && !hostName.equals("")) {
					if(hostName.equals("localhost")) {
						hostName = Constants.ipAddress;
					}
					hostName = InetAddress.getByName(hostName).getHostAddress();
					if (InetAddress.getByName(hostName).isLoopbackAddress()) {
						hostName = Constants.ipAddress;
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			return hostName;
		}else {
			return null;
		}
	}
	
	public void setAvailabilityKeys(String monitortype,String availabilityKey){
		availabilityKeys.put(monitortype, availabilityKey);
	}
	
	public String getAvailabilityKeys(String monitortype){
		return (String)availabilityKeys.get(monitortype);
	}
	
	/**
	 * Built once: a non-empty map is returned as cached, and the database is read only while the
	 * map is empty. Each category maps to a list of one-entry Properties of type to localized
	 * display name. Dependent types, types found by indexOf in Constants.getNotSupported(), and
	 * types the reflective check below accepts are all left out.
	 */
	public HashMap getConfMonitorsByCategory(){
		if (monitorsByCategory != null && !monitorsByCategory.isEmpty()) {
			return monitorsByCategory;
		}
		ResultSet rs = null;
		try {
			String query = "select Distinct(RESOURCETYPE),RESOURCEGROUP,DISPLAYNAME from AM_ManagedResourceType,AM_MONITOR_TYPES where TYPENAME=RESOURCETYPE and AMCREATED='YES'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				Properties props = new Properties();
				String category = rs.getString(2);
				String monitorType = rs.getString(1);
				String displayName = rs.getString(3);
				if(monitorType!=null && isDependentMonitor(monitorType) || (Constants.getNotSupported().indexOf(monitorType) !=-1)) {
					continue;
				}
				// The helper is called by reflection. If the class or the call fails, the error is
				// printed and the type stays in the list.
				try {
					if((boolean) Reflect.on("com.me.apm.core.prometheus.PromUtils")
							.call("isPrometheusOnlyMonitorType", new Object[]{monitorType}).get()){
					continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				props.setProperty(monitorType, FormatUtil.getString(displayName));
				if (monitorsByCategory.containsKey(category)) {
					ArrayList list = (ArrayList) monitorsByCategory.get(category);
					list.add(props);
					monitorsByCategory.put(category, list);
				} else {
					ArrayList list = new ArrayList();
					list.add(props);
					monitorsByCategory.put(category, list);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		return monitorsByCategory;
	}
	
	/**
	 * Unlike getConfSupportedMonTypes(), a null or empty list here forces a reload from the
	 * database before the check.
	 */
	public boolean isConfMonitor(String monitorType) {
		if (confSupportedMonTypes == null || confSupportedMonTypes.isEmpty()) {
			getConfSupportedMonTypes(true);
		}
		if (confSupportedMonTypes.contains(monitorType)) {
			return true;
		}
		return false;
	}
	
	public String getTableCreationPeriod(String monitorType){
		return (String)tableCreationPeriod.get(monitorType);
	}
	
	public void setTableCreationPeriod(String monitorType,String tableType){
		tableCreationPeriod.put(monitorType, tableType);
	}
	
	public void setAttributesDisplayName(String monitorType, HashMap displayNames){
		attributesDisplayName.put(monitorType, displayNames);
	}
	
	public HashMap getAttributesDisplayName(String monitorType){
		return (HashMap)attributesDisplayName.get(monitorType);
	}
	
	/**
	 * When the type has a map but no entry for attName, String.valueOf gives the text "null", not
	 * null. Null is returned only when the type has no map.
	 */
	public String getAttributeDisplayName(String monitorType, String attName){
		String displayName=null;
		if(attributesDisplayName.containsKey(monitorType)){
			displayName= String.valueOf(((HashMap)attributesDisplayName.get(monitorType)).get(attName));
		}
		return displayName;
	}
	// Cache for monitor type vs (attribute id vs attribute name)
	public void setAttributesName(String monitorType, HashMap names) {
		attributesName.put(monitorType, names);
	}
	
	public HashMap getAttributesName(String monitorType){
		return (HashMap)attributesName.get(monitorType);
	}
	
	/**
	 * Expects setAttributesName to have stored a map for the type.
	 */
	public String getAttributeName(String monitorType, String attId) {
    	return (String) ((HashMap)attributesName.get(monitorType)).get(attId);
    }
	
	public void setUITableDetails(String key,HashMap details){
		uiTableDetails.put(key, details);
	}
	
	public HashMap getUITableDetails(String key){
		return (HashMap)uiTableDetails.get(key);
	}
	
	/**
	 * Adds the table display name to the type's list, creating the map and the list on first use.
	 * Duplicates are kept.
	 */
	public void setUITableWithArgsMapping(String type,String tableDisplay){
		ArrayList tables = null;
		if(tableWithArgsMapping==null){
			tableWithArgsMapping = new HashMap<String, ArrayList<String>>();
		}
		if(tableWithArgsMapping.containsKey(type))
		{
			tables = tableWithArgsMapping.get(type);
			tables.add(tableDisplay);
		}
		else{
			tables = new ArrayList();
			tables.add(tableDisplay);
			tableWithArgsMapping.put(type, tables);
		}
	}
	
	public void setUITableWithArgsColumn(String typewithTableDisplay, ArrayList<String> argsColumnsListinTable){
		if(tableWithArgsColumns == null){
			tableWithArgsColumns = new HashMap<String, ArrayList<String>>();
		}
		tableWithArgsColumns.put(typewithTableDisplay,argsColumnsListinTable);
	}
	
	public ArrayList<String> getUITableWithArgsColumn(String typewithTableDisplay){
		if(tableWithArgsColumns!=null && tableWithArgsColumns.size()> 0 && tableWithArgsColumns.containsKey(typewithTableDisplay)){
			return tableWithArgsColumns.get(typewithTableDisplay);
		}
		return null;
	}
	

	public boolean isTableArgsMappingExist(String type,String displayName){
		if(tableWithArgsMapping!=null && tableWithArgsMapping.containsKey(type)){
			ArrayList<String> temp = tableWithArgsMapping.get(type);
			if(temp.contains(displayName)){
					return true;
			}
		}
	return false;
	}
	
	public ArrayList<String> getTabAttrMappedArgs(String type,String tabId){
		ArrayList<String> toReturn = null;
		if(tabWithAttributesMapped != null && tabWithAttributesMapped.containsKey(type)){
			HashMap temp = tabWithAttributesMapped.get(type);
			if(temp!=null && temp.containsKey(tabId)){
				toReturn = (ArrayList<String>)temp.get(tabId);
			}
		}
		return toReturn;
	}
	
	public void  cacheTabGroupAttributesWithMappedArgs(String type,String tabId,ArrayList<String> attrList){
		HashMap temp = null;
		if(this.tabWithAttributesMapped == null){
			tabWithAttributesMapped = new HashMap<String, HashMap>();
		}
		if(tabWithAttributesMapped.containsKey(type)){
			temp = tabWithAttributesMapped.get(type);
			temp.put(tabId,attrList);
		}
		else{
			temp = new HashMap();
			temp.put(tabId,attrList);
			tabWithAttributesMapped.put(type, temp);
		}
	}
	
	/**
	 * Merges the group map into the type's stored map. For a new type it copies the entries into a
	 * fresh map, so the caller's map is not the one stored.
	 */
	public void setUIGroupWithArgsMapping(String type,HashMap groupWithArgsMap){
		HashMap tables = null;
		if(groupWithArgsMapping==null){
			groupWithArgsMapping = new HashMap<String, HashMap>();
		}
		if(groupWithArgsMapping.containsKey(type)){
			tables = groupWithArgsMapping.get(type);
			tables.putAll(groupWithArgsMap);
		}
		else{
			tables = new HashMap();
			tables.putAll(groupWithArgsMap);
			groupWithArgsMapping.put(type, tables);
		}
	}
	
	public HashMap getMappedArgsforAttribute(String type, String attrName){
		HashMap mappedArgs=null;
		if(groupWithArgsMapping!=null && groupWithArgsMapping.containsKey(type)){
			HashMap temp = groupWithArgsMapping.get(type);
			if(temp!=null && temp.containsKey(attrName)){
				mappedArgs = (HashMap)temp.get(attrName);
			}
		}
		return mappedArgs;
	}
	
	public void setUIGraphProperties(String key,HashMap details){
		uiGraphProperties.put(key, details);
	}
	
	public void setChildTypeWithParentArgs(String type){
		if(!childTypeWithParentArgs.contains(type)){
			childTypeWithParentArgs.add(type);
		}
	}
	
	public boolean isChildTypeWithParentArgs(String type){
		return childTypeWithParentArgs.contains(type);
	}
	
	public HashMap getUIGraphProperties(String key){
		return (HashMap)uiGraphProperties.get(key);
	}

	
	public void setScalarStringAttributeNames(String monitorType,ArrayList attList){
		scalarStringAttributeNames.put(monitorType, attList);
	}
	
	public ArrayList getScalarStringAttributeNames(String monitorType){
		return (ArrayList)scalarStringAttributeNames.get(monitorType);
	}
	
	/**
	 * Builds a column list of averages for the table's numeric attribute ids and stores it in the
	 * passed tableDetails map. Example: NUMERICIDS ["11","12"] naming cpu and mem gives Avg(`cpu`)
	 * `cpu`,Avg(`mem`) `mem`, and an empty list stores "". Later calls return the stored string,
	 * so a change to NUMERICIDS does not rebuild it. Attribute names come from getAttributeName,
	 * which needs the type's name map.
	 */
	public String getAttributesWithAvg(HashMap tableDetails,String monitorType) {
		if (tableDetails.get("ATTRIBUTES-WITH-AVG") == null) {
			if (tableDetails.get("NUMERICIDS") != null && ((ArrayList) tableDetails.get("NUMERICIDS")).size() == 0) {
				tableDetails.put("ATTRIBUTES-WITH-AVG", "");
			} else {
				ArrayList numericIdsList = (ArrayList) tableDetails.get("NUMERICIDS");
				StringBuffer attributesWithAvg = new StringBuffer();
				Iterator iterator = numericIdsList.iterator();
				while (iterator.hasNext()) {
					String columnname = getAttributeName(monitorType, (String) iterator.next());
					if (attributesWithAvg.length() > 0) {
						attributesWithAvg.append(",");
					}
					attributesWithAvg.append("Avg(`" + columnname + "`) `" + columnname + "`");
				}
				tableDetails.put("ATTRIBUTES-WITH-AVG", attributesWithAvg.toString());
			}
		}
		return (String) tableDetails.get("ATTRIBUTES-WITH-AVG");
	}

	
	
	/**
	 * Keys follow "Tab-<tabId>-<attType>", as cacheTabAttributes writes them, for example
	 * "Tab-3-NUMERIC".
	 */
	public ArrayList getTabVsAttributeList(String monitorType,String tabId,String attType){
		if(tabVsAttributesMap.get(monitorType)!=null){
			HashMap tempMap = (HashMap)tabVsAttributesMap.get(monitorType);
			return (ArrayList)tempMap.get("Tab-"+tabId+"-"+attType);
		}
		return null;
	}
	
		/**
		 * Uses the same key as getTabVsAttributeList but reads the stored value as a HashMap, so
		 * the caller must know which form that key holds.
		 */
		public HashMap getTabVsAttributeWithDC(String monitorType,String tabId,String attType){
		if(tabVsAttributesMap.get(monitorType)!=null){
			HashMap tempMap = (HashMap)tabVsAttributesMap.get(monitorType);
			return (HashMap)tempMap.get("Tab-"+tabId+"-"+attType);
		}
		return null;
	}
	
	/**
	 * Reads the key "Tab<tabId>-GRAPH", with no dash after Tab, for example "Tab3-GRAPH".
	 */
	public ArrayList getAttributesForGraph(String monitorType,String tabId){
		if(tabVsAttributesMap.get(monitorType)!=null){
			HashMap tempMap = (HashMap)tabVsAttributesMap.get(monitorType);
			return (ArrayList) tempMap.get("Tab"+tabId+"-"+"GRAPH");
		}
		return null;
	}
	
	public void setTabVsAttributeList(String monitorType,HashMap valueMap){
		tabVsAttributesMap.put(monitorType,valueMap);
	}
	
	public LinkedHashMap getTableListInEachTab(String monitorType,String tabId){
		return getTableListInEachTab(monitorType,tabId,-1);
	}
	
	/**
	 * With a parentTableId whose tab has a "Tab-<id>-TableIds" mapping, returns that parent's
	 * child tables in mapping order. Otherwise returns the tab's tables minus every child of any
	 * parent. Example: "Tab-2" = {1=A, 2=B, 3=C} and "Tab-2-TableIds" = {1=[2,3]}; parent 1 gives
	 * {2=B, 3=C} and -1 gives {1=A}. Returns null when the type has no table lists. The parent id
	 * must be a key of the mapping, and tabId must parse as an integer.
	 */
	public LinkedHashMap getTableListInEachTab(String monitorType,String tabId, int parentTableId){
		
		LinkedHashMap tablesListinTab = new LinkedHashMap();
		if(tableListInEachTab.get(monitorType) != null){
			HashMap tablesList = (HashMap)tableListInEachTab.get(monitorType);
			if(parentTableId != -1 && tablesList.containsKey("Tab-"+tabId+"-TableIds")){
				LinkedHashMap<Integer,ArrayList<Integer>> tableIdMapping = (LinkedHashMap)tablesList.get("Tab-"+tabId+"-TableIds");
				ArrayList<Integer> childTableId =  tableIdMapping.get(parentTableId);
				for(int i=0;i<childTableId.size();i++){
					  tablesListinTab.put(childTableId.get(i),((LinkedHashMap)tablesList.get("Tab-"+tabId)).get(childTableId.get(i)));
				  }		
			}else{
				ArrayList childTableIds = getTableChildList(monitorType,Integer.parseInt(tabId),true);
				LinkedHashMap<Integer,String> tempList = (LinkedHashMap)tablesList.get("Tab-" + tabId);
				for (Map.Entry<Integer, String> entry : tempList.entrySet()) {
					if(!childTableIds.contains(entry.getKey())){
						tablesListinTab.put(entry.getKey(),tempList.get(entry.getKey()));
					}
				}
			}
			return tablesListinTab;
		}
		return null;
	}
	
	public void setTableListInEachTab(String monitorType,HashMap valueMap){
		tableListInEachTab.put(monitorType,valueMap);
	}
	
	public boolean isParentTableinTab(String monitorType,int tabId,int tableId){
		boolean isParent = false;
		HashMap tablesList = (HashMap)tableListInEachTab.get(monitorType);
		if(tablesList != null && tablesList.containsKey("Tab-"+tabId+"-TableIds")){
			LinkedHashMap<Integer,ArrayList<Integer>> tableIdMapping = (LinkedHashMap)tablesList.get("Tab-"+tabId+"-TableIds");
		    isParent = tableIdMapping.containsKey(tableId);
		}
		return isParent;
	}
	
	/**
	 * True when either the table map or the graph map has a parent-child id mapping for the tab.
	 */
	public boolean isTabContainParentTable(String monitorType, int tabId){
		HashMap tableMap = (HashMap)tableListInEachTab.get(monitorType);
		HashMap graphMap = (HashMap)graphListInEachTab.get(monitorType);
		if((tableMap !=null && tableMap.containsKey("Tab-"+tabId+"-TableIds")) || (graphMap !=null && graphMap.containsKey("Tab-"+tabId+"-GraphIds"))){
			return true;
		}
		return false;
	}
	
	/**
	 * Needs a table-list map for the type. Null means the tab has no parent-child mapping.
	 */
	public LinkedHashMap getTableIdMapping(String monitorType,int tabId){
		HashMap mapping = (HashMap)tableListInEachTab.get(monitorType);
		if(mapping.containsKey("Tab-"+tabId+"-TableIds")){
			return (LinkedHashMap)mapping.get("Tab-"+tabId+"-TableIds");
		}
		return null;
	}
	
	public LinkedHashMap getGraphIdMapping(String monitorType,int tabId){
		HashMap mapping =  (HashMap)graphListInEachTab.get(monitorType);
		if(mapping.containsKey("Tab-"+tabId+"-GraphIds")){
			return (LinkedHashMap)mapping.get("Tab-"+tabId+"-GraphIds");
		}
		return null;
	}
	
	/**
	 * Flattens every child list of the tab's TableIds mapping (isTableList true) or GraphIds
	 * mapping (false) into one list, so a child under two parents appears twice. The type needs an
	 * entry in tableListInEachTab even for graphs, because that map is checked first.
	 */
	public ArrayList getTableChildList(String monitorType,int tabId,boolean isTableList){
		ArrayList<Integer> childTableIds = new ArrayList();
		if(tableListInEachTab.get(monitorType) != null){
			HashMap cacheList = null;
			if(isTableList){cacheList = (HashMap)tableListInEachTab.get(monitorType);} else if(!isTableList){ cacheList = (HashMap)graphListInEachTab.get(monitorType);}
			if(cacheList != null && (cacheList.containsKey("Tab-"+tabId+"-TableIds") && isTableList)){
				LinkedHashMap<Integer,ArrayList<Integer>> tableIdMapping = (LinkedHashMap)cacheList.get("Tab-"+tabId+"-TableIds");
				for(Integer key:tableIdMapping.keySet()){
					childTableIds.addAll(tableIdMapping.get(key));
				}
			}else if(cacheList != null && (cacheList.containsKey("Tab-"+tabId+"-GraphIds") && !isTableList)){
				LinkedHashMap<Integer,ArrayList<Integer>> graphIdMapping = (LinkedHashMap)cacheList.get("Tab-"+tabId+"-GraphIds");
				for(Integer key:graphIdMapping.keySet()){
					childTableIds.addAll(graphIdMapping.get(key));
				}
			}		
		}
		return childTableIds;
	}
	
	
	
	public LinkedHashMap getGraphListInEachTab(String monitorType,String tabId){
		return getGraphListInEachTab(monitorType,tabId,-1);
	}
	
	/**
	 * Works like getTableListInEachTab but for graphs, reading "Tab-<id>-GraphIds" and "Tab-<id>"
	 * and finding child graph ids through getTableChildList with false.
	 */
	public LinkedHashMap getGraphListInEachTab(String monitorType,String tabId,int parentTableId){
		
		LinkedHashMap graphsListinTab = new LinkedHashMap();
		if(graphListInEachTab.get(monitorType) != null){
			HashMap graphList = (HashMap)graphListInEachTab.get(monitorType);
			if(parentTableId != -1 && graphList.containsKey("Tab-"+tabId+"-GraphIds")){
				HashMap<Integer,ArrayList<Integer>> graphIdMapping = (HashMap)graphList.get("Tab-"+tabId+"-GraphIds");
				ArrayList<Integer> childGraphId =  graphIdMapping.get(parentTableId);
				for(int i=0;i<childGraphId.size();i++){
					  graphsListinTab.put(childGraphId.get(i),((HashMap)graphList.get("Tab-"+tabId)).get(childGraphId.get(i)));
				  }
			}else{
				ArrayList childGraphIds = getTableChildList(monitorType,Integer.parseInt(tabId),false);
				LinkedHashMap<Integer,String> tempList = (LinkedHashMap)graphList.get("Tab-" + tabId);
				for (Map.Entry<Integer, String> entry : tempList.entrySet()) {
					if(!childGraphIds.contains(entry.getKey())){
						graphsListinTab.put(entry.getKey(),tempList.get(entry.getKey()));
					}
				}
			}
			return graphsListinTab;
		}
		return null;
	}
	
	public void setGraphListInEachTab(String monitorType,HashMap valueMap){
		graphListInEachTab.put(monitorType,valueMap);
	}
	
	public HashMap getChildCaptionandMessage(String monitorType, int tabId){
		if(tableListInEachTab.get(monitorType) != null){
			HashMap tablesList = (HashMap)tableListInEachTab.get(monitorType);
			if(tablesList.containsKey("Tab-" + tabId + "-ChildMessage")){
			return (HashMap)tablesList.get("Tab-" + tabId + "-ChildMessage");
		}
		}
		return null;
	}
	
	
	public String getAllChildTableResourceType(String monitorType){
		return getAllChildTableResourceType(monitorType,null);
	}
	
	/**
	 * Returns "" when the type has no parent-child mapping or when parentTableName is not one of
	 * its parent tables. Example: type Foo with child tables Disk and Nic under Server gives
	 * 'Foo_Disk_ROW','Foo_Nic_ROW'.
	 */
	public String getAllChildTableResourceType(String monitorType,String parentTableName){
		StringBuffer childTables = new StringBuffer();
		if(getParentChildTableMapping(monitorType)!=null){
			if(parentTableName!=null && !tableParentChildMapping.get(monitorType).containsKey(parentTableName)){
				return "";
			}
			ArrayList tableDetails = getTablesList(monitorType);
			for(int i=0;i<tableDetails.size();i++){
				if(((HashMap)tableDetails.get(i)).containsKey("PARENTTABLE")){
					// With a parentTableName only that parent's child tables are included, otherwise
					// every table that has a PARENTTABLE is. Each one becomes 'type_NAME_ROW', with
					// the trailing comma removed at the end.
					if(parentTableName!=null && parentTableName.equals(((HashMap)tableDetails.get(i)).get("PARENTTABLE"))){
						childTables.append("'"+monitorType).append("_").append(String.valueOf(((HashMap)tableDetails.get(i)).get("NAME"))).append("_ROW',");
					}else if(parentTableName==null){
						childTables.append("'"+monitorType).append("_").append(String.valueOf(((HashMap)tableDetails.get(i)).get("NAME"))).append("_ROW',");
					}
				}
			}
			if(childTables.length()>0){
				return childTables.substring(0,childTables.lastIndexOf(","));
			}	
		}
		return "";
	}
	
	/**
	 * Joins the child resource types of every type in tableParentChildMapping with commas and
	 * drops the final comma, for example 'Foo_Disk_ROW','Bar_Port_ROW'. An empty mapping gives "".
	 */
	public String getAllSecondaryResourceTypeinAllMonitors(){
		StringBuffer allChildResourceType = new StringBuffer();
		if(tableParentChildMapping!=null){
		for(String key : tableParentChildMapping.keySet()){
			allChildResourceType = allChildResourceType.append(getAllChildTableResourceType(key)).append(",");
		}	
		if(allChildResourceType.lastIndexOf(",")!=-1){
			return allChildResourceType.substring(0,allChildResourceType.lastIndexOf(","));
		}
		return allChildResourceType.toString();
		}
		return "";
	}
	
	/**
	 * Collects every child table name under every parent table. Types without parent tables get an
	 * empty list, not null.
	 */
	public ArrayList getAllSecondaryMOTableName(String monitorType){
		ArrayList<String>  childTableNames = new ArrayList<>();
		if(isMonitorHasParentTable(monitorType)){
			HashMap<String, ArrayList> tableMap = getParentChildTableMapping(monitorType);
			for(String key : tableMap.keySet()){
				childTableNames.addAll(tableMap.get(key));
			}
		}
		return childTableNames;
	}
	
	/**
	 * Splits a tab's attributes into three lists: CONFIG holds attribute ids, while STRING and
	 * NUMERIC hold attribute names. They are stored under "Tab-<tabId>-..." in tabVsAttributesList
	 * before they are filled. attIdList must line up with attList by index. When
	 * completeStringList is null, both reference lists are taken from the cache, replacing any
	 * config list passed in.
	 */
	public void cacheTabAttributes(String type,ArrayList attList,HashMap tabVsAttributesList,String tabId,ArrayList completeStringList,ArrayList completeConfigAttList,ArrayList attIdList){
			if(completeStringList==null){
				completeStringList = getScalarStringAttributeNames(type);
				completeConfigAttList = getConfigidsList(type);
			}
			
			ArrayList stringList = new ArrayList();
			ArrayList numericList = new ArrayList();
			ArrayList configList = new ArrayList();
			
			tabVsAttributesList.put("Tab-"+tabId+"-NUMERIC", numericList);
			tabVsAttributesList.put("Tab-"+tabId+"-STRING", stringList);
			tabVsAttributesList.put("Tab-"+tabId+"-CONFIG", configList);
			
			// The primary column is left out of all three lists unless CREATE-MO is NO, in any
			// case; a missing CREATE-MO counts as yes. Example: attList [Name, Status, Cpu], ids
			// [1, 2, 3], primary column Name, no CREATE-MO, and config ids containing "2". CONFIG
			// gets "2", Name is skipped, and Cpu goes to NUMERIC unless it is a known string
			// attribute.
			String primaryColumn = tabVsAttributesList.get("PRIMARYCOLUMN")!=null?(String)tabVsAttributesList.get("PRIMARYCOLUMN"):"";
			boolean createNewMO = tabVsAttributesList.get("CREATE-MO")==null||!((String)tabVsAttributesList.get("CREATE-MO")).equalsIgnoreCase("NO")?true:false;
			
			Iterator it = attList.iterator();
			int i=0;
			while(it.hasNext()){
				String attributeName = (String)it.next();
				String attributeId = (String)attIdList.get(i);
				if( (!primaryColumn.equals(attributeName)) || (primaryColumn.equals(attributeName) && !createNewMO) ){
					// The config check comes first, so an attribute found in both reference lists
					// lands only in CONFIG.
					if(completeConfigAttList!=null && completeConfigAttList.contains(attributeId)){
						configList.add(attributeId);
					}
					else if(completeStringList!=null && completeStringList.contains(attributeName)){
						stringList.add(attributeName);
					}
					else {
						numericList.add(attributeName);
					}
				}
				i++;
			}
		
	}
	
	public void setTableWithDCCinAttr(String monType,Table<String, String, String> tablesWithDCCinAttr){
		tablesDetailsWithDCCinAttributes.put(monType, tablesWithDCCinAttr);
	}
	
	/**
	 * Guava's containsRow checks whether the type's Table has any cell for this table name.
	 */
	public boolean isMonitorWithTableAttrLevelDCC(String monType,String tableName){
		if(tablesDetailsWithDCCinAttributes.containsKey(monType) && tablesDetailsWithDCCinAttributes.get(monType).containsRow(tableName)){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns Guava's row view, a map of column key to value for the table, or null when
	 * isMonitorWithTableAttrLevelDCC is false.
	 */
	public Map<String, String> getDCComponentinTableAttr(String monType, String tableName){
		if(isMonitorWithTableAttrLevelDCC(monType,tableName)){
			return tablesDetailsWithDCCinAttributes.get(monType).row(tableName);
		}
		return null;
	}
	
	public void setRawattsintablemap(String monType,HashMap tablesMap){
		rawattsinTable.put(monType, tablesMap);
	}
	
	public HashMap<String,ArrayList> getRawattsintablemap(String monType){
		return (HashMap<String,ArrayList>)rawattsinTable.get(monType);
	}
	
	public void updatePrepstmtCache(int id, PreparedStatement ps){
		preparedStmtCache.put(id, ps);
	}
	
	
	public PreparedStatement getPrepstmtFromCache(int id){
		return (PreparedStatement)preparedStmtCache.get(id);
	}
	
	public void updatePsid(String tablePrefix, int psid){
		tablePrefixvPsid.put(tablePrefix, psid);
	}
	
	/**
	 * Returns -1 when the prefix has no id. The map is static, so every caller shares the same
	 * ids.
	 */
	public int getPsid(String tablePrefix){
		if(tablePrefixvPsid.get(tablePrefix)!=null){
			return (Integer)tablePrefixvPsid.get(tablePrefix);
		}
		return -1;
	}
	
	public HashMap getpsidTable(){
		return tablePrefixvPsid;
	}
	
	public void addPrepstmtQuery(String tablePrefix, StringBuffer query){
		tablePrefixvsPsquery.put(tablePrefix, query);
	}
	
	public StringBuffer getPrepStmtQuery(String tablePrefix){
		return (StringBuffer)tablePrefixvsPsquery.get(tablePrefix);
	}
	
	public void setAttIdVsReplaceValues(String attributeId, Properties replaceProps){
		attributeIdVsReplaceValues.put(attributeId, replaceProps);
	}
	
	public Properties getAttIdVsReplaceValues(String attributeId){
		return (Properties)attributeIdVsReplaceValues.get(attributeId);
	}
	
	public void setAttIdVsToolTipValues(String attributeId, String tooltip){
		attributeIdVsToolTipValues.put(attributeId, tooltip);
	}
	
	public String getAttIdVsToolTipValues(String attributeId){
		return (String)attributeIdVsToolTipValues.get(attributeId);
	}
	
	public void setAttIdVsEscapeXMLValues(String attributeId, String escape){
		attIdVsEscapeXMLValues.put(attributeId, escape);
	}
	
	public String getAttIdVsEscapeXMLValues(String attributeId){
		return (String)attIdVsEscapeXMLValues.get(attributeId);
	}
	
	public void setAttIdVsTrimSize(String attributeId, String trimSize){
		attIdVsTrimSize.put(attributeId, trimSize);
	}
	
	public String getAttIdVsTrimSize(String attributeId){
		return (String)attIdVsTrimSize.get(attributeId);
	}
	
	public void setCustomConfigDetails(String basetype, ArrayList actionMethodsMap){
		customconfigbasetypemap.put(basetype, actionMethodsMap);
	}
	
	public ArrayList getCustomConfigDetails(String basetype){
		ArrayList actiondetailsmap = customconfigbasetypemap.get(basetype);
		return actiondetailsmap;
	}
	
	public void setTabCustomisation(String monitortype,HashMap tabReliedon){
		tabReliedonMap.put(monitortype, tabReliedon);
	}
	
	public HashMap getTabCustomisation(String monitortype){
		return tabReliedonMap.get(monitortype);
	}
	
	public void setResponseTimeArchivalTable(String monitorType,String archTable){
		responsetimeArchtable.put(monitorType, archTable);
	}
	
	public String getResponseTimeArchivalTable(String monitorType){
		return responsetimeArchtable.get(monitorType);
	}
	
	public void setAttributeIdVsArchivalTableName(String type, Properties attIdVsArchivalTableName){
		attributeIdVsArchivalTableName.put(type, attIdVsArchivalTableName);
	}
	
	public Properties getAttributeIdVsArchivalTableName(String type){
		return attributeIdVsArchivalTableName.get(type);
	}
	
	public LinkedHashMap getPerformanceDataCollectionMap(String type){
		return (LinkedHashMap)performanceDataCollectionMap.get(type);
	}
	
	/**
	 * Needs performanceDataCollectionMap to hold the type. An unknown component name gives null.
	 */
	public Properties getDCComponentDetails(String type, String dcComponentName){
		HashMap dcComponentsMap = performanceDataCollectionMap.get(type);
		if(dcComponentsMap.get(dcComponentName)!=null){
			return (Properties)dcComponentsMap.get(dcComponentName);
		}
		return null;
	}
	
	/**
	 * Needs the component to exist, because its Properties are read without a null check.
	 */
	public String getDCComponentDisplayName(String type,String dcComponentName){
		Properties dcComponentProps = getDCComponentDetails(type,dcComponentName);
		String displayName = dcComponentProps.getProperty("Display");
		return displayName;
	}
	
	/**
	 * Stores the type's component map and also files the type under the localized display name of
	 * its category, with the type's own localized display name as the value.
	 * getMonitorsWithDCComponents returns that grouping. Two categories whose localized names
	 * match share one entry.
	 */
	public void setPerformanceDataCollectionMap(String type, String category, String monDisplayName,LinkedHashMap performanceDCMap){
		performanceDataCollectionMap.put(type, performanceDCMap);
		HashMap monitorTypeList=null;
		String displayName = FormatUtil.getString(Constants.getDisplayNameForCategory(category));
		if(categoryVsMonitorsWithDcComponents.containsKey(displayName)){
			monitorTypeList = categoryVsMonitorsWithDcComponents.get(displayName);
		}else{
			monitorTypeList = new HashMap();
			categoryVsMonitorsWithDcComponents.put(displayName, monitorTypeList);
		}
		monitorTypeList.put(type, FormatUtil.getString(monDisplayName));
	}
	
	public HashMap getArgumentsCtrlingDCForType(String type){
		return argumentsCtrlingDC.get(type);
	}
	
	/**
	 * The first call stores the caller's map itself. Later calls putAll into that same map, so the
	 * caller's original map also receives the later entries.
	 */
	public void setArgumentsCtrlingDCForType(String type, HashMap argumentVsDCComponent){
		if(argumentsCtrlingDC.get(type) != null){
			HashMap argumentVsDCmap = argumentsCtrlingDC.get(type);
			argumentVsDCmap.putAll(argumentVsDCComponent);
			argumentsCtrlingDC.put(type, argumentVsDCmap);
		}else{
			argumentsCtrlingDC.put(type, argumentVsDCComponent);
		}
	}
	
	public HashMap getMonitorsWithDCComponents(){
		return categoryVsMonitorsWithDcComponents;
	}
	
	/**
	 *Get UI elements with condition for the given type<br>
	 *@param type resourceType
	 *@return HashMap<String,Properties> with UI element name vs object name, value and condition check
	 */
	public HashMap getUIElementsWithCondition(String type){
		return uiElementsWithCondition.get(type);
	}
	
	public boolean isUIConditionsAvailableForResourceType(String type){
		if(uiElementsWithCondition.get(type) != null && !uiElementsWithCondition.get(type).isEmpty()){
			return true;
		}
		return false;
	}
	/**
	 * Get objects (attributes/arguments) which controls any UI elements for the given type.
	 * @param type
	 * @param objType
	 * @return
	 */
	public ArrayList getObjectsCtrlingUIElements(String type, String objType){
		// Returns a new list of the object names recorded for objType, or null when nothing is
		// recorded.
		HashMap objCtrlingUIEelementMap = objectsCtrlingUIElements.get(type);
		if(objCtrlingUIEelementMap != null && objCtrlingUIEelementMap.get(objType) != null){
			HashMap objVsUIElementList = (HashMap)objCtrlingUIEelementMap.get(objType);
			return new ArrayList(objVsUIElementList.keySet());
		}
		return null;
	}
	
	public ArrayList getUIElementsReliedOnObjects(String type,String objType, String objName){
		HashMap objCtrlingUIEelementMap = objectsCtrlingUIElements.get(type);
		if(objCtrlingUIEelementMap != null && objCtrlingUIEelementMap.get(objType) != null){
			HashMap objVsUIElementList = (HashMap)objCtrlingUIEelementMap.get(objType);
			return objVsUIElementList.get(objName)!=null?(ArrayList)objVsUIElementList.get(objName):null;
		}
		return null;
	}
	
	public void setUIElementsWithCondition(String type,String uiElementName, Properties conditionProps){
		HashMap uiElementsVsType = uiElementsWithCondition.get(type);
		if(uiElementsVsType == null){
			uiElementsVsType = new HashMap();
			uiElementsWithCondition.put(type, uiElementsVsType);
		}
		uiElementsVsType.put(uiElementName,conditionProps);
	}
	
	/**
	 * Builds type to objType to objName to a list of UI element names, creating each level on
	 * demand. An element added twice for the same object is listed twice.
	 */
	public void setObjectsCtrlingUIElements(String type,String objType, String objName, String uiElementName){
		HashMap objCtrlingUIEelementMap = objectsCtrlingUIElements.get(type);
		HashMap objTypeVsObjList = null;
		if(objCtrlingUIEelementMap == null){
			objCtrlingUIEelementMap = new HashMap();
			objectsCtrlingUIElements.put(type, objCtrlingUIEelementMap);
		}
		objTypeVsObjList = (HashMap)objCtrlingUIEelementMap.get(objType);
		if(objTypeVsObjList == null){
			objTypeVsObjList = new HashMap();
			objCtrlingUIEelementMap.put(objType, objTypeVsObjList);
		}
		ArrayList uiElementList = (ArrayList)objTypeVsObjList.get(objName);
		if(uiElementList == null){
			uiElementList = new ArrayList();
			objTypeVsObjList.put(objName,uiElementList);
		}
		uiElementList.add(uiElementName);
	}
	public void setAttWithNoUnlimitedDataVsDTable(String type,Properties attIdVsDataTable){
		attWithNoUnlimitedDataVsDTable.put(type, attIdVsDataTable);
	}
	
	public Properties getAttWithNoUnlimitedDataVsDTable(String type){
		return attWithNoUnlimitedDataVsDTable.get(type);
	}
	
	/**
	 * An attribute is threshold-enabled unless attWithNoThresholdList contains its id.
	 */
	public boolean isThresholdEnabledForAttribute(String attributeId){
		if(attWithNoThresholdList.contains(attributeId)){
			return false;
		}
		return true;
	}
	
	/**
	 * True unless the table's "type-table" UI details set CREATE-MO to NO, in any case. A missing
	 * entry or a missing key counts as true.
	 */
	public boolean createNewMOForRows(String monitorType,String tableName){
		boolean createMO=true;
		HashMap tableDesc = getUITableDetails(monitorType + "-" +tableName);
		createMO =(tableDesc == null || tableDesc.get("CREATE-MO")==null) || !((String)tableDesc.get("CREATE-MO")).equalsIgnoreCase("NO");
		return createMO;
	}
	
	/**
	 * Set message id and it's properties for the given monitor type.
	 * @param monitorType
	 * @param msgIdVsProps
	 */
	public void setMessageDetails(String monitorType, HashMap msgIdVsProps){
		if(monitortypeVsMessage == null){
			monitortypeVsMessage = new HashMap();
		}
		monitortypeVsMessage.put(monitorType,msgIdVsProps);
	}
	
	/**
	 * Returns cached message details map for the given monitor type.
	 * @param monitorType
	 * @return
	 */
	public HashMap getMessageDetails(String monitorType){
		return monitortypeVsMessage!=null && monitortypeVsMessage.containsKey(monitorType)?monitortypeVsMessage.get(monitorType):null;
	}
	
	/**
	 * Method returns Properties object of the given message Id, for the given monitor type.
	 * @param monitorType
	 * @param msgId
	 * @return
	 */
	public Properties getMessageDetailsForId(String monitorType,String msgId){
		HashMap monitorTypeVsMsg = getMessageDetails(monitorType);
		return monitorTypeVsMsg!=null && monitorTypeVsMsg.containsKey(msgId)?(Properties)monitorTypeVsMsg.get(msgId):null;
	}
	
	/**
	 * Method returns message text for the given message Id of the given monitor type.
	 * @param monitorType
	 * @param msgId
	 * @return
	 */
	public String getMessageTextForId(String monitorType,String msgId){
		// Returns "" for an unknown type or id. Otherwise returns the Message text localized
		// through FormatUtil.
		Properties msgProps = getMessageDetailsForId(monitorType, msgId);
		return msgProps!=null?FormatUtil.getString((String)msgProps.get("Message")):"";
	}
	
	/**
	 * Method returns image text for the given message Id of the given monitor type.
	 * @param monitorType
	 * @param msgId
	 * @return
	 */
	public String getMessageImageForId(String monitorType,String msgId){
		Properties msgProps = getMessageDetailsForId(monitorType, msgId);
		return msgProps!=null && msgProps.get("Image")!=null?(String)msgProps.get("Image"):"";
	}

	/**
	 * Returns event attributes details map for the given monitor type.
	 * @param monitorType
	 * @return
	 */
	public HashMap getEventAttributesMap(String monitorType) {
		return eventAttributesMap.get(monitorType);
	}
	
	/**
	 * Cache event attributes details map for the given monitor type.
	 * @param monitorType
	 * @param eventAttribsMap
	 */
	public void setEventAttributesMap(String monitorType, HashMap eventAttribsMap) {
		eventAttributesMap.put(monitorType, eventAttribsMap);
	}
	
	/**
	 * Returns list of unique params(arguments) list for the given monitor type
	 * @param monitorType
	 * @return
	 */
	public ArrayList getUniqueParams(String monitorType){
		// Returns null, not an empty list, for an unknown type or an empty map. The order follows
		// HashMap iteration.
		HashMap uniqueParamsList = typeVsUniqueParams.containsKey(monitorType)?typeVsUniqueParams.get(monitorType):null;
		ArrayList<String> paramsList = uniqueParamsList!=null && !uniqueParamsList.isEmpty()?new ArrayList(uniqueParamsList.keySet()):null;
		return paramsList;
	}
	
	/**
	 * Return list of unique params(arguments) and their rest keys for the given monitor type
	 * @param monitorType
	 * @return
	 */
	public HashMap getUniqueParamsVsRestAPIKey(String monitorType){
		HashMap uniqueParamsList = typeVsUniqueParams.containsKey(monitorType)?typeVsUniqueParams.get(monitorType):null;
		return uniqueParamsList;
	}
	
	/**
	 * Adds parameter name to the list of uniqueParams
	 * @param monitorType
	 * @param paramName
	 * @param restKey
	 */
	public void addToUniqueParamsList(String monitorType,String paramName,String restKey){
		// A null or blank restKey falls back to paramName, so addToUniqueParamsList("T","host","")
		// stores host=host.
		HashMap uniqueParamsList = typeVsUniqueParams.containsKey(monitorType)?typeVsUniqueParams.get(monitorType):new HashMap();
		restKey = (restKey!=null && !restKey.trim().equals(""))?restKey:paramName;
		uniqueParamsList.put(paramName,restKey);
		typeVsUniqueParams.put(monitorType, uniqueParamsList);
	}
	
	public void setArgumentUsedForAttributeMapping(String monitortype,Properties mappingDetails){
		argsUsedForAttrbMapping.put(monitortype, mappingDetails);
	}
	
	public Properties getArgumentUsedForAttributeMapping(String monitortype){
		return (Properties)argsUsedForAttrbMapping.get(monitortype);
	}
	
	public void setArgumentVsNotSupportedAttrbMapping(String monitortype,HashMap mappingDetails){
		argumentVsNotSupportedAttrbsMapping.put(monitortype, mappingDetails);
	}
	
	public HashMap getArgumentVsNotSupportedAttrbMapping(String monitortype) {
		return (HashMap) argumentVsNotSupportedAttrbsMapping.get(monitortype);
	}

	/**
	 * set Monitor type vs respective Conf File Name
	 * @param monitorType
	 * @param fileName
	 */
	public void setSNMPFileMap(String monitorType, String fileName) {
		snmpFileMap.put(monitorType, fileName);
	}
	
	/**
	 * get Specific Monitor type vs Conf File mapping
	 * @return hashMap
	 */
	public HashMap getSNMPFileMap(){
		return snmpFileMap;
	}
	
	/**
	 * get conf File name of specific monitor type
	 * @param monitorType
	 * @return fileName
	 */
	public String getSNMPFile(String monitorType){
		String filename = null;
		if (snmpFileMap.containsKey(monitorType)) {
			filename = snmpFileMap.get(monitorType);
		}
		return filename;
	}
	
	public static ArrayList<String> getMonTypeVsHiddenAttids(String montype){
		return monTypeVsHiddenAttids.get(montype);
	}

	/**
	 * Appends the ids already stored to the new list, then stores the new list, so the stored list
	 * is the caller's object. Example: stored [a] with new [b] becomes [b, a]; repeats are not
	 * removed.
	 */
	public static void setMonTypeVsHiddenAttids(String montype, ArrayList<String> hiddenAttids) {
		ArrayList<String> attributesList = getMonTypeVsHiddenAttids(montype);
		if(attributesList != null){
			hiddenAttids.addAll(attributesList);
		}
		ConfMonitorConfiguration.monTypeVsHiddenAttids.put(montype,hiddenAttids);
	}
	
	
	public void setAttributeToClearAlert(String monType, HashMap<Integer, String> attributesMaptoClearAlert){
		if(attributeToClearAlert==null){
			attributeToClearAlert = new HashMap<String, HashMap<Integer, String>>();
		}
		attributeToClearAlert.put(monType, attributesMaptoClearAlert);
	}
	
	public boolean isMonitorAttrwithClearAlert(String monType){
		if(attributeToClearAlert!=null && attributeToClearAlert.containsKey(monType)){
			return true;
		}
		return false;
	}
	
	public HashMap<Integer, String> getAttrwithClearAlert(String monType){
		if(attributeToClearAlert!=null && attributeToClearAlert.containsKey(monType)){
			return (HashMap) attributeToClearAlert.get(monType);
		}
		return null;
	}
	
	public boolean isGroupMetricWithcondition(String resourcetype)  {
		return statsConditionVsMonitorType.containsKey(resourcetype) || statsReliedVsMonitorType.containsKey(resourcetype);
	}
	
	public boolean isColumnMetricWithcondition(String resourcetype) {
		return columnConditionVsMonitorType.containsKey(resourcetype) || columnReliedVsMonitorType.containsKey(resourcetype);
	}
	
	public ArrayList<String> getStatsConditionVsMonitorType(String resourcetype) {
		return statsConditionVsMonitorType.get(resourcetype);
	}

	/**
	 * Adds elementName once per resource type. This map and the other three condition maps are
	 * static and shared.
	 */
	public void setStatsConditionVsMonitorType(String resourceType, String elementName) {		
		ArrayList<String> elements = statsConditionVsMonitorType.get(resourceType);
		if (elements == null) {
			elements = new ArrayList<String>();
		}
		if (!elements.contains(elementName)) {
			elements.add(elementName);
		}
		statsConditionVsMonitorType.put(resourceType, elements);
	}
	
	public ArrayList<String> getStatsReliedVsMonitorType(String resourcetype) {
		return statsReliedVsMonitorType.get(resourcetype);
	}

	public void setStatsReliedVsMonitorType(String resourceType, String elementName) {		
		ArrayList<String> elements = statsReliedVsMonitorType.get(resourceType);
		if (elements == null) {
			elements = new ArrayList<String>();
		}
		if (!elements.contains(elementName)) {
			elements.add(elementName);
		}
		statsReliedVsMonitorType.put(resourceType, elements);
	}
	
	public ArrayList<String> getColumnConditionVsMonitorType(String resourcetype) {
		return columnConditionVsMonitorType.get(resourcetype);
	}

	public void setColumnConditionVsMonitorType(String resourceType, String elementName) {		
		ArrayList<String> elements = columnConditionVsMonitorType.get(resourceType);
		if (elements == null) {
			elements = new ArrayList<String>();
		}
		if(!elements.contains(elementName)) {
			elements.add(elementName);
		}
		columnConditionVsMonitorType.put(resourceType, elements);
	}
	
	public ArrayList<String> getColumnReliedVsMonitorType(String resourcetype) {
		return columnReliedVsMonitorType.get(resourcetype);
	}

	public void setColumnReliedVsMonitorType(String resourceType, String elementName) {		
		ArrayList<String> elements = columnReliedVsMonitorType.get(resourceType);
		if (elements == null) {
			elements = new ArrayList<String>();
		}
		if(!elements.contains(elementName)) {
			elements.add(elementName);
		}
		columnReliedVsMonitorType.put(resourceType, elements);
	}
	
	public HashMap<String,String> getMonitorVsDCComponent(String monitorType){
		return monitorVsDCComponent.get(monitorType);
	}
	
	/**
	 * Merges into the existing map for a known type. For a new type the caller's map itself is
	 * stored.
	 */
	public void setMonitorVsDCComponent(String monitorType, HashMap<String,String> tableVsDCComponent){
		if(monitorVsDCComponent.containsKey(monitorType)){
			HashMap<String,String> temp = monitorVsDCComponent.get(monitorType);
			temp.putAll(tableVsDCComponent);
		}else{
			monitorVsDCComponent.put(monitorType, tableVsDCComponent);
		}
	}
	
	public HashMap<Long, HashMap<Integer, Integer>> getConsecutivePollCount() {
		return consecutivePollCount;
	}

	/**
	 * Replaces the reference, not the contents, so anyone still holding the map from
	 * getConsecutivePollCount keeps the old one.
	 */
	public void setConsecutivePollCount(HashMap<Long, HashMap<Integer, Integer>> consecutivePollCount) {
		this.consecutivePollCount = consecutivePollCount;
	}

	public HashMap<Long, HashMap<Integer, Integer>> getDeleteRows() {
		return deleteRows;
	}

	public void setDeleteRowsCache(HashMap<Long, HashMap<Integer, Integer>> deleteRows) {
		this.deleteRows = deleteRows;
	}
	
	public void addMonitorTypeWithoutScalarAttributes(String monitorType) {
		this.monitorTypeWithoutScalarAttributes.add(monitorType);
	}
	
	public boolean isMonitorTypeWithoutScalarAttributes(String monitorType) {
		return this.monitorTypeWithoutScalarAttributes.contains(monitorType);
	}
	
    public HashSet<String> getMonitorTypeWithoutScalarAttributes() {
        return this.monitorTypeWithoutScalarAttributes;
    }	
    
    public void setUIWidgetProperties(final String key, Map<String, Object> details) {
        // Properties for one key are merged into a single LinkedHashMap in first-insertion order.
        // A repeated property name keeps its position and takes the new value.
        uiWidgetProperties.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(details);
    }
    
    /**
     * The stored value is always the LinkedHashMap that setUIWidgetProperties creates, and
     * LinkedHashMap extends HashMap, so the cast holds.
     */
    public HashMap getUIWidgetProperties(String key) {
                if (uiWidgetProperties.containsKey(key)) {
                        return (HashMap) uiWidgetProperties.get(key);
                } else {
                        return null;
                }
    }
    
	public boolean isSummaryWidgetAvailableForType(String monType) {
		return monitorTypeVsWidgetProperties.contains(monType);
	}
	
    public void setMonitorTypeVsWidgetProperties(String monitorType) {
		if(!monitorTypeVsWidgetProperties.contains(monitorType)) {
			monitorTypeVsWidgetProperties.add(monitorType);
		}
    }

    /**
     * Register secondary MO tables for a monitor type
     */
    public void setSecondaryMOTables(String monitorType, List<String> secondaryMOTables) {
        // List entries are appended, so a repeated table is repeated in the list, while
        // secondaryMOResourceTypes is a set and keeps each 'type_table_ROW' once. Example: ("Foo",
        // ["Disk"]) adds Foo_Disk_ROW. Every call hands the whole set to
        // AMSecondaryManagedObjectUtil, not just the new names.
        if (monitorTypeVsSecondaryMOTables.containsKey(monitorType)) {
            List<String> temp = monitorTypeVsSecondaryMOTables.get(monitorType);
            temp.addAll(new ArrayList<String>(secondaryMOTables));
        } else {
            monitorTypeVsSecondaryMOTables.put(monitorType, new ArrayList<String>(secondaryMOTables));
        }
        
        // Update secondary MO resource types
        for (String tableName : secondaryMOTables) {
            secondaryMOResourceTypes.add(monitorType + "_" + tableName + "_ROW");
        }
        
        // Initialize secondary MO tables in AMSecondaryManagedObjectUtil
        AMSecondaryManagedObjectUtil.setSecondaryMOResourceTypes(secondaryMOResourceTypes);
    }

    /**
     * Get secondary MO table names for a monitor type
     */
    public List<String> getSecondaryMOTables(String monitorType) {
        // Returns the stored list itself for a known type. A null, empty or unknown type gets an
        // immutable empty list, so callers must not add to an empty result.
        if (monitorType != null && !monitorType.isEmpty()) {
            if (!monitorTypeVsSecondaryMOTables.containsKey(monitorType)) {
                return Collections.emptyList();
            }
            return monitorTypeVsSecondaryMOTables.get(monitorType);
        }
        return Collections.emptyList();
    }

	/**
	 * Check if monitor type has secondary MO tables
	 * @param monitorType
	 * @return true if monitor type has secondary MO tables, else false
	 */
	public boolean isSecondaryMOTablesAvailable(String monitorType) {
		return monitorTypeVsSecondaryMOTables.containsKey(monitorType);
	}

	/**
	 * Check if a table name is a secondary MO table of the given monitor type
	 * @param monitorType
	 * @param tableName
	 * @return true if table name is a secondary MO table, else false
	 */
	public boolean isSecondaryMOTable(String monitorType, String tableName) {
		List<String> secondaryTables = monitorTypeVsSecondaryMOTables.get(monitorType);
		boolean result = secondaryTables != null && secondaryTables.contains(tableName);
		return result;
	}

    /**
     * Initialize secondary MO tables for dynamic tabular monitors (ApplogQueryMonitor)
     * For ApplogQueryMonitor, tables are stored in AM_SCRIPT_TABLES with TABLENAME starting with "Tabular"
     */
    public void initializeDynamicSecondaryMOTables() {
        // The query takes no parameters. Names are trimmed and collected in a set, so a name
        // repeated across scripts is registered once, and nothing is registered when no table
        // matches. Errors are logged and printed, not thrown, and the finally block closes the
        // result set and the statement.
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Query AM_SCRIPT_TABLES for ApplogQueryMonitor query-based tables (tables with TABLENAME starting with "Tabular")
            String query = "SELECT TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE='ApplogQueryMonitor') AND TABLENAME LIKE 'Tabular%'";
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            
            Set<String> tableNames = new HashSet<String>();
            while (rs.next()) {
                String tableName = rs.getString("TABLENAME");
                if (tableName != null && !tableName.trim().isEmpty()) {
                    tableNames.add(tableName.trim());
                }
            }
            
            if (!tableNames.isEmpty()) {
                AMLog.info("ConfMonitorConfiguration :: Initializing " + tableNames.size() + " dynamic tabular Secondary MO tables for ApplogQueryMonitor: ");
                setSecondaryMOTables("ApplogQueryMonitor", new ArrayList<String>(tableNames));
            }
        } catch (Exception e) {
            AMLog.debug("ConfMonitorConfiguration :: initializeDynamicSecondaryMOTables :: Error initializing Secondary MO tables: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Get all secondary MO resource types (MonitorType_TableName_ROW format) registered so far
     */
    public Set<String> getSecondaryMOResourceTypes() {
        return secondaryMOResourceTypes;
    }

	/**
	 * Static map of type to "YES" or "NO", as cacheRawDataTableCreatedMonitorType writes from its
	 * flag. A missing type means no record was made.
	 */
	private static Map<String, String> rawDataTablesCreatedMonitorType = new HashMap<String, String>();
	public static String getRawDataTableCreatedForType(String monitorType) {
		return rawDataTablesCreatedMonitorType.get(monitorType);
	}
    public static boolean isRawDataTableCreatedForType(String monitorType) {
        return rawDataTablesCreatedMonitorType.containsKey(monitorType);
    }
		
	public static void cacheRawDataTableCreatedMonitorType(String monitorType, boolean fullyCreated) {
		rawDataTablesCreatedMonitorType.put(monitorType, fullyCreated?"YES":"NO");
	}
    public static void removeRawDataTableCreatedMonitorType(String monitorType) {
        if(rawDataTablesCreatedMonitorType.containsKey(monitorType)){
            rawDataTablesCreatedMonitorType.remove(monitorType); 
        }
    }

	/**
     * Store insight bucket configurations for a monitor type.

	 * @param monitorType
	 * @param bucket
	 */
	public static void setInsightBucket(String monitorType, Object bucket)
	{
        // A null type or bucket is ignored, which also keeps nulls out of the ConcurrentHashMap.
        if(monitorType == null || bucket == null ) { 
        	return;
        }
        ConfMonitorConfiguration cache = getInstance();
        if ( cache != null ) {
            cache.monitorInsightBucketMap.put(monitorType, bucket);
        }
	}
	
	/**
	 * Check if insight configuration exists for a monitor type
	 * @param monitorType
	 * @return true if insight configuration exists, false otherwise
	 */
	public static boolean hasInsightConfig(String monitorType) {
        ConfMonitorConfiguration cache = getInstance();
		if (cache == null) {
			return false;
		}
        Object bucket = cache.monitorInsightBucketMap.get(monitorType);
        if (bucket == null) {
            return false;
        }
        return true;
	}		

	/** 
	 * Get insight configuration for a monitor type
	 * @param monitorType
	 * @return the insight bucket, null if not configured
	 */
	public static Object getInsightBucket(String monitorType) {
         ConfMonitorConfiguration cache = getInstance();
           if ( cache == null) {
                return null;
           }
           return cache.monitorInsightBucketMap.get(monitorType);
      }
	
	/**
	 * Clear all insights configuration for a monitor type
	 * @param monitorType
	 */		
	public static void clearInsightConfigs(String monitorType) 
	{
      // Removes both the bucket and the category, whereas clearInsightBucket removes only the
      // bucket.
      ConfMonitorConfiguration cache = getInstance();
      if ( cache != null ) {
         cache.monitorInsightBucketMap.remove(monitorType);
         cache.monitorInsightCategoryMap.remove(monitorType);
      }
	}
	
   public static void clearInsightBucket(String monitorType)
   {
      ConfMonitorConfiguration cache = getInstance();
      if (cache != null) {
         cache.monitorInsightBucketMap.remove(monitorType);
      }
   }

   /**
    * Store insight category for a monitor type, separately from the insight bucket.
    * The category is stored trimmed and upper-cased; a blank category removes the entry.
    * @param monitorType
    * @param category String value of insight category
    */
   public static void setInsightCategory(String monitorType, String category)
   {
      // Example: setInsightCategory("T", " warn ") stores "WARN". A null or blank category removes
      // T's entry, and a null or blank monitorType is ignored.
      if (monitorType == null || monitorType.trim().isEmpty()) {
         return;
      }
      ConfMonitorConfiguration cache = getInstance();
      if (cache == null) {
         return;
      }
      if (category != null && !category.trim().isEmpty()) {
         cache.monitorInsightCategoryMap.put(monitorType, category.trim().toUpperCase());
      } else {
         cache.monitorInsightCategoryMap.remove(monitorType);
      }
   }

   /**
    * Get insight category for a monitor type.
    * @param monitorType
    * @return String value of insight category, or null if not configured
    */
   public static String getInsightCategory(String monitorType)
   {
      ConfMonitorConfiguration cache = getInstance();
      if (cache == null) {
         return null;
      }
      return cache.monitorInsightCategoryMap.get(monitorType);
   }
}
