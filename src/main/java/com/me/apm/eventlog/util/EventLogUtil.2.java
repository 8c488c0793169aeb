package com.me.apm.eventlog.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventLogUtil {

    /**
     * Creates a new event-log rule when savetype is "new", otherwise updates the rule named by
     * logprops "ruleid". Blank rule fields are stored as the "-1" sentinel. Any exception is
     * printed and ends the call with false rather than propagating.
     */
    public static boolean addorEditeventLog(HashMap<String, String> logprops, HashMap<String, String> restypes, String[] associatedmontypes, int loginUserId) {
        ResultSet rs = null;
        PreparedStatement psQuery = null;
        boolean correctlymapped = false;
        HashMap<String, Long> modifiedRestypes = new HashMap<String, Long>(); 
        String scope = "0";
        HashMap<String, ArrayList<Long>> residintype = null;

        final String rulename = logprops.get("rulename");

        String eventid = logprops.get("eventid");
        String source = logprops.get("source");
        String category = logprops.get("category");
        String username = logprops.get("username");
        String eventtype = logprops.get("eventtype");
        String message = logprops.get("message");
        String severity = logprops.get("severity");
        String ruletype = logprops.get("ruletype");
        String status = logprops.get("status");
        String resourceids = logprops.get("resourceids");
        final String prerulestatus = logprops.get("prerulestatus");
        String logCategoryName = logprops.get("logCategoryName");

        final String prescope = logprops.get("prescope");
        final String monitorchooser = logprops.get("monitorchooser");

        final String haid = logprops.get("haid");

        String cleartype = logprops.get("cleartype");
        String clearpollscount = logprops.get("clearpollscount");
        String matchcount = logprops.get("matchcount");
        String pollstoretry = logprops.get("pollstoretry");
        String thresholdid = logprops.get("thresholdid");
        // An empty clearevent becomes "-1", but a missing one stays null. The edit path parses
        // this value as an int.
        String clearevent = ("".equals(logprops.get("clearevent"))) ? "-1" : logprops.get("clearevent");
        final String ismessageRegex = logprops.get("ismessageRegex");

        final String matchRules = logprops.get("matchrules");
      
        String timeFrame = logprops.get("TimeFrame");
        String log_starttime = logprops.get("log_starttime");
        String log_endtime = logprops.get("log_endtime");
      
          String cleareventsource=logprops.get("cleareventsource");
          String cleareventcategory=logprops.get("cleareventcategory");
          String cleareventusername=logprops.get("cleareventusername");   
 
        
        
        // A value that is not a long stops the loop at that entry. Entries already parsed are
        // kept, and the rest of the method still runs.
        try
        {
            for(Map.Entry<String,String> eachSet: restypes.entrySet()){
                modifiedRestypes.put(eachSet.getKey(), Long.parseLong(eachSet.getValue()));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Scope codes: 0 all monitors, 1 monitor types, 2 monitor list, 3 monitor group. An
        // unrecognised or null chooser keeps the default "0".
        if("allmonitor".equalsIgnoreCase(monitorchooser)) {
            scope = "0";
        }
        else if("monitortype".equalsIgnoreCase(monitorchooser)) {
            scope = "1";
        }
        else if("monitorlist".equalsIgnoreCase(monitorchooser)) {
            scope = "2";
        }
        else if("monitorgroup".equalsIgnoreCase(monitorchooser)) {
            scope = "3";
        }
        // A missing category, or the generic "EventLogs", is treated as Windows event logs. So the
        // lookup below is skipped only for blank names.
        if(logCategoryName == null || "EventLogs".equals(logCategoryName)){
            logCategoryName = "WindowsEventLogs";
        }

        // Blank match fields are stored as "-1" so the columns never hold empty strings. The edit
        // path relies on status and severity being parseable.
        if (eventid == null || eventid.trim().equals("")) {
            eventid = "-1";
        }
        if (source == null || source.trim().equals("")) {
            source = "-1";
        }
        if (category == null || category.trim().equals("")) {
            category = "-1";
        }
        if (username == null || username.trim().equals("")) {
            username = "-1";
        }
        if (eventtype == null || eventtype.trim().equals("")) {
            eventtype = "-1";
        }
        if (message == null || message.trim().equals("")) {
            message = "-1";
        }
        if (severity == null || severity.trim().equals("")) {
            severity = "-1";
        }
        if (ruletype == null || ruletype.trim().equals("")) {
            ruletype = "-1";
        }
        if (status == null || status.trim().equals("")) {
            status = "-1";
        }
        if(logCategoryName != null && !logCategoryName.trim().equals("")){
            String ruleTypeQuery = "SELECT RULETYPE FROM AM_RULETYPE WHERE CATEGORY=?";
            try{
                psQuery = AMConnectionPool.getPreparedStatement(ruleTypeQuery);
                psQuery.setString(1, logCategoryName);
                rs = AMConnectionPool.executeQuery(psQuery);
                // Only the first matching row is used. When a row exists it replaces any ruletype
                // sent by the caller.
                if(rs.next()){
                    ruletype = rs.getString(1);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            finally{
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
            AMConnectionPool.closePreparedStatement(psQuery);
            }
        }
        else{
            logCategoryName = "-1";
        }

        // Any cleartype other than "0", including null, forces a clear after one poll.
        if (!"0".equals(cleartype)) {
            clearpollscount = "1";
        }
        if(timeFrame == null || timeFrame.trim().equals("")){
            timeFrame = "1";
        }

        // The new-rule branch always returns here, so everything after this block is the edit
        // path.
        if ("new".equalsIgnoreCase(logprops.get("savetype"))) {
            
            // The order is positional and must match what addlogRule reads. Inserting or
            // reordering an entry shifts every later column.
            final ArrayList<String> logdetails = new ArrayList<String>();
            logdetails.add(rulename);
            logdetails.add(eventid);
            logdetails.add(source);
            logdetails.add(category);
            logdetails.add(username);
            logdetails.add(eventtype);
            logdetails.add(message);
            logdetails.add(severity);
            logdetails.add(ruletype);
            logdetails.add(status);
            logdetails.add(logCategoryName);
            logdetails.add(scope);
            logdetails.add(cleartype);
            logdetails.add(clearpollscount);
            logdetails.add(matchcount);
            logdetails.add(pollstoretry);
            logdetails.add(thresholdid);
            logdetails.add(clearevent);
            logdetails.add(ismessageRegex);
            logdetails.add(matchRules);
            logdetails.add(timeFrame);
            logdetails.add(log_starttime);
            logdetails.add(log_endtime);
            logdetails.add(cleareventsource);
            logdetails.add(cleareventcategory);
            logdetails.add(cleareventusername);
            
            // The normalised values are written back because the helpers below read them from
            // logprops, not from the locals.
            logprops.put("eventid", eventid);
            logprops.put("source", source);
            logprops.put("category", category);
            logprops.put("username", username);
            logprops.put("eventtype", eventtype);
            logprops.put("message", message);
            logprops.put("severity", severity);
            logprops.put("ruletype", ruletype);
            logprops.put("status", status);
            
            logprops.put("rulescope", scope);
            try
            {
                int ruleid = -1;
                // A caller-supplied ruleid is reused. Otherwise addlogRule assigns one, and that
                // id is stored back for the helpers.
                if(logprops.get("ruleid") != null && logprops.get("ruleid").length() > 0){
                    ruleid = EventLogUtil.addlogRule(logdetails, Integer.parseInt(logprops.get("ruleid")), logprops);
                }
                else{
                    ruleid = EventLogUtil.addlogRule(logdetails, logprops);
                }
                logprops.put("ruleid", String.valueOf(ruleid));
                
               
                HashMap<String,Long> mappingdetails = new HashMap<String,Long>();
                
                String[] serverlistarr = null;
                // For a monitor group, the rule is bound to the group and then to the group's
                // children. Only Windows and WMI monitors are kept. haid must be numeric, since it
                // is parsed before being concatenated into SQL.
                if("3".equalsIgnoreCase(logprops.get("rulescope"))) {
                    AMConnectionPool.executeUpdateStmt("insert into AM_EVENTLOGHAIDMAPPER values("+(long)ruleid+","+Long.parseLong(haid)+")");
                    ArrayList childResIds = DBUtil.getChildIdsFromParentChildMapper(Integer.parseInt(haid));
                    serverlistarr = new String[childResIds.size()];
                    String resIds = "";
                    for (int i = 0; i < childResIds.size(); i++) {
                        // Each id is followed by a comma, so the string handed to the filter ends
                        // with a trailing comma.
                        resIds += (String) childResIds.get(i)+",";
                    }
                    resIds = EventLogUtil.filterOnlywindowsandWMIMonitors(resIds);
                    serverlistarr = resIds.split(",");
                    EventLogUtil.insertinResourceIdMapper(serverlistarr, logprops);
                    residintype = EventLogUtil.getResourcetypeSelcted(serverlistarr);
                    mappingdetails = EventLogUtil.getHealthidfortype(residintype);
                }
                else if("2".equals(logprops.get("rulescope"))) {
                    
                    serverlistarr = resourceids.split(",");
                    EventLogUtil.insertinResourceIdMapper(serverlistarr, logprops);
                    residintype = EventLogUtil.getResourcetypeSelcted(serverlistarr);
                    mappingdetails = EventLogUtil.getHealthidfortype(residintype);
                }
                else if("1".equals(scope)){
                    // For monitor types, the caller's type-to-id map is used as is. Entries that
                    // failed to parse earlier are absent.
                    mappingdetails = modifiedRestypes;
                }
                else if("0".equals(scope)){
                    scope = "0";
                    // map every Windows and VirtualMachine resource type to its health attribute
                    if("WindowsEventLogs".equals(logCategoryName)){
                        final String healthquery = "select am.RESOURCETYPE,aa.ATTRIBUTEID from AM_ManagedResourceType am  inner join AM_ATTRIBUTES aa on am.RESOURCETYPE =aa.RESOURCETYPE where  am.SUBGROUP in ('Windows','VirtualMachine') and aa.TYPE=2";
                        try{
                            rs = AMConnectionPool.executeQueryStmt(healthquery);
                            while(rs.next()){
                                mappingdetails.put(rs.getString(1), rs.getLong(2));
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        finally{
                            if (rs != null) { AMConnectionPool.closeStatement(rs); }
                        }
                    }
                }
                // Ids of zero or below skip the delegated-user entry.
                if(loginUserId > 0){
                    DelegatedUserRoleUtil.addEntryToConfigUserTable(ruleid, loginUserId, -1, 9);
                }
                // The attributes must exist before the RCA mapping, which needs the ids returned
                // here.
                HashMap<String,Long> winattrmapping = EventLogUtil.createandMapAttributes(mappingdetails, logprops);
                EventLogUtil.insertRcaMapping(mappingdetails, winattrmapping, residintype, logprops);
                correctlymapped = true;
            }
            catch (Exception e) {
                e.printStackTrace();
                return correctlymapped;
            }
            finally{
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            }
            return correctlymapped;
        }
        try {
            // A null prerulestatus never equals status, so it counts as a change. Status 1 or 0 is
            // applied as enable or disable; any other value passes savetype through.
            if (!status.equalsIgnoreCase(prerulestatus)) {
                String[] rulestosave = new String[1];
                rulestosave[0] = logprops.get("ruleid");
                String type = logprops.get("savetype");
                if (Integer.parseInt(status) == 1) {
                    type = "enable";
                } else if (Integer.parseInt(status) == 0) {
                    type = "disable";
                }
                EventLogUtil.globalenabledisable(Integer.parseInt(status), rulestosave, ruletype, type);
                    }

            final int thrprofileid = EventLogUtil.thresholdProfileOperations("update", clearpollscount, pollstoretry, severity, rulename, thresholdid);            
            PreparedStatement ps2 = null, ps3 = null;

            String updatequery = "update AM_GLOBALEVENTLOGRULES set RULENAME=?,EVENTID=?,SOURCE =?,CATEGORY=?,USERNAME=?,EVENTTYPE=?, DESCRIPTIONSTRING=?,ALERTSEVERITY=?,RULETYPE=?,STATUS=?,LOGCATEGORY=?,RULESCOPE=?,THRESHOLDID=?,MATCHCOUNT=?,CLEAREVENT=?,CLEARTYPE=?,ISMESSAGEREGEX=?,MATCHRULES = ?,LOGTIME = ?, LOG_ENDTIME=?, CLEAREVENTSOURCE=?, CLEAREVENTCATEGORY=?, CLEAREVENTUSERNAME=?,TIMEFRAME = ? where RULEID=?";

            // PostgreSQL needs explicit casts because the start and end times are bound as
            // strings.
            if (DBQueryUtil.isPgsql()) {// PostgreSQL db Queries
                updatequery = "update AM_GLOBALEVENTLOGRULES set RULENAME=?,EVENTID=?,SOURCE =?,CATEGORY=?,USERNAME=?,EVENTTYPE=?, DESCRIPTIONSTRING=?,ALERTSEVERITY=?,RULETYPE=?,STATUS=?,LOGCATEGORY=?,RULESCOPE=?,THRESHOLDID=?,MATCHCOUNT=?,CLEAREVENT=?,CLEARTYPE=?,ISMESSAGEREGEX=?,MATCHRULES = ?,LOGTIME = CAST (? AS time), LOG_ENDTIME=CAST (? AS time),CLEAREVENTSOURCE=?, CLEAREVENTCATEGORY=?, CLEAREVENTUSERNAME=?,TIMEFRAME = ? where RULEID=?";
            }

            ps2 = AMConnectionPool.getConnection().prepareStatement(updatequery);
            final String ruleid = logprops.get("ruleid");           
            ps2.setString(1, rulename);
            ps2.setString(2, eventid);
            ps2.setString(3, source);
            ps2.setString(4, category);
            ps2.setString(5, username);
            ps2.setString(6, eventtype);
            ps2.setString(7, message);
            ps2.setInt(8, Integer.parseInt(severity));
            ps2.setInt(9, Integer.parseInt(ruletype));
            ps2.setInt(10, Integer.parseInt(status));
            ps2.setString(11, logCategoryName);
            ps2.setInt(12, Integer.parseInt(scope));
            ps2.setInt(13, thrprofileid);
            ps2.setInt(14, Integer.parseInt(matchcount));
            ps2.setInt(15, Integer.parseInt(clearevent));
            ps2.setInt(16, Integer.parseInt(cleartype));
            ps2.setInt(17, Integer.parseInt(ismessageRegex));
            ps2.setInt(18, Integer.parseInt(matchRules));
            // A blank start or end time is stored as midnight.
            if (log_starttime != null && !log_starttime.equals("")) {
                ps2.setString(19, String.valueOf(log_starttime));
            } else {
                ps2.setString(19, "00:00:00");
            }
            if (log_endtime != null && !log_endtime.equals("")) {
                ps2.setString(20, String.valueOf(log_endtime));
            } else {
                ps2.setString(20, "00:00:00");
            }
            ps2.setString(21, cleareventsource);
            ps2.setString(22, cleareventcategory);
            ps2.setString(23, cleareventusername);
            ps2.setInt(24, Integer.parseInt(timeFrame));
      
      
            
            ps2.setInt(25, Integer.parseInt(ruleid));
            ps2.addBatch();
            // The old rule data is removed after the update is queued but before the batch
            // executes.
            ruleDeleteWhileEdit(Integer.parseInt(ruleid));
            try {
              if (ps2 != null) {
                    ps2.executeBatch();
                    ps2.clearBatch();
                    ps2.close();
                }

                // The two placeholders take the display name and the rule id below.
                String[] params = {"?","?"};
                String updatequery1 = DBQueryUtil.getDBQuery("am.saveLogRuleConfiguration.updateQuery",params);
                ps3 = AMConnectionPool.getPreparedStatement(updatequery1);
                ps3.setString(1, "EventLog Rule :"+rulename);
                ps3.setLong(2, Long.parseLong(ruleid));
                ps3.executeUpdate();

                // On a managed server the same rename is also queued as SQL text, with single
                // quotes doubled. The brackets of the list's toString are cut off: [11, 12]
                // becomes "11, 12".
                if(EnterpriseUtil.isManagedServer()) {
                    ArrayList<Long> attributeIds = EventLogUtil.getAttributeIdsForRuleId(Long.parseLong(ruleid));
                    EnterpriseUtil.addUpdateQueryToFile(" UPDATE AM_ATTRIBUTES SET DISPLAYNAME='EventLog Rule :"+String.valueOf(rulename).replace("'", "''")+"' WHERE ATTRIBUTEID in ("+attributeIds.toString().substring(1, attributeIds.toString().length()-1)+")");
                }

                if ("WindowsEventLogs".equals(logCategoryName)) {
                    // prescope must be present here; a null one ends the edit with false through
                    // the outer catch.
                    if (prescope.equals(scope)) {
                        if ("1".equals(scope)) {
                            String[] healthids = EventLogUtil.getResourcetypetodeleteandinsert(false, logprops,associatedmontypes);
                            // Index 0 holds the resource types to remove and index 1 the types to
                            // add.
                            if (healthids[0] != null && healthids[0].trim().length() > 0) {//when the current and previous scope are same,if any resource type is deleted
                                EventLogUtil.deleteResourceGroups(logprops, healthids[0]);
                            }
                            if (healthids[1] != null && healthids[1].trim().length() > 0) {//when the current and previous scope are same,if any resource type is added
                                EventLogUtil.insertResourceGroups(healthids[1], logprops);
                            }
                        }
                        else if ("2".equals(scope)) {
                            //delete and insert the modified resource ids
                            String[] residstodelandinsert = getResourceidstodeleteandinsert(logprops,false);
                            if (residstodelandinsert[0] != null && residstodelandinsert[0].trim().length() > 0) {//when the current and previous scope are same,if any resourceids are deleted or not selected
                                EventLogUtil.deleteResourceidfromRCAMapper(residstodelandinsert[0], false, logprops);
                            }
                            if (logprops.get("resourceids") != null && logprops.get("resourceids").length() > 0) {//when the current and previous scope are same,if any resourceids are  added
                                EventLogUtil.insertselectedResidinRCAMapper(logprops.get("resourceids"), logprops);
                            }
                        }
                        else if("3".equalsIgnoreCase(scope)) {
                            String prehaid = "";
                            // The resource ids are rebuilt only when the rule now points at a
                            // different group than the stored one.
                            rs = AMConnectionPool.executeQueryStmt("select HAID from AM_EVENTLOGHAIDMAPPER where RULEID="+Integer.parseInt(ruleid));
                            if(rs.next()) {
                                prehaid = rs.getString("HAID");
                            }
                            AMConnectionPool.closeResultSet(rs);
                            if(haid != null && !haid.equals(prehaid)) {
                                AMConnectionPool.executeUpdateStmt("update AM_EVENTLOGHAIDMAPPER set HAID="+Integer.parseInt(haid) +" where RULEID="+Integer.parseInt(ruleid));
                                ArrayList childResIds = DBUtil.getChildIdsFromParentChildMapper(Integer.parseInt(haid));
                                // The prefix avoids a trailing comma, unlike the new-rule path.
                                String resIds = "", prefix="";
                                for (int j = 0; j < childResIds.size(); j++) {
                                   resIds += (prefix +  (childResIds.get(j)));
                                   prefix = ",";
                                }
                                resIds = EventLogUtil.filterOnlywindowsandWMIMonitors(resIds);
                                // resourceids is replaced with the new group's filtered children,
                                // so the diff below compares against them.
                                logprops.put("resourceids", resIds);
                                String[] residstodelandinsert2 = getResourceidstodeleteandinsert(logprops,false);
                                if (residstodelandinsert2[0] != null && residstodelandinsert2[0].trim().length() > 0) {//when the current and previous scope are same,if any resourceids are deleted or not selected
                                    EventLogUtil.deleteResourceidfromRCAMapper(residstodelandinsert2[0], false, logprops);
                                }
                                if(resIds != null && resIds.length() > 0){
                                    EventLogUtil.insertselectedResidinRCAMapper(resIds, logprops);
                                }
                            }
                        }
                    }
                    else{
                        // When the scope changes, the old mappings are reset before the new scope
                        // is applied.
                        EventLogUtil.resetPreviousState(logprops, prescope, scope,associatedmontypes);

                        if ("0".equals(scope)) {
                            if(prescope.equals("1")) {
                                // The flag tells applyforAllMonitors that the previous scope was
                                // monitor types.
                                EventLogUtil.applyforAllMonitors(logprops, true);
                            }
                            else{
                                EventLogUtil.applyforAllMonitors(logprops, false);
                            }
                        }
                        else if ("1".equals(scope)) {
                            // Moving from a list or group to types re-adds the type mappings.
                            // Moving from all monitors adds nothing here.
                            if ("2".equals(prescope) || "3".equals(prescope)) {
                                String[] residstoreset = EventLogUtil.getResourcetypetodeleteandinsert(false, logprops,associatedmontypes);
                                EventLogUtil.insertResourceGroups(residstoreset[1], logprops);
                            }
                        }
                        else if ("2".equals(scope) || "3".equals(scope)) {
                            // Entering group scope needs a new group mapper row before the group's
                            // resources are mapped.
                            if("3".equals(scope)) {
                                AMConnectionPool.executeUpdateStmt("insert into AM_EVENTLOGHAIDMAPPER(RULEID,HAID) values("+Long.parseLong(ruleid)+","+Long.parseLong(logprops.get("haid"))+")");
                            }
                            String toinsrtids = logprops.get("resourceids");
                            EventLogUtil.insertselectedResidinRCAMapper(toinsrtids, logprops);
                        }
                    }
                }
                // The cache is refreshed only when every step above succeeded. An exception skips
                // the refresh.
                AMAttributesCache.refreshEventLogCache();
            }
            catch(Exception e){
                e.printStackTrace();
                return correctlymapped;
            }
            finally{
                AMConnectionPool.closePreparedStatement(ps3);
            }
            return correctlymapped;
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

}
