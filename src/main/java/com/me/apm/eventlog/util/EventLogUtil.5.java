package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

public class EventLogUtil {

    /**
     * Deletes each rule in a comma-separated list of rule IDs, together with its thresholds,
     * attributes, dependencies, alerts, events and mappings. Returns true once at least one rule
     * has finished its deletes. Any exception stops the loop and returns the result reached so
     * far.
     */
    public static boolean deleteEventLogRules(String rules, String ruletype) {
        ResultSet rs = null;
        ResultSet rs1 = null;
        boolean isdeleted = false;
        Long ruleIDLong = null;
        try {
                // A trailing comma, as in "12,13,", is cut off so both the split and the IN list
                // see only IDs.
                rules = ((rules != null && rules.trim().endsWith(",")) ? rules.trim().substring(0, rules.lastIndexOf(",")) : rules);
            String validatedRuleID =  AMSecurityUtil.getLongArrayasString(rules);
            rs1 = AMConnectionPool.executeQueryStmt("select distinct THRESHOLDID from AM_GLOBALEVENTLOGRULES where RULEID in (" + validatedRuleID + ")");
            StringBuffer thresholids = new StringBuffer();
            while(rs1.next()){
            	thresholids.append(rs1.getInt("THRESHOLDID")+",");
            }
            rs1.close();
            // Cuts the comma left after the last ID, so "4,7," becomes "4,7".
            String thrids = thresholids.substring(0, thresholids.length()-1);
            // Threshold profiles for all listed rules are removed in one statement before the
            // per-rule loop. The cache entry for each ID is dropped right after, so the cache does
            // not keep serving a deleted profile.
            AMConnectionPool.executeUpdateStmt("delete from AM_THRESHOLDCONFIG where ID in ("+thrids+")");
            for(String threshid : thrids.split(",")){
            	AMCacheHandler.deleteThresholdProfile(threshid);
            }
        	String[] rulestodelete = rules.split(",");
            for (int i = 0; i < rulestodelete.length; i++) {
                ruleIDLong = Long.parseLong(rulestodelete[i]);
                // "-1" seeds both lists so the IN clauses stay valid for a rule with no mapped
                // attributes. For example, attributes 101 and 102 give "-1,101,102" and
                // "'-1','101','102'".
                String rulesAttrList = "-1";
                // ALERT and EVENT are matched on CATEGORY with quoted values, so the same IDs are
                // kept as a second, quoted list.
                String rulesAttrStrList ="'-1'";
                rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID="+ruleIDLong);
                while(rs.next()){
                	rulesAttrList = rulesAttrList+","+rs.getInt("ATTRIBUTEID");
                	rulesAttrStrList = rulesAttrStrList+",'"+rs.getInt("ATTRIBUTEID")+"'";
                }
                rs.close();

                // A non-numeric ruletype throws here on the first rule, after the threshold
                // deletes above have already run.
                String deletequery1 = "DELETE FROM AM_GLOBALEVENTLOGRULES WHERE RULEID="+ruleIDLong+" AND RULETYPE="+ Long.parseLong(ruletype); 
                String deletequery2 = "delete from AM_ATTRIBUTES where ATTRIBUTEID in (" + rulesAttrList + ")";
                String deletequery3 = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in (" + rulesAttrList + ")";
                String deletequery4 = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in ("+ rulesAttrList + ")";
                String deletequery5 = "delete from ALERT where CATEGORY in (" + rulesAttrStrList + ")";
                String deletequery6 = "delete from EVENT where CATEGORY in (" + rulesAttrStrList + ")";
                String deletequery8 = "delete from AM_EVENTLOGRESOURCEIDMAPPER where RULEID="+ruleIDLong;
                String deletequery9 = "delete from AM_EVENTLOGHAIDMAPPER where RULEID="+ruleIDLong;
                String deletequery10 = "delete from AM_EVENTLOGRESOURCESTATUS where RULEID="+ruleIDLong;

                AMConnectionPool.executeUpdateStmt(deletequery1);
                AMConnectionPool.executeUpdateStmt(deletequery2);
                AMConnectionPool.executeUpdateStmt(deletequery3);
                AMConnectionPool.executeUpdateStmt(deletequery4);
                AMConnectionPool.executeUpdateStmt(deletequery5);
                AMConnectionPool.executeUpdateStmt(deletequery6);
                AMConnectionPool.executeUpdateStmt(deletequery8);
                AMConnectionPool.executeUpdateStmt(deletequery9);
                AMConnectionPool.executeUpdateStmt(deletequery10);

                AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGATTRIBUTEMAPPING where ruleid="+ruleIDLong);
                // Integer.parseInt is used here, so an ID beyond the int range throws at this
                // point even though Long.parseLong accepted it above.
                DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(Integer.parseInt(rulestodelete[i]), 9);
                isdeleted = true;
                // Takes the same "-1"-seeded ID list that was used in the deletes.
                AttributesGlobalCache.removeAttributesFromCache(rulesAttrList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return isdeleted;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closeResultSet(rs1);
        }
        return isdeleted;
    }
 
    /**
     * Sets the "servertypelist" request attribute to a map whose values are [display name, fourth
     * column]. Errors are only printed, which leaves the attribute unset.
     */
    public static void getAllSupportedServerTypes(HttpServletRequest request){
        try{
            ResultSet rs = null;
            HashMap<String, ArrayList<String>> servertypemap = new LinkedHashMap<>();
            String wmiMontitorsqry = "select MONTYPE from WMICONFIGDETAILS where LOGSCREATED='true'";
            List<String> wmiTypes = new ArrayList<>();
            try {
                rs = AMConnectionPool.executeQueryStmt(wmiMontitorsqry);
                // "-1" guarantees at least one placeholder value even when no WMI config has
                // LOGSCREATED='true'.
                wmiTypes.add("-1");
                while(rs.next()){
                    wmiTypes.add(rs.getString(1));    
                }
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            // Default query: Windows-subgroup types other than Windows95 and WindowsNT_Server,
            // plus the WMI types collected above. The fourth column is always NULL here.
            String servertypeqry = "select att.ATTRIBUTEID,ar.RESOURCETYPE,ar.DISPLAYNAME,NULL from  AM_ManagedResourceType ar "+
                    "inner join AM_ATTRIBUTES att on ar.RESOURCETYPE=att.RESOURCETYPE "+
                    "where ((SUBGROUP ='Windows' and ar.RESOURCETYPE not in ('Windows95','WindowsNT_Server'))"+
                    " or ar.RESOURCETYPE"+DBQueryUtil.getInPreparedStmt(wmiTypes.size())+") and att.TYPE=2";  
            String ruleid = request.getParameter("ruleid");
            String scope = (String) request.getAttribute("ruleScope");
            List<Integer> inthealthIDs = new ArrayList<>();        
            // For scope "1", the query is replaced by one whose fourth column is filled only for
            // health attributes of types already mapped to the rule. The ruleid parameter must
            // then parse as a long.
            if ("1".equalsIgnoreCase(scope)) {
                PreparedStatement ps = null;
                try {
                ps = AMConnectionPool.getPreparedStatement("select RESOURCETYPE from AM_ATTRIBUTES where ATTRIBUTEID in (select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID= ? )");
                ps.setLong(1, Long.parseLong(ruleid));
                StringBuilder sb1 = new StringBuilder();
                rs = ps.executeQuery();
                while (rs.next()) {
                    sb1.append(rs.getString(1) + ",");
                }
                String resourcetypes = sb1.toString();
                sb1 = new StringBuilder();
                String healthids = "";
                if (resourcetypes != null && resourcetypes.trim().length() > 0) {
                    String[] restypearray = resourcetypes.split(",");
                    for (String restype : restypearray) {
                        sb1.append(AMAttributesCache.getHealthId(restype) + ",");
                    }
                }
                healthids = sb1.toString();
                if (healthids != null && healthids.trim().length() > 0) {
                    healthids = healthids.substring(0, healthids.length() - 1);
                    inthealthIDs = Arrays.stream(healthids.split(",")).map(Integer::parseInt).collect(Collectors.toList());
                }
                servertypeqry = "select att.ATTRIBUTEID,ar.RESOURCETYPE,ar.DISPLAYNAME,att1.ATTRIBUTEID from AM_ManagedResourceType ar " +
                        "inner join AM_ATTRIBUTES att on ar.RESOURCETYPE=att.RESOURCETYPE " +
                        "left join AM_ATTRIBUTES att1 on att1.ATTRIBUTEID=att.ATTRIBUTEID  and att1.ATTRIBUTEID"+DBQueryUtil.getInPreparedStmt(inthealthIDs.size()) +
                        "where att.TYPE=2 and ((ar.SUBGROUP ='Windows' and ar.RESOURCETYPE not in " +
                        "('Windows95','WindowsNT_Server')) or ar.RESOURCETYPE in (select MONTYPE from WMICONFIGDETAILS))";
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
            }

            PreparedStatement ps1 = null;
            ResultSet servertypeset = null;
        try{
            ps1 = AMConnectionPool.getPreparedStatement(servertypeqry);
            // Binding must match the query chosen above: health IDs bound as ints for scope "1",
            // WMI type names bound as strings otherwise.
            if ("1".equalsIgnoreCase(scope)) {
                for (int i = 0; i < inthealthIDs.size(); i++) {
                    ps1.setInt(i + 1, (Integer) inthealthIDs.get(i));
                }
            } else {
                for (int i = 0; i < wmiTypes.size(); i++) {
                    ps1.setString(i + 1, wmiTypes.get(i));
                }
            }
                servertypeset = AMConnectionPool.executeQuery(ps1);
            while(servertypeset.next()){
                ArrayList<String> resourcetypedetails = new ArrayList<>();
                String healthid = servertypeset.getString(1);
                String reourcetype = servertypeset.getString(2);
                String diplayname = servertypeset.getString(3);
                String availrestype = servertypeset.getString(4);
                resourcetypedetails.add(diplayname);
                resourcetypedetails.add(availrestype);
                // Keys are "RESOURCETYPE#ATTRIBUTEID", so one type with several TYPE=2 attributes
                // yields several entries. The LinkedHashMap keeps result-set order.
                servertypemap.put(reourcetype+"#"+healthid,resourcetypedetails);
            }
            request.setAttribute("servertypelist", servertypemap);
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
         AMConnectionPool.closeResultSetandPrepStmt(servertypeset, ps1);       
        }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes a rule type: first all its rules through deleteEventLogRules, then the AM_RULETYPE
     * row, then the event log cache is refreshed. Returns false only when something in this method
     * throws.
     */
    public static boolean deleteLogFilerule(String eventID) {
        ResultSet rs = null;
        boolean isdeleted = false;
        Long eventIDLong = null;
        try{
        eventIDLong=Long.parseLong(eventID);
        String selQry="select RULEID from AM_GLOBALEVENTLOGRULES where RULETYPE="+eventIDLong;
        rs=AMConnectionPool.executeQueryStmt(selQry);
        StringBuilder ruleIds=new StringBuilder();
        String ruleId = "";
        while(rs.next()){
            ruleIds.append(rs.getString("RULEID")).append(",");
        }
        // With no rules for the type, only the AM_RULETYPE row is removed.
        if(ruleIds.length()!=0){
        ruleId=ruleIds.substring(0, ruleIds.length()-1);
            deleteEventLogRules(ruleId, eventID);
        }
        String eventlogquery="delete from AM_RULETYPE where RULETYPE="+eventIDLong;
        AMConnectionPool.executeUpdateStmt(eventlogquery);
          AMAttributesCache.refreshEventLogCache();
        isdeleted=true;
        }
        catch(Exception e){
            e.printStackTrace();
            return isdeleted;
        }
        finally
        {
        if(rs!=null){
        AMConnectionPool.closeStatement(rs);
        }
        }
        return isdeleted;
    }
    
        /**
         * Renames a rule type by updating its DESCRIPTION. eventID must parse as a long; any
         * exception yields false.
         */
        public static boolean editLogFileName(String eventname, String eventID) {
        PreparedStatement psQuery = null;
        boolean isedited = false;
        try{
        String update="update AM_RULETYPE set DESCRIPTION=? where RULETYPE=?";
        psQuery=AMConnectionPool.getPreparedStatement(update);
        psQuery.setString(1,eventname);
        psQuery.setLong(2,Long.parseLong(eventID));
        psQuery.executeUpdate();
        isedited=true;
        }
        catch(Exception e){
            e.printStackTrace();
            return isedited;
        }
        finally{
         AMConnectionPool.closePreparedStatement(psQuery);
        }
        return isedited;
        }
    /**
     * Sets STATUS for each listed rule of the given rule type. "disable" also deletes alerts,
     * events, dependencies and RCA mappings for the rule's attributes. Any other type rebuilds the
     * dependencies and RCA mappings.
     */
    public static boolean globalenabledisable(int status,String[] rulestosave, String ruletype, String type) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        boolean isdisabled = false;
        final String methodName="globalenabledisable";
        try{
             for(int i = 0 ; i < rulestosave.length; i++) {
                 try {
                    // Entries that fail to parse are logged and skipped, so one bad ID does not
                    // stop the remaining rules.
                    if(rulestosave[i] != null && !rulestosave[i].trim().equals("") && !rulestosave[i].trim().equalsIgnoreCase("null"))                 {
                    Long.parseLong(rulestosave[i]);
                 }
                 }catch(Exception e){
                 e.printStackTrace();
                 AMLog.debug("WinEventLog : "+methodName+" rulestosave parameter: "+rulestosave[i]+" seems incorrect. Error Message: "+e.getMessage());
                 continue;
                 }
                String update2 = "UPDATE AM_GLOBALEVENTLOGRULES SET STATUS=" + status + " WHERE RULEID=" + Long.parseLong(rulestosave[i])+" AND RULETYPE="+Long.parseLong(ruletype);
                AMConnectionPool.executeUpdateStmt(update2);

                 if (type.equals("disable")) {
                     String rulesAttrList = "-1";
                     String rulesAttrStrList = "'-1'";
                    rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID="+ Long.parseLong(rulestosave[i]));
                    while(rs.next()){
                        rulesAttrList = rulesAttrList+","+rs.getInt("ATTRIBUTEID");
                        rulesAttrStrList = rulesAttrStrList+",'"+rs.getInt("ATTRIBUTEID")+"'";
                    }

                    rs.close();

                    String deletequery1 = "delete from ALERT where CATEGORY in (" + rulesAttrStrList + ")";
                    String deletequery2 = "delete from EVENT where CATEGORY in (" + rulesAttrStrList + ")";
                    String deletequery3 = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in ("+rulesAttrList+")";
                    String deletequery4 = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in (" + rulesAttrList + ")";
                    AMConnectionPool.executeUpdateStmt(deletequery1);
                    AMConnectionPool.executeUpdateStmt(deletequery2);
                    AMConnectionPool.executeUpdateStmt(deletequery3);
                    AMConnectionPool.executeUpdateStmt(deletequery4);
                    isdisabled = true;
                 }
                 else {
                String healthattributes = "";
                HashMap<String,String> eventAttrbDetails = new HashMap<>();
                StringBuffer sb = new StringBuffer();
                sb.append("-1");
                try {
                    // Pairs each event attribute mapped to the rule with the TYPE=2 attribute of
                    // the same resource type. The map is keyed by that health ID, so if two event
                    // attributes share a resource type only the last one read is kept. Health ID
                    // 7601 stays in the map but is left out of healthattributes.
                    rs = AMConnectionPool.executeQueryStmt("SELECT attrb1.ATTRIBUTEID AS HEALTHID,attrb.ATTRIBUTEID FROM AM_EVENTLOGATTRIBUTEMAPPING map JOIN AM_ATTRIBUTES attrb ON attrb.ATTRIBUTEID=map.ATTRIBUTEID and map.RULEID="+ Long.parseLong(rulestosave[i])+" JOIN AM_ATTRIBUTES attrb1 ON attrb1.RESOURCETYPE=attrb.RESOURCETYPE and attrb1.TYPE=2");
                    while (rs.next()) {
                        eventAttrbDetails.put(rs.getString(1), rs.getString(2));
                        if (rs.getInt(1) != 7601) {
                            sb.append("," + rs.getString(1));
                        }
                    }
                    healthattributes = sb.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(rs);
                }
                String ruleScope = "0";
                rs = AMConnectionPool.executeQueryStmt("select RULESCOPE from AM_GLOBALEVENTLOGRULES where RULEID=" + Long.parseLong(rulestosave[i]));
                while (rs.next()) {
                    ruleScope = rs.getString(1);
                }
                rs.close();
                if (eventAttrbDetails.size() > 0) {
                    // Scopes 2 and 3 get no AM_ATTRIBUTESDEPENDENCY rows. They get RCA rows only
                    // for the resources listed for the rule in AM_EVENTLOGRESOURCEIDMAPPER (see
                    // line 344).
                    if (!"2".equals(ruleScope) && !"3".equals(ruleScope)) {
                        try {
                            Iterator<String> itr = eventAttrbDetails.keySet().iterator();
                            ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(?,?)");
                            while (itr.hasNext()) {
                                String key = itr.next();
                                ps.setInt(1, Integer.parseInt(key));
                                ps.setInt(2, Integer.parseInt(eventAttrbDetails.get(key)));
                                ps.addBatch();
                            }
                            ps.executeBatch();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                if(ps != null) {
                                    ps.close();
                                }
                                ps = null;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    List<String> queries = new ArrayList<>();
                    try {
                        // RCA rows are written only when this is not the admin server, but the
                        // cache refresh below runs either way.
                        if (!EnterpriseUtil.isAdminServer()) {
                            // healthattributes always starts with "-1", so this parse never sees
                            // an empty string. For example, "-1,501,502" becomes "-1, 501, 502"
                            // inside the IN clause.
                            List<Integer> inthealthIDs = Arrays.stream(healthattributes.split(",")).map(Integer::parseInt).collect(Collectors.toList());
                            String parsedhealthIds = inthealthIDs.toString().substring(1, inthealthIDs.toString().length() - 1);
                            // The default scope covers every resource of the matched types, plus
                            // VMs whose guest OS contains "Windows".
                            String forresidqry = "(select AM_ManagedObject.RESOURCEID,ATTRIBUTEID from AM_ATTRIBUTES "
                                    + " inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE"
                                    + " where  AM_ATTRIBUTES.ATTRIBUTEID in(" + parsedhealthIds + "))"
                                    + " union (select mo.RESOURCEID as RESOURCEID,att.ATTRIBUTEID as ATTRIBUTEID from "
                                    + " AM_ManagedObject as mo,AM_VM_GUESTOSMAPPING as vmos, AM_ATTRIBUTES as att"
                                    + " where  mo.RESOURCEID=vmos.RESID and vmos.GUESTOS like '%Windows%' and mo.TYPE=att.RESOURCETYPE and att.TYPE=2)";
                            if("2".equals(ruleScope) || "3".equals(ruleScope)) {
                                forresidqry = "select ae.RESOURCEID,att.ATTRIBUTEID from AM_EVENTLOGRESOURCEIDMAPPER ae "+
                                        "inner join  AM_ManagedObject am on am.RESOURCEID=ae.RESOURCEID " +
                                        "inner join AM_ATTRIBUTES att on att.RESOURCETYPE=am.TYPE " +
                                        "where att.TYPE=2 and ae.RULEID="+Long.parseLong(rulestosave[i]);
                            }
                            rs = AMConnectionPool.executeQueryStmt(forresidqry);
                            while (rs.next()) {
                                int resourceId = rs.getInt("RESOURCEID");
                                String healthID = rs.getString("ATTRIBUTEID");
                                // Each RCA row maps a resource to itself. The parent is its health
                                // attribute and the child is the rule's event attribute for that
                                // resource type.
                                queries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceId + "," + Long.parseLong(healthID) + "," + resourceId + "," + Long.parseLong(eventAttrbDetails.get(healthID)) + ")");
                            }
                            AMBatchStmtExecutor.executeBatchList(queries);
                        }
                        AMAttributesCache.refreshEventLogCache();
                        } catch (SQLException e) {
                            AMLog.debug((Exception) e);
                            // Follows the chain of SQLExceptions so that every linked failure is
                            // logged, not just the first.
                            for (SQLException exception = e; exception.getNextException() != null; exception = exception.getNextException()) {
                                AMLog.debug((Exception) exception.getNextException());
                            }
                            AMLog.debug("error message" + e.getMessage());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSet(rs);
                        }
                    }
                // Set after the enable branch even when the inner blocks only logged an error.
                isdisabled = true;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
            return isdisabled;
        }
        finally
        {
            if(rs!=null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        return isdisabled;
    }
}
