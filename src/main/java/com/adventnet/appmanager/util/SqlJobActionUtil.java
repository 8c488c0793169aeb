/*
 * Reads the stored setup of a SQL job action and renders its result mail. Job names and three
 * kinds of MSSQL server sets are read from the database: all servers the request may see, servers
 * associated with the action, or servers under monitor groups associated with it. The type code
 * passed to getSelectedResources picks the set. getServerDetails climbs the parent-child mapping
 * through getParentResourceDetails until it reaches an MSSQL-DB-server ancestor. buildHtml fills
 * an HTML template and matches each result's resource id against the resource map. Exceptions are
 * printed and swallowed, so callers get 0, null, a partial list or a partly built string instead.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility methods for SQL job actions: selected jobs, selected resources and the result mail.
 *
 */
public class SqlJobActionUtil {

	/**
	 * Sends a test mail regarding the SQL Job action
	 * @param actionId
	 * @return 1 if the mail was sent, otherwise 0
	 */
	public static int sendTestMail(int actionId){
		// The result map from JDK15Util.sendThreadDumpMail counts as sent only when its "success"
		// entry is the string "true"; a missing entry, any other value or any exception gives 0.
		boolean success = false;
		try {
			HashMap result = JDK15Util.sendThreadDumpMail(actionId);
			String mailsent = (String)result.get("success");
			if(mailsent != null && mailsent.equals("true")){
				success = true;
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		if(success){
			return 1;
		}
		else{
			return 0;
		}
	}

	/**
	 * This method is used to get the list of selected jobs as per action_id
	 * @param actionId
	 * @return List of jobs
	 */
	public static List<String> getSelectedJobList(String actionId) {
		// Integer.parseInt is outside any try, so a non-numeric id such as "7a" throws
		// NumberFormatException to the caller instead of returning an empty list.
		int id = Integer.parseInt(actionId);
		List<String> joblist = getSelectedJobList(id);
		return joblist;
	}

	/**
	 * This method is used to get the list of selected jobs as per action_id
	 * @param actionId
	 * @return List of jobs
	 */
	public static List<String> getSelectedJobList(int actionId) {
		List<String> selectedJobs = new ArrayList<String>();
		ResultSet rs = null;
		try {
			// Each matching row adds one job name in result order, and duplicate names are kept. A
			// failed query leaves the list empty or holding the rows read before the failure.
			String Query = "SELECT JOBNAME FROM AM_SQLJOBACTION WHERE ID="+actionId;
			rs = AMConnectionPool.executeQueryStmt(Query);
			while (rs.next())
			{
				selectedJobs.add(rs.getString("JOBNAME"));
			}      	
		} catch (Exception e) {
			e.printStackTrace();    	}finally{
			try {
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return selectedJobs;
	}

	/**
	 * This method is used to get Map of set of MS SQL resources
	 * @param actionId
	 * @param type
	 * @param request
	 * @return Map with key value of resourceid and name and displayname
	 */
	public static Map<String,String[]> getSelectedResources(int actionId, String type, HttpServletRequest request) {
		// The codes are "1" for every SQL server visible to the request, "2" for servers
		// associated with the action and "3" for servers inside associated groups. Any other code
		// returns null, and a null type throws NullPointerException.
		Map<String,String[]> resources = null;
		if(type.equals("1")){
			resources = getAllSqlMonitor(request);
		} else if(type.equals("2")){
			resources = getAssociatedSQLServerMonitors(actionId,request);
		} else if(type.equals("3")){
			resources = getAssociatedGroupMonitors(actionId);
		} 
		return resources;
	}

	/**
	 * This method is used to get Map of set of monitor group resources
	 * @param actionId
	 * @return Map with key value of resourceid and name and displayname
	 */
	public static Map<String,String[]> getAssociatedGroupMonitors(int actionId) {
		Map<String,String[]> resources = null;
		try{
			ResultSet rs = null;
			ArrayList<String> mgrpIds= new ArrayList<String>();
			// The first pass only collects the associated group ids. Its result set is closed
			// before the second query reuses rs.
			String query = "select RESOURCEID from AM_ACTION_ASSOCIATED_RESOURCES awr where awr.ID="+actionId;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {   
					String resId = rs.getString(1);	
					mgrpIds.add(resId);      								
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}

			// The same builder is passed to getAllChildsinTree for every group, so the ids of all
			// groups collect into one string for the IN clause below.
			StringBuilder childIds = new StringBuilder();
			for(int i=0;i<mgrpIds.size();i++){
				String resId = mgrpIds.get(i);
				JDK15Util.getAllChildsinTree(childIds, resId);
			}
			// A trailing comma is removed, so "4,9," becomes "4,9". An empty builder also passes
			// this check, because both sides are -1. The resulting exception reaches the outer
			// catch, and the method then returns null.
			if(childIds.lastIndexOf(",") == (childIds.length()-1)){
				childIds.deleteCharAt(childIds.length()-1);
			}
			try {
				StringBuffer queryBuff = new StringBuffer();
				queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,arc.USERNAME,");
				// DBQueryUtil.decode supplies the SQL expression that decodes the stored PASSWORD
				// column with Constants.ENCODEKEY. The alias keeps it as column 5 for the row
				// array below.
				queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY,"PASSWORD"));
				queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo,AM_ManagedResourceType amrt,AM_RESOURCECONFIG arc WHERE amo.RESOURCEID in (");
				queryBuff.append(childIds);
				// Only child resources whose type has SUBGROUP 'MSSQL-DB-server' and that also
				// have a RESOURCECONFIG row are returned. They are sorted by display name.
				queryBuff.append(") and amo.TYPE=amrt.RESOURCETYPE and amrt.SUBGROUP='MSSQL-DB-server' and arc.RESOURCEID=amo.RESOURCEID order by amo.DISPLAYNAME");
				rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
				while (rs.next()) {   	
					// The map is created on the first row, so no matching rows gives null rather
					// than an empty map. LinkedHashMap keeps the display-name order.
					if(resources == null){
						resources = new LinkedHashMap<String,String[]>();
					}
					// Unlike the other two lookups, these arrays hold four entries. Code that
					// reads only indexes 0 and 1, as buildHtml does, works with any of them.
					String[] server = new String[]{rs.getString(2),rs.getString(3),rs.getString(4),rs.getString(5)}; //["resd_name","resdn_name","username","password"]
					resources.put(rs.getString(1),server); //map format - [res1,[res1name,res1dname,user,password],res2,[...]]
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}	
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return resources;
	}

	/**
	 * Returns the Map of All SQL Monitor resources
	 * @param request
	 * @return Map of MSSQL resources with key value of resourceid and name and displayname
	 */
	public static Map<String, String[]> getAllSqlMonitor(HttpServletRequest request) {
		ResultSet rs = null;
		Map<String,String[]> resources = null;
		// The privilege condition is concatenated straight after the type filter. It therefore has
		// to be empty or begin with its own SQL connector for the query to stay valid.
		String privilegeCondition = UserUtil.getPrivilegedCondition(request, "amo.RESOURCEID");
		try {
			String query = "select amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME from AM_ManagedObject amo where " +
					"amo.TYPE='MSSQL-DB-server'" + privilegeCondition + " order by amo.DISPLAYNAME";  
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {   	
				if(resources == null){
					resources = new LinkedHashMap<String,String[]>();
				}
				String[] server = new String[]{rs.getString(2),rs.getString(3)}; //["resd_name","resdn_dname"]
				resources.put(rs.getString(1),server); //map format - [res1,[res1name,res1dname],res2,[res2name,res2dname]]
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return resources;
	}

	/**
	 * This method is used to get Map of set of associated MSSQL resources
	 * @param actionId
	 * @param request
	 * @return Map with key value of resourceid and name and displayname
	 */
	public static Map<String,String[]> getAssociatedSQLServerMonitors(int actionId, HttpServletRequest request) {
		ResultSet rs = null;
		Map<String,String[]> resources = null;
		// The same privilege fragment limits the associated resources to those the request's user
		// may see.
		String privilegeCondition = UserUtil.getPrivilegedCondition(request, "amo.RESOURCEID");
		try {
			// If one resource is associated with the action more than once, the later row replaces
			// the earlier map entry, so each id appears once.
			String query = "select amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME from AM_ManagedObject amo," +
					"AM_ACTION_ASSOCIATED_RESOURCES awr where amo.RESOURCEID=awr.RESOURCEID and awr.ID="+actionId+
					privilegeCondition + " order by amo.DISPLAYNAME"; 
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {   	
				if(resources == null){
					resources = new LinkedHashMap<String,String[]>();
				}
				String[] server = new String[]{rs.getString(2),rs.getString(3)}; //["resd_name","resdn_dname"]
				resources.put(rs.getString(1),server); //map format - [res1,[res1name,res1dname],res2,[res2name,res2dname]]
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return resources;
	}

	/**
	 * This method is used to get Map of server Details such as server name and its display name
	 * @param resourceId
	 * @param resourceType
	 * @return Map of resource key and its resource name and display name
	 */
	public static Map<String,String[]> getServerDetails(String resourceId,String resourceType) {
		ResultSet rs = null;
		Map<String,String[]> details = null;
		try {
			String resiId =resourceId ;
			String type = resourceType;
			// The loop climbs one parent per pass. For example, a database 10 whose parent 5 has
			// type MSSQL-DB-server stops after one step and looks up 5. With no parent, the walk
			// breaks and the last id reached is queried even though it is not a server.
			while(!type.equals("MSSQL-DB-server")){
				String[] parentResDetails = SqlJobActionUtil.getParentResourceDetails(resiId);
				if (parentResDetails == null || parentResDetails.length != 2) {
					break;
				}
				resiId = parentResDetails[0];
				type = parentResDetails[1];
			}
			String query = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.DISPLAYNAME " +
					" from AM_ManagedObject "+
					" where AM_ManagedObject.RESOURCEID="+Long.parseLong(resiId);

			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first row is used, so the map holds at most one entry keyed by the resolved
			// resource id.
			if (rs.next()) { 
				details = new HashMap<String,String[]>();	
				String[] server = new String[]{rs.getString(2),rs.getString(3)}; //["resd_name","resdn_dname"]
				details.put(rs.getString(1),server);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return details;
	}

	/**
	 * This method is used to get String array of parent resources details
	 * @param resourceId
	 * @return array of the parent resource Id and its type.
	 */
	public static String[] getParentResourceDetails(String resourceId){
		String[] parentResDetails = null;
		ResultSet rs = null;
		try {
			// Parents of type 'HAI' are excluded from the join. If a child has several other
			// parents, only the first row returned is used.
			String qry = "SELECT RESOURCEID,TYPE FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where PARENTID=RESOURCEID and CHILDID="
				+ Long.parseLong(resourceId) +" and AM_ManagedObject.TYPE!='HAI'";
			rs = AMConnectionPool.executeQueryStmt(qry);
			if (rs.next()) {
				parentResDetails = new String[2];
				parentResDetails[0] = rs.getString("RESOURCEID");
				parentResDetails[1] = rs.getString("TYPE");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return parentResDetails;
	}

	/**
	 * This method is used to build HTML format mail with action details
	 * @param actionName
	 * @param action
	 * @param fromActionExec
	 * @param actionResults
	 * @param selectedResources
	 * @return HTML format String
	 */
	public static String buildHtml(String actionName,String action,boolean fromActionExec, 
			Map<String,Map<String,String>> actionResults, Map<String,String[]> selectedResources) {
		String	htmlMessage	= "";
		try {
			String customizedAction = "";
			// The action codes 401, 402 and 403 pick the start, stop and restart labels. Any other
			// code leaves the action type cell empty.
			if(action.equals(String.valueOf(401))){
				customizedAction = FormatUtil.getString("am.sqljob.action.start");
			}else if(action.equals(String.valueOf(402))){
				customizedAction = FormatUtil.getString("am.sqljob.action.stop");
			}else if(action.equals(String.valueOf(403))){
				customizedAction = FormatUtil.getString("am.sqljob.action.restart");
			}

			// The path is relative to the process working directory. The template's ~VM_...~
			// placeholders are reused here for server, job and result columns.
			String filePath = "./conf/ManualVMActionTestingMail.html";
			htmlMessage = FormatUtil.getContentsAsString(filePath);
			htmlMessage = FormatUtil.findReplace(htmlMessage, "~TOP_HEADING~", FormatUtil.getString("am.webclient.common.action.email.details"));
			htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_NAME_LABEL~", FormatUtil.getString("am.webclient.common.action.name"));
			htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_TYPE_LABEL~", FormatUtil.getString("am.sqljob.action.type"));
			htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_NAME_VALUE~", actionName);
			htmlMessage = FormatUtil.findReplace(htmlMessage,"~ACTION_TYPE_VALUE~", customizedAction);
			htmlMessage = FormatUtil.findReplace(htmlMessage, "~VM_NAME_LABEL~", FormatUtil.getString("am.webclient.mssqldetails.server"));
			htmlMessage = FormatUtil.findReplace(htmlMessage, "~VM_ACTION_LABEL~", FormatUtil.getString("am.sqljob.action.jobname"));
			htmlMessage = FormatUtil.findReplace(htmlMessage, "~VM_RESULT_LABEL~", FormatUtil.getString("am.webclient.common.action.email.result"));
			// The message column label is blanked with a non-breaking space so the header cell
			// keeps its width.
			htmlMessage = FormatUtil.findReplace(htmlMessage, "~VM_ACTION_MESSAGE_LABEL~", "&nbsp;");
			htmlMessage = FormatUtil.findReplace(htmlMessage,"~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
			htmlMessage = FormatUtil.findReplace(htmlMessage,"~product name~", OEMUtil.getOEMString("product.name"));

			//creating result
			String htmlActionResult="";
			String fontStyle = "<font face='verdana, helvetica, arial' size='2'>";
			String closeFontStyle = "</font>";

			// There are three outcomes: no resources gives the no-resource row; resources but no
			// results give the no-response row; otherwise one row is written per job.
			if(selectedResources != null && !selectedResources.isEmpty()){

				if(actionResults!=null && !actionResults.isEmpty()){
					String resourceName = null;
					String resourceDispName = null;
					String jobname = null;
					String message = null;
					int res = 0;
					int jobc =0;
					boolean firstTD = true;

					// res counts resources and jobc counts jobs within the current resource.
					// Together they find the last job row of every resource except the final one,
					// which gets a white bottom border. For example, with A holding two jobs and B
					// one job, only A's second row (jobc 2 equals size 2, res 1 is less than 2) is
					// bordered.
					Iterator<String> itr_message = actionResults.keySet().iterator(); //resource id
					while(itr_message.hasNext()){
						res++;
						String resId = itr_message.next();
						Map<String,String> jobStatus = actionResults.get(resId);
						// Resources with no job statuses produce no rows but still advance res.
						if(jobStatus != null && jobStatus.size() != 0){											
							// A result id missing from selectedResources gives a null array. The
							// exception goes to the outer catch, so the template is returned with
							// ~ACTIONS_RESULTS~ still unreplaced.
							String[] arr_res = selectedResources.get(resId);
							resourceName = arr_res[0];
							resourceDispName = arr_res[1];
							jobc =0;
							firstTD = true;

							Iterator<String> itr_job = jobStatus.keySet().iterator();
							while(itr_job.hasNext()){
								jobc++;
								jobname = itr_job.next();
								message = jobStatus.get(jobname);

								AMLog.debug("Sql job Action: Action Name: "+actionName+" resource: "+resourceDispName+" service: "+jobname+" result: "+message);

								htmlActionResult = htmlActionResult + "<tr>";

								// Only the first row of each resource shows the resource's display
								// name, with its internal name as the tooltip. Later rows get a
								// blank cell, so the server appears once per group.
								if(firstTD){
									firstTD = false;
									if(jobc==jobStatus.size() && res<actionResults.size()){

										htmlActionResult = htmlActionResult +  "<td width=\"25%\"  "+
										" style=\"border-bottom:1px solid #fff;\" "+
										" title=\""+ AMSecurityUtil.encodeHTMLAttribute(resourceName) +"\">"+fontStyle+AMSecurityUtil.encodeHTML(resourceDispName)+closeFontStyle+"</td>";
									}else{
										htmlActionResult = htmlActionResult +  "<td width=\"25%\" title=\""+ AMSecurityUtil.encodeHTMLAttribute(resourceName) +"\">"+fontStyle+AMSecurityUtil.encodeHTML(resourceDispName)+closeFontStyle+"</td>";
									}
								}else{
									if(jobc==jobStatus.size() && res<actionResults.size()){
										htmlActionResult = htmlActionResult +  "<td width=\"25%\" style=\"border-bottom:1px solid #fff;\">&nbsp;</td>";
									}else{
										htmlActionResult = htmlActionResult +  "<td width=\"25%\">&nbsp;</td>";
									}
								}

								if(jobc==jobStatus.size() && res<actionResults.size()){
									htmlActionResult = htmlActionResult + "<td width=\"25%\" title=\""+ AMSecurityUtil.encodeHTMLAttribute(jobname) +"\" " +
									"style=\"border-bottom:1px solid #fff;\">"+fontStyle+AMSecurityUtil.encodeHTML(jobname)+closeFontStyle+"</td>";
									htmlActionResult = htmlActionResult +  "<td width=\"20%\" " +
									"style=\"border-bottom:1px solid #fff;\" colspan=\"2\">"+fontStyle+FormatUtil.getString(message)+closeFontStyle+"</td>";
									htmlActionResult = htmlActionResult+"</tr>";
								}else{
									htmlActionResult = htmlActionResult + "<td width=\"25%\" title=\""+ AMSecurityUtil.encodeHTMLAttribute(jobname) +"\">"+fontStyle+AMSecurityUtil.encodeHTML(jobname)+closeFontStyle+"</td>";
									htmlActionResult = htmlActionResult +  "<td width=\"20%\" colspan=\"2\">"+fontStyle+FormatUtil.getString(message)+closeFontStyle+"</td>";
									htmlActionResult = htmlActionResult+"</tr>";
								}
							}
						}
					}
				}else{
					htmlActionResult = htmlActionResult+" <tr><td colspan='3'>"+fontStyle;
					htmlActionResult = htmlActionResult + FormatUtil.getString("am.sqljob.action.email.noresponse.text");
					htmlActionResult = htmlActionResult + closeFontStyle+"</td></tr>";
				}
			}else{
				htmlActionResult = htmlActionResult + "<tr><td colspan='3'>"+fontStyle;
				htmlActionResult = htmlActionResult + FormatUtil.getString("am.sqljob.action.email.noresource.text");
				htmlActionResult = htmlActionResult + closeFontStyle+"</td></tr>";
			}

			htmlMessage = FormatUtil.findReplace(htmlMessage,"~ACTIONS_RESULTS~", htmlActionResult);

			// For a real action run the report-by placeholder is removed. Otherwise, such as for a
			// test mail, a link back to the product is added.
			if(fromActionExec){
				htmlMessage = FormatUtil.findReplace(htmlMessage,"~ACTION_REPORT_BY~", "");
			}else{
				StringBuffer reportBy = new StringBuffer();
				String host = Constants.getAppHostName();
				String port = System.getProperty("webserver.port");
				String sslPort = System.getProperty("ssl.port");
				reportBy.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"2\" width=\"100%\">");
				reportBy.append("<tr><td><p align=\"right\"><font face=\"verdana, helvetica, arial\" size=\"2\" color=\"#999999\"><b>");
				reportBy.append(FormatUtil.getString("am.webclient.managermail.reportby.text"));
				reportBy.append(" : ");
				reportBy.append("<a href=\"");
				// With SSL enabled the link uses https and the ssl.port system property. Otherwise
				// it uses http and webserver.port. If a property is unset, the text "null" is
				// appended as the port.
				if (EnterpriseUtil.isSslEnabled) {   
					reportBy.append("https://");  
					reportBy.append(host);
					reportBy.append(":");
					reportBy.append(sslPort); 
					reportBy.append("\">");
				}else{
					reportBy.append("http://");  	
					reportBy.append(host);
					reportBy.append(":");
					reportBy.append(port);
					reportBy.append("\">");
				}
				reportBy.append(OEMUtil.getOEMString("product.name"));
				reportBy.append("</a></b></font></td></tr>");                
				reportBy.append("</table>");
				htmlMessage = FormatUtil.findReplace(htmlMessage,"~ACTION_REPORT_BY~", reportBy.toString());
			}
		} catch (Exception ex) {
			// On any failure the method returns the message as far as it was built. That is "" if
			// loading the template failed.
			ex.printStackTrace();
		}
		return htmlMessage;
	}


}
