/*
 * Database helpers for custom application monitors: screens that group custom attributes, the
 * attributes and their groups, the numeric and string values collected for them, and the resources
 * that data collection polls. Reads go through the shared pool cp, mostly via getRows (each row a
 * list of strings) or getRowsMap (each row a map keyed by column name). Writes follow a
 * check-then-insert pattern, and new ids are the table's current maximum plus one, from
 * getUniqueID or an inline max query. Deletion cascades from a monitor to its screens, then to
 * attributes that no other screen maps, clearing their data, mappings, caches and anomaly records.
 * All members are static; the only shared state is the pool and the client-type lookup map.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportCustomAttributeUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.htmlparser.util.Translate;

public class CAMServerDBUtil
{
    /**
     * Shared connection pool used by every method here for plain statements, prepared statements
     * and for closing result sets and statements.
     */
    public static AMConnectionPool cp = AMConnectionPool.getInstance();
    
    /**
     * Lookup from data-collection client-type keys to resource-type names. The static block fills
     * it once at class load, and afterwards only getCorrespResourceType reads it.
     */
    private static Map resourceTypeMap=new HashMap();

    
    /**
     * Runs once when the class loads. Several keys deliberately share a value: the three WLS keys
     * map to one resource type and the three numeric keys map to another. Any key not put here
     * makes getCorrespResourceType return null.
     */
    static
    {
        resourceTypeMap.put("WLS_7_0","WEBLOGIC-server");
        resourceTypeMap.put("WLS_6_1","WEBLOGIC-server");
        resourceTypeMap.put("WLS_8_1","WEBLOGIC-server");
        resourceTypeMap.put("RMI","RMI");
        resourceTypeMap.put("5.1","WebSphere-Server");
        resourceTypeMap.put("5.0","WebSphere-Server");
        resourceTypeMap.put("6.0","WebSphere-Server");


    }
    
    
    /**
      * Get the list of details of custom application type resources, which are children to a
      * given HealthAssistant.
      * @param haid The given HA Id
    
    	 * @return List 
      */
    public static List getShowApplicationData(String haid) throws Exception{
		// Null or empty ids are rejected before the query is built. Otherwise
		// AMSecurityUtil.parseLong turns the id into a number before it is concatenated into the
		// SQL.
		if(haid == null || haid.length() == 0)
			throw new Exception("Invalid HA ID " + haid);
        // Each returned row is a list of four strings in select order: display name, type, child
        // id, description. Only children of the given parent whose type is Custom-Application are
        // included.
        List list = getRows("select AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE, AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.DESCRIPTION  from AM_ManagedObject, AM_PARENTCHILDMAPPER  where AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID AND AM_PARENTCHILDMAPPER.PARENTID = "+AMSecurityUtil.parseLong(haid)+" AND AM_ManagedObject.TYPE = 'Custom-Application'");
        return list;
    }
    
    /**
      * Get the display name, type and the description of a custom application type resource.
      * @param The custom application type resource id
    
    	 * @return List 
      */
    public static List getCAMDetails(String camid) throws Exception{
    	// The id is converted by AMSecurityUtil.parseLong before concatenation, so only its
    	// numeric form reaches the query text.
    	String qry="select AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE,AM_ManagedObject.DESCRIPTION  from AM_ManagedObject where AM_ManagedObject.RESOURCEID ="+AMSecurityUtil.parseLong(camid);
        List list = getRows(qry);
        // Only the first row is returned, as a list of display name, type and description. When no
        // managed object has that id, getRows yields an empty list and get(0) throws
        // IndexOutOfBoundsException.
        return (List)list.get(0);
    }
		
    /**
      * Insert a custom screen type into AM_CAM_SCREEN table. 
      * @param The screen name, description, screen type and custom application type resource id.
    
    	 * @return uqID
      */
	public static int insertCAMScreenDetails(String name, String description, int screenType, int camid) throws Exception    {
		PreparedStatement ps = null;
		ResultSet rs = null;
        // The new SCREENID is the table's current maximum plus one. On an empty table MAX returns
        // SQL NULL, which getInt reads as 0, so the first screen gets id 1; with a maximum of 7
        // the next screen gets 8.
        String screenidquery = "SELECT max(SCREENID) FROM AM_CAM_SCREEN";
		int maxID = 0;
		int uqID = -1;
        try    {
			rs = cp.executeQueryStmt(screenidquery);
            while(rs.next())    {
                maxID = rs.getInt(1);
            }
            // uqID is fixed here, before the insert runs. If the insert throws, the catch logs the
            // message and still returns this id; only a failure in the max query leaves the result
            // at -1.
            uqID = maxID + 1;
            // Positional insert with no column list, so the table's columns must be in the order
            // id, name, screen type, description, monitor id, matching the five setters below.
            String insertQ = "insert into AM_CAM_SCREEN values (?,?,?,?,?)";
			ps = cp.getPreparedStatement(insertQ);
			ps.setInt(1,uqID);
            ps.setString(2, name);
            ps.setInt(3, screenType);
            ps.setString(4, description);
            ps.setInt(5, camid);
			ps.executeUpdate();
		}
        catch (Exception e)    {
            AMLog.debug("CAMServerDBUtil : insertCAMScreenDetails : Exception occur in inserting details into AM_CAM_SCREEN : "+e.getMessage());
            return uqID;
        }
        finally    {
			// Runs on every path, including the early return from the catch block, so the result
			// set and the prepared statement are always handed back to the pool.
			cp.closeResultSetandPrepStmt(rs,ps);
        }
        return uqID;
    }

	
    /**
      * Get the list of available screens for a custom application type resource.
      * @param The custom application type resource id.
    
    	 * @return List 
      */    
    public static List getScreens(long camid) throws Exception
    {
        // Each row holds id, name, description and type as strings, in that column order.
        String qry="select SCREENID,SCREENNAME,SCREENDESCRIPTION,TYPE from AM_CAM_SCREEN where CAMID ="+camid;
        List list= getRows(qry);
        return list;
    }
		
    /**
      * Get the details of the given custom screen type.
      * @param The custom screen id.
    
    	 * @return List 
      */
	public static List getScreenInfo(long screenID) throws Exception{
		// Unlike getScreens, this builds one flat list rather than a list of rows: each matching
		// row appends four entries (id object, name, description, type), and no match gives an
		// empty list.
		List list = new ArrayList();
        String qry = "SELECT SCREENID,SCREENNAME,SCREENDESCRIPTION,TYPE from AM_CAM_SCREEN where SCREENID="+screenID;
		ResultSet rs = null;
		try {
			rs = cp.executeQueryStmt(qry);
			while (rs.next()) {
				list.add(rs.getObject("SCREENID"));
				list.add(rs.getString("SCREENNAME"));
				list.add(rs.getString("SCREENDESCRIPTION"));
				list.add(rs.getString("TYPE"));
			}
		}
        finally {    
			cp.closeResultSet(rs);
		}
		return list;
	}

    /**
	  * Get the count of custom attributes attached to a screen for the given custom application type resource.
      * @param The screen id.
    
    	 * @return Boolean value of whether the screen contains at least one attribute.
      */
    public static boolean anyAttributeForScreen(Long screenID) throws Exception{
        // Counts the screen-to-attribute mapping rows for the screen; the Long id is concatenated
        // directly into the query text.
        String qry = "select count(*) from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where SCREENID ="+screenID;
        ResultSet rs = null;
		int count;
		try {
			rs = cp.executeQueryStmt(qry);
            // count starts at 0, so an empty result set makes the method return false.
            count = 0;
            if(rs.next()) {    
                count = rs.getInt(1);
            }
		}
		finally {
			cp.closeResultSet(rs);
		}
        return (count == 0) ? false : true;
    }
		
    
    /**
      * Get the details of the custom attribute for a screen.
      * @param The screen id, type of screen and the collection time for each attribute contained in the screen.
    
    	 * @return List 
      */
	private static List getScreenAttributeInfo(long screenID, Map map) throws Exception{
		// Numeric-attribute rows come first and string-attribute rows are appended after them, so
		// callers always see numeric attributes ahead of string ones. Both null checks turn a
		// missing part into an empty contribution.
		List numeric = getScreenInfoForNumericData(screenID, map);
        if ( numeric == null ) numeric = new ArrayList();
		List tmpList = getScreenInfoForStringData(screenID, map);
        if ( tmpList != null ) numeric.addAll(tmpList);
		return numeric;
	}

    /**
     * Screen type 0 returns numeric plus string rows, type 1 returns numeric rows only, and any
     * other type returns an empty list without querying.
     */
    public static List getScreenAttributeInfo(long screenID, int screenType, Map map) throws Exception{
        if ( screenType == 0 ) return getScreenAttributeInfo(screenID, map);
        else if ( screenType == 1 ) {
            List numeric = getScreenInfoForNumericData(screenID, map);
            if ( numeric == null ) numeric = new ArrayList();
            return numeric;
        } else return new ArrayList();
    }
    /**
      * Get the collection time of a screen's attribute which are specific to a particular custom application type resource.
      * @param The screen id
    
    	 * @return Map 
      */
	public static Map getLatestCollectionTimes(long screenID) throws Exception {
		// Joins the resource-attribute mapper with the screen mapping to find every attribute on
		// the screen together with the resource it is collected for.
		String qry = "select RESOURCEID, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER, " +
				     "AM_CAM_SCREEN_ATTRIBUTE_MAPPING where AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID AND "+
					 " AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID = "+screenID;

		ResultSet resAttrMapRs = cp.executeQueryStmt(qry);

		Map atribIDAndResID = new HashMap();

		// Holds distinct attribute ids, so the latest time for an attribute is queried once even
		// when it is mapped to several resources.
		Set uniqueAttrIDs = new HashSet();
		try{
			while(resAttrMapRs.next()) {
				// Keys are the attribute ids as decimal strings. When one attribute maps to
				// several resources, the later row overwrites the earlier one under the same key.
				atribIDAndResID.put(String.valueOf(resAttrMapRs.getInt("ATTRIBUTEID")),String.valueOf(resAttrMapRs.getInt("RESOURCEID")));
				uniqueAttrIDs.add(String.valueOf(resAttrMapRs.getInt("ATTRIBUTEID")));
			}
		}
        finally {
			cp.closeResultSet(resAttrMapRs);
		}

		Map retMap = new HashMap();
		Map residTimeMap = new HashMap();

		Iterator itr = uniqueAttrIDs.iterator();
		while(itr.hasNext()) {
			String attid = ""+itr.next();
			int attType = 0;
			try {
				// The attribute's type is the first element of DBUtil.getAttributeDetails. If that
				// call or the parse fails, the stack trace is printed and attType stays 0, so the
				// numeric data table is queried.
				String[] attributeDetails = DBUtil.getAttributeDetails(attid);
				attType = Integer.parseInt(attributeDetails[0]);

				}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			// AM_ATTRIBUTES type 0 reads the numeric data table and type 3 reads the string data
			// table; addAttribute writes exactly these two values into AM_ATTRIBUTES.
			if (attType == 0) {
				qry = "select ATTRIBUTEID,MAX(COLLECTIONTIME) COLTIME from AM_CAM_NUMERIC_DATA where ATTRIBUTEID="+attid+" group by ATTRIBUTEID";
			}else if (attType == 3) {
				qry = "select ATTRIBUTEID,MAX(COLLECTIONTIME) COLTIME from AM_CAM_STRING_DATA where ATTRIBUTEID="+attid+" group by ATTRIBUTEID";
			}

			ResultSet colTimeRs = cp.executeQueryStmt(qry);
			try{
			while(colTimeRs.next()) {
				// MAX grouped by attribute gives one row per attribute holding its latest
				// collection time, read as a string. For example, attribute 42 with times 1000 and
				// 2000 stores "42" -> "2000".
				residTimeMap.put(colTimeRs.getString("ATTRIBUTEID"),colTimeRs.getString("COLTIME"));
			}
			}
			finally{
				cp.closeResultSet(colTimeRs);
			}
		}

		// Builds attribute id -> latest time string. An attribute with no collected data still
		// appears, mapped to null. The keys are decimal strings, matching the string ids that
		// getScreenInfoData looks up in its collectionTimes argument.
		Set keys = atribIDAndResID.keySet();
		Iterator itr2 = keys.iterator();
		Object tmpO = null;
		while(itr2.hasNext()) {
			tmpO = itr2.next();
			retMap.put(tmpO,residTimeMap.get(tmpO));
		}
        return retMap;
	}

    /**
      * Get the details of the ordered list of numeric custom attributes in a screen.
      * @param The screen id and collection time
    
    	 * @return List 
      */
    public static List getScreenInfoForNumericData(long screenID, Map collectionTimes) throws Exception {
       // false selects attributes of DC type 0 and the numeric data table.
       return getScreenInfoData(screenID, collectionTimes, false);
    }

    /**
      * Get the details of the ordered list of string custom attributes in a screen.
      * @param The screen id and collection time
    
    	 * @return List 
      */
    public static List getScreenInfoForStringData(long screenID, Map collectionTimes) throws Exception {
        // true selects attributes of DC type 1 and the string data table.
        return getScreenInfoData(screenID, collectionTimes, true);
    }

    /**
      * Get the details of the ordered list of custom attributes in a screen.
      * @param The screen id and collection time
    
    	 * @return List 
      */
    public static List getScreenInfoData(long screenID, Map collectionTimes, Boolean isStringData) throws Exception{
        // isStringData is a boxed Boolean and is unboxed at the if below, so passing null throws
        // NullPointerException.
        String attributeValQry = null;
        int camDCAttributeType = 0;
        // The DC attribute type filter and the value table are chosen together: string data means
        // type 1 with AM_CAM_STRING_DATA, otherwise type 0 with AM_CAM_NUMERIC_DATA.
        if ( isStringData ) {
            camDCAttributeType = 1;
            attributeValQry = "SELECT VALUE FROM AM_CAM_STRING_DATA where ATTRIBUTEID=? AND COLLECTIONTIME=?";
        } else {
            attributeValQry = "SELECT VALUE FROM AM_CAM_NUMERIC_DATA where ATTRIBUTEID=? AND COLLECTIONTIME=?";
        }
        // Each row is one attribute-resource pair with seven columns: attribute id, name, display
        // name, type, display type, screen id, resource id. Rows are ordered by group and then
        // resource, and an attribute mapped to two resources appears twice.
        String query="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,"+    /* No I18N */
            "AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE,"+    /* No I18N */
            "AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID,"+    /* No I18N */
            "AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID  from AM_CAM_SCREEN_ATTRIBUTE_MAPPING, AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_CAM_DC_GROUPS where  AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID  AND "+    /* No I18N */
            " AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID  and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID= "+screenID+" AND AM_CAM_DC_ATTRIBUTES.TYPE ="+camDCAttributeType+" ORDER BY AM_CAM_DC_GROUPS.GROUPID,AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID";    /* No I18N */

        List list = getRows(query);

        ResultSet rs = null;
        PreparedStatement ps = null;
        String attributeID = null;
        String maxColectionTime = null;
        // Index 0 because ATTRIBUTEID is the first selected column in the query above.
        int posOfAttributeID = 0;
		List<String> row = null;
        String value = null;
        for ( int i = 0 ; i < list.size() ; i++ ) {
            try {
                // Reset to a single space for every row, so a row whose id or time is missing
                // still receives a placeholder value column.
                value = " ";
                row = (List)list.get(i);
                attributeID = row.get(posOfAttributeID);
                maxColectionTime = (String) collectionTimes.get(attributeID);
                // The value lookup runs only when both the attribute id and its latest collection
                // time pass SecurityUtil.isValid. The time comes from the map argument, so an
                // attribute absent from that map keeps the placeholder.
                if ( SecurityUtil.isValid(attributeID) && SecurityUtil.isValid(maxColectionTime)) {
                    ps=cp.getPreparedStatement(attributeValQry);
                    // Both parameters are parsed with Long.valueOf; a non-numeric string throws,
                    // the row's exception is printed, and that row gets no value column.
                    ps.setLong(1,Long.valueOf(attributeID));
                    ps.setLong(2,Long.valueOf(maxColectionTime));
                    rs=cp.executeQuery(ps);
                    if(rs.next()) {    
                        value = rs.getString(1);
                    }
                }
                // Rows are changed in place: each gains an eighth entry, at index 7, holding the
                // latest value, and the same list object is returned.
                row.add(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cp.closeResultSetandPrepStmt(rs,ps);
            }
        }
        return list;
    }

    /**
      * Get the details of the ordered list of custom attributes in a screen.
      * @param The screen id
    
    	 * @return Map 
      */
    public static Map getCustomizedDataForScreenAdminActivity(long screenID) throws Exception{
        
        String oldqry="SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,ManagedObject.NAME,"+    /* No I18N */
                "ManagedObject.TYPE,AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID,AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID,AM_CAM_DC_GROUPS.GROUPNAME,"+    /* No I18N */
                "AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME "+
                "FROM  AM_CAM_SCREEN_ATTRIBUTE_MAPPING "+
                "join AM_CAM_DC_ATTRIBUTES  on AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID  = AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID "+
                "join AM_CAM_DC_GROUPS on AM_CAM_DC_ATTRIBUTES.GROUPID  = AM_CAM_DC_GROUPS.GROUPID "+
                "join AM_ManagedObject  on AM_CAM_DC_GROUPS.RESOURCEID  = AM_ManagedObject.RESOURCEID "+
                "join ManagedObject  on AM_ManagedObject.RESOURCENAME  = ManagedObject.NAME "+
                "LEFT OUTER JOIN AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID  = AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID "+
                "WHERE AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID  = "+screenID+" "+
                "AND(AM_CAM_DC_ATTRIBUTES.TYPE  = 0 OR\tAM_CAM_DC_ATTRIBUTES.TYPE  = 1 OR AM_CAM_DC_ATTRIBUTES.TYPE  = 2 OR AM_CAM_DC_ATTRIBUTES.TYPE  = 3) ORDER BY AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID";    /* No I18N */

        // Fetches attributes of DC types 0 to 3 on the screen with their resource and group. The
        // left outer join keeps attributes that are not table columns, whose TABLEATTRIBUTEID is
        // null, and the ORDER BY groups columns of the same table together.
        String qry="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.DISPLAYNAME, AM_ManagedObject.RESOURCENAME, "+    /* No I18N */
                "AM_ManagedObject.TYPE,AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID,AM_ManagedObject.DISPLAYNAME, "+    /* No I18N */
                "AM_ManagedObject.RESOURCEID,AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID,AM_CAM_DC_GROUPS.GROUPNAME,"+    /* No I18N */
                    "AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME from AM_CAM_SCREEN_ATTRIBUTE_MAPPING "+ /* No I18N */
                    "join AM_CAM_DC_ATTRIBUTES on (AM_CAM_DC_ATTRIBUTES.TYPE=0 or AM_CAM_DC_ATTRIBUTES.TYPE=1 or AM_CAM_DC_ATTRIBUTES.TYPE=2 or AM_CAM_DC_ATTRIBUTES.TYPE=3) "+ /* No I18N */
                    "and  AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID = AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID "+ /* No I18N */
                    "join AM_CAM_DC_GROUPS on AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID "+ /* No I18N */
                    "join AM_ManagedObject on AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID "+ /* No I18N */
                    "LEFT OUTER JOIN AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID "+ /* No I18N */
                    "where AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID ="+screenID+" ORDER BY AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID";  /* No I18N */
                    
        FormatUtil.printQueryChange("CAMServerDBUtil.java", oldqry, qry);
        
        
        List list = getRows(qry);

        // The result has three keys: completedata (rows of the query above), tabledata (types 4
        // and 5 by attribute id) and reportsdata (attribute ids with reports enabled).
        Map toReturn = new HashMap();
        toReturn.put("completedata",list);  /* No I18N */

        // Attributes of DC type 4 or 5 are fetched separately; the columns are attribute id,
        // display name, group name and type.
        qry = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.DISPLAYNAME, AM_CAM_DC_GROUPS.GROUPNAME,AM_CAM_DC_ATTRIBUTES.TYPE from "+    /* No I18N */
               "AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_GROUPS where AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID="    /* No I18N */
               +screenID+" AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID AND (AM_CAM_DC_ATTRIBUTES.TYPE=4 or AM_CAM_DC_ATTRIBUTES.TYPE=5)";    /* No I18N */
        ArrayList rows = getRows(qry);
        Map tableDataMap = new HashMap();
        for(int i = 0; i < rows.size(); i++) {
            ArrayList data = (ArrayList) rows.get(i);

            // The second column is the attribute's DISPLAYNAME, stored as tableName, and the third
            // is the GROUPNAME, stored as mBeanName. The stored array order is [group name,
            // display name, type]; for example the row ["12","Threads","pool","4"] gives "12" ->
            // {"pool","Threads","4"}.
            String attrID = ""+ data.get(0);
            String tableName = "" + data.get(1);
            String mBeanName = ""+ data.get(2);
            String type = "" + data.get(3);

            tableDataMap.put(attrID,new String[] {mBeanName,tableName,type});
        }

        toReturn.put("tabledata",tableDataMap);   /* No I18N */

        // A list of attribute id strings, taken from getReportsEnabledAttributes.
        toReturn.put("reportsdata",getReportsEnabledAttributes(screenID));   /* No I18N */

        return toReturn;
    }

    /**
      * Get the details of the mbean based screen data in an ordered list.
      * @param The screen id
    
    	 * @return Map 
      */
    public static Map getMBeanBasedScreenData(long screenID) throws Exception{
        // Attributes of DC type 0 or 1 on the screen, joined to their group and managed object,
        // ordered by group name.
        String qry = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_ManagedObject.DISPLAYNAME,AM_CAM_DC_GROUPS.GROUPNAME,"+    /* No I18N */
                     "AM_CAM_DC_ATTRIBUTES.TYPE from AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_DC_ATTRIBUTES,AM_CAM_DC_GROUPS,"+    /* No I18N */
                     "AM_ManagedObject where AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID ="+screenID+     /* No I18N */
                     " and  AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID = AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and"+    /* No I18N */
                     " AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID AND AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID"+    /* No I18N */
                     " AND (AM_CAM_DC_ATTRIBUTES.TYPE=1 OR AM_CAM_DC_ATTRIBUTES.TYPE=0) order by AM_CAM_DC_GROUPS.GROUPNAME";    /* No I18N */

        // Stays null when the screen has no matching attribute, so the caller then gets a null
        // attrIdVsMBeanName and an empty ordered list.
        Map toReturn = null;
        ArrayList list = new ArrayList();
        ResultSet res = null;
		try {
			res = cp.executeQueryStmt(qry);
			while(res.next()) {
				if(toReturn == null)
					toReturn = new HashMap();
				int attrId = res.getInt(1);
				res.getString(2);
				String mBeanName = res.getString(3);
				// The value stored under each attribute id is the group name from column 3.
				toReturn.put(""+attrId,mBeanName);
                // The list keeps the query's group-name order, which the HashMap does not, so
                // callers needing order iterate the list and look names up in the map.
                list.add(""+attrId);
			}
			res.close();
            Map map = new HashMap();
            map.put("attributeidsorderedlist", list);
            map.put("attrIdVsMBeanName", toReturn);
            return map;
		}
        finally {
			cp.closeResultSet(res);
		}
    }

    /**
      * Get the details of the ordered list of custom attributes in a screen for which the reports option is checked.
      * @param The screen id
    
    	 * @return List 
      */
    private static List getReportsEnabledAttributes(long screenID) throws Exception{
        // The inner join with AM_ArchiverCAMConfig keeps only attributes on the screen that have
        // an archiver configuration row.
        String qry = "select AM_ArchiverCAMConfig.ATTRIBUTEID from AM_CAM_SCREEN_ATTRIBUTE_MAPPING,"+    /* No I18N */
                     "AM_CAM_DC_ATTRIBUTES,AM_ArchiverCAMConfig where"+    /* No I18N */
                     " AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID="+screenID+     /* No I18N */
                     " and AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID"+    /* No I18N */
                     " and AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ArchiverCAMConfig.ATTRIBUTEID";    /* No I18N */

        List reportsEnabled = new ArrayList();
        ResultSet res = null;
		try {
			res = cp.executeQueryStmt(qry);
			while(res.next()) {
				reportsEnabled.add(""+res.getInt(1));
			}
		}
        finally {
			cp.closeResultSet(res);
		}
        return reportsEnabled;
    }

    /**
      * Get the list of numeric custom attributes in a screen, for which reports can be enabled.
      * @param The screen id
    
    	 * @return List 
      */
    public static List getReportsAllowedAttributes(long screenID) throws Exception{
        // Only DC type 0 attributes are returned, whether or not reports are already enabled for
        // them.
        String qry = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID from AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_DC_ATTRIBUTES "+    /* No I18N */
						"where AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID="+screenID+" and"+    /* No I18N */
						" AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID"+    /* No I18N */
						" and AM_CAM_DC_ATTRIBUTES.TYPE=0";    /* No I18N */

        List reportsAllowed = new ArrayList();
        ResultSet res = null;
		try {
			res = cp.executeQueryStmt(qry);
			while(res.next()) {
				reportsAllowed.add(""+res.getInt(1));
			}
        }
        finally {
			cp.closeResultSet(res);
		}
        return reportsAllowed;
    }

    /**
      * For the report menu custom category, get the details of the numeric custom attributes and whether their reports option is checked.
      * @return List 
      */
    public static List getAttributeDetailsForReportAdminActivity() throws Exception{
        
        String oldqry="select AM_ManagedObject.DISPLAYNAME camname, AM_CAM_SCREEN.SCREENNAME screenname, AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID"+    /* No I18N */
				" attribid, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME attribname, AM_CAM_DC_GROUPS.GROUPNAME mBeanName, AM_ArchiverCAMConfig.ATTRIBUTEID reportsenabled,"+    /* No I18N */
				"AM_CAM_DC_ATTRIBUTES.DISPLAYNAME dispname from AM_ManagedObject,AM_CAM_SCREEN,"+    /* No I18N */
				"AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_DC_ATTRIBUTES,AM_CAM_DC_GROUPS left outer join AM_ArchiverCAMConfig "+    /* No I18N */
				"on AM_ArchiverCAMConfig.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID where "+    /* No I18N */
				"AM_ManagedObject.RESOURCEID=AM_CAM_SCREEN.CAMID and AM_CAM_SCREEN.SCREENID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID "+    /* No I18N */
				"and AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID "+    /* No I18N */
				"and AM_CAM_DC_ATTRIBUTES.TYPE=0 and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID GROUP BY AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID";    /* No I18N */
                
                
       // Lists every numeric (DC type 0) attribute on every screen with its monitor, screen and
       // group. The left outer join leaves reportsenabled null for attributes without an archiver
       // row, and the GROUP BY covers every selected column, so duplicate combinations collapse to
       // one row.
       String qry="select AM_CAM_SCREEN.CAMID camid,AM_ManagedObject.DISPLAYNAME camname, AM_CAM_SCREEN.SCREENNAME screenname, AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID"+    /* No I18N */
				" attribid, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME attribname, AM_CAM_DC_GROUPS.GROUPNAME mBeanName, AM_ArchiverCAMConfig.ATTRIBUTEID reportsenabled,"+    /* No I18N */
				"AM_CAM_DC_ATTRIBUTES.DISPLAYNAME dispname from AM_ManagedObject join"+/* No I18N */
				" AM_CAM_SCREEN on AM_ManagedObject.RESOURCEID=AM_CAM_SCREEN.CAMID join AM_CAM_SCREEN_ATTRIBUTE_MAPPING"+/* No I18N */
				" on AM_CAM_SCREEN.SCREENID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID"+  /* No I18N */  
				" join AM_CAM_DC_ATTRIBUTES "+/* No I18N */
				" on  AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID"+/* No I18N */
				" join AM_CAM_DC_GROUPS on  AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID"+/* No I18N */
				" left outer join AM_ArchiverCAMConfig "+	/* No I18N */
				"on AM_ArchiverCAMConfig.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID "+	/* No I18N */
				"where AM_CAM_DC_ATTRIBUTES.TYPE=0 GROUP BY AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID"+/* No I18N */
				", AM_ManagedObject.DISPLAYNAME "+/* No I18N */
				" ,AM_CAM_SCREEN.SCREENNAME"+/* No I18N */
				",AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME "+/* No I18N */
				",AM_CAM_DC_GROUPS.GROUPNAME"+/* No I18N */
				",AM_ArchiverCAMConfig.ATTRIBUTEID"+   /* No I18N */
				",AM_CAM_DC_ATTRIBUTES.DISPLAYNAME" + /* No I18N */  
				",AM_CAM_SCREEN.CAMID";   /* No I18N */
				
				
			
        FormatUtil.printQueryChange("CAMServerDBUtil.java", oldqry, qry);
        
        List list = new ArrayList();
        ResultSet res = null;
		try {
			res = cp.executeQueryStmt(qry);
			while(res.next()) {
				// Row order is: attribute id, attribute name, monitor name, screen name, group
				// name, reports flag, display name, monitor id (a Long).
				List reportsAllowed = new ArrayList();
				reportsAllowed.add(""+res.getInt("attribid"));
				reportsAllowed.add(res.getString("attribname"));
				reportsAllowed.add(res.getString("camname"));
				reportsAllowed.add(res.getString("screenname"));
				reportsAllowed.add(res.getString("mBeanName"));
				// getInt returns 0 for SQL NULL, so an attribute without reports shows "0" and an
				// enabled one shows its own attribute id.
				reportsAllowed.add(""+res.getInt("reportsenabled"));
				reportsAllowed.add(res.getString("dispname"));
                reportsAllowed.add(res.getLong("camid"));
                list.add(reportsAllowed);
			}
        }
        finally {
			cp.closeResultSet(res);
		}
        return list;
    }

    /**
      * Get the list of custom attributes in a given custom screen.
      * @param The screen id
    
    	 * @return List 
      */
    public static List getAttributesForScreen(long screenID) throws Exception{
        // The aliases fix the column names that getRowsMap uses as keys in each row map.
        String qry = "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME" +   /* No I18N */
				" FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING"+     /* No I18N */
				" WHERE   AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID" +    /* No I18N */
				" AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID="+screenID;  /* No I18N */

        List list= getRowsMap(qry);
        return list;
    }
	
    /**
      * Get the resource type for a DC provider client type.
      * @param The client type like WLS_7_0, WLS_6_1 etc
    
    	 * @return String 
      */
    public static String getCorrespResourceType (String clientType)
    {
    	
    	// Returns null for any client type not loaded by the static block.
    	return (String) resourceTypeMap.get(clientType);
    		
    }
    	
    /**
      * Add a SNMP type custom attribute into a screen of a custom application type resource.
      * @param The given custom application type id, screen id, resource id, oid(attribute), display name, resource type, hostname, port, client type & resource name
    
    	 * @return True 
      */	
	public static boolean addSnmpAttributes(int camID, int screenID, int resourceID, String oid,
										 String displayName, int aType, String hostName,
										 int port, String clientType, String resourceName) throws Exception
	{


    	// Flow: one group per resource, then the attribute (standalone, display type 0, resource
    	// type SNMP), then the screen mapping, and finally the parent-child link between monitor
    	// and resource.
    	getCorrespResourceType(clientType);
    	
    	// The group name is the resource id in decimal, so every OID added for one resource shares
    	// a group; resource 10001 gives group "10001".
    	int groupID=addGroup(String.valueOf(resourceID),resourceID);
    	// With table id -1, addAttribute first looks for an attribute with the same name in the
    	// same group. Adding an OID that already exists returns the existing id after its display
    	// name is updated.
    	int attributeID=addAttribute(-1, camID, oid, aType, 0, groupID, resourceID,"SNMP",displayName,displayName);
        
		mapScreenAndAttribute(screenID,attributeID);
		// Links the monitor as the parent of the resource, but only when no such mapping exists
		// yet.
		checkAndAddDepencecy(camID,resourceID);

    	return true;
    	
    	
	}
			
    /**
      * Add SAP-CCMS type custom attribute into a screen.
      * @param The screen id, attribute name, attribute type & group name
    
    	 * @return True 
      */
	public static boolean addCCMSAttributes(int resourceID, int screenID, String aName, int aType, String groupName) throws Exception{
		
    	// The group is looked up or created under the given name for this resource.
    	int groupID=addGroup(groupName,resourceID);
    	// resourceID is passed as both monitor id and resource id, so addAttribute takes the
    	// health id from getHealthAttributeID for this resource type instead of the fixed default.
    	int attributeID=addAttribute(-1, resourceID, aName, aType, 0, groupID, resourceID,"SAP-CCMS",aName,aName);
		mapScreenAndAttribute(screenID,attributeID);
    	return true;
	}

    public static void checkAndAddDepencecy(int camID,int resourceID) throws Exception
    {
        // A parent-child row is inserted through DBUtil.insertParentChildMapper only when the
        // existence query returns no row, so repeated calls add at most one link.
        String existsQry="select RELATIONSHIPID from  AM_PARENTCHILDMAPPER where PARENTID="+camID+" AND CHILDID="+resourceID;  /* No I18N */
        ResultSet rs = null;
		try {
			rs = cp.executeQueryStmt(existsQry);
			if(!rs.next()) {
				DBUtil.insertParentChildMapper(camID,resourceID);
			}
		}
        finally {
			cp.closeResultSet(rs);
		}
    }

    /**
     * A null module name makes the insert below leave out the MODULENAME column.
     */
    public static int addGroup(String groupName,int resourceID) throws Exception {
        return addGroup(groupName,resourceID,null);
    }
    /**
      * Add a group into the custom group table.
    
    	 * @return Group ID
      */
    public static int addGroup(String groupName,int resourceID,String moduleName) throws Exception
    {

        // Groups are unique by name within a resource. On MySQL the BINARY keyword makes the name
        // comparison case-sensitive; other databases use their default comparison.
        String qry="select GROUPID, resourceID from  AM_CAM_DC_GROUPS where GROUPNAME=? and RESOURCEID=?";  /* No I18N */
        if(DBQueryUtil.getDBType().equals("mysql")){
           qry = "select GROUPID, resourceID from  AM_CAM_DC_GROUPS where binary GROUPNAME=? and RESOURCEID=?"; /* No I18N */
        }
        PreparedStatement pss = null;
        PreparedStatement ps = null;
        ResultSet rsAtt = null;
		try {
			pss = cp.getConnection().prepareStatement(qry);
			// The name is HTML-entity decoded with Translate.decode for both the lookup and the
			// insert, so stored names are always in decoded form and the two steps compare like
			// with like.
			pss.setString(1,Translate.decode(groupName));
			pss.setInt(2,resourceID);
			try{
				rsAtt = pss.executeQuery();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// -1 marks "not found"; a found group id is returned at once without inserting.
			int id=-1;
			if(rsAtt.next()) {
				id=rsAtt.getInt("GROUPID");
			}
			if(id!=-1) {
				return id;
			}
            else {
                // The new GROUPID is the table maximum plus one, from getUniqueID.
                id = getUniqueID("AM_CAM_DC_GROUPS","GROUPID");  /* No I18N */
                String camQry = "";
                // The four-column insert is used only for a non-empty module name; otherwise the
                // three-column form leaves MODULENAME to the table default.
                if(moduleName != null && moduleName.length() > 0){      /* No I18N */
                    camQry = "insert into AM_CAM_DC_GROUPS (GROUPID,GROUPNAME,RESOURCEID,MODULENAME) values (?,?,?,?)";  /* No I18N */
                }
                else{
                    camQry = "insert into AM_CAM_DC_GROUPS (GROUPID,GROUPNAME,RESOURCEID) values (?,?,?)";  /* No I18N */
                }
                ps = cp.getConnection().prepareStatement(camQry);
                ps.setInt(1,id);
                ps.setString(2,Translate.decode(groupName));
                ps.setInt(3,resourceID);
                if(moduleName != null && moduleName.length() > 0){      /* No I18N */
                     ps.setString(4,moduleName);
                }
                ps.execute();
                return id;
            }
		}
		finally {
			// Both statements come from cp.getConnection() and are closed here on every path,
			// including the early return when the group already exists.
			cp.closeResultSetandPrepStmt(rsAtt,pss);
            cp.closePreparedStatement(ps);
		}
    }

    /**
      * Add a custom attribute into the custom attribute table.
    
    	 * @return int
      */
	public static int addAttribute(int tableid,int camID, String aName, int aType, int disptype, int groupID, int resourceID, String resourceType,
								   String aDisplayName,String newName) throws Exception	{
                                       
        // Delegates with access -1 as the default value for the last attribute column.
        return addAttribute(tableid,camID,aName,aType,disptype,groupID,resourceID,resourceType,aDisplayName,newName,-1);
    }

    
    /**
     * Returns the attribute id. An existing attribute, matched by name and group (and by table
     * when tableid is not -1), is updated and returned; otherwise a new id is created and rows are
     * written to AM_ATTRIBUTES, AM_ATTRIBUTES_EXT, AM_CAM_DC_ATTRIBUTES, the resource mapper and,
     * for types 0 to 3, the health mappings, before the attribute cache is refreshed.
     */
    public static int addAttribute(int tableid,int camID, String aName, int aType, int disptype, int groupID, int resourceID, String resourceType,
								   String aDisplayName,String newName,int access) throws Exception{
		String existsQry = "";
		AMLog.debug("CAMServerDBUtil : addAttribute : aName::"+aName+"      tableid::"+tableid);
		int id=-1;
        ResultSet rs = null;
		PreparedStatement ps = null;
        try {
            // tableid -1 means a standalone attribute matched only by name and group. Any other
            // tableid also requires the attribute to be a column of that table attribute through
            // AM_CAM_TABLE_COLUMN_MAPPER.
            if(tableid == -1) {
                existsQry="select ATTRIBUTEID from  AM_CAM_DC_ATTRIBUTES where ATTRIBUTENAME= ? and GROUPID= ?";  /* No I18N */
                if(DBQueryUtil.getDBType().equals("mysql")){
                    existsQry="select ATTRIBUTEID from  AM_CAM_DC_ATTRIBUTES where binary ATTRIBUTENAME= ? and GROUPID= ?"; /* No I18N */
                }
                ps=cp.getPreparedStatement(existsQry);
                ps.setString(1,aName);
                ps.setInt(2,groupID);
            } else {
                existsQry="select ATTRIBUTEID from  AM_CAM_DC_ATTRIBUTES a,AM_CAM_TABLE_COLUMN_MAPPER map where a.ATTRIBUTENAME= ? and a.GROUPID= ? and map.COLUMNATTRIBUTEID=a.ATTRIBUTEID and map.TABLEATTRIBUTEID= ?";  /* No I18N */
                if(DBQueryUtil.getDBType().equals("mysql")){
                    existsQry="select ATTRIBUTEID from  AM_CAM_DC_ATTRIBUTES a,AM_CAM_TABLE_COLUMN_MAPPER map where binary a.ATTRIBUTENAME= ? and a.GROUPID= ? and map.COLUMNATTRIBUTEID=a.ATTRIBUTEID and map.TABLEATTRIBUTEID= ? "; /* No I18N */
                }
                ps=cp.getPreparedStatement(existsQry);
                ps.setString(1,aName);
                ps.setInt(2,groupID);
                ps.setInt(3,tableid);
            }
			rs = ps.executeQuery();
			if(rs.next()) {
				id=rs.getInt("ATTRIBUTEID");
			}
		}
        catch(Exception ex){
			ex.printStackTrace();
		}
        finally{
			cp.closeResultSetandPrepStmt(rs,ps);
		}
		AMLog.debug("CAMServerDBUtil : addAttribute : aName::"+aName+"      id::"+id);
        if(id != -1){
            //If the display type of an existing attribute changes, delete its collected data, alerts and events.
            int dtype = 2;
             String selectquery="select DISPLAYTYPE from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID="+id; /* No I18N */
                ResultSet rssel = null;
                try{
                    rssel=cp.executeQueryStmt(selectquery);
                    if(rssel.next()){
                        dtype=rssel.getInt("DISPLAYTYPE"); /* No I18N */
                    }
                    rssel.close();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                finally{
                    cp.closeResultSet(rssel);
                }
                if(dtype != disptype){
                    Statement stmt = null;
                    // Alerts and events for the attribute use the entity key
                    // resourceID_attributeID, for example 10001_42.
                    String entity = resourceID + "_" + id; /* No I18N */
                    try{
                        // The four deletes run as one batch. A failure is printed, and the event
                        // cache entry is removed afterwards in either case.
                        stmt = cp.getConnection().createStatement();
                        stmt.addBatch("Delete from AM_CAM_NUMERIC_DATA where ATTRIBUTEID="+id); /* No I18N */
                        stmt.addBatch("Delete from AM_CAM_STRING_DATA where ATTRIBUTEID="+id); /* No I18N */
                        stmt.addBatch("delete from Alert where ENTITY='"+entity+"'"); /* No I18N */
                        stmt.addBatch("delete from Event where ENTITY='"+entity+"'"); /* No I18N */
                        stmt.executeBatch();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    finally{
                        if(stmt != null)
                            stmt.close();
                    }
                    FaultUtil.deleteEventFromCache(entity);
                }
            // Only the exact empty string skips the renaming; the existing id is returned either
            // way.
            if(!"".equals(newName)){   /* No I18N */
                PreparedStatement ps1 = null;
                String updatequery = "";
                try {
                    // Sets the new display type and display name on AM_CAM_DC_ATTRIBUTES, then
                    // copies the display name to AM_ATTRIBUTES. Each update is tried separately,
                    // so one failing does not stop the other.
                    updatequery = "update AM_CAM_DC_ATTRIBUTES set DISPLAYTYPE= ?,DISPLAYNAME= ? where ATTRIBUTEID= ?";  /* No I18N */
                    ps1=cp.getPreparedStatement(updatequery);
                    ps1.setInt(1,disptype);
                    ps1.setString(2,newName);
                    ps1.setInt(3,id);
                    ps1.executeUpdate();
                } catch(Exception ex){
			ex.printStackTrace();
		}
        finally   {
			cp.closePreparedStatement(ps1);
		}
                try {
                    String updateQuery = "update AM_ATTRIBUTES set DISPLAYNAME= ? where ATTRIBUTEID= ?";  /* No I18N */
                    ps1 = cp.getPreparedStatement(updateQuery);
                    ps1.setString(1, newName);
                    ps1.setInt(2, id);
                    ps1.executeUpdate();
                }catch(Exception ex){
			ex.printStackTrace();
		}
        finally   {
			cp.closePreparedStatement(ps1);
		}
            }
            	return id;
        }
		// A new id is taken from AM_ATTRIBUTES and reused as the key in AM_ATTRIBUTES_EXT,
		// AM_CAM_DC_ATTRIBUTES, the resource mapper and the health mappings, keeping one id across
		// all of them.
		id=getUniqueID("AM_ATTRIBUTES","ATTRIBUTEID");       /* No I18N */

		String am_attribs_type;
		am_attribs_type = "3";
		// DC types 0 and 3 are stored in AM_ATTRIBUTES as type 0 and every other DC type as 3; for
		// example DC type 1 becomes 3.
		if (aType == 0 || aType == 3)
			am_attribs_type = "0";

        try {
            // Positional six-column insert whose last column is always an empty string.
            String insertQry = "insert into AM_ATTRIBUTES values (?, ?, ?, ?, ?, '')";  /* No I18N */
		PreparedStatement ps2 = null;
		try   {
			ps2 = cp.getPreparedStatement(insertQry);
			ps2.setInt(1, id);
			ps2.setString(2, resourceType);
			ps2.setString(3, aName);
			ps2.setInt(4, Integer.parseInt(am_attribs_type));
			ps2.setString(5, aDisplayName);
			ps2.executeUpdate();
		}catch(Exception ex)    {
			ex.printStackTrace();
		}
        finally   {
			cp.closePreparedStatement(ps2);
		}

        String ccmsDatatable = "";
        // For the resource type passed by addCCMSAttributes, the extension row points at the
        // numeric or string data table chosen by the mapped type. Every other type points at
        // AM_CAM_DC_ATTRIBUTES with the RESID column.
        if("SAP-CCMS".equals(resourceType)){    /* No I18N */
            ccmsDatatable = "0".equals(am_attribs_type) ? "AM_CAM_NUMERIC_DATA" : "AM_CAM_STRING_DATA";
            insertQry = "INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS) VALUES ("+id+",'"+ccmsDatatable+"','-1','ATTRIBUTEID','VALUE','COLLECTIONTIME',1,'',0,0,'AM_MinMaxAvgData',NULL,NULL)";  /* No I18N */
        } else{
            insertQry = "INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS) VALUES ("+id+",'AM_CAM_DC_ATTRIBUTES','RESID','-1','ATTRIBUTENAME','COLLECTIONTIME',1,'',0,0,'AM_MinMaxAvgData',NULL,NULL)"; /* No I18N */
        }
		// This update, and the ones below that use executeUpdateStmt, have no inner catch. A
		// failure jumps to the outer catch, skipping the remaining inserts and the cache update,
		// and the new id is still returned.
		cp.executeUpdateStmt(insertQry);

            // Nine columns, two of them fixed literals, with access as the last value.
            insertQry = "insert into AM_CAM_DC_ATTRIBUTES values (?, ?, ?, ?, ?, ?,'text',1, ?)";  /* No I18N */
		try   {
			ps2 = cp.getPreparedStatement(insertQry);
			ps2.setInt(1, id);
			ps2.setString(2, aName);
			ps2.setString(3, aDisplayName);
			ps2.setInt(4, aType);
			ps2.setInt(5, groupID);
			ps2.setInt(6, disptype);
            ps2.setInt(7,access);
			ps2.executeUpdate();
		}catch(Exception ex){
			ex.printStackTrace();
		}
        finally   {
			cp.closePreparedStatement(ps2);
		}

            // Links the attribute to its resource; getScreenInfoData, getLatestCollectionTimes and
            // the delete methods all find attributes through this mapper.
            insertQry = "insert into AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER values (" + resourceID + "," + id + ")";  /* No I18N */
		cp.executeUpdateStmt(insertQry);

		// A child resource's attribute hangs under the fixed default 2501. Only when the attribute
		// belongs to the monitor itself is the health id looked up by resource type; a null lookup
		// makes Integer.parseInt throw, which ends in the outer catch.
		String healthID = "2501";
		if (camID == resourceID) {
			healthID = getHealthAttributeID(resourceType);
		}


        	// Types 0 to 3 get a mapping row (monitor, health id, resource, attribute), and the
        	// dependency row is written for every resource type except the one used by
        	// addCCMSAttributes.
        	if((aType==0) || (aType==1) || (aType==2) || (aType==3))		{
                insertQry= "insert into AM_RCAMAPPER values ("+camID+","+Integer.parseInt(healthID)+","+resourceID+","+id+")";   /* No I18N */           
        		
			cp.executeUpdateStmt(insertQry);
			
			if (!resourceType.equals("SAP-CCMS")) { /* No I18N */
                insertQry= "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+Integer.parseInt(healthID)+","+id+")";    /* No I18N */                
				cp.executeUpdateStmt(insertQry);
			}
	}
            AttributesGlobalCache.updateAttributesDetailsinCache(id, false);
        } catch(Exception ee) {
		ee.printStackTrace();
        }
		return id;
	}
			
    /**
      * Map the selected custom attribute with the selected screen.
      * @param The screen id and attribute id
    
    	 * @return True 
      */
	public static boolean mapScreenAndAttribute(int screenID, int attributeID) throws Exception{
        ResultSet r = null;
        try {
            // The existence check keeps the mapping free of duplicates. The method returns true
            // whether or not a row was inserted, and also when the lookup or insert fails and is
            // printed.
            String existsQuery="select ATTRIBUTEID from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where SCREENID="+screenID+" and ATTRIBUTEID="+attributeID;  /* No I18N */
            r=cp.executeQueryStmt(existsQuery);
            if(!r.next()) {
                String insertQry= "insert into AM_CAM_SCREEN_ATTRIBUTE_MAPPING values ("+ screenID + "," + attributeID + ")";   /* No I18N */           
	       cp.executeUpdateStmt(insertQry); 
            }
        }catch(Exception sq) {
            sq.printStackTrace();
            return true;
        }finally {
            cp.closeResultSet(r);
        }
		return true;
	}

		
    /**
      * Get the unique id for each table present in the custom application type.
      * @param Table name and column name
    
    	 * @return id 
      */
	public static int getUniqueID(String tableName,String columnName) throws Exception {
		// Table and column names are concatenated into the SQL; callers in this class pass fixed
		// names.
		String maxCount="select max("+columnName+") "+columnName+" from "+tableName;  /* No I18N */
        ResultSet rs = null;
		try {
			rs = cp.executeQueryStmt(maxCount);
			int id=-1;
			while(rs.next()) {
				id = rs.getInt(columnName);
			}
			rs.close();
			// MAX always yields one row. An empty table gives NULL, read as 0 by getInt, so the
			// first id is 1; a maximum of 57 gives 58.
			id++;
			return id;
		}
        finally {
			cp.closeResultSet(rs);
		}
	}

    /**
      * Method for checking whether the given value in the given table with the column exists or not
      * @param Table name, column name, value, boolean flag for whether the value checking is for a number or not
    
    	 * @return exists
      */
    public static boolean ifExists(String tableName, String columnName, String value, boolean isNumericColumn) throws Exception{
        // Only the value is bound as a parameter; table and column names are placed into the SQL
        // text.
        String existsQry = "select " + columnName + " from " + tableName + " where " + columnName + " = ?";//No I18N
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean exists = false;
        try{
            ps=cp.getPreparedStatement(existsQry);
            if(isNumericColumn){
                // For numeric columns the value is parsed with Long.parseLong. A non-numeric
                // string throws, and the exception is printed and then rethrown to the caller.
                ps.setLong(1,Long.parseLong(value));
            }else{
                ps.setString(1,value);
            }
            rs = ps.executeQuery();
            if(rs.next()) {
                exists = true;
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            throw ex;
        }
        finally{
            cp.closeResultSetandPrepStmt(rs,ps);
        }
        return exists;
    }

    /**
      * For custom application type resource, add a new child managed object
    
    	 * @return True 
      */
	public static boolean addMO(String ifcName, int port,String formedResourceName, 
							 String resourceType, String clientType,
							 String displayResourceName, String desc) throws Exception
	{


    	// Builds an InetService managed object for the resource, with polling state and properties
    	// set here, and passes it to TopoAPI.addObject. The method returns true whenever no
    	// exception is thrown.
    	TopoAPI topo=(TopoAPI) NmsUtil.getAPI("TopoAPI");  /* No I18N */
    	InetService mo=new InetService();
    	mo.setName(formedResourceName);
    	mo.setManaged(true);
    	mo.setStatus(5);
    	mo.setFailureThreshold(1);
    	mo.setFailureCount( 0);
    	mo.setStatusChangeTime(System.currentTimeMillis());
    	mo.setStatusUpdateTime(System.currentTimeMillis());
    	mo.setTester ("usertest");  /* No I18N */
    	mo.setUClass ("com.adventnet.nms.applnfw.statuspoll.server.ApplicationStatusPoller"); /* No I18N */
    	mo.setStatusPollEnabled ( false );
    	mo.setIsContainer ( false );
    	mo.setIsGroup ( false );
    	mo.setClassname ("InetService" ); /* No I18N */

		
		Properties moProps=new Properties();
		// interfaceName, targetName and targetAddress all take the interface name, and protocol
		// and protocolVersion both take the client type.
		moProps.setProperty("interfaceName",ifcName);     /* No I18N */
		moProps.setProperty("targetName",ifcName);   /* No I18N */ 
		moProps.setProperty("targetAddress",ifcName);   /* No I18N */
		moProps.setProperty("displayName",displayResourceName);   /* No I18N */
		moProps.setProperty("type",resourceType);    /* No I18N */
		moProps.setProperty("protocol",clientType);  /* No I18N */
		moProps.setProperty("protocolVersion",clientType); /* No I18N */
		moProps.setProperty("pollInterval","10");   /* No I18N */
		mo.setPortNo(port);
		mo.setProperties(moProps);

    	topo.addObject(mo);
    	return true;
    	
    	
	}
    	

	public static List getMOsConfigInfoForDC()
	{
		// Gathers polling configuration in up to three passes. The first takes resources of four
		// application-server types that have at least one mapped custom attribute; DISTINCT
		// removes the repeats the join produces for each attribute.
		String selectJobsQry="SELECT DISTINCT AMMO.RESOURCEID RESOURCEID ,AMMO.TYPE as TYPE, MO.POLLINTERVAL POLLINTERVAL, INET.PROTOCOLVERSION PROTOCOLVERSION" +  /* No I18N */
			    " FROM AM_ManagedObject AMMO, ManagedObject MO,InetService INET,  AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER" +   /* No I18N */
    			" where AMMO.RESOURCENAME=MO.NAME and INET.NAME= AMMO.RESOURCENAME and (AMMO.TYPE='WEBLOGIC-server' " +   /* No I18N */
    			" OR AMMO.TYPE='WEBLOGIC-Integration' OR AMMO.TYPE='JBOSS-server' OR AMMO.TYPE='WebSphere-server') " + /* No I18N */
    			" AND AMMO.RESOURCEID = AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID";/* No I18N */    			

		List	firstList = getMOsConfigInfoForDC(selectJobsQry);

		// The second pass takes three other types without requiring any mapped attribute.
		selectJobsQry="SELECT DISTINCT AMMO.RESOURCEID RESOURCEID ,AMMO.TYPE as TYPE, MO.POLLINTERVAL POLLINTERVAL, INET.PROTOCOLVERSION PROTOCOLVERSION" +/* No I18N */
    			" FROM AM_ManagedObject AMMO, ManagedObject MO,InetService INET " + /* No I18N */
    			" where AMMO.RESOURCENAME=MO.NAME and INET.NAME= AMMO.RESOURCENAME" + /* No I18N */
    			" and (AMMO.TYPE='RMI'  OR AMMO.TYPE='SNMP' OR AMMO.TYPE='JMX1.2-MX4J-RMI' )";  /* No I18N */
	
		List	secondList = getMOsConfigInfoForDC(selectJobsQry);


		firstList.addAll(secondList);

        // The third pass runs only when DBUtil.getBaseId does not return "-1". It reads poll
        // interval and version from AM_ScriptArgs and the AM_ARGS_ table whose name ends with that
        // base id.
        String baseID = DBUtil.getBaseId("JBOSS-server");
        if(!baseID.equals("-1")){
        String selectJbossCamQuery = "SELECT DISTINCT AMMO.RESOURCEID RESOURCEID ,AMMO.TYPE as TYPE, scriptargs.POLLINTERVAL POLLINTERVAL, args.VERSION PROTOCOLVERSION" +  /* No I18N */
			    " FROM AM_ManagedObject AMMO, AM_ScriptArgs scriptargs,AM_ARGS_"+baseID+" args, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER" +   /* No I18N */
    			" where AMMO.RESOURCEID=scriptargs.RESOURCEID and args.RESOURCEID= AMMO.RESOURCEID and (AMMO.TYPE='JBOSS-server') " +   /* No I18N */
    			" AND AMMO.RESOURCEID = AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID";/* No I18N  */  
        firstList.addAll(getMOsConfigInfoForDC(selectJbossCamQuery));                    
        }

		// Each row is [Integer resource id, String type, Integer poll interval, Object protocol
		// version], built by the private helper below.
		return firstList;

	}
	

    public static List getMOConfigInfoForDC(int resourceID) {

	    	List list = new ArrayList();
		// Same row shape for one resource, with no type filter and no requirement for mapped
		// attributes.
		String selectJobsQry="SELECT AMMO.RESOURCEID RESOURCEID ,AMMO.TYPE as TYPE, MO.POLLINTERVAL POLLINTERVAL, INET.PROTOCOLVERSION PROTOCOLVERSION" +  /* No I18N */
		    " FROM AM_ManagedObject AMMO, ManagedObject MO,InetService INET" +/* No I18N */
			" where AMMO.RESOURCENAME=MO.NAME and INET.NAME= AMMO.RESOURCENAME and AMMO.RESOURCEID="+resourceID;/* No I18N */
		
		return getMOsConfigInfoForDC(selectJobsQry);
	}
	
	public static List getCAsConfigInfoForDC()
	{	
		// Custom applications get a constant poll interval of 30 and the literal NA as protocol
		// version, so they share the row shape of the other resources.
		String qry = "SELECT RESOURCEID, TYPE, 30 POLLINTERVAL, 'NA' PROTOCOLVERSION FROM AM_ManagedObject where TYPE = 'Custom-Application'";  /* No I18N */
		return getMOsConfigInfoForDC(qry);

	}

	
	private static List getMOsConfigInfoForDC(String selectJobsQry)
	{

		ResultSet rs=null;
		List list = new ArrayList();
		// Failures are printed rather than thrown, so callers receive the rows read so far,
		// possibly none.
		try
		{
			rs=cp.executeQueryStmt(selectJobsQry);
			List row = null;
			while(rs.next())
			{
				row = new ArrayList();
				row.add(Integer.valueOf(rs.getInt("RESOURCEID")));   /* No I18N */
				row.add(rs.getString("TYPE"));   /* No I18N */
				row.add(Integer.valueOf(rs.getInt("POLLINTERVAL"))); /* No I18N */
				row.add(rs.getObject("PROTOCOLVERSION")); /* No I18N */
				list.add(row);
			}

			
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
        finally    {
            try {
				if (rs != null) {
                    // The statement is closed through the result set, and only when one was
                    // obtained.
                    cp.closeStatement(rs);
                }
            }
            catch (Exception rsexc) {
                rsexc.printStackTrace();
            }
        }
		return list;
	}

	public static int getPollIntervalFromCollectData(int resourceID) {
		// Defaults to 300 when the resource has no CollectData row or the query fails; if several
		// rows match, the last one read wins.
		int pollInterval = 300;
		String pollIntervalQry = "SELECT AMMO.RESOURCEID RESOURCEID , CO.POLLINTERVAL POLLINTERVAL" +   /* No I18N */
			" FROM AM_ManagedObject AMMO, CollectData CO" +  /* No I18N */
			" where AMMO.RESOURCENAME=CO.RESOURCENAME and AMMO.RESOURCEID="+resourceID; /* No I18N */
		ResultSet rs = null;
		try
		{
			rs=cp.executeQueryStmt(pollIntervalQry);
			while(rs.next()) {
				pollInterval = rs.getInt("POLLINTERVAL"); /* No I18N */
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}	
        finally {
			cp.closeResultSet(rs);
		}
		return pollInterval;
		
	}

	public static int getPollIntervalForMO(int resourceID) {
		// Same default and last-row rule as getPollIntervalFromCollectData, but reading the
		// ManagedObject table.
		int pollInterval = 300;
		String pollIntervalQry = "SELECT AMMO.RESOURCEID RESOURCEID , MO.POLLINTERVAL POLLINTERVAL" +   /* No I18N */
			" FROM AM_ManagedObject AMMO, ManagedObject MO" +  /* No I18N */
			" where AMMO.RESOURCENAME=MO.NAME and AMMO.RESOURCEID="+resourceID; /* No I18N */
		ResultSet rs = null;
		try
		{
			rs=cp.executeQueryStmt(pollIntervalQry);
			while(rs.next()) {
				pollInterval = rs.getInt("POLLINTERVAL");	/* No I18N */
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}	
        finally {
			cp.closeResultSet(rs);
		}
		return pollInterval;
		
	}

    public static Map getAMMOInfoFromAMMO(int resourceID) throws  Exception
    {
        // The left join keeps resources that have no configuration row; those rows then lack
        // USERNAME and PASSWORD keys, because getRowsMap drops null values. PASSWORD is wrapped in
        // the expression from DBQueryUtil.decodeBytes. If no resource matches, get(0) throws
        // IndexOutOfBoundsException.
        String qry = "SELECT AM_ManagedObject.RESOURCEID, RESOURCENAME, TYPE,USERNAME,"+
				DBQueryUtil.decodeBytes("PASSWORD")+"  as PASSWORD from AM_ManagedObject left join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID where AM_ManagedObject.RESOURCEID="+resourceID; /* No I18N */
        List list= getRowsMap(qry);
        return (Map)list.get(0);
    }

	/**
	 * Every column is read with getString whatever its SQL type, so numbers come back as text and
	 * SQL NULL as null. On any error the rows gathered so far are returned. If the query itself
	 * fails, set stays null and the close in finally throws a NullPointerException, which is
	 * caught and printed.
	 */
	public static ArrayList getRows(String query) 
	{
		
	    ResultSet set = null;
	    ArrayList v=new ArrayList();
		try {
            set = cp.executeQueryStmt(query);
			ResultSetMetaData metadata=set.getMetaData();
	        int columncount=metadata.getColumnCount();
            while (set.next())
            {
	            ArrayList row = new ArrayList(columncount);
                for (int i = 1; i <= columncount; i++) 
				{
					String name=set.getString(i);					
                    row.add(name);
                }
                v.add(row);
                
            }
           
        } 
		catch (Exception exp) {
            exp.printStackTrace();
        }
        finally {
			try {set.close();}catch (Exception exp) {
            exp.printStackTrace();}
		}
        return v;
    }
	
	
	/**
	 * Same as getRows, but each row is a map from metadata column name to string value. A null
	 * value is left out, so a missing key means the column was SQL NULL.
	 */
	public static ArrayList getRowsMap(String query) 
	{
		
	    ResultSet set = null;
	    ArrayList v=new ArrayList();
		try {
            set = cp.executeQueryStmt(query);
			ResultSetMetaData metadata=set.getMetaData();
	        int columncount=metadata.getColumnCount();
            while (set.next())
            {
	            Map row = new HashMap();
                for (int i = 1; i <= columncount; i++) 
				{
                    String name = "";//No I18N
					// A column named PASSWORD in any case is read as raw bytes and turned into a
					// String with the platform default charset instead of getString.
					if("PASSWORD".equalsIgnoreCase((metadata.getColumnName(i))) && (set.getBytes(i) != null)) {
					    name = new String(set.getBytes(i));
				    } else {
						name = set.getString(i);					
					}
                    if ( name != null ) 
					{
					    row.put(metadata.getColumnName(i),name);
                    }
                }
                v.add(row);
			}
        }
		catch (Exception exp) {
            exp.printStackTrace();
        }
        finally {
			try {set.close();}catch (Exception exp) {
            exp.printStackTrace();}
		}
        return v;
	}
	
	
	public static boolean deleteCA(int camID) throws Exception{
		// Rule-mapper rows are deleted first; then each of the monitor's screens is removed with
		// deleteScreen, one at a time.
		String deleteQry = "DELETE FROM AM_RCARULESMAPPER where RESOURCEID="+camID;  /* No I18N */
        cp.executeUpdateStmt(deleteQry);
        ResultSet res = null;
		try {
			res = cp.executeQueryStmt("select SCREENID from AM_CAM_SCREEN where CAMID="+camID);
			while( res.next() ) {
				deleteScreen( res.getInt(1) );
			}
		}
        finally {
			cp.closeResultSet(res);
		}
		return true;
	}
	
	public static boolean deleteScreen(int screenID) throws Exception{
        
		boolean anyResultsPresent = false;

		// The screen row is deleted before its mappings are read. The attribute ids come from the
		// mapping table, which still holds them at this point.
		String deleteQry = "DELETE FROM AM_CAM_SCREEN where SCREENID="+screenID;   /* No I18N */
        cp.executeUpdateStmt(deleteQry);

		String attributeIDsForScreenQry = "select ATTRIBUTEID from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where SCREENID="+screenID;   /* No I18N */

		StringBuffer commaSepValues = new StringBuffer();
		ResultSet rs = null;
        try {
		rs = cp.executeQueryStmt(attributeIDsForScreenQry,true);
		while(rs.next()) {
			commaSepValues.append(rs.getString("ATTRIBUTEID")); /* No I18N */
			// isLast keeps a trailing comma out of the list, for example 12,15,20. Every loop here
			// that calls isLast passes true as the second argument to executeQueryStmt.
			if(!rs.isLast()) {
				commaSepValues.append(","); /* No I18N */
			}
			anyResultsPresent = true;
		}
		}
        catch(Exception ex) {
			ex.printStackTrace();
		}
        finally {
			cp.closeResultSet(rs);
		}
		// deleteAttributes runs only when the screen mapped at least one attribute.
		if(anyResultsPresent) {
			deleteAttributes(commaSepValues.toString(),screenID);
		}
		
		return true;
	}
	
    public static boolean deleteAttributes(String commaSepValuesStr,int screenID) throws Exception{
	// The comma list is normalised by AMSecurityUtil.getLongArrayasString before being put into
	// the queries below.
	commaSepValuesStr = AMSecurityUtil.getLongArrayasString(commaSepValuesStr);
    String deleteQry = null;

	// Selects the listed attributes that have exactly one mapping row. Since this screen's
	// mappings still exist, these are the attributes used only on this screen. For example, with
	// 12,15, where 12 is also on another screen (count 2) and 15 only here, only 15 is deleted
	// completely.
	String selectAttribsQry = "select ATTRIBUTEID,count(*) AS REPETITIONS  from AM_CAM_SCREEN_ATTRIBUTE_MAPPING GROUP BY ATTRIBUTEID HAVING count(*)=1 and ATTRIBUTEID IN  ("+commaSepValuesStr+")"; /* No I18N */

    StringBuffer commaSepValues = new StringBuffer();
	ResultSet rs = null;
    boolean anyResultsPresent = false;
	try {
		rs = cp.executeQueryStmt(selectAttribsQry,true);
		while(rs.next()) {
			commaSepValues.append(rs.getLong("ATTRIBUTEID")); /* No I18N */
			if(!rs.isLast()) {
				commaSepValues.append(","); /* No I18N */
			}
            anyResultsPresent = true;
		}
	}
    catch(Exception ex){
		ex.printStackTrace();
	}
    finally {
		cp.closeResultSet(rs);
	}
    // The full deletion below applies only to attributes exclusive to this screen: definitions,
    // collected data, health and dependency mappings, thresholds, anomaly records, table-column
    // links and cache entries.
    if(anyResultsPresent)    {
        AMSecurityUtil.parseLongArray(commaSepValues.toString());
        deleteQry = "DELETE FROM AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID IN ( "+commaSepValues+" )";  /* No I18N */
        cp.executeUpdateStmt(deleteQry);

        deleteQry = "DELETE FROM AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID IN ( "+commaSepValues+" )";  /* No I18N */
        cp.executeUpdateStmt(deleteQry);
        deleteQry = "DELETE FROM AM_ATTRIBUTES where ATTRIBUTEID IN ( "+commaSepValues+" )"; /* No I18N */
        cp.executeUpdateStmt(deleteQry);
        deleteQry = "DELETE FROM AM_ATTRIBUTES_EXT where ATTRIBUTEID IN ( "+commaSepValues+" )"; /* No I18N */
        cp.executeUpdateStmt(deleteQry);
        deleteQry = "DELETE FROM AM_CAM_COLUMNAR_DATA where ATTRIBUTEID IN ( "+commaSepValues+" )";  /* No I18N */
        cp.executeUpdateStmt(deleteQry);
        deleteQry = "DELETE FROM AM_CAM_NUMERIC_DATA where ATTRIBUTEID IN ( "+commaSepValues+" )";  /* No I18N */
        cp.executeUpdateStmt(deleteQry);
        deleteQry = "DELETE FROM AM_CAM_STRING_DATA where ATTRIBUTEID IN ( "+commaSepValues+" )";  /* No I18N */
        cp.executeUpdateStmt(deleteQry);

        deleteQry = "DELETE FROM AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID IN ( "+commaSepValues+" )"; /* No I18N */
        cp.executeUpdateStmt(deleteQry);
        deleteQry = "DELETE FROM AM_ATTRIBUTESDEPENDENCY where CHILDID IN ( "+commaSepValues+" )"; /* No I18N */
        cp.executeUpdateStmt(deleteQry);

        deleteQry = "DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE IN ( "+commaSepValues+" )"; /* NO I18N */
        cp.executeUpdateStmt(deleteQry);

        // Each id's threshold configuration is dropped from AMCacheHandler, and the ids are
        // collected as longs for one call to the anomaly API.
        String[] attributeIds = commaSepValues.toString().split(",");//No I18N
        List attrList = new ArrayList();
		for(String attributeId : attributeIds)
        {
	    	AMCacheHandler.removeThresholdConfigurationForAttribute(attributeId);
            attrList.add(AMSecurityUtil.parseLong(attributeId, false));//No I18N
		}
        AnomalyAPIImpl.getInstance().deleteAnomalyOnAttributeRemoved(attrList);

        deleteQry = "DELETE FROM AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID IN ( "+commaSepValues+" )"; /* No I18N */
        cp.executeUpdateStmt(deleteQry);
        
        deleteQry = "DELETE FROM AM_CAM_TABLE_COLUMN_MAPPER where COLUMNATTRIBUTEID IN ( "+commaSepValues+" )"; /* No I18N */
        cp.executeUpdateStmt(deleteQry);

        AttributesGlobalCache.removeAttributesFromCache(commaSepValues.toString());
    }
	// Runs for the whole input list, shared attributes included: their mapping to this screen is
	// removed while their mappings to other screens stay, and widget mappings go for every listed
	// attribute.
	deleteQry = "DELETE FROM AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID IN ( "+commaSepValuesStr+" ) AND SCREENID="+screenID;  /* No I18N */
    cp.executeUpdateStmt(deleteQry);
    deleteQry = "DELETE FROM AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING WHERE ATTRIBUTEID IN ( "+commaSepValuesStr+" )";  /* No I18N */
    cp.executeUpdateStmt(deleteQry);

		return true;
	}

    public static boolean deleteAttributesOfResource(int resourceID) throws Exception{
        String deleteQry = null;
        // Unlike deleteAttributes, this removes every attribute mapped to the resource, whatever
        // screens use them, including their screen mappings.
        String selectAttribsQry = "select ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER WHERE RESOURCEID = "+resourceID; /* No I18N */

        StringBuffer commaSepValues = new StringBuffer();
        List attrList = new ArrayList();
        ResultSet rs = null;
        boolean anyResultsPresent = false;
        try {
            rs = cp.executeQueryStmt(selectAttribsQry,true);
            while(rs.next()) {
                commaSepValues.append(rs.getLong("ATTRIBUTEID")); /* No I18N */
                if(!rs.isLast()) {
                    commaSepValues.append(","); /* No I18N */
                }
                anyResultsPresent = true;
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally {
            cp.closeResultSet(rs);
        }
        if(anyResultsPresent)  {
            deleteQry = "DELETE FROM AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID IN ( "+commaSepValues+" )";  /* No I18N */
            cp.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID IN ( "+commaSepValues+" )";  /* No I18N */
            cp.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_ATTRIBUTES_EXT where ATTRIBUTEID IN ( "+commaSepValues+" )"; /* No I18N */
            cp.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_ATTRIBUTES where ATTRIBUTEID IN ( "+commaSepValues+" )"; /* No I18N */
            cp.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID IN ( "+commaSepValues+" )"; /* No I18N */
            cp.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_CAM_COLUMNAR_DATA where ATTRIBUTEID IN ( "+commaSepValues+" )";  /* No I18N */
            cp.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_CAM_NUMERIC_DATA where ATTRIBUTEID IN ( "+commaSepValues+" )";  /* No I18N */
            cp.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_CAM_STRING_DATA where ATTRIBUTEID IN ( "+commaSepValues+" )";  /* No I18N */
            cp.executeUpdateStmt(deleteQry);

            deleteQry = "DELETE FROM AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID IN ( "+commaSepValues+" )"; /* No I18N */
            cp.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID IN ( "+commaSepValues+" )"; /* No I18N */
            cp.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_CAM_TABLE_COLUMN_MAPPER where COLUMNATTRIBUTEID IN ( "+commaSepValues+" )"; /* No I18N */
            cp.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID IN ( "+commaSepValues+" )"; /* No I18N */
            cp.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_ATTRIBUTESDEPENDENCY where CHILDID IN ( "+commaSepValues+" )"; /* No I18N */
            cp.executeUpdateStmt(deleteQry);

            AttributesGlobalCache.removeAttributesFromCache(commaSepValues.toString());

            deleteQry = "DELETE FROM AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING WHERE ATTRIBUTEID IN ( "+commaSepValues+" )";  /* No I18N */
            cp.executeUpdateStmt(deleteQry);

        }

        // The resource's groups are deleted even when no attributes were found.
        deleteQry = "DELETE FROM AM_CAM_DC_GROUPS where RESOURCEID ="+resourceID; /* No I18N */
        cp.executeUpdateStmt(deleteQry);

        return true;
    }

    public static List getDataCollectableAgentDetails() {
        // Defaults: SNMP types included and no request, so no privilege filter is applied.
        return getDataCollectableAgentDetails(true);
    }
    /**
     * Method for fetching AgentDetails from AM_ManagedObject table for a Datacollectable category
     * @param includeSNMP - whether SNMP resources are also listed
     * @return List which contains list of resource IDs, display names, and type of the respective resources
     */
    
    public static List getDataCollectableAgentDetails(boolean includeSNMP){
        return getDataCollectableAgentDetails(includeSNMP,null);
    }
    
    public static List getDataCollectableAgentDetails(boolean includeSNMP,HttpServletRequest request) {
	List list = null;
	try {
                    String privilegeCondition = "";
                    boolean isUserResourceEnabled = false;
                    String loginUserid = null;
                    // Privilege filtering applies only when a request is given and the user is
                    // privileged. In user-resource mode the query joins AM_USERRESOURCESTABLE on
                    // the login user id; otherwise EnterpriseUtil builds a resource-id condition
                    // that is appended.
                    if (request != null && Constants.isPrivilegedUser(request)){
                        if (Constants.isUserResourceEnabled()){
                            isUserResourceEnabled =true;
                            loginUserid = Constants.getLoginUserid(request);
                        }
                        else{
                            privilegeCondition = " AND " + EnterpriseUtil.getCondition("AMMO.RESOURCEID", Constants.getResourceIdentity(request.getRemoteUser()));  /* NO I18N */
                        }
                    }
                    // SNMP types are kept inside the type condition so that the privilege condition still applies to them
                    String snmpCondition = "";
                    // The SNMP types are added inside the parenthesised type condition, so the
                    // privilege condition applies to them too.
                    if(includeSNMP) {
                        snmpCondition = " OR AMMO.TYPE='SNMP' OR AMMO.TYPE='SnmpNode'" ; /* No I18N */
                    }
                    // The type column is also aliased DISPLAYNAME, but getRows reads columns by
                    // position, so each row is [resource id, display name, type]. On any exception
                    // the method returns null.
                    String qry =    "select AMMO.RESOURCEID, AMMO.DISPLAYNAME, AMMO.TYPE AS DISPLAYNAME from  AM_ManagedObject AMMO where (AMMO.TYPE='RMI' "+  
                                    "OR AMMO.TYPE='WEBLOGIC-server' OR AMMO.TYPE='JBOSS-server' OR AMMO.TYPE='WEBLOGIC-Integration'"+ /* No I18N */
                                    " OR AMMO.TYPE='JMX1.2-MX4J-RMI'"+snmpCondition+")"+privilegeCondition; /* No I18N */ 
                    if(isUserResourceEnabled){
                        qry =   "select AMMO.RESOURCEID, AMMO.DISPLAYNAME, AMMO.TYPE AS DISPLAYNAME from AM_USERRESOURCESTABLE, AM_ManagedObject AMMO where "+
                                "AM_USERRESOURCESTABLE.RESOURCEID=AMMO.RESOURCEID and AM_USERRESOURCESTABLE.USERID = "+loginUserid+  /* NO I18N */
                                " and (AMMO.TYPE='RMI' OR AMMO.TYPE='WEBLOGIC-server' OR AMMO.TYPE='JBOSS-server' OR AMMO.TYPE='WEBLOGIC-Integration' "+/* No I18N */
                                "OR AMMO.TYPE='JMX1.2-MX4J-RMI'"+snmpCondition+")";  /* No I18N */
                    }
			list = getRows(qry);
	}
	catch(Exception ex) {
		ex.printStackTrace();
	}
		return list;
}
		
    public static List getScreenTypes() throws Exception{
        String qry = "select ID, NAME, DESCRIPTION FROM AM_CAM_SCREEN_TYPES ";      /* No I18N */
        // Each row is a map keyed by ID, NAME and DESCRIPTION.
        List list= getRowsMap(qry);
        return list;
    }
		
	public static Map getAttributeInfo(int attributeID) throws Exception{
		String qry = "SELECT ATTRIBUTEID, ATTRIBUTENAME, DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID="+attributeID;  /* No I18N */
		List list = getRowsMap(qry);
		// Only the first row is returned; an unknown attribute id makes get(0) throw
		// IndexOutOfBoundsException.
		return (Map)list.get(0);
	}
    /**
      * Method for fetching data for line graph for numeric custom attributes
      * @param attributeID
      * @return List
      */
	public static List getDataForNumericDataLineGraph(int attributeID) {
		// Rows are ordered newest first, with value and time as strings in maps keyed by column
		// name.
		String qry = "select ATTRIBUTEID, VALUE, COLLECTIONTIME from AM_CAM_NUMERIC_DATA where AM_CAM_NUMERIC_DATA.ATTRIBUTEID="+attributeID+" ORDER BY COLLECTIONTIME DESC"; /* No I18N */
		List retList =getRowsMap(qry);
		return retList;
	}
    /**
      * Method for getting the special attributes related information from table AM_CAM_DC_ATTRIBUTES
      * @param resourceID
      * @return List
      * @throws java.lang.Exception
      */
	public static List getSNMPDataCollectionConfigInfo(long resourceID) throws Exception {
        // Returns attributes of DC type 0 or 1 mapped to the resource, one map per
        // attribute-resource row.
        String snmpOIDsQry="SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,ATTRIBUTENAME,TYPE,DISPLAYTYPE,AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID from " +
			"AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER " +
			"where AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID = AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID " +
			"AND AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=" +resourceID+ " AND (TYPE=0 OR TYPE=1)";

		List atrribsMap = getRowsMap(snmpOIDsQry);

        return atrribsMap;
	}

    public static int getMaxSeverity(int resourceID) throws Exception
    {
        // SOURCE is compared as a quoted string. The result is the lowest SEVERITY number among
        // the resource's alerts; with no alerts MIN gives NULL, which the null check skips, so the
        // result is 5.
        String qry="select min(SEVERITY)  SEVERITY from Alert where SOURCE = '" + resourceID +"'"; /* No I18N */ 
		ResultSet rs = null;
        try {
            rs  = cp.executeQueryStmt(qry);
            int severity = 5;
			while(rs.next())
            { 
                if( rs.getString("SEVERITY") != null ) 
                {
                    severity = rs.getInt("SEVERITY");
				}
            }
            return severity;
        }
        finally {
            cp.closeResultSet(rs);
        }
    }
		
    public static boolean insertAvailabilityHealth(int resourceID, int availability, int health, long responseTime, long collectionTime) throws Exception
    {

        // Positional five-column insert; the method returns true unless the update throws.
        String insertQry = "insert into AM_ManagedObjectData values("+resourceID+","+availability+","+health+","+responseTime+","+collectionTime+")"; /* No I18N */
        cp.executeUpdateStmt(insertQry);
        return true;
    }
		
		
    public static boolean camScreenExists(long camID, String screenName) throws Exception
    {
        // Bound parameters; true only when a screen with that name exists for the monitor, and any
        // exception gives false.
        String existsQuery="select SCREENNAME from AM_CAM_SCREEN where CAMID= ? and SCREENNAME=?";  /* No I18N */
        PreparedStatement ps = null;
		ResultSet rs = null;
        try {
            ps=cp.getPreparedStatement(existsQuery);
            ps.setLong(1,camID);
            ps.setString(2,screenName);
			rs = ps.executeQuery();
			if(!rs.next()) {
				return false;
			}
        }
		catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
		finally {
			cp.closeResultSet(rs);
			cp.closePreparedStatement(ps);
		}
		return true;
	}

    public static void addToArchiverConfig(String attributeid) {
        // The comma list of ids goes through AMSecurityUtil.parseLongArray before it is passed on
        // to ReportCustomAttributeUtil.
        AMSecurityUtil.parseLongArray(attributeid);
        ReportCustomAttributeUtil.addToArchiverConfig(attributeid);
    }
    //Updates the display type of the attribute when it differs from the given type
    public static void updateAttributes(String attributeid, int type){
        try{
            long attributeID = AMSecurityUtil.parseLong(attributeid);
            // As in addAttribute, the stored display type defaults to 2 when it cannot be read.
            // Unlike addAttribute, a change here only updates the column and does not delete
            // collected data.
            int dtype = 2;
            String selectqry="select DISPLAYTYPE from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID="+attributeID; /* No I18N */
            ResultSet rs = null;
            try{
                rs=cp.executeQueryStmt(selectqry);
                if(rs.next()){
                    dtype=rs.getInt("DISPLAYTYPE"); /* No I18N */
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            finally{
                cp.closeResultSet(rs);
            }
            if(dtype != type){
                String updatequery = "update AM_CAM_DC_ATTRIBUTES set DISPLAYTYPE="+type+" where ATTRIBUTEID="+attributeID;  // No I18N
                cp.executeUpdateStmt(updatequery);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    public static void removeFromArchiverConfig(String attributeid) {
        // The id list goes through AMSecurityUtil.parseLongArray before it is passed on.
        AMSecurityUtil.parseLongArray(attributeid);
        ReportCustomAttributeUtil.removeFromArchiverConfig(attributeid);
    }
    
    public static Properties getStatus(String resourceid,String commaaseparatedattributeids)
    {
       // Both values go through parseLongArray before being concatenated into the query.
       AMSecurityUtil.parseLongArray(resourceid);
       AMSecurityUtil.parseLongArray(commaaseparatedattributeids);
       ArrayList rows = getRows("select category,severity from Alert where source='"+resourceid+"' and category in ("+commaaseparatedattributeids+")"); // No I18N
       Properties status = new Properties();
       for(int i=0;i<rows.size();i++)
       {
           ArrayList row = (ArrayList)rows.get(i);
           String category = (String)row.get(0);
           String severity = (String)row.get(1);
           // Maps alert category to severity; when several alerts share a category, the last row
           // read wins.
           status.setProperty(category,severity);
       }
       return status;
    }

    public static void addExtraMX4JInfo(int resID,Properties p) throws Exception{
        // The JNDI path defaults to /jmxconnector, while the JMX URL stays null when it is not
        // supplied.
        String jndi = "/jmxconnector"; //No I18N
        if(p.getProperty("jndiurl")!=null){ //No I18N
        	jndi=  p.getProperty("jndiurl"); //No I18N
        }
        
        String jmxurl = null;
        if(p.getProperty("jmxurl")!=null){ //No I18N
        	jmxurl=  p.getProperty("jmxurl"); //No I18N
        }
        
        String error = null;
        PreparedStatement ps = null;
        try{
            String insertQ = "insert into AM_MX4J_EXT_INFO values (?,?,?)"; /* No I18N */
            ps=cp.getPreparedStatement(insertQ);
            ps.setLong(1,resID);
            ps.setString(2,jndi);
            ps.setString(3,jmxurl);
			// On a managed server the same insert, with its values and their types, is also passed
			// to EnterpriseUtil.addUpdateQueryToFile before running locally.
			if(EnterpriseUtil.isManagedServer())
			{
				EnterpriseUtil.addUpdateQueryToFile(insertQ, new String[]{String.valueOf(resID),jndi,jmxurl},new String[]{"long","string","string"});   /* NO I18N */				
			}
			cp.executeUpdateStmt(ps);
        }
        catch(Exception e){
            error = e.getMessage();
            // An insert failure is printed only when its message contains Duplicate; other
            // failures are not reported, and the method goes on to the credentials.
            if(error.indexOf("Duplicate") != -1){ /* No I18N */
                e.printStackTrace();
        }
        }
		finally
		{
			cp.closePreparedStatement(ps);
		}
        
        try{
            String username = p.getProperty("username"); //No I18N
            String password = p.getProperty("password"); //No I18N
            // Credentials are stored only when both username and password are non-blank; otherwise
            // the method returns without writing AM_RESOURCECONFIG.
            if((username == null) || username.trim().equals("") || password == null || password.trim().equals("")) {
                return;
            } else{
                // The password placeholder is wrapped by DBQueryUtil.encodetoBytes, and the
                // password bytes use the platform default charset.
                ps = cp.getPreparedStatement("insert into AM_RESOURCECONFIG (RESOURCEID,USERNAME,PASSWORD) values (?,?,"+DBQueryUtil.encodetoBytes("?")+")");  /* No I18N */
                ps.setLong(1,resID);
                ps.setString(2,username);
                ps.setBytes(3,password.getBytes());
                cp.executeUpdateStmt(ps);
            }
        } catch(Exception e){
                  e.printStackTrace();
            } finally{
				cp.closePreparedStatement(ps);
			}
    }

    public static void addExtraSNMPInfo(int resID, String community, int timeout) throws Exception {
        String error = null;
        try{
            // Three-column insert with the community string passed through DBQueryUtil.encode.
            // Failures are printed only when their message contains Duplicate.
            String insertQ = "insert into AM_SNMP_EXT_INFO values ("+resID+","+DBQueryUtil.encode(community)+","+timeout+")";  /* No I18N */
            cp.executeUpdateStmt(insertQ);
        }
        catch(Exception e){
            error = e.getMessage();
            if(error.indexOf("Duplicate") != -1){  /* No I18N */
                e.printStackTrace();
            }
        }
    }
    
    public static void addExtraSNMPInfo(int resourceID, Properties snmpProps)
    {
        // Defaults when a property is missing: version V1V2, timeout 5, port 161 and, outside v3,
        // community public. Fields that do not apply stay empty strings.
        String snmpVersion = snmpProps.getProperty("SNMPVERSION", "V1V2");
        
        String snmpCommunityString = "",snmpUserName = "", snmpContextName = "", snmpSecurityLevel = "", snmpAuthProtocol = "",
                snmpAuthPassword = "", snmpPrivProtocol = "", snmpPrivPassword = "";
        
        String timeout = snmpProps.getProperty("timeout","5");// No I18N
        
        String snmpPort = snmpProps.getProperty("SNMPPORT", "161");// No I18N
        PreparedStatement ps = null;
        if(snmpVersion.equalsIgnoreCase("v3")){// No I18N
            snmpUserName = snmpProps.getProperty("SNMPUserName");// No I18N
            snmpContextName = snmpProps.getProperty("contextName");// No I18N
            snmpSecurityLevel = snmpProps.getProperty("securityLevel");// No I18N
            // Auth protocol and password are read for authnopriv and authpriv; privacy settings
            // are read only for authpriv, so with authnopriv the privacy columns stay empty.
            if(snmpSecurityLevel.equalsIgnoreCase("authnopriv") || snmpSecurityLevel.equalsIgnoreCase("authpriv")){// No I18N
                snmpAuthProtocol = snmpProps.getProperty("authProtocol");// No I18N
                snmpAuthPassword = snmpProps.getProperty("authPassword");// No I18N
            }
            if(snmpSecurityLevel.equalsIgnoreCase("authpriv")){// No I18N
                snmpPrivProtocol = snmpProps.getProperty("privProtocol");// No I18N
                snmpPrivPassword = snmpProps.getProperty("privPassword");// No I18N
            }
        }
        else{
            snmpCommunityString = snmpProps.getProperty("SNMPCOMMUNITY","public");// No I18N
        }
        try {
            // Twelve columns; the community, auth password and privacy password placeholders are
            // wrapped by DBQueryUtil.encode.
            String insertQuery = "insert into AM_SNMP_EXT_INFO values (?,"+DBQueryUtil.encode("?")+", ?, ?, ?, ?, ?, ?, ?,"+DBQueryUtil.encode("?")+", ?, "+DBQueryUtil.encode("?")+")";//No I18N
            ps = cp.getPreparedStatement(insertQuery);
            ps.setInt(1, resourceID);
            ps.setString(2, snmpCommunityString);
            // Timeout and port are parsed with Integer.parseInt; a non-numeric value is printed
            // and no row is written.
            ps.setInt(3, Integer.parseInt(timeout));
            ps.setString(4, snmpVersion);
            ps.setInt(5, Integer.parseInt(snmpPort));
            ps.setString(6, snmpUserName);
            ps.setString(7, snmpContextName);
            ps.setString(8, snmpSecurityLevel);
            ps.setString(9, snmpAuthProtocol);
            ps.setString(10, snmpAuthPassword);
            ps.setString(11, snmpPrivProtocol);
            ps.setString(12, snmpPrivPassword);
            ps.executeUpdate();
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
			cp.closePreparedStatement(ps);
		}
    }

    public static Map createDefaultScreenForResource (int resourceID) throws Exception{
        // All values in the returned map are strings: resource id, the fixed name Custom
        // Attributes, screen type 0, an empty description, and the new screen id.
        Map retMap = new HashMap();
        retMap.put("RESOURCEID",String.valueOf(resourceID)); /* No I18N */
        String name = "Custom Attributes";
        String description = "";
        int screenType = 0;
        String camID = String.valueOf(resourceID);
        retMap.put("SCREENNAME",name); /* No I18N */
        retMap.put("SCREENTYPE",String.valueOf(screenType)); /* No I18N */
        retMap.put("SCREENDESCRIPTION",description); /* No I18N */
        int screenID=0;
        // The screen id comes from insertCAMScreenDetails, so it is -1 when that method's max
        // query fails.
        screenID = insertCAMScreenDetails(name, description, screenType, resourceID);
        retMap.put("SCREENID",String.valueOf(screenID)); /* No I18N */
        return retMap;
    }

    public static Map getResourceNamesForAttributesInScreen(int screenID) throws Exception {
        Map map = new HashMap();
        String oldqry = "select AM_ManagedObject.DISPLAYNAME, "+
            "AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID,AM_ManagedObject.TYPE RESTYPE,AM_CAM_DC_GROUPS.GROUPNAME "+
            "FROM AM_ManagedObject, AM_CAM_SCREEN_ATTRIBUTE_MAPPING, "+
            "AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_CAM_DC_ATTRIBUTES left outer join AM_CAM_DC_GROUPS "+
            "on AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID where "+
            "AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID = AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID="+
            screenID +
            "  AND AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_ManagedObject.RESOURCEID AND AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID"; /* No I18N */
        
        
        ResultSet rs = null;
		try {
			// The rows come from the named query that DBQueryUtil runs with the screen id as its
			// only parameter, and must supply ATTRIBUTEID, DISPLAYNAME, RESTYPE and GROUPNAME
			// columns.
			rs = DBQueryUtil.executeQueryStmt("am.camserverutil.resourceselect", new String[] {""+screenID} ); 
			while (rs.next()) {
				// Each attribute adds three keys; for attribute 42 they are 42 (resource display
				// name), 42_RESTYPE and 42_GROUPNAME.
				map.put(rs.getString("ATTRIBUTEID"),rs.getString("DISPLAYNAME"));	/* No I18N */
				map.put(rs.getString("ATTRIBUTEID")+"_RESTYPE",rs.getString("RESTYPE"));	/* No I18N */
				map.put(rs.getString("ATTRIBUTEID")+"_GROUPNAME",rs.getString("GROUPNAME"));	/* No I18N */
			}
        }
        finally {
			cp.closeResultSet(rs);
		}
        return map;
    }
	
    
      /**
      * Get the health attribute ID for the given resource type.
    
    	 * @return Attribute ID 
      */
	public static String getHealthAttributeID(String resourceType) {
		// Reads the Hashtable stored as the global object healthkeys; a resource type missing from
		// it gives null.
		Hashtable healthHash = (Hashtable)Constants.getGlobalObject("healthkeys");
		String  healthAttributeID = (String)healthHash.get(resourceType);
		return healthAttributeID;
	}

    /**
      * Method for getting the list of group IDs from table AM_CAM_DC_ATTRIBUTES for the given attributes
      * @param attributeIds - comma separated list of attribute IDs
     * @return List - ArrayList of groups id
     */
    public static ArrayList<String> getCamDcGroupsId(String attributeIds){
        ResultSet rs = null;
        // An empty string returns null rather than an empty list; callers such as
        // deleteOrphanedDcGroups treat both alike.
        if (attributeIds.length() == 0){
            return null;
        }
        ArrayList<String> result = new ArrayList<String>();
        try{
            AMSecurityUtil.parseLongArray(attributeIds);
            // Ids are checked with parseLongArray and then concatenated; each distinct group id is
            // returned as its decimal string.
            rs = cp.executeQueryStmt("SELECT DISTINCT GROUPID FROM AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID IN ("+attributeIds+")");
            while (rs.next()){
                result.add(String.valueOf(rs.getLong(1)));
            }
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            cp.closeStatement(rs);
            
        }
        return result;
    }
    
    /**
     * Method for deleting unwanted entries from AM_CAM_DC_GROUPS table
     * @param camID - ID of the resource
     * @param dcgroupsId - Array of Groups ID that are removed from screens
     */
    public static boolean deleteOrphanedDcGroups(String camID, ArrayList<String> dcgroupsId){
        ResultSet rs = null;
        boolean status =false;
        // Returns false without querying when there are no group ids.
        if (dcgroupsId == null || dcgroupsId.size() == 0){
            return status;
        }
        try{
            String condn = getCondition_1(dcgroupsId);
            // Every group id still used by an attribute is removed from the caller's list, which
            // is changed in place. For example, with 3 and 7 where group 3 still has attributes,
            // the list becomes just 7, group 7 is deleted, and the method returns true.
            rs = cp.executeQueryStmt("SELECT GROUPID,COUNT(*) FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID IN ("+condn+") GROUP BY GROUPID HAVING COUNT(*)>0"); /* No I18N */
            while (rs.next()){
                dcgroupsId.remove(rs.getString(1));
            }
            AMLog.debug("CAM : resourceid:"+camID+" \tdcgroupsId-toremove:::"+dcgroupsId);
            // Only groups left with no attributes are deleted; the method returns true only when a
            // delete ran, and false on errors.
            if (dcgroupsId.size()>0){
                //AM_CAM_DC_GROUPS table need to delete only unused GROUP Ids
                condn = getCondition_1(dcgroupsId);
                String deleteQry = "DELETE FROM AM_CAM_DC_GROUPS where GROUPID IN ( "+condn+" )"; /* No I18N */
                cp.executeUpdateStmt(deleteQry);
                status = true;
            }
        } catch (Exception ex){
            ex.printStackTrace();
        } finally{
            cp.closeStatement(rs);
        }
        return status;
    }
    
    private static String getCondition_1(ArrayList<String> templist){
        // Joins the values with commas and no trailing separator, for example 3,7; an empty list
        // gives an empty string.
        StringBuilder condn = new StringBuilder();
        for(int i=0;i<templist.size();i++){
            String val = templist.get(i);
            if(i==(templist.size()-1)){
                condn.append(val);
            } else {
                condn.append(val).append(",");
            }
        }
        return condn.toString();
    }
}
