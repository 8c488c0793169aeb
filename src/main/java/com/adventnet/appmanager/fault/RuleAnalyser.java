/*
 * Evaluates monitor-group alarm rules and maintains the tables and cache behind them.
 * processAllRules gathers the latest events of the group's direct members, dependent monitors and
 * dependent groups through getMonitorsEventForGroup. getMonitorGroupAlertInfo sorts those events
 * into down, critical and warning buckets keyed by resource. checkRules then tests the group's
 * stored conditions against the buckets, down first, then critical, then warning, and flags the
 * first condition that matches in AM_HA_RULE_CONDITION_CONFIG. The remaining methods create,
 * delete and reset rows in AM_HARULE, AM_HA_RULE_CONDITION_CONFIG, AM_SELECTEDMONITORS_CONDITION
 * and AM_MG_DEPENDENTGROUPS, and call addRulestoCache so that AMCacheHandler.alarmRules stays in
 * step with the database. The two public static fields are shared by every evaluation in the JVM.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.ChildMOHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every member is static. The only instance state is none, so the class acts as a holder of
 * procedures, and the two static fields below are the only state shared between calls.
 */
public class RuleAnalyser  {
    /**
     * Switches how getMonitorGroupAlertInfo buckets events. When true, every down, critical or
     * warning event enters its bucket whether or not it comes from a dependency. When false, an
     * event from a dependency counts only after an event of the same class from a direct member
     * has already been bucketed. It is only read in this class.
     */
    public static boolean dependentGrpValue = false;
    /**
     * Holds the SUPPRESS_ALERTS value of the dependency that was last seen with severity 1 during
     * bucketing, or 0. Because it is static, each bucketing run overwrites the value left by the
     * previous run, whichever group that run was for.
     */
    public static int suppressAlerts = 0;
    public RuleAnalyser() {
    }

    /**
     * Passes attribute type -1, which falls through to the branch that checks all three
     * severities.
     */
    public static HashMap<String, String> processAllRules(String haid, long dataCollectionTime) throws Exception {
        return processAllRules(haid, dataCollectionTime, -1);
    }
    
    /**
     * attributeType 1 checks only down rules, 2 checks critical and then warning, and any other
     * value checks down, critical and warning in that order. The call-stack map starts empty and
     * the root index starts as "1".
     */
    public static HashMap processAllRules(String haid, long dataCollectionTime, int attributeType) throws Exception {
        HashMap<String, String> callStackTrace = new HashMap <String, String> ();
        return processAllRules(haid, dataCollectionTime, attributeType, callStackTrace, "1");
    }
    
    /**
     * Returns a map with "severity" and, on a match, "alertMessage" and "conditionMessage". The
     * severities are tried in order, so a group that satisfies both a down rule and a critical
     * rule reports down. If no severity produces a message, the map from the last checkRules call
     * is returned, which still holds severity "clear". If the group has no events, the severity is
     * "unknown".
     */
    private static HashMap processAllRules(String haid, long dataCollectionTime, int attributeType, HashMap<String, String> callStackTrace, String rootIndex) throws Exception {
        String[] ruleSeverity = null;
        HashMap<String, String> result = null;
        //First, get all rules info for group        
        HashMap<String, ArrayList> ruleInfo = AMCacheHandler.alarmRules.get(haid);
        if(ruleInfo == null) {
        	ruleInfo = DBUtil.getRuleInfo(haid);
        }
        HashMap<String, HashMap> monitorGroupAlertInfo = getMonitorGroupAlertInfo(haid, dataCollectionTime);
        // The result is null when the group has no events at all. It is an empty map when
        // bucketing threw before the three buckets were stored. Both cases report "unknown" rather
        // than "clear".
        if(monitorGroupAlertInfo == null || monitorGroupAlertInfo.size() == 0) {
            result = new HashMap<String, String>(); 
            result.put("severity", "unknown");
            return result;
        }
        
        if(attributeType == 2)  {ruleSeverity = new String[] {"critical", "warning"};}
        else if(attributeType == 1) {ruleSeverity = new String[] {"down"};}
        else {ruleSeverity = new String[] {"down", "critical", "warning"};}
        
        for(int i = 0; i < ruleSeverity.length; i++) {
            try {
                // When a severity has no rule list, ruleInfo.get returns null, and the iteration
                // inside checkRules fails inside its own catch. That call then yields a clear
                // result, and the loop moves on to the next severity.
                result = checkRules(ruleInfo.get(ruleSeverity[i]), monitorGroupAlertInfo, haid, ruleSeverity[i]);
                // A message that is present but empty does not count as a match, so the next
                // severity is still tried.
                if(result.get("alertMessage") != null && result.get("alertMessage").length() > 0) {
                    return result;
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Replaces the cache entry with a fresh read. Each method here that writes rules calls this
     * afterwards, so that processAllRules sees the change.
     */
    public static void addRulestoCache(String haid) {
        AMCacheHandler.alarmRules.put(haid, DBUtil.getRuleInfo(haid));
    }        

    /**
     * After removal, processAllRules reads the database on every call for this group until
     * addRulestoCache runs again.
     */
    public static void removeRuleFromCache(String haid){
        AMCacheHandler.alarmRules.remove(haid);
    }
    
    // Sorts the latest alerts of the group's members and dependencies into down, critical and warning maps
    private static HashMap getMonitorGroupAlertInfo(String haid, long dataCollectionTime) {
		// Ordering applies once the exempt list is loaded and the group is not on it.
		// getMonitorsEventForGroup then adds ORDER BY with the same test, and the LinkedHashMaps
		// keep that resource-then-attribute order. As a result, the alert lists built later show
		// the monitors in that order. Otherwise plain HashMaps are used and the order is
		// unspecified.
		final boolean isOrderedRcaApplicable = AMCacheHandler.mgRcaExemptLoaded
				&& !AMCacheHandler.MG_RCA_EXEMPT_HAIDS.contains(haid);
		final HashMap<String, HashMap> downHash = isOrderedRcaApplicable ? new LinkedHashMap()
				: new HashMap();
		final HashMap<String, HashMap> criticalHash = isOrderedRcaApplicable ? new LinkedHashMap()
				: new HashMap();
		final HashMap<String, HashMap> warningHash = isOrderedRcaApplicable ? new LinkedHashMap()
				: new HashMap();
        // These three flags become true once a qualifying event is put into the matching bucket.
        // In the default mode they let events from dependencies into that bucket after that point.
        boolean availabilityDown = false;
        boolean availabilityCritical = false;
        boolean availabilityWarning = false;
        // Used only when dependentGrpValue is true. It records whether any direct member, meaning
        // DEPENDENT "No", was down.
        boolean availabilityDownCheck = false;
        // Once a dependency with severity 1 has been seen, these flags stop the per-event reset of
        // suppressAlerts. The stored value is then the one from the last such dependency.
        boolean dependentMonitor = false;
        boolean dependentMonitorGrp = false;
        // The list holds the direct members first, with DEPENDENT "No", followed by dependent
        // monitors and then dependent groups, both with "Yes". The bucketing rules below depend on
        // this order.
        ArrayList<HashMap> allEntitys =  getMonitorsEventForGroup(haid);
        // Returning null makes processAllRules report the group as "unknown".
        if(allEntitys.size() <= 0) {
            return null;
        }

        HashMap monitorGroupAlertInfo = new HashMap();
        try {
            Iterator<HashMap> it = allEntitys.iterator();
            while(it.hasNext()) {
                HashMap<String, String> alarmInfo = it.next(); 
                if(alarmInfo == null) continue; 
                // An event without a numeric SEVERITY or TYPE throws here. The catch below then
                // skips putting the buckets, so the caller receives an empty map and reports
                // "unknown".
                int severity = Integer.parseInt(alarmInfo.get("SEVERITY"));
                int type = Integer.parseInt(alarmInfo.get("TYPE"));
                String resourceType = alarmInfo.get("RESOURCETYPE");
                String dependent = alarmInfo.get("DEPENDENT");
                // Example: member A is clear, dependent group G is severity 1 with SUPPRESS_ALERTS
                // "1", and member B follows. A resets the value to 0. G sets it to 1 and sets
                // dependentMonitorGrp. B no longer resets it, because the flag is now set.
                if("Yes".equalsIgnoreCase(dependent) && severity == 1){
                    RuleAnalyser.suppressAlerts = Integer.parseInt(alarmInfo.get("SUPPRESS_ALERTS"));
                    // Resource type "HAI" marks the dependency as a monitor group. Any other type
                    // marks a dependent monitor.
                    if("HAI".equalsIgnoreCase(resourceType)){
                        dependentMonitorGrp = true;
                    }else{
                        dependentMonitor = true;
                    }
                }else if(!dependentMonitor && !dependentMonitorGrp){
                    RuleAnalyser.suppressAlerts = 0;
                }
                // Severity 5 events go into no bucket. They have still passed through the
                // suppressAlerts update above.
                if(severity == 5) continue;
                if(RuleAnalyser.dependentGrpValue){
	                // Type 1 with severity 1 goes to down, type 2 with severity 1 goes to
	                // critical, and type 2 with severity 4 goes to warning. Trap resources of type
	                // 3 follow the same severity split into critical and warning.
	                if(type == 1 && severity == 1){
	                    if("No".equalsIgnoreCase(dependent)){
	                        availabilityDownCheck = true;
	                    }
	                    downHash.put(alarmInfo.get("RESOURCE"), alarmInfo);
	                } else if((type == 2 && severity == 1) || (type == 3 && "Trap".equalsIgnoreCase(resourceType) && severity == 1)) {
	                    criticalHash.put(alarmInfo.get("RESOURCE"), alarmInfo); 
	                } else if((type == 2 && severity == 4) || (type == 3 && "Trap".equalsIgnoreCase(resourceType) && severity == 4)) {
	                    warningHash.put(alarmInfo.get("RESOURCE"), alarmInfo);
	                }
                } else {
	                // Example in the default mode: member M is down, so availabilityDown becomes
	                // true, and a later dependent group D that is down is also added. If no member
	                // were down, D's down event would be dropped, because dependencies come after
	                // members in the list.
	                if(type == 1 && severity == 1 && ("No".equalsIgnoreCase(dependent) || availabilityDown)) {
	                    availabilityDown = true;
	                    downHash.put(alarmInfo.get("RESOURCE"), alarmInfo);
	                } else if((type == 2 && severity == 1 && ("No".equalsIgnoreCase(dependent) || availabilityCritical)) || (type == 3 && "Trap".equalsIgnoreCase(resourceType) && severity == 1)) {
	                    availabilityCritical = true;
	                    criticalHash.put(alarmInfo.get("RESOURCE"), alarmInfo); 
	                } else if((type == 2 && severity == 4 && ("No".equalsIgnoreCase(dependent) || availabilityWarning)) || (type == 3 && "Trap".equalsIgnoreCase(resourceType) && severity == 4)) {
	                    availabilityWarning = true;
	                    warningHash.put(alarmInfo.get("RESOURCE"), alarmInfo);
	                }
                }
            }
            // In dependentGrpValue mode, the suppression value survives only when at least one
            // direct member was itself down.
            if(!availabilityDownCheck && RuleAnalyser.dependentGrpValue){
               RuleAnalyser.suppressAlerts = 0; 
            }
            // Each bucket maps RESOURCE to that resource's event map. A second event for the same
            // resource replaces the first, but in a LinkedHashMap it keeps the original position.
            // checkRules looks the buckets up by these three keys.
            monitorGroupAlertInfo.put("down", downHash);
            monitorGroupAlertInfo.put("critical", criticalHash);
            monitorGroupAlertInfo.put("warning", warningHash);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return monitorGroupAlertInfo;
    }
    
    /**
     * Walks the conditions in list order and returns at the first one that is satisfied. The
     * result then carries an HTML ordered list of the alerts, the target severity, and the
     * condition's message, and the condition is flagged as matched in the database. If nothing
     * matches, severity stays "clear". conditionMessage may still hold the message of the last
     * condition whose bucket was non-empty.
     */
    private static HashMap checkRules(ArrayList<HashMap> ruleInfo, HashMap<String, HashMap> monitorGroupAlertInfo, String haid, String target_severity ) {
        HashMap toReturn = new HashMap();
        toReturn.put("severity", "clear");
        HashMap conditionInfo = null;
        // The analyser is used only for its bounded append. When the append reports false, the
        // listing loop stops.
        AMRCAnalyser  rcaAnalyzerObj = new AMRCAnalyser();
        StringBuffer resultMessage = null;
        StringBuffer innerTxtforMG = null;
        try {
            Iterator<HashMap> it = ruleInfo.iterator();
            while(it.hasNext()) {
                conditionInfo = it.next();
                resultMessage = new StringBuffer();
                int conditionType = Integer.parseInt((String)conditionInfo.get("RULE_TYPE"));
                int attribute = Integer.parseInt((String)conditionInfo.get("CONDITION_ATTRIBUTE"));
                int severity = Integer.parseInt((String)conditionInfo.get("CONDITION_SEVERITY"));
                // MONITOR_CONDITION "1" means every selected monitor must be alerting.
                // insertIntoRulesTables stores 1 when the form value is "true".
                boolean selectedRuleType =  ((String)conditionInfo.get("MONITOR_CONDITION")).equals("1");
                HashMap<String, HashMap> alertInfo = null; 
                // Condition severity 1 with attribute 1 reads down, severity 1 with attribute 2
                // reads critical, and severity 4 with attribute 2 reads warning. Any other pair
                // leaves alertInfo null, and the condition is skipped.
                if(severity == 1 && attribute == 1)  {
                    alertInfo = monitorGroupAlertInfo.get("down");
                } else if(severity == 1 && attribute == 2) {
                    alertInfo = monitorGroupAlertInfo.get("critical");
                } else if(severity == 4 && attribute == 2) {
                    alertInfo = monitorGroupAlertInfo.get("warning"); 
                } 
                if(alertInfo == null || alertInfo.size() == 0){
                    continue;
                }
                toReturn.put("conditionMessage", conditionInfo.get("CONDITION_MESSAGE"));
                // RULE_TYPE 1 works on an explicit list of monitors. The resource ids in
                // MONITORS_SELECTED must use the same strings as the RESOURCE keys of the buckets.
                if(conditionType == 1) {//if the rule is selected type
                    ArrayList<String> selectedMonitors = (ArrayList)conditionInfo.get("MONITORS_SELECTED");
                    if(selectedRuleType){//if the selected rule type is selected
                        // When fewer resources are alerting than are selected, the bucket cannot
                        // contain all of them, so the loop is skipped.
                        if(alertInfo.size() < selectedMonitors.size()){
                            continue;
                        }else{
                            // The flag turns true at the first selected monitor found and returns
                            // to false, stopping the loop, at the first one missing. Example:
                            // selected are 10 and 11, and the bucket holds 10 and 12. 10 sets
                            // true, 11 resets to false, and there is no match. An empty selection
                            // never enters the loop and never matches.
                            boolean isAllSelectedMatched = false;
                            Iterator<String> i = selectedMonitors.iterator();
                            resultMessage.append("<ol>");
                            while(i.hasNext()) {
                                innerTxtforMG = new StringBuffer();
                                String selectedMonitor = i.next();
                                HashMap<String, String> entitysAlarm = alertInfo.get(selectedMonitor);
                                if(alertInfo.get(selectedMonitor) == null) { 
                                    isAllSelectedMatched = false;
                                    break;
                                } else if(selectedRuleType && !isAllSelectedMatched) {
                                    isAllSelectedMatched = true;
                                }
                                String monitorType = entitysAlarm.get("RESOURCETYPE");
                                // Child monitor types get the parent's name inserted into their
                                // message. Other types list their message as it stands.
                                if(ChildMOHandler.isChildMonitorTypeSupportedForMG(monitorType)) {
                                    innerTxtforMG.append(appendParentMonitorInfoForChildType(entitysAlarm));
                                } else {
                                    innerTxtforMG.append("<li>"); 
                                    innerTxtforMG.append(entitysAlarm.get("MESSAGE"));
                                    innerTxtforMG.append("</li>");
                                }
                                if(!rcaAnalyzerObj.checkStringBufferLengthandAppend(resultMessage,innerTxtforMG.toString(), false, 0, false)) {
                                    break;
                                }
                            }
                            resultMessage.append("</ol>");
                            if(isAllSelectedMatched) {
                                toReturn.put("alertMessage", resultMessage.toString());
                                toReturn.put("severity",target_severity);
                                setCondtionMatched(conditionInfo, haid);
                                return toReturn;
                            }
                        }           
                    } else {//if the rule is any type
                        // "Any N of the selected" rule. NO_OF_MONITORS gives N, and the rule is
                        // skipped outright when fewer than N monitors are selected.
                        int monitorCount = Integer.parseInt((String)conditionInfo.get("NO_OF_MONITORS"));   
                        if(selectedMonitors.size() < monitorCount) {
                            continue;
                        }//the 1st check is to make sure that the number of monitors selected>=the number of monitors for a condition
                        else {
                            // Example: selected are 10, 11 and 12, N is 2, and the bucket holds 10
                            // and 12. count reaches 2, so the rule matches, and the list shows 10
                            // and 12. Monitors that are not alerting add an empty string.
                            int count = 0;
                            Iterator<String> i = selectedMonitors.iterator();
                            resultMessage.append("<ol>");
                            while(i.hasNext()) {
                                innerTxtforMG = new StringBuffer();
                                String selectedMonitor = i.next();
                                HashMap<String, String> entitysAlarm = alertInfo.get(selectedMonitor);
                                if(alertInfo.get(selectedMonitor) != null) {
                                    count++;
                                    String monitorType = entitysAlarm.get("RESOURCETYPE");
                                    if(ChildMOHandler.isChildMonitorTypeSupportedForMG(monitorType)) {
                                        innerTxtforMG.append(appendParentMonitorInfoForChildType(entitysAlarm));
                                    } else {
                                        innerTxtforMG.append("<li>"); 
                                        innerTxtforMG.append(entitysAlarm.get("MESSAGE"));
                                        innerTxtforMG.append("</li>");
                                    }
                                }
                                if(!rcaAnalyzerObj.checkStringBufferLengthandAppend(resultMessage,innerTxtforMG.toString(), false, 0, false)) {
                                    break;
                                }
                            }
                            resultMessage.append("</ol>");
                            if(count >= monitorCount) {
                                toReturn.put("alertMessage", resultMessage.toString());
                                toReturn.put("severity", target_severity);
                                setCondtionMatched(conditionInfo, haid);
                                return toReturn;
                            }
                        } 
                        continue;
                    }
                } else if(conditionType == 0){//any condition with all monitor types
                    int monitorCount = Integer.parseInt((String)conditionInfo.get("NO_OF_MONITORS"));
                    if(alertInfo == null || alertInfo.size() < monitorCount){
                        continue;
                    }
                    else{
                        //looping through hashmap(alertInfo) and adding alerts to resultMessage
                        toReturn.put("alertMessage", getAlertsFromHashMap(alertInfo,resultMessage).toString());
                        toReturn.put("severity",target_severity);
                        setCondtionMatched(conditionInfo, haid);
                        return toReturn;
                    }
                }
                else if(conditionType == 2) {
                    // For RULE_TYPE 2, NO_OF_MONITORS holds a percentage. The float division is
                    // truncated by the int cast. Example: 3 alerting out of 8 children gives 37.5,
                    // which becomes 37, so a 40 threshold fails and a 30 threshold matches.
                    int thresholdPercentage = Integer.parseInt((String)conditionInfo.get("NO_OF_MONITORS"));
                    // The denominator counts direct children plus dependent groups, as
                    // getMGChildCount adds both.
                    float monitorGroupChildCount = getMGChildCount(haid);
                    float affectedMoCount = alertInfo.size();
                    int actualPercentage = (int)(affectedMoCount / monitorGroupChildCount * 100);
                    AMLog.info("Rule Analyser : Percentage rule : thresholdPercentage : "+thresholdPercentage+"\n monitorGroupChildCount : "+monitorGroupChildCount+"\n affectedMoCount : "+affectedMoCount+"\n actualPercentage : "+actualPercentage);
                    if(actualPercentage >= thresholdPercentage) {                  
                        toReturn.put("alertMessage", getAlertsFromHashMap(alertInfo,resultMessage).toString());
                        toReturn.put("severity",target_severity);
                        setCondtionMatched(conditionInfo, haid);
                        return toReturn;                      
                    } else {
                        continue;
                    }
                } else {
                    // Any other RULE_TYPE, such as -1 which insertIntoRulesTables labels as "all",
                    // matches only when the bucket size equals the child count exactly. Example: 5
                    // children and 1 dependent group need exactly 6 alerting resources.
                    int monitorGroupChildCount = getMGChildCount(haid);
                    if(monitorGroupChildCount == alertInfo.size()) {                  
                        toReturn.put("alertMessage", getAlertsFromHashMap(alertInfo,resultMessage).toString());
                        toReturn.put("severity", target_severity);
                        setCondtionMatched(conditionInfo, haid);
                        return toReturn;
                    } 
                    else {
                        continue;
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }
    
    /**
     * Counts the AM_PARENTCHILDMAPPER rows under the group and adds the count of its dependent
     * groups. If the first query fails, only the dependent-group count is returned, and that count
     * is -1 when its own query fails.
     */
    private static int getMGChildCount(String haid){
    	ResultSet rs = null;
		int totalChildCount = 0;
        try {
        	rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(CHILDID) AS COUNT FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+haid);
            if(rs.next()) {
                totalChildCount = rs.getInt("COUNT");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
			AMConnectionPool.closeStatement(rs);
        }
        totalChildCount = totalChildCount + getDependentMGroupsCount(haid);
        return totalChildCount;
    }
    
    /**
     * Clears the matched flag on every condition of the group's rules for the same
     * ATTRIBUTE_AFFECTED, then sets it on this condition. The clearing must come first, or it
     * would also wipe out the new flag. getRuleMatched reads the flag.
     */
    private static void setCondtionMatched(HashMap conditionInfo, String haid) {
        clearRules(haid,(String)conditionInfo.get("ATTRIBUTE_AFFECTED"));
        try {
            AMConnectionPool.executeUpdateStmt("UPDATE AM_HA_RULE_CONDITION_CONFIG SET ISCONDITIONMATCHED=1 WHERE CONDITION_ID="+Integer.parseInt((String)conditionInfo.get("CONDITION_ID")));
        }
        catch(SQLException e){
            e.printStackTrace();
        }
    }    
    /**
     * Appends an HTML ordered list to the buffer it is given and returns that same buffer. The
     * items follow the bucket's iteration order, which is the insertion order for LinkedHashMaps,
     * and the list stops early when the bounded append reports false. "</ol>" is always closed.
     */
    private static StringBuffer getAlertsFromHashMap(HashMap<String, HashMap> alertInfo,StringBuffer resultMessage) {
        Set keys = alertInfo.keySet();
        Iterator i = keys.iterator();
        AMRCAnalyser rcaAnalyserObj = new AMRCAnalyser();
        resultMessage.append("<ol>");
        StringBuffer innerTxt = null;
        while(i.hasNext()) {
            innerTxt = new StringBuffer();
            HashMap<String, String> hash = alertInfo.get(i.next());
            String monitorType = hash.get("RESOURCETYPE");
            if(ChildMOHandler.isChildMonitorTypeSupportedForMG(monitorType)) {
            	if(!rcaAnalyserObj.checkStringBufferLengthandAppend(resultMessage,appendParentMonitorInfoForChildType(hash).toString(), false, 0, false)) {
                    break;
                }
            } else {
                innerTxt.append("<li>"); 
                innerTxt.append(hash.get("MESSAGE"));
                innerTxt.append("</li>");
                if(!rcaAnalyserObj.checkStringBufferLengthandAppend(resultMessage,innerTxt.toString(), false, 0, false)) {
                    break;
                }
            }
        }
        resultMessage.append("</ol>");
        return resultMessage;
    }

	/**
	 * Rebuilds a child monitor's message so that the parent's name appears where the child's name
	 * was. If the parent lookup yields nothing, the message is wrapped as it stands. Both names
	 * pass through filterHTMLcontent first, and the message must contain the filtered child name
	 * for the cut points to hold.
	 */
	public static StringBuffer appendParentMonitorInfoForChildType(
			HashMap<String, String> hash) {
		StringBuffer resultMessage = new StringBuffer();
		String message = hash.get("MESSAGE");
		String resourceid = hash.get("RESOURCEID");
		String childDisplayName = AMSecurityUtil
				.filterHTMLcontent(hash.get("DISPLAYNAME"));

		Vector childVec = new Vector();
		childVec.add(resourceid);
		HashMap<String, HashMap<String, String>> childMonitorInfo = ChildMOHandler
				.getChildMonitorWithParentInfo(childVec);

		String parentMonitorName = null;
		String displayName = null;
		if (childMonitorInfo != null) {
			HashMap<String, String> monitorInfo = childMonitorInfo
					.get(resourceid);
			if (monitorInfo != null) {
				parentMonitorName = AMSecurityUtil.filterHTMLcontent(monitorInfo
						.get("parentMonitorDisplayName"));
				// The pattern places argument {1}, the parent name, before {0}, the child name,
				// and ends in a space.
				displayName = FormatUtil.getString("{1} -> {0} ",new String[] {childDisplayName, parentMonitorName });
			}
		}
		if (displayName != null) {
			StringBuffer buffer = new StringBuffer();
			// The cut drops one character after the child name, which is normally the separator
			// that the new text's trailing space replaces. Example: in "Disk1 is down" with child
			// "Disk1", startIndex is 0 and endIndex is 6, so "is down" is kept after the inserted
			// names.
			int startIndex = message.indexOf(childDisplayName);
			int endIndex = startIndex + childDisplayName.length() + 1;
			buffer.append(message.substring(0, startIndex));
			buffer.append(displayName);
			buffer.append(message.substring(endIndex, message.length()));
			message = buffer.toString();
			resultMessage.append("<li>" + message + "</li>");
		} else {
			resultMessage.append("<li>" + message + "</li>");
		}
		return resultMessage;
	}

    /**
     * Loads the conditions of one group rule, chosen by target severity and affected attribute,
     * ordered by CONDITION_ID. Each row becomes a map, and SELECTED_MONITORS is added as the
     * comma-joined id, name and image strings. Any SQLException leaves the rows read so far.
     */
    public static ArrayList getRCARules( long resourceID, long severity, long attribute) {
        ResultSet result = null;
        ArrayList rulesInfo = new ArrayList();
        try {
        	// This log line shows the query without its ORDER BY clause.
        	AMLog.info("MMMM------------->SELECT AM_HA_RULE_CONDITION_CONFIG.RULEID, CONDITION_ID, CONDITION_ATTRIBUTE, CONDITION_SEVERITY, NO_OF_MONITORS, RULE_TYPE, MONITOR_CONDITION, AM_HA_RULE_CONDITION_CONFIG.MESSAGE,AM_HARULE.MESSAGE FROM AM_HA_RULE_CONDITION_CONFIG,AM_HARULE WHERE AM_HARULE.HAID="+resourceID+" AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID AND AM_HARULE.TARGET_SEVERITY="+severity+" AND AM_HARULE.ATTRIBUTE_AFFECTED="+attribute);
            result = AMConnectionPool.executeQueryStmt("SELECT AM_HA_RULE_CONDITION_CONFIG.RULEID, CONDITION_ID, CONDITION_ATTRIBUTE, CONDITION_SEVERITY, NO_OF_MONITORS, RULE_TYPE, MONITOR_CONDITION, AM_HA_RULE_CONDITION_CONFIG.MESSAGE,AM_HARULE.MESSAGE FROM AM_HA_RULE_CONDITION_CONFIG,AM_HARULE WHERE AM_HARULE.HAID="+resourceID+" AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID AND AM_HARULE.TARGET_SEVERITY="+severity+" AND AM_HARULE.ATTRIBUTE_AFFECTED="+attribute+" ORDER BY CONDITION_ID");
            while(result.next()) {
                ArrayList<String> excludes = new ArrayList<String>();
                excludes.add("SELECTED_MONITORS");
                HashMap temp = DBUtil.getHashMapfromResultSetRow(result, excludes);
                // Column 2 of the select list is CONDITION_ID.
                temp.put("SELECTED_MONITORS",getSelectedMOforCondition(result.getInt(2)));
                rulesInfo.add(temp);    
            }
        } catch(SQLException e) {
            e.printStackTrace();
        } finally {
			AMConnectionPool.closeResultSet(result);
		}
        return rulesInfo;
    }
        
    /**
     * Builds three parallel strings in the same row order. Each value is followed by a comma, for
     * example "10,11,", and names are cut to 40 characters. ChildMOHandler then appends the
     * selected child monitors to the same buffers. On any exception the map is returned empty,
     * because the puts come last.
     */
    private static HashMap getSelectedMOforCondition(int conditionId) {
        HashMap selectedMOInfo = new HashMap();
        StringBuffer resIds = new StringBuffer();
        StringBuffer resourceNames = new StringBuffer();
        StringBuffer imagePaths = new StringBuffer();
        ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt("SELECT RESID,AM_ManagedObject.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH FROM AM_SELECTEDMONITORS_CONDITION,AM_ManagedObject,AM_ManagedResourceType WHERE CONDITION_ID="+conditionId+" AND AM_SELECTEDMONITORS_CONDITION.RESID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE");
            while(result.next()) {
                resIds.append(result.getString(1)+",");
                resourceNames.append(FormatUtil.getTrimmedText(result.getString(2), 40)+",");
                imagePaths.append(result.getString(3)+",");
            }
            ChildMOHandler.getSelectedChildMOForCondition(conditionId,resIds,resourceNames,imagePaths);
            selectedMOInfo.put("resourceIds",resIds.toString());
            selectedMOInfo.put("resourceNames",resourceNames.toString());
            selectedMOInfo.put("imagePaths",imagePaths.toString());
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
			AMConnectionPool.closeStatement(result);
		}
        return selectedMOInfo;                    
    }
    
    /**
     * Adds one condition to a group rule. It finds or creates the AM_HARULE row, inserts the
     * condition with its message written out from templates, inserts the selected monitors as a
     * batch, and refreshes the cache. It returns false on any exception, in which case the cache
     * is not refreshed and rows already written stay.
     */
    public static boolean insertIntoRulesTables(HashMap ruleInfo) {
    PreparedStatement insertSTMT = null;
    String group = FormatUtil.getString("am.webclient.gettingstarted.monitorgroup.text");
    // The label put into the message reads as a subgroup or as a monitor group, depending on the
    // group id.
    if (Constants.isSubGroup((String)ruleInfo.get("HAID"))){
   		group = FormatUtil.getString("am.webclient.monitorgroupdetails.subgroup.text");
    } 
    String severity = "Critical";
    String ruleSeverity = "Critical";
    int condition_attribute = Integer.parseInt((String)ruleInfo.get("CONDITION_ATTRIBUTE"));
    int condition_severity = Integer.parseInt((String)ruleInfo.get("CONDITION_SEVERITY"));
    int attribute_affected = Integer.parseInt((String)ruleInfo.get("ATTRIBUTE_AFFECTED"));
    int target_severity = Integer.parseInt((String)ruleInfo.get("TARGET_SEVERITY"));
    // Condition labels: attribute 1 with severity 1 gives Down, severity 4 gives Warning, and
    // anything else gives Critical. Example: attribute 2 with severity 1 gives Critical. The same
    // scheme labels the rule's target below.
    if(condition_attribute == 1 && condition_severity == 1) {
        severity = "Down";
    }
    else if(condition_severity == 4) {
        severity = "Warning";
    } else {
        severity = "Critical";
    }
    if(target_severity == 1 && attribute_affected == 1) {
        ruleSeverity = "Down";
    }
    else if(target_severity == 4) {
        ruleSeverity = "Warning";
    } else {
        ruleSeverity = "Critical";
    }
    
    // The rule id is fetched or created before the condition insert, because the condition row
    // refers to it.
    int ruleID = getRuleID(ruleInfo);
    Statement stmt = null;
    try{
    	stmt = AMConnectionPool.getConnection().createStatement();
    }catch (SQLException e1) {
		e1.printStackTrace();
    }
    try {
        int conditionId = DBQueryUtil.getIncrementedID("CONDITION_ID", "AM_HA_RULE_CONDITION_CONFIG");
        insertSTMT = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_HA_RULE_CONDITION_CONFIG values (?,?,?,?,?,?,?,?,?)");
        insertSTMT.setInt(1, ruleID);
        insertSTMT.setInt(2, conditionId);
        insertSTMT.setInt(3, Integer.parseInt((String)ruleInfo.get("CONDITION_ATTRIBUTE")));
        insertSTMT.setInt(4, Integer.parseInt((String)ruleInfo.get("CONDITION_SEVERITY")));
		// A missing NO_OF_MONITORS is stored as -1.
		if(ruleInfo.get("NO_OF_MONITORS") != null){
        	insertSTMT.setInt(5, Integer.parseInt((String)ruleInfo.get("NO_OF_MONITORS")));
		} else {
        	insertSTMT.setInt(5, -1);
		}
        insertSTMT.setInt(6, Integer.parseInt((String)ruleInfo.get("RULE_TYPE")));
        insertSTMT.setInt(7, (((String)ruleInfo.get("MONITOR_CONDITION")).equalsIgnoreCase("true") ? 1 : 0));
        // The template follows checkRules' branches. RULE_TYPE 1 uses "selected" when every
        // selected monitor is required and "any of selected" with a count otherwise. -1 uses
        // "all", 2 uses "percentage", and any other type uses "any" with a count.
        if(Integer.parseInt((String)ruleInfo.get("RULE_TYPE")) == 1) {
            if(((String)ruleInfo.get("MONITOR_CONDITION")).equals("true")) {
                insertSTMT.setString(8,FormatUtil.getString("am.webclient.rule.selected.text", new Object[]{group, FormatUtil.getString(ruleSeverity), FormatUtil.getString(severity)}));
            } else {
                insertSTMT.setString(8,FormatUtil.getString("am.webclient.rule.any.selected.text", new Object[]{group, FormatUtil.getString(ruleSeverity), ruleInfo.get("NO_OF_MONITORS"), FormatUtil.getString(severity)}));
            }
        }
        else if(Integer.parseInt((String)ruleInfo.get("RULE_TYPE")) == -1) {
            insertSTMT.setString(8,FormatUtil.getString("am.webclient.rule.all.text", new Object[]{group, FormatUtil.getString(ruleSeverity), FormatUtil.getString(severity)}));
        }
        else if(Integer.parseInt((String)ruleInfo.get("RULE_TYPE")) == 2) {
            insertSTMT.setString(8,FormatUtil.getString("am.webclient.rule.percentage.text", new Object[]{group, FormatUtil.getString(ruleSeverity), ruleInfo.get("NO_OF_MONITORS"), FormatUtil.getString(severity)}));
        }
        else {
            insertSTMT.setString(8,FormatUtil.getString("am.webclient.rule.any.text", new Object[]{group, FormatUtil.getString(ruleSeverity), ruleInfo.get("NO_OF_MONITORS") ,FormatUtil.getString(severity)}) );
        }
        // Pass 0 for the matched flag.
        insertSTMT.setInt(9,0);//by default, it is set to 0 when the rule is modified/inserted. The other function will check for the condition to be matched and set this
        insertSTMT.executeUpdate();
                
        // SELECTED_MONITORS must be a Vector of numeric strings. Each one goes through
        // AMSecurityUtil.parseLong before it is put into the SQL text.
        if(ruleInfo.get("SELECTED_MONITORS") != null) {
            Vector<String> selectedMonitors =(Vector)ruleInfo.get("SELECTED_MONITORS");
            Iterator<String> it = selectedMonitors.iterator();
            while(it.hasNext()) {
                String resIDs = it.next();
				stmt.addBatch("INSERT INTO AM_SELECTEDMONITORS_CONDITION VALUES ("+conditionId+","+AMSecurityUtil.parseLong(resIDs)+")"); 
            }
        }
        // The batch runs even when it is empty, that is, when no monitors were selected.
        stmt.executeBatch();
        addRulestoCache((String)ruleInfo.get("HAID"));
    }
    catch(Exception e) {
        e.printStackTrace();
        return false;
    } finally {
		if (stmt != null) {
			try {
				stmt.close();
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		}
        if(insertSTMT != null) {
            try {
                insertSTMT.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    // The method reports true on the success path and false on the failure path.
    return true;
    }
    
    /**
     * Returns the TYPE of one attribute. It returns -1 when there is no such attribute or the
     * query fails.
     */
    public static int getAttributeType(String attributeId) {
        ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt("Select TYPE from AM_ATTRIBUTES where ATTRIBUTEID="+AMSecurityUtil.parseLong(attributeId));
            if(result.next()) {
                return result.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
			AMConnectionPool.closeStatement(result);
		}
        return -1;
    }    
    
    /**
     * Does the reverse lookup and returns the first ATTRIBUTE name with the given TYPE. It returns
     * null for non-numeric input, when there is no row, or when the query fails.
     */
    public static String getAttributeTypeAsString(String attributeType) {
        ResultSet result = null;
        try {        
            long type = Long.parseLong(attributeType);
            result = AMConnectionPool.executeQueryStmt("Select ATTRIBUTE from AM_ATTRIBUTES where TYPE="+type);
            if(result.next()) {
                return result.getString(1);
            }
        } catch (NumberFormatException e) {
            return null;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
			AMConnectionPool.closeStatement(result);
		}
        return null;
    }

    /**
     * Rules are unique per group, affected attribute and target severity. An existing RULEID is
     * reused, and otherwise a row is inserted with a generated id and the message "Message for
     * RuleID n". It returns -1 when the lookup query fails. The finally block also runs for the
     * returns inside the try.
     */
    public static int getRuleID(HashMap<String, String> ruleInfo) {
    AMLog.info("Rule Info----->"+ruleInfo);
    ResultSet result = null;
    PreparedStatement insertSTMT = null;
    int haid = Integer.parseInt(ruleInfo.get("HAID"));
    int attribute = Integer.parseInt(ruleInfo.get("ATTRIBUTE_AFFECTED"));
    int severity = Integer.parseInt(ruleInfo.get("TARGET_SEVERITY"));
    try {                           
        result = AMConnectionPool.executeQueryStmt("SELECT RULEID FROM AM_HARULE WHERE HAID="+haid+" AND ATTRIBUTE_AFFECTED="+attribute+" AND TARGET_SEVERITY="+severity);
        if(result.next()){
            return result.getInt("RULEID");
        }
        else {
            int ruleID = -1;
            try {
                ruleID = DBQueryUtil.getIncrementedID("RULEID", "AM_HARULE");
                insertSTMT = AMConnectionPool.getConnection().prepareStatement("insert into AM_HARULE values (?,?,?,?,?)");
                insertSTMT.setInt(1, ruleID);
                insertSTMT.setInt(2, haid);
                insertSTMT.setInt(3, Integer.parseInt(ruleInfo.get("ATTRIBUTE_AFFECTED")));
                insertSTMT.setInt(4, Integer.parseInt(ruleInfo.get("TARGET_SEVERITY")));
                insertSTMT.setString(5, "Message for RuleID "+ruleID);
                insertSTMT.executeUpdate();
            }
            catch(SQLException e) {
                e.printStackTrace();
            }
            return ruleID;
        }
    }
    catch(SQLException e) {
        e.printStackTrace();
    } finally {
		try {
            if(result != null){
				AMConnectionPool.closeStatement(result);
			}
			if(insertSTMT != null){
				insertSTMT.close();
			}
        }
        catch(SQLException e) {
            e.printStackTrace();
        }
    }
    return -1;
    }
        
    
    /**
     * Deletes a group's rules for one attribute in child-to-parent order: selected monitors, then
     * conditions, then rules. The first two steps find their rows through AM_HARULE, so AM_HARULE
     * has to go last. It returns true even after an SQL failure and does not touch the cache.
     */
    public static boolean deleteExistingRules(String haid, int attributeAffected) {
    ResultSet result = null;
    
    try {
        AMLog.info("RuleAnalyser.java : deleteExistingRules -> DELETE FROM AM_HA_RULE_CONDITION_CONFIG WHERE "+formatVector("RULEID",getRuleIDsforHAID(haid, attributeAffected)));
        AMLog.info("RuleAnalyser.java : deleteExistingRules -> DELETE FROM AM_HARULE WHERE HAID="+haid+" AND ATTRIBUTE_AFFECTED="+attributeAffected);
            
        ArrayList<Integer> conditionIDs = new ArrayList<Integer>();
        result = AMConnectionPool.executeQueryStmt("SELECT CONDITION_ID FROM AM_HA_RULE_CONDITION_CONFIG,AM_HARULE WHERE AM_HARULE.HAID="+AMSecurityUtil.parseLong(haid)+" AND AM_HARULE.ATTRIBUTE_AFFECTED="+attributeAffected+" AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID");
        while(result.next()) {
            conditionIDs.add(result.getInt(1));
        }
        if(!conditionIDs.isEmpty()) {
            // The list's toString, such as "[3, 7]", is trimmed of its brackets to give "3, 7" for
            // the IN clause.
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SELECTEDMONITORS_CONDITION WHERE CONDITION_ID IN ("+conditionIDs.toString().substring(1,conditionIDs.toString().length()-1)+")");
        }
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_HA_RULE_CONDITION_CONFIG WHERE "+formatVector("RULEID",getRuleIDsforHAID(haid, attributeAffected)));
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_HARULE WHERE HAID="+AMSecurityUtil.parseLong(haid)+" AND ATTRIBUTE_AFFECTED="+attributeAffected);
    }
    catch(SQLException e) {
        e.printStackTrace();
    } finally {
		AMConnectionPool.closeStatement(result);
	}
    return true;
    }
    
    /**
     * Returns the RULEIDs as Integers, or fewer of them if the query fails partway.
     */
    public static Vector getRuleIDsforHAID(String haid, int attributeAffected) {
    Vector ruleIDs = new Vector();
    ResultSet result = null;
    try {    
        result = AMConnectionPool.executeQueryStmt("SELECT RULEID FROM AM_HARULE WHERE HAID="+AMSecurityUtil.parseLong(haid)+" AND ATTRIBUTE_AFFECTED="+attributeAffected);
        while(result.next()) {
            ruleIDs.add(result.getInt(1));
        }
    }
    catch(SQLException e) {
        e.printStackTrace();
    } finally {
        AMConnectionPool.closeResultSet(result);
    }
    return ruleIDs;
    }
    

    /**
     * Builds "column in (...)" from the vector's values. Example: RULEID with 4 and 5 gives
     * "RULEID in (4,5)". An empty vector gives "RULEID in (-10)", so the IN list is never empty.
     */
    public static String formatVector(String column, Vector v) {
        StringBuffer sb = new StringBuffer(column+" in (");
        if(v.size()>0){
            for(int i = 0 ; i < v.size() ; i++ ){
                if(i+1 == v.size()){
                    sb.append(v.get(i)+")");
                }else {
                    sb.append(v.get(i)+"," );
                }
            }
        }else {
            sb.append("-10)");
        } 
        return sb.toString();
    }
    
    /**
     * Creates the Down, Critical and Warning default rules and caches them. It returns false only
     * when an exception gets out of insertIntoTable, whose own SQL errors are caught inside it.
     */
    public static boolean insertDefaultRules(int haid, boolean isSubGroup) {
        try {
            String severity[] = null;
            severity = new String[]{"Down", "Critical", "Warning"};
            insertIntoTable(haid, severity, isSubGroup);
            addRulestoCache(""+haid);
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Attribute 17 adds the Down default, and 18 adds the Critical and Warning defaults. Any other
     * id inserts nothing but still refreshes the cache.
     */
    public static boolean insertDefaultRules(int haid, int attributeId,boolean isSubGroup) {
        try {
            String severity[] = null;
            if(attributeId == 17) {
                severity = new String[]{"Down"};
                insertIntoTable(haid, severity, isSubGroup);
            }
            if(attributeId == 18) {
                severity = new String[]{"Critical", "Warning"};
                insertIntoTable(haid, severity, isSubGroup);
            }
            addRulestoCache(""+haid);
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * The lock is on the class, so concurrent calls of this method in one JVM do not interleave
     * their id allocation. Base ids are fetched once and raised by 1 for each further severity.
     * Example: bases 40 and 90 with Down, Critical and Warning give rules 40, 41 and 42 and
     * conditions 90, 91 and 92.
     */
    public static synchronized void insertIntoTable(int haid, String[] severity, boolean isSubGroup) {
        PreparedStatement insertSTMT = null;
        String group = FormatUtil.getString("am.webclient.common.util.MGSTR");
        if (isSubGroup){
        	group = FormatUtil.getString("am.webclient.monitorgroupdetails.subgroup.text");
        }
        try {
            insertSTMT = AMConnectionPool.getConnection().prepareStatement("insert into AM_HA_RULE_CONDITION_CONFIG values (?,?,?,?,?,?,?,?,?)");
            int ruleID = DBQueryUtil.getIncrementedID("RULEID", "AM_HARULE");
            int conditionID = DBQueryUtil.getIncrementedID("CONDITION_ID", "AM_HA_RULE_CONDITION_CONFIG");
            for(int i = 0 ; i < severity.length; i++) {
                String severityType = severity[i];
                if(i != 0){//each further severity gets the next rule and condition id
                    ruleID = ruleID + 1;
                    conditionID = conditionID + 1;
                }
                // Down maps to attribute 1 with severity 1, Critical to 2 with 1, and Warning to 2
                // with 4. These are the pairs checkRules uses to pick the down, critical and
                // warning buckets.
                int attributeType = 1;
                int alertSeverity = 1;
                if(!severityType.equals("Down")) {
                    attributeType = 2;
                } 
                if(severityType.equals("Warning")) {
                    alertSeverity = 4;
                }
                String ruleMessage = FormatUtil.getString("am.webclient.rule.any.text", new Object[]{group, FormatUtil.getString(severityType), "1", FormatUtil.getString(severityType)});
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_HARULE (RULEID,HAID,ATTRIBUTE_AFFECTED,TARGET_SEVERITY) VALUES ("+ruleID+","+haid+","+attributeType+","+alertSeverity+")" );
                insertSTMT.setInt(1, ruleID);
                insertSTMT.setInt(2, conditionID);
                insertSTMT.setInt(3, attributeType);
                insertSTMT.setInt(4, alertSeverity);
                // Each default condition has NO_OF_MONITORS 1, RULE_TYPE 0 and MONITOR_CONDITION
                // 0, which is the "any 1 monitor" rule. It matches as soon as its bucket holds one
                // resource.
                insertSTMT.setInt(5, 1);
                insertSTMT.setInt(6, 0);
                insertSTMT.setInt(7, 0);
                insertSTMT.setString(8, ruleMessage);
                insertSTMT.setInt(9,0);
                insertSTMT.executeUpdate();
            }
        }
        catch(SQLException e) {
            e.printStackTrace();
        } finally {
            if(insertSTMT != null) {
                try{
                    insertSTMT.close(); 
                }
                catch(SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
	/**
	 * Returns the message of the first flagged condition for the group and attribute. It returns
	 * the localized "no rule matched" text when none is flagged or the query fails.
	 */
	public static String getRuleMatched(String haid, String attributeType) {
		ResultSet result = null;
		try {
			result = AMConnectionPool
					.executeQueryStmt("SELECT AM_HA_RULE_CONDITION_CONFIG.MESSAGE AS MESSAGE FROM AM_HARULE,AM_HA_RULE_CONDITION_CONFIG WHERE AM_HARULE.HAID="
							+ AMSecurityUtil.parseLong(haid)
							+ " AND AM_HARULE.ATTRIBUTE_AFFECTED="
							+ AMSecurityUtil.parseLong(attributeType)
							+ " AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID AND AM_HA_RULE_CONDITION_CONFIG.ISCONDITIONMATCHED=1");
			if (result.next()) {
				return result.getString("MESSAGE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(result);
		}
		return FormatUtil.getString("am.fault.norule.matched");
	}
    
    
    /**
     * Resets the matched flag for every condition under the group's rules for one attribute. The
     * UPDATE-with-join syntax differs by database: PostgreSQL uses UPDATE ... FROM, SQL Server
     * names both tables in FROM, and the rest use a multi-table UPDATE. Non-numeric input throws,
     * is caught, and nothing is cleared.
     */
    public static void clearRules(String haid, String attributeAffected) {
        try {
            // Convert haid and attributeAffected into integers to avoid
            // SQL Injection
            int haidInt = Integer.parseInt(haid);
            int attributeAffectedInt = Integer.parseInt(attributeAffected);
            if(DBQueryUtil.isPgsql()) {
                AMConnectionPool.executeUpdateStmt("update AM_HA_RULE_CONDITION_CONFIG set ISCONDITIONMATCHED=0 from AM_HARULE where AM_HARULE.HAID="+haidInt+" AND AM_HARULE.ATTRIBUTE_AFFECTED="+attributeAffectedInt+" AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID");
            } else if (DBQueryUtil.isMssql()) {
                AMConnectionPool.executeUpdateStmt("update AM_HA_RULE_CONDITION_CONFIG set AM_HA_RULE_CONDITION_CONFIG.ISCONDITIONMATCHED=0 from AM_HA_RULE_CONDITION_CONFIG,AM_HARULE where AM_HARULE.HAID="+haidInt+" AND AM_HARULE.ATTRIBUTE_AFFECTED="+attributeAffectedInt+" AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID");
            } else {
                AMConnectionPool.executeUpdateStmt("update AM_HA_RULE_CONDITION_CONFIG,AM_HARULE set AM_HA_RULE_CONDITION_CONFIG.ISCONDITIONMATCHED=0 where AM_HARULE.HAID="+haidInt+" AND AM_HARULE.ATTRIBUTE_AFFECTED="+attributeAffectedInt+" AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reset as above, across all attributes of the group.
     */
    public static void clearRules(String haid) {
        try {
            // Convert haid into an integer to avoid SQL Injection
            int haidInt = Integer.parseInt(haid);
            if(DBQueryUtil.isPgsql()) {
                AMConnectionPool.executeUpdateStmt("update AM_HA_RULE_CONDITION_CONFIG set ISCONDITIONMATCHED=0 from AM_HARULE where AM_HARULE.HAID="+haidInt+"  AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID");
            } else if (DBQueryUtil.isMssql()) {
                AMConnectionPool.executeUpdateStmt("update AM_HA_RULE_CONDITION_CONFIG set AM_HA_RULE_CONDITION_CONFIG.ISCONDITIONMATCHED=0 from AM_HA_RULE_CONDITION_CONFIG,AM_HARULE where AM_HARULE.HAID="+haidInt+"  AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID");
            } else {
                AMConnectionPool.executeUpdateStmt("update AM_HA_RULE_CONDITION_CONFIG,AM_HARULE set AM_HA_RULE_CONDITION_CONFIG.ISCONDITIONMATCHED=0 where AM_HARULE.HAID="+haidInt+"  AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Runs three independent queries, each in its own try, so a failure in one still lets the
     * others add their rows. The queries cover direct children, monitors on which the group
     * depends, and dependent groups. Rows cover attribute types 1 and 2 and every Trap attribute.
     * Only rows that have a latest event are kept.
     */
    private static ArrayList getMonitorsEventForGroup(String haid) {
		// The same test as in getMonitorGroupAlertInfo decides whether rows are sorted, so the
		// ordered buckets receive sorted input.
		String orderBySuffix = AMCacheHandler.mgRcaExemptLoaded
				&& !AMCacheHandler.MG_RCA_EXEMPT_HAIDS.contains(haid) ? " ORDER BY AM_ManagedObject.RESOURCEID, AM_ATTRIBUTES.ATTRIBUTEID"
			: "";

		ResultSet result = null;
		PreparedStatement ps = null;
		ArrayList MGAlertInfo = new ArrayList();

		try {
			// For group type "1020", members whose resource type is HyperVVirtualMachine are left
			// out of the direct-child results.
			String groupType = DBUtil.getGroupType(Long.valueOf(haid));
			ps = AMConnectionPool
					.getPreparedStatement("SELECT AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.TYPE,AM_ManagedObject.TYPE AS RESOURCETYPE FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ATTRIBUTES WHERE AM_PARENTCHILDMAPPER.PARENTID=? AND AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE AND (AM_ATTRIBUTES.TYPE IN (1,2) or AM_ATTRIBUTES.RESOURCETYPE='Trap')"
								+ orderBySuffix);
			ps.setInt(1, Integer.parseInt(haid));
			result = ps.executeQuery();
			while (result.next()) {
				// The event key joins the resource id and attribute id with an underscore, for
				// example "5001_200". The extra keys below are put on the map that FaultUtil
				// returns.
				HashMap<String, String> entityInfo = FaultUtil
						.getLatestEvent(result.getString("RESOURCEID") + "_"
								+ result.getString("ATTRIBUTEID"));
				if (entityInfo != null
						&& (!"1020".equals(groupType) || !"HyperVVirtualMachine"
								.equals(result.getString("RESOURCETYPE")))) {
					entityInfo.put("DISPLAYNAME",
							result.getString("DISPLAYNAME"));
					entityInfo.put("TYPE", result.getString("TYPE"));
					entityInfo.put("RESOURCETYPE",
							result.getString("RESOURCETYPE"));
					entityInfo.put("RESOURCEID",
							result.getString("RESOURCEID"));
					entityInfo.put("DEPENDENT", "No");
					MGAlertInfo.add(entityInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
			AMConnectionPool.closePreparedStatement(ps);
		}
		
		// Dependent monitors: the group appears as CHILDID in AM_DEPENDENTMONITOR, and the monitor
		// it depends on is PARENTID. Their rows also carry SUPPRESS_ALERTS.
		try {
			ps = AMConnectionPool
					.getPreparedStatement("SELECT AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.TYPE,AM_DEPENDENTMONITOR.SUPPRESS_ALERTS,AM_ManagedObject.TYPE AS RESOURCETYPE FROM AM_ManagedObject,AM_DEPENDENTMONITOR,AM_ATTRIBUTES WHERE AM_DEPENDENTMONITOR.CHILDID=? AND AM_DEPENDENTMONITOR.PARENTID=AM_ManagedObject.RESOURCEID AND AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE AND (AM_ATTRIBUTES.TYPE IN (1,2) or AM_ATTRIBUTES.RESOURCETYPE='Trap')"
								+ orderBySuffix);
			ps.setInt(1, Integer.parseInt(haid));
			result = ps.executeQuery();
			while (result.next()) {
				HashMap<String, String> entityInfo = FaultUtil
						.getLatestEvent(result.getString("RESOURCEID") + "_"
								+ result.getString("ATTRIBUTEID"));
				if (entityInfo != null) {
					entityInfo.put("DISPLAYNAME",
							result.getString("DISPLAYNAME"));
					entityInfo.put("TYPE", result.getString("TYPE"));
					entityInfo.put("RESOURCETYPE",
							result.getString("RESOURCETYPE"));
					entityInfo.put("RESOURCEID",
							result.getString("RESOURCEID"));
					entityInfo.put("DEPENDENT", "Yes");
					entityInfo.put("SUPPRESS_ALERTS",
							result.getString("SUPPRESS_ALERTS"));
					MGAlertInfo.add(entityInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
			AMConnectionPool.closePreparedStatement(ps);
		}
		
		// Dependent groups come from AM_MG_DEPENDENTGROUPS and are likewise marked "Yes" with
		// their SUPPRESS_ALERTS value.
		try {
			ps = AMConnectionPool
					.getPreparedStatement("SELECT AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.TYPE,AM_MG_DEPENDENTGROUPS.SUPPRESS_ALERTS,AM_ManagedObject.TYPE AS RESOURCETYPE FROM AM_ManagedObject,AM_MG_DEPENDENTGROUPS,AM_ATTRIBUTES WHERE AM_MG_DEPENDENTGROUPS.HAID=? AND AM_MG_DEPENDENTGROUPS.DEPENDENTGROUPID=AM_ManagedObject.RESOURCEID AND AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE AND (AM_ATTRIBUTES.TYPE IN (1,2) or AM_ATTRIBUTES.RESOURCETYPE='Trap')"
								+ orderBySuffix);
			ps.setInt(1, Integer.parseInt(haid));
			result = ps.executeQuery();
			while (result.next()) {
				HashMap<String, String> entityInfo = FaultUtil
						.getLatestEvent(result.getString("RESOURCEID") + "_"
								+ result.getString("ATTRIBUTEID"));
				if (entityInfo != null) {
					entityInfo.put("DISPLAYNAME",
							result.getString("DISPLAYNAME"));
					entityInfo.put("TYPE", result.getString("TYPE"));
					entityInfo.put("RESOURCETYPE",
							result.getString("RESOURCETYPE"));
					entityInfo.put("RESOURCEID",
							result.getString("RESOURCEID"));
					entityInfo.put("DEPENDENT", "Yes");
					entityInfo.put("SUPPRESS_ALERTS",
							result.getString("SUPPRESS_ALERTS"));
					MGAlertInfo.add(entityInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
			AMConnectionPool.closePreparedStatement(ps);

		}

		return MGAlertInfo;
	}
    /**
     * By default sub-groups are included.
     */
    public static HashSet<String> getDependentMonitorGroups(String parentId) {
        return getDependentMonitorGroups(parentId,Boolean.TRUE);
    }
    /**
     * Returns the ids, as strings, of the dependent groups followed by the direct sub-groups,
     * which are children of type HAI. A group in both sets appears once. An unparsable parentId
     * yields an empty set. Either query may fail alone and leave only the other's ids.
     */
    public static HashSet<String> getDependentMonitorGroups(String parentId, boolean includeSubGroups) {
	ResultSet rs = null;
	HashSet<String> dependentMonitorGroups = new HashSet<String>();
	long haid = 0;
	try {
        haid = AMSecurityUtil.parseLong(parentId);
	} catch(Exception ex) {
        ex.printStackTrace();
	    AMLog.debug("RuleAnalyser :: getDependentMonitorGroups :: Parameter parentId: " + parentId + " seems incorrect. Error Message: " + ex.getMessage());
        return dependentMonitorGroups;
	}
	try {        
        String query = "SELECT DEPENDENTGROUPID FROM AM_MG_DEPENDENTGROUPS WHERE HAID="+ haid;
        rs = AMConnectionPool.executeQueryStmt(query);
        while(rs.next()) {
            dependentMonitorGroups.add(Integer.toString(rs.getInt(1)));
        }
    } catch(Exception ex) {
        ex.printStackTrace();
	} finally {
        AMConnectionPool.closeStatement(rs);
    }
    if(!includeSubGroups){//if subgroups should not be included, then return
        return dependentMonitorGroups;
    }
	try {
        String query = "SELECT AM_ManagedObject.RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID="+ haid +" AND AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE='HAI'";
        rs = AMConnectionPool.executeQueryStmt(query);
        while(rs.next()) {
			dependentMonitorGroups.add(Long.toString(rs.getLong(1)));
        }
	} catch(Exception ex) {
        ex.printStackTrace();
	} finally {
        AMConnectionPool.closeStatement(rs);
    }
    return dependentMonitorGroups;
    }
    
    /**
     * Returns -1 when the query fails, which getMGChildCount adds to the child count.
     */
    private static int getDependentMGroupsCount(String haid){
        ResultSet rs = null;
        int count = 0;
        try {
            String query = "SELECT COUNT(DEPENDENTGROUPID) as COUNT FROM AM_MG_DEPENDENTGROUPS WHERE HAID="+ haid;
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()) {
                count = rs.getInt("COUNT");
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            count = -1;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return count;
    }
    
	/**
	 * Turns a processAllRules result for a group into group-level event records and places them in
	 * a bucket map through addEventToMonitorGroupAlertInfo. A down result gives category 17 with
	 * type 1, a critical or warning result gives category 18 with type 2, and the message is
	 * prefixed with a localized heading. The updated map is returned.
	 */
	private static HashMap<String, HashMap> formEventObject(String groupId,
			long dataCollectionTime,
            HashMap<String, String> processAllRuleResult,
			HashMap<String, HashMap> monitorGroupAlertInfo) {
		HashMap<String, String> entityInfo = new HashMap<String, String>();
        try {
            String severity = processAllRuleResult.get("severity").toLowerCase();
            // "clear" is recorded as severity 5 and "unknown" as -1. In both cases the record
            // holds only SEVERITY. -1 leaves the map unchanged, and 5 at most creates empty
            // buckets.
            if(severity.equals("clear") || severity.equals("unknown")) {
                entityInfo.put("SEVERITY", String.valueOf(-1));
                if(severity.equals("clear")){//entity is clear
                    entityInfo.put("SEVERITY", String.valueOf(5));
                }
				monitorGroupAlertInfo = addEventToMonitorGroupAlertInfo(
						entityInfo, monitorGroupAlertInfo);
                return monitorGroupAlertInfo;
            }
            String alertMessage = processAllRuleResult.get("alertMessage");
            // With no alert text the record is empty, and the map comes back unchanged.
            if(alertMessage == null || alertMessage.length() == 0){
				monitorGroupAlertInfo = addEventToMonitorGroupAlertInfo(
						entityInfo, monitorGroupAlertInfo);
                return monitorGroupAlertInfo;
            }

            String attrbId = "18";
            String attrbType = "2";
            String healthSeverityStr = "critical";

            if(severity.equals("down")) { 
                attrbId = "17";
                attrbType = "1"; 
            }
            int severityId = 1; 
            if(severity.equals("warning")) {
                severityId = 4; 
            } else if(severity.equals("clear")) {
                severityId = 5; healthSeverityStr = "clear";
            }

			String displayName = DBUtil
					.getDisplaynameforResourceID(groupId);
            if (severity.equals("down")) {
				alertMessage = FaultUtil
						.getString(
								"am.fault.rca.availabilitymessage.start",
								new Object[] {
										displayName,
										"",
										FormatUtil
												.getString("am.fault.rca.status.down") })
						+ alertMessage;
			} else if (severity.equals("critical")) {
				alertMessage = FaultUtil.getString(
						"am.fault.rca.healthorattributemessage.start",
						new Object[] { FormatUtil.getString("Health"),
								displayName, "",
								FormatUtil.getString("am.fault.rca.status.critical") }) + alertMessage;
			} else if (severity.equals("warning")) {
				alertMessage = FaultUtil.getString(
						"am.fault.rca.healthorattributemessage.start",
						new Object[] { FormatUtil.getString("Health"),
								displayName, "",
								FormatUtil.getString("am.fault.rca.status.warning") }) + alertMessage;
			}
            // Add entity info to entity record
            entityInfo.put("RESOURCE", groupId);
			entityInfo.put("DISPLAYNAME", displayName);
            entityInfo.put("CATEGORY", attrbId);
            entityInfo.put("SEVERITY", String.valueOf(severityId));
            entityInfo.put("TYPE", attrbType);
            entityInfo.put("TIME", String.valueOf(dataCollectionTime));
            entityInfo.put("MESSAGE", alertMessage);
			monitorGroupAlertInfo = addEventToMonitorGroupAlertInfo(
					entityInfo, monitorGroupAlertInfo);
            /* A down group also gets a health alert */
            if(attrbId.equals("17")) {
                entityInfo = new HashMap<String,String>();
				entityInfo.put("RESOURCE", groupId);
				entityInfo.put("DISPLAYNAME", displayName);
                entityInfo.put("CATEGORY", "18");
                entityInfo.put("SEVERITY", String.valueOf(severityId)); 
                entityInfo.put("TYPE", "2");
                entityInfo.put("TIME", String.valueOf(dataCollectionTime));
                alertMessage = FaultUtil.getString("am.fault.rca.healthorattributemessage.start",new Object[]{FormatUtil.getString("Health"),displayName,"",FormatUtil.getString(healthSeverityStr)} )+alertMessage;
                entityInfo.put("MESSAGE",alertMessage);
				monitorGroupAlertInfo = addEventToMonitorGroupAlertInfo(
						entityInfo, monitorGroupAlertInfo);
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return monitorGroupAlertInfo;
	}

	/**
	 * Buckets a single event. Empty events and severity -1 are ignored. A null map is replaced by
	 * three empty buckets. Severity 5 stops once the buckets exist. CATEGORY 17 goes to down, 18
	 * with severity 4 goes to warning, and everything else goes to critical, keyed by RESOURCE so
	 * that a later event for the same resource replaces the earlier one.
	 */
	private static HashMap<String, HashMap> addEventToMonitorGroupAlertInfo(
			HashMap<String, String> eventInfo,
			HashMap<String, HashMap> monitorGroupAlertInfo) {

		try {
			if (eventInfo == null || eventInfo.size() == 0) {
				return monitorGroupAlertInfo;
			}
            String severityId = eventInfo.get("SEVERITY");
            if(severityId.equals(String.valueOf(-1))) { //entity severity is unknown
				return monitorGroupAlertInfo;
			}
            if (monitorGroupAlertInfo == null) {
				monitorGroupAlertInfo = new HashMap<String, HashMap>();
				final HashMap<String, HashMap> downHash = new HashMap<String, HashMap>();
				final HashMap<String, HashMap> criticalHash = new HashMap<String, HashMap>();
				final HashMap<String, HashMap> warningHash = new HashMap<String, HashMap>();
				monitorGroupAlertInfo.put("down", downHash);
				monitorGroupAlertInfo.put("critical", criticalHash);
				monitorGroupAlertInfo.put("warning", warningHash);
			}
			if (severityId.equals(String.valueOf(5))) { // entity severity is clear
				return monitorGroupAlertInfo;
			}
            String severity = "critical"; //entity severity is critical
			String attrbId = eventInfo.get("CATEGORY");
			if (attrbId.equals("17")) { // entity severity is down
                severity = "down";
            } else if (attrbId.equals("18")
                    && severityId.equals(String.valueOf(4))) { // entity severity is warning
                severity = "warning";
            }
			HashMap<String, HashMap> alertInfoHash = monitorGroupAlertInfo
					.get(severity);
			alertInfoHash.put(eventInfo.get("RESOURCE"), eventInfo);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
		return monitorGroupAlertInfo;
	}

	/**
	 * Checks whether haid already appears among the ancestors of a "#"-separated index; the index
	 * itself is not checked. Example: with {"1":"100","1#3":"200"}, index "1#3#2" and haid "100",
	 * it checks "1#3" (200), then "1" (100), and returns true. A missing ancestor key throws, is
	 * caught, and false is returned.
	 */
	public static boolean isStackTraceContains(String haid,
			String currentRootIndex, HashMap<String, String> callStackTrace) {
		boolean contains = false;
		try {
			int lastIndex = currentRootIndex.lastIndexOf("#");
			while (lastIndex != -1) {
				String parentRootIndex = currentRootIndex.substring(0,
						lastIndex);
				String parentGroup = callStackTrace.get(parentRootIndex);
				if (parentGroup.equals(haid)) {
					contains = true;
					break;
				}
				lastIndex = parentRootIndex.lastIndexOf("#");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return contains;
	}
        
    /**
     * Removes only dependent groups, not sub-groups. Each removal skips its own cache refresh, and
     * the refresh runs once at the end. When there is nothing to remove it returns early without
     * refreshing.
     */
    public static void removeAllMonitorGrpFromDependency(String parentGroupId){
        HashSet<String> selDepenMGrpsList = RuleAnalyser.getDependentMonitorGroups(parentGroupId,Boolean.FALSE);
        if(selDepenMGrpsList == null || selDepenMGrpsList.size() == 0){
            return;
        }
        Iterator<String> itr = selDepenMGrpsList.iterator();
        while(itr.hasNext()){
            String dependentGrpId = itr.next();
            removeMonitorGrpFromDependency(parentGroupId, dependentGrpId, false);
        }
        AMCacheHandler.removeGroupfromRuleCache(parentGroupId);
        AMCacheHandler.cacheDependentMonitorGrpsMappingRules(parentGroupId);
    }
        
	public static boolean removeMonitorGrpFromDependency(String parentGroupId,String selectedGroupId) {
        return removeMonitorGrpFromDependency(parentGroupId, selectedGroupId, true);
    }
        
    /**
     * Unlinks one dependent group. It clears the business view cache, removes the CMDB
     * relationship and the mapping row, and refreshes the caches on request. It then drops rule
     * selections of that group, together with conditions left with no selection, and restores the
     * default rules for any severity left without a condition. It returns false on any exception.
     * Non-numeric ids fail before anything is deleted.
     */
    public static boolean removeMonitorGrpFromDependency(String parentGroupId,String selectedGroupId,boolean removeAndRefreshCache) {
		boolean removeStaus = true;
        ResultSet rs = null;
        try {
			int parentGroupIdInt = Integer.parseInt(parentGroupId);
			int selectedGroupIdInt = Integer.parseInt(selectedGroupId);

            DBUtil.deleteBussinessViewCache();
			StringBuilder dependentResId = new StringBuilder();
			dependentResId.append("(");
			dependentResId.append(selectedGroupId);
			dependentResId.append(")");
			APMHelpDeskUtil.deleteDependentMonitorGroupCIRelationShips(Integer.parseInt(parentGroupId),dependentResId);

			String deletequery = "DELETE FROM AM_MG_DEPENDENTGROUPS WHERE HAID="
					+ parentGroupIdInt
					+ " AND DEPENDENTGROUPID="
                    + selectedGroupIdInt;
            AMConnectionPool.executeUpdateStmt(deletequery);
            // On a managed server the delete statement is also handed to EnterpriseUtil.
            if(EnterpriseUtil.isManagedServer()){
                EnterpriseUtil.addUpdateQueryToFile(deletequery);
            }
            if(removeAndRefreshCache){
				AMCacheHandler.removeGroupfromRuleCache(parentGroupId);
				AMCacheHandler.cacheDependentMonitorGrpsMappingRules(parentGroupId);
            }
            ArrayList<Integer> result = new ArrayList<Integer>();
			String query = "select CONDITION_ID from AM_SELECTEDMONITORS_CONDITION where CONDITION_ID IN (select CONDITION_ID from AM_HA_RULE_CONDITION_CONFIG where RULEID IN (select RULEID from AM_HARULE where HAID="+parentGroupId+")) AND RESID="+selectedGroupId;
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()) {
                int condnId = rs.getInt(1);
                // Conditions are collected once each, even if the query returns one twice.
                if(result.contains(condnId)){
                    continue;
                }
                result.add(condnId);
            }
            // When no condition selects the removed group, the method returns here, and
            // addRulestoCache is not called on this path.
            if(result.size() == 0){
                return removeStaus;
			}
            ArrayList<String> aListDelQueries = new ArrayList<String>();
            for(int i=0;i<result.size();i++){
                int condnId = result.get(i);
                aListDelQueries.add("DELETE FROM AM_SELECTEDMONITORS_CONDITION WHERE CONDITION_ID="+condnId+" AND RESID="+selectedGroupIdInt);
                // The count is read before the batch runs, so 1 or fewer means this selection is
                // the condition's last one. Example: if condition 90 selects groups 300 and 301,
                // removing 301 deletes only that selection row. If 301 were its only selection,
                // condition 90 would be deleted too.
                int noOfRows = DBUtil.getCount("SELECT COUNT(*) FROM AM_SELECTEDMONITORS_CONDITION WHERE CONDITION_ID="+condnId);
                if(noOfRows <= 1) {
                    aListDelQueries.add("DELETE FROM AM_HA_RULE_CONDITION_CONFIG WHERE RULEID IN (SELECT RULEID FROM AM_HARULE where HAID="+parentGroupIdInt+") AND CONDITION_ID="+ condnId );
                }
            }
            AMLog.debug("RuleAnalyser.removeMonitorGrpFromDependency():aListQueries::::"+aListDelQueries);
            AMBatchStmtExecutor.executeBatch(aListDelQueries);
            ArrayList<String> al = new ArrayList<String>();
            // Each severity pair that has lost all its conditions gets its default "any 1 monitor"
            // rule back from insertIntoTable.
            query = "SELECT COUNT(*) FROM AM_HA_RULE_CONDITION_CONFIG WHERE RULEID IN (SELECT RULEID FROM AM_HARULE where HAID="+parentGroupId+") AND CONDITION_ATTRIBUTE=1 AND CONDITION_SEVERITY=1";
            int count = DBUtil.getCount(query);
            if(count == 0){
                al.add("Down");
            }
            query = "SELECT COUNT(*) FROM AM_HA_RULE_CONDITION_CONFIG WHERE RULEID IN (SELECT RULEID FROM AM_HARULE where HAID="+parentGroupId+") AND CONDITION_ATTRIBUTE=2 AND CONDITION_SEVERITY=1";
            count = DBUtil.getCount(query);
            if(count == 0){
                al.add("Critical");
            }
            query = "SELECT COUNT(*) FROM AM_HA_RULE_CONDITION_CONFIG WHERE RULEID IN (SELECT RULEID FROM AM_HARULE where HAID="+parentGroupId+") AND CONDITION_ATTRIBUTE=2 AND CONDITION_SEVERITY=4";
            count = DBUtil.getCount(query);
            if(count == 0){
                al.add("Warning");
            }
			if(al.size()>0){
				String[] severity = al.toArray(new String[0]);
				insertIntoTable(Integer.parseInt(parentGroupId), severity, Constants.isSubGroup(parentGroupId));
            }
            addRulestoCache(parentGroupId);
        } catch (Exception ex) {
            removeStaus = false;
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
		}
		return removeStaus;
    }

    public static void main(String[] args) {
    }
    
    /**
     * Method to add the selected Dependent Groups to the database
     */
    public static void addDependentMG(String resourceid, String selectedDepMGroups, String supressAlerts,boolean applyRCA){
        addDependentMG(resourceid, selectedDepMGroups, supressAlerts, applyRCA, Boolean.TRUE);
    }
    /**
     * Registers the comma-separated dependent groups. Old mappings and CMDB links are removed only
     * when deleteOldDependency is set and the list is non-empty; an empty list deletes nothing.
     * The business view cache is cleared and CMDB links are added in either case, and RCA runs
     * afterwards when applyRCA is set.
     */
    public static void addDependentMG(String resourceid, String selectedDepMGroups, String supressAlerts,boolean applyRCA, boolean deleteOldDependency){
        try {
            if(selectedDepMGroups != null && selectedDepMGroups.length() > 0){
				ArrayList<String> aListBatchQueries = new ArrayList<String>();
				if (deleteOldDependency) {
				  APMHelpDeskUtil.deleteDependentMonitorGroupCIRelationShips(Integer.parseInt(resourceid));
				  aListBatchQueries
					.add("DELETE FROM AM_MG_DEPENDENTGROUPS WHERE HAID=" + AMSecurityUtil.parseLong(resourceid));
				}
				ArrayList<Integer> addedList = new ArrayList<Integer>();
				StringBuilder queryBuilder = new StringBuilder();
				final StringTokenizer strToken = new StringTokenizer(
						selectedDepMGroups, ",");
                while (strToken.hasMoreTokens()) {
					// A non-numeric token throws before the batch runs, so none of the new rows
					// are written. The exception is caught below.
					Integer dependentGrpId = Integer.parseInt(strToken
							.nextToken());
					// Duplicate ids in the input produce a single row.
					if (addedList.contains(dependentGrpId)) {
						continue;
					}
					// Each row holds the group id, the dependent group id, the constant 2, and the
					// suppress flag parsed as an int.
					queryBuilder.append("INSERT INTO AM_MG_DEPENDENTGROUPS VALUES (")
						.append(AMSecurityUtil.parseLong(resourceid))
						.append(",").append(dependentGrpId).append(",")
						.append("2").append(",")
						.append(Integer.parseInt(supressAlerts))
						.append(")");
					aListBatchQueries.add(queryBuilder.toString());
					// The builder is emptied so that each batch entry holds exactly one INSERT.
					queryBuilder.delete(0, queryBuilder.length());
					addedList.add(dependentGrpId);
                }
				AMBatchStmtExecutor.executeBatch(aListBatchQueries);
				AMCacheHandler.removeGroupfromRuleCache(resourceid);
				AMCacheHandler.cacheDependentMonitorGrpsMappingRules(resourceid);
            }
            DBUtil.deleteBussinessViewCache();
            APMHelpDeskUtil.addDependentMonitorGroupCIRelationShips(Integer.parseInt(resourceid));
        }catch(Exception ex){
            ex.printStackTrace();
		}
        // RCA runs for attributes 17 and 18 even when the database work above threw.
        if(applyRCA){
            new AMRCAnalyser().applyRCA(Integer.parseInt(resourceid), 17, System.currentTimeMillis(), true,true,1);
            new AMRCAnalyser().applyRCA(Integer.parseInt(resourceid), 18, System.currentTimeMillis(), true,false,2);
        }
    }
    
    /**
     * Returns true when any dependency row of the group has SUPPRESS_ALERTS 1. A non-numeric id or
     * a failed query gives false.
     */
    public static boolean getSuppressAlerts(String resourceId){
        boolean toReturn = false;
        ResultSet rs = null;
		PreparedStatement ps = null;
        try{
			ps = AMConnectionPool.getConnection().prepareStatement("SELECT SUPPRESS_ALERTS FROM AM_MG_DEPENDENTGROUPS where HAID=? and SUPPRESS_ALERTS=1");
            ps.setLong(1, Long.parseLong(resourceId));
			rs = ps.executeQuery();
			if (rs.next()) {
                toReturn = true;
            } 
        } catch (Exception ex){
           ex.printStackTrace();
        } finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
        }
        return toReturn;
    }
    /**
     * Sets the suppress flag on every dependent-group row of the group at once.
     */
    public static void updateMGSuppressAlerts(String resourceId, int suppressAlerts){
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_MG_DEPENDENTGROUPS SET SUPPRESS_ALERTS=? WHERE HAID=?");
            ps.setInt(1,suppressAlerts);
            ps.setInt(2,Integer.parseInt(resourceId));
            ps.executeUpdate();
        }catch(Exception e){
            e.printStackTrace();
        } finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
    }
}
