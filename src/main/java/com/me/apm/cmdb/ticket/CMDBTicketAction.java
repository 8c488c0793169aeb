/*
 * Turns monitor alarms into helpdesk tickets and keeps a reference from each alarmed resource and
 * attribute to its ticket in the SDP_WORKORDERID table, keyed by the entity string resId_attrId.
 * handleTicketing reads that row and may fetch the ticket's current status from the helpdesk. It
 * then adds a ticket, edits or reopens it, closes it, adds notes only, or does nothing, following
 * the cached TicketSettings policies and global config flags. After a successful helpdesk
 * response, handleTicketReferenceinAPM stores the returned ticket id and applies the queued table
 * tasks in list order. Responses of the add, get, edit and notes calls in handleTicketing go to
 * runAsyncAudit, which records them on a shared ten-thread pool, and new row ids come from a
 * static counter seeded from the database.
 */
package com.me.apm.cmdb.ticket;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.TicketAction;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.AMServerPropertiesUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.SDPIntegUtil;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;
import com.me.apm.cmdb.CITypeUtil;
import com.me.apm.cmdb.MonitorType;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskConstants.TicketNotesOperation;
import com.me.helpdesk.constants.HelpDeskConstants.TicketOperation;
import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.object.Ticket;
import com.me.helpdesk.object.TicketFieldValue;
import com.me.helpdesk.object.TicketNotes;
import com.me.helpdesk.object.TicketSettings;
import com.me.helpdesk.object.TicketSettings.AlarmAfterClearTicketPolicy;
import com.me.helpdesk.object.TicketSettings.CloseTicketPolicy;
import com.me.helpdesk.object.TicketSettings.ReOpenTicketPolicy;
import com.me.helpdesk.object.TicketSettings.UpdateTicketPolicy;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.response.HelpDeskResponse;
import com.me.helpdesk.response.record.Record;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CMDBTicketAction implements TicketAction {

    private static Logger logger = Logger.getLogger("CMDB");
    /**
     * Base URL of this APM server, built by getApmUrl on first use and reused for later callback
     * URLs; it stays null until a build succeeds.
     */
    private static String apmUrl = null;

    /**
     * Names of the table tasks queued in a list during handleTicketing and run in list order by
     * handleTicketReferenceinAPM: update rewrites the row, delete removes the row whose id is
     * idToBeDeleted, and add inserts a fresh row.
     */
    private static final String UPDATE_WORKORDERDETAILS = "UPDATE_WORKORDERDETAILS";
    private static final String DELETE_WORKORDERDETAILS = "DELETE_WORKORDERDETAILS";
    private static final String ADD_WORKORDERDETAILS = "ADD_WORKORDERDETAILS";

    /**
     * Column names of SDP_WORKORDERID used to build queries and read result sets; SEVERITY maps to
     * the WOSEVERITY column.
     */
    private static final String ID = "ID";
    private static final String SEVERITY = "WOSEVERITY";
    private static final String TIME = "TIME";
    private static final String WORKORDERID = "WORKORDERID";
    private static final String SYSID = "SYSID";
    /**
     * Source of row ids for SDP_WORKORDERID, seeded in the static block and advanced with
     * incrementAndGet on every insert, so concurrent inserts in this process get distinct ids.
     */
    private static AtomicInteger incrementedIdVal;
    /**
     * Keys into the status map from APMHelpDeskUtil.getStatusListFromHelpDesk, whose values are
     * compared case-insensitively with the status read from the ticket; OPEN is also sent as a
     * literal status on on-premise SDP edits.
     */
    private static final String ONHOLD = "OnHold";
    private static final String CLOSED = "Closed";
    private static final String OPEN = "Open";
    private static final String RESOLVED = "Resolved";
    /**
     * Global config key naming the record attribute that holds the ticket status; when it is
     * empty, state is used for ServiceNow and status#id otherwise.
     */
    private static final String HELP_DESK_TICKET_STATUS_FIELD_CONFIG = "am.cmdb.ticket.status.field";
    private static final String SDP_DEFAULT_TICKET_STATUS_FIELD = "status#id";
    private static final String SERVICENOW_DEFAULT_TICKET_STATUS_FIELD = "state";
    /**
     * Set once the MSP desk compatibility check passes; volatile so a change made by
     * validateSDPMSPCompatibility on one thread is seen by the others, and its persisted config
     * value lets the check be skipped after a restart.
     */
    public static volatile boolean isMspDeskIntegrationRegistered = DBUtil.getGlobalConfigValueasBoolean("isMspDeskUpgradedTo13000");
    /**
     * Fixed pool of ten threads that runs ticket audits off the caller's thread; the shutdown hook
     * below drains it.
     */
    private static ExecutorService auditExecutor = Executors.newFixedThreadPool(10);

    static {
        // Starts the id counter at the value DBQueryUtil.getIncrementedID returns for
        // SDP_WORKORDERID; createNewWorkOrder increments before use, so the first id issued is
        // that value plus one.
        incrementedIdVal = new AtomicInteger(DBQueryUtil.getIncrementedID(ID, "SDP_WORKORDERID"));
        // On JVM shutdown, stops accepting audit tasks, waits up to ten seconds for queued ones,
        // then interrupts any still running; an interrupt during the wait also forces shutdownNow.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            logger.log(Level.INFO, "Shutting down auditExecutor gracefully");
            auditExecutor.shutdown();
            try {
                if (!auditExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
                    logger.log(Level.WARNING, "auditExecutor did not terminate in time; forcing shutdown");
                    auditExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                auditExecutor.shutdownNow();
            }
        }));
    }
    /**
	 * This method checks whether a ticket has already been created with the given
	 * resID_attributeID and the alarm severity. If a ticket is found this method
	 * returns true else this will return false.
	 * 
	 * @param resId
	 *            int type
	 * @param attrId
	 *            int
	 * @param severity
	 *            int severity value
	 * @return boolean
	 */
    @Override
    public boolean isDuplicateTicket(int resId, int attrId, int severity){
        // Duplicates are reported only when the policy to update tickets for a change in status
        // alone is on; otherwise every call returns false. With it on, a row whose ENTITY is
        // resId_attrId and whose stored severity equals severity counts, e.g. resId 10001, attrId
        // 7, severity 1 matches ENTITY '10001_7' with WOSEVERITY 1. A SQL error is logged and
        // yields false.
        if (APMHDSettingsUtil.getTicketSettingsCache().isUpdateTicketForchangeInStatusAlone()) {
            String ticketQry = new StringBuilder("select ").append(ID).append(" from SDP_WORKORDERID where ENTITY='").append(resId)
                    .append("_").append(attrId).append("'").append(" and ").append(SEVERITY).append("=").append(severity).toString();
            boolean isDuplicateTicket = false;
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(ticketQry);
                isDuplicateTicket = rs.next();
            } catch (SQLException e) {
                logger.log(Level.WARNING, "Exception occured in isDuplicateTicket - entity = " + resId + "_" + attrId, e);
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
            return isDuplicateTicket;
        }
        return false;

    }


	// This method handles the ticket creation and updation in sdp. The SDP_WORKORDERID table ,
	// contains the details about the ticket created for  this entity, if there is no entry for the entity
	//then there is no ticket created for the entity so a new ticket will be created else the previous entry
	// will be handled or an error will be returned
    @SuppressWarnings("rawtypes")
    public Map<String, String> handleTicketing(int resId, int attrId, int actionId, int currentSeverity, Hashtable postProps, Properties actionProps) {
        // The returned map starts as success false and message FAILED, so any path that ends
        // without a helpdesk success, including the catch below, reports failure. Severity 5 is
        // handled as the clear state throughout. The helpdesk kind is read once here, because
        // ServiceNow, SDPOD, the SDP v3 API and MSP cloud each change status values, text escaping
        // and the extra data put on the ticket.
        validateSDPMSPCompatibility();
        boolean isServiceNow = ServiceNowIntegConfig.getInstance().isServiceNowConfigured();
        boolean isSDPOD = SDPODIntegConfig.getInstance().isSdpOdConfigured();
        boolean useSDPV3 = SDPIntegConfig.isUseV3Api();
        boolean isMspCloud = APMHDSettingsUtil.isMspCloud();
        // ServiceNow status sent when reopening, read from global config and defaulting to the
        // string 2 when the key is absent.
        String sNowReopenState = DBUtil.hasGlobalConfigValue("am.servicenow.reopen.state") ? DBUtil.getGlobalConfigValue("am.servicenow.reopen.state") : String.valueOf(2);
        TicketSettings ticketSettings = APMHDSettingsUtil.getTicketSettingsCache();
        // Maps status names such as Open, Closed, Resolved and OnHold to the values the configured
        // helpdesk uses; a missing name gives null and makes the matching checks below false.
        HashMap<String, String> helpdeskStatusList = APMHelpDeskUtil.getStatusListFromHelpDesk();
        Map<String, String> toReturn = new HashMap<String, String>();
        toReturn.put("success", "false");
        toReturn.put("message", "FAILED");
        if (ticketSettings.isTicketingEnabled()) {
            int prevSeverity = -1;
            String ticketStatusInSDP = null;
            // Impact sent to ServiceNow: severity 1 gives impact 1, severity 4 gives impact 2, and
            // any other severity gives 3.
            int impact = 3; 
            if(currentSeverity == 1) 
            	impact = 1;
            else if (currentSeverity == 4)
            	impact = 2;
            try {

                // Stored reference for this entity, or null when no ticket has been recorded; the
                // choice among the branches below rests on it.
                WorkOrderDetails workorderDetails = getWorkOrderDetails(resId, attrId, actionId);
                Ticket t = null;
                String entity = new StringBuilder().append(resId).append("_").append(attrId).toString();
                SDPIntegConfig sdpIntegConfig = SDPIntegConfig.getInstance();
                // workOrderId holds a numeric helpdesk id and sysId a string id, whichever the
                // stored row carries; idToBeDeleted names the row removed by a DELETE task.
                int workOrderId = -1, idToBeDeleted = -1;
                String sysId =null;
                // Table tasks to run after the helpdesk call succeeds, in the order added.
                List<String> tasks = new ArrayList<String>(3);
                boolean isTrashed = false;
                boolean ticketDeletedInHelpDesk = false;

                // The entity -1_-1 arises when both resId and attrId are -1, for instance when
                // logTicketUsingRestApi gets no replacevalues and resId is -1. Such calls always
                // add a new ticket, and any stored row is deleted before the new one is inserted.
                if ( "-1_-1".equals(entity)) { //No I18N
                    t = new Ticket(TicketOperation.ADD_REQUEST);
                    if (workorderDetails != null) {
                        idToBeDeleted = workorderDetails.getId();
                        tasks.add(DELETE_WORKORDERDETAILS);
                    } else {
                        workorderDetails = new WorkOrderDetails();
                        workorderDetails.setActionId(actionId);
                        workorderDetails.setAttrId(attrId);
                        workorderDetails.setResId(resId);
                    }
                    tasks.add(ADD_WORKORDERDETAILS);
                    // Copies subject, description and the other form fields into the ticket before
                    // any helpdesk-specific data is added.
                    t = setTicketDetailsUsingTheTable(t, postProps);
                    
                    if (useSDPV3) {
                      t = setRequesterDetails(t);
                    }
                    // t is an add request here, so ServiceNow always receives the impact on this
                    // path.
                    if (isServiceNow && (t.getOperation() != TicketOperation.EDIT_REQUEST)) {
                      t.setImpact(impact+"");
                    }
                    HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().addTicket(t);
                    // The audit is queued whatever the response code, so failed calls are recorded
                    // too.
                    runAsyncAudit(resId, attrId, actionId, currentSeverity, hdResponse, actionProps, "POST");
                    // Only 200 and 201 count as success; then the queued tasks store the new
                    // ticket id. Any other code returns the helpdesk's message with success false.
                    if (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201) {

                        handleTicketReferenceinAPM(hdResponse, workorderDetails, tasks, idToBeDeleted);
                        toReturn.put("success", "true");
                        toReturn.put("message", "SUCCESS");
                        return toReturn;

                    } else {
                        toReturn.put("success", "false");
                        toReturn.put("message", hdResponse.getMessage());
                        return toReturn;
                    }
                } else {

                    HelpDeskResponse hdRespForTicketStatus = null;
                    if (workorderDetails != null) {
                    	// Previous severity from the alert cache, -1 when the entity is not
                    	// cached; it is weighed together with the stored severity when deciding
                    	// whether the last state was clear.
                    	Map<String, Integer> alertInfo = AMEventRelationHandler.getAlertCacheInfo(resId + "_" + attrId);
                    	int prevCacheSeverity = (alertInfo != null) ? alertInfo.get("PREVIOUSSEVERITY").intValue() : -1;
                    	logger.log(Level.INFO, " Ticket to be raised for the already exisiting ticket {0} with previous severity in cache : "+prevCacheSeverity, new Object[] {workorderDetails});
                        prevSeverity = workorderDetails.getSeverity();
                        workOrderId = workorderDetails.getWorkorderID();
                        sysId = workorderDetails.getSysId();
                        // With the UPDATE_NOTES update policy the ticket status is left alone and
                        // only notes are added, but this applies only when neither the stored nor
                        // the current severity is 5.
                        boolean doNotUpdateTicketStatus = UpdateTicketPolicy.UPDATE_NOTES.equals(ticketSettings.getUpdateTicketPolicy());
                        boolean updateTicketNotesAlone = prevSeverity != 5 && currentSeverity != 5 && doNotUpdateTicketStatus;
                        // sdpOnHoldCheck adds notes instead of editing a ticket found on hold;
                        // updateNotesIfNotClosed comes from the alarm-after-clear policy;
                        // usePreviousStatusForUpdate keeps the ticket's fetched status on edits
                        // unless it is closed or resolved.
                        boolean sdpOnHoldCheck = DBUtil.getGlobalConfigValueasBoolean("am.cmdb.sdpticketstatus.check");
                        boolean updateNotesIfNotClosed = AlarmAfterClearTicketPolicy.UPDATE_NOTES.equals(ticketSettings.getAlarmAfterClearTicketPolicy());
                        boolean usePreviousStatusForUpdate = DBUtil.getGlobalConfigValueasBoolean("am.helpdesk.ticket.update.retainstatus");
                        boolean isOnHold = false, isClosed = false, isResolved = false, isAssignedToTech = false, doNotCloseTicket = false, isApmTechnician = false, isCancelled = false;
                        String servicenowApmTechinician = DBUtil.getGlobalConfigValue("am.servicenow.apm.technician");

                        // The ticket is fetched from the helpdesk only when one of these three
                        // settings needs its current status; otherwise every status flag stays
                        // false and the branches below act on severities and policies alone.
                        if (sdpOnHoldCheck || updateTicketNotesAlone || updateNotesIfNotClosed) {
                            // Fetch the current ticket status from the helpdesk
                            if (workOrderId > 0) {
                                t = new Ticket(TicketOperation.GET_REQUEST, workOrderId);
                            } else if (sysId != null) {
                                t = new Ticket(TicketOperation.GET_REQUEST, sysId);
                            }
                            // MSP desk lookups also need the account and site taken from the form
                            // properties.
                            if(APMHDSettingsUtil.isMSPDesk()){
                    			t.setAccount((String)postProps.get("ticketAccount"));
                    			t.setSite((String)postProps.get("ticketSite"));
                    		}
                            hdRespForTicketStatus = HelpDeskConfParser.getHelpDesk().handleTicket(t);
                            runAsyncAudit(resId, attrId, actionId, currentSeverity, hdRespForTicketStatus, actionProps, "GET");
                            if (hdRespForTicketStatus.getStatusCode() == 200) {
                                List<Record> successRecords = hdRespForTicketStatus.getRecords();
                                if (successRecords != null && successRecords.size() > 0) {
                                    Record record = successRecords.get(0);
                                    // The status is read from the first record, under the
                                    // configured field key or the default for the helpdesk kind.
                                    String ticketStatusFieldKey = DBUtil.getGlobalConfigValue(HELP_DESK_TICKET_STATUS_FIELD_CONFIG);
                                    if (ticketStatusFieldKey == null || "".equals(ticketStatusFieldKey)) {
                                        ticketStatusFieldKey = isServiceNow ?  SERVICENOW_DEFAULT_TICKET_STATUS_FIELD : SDP_DEFAULT_TICKET_STATUS_FIELD;
                                    }
                                    AMLog.logAddOnIntegration("DEBUG :: Key used to fetch ticket status : " +  ticketStatusFieldKey);
                                    ticketStatusInSDP = (String)record.getAttribute(ticketStatusFieldKey);
                                    AMLog.logAddOnIntegration("DEBUG :: Ticket status fetched from helpdesk : " +  ticketStatusInSDP);
                                    // For helpdesks other than ServiceNow, a missing status falls
                                    // back to status#id, the is_trashed flag is read, and the
                                    // response message is scanned for phrases that mark the ticket
                                    // as gone or the request as failed.
                                    if(!isServiceNow)
                                    	{
                                    		if (ticketStatusInSDP == null) {
                                    			AMLog.logAddOnIntegration("DEBUG :: Ticket status field is not present in the response, hence using the default ticket status field to fetch the status :" +  SDP_DEFAULT_TICKET_STATUS_FIELD);
                                    			ticketStatusInSDP = (String)record.getAttribute(SDP_DEFAULT_TICKET_STATUS_FIELD);
                                    			AMLog.logAddOnIntegration("DEBUG :: Ticket status fetched from helpdesk using default field : " +  ticketStatusInSDP);
                                    		}
                                    		if (record.getAttribute("is_trashed") != null) {
                                    			isTrashed = (Boolean) record.getAttribute("is_trashed"); 
                                    		}
                                    		logger.log(Level.INFO, "Ticket {0} is trashed in SDP? {1}", new String[] {String.valueOf(workOrderId),  String.valueOf(isTrashed)});
                                    		String message = hdRespForTicketStatus.getMessage().toLowerCase();
                                    		logger.log(Level.INFO, "Response from helpdesk during GET - before the message is checked: "+FormatUtil.hideSensitiveDataForLog(hdRespForTicketStatus.getMessage()));
                                    		// If the lowercased message contains any of these
                                    		// phrases, the ticket is treated as deleted in the
                                    		// helpdesk, which later leads to dropping the row and,
                                    		// unless the alarm is clearing, raising a new ticket.
                                    		if (message != null
                                    				&& ( message.indexOf("invalid requestid") != -1 || message.indexOf("no record found") != -1)
                                    				|| (message.indexOf("invalid url") != -1)
                                    				|| (message.indexOf("unable to parse the given data") != -1)
                                    				|| (message.indexOf("unable to connect") != -1)
                                    				|| (message.indexOf("failure") != -1)) {
                                    			logger.log(Level.INFO, "Response from helpdesk during GET_REQUEST- message: "+FormatUtil.hideSensitiveDataForLog(hdRespForTicketStatus.getMessage()));
                                    			ticketDeletedInHelpDesk = true;
                                    		}
                                    	}
                                    // Each flag is true only when the helpdesk's value for that
                                    // status name equals the fetched status, ignoring case.
                                    isOnHold = helpdeskStatusList.get(ONHOLD) != null && helpdeskStatusList.get(ONHOLD).equalsIgnoreCase(ticketStatusInSDP);
                                    isClosed = helpdeskStatusList.get(CLOSED) != null && helpdeskStatusList.get(CLOSED).equalsIgnoreCase(ticketStatusInSDP);
                                    isResolved = helpdeskStatusList.get(RESOLVED) != null && helpdeskStatusList.get(RESOLVED).equalsIgnoreCase(ticketStatusInSDP);
                                    // The cancelled status comes from global config; an empty
                                    // value or 0 turns the check off, so isCancelled is then
                                    // false.
                                    String cancelledStatus = DBUtil.getGlobalConfigValue("am.sdp.ticketstatus.cancelled").isEmpty() ? ("") : ("0".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.sdp.ticketstatus.cancelled")) ? "" : DBUtil.getGlobalConfigValue("am.sdp.ticketstatus.cancelled"));
                                    isCancelled = !cancelledStatus.isEmpty() && cancelledStatus.equalsIgnoreCase(ticketStatusInSDP);
                                    // Notes-only path: taken when the ticket still exists and
                                    // either it is on hold with the on-hold check on, or
                                    // notes-alone updating applies and the ticket is not closed,
                                    // resolved or cancelled. On success the row is rewritten with
                                    // the new severity and the method returns.
                                    if (!ticketDeletedInHelpDesk && !isTrashed && ((sdpOnHoldCheck && isOnHold) || (updateTicketNotesAlone && !isClosed && !isResolved && !isCancelled))) {
                                        HelpDeskResponse resp = updateNotesForTicket(workOrderId, sysId, (String)postProps.get("description"));
                                        runAsyncAudit(resId, attrId, actionId, currentSeverity, resp, actionProps, "PUT");
                                        if (resp.getStatusCode() == 200 || resp.getStatusCode() == 201) {
                                            toReturn.put("success", "true");
                                            toReturn.put("message", "SUCCESS");
                                            tasks.add(UPDATE_WORKORDERDETAILS);
                                            workorderDetails.setSeverity(currentSeverity);
                                            handleTicketReferenceinAPM(resp, workorderDetails, tasks, idToBeDeleted);
                                            return toReturn;
                                        } else {
                                            logger.log(Level.INFO, "FAILURE IN ADDING NOTES FOR THE TICKET {0}", FormatUtil.hideSensitiveDataForLog(String.valueOf(resp)));
                                            String message = null;
                                        	if(resp.getMessage() != null)
                                        		message = resp.getMessage().toLowerCase();
                                            // If the helpdesk reports the ticket id as unknown,
                                            // the stored row is deleted; the method then carries
                                            // on to the severity branches below.
                                            idToBeDeleted = workorderDetails.getId();
                                            if (message != null
                                                    && ( message.indexOf("invalid requestid") != -1 || message.indexOf("no record found") != -1)) {
                                                logger.log(Level.INFO, "Invalid requestID in given URL while adding notes for an OnHold ticket and so deleting this reference in APM:"+idToBeDeleted);
                                                deleteWorkOrder(idToBeDeleted);
                                            }
                                        }
                                    }
                                    // ServiceNow only: assigned_to holds a JSON object whose value
                                    // is compared with the configured APM technician.
                                    // doNotCloseTicket is set when the config flag asks not to
                                    // close incidents held by another technician, e.g. an
                                    // assigned_to value other than the configured one with the
                                    // flag on.
                                    isAssignedToTech = isServiceNow ? (record.getAttribute("assigned_to") != null && !"".equals(record.getAttribute("assigned_to").toString())) : false;
                                    JSONObject snowTechnician = new JSONObject(isAssignedToTech ? record.getAttribute("assigned_to").toString() : "{}"); //No I18N
                                    isApmTechnician = isServiceNow && isAssignedToTech && snowTechnician.has("value") && snowTechnician.getString("value").equals(servicenowApmTechinician);
                                    doNotCloseTicket = isServiceNow && DBUtil.getGlobalConfigValueasBoolean("am.servicenow.donotclose.withtechnician") && isAssignedToTech && !isApmTechnician;
                                }
                            } else if ((hdRespForTicketStatus.getStatusCode() == 404 && hdRespForTicketStatus.getMessage() != null) || (hdRespForTicketStatus.getStatusCode() == 4007)) {
                            	String message = hdRespForTicketStatus.getMessage();
                            	message = message != null ? message.toLowerCase() : null;
                            	logger.log(Level.INFO, "Response from helpdesk during GET_REQUEST - 404 - message: "+hdRespForTicketStatus.getMessage());
                            	if (hdRespForTicketStatus.getStatusCode() == 4007 || (message != null && ( message.indexOf("invalid requestid") != -1 || message.indexOf("no record found") != -1)
            			    			|| (message.indexOf("invalid url") != -1)
            				    			|| (message.indexOf("unable to parse the given data") != -1)
            				    			|| (message.indexOf("unable to connect") != -1)
            				    			|| (message.indexOf("failure") != -1))) {
                            		ticketDeletedInHelpDesk = true;
                            	}
                            }
                        }

                        // Thresholds in days for the reopen policies and the update-after-clear
                        // policy, each passed to shouldTicketBeReopened.
                        long reOpenThreshold = ticketSettings.getReOpenPeriod(); //to handle the closed tickets
                        long reOpenThresholdForResolvedState = ticketSettings.getReOpenPeriodForResolvedState();
                        long updateTicketThreashold = ticketSettings.getUpdateTicketPeriodForAlarmAfterClearAlert();
                        logger.log(Level.INFO, "reOpenThreshold for closed state:"+reOpenThreshold+
                        		", Reopen threshold for Resolved state"+reOpenThresholdForResolvedState+", UpdateTicketThreshold: "+updateTicketThreashold);
                        // The reopen flags are true for REOPEN_TICKET, or for
                        // REOPEN_TICKET_CUSTOM_PERIOD when the last clear or last row write lies
                        // within the threshold. shouldUpdateTicket is true for UPDATE_TICKET, or
                        // for UPDATE_TICKET_CUSTOM_PERIOD within its own threshold.
                        boolean reopenIfTicketIsClosed = ReOpenTicketPolicy.REOPEN_TICKET.equals(ticketSettings.getReOpenTicketPolicy()) || (ReOpenTicketPolicy.REOPEN_TICKET_CUSTOM_PERIOD.equals(ticketSettings.getReOpenTicketPolicy()) && shouldTicketBeReopened(workorderDetails, reOpenThreshold));  
                        boolean reOpenIfTicketIsResolved = ReOpenTicketPolicy.REOPEN_TICKET.equals(ticketSettings.getReOpenTicketPolicyForResolvedState()) || (ReOpenTicketPolicy.REOPEN_TICKET_CUSTOM_PERIOD.equals(ticketSettings.getReOpenTicketPolicyForResolvedState()) && shouldTicketBeReopened(workorderDetails, reOpenThresholdForResolvedState));
                        boolean shouldUpdateTicket = (AlarmAfterClearTicketPolicy.UPDATE_TICKET.equals(ticketSettings.getAlarmAfterClearTicketPolicy()) || AlarmAfterClearTicketPolicy.UPDATE_TICKET_CUSTOM_PERIOD.equals(ticketSettings.getAlarmAfterClearTicketPolicy()) && shouldTicketBeReopened(workorderDetails, updateTicketThreashold));

                        // A deleted or trashed ticket is not edited: on clear the row is dropped
                        // and the method returns success with no helpdesk call; otherwise a fresh
                        // add replaces the row, with DELETE queued before ADD so the old row goes
                        // first.
                        if (ticketDeletedInHelpDesk || isTrashed) {
                            if (currentSeverity == 5) {
                                logger.log(Level.INFO, "Previous ticket with workOrderId: "+workOrderId+" or sysId: "+sysId+"  is deleted and current state is clear and hence do NOTHING - " + resId + "_" + attrId + ", actionID:" + actionId);
                                tasks.add(DELETE_WORKORDERDETAILS);
                                idToBeDeleted = workorderDetails.getId();
                                handleTicketReferenceinAPM(hdRespForTicketStatus, workorderDetails, tasks, idToBeDeleted);
                                toReturn.put("success", "true");
                                toReturn.put("message", "SUCCESS");
                                return toReturn;
                            } else {
                                logger.log(Level.INFO, "Previous ticket with workOrderId: "+workOrderId+" or sysId: "+sysId+" is deleted, hence open a ticket for entity: " + resId + "_" + attrId + ", actionID:" + actionId);
                                t = new Ticket(TicketOperation.ADD_REQUEST);
                                tasks.add(DELETE_WORKORDERDETAILS);
                                idToBeDeleted = workorderDetails.getId();
                                tasks.add(ADD_WORKORDERDETAILS);
                                workorderDetails = new WorkOrderDetails();
                                workorderDetails.setActionId(actionId);
                                workorderDetails.setAttrId(attrId);
                                workorderDetails.setResId(resId);
                            }
                        } else if (!(prevSeverity == 5 || prevCacheSeverity == 5) || prevSeverity == 1 || prevCacheSeverity==1 ||
                        		prevSeverity==4 ||prevCacheSeverity == 4) { // previous severity is not clear
                            if (currentSeverity == 5) {
                            	// On clear, when the no-operation flag is set and the ticket is
                            	// closed, or when the ticket is cancelled, only the stored
                            	// severity is updated and the helpdesk is not called again.
                            	if(DBUtil.getGlobalConfigValueasBoolean("am.servicenow.nooperation.closedticket") && isClosed || isCancelled) {
								tasks.add(UPDATE_WORKORDERDETAILS);
								workorderDetails.setSeverity(currentSeverity);
								handleTicketReferenceinAPM(hdRespForTicketStatus, workorderDetails, tasks, idToBeDeleted);
								toReturn.put("success", "true");
								toReturn.put("message", "SUCCESS");
								return toReturn;								
								} 
                            	else if (TicketSettings.CloseTicketPolicy.CLOSE_TICKET_UPDATE_NOTES.equals(ticketSettings.getCloseTicketPolicy()) && !doNotCloseTicket) {
                            		// An unassigned ServiceNow incident is first assigned to the
                            		// configured APM technician; the result of that edit only
                            		// affects logging.
                            		if(isServiceNow && !isAssignedToTech && !"".equals(servicenowApmTechinician) && sysId != null){
                    					t = new Ticket(TicketOperation.EDIT_REQUEST, sysId);
                    					t.setTechnician(servicenowApmTechinician);
                    					HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().updateTicket(t);
                    					runAsyncAudit(resId, attrId, actionId, currentSeverity, hdResponse, actionProps, "PUT");
                    					if (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201) {
                    						logger.log(Level.INFO, "Assigned the ServiceNow incident to APM Technician");
                    					} 
                    				}
                                    logger.log(Level.INFO, "Ticket already available,current state clear, close the ticket as per the policy - " + FormatUtil.hideSensitiveDataForLog(String.valueOf(workorderDetails)));
                                    if (workOrderId != -1) {
                                        t = new Ticket(TicketOperation.CLOSE_REQUEST, workOrderId);
                                    } else if (sysId != null) {
                                        t = new Ticket(TicketOperation.CLOSE_REQUEST, sysId);
                                    }
                                    // The close comment is the description itself for ServiceNow,
                                    // the XML-escaped description for on-premise SDP with the old
                                    // API, and a localized alarm-cleared message for SDPOD, SDP
                                    // v3, MSP desk and MSP cloud. Without a description no close
                                    // comment is set.
                                    if (postProps.containsKey("description") && !"".equalsIgnoreCase((String)postProps.get("description"))) {
                                        String description = (String)postProps.get("description");
                                        if(isServiceNow){
                                        	t.setCloseComment(description);
                                        }else if(!useSDPV3 && !isSDPOD && !APMHDSettingsUtil.isMSPDesk() && !isMspCloud){
                                        	t.setCloseComment(SDPIntegUtil.replaceXMLSpecialChars(description));
                                        } else{
                                        	String closeComment = FormatUtil.getString("am.webclient.action.ticket.closed.msg",new String[]{FaultUtil.getString("am.webclient.fault.ticketaction.alarmCleared.txt")});
                                        	t.setCloseComment(closeComment);
                                        }
                                    }
                                    // Any configured resolution is added through a clone before
                                    // the close, leaving t as a close request.
                                    resolveTicketUsingRestApi(t);
                                    // SDPOD, SDP v3, MSP desk and MSP cloud get the helpdesk's
                                    // Closed value; ServiceNow gets Resolved or Closed depending
                                    // on a global flag.
                                    if (isSDPOD || useSDPV3 || APMHDSettingsUtil.isMSPDesk() || isMspCloud) {
                                        t.setStatus(helpdeskStatusList.get(CLOSED));
                                    }
                                    if (isServiceNow){
                                        if (DBUtil.getGlobalConfigValueasBoolean("am.servicenow.resolve.state")) {
                                            t.setStatus(helpdeskStatusList.get(RESOLVED));
                                        } else {
                                            t.setStatus(helpdeskStatusList.get(CLOSED));
                                        }
                                    }
                                    
                                    // SDPOD also gets a closure_code field when one is configured.
                                    if(isSDPOD) { 
                                    	String closureCode = DBUtil.getGlobalConfigValue("am.sdpod.closurecode"); 
                                    	if(closureCode != null && !closureCode.isEmpty()){ 
                                    		t.getFields().put("closure_code", closureCode); 
                                    		} 
                                    	}
                                    // The close request is sent in the shared send block below; on
                                    // success the row is rewritten with severity 5.
                                    tasks.add(UPDATE_WORKORDERDETAILS);
                                } else {

                                    logger.log(Level.INFO, "Ticket already available,current state clear, update the ticket with notes - "+ workorderDetails);
                                    // Notes are added first. When status updates are allowed, an
                                    // edit request without a status follows and is sent in the
                                    // shared block; with notes only, the method returns on success
                                    // and only logs on failure.
                                    HelpDeskResponse resp = updateNotesForTicket(workOrderId, sysId, (String)postProps.get("description"));
                                    runAsyncAudit(resId, attrId, actionId, currentSeverity, resp, actionProps, "PUT");
                                    if(!doNotUpdateTicketStatus){
                                        if (workOrderId != -1) {
                                            t = new Ticket(TicketOperation.EDIT_REQUEST, workOrderId);
                                        } else if (sysId != null) {
                                            t = new Ticket(TicketOperation.EDIT_REQUEST, sysId);
                                        }
                                        tasks.add(UPDATE_WORKORDERDETAILS);
                                    }else{
                                        if (resp.getStatusCode() == 200 || resp.getStatusCode() == 201) {
                                            tasks.add(UPDATE_WORKORDERDETAILS);
                                            workorderDetails.setSeverity(currentSeverity);
                                            handleTicketReferenceinAPM(resp, workorderDetails, tasks, idToBeDeleted);
                                            toReturn.put("success", "true");
                                            toReturn.put("message", "SUCCESS");
                                            return toReturn;
                                        } else {
                                            logger.log(Level.SEVERE, "FAILURE IN UPDATING NOTES TO HELPDESK PRODUCT. Response: "+FormatUtil.hideSensitiveDataForLog(String.valueOf(resp)));
                                        }
                                    }

                                }

                            } else {
                                //current severity != CLEAR ,prev severity = warning/minor/major/critical
                            	
                            	if(((isClosed )&& !reopenIfTicketIsClosed) || (isResolved && !reOpenIfTicketIsResolved) || isCancelled ||
                            			((prevSeverity == 5) && (TicketSettings.AlarmAfterClearTicketPolicy.NEW_TICKET.equals(ticketSettings.getAlarmAfterClearTicketPolicy()) && (!isClosed && !isResolved)))) {  
                            	logger.log(Level.INFO, "Ticket already available, add new ticket -- in the else part");
                            	t = new Ticket(TicketOperation.ADD_REQUEST);
                            	tasks.add(DELETE_WORKORDERDETAILS);
                            	idToBeDeleted = workorderDetails.getId();
                            	tasks.add(ADD_WORKORDERDETAILS);
                            	}
                            	else if(prevSeverity == 5 && updateNotesIfNotClosed && (!isClosed && !isResolved) && !isCancelled) {
                                    	logger.log(Level.INFO, "Ticket already available and not Resolved/closed, Hence update the notes: " + workorderDetails);
	                                   HelpDeskResponse resp = updateNotesForTicket(workOrderId, sysId, (String)postProps.get("description"));
	                                   runAsyncAudit(resId, attrId, actionId, currentSeverity, resp, actionProps, "PUT");
	                                    if (resp.getStatusCode() == 200 || resp.getStatusCode() == 201) {
	                                        tasks.add(UPDATE_WORKORDERDETAILS);
	                                        workorderDetails.setSeverity(currentSeverity);
	                                        handleTicketReferenceinAPM(resp, workorderDetails, tasks, idToBeDeleted);
                                            toReturn.put("success", "true");
                                            toReturn.put("message", "SUCCESS");
                                            return toReturn;
	                                    } else {
	                                        logger.log(Level.SEVERE, "FAILURE IN UPDATING NOTES TO HELPDESK PRODUCT. Response: "+FormatUtil.hideSensitiveDataForLog(String.valueOf(resp)));
	                                    }
                                    }
                                else{
                                        // Otherwise the existing ticket is edited and set back to
                                        // an open status.
                                        logger.log(Level.INFO, "Ticket already available, update the ticket with nodes");
                                        tasks.add(UPDATE_WORKORDERDETAILS);
                                        if (workOrderId != -1) {
                                            t = new Ticket(TicketOperation.EDIT_REQUEST, workOrderId);
                                        } else if (sysId != null) {
                                            t = new Ticket(TicketOperation.EDIT_REQUEST, sysId);
                                        }
                                        // On-premise SDP with the old API gets the literal Open,
                                        // and ServiceNow gets the reopen state; SDPOD, SDP v3, MSP
                                        // desk and MSP cloud get the helpdesk's Open value. With
                                        // usePreviousStatusForUpdate, a ticket that is neither
                                        // closed nor resolved keeps its fetched status, except on
                                        // on-premise SDP.
                                        if (!isSDPOD && !useSDPV3 && !APMHDSettingsUtil.isMSPDesk() && !isMspCloud) {
                                        	if(isServiceNow){
                                        		if(usePreviousStatusForUpdate && !isClosed && !isResolved)
                                        			t.setStatus(ticketStatusInSDP);
                                        		else
                                        			t.setStatus(sNowReopenState);
                                        		
                                        	}else
                                        	t.setStatus(OPEN);
                                        } else {
                                        	if(usePreviousStatusForUpdate && !isClosed && !isResolved)
                                        		t.setStatus(ticketStatusInSDP);
                                        	else
                                            t.setStatus(helpdeskStatusList.get(OPEN));
                                        }
                                    }
                            }

                        } else if (currentSeverity != 5) {
                            // Edit when a closed or resolved ticket may be reopened, or when the
                            // update policy applies to a ticket that is still open; the status
                            // follows the same rules as the edit above.
                            if((reopenIfTicketIsClosed && isClosed) || (isResolved && reOpenIfTicketIsResolved) || (shouldUpdateTicket && !isResolved && !isClosed && !isCancelled)) {
                                logger.log(Level.INFO, "Ticket already available, prev state clear, Reopen the ticket as per the policy - "+ workorderDetails);
                                if (workOrderId != -1) {
                                    t = new Ticket(TicketOperation.EDIT_REQUEST, workOrderId);
                                } else if (sysId != null) {
                                    t = new Ticket(TicketOperation.EDIT_REQUEST, sysId);
                                }
                                if (!isSDPOD && !useSDPV3 && !APMHDSettingsUtil.isMSPDesk() && !isMspCloud) {
                                	if(isServiceNow){
                                		if(usePreviousStatusForUpdate && !isClosed && !isResolved)
                                			t.setStatus(ticketStatusInSDP);
                                		else
                                			t.setStatus(sNowReopenState);
                                		
                                	}else
                                	t.setStatus(OPEN);
                                } else {
                                	if(usePreviousStatusForUpdate && !isClosed && !isResolved)
                                		t.setStatus(ticketStatusInSDP);
                                	else
                                    t.setStatus(helpdeskStatusList.get(OPEN));
                                }
                                workOrderId = workorderDetails.getWorkorderID();
                                sysId = workorderDetails.getSysId();
                                tasks.add(UPDATE_WORKORDERDETAILS);
                            }
                            else if(updateNotesIfNotClosed && (!isClosed && !isResolved) && !isCancelled) {
                                logger.log(Level.INFO, "Ticket already available and not Resolved/closed, Hence update the notes: " + workorderDetails);
                                HelpDeskResponse resp = updateNotesForTicket(workOrderId, sysId, (String)postProps.get("description"));
                                runAsyncAudit(resId, attrId, actionId, currentSeverity, resp, actionProps, "PUT");
                                if (resp.getStatusCode() == 200 || resp.getStatusCode() == 201) {
                                    tasks.add(UPDATE_WORKORDERDETAILS);
                                    workorderDetails.setSeverity(currentSeverity);
                                    handleTicketReferenceinAPM(resp, workorderDetails, tasks, idToBeDeleted);
                                    toReturn.put("success", "true");
                                    toReturn.put("message", "SUCCESS");
                                    return toReturn;
                                } else {
                                    logger.log(Level.SEVERE, "FAILURE IN UPDATING NOTES TO HELPDESK PRODUCT. Response: "+FormatUtil.hideSensitiveDataForLog(String.valueOf(resp)));
                                }
                            }
                            else{
                                // No policy allows reuse, so the old row is deleted and a new
                                // ticket is added.
                                logger.log(Level.INFO, "Ticket already available, prev state clear, but open a new ticket as per the policy - " + workorderDetails);
                                t = new Ticket(TicketOperation.ADD_REQUEST);
                                tasks.add(DELETE_WORKORDERDETAILS);
                                idToBeDeleted = workorderDetails.getId();
                                tasks.add(ADD_WORKORDERDETAILS);
                            }
                        } else {
                            //i.e. all of them has clear status
                            logger.log(Level.INFO, "Ticket already available, previous and current severitys ARE CLEAR - " + workorderDetails);
                        }
                    } else {
                        //Ticket has to be opened
                        if (currentSeverity == 5) {
                            logger.log(Level.INFO, "No ticket is already available and current state is clear and hence do NOTHING - " + resId + "_" + attrId + ", actionID:" + actionId);
                        } else {
                            logger.log(Level.INFO, "No ticket is already available and hence open a ticket " + resId + "_" + attrId + ", actionID:" + actionId);
                            t = new Ticket(TicketOperation.ADD_REQUEST);
                            tasks.add(ADD_WORKORDERDETAILS);
                            workorderDetails = new WorkOrderDetails();
                            workorderDetails.setActionId(actionId);
                            workorderDetails.setAttrId(attrId);
                            workorderDetails.setResId(resId);
                        }
                    }
                    // Shared send block for the paths that built a ticket: t carries the operation
                    // chosen above and is passed to addTicket whatever that operation is.
                    if (t != null) {
                        // The row will record the current severity; on clear the existing numeric
                        // id is kept on the details so the rewritten row still points at the same
                        // ticket.
                        workorderDetails.setSeverity(currentSeverity);
                        if (workOrderId != -1 && currentSeverity == 5) {
                            workorderDetails.setWorkorderID(workOrderId);
                        }
                        t = setTicketDetailsUsingTheTable(t, postProps);
                        
                        if (useSDPV3) {
                            t = setRequesterDetails(t);
                        }
                        
                        // On-premise SDP links the ticket to the resource's CI in the v3 CMDB, or
                        // otherwise to its asset.
                        if (!isServiceNow && !APMHDSettingsUtil.isMSPDesk() && !isMspCloud) {
                        	if(APMHelpDeskUtil.isSdpIntegV3CMDB)
                        		t = setCIIDForV3Cmdb(resId, t);
                        	else
                        		t = setAssetInformation(resId, t);
                        }

                        // ServiceNow always gets CI data; SDPOD and MSP cloud get it only when the
                        // cidata push flag is set.
                        if (isServiceNow || ((isSDPOD || isMspCloud) && DBUtil.getGlobalConfigValueasBoolean("am.sdpcloud.ticket.push.cidata"))) {
                          t = setCIInfo(resId, t);
                        }

                        // Setting impact
                        if (isServiceNow && t.getOperation() != TicketOperation.EDIT_REQUEST) {
                        	t.setImpact(impact+"");
						} else if(!isServiceNow && !isSDPOD && !isMspCloud) {
                        	String callBackUrl = null;
                        	if (SDPIntegConfig.isUseV3Api() || APMHDSettingsUtil.isMSPDesk()) {
                        		// The callback lets the helpdesk clear the alert in APM. The old
                        		// XML API needs &amp; escaping, while V3 and MSP desk take a plain
                        		// query string. The id in the URL is the row id before any
                        		// renumbering, so later renumbering changes the id stored in the
                        		// table.
                        		callBackUrl = getApmUrl() + "/AppManager/xml/clearAlerts?apikey=" + sdpIntegConfig.getAdminRestApiKey() + "&entity=" + entity + "&incrementedIdVal=" + workorderDetails.getId();
                        	} else {
                        		callBackUrl = getApmUrl() + "/AppManager/xml/clearAlerts?apikey=" + sdpIntegConfig.getAdminRestApiKey() + "&amp;entity=" + entity + "&amp;incrementedIdVal=" + workorderDetails.getId();
                        	}
                        	t.setCallbackURL(callBackUrl);
                        }
                        logger.log(Level.INFO, " Ticket to be raised  {0} and tasks to be done {1}", new Object[] {FormatUtil.hideSensitiveDataForLog(t.toString()), tasks}); 
                        HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().addTicket(t);
                        runAsyncAudit(resId, attrId, actionId, currentSeverity, hdResponse, actionProps, "POST");
                        if (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201) {
                        	// On success the response's ticket id is copied onto the details and
                        	// the queued tasks run.
                        	handleTicketReferenceinAPM(hdResponse, workorderDetails, tasks, idToBeDeleted);
                            toReturn.put("success", "true");
                            toReturn.put("message", "SUCCESS");
                            return toReturn;
                        } else {
                            logger.log(Level.INFO, "FAILURE IN CMDB TICKETING {0} ",FormatUtil.hideSensitiveDataForLog(String.valueOf(hdResponse)));
                            // When the helpdesk says the ticket id is unknown, the row is deleted
                            // and, unless clearing, the ticket is sent once more as an add with a
                            // task list holding only ADD. If that retry also fails, the method
                            // reaches the final return with success false and FAILED.
                            String message = hdResponse.getMessage().toLowerCase();
                            idToBeDeleted = workorderDetails.getId();
                            if (message != null
                                    && ( message.indexOf("invalid requestid") != -1 || message.indexOf("no record found") != -1)) {
                                logger.log(Level.INFO, "Invalid requestID in given URL:"+idToBeDeleted);
                                deleteWorkOrder(idToBeDeleted);
                                //Retry ticketing for new work order id
                                logger.log(Level.INFO, "Retry ticket generation for new work order id");
                                logger.log(Level.INFO, " Ticket to be raised  {0} and tasks to be done {1}", new Object[] {FormatUtil.hideSensitiveDataForLog(t.toString()), tasks}); 
                                if (currentSeverity == 5) {
                                    logger.log(Level.INFO, "No ticket is already available and current state is clear and hence do NOTHING");
                                    toReturn.put("success", "true");
                                    toReturn.put("message", "SUCCESS");
                                    return toReturn;
                                } else {
                                    t.setOperation(TicketOperation.ADD_REQUEST);
                                    t = setTicketDetailsUsingTheTable(t, postProps);
                                    tasks = new ArrayList<String>(3);
                                    tasks.add(ADD_WORKORDERDETAILS);
                                    hdResponse = HelpDeskConfParser.getHelpDesk().addTicket(t);
                                    runAsyncAudit(resId, attrId, actionId, currentSeverity, hdResponse, actionProps, "POST");
                                    if (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201) {
                                        handleTicketReferenceinAPM(hdResponse, workorderDetails, tasks, idToBeDeleted);
                                        toReturn.put("success", "true");
                                        toReturn.put("message", "SUCCESS");
                                        return toReturn;
                                    }                                
                                }
                            } else {
                                toReturn.put("success", "false");
                                toReturn.put("message", hdResponse.getMessage());
                                return toReturn;
                            }
                        }
                    } else {
                        //No tickets to be raised. 
                        toReturn.put("success", "true");
                        toReturn.put("message", "SUCCESS");
                        return toReturn;
                    }
                }
            } catch (Exception e) {
                // Any exception leaves the map at its initial false and FAILED values.
                logger.log(Level.WARNING, "Exception occured ", e);
            }
        } else {
            // Ticketing disabled: success stays false and the message is localized.
            toReturn.put("message", FormatUtil.getString("am.webclient.ticketAction.disabled.message"));
        }
        return toReturn;
    }

    /**
     * Adds the description as a note to the ticket; for SDP v3 a failed attempt is retried in the old format.
     */
    private HelpDeskResponse updateNotesForTicket(int workOrderId, String sysId, String description) throws Exception{

        // A stored numeric id takes precedence over sysId, and only numeric-id notes are switched
        // to the new format for the SDP v3 API.
        TicketNotes tn = null;
        boolean isSdpV3 = SDPIntegConfig.isUseV3Api();
        if (workOrderId != -1) {
            tn = new TicketNotes(TicketNotesOperation.ADD_NOTE, workOrderId);
            if (isSdpV3) {
                tn.setUseNewFormat(true);
            }
        } else if (sysId != null) {
            tn = new TicketNotes(TicketNotesOperation.ADD_NOTE, sysId);
        }
        // An empty description leaves the note text unset. ServiceNow and MSP desk receive the
        // text as is; other helpdesks get it XML-escaped.
        if (description != null && !"".equals(description)) {
            if(ServiceNowIntegConfig.getInstance().isServiceNowConfigured()){
                tn.setNotesText(description);
            } else if (APMHDSettingsUtil.isMSPDesk()) {
                tn.setNotesText(description); 
            } else{
                tn.setNotesText(SDPIntegUtil.replaceXMLSpecialChars(description));
            }
        }
        HelpDeskResponse resp = HelpDeskConfParser.getHelpDesk().handleTicketNotes(tn);
        // For the SDP v3 API, a response other than 200 or 201 triggers one retry in the old
        // format, and the retry's response is returned.
        if (isSdpV3 && resp.getStatusCode() != 200 && resp.getStatusCode() != 201) {
            logger.log(Level.INFO, "FAILURE IN ADDING NOTES FOR THE TICKET {0}",FormatUtil.hideSensitiveDataForLog(String.valueOf(resp)));
            String message = null;
                if(resp.getMessage() != null)
                    message = resp.getMessage().toLowerCase();
                if(isSdpV3){
                    tn.setUseNewFormat(false);
                    resp = HelpDeskConfParser.getHelpDesk().handleTicketNotes(tn);
                    logger.log(Level.INFO, "Ticket notes -retry - statusCode: "+resp.getStatusCode()+" resp: "+FormatUtil.hideSensitiveDataForLog(String.valueOf(resp.getRecords()))+" message:"+message);
                }
            }
            return resp;
    }

    /**
     * Sets the requester to the logged-in technician's name from APMHelpDeskUtil, or to
     * administrator when no details are found; handleTicketing calls it only for the SDP v3 API.
     */
    private Ticket setRequesterDetails(Ticket t){
      HashMap<String,String> getLoggedInTechnicianDetails = APMHelpDeskUtil.getLoggedInTechnicianDetails();
      if (getLoggedInTechnicianDetails != null && !getLoggedInTechnicianDetails.isEmpty()) {
        String technicianName = getLoggedInTechnicianDetails.get("name");
        logger.log(Level.INFO, "In setRequesterDetails - "+technicianName);
        t.setRequesterName(technicianName);
      } else {
        logger.log(Level.INFO, "Setting administrator in requester name");
        t.setRequesterName("administrator");
      }
      return t;
    }

    /**
     * Sets the ticket's asset from the resource's CI fields when its monitor type counts as an IT
     * asset. A child monitor whose resource type is not a monitor-level type uses its parent
     * resource instead. Any exception is logged and the ticket is returned as is.
     */
    private Ticket setAssetInformation(int resId, Ticket t) {
        try {
        	int parentID = ParentChildRelationalUtil.getParentResourceID(resId);
        	//To check for primary type monitors, for which assets will not be assigned
    	   	ArrayList firstLevelMonitors = Constants.getAllMonitorLevelResorceTypes(false);
    	   	if(firstLevelMonitors == null) {
    	   		logger.log(Level.INFO, "firstLevelMonitors is null and so return the ticket object without setting asset");
    			return t;

    	   	}    	   	
    	    // The type list is turned into text, stripped of brackets and single quotes, and split
    	    // on commas to get the monitor-level type names.
    	    String monitorLevelResType = firstLevelMonitors.toString().replace("[", "");
    	    monitorLevelResType = monitorLevelResType.replace("]", "");
    	    monitorLevelResType = monitorLevelResType.replace("'", "");
            ArrayList<String> assetMonitorTypeList = new ArrayList<String>();
    	    assetMonitorTypeList.addAll(Arrays.asList(monitorLevelResType.split(",")));
            if(parentID > 0 && !assetMonitorTypeList.isEmpty() && !assetMonitorTypeList.contains(DBUtil.getResourceType(""+resId)) ){
            	logger.log(Level.INFO, "The resource "+resId+" is a child monitor and so its parent "+parentID+" should be set as asset");
            	resId = parentID;
            }
            Map<String, String> ciMap = APMHelpDeskUtil.getCIMandatoryFields(resId);
            logger.log(Level.INFO, "CIMap:", ciMap);
            if (ciMap != null) {
                MonitorType temp = new MonitorType(ciMap.get("MONITORTYPE"));

                if (ciMap.get("RESOURCEGROUP") != null) {
                    temp.setResourceGroup(ciMap.get("RESOURCEGROUP"));
                }
                if (CITypeUtil.isITAsset(temp)) {
                    String resourceName = ciMap.get("Name");
                    // For SDPOD and the SDP v3 API the resource name is exchanged for an asset id;
                    // a null result leaves the asset unset.
                    if (SDPODIntegConfig.getInstance().isSdpOdConfigured() || SDPIntegConfig.isUseV3Api()) {
                        resourceName = APMHelpDeskUtil.getAssetIdForName(resourceName);
                    }
                    if (resourceName != null) {
                        t.setAsset(resourceName);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while setting asset information:", e);
        }
        return t;
    }
    /**
     * Sets the ticket's configuration item from AM_CMDB_CI, using the CIID column, or SYSID for
     * ServiceNow. A child monitor's parent is queried too, and the loop stops at the row for the
     * resource itself, so its own CI wins and the parent's is used only when the resource has no
     * row. A null or 0 id is not set.
     */
    private Ticket setCIInfo(long resId, Ticket t) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        String ciId = null;
        try {
            StringBuilder query = new StringBuilder("SELECT RESOURCEID,CIID,SYSID FROM AM_CMDB_CI WHERE RESOURCEID IN (?");
        	long parentID = ParentChildRelationalUtil.getParentResourceID(Long.valueOf(resId).intValue());
     	   	ArrayList firstLevelMonitors = Constants.getAllMonitorLevelResorceTypes(false);
     	   	if(firstLevelMonitors == null ) {
     	   		logger.log(Level.INFO, "firstLevelMonitors is null and so return the ticket object without setting CI");
     			return t;
     	   	}    	   	
     	    String monitorLevelResType = firstLevelMonitors.toString().replace("[", "");
     	    monitorLevelResType = monitorLevelResType.replace("]", "");
     	    monitorLevelResType = monitorLevelResType.replace("'", "");
             ArrayList<String> assetMonitorTypeList = new ArrayList<String>();
     	    assetMonitorTypeList.addAll(Arrays.asList(monitorLevelResType.split(",")));
     	    boolean checkParentMonitor = false;
             if(parentID > 0 && !assetMonitorTypeList.isEmpty() && !assetMonitorTypeList.contains(DBUtil.getResourceType(String.valueOf(resId))) ){
             	logger.log(Level.INFO, "The resource "+resId+" is a child monitor and so its "
             			+ "parent "+parentID+" is also checked for CI ID");
             	query.append(",?)");
             	checkParentMonitor=true;
             }
             else{
            	 query.append(")");
             }
            // The placeholder count matches checkParentMonitor: one id, or the resource and its
            // parent.
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.setLong(1, resId);
            if(checkParentMonitor)
            	ps.setLong(2, parentID);	
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                ciId =   !ServiceNowIntegConfig.getInstance().isServiceNowConfigured() ? String.valueOf(rs.getLong("CIID")): rs.getString("SYSID");
                if(rs.getLong("RESOURCEID")==resId){
                	break;
                }
            }
            if (ciId != null && !"0".equals(ciId)) {
                    t.setConfigurationItemData(ciId);
                }
            return t;
    
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while setting CI information:", e);
            return t;
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    
    /**
     * Used for on-premise SDP when the v3 CMDB integration is on: the first element of the list
     * from getCiidAndNameForResource becomes the configuration item unless it is 0. Errors are
     * logged and the ticket is returned as is.
     */
    private Ticket setCIIDForV3Cmdb(long resId, Ticket t) {
   	try {
   		ArrayList ciIdVsCiName = APMHelpDeskUtil.getCiidAndNameForResource(Long.valueOf(resId).intValue());  
	   String ciId = null;
	   if(ciIdVsCiName != null && !ciIdVsCiName.isEmpty() ) {
		   ciId = String.valueOf(ciIdVsCiName.get(0));
		   if (ciId != null && !"0".equals(ciId)) {
	                    t.setConfigurationItemData(ciId);
	       }
	   }
   	}
   catch (Exception e) {
	e.printStackTrace();
        logger.log(Level.WARNING, "Exception occured while setting CI information:", e);
    }
   	return t;
 }
    
 

    /**
     * Copies form properties into the ticket. The table is cloned so removing known keys leaves
     * the caller's postProps intact; each recognized key is removed and whatever remains is sent
     * as extra fields. Group, account, customer, priority, technician and site are applied only on
     * add requests, while category, subcategory, item, requester and template also go on edits.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Ticket setTicketDetailsUsingTheTable(Ticket t, Hashtable ticketDetails) {
        if (t == null || ticketDetails == null) {
            return t;
        }
        Hashtable postProps = (Hashtable) ticketDetails.clone();
        String description = (String) postProps.remove("description");
        String subject = (String) postProps.remove("subject");
        // isSDP limits XML escaping of group, category and subcategory to SDP setups that are
        // neither MSP desk nor MSP cloud.
        boolean isEdit = t.getOperation() == HelpDeskConstants.TicketOperation.EDIT_REQUEST;
        boolean isSDP = SDPIntegConfig.getInstance().isSDPConfigured() && !APMHDSettingsUtil.isMSPDesk() && !APMHDSettingsUtil.isMspCloud();
        if(!ServiceNowIntegConfig.getInstance().isServiceNowConfigured()) {
			// On-premise SDP needs XML-escaped text, and MSP desk needs &lt; and &gt; unescaped
			// with &lt;br&gt; removed. A null description here throws.
			if (!SDPODIntegConfig.getInstance().isSdpOdConfigured() && !SDPIntegConfig.isUseV3Api() && !APMHDSettingsUtil.isMspCloud()) {
				if (APMHDSettingsUtil.isMSPDesk()) {
					description = description.replace("&lt;br&gt;", "");
					description = description.replace("&lt;", "<");
					description = description.replace("&gt;", ">");
				} else {
					// OnPremise server
					description = SDPIntegUtil.replaceXMLSpecialChars(description);
					subject = SDPIntegUtil.replaceXMLSpecialChars(subject);
				}
			} else {
				// SDPOD, SDP v3 API or MSP cloud
				description = FormatUtil.decodeSplCharacters(description);
			}
		} 
        t.setDescription(description);
        // Edits keep the ticket's existing subject.
        if (!isEdit) {
            t.setSubject(subject);
        }


        if (postProps.containsKey("group")) {
            Object value = postProps.remove("group");
            if (!isEdit && fieldValueValidate(value)) {
                t.setGroup(isSDP ? SDPIntegUtil.replaceXMLSpecialChars((String) value) : (String) value);
            }
        }
        // Account and site go together: when the account is applied, a valid site is applied with
        // it; otherwise the site key is dropped so it does not become an extra field. MSP cloud
        // skips this block, leaving ticketAccount as an extra field unless a customer is given.
        if (postProps.containsKey("ticketAccount") && !APMHDSettingsUtil.isMspCloud()) {
            Object value = postProps.remove("ticketAccount");
            if (!isEdit && fieldValueValidate(value)) {
                t.setAccount((String) value);
                if (postProps.containsKey("ticketSite")) {
                    value = postProps.remove("ticketSite");
                    if (fieldValueValidate(value)) {
                        t.setSite((String) value);
                    }
                }
            } else {
                postProps.remove("ticketSite");
            }
        }
        // A customer removes any remaining account key, and its site is handled as for accounts.
        if (postProps.containsKey("ticketCustomer")) {
            postProps.remove("ticketAccount");
            Object value = postProps.remove("ticketCustomer");
            if (!isEdit && fieldValueValidate(value)) {
                t.setCustomer((String) value);
                if (postProps.containsKey("ticketSite")) {
                    value = postProps.remove("ticketSite");
                    if (fieldValueValidate(value)) {
                        t.setSite((String) value);
                    }
                }
            } else {
                postProps.remove("ticketSite");
            }
        }
        if (postProps.containsKey("priority")) {
            Object value = postProps.remove("priority");
            if (!isEdit && fieldValueValidate(value)) {
                t.setPriority((String) value);
            }
        }
        if (postProps.containsKey("technician")) {
            Object value = postProps.remove("technician");
            if (!isEdit && fieldValueValidate(value)) {
                t.setTechnician((String) value);
            }
        }
        if (postProps.containsKey("category")) {
            Object value = postProps.remove("category");
            if (fieldValueValidate(value)) {
                t.setCategory(isSDP ? SDPIntegUtil.replaceXMLSpecialChars((String) value) : (String) value);
            }
        }
        if (postProps.containsKey("subcategory")) {
            Object value = postProps.remove("subcategory");
            if (fieldValueValidate(value)) {
                t.setSubcategory(isSDP ? SDPIntegUtil.replaceXMLSpecialChars((String) value) : (String) value);
            }
        }
        if (postProps.containsKey("item")) {
            Object value = postProps.remove("item");
            if (fieldValueValidate(value)) {
                t.setItem((String) value);
            }
        }
        if (postProps.containsKey("ticketRequester")) {
            Object value = postProps.remove("ticketRequester");
            if (fieldValueValidate(value)) {
                t.setRequester((String) value);
            }
        }
        
        if (postProps.containsKey("ticketTemplate")) {
            Object value = postProps.remove("ticketTemplate");
            if (fieldValueValidate(value)) {
                t.setRequesttemplate((String) value);
            }
        }
        if (postProps.containsKey("site")) {
        	Object value = postProps.remove("site");
        	if (!isEdit && fieldValueValidate(value)) {
        		t.setSite((String) value);
        	}
        }
        
        Map<String, TicketFieldValue> udfFieldsMap = null;
        // For SDP v3, SDPOD, MSP desk and MSP cloud, field metadata maps the leftover keys to the
        // helpdesk's field names and types.
        if (postProps != null && !postProps.isEmpty() && (SDPIntegConfig.isUseV3Api() || SDPODIntegConfig.getInstance().isSdpOdConfigured() || APMHDSettingsUtil.isMSPDesk() || APMHDSettingsUtil.isMspCloud())) { 
        	udfFieldsMap = APMHelpDeskUtil.getFieldsMetadata(true);
        	logger.log(Level.INFO, "Custom fields map for API: {0}", udfFieldsMap);
        }
        // A key with metadata is set both as a field under the mapped name and as a custom field
        // with its type; a key without metadata is set under its own name. Values are sent as
        // their toString text.
        for (Object obj : postProps.entrySet()) {
        	Entry entry = (Entry) obj;
        	String key = entry.getKey().toString();
        	TicketFieldValue ticketFieldValue = null;
        	if (udfFieldsMap != null) {
        		ticketFieldValue = udfFieldsMap.get(key);
        	}
        	if(ticketFieldValue == null){
        		t.setField(key,  entry.getValue().toString());
        		continue;
        	}
        	t.setField(ticketFieldValue.getFieldValue(),  entry.getValue().toString());
        	t.setCustomField(ticketFieldValue.getFieldValue(),  entry.getValue().toString(), ticketFieldValue.getFieldType(), ticketFieldValue.isCustomField());
        }
        return t;
    }

    /**
     * Null is rejected before the cast to String and the string check.
     */
    private boolean fieldValueValidate(Object fieldValue) {
        return fieldValue != null && fieldValueValidate((String) fieldValue);
    }

    /**
     * Rejects null, the empty string, the text null in any case, and the two localized
     * choose-a-value placeholders, all compared ignoring case.
     */
    private boolean fieldValueValidate(String fieldValue) {
        return fieldValue != null && !"".equals(fieldValue) && !"null".equalsIgnoreCase(fieldValue) && !FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equalsIgnoreCase(fieldValue) && !FormatUtil.getString("Choose a Value").equalsIgnoreCase(fieldValue);
    }

    /**
     * Removes the row with the given id; a SQL error is only logged.
     */
    private void deleteWorkOrder(int id) {
        logger.log(Level.INFO, "delete ticket {0} ", id);
        String query = new StringBuilder("delete from SDP_WORKORDERID  where ").append(ID).append("=").append(id).toString();
        try {
            AMConnectionPool.executeUpdateStmt(query);
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Exception occured ", e);
        }
    }

    /**
     * Rewrites a row by deleting it by its current id and inserting the details again;
     * createNewWorkOrder gives the insert a new id and a fresh TIME. If the delete throws, no
     * insert is attempted.
     */
    private void updateWorkOrder(WorkOrderDetails workOrderDetails) {
        logger.log(Level.INFO, "update ticket {0} ", workOrderDetails);
       String query = new StringBuilder("delete from SDP_WORKORDERID where ").append(ID).append("=").append(workOrderDetails.getId()).toString();
		try {
			AMConnectionPool.executeUpdateStmt(query);
			createNewWorkOrder(workOrderDetails);
			
		} catch (SQLException e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
    }
    /**
     * Inserts the details as a new row with the next counter id. On SQLState 23000, the standard
     * class for integrity constraint violations such as a key already in use, it retries once with
     * the following id; any other failure, or a failed retry, is only logged.
     */
    private void createNewWorkOrder(WorkOrderDetails workOrderDetails) {
    	workOrderDetails.setId(incrementedIdVal.incrementAndGet());
        logger.log(Level.INFO, "create ticket {0} ", workOrderDetails);
        String insertQuery = "INSERT INTO SDP_WORKORDERID" +
                " (ID,WORKORDERID,ACTIONID,SOURCE,ATTRIBUTEID,ENTITY,WOSEVERITY,TIME,SYSID,LASTCLEAREDTIME) VALUES " +
                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            setWorkOrderDetailsParams(ps, workOrderDetails);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch(SQLException e) {
            logger.log(Level.WARNING, "SQL Exception occured ", e);
            // duplicate key: retry once with the next id
            if ("23000".equals(e.getSQLState())) {
               workOrderDetails.setId(incrementedIdVal.incrementAndGet());
               logger.log(Level.INFO, "create ticket - retrying with new Id:"+workOrderDetails);
               PreparedStatement ps2 = null;
               try{
               		ps2 = AMConnectionPool.getPreparedStatement(insertQuery);
               		setWorkOrderDetailsParams(ps2, workOrderDetails);
        		AMConnectionPool.executeUpdateStmt(ps2);
               } catch(SQLException ex) {
               		logger.log(Level.WARNING, "SQL Exception occured in retry:", ex);
               } catch (Exception ee) {
            	   logger.log(Level.WARNING, "Exception occured in retry:", ee);
               } finally {
            	   AMConnectionPool.closePreparedStatement(ps2);
               }
            }
        } catch (Exception e) {
        	logger.log(Level.WARNING, "Exception occured :", e);
        } finally {
	   		AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /* Helper Method*/
    private void setWorkOrderDetailsParams(PreparedStatement ps, WorkOrderDetails workOrderDetails) throws SQLException {
		// Binds values in the column order of the insert. TIME is always the current time, so each
		// insert or rewrite resets the age that shouldTicketBeReopened measures; severity is
		// narrowed to a short.
		ps.setInt(1, workOrderDetails.getId());
		ps.setLong(2, workOrderDetails.getWorkorderID());
		ps.setLong(3, workOrderDetails.getActionId());
		ps.setLong(4, workOrderDetails.getResId());
		ps.setLong(5, workOrderDetails.getAttrId());
		ps.setString(6, workOrderDetails.getEntity());
		ps.setShort(7, (short)workOrderDetails.getSeverity());
		ps.setLong(8, System.currentTimeMillis());
		ps.setString(9, workOrderDetails.getSysId());
		ps.setLong(10, workOrderDetails.getLastClearedTime());
	}
    /**
     * True when either the last clear or the last row write happened less than the threshold ago.
     * The threshold is in days: 3 days give 3 × 86,400,000 = 259,200,000 ms, so a ticket cleared
     * one day ago is reopened even if its row is older. A threshold of 0 gives false unless a
     * stored time lies in the future.
     */
    private boolean shouldTicketBeReopened(WorkOrderDetails workOrderDetails, long reOpenThreshold) {
    	long lastClearedTime = workOrderDetails.getLastClearedTime(), diffLastCleared;
    	long ticketTime = workOrderDetails.getTime(), diffTicketUpdated;
        long currentTime = System.currentTimeMillis();
        boolean shouldReopen = false;
        // reopen threashold is in days. Converting it to milli seconds.
        long reopenThresholdInMillis = reOpenThreshold * 24 * 60 * 60 * 1000;
        diffLastCleared = currentTime - lastClearedTime;
        diffTicketUpdated = currentTime - ticketTime;
        if (diffLastCleared < reopenThresholdInMillis || diffTicketUpdated < reopenThresholdInMillis) {
            shouldReopen = true;
        }
        logger.log(Level.INFO, "WOID: "+ (workOrderDetails.getWorkorderID() >0 ?  workOrderDetails.getWorkorderID() : workOrderDetails.getSysId())+ " Entity: "+ workOrderDetails.getEntity()+ " diffLastCleared: "+diffLastCleared + 
        		", diffTicketUpdated: "+diffTicketUpdated+ " - shouldTicketBeReopened?: "+shouldReopen);
    	return shouldReopen;
    }

    /**
     * Records when the entity's alarm last cleared, on every row with that ENTITY, through a
     * pooled statement that is returned in finally. Errors are logged at FINE only.
     */
    @Override
    public void setLastClearedTime(String entity, long lastClearedTime) {
    	PreparedStatement ps = null;
 		PreparedStatementWrapper psw = null;
        String query = "update SDP_WORKORDERID set LASTCLEAREDTIME=?" + " where ENTITY=?";
		int queryID = AMConnectionPool.getPreparedStatementID(query);
		try {
			psw = AMConnectionPool.fetchPreparedStatement(queryID);
			ps = psw.getPreparedStatement();
			ps.setLong(1, lastClearedTime);
			ps.setString(2, entity);
	        ps.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.FINE, e.getMessage(), e);
            return;
        } finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * To get the work order details of a resource
     * @param resid
     * @param attrId
     * @param actionID
     * @return the stored work order details, or null if none exist
     */
    private WorkOrderDetails getWorkOrderDetails(int resid, int attrId, int actionID) {
        // Matches on ENTITY only and reads the first row; actionID is not part of the query and is
        // just copied into the result. A SQL error is logged and yields null, the same as no row.
        WorkOrderDetails toReturn = null;
        String entity = new StringBuilder().append(resid).append("_").append(attrId).toString();
        String ticketQry = new StringBuilder("select ").append(ID).append(",").append(SEVERITY).append(",").append(TIME).append(",").append(WORKORDERID).append(",").append(SYSID).append(",").append("LASTCLEAREDTIME").append(" from SDP_WORKORDERID where ENTITY='").append(entity).append("'").toString();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(ticketQry);// No I18N
            if (rs.next()) {
                toReturn = new WorkOrderDetails();

                toReturn.setId(rs.getInt(ID));
                toReturn.setSeverity(rs.getInt(SEVERITY));
                toReturn.setWorkorderID(rs.getInt(WORKORDERID));
                toReturn.setTime(rs.getLong(TIME));
                toReturn.setSysId(rs.getString(SYSID));
                toReturn.setResId(resid);
                toReturn.setAttrId(attrId);
                toReturn.setActionId(actionID);
                toReturn.setLastClearedTime(rs.getLong("LASTCLEAREDTIME"));
                logger.log(Level.INFO, "toReturn {0}", new String[]{toReturn.toString()});
            }
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Exception occured ", e);
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

    /**
     * Retrieves the base url for the APM Server
     */
    private String getApmUrl() {
        // Built once and cached in the static field. HTTPS with ssl.port is used when
        // webserver.port is 0 or am.enablehttp.port is false; otherwise HTTP with webserver.port.
        // If building fails, the exception is logged and the cached null is returned, so a later
        // call tries again.
        if (apmUrl != null) {
            return apmUrl;
        }
        try {
            String protocol = "http";
            String webPort = System.getProperty("webserver.port");
            if ((webPort != null && webPort.equals("0")) || AMServerPropertiesUtil.getAMServerProps().getProperty("am.enablehttp.port").equalsIgnoreCase("false")) {
                protocol = "https";
                webPort = System.getProperty("ssl.port");
            }

            String hostName = Constants.getAppHostName();
            apmUrl = protocol + "://" + hostName + ":" + webPort;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured ", e);
        }
        return apmUrl;
    }

    /**
     * Attribute id and numeric severity are parsed from replacevalues, defaulting to -1 when that
     * map is missing. Alarm details and execution properties are merged for auditing, the latter
     * winning on equal keys, and the success and message from handleTicketing are put into result,
     * which is returned. Synchronized, so calls on one instance run one at a time.
     */
    @Override
    public synchronized Hashtable logTicketUsingRestApi(int actionId, Hashtable result /*Alarm details*/, int resId /*RESID*/, Hashtable postProps /*TicketDetails*/, Properties actionExecutionProps /*actionProps*/) {
        HashMap valMap = (HashMap) result.get("replacevalues");
        int attributeId = -1;
        int severity = -1;
        if (valMap != null) {
            attributeId = Integer.parseInt((String) valMap.get("attributeID"));
            severity = Integer.parseInt((String) valMap.get("SEVERITYASNUMBER"));
        }
        Properties actionProps = new Properties();
        actionProps.putAll(result);
        actionProps.putAll(actionExecutionProps);
        result.putAll(handleTicketing(resId, attributeId, actionId, severity, postProps, actionProps));
        return result;
    }
    
    /**
     * Adds a resolution to the ticket before it is closed, when configured.
     */
    public void resolveTicketUsingRestApi(Ticket ticket) {
        // Runs only for MSP desk, MSP cloud, or SDP with REST and the v3 API, and only when the
        // resolve-before-close flag is set. A clone is sent as ADD_RESOLUTION so the caller's
        // ticket keeps its close operation; failures are printed and do not stop the close.
        if ((APMHDSettingsUtil.isMSPDesk() || APMHDSettingsUtil.isMspCloud() || (SDPIntegConfig.getInstance().isRestApiEnabled() && SDPIntegConfig.isUseV3Api())) && DBUtil.getGlobalConfigValueasBoolean("am.cmdb.sdp.resolveticketBeforeClose")) {
            try {
            	Ticket resolveTicket = (Ticket) ticket.clone();
                resolveTicket.setOperation(TicketOperation.ADD_RESOLUTION);
                logger.log(Level.FINE, "Adding resolution for ticket {0}", new String[] {resolveTicket.toString()});
	            HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().updateTicket(resolveTicket);
	            logger.log(Level.FINE, "Response from SDP on adding resolution - {0} - {1}", new String[] {hdResponse.getStatus(), hdResponse.getMessage()});
			} catch (HelpDeskException e) {
							e.printStackTrace();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
        }
    }
    
    /**
     * Closes, or adds notes to, each ticket whose row matches one of the given values: ENTITY by
     * default, SOURCE when isDelteMO is true, ACTIONID when isDeleteAction is true. ENTITY values
     * are bound as strings, the others parsed as longs. A row is deleted only when its helpdesk
     * call returns 200 or 201. Returns an empty table when no supported helpdesk is configured.
     */
    @Override
    public Hashtable closeTicketUsingRestApi(ArrayList<String> entityList, String closeComment, boolean isDelteMO, boolean isDeleteAction){
    	logger.log(Level.INFO, " close the ticket is called for entityList: {0} with closeComment: {1} isDelteMO {2} isDeleteAction {3}", new Object[] {entityList,closeComment,isDelteMO, isDeleteAction});
        if (SDPIntegConfig.getInstance().isRestApiEnabled() || ServiceNowIntegUtil.getInstance().isServiceNow() 
        		|| SDPODIntegConfig.getInstance().isSdpOdConfigured() || APMHDSettingsUtil.isMspCloud()) {
            Hashtable<String,String> resultMap = new Hashtable<String,String>();
            HashMap<String, String> helpdeskStatusList = APMHelpDeskUtil.getStatusListFromHelpDesk();
            resultMap.put("isTestAction", "false");
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                StringBuilder query=new StringBuilder("select ").append(ID).append(",").append(WORKORDERID).append(",").append("ENTITY").append(",").append(SYSID).append(" from ").append("SDP_WORKORDERID").append(" where ");
                String field = "ENTITY";
                if(isDelteMO) {
                	field = "SOURCE";
                } else if(isDeleteAction){
                	field = "ACTIONID";
                }
                // The IN clause is built for entityList.size() values, which the loop below binds
                // one per position.
                query.append(field).append(DBQueryUtil.getInPreparedStmt(entityList.size()));
                logger.log(Level.INFO, " query : {0}", query.toString());
                ps = AMConnectionPool.getPreparedStatement(query.toString());
                for(int i=0; i<entityList.size(); i++){
                	if(field.equals("ENTITY")){
                		ps.setString(i+1, entityList.get(i));
                	}
                	else{
                		ps.setLong(i+1, Long.parseLong(entityList.get(i)));
                	}
                }
                rs = AMConnectionPool.executeQuery(ps);
                int workOrderId=-1;
                String entity=null, sysId=null;
                int id = -1;
	            while (rs.next()) {
	            	 id = rs.getInt(ID);
	                 workOrderId=rs.getInt(WORKORDERID);
	                 entity=rs.getString("ENTITY");
	                 sysId=rs.getString(SYSID);
	            	HelpDeskResponse hdResponse;
	                // With the UPDATE_NOTES policy for deletes, the localized closed-message
	                // prefix is stripped from the comment and the rest is added as a note instead
	                // of closing.
	                if(CloseTicketPolicy.UPDATE_NOTES.equals(APMHDSettingsUtil.getTicketSettingsCache().getCloseTicketPolicyForDelete())){
	                	hdResponse = updateNotesForTicket(workOrderId, sysId, closeComment.replace(FormatUtil.getString("am.webclient.action.ticket.closed.msg",new String[]{""}), ""));
	                } else {
	                Ticket t = null;
	                // A numeric id gets an XML-escaped close comment, while a sysId ticket gets
	                // the comment as its description.
	                if (workOrderId != -1) {
	                    t = new Ticket(TicketOperation.CLOSE_REQUEST, workOrderId);
	                    t.setCloseComment(SDPIntegUtil.replaceXMLSpecialChars(closeComment));
	                } else if (sysId != null) {
	                    t = new Ticket(TicketOperation.CLOSE_REQUEST, sysId);
	                    t.setDescription(closeComment);
	                }
	                resolveTicketUsingRestApi(t);
	
	                if (SDPODIntegConfig.getInstance().isSdpOdConfigured() || SDPIntegConfig.isUseV3Api() || APMHDSettingsUtil.isMSPDesk() || APMHDSettingsUtil.isMspCloud()) {
	                    t.setStatus(helpdeskStatusList.get(CLOSED));
	                }
	                if(SDPODIntegConfig.getInstance().isSdpOdConfigured()) { 
	                	String closureCode = DBUtil.getGlobalConfigValue("am.sdpod.closurecode"); 
	                	if(closureCode != null && !closureCode.isEmpty()){ 
	                		t.getFields().put("closure_code", closureCode); 
	                		} 
	                	}
	
	                if(ServiceNowIntegConfig.getInstance().isServiceNowConfigured()){
	                    if (DBUtil.getGlobalConfigValueasBoolean("am.servicenow.resolve.state")) {
	                        t.setStatus(helpdeskStatusList.get(RESOLVED));
	                    } else {
	                        t.setStatus(helpdeskStatusList.get(CLOSED));
	                    }
	                }
	                hdResponse = HelpDeskConfParser.getHelpDesk().closeTicket(t);
	                }
	                if (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201) {
	                	deleteWorkOrder(id);
	                }else{
	                	resultMap.put("success", "false");
	                }
	            }
	            resultMap.put("success", "true");
            } catch (Exception e) {
            	resultMap.put("success", "false");
                logger.log(Level.WARNING, "Exception occured ", e);
            }finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
            return resultMap;
        }
        return new Hashtable();
    }
    /**
     * Marks the entity's row as cleared, with severity 5 and both TIME and LASTCLEAREDTIME set to
     * now, so the next alarm sees a previous clear and the reopen periods count from this moment.
     * Errors are logged or printed.
     */
    @Override
    public void deleteSDPTicket(String entity,int incrementedIdVal) {
        logger.log(Level.INFO, " Ticket closed in SDP for the entity {0} and so, clearing it in APM.", new Object[] {entity});
        long lastUpdatedTime = System.currentTimeMillis();
        StringBuilder query = (new StringBuilder("update ")).append("SDP_WORKORDERID").append(" set ").append("WOSEVERITY").append("=").append(5)/*CLEAR*/.append(", ").append(TIME).append("=").append(lastUpdatedTime).append(", ").append("LASTCLEAREDTIME").append("=").append(lastUpdatedTime).append(" where ").append("ENTITY").append("=?").append("  ");
        PreparedStatement ps=null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.setString(1, entity);
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Exception occured ", e);
        } catch (NmsStorageException e) {
            e.printStackTrace();
        } catch (UserTransactionException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    /**
     * Copies the ticket id from the first response record onto the details, then runs the tasks.
     * SDPOD and MSP cloud store the record's id as sysId; others store sys_id if present, else
     * parse workorderid, else id, as the numeric id, e.g. workorderid 1234 gives 1234, while 0 or
     * no id keeps the old numeric id. A response without records still runs the tasks, and any
     * exception is logged.
     */
    private void handleTicketReferenceinAPM(HelpDeskResponse hdResponse,
    		WorkOrderDetails workorderDetails, List<String> tasks, int idToBeDeleted) {
		try {
			List<Record> successRecords = hdResponse.getRecords();
			if (successRecords != null && successRecords.size() > 0) {
				Record record = successRecords.get(0);
				String ticketId = (String)record.getAttribute("workorderid");
				String id = (String)record.getAttribute("id"); // ticket id string in Cloud
				int workOrderId = -1;
				String sysId = (String)record.getAttribute("sys_id");
				if(id != null && (SDPODIntegConfig.getInstance().isSdpOdConfigured() || APMHDSettingsUtil.isMspCloud())) {
					workorderDetails.setSysId(id);
				} else{
					if(sysId != null){
						workorderDetails.setSysId(sysId);
					} else {
						workOrderId = (ticketId != null) ? Integer.parseInt(ticketId): (id != null ? Integer.parseInt(id):-1);
						if (workOrderId > 0) {
							workorderDetails.setWorkorderID(workOrderId);
						}
					}
				}
			}
			// Tasks run in list order, so with DELETE queued before ADD the old row is removed
			// before the new one is inserted.
			for (String task : tasks) {
				if (ADD_WORKORDERDETAILS.equals(task)) {
					createNewWorkOrder(workorderDetails);
				} else if (UPDATE_WORKORDERDETAILS.equals(task)) {
					updateWorkOrder(workorderDetails);
				} else if (DELETE_WORKORDERDETAILS.equals(task)) {
					deleteWorkOrder(idToBeDeleted);
				}
			}
		} catch(Exception e) {
			logger.log(Level.WARNING, "Exception in handleTicketReferenceinAPM - ", e);
		}
	}
    
    /**
     * For MSP desk, until the compatibility check has passed once, builds sdpUrl, the REST key,
     * host and port from the stored connection settings and runs
     * ExecuteSDPTicketAction.checkMSPCompatibility. A null error sets the flag and stores true
     * under isMspDeskUpgradedTo13000, which the field reads on the next start. Otherwise the check
     * runs again on the next call, and exceptions are printed.
     */
    private void validateSDPMSPCompatibility() {
    	try{	
        	if(APMHDSettingsUtil.isMSPDesk() && !isMspDeskIntegrationRegistered) {
        		Map<String, String> mspConnectionProps = APMHelpDeskUtil.getHelpDeskConnectionSettings().getConnectionProps();
        		Properties mspConfigProps = new Properties();
        		String hostname = mspConnectionProps.get("HOST_NAME");
        		String port = mspConnectionProps.get("PORT_NO");
        		String protocol = mspConnectionProps.get("PROTOCOL");	
        		mspConfigProps.put("sdpUrl", protocol +"://"+ hostname +":"+port);
        		mspConfigProps.put("restApiKey", mspConnectionProps.get("REST_API_KEY"));
        		mspConfigProps.put("host", hostname);
        		mspConfigProps.put("port", port);
        		String error = ExecuteSDPTicketAction.checkMSPCompatibility(mspConfigProps);
        		if(error == null) {
        			isMspDeskIntegrationRegistered = true;
        			DBUtil.insertOrUpdateGlobalConfigValue("isMspDeskUpgradedTo13000", "true");
        		}
        	}
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Queues an audit of the helpdesk response on the shared pool and returns at once; exceptions
     * inside the audit are logged on the pool thread, and a task rejected after shutdown is logged
     * and dropped.
     */
    public static void runAsyncAudit(long resId, int attrId, long actionId, int currentSeverity, HelpDeskResponse hdResponse, Properties actionProps, String httpMethod) {
        try {
            auditExecutor.execute(() -> {
                try {
                    new ActionsUtil().addTicketActionAudit(resId, attrId, actionId, currentSeverity, hdResponse, actionProps, httpMethod);
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Exception in addTicketActionAudit", e);
                }
            });
        } catch (RejectedExecutionException rex) {
            logger.log(Level.SEVERE, "Audit task rejected; executor might be shutting down", rex);
        }
    }
}
