/*
 * Caches monitoring attribute metadata and event-log rules read from the database in static maps,
 * so lookups of health, availability, response-time and performance attribute ids mostly avoid a
 * query. The first call to initialize builds the singleton, and its constructor runs every bulk
 * load in a fixed order. After that, static getters read the maps, several of them querying and
 * caching on a miss, and static setters let other code add WMI details or update entries.
 * refreshEventLogCache can be called again at any time to rebuild the event-log rule maps.
 * getMatchedRulesNew and getWindowsClusterRules then combine those maps into per-resource rule
 * sets grouped by log file.
 */
package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.joor.Reflect;

public class AMAttributesCache {
    /**
     * Resource type to the id of its availability attribute (TYPE=1), both kept as strings; filled
     * in bulk by loadAttributes and on a miss by getAvailabilityId.
     */
    private static ConcurrentHashMap resourcetypeAvailAttrMap = new ConcurrentHashMap();
    /**
     * Resource type to the id of its health attribute (TYPE=2), as strings; besides database rows
     * it holds the fixed Hw_ entries added in loadAttributes.
     */
    private static ConcurrentHashMap resourcetypeHealthAttrMap = new ConcurrentHashMap();
    /**
     * Keyed by boxed Integer attribute id, for TYPE=2 attributes whose resource type is not in
     * AM_ManagedResourceType; the value is that resource type.
     */
    private static ConcurrentHashMap secondaryLevelHealthAttrMap = new ConcurrentHashMap();
    /**
     * Same as the health map above, for TYPE=1 attributes.
     */
    private static ConcurrentHashMap secondaryLevelAvailAttrMap = new ConcurrentHashMap();
    /**
     * Filled only on demand by getResponseTimeId; nothing loads it in bulk.
     */
    private static ConcurrentHashMap resourcetypeResTimeAttrMap = new ConcurrentHashMap();
    /**
     * Rule id string to the rule's detail list, in the index order fixed by refreshEventLogCache
     * (0 is RULETYPE, 7 is RULEID, 22 is TIMEFRAME).
     */
    private static ConcurrentHashMap<String,ArrayList> eventlogrulesdetails = new ConcurrentHashMap<String,ArrayList>();
    /**
     * Ids of enabled rules whose RULESCOPE is "0"; getMatchedRulesNew applies these to every
     * resource.
     */
    private static ArrayList<String> applyallmonitors = new ArrayList<String>();
    /**
     * Resource type to the ids of enabled RULESCOPE=1 rules mapped to one of its attributes.
     */
    private static ConcurrentHashMap<String,ArrayList> eventlogrestypes = new ConcurrentHashMap<String,ArrayList>();
    private static ConcurrentHashMap<String,HashMap<String,ArrayList<String>>> wmiConfprops = new ConcurrentHashMap<String,HashMap<String,ArrayList<String>>>();
    private static ConcurrentHashMap<String,ArrayList<String>> wmiClassAttributes = new ConcurrentHashMap<String,ArrayList<String>>();
    /**
     * Memo of attribute id to archive table name, filled by getArchivedTableMap.
     */
    private static ConcurrentHashMap<Integer, String> archivedTableMap = new ConcurrentHashMap<Integer, String>();
    private static ConcurrentHashMap<String, HashMap<String, HashMap<String, String>>> wmiPropValueConversion = new ConcurrentHashMap<String, HashMap<String, HashMap<String, String>>>();
    private static ConcurrentHashMap<String, HashMap<String, HashMap<String, String>>> wmiQueryClassDetails = new ConcurrentHashMap<String, HashMap<String, HashMap<String, String>>>();
    private static ConcurrentHashMap<String, HashMap<String, String>> wmiMonitorClassConds = new ConcurrentHashMap<String, HashMap<String, String>>();
    private static ConcurrentHashMap<String, HashMap<String, StringBuilder>> wmiVesrionClasses = new ConcurrentHashMap<String, HashMap<String, StringBuilder>>();
    private static ConcurrentHashMap<String, String> logfiletypes = new ConcurrentHashMap<String, String>();
    /**
     * Resource id to attribute id to a map holding the keys value, displayName and unit.
     */
    private static ConcurrentHashMap<Long, HashMap<Integer, HashMap<String, String>>> realTimeAttrValues = new ConcurrentHashMap<Long, HashMap<Integer, HashMap<String, String>>>();
    /**
     * Attribute id to the ids it depends on; many keys point to one shared list instance, see
     * loadAttrDependencyMap.
     */
    public static ConcurrentHashMap<Integer, ArrayList<Integer>> attrDependencyMap = new ConcurrentHashMap<Integer, ArrayList<Integer>>();
    /**
     * Resource id to counter name to raw value string; a new entry starts with "-1" for each
     * counter.
     */
    private static ConcurrentHashMap<String, HashMap<String, String>> exchangeRateRawValueCache = new ConcurrentHashMap<String, HashMap<String,String>>();
    public static List<String> resourcesGoneIntoMaintenance=new ArrayList<String>();
    public static List<String> resourcesGoneIntoUnManagedState=new ArrayList<String>();
    /**
     * Resource id as a string, then resource type, to a health attribute id; filled only by
     * getQueryMonitorTableHealthId.
     */
    private static ConcurrentHashMap<String, HashMap<String, String>> queryMonitorDymanicResourcetypeHealthAttrMap = new ConcurrentHashMap<>();
    /**
     * Keys have the form "resourcetype#attribute name", with the attribute id as value; both the
     * ATTRIBUTE and the DISPLAYNAME of an attribute can be keys.
     */
    private static ConcurrentHashMap resourcetypePerfAttrbsMap = new ConcurrentHashMap();
    private DBUtil dbutil = null;
     
    private static AMAttributesCache attributeCache = null;
    
    /**
     * Builds the instance on the first call only, so that call runs every database load in the
     * constructor; later calls return the same instance without reloading.
     */
    public static AMAttributesCache initialize() {
        if (attributeCache == null) {
            attributeCache = new AMAttributesCache();
        }
        return attributeCache;
    }
    
    /**
     * The int is boxed to Integer, and the is...Attribute checks box the same way, so their
     * lookups match these keys.
     */
    public static void addToSecondaryLevelHealthAttrCache(int attributeid, String resourceType) {
    	secondaryLevelHealthAttrMap.put(attributeid, resourceType);
    }
    
    public static void addToSecondaryLevelAvailAttrCache(int attributeid, String resourceType) {
    	secondaryLevelAvailAttrMap.put(attributeid, resourceType);
    }
    
    /**
     * Reads only the secondary-level map; an attribute of a managed resource type is never found
     * here.
     */
    public static boolean isSecondaryLevelHealthAttribute(int attributeId) {
    	if(secondaryLevelHealthAttrMap.containsKey(attributeId)) {
    		return true;
    	}
    	return false;
    }
    
    public static boolean isSecondaryLevelAvailAttribute(int attributeId) {
    	if(secondaryLevelAvailAttrMap.containsKey(attributeId)) {
    		return true;
    	}
    	return false;
    }
   
    /**
     * Converts the id to a string because the map values are strings; for example 40500 becomes
     * "40500", which equals the fixed Hw_Fan value.
     */
    public static boolean isHealthAttribute(int attributeId){
    	return isHealthAttribute(""+attributeId);
    }

    public static boolean isHealthAttribute(String attributeId){
    	// Copies every value into a new list and scans it on each call. Only the primary-level map
    	// is searched, so an id held only in secondaryLevelHealthAttrMap returns false.
    	List<String> healthAttrbList = new ArrayList<String>(resourcetypeHealthAttrMap.values());
    	if(healthAttrbList.contains(attributeId)){
    		return true;
        }
    	return false;
    }
    
	public static boolean isAvailabilityAttribute(int attributeId){
		return isAvailabilityAttribute(""+attributeId);
	}

	public static boolean isAvailabilityAttribute(String attributeId){
    	// Copies and scans the availability values the same way as isHealthAttribute;
    	// secondary-level ids are not searched.
    	List<String> availabilityAttrbList = new ArrayList<String>(resourcetypeAvailAttrMap.values());
		if(availabilityAttrbList.contains(attributeId)){
			return true;
		}
		return false;
	}
    
    /**
     * Order matters: refreshEventLogCache itself loads log file names before the rules that are
     * grouped by them. The load methods of this class catch their own exceptions, so a failed
     * query leaves that cache partial while the later steps still run.
     */
    private AMAttributesCache() {
        dbutil = new DBUtil();
        this.loadAttributes();
        this.loadAttrDependencyMap();
        loadWMIconfDetails();
        this.refreshEventLogCache();
        DBUtil.populateIsAgentCache();   
        AMCacheHandler.loadProductCache();
    }
    
    /**
     * List.remove(Object) drops only the first equal entry, so an id added twice stays in the list
     * once after one call.
     */
    public static void removeFromProcessMaintenanceCache(String resourceId){
    	if(resourcesGoneIntoMaintenance.contains(resourceId)){
    		resourcesGoneIntoMaintenance.remove(resourceId);
    	}
    }
    
    public static void removeFromProcessUnManagedCache(String resourceId){
    	if(resourcesGoneIntoUnManagedState.contains(resourceId)){
    		resourcesGoneIntoUnManagedState.remove(resourceId);
    	}
    }
    
    /**
     * Always builds a fresh map with each listed counter at "-1" and replaces any map already
     * stored for the resource, so calling it directly resets that resource's stored raw values.
     */
    public static void loadExchangeRateRawValuesCache(String resourceid){
    	HashMap<String, String> rateAttrMap = new HashMap<String, String>();
		rateAttrMap.put("CACHEHITSPERSEC","-1");
		rateAttrMap.put("CACHEMISSESPERSEC","-1");
		rateAttrMap.put("LDAPSEARCHESPERSEC","-1");
		rateAttrMap.put("DUMPSTERDELETESPERSEC","-1");
		rateAttrMap.put("DUMPSTERINSERTSPERSEC","-1");
		rateAttrMap.put("FAILEDREQUESTSPERSEC","-1");
		rateAttrMap.put("AVAILABILITYREQUESTSSEC","-1");
		rateAttrMap.put("CONNECTIONATTEMPTSPERSEC","-1");
		rateAttrMap.put("OTHERREQUESTMETHODSPERSEC","-1");
		rateAttrMap.put("OUTLOOKREQUESTSPERSEC","-1");
		rateAttrMap.put("ACTIVESYNCREQUESTSPERSEC","-1");
		rateAttrMap.put("AUTODISCOVERREQUESTSPERSEC","-1");
		rateAttrMap.put("CLIENTRPCSFAILEDSERVERTOOBUSYPERSEC","-1");
		rateAttrMap.put("RPCCLIENTBACKOFFPERSEC","-1");
		rateAttrMap.put("CLIENTRPCOPERATIONSPERSEC","-1");
		rateAttrMap.put("DIRECTORYACCESSLDAPREADSPERSEC","-1");
		rateAttrMap.put("DIRECTORYACCESSLDAPSEARCHESPERSEC","-1");
		rateAttrMap.put("JETLOGRECORDSPERSEC","-1");
		rateAttrMap.put("JETPAGESREADPERSEC","-1");
		rateAttrMap.put("RPCOPERATIONSPERSEC","-1");
		rateAttrMap.put("MESSAGESDELIVEREDPERSEC","-1");
		rateAttrMap.put("TDMESSAGESSENTPERSEC","-1");
		rateAttrMap.put("MESSAGESSENTPERSEC","-1");
		rateAttrMap.put("ISTDMESSAGESSENTPERSEC","-1");
		rateAttrMap.put("MESSAGESSUBMITTEDPERSEC","-1");
		rateAttrMap.put("SEARCHTASKRATE","-1");
		rateAttrMap.put("SLOWFINDROWRATE","-1");
		exchangeRateRawValueCache.put(resourceid, rateAttrMap);
    }
    
    public static void clearExchangeRateRawValuesCache(final String resourceId){
    	// Removing an id that is not present changes nothing, so the containsKey check only skips
    	// a no-op.
    	if(exchangeRateRawValueCache.containsKey(resourceId)){
    		exchangeRateRawValueCache.remove(resourceId);
    	}
    }
    
    /**
     * Returns the cached map itself, not a copy, so values a caller puts into it are seen on the
     * next call; an unknown resource first gets the "-1" defaults.
     */
    public static HashMap<String, String> getExchangeRateRawValuesfromCache(final String resourceid){
    	HashMap<String, String> rateRawValueMap = exchangeRateRawValueCache.get(resourceid); 
    	if(rateRawValueMap==null){
    		loadExchangeRateRawValuesCache(resourceid);
    		return exchangeRateRawValueCache.get(resourceid);
    	}
    	return rateRawValueMap;
    }
    
    /**
     * Both rule maps are cleared before reloading, so a reader running during a refresh can see
     * them empty or partly filled.
     */
    public static void refreshEventLogCache() {
        ResultSet rs = null;    
        AMConnectionPool.getInstance();
        applyallmonitors.clear();
        eventlogrulesdetails.clear();
        try {
        	// Rule-type-to-log-file names are reloaded first, so maptoLogfiles can resolve the
        	// rule types read below.
        	refreshEventLogFiles();
            String query = "select ag.RULETYPE,ag.EVENTID,ag.SOURCE,ag.CATEGORY,ag.USERNAME,ag.EVENTTYPE,ag.DESCRIPTIONSTRING,ag.RULEID,ag.RULENAME,ag.ALERTSEVERITY,ag.RULESCOPE,ag.THRESHOLDID,ag.MATCHCOUNT,ag.CLEAREVENT,ag.CLEARTYPE,ag.ISMESSAGEREGEX,ag.MATCHRULES,ag.TIMEFRAME,ag.LOGTIME,ag.LOG_ENDTIME,ag.CLEAREVENTSOURCE,ag.CLEAREVENTCATEGORY,ag.CLEAREVENTUSERNAME from AM_GLOBALEVENTLOGRULES ag inner join AM_RULETYPE on ag.RULETYPE=AM_RULETYPE.RULETYPE where STATUS=1 and AM_RULETYPE.CATEGORY='EventLogs'";
            StringBuilder ruleids = new StringBuilder();
            StringBuilder resruleids = new StringBuilder();
            resruleids.append("-1");
            ruleids.append("-1");
            rs = AMConnectionPool.executeQueryStmt(query); 
            String ruleid = "";
            String rulescope = "";
            while (rs.next()) {
                ArrayList ruledetails = new ArrayList();
                // Stored as the decimal string of the int, which is the form every other lookup in
                // this class uses as the key.
                ruleid = String.valueOf(rs.getInt("RULEID"));
                ruledetails.add(rs.getString("RULETYPE")); //0
                // EVENTID, SOURCE, CATEGORY, EVENTTYPE and DESCRIPTIONSTRING are lowercased
                // without a null check. A null in any of them throws, and the catch below ends the
                // load, keeping only the earlier rows and skipping the resource-type mapping.
                ruledetails.add(rs.getString("EVENTID").toLowerCase()); //1
                ruledetails.add(rs.getString("SOURCE").toLowerCase()); //2
                ruledetails.add(rs.getString("CATEGORY").toLowerCase()); //3
                String username = rs.getString("USERNAME");
                if(username != null) {
                	// USERNAME may be null and is then stored as null. Otherwise it goes through
                	// FormatUtil.findReplace with a doubled backslash and a single one as
                	// arguments, and is then lowercased.
                	username = FormatUtil.findReplace(username, "\\\\", "\\").toLowerCase();
                }
                ruledetails.add(username); //4
                ruledetails.add(rs.getString("EVENTTYPE").toLowerCase()); //5
                ruledetails.add(rs.getString("DESCRIPTIONSTRING").toLowerCase()); //6
                ruledetails.add(ruleid); //7
                ruledetails.add(rs.getString("RULENAME")); //8
                ruledetails.add(rs.getString("ALERTSEVERITY")); //9
                // MATCHCOUNT is stored at both index 10 and index 13; the rule-matching methods
                // read index 10.
                ruledetails.add(rs.getString("MATCHCOUNT")); //10
                ruledetails.add(rs.getString("CLEAREVENT")); //11
                rulescope=rs.getString("RULESCOPE");
                ruledetails.add(rs.getString("THRESHOLDID")); //12
                ruledetails.add(rs.getString("MATCHCOUNT")); //13
                ruledetails.add(rs.getString("CLEARTYPE")); //14
                ruledetails.add(rs.getString("ISMESSAGEREGEX")); //15
                ruledetails.add(rs.getString("MATCHRULES")); //16
                // getTime yields java.sql.Time values at indexes 17 and 18, so these two entries
                // are not strings.
                ruledetails.add(rs.getTime("LOGTIME")); //17
                ruledetails.add(rs.getTime("LOG_ENDTIME")); //18
                ruledetails.add(rs.getString("CLEAREVENTSOURCE")); //19
                ruledetails.add(rs.getString("CLEAREVENTCATEGORY")); //20
                ruledetails.add(rs.getString("CLEAREVENTUSERNAME")); //21
                ruledetails.add(rs.getString("TIMEFRAME"));//22
                
                // A rule with scope "0" stays in eventlogrulesdetails like any other and is also
                // listed here as applying to every monitor.
                if("0".equals(rulescope)){
                   applyallmonitors.add(ruleid);
                }
                eventlogrulesdetails.put(ruleid, ruledetails);
            }
            
            if(rs != null) {
                rs.close();
            }
            // Runs only when the loop ends without an exception, so any earlier failure also
            // leaves eventlogrestypes as it was.
            setEventLogMappingforResourcetypes();
        } 
        catch(Exception e) {
            e.printStackTrace();
        }
        finally{
            if(rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }

    /**
     * Maps each RULETYPE to its DESCRIPTION, lowercased and trimmed; maptoLogfiles uses these
     * values as group keys. A null description throws and ends the load.
     */
    public static void refreshEventLogFiles() {
    	ResultSet rs = null;  
    	logfiletypes.clear();
    	try {
    		rs = AMConnectionPool.executeQueryStmt("select RULETYPE,DESCRIPTION from AM_RULETYPE");
    		while(rs.next()) {
    			logfiletypes.put(rs.getString("RULETYPE"), rs.getString("DESCRIPTION").toLowerCase().trim());
    		}
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    		}
    	finally{
    		AMConnectionPool.closeStatement(rs);
    	}	
    }

    /**
     * Cleared and rebuilt from enabled RULESCOPE=1 rules. A rule id is appended once per row, so a
     * rule mapped to several attributes of one resource type shows up more than once in that
     * type's list.
     */
    public static void setEventLogMappingforResourcetypes() {
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        eventlogrestypes.clear();
        try {
            String query="select att.RESOURCETYPE,ae.RULEID from AM_ATTRIBUTES att inner join AM_EVENTLOGATTRIBUTEMAPPING  ae on att.ATTRIBUTEID=ae.ATTRIBUTEID inner join AM_GLOBALEVENTLOGRULES ag on ag.RULEID=ae.RULEID  where ag.STATUS=1 and ag.RULESCOPE=1";            
            rs = AMConnectionPool.executeQueryStmt(query);
            String resourcetype = "";
            while (rs.next()) {
                resourcetype = rs.getString("RESOURCETYPE");
                if(eventlogrestypes.containsKey(resourcetype)){
                    ArrayList ruleidlist = eventlogrestypes.get(resourcetype);
                    ruleidlist.add(String.valueOf(rs.getInt("RULEID")));
                }
                else{
                    ArrayList ruleidlist = new ArrayList();
                    ruleidlist.add(String.valueOf(rs.getInt("RULEID")));
                    eventlogrestypes.put(resourcetype, ruleidlist);
                }
            }
            if(rs != null) {
                rs.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        finally{
            if(rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }

    /**
     * Starts with empty maps; the returned list holds them as the grouped rules at index 0 and the
     * match counts at index 1.
     */
    public static ArrayList getWindowsClusterRules(int clusterResId) {
    	return getWindowsClusterRules(clusterResId, new HashMap(), new HashMap());
    }
    
    /**
     * Adds the cluster rules for clusterResId into the given maps: those mapped to the cluster
     * resource type and those assigned to this resource id. Any exception, including a missing
     * cluster utility class or an unknown rule id, is caught, and the returned list is then empty.
     */
    public static ArrayList getWindowsClusterRules(int clusterResId, HashMap matchedrules, HashMap matchcount) {
        ArrayList rulesProps = new ArrayList();
        ResultSet rs = null;
        try {
        	HashMap<String, ArrayList> matchedRules = matchedrules;
        	HashMap<String, Integer> matchCount = matchcount;
			// jOOR Reflect loads the cluster utility class by name and calls getInstance on it at
			// runtime; if the class is absent, the exception is handled by the catch below.
			Reflect clusterUtil = Reflect.on("com.me.apm.cluster.windows.util.WindowsClusterUtil").call("getInstance");
			String resrcTypeName = clusterUtil.call("getResourceTypeName").toString();
			ArrayList clusterRuleids = eventlogrestypes.get(resrcTypeName);
			// One Properties instance is appended to every rule list built in this call, so all of
			// them share it.
			Properties additionalProps = new Properties();
			additionalProps.setProperty("isClusterRule","true");
			additionalProps.setProperty("clusterResourceId",String.valueOf(clusterResId));
			if(clusterRuleids != null){
                //This Loop is to process EventIntegration which is enabled only in ClusterResource
				Iterator it=clusterRuleids.iterator();
				while(it.hasNext()) {
					// Shallow clone, so appending the Properties at index 23 leaves the cached
					// list unchanged while its elements stay shared.
					ArrayList ruleDetails = (ArrayList) eventlogrulesdetails.get(it.next()).clone();
					ruleDetails.add(additionalProps);
					// Match count keyed by rule id (index 7), parsed from index 10; a null or
					// non-numeric value throws and ends the method with an empty result.
					matchcount.put((String)ruleDetails.get(7), Integer.parseInt((String)ruleDetails.get(10)));	
					maptoLogfiles(matchedrules,ruleDetails);
				}
            }
			// Resource-specific assignments, limited to enabled rules (STATUS=1).
			String query = "select ag.RULEID from AM_EVENTLOGRESOURCEIDMAPPER ar inner join AM_GLOBALEVENTLOGRULES ag on ag.RULEID=ar.RULEID where ar.RESOURCEID="+clusterResId+" and ag.STATUS=1";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
                ArrayList ruleDetails = (ArrayList)eventlogrulesdetails.get(String.valueOf(rs.getInt("RULEID"))).clone();   
                ruleDetails.add(additionalProps);
                matchcount.put((String)ruleDetails.get(7), Integer.parseInt((String)ruleDetails.get(10)));
                maptoLogfiles(matchedrules,ruleDetails);
            }  	
			// These are the caller's own map objects, so a caller that passed maps in already
			// holds the results and can ignore the return value.
			rulesProps.add(matchedrules);
			rulesProps.add(matchcount);    
        }catch(Exception ex) {
        	ex.printStackTrace();
        }
        finally {
			AMConnectionPool.closeStatement(rs);
        }
		return rulesProps;

    }
    
    /**
     * Collects rules from three sources into one grouping: scope-0 rules, rules for the resource
     * type ostype and rules assigned to resourceid, then cluster rules when the node belongs to a
     * cluster with event logs enabled. The result is [rules grouped by log file, rule id to match
     * count]. A rule reached through several sources is listed once per source while its count
     * entry is simply overwritten, and any exception outside the cluster step makes the result
     * empty.
     */
    public static ArrayList getMatchedRulesNew(int resourceid, String ostype) {
        ResultSet rs = null;
        ArrayList rulesprops = new ArrayList();
        try {
            HashMap<String, ArrayList> matchedrules = new HashMap<String, ArrayList>();
            HashMap<String, Integer> matchcount = new HashMap<String, Integer>();           
            Iterator it = applyallmonitors.iterator();
            while(it.hasNext()) {
                // Unlike the cluster path, the cached lists themselves go into the result, so a
                // consumer that changes one changes the cache.
                ArrayList logdetails=eventlogrulesdetails.get(it.next());
                matchcount.put((String)logdetails.get(7), Integer.parseInt((String)logdetails.get(10)));
                maptoLogfiles(matchedrules,logdetails);
            }

            // ostype is used as the resource-type key built by setEventLogMappingforResourcetypes.
            ArrayList ruleids = eventlogrestypes.get(ostype);
            if(ruleids != null){
                it=ruleids.iterator();
                while(it.hasNext()) {
                    ArrayList logdetails = eventlogrulesdetails.get(it.next());
                    matchcount.put((String)logdetails.get(7), Integer.parseInt((String)logdetails.get(10)));
                    maptoLogfiles(matchedrules,logdetails);
                }
            }
            String query = "select ag.RULEID from AM_EVENTLOGRESOURCEIDMAPPER ar inner join AM_GLOBALEVENTLOGRULES ag on ag.RULEID=ar.RULEID where ar.RESOURCEID="+resourceid+" and ag.STATUS=1";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()) {
                ArrayList logdetails = eventlogrulesdetails.get(rs.getString("RULEID"));
                matchcount.put((String)logdetails.get(7), Integer.parseInt((String)logdetails.get(10)));
                maptoLogfiles(matchedrules,logdetails);
            }
            // The cluster step has its own try with an empty catch, so a missing cluster class or
            // a failed call still returns the non-cluster rules.
            try {
    			Reflect clusterUtil = Reflect.on("com.me.apm.cluster.windows.util.WindowsClusterUtil").call("getInstance");
    			String isClusterOs = clusterUtil.call("isClusterOS",new Object[]{ostype}).toString();
    			if(Boolean.valueOf(isClusterOs)) {
    				// A cluster resource id of -1 skips the cluster rules.
    				int clusterResId = Integer.parseInt(clusterUtil.call("getClusterResourceIdForNode",new Object[]{resourceid}).toString());
    				if(clusterResId != -1) {
		    			String isEventLogEnabled = clusterUtil.call("isEventLogEnabled",new Object[]{clusterResId}).toString();
		                if(Boolean.valueOf(isEventLogEnabled)) {
		                	// The return value is not needed because this call adds into the same
		                	// two maps.
		                	getWindowsClusterRules(clusterResId, matchedrules, matchcount);
		                }               
    				}    				
    			}
    		} catch(Exception ex) {}
            rulesprops.add(matchedrules);
            rulesprops.add(matchcount);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
        return rulesprops;
    }

    /**
     * Groups a rule list under the log file name found from its rule type at index 0. An unknown
     * rule type gives a null name, which HashMap accepts as a key, so such rules are grouped under
     * null.
     */
    private static void maptoLogfiles(HashMap<String, ArrayList> matchedrules,ArrayList logdetails) {
        try {
            String ruletypeid=(String)logdetails.get(0);
            String logfilename=logfiletypes.get(ruletypeid);
            if(matchedrules.containsKey(logfilename)) {
                ArrayList logsavail=matchedrules.get(logfilename);
                logsavail.add(logdetails);
            }
            else {
                ArrayList logsavail = new ArrayList();
                logsavail.add(logdetails);
                matchedrules.put(logfilename, logsavail);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs three independent loads, each with its own try, so a failure in one does not stop the
     * next: the primary health and availability ids, the secondary-level ids, and the performance
     * attribute ids.
     */
    private void loadAttributes() {
        ResultSet healthavailabilityCacheSet = null;
        try {
            // Keeps one id per resource type; if a type has several rows of the same TYPE, the
            // last row read wins.
            healthavailabilityCacheSet = AMConnectionPool.executeQueryStmt("select AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.TYPE,AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_ManagedResourceType where AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE and (TYPE=1 OR TYPE=2)");
            while(healthavailabilityCacheSet.next()) {
            	String resourcetype = healthavailabilityCacheSet.getString("RESOURCETYPE");
            	int attributetype = healthavailabilityCacheSet.getInt("TYPE");
            	String attributeid = healthavailabilityCacheSet.getString("ATTRIBUTEID");
            	// The query admits only TYPE 1 and 2, so the else branch handles TYPE 2, health.
            	if(attributetype == 1 ) {
                    resourcetypeAvailAttrMap.put(resourcetype, attributeid);
            	} else {
                    resourcetypeHealthAttrMap.put(resourcetype, attributeid);
            	}
            }
            // These fixed ids are put after the database rows, so they replace any value read for
            // the same resource types.
            resourcetypeHealthAttrMap.put("Hw_Fan", "40500");
            resourcetypeHealthAttrMap.put("Hw_PowerSupply", "40510");
            resourcetypeHealthAttrMap.put("Hw_Temperature", "40520");
            resourcetypeHealthAttrMap.put("Hw_Cpu", "40530");
            resourcetypeHealthAttrMap.put("Hw_Disk", "40540");
            resourcetypeHealthAttrMap.put("Hw_Array", "40550");
            resourcetypeHealthAttrMap.put("Hw_Chassis", "40560");
            resourcetypeHealthAttrMap.put("Hw_Memorydevice", "40505");
            resourcetypeHealthAttrMap.put("Hw_Voltage", "40515");
            resourcetypeHealthAttrMap.put("Hw_Battery", "40525");   
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(healthavailabilityCacheSet);
        }
        ResultSet secondaryLevelHealthAvailIDs = null;
        try {
        	// Attributes of types outside AM_ManagedResourceType are keyed by id rather than by
        	// resource type, so many of them can share one type.
        	secondaryLevelHealthAvailIDs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,TYPE,RESOURCETYPE FROM AM_ATTRIBUTES WHERE TYPE in (1,2) AND RESOURCETYPE NOT IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType)");
        	while(secondaryLevelHealthAvailIDs.next()) {
        		int attributeid = secondaryLevelHealthAvailIDs.getInt("ATTRIBUTEID");
        		int secondaryAttributetype = secondaryLevelHealthAvailIDs.getInt("TYPE");
        		String resourcetype = secondaryLevelHealthAvailIDs.getString("RESOURCETYPE");
            	if(secondaryAttributetype == 1) {
            		secondaryLevelAvailAttrMap.put(attributeid, resourcetype);
            	} else {
            		secondaryLevelHealthAttrMap.put(attributeid, resourcetype);
            	}
        	}
        } catch(Exception exc) {
        	exc.printStackTrace();
        	AMLog.debug("AMAttributesCache :: Exception while caching Secondary Level Health/Availability AttributeIDs:: "+exc.getMessage());
        } finally {
            AMConnectionPool.closeStatement(secondaryLevelHealthAvailIDs);
        }
        ResultSet rs = null;
        try {
            // Loads the non-health, non-availability attributes of SYS-group types and the listed
            // subtypes. A null DISPLAYNAME throws at the equals check, which skips the remaining
            // rows and the fixed entries put below the loop; those fixed entries otherwise
            // override database keys that are the same.
            rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCETYPE,ATTRIBUTE,ATTRIBUTEID,DISPLAYNAME FROM AM_ATTRIBUTES WHERE TYPE!=1 AND TYPE!=2 AND RESOURCETYPE IN (select RESOURCETYPE from AM_ManagedResourceType where RESOURCEGROUP='SYS'  union select 'Process' union select 'CPU Core' union select 'Disk IO Stats' union select 'NetInterface'  union select 'ORACLE-DB-server' union select 'OraclePDB' union select 'NetAdapter' union select 'Disk Error'  union select 'NetIpAddress'  union select 'IPMP Group'  union select 'HBA Port'  union select 'Multipath'  union select 'Zpool' union select 'APM-Insight-Transaction' union select 'NTP Server' union select 'GPU')  order by RESOURCETYPE");
            while(rs.next()) {
                String resourcetype = rs.getString("RESOURCETYPE");
                String attribute = rs.getString("ATTRIBUTE");
                String attributeid = rs.getString("ATTRIBUTEID");
                String attributeDispName = rs.getString("DISPLAYNAME");
                // For example the row Disk / Total Size / 738 gives the key "Disk#Total Size" with
                // the value "738".
                String key = resourcetype+"#"+attribute;
                resourcetypePerfAttrbsMap.put(key, attributeid);
                if(!attributeDispName.equals(attribute)) {
                    key = resourcetype+"#"+attributeDispName;
                    resourcetypePerfAttrbsMap.put(key, attributeid);
                }
            }
            // OS Attributes
            resourcetypePerfAttrbsMap.put("Disk#Disk Utilization(%)", "711");
            resourcetypePerfAttrbsMap.put("Disk#Disk Utilization(MB)", "712");
            resourcetypePerfAttrbsMap.put("Disk#Free Disk Space", "736");
            resourcetypePerfAttrbsMap.put("Disk#Free Disk SpaceMB", "737");
            resourcetypePerfAttrbsMap.put("Disk#Total Size", "738");
            resourcetypePerfAttrbsMap.put("Page Space#SIZEINMB", "1425");
            resourcetypePerfAttrbsMap.put("Page Space#USEDINPER", "1426");
            resourcetypePerfAttrbsMap.put("Page Space#FREEINPER", "1427");
            resourcetypePerfAttrbsMap.put("Page Space#USEDINMB", "1428");
            resourcetypePerfAttrbsMap.put("Page Space#FREEINMB", "1429");
            resourcetypePerfAttrbsMap.put("HOST_CONF#Server Uptime", "10008");
        }
        catch(Exception exc) {
            exc.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }   
    }
    
    
    /**
     * Reads every WMI configuration row and, for each one, calls
     * EventLogUtil.mapScalarandTabularattributes by reflection with the config file, the monitor
     * type and a flag. Any failure, including a missing class, stops the rest of the rows.
     */
    public void loadWMIconfDetails() {
    	ResultSet rs = null;
    	try {
    		rs = AMConnectionPool.executeQueryStmt("select CONFIGFILE,MONTYPE,LOGSCREATED,ENABLED,VERSION from WMICONFIGDETAILS");
    		String configfile = "";
    		String montype = "";
    		String logscreated = "";
    		String logsenabled = "";
    		ArrayList<String> configdetails = new ArrayList<String>();
    		while(rs.next()) {
    			configfile = rs.getString(1);
    			montype = rs.getString(2);
    			logscreated = rs.getString(3);
    			logsenabled = rs.getString(4);
    			// Fields are joined with commas and split again at the loop below, where index 0
    			// is the config file, 1 the monitor type and 2 the logs-created value.
    			configdetails.add(configfile+","+montype+","+logscreated+","+logsenabled);
    		}

        	Iterator<String> it=configdetails.iterator();
        	while(it.hasNext()) {
        		String indtypedet[] = it.next().split(",");
        		logscreated = indtypedet[2];
    			// Passes the negation of logs-created: "true" in any case gives false, while any
    			// other text, including "null" from a null column, gives true.
    			Reflect.on("com.me.apm.eventlog.util.EventLogUtil").call("mapScalarandTabularattributes", indtypedet[0],indtypedet[1],!Boolean.valueOf(logscreated));
        	}
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	finally {
    		AMConnectionPool.closeStatement(rs);
    	}
    }
    
    // Maps an attribute id to the list of attribute ids it depends on
    public void loadAttrDependencyMap() {
        // list and list1 are shared: every key mapped to list points to the same instance, so
        // changing the list returned for one key changes the dependencies of all of them.
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(51201);
        list.add(51202);
        attrDependencyMap.put(1932, list);
        ArrayList<Integer> list1 = new ArrayList<Integer>();
        list1.add(51201);
        attrDependencyMap.put(702, list1);
        attrDependencyMap.put(1202, list);
        attrDependencyMap.put(1952, list);
        attrDependencyMap.put(1972, list);
        attrDependencyMap.put(40573, list);
        attrDependencyMap.put(40703, list);
        attrDependencyMap.put(40603, list);
        attrDependencyMap.put(40803, list);
        attrDependencyMap.put(40903, list);
        attrDependencyMap.put(42003, list);
        attrDependencyMap.put(41003, list);
        attrDependencyMap.put(43003, list);
        attrDependencyMap.put(1202, list);
        attrDependencyMap.put(1302, list);
        attrDependencyMap.put(1652, list);
        attrDependencyMap.put(1372, list1);
        attrDependencyMap.put(1392, list1);
        attrDependencyMap.put(1102, list1);
    }
    
    public static void setWMIConfProperty(String key,HashMap value) {
    	wmiConfprops.put(key,value);
    }
    
    
    /**
     * Same lookup as geAttrDependencyList; returns null for an unmapped id and otherwise the live
     * shared list.
     */
    public static ArrayList<Integer> getResourceRealTimeValues(int attributeId){
    	return attrDependencyMap.get(attributeId);
    }

    /**
     * Precondition: the key must be present, as wmiConfContainsKey reports, or get returns null
     * and clone throws. The clone is shallow, so the inner lists stay shared with the cache.
     */
    public static HashMap getWMIConfProps(String resourceType) {
    	return (HashMap)wmiConfprops.get(resourceType).clone();
    }
    public static boolean wmiConfContainsKey(String resourceType){
    	return wmiConfprops.containsKey(resourceType);
    }
    public static void setWMIClassAttributes(String key,ArrayList<String> value) {
    	wmiClassAttributes.put(key, value);
    }
    /**
     * The stored key is resourcetype + "_" + key, so setWMIClassAttributes must receive the key
     * already joined in that form.
     */
    public static ArrayList<String> getWMIClassAttributes(String resourcetype, String key) {
    	return wmiClassAttributes.get(resourcetype +"_"+key);
    }
    
    public static void setWMIQueryClassDetails(String key,HashMap value) {
    	wmiQueryClassDetails.put(key, value);
    }
    
    public static HashMap getWMIQueryClassDetails(String resourceType) {
    	return wmiQueryClassDetails.get(resourceType);
    }
    
	/**
	 * Creates the per-resource map when none exists and replaces any earlier entry for the same
	 * attribute id; the put at the end stores a newly created map and simply re-stores an existing
	 * one.
	 */
	public static void setcustomMsgAttrValues(long resourceId,
			int attributeId, String value, String displayName, String unit) {
		HashMap<String,String> obj = new HashMap<String,String>();
		HashMap<Integer,HashMap<String,String>> attributeDetails = realTimeAttrValues.get(resourceId);
		if(attributeDetails == null){
			attributeDetails = new HashMap<Integer,HashMap<String,String>>();
		}
		obj.put("value", value);
		obj.put("displayName", displayName);
		obj.put("unit", unit);
		attributeDetails.put(attributeId, obj);
		realTimeAttrValues.put(resourceId,attributeDetails);
	}
	
	public static HashMap<Integer,HashMap<String,String>> getRealTimeAttrValues(long resourceId){
		return realTimeAttrValues.get(resourceId);
	}
	
	public static void removeRealTimeAttrValues(long resourceId){
		realTimeAttrValues.remove(resourceId);
	}
	
	public static ArrayList<Integer> geAttrDependencyList(int groupid){
		return attrDependencyMap.get(groupid);
	}
	
	/**
	 * Returns the live map itself; changes made through it affect every later lookup.
	 */
	public static ConcurrentHashMap<Integer,ArrayList<Integer>> getAttrDependencyMap(){
		return attrDependencyMap;
	}
	
	public static HashMap getWMIPropValueConversion(String resourceType){
		return wmiPropValueConversion.get(resourceType);
	}
	
	public static void setWMIPropValueConversion(String key, HashMap value) {
		wmiPropValueConversion.put(key, value);
	}
	
	public static HashMap getWMIClassConditions(String resourceType){
		return wmiMonitorClassConds.get(resourceType);
	}

	public static void setWMIClassConditions(String key, HashMap value) {
		wmiMonitorClassConds.put(key, value);
	}
		
	/**
	 * Looks up "resourceType#attrb", for example "Disk#Total Size" giving "738"; returns null when
	 * the pair is not cached, with no database fallback.
	 */
	public static String getAttributeId(String attrb,String resourceType) {
		String key = resourceType+"#"+attrb;
		String id = (String)resourcetypePerfAttrbsMap.get(key);
		return id;
	}
	
	/**
	 * Returns null for a null or empty array. Otherwise each position holds the id of the
	 * same-index name, or null (logged) when the name is not cached.
	 */
	public static String[] getAttributesId(String[] attrbsName, String resourceType) {
		String[] attrbsId = null;
		if(attrbsName == null || attrbsName.length == 0) {
			return attrbsId;
		}
		try {
			int size = attrbsName.length;
			attrbsId = new String[size];
			for(int i=0; i < size; i++) {
				String key = resourceType+"#"+attrbsName[i];
				attrbsId[i] = (String)resourcetypePerfAttrbsMap.get(key);
				if(attrbsId[i] == null){
					AMLog.debug("AMAttributesCache: getting attribute id as null for "+attrbsName[i]+"  attribute.");
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		return attrbsId;
	}
	
	public static String getAvailabilityId(String resourcetype) {
		PreparedStatement ps = null;
		// Service Monitoring shares the availability attribute of Port-Test.
		if("Service Monitoring".equals(resourcetype)) {
			resourcetype = "Port-Test";
		}
		String availabilityId = (String)resourcetypeAvailAttrMap.get(resourcetype);
		// On a miss, queries the first TYPE=1 row and caches it. When no row exists, null is
		// returned and nothing is cached, so every later call queries again.
		if(availabilityId == null) {
			ResultSet healthavailabilityCacheSet = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE=? and TYPE=1 ");
				ps.setString(1, resourcetype);
				healthavailabilityCacheSet = ps.executeQuery(); 
				if (healthavailabilityCacheSet.next()) {
					// Read as a long and converted to a string so it matches the string ids
					// already in the map.
					availabilityId = String.valueOf(healthavailabilityCacheSet.getLong("ATTRIBUTEID"));
					resourcetypeAvailAttrMap.put(resourcetype, availabilityId);
				}
			}
			catch (Exception exc){
				exc.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(healthavailabilityCacheSet, ps);
			}
		
		}
		return availabilityId;
	}
	
	public static String getHealthId(String resourcetype) {
		PreparedStatement ps = null;
		// Same lazy pattern as getAvailabilityId, for TYPE=2 and without the resource-type alias.
		String healthId = (String)resourcetypeHealthAttrMap.get(resourcetype);
		if(healthId == null) {
			ResultSet healthavailabilityCacheSet = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE= ? and TYPE=2 ");
				ps.setString(1, resourcetype);
				healthavailabilityCacheSet = ps.executeQuery();
				if(healthavailabilityCacheSet.next()) {
					healthId = String.valueOf(healthavailabilityCacheSet.getLong("ATTRIBUTEID"));
					resourcetypeHealthAttrMap.put(resourcetype, healthId);
				}
			}
			catch (Exception exc){
				exc.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(healthavailabilityCacheSet, ps);
			}
		}
		return healthId;
	}

	/**
	 * Looks up the health attribute of a table resource type under one query monitor resource id,
	 * with a database fallback through AM_TABLE_ATTRIBUTES on a miss.
	 */
	public static String getQueryMonitorTableHealthId(String resourcetype, Long rowResId, int resourceid) {
		PreparedStatement ps = null;
		HashMap<String, String> resourceMap = queryMonitorDymanicResourcetypeHealthAttrMap.get(String.valueOf(resourceid));
		String healthId = resourceMap != null ? resourceMap.get(resourcetype) : null;
		if(healthId == null) {
			ResultSet healthavailabilityCacheSet = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("select att.ATTRIBUTEID from AM_ATTRIBUTES att join AM_TABLE_ATTRIBUTES tb on att.ATTRIBUTEID=tb.ATTRIBUTEID where tb.RESID=? AND att.RESOURCETYPE= ? and TYPE=2");
				ps.setInt(1,resourceid);
				ps.setString(2, resourcetype);
				healthavailabilityCacheSet = ps.executeQuery();
				if(healthavailabilityCacheSet.next()) {
					healthId = String.valueOf(healthavailabilityCacheSet.getLong("ATTRIBUTEID"));
					HashMap<String, String> resTypeVsHealthIdMap = new HashMap<>();
					resTypeVsHealthIdMap.put(resourcetype,healthId);
					// Stores a new single-entry map for this resource id, so the resource's cached
					// map holds only the most recently fetched resource type.
					queryMonitorDymanicResourcetypeHealthAttrMap.put(String.valueOf(resourceid),resTypeVsHealthIdMap);
				}
			} catch (Exception exc) {
				exc.printStackTrace();
				AMLog.debug("Exception occurred while fetching tablehealthid of resourcetype: " + resourcetype + "with QueryMonitor resourceid : " +  resourceid +" " + exc.getMessage());
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(healthavailabilityCacheSet, ps);
			}
		}
		return healthId;
	}


	/**
	 * Finds the attribute whose archived data table is AM_RESPONSETIME_MinMaxAvgData; with no
	 * match it returns null and caches nothing.
	 */
	public static String getResponseTimeId(String resourcetype) {
		PreparedStatement ps = null;
		String responseTimeId = (String)resourcetypeResTimeAttrMap.get(resourcetype);
		if(responseTimeId == null) {
			ResultSet responseTimeCacheSet = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT  where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID  and  AM_ATTRIBUTES.RESOURCETYPE= ? and ARCHIVEDDATA_TABLENAME='AM_RESPONSETIME_MinMaxAvgData'");
				ps.setString(1, resourcetype);
				responseTimeCacheSet = ps.executeQuery();
				if(responseTimeCacheSet.next()) {
					responseTimeId = responseTimeCacheSet.getString("ATTRIBUTEID");
					resourcetypeResTimeAttrMap.put(resourcetype, responseTimeId);
				}
			}
			catch (Exception exc){
				exc.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(responseTimeCacheSet, ps);
			}
		}
		return responseTimeId;
	}
	
	/**
	 * Builds a new map from the cached data only: "Health" and "Availability" when known, plus
	 * every performance attribute of the type under the name that follows the first '#'.
	 */
	public static Map<String, String> getAllAttributeIds(String resourceType) {
		Map<String, String> attrbIdsList = new HashMap<String, String>();
		String healthId = (String)resourcetypeHealthAttrMap.get(resourceType);
		if(healthId != null) {
			attrbIdsList.put("Health", healthId);
		}
		String availabilityId = (String)resourcetypeAvailAttrMap.get(resourceType);
		if(availabilityId != null) {
			attrbIdsList.put("Availability", availabilityId);
		}
		Iterator itr = resourcetypePerfAttrbsMap.keySet().iterator();
		// The '#' is part of the prefix, so "Disk" does not match keys such as "Disk IO
		// Stats#...".
		resourceType = resourceType + "#";
		while(itr.hasNext()) {
			String attrb = (String)itr.next();
			if(!attrb.startsWith(resourceType)) {
				continue;
			}
			String id = (String)resourcetypePerfAttrbsMap.get(attrb);
			// For example "Disk#Free Disk Space" becomes the key "Free Disk Space" with the value
			// "736".
			attrb = attrb.substring(attrb.indexOf("#")+1);
			attrbIdsList.put(attrb, id);
		}
		return attrbIdsList;
	}
	
	/**
	 * Overwrites the cached id for the type without touching the database.
	 */
	public static void updateResourcetypeHealthMap(String resourcetype, String health) {
		resourcetypeHealthAttrMap.put(resourcetype, health);
	}
	
	public static void updateResourcetypeAvailMap(String resourcetype, String availability) {
		resourcetypeAvailAttrMap.put(resourcetype, availability);
	}
	
	/**
	 * Uses the same "resourcetype#name" key form as getAttributeId.
	 */
	public static void updateResourcetypePerfAttrbsMap(String resourcetype, String attributeName, String attributeId) {
		resourcetypePerfAttrbsMap.put(resourcetype+"#"+attributeName, attributeId);
	}
	
		/**
		 * Returns a shallow copy, so appending to it leaves the cache unchanged; an unknown rule
		 * id makes clone throw on null.
		 */
		public static ArrayList getEventLogRuleDetails(String ruleId){
			return (ArrayList)eventlogrulesdetails.get(ruleId).clone();
		}
		
		/**
		 * Asks DBUtil only on the first request for an attribute id and then serves the cached
		 * name.
		 */
		public static String getArchivedTableMap(int attributeID){
			String tableName = "";
			if(archivedTableMap.containsKey(attributeID)){
				tableName = archivedTableMap.get(attributeID);
			}
			else{
				tableName = DBUtil.getArchiveingTableName(String.valueOf(attributeID));
				archivedTableMap.put(attributeID, tableName);
			}
			return tableName;
		}
		
		
		/**
		 * Evicts the name so that the next getArchivedTableMap call asks DBUtil again.
		 */
		public static void removeArchivedTableMap(int attributeID) {
			if (archivedTableMap.containsKey(attributeID)) {
				archivedTableMap.remove(attributeID);
			}
		}
}
