/*
 * Starts or stops Nutanix virtual machines named by a comma-separated list of resource ids, then
 * audits each VM's outcome and forwards to a success or failure view. manageInstances maps Start
 * or Stop to the power state ON or OFF and calls changeVMState. changeVMState looks up v4
 * credentials for each VM through its grandparent in the parent-child mapping. If any VM has such
 * credentials, the v4 flow handles those VMs and passes the rest to the v2 flow; otherwise the v2
 * flow handles the whole list. The v2 flow posts a power-state task and reads it once after a
 * fixed pause, while the v4 flow posts an ETag-guarded action and polls its task against a
 * deadline shared by the batch. Both flows return maps keyed by the VM's RESOURCENAME, with
 * DisplayName, ResourceID, Result and Message, and apply the availability threshold and then the
 * RCA when a task succeeds.
 */
package com.calvodex.appmanager.vservers.nutanix.actions;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.utils.client.ClientAuditUtil;
import com.calvodex.appmanager.vservers.nutanix.NutanixDataCollector;
import com.calvodex.appmanager.vservers.nutanix.NutanixUtil;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class NutanixActions extends DispatchAction{

    /**
     * Needs request parameters action (Start or Stop, in any case) and resIds. Any other input
     * skips all power actions and takes the failure forward. On success it sets the request
     * attributes action, NutanixVMResultMap and SUCCESS for the view.
     */
    public ActionForward manageInstances(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        ActionMessages messages=new ActionMessages();
        String action = request.getParameter("action");
        String resIds = request.getParameter("resIds");

        if (SecurityUtil.isValid(action) && SecurityUtil.isValid(resIds) && ("Start".equalsIgnoreCase(action) || "Stop".equalsIgnoreCase(action))) {
            String resourceType = "NutanixVirtualMachine";
            AMLog.debug("NutanixAction :: manageInstances() :: ResourceIds: " + resIds + " :: action: " + action + " :: Going to perform Nutanix VM Action.");

            String setAction = null;
            String rcMessage = null;
            int auditId = 0;
            // Only Start and Stop reach this point; each sets the power state, audit id and
            // message key.
            if ("Start".equalsIgnoreCase(action)) {
                // ON and OFF are passed as the power state to both flows, and every later check
                // compares them case-insensitively.
                setAction = "ON";
                auditId = 164;
                rcMessage = "am.webclient.amazon.ec2instances.startinstances.text";
            } else if ("Stop".equalsIgnoreCase(action)) {
                setAction = "OFF";
                auditId = 165;
                rcMessage = "am.webclient.amazon.ec2instances.stopinstances.text";
            }

            // VMs that yield no result are missing from the map and so get no audit entry.
            // Examples are an id with no AM_ManagedObject row, or a v4 VM whose lookup throws.
            HashMap<String, HashMap<String, String>> vmActionResponse = changeVMState(resIds, setAction);

            // Writes one audit entry per VM that returned a result, using the audit id chosen
            // above. An audit failure is printed and does not stop the remaining entries.
            for (Map.Entry<String, HashMap<String, String>> entry : vmActionResponse.entrySet()) {
                try {
                    HashMap<String, String> vmDetails = entry.getValue();
                    ClientAuditUtil clientAudit = new ClientAuditUtil();
                    String auditMessage = "am.nutanix.virtualization.audit.vm.action.msg";
                    String[] params = {resourceType, vmDetails.get("DisplayName"), action, vmDetails.get("Message")};
                    clientAudit.auditchanges(request, auditId, Long.parseLong(vmDetails.get("ResourceID")), auditMessage, params, System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            request.setAttribute("action", action);
            request.setAttribute("NutanixVMResultMap", vmActionResponse);
            request.setAttribute("SUCCESS", "true");

            // The count is the number of requested ids, not the number of VMs that succeeded. For
            // example, "101,102,103" gives 3 even if one VM failed.
            messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(FormatUtil.getString(rcMessage, new String[]{String.valueOf(resIds.split(",").length)}) ));
            saveMessages(request,messages);

            return mapping.findForward("success");
        } else {
            AMLog.debug("NutanixAction :: manageInstances() :: ResourceIds: " + resIds + " :: action: " + action + " :: Invalid entries.");
            messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(FormatUtil.getString("am.amazon.ec2instances.startstopreboot.default.errtext")));
            request.setAttribute("SUCCESS", "false");
            saveMessages(request,messages);
            return mapping.findForward("failure");
        }
    }

    /**
     * Picks the flow by whether any VM has v4 credentials. For example, with "101,102" where only
     * 101 has a v4 grandparent, the v4 flow handles 101 and passes "102" to the v2 flow. If
     * neither has one, the v2 flow gets the whole list.
     */
    public HashMap<String, HashMap<String, String>> changeVMState(String resIDs, String actionType) {
        HashMap<String, Properties> v4AuthByResourceId = getV4AuthDetailsByChildIds(resIDs);
        if (!v4AuthByResourceId.isEmpty()) {
            return changeVMStateV4(resIDs, actionType, v4AuthByResourceId);
        }
        return changeVMStateV2(resIDs, actionType);
    }

    // Prism Element (v2) power action: POST the v2 power-state task and poll the task endpoint.
    private HashMap<String, HashMap<String, String>> changeVMStateV2(String resIDs, String actionType) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        HashMap<String, HashMap<String, String>> vmActionResponse = new HashMap<>();
        try {
            // Maps each VM uuid to its host uuid, and the power-state request body needs that host
            // uuid.
            HashMap<String, String> vmHostDetails = NutanixDataCollector.getVMHostDetails();

            // Credentials are looked up once for the whole id list, so every VM in this call is
            // sent to the same host, port and account. A missing or non-numeric Port throws into
            // the outer catch, which returns an empty map.
            Properties props = NutanixUtil.getVMAuthenticationDetails(resIDs);
            String hostName = props.getProperty("Hostname");
            int port = Integer.parseInt(props.getProperty("Port"));
            String userName = props.getProperty("UserName");
            String password = props.getProperty("Password");

            String encodedPassword = "Basic " + NutanixUtil.encodePassword(userName, password);

            // Tokens are not trimmed here. A token such as " 102" makes parseLong throw, and the
            // outer catch then returns whatever has been collected so far.
            String[] resId = resIDs.split(",");
            URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
            urlDC.setHeaders(NutanixUtil.headerValue(encodedPassword));
            urlDC.setResponseType("J");
            Properties proxyProperty = ProxyUtil.proxyCheck(hostName);
            // A proxy is used only when proxyCheck returns non-empty properties for the host.
            Boolean isProxyRequired = (SecurityUtil.isValid(proxyProperty) && !proxyProperty.isEmpty());

            // The IN clause has one placeholder per id, filled in the same order as the split
            // list.
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID, RESOURCENAME, DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID "+ DBQueryUtil.getInPreparedStmt(resId.length));
            for(int i=0;i<resId.length;i++){
                ps.setLong(i+1, Long.parseLong(resId[i]));
            }
            rs=AMConnectionPool.executeQuery(ps);
            while(rs.next()) {

                HashMap<String, String> vmDetails = new HashMap<>();

                long vmResourceId = rs.getLong("RESOURCEID");
                String vmUuid = rs.getString("RESOURCENAME");
                String vmName = rs.getString("DISPLAYNAME");

                vmDetails.put("DisplayName", vmName);
                vmDetails.put("ResourceID", String.valueOf(vmResourceId));

                // The per-VM try records a Failure with the generic error text and moves on, so
                // one bad VM does not end the loop.
                try {
                String vmHostUuid = vmHostDetails.get(vmUuid);

                urlDC.setFormSubmissionData("P", NutanixUtil.createBody(vmUuid, vmHostUuid, actionType));
                HashMap<String, Object> vmStateResponse = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(2, "vms/" + vmUuid + "/set_power_state"), isProxyRequired, proxyProperty);

                // 201 means the task was created. Any other code takes the error key from the
                // response and formats it with the host name.
                int responseCode = Integer.parseInt((String) vmStateResponse.get("responsecode"));
                if (responseCode == 201) {
                    JSONObject jo = new JSONObject((String) vmStateResponse.get("htmlresponse"));
                    String taskUuid = jo.getString("task_uuid");

                    AMLog.debug("NutanixAction :: changeVMState() :: VMName: " + vmName + " :: action: " + actionType + " :: Task Uuid: " + taskUuid + " :: Going to perform Nutanix VM Action.");
                    // The flow waits a fixed five seconds and reads the task once, with no further
                    // polling. A slow task therefore comes back as Running or Queued, and n
                    // accepted VMs take at least 5n seconds.
                    Thread.sleep (5000);
                    // The shared client is switched to GET for the task read. The next VM switches
                    // it back to POST with its own body.
                    urlDC.setFormSubmissionData("G");
                    HashMap<String, Object> vmTaskResponse = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(2, "tasks/" + taskUuid), isProxyRequired, proxyProperty);
                    Properties taskDetails = getTaskDetails(vmTaskResponse, vmName, actionType);
                    // Only a Succeeded task updates availability and applies the RCA, in that
                    // order.
                    if ("Succeeded".equalsIgnoreCase(taskDetails.getProperty("TaskStatus"))) {
                        new AMThresholdApplier().applyThreshold(vmResourceId, 78900, Long.parseLong(taskDetails.getProperty("VMAvailability")), System.currentTimeMillis(), taskDetails.getProperty("SuccessMessage"));
                        new AMRCAnalyser().applyRCA(vmResourceId, 78901, System.currentTimeMillis());
                    }
                    AMLog.debug("NutanixAction :: changeVMState() :: VMName: " + vmName + " :: action: " + actionType+ " :: Task Uuid: " + taskUuid  + " ::Task Status:"+ taskDetails.getProperty("TaskStatus"));
                    vmDetails.put("Result",taskDetails.getProperty("Result") );
                    vmDetails.put("Message", taskDetails.getProperty("Message"));

                } else {
                    String errorMessage = FormatUtil.getString((String) vmStateResponse.get("error"), new String[]{hostName});
                    vmDetails.put("Result", "Failure");
                    vmDetails.put("Message", errorMessage);
                    AMLog.debug("NutanixAction :: changeVMState() :: VMName:" + vmName + " :: Action Type :: " + actionType + " :: Error Message: " + errorMessage);
                }
                } catch (Exception e) {
                    AMLog.debug("NutanixAction :: changeVMState() :: VMName: " + vmName + " :: action: " + actionType + " :: Exception occurred while changing VM State. Error Message: " + e.getMessage());
                    vmDetails.put("Result", "Failure");
                    vmDetails.put("Message", FormatUtil.getString("am.amazon.ec2instances.startstopreboot.default.errtext"));
                }
                // A later row with the same RESOURCENAME replaces the earlier entry.
                vmActionResponse.put(vmUuid, vmDetails);
            }
        } catch (Exception e) {
            AMLog.debug("NutanixAction :: changeVMState() :: ResourceIds: " + resIDs + " :: action: " + actionType + "Exception occurred while changing VM State. Error Message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Closes both the result set and the statement, even when the lookup or a request
            // failed early.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return vmActionResponse;
    }

    /**
     * Turns one v2 task response into Result, Message and TaskStatus, and adds SuccessMessage and
     * VMAvailability on success. It returns empty properties when checkResponseCode rejects the
     * response or parsing throws.
     */
    private Properties getTaskDetails(HashMap<String, Object> vmTaskResponse, String vmName, String powerState) {
        Properties taskDetails = new Properties();
        String vmRCMessage = "Action Executed";
        if (NutanixUtil.checkResponseCode(vmTaskResponse)) {
            try {
                JSONObject jo = new JSONObject((String) vmTaskResponse.get("htmlresponse"));
                String taskStatus = jo.getString("progress_status");
                if ("Succeeded".equalsIgnoreCase(taskStatus)) {
                    String vmAvailability;
                    // For a succeeded task, OFF gives availability "1" and any other state gives
                    // "0". The caller parses this value to a long for the threshold.
                    if ("OFF".equalsIgnoreCase(powerState)) {
                        vmAvailability = "1";
                        vmRCMessage = FormatUtil.getString("am.webClient.nutanix.vm.stop.state.message");
                    } else {
                        vmAvailability = "0";
                        vmRCMessage = FormatUtil.getString("am.webClient.nutanix.vm.start.state.message");
                    }
                    String successMessage = FormatUtil.getString("am.webclient.nutanix.vm.state.message", new String[]{vmName, powerState});
                    taskDetails.setProperty("Result", "Success");
                    taskDetails.setProperty("SuccessMessage", successMessage);
                    taskDetails.setProperty("VMAvailability", vmAvailability);
                } else if ("Running".equalsIgnoreCase(taskStatus)) {
                    taskDetails.setProperty("Result", "Success");
                    if ("OFF".equalsIgnoreCase(powerState)) {
                        vmRCMessage = FormatUtil.getString("am.webClient.nutanix.vm.stoping.state.message"); }
                    else {
                        vmRCMessage = FormatUtil.getString("am.webClient.nutanix.vm.starting.state.message");
                    }
                } else if ("Queued".equalsIgnoreCase(taskStatus)) {
                    taskDetails.setProperty("Result", "Success");
                    vmRCMessage = FormatUtil.getString("am.webClient.nutanix.vm.queued.state.message");
                } else {
                    // Error code 17 with InvalidVmState gives the message that the VM is already
                    // in the requested state. Other errors pass error_detail through, and without
                    // meta_response the Message keeps its initial value.
                    if (jo.has("meta_response")) {
                        JSONObject jo_metaData = jo.getJSONObject("meta_response");
                        // A non-numeric error_code throws into the catch before Result is set,
                        // which leaves the properties empty.
                        int errorCode = Integer.parseInt(jo_metaData.getString("error_code"));
                        String errorMessage = jo_metaData.getString("error_detail");
                        if (errorCode == 17 && errorMessage.contains("InvalidVmState")) {
                            vmRCMessage = FormatUtil.getString("am.webclient.nutanix.vm.state.message.exist", new String[]{vmName, powerState});
                        } else {
                            vmRCMessage = errorMessage;
                        }
                    }
                    taskDetails.setProperty("Result", "Failure");
                }
                taskDetails.setProperty("Message", vmRCMessage);
                taskDetails.setProperty("TaskStatus", taskStatus);
            } catch (Exception e) {
                AMLog.debug("NutanixAction :: changeVMState() :: vmName: " + vmName + "Exception occurred while getting Task Details. Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return taskDetails;
    }

    // Maps each requested VM resource id to the credentials of its v4 (Prism Central) multi-cluster grandparent.
    // An empty map (also returned when the lookup fails) means the v2 flow handles the action.
    private static HashMap<String, Properties> getV4AuthDetailsByChildIds(String resIds) {
        HashMap<String, Properties> v4AuthByResourceId = new HashMap<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // The credentials table name comes from the NutanixMultiCluster monitor type and is
            // checked against the table-name pattern. A null result ends the lookup, so the v2
            // flow handles every VM.
            String mcArgsTable = AMSecurityUtil.matchTableNamePattern(
                    DataCollectionControllerUtil.getAuthenticationTableName("NutanixMultiCluster"));
            if (mcArgsTable == null) {
                return v4AuthByResourceId;
            }
            ArrayList<Long> ids = new ArrayList<>();
            // Keeps only tokens that are all digits after trimming. For example, "101, abc,102"
            // yields 101 and 102.
            for (String token : resIds.split(",")) {
                if (SecurityUtil.isValid(token) && token.trim().matches("\\d+")) {
                    ids.add(Long.valueOf(token.trim()));
                }
            }
            if (ids.isEmpty()) {
                return v4AuthByResourceId;
            }
            // pc1 links the VM to its parent, pc2 links that parent to the multi-cluster resource,
            // and that resource's row in mar holds the credentials. The password column is decoded
            // inside the query, and the columns are read by position 1 to 6.
            ps = AMConnectionPool.getPreparedStatement("select pc1.CHILDID,mar."
                    + DBQueryUtil.escapeDBColumn("APIVersion") + ",mar." + DBQueryUtil.escapeDBColumn("HostName") + ",mar."
                    + DBQueryUtil.escapeDBColumn("Port") + ",mar." + DBQueryUtil.escapeDBColumn("UserName") + ","
                    + DBQueryUtil.decode("mar." + DBQueryUtil.escapeDBColumn("Password")) + " from " + mcArgsTable
                    + " mar,AM_ParentChildmapper pc1,AM_ParentChildmapper pc2 where pc2.CHILDID=pc1.ParentId and mar.RESOURCEID=pc2.ParentId and pc1.CHILDID "
                    + DBQueryUtil.getInPreparedStmt(ids.size()));
            for (int i = 0; i < ids.size(); i++) {
                ps.setLong(i + 1, ids.get(i));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String apiVersion = rs.getString(2);
                // Keeps a row only if APIVersion is v4 in any case and host and port are
                // non-empty. The key is CHILDID as a string, which matches the trimmed tokens, and
                // if a VM maps to several rows the last one wins.
                if ("v4".equalsIgnoreCase(apiVersion) && SecurityUtil.isValid(rs.getString(3)) && SecurityUtil.isValid(rs.getString(4))) {
                    Properties props = new Properties();
                    props.setProperty("Hostname", rs.getString(3));
                    props.setProperty("Port", rs.getString(4));
                    props.setProperty("UserName", rs.getString(5));
                    props.setProperty("Password", rs.getString(6));
                    v4AuthByResourceId.put(rs.getString(1), props);
                }
            }
        } catch (Exception e) {
            AMLog.info("NutanixActions :: getV4AuthDetailsByChildIds() :: ResourceIds: " + resIds
                    + " :: Could not determine the monitoring mode - the v2 (Prism Element) flow will handle this action. Message: " + e.getMessage());
            // Drops any partial result, so a failed lookup sends the whole batch to the v2 flow
            // instead of a mix.
            v4AuthByResourceId.clear();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return v4AuthByResourceId;
    }

    // Prism Central (v4) power action: POST {actions}/power-on|power-off with the VM's ETag, then poll the task resource.
    private HashMap<String, HashMap<String, String>> changeVMStateV4(String resIDs, String actionType, HashMap<String, Properties> v4AuthByResourceId) {
        HashMap<String, HashMap<String, String>> vmActionResponse = new HashMap<>();
        ArrayList<String> v2ResourceIds = new ArrayList<>();
        try {
            // Budget-aware task polling: the batch gets a 60s default time budget (am.nutanix.vmaction.task.timeout), shared across children
            int timeoutSeconds = NutanixUtil.getIntConfig("am.nutanix.vmaction.task.timeout", 60);
            // The deadline is fixed once, before the loop. For example, with a 60 s timeout
            // started at time T, every VM's polling must end by T+60 s, so later VMs may get
            // little or no polling time.
            long batchDeadline = System.currentTimeMillis() + (timeoutSeconds * 1000L);
            // VMs are handled one by one in request order. Ids without v4 credentials are
            // collected and sent to the v2 flow together after all v4 VMs.
            for (String resId : resIDs.split(",")) {
                resId = resId.trim();
                if (!SecurityUtil.isValid(resId)) {
                    continue;
                }
                Properties vmAuthProps = v4AuthByResourceId.get(resId);
                if (vmAuthProps == null) {
                    v2ResourceIds.add(resId);
                    continue;
                }
                performActionForVm(vmActionResponse, resId, actionType, vmAuthProps, batchDeadline);
            }
            if (!v2ResourceIds.isEmpty()) {
                AMLog.debug("NutanixActions :: changeVMStateV4() :: ResourceIds: " + String.join(", ", v2ResourceIds) + " :: No v4-mode parent - delegating to the v2 action flow.");
                // v2 results are merged into the same map, and an equal key replaces the v4 entry.
                vmActionResponse.putAll(changeVMStateV2(String.join(",", v2ResourceIds), actionType));
            }
        } catch (Exception e) {
            AMLog.debug("NutanixActions :: changeVMStateV4() :: ResourceIds: " + resIDs + " :: action: " + actionType + " :: Exception occurred while changing VM State. Error Message: " + e.getMessage());
        }
        return vmActionResponse;
    }

    /**
     * Reads the VM row for one resource id, runs the power action and stores the result under the
     * VM's extId. If there is no row or the lookup throws, nothing is stored, so the VM is left
     * out of the results and the audit.
     */
    private void performActionForVm(HashMap<String, HashMap<String, String>> vmActionResponse, String resId, String actionType, Properties authProps, long batchDeadline) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID, RESOURCENAME, DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID=?");
            ps.setLong(1, Long.parseLong(resId));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                HashMap<String, String> vmDetails = new HashMap<>();
                long vmResourceId = rs.getLong("RESOURCEID");
                String vmExtId = rs.getString("RESOURCENAME");
                String vmName = rs.getString("DISPLAYNAME");
                vmDetails.put("DisplayName", vmName);
                vmDetails.put("ResourceID", String.valueOf(vmResourceId));

                Properties actionResult = performPowerAction(authProps, vmExtId, vmName, vmResourceId, actionType, batchDeadline);
                vmDetails.put("Result", actionResult.getProperty("Result"));
                vmDetails.put("Message", actionResult.getProperty("Message"));
                vmActionResponse.put(vmExtId, vmDetails);
            }
        } catch (Exception e) {
            AMLog.debug("NutanixActions :: performActionForVm() :: ResourceId: " + resId + " :: action: " + actionType + " :: Exception occurred while changing VM State. Error Message: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Runs one v4 power action for a VM and returns Result and Message. It starts from a failure
     * default, which is changed only when the action is accepted. Every early return keeps that
     * default, except for a missing task id.
     */
    private Properties performPowerAction(Properties authProps, String vmExtId, String vmName, long vmResourceId, String actionType, long batchDeadline) {
        Properties result = new Properties();
        // Default outcome is failure; the branches below override it once the action is accepted.
        result.setProperty("Result", "Failure");
        result.setProperty("Message", FormatUtil.getString("am.amazon.ec2instances.startstopreboot.default.errtext"));
        try {
            // The extId must pass the UUID check before it is put into any request path.
            if (!NutanixUtil.isValidExtId(vmExtId)) {
                AMLog.debug("NutanixActions :: performPowerAction() :: VM: " + vmName + " :: action: " + actionType + " :: VM extId is not a UUID - action skipped.");
                return result;
            }
            String pcHost = authProps.getProperty("Hostname");
            int pcPort = Integer.parseInt(authProps.getProperty("Port"));
            // The same Basic auth value is sent with every request to Prism Central and restored
            // after each POST.
            String authHeaderValue = "Basic " + NutanixUtil.encodePassword(authProps.getProperty("UserName"), authProps.getProperty("Password"));

            URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
            // The client starts in GET mode, and response headers are enabled so the ETag can be
            // read from the VM fetch.
            urlDC.setFormSubmissionData("G");
            urlDC.setHeaders(NutanixUtil.headerValue(authHeaderValue));
            urlDC.setResponseType("J");
            urlDC.useHTTPClient5();
            urlDC.setMonitorType("NutanixVirtualMachine");
            urlDC.enableResponseHeader(true);

            Properties proxyProperty = ProxyUtil.proxyCheck(pcHost);
            boolean isProxyRequired = (SecurityUtil.isValid(proxyProperty) && !proxyProperty.isEmpty());
            // ON selects power-on and any other state selects power-off. buildPath puts the extId
            // in place of {0}.
            String actionPath = NutanixUtil.buildPath("ON".equalsIgnoreCase(actionType)
                    ? "/api/vmm/v4.0/ahv/config/vms/{0}/$actions/power-on" : "/api/vmm/v4.0/ahv/config/vms/{0}/$actions/power-off", vmExtId);

            // the action is sent with the VM's current ETag; a 412 means the ETag was stale -
            // refetch it and retry exactly once
            HTTPResponse actionResponse = postPowerAction(urlDC, pcHost, pcPort, isProxyRequired, proxyProperty, authHeaderValue, vmExtId, actionPath);
            if (actionResponse == null) {
                AMLog.debug("NutanixActions :: performPowerAction() :: VM: " + vmName + " :: action: " + actionType + " :: No response from PC - action reported as failed.");
                return result;
            }
            int responseCode = actionResponse.getResponseCode();
            if (responseCode == 412) {
                AMLog.debug("NutanixActions :: performPowerAction() :: VM: " + vmName + " :: 412 Precondition Failed - retrying once with a fresh ETag.");
                actionResponse = postPowerAction(urlDC, pcHost, pcPort, isProxyRequired, proxyProperty, authHeaderValue, vmExtId, actionPath);
                if (actionResponse == null) {
                    AMLog.debug("NutanixActions :: performPowerAction() :: VM: " + vmName + " :: action: " + actionType + " :: No response from PC on the ETag retry - action reported as failed.");
                    return result;
                }
                responseCode = actionResponse.getResponseCode();
            }
            // Only 200 and 202 count as accepted. A second 412 therefore ends here, with the
            // message parsed from the v4 error body.
            if (responseCode != 202 && responseCode != 200) {
                result.setProperty("Message", NutanixUtil.getV4ErrorMessage(actionResponse, pcHost));
                AMLog.debug("NutanixActions :: performPowerAction() :: VM: " + vmName + " :: action: " + actionType + " :: Action POST failed :: Code: " + responseCode);
                return result;
            }

            // The task id is read from data.extId in the action response.
            Object taskRef = NutanixUtil.getNestedValue(NutanixUtil.toJson(actionResponse), "data", "extId");
            String taskExtId = taskRef != null ? taskRef.toString() : null;
            // the action was accepted, but without a valid task id it is not polled; the outcome is
            // therefore not confirmed and is reported as in-progress
            if (!NutanixUtil.isValidTaskExtId(taskExtId)) {
                AMLog.debug("NutanixActions :: performPowerAction() :: VM: " + vmName + " :: action: " + actionType
                        + " :: Action accepted (HTTP " + responseCode + ") but the task reference is missing/unusable - reporting in-progress without task polling.");
                setInProgressResult(result, actionType, false);
                return result;
            }

            // poll until the task reaches a terminal state, bounded by BOTH the configured timeout and the shared batch deadline;
            // only SUCCEEDED updates the availability attribute and applies the RCA.
            String taskStatus = pollTask(urlDC, pcHost, pcPort, isProxyRequired, proxyProperty, taskExtId, batchDeadline);
            AMLog.debug("NutanixActions :: performPowerAction() :: VM: " + vmName + " :: action: " + actionType + " :: Task: " + taskExtId + " :: Status: " + taskStatus);
            // Uses the same availability values as the v2 flow: OFF gives "1" and ON gives "0".
            if ("SUCCEEDED".equalsIgnoreCase(taskStatus)) {
                String vmAvailability;
                String rcMessage;
                if ("OFF".equalsIgnoreCase(actionType)) {
                    vmAvailability = "1";
                    rcMessage = FormatUtil.getString("am.webClient.nutanix.vm.stop.state.message");
                } else {
                    vmAvailability = "0";
                    rcMessage = FormatUtil.getString("am.webClient.nutanix.vm.start.state.message");
                }
                String successMessage = FormatUtil.getString("am.webclient.nutanix.vm.state.message", new String[]{vmName, actionType});
                new AMThresholdApplier().applyThreshold(vmResourceId, 78900, Long.parseLong(vmAvailability), System.currentTimeMillis(), successMessage);
                // as in the v2 flow, apply the RCA after the availability threshold
                new AMRCAnalyser().applyRCA(vmResourceId, 78901, System.currentTimeMillis());
                result.setProperty("Result", "Success");
                result.setProperty("Message", rcMessage);
            } else if ("FAILED".equalsIgnoreCase(taskStatus) || "CANCELED".equalsIgnoreCase(taskStatus)) {
                AMLog.debug("NutanixActions :: performPowerAction() :: VM: " + vmName + " :: action: " + actionType + " :: Task ended with status " + taskStatus + ".");
            } else {
                // Every other status, including RUNNING and null when no poll returned a status,
                // is reported as in progress. QUEUED gets the queued message.
                setInProgressResult(result, actionType, "QUEUED".equalsIgnoreCase(taskStatus));
            }
        } catch (InterruptedException ie) {
            // Restores the interrupt flag and reports the accepted action as in progress. Later
            // VMs in the batch whose polling sleeps will then be interrupted at once.
            Thread.currentThread().interrupt();
            setInProgressResult(result, actionType, false);
            AMLog.debug("NutanixActions :: performPowerAction() :: VM: " + vmName + " :: action: " + actionType + " :: Interrupted while polling the action task - reporting in-progress.");
        } catch (Exception e) {
            AMLog.debug("NutanixActions :: performPowerAction() :: VM: " + vmName + " :: action: " + actionType + " :: Exception performing v4 power action. Error Message: " + e.getMessage());
        }
        return result;
    }

    // Reports an accepted action whose task has not finished yet (queued, running or unknown).
    private static void setInProgressResult(Properties result, String actionType, boolean queued) {
        // Result is Success even though the outcome is not confirmed. The queued message takes
        // priority over the start or stop wording.
        result.setProperty("Result", "Success");
        if (queued) {
            result.setProperty("Message", FormatUtil.getString("am.webClient.nutanix.vm.queued.state.message"));
        } else if ("OFF".equalsIgnoreCase(actionType)) {
            result.setProperty("Message", FormatUtil.getString("am.webClient.nutanix.vm.stoping.state.message"));
        } else {
            result.setProperty("Message", FormatUtil.getString("am.webClient.nutanix.vm.starting.state.message"));
        }
    }

    // One POST attempt with a freshly fetched ETag; the request id is regenerated per call and headers are always restored.
    private HTTPResponse postPowerAction(URLDatacollectorUtil urlDC, String pcHost, int pcPort, boolean isProxyRequired, Properties proxyProperty, String authHeaderValue, String vmExtId, String actionPath) {
        HTTPResponse response;
        try {
            // Fetches the VM with the client's current GET mode to read its ETag. If this request
            // throws, the exception reaches the caller after the finally block has reset the
            // client.
            HTTPResponse vmResponse = urlDC.getResponse(pcHost, pcPort, true, null, null, NutanixUtil.buildPath("/api/vmm/v4.0/ahv/config/vms/{0}", vmExtId), isProxyRequired, proxyProperty);
            String etag = NutanixUtil.getV4ResponseHeader(vmResponse, "ETag");
            // Builds a fresh header map on each call, so the request id and If-Match from one
            // attempt are never reused.
            HashMap<String, String> headers = NutanixUtil.headerValue(authHeaderValue);
            // unique request id for every call
            headers.put("NTNX-Request-Id", UUID.randomUUID().toString());
            // only attach the ETag if it is a clean printable-ASCII header value of limited length;
            // otherwise the action is sent without If-Match
            if (etag != null && etag.matches("[\\x20-\\x7E]{1,256}")) {
                headers.put("If-Match", etag);
            }
            urlDC.setHeaders(headers);
            urlDC.setFormSubmissionData("P", new JSONObject()); // empty JSON body
            // This call may return null, and the caller treats null as a failed action.
            response = urlDC.getResponse(pcHost, pcPort, true, null, null, actionPath, isProxyRequired, proxyProperty);
            AMLog.debug("NutanixActions :: postPowerAction() :: PC: " + pcHost + " :: Path: " + actionPath + " :: Code: " + (response != null ? response.getResponseCode() : -1));
        } finally {
            // Resets the client to auth-only headers and GET mode, so the next ETag fetch and the
            // task polls run as plain GETs.
            urlDC.setHeaders(NutanixUtil.headerValue(authHeaderValue));
            urlDC.setFormSubmissionData("G");
        }
        return response;
    }

    /**
     * Polls the v4 task every three seconds until it reaches SUCCEEDED, FAILED or CANCELED, or
     * until pollUntil passes. It returns the last status seen, which may be null, and always sends
     * at least one request. For example, with the batch deadline 20 s away, requests go out at
     * roughly 0, 3, ..., 21 s, eight in total, ignoring request time.
     */
    private String pollTask(URLDatacollectorUtil urlDC, String pcHost, int pcPort, boolean isProxyRequired, Properties proxyProperty, String taskExtId, long batchDeadline) throws InterruptedException {
        // escape '+' and '/' so the task id stays a single path segment
        String pathSafeTaskExtId = taskExtId.replace("+", "%2B").replace("/", "%2F");
        // The timeout is read again for each VM, so each one gets its own window, capped by the
        // shared batch deadline.
        long timeoutMillis = NutanixUtil.getIntConfig("am.nutanix.vmaction.task.timeout", 60) * 1000L;
        // this child may use only what is left of BOTH its own time budget and the shared batch deadline
        long pollUntil = Math.min(System.currentTimeMillis() + timeoutMillis, batchDeadline);
        String status = null;
        while (true) {
            HTTPResponse taskResponse = urlDC.getResponse(pcHost, pcPort, true, null, null, NutanixUtil.buildPath("/api/prism/v4.0/config/tasks/{0}", pathSafeTaskExtId), isProxyRequired, proxyProperty);
            // A null or non-200 response gives no status for that round.
            JSONObject taskJson = (taskResponse != null && taskResponse.getResponseCode() == 200) ? NutanixUtil.toJson(taskResponse) : null;
            Object taskStatus = taskJson != null ? NutanixUtil.getNestedValue(taskJson.optJSONObject("data"), "status") : null;
            // Keeps the previous status when this round returned none, so a brief error does not
            // erase a known state.
            status = taskStatus != null ? taskStatus.toString() : status;
            if ("SUCCEEDED".equalsIgnoreCase(status) || "FAILED".equalsIgnoreCase(status) || "CANCELED".equalsIgnoreCase(status)) {
                return status;
            }
            // The deadline is checked after the request, so a window that has already run out
            // still gets one poll.
            if (System.currentTimeMillis() >= pollUntil) {
                return status;
            }
            Thread.sleep(3000);
        }
    }
}
