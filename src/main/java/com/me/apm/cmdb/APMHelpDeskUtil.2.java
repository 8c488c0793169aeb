package com.me.apm.cmdb;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.me.apm.cmdb.cisync.CustomerResourceResolver;
import com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncUtil;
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
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that push monitored resources to the configured help desk as configuration items
 * (CIs) and track each sync's outcome in AM_CMDB_CI.
 */
public class APMHelpDeskUtil implements HelpDeskFields, HelpDeskConstants {

    private static Logger logger = Logger.getLogger("CMDB");
    /**
     * When true, the non-SDPOD path reads the V3 response layout (response_status, device_info and
     * ciid) instead of the V2 layout (ci, name and isRecordSuccess).
     */
    public static boolean isSdpIntegV3CMDB;

    // Adds or updates the resource as a CI in the configured help desk and records the outcome in AM_CMDB_CI.
    public static synchronized void addAsCI(int resourceId) throws HelpDeskException {
        // When CI sync is disabled in the cached settings, the whole method does nothing and
        // leaves no AM_CMDB_CI row.
        boolean isChanged = APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled();
        if(isChanged){
        boolean isServiceNow = ServiceNowIntegConfig.getInstance().isServiceNowConfigured();

        // ServiceNow has its own CI sync path.
        if (isServiceNow) {
            // ServiceNow takes precedence over MSP Cloud and SDPOD, even if those are also
            // configured.
            addConfigurationItemInServiceNow(resourceId);
            return;
        }

        boolean isMspCloud = SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured();
        boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();

        // MSP Cloud: skip CI sync for resources without a customer mapping
        if (isMspCloud) {
            String customerId = CustomerResourceResolver.getCustomerForResource(resourceId);
            if (customerId == null) {
                AMLog.logCiSync("addAsCI() | Resource " + resourceId + " is not mapped to any customer, skipping CI sync");
                return;
            }
            // If the resource is already synced under a different customer, delete the old CI
            // before adding the new one.
            String oldCustomerId = getExistingCustomerForResource(resourceId);
            // A resource with no earlier row, or one whose customer is unchanged, keeps its CI and
            // only sends an add that the help desk may turn into an update.
            if (oldCustomerId != null && !oldCustomerId.equals(customerId)) {
                AMLog.logCiSync("addAsCI() | Resource " + resourceId + " moved from customer " + oldCustomerId + " to " + customerId + " \u2014 deleting old CI first");
                // This runs before the new CI is built and sent, so the old customer's CI is gone
                // even if the later add fails.
                deleteCIsInSDPOD(String.valueOf(resourceId));
            }

            ConfigurationItem ci = getCIForSDPOD(resourceId);
            // A null CI means there is nothing to send. In that case the method writes no status
            // row and keeps no retry entry.
            if (ci == null) {
                return;
            }
            // Set customer attribute for MSP Cloud
            ci.setAttribute("CUSTOMER_ID", customerId);

            ConfigurationItemComposite ciComposite = new ConfigurationItemComposite(
                    (String) ci.getMandatoryFields().get("CI Type"),
                    HelpDeskConstants.Operation.add
            );
            ciComposite.add(ci);

            HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().addCI(ciComposite);
            // This is read from the CI after addCI, because the help desk may change the requested
            // add into an update. For example, an existing CI yields Update and the "updated"
            // message is stored.
            String operation = ((ConfigurationItem) ciComposite.getCis().get(0)).getOperation().toString()
                    .equalsIgnoreCase(HelpDeskConstants.Operation.update.toString()) ?
                    HelpDeskConstants.CIOperation.Update.toString() :
                    HelpDeskConstants.CIOperation.Add.toString();

            // Only HTTP 200 and 201 count as success here. Any other code, or a null response,
            // takes the failure branch and is queued for retry.
            if (hdResponse != null && (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201)) {
                // The payload is nested under the CI type name, so the first record's attribute
                // keyed by getCiType() holds the id and name.
                Record rec = (Record) ((Record) hdResponse.getRecords().get(0)).getAttribute(ciComposite.getCiType());
                ResultSet rs = null;
                PreparedStatement ps = null;
                PreparedStatement ps1 = null;
                PreparedStatement selectPs = null;
                try {
                    // Falls back to the name sent in the request when the response has none.
                    String ciname = rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.name.toString()) == null ? (String) ((ConfigurationItem) ciComposite.getCis().get(0)).getMandatoryFields().get("Name") : rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.name.toString()).toString();

                    String message;
                    if (HelpDeskConstants.CIOperation.Update.toString().equals(operation)) {
                        message = FormatUtil.getString("am.webclient.cmdb.ci.updated");
                    } else {
                        message = FormatUtil.getString("am.webclient.cmdb.ci.added");
                    }

                    // This checks for an existing row so that the same resource is updated in
                    // place rather than inserted a second time.
                    selectPs = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID = ?");
                    selectPs.setLong(1, resourceId);
                    rs = AMConnectionPool.executeQuery(selectPs);

                    // One timestamp is shared by LASTUPDATEDTIME and LAST_ATTEMPTED_TIME, so on
                    // success the two columns are equal.
                    long time = System.currentTimeMillis();
                    if (rs.next()) {
                        String updateQuery = "UPDATE AM_CMDB_CI SET CIID=?, CINAME=?, LASTUPDATEDTIME=?, LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=?, CUSTOMER_ID=? WHERE RESOURCEID=?";
                        ps = AMConnectionPool.getPreparedStatement(updateQuery);

                        // A missing or non-numeric id in the response throws here. The exception
                        // is only printed, so neither the row nor the pending-sync entry changes.
                        ps.setLong(1, Long.parseLong(rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString()).toString()));
                        ps.setString(2, ciname);
                        ps.setLong(3, time);
                        ps.setLong(4, time);
                        ps.setString(5, operation);
                        ps.setString(6, HelpDeskConstants.CIStatus.Success.toString());
                        ps.setString(7, message);
                        ps.setString(8, customerId);
                        ps.setLong(9, resourceId);
                        AMConnectionPool.executeUpdateStmt(ps);
                    } else {
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, CINAME, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE, CUSTOMER_ID) VALUES(?,?,?,?,?,?,?,?,?)");
                        ps.setLong(1, resourceId);
                        ps.setLong(2, Long.parseLong(rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString()).toString()));
                        ps.setString(3, ciname);
                        ps.setLong(4, time);
                        ps.setLong(5, time);
                        ps.setString(6, operation);
                        ps.setString(7, HelpDeskConstants.CIStatus.Success.toString());
                        ps.setString(8, message);
                        ps.setString(9, customerId);
                        AMConnectionPool.executeUpdateStmt(ps);
                    }
                    // The pending-sync entry is removed only after the success row is written. Any
                    // earlier exception leaves the entry in place.
                    ps1 = AMConnectionPool.getPreparedStatement("delete from AM_CMDB_TOSYNC_IDS where RESOURCEID=?");
                    ps1.setLong(1, resourceId);
                    AMConnectionPool.executeUpdateStmt(ps1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, selectPs);
                    AMConnectionPool.closePreparedStatement(ps);
                    AMConnectionPool.closePreparedStatement(ps1);
                }
            } else {
                AMLog.logCiSync("addAsCI() | MSP Cloud CI sync failed for resource " + resourceId + " customer " + customerId);

                // Record the failure in AM_CMDB_CI.
                ResultSet failRs = null;
                PreparedStatement failPs = null;
                try {
                    String status = HelpDeskConstants.CIStatus.Failure.toString();
                    String errorMessage;
                    // The error text comes from the first record when the response has any
                    // records. Otherwise a generic localized message is used.
                    if (hdResponse != null && hdResponse.getRecords() != null && !hdResponse.getRecords().isEmpty()) {
                        Record messageRecord = (Record) hdResponse.getRecords().get(0);
                        errorMessage = SDPODCISyncUtil.parseCIErrorMessageFromRecord(messageRecord);
                    } else {
                        errorMessage = FormatUtil.getString("eum.dc.errorcode.7009");
                    }

                    PreparedStatement selectPs = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID=?");
                    selectPs.setLong(1, resourceId);
                    failRs = AMConnectionPool.executeQuery(selectPs);
                    if (failRs.next()) {
                        failPs = AMConnectionPool.getPreparedStatement("UPDATE AM_CMDB_CI SET LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=? WHERE RESOURCEID=?");
                        failPs.setLong(1, System.currentTimeMillis());
                        failPs.setString(2, operation);
                        failPs.setString(3, status);
                        failPs.setString(4, errorMessage);
                        failPs.setLong(5, resourceId);
                        AMConnectionPool.executeUpdateStmt(failPs);
                    } else {
                        failPs = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE, CUSTOMER_ID) VALUES(?,?,?,?,?,?,?,?)");
                        failPs.setLong(1, resourceId);
                        // On a first failure the row gets CIID 0 and LASTUPDATEDTIME -1, which
                        // marks a resource that has never synced successfully.
                        failPs.setLong(2, 0L);
                        failPs.setLong(3, -1L);
                        failPs.setLong(4, System.currentTimeMillis());
                        failPs.setString(5, operation);
                        failPs.setString(6, status);
                        failPs.setString(7, errorMessage);
                        failPs.setString(8, customerId);
                        AMConnectionPool.executeUpdateStmt(failPs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.log(Level.WARNING, "Exception occured while adding/updating CI error status to AM_CMDB_CI table from APMHelpDeskUtil.addAsCI() | Resource id : " + resourceId + " | Exception : " + e.getMessage(), e);
                } finally {
                    AMConnectionPool.closeResultSet(failRs);
                    AMConnectionPool.closePreparedStatement(failPs);
                }

                // Every MSP Cloud failure queues the resource for retry. The SDPOD and V2/V3 paths
                // do this only when called from the update-args-for-configuration task.
                APMHDSettingsUtil.persistResIdForArgsUpdateDuringHDDown(resourceId);
            }
            // This return keeps MSP Cloud from also running the SDPOD and V2/V3 paths below.
            return;
        }

        //find ciname and ciid for the resource
        long ciid = -1;
        String ciName = "";
        if (!isSdpOd) {
            // When the list is non-empty, index 0 holds the CIID as a Long and index 1 holds the
            // CI name.
            ArrayList ciidVsCIName = getCiidAndNameForResource(resourceId);
            if (ciidVsCIName.size() > 0) {
                ciid = (Long) ciidVsCIName.get(0);
                ciName = (String) ciidVsCIName.get(1);
            }
            AMLog.debug("inside addAsCI: ciid " + ciid + " for resourceid:" + resourceId + " ciName:" + ciName);
        }

        //if ci is already there, update it, else add it
        ConfigurationItem ci = isSdpOd ? getCIForSDPOD(resourceId) : getCI(resourceId, ciid, ciName);
        if (ci == null) {
            return;
        }

        ConfigurationItemComposite ciComposite =
                new ConfigurationItemComposite(
                        (String) ci.getMandatoryFields().get("CI Type"),
                        HelpDeskConstants.Operation.add
                );
        ciComposite.add(ci);
        // These grouping attributes are copied onto the composite only for the V2/V3 help desk.
        // The SDPOD payload does not carry them.
        if (!isSdpOd) {
            ciComposite.setAttribute("MONITORTYPE", ci.getAttribute("MONITORTYPE"));
            if (ci.getAttribute("RESOURCEGROUP") != null) {
                ciComposite.setAttribute("RESOURCEGROUP", ci.getAttribute("RESOURCEGROUP"));
            }
            if (ci.getAttribute("HATYPEID") != null) {
                ciComposite.setAttribute("HATYPEID", ci.getAttribute("HATYPEID"));
            }
            ciComposite.setAttribute("LEVEL", ci.getAttribute("LEVEL"));
        }

        HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().addCI(ciComposite);
        String operation = ((ConfigurationItem) ciComposite.getCis().get(0)).getOperation().toString().equalsIgnoreCase(HelpDeskConstants.Operation.update.toString()) ? HelpDeskConstants.CIOperation.Update.toString() : HelpDeskConstants.CIOperation.Add.toString();

        if(isSdpOd){
            if (hdResponse != null && (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201)) {
                Record rec = (Record) ((Record) hdResponse.getRecords().get(0)).getAttribute(ciComposite.getCiType());
                ResultSet rs = null;
                PreparedStatement ps = null;
                PreparedStatement ps1 = null;
                try {
                    // Falls back to the name sent in the request when the response has none.
                    String ciname = rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.name.toString()) == null ? (String) ((ConfigurationItem) ciComposite.getCis().get(0)).getMandatoryFields().get("Name") : rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.name.toString()).toString();

                    String message = null;
                    if (HelpDeskConstants.CIOperation.Update.toString().equals(operation)) {
                        message = FormatUtil.getString("am.webclient.cmdb.ci.updated");
                    } else {
                        message = FormatUtil.getString("am.webclient.cmdb.ci.added");
                    }

                    // resourceId is an int, so concatenating it into the SQL yields only a numeric
                    // literal.
                    String selectQuery = "SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID=" + resourceId;
                    rs = AMConnectionPool.executeQueryStmt(selectQuery);

                    long time = System.currentTimeMillis();
                    if (rs.next()) {
                        String updateQuery = "UPDATE AM_CMDB_CI SET CIID=?, CINAME=?, LASTUPDATEDTIME=?, LAST_ATTEMPTED_TIME=?, ACTION=?, STATUS=?, MESSAGE=? WHERE RESOURCEID=?";
                        ps = AMConnectionPool.getPreparedStatement(updateQuery);

                        ps.setLong(1, Long.parseLong(rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString()).toString()));
                        ps.setString(2, ciname);
                        ps.setLong(3, time);
                        ps.setLong(4, time);
                        ps.setString(5, operation);
                        ps.setString(6, HelpDeskConstants.CIStatus.Success.toString());
                        ps.setString(7, message);
                        ps.setLong(8, resourceId);
                        AMConnectionPool.executeUpdateStmt(ps);
                    } else {
                        // This insert differs from the MSP Cloud one only in having no CUSTOMER_ID
                        // column.
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, CINAME, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE)  VALUES(?,?,?,?,?,?,?,?)");
                        ps.setLong(1, resourceId);
                        ps.setLong(2, Long.parseLong(rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString()).toString()));
                        ps.setString(3, ciname);
                        ps.setLong(4, time);
                        ps.setLong(5, time);
                        ps.setString(6, operation);
                        ps.setString(7, HelpDeskConstants.CIStatus.Success.toString());
                        ps.setString(8, message);
                        AMConnectionPool.executeUpdateStmt(ps);
                    }
                    ps1 = AMConnectionPool.getPreparedStatement("delete from AM_CMDB_TOSYNC_IDS where RESOURCEID=?");
                    ps1.setLong(1, resourceId);
                    AMConnectionPool.executeUpdateStmt(ps1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                    AMConnectionPool.closePreparedStatement(ps);
                    AMConnectionPool.closePreparedStatement(ps1);
                }
            } else {
                ResultSet rs = null;
                PreparedStatement ps = null;
                try {
                    String status = HelpDeskConstants.CIStatus.Failure.toString();
                    String errorMessage;

                    if (hdResponse != null && hdResponse.getRecords() != null && !hdResponse.getRecords().isEmpty()) {
                        Record messageRecord = (Record) hdResponse.getRecords().get(0);
                        errorMessage = SDPODCISyncUtil.parseCIErrorMessageFromRecord(messageRecord);
                    } else {
                        errorMessage = FormatUtil.getString("eum.dc.errorcode.7009");
                    }
                    String selectQuery = "SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID=" + resourceId;
                    rs = AMConnectionPool.executeQueryStmt(selectQuery);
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
                        // This is the first failure for the resource. CIID 0 and LASTUPDATEDTIME
                        // -1 mark it as never synced.
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE)  VALUES(?,?,?,?,?,?,?)");
                        ps.setLong(1, resourceId);
                        ps.setLong(2, 0l);
                        ps.setLong(3, -1l);
                        ps.setLong(4, System.currentTimeMillis());
                        ps.setString(5, operation);
                        ps.setString(6, status);
                        ps.setString(7, errorMessage);
                        AMConnectionPool.executeUpdateStmt(ps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.log(Level.WARNING, "Exception occured while adding/updating CI error status to AM_CMDB_CI table from APMHelpDeskUtil.addAsCI() | Resource id : " + resourceId + " | Exception : " + e.getMessage(), e);
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                    AMConnectionPool.closePreparedStatement(ps);
                }
                logger.log(Level.WARNING, "Unable to add/update CI from APMHelpDeskUtil.addAsCi() |  Resource id : " + resourceId + " | hdResponse : " + (hdResponse == null ? "null" : hdResponse.toString()));

                // When CI sync fails, check if it was from "update args for configuration" (MyThreadLocal) and persist resourceId for retry.
                if (Boolean.TRUE.equals(MyThreadLocal.getIsFromUpdateArgsForConf())) {
                    AMLog.logCiSync("Inside check for IsFromUpdateArgsForConf MyThreadLocal :" + MyThreadLocal.getIsFromUpdateArgsForConf().booleanValue() + " ResourceId: " + resourceId);
                    // The flag is cleared before queuing so that a later sync on the same pooled
                    // thread is not treated as coming from that task.
                    MyThreadLocal.removeIsFromUpdateArgsForConf();
                    APMHDSettingsUtil.persistResIdForArgsUpdateDuringHDDown(resourceId);
                }
            }
        }else{
            // V3 succeeds on a success response_status with a CIID; V2 on a successful first record.
            boolean isRequestSuccess =false;
            if(isSdpIntegV3CMDB ){
                // In V3, success needs both status "success" and a non-empty ciid. A success
                // status with an empty ciid still counts as failure.
                if(hdResponse.getRecords() !=null && hdResponse.getRecords().size() > 0){
                    Record r = (Record) hdResponse.getRecords().get(0);
                    Record responseStatus = (Record) r.getAttribute("response_status");
                    if(responseStatus != null && "success".equalsIgnoreCase(responseStatus.getAttribute("status").toString()) && responseStatus.getAttribute("ciid") != null && !"".equals(responseStatus.getAttribute("ciid").toString())){
                        isRequestSuccess = true;
                    } 
                }  
            }else if(hdResponse.getStatusCode() == 200 && hdResponse.getRecords() !=null && hdResponse.getRecords().size() > 0 && ((Record) hdResponse.getRecords().get(0)).isRecordSuccess()){
                    isRequestSuccess =true;
            }

            if (isRequestSuccess ) {
                String message;
                Record r = (Record) hdResponse.getRecords().get(0);
                // ciType can stay null in V3 when device_info or module is absent, and then a null
                // CITYPE is stored.
                String ciType = null;
                if(isSdpIntegV3CMDB){
                    Record deviceInfo = (Record) r.getAttribute("device_info");
                     if(deviceInfo != null && deviceInfo.getAttribute("last_updated_time") != null){
                          // In V3 the operation comes from the response rather than the request.
                          // An existing last_updated_time means the CI was updated.
                          operation =HelpDeskConstants.CIOperation.Update.toString(); // setting operation as update if the returned device info has last_updated_time 
                     }
                     if(deviceInfo != null && deviceInfo.getAttribute("module") != null){
                         Record module = (Record) deviceInfo.getAttribute("module");
                         // Prefers the help desk's display name for the module and falls back to
                         // the type of the CI that was sent.
                         ciType = module.getAttribute("display_name") != null ?  module.getAttribute("display_name").toString() : ci.getCiType();
                     }
                    // From here on, r is the response_status record, which is where the V3 ciid is
                    // read.
                    r = (Record) r.getAttribute("response_status");
                }else{
                    ciType = ci.getCiType();
                }

                // A response that passed the success checks but has no CI id writes nothing and
                // leaves the pending-sync entry in place.
                if((!isSdpIntegV3CMDB && r.getAttribute("ci") != null && !"".equals(r.getAttribute("ci").toString())) || isSdpIntegV3CMDB && r.getAttribute("ciid") !=null && !"".equals(r.getAttribute("ciid").toString())) { //CIID 
                    PreparedStatement ps = null;
                    PreparedStatement ps1 = null;
                    try {
                        if (HelpDeskConstants.CIOperation.Update.toString().equals(operation)) {
                            message = FormatUtil.getString("am.webclient.cmdb.ci.updated");
                        } else {
                            message = FormatUtil.getString("am.webclient.cmdb.ci.added");
                        }

                        long time = System.currentTimeMillis();
                        long ciIdFromResponse = isSdpIntegV3CMDB ? AMSecurityUtil.parseLong(String.valueOf(r.getAttribute("ciid"))) : AMSecurityUtil.parseLong(String.valueOf(r.getAttribute("ci")));
                        
                        // When the CIID changes, remove the relationships of the old CI.
                        if (ciid > 0 && ciid != ciIdFromResponse) {
                            PreparedStatement deleteRelationships = null;
                            try {
                                deleteRelationships = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CMDB_RELATIONSHIPS WHERE DEST_CI_ID = ? OR SOURCE_CI_ID = ?");
                                deleteRelationships.setString(1, String.valueOf(ciid));
                                deleteRelationships.setString(2, String.valueOf(ciid));
                                AMConnectionPool.executeUpdateStmt(deleteRelationships);
                            } catch (Exception e) {
                                // A failure here is only logged and does not stop the row from
                                // being rewritten.
                                logger.log(Level.WARNING, "Exception occured while deleting relationships for old CIID {0}", e);
                            } finally {
                                AMConnectionPool.closePreparedStatement(deleteRelationships);
                            }
                        }

                        // Replace the resource's row with the current CI details.
                        PreparedStatement deletePs = AMConnectionPool.getPreparedStatement(
                            "delete from AM_CMDB_CI where RESOURCEID=?");
                        deletePs.setLong(1, resourceId);
                        AMConnectionPool.executeUpdateStmt(deletePs);
                        AMConnectionPool.closePreparedStatement(deletePs);

                        ps = AMConnectionPool.getPreparedStatement(
                            "INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, CINAME , CITYPE, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                        ps.setLong(1, resourceId);
                        // The id is parsed with Long.parseLong again rather than reusing
                        // ciIdFromResponse. This means a non-numeric id throws here and is caught
                        // below.
                        ps.setLong(2, Long.parseLong(isSdpIntegV3CMDB
                            ? String.valueOf(r.getAttribute("ciid"))
                            : String.valueOf(r.getAttribute("ci"))));
                        // V3 keeps the name of the CI that was sent; V2 takes the name from the response.
                        String ciNameToPersist = isSdpIntegV3CMDB
                            ? String.valueOf(ci.getCiName())
                            : String.valueOf(r.getAttribute("name"));
                        ps.setString(3, ciNameToPersist);
                        // CITYPE is written only on this V2/V3 path. The SDPOD and MSP Cloud rows
                        // leave it unset.
                        ps.setString(4, ciType);
                        ps.setLong(5, time);
                        ps.setLong(6, time);
                        ps.setString(7, operation);
                        ps.setString(8, HelpDeskConstants.CIStatus.Success.toString());
                        ps.setString(9, message);
                        AMConnectionPool.executeUpdateStmt(ps);

                        ps1 = AMConnectionPool.getPreparedStatement("delete from AM_CMDB_TOSYNC_IDS where RESOURCEID=?");
                        ps1.setLong(1, resourceId);
                        AMConnectionPool.executeUpdateStmt(ps1);
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Exception occured {0}", e);
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                        AMConnectionPool.closePreparedStatement(ps1);
                    }
                }
            } else {
                ResultSet rs = null;
                PreparedStatement ps = null;
                try {
                    String status = HelpDeskConstants.CIStatus.Failure.toString();
                    String errorMessage;
                    if (hdResponse != null && hdResponse.getRecords() != null && hdResponse.getRecords().size() > 0) {
                        Record record = (Record) hdResponse.getRecords().get(0);
                        // V3 errors are parsed from the structured record. V2 uses the record's
                        // "error" attribute, or the generic message when that is absent.
                        errorMessage = isSdpIntegV3CMDB ? SDPODCISyncUtil.parseSDPErrorMessage(record) : ((record.getAttribute("error") == null) ? FormatUtil.getString("eum.dc.errorcode.7009") : record.getAttribute("error").toString());
                    } else {
                        errorMessage = FormatUtil.getString("eum.dc.errorcode.7009");
                    }
                    String selectQuery = "SELECT RESOURCEID FROM AM_CMDB_CI WHERE RESOURCEID=" + resourceId;
                    rs = AMConnectionPool.executeQueryStmt(selectQuery);
                    // An existing row keeps its last good CIID, name and LASTUPDATEDTIME. Only the
                    // attempt time, action, status and message change.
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
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, LASTUPDATEDTIME, LAST_ATTEMPTED_TIME, ACTION, STATUS, MESSAGE)  VALUES(?,?,?,?,?,?,?)");
                        ps.setLong(1, resourceId);
                        ps.setLong(2, 0l);
                        ps.setLong(3, -1l);
                        ps.setLong(4, System.currentTimeMillis());
                        ps.setString(5, operation);
                        ps.setString(6, status);
                        ps.setString(7, errorMessage);
                        AMConnectionPool.executeUpdateStmt(ps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.log(Level.WARNING, "Exception occured while adding/updating CI error status to AM_CMDB_CI table from APMHelpDeskUtil.addAsCI() | Resource id : " + resourceId + " | Exception : " + e.getMessage(), e);
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                    AMConnectionPool.closePreparedStatement(ps);
                }
                // Only persist the resource id for retry if the CI sync was called from "update args for configuration" task (MyThreadLocal).
                Map additionalMap = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator().getAdditionalMap();
                if (additionalMap != null) {
                    String taskName = (String) additionalMap.get("taskName");
                    if (Boolean.TRUE.equals(MyThreadLocal.getIsFromUpdateArgsForConf())) {
                        AMLog.logCiSync("Inside check for IsFromUpdateArgsForConf MyThreadLocal :" + MyThreadLocal.getIsFromUpdateArgsForConf().booleanValue() + " taskName -" + taskName + " ResourceId: " + resourceId);
                        // The flag is cleared so that it does not carry over to the next task that
                        // reuses this thread.
                        MyThreadLocal.removeIsFromUpdateArgsForConf();
                        APMHDSettingsUtil.persistResIdForArgsUpdateDuringHDDown(resourceId);
                    }
                }
            }
        }
        }
}}
