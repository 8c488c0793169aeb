package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.dbcache.MOGraphCache;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.VMReportUtilities;
import com.me.apm.server.audit.AuditUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class AMScriptDataCollector implements AMMonitorInf
{
    public static HashMap displayNameMap;
    protected long collectiontime = -1L;
    protected AMThresholdApplier thresholdobj = null;
    private String availStatus = "-1";
    private String rcaMessage = "";
    private boolean monitorVMs = true;
	public static HashMap availabilityKeys;
	public static HashMap healthKeys;
    public Properties attriValueProp = new Properties();

    private void applyMonitorGroupAssociations(Map<String, List<Integer>> mgPendingMap, int parentId,
            String childMonitorType, String parentMonitorType) {
        if (mgPendingMap == null || mgPendingMap.isEmpty()) {
            return;
        }
        AMLog.info("AMScriptDataCollector::applyMonitorGroupAssociations::Processing " + mgPendingMap.size()
                + " Monitor Group(s) " + mgPendingMap.keySet() + " for parent ID " + parentId);
        Collection<String> mgResourceNames = new HashSet<String>();
        for (String resourceName : mgPendingMap.keySet()) {
            mgResourceNames.add(deriveMGResourceName(resourceName, parentMonitorType));
        }
        Map<String, Long> mgNameToId = MGUtil.fetchMGIdsByNames(mgResourceNames);
        AuditUtil auditUtil = new AuditUtil();
        MOGraphCache cache = MOGraphCache.getInstance();
        cache.ensureInitialized();
        for (Map.Entry<String, List<Integer>> entry : mgPendingMap.entrySet()) {
            List<Integer> resourceIds = entry.getValue();
            String resourceName = entry.getKey();
            String mgResourceName = deriveMGResourceName(resourceName, parentMonitorType);
            String mgDisplayName = deriveMGDisplayName(resourceName, parentMonitorType);
            try {
                // The lookup key must be derived the same way as the names passed to
                // fetchMGIdsByNames above, or every group would look missing and be created again.
                Long mgId = mgNameToId.get(mgResourceName);
                // A group not found by resource name is created here, so a later pass for the same
                // key finds it by name and only associates monitors.
                if (mgId == null) {
                    String mgDescription = FormatUtil.getString("am.mo.description.auto.created.mg") + resourceName;
                    AMManagedObject mgObject = MGUtil.createManagedApplication(mgDisplayName, mgResourceName, mgDescription, "", null, null, false, 1);
                    // A failed creation skips only this group; the other pending groups are still
                    // processed.
                    if (mgObject == null) {
                        AMLog.debug("AMScriptDataCollector::applyMonitorGroupAssociations::Failed to create Monitor Group '" + mgDisplayName + "' for parent ID " + parentId);
                        continue;
                    }
                    mgId = (long) mgObject.getRESOURCEID();
                    AMLog.info("AMScriptDataCollector::applyMonitorGroupAssociations::Created Monitor Group '" + mgDisplayName + "' (ID=" + mgId + ") for parent ID " + parentId);
                    // Audit failures are logged and swallowed so they never undo a group that was
                    // already created.
                    try {
                        String auditMsg = FormatUtil.getString("am.audit.mg.auto.created", new String[]{mgDisplayName + "(" + mgId + ")"});
                        auditUtil.insertIntoAuditForMG("System User", "-", childMonitorType, mgId, 349, auditMsg);
                    } catch (Exception auditEx) {
                        AMLog.debug("AMScriptDataCollector::applyMonitorGroupAssociations::Audit log failed for MG creation '" + mgDisplayName + "'::Error - " + auditEx.getMessage());
                    }
                }
                Vector<String> toAssociate = new Vector<String>();
                if (cache.isInitialized()) {
                    Set<Long> existing = new HashSet<Long>();
                    for (long id : cache.getDirectMonitorIds(mgId)) {
                        // The cache returns primitive ids, so they are boxed into a set and each
                        // child id is widened to long before lookup; comparing Integer against
                        // Long keys would never match.
                        existing.add(id);
                    }
                    for (Integer childId : resourceIds) {
                        if (!existing.contains((long) childId)) {
                            toAssociate.add(String.valueOf(childId));
                        }
                    }
                } else {
                    // Without the graph cache each child is checked against the database one at a
                    // time, so this path costs one query per child.
                    for (Integer childId : resourceIds) {
                        Long childResourceId = AMSecurityUtil.parseLong(String.valueOf(childId), false);
                        if (childResourceId != null && !DBUtil.isParentChildMapped(mgId, childResourceId)) {
                            toAssociate.add(String.valueOf(childId));
                        }
                    }
                }
                // Nothing new to associate, so no association call and no audit entry are made for
                // this group.
                if (toAssociate.isEmpty()) {
                    continue;
                }
                MGUtil.associateMonitor(mgId.intValue(), toAssociate, true, true);
                AMLog.info("AMScriptDataCollector::applyMonitorGroupAssociations::Associated " + toAssociate.size() + " new monitor(s) to Monitor Group '" + mgDisplayName + "' (ID=" + mgId + ") for parent ID " + parentId);
                try {
                    String auditMsg = FormatUtil.getString("am.audit.mg.auto.associated", new String[]{String.valueOf(toAssociate.size()), mgDisplayName});
                    auditUtil.insertIntoAuditForMG("System User", "-", childMonitorType, mgId, 349, auditMsg);
                } catch (Exception auditEx) {
                    AMLog.debug("AMScriptDataCollector::applyMonitorGroupAssociations::Audit log failed for MG association '" + mgDisplayName + "'::Error - " + auditEx.getMessage());
                }
            } catch (Exception e) {
                AMLog.debug("AMScriptDataCollector::applyMonitorGroupAssociations::Error processing Monitor Group '" + mgDisplayName + "' for parent ID " + parentId + "::Error - " + e.getMessage());
            }
        }
    }

    /**
     * Derives the Monitor Group resource name from the key used in mgPendingMap.
     * For parent type MicrosoftAzure, a key containing '#' is reduced to
     *   FirstSegment_SecondSegment (resource group and subscription id).
     * Afterwards every character other than letters, digits, '.', '-', '_' and space is removed.
     *
     * @param mgName               The key used in mgPendingMap
     * @param parentMonitorType    The parent monitor type
     * @return The derived MG resource name
     */
    private String deriveMGResourceName(String mgName, String parentMonitorType) {
        try {
            if ("MicrosoftAzure".equalsIgnoreCase(parentMonitorType)) {
                if (mgName.contains("#")) {
                    int firstHash = mgName.indexOf('#');
                    // With no second '#', everything after the first '#' is used. For
                    // "rg1#sub9#vmA" the name becomes "rg1_sub9" before the character filter.
                    int secondHash = mgName.indexOf('#', firstHash + 1);
                    String resourceGroup = mgName.substring(0, firstHash);
                    String subscriptionId = (secondHash >= 0)
                            ? mgName.substring(firstHash + 1, secondHash)
                            : mgName.substring(firstHash + 1);
                    mgName = resourceGroup + "_" + subscriptionId;
                }
            }
            // Keeps Unicode letters and digits, '.', '-', '_' and space. For "rg(1)_sub" the
            // result is "rg1_sub".
            mgName = mgName.replaceAll("[^\\p{L}\\p{N}.\\-_ ]", "");
        } catch (Exception e) {
            AMLog.debug("AMScriptDataCollector::deriveMGResourceName::Failed to derive resource name from '" + mgName + "'::Error - " + e.getMessage());
        }
        return mgName;
    }

    /**
     * Derives the display name for a Monitor Group.
     * For parent type MicrosoftAzure, a key containing '#' becomes the resource group joined by '_'
     * with the text after the second '#' (or after the first, if there is only one).
     * The result is trimmed to the allowed display name length.
     *
     * @param rawKey               Raw MG key from mgPendingMap
     * @param parentMonitorType    Parent monitor type
     * @return Display name
     */
    private String deriveMGDisplayName(String rawKey, String parentMonitorType) {
        try {
            if ("MicrosoftAzure".equalsIgnoreCase(parentMonitorType)) {
                int firstHash = rawKey.indexOf('#');
                if (firstHash >= 0) {
                    int secondHash = rawKey.indexOf('#', firstHash + 1);
                    String resourceGroup = rawKey.substring(0, firstHash);
                    // Unlike the resource name, the display name uses the text after the second
                    // '#'. For "rg1#sub9#vmA" it becomes "rg1_vmA".
                    String azureParentResourceName = (secondHash >= 0)
                            ? rawKey.substring(secondHash + 1)
                            : rawKey.substring(firstHash + 1);
                    String displayName = resourceGroup + "_" + azureParentResourceName;
                    return trimMGDisplayName(displayName);
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMScriptDataCollector::deriveMGDisplayName::Failed to derive display name from '" + rawKey + "'::Error - " + e.getMessage());
        }
        return trimMGDisplayName(rawKey);
    }

    /**
     * Trims a Monitor Group display name to at most 100 characters, ending with "..." when cut.
     *
     * @param mgResourceName    The Monitor Group resource name
     * @return The trimmed Monitor Group display name, or the original name if valid
     */
    private String trimMGDisplayName(String mgResourceName) {

        if (mgResourceName.length() <= 100) {
            return mgResourceName;
        }
        // 97 characters plus "..." gives exactly 100. A 150-character name keeps its first 97
        // characters.
        return mgResourceName.substring(0, 97) + "...";
    }

    /**
     * Matches by name and type only, ignoring case, with no parent check.
     */
    private int getChildMonitorResourceId(String childresourcename, String childresourcetype, int parentid, String newDisplayname) {
        return getChildMonitorResourceId(childresourcename, childresourcetype, parentid, newDisplayname, null, false);

    }

    private int getChildMonitorResourceId(String childresourcename, String childresourcetype, int parentid, String newDisplayname, Properties argsprops, boolean isConfMonitor) {
        ResultSet checkmonitorset = null;
        PreparedStatement ps = null;
        int childId = -1;
        boolean checkIfExist = false;
        boolean uniqueExist = false;
        try {
            // Only configuration monitors whose type defines unique parameters are matched through
            // those parameters; others fall back to a name match.
            if(isConfMonitor && null !=argsprops){
                ArrayList uniqueParams = ConfMonitorConfiguration.getInstance().getUniqueParams(childresourcetype);
                if(null !=uniqueParams && !uniqueParams.isEmpty()) {
                    uniqueExist = true;
                }
            }
            if(uniqueExist) {
                checkIfExist = NewMonitorUtil.checkIfMonitorAlreadyExists(argsprops, childresourcetype, false, true, parentid, false);
                if (checkIfExist) {
                    // checkIfMonitorAlreadyExists is expected to put the matched id into argsprops
                    // as EXISTING-RESID; a missing value throws here and the method returns -1.
                    childId = Integer.parseInt(argsprops.getProperty("EXISTING-RESID"));
                }

            }else if (isConfMonitor) {
                // Configuration monitors without unique parameters match only children already
                // mapped under this parent, by exact name and type.
                String checkquery ="select RESOURCEID from AM_ManagedObject join AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID" +
                        " and AM_PARENTCHILDMAPPER.PARENTID=? and RESOURCENAME=? and TYPE=?";
                ps = AMConnectionPool.getPreparedStatement(checkquery);
                ps.setInt(1, parentid);
                ps.setString(2, childresourcename);
                ps.setString(3, childresourcetype);

                checkmonitorset = ps.executeQuery();
                if (checkmonitorset.next())  {// If child already associated with the parent
                    childId = checkmonitorset.getInt("RESOURCEID");
                    AMLog.info("AMScriptDataCollector :: Parent ResourceID  : " + parentid + " and Existing Child Monitor ResourceID is : " + childId);
                }
            } else {

                // Non-configuration children match by name ignoring case and by type, across all
                // parents.
                String checkquery = "select RESOURCEID from AM_ManagedObject  where Upper(RESOURCENAME)=? and TYPE=?";
                ps = AMConnectionPool.getConnection().prepareStatement(checkquery);
                ps.setString(1, childresourcename.toUpperCase());
                ps.setString(2, childresourcetype);

                checkmonitorset = ps.executeQuery();
                if (checkmonitorset.next()) {
                    childId = checkmonitorset.getInt(1);
                }
            }

            if(childId != -1)
            {
                // The display name is loaded into the shared static cache the first time this
                // child is seen. If displayNameMap itself is null, loadDisplayName fails, prints
                // the error and the rename step is skipped.
                if(displayNameMap == null || displayNameMap.get(childId) == null)
                {
                    loadDisplayName(childId, newDisplayname);
                }
                // Changing displayname
                if(displayNameMap != null && displayNameMap.get(childId) != null)
                {
                    String oldDisplayName = (String)displayNameMap.get(childId);

                    // A rename writes to the database and then reloads the cache so later calls
                    // compare against the stored value.
                    if(!oldDisplayName.equals(newDisplayname))
                    {
                        changeDisplayName(childId,newDisplayname);
                        loadDisplayName(childId,newDisplayname);
                    }
                }

                int isStarted = DBUtil.getDCStarted(childId);
                // A DC-started state of 5 skips the availability update.
                if(isStarted != 5){

                    // Unmanaged children are skipped when VMs are monitored or the child is under
                    // maintenance.
                    boolean isVMUnderLifecycle = DBUtil.isUnManaged(String.valueOf(childId))
                            && (monitorVMs || DataCollectionControllerUtil.underMaintenance(childId));
                    if(! isVMUnderLifecycle ) {
                        updatechildAvailability(childresourcetype, String.valueOf(childId));
                    }
                }
                // Pending attribute values are written to this child once and then cleared, so
                // they cannot be applied to the next child.
                if(!attriValueProp.isEmpty()){
                    NewMonitorUtil.insertChildAttributes(attriValueProp, childId);
                    attriValueProp.clear();
                }
                if("VirtualMachine".equals(childresourcetype)) {
                    associateVMforVC(parentid, childId);
                }
            }
        }
        catch(Exception exc)
        {
            // On error, the id found so far is returned, which may be -1 or a valid id whose
            // follow-up steps did not run.
            exc.printStackTrace();
            return childId;
        }
        finally {
            AMConnectionPool.closeStatement(checkmonitorset);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return childId;
    }

    private void loadDisplayName(int childId, String displayName)
    {
        ResultSet rs = null;
        try
        {
            String query = "select DISPLAYNAME from AM_ManagedObject where resourceid="+childId;
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next())
            {
                // Keyed by Integer childId. Lookups must use the same boxed type.
                displayNameMap.put(childId, rs.getString(1));
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return;
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
    }
    public String getAvailabilityId(String resourcetype)
    {
        // availabilityKeys and healthKeys are static and shared. A type is cached only after a
        // type-1 attribute is found, so types without one query the database on every call.
        String availabilityId = (String)availabilityKeys.get(resourcetype);
        PreparedStatement psQuery = null;

        if(availabilityId == null)
        {
            String qry = "select ATTRIBUTEID,TYPE from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE in(1,2)";
            ResultSet rs = null;
            try
            {
                psQuery = AMConnectionPool.getPreparedStatement(qry);
                psQuery.setString(1, resourcetype);
                rs = AMConnectionPool.executeQuery(psQuery);
                while(rs.next())
                {
                    String type = rs.getString(2);
                    // TYPE 1 is the availability attribute and TYPE 2 the health attribute. Both
                    // are cached per resource type in a single query.
                    if(type.equals("1"))
                    {
                        availabilityId =  rs.getString(1);
                        availabilityKeys.put(resourcetype, availabilityId);
                    }
                    else
                    {
                        healthKeys.put(resourcetype, rs.getString(1));
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    AMConnectionPool.closeStatement(rs);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                AMConnectionPool.closePreparedStatement(psQuery);
            }
        }
        return availabilityId;
    }
    private void updatechildAvailability(String childresourcetype,String childId){
        try{
            // "-1" means no pending status. After one apply, status and RCA message are reset so
            // the next child does not reuse them.
            if (!availStatus.equals("-1")) {
                thresholdobj = new AMThresholdApplier();
                String availabilityId = getAvailabilityId(childresourcetype);
                String healthId = (String) healthKeys.get(childresourcetype);
                long collectiontime = System.currentTimeMillis();
                // Throws if no availability id was found for the type. The error is printed and
                // the pending status is kept.
                thresholdobj.applyThreshold(Integer.parseInt(childId), Integer.parseInt(availabilityId), Integer.parseInt(availStatus), collectiontime, rcaMessage);
                availStatus = "-1";
                rcaMessage = "";
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void changeDisplayName(int childId, String displayName)
    {

        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        try
        {


            ps = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set displayname=? where resourceid =?");
            ps.setString(1, displayName);
            ps.setInt(2, childId);
            AMConnectionPool.executeUpdateStmt(ps);

            // The same rename is applied to AM_ScriptArgs so both tables keep the same display
            // name.
            ps1 = AMConnectionPool.getPreparedStatement("update AM_ScriptArgs set displayname=? where resourceid =?");
            ps1.setString(1, displayName);
            ps1.setInt(2, childId);
            AMConnectionPool.executeUpdateStmt(ps1);
            // The value is escaped only for the log and the managed-server replay queue, after the
            // database updates use the raw name.
            displayName = VMReportUtilities.escape(displayName, true);
            AMLog.debug("New Displayname updated ="+displayName);
            // On a managed server both updates are also queued so they can be replayed elsewhere.
            if (EnterpriseUtil.isManagedServer()) {
                EnterpriseUtil.addUpdateQueryToFile("update AM_ManagedObject set displayname=? where resourceid =?",new String[]{displayName, String.valueOf(childId)},new String[]{"string", "int"});
                EnterpriseUtil.addUpdateQueryToFile("update AM_ScriptArgs set displayname=? where resourceid =?",new String[]{displayName, String.valueOf(childId)},new String[]{"string", "int"});
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
        finally{
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private String getChildMonitorType(String childtypeline)
    {
        // Strips the marker text from a line such as <-- childresource "Disk" starts -->, leaving
        // Disk. Each pattern is removed only once, and the two replaceFirst calls remove the
        // surrounding quotes.
        String toreturn = childtypeline.replaceFirst("<--", "");   //No i18n
        toreturn = toreturn.replaceFirst("-->", "");  //No i18n
        toreturn = toreturn.trim();
        toreturn = toreturn.replaceFirst("childresource", "");   //No i18n
        toreturn = toreturn.replaceFirst("starts", "");  //No i18n
        toreturn = toreturn.replaceFirst("ends", ""); //No i18n
        toreturn = toreturn.trim();
        toreturn = toreturn.replaceFirst("\"", "");  //No i18n
        toreturn = toreturn.replaceFirst("\"", "");  //No i18n
        toreturn = toreturn.trim();
        return toreturn;
    }

    protected boolean updateTableErrors(Properties tableerror,int resourceid,ArrayList tablenames)
    {
        boolean toreturn = true;
        PreparedStatement psQuery = null;
        try
        {
            String error;
            psQuery = AMConnectionPool.getPreparedStatement("update AM_SCRIPT_TABLES SET ERROR=? WHERE TABLENAME=? AND SCRIPTID = ?");
            for(int i=0; i<tablenames.size();i++)
            {
                // Tables with no reported error are marked COMPLETED.
                error = "COMPLETED";
                if(tableerror.getProperty((String)tablenames.get(i))!=null)
                {
                    error = tableerror.getProperty((String)tablenames.get(i));
                }
                psQuery.setString(1,error);
                psQuery.setString(2,(String)tablenames.get(i));
                psQuery.setLong(3,resourceid);
                psQuery.executeUpdate();
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
			// Always returns true, even after a failed update.
			return toreturn;
        }
		finally{
			AMConnectionPool.closePreparedStatement(psQuery);
		}
        return toreturn;
    }

    protected static ArrayList getTables(int resourceid)
    {
        // Base id 0 also pulls tables registered under SCRIPTID 0.
        return getTables(resourceid,0);
    }
    private static ArrayList getTablesForConfMonitors(String monType){
        // Table names come from the keys of the configured table-id map, in map order.
        HashMap tableidMap = ConfMonitorConfiguration.getInstance().getTableidMap(monType);
        ArrayList tablesList = new ArrayList(tableidMap.keySet());
        return tablesList;
    }
    private  static ArrayList getTables(int resourceid,int baseid)
    {
        ArrayList toreturn = new ArrayList();
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        try
        {
            // Returns the tables of both the script and its base id. Duplicates are kept.
            String qry = "SELECT TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID in ("+resourceid+","+baseid+")";
            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next())
            {
                toreturn.add(rs.getString(1).trim());
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        AMLog.debug("toreturn in getTables:" + toreturn);
        return toreturn;
    }

    private boolean checkWhetherColumnNameExists(ArrayList list,String colName){
        for(Object element : list){
            if(element.toString().equalsIgnoreCase(colName)){
                return true;
            }
        }
        return false;
    }

    // Returns the map key that matches the given key ignoring case, or an empty string if none does.
    public static String getColumnName(HashMap<String,String> map,String key){


        for (String existingKey : map.keySet()) {
			if(key.toLowerCase().equals(existingKey.toLowerCase())){
				return existingKey;
			}
        }
        // An empty string means no key matched, so callers must check for it rather than null.
        return "";
    }

}
