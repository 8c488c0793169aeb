/*
 * Helpers for SLA screens and SLA cleanup. They build operator option lists and
 * weekday/hour/minute picker maps stored as request attributes. They turn comma-separated resource
 * ids into checkbox markers and list device categories from ExternalDeviceDetails. They delete an
 * SLA's rows across its tables and choose sub-tab titles and JavaScript handlers by edition. No
 * state is shared between calls. removeSLA deletes the parent and mapper rows first, then hands
 * the same id string to deleteSlo for the SLO rows.
 */
package com.calvodex.it360.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;
import com.calvodex.it360.sp.util.It360SPUserManagementUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class SLAUtil {

	/**
	 * Returns a new list on each call, in the order >, =, >=. Each entry is a Properties whose
	 * "value" is the word form and whose "label" is the symbol shown to the user.
	 */
	public static List getAvailabilityOperators() {
		List operators = new ArrayList();
		Properties operator = null;
		try {
			operator = new Properties();
			operator.setProperty("value", "greater than");
			operator.setProperty("label", ">");
			operators.add(operator);

			operator = new Properties();
			operator.setProperty("value", "equal to");
			operator.setProperty("label", "=");
			operators.add(operator);

			operator = new Properties();
			operator.setProperty("value", "greater equal to");
			operator.setProperty("label", ">=");
			operators.add(operator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return operators;
	}

	/**
	 * Counterpart for event-volume limits, in the order <, =, <=, with the same value/label
	 * layout.
	 */
	public static List getEventVolumeOperators() {
		List operators = new ArrayList();
		Properties operator = null;
		try {
			operator = new Properties();
			operator.setProperty("value", "less than");
			operator.setProperty("label", "<");
			operators.add(operator);

			operator = new Properties();
			operator.setProperty("value", "equal to");
			operator.setProperty("label", "=");
			operators.add(operator);

			operator = new Properties();
			operator.setProperty("value", "less equal to");
			operator.setProperty("label", "<=");
			operators.add(operator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return operators;
	}

	/**
	 * Stores three LinkedHashMaps on the request, so the pickers render in insertion order.
	 * weekDays is keyed from 1: i=1 stores "1"->"Sunday" and i=7 stores "7"->"Saturday". Hours and
	 * minutes use the same text as key and value. Minutes run in five-minute steps and end with a
	 * final "59".
	 */
	public void setWeekdaysHoursMinsAttrib(HttpServletRequest request) {
		String[] wDays = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		String[] hrs = { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23" };
		String[] mins = { "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "59" };

		HashMap weekDays = new LinkedHashMap();
		for (int i = 1; i <= wDays.length; i++) {
			weekDays.put("" + i, wDays[i - 1]);
		}
		request.setAttribute("weekDays", weekDays);
		HashMap hours = new LinkedHashMap();
		for (int i = 0; i < hrs.length; i++) {
			hours.put(hrs[i], hrs[i]);
		}
		request.setAttribute("hours", hours);
		HashMap minutes = new LinkedHashMap();
		for (int i = 0; i < mins.length; i++) {
			minutes.put(mins[i], mins[i]);
		}
		request.setAttribute("minutes", minutes);

	}

	public LinkedHashMap getBSGs(String slaId, String type, String selectedResIds, String custId) {
		LinkedHashMap bsgsToConfigure = new LinkedHashMap();
		return bsgsToConfigure;
	}

	public LinkedHashMap getSubBSGs(String parentId, String selectedResIds) {
		LinkedHashMap subBSGsToConfigure = new LinkedHashMap();
		return subBSGsToConfigure;
	}

	public LinkedHashMap getResources(String devName, String type, String selectedResIdsString, String siteId) {
		LinkedHashMap lhm = new LinkedHashMap();
		return lhm;
	}

	/**
	 * Never returns null: a null or empty string gives a zero-length array, so callers can loop
	 * directly. Split does not trim, so "12, 15" yields "12" and " 15". Trailing empties are
	 * dropped, so "12,15," yields "12" and "15".
	 */
	public static String[] getResIdsArray(String resIdsString) {
		String[] resIds = new String[0];
		if ((resIdsString != null) && (!resIdsString.equals(""))) {
			resIds = resIdsString.split(",");
		}
		return resIds;
	}

	/**
	 * Returns the HTML attribute text "checked" on an exact string match, otherwise "". For
	 * example, " 15" does not match "15". selResIds must be non-null, and getResIdsArray provides
	 * that.
	 */
	public static String hasResId(String resId, String[] selResIds) {
		for (String selResId : selResIds) {
			if (selResId.equals(resId)) {
				return "checked";
			}
		}
		return "";
	}

	/**
	 * Row i must be an ArrayList holding at least three Strings in the order id, name, image. The
	 * result keeps that order, with the display name equal to the name.
	 */
	public String[] getServValues(int i, ArrayList serversList) {
		ArrayList servRow = (ArrayList) serversList.get(i);
		String servResId = (String) servRow.get(0);
		String servName = (String) servRow.get(1);
		String servImage = (String) servRow.get(2);
		String servDispName = servName;
		String[] values = new String[3];
		values[0] = servResId;
		values[1] = servDispName;
		values[2] = servImage;
		return values;
	}

	/**
	 * siteId stays "-1" for no customer; otherwise it becomes the CSV of that customer's site ids.
	 * The query lists each OpManager- category once, excluding OpManager-Interface. A category is
	 * kept only when getsubCategList returns a non-empty list for that siteId.
	 */
	public Hashtable getAddedNetworkDevices(String owner, String role, String type, HttpServletRequest request) {
		Hashtable rethash = new Hashtable();
		ResultSet set = null;
		String siteId = "-1";
		String custId = CustomerManagementAPI.getCustomerIdFromRequest(request);
		if (!custId.equals("-1")) {
			Vector siteIdVec = CustomerManagementAPI.getInstance().getAllSiteIdForCustomer(custId, request);
			siteId = Constants.convertVectorToCSV(siteIdVec);
		}
		String qry = "select CATEGORY from ExternalDeviceDetails where CATEGORY like 'OpManager-%' and CATEGORY NOT in ('OpManager-Interface') group by CATEGORY";
		try {
			set = AMConnectionPool.executeQueryStmt(qry);

			while (set.next()) {
				String category = set.getString("CATEGORY");
				ArrayList subCategList = getsubCategList(category, siteId);
				if ((subCategList == null) || (subCategList.size() == 0)) {

				} else {
					rethash.put(category, subCategList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
		}
		return rethash;
	}

	public Hashtable getAddedSANDevices(String owner, String role, String type, HttpServletRequest request) {
		Hashtable rethash = new Hashtable();
		ResultSet set = null;
		String siteId = "-1";
		String custId = CustomerManagementAPI.getCustomerIdFromRequest(request);
		if (!custId.equals("-1")) {
			Vector siteIdVec = CustomerManagementAPI.getInstance().getAllSiteIdForCustomer(custId, request);
			siteId = Constants.convertVectorToCSV(siteIdVec);
		}
		// Same flow as the network-device variant, but only for OpStor- categories, with no
		// exclusions.
		String qry = "select CATEGORY from ExternalDeviceDetails where CATEGORY like 'OpStor-%' group by CATEGORY";
		try {
			set = AMConnectionPool.executeQueryStmt(qry);

			while (set.next()) {
				String category = set.getString("CATEGORY");
				ArrayList subCategList = getsubCategList(category, siteId);
				if ((subCategList == null) || (subCategList.size() == 0)) {

				} else {
					rethash.put(category, subCategList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
		}
		return rethash;
	}

	public ArrayList getsubCategList(String category, String siteId) {
		ArrayList subCatgegAList = new ArrayList();

		return subCatgegAList;
	}

	public Properties getSLADetails(String slaId) {
		Properties slaProps = new Properties();
		return slaProps;
	}

	public Properties getMailDetails(String slaId, Properties slaProps) {
		return slaProps;
	}

	public String getSelectedResIdsString(String query, Properties slaProps) {
		String resIdsString = new String();
		return resIdsString;
	}

	public static String getInternallyCreatedBSGId(String slaId) {
		String internalBSGId = null;
		return internalBSGId;
	}

	public static String getSiteId(String slaId) {
		String siteId = "-1";
		return siteId;
	}

	public static String getCustId(String slaId) {
		String custId = "-1";
		return custId;
	}

	public static ArrayList getSLAIds(String custId) {
		return null;
	}

	public static String getSLAIdWithName(String slaName) {
		String slaId = "-1";

		return slaId;
	}

	/**
	 * Logs every request attribute, then every parameter, at debug level. Start and end lines
	 * carry identifyString so separate dumps can be told apart. getParameter shows only the first
	 * value of a multi-valued parameter.
	 */
	public static void printRequest(HttpServletRequest request, String identifyString) {
		AMLog.debug("printRequest start: " + identifyString);
		Enumeration en = request.getAttributeNames();
		while (en.hasMoreElements()) {
			String attribName = (String) en.nextElement();
			AMLog.debug("attribName : " + attribName + ";  attribValue : " + request.getAttribute(attribName));
		}
		Enumeration en1 = request.getParameterNames();
		while (en1.hasMoreElements()) {
			String paramName = (String) en1.nextElement();
			AMLog.debug("paramName : " + paramName + ";  paramValue : " + request.getParameter(paramName));
		}
		AMLog.debug("printRequest end: " + identifyString);
	}

	public static void addNewSLA(Properties slaProp) {

	}

	public static void updateSLA(Properties slaProp) {

	}

	public static int getNextTableId(String tablename, String columnName) {
		int tableid = -1;

		return tableid;
	}

	public static void addSlo(Properties slaProp) throws Exception {

	}

	public static void insertAction(String slaid, String from, String to, String subject, String message, String actname) {

	}

	public static void removeSLA(String[] slaid, boolean removeChild) {

		// One try surrounds the whole loop, so a failing delete for one id stops every id after
		// it.
		try {
			AMConnectionPool pool = AMConnectionPool.getInstance();
			for (int i = 0; i < slaid.length; i++) {

				String sid = slaid[i];
				long sID = 0;
				// An entry that fails Long.parseLong is logged and skipped with continue. A null,
				// blank or "null" entry is not parsed, so sID keeps its initial 0.
				try {
					if ((slaid[i] != null) && (!"".equals(slaid[i].trim())) && (!"null".equalsIgnoreCase(slaid[i].trim()))) {
						sID = Long.parseLong(sid);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("SLAUtil removeSla slaid " + sid + " seems incorrect. Error Message: " + e.getMessage());

					continue;
				}

				// In the MSP edition with removeChild set, each RESID mapped to this SLA that also
				// appears in AM_HOLISTICAPPLICATION_EXT is deleted, one id per deleteApplications
				// call. This must run before deleteSlo, because the join reads
				// AM_SLA_RESID_MAPPER, and deleteSlo empties it.
				if (EnterpriseUtil.isIt360MSPEdition()) {
					ResultSet rs = null;
					try {
						if (removeChild) {

							String getInternalMGId = "select RESID from AM_SLA_RESID_MAPPER,AM_HOLISTICAPPLICATION_EXT where AM_SLA_RESID_MAPPER.RESID=AM_HOLISTICAPPLICATION_EXT.RESOURCEID and AM_SLA_RESID_MAPPER.SLA_ID='" + sID + "'";
							AMLog.debug("removeSla: DELETE INTERNAL BSG QRY::::" + getInternalMGId);
							rs = pool.executeQueryStmt(getInternalMGId);
							while (rs.next()) {
								AMLog.debug("removeSla: DELETE INTERNAL BSG Id::::RS: " + getInternalMGId);
								CustomerManagementAPI.deleteApplications(new String[] { rs.getString("RESID") });
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Close errors are ignored so that the SLASITEINFO delete below still
						// runs.
						try {
							if (rs != null) {
								pool.closeStatement(rs);
							}
						} catch (Exception e1) {

						}
					}
					String deleteSlaSiteInfo = "delete from SLASITEINFO where SLA_ID = '" + sID + "'";
					pool.executeUpdateStmt(deleteSlaSiteInfo);
					AMLog.debug("[SLA removeSla] deleteSlaSiteInfo  completed.");

				}


				String query = "DELETE FROM AM_SLA WHERE ID=" + sID;

				pool.executeUpdateStmt(query);

				// The action profiles are found through AM_SLA_ACTION_MAPPER, so this delete must
				// come before the mapper rows are removed; otherwise the subquery matches nothing.
				String query6 = "delete from  AM_ACTIONPROFILE where ID in (select ACTION_ID from AM_SLA_ACTION_MAPPER where SLA_ID in(" + sID + "))";
				pool.executeUpdateStmt(query6);

				String query5 = "DELETE FROM AM_SLA_ACTION_MAPPER WHERE SLA_ID=" + sID;
				pool.executeUpdateStmt(query5);

				String query7 = "DELETE FROM AM_SLA_DISABLEMAIL WHERE SLAID=" + sID;
				pool.executeUpdateStmt(query7);



				// Passes the original string. deleteSlo parses it again and handles its own
				// errors.
				deleteSlo(sid);

			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Exception while removing SLA");

		}

	}

	/**
	 * Every child-table delete selects its SLO ids from AM_SLO, so the AM_SLO rows are removed
	 * last. A non-numeric sid throws at parse, and nothing is deleted. Any failure stops the
	 * remaining deletes and is logged.
	 */
	public static void deleteSlo(String sid) {
		try {
			long sID = Long.parseLong(sid);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SLA_RESID_MAPPER WHERE SLA_ID=" + sID);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SLO_APPLICATIONAVAILABLITY WHERE SLO_ID in (select ID from AM_SLO where SLA_ID=" + sID + ")");
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SLO_SYSTEMAVAILABLITY WHERE SLO_ID in (select ID from AM_SLO where SLA_ID=" + sID + ")");
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SLO_TROUBLETICKETVOLUME WHERE SLO_ID in (select ID from AM_SLO where SLA_ID=" + sID + ")");
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SLA_RESPONSE_TIME WHERE SLO_ID in (select ID from AM_SLO where SLA_ID=" + sID + ")");
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SLO WHERE SLA_ID= " + sID);
		} catch (Exception eee) {
			AMLog.debug("exception in businessaction delete slo method" + eee);
			eee.printStackTrace();
		}
	}

	public static boolean isSLASet(String slaId) {
		boolean isSLASet = false;

		return isSLASet;
	}

	/**
	 * Builds the SLA name from the site, for example "siteA" -> "siteA_SITE_SLA". A null or "-1"
	 * id means no SLA, so the result is false.
	 */
	public static boolean isSLASetForSite(String siteName) {
		boolean isSLASetForSite = false;
		String slaNameForSite = siteName + "_SITE_SLA";
		String slaId = SLAUtil.getSLAIdWithName(slaNameForSite);
		if ((slaId != null) && (!slaId.equals("-1"))) {
			isSLASetForSite = SLAUtil.isSLASet(slaId);
		}
		return isSLASetForSite;
	}

	/**
	 * True only when the SLA's resource id is non-blank and CustomerManagementAPI.isSiteId accepts
	 * it.
	 */
	public static boolean isSLAForSite(String slaId) {
		boolean isSiteSLA = false;
		String resourceId = SLAUtil.getResourceForSLA(slaId);
		if ((resourceId != null) && (!resourceId.trim().equals(""))) {
			if (CustomerManagementAPI.isSiteId(resourceId)) {
				isSiteSLA = true;
			}
		}
		return isSiteSLA;
	}

	public static String getResourceForSLA(String slaId) {
		String resourceId = new String();

		return resourceId;
	}

	public String getSLAType(String slaId) {
		return null;
	}

	/**
	 * Expects exactly four underscore-separated parts: site name first, then customer name. For
	 * example, "siteA_custB_SITE_SLA" gives getSiteID("custB", "siteA"). Any other count, such as
	 * a site name containing an underscore, returns null.
	 */
	public static String getSiteIdFromSLAName(String slaName) {
		String siteId = null;
		String[] tempArr = slaName.split("_");
		if (tempArr.length == 4) {
			String siteName = tempArr[0];
			String custName = tempArr[1];
			siteId = "" + CustomerManagementAPI.getInstance().getSiteID(custName, siteName);
		}
		return siteId;
	}

	public static boolean isSLA(String resourceId) {

		return false;
	}

	/**
	 * getUserPrincipal must be non-null, so the request has to be authenticated. The result is
	 * true only when Constants.isIt360 holds and the user has the ENTERPRISEADMIN or ADMIN role or
	 * the user type "custuser". The user-type lookup runs even when a role already qualifies.
	 */
	public static boolean isIT360SLAEnabled(HttpServletRequest request) {
		boolean isSLAEnabled = false;
		String loginName = request.getUserPrincipal().getName();
		String usrType = new It360SPUserManagementUtil().getUserType(loginName);
		isSLAEnabled = ((Constants.isIt360) && ((request.isUserInRole("ENTERPRISEADMIN")) || ((usrType != null) && (usrType.equals("custuser"))) || (request.isUserInRole("ADMIN"))));
		return isSLAEnabled;
	}

	/**
	 * Parallel to getSLASubTabsJS: title key i pairs with handler i. Both drop the server SLA
	 * entry in the MSP edition, so the two lists must be changed together.
	 */
	public static String getSLASubTabsTitle() {
		String slaTitle = "am.webclient.dasboard.availabilitytab.title,am.webclient.manager.serversla.text,am.webclient.manager.ttslatab.tableheading.text,am.webclient.manager.settings.text";
		if (EnterpriseUtil.isIt360MSPEdition()) {
			slaTitle = "am.webclient.dasboard.availabilitytab.title,am.webclient.manager.ttslatab.tableheading.text,am.webclient.manager.settings.text";
		}
		return slaTitle;

	}

	/**
	 * Handler names in the same order as the title keys. The MSP edition removes showServerSLATab,
	 * matching the title key it removes.
	 */
	public static String getSLASubTabsJS() {
		String slaSubTabJS = "showAvailabilitySLATab,showServerSLATab,showEventVolumeSLATab,showSLASettingsTab";
		if (EnterpriseUtil.isIt360MSPEdition()) {
			slaSubTabJS = "showAvailabilitySLATab,showEventVolumeSLATab,showSLASettingsTab";
		}
		return slaSubTabJS;
	}
}
