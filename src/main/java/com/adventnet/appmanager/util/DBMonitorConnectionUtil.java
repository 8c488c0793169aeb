/*
 * Turns raw database-monitor output into text for users. It maps MySQL connection error strings to
 * a localized message and an availability flag, and it gathers query rows for PostgreSQL, Kingbase
 * and Oracle alerts so they can be shown as HTML tables. addToAttributeDetails files each
 * pipe-delimited row into one of six instance maps, chosen by monitor type and severity and keyed
 * by "resourceId_attributeId". getDebugInfoLinkMessage later reads the map for the event's STATUS,
 * renders the rows through generateHtmlMessage and passes the table to GenURLForHTML. Rows must
 * therefore be added to the same instance before the link message is requested.
 */
package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The static lists are attribute-ID sets that pick a table layout. The instance maps hold
 * collected rows, so the same instance is passed into both the adding method and the reading
 * method.
 */
public class DBMonitorConnectionUtil {

    /**
     * A PostgreSQL attribute in this list selects the TopQueryByCPU layout; any other PostgreSQL
     * attribute falls to LongRunningQuery in getDebugInfoLinkMessage.
     */
    public static List<Integer> postgresTopQueryByCPUAttributeList=Arrays.asList(9304,9305,9306);
    public static List<Integer> postgresLongRunningQueryAttributeList=Arrays.asList(9355);
    /**
     * Critical-severity PostgreSQL rows keyed by "resourceId_attributeId". Each value keeps the
     * raw pipe-delimited lines in arrival order, including duplicates.
     */
    public HashMap<String,List<String>> postgresCriticalAttributeDetails=new HashMap<>();
    /**
     * Warning-severity counterpart of the critical map above, filled and read with the same key
     * format.
     */
    public HashMap<String,List<String>> postgresWarningAttributeDetails=new HashMap<>();
    /**
     * Kingbase counterpart of the PostgreSQL top-query list; other Kingbase attributes get the
     * LongRunningQuery layout.
     */
    public static List<Integer> kingbaseTopQueryByCPUAttributeList=Arrays.asList(8473,8474,8475);
    public static List<Integer> kingbaseLongRunningQueryAttributeList=Arrays.asList(8429);
    public HashMap<String,List<String>> kingbaseCriticalAttributeDetails=new HashMap<>();
    public HashMap<String,List<String>> kingbaseWarningAttributeDetails=new HashMap<>();
    /**
     * An Oracle attribute in this list gets the ActiveLongRunningQuery table name; every other
     * Oracle attribute is labelled InActiveLongRunningQuery.
     */
    public static List<Integer> oracleActiveQueryAttributeList=Arrays.asList(75588);
    public static List<Integer> oracleInActiveQueryAttributeList=Arrays.asList(75596);
    public HashMap<String,List<String>> oracleCriticalAttributeDetails=new HashMap<>();
    public HashMap<String,List<String>> oracleWarningAttributeDetails=new HashMap<>();

    /**
     * Tests the error text against known substrings in a fixed order, and the first match wins.
     * The result holds errorMessage only when some branch matched, and availabilityStatus "1" for
     * every branch except the communications-failure and socket branches. Unmatched text returns
     * empty Properties, and a null error throws from indexOf.
     */
    public static Properties getMySQLErrorProps(String error) {
		String errMsg=null;
        Properties errorProps=new Properties();
		if (error.indexOf("NoRouteToHostException")!=-1) {
			errorProps.put("availabilityStatus", "1");
        	errMsg=FormatUtil.getString("am.webclient.mysql.serverdown.message");
		} else if (error.indexOf("ConnectException")!=-1) {
			errorProps.put("availabilityStatus", "1");
        	errMsg=FormatUtil.getString("am.error.mysqlserver.down");
		} else if (error.indexOf("Unknown database")!=-1) {
			errorProps.put("availabilityStatus", "1");
			errMsg=FormatUtil.getString("am.mysql.databasename.wrong");
		}else if (error.indexOf("Host")!=-1 && error.indexOf("not allowed to")!=-1) {
			errorProps.put("availabilityStatus", "1");
			errorProps.put("helpLink", FormatUtil.getString("am.webclient.mysql.host.notallowed.error.message"));
			errMsg=FormatUtil.getString("am.mysql.notaccessible");
		}else if (error.indexOf(FormatUtil.getString("am.webclient.mysql.err.unknown.character.set")) != -1 ||  
                            	error.indexOf(FormatUtil.getString("am.webclient.mysql.err.invalid.auth")) != -1) {
			// The patterns for this branch are themselves looked up through FormatUtil, so what
			// gets matched depends on the resource bundle entries, not on literals in the code.
			errorProps.put("availabilityStatus", "1");
			errMsg=FormatUtil.getString("Unable to connect to Mysql.")+ FormatUtil.getString("am.webclient.mysql.upgrade.connector.error.message");
		} else if ((error.indexOf("Communications link failure") != -1 && 
					error.indexOf("The last packet sent successfully to the server") != -1) 
                        		|| error.indexOf("Socket fail to connect to host:address") != -1) {
			// No availabilityStatus is set here, so callers get only the message for this case.
			errMsg=FormatUtil.getString("am.webclient.mysql.invalid.details") + ". " + FormatUtil.getString("am.webclient.mysql.connection.error.message");
		} else if(error.indexOf(FormatUtil.getString("am.webclient.mysql.err.javax.net.ssl.exception")) != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg= FormatUtil.getString("Unable to connect to Mysql.") + FormatUtil.getString("am.webclient.mysql.upgrade.connector.error.message");
		} else if(error.indexOf("Client does not support authentication protocol requested by server; consider upgrading MySQL client") != -1){
			errorProps.put("availabilityStatus", "1");
			errMsg= FormatUtil.getString("Unable to connect to Mysql.") + FormatUtil.getString("am.webclient.mysql.upgrade.client.error.message");
		} else if(error.indexOf(FormatUtil.getString("am.webclient.mysql.err.insecure.connection.prohibited")) != -1){
			errorProps.put("availabilityStatus", "1");
			errMsg= FormatUtil.getString("Unable to connect to Mysql.") + FormatUtil.getString("am.webclient.mysql.ssl.client.error.message");
		} else if( error.indexOf(FormatUtil.getString("am.webclient.mysql.err.ssl.not.supported.server"))!= -1){
			errorProps.put("availabilityStatus", "1");
			errMsg= FormatUtil.getString("Unable to connect to Mysql.") + FormatUtil.getString("am.webclient.mysql.ssl.connection.error.message");
		} else if(error.indexOf(FormatUtil.getString("am.webclient.mysql.err.notload.trustJKS.store"))!= -1){
			errorProps.put("availabilityStatus", "1");
			// helpLink carries extra guidance text alongside the message, as in the
			// host-not-allowed branch.
			errorProps.put("helpLink", FormatUtil.getString("am.webclient.mysql.import.ssl.certificates.text"));
			// The truststore path is appended so the message names where certificates are
			// expected.
			errMsg= FormatUtil.getString("am.webclient.mysql.import.ssl.certificates.message") +" "+Constants.APM_TRUSTSTORE_PATH;
		} else if(error.indexOf("unable to find valid certification path to requested target")!=-1){
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("am.webclient.mariadb.import.ssl.certificates.message");
		} else if(error.indexOf("Access denied for user")!=-1){
			errorProps.put("availabilityStatus", "1");
			errMsg = "The MySQL Server is not accessible from the Applications Manager Server host."+FormatUtil.getString("am.webclient.mysql.host.notallowed.error.message");
		} else if (error.indexOf("Socket fail to connect to host:address") != -1) {
			errMsg = FormatUtil.getString("am.webclient.mysql.invalid.details");
		} else if(error.indexOf("org.gjt.mm.mysql.Driver") != -1 || (error.indexOf("com.mysql.cj.jdbc.Driver") != -1)){
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("am.webclient.hostdiscovery.mysql.addmonitor.classpath.error");
		} else if(error.indexOf("flush-hosts")!=-1){
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("am.webclient.hostdiscovery.mysql.addmonitor.flushhosts.error");
		}
        // The raw error is HTML-encoded before being appended under the localized heading, because
        // the message is shown as HTML.
        if(errMsg != null) {
            errorProps.put("errorMessage", errMsg + " <br>" + FormatUtil.getString("Error Message") + ":<br> " + AMSecurityUtil.encodeHTML(error));
        }
        return errorProps;
    }

    /**
     * Builds only table rows, with no table tag: a title row and a header row when the list is
     * non-empty, then one row per line. Each line is split on "|" and specific field indexes are
     * placed per layout. An empty list returns an empty buffer, and a null list throws at isEmpty.
     */
    public static StringBuffer generateHtmlMessage(List<String> list,int attributeID,String tableName) {
    	StringBuffer htmlMessage = new StringBuffer();
    	if(!list.isEmpty()) {
    		htmlMessage.append("<tr>");
			// The TopQueryByCPU header has five columns while its title spans eight.
			if("TopQueryByCPU".equals(tableName)) {
				htmlMessage.append("<td colspan='8' class='title-css'>").append(FormatUtil.getString("am.webclient.topquerybycpu.fromVersion9o5.text")).append("</td>");
				htmlMessage.append("</tr>");
				htmlMessage.append("<tr>");
				htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("Database Name")).append("</td>");
				htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.mssql.costlyquerybycpu.totalcpu")).append("</td>");
				htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.postgres.performance.maxcputimeinms.text")).append("</td>");
				htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.mssql.costlyquerybycpu.averagecpu")).append("</td>");
				htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.postgres.session.displayname.query")).append("</td>");
			} else if("LongRunningQuery".equals(tableName)) {
				htmlMessage.append("<td colspan='8' class='title-css'>").append(FormatUtil.getString("am.webclient.OPM.LRQDetails.text")).append("</td>");
				htmlMessage.append("</tr>");
				htmlMessage.append("<tr>");
				htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("Database Name")).append("</td>");
				htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("Username")).append("</td>");
				htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.postgres.performance.runtimeinmin.text")).append("</td>");
				htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.postgres.session.displayname.query")).append("</td>");
				htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.OPM.procid.text")).append("</td>");
			} else {
				// Any tableName other than the two above, including ActiveLongRunningQuery or an
				// empty name, uses the nine-column Oracle layout. Only InActiveLongRunningQuery
				// switches the heading.
				String Header=FormatUtil.getString("am.webclient.oracle.performance.activelongquery.Heading");
				if("InActiveLongRunningQuery".equals(tableName)) {
					Header = FormatUtil.getString("am.webclient.oracle.performance.inactivelongquery.Heading");
				}
				htmlMessage.append("<td colspan='9' class='title-css'>").append(Header).append("</td>");
				htmlMessage.append("</tr>");
				htmlMessage.append("<tr>");
				htmlMessage.append("<td width='7%' class='process-util'>").append(FormatUtil.getString("webclient.topo.sessionId")).append("</td>");
				htmlMessage.append("<td width='9%' class='process-util'>").append(FormatUtil.getString("am.webclient.oracle.performance.queryexecutionplan.sqlid")).append("</td>");
				htmlMessage.append("<td width='7%' class='process-util'>").append(FormatUtil.getString("Serial Number")).append("</td>");
				htmlMessage.append("<td width='10%' class='process-util'>").append(FormatUtil.getString("am.webclient.common.startTime")).append("</td>");
				htmlMessage.append("<td width='7%' class='process-util'>").append(FormatUtil.getString("am.webclient.oracle.elapsedtime")).append("(min)").append("</td>");
				htmlMessage.append("<td width='10%' class='process-util'>").append(FormatUtil.getString("am.webclient.OPM.username.text")).append("</td>");
				htmlMessage.append("<td width='10%' class='process-util'>").append(FormatUtil.getString("am.webclient.oracle.pgaPerProcess.column.program.heading")).append("</td>");
				htmlMessage.append("<td width='10%' class='process-util'>").append(FormatUtil.getString("am.sap.module.name")).append("</td>");
				htmlMessage.append("<td width='30%' class='process-util'>").append(FormatUtil.getString("am.webclient.OPM.query.text")).append("</td>");
			}
			htmlMessage.append("</tr>");
    	}
            // The loop sits outside the isEmpty check, but an empty list runs zero times, so no
            // data rows are added.
            for(String line : list) {
            	// split takes a regex, hence the escaped pipe, and it drops trailing empty fields.
            	// Each line must yield at least 6 fields for TopQueryByCPU, 5 for LongRunningQuery
            	// and 9 for the Oracle layout, or an index below throws.
            	String[] columnValue = line.split("\\|");
            	// restore pipe characters that were escaped inside column values
            	for (int k=0; k<columnValue.length; k++) {
                            // The marker is replaced only after splitting, so pipes inside a value
                            // do not create extra columns.
                            columnValue[k] = columnValue[k].replace("$!##pIpESymbol##$", "|");
            	}
            	htmlMessage.append("<tr>");
            	if("TopQueryByCPU".equals(tableName)) {
					// Field 0 is skipped, and fields 1 to 5 follow the header order from database
					// name to query.
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[1])+ "</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[2]) +"</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[3]) +"</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[4]) +"</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[5]) +"</td>");
				} else if("LongRunningQuery".equals(tableName)) {
					// Fields are reordered to match the headers (database, user, runtime, query,
					// process id). For example, "12|345|db|usr|select 1" renders as db, usr, 12,
					// select 1, 345.
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[2])+ "</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[3]) +"</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[0]) +"</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[4]) +"</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[1]) +"</td>");
				} else {
					// The Oracle order is fields 0, 1 and 2, then 7 and 8 under start time and
					// elapsed minutes, then 3 to 6 for user, program, module and query.
					htmlMessage.append("<td width='7%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[0])+ "</td>");
					htmlMessage.append("<td width='9%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[1]) +"</td>");
					htmlMessage.append("<td width='7%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[2]) +"</td>");
					htmlMessage.append("<td width='10%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[7]) +"</td>");
					htmlMessage.append("<td width='7%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[8]) +"</td>");
					htmlMessage.append("<td width='10%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[3]) +"</td>");
					htmlMessage.append("<td width='10%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[4]) +"</td>");
					htmlMessage.append("<td width='10%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[5]) +"</td>");
					htmlMessage.append("<td width='30%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[6]) +"</td>");
				}
        		htmlMessage.append("</tr>");
            }
    	return htmlMessage;
    }

    /**
     * Derives table and display names from monitorType, and only for a new event builds the HTML
     * table from the rows stored under the event's severity. It returns an empty string when
     * isNewEvent is false or when anything in the try block throws.
     */
    public static String getDebugInfoLinkMessage(int attId, int resourceid,String monitorType,Properties severityProps,DBMonitorConnectionUtil dbMonitorConnectionUtil,boolean isNewEvent) {
    	String queryAttachDebugLinkMessage = "";
		String tableName = "";
		StringBuffer htmlMessage = new StringBuffer();
		String monTypeDisplayName = "";
		try {
			// An unrecognized monitorType leaves both names empty. The rows then come from the
			// Oracle maps, and generateHtmlMessage falls to the Oracle layout.
			if("PostgreSQL".equals(monitorType)) {
				tableName = postgresTopQueryByCPUAttributeList.contains(attId)?"TopQueryByCPU":"LongRunningQuery";
				monTypeDisplayName = "PostgresMonitor";
			} else if("Kingbase".equals(monitorType)) {
				tableName = kingbaseTopQueryByCPUAttributeList.contains(attId)?"TopQueryByCPU":"LongRunningQuery";
				monTypeDisplayName = "KingbaseMonitor";
			} else if("ORACLE-DB-server".equals(monitorType)) {
				tableName = oracleActiveQueryAttributeList.contains(attId)?"ActiveLongRunningQuery":"InActiveLongRunningQuery";
				monTypeDisplayName = "OracleMonitor";
			}
			if(isNewEvent) {
		        List<String> outputRows = null;
		        // This key must match the format used by addToAttributeDetails; resource 1001 with
		        // attribute 9304 gives "1001_9304".
		        String entityId=resourceid+"_"+attId;
		        if("CRITICAL".equals(severityProps.getProperty("STATUS"))){
		        	if("PostgreSQL".equals(monitorType)) {
		        		outputRows=dbMonitorConnectionUtil.postgresCriticalAttributeDetails.get(entityId);
		        	} else if("Kingbase".equals(monitorType)) {
			        	outputRows=dbMonitorConnectionUtil.kingbaseCriticalAttributeDetails.get(entityId);
			        } else {
			        	outputRows=dbMonitorConnectionUtil.oracleCriticalAttributeDetails.get(entityId);
			        } 	
                } else if("WARNING".equals(severityProps.getProperty("STATUS"))){
                	if("PostgreSQL".equals(monitorType)) {
			        	outputRows=dbMonitorConnectionUtil.postgresWarningAttributeDetails.get(entityId);
			        } else if("Kingbase".equals(monitorType)) {
			        	outputRows=dbMonitorConnectionUtil.kingbaseWarningAttributeDetails.get(entityId);
			        } else {
			        	outputRows=dbMonitorConnectionUtil.oracleWarningAttributeDetails.get(entityId);
			        }
                }
                // When STATUS is neither CRITICAL nor WARNING, or no rows were stored under the
                // key, outputRows is null, so generateHtmlMessage throws and the catch below
                // leaves the result empty.
                htmlMessage = generateHtmlMessage(outputRows,attId,tableName);
                // The last argument joins the table name with the localized display name of the
                // attribute.
                queryAttachDebugLinkMessage = GenURLForHTML.genURLForDBMonitors(htmlMessage, String.valueOf(resourceid), monTypeDisplayName, tableName , tableName+"_"+FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(attId)));
			}
		} catch(Exception e) {
			// The assignment above is the last step in the try block, so any failure returns the
			// empty string after printing the trace.
			e.printStackTrace();
		}
        return queryAttachDebugLinkMessage;
    }

    /**
     * Appends one raw line to the map chosen by monitor type and status and returns the same
     * instance for chaining. A status other than CRITICAL or WARNING leaves targetMap null, and
     * the line is dropped.
     */
    public static DBMonitorConnectionUtil addToAttributeDetails(int attributeId,int resourceId,String monitorType,String status,String line,DBMonitorConnectionUtil dbMonitorConnectionUtil) {
        Map<String, List<String>> targetMap = null;
		try {
			String entityId = resourceId + "_" + attributeId;
			if ("PostgreSQL".equals(monitorType)) {
				if ("CRITICAL".equals(status)) {
					targetMap = dbMonitorConnectionUtil.postgresCriticalAttributeDetails;
				} else if ("WARNING".equals(status)) {
					targetMap = dbMonitorConnectionUtil.postgresWarningAttributeDetails;
				}
			} else if ("Kingbase".equals(monitorType)) {
				if ("CRITICAL".equals(status)) {
					targetMap = dbMonitorConnectionUtil.kingbaseCriticalAttributeDetails;
				} else if ("WARNING".equals(status)) {
					targetMap = dbMonitorConnectionUtil.kingbaseWarningAttributeDetails;
				}
			} else {
				if ("CRITICAL".equals(status)) {
					targetMap = dbMonitorConnectionUtil.oracleCriticalAttributeDetails;
				} else if ("WARNING".equals(status)) {
					targetMap = dbMonitorConnectionUtil.oracleWarningAttributeDetails;
				}
			}
			if (targetMap != null) {
				// computeIfAbsent creates the list on the first row for a key. Later rows,
				// duplicates included, are appended in order.
				targetMap.computeIfAbsent(entityId, k -> new ArrayList<>()).add(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dbMonitorConnectionUtil;
    }


}
