package com.me.apm.fault.actions.util;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.integrations.model.CustomIntegrationConstants;
import java.util.Vector;

/**
 * Every query returned here is plain SQL text. Callers read the rows by column position or alias,
 * so the column list of each case is part of its contract.
 */
public class ActionsUtil {

	// Builds the SQL query text for the given action type; privileged users only see actions mapped to their resources.
	public static String getActionQuery(int actionType, Vector<String> resIds, boolean isPrivilegedUser) {

		// The default branch always assigns, so a String is always returned, never null.
		String query = null;
		switch (actionType) {
			case 1 :
				query=
					"select AM_EMAILACTION.ID, NAME, FROMADDRESS, TOADDRESS, SUBJECT from AM_EMAILACTION,AM_ACTIONPROFILE where AM_EMAILACTION.ID = AM_ACTIONPROFILE.ID and AM_ACTIONPROFILE.TYPE="
										+ actionType
										+ " order by AM_ACTIONPROFILE.NAME";

								// The subquery returns each ACTIONID once, so an email action
								// mapped to several resources still gives one row.
								if (isPrivilegedUser) {
									query = "select email.ID,NAME,FROMADDRESS, TOADDRESS, SUBJECT from AM_EMAILACTION email,AM_ACTIONPROFILE prof where prof.ID=email.ID and email.ID in (select distinct ACTIONID from AM_ATTRIBUTEACTIONMAPPER aam,AM_ACTIONPROFILE prof where "+DBUtil.getCondition("aam.ID", resIds)+" and prof.ID=aam.ACTIONID and prof.TYPE="+actionType+")";
								}				

				break;

			// Three SMS tables are merged. The modem and gateway branches put '-' in the
			// FROMADDRESS slot and MOBILENO in the TOADDRESS slot, because every UNION branch must
			// give the same five columns.
			case 2 :
				query=
					"select AM_SMSACTION.ID,NAME,FROMADDRESS, TOADDRESS,MESSAGE from AM_SMSACTION,AM_ACTIONPROFILE where AM_SMSACTION.ID =AM_ACTIONPROFILE.ID "
										+
										"union select AM_SMSMODEMACTION.ID,NAME,'-',MOBILENO,MESSAGE from AM_SMSMODEMACTION,AM_ACTIONPROFILE where AM_SMSMODEMACTION.ID=AM_ACTIONPROFILE.ID "
										+
										"union select AM_SMSGATEWAYACTION.ID,NAME,'-',MOBILENO,MESSAGE from AM_SMSGATEWAYACTION,AM_ACTIONPROFILE where AM_SMSGATEWAYACTION.ID=AM_ACTIONPROFILE.ID";
								// The resource condition is repeated in each UNION branch. The
								// GROUP BY on the first branch collapses the extra rows that the
								// mapper join adds when one action is mapped to several resources.
								if(isPrivilegedUser){
									query= "select AM_SMSACTION.ID,NAME,FROMADDRESS, TOADDRESS,MESSAGE from AM_SMSACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam where AM_SMSACTION.ID =AM_ACTIONPROFILE.ID and AM_SMSACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds)+" group by name,AM_SMSACTION.ID,FROMADDRESS, TOADDRESS, MESSAGE  " +
								      "union select AM_SMSMODEMACTION.ID,NAME,'-', MOBILENO,MESSAGE from AM_SMSMODEMACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam where AM_SMSMODEMACTION.ID =AM_ACTIONPROFILE.ID and AM_SMSMODEMACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds)+" " +
								      		"union select AM_SMSGATEWAYACTION.ID,NAME,'-', MOBILENO,MESSAGE from AM_SMSGATEWAYACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam where AM_SMSGATEWAYACTION.ID =AM_ACTIONPROFILE.ID and AM_SMSGATEWAYACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds);
								}
				break;

			case 3 :
				// Commands named 'Restart The Service' are never listed here. The privileged query
				// keeps the same filter.
				query=
					"select AM_SERVERCMDACTION.ID,NAME,COMMAND,DIRTOEXECUTE,ABORTAFTER from AM_SERVERCMDACTION,AM_ACTIONPROFILE where AM_SERVERCMDACTION.ID =AM_ACTIONPROFILE.ID and AM_SERVERCMDACTION.COMMAND!='Restart The Service' order by AM_ACTIONPROFILE.NAME";
				if (isPrivilegedUser) {
					query = "select AM_SERVERCMDACTION.ID,NAME,COMMAND,DIRTOEXECUTE,ABORTAFTER from AM_SERVERCMDACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam where AM_SERVERCMDACTION.ID =AM_ACTIONPROFILE.ID and AM_SERVERCMDACTION.COMMAND!='Restart The Service' and AM_SERVERCMDACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds)+" group by AM_SERVERCMDACTION.ID,NAME,COMMAND,DIRTOEXECUTE,ABORTAFTER order by AM_ACTIONPROFILE.NAME";
				}
				break;
			case 4:
				// The first branch finds the target through InetService by resource name and
				// leaves out JBOSS-server resources. The UNION branch finds it through
				// AM_ScriptArgs instead. The UNION also drops rows that both branches return.
				query= "select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME,AM_MBEANOPERATIONACTION.ARGSCOUNT "+
													"from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,InetService,AM_MBEANOPERATIONACTION "+
															"left join AM_ACTIONPROFILE ACTION "+
																"on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 "+
          					"where AM_ACTIONPROFILE.TYPE="+ actionType +" and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID "+
          						"and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID "+
          							"and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID "+
          								"and AM_ManagedObject.RESOURCENAME=InetService.NAME and AM_ManagedObject.TYPE not in ('JBOSS-server')";			
				query =query+" union "+
					"select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,AM_ManagedObject.RESOURCENAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME,AM_MBEANOPERATIONACTION.ARGSCOUNT "+
						"from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_ScriptArgs,AM_MBEANOPERATIONACTION "+
								"left join AM_ACTIONPROFILE ACTION "+
									"on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 "+
								  "where AM_ACTIONPROFILE.TYPE="+actionType+" and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID "+
								  	"and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID "+
								  	  "and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID "+
								  	    "and AM_ManagedObject.RESOURCEID=AM_ScriptArgs.RESOURCEID ";
                // Unlike the other cases, the privileged filter here is on
                // AM_ManagedObject.RESOURCEID, the monitored resource of the group, not on
                // AM_ATTRIBUTEACTIONMAPPER.
                if (isPrivilegedUser) {
                    query = "select DISTINCT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,InetService.TARGETNAME," +
                        "AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME," +
                        "AM_MBEANOPERATIONACTION.ARGSCOUNT " +
                        "from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,InetService,AM_MBEANOPERATIONACTION " +
                        "left join AM_ACTIONPROFILE ACTION " +
                        "on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 " +
                        "where AM_ACTIONPROFILE.TYPE=" + actionType + " and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID " +
                        "and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID " +
                        "and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID " +
                        "and AM_ManagedObject.RESOURCENAME=InetService.NAME and " +DBUtil.getCondition("AM_ManagedObject.RESOURCEID", resIds) +
                        " and AM_ManagedObject.TYPE not in ('JBOSS-server')";
					query =query+" union "+
						"select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,AM_ManagedObject.RESOURCENAME,"+
						"AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME," +
						"AM_MBEANOPERATIONACTION.ARGSCOUNT "+
							"from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_ScriptArgs,AM_MBEANOPERATIONACTION "+
									"left join AM_ACTIONPROFILE ACTION "+
										"on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 "+
									  "where AM_ACTIONPROFILE.TYPE="+actionType+" and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID "+
									  	"and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID "+
									  	  "and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID "+
									  	    "and AM_ManagedObject.RESOURCEID=AM_ScriptArgs.RESOURCEID " +
												"and "+DBUtil.getCondition("AM_ManagedObject.RESOURCEID", resIds);
				}
								
				break;
			// 1510 combines the v1, v2c and v3 trap actions into one query
			case 11: case 12: case 13: case 1510:
				// For 1510 the v1 query comes first and the v2c and v3 parts are appended with
				// UNION. For 11, 12 or 13 only that version's query is kept. The CASE column gives
				// 'v1', 'v2c' or 'v3' as the third column of every branch.
				if (actionType == 1510 ||  actionType == 11) {
					query="select AM_ACTIONPROFILE.ID,NAME,case TYPE when '11' then 'v1' END,DESTINATIONHOST,DESTINATIONPORT from AM_V1_TRAPACTION,AM_ACTIONPROFILE where AM_ACTIONPROFILE.ID=AM_V1_TRAPACTION.ID";
					  
					if(isPrivilegedUser){
						query= "select AM_ACTIONPROFILE.ID,NAME,case TYPE when '11' then 'v1' END,DESTINATIONHOST,DESTINATIONPORT from AM_V1_TRAPACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam "+
						      "where AM_ACTIONPROFILE.ID=AM_V1_TRAPACTION.ID and AM_V1_TRAPACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds)+
						      " group by name ,AM_ACTIONPROFILE.ID,type,DESTINATIONHOST ,DESTINATIONPORT";
					}
					
				}
				
				String snmpQuery = null;
				// For a lone 12, query is still null here. The ternary then takes snmpQuery alone,
				// so the null is never concatenated.
				if (actionType == 1510 || actionType == 12) {
					snmpQuery = "select AM_ACTIONPROFILE.ID,NAME,case TYPE when '12' then 'v2c' END,DESTINATIONHOST,DESTINATIONPORT from AM_V2_TRAPACTION,AM_ACTIONPROFILE where AM_ACTIONPROFILE.ID=AM_V2_TRAPACTION.ID";
					if(isPrivilegedUser){
						snmpQuery =  "select AM_ACTIONPROFILE.ID,NAME,case TYPE when '12' then 'v2c' END,DESTINATIONHOST,DESTINATIONPORT from AM_V2_TRAPACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam "+
					      "where AM_ACTIONPROFILE.ID=AM_V2_TRAPACTION.ID and AM_V2_TRAPACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds)+
					      " group by name ,AM_ACTIONPROFILE.ID,type,DESTINATIONHOST ,DESTINATIONPORT";
					}
					// The v1 block above must run before this line, because for 1510 the UNION
					// extends the text it built.
					query = (actionType == 1510) ? query + " union " + snmpQuery : snmpQuery;
				}
				// snmpQuery is reused for v3. This is only correct because the v2c text was
				// already merged into query on the line before.
				if (actionType == 1510 || actionType == 13) {
					snmpQuery = "select AM_ACTIONPROFILE.ID,NAME,case TYPE when '13' then 'v3' END,DESTINATIONHOST,DESTINATIONPORT from AM_V3_TRAPACTION,AM_ACTIONPROFILE where AM_ACTIONPROFILE.ID=AM_V3_TRAPACTION.ID";
			
					if(isPrivilegedUser){
						snmpQuery = "select AM_ACTIONPROFILE.ID,NAME,case TYPE when '13' then 'v3' END,DESTINATIONHOST,DESTINATIONPORT from AM_V3_TRAPACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam "+
						      "where AM_ACTIONPROFILE.ID=AM_V3_TRAPACTION.ID and AM_V3_TRAPACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds)+ 
						      " group by name ,AM_ACTIONPROFILE.ID,type,DESTINATIONHOST ,DESTINATIONPORT";
					}
					query = (actionType == 1510) ? query + " union " + snmpQuery : snmpQuery;
				}	
				
				break;
				case 21:
					query = "SELECT SA.ID, SA.USER_CHANNEL_NAME, SA.CHANNEL_ID FROM AM_SLACK_ACTION SA " +  "JOIN AM_ACTIONPROFILE AP ON SA.ID = AP.ID " + "WHERE AP.TYPE = 21" + " ORDER BY AP.NAME";
		
					if(isPrivilegedUser){
						query = "SELECT SA.ID, SA.USER_CHANNEL_NAME, SA.CHANNEL_ID FROM AM_SLACK_ACTION SA " +  "JOIN AM_ACTIONPROFILE AP ON SA.ID = AP.ID " + "JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = AP.ID "+"WHERE AP.TYPE = 21" + " AND "+DBUtil.getCondition("AAM.ID", resIds)+" ORDER BY AP.NAME";
					}
				break;
				
				case 30:
					query="SELECT A.ID AS ID, A.NAME AS ACTION_NAME, A.ENABLE AS ACTION_ENABLE, "
					+ "SP.FORMAT AS SIEM_FORMAT, TS.OPMINSTANCEID AS PROTOCOL, TS.SERVERURL AS DESTINATION_HOST, "
					+ "TS.OPMHOSTURL AS DESTINATION_PORT "
					+ "FROM AM_ACTIONPROFILE A "
					+ "JOIN NPSIEMMAPPING M ON M.PROFILEID = A.ID "
					+ "JOIN SIEMPROFILE SP ON SP.ID = M.SIEMPROFILEID "
					+ "JOIN TPISETTINGS TS ON TS.PRODUCTNAME = SP.TPINAME "
					+ "WHERE A.TYPE = 30"
					+ " ORDER BY A.NAME";
					if(isPrivilegedUser){
						query = "SELECT A.ID AS ACTION_ID, A.NAME AS ACTION_NAME, A.ENABLE AS ACTION_ENABLE, "
						+ "SP.FORMAT AS SIEM_FORMAT, TS.OPMINSTANCEID AS PROTOCOL, TS.SERVERURL AS DESTINATION_HOST, "
						+ "TS.OPMHOSTURL AS DESTINATION_PORT "
						+ "FROM AM_ACTIONPROFILE A "
						+ "JOIN NPSIEMMAPPING M ON M.PROFILEID = A.ID "
						+ "JOIN SIEMPROFILE SP ON SP.ID = M.SIEMPROFILEID "
						+ "JOIN TPISETTINGS TS ON TS.PRODUCTNAME = SP.TPINAME "
						+ "JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = A.ID "
						+ "WHERE A.TYPE = 30" + " AND " +DBUtil.getCondition("AAM.ID", resIds)
						+ " ORDER BY A.NAME";
					}
				break;
				case 31:
					query="SELECT A.ID AS ID, A.NAME AS ACTION_NAME, A.ENABLE AS ACTION_ENABLE, "
					+ "SP.FORMAT AS SIEM_FORMAT, TS.OPMINSTANCEID AS PROTOCOL, TS.SERVERURL AS DESTINATION_HOST, "
					+ "TS.OPMHOSTURL AS DESTINATION_PORT "
					+ "FROM AM_ACTIONPROFILE A "
					+ "INNER JOIN NPSIEMMAPPING M ON M.PROFILEID = A.ID "
					+ "INNER JOIN SIEMPROFILE SP ON SP.ID = M.SIEMPROFILEID "
					+ "INNER JOIN TPISETTINGS TS ON TS.PRODUCTNAME = SP.TPINAME "
					+ "WHERE A.TYPE = 31"
					+ " ORDER BY A.NAME";
					if(isPrivilegedUser){
						query = "SELECT A.ID AS ACTION_ID, A.NAME AS ACTION_NAME, A.ENABLE AS ACTION_ENABLE, "
						+ "SP.FORMAT AS SIEM_FORMAT, TS.OPMINSTANCEID AS PROTOCOL, TS.SERVERURL AS DESTINATION_HOST, "
						+ "TS.OPMHOSTURL AS DESTINATION_PORT "
						+ "FROM AM_ACTIONPROFILE A "
						+ "INNER JOIN NPSIEMMAPPING M ON M.PROFILEID = A.ID "
						+ "INNER JOIN SIEMPROFILE SP ON SP.ID = M.SIEMPROFILEID "
						+ "INNER JOIN TPISETTINGS TS ON TS.PRODUCTNAME = SP.TPINAME "
						+ "INNER JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = A.ID "
						+ "WHERE A.TYPE = 31" + " AND "+DBUtil.getCondition("AAM.ID", resIds)
						+ " ORDER BY A.NAME";
					}
				break;
				case 501:
					query="SELECT AM_RESTAPI_ACTION.ID, AM_ACTIONPROFILE.NAME, URL, TIMEOUT," +
							" SUCCESS_ACTION.NAME AS SUCCESS_EMAILACTION_NAME, ERROR_ACTION.NAME AS" +
							" ERROR_EMAILACTION_NAME FROM AM_RESTAPI_ACTION LEFT JOIN AM_ACTIONPROFILE AS SUCCESS_ACTION ON AM_RESTAPI_ACTION.SUCCESS_EMAIL_ACTION_ID=SUCCESS_ACTION.ID" +
							" LEFT JOIN AM_ACTIONPROFILE AS ERROR_ACTION ON AM_RESTAPI_ACTION.ERROR_EMAIL_ACTION_ID=ERROR_ACTION.ID LEFT JOIN AM_ACTIONPROFILE ON AM_ACTIONPROFILE.ID=AM_RESTAPI_ACTION.ID" ;
					
					 if (isPrivilegedUser) {
					 // The base query has no WHERE clause, so the privileged filter opens one
					 // here. Any condition added to the base query later would have to make this
					 // an AND.
					 query += " WHERE (AM_RESTAPI_ACTION.ID in (SELECT DISTINCT ACTIONID FROM AM_ATTRIBUTEACTIONMAPPER AAM,AM_ACTIONPROFILE PROF WHERE "
							+ DBUtil.getCondition("AAM.ID", resIds)+ " and PROF.ID=AAM.ACTIONID))";	
					}
					break;
					case 1570:
						query="select  AM_JREACTIONS.ID,THREADDUMP.NAME, AM_JREACTIONS.TYPE,ACTION.NAME as ENAME, AM_EMAILACTION.FROMADDRESS, AM_EMAILACTION.TOADDRESS,THREADDUMP.TYPE as ATYPE  from  AM_JREACTIONS left join AM_ACTIONPROFILE as THREADDUMP on AM_JREACTIONS.ID=THREADDUMP.ID  left join AM_ACTIONPROFILE as ACTION on AM_JREACTIONS.EMAIL_ACTION_ID=ACTION.ID left join AM_EMAILACTION on AM_EMAILACTION.ID=AM_JREACTIONS.EMAIL_ACTION_ID";
						if(isPrivilegedUser){
							// The resource condition is attached to the last inner join's ON
							// clause. With inner joins this filters rows the same way a WHERE
							// clause would.
							query = "select distinct AM_JREACTIONS.ID,prof.NAME,AM_JREACTIONS.TYPE,ACTION.NAME as ENAME,ACTION.ID as EMAILID," +
									"prof.TYPE as ATYPE from  AM_JREACTIONS "+
										" join AM_ATTRIBUTEACTIONMAPPER aam on AM_JREACTIONS.ID=aam.actionid  "+									
										 "join AM_ACTIONPROFILE as prof on aam.actionid=prof.ID "+
										"join AM_ACTIONPROFILE as ACTION on AM_JREACTIONS.EMAIL_ACTION_ID=ACTION.ID "+
										 "join AM_EMAILACTION on AM_EMAILACTION.ID=AM_JREACTIONS.EMAIL_ACTION_ID "+
										"and "+ DBUtil.getCondition("aam.ID", resIds);
						}
						break;
				case 10:
						query="select AM_QUERYACTIONS.ID,QUERYPROFILE.NAME,AM_QUERYACTIONS.QUERY,ACTION.NAME, AM_EMAILACTION.FROMADDRESS, AM_EMAILACTION.TOADDRESS,QUERYPROFILE.TYPE as TYPE " +
							"from AM_QUERYACTIONS left join AM_ACTIONPROFILE  as QUERYPROFILE  on AM_QUERYACTIONS.ID =QUERYPROFILE.ID " +
							"left join AM_ACTIONPROFILE as ACTION on  AM_QUERYACTIONS.EMAIL_ACTION_ID =ACTION.ID  " +
							"left join AM_EMAILACTION on AM_EMAILACTION.ID=AM_QUERYACTIONS.EMAIL_ACTION_ID ";
						
						if(isPrivilegedUser){
							query="select AM_QUERYACTIONS.ID,QUERYPROFILE.NAME,AM_QUERYACTIONS.QUERY,ACTION.NAME, AM_EMAILACTION.FROMADDRESS, AM_EMAILACTION.TOADDRESS,QUERYPROFILE.TYPE as TYPE " +
								"from AM_QUERYACTIONS left join AM_ACTIONPROFILE  as QUERYPROFILE  on AM_QUERYACTIONS.ID =QUERYPROFILE.ID " +
								"left join AM_ACTIONPROFILE as ACTION on  AM_QUERYACTIONS.EMAIL_ACTION_ID =ACTION.ID  " +
								"left join AM_EMAILACTION on AM_EMAILACTION.ID=AM_QUERYACTIONS.EMAIL_ACTION_ID ";
						}
						
						break;
			case 36:
						query = "SELECT MT.ID, AP.NAME, MT.TEAM_NAME, MT.CHANNEL_NAME FROM AM_MSTEAMS_ACTION MT "
								+ "JOIN AM_ACTIONPROFILE AP ON MT.ID = AP.ID "
								+ "WHERE AP.TYPE = 36"
								+ " ORDER BY AP.NAME";
						
						if(isPrivilegedUser) {
							query = "SELECT MT.ID, AP.NAME, MT.TEAM_NAME, MT.CHANNEL_NAME FROM AM_MSTEAMS_ACTION MT "
								+ "JOIN AM_ACTIONPROFILE AP ON MT.ID = AP.ID "
								+ "JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = AP.ID "
								+ "WHERE AP.TYPE = 36" + " AND " + DBUtil.getCondition("AAM.ID", resIds)
								+ " ORDER BY AP.NAME";
							
						}
					break;
			case 37:
						query = "SELECT AN.ID, AP.NAME, AN.PLAYBOOK_PATH, AN.ARGUMENTS FROM AM_ANSIBLE_ACTION AN " +
						 "JOIN AM_ACTIONPROFILE AP ON AN.ID = AP.ID " +
						 "WHERE AP.TYPE = 37" +
						 " ORDER BY AP.NAME";
												
						if(isPrivilegedUser) {
							query = "SELECT AN.ID, AP.NAME, AN.PLAYBOOK_PATH, AN.ARGUMENTS FROM AM_ANSIBLE_ACTION AN " +
							 "JOIN AM_ACTIONPROFILE AP ON AN.ID = AP.ID " +
							 "JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = AP.ID " +
							 "WHERE AP.TYPE = 37" + " AND " +
							 DBUtil.getCondition("AAM.ID", resIds) +
							 " ORDER BY AP.NAME";
						}
					break;
			case 29:
					// helpdesk products are listed with the ticketing actions instead
					String citHelpDeskExclusion = " AND NOT EXISTS (SELECT 1 FROM TPISettings CITTS WHERE CITTS.PRODUCTNAME = CITEMPLATE.TEMPLATENAME AND CITTS.PRODUCTNAME" + DBQueryUtil.getInPreparedStmt(CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS.size()) + ")";
					query = "SELECT AM_ACTIONPROFILE.ID, "
							+ "CITEMPLATE.TEMPLATEID, "
							+ "CITEMPLATE.TEMPLATENAME, "
							+ "CITEMPLATE.TEMPLATEDESCRIPTION, "
							+ "WEBHOOKSETTINGS.URL, "
							+ "CITEMPLATE.TEMPLATETYPE, "
							+ "CITEMPLATE.EXPRESSION "
							+ "FROM CITEMPLATE "
							+ "JOIN CITEMPLATEVSACTIONPROFILEMAPPING ON CITEMPLATE.TEMPLATEID = CITEMPLATEVSACTIONPROFILEMAPPING.TEMPLATEID "
							+ "JOIN AM_ACTIONPROFILE ON AM_ACTIONPROFILE.ID = CITEMPLATEVSACTIONPROFILEMAPPING.TRIGGERINGPROFILEID "
							+ "JOIN WEBHOOKSETTINGS ON WEBHOOKSETTINGS.ID = CITEMPLATE.ADDWEBHOOKID "
							+ "WHERE AM_ACTIONPROFILE.TYPE = 29" + citHelpDeskExclusion
							+ " ORDER BY AM_ACTIONPROFILE.NAME";

					if (isPrivilegedUser) {
						query = "SELECT AM_ACTIONPROFILE.ID, "
							+ "CITEMPLATE.TEMPLATEID, "
							+ "CITEMPLATE.TEMPLATENAME, "
							+ "CITEMPLATE.TEMPLATEDESCRIPTION, "
							+ "WEBHOOKSETTINGS.URL, "
							+ "CITEMPLATE.TEMPLATETYPE, "
							+ "CITEMPLATE.EXPRESSION "
							+ "FROM CITEMPLATE "
							+ "JOIN CITEMPLATEVSACTIONPROFILEMAPPING ON CITEMPLATE.TEMPLATEID = CITEMPLATEVSACTIONPROFILEMAPPING.TEMPLATEID "
							+ "JOIN AM_ACTIONPROFILE ON AM_ACTIONPROFILE.ID = CITEMPLATEVSACTIONPROFILEMAPPING.TRIGGERINGPROFILEID "
							+ "JOIN WEBHOOKSETTINGS ON WEBHOOKSETTINGS.ID = CITEMPLATE.ADDWEBHOOKID "
							+ "JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = AM_ACTIONPROFILE.ID "
							+ "WHERE AM_ACTIONPROFILE.TYPE = 29" + citHelpDeskExclusion + " AND " +DBUtil.getCondition("AAM.ID", resIds)
							+ " ORDER BY AM_ACTIONPROFILE.NAME";
					}
				break;
			case 1590:
						// The helpdesk integration rows are appended with UNION ALL below, so
						// ticketing rows and custom integration rows are both kept, without
						// duplicate removal.
						query = "select AM_EMAILACTION.ID,NAME,CATEGORY, PRIORITY, TECHNICIAN, SUBJECT from AM_EMAILACTION,AM_ACTIONPROFILE,AM_SDESK_TICKET_DETAILS where AM_EMAILACTION.ID =AM_ACTIONPROFILE.ID and AM_SDESK_TICKET_DETAILS.ID=AM_ACTIONPROFILE.ID and AM_ACTIONPROFILE.TYPE in (6,17,19,28)";
						// This stays empty for other users, so every type 29 helpdesk template
						// action is listed for them.
						String citTktScopeCond = "";

						if(isPrivilegedUser) {
							query = "select AM_EMAILACTION.ID,NAME,CATEGORY, PRIORITY, TECHNICIAN, SUBJECT from AM_EMAILACTION,AM_ACTIONPROFILE,AM_SDESK_TICKET_DETAILS,AM_ATTRIBUTEACTIONMAPPER aam where AM_EMAILACTION.ID =AM_ACTIONPROFILE.ID and AM_SDESK_TICKET_DETAILS.ID=AM_ACTIONPROFILE.ID and AM_ACTIONPROFILE.TYPE in (6,17) and AM_EMAILACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds) + " group by AM_EMAILACTION.ID,NAME,CATEGORY, PRIORITY, TECHNICIAN, SUBJECT";
							citTktScopeCond = " and citprof.ID in (select aamcit.ACTIONID from AM_ATTRIBUTEACTIONMAPPER aamcit where " + DBUtil.getCondition("aamcit.ID", resIds) + ")";
						}

						// helpdesk custom integration template actions are listed alongside the ticketing actions
						query += " union all "
								+ "select citprof.ID,"
								+ "citprof.NAME,"
								+ "cast(null as varchar(255)),"
								+ "cast(null as varchar(255)),"
								+ "cast(null as varchar(255)),"
								+ "(select min(citfld.FIELDVALUE) from TPICustomFields citfld where citfld.PROFILEID = citprof.ID and citfld.FIELDKEY = 'default_subject') "
								+ "from AM_ACTIONPROFILE citprof "
								+ "join CITemplateVsActionProfileMapping citmap on citmap.TRIGGERINGPROFILEID = citprof.ID "
								+ "join CITemplate cittmpl on cittmpl.TEMPLATEID = citmap.TEMPLATEID "
								+ "join TPISettings citts on citts.PRODUCTNAME = cittmpl.TEMPLATENAME "
								+ "and cittmpl.TEMPLATENAME" + DBQueryUtil.getInPreparedStmt(CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS.size())
								+ " where citprof.TYPE = 29" + citTktScopeCond
								+ " order by NAME";
				break;
			// to get the Data of JREACTIONS
			default :
				// The privileged query appends " AND " directly after this condition, so the text
				// it returns must already open the WHERE clause.
				String actionTypeCond = getActionTypeCond(actionType, "ACTION.TYPE");
				// DISTINCT removes duplicate rows that the joins could otherwise produce for one
				// action.
				query = "SELECT DISTINCT JA.ID, ACTION.NAME, JA.DELAY, JA.COUNT, JA.TYPE  FROM AM_JREACTIONS JA JOIN AM_ACTIONPROFILE ACTION ON JA.ID = ACTION.ID " + actionTypeCond + " ORDER BY ACTION.NAME";
                if(isPrivilegedUser) {
                    query = "SELECT DISTINCT JA.ID, ACTION.NAME, JA.DELAY, JA.COUNT, JA.TYPE  FROM AM_JREACTIONS JA JOIN AM_ACTIONPROFILE ACTION ON JA.ID = ACTION.ID JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = ACTION.ID " + actionTypeCond + " AND "+DBUtil.getCondition("AAM.ID", resIds) + " ORDER BY ACTION.NAME";
                }
				break;
		}

		return query;

	}
}
