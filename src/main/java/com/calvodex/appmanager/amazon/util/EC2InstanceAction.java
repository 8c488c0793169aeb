/*
 * Runs a start, stop or restart action against EC2 instances linked to an action profile, then
 * mails an HTML report of the per-instance results. executeEc2InstanceAction, also reached through
 * executeEc2InstanceAct, reads the profile and calls initiateAmazonInstAction. That method
 * resolves the target into instance resource IDs and regions, filters the instances and runs the
 * action on each through startAmazonInstanceAction. Each instance action looks up the parent
 * Amazon resource and its stored keys before calling EC2ActionConstants.getResponseForAction, and
 * setStateForInstances turns the returned state change into a table row. Each query's result set
 * is closed in a finally block, and most failures are logged rather than thrown.
 * triggeredManualMssgAction separately mails a caller-supplied subject and message using the
 * addresses of the linked email action.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.InvokeCallForEc2Inst;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.calvodex.appmanager.amazon.constants.EC2ActionConstants;

import jakarta.mail.MessagingException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * This class implements method to start/stop/restart the given EC2 instance 
 * 
 *
 */
public class EC2InstanceAction implements InvokeCallForEc2Inst {
   
    /**
     * Executes the amazon ec2 instance action and mails the result
     * @param actionID
     * @param additionalInfo
     */
    public static void executeEc2InstanceAction(int actionID, Hashtable additionalInfo) throws Exception {
        // These stay at their defaults when no profile row matches: actionName and actionType stay
        // null, targetId stays 0, the email action counts as enabled, and the report and mail are
        // still produced.
        String actionName = null;
        String actionType= null;
        int targetId = 0;
        String sux = "";
        String cloudActionName = null;
        String type = null;
        String subject ="";
        // The incoming HTML body must contain the ~mytable~ placeholder, which is later replaced
        // with the generated result tables.
        String htmlMessage=(String)additionalInfo.get("htmlMess");
        AMLog.logCloudMonitorInfo("AmazonMonitor::EC2: executeEc2InstanceAction() actionId for ec2 : "+actionID);
        boolean enable = true;
        String emailActionName = null;
        String emailActionId = null;
        // The query reads the action profile joined to its reaction row and, through alias AP, to
        // the profile referenced by EMAIL_ACTION_ID. Ordinal reads below depend on this column
        // order: 1 is the profile name, 4 the target resource and 5 the profile type.
        String query = "select AM_ACTIONPROFILE.NAME,AM_JREACTIONS.EMAIL_ACTION_ID,AM_JREACTIONS.TYPE,AM_JREACTIONS.TARGET_RESID,AM_ACTIONPROFILE.TYPE,AP.ENABLE,AP.NAME from AM_ACTIONPROFILE,AM_JREACTIONS inner join AM_ACTIONPROFILE AP on AM_JREACTIONS.EMAIL_ACTION_ID=AP.ID where AM_JREACTIONS.ID=AM_ACTIONPROFILE.ID  and AM_JREACTIONS.ID="+actionID;
        ResultSet res = AMConnectionPool.executeQueryStmt(query);
        try{ if(res.next()){
                cloudActionName = res.getString(1);
                type = res.getString(5);
                targetId =res.getInt(4);
                enable = res.getBoolean("ENABLE");
                emailActionName = res.getString("NAME");
                emailActionId = res.getString("EMAIL_ACTION_ID");
                // Type "14" maps to Start and "15" to Stop. Any other value, including null, falls
                // through to Restart, so a type of "16" or an unknown code triggers a reboot.
                if(type!=null && type.equals("14")){
                    actionName = "Start";
                    actionType = FormatUtil.getString("am.ec2instanceaction.startaction.text");
                }
                else if(type!=null && type.equals("15")){
                    actionName = "Stop";
                    actionType = FormatUtil.getString("am.ec2instanceaction.stopaction.text");
                }
                else{
                    actionName = "Restart";
                    actionType = FormatUtil.getString("am.ec2instanceaction.restartaction.text");
                }                
                AMLog.logCloudMonitorInfo("Amazon::EC2InstanceAction::executeEc2InstanceAction()::actionName for instance : "+actionName);      
        }
        }
        catch (Exception ex) {
			// A read failure is only logged, so execution continues with whatever fields were set
			// before the exception.
			ex.printStackTrace();
			AMLog.logCloudMonitorDebug("Amazon::EC2InstanceAction::executeEc2InstanceAction()::Error getting action profile. Error - "+ ex.getMessage());
		}
        finally {
        	// Closed before the instance action runs, so the profile query does not hold its
        	// result set during the EC2 calls.
        	AMConnectionPool.closeResultSet(res);
        }
        try{
        	// Builds two small summary tables, a heading and then the action name and localized
        	// action type, ahead of the per-instance result table.
        	sux = "<table width='40%' border='0' cellpadding='5' cellspacing='0'><tr bgcolor='#e0e0e0'>" +
                    "<td width='40%'>"+FormatUtil.getString("am.executeec2actiondetails.text")+"</td></tr></table>";
            sux = sux + "<table width='40%' border='0' cellpadding='5' cellspacing='0'><tr><td width='20%' bgcolor='#AAAAAA' align='right'>"+FormatUtil.getString("am.ec2instanceaction.actionname.text")+"</td>" +
                    "<td width='20%' bgcolor='#f9f9f5'>"+cloudActionName+"</td></tr>";
            sux = sux + "<tr><td width='20%' bgcolor='#AAAAAA' align='right'>"+FormatUtil.getString("am.ec2instanceaction.actiontype.text")+"</td>" +
                    "<td width='20%' bgcolor='#f9f9f5'>"+actionType+"</td></tr></table><br>";
            // The EC2 action itself runs here, synchronously, before any mail is sent;
            // initiateAmazonInstAction returns the wrapped per-instance result table.
            sux	= sux+initiateAmazonInstAction(targetId, actionName);
            subject="Alarm for action - "+cloudActionName;
            // sux is the result of string concatenation and so is never null here; success is
            // recorded whenever the steps above complete without throwing.
            if(sux!=null){
                additionalInfo.put("success","true");
                additionalInfo.put("message", FormatUtil.getString("Action executed successfully")+ actionName);
            }
        }catch(Exception est){
            // The error text includes actionName, which reads as "null" when the profile lookup
            // found nothing.
            additionalInfo.put("success","false");
            additionalInfo.put("message", FormatUtil.getString("Action is not executed successfully")+ actionName+ " - "+est.getMessage());
        }     
       try{
            AMLog.logCloudMonitorInfo("AmazonMonitor::EC2InstanceAction::executeEc2InstanceAction() sux : "+sux);
            AMLog.logCloudMonitorInfo("AmazonMonitor::EC2InstanceAction::executeEc2InstanceAction() htmlmessage : "+additionalInfo.get("htmlMess"));
            // The placeholder is filled before the enable check, so the logged message shows the
            // full report even when no mail is sent.
            htmlMessage	= FormatUtil.findReplace(htmlMessage,"~mytable~", sux);
            AMLog.logCloudMonitorInfo("AmazonMonitor::EC2InstanceAction::executeEc2InstanceAction() htmlmessage : "+htmlMessage);
            // Only the notification is skipped for a disabled email action; the EC2 action above
            // has already been carried out by this point.
            if(!enable){
        		 AMLog.logActionInfo("EC2InstanceAction: FAULT --> ACTION DISABLED --> NOTIFICATION ACTION CAN NOT BE EXECUTED AS THE ACTION IS DISABLED --> ACTION NAME : "+emailActionName+" ("+emailActionId+")");
        		 return;
        	 }
            // Dollar-tag substitution is applied to the plain message (written back into
            // additionalInfo), the HTML body and the subject, but only when the caller supplied a
            // replacevalues map.
            HashMap replacevalues = (HashMap) additionalInfo.get("replacevalues");
            if(replacevalues!=null){
                String mess = (String)additionalInfo.get("mess");
                if (mess != null) {                
                    mess = FaultUtil.replaceAllDollarTags(mess, replacevalues);
                    additionalInfo.put("mess", mess);                  
                }
                if(htmlMessage!=null){
                    htmlMessage = FaultUtil.replaceAllDollarTags(htmlMessage,replacevalues);                
                }
                if(subject!=null){
                     subject = FaultUtil.replaceAllDollarTags(subject, replacevalues);
                }
            }
            // Addresses come from additionalInfo as supplied by the caller; the subject is the
            // "Alarm for action" line built above, after any tag substitution.
            SmtpEMailer mailer = new SmtpEMailer((String) additionalInfo.get("fromAddress"), (String) additionalInfo.get("toAddress"),
                    (String) additionalInfo.get("ccAddress"),subject);
            // mailformat must be a numeric string. A missing or non-numeric value throws
            // NumberFormatException, which this catch does not handle, so it propagates out of the
            // method like any other non-IO exception.
            mailer.sendMessage((String) additionalInfo.get("mess"),null, true, htmlMessage, Integer.parseInt((String) additionalInfo.get("mailformat")), null);
        }
        catch (IOException enn) {
			// Only IOException from the mailer is swallowed and logged here.
			enn.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::EC2InstanceAction::executeEc2InstanceAction()::Error sending message via mailer. Error - "+ enn
					.getMessage());
		}
    }
  
    /**
     * Executes the instance action for the given instance id with givent action name
     * @param actionResourceID
     * @param actionName
     * @return
     */
    public static String initiateAmazonInstAction(int actionResourceID, String actionName) {
        // Accumulates <tr> rows, one per instance, which are wrapped into the result table at the
        // end of the method.
        String setMessage = "";
        // The map keys are instance resource IDs as strings and the values their regions; an empty
        // map means the target resolved to no EC2 instance.
        HashMap<String, String> lst = getInstanceResourceId(actionResourceID);
        if(!lst.isEmpty()){
            ResultSet rsForQuery = null;
            try {
                // Fetches, for every resolved resource ID, its latest configuration value for
                // attribute 9827 together with its resource name and display name. The
                // comma-joined key set is passed through AMSecurityUtil.splitAndParseAsLong before
                // it goes into the IN list.
                String instanceQuery= "select AM_CONFIGURATION_INFO.RESOURCEID, AM_ManagedObject.RESOURCENAME,"
                                + " AM_ManagedObject.DISPLAYNAME, AM_CONFIGURATION_INFO.CONFVALUE from AM_CONFIGURATION_INFO left join"
                                + " AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_CONFIGURATION_INFO.RESOURCEID where"
                                + " AM_CONFIGURATION_INFO.RESOURCEID in (" + AMSecurityUtil.splitAndParseAsLong(String.join(",", lst.keySet()), ",", true) + ") "
                                + " and  AM_CONFIGURATION_INFO.ATTRIBUTEID = 9827 and AM_CONFIGURATION_INFO.LATEST=1";
                rsForQuery = AMConnectionPool.executeQueryStmt(instanceQuery);
                HashMap<String, String> instanceState = new HashMap<>();
                // States are loaded only for Restart, so the terminated check below can only match
                // during a restart; for Start and Stop the map stays empty.
                if (actionName.equalsIgnoreCase("Restart")) {
                    getStateForInstances(String.join(",", lst.keySet()), instanceState);
                }
                // Example: for keys {"101","102"}, where 101's value is "ebs" and 102's is not,
                // 102 gets a Failed row without any EC2 call and 101 goes on to the instance
                // action.
                while (rsForQuery.next()) {
                    // Any exception in this loop, such as a null CONFVALUE at the equalsIgnoreCase
                    // below, ends the loop in the catch; rows already appended are kept and still
                    // wrapped.
                    int  ec2ResourceId = Integer.parseInt(rsForQuery.getString("RESOURCEID"));
                    String rootDevice = rsForQuery.getString("CONFVALUE");
                    String instanceName = rsForQuery.getString("DISPLAYNAME");
                    // RESOURCENAME is the same key getStateForInstances uses, so instanceState is
                    // looked up by this value and not by the numeric resource ID.
                    String instanceID = rsForQuery.getString("RESOURCENAME");
                    // Only values equal to "ebs", ignoring case, go on to the action; every other
                    // value produces a Failed row whose localized message is given the action
                    // name.
                    if (!rootDevice.equalsIgnoreCase("ebs")) {
                        setMessage += "<tr bgcolor='#f9f9f5'><td width='35%'>" + instanceName + "</td>"
                                + "<td width='25%'>" + instanceID + "</td>"
                                + "<td width='20%'>Failed</td><td width='20%'>"
                                + FormatUtil.getString("am.amazon.ec2.actions.non.ebs.instances", new String[] { actionName })
                                + "</td></tr>";
                        continue;
                    } else if (actionName.equalsIgnoreCase("Restart") && "terminated".equals(instanceState.get(instanceID))) {
                        setMessage += "<tr bgcolor='#f9f9f5'><td width='35%'>" + instanceName + "</td>"
                                + "<td width='25%'>" + instanceID + "</td>"
                                + "<td width='20%'>Failed</td><td width='20%'>"
                                + FormatUtil.getString("am.amazon.ec2.reboot.terminated.instance", new String[] { actionName })
                                + "</td></tr>";
                        continue;
                    }
                    // The region comes from the map built by getInstanceResourceId, looked up by
                    // the RESOURCEID string as read from this row.
                    String actionStatus = startAmazonInstanceAction(ec2ResourceId,actionName, lst.get(rsForQuery.getString("RESOURCEID")),
                                    instanceName, instanceID);
                    // A null or empty status, for example from an unrecognised action name or a
                    // state map setStateForInstances could not read, adds no row for that
                    // instance.
                    if (actionStatus != null && !"".equals(actionStatus)) {
                        setMessage += "<tr bgcolor='#f9f9f5'>" + actionStatus + "</tr>";
                    }
                    AMLog.logCloudMonitorInfo("Amazon::EC2InstanceAction::initiateAmazonInstAction()::Response from startAmazonInstanceAction=" + actionStatus);
                }
            } catch (Exception enn) {
                enn.printStackTrace();
                AMLog.logCloudMonitorDebug("Amazon::EC2InstanceAction::initiateAmazonInstAction()::Error fetching instance details. Error - " + enn.getMessage());
            } finally {
                // Closed in finally even when the loop ended early through an exception.
                AMConnectionPool.closeStatement(rsForQuery);
            }
        }
        else{
        	// No instances found: a single row with a localized notice is written instead of
        	// per-instance rows.
        	AMLog.logCloudMonitorDebug("Amazon::EC2InstanceAction::initiateAmazonInstAction()::No Instances returned for action "+actionResourceID);
        	setMessage += "<tr bgcolor='#f9f9f5'>"+FormatUtil.getString("am.amazon.ec2instanceaction.alertmessage.noec2instance.text")+"</tr>";
        }
        // The header table is always added, so the caller receives a table even when no rows were
        // produced.
        setMessage = createMessgeTable(setMessage);
        return setMessage;
    }
    
    /**
     * Gets amazon resourceid from ec2 instance or service(RDS) instance 
     * @param id
     * @return
     */
    public static String getAmazonId(int id){
        ResultSet rs = null;
        String amazonResourceIdQuery = null;
        // Finds the lowest parent ID among the given child's parents whose type is Amazon,
        // EC2Instance or RDSInstance.
        amazonResourceIdQuery = "select min(AM_PARENTCHILDMAPPER.PARENTID) as ParentId from AM_PARENTCHILDMAPPER left join AM_ManagedObject on"
                + " AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID where AM_PARENTCHILDMAPPER.CHILDID in (" + id + ") and"
                + " AM_ManagedObject.Type in ('Amazon','EC2Instance','RDSInstance')";
        // Stays empty only when the query throws; otherwise the aggregate always returns one row.
        String amazonResourceId = "";
        try {
            rs = AMConnectionPool.executeQueryStmt(amazonResourceIdQuery);
            if (rs.next()) {
                // With no matching parent, min() yields NULL and getLong returns 0, so the result
                // is "0" rather than an empty string; the column label is matched
                // case-insensitively against the ParentId alias.
                amazonResourceId = String.valueOf(rs.getLong("PARENTID"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.logCloudMonitorInfo("AmazonMonitor::EC2: getAmazonId() amazonresourceId : "+amazonResourceId);
        return amazonResourceId;
    }

    /**
     * get access keys for amazon
     * @param amazonResourceId
     */
    public static String[] getCredentialsForAmazon(String amazonResourceId){
    	ResultSet rs = null;
        // The keys live in a per-type table named AM_ARGS_ followed by the Amazon type ID; if that
        // ID is empty, the table name is incomplete and the resulting SQLException leaves both
        // keys empty.
        String amazonTypeId = getTypeIDForResource("Amazon");
        String getSpecialChar = DBQueryUtil.getSpecialCharToAppend();
		// The stored Password column is decoded in SQL through DBQueryUtil.decode, with the
		// database-specific quoting character from getSpecialCharToAppend around the column name,
		// and returned under the alias secretKey.
		String keysQuery = "select *,"+DBQueryUtil.decode(getSpecialChar+"Password"+getSpecialChar)+" as secretKey from AM_ARGS_"+amazonTypeId+" where RESOURCEID = '"+ amazonResourceId +"'";
		String accessKey = "";
		String secretKey = "";
		try {
			rs = AMConnectionPool.executeQueryStmt(keysQuery);
			if (rs.next()) {
				accessKey = rs.getString("accessKey");
				secretKey = rs.getString("secretKey");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		// Always a two-element array of access key then secret key; both are empty strings when no
		// row exists or the query fails.
		return new String[] {accessKey, secretKey};
    }
    
    
    /**
     * Returns State changed for the instance Id
     * 
     * @param instanceStateChangeList
     * @param instanceName
     * @return
     */
    private static String setStateForInstances(Map<String, String> instanceStateChangeList, String instanceName) {
        // Returns null when neither branch applies or an exception is caught; the caller then adds
        // no row for the instance.
        String message = null;
        try {
            // States are compared ignoring case, so "running" before and after counts as unchanged
            // and yields a Failed row with the "already" message followed by the current state.
            if (instanceStateChangeList.containsKey("currentState") && 
            		instanceStateChangeList.get("currentState").equalsIgnoreCase(instanceStateChangeList.get("previousState"))) {
                message = "<td width='35%'>" + instanceName + "</td><td width='25%'>"
                        + instanceStateChangeList.get("instanceId") + "</td>"
                        + "<td width='20%'>" + FormatUtil.getString("Failed") + "</td><td width='20%'>"
                        + FormatUtil.getString("am.amazon.ec2instanceaction.alreadymessage.text") 
                        + instanceStateChangeList.get("currentState") + "</td>";
            } else if (! instanceStateChangeList.get("currentState")
                    .equalsIgnoreCase(instanceStateChangeList.get("previousState"))){
                // A changed state, such as stopped before and pending after, counts as Success,
                // and the new state is shown as the message.
                message = "<td width='35%'>" + instanceName + "</td><td width='25%'>"
                        + instanceStateChangeList.get("instanceId") + "</td><td width='20%'>"
                        + FormatUtil.getString("Success") + "</td>"
                        + "<td width='20%'>" + instanceStateChangeList.get("currentState") + "</td>";
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Amazon::EC2InstanceAction::setStateForInstances()::Error getting instance state change object details. Error - " + e.getMessage());
        }
        return message;
    }
    
    /**
     * Gets type ID for the given resource
     * 
     * @param resourceType
     * @return
     */
    public static String getTypeIDForResource(String resourceType) {
        // Stays empty when no monitor type has this name or the query fails; callers build table
        // names from the value and get an invalid name in that case.
        String typeId = "";
        ResultSet rsForTypeId = null;
        // get amazon monitor typeId
        try {
            // Only the first matching TYPEID is used.
            String typeIdQuery = "select TYPEID from AM_MONITOR_TYPES where TYPENAME = '" + resourceType + "'";
            rsForTypeId = AMConnectionPool.executeQueryStmt(typeIdQuery);
            if (rsForTypeId.next()) {
                typeId = String.valueOf(rsForTypeId.getLong("TYPEID"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rsForTypeId);
        }
        return typeId;
    }

    /**
     * Maps the EC2 instance resource ids under the given resource to their regions
     * @param actionResId
     * @return
     */
    public static HashMap<String, String> getInstanceResourceId(int actionResId) {
        // The same rst variable is reused by both branches; each branch closes it in its own
        // finally.
        String query = null;
        ResultSet set = null;
        ResultSet rst = null;
        // Keys are resource IDs as strings and values are regions; a repeated child ID overwrites
        // its earlier entry.
        HashMap<String, String> dataSetforEc2 = new HashMap<String, String>();
        // get amazon monitor typeId
        String ec2InstanceTypeId = getTypeIDForResource("EC2Instance");
        query = "select TYPE from AM_ManagedObject where resourceid=" + actionResId;
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            while (set.next()) {
                // For types "hai" or Amazon (ignoring case), every child of type EC2Instance is
                // collected together with its region, taken through the outer join on the args
                // table.
                if (set.getString(1).equalsIgnoreCase("hai") || "Amazon".equalsIgnoreCase(set.getString(1))) {
                    query = "select AM_PARENTCHILDMAPPER.CHILDID, am_args_" + ec2InstanceTypeId + "."
                            + DBQueryUtil.escapeDBColumn("REGION") + "  from AM_PARENTCHILDMAPPER  left outer join "
                            + "AM_ManagedObject on "
                            + "AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left join am_args_"
                            + ec2InstanceTypeId + " on "
                            + "am_args_" + ec2InstanceTypeId + ".RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "
                            + "where AM_PARENTCHILDMAPPER.PARENTID in "
                            + "(" + actionResId + ") and AM_ManagedObject.TYPE='EC2Instance'";
                    try {
                        rst = AMConnectionPool.executeQueryStmt(query);
                        AMLog.logCloudMonitorInfo("AmazonMonitor::EC2: getInstanceResourceId() value of rst : "+rst);
                        while (rst.next()) {
                            dataSetforEc2.put(rst.getString("CHILDID"), rst.getString("REGION"));
                        }
                    } catch (Exception ept) {
                        // A failure here is only printed; entries already added remain in the map.
                        ept.printStackTrace();
                    } finally {
                        AMConnectionPool.closeStatement(rst);
                    }
                } else if ("EC2Instance".equals(set.getString(1))) {
                    query = "select " + DBQueryUtil.escapeDBColumn("REGION") + " from am_args_" + ec2InstanceTypeId
                            + " where RESOURCEID=" + actionResId;
                    try {
                        rst = AMConnectionPool.executeQueryStmt(query);
                        AMLog.logCloudMonitorInfo("AmazonMonitor::EC2: getInstanceResourceId() value of rst : "+rst);
                        while (rst.next()) {
                            dataSetforEc2.put(String.valueOf(actionResId), rst.getString("REGION"));
                        }
                    } catch (Exception ept) {
                        ept.printStackTrace();
                    } finally {
                        AMConnectionPool.closeStatement(rst);
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
        }
        // Any other resource type, or an unknown ID, returns an empty map, which
        // initiateAmazonInstAction reports as "no instance".
        return dataSetforEc2;
    }

    /**
     * starts action for the given instance id
     * @param ec2ResourceId
     * @param actionName
     * @param region
     * @param instanceName
     * @param instanceID
     * @return
     */
    public static String startAmazonInstanceAction(int ec2ResourceId, String actionName, String region,
            String instanceName, String instanceID) {
        // Parent and credentials are looked up again for every instance, so each action costs
        // these two queries plus the type ID query.
        String amazonResourceId = getAmazonId(ec2ResourceId);
        String setMessage = null;
        String[] credentials = getCredentialsForAmazon(amazonResourceId);
        /*
         * initiate the Start, Stop or Restart action
         */
        try {
            // Start and Stop follow the same path: the returned state change map is turned into a
            // Success or Failed row by setStateForInstances.
            if (actionName.equalsIgnoreCase("Start")) {
                Map<String, String> instanceStateChangeList = new EC2ActionConstants().getResponseForAction(credentials, region, 
                		actionName, instanceID);
                setMessage = setStateForInstances(instanceStateChangeList, instanceName);
            } else if (actionName.equalsIgnoreCase("Stop")) {
                Map<String, String> instanceStateChangeList = new EC2ActionConstants().getResponseForAction(credentials, region, 
                		actionName, instanceID);
                setMessage = setStateForInstances(instanceStateChangeList, instanceName);
            } else if (actionName.equalsIgnoreCase("Restart")) {
                // The restart response is not inspected; the row only reports that the reboot was
                // triggered, whatever state the instance ends in.
                new EC2ActionConstants().getResponseForAction(credentials, region, actionName, instanceID);
                setMessage = "<td width='35%'>" + instanceName + "</td><td width='25%'>" + instanceID + "</td>"
                        + "<td width='20%'>"
                        + FormatUtil.getString("am.amazon.ec2.reboot.triggered") + "</td>"
                        + "<td width='20%'>"
                        + FormatUtil.getString("am.amazon.ec2.reboot.triggered.message") + "</td>";
            }
            // With any name other than Start, Stop or Restart, no branch runs and null is
            // returned, which the caller drops.
            AMLog.logCloudMonitorInfo("Amazon::EC2InstanceAction::startAmazonInstanceAction()::Instance to perform action::" + instanceID + "::Action::"
                    + actionName);
        } catch (Exception e) {
            // Any exception from the EC2 call or row building becomes a Failed row carrying the
            // localized exception message for this action.
            setMessage = "<td width='35%'>" + instanceName + "</td><td width='25%'>" + instanceID + "</td>"
                    + "<td width='20%'>Failed</td><td width='20%'>"
                    + FormatUtil.getString("am.amazon.ec2.actions.exception.occured",new String[] { actionName }) + "</td>";
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Amazon::EC2InstanceAction::startAmazonInstanceAction()::Instance to perform action::" + instanceID + "::Action::"
                    + actionName + "::Exception::Reason=" + e.getMessage());
        }
        return setMessage;
    }

    /**
     * Wraps the given result rows in the instance result table
     * @param msg
     * @return
     */
    public static String createMessgeTable(String msg){
        // The four header cells use the same 35/25/20/20 percent widths as the data rows built
        // elsewhere, so msg must consist of complete <tr> rows.
        String instanceMessage = "<table class='bodytext' width='100%' border='0' cellpadding='5' cellspacing='0'><tr bgcolor='#AAAAAA'>";
        instanceMessage += "<td width='35%'><font color='#ffffff' face='verdana, helvetica, arial'><b>"+FormatUtil.getString("am.ec2instance.instancenameheading.text")+"<b></font></td>";
        instanceMessage += "<td width='25%'><font color='#ffffff' face='verdana, helvetica, arial'><b>"+FormatUtil.getString("am.ec2instance.instanceidheading.text")+"</b></font></td>";
        instanceMessage += "<td width='20%'><font color='#ffffff' face='verdana, helvetica, arial'><b>"+FormatUtil.getString("Result")+"</b></font></td>";
        instanceMessage += "<td width='20%'><font color='#ffffff' face='verdana, helvetica, arial'><b>"+FormatUtil.getString("Message")+"</b></font></td></tr>";
        instanceMessage +=  msg +"</table>";
        AMLog.logCloudMonitorInfo("Amazon::EC2InstanceAction::createMessgeTable()::return instance message::"+instanceMessage);
        return instanceMessage;
    }

    /**
     * Overrided method for Interface method InvokeCallForEc2Inst 
     */
    @Override
    public Object executeEc2InstanceAct(int actionID, Hashtable additionalInfo) throws Exception {
        // Always returns null; results reach the caller only through the keys written into
        // additionalInfo.
        executeEc2InstanceAction(actionID, additionalInfo);  
        return null;   
    }
    
    /**
     * Sends subject, message and to Address to the designated actionprofile(s)
     * @param actionId
     * @param mssgInfo
     * @return
     */
    public static String triggeredManualMssgAction(int actionId, java.util.Hashtable<String, String> mssgInfo) {
        // With no matching row, both addresses stay null, the format stays 0 and the action counts
        // as enabled, so a send is still attempted.
        ResultSet rs = null;
        String frmaddr = null;
        String toaddr = null;
        String returnVal = null;
        int mailfrmt = 0;
        long emailActionId=-1;
        String emailActionName = null;
        boolean isEnable=true;
        String query = "select FROMADDRESS,TOADDRESS,MAILFORMAT,AM_JREACTIONS.EMAIL_ACTION_ID,AM_ACTIONPROFILE.NAME,AM_ACTIONPROFILE.ENABLE from AM_EMAILACTION, AM_JREACTIONS INNER JOIN AM_ACTIONPROFILE on AM_JREACTIONS.EMAIL_ACTION_ID = AM_ACTIONPROFILE.ID where AM_EMAILACTION.ID=AM_JREACTIONS.EMAIL_ACTION_ID and AM_JREACTIONS.ID=" + actionId;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            // If several rows match, the values from the last row are used.
            while (rs.next()) {
                frmaddr = rs.getString("FROMADDRESS");
                toaddr = rs.getString("TOADDRESS");
                mailfrmt = rs.getInt("MAILFORMAT");
                emailActionId = rs.getLong("EMAIL_ACTION_ID");
                emailActionName = rs.getString("NAME");
                isEnable = rs.getBoolean("ENABLE");
            }

        } catch (Exception epo) {
            epo.printStackTrace();
        } finally {
        	AMConnectionPool.closeStatement(rs);
        }
        // A disabled email action returns the string "false" without sending.
        if(!isEnable){
        	AMLog.logActionInfo("EC2InstanceAction: FAULT --> ACTION DISABLED --> NOTIFICATION ACTION CAN NOT BE EXECUTED AS THE ACTION IS DISABLED --> ACTION NAME : "+emailActionName+" ("+emailActionId+")");
        	return "false";
        }
        AMLog.logCloudMonitorInfo("AmazonMonitor::EC2::triggeredManualMssgAction()::message info::" + mssgInfo.get("mailMssg"));
        AMLog.logCloudMonitorInfo("AmazonMonitor::EC2::triggeredManualMssgAction()::to address::" + toaddr);
        
        try {
            // The cc list is empty and the subject and body come from the subject and mailMssg
            // entries of mssgInfo.
            SmtpEMailer mailer = new SmtpEMailer(frmaddr, toaddr, "", mssgInfo.get("subject"));
            // Returns the mailer's result; it stays null when any exception is thrown and printed
            // below.
            returnVal = mailer.sendMessage("", "true", true, mssgInfo.get("mailMssg"), mailfrmt, null);
        } catch (IOException enn) {
            enn.printStackTrace();
        } catch (MessagingException esn) {
            esn.printStackTrace();
        } catch (Exception io) {
            io.printStackTrace();
        }
        return returnVal;
    }
    
	/**
	 * get state change for instances from AM_CONFIGURATION_INFO table
	 * @param resourceIDs
	 * @param instancesState
	 */
	public static void getStateForInstances(String resourceIDs, HashMap<String, String> instancesState) {
		ResultSet rs = null;
		try {
			// Fetches the latest configuration value for attribute 9814 of each given resource,
			// keyed by resource name; the comma-separated IDs go through
			// AMSecurityUtil.splitAndParseAsLong first.
			String query = "SELECT AM_ManagedObject.RESOURCENAME, AM_CONFIGURATION_INFO.CONFVALUE FROM AM_CONFIGURATION_INFO "
							+ "LEFT JOIN AM_ManagedObject ON AM_CONFIGURATION_INFO.RESOURCEID=AM_ManagedObject.RESOURCEID where "
							+ "AM_CONFIGURATION_INFO.RESOURCEID in (" +  AMSecurityUtil.splitAndParseAsLong(resourceIDs, ",", true) + ") AND "
							+ "AM_CONFIGURATION_INFO.ATTRIBUTEID=9814 AND LATEST=1";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String state = rs.getString("CONFVALUE");
				String instanceID = rs.getString("RESOURCENAME");
				// Writes into the caller's map; a later row for the same resource name overwrites
				// an earlier one.
				instancesState.put(instanceID, state);
			}

		} catch ( Exception e) {
			// On failure the map keeps whatever entries were added before the error.
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Amazon::EC2 Actions::getStateForInstances()::Error fetching instance state from DB. Error - "
					+ e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
}
