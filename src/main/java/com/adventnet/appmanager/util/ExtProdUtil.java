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
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.me.apm.server.audit.AuditUtil;
import java.util.ArrayList;
import java.util.Vector;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.util.Hashtable;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.archiver.AMAvailabilityEventListener;
import java.math.BigDecimal;
import org.w3c.dom.Node;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMPredefinedActionConfiguration;
import java.util.Enumeration;
import java.util.StringTokenizer;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.webclient.fault.alarm.AlarmOperationsUtility;
import java.io.File;
import java.io.FileOutputStream;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.regex.Pattern;
import java.util.HashSet;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotification;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;
import java.io.ByteArrayInputStream;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import javax.xml.parsers.DocumentBuilder;
import org.xml.sax.InputSource;

public class ExtProdUtil {

	/**
	 * Created when the class loads; its constructor registers the three statement IDs that the
	 * instance methods getAddedExtLUNs, cleanUpExternalLunTable and getExternalDeviceCount fetch
	 * from the pool, so those methods are reached through getInstance().
	 */
	private static final ExtProdUtil INSTANCE = new ExtProdUtil();
	public static boolean is_opm_Central = false;
	/**
	 * Written only by isOPMCentral, which sets it to "PROF" at the start of every call and to
	 * "CENTRAL" only when the product's reply carries the central-server block message; after a
	 * failed check readers see "PROF".
	 */
	public static String opm_Edition = null;
	
	/**
	 * Cache for the decoded API key: getAPIKeyFromOPM fills it from AM_INTEGRATEDPRODUCTS on first
	 * use, updateOPMConnectorAPIKey overwrites it, and deleteOPMIntegration sets it back to null
	 * so a later read goes to the database again. A null result from the database leaves it null,
	 * so each later call repeats the query.
	 */
	private static String opmConnectorApiKey = null;
	public static int opmConnectorCompatibleVersion = 125483;
	
	/**
	 * Mail state for connection status notifications, read and written only through the
	 * synchronized accessors further down; sendMailForOPMStatusChange sets the down flag back to
	 * false for repeating notifications and resets the flag of the current direction when sending
	 * throws.
	 */
	private static boolean isUpMailSent = false;
	private static boolean isDownMailSent = false;
	private static boolean mailTriggered = false;
	
	/**
	 * Starts true, meaning the API key goes in an HTTP header; checkAndChangeApiKeySendingMethod
	 * flips it after a retry with the other method succeeds, and isOPMCentral reads it to choose
	 * between header and query parameter. Being volatile, a flip made on one thread is seen by the
	 * next request on any thread without locking.
	 */
	private static volatile boolean isApiKeyHeaderAccepted = true;
	
	/**
	 * Registers three SQL strings with the pool and keeps the returned IDs, which let instance
	 * methods borrow a pooled PreparedStatement instead of preparing the text each time. If
	 * registration throws, the error is only printed and any ID not yet assigned keeps its default
	 * value of 0.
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
	 * Returns the eagerly built singleton. Because the method is static synchronized it shares the
	 * class lock with doBVNotificationToOPM, sendMailForOPMStatusChange and the mail flag
	 * accessors, so it waits while any of them runs.
	 */
	public static synchronized ExtProdUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Product name compared against prodName: an exact match gives device links the tab position
	 * "9" instead of "1", and a case-insensitive match in applyRCAForExtDevices triggers an extra
	 * RCA pass for down devices.
	 */
	public static String opstor = "OpStor";

	private static final String MODTIME = "',MODTIME=";

	private int psId_LUN_DELETE;
	private int psId_MOLUNS_SELECT;
	private int psId_EXTDEVICECOUNT_SELECT;

	/**
	 * When true, addDevice also creates managed objects for the device and its interfaces instead
	 * of only filling the detail tables; set from the stored string by setImportAllDevicesFromOPM.
	 */
	public static boolean opmImportAllDevices = false;
	/**
	 * Full-update period in milliseconds; 43200000 ms is 12 hours (43200000 / 3600000).
	 * setOpmConnFullUpdateInterval stores a new value in the global config and then here.
	 */
	public static long opmConnectorFullUpdateInterval = 43200000L;

	/**
	 * True when at least one AM_INTEGRATEDPRODUCTS row has this PRODUCT_NAME. Any exception is
	 * printed and treated as not configured, and the finally block releases the result set and
	 * statement on every path, including the early returns inside the try.
	 */
	public static boolean isServiceConfigured(String prodName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			StringBuilder query = new StringBuilder("select PRODUCT_NAME from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME= ?");
			// The 'OpManager' name may have rows for several MASID values (deleteOPMIntegration
			// removes one by MASID), so on the admin server only the MASID 0 row is considered;
			// other products are matched by name alone.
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
		// Runs the name check first so an unconfigured product returns "" without preparing the
		// second query; both queries apply the same MASID rule, so the row that made the check
		// pass is among those read below.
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
	 * Looks up the product name by numeric ID; "" when the ID has no row or the query fails. The
	 * ID is an int, so concatenating it into the SQL can only add digits and a sign.
	 */
	public static String getProductName(int prodId) {
		ResultSet rs = null;
		try {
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

	/**
	 * Returns the ID column as a string, or "-1" when no row matches or the query fails; callers
	 * such as handleOPMDeviceTypeChange parse it with Integer.parseInt, and "-1" parses to -1.
	 */
	public static String getProdId(String prodName) {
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

	/**
	 * Long.parseLong runs before the query, so a non-numeric resId throws NumberFormatException,
	 * which is caught like any other failure and gives "-1", the same value returned when no
	 * managed object has that ID.
	 */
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

	/**
	 * Category is read from ExternalDeviceDetails by device name alone, so with several rows of
	 * the same name the first row the database returns decides; "-1" when none.
	 */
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
	 * Returns the value of the first IAMAGENTTICKET cookie, "" when there is none, and "-1" when
	 * iteration throws, which includes a null cookies array since reading its length raises
	 * NullPointerException.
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

	/**
	 * Defaults to single encoding and to leaving interface objects out.
	 */
	public static HashMap getDeviceLinksOfExtProduct(String prodName) {
		return getDeviceLinksOfExtProduct(prodName, false);// No I18N
	}

	public static HashMap getDeviceLinksOfExtProduct(String prodName,
			boolean doubleEncoding) {
		return getDeviceLinksOfExtProduct(prodName, doubleEncoding, true);
	}

	/**
	 * Maps each resource ID, as a string, to its stored DEVICELINK with "&EXTDEVICEMASID=" and the
	 * MASID appended; DEVICELINK "/dev.do?id=5" with MASID 2 gives
	 * "/dev.do?id=5&EXTDEVICEMASID=2". An unconfigured product returns an empty map before any
	 * query. The statement is prepared on a connection obtained from the pool and is closed in
	 * finally.
	 */
	public static HashMap getDeviceLinksOfExtProduct(String prodName,
			boolean doubleEncoding, boolean excludeInterface) {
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
					// This variant joins AM_ManagedResourceType to drop rows whose SUBGROUP is
					// 'OpManager-Interface'; the other query returns every associated object of
					// the product.
					stmt = AMConnectionPool.getConnection().prepareStatement("select AM_INTEGRATEDPRODUCTS.ID, AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID from AM_AssociatedExtDevices,AM_ManagedObject,AM_INTEGRATEDPRODUCTS,AM_ManagedResourceType mrt  where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and AM_INTEGRATEDPRODUCTS.ID=AM_AssociatedExtDevices.PRODUCTID and AM_ManagedObject.TYPE=mrt.RESOURCETYPE and mrt.SUBGROUP <> 'OpManager-Interface' and  AM_INTEGRATEDPRODUCTS.PRODUCT_NAME=?");
				} else {
					stmt = AMConnectionPool.getConnection().prepareStatement("select AM_INTEGRATEDPRODUCTS.ID, AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID from AM_AssociatedExtDevices,AM_ManagedObject,AM_INTEGRATEDPRODUCTS  where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and AM_INTEGRATEDPRODUCTS.ID=AM_AssociatedExtDevices.PRODUCTID and AM_INTEGRATEDPRODUCTS.PRODUCT_NAME=?");
				}
				stmt.setString(1, prodName);
				rs = stmt.executeQuery();
				while (rs.next()) {
					deviceLink = rs.getString("DEVICELINK");
					deviceLink += ("&EXTDEVICEMASID=" + rs.getString("MASID"));// No I18N

					// Under IT360 on the admin server the link is URL-encoded and carried as the
					// produrl parameter of a showIT360Tile.do URL, so its own '&' and '=' do not
					// split the outer query string; with doubleEncoding the whole tile URL is
					// encoded once more, so it survives one further decoding.
					if (Constants.isIt360 && EnterpriseUtil.isAdminServer) {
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
					// Later rows for the same resource ID overwrite earlier ones, so one link per
					// object is kept.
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
	
	/**
	 * Same link building as getDeviceLinksOfExtProduct, limited to the given resource IDs. One "?"
	 * is generated per ID, IDs are trimmed and bound as longs in list order and the product name
	 * takes the last slot: with IDs ["4", " 9 "] the SQL has "IN(?,?)", binds 4 and 9 and puts the
	 * name at index 3. A non-numeric ID throws NumberFormatException before the query, which is
	 * logged at debug level and leaves an empty map.
	 */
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
				int index = 1;
				for (String id : tempsourceid) {
					stmt.setLong(index++, Long.parseLong(id.trim()));
				}
				// After the loop index equals size + 1, the position of the PRODUCT_NAME
				// placeholder that follows the IN list.
				stmt.setString(index, prodName);
				rs = stmt.executeQuery();
				while (rs.next()) {
					deviceLink = rs.getString("DEVICELINK");
					deviceLink += ("&EXTDEVICEMASID=" + rs.getString("MASID"));// No I18N

					if (Constants.isIt360 && EnterpriseUtil.isAdminServer) {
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
					// Keys are RESOURCEID read as strings, the same form String.valueOf(getLong)
					// produces in the other method.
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
			if (prodUrl == null || prodUrl.equals("") || hmap == null || hmap.isEmpty()) {
				return hmap;
			}
			for(Object ob : hmap.entrySet()){
				// The cast is unchecked; a non-String key or value raises ClassCastException here
				// or on the next lines, and the catch returns the map as modified so far.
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
	
	/**
	 * Finds the router whose interface row has this name by joining
	 * ExternalDeviceInterfaceDetails.ROUTERNAME to a managed object name; "" when none or on
	 * error.
	 */
	public static String getRouterNameOfInterface(String interfaceName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			StringBuilder query =new StringBuilder("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject inner join ExternalDeviceInterfaceDetails on ExternalDeviceInterfaceDetails.ROUTERNAME=AM_ManagedObject.RESOURCENAME where ExternalDeviceInterfaceDetails.NAME= ?");
			// On the admin server only rows with RID below EnterpriseUtil.RANGE are considered,
			// the same range filter used by several lookups in this class.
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

	/**
	 * This method deletes the OPM Connector integration from the database and returns a boolean value about its status.
	 * 
	 * @return boolean value about the status of the operation
	 */
	@SuppressWarnings("unchecked")
	public static boolean deleteOPMIntegration(String prodID) {
		// Steps run in a fixed order: raise the deletion flag and wait for data collection,
		// resolve the product's MASID into SQL fragments, collect resource IDs and alert entities,
		// run one batch of deletes, recompute parents, remove map and service-desk records, delete
		// the managed objects last and refresh caches and node lists. The managed objects must
		// outlive the batch because most of its deletes select their targets through a subquery on
		// AM_ManagedObject.
		AMLog.debug("OpManager Connector : Inside deleteOPMIntegration method");
		StringBuilder deleteMOprint=new StringBuilder("");
		String userName = "";
		if (EnterpriseUtil.isAdminServer) {
			userName = "systemadmin_enterprise";
		}
		// The deletion flag is raised before waiting and lowered after the try block, so it is
		// back to false whether the deletion succeeds or throws.
		Constants.setOpmDeletionCache(true);
		if(MyThreadLocal.getOpmThreadStatus()){
			//Checking if the data collection thread is running , if yes wait at-max for 30 seconds to stop
			AMLog.debug("OpManager Connector : Data collection thread is running , will begin the delete Operation once it is stopped... ");
			// Busy-waits for at most 30000 ms (1000 * 30) while both the deletion status and the
			// data collection thread flag stay true, leaving as soon as either clears; after the
			// deadline the delete proceeds even if collection is still running.
			long time = System.currentTimeMillis()+(1000*30);
			while(Constants.getOpmDeletionStatus() && System.currentTimeMillis()<time && MyThreadLocal.getOpmThreadStatus());
		}
		AMLog.debug("OpManager Connector : Starting the delete operation");
		String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE LIKE 'OpManager%";
		ResultSet rs = null;
		StringBuilder resIDs = new StringBuilder();
		StringBuilder entities = new StringBuilder();
		String resIds = null;
		String entity = "";
		String addCondition = "-";
		String extraCondition = "";
		long masId = -1;
		boolean toReturn = true;
		Vector<String> finalBSGList = new Vector<String>();
		Vector<String> deviceBSGList = new Vector<String>();
		try{
			// Reads the MASID of the given product ID; a non-numeric prodID throws
			// NumberFormatException, which the outer catch turns into a false return. This result
			// set and statement are released before rs is reused.
			String psQuery = "SELECT MASID FROM AM_INTEGRATEDPRODUCTS WHERE ID = ?  AND PRODUCT_NAME='OpManager'";
			PreparedStatement ps = AMConnectionPool.getPreparedStatement(psQuery);
			ps.setLong(1, Long.parseLong(prodID));
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				masId = rs.getLong("MASID");
				// The fragment is spliced after LIKE 'OpManager%, so it must keep the quotes
				// balanced. For MASID 3 it is "-3", giving TYPE LIKE 'OpManager%-3'. For MASID 0
				// it closes the pattern and adds an exclusion, giving TYPE LIKE 'OpManager%' AND
				// TYPE NOT LIKE 'OpManager%-_', which drops types whose last two characters are a
				// hyphen and one more character, such as 'OpManager-Router-3', while
				// 'OpManager-Router' is kept.
				addCondition =  0 == masId ? "' AND TYPE NOT LIKE 'OpManager%-_" : "-" + masId;					
				// Closing part of the ID query: for MASID 0 it closes the quote and limits IDs to
				// below EnterpriseUtil.RANGE, otherwise it is just the closing quote.
				extraCondition =  0 == masId ? "' AND RESOURCEID < "+EnterpriseUtil.RANGE : "'";
				// On the admin server the first MASID 0 row stops the loop; otherwise the last row
				// read decides the fragments.
				if(EnterpriseUtil.isAdminServer && masId == 0) break;
			}
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
			// Final ID query, reused below as a subquery in many deletes. MASID 3 gives "... WHERE
			// TYPE LIKE 'OpManager%-3'"; MASID 0 gives "... WHERE TYPE LIKE 'OpManager%' AND
			// RESOURCEID < " followed by RANGE, without the NOT LIKE part that the other
			// statements carry.
			query = query + (0 == masId ? "" : addCondition) + extraCondition;
			rs = AMConnectionPool.executeQueryStmt(query);
			// IDs are joined with commas and the trailing comma is cut, so "11,12," becomes
			// "11,12"; resIds stays null when there are none, which the split below turns into an
			// empty array.
			while(rs.next()){resIDs.append(rs.getString(1)).append(",");}
			if(resIDs.length() > 0){resIds = resIDs.substring(0, resIDs.length()-1);}
			AMConnectionPool.closeResultSet(rs);
			// Each action-mapper row gives an alert entity "ID_ATTRIBUTE", for example "11_10006";
			// entities are kept for the ANNOTATION delete, and any cached alert for an entity is
			// removed now, before its rows are deleted.
			rs = AMConnectionPool.executeQueryStmt("SELECT ID,ATTRIBUTE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID IN (" + query + ")");
			while(rs.next()){
				entity = (rs.getLong(1)) + "_" + rs.getLong(2);
				entities.append(entity).append(",");
				if (AMEventRelationHandler.isAlertExistsInCache(entity)) {
					AMEventRelationHandler.removeAlertCache(entity);
				}
			}
			// Delete statements are kept as named strings because the same text is run locally
			// and, on a managed server, written to the update file further down.
			String associatedExtDevices = "DELETE FROM AM_AssociatedExtDevices WHERE RESID IN "
					+ "(SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE LIKE 'OpManager%" + addCondition + "')";
			String externalDeviceDetails = "DELETE FROM ExternalDeviceDetails WHERE TYPE LIKE 'OpManager%" + addCondition + "'";
			String externalDeviceInterfaceDetails = "DELETE FROM ExternalDeviceInterfaceDetails WHERE RID IN (" + query + ")";
			String integratedProducts = "DELETE FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME = 'OpManager' AND  MASID=" + masId;
			// replace adapts the fragment to the column being filtered: for MASID 0 the exclusion
			// becomes "RESOURCETYPE NOT LIKE", while "-3" contains no TYPE and is unchanged.
			String am_managedResourceType = "DELETE FROM AM_ManagedResourceType WHERE RESOURCETYPE LIKE 'OpManager%" + addCondition.replace("TYPE", "RESOURCETYPE") + "'";
			String am_attributesDependency = "DELETE from AM_ATTRIBUTESDEPENDENCY WHERE PARENTID IN " +
					"(SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE LIKE 'OpManager%"+ 
					addCondition.replace("TYPE", "RESOURCETYPE") + "') OR CHILDID IN "+
					"(SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE LIKE 'OpManager%" + addCondition.replace("TYPE", "RESOURCETYPE") + "')" ;
			String am_attributes = "DELETE FROM AM_ATTRIBUTES WHERE RESOURCETYPE LIKE 'OpManager%" + addCondition.replace("TYPE", "RESOURCETYPE") + "'";
			String am_attributesActionMapper = "DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID IN (" + query + ")";

			// Per resource, cached threshold configuration is dropped and parent IDs are read from
			// AM_PARENTCHILDMAPPER before the batch deletes those mappings, since afterwards the
			// parents could no longer be found.
			String[] resIdArray = resIds !=null ? resIds.split(","):new String[0];
			for(String resourceId:resIdArray) {
				AMCacheHandler.removeThresholdConfigurationForResourceId(resourceId);
				deviceBSGList = getParentIdsForResourceId(resourceId);
				if(!deviceBSGList.isEmpty()){
				// removeAll then addAll keeps each parent once and moves it to the end; with
				// finalBSGList [5,7] and parents [7,9] the list becomes [5,7,9].
				finalBSGList.removeAll(deviceBSGList);
				finalBSGList.addAll(deviceBSGList);
				}
			}
			// The batch order matters: dependent rows (annotations, alerts, events, RCA and
			// parent-child mappings, attribute dependencies and action mappings) go before
			// AM_ATTRIBUTES and AM_ManagedResourceType, and the AM_INTEGRATEDPRODUCTS row goes
			// last. ANNOTATION is only included when at least one entity was found, because an
			// empty IN list is not valid SQL.
			ArrayList<String> deleteQueries = new ArrayList<String>();
			if(entities.length()>0) {
				entity=entities.substring(0, entities.length()-1);
				deleteQueries.add("DELETE FROM ANNOTATION WHERE ENTITY IN("+entity+")");
			}
			deleteQueries.add("DELETE FROM AM_UnManagedNodes WHERE RESID IN (" + query + ")");
			deleteQueries.add("DELETE FROM Alert WHERE SOURCE IN (" + query + ")");
			deleteQueries.add("DELETE FROM Event WHERE SOURCE IN (" + query + ")");
			deleteQueries.add("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID IN (" + query + ") OR CHILDRESOURCEID in ("+query+")");
			deleteQueries.add("DELETE FROM AM_RCARULESMAPPER WHERE RESOURCEID IN (" + query + ")");
			deleteQueries.add(am_attributesDependency);
			deleteQueries.add(am_attributesActionMapper);
			deleteQueries.add(am_attributes);
			deleteQueries.add("DELETE FROM AM_ManagedObjectData WHERE RESID IN (" + query + ")");
			deleteQueries.add("DELETE FROM AM_MO_DowntimeData WHERE RESID IN (" + query + ")");
			deleteQueries.add("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (" + query + ") OR CHILDID IN (" + query + ")");
			// The monitor type pattern begins with '%', so any TYPENAME containing 'OpManager'
			// followed by the fragment is removed.
			deleteQueries.add("DELETE FROM AM_MONITOR_TYPES WHERE TYPENAME LIKE '%OpManager%" + addCondition.replace("TYPE", "TYPENAME") + "'");
			deleteQueries.add(am_managedResourceType);
			deleteQueries.add(associatedExtDevices);
			deleteQueries.add(externalDeviceDetails);
			deleteQueries.add(externalDeviceInterfaceDetails);
			deleteQueries.add(integratedProducts);
		    // All collected statements run through one batch executor call; whether they share a
		    // transaction is decided by AMBatchStmtExecutor.
		    AMBatchStmtExecutor.executeBatchList(deleteQueries);

		    // Clears the cached key so a later getAPIKeyFromOPM call reads the table, which no
		    // longer has the row deleted above.
		    opmConnectorApiKey = null;
		    
		    /* RCA calculation for deleting the devices*/
			for (String bsg : finalBSGList) {
				try {
					new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 17, System.currentTimeMillis(), true, true, 1);
					new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 18, System.currentTimeMillis(), true, false, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			boolean isSDPConfigured = SDPIntegConfig.getInstance().isSDPConfigured();
            boolean isRestApiEnabled = SDPIntegConfig.getInstance().isRestApiEnabled();
			for (int i = 0; i < resIdArray.length; i++) { 
			// Configuration items are scheduled for deletion only when SDPIntegConfig reports
			// configured with its REST API enabled, or SDPODIntegConfig reports configured; the
			// first two flags are read once before the loop.
			if ((isSDPConfigured && isRestApiEnabled) || SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
				  DBUtil.deleteCIUsingScheduler(Integer.parseInt(resIdArray[i]), DBUtil.getResourceType(resIdArray[i]));	
			}

			try {
				// Map view rows are removed per resource; a failure is printed so the remaining
				// resources are still handled.
				deleteDeviceAndLinks(resIdArray[i]);
			  } catch (Exception e) {
				e.printStackTrace();
			  }
			}
			
			// On a managed server the deletion is forwarded with handleDeletionInAAM and the
			// delete statements built from the MASID fragment are written as text to the update
			// file.
			if(EnterpriseUtil.isManagedServer()){
				EnterpriseUtil.handleDeletionInAAM(resIdArray);
				EnterpriseUtil.addUpdateQueryToFile(associatedExtDevices);
				EnterpriseUtil.addUpdateQueryToFile(externalDeviceDetails);
				EnterpriseUtil.addUpdateQueryToFile(externalDeviceInterfaceDetails);
				EnterpriseUtil.addUpdateQueryToFile(integratedProducts);
				EnterpriseUtil.addUpdateQueryToFile(am_attributesDependency);
				EnterpriseUtil.addUpdateQueryToFile(am_attributesActionMapper);
				EnterpriseUtil.addUpdateQueryToFile(am_attributes);
				EnterpriseUtil.addUpdateQueryToFile(am_managedResourceType);
			}
			// Printing and deleting the MO
			List<String> moData = new ArrayList<String>();
			// Log lines are built while the managed objects still exist, because
			// getInfoForLoggingMODeletion reads their data; the objects are deleted only after
			// this loop.
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE LIKE 'OpManager%" + addCondition + "'");
			while(rs.next()){
					if(deleteMOprint.length()>0){
						deleteMOprint.append("\n");
					}
					deleteMOprint.append(DataCollectionControllerUtil.getInfoForLoggingMODeletion(rs.getString("RESOURCEID"),userName,true));
			}
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ManagedObject WHERE TYPE LIKE " +"'OpManager%" + addCondition + "'");
			// With the objects gone, the object cache is reloaded and the managed and unmanaged
			// node lists are rebuilt from the database, so the lists no longer hold the deleted
			// objects.
			MOCacheProvider.getInstance().reload();
			DBUtil.setUnmanaged_nodes(DBUtil.getUnManagedNodes(null, false));
			DBUtil.setManaged_nodes(DataCollectionControllerUtil.getManaged_nodes());
			// The admin server also clears its 'isOPMAddedInAdmin' flag, both the cached value and
			// the global config row, and queues a POST task for all managed servers with the
			// parameter isOPMAddedInAdmin=false.
			if (EnterpriseUtil.isAdminServer) {
				Constants.setOPMAddedInAdminCache(false);
				DBUtil.deleteGlobalConfigValue("isOPMAddedInAdmin");
				HashMap<String,String> parameters = new HashMap<String, String>();
				parameters.put("isOPMAddedInAdmin","false");
				MASSyncUtil.addTasktoSync(parameters, "/AppManager/xml/removeRestrictionForOPMConnectorInMAS", "all", "POST", 20, 3);
			}
			AddOnsNotificationUtil.deleteAddOnsNotification("OpManager");
			AuditUtil au = new AuditUtil();
			au.addChangestoAudit(131, 0L, "am.webclient.addonDeletion.audit.deleteProduct.message", new String[]{OEMUtil.getOEMString("am.opmanager.productname")},System.currentTimeMillis());
			AMLog.debug("OpManager connector : OpManager delete operation completed...");
			
			if(deleteMOprint.length()>0){
				AMLog.logDeleteMO(deleteMOprint);
			}
		} catch(Exception e){
			// Any exception along the way gives false; statements already run, including the
			// batch, are not undone here.
			toReturn = false;
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(rs);
		}
		Constants.setOpmDeletionCache(false);
		return toReturn;
	}

	/**
	 * Deletes each given resource from sixteen tables with one batch entry per resource on each
	 * statement, then clears caches, removes anomalies, recomputes parent groups and removes
	 * service-desk and map records. Errors are printed and nothing is returned.
	 */
	public static void deleteExtDevice(String[] resIds) {
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		PreparedStatement ps4 = null;
		PreparedStatement ps5 = null;
		PreparedStatement ps6 = null;
		PreparedStatement ps7 = null;
		PreparedStatement ps8 = null;
		PreparedStatement ps9 = null;
		PreparedStatement ps10 = null;
		PreparedStatement ps11 = null;
		PreparedStatement ps12 = null;
		PreparedStatement ps13 = null;
		PreparedStatement ps14 = null;
		PreparedStatement ps15 = null;
		PreparedStatement ps16 = null;
		try {
			StringBuilder deleteMOprint=new StringBuilder("");
			String userName = "";
			if (EnterpriseUtil.isAdminServer) {
				userName = "systemadmin_enterprise";
			}
			Vector<String> finalBSGList = new Vector<String>();
			Vector<String> deviceBSGList = new Vector<String>();

			AMLog.debug("ExtProdUtil.deleteExtDevice() | Length of resIds : "+resIds.length);
			StringBuilder idsToBeDeleted = new StringBuilder();
			// Statements are listed in creation order; executeAndClearPreparedStatementBatch runs
			// their batches in this order, each one on its own.
			List<PreparedStatement> prepStatementList = new ArrayList<PreparedStatement>();
			ps1 = AMConnectionPool.getPreparedStatement("delete from AM_UnManagedNodes where RESID = ?");
			prepStatementList.add(ps1);
			ps2 = AMConnectionPool.getPreparedStatement("delete from Alert where SOURCE = ?");
			prepStatementList.add(ps2);
			ps3 = AMConnectionPool.getPreparedStatement("delete from Event where SOURCE = ?");
			prepStatementList.add(ps3);
			ps4 = AMConnectionPool.getPreparedStatement("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID = ?");
			prepStatementList.add(ps4);
			ps5 = AMConnectionPool.getPreparedStatement("delete from AM_ATTRIBUTEACTIONMAPPER where ID = ?");
			prepStatementList.add(ps5);
			ps6 = AMConnectionPool.getPreparedStatement("delete from AM_RCAMAPPER where PARENTRESOURCEID = ? OR CHILDRESOURCEID = ?");
			prepStatementList.add(ps6);
			ps7 = AMConnectionPool.getPreparedStatement("delete from AM_RCARULESMAPPER where RESOURCEID = ?");
			prepStatementList.add(ps7);
			ps8 = AMConnectionPool.getPreparedStatement("delete from AM_ManagedObject where RESOURCEID = ?");
			prepStatementList.add(ps8);
			ps9 = AMConnectionPool.getPreparedStatement("delete from AM_ManagedObjectData where RESID = ?");
			prepStatementList.add(ps9);
			ps10 = AMConnectionPool.getPreparedStatement("delete from AM_ManagedObjectHistoryData where RESID = ?");
			prepStatementList.add(ps10);
			ps11 = AMConnectionPool.getPreparedStatement("delete from AM_MinMaxAvgData where RESID = ?");
			prepStatementList.add(ps11);
			ps12 = AMConnectionPool.getPreparedStatement("delete from AM_MO_DowntimeData where RESID = ?");
			prepStatementList.add(ps12);
			ps13 = AMConnectionPool.getPreparedStatement("delete from AM_PARENTCHILDMAPPER where PARENTID = ? OR CHILDID = ?");
			prepStatementList.add(ps13);
			ps14 = AMConnectionPool.getPreparedStatement("delete from AM_AssociatedExtDevices where RESID = ?");
			prepStatementList.add(ps14);
			ps15 = AMConnectionPool.getPreparedStatement("delete from ExternalDeviceDetails where NAME = ?");
			prepStatementList.add(ps15);
			ps16 = AMConnectionPool.getPreparedStatement("delete from ExternalDeviceInterfaceDetails where NAME = ?");
			prepStatementList.add(ps16);

			if(resIds.length > 0) {
				long resid = 0;
				String resName = "";
				for(int i=0;i < resIds.length; i++) {
					try{
						// A resource ID that is not a number is logged and skipped before any
						// batch entry is added, so all sixteen batches keep the same number of
						// entries.
						resid = Long.parseLong(resIds[i]);
						// The name is read now because ps15 and ps16 delete detail rows by NAME,
						// and the AM_ManagedObject row it comes from is deleted by the batch.
						resName = getResName(resIds[i]);
						idsToBeDeleted.append(resIds[i]).append(",");
						if(deleteMOprint.length()>0){
							deleteMOprint.append("\n");
						}
						deleteMOprint.append(DataCollectionControllerUtil.getInfoForLoggingMODeletion(resIds[i],userName,true));

					}catch(NumberFormatException nfe) {
						nfe.printStackTrace();
						AMLog.debug("ExtProdUtil.deleteExtDevice() | Number format exception in parsing the resourceid:"+resIds[i]);
						continue;
					}

					// Cached events for the resource are dropped as it is queued, independent of
					// the batch that runs later.
					FaultUtil.deleteEventFromCache(resIds[i]);		
					// This statement binds an int parsed again from the string while the others
					// bind the long parsed above; an ID beyond the int range throws here and ends
					// the loop in the outer catch.
					ps1.setInt(1, Integer.parseInt(resIds[i]));
					ps1.addBatch();
					ps2.setLong(1, resid);
					ps2.addBatch();
					ps3.setLong(1, resid);
					ps3.addBatch();
					ps4.setLong(1, resid);
					ps4.addBatch();
					ps5.setLong(1, resid);
					ps5.addBatch();
					ps6.setLong(1, resid);
					ps6.setLong(2, resid);
					ps6.addBatch();
					ps7.setLong(1, resid);
					ps7.addBatch();
					ps8.setLong(1, resid);
					ps8.addBatch();
					ps9.setLong(1, resid);
					ps9.addBatch();
					ps10.setLong(1, resid);
					ps10.addBatch();
					ps11.setLong(1, resid);
					ps11.addBatch();
					ps12.setLong(1, resid);
					ps12.addBatch();
					ps13.setLong(1, resid);
					ps13.setLong(2, resid);
					ps13.addBatch();
					ps14.setLong(1, resid);
					ps14.addBatch();
					ps15.setString(1, resName);
					ps15.addBatch();
					ps16.setString(1, resName);
					ps16.addBatch();

					if (i+1==0) {
						executeAndClearPreparedStatementBatch(prepStatementList);
					}
				}
				// The deletion log is written before the batches run, from data gathered while the
				// rows still existed.
				if(deleteMOprint.length()>0){
					AMLog.logDeleteMO(deleteMOprint);
				}
				// Removes the trailing comma so "4,9," becomes "4,9" for the IN list below.
				if(idsToBeDeleted.length() > 0){
					String commaDefaultStr = ",";
					idsToBeDeleted.deleteCharAt(idsToBeDeleted.lastIndexOf(commaDefaultStr));
				}
			}
			AMLog.debug("ExtProdUtil.deleteExtDevice() | Value of idsToBeDeleted:"+idsToBeDeleted);
			// Only used as text for the update file; the local delete of AM_AssociatedExtDevices
			// is the ps14 batch. With no valid IDs the text is "... RESID in ()".
			String deleteQuery = "delete from AM_AssociatedExtDevices where RESID in ("+idsToBeDeleted+")";
			// These loops parse every ID again; unlike the first loop, a non-numeric ID is not
			// skipped here, and its NumberFormatException ends the method in the outer catch
			// before the batches execute.
			for(String resourceId: resIds) {
				AMCacheHandler.removeThresholdConfigurationForResourceId(resourceId);
				deviceBSGList = getParentIdsForResourceId(resourceId);
				if(!deviceBSGList.isEmpty()){
				finalBSGList.removeAll(deviceBSGList);
				finalBSGList.addAll(deviceBSGList);
				}
				AnomalyAPIImpl.getInstance().deleteAnomaly(Long.valueOf(Long.parseLong(resourceId)));
			} 
				if(EnterpriseUtil.isManagedServer()){
					EnterpriseUtil.handleDeletionInAAM(resIds);
				}
				EnterpriseUtil.addUpdateQueryToFile(deleteQuery);
				// The batches run only after parents have been collected, because
				// getParentIdsForResourceId reads the AM_PARENTCHILDMAPPER rows that ps13 deletes.
				executeAndClearPreparedStatementBatch(prepStatementList);
			
			// Object caches are told about each deletion once the rows are gone.
			for(String resourceId: resIds) {
				MOCacheProvider.safeOnResourceDeleted(Long.parseLong(resourceId));
			} 
			/* RCA calculation for deleting the devices*/
			for (String bsg : finalBSGList) {
				try {
					new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 17, System.currentTimeMillis(), true, true, 1);
					new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 18, System.currentTimeMillis(), true, false, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			boolean isSDPConfigured = SDPIntegConfig.getInstance().isSDPConfigured();
            boolean isRestApiEnabled = SDPIntegConfig.getInstance().isRestApiEnabled();
			// Same service-desk and map view cleanup as in deleteOPMIntegration, run per resource;
			// the resource type is looked up per ID for the scheduler.
			for (int i = 0; i < resIds.length; i++) { 
			if ((isSDPConfigured && isRestApiEnabled) || SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
	        	   DBUtil.deleteCIUsingScheduler(Integer.parseInt(resIds[i]), DBUtil.getResourceType(resIds[i]));	
			}

			try {
				deleteDeviceAndLinks(resIds[i]);
		      } catch (Exception e) {
				e.printStackTrace();
		      }
			}


		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
			AMConnectionPool.closePreparedStatement(ps3);
			AMConnectionPool.closePreparedStatement(ps4);
			AMConnectionPool.closePreparedStatement(ps5);
			AMConnectionPool.closePreparedStatement(ps6);
			AMConnectionPool.closePreparedStatement(ps7);
			AMConnectionPool.closePreparedStatement(ps8);
			AMConnectionPool.closePreparedStatement(ps9);
			AMConnectionPool.closePreparedStatement(ps10);
			AMConnectionPool.closePreparedStatement(ps11);
			AMConnectionPool.closePreparedStatement(ps12);
			AMConnectionPool.closePreparedStatement(ps13);
			AMConnectionPool.closePreparedStatement(ps14);
			AMConnectionPool.closePreparedStatement(ps15);
			AMConnectionPool.closePreparedStatement(ps16);
		}
	}

    /**
     * Returns true as soon as any given ID belongs to an object whose name has an
     * ExternalDeviceDetails row. IDs come back as strings from getQueryResultInVector, so the
     * comparison is string equality: "12" matches, "012" does not.
     */
    public static boolean isExtDevIdsSelected(String[] resourceIds)
    {
        boolean isSelected = false;
        Vector allExtDevIds = null;
        try {
            String query = "select RESOURCEID from AM_ManagedObject,ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME";
            // getQueryResultInVector closes the statement it is handed, so no separate close is
            // needed here.
            allExtDevIds = getQueryResultInVector(AMConnectionPool.getPreparedStatement(query));
            if (allExtDevIds == null || allExtDevIds.isEmpty() ) {
                return isSelected;
            }

            for(int i=0;i<resourceIds.length ; i++)
            {
                if (allExtDevIds.contains(resourceIds[i])){
                    isSelected = true;
                    break;
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
            return isSelected;
        }
        return isSelected;
    }

    /**
     * Returns the names of the given IDs that belong to external devices, optionally only those
     * whose CATEGORY starts with module (bound as module + "%", so "OpManager" matches
     * "OpManager-Router"). Names come from getResName in the order of resourceIds. An error
     * returns an empty array.
     */
    public static String[] getSelectedExtDevNames(String[] resourceIds, String module)
    {
        ArrayList devNames = new ArrayList();
        Vector allExtDevIds = null;
        PreparedStatement ps = null;
        try {
            String query = "select RESOURCEID from AM_ManagedObject,ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME";
            if(module != null) {
                query = query + " and ExternalDeviceDetails.CATEGORY like ?";
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            if(module != null) {
                ps.setString(1, module+"%");
            }
            allExtDevIds = getQueryResultInVector(ps);
            if (allExtDevIds == null || allExtDevIds.isEmpty() ) {
            }
            else {
            	for(int i=0;i<resourceIds.length ; i++)
            	{
                    if (allExtDevIds.contains(resourceIds[i])){
                        devNames.add(getResName(resourceIds[i]));
                    }
                }
            }
            String[] strArr = (String[]) devNames.toArray(new String[devNames.size()]); 
            return strArr;

        } catch(Exception ex) {
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
        return new String[0] ;
    }

    public static String[] getSelectedExtDevNames(String[] resourceIds)
    {
        return getSelectedExtDevNames(resourceIds, null);
    }

    /**
     * Runs the statement and returns column one of every row as strings, in row order. Ownership
     * of ps passes to this method: the result set and the statement are both closed in finally, so
     * callers must not reuse ps. A failing query yields the rows read so far, often an empty
     * Vector.
     */
    public static Vector getQueryResultInVector(PreparedStatement ps) {
        ResultSet rs = null;
        Vector resultVector = new Vector();
        try {
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                resultVector.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resultVector;
    }

	/**
	 * Returns the stored IP address of the named device, "" when there is no row, the column is
	 * null or the query fails, so callers can call equals on the result without a null check.
	 */
	public static String getIpAddressForResource(String resName) {
        ResultSet set=null;
        PreparedStatement ps = null;
		String ipAddress = "";
		try {
            StringBuilder query = new StringBuilder("SELECT IPADDRESS FROM ExternalDeviceDetails where  NAME=?");
            if(EnterpriseUtil.isAdminServer){
                query.append(" and RID < "+EnterpriseUtil.RANGE);
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.setString(1, resName);
            set = AMConnectionPool.executeQuery(ps);
			if (set.next()) {
                ipAddress = set.getString("IPADDRESS");
				if (ipAddress == null) {
					ipAddress = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return ipAddress;
	}

    /**
     * True when getResId finds an object with this name and exact type; getResId returns "-1" both
     * for no match and for a failed lookup.
     */
    public static boolean isExtDeviceExist(String resName, String devType) {
        String resID = "-1";
        resID = getResId(resName, devType);
        if (resID.equals("-1")) {
            return false;//Return false not exist
        } else {
            return true;//Device exists so return true
        }
    }

    /**
     * Same check, but the type is matched with LIKE on the product name followed by '%'.
     */
    public static boolean isExtDeviceExist(String resName, int prodId) {
        String resID = "-1";
        resID = getResId(resName, prodId);
        if (resID.equals("-1")) {
            return false;//Return false not exist
        } else {
            return true;//Device exists so return true
        }
    }

    /**
     * tableName is concatenated into the SQL, so callers pass fixed table names; this class passes
     * ExternalDeviceDetails and ExternalDeviceInterfaceDetails. On the admin server a row counts
     * when its RID is below EnterpriseUtil.RANGE or still NULL, so rows not yet linked to an
     * object are found too.
     */
    public static boolean isDeviceExistInExternalDeviceTable(String resName,String tableName){
            ResultSet rs = null;
            PreparedStatement ps = null;

        try {
            StringBuilder query = new StringBuilder("select NAME from " + tableName + " where NAME= ? ");
            if(EnterpriseUtil.isAdminServer){
                query.append(" and (RID < ").append(EnterpriseUtil.RANGE).append(" or RID IS NULL)");
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.setString(1, resName);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()){
                return true;
            }
        } 
        catch (Exception ex) {
            AMLog.warning("Error while checking in isDeviceExistInExternalDeviceTable ", ex);
        }
        finally{
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
            return false; 
    }

    /**
     * True when a row of the given table has this name and no RID yet; updateRID uses it to fill
     * RID only once. tableName is concatenated into the SQL as in
     * isDeviceExistInExternalDeviceTable.
     */
    public static boolean isRIDNull(String resName,String tableName){
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            String query = "select NAME from " + tableName + " where RID IS NULL and NAME =?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                AMLog.debug("[ExtProdUtil][isRIDNull] resName: " + resName);
                return true;
            }
        } catch (Exception ex) {
            AMLog.warning("Error while checking in isRIDNull ", ex);
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    /**
     * Interface object names recorded under a router name; a null router name returns an empty
     * list without a query, and an error returns whatever was read before it.
     */
    public static ArrayList<String> getAllInterfacesOfRouter(String routerName) {
        ArrayList<String> list = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        if (routerName != null) {
            try {
                ps = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject  Inner Join ExternalDeviceInterfaceDetails on ExternalDeviceInterfaceDetails.NAME =AM_ManagedObject.RESOURCENAME where ExternalDeviceInterfaceDetails.ROUTERNAME=?");
                ps.setString(1, routerName);
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    list.add(rs.getString("RESOURCENAME"));
                }

            } catch (Exception e) {
                e.printStackTrace();

            }finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        return list;
    }

    // To remove espicial charcater
    public static String removeChar(String str,char c){
        // Removes every occurrence of c, so removeChar("it's", '\'') gives "its". A null str
        // raises NullPointerException inside the try, and the result is "".
        String resultStr = "";
        try{
            resultStr = str.replace(String.valueOf(c),"");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    return resultStr;
    }

    /**
     * To check whether the proxy is enabled in GlobalConfig
     */
	public static boolean isProxyConfigured() {
		// Scans every 'useproxy' row; any one whose value equals "true", ignoring case, sets the
		// result, and errors give false.
		ResultSet rst = null;
		boolean isProxySet = false;
		try {
			rst = AMConnectionPool
					.executeQueryStmt("select value from AM_GLOBALCONFIG WHERE NAME='useproxy'");
			while (rst.next()) {
				if ("true".equalsIgnoreCase(rst.getString("value"))) {
					isProxySet = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rst);
		}
		return isProxySet;
	}

	/**
	 * This method is used to get product information for the specified product
	 * name from AM_INTEGRATEDPRODUCTS
	 * 
	 * @param extProdName
	 *            Product Name
	 * @return Properties which contains product info like protocol,host,port
	 *         and auth info if any
	 */
	public static Properties getExtProductInfo(String extProdName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Properties props = null;
		try {
			// PASSWORD and APIKEY are decoded inside the SQL by DBQueryUtil, so the Properties
			// carry plain values. Rows lacking protocol, host or port are skipped; each later
			// complete row replaces props, so the last complete row wins, and null is returned
			// when none is complete or the query fails. The API key is stored under "APIKEY" here
			// but under "apiKey" in getExtProductInfoUsingMasId, and the service URL key is
			// spelled "ServiveURL".
			StringBuilder query = new StringBuilder(
					"select ID,URL,PROTOCOL, HOST, PORT, USERNAME," + DBQueryUtil.decode(Constants.EXTPRODENCODEKEY, "PASSWORD") + " as PASSWORD, "+ DBQueryUtil.decodeToString("APIKEY") + " as APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=?");
			if(EnterpriseUtil.isAdminServer && "OpManager".equals(extProdName)){
				query.append(" and MASID = 0");
			}
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, extProdName);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {
				String protocol = rs.getString("PROTOCOL");
				String host = rs.getString("HOST");
				String port = rs.getString("PORT");
				String username = rs.getString("USERNAME");
				String password = rs.getString("PASSWORD");
				// The URL is built before the null check but only stored for rows that pass it.
				String serviceUrl = protocol + "://" + host + ":" + port;
				if (protocol == null || host == null || port == null) {
					continue;
				}
				props = new Properties();
				props.setProperty("protocol", protocol);
				props.setProperty("host", host);
				props.setProperty("port", port);
				if (username != null) {
					props.setProperty("username", username);
				}
				if (password != null) {
					props.setProperty("password", password);
				}
				String apikey = rs.getString("APIKEY");
				if(apikey != null){
					props.setProperty("APIKEY", apikey);
				}
				props.setProperty("ID", rs.getString("ID"));
				props.setProperty("URLTOCONTACT",
						rs.getString("URL"));
				props.setProperty("ServiveURL", serviceUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return props;
	}

	  /**
      * This method is used to get product information for the specified masid
     * from AM_INTEGRATEDPRODUCTS
     * 
     * @param masId
     * @param extProdName Product Name
     * @return Properties which contains product info like protocol,host,port
     *         and auth info if any
     */
	public static Properties getExtProductInfoUsingMasId(String masId, String extProdName) {
		ResultSet rs = null;
		Properties props = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select ID,URL,PROTOCOL, HOST, PORT, USERNAME,"+ DBQueryUtil.decode(Constants.EXTPRODENCODEKEY, "PASSWORD") + " as PASSWORD,"+ DBQueryUtil.decodeToString("APIKEY") + " as APIKEY from AM_INTEGRATEDPRODUCTS where MASID=?  and PRODUCT_NAME=?");
			ps.setLong(1, Long.parseLong(masId));
			ps.setString(2, extProdName);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				String protocol = rs.getString("PROTOCOL");
				String host = rs.getString("HOST");
				String port = rs.getString("PORT");
				String username = rs.getString("USERNAME");
				String password = rs.getString("PASSWORD");
				String apiKey = rs.getString("APIKEY");
				if (protocol == null || host == null || port == null) {
					continue;
				}
				props = new Properties();
				props.setProperty("protocol", protocol);
				props.setProperty("host", host);
				props.setProperty("port", port);
				if (username != null) {
					props.setProperty("username", username);
				}
				if (password != null) {
					props.setProperty("password", password);
				}
				props.setProperty("ID", rs.getString("ID"));
				props.setProperty("URLTOCONTACT",
						rs.getString("URL"));
				if(apiKey != null){
					props.setProperty("apiKey", apiKey);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return props;
	}

    public static String opmHiphen = "OpManager-";

    /**
     * Separator used by getOPMUrlForNWDCategory to split a category such as "OpManager-Router".
     */
    public static String hiphen = "-";

    /**
     * Category names compared with the second hyphen-separated part of a category in
     * getOPMUrlForNWDCategory; each of the first nine has a map file name below, and the two
     * monitor names select dashboard URLs instead.
     */
    public static final String ROUTER = "Router";

    public static final String SWITCH = "Switch";

    public static final String FIREWALL = "Firewall";

    public static final String LOADBALANCER = "LoadBalancer";

    public static final String WANACCELERATOR = "WANAccelerator";

    public static final String WIRELESS = "Wireless";

    public static final String UPS = "UPS";

    public static final String PRINTER = "Printer";

    public static final String UNKNOWN = "Unknown";

    public static final String WAN_RTT_MONITOR = "WAN RTT Monitor";

    public static final String VOIP_MONITOR = "VoIP Monitor";

    /**
     * Map view names returned for the matching category; categories outside the fixed set fall
     * back to "<category>_Map.netmap" in getOPMUrlForNWDCategory.
     */
    public static final String ROUTER_NETMAP = "Routers_Map.netmap";

    public static final String SWITCH_NETMAP = "Switches.netmap";

    public static final String FIREWALL_NETMAP = "Firewalls_Map.netmap";

    public static final String LOADBALANCER_NETMAP = "LoadBalancers_Map.netmap";

    public static final String WANACCELERATOR_NETMAP = "WANAccelerators_Map.netmap";

    public static final String WIRELESS_NETMAP = "Wireless_Map.netmap";

    public static final String UPS_NETMAP = "Ups_Map.netmap";

    public static final String PRINTER_NETMAP = "Printers.netmap";

    public static final String UNKNOWN_NETMAP = "Unknown_Map.netmap";

    /**
     * Adds a "urlLink" entry to every map, built from its "resourcetype" value; "Router" gives
     * "/showresource.do?method=showResourceTypes&direct=true&network=Router&detailspage=true". A
     * map whose value is not a String raises ClassCastException, which is logged and leaves the
     * later maps without a link.
     */
    public static void addUrlForMonitorType(ArrayList<HashMap> metaInfoInOrder){
        try{
            for(HashMap hm : metaInfoInOrder){
                  String resourcetype = (String)hm.get("resourcetype");
                  String queryGroup = (String)hm.get("queryGroup");
                  
                    String urlLink = "/showresource.do?method=showResourceTypes&direct=true&network="+resourcetype+"&detailspage=true";

                    hm.put("urlLink", urlLink);
            }
        }catch(Exception e){
            AMLog.debug("Exception occured in addUrlForMonitorType("+metaInfoInOrder+"): "+e);
        }
    }

    /**
     * Splits the category on "-" and uses the second part: "OpManager-Switch" maps to
     * Switches.netmap inside a showIT360Tile.do URL. Fixed categories use the constants, the two
     * monitor categories get dashboard URLs, and any other non-blank part such as "Server" gets
     * "Server_Map.netmap". A category with no hyphen makes index 1 out of bounds, which is logged
     * and returns null; a null category is handled the same way.
     */
    public static String getOPMUrlForNWDCategory(String apmNWDCategory){

        String opmUrl = null;
        try{
            String[] apmNWDCategoryArray = apmNWDCategory.split(hiphen);
            String opmNWDCategory = apmNWDCategoryArray[1];

            String opmNWDMapName = null;
            if(ROUTER.equals(opmNWDCategory)){
                opmNWDMapName = ROUTER_NETMAP;
            }else if(SWITCH.equals(opmNWDCategory)){
                opmNWDMapName = SWITCH_NETMAP;
            }else if(FIREWALL.equals(opmNWDCategory)){
                opmNWDMapName = FIREWALL_NETMAP;
            }else if(LOADBALANCER.equals(opmNWDCategory)){
                opmNWDMapName = LOADBALANCER_NETMAP;
            }else if(WANACCELERATOR.equals(opmNWDCategory)){
                opmNWDMapName = WANACCELERATOR_NETMAP;
            }else if(WIRELESS.equals(opmNWDCategory)){
                opmNWDMapName = WIRELESS_NETMAP;
            }else if(UPS.equals(opmNWDCategory)){
                opmNWDMapName = UPS_NETMAP;
            }else if(PRINTER.equals(opmNWDCategory)){
                opmNWDMapName = PRINTER_NETMAP;
            }else if(UNKNOWN.equals(opmNWDCategory)){
                opmNWDMapName = UNKNOWN_NETMAP;
            }
    
            if(opmNWDMapName != null){
                opmUrl = "/showIT360Tile.do?TileName=IT360.IFrame&tabtoselect=1&service=OpManager&url=/map/MapView.do?selectedTab=Maps&selectedNode="+opmNWDMapName+"&viewId="+opmNWDMapName+"&displayName="+opmNWDMapName;
            }else if(WAN_RTT_MONITOR.equals(opmNWDCategory)){
                opmUrl = "/showIT360Tile.do?TileName=IT360.IFrame&tabtoselect=1&service=OpManager&url=/overview.do?selectedTab=Maps&period=16&operation=RttDashboard&isFromHome=yes";
            }else if(VOIP_MONITOR.equals(opmNWDCategory)){
                opmUrl = "/showIT360Tile.do?TileName=IT360.IFrame&tabtoselect=1&service=OpManager&url=/overview.do?operation=showVoipDashboard_ajax&selectedTab=Maps&isFromInfra=yes";
            }else if(opmNWDCategory != null && !opmNWDCategory.trim().equals("")){
                opmUrl = "/showIT360Tile.do?TileName=IT360.IFrame&tabtoselect=1&service=OpManager&url=/map/MapView.do?selectedTab=Maps&selectedNode="+opmNWDCategory+"_Map.netmap&viewId="+opmNWDCategory+"_Map.netmap&displayName="+opmNWDCategory+"_Map.netmap";
            }
        }catch(Exception e){
            AMLog.debug("Exception occured in getOPMUrlForNWDCategory("+apmNWDCategory+"): "+e);
        }
        return opmUrl;
    }

    /**
     * API to set whether all Devices should be imported from OPM.
     * It will set DB value for the corresponding property and also update variable
     * @param opmAddDev
     */
    public static void setImportAllDevicesFromOPM(String opmAddDev) {
    	// The stored value is written first and the field is updated only if that write did not
    	// throw. Boolean.parseBoolean gives true only for "true" in any case, so any other text,
    	// including null, turns importing off.
    	try{
    		DBUtil.insertOrUpdateGlobalConfigValue("opmConnector.addDeviceMO.default", opmAddDev);
        	opmImportAllDevices = Boolean.parseBoolean(opmAddDev);
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    /**
     * API to set OPM Connector Full update interval</br>
     * This api update both DB value and the local variable
     * @param opmFullUpdateInterval
     */
    public static void setOpmConnFullUpdateInterval(long opmFullUpdateInterval) {
    	// Saves the interval in milliseconds as text and then updates the field; a failed save
    	// leaves the field unchanged.
    	try{
    		DBUtil.insertOrUpdateGlobalConfigValue("opmConnector.fullUpdate.interval", ""+opmFullUpdateInterval);
    		opmConnectorFullUpdateInterval = opmFullUpdateInterval;
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /** This method adds device in associate to the specified haids and insert into the correct category table.
	 * 
	 * @param root
	 * @param resName
	 * @param prodId
	 * @param category
	 * @param type
	 * @param monitorGroup
	 * @param ipAddress
	 */
    public static void addDevice(Element root, String resName, String prodId, String category , String type, String monitorGroup, String ipAddress) {
        // Passes a null request and an empty product name, so the name is looked up from prodId.
        addDevice(null, root, resName, prodId, category, type, monitorGroup, ipAddress, "");
    }

    /** This method adds device in associate to the specified haids and insert into the correct category table.
	 * 
	 * @param rq 
	 * @param root elments for which interfaces should be extraced
	 * @param resName Name of the device
	 * @param prodId Vendor Id
	 * @param category 
	 * @param type
	 * @param monitorGroup if the device should be part of Monitor group
	 * @param ipAddress IP address of the device
	 */
    public static void addDevice(HttpServletRequest rq, Element root, String resName, String prodId, String category , String type, String monitorGroup, String ipAddress) {
    	addDevice(rq, root, resName, prodId, category, type, monitorGroup, ipAddress, "");
    }

    /**
     * Same as the request-taking form with a null request, which makes handleNewTypeAddition use
     * the global key tables instead of the servlet context.
     */
    public static void addDevice(Element root, String resName, String prodId, String category , String type, String monitorGroup, String ipAddress, String productName) {
    	addDevice(null, root, resName, prodId, category, type, monitorGroup, ipAddress, productName);
    }

    /** This method adds device in associate to the specified haids and insert into the correct category table.
	 * 
	 * @param rq 
	 * @param root elments for which interfaces should be extraced
	 * @param resName Name of the device
	 * @param prodId Vendor Id
	 * @param category 
	 * @param type
	 * @param monitorGroup if the device should be part of Monitor group
	 * @param ipAddress IP address of the device
	 * @param productName product name to use; looked up from prodId when empty
	 */
    public static void addDevice(HttpServletRequest rq, Element root, String resName, String prodId, String category , String type, String monitorGroup, String ipAddress, String productName) {
        // Records the device and, when interfaces are fetched, its interfaces in the detail
        // tables, creates managed objects when opmImportAllDevices is on, and on an IT360 MSP
        // managed server notifies the console about the monitor group. prodId must be numeric;
        // otherwise Integer.parseInt throws and everything after it is skipped.
        try {
            HashMap hmap = new HashMap();
            String prodName="";
            if(productName!=null && !productName.isEmpty()){
            	prodName=productName;
            }else{
            	prodName=getProductName(Integer.parseInt(prodId));
            }
            // onlyInsertIntoTable is true, so the device map passed in stays empty; hmap receives
            // the name-to-IP map, which is only logged.
            hmap = ExtProdUtil.insertIntoExtDevicesTables(root, Integer.parseInt(prodId), new HashMap(), new HashMap(), prodName, true);
            AMLog.debug("insertIntoExtDevicesTables method - hmap ::: "+hmap+" * monitorGroup : "+monitorGroup);
            if(opmImportAllDevices) {
            	addAndAssociateDevices(resName, monitorGroup, rq, prodId, prodName);
            }
            
            // Interfaces are processed only when the element has Interface children and the
            // connector property enables interface fetching; getInterfaceDetails runs before the
            // loop, so each interface has a detail row when addAndAssociateDevices reads it.
            NodeList listOfInterfaces = root.getElementsByTagName("Interface");
    		int noOfInterfaces = listOfInterfaces.getLength();
    		if (noOfInterfaces > 0 && ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces")) {
	            hmap = ExtProdUtil.getInterfaceDetails(root, new HashMap(), new HashMap(), Integer.parseInt(prodId), "DEVICE_ADDED", "OpManager");
	            if(opmImportAllDevices) {
	            	for(int i = 0 ; i < noOfInterfaces ; i++) {
	            		AMLog.debug("Setting DEVICE_ADDED action for the thread local");
	            		MyThreadLocal.set("DEVICE_ADDED");
	            		Element interfaceEle = (Element)listOfInterfaces.item(i);
	            		String interfaceName = interfaceEle.getAttribute("name");
	            		addAndAssociateDevices(interfaceName,monitorGroup, rq, prodId, prodName);
	            	}
	            }
    		}
            // On an IT360 MSP managed server a monitor group change is announced with the group ID
            // and name, the device IP as the device list, and CUSTSITE "true", which makes
            // doBVNotificationToOPM skip its own device lookup.
            if(EnterpriseUtil.isIt360MSPManagedServer() && monitorGroup != null){
                Hashtable toNotifier = new Hashtable();
                toNotifier.put("MGID", monitorGroup);
                String mgName = DBUtil.getDisplaynameforResourceID(monitorGroup);
                toNotifier.put("MGNAME", mgName);
                toNotifier.put("DISPLAYNAME", mgName);
                toNotifier.put("DEVICES_LIST", ipAddress);
                toNotifier.put("CUSTSITE", "true");     //for customsite
                try
                {
                	boolean isSubGroup = false;
                    isSubGroup = Constants.isSubGroup(monitorGroup);
                    toNotifier.put("IS_SUBGROUP", isSubGroup);
                    if(isSubGroup){
                        // For a subgroup the top-level group names are appended after a hyphen
                        // with the last character of the returned text removed; for a group "grp"
                        // and returned text "A,B," the MGNAME becomes "grp-A,B".
                        String parentGrpNames = BSIntegUtil.getTOPLevelIntegMGsNames("", monitorGroup);
                        parentGrpNames = parentGrpNames.substring(0, parentGrpNames.length() - 1);
                        toNotifier.put("MGNAME", mgName+"-"+parentGrpNames);
                    }
                    toNotifier.put("action", "AddOrModify");
                    doBVNotificationToOPM(toNotifier, null, monitorGroup);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    	
    }

    /**
     * Raises an alert for a storage device element. The object is found by name and the type
     * FormatUtil.getModifiedType builds with "OpStor"; an unknown device returns at once. Health 2
     * or 3 becomes 4; availability 0 or 2 forces health 1 and the message "Resource is down",
     * otherwise the element's message is used. RCA runs only for a non-empty message, and the data
     * rows it queues are executed in finally: one row as a single statement, several as a batch.
     */
    public static void updateAlertInfo(Element el, String resName){
        AMLog.debug("resName = "+resName);
        String attributeID = "";
        String avaSt="";
        String healthSt="";
        String managedObjId = "";
        String message ="";
        new AMThresholdApplier();
        ArrayList<String> queries = new ArrayList<String>(); 
        try{
            if(resName != null && !resName.equals("")){
            String resourceType = el.getAttribute("type");
            String deviceType = FormatUtil.getModifiedType(resourceType, "OpStor"); 
            managedObjId = getResId(resName, deviceType);
            AMLog.debug("managedObjId = "+managedObjId);
            if(managedObjId.equals("-1")){
               return;
            }
            avaSt = el.getAttribute("availabilityStatus");
            healthSt = el.getAttribute("healthStatus");
            AMLog.debug(" avaSt = "+avaSt+", healthSt = "+healthSt);
            if(healthSt.equals("3")||healthSt.equals("2")){
                healthSt="4";
            }
            if(avaSt.equals("2")|| avaSt.equals("0")){
                message="Resource is down";
                attributeID = Integer.toString(Constants.getAvailIDforResourceID(managedObjId));
                healthSt = "1";
            }else{
               message = el.getAttribute("message");
               attributeID = Integer.toString(Constants.getHealthIDforResourceID(managedObjId));
            }
            if (!message.equals("")){
                int healthAttriId = Constants.getHealthIDforResourceID(managedObjId);
                long currTime = System.currentTimeMillis();
                // The raw availability string is passed on; applyRCAForExtDevices itself maps 0
                // and 2 to down and everything else to up.
                applyRCAForExtDevices(Integer.parseInt(managedObjId), healthAttriId, avaSt, currTime,null, message, healthSt, queries);
                AMLog.debug("successfully update alert info for SAN devices");
            }
            }
        }catch(Exception e){
             e.printStackTrace();
        }finally {
                if (queries != null && !queries.isEmpty()){
                    if (queries.size() == 1){
                        try {
                            AMConnectionPool.executeUpdateStmt(queries.get(0));
                        } catch (SQLException ex) {
                            AMLog.warning("Exception while executing queries in updateAlertInfo", ex);
                        }
                    } else {
                        AMBatchStmtExecutor.executeBatch(queries);
                    }
                }
        }
    }

    public static void updateDevice(Element root, String resName, String devType, String category, String prodId, HashMap addedMap) {
        // Convenience form with no request.
        updateDevice(null, root, resName, devType, category, prodId, addedMap);
    }

    public static void updateDevice(HttpServletRequest rq, Element root, String resName, String devType, String category, String prodId, HashMap addedMap){
        updateDevice(root, resName, devType, category, prodId, addedMap,"");
    }

    public static void updateDevice(Element root, String resName, String devType, String category, String prodId, HashMap addedMap, String productName){
        updateDevice(null, root, resName, devType, category, prodId, addedMap,productName);
    }

    /**
     * Updates a known device. The stored type is "<product>-<type>" plus "-<masId>" on a managed
     * server, for example "OpManager-Router-2"; that type is used to find the object and to create
     * its attribute pair and resource type when first seen. The detail row is written before
     * doDeviceUpdation, and interface objects are reconciled before getInterfaceDetails updates
     * their statuses.
     */
    public static void updateDevice(HttpServletRequest rq, Element root, String resName, String devType, String category, String prodId, HashMap addedMap,String productName){
        try{
            AMLog.debug("Setting DEVICE_UPDATED action for the thread local");
            // Marks the current thread with the action DEVICE_UPDATED for the rest of the update.
            MyThreadLocal.set("DEVICE_UPDATED");
            int prodIdInt = Integer.parseInt(prodId);
            String prodName = "";
            if (productName != null && !productName.isEmpty()) {
                prodName = productName;
            } else {
                prodName = getProductName(prodIdInt);
            }
            String idToAppend = "";
            if (!EnterpriseUtil.isAdminServer()) {
                int masId = EnterpriseUtil.getManagedServerIndex();
                idToAppend = "-" + masId;
            }
            devType = prodName + "-" + devType + idToAppend;
            String resId = getResId(resName, devType);
            int healthAttriId = -1;
            Hashtable attributeTable = addAMAttributesTable(devType);
            // Whether or not the type was known, the health attribute ID comes from the table;
            // only a new type also gets its resource type row, dependencies and cache keys.
            if (attributeTable.get("ALREADYADDED") != null && (Boolean)attributeTable.get("ALREADYADDED")) {
                healthAttriId = (Integer)attributeTable.get("HEALTHATTRID");
            } else {
                healthAttriId = (Integer)attributeTable.get("HEALTHATTRID");
                String categoryParam = prodName + "-" + category + idToAppend;
                handleNewTypeAddition(rq, devType, categoryParam, prodName, attributeTable);
            }
            insertIntoExtDevicesTables(root, Integer.parseInt(prodId), new HashMap(), new HashMap(), prodName, true);
            if (ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces")) {
                handleInterfacesAddition(rq, resName, root, resId, prodId);
            }
            // getResId returns "-1" for an unknown device, so resId -1 is passed on rather than
            // raising an exception.
            doDeviceUpdation(root, Integer.parseInt(resId), healthAttriId, Integer.parseInt(prodId), prodName);
            if (ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces")) {
                getInterfaceDetails(root, new HashMap<String, ArrayList>(), addedMap, Integer.parseInt(prodId), "DEVICE_UPDATED", prodName);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reconciles a router's interface objects with the Interface children of root. Work is done on
     * a deep clone, so removing known interfaces never changes the caller's element. New
     * interfaces get detail rows and objects; when the call comes from the synch servlet, stored
     * interfaces missing from the element are deleted, and an element with no interfaces deletes
     * every interface of the router. Stored [a,b,c] with incoming [b,d] adds d and, from the
     * servlet, deletes a and c.
     */
    public static void handleInterfacesAddition(HttpServletRequest rq, String routerName, Element root, String resId, String prodId) {
        try {
            Element rootElementCopy = (Element)root.cloneNode(true);
            NodeList incomingIntfList = rootElementCopy.getElementsByTagName("Interface");
            int inComingIntfLength = incomingIntfList.getLength();
            ArrayList<String> existingIntfList = getAllInterfacesOfRouter(routerName);
            ArrayList<String> incomingIntfArrayList = new ArrayList<String>();
            String source = MyThreadLocal.getSource();
            // Deletions happen only for the servlet source; other sources only add interfaces.
            boolean fromServlet = source != null && source.equals("FROM_EXT_SYNCH_SERVLET");
            AMLog.debug("handleInterfacesAddition ** source : "+source+" **** fromServlet : "+fromServlet+" * routerName : "+routerName+" * incomingIntfLength : "+inComingIntfLength+" * existingIntfLength : "+existingIntfList.size());
            if (inComingIntfLength == 0 && fromServlet) {
                String[] interfaceIds = getInterfaceIds(routerName);
                if (interfaceIds != null) {
                    deleteExtDevice(interfaceIds);
                }
            }
            Node parentNode = null;
            ArrayList<String> intfToBeAdded = new ArrayList<String>();
            // The type used further down to look up interfaces for deletion is
            // "OpManager-Interface-" plus the managed server index, or 1 on the admin server.
            int masId = 1;
            if (!EnterpriseUtil.isAdminServer) {
                masId = EnterpriseUtil.getManagedServerIndex();
            }
            String interfaceType = "OpManager-Interface-" + masId;
            for (int i=0;i<inComingIntfLength;i++) {
                Element interfaceEle = (Element)incomingIntfList.item(i);
                if (interfaceEle != null) {
                    String interfaceName = interfaceEle.getAttribute("name");
                    incomingIntfArrayList.add(interfaceName);
                    if (existingIntfList.contains(interfaceName)) {
                        parentNode = incomingIntfList.item(i).getParentNode();
                        if(parentNode != null) {
                            // getElementsByTagName returns a live NodeList, so removing a node
                            // shifts later items down and i-- re-reads the same index. The loop
                            // bound was fixed before the loop, so the final indexes return null
                            // and are skipped by the null check.
                            parentNode.removeChild(incomingIntfList.item(i));
                            i--;
                        }
                    } else {
                        intfToBeAdded.add(interfaceName);
                    }
                }
            }
            if (intfToBeAdded.size() > 0) {
                // getInterfaceDetails receives the pruned clone, so only new interfaces are
                // inserted, and it runs before addAndAssociateDevices so the detail rows exist
                // when the objects are created.
                getInterfaceDetails(rootElementCopy, new HashMap<String, ArrayList>(), new HashMap<String, ArrayList>(), Integer.parseInt(prodId), "DEVICE_ADDED", "OpManager");
                for(int i = 0; i < intfToBeAdded.size(); i++) {
                    addAndAssociateDevices(intfToBeAdded.get(i), null, rq, prodId, "OpManager");
                }
            }
            if (fromServlet) {
                ArrayList<String> intfToBeDeleted = new ArrayList<String>();
                for (int j=0;j<existingIntfList.size();j++) {
                    if(!incomingIntfArrayList.contains(existingIntfList.get(j))) {
                        intfToBeDeleted.add(getResId(existingIntfList.get(j), interfaceType));
                    }
                }
                if(intfToBeDeleted.size() > 0) {
                    String[] interfaceIds = intfToBeDeleted.toArray(new String[intfToBeDeleted.size()]);
                    deleteExtDevice(interfaceIds);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes a device's interfaces first, then the device; returns true unless something here
     * throws, since deleteExtDevice reports its own errors only by printing. An unknown device
     * yields the ID "-1", which is still passed to deleteExtDevice.
     */
    public static boolean deleteDevice(String resName,int prodId){
        try{
           String resId = getResId(resName, prodId);
           String[] resourceId = {resId};
           String[] interfaceIds = getInterfaceIds(resName);
           if (interfaceIds != null){
                deleteExtDevice(interfaceIds);
           }
           deleteExtDevice(resourceId);
           return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overloads fill in a null product name (then looked up from prodId) and a null category (the
     * device path, not the LUN path).
     */
    public static void addAndAssociateDevices(String resName,String haid, HttpServletRequest request, String prodId) {
        addAndAssociateDevices(resName,haid,request,prodId,null);
    }

    public static void addAndAssociateDevices(String resName,String haid, HttpServletRequest request, String prodId,String prodName) {
        addAndAssociateDevices(resName, haid, request, prodId, prodName, null);
    }

//this method retrieves device details from the corresponding tables(using resource name and productid), adds attributes of the device,
//adds and associates the device.
    public static void addAndAssociateDevices(String resName,String haid, HttpServletRequest request, String prodId, String prodName, String category) {
        // A category of "LUN" reads the LUN table by UID and uses the type "OpStor-LUN-<managed
        // server index>"; any other category reads ExternalDeviceDetails by name and product, and
        // the stored category replaces the argument. When no row is found type stays null.
        try {
        int resId = -1;
        long avaStatus = -1;
        int healthStatus = -1;
        String resourceName = resName;
        String dispName = null, type = null, message = null, deviceLink = null, ipAddress = null;
        ResultSet rs = null;
        long currentTime = System.currentTimeMillis();
        boolean isLUN = false;
        PreparedStatement ps1 = null, ps2 = null, ps3 = null, ps4 = null;
        try {
            if (category != null && category.equals("LUN")) {
                isLUN = true;
                ps1 = AMConnectionPool.getPreparedStatement("select UID,NAME,AVASTATUS,HEALTHSTATUS,MMESSAGE,LINK from ExternalLUNDetails where UID= ? ");
                ps1.setString(1, resName);
                rs = AMConnectionPool.executeQuery(ps1);
                if (rs.next()) {
                    ipAddress = rs.getString(
                            "UID");
                    dispName = rs.getString(
                            "NAME");
                    type = "OpStor-LUN-" + EnterpriseUtil.getManagedServerIndex();
                    category = "OpStor-LUN";
                    avaStatus = rs.getLong("AVASTATUS");
                    healthStatus = rs.getInt(
                            "HEALTHSTATUS");
                    message = rs.getString("MMESSAGE");
                    deviceLink = rs.getString("LINK");
                }
            } else {
                ps1 = AMConnectionPool.getPreparedStatement("select PRODUCTID,NAME,DISPLAYNAME,TYPE,CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,LINK,IPADDRESS from ExternalDeviceDetails where NAME= ? and ExternalDeviceDetails.PRODUCTID=?");
                ps1.setString(1, resName);
                ps1.setInt(2, Integer.parseInt(prodId));
                rs = AMConnectionPool.executeQuery(ps1);
                if (rs.next()) {
                    dispName = rs.getString("DISPLAYNAME");
                    type = rs.getString("TYPE");
                    category = rs.getString("CATEGORY");
                    avaStatus = rs.getLong("AVASTATUS");
                    healthStatus = rs.getInt("HEALTHSTATUS");
                    message = rs.getString("MESSAGE");
                    deviceLink = rs.getString("LINK");
                    ipAddress = rs.getString("IPADDRESS");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps1);
        }
        // An object that already exists is only linked to haid; the attribute, detail-row,
        // association, threshold and data steps below run only for a newly created object.
        Hashtable table = addAMMOTable(resourceName, type, dispName);
        int attriID = -1;
        if (table.get("ALREADYADDED") != null && (Boolean)table.get("ALREADYADDED")) {
            // An empty table from a failed addAMMOTable makes Integer.parseInt(null) throw, and
            // the outer catch reports it.
            resId = Integer.parseInt((String)table.get("RESID"));
        } else {
            resId = Integer.parseInt((String)table.get("RESID"));
            String productName = prodName;
            if(productName==null){
                productName = ExtProdUtil.getProductName(Integer.parseInt(prodId));
            } 
            Hashtable attributeTable = addAMAttributesTable(type);
            if (attributeTable != null) {
                // The health attribute ID is taken from the table in both branches;
                // handleNewTypeAddition runs only when the type's attribute pair was just created.
                if ((table.get("ALREADYADDED") != null) && (attributeTable.get("ALREADYADDED") != null && (Boolean)attributeTable.get("ALREADYADDED"))) {
                    attriID = (Integer)attributeTable.get("HEALTHATTRID");
                } else {
                    attriID = (Integer)attributeTable.get("HEALTHATTRID");
                    handleNewTypeAddition(request, type, category, productName, attributeTable);
                }
            } else {
                AMLog.debug("attributeTable is null...");
            }
            try {
                long masId = 0;
                if (!EnterpriseUtil.isAdminServer) {
                    masId = EnterpriseUtil.getManagedServerIndex();
                }
                Long currentTime1 = new Long(System.currentTimeMillis());
                // Both detail tables get the new object ID in RID; a table without a row for the
                // name is left alone. The JDBC types bound for RID and MODTIME depend on which
                // database DBQueryUtil reports.
                if (isDeviceExistInExternalDeviceTable(resName, "ExternalDeviceDetails")) {
                    ps2 = AMConnectionPool.getPreparedStatement("update ExternalDeviceDetails set RID= ?,MODTIME= ? where NAME= ? and PRODUCTID= ?");
                    if (DBQueryUtil.isMssql()) {
                        ps2.setLong(1, resId);
                        ps2.setBigDecimal(2, new BigDecimal(currentTime1.longValue()));
                    } else {
                        ps2.setInt(1, resId);
                        ps2.setLong(2, currentTime1);
                    }
                    ps2.setString(3, resName);
                    ps2.setInt(4, Integer.parseInt(prodId));
                    ps2.execute();
                }
                if (isDeviceExistInExternalDeviceTable(resName, "ExternalDeviceInterfaceDetails")) {
                    ps3 = AMConnectionPool.getPreparedStatement("update ExternalDeviceInterfaceDetails set RID= ?, MODTIME= ? where NAME= ? and PRODUCTID= ?");
                    if (DBQueryUtil.isMssql()) {
                        ps3.setLong(1, resId);
                        ps3.setBigDecimal(2, new BigDecimal(currentTime1.longValue()));
                    } else {
                        ps3.setInt(1, resId);
                        ps3.setLong(2, currentTime1);
                    }
                    ps3.setString(3, resName);
                    ps3.setInt(4, Integer.parseInt(prodId));
                    ps3.execute();
                }
                // MODTIME is concatenated into the SQL as a quoted literal while the other values
                // are bound; on MySQL the resource ID is bound as an int, elsewhere as a long.
                ps4 = AMConnectionPool.getPreparedStatement(
                            "insert into AM_AssociatedExtDevices (RESID,PRODUCTID,DEVICELINK,MASID,IPADDRESS,MODTIME) values( ?, ?, ?, ?, ?,'"
                            + currentTime1 + "')"
                        );
                if (DBQueryUtil.isMysql()) {
                    ps4.setInt(1, resId);
                } else {
                    ps4.setLong(1, resId);
                }
                ps4.setLong(2, Long.parseLong(prodId));
                ps4.setString(3, deviceLink);
                ps4.setLong(4, masId);
                ps4.setString(5, ipAddress);
                ps4.execute();
            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps2);
                AMConnectionPool.closePreparedStatement(ps3);
                AMConnectionPool.closePreparedStatement(ps4);
            }
            AMThresholdApplier threshold = new AMThresholdApplier();
            String reason = "";
            // Maps the stored availability to 1 or 0: anything other than 0 and 2 counts as up, so
            // 2 becomes 0 and 5 becomes 1. The threshold is applied to attriID - 1 because
            // addAMAttributesTable creates the availability attribute one below the health
            // attribute.
            avaStatus = (avaStatus != 0 && avaStatus != 2) ? 1 : 0;
            threshold.applyThreshold(resId, attriID - 1, avaStatus, currentTime,
                    reason);
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            adder.addInterDependentAttributes(resId);
            int health = -1;
            // Down objects get RCA without a health value; up objects pass the stored health
            // status and message. The returned health is written to AM_ManagedObjectData, except
            // for interface types, which get no data row.
            if (avaStatus == 0) {
                health = new AMRCAnalyser().applyRCA(resId, attriID, currentTime, message);
            }
            if (avaStatus == 1) {
                health = new AMRCAnalyser().applyRCA(resId, attriID, currentTime, message, healthStatus);
            }
            if (type.indexOf("OpManager-Interface") == -1) {
                try {
                    String insertAMMODataQuery = "insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values('" + resId + "','" + avaStatus + "','" + health + "','-1','" + currentTime + "')";
                    AMConnectionPool.executeUpdateStmt(insertAMMODataQuery);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Linking to the monitor group happens for new and existing objects alike.
        if (haid != null) {
            insertParentChild(haid, String.valueOf(resId));
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes setting up a type the first time it is seen: resource type row, dependency rows
     * under the fixed parents, availability listener registration, availability and health key
     * tables, FaultUtil IDs and the monitor type row. The availability ID is the health ID minus
     * one, for example health 10006 and availability 10005. Failures in the resource type or
     * dependency steps are thrown, so callers stop before using a half-built type.
     */
    public static void handleNewTypeAddition(HttpServletRequest request, String type, String category, String productName, Hashtable attributeTable) throws Exception{
        int attriID = (Integer)attributeTable.get("HEALTHATTRID");
        addAMManResourcetypeTable(type, category, productName);
        insertAMAttriDependencyTable(attriID);
        AMAvailabilityEventListener.updateAttributesList(""+(attriID-1));
        String availID = String.valueOf(attriID-1);
        String healthID = String.valueOf(attriID);
        

        Hashtable availabilitykeys = null;
        Hashtable healthkeys = null;
        // With a request the key tables come from the servlet context and are written back there;
        // without one they come from the global objects. In both cases the global objects are set
        // afterwards, so both stores hold the same tables.
        if(request != null){
            availabilitykeys = (Hashtable)request.getSession().getServletContext().getAttribute("availabilitykeys");
            healthkeys = (Hashtable)request.getSession().getServletContext().getAttribute("healthkeys");
            availabilitykeys.put(type, availID);
            healthkeys.put(type, healthID);
            request.getSession().getServletContext().setAttribute("availabilitykeys",availabilitykeys);
            request.getSession().getServletContext().setAttribute("healthkeys",healthkeys);
        } else {
            availabilitykeys = (Hashtable) Constants.getGlobalObject("availabilitykeys");
            healthkeys = (Hashtable) Constants.getGlobalObject("healthkeys");
            availabilitykeys.put(type, availID);
            healthkeys.put(type, healthID);
        }
        
        if (availabilitykeys != null) {
            Constants.putGlobalObject("availabilitykeys", availabilitykeys);
        }
        if (healthkeys != null) {
            Constants.putGlobalObject("healthkeys", healthkeys);
        }
        AMLog.debug("[FAULT] adding health and avail ID of new types in cache:");
        FaultUtil.singleHealthandAvailId(availID,healthID);
        // The monitor type group is chosen by a substring of the product name: "NWD" for names
        // containing OpManager, "SAN" for OpStor; other products get no monitor type row here.
        if(productName.indexOf("OpManager") != -1){
            insertAMMonitorResType(type, category, "NWD");
        }else if(productName.indexOf("OpStor") != -1){
            insertAMMonitorResType(type, category,"SAN");
        }
    }

    /**
     * Adds an AM_MONITOR_TYPES row whose TYPEID reuses the RESOURCETYPEID of the matching
     * AM_ManagedResourceType row, so addAMManResourcetypeTable must have run first with the same
     * group ("SAN", "EMO" or "NWD"). Without that row startInd stays null, Integer.parseInt(null)
     * throws NumberFormatException and nothing is inserted. MASID is 0 on the admin server.
     */
    public static void insertAMMonitorResType(String type, String category, String resGroup) {
        ResultSet rs = null;
        PreparedStatement selectStmt = null, insertStmt = null;
        try {
            long masId = 0;
            if (!EnterpriseUtil.isAdminServer) {
                masId = EnterpriseUtil.getManagedServerIndex();
            }
            AMConnectionPool.getInstance();
            String selectQuery = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE=? and RESOURCEGROUP=?";
            selectStmt = AMConnectionPool.getPreparedStatement(selectQuery);
            selectStmt.setString(1, type);
            selectStmt.setString(2, resGroup);
            String startInd = null;
            rs = AMConnectionPool.executeQuery(selectStmt);
            if (rs.next()) {
                startInd = rs.getString("RESOURCETYPEID");
            }
            String insertQuery = "insert into AM_MONITOR_TYPES (TYPEID,TYPENAME,BASETYPE,MASID) values(?, ?, ?, ?)";
            insertStmt = AMConnectionPool.getPreparedStatement(insertQuery);
            insertStmt.setInt(1, Integer.parseInt(startInd));
            insertStmt.setString(2, type);
            insertStmt.setString(3, category);
            insertStmt.setLong(4, masId);
            insertStmt.execute();
            Constants.setResourceTypes(type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(selectStmt);
            AMConnectionPool.closePreparedStatement(insertStmt);
        }
    }

    /**
     * Adds the given extra attributes to a type. IDs continue from the largest ATTRIBUTEID above
     * 10000: with a maximum of 10020 and two entries the new IDs are 10021 and 10022. Each gets
     * TYPE '0' and becomes a child of the type's health attribute (TYPE 2) in
     * AM_ATTRIBUTESDEPENDENCY; healthAttrId stays 0 when the type has none. The attribute cache is
     * then refreshed from the first new ID. Hashtable order decides which name gets which ID.
     */
    public static void addAMAttributesTable(String type, Hashtable attrDetails) {
        long attriIdToReturn = 10001;
        ResultSet rs = null;
        ResultSet set = null;
        Statement stmt = null;
        PreparedStatement ps1 = null, ps2 = null, ps3 = null;
        try {
            long minResId = 10000L;
            ps1 = AMConnectionPool.getPreparedStatement("SELECT max(ATTRIBUTEID) FROM AM_ATTRIBUTES where ATTRIBUTEID> ?");
            ps1.setLong(1, minResId);
            rs = AMConnectionPool.executeQuery(ps1);
            if (rs.next()) {
                attriIdToReturn = rs.getLong(1);
            }
            AMConnectionPool.closeStatement(rs);
            int healthAttrId = 0;

            ps2 = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE= ? and TYPE='2'");
            ps2.setString(1, type);
            set = AMConnectionPool.executeQuery(ps2);
            if (set.next()) {
                healthAttrId = set.getInt("ATTRIBUTEID");
            }
            AMConnectionPool.closeStatement(set);
            long firstAttrtoInsert = attriIdToReturn+1;
            Enumeration en = attrDetails.keys();
            while(en.hasMoreElements()){
            	try{
                attriIdToReturn++;

                // attrDetails maps an attribute name to Properties holding "unit" and
                // "displayName", as built by populateAttrDetails.
                String attrName = (String)en.nextElement();
                Properties attrProps= (Properties) attrDetails.get(attrName);
                String unit = attrProps.getProperty("unit");
                String displayName = attrProps.getProperty("displayName");
                ps3 = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values( ?, ?, ?,'0', ?, ?)");
                ps3.setLong(1, attriIdToReturn);
                ps3.setString(2, type);
                ps3.setString(3, attrName);
                ps3.setString(4, displayName);
                ps3.setString(5, unit);
                ps3.execute();

                String insertDependencyQuery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('"+healthAttrId+"','"+attriIdToReturn+"')";
                stmt = com.adventnet.appmanager.db.AMConnectionPool.getConnection().createStatement();
                stmt.executeUpdate(insertDependencyQuery);
            	}finally{
            		AMConnectionPool.closePreparedStatement(ps3);
            	}           
            
            }
            AttributesGlobalCache.updateAttributesDetailsinCache(firstAttrtoInsert,true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closePreparedStatement(ps1);
        	AMConnectionPool.closePreparedStatement(ps2);
        	AMConnectionPool.closePreparedStatement(ps3);
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the existing object ID for this name and exact type, or creates the object through
     * the DAO, logs it as a system operation and applies predefined actions when the new ID is
     * positive. The table holds "RESID" as a string and "ALREADYADDED" as a Boolean; on an
     * exception it comes back empty.
     */
    public static Hashtable addAMMOTable(String resourceName, String type, String dispName){
        Hashtable table = new Hashtable();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            int resId = -1;
            boolean alreadyAdded = false;
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME= ? and TYPE=?");
            ps.setString(1, resourceName);
            ps.setString(2,type);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                alreadyAdded = true;
                table.put("RESID", rs.getString("RESOURCEID"));
                table.put("ALREADYADDED", alreadyAdded);
            }
            if(alreadyAdded){
                return table;
            }
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(resourceName);
            ammo.setType(type);
            ammo.setDISPLAYNAME(dispName);
            ammo.setDESCRIPTION("OpManager Device Monitor for "+resourceName);
            dao.create(ammo);
            resId = ammo.getRESOURCEID();
			AppManagerUtil.logMonitorAdditon(String.valueOf(resId),
					"System Operation");// No I18N
            if(resId > 0){
                try {
                    AMPredefinedActionConfiguration.applyPredefinedActions(resId);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
            table.put("RESID", ""+resId);
            table.put("ALREADYADDED", alreadyAdded);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return table;
    }

    /**
     * Inserts the AM_ManagedResourceType row for a new type. The icon is chosen by the first
     * matching substring of the lowercased category, so order matters: "OpManager-Router" gets the
     * router icon, and a category containing both "interface" and "switch" gets the interface
     * icon. The display name is the text after the first hyphen for Site24x7 and for OpManager on
     * the admin server, otherwise the text between first and last hyphen: "OpManager-Router-2"
     * gives "Router". Errors are printed and rethrown.
     */
    public static void addAMManResourcetypeTable(String type, String category,String productName)throws Exception{
        AMConnectionPool.getInstance();
        String displayType = type;
        int startIndex = displayType.indexOf("-");
        int lastIndex = displayType.lastIndexOf("-");
        String imgPath = "";
        String tempType = category.toLowerCase();
        PreparedStatement ps = null;
        try {
            if(tempType.contains("router"))
                imgPath = "/images/icon_router.gif";
            else if(tempType.contains("interface"))
                imgPath = "/images/icon_interface.gif";
            else if (tempType.contains("firewall"))
                imgPath = "/images/icon_firewall.gif";
            else if (tempType.contains("wireless"))
                imgPath = "/images/icon_wireless.gif";
            else if (tempType.contains("domaincontrollers"))
                imgPath = "/images/icon_domaincontroller.gif";
            else if (tempType.contains("switch"))
                imgPath = "/images/icon_switch.gif";
            else if (tempType.contains("printer"))
                imgPath = "/images/icon_printer.gif";
            else if (tempType.contains("voip"))
                imgPath = "/images/icon_voip.gif";
            else if (tempType.contains("ups"))
                imgPath = "/images/icon_ups.gif";
            else if (tempType.contains("lun"))
                imgPath = "/images/icon_lun.gif";
            else if (tempType.contains("opstor"))
                imgPath = "/images/icon_monitors_San.gif";
            else 
                imgPath = "/images/icon_monitors_nwd.gif";
            if(productName.equals("Site24x7")){
                displayType = displayType.substring(startIndex+1, displayType.length());
                imgPath = "/images/site24x7.gif";
            }else if(EnterpriseUtil.isAdminServer && "OpManager".equals(productName)){
            	displayType = displayType.substring(startIndex+1, displayType.length());
            }else{
            	// A type with a single hyphen makes startIndex + 1 greater than lastIndex here, so
            	// substring throws and the exception is rethrown to the caller.
            	displayType = displayType.substring(startIndex+1, lastIndex);        	
            }
            ps = AMConnectionPool.getPreparedStatement("insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) VALUES(?, ?, ?, ?, ?, ?, ?, ?)");
            // The new RESOURCETYPEID comes from DBQueryUtil.getIncrementedID on the table;
            // parameters are bound out of order, and every branch below sets the remaining three
            // so all eight are bound.
            ps.setLong(1, new Integer(DBQueryUtil.getIncrementedID("RESOURCETYPEID", "AM_ManagedResourceType")).longValue());
            ps.setString(2, type);
            ps.setString(5, displayType);
            ps.setString(6, type);
            ps.setString(8, displayType);
            // Group and icon by product: OpStor rows go under "SAN" with the storage icon,
            // Site24x7 under "EMO" with the product name as subgroup, and all others under "NWD"
            // with the icon chosen above.
            if (productName.equals("OpStor")) {
                ps.setString(3, "SAN");
                ps.setString(4, category);
                ps.setString(7, "/images/icon_monitors_San.gif");
            }else if(productName.equals("Site24x7")){
                ps.setString(3, "EMO");
                ps.setString(4, productName);
                ps.setString(7, imgPath);
            }else {
                ps.setString(3, "NWD");
                ps.setString(4, category);
                ps.setString(7, imgPath);
            }
            ps.execute();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns the type's health attribute, creating the pair when missing. New IDs continue from
     * the largest ATTRIBUTEID above 10000: with a maximum of 10004, availability gets 10005 and
     * health 10006, and health is made the parent of availability. Callers in this class use
     * health - 1 as the availability ID. The table holds "HEALTHATTRID" as an Integer and
     * "ALREADYADDED" as a Boolean; on an exception it may be empty.
     */
    public static Hashtable addAMAttributesTable(String type){
        Hashtable table = new Hashtable();
        int attriIdToReturn = 10001;

        ResultSet rs = null;
        ResultSet set = null;
        PreparedStatement ps1 = null, ps2 = null, ps3 = null, ps4 = null;
        Statement stmt = null;
        try {
            ps1 = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE= ? and TYPE='2'");
            ps1.setString(1, type);
            set = AMConnectionPool.executeQuery(ps1);
            boolean typeAlreadyPresent = false;
            if (set.next()) {
                typeAlreadyPresent = true;
                table.put("HEALTHATTRID", set.getInt("ATTRIBUTEID"));
                table.put("ALREADYADDED", typeAlreadyPresent);
            }
            if (!typeAlreadyPresent) {
                long minResId = 10000L;
                ps2 = AMConnectionPool.getPreparedStatement("SELECT max(ATTRIBUTEID) FROM AM_ATTRIBUTES where ATTRIBUTEID> ?");
                ps2.setLong(1, minResId);
                rs = AMConnectionPool.executeQuery(ps2);
                if (rs.next()) {
                    attriIdToReturn = rs.getInt(1);
                    attriIdToReturn++;
                }
                String newAttr = String.valueOf(attriIdToReturn);
                ps3 = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values( ?, ?,'Availability','1','Availability')");
                ps3.setLong(1, attriIdToReturn);
                ps3.setString(2, type);
                ps3.execute();

                attriIdToReturn++;
                newAttr = newAttr.concat(","+String.valueOf(attriIdToReturn));

                ps4 = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values( ?, ?,'Health','2','Health')");
                ps4.setLong(1, attriIdToReturn);
                ps4.setString(2, type);
                ps4.execute();
                AMAttributesCache.getHealthId(type);
                String insertDependencyQuery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('"+ attriIdToReturn+"','"+(attriIdToReturn-1)+"')";
                stmt = com.adventnet.appmanager.db.AMConnectionPool.getConnection().createStatement();
                stmt.executeUpdate(insertDependencyQuery);
                table.put("HEALTHATTRID", attriIdToReturn);
                table.put("ALREADYADDED", typeAlreadyPresent);
                AttributesGlobalCache.updateAttributesDetailsinCache(newAttr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
        	AMConnectionPool.closeResultSet(set);
        	AMConnectionPool.closeResultSet(rs);
        	AMConnectionPool.closePreparedStatement(ps1);
        	AMConnectionPool.closePreparedStatement(ps2);
        	AMConnectionPool.closePreparedStatement(ps3);
        	AMConnectionPool.closePreparedStatement(ps4);
        	try {
                if (stmt != null) {
                    stmt.close();
                }
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
        return table;
    }

	/**
	 * Records the parent-child mapping through DBUtil, writes a text statement for the update file
	 * and adds dependent attributes between parent and child. The IDs are parsed before the try,
	 * so non-numeric input throws NumberFormatException to the caller.
	 */
	public static void insertParentChild(String parentid, String childid){
		AMConnectionPool.getInstance();
		long id = DBUtil.insertParentChildMapper(Integer.parseInt(parentid), Integer.parseInt(childid));

		String replaceQuery1 = "Delete from AM_PARENTCHILDMAPPER where PARENTID="+parentid+" & CHILDID="+childid;
		String replaceQuery2 = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values ("+id+","+parentid+","+childid+")";
		try{
			EnterpriseUtil.addUpdateQueryToFile(replaceQuery1);
			new AMAttributesDependencyAdder().addDependentAttributes(Integer.parseInt(parentid), Integer.parseInt(childid));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes a monitor group twice with fixed arguments, both at the same timestamp; failures
	 * are printed.
	 */
	public static void callApplyRCAForThisMG(String haid){
		try {
			long currentTime = System.currentTimeMillis();
			new AMRCAnalyser().applyRCA(Integer.parseInt(haid), 17,
					currentTime, true, true, 1);
			new AMRCAnalyser().applyRCA(Integer.parseInt(haid), 18,
					currentTime, true, false, 2);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Makes the health attribute a child of attribute 18 and its availability attribute (health -
	 * 1) a child of 17; health 10006 gives the pairs (18, 10006) and (17, 10005). Each insert runs
	 * locally and is also written to the update file as a delete followed by an insert. Exceptions
	 * propagate to the caller.
	 */
	public static void insertAMAttriDependencyTable(int healthId) throws Exception{
		AMConnectionPool.getInstance();
		String insertquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('18',"+healthId+")";

		String replaceQuery1 = "Delete from AM_ATTRIBUTESDEPENDENCY where PARENTID='18' & CHILDID='"+healthId+"'";
		String replaceQuery2 = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('18',"+healthId+")";
		AMConnectionPool.executeUpdateStmt(insertquery);
		EnterpriseUtil.addUpdateQueryToFile(replaceQuery1);
		EnterpriseUtil.addUpdateQueryToFile(replaceQuery2);

		int avaId = healthId-1;       
		insertquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('17',"+avaId+")";
		replaceQuery1 = "Delete from AM_ATTRIBUTESDEPENDENCY where PARENTID='17' & CHILDID='"+avaId+"'";
		replaceQuery2 = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('17',"+avaId+")";
		AMConnectionPool.executeUpdateStmt(insertquery);
		EnterpriseUtil.addUpdateQueryToFile(replaceQuery1);
		EnterpriseUtil.addUpdateQueryToFile(replaceQuery2);
	}

	/**
	 * First ID DBQueryUtil returns for an exact name and type, as a string; "-1" when none or on
	 * error.
	 */
	public static String getResId(String resName, String type){
		String resourceId = "-1";
		ArrayList<Long> res_ids;
		try {
			res_ids = DBQueryUtil.getResourceIdForNameAndType(resName, type, "=", "=");
			if(res_ids != null && res_ids.size() > 0){
				resourceId = String.valueOf(res_ids.get(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceId;
	}

	/**
	 * Type is matched with LIKE on the product name plus '%', so "OpStor" matches both
	 * "OpStor-LUN-1" and "OpStor-Array-2". An empty product name, from an unknown prodId, returns
	 * "-1" without a lookup.
	 */
	public static String getResId(String resName, int prodId){
		String prodName = getProductName(prodId);
		String resourceId = "-1";
		ArrayList<Long> res_ids;
		if(prodName != null && (prodName ==null || !prodName.equals(""))){
			try {
				res_ids = DBQueryUtil.getResourceIdForNameAndType(resName, prodName.concat("%"), "=", "like");
				if(res_ids != null && res_ids.size() > 0){
					resourceId = String.valueOf(res_ids.get(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resourceId;
	}

	/**
	 * RIDs of the router's interface rows as strings; null rather than an empty array when there
	 * are none, which callers check before deleting.
	 */
	public static String[] getInterfaceIds(String resName){
		String[] resourceIds = null;
		ArrayList<String> list;
		ResultSet rs = null;
        PreparedStatement ps = null;
		try {
			list = new ArrayList<String>();
			StringBuilder query = new StringBuilder("select RID from ExternalDeviceInterfaceDetails where ROUTERNAME= ?");
			if(EnterpriseUtil.isAdminServer){
				query.append(" and RID < "+EnterpriseUtil.RANGE);
			}
            ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, resName);
			rs = AMConnectionPool.executeQuery(ps);
			for(;rs.next();){
				list.add(String.valueOf(rs.getLong("RID")));
			}
			if(list.size() > 0){
				resourceIds = list.toArray(new String[list.size()]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
        	AMConnectionPool.closeResultSet(rs);
        	AMConnectionPool.closePreparedStatement(ps);
        }
		return resourceIds;
	}

	/**
	 * IDs of every interface object, limited to RANGE on the admin server; null when none.
	 */
	public static String[] getAllInterfaceIds(){
		String[] resourceIds = null;
		ArrayList<String> list;
		ResultSet rs = null;
		try {
			list = new ArrayList<String>();
			StringBuilder query = new StringBuilder("select RESOURCEID from AM_ManagedObject where TYPE like 'OpManager-Interface%'");
			if(EnterpriseUtil.isAdminServer){
				query.append(" and RESOURCEID < "+EnterpriseUtil.RANGE);
			}
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			for(;rs.next();){
				list.add(rs.getString("RESOURCEID"));
			}
			if(list.size() > 0){
				resourceIds = list.toArray(new String[list.size()]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}			
		}
		return resourceIds;
	}

	/**
	 * Display name of a device detail row, "-1" when none.
	 */
	public static String getDisplayName(String resName){
		String displayName = "-1";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			StringBuilder query = new StringBuilder("select DISPLAYNAME FROM ExternalDeviceDetails WHERE ExternalDeviceDetails.NAME= ?");
			if(EnterpriseUtil.isAdminServer){
				query.append(" and ExternalDeviceDetails.RID < "+EnterpriseUtil.RANGE);
			}
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, resName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				displayName = rs.getString("DISPLAYNAME");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return displayName;
	}

	/**
	 * Prepares a monitor group change and hands it to the shared MGActionNotifier. Nothing happens
	 * on the IT360 MSP admin server or for a null or "-1" haid. Owners, the user name ("admin"
	 * without a request) and cloned cookies are added; unless CUSTSITE is set, the device and
	 * interface lists are loaded and the action chosen from them. The static lock makes concurrent
	 * callers prepare one at a time.
	 */
	public static synchronized void doBVNotificationToOPM(Hashtable toNotifier, HttpServletRequest request, String haid){
		if(EnterpriseUtil.isIt360MSPAdminServer)
		{
			return;
		}
		try{
			if(haid != null && !haid.equals("-1"))
			{
				String ownersList = getOwnersListAsString(haid);
				if(ownersList != null && !ownersList.equals("-1") && !ownersList.equals(""))
				{
					toNotifier.put("owners", ownersList);
				}
				if(request != null)
				{
					if(request.getUserPrincipal() != null)
					{
						toNotifier.put("userName", request.getUserPrincipal().getName());
					}
					if(request.getCookies() != null)
					{
						toNotifier.put("cookies", request.getCookies().clone());
					}
				}
				else
				{
					toNotifier.put("userName", "admin");
				}
				String custSite = (String)toNotifier.get("CUSTSITE");
				if(custSite == null || custSite.trim().equals("")) 
				{
					Properties opmDeviceDetails = BSIntegUtil.getOPMResources(haid);
					if(opmDeviceDetails != null && !opmDeviceDetails.isEmpty()){			
						String opmDevices = opmDeviceDetails.getProperty("DEVICES_LIST");
						String opmInterfaces = opmDeviceDetails.getProperty("INTERFACES_LIST");
						if(opmDevices != null && !opmDevices.trim().equals(""))
						{
							// The last character of each returned list is cut before it is stored.
							opmDevices = opmDevices.substring(0,opmDevices.length()-1);
							toNotifier.put("DEVICES_LIST",opmDevices);
						}
						if(opmInterfaces != null && !opmInterfaces.trim().equals(""))
						{
							opmInterfaces = opmInterfaces.substring(0,opmInterfaces.length()-1);
							toNotifier.put("INTERFACES_LIST",opmInterfaces);
						}
						// With resources present a missing action or "Rename" becomes
						// "AddOrModify"; with none, any action other than "Rename" becomes
						// "allDevicesRemoved", so a rename of an empty group stays "Rename".
						if(!toNotifier.containsKey("action") || toNotifier.get("action").equals("Rename")){
						toNotifier.put("action", "AddOrModify");
						}
					}
					else
					{
						if(!toNotifier.containsKey("action") || !toNotifier.get("action").equals("Rename"))
							toNotifier.put("action", "allDevicesRemoved");
					}	
				}
				try {
					toNotifier.put("EventType", "Updated");
					AMLog.debug("In createBusinessService : "+"toNotifier -  " + toNotifier);
					MGActionNotifier notifyConsole = MGActionNotifier.getInstance();
					// The shared notifier runs on its own thread, so this method returns without
					// waiting for delivery; the thread sets this call's properties under its lock.
					Thread t = new Thread(() -> {
						synchronized (notifyConsole) {
							notifyConsole.setProperties(toNotifier);
							notifyConsole.run();
						}
					});
					// The thread reads the toNotifier table itself, not a copy, so entries a
					// caller adds after this call returns can still reach setProperties.
					t.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Joins the owners' user names with commas in query order, for example "u1,u2"; no owners give
	 * "", and a failure, including a non-numeric haid, gives "-1". The statement is closed by
	 * getQueryResultInVector.
	 */
	public static String getOwnersListAsString(String haid)
	{
		String ownersList = "";
		try{
			Vector ownersListVector = new Vector();
			String query = "select AM_UserPasswordTable.USERNAME from AM_UserPasswordTable Inner Join AM_HOLISTICAPPLICATION_OWNERS on AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID  where AM_HOLISTICAPPLICATION_OWNERS.HAID="+Long.parseLong(haid);
			ownersListVector = getQueryResultInVector(AMConnectionPool.getPreparedStatement(query));
			for(int i=0; i<ownersListVector.size(); i++)
			{
				if(i>=1)
				{
					ownersList = ownersList + "," + (String)ownersListVector.get(i);
				}
				else
					ownersList = ownersList + (String)ownersListVector.get(i);
				
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			ownersList = "-1";
		}
		return ownersList;
	}

	public static HashMap insertIntoExtDevicesTables(Element root,int prodId,HashMap addedMap,HashMap deviceMap,String prodName,boolean onlyInsertIntoTable)
	{
		return insertIntoExtDevicesTables(root, prodId, addedMap, deviceMap, prodName, onlyInsertIntoTable, false);
	}

	/**
	 * Writes detail rows for one device element or for every Device child of a "Devices" element,
	 * and returns device name to IP address for each device processed. A "Devices" element without
	 * children returns an empty map at once. The stored type is "<product>-<type>" plus the
	 * managed server suffix, while the category gets only the product prefix. Devices in the
	 * Unknown category are only put in the IP map.
	 */
	public static HashMap insertIntoExtDevicesTables(Element root,int prodId,HashMap addedMap,HashMap deviceMap,String prodName,boolean onlyInsertIntoTable,boolean isRequestFromConfig)
	{
		int totalDevices = 1;
		String tagName = root.getTagName();
		NodeList listOfDevices = root.getElementsByTagName("Device");
		if(tagName.equals("Devices"))
		totalDevices = listOfDevices.getLength();
		HashMap ipAddressMap = new HashMap();
		if(totalDevices==0)
		return ipAddressMap;
		
		PreparedStatement psExec = null,extDet=null;
		String reason = "";
		int resID =0;
		int attId = 0;
		String idToAppend = "";
		Statement stmt = null;
		if(!EnterpriseUtil.isAdminServer())
		{
			int masId =EnterpriseUtil.getManagedServerIndex();
			idToAppend = "-"+masId;
		}
		try{
			stmt = AMConnectionPool.getConnection().createStatement();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			psExec = AMConnectionPool.getConnection().prepareStatement("insert into ExternalDeviceDetails (PRODUCTID,NAME,DISPLAYNAME,TYPE,CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,LINK,PRODNAME,IPADDRESS,ALARMLINK) values(?,?,?,?,?,?,?,?,?,?,?,?)");
			for(int i=0;i<totalDevices;i++)
			{
			Element el = root;
			boolean unkn = false;
			if(tagName.equals("Devices"))
			{
				el = (Element)listOfDevices.item(i);
			}
                        String deviceName =el.getAttribute("name");
                        String deviceDisplayName = el.getAttribute("displayName");
		        // Names and display names containing a double quote are URL-encoded, and the
		        // encoded name is what gets stored and looked up.
		        if (deviceName.indexOf("\"") != -1)
                        {
                                deviceName = URLEncoder.encode (deviceName);
                        }
			if(deviceDisplayName.indexOf("\"")!=-1){
				deviceDisplayName = URLEncoder.encode(deviceDisplayName);
			}
			String ipAddress = null;
			if(!onlyInsertIntoTable)
				deviceMap.put(deviceName,deviceDisplayName);
			ipAddress = el.getAttribute("ipAddress");
			// The IP map is filled for every device, including Unknown ones and those whose
			// processing fails further down.
			ipAddressMap.put(deviceName,ipAddress);
			String deviceType = el.getAttribute("type");
			deviceType = prodName+"-"+deviceType + idToAppend;
			String deviceCategory = el.getAttribute("category");
			if(deviceCategory.equalsIgnoreCase("Unknown")){
				unkn=true;
			}
			deviceCategory = prodName+"-"+deviceCategory;
			if(unkn==false)
			{
			String deviceAvaStatus = el.getAttribute("availabilityStatus");
			String deviceHealthStatus = el.getAttribute("healthStatus");
			// Status mapping, shared with getInterfaceDetails and doDeviceUpdation: health 2 or 3
			// becomes 4, availability 2 forces health 1, and then availability 0 or 2 becomes 0
			// and everything else 1. Health "3" with availability "1" is stored as 4 and 1; any
			// health with availability "2" is stored as 1 and 0. A non-numeric status throws
			// outside the per-device try, which ends processing of the remaining devices.
			int healthStatus = Integer.parseInt(deviceHealthStatus);
			if(healthStatus==2 || healthStatus==3)
			{
				healthStatus = 4;
			}
			int availabilityStatus = Integer.parseInt(deviceAvaStatus);
			if(availabilityStatus==2)
			{
				healthStatus = 1;
				availabilityStatus = 0;
			}
			availabilityStatus = (availabilityStatus == 0 || availabilityStatus == 2) ? 0 : 1 ;
			deviceHealthStatus = healthStatus+"";
			deviceAvaStatus = availabilityStatus+"";
			String deviceEventMessage = null;
			// Single quotes are stripped from the message and written back to the element, so
			// later readers of the same element see the stripped text. A clear message with health
			// 4 becomes "Health is warning" and a down device gets "Resource is down"; with no
			// message the stored message is null.
			if(el.getAttribute("message")!=null && !el.getAttribute("message").equals(""))
			{
			if(el.getAttribute("message").contains("\'"))
			{
				el.setAttribute("message", removeChar(el.getAttribute("message"), '\''));
			}
			deviceEventMessage = el.getAttribute("message");
			if(healthStatus==4 && deviceEventMessage.equalsIgnoreCase("Health is clear")){
				deviceEventMessage="Health is warning";
			}
			if(availabilityStatus==0)
			{
				deviceEventMessage = "Resource is down";
			}
			}
			String deviceJumpToLink = getDeviceLink(el, "Link");
			String alarmLink = "";
			Properties alarmProps = getAlarmDetails(el);
			if(alarmProps != null && alarmProps.getProperty("link") != null) {
			    alarmLink = alarmProps.getProperty("link");
			}
			// Stored links start with "/" and end with the product name, "dev.do?id=5" becoming
			// "/dev.do?id=5&extProdName=OpManager"; a device without a Link child yields
			// "/null&extProdName=...".
			deviceJumpToLink = "/"+deviceJumpToLink+"&extProdName="+prodName;
			
			// A device already associated gets RCA right away with the health attribute from
			// addedMap (element 2 of the list getAddedExtDevices builds) and has its IP updated
			// when it changed.
			if(addedMap.get(deviceName)!=null)//if already added!!
			{
				try{
					ArrayList tempList = (ArrayList)addedMap.get(deviceName);
					resID = Integer.parseInt((String)tempList.get(0));
					attId = Integer.parseInt((String)tempList.get(2));
					applyRCAForExtDevices(resID,attId,deviceAvaStatus,System.currentTimeMillis(),reason,deviceEventMessage,deviceHealthStatus,null);
					ipAddress = el.getAttribute("ipAddress");
					String oldIpAddress = getIpAddressForResource(deviceName);
			    	        if(oldIpAddress == null || !ipAddress.equals(oldIpAddress))
			    	           {//IP address of an already added device changed
						   long lastModTime = System.currentTimeMillis ();
						   String extQuery = "update ExternalDeviceDetails set IPADDRESS=? where NAME=?";
						   extDet = AMConnectionPool.getConnection().prepareStatement(extQuery);
						   try{
							extDet.setString(1, ipAddress);
							extDet.setString(2, deviceName);
							extDet.executeUpdate();
							}
						catch(Exception e){e.printStackTrace();}
						finally{if(extDet!=null){
							extDet.close();
							}
							}
			    	              }
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			try
			{
			// New names are inserted; existing rows, matched by name only, get alarm link,
			// statuses and MODTIME updated. The status values are the mapped integers, so
			// concatenating them keeps the SQL well formed.
			if(!isDeviceExistInExternalDeviceTable(deviceName,"ExternalDeviceDetails"))
			{
				AMLog.debug("insertIntoExtDevicesTables ::: deviceJumoToLink - "+deviceJumpToLink + " alarmLink -"+ alarmLink + " deviceType:"+deviceType);
			psExec.setInt(1, prodId);
			psExec.setString(2, deviceName);
			psExec.setString(3, deviceDisplayName);
			psExec.setString(4, deviceType);
			psExec.setString(5, deviceCategory);
			psExec.setInt(6,Integer.valueOf(deviceAvaStatus));
			psExec.setInt(7, Integer.valueOf(deviceHealthStatus));
			psExec.setString(8, deviceEventMessage);
			psExec.setString(9,deviceJumpToLink);
			psExec.setString(10, prodName);
			psExec.setString(11, ipAddress);
			psExec.setString(12, "/" + alarmLink);
			psExec.executeUpdate();
                }

                         else
                            {
                                long lastModTime = System.currentTimeMillis ();
                                String query ="update ExternalDeviceDetails set ALARMLINK=?,AVASTATUS="+"'"+deviceAvaStatus+"',HEALTHSTATUS="+"'"+deviceHealthStatus+"',MODTIME="+lastModTime+" where NAME=?";
                                AMConnectionPool.getInstance();
                                PreparedStatement updateStmt = AMConnectionPool.getConnection().prepareStatement(query);
                                try{
                                    updateStmt.setString(1, "/"+alarmLink);
                                    updateStmt.setString(2, deviceName);
                                    updateStmt.executeUpdate();
                                }
                                finally{
                                    updateStmt.close();
                                }
                            }
							/*
								If the product is IT360 and the request is from config pulling, then add the devices in AM_ManagedObject
							*/
							if(Constants.isIt360 && prodName.equalsIgnoreCase("OpStor") && isRequestFromConfig){
								String siteId=null;
								if(EnterpriseUtil.isIt360MSPEdition){
									siteId = el.getAttribute("siteID");
								}
								addAndAssociateDevices(deviceName,siteId,null,Integer.toString(prodId));
								AMLog.debug("ExtprodUtil:Device added in AM_ManagedObject during configuration pull >>> "+deviceName);
							}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(psExec);
			try{
				if(stmt != null)
					stmt.close();
			}
                        catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return ipAddressMap;
	}

	/**
	 * Writes every LUN of every Device child to ExternalLUNDetails, one batch per device, and runs
	 * RCA for LUNs already known in oldMap. Returns UID to display name for the LUNs seen when
	 * onlyInsertIntoTable is false. With isAlertUpdate each known LUN's IDs are removed from
	 * resIdsList and attIdsList, so afterwards those lists hold only LUNs the element did not
	 * report.
	 */
	public static Properties insertIntoExtLUNTable(Element root,int prodId,String prodName,boolean onlyInsertIntoTable,Hashtable<String,Properties> oldMap,boolean isAlertUpdate,ArrayList<String> resIdsList,ArrayList<String>attIdsList )
	{
		NodeList listOfDevices = root.getElementsByTagName("Device");
     	Properties lunChanges = new Properties();
		PreparedStatement psExec = null;
		String idToAppend = "";
		int resID,attId;
		if(!EnterpriseUtil.isAdminServer())
		{
			int masId =EnterpriseUtil.getManagedServerIndex();
			idToAppend = "-"+masId;
		}
		try
		{
			// The insert lists no columns, so the eleven values must follow the table's column
			// order.
			psExec = AMConnectionPool.getConnection().prepareStatement("insert into ExternalLUNDetails values(?,?,?,?,?,?,?,?,?,?,?)");
			for(int i=0;i<listOfDevices.getLength();i++)
			{
				Element deviceElmt = (Element)listOfDevices.item(i);
				String deviceName = deviceElmt.getAttribute("name");
				if (deviceName.indexOf("\"") != -1)
                                        deviceName = URLEncoder.encode (deviceName);
				NodeList lunNodes = deviceElmt.getElementsByTagName("LUN");
				int totalLuns = lunNodes.getLength();
				for(int lunIndex=0; lunIndex< totalLuns; lunIndex++)
				{
					Element lunElmt = (Element)lunNodes.item(lunIndex);
					String uID = lunElmt.getAttribute("name");
					String dispName = lunElmt.getAttribute("displayName");
					// The display name is recorded before it is URL-encoded for storage.
					if(!onlyInsertIntoTable)
						lunChanges.setProperty(uID, dispName);
					if(dispName.indexOf("\"")!=-1){
					dispName = URLEncoder.encode(dispName);}

					String deviceType = lunElmt.getAttribute("type");
					deviceType = prodName + "-" + deviceType +idToAppend;

					String deviceCategory = lunElmt.getAttribute("category");
					deviceCategory = prodName + "-" + deviceCategory;

					String deviceJumpToLink = cookLink(lunElmt.getAttribute("link"));
					String reportLink = cookLink(lunElmt.getAttribute("reportlink"));
					String wwn = lunElmt.getAttribute("wwn");
					String healthStatus =lunElmt.getAttribute("healthStatus");
					String alarmMsg = lunElmt.getAttribute("message") ;
					// A non-empty alarm message forces health "1" for the LUN, whatever health was
					// reported.
					healthStatus = (alarmMsg != null) && !(alarmMsg.equals(""))?"1":healthStatus;// LUNs health should be 1 always when alarm generated
					int lunHealthStatus = Integer.parseInt(healthStatus);
					String availStatus =lunElmt.getAttribute("availabilityStatus");
					int availabilityStatus = Integer.parseInt(availStatus);
					String meta = lunElmt.getAttribute("meta");
					psExec.setInt(1,prodId);
					psExec.setString(2,uID);
					psExec.setString(3,dispName);
					psExec.setString(4,deviceName);
					psExec.setString(5,wwn);
					psExec.setString(6,"/"+deviceJumpToLink+"&extProdName="+prodName);
					psExec.setString(7,"/"+reportLink+"&extProdName="+prodName);
					psExec.setInt(8,availabilityStatus);
					psExec.setInt(9,lunHealthStatus);
					psExec.setString(10,alarmMsg);
					psExec.setString(11,meta);
					psExec.addBatch();
					
					//RCA Code
					String deviceEventMessage = alarmMsg;
					// for LUN events/alarms/messages
					if(alarmMsg!=null && !alarmMsg.equals(""))
					{
						if(alarmMsg.contains("\'"))
						{
							deviceEventMessage = removeChar(alarmMsg, '\'');
						}
						if(availabilityStatus==0)
						{
							deviceEventMessage = "Resource is down";
						}
					}
					// oldMap is keyed by RESOURCENAME from getAddedExtLUNs, which for a LUN object
					// is its UID, the name addAndAssociateDevices gives it.
					if(oldMap.get(uID) != null)
					{
						Statement stmt = null; 
						try
						{
							Properties prop = oldMap.get(uID);
							resID = Integer.parseInt(prop.getProperty("RESOURCEID"));
							attId = Integer.parseInt(prop.getProperty("ATTRIBUTEID"));
							if(isAlertUpdate)
							{
								// remove(Object) is used, so the string form of each ID is removed
								// once, not the element at that index.
								resIdsList.remove(""+resID);
								attIdsList.remove(""+attId);
							}
							
							AMConnectionPool.getInstance();
							stmt = AMConnectionPool.getConnection().createStatement();
							applyRCAForExtDevices(resID, attId, availStatus, System.currentTimeMillis(), "", deviceEventMessage, healthStatus,null);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							if(stmt!=null)
								stmt.close();
						}
						
					}
					//RCA Code Ends Here
				}
				// Each device's batch is executed and cleared before the next device; a failing
				// batch goes to the outer catch and stops the remaining devices.
				psExec.executeBatch();
				psExec.clearBatch();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(psExec !=null)psExec.close();
			}
			catch(Exception e){e.printStackTrace();}
		}
		return lunChanges;
	}

	/**
	 * The time argument is not forwarded: the nine-argument form receives
	 * System.currentTimeMillis() and a null product name.
	 */
	public static void applyRCAForExtDevices(int resId,int healthAttriId,String deviceAvaStatus, long time,String reason,String deviceEventMessage, String deviceHealthStatus,List batchQueries)
	{
		applyRCAForExtDevices(resId,healthAttriId,deviceAvaStatus,System.currentTimeMillis(),reason,deviceEventMessage,deviceHealthStatus,batchQueries,null);
	}

	/**
	 * Applies a reported status to an object: availability 0 or 2 counts as down and anything else
	 * as up, the threshold is applied to the availability attribute (healthAttriId - 1), and RCA
	 * computes the health, using the message and reported health only when up. For non-interface
	 * objects an AM_ManagedObjectData row is appended to batchQueries when a list is given, and
	 * the caller executes it. Non-numeric status strings throw before any work.
	 */
	public static void applyRCAForExtDevices(int resId,int healthAttriId,String deviceAvaStatus, long time,String reason,String deviceEventMessage, String deviceHealthStatus,List batchQueries,String prodName)
	{
		String reasonn = reason;
		if(reason==null){
			reasonn="";
		}
		AMThresholdApplier threshold=  new AMThresholdApplier();
		int health = Integer.parseInt(deviceHealthStatus);
		int avaStatus =  Integer.parseInt(deviceAvaStatus);
		avaStatus = (avaStatus == 0 || avaStatus == 2) ? 0 : 1 ;
		AMLog.debug("ExtProdUtil ** applyRCAForExtDevices *** resId : "+resId + " * incoming deviceAvailabilityStatus : " + deviceAvaStatus + " * modifiedAvailStatus : " + avaStatus +" * health : "+health+ " * deviceEventMessage:"+deviceEventMessage);
		threshold.applyThreshold( resId, healthAttriId-1, avaStatus, time, reasonn );	
		if(avaStatus==0 )
		{
			health = new AMRCAnalyser().applyRCA(resId, healthAttriId, time);
		}
		else
		{
			health = new AMRCAnalyser().applyRCA(resId, healthAttriId, time, deviceEventMessage,Integer.parseInt(deviceHealthStatus));
		}
		try
		{
			if(getResType(""+resId).indexOf("OpManager-Interface")==-1)
			{
				if(batchQueries!=null)
				{
					// Example: resId 7, up, RCA health 5 and time T give the values
					// ('7','1','5','-1','T'); the health written is the one RCA returned, not the
					// reported one.
					String query = "insert into AM_ManagedObjectData values('"+resId+"','"+avaStatus+"','"+health+"','-1','"+time+"')";
					batchQueries.add(query);
				}
			}
			// For OpStor under IT360, a down object whose RCA health came back as 1 is recomputed
			// once more.
			if(Constants.isIt360 && opstor.equalsIgnoreCase(prodName) && avaStatus==0 && health==1){
				// re-apply RCA for OpStor devices that are down
				health = new AMRCAnalyser().applyRCA(resId, healthAttriId, time);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Text of the first tagName child, passed through cookLink; null when there is none. A
	 * matching element without a text child raises NullPointerException to the caller.
	 */
	public static String getDeviceLink(Element ele, String tagName) {
		String linkValue = null;
		NodeList nl = ele.getElementsByTagName(tagName);
		if(nl != null && nl.getLength()>0) {
			Element el = (Element)nl.item(0);
			return cookLink(el.getFirstChild().getNodeValue());
		}
		return linkValue;
	}

	/**
	 * Double quotes become %22 and encoded ampersands %26 become "&", so 'a%26b"c' becomes
	 * 'a&b%22c'. A null link raises NullPointerException.
	 */
	private static String cookLink(String linkValue)
	{
		if(linkValue.indexOf("\"")!=-1){
			linkValue = linkValue.replaceAll("\"","%22");
		}
		if(linkValue.indexOf("%26")!=-1){
			linkValue = linkValue.replaceAll("%26","&");
		}
		return linkValue;
	}

	/**
	 * Reads the first Alarm child into Properties with "link", "assignedto", "alarmGenDev" and,
	 * for a non-empty link, "entity"; null when there is no Alarm. Absent attributes come back
	 * from the DOM as "", not null.
	 */
	public static Properties getAlarmDetails(Element ele) {
		NodeList nl = ele.getElementsByTagName("Alarm");
		Properties props = null;
		String linkValue = "",assignedTo = "",alarmGenDev ="", entityValue = "";
		if(nl != null && nl.getLength()>0) {
			props = new Properties();
			Element el = (Element)nl.item(0);
			AMLog.debug("alarm element in getAlarmDetails method - "+el);
			linkValue = el.getAttribute("link");
			assignedTo = el.getAttribute("assignedto");
			alarmGenDev  = el.getAttribute("sourceIntf");
			if(linkValue != null && !linkValue.equals("")) {
				// The entity is the value after the first '=' of the last '&'-separated token
				// containing "entity": "x.do?a=1&entity=5_10006" gives "5_10006". A matching token
				// without '=' makes entity[1] out of bounds and the exception reaches the caller.
				StringTokenizer st = new StringTokenizer(linkValue, "&");
				String nextToken , entity[];
				while(st.hasMoreTokens()) {
					nextToken	= st.nextToken();
					if(nextToken.contains("entity")) {
						entity = nextToken.split("=");
						entityValue		= entity[1];
					}
				}	
				props.setProperty("entity", entityValue);
			}
			if(linkValue.indexOf("\"")!=-1){
				linkValue = linkValue.replaceAll("\"","%22");
			}
			props.setProperty("link", linkValue);
			props.setProperty("assignedto", assignedTo);
			props.setProperty("alarmGenDev", alarmGenDev);
			
		}
		return props;
	}

    /**
     * Sets the message attribute of each Interface node from its health and
     * availability status.
     * 
     * @param root
     */
    public static void changeInterfaceNodesMsg(Element root) {
        // Overwrites each interface's message with the text getAlarmMessage derives from its raw
        // statuses, before any status mapping.
        try {
            NodeList listOfInterfaces = root.getElementsByTagName("Interface");
            int noOfInterfaces = listOfInterfaces.getLength();
            for (int i = 0; i < noOfInterfaces; i++) {
                Element interfaceEle = (Element) listOfInterfaces.item(i);
                String healthAttr = interfaceEle.getAttribute("healthStatus");
                String availAttr = interfaceEle.getAttribute("availabilityStatus");
                interfaceEle.setAttribute("message", getAlarmMessage(healthAttr, availAttr));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Availability "2" gives "Resource is down"; otherwise health 1, 2, 3 or 4 gives "Health is
     * critical"; anything else, such as health "5", gives "". Null arguments raise
     * NullPointerException.
     */
    public static String getAlarmMessage(String healthAttr, String availAttr) {
        if (availAttr.equals("2")) {
            return "Resource is down";
        } else if ((!availAttr.equals("2") && healthAttr.equals("1")) || healthAttr.equals("2") || healthAttr.equals("3") || healthAttr.equals("4")) {
            return "Health is critical";
        }
        return "";
    }

    /**
     * Each AlarmList child inherits the device's name, type and availability and is turned into an
     * alert with RCA skipped, so the device's health is left to the caller.
     */
    public static void generateAlarmsFromList(Element el) {
        NodeList listOfAlarms = el.getElementsByTagName("AlarmList");
        int noOfAlarms = listOfAlarms.getLength();
        for (int i = 0; i < noOfAlarms; i++) {
            Element alarmListNode = (Element) listOfAlarms.item(i);
            alarmListNode.setAttribute("name", el.getAttribute("name"));
            alarmListNode.setAttribute("type", el.getAttribute("type"));
            alarmListNode.setAttribute("availabilityStatus", el.getAttribute("availabilityStatus"));
            AMLog.debug("Alarm node:" + alarmListNode);
            generateAPMAlert(alarmListNode, true);
        }
    }

    public static void generateAPMAlert(Element el) {
        generateAPMAlert(el, false);
    }

    /**
     * Turns one alarm element into an event and, unless skipRCAForHealth, an RCA update. Severity
     * 2 or 3 becomes 4 and -1 becomes 5. An element without attrName, or for an unknown object,
     * returns without effect. Only NumberFormatException is caught; other runtime exceptions reach
     * the caller.
     */
    public static void generateAPMAlert(Element el, boolean skipRCAForHealth) {
        try {
            String resName = el.getAttribute("name");
            String opmSeverity = el.getAttribute("severity");
            String message = el.getAttribute("message");
            String attrName = el.getAttribute("attrName");
            String setHealthMessage = el.getAttribute("setHealthMessage");
            String healthMessage = el.getAttribute("healthMessage");
            String healthStatus = el.getAttribute("healthStatus");
            if (attrName == null || "".equals(attrName)) {
                AMLog.debug("[generateAPMAlert] Empty attriubutes are received" + attrName);
                return;
            }
            boolean shouldApplyRcaForHealth = setHealthMessage != null ? setHealthMessage.equals("true") : false;
            String resourceType = el.getAttribute("type");
            String availabilityStatus = el.getAttribute("availabilityStatus");
            String deviceType = FormatUtil.getModifiedType(resourceType, "OpManager");
            String resourceId = ExtProdUtil.getResId(resName, deviceType);
            long currentTime = System.currentTimeMillis();

            String severity = opmSeverity;
            if (opmSeverity.equals("2") || opmSeverity.equals("3")) {
                severity = "4";
            }
            if (opmSeverity.equals("-1")) {
                severity = "5";
            }
            AMThresholdApplier threshold = new AMThresholdApplier();
            String incomingAttrName = attrName;
            // Interface attributes end in "_<ifIndex>": "IF_InTraffic_12" gives ifIndex "12" and
            // attribute "IF_InTraffic", and the target becomes the interface with that index on
            // the named router.
            if (incomingAttrName.contains("IF_") || incomingAttrName.contains("IF-")) {
                String ifIndex = attrName.substring(attrName.lastIndexOf("_") + 1);
                attrName = attrName.substring(0, attrName.lastIndexOf("_"));
                resName = ExtProdUtil.getInterfaceName(resName, ifIndex);
                deviceType = FormatUtil.getModifiedType("Interface", "OpManager");
                resourceId = ExtProdUtil.getResId(resName, deviceType);
                resourceType = "Interface";
            }
            // Poll attributes count as availability, and any numeric severity below 5 becomes "1".
            if (incomingAttrName.contains("_Poll")) {
                attrName = "Availability";
                if (Integer.parseInt(opmSeverity) < 5) {
                    severity = "1";
                }
            }

            if (resourceId.equals("-1")) {
                AMLog.debug("[generateAPMAlert] Empty resourceId");
                return;
            }
            if (ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes")) {
                ExtProdUtil.populateAttrDetails(attrName, resourceType, resourceId);
            }
            String attrId = DBUtil.getAttrID(deviceType, attrName);

            AMLog.debug("ExtProdUtil ** generateAPMAlert *** resourceId : " + resourceId + " * attrName : " + attrName + "* deviceType : " + deviceType + "* attrId : " + attrId);
            int healthAttriId = Constants.getHealthIDforResourceID(resourceId);
            if (attrId != null && !attrId.equals("")) {
                HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceId + "_" + attrId);
                if (latestEvent != null) {
                    String latestSeverity = latestEvent.get("SEVERITY");
                    String latestMessage = latestEvent.get("MESSAGE");
                    // An event identical in severity and message to the latest one for the same
                    // entity is dropped, so a repeated alarm does not add another event.
                    if (latestSeverity.equals(severity) && latestMessage.equals(message)) {
                        return;
                    }
                }
                if (attrName.indexOf("_trap") != -1) {
                    addTrapEvent(resourceId, attrId, resourceType, String.valueOf(currentTime), severity, message);
                }
                else if (((healthAttriId - 1) != Integer.parseInt(attrId))) {//If the alarm generation is for availability attr, we are not opening an event
                    threshold.addEvent(resourceId, attrId, deviceType, 0, String.valueOf(currentTime), severity, message);
                }
            }
            if (skipRCAForHealth) {
                return;
            }
            // Availability alarms with severity "1" trigger RCA with health "-1" and no message;
            // other alarms trigger RCA only when setHealthMessage is "true" and a health message
            // is present.
            if (severity.equals("1") && attrName.equals("Availability")) {
                ExtProdUtil.applyRCAForExtDevices(Integer.parseInt(resourceId), healthAttriId, availabilityStatus, System.currentTimeMillis(), null, null, "-1", null);
            } else {
                if (shouldApplyRcaForHealth && healthMessage != null && !healthMessage.equals("")) {
                    ExtProdUtil.applyRCAForExtDevices(Integer.parseInt(resourceId), healthAttriId, availabilityStatus, System.currentTimeMillis(), null, healthMessage, healthStatus, null);
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an event in the group AppManager_OPM_Trap whose entity is "<resource>_<attribute>",
     * with previousSeverity "-1", and hands it to FaultUtil.addEvent; errors are printed.
     */
    public static void addTrapEvent(String resourceID, String attributeID, String resourceType, String dataCollectionTime, String severity, String text) {
        try {
            Properties eventProp = new Properties();
            Event event = new Event();
            eventProp.put("node", "");
            eventProp.put("source", resourceID);
            eventProp.put("category", "" + attributeID);
            eventProp.put("groupName", "AppManager_OPM_Trap");
            eventProp.put("entity", resourceID + "_" + attributeID);
            eventProp.put("time", String.valueOf(dataCollectionTime));
            eventProp.put("statusChangedTime", String.valueOf(dataCollectionTime));
            eventProp.put("severity", severity);
            eventProp.put("text", text);
            event.setProperties(eventProp);
            event.setUserProperty("previousSeverity", "-1");
            AMLog.debug("OPMTRAPEVENT:" + resourceID + "_" + attributeID + ": " + eventProp);
            FaultUtil.addEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the pick up or unpick state of an external alarm to the matching APM alerts.
     *
     */
    public static void handleAlertPickupAndUnpickup(Element el) {
        // An alarm raised by an interface (sourceIntf) is applied to that interface instead of the
        // device. For availability "2" or "6" the availability alert is updated as well as the
        // health alert; with no assignedto value nothing changes.
        try {
            String resName = el.getAttribute("name");
            Properties alarmDetails = ExtProdUtil.getAlarmDetails(el);
            if (alarmDetails != null) {
                if (alarmDetails.getProperty("alarmGenDev") != null) {
                    String alarmGenInterface = alarmDetails.getProperty("alarmGenDev");
                    if (alarmGenInterface != null && !alarmGenInterface.equals("")) {
                        resName = alarmGenInterface;
                    }
                }
                String assignedTo = alarmDetails.getProperty("assignedto");
                String resourceType = el.getAttribute("type");
                String deviceType = FormatUtil.getModifiedType(resourceType, "OpManager");
                String resId = ExtProdUtil.getResId(resName, deviceType);
                AMLog.debug("Alarm Generated Device - " + resName + " & its resID -" + resId + ", assignedTo value - " + assignedTo + " , availabilty status -" + el.getAttribute("availabilityStatus"));

                if (assignedTo != null && !assignedTo.equals("")) {
                    if (el.getAttribute("availabilityStatus").equals("2") || el.getAttribute("availabilityStatus").equals("6")) {
                        String tempEntityForAvail = resId + "_" + Integer.toString(Constants.getAvailIDforResourceID(resId));
                        AMLog.debug("alert pickup/unpickup : tempEntityForAvail - " + tempEntityForAvail);
                        ExtProdUtil.doAlertPickUpAndUnpickForEntity(tempEntityForAvail, assignedTo);
                    }
                    String tempEntityForHealth = resId + "_" + Integer.toString(Constants.getHealthIDforResourceID(resId));
                    AMLog.debug("alert pickup/unpickup : tempEntityForHealth - " + tempEntityForHealth);
                    ExtProdUtil.doAlertPickUpAndUnpickForEntity(tempEntityForHealth, assignedTo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds Attr children not yet known for the type, with their unit and display name, and then
     * rebuilds the object's dependent attributes; nothing is written when all are known.
     */
    public static void populateAttrDetails(Element root, String devType, String resName) {
        try {
            Hashtable attrNameVsDetails = new Hashtable();
            String deviceType = FormatUtil.getModifiedType(devType, "OpManager");
            Vector attrNameList = DBUtil.getAttrNames(deviceType);
            NodeList listOfAttrs = root.getElementsByTagName("Attr");
            for (int j = 0; j < listOfAttrs.getLength(); j++) {
                Element AttrElement = (Element) listOfAttrs.item(j);
                String attrName = AttrElement.getAttribute("name");
                String unit = AttrElement.getAttribute("unit");
                String displayName = AttrElement.getAttribute("displayName");
                Properties attrProps = new Properties();
                if (attrNameList.contains(attrName)) {
                    continue;
                }
                attrProps.setProperty("unit", unit);
                attrProps.setProperty("displayName", displayName);
                attrNameVsDetails.put(attrName, attrProps);
            }
            if (!attrNameVsDetails.isEmpty()) {
                ExtProdUtil.addAMAttributesTable(deviceType, attrNameVsDetails);
                String resourceId = ExtProdUtil.getResId(resName, deviceType);
                AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                adder.addInterDependentAttributes(Integer.parseInt(resourceId));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one attribute by name when the type lacks it, with the literal unit "unit" and the name
     * as display name, then rebuilds the object's dependent attributes. An empty or null name
     * returns at once; a non-numeric resourceId is printed by the catch after the attribute is
     * added.
     */
    public static void populateAttrDetails(String attrName, String devType, String resourceId) {
        try {
            if (attrName == null || "".equals(attrName)) {
                AMLog.debug("Empty attriubutes are received" + attrName);
                return;
            }
            Hashtable attrNameVsDetails = new Hashtable();
            String deviceType = FormatUtil.getModifiedType(devType, "OpManager");
            Vector attrNameList = DBUtil.getAttrNames(deviceType);
            if (!attrNameList.contains(attrName)) {
                Properties attrProps = new Properties();
                attrProps.setProperty("unit", "unit");
                attrProps.setProperty("displayName", attrName);
                attrNameVsDetails.put(attrName, attrProps);
            }
            if (!attrNameVsDetails.isEmpty()) {
                ExtProdUtil.addAMAttributesTable(deviceType, attrNameVsDetails);
                AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                adder.addInterDependentAttributes(Integer.parseInt(resourceId));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Aligns an alert's pickup state with the external alarm: nothing happens when the request is
     * "Unacknowledge" and the alert has no holder (null or "NULL"), or when it is already held by
     * assignedTo. Both remaining branches call unPickTheAlert with assignedTo and the entity. The
     * utility is loaded by reflection and only reflection errors are caught.
     */
    public static void doAlertPickUpAndUnpickForEntity(String tempEntity, String assignedTo) {
        try {
            String who = ExtProdUtil.getAlertWho(tempEntity);

            AMLog.debug("alert pickup/unpickup : who value - " + who);

            Class aouc = Class.forName("com.adventnet.nms.webclient.fault.alarm.AlarmOperationsUtility");
            AlarmOperationsUtility aou = (AlarmOperationsUtility) aouc.newInstance();

            if ((assignedTo.equals("Unacknowledge") && ((who == null) || (who.equalsIgnoreCase("NULL")))) || (who != null && assignedTo.equals(who))) {
                // the alert is already in the requested state in apm. no need to do anything.
                AMLog.debug("alert pickup/unpickup : returning - " + who);
                return;
            }

            if (assignedTo.equals("Unacknowledge")) {
                if (who != null) {
                    // who has non-null value. unpick the alert in apm.
                    AMLog.debug("alert pickup/unpickup : unpicking the alert - " + who);
                    aou.unPickTheAlert(assignedTo, tempEntity);
                }
            } else {
                // pick the alert in apm for the assigned user.
                AMLog.debug("alert pickup/unpickup : picking up the alert - " + assignedTo);
                aou.unPickTheAlert(assignedTo, tempEntity);
            }

        } catch (ClassNotFoundException cnf) {
            cnf.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * WHO of the first alert with this entity, or null when there is none or the query fails.
     */
    public static String getAlertWho(String entity) {
        String who = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select * FROM Alert WHERE Alert.ENTITY = ?");
            ps.setString(1, entity);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                who = rs.getString("WHO");
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return who;
    }

    public static HashMap getAddedExtDevices(int prodId, boolean excludeInterfaces) {
        return getAddedExtDevices(null, prodId, excludeInterfaces);
    }

    /**
     * Maps object name to [RESOURCEID, DISPLAYNAME, health ATTRIBUTEID, IPADDRESS] for objects
     * associated with the product, optionally only the given device, whose name is escaped with
     * escapeSqlLiteral before being concatenated. LUN objects of this server are always left out,
     * interfaces when asked, and on the admin server IDs at or above RANGE. Later rows with the
     * same name replace earlier ones.
     */
    public static HashMap getAddedExtDevices(String deviceName, int prodId, boolean excludeInterfaces) {
        HashMap<String, ArrayList> addedMap = new HashMap<String, ArrayList>();
        ResultSet set = null;
        Statement stmt = null;
        try {
            String tempStr = (deviceName != null && !deviceName.trim().equals("")) ? ("AM_ManagedObject.RESOURCENAME='" + escapeSqlLiteral(deviceName) + "' and ") : "";
            String query = "select RESOURCENAME,RESOURCEID,AM_ManagedObject.DISPLAYNAME,ATTRIBUTEID,IPADDRESS from AM_ManagedObject,AM_AssociatedExtDevices,AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.TYPE=2 and AM_ManagedObject.TYPE!='OpStor-LUN-" + EnterpriseUtil.getManagedServerIndex() + "' and AM_AssociatedExtDevices.PRODUCTID=" + prodId;
            if (EnterpriseUtil.isAdminServer) {
                query = query + " and  AM_ManagedObject.RESOURCEID < " + EnterpriseUtil.RANGE;
            }
            if (excludeInterfaces) {
                query = query + " and AM_ManagedObject.TYPE NOT LIKE 'OpManager-Interface%'";
            }
            AMConnectionPool.getInstance();
            ArrayList tempList = null;
            stmt = AMConnectionPool.getConnection().createStatement();
            set = stmt.executeQuery(query);
            while (set.next()) {
                tempList = new ArrayList();
                tempList.add(set.getString("RESOURCEID"));
                tempList.add(set.getString("DISPLAYNAME"));
                tempList.add(set.getString("ATTRIBUTEID"));
                tempList.add(set.getString("IPADDRESS"));
                addedMap.put(set.getString("RESOURCENAME"), tempList);
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (set != null) {
                AMConnectionPool.closeStatement(set);
            }

        }
        return addedMap;
    }

    /**
     * Maps each LUN object's name (its UID) to RESOURCEID, DISPLAYNAME, health ATTRIBUTEID and,
     * when present, the WWN stored as IPADDRESS, using the pooled statement registered in the
     * constructor. The optional lists receive every ID in row order, which insertIntoExtLUNTable
     * later prunes. The wrapper goes back to the pool in finally.
     */
    public Hashtable<String, Properties> getAddedExtLUNs(int prodId, ArrayList<String> resIdsList, ArrayList<String> attIdsList) {
        Hashtable<String, Properties> lunsMap = new Hashtable<String, Properties>();
        ResultSet set = null;
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(this.psId_MOLUNS_SELECT);
        PreparedStatement ps = null;
        try {
            ps = psw.getPreparedStatement();
            ps.setInt(1, prodId);
            ps.setString(2, "OpStor-LUN-" + EnterpriseUtil.getManagedServerIndex());
            set = ps.executeQuery();

            while (set.next()) {
                Properties lunProps = new Properties();
                String resId = set.getString("RESOURCEID");
                String attrId = set.getString("ATTRIBUTEID");
                lunProps.setProperty("RESOURCEID", resId);
                lunProps.setProperty("DISPLAYNAME", set.getString("DISPLAYNAME"));
                lunProps.setProperty("ATTRIBUTEID", attrId);
                if (resIdsList != null) {
                    resIdsList.add(resId);
                }
                if (attIdsList != null) {
                    attIdsList.add(attrId);
                }
                String wwn = set.getString("IPADDRESS");
                if (wwn != null) {
                    lunProps.setProperty("IPADDRESS", wwn);
                }
                lunsMap.put(set.getString("RESOURCENAME"), lunProps);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
            AMConnectionPool.returnPreparedStatement(psw);
        }
        return lunsMap;
    }

    /**
     * Elements must be Strings; toArray into a String[] throws ArrayStoreException for any other
     * type.
     */
    public static void deleteExtDevices(ArrayList toDeleteList) {
        ExtProdUtil.deleteExtDevice((String[]) toDeleteList.toArray(new String[toDeleteList.size()]));

    }

    /**
     * Writes the document as indented ISO-8859-1 XML to dirName/fileName, creating one directory
     * level and the file when missing, through a transformer from AMSecurityUtil. Errors are
     * logged and printed, not thrown.
     */
    public static void saveDocument(Document doc, String dirName, String fileName) {
        String outputFileStr = dirName + File.separator + fileName;

        try {
            File dir = new File(dirName);
            //If the directory doesn't exists, create a new directory
            if (!dir.exists()) {
                dir.mkdir();
            }

            File outputFile = new File(dirName, fileName);
            //If the file doesn't exists, create a new file
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            doc.getDoctype();
            Transformer transformer = AMSecurityUtil.getSecureTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");

            StreamResult result = new StreamResult(new FileOutputStream(outputFile));
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);
            AMLog.debug("Successfully saved the External Product to APM Synch File at " + outputFileStr);
        } catch (Exception e) {
            AMLog.debug("ProdIntegThread * Exception while copying the servlet contents into file : " + outputFileStr + " * reason : " + e.getMessage());
            e.printStackTrace();
        }
    }

	/**
	 * Writes detail and interface rows for each Interface child of a router element and updates
	 * the statuses of known interfaces. "FULLUPDATE" first deletes every interface row in both
	 * tables. Returns deviceMap with each interface name mapped to "<interface display
	 * name>(<router display name>)", for example "Gi0/1(core)".
	 */
	public static HashMap getInterfaceDetails(Element root,
											  HashMap deviceMap,
											  HashMap<String, ArrayList> addedMap, int prodID, String updateType, String prodName) {
		AMConnectionPool pool = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		String unmanagedNodeQry = "";
		String idToAppend = "";
		if(!EnterpriseUtil.isAdminServer()) {
			int masId = EnterpriseUtil.getManagedServerIndex();
			idToAppend = "-" + masId;
		}

		try {
			pool = AMConnectionPool.getInstance();
			if (updateType != null && updateType.equalsIgnoreCase("FULLUPDATE")) {
				AMConnectionPool.executeUpdateStmt("delete from ExternalDeviceInterfaceDetails") ;
				AMConnectionPool.executeUpdateStmt("delete from ExternalDeviceDetails where TYPE like 'OpManager-Interface-%'") ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Element interfaces;
		try {
			ps1 = AMConnectionPool.getConnection().prepareStatement("insert into ExternalDeviceDetails (PRODUCTID,NAME,DISPLAYNAME,TYPE,CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,LINK,PRODNAME,IPADDRESS,ALARMLINK) values(?,?,?,?,?,?,?,?,?,?,?,?)");
			ps2 = AMConnectionPool.getConnection().prepareStatement("insert into ExternalDeviceInterfaceDetails (PRODUCTID, NAME, ROUTERNAME, IFINDEX, LINK,ROUTERIPADDRESS) values(?,?,?,?,?,?)");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String routerName = null;
			interfaces = root;
			// The router's IP address and display name are read once and written into every
			// interface row.
			String ipAddress = root.getAttribute("ipAddress");
			String displayName = root.getAttribute("displayName");
			routerName = interfaces.getAttribute("name");
			NodeList listOfInterfaces = interfaces.getElementsByTagName("Interface");
			int totalInterfaceofDevice = listOfInterfaces.getLength();
			String deviceHealthStatus ;
			String deviceAvailabilityStatus ;
			for (int j = 0; j < totalInterfaceofDevice; j++) {
				unmanagedNodeQry = "";
				interfaces = (Element) listOfInterfaces.item(j);
				String deviceName = interfaces.getAttribute("name");

				String intfAlarmLink = "";		
				if(interfaces.getAttribute("IntfAlarmLink") != null){
					intfAlarmLink = interfaces.getAttribute("IntfAlarmLink");
				}

				deviceHealthStatus = interfaces.getAttribute("healthStatus");
				deviceAvailabilityStatus = interfaces.getAttribute("availabilityStatus");
				int healthStatus = Integer.parseInt(deviceHealthStatus);
				int availabilityStatus = Integer.parseInt(deviceAvailabilityStatus);

				// Map the external product's status codes to the local health/availability values
				int origAvailStatus = availabilityStatus;
				if (healthStatus == 2 || healthStatus == 3) {
					healthStatus = 4;
				}
				if (availabilityStatus == 2) {
					healthStatus = 1;
					availabilityStatus = 0;
				}
				if (availabilityStatus == 0 || availabilityStatus == 2) {
					availabilityStatus = 0;
				} else {
					availabilityStatus = 1;
				}
				deviceHealthStatus = healthStatus + "";
				deviceAvailabilityStatus = availabilityStatus + "";

				String deviceEventMessage = null;
				if(interfaces.getAttribute("message") != null && !interfaces.getAttribute("message").equals("")){
					if(interfaces.getAttribute("message").contains("'")){
						interfaces.setAttribute("message",ExtProdUtil.removeChar(interfaces.getAttribute("message"),'\''));
					}
					deviceEventMessage = interfaces.getAttribute("message");

					if (availabilityStatus == 0) {
						deviceEventMessage = "Resource is down";
					}

					// When the interface was reported up, a "Health is clear" message is replaced
					// to match health 4 or 1, and health 5 always gets "Health is Clear".
					if (origAvailStatus == 1) {
						if (healthStatus == 4) {
							if (deviceEventMessage.equalsIgnoreCase("Health is clear")) {
								deviceEventMessage = "Health is warning";
							}
						} else if (healthStatus == 1) {
							if (deviceEventMessage.equalsIgnoreCase("Health is clear")) {
								deviceEventMessage = "Health is Critical";
							}
						} else if (healthStatus == 5) {
							deviceEventMessage = "Health is Clear";
						}
					}
				}

				{
					String productName = prodName;
					if(productName == null) {
						productName = ExtProdUtil.getProductName(prodID);
					}
					String interfaceType = FormatUtil.getModifiedType("Interface", productName);
					String resourceId = ExtProdUtil.getResId(deviceName, interfaceType);

					// Health 7 marks the interface unmanaged: it is added to AM_UnManagedNodes
					// when missing, and removed when any other health arrives. The statement is
					// only built here and runs after the detail rows are written.
					if (healthStatus == 7) {
						if (!ExtProdUtil.checkInUnManageNode(resourceId)) {
							unmanagedNodeQry = "insert into AM_UnManagedNodes(resid) values(" + Integer.parseInt(resourceId) + ")";
						}
					} else if (ExtProdUtil.checkInUnManageNode(resourceId)) {
						unmanagedNodeQry = "delete from AM_UnManagedNodes where resid="+Integer.parseInt(resourceId);
					}
				}

				// When the interface is missing from addedMap, addedMap is replaced by the result
				// for that one name, so later interfaces are looked up the same way.
				if ( addedMap.get(deviceName) == null ) {
					addedMap = ExtProdUtil.getAddedExtDevices(deviceName, prodID, false);
				}

				ArrayList tempList = addedMap.get(deviceName);
				if (tempList != null) {
					try {
						int resId;
						int healthAttriId;
						resId = Integer.parseInt((String) tempList.get(0));
						healthAttriId = Integer.parseInt((String) tempList.get(2));

						AMLog.debug("from tempList -  resId > " + resId + ", healthAttriId - " + healthAttriId);

						// Unmanaged interfaces get no RCA.
						if (healthStatus != 7) {
							ExtProdUtil.applyRCAForExtDevices(resId, healthAttriId, deviceAvailabilityStatus, System.currentTimeMillis(), "", deviceEventMessage, deviceHealthStatus, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				deviceMap.put(deviceName, interfaces.getAttribute("displayName") + "(" + displayName + ")");
				try {
					// Inserts use the type "OpManager-Interface" plus the managed server suffix
					// and the category "OpManager-Interface"; existing rows get alarm link,
					// statuses and MODTIME updated by name.
					if (!ExtProdUtil.isDeviceExistInExternalDeviceTable(deviceName, "ExternalDeviceDetails")) {
						AMLog.debug("ExtProdUtil : Adding interface " + deviceName + " in ExternalDeviceDetails");
						ps1.setInt(1, prodID);
						ps1.setString(2, deviceName);
						ps1.setString(3, interfaces.getAttribute("displayName") + "(" + displayName + ")");
						ps1.setString(4, "OpManager-Interface"+idToAppend);
						ps1.setString(5, "OpManager-Interface");
						ps1.setLong(6, availabilityStatus);
						ps1.setLong(7, healthStatus);
						ps1.setString(8, deviceEventMessage);
						ps1.setString(9, "/" + interfaces.getAttribute("link") + "&extProdName=" + prodName);
						ps1.setString(10, prodName);
						ps1.setString(11, ipAddress);
						ps1.setString(12,"/"+intfAlarmLink);
						ps1.executeUpdate();
					}else{
						AMLog.debug("ExtProdUtil : updating interface " + deviceName + " in ExternalDeviceDetails");
						AMConnectionPool.getInstance();
						PreparedStatement updatePs = AMConnectionPool.getConnection().prepareStatement("update ExternalDeviceDetails set ALARMLINK=?,AVASTATUS=?,HEALTHSTATUS=?,MODTIME=? where NAME=?");
						try {
							updatePs.setString(1, "/" + intfAlarmLink);
							updatePs.setString(2, deviceAvailabilityStatus);
							updatePs.setString(3, deviceHealthStatus);
							updatePs.setLong(4, System.currentTimeMillis());
							updatePs.setString(5, deviceName);
							updatePs.executeUpdate();
						} finally {
							AMConnectionPool.closePreparedStatement(updatePs);
						}
					}

					if (!ExtProdUtil.isDeviceExistInExternalDeviceTable(deviceName, "ExternalDeviceInterfaceDetails")) {
						AMLog.debug("ExtProdUtil : Adding interface " + deviceName + " in ExternalDeviceInterfaceDetails");
						ps2.setInt(1, prodID);
						ps2.setString(2, deviceName);
						ps2.setString(3, routerName);
						ps2.setString(4, interfaces.getAttribute("ifIndex"));
						ps2.setString(5, interfaces.getAttribute("link"));
						ps2.setString(6, ipAddress);
						ps2.executeUpdate();
					}
					if(!unmanagedNodeQry.equals("")){
						AMConnectionPool.executeUpdateStmt(unmanagedNodeQry);
					}
					if(EnterpriseUtil.isManagedServer && !unmanagedNodeQry.equals("")){
						EnterpriseUtil.addUpdateQueryToFile(unmanagedNodeQry);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		}
		return deviceMap;
	}

    /**
     * Applies a full update of one device element: normalises name and statuses, derives the
     * message, updates ExternalDeviceDetails and the object's type, renames interfaces, updates IP
     * and display name when they changed, optionally redirects the status to the interface that
     * raised the alarm, and applies RCA. Each update runs through a prepared statement while its
     * text twin (the *Qry strings) goes to the update file on a managed server, so both must be
     * changed together. Queued data rows run in finally.
     */
    public static void doDeviceUpdation(Element root, int resId, int healthAttriId, int prodId, String prodName) {
        String extDevDetUpdateQry = "", extDevDetHealthAvailUpdateQry = "", manObjectUpdateQry = "";
		String unmanagedNodeQry = "";
		List queries = new ArrayList();
        String idToAppend = "";
        String reason = "";
        if(!EnterpriseUtil.isAdminServer()) {
            int masId = EnterpriseUtil.getManagedServerIndex();
            idToAppend = "-"+masId; //No I18N
        }
        PreparedStatement extDevDetupdate = null, extDevDetHealthAvailUpdate = null, manObjectUpdate = null;
        String extDevDetHealthAvailUpdatePSQuery = null;
        try {
            try {
				Element el = root;
                String deviceName = el.getAttribute("name");
                String deviceDisplayName = el.getAttribute("displayName");
				String origDevDispName = deviceDisplayName;
				// The name is URL-encoded when it has a double quote and passed through
				// modStringForSingleQuote when it has a single quote; that form is used for
				// getResId and the IP lookup.
				if(deviceName.indexOf("\"") != -1){ //No I18N
					deviceName = URLEncoder.encode(deviceName);
				}
				if(deviceName.indexOf("'") != -1){ //No I18N
					deviceName = EnterpriseUtil.modStringForSingleQuote(deviceName);
				}
				if(deviceDisplayName.indexOf("\"") != -1){ //No I18N
					deviceDisplayName = URLEncoder.encode(deviceDisplayName);
				}
				if(deviceDisplayName.indexOf("'") != -1){ //No I18N
					deviceDisplayName = EnterpriseUtil.modStringForSingleQuote(deviceDisplayName);
				}
				
                String ipAddress = el.getAttribute("ipAddress"); //No I18N
                String deviceType = el.getAttribute("type"); //No I18N
                deviceType = FormatUtil.getModifiedType(deviceType, prodName);

                String deviceCategory = el.getAttribute("category"); //No I18N
                deviceCategory = prodName + "-" + deviceCategory; //No I18N
				String resourceId = getResId(deviceName, deviceType); //Id for the association in ExternalDeviceDetails & AM_ManagedObject
                String deviceAvaStatus = el.getAttribute("availabilityStatus"); //No I18N
                String deviceHealthStatus = el.getAttribute("healthStatus"); //No I18N
				int healthStatus = Integer.parseInt(deviceHealthStatus);
				if((healthStatus == 2) || (healthStatus == 3)) {
					healthStatus = 4;
				}


                /**** Making the device unmanaged *****/
                if(prodName.equals("OpStor")) { //No I18N
                    // For OpStor an isManaged attribute other than "true", including a missing one
                    // (the DOM returns ""), marks the device unmanaged with health 7.
                    String isManagedAttr = el.getAttribute("isManaged"); //No I18N
                    if(isManagedAttr != null && !isManagedAttr.equals("true")) {
                        healthStatus = 7;
                    }
                }
                // The unmanaged list changes only on a transition: the ID is added when health is
                // 7 and it is absent, and removed when health is not 7 and it is present.
                if(!checkInUnManageNode(resourceId) && healthStatus == 7){
					unmanagedNodeQry = "insert into AM_UnManagedNodes(resid) values(" + Integer.parseInt(resourceId)+")"; //No I18N
				}else if(checkInUnManageNode(resourceId) && healthStatus != 7){
					unmanagedNodeQry = "delete from AM_UnManagedNodes where resid="+Integer.parseInt(resourceId); //No I18N
				}
				int availabilityStatus = Integer.parseInt(deviceAvaStatus);
				int origAvailStatus = availabilityStatus;
				if(availabilityStatus == 2){
					healthStatus = 1;//critical
					availabilityStatus = 0;
				}

				availabilityStatus = (availabilityStatus == 0 || availabilityStatus == 2)?0:1;
				deviceHealthStatus = healthStatus+"";

				deviceAvaStatus = availabilityStatus+"";


				String deviceEventMessage = null;
				if(el.getAttribute("message") != null && !el.getAttribute("message").equals("")){
					if(el.getAttribute("message").contains("'")){
						el.setAttribute("message", removeChar(el.getAttribute("message"),'\''));
					}
					deviceEventMessage = el.getAttribute("message");
					if(healthStatus == 4 && deviceEventMessage.equalsIgnoreCase("Health is clear")){// ha is warning but message is health is clear so changing the msg to warning/critical based on the health status
						deviceEventMessage = "Health is warning";
					}else if(healthStatus == 1 && deviceEventMessage.equalsIgnoreCase("Health is clear")){
						deviceEventMessage = "Health is Critical";
					}

					if(availabilityStatus == 0){
						deviceEventMessage = "Resource is down";
					}
					// Availability codes 3 and 6 depend on health: without health 5 the device is
					// treated as down, and with health 5 the message is rewritten unless it
					// already mentions "unavailable" (code 3) or "Parent" (code 6).
					if((origAvailStatus ==3) || (origAvailStatus==6)){
						if(healthStatus != 5){
							availabilityStatus = 0;
						}else{
							if(origAvailStatus ==3){//Health
								if(!deviceEventMessage.contains("unavailable")){
									deviceEventMessage = "Dependent device is available";
								}
							}else if(origAvailStatus ==6){//Avail
								if(!deviceEventMessage.contains("Parent")){
									deviceEventMessage = "Health is clear";
								}
							}
						}
					}
				}

				// VoIP and WAN RTT monitors get a message derived from their statuses, which
				// replaces the device message when the device was reported up.
				if(el.getAttribute("category").equals("VoIP Monitor") || el.getAttribute("category").equals("WAN RTT Monitor")){
					if(availabilityStatus == 0){
						deviceEventMessage = "Resource is down";
					}
					if(origAvailStatus == 1){
						if(healthStatus == 4){
							deviceEventMessage = "Health is Warning";
						}else if(healthStatus == 1){
							deviceEventMessage = "Health is Critical";
						}else if(healthStatus == 5){
							deviceEventMessage = "Health is Clear";
						}
					}
					AMLog.audit("#--#: ExtProdUtil: deviceEventMessage is changed for IPSLA monitors: " + deviceEventMessage);
				}
				String deviceJumpToLink = getDeviceLink(el, "Link"); //No I18N
				String alarmLink = null;
				Properties alarmProps = getAlarmDetails(el);
				if(alarmProps != null){
					if(alarmProps.getProperty("link") != null){
						alarmLink = "/"+alarmProps.getProperty("link");
					}
				}
				deviceJumpToLink = "/"+deviceJumpToLink+"&extProdName="+prodName; //No I18N

				AMLog.debug("doDeviceUpdation ::: deviceJumoToLink - "+deviceJumpToLink+" alarmLink -"+alarmLink); //No I18N
					// Text twin of the prepared update below, written to the update file on a
					// managed server; quoteForLiteral handles single quotes in the concatenated
					// values.
					extDevDetUpdateQry =  "update ExternalDeviceDetails set PRODUCTID="+prodId+" ,TYPE='"+quoteForLiteral(deviceType)+"' ,CATEGORY='"+quoteForLiteral(deviceCategory)+"',MODTIME="+System.currentTimeMillis()+" ,LINK='"+quoteForLiteral(deviceJumpToLink)+"'" +" ,PRODNAME='"+quoteForLiteral(prodName)+"' ,IPADDRESS='"+quoteForLiteral(ipAddress)+"' where RID= "+Long.parseLong(resourceId); //No I18N
					extDevDetupdate = AMConnectionPool.getPreparedStatement("UPDATE ExternalDeviceDetails SET PRODUCTID=?, TYPE=?, CATEGORY=?, MODTIME=?, LINK=?, PRODNAME=?, IPADDRESS=? WHERE RID=?"); //No I18N
					extDevDetupdate.setInt(1, prodId);
					extDevDetupdate.setString(2, deviceType);
					extDevDetupdate.setString(3, deviceCategory);
					extDevDetupdate.setString(5, deviceJumpToLink);
					extDevDetupdate.setString(6, prodName);
					extDevDetupdate.setString(7, ipAddress);
					if(DBQueryUtil.isMssql()){
						extDevDetupdate.setLong(8, Long.parseLong(resourceId));
						extDevDetupdate.setBigDecimal(4, new BigDecimal(System.currentTimeMillis()));
					}
					else{
						extDevDetupdate.setInt(8, Integer.parseInt(resourceId));
						extDevDetupdate.setLong(4, System.currentTimeMillis());
					}

					extDevDetHealthAvailUpdateQry = "update ExternalDeviceDetails set AVASTATUS='"+quoteForLiteral(deviceAvaStatus)+"',MODTIME="+System.currentTimeMillis() +" ,HEALTHSTATUS="+deviceHealthStatus+(deviceEventMessage!=null?",MESSAGE='"+quoteForLiteral(deviceEventMessage)+"'":"")+(alarmLink!=null?",ALARMLINK='"+quoteForLiteral(alarmLink)+"'":"") +" where RID="+Long.parseLong(resourceId); //No I18N
					// The placeholder list grows with the optional message and alarm link, and the
					// binding code further down adds them in the same order.
					extDevDetHealthAvailUpdatePSQuery = "UPDATE ExternalDeviceDetails SET AVASTATUS=?, MODTIME=?, HEALTHSTATUS=?"+(deviceEventMessage!=null?", MESSAGE=?":"")+(alarmLink!=null?", ALARMLINK=?":"") +" WHERE RID=?";

					manObjectUpdateQry = "update AM_ManagedObject set TYPE='"+quoteForLiteral(deviceType)+"' where RESOURCEID="+Long.parseLong(resourceId); //No I18N
					manObjectUpdate = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET TYPE=? WHERE RESOURCEID=?"); //No I18N
					manObjectUpdate.setString(1, deviceType);
					manObjectUpdate.setLong(2, Long.parseLong(resourceId));

					String oldDispName = decodeString(DBUtil.getDisplaynameforResourceID(Integer.toString(resId)));
					String oldIpAddress = getIpAddressForResource(deviceName);

					if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces")){
						updateInterfacesNames(root, origDevDispName, prodName);
					}
					// IP and display name changes are pushed to other rows only when the stored
					// value differs; the display name check compares the element's original,
					// unencoded name with the decoded stored name.
					if(!oldIpAddress.equals(ipAddress)) {
						updateIPAddress(deviceName, ipAddress, prodName);
					}
					if(!oldDispName.equals(origDevDispName)) {
						updateDeviceDisplayName(oldDispName, origDevDispName, deviceName, deviceType);
					}

					if(alarmProps != null && !alarmProps.isEmpty()) {
						String alarmGenDev = alarmProps.getProperty("alarmGenDev");
						int sourceHealthAttrId = healthAttriId;
						String sourceAvaStatus = deviceAvaStatus;
						// An alarm raised by an interface of this device moves the status update
						// to that interface: its health attribute and availability replace the
						// device's, the update statements address the detail row by the
						// interface's object name, and RCA further down targets the interface.
						// When the health ID comes back as -1 the device's values are restored.
						if(alarmGenDev != null && !alarmGenDev.equals("")) {
							String interfaceType = FormatUtil.getModifiedType("Interface", prodName);
							String intfResId = getResId(alarmGenDev, interfaceType);
							int alarmGenResId = Integer.parseInt(intfResId);
							if(resId != alarmGenResId) {
								if(alarmGenDev.indexOf("\"") != -1){ //No I18N
									alarmGenDev = URLEncoder.encode(alarmGenDev);
								}
								Properties props = getSpecifiedInterfaceDetails(el, alarmGenDev, Integer.toString(alarmGenResId));
								if(props != null && !props.isEmpty()) {
									if(props.getProperty("healthAttriId") != null && !props.getProperty("healthAttriId").equals("")) {
										healthAttriId = Integer.parseInt(props.getProperty("healthAttriId"));

										String attrName = alarmProps.getProperty("entity");
										if(attrName != null && attrName.indexOf("IF_") !=  -1) {
											if(attrName.indexOf("_Poll") != -1) { //No I18N
												attrName = "Availability"; //No I18N
											} else {
												attrName = attrName.substring(0, attrName.lastIndexOf("_")); //No I18N
											}
											AMThresholdApplier threshold = new AMThresholdApplier();
											if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes")) {
												populateAttrDetails(attrName, "Interface", resourceId);
											}
											String attrId = DBUtil.getAttrID(interfaceType, attrName);
											if(attrId != null && !attrId.equals("") && attrName != "Availability"){ //No I18N
												threshold.addEvent(resourceId, attrId, deviceType, 0, String.valueOf(System.currentTimeMillis()), deviceHealthStatus, deviceEventMessage);
											}
										}
									}
									if(props.getProperty("deviceAvaStatus") != null && !props.getProperty("deviceAvaStatus").equals("")) {
										deviceAvaStatus = props.getProperty("deviceAvaStatus");
									}
									if(healthAttriId != -1){
										deviceName = alarmGenDev;
										resId = alarmGenResId;
									}else{
										healthAttriId = sourceHealthAttrId;
										deviceAvaStatus = sourceAvaStatus;
									}

									AMLog.debug("getSpecifiedInterfaceDetails healthAttriId:"+healthAttriId+" deviceAvaStatus:"+deviceAvaStatus); //No I18N
								}
								extDevDetHealthAvailUpdateQry = "update ExternalDeviceDetails set AVASTATUS='"+quoteForLiteral(deviceAvaStatus)+"',MODTIME="+System.currentTimeMillis() +
								" ,HEALTHSTATUS="+deviceHealthStatus+(deviceEventMessage!=null?",MESSAGE='"+quoteForLiteral(deviceEventMessage)+"'":"")+(alarmLink!=null?",ALARMLINK='"+quoteForLiteral(alarmLink)+"'":"") +" where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resId+")"; //No I18N
								extDevDetHealthAvailUpdatePSQuery = "UPDATE ExternalDeviceDetails SET AVASTATUS=?, MODTIME=?, HEALTHSTATUS=?"+(deviceEventMessage!=null?", MESSAGE=?":"")+(alarmLink!=null?", ALARMLINK=?":"") +" WHERE NAME = (SELECT RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID=?)";
								resourceId = String.valueOf(resId);
							}
						}
					}

					try {
						extDevDetupdate.executeUpdate();

						extDevDetHealthAvailUpdate = AMConnectionPool.getPreparedStatement(extDevDetHealthAvailUpdatePSQuery);
						extDevDetHealthAvailUpdate.setLong(1, Long.parseLong(deviceAvaStatus));
						extDevDetHealthAvailUpdate.setLong(2, System.currentTimeMillis());
						extDevDetHealthAvailUpdate.setLong(3, Long.parseLong(deviceHealthStatus));
						int paramIndex = 4;
						// Optional parameters follow the three fixed ones in the order message,
						// alarm link, and the RID or object ID is bound last at the next index.
						if(deviceEventMessage != null) {
							extDevDetHealthAvailUpdate.setString(paramIndex++, deviceEventMessage);
						}
						if(alarmLink != null) {
							extDevDetHealthAvailUpdate.setString(paramIndex++, alarmLink);
						}
						extDevDetHealthAvailUpdate.setInt(paramIndex, Integer.parseInt(resourceId));
						extDevDetHealthAvailUpdate.executeUpdate();

						manObjectUpdate.executeUpdate();
						if(!unmanagedNodeQry.equals("")){
							AMConnectionPool.executeUpdateStmt(unmanagedNodeQry);
						}
						if(EnterpriseUtil.isManagedServer) {
							EnterpriseUtil.addUpdateQueryToFile(extDevDetUpdateQry);
							EnterpriseUtil.addUpdateQueryToFile(extDevDetHealthAvailUpdateQry);
							EnterpriseUtil.addUpdateQueryToFile(manObjectUpdateQry);
							if(!unmanagedNodeQry.equals("")){
								EnterpriseUtil.addUpdateQueryToFile(unmanagedNodeQry);
							}
						}

						// Managed and unmanaged node lists are refreshed from the database on
						// servers other than the admin server.
						if(!EnterpriseUtil.isAdminServer){
							DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
							DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						AMConnectionPool.closePreparedStatement(extDevDetupdate);
						AMConnectionPool.closePreparedStatement(extDevDetHealthAvailUpdate);
						AMConnectionPool.closePreparedStatement(manObjectUpdate);
					}

					AMLog.debug("doDeviceUpdation ::: deviceAvaStatus: "+deviceAvaStatus+"deviceHealthStatus: "+deviceHealthStatus); //No I18N
					AMLog.audit("#--#: ExtProdUtil: deviceName"+deviceName+" deviceEventMessage: "+deviceEventMessage+" doDeviceUpdation ::: deviceAvaStatus: "+deviceAvaStatus+"deviceHealthStatus: "+deviceHealthStatus); //No I18N

					// Enabling the RCA for ExternalProducts
					if(healthStatus != 7) {
						// RCA is skipped for unmanaged devices. A clear message with health 5
						// calls RCA with health "-1" and no message; VoIP and WAN RTT monitors
						// skip RCA when the message is clear but health is not 5.
						if(!el.getAttribute("category").equals("VoIP Monitor") && !el.getAttribute("category").equals("WAN RTT Monitor")){
							if(healthStatus == 5 && "Health is clear".equalsIgnoreCase(deviceEventMessage)){
								AMLog.audit("#--#: ExtProdUtil: 2. resId:"+resId+" healthAttr: "+healthAttriId+" Message is Health is clear status: 5 - use avail attr to create RCA" );
								applyRCAForExtDevices(resId, healthAttriId, deviceAvaStatus, System.currentTimeMillis(), null, null, "-1", queries ); //No I18N
							}else{
        			AMLog.audit("#--#: ExtProdUtil: 3. resId:"+resId+" healthAttr: "+healthAttriId+" Message: "+deviceEventMessage+" status: "+deviceHealthStatus );
				    			applyRCAForExtDevices(resId, healthAttriId, deviceAvaStatus, System.currentTimeMillis(), reason, deviceEventMessage, deviceHealthStatus, queries );
							}
						}else{//voip
							if(deviceEventMessage.equals("Health is clear") && Integer.parseInt(deviceHealthStatus) != 5 ){
								AMLog.audit("#--#: ExtProdUtil: Not raising Alert bcoz: Message is 'Health is clear' but status is "+deviceHealthStatus);
							}else{
								AMLog.audit("#--#: ExtProdUtil: 1. resId:"+resId+" healthAttr: "+healthAttriId+" Message: "+deviceEventMessage+" status: "+deviceHealthStatus );
        				applyRCAForExtDevices(resId, healthAttriId, deviceAvaStatus, System.currentTimeMillis(), reason, deviceEventMessage, deviceHealthStatus, queries );
							}

						}
					}
					// OpStor devices flagged DEVICE_UPDATED get one more RCA call.
					if("DEVICE_UPDATED".equalsIgnoreCase(el.getAttribute("EVENT_TYPE"))) { //No I18N
						if("OpStor".equalsIgnoreCase(el.getAttribute("product"))) { //No I18N
							AMLog.debug("OpStor Device update ::: doDeviceUpdation ::: deviceAvaStatus: "+deviceAvaStatus+"deviceHealthStatus: "+deviceHealthStatus); //No I18N
						    applyRCAForExtDevices(resId, healthAttriId, deviceAvaStatus, System.currentTimeMillis(), reason, deviceEventMessage, deviceHealthStatus, queries );
						}
					}

            } catch (Exception e) {
                e.printStackTrace();
            }

        }finally {
            try {
                // The data rows queued by the RCA calls run as one batch, even when an earlier
                // step failed.
                if(queries != null && !queries.isEmpty()) {
                    AMBatchStmtExecutor.executeBatch(queries);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes a value through EnterpriseUtil.modStringForSingleQuote only when it contains a single
     * quote; null and quote-free values are returned as given.
     */
    private static String quoteForLiteral(String value){
        if(value != null && value.indexOf("'") != -1){ //No I18N
            return EnterpriseUtil.modStringForSingleQuote(value);
        }
        return value;
    }

    /**
     * Runs one update on a new Statement and returns 1 on success or -1 when it throws; the
     * Statement is closed in every case.
     */
    private static int execUpdateQueries(String query){
        Statement stmt1 = null;
        try{
            AMConnectionPool.getInstance();
            stmt1 = AMConnectionPool.getConnection().createStatement();
            stmt1.executeUpdate(query);
            return 1;
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }finally{
            if(stmt1!= null){
                try
                {
                    stmt1.close();
                } catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }

        }
    }

	/**
	 * True when the ID is in AM_UnManagedNodes; text that is not an int gives false after
	 * printing.
	 */
	public static boolean checkInUnManageNode(String resourceId){
		boolean isPresent = false;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select resid from AM_UnManagedNodes where resid= ?");
    	    ps.setInt(1, Integer.parseInt(resourceId));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				isPresent = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isPresent;
	}

	/**
	 * Raw, unmapped statuses and message of the first Interface child with this name, plus the
	 * health attribute ID of interfaceId; an empty Properties when no child matches.
	 */
	public static Properties getSpecifiedInterfaceDetails(Element el, String interfaceName, String interfaceId) {
		Properties interfaceProps = new Properties();
		try {
			NodeList listOfInterfaces = el.getElementsByTagName("Interface"); //No I18N
			if(listOfInterfaces.getLength() > 0) {
				for (int i = 0; i < listOfInterfaces.getLength(); i++) {
					Element interfaceEle = (Element) listOfInterfaces.item(i);
					String name = interfaceEle.getAttribute("name"); //No I18N
					if(name != null && name.equals(interfaceName)) {
						int intfHealthAttrId = Constants.getHealthIDforResourceID(interfaceId);
						interfaceProps.setProperty("deviceAvaStatus", interfaceEle.getAttribute("availabilityStatus")); //No I18N
						interfaceProps.setProperty("deviceHealthStatus", interfaceEle.getAttribute("healthStatus")); //No I18N
						interfaceProps.setProperty("deviceEventMessage", interfaceEle.getAttribute("message")); //No I18N
						interfaceProps.setProperty("healthAttriId", Integer.toString(intfHealthAttrId)); //No I18N
						return interfaceProps;
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return interfaceProps;
	}

        /**
         * Ensures a device detail row has an association row: reads the row by name and product
         * (below RANGE on the admin server), then inserts into AM_AssociatedExtDevices when none
         * exists for its RID, or refreshes MODTIME when one does. A row whose RID is still NULL
         * reads as 0 and is skipped by the resId > 0 check.
         */
        public static void updateAssociatedExtDev(String resName,int prodId){
        	
        	int resId = -1;
        	long avaStatus = -1L;
        	int healthStatus = -1;
        	String resourceName = resName;
        	String dispName = null;
			String type = null;
			String category = null;
			String message = null;
			String deviceLink = null;
			String ipAddress = null;
			ResultSet rs = null;      	
			ResultSet rs1 = null; 
			long masId = -1L;
			
			long currentTime =System.currentTimeMillis();
			PreparedStatement ps = null;
			PreparedStatement queryPs = null;
			try {
				StringBuilder query = new StringBuilder("select RID,PRODUCTID,NAME,DISPLAYNAME,TYPE,CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,LINK,IPADDRESS from ExternalDeviceDetails where NAME=?"+" and ExternalDeviceDetails.PRODUCTID="+prodId);
				if(EnterpriseUtil.isAdminServer) {
					query.append( " and RID < "+EnterpriseUtil.RANGE);
				}
				queryPs = AMConnectionPool.getPreparedStatement(query.toString());
				queryPs.setString(1, resName);
				rs = AMConnectionPool.executeQuery(queryPs);
				if(rs.next()){
					dispName = rs.getString("DISPLAYNAME");
					type = rs.getString("TYPE");
					category = rs.getString("CATEGORY");
					avaStatus = rs.getLong("AVASTATUS");
					healthStatus = rs.getInt("HEALTHSTATUS");
					message = rs.getString("MESSAGE");
					deviceLink = rs.getString("LINK");
					ipAddress = rs.getString("IPADDRESS");
					resId = rs.getInt("RID");
					if(EnterpriseUtil.isAdminServer)
					{
						masId = 0L;
					}
					else {
						masId = EnterpriseUtil.getManagedServerIndex(resId);
					}
					String checkEntry = "select * from AM_AssociatedExtDevices where RESID = "+ resId;
					rs1 = AMConnectionPool.executeQueryStmt(checkEntry);
						if ( resId > 0 ){
							if(!rs1.next()){ 
								// Text twin of the insert below, escaped with escapeSqlLiteral
								// because its values are concatenated.
								String associatedQuery = "insert into AM_AssociatedExtDevices (RESID,PRODUCTID,DEVICELINK,MASID,IPADDRESS,MODTIME) values('"+resId+"','"+prodId+"','"+ escapeSqlLiteral(deviceLink) +"','"+ masId +"','"+ escapeSqlLiteral(ipAddress) +"','"+ currentTime +"')"; 
								ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_AssociatedExtDevices (RESID,PRODUCTID,DEVICELINK,MASID,IPADDRESS,MODTIME) values(?, ?, ?, ?, ?, ?)");
								if (DBQueryUtil.isMysql()) {
									ps.setInt(1, resId);
								} else {
									ps.setLong(1, resId);
								}
								ps.setLong(2, prodId);
								ps.setString(3, deviceLink);
								ps.setLong(4, masId);
								ps.setString(5, ipAddress);
								if (DBQueryUtil.isMssql()) {
									ps.setBigDecimal(6, new BigDecimal(currentTime));
								} else {
									ps.setLong(6, currentTime);
								}
								ps.executeUpdate();
							if(EnterpriseUtil.isManagedServer()){
								EnterpriseUtil.addUpdateQueryToFile(associatedQuery);
							}
						}else{
							String associatedQuery = "update AM_AssociatedExtDevices set MODTIME = '"+currentTime+"' where RESID='"+resId+"'";
							AMConnectionPool.executeUpdateStmt(associatedQuery);
							if (EnterpriseUtil.isManagedServer()) {
									EnterpriseUtil.addUpdateQueryToFile(associatedQuery);
								}
							}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs, queryPs);
				AMConnectionPool.closeStatement(rs1);
				AMConnectionPool.closePreparedStatement(ps);
			}
        }

	/**
	 * Escapes a value for a single-quoted SQL literal: single quotes are doubled, "O'Neil"
	 * becoming "O''Neil", and on MySQL backslashes are also doubled, "a\b" becoming "a\\b". Null
	 * stays null.
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		String escaped = value;
		if (DBQueryUtil.isMysql()) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}

	public static String sanitizeXmlChars(String xml) {

		String xmlStr = "";
		if ((xml != null) && !"".equals(xml.trim())) {
			// Matches every character that is not allowed in XML 1.0
			String xml10pattern = "[^"
					+ "\t\r\n" + "\u0020-\uD7FF" + "\uE000-\uFFFD"
					+ "\ud800\udc00-\udbff\udfff" + "]";

			Pattern xmlInvalidChars = Pattern.compile(xml10pattern);
			return xmlInvalidChars.matcher(xml).replaceAll("");
		}
		return xmlStr;
	}

	/**
	 * Reads the stream as UTF-8 line by line and joins the lines with "\n", so "\r\n" endings
	 * become "\n" and a final line break is dropped, then removes invalid XML characters. An empty
	 * stream gives ""; a read error keeps the lines read so far. Closing the reader also closes
	 * the given stream.
	 */
	public static String sanitizeXmlChars(InputStream xml) {
		InputStreamReader isr = new InputStreamReader(xml, Charset.forName("UTF-8"));
		BufferedReader br = new BufferedReader(isr);
		String xmlStr = null;
		String line = null;

		try {
			while ((line = br.readLine()) != null) {
				xmlStr = (xmlStr == null) ? line : xmlStr + "\n" + line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
				isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String returnXml = sanitizeXmlChars(xmlStr);
		return returnXml;
	}

	/**
	 * Fills RID and MODTIME in both detail tables only where RID is still NULL for this name, so a
	 * device keeps its first object ID. The device row is also matched by product and type, the
	 * interface row by product only. Text twins go to the update file on a managed server.
	 */
	public static void updateRID (String resName, String devType, int prodId) 
	{
		PreparedStatement updateExtDevDet = null;
		PreparedStatement updateExtDevIntDet = null;
		try 
		{
			String resId = getResId(resName, devType);
			long currentTime1 =System.currentTimeMillis();
			
			if(isRIDNull(resName, "ExternalDeviceDetails")){
				String extDeviceQuery =  "update ExternalDeviceDetails set RID='"+escapeSqlLiteral(resId)+"',MODTIME="+currentTime1+" where NAME='"+escapeSqlLiteral(resName)+"' and PRODUCTID="+prodId+" and TYPE='"+escapeSqlLiteral(devType)+"'";
				updateExtDevDet = AMConnectionPool.getPreparedStatement("update ExternalDeviceDetails set RID=?, MODTIME=? where NAME=? and PRODUCTID=? and TYPE=?");
				if(DBQueryUtil.isMssql()){
					updateExtDevDet.setLong(1, Long.parseLong(resId));
					updateExtDevDet.setBigDecimal(2, new BigDecimal(currentTime1));
				}else{
					updateExtDevDet.setInt(1, Integer.parseInt(resId));
					updateExtDevDet.setLong(2, currentTime1);
				}
				updateExtDevDet.setString(3, resName);
				updateExtDevDet.setInt(4, prodId);
				updateExtDevDet.setString(5, devType);
				updateExtDevDet.executeUpdate();
				if(EnterpriseUtil.isManagedServer()){
					EnterpriseUtil.addUpdateQueryToFile(extDeviceQuery);
				}
			}
			if(isRIDNull(resName, "ExternalDeviceInterfaceDetails")){
				String extInterfaceQuery =  "update ExternalDeviceInterfaceDetails set RID='"+escapeSqlLiteral(resId)+"',MODTIME="+currentTime1+" where NAME='"+escapeSqlLiteral(resName)+"' and PRODUCTID="+prodId;
				updateExtDevIntDet = AMConnectionPool.getPreparedStatement("update ExternalDeviceInterfaceDetails set RID=?, MODTIME=? where NAME=? and PRODUCTID=?");
				if(DBQueryUtil.isMssql()){
					updateExtDevIntDet.setLong(1, Long.parseLong(resId));
					updateExtDevIntDet.setBigDecimal(2, new BigDecimal(currentTime1));
				}else{
					updateExtDevIntDet.setInt(1, Integer.parseInt(resId));
					updateExtDevIntDet.setLong(2, currentTime1);
				}
				updateExtDevIntDet.setString(3, resName);
				updateExtDevIntDet.setInt(4, prodId);
				updateExtDevIntDet.executeUpdate();
				if(EnterpriseUtil.isManagedServer()){
					EnterpriseUtil.addUpdateQueryToFile(extInterfaceQuery);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(updateExtDevDet);
			AMConnectionPool.closePreparedStatement(updateExtDevIntDet);
		}
	}

	/**
	 * Sets one shared MODTIME on every association whose object has an 'OpManager' type and a
	 * detail row of the same name; the text statements run as one batch and are also written to
	 * the update file on a managed server.
	 */
	public static void updateAllAssoExtDev(){
		
		try{
			Integer.parseInt(getProdId("OpManager"));
			String resIds = "select RESOURCEID from AM_ManagedObject mo join ExternalDeviceDetails ext on mo.RESOURCENAME = ext.NAME where mo.TYPE like 'OpManager%'";
				String resId = "";
				String associatedQuery="";
				ArrayList queries = new ArrayList();
				ArrayList resIdList = DBUtil.getRowsForSingleColumn(resIds);
				long currentTime =System.currentTimeMillis();
				for(int i=0;i<resIdList.size();i++){
					resId = (String)resIdList.get(i);
					// AMSecurityUtil.parseLongtoStr turns the ID into a numeric string before it
					// is concatenated.
					associatedQuery = "update AM_AssociatedExtDevices set MODTIME = '"+currentTime+"' where RESID='"+AMSecurityUtil.parseLongtoStr(resId, false)+"'";
					queries.add(associatedQuery);
					if(EnterpriseUtil.isManagedServer()){
						EnterpriseUtil.addUpdateQueryToFile(associatedQuery);
					}
				}
				AMBatchStmtExecutor.executeBatch(queries);
				}
			catch(Exception e){
				e.printStackTrace();
			}
	}

	//Update the IP address of the device's interfaces in the database.
	public static void updateIPAddress (String devName, String newIpAddress, String prodName)
	 {
		// Copies a router's new IP into each of its interfaces: ExternalDeviceDetails.IPADDRESS
		// and ExternalDeviceInterfaceDetails.ROUTERIPADDRESS, both addressed through the interface
		// object's name. An interface whose lookup fails is printed and left out of the batch; the
		// router's own row is not touched here.
		String [] interfacesNames = getInterfaceNames(devName);
		String[] extdevQuery=null;
		String[] extIntfQuery=null;
		PreparedStatement updateExtDevDet = null;
		PreparedStatement updateExtDevIntDet = null;
		
		 try
		 {
			updateExtDevDet = AMConnectionPool.getPreparedStatement("update ExternalDeviceDetails set IPADDRESS=?, MODTIME=?  where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = ?)");
			updateExtDevIntDet = AMConnectionPool.getPreparedStatement("update ExternalDeviceInterfaceDetails set ROUTERIPADDRESS=?, MODTIME=? where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = ?)");
			if(interfacesNames != null)
			{
				extdevQuery = new String[interfacesNames.length];
				extIntfQuery= new String[interfacesNames.length];
				for(int i=0; i<interfacesNames.length; i++)
				 {
					try
					{
						long currentMillis = System.currentTimeMillis();
						String interfaceType = FormatUtil.getModifiedType("Interface", prodName);
						String resId = getResId(interfacesNames[i], interfaceType);
						extdevQuery[i] = "update ExternalDeviceDetails set IPADDRESS='"+escapeSqlLiteral(newIpAddress)+"',MODTIME="+currentMillis+" where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = "+resId+")";
						extIntfQuery[i]= "update ExternalDeviceInterfaceDetails set ROUTERIPADDRESS='"+escapeSqlLiteral(newIpAddress)+"',MODTIME="+currentMillis+" where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = "+resId+")";
						updateExtDevDet.setString(1, newIpAddress);
						updateExtDevDet.setLong(3, Long.parseLong(resId));
						updateExtDevIntDet.setString(1, newIpAddress);
						updateExtDevIntDet.setLong(3, Long.parseLong(resId));
						if(DBQueryUtil.isMssql()){
							updateExtDevDet.setBigDecimal(2, new BigDecimal(currentMillis));
							updateExtDevIntDet.setBigDecimal(2, new BigDecimal(currentMillis));
						}else{
							updateExtDevDet.setLong(2, currentMillis);
							updateExtDevIntDet.setLong(2, currentMillis);
						}
						updateExtDevDet.addBatch();
						updateExtDevIntDet.addBatch();
					} 
					catch(Exception e)
					{
						e.printStackTrace();
					}
				 }
			}  
			// With no interfaces both batches are empty.
			updateExtDevDet.executeBatch();
			updateExtDevIntDet.executeBatch();
			if(EnterpriseUtil.isManagedServer&&interfacesNames!=null){
				for(int i=0; i<interfacesNames.length; i++){
					EnterpriseUtil.addUpdateQueryToFile(extdevQuery[i]);
					EnterpriseUtil.addUpdateQueryToFile(extIntfQuery[i]);
				}
			}
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 finally{
			 AMConnectionPool.closePreparedStatement(updateExtDevDet);
			 AMConnectionPool.closePreparedStatement(updateExtDevIntDet);
		 }
	}

	/**
	 * Resource name of the interface with this router name and ifIndex (compared as a string), or
	 * null; a query error is logged as fatal and also gives null.
	 */
	public static String getInterfaceName (String routerName, String ifIndex) 
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		String intfName = null;
		try {

			ps = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject "
					+ " Inner Join ExternalDeviceInterfaceDetails on ExternalDeviceInterfaceDetails.NAME =AM_ManagedObject.RESOURCENAME where ExternalDeviceInterfaceDetails.ROUTERNAME=? and ExternalDeviceInterfaceDetails.IFINDEX=?");
			ps.setString(1, routerName);
			ps.setString(2, ifIndex);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				intfName = rs.getString("RESOURCENAME");
			}
		} catch (Exception e) {
			AMLog.fatal("getInterfaceName from ifindex - Could not obtain interface name from DB");
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return intfName;
	}

	/**
	 * Interface object names of a router, limited to RANGE on the admin server; null for a null
	 * router or when none exist.
	 */
	public static String[] getInterfaceNames (String routerName) 
	{
		String[] intfNames = null;
		ResultSet rs = null;   
		PreparedStatement ps = null;
		if (routerName != null) {
			try {
					ArrayList<String> list = new ArrayList<String>();
					StringBuilder query = new StringBuilder("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject "
										+ " Inner Join ExternalDeviceInterfaceDetails on ExternalDeviceInterfaceDetails.NAME =AM_ManagedObject.RESOURCENAME where ExternalDeviceInterfaceDetails.ROUTERNAME=?");
					if(EnterpriseUtil.isAdminServer){
						query.append(" and ExternalDeviceInterfaceDetails.RID < "+EnterpriseUtil.RANGE);
					}
					ps = AMConnectionPool.getPreparedStatement(query.toString());
					ps.setString(1, routerName);
					rs = AMConnectionPool.executeQuery(ps);
					while (rs.next()) {
						list.add(rs.getString("RESOURCENAME"));
					}
					AMConnectionPool.closeStatement(rs);
					if (list.size() > 0) {
						intfNames = list.toArray(new String[list.size()]);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try
				{
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
				catch(Exception exp)
				{
					exp.printStackTrace();
				}
			}
		}
		return intfNames;
	}

	/**
	 * Maps interface RID to display name for the router's interfaces by joining the two detail
	 * tables on RID; rows with a null RID or name are skipped.
	 */
	public static Hashtable<String, String> getIntfIdVsDispName(String parentName) {
		Hashtable<String, String> intfIdVsName=new Hashtable<String, String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			StringBuilder query = new StringBuilder("select EDI.RID,EDD.DISPLAYNAME from ExternalDeviceDetails as EDD inner join ExternalDeviceInterfaceDetails as EDI on EDD.RID=EDI.RID where EDI.ROUTERNAME= ? ");
			if(EnterpriseUtil.isAdminServer){
				query.append(" and EDI.RID < "+EnterpriseUtil.RANGE);
			}
			ps=AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, parentName);
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				String rid=rs.getString(1);
				String dispName=rs.getString(2);
				if(rid!=null&&dispName!=null){
					intfIdVsName.put(rid, dispName);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return intfIdVsName;
	}

	/**
	 * Renames a device and the device part of each interface's display name. Names with a double
	 * or single quote are URL-encoded. Each interface name has oldDispName replaced through
	 * FormatUtil.findReplace: "Gi0/1(core)" with old "core" and new "edge" becomes "Gi0/1(edge)".
	 * Device rows are updated directly and interface rows in two batches, with text twins written
	 * on a managed server.
	 */
	public static void updateDeviceDisplayName(String oldDispName, String newDispName, String parentResName, String deviceType) {
		Hashtable<String, String> intfIdVsDispName = getIntfIdVsDispName(parentResName);
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement preparedStmt = null;
		PreparedStatement preparedStmt1 = null;
		String newIntfDispName = "";
		String oldIntfDispName = "";
		try
		{
			if(newDispName.indexOf("\"") != -1 || newDispName.indexOf("'") != -1){
				newDispName = URLEncoder.encode(newDispName);
			}
			String parentResId = getResId(parentResName, deviceType);
			long parentResID=Long.parseLong(parentResId);
			// On the database DBQueryUtil.isMssql() identifies, the name goes into an N'...'
			// literal so it is stored as national character text; in that branch the name is
			// concatenated, not bound.
			if(DBQueryUtil.isMssql()){
				ps1 = AMConnectionPool.getPreparedStatement(
							"update AM_ManagedObject set DISPLAYNAME=N'" + newDispName + "' where RESOURCEID= ? ");
				ps1.setLong(1, parentResID);
			}else{
				ps1 = AMConnectionPool.getPreparedStatement(
						"update AM_ManagedObject set DISPLAYNAME=? where RESOURCEID= ? ");
				ps1.setString(1, newDispName);
				ps1.setLong(2, parentResID);
			}
			ps1.execute();
			ps2 = AMConnectionPool.getPreparedStatement(
					"update ExternalDeviceDetails set DISPLAYNAME=? where RID= ?");
			ps2.setString(1, newDispName);
			if(DBQueryUtil.isMssql()){
				ps2.setLong(2, parentResID);
			}else{
				ps2.setInt(2, Integer.parseInt(parentResId));
			}
			ps2.execute();
			if(EnterpriseUtil.isManagedServer){
				EnterpriseUtil.addUpdateQueryToFile("update AM_ManagedObject set DISPLAYNAME='" + newDispName + "' where RESOURCEID=" + parentResId);
				EnterpriseUtil.addUpdateQueryToFile("update ExternalDeviceDetails set DISPLAYNAME='"+newDispName + "' where RID=" + parentResId);
			}
			if (intfIdVsDispName != null) {
				if(!intfIdVsDispName.isEmpty()) {
					int j = 0;
					Iterator i;
					String rid = "";

					int totalNoOfIntfs = intfIdVsDispName.size();

					String[] moQuery = new String[totalNoOfIntfs];
					String[] extQuery = new String[totalNoOfIntfs];

					preparedStmt = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set DISPLAYNAME=? where RESOURCEID=?");
					preparedStmt1 = AMConnectionPool.getPreparedStatement("update ExternalDeviceDetails set DISPLAYNAME=? where RID=?");
					for (i = intfIdVsDispName.keySet().iterator(); i.hasNext();) {
						rid = (String)i.next();
						oldIntfDispName = decodeString(intfIdVsDispName.get(rid));
						newDispName = decodeString(newDispName);
						newIntfDispName = FormatUtil.findReplace(oldIntfDispName, oldDispName, newDispName);
						if (newIntfDispName.indexOf("\"") != -1 || newIntfDispName.indexOf("'") != -1) {
							newIntfDispName = URLEncoder.encode(newIntfDispName);
						}
						moQuery[j] = "update AM_ManagedObject set DISPLAYNAME='" + newIntfDispName + "' where RESOURCEID=" + rid;
						extQuery[j] = "update ExternalDeviceDetails set DISPLAYNAME='"+newIntfDispName + "' where RID=" +rid;

						preparedStmt.setString(1,newIntfDispName);
						preparedStmt.setLong(2, Long.parseLong(rid));
						preparedStmt.addBatch();
						preparedStmt1.setString(1, newIntfDispName);
						preparedStmt1.setLong(2, Long.parseLong(rid));
						preparedStmt1.addBatch();
						j++;
					}
					try
					{
						AMConnectionPool.executeBatchandClose(preparedStmt);
						AMConnectionPool.executeBatchandClose(preparedStmt1);
						if(EnterpriseUtil.isManagedServer){
							for (int k=0;k<totalNoOfIntfs; k++) {
								EnterpriseUtil.addUpdateQueryToFile(moQuery[k]);
								EnterpriseUtil.addUpdateQueryToFile(extQuery[k]);
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
			AMConnectionPool.closePreparedStatement(preparedStmt);
			AMConnectionPool.closePreparedStatement(preparedStmt1);
		}
	}

    /**
     * For each Interface child that already has an object, sets its display name to "<interface
     * display name>(<router display name>)" and its mapped statuses, using the same status mapping
     * as the device code. A failure for one interface is printed and that interface is skipped;
     * both batches run at the end.
     */
    public static void updateInterfacesNames(Element root, String routerDispName, String prodName)
    {
    	NodeList listOfInterfaces = root.getElementsByTagName("Interface");
		int totalInterfaceofDevice = listOfInterfaces.getLength();
		
		PreparedStatement updateMO = null, updateExtDevDet = null;
		String moQuery[] = new String[totalInterfaceofDevice];
		String extQuery[] = new String[totalInterfaceofDevice];
		try
		{	
			updateMO = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set DISPLAYNAME=? where RESOURCEID=?");
			updateExtDevDet = AMConnectionPool.getPreparedStatement("update ExternalDeviceDetails set DISPLAYNAME=?,  AVASTATUS=?, HEALTHSTATUS=?, MODTIME=? where NAME= (select RESOURCENAME from AM_ManagedObject where RESOURCEID =?)");
		
			for(int j=0; j<totalInterfaceofDevice; j++) 
			{
				try
				{
					Element interfaces = (Element)listOfInterfaces.item(j);
                    String intfName = interfaces.getAttribute("name");
                    if((intfName.indexOf("\"")!= -1) || (intfName.indexOf("'")!= -1)){	
                        intfName = URLEncoder.encode(intfName);
                    }
                    String interfaceType = FormatUtil.getModifiedType("Interface",prodName);
					if(isExtDeviceExist(intfName, interfaceType))  
					{
						String intfDispName = interfaces.getAttribute("displayName") + "(" + routerDispName + ")";
                        if((intfDispName.indexOf("\"")!= -1) || (intfDispName.indexOf("'")!= -1)){	
                            intfDispName = URLEncoder.encode(intfDispName);
                        }
						String intfHealthStatus = interfaces.getAttribute("healthStatus");
						String intfAvailStatus = interfaces.getAttribute("availabilityStatus");
						int healthStatus = Integer.parseInt(intfHealthStatus);
						if(healthStatus == 2 || healthStatus == 3) //statuses 2 and 3 are stored as 4
							healthStatus = 4;
						int availabilityStatus = Integer.parseInt(intfAvailStatus);
						if(availabilityStatus == 2)
						{
							healthStatus = 1;
							availabilityStatus = 0;
						}
						availabilityStatus = (availabilityStatus == 0 || availabilityStatus == 2) ? 0 : 1; 
						intfHealthStatus = ""+healthStatus;
						intfAvailStatus = ""+availabilityStatus;
						String intfResId = getResId(intfName,interfaceType);
						moQuery[j] = "update AM_ManagedObject set DISPLAYNAME='" + intfDispName + "' where RESOURCEID="+intfResId;
						extQuery[j] = "update ExternalDeviceDetails set DISPLAYNAME='" + intfDispName + "', AVASTATUS="+ intfAvailStatus +", HEALTHSTATUS="+"'"+intfHealthStatus+"'"+",MODTIME="+System.currentTimeMillis()+" where NAME= (select RESOURCENAME from AM_ManagedObject where RESOURCEID ="+intfResId+")";
						updateMO.setString(1, intfDispName);
						updateMO.setLong(2, Long.parseLong(intfResId));
						updateMO.addBatch();
						updateExtDevDet.setString(1, intfDispName);
						updateExtDevDet.setLong(2, availabilityStatus);
						updateExtDevDet.setLong(3, healthStatus);
						if(DBQueryUtil.isMssql()){
						   updateExtDevDet.setBigDecimal(4, new BigDecimal(System.currentTimeMillis()));
						}else{
						   updateExtDevDet.setLong(4, System.currentTimeMillis());
						}
						updateExtDevDet.setLong(5, Long.parseLong(intfResId));
						updateExtDevDet.addBatch();
					}	
				}
				catch(Exception e)
				{
					e.printStackTrace();
					continue;
				}
			}
			updateMO.executeBatch();
			updateExtDevDet.executeBatch();
			if(EnterpriseUtil.isManagedServer)
			{
				for(int j=0; j<totalInterfaceofDevice; j++)
				{
					EnterpriseUtil.addUpdateQueryToFile(moQuery[j]);
					EnterpriseUtil.addUpdateQueryToFile(extQuery[j]);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(updateMO);
			AMConnectionPool.closePreparedStatement(updateExtDevDet);
		}
    }

    /**
     * Empties ExternalLUNDetails with the pooled delete registered in the constructor.
     */
    public void cleanUpExternalLunTable() {
        final PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(this.psId_LUN_DELETE);
        try {
            psw.getPreparedStatement().executeUpdate();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Counts detail rows of the named product, joined on its AM_INTEGRATEDPRODUCTS ID; 0 when none
     * or on error.
     */
    public int getExternalDeviceCount(final String prodName) {
        int deviceCount = 0;
        ResultSet set = null;
        final PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(this.psId_EXTDEVICECOUNT_SELECT);
        PreparedStatement ps = null;
        try {
            ps = psw.getPreparedStatement();
            ps.setString(1, prodName);
            set = ps.executeQuery();
            if (set.next()) {
                deviceCount = set.getInt("DeviceCount");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
            AMConnectionPool.returnPreparedStatement(psw);
        }
        return deviceCount;
    }

	/**
	 * Removes the object's map view device row and every map link that starts or ends at it; a
	 * non-numeric ID is printed and nothing is deleted.
	 */
	public static void deleteDeviceAndLinks(String resourceId){
		PreparedStatement ps1 = null, ps2 = null;
		try
		{		
			int resId = Integer.parseInt(resourceId);

            ps1 = AMConnectionPool.getPreparedStatement("delete from MAPVIEWDEVICE where DEVICEID= ?");
			ps1.setInt(1, resId);
			ps1.executeUpdate();
            
            ps2 = AMConnectionPool.getPreparedStatement("delete from MAPVIEWLINK where SOURCE= ? OR DESTINATION= ?");
			ps2.setInt(1, resId);
			ps2.setInt(2, resId);
			ps2.executeUpdate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);	
		}
	}

	/**
	 * On the admin server only finds an existing object by name. Elsewhere it reads the monitor
	 * from the cached Site24x7 lists in DBUtil, whose product ID defaults to "0", creates the
	 * object with type "Site24x7-<monitortype>", and for a new object builds the attribute pair,
	 * the type setup in group "EMO", RCA and the external monitor row. A found or created object
	 * is then linked to haid and the group recomputed.
	 */
	public static void addAndAssociateSite24x7Monitors(String resName, String haid)
	{
		ResultSet rs = null;
		int resId = -1;
		PreparedStatement ps = null;
		try
		{
			if(EnterpriseUtil.isAdminServer())
			{
				
				ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME= ?");
				ps.setString(1, resName);
				rs = AMConnectionPool.executeQuery(ps);
				if(rs.next())
				{
					resId =Integer.parseInt(rs.getString("RESOURCEID"));
				}
			}
            else{
                long avaStatus = -1;
                int healthStatus = -1;
                String resourceName=resName, dispName=null, type=null, category=null, message=null, productName=null;
                long currentTime = System.currentTimeMillis();
                Hashtable table=null;
                int attriID = -1;
                String pid = "0";
                String troubleMsg = "";
                String reportURL = "http://www.site24x7.com/";
                int respTime = -1;
                AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                try{
                    if(DBUtil.site24x7monListMapping.containsKey(resName))
                        pid = DBUtil.site24x7monListMapping.get(resName);
                    
                    HashMap<String,HashMap> s24x7monList = new HashMap<String, HashMap>();
                    if(DBUtil.site24x7monList.containsKey(pid)){
                        s24x7monList = DBUtil.site24x7monList.get(pid);
                    }
                    if(s24x7monList.containsKey(resName)){
                        HashMap monDetails = s24x7monList.get(resName);
                        dispName = (String)monDetails.get("displayname");
                        type = "Site24x7-"+(String)monDetails.get("monitortype");
                        productName="Site24x7";
                        category=type;
                        message=(String)monDetails.get("status");
                        
                        if(monDetails.containsKey("errRsn0"))
                            troubleMsg = (String)monDetails.get("errRsn0");
                        
                        if(monDetails.containsKey("rtreport"))
                            reportURL = (String)monDetails.get("rtreport");
                        
                        if(monDetails.containsKey("responsetime"))
                            respTime = DBUtil.parseResponseTime((String)monDetails.get("responsetime"));
                        
                        pid = (String)monDetails.get("pid");
                        
                        table = ExtProdUtil.addAMMO(resourceName, type, dispName);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                
                if(table != null && table.get("ALREADYADDED") != null && ((Boolean)table.get("ALREADYADDED")))
                {
                    resId = Integer.parseInt((String)table.get("RESID"));
                }
                else
                {
                    resId = Integer.parseInt((String)table.get("RESID"));
                    Hashtable attributeTable = ExtProdUtil.addAMAttributesTable(type);
                    attriID = ((Integer)attributeTable.get("HEALTHATTRID")).intValue();
                    adder.addInterDependentAttributes(resId);
                    if(!(Boolean)attributeTable.get("ALREADYADDED")){
                        ExtProdUtil.addAMManResourcetypeTable(type, category, productName);
                        ExtProdUtil.insertAMAttriDependencyTable(attriID);
                        AMAvailabilityEventListener.updateAttributesList(""+(attriID-1));
                        try{
                            Hashtable availabilitykeys = (Hashtable) Constants.getGlobalObject("availabilitykeys");
                            Hashtable healthkeys = (Hashtable) Constants.getGlobalObject("healthkeys");
                            availabilitykeys.put(type, String.valueOf(attriID-1));
                            healthkeys.put(type, String.valueOf(attriID));

                            Constants.putGlobalObject("availabilitykeys",availabilitykeys);
                            Constants.putGlobalObject("healthkeys", healthkeys);

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        ExtProdUtil.insertAMMonitorResType(type, category, "EMO");
                    }
                    applyRCAForSite24x7Monitors( resId, attriID, currentTime, message, dispName, troubleMsg, respTime);
                    insertExternalMonitors(resId, resName, pid, reportURL);
                }
            }
			if(haid != null && resId != -1)
			{
				ExtProdUtil.insertParentChild(haid,String.valueOf(resId));
                ExtProdUtil.callApplyRCAForThisMG(haid);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	
	}

    /**
     * Same lookup-or-create as addAMMOTable, with a description built from the display name and
     * without predefined actions.
     */
    public static Hashtable addAMMO(String resourceName , String type , String dispName)
    {
        Hashtable table = new Hashtable();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            int resId = -1;
            boolean alreadyAdded = false;
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME= ? and TYPE= ?");
            ps.setString(1, resourceName);
            ps.setString(2, type);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next())
            {
                alreadyAdded = true;
                table.put("RESID", rs.getString("RESOURCEID"));
                table.put("ALREADYADDED", alreadyAdded);
            }
            if(alreadyAdded)
                return table;
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(resourceName);
            ammo.setType(type);
            ammo.setDISPLAYNAME(dispName);
            ammo.setDESCRIPTION("Site24x7 Monitor for " + dispName);
            dao.create(ammo);
            resId = ammo.getRESOURCEID();
            AppManagerUtil.logMonitorAdditon(String.valueOf(resId),"System Operation");
            table.put("RESID", ""+resId);
            table.put("ALREADYADDED", alreadyAdded);
            return table;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return table;
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Applies a Site24x7 status: "Up" sets availability 1 and stores health 5, "Down" availability
     * 0 and health 1, "Trouble" availability 1 with a critical message carrying the trouble text
     * (double quotes turned into spaces) and health 1. Any other status deletes the alerts of the
     * object and its children. A null status is printed by the catch.
     */
    public static void applyRCAForSite24x7Monitors(int resId, int healthAttriId, long currentTime, String message, String dspName, String troubleMsg, int respTime)
    {
        AMThresholdApplier apply = new AMThresholdApplier();
        try
        {
            if(message.equalsIgnoreCase("Up"))
            {
                apply.applyThreshold(resId, healthAttriId - 1, 1L, currentTime);
                new AMRCAnalyser().applyRCA(resId, healthAttriId, currentTime);
                insertAvailandHealth(resId, 1, 5, respTime, currentTime);
            }
            else if(message.equalsIgnoreCase("Down"))
            {
                apply.applyThreshold(resId, healthAttriId - 1, 0L, currentTime);
                new AMRCAnalyser().applyRCA(resId, healthAttriId, currentTime);
                insertAvailandHealth(resId, 0, 1, respTime, currentTime);
            }
            else if(message.equalsIgnoreCase("Trouble"))
            {
                apply.applyThreshold(resId, healthAttriId - 1, 1L, currentTime);
                String msg = FormatUtil.getString("am.mypage.health.monitor.critical.text",new String[]{dspName}) + "<br>Root Cause:<br>"+troubleMsg.replace('"',' ')+"<br>" ;
                new AMRCAnalyser().applyRCA(resId, healthAttriId, currentTime, msg, 1);
                insertAvailandHealth(resId, 1, 1, respTime, currentTime);
            }
            else
            {
                Vector residVector = new Vector();
                HashSet residHset = new HashSet();
                String resid = Integer.toString(resId);
                if(resid != null && !"".equals(resid.trim()))
                {
                    residVector.add(resid);
                }
                try{
                    residHset = FaultUtil.getAllChildResids(residVector, new HashSet());
                    FaultUtil.deleteAlertsForResource(residHset);
                }catch(Exception ee)
                {
                    ee.printStackTrace();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a data row by column position, skipping interface objects; every value is numeric,
     * so concatenation keeps the SQL well formed.
     */
    public static void insertAvailandHealth(int resourceID , int availability , int health , long responsetime , long time)
    {
        String query = "insert into AM_ManagedObjectData values("+resourceID+","+availability+","+health+","+responsetime+","+time+")";
        try
        {
            if(getResType(""+resourceID).indexOf("OpManager-Interface") == -1)//ignoring the interface health
                AMConnectionPool.executeUpdateStmt(query);

        }
        catch(Exception e){e.printStackTrace();}
    }

    /**
     * Records the external monitor, writes its text twin to the update file on every call and
     * caches the report link by resource ID. pid must be numeric; otherwise Integer.parseInt
     * throws and nothing is recorded.
     */
    public static void insertExternalMonitors(int resId, String resName, String pid, String reportURL)
    {
		PreparedStatement ps = null;
        try
        {
            String query = "insert into AM_AssociatedExternalMonitors (RESID, PRODUCTID, RESOURCENAME, REPORTLINK) values ("+resId+","+pid+",'"+ resName+"','"+reportURL+"')";
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_AssociatedExternalMonitors (RESID, PRODUCTID, RESOURCENAME, REPORTLINK) values (?, ?, ?, ?)");
			ps.setInt(1, resId);
			ps.setInt(2, Integer.parseInt(pid));
			ps.setString(3, resName);
			ps.setString(4, reportURL);
			ps.executeUpdate();			
			
            EnterpriseUtil.addUpdateQueryToFile(query);
            DBUtil.resNamemapping.put(""+resId, reportURL);
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
    }

    /**
     * Deletes rows that point to objects no longer in AM_ManagedObject, keeping the -1 source,
     * parent and child values, plus detail rows with PRODUCTID -1; under IT360 detail rows whose
     * name has no object are removed too. All statements run as one JDBC batch.
     */
    public static void removeStrayEntries()
    {
        Statement st=null;
        try
        {
           AMLog.debug("About to remove stray entries in DB.");
           st=AMConnectionPool.getConnection().createStatement();
           st.addBatch("delete from AM_AssociatedExtDevices where RESID NOT IN (select RESOURCEID from AM_ManagedObject)");
           st.addBatch("delete from Alert where SOURCE NOT IN (select RESOURCEID from AM_ManagedObject) AND SOURCE != -1");
           st.addBatch("delete from Event where SOURCE NOT IN (select RESOURCEID from AM_ManagedObject) AND SOURCE != -1");
           if(Constants.isIt360){
               st.addBatch("delete from ExternalDeviceDetails where NAME NOT IN (select RESOURCENAME from AM_ManagedObject)");
               st.addBatch("delete from ExternalDeviceInterfaceDetails where NAME NOT IN (select RESOURCENAME from AM_ManagedObject)");
           }
           st.addBatch("delete from AM_ParentChildMapper where CHILDID NOT IN (select RESOURCEID from AM_ManagedObject) and CHILDID <> -1");
           st.addBatch("delete from AM_ParentChildMapper where PARENTID NOT IN (select RESOURCEID from AM_ManagedObject) and PARENTID <> -1");
           st.addBatch("delete from ExternalDeviceDetails where PRODUCTID=-1");
           st.addBatch("delete from ExternalDeviceInterfaceDetails where PRODUCTID=-1");
           st.executeBatch();
           AMLog.debug("Successfully removed stray entries in DB");
        }
        catch(Exception e)
        {
           AMLog.warning("Error while removing stray entries",e);
        }
        finally
        {
            try
            {
                if(st != null)
                {
                    st.close();
                }    
            }
            catch(Exception e)
            {
               AMLog.warning("");
            }
        }
    }

    /**
     * Deletes alerts for every RCA mapping whose child attribute is an extra attribute (TYPE 0) of
     * an 'OpManager' type, using the entity "<child resource>_<attribute>".
     */
    public static void removeOtherEventsandAlerts()
    {
        AMLog.debug("removeOtherEventsandAlerts Start");
        String query = "select CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID from AM_RCAMAPPER rca left join AM_ATTRIBUTES attr on rca.CHILD_RESOURCEATTRIBUTEMAPPERID=attr.ATTRIBUTEID where attr.TYPE=0 and attr.RESOURCETYPE like 'OpManager%'";
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                String entity = rs.getString(1)+"_"+rs.getString(2);
                FaultUtil.deleteAlertsForEntity(entity);
            }
            AMLog.debug("removeOtherEventsandAlerts End");
        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
          AMConnectionPool.closeStatement(rs);
        }
        
    }

    /**
     * Removes the extra attributes (TYPE 0) of 'OpManager' types, deleting dependencies,
     * threshold, RCA rule and RCA mappings before the attributes themselves, and writes each
     * statement to the update file. The IDs selected afterwards are passed to the anomaly API.
     */
    public static void removeOtherAttribs(){
        String attribFilter = "(select ATTRIBUTEID from AM_ATTRIBUTES where TYPE=0 and RESOURCETYPE like 'OpManager%')";
        String deleteAttribDependency = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in "+attribFilter;
        String deleteThresholdMap = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE in "+attribFilter;
        String deleteRCARulesMap = "delete from AM_RCARULESMAPPER where ATTRIBUTE in "+attribFilter;
        String deleteRCAMapper = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in "+attribFilter;
        String deleteOtherAttribs = "delete from AM_ATTRIBUTES where RESOURCETYPE like 'OpManager%' and TYPE=0";
        List delQueries = new ArrayList();
        ResultSet rs = null;
        try{
            delQueries.add(deleteAttribDependency);
            delQueries.add(deleteThresholdMap);
            delQueries.add(deleteRCARulesMap); 
            delQueries.add(deleteRCAMapper);
            delQueries.add(deleteOtherAttribs);
            EnterpriseUtil.addUpdateQueryToFile(deleteAttribDependency);
            EnterpriseUtil.addUpdateQueryToFile(deleteThresholdMap);
            EnterpriseUtil.addUpdateQueryToFile(deleteRCARulesMap);
            EnterpriseUtil.addUpdateQueryToFile(deleteRCAMapper);
            EnterpriseUtil.addUpdateQueryToFile(deleteOtherAttribs);
            AMBatchStmtExecutor.executeBatch(delQueries);
            
            String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE TYPE=0 AND RESOURCETYPE LIKE 'OpManager%'";
            rs = AMConnectionPool.executeQueryStmt(query);
            List<Long> attributeList = new ArrayList<Long>();
            while (rs.next()) {
                attributeList.add(rs.getLong(1));
            }           
            AnomalyAPIImpl.getInstance().deleteAnomalyOnAttributeRemoved(attributeList);
            AMLog.debug("Deleted attributes other than Health and Availability of OpManager types");
        }catch(Exception e){
            AMLog.warning("Could not delete other attributes of OpManager types", e);
        }
        finally{
          AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Parent IDs of a resource from AM_PARENTCHILDMAPPER as strings; empty when none or on error.
     */
    public static Vector<String> getParentIdsForResourceId(String resourceId){
        Vector<String> bsgIds = new Vector<String>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("select PARENTID from AM_PARENTCHILDMAPPER where CHILDID= ?");
            ps.setLong(1, Long.parseLong(resourceId));
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                bsgIds.add(rs.getString("PARENTID"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return bsgIds;
    }

    /**
     * True when the exact parent-child pair exists; non-numeric IDs give false.
     */
    public static boolean checkParentChildMapping(String parentId, String childId){
        boolean isMapped = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select PARENTID from AM_PARENTCHILDMAPPER where PARENTID=? AND CHILDID=?");
            ps.setLong(1, Long.parseLong(parentId));
            ps.setLong(2, Long.parseLong(childId));
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                isMapped = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isMapped;
    }

    /**
     * Parses the stream as UTF-8 XML with the document builder SecurityUtil supplies and returns
     * the root element, or null when reading or parsing fails.
     */
    public static Element getRootElement (InputStream inStream) {
        try {
            AMLog.debug("##### UTF-8 #### fix");
            InputStreamReader isr = new InputStreamReader(inStream,"UTF-8");
            LineNumberReader lnr = new LineNumberReader(isr);
            InputSource isrc = new InputSource(lnr);
            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
            Document doc = docBuilder.parse(isrc);
            Element root = doc.getDocumentElement();
            return root;
        } catch (Exception e) {
            AMLog.warning("Could not get root element",e);
        }
        return null;
    }

    /**
     * Turns the string into bytes with String.getBytes() and parses them through the stream form;
     * null input is logged and gives null.
     */
    public static Element getRootElement (String xmlStr) {
        try {
            InputStream bais = new ByteArrayInputStream(xmlStr.getBytes());
            return getRootElement(bais);
        } catch (Exception e) {
            AMLog.warning("Could not get root element from xml string",e);
        }
        return null;
    }

    /**
     * Method for getting status of an external device
     * @param devName Device name
     * @param attributeName Attribute name
     * @return Return device status like availability, health.
     */
    public static String getStatus(String devName, String attributeName) {
        // Returns AVASTATUS for "availability" or HEALTHSTATUS for "health" of the named device as
        // a string; any other attribute name, an unknown device or an error gives "-1".
        String attrName = attributeName;
        String dName = devName;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getPreparedStatement("select AVASTATUS,HEALTHSTATUS from ExternalDeviceDetails where NAME = ?");
            ps.setString(1, dName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                if (attrName.equals("availability")) {
                    return Integer.toString(rs.getInt(1));
                } else if (attrName.equals("health")) {
                    return Integer.toString(rs.getInt(2));
                } else {
                    return "-1";
                }
            } else {
                return "-1";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "-1";
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static String decodeString(String inputString) {
        String decodedStr =  EnterpriseUtil.decodeString(inputString);
        return decodedStr;
    }

    public static String checkTheHostIsRemote(String remoteHost) {
        String isRemote = "false";
        String remoteHostName = remoteHost;
        try {
            if((remoteHostName != null) && (!remoteHostName.trim().equals(""))) {
                if(remoteHostName.equalsIgnoreCase("localhost") || remoteHostName.equalsIgnoreCase("127.0.0.1")) {
                    isRemote = "false";
                    AMLog.debug("[Storage Configuration]::: Given host name in the Storage Configration is " + remoteHostName + " which matches with Localhost/127.0.0.1");
                }
                else {
                    InetAddress inet = InetAddress.getLocalHost();
                    String hostName = inet.getHostName();
                    String ipAddress = inet.getHostAddress();
                    String fqdn = inet.getCanonicalHostName();
                    AMLog.debug("[Storage Configuration]::: Resolved HostName "+hostName+" Resolved IPADDRESS "+ipAddress+" resolved fqdn "+fqdn+" for the given remote host "+remoteHostName);
                    
                    if((hostName != null) && (hostName.equalsIgnoreCase(remoteHostName))) {
                        isRemote = "false";
                        AMLog.debug("[Storage Configuration]::: Given host name in the Storage Configration is " + remoteHostName + " which matches with local machine hostname");
                    }
                    else if((ipAddress != null) && (ipAddress.equalsIgnoreCase(remoteHostName))) {
                        isRemote = "false";
                        AMLog.debug("[Storage Configuration]::: Given host name in the Storage Configration is " + remoteHostName + " which matches with local machine ipaddress");
                    }
                    else if((fqdn != null) && (fqdn.equalsIgnoreCase(remoteHostName))) {
                        isRemote = "false";
                        AMLog.debug("[Storage Configuration]::: Given host name in the Storage Configration is " + remoteHostName + " which matches with local machine fqdn");
                    }
                    else {
                        isRemote = "true";
                        AMLog.debug("[Storage Configuration]::: Given host name in the Storage Configration is " + remoteHostName + " did not match with local machine");
                    }
                    
                }
            }
        }
        catch(Exception ex) {
            AMLog.debug("[Storage Configuration]::: Exception happend while trying to find the given host is remote or not");
            ex.printStackTrace();
        }
        return isRemote;
    }

    /**
     * TYPE of the object; "-1" when it does not exist or the ID is not numeric.
     */
    public static String getResType(String resId){
        String resType = "-1";
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try{
            long resid = Long.parseLong(resId);
            pstmt = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.TYPE FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID= ?");
            pstmt.setLong(1, resid);
            rs = AMConnectionPool.executeQuery(pstmt);
            if(rs.next()) {
                resType =  rs.getString("TYPE");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("ExtProdUtil.getResType() | Exception in getting resource type for the resourceid: "+resId+" due to "+e.getMessage());
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(pstmt);
        }
        return resType;
    }

    /**
     * Strips the product prefix and, except on the admin server, the trailing index:
     * "OpManager-Router-3" gives "Router", and on the admin server "OpManager-Router" gives
     * "Router". A type with no hyphen makes substring throw when not on the admin server.
     */
    public static String removeProdNameAndProbeId(String deviceType) {
    	int start = deviceType.indexOf("-")+1;
    	if(EnterpriseUtil.isAdminServer()) {
    		return deviceType.substring(start);
    	}
        int end = deviceType.lastIndexOf("-");
        return deviceType.substring(start,end);
    }

    /**
     * Cached API key, or the decoded APIKEY of the first 'OpManager' row, read without a MASID
     * filter; null when there is none.
     */
    public static String getAPIKeyFromOPM() {
        if (opmConnectorApiKey != null) {
            return opmConnectorApiKey;
        }
        ResultSet rs = null;
        // DB Read
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT "+(DBQueryUtil.decodeToString("APIKEY"))+" AS APIKEY FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME = 'OpManager'");
            if (rs.next()) {
                opmConnectorApiKey = rs.getString("APIKEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return opmConnectorApiKey;
    }

    /**
     * Updates the cached key only; the local table is not written here. On a managed server an
     * update with the encoded key for the MASID 0 row is written to the update file.
     */
    public static void updateOPMConnectorAPIKey(String apiKey) {
    	opmConnectorApiKey = apiKey;
		if(EnterpriseUtil.isManagedServer()){
			EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_INTEGRATEDPRODUCTS SET APIKEY=" + DBQueryUtil.encode(apiKey,Constants.ENCODEKEY)+" WHERE PRODUCT_NAME='OpManager' AND MASID = 0" );
		}
    }

    private static String getURI(String url) {
		StringTokenizer tokens = new StringTokenizer(url, "/");
		StringBuffer uri = new StringBuffer();
		int i = 0;
		while (tokens.hasMoreTokens()) {
			if (i < 2)
				tokens.nextToken();
			else {
				uri.append("/");
				uri.append(tokens.nextToken());
			}
			i++;
		}
		if (i == 0)
			uri = new StringBuffer("/");
		return uri.toString();
	}

	/**
	 * Detects a central edition by posting to the addDevice API: a reply containing "error" and
	 * the central-server block message sets opm_Edition to "CENTRAL" and returns true. The key
	 * goes in an apiKey header or the query string depending on getIsApiKeyHeaderAccepted. Any
	 * failure returns false with the edition left at "PROF".
	 */
	public static boolean isOPMCentral() {
		opm_Edition = "PROF";
		boolean toReturn = false;
		String apiKey = getAPIKeyFromOPM();
		try {
			String url = getServiceUrl("OpManager") + "/api/json/discovery/addDevice";
			URL urlObj = new URL(url);
			String host = urlObj.getHost();
			int port = urlObj.getPort();
			String urlPath = "/api/json/discovery/addDevice" + (getIsApiKeyHeaderAccepted() ? "" : ("?apiKey=" + apiKey));
			String protocol = urlObj.getProtocol();
			boolean isSslEnabled = protocol.equalsIgnoreCase("https");
			HTTPRequest request = new HTTPRequest(host, port, isSslEnabled);
			HTTPResponse response = null;
			HashMap headers = new HashMap();
			headers.put("Pragma", "no-cache");
			if(getIsApiKeyHeaderAccepted()) {
				headers.put("apiKey", apiKey);
			}
			request.setHeaders(headers);
			request.setFormSubmissionData("POST");
			request.setUrlpath(urlPath);
			response = new URLDatacollectorUtil().getResponse(request);
			String s = response.getResponse();
			if (s.indexOf("error") != -1 && s.indexOf("This operation is blocked in Central Server") != -1) {
				opm_Edition = "CENTRAL";
				toReturn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * LASTDC of the product row, limited to MASID 0 on the admin server; 0 when missing or on
	 * error.
	 */
	public static long getLastDCTimeForExtProd(int prodId) {
		ResultSet set = null;
		long lastDCTime = 0;
		try {
			StringBuilder selectQuery = new StringBuilder("select LASTDC from AM_INTEGRATEDPRODUCTS where ID="+prodId);
			if(EnterpriseUtil.isAdminServer) {
				selectQuery.append(" and MASID = 0");
			}
			set = AMConnectionPool.executeQueryStmt(selectQuery.toString());
			if(set.next()) {
				lastDCTime = set.getLong("LASTDC");
			}
		} catch(Exception e) {
			AMLog.warning("Error in obtaining LASTDC time from DB");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
		}
		
		return lastDCTime;
	}

	/**
	 * Handles a device whose reported type differs, ignoring case, from its stored type: alerts
	 * and dependent attributes are removed, both tables get the new type, the type is set up when
	 * its attribute pair is new, and dependencies are rebuilt. devType must be the full stored
	 * form, since it is compared directly with AM_ManagedObject.TYPE. Nothing happens when the
	 * stored type is unknown ("-1") or either type is blank.
	 */
	public static void handleOPMDeviceTypeChange(Element deviceNode, String resName, String devType)
	{
		String updatequery1=null;
		String updatequery2=null;
		PreparedStatement updateManagedOject = null, updateExtDevDet = null;
		try{
			String productId = getProdId("OpManager");
			int prodId = Integer.parseInt(productId);
			String resId = getResId(resName, prodId);
			String type  = getResType(resId);
			String category = getCategory(resName);
			if(type != null && devType != null && !type.trim().equals("-1") && !type.trim().equals("") && !devType.trim().equals("") && !devType.equalsIgnoreCase(type)){
				FaultUtil.deleteAlertsForResource(resId);
				AMAttributesDependencyAdder adder=new AMAttributesDependencyAdder();
				adder.deleteInterDependantAttributes(Integer.parseInt(resId));
				AMLog.debug("EXTPROD: The device type in APM "+type+" is different from the devicetype newly received "+devType);
				updatequery1="update AM_ManagedObject  set TYPE='"+escapeSqlLiteral(devType)+"' where RESOURCEID="+Long.parseLong(resId);
				updatequery2="update ExternalDeviceDetails set TYPE='"+escapeSqlLiteral(devType)+"' where NAME='"+escapeSqlLiteral(resName)+"'";

				// The attribute pair is created before the type is switched, so the new type has
				// its health attribute when dependencies are rebuilt.
				Hashtable attributeTable = addAMAttributesTable(devType);

				updateManagedOject = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET TYPE=? WHERE RESOURCEID=?");
				updateManagedOject.setString(1, devType);
				updateManagedOject.setLong(2, Long.parseLong(resId));
				updateManagedOject.executeUpdate();

				updateExtDevDet = AMConnectionPool.getPreparedStatement("UPDATE ExternalDeviceDetails SET TYPE=? WHERE NAME=?");
				updateExtDevDet.setString(1, devType);
				updateExtDevDet.setString(2, resName);
				updateExtDevDet.executeUpdate();

				if(EnterpriseUtil.isManagedServer()) {
					EnterpriseUtil.addUpdateQueryToFile(updatequery1);
					EnterpriseUtil.addUpdateQueryToFile(updatequery2);
				}
				
				int attrID = -1;

				if (attributeTable != null) {
					if ((attributeTable.get("ALREADYADDED") == null) || !((Boolean)attributeTable.get("ALREADYADDED")).booleanValue()) {
						attrID = ((Integer)attributeTable.get("HEALTHATTRID")).intValue();
						handleNewTypeAddition(null, devType, category, "OpManager", attributeTable);
					}
				}
				AMThresholdApplier amt=new AMThresholdApplier();
				adder.addInterDependentAttributes(Integer.parseInt(resId));
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(updateManagedOject);
			AMConnectionPool.closePreparedStatement(updateExtDevDet);
		}
	}

	/**
	 * Runs and clears each statement's batch in list order; a failing statement is printed and the
	 * others still run.
	 */
	private static void executeAndClearPreparedStatementBatch(List<PreparedStatement> prepStatementList) {
    	for(PreparedStatement ps : prepStatementList) {
    		try {
    			AMConnectionPool.executeBatch(ps);
    			ps.clearBatch();
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    			AMLog.debug("ExtProdUtil.executeAndClearPreparedStatementBatch() | Execption in executing PreparedStatement batch due to "+e.getMessage());
    		}
    	}
	}

	/**
	 * Sends the connection status mail through the add-on notification object, when one exists.
	 * Subject and message keys are built from "am.addons.notifications.mail.opm." plus the
	 * lowercased status name, ending in ".subject" and ".message". The outcome is stored as
	 * SUCCESS when the response has "success" equal to "true", otherwise FAILED. A repeating down
	 * notification, or a send that throws, resets the matching sent flag to false.
	 */
	public static synchronized void sendMailForOPMStatusChange(boolean isOPMDown) {
		try {
			AddOnsNotification addOnNotifyObj = AddOnsNotificationUtil.getAddOnsNotificationObject("OpManager", AddOnsNotificationUtil.NotificationType.OPM_CONN_STATUS.toString());
			StringBuilder i18nPdt = new StringBuilder("am.addons.notifications.mail.opm.");
			if(addOnNotifyObj != null) {
				addOnNotifyObj.setNotificationType("OPM_CONN_STATUS");
				if(isOPMDown) {
					i18nPdt.append(AddOnsNotificationUtil.ProductStatus.DOWN.toString().toLowerCase());
					addOnNotifyObj.setProductStatus(AddOnsNotificationUtil.ProductStatus.DOWN.toString());
					if(addOnNotifyObj.isRepeat()) {
						setDownMailSent(false);
					}
				}
				else {
					i18nPdt.append(AddOnsNotificationUtil.ProductStatus.UP.toString().toLowerCase());
					addOnNotifyObj.setProductStatus(AddOnsNotificationUtil.ProductStatus.UP.toString());
				}
				addOnNotifyObj.setSubject(FormatUtil.getString(i18nPdt.append(".subject").toString()));
				// The message key is the subject key with ".subject" cut off and ".message"
				// appended, so both keys share the same status part.
				addOnNotifyObj.setDescription(FormatUtil.getString(new StringBuilder(i18nPdt.substring(0, i18nPdt.indexOf(".subject"))).append(".message").toString()));
				try {
					Hashtable<String, String> response = addOnNotifyObj.sendMail();
					AddOnsNotificationUtil.updateMailAndProductStatus(("true".equals(response.get("success")) ? AddOnsNotificationUtil.MailStatus.SUCCESS.toString() : AddOnsNotificationUtil.MailStatus.FAILED.toString()), addOnNotifyObj.getProductName(), addOnNotifyObj.getNotificationType(), addOnNotifyObj.getProductStatus(), System.currentTimeMillis());
				} catch (Exception e) {
					e.printStackTrace();
					if(isOPMDown) {
						setDownMailSent(false);
					}
					else {
						setUpMailSent(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All mail flag accessors share the class lock with sendMailForOPMStatusChange, so a read or
	 * write waits while a send is in progress.
	 */
	public static synchronized boolean isUpMailSent() {
		return isUpMailSent;
	}

	public static synchronized void setUpMailSent(boolean isUpMailSent) {
		ExtProdUtil.isUpMailSent = isUpMailSent;
	}

	public static synchronized boolean isDownMailSent() {
		return isDownMailSent;
	}

	public static synchronized void setDownMailSent(boolean isDownMailSent) {
		ExtProdUtil.isDownMailSent = isDownMailSent;
	}

	public static synchronized boolean isMailTriggered() {
		return mailTriggered;
	}

	public static synchronized void setMailTriggered(boolean mailTriggered) {
		ExtProdUtil.mailTriggered = mailTriggered;
	}

	/**
	 * Written only by checkAndChangeApiKeySendingMethod within this class.
	 */
	public static void setIsApiKeyHeaderAccepted(boolean isApiKeyHeaderAccepted) {
		ExtProdUtil.isApiKeyHeaderAccepted = isApiKeyHeaderAccepted;
	}

	public static boolean getIsApiKeyHeaderAccepted() {
		return isApiKeyHeaderAccepted;
	}

	public static String checkAndChangeApiKeySendingMethod(String url, String response, String apiKey) {
		String retryResponse = "";
		HttpURLConnection connection = null;
		URL opmUrl = null;
		int respCode = -1;
		try {
			if(!url.contains("apiKey=") && getIsApiKeyHeaderAccepted() && response.contains("parameter apiKey is not available")) {
				url = url + (url.indexOf("?") != -1 ? "&" : "?") + "apiKey=" + apiKey;
			}
			else if(url.contains("apiKey=") && !getIsApiKeyHeaderAccepted() && response.contains("401")) {
				url = url.substring(0, url.indexOf("?"));
				
				// For OPM Central requests
				url = url + (DBUtil.getGlobalConfigValueasBoolean("opmconnector.msp.central") && !url.contains("selCustomerID") && !url.contains("regionID") ? (url.indexOf('?') != -1 ? "&selCustomerID=-1&regionID=-1" : "?selCustomerID=-1&regionID=-1") : "");
			}
			else {
				return response;
			}
			opmUrl = new URL(url);
			connection = (HttpURLConnection) opmUrl.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(60000);
			connection.setConnectTimeout(60000);
			if(!url.contains("apikey=") && !getIsApiKeyHeaderAccepted()) {
				connection.setRequestProperty("apiKey", apiKey);
			}
			// Non-200 responses are read from the error stream so their body can still be checked;
			// both timeouts are 60000 ms.
			respCode = connection.getResponseCode();

			BufferedReader in = new BufferedReader(new InputStreamReader((respCode == 200) ? connection.getInputStream() : connection.getErrorStream()));

			String inputLine = null;
			StringBuilder respBuffer = new StringBuilder();

			while ((inputLine = in.readLine()) != null) {
				respBuffer.append(inputLine);
			}
			retryResponse = new String(respBuffer.toString());
			// keep the API key out of the log
			String loggedUrl = (apiKey != null && !apiKey.isEmpty()) ? url.replace(apiKey, "*****") : url;
			AMLog.debug("ExtProdUtil: checkAndChangeApiKeySendingMethod :  URL: " + loggedUrl + ", Retry response :  " + retryResponse);
			in.close();
		} catch (Exception e) {
			AMLog.debug("ExtProdUtil : checkAndChangeApiKeySendingMethod() : Exception Occurred | error :  " +e.getMessage());
			e.printStackTrace();
		}
		finally {
			if(connection != null) {
				connection.disconnect();
			}
		}
		// Only a 200 response without "error" replaces the original response and flips the sending
		// mode for all later requests; otherwise the mode is kept and the original response is
		// returned.
		if(respCode == 200 && !retryResponse.contains("error")) {
			response = retryResponse;
			if(getIsApiKeyHeaderAccepted()) {
				setIsApiKeyHeaderAccepted(false);
			}
			else {
				setIsApiKeyHeaderAccepted(true);
			}
		}
		return response;
	}

}
