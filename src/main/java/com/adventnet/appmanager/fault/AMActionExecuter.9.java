package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.alertdb.Alert;
import com.calvodex.apm.pns.AMPushNotificationManager;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOHandler;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import org.json.JSONObject;

public class AMActionExecuter  {

	/**
	 * Runs the MBean operation configured for one action profile and records the outcome in result
	 * under "success" and "message". When the profile query returns no row, result comes back
	 * without either key. If selectedValues is given, it supplies the argument values in place of
	 * the stored ones.
	 */
	private static Hashtable executeMBeanOperationAction(int actionID,Hashtable result,String selectedValues[]) throws SQLException
	{
			String query="select AM_ACTIONPROFILE.NAME,AM_CAM_DC_GROUPS.RESOURCEID,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,"
				+"AM_MBEANOPERATIONACTION.ARGSCOUNT,AM_ManagedObject.TYPE from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,"
				+"AM_MBEANOPERATIONACTION where AM_ACTIONPROFILE.ID ="+actionID
				+" AND AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID";
			Object argValuesArr[] = null;
            String argTypesArr[] = null;
            ResultSet res4 = null;
			try{			
				res4 = AMConnectionPool.executeQueryStmt(query);			
				// Only the first matching row is used. The joins tie the action to one MBean group
				// and to the resource type that picks the JMX helper.
				if(res4.next())
				{				
					String actionName=res4.getString(1);
					long resourceID = res4.getLong(2);
					String mBeanName=res4.getString(3);
					String operationName=res4.getString(4);
					int argsCount=res4.getInt(5);  
					String resType=res4.getString(6);  
					result.put("mBeanName",mBeanName);
					result.put("operationName",operationName);
					result.put("argsCount",String.valueOf(argsCount));
					result.put("actionName", actionName+" [ "+actionID+" ]");
					
					if(argsCount > 0 ){					
						ResultSet res5 = null;
						try{
							// Rows are ordered by ARGINDEX, so the two lists below are filled in
							// argument order and stay parallel.
							String operationDetailsQuery = "SELECT ARGINDEX,ARGTYPE,VALUE FROM AM_MBEANOPERATIONACTION,AM_MBEANOPERATIONACTION_ARGDETAILS,AM_MBEANOPERATIONACTION_ARGVALUES WHERE AM_MBEANOPERATIONACTION.ID=AM_MBEANOPERATIONACTION_ARGDETAILS.AM_MBEANOPERATIONACTIONID  AND AM_MBEANOPERATIONACTION_ARGDETAILS.ARG_ID=AM_MBEANOPERATIONACTION_ARGVALUES.ARG_ID AND AM_MBEANOPERATIONACTION.ID='"+actionID+"' order by ARGINDEX";  
							AMLog.logActionInfo("operationDetailsQuery======"+operationDetailsQuery);
							res5 = AMConnectionPool.executeQueryStmt(operationDetailsQuery);
							ArrayList argValues=null;
							ArrayList argTypes=null;
							while(res5.next())
							{
								if(argValues==null)
									argValues=new ArrayList();
								if(argTypes==null)
									argTypes=new ArrayList();
								int argIndex=res5.getInt(1);
								String argType=res5.getString(2);
								Object value=null;
								if(selectedValues==null)
									value=res5.getString(3);     
								else 
								{
									// ARGINDEX is taken as 1-based here, so ARGINDEX 1 reads
									// selectedValues[0].
									value=selectedValues[argIndex-1];
								}      
								// The literal text "null" stored for an argument becomes a real
								// null value.
								if(value.equals("null")){
									value=null;			
								}  
								//resolve $var_name$ tags in the value
								if(result.get("replacevalues") != null)
								{
			    					// Dollar tags are resolved before the type conversion, so a
			    					// tag can stand for a numeric or boolean argument.
			    					value = FaultUtil.replaceAllDollarTags((String)value, (HashMap)result.get("replacevalues"));
								}
								if(argType.equals("java.lang.Boolean")) {
									value=new Boolean((String)value); 
								} else if(argType.equals("boolean")) {
									// For a primitive class, toString gives the bare name, so the
									// type string stays "boolean". The same holds for the int,
									// long, double and float branches below.
									argType=boolean.class.toString();
									value=new Boolean((String)value); 
								} else if(argType.equals("java.lang.Integer")) {
									// Text that does not parse as a number throws
									// NumberFormatException, which is reported through the catch
									// below. Any type not listed here is passed on as the original
									// string.
									value=new Integer((String)value); 
								} else if(argType.equals("int")) {
									argType=int.class.toString();
									value=new Integer((String)value); 
								} else if(argType.equals("java.lang.Long")) {
									value=new Long((String)value);
								} else if(argType.equals("long")) {
									argType=long.class.toString();
									value=new Long((String)value);
								} else if(argType.equals("java.lang.Double")) {
									value=new Double((String)value); 
								} else if(argType.equals("double")) {
									argType=double.class.toString();
									value=new Double((String)value); 
								} else if(argType.equals("java.lang.Float")) {
									value=new Float((String)value);
								} else if(argType.equals("float")) {
									argType=float.class.toString();
									value=new Float((String)value);
								}						
								argValues.add(value);
								argTypes.add(argType);
							}
														
							// Both arrays stay null when the operation has no arguments or no
							// argument rows are found.
							if(argValues!=null){
								argValuesArr=new Object[argValues.size()];  
								argTypesArr=new String[argTypes.size()];
								for(int i=0;i<argValues.size();i++){
									argValuesArr[i]=argValues.get(i);
									argTypesArr[i]= (String)argTypes.get(i);
								}
							}
						}catch(NumberFormatException nex)
						{	
							result.put("success","false");
							result.put("message", FormatUtil.getString("am.webclient.testaction.mbeanparsingerror")+nex.getMessage());
							return result;		
						}
						finally {
							AMConnectionPool.closeResultSet(res5);
						}
					}

					String className = "com.adventnet.appmanager.cam.CAMJMXUtil";
					// Only this resource type uses the JMX 1.2 helper. Every other type goes
					// through the default helper class.
					if(resType.equals("JMX1.2-MX4J-RMI") ){
						className = "com.adventnet.appmanager.cam.jmx12.CAMJMX12Util";					
					}
					
					Object retVal=null;
					try{
						retVal=((CAMJMXUtilInterface )Class.forName(className).newInstance()).invokeMBeansOperations((int)resourceID,mBeanName,operationName,argValuesArr,argTypesArr);
						AMLog.logActionInfo("FAULT -->Executing mbean operation .."+actionName+" and .."+result);
						if(retVal != null){
							retVal = FormatUtil.getString("am.webclient.testaction.mbeanvalueretrurn")+retVal;
							}
						else{
							retVal = FormatUtil.getString("am.webclient.testaction.mbeanretrunvoid");
							}
						result.put("success","true");
						result.put("message",retVal);
					}catch(Exception ee){
						result.put("success","false");
						result.put("message",FormatUtil.getString("am.webclient.testaction.mbeanexception")+operationName+" - "+ee.getMessage());
						return result;
					}
		
					AMLog.logActionInfo("FAULT -->Executing mbean operation .."+actionName+" and .."+result);
					result.put("success","true");
				}
				
				return result;
			}
			finally {
				AMConnectionPool.closeResultSet(res4);
			}
			
		
	}
	
	/**
	 * Splits a comma-separated string. StringTokenizer skips empty tokens, so "a,,b" gives the two
	 * entries "a" and "b".
	 */
	private static String[] getArray(String fromDB)
	{
		StringTokenizer tokenizer=new StringTokenizer(fromDB,",");
		String variables[]=new String[tokenizer.countTokens()];
		int i=0;
		while(tokenizer.hasMoreElements())
		{
			String oneToken=tokenizer.nextToken();
			variables[i]=oneToken;
			i++;
		}
		return variables;
	}

    //This method will be used for sending push notifications for primary health and availability attributes
    public static void executePNSAction(JSONObject alertProps){
        //If user configured business hours check whether alert received during business hours, if not do nothing
        boolean isPnsEnabled = AMPushNotificationManager.isPNSEnabled();
        // This stays true when no business hour is set or when the check throws, so a notification
        // is still sent in those cases.
        boolean isBusinessHour = true;
        if(isPnsEnabled){
            String businessHourId = DBUtil.getGlobalConfigValueFromCache("am.mobile.app.notification.business.hours"); //contains the configured primary business hour id
            try{
                // A business hour id of -1 means no business hour restriction is configured.
                if(businessHourId != null && Long.parseLong(businessHourId) != -1){
                    isBusinessHour = checkTimeWithinBusinessHour(Long.parseLong(businessHourId));}
                    AMLog.logActionInfo("AMActionExecutor : executePNSAction : checking business hour status "+isBusinessHour);}
            catch(Exception e){
                AMLog.logActionInfo("AMActionExecuter : executePNSAction - Exception in getting business hours from globalconfig. Error Message :"+e.getMessage());
            }
            if(isBusinessHour) {
                AMLog.logActionInfo("AMActionExecutor : executePNSAction called to send push notification");
                boolean isHealthAttr = AttributesGlobalCache.isPrimaryHealthAttribute(alertProps.getLong("attributeID"));
                boolean isAvailabilityAttr = AttributesGlobalCache.isPrimaryAvailabilityAttribute(alertProps.getLong("attributeID"));
                AMLog.logActionInfo("AMActionExecuter : executePNSAction - Pushnotifications Enabled for entity : " + alertProps.get("entity") + " ### isHealthAttr:" + isHealthAttr
                        + ", ### previous severity:" + alertProps.get("previousSeverity") + ", current severity:" + alertProps.get("severity") + ", alertModTime : " + alertProps.get("alertModifiedTime")
                        + " and Message :" + alertProps.get("message"));
                if (isHealthAttr || isAvailabilityAttr) {
                    try {
                        // A notification is sent only when the severity has changed. A repeated
                        // alert at the same severity sends nothing.
                        if (alertProps.getInt("previousSeverity") != alertProps.getInt("severity")) { //if previous severity is not equal to current severity then proceed with notification generation
                            // Users without access to the alert's resource are removed before
                            // anything is sent.
                            List<String> usersToBeNotified = getEligibleUsers(alertProps.getString("source"), AMPushNotificationManager.getNotificationEnabledUsers());
                            if (usersToBeNotified.size() > 0) {
                                String message = alertProps.getString("message");
                                //replace <br> with '\n' and remove HTML list tags (<ul>,<li>)
                                try {
                                    message = FormatUtil.removeListTags(FormatUtil.replaceStringBySpecifiedString(alertProps.getString("message"), "<br>", "\n", 0));
                                    try {
                                        String resName = DBUtil.getDisplaynameforResourceID(alertProps.getString("source"));
                                        // An empty display name leaves the message without the
                                        // "name:" prefix.
                                        message = resName.isEmpty() ? message : resName + ":" + message;
                                        // Long messages are cut to 150 characters plus "...", so a
                                        // 200-character message becomes 153 characters.
                                        if (message.length() >= 150) {
                                            message = message.substring(0, 150) + "...";
                                        }
                                        alertProps.put("message", message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AMLog.logActionInfo("AMActionExecuter : executePNSAction - Exception in getting resourcename for source: " + alertProps.getString("source") + ". Error Message :" + e.getMessage());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                AMLog.logActionInfo("AMActionExecuter : executePNSAction - Push Notification message to be sent for entity : " + alertProps.getString("entity") + " and Users : " + usersToBeNotified + ". [Available Users for receiving notification : " + AMPushNotificationManager.getNotificationEnabledUsers() + "]");
                                AMPushNotificationManager.sendPushNotifications(alertProps, isHealthAttr, usersToBeNotified);
                            } else {
                                AMLog.logActionInfo("AMActionExecuter : executePNSAction - Push Notification no eligible usersToBeNotified for entity : " + alertProps.getString("entity") + "and available users for receiving notification : " + AMPushNotificationManager.getNotificationEnabledUsers());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void escalateAlarmToOpm(Alert alert) {
        escalateAlarmToOpm(alert, false);
    }

    /**
     * Syncs the alarm to OpManager: availability attributes update the monitor state, other
     * health attributes (or any attribute when isMilestone is set) are sent as events.
     * 
     * @param alert
     * @param isMilestone
     */
    public static void escalateAlarmToOpm(Alert alert, boolean isMilestone) {
        // The alert category holds the attribute id, and the alert source holds the resource id.
        // Both must parse as numbers.
        long attributeID = Long.parseLong(alert.getCategory());
        // Unless this is a milestone, only health and availability attributes are synced.
        if (!isMilestone && !AttributesGlobalCache.isHealthId(attributeID) && !AttributesGlobalCache.isAvailabilityId(attributeID)) {
            AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: This attribute is not a health / availability attribute: " + attributeID);
            return;
        }

        int severity = alert.getSeverity();
        long resourceId = Long.parseLong(alert.getSource());
        String message = alert.getMessage();

        boolean isState = false;
        if (AttributesGlobalCache.isAvailabilityId(attributeID)) {
            isState = true;
        }
        try {
            String opSeverity = String.valueOf(severity);
            // Severity 4 is mapped to "3" or "2" depending on the attention setting. All other
            // severities are passed through unchanged.
            if (severity == 4) {
                opSeverity = DBUtil.getGlobalConfigValueasBoolean("Push_alerts_to_opm_as_attention") == true ? "3" : "2";
            }
            // Availability attributes update the monitor state. All others are sent as an event.
            if (isState) {
                try {
                    Properties props = new Properties();
                    props.put("RESOURCEID", alert.getSource());
                    props.put("STATE", opSeverity);
                    UnifiedMOHandler updateMoState = new UnifiedMOHandler("update", props);
                    updateMoState.start();
                } catch (Exception e) {
                    AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: resourceId : " + resourceId + " | Exception while syncing state severity due to " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                message = FormatUtil.findAndReplaceHTMLTags(parseRootCauseMsg(message));
                // A message longer than 8000 characters is cut to its first 7980. For example, a
                // 9000-character message is sent as 7980 characters.
                message = message.length() > 8000 ? message.substring(0, 7980) : message;
                String entity = "APM_" + alert.getEntity();
                String alarmCode = "APM_" + resourceId;
                String urlString = "/apmplugin/api/json/events/addEvent";

                // The auth token is loaded once from the OpManager database when none is held yet.
                if (RequestUtil.opm_authtoken == null) {
                    AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: " + " entity : " + entity + " | Authtoken is null, proceeding to take it from OPM DB");
                    PluginUtil.getPluginAuthTokenFromOpManagerDB();
                }
                Properties props = new Properties();
                props.setProperty("source", alarmCode);
                props.setProperty("severity", opSeverity);
                props.setProperty("message", message);
                props.setProperty("entity", entity);
                // Milestone alarms append the attribute id, so each attribute gets its own alarm
                // code instead of sharing one per resource.
                props.setProperty("alarmCode", isMilestone ? (alarmCode + "_" + attributeID) : alarmCode);
                props.setProperty("pollID", String.valueOf(resourceId));
                props.setProperty("eventType", "Applications_Alarm");
                AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: Alarm Details :: " + props.toString());
                String connResponse = RequestUtil.getURLResponse(urlString, props);
                AMLog.logActionInfo("AMActionExecutor: EscalateAlarmToOPM: " + connResponse);
                // On an authentication failure, the token is reloaded and the request is retried
                // exactly once.
                if (connResponse != null && connResponse.indexOf("Authentication failed") != -1) {
                    PluginUtil.getPluginAuthTokenFromOpManagerDB();
                    AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: Retrying after regenerating AuthToken. Alarm Details :: " + urlString);
                    connResponse = RequestUtil.getURLResponse(urlString, props);
                    AMLog.logActionInfo("AMActionExecutor :: EscalateAlarmToOPM :: Retrying after regenerating AuthToken. Response: " + connResponse);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logActionInfo("AMActionExecuter :: escalteAlarmToOpm :: resourceId : " + resourceId + " | Exception due to " + ex.getMessage());
        }
    }



    /**
     * Removes, from the given list itself, the users who cannot see resourceId, and returns that
     * same list. The caller's list is changed as a result.
     */
    private static List<String> getEligibleUsers(String resourceId,List<String> usersList)
	{
			List<String> usersToRemove = new ArrayList<String>();
		for(String user : usersList) {
			// Users with no user info are kept in the list.
			Properties userProps = DBUtil.getUserInfo(user);
			//admin users have all resources, so only other users are checked for this resource
			if (userProps != null && !userProps.getProperty("ROLE").equals("ADMIN") && !userProps.getProperty("ROLE").equals("ENTERPRISEADMIN") ){
				Vector resList = FaultUtil.getResourceIdentity(user);
				//user does not have resourceId checking eligibility
				if(!resList.contains(resourceId) )
					usersToRemove.add(user);
			}
		}
		if(!usersToRemove.isEmpty())
			usersList.removeAll(usersToRemove);	
		return usersList;
	}
    
    
    /**
     * alertModTime -1 is passed on to mean no modification time was supplied.
     */
    public static void executeAction(long resID, int attributeID, int severity, String alertMessage) throws Exception {
    	executeAction(resID, attributeID, severity, alertMessage, -1L);
    }
    
    public static void executeAction(long resID, int attributeID, int severity, String alertMessage, long alertModTime) throws Exception {
    	executeAction(resID, attributeID, severity, alertMessage, alertModTime, null);
    }

    /**
     * Passes -1 as the alert id when no alert is linked.
     */
    public static void executeAction(long resID, int attributeID, int severity, String alertMessage, long alertModTime, List<Integer> selectedActions) throws Exception {
        executeAction(resID, attributeID, severity, alertMessage, alertModTime, selectedActions, -1);
    }

    public static Hashtable executeAction(long resID, int attributeID, int severity, String alertMessage, long alertModTime, List<Integer> selectedActions, int alertID,
            boolean actionsOnFly) throws Exception {
        return executeAction(resID, attributeID, severity, alertMessage, alertModTime, selectedActions, alertID, actionsOnFly, null);
    }

    public static Hashtable executeAction(long resID, int attributeId, int severity, String alertMessage, long alertModTime, List<Integer> selectedActions, int alertID,
            boolean actionsOnFly, String valueForValidation) throws Exception {
    	return executeAction(resID, attributeId, severity, alertMessage, alertModTime, selectedActions, alertID, actionsOnFly, valueForValidation, null);
  
    }
    
    /**
     * Runs the actions with extra properties, using the defaults of no modification time, all
     * actions, no alert id and no on-the-fly execution.
     */
    public static void executeAction(long resID, int attributeId, int severity, String alertMessage, Properties props) throws Exception {
    	executeAction(resID, attributeId, severity, alertMessage, -1L, null, -1, false, null,props);
    }    
}
