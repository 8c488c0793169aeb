package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.it360.sp.util.It360SPUserManagementUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

public class EnterpriseUtil {

	public static ConcurrentHashMap<String, String> probeUserTickets = new ConcurrentHashMap<String, String>();

	private static String START_RESID_RANGE = "10000000"; // used to get resid range for admin server
	public static boolean isSslEnabled = false;
	public static boolean isIt360MSPEdition = false;

	public static Vector filterCustBasedResourceIds(int custId, String userName, boolean excludeInterfaces) {
		Vector siteInfoVec = EnterpriseUtil.getSiteInfoObjectProps("" + custId, userName);
		Vector filteredResIdVector = new Vector();
		if (siteInfoVec != null && siteInfoVec.size() > 0) {
			for (int i = 0; i < siteInfoVec.size(); i++) {
				Properties siteprop = (Properties) siteInfoVec.get(i);
				String siteId = siteprop.getProperty("siteId");
				filteredResIdVector = filterSiteBasedResourceIds(Integer.parseInt(siteId), filteredResIdVector, excludeInterfaces);
			}
		}
		AMLog.info("filteredResIdVector in filterCustBasedResourceIds" + filteredResIdVector);
		return filteredResIdVector;
	}

	public static Vector filterSiteBasedResourceIds(int siteId, Vector filteredResIdVector) {
		return filterSiteBasedResourceIds(siteId, filteredResIdVector, false);
	}

	public static Vector filterSiteBasedResourceIds(int siteId, Vector filteredResIdVector, boolean excludeInterfaces) {
		if (filteredResIdVector == null) {
			filteredResIdVector = new Vector();
		}
		ResultSet rs = null;
		long childid = -1;
		try {
			StringBuffer queryTofilterResIds = new StringBuffer();
			if(excludeInterfaces){
				queryTofilterResIds.append("select RESOURCEID from AM_ManagedObject mo inner join AM_ManagedResourceType mrt " +
						" on mo.TYPE=mrt.RESOURCETYPE inner join AM_PARENTCHILDMAPPER pc on pc.CHILDID=mo.RESOURCEID " +
						" where mrt.SUBGROUP <> 'OpManager-Interface' and pc.PARENTID IN (").append(siteId).append(")");
				rs = AMConnectionPool.executeQueryStmt(queryTofilterResIds.toString());
			} else {
				rs = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_PARENTCHILDMAPPER where PARENTID=" + siteId);
			}
			while (rs.next()) {
				childid = rs.getLong(1);
				filteredResIdVector.add(String.valueOf(childid));
			}
		} catch (Exception e) {
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.info("filteredResIdVector in filterSiteBasedResourceIds" + filteredResIdVector);
		return filteredResIdVector;
	}

	public static String getLoggedInUserName(HttpServletRequest request) {
		String userName = request.getRemoteUser();
		if (userName == null) {
			if (request.getUserPrincipal() != null) {
				userName = request.getUserPrincipal().getName();
			}
		}
		return userName;
	}

	public static Properties getAllCustomerProps(String userName) {
		ResultSet rs = null;
		Properties custProp = new Properties();
		try {
			String query = "SELECT * FROM CUSTOMERINFO";
			String condn = EnterpriseUtil.getCustCondnForUser(userName);
			if (!condn.equals("")) {
				query = query + " WHERE " + condn;
			}
			AMLog.debug("CUST:QRY getAllCustomerProps()" + query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String custName = rs.getString("CUSTOMERNAME");
				String custId = rs.getString("CUSTOMERID");
				custProp.setProperty(custId, custName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception dbe) {
			}
		}
		return custProp;
	}

	public static Properties getAllSiteProps(String customerId) {
		return getAllSiteProps(customerId, null);
	}

	public static Properties getAllSiteProps(String customerId, String userName) {
		return getAllSiteProps(customerId, userName, false);
	}

	public static Properties getAllSiteProps(String customerId, String userName, boolean includeAllSites) {
		AMLog.debug("getAllSiteProps called for " + customerId);
		ResultSet rs = null;
		Properties siteProps = new Properties();
		Long customerIdLong = null;
		try {
			customerIdLong = AMSecurityUtil.parseLong(customerId);
			String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID=" + customerIdLong;

			String condn = EnterpriseUtil.getSiteCondnForUser("" + customerIdLong, userName);
			if (!condn.equals("")) {
				sitePropsQuery = sitePropsQuery + " AND " + condn;
			}
			rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
			String allSitesStr = "";
			while (rs.next()) {
				String siteId = rs.getString("SITEID");
				String siteName = rs.getString("SITENAME");
				if (siteId != null && siteName != null) {
					siteProps.setProperty(siteId, siteName);
					if (includeAllSites) {
						allSitesStr = allSitesStr + siteId + ",";
					}
				}
			}
			if (includeAllSites && !allSitesStr.equals("")) {
				allSitesStr = allSitesStr.substring(0, allSitesStr.length() - 1);
				siteProps.setProperty("allSites", allSitesStr);
			}
			AMLog.debug("siteProps" + siteProps);
		} catch (Exception exx) {
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			exx.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception dbe) {
				dbe.printStackTrace();
			}
		}

		return siteProps;
	}

	public static String getCustCondnForUser(String userName) {
		String condn = "";
		if (userName != null && !userName.equals("")) {
			boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
			AMLog.debug("isPrivilegedToAllComponents:" + isPrivilegedToAllComponents + "for user " + userName);
			if (!isPrivilegedToAllComponents) {
				String userType = new It360SPUserManagementUtil().getUserType(userName);
				if (userType != null && userType.equals("custuser")) {
					Hashtable privilegedCustProps = new It360SPUserManagementUtil().getPrivilegedCustomersForUser(userName);
					if (privilegedCustProps != null && !privilegedCustProps.isEmpty()) {
						AMLog.debug("privilegedCustProps:" + privilegedCustProps);
						Vector custIdsVec = new Vector(privilegedCustProps.keySet());
						condn = EnterpriseUtil.getCondition("CUSTOMERID", custIdsVec);
					}
				}
			}
		}
		return condn;
	}

	public static String getSiteCondnForUser(String custId, String userName) {
		String condn = "";
		if (userName != null && !userName.equals("")) {
			boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
			AMLog.debug("isPrivilegedToAllComponents:" + isPrivilegedToAllComponents + "for user " + userName);
			if (!isPrivilegedToAllComponents) {
				String userType = new It360SPUserManagementUtil().getUserType(userName);
				if (userType != null && userType.equals("custuser")) {
					Hashtable privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesOfCustomerForUser(userName, custId);
					if (privilegedSiteProps != null && !privilegedSiteProps.isEmpty()) {
						Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
						condn = EnterpriseUtil.getCondition("SITEID", siteIdsVec);
					}
				}
			}
		}
		return condn;
	}

	public static String getCondition(String column, Vector v) {
		StringBuffer sb = new StringBuffer(column + " in (");
		if (v.size() > 0) {
			String idStr = v.toString();
			idStr = idStr.substring(1, idStr.length() - 1);
			sb.append(AMSecurityUtil.splitAndParseAsLong(idStr, ", ", false));
			sb.append(")");
		} else {
			sb.append("-10)");
		}
		return sb.toString();
	}

	public static String getTicketFromProbe(String mas_host, String mas_port, String username, String password) {
		String probeTicket = null;
		ResultSet rs = null;
		PreparedStatement psQuery = null;
		String port = "";
		String selectMasQuery = "select PORT from AM_MAS_SERVER where SERVERSTATUS=1 and HOST=? and SSLPORT=?"; 
		try {
			psQuery = AMConnectionPool.getPreparedStatement(selectMasQuery);
			psQuery.setString(1, mas_host);
			psQuery.setInt(2, Integer.parseInt(mas_port));
			rs = psQuery.executeQuery();
			if(rs.next()){
				port = rs.getString("PORT");
			}
		} catch (SQLException e) {
			AMLog.fatal("Exception occured in getting port from db: "+e.getMessage());
		}
	 	catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(psQuery);
		}
		
		String urlToFetchProbeData = new StringBuffer("true".equals(System.getProperty("server.secure"))?"https://":"http://").append(mas_host).append(":"+("true".equals(System.getProperty("server.secure"))?mas_port:port)).toString();
		String ticket = probeUserTickets.get(urlToFetchProbeData);
		if (ticket != null) {
			return ticket;
		}
		if (probeTicket != null) {
			probeUserTickets.put(urlToFetchProbeData, probeTicket.trim());
		}
		if (probeTicket == null) {
			return null;
		} else {
			return probeTicket.trim();
		}
	}

	public static String getApmUrl() {
		String apmUrl = null;
		try {
			String protocol = "http";
			String webPort = System.getProperty("webserver.port");
			if (isSslEnabled) {
				protocol = "https";
				webPort = System.getProperty("ssl.port");
			}
			String hostName = Constants.getAppHostName();
			apmUrl = protocol + "://" + hostName + ":" + webPort;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apmUrl;
	}

	public static String getSelectedTab(HttpServletRequest request) {
		String selectedTab = null;
		String tabNo = request.getParameter("oldtab");
		if (tabNo == null) {
			Object attrObj = request.getAttribute("oldtab");
			if (attrObj != null) {
				tabNo = attrObj.toString();
			}
		}
		if (tabNo == null) {
			Object sessionObj = request.getSession().getAttribute("tabSelectedIndex");
			if (sessionObj != null) {
				tabNo = sessionObj.toString();
			}
		}
		if (tabNo != null) {
			if (tabNo.equals("2")) {
				selectedTab = "Server";
			} else if (tabNo.equals("3")) {
				selectedTab = "Application";
			} else if (tabNo.equals("1")) {
				selectedTab = "Networks";
			} else if (tabNo.equals("6")) {
				selectedTab = "Admin";
			} else if (tabNo.equals("9")) {
				selectedTab = "SAN";
			}
		}
		return selectedTab;
	}

	public static Properties getAMServerProperties() {
		Properties newprops = new Properties();
		try {
			newprops.load(new FileInputStream(new File(".." + File.separator + "conf" + File.separator + "AMServer.properties")));
		} catch (Exception e) {
			AMLog.debug("Error in loading AMServer.properties " + e.getMessage());
		}
		return newprops;
	}

	public static Properties getInstantProperties() {
		Properties newprops = new Properties();
		try {
			newprops.load(new FileInputStream(new File(".." + File.separator + "conf" + File.separator + "mas_synch.properties")));
		} catch (Exception e) {
			AMLog.debug("Error in loading instantParams.properties " + e.getMessage());
		}
		return newprops;
	}

	public static void setAMServerProperties(String key, String value) {
		Properties newprops = getAMServerProperties();
		try {
			newprops.setProperty(key, value);
			newprops.store(new FileOutputStream(new File(".." + File.separator + "conf" + File.separator + "AMServer.properties")), "");
		} catch (Exception e) {
			AMLog.debug("Error in writing key: " + key + " value : " + value + " into AMServer.properties. Reason : " + e.getMessage());
		}
	}

	public static boolean getIT360CustSpecifcMSPFlag(String userName) {
		boolean isMSPFlag = isIt360MSPEdition();
		boolean isBSGUser = new It360SPUserManagementUtil().isBSGUser(userName);
		if (isMSPFlag && isBSGUser) {
			isMSPFlag = false;
		}
		return isMSPFlag;
	}

	public static boolean isResourceRunningInAdmin(String strResourceId) {
		boolean flag = false;
		long resourceId = -1;
		long admin_range_id = -1;
		try {
			admin_range_id = Long.parseLong(START_RESID_RANGE);
		} catch (Exception e) {
		}

		if (admin_range_id == -1) {
			return flag;
		}
		try {
			resourceId = Long.parseLong(strResourceId);
		} catch (Exception e) {
		}

		if (resourceId == -1) {
			return flag;
		}
		if (resourceId < admin_range_id) {
			flag = true;
		}
		return flag;
	}

	public static List getDistributedServers() {
		return getDistributedServers(-1);
	}

	/**
	 * Returns the server with the given ID, or all running servers when -1 is passed.
	 *
	 * @param serverID
	 */
	public static List getDistributedServers(int serverID) {
		List list = new ArrayList();
		ResultSet rs = null;
		String sql = "SELECT * FROM AM_MAS_SERVER";
		if (serverID != -1) {
			sql = sql + " where ID=" + serverID;
		} else if (serverID == -1) {
			sql = sql + " where STATE=1000";
		}

		String apiQuery = "SELECT SERVERID,"+ DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY FROM AM_MAS_SERVER_EXT";
		HashMap<Integer,String> idApiKeyMap = new HashMap<Integer,String>();
		try {
			rs = AMConnectionPool.executeQueryStmt(apiQuery);
			while(rs.next())
			{
				idApiKeyMap.put(rs.getInt("SERVERID"), rs.getString("APIKEY"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		try {
			rs = AMConnectionPool.executeQueryStmt(sql);
			while (rs.next()) {
				Hashtable ammon = new Hashtable();
				ammon.put("ID", rs.getString("ID"));
				ammon.put("SERVERNAME", rs.getString("SERVERNAME"));
				ammon.put("HOST", rs.getString("HOST"));
				ammon.put("PORT", rs.getString("PORT"));
				ammon.put("ALLOTED_GLOBAL_RANGE", rs.getString("ALLOTED_GLOBAL_RANGE"));
				ammon.put("STATE", rs.getString("STATE"));
				ammon.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				ammon.put("SSLPORT", rs.getString("SSLPORT"));
				ammon.put("SERVERTYPE", rs.getString("SERVERTYPE"));
				ammon.put("LICENSESTATUS", rs.getString("LICENSESTATUS"));
				int masId = EnterpriseUtil.getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));
				ammon.put("SERVERID", String.valueOf(masId));
				String apiKey = idApiKeyMap.get(masId);
				ammon.put("APIKEY", apiKey != null ? apiKey : "");
				ammon.put("MONITORSCOUNT", rs.getString("MONITORSCOUNT"));
				ammon.put("LOADFACTOR", rs.getString("LOADFACTOR"));
				ammon.put("ENABLE", rs.getString("ENABLE"));
				ammon.put("STATE", rs.getString("STATE"));
				ammon.put("SERVERSTATUS", rs.getString("SERVERSTATUS"));
				ammon.put("LASTDC", rs.getString("LASTDC"));
				list.add(ammon);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return list;
	}
	
	/**
	 * Returns HashMap of DL probe ALLOTED_GLOBAL_RANGES as KEY and its STATUS as Values
	 */
	public static HashMap<Long, String> getProbeServerStatus(){
		return getProbeServerStatus(null);
	}
	
	/**
	 * Returns HashMap of DL probe ALLOTED_GLOBAL_RANGES as KEY and its STATUS as Values
	 */
	public static HashMap<Long, String> getProbeServerStatus(ArrayList<Long> probeServerId){
		ResultSet rs = null;
		HashMap<Long, String> probeServerStatus = new HashMap<Long, String>();
		try{
			String probeServerIdStr = probeServerId != null && !probeServerId.isEmpty() ? "AND ALLOTED_GLOBAL_RANGE in (" + probeServerId.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")" : "";
			rs = AMConnectionPool.executeQueryStmt("SELECT ALLOTED_GLOBAL_RANGE,STATE,ENABLE FROM AM_MAS_SERVER WHERE SERVERSTATUS=1 "+probeServerIdStr);
			while(rs.next()) {
				long probeId = rs.getLong("ALLOTED_GLOBAL_RANGE");
				long state = rs.getLong("STATE");
				String syncStatus = rs.getString("ENABLE");
				if(state == 1000L && "true".equalsIgnoreCase(syncStatus)){
					probeServerStatus.put(probeId, "Running");
				}else if("false".equalsIgnoreCase(syncStatus)) {
					probeServerStatus.put(probeId, "SyncDisabled");
				}else {
					probeServerStatus.put(probeId, "Shutdown");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return probeServerStatus;
	}

	public static void setSiteAndCustomerInfoInSession(HttpServletRequest request) {
		String custName = request.getParameter("custName");
		String custId = request.getParameter("custId");
		if (custName != null && custId != null) {
			Properties custPro = new Properties();
			custPro.setProperty(custName, custId);
			EnterpriseUtil.setCustProp(request, custPro);
			EnterpriseUtil.clearSiteProp(request);
		}

		String siteName = request.getParameter("siteName");
		String siteId = request.getParameter("siteId");
		AMLog.debug("setSelectedSiteContext::siteName=" + siteName + "::siteId=" + siteId);
		String statusMsg = "";
		if (siteName != null && siteId != null) {
			if (siteName.equals(FormatUtil.getString("am.webclient.customer.allsites"))) {
				EnterpriseUtil.clearSiteProp(request);
			} else {
				Properties siteProp = new Properties();
				siteProp.setProperty(siteName, siteId);
				EnterpriseUtil.setSiteProp(request, siteProp);
			}
		}
	}
}
