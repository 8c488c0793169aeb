package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExtProdUtil {
	
    /**
     * With the default false, addDevice skips addAndAssociateDevices. setImportAllDevicesFromOPM
     * changes this.
     */
    public static boolean opmImportAllDevices = false;
    /**
     * 43200000 ms is 12 hours. setOpmConnFullUpdateInterval keeps this field in step with the
     * stored value.
     */
    public static long opmConnectorFullUpdateInterval = 43200000L;

    public static boolean isExtDevIdsSelected(String[] resourceIds)
    {
        boolean isSelected = false;
        Vector allExtDevIds = null;
        try {
            String query = "select RESOURCEID from AM_ManagedObject,ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME";
            allExtDevIds = getQueryResultInVector(AMConnectionPool.getPreparedStatement(query));
            // The query result is never null, so an empty result, or a failed query, returns false
            // here. A null resourceIds array also ends in false, through the catch.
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
    
    public static String[] getSelectedExtDevNames(String[] resourceIds, String module)
    {
        ArrayList devNames = new ArrayList();
        Vector allExtDevIds = null;
        PreparedStatement ps = null;
        try {
            String query = "select RESOURCEID from AM_ManagedObject,ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME";
            if(module != null) {
                // Prefix match: module "Router" also matches categories such as "RouterX". Any %
                // or _ inside module also act as wildcards.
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
            	// Names come out in the order of resourceIds, and IDs that are not external
            	// devices are left out. An empty array means either no match or an error.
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

    public static Vector getQueryResultInVector(PreparedStatement ps) {
        ResultSet rs = null;
        Vector resultVector = new Vector();
        try {
            // The statement passed in is always closed here, together with the result set, so the
            // caller must not execute it again. On error, any rows read so far are returned; the
            // result is never null.
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Values are the text form of column 1. Callers compare them with String.contains,
                // so IDs must be passed as strings in the same form.
                resultVector.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resultVector;
    }
	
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
			// Only the first matching row is read. A missing row, a null column or an error all
			// give "".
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

	
    public static boolean isExtDeviceExist(String resName, String devType) {
        String resID = "-1";
        resID = getResId(resName, devType);
        // "-1" is the not-found value from getResId. Any other ID means the device exists.
        if (resID.equals("-1")) {
            return false;//Return false not exist
        } else {
            return true;//Device exists so return true
        }
    }

    public static boolean isExtDeviceExist(String resName, int prodId) {
        String resID = "-1";
        resID = getResId(resName, prodId);
        if (resID.equals("-1")) {
            return false;//Return false not exist
        } else {
            return true;//Device exists so return true
        }
    }
    public static boolean isDeviceExistInExternalDeviceTable(String resName,String tableName){
            ResultSet rs = null;
            PreparedStatement ps = null;

        try {
            // tableName is placed into the SQL text unbound, so it must be an exact table name.
            // Only resName is a bind parameter.
            StringBuilder query = new StringBuilder("select NAME from " + tableName + " where NAME= ? ");
            if(EnterpriseUtil.isAdminServer){
                // On the admin server, rows with a null RID also count here, unlike
                // getIpAddressForResource, which requires RID below RANGE.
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

    public static ArrayList<String> getAllInterfacesOfRouter(String routerName) {
        ArrayList<String> list = new ArrayList<>();
        String[] intfNames = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        // A null routerName gives an empty list without touching the database. Only interfaces
        // that also have an AM_ManagedObject row are listed.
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
        String resultStr = "";
        try{
            // This removes every occurrence, e.g. ("a-b-c", '-') gives "abc". A null str gives "".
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
		ResultSet rst = null;
		boolean isProxySet = false;
		try {
			rst = AMConnectionPool
					.executeQueryStmt("select value from AM_GLOBALCONFIG WHERE NAME='useproxy'");
			// True if any useproxy row has the value "true", ignoring case. No row, or an error,
			// gives false.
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
			StringBuilder query = new StringBuilder(
					"select ID,URL,PROTOCOL, HOST, PORT, USERNAME," + DBQueryUtil.decode(Constants.EXTPRODENCODEKEY, "PASSWORD") + " as PASSWORD, "+ DBQueryUtil.decodeToString("APIKEY") + " as APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=?");
			// On the admin server, only the OpManager entry is limited to MASID 0. Other product
			// names match any MASID.
			if(EnterpriseUtil.isAdminServer && "OpManager".equals(extProdName)){
				query.append(" and MASID = 0");
			}
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, extProdName);
			rs = AMConnectionPool.executeQuery(ps);

			// Each qualifying row replaces props completely, so the last row with protocol, host
			// and port all non-null wins. Returns null when no row qualifies, and also when the
			// query fails.
			while (rs.next()) {
				String protocol = rs.getString("PROTOCOL");
				String host = rs.getString("HOST");
				String port = rs.getString("PORT");
				String username = rs.getString("USERNAME");
				String password = rs.getString("PASSWORD");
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
					// This method stores the key as "APIKEY", while getExtProductInfoUsingMasId
					// stores "apiKey". Callers must use the key that matches the method they
					// called.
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
			// A null or non-numeric masId throws NumberFormatException here. The catch swallows it
			// and the method returns null.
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
    public static String hiphen = "-";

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

    public static final String ROUTER_NETMAP = "Routers_Map.netmap";
    public static final String SWITCH_NETMAP = "Switches.netmap";
    public static final String FIREWALL_NETMAP = "Firewalls_Map.netmap";
    public static final String LOADBALANCER_NETMAP = "LoadBalancers_Map.netmap";
    public static final String WANACCELERATOR_NETMAP = "WANAccelerators_Map.netmap";
    public static final String WIRELESS_NETMAP = "Wireless_Map.netmap";
    public static final String UPS_NETMAP = "Ups_Map.netmap";
    public static final String PRINTER_NETMAP = "Printers.netmap";
    public static final String UNKNOWN_NETMAP = "Unknown_Map.netmap";

       
    public static void addUrlForMonitorType(ArrayList<HashMap> metaInfoInOrder){
        try{
            // Each map is updated in place. An exception stops the loop, and maps before the
            // failing one keep their urlLink.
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

    public static String getOPMUrlForNWDCategory(String apmNWDCategory){

        String opmUrl = null;
        try{
            // "-" has no special meaning in a regex, so this is a plain split. Only the second
            // part is used. For "OpManager-Router", "Router" maps to Routers_Map.netmap. Input
            // with no hyphen, or ending in a single hyphen such as "OpManager-", yields one
            // element, and the method returns null.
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
    	try{
    		// The global config is written first. The field changes only if that write does not
    		// throw, so the two never disagree after a failed save.
    		DBUtil.insertOrUpdateGlobalConfigValue("opmConnector.addDeviceMO.default", opmAddDev);
        	// Only "true", in any case, enables import. null or any other text disables it.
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
        try {
            HashMap hmap = new HashMap();
            String prodName="";
            if(productName!=null && !productName.isEmpty()){
            	prodName=productName;
            }else{
            	// prodId must parse as an int, here and below. Otherwise NumberFormatException
            	// reaches the outer catch, and nothing is inserted or notified.
            	prodName=getProductName(Integer.parseInt(prodId));
            }
            // The device-table rows are written before any association, so addAndAssociateDevices
            // runs after this insert.
            hmap = ExtProdUtil.insertIntoExtDevicesTables(root, Integer.parseInt(prodId), new HashMap(), new HashMap(), prodName, true);
            AMLog.debug("insertIntoExtDevicesTables method - hmap ::: "+hmap+" * monitorGroup : "+monitorGroup);
            // With the default false, devices and interfaces are only written to the external
            // tables, not associated with monitor groups.
            if(opmImportAllDevices) {
            	addAndAssociateDevices(resName, monitorGroup, rq, prodId, prodName);
            }
            
            NodeList listOfInterfaces = root.getElementsByTagName("Interface");
    		int noOfInterfaces = listOfInterfaces.getLength();
    		// Interfaces are processed only when the XML has Interface elements and the connector
    		// property is true. With no elements, the property is never read.
    		if (noOfInterfaces > 0 && ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces")) {
	            hmap = ExtProdUtil.getInterfaceDetails(root, new HashMap(), new HashMap(), Integer.parseInt(prodId), "DEVICE_ADDED", "OpManager");
	            if(opmImportAllDevices) {
	            	for(int i = 0 ; i < noOfInterfaces ; i++) {
	            		AMLog.debug("Setting DEVICE_ADDED action for the thread local");
	            		// This is set inside the loop, so it is in place before every interface's
	            		// addAndAssociateDevices call, not just the first.
	            		MyThreadLocal.set("DEVICE_ADDED");
	            		Element interfaceEle = (Element)listOfInterfaces.item(i);
	            		String interfaceName = interfaceEle.getAttribute("name");
	            		addAndAssociateDevices(interfaceName,monitorGroup, rq, prodId, prodName);
	            	}
	            }
    		}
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
                        String parentGrpNames = BSIntegUtil.getTOPLevelIntegMGsNames("", monitorGroup);
                        // This drops the final character of the joined group names. An empty
                        // result makes substring throw, and the inner catch then skips the
                        // notification. The device rows written above stay in place.
                        parentGrpNames = parentGrpNames.substring(0, parentGrpNames.length() - 1);
                        // MGNAME becomes "<group>-<parents>" for subgroups, while DISPLAYNAME
                        // keeps the plain group name.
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
}
