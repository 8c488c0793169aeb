/*
 * Runs start, stop and restart operations on Docker containers and reports the outcome. Each entry
 * point first builds a map from Docker resource id to a list of container Properties with
 * getContainerList, which runs one or two SQL queries and folds their rows through
 * getContainerDetailsFromResultSet. executeActions then walks that map, loads each Docker host's
 * connection arguments once and calls DockerUtil.doAction for each container. The action-id
 * overloads of triggerAction read the configured action's settings from VMUtil.getActionDetails,
 * and the scheduled overload turns the outcome into HTML and mails it.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.vserver.VMUtil;
import com.calvodex.eum.docker.datacollection.DockerUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class DockerActionUtil {

        /**
         * Action type codes matched against element 3 of the action details: 850 maps to START,
         * 851 to STOP, and any other value, including 852, is run as RESTART.
         */
        public static final int CONTAINER_START_ACTION = 850;
        public static final int CONTAINER_STOP_ACTION = 851;
        public static final int CONTAINER_RESTART_ACTION = 852;
        /**
         * Selection types matched against element 1 of the action details and passed to
         * getContainerList: 7 selects containers under the Docker monitors that are children of
         * the target id, and 8 selects every container of one Docker host. Any other value, such
         * as 9, treats the target id as a single container.
         */
        public static final int CONTAINERS_FROM_MG = 7;
        public static final int CONTAINERS_FROM_DOCKER = 8;
        public static final int CONTAINER_SPECIFIC = 9;
        /**
         * Localized status labels resolved once at class load; they fill the first slot of each
         * two-element state array that executeActions records.
         */
        public static final String CHANGEACTION_SUCCESS = FormatUtil.getString("am.vm.esxaction.success");
        public static final String CHANGEACTION_FAIL = FormatUtil.getString("am.vm.esxaction.failure");

    /**
     * Test run of a configured action. A test mail built from elements 4 and 5 of the action
     * details is sent only when the action id joins to an action profile, and the returned map
     * then also carries that profile's NAME under Action_Name. The success entry is the string
     * true or false.
     */
    public static HashMap triggerAction(int actionID) {
        HashMap<String, String> returnMap = new HashMap<>();
        boolean success = false;
        String queryForAction = "";
        String message = FormatUtil.getString("am.vm.testaction.failure");
        
        queryForAction = "Select AM_ACTIONPROFILE.NAME from AM_ACTIONPROFILE ,AM_JREACTIONS where AM_JREACTIONS.EMAIL_ACTION_ID=AM_ACTIONPROFILE.ID and AM_JREACTIONS.ID="+actionID;
        ArrayList<ArrayList> list = DBUtil.getRows(queryForAction);

        AMLog.debug("DockerActionUtil triggerAction  queryForAction::" + queryForAction + " :: Action list "+list);
        if (!list.isEmpty()) {
            String[] actionDetails = VMUtil.getActionDetails(actionID);

            VMUtil.sendTestEmail(actionDetails[4], actionDetails[5] + " [ " + actionID +" ]");
            success = true;
            message = FormatUtil.getString("am.vm.testaction.success");
            returnMap.put("Action_Name", list.get(0).get(0).toString());
        }

        returnMap.put("success" , ""+success);
        returnMap.put("message" , message);
        return returnMap;
    }

    /**
     * With no parent id, getContainerList expects resIds to be a single numeric container id and
     * looks up its Docker host itself.
     */
    public static HashMap triggerAction(String resIds, String action) {
        return triggerAction(resIds, action, "");
    }

    /**
     * Selection type 0 means that a blank resIds makes parentId be treated as a container id. The
     * map returned is the two-entry map of executeActions, holding ResultToClient and
     * availabilityResult.
     */
    public static HashMap triggerAction(String resIds, String action, String parentId) {
        HashMap<String, ArrayList> dockerVsContainers = null;

        dockerVsContainers = getContainerList(parentId,resIds,0);
        AMLog.debug("DockerActionUtil triggerAction  dockerVsContainers::" + dockerVsContainers +" action "+action);
        HashMap<String, String[]> vmsResults = executeActions(dockerVsContainers, action);
        AMLog.debug("DockerActionUtil triggerAction  vmsResults::" + vmsResults);
        return vmsResults;
    }

    /**
     * Scheduled run of a configured action. It returns false if resolving, running or rendering
     * fails, or if the mail fails, but a mail is attempted in either case, with an empty HTML body
     * when the first stage failed. The action details are parsed before any try block, so a
     * non-numeric timeout, selection type or action type throws to the caller.
     */
    public static boolean triggerAction(int actionID ,Hashtable additionalInfo)  {
        boolean status = true;
        String[] actionDetails = VMUtil.getActionDetails(actionID);
        long timeOut = new Long(actionDetails[0]).longValue()*1000;
        int containerSelectionType = new Integer(actionDetails[1]).intValue();
        String  targetResourceId = actionDetails[2];
        Integer actionType = new Integer(actionDetails[3]);

        String resultHtmlFormat = "";
        try{
            HashMap dockerVsContainers = getContainerList(targetResourceId, "", containerSelectionType);
            AMLog.debug("DockerActionUtil triggerAction  dockerVsContainers::" + dockerVsContainers +" actionType "+actionType);
            String actionName = actionDetails[5];
            // Example: action type 851 gives STOP. executeActions compares actions without regard
            // to case, so upper case here still matches its Start and Stop checks.
            String action = CONTAINER_START_ACTION == actionType ? "START" : CONTAINER_STOP_ACTION == actionType ? "STOP":"RESTART";
            HashMap returnedOutput = executeActions(dockerVsContainers, action);
            // Only the per-container results keyed by display name are rendered;
            // availabilityResult is not used on this path.
            HashMap vmsResults = (HashMap)returnedOutput.get("ResultToClient");
            AMLog.debug("DockerActionUtil triggerAction  vmsResults::" + vmsResults);
            resultHtmlFormat = VMUtil.buildHtmlResult(actionName, actionType+"", dockerVsContainers, vmsResults, true);
            AMLog.debug("DockerActionUtil triggerAction  resultHtmlFormat::"+resultHtmlFormat);
        }catch(Exception e){
            e.printStackTrace();
            status = false;
        }

        try{
            // Caller-supplied mail info receives the HTML and metadata. initiatedBy is set to
            // Container Action, a module name that EmailAuditCategory maps to ACTION_EMAIL.
            if(additionalInfo != null){
                additionalInfo.put("htmlMess", resultHtmlFormat);
                additionalInfo.put("initiatedBy", "Container Action");
                additionalInfo.put("actionName", actionDetails[5]+" [ "+actionID+" ]");
                VMUtil.sendEMail(additionalInfo);
            }else{
                VMUtil.sendEMail(actionID,resultHtmlFormat);
            }
        }catch(Exception e){
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 
     * @param parentId Docker ResId
     * @param childIds Docker Container ResId
     * @param containerSelectionType Type of Container Selection
     * @return Key - Docker ResId, Value - ArrayList of container Properties
     */
    public static HashMap<String, ArrayList> getContainerList(String parentId,String childIds, int containerSelectionType) {
        HashMap allChildIDDetailsMap = new HashMap();
        HashMap dockerVsContainerMap = new HashMap();
        String query = "";
        ResultSet set = null;
        // Child ids with a parent id report each listed id under that parent, while child ids
        // alone must parse as one Long whose Docker parent is found by subquery; otherwise the
        // selection type decides. Every branch selects the same four columns for
        // getContainerDetailsFromResultSet. A non-numeric id throws NumberFormatException here,
        // outside the try block.
        if (childIds !=null && !childIds.trim().equals("")) {
            if(parentId != null && !parentId.trim().equals("")){
                query = "select RESOURCENAME,DISPLAYNAME,RESOURCEID,'"+Long.valueOf(parentId)+"' as PARENTID from AM_ManagedObject where RESOURCEID in ("+AMSecurityUtil.getLongArrayasString(childIds)+")";
            }else{
                Long childID = Long.valueOf(childIds);// No I18N
                query = "select RESOURCENAME,DISPLAYNAME,RESOURCEID,(select RESOURCEID from AM_ManagedObject, AM_PARENTCHILDMAPPER where CHILDID ="+childID+" and PARENTID=RESOURCEID and TYPE='Docker') as PARENTID from AM_ManagedObject where RESOURCEID="+childID;
            }
        }else if(containerSelectionType == CONTAINERS_FROM_DOCKER){
            query = "select RESOURCENAME,DISPLAYNAME,RESOURCEID,PARENTID from AM_ManagedObject join AM_PARENTCHILDMAPPER on CHILDID=RESOURCEID where PARENTID="+Long.valueOf(parentId)+" and TYPE='Docker Container'"; // No I18N
        }else if(containerSelectionType == CONTAINERS_FROM_MG){
            query = "select RESOURCENAME,DISPLAYNAME,RESOURCEID,PARENTID from AM_PARENTCHILDMAPPER join AM_ManagedObject on RESOURCEID=CHILDID and PARENTID in (select RESOURCEID from AM_ManagedObject, AM_PARENTCHILDMAPPER where PARENTID="+Long.valueOf(parentId)+" and CHILDID=RESOURCEID and TYPE='Docker')"; // No I18N
        }else{
            Long parentID = Long.valueOf(parentId);// No I18N
            query = "select RESOURCENAME,DISPLAYNAME,RESOURCEID,(select RESOURCEID from AM_ManagedObject, AM_PARENTCHILDMAPPER where CHILDID ="+parentID+" and PARENTID=RESOURCEID and TYPE='Docker') as PARENTID from AM_ManagedObject where RESOURCEID ="+parentID;
        }

        try {
            AMLog.debug("DockerActionUtil getContainerList query::" + query);
            // A query failure is printed and leaves the map as built so far; the finally block
            // closes the statement in either case.
            set = AMConnectionPool.executeQueryStmt(query);
            allChildIDDetailsMap = getContainerDetailsFromResultSet(set, dockerVsContainerMap,allChildIDDetailsMap);


        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
        }
        // For selection type 7, a second pass adds those matching child monitors of type Docker
        // Container whose parent is a Docker host. Because dockerVsContainerMap persists across
        // both passes, a container already added under the same host by the first query is
        // skipped.
        if(containerSelectionType == CONTAINERS_FROM_MG){
            Vector allchildIds = DBUtil.getChildMonitorsMatchingType(parentId, "Docker Container");
            if(allchildIds != null && !allchildIds.isEmpty()){
                query = "select RESOURCENAME,DISPLAYNAME,RESOURCEID,PARENTID from AM_PARENTCHILDMAPPER join AM_ManagedObject on RESOURCEID=CHILDID and PARENTID in (select RESOURCEID from AM_ManagedObject, AM_PARENTCHILDMAPPER where "+DBUtil.getCondition("CHILDID",allchildIds)+" and PARENTID=RESOURCEID and TYPE='Docker') and "+DBUtil.getCondition("RESOURCEID",allchildIds); // No I18N
                AMLog.debug("DockerActionUtil getContainerList : Get all Dockers Containers associated to the MG query::" + query);
                try {
                    set = AMConnectionPool.executeQueryStmt(query);
                    allChildIDDetailsMap = getContainerDetailsFromResultSet(set, dockerVsContainerMap,allChildIDDetailsMap);

                } catch (Exception exp) {
                    exp.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(set);
                }
            }
        }
        AMLog.debug("DockerActionUtil getContainerList allChildIDDetailsMap ::" + allChildIDDetailsMap);
        return allChildIDDetailsMap;
    }
        /**
         * 
         * @param dockerVsContainers HashMap<String: <ArrayList<Properties>>  Key - Docker ResId, Value - ArrayList contains Connected Docker Containers
         * @param action
         * @return 
         */
        public static HashMap executeActions(HashMap dockerVsContainers,String action)
        {
                // Both result maps are placed in toReturn before any work, so callers always get
                // both keys, empty if nothing ran. ResultToClient maps container display name to
                // {status label, message}, and availabilityResult maps container resource id to 0
                // or 1.
                HashMap<String,HashMap>    toReturn              = new HashMap<>();
                HashMap<String, String[]> vmsResults             = new HashMap<>();
                HashMap<String, Long>       availabilityResult   = new HashMap<>();
                toReturn.put("ResultToClient",vmsResults);
                toReturn.put("availabilityResult",availabilityResult);

                // Availability recorded on success is 0 only for Stop, in any case, and 1 for
                // Start and Restart.
                long availability = "Stop".equalsIgnoreCase(action) ? 0 : 1;
                AMLog.debug("DockerActionUtil executeActions "+action+" called for ::"+dockerVsContainers);
                if(!dockerVsContainers.isEmpty())
                {
                    Iterator      dockers  = dockerVsContainers.keySet().iterator();
                    Hashtable                            props = null;
                    try {
                        // getArgsasProps is looked up by reflection once for all hosts and invoked
                        // statically. If the class or method is not found, the outer catch ends
                        // the run with both maps empty.
                        Class newMonitorUtil = Class.forName("com.adventnet.appmanager.server.framework.NewMonitorUtil");
                        java.lang.reflect.Method method = newMonitorUtil.getDeclaredMethod("getArgsasProps", new Class[]{String.class, String.class});
                        method.setAccessible(true);
                        while(dockers.hasNext())
                        {
                            // Each host runs in its own try, so an exception for one host skips
                            // only that host's containers. A null or non-numeric key, as from a
                            // container whose Docker parent was not found, is one such case.
                            try {
                                String parentResId = (String)dockers.next();
                                if(parentResId == null || !parentResId.matches("\\d+")){
                                    throw new IllegalArgumentException("Invalid parentResId");
                                }
                                props = new Hashtable();
                                // Host connection arguments are loaded per Docker resource id.
                                // Proxy settings derived from the HostName argument are then
                                // merged in, replacing same-named keys, and this combined table is
                                // passed to every container action on that host.
                                Properties argsProps = (Properties) method.invoke(null, "Docker", parentResId);
                                props.putAll(argsProps);
                                ArrayList    containerList     = (ArrayList)dockerVsContainers.get(parentResId);
                                Iterator     containers        = containerList.iterator();
                                Properties     containerProps    = null;
                                Properties properties = new Properties();
                                ProxyUtil.constructProxyProperties(String.valueOf(props.get("HostName")),properties);
                                props.putAll(properties);
                                while(containers.hasNext())
                                {
                                    containerProps = (Properties)containers.next();
                                    String result = DockerUtil.doAction(containerProps.getProperty("CONTAINERID"), props,action);
                                    AMLog.debug("DockerActionUtil executeActions : ContainerId "+containerProps.getProperty("CONTAINERID")+" action "+action+" result ::"+result);
                                    String[] state = null;
                                    // Example: a Stop reported as done stores
                                    // {CHANGEACTION_SUCCESS, stop-success text} and availability
                                    // 0. An unchanged result reports success without touching
                                    // availability, and a result matching none of the three
                                    // strings stores a null state.
                                    if("SUCESSS".equals(result)) {
                                        state       = new String[]{CHANGEACTION_SUCCESS,"Start".equalsIgnoreCase(action) ? FormatUtil.getString("am.vm.startaction.success") : "Stop".equalsIgnoreCase(action) ? FormatUtil.getString("am.vm.stopaction.success") :FormatUtil.getString("am.vm.restartaction.success")};
                                        availabilityResult.put(containerProps.getProperty("RESOURCEID"), availability);
                                    }else if("UNCHANGED".equals(result)) {
                                        state       = new String[]{CHANGEACTION_SUCCESS,"Start".equalsIgnoreCase(action) ? FormatUtil.getString("am.vm.action.alreadystarted") : "Stop".equalsIgnoreCase(action) ? FormatUtil.getString("am.vm.action.alreadystoped") :FormatUtil.getString("am.vm.action.alreadystarted")};
                                    }else if("FAILED".equals(result)) {
                                        state       = new String[]{CHANGEACTION_FAIL,"Start".equalsIgnoreCase(action) ? FormatUtil.getString("am.vm.startaction.failure") : "Stop".equalsIgnoreCase(action) ? FormatUtil.getString("am.vm.stopaction.failure") :FormatUtil.getString("am.vm.restartaction.failure")};
                                    }
                                    // Results are keyed by display name, so two containers sharing
                                    // a display name across hosts keep only the last one's state.
                                    vmsResults.put(containerProps.getProperty("DISPLAYNAME"),state);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return toReturn;
        }

    public static HashMap getContainerDetailsFromResultSet(ResultSet set, HashMap<String, ArrayList> dockerVsContainerMap)  {
        return getContainerDetailsFromResultSet(set, dockerVsContainerMap, null);
    }
    /**
     * Folds rows of RESOURCENAME, DISPLAYNAME, RESOURCEID and PARENTID into the given result map,
     * or into a new one when it is null, and returns it. dockerVsContainerMap is a caller-owned
     * index of container names already added per parent, so a row whose RESOURCENAME is already
     * listed under its PARENTID is skipped. A null PARENTID becomes a null key, and a read error
     * returns what was collected so far.
     */
    public static HashMap getContainerDetailsFromResultSet(ResultSet set, HashMap<String, ArrayList> dockerVsContainerMap, HashMap allChildIDDetailsMap) {
            HashMap<String, ArrayList> dockerVsContainers = allChildIDDetailsMap != null ? allChildIDDetailsMap : new HashMap<>();
            try {
                while (set.next()) {
                    String resourceName = set.getString("RESOURCENAME");  // No I18N
                    String parentResId = set.getString("PARENTID");  // No I18N
                    ArrayList<String> containerList = dockerVsContainerMap.containsKey(parentResId) ? dockerVsContainerMap.get(parentResId) : new ArrayList<>();
                    if(!containerList.contains(resourceName)){
                        Properties containerProps = new Properties();
                        containerProps.setProperty("CONTAINERID", resourceName);  // No I18N
                        containerProps.setProperty("DISPLAYNAME",set.getString("DISPLAYNAME"));  // No I18N
                        containerProps.setProperty("RESOURCEID",set.getString("RESOURCEID"));  // No I18N
                        ArrayList<Properties> containerListWithDetails = dockerVsContainers.containsKey(parentResId) ? dockerVsContainers.get(parentResId) : new ArrayList<>();
                        containerListWithDetails.add(containerProps);
                        containerList.add(resourceName);
                        dockerVsContainerMap.put(parentResId,containerList);
                        dockerVsContainers.put(parentResId, containerListWithDetails);
                    } 
                }
               
            }catch(Exception e){
                e.printStackTrace();
            }
            return dockerVsContainers;
    }
    /**
     * Lists a configured action's target containers for display, each as its display name followed
     * by its Docker host's display name in parentheses, for example web(host1). The bare container
     * name is used when the host name is blank. Duplicate labels are dropped, and null is returned
     * when no containers are found.
     */
    public static ArrayList<String> getContainerListForTestAction(int actionId){
        String[] actionDetails = VMUtil.getActionDetails(actionId);
        ArrayList toReturn = null;
        long timeOut = new Long(actionDetails[0]).longValue()*1000;
        int containerSelectionType = new Integer(actionDetails[1]).intValue();
        String  targetResourceId = actionDetails[2];
        HashMap dockerVsContainers = getContainerList(targetResourceId, "", containerSelectionType);
        try{
            if(!dockerVsContainers.isEmpty())
            {
                toReturn = new ArrayList<>();
                Iterator      dockers  = dockerVsContainers.keySet().iterator();
                while(dockers.hasNext()) {
                    String parentResId = (String)dockers.next();
                    String parentDisplayName = DBUtil.getDisplaynameforResourceID(parentResId, false);
                    ArrayList    containerList     = (ArrayList)dockerVsContainers.get(parentResId);
                    Iterator     containers        = containerList.iterator();
                    Properties     containerProps    = null;
                    while(containers.hasNext()) {
                        containerProps = (Properties)containers.next();
                        String containerWithDockerName = containerProps.getProperty("DISPLAYNAME");
                        containerWithDockerName = parentDisplayName != null && !parentDisplayName.trim().equals("") ? containerWithDockerName+"("+parentDisplayName+")" :containerWithDockerName;
                        if(!toReturn.contains(containerWithDockerName)){
                            toReturn.add(containerWithDockerName);
                        }
                    }
                }
                
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        AMLog.debug("DockerActionUtil getContainerListForTestAction : ContainerList "+toReturn);
        return toReturn;
            
    }
    
}
