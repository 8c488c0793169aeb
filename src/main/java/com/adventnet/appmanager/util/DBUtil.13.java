package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.eventdb.Event;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public final class DBUtil {

	/**
	 * Rebuilt by getUnManagedNodes: it holds resource id to SUPPRESSTYPE, only for resources whose
	 * suppress type is above 0.
	 */
	private static HashMap suppressAlertsCache;
	/**
	 * Keyed by view key; each value is an object with a single "all" entry. Null means nothing is
	 * cached.
	 */
	public static JSONObject businessViewDetails;

	
	public static ArrayList getAttributesWithActions(Vector configAttributes, long resourceId) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        ArrayList attWithActions = new ArrayList();
        String condition = "";

        try {
            if (configAttributes.size() > 0) {
                // One placeholder per attribute, bound in vector order below. An empty vector uses
                // IN (-1) so the SQL stays valid with nothing to bind.
                condition = "ATTRIBUTE" + DBQueryUtil.getInPreparedStmt(configAttributes.size());
            } else {
                condition = "ATTRIBUTE IN (-1)";
            }
            String query = "select ACTIONID,ATTRIBUTE from AM_ATTRIBUTEACTIONMAPPER where ID=" + resourceId + " and " + condition;
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int i = 0; i < configAttributes.size(); i++) {
                // Elements must be Strings. Any failure is printed, and the rows read so far are
                // returned.
                ps.setLong(i + 1, AMSecurityUtil.parseLong((String) configAttributes.get(i)));
            }
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                String attributeId = rs.getString("ATTRIBUTE");
                attWithActions.add(attributeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return attWithActions;
    }
	
	public static Properties getConfArgumentsValuesForID(String resourceType, String resourceId, ArrayList argsList) {
        String query = "";
        Iterator columns = null;
        String columnName = null;

        Properties argsValues = new Properties();
        String baseid = Constants.getTypeId(resourceType);
        // Unknown types (null, "-1" or blank type id) and a null list give empty Properties
        // without a query.
        if (baseid == null || baseid.equals("-1") || baseid.trim().equals("") || argsList == null) {
            return argsValues;
        }

        columns = argsList.iterator();
        String charToAppend = DBQueryUtil.getSpecialCharToAppend();
        StringBuffer qryColumns = new StringBuffer();
        while (columns.hasNext()) {
            if (qryColumns.length() > 0) {
                qryColumns.append(",");
            }
            // Each column is wrapped in the database's quoting character. Values are read back
            // below by the bare name.
            qryColumns.append(charToAppend + (String) columns.next() + charToAppend);
        }

        query = "select " + qryColumns.toString() + " from AM_ARGS_" + baseid + " where RESOURCEID=" + AMSecurityUtil.parseLong(resourceId, false);
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            // Only the first matching row is read.
            if (rs.next()) {
                columns = argsList.iterator();
                while (columns.hasNext()) {
                    columnName = (String) columns.next();
                    // Properties rejects null values, so a NULL column throws
                    // NullPointerException. The catch ends the loop, and only the columns read
                    // before it are returned.
                    argsValues.setProperty(columnName, rs.getString(columnName));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return argsValues;
    }
	
	public static void updateAttributesExt(String residCol, Integer[] attributeIDs){
		PreparedStatement updateAttributesExt = null;
		try{
			String updateAttributeQuery = "UPDATE AM_ATTRIBUTES_EXT set RESID_COL=? WHERE ATTRIBUTEID=?";
			updateAttributesExt =  AMConnectionPool.getConnection().prepareStatement(updateAttributeQuery);
			for(int attId : attributeIDs){
				updateAttributesExt.setString(1, residCol);
				updateAttributesExt.setInt(2, attId);
				updateAttributesExt.addBatch();
			} 
			updateAttributesExt.executeBatch();
			
		}catch(Exception ee){
			ee.printStackTrace();
			AMLog.debug("DBUtil : Exception while updating AM_ATTRIBUTES_EXT table");
		}finally{
			try{
				updateAttributesExt.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Keys are RESOURCEID as a string. The map is empty on error.
	 */
	public static Properties getResourceNameAndIdForType(String resourcetype) {
		Properties resourceIdVsName = new Properties();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,RESOURCENAME from AM_ManagedObject where type=?");
			ps.setString(1, resourcetype);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				resourceIdVsName.setProperty(String.valueOf(rs.getLong("RESOURCEID")), rs.getString("RESOURCENAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceIdVsName;
	}
	
	public static String getResourceNameFromId(String resourceId){
		String resourceNameQuery = "select RESOURCENAME from AM_ManagedObject WHERE RESOURCEID=?";
		// A non-numeric id throws NumberFormatException here, outside the try, so the caller
		// receives it. Ids at or above SECONDARY_MO_RESOURCEID_RANGE are looked up in
		// AM_Secondary_ManagedObject. A null id also takes that branch, then fails in parseLong
		// below, and the method returns null.
		if(resourceId == null || Long.valueOf(resourceId) >= AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE) {
			resourceNameQuery = "select RESOURCENAME from AM_Secondary_ManagedObject WHERE RESOURCEID=?";
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(resourceNameQuery);
			ps.setLong(1, Long.parseLong(resourceId));
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getString("RESOURCENAME");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return null;
	}

	public static boolean isColumnExists(String tableName, String columnName) {
		boolean checkColumnExists = false;
		String dataBaseName = getDatabaseName();
		if (dataBaseName == null || dataBaseName.length() == 0) {
			return checkColumnExists;
		}
		ResultSet rs = null;
		try {
			// The table name is put through matchTableNamePattern before it is concatenated into
			// the SQL text.
			tableName = AMSecurityUtil.matchTableNamePattern(tableName);
			String query = null;
			if (DBQueryUtil.isPgsql()) {
				// On PostgreSQL only the public schema is searched. MySQL matches the database as
				// the schema, and SQL Server matches it as the catalog.
				query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_CATALOG)='"  + dataBaseName.toLowerCase() + "' AND lower(TABLE_SCHEMA)='public' AND lower(TABLE_NAME)='" + tableName.toLowerCase()+"'";
			} else if (DBQueryUtil.isMysql()) {
				query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_SCHEMA )='"  + dataBaseName.toLowerCase() + "' AND lower(TABLE_NAME)='" + tableName.toLowerCase() +"'"; 
			} else if(DBQueryUtil.isMssql()){
				query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_CATALOG)='"  + dataBaseName.toLowerCase() + "' AND lower(TABLE_NAME)='" + tableName.toLowerCase() +"'";
			}
			
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String col = rs.getString("COLUMN_NAME");
				// Column names are compared case-insensitively. The result is false on error or
				// when the database name is empty.
				if (col.equalsIgnoreCase(columnName)) {
					checkColumnExists = true;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("DBUtil.isColumnExists():Error occurred while checking the column " + columnName + "  in table " + tableName);
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return checkColumnExists;
	}
	
	public static boolean isNumericColumn(int columntype) {
        // Codes are java.sql.Types. DECIMAL, REAL and BIT are not counted as numeric.
        boolean numericColumn = (columntype == Types.BIGINT || columntype == Types.DOUBLE || columntype == Types.FLOAT || columntype == Types.NUMERIC || columntype == Types.TINYINT || columntype == Types.INTEGER || columntype == Types.SMALLINT);
        return numericColumn;
    }
	
	/**
	 * Inserts one row per (attribute, resource) pair in a single batch, so 2 attributes and 3
	 * monitors give 6 rows. If an element is neither a String nor an Integer, the cast fails
	 * before executeBatch and nothing is inserted.
	 */
	public static void addEntriesInRCAMapper(Vector moList, ArrayList attributeList, int healthId) {
        Iterator attributeIds = attributeList.iterator();
        PreparedStatement updateAttribute = null;
        try {
            // There is no column list, so the four values depend on the table's column order:
            // resource id, health id, resource id again, attribute id.
            updateAttribute = AMConnectionPool.getConnection().prepareStatement("insert into AM_RCAMAPPER values (?,?,?,?)");
            while (attributeIds.hasNext()) {
                Object attr = attributeIds.next();
                int attributeId = 0;
                if (attr instanceof String) {
                    attributeId = Integer.parseInt((String) attr);
                } else {
                    attributeId = ((Integer) attr).intValue();
                }
                Iterator oracleMos = moList.iterator();
                while (oracleMos.hasNext()) {
                    int resourceId = Integer.parseInt((String) oracleMos.next());
                    updateAttribute.setInt(1, resourceId);
                    updateAttribute.setInt(2, healthId);
                    updateAttribute.setInt(3, resourceId);
                    updateAttribute.setInt(4, attributeId);
                    updateAttribute.addBatch();
                }
            }
            updateAttribute.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {updateAttribute.close();} catch (Exception ee) {ee.printStackTrace();}
        }
    }

	/**
	 * The shorter overloads check for an existing column first and do not quote the column name.
	 */
	public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn) {
		addColumn(tableName, columnName, columnType, columnSize, columnDefaultCondn, true);
	}
	public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn, boolean checkColumnExist) {
		addColumn(tableName, columnName, columnType, columnSize, columnDefaultCondn, checkColumnExist, false);
	}
	/**
	 * Builds ALTER TABLE with ADD COLUMN on PostgreSQL and MySQL, and with ADD on SQL Server. The
	 * size follows the type in parentheses, so varchar with "100" gives "varchar (100)". The
	 * default condition is appended verbatim.
	 */
	public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn, boolean checkColumnExist, boolean escapeColumnName) {
		if (checkColumnExist) {
			boolean exist = DBUtil.isColumnExists(tableName, columnName);
			if (exist) {
				AMLog.debug("DBUtil : Column " + columnName + " in " + tableName + " is created already");
				return;
			}
		}
		StringBuilder queryBuilder = new StringBuilder();
		if (DBQueryUtil.isPgsql() || DBQueryUtil.isMysql() ) {
			if(escapeColumnName){
				queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(DBQueryUtil.getSpecialCharToAppend()).append(columnName).append(DBQueryUtil.getSpecialCharToAppend()).append(" ").append(columnType);
			}else{
				queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(columnName).append(" ").append(columnType);
			}
		} else if(DBQueryUtil.isMssql()){
			// On SQL Server, text becomes varchar(max), overriding any size the caller passed.
			if("text".equalsIgnoreCase(columnType))
			{
				columnType="varchar";
				columnSize="max";
			}
			if(escapeColumnName){
				queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD ").append(DBQueryUtil.getSpecialCharToAppend()).append(columnName).append(DBQueryUtil.getSpecialCharToAppend()).append(" ").append(columnType); 
			}else{
				queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD ").append(columnName).append(" ").append(columnType);
			}
		}
		
		if (columnSize != null && columnSize.length() > 0) {
			queryBuilder.append(" ").append("(").append(columnSize).append(")");
		}
		if (columnDefaultCondn != null && columnDefaultCondn.length() > 0) {
			queryBuilder.append(" ").append(columnDefaultCondn);
		}
		AMLog.debug("DBUtil.addColumn(): Query to add column " + queryBuilder);
		try {
			AMConnectionPool.executeUpdateStmt(queryBuilder.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the Event table is empty or the query fails.
	 */
	public static Event getLatestEvent() {
	    Event event = null;
	    ResultSet rs = null;
	    String query = null;
	    try {
	        // getTopNValues limits the query to the one row with the highest ID. The getters below
	        // read by position, so they must follow the select list order.
	        query = DBQueryUtil.getTopNValues("SELECT ENTITY, TTIME, TEXT, CATEGORY, SOURCE, SEVERITY, GROUPNAME FROM Event ORDER BY ID DESC", 1);
	        rs = AMConnectionPool.executeQueryStmt(query);
	        if (rs.next()) {
	            event = new Event();
    	        event.setEntity(rs.getString(1));
    	        event.setTime(rs.getLong(2));
    	        event.setText(rs.getString(3));
    	        event.setCategory(rs.getString(4));
    	        event.setSource(rs.getString(5));
    	        event.setSeverity(rs.getInt(6));
	            event.setGroupName(rs.getString(7));
	        }
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	        AMLog.debug("DBUtil :: getLatestEvent() :: Exception occurred while  getting latest event. Error Message: "+e.getMessage());
	    } finally {
	        AMConnectionPool.closeResultSet(rs);
	    } 
	    return event;
	}
	
	/**
	 * Strips "-TEMPLATE" from the template resource's name and looks up the monitor type with that
	 * name, so "Foo-TEMPLATE" resolves to type "Foo". The input is returned unchanged when nothing
	 * matches or on error.
	 */
	public static String getTypeIdInAdminGivenMASTypeId(String typeIdInMAS)
	{
		PreparedStatement ps = null;
        ResultSet rs = null;
        String typeIdInAAM= typeIdInMAS;
        String query = "select TYPEID from AM_MONITOR_TYPES where typename=(select REPLACE(RESOURCENAME,'-TEMPLATE','') from AM_ManagedObject where resourceid=?)";        
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1,Long.parseLong(typeIdInMAS));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
            	typeIdInAAM=rs.getString("TYPEID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return typeIdInAAM;
		
	}

	/**
	 * Updates only the DCSTARTED column of the given resources.
	 * 
	 * @param dcStarted
	 * @param resIDList
	 */
	public static void updateDCStarted(int dcStarted, ArrayList<String> resIDList) {
		// Copies the list into a Vector for the Vector overload.
		Vector resids = new Vector(resIDList);
		updateDCStarted(dcStarted, resids);
	}
	
	public static void updateDCStarted(int dcStarted, Vector resIDList) {
		try {
			String condition = getRequiredCondn("RESOURCEID", resIDList);
			// The value is written as a quoted literal into a string-built statement.
			String query = "UPDATE AM_ManagedObject SET DCSTARTED='"+dcStarted+ "' WHERE " +condition; 
			AMConnectionPool.executeUpdateStmt(query);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for a null address, no match, or any error. The exception is dropped without
	 * logging.
	 */
	public static String getResourceName(String ipaddress) {
        String resourceName = null;
        String query = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
		try {
			if (ipaddress != null) {
				query = "select RESOURCENAME from CollectData where COMPONENTNAME='HOST' and TARGETADDRESS=?";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, ipaddress);
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					resourceName = rs.getString("RESOURCENAME");
				}
			}

		} catch (Exception ez) {
			// The message is read and discarded, so failures leave no trace.
			ez.getMessage();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceName;
	}
	
	/**
	 * Drops the whole cache; the next addBusinessCache starts a new one.
	 */
	public static void deleteBussinessViewCache()
	{
		try {
			businessViewDetails = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any existing entry for the key. This is not synchronized.
	 */
	public static void addBusinessCache(String key, JSONObject parentJsonObject) 
	{
		try {
			if (businessViewDetails == null) {
				businessViewDetails = new JSONObject();
			}
			JSONObject cacheDetailsOfAView = new JSONObject();
			cacheDetailsOfAView.put("all", parentJsonObject);
			businessViewDetails.put(key,cacheDetailsOfAView);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	public static boolean doesKeyPresentInBusinessCache(String key) {
		try {
			if (businessViewDetails != null) {
				if (businessViewDetails.has(key)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	 /**
	  * Only the six poll-count settings are read. Settings missing from AM_GLOBALCONFIG are simply
	  * absent from the map.
	  */
	 public static HashMap<String, String>getConsecutivePollsCountValue() {
			ResultSet rs = null;
			HashMap<String, String> toreturn = new HashMap<String, String>();
			try {
				 rs = AMConnectionPool.executeQueryStmt("SELECT NAME,VALUE FROM AM_GLOBALCONFIG WHERE NAME IN ('meam.critical.polls.count','meam.min_critical.polls.count','meam.warning.polls.count','meam.min_warning.polls.count','meam.clear.polls.count','meam.min_clear.polls.count')");
				 while (rs.next()) {
					String name = rs.getString(1);
					String value = rs.getString(2);
					toreturn.put(name, value);
				}
			} catch (Exception set) {
				set.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			return toreturn;
		}

	/**
	 * No request means no MSP filter and no downtime rows are written.
	 */
	public static HashMap getUnManagedNodes() {
        return getUnManagedNodes(null, false);
    }

	/* To get unmanaged and suppressed resources list */
	public static HashMap getUnManagedNodes(HttpServletRequest request) {
		return getUnManagedNodes(request, true);
	 }
	
	public static HashMap getUnManagedNodes(HttpServletRequest request, boolean isInsert) {
  		 HashMap unmanaged = new HashMap();
		 
		 String resFilterCondn = "";
		 // Resources are filtered only when a request is given and the MSP edition is running.
		 if (request != null && EnterpriseUtil.isIt360MSPEdition())	{
			 Vector resVector = EnterpriseUtil.filterResourceIds(request, true);
			 resFilterCondn = " and "+ EnterpriseUtil.getCondition("AM_ManagedObject.resourceid", resVector);
		 }
		

         boolean isConnectionRefreshed = false;
         // Waits in 200 ms steps, with no upper bound, until the pool refresh finishes and only
         // then queries.
         while (AMConnectionPool.isRefreshInProgress()) {
             isConnectionRefreshed = true;
             try {
                 AMLog.debug("DBUtil  : getUnManagedNodes process is waiting for connection refresh to get completed ");
                 Thread.sleep(200);
             } catch (Exception e) {
            	 e.printStackTrace();
             }
         }
         if (isConnectionRefreshed) {
             AMLog.debug("DBUtil  : getUnManagedNodes process has been started after connection refresh ");
         }
         // Row layout used below: 0 is the resource id, 1 is the display name (RESOURCENAME when
         // DISPLAYNAME is null), 2 is the type and 3 is SUPPRESSTYPE.
         String query = "select distinct AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME)DisplayName,AM_ManagedObject.TYPE as RESOURCETYPE , AM_UnManagedNodes.SUPPRESSTYPE from AM_ManagedObject,AM_ManagedResourceType,AM_UnManagedNodes where  AM_ManagedObject.type in ( AM_ManagedResourceType.RESOURCETYPE, 'APM-Insight-Application'," + ChildMOHandler.getAllChildTypes() +") and AM_UnManagedNodes.resid=AM_ManagedObject.resourceid "+resFilterCondn+" order by AM_ManagedObject.TYPE";

        try {
             ArrayList unmanagedList=DBUtil.getRows(query);

            AMLog.info("5.1 In getUnmanagedNodes() rows::"+unmanagedList.size());
            // This clear runs only after getRows has succeeded, so a failed query leaves the
            // previous suppress entries in place.
            suppressAlertsCache.clear();
             for(int i=0;i<unmanagedList.size();i++){
                    ArrayList eachROW = (ArrayList)unmanagedList.get(i);
                    unmanaged.put((String)eachROW.get(0),(String)eachROW.get(1));
                    ResultSet selQry = null;
                    String selQuery = null;
                    try {
						// Opens at most one downtime row per resource. It skips the insert when an
						// open row (UPTIME 0, TYPE 2) already exists.
						if (isInsert) {
							selQuery = "select DOWNTIME from AM_MO_DowntimeData where RESID = " + AMSecurityUtil.parseLongtoStr((String) eachROW.get(0), false) + " and UPTIME = 0 and TYPE = 2";
							selQry = AMConnectionPool.executeQueryStmt(selQuery);
							if (selQry.next()) {
								AMLog.debug("Already Inserted in AM_MO_DowntimeData for RESID=" + (String) eachROW.get(0));
							} else {
								insertAM_MO_DowntimeData((String) eachROW.get(0), System.currentTimeMillis());
							}
						}
						// A null or non-numeric SUPPRESSTYPE is caught per row. The resource stays
						// in the returned map because the put above has already run.
						int suppressType = Integer.parseInt((String) eachROW.get(3));
						if (suppressType > 0) {
							suppressAlertsCache.put((String) eachROW.get(0), (String) eachROW.get(3));
						}

					} catch(Exception exx) {
						exx.printStackTrace();
					} finally {
						AMConnectionPool.closeStatement(selQry);
					}
            }
          }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        return unmanaged;
  }
	public static String getsslstatus(int resID){
		String query = "select sslenabled from AM_JBOSS_AUTHINFO where RESOURCEID="+resID;
		String toreturn = "false";
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				// Only the exact string "true" counts. A NULL column throws here, which is caught,
				// and "false" is returned.
				if(rs.getString("sslenabled").equals("true"))
					toreturn = "true";
			}
		}catch(Exception sqlexc){
			sqlexc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			}
		return toreturn;
	}


  /**
   * Opens a downtime period. UPTIME 0 marks it as still open, and TYPE 2 is the value
   * getUnManagedNodes checks for. The same statement is also passed to
   * EnterpriseUtil.addUpdateQueryToFile.
   */
  public static void insertAM_MO_DowntimeData(String resid,long down){
            String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE , REASONID) values('" + AMSecurityUtil.parseLong(resid) + "', '" + down + "', 0, 2, -1)";
      		try {
            	AMConnectionPool.executeUpdateStmt(insertQuery);                
            	EnterpriseUtil.addUpdateQueryToFile(insertQuery);            		  
            	AMLog.debug("STARTING UNMANAGED TIME: For the Monitor : " + resid +" started @ "+FormatUtil.formatDT(""+down));
            }
  			catch(Exception exx) {
  			  exx.printStackTrace();
  			}   
  }
  
  /**
   * When getIncrementedID returns 1, numbering starts at EnterpriseUtil.RANGE, or at index × RANGE
   * on a managed server. For example, index 3 starts at 3 × RANGE. Any other value is returned
   * unchanged. The lock is on the class, so it only serializes callers in this JVM.
   */
  public static synchronized long getMaxIdWithMASRange(String tableName, String columnName) {
      long maxId = DBQueryUtil.getIncrementedID(columnName, tableName);
      try {
          if (maxId == 1) {
              maxId = EnterpriseUtil.RANGE;  
              if (EnterpriseUtil.isManagedServer()) {
                  maxId = EnterpriseUtil.getManagedServerIndex() * EnterpriseUtil.RANGE;
              }
          }                           
      } catch (Exception e) {
          e.printStackTrace();
      } 
      return maxId;
    }
}
