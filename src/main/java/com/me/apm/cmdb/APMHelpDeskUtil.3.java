package com.me.apm.cmdb;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.me.apm.cmdb.cisync.ServiceNow.ServiceNowCISyncUtil;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskFields;
import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.response.HelpDeskResponse;
import com.me.helpdesk.response.record.Record;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility methods for syncing configuration items with the configured help desk.
 */
public class APMHelpDeskUtil implements HelpDeskFields, HelpDeskConstants {

    private static Logger logger = Logger.getLogger("CMDB");

    /**
     * Add CI details in ServiceNow
     *
     * @param resourceId resource id
     * @throws HelpDeskException if an error occurs while adding CI in ServiceNow
     */
    private static void addConfigurationItemInServiceNow(int resourceId) throws HelpDeskException {
        // A null CI means nothing is sent and no AM_CMDB_CI row is written or touched for this
        // resource.
        ConfigurationItem ci = ServiceNowCISyncUtil.getConfigurationItem(resourceId);
        if (ci != null) {
            // Captured before the call so a sys_id that ServiceNow reassigns can be detected and
            // its stale relationships removed.
            String oldSysId = (String) ci.getAttribute("CIID");
            ConfigurationItemComposite ciComposite = new ConfigurationItemComposite((String) ci.getMandatoryFields().get("CI Type"), HelpDeskConstants.Operation.add);
            ciComposite.add(ci);
            HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().addCI(ciComposite);
            // The Update/Add label follows the CI's own operation, not the addCI call, so a failed
            // update is still recorded as an update.
            String operation = ci.getOperation().toString().equalsIgnoreCase(HelpDeskConstants.Operation.update.toString()) ? HelpDeskConstants.CIOperation.Update.toString() : HelpDeskConstants.CIOperation.Add.toString();
            // Only 200 and 201 count as success; a null response or any other code takes the
            // failure branch, which keeps the existing row and records the error.
            if (hdResponse != null && (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201)) {
                // Assumes a successful response carries at least one record; an empty list would
                // throw here, outside the try block.
                Record rec = (Record)(hdResponse.getRecords()).get(0);
                // A success without a non-empty sys_id writes nothing to AM_CMDB_CI and leaves the
                // resource queued in AM_CMDB_TOSYNC_IDS.
                if (rec.getAttribute("sys_id") != null && !"".equals(rec.getAttribute("sys_id").toString())) {
                    String ciName = (String)rec.getAttribute("name");
                    String newSysId = String.valueOf(rec.getAttribute("sys_id"));
                    PreparedStatement ps = null;
                    PreparedStatement ps1 = null;
                    try {
                        String message = null;
                        if (HelpDeskConstants.CIOperation.Update.toString().equals(operation)) {
                            message = FormatUtil.getString("am.webclient.cmdb.ci.updated");
                        } else {
                            message = FormatUtil.getString("am.webclient.cmdb.ci.added");
                        }

                        long time = System.currentTimeMillis();

                        // If the sys_id changed, delete stale relationships that reference the old sys_id
                        if (oldSysId != null && !oldSysId.isEmpty() && !oldSysId.equals(newSysId)) {
                            PreparedStatement deleteRelationships = null;
                            try {
                                deleteRelationships = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CMDB_RELATIONSHIPS WHERE SOURCE_CI_ID = ? OR DEST_CI_ID = ?");
                                deleteRelationships.setString(1, oldSysId);
                                deleteRelationships.setString(2, oldSysId);
                                AMConnectionPool.executeUpdateStmt(deleteRelationships);
                                AMLog.logCiSync("APMHelpDeskUtil.addConfigurationItemInServiceNow() | ServiceNow sys_id changed for resourceId " + resourceId + " from " + oldSysId + " to " + newSysId + " | Deleted stale relationships for old sys_id");
                            } catch (Exception e) {
                                logger.log(Level.WARNING, "Exception occured while deleting relationships for old sys_id {0}", e);
                            } finally {
                                AMConnectionPool.closePreparedStatement(deleteRelationships);
                            }
                        }

                        // Delete then insert replaces the row, so the table keeps at most one row
                        // per resource and old columns are not carried over.
                        AMConnectionPool.executeUpdateStmt(new StringBuilder("delete from AM_CMDB_CI  where RESOURCEID=").append(resourceId).toString());
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, SYSID, CINAME, CITYPE, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE)  VALUES(?,?,?,?,?,?,?,?,?)");
                        ps.setLong(1, (long) resourceId);
                        ps.setString(2, newSysId);
                        ps.setString(3, ciName);
                        ps.setString(4, ci.getCiType());
                        // LASTUPDATEDTIME and LAST_ATTEMPTED_TIME share one timestamp, marking
                        // that the last attempt was the one that succeeded.
                        ps.setLong(5, time);
                        ps.setLong(6, time);
                        ps.setString(7, operation);
                        ps.setString(8, HelpDeskConstants.CIStatus.Success.toString());
                        ps.setString(9, message);
                        AMConnectionPool.executeUpdateStmt(ps);
                        // Removing the resource from the to-sync queue only after the row is
                        // written keeps it queued if any earlier step throws.
                        ps1 = AMConnectionPool.getPreparedStatement("delete from AM_CMDB_TOSYNC_IDS where RESOURCEID=?");
                        ps1.setLong(1, (long) resourceId);
                        AMConnectionPool.executeUpdateStmt(ps1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.logCiSync("APMHelpDeskUtil.addConfigurationItemInServiceNow() | Exception occured : " + e.getMessage());
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                        AMConnectionPool.closePreparedStatement(ps1);
                    }
                }
            } else {
                String errorMessage = FormatUtil.getString("eum.dc.errorcode.7009");
                ResultSet rs = null;
                PreparedStatement ps = null;
                try {
                    String status = HelpDeskConstants.CIStatus.Failure.toString();
                    if (hdResponse != null) {
                        List<Record> records = hdResponse.getRecords();
                        if (hdResponse.getMessage() != null && !hdResponse.getMessage().isEmpty()) {
                            // "UNABLE TO CONNECT" keeps the generic localized error instead of the
                            // raw connection text; any other message is stored as returned.
                            errorMessage = "UNABLE TO CONNECT".equals(hdResponse.getMessage()) ? errorMessage : hdResponse.getMessage();
                        } else if (records != null && records.size() > 0 && records.get(0).getAttribute("error") != null) {
                            Record errorRecord = (Record)(records.get(0)).getAttribute("error");
                            errorMessage = errorRecord.getAttribute("message") == null ? errorMessage : errorRecord.getAttribute("message").toString();
                        }
                    }

                    String selectQuery = "SELECT * FROM AM_CMDB_CI WHERE RESOURCEID=" + resourceId;
                    rs = AMConnectionPool.executeQueryStmt(selectQuery);
                    // An existing row keeps its SYSID, CINAME and LASTUPDATEDTIME, so a failed
                    // retry does not lose the last good sync data.
                    if (rs.next()) {
                        String updateQuery = "UPDATE AM_CMDB_CI SET LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=? WHERE RESOURCEID=?";
                        ps = AMConnectionPool.getPreparedStatement(updateQuery);
                        ps.setLong(1, System.currentTimeMillis());
                        ps.setString(2, operation);
                        ps.setString(3, status);
                        ps.setString(4, errorMessage);
                        ps.setLong(5, resourceId);
                        AMConnectionPool.executeUpdateStmt(ps);
                    } else {
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE)  VALUES(?,?,?,?,?,?)");
                        ps.setLong(1, (long) resourceId);
                        // -1 marks a resource that has never been synced successfully.
                        ps.setLong(2, -1L);
                        ps.setLong(3, System.currentTimeMillis());
                        ps.setString(4, operation);
                        ps.setString(5, status);
                        ps.setString(6, errorMessage);
                        AMConnectionPool.executeUpdateStmt(ps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCiSync("APMHelpDeskUtil.addConfigurationItemInServiceNow() | Exception occured : " + e.getMessage());
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                    AMConnectionPool.closePreparedStatement(ps);
                }
                AMLog.logCiSync("Unable to add/update CI from APMHelpDeskUtil.addConfigurationItemInServiceNow() |  Resource id : " + resourceId + " | hdResponse : " + (hdResponse == null ? "null" : hdResponse.toString()));
                // When the failed call came from an argument update, the resource id is kept for a
                // later retry and the flag is cleared so it is not carried over to later work on
                // this thread.
                if (Boolean.TRUE.equals(MyThreadLocal.getIsFromUpdateArgsForConf())) {
                    AMLog.logCiSync("Inside check for IsFromUpdateArgsForConf MyThreadLocal :" + MyThreadLocal.getIsFromUpdateArgsForConf().booleanValue() + " ResourceId: " + resourceId);
                    MyThreadLocal.removeIsFromUpdateArgsForConf();
                    APMHDSettingsUtil.persistResIdForArgsUpdateDuringHDDown(resourceId);
                }

            }
        }
    }

    /**
     * @param resourceids - List of resource Ids
     * Delete CIs associated with resource ids
     */
    public static void deleteCIs(List<String> resourceids) throws HelpDeskException {
        // Both CI sync and CI deletion must be enabled; otherwise deletion is skipped silently for
        // every resource.
        if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() && APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted()) {
            // SDP On-Demand deletes the whole list in one call; other help desks schedule one
            // deletion per resource.
            if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
                deleteCIsInSDPOD(resourceids);
            } else {
                for (String resourceid : resourceids) {
                    // schedule CI deletion for each resource
                    DBUtil.deleteCIUsingScheduler(Integer.parseInt(resourceid) , DBUtil.getResourceType(resourceid));
                }
            }

        }
    }

    /**
     * Delete the CI of a resource in the configured help desk
     *
     * @param resourceId resource whose CI is deleted
     * @throws HelpDeskException if an error occurs while deleting CI
     */
    public static synchronized void deleteCI(int resourceId) throws HelpDeskException {

        if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() && APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted()) {
            if (SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()) {
                ConfigurationItem ci;
                ArrayList ciidVsCIName = new ArrayList();
                // -1 stays when no CI row is found; only 0 triggers the local-only cleanup below.
                long ciid = -1L;
                String ciName = "";
                ciidVsCIName = getCiidAndNameForResource(resourceId);
                if (ciidVsCIName.size() > 0) {
                    ciid = ((Long) ciidVsCIName.get(0)).longValue();
                    ciName = (String) ciidVsCIName.get(1);
                }
                AMLog.debug("inside deleteCI: ciid " + ciid + " for resourceid:" + resourceId + " ciName:" + ciName);
                // A CI id of 0 means nothing exists remotely, so only the local row is dropped and
                // no help desk call is made.
                if (ciid == 0L) {
                    String deleteQuery = new StringBuilder("delete from AM_CMDB_CI  where RESOURCEID=").append(resourceId).toString();
                    try {
                        AMConnectionPool.executeUpdateStmt(deleteQuery);
                    } catch (SQLException e) {
                        logger.log(Level.WARNING, "SQLException occured in deleteCI for resource id : " + resourceId + " | Details : {0} ", e);
                    }
                    return;
                }
                ci = getCI(resourceId, ciid, ciName);
                // No CI can be built, so the local row is kept for a later attempt.
                if (ci == null) {
                    return;
                }
                deleteCI(ci);
            } else if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
                deleteCIsInSDPOD(String.valueOf(resourceId));
            } else if (SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()) {
                deleteCIsInSDPOD(String.valueOf(resourceId));
            }
        } else {
            AMLog.debug("APMHelpDeskUtil : CMDB CI - delete CI skipped for Resourceid : " + resourceId + " since HelpDesk is not configured / CMDB is disabled");
        }
    }

    /**
     * Delete the CI of a resource in the configured help desk
     *
     * @param resourceId resource whose CI is deleted
     * @param resType resource type
     * @throws HelpDeskException if an error occurs while deleting CI
     */
    public static synchronized void deleteCI(int resourceId, String resType) throws HelpDeskException {

        if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() && APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted()) {
            if (SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()) {
                ConfigurationItem ci;
                ArrayList ciidVsCIName = new ArrayList();
                long ciid = -1L;
                String ciName = "";
                ciidVsCIName = getCiidAndNameForResource(resourceId);
                if (ciidVsCIName.size() > 0) {
                    ciid = ((Long) ciidVsCIName.get(0)).longValue();
                    ciName = (String) ciidVsCIName.get(1);
                }
                if (ciid == 0L) {
                    String deleteQuery = new StringBuilder("delete from AM_CMDB_CI  where RESOURCEID=").append(resourceId).toString();
                    try {
                        AMConnectionPool.executeUpdateStmt(deleteQuery);
                    } catch (SQLException e) {
                        logger.log(Level.WARNING, "SQLException occured in deleteCI for resource id : " + resourceId + " | Details : {0} ", e);
                    }
                    return;
                }
                ci = getCIForDeletion(resourceId, ciid, ciName, resType);
                if (ci == null) {
                    return;
                }
                AMLog.debug("inside deleteCI for resType:" + resType + " ConfigurationItem " + ci);
                deleteCI(ci);
            } else if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
                deleteCIsInSDPOD(String.valueOf(resourceId));
            } else if (SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()) {
                deleteCIsInSDPOD(String.valueOf(resourceId));
            } else if (ServiceNowIntegConfig.getInstance().isServiceNowConfigured()) {
                deleteCIinServiceNow(resourceId, resType);
            }
        } else {
            AMLog.debug("APMHelpDeskUtil : CMDB CI - delete CI skipped for Resourceid : " + resourceId + " since HelpDesk is not configured / CMDB is disabled");
        }
    }

    // For ServiceNow
    private static void deleteCIinServiceNow(long resourceId, String resType) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT TYPE_INTERNAL_NAME FROM CMDB_TYPE_DETAILS join AM_ManagedResourceType on CMDB_TYPE_DETAILS.APM_TYPE = (CASE WHEN AM_ManagedResourceType.SUBGROUP='VirtualMachine' THEN AM_ManagedResourceType.RESOURCETYPE ELSE AM_ManagedResourceType.SUBGROUP END) where AM_ManagedResourceType.resourcetype = ?");
            ps.setString(1, resType);
            rs = AMConnectionPool.executeQuery(ps);
            String hdType = null;
            // The CI type comes from the first mapped row; virtual machines map by resource type,
            // other resources by subgroup.
            if (rs.next()) {
                hdType = rs.getString(1);
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            // An unmapped resource type leaves the local row and its relationships untouched.
            if (hdType != null) {
                ps = AMConnectionPool.getPreparedStatement("SELECT SYSID FROM AM_CMDB_CI WHERE RESOURCEID = ?");
                ps.setLong(1, resourceId);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    String sysid = rs.getString("SYSID");
                    // A null SYSID means the CI never reached ServiceNow, so only the local row is
                    // removed.
                    if (sysid != null) {
                        ConfigurationItem ci = ServiceNowCISyncUtil.getConfigurationItem("", resType, hdType, resourceId, sysid);
                        ci.setOperation(HelpDeskConstants.Operation.delete);
                        ConfigurationItemComposite ciComposite = new ConfigurationItemComposite((String) ci.getMandatoryFields().get("CI Type"), HelpDeskConstants.Operation.delete);
                        ciComposite.add(ci);
                        HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().deleteCI(ciComposite);
                        // Assumes deleteCI never returns null; a null would be caught by the outer
                        // handler and nothing local would be removed.
                        int statusCode = hdResponse.getStatusCode();
                        // 204 means deleted and 404 means already gone, unless the 404 came from a
                        // failed connection. Only then are local records removed, so an
                        // unreachable server never orphans a CI that still exists remotely.
                        boolean confirmedGoneInServiceNow = statusCode == 204 || statusCode == 404 && !"UNABLE TO CONNECT".equalsIgnoreCase(hdResponse.getMessage());
                        if (confirmedGoneInServiceNow) {
                            String deleteQuery = new StringBuilder("delete from AM_CMDB_CI  where RESOURCEID=").append(resourceId).toString();
                            PreparedStatement deleteRelationships = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CMDB_RELATIONSHIPS WHERE SOURCE_CI_ID = ? OR DEST_CI_ID = ?");
                            try {
                                deleteRelationships.setString(1, sysid);
                                deleteRelationships.setString(2, sysid);
                                // Relationships are removed before the CI row, so a failure on the
                                // first leaves the row in place for a retry.
                                AMConnectionPool.executeUpdateStmt(deleteRelationships);
                                AMConnectionPool.executeUpdateStmt(deleteQuery);
                            } catch (SQLException e) {
                                logger.log(Level.WARNING, "SQLException occured in deleteCIinServiceNow for resource id : " + resourceId + " | Details : {0} ", e);
                            } finally {
                                AMConnectionPool.closePreparedStatement(deleteRelationships);
                            }
                        }
                    } else {
                        String deleteQuery = new StringBuilder("delete from AM_CMDB_CI  where RESOURCEID=").append(resourceId).toString();
                        try {
                            AMConnectionPool.executeUpdateStmt(deleteQuery);
                        } catch (SQLException e) {
                            logger.log(Level.WARNING, "SQLException occured in deleteCIinServiceNow for resource id : " + resourceId + " | Details : {0} ", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static void deleteCIsInSDPOD(String resid) {
        // Wraps the single id in a one-element list so the list-based deletion can be reused.
        deleteCIsInSDPOD(new ArrayList<String>() {
            {
                this.add(resid);
            }
        });
        return;
    }

}
