package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import org.w3c.dom.Element;

public class ConfMonitorUtil {

	/**
	 * Attribute ids shared by every caller. It is created on first add, consumed by
	 * deleteAttListConvertedFromConfToPerf and reset to null afterwards.
	 */
	private static ArrayList attListConvertedFromConfToPerf = null;
	
	public void hideReports(String mType){
		hideReports(mType,false,false);
	}
	public void hideReports(String mType,boolean isUpgradeCall,boolean removeAttributesEnabled){
		try {
            HashMap attsdetails = ConfMonitorConfiguration.getInstance().getReportDetails(mType);
            Statement toinsert = null;
            try{
                AMConnectionPool.getInstance();
                toinsert = AMConnectionPool.getConnection().createStatement(); 
                if(attsdetails!=null && attsdetails.size()>0){
                    final Set dataset = attsdetails.keySet();
                    Iterator it = dataset.iterator();
                    while(it.hasNext()){
                        String attid = (String) it.next();
                        String isreportable = (String)attsdetails.get(attid);
                        // Parsing keeps only numeric ids in the concatenated SQL. A non-numeric
                        // id, or a null flag above, jumps to the catch before executeBatch, so
                        // none of the queued updates run.
                        long longAttId=Long.parseLong(attid);
                        // Only "NO" and "YES" are acted on, and "YES" only during an upgrade,
                        // where REPORTS_ENABLED is restored from ISARCHIVEING. Any other value
                        // leaves the attribute untouched.
                        if(isreportable.equals("NO")){
                            String updateqry = "update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=2 where attributeid="+longAttId;
                            if(removeAttributesEnabled){
                               updateqry = "update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=2,ISARCHIVEING=0 where attributeid="+longAttId;
                            }
                            toinsert.addBatch(updateqry);
                        }
                        else if(isreportable.equals("YES") && isUpgradeCall){
                           String updateqry = "update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=ISARCHIVEING where attributeid="+longAttId;
                           toinsert.addBatch(updateqry);
                        }
                    }
                }
                // The batch runs even when nothing was queued.
                toinsert.executeBatch();

            }catch(Exception e){
            	e.printStackTrace();
            }
            finally{
            	toinsert.close();
            }
        } catch (SQLException e) {
          e.printStackTrace();
        }
	}
	
	/**
	 * Resolution order: two fixed display names, then the display-name lookup, then the name
	 * itself if it is a configuration monitor, then a case-insensitive match. Returns null when
	 * nothing matches.
	 */
	public static String getConfMonitorTypeName(String resourceType){
		String toReturn = null;
		if("MSOfficeSharePointServer".equals(resourceType)){
			toReturn = "OfficeSharePointServer";
		}else if("Hyper-V Server".equals(resourceType)){
			toReturn = "Hyper-V-Server";
		}else{
			toReturn = ConfMonitorConfiguration.getInstance().getMonTypeNameForGivenDisplay(resourceType);
			if(toReturn==null && ConfMonitorConfiguration.getInstance().isConfMonitor(resourceType)){
				toReturn = resourceType;
			}
			if (toReturn==null){
				List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
				for(String type:confTypesList){
					if(resourceType.equalsIgnoreCase(type)){
						// The first case-insensitive match wins and is returned in the list's own
						// spelling.
						toReturn = type;
						break;
					}
				}
			}
		}
		return toReturn;
	}
	/**
	 * Returns the attribute ids archived under the given table prefix.
	 * @param archiveTblPrefix
	 */
	public Vector getAttIdsInPrefixTable(String archiveTblPrefix){
		ResultSet rs = null;
		// Holds Integer ids. It is empty when no row matches or the query fails.
		Vector attidList = new Vector();
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select "+ "ATTRIBUTEID" +" from AM_ATTRIBUTES_ARCHIVAL where ARCHIVETABLE_PREFIX =?");
			ps.setString(1, archiveTblPrefix);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				attidList.add(rs.getInt("ATTRIBUTEID"));
			}

		}catch (Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attidList;
	}
	
	public String getArgColumnValue(String resourceType,String columnName,long resourceId){
		AMConnectionPool.getInstance();
        // Returns "-1" when the row is missing or the query fails. The table is AM_ARGS_ followed
        // by the type id.
        String baseId = "-1";
        String toreturn="-1";
        ResultSet rs=null;
        baseId = Constants.getTypeId(resourceType);
		try{
			String qry="select "+quoteColumnName(columnName)+" from AM_ARGS_"+baseId+" WHERE RESOURCEID='"+resourceId+"'";
			rs=AMConnectionPool.executeQueryStmt(qry);
			if(rs.next()){
				toreturn = rs.getString(1);
		    }
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toreturn;		
	}
	
	private static String quoteColumnName(String columnName){
		String quote = String.valueOf(DBQueryUtil.getSpecialCharToAppend());
		String name = String.valueOf(columnName);
		if(quote.length()>0){
			// Embedded quote characters are doubled so the name stays one identifier, e.g. my"col
			// becomes "my""col". With no quote character, the name is returned unquoted.
			name = name.replace(quote, quote+quote);
		}
		return quote+name+quote;
	}
	
	
    public long getLastDCTime(String resId){
       long toreturn=0;
       ResultSet rs=null;
       try{
    	 // resId must parse as an int. Otherwise, or when the resource has no data, 0 is returned,
    	 // since getLong reads SQL NULL as 0.
    	 String query="select max(COLLECTIONTIME) as time from AM_ManagedObjectData where RESID="+Integer.parseInt(resId);
    	 rs=AMConnectionPool.executeQueryStmt(query);
         if(rs.next()){
        	 toreturn=rs.getLong("time");
         }
       }catch(Exception e){
           e.printStackTrace();
       }finally {
    	  AMConnectionPool.closeStatement(rs);
       }
       return toreturn;
    }
    
    /**
     * Writes the given properties to the debug log.
     * 
     * @param props
     *            a Properties Object having key,values
     */
     public static void printConfprops(Properties props) {
    	 printConfprops(props,null);
     }
    
    /**
     * Writes the given properties to the debug log.
     * 
     * @param props
     *            a Properties Object having key,values
     * @param arg
     *            a ArrayList of keys that are not to be logged
     */
    public static void printConfprops(Properties props,ArrayList arg) {
        try {
            Enumeration keys = props.keys();
            String key;
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                Object val = props.get(key);
                // Nested maps are logged recursively with the same exclusion list, and the key
                // holding the map is not logged itself. Keys must be Strings, or logging stops at
                // the first other key.
                if (val instanceof Map) {
                	Properties localProps = new Properties();
                    Map map = (Map) val;
                    localProps.putAll(map);
                    printConfprops(localProps,arg);
                    continue;
                }

                // A non-empty exclusion list replaces the password filter, so "password" is logged
                // unless it is listed.
                if (arg != null && !arg.isEmpty()) {
                    if (!arg.contains(key)) {
                        AMLog.debug("ConfMonitorUtil -> printConfprops " + key + " : " + props.get(key));
                    }
                } else if (arg == null || arg.isEmpty()) {
                    // Without a list, only keys equal to "password" in any case are hidden.
                    if (!key.toLowerCase().equals("password")) {
                        AMLog.debug("ConfMonitorUtil -> printConfprops " + key + " : " + props.get(key));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static String getHashValueOfURL(){
    	return "";
    }
    
    public boolean showEditLink(String resourceId){
		String baseId = "-1";
        String resType = "";
        ResultSet rs = null;
        PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select TYPEID,TYPENAME  from AM_MONITOR_TYPES where TYPENAME=(select TYPE from AM_ManagedObject where RESOURCEID=?)");
			ps.setLong(1, Long.parseLong(resourceId.trim()));
			rs=AMConnectionPool.executeQuery(ps);
			 if(rs.next()){
		        	baseId = rs.getString("TYPEID");
		        	resType = rs.getString("TYPENAME");
		     }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
	    	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
        // With no row or on error, "-1" and an empty type are passed on, giving the defaults of
        // the next method.
        return showEditLink(resourceId,baseId,resType);
	}
    
    public boolean showEditLink(String resourceId,String baseId,String resourceType){
    	boolean showEditLink = true;
    	boolean isDependent = ConfMonitorConfiguration.getInstance().isDependentMonitor(resourceType);
    	// These two types are always treated as dependent, so by default their link is hidden.
    	if("RHEV Host".equals(resourceType) || "OracleVM Server".equals(resourceType)){
    		isDependent=true;
    	}
    	showEditLink = !isDependent;
        ResultSet rs = null;
    	try{
            boolean isallowEditColAvailable=ConfMonitorConfiguration.getInstance().getAllowEditLinkVsMonTypes(resourceType);
    		if(isallowEditColAvailable){
    		rs=AMConnectionPool.executeQueryStmt("select "+DBQueryUtil.getSpecialCharToAppend()+"allowEdit"+DBQueryUtil.getSpecialCharToAppend()+" from AM_ARGS_"+Long.parseLong(baseId)+" where RESOURCEID="+Long.parseLong(resourceId));
			if(rs.next()){
				// Only the exact value "true" shows the link. A missing row or a query error keeps
				// the dependency-based default.
				showEditLink = (rs.getString("allowEdit") != null && rs.getString("allowEdit").equals("true"))?true:false;
			}
    		}
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	AMConnectionPool.closeStatement(rs);
        }
        return showEditLink;
    }
    
    /**
     * Normalized key to original monitor type name. It is filled while building the table-name
     * query and never cleared, so repeated calls overwrite equal keys.
     */
    HashMap<String,String> mType = new HashMap<String,String>();

    public void addtoTypemapping(String key,String val){
    	mType.put(key, val);
    }
    
    
    /**
     * Puts the value of the given attribute of the element into the map
     * under the given key, if the attribute is present and not blank.
     *
     * @param props
     *            map to add the value into
     * @param key
     *            key under which the value is added
     * @param element
     *            element containing the value
     * @param attr
     *            name of the attribute to read from the element
     */
    public void addIfAvailable(HashMap props,String key,Element element,String attr) {
        try{
            // Blank or whitespace-only values are skipped. The stored value is the untrimmed
            // attribute.
            if (element.getAttribute(attr) != null && !element.getAttribute(attr).trim().equals("")) {
                props.put(key,element.getAttribute(attr));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
	
    public int getRateUnitInterval(String ruin){
    	// Result in milliseconds: HOUR gives 3,600,000 and MIN gives 60,000. Any other unit, or
    	// null through the catch, gives 1000.
    	int intval = 1000;
		try {
			if(ruin.equals("HOUR")){
				intval = 3600 * 1000;
			}else if(ruin.equals("MIN")){
				intval = 60 * 1000;
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
        return intval;
    }
    
	
    public static void deleteAttListConvertedFromConfToPerf(){
        try{
            if(attListConvertedFromConfToPerf != null && !attListConvertedFromConfToPerf.isEmpty()){
                AMLog.debug("ConfMonitorUtil :: "+"Configuration Attributes that are converted to perfomance:: "+"delete from AM_CONFIGURATION_INFO where "+DBUtil.getCondition("ATTRIBUTEID",new Vector(attListConvertedFromConfToPerf)));
                // The list is cleared only after the delete succeeds. If the delete throws, the
                // collected ids stay for a later call.
                AMConnectionPool.executeUpdateStmt("delete from AM_CONFIGURATION_INFO where "+DBUtil.getCondition("ATTRIBUTEID",new Vector(attListConvertedFromConfToPerf)));
                clearAttListConvertedFromConfToPerf();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes the attributes of the given table and the table's own entries.
     * @param tableId
     * @param monitorType
     * @param attrId
     */
    
   public static void deleteConfTableAttributes(int tableId,String monitorType){
	   deleteConfTableAttributes(tableId, monitorType, null);
   }
   
    /**
     * attrId is a comma-separated id list placed as-is inside IN (...). When it is null, the ids
     * are read from the table's collected attributes. Rows keyed by attribute are queued before
     * the rows keyed by table, and all of them run as one batch.
     */
    public static void deleteConfTableAttributes(int tableId,String monitorType,String attrId){
    	ResultSet rs = null;
    	ArrayList<String> deleteQueries = new ArrayList<String>();
    	StringBuffer attrIds = new StringBuffer();
    	try{
    		if (attrId == null) {// no attribute ids given, so look them up by the table id
    			String tableAttrQuery = "SELECT AM_ATTRIBUTES_EXT.ATTRIBUTEID, AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME "
        				+ "FROM AM_CAM_DC_ATTRIBUTES join AM_ATTRIBUTES_EXT on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID WHERE GROUPID="+tableId; 	
    			rs = AMConnectionPool.executeQueryStmt(tableAttrQuery);
    			while(rs.next()){
    				attrIds  = attrIds.append(rs.getInt("ATTRIBUTEID")).append(",");
	    		}
    			// This drops the trailing comma, so "11,12," becomes "11,12". If the table has no
    			// attributes, lastIndexOf gives -1 and substring throws. The catch below logs it
    			// and no delete runs.
    			attrId = attrIds.substring(0,attrIds.lastIndexOf(","));
	    	}
    		deleteQueries.add("delete from AM_ATTRIBUTES WHERE ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID in ("+attrId+") or PARENTID in ("+attrId+")");
    		deleteQueries.add("delete from AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_ATTRIBUTES_ARCHIVAL WHERE ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID in ("+attrId+")");
    		deleteQueries.add("delete from AM_ArchiverConfig WHERE ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_Script_Resource_Attributes_Mapper WHERE ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_TABLE_ATTRIBUTES where ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_CONFIGURATION_INFO where ATTRIBUTEID in ("+attrId+")");
    		deleteQueries.add("delete from AM_SCRIPT_TABLES where TABLEID="+tableId);
            deleteQueries.add("delete from AM_TABLE_CONSECUTIVE_POLLSDATA where TABLEID="+tableId);
    		AMBatchStmtExecutor.executeBatch(deleteQueries);

    	}catch(Exception e){
    		AMLog.debug("ConfMonitorUtil :: "+"deleteConfTableAttributes :: Exception occur in deleting attributes for removed table from XML with id :"+tableId+"in monitor type :"+monitorType+" -> "+e.getMessage());
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(rs);
		}
    }
    
    public static void addAttListConvertedFromConfToPerf(String attrId){
    	if(attListConvertedFromConfToPerf == null){
    		attListConvertedFromConfToPerf = new ArrayList();
    	}
    	// Duplicates are kept. Each call appends.
    	attListConvertedFromConfToPerf.add(attrId);
    }
    
    public static void clearAttListConvertedFromConfToPerf(){
    	attListConvertedFromConfToPerf = null;
    }
    
    public static ArrayList<String> getMonitorTypesWithoutAttributes(){
    	ResultSet rs = null;
    	ArrayList<String> moniTypesWithoutAttributes = new ArrayList<String>();
    	try{
    		
    		// In LIKE, '_' matches any single character. '%_ROW' therefore excludes every resource
    		// type ending in ROW with at least one character before it.
    		String query = "select typename from AM_MONITOR_TYPES where typename not in (select distinct(resourcetype) from AM_ATTRIBUTES_ARCHIVAL,AM_ATTRIBUTES where AM_ATTRIBUTES.attributeid=AM_ATTRIBUTES_ARCHIVAL.attributeid and resourcetype not like '%_ROW') and  typename !='QueryMonitor' and AMCREATED='YES'"; // QueryMonitor is left out
    		rs = AMConnectionPool.executeQueryStmt(query);
    		while(rs.next()){
    			String monType = rs.getString("typename");
    			moniTypesWithoutAttributes.add(monType);
    		}
    	}catch(Exception ee){
    		ee.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(rs);
    	}
    	return moniTypesWithoutAttributes;
    }

  
   /**
    * Builds the query for the raw data table names and their periodicity.
    * @throws IllegalArgumentException
    * @throws SecurityException
    * @throws IllegalAccessException
    * @throws InvocationTargetException
    * @throws NoSuchMethodException
    * @throws ClassNotFoundException
    */
   
   public String getConfRawdataTablesQuery() throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException{
	   return getConfRawdataTablesQuery("");
   }
   
    public String getConfRawdataTablesQuery(String databaseName) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException{
    	
    	String dataBaseName = "";
    	// A blank or null name falls back to the reflective lookup below. For any database other
    	// than these three, the method returns null.
    	if (null != databaseName && !databaseName.trim().equals("")) {
			dataBaseName = databaseName ;
		}else {
			dataBaseName = (String)Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[0]);
		}
        String query = null;
        if (DBQueryUtil.isPgsql()) {
			// UPPER(TABLE_NAME) is matched against the prefix as stored, so only upper-case
			// prefixes can match. Min/max/avg tables and one named table are excluded.
			query="select SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY from (SELECT TABLE_NAME FROM information_schema.tables where TABLE_SCHEMA='public' and lower(TABLE_CATALOG)='"+dataBaseName.toLowerCase()+"')  SCHEMATABLES  join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME)  like CONCAT('%', AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX ,'%') and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping') group by SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY order by SCHEMATABLES.TABLE_NAME";
		}else if(DBQueryUtil.isMssql()){
			query="select SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY from (SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_CATALOG)='"+dataBaseName.toLowerCase()+"' )  SCHEMATABLES  join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME)  like '%'+AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX+'%' and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping') group by SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY order by TABLE_NAME";
		}else if (DBQueryUtil.isMysql()){
			query="SELECT TABLE_NAME,PERIODICITY FROM (SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_SCHEMA)='"+dataBaseName.toLowerCase()+"' ) as SCHEMATABLES inner join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME) LIKE CONCAT('%',AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX,'%') and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping') group by SCHEMATABLES.TABLE_NAME";
		}
    	return query;
    }

   /**
    * Returns the raw data table names mapped to their periodicity.
    * @throws SQLException 
    * @throws ClassNotFoundException 
    * @throws NoSuchMethodException 
    * @throws InvocationTargetException 
    * @throws IllegalAccessException 
    * @throws SecurityException 
    * @throws IllegalArgumentException 
    */
	public  HashMap<String, Integer> getConfRawdataTablesWithScalarAtts()
			throws SQLException, IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		ResultSet rs1 = null;
		String query = getConfRawdataTablesQuery();
		AMLog.debug("ConfMonitorUtil:getConfRawdataTablesWithScalarAtts:"+query);
		HashMap<String, Integer> tables = new HashMap<String, Integer>();
		try {
			rs1 = AMConnectionPool.executeQueryStmt(query);
			String tName = null;
			while (rs1.next()) {
				tName = rs1.getString(1);
				int periodicity=rs1.getInt(2);
				// A table that matches several periodicities appears in several rows, and the
				// later row replaces the earlier value.
				tables.put(tName,periodicity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs1);
		}
		return tables;
	}
	
	 /**
     * Builds the query for the table names of the given monitor types.
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     * @throws ClassNotFoundException
     */
	public String getConfRawDataTablesSansScalarAttsQuery(ArrayList<String> monitorTypesWithoutAttributes) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException{
      // The name comes from a static, no-argument getDatabaseName found by reflection. The empty
      // array passed to invoke is the target object, which a static call ignores.
      String dataBaseName = (String)Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[0]);
      StringBuilder queryBuilder = new StringBuilder();
      StringBuilder whereCondn = new StringBuilder(" (");
      if(monitorTypesWithoutAttributes.isEmpty()){
    	  monitorTypesWithoutAttributes = getMonitorTypesWithoutAttributes();
      }
      for(String monType:monitorTypesWithoutAttributes){
    	  // Strips slashes, whitespace, dashes and !@#$%^&*() and then lowercases, so "Hyper-V
    	  // Server" maps to "hypervserver".
    	  String key =monType.replaceAll("[\\/\\s\\-!@#$%^&*()]","").toLowerCase();
    	  addtoTypemapping(key,monType);
    	  whereCondn.append("TABLE_NAME like  ");
    	  // Each monitor type adds one placeholder. The caller must bind one LIKE pattern per
    	  // type, in list order.
    	  whereCondn.append("?").append(" OR ");
      }
      // This drops the trailing "OR " left by the loop. With two types the condition reads "
      // (TABLE_NAME like  ? OR TABLE_NAME like  ? ) ". If the list is still empty after the
      // lookup, the builder holds only " (", so this delete throws.
      whereCondn.delete(whereCondn.length()-3, whereCondn.length());
      whereCondn.append(") ");
      queryBuilder.append("select TABLE_NAME FROM information_schema.tables where ");
      queryBuilder.append(whereCondn);
      if (DBQueryUtil.isPgsql()) {
    	  queryBuilder.append("and TABLE_SCHEMA='public' ");
      }
      queryBuilder.append(" and lower");
	  queryBuilder.append(DBQueryUtil.isMysql() ? "(TABLE_SCHEMA)=" : "(TABLE_CATALOG)=");
	  queryBuilder.append("'").append(dataBaseName.toLowerCase()).append("'");
      return queryBuilder.toString();
	}
    
    public static void checkAndAddListInMap(HashMap mapSupplied, String id, String attrId){
		ArrayList attrList = null;
		if(mapSupplied.containsKey(id)){
			attrList = (ArrayList)mapSupplied.get(id);
		}else{
			attrList = new ArrayList();
			mapSupplied.put(id,attrList);
		}
		// Each id keeps one list in insertion order without repeated attribute ids. The list is
		// created and stored on the id's first use.
		if(!attrList.contains(attrId)){
			attrList.add(attrId);
		}
		
	}

}
