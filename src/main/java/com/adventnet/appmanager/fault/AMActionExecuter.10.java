package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.adventnet.appmanager.util.WinServiceActionUtil;
import com.adventnet.awolf.chart.ChartInfo;
import com.adventnet.awolf.data.support.DialChartSupport;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;
import com.me.apm.fault.actions.util.ActionsUtil;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class AMActionExecuter {

    /**
     * Runs the actions configured for a resource, attribute and severity, or the explicitly
     * selected ones. It builds message variants and replacement values for each action. The
     * returned table is the last action's response. It is empty when actions are disabled or none
     * apply.
     */
    public static Hashtable executeAction(long resID, int attributeID, int severity, String message, long alertModTime, List<Integer> selectedActions, int alertID, boolean actionsOnFly, String valueForValidation, Properties configData) throws Exception {
        ArrayList<String> filelist = new ArrayList<String>();
        HashMap<String, String> fileVsName = new HashMap<String, String>();

		// -1 means the caller has no alert ID, so it is looked up from the entity
		// "resID_attributeID".
		if (alertID == -1) {
			alertID = getAlertId(resID + "_" + attributeID);
		}

		Properties actionExecutionDetails = new Properties();
		actionExecutionDetails.put("RESOURCEID", String.valueOf(resID));
		actionExecutionDetails.put("ATTRIBUTEID", String.valueOf(attributeID));

		try {
			// && binds tighter than ||, so attribute 8110 always qualifies while 8111 qualifies
			// only when the message contains "RBM Error". EUM parents are left out either way.
			if ((attributeID == 8110 || attributeID == 8111 && message.contains("RBM Error")) && !DBUtil.isEUMParent(String.valueOf(resID))) {
				// A missing collectionTime becomes "-1", which skips the file lookup. A value that
				// does not parse throws into the catch below, leaving filelist empty, so actions
				// still run without attachments.
				String collectionTime = configData != null ? configData.getProperty("collectionTime", "-1") : "-1";

				AMLog.logRBMDebug("AMActionExecuter : Entity : " + resID + "_" + attributeID + " : Data collection time : " + collectionTime);

				long dcTime = Long.parseLong(collectionTime);
				if (dcTime > 0) {
					// getRBMFiles also fills fileVsName. Both are passed unchanged to every
					// executeAction call below.
					filelist = RealBrowserUtil.getRBMFiles((int) resID, dcTime, fileVsName);
				}
			}
		} catch (Exception e) {
			AMLog.logRBMDebug("AMActionExecuter : Entity : " + resID + "_" + attributeID + " : Exception occured :: " + e.getMessage());
			e.printStackTrace();
		}
		Hashtable actionResponse = new Hashtable();
		Properties tempProp = null;

		// The cap applies before the additional real-time values are spliced in, so the final
		// message can still exceed 100000 characters.
		if (message != null && message.length() > 100000) {
			AMLog.logActionInfo("AMAlertListener : Message for severity truncated to 100000 characters for severity: " + severity + ", entity: " + resID + "_" + attributeID + ",  alert time: "
					+ (new Date(alertModTime)).toString() + " and alertID : " + alertID);
			message = message.substring(0, 100000);
		}
		ArrayList<Integer> dependentList = null;
		ArrayList<Integer> attrDependentMap = AMAttributesCache.getResourceRealTimeValues(attributeID);
		StringBuffer additionalInfo = new StringBuffer();

		String moTableName = AMSecondaryManagedObjectUtil.getMOTableName(resID);
		try {
			if (attrDependentMap != null) {
				HashMap<Integer, HashMap<String, String>> map = AMAttributesCache.getRealTimeAttrValues(resID);
				if (map != null) {
					additionalInfo.append(FormatUtil.getString("mailserver.config.additionalInfoHeading"));
					for (Map.Entry<Integer, HashMap<String, String>> entry : map.entrySet()) {
						// Skips the alerting attribute's own value and any entry without a value,
						// so only the other real-time readings are listed.
						if (!(entry.getKey()).equals(attributeID) && entry.getValue().get("value") != null) {
							additionalInfo.append(entry.getValue().get("displayName") + " : " + entry.getValue().get("value") + " " + (entry.getValue().get("unit") != null ? entry.getValue().get("unit") : "") + "<br>");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// message is dereferenced unconditionally from here on, so callers must pass a non-null
		// message.
		int index = message.indexOf("]<br>");
		if (index != -1) {
			// Inserts the extra values right after the first "]" of "]<br>". For example,
			// "[Down]<br>Reason" becomes "[Down]" + info + "<br>Reason".
			message = message.substring(0, index + 1) + additionalInfo.toString() + message.substring(index + 1);
		}

		String htmlmessage = null;
		boolean issnapshot = false;
		String monitorName = "";
		ArrayList tempList = new ArrayList();
		tempList.add(String.valueOf(resID));
		// The last alert time is recorded even when actions are globally disabled.
		AMDiagnoseUtil.setLastAlertGeneratedTime(System.currentTimeMillis());
		if (FaultUtil.ACTIONS_ENABLED) {
			String alarmMessage = null;
			if (message.indexOf("Resource not available.") != -1) {
				// Drops the first 23 characters, the length of "Resource not available.". This
				// expects the phrase at the very start of the message.
				alarmMessage = message.substring(23) + "<br>";
			} else {
				alarmMessage = (message.trim() + " <br>");
			}
			htmlmessage = null;
			// dollarValues is created once per call and reused for every action. A key set for one
			// row, such as HOSTIP or cpuimage, stays visible to later rows unless it is
			// overwritten.
			HashMap dollarValues = new HashMap(11);
			HashMap resultActionHash = new HashMap();

			String query = "SELECT MO.RESOURCENAME AS RESNAME, MO.DISPLAYNAME AS RESDISPNAME, MO.TYPE AS TYPE, AM_ATTRIBUTES.DISPLAYNAME AS ATTRDISPNAME, AM_ATTRIBUTES.TYPE AS ATTRTYPE, AM_ATTRIBUTEACTIONMAPPER.ACTIONID AS ACTIONID, AM_ACTIONPROFILE.TYPE AS ACTIONTYPE, MO.TYPE AS RESTYPE FROM AM_ATTRIBUTEACTIONMAPPER "
					+ "JOIN " + moTableName + " AS MO ON AM_ATTRIBUTEACTIONMAPPER.ID = MO.RESOURCEID " + "JOIN AM_ATTRIBUTES ON AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE = AM_ATTRIBUTES.ATTRIBUTEID "
					+ "JOIN AM_ACTIONPROFILE ON AM_ATTRIBUTEACTIONMAPPER.ACTIONID = AM_ACTIONPROFILE.ID " + "WHERE AM_ATTRIBUTEACTIONMAPPER.ID = " + resID
					+ " AND AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE = " + attributeID + " AND AM_ATTRIBUTEACTIONMAPPER.SEVERITY = " + severity;

			if (selectedActions != null) {
				// With an explicit action list, the attribute-action mapping and the severity are
				// ignored. Every listed profile runs for this resource and attribute. The list's
				// toString loses its brackets: [3, 7] becomes "3, 7".
				query = new StringBuilder("SELECT MO.RESOURCENAME RESNAME, MO.DISPLAYNAME RESDISPNAME, MO.TYPE AS TYPE, AM_ATTRIBUTES.DISPLAYNAME ATTRDISPNAME, AM_ATTRIBUTES.TYPE ATTRTYPE, AM_ACTIONPROFILE.ID ACTIONID, AM_ACTIONPROFILE.TYPE ACTIONTYPE, MO.TYPE RESTYPE FROM "+ moTableName +" AS MO JOIN AM_ATTRIBUTES ON AM_ATTRIBUTES.RESOURCETYPE=MO.TYPE CROSS JOIN AM_ACTIONPROFILE WHERE MO.RESOURCEID=").append(resID)
						.append(" AND AM_ATTRIBUTES.ATTRIBUTEID=").append(attributeID).append(" AND AM_ACTIONPROFILE.ID IN (")
						.append(selectedActions.toString().substring(1, selectedActions.toString().length() - 1)).append(")")
						.toString();
			}


			// Stale ticket mappings for this resource, attribute and severity are removed before
			// the duplicate-ticket checks further down rely on them.
			if (APMHelpDeskUtil.isHDEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled()) {
				APMHelpDeskUtil.deleteTicketMappingForInvalidTickets((int) resID, attributeID, severity);
			}

			// Rows are keyed by ACTIONID, so each action appears at most once. Keys added later
			// must not collide with action IDs, or they replace those rows.
			resultActionHash = DBUtil.getResultInHashMap(query, "ACTIONID", null, false);
			String attributeName = DBUtil.getAttributeDetails(attributeID)[1];
			actionExecutionDetails.setProperty("ATTRIBUTENAME", attributeName);
			actionExecutionDetails.put("SEVERITY", String.valueOf(severity));
			Hashtable constable = new Hashtable();
			StringBuffer consactionids = new StringBuffer();
			boolean isConsolidatedMailChecked = DBUtil.getGlobalConfigValueasBoolean("ConsolidatedMail");
			Properties actionDetails = new Properties();
			try {
				if (resultActionHash != null && !resultActionHash.isEmpty()) {
					actionExecutionDetails.setProperty("DISPLAYNAME", DBUtil.getDisplaynameforResourceID(String.valueOf(resID)));
					actionExecutionDetails.setProperty("RESOURCENAME", DBUtil.getResourceNameFromId(String.valueOf(resID)));
					String resType = DBUtil.getMonitorTypeNameforResourceID(resID);
					if (resType == null) {
						resType = DBUtil.getChildMoTypeforResourceID(resID);
					}
					actionExecutionDetails.setProperty("RESOURCETYPE", FormatUtil.getString(resType));
					HashMap<String, String> parentinfo = DBUtil.getParentDetailsforResID(String.valueOf(resID));
					// Monitor-level details and the resource path are added only when the parent
					// differs from the resource itself, that is, for child resources.
					if (parentinfo != null && !parentinfo.get("RESOURCEID").equals(String.valueOf(resID))) {
						actionExecutionDetails.put("MONITORRESOURCEID", parentinfo.get("RESOURCEID"));
						actionExecutionDetails.put("MONITORDISPLAYNAME", parentinfo.get("DISPLAYNAME"));
						actionExecutionDetails.put("MONITORRESOURCETYPE", FormatUtil.getString(DBUtil.getDisplaynameForResourcetype(parentinfo.get("TYPE"))));
						actionExecutionDetails.put("RESOURCEPATH", DBUtil.getResourcePath(resID, 1, ""));
					}
					// Both timestamps are taken separately and can differ by a few milliseconds.
					actionExecutionDetails.setProperty("EXECUTIONTIME", String.valueOf(System.currentTimeMillis()));
					actionDetails.setProperty("EXECUTIONTIME", String.valueOf(System.currentTimeMillis()));
					// Only the exact string "true" marks a manual run.
					if (configData != null && configData.getProperty("isManualExecution") != null && configData.getProperty("isManualExecution").equals("true")) {
						actionDetails.put("ISMANUALEXECUTION", "true");
					} else {
						actionDetails.put("ISMANUALEXECUTION", "false");
					}
					// An audit row is written only if at least one fetched action has one of these
					// types. ACTIONTYPE may come back as Integer or String, so both forms are
					// checked. The resulting MAPPINGID travels in actionDetails to every action
					// run by this call.
					boolean toaudit = resultActionHash.values().stream().anyMatch(rawMap -> {
					    if (rawMap instanceof HashMap<?, ?>) {
					        HashMap<?, ?> map = (HashMap<?, ?>) rawMap;
					        Object actionType = map.get("ACTIONTYPE");
					        if (actionType instanceof Integer) {
					            return ((int) actionType == 1 || (int) actionType == 2 || (int) actionType == 5 ||
					                    (int) actionType == 20 || (int) actionType == 18 || (int) actionType == 17 || (int) actionType == 6 || (int) actionType == 19 || (int) actionType == 21 || (int) actionType == 3 ||
					                    (int) actionType == 501 || (int) actionType == 29 || (int) actionType == 37);
					        } else if (actionType instanceof String) {
					            return "1".equals(actionType) || "2".equals(actionType) || "5".equals(actionType) ||
					                    "20".equals(actionType) || "6".equals(actionType) || "17".equals(actionType) || "18".equals(actionType) || 
					                    "19".equals(actionType)|| "21".equals(actionType)|| "3".equals(actionType) || 
					                    "501".equals(actionType) || "29".equals(actionType) || "37".equals(actionType);
					        }
					    }
					    return false;
					});
					
						if (toaudit) {
							actionDetails.setProperty("MAPPINGID", String.valueOf(ActionsUtil.insertIntoActionExecutionAuditTable(actionExecutionDetails)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean isActionForIndividualContentNeeded = EnterpriseUtil.isAdminServer() && 
														attributeID == 6009 && 
														FileDirUtil.isActionForIndividualContentEnabled() && 
														FileDirUtil.isLinuxFileMonitor(resID);
			// A message without "Matched Contents and Lines:" is not per-content output. A clear
			// (5) still runs per-content actions only if earlier critical matches are cached. Any
			// other severity disables them and drops the cache.
			if (isActionForIndividualContentNeeded && !message.contains("Matched Contents and Lines:")) {
				if(severity == 5) {
					ArrayList<String> matchedContents = FileDirUtil.getLastMatchedContents((int)resID);
					if(matchedContents.size() == 0) {
						isActionForIndividualContentNeeded = false;
						AMLog.logActionInfo("AMActionExecuter :: executeAction :: Skipping action due to no previous criticals");
					}
				} else {
					isActionForIndividualContentNeeded = false;
					FileDirUtil.removeLastMatchedContentCache((int)resID);
					AMLog.logActionInfo("AMActionExecuter :: executeAction :: Skipping action due to message not matches new RCA");
				}
			}
			if (isActionForIndividualContentNeeded) {
				Iterator actionsIter = resultActionHash.values().iterator();
				// Each type-29 row is cloned once per RCA entry, with the entry's custom fields
				// merged in, and stored under the RCA key. The plain type-29 row stays in the map
				// and is skipped further down because it has no custom_file_action_severity.
				HashMap customActionsFromRCA = FileDirUtil.createCustomActionInfo((int)resID, message, severity);
				HashMap customActions = new HashMap();
				while (actionsIter.hasNext()) {
					HashMap resultHash = (HashMap) actionsIter.next();
					int actionTypeInt = Integer.parseInt((String) resultHash.get("ACTIONTYPE"));
					if (actionTypeInt == 29) {
						for(Object key: customActionsFromRCA.keySet()) {
							HashMap newResultHash = new HashMap(resultHash);
							newResultHash.putAll((Map) customActionsFromRCA.get(key));
							customActions.put(key, newResultHash);
						}
					}
				}
				resultActionHash.putAll(customActions);
			} 
			
			Iterator it = resultActionHash.values().iterator();
			while (it.hasNext()) {
				HashMap resultHash = (HashMap) it.next();
				int actionTypeInt = Integer.parseInt((String) resultHash.get("ACTIONTYPE"));

				// For ticket types 17 and 19, a duplicate ticket is skipped unless the cached
				// previous severity differs from the current one. A missing cache entry also
				// counts as a duplicate.
				if ((actionTypeInt == 17 || actionTypeInt == 19) && ExecuteSDPTicketAction.isDuplicateTicket((int) resID, attributeID, severity)) {
					Map<String, Integer> alertInfo = AMEventRelationHandler.getAlertCacheInfo(resID + "_" + attributeID);
					if (alertInfo == null || alertInfo.get("PREVIOUSSEVERITY") == severity) {
						AMLog.logActionInfo("AMActionExecuter : Duplicate ticket. Not generating ticket for action: actionType:" + actionTypeInt + ", entity:" + resID + "_" + attributeID + ", alert severity: " + severity
								+ ", alert time: " + (new Date(alertModTime)).toString() + ", alert ID: " + alertID + ", message:" + message);
						continue;
					} else {
						AMLog.logActionInfo("AMActionExecuter : Seems like a Duplicate ticket. However, Previous Severity " + alertInfo.get("PREVIOUSSEVERITY") + " and Current Severity " + alertInfo.get("SEVERITY")
								+ " are different. Hence proceeding with actionType:" + actionTypeInt + ", entity:" + resID + "_" + attributeID + ", alert severity: " + severity + ", alert time: "
								+ (new Date(alertModTime)).toString() + ", alert ID: " + alertID + ", message:" + message);
					}
				}
				if(isActionForIndividualContentNeeded && actionTypeInt == 29) {
					if(resultHash.get("custom_file_action_severity") == null) {
						// No matched content for this action, so it is skipped
						continue;
					}
					// These assignments overwrite the method's severity and message. Every row
					// processed after this one, and the consolidated mail, sees the values of the
					// last type-29 row handled.
					severity = Integer.parseInt(String.valueOf(resultHash.get("custom_file_action_severity")));
					message = String.valueOf(resultHash.get("custom_file_action_msg"));
					String matchedContent = String.valueOf(resultHash.get("custom_file_action_matched_content"));
					dollarValues.put("FILE_CONT_MATCH", matchedContent);
					AMLog.logActionInfo("AMActionExecutor: For file monitoring attribute, matched content is "
													+ matchedContent
													+ ", severity is " 
													+ severity 
													+ " for resource " 
													+ resID);
				}
				// Type 1 (email) on the admin server for a resource from a managed server is sent
				// only if that server ID is listed in am.mailFromAdmin.forSelectedMAS, or if the
				// actions run on the fly.
				if (Integer.parseInt((String) resultHash.get("ACTIONTYPE")) == 1 && EnterpriseUtil.isAdminServer() && resID >= EnterpriseUtil.RANGE) {
					String masIDsforEmailFromAdmin = DBUtil.getGlobalConfigValue("am.mailFromAdmin.forSelectedMAS");
					List<String> masList = Arrays.asList(masIDsforEmailFromAdmin.split(","));
					// Integer division recovers the managed server number. With a RANGE of R, IDs
					// from 3R to 4R-1 give server 3.
					long serverId = resID / EnterpriseUtil.RANGE;
					if (!masList.contains(String.valueOf(serverId)) && !actionsOnFly) {
						AMLog.logActionInfo("EMAIL NOT TRIGGERED FOR RESID:" + resID);
						continue;
					} else {
						AMLog.logActionInfo("EMAIL WILL ALSO BE SENT FROM ADMIN FOR RESOURCEID:" + resID);
					}
				}
				monitorName = String.valueOf(resultHash.get("RESDISPNAME"));
				dollarValues.put("ATTRIBUTE", FaultUtil.getString(String.valueOf(resultHash.get("ATTRDISPNAME"))));
				dollarValues.put("SEVERITYASNUMBER", "" + severity);

				// Attribute 721 keeps only plain text, even in RCAMESSAGE. Other attributes keep
				// HTML in RCAMESSAGE, which Japanese installations take unprocessed.
				if (attributeID == 721) {
					String rcaPlainText = FormatUtil.findAndReplaceHTMLTags(message);
					dollarValues.put("RCAMESSAGE", rcaPlainText);
					dollarValues.put("RCAMSG_PLAINTEXT", rcaPlainText);
					dollarValues.put("SHORT_MESSAGE", getRCATruncatedMessage(rcaPlainText));
				} else {
					if (FormatUtil.isJapanInstallation()) {
						dollarValues.put("RCAMESSAGE", message);
					} else {
						dollarValues.put("RCAMESSAGE", getRCAMessage(message));
					}
					String rcaPlainText = getRCAMessagePlainText(message);
					dollarValues.put("RCAMSG_PLAINTEXT", rcaPlainText);
					dollarValues.put("SHORT_MESSAGE", getRCATruncatedMessage(rcaPlainText));
				}
				dollarValues.put("attributeID", "" + attributeID);
				dollarValues.put("ALERTID", "" + alertID);
				dollarValues.put("ENTITY", resID + "_" + attributeID);
				String sevAsString = "";
				// 1 maps to Down or Critical and 5 maps to Up or Clear, depending on whether
				// ATTRTYPE is 1. 4 maps to Warning. Any other severity leaves SEVERITY empty.
				if (severity == 1) {
					if (Integer.parseInt((String) resultHash.get("ATTRTYPE")) == 1) {
						sevAsString = "Down";
					} else {
						sevAsString = "Critical";
					}
				} else if (severity == 4) {
					sevAsString = "Warning";
				} else if (severity == 5) {
					if (Integer.parseInt((String) resultHash.get("ATTRTYPE")) == 1) {
						sevAsString = "Up";
					} else {
						sevAsString = "Clear";
					}
				}

				dollarValues.put("SEVERITY", sevAsString);
				String resourceType = String.valueOf(resultHash.get("RESTYPE"));
				String hostName = null;
				// For URL types, HOSTNAME starts as the URL itself. UrlMonitor and UrlSeq then
				// replace it with the parent host's name and address when a non-HAI parent is
				// found.
				if (resourceType.equals("UrlMonitor") || resourceType.equals("UrlEle") || resourceType.equals("UrlSeq")) {
					dollarValues.put("URL", String.valueOf(resultHash.get("RESNAME")));
					dollarValues.put("HOSTNAME", String.valueOf(resultHash.get("RESNAME")));
					if (resourceType.equals("UrlMonitor") || resourceType.equals("UrlSeq")) {
						String tempQuery = "SELECT AM_ManagedObject" + ".RESOURCENAME AS NAME, CollectData.TARGETADDRESS AS IPADD FROM AM_PARENTCHILDMAPPER JOIN AM_ManagedObject ON "
								+ "AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID JOIN CollectData ON CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME WHERE "
								+ "AM_PARENTCHILDMAPPER.CHILDID=" + resID + " AND AM_ManagedObject.TYPE != 'HAI'";
						ResultSet tempResult = null;
						try {
							tempResult = AMConnectionPool.executeQueryStmt(tempQuery);
							if (tempResult.next()) {
								dollarValues.put("HOSTNAME", tempResult.getString("NAME"));
								dollarValues.put("HOSTIP", tempResult.getString("IPADD"));
							}
						} catch (Exception ex1) {
							ex1.printStackTrace();
						} finally {
							AMConnectionPool.closeResultSet(tempResult);
						}
					}
				}
				String monitorType = resourceType, parentResID = null;

				try { 
					// Child resources report their type as "ParentType --> ChildType", and
					// PARENTRESOURCEID is set. For monitor-level resources, PARENTRESOURCEID stays
					// null.
					boolean isParentResource = DBUtil.isMonitorLevelResource(resourceType);
					if (!isParentResource) {
						String[] parentResDetails = WinServiceActionUtil.getParentResourceDetails(String.valueOf(resID), resourceType);
						if (parentResDetails != null && parentResDetails.length >= 2) {
							monitorType = parentResDetails[1] + " --> " + resourceType;
							parentResID = parentResDetails[0];
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dollarValues.put("PARENTRESOURCEID", parentResID);
				dollarValues.put("MONITORTYPE", monitorType);
				if (resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") || resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server")
						|| resourceType.equals("WEB-server") || resourceType.equals("Apache-server") || resourceType.equals("SMTP-server") || resourceType.equals("POP-server") || resourceType.equals("MAIL-server")
						|| resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server")
						|| resourceType.equals("DB2-server") || resourceType.equals("WebSphere-server") || resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("Port-Test") || resourceType.equals("TELNET")
						|| resourceType.equals("Exchange-server") || resourceType.equals(".Net") || resourceType.equals("ORACLE-APP-server") || resourceType.equals("JDK1.5")) {

					String q = "", hostname = "";
					PreparedStatement ps = null;
					ResultSet r = null;
					String ipAddress = "";
					// Configurable monitors keep their host in their argument properties, reached
					// through NewMonitorUtil.getArgsasProps by reflection. Other types read it
					// from InetService.
					if (ConfMonitorConfiguration.getInstance().isConfMonitor(resourceType)) {
						Method method = Class.forName("com.adventnet.appmanager.server.framework.NewMonitorUtil").getDeclaredMethod("getArgsasProps", new Class[] { String.class, String.class });

						method.setAccessible(true);
						Properties prop = (Properties) method.invoke(null, new Object[] { resourceType, String.valueOf(resID) });
						hostname = prop.getProperty("host");
					} else {
						q = "select InetService.TARGETNAME " + "HOST from AM_ManagedObject,InetService " + "where InetService.NAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.RESOURCEID=" + resID;
						try {
							ps = AMConnectionPool.getPreparedStatement(q);
							r = AMConnectionPool.executeQuery(ps);
							if (r.next()) {
								hostname = r.getString("HOST");
							}
						} finally {
							AMConnectionPool.closeResultSetandPrepStmt(r, ps);
						}
					}
					try {
						// A literal address is reverse-resolved to a name; a name is resolved
						// forward to an address. If resolution fails, the error is logged and the
						// query below runs with whatever was set, possibly an empty ipAddress.
						if (IPV6Util.isValidAddressFormat(hostname)) {
							ipAddress = hostname;
							hostname = InetAddress.getByName(ipAddress).getHostName();
						} else {
							ipAddress = InetAddress.getByName(hostname).getHostAddress();
						}
					} catch (Exception e) {
						AMLog.logActionInfo("Error while looking up " + e.getMessage());
						e.printStackTrace();
					}
					// Prefix matches on name or address, or an exact address match, find the host
					// monitor. Only the first row is used.
					q = "select AM_ManagedObject.RESOURCENAME " + "HOST from AM_ManagedObject INNER JOIN CollectData ON CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME " + "AND COMPONENTNAME='HOST' WHERE (CollectData.RESOURCENAME LIKE ? OR TARGETADDRESS= ? OR CollectData.RESOURCENAME LIKE ?)";
					// This statement is opened outside the try, and the finally below closes it
					// together with its result set.
					ps = AMConnectionPool.getPreparedStatement(q);
					ps.setString(1, hostname + "%");
					ps.setString(2, ipAddress);
					ps.setString(3, ipAddress + "%");
					try {
						r = AMConnectionPool.executeQuery(ps);
						if (r.next()) {
							hostName = r.getString("HOST");
						}
						AMLog.logActionInfo("Server HostName from the Query:: " + q + " IP and HostName:: " + ipAddress + " and " + hostname + " ResultSet:: " + hostName);
						if (resourceType.equals("JBOSS-server")) {
							ArrayList argsList = null;
							HashMap host_port = new HashMap();
							host_port.put("host", "HOST");
							host_port.put("port", "PORT");
							argsList = new ArrayList(host_port.keySet());
							Properties argsValues = null;
							argsValues = DBUtil.getConfArgumentsValuesForID(resourceType, String.valueOf(resID), argsList);
							dollarValues.put("PORT", "" + argsValues.getProperty("port"));
						}

						// A server snapshot is considered only for ATTRTYPE 2 at Critical or
						// Warning. issnapshot is never reset, so once set it stays true for the
						// remaining rows.
						if (Integer.parseInt((String) resultHash.get("ATTRTYPE")) == 2) {
							if (sevAsString != null && (sevAsString.equals("Critical") || sevAsString.equals("Warning"))) {
								issnapshot = true;
								if (hostName != null) {
									try {
										// One chart object renders all three gauges. Each value is
										// set right before its JPG is taken.
										DialChartSupport cm = new DialChartSupport();
										ChartInfo cinfo = new ChartInfo();
										new RepairTables();
										Properties server = RepairTables.getValuesForHost(hostName);
										String cpuvalue = server.getProperty("cpuvalue");
										String memvalue = server.getProperty("memvalue");
										String diskvalue = server.getProperty("diskvalue");
										if (cpuvalue != null) {
											cm.setValue(Long.parseLong(cpuvalue));
											cinfo.setDataSet(cm);
											cinfo.setHeight("90");
											cinfo.setWidth("109");
											String cpuimage = cinfo.getCustomMeterChartAsJPG();
											dollarValues.put("cpuimage", cpuimage);
										}
										if (memvalue != null) {
											cm.setValue(Long.parseLong(memvalue));
											cinfo.setDataSet(cm);
											cinfo.setHeight("90");
											cinfo.setWidth("109");
											String memimage = cinfo.getCustomMeterChartAsJPG();
											dollarValues.put("memimage", memimage);
										}
										// A disk value of -1 means no disk data, so no disk gauge
										// is drawn, and the snapshot table below shows a blank
										// disk cell.
										if (diskvalue != null && Integer.parseInt(diskvalue) != -1) {
											cm.setValue(Long.parseLong(diskvalue));
											cinfo.setDataSet(cm);
											cinfo.setHeight("90");
											cinfo.setWidth("109");
											String diskimage = cinfo.getCustomMeterChartAsJPG();
											dollarValues.put("diskimage", diskimage);
										}
										dollarValues.put("cpuvalue", cpuvalue);
										dollarValues.put("memvalue", memvalue);
										dollarValues.put("diskvalue", diskvalue);
									} catch (Exception ed) {
										ed.printStackTrace();
									}
								}
							}
						}
					} catch (Exception ex2) {
						ex2.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSetandPrepStmt(r, ps);
					}
				} else if (!resourceType.equals("Custom-Application") && !resourceType.equals("UrlMonitor") && !resourceType.equals("UrlSeq") && resourceType.equals("Service")) {
					dollarValues.put("servicename", String.valueOf(resultHash.get("RESNAME")));
					dollarValues.put("resourceid", String.valueOf(resID));
				}
				if (resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("WebSphere-server")
						|| resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("SAP-CCMS")) {
					String tq = "select AM_CAM_DC_GROUPS" + ".GROUPNAME OBJNAME," + "AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME OID from AM_CAM_DC_GROUPS,AM_CAM_DC_ATTRIBUTES where "
							+ "AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID and RESOURCEID=" + resID + " and " + "ATTRIBUTEID=" + attributeID;
					ResultSet t = null;
					try {
						t = AMConnectionPool.executeQueryStmt(tq);
						if (t.next()) {
							dollarValues.put("OBJECTNAME", t.getString("OBJNAME"));
							dollarValues.put("OID", t.getString("OID"));
						}
					} catch (Exception ex3) {
						ex3.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSet(t);
					}
				}

				// Looked up once per call and reused for every row, since it depends only on
				// resID.
				if (tempProp == null) {
					tempProp = FaultUtil.getMonitorName(tempList, true);
				}
				Map hostNameIpProp = new HashMap();
				try {
					if (tempProp.get((String) tempList.get(0) + "_actionstatus") != null) {
						String actionstatus = (String) tempProp.get((String) tempList.get(0) + "_actionstatus");
						// An action status of "0" ends the whole call at once. Remaining rows and
						// any collected consolidated mail are not executed, and the response of
						// the last action already run is returned.
						if (actionstatus != null && actionstatus.equals("0")) {
							AMLog.logActionInfo("AMActionExecuter : The Actions are disabled for resourceid_attribute :" + resID + "_" + attributeID);
							return actionResponse;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (tempProp.get((String) tempList.get(0)) != null) {
					try {
						if (tempProp.get((String) tempList.get(0)) instanceof Map) {
							hostNameIpProp = (Map) tempProp.get((String) tempList.get(0));
							// The monitor name, host name and address from this lookup override
							// the values set earlier from the query row and the host queries.
							monitorName = (String) hostNameIpProp.get((String) tempList.get(0));
							String dollarHostName = (String) hostNameIpProp.get("HOSTNAME");
							String dollarHostIp = (String) hostNameIpProp.get("HOSTIP");
							if (dollarHostName != null) {
								dollarValues.put("HOSTNAME", dollarHostName);
							}
							if (dollarHostIp != null) {
								dollarValues.put("HOSTIP", dollarHostIp);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				int actionID = Integer.parseInt((String) resultHash.get("ACTIONID"));
				int actionType = Integer.parseInt((String) resultHash.get("ACTIONTYPE"));
				Hashtable table = new Hashtable();
				String monitorPageURL = AlarmsOneUtil.getMonitorPageURL(resID + "_" + attributeID);
				// Types in this list get HTML mail built in the else branch. Other types get
				// messages only if matched below. An unmatched type, such as 29, carries only
				// replacevalues in its table.
				if (!(actionType == 1 || actionType == 7 || actionType == 8 || actionType == 9 || actionType == 32 || actionType == 101 || actionType == 102 || actionType == 103 || actionType == 201
						|| actionType == 202 || actionType == 203 || actionType == 801 || actionType == 802 || actionType == 803 || actionType == 601 || actionType == 602 || actionType == 603 || actionType == 26
						|| actionType == 27 || actionType == 701 || actionType == 702 || actionType == 703 || actionType == 301 || actionType == 302 || actionType == 303 || actionType == 401 || actionType == 402
						|| actionType == 403 || actionType == 501 || actionType == 3 || actionType == 37)) {

					if (actionType == 6 || actionType == 17 || actionType == 18 || actionType == 19) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0);
						table.put("htmlmessage", htmlmessage);
						String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage), 1);
						// Types 6, 17, 18 and 19 drop the monitor link placeholder from the plain
						// message instead of filling it.
						message1 = FormatUtil.findReplace(message1, "-> ~monitorurlvalue~", "");
						table.put("message", message1);
						String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")),
								Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
						table.put("shortmessage", shortmessage);
						table.put("resId", resID);
					} else if (actionType == 10) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0);
						table.put("htmlmessage", htmlmessage);
						String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage), 1);
						table.put("message", message1);
						String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")),
								Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
						table.put("shortmessage", shortmessage);
						table.put("resId", resID);
						table.put("TTIME", alertModTime);
					} else if (actionType == 4) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0);
						table.put("htmlmessage", htmlmessage);
						String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage), 1);
						table.put("message", message1);
						String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")),
								Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
						table.put("shortmessage", shortmessage);
						table.put("resId", resID);
						table.put("TTIME", alertModTime);
					} else if (actionType == 14 || actionType == 15 || actionType == 16 || actionType == 22 || actionType == 23 || actionType == 24) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID);
						htmlmessage = FormatUtil.findReplace(htmlmessage, "~monitorurlvalue~", monitorPageURL);
						table.put("htmlmessage", htmlmessage);
						String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID);
						message1 = FormatUtil.findReplace(message1, "~monitorurlvalue~", monitorPageURL);
						table.put("message", message1);
						String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")),
								Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
						table.put("shortmessage", shortmessage);
						table.put("resId", resID);
						table.put("TTIME", alertModTime);
						AMLog.logActionInfo("message for amazon : " + htmlmessage);
						AMLog.logActionInfo("AMActionExecuter : message for amazon :" + htmlmessage);

					} else if (actionType == 2 || actionType == 5 || actionType == 20) {
						String message1 = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")),
								Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
						// When APPEND_FULL_INFO_TO_SMS is set, the short text is replaced by the
						// full message template for SMS-type actions.
						if (FaultUtil.APPEND_FULL_INFO_TO_SMS) {
							message1 = getMessage(FaultUtil.getDefaultMessageTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
									String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage), 1, String.valueOf(resultHash.get("TYPE")), resID, 5);
						}
						table.put("message", message1);
					}

				} else {
					htmlmessage = null;
					if (actionType == 7 || actionType == 8 || actionType == 9 || actionType == 32) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID, 7);
					} else if (actionType == 101 || actionType == 102 || actionType == 103 || actionType == 201 || actionType == 202 || actionType == 203 || actionType == 801 || actionType == 802
							|| actionType == 803 || actionType == 601 || actionType == 602 || actionType == 603 || actionType == 701 || actionType == 702 || actionType == 703) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID, 101);
					} else if (actionType == 301 || actionType == 302 || actionType == 303) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID, 301);
					} else if (actionType == 401 || actionType == 402 || actionType == 403) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID, 401);
					} else if (actionType == 501) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID, 501);
					} else if (actionType == 3 || actionType == 37) {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID, 3);
					} else {
						htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
								String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage, 0, String.valueOf(resultHash.get("TYPE")), resID);
					}
					boolean isInline = true;

					try {
						String inlinequery = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='ServerSnapshot'";
						// With no ServerSnapshot row, snapshots stay enabled. Any stored value
						// other than "true", ignoring case, disables them.
						String val = "true";
						ResultSet set = null;
						try {
							set = AMConnectionPool.executeQueryStmt(inlinequery);
							if (set.next()) {
								val = set.getString("VALUE");
							}
							if (val != null && val.equalsIgnoreCase("true")) {
								isInline = true;
							} else {
								isInline = false;
							}
						} catch (Exception ex3) {
							ex3.printStackTrace();
						} finally {
							AMConnectionPool.closeResultSet(set);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (issnapshot && isInline) {
						// The cid: names in this table must match the keys under which the images
						// are put into the table below. Otherwise the mail cannot resolve them.
						String htmltable = "<table border='0' cellpadding='5' cellspacing='0' width='100%'> <tr> "
								+ "<td  bgcolor='#AAAAAA' colspan='4'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>"
								+ FormatUtil.getString("am.webclient.serversnapshot.heading") + "-" + (String) dollarValues.get("HOSTNAME") + "<b></font></td></tr>";

						if ((String) dollarValues.get("cpuvalue") != null) {
							htmltable = htmltable
									+ "<tr><td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"
									+ FormatUtil.getString("webclient.performance.reports.index.cpuutilization") + "-" + (String) dollarValues.get("cpuvalue") + "%<b></font></td>";
						} else {
							htmltable = htmltable
									+ "<tr><td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"
									+ FormatUtil.getString("webclient.performance.reports.index.cpuutilization") + "</b></font></td>";
						}
						if ((String) dollarValues.get("memvalue") != null) {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"
									+ FormatUtil.getString("am.webclient.memoryutilization.heading") + "-" + (String) dollarValues.get("memvalue") + "%</b></font></td>";
						} else {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"
									+ FormatUtil.getString("am.webclient.memoryutilization.heading") + "</font></b></td>";
						}
						if ((String) dollarValues.get("diskvalue") != null && !((String) dollarValues.get("diskvalue")).equals("-1")) {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"
									+ FormatUtil.getString("Disk Utilization") + "-" + (String) dollarValues.get("diskvalue") + "%</b></font></td></tr>";
						} else {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5'><font face='verdana, helvetica, arial' size='2'><b>"
									+ FormatUtil.getString("Disk Utilization") + "</b></font></td></tr>";
						}
						String cpugraph = (String) dollarValues.get("cpuimage");
						String memgraph = (String) dollarValues.get("memimage");
						String diskgraph = (String) dollarValues.get("diskimage");
						if (cpugraph != null) {
							htmltable = htmltable
									+ "<tr><td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.part.cpu.logo@adventnet.com\"/></td>";
						} else {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"
									+ FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text") + "</font></td>";
						}
						if (memgraph != null) {
							htmltable = htmltable + "<td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.mem.logo@adventnet.com\"/></td>";
						} else {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"
									+ FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text") + "</font></td>";
						}
						if (diskgraph != null) {
							htmltable = htmltable + "<td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.disk.logo@adventnet.com\"/></td></tr></table>";
						} else {
							htmltable = htmltable
									+ "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"
									+ FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text") + "</font></td></tr></table>";
						}
						htmlmessage = FormatUtil.findReplace(htmlmessage, "~mytable~", htmltable);
						if (cpugraph != null) {
							table.put("image.part.cpu.logo@adventnet.com", cpugraph);
						}
						if (memgraph != null) {
							table.put("image.mem.logo@adventnet.com", memgraph);
						}
						if (diskgraph != null) {
							table.put("image.disk.logo@adventnet.com", diskgraph);
						}
					} else {
						// ~mytable~ is always replaced, with a blank when there is no snapshot, so
						// the token never reaches the mail.
						htmlmessage = FormatUtil.findReplace(htmlmessage, "~mytable~", " ");
					}
					htmlmessage = FormatUtil.findReplace(htmlmessage, "~monitorurlvalue~", monitorPageURL);
					table.put("htmlmessage", htmlmessage);
					String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")),
							String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage), 1, String.valueOf(resultHash.get("TYPE")));
					message1 = FormatUtil.findReplace(message1, "~monitorurlvalue~", monitorPageURL);
					table.put("message", message1);
					String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")),
							Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
					// For attributes in ERROR_IDS, the short message also carries the alert text
					// with its HTML tags stripped.
					if(FaultUtil.ERROR_IDS.contains(attributeID)) {
						shortmessage = shortmessage+" "+FormatUtil.findAndReplaceHTMLTags(message);
					}
					table.put("shortmessage", shortmessage);
				}

				dollarValues.put("MONITORNAME", monitorName);
				Date d = new Date(alertModTime);
				// -1 means no alert time was given. DATE then uses the current time, while
				// STATUSFROM below takes MODTIME from the Alert row.
				if(alertModTime == -1){
					d = new Date(System.currentTimeMillis());
				}
				String dateformat = DBUtil.getGlobalConfigValue("DateFormat");
				// Only the "custom" setting uses the fixed month-first pattern. Everything else
				// uses Date.toString().
				if (dateformat != null && dateformat.equals("custom")) {
					SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
					dollarValues.put("DATE", simpledateformat.format(d));
				} else {
					dollarValues.put("DATE", d.toString());
				}
				String entityId = resID + "_" + attributeID;
				String pickedBy = "";
				String annotateMessage = "";

				String annotationQuery = "select WHO as OWNER, NOTES as ANNOTATION from ANNOTATION where " + "ENTITY='" + entityId + "' order by MODTIME";
				ResultSet set1 = null;
				try {
					set1 = AMConnectionPool.executeQueryStmt(annotationQuery);
					while (set1.next()) {
						String annotatedBy = set1.getString("OWNER");
						String annotation = set1.getString("ANNOTATION").trim();
						// Only notes containing "Annotation :" are kept. The first 12 characters,
						// the length of that prefix, are cut off, so "Annotation :disk full"
						// yields "disk full".
						if (annotation.indexOf("Annotation :") != -1) {
							annotation = annotation.substring(12, annotation.length());
							String tempNotes = annotatedBy + " -----> " + annotation;
							// Notes are appended in MODTIME order, each as "who -----> note" after
							// a <br>.
							annotateMessage = annotateMessage + "<br>" + tempNotes;
						}
					}

				} catch (Exception ex4) {
					ex4.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSet(set1);
				}
				dollarValues.put("ANNOTATION", annotateMessage);
				long tempAlertModTime = alertModTime;
				String modTimeQuery = "select MODTIME as MODTIME,WHO as OWNER from Alert where ENTITY='" + entityId + "'";
				ResultSet set2 = null;
				try {
					set2 = AMConnectionPool.executeQueryStmt(modTimeQuery);
					if (set2.next()) {
						if (tempAlertModTime == -1) {
							// The Alert row's time is used only when no alert time was passed in.
							// The row's OWNER fills TECHNICIAN either way.
							tempAlertModTime = set2.getLong("MODTIME");
						}
						if (set2.getString("OWNER") != null) {
							pickedBy = set2.getString("OWNER");
						}
					}
				} catch (Exception ex5) {
					ex5.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSet(set2);
				}

				// These types take their mail settings from AM_EMAILACTION through AM_JREACTIONS
				// for this action ID.
				if (actionType == 7 || actionType == 8 || actionType == 9 || actionType == 32 || actionType == 14 || actionType == 15 || actionType == 16 || actionType == 22 || actionType == 23
						|| actionType == 24 || actionType == 850 || actionType == 851 || actionType == 852 || actionType == 101 || actionType == 102 || actionType == 103 || actionType == 201 || actionType == 202
						|| actionType == 203 || actionType == 801 || actionType == 802 || actionType == 803 || actionType == 301 || actionType == 302 || actionType == 303 || actionType == 401 || actionType == 402
						|| actionType == 403 || actionType == 601 || actionType == 602 || actionType == 603 || actionType == 26 || actionType == 27 || actionType == 701 || actionType == 702 || actionType == 703) {
					htmlmessage = (String) table.get("htmlmessage");
					String message1 = (String) table.get("message1");
					String shortMsg = (String) table.get("shortmessage");
					ResultSet res1 = null;
					try {
						query = "select EA.FROMADDRESS frmaddr, EA.TOADDRESS toaddr, EA.SUBJECT subj, EA.MESSAGE mess, EA.MAILFORMAT mailfmt, EA.APPENDMESSAGE appendmsg from AM_EMAILACTION EA,AM_JREACTIONS TA where TA.EMAIL_ACTION_ID=EA.ID and TA.ID="
								+ actionID;

						res1 = AMConnectionPool.executeQueryStmt(query);
						if (res1.next()) {
							String fromAddress = res1.getString("frmaddr");
							String toAddress = res1.getString("toaddr");
							String subject = res1.getString("subj");

							int mailformat = res1.getInt("mailfmt");
							boolean appendmessage = res1.getBoolean("appendmsg");
							// The short message is appended to the subject only when the action
							// asks for its message to be appended.
							if (shortMsg != null && appendmessage) {
								subject = subject + " - " + shortMsg;
							}
							String mess = res1.getString("mess");
							String ccAddress = "";
							AMLog.logActionInfo("AMActionExecuter : FAULT -->Sending Java Actions");

							String htmlMess = res1.getString("mess");
							if (appendmessage) {
								if (message1 != null) {
									mess = FormatUtil.findReplace(message1, "~userinfo~", mess);
								}
								if (htmlmessage != null) {
									htmlMess = FormatUtil.findReplace(htmlmessage, "~userinfo~", res1.getString("mess"));
									// Any ~userinfo~ still left after the first replacement
									// becomes the "Not Provided" text.
									htmlMess = FormatUtil.findReplace(htmlMess, "~userinfo~", " - Not Provided - ");
								}
							}
							if (table.get("replacevalues") != null) {
								mess = FaultUtil.replaceAllDollarTags(mess, (HashMap) table.get("replacevalues"));
								htmlMess = FaultUtil.replaceAllDollarTags(htmlMess, (HashMap) table.get("replacevalues"));
								subject = FaultUtil.replaceAllDollarTags(subject, (HashMap) table.get("replacevalues"));

							}
							table.put("fromAddress", fromAddress);
							table.put("toAddress", toAddress);
							table.put("ccAddress", ccAddress);
							table.put("subject", subject);
							table.put("mess", mess);
							table.put("htmlMess", htmlMess);
							table.put("mailformat", Integer.valueOf(mailformat));
						}
						dollarValues.put("entityId", String.valueOf(resID));
						dollarValues.put("actionID", actionID);
						dollarValues.put("TTIME", alertModTime);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSet(res1);
					}
				}
				dollarValues.put("TECHNICIAN", pickedBy);
				Date d1 = new Date(tempAlertModTime);
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
				dollarValues.put("STATUSFROM", sdf.format(d1));
				dollarValues.put("resId", String.valueOf(resID));
				// table holds the same dollarValues map, not a copy, so fields filled in by the
				// next call are visible to the action. Later rows also change what this table
				// refers to.
				table.put("replacevalues", dollarValues);

				// Fills in the selected custom fields, taken from the parent where empty
				MyFields.getSelectedFieldsFromParentIfEmpty(dollarValues, String.valueOf(resID));

				// With consolidated mail on, type 1 actions are not run here. Their IDs are joined
				// with commas ("4,9"), and only the table of the last such row is kept.
				if (actionType == 1 && isConsolidatedMailChecked) {
					if (constable != null && constable.isEmpty()) {
						consactionids.append(actionID);
					} else {
						consactionids.append(",").append(actionID);
					}
					constable = table;
				} else {
					// Execute individual action
					actionResponse = executeAction(actionID, null, table, valueForValidation, filelist, fileVsName, actionDetails);
				}
			}

			// Execute consolidated email action
			if (consactionids != null && consactionids.toString().contains(",")) {
				actionResponse = executeConsolidatedAction(consactionids.toString(), constable);
			}// A single email action is executed on its own
			else if (consactionids != null && (!"".equals(consactionids.toString()))) {
				actionResponse = executeAction(Integer.parseInt(consactionids.toString()), null, constable, valueForValidation, filelist, fileVsName, actionDetails);
			}
		} else {
			AMLog.logActionInfo("AMActionExecuter : Actions are disabled");
		}
		return actionResponse;
    }
}
