package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class EventLogUtil {

    /** thresholdProfileOperations.
     * @param operation add/update/delete
     * @param clearpollscount clear poll count
     * @param pollstoretry polls to retry for the given severity
     * @param severity 1 for critical, 4 for warning
     * @param rulename name of the rule
     * @param thresholdid threshold pk, -1 to create a new one
     * @return int
     */
    public static int thresholdProfileOperations(String operation, String clearpollscount, String pollstoretry, String severity, String rulename, String thresholdid) {
        // Stays -1 on the delete path and when parsing fails before an id is assigned. Once an id
        // is assigned, that id is returned even if the following statement throws.
        int thrprofileid = -1;
        PreparedStatement psQuery = null;
        try {
            // The severity not being configured keeps 1 poll. A severity other than "1" or "4"
            // leaves both critical and warning at 1.
            String criticalpolls = "1";                                                                                     //No I18N
            String warningpolls = "1";                                                                                      //No I18N
            if ("add".equals(operation) || "update".equals(operation)) {                                                                //No I18N
                if ("1".equals(severity)) {                                                                                               //No I18N
                    criticalpolls = pollstoretry;
                } else if ("4".equals(severity)) {                                                                                        //No I18N
                    warningpolls = pollstoretry;
                }
                if ("-1".equals(thresholdid)) {                                                                           //No I18N
                    thrprofileid = DBQueryUtil.getIncrementedID("ID", "AM_THRESHOLDCONFIG");                                                //No I18N
                    psQuery = AMConnectionPool.getPreparedStatement("insert into AM_THRESHOLDCONFIG (ID,NAME,CRITICAL_POLLSTOTRY,CLEAR_POLLSTOTRY,WARNING_POLLSTOTRY) values (?,?,?,?,?)");                                                                                                           //No I18N
                    psQuery.setLong(1, thrprofileid);
                    psQuery.setString(2, rulename);
                    psQuery.setLong(3, Long.parseLong(criticalpolls));
                    psQuery.setLong(4, Long.parseLong(clearpollscount));
                    psQuery.setLong(5, Long.parseLong(warningpolls));
                    psQuery.executeUpdate();
                } else {
                    // A non-numeric thresholdid throws here before the update. The exception is
                    // caught, and -1 is returned.
                    thrprofileid = Integer.parseInt(thresholdid);
                    psQuery = AMConnectionPool.getPreparedStatement("update AM_THRESHOLDCONFIG set CRITICAL_POLLSTOTRY=?,CLEAR_POLLSTOTRY=?,WARNING_POLLSTOTRY=?,NAME=? where ID=?");                                                                                                      //No I18N
                    psQuery.setLong(1, Long.parseLong(criticalpolls));
                    psQuery.setLong(2, Long.parseLong(clearpollscount));
                    psQuery.setLong(3, Long.parseLong(warningpolls));
                    psQuery.setString(4, rulename);
                    psQuery.setLong(5, thrprofileid);
                    psQuery.executeUpdate();
                }
                // The threshold profile cache is refreshed only on servers that are not the admin
                // server.
                if (EnterpriseUtil.isAdminServer() == false) {                                                           //No I18N
                    AMCacheHandler.setThresholdProfileinCache(thrprofileid);
                }
            } else {
                // On delete, thresholdid may be a comma-separated list. The same converted string
                // drives both the row delete and the per-id cache removal, so both act on the same
                // ids.
                AMConnectionPool.executeUpdateStmt("delete from AM_THRESHOLDCONFIG where ID in ("+AMSecurityUtil.getLongArrayasString(thresholdid)+")");          //No I18N
                String[] metodelete = AMSecurityUtil.getLongArrayasString(thresholdid).split(",");
                for(String indthreshold : metodelete){
                     AMCacheHandler.deleteThresholdProfile(indthreshold);                                                       //No I18N
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(psQuery);
        }
        return thrprofileid;
    }//End of thresholdProfileOperations

    /** getManagedServerIndxtoDelete.
     * @param masid Managed Server ids mapped to their resource ids
     * @return String ids of the managed servers not in the map
     */
    public static String getManagedServerIndxtoDelete(HashMap<String, String> masid) {
        Iterator it = null;
        Set<String> keys = null;
        ResultSet rs = null;
        StringBuilder deleteMAS = new StringBuilder();
        try {
            keys = masid.keySet();
            it = keys.iterator();
            StringBuilder globalranges = new StringBuilder();
            String key = "";                                                                                            //No I18N
            while (it.hasNext()) {
                key = (String) it.next();
                // Managed server ids are stored as ALLOTED_GLOBAL_RANGE, which is the id times
                // EnterpriseUtil.RANGE. The query divides by RANGE to turn the range back into an
                // id. For example, key "2" becomes 2*RANGE in the NOT IN list.
                globalranges.append(Long.parseLong(key) * EnterpriseUtil.RANGE).append(",");    //No I18N
            }
            // With an empty map, globalranges is empty and substring(0, -1) throws. The exception
            // is caught below and the method returns "".
            rs = AMConnectionPool.executeQueryStmt("select ALLOTED_GLOBAL_RANGE/" + EnterpriseUtil.RANGE + " as SERVERID from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE not in (" + globalranges.substring(0, globalranges.length() - 1) + ")");  //No I18N
            while (rs.next()) {
                long globrange = rs.getLong("SERVERID");                                                                    //No I18N
                deleteMAS.append(globrange).append(",");                                                                  //No I18N
            }
            // Drops the trailing comma, so the result is "" or a comma-separated list of server
            // ids.
            if (deleteMAS.length() > 0) {
                deleteMAS = new StringBuilder(deleteMAS.substring(0, deleteMAS.length() - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        // The ids returned are managed servers whose range is not among the map's keys.
        return deleteMAS.toString();
    }

    /** findReplace.
     * @param str String
     * @param find String
     * @param replace String
     * @return String
     */
    public static String findReplace(String str, String find, String replace) {
        // If any argument is null, null is returned rather than the input.
        if (str == null || find == null || replace == null) {
            return null;
        }
        String des = new String();
        while (str.indexOf(find) != -1) {
            // Matches are replaced left to right without overlap. The text after each match is
            // scanned again, but the inserted replacement is not. For example, ("a.b.c", ".", "/")
            // gives "a/b/c".
            des = des + str.substring(0, str.indexOf(find));
            des = des + replace;
            str = str.substring(str.indexOf(find) + find.length());
        }
        des = des + str;
        return des;
    }

    /** getSupportedTypes.
     * @return ArrayList
     */
    public static ArrayList<String> getSupportedTypes() {
        ResultSet rs = null;
        ArrayList<String> supportedtypes = new ArrayList<String>();
        try {
            // The result holds resource types of the Windows subgroup, followed by enabled WMI
            // monitor types. The same type may appear twice.
            rs = AMConnectionPool.executeQueryStmt("select RESOURCETYPE from AM_ManagedResourceType where SUBGROUP in ('Windows')");                 //No I18N
            while (rs.next()) {
                supportedtypes.add(rs.getString("RESOURCETYPE"));
            }
            // The first result set is closed before rs is reassigned. The finally block only sees
            // the second one.
            rs.close();
            rs = AMConnectionPool.executeQueryStmt("select MONTYPE from WMICONFIGDETAILS where ENABLED='YES'");                     //No I18N
            while (rs.next()) {
                supportedtypes.add(rs.getString("MONTYPE"));            //No I18N
            }
        } catch (Exception e) {
            // On failure, the types read so far are returned.
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return supportedtypes;
    }

    /** Function used to set the resourceids from the supported monitors under the given haid */
    public static void setResourceIdFromHaid(HashMap<String, String> logprops) {
        try {
            String haid = (String) logprops.get("haid");                                                                   //No I18N
            ArrayList<String> supportedTypes = EventLogUtil.getSupportedTypes();
            Vector<String> resids = new Vector<String>();
            HashSet<String> mappedmonitors = new HashSet<String>();
            long lhaid = AMSecurityUtil.parseLong(haid);
            // Collects monitors of the supported types from this group and all its subgroups.
            ParentChildRelationalUtil.getMonitorbyTypeinAllSubGroup(haid,mappedmonitors,supportedTypes);
            Iterator monlistitr = mappedmonitors.iterator();
            StringBuilder sb = new StringBuilder();                
            while(monlistitr.hasNext()){
                sb.append((String)monlistitr.next()+",");                                                               //No I18N
            }
            // "resourceids" is always set: a comma-separated list, or "" when no monitor matched.
            // HashSet order is unspecified, so id order is not stable.
            if(sb.length()>0){
               logprops.put("resourceids", sb.substring(0,sb.length()-1));
            }
            else{
               logprops.put( "resourceids", "");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void applyEventLogRules(String resids){
        try {
            // The first parent id of the resources is used as the haid for rule lookup.
            String haid = DBUtil.getFirstParentId(resids);
            applyEventLogRules(haid, resids);
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    
    
    /** Function used to apply the EventLog Rule on the specified resourceid */
    public static void applyEventLogRules(String haid, String[] resourceids) {
        // A null haid or null array is ignored silently, and an empty array produces no call.
        if (haid != null && resourceids != null) {
            StringBuffer resids = new StringBuffer();
            for (String indresid : resourceids) {
                resids.append(indresid + ",");                                              //No I18N
            }
            if (resids.length() > 1) {
                applyEventLogRules(haid, resids.substring(0, resids.length() - 1));
            }
        }
    }//end of applyEventLogRules()

    /** Function used to apply the EventLog Rule on the specified resourceid */
    public static void applyEventLogRules(String haid, Vector<String> resourceids) {
        try {
            if (resourceids != null && haid != null) {
                Iterator<String> residitr = resourceids.iterator();
                StringBuilder residsbuf = new StringBuilder();
                while (residitr.hasNext()) {
                    residsbuf.append(residitr.next() + ",");          //No I18N
                }
                if (residsbuf.length() > 1) {
                    applyEventLogRules(haid, residsbuf.substring(0, residsbuf.length() - 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end of applyEventLogRules()

    /**
     * Function used to apply the EventLog Rule on the specified resourceid
     */
    public static void applyEventLogRules(String haid, String resourceids) {
        try {
            if (haid != null && resourceids != null && !haid.trim().equals("") && !resourceids.trim().equals("")) {//No I18N
                // Only Windows and WMI monitors are kept. The filter returns "" when none match or
                // when it fails, and then no rule is applied.
                resourceids = filterOnlywindowsandWMIMonitors(resourceids);
                if (resourceids != null && resourceids.length() > 1) {//No I18N
                    // Rules are looked up for the haid and its parent groups.
                    ArrayList<HashMap<String, String>> logrules = getMappedLogRules(haid);                       //Getting Event log rules which are available for that haid as mapped
                    assignLogRulestoMonitor(resourceids, logrules);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end of applyEventLogRules()

    /**
     * Function used to get all the mapped eventlog rules of the application
     */
    public static ArrayList<HashMap<String, String>> getMappedLogRules(String haid) {
        ArrayList<HashMap<String, String>> ruleids = new ArrayList<HashMap<String, String>>();
        ResultSet rs = null;
        try {
            // A non-numeric haid throws here, and an empty list is returned.
            long haidLong = Long.parseLong(haid);
            StringBuffer parentgroups = new StringBuffer();
            Vector<String> parentmongroups = new Vector<String>();

            ParentChildRelationalUtil.getParentMGs(parentmongroups, haidLong + "");
            Iterator<String> itrgroups = parentmongroups.iterator();
            // We have to get the rules mapped for this application or for the groups above it in the hierarchy
            parentgroups.append(haidLong + "");
            while (itrgroups.hasNext()) {
                parentgroups.append("," + ((String) itrgroups.next()));                         //No I18N
            }
            // There is no DISTINCT, so a rule mapped to more than one group in the chain appears
            // once per mapping.
            rs = AMConnectionPool.executeQueryStmt("select ah.RULEID,agr.STATUS,agr.RULENAME from AM_EVENTLOGHAIDMAPPER ah inner join AM_GLOBALEVENTLOGRULES agr on agr.RULEID=ah.RULEID where ah.HAID in " + "(" + parentgroups.toString() + ") ");          //No SQLCheck  No I18N
            while (rs.next()) {
                HashMap<String, String> logprops = new HashMap<String, String>();
                logprops.put("ruleid", rs.getString("RULEID"));                                                     //No I18N
                logprops.put("status", rs.getString("STATUS"));                                                     //No I18N
                logprops.put("displayname", rs.getString("RULENAME"));                                              //No I18N
                ruleids.add(logprops);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return ruleids;
    }//End of getMappedLogRules()

    /**
     * Function used to assign the logrules available for the specific monitor group
     */
    public static void assignLogRulestoMonitor(String resourceids, ArrayList<HashMap<String, String>> ruleids) {
        ResultSet rs = null;
        try {
            String manresourceids = "";                                                                     //No I18N
            filterOnlywindowsandWMIMonitors(resourceids);
            Iterator<HashMap<String, String>> ruleitr = ruleids.iterator();
            HashMap<String, String> logprops = null;
            while (ruleitr.hasNext()) {
                logprops = ruleitr.next();
                EventLogUtil.insertselectedResidinRCAMapper(resourceids, logprops);
                if (EnterpriseUtil.isAdminServer()) {
                    // On the admin server, the rule is filled in from the global rules table so it
                    // can be synced to the managed servers.
                    EventLogUtil.assignlogvalues(logprops, logprops.get("ruleid"));     //we are syncing the rules to the managed severs
                    /**
                     * Get the Managed servers with the resids
                     */
                    HashMap<String, String> mappedservers = EnterpriseUtil.maptoManagedServers(resourceids);
                    Set<String> masidkeys = mappedservers.keySet();
                    Iterator<String> masiter = masidkeys.iterator();
                    manresourceids = "";                                                                                      //No I18N
                    String apiurl = "/AppManager/xml/logrule";                                                                    //No I18N
                    String masIDs = "";                                                                                          //No I18N

                    // These keys are set after assignlogvalues because that call overwrites
                    // "resourceids" with null and replaces the rule fields. The loop below then
                    // sets "resourceids" for each managed server. The maps in ruleids are changed
                    // in place, so the caller's list sees these keys afterwards.
                    logprops.put("fromadmin", "true");                                                                            //No I18N
                    logprops.put("action", "add");                                                                                //No I18N
                    logprops.put("type", "monitorgroup");
                    while (masiter.hasNext()) {
                        masIDs = masiter.next();
                        manresourceids = mappedservers.get(masIDs);
                        logprops.put("resourceids", manresourceids);
                        // One sync task is queued per managed server, each carrying only that
                        // server's resource ids.
                        MASSyncUtil.addTasktoSync(logprops, apiurl, masIDs, "POST", 5, 1);
                    }
                    /**
                     * Getting index to delete
                     */
                    String masIdtodelete = getManagedServerIndxtoDelete(mappedservers);
                    if(masIdtodelete.length() > 1){
                        apiurl = "/AppManager/xml/logrule";                                                                //No I18N
                        HashMap<String,String> delerules = new HashMap<String,String>();
                        delerules.put("ruleids", logprops.get("ruleid"));                                                  //No I18N
                        delerules.put("TO_DELETE", "true");                                                                //No I18N
                        for(String masid : masIdtodelete.split(",")){                                               //No I18N
                           MASSyncUtil.addTasktoSync(delerules, apiurl, masid, "post", 5, 1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }//End of assignLogRulestoMonitor()

    /**
     * Function used to fetch the Resource ids of Only windows and WMI monitors
     */
    public static String filterOnlywindowsandWMIMonitors(String resourceids) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        String filteredresids = "";                                                     //No I18N
        try {
            Long[] validatedResourceID = AMSecurityUtil.getLongArray(resourceids);
            ArrayList<String> types = getSupportedTypes();
            // Placeholders are bound in the order they appear in the SQL: all types first, then
            // all resource ids. With 2 types and 3 ids, parameters 1-2 are types and 3-5 are
            // resource ids.
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where TYPE " + DBQueryUtil.getInPreparedStmt(types.size()) + " and RESOURCEID " + DBQueryUtil.getInPreparedStmt(validatedResourceID.length));  //No I18N
            int i = 1;
            for (String type : types) {
                ps.setString(i, type);
                i++;
            }

            for (long resid : validatedResourceID) {
                ps.setLong(i, resid);
                i++;
            }
            rs = ps.executeQuery();
            StringBuffer resids = new StringBuffer();
            while (rs.next()) {
                resids.append(rs.getString("RESOURCEID") + ",");                        //No I18N
            }
            if (resids.length() > 1) {
                // The trailing comma is dropped. "" is returned when nothing matched or when a
                // lookup failed.
                filteredresids = resids.substring(0, resids.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes both the result set and the statement, whether or not the query succeeded.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return filteredresids;
    }//End of filterOnlywindowsandWMIMonitors

    /**
     * Function used to assign the Logrule values from Global Logrules table to the mapped monitors
     */
    public static void assignlogvalues(HashMap logprops, String ruleid) {
        String rulename = null;
        String eventid = null;
        String source = null;
        String category = null;
        String username = null;
        String eventtype = null;
        String message = null;
        String severity = null;
        String ruletype = null;
        String status = null;
        String resourceids = null;
        String logCategoryName = null;
        String monitorchooser = null;
        String savetype = null;
        String displayname = null;
        String prerulestatus = null;
        String prescope = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RULENAME,EVENTID,SOURCE,CATEGORY,USERNAME,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,RULETYPE,STATUS,LOGCATEGORY,RULESCOPE from AM_GLOBALEVENTLOGRULES where RULEID=?");    //No I18N
            ps.setLong(1, Long.valueOf(ruleid));
            rs = ps.executeQuery();
            // If no row exists for ruleid, every field below is put as null.
            if (rs.next()) {
                rulename = rs.getString("RULENAME");
                eventid = rs.getString("EVENTID");
                source = rs.getString("SOURCE");
                category = rs.getString("CATEGORY");
                username = rs.getString("USERNAME");
                eventtype = rs.getString("EVENTTYPE");
                message = rs.getString("DESCRIPTIONSTRING");
                severity = rs.getString("ALERTSEVERITY");
                ruletype = rs.getString("RULETYPE");
                prerulestatus = rs.getString("STATUS");
                status = rs.getString("STATUS");
                logCategoryName = rs.getString("LOGCATEGORY");
                prescope = rs.getString("RULESCOPE");
            }
            // RULESCOPE 0-3 maps to the chooser names. Any other value, or no row for the rule,
            // leaves monitorchooser null.
            if("0".equals(prescope)){
                monitorchooser = "allmonitor";
            }
            else if("1".equals(prescope)){
                monitorchooser = "monitortype";
            }
            else if("2".equals(prescope)){
                monitorchooser = "monitorlist";
            }
            else if("3".equals(prescope)){
                monitorchooser = "monitorgroup";
            }
            logprops.put("rulename", rulename);                                                 //No I18N
            logprops.put("eventid", eventid);                                                   //No I18N
            logprops.put("source", source);                                                     //No I18N
            logprops.put("category", category);                                                 //No I18N
            logprops.put("username", username);                                                 //No I18N
            logprops.put("eventtype", eventtype);                                               //No I18N
            logprops.put("message", message);                                                   //No I18N
            logprops.put("severity", severity);                                                 //No I18N
            logprops.put("ruletype", ruletype);                                                 //No I18N
            logprops.put("status", status);                                                     //No I18N
            // resourceids, savetype and displayname are always null here, so any earlier value
            // under those keys in logprops is replaced by null. This includes the displayname that
            // getMappedLogRules set.
            logprops.put("resourceids", resourceids);                                           //No I18N
            logprops.put("logCategoryName", logCategoryName);                                   //No I18N
            logprops.put("monitorchooser", monitorchooser);                                       //No I18N
            logprops.put("savetype", savetype);                                                 //No I18N
            logprops.put("displayname", displayname);                                           //No I18N
            logprops.put("prerulestatus", prerulestatus);                                       //No I18N
            logprops.put("prescope", prescope);                                                 //No I18N
            logprops.put("ruleid", ruleid);                                                   //No I18N
            // The first statement is closed here because ps is reassigned below. The finally block
            // only closes the last ones.
            rs.close();
            AMConnectionPool.closePreparedStatement(ps);
            // Monitor-group scoped rules also carry the haid of their first mapping row.
            if("3".equals(prescope)){
                ps = AMConnectionPool.getPreparedStatement("select HAID from AM_EVENTLOGHAIDMAPPER where RULEID=?");    //No I18N
                // Unlike the first query, ruleid must fit in an int here.
                ps.setInt(1, Integer.parseInt(ruleid));
                rs = ps.executeQuery();
                if(rs.next()){
                    logprops.put("haid", rs.getString("HAID"));
                }
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ps != null) {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }// end of assignlogvalues()

    /**
     * Function used to remove the monitors from eventlog when application is removed from mo group
     */
    public static void removemonitorFromEventLog(String[] resourceids,String haid) {
        try {
            StringBuffer residsbuf = new StringBuffer();
            for (String resid : resourceids) {
                residsbuf.append(resid + ",");                                                      //No I18N
            }
            // An empty array removes nothing.
            if (residsbuf.length() > 0) {
                removemonitorFromEventLog(residsbuf.substring(0, residsbuf.length() - 1),haid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//End Of removemonitorFromEventLog()

    /**
     * Function used to remove the monitors from eventlog when application is removed from mogroup
     */
    public static void removemonitorFromEventLog(String resourceids,String haid) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // Only rules mapped directly to this haid are matched, not rules inherited from parent
            // groups as in getMappedLogRules. The haid must parse as an int.
            ps = AMConnectionPool.getPreparedStatement("select RULEID from AM_EVENTLOGHAIDMAPPER where HAID=?");    //No I18N
            ps.setInt(1, Integer.parseInt(haid));
            rs = ps.executeQuery();
            ArrayList<HashMap<String, String>> matchedrules = new ArrayList<HashMap<String, String>>();
            while(rs.next()){
                HashMap<String, String> logprops = new HashMap<String, String>();                                               
                logprops.put("ruleid", rs.getString("RULEID"));                                                                //No I18N
                matchedrules.add(logprops);
            }
            // Rule ids are gathered and the result set is closed before rs is reused for the
            // per-rule queries.
            rs.close();
            Iterator<HashMap<String, String>> ruleidsitr = matchedrules.iterator();
            while(ruleidsitr.hasNext()){
                HashMap<String, String> logprops = ruleidsitr.next();
                long ruleid = Long.parseLong(logprops.get("ruleid"));
                StringBuffer residslst = new StringBuffer();
                // Resource ids are converted again for each rule before being concatenated into
                // the query.
                String validatedResourceids = AMSecurityUtil.getLongArrayasString(resourceids);
                // Only the given resources that are actually mapped to this rule are removed.
                rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID in (" + validatedResourceids + ") and RULEID=" + ruleid);   //No SQLCheck    //No I18N
                while (rs.next()) {
                    residslst.append(rs.getString("RESOURCEID") + ",");                                                         //No I18N
                }
                rs.close();
                if (residslst.length() > 0) {
                    String reidstodelete = residslst.substring(0, residslst.length() - 1);
                    // Removes the rule's mapping for these resources before the managed servers
                    // are told.
                    deleteResourceidfromRCAMapper(reidstodelete,false,logprops);
                    if (EnterpriseUtil.isAdminServer()) {
                        HashMap<String, String> manservers = EnterpriseUtil.maptoManagedServers(reidstodelete);
                        Iterator it = null;
                        Set<String> keys = null;
                        keys = manservers.keySet();
                        it = keys.iterator();
                        String masid = "";                                                                                  //No I18N
                        while (it.hasNext()) {
                            masid = (String) it.next();
                            String manresids = (String) manservers.get(masid);
                            logprops.put("resourceids", manresids);
                            logprops.put("fromadmin", "true");                                                              //No I18N
                            logprops.put("action", "remove");                                                               //No I18N
                            logprops.put("type", "monitorgroup");
                            String apiurl = "/AppManager/xml/logrule";                                                          //No I18N
                            // One remove task is queued per managed server that holds any of the
                            // removed resources.
                            MASSyncUtil.addTasktoSync(logprops, apiurl, masid, "post", 5, 1);

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the last result set and the statement from the first query.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }//End Of removemonitorFromEventLog()


}
