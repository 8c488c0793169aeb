package com.adventnet.appmanager.server.framework.credentialManager;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.confparser.PreConfMonitorXMLParser;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;

public class CredentialManagerUtil
{
	private static CredentialManagerUtil credentialUtil = null;

    private static Map confBasedCredentialByTypeDetails = new HashMap();

    private Map credentialListDetails = new HashMap();

	static Map credentialsInJSONArrayByTypeInMap = new HashMap();

	CredentialsConversion credConversion = new CredentialsConversion();

	PreConfMonitorXMLParser preConfParser = new PreConfMonitorXMLParser();

	HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();

	/**
	 * When the webnms.rootdir property is unset, this falls back to the working directory ".".
	 */
	private static final String APM_HOME = System.getProperty("webnms.rootdir", ".");

	private static AMSecurityUtil.AMFolders sshkey_folder = AMSecurityUtil.AMFolders.APM_WORKING_FOLDER;
    
	List credentialList = new ArrayList();
	
	/**
	 * Field names per credential type key that are treated as encrypted. Map.of and Set.of build
	 * immutable collections and throw at class load on a null or duplicate entry.
	 */
	private static final Map<String, Set<String>> CREDENTIAL_TYPE_TO_ENCRYPTED_FIELDS_MAP = Map.of(
			"WMI",               Set.of("password"),
			"SSH",               Set.of("password"),
			"TELNET",            Set.of("password"),
			"SNMP v1v2",         Set.of("snmpCommunityString"),
			"SNMP v3",           Set.of("snmpAuthPassword",
					 								"snmpPrivPassword",
					 								"snmpContextName"),
			"VMWare ESX/ESXi",   Set.of("Password"),
			"XenServerHost",     Set.of("Password"),
			"CiscoUCS",          Set.of("password"),
			"Nutanix",           Set.of("Password"),
			"RESTAPIMonitor",           Set.of("Password"));

	private static final String IS_FROM_OPM = "isRequestFromOPM";
	
	public void CredentialManagerUtil()
	{
		addNonConfFileCredentials();
	}

	/**
	 * Built once when the class loads, after the static fields declared above it.
	 */
	private static final Map<String, String> CREDENTIAL_TYPES = credentialTypesInMap();

	/**
	 * getInstance
	 * 
	 * @return CredentialManagerUtil
	 */
	public static CredentialManagerUtil getInstance()
	{
		if (credentialUtil == null)
		{
			credentialUtil = new CredentialManagerUtil();
			// The static field-entry map is filled when the first instance is created.
			credentialUtil.addNonConfFileCredentials();	
		}
		return credentialUtil;
	}

	/**
	 * Registers the field entries of the credential types that are built in code.
	 */
    
	private static void addNonConfFileCredentials()
	{   
		CredentialTypeDetails credType = new CredentialTypeDetails();

		// If one getter throws, the types after it are not registered. Those already put stay in
		// the shared map.
		try {
			credentialsInJSONArrayByTypeInMap.put("WMI", credType.getWMIEntryAsJSONArray());
			credentialsInJSONArrayByTypeInMap.put("TELNET", credType.getTelnetEntryAsJSONArray());
			credentialsInJSONArrayByTypeInMap.put("SSH", credType.getSSHEntryAsJSONArray());
			credentialsInJSONArrayByTypeInMap.put("SNMP v1v2", credType.getSNMPv1v2EntryAsJSONArray());
			credentialsInJSONArrayByTypeInMap.put("SNMP v3", credType.getSNMPv3EntryAsJSONArray());
			credentialsInJSONArrayByTypeInMap.put("UrlMonitor", credType.getUrlMonitorEntryAsJSONArray());
			// RESTAPISequence reuses the UrlMonitor field entries.
			credentialsInJSONArrayByTypeInMap.put("RESTAPISequence", credType.getUrlMonitorEntryAsJSONArray());
			credentialsInJSONArrayByTypeInMap.put("OracleVM", credType.getVMEntryAsJSONArray());
			credentialsInJSONArrayByTypeInMap.put("Powershell", credType.getPowershellEntryAsJSONArray());
			credentialsInJSONArrayByTypeInMap.put("SAP", credType.getSAPEntryAsJSONArray());
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Maps the credential type names to their type keys.
	 * 
	 * @return HashMap
	 */
	public static HashMap<String, String> credentialTypesInMap()
	{
		HashMap<String, String> populateMap = new HashMap<String, String>();
		// Keys are display names and values are type keys. Sybase and SAP ASE share one value, so
		// the map cannot be inverted without losing a name.
		populateMap.put("Telnet", "TELNET");
		populateMap.put("SNMP v1v2", "SNMP v1v2");
		populateMap.put("SNMP v3", "SNMP v3");
		populateMap.put("SSH", "SSH");
		populateMap.put("WMI", "WMI");
		populateMap.put("GlassFish", "GlassFish");
		populateMap.put("JBoss Server", "JBOSS-server");
		populateMap.put("Microsoft .NET", ".Net:9080");
		populateMap.put("VMware vFabric tc Server", "VMware vFabric tc Server");
		populateMap.put("WebLogic Server", "WEBLOGIC:7001");
		populateMap.put("WebSphere Server", "WebSphere-server");
		populateMap.put("Apache Server", "APACHE:80");
		populateMap.put("Tomcat Server", "Tomcat-server");
		populateMap.put("Java Runtime", "JDK1.5:1099");
		populateMap.put("DB2", "DB2:50000");
		populateMap.put("MS SQL", "MSSQLDB:1433");
		populateMap.put("MySQL", "MYSQLDB:3306");
		populateMap.put("Oracle", "ORACLE-DB-server");
		populateMap.put("PostgreSQL", "PostgreSQL");
		populateMap.put("Sybase", "SYBASE-DB-server");
		populateMap.put("SAP ASE", "SYBASE-DB-server");
		populateMap.put("MongoDB", "MongoDB");
		populateMap.put("Cassandra", "Cassandra");
		populateMap.put("Microsoft MQ (MSMQ)", "Microsoft MQ");
		populateMap.put("MS Office SharePoint", "OfficeSharePointServer");
		populateMap.put("RabbitMQ", "RabbitMQ");
		populateMap.put("OracleEBS", "OracleEBS");
		populateMap.put("UrlMonitor", "UrlMonitor");
		populateMap.put("Powershell","Powershell");
		populateMap.put("SAP", "SAP");
		populateMap.put("SAP S/4HANA","SAPS4HANA");
		populateMap.put("LDAP Server","LDAP Server");
		populateMap.put("MAIL-server","MAIL-server");
		populateMap.put("VMWare ESX/ESXi","VMWare ESX/ESXi");
		populateMap.put("SAPBusinessOne","SAPBusinessOne");
		populateMap.put("SAPASJava","SAPASJava");
		populateMap.put("FTPMonitor","FTPMonitor");
		populateMap.put("OracleVM", "OracleVM");
		populateMap.put("Redis","Redis");
		populateMap.put("IBMAppConnectEnterprise", "IBMAppConnectEnterprise");
		populateMap.put("TongWeb", "TongWeb");
		return populateMap;
	}

	/**
	 * getCredentialNames
	 * 
	 * @return list
	 */
	public List getCredentialNames(int userid)
	{
		// The cache is only rebuilt when it is empty. A non-empty list from an earlier call is
		// returned as is, whatever userid is passed now.
		if (credentialList.isEmpty())
		{
			getCredentialList(userid);
		}
		return credentialList;
	}


	/**
	 * getCredentialIDs
	 * 
	 * @return list
	 */
	public List getCredentialIDs()
	{
		List credentialIDList = new ArrayList();
		// The inner join leaves out credentials without a CREDENTIALDETAILS row.
		String query = "select cm.CREDENTIALID from CREDENTIALMANAGER cm join CREDENTIALDETAILS cd on cm.CREDENTIALID=cd.CREDENTIALID";
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next())
			{
				credentialIDList.add(rs.getInt("CREDENTIALID"));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return credentialIDList;
	}
    
	/**
	 * This method used get the all the credential assoicated with in the credential manager
	 * @return        String- all the credential Id's separated by comma(,)
	 */
	public String getAllCredentials()
	{
		String credStrBuff = null;
		List credList = getCredentialList();
		StringBuffer credStrBufferz = new StringBuffer();
		for (int i = 0; i < credList.size(); i++)
		{
			Properties props = (Properties) credList.get(i);
			String credId = props.getProperty("credentialID");
			// A comma goes before every ID except the first. For example, IDs 3, 7 and 9 give
			// "3,7,9", and an empty list gives "".
			if (i > 0)
			{
				credStrBufferz.append(",");
			}
			credStrBufferz.append(credId);
		}
		credStrBuff = credStrBufferz.toString();
		return credStrBuff;
	}
    
	/**
	 * getCredentialList
	 * 
	 * @return list
	 */
	public List getCredentialList()
	{
		// -1 is passed as the userid when no user is given. The same convention is used by the
		// other overloads.
		return this.getCredentialList(-1);
	}
    
	public List getCredentialList(int userid)
	{
		return getCredentialList(userid, false);
	}

	/**
	 * escapeUnicodeChars: This method is used to escape the backslashes in the credential name.
	 * @param credName : Name of the Credential
	 * @return           Escaped Credential Name
	 */
	public String escapeUnicodeChars(String credName){
		String toRet=credName;
		// Only backslashes are doubled; for example, a\b becomes a\\b. A null name throws
		// NullPointerException.
		credName = credName.replace("\\" ,"\\\\");
		AMLog.debug("Before escape chars::"+toRet+" Return String::"+credName);
		return credName;        
	}

	/*
	 * This method is used to get the Name for the given credentialID
	 * @param credentialID
	 * @return credentialName
	 */
	public String getCredentialNameForCredID(String credID){
		ResultSet rs = null;
		String credentialName = null;
		PreparedStatement ps = null;
		try{
			String queryForGetCredentialName = "select NAME from CREDENTIALMANAGER where CREDENTIALID=?";
			ps = AMConnectionPool.getPreparedStatement(queryForGetCredentialName);
			// A non-numeric ID is caught here and gives null, the same result as no matching row.
			ps.setLong(1, Long.parseLong(credID));
			rs = ps.executeQuery();
			if(rs.next()){
				credentialName = rs.getString("NAME");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return credentialName;
	}

	/**
	 * getCredentialList
	 * 
	 * @return list
	 */
	public List getCredentialList(int userid, boolean isPrivileged)
	{
		Vector credIdList = new Vector();
		StringBuffer filtercon = new StringBuffer();
		String query = "select cm.CREDENTIALID, cm.NAME, cm.TYPE, cd.CREDENTIALVALUES, cm.ISFROMOPM from CREDENTIALMANAGER cm join CREDENTIALDETAILS cd on cm.CREDENTIALID=cd.CREDENTIALID";
		if(isPrivileged)
		{
			try
			{
				// The Vector's toString gives "[1, 2, 3]", and cutting the brackets leaves "1, 2,
				// 3" for the IN list.
				if("true".equalsIgnoreCase(DBUtil.getGlobalConfigValue("allowDAdminViewAllCredentials")))
				{
					Vector v = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(userid, 4);
					StringBuffer condition= new StringBuffer();
					String idStr= v.toString();
					idStr= idStr.substring(1,idStr.length()-1);
					condition.append(idStr);
					filtercon.append(" and cm.CREDENTIALID in (");
					filtercon.append(condition.toString());
					filtercon.append(")");
				}
				else
				{
					credIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser(userid, 4);
					filtercon.append(DBUtil.getCondition(" and cm.CREDENTIALID", credIdList));		
				}
			}
			catch(Exception e)
			{
				// If a lookup throws, the query runs with whatever filter text was appended before
				// the failure.
				e.printStackTrace();
			}
			query = query +filtercon.toString();
			AMLog.debug("CredentialManagerUtil  :: getCredentialList  : Query to get list of all CM's for Privileged user is : " + query );
			return getCredentialList(query, userid);	
		}
		AMLog.debug("CredentialManagerUtil  :: getCredentialList  : Query to get list of all CM's : " + query );
		return getCredentialList(query);
	}

	public List getCredentialList(String query)
	{
		return getCredentialList(query, -1);
	}
	
	public List getCredentialList(PreparedStatement ps, int userid)
	{
		List credList = new ArrayList();
		try
		{
			ArrayList<ArrayList> results =DBUtil.getRows(ps);
			credList = getCredentialList(results, userid);
		}
		catch(Exception e) {
			AMConnectionPool.closePreparedStatement(ps);
		}
    	return credList;
	}
    
	public List getCredentialList(ArrayList<ArrayList> results, int userid)
	{
		List credList = new ArrayList();
		// This replaces the cached name list that getCredentialNames returns, so any listing call
		// also refreshes those names, in row order.
		credentialList = new ArrayList();
		try
    	{
    		ArrayList<String> credentialCreatedInMas = getCredentialCreatedInMas(results);
    		for(int i=0; i < results.size(); i++)
            {
                ArrayList row = (ArrayList) results.get(i);
				int credID = Integer.parseInt((String)row.get(0));
				String credentialName = (String)row.get(1);
				String type = (String)row.get(2);
				String credentialValues = (String)row.get(3);

				// The ISFROMOPM column is read only if the row has a fifth value. The value may
				// come back as "t", "1" or "true" (any case). Anything else counts as false,
				// including null, which String.valueOf turns into "null".
				String rawVal = row.size() > 4 ? String.valueOf(row.get(4)) : null;
				boolean isFromOPM = "t".equalsIgnoreCase(rawVal)
						|| "1".equals(rawVal)
						|| Boolean.parseBoolean(rawVal);
				
				Properties prop = new Properties();
				prop.setProperty("credentialID", String.valueOf(credID));
				// Looks up the user's name and role for every row. A delegated admin may delete
				// only credentials for which isDelegatedAdminCredential is true; every other role
				// may delete all of them.
				if (DBUtil.getUserRole(DBUtil.getUserName(userid)).equals("DELEGATEDADMIN"))
				{
					if (DBUtil.isDelegatedAdminCredential(DBUtil.getUserName(userid), credID))
					{
						prop.setProperty("deleteCredential","true");
					}
					else
					{
						prop.setProperty("deleteCredential","false");
					}
				}
				else
				{
					prop.setProperty("deleteCredential","true");
				} 
				int numberOfResourcesAssociated = getNumberOfResourcesAssociated(credID, userid);
				prop.setProperty("numberOfResources", String.valueOf(numberOfResourcesAssociated));
				// On a managed server, IDs from 10000000 up get the admin-server label. The name
				// list always gets it; the credentialName property gets it only when a credential
				// below that ID has the same name. This keeps the two apart in the table.
				if ((EnterpriseUtil.isManagedServer() && credID >= 10000000) )
				{
					boolean chk = credentialCreatedInMas.contains(credentialName);
					if(chk) {
						prop.setProperty("credentialName", credentialName + " (" + FormatUtil.getString("am.webclient.support.systeminformation.adminserver") + ")");
						}
					else
						{
						prop.setProperty("credentialName", credentialName);
						}
					credentialList.add(credentialName + " (" + FormatUtil.getString("am.webclient.support.systeminformation.adminserver") + ")");
				}
				else
				{
					credentialList.add(credentialName);
					prop.setProperty("credentialName", credentialName);
				}
				// For VMware ESX/ESXi
				if("VMWare ESX/ESXi".equalsIgnoreCase(type)){
					prop.setProperty("i18NType",FormatUtil.getString("am.webclient.vmware.cm.name"));	
				}
				else{
					prop.setProperty("i18NType",FormatUtil.getString(type));
				}
				prop.setProperty("credentialType",type);
				String aboutCredentials = getRequiredFieldsToShowFromJSONarray(credentialValues, type);
				prop.setProperty("credentialDescription", aboutCredentials);
				prop.setProperty("isFromOPM", String.valueOf(isFromOPM));
				credList.add(prop);
			}
    	}
    	catch (Exception ex)
		{
			ex.printStackTrace();
		}
    	return credList;
	}
	
	/**
	 * This method used to get the list of credential from the CREDENTIALMANAGER $ CREDENTIALDETAILS
	 * @param query
	 * 
	 * @return List
	 */
	public List getCredentialList(String query, int userid)
	{
		List credList = new ArrayList();
		try
		{
			ArrayList<ArrayList> results = DBUtil.getRows(query);
			credList = getCredentialList(results, userid);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return credList;
	}

	/**
	 * Returns whether a credential name already exists (excluding a specific credential ID).
	 * Used to prevent duplicate credential names.
	 *
	 * @param credentialName the name to check
	 * @param excludeCredentialId optional credential ID to exclude (for edit mode)
	 * @return true if the name already exists, false otherwise
	 */
	public boolean isCredentialNameExists(String credentialName, String excludeCredentialId) {
		// A null or blank name is reported as not existing, and the database is not queried.
		if (credentialName == null || credentialName.trim().isEmpty()) {
			return false;
		}

		// A blank exclusion ID becomes -1. A non-numeric one makes setLong's parse throw, and the
		// method then reports false.
		excludeCredentialId = (excludeCredentialId == null || excludeCredentialId.trim().isEmpty()) ? "-1" : excludeCredentialId;
		String query = "SELECT COUNT(*) FROM CREDENTIALMANAGER WHERE NAME=? AND CREDENTIALID!=?";
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			preparedStatement = AMConnectionPool.getPreparedStatement(query);
			preparedStatement.setString(1, credentialName);
			preparedStatement.setLong(2, Long.parseLong(excludeCredentialId));
			rs = AMConnectionPool.executeQuery(preparedStatement);
			if (rs.next()) {
				int count = rs.getInt(1);
				return count > 0;
			}
		} catch (Exception ex) {
			AMLog.debug("CredentialManagerUtil :: isCredentialNameExists :: " + ex.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStatement);
		}
		return false;
	}

	/**
	 * Takes a comma-separated ID string. Blank entries are skipped, and any non-numeric entry
	 * makes the whole call return false. For example, "12, ,15" checks 12 and 15.
	 */
	public boolean isCredentialFromOPM(String credentialIds) {
		if (credentialIds == null || credentialIds.trim().length() == 0) {
			return false;
		}
		String[] credentialIdArray = credentialIds.split(",");
		List<Long> validatedIds = new ArrayList<>();
		for (String credentialId : credentialIdArray) {
			String trimmedId = credentialId != null ? credentialId.trim() : "";
			if (!"".equals(trimmedId)) {
				try {
					validatedIds.add(Long.parseLong(trimmedId));
				} catch (Exception ex) {
					return false;
				}
			}
		}
		if (validatedIds.isEmpty()) {
			return false;
		}
		// Bounds the number of placeholders per query. For example, 1200 IDs run as batches 0-500,
		// 500-1000 and 1000-1200.
		final int batchSize = 500;
		for (int start = 0; start < validatedIds.size(); start += batchSize) {
			final int end = Math.min(start + batchSize, validatedIds.size());
			final List<Long> idBatch = validatedIds.subList(start, end);
			String query = "select CREDENTIALID, ISFROMOPM from CREDENTIALMANAGER where CREDENTIALID " + DBQueryUtil.getInPreparedStmt(idBatch.size());
			ResultSet rs = null;
			PreparedStatement preparedStatement = null;
			try {
				preparedStatement = AMConnectionPool.getPreparedStatement(query);
				for (int i = 0; i < idBatch.size(); i++) {
					preparedStatement.setLong(i + 1, idBatch.get(i));
				}
				rs = AMConnectionPool.executeQuery(preparedStatement);
				// Returns true on the first flagged row. A failing batch returns false at once, so
				// later batches are not checked.
				while (rs.next()) {
					boolean isFromOPM = rs.getBoolean("ISFROMOPM");
					if (isFromOPM) {
						return true;
					}
				}
			} catch (Exception ex) {
				AMLog.debug("CredentialManagerUtil :: isCredentialFromOPM :: " + ex.getMessage());
				return false;
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStatement);
			}
		}
		return false;
	}
	
	/**
	 * Collects the names of rows whose ID is below 10000000. The list is created before the loop,
	 * so if an ID fails to parse, the names gathered up to that row are still returned.
	 */
	public static ArrayList<String> getCredentialCreatedInMas(ArrayList<ArrayList> results) {
		ArrayList<String> credentialCreatedInMas = null;
		try {
			credentialCreatedInMas = new ArrayList<>();
			for (int i = 0; i < results.size(); i++) {
				ArrayList row = results.get(i);
				int credID = Integer.parseInt((String)row.get(0));
				if(credID < 10000000) {
					credentialCreatedInMas.add((String)row.get(1));
				}
			}
        }catch (Exception ex) {
        		ex.printStackTrace();
        }
		return credentialCreatedInMas;
	}
	
	/**
	 * To get credentials list of specified type.
	 * @param credentialType
	 * @return
	 */
	public JSONArray getCredentialsOfType(String credentialType) {
		JSONArray jsonArray = new JSONArray();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The left join keeps credentials that have no details row; their credValues is then
			// null. The "credid" label still matches the credID alias, because JDBC column labels
			// are case-insensitive.
			String query = "select CREDENTIALMANAGER.credentialid as credID, CREDENTIALMANAGER.Name as credName, CREDENTIALDETAILS.credentialvalues as credValues from CREDENTIALMANAGER left join CREDENTIALDETAILS on CREDENTIALMANAGER.credentialid=CREDENTIALDETAILS.credentialid where CREDENTIALMANAGER.type= ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, credentialType);
			rs = (ResultSet) AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				long credentialID = rs.getLong("credid");
				String credentialName = rs.getString("credName");
				String credentialValues = rs.getString("credValues");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("credID", credentialID);
				jsonObject.put("credName", credentialName);
				jsonObject.put("credValues", credentialValues);
				jsonArray.put(jsonObject);
			}
		} catch (Exception ex) {	
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return jsonArray;
	}
	
	/**
	 * This method used to get the list of monitor associated to the credential from the CREDENTIALTORESOURCEMAPPING & 
	 * AM_ManagedObject table
	 *
	 * @param credentialID
	 * @return        List
	 */
	public List getMonitorsAssociatedToCredentialID(String credentialID)
	{
		return getMonitorsAssociatedToCredentialID(credentialID, -1);
	}
	
	public List getMonitorsAssociatedToCredentialID(String credentialID, int userId)
	{
		List monitorsList = new ArrayList();
		// The ID is parsed to a long before it is concatenated, so only a number enters the SQL
		// text. A non-numeric ID throws NumberFormatException out of this method, because the
		// parse is outside the try.
		long credID = new Long(credentialID);
		String query = "select resourcename, AM_ManagedObject.resourceid,AM_ManagedObject.displayname from CREDENTIALTORESOURCEMAPPING, AM_ManagedObject where CREDENTIALTORESOURCEMAPPING.resourceid=AM_ManagedObject.resourceid and credentialid=" + credID;
		ResultSet rs = null;
		try
		{
			query = getQuerytoFilterResIDofDelegatedAdmin(query, userId);
			AMLog.debug("CredentialManagerUtil  :: getNumberOfResourcesAssociated  : Query to get number of Monitors in CM's is : =" + query);
			rs = AMConnectionPool.executeQueryStmt(query);

			while (rs.next())
			{
				Properties prop = new Properties();
				String resourceName = rs.getString("resourcename");
				int resourceid = rs.getInt("resourceid");
				String displayName = rs.getString("displayname");
				prop.setProperty("resourceName", resourceName);
				prop.setProperty("resourceID", ""+resourceid);
				prop.setProperty("displayName",displayName);
				monitorsList.add(prop);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return monitorsList;
	}
	
	public List getListAssociatedToCredential(String credentialID)
	{
		return getListAssociatedToCredential(credentialID, -1);
	}
	
	public List getListAssociatedToCredential(String credentialID, int userid)
	{
		List monitorsList = new ArrayList();
		// As above, a non-numeric ID throws from here. The delegated-admin filter call is also
		// outside the try.
		long credID = new Long(credentialID);
		String query = "select resourcename, AM_ManagedObject.resourceid,AM_ManagedObject.displayname from CREDENTIALTORESOURCEMAPPING, AM_ManagedObject where CREDENTIALTORESOURCEMAPPING.resourceid=AM_ManagedObject.resourceid and credentialid=" + credID;
		query = getQuerytoFilterResIDofDelegatedAdmin(query, userid);
		AMLog.debug("CredentialManagerUtil  :: getListAssociatedToCredential  : Query to get number of Monitors in CM's is : =" + query);
		ResultSet rs = null;
		try
		{
			rs = (ResultSet) AMConnectionPool.executeQueryStmt(query);
			while (rs.next())
			{
				monitorsList.add(rs.getInt("resourceid"));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return monitorsList;
	}

	/**
	 * Returns the monitors of the type of the given credential, for all users.
	 * 
	 * @param credentialID
	 */
	public List getAllMonitorsOfThisType(String credentialID)
	{
		return getAllMonitorsOfThisType(credentialID, -1);
	}
    
}
