package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

public class ExtProdUtil {

	private static final ExtProdUtil INSTANCE = new ExtProdUtil();
	public static boolean is_opm_Central = false;
	public static String opm_Edition = null;
	
	private static String opmConnectorApiKey = null;
	public static int opmConnectorCompatibleVersion = 125483;
	
	private static boolean isUpMailSent = false;
	private static boolean isDownMailSent = false;
	private static boolean mailTriggered = false;
	
	private static volatile boolean isApiKeyHeaderAccepted = true;
	
	/**
	 * The statement ids are registered once, when the singleton is created. If registration fails,
	 * the error is only printed and the ids keep their default of 0.
	 */
	private ExtProdUtil() {
		try {

			psId_LUN_DELETE = AMConnectionPool
					.getPreparedStatementID("delete from ExternalLUNDetails");
			psId_MOLUNS_SELECT = AMConnectionPool
					.getPreparedStatementID("select RESOURCENAME,RESOURCEID,AM_ManagedObject.DISPLAYNAME,ATTRIBUTEID,IPADDRESS from AM_ManagedObject,AM_AssociatedExtDevices,AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.TYPE=2 and AM_AssociatedExtDevices.PRODUCTID=? and AM_ManagedObject.TYPE=?");
			psId_EXTDEVICECOUNT_SELECT = AMConnectionPool
					.getPreparedStatementID("select count(*) DeviceCount from AM_INTEGRATEDPRODUCTS ep inner join ExternalDeviceDetails ed on ep.ID=ed.PRODUCTID where ep.PRODUCT_NAME=?");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This returns the instance created eagerly at class load, so every caller shares the same
	 * prepared-statement ids.
	 */
	public static synchronized ExtProdUtil getInstance() {
		return INSTANCE;
	}

	public static String opstor = "OpStor";

	private static final String MODTIME = "',MODTIME=";

	private int psId_LUN_DELETE;
	private int psId_MOLUNS_SELECT;
	private int psId_EXTDEVICECOUNT_SELECT;

	public static boolean opmImportAllDevices = false;
	public static long opmConnectorFullUpdateInterval = 43200000L;

	public static boolean isServiceConfigured(String prodName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			StringBuilder query = new StringBuilder("select PRODUCT_NAME from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME= ?");
			// On the admin server, OpManager lookups are limited to MASID = 0. getServiceUrl and
			// getProdId add the same filter, so all three resolve the same row.
			if (EnterpriseUtil.isAdminServer && "OpManager".equals(prodName)) query.append(" AND MASID = 0");
			ps = AMConnectionPool.getPreparedStatement(query.toString());

			ps.setString(1,prodName);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}

	public static String getServiceUrl(String prodName) {

		String serviceUrl = "";
		// An unconfigured product yields "". Callers test for "" to return an empty map.
		if (!isServiceConfigured(prodName)) {
			return serviceUrl;
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			StringBuilder query = new StringBuilder("select PROTOCOL,HOST,PORT from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME= ?");
			if (EnterpriseUtil.isAdminServer && "OpManager".equals(prodName)) query.append(" and MASID = 0");
			ps =  AMConnectionPool.getPreparedStatement(query.toString());


			ps.setString(1,prodName);
			rs = AMConnectionPool.executeQuery(ps);
			
			if (rs.next()) {
				String protocol = rs.getString(1);
				String hostname = rs.getString(2);
				String port_number = rs.getString(3);
				// The URL is built from the stored columns, e.g. "https" + "://" + "host" + ":" +
				// "8060". There is no trailing slash.
				serviceUrl = protocol + "://" + hostname + ":" + port_number;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return serviceUrl;
	}

	/**
	 * "" is returned both for an unknown id and after a failure.
	 */
	public static String getProductName(int prodId) {
		ResultSet rs = null;
		try {
			// prodId is an int, so only digits are concatenated into the SQL.
			rs = AMConnectionPool
					.executeQueryStmt("select PRODUCT_NAME from AM_INTEGRATEDPRODUCTS where ID="
							+ prodId);
			if (rs.next()) {
				return rs.getString("PRODUCT_NAME");
			} else {
				return "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		return "";
	}

	public static String getProdId(String prodName) {
		// "-1" is returned when the name is unknown or the query fails.
		String prodId = "-1";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			StringBuilder query = new StringBuilder("select ID FROM AM_INTEGRATEDPRODUCTS WHERE AM_INTEGRATEDPRODUCTS.PRODUCT_NAME=?");
			if (EnterpriseUtil.isAdminServer && "OpManager".equals(prodName)) query.append(" and AM_INTEGRATEDPRODUCTS.MASID = 0");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, prodName);
			rs = AMConnectionPool.executeQuery(ps);


			if (rs.next()) {
				prodId = rs.getString("ID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return prodId;
	}

	public static String getResName(String resId) {
		String resName = "-1";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool
					.executeQueryStmt("select RESOURCENAME FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID='"
							+ Long.parseLong(resId) + "'");
			if (rs.next()) {
				resName = rs.getString("RESOURCENAME");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		return resName;
	}

	public static String getCategory(String resName) {
		String category = "-1";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool
					.getPreparedStatement("select CATEGORY FROM ExternalDeviceDetails WHERE NAME=?");
			ps.setString(1, resName);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				category = rs.getString("CATEGORY");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return category;
	}

	/**
	 * A missing IAMAGENTTICKET cookie yields "". A null array throws inside the try and yields
	 * "-1", so callers can tell the two cases apart.
	 */
	public static String getIAMAgentCookieValue(Cookie[] cookies) {
		String cookie_ticket = "";// No I18N
		try {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals("IAMAGENTTICKET")) {// No I18N
					cookie_ticket = cookies[i].getValue();
					break;
				}
			}
			return cookie_ticket;
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		}
	}

	public static HashMap getDeviceLinksOfExtProduct(String prodName) {
		return getDeviceLinksOfExtProduct(prodName, false);// No I18N
	}

	public static HashMap getDeviceLinksOfExtProduct(String prodName,
			boolean doubleEncoding) {
		return getDeviceLinksOfExtProduct(prodName, false, true);
	}

	public static HashMap getDeviceLinksOfExtProduct(String prodName,
			boolean doubleEncoding, boolean excludeInterface) {
		// The link lookups go through the cascade below. Both short overloads pass
		// excludeInterface = true.
		ResultSet rs = null;
		HashMap map = new HashMap();
		String prodUrl = getServiceUrl(prodName);
		String deviceLink = "";
		PreparedStatement stmt = null;		
		if (prodUrl == null || prodUrl.equals("")) {
			return map;
		} else {
			if (Constants.isIt360 && prodName.equals("OpManager")) {
				prodUrl = "";// No I18N
			}
			try {
				if (excludeInterface) {
					// This variant joins the resource type and drops resources in the
					// 'OpManager-Interface' subgroup.
					stmt = AMConnectionPool.getConnection().prepareStatement("select AM_INTEGRATEDPRODUCTS.ID, AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID from AM_AssociatedExtDevices,AM_ManagedObject,AM_INTEGRATEDPRODUCTS,AM_ManagedResourceType mrt  where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and AM_INTEGRATEDPRODUCTS.ID=AM_AssociatedExtDevices.PRODUCTID and AM_ManagedObject.TYPE=mrt.RESOURCETYPE and mrt.SUBGROUP <> 'OpManager-Interface' and  AM_INTEGRATEDPRODUCTS.PRODUCT_NAME=?");
				} else {
					stmt = AMConnectionPool.getConnection().prepareStatement("select AM_INTEGRATEDPRODUCTS.ID, AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID from AM_AssociatedExtDevices,AM_ManagedObject,AM_INTEGRATEDPRODUCTS  where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and AM_INTEGRATEDPRODUCTS.ID=AM_AssociatedExtDevices.PRODUCTID and AM_INTEGRATEDPRODUCTS.PRODUCT_NAME=?");
				}
				stmt.setString(1, prodName);
				rs = stmt.executeQuery();
				while (rs.next()) {
					deviceLink = rs.getString("DEVICELINK");
					deviceLink += ("&EXTDEVICEMASID=" + rs.getString("MASID"));// No I18N

					if (Constants.isIt360 && EnterpriseUtil.isAdminServer) {
						// The link is encoded before it becomes the produrl parameter, so its own
						// & and = characters stay inside that parameter instead of splitting the
						// outer query.
						deviceLink = URLEncoder.encode(deviceLink, "UTF-8");// No I18N
						String oldTabPosition = "1";
						// OpStor links open on tab 9, and every other product opens on tab 1.
						if(prodName.equals(opstor)){
							oldTabPosition = "9";
						}
						deviceLink = "/showIT360Tile.do?TileName=IT360.IFrameInvokeUrl&oldtab="+oldTabPosition+"&produrl=" + deviceLink;// No I18N
						if (doubleEncoding) {
							// This encodes the whole tile URL a second time, so a % from the first
							// pass becomes %25.
							deviceLink = URLEncoder.encode(deviceLink, "UTF-8");// No I18N
						}
					}
					// Keys are the numeric RESOURCEID as a string. A later row for the same
					// resource overwrites an earlier one.
					map.put(String.valueOf(rs.getLong("RESOURCEID")),
							deviceLink);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if(stmt != null) {
					try {
						stmt.close();
					}catch (SQLException e) {
						e.printStackTrace();
					}
				}
				AMConnectionPool.closeStatement(rs);
			}
		}
		return map;
	}
	
	public static HashMap getExtDeviceLinksForResourceIds(String prodName,List<String> tempsourceid,boolean doubleEncoding, boolean excludeInterface) {
		ResultSet rs = null;
		HashMap map = new HashMap();
		String prodUrl = getServiceUrl(prodName);
		String deviceLink = "";
		PreparedStatement stmt = null;
		if (prodUrl == null || prodUrl.equals("")) {
			return map;
		} else {
			if (Constants.isIt360 && prodName.equals("OpManager")) {
				prodUrl = "";// No I18N
			}
			try {
				// There is one ? per id, e.g. 3 ids give "?,?,?". An empty list gives "IN()".
				StringBuilder placeholders = new StringBuilder();
				for (int i = 0; i < tempsourceid.size(); i++) {
					if (i > 0) {
						placeholders.append(",");
					}
					placeholders.append("?");
				}
				String condition = placeholders.toString();

				String query = "";
				if (excludeInterface) {
					query = "select AM_INTEGRATEDPRODUCTS.ID, AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID from AM_AssociatedExtDevices,AM_ManagedObject,AM_INTEGRATEDPRODUCTS,AM_ManagedResourceType mrt  where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and AM_INTEGRATEDPRODUCTS.ID=AM_AssociatedExtDevices.PRODUCTID and AM_ManagedObject.TYPE=mrt.RESOURCETYPE and mrt.SUBGROUP <> 'OpManager-Interface' and  AM_ManagedObject.RESOURCEID IN("
							+ condition + ") and  AM_INTEGRATEDPRODUCTS.PRODUCT_NAME=?";
				} else {
					query = "select AM_INTEGRATEDPRODUCTS.ID, AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID from AM_AssociatedExtDevices,AM_ManagedObject,AM_INTEGRATEDPRODUCTS  where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and AM_INTEGRATEDPRODUCTS.ID=AM_AssociatedExtDevices.PRODUCTID and AM_ManagedObject.RESOURCEID IN("
							+ condition + ") and  AM_INTEGRATEDPRODUCTS.PRODUCT_NAME=?";
				}
				stmt = AMConnectionPool.getConnection().prepareStatement(query);
				// Ids bind to parameters 1..n in list order and the product name binds to n+1.
				// This matches the order the placeholders appear in the query.
				int index = 1;
				for (String id : tempsourceid) {
					// Each id must parse as a long after trimming. A bad id throws, which ends the
					// query, and only the debug log records it.
					stmt.setLong(index++, Long.parseLong(id.trim()));
				}
				stmt.setString(index, prodName);
				rs = stmt.executeQuery();
				while (rs.next()) {
					deviceLink = rs.getString("DEVICELINK");
					deviceLink += ("&EXTDEVICEMASID=" + rs.getString("MASID"));// No I18N

					if (Constants.isIt360 && EnterpriseUtil.isAdminServer) {
						// The link is encoded before it becomes the produrl parameter, so its own
						// & and = characters stay inside that parameter instead of splitting the
						// outer query.
						deviceLink = URLEncoder.encode(deviceLink, "UTF-8");// No I18N
						String oldTabPosition = "1";
						if(prodName.equals(opstor)){
							oldTabPosition = "9";
						}
						deviceLink = "/showIT360Tile.do?TileName=IT360.IFrameInvokeUrl&oldtab="+oldTabPosition+"&produrl=" + deviceLink;// No I18N
						if (doubleEncoding) {
							deviceLink = URLEncoder.encode(deviceLink, "UTF-8");// No I18N
						}
					}
					map.put(rs.getString("RESOURCEID"),deviceLink);
				}
				AMLog.debug("#getExtDeviceLinksForResourceIds url size ::"+map.size());
			} catch (Exception e) {
				AMLog.debug("#Exception in getDeviceLInksForResourceIds :"+e);
			}finally {
				if(stmt != null) {
					try {
						stmt.close();
					}catch (SQLException e) {
						AMLog.debug("#SQL Exception Error Trace :"+e);
					}
				}
				AMConnectionPool.closeStatement(rs);
			}
		}
		return map;
	}

	public static HashMap appendServiceDetailsInMapLinks(String serviceName, HashMap hmap){
		try{
			String prodUrl = getServiceUrl(serviceName);
			// A null or empty map is returned as given, and so is a map whose service has no URL.
			if (prodUrl == null || prodUrl.equals("") || hmap == null || hmap.isEmpty()) {
				return hmap;
			}
			// Each put replaces the value of a key that already exists, which is not a structural
			// change to a HashMap, so iterating and writing the same map does not throw
			// ConcurrentModificationException.
			for(Object ob : hmap.entrySet()){
				Map.Entry<String, String> entry = (Map.Entry<String, String>) ob; 
				String resId = entry.getKey();
				String resLink = entry.getValue();
				hmap.put(resId, prodUrl + resLink);
			}
			return hmap;
		}catch(Exception e){
			e.printStackTrace();
			return hmap;
		}
	}
	
	public static String getRouterNameOfInterface(String interfaceName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			StringBuilder query =new StringBuilder("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject inner join ExternalDeviceInterfaceDetails on ExternalDeviceInterfaceDetails.ROUTERNAME=AM_ManagedObject.RESOURCENAME where ExternalDeviceInterfaceDetails.NAME= ?");
			// On the admin server, only interface rows with RID below EnterpriseUtil.RANGE are
			// matched. The bound is concatenated into the query, not bound as a parameter.
			if (EnterpriseUtil.isAdminServer) query.append(" and ExternalDeviceInterfaceDetails.RID < "+EnterpriseUtil.RANGE);
			ps = AMConnectionPool.getPreparedStatement(query.toString());

			ps.setString(1, interfaceName);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return rs.getString(1);
			} else {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return "";
	}
	
	
}
