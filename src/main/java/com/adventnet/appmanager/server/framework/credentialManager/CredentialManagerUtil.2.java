package com.adventnet.appmanager.server.framework.credentialManager;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.confparser.PreConfMonitorXMLParser;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.server.audit.AuditUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CredentialManagerUtil
{

    /**
     * Static, so every instance shares it. Keyed by credential type, and a later registration of
     * the same type replaces the earlier row list.
     */
    private static Map confBasedCredentialByTypeDetails = new HashMap();  //Used for storing the details of rows of credentials to be shown incase of conf based monitors
    /**
     * Filled alongside confBasedCredentialByTypeDetails. If the JSON conversion fails, the earlier
     * entry for that type stays, so the two maps can disagree.
     */
    static Map credentialsInJSONArrayByTypeInMap = new HashMap(); //Contains credential created as an JSON Array (by type)
    CredentialsConversion credConversion = new CredentialsConversion();
    PreConfMonitorXMLParser preConfParser = new PreConfMonitorXMLParser();
    
    List credentialList = new ArrayList();
    
    public List getAllMonitorsOfThisType(String credentialID,int userID){
    	List list = new ArrayList();
    	boolean flag = true;
    	ArrayList<String> stringList = new ArrayList<String>();
    	PreConfMonitorXMLParser preConfMon = new PreConfMonitorXMLParser();
    	Properties credProps = getDetailsForACredential(credentialID);
        String credType = credProps.getProperty("credentialType");
        String serverCredentialTypes = "ssh,telnet,snmp v1v2,snmp v3,snmp,wmi";
        PreparedStatement ps = null; ResultSet rs = null;
        Vector<Long> qmResids = new Vector<Long>();
    	// The type is lower-cased and searched for inside this comma-separated list, so a type
    	// such as "SNMP v3" or "SSH" goes to the server-monitor lookup. Every other type is looked
    	// up by managed-object type below.
    	if(serverCredentialTypes.indexOf(credType.toLowerCase())!=-1)
    	return getListOfServerMonitors(credType,userID);
    	else{
            if(preConfMon.getPreConfMonitorListSupported().containsKey(credType) || preConfMon.getPreConfMonitorListSupported().containsValue(credType)){
                credType = getTypeAsInManagedObject(credType);
    		}
    		String query = "select resourceid,resourcename,displayname from AM_ManagedObject where type=?";
    		// This is the one bind value for the "type=?" placeholder, and also for the "type IN
    		// (?)" placeholder set below.
    		stringList.add(credType);
    		// This query has no placeholder, so flag is cleared and getPropsAsList binds nothing.
    		if(credType.equals("SAP")){//SAP+SAP-CCMS
    			query = "select resourceid,resourcename,displayname from AM_ManagedObject where type IN ('SAP','SAP-CCMS')";
    			flag = false;
    		}
    	  // Only RBM monitors that appear as a parent in the EUM mapping are listed. There is no
    	  // placeholder here either.
    	  if("RBM".equals(credType)){
              query = "select DISTINCT mo.resourceid,mo.resourcename,mo.displayname from AM_EUM_PARENTCHILD_MAPPING mapping, AM_ManagedObject mo where mo.type='RBM' and mapping.PARENTID=mo.RESOURCEID";
    	        flag = false;
    	    }else if("DamengDB".equals(credType) || "DB2-server".equals(credType) || "AS400DB2".equals(credType) || "Informix".equals(credType) || "Kingbase".equals(credType) 
    	    		|| "MSSQL-DB-server".equals(credType) || "MYSQL-DB-server".equals(credType) 
            		|| "ORACLE-DB-server".equals(credType) || "PostgreSQL".equals(credType) || "SapHana".equals(credType) || "MaxDB".equals(credType)
            		|| "SYBASE-DB-server".equals(credType)){
            	Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("QueryMonitor"), false);
            	try {
            	// Maps the credential type to the value stored in the query monitor's Database
            	// column, e.g. "MSSQL-DB-server" gives "MsSQL". DB2 is matched with equals, so
            	// "AS400DB2" is not caught by the DB2 branch. An unmatched type passes through
            	// unchanged.
            	String dbtype = credType.contains("MSSQL") ? "MsSQL" : (credType.contains("MYSQL-DB-server") ? "MySQL" : (credType.contains("ORACLE-DB-server") ? "Oracle" : (credType.equals("DB2-server") ? "DB2" : (credType.contains("PostgreSQL") ? "Postgres" : (credType.contains("SYBASE-DB-server") ? "Sybase" : (credType.contains("Informix") ? "Informix" : (credType.contains("SapHana") ? "SAPHANA" : (credType.contains("MaxDB") ? "MaxDB" : (credType.contains("Kingbase") ? "Kingbase" : (credType.contains("AS400DB2") ? "AS400DB2" : credType.contains("DamengDB") ? "DamengDB" : credType))))))))));
            	String qry = "select RESOURCEID from AM_ARGS_"+typeID+" where "+DBQueryUtil.escapeDBColumn("Database")+"=? and "+DBQueryUtil.escapeDBColumn("HostType")+"='false'";
            	ps = AMConnectionPool.getPreparedStatement(qry);
            	ps.setString(1, dbtype);
            	rs = AMConnectionPool.executeQuery(ps);
            	while(rs.next()){
            		qmResids.add(rs.getLong(1));
            	}
            	// With no matching query monitors the plain "type=?" query stays in use.
            	if(!qmResids.isEmpty()){
            		query = "select RESOURCEID,RESOURCENAME,DISPLAYNAME from AM_ManagedObject where type IN (?) OR "+ DBUtil.getCondition("RESOURCEID", qmResids);
            	}
				} catch (Exception e) {
					// On failure the query also stays as "type=?", so only monitors of the plain
					// type are listed.
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
            }
    		// The delegated-admin filter is appended as " and ...", so every query reaching here
    		// must already have a where clause.
    		query = getQuerytoFilterResIDofDelegatedAdmin(query, userID);
    		AMLog.debug("CredentialManagerUtil  :: getAllMonitorsOfThisType  : Query to get number of Monitors in CM's is : =" + query);
    		list = getPropsAsList(query,stringList,flag);
    	}
    	
    	return list;
    }

    /**
     * Types with no pre-configured mapping are returned as given.
     */
    private String getTypeAsInManagedObject(String credType) {
        String credentialType = credType;
        String mappedType = (String)preConfParser.getPreConfMonitorListSupported().get(credType);
        // A type that is already a managed object type has no mapping and stays as given
        if (mappedType != null) {
            credentialType = mappedType;
        }
        return credentialType;
    }

    /**
     * Get the list of server monitors as per the type of credential provided
     */
    public List getListOfServerMonitors(String credType) {
        return getListOfServerMonitors(credType, -1);
    }
    
    public List getListOfServerMonitors(String credType,int userid) {
    	List monitorList = new ArrayList();
    	// SNMP is tested first. Any type containing "v3" selects version 3 and everything else
    	// selects V1/V2.
    	if(credType.toLowerCase().indexOf("snmp") != -1) {	//Get monitors supporting this
    		boolean isV3 = credType.toLowerCase().indexOf("v3") != -1 ? true : false;
    		return getSNMPDevicesAsPerVersionToShow(isV3,userid);
    	} else if(credType.toLowerCase().indexOf("telnet") != -1) {
    		return getDevicesAsPerType("TELNET",userid);
    	} else if(credType.toLowerCase().indexOf("ssh") != -1) {
    		return getDevicesAsPerType("SSH",userid);
    	} else if (credType.toLowerCase().indexOf("wmi") != -1) {
    		return getDevicesAsPerType("WMI",userid);
    	}
    	return monitorList;
    }

    /**
     * Rows whose resourcename is null are skipped. With the left joins used by callers, such rows
     * have no managed object. The resource ID is stored as a string.
     */
    private List getPropsAsList(String query) {
    	ResultSet rs = null;
        List devicesList = new ArrayList();
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
	    	while (rs.next()) {
					Properties prop = new Properties();
					if(rs.getString("resourcename")!=null){
					prop.setProperty("resourceID", ""+rs.getInt("resourceid"));
					prop.setProperty("resourceName", rs.getString("resourcename"));
					prop.setProperty("displayName", rs.getString("displayname"));
					devicesList.add(prop);
				}
	    	}
		}catch (Exception ex) {
			ex.printStackTrace();
			return devicesList;
		} finally {
        	AMConnectionPool.closeStatement(rs);
        }
        
        return devicesList;
	}
    
    /**
     * When flag is true, the list must supply exactly one value per placeholder, bound in order
     * from index 1. Callers pass false for queries without placeholders.
     */
    private List getPropsAsList(String query,ArrayList<String> list,boolean flag) {
    	PreparedStatement ps =null;
    	ResultSet rs = null;
        List devicesList = new ArrayList();
		try{
			ps = AMConnectionPool
                    .getPreparedStatement(query);
			if(flag){
				for(int i=0;i<list.size();i++){
					ps.setString(i+1, list.get(i));
				}
			}
			rs = AMConnectionPool.executeQuery(ps);
	    	while (rs.next()) {
	                Properties prop = new Properties();
	                if(rs.getString("resourcename")!=null){
	                prop.setProperty("resourceID", ""+rs.getInt("resourceid"));
	                prop.setProperty("resourceName", rs.getString("resourcename"));
	                prop.setProperty("displayName", rs.getString("displayname"));
	                devicesList.add(prop);
	            }
	    	}
		}catch (Exception ex) {
			ex.printStackTrace();
			return devicesList;
		} finally {
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        
        return devicesList;
	}
    
    
    public List getDevicesAsPerType(String type) {
        return getDevicesAsPerType(type, -1);
    }
    
    public List getDevicesAsPerType(String type,int userid) {
    	List devicesList = new ArrayList();
    	try{
    		// Agent-based hosts (ISAGENT = 1) are excluded. Single quotes in the mode are doubled
    		// before it is placed in the literal.
    		String query = "select AM_ManagedObject.resourceid,AM_ManagedObject.resourcename,AM_ManagedObject.displayname from AM_HOSTINFO left join AM_ManagedObject on AM_HOSTINFO.resourceid=AM_ManagedObject.resourceid where AM_HOSTINFO.mode='"+escapeSQLLiteral(type)+"' and AM_HOSTINFO.ISAGENT != 1";
        	String toAppendQry = getAppendedQuerytoFilterResIDofDelegatedAdmin(userid);
            devicesList = getPropsAsList(query+toAppendQry);
			// For WMI and SSH, Siebel Enterprise Server monitors whose own mode argument matches
			// are added too. The same delegated-admin filter applies to them.
			if ("WMI".equals(type) || "SSH".equals(type)) {
				String typeID = Constants.getTypeId("SiebelEnterpriseServer");
				String tableName = "AM_ARGS_" + typeID;
				query = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject JOIN " + tableName + " on AM_ManagedObject.RESOURCEID=" + tableName + ".RESOURCEID where " + tableName + "." + DBQueryUtil.escapeDBColumn("mode") + " = '" + escapeSQLLiteral(type) + "'";
				devicesList.addAll(getPropsAsList(query + toAppendQry));
			}
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return devicesList;
    	
    }
    
    public List getSNMPDevicesAsPerVersionToShow(boolean isV3) {
    	return getSNMPDevicesAsPerVersionToShow(isV3, -1);
    }
    public List getSNMPDevicesAsPerVersionToShow(boolean isV3,int userid) {
    	List snmpDevicesList = new ArrayList();
    	String version = isV3 ? "V3" : "V1V2";
    	try{
			String query = "select AM_ManagedObject.resourceid,AM_ManagedObject.resourcename,AM_ManagedObject.displayname from AM_ManagedObject left join AM_HOSTINFO on AM_ManagedObject.resourceid=AM_HOSTINFO.resourceid and AM_HOSTINFO.snmpversion='"+version+"' left join AM_SNMP_EXT_INFO on AM_SNMP_EXT_INFO.resourceid=AM_ManagedObject.resourceid and AM_SNMP_EXT_INFO.version='"+version+"' where AM_HOSTINFO.mode='SNMP' or AM_ManagedObject.type='SNMP'";
    		// A userid of -1 means no delegated-admin filtering.
    		query = getQuerytoFilterResIDofDelegatedAdmin(query, userid);
    		snmpDevicesList = getPropsAsList(query);
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return (snmpDevicesList);
    }
    
    public int getNumberOfResourcesAssociated(int credentialID) {
        return getNumberOfResourcesAssociated(credentialID, -1);
    }
    public int getNumberOfResourcesAssociated(int credentialID,int userid) {
    ResultSet rs1 = null;
    int resourcesAssociated = 0;
    try {
        String query = "select count(*) from CREDENTIALTORESOURCEMAPPING, AM_ManagedObject where CREDENTIALTORESOURCEMAPPING.resourceid=AM_ManagedObject.resourceid and credentialid="
                + credentialID;
        query = getQuerytoFilterResIDofDelegatedAdmin(query,userid);
        AMLog.debug("CredentialManagerUtil  :: getNumberOfResourcesAssociated  : Query to get number of Monitors in CM's is : ="
                + query);
        rs1 = AMConnectionPool.executeQueryStmt(query);
        // count(*) always yields one row. The result is 0 when the query fails.
        if (rs1.next())
            resourcesAssociated = rs1.getInt(1);
    } catch (Exception ex) {
        ex.printStackTrace();
        return resourcesAssociated;
    } finally {
        AMConnectionPool.closeStatement(rs1);
    }
    return resourcesAssociated;
    }
	
    public String getQuerytoFilterResIDofDelegatedAdmin(String query,int userid) {
    	query+=getAppendedQuerytoFilterResIDofDelegatedAdmin(userid);
    	return query;
    }
    public String getAppendedQuerytoFilterResIDofDelegatedAdmin(int userid) {
    	String appendQry = "";
    	// Filtering applies only when a real user ID is given and that user is a delegated admin.
    	if(userid!=-1 && DBUtil.isDelegatedAdmin(DBUtil.getUserName(userid))) {
    		Vector v = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(Integer.toString(userid)); 
    		// Vector.toString gives "[1, 2, 3]". Dropping the brackets leaves "1, 2, 3" for the IN
    		// list.
    		appendQry = " and AM_ManagedObject.RESOURCEID in (" +v.toString().substring(1, v.toString().length() - 1) + ")";
    	}
    	return appendQry;
    }
    
	// Method to get the required fields to show from JSONArray credential details
	public String getRequiredFieldsToShowFromJSONarray(String credentialValues, String type){
		String toShow = "";
		String delimiter=", ";
			try {
				JSONArray jsonArray = new JSONArray(credentialValues);
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject jsonObjectValue = (JSONObject)jsonArray.get(i);
					if (jsonObjectValue.has("rowType") && jsonObjectValue.has("display")){
						String rowType = jsonObjectValue.optString("rowType","");
						String displayString = jsonObjectValue.optString("display","");
						if ("text".equalsIgnoreCase(rowType) && "display:table-row".equalsIgnoreCase(displayString)){
							try{
								String rowNameToDisplay = FormatUtil.getString(jsonObjectValue.getString("rowDisplayName"));
								String valueToShow = jsonObjectValue.getString("valueToShow");
								if (valueToShow != null && !valueToShow.equals("")){
									toShow += delimiter + rowNameToDisplay + ":" + valueToShow;
								} 
							} catch (Exception ex){
								if (ex instanceof JSONException){
									// A JSON error on a row replaces everything gathered so far
									// with the default description. Later rows may still append to
									// it.
									toShow = MessageFormat.format(NmsUtil.GetString("am.webclient.credential.defaultDescriptionString"),type);
								}
								ex.printStackTrace();
							}
						}
					}
				}
				// If no row qualified, the default description for the type is used.
				if (toShow.equalsIgnoreCase("")){
					toShow = MessageFormat.format(NmsUtil.GetString("am.webclient.credential.defaultDescriptionString"),type);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return toShow.startsWith(delimiter) ? toShow.substring(1,toShow.length()) : toShow;
	}
	
	//Method to add credentialToResourceMap mapping 
	public boolean addToCredentialToResourceMap(long credentialID, int resourceID){
		ResultSet rs = null;
		String queryToExecute = "insert into CREDENTIALTORESOURCEMAPPING"
			+ " (CREDENTIALID,"
			+ " RESOURCEID)"
			+ " values (" + credentialID + "," + resourceID + ")";
		try{
			AMConnectionPool.executeUpdateStmt(queryToExecute);
			return true;
		}
		catch (Exception ex)
		{
			AMLog.debug("Problem while executing query : " + queryToExecute);
			return false;
		}finally {
        	AMConnectionPool.closeStatement(rs);
        }
	}
	
	public boolean updateCredentialToResourceMap(long credentialID, int resourceID){
		ResultSet rs = null;
		// Every mapping row of this resource is moved to the given credential.
		String queryToExecute = "update CREDENTIALTORESOURCEMAPPING set CREDENTIALID=" + credentialID + " where RESOURCEID=" + resourceID;
		try{
			AMConnectionPool.executeUpdateStmt(queryToExecute);
			return true;
		}
		catch (Exception ex)
		{
			AMLog.debug("Problem while executing query : " + queryToExecute);
			return false;
		}finally {
        	AMConnectionPool.closeStatement(rs);
        }
	}

	public void addToConfBasedCredentialTypeMap(String type, List credentialRowDetails) {
		confBasedCredentialByTypeDetails.put(type, credentialRowDetails);
		saveListAsJSONArrayByType(type,credentialRowDetails);
	}
	
	//Used for storing the list as a JSONarray by type
	private void saveListAsJSONArrayByType(String type, List credentialRowDetails) {
		try{
			// A failed conversion is only printed, and the row list stored above is kept anyway.
			JSONArray parentJSONArray = credConversion.parseCredentialList(credentialRowDetails);
			credentialsInJSONArrayByTypeInMap.put(type,parentJSONArray);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//Used to return the credentialList as a JSONArray by type
	public JSONArray getCredentialAsJSONArrayByType(String type) {

		// Returns null for a type never registered. removeMSSQLDriverRow passes null through.
		return removeMSSQLDriverRow(type, (JSONArray) credentialsInJSONArrayByTypeInMap.get(type));
    }

	/**
	 * Removes driver row from the list
	 * @return credentialRows without driver type 
	 */
	public JSONArray removeMSSQLDriverRow(String type, JSONArray credentialRows) {
		// Applies only to the MSSQL type on port 1433 while the driver option is hidden. A new
		// array is built, so the cached one keeps its driver row.
		if (credentialRows != null && "MSSQLDB:1433".equals(type) && MSSQLUtil.isDriverOptionHidden()) {
			JSONArray rowsWithoutDriver = new JSONArray();
			for(int i=0; i<credentialRows.length(); i++) {
				JSONObject row = credentialRows.optJSONObject(i);
				// Entries that are not JSON objects are kept as they are.
				if(row==null || !"driverType".equals(row.optString("rowName"))){
					rowsWithoutDriver.put(credentialRows.opt(i));
				}	
			}
			return rowsWithoutDriver;
		}
		return credentialRows;
	}
	
    public Map getConfBasedMonitorsCredentialTypeDetails() {
        // Returns the shared static map itself, not a copy.
        return confBasedCredentialByTypeDetails;
    }
    
    public List getConfBasedMonitorsCredentialTypeDetails(String type) {
    	return (List)confBasedCredentialByTypeDetails.get(type);
    }
    
	public Long addCredential(HashMap credentialValuesInMap) {
        return addCredential(-1, credentialValuesInMap);
	}
    
	public Long addCredential(int userid,HashMap credentialValuesInMap) {

		// The credential row is inserted first because its generated ID keys the details, the
		// audit entry and the user mapping.
		long credentialID = addToCredentialManagerAndGetCredentialID(credentialValuesInMap);
		addToCredentialDetails(credentialID,credentialValuesInMap,false);
        String credentialName = (String)credentialValuesInMap.get("credentialName");
        String credentialType = (String)credentialValuesInMap.get("credentialType");
        
        AuditUtil auditUtil = new AuditUtil();
        String auditMsg = "am.auditlog.message.credentialmanager.add";
        if (credentialValuesInMap.containsKey("operationdonefrom")) {
            // "AdminServer" gives the ".fromadmin" key, and any other value gives ".usingapi".
            // Without the key, the plain message is used.
            auditMsg = auditMsg
                    + ("AdminServer".equals((String) credentialValuesInMap.get("operationdonefrom")) ? ".fromadmin" : ".usingapi");
        }
        auditUtil.addChangestoAudit(285, credentialID,
                auditMsg, new String[] { credentialName, credentialType, String.valueOf(credentialID) },
                System.currentTimeMillis());
        // Only a positive user ID gets a config-user entry, so the overload passing -1 never adds
        // one.
        if(userid>0) {
        	DelegatedUserRoleUtil.addEntryToConfigUserTable((int) credentialID, userid, -1, 4);
            AMLog.debug("CredentialManagerAction :: saveCredentials : Adding credential to DB : " + credentialID);
        }
		// Starts a fresh list after each saved credential.
		credentialList = new ArrayList();
		return credentialID;
	}



	private void addToConfCache(long credentialID,
			HashMap credentialValuesInMap) {
		try{
			new ConfMonitorXMLParser();
			String type = (String)credentialValuesInMap.get("credentialType");
			//Arraylist containing the list of properties of monitor to be
            // modified
			ArrayList getListToModify = ConfMonitorConfiguration.getInstance()
			.getNewMonitorArguments(type);
			// LIKE with wildcards on both sides matches every credential whose TYPE contains this
			// type anywhere.
			String queryToExecute = "select CREDENTIALID,NAME from CREDENTIALMANAGER where TYPE like '%" + escapeSQLLiteral(type) + "%'";
			LinkedHashMap  credMap = new LinkedHashMap();
			ArrayList newModifiedList  =  new ArrayList();
			if(getListToModify != null) {
				for (int i = 0; i < getListToModify.size(); i++) {
					Properties discoveryProps = (Properties) getListToModify
					.get(i);
					// Only type "2" arguments whose name contains "cmvalue" get the credential
					// query. All of them share the same credMap instance.
					if (discoveryProps.getProperty("Type").equals("2")) {
						if (discoveryProps.getProperty("Name").trim().toLowerCase().indexOf("cmvalue") != -1) {
							credMap.put("$Query$", queryToExecute);
							discoveryProps.put("ArgumentTypeList", credMap);
						}
					}
					newModifiedList.add(discoveryProps);
				}
			}		
			// If the type has no arguments, an empty list is stored for it.
			ConfMonitorConfiguration.getInstance()
			.setNewMonitorArguments(type, newModifiedList);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public boolean deleteCredential(long credentialID) {
        return deleteCredential(credentialID, "");
	}

	private static String escapeSQLLiteral(String value) {
		// Doubles single quotes so the value can sit inside a quoted SQL literal. Null is returned
		// as null.
		return value == null ? null : value.replace("'", "''");
	}


}
