package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;

public final class DBUtil {

    public static boolean checkIfRowExists(String tableName, String columnName, Long resourceID, boolean escapeColumn) {
        boolean result = false;
        ResultSet rs = null;
        String query = null;
        if (escapeColumn) {
            query = "SELECT " + columnName + " FROM " + tableName + " WHERE " + columnName + "=" + resourceID;
        } else {
            query = "SELECT " + DBQueryUtil.escapeDBColumn(columnName) + " FROM " + tableName + " WHERE " + DBQueryUtil.escapeDBColumn(columnName) + "=" + resourceID;
        }
        // Limits the query to one row, since only existence matters. Any failure reports false.
        query = DBQueryUtil.getTopNValues(query, 1);
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return result;
    }

    @Deprecated
    public static boolean isParentChildMapped(int parentid, int childid) {
        String q1 = "select RELATIONSHIPID from AM_PARENTCHILDMAPPER where PARENTID = " + parentid + " and CHILDID = " + childid;
        AMConnectionPool.getInstance();
        ResultSet rs1 = null;
        try {
            rs1 = AMConnectionPool.executeQueryStmt(q1);
            if (rs1.next()) {
                return true;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                if (rs1 != null) {
                    rs1.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    public static boolean isParentChildMapped(Long parentid, Long childid) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        Boolean toReturn = false;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RELATIONSHIPID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=? AND CHILDID=?");
            // A null id fails on unboxing and is logged, giving false.
            ps.setLong(1, parentid);
            ps.setLong(2, childid);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                toReturn = true;
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil :: isParentChildMapped() :: Exception Occured while checking given Resource Id were mapped in AM_PARENTCHILDMAPPER table. Parent Id: " + parentid + " :: Child Id: " + childid + ". Error Message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toReturn;
    }
    /**
     * PRODUCTID maps to a map of RESOURCENAME to RESID; filled by loadassoExternalMonitors.
     */
    public static Map<String, HashMap> assoExternalMonitors;
    /**
     * RESID maps to REPORTLINK; read before the database by the site24x7 lookups.
     */
    public static Map<String,String> resNamemapping;

    /**
     * A cache hit returns the stored link as is. A miss reads the table, and a null resourceID
     * fails parsing and falls back to the default URL.
     */
    public static String getSite24x7ReportURL(String resourceID) {
        String reportURL = "http://www.site24x7.com/";
        ResultSet rs = null;
        try {
            if(resourceID != null && resNamemapping.containsKey(resourceID)){
                reportURL = resNamemapping.get(resourceID);
                return reportURL;
            }
            String Query = "select REPORTLINK from AM_AssociatedExternalMonitors where RESID=" + Long.parseLong(resourceID);
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                String link = rs.getString("REPORTLINK");
                if(link == null){
                    return reportURL;
                }else{
                    return link;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return reportURL;
    }

    public static HashMap getsite24x7MonitorsLink(String haid) {
        HashMap map = new HashMap();
        ResultSet rs = null;
        try {
            // Each mapped child is linked to the in-application report action by its resource id,
            // not to the stored REPORTLINK.
            String sql = "select AM_ManagedObject.RESOURCEID, AM_AssociatedExternalMonitors.REPORTLINK from AM_PARENTCHILDMAPPER,AM_AssociatedExternalMonitors,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID='" +AMSecurityUtil.parseLong(haid, false)+ "' and AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExternalMonitors.RESID and AM_AssociatedExternalMonitors.RESID=AM_ManagedObject.RESOURCEID";
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                String reportURL = "/extDeviceAction.do?method=site24x7Reports&resourceid="+rs.getString("RESOURCEID");
                map.put(rs.getString("RESOURCEID"), reportURL);
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return map;
    }

    public static HashMap getAllsite24x7MonitorsLink() {
        HashMap map = new HashMap();
        ResultSet rs = null;
        try {
            String sql = "select RESID,REPORTLINK from  AM_AssociatedExternalMonitors";
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                String reportURL = "/extDeviceAction.do?method=site24x7Reports&resourceid="+rs.getString("RESID");
                map.put(rs.getString("RESID"), reportURL);
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return map;
    }
    
    /**
     * A cache hit answers without a query. A miss, a non-numeric id or a query failure ends in the
     * database answer or false.
     */
    public static boolean isSite24x7Monitor(String resId){
        if(resNamemapping.containsKey(resId)){
            return true;
        }
        boolean site24X7Monitor = false;
        ResultSet rs = null;
        try {
            String Query = "select RESID from AM_AssociatedExternalMonitors where RESID=" + Long.parseLong(resId);
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return site24X7Monitor;
    }

    /**
     * Fills both caches from AM_AssociatedExternalMonitors: PRODUCTID maps to RESOURCENAME to
     * RESID, and RESID maps to REPORTLINK. Entries are only added or overwritten, never removed,
     * so rows deleted since an earlier load stay cached. Both maps must be non-null before this
     * runs.
     */
    public static void loadassoExternalMonitors() {
        ResultSet rs = null;
        String Query = "select RESID,RESOURCENAME,PRODUCTID,REPORTLINK from AM_AssociatedExternalMonitors";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                HashMap<String, String> mdetail = new HashMap<String, String>();
                if (assoExternalMonitors.containsKey(rs.getString("PRODUCTID"))) {
                    mdetail = assoExternalMonitors.get(rs.getString("PRODUCTID"));
                }
                // A resource name repeated within one product keeps only the RESID of the row read
                // last.
                mdetail.put(rs.getString("RESOURCENAME"), rs.getString("RESID"));
                resNamemapping.put(rs.getString("RESID"), rs.getString("REPORTLINK"));
                assoExternalMonitors.put(rs.getString("PRODUCTID"), mdetail);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static HashMap monitorGroupList(boolean toLowerCase) {
        return monitorGroupList(toLowerCase, null);
    }

    public static HashMap monitorGroupList(boolean toLowerCase, HttpServletRequest request) {
        HashMap<String, String> mgList = new HashMap<String, String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,DISPLAYNAME from AM_HOLISTICAPPLICATION  ha, AM_ManagedObject mo  where mo.resourceid=ha.haid and ha.type=0");
            // For a privileged user the plain list is replaced by one limited to groups whose
            // owner matches the remote user; type 0 is bound as a parameter there.
            if (request != null && Constants.isPrivilegedUser(request)) {
                ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,DISPLAYNAME from AM_HOLISTICAPPLICATION  ha, AM_ManagedObject mo ,AM_HOLISTICAPPLICATION_OWNERS as own, AM_UserPasswordTable as pass where mo.resourceid=ha.haid and ha.haid=own.HAID and own.OWNERID=pass.USERID AND pass.USERNAME=? and ha.type=?");
                ps.setString(1, request.getRemoteUser());
                ps.setLong(2, 0);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Duplicate display names, or names equal after lowercasing, collapse to the
                // resource id read last. A null DISPLAYNAME with lowercasing ends the loop and
                // returns the entries read so far.
                String dispName = toLowerCase ? rs.getString("DISPLAYNAME").toLowerCase() : rs.getString("DISPLAYNAME");
                mgList.put(dispName, rs.getString("RESOURCEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return mgList;
    }

    /**
     * Keys are lowercased URL monitor display names. SUBGROUP is the direct parent, and MAINGROUP
     * is that parent's own parent when the outer join finds one. A monitor under several parents
     * keeps only the last row.
     */
    public static HashMap urlmonitorGroupList() {
        HashMap<String, HashMap> urlmgList = new HashMap();
        ResultSet rs = null;
        String Query = "select Mo.DISPLAYNAME, Mp.PARENTID as MGID,Mp1.PARENTID as MGID1"
                + " from AM_ManagedObject Mo "
                + "join AM_PARENTCHILDMAPPER  Mp on Mo.RESOURCEID=Mp.CHILDID and Mo.TYPE in ('UrlMonitor','UrlSeq') "
                + "join AM_ManagedObject  M1 on M1.RESOURCEID = PARENTID "
                + "left outer join AM_PARENTCHILDMAPPER  Mp1 on Mp1.CHILDID=Mp.PARENTID "
                + "left outer join AM_HOLISTICAPPLICATION HA  on Mp1.PARENTID=HA.HAID and HA.type=0 "
                + "left outer join AM_ManagedObject  M2 on  M2.RESOURCEID=Mp1.PARENTID";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                HashMap<String, String> list = new HashMap<String, String>();
                // Columns are read by position: 1 is DISPLAYNAME, 2 is MGID, 3 is MGID1.
                if (rs.getString(3) != null) {
                    list.put("MAINGROUP", rs.getString(3));
                }
                list.put("SUBGROUP", rs.getString(2));
                urlmgList.put(rs.getString(1).toLowerCase(), list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
        return urlmgList;
    }

    public static int parseResponseTime(String resTime) {
        int responseTime = -1; //If  there is an error in parsing we have to assign -1 as the response time, because 0 may consider as a right value.
        try {
            // Keeps the text before the last "ms" and trims it, e.g. "120 ms" gives 120. Text
            // without "ms" or a null argument throws inside the try and gives -1.
            resTime = resTime.substring(0, resTime.lastIndexOf("ms"));
            responseTime = Integer.parseInt(resTime.trim());
        } catch (NumberFormatException e) {
            AMLog.debug("parseResponseTime Error " + e.getMessage());
        } catch (Exception e) {
            AMLog.debug("parseResponseTime Error " + e.getMessage());
        }
        return responseTime;
    }

    public static boolean isAlreadyPresent(String monitorname) {
        // Starts as true, so a query failure reports the type as present. LIKE lets wildcards in
        // monitorname match several types.
        boolean present = true;
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String qry = "select * from AM_ManagedResourceType where RESOURCETYPE like ?";
        try {
            ps = AMConnectionPool.getPreparedStatement(qry);
            ps.setString(1, monitorname);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                AMLog.debug("monitor is present");
            } else {
                present = false;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
        	try {
	        	rs.close();
	        }catch(Exception e) {
	        	e.printStackTrace();
	        }
        	AMConnectionPool.closePreparedStatement(ps);
        }

        return present;
    }
    
    /* Getting each Monitor type's AMCreated value */
    public static HashMap<String, String> getAmcreatedMap() {
    	HashMap<String, String> amcreatedMap = new HashMap<String, String>();
    	String amcreatedQuery = "SELECT TYPENAME,AMCREATED FROM AM_MONITOR_TYPES ";
    	ResultSet rs = null;
    	try {
    		rs = AMConnectionPool.executeQueryStmt(amcreatedQuery);
    		while(rs.next()) {
    			amcreatedMap.put(rs.getString(1),rs.getString(2));
    		}
    	} catch(Exception e) {
    		AMLog.debug(e.getMessage());
    	} finally {
    		try {
    			rs.close();
    		}catch (Exception e) {
    			AMLog.debug(e.getMessage());
			}
    	}
    	return amcreatedMap;
    }

    /**
     * Properties rejects null values, so the availability and health ids must resolve for this
     * type or this throws; only the response time id may be absent.
     */
    public static Properties getCommonAttributes(String resourcetype) {
        Properties essentialProps = new Properties();
        String availId = AMAttributesCache.getAvailabilityId(resourcetype);
        String healthId = AMAttributesCache.getHealthId(resourcetype);
        String resTimeId = AMAttributesCache.getResponseTimeId(resourcetype);
        essentialProps.setProperty("Availability", availId);
        essentialProps.setProperty("Health", healthId);
        if (resTimeId != null) {
            essentialProps.setProperty("ResponseTime", resTimeId);
        }
        return essentialProps;
    }

    public static boolean isCustomMonitor(String monitorType){
		ResultSet result=null;
		PreparedStatement ps=null;
		String query="SELECT AMCREATED FROM AM_MONITOR_TYPES where TYPENAME=?";
		try {
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, monitorType);
			result=AMConnectionPool.executeQuery(ps);
			// True only when the type exists and AMCREATED equals "no" in any case; an unknown
			// type or a failure gives false.
			if(result.next()){
				if("no".equalsIgnoreCase(result.getString("AMCREATED"))){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
    		AMConnectionPool.closeResultSet(result);
    		AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
       
	}

    /**
     * Resolving a child id runs outside the try, so a non-numeric resourceid throws to the caller
     * here instead of returning false.
     */
    public static boolean isCustomMonitor(String resourceid, boolean isChildResource) {
    	String resId = isChildResource ? String.valueOf(getParentIdForChildMo(Long.valueOf(resourceid))) : resourceid;
    	ResultSet result = null;
        try { 
            // Matches only Script Monitor types with AMCREATED 'NO'; for a child resource the
            // parent's id is tested.
            String query = "SELECT * FROM AM_ManagedObject,AM_MONITOR_TYPES WHERE resourceid=" + AMSecurityUtil.parseLong(resId) + " and TYPE=TYPENAME AND BASETYPE='Script Monitor' and AMCREATED = 'NO'";
            result = AMConnectionPool.executeQueryStmt(query);
            while (result.next()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if(result != null) {
        		AMConnectionPool.closeResultSet(result);
        	}
        }
        return false;
    }

    public static boolean isConfMonitorPresent(String monitorname) {
        // Starts as true, so a query failure reports the type as present; the match on TYPENAME is
        // exact.
        boolean present = true;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String qry = "select * from AM_MONITOR_TYPES where TYPENAME=?";
            ps  = AMConnectionPool.getPreparedStatement(qry);
            ps.setString(1, monitorname);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                AMLog.debug("monitor is present");
            } else {
                present = false;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return present;
    }

    public static boolean isValidMonitorType(String monType) {
        boolean isValidType = false;
        String query ="select * from AM_ManagedResourceType WHERE RESOURCETYPE=?"; // No I18N
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {            
            // Checks run from the in-memory configuration, to the constant array, to the table, so
            // the database is queried only when both earlier checks miss. Any failure gives false.
            if(ConfMonitorConfiguration.getInstance().isConfMonitor(monType)){
                isValidType = true;
            }else if(Arrays.asList(Constants.resourceTypes_array).contains(monType)){
                isValidType = true;                
            }else{
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, monType);
                rs = AMConnectionPool.executeQuery(ps);
                while(rs.next()){
                    isValidType = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return isValidType;
    }

    /*
     * Avoids calling refresh when the view maintenance page is opened.
     */
    public static boolean toRefresh(String method) {
        boolean value = true;
        if (method != null && method.equals("viewMaintenanceTask")) {
            value = false;
        }
        return value;
    }

    public static int getDCStarted(int resourceid) {
        AMConnectionPool.getInstance();
        String moQuery = "select DCSTARTED from AM_ManagedObject where RESOURCEID=" + resourceid;
        ResultSet rs = null;
        int dcStarted = 0;
        try {
            rs = AMConnectionPool.executeQueryStmt(moQuery);
            // Returns 0 when the resource has no row or the query fails.
            if (rs.next()) {
                dcStarted = rs.getInt("DCSTARTED");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return dcStarted;
    }
    public static String uniqueTimeString() {
        String[] Months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        Calendar rightNow = Calendar.getInstance();
        // Calendar fields 2, 5 and 1 are MONTH, DAY_OF_MONTH and YEAR. Parts are not zero-padded,
        // so 9:05:03 becomes "9_5_3", and two calls in the same second give the same string.
        String uniqueTimeStr = Months[rightNow.get(2)] + "_" + rightNow.get(5) + "_"
                + rightNow.get(1) + "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "_"
                + rightNow.get(Calendar.MINUTE) + "_" + rightNow.get(Calendar.SECOND);
        return uniqueTimeStr;
    }
    public static Properties getConfMonitorDetails(int resourceid) {
        Properties monitorProps = new Properties();
        ResultSet set=null;
        try{
            String query="select mo.RESOURCENAME,mo.TYPE,mo.DISPLAYNAME,mt.TYPEID from AM_ManagedObject mo, AM_MONITOR_TYPES mt where mo.TYPE=mt.TYPENAME and  mo.RESOURCEID="+resourceid;
            set = AMConnectionPool.executeQueryStmt(query);
            // No matching row leaves the Properties empty. A null column makes setProperty throw,
            // which leaves only the entries set before it.
            if(set.next()){
                monitorProps.setProperty("RESOURCENAME", set.getString("RESOURCENAME"));
                monitorProps.setProperty("TYPE", set.getString("TYPE"));
                monitorProps.setProperty("TYPEID", set.getString("TYPEID"));
                monitorProps.setProperty("DISPLAYNAME", set.getString("DISPLAYNAME"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(set);
        }
        return monitorProps;
    }

    /*Added to get another identifier to uniquely identify the infrastructure
     *objects along with keyproperty name.*/
    public static String getUniqueName(String objectName) {
        String uniqueName = "";
        try {
            ObjectName obj = new ObjectName(objectName);
            uniqueName = obj.getKeyProperty("name");
            try {
                if (obj.getDomain().equals("jboss.management.local") && obj.getKeyProperty("j2eeType").equalsIgnoreCase("servlet")) {
                    String webmodule = obj.getKeyProperty("WebModule");
                    uniqueName += "_/" + webmodule.substring(0, webmodule.lastIndexOf("."));
                } else if (obj.getDomain().equals("jboss.web") && obj.getKeyProperty("j2eeType").equalsIgnoreCase("servlet")) {
                    String webmodule = obj.getKeyProperty("WebModule");
                    uniqueName += "_" + webmodule.substring(webmodule.lastIndexOf("/"));
                } else if (obj.getDomain().equals("jboss.j2ee") && obj.getKeyProperty("service").equalsIgnoreCase("ejb3")) {
                    String webmodule = obj.getKeyProperty("jar");
                    uniqueName += "_" + webmodule;
                }
            } catch (Exception e) {
                AMLog.debug("Can't get another identifier to add with keyproperty name." + objectName + " Error " + e.getMessage());
            }
            AMLog.info("Got unique name for the objectname " + uniqueName + " " + objectName);
        } catch (Exception e) {
            uniqueName = null;
            e.printStackTrace();
        }
        return uniqueName;
    }

    public static HashMap getResourceInfoForMonitorType(String monitorName) {
        String qry = "select * from AM_ManagedResourceType where RESOURCETYPE like ?";
        HashMap<String, String> moresourceProps = new HashMap<String, String>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(qry);
            ps.setString(1, monitorName);
            rs = AMConnectionPool.executeQuery(ps);
            // Every matching row overwrites "baseid", so with a LIKE pattern the first column of
            // the last row wins. No match returns an empty map.
            while (rs.next()) {
                moresourceProps.put("baseid", rs.getInt(1) + "");
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil ::Problem with fetching resource information from AM_ManagedResourceType");
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return moresourceProps;
    }

    /**
     * Keys must be numeric resource id strings and values HashMaps. Nothing is caught here, so a
     * bad key stops the loop after earlier entries were already inserted.
     */
    public static void insertHostConfigurationDetails(Map confdetails, long coltime) {
        Set set = confdetails.keySet();
        Iterator i = set.iterator();
        int l=0;
        while (i.hasNext()) {
            String strResId = (String) i.next();
            Map h = (HashMap) confdetails.get(strResId);
            insertHostConfigurationDetails(h,Integer.parseInt(strResId), coltime, true);
        }
    }

}
