package com.me.apm.eventlog.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class EventLogUtil {
    /**
     * Lazy cache of event type id to description, filled on first lookup by populateEventTypeCache
     * and never refreshed afterwards.
     */
    private static HashMap eventypemap = new HashMap<>();

    /**
     * Unknown ids give null from the map; "" is returned only when the lookup throws.
     */
    public static String getEventType(String eventTypeId) {
        try {
            if (eventypemap.size() == 0) {
                populateEventTypeCache();
            }
            return (String) eventypemap.get(eventTypeId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }


    private static void populateEventTypeCache() {
        ResultSet rs = null;
        try {
            // Repeats the emptiness check so a second caller does not load the rows twice; while
            // AM_EVENTTYPE has no rows, every lookup queries again.
            if(eventypemap.size()==0)
            {
            rs = AMConnectionPool.executeQueryStmt("select EVENTTYPE,DESCRIPTION from AM_EVENTTYPE");
            while (rs.next()) {
                String type = rs.getString("EVENTTYPE");
                String tempDescription = rs.getString("DESCRIPTION");
                eventypemap.put(type, tempDescription);
            }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

    }

    public static ArrayList getEventRuleDetails(String ruleId) {
      return AMAttributesCache.getEventLogRuleDetails(ruleId);
    }
    public static ArrayList getWindowsClusterRules(int clusterResId) {
      return AMAttributesCache.getWindowsClusterRules(clusterResId);
    }
    /**
     * Returns resource type to list of ATTRIBUTEID strings for the EventLogRuleMatched attribute;
     * an empty input list gives an empty map with no query.
     */
    public static HashMap getEventLogAttrListForResourceType(ArrayList resourceTypes) {
        ResultSet rs = null;
        PreparedStatement psQuery = null;
        HashMap typeVsAttr=new HashMap();
        int iterator = 0;
        try {
            if(resourceTypes.size()>0){
                String types=resourceTypes.toString();
                // The types are rebuilt from the list's text form, e.g. [A, B] becomes "A, B" and
                // then {"A", " B"}, so no element's text may hold a comma; each part is trimmed
                // before binding.
                types=types.substring(1,types.length()-1);
                String[] resourceTypesArr=types.split(",");
                psQuery = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID,RESOURCETYPE from AM_Attributes " +
                                     "where RESOURCETYPE"+ DBQueryUtil.getInPreparedStmt(resourceTypesArr.length)+"and ATTRIBUTE='EventLogRuleMatched'");
                for (iterator = 0; iterator <resourceTypesArr.length; iterator++) {
                    psQuery.setString(iterator+1,resourceTypesArr[iterator].trim());
                }
                rs=AMConnectionPool.executeQuery(psQuery);
                while(rs.next()){
                    String type=rs.getString("RESOURCETYPE");
                    String attrId=String.valueOf(rs.getInt("ATTRIBUTEID"));
                    ArrayList attrList=null;
                    if(typeVsAttr.containsKey(type)){
                        attrList=(ArrayList)typeVsAttr.get(type);
                    }else{
                        attrList=new ArrayList();
                        typeVsAttr.put(type, attrList);
                    }
                    attrList.add(attrId);
                }
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }finally{
         AMConnectionPool.closeStatement(rs);
         AMConnectionPool.closePreparedStatement(psQuery);
        }
        return typeVsAttr;
    }
    public static void deleteEventLogAlertForResourceId(String[] servers) {
        try {
            AMLog.info("EventLogUtil : Deleting the Eventlog alert for Servers ids " + Arrays.toString(servers));
            // Groups the server ids by resource type so the attribute lookup below runs once for
            // all types.
            HashMap<String, ArrayList<String>> typeVsResrcId = EventLogUtil.getResourcetypeSelcted(servers);
            String resrcTypes = typeVsResrcId.keySet().toString();
            ArrayList<String> resourceTypeKeys = new ArrayList<>(typeVsResrcId.keySet());
            HashMap typeVsAttrIds = EventLogUtil.getEventLogAttrListForResourceType(resourceTypeKeys);
            for (Iterator type = typeVsResrcId.keySet().iterator(); type.hasNext();) {
                String resrcType = (String) type.next();
                ArrayList resourceIds = typeVsResrcId.get(resrcType);
                ArrayList attrIds = (ArrayList) typeVsAttrIds.get(resrcType);
                for (int i = 0; i < resourceIds.size(); i++) {
                    // The lists hold Long values, so this cast unboxes; any other element type
                    // throws and ends the loop through the catch below.
                    long resourceId = (long) resourceIds.get(i);
                    for (int j = 0; j < attrIds.size(); j++) {
                        String attributeid = (String) attrIds.get(j);
                        FaultUtil.deleteAlertsForEntity(resourceId + "_" + attributeid);
                        // Windows Cluster resources keep their AM_EVENTLOGMONITORDATA rows; only
                        // their alerts are removed.
                        if (!"Windows Cluster".equals(resrcType)) {
                            AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGMONITORDATA where RESOURCEID=" + resourceId);
                        }
                        String healthAttrId = AMAttributesCache.getHealthId(resrcType);
                        // Recomputes health after the alerts are gone so the health attribute
                        // reflects the removal.
                        new AMRCAnalyser().applyRCA((int) resourceId, Integer.parseInt(healthAttrId), System.currentTimeMillis());
                    }
                }
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void matchEventLogs(List eventLogs, ArrayList matchedruleprops, int resourceid, long dcStartTime, String osType) {
        PreparedStatement ps1 = null;
        Hashtable<String, Integer> rulecount = new Hashtable<String, Integer>();
        Hashtable<String, StringBuffer> rcaMessages = new Hashtable<String, StringBuffer>();
        ArrayList scriptDir = new ArrayList();
        Hashtable scriptFtpdetail = new Hashtable();
        // matchedruleprops is positional: 0 log file to rules, 1 configured match count per rule
        // id, 2 last and 3 current collection time.
        HashMap<String, ArrayList> mappedRules = (HashMap) matchedruleprops.get(0);          //getting logfiles vs rules object array from Java object complete rule details with file name
        HashMap<String, Integer> configuredrulecounts = (HashMap) matchedruleprops.get(1);    //configured match count per rule
        HashMap checkForEvents=new HashMap();
        checkForEvents.put("lastDCTime",matchedruleprops.get(2));
        checkForEvents.put("currentDCTime",matchedruleprops.get(3));
                // Runs before any event is compared and outside the try, so its exceptions are not
                // caught here.
                insertLogResourceStatusAndTriggerAlarmFor24Hrs(resourceid, mappedRules, dcStartTime, checkForEvents);

        try {
            ArrayList logFiles = new ArrayList();
            for (Iterator iterator = mappedRules.keySet().iterator(); iterator.hasNext();) {     // loads all the log files into logFiles
                logFiles.add(iterator.next());
            }
            if (eventLogs != null && eventLogs.size() > 0) {
                 ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_EVENTLOGMONITORDATA values ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?)");
                if (ps1 == null)
                    AMLog.debug("Prepared Statement is null");
                Iterator eventsitr = eventLogs.iterator();                            //logfiles from event collection
                while (eventsitr.hasNext()) {
                    String[] eventdetail = (String[]) eventsitr.next();
                    // Lower-cased and trimmed, so the keys of mappedRules must be lower case and
                    // trimmed to match.
                    String logfilename = eventdetail[0].toLowerCase().trim();
                    if (logFiles.contains(logfilename)) {
                        logFiles.remove(logfilename);                                        // log files that received events are removed; the rest
                    }                                                                        // are handled by getLogRulestoAlert
                    if (mappedRules.containsKey(logfilename)) {                   //check for the log file exists in resource
                        ArrayList rules = mappedRules.get(logfilename);
                        if (DBUtil.ExcludeEvents) {
                            boolean toexclude = DBUtil.checkandExclude(eventdetail);
                            if (!toexclude) {
                                compareEventwithLogrules(eventdetail, rules, rulecount, ps1, resourceid, dcStartTime, rcaMessages, configuredrulecounts,checkForEvents);
                            }
                        } else {
                            compareEventwithLogrules(eventdetail, rules, rulecount, ps1, resourceid, dcStartTime, rcaMessages, configuredrulecounts,checkForEvents);
                        }
                    }
                }
                // compareEventwithLogrules adds every rule it examines, even with count 0, so the
                // batch runs whenever an event reached a mapped log file.
                if (rulecount.size() > 0) {
                    if (ps1 != null) {
                        try {
                            ps1.executeBatch();
                            ps1.clearBatch();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (logFiles.size() > 0) {                                                     // log files without any collected event
                getLogRulestoAlert(resourceid, logFiles, mappedRules, checkForEvents);
            }
            // rca_rules holds the time-window rules that saw no match by the end of their window;
            // each is given count 1 so it goes through threshold handling with a "does not match"
            // message.
            if(checkForEvents.containsKey("rca_rules")){                   //for generating rule not matched events with from and to time.
                HashMap ruleDetails=(HashMap)checkForEvents.get("rca_rules");
                for(Iterator it=ruleDetails.keySet().iterator();it.hasNext();){
                    String ruleid=(String)it.next();
                    ArrayList eachruleDetail =(ArrayList) ruleDetails.get(ruleid);
                    rulecount.put(ruleid,1);
                    StringBuffer rcaMessage=new StringBuffer();
                    String logRuleId=(String)eachruleDetail.get(7);
                    String rulename=(String)eachruleDetail.get(8);
                    // eventTime, when present, supplies the start of the reported From/To
                    // interval; the end is this collection's start.
                    if(checkForEvents.containsKey("eventTime")){
                        long updatedTime=(long)checkForEvents.get("eventTime");
                        SimpleDateFormat DATE_FORMAT_INT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
                        Date updatedtimeinDate = new Date(updatedTime);
                        Date dcTimeinDate = new Date(dcStartTime);
                        rcaMessage.append(FormatUtil.getString("am.eventlog.rca.doesnotmatch.message.txt", new String[]{FormatUtil.getString(rulename)})+ " From ==>" + updatedtimeinDate +" To ==>"+dcTimeinDate);
                    }else{
                        rcaMessage.append(FormatUtil.getString("am.eventlog.rca.doesnotmatch.message.txt", new String[]{FormatUtil.getString(rulename)}));
                    }
                    rcaMessages.put(logRuleId, rcaMessage);
                } 
            }
            applyThresholdForEventLogs(rcaMessages, rulecount, resourceid, matchedruleprops, dcStartTime);              // Passing rcaMessages for rca generation.
        } catch (Exception e) {
                        e.printStackTrace();
                      } finally {
                        // Only the statement is closed here; the pooled connection it came from is
                        // left open.
                        if(ps1 !=null) {
                           try{
                                ps1.close();
                           }
                           catch(Exception e){

                           }
                        }
                      }
    }

    public void compareEventwithLogrules(String[] eventdetail, ArrayList logRules, Hashtable<String, Integer> rulecount, PreparedStatement ps, int resourceid, long collectiontime, Hashtable<String, StringBuffer> ruleRCAMessages, HashMap<String, Integer> configuredrulecounts,HashMap checkForEvents) {
        ResultSet rs = null;
        PreparedStatement psQuery = null;
        try {
            // Shared across all rules for this one event so each rule's pattern is compiled at
            // most once per event.
            HashMap<String, Pattern> ruleIdPatternMap = new HashMap<>();
            for (Iterator rulesitr = logRules.iterator(); rulesitr.hasNext();) {
                boolean ismatched = false;
                ArrayList eachruleDetail = (ArrayList) rulesitr.next();
                // Rule detail is positional: 7 rule id, 8 name, 9 rule status, 10 severity, 11
                // clear event id, 16 match type, 17 and 18 window start and end, 19 to 21 clear
                // source, category and user, 22 time frame.
                String ruleid = (String) eachruleDetail.get(7);
                int serverity = Integer.parseInt((String) eachruleDetail.get(10));
                String matchRules=String.valueOf(eachruleDetail.get(16));
                int timeFrame=Integer.parseInt((String) eachruleDetail.get(22));
                Integer matchrulecount = 0;
                if (rulecount.containsKey(ruleid)) {
                    matchrulecount = rulecount.get(ruleid);
                } else {
                    // Seeds a zero count so later lookups for this rule always find a key.
                    rulecount.put(ruleid, matchrulecount);
                }
               boolean isClusterRule=false; 
               isClusterRule= isClusterRule(eachruleDetail);
               int clusterResId=-1;
               Time log_StartTime;
               Time log_EndTime;
                log_StartTime=(Time)eachruleDetail.get(17);
                log_EndTime=(Time)eachruleDetail.get(18);
              // Stored before matchEventsTime is called, which reads the current rule's window
              // from this map.
              checkForEvents.put("log_StartTime",log_StartTime);
              checkForEvents.put("log_EndTime",log_EndTime);
               long currentTime=(long)checkForEvents.get("currentDCTime");
               String matchStatus=(String) checkForEvents.get(ruleid);
                // Match type "0" rules are about whether a matching event occurs at all, not how
                // often.
                if("0".equals(matchRules)){
                    // A 24 time frame records every match with no window or repeat check.
                    if(24==timeFrame){
                    ismatched=checkEventWithRule(eventdetail, eachruleDetail, ruleIdPatternMap);
                    if(ismatched){
                        insertRuleMatched(resourceid,timeFrame,Integer.valueOf(ruleid),currentTime);
                    }
                    }
                    else{
                    // Skipped once this rule was marked "true" earlier in this collection, when
                    // outside the window, or when a match is already recorded for the resource.
                    if(!"true".equals(matchStatus) && matchEventsTime(checkForEvents,false) && !isRuleAlreadyMatched(resourceid,Integer.valueOf(ruleid))){
                    ismatched=checkEventWithRule(eventdetail, eachruleDetail, ruleIdPatternMap);
                    // Today's date with the rule's end time of day, used to tell whether the
                    // window has closed.
                    Calendar rule_EndTime = Calendar.getInstance();
                    rule_EndTime.set(Calendar.HOUR_OF_DAY, log_EndTime.getHours());
                    rule_EndTime.set(Calendar.MINUTE, log_EndTime.getMinutes());
                    rule_EndTime.set(Calendar.SECOND, log_EndTime.getSeconds());
                    Calendar presentTime = Calendar.getInstance();
                    presentTime.setTimeInMillis(currentTime);
                    if(ismatched){
                             // Marks the rule so the next events in this collection do not test it
                             // again.
                             checkForEvents.put(ruleid,"true");
                            if (presentTime.getTime().before(rule_EndTime.getTime())){
                               insertRuleMatched(resourceid,timeFrame, Integer.valueOf(ruleid),currentTime);
                            }
                           if(checkForEvents.containsKey("rca_rules")){     //If rule matches it checks rule if already in rca rules delete that rule
                              HashMap criticalRules=(HashMap)checkForEvents.get("rca_rules");
                              // A match cancels any earlier "does not match" entry for the rule.
                              criticalRules.remove(ruleid);
                           }
                    }else{
                          boolean eventGenerated= hasEventGenerated(resourceid, Integer.valueOf(ruleid));
                          if(eventGenerated){
                            checkForEvents.put(ruleid,"true");
                          }
                        // The window has closed without a match: the stored status row is dropped,
                        // and the rule is queued once for a "does not match" message.
                        if (presentTime.getTime().after(rule_EndTime.getTime())) {
                            if(eventGenerated){
                            try {
                                    AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGRESOURCESTATUS where RESOURCEID = " + resourceid + " and RULEID =" + Long.parseLong((String) ruleid));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            if(checkForEvents.containsKey("rca_rules")){      //for removing the duplicated rules in rca
                              HashMap criticalRules=(HashMap)checkForEvents.get("rca_rules");
                                if(!criticalRules.containsKey(ruleid)){
                                  criticalRules.put(ruleid,eachruleDetail);
                                }
                            }else{
                                HashMap doesNotMatchRules =new HashMap();
                                doesNotMatchRules.put(ruleid,eachruleDetail);
                                checkForEvents.put("rca_rules",doesNotMatchRules);
                            }
                          }
                        }
                    }}
                }else{
                ismatched=checkEventWithRule(eventdetail, eachruleDetail, ruleIdPatternMap); // to match an event against an eventlog rule
                if (ismatched) {
                    // Non-cluster matches are counted, described for RCA and batched for insert
                    // under this resource.
                    if (!isClusterRule) {
                        matchrulecount = matchrulecount + 1;
                        rulecount.put(ruleid, matchrulecount);
                        formAndAddRCAMessage(eventdetail, ruleRCAMessages, eachruleDetail);
                    addEventToBatch(eventdetail,resourceid,ruleid,collectiontime,clusterResId,ps);
                  }else{
                          clusterResId=getClusterResourceId(eachruleDetail);
                       // For a cluster rule only the resource that is the cluster itself counts
                       // the match; other resources only batch the event under the cluster id.
                       if(clusterResId==resourceid){
                         matchrulecount = matchrulecount + 1;
                         rulecount.put(ruleid, matchrulecount);
                         formAndAddRCAMessage(eventdetail, ruleRCAMessages, eachruleDetail);
                       }else{
                             addEventToBatch(eventdetail, resourceid, ruleid, collectiontime, clusterResId, ps);
                        }
                  }
                }
                }
                if (!ismatched) {
                    String hostEventId=eventdetail[1];
                     String checkclearid = (String) eachruleDetail.get(11);
                     String checkcleareventsource = (eachruleDetail.get(19) != null)? (String) eachruleDetail.get(19):"";
                    String checkcleareventcategory = (eachruleDetail.get(20) != null)?(String) eachruleDetail.get(20):"";
                    String checkcleareventusername = (eachruleDetail.get(21) != null)?(String) eachruleDetail.get(21):"";
                    if (checkClearEventRuleMatched(eventdetail, checkcleareventsource, checkcleareventcategory, checkcleareventusername, checkclearid)) {
                        if (isClusterRule) {
                        // clusterResId is still -1 here, so for any real resource id a cluster
                        // clear event is only batched under the cluster id and threshold handling
                        // below is skipped.
                        if (clusterResId != resourceid) {
                                clusterResId = getClusterResourceId(eachruleDetail);
                            addEventToBatch(eventdetail,resourceid,ruleid,collectiontime,clusterResId,ps);
                        continue;
                        } }
                        // Stays -1 when no mapping row exists for this resource type and rule.
                        int attributeid = -1;
                        String resourcetype = DBUtil.getResourceType(String.valueOf(resourceid));
                        String stmt = "select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_EVENTLOGATTRIBUTEMAPPING  where AM_ATTRIBUTES.RESOURCETYPE=? and AM_EVENTLOGATTRIBUTEMAPPING.ruleid=? and  AM_ATTRIBUTES.ATTRIBUTEID=AM_EVENTLOGATTRIBUTEMAPPING.ATTRIBUTEID";
                        psQuery = AMConnectionPool.getPreparedStatement(stmt);
                        psQuery.setString(1, resourcetype);
                        psQuery.setLong(2, Long.parseLong(ruleid));
                        try {
                            rs = psQuery.executeQuery();
                            if (rs.next()) {
                                attributeid = rs.getInt("ATTRIBUTEID");
                            }
                        } finally {
                            AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
                        }
                        AMThresholdApplier app = new AMThresholdApplier();
                        HashMap<String, Integer> pollsToTryDetails=pollsToTryDetailsForAllSeverity(eachruleDetail);
                        // A pending message means matches were seen before this clear event; they
                        // are applied first so the alarm is raised before it is cleared.
                        if (ruleRCAMessages.containsKey(ruleid)) {
                           // Strictly greater: with a configured count of 2, the third match
                           // raises the rule status.
                           if (matchrulecount > configuredrulecounts.get(ruleid)) {
                               StringBuffer rcamessage = ruleRCAMessages.get(ruleid);
                               int rulestatus = Integer.parseInt((String) eachruleDetail.get(9));
                               int pollsAllowed=getPollsRetryConfigured(attributeid,eachruleDetail,rulestatus);
                               boolean applythrshold= app.updateAndCheckIfPollsMatched(resourceid, attributeid, rulestatus, pollsAllowed, resourcetype, -1, null, null, 0, collectiontime, 0,pollsToTryDetails);
                                if (applythrshold) {
                                   app.applyThreshold(resourceid, attributeid, rulestatus, collectiontime, rcamessage.toString());
                                }
                            }
                            // Drops the rule from the tables later passed to
                            // applyThresholdForEventLogs, so this rule is not applied a second
                            // time after the clear.
                            ruleRCAMessages.remove(ruleid);
                            rulecount.remove(ruleid);
                        }
                        String cleareventmsg = getClearEventIDMessage(checkclearid, checkcleareventsource, checkcleareventcategory, checkcleareventusername);
                        // 5 is the clear status
                        int pollsAllowed = getPollsRetryConfigured(attributeid,eachruleDetail,5);
                        boolean applythrshold= app.updateAndCheckIfPollsMatched(resourceid, attributeid, 5, pollsAllowed, resourcetype, -1, null, null, 0, collectiontime, 0,pollsToTryDetails);
                        if(applythrshold)
                           app.applyThreshold(resourceid, attributeid, 5L,collectiontime, FormatUtil.getString("am.eventlog.clearevent.matched", new String[]{cleareventmsg, (String) eachruleDetail.get(8)}));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
        }
    }

}
