package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMMailAction;
import com.adventnet.appmanager.util.DockerActionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.WinServiceActionUtil;
import com.adventnet.appmanager.vserver.VMUtil;
import com.me.apm.actions.api.v3.service.SlackActionFactory;
import com.me.apm.actions.api.v3.service.SlackInterface;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs configured fault actions by their stored type, applying business hours to alarm runs but
 * not to test runs.
 */
public class AMActionExecuter {
    /**
     * Maps "Class.method" to a resolved Method. computeIfAbsent stores the lookup only once it
     * succeeds.
     */
    private static final ConcurrentHashMap<String, Method> REFLECTED_METHOD_CACHE = new ConcurrentHashMap<>();
    /**
     * These shared lists are passed unchanged to every Azure VM action run (types 22 to 24). They
     * start empty.
     */
    public static final List<String> AZURETABULARHEADERS = new ArrayList<>();
    public static final List<Integer> AZURETABULARCOLUMNWIDTHS = new ArrayList<>();
    public static final List<String> AZURECOLUMNKEYS = new ArrayList<>();

    /**
     * Runs the fault action with the given id according to its configured type and
     * returns the outcome of that run.
     */
    public static Hashtable executeAction(int actionID, String privilegeCondition, Hashtable additionalInfo,
            String valueForValidation, ArrayList<String> fileList, HashMap<String, String> fileVsName,
            Properties actionExecutionDetails) {
        // The result set is declared outside the try so that the finally block can close it.
        ResultSet nametyperesult = null;
        try {
            // -1 means unknown. The merging of live values below needs a resource and an attribute
            // id above 0.
            long resID = -1;
            int attrID = -1;
            int alertID = -1;
            String message = null;
            String htmlmessage = null;
            String shortMsg = null;
            HashMap replacevalues = null;
            HashMap servergraph = new HashMap();
            String cpugraph = null;
            String memgraph = null;
            String diskgraph = null;
            if (additionalInfo != null) {
                message = (String) additionalInfo.get("message");
                htmlmessage = (String) additionalInfo.get("htmlmessage");
                shortMsg = (String) additionalInfo.get("shortmessage");
                if (additionalInfo.get("resId") != null) {
                    // The value under "resId" must be a Long. Any other type ends the whole call
                    // with null through the outer catch, because this cast is outside the inner
                    // try.
                    resID = (Long) additionalInfo.get("resId");
                }
                replacevalues = (HashMap) additionalInfo.get("replacevalues");
                cpugraph = (String) additionalInfo.get("image.part.cpu.logo@adventnet.com");
                memgraph = (String) additionalInfo.get("image.mem.logo@adventnet.com");
                diskgraph = (String) additionalInfo.get("image.disk.logo@adventnet.com");
                // Each field that fails to parse keeps its -1 default, and parsing stops there.
                // The fields are read in this order: attributeID, resId, ALERTID. So a bad
                // attributeID also leaves resId and ALERTID unread, and the call still goes on.
                try {
                    if (replacevalues != null && replacevalues.get("attributeID") != null) {
                        attrID = Integer.parseInt((String) replacevalues.get("attributeID"));
                    }
                    // A resId in replacevalues overrides the Long resId taken from additionalInfo
                    // above.
                    if (replacevalues != null && replacevalues.get("resId") != null) {
                        resID = Long.parseLong((String) replacevalues.get("resId"));
                    }
                    if (replacevalues != null && replacevalues.get("ALERTID") != null) {
                        alertID = Integer.parseInt((String) replacevalues.get("ALERTID"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A non-empty servergraph makes type 1 send the graph mail in place of the file
            // attachments.
            if (cpugraph != null) {
                servergraph.put("image.part.cpu.logo@adventnet.com", cpugraph);
            }
            if (memgraph != null) {
                servergraph.put("image.mem.logo@adventnet.com", memgraph);
            }
            if (diskgraph != null) {
                servergraph.put("image.disk.logo@adventnet.com", diskgraph);
            }
            // actionID is an int, so the concatenated query holds only digits.
            String query = "select NAME,TYPE,ENABLE from AM_ACTIONPROFILE where ID = " + actionID;
            nametyperesult = AMConnectionPool.executeQueryStmt(query);
            // An unknown action id returns null.
            if (!nametyperesult.next()) {
                return null;
            }
            String name = nametyperesult.getString("NAME");
            // actionExecutionDetails must not be null. It is filled before the enabled check, so
            // even a disabled action records its id, name and type here.
            actionExecutionDetails.setProperty("ACTIONID", String.valueOf(actionID));
            actionExecutionDetails.setProperty("ACTIONNAME", name);
            actionExecutionDetails.setProperty("ACTIONTYPE",
                    String.valueOf(nametyperesult.getInt("TYPE")));
            boolean enable = nametyperesult.getInt("ENABLE") == 1;
            Hashtable result = new Hashtable();
            result.put("name", name);
            // A disabled action is skipped only when additionalInfo is present. A null
            // additionalInfo marks a test run (see isTestAction below), so testing a disabled
            // action still runs it.
            if (!enable && additionalInfo != null) {
                result.put("message", FormatUtil.getString("am.actions.disabled.msg", new String[] { name }));
                AMLog.logActionInfo("AMActionExecuter : FAULT --> ACTION DISABLED --> ACTIONID : " + actionID
                        + " ACTION NAME : " + name + " Of TYPE : " + nametyperesult.getInt("TYPE") + " for Entity:"
                        + resID + "_" + attrID);
                return result;
            }
            AMLog.logActionInfo("AMActionExecuter : FAULT --> TRIGGERING ACTION ---> ACTIONID : " + actionID
                    + " ACTION NAME : " + name + " Of TYPE : " + nametyperesult.getInt("TYPE") + " for Entity:" + resID
                    + "_" + attrID);
            if (replacevalues != null) {
                // Live attribute and threshold values are merged only on a non-admin server, and
                // only when both the resource and the attribute are known (greater than 0). With
                // the -1 defaults nothing is merged.
                if (!EnterpriseUtil.isAdminServer() && resID > 0 && attrID > 0) {
                    Map<String, String> attributeValuesMap = new HashMap<>();
                    Map<String, String> thresholdMsgMap = new HashMap<>();
                    if (valueForValidation != null) {
                        attributeValuesMap = FaultUtil.getAttributesValuesFromCache(attrID, valueForValidation);
                    } else {
                        attributeValuesMap = FaultUtil.getAttributesValues(resID, attrID);
                    }
                    if (attributeValuesMap != null && !attributeValuesMap.isEmpty()) {
                        // putAll overwrites keys already present. replacevalues is the same map
                        // object taken from additionalInfo, so the caller's map changes too.
                        replacevalues.putAll(attributeValuesMap);
                    }
                    if (replacevalues.get("SEVERITYASNUMBER") != null) {
                        // A non-numeric SEVERITYASNUMBER ends the whole call with null through the
                        // outer catch.
                        int severity = Integer.parseInt((String) replacevalues.get("SEVERITYASNUMBER"));
                        thresholdMsgMap = FaultUtil.getThresholdMessage(resID, attrID, severity);
                        if (thresholdMsgMap != null && !thresholdMsgMap.isEmpty()) {
                            replacevalues.putAll(thresholdMsgMap);
                        }
                    }
                }
                result.put("replacevalues", replacevalues);
            }

            // Column 2 is TYPE. A type with no case here, or a case that only runs its action and
            // breaks, ends with null below.
            switch (nametyperesult.getInt(2)) {
                case 1:
                    result.put("actiontype", "1");
                    if (additionalInfo == null) {
                        // With no additionalInfo, the mail is sent at once with no business-hour
                        // check. Otherwise it goes out only inside the action's business hours,
                        // and a non-empty servergraph selects the graph variant over the
                        // attachment variant.
                        return sendEMail(actionID, message, result, htmlmessage, shortMsg, null, actionExecutionDetails);
                    } else if (checkActionExecutionWithBusinessHour(actionID)) {
                        if (servergraph != null && servergraph.size() > 0) {
                            return sendEMail(actionID, message, result, htmlmessage, shortMsg, servergraph,
                                    actionExecutionDetails);
                        } else {
                            return sendEMail(actionID, message, result, htmlmessage, shortMsg, null, fileList,
                                    fileVsName, actionExecutionDetails);
                        }
                    }
                    break;
                case 2:
                    result.put("actiontype", "2");
                    if (additionalInfo == null) {
                        return sendSMS(actionID, message, result, actionExecutionDetails);
                    } else if (checkActionExecutionWithBusinessHour(actionID)) {
                        return sendSMS(actionID, message, result, actionExecutionDetails);
                    }
                    break;
                case 3:
                    String escalationmessage = additionalInfo != null ? (String)additionalInfo.get("escalationmessage") : null;
                    if(escalationmessage != null){
                    	result.put("escalationmessage", escalationmessage);
                        }
                    result.put("actiontype", "3");
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result = executeProgram(actionID, privilegeCondition, result, actionExecutionDetails);
                        // When the host is not available, no notification mail is sent, but the
                        // program result is still returned.
                        if (!(result.containsKey("hostNotAvailable"))) {
                            // fill the dollar tags of the notification mail with the program's values
                            if (additionalInfo != null && result.get("replacevalues") != null) {
                            	HashMap replaceVals = (HashMap) result.get("replacevalues");
                               if (additionalInfo.get("htmlmessage") != null) {
                           			String notifHtmlMsg = (String) additionalInfo.get("htmlmessage");
                           			notifHtmlMsg = FaultUtil.replaceAllDollarTags(notifHtmlMsg,replaceVals);
                               		additionalInfo.put("htmlmessage", notifHtmlMsg);
                               	}
                              	if (additionalInfo.get("shortmessage") != null) {
                               			String notifShortMsg = (String) additionalInfo.get("shortmessage");
                               			notifShortMsg = FaultUtil.replaceAllDollarTags(notifShortMsg,replaceVals);
                               			additionalInfo.put("shortmessage", notifShortMsg);                           		
                               	}
                            }                         	
                            AMMailAction.sendNotificationEmail(actionID, result, additionalInfo);
                        }
                     return result;
                    }
                    // Outside business hours the program is not run, and the result carries only
                    // the name and type.
                    return result;
                case 4:
                    result.put("actiontype", String.valueOf(4));
                    // Unlike most types, this one has no business-hour check.
                    return executeMBeanOperationActionMail(actionID, message, result, htmlmessage, shortMsg, null,
                            additionalInfo);
                case 5:
                    result.put("actiontype", "5");
                    if (additionalInfo == null) {
                        return sendModemSMS(actionID, message, result, actionExecutionDetails);
                    } else if (checkActionExecutionWithBusinessHour(actionID)) {
                        return sendModemSMS(actionID, message, result, actionExecutionDetails);
                    }
                    break;
                case 6:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result.put("actiontype", "6");
                        return ExecuteSDPTicketAction.sendLogTicket(actionID, message, result, htmlmessage, shortMsg,
                                (int) resID, 6, actionExecutionDetails);
                    }
                    break;
                case 7: // Thread dump
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {

                        JDK15Util jdk15 = new JDK15Util();
                        if (additionalInfo == null) {
                            additionalInfo = new Hashtable();
                            additionalInfo.put("initiatedBy", "Test Thread Dump Action");
                        } else {
                            additionalInfo.put("initiatedBy", "Thread Dump Action");
                        }

                        additionalInfo.put("name", name);
                        additionalInfo.put("TYPE", String.valueOf(7));

                        jdk15.triggerThreadDump(additionalInfo);

                    }
                    break;
                case 8: // Heap dump
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {

                        if (additionalInfo == null) {
                            additionalInfo = new Hashtable();
                            additionalInfo.put("initiatedBy", "Test Heap Dump Action");
                        } else {
                            additionalInfo.put("initiatedBy", "Heap Dump Action");
                        }
                        JDK15Util jdk15 = new JDK15Util();

                        additionalInfo.put("name", name);
                        additionalInfo.put("TYPE", String.valueOf(8));

                        // The same entry point serves thread dump, heap dump and GC. Type 8 here
                        // asks for a heap dump.
                        jdk15.triggerThreadDump(additionalInfo); // the TYPE entry selects the heap dump

                    }
                    break;
                case 9: // Perform Java GC
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {

                        if (additionalInfo == null) {
                            additionalInfo = new Hashtable();
                            additionalInfo.put("initiatedBy", "Test Perform Java GC Action");
                        } else {
                            additionalInfo.put("initiatedBy", "Perform Java GC Action");
                        }
                        JDK15Util jdk15 = new JDK15Util();

                        additionalInfo.put("name", name);
                        additionalInfo.put("TYPE", String.valueOf(9));
                        // Type 9 here asks for a garbage collection.
                        jdk15.triggerThreadDump(additionalInfo); // the TYPE entry selects the garbage collection

                    }
                    break;
                case 11:
                    result.put("actiontype", "11");
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result = sendV1Trap(actionID, result);
                        return result;
                    }
                    return result;
                case 12:
                    result.put("actiontype", "12");
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result = sendV2Trap(actionID, result);
                        return result;
                    }
                    return result;
                case 13:
                    result.put("actiontype", "13");
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result = sendV3Trap(actionID, result);
                        return result;
                    }
                    return result;
                case 14:// EC2 Instance Actions

                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        additionalInfo.put("name", name);
						additionalInfo.put("TYPE", String.valueOf(14));
                        String clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
                        ((InvokeCallForEc2Inst) (Class.forName(clsname)).newInstance()).executeEc2InstanceAct(actionID,
                                additionalInfo);
                    }
                    break;

                case 15:// EC2 Instance Actions

                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        additionalInfo.put("name", name);
						additionalInfo.put("TYPE", String.valueOf(15));
                        String clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
                        ((InvokeCallForEc2Inst) (Class.forName(clsname)).newInstance()).executeEc2InstanceAct(actionID,
                                additionalInfo);
                    }
                    break;

                case 16:// EC2 Instance Actions

                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        additionalInfo.put("name", name);
						additionalInfo.put("TYPE", String.valueOf(16));
                        String clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
                        ((InvokeCallForEc2Inst) (Class.forName(clsname)).newInstance()).executeEc2InstanceAct(actionID,
                                additionalInfo);
                    }
                    break;

                case 17:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result.put("actiontype", "17");
                        result.put("isTestAction", additionalInfo == null ? "true" : "false");
                        return ExecuteSDPTicketAction.sendLogTicket(actionID, message, result, htmlmessage, shortMsg,
                                (int) resID, 17, actionExecutionDetails);
                    }
                    break;

                case 19:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result.put("actiontype", "19");
                        result.put("isTestAction", additionalInfo == null ? "true" : "false");
                        return ExecuteSDPTicketAction.sendLogTicket(actionID, message, result, htmlmessage, shortMsg,
                                (int) resID, 19, actionExecutionDetails);
                    }
                    break;

                case 20:
                    result.put("actiontype", "20");
                    if (additionalInfo == null) {
                        return sendGateWaySMS(actionID, message, result, actionExecutionDetails);
                    } else if (checkActionExecutionWithBusinessHour(actionID)) {
                        // replace special char while sending as SMS
                        message = message.replace("[", "");
                        message = message.replace("]", "");
                        return sendGateWaySMS(actionID, message, result, alertID, actionExecutionDetails);
                    }
                    break;
                case 21:
                    result.put("actiontype", "21");
                    SlackInterface slackHandler = SlackActionFactory.getSlackHandler();
                    // This type is dispatched with no business-hour check here. The handler gets
                    // additionalInfo as given, which is null on a test run.
                    return slackHandler.executeAction(actionID, result, additionalInfo, actionExecutionDetails);
                case 22:
                case 23:
                case 24:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        String className = "com.adventnet.appmanager.cloud.utils.CloudActionsUtil";
                        ((InvokeCallForCloudVM) (Class.forName(className)).newInstance()).performAction(actionID,
                                additionalInfo, "AzureVirtualMachine", AZURETABULARHEADERS, AZURETABULARCOLUMNWIDTHS,
                                AZURECOLUMNKEYS);
                    }
                    break;
                case 25:
                    // This type always sends a mail, with no business-hour check, and it is
                    // reported as action type 1.
                    result.put("actiontype", "1");
                    return sendEMail(actionID, message, result, htmlmessage, shortMsg, null, actionExecutionDetails);
                case 26:
                case 27:
                case 101:
                case 102:
                case 103:
                case 201:
                case 202:
                case 203:
                case 601:
                case 602:
                case 603:
                case 701:
                case 702:
                case 703:
                case 801:
                case 802:
                case 803:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        return VMUtil.triggerVMAction(actionID, additionalInfo);
                    }
                    break;
                case 28://ServiceNowEvent Action Implementation
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result.put("actiontype", "28");
                        result.put("isTestAction", additionalInfo == null ? "true" : "false");
                        return new ServiceNowEventAction().addEvent(actionID, message, result, (int) resID);
                    }
                    break;
                case 29:
                    result.put("actiontype", String.valueOf(29));
                    result.put("isTestAction", additionalInfo == null ? "true" : "false");
                    if (additionalInfo == null) {
                        return CustomIntegrationActionExecutor.executeCustomIntegrationTestAction(actionID, result);
                    }
                    if (!checkActionExecutionWithBusinessHour(actionID)) {
                        AMLog.logAddOnIntegration("AMActionExecuter : FAULT --> SKIPPING CUSTOM ACTION (outside its configured business hours) ---> ACTIONID : "
                                + actionID + " ACTION NAME : " + name);
                        break;
                    }
                    AMLog.logAddOnIntegration(
                            "AMActionExecuter : FAULT --> TRIGGERING CUSTOM ACTION ---> ACTIONID : " + actionID
                                    + " ACTION NAME : " + name + " Of TYPE : " + nametyperesult.getInt(2)
                                    + " for Entity:" + resID + "_" + attrID);
                    // If there is no SEVERITY, the severity defaults to "Critical". If there is no
                    // ENTITY, the entity defaults to "-1_-1".
                    String severity = replacevalues != null && replacevalues.get("SEVERITY") != null
                            ? (String) replacevalues.get("SEVERITY")
                            : "Critical";
                    String entity = replacevalues != null && replacevalues.get("ENTITY") != null
                            ? (String) replacevalues.get("ENTITY")
                            : "-1_-1";
                    // A file content match is appended to the entity and stored back in
                    // replacevalues. For example, "123_456" with match "ERROR" becomes
                    // "123_456##ERROR".
                    if (replacevalues != null && replacevalues.get("ENTITY") != null
                            && replacevalues.get("FILE_CONT_MATCH") != null) {
                        entity = entity + "##" + replacevalues.get("FILE_CONT_MATCH");
                        replacevalues.put("ENTITY", entity);
                    }
                    return CustomIntegrationActionExecutor.executeCustomIntegrationAction(actionID, severity, entity,
                            result, resID, actionExecutionDetails);
                case 30:
                case 31:
                    // These types are dispatched with no business-hour check. The executor's
                    // entries are merged into result, overwriting keys of the same name.
                    result.put("actiontype", "" + nametyperesult.getInt(2));
                    result.put("isTestAction", additionalInfo == null ? "true" : "false");
                    AMLog.logAddOnIntegration(
                            "AMActionExecuter : FAULT --> TRIGGERING SIEM/SPLUNK ACTION ---> ACTIONID : " + actionID
                                    + " ACTION NAME : " + name + " Of Type : " + nametyperesult.getInt(2)
                                    + " for Entity:" + resID + "_" + attrID);
                    result.putAll(SIEMActionExecutor.executeSIEMAction(actionID, result, resID));
                    return result;
                // Start - APMInsight APM Actions
                case 32: // APM Agent Thread Profiling
                    // Outside business hours this type returns null, not a result that names the
                    // action.
                    if (additionalInfo != null && !checkActionExecutionWithBusinessHour(actionID)) {
                        return null;
                    }
                    if(additionalInfo == null){
                        additionalInfo = new Hashtable();
                        additionalInfo.put("initiatedBy","Test APMInsight Thread Profile Action");
                    } else{
                        additionalInfo.put("initiatedBy","APMInsight Thread Profile Action");
                    }
                    additionalInfo.put("name", name);
                    additionalInfo.put("TYPE", "32");
                    String tpAlarmResId = (replacevalues != null) ? (String) replacevalues.get("resId") : null;
                    try {
                        // the APMInsight server utility is looked up by reflection once and cached
                        Method tpMethod = REFLECTED_METHOD_CACHE.computeIfAbsent(
                                "APMInsightServerUtil.executeThreadProfileAction", k -> {
                                    try {
                                        Class<?> cls = Class.forName(
                                                "com.calvodex.apminsight.apm.util.APMInsightServerUtil");
                                        Method m = cls.getDeclaredMethod(
                                                "executeThreadProfileAction",
                                                int.class, String.class, Hashtable.class);
                                        m.setAccessible(true);
                                        return m;
                                    } catch (Exception ex) {
                                        throw new RuntimeException(ex);
                                    }
                                });
                        // The method is static, so no target instance is passed. The resource id
                        // is the string form from replacevalues, or null when absent.
                        tpMethod.invoke(null, actionID, tpAlarmResId, additionalInfo);
                    } catch (Exception e) {
                        AMLog.debug("ThreadProfile: error invoking APMInsightServerUtil.executeThreadProfileAction for actionId=" + actionID + ": " + e.getMessage());
                    }
                    break;
                // End - APMInsight APM Actions
                case 36:
                    result.put("actiontype", "36");
                    return new MSTeamsHandler().executeAction(actionID, result, additionalInfo);

                case 37:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        result.put("actiontype", "37");
                        result.put("isTestAction", additionalInfo == null ? "true" : "false");
                        result = new AnsibleHandler().executeAction(actionID, result, additionalInfo,
                                actionExecutionDetails);
                        // fill the dollar tags of the notification mail with the playbook's values
                        if (additionalInfo != null && result.get("replacevalues") != null) {
                        	HashMap replaceVals = (HashMap) result.get("replacevalues");
                           if (additionalInfo.get("htmlmessage") != null) {
                       			String notifHtmlMsg = (String) additionalInfo.get("htmlmessage");
                       			notifHtmlMsg = FaultUtil.replaceAllDollarTags(notifHtmlMsg,replaceVals);
                           		additionalInfo.put("htmlmessage", notifHtmlMsg);
                           	}
                          	if (additionalInfo.get("shortmessage") != null) {
                           			String notifShortMsg = (String) additionalInfo.get("shortmessage");
                           			notifShortMsg = FaultUtil.replaceAllDollarTags(notifShortMsg,replaceVals);
                           			additionalInfo.put("shortmessage", notifShortMsg);                           		
                           	}
                        }
                     // The notification mail is sent after every run inside business hours,
                     // whatever the playbook's outcome.
                     AMMailAction.sendNotificationEmail(actionID, result, additionalInfo);
                     return result;
                    }
                    break;

                case 301:
                case 302:
                case 303:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        WinServiceActionUtil.triggerWinServiceAction(actionID, additionalInfo, result, null);
                    }
                    break;

                case 401:
                case 402:
                // The SQL job action runs inside business hours, or at once on a test run.
                case 403:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        int status = ExecuteQueryAction.triggerSqlJobAction(actionID, additionalInfo);
                        // Status codes: 0 means the mail server is not reachable, 1 success, 2
                        // host not monitored, 3 an invalid SQL Server response. Any other status
                        // leaves success and message unset.
                        if (status == 0) {
                            message = FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable");
                            result.put("success", "false");
                            result.put("message", message);
                        } else if (status == 1) {
                            message = FormatUtil.getString("am.webclient.testaction.success",
                                    new String[] { (String) result.get("name") });
                            result.put("success", "true");
                            result.put("message", message);

                        } else if (status == 2) {
                            message = FormatUtil.getString("am.webclient.sqljob.testaction.host.not.monitored",
                                    new String[] { (String) result.get("name") });
                            result.put("success", "false");
                            result.put("message", message);
                        } else if (status == 3) {
                            message = FormatUtil.getString("am.webclient.sqljob.testaction.sqlserver.response.invalid",
                                    new String[] { (String) result.get("name") });
                            result.put("success", "false");
                            result.put("message", message);
                        }
                        // The type is stored as read from the TYPE column, for example "401".
                        result.put("actiontype", nametyperesult.getString(2));
                        return result;
                    }
                    break;

                case 501:
                    result.put("actiontype", "501");
                    return RestAPIAction.executeAction(actionID, result, additionalInfo, actionExecutionDetails);

                case 850:
                case 851:
                // The Docker action runs inside business hours, or at once on a test run.
                case 852:
                    if (additionalInfo == null || checkActionExecutionWithBusinessHour(actionID)) {
                        // The boolean from the Docker action sets only the success flag and the
                        // matching message. No other detail reaches the result.
                        boolean status = DockerActionUtil.triggerAction(actionID, additionalInfo);
                        if (status) {
                            message = FormatUtil.getString(
                                    "am.webclient.testaction.success",
                                    new String[] { (String) result.get("name") });
                            result.put("success", "true");
                        } else {
                            message = FormatUtil.getString(
                                    "am.webclient.pgmaction.failed",
                                    new String[] { (String) result.get("name") });
                            result.put("success", "false");
                        }
                        result.put("message", message);
                        return result;
                    }
                    break;

            }
            // Null here means the type has no case, or the action ran, or was skipped, without
            // building a result.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs on every path, including the early returns, so the result set is always
            // released.
            AMConnectionPool.closeResultSet(nametyperesult);
        }

    }

}
