/*
 * Builds inventory-report data from the database. It produces per-resource lists of host
 * configuration key/value pairs plus server IP addresses, and per-resource comma-joined names of
 * parent groups. It also offers helpers that choose report columns and read one column's value
 * from a monitor DTO. A static map from attribute ID to display name is loaded once when the class
 * initializes and supplies the keys for fetchServerConfigData. Each database method catches and
 * prints its exceptions, returns whatever it collected so far, and closes its result set in
 * finally.
 */
package com.adventnet.appmanager.inventory;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ConfigurationDataFetcher{

	/**
	 * Filled once by init from the static block with HOST_CONF attributes only, keyed by
	 * ATTRIBUTEID.
	 */
	private static Map<Long, String> attributeIDDisplayName = new HashMap();
	
	static{
		init();
	}
	
	private static void init(){
		ResultSet rs = null;
        try {
			rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,DISPLAYNAME,UNITS FROM AM_ATTRIBUTES  WHERE RESOURCETYPE = 'HOST_CONF'");
            while(rs.next()){
				String unit = rs.getString("UNITS");
				String displayName = rs.getString("DISPLAYNAME");
				// A non-empty unit is appended in parentheses, so display name "X" with unit "Y"
				// becomes "X (Y)".
				if(unit != null && !"".equals(unit)){
					displayName = displayName + " ("+unit+")";
				}
                // Column 1 of the query is ATTRIBUTEID.
                attributeIDDisplayName.put(rs.getLong(1),displayName);
            }
        } catch (Exception e) {
        	// If the query fails, the map stays partly or wholly empty, and configuration keys
        	// later resolve to null.
        	e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
	}

	/**
	 * Maps each resource ID to its entries: configuration entries first, in ascending attribute
	 * order from the ORDER BY, then the IP entries that addServerIPData appends. On an error it
	 * returns what was gathered up to that point.
	 */
	public static Map<Long,List<InventoryKeyValueDTO>> fetchServerConfigData(){
		ResultSet rs = null;
		Map<Long,List<InventoryKeyValueDTO>> toReturn = new HashMap();
		try {            
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,ATTRIBUTEID,CONFVALUE FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID IN (10001,10002,10003,10004,10005,10006,10007,10008,10031,10032,10033,10034,10035,10036,10037,10038,10039,10061,10062,10063,10064,10159,10198) AND LATEST = 1 ORDER BY RESOURCEID,ATTRIBUTEID");
			while(rs.next()){
				long resid = rs.getLong("RESOURCEID");
				long attributeId = rs.getLong("ATTRIBUTEID");

				InventoryKeyValueDTO keyValue = new InventoryKeyValueDTO();
				// An attribute missing from attributeIDDisplayName yields a null key.
				keyValue.setKey(attributeIDDisplayName.get(attributeId));
				
				String value = rs.getString("CONFVALUE");
				// For attribute 10008 only the text before the first ':' is kept. A value without
				// ':' is kept whole.
				if (attributeId == 10008 && value!=null && value.indexOf(":") >= 0) {
					value = value.substring(0, value.indexOf(":"));
				}
				if(value == null){
					value = "-";
				}
				keyValue.setValue(value);
				
				if(toReturn.containsKey(resid)){
					toReturn.get(resid).add(keyValue);
				}
				else{
					List<InventoryKeyValueDTO> tempList = new ArrayList();
					tempList.add(keyValue);
					toReturn.put(resid, tempList);
				}
			}
			// Runs after all configuration rows are grouped, so IP entries always follow a
			// resource's configuration entries.
			addServerIPData(toReturn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	/**
	 * Adds one entry for each distinct resource and address pair among SYS-group resources, so a
	 * resource with several target addresses gets several IP entries. A resource with no
	 * configuration rows gets a new list holding only its IP entries.
	 */
	private static void addServerIPData(Map<Long,List<InventoryKeyValueDTO>> serverConfigData){
		String serverIPQuery = "SELECT DISTINCT AM_ManagedObject.RESOURCEID,CollectData.TARGETADDRESS FROM CollectData INNER JOIN AM_ManagedResourceType ON CollectData.RESOURCETYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedResourceType.RESOURCEGROUP = 'SYS' INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCENAME = CollectData.RESOURCENAME AND AM_ManagedObject.TYPE = CollectData.RESOURCETYPE";
		ResultSet serverIPSet = null;
		try {
			serverIPSet = AMConnectionPool.executeQueryStmt(serverIPQuery);
			while(serverIPSet.next()){
				long resourceID = serverIPSet.getLong("RESOURCEID");

				String ipAddress = serverIPSet.getString("TARGETADDRESS");
				InventoryKeyValueDTO keyValue = new InventoryKeyValueDTO();

				keyValue.setKey(FormatUtil.getString("webclient.topo.addnode.ipaddress"));
				keyValue.setValue(ipAddress);

				if(serverConfigData.containsKey(resourceID)){
					serverConfigData.get(resourceID).add(keyValue);
				}
				else{
					List<InventoryKeyValueDTO> tempList = new ArrayList();
					tempList.add(keyValue);
					serverConfigData.put(resourceID, tempList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(serverIPSet);
		}
	}

	/**
	 * Maps each resource to the display names of its parent HAI objects joined by ", ", so parents
	 * "A" and "B" give "A, B". A resourcegroup of "-" turns off the group filter, and a null
	 * monitorType turns off the type filter.
	 */
	public static Map<Long,StringBuilder> getMonitorGroupDetails(String resourcegroup,String monitorType,boolean isPrivilegedUser, Vector monitorGroupsForUser){
		Map<Long,StringBuilder> toReturn = new HashMap();
		ResultSet rs = null;
		PreparedStatement ps = null;
		ArrayList MonitorsInSubGroup = new ArrayList(Arrays.asList(new String[]{"Windows","FreeBSD / OpenBSD", "HP-UX / Tru64","Sun Solaris", "VirtualMachine","Container"}));
   try{
       long resid;
       long haid;
       StringBuilder queryBuilder = new StringBuilder("SELECT mo.RESOURCEID,pmo.DISPLAYNAME,pmo.RESOURCEID as HAID  FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE");
       // Filters are appended inside the ON clause of the resource-type join, before the
       // parent-mapper join is added, so they narrow that join and form no WHERE clause.
       if (!"-".equals(resourcegroup)){
        queryBuilder.append(" AND mrt.RESOURCEGROUP = ? ");
       }
       if(monitorType != null)
       {
          // Names in MonitorsInSubGroup are matched against SUBGROUP; any other type is matched
          // against mo.TYPE.
          if (MonitorsInSubGroup.contains(monitorType)){
            queryBuilder.append(" AND mrt.SUBGROUP = ?");
          }
          else{
            queryBuilder.append(" AND mo.TYPE = ?");
          }
        }
       queryBuilder.append(" INNER JOIN AM_PARENTCHILDMAPPER pcm ON pcm.CHILDID = mo.RESOURCEID INNER JOIN AM_ManagedObject pmo ON pmo.RESOURCEID = pcm.PARENTID AND pmo.TYPE = 'HAI'");
       // count tracks the next placeholder, so monitorType binds to index 2 when the group filter
       // is present and to 1 otherwise, in the order the placeholders were appended.
       short count = 1;
       ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
       if (!"-".equals(resourcegroup))
       {
         ps.setString(count++, resourcegroup);
       }
       if(monitorType != null)
       {
         ps.setString(count, monitorType);
       }
       rs = AMConnectionPool.executeQuery(ps);
       while(rs.next())
       {
         resid = rs.getLong("RESOURCEID");
         haid = rs.getLong("HAID");
         // When isPrivilegedUser is true and a group list is given, rows whose parent ID as a
         // string is not in that list are skipped; otherwise every row is kept.
         if (isPrivilegedUser && monitorGroupsForUser != null && !monitorGroupsForUser.contains(String.valueOf(haid))){
        	continue; 
         }
         if(toReturn.containsKey(resid))
         {
           toReturn.get(resid).append(", ").append(rs.getString("DISPLAYNAME"));
         }
       else
         {
           toReturn.put(resid, new StringBuilder(rs.getString("DISPLAYNAME")));
         }
        }
      }
      catch(Exception e)
      {
       e.printStackTrace();
      }finally {
        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
       }
  return toReturn;
  }
	
	/**
	 * Starts from every constant in declaration order and removes each one whose columnIndex
	 * appears in columns, so the list names the columns to leave out. For ["1","10"] it returns
	 * the eight constants DISPLAYNAME through CREATION_TIME.
	 */
	public static List<InventoryReportColumnEnum> getSelectedColumns(List<String> columns){
		List<InventoryReportColumnEnum> columnsToBeAdded = new ArrayList<InventoryReportColumnEnum>(Arrays.asList(InventoryReportColumnEnum.values()));
		Iterator<InventoryReportColumnEnum> iterator = columnsToBeAdded.iterator();
		while(iterator.hasNext()){
			InventoryReportColumnEnum value = iterator.next();
			if(columns.contains(value.columnIndex)) {
				iterator.remove();
			}
		}
		return columnsToBeAdded;
	}
	
	/**
	 * Only DISPLAYNAME is changed, by HTML decoding; the others return the DTO value as it is.
	 * Every current constant has a case, so "" applies only to a constant without one, and a null
	 * column throws NullPointerException at the switch.
	 */
	public static String getCurrentColumnValue(InventoryReportMonitorsDTO data, InventoryReportColumnEnum column) {
		switch (column){
			case RESOURCEID:
				return String.valueOf(data.getResourceid());
			case CREATION_TIME:
				return data.getCreationTime();
			case DISPLAYNAME:
				return AMSecurityUtil.decodeHTML(data.getDisplayName());
			case HOST:
				return data.getHost();
			case TYPE:
				return data.getType();
			case RESOURCE_GROUP:
				return data.getResourceGroup();
			case POLL:
				return data.getPoll();
			case SERVER:
				return data.getServer();
			case STATE:
				return data.getState();
			case ASSOCIATED_MONITOR_GROUP:
				return data.getAssociatedMonitorGroups();
		}
		return "";
	}
}
