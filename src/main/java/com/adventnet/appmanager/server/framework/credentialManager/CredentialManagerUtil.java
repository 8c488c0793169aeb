/*
 * Stores named credentials as a JSON array of form rows in CREDENTIALDETAILS under a
 * CREDENTIALMANAGER row, and copies their values into the tables of monitors mapped in
 * CREDENTIALTORESOURCEMAPPING. Per-type row templates live in a static map. getJSONArrayToAdd
 * fills one from request parameters and encrypts password rows; addCredential or updateACredential
 * stores it; rowNameVsValue flattens it back to decrypted name/value pairs. On update,
 * updateResourceIDsAsPerCredentials routes those pairs by credential type to host, argument-table
 * and per-monitor writers, several of which also append a statement to the EnterpriseUtil update
 * file. Listings append a resource ID filter for delegated admins, and static request checks gate
 * their access.
 */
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
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorXMLParser;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;
import com.me.apm.server.audit.AuditUtil;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import org.json.JSONException;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang3.StringUtils;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.utilities.stringutils.StrUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.FileEncryptUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.htmlparser.util.Translate;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.security.authorization.Coding;
import java.util.stream.Collectors;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.SecurityRequestWrapper;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance keeps its own name cache and type map, but the row templates and conf-based type
 * details are static. Every instance, including ones made with new, therefore reads and changes
 * the same templates.
 */
public class CredentialManagerUtil
{
	/**
	 * Shared instance handed out by getInstance. It stays null until the first call, which also
	 * registers the built-in templates.
	 */
	private static CredentialManagerUtil credentialUtil = null;

    /**
     * Conf-based row lists by credential type, as given to addToConfBasedCredentialTypeMap. The
     * map is static, so a later call for the same type replaces the earlier list for all
     * instances.
     */
    private static Map confBasedCredentialByTypeDetails = new HashMap();

    /**
     * Per-instance map, filled only through setCredentialArgsForConfBasedMonByType. Entries put on
     * one instance are not seen by another.
     */
    private Map credentialListDetails = new HashMap();

	/**
	 * Maps a credential type to its JSONArray row template. getCredentialAsJSONArrayByType returns
	 * the stored array itself, or for the filtered case a new array holding the same row objects.
	 * Values that getJSONArrayToAdd writes into those rows therefore stay in this shared map until
	 * the type is registered again.
	 */
	static Map credentialsInJSONArrayByTypeInMap = new HashMap();

	/**
	 * Converts conf-based row lists to JSON templates in saveListAsJSONArrayByType.
	 */
	CredentialsConversion credConversion = new CredentialsConversion();

	PreConfMonitorXMLParser preConfParser = new PreConfMonitorXMLParser();

	/**
	 * Built when each instance is created. updateResourceIDsAsPerCredentials tests its keys to
	 * send a credential type down the data collection scheduling path instead of the argument
	 * table update.
	 */
	HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();

	private static final String APM_HOME = System.getProperty("webnms.rootdir", ".");

	/**
	 * Target folder handed to FileEncryptUtil.encryptFile when copyFile re-encrypts a key file.
	 */
	private static AMSecurityUtil.AMFolders sshkey_folder = AMSecurityUtil.AMFolders.APM_WORKING_FOLDER;
    
	/**
	 * Cached credential display names. getCredentialNames fills it only while it is empty,
	 * getCredentialList(results, userid) replaces it with the names of the rows just read, and
	 * addCredential resets it to empty.
	 */
	List credentialList = new ArrayList();
	
	/**
	 * Lists the request fields that arrive encrypted when a request is marked as coming from OPM.
	 * getJSONArrayToAdd decrypts exactly these row names for the credential's type. A type missing
	 * here gets a null set, so none of its fields are decrypted. Map.of makes the map immutable.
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
	 * Display name to type key table, used by isValidCredentialType when the given type is not
	 * itself a managed resource type. It is built once when the class loads.
	 */
	private static final Map<String, String> CREDENTIAL_TYPES = credentialTypesInMap();

	/**
	 * getInstance
	 * 
	 * @return CredentialManagerUtil
	 */
	public static CredentialManagerUtil getInstance()
	{
		// The first caller creates the instance and fills the built-in templates; later callers
		// get the same object. Objects made with new elsewhere in this class skip this step and
		// use whatever the static template map already holds.
		if (credentialUtil == null)
		{
			credentialUtil = new CredentialManagerUtil();
			credentialUtil.addNonConfFileCredentials();	
		}
		return credentialUtil;
	}

	/**
	 * Registers the field entries of the credential types that are built in code.
	 */
    
	private static void addNonConfFileCredentials()
	{   
		// Each built-in type gets its row template in turn. One exception ends the sequence: types
		// after the failing one stay unregistered, while those before it remain.
		CredentialTypeDetails credType = new CredentialTypeDetails();

		try {
			credentialsInJSONArrayByTypeInMap.put("WMI", credType.getWMIEntryAsJSONArray());
			credentialsInJSONArrayByTypeInMap.put("TELNET", credType.getTelnetEntryAsJSONArray());
			credentialsInJSONArrayByTypeInMap.put("SSH", credType.getSSHEntryAsJSONArray());
			credentialsInJSONArrayByTypeInMap.put("SNMP v1v2", credType.getSNMPv1v2EntryAsJSONArray());
			credentialsInJSONArrayByTypeInMap.put("SNMP v3", credType.getSNMPv3EntryAsJSONArray());
			credentialsInJSONArrayByTypeInMap.put("UrlMonitor", credType.getUrlMonitorEntryAsJSONArray());
			// The sequence type reuses the URL monitor template, so both types share one row
			// layout.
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
		// Keys are the names accepted from callers; values are the type keys stored in
		// CREDENTIALMANAGER.TYPE. Several values carry a port suffix after a colon, matching the
		// keys of populateClassMap. Two display names share one value.
		HashMap<String, String> populateMap = new HashMap<String, String>();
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
		// Returns the cached names and reads the database only while the cache is empty. After a
		// first call for one user, calls for another user get the first user's names until
		// addCredential or a getCredentialList call replaces the cache.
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
		// The inner join leaves out credentials that have no CREDENTIALDETAILS row.
		String query = "select cm.CREDENTIALID from CREDENTIALMANAGER cm join CREDENTIALDETAILS cd on cm.CREDENTIALID=cd.CREDENTIALID";
		ResultSet rs = null;
		try
		{
			// On a failure the error is printed and the IDs read so far are returned.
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
		// Reads all credentials with userid -1, so no delegated admin filter applies.
		List credList = getCredentialList();
		StringBuffer credStrBufferz = new StringBuffer();
		// IDs are joined with commas and no trailing comma. For example, IDs 3, 7 and 10000001
		// give "3,7,10000001"; no credentials give an empty string.
		for (int i = 0; i < credList.size(); i++)
		{
			Properties props = (Properties) credList.get(i);
			String credId = props.getProperty("credentialID");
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
		// userid -1 means no delegated admin filtering anywhere down the call chain.
		return this.getCredentialList(-1);
	}
    
	public List getCredentialList(int userid)
	{
		// Non-privileged listing, so all credentials are read.
		return getCredentialList(userid, false);
	}

	/**
	 * escapeUnicodeChars: This method is used to escape the backslashes in the credential name.
	 * @param credName : Name of the Credential
	 * @return           Escaped Credential Name
	 */
	public String escapeUnicodeChars(String credName){
		String toRet=credName;
		// Doubles each backslash, so a\b becomes a\\b. A null name throws NullPointerException
		// from replace.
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
		// Returns null when no row matches, or when credID is not a number, because the
		// NumberFormatException from parseLong is caught.
		ResultSet rs = null;
		String credentialName = null;
		PreparedStatement ps = null;
		try{
			String queryForGetCredentialName = "select NAME from CREDENTIALMANAGER where CREDENTIALID=?";
			ps = AMConnectionPool.getPreparedStatement(queryForGetCredentialName);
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
		// Inner join, so only credentials with a details row are listed. ISFROMOPM is the fifth
		// column, which getCredentialList(results, userid) reads by position.
		String query = "select cm.CREDENTIALID, cm.NAME, cm.TYPE, cd.CREDENTIALVALUES, cm.ISFROMOPM from CREDENTIALMANAGER cm join CREDENTIALDETAILS cd on cm.CREDENTIALID=cd.CREDENTIALID";
		if(isPrivileged)
		{
			try
			{
				// With the global option set, the filter uses every credential the user may view;
				// otherwise only the ones the user owns. Both lookups pass config type 4.
				if("true".equalsIgnoreCase(DBUtil.getGlobalConfigValue("allowDAdminViewAllCredentials")))
				{
					Vector v = DelegatedUserRoleUtil.getConfigIDsWithViewPerm(userid, 4);
					StringBuffer condition= new StringBuffer();
					// The vector's toString form "[a, b]" loses its brackets to give the SQL list
					// "a, b". IDs 4 and 9 therefore give " and cm.CREDENTIALID in (4, 9)".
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
				e.printStackTrace();
			}
			// The filter is appended after the join condition, which is why it starts with " and".
			query = query +filtercon.toString();
			AMLog.debug("CredentialManagerUtil  :: getCredentialList  : Query to get list of all CM's for Privileged user is : " + query );
			// Only the privileged path passes userid on. The non-privileged call below uses -1, so
			// there the userid argument has no effect on the rows.
			return getCredentialList(query, userid);	
		}
		AMLog.debug("CredentialManagerUtil  :: getCredentialList  : Query to get list of all CM's : " + query );
		return getCredentialList(query);
	}

	public List getCredentialList(String query)
	{
		// -1 skips the delegated admin checks in getAppendedQuerytoFilterResIDofDelegatedAdmin.
		return getCredentialList(query, -1);
	}
	
	public List getCredentialList(PreparedStatement ps, int userid)
	{
		List credList = new ArrayList();
		try
		{
			// The statement is closed here only when reading or building fails.
			ArrayList<ArrayList> results =DBUtil.getRows(ps);
			credList = getCredentialList(results, userid);
		}
		catch(Exception e) {
			AMConnectionPool.closePreparedStatement(ps);
		}
    	return credList;
	}
    
	/**
	 * Builds one Properties object per row for the credential list page. Columns are read by
	 * position: ID, name, type, details JSON and, when present, the OPM flag. Each value is cast
	 * to String, so the row lists must hold strings.
	 */
	public List getCredentialList(ArrayList<ArrayList> results, int userid)
	{
		List credList = new ArrayList();
		// The name cache is rebuilt from these rows, so it always matches the most recent listing.
		credentialList = new ArrayList();
		try
    	{
    		// Collects the names of credentials with IDs below 10000000. Below, they are used to
    		// tell apart same-named credentials whose IDs come from the admin server range.
    		ArrayList<String> credentialCreatedInMas = getCredentialCreatedInMas(results);
    		for(int i=0; i < results.size(); i++)
            {
                ArrayList row = results.get(i);
				int credID = Integer.parseInt((String)row.get(0));
				String credentialName = (String)row.get(1);
				String type = (String)row.get(2);
				String credentialValues = (String)row.get(3);

				// A missing fifth column gives null, which parses as false.
				String rawVal = row.size() > 4 ? String.valueOf(row.get(4)) : null;
				// Accepts "t" in any case, "1", or "true" in any case as true; anything else,
				// including null, is false.
				boolean isFromOPM = "t".equalsIgnoreCase(rawVal)
						|| "1".equals(rawVal)
						|| Boolean.parseBoolean(rawVal);
				
				Properties prop = new Properties();
				prop.setProperty("credentialID", String.valueOf(credID));
				// Delegated admins may delete only the credentials DBUtil reports as theirs. Every
				// other role gets deleteCredential "true".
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
				// Runs one count query per credential, filtered for delegated admins the same way
				// as the monitor lists.
				int numberOfResourcesAssociated = getNumberOfResourcesAssociated(credID, userid);
				prop.setProperty("numberOfResources", String.valueOf(numberOfResourcesAssociated));
				// On a managed server, IDs from 10000000 up are in the range the admin server
				// allocates (see addToCredentialManagerAndGetCredentialID). The admin-server label
				// is added to the displayed name only when a local credential has the same name,
				// but the name cache always gets the label. For example, local "db" with ID 5 and
				// "db" with ID 10000003 show the second as "db (label)".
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
				// One-line summary of the visible text rows; see
				// getRequiredFieldsToShowFromJSONarray.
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
		// Blank or null names never count as existing.
		if (credentialName == null || credentialName.trim().isEmpty()) {
			return false;
		}

		// With no ID to exclude, -1 is used, so the CREDENTIALID!= test compares the name against
		// every credential with a real ID.
		excludeCredentialId = (excludeCredentialId == null || excludeCredentialId.trim().isEmpty()) ? "-1" : excludeCredentialId;
		String query = "SELECT COUNT(*) FROM CREDENTIALMANAGER WHERE NAME=? AND CREDENTIALID!=?";
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			preparedStatement = AMConnectionPool.getPreparedStatement(query);
			preparedStatement.setString(1, credentialName);
			// A non-numeric exclude ID throws here and, like any query error, ends in false.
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
	 * Returns true as soon as any listed ID belongs to a credential whose ISFROMOPM is true.
	 */
	public boolean isCredentialFromOPM(String credentialIds) {
		if (credentialIds == null || credentialIds.trim().length() == 0) {
			return false;
		}
		// Splits a comma list and skips empty pieces. A single non-numeric piece makes the whole
		// answer false before any query runs.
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
		// IDs are checked 500 per query. For example, 1200 IDs run as batches 0-499, 500-999 and
		// 1000-1199, stopping early at the first OPM row.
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
				while (rs.next()) {
					boolean isFromOPM = rs.getBoolean("ISFROMOPM");
					if (isFromOPM) {
						return true;
					}
				}
			} catch (Exception ex) {
				// A query error answers false even if a later batch would have matched.
				AMLog.debug("CredentialManagerUtil :: isCredentialFromOPM :: " + ex.getMessage());
				return false;
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStatement);
			}
		}
		return false;
	}
	
	/**
	 * Returns the names of rows whose ID is below 10000000, the range non-admin servers allocate
	 * from. A parse error stops the scan and returns the names gathered so far.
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
			// Left join, so a credential with no details row still appears. JSONObject.put with a
			// null value removes the key, so such entries have no "credValues".
			String query = "select CREDENTIALMANAGER.credentialid as credID, CREDENTIALMANAGER.Name as credName, CREDENTIALDETAILS.credentialvalues as credValues from CREDENTIALMANAGER left join CREDENTIALDETAILS on CREDENTIALMANAGER.credentialid=CREDENTIALDETAILS.credentialid where CREDENTIALMANAGER.type= ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, credentialType);
			rs = AMConnectionPool.executeQuery(ps);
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
		// -1 returns all mapped monitors, with no delegated admin filter.
		return getMonitorsAssociatedToCredentialID(credentialID, -1);
	}
	
	public List getMonitorsAssociatedToCredentialID(String credentialID, int userId)
	{
		List monitorsList = new ArrayList();
		// Parsed outside the try, so a non-numeric ID throws NumberFormatException to the caller.
		long credID = new Long(credentialID);
		// Joining AM_ManagedObject drops mappings whose resource no longer exists there.
		String query = "select resourcename, AM_ManagedObject.resourceid,AM_ManagedObject.displayname from CREDENTIALTORESOURCEMAPPING, AM_ManagedObject where CREDENTIALTORESOURCEMAPPING.resourceid=AM_ManagedObject.resourceid and credentialid=" + credID;
		ResultSet rs = null;
		try
		{
			// For a delegated admin, only resources assigned to that user are kept.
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
	
	/**
	 * Same query as getMonitorsAssociatedToCredentialID, but returns only the resource IDs as
	 * Integer objects, the form getListOfDevices compares against.
	 */
	public List getListAssociatedToCredential(String credentialID, int userid)
	{
		List monitorsList = new ArrayList();
		// Parsed before any try block, so a non-numeric ID throws NumberFormatException to the
		// caller.
		long credID = new Long(credentialID);
		String query = "select resourcename, AM_ManagedObject.resourceid,AM_ManagedObject.displayname from CREDENTIALTORESOURCEMAPPING, AM_ManagedObject where CREDENTIALTORESOURCEMAPPING.resourceid=AM_ManagedObject.resourceid and credentialid=" + credID;
		query = getQuerytoFilterResIDofDelegatedAdmin(query, userid);
		AMLog.debug("CredentialManagerUtil  :: getListAssociatedToCredential  : Query to get number of Monitors in CM's is : =" + query);
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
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
		// -1 applies no delegated admin filter.
		return getAllMonitorsOfThisType(credentialID, -1);
	}

    /**
     * Lists the monitors a credential could be applied to, chosen by the credential's stored type.
     * checkMonitorListForDA uses the result as the allowed set.
     */
    public List getAllMonitorsOfThisType(String credentialID,int userID){
    	List list = new ArrayList();
    	boolean flag = true;
    	ArrayList<String> stringList = new ArrayList<String>();
    	PreConfMonitorXMLParser preConfMon = new PreConfMonitorXMLParser();
    	// A missing credential yields an empty type string. The server-type test below matches it,
    	// since indexOf("") is 0, so it ends in an empty list from getListOfServerMonitors.
    	Properties credProps = getDetailsForACredential(credentialID);
        String credType = credProps.getProperty("credentialType");
        String serverCredentialTypes = "ssh,telnet,snmp v1v2,snmp v3,snmp,wmi";
        PreparedStatement ps = null; ResultSet rs = null;
        Vector<Long> qmResids = new Vector<Long>();
    	// Substring test against the comma list, so types such as "SNMP v3" or "ssh" go to the
    	// host-mode listings.
    	if(serverCredentialTypes.indexOf(credType.toLowerCase())!=-1)
    	return getListOfServerMonitors(credType,userID);
    	else{
            // Pre-configured display types are turned into the type stored in AM_ManagedObject;
            // types already stored that way pass through unchanged.
            if(preConfMon.getPreConfMonitorListSupported().containsKey(credType) || preConfMon.getPreConfMonitorListSupported().containsValue(credType)){
                credType = getTypeAsInManagedObject(credType);
    		}
    		// Default query: all managed objects of the type, with the type bound as the single
    		// parameter from stringList.
    		String query = "select resourceid,resourcename,displayname from AM_ManagedObject where type=?";
    		stringList.add(credType);
    		// This credential type covers two managed object types, and the query has no
    		// placeholder, so flag switches parameter binding off.
    		if(credType.equals("SAP")){//SAP+SAP-CCMS
    			query = "select resourceid,resourcename,displayname from AM_ManagedObject where type IN ('SAP','SAP-CCMS')";
    			flag = false;
    		}
    	  // Lists only objects of this type that appear as parents in the parent-child mapping.
    	  // DISTINCT removes repeats caused by parents with several children.
    	  if("RBM".equals(credType)){
              query = "select DISTINCT mo.resourceid,mo.resourcename,mo.displayname from AM_EUM_PARENTCHILD_MAPPING mapping, AM_ManagedObject mo where mo.type='RBM' and mapping.PARENTID=mo.RESOURCEID";
    	        flag = false;
    	    }else if("DamengDB".equals(credType) || "DB2-server".equals(credType) || "AS400DB2".equals(credType) || "Informix".equals(credType) || "Kingbase".equals(credType) 
    	    		|| "MSSQL-DB-server".equals(credType) || "MYSQL-DB-server".equals(credType) 
            		|| "ORACLE-DB-server".equals(credType) || "PostgreSQL".equals(credType) || "SapHana".equals(credType) || "MaxDB".equals(credType)
            		|| "SYBASE-DB-server".equals(credType)){
            	// For database types, query monitors are added whose Database argument holds the
            	// matching engine name and whose HostType is 'false'. The nested ternary maps each
            	// type key to the short name those monitors store; a key not listed there maps to
            	// itself.
            	Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("QueryMonitor"), false);
            	try {
            	String dbtype = credType.contains("MSSQL") ? "MsSQL" : (credType.contains("MYSQL-DB-server") ? "MySQL" : (credType.contains("ORACLE-DB-server") ? "Oracle" : (credType.equals("DB2-server") ? "DB2" : (credType.contains("PostgreSQL") ? "Postgres" : (credType.contains("SYBASE-DB-server") ? "Sybase" : (credType.contains("Informix") ? "Informix" : (credType.contains("SapHana") ? "SAPHANA" : (credType.contains("MaxDB") ? "MaxDB" : (credType.contains("Kingbase") ? "Kingbase" : (credType.contains("AS400DB2") ? "AS400DB2" : credType.contains("DamengDB") ? "DamengDB" : credType))))))))));
            	String qry = "select RESOURCEID from AM_ARGS_"+typeID+" where "+DBQueryUtil.escapeDBColumn("Database")+"=? and "+DBQueryUtil.escapeDBColumn("HostType")+"='false'";
            	ps = AMConnectionPool.getPreparedStatement(qry);
            	ps.setString(1, dbtype);
            	rs = AMConnectionPool.executeQuery(ps);
            	while(rs.next()){
            		qmResids.add(rs.getLong(1));
            	}
            	// With no matching query monitors the plain type query stays. With some, the type
            	// is still bound to the single placeholder, and DBUtil.getCondition adds the
            	// monitor IDs after OR.
            	if(!qmResids.isEmpty()){
            		query = "select RESOURCEID,RESOURCENAME,DISPLAYNAME from AM_ManagedObject where type IN (?) OR "+ DBUtil.getCondition("RESOURCEID", qmResids);
            	}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
            }
    		// The delegated admin clause is appended last, after any OR clause.
    		query = getQuerytoFilterResIDofDelegatedAdmin(query, userID);
    		AMLog.debug("CredentialManagerUtil  :: getAllMonitorsOfThisType  : Query to get number of Monitors in CM's is : =" + query);
    		list = getPropsAsList(query,stringList,flag);
    	}
    	
    	return list;
    }

    /**
     * Looks the type up in the parser's supported list; a type with no entry is returned
     * unchanged.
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
    
    /**
     * The SNMP test comes first, so any type containing "snmp" goes there, and "v3" in the type
     * picks version 3. A type matching none of the four tests gives an empty list.
     */
    public List getListOfServerMonitors(String credType,int userid) {
    	List monitorList = new ArrayList();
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
     * Runs a plain statement. Rows whose resource name is null, which the left joins in the host
     * listings can produce, are left out.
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
     * When flag is true, binds list values to the placeholders in order. With flag false, the
     * query must contain no placeholders.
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
    
    /**
     * Lists hosts whose collection mode equals the type, leaving out agent-based hosts.
     */
    public List getDevicesAsPerType(String type,int userid) {
    	List devicesList = new ArrayList();
    	try{
    		// The type is embedded with its single quotes doubled by escapeSQLLiteral.
    		String query = "select AM_ManagedObject.resourceid,AM_ManagedObject.resourcename,AM_ManagedObject.displayname from AM_HOSTINFO left join AM_ManagedObject on AM_HOSTINFO.resourceid=AM_ManagedObject.resourceid where AM_HOSTINFO.mode='"+escapeSQLLiteral(type)+"' and AM_HOSTINFO.ISAGENT != 1";
        	String toAppendQry = getAppendedQuerytoFilterResIDofDelegatedAdmin(userid);
            devicesList = getPropsAsList(query+toAppendQry);
			// For WMI and SSH, the resources that getListOfSiebelResourceIDs covers are added from
			// their own argument table, using the same delegated admin clause.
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
    	// Version strings as stored in the host info and SNMP extension tables.
    	String version = isV3 ? "V3" : "V1V2";
    	try{
			// The version sits in the join conditions, not the WHERE. A host in SNMP mode is
			// listed only if its host info row has this version, while objects of type SNMP are
			// listed whatever their version.
			String query = "select AM_ManagedObject.resourceid,AM_ManagedObject.resourcename,AM_ManagedObject.displayname from AM_ManagedObject left join AM_HOSTINFO on AM_ManagedObject.resourceid=AM_HOSTINFO.resourceid and AM_HOSTINFO.snmpversion='"+version+"' left join AM_SNMP_EXT_INFO on AM_SNMP_EXT_INFO.resourceid=AM_ManagedObject.resourceid and AM_SNMP_EXT_INFO.version='"+version+"' where AM_HOSTINFO.mode='SNMP' or AM_ManagedObject.type='SNMP'";
    		query = getQuerytoFilterResIDofDelegatedAdmin(query, userid);
    		snmpDevicesList = getPropsAsList(query);
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return (snmpDevicesList);
    }
    
    /**
     * -1 counts every mapped resource.
     */
    public int getNumberOfResourcesAssociated(int credentialID) {
        return getNumberOfResourcesAssociated(credentialID, -1);
    }
    public int getNumberOfResourcesAssociated(int credentialID,int userid) {
    ResultSet rs1 = null;
    int resourcesAssociated = 0;
    try {
        // Counts mappings joined to existing managed objects, so mappings to removed resources are
        // not counted.
        String query = "select count(*) from CREDENTIALTORESOURCEMAPPING, AM_ManagedObject where CREDENTIALTORESOURCEMAPPING.resourceid=AM_ManagedObject.resourceid and credentialid="
                + credentialID;
        query = getQuerytoFilterResIDofDelegatedAdmin(query,userid);
        AMLog.debug("CredentialManagerUtil  :: getNumberOfResourcesAssociated  : Query to get number of Monitors in CM's is : ="
                + query);
        rs1 = AMConnectionPool.executeQueryStmt(query);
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
	
    /**
     * The filter is appended at the end, so the query must already contain a WHERE clause and name
     * the AM_ManagedObject table as written.
     */
    public String getQuerytoFilterResIDofDelegatedAdmin(String query,int userid) {
    	query+=getAppendedQuerytoFilterResIDofDelegatedAdmin(userid);
    	return query;
    }
    /**
     * Returns an empty string for userid -1 and for users who are not delegated admins. Otherwise
     * the assigned resource vector's toString "[12, 15]" loses its brackets to give " and
     * AM_ManagedObject.RESOURCEID in (12, 15)".
     */
    public String getAppendedQuerytoFilterResIDofDelegatedAdmin(int userid) {
    	String appendQry = "";
    	if(userid!=-1 && DBUtil.isDelegatedAdmin(DBUtil.getUserName(userid))) {
    		Vector v = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(Integer.toString(userid)); 
    		appendQry = " and AM_ManagedObject.RESOURCEID in (" +v.toString().substring(1, v.toString().length() - 1) + ")";
    	}
    	return appendQry;
    }
    
	// Method to get the required fields to show from JSONArray credential details
	public String getRequiredFieldsToShowFromJSONarray(String credentialValues, String type){
		// Builds a one-line summary from text rows shown on the form ("display:table-row") that
		// have a value, each added as ", Label:value". Only the first character is dropped at the
		// end, so rows User=admin and Host=h1 give " User:admin, Host:h1", with a leading space.
		// With no such rows, the default description for the type is used.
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
								// A row missing rowDisplayName or valueToShow resets the summary
								// to the default text; later rows still append to it.
								if (ex instanceof JSONException){
									toShow = MessageFormat.format(NmsUtil.GetString("am.webclient.credential.defaultDescriptionString"),type);
								}
								ex.printStackTrace();
							}
						}
					}
				}
				if (toShow.equalsIgnoreCase("")){
					toShow = MessageFormat.format(NmsUtil.GetString("am.webclient.credential.defaultDescriptionString"),type);
				}
			} catch (Exception ex) {
				// Invalid JSON leaves toShow empty, so an empty string is returned without the
				// default text.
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
	
	/**
	 * Moves a resource to another credential. Returns true whenever the statement runs, including
	 * when the resource had no mapping row to change.
	 */
	public boolean updateCredentialToResourceMap(long credentialID, int resourceID){
		ResultSet rs = null;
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

	/**
	 * Replaces any earlier entry for the type in both static maps, including a built-in template
	 * of the same type.
	 */
	public void addToConfBasedCredentialTypeMap(String type, List credentialRowDetails) {
		confBasedCredentialByTypeDetails.put(type, credentialRowDetails);
		saveListAsJSONArrayByType(type,credentialRowDetails);
	}
	
	//Used for storing the list as a JSONarray by type
	private void saveListAsJSONArrayByType(String type, List credentialRowDetails) {
		try{
			// A failed conversion is printed, and the previous template for the type is kept.
			JSONArray parentJSONArray = credConversion.parseCredentialList(credentialRowDetails);
			credentialsInJSONArrayByTypeInMap.put(type,parentJSONArray);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//Used to return the credentialList as a JSONArray by type
	public JSONArray getCredentialAsJSONArrayByType(String type) {

		// Returns null for an unregistered type.
		return removeMSSQLDriverRow(type, (JSONArray) credentialsInJSONArrayByTypeInMap.get(type));
    }

	/**
	 * Removes driver row from the list
	 * @return credentialRows without driver type 
	 */
	public JSONArray removeMSSQLDriverRow(String type, JSONArray credentialRows) {
		// Filters only the MSSQLDB:1433 type, and only when MSSQLUtil reports the driver option as
		// hidden. Rows named "driverType" are dropped; entries that are not objects are kept.
		if (credentialRows != null && "MSSQLDB:1433".equals(type) && MSSQLUtil.isDriverOptionHidden()) {
			JSONArray rowsWithoutDriver = new JSONArray();
			for(int i=0; i<credentialRows.length(); i++) {
				JSONObject row = credentialRows.optJSONObject(i);
				if(row==null || !"driverType".equals(row.optString("rowName"))){
					rowsWithoutDriver.put(credentialRows.opt(i));
				}	
			}
			return rowsWithoutDriver;
		}
		return credentialRows;
	}
	
    /**
     * Returns the live static map, so changes made through it affect all instances.
     */
    public Map getConfBasedMonitorsCredentialTypeDetails() {
        return confBasedCredentialByTypeDetails;
    }
    
    /**
     * Returns the stored list for the type, or null when none was registered.
     */
    public List getConfBasedMonitorsCredentialTypeDetails(String type) {
    	return (List)confBasedCredentialByTypeDetails.get(type);
    }
    
	/**
	 * -1 means no ownership entry is added.
	 */
	public Long addCredential(HashMap credentialValuesInMap) {
        return addCredential(-1, credentialValuesInMap);
	}
    
	public Long addCredential(int userid,HashMap credentialValuesInMap) {

		// The CREDENTIALMANAGER row is written first because its insert allocates the ID the
		// details row needs. It returns -1 when the insert fails.
		long credentialID = addToCredentialManagerAndGetCredentialID(credentialValuesInMap);
		addToCredentialDetails(credentialID,credentialValuesInMap,false);
        String credentialName = (String)credentialValuesInMap.get("credentialName");
        String credentialType = (String)credentialValuesInMap.get("credentialType");
        
        AuditUtil auditUtil = new AuditUtil();
        String auditMsg = "am.auditlog.message.credentialmanager.add";
        // The audit key gets ".fromadmin" when the origin is "AdminServer" and ".usingapi" for any
        // other given origin; calls without an origin use the plain key.
        if (credentialValuesInMap.containsKey("operationdonefrom")) {
            auditMsg = auditMsg
                    + ("AdminServer".equals((String) credentialValuesInMap.get("operationdonefrom")) ? ".fromadmin" : ".usingapi");
        }
        // 285 is the audit code passed for add and update; deleteCredential passes 284.
        auditUtil.addChangestoAudit(285, credentialID,
                auditMsg, new String[] { credentialName, credentialType, String.valueOf(credentialID) },
                System.currentTimeMillis());
        // Ownership is recorded only for real user IDs (greater than 0), under config type 4.
        if(userid>0) {
        	DelegatedUserRoleUtil.addEntryToConfigUserTable((int) credentialID, userid, -1, 4);
            AMLog.debug("CredentialManagerAction :: saveCredentials : Adding credential to DB : " + credentialID);
        }
		// Clears the name cache so the next getCredentialNames reloads it.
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
			String queryToExecute = "select CREDENTIALID,NAME from CREDENTIALMANAGER where TYPE like '%" + escapeSQLLiteral(type) + "%'";
			LinkedHashMap  credMap = new LinkedHashMap();
			ArrayList newModifiedList  =  new ArrayList();
			if(getListToModify != null) {
				for (int i = 0; i < getListToModify.size(); i++) {
					Properties discoveryProps = (Properties) getListToModify
					.get(i);
					if (discoveryProps.getProperty("Type").equals("2")) {
						if (discoveryProps.getProperty("Name").trim().toLowerCase().indexOf("cmvalue") != -1) {
							credMap.put("$Query$", queryToExecute);
							discoveryProps.put("ArgumentTypeList", credMap);
						}
					}
					newModifiedList.add(discoveryProps);
				}
			}		
			ConfMonitorConfiguration.getInstance()
			.setNewMonitorArguments(type, newModifiedList);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public boolean deleteCredential(long credentialID) {
        // An empty callFrom keeps the plain delete audit key.
        return deleteCredential(credentialID, "");
	}

	/**
	 * Doubles single quotes, so O'Neil becomes O''Neil; null stays null.
	 */
	private static String escapeSQLLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Deletes a credential together with its details and its resource and
	 * discovery mappings.
	 */
	public boolean deleteCredential(long credentialID, String callFrom) {
		// Get the details of the full Record as Property object.
		Properties prop = getDetailsForACredential(Long.toString(credentialID));
		// The details were read before any delete runs, because the audit entry below needs the
		// name and type that the deletes remove.
		String credentialType = prop.getProperty("credentialType");
		String credentialName = prop.getProperty("credentialName");
		// SSH credentials also lose their stored key.
		if ("ssh".equalsIgnoreCase(credentialType)) {
			SSHKeyHandlerUtil.deleteSSHkey(credentialID);
		}
		// Prepare delete queries
		String deleteQueryForCredentialToResourceMapping = "delete from CREDENTIALTORESOURCEMAPPING where CREDENTIALID="
				+ credentialID;
		String queryToDeleteFromCredentialDetails = "delete from CREDENTIALDETAILS where CREDENTIALID=" + credentialID;
		String queryToDeleteFromCredentialManager = "delete from CREDENTIALMANAGER where CREDENTIALID=" + credentialID;
		String deleteQueryForDiscoveryToCredentialTable = "delete from DISCOVERYTOCREDENTIALMAPPING where CREDENTIALID="
				+ credentialID;
		// Monitors that hold the credential ID in their own tables are detached first. Passing
		// null means every monitor of that kind that points at this ID.
		String credType = getCredentialTypeFromCredentialID(String.valueOf(credentialID));
		if ("UrlMonitor".equalsIgnoreCase(credType)) {
			removeCredFromUrlMon(credentialID, null);
		} else if ("SAP".equalsIgnoreCase(credType)) {
			removeCredFromSAPMonitors(credentialID, null);
		} else if ("RBM".equalsIgnoreCase(credType)) {
			removeCredFromRBMMonitors(credentialID, null);
		}

		// The deletes run in order, and each runs only if the one before it succeeded. If removing
		// the details row fails, the resource and discovery mappings are kept and status is false.
		boolean status = executeDeleteQuery(queryToDeleteFromCredentialManager)
				? executeDeleteQuery(queryToDeleteFromCredentialDetails)
						? executeDeleteQuery(deleteQueryForCredentialToResourceMapping)
								? executeDeleteQuery(deleteQueryForDiscoveryToCredentialTable) : false
						: false
				: false;

		// Called for its side effect of rebuilding the name cache.
		getCredentialList();
		// Audit and ownership cleanup happen only after all four deletes succeed.
		if (status) {
			AuditUtil auditUtil = new AuditUtil();
			String auditmsg = "am.auditlog.message.credentialmanager.delete";
			if (!"".equals(callFrom))
				auditmsg = auditmsg
						+ ("AdminServer".equals(callFrom) ? ".fromadmin"
								: ".usingapi");
			auditUtil.addChangestoAudit(284, credentialID, auditmsg,
					new String[] { credentialName, credentialType, String.valueOf(credentialID) },
					System.currentTimeMillis());
			AMLog.debug("CredentialManagerAction :: deleteCredential : Going to delete credential from DB : "
					+ credentialID);
			DelegatedUserRoleUtil.deleteEntryFromConfigUserTable((int) credentialID, 4);
		}

		return status;
	}

	/**
	 * Runs any update statement, not only deletes. true means no exception was thrown, whatever
	 * the row count.
	 */
	public boolean executeDeleteQuery(String query) {
		ResultSet rs = null;
		try {
			AMConnectionPool.executeUpdateStmt(query);
			return true;
		} catch (Exception ex) {
			AMLog.debug("Problem while executing delete query : " + query);
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return false;
	}

	/**
	 * Method to update a credential details for a set of resources.
	 */
	public boolean updateACredential(HttpServletRequest request, HashMap credentialToUpdateAsMap) {
		// A non-numeric ID throws NumberFormatException out of this method.
		String credentialID = (String) credentialToUpdateAsMap.get("credentialID");
		long credID = new Long(credentialID);
		String credentialType = (String) credentialToUpdateAsMap.get("credentialType");
		// Renames first; a blank name or an unchanged one leaves the row as it is.
		updateCredentialName(credentialToUpdateAsMap);
		// Store the updated credential values.
		if (addToCredentialDetails(credID, credentialToUpdateAsMap, true)) {
			// Get the resourceIDs associated to the credential
			ArrayList resourceIDList = getResourceIdsAssociatedToCredential(credID);
			// Values are pushed to monitors only when the details update succeeded and at least
			// one existing resource is mapped.
			if (resourceIDList.size() > 0) {
				updateResourceIDsAsPerCredentials(request, resourceIDList, credID, credentialType);
			}
			String credentialName = (String) credentialToUpdateAsMap.getOrDefault("credentialName", "");
			AuditUtil auditUtil = new AuditUtil();
			String auditMsg = "am.auditlog.message.credentialmanager.update";
			if (credentialToUpdateAsMap.containsKey("operationdonefrom"))
				auditMsg = auditMsg + ("AdminServer"
						.equals((String) credentialToUpdateAsMap.get("operationdonefrom")) ? ".fromadmin" : ".usingapi");
			auditUtil.addChangestoAudit(285, credID, auditMsg,
					new String[] { credentialName, credentialType, credentialID }, System.currentTimeMillis());
		}
		// Returns true whatever happened; failures show only in the logs.
		return true;
	}

	private void updateCredentialName(HashMap credentialToUpdateAsMap) {
		PreparedStatement ps = null;
		try {
			// A missing credentialID throws inside the try and is only printed.
			int credentialid = Integer.parseInt((String) credentialToUpdateAsMap.get("credentialID"));
			String name = (String) credentialToUpdateAsMap.getOrDefault("credentialName", "");
			if (name == null || "".equals(name.trim()))
				return;
			// NAME <> ? skips the write when the name is unchanged.
			ps = AMConnectionPool.getPreparedStatement(
					"update CREDENTIALMANAGER set NAME = ? where CREDENTIALID = ? and NAME <> ?");
			ps.setString(1, name);
			ps.setInt(2, credentialid);
			ps.setString(3, name);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Returns, as strings, the IDs from monitorList whose row in the enterprise server argument
	 * table (from the getTypeId lookup below) has the given mode. Empty or null input gives an
	 * empty list.
	 */
	public List<String> getListOfSiebelResourceIDs(String monitorList, String type) {
		List<String> resourceIDs = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		if (monitorList == null || monitorList.isEmpty()) {
			return resourceIDs;
		}
		try {
			// Normalizes the comma list of IDs before it is split and bound.
			monitorList = AMSecurityUtil.getLongArrayasString(monitorList);
			String[] monitorArr = monitorList.split(",");
			if (!StringUtils.isBlank(monitorList)) {
				String typeID = Constants.getTypeId("SiebelEnterpriseServer");
				String tableName = AMSecurityUtil.matchTableNamePattern("AM_ARGS_" + typeID);
				String query = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject JOIN "
						+ tableName + " on AM_ManagedObject.RESOURCEID=" + tableName + ".RESOURCEID where " + tableName
						+ "." + DBQueryUtil.escapeDBColumn("mode") + " = ? and AM_ManagedObject.RESOURCEID "
						+ DBQueryUtil.getInPreparedStmt(monitorArr.length);
				ps = AMConnectionPool.getPreparedStatement(query);
				// Parameter 1 is the mode in upper case, so "ssh" matches "SSH"; the IDs follow
				// from parameter 2 on.
				ps.setString(1, type.toUpperCase());
				for (int i = 0; i < monitorArr.length; i++) {
					ps.setLong((i + 2), Long.parseLong(monitorArr[i]));
				}
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					resourceIDs.add(String.valueOf(rs.getLong("RESOURCEID")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(
					"getListOfSiebelResourceIDs | Error in getting resourceIDs of iebel monitors::" + monitorList);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceIDs;
	}

	/**
	 * Method is used to update resourceIDs for the credentialType specified.
	 */
	public boolean updateResourceIDsAsPerCredentials(HttpServletRequest request, ArrayList resourceIDList,
			long credentialID, String credType) {
		// Pushes a credential's current values into every resource in resourceIDList. SNMP types
		// first merge SNMP properties, and SSH types set or drop key mappings. Server, URL,
		// OracleVM, SAP and RBM types then each go to their own writer and return true. Other
		// types run the per-resource loop at the end.
		try {
			AMLog.debug("Update credential called for Type: " + credType + "credentialID:" + credentialID
					+ " No.Of Monitors:" + resourceIDList.size());
			// Decrypted name/value pairs plus cmValue. The same object is reused for every
			// resource below, so keys put for one resource stay for the next unless overwritten.
			Properties credProps = getPropertiesFromCMSelected(credentialID + "");

			// Get list of existing Arguments for the selected monitor.
			ArrayList args = NewMonitorUtil.getArgsforConfMon(credType);
			Properties deviceProps;
			String dcClassName = "";
			// Substring tests against these lists decide which path a type takes. Each app monitor
			// list names, in lower case, the resource types that read this credential type.
			String serverCredTypes = "telnet,ssh,snmp v1v2,snmp v3,wmi,powershell";
			String wmiCredMonitors = "activedirectory, iis-server, msdynamicsax, microsoft dynamics crm, windows cluster";
			String sshCredMonitors = "kvm, ceph storage, istio, kubernetes, openshift";
			String telnetCredMonitors = "ceph storage, kvm";
			String snmpCredMonitors = "oracle tuxedo";

			// SNMP types get the port, version and protocol properties that
			// updateCredentialsForServers reads.
			if (credType.toLowerCase().indexOf("snmp") != -1) {
				// Update Credential Constant values.
				Properties snmpProps = getSnmpProps(request, credentialID + "");
				credProps.putAll(snmpProps);
			} else if (credType.equalsIgnoreCase("SSH")
					&& (credProps.getOrDefault("sshPKAuth", "false")).equals("true")) {
				// Associate Credential with resources if SSH Has Key based Authentication.
				associateSSHCredentialwithResource(credentialID, resourceIDList);
			} else if (credType.equalsIgnoreCase("SSH"))
			{
				// Username/password based SSH: drop any key mapping of the resources.
				deleteSSHKeyAndMapping(resourceIDList);
			}
			// Existing sessions are closed before the stored password changes, then the
			// virtualization argument table is updated. This type then goes on to the per-resource
			// loop below.
			if ("VMWare ESX/ESXi".equalsIgnoreCase(credType)) {
				VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
				sessionMgr.closeExistingVMWareConnections();
				updateArgsValueofHAI_Virtualization(credProps, resourceIDList, credentialID, credType);
			}
			// Host rows are written for every server type. WMI and SSH also update the enterprise
			// server monitors and their listed app monitors; telnet and SNMP update their app
			// monitors only; powershell gets the host update alone.
			if (serverCredTypes.indexOf(credType.toLowerCase()) >= 0) {
				updateCredentialsForServers(credProps, resourceIDList, credentialID, credType);
				if ("wmi".equalsIgnoreCase(credType)
						|| "ssh".equalsIgnoreCase(credType)) {
					updateCredentialsForSiebel(credProps, resourceIDList, credentialID, credType);
					updateCredentialsForAppMonitors(resourceIDList, "wmi"
							.equalsIgnoreCase(credType) ? wmiCredMonitors : sshCredMonitors, credProps);
				} else if ("telnet".equalsIgnoreCase(credType)
						|| "snmp v1v2".equalsIgnoreCase(credType)
						|| "snmp v3".equalsIgnoreCase(credType)) {
					updateCredentialsForAppMonitors(resourceIDList, "telnet"
							.equalsIgnoreCase(credType) ? telnetCredMonitors : snmpCredMonitors, credProps);
				}
				return true; // Return from Here. No need to execute the below
				// statments if its a server monitor.
			} else if ("UrlMonitor".equalsIgnoreCase(credType)) {
				UpdateCredsForUrlMonitor(credentialID, resourceIDList);
				return true;
			} else if ("OracleVM".equalsIgnoreCase(credType)) {
				UpdateCredsForOVM_MG(credProps, resourceIDList, credentialID, credType);
				return true;
			} else if ("SAP".equalsIgnoreCase(credType)) {
				UpdateCredsForSAPMonitors(credentialID, resourceIDList);
				return true;
			} else if ("RBM".equalsIgnoreCase(credType)) {
				updateCredsForRBMMonitor(credentialID, resourceIDList);
				return true;
			}
			// Remaining types handle each resource separately. The first failing resource ends the
			// loop with false and leaves later resources unchanged.
			for (int i = 0; i < resourceIDList.size(); i++) {
				// Get the ResourceID from the List.
				boolean queryMonitor = false;
				int resID = getResID(resourceIDList, i);
				String type = DBUtil.getResourceType(String.valueOf(resID));
				// A query monitor receiving a database credential also needs its argument table
				// updated after scheduling.
				if (type.equals("QueryMonitor")) {
					queryMonitor = true;
				}
				try {
					// Pre-configured types are updated by scheduling data collection with the new
					// values rather than by writing the argument table directly.
					if (preConfMap.containsKey(credType)) // For PreConf
					// Monitors.
					{
						// Pass and Invoke DC by populating all the set of
						// Property Values.
						credProps.setProperty("updateOnlyCredentials", "true");
						// An SNMP-type resource is described as an SNMP resource on port 161,
						// named after the resource.
						if (getTypeFromResourceID(resID).toLowerCase().indexOf("snmp") != -1) {
							dcClassName = "com.adventnet.appmanager.cam.CAMDataCollectionController";
							// Update Credential Constant values.
							Properties snmpProps = getSnmpProps(request, credentialID + "");
							credProps.putAll(snmpProps);
							// For SNMP by passing varibale "type" and "port" we
							// can update credentials.
							credProps.setProperty("name", getResourceNameFromResourceID(resID + ""));
							credProps.setProperty("resourceType", "SNMP:161");
							credProps.setProperty("id", resID + "");
						}
						else {
							// The class comes from populateClassMap. A type without an entry gives
							// null, and scheduling then logs the failure and returns false without
							// throwing.
							dcClassName = (String) populateClassMap().get(credType);
							deviceProps = getGeneralPropsForResource(resID);
							credProps.setProperty("id", resID + "");
							credProps.putAll(deviceProps);
							// Update New DataCollection
							int pollInterval = Integer
									.parseInt(credProps.getProperty("pollinterval", "5"));
							// getGeneralPropsForResource returns minutes, so values under 60 are
							// taken as minutes and turned into seconds (5 becomes 300). A value of
							// 60 or more is kept as is.
							pollInterval = pollInterval < 60 ? pollInterval * 60 : pollInterval;// Converting
							// minutes
							// to
							// seconds
							credProps.setProperty("pollinterval", pollInterval + "");
							scheduleDataCollectionAsPerType(dcClassName, credProps, resID);
						}
						// For QueryMonitor, Username, SecretKey needs to be
						// updated.
						if (queryMonitor) {
							updateArgumentsforResource(request, args, resID, credType, credProps);
						}
					} else {
						// Update Arguments Table with set of properties getting
						// from
						// CredentialManager Table
						updateArgumentsforResource(request, args, resID, credType, credProps);
					}
				} catch (Exception ex) {
					AMLog.fatal("Performing update for monitor type " + credType
							+ ".Error while updating for resourceID " + resID + ".");
					ex.printStackTrace();
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			// Errors outside the loop are printed and still answer true.
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Writes the credential into the enterprise server argument table for the resources that
	 * getListOfSiebelResourceIDs finds with this mode.
	 */
	private void updateCredentialsForSiebel(Properties credProps, ArrayList resourceIDList, long credentialID,
			String credType) {
		PreparedStatement ps = null;
		try {
			String resIDs = StringUtils.join(resourceIDList, ',');
			String typeID = Constants.getTypeId("SiebelEnterpriseServer");
			String tableName = "AM_ARGS_" + typeID;

			// Only resources whose stored mode matches the credential type are changed.
			List<String> siebelList = getListOfSiebelResourceIDs(resIDs, credType);

			if (siebelList.size() > 0) {


				String siebelResIDStr = StringUtils.join(siebelList, ',');
				String username = credProps.getProperty("username", "");
				String password = credProps.getProperty("password", "");
				String prompt = credProps.getProperty("prompt", "");
				String sshPKAuth = credProps.getProperty("sshPKAuth", "false");
				String passphrase = credProps.getProperty("passphrase", "");

				// The credential type picks which marker points at the credential; the other stays
				// "nocm..." with -1. A WMI update therefore clears any SSH credential link on
				// those rows, and the reverse.
				String wmiCM = "nocmWMI";
				String sshCM = "nocmSSH";
				String cmWMIvalue = "-1";
				String cmSSHvalue = "-1";

				if ("wmi".equalsIgnoreCase(credType)) {
					wmiCM = "cmWMI";
					cmWMIvalue = String.valueOf(credentialID);
				} else if (credType.toLowerCase().indexOf("ssh") != -1) {
					sshCM = "cmSSH";
					cmSSHvalue = String.valueOf(credentialID);
				}

				StringBuilder updateQuery = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("userName")).append("=?, ");
				// Password and passphrase are stored through DBQueryUtil.encode; the other values
				// are stored as plain strings.
				updateQuery.append(DBQueryUtil.escapeDBColumn("password")).append("=")
						.append(DBQueryUtil.encode("?")).append(", ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("passphrase")).append("=")
						.append(DBQueryUtil.encode("?")).append(", ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("prompt")).append("=?, ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("WMICredentialDetails")).append("=?, ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("cmWMIValue")).append("=?, ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("SSHCredentialDetails")).append("=?, ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("cmSSHValue")).append("=?, ");
				updateQuery.append(DBQueryUtil.escapeDBColumn("sshPKAuth")).append("=? ");
				// The IDs are joined exactly as getListOfSiebelResourceIDs returned them from the
				// database.
				updateQuery.append(" WHERE RESOURCEID in (").append(siebelResIDStr).append(")");
				
				ps = AMConnectionPool.getPreparedStatement(updateQuery.toString());
				
				ps.setString(1, username);
				ps.setString(2, password);
				ps.setString(3, passphrase);
				ps.setString(4, prompt);
				ps.setString(5, wmiCM);
				ps.setString(6, cmWMIvalue);
				ps.setString(7, sshCM);
				ps.setString(8, cmSSHvalue);
				ps.setString(9, sshPKAuth);

				AMConnectionPool.executeUpdateStmt(ps);
			}
		} catch (Exception ex) {
			AMLog.debug("Error occured while update Siebel Credentials: "
					+ (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Writes username, password and prompt into HostDetails for each resource. For SNMP and SSH
	 * types it also writes the SNMP columns of AM_HOSTINFO; both updates are batched. Returns
	 * false only if setup fails; per-resource errors are printed and skipped.
	 */
	private boolean updateCredentialsForServers(Properties credProps, ArrayList resourceIDList, long credentialID,
			String credType) {
		try {
			// File, directory and script monitors mapped to this credential keep their host in the
			// script host tables. They are updated there, and that host's name is used below.
			HashMap fdUsingCMList = getFileDirAndScriptMonListUsingCMs(resourceIDList, credentialID);
			String username = credProps.getProperty("username", "");
			String password = credProps.getProperty("password", "");
			String prompt = credProps.getProperty("prompt", "");
			String snmpUserName = "";
			String snmpContextName = "";
			String snmpSecurityLevel = "";
			String snmpAuthProtocol = "";
			String snmpAuthPassword = "";
			String snmpPrivProtocol = "";
			String snmpPrivPassword = "";
			String snmpcommunity = "";
			// For non-SNMP types this falls to the version 1/2 branch and reads SNMPCOMMUNITY from
			// credProps, giving "" when that key is absent.
			String snmpVersion = credProps.getProperty("SNMPVERSION", "V1V2");
			if (snmpVersion.equalsIgnoreCase("v3")) {
				snmpUserName = credProps.getProperty("SNMPUserName", "");
				snmpContextName = credProps.getProperty("contextName", "");
				snmpSecurityLevel = credProps.getProperty("securityLevel", "");
				snmpAuthProtocol = credProps.getProperty("authProtocol", "");
				snmpAuthPassword = credProps.getProperty("authPassword", "");
				snmpPrivProtocol = credProps.getProperty("privProtocol", "");
				snmpPrivPassword = credProps.getProperty("privPassword", "");
			} else {
				snmpcommunity = credProps.getProperty("SNMPCOMMUNITY", "");
			}
			// SSH with key authentication stores the marker "keyBasedAuth" in SNMPCOMMUNITY.
			// getHostProperties reads it back to report sshPKAuth as "Yes".
			if (credType.toLowerCase().indexOf("ssh") != -1 && credProps.getProperty("sshPKAuth", "false").equalsIgnoreCase("true"))
			{ snmpcommunity = "keyBasedAuth";}
			Properties credentialDetails = getDetailsForACredential(credentialID + "");
			String credentialName = credentialDetails.getProperty("credentialName", "");
			// update for host details
			String updateHostDetails = "Update HostDetails set "
					+ "USERNAME" + " = ? ,"
					+ "PASSWORD" + " = " + DBQueryUtil.encode("?") + " ,"
					+ "PROMPT" + "=? " + " where RESOURCENAME = ?";
			// update for ams community and snmp detils
			String updateHostInfo = "Update AM_HOSTINFO set "
					+ "SNMPCOMMUNITY" + "=" + DBQueryUtil.encode("?") + ","
					+ "USERNAME" + "=?,"
					+ "CONTEXTNAME" + "=?,"
					+ "SECURITYLEVEL" + "=?,"
					+ "AUTHPROTOCOL" + "=?,"
					+ "AUTHPASSWORD" + "=" + DBQueryUtil.encodetoBytes("?")
					+ "," + "PRIVPROTOCOL" + "=?,"
					+ "PRIVPASSWORD" + "=" + DBQueryUtil.encodetoBytes("?")
					+ " where " + "RESOURCEID" + "=?";
			// ps1 updates HostDetails by resource name; ps2 updates AM_HOSTINFO by resource ID.
			PreparedStatement ps1 = AMConnectionPool.getPreparedStatement(updateHostDetails);
			PreparedStatement ps2 = AMConnectionPool.getPreparedStatement(updateHostInfo);
			int count = 0;
			for (int i = 0; i < resourceIDList.size(); i++) {
				try {
					count++;
					int resID = getResID(resourceIDList, i);
					String name = "";
					if (fdUsingCMList.containsKey("" + resID))// file and
					// directory or
					// script
					// monitors
					// using cms
					{
						// Update the credentials in old file and get related
						// hostname
						// as well.
						name = updateScriptHostDetailsAndGetHostname(credProps, resID, credType);
					} else {
						name = getResourceNameFromResourceID(resID + "");
					}
					// With key authentication the passphrase is stored in the password column,
					// falling back to the password when no passphrase exists. Once replaced, the
					// value stays for the rest of the loop.
					if(credType.toLowerCase().indexOf("ssh") != -1 && credProps.getProperty("sshPKAuth", "false").equalsIgnoreCase("true")) {
						password = credProps.getProperty("passphrase", password);
					}
					ps1.setString(1, username);
					ps1.setString(2, password);
					ps1.setString(3, prompt);
					ps1.setString(4, name);
					// The statement then written to the update file carries username and prompt
					// with quotes doubled, but no password.
					ps1.addBatch();

					// Quotes are doubled so that the values stay SQL string literals.
					EnterpriseUtil.addUpdateQueryToFile(("update HostDetails set " + "USERNAME"
							+ " = '" + StringUtils.replace(username, "'", "''") + "' ," + "PROMPT" + "='"
							+ StringUtils.replace(prompt, "'", "''") + "' where " + "RESOURCENAME" + " = '"
							+ StringUtils.replace(name, "'", "''") + "'"));

					// Batches run every 1000 resources. With 2500 resources they run at 1000 and
					// 2000, and the last 500 run after the loop.
					if (count % 1000 == 0) {
						ps1.executeBatch();
						ps1.clearBatch();
					}

					if (credType.toLowerCase().indexOf("snmp") != -1 || credType.toLowerCase().indexOf("ssh") != -1) {
						ps2.setString(1, snmpcommunity);
						ps2.setString(2, snmpUserName);
						ps2.setString(3, snmpContextName);
						ps2.setString(4, snmpSecurityLevel);
						ps2.setString(5, snmpAuthProtocol);
						ps2.setBytes(6, snmpAuthPassword.getBytes());
						ps2.setString(7, snmpPrivProtocol);
						ps2.setBytes(8, snmpPrivPassword.getBytes());
						ps2.setInt(9, resID);
						ps2.addBatch();
						if (count % 1000 == 0) {
							ps2.executeBatch();
							ps2.clearBatch();
						}
						String tempUpdateDetails = updateHostDetails.replace("?", resID + "");
						EnterpriseUtil.addUpdateQueryToFile(tempUpdateDetails);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// When the count is an exact multiple of 1000, including zero, every batch has already
			// run; otherwise the leftover batch runs here.
			if (count % 1000 != 0) {
				ps1.executeBatch();
				if (credType.toLowerCase().indexOf("snmp") != -1 || credType.toLowerCase().indexOf("ssh") != -1) ps2.executeBatch();
			}
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the first row's type, or "" when the resource is missing.
	 */
	public String getTypeFromResourceID(int resID) {

		String type="";
		ResultSet rs = null;

		try {

			String query="select type from AM_ManagedObject where resourceid="+resID;
			rs=AMConnectionPool.executeQueryStmt(query);

			while(rs.next()) {
				type=rs.getString("type");
				break;
			}

		} catch(Exception ex) {

			ex.printStackTrace();

		}finally{
			AMConnectionPool.closeStatement(rs);
		}

		return type;
	}

	/**
	 * The class must implement AMDCInf and have a public no-argument constructor. A null or
	 * unknown name is logged and gives false.
	 */
	public boolean scheduleDataCollectionAsPerType(String dcClassName,Properties credProps,int resourceID) {

		boolean dataCollectionScheduledStatus=false;

		try {

			AMDCInf dcClass = (AMDCInf)Class.forName(dcClassName).newInstance();

			dataCollectionScheduledStatus=dcClass.ScheduleDataCollection(credProps);

		} catch(Exception ex) {

			AMLog.fatal("Exception occured while trying to schedule data collection for resourceID - "+resourceID);
			ex.printStackTrace();

		}

		return dataCollectionScheduledStatus;
	}

	public Properties getPropertiesFromCMSelected(String cmValue) {

		Properties credProps=new Properties();

		try {

			// A null or empty value becomes -1, which reads no details and gives empty properties.
			long credentialID=(cmValue!=null && !cmValue.equals("")) ? (new Long(cmValue)).longValue() : -1L;

			new CredentialManagerUtil();
			credProps =rowNameVsValue(credentialID);
			// A null cmValue makes setProperty throw. The exception is caught, so the properties
			// are returned without cmValue.
			credProps.setProperty("cmValue",cmValue);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return credProps;
	}

	/**
	 * Returns Integer IDs of mapped resources that still exist in AM_ManagedObject.
	 */
	public ArrayList getResourceIdsAssociatedToCredential(long credentialID) {

		ArrayList resourceList=new ArrayList();

		String query = "select CREDENTIALTORESOURCEMAPPING.RESOURCEID from CREDENTIALTORESOURCEMAPPING, AM_ManagedObject where CREDENTIALTORESOURCEMAPPING.RESOURCEID=AM_ManagedObject.resourceid and credentialid="+credentialID;
		ResultSet rs = null;
		try {

			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				resourceList.add(rs.getInt("RESOURCEID"));
			}

		} catch(Exception ex) {

			ex.printStackTrace();

		}finally{
			AMConnectionPool.closeStatement(rs);
		}

		return resourceList;
	}

	private boolean updateCredentialManager(HashMap credentialValuesInMap) {

		String credentialName = (String)credentialValuesInMap.get("credentialName");
		String credentialDescr = (String)credentialValuesInMap.get("credentialDescr");

		String credentialID=(String)credentialValuesInMap.get("credentialID");
		long credID=new Long(credentialID);

		String queryToUpdate="update CREDENTIALMANAGER set NAME=?, DESCRIPTION=? where CREDENTIALID=?";
		PreparedStatement ps=null;

		try {
			ps=AMConnectionPool.getPreparedStatement(queryToUpdate);
			ps.setString(1, credentialName);
			ps.setString(2, credentialDescr);
			ps.setLong(3, credID);
			ps.executeUpdate();
			return true;
		} catch(Exception ex) {

			AMLog.debug("Problem while updating the row in CredentialDetails table for credentialID "+credentialID +".");
			ex.printStackTrace();
			return false;
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	/**
	 * Expects "dcClass", "isNonCMValue" (a Boolean) and "resourceID", plus "credentialIDInLong" (a
	 * Long) when a credential is chosen. The class is created first, so a bad name fails before
	 * the mapping changes.
	 */
	public boolean scheduleDataCollectionAsPerType(HashMap propsToSchedule,Properties credProps) {

		try {
			String dcClassName=(String)propsToSchedule.get("dcClass");
			AMDCInf dcClass = (AMDCInf)Class.forName(dcClassName).newInstance();

			boolean isNonCMValue=((Boolean)propsToSchedule.get("isNonCMValue")).booleanValue();
			String resourceID=(String)propsToSchedule.get("resourceID");

			if(isNonCMValue) {

				/* No credential manager value is selected, so remove
				 * the mapping from mapping table
				 */
				removeFromMapping(resourceID);

			} else {

				long cmValueLong=((Long)propsToSchedule.get("credentialIDInLong")).longValue();

				int resID=Integer.parseInt(resourceID);
				// Adds a missing mapping and rewrites one that names a different credential; a
				// mapping to the same credential is left alone.
				long getCredIDIfPresent =checkResIDInMappingTable(resID);
				if(getCredIDIfPresent==-1L) {
					addToCredentialToResourceMap(cmValueLong,resID);
				} else if (cmValueLong!=getCredIDIfPresent){
					updateCredentialToResourceMap(cmValueLong,resID);
				}

			}

			dcClass.ScheduleDataCollection(credProps);
			return true;

		} catch(Exception ex) {

			ex.printStackTrace();
			return false;

		}

	}

	/**
	 * Unlike scheduleDataCollectionAsPerType, this rewrites an existing mapping even when it
	 * already names this credential.
	 */
	public boolean performAddOrUpdate(long credentialID,int resourceID) {

		long getCredIDIfPresent =checkResIDInMappingTable(resourceID);
		boolean result = true;
		if(getCredIDIfPresent==-1L) {
			result = addToCredentialToResourceMap(credentialID,resourceID);
		} else {
			result = updateCredentialToResourceMap(credentialID,resourceID);
		}

		return result;

	}

	/**
	 * Returns the last matching credential ID, read as an int, or -1 when the resource has none.
	 */
	public long checkResIDInMappingTable(long resourceID) {

		long credID=-1L;

		String query="select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where RESOURCEID="+resourceID;
		ResultSet rs= null;

		try {

			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {

				credID=rs.getInt("CREDENTIALID");
			}

		} catch(Exception ex) {

			ex.printStackTrace();

		}finally{
			if (rs!=null) {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return credID;

	}

	
	/**
	 * Returns true once the ID parses; whether the delete itself succeeded is not checked.
	 */
	public boolean removeFromMapping(String resourceIDString) {

		try {

			long resourceID=Long.parseLong(resourceIDString);

			String query="delete from CREDENTIALTORESOURCEMAPPING where RESOURCEID="+resourceID;
			executeDeleteQuery(query);

			return true;

		} catch(Exception ex) {

			ex.printStackTrace();
			return false;
		}

	}

	private long addToCredentialManagerAndGetCredentialID(HashMap credentialValuesInMap) {

		String credentialName = (String)credentialValuesInMap.get("credentialName");
		String credentialType = (String)credentialValuesInMap.get("credentialType");
		String credentialDescr = (String)credentialValuesInMap.get("credentialDescr");
		
		// Accepts a Boolean or a string; anything other than "true" in any case is false.
		boolean isFromOPM = Boolean.parseBoolean(String.valueOf(credentialValuesInMap.getOrDefault("isFromOPM", "false")));
		
		String credentialIdInDString = (String)credentialValuesInMap.get("credentialID");
		long credentialID;
		
		// On the admin server IDs start at 10000000: when getIncrementedID yields 1, that value is
		// replaced by 10000000. Other servers keep a numeric incoming ID; otherwise they take the
		// next ID below 10000000.
		if(EnterpriseUtil.isAdminServer()) {
			credentialID = DBQueryUtil.getIncrementedID("CredentialID", "CREDENTIALMANAGER");
			if(credentialID == 1) {
				credentialID = 10000000;
			}
		}else {
			// isNumber accepts only int-range values, so an incoming ID above 2147483647 is
			// treated as missing and a new one is allocated.
			if("-1".equals(credentialIdInDString) || isNumber(credentialIdInDString) == false) {
				credentialID = DBQueryUtil.getIncrementedID("CredentialID", "CREDENTIALMANAGER","CredentialID<10000000");
			}else {
				credentialID = Long.parseLong(credentialIdInDString);
			}
		}
		
		PreparedStatement ps=null;
		String queryToInsert = "insert into CREDENTIALMANAGER (CREDENTIALID,NAME,TYPE,DESCRIPTION,ISFROMOPM) values(?, ?, ?, ?, ?)";

		try {
			ps=AMConnectionPool.getPreparedStatement(queryToInsert);
			
			ps.setLong(1,credentialID);
			ps.setString(2, credentialName);
			ps.setString(3, credentialType);
			ps.setString(4, credentialDescr);
			ps.setBoolean(5, isFromOPM);
			ps.executeUpdate();

		} catch (Exception ex) {

			AMLog.debug("Problem while inserting values into CredentialManager table for credentialname "+credentialName
					+". So not adding in any of the tables.");
			ex.printStackTrace();
			// -1 tells addCredential the insert failed.
			return -1L;

		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}		
		return credentialID;

	}

	/**
	 * Inserts or updates the JSON text of the "credentialDetails" array. The insert lists no
	 * columns, so it relies on CREDENTIALDETAILS having the ID column first and the values column
	 * second. A missing array throws NullPointerException, which is caught and gives false.
	 */
	private boolean addToCredentialDetails(long credentialID,HashMap credentialValuesInMap,boolean toUpdate) {

		JSONArray credentialValuesAsJsonArray = (JSONArray)credentialValuesInMap.get("credentialDetails");

		PreparedStatement ps = null;
		PreparedStatement ps1 = null;

		try {
			if(!toUpdate) {

				ps=AMConnectionPool.getPreparedStatement("insert into CREDENTIALDETAILS values (?,?)");

				ps.setLong(1, credentialID);
				ps.setString(2, credentialValuesAsJsonArray.toString());
				ps.executeUpdate();

			} else {

				ps1=AMConnectionPool.getPreparedStatement("update CREDENTIALDETAILS set CREDENTIALVALUES= ? where CREDENTIALID=?");
				ps1.setString(1,credentialValuesAsJsonArray.toString());
				ps1.setLong(2, credentialID);
				ps1.executeUpdate();

			}

			return true;

		} catch(Exception ex) {

			ex.printStackTrace();
			return false;

		} finally {
			try{
				if(ps != null){
					ps.close();
				}
				if(ps1 != null){
					ps1.close();
				}
			}catch(Exception e){
				//ignored
			}
		}

	}

	/**
	 * Returns the stored array, or an empty array when no row exists or the JSON does not parse.
	 */
	public JSONArray getJSONArrayFromCredentialID(long credentialID) {

		String query = "select CREDENTIALVALUES from CREDENTIALDETAILS where CREDENTIALID="+credentialID;
		JSONArray credValues = new JSONArray();
		ResultSet rs = null;
		try {

			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {

				credValues=new JSONArray(rs.getString("CREDENTIALVALUES"));
			}

		} catch(Exception ex) {

			ex.printStackTrace();

		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return credValues;
	}

	public String getResourceNameFromResourceID(String resourceID) {

		String resourceName = "";
		// Parsed outside the try, so a non-numeric ID throws NumberFormatException to the caller.
		long resID =new Long(resourceID);
		ResultSet rs = null;

		try {

			String query = "select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resID;
			rs = AMConnectionPool.executeQueryStmt(query);

			while(rs.next()) {

				resourceName=rs.getString("RESOURCENAME");
			}

		} catch(Exception ex) {

			ex.printStackTrace();

		}finally{
			AMConnectionPool.closeStatement(rs);
		}

		return resourceName;
	}

	
	
	

	/**
	 * Turns stored rows into maps for rendering the edit form. Rows without rowType or
	 * rowDisplayName are skipped. A row missing any key its type needs throws a JSONException that
	 * is caught, and that whole row is dropped.
	 */
	public List parseCredentialValuesColumn(JSONArray credentialValues) {

		int rowLength=credentialValues.length();
		List credentialValuesInList=new ArrayList();

		for(int i=0;i<rowLength;i++) {

			try {

				JSONObject jsonObjectValue = credentialValues.getJSONObject(i);
				Map hashMapValues = new HashMap();
				if(jsonObjectValue.has("rowType") && jsonObjectValue.has("rowDisplayName")) {

					String rowType=jsonObjectValue.getString("rowType");
					String rowDisplayName=com.adventnet.appmanager.util.FormatUtil.getString(jsonObjectValue.getString("rowDisplayName"));

					if("checkbox".equalsIgnoreCase(rowType)) {

						String rowID=jsonObjectValue.getString("rowID");
						String checkBoxName = jsonObjectValue.getString("rowName");
						String argsToShow = jsonObjectValue.getString("argsToShow");
						String argsToHide = jsonObjectValue.getString("argsToHide");
						String checked = jsonObjectValue.getString("checked");
						String display=jsonObjectValue.getString("display");
						hashMapValues.put("argsToShow", argsToShow);
						hashMapValues.put("argsToHide", argsToHide);
						hashMapValues.put("checkBoxName", checkBoxName);
						hashMapValues.put("rowType", rowType);
						hashMapValues.put("rowDisplayName", rowDisplayName);
						hashMapValues.put("rowID",rowID);
						hashMapValues.put("checked", checked);
						hashMapValues.put("display",display);
					}

					if("password".equalsIgnoreCase(rowType) || "text".equalsIgnoreCase(rowType) || "textarea".equalsIgnoreCase(rowType)) {

						String rowID=jsonObjectValue.getString("rowID");
						String rowValue = jsonObjectValue.getString("valueToShow");
						String mandatory = jsonObjectValue.getString("mandatory");
						String rowName = jsonObjectValue.getString("rowName");						
						String encodeValue =jsonObjectValue.getString("encode");
						String display=jsonObjectValue.getString("display");
						String width=jsonObjectValue.getString("width");
						hashMapValues.put("rowName",rowName);
						hashMapValues.put("rowToEncode",encodeValue);						
						String tempRowType = rowType;
						// Rows whose encode flag is "true" become "password" rows with an empty
						// value, so stored secrets are not sent to the form. Other text-like rows
						// become "Text" rows with their value.
						rowType = "password".equalsIgnoreCase(((encodeValue.equalsIgnoreCase("true")) ? "password" : "Text" )) ? "password" : "Text" ;		
						hashMapValues.put("rowValue", "password".equalsIgnoreCase(rowType) ? "" : rowValue); ;
						hashMapValues.put("rowDisplayName", rowDisplayName);
						hashMapValues.put("mandatory", mandatory);
						hashMapValues.put("rowID", rowID);
						hashMapValues.put("display", display);
						// A textarea row keeps its own type after the renaming above.
						if(tempRowType.equalsIgnoreCase("textarea")){
							rowType = "textarea";
							hashMapValues.put("75%",width);
						}
						hashMapValues.put("rowType",rowType);

					}
					

					if("radio".equalsIgnoreCase(rowType)) {

						String rowID=jsonObjectValue.getString("rowID");
						String display=jsonObjectValue.getString("display");
						JSONArray radioValuePropertiesArray=jsonObjectValue.getJSONArray("radioValuesAndProperties");
						String radioSelected=jsonObjectValue.getString("radioSelected");
						List radioValuesInList=new ArrayList();
						String rowName=jsonObjectValue.getString("rowName");

						for(int radioValueIndex=0;radioValueIndex<radioValuePropertiesArray.length();radioValueIndex++) {

							JSONObject eachRadioPropertyObject=radioValuePropertiesArray.getJSONObject(radioValueIndex);
							String radioName = eachRadioPropertyObject.getString("radioName");
							String radioID=eachRadioPropertyObject.getString("radioID");
							Map radioElementValueDetailsInMap=new HashMap();
							JSONObject jsonRadioElementValue = radioValuePropertiesArray.getJSONObject(radioValueIndex);
							String radioValue = jsonRadioElementValue.getString("radioValue");
							String checked = jsonRadioElementValue.getString("checked");
							String radioDisplayValue=com.adventnet.appmanager.util.FormatUtil.getString(jsonRadioElementValue.getString("radioDisplayValue"));
							String argsToShow = jsonRadioElementValue.optString("argsToShow","");
							String argsToHide = jsonRadioElementValue.optString("argsToHide","");
							radioElementValueDetailsInMap.put("radioValue",radioValue);

							// When radioSelected is set, only the matching option gets "checked";
							// otherwise each option keeps its stored checked value.
							if(radioSelected!=null && radioSelected.trim().length()>0) {
								if(radioValue.equalsIgnoreCase(radioSelected)) {
									radioElementValueDetailsInMap.put("checked", "checked");
								}
							}else{
								radioElementValueDetailsInMap.put("checked", checked);
							}
							radioElementValueDetailsInMap.put("radioName", radioName);
							radioElementValueDetailsInMap.put("radioID",radioID);
							radioElementValueDetailsInMap.put("radioDisplayValue",radioDisplayValue );
							radioElementValueDetailsInMap.put("argsToShow", argsToShow);
							radioElementValueDetailsInMap.put("argsToHide", argsToHide);
							radioValuesInList.add(radioElementValueDetailsInMap);
						}

						hashMapValues.put("rowDisplayName", rowDisplayName);
						hashMapValues.put("rowType", rowType);
						hashMapValues.put("radioValueProperties", radioValuesInList);
						hashMapValues.put("rowID",rowID);
						hashMapValues.put("rowName", rowName);
						hashMapValues.put("display",display);

					}
					if("dropdown".equalsIgnoreCase(rowType)) {

						String rowID=jsonObjectValue.getString("rowID");
						String onChangeMethod="";
						onChangeMethod=jsonObjectValue.getString("onChangeMethod"); 
						String display=jsonObjectValue.getString("display");
						String dropDownName=jsonObjectValue.getString("dropDownName");
						String dropDownSelected = jsonObjectValue.getString("dropDownSelected");
						JSONArray dropDownArray = jsonObjectValue.getJSONArray("dropDownValuesAndProperties");
						List dropDownValueList = new ArrayList();
						for(int dropDownArrayIndex = 0;dropDownArrayIndex<dropDownArray.length();dropDownArrayIndex++) {
							JSONObject dropDownValueObject = dropDownArray.getJSONObject(dropDownArrayIndex);
							String dropDownValue = dropDownValueObject.getString("dropDownValue");
							String dropDownDisplayName = com.adventnet.appmanager.util.FormatUtil.getString(dropDownValueObject.getString("dropDownDisplayName"));
							HashMap dropDownMap=new HashMap();
							dropDownMap.put("dropDownValue", dropDownValue);
							dropDownMap.put("Selected","");
							// The selected value is matched ignoring case, and the row's display
							// name is stored under "rowName".
							if(dropDownSelected.equalsIgnoreCase(dropDownValue)){
								hashMapValues.put("Selected",dropDownValue);
								dropDownMap.put("Selected","selected");
							}

							dropDownMap.put("dropDownDisplayName", dropDownDisplayName);
							dropDownValueList.add(dropDownMap);
						}

						hashMapValues.put("dropDownName", dropDownName);
						hashMapValues.put("rowID", rowID);
						hashMapValues.put("rowName",rowDisplayName);
						hashMapValues.put("rowType",rowType);
						hashMapValues.put("dropDownValuesAndProperties",dropDownValueList);
						hashMapValues.put("onChangeMethod",onChangeMethod);
						hashMapValues.put("display",display);

					}
					credentialValuesInList.add(hashMapValues);
				}
			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}


		return credentialValuesInList;
	}

	public void setCredentialArgsForConfBasedMonByType(String type,ArrayList credentialRowDetails) {

		credentialListDetails.put(type, credentialRowDetails);

	}

	/**
	 * Returns null for a type never set on this instance.
	 */
	public List getCredentialDetailsByType(String type) {

		return (ArrayList)credentialListDetails.get(type);

	}

	/**
	 * Reads poll interval, display name, port, target host and name by joining on the resource
	 * name. The stored interval is in seconds and is returned in whole minutes, so 300 gives "5"
	 * and 90 gives "1". No row gives empty properties.
	 */
	public Properties getGeneralPropsForResource(long resID) {

		Properties prop=new Properties();
		ResultSet rs=null;
		AMConnectionPool.getInstance();

		try {

			String query="select CollectData.POLLINTERVAL, AM_ManagedObject.DISPLAYNAME,CollectData.APPLNDISCPORT,InetService.TARGETNAME,CollectData.ResourceName from AM_ManagedObject, CollectData, InetService where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCENAME=InetService.Name and AM_ManagedObject.RESOURCEID="+resID;
			rs=AMConnectionPool.executeQueryStmt(query);

			int pollInterval;
			String displayName;

			if(rs.next()) {

				pollInterval = rs.getInt(1);
				displayName = rs.getString(2);
				prop.setProperty("DisplayName", displayName);
				prop.setProperty("pollinterval",""+pollInterval/60);
				prop.setProperty("port", ""+rs.getInt(3));
				prop.setProperty("host", rs.getString(4));
				prop.setProperty("name", rs.getString(5));
			}

		} catch(Exception ex) {
			ex.printStackTrace();
		}finally{
			closeResultSet(rs);
		}
		return prop;
	}

	private final void closeResultSet(ResultSet set)
	{
		if(set != null)
		{
			try
			{
				set.close();

			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public Properties rowNameVsValue(long credentialID) {
		return rowNameVsValue(credentialID, false);
	}

	/**
	 * Flattens stored rows into rowName to value. Password values of 32 or more characters are
	 * decrypted; shorter ones become "". With syncing, passwords stay encrypted and their names
	 * are gathered in "encryptedRows", for example "password,passphrase", and checkboxes give
	 * "on"/"off" instead of "true"/"false".
	 */
	public Properties rowNameVsValue(long credentialID, boolean syncing) {

		Properties prop = new Properties();

		try {

			JSONArray jsonArrayQueried=getJSONArrayFromCredentialID(credentialID);
			int rowLength=jsonArrayQueried.length();
			StringBuilder encryptedRows = new StringBuilder("");
			for(int i=0;i<rowLength;i++) {
				try {

					JSONObject jsonObjectValue = jsonArrayQueried.getJSONObject(i);

					// Rows without rowType are skipped. A row of an unhandled type stores an empty
					// value under an empty name.
					if(jsonObjectValue.has("rowType")) {

						String rowType=jsonObjectValue.getString("rowType");
						String rowName = "";
						String rowValue = "";

						if("text".equalsIgnoreCase(rowType) || "password".equalsIgnoreCase(rowType)) {

							rowName = jsonObjectValue.getString("rowName");
							rowValue = jsonObjectValue.getString("valueToShow");

							if("password".equalsIgnoreCase(rowType) && !syncing) {		
								rowValue = rowValue != null && rowValue.length() >= 32 ? decryptString(rowValue) : "";
							} else if("password".equalsIgnoreCase(rowType) && syncing){
									encryptedRows.append(rowName).append(",");
							}
						}

						if("checkbox".equalsIgnoreCase(rowType)) {

							rowName = jsonObjectValue.getString("rowName");
							rowValue = jsonObjectValue.getString("checked").equalsIgnoreCase("checked")?"true":"false";
							if (syncing) {
								rowValue = jsonObjectValue.getString("checked").equalsIgnoreCase("checked")?"on":"off";
							}
						}
						
						if("radio".equalsIgnoreCase(rowType)) {

							rowName = jsonObjectValue.getString("rowName");
							rowValue = jsonObjectValue.getString("radioSelected");						
						}

						if("dropdown".equalsIgnoreCase(rowType)) {

							rowName = jsonObjectValue.getString("rowName");
							rowValue = jsonObjectValue.getString("dropDownSelected");
						}

						if("textarea".equalsIgnoreCase(rowType)){

							rowName = jsonObjectValue.getString("rowName");
							rowValue = jsonObjectValue.getString("valueToShow");
						}

						prop.setProperty(rowName, rowValue);
					}
				} catch(Exception ex) {

					// A row that fails to parse is printed, and the remaining rows are still read.
					ex.printStackTrace();
				}
			}
			if(syncing && !"".equals(encryptedRows.toString())){
					String encryptedRowsStr = encryptedRows.toString();
					// Drops the trailing comma.
					prop.setProperty("encryptedRows", encryptedRowsStr.substring(0, encryptedRowsStr.length()-1));
				}

		} catch(Exception ex) {

			ex.printStackTrace();
		}

		return prop;
	}


	/**
	 * Writes credential values into a resource's argument table. An argument is written only if
	 * credProps has a key with its name. With a null request the values come from credProps; with
	 * a request they come from its parameters. On a managed server, a copy quoted for the admin
	 * database and without the encoded arguments is appended to the update file.
	 */
	public static void updateArgumentsforResource(HttpServletRequest request, ArrayList args, int resourceid,String montype,Properties credProps){
		boolean fromShowCredPage = (request == null)? true: false;
		// args holds the argument names at index 0 and their type codes at index 1, in matching
		// order.
		ArrayList args_name = (ArrayList)args.get(0);
		ArrayList args_type = (ArrayList)args.get(1);
		String toset="",tosetinAdmin="";
		int baseid=-1;
		String adminDBType = DBQueryUtil.getAdminDBType();
		boolean isAdminMssql = DBQueryUtil.isMssql();
		boolean isAdminMysql = DBQueryUtil.isMysql();
		boolean queryMonitor = false;
		AMLog.debug("CredentialManagerUtil::updateArgumentsforResource"
				+" AAM:"+EnterpriseUtil.isAdminServer()+", MAS:"+EnterpriseUtil.isManagedServer()
				+", AAM dbType:"+adminDBType+", dbType:"+DBQueryUtil.getDBType()
				+", montype:"+montype+", resourceid:"+resourceid+", fromShowCredPage:"+fromShowCredPage);
		ArrayList<String> data = new ArrayList<String>();
		baseid = NewMonitorUtil.getBaseId(montype);

		// A QueryMonitor resource receiving a database credential is written in the QueryMonitor
		// table instead. authType and timeout are skipped, and column names are rewritten with
		// replaceColumnNames.
		if(Constants.CREDENTIAL_DB_TYPES.contains(montype)) {
			String type = DBUtil.getResourceType(String.valueOf(resourceid));
			if(!montype.equals(type) && ("QueryMonitor").equals(type)) {
				baseid = NewMonitorUtil.getBaseId("QueryMonitor");
				queryMonitor = true;
			}
		}

		for(int i=0; i<args_name.size(); i++) {
			String argumentName = (String)args_name.get(i); //Can be case-sensitive
			if(!credProps.containsKey(argumentName)){
				continue;
			}
			if(queryMonitor && ("authType".equals(argumentName) || "timeout".equals(argumentName))) {
				continue;
			}
			// Quoted for the local database; the admin copy below is quoted for the admin database
			// type.
			String caseSensitiveColumnName = wrapCaseSensitiveColumn(argumentName, DBQueryUtil.getDBType());
			// Arguments whose type code is "7" are written through DBQueryUtil.encode and left out
			// of the admin copy. With a request, an empty parameter skips the argument, so the
			// stored value stays.
			if(args_type.get(i).toString().equals("7")) {
				String actualPwdFromReq = "";
				if(fromShowCredPage) {
					data.add(credProps.getProperty(argumentName));
				}else {
					actualPwdFromReq = request != null ? request.getParameter(argumentName) : "";
					if(actualPwdFromReq == null || actualPwdFromReq.equals("")) continue;
					actualPwdFromReq = FormatUtil.decodeSplCharacters(actualPwdFromReq);
					data.add(actualPwdFromReq);
				}
				toset = toset+caseSensitiveColumnName+" = "+DBQueryUtil.encode("?")+" ,";
			} else {
				String temp = "";
				if("cmValue".equalsIgnoreCase(argumentName)) {
					// With a request but no cmValue parameter, the request's credentialID is
					// stored instead.
					if(!fromShowCredPage && request.getParameter(argumentName) == null) { //No value in the request: use the selected credential ID
						temp = request.getParameter("credentialID");
					} else if(!fromShowCredPage && request.getParameter(argumentName) != null) {
						temp = request.getParameter(argumentName);
						temp = FormatUtil.decodeSplCharacters(temp);
					} else {
						temp = credProps.getProperty(argumentName, "");
					}
				} else if(fromShowCredPage) {
						temp = credProps.getProperty(argumentName, "");
				} else {
					temp = request.getParameter(argumentName) != null ? request.getParameter(argumentName) : "";
					temp = FormatUtil.decodeSplCharacters(temp); //Decode special characters
				}
				toset = toset+caseSensitiveColumnName+"= ? ,";
				data.add(temp);
				String tempInAdmin = temp;
				// When the admin database type is mssql, backslashes are doubled before the value
				// goes inside quotes. Values containing a single quote go through
				// DBQueryUtil.addEscapeSequence.
				tempInAdmin = (adminDBType.equals("mssql")) ? StrUtil.findReplace(tempInAdmin , "\\", "\\\\") : tempInAdmin;
				if(tempInAdmin.indexOf("'") != -1){
					tempInAdmin = DBQueryUtil.addEscapeSequence(tempInAdmin);
				}
				tosetinAdmin = tosetinAdmin +wrapCaseSensitiveColumn(argumentName, adminDBType)+ " = '"+tempInAdmin+"',";
			}
		}
		// Drops the trailing comma. If no argument was collected, the string is empty and
		// substring(0, -1) throws StringIndexOutOfBoundsException to the caller. The same happens
		// for tosetinAdmin when only encoded arguments matched.
		toset = toset.substring(0, toset.length()-1);
		tosetinAdmin = tosetinAdmin.substring(0, tosetinAdmin.length()-1);

		PreparedStatement ps = null;
		try {
			String query = "update AM_ARGS_"+baseid+" set "+toset+" where resourceid= ?";
			if(queryMonitor) {
				query = replaceColumnNames(query);
			}
			
			AMLog.debug("CredentialManagerUtil::updateArgumentsforResource [Query] ==> " + FormatUtil.hideSensitiveData(query));
			ps = AMConnectionPool.getPreparedStatement(query);
			int n = 0;
			for (n = 0; n < data.size(); n++) {
				String value = data.get(n);
				ps.setString(n+1, value);
			}
			// The resource ID is bound after all collected values.
			ps.setInt(data.size()+1, resourceid);
			AMConnectionPool.executeUpdateStmt(ps);
			
			String admin_query = "update AM_ARGS_"+baseid+" set "+tosetinAdmin+" where resourceid="+resourceid;
			if(queryMonitor) {
				 admin_query = replaceColumnNames(admin_query);
			}
			AMLog.debug("CredentialManagerUtil::updateArgumentsforResource [Admin Query] ==> " + FormatUtil.hideSensitiveData(admin_query));
			if(EnterpriseUtil.isManagedServer()){						
				EnterpriseUtil.addUpdateQueryToFile(admin_query);				
			}
		}catch (Exception exc) {
			AMLog.debug("CredentialManagerUtil::updateArgumentsforResource [Error] ==> " + exc.getMessage());
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Renames generic argument column names to the names used in the QueryMonitor table, matching
	 * whole words in any case. For example, "instance" = ? becomes "Database Name" = ?. Both
	 * useSSL and encryption map to SSLEnabled, and every match anywhere in the statement is
	 * rewritten.
	 */
	private static String replaceColumnNames(String query) {
		query = query.replaceAll("(?i)\\busername\\b", "Username");
		query = query.replaceAll("(?i)\\bpassword\\b", "Password");
		query = query.replaceAll("(?i)\\buseSSL\\b", "SSLEnabled");
		query = query.replaceAll("(?i)\\bencryption\\b", "SSLEnabled");
		query = query.replaceAll("(?i)\\bDatabase\\b", "Database Name");
		query = query.replaceAll("(?i)\\bDBname\\b", "Database Name");
		query = query.replaceAll("(?i)\\bdbUser\\b", "Username");
		query = query.replaceAll("(?i)\\bdbPassword\\b", "Password");
		query = query.replaceAll("(?i)\\binstance\\b", "Database Name");
	    query = query.replaceAll("(?i)\\bhost\\b", "HostName");
	    query = query.replaceAll("(?i)\\bport\\b", "Port");
	    
		return query;
	}
	
	/**
	 * The name first goes through AMSecurityUtil.matchColumnNamePattern, then is quoted for the
	 * database: back quotes for mysql, brackets for mssql, double quotes otherwise. userName
	 * therefore becomes `userName` on mysql.
	 */
	public static String wrapCaseSensitiveColumn(String coulumnName,String dbType) {
			coulumnName = AMSecurityUtil.matchColumnNamePattern(coulumnName); //To prevent sql injection
			if(dbType.equalsIgnoreCase("mysql")) {
				coulumnName = "`"+coulumnName+"`";
			}
			else if(dbType.equalsIgnoreCase("mssql")) {
				coulumnName = "["+coulumnName+"]";
			}
			else {
				coulumnName = "\""+coulumnName+"\"";
			}
			return coulumnName;
	}

	/**
	 * Maps a type key to its data collection class, for updateResourceIDsAsPerCredentials. Types
	 * missing here have no class.
	 */
	public HashMap populateClassMap(){
		HashMap populateClassMap = new HashMap();

		populateClassMap.put("MYSQLDB:3306", "com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection");
		populateClassMap.put("SYBASEDB:5000","com.adventnet.appmanager.server.sybase.datacollection.ScheduleSybaseDataCollection"); 
		populateClassMap.put("DB2:50000","com.adventnet.appmanager.server.db2.datacollection.ScheduleDB2DataCollection");
		populateClassMap.put("MSSQLDB:1433","com.adventnet.appmanager.server.mssql.datacollection.ScheduleMsSQLDataCollection");
		populateClassMap.put("ORACLEDB:1521","com.adventnet.appmanager.server.oracle.datacollection.ScheduleOracleDataCollection");
		populateClassMap.put("APACHE:80", "com.adventnet.appmanager.server.framework.datacollection.ScheduleApacheDataCollection");

		populateClassMap.put("JBoss:8080", "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection");
		populateClassMap.put("WEBLOGIC:7001","com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection");
		populateClassMap.put("JDK1.5:1099","com.adventnet.appmanager.server.jdk15.datacollection.ScheduleJDK15DataCollection");
		populateClassMap.put(".Net:9080","com.adventnet.appmanager.server.dotnet.datacollection.ScheduleDotNetDataCollection");

		return populateClassMap;
	}

	/**
	 * Loads a host's monitoring settings under the property names the host form uses. credentialID
	 * -1 means the host keeps inline values; any other ID puts the credential markers in place of
	 * user name and prompt.
	 */
	public Properties getHostProperties(String resoureID,long credentialID) {
		Properties prop = new Properties();
		ResultSet rs=null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select *,HostDetails.username as CLIUserName,"+DBQueryUtil.decode("HostDetails.password")+"as HOST_PASSWORD" +
					", AM_HOSTINFO.username as SNMPUserName,AM_HOSTEVENTLOGSTATUS.status as EventLogStatus,"+
					"AM_HOSTINFO.TIMEOUT AS TIMEOUT,"+DBQueryUtil.decodeToString("AM_HOSTINFO.SNMPCOMMUNITY")+" AS SNMPCOMMUNITYSTRING, "+
					DBQueryUtil.decodeBytes("AM_HOSTINFO.AUTHPASSWORD")+" AS AUTHPASSWORDSTRING, "+DBQueryUtil.decodeBytes("AM_HOSTINFO.PRIVPASSWORD")+" AS PRIVPASSWORDSTRING, AM_HOSTINFO.ISKERBEROS AS KERBEROS_STATUS "+
					" from AM_ManagedObject left join HostDetails on AM_ManagedObject.resourcename=HostDetails.resourcename left join AM_HOSTINFO on AM_HOSTINFO.resourceid=AM_ManagedObject.resourceid "
					+"left join CollectData on CollectData.resourcename=AM_ManagedObject.resourcename"
					+" left join AM_HOSTEVENTLOGSTATUS on AM_HOSTINFO.resourceid=AM_HOSTEVENTLOGSTATUS.RESOURCEID"
					+" where AM_ManagedObject.resourceid=?");
			ps.setLong(1, Long.parseLong(resoureID));
			rs = ps.executeQuery();
			if(rs.next()){
				String displayName  = rs.getString("DISPLAYNAME");
				String hostName = rs.getString("RESOURCENAME");
				String password = rs.getString("HOST_PASSWORD");
				// A host with no host info row gets mode "NoMode", which fills only the common
				// properties.
				String mode = rs.getString("MODE") != null?rs.getString("MODE").trim():"NoMode";
				String type = rs.getString("TYPE");
				int pollInterval = rs.getInt("POLLINTERVAL");
				int telnetSSHPort = rs.getInt("TELNETPORT");
				String timeout = rs.getString("TIMEOUT");
				boolean isAgentMonitoring = rs.getInt("ISAGENT") ==1?true:false;

				prop.setProperty("DisplayName",displayName);
				prop.setProperty("DISPLAYNAME",displayName);
				// Stored in seconds, returned in whole minutes.
				prop.setProperty("pollinterval",""+pollInterval/60);
				prop.setProperty("host",hostName);
				prop.setProperty("os",type);
				prop.setProperty("mode",mode);
				prop.setProperty("MODE",mode);
				prop.setProperty("id",resoureID);
				prop.setProperty("password",password);
				prop.setProperty("server_agent",String.valueOf(isAgentMonitoring));

				if("TELNET".equalsIgnoreCase(mode)){

					if(credentialID != -1 ){
						String cmValue = credentialID+"";
						prop.setProperty("TelnetCredentialDetails","cmTelnet");
						prop.setProperty("cmTelnetValue",cmValue);
					}
					else {

						String cliUserName = rs.getString("CLIUserName"); 
						String commandPrompt = rs.getString("PROMPT");  

						prop.setProperty("TelnetCredentialDetails","nocmTelnet");
						prop.setProperty("username",cliUserName);
						prop.setProperty("prompt",commandPrompt);
					}

					prop.setProperty("snmptelnetport", ""+telnetSSHPort);
					prop.setProperty("TELNETPORT", ""+telnetSSHPort);

					// A null, blank, "null" or "-1" timeout falls back to a per-mode default: 40
					// for telnet and SSH, 300 for WMI, and 5 for SNMP without a credential.
					if(timeout == null || timeout.trim().length() == 0 || timeout.trim().equalsIgnoreCase("null") || timeout.trim().equals("-1")){
						timeout = "40";
					}
					prop.setProperty("timeout",timeout);


				}
				else if("WMI".equalsIgnoreCase(mode)){
					int eventLogStatus = rs.getInt("EventLogStatus");
					boolean kerberosStatusValue = rs.getBoolean("KERBEROS_STATUS");
					String eventLogStatusValue = (eventLogStatus == 1) ? "true" : "false";

					if(credentialID != -1 ){
						prop.setProperty("WMICredentialDetails","cmWMI");
						prop.setProperty("cmWMIValue",credentialID+"");
					}
					else {
						String wmiUserName = rs.getString("CLIUserName");
						prop.setProperty("WMICredentialDetails","nocmWMI");
						prop.setProperty("username",wmiUserName);
					}

					if(timeout == null || timeout.trim().length() == 0 || timeout.trim().equalsIgnoreCase("null") || timeout.trim().equals("-1")){
						timeout = "300";
					}
					prop.setProperty("timeout",timeout);
					prop.setProperty("eventlog_status",eventLogStatusValue);
					prop.setProperty("kerberos_status", kerberosStatusValue+"");
				}
				else if("SSH".equalsIgnoreCase(mode)){
					if(credentialID != -1 ){
						prop.setProperty("SSHCredentialDetails","cmSSH");
						prop.setProperty("cmSSHValue",credentialID+"");
					}
					else {
						String cliUserName = rs.getString("CLIUserName"); 
						String commandPrompt = rs.getString("PROMPT");

						prop.setProperty("SSHCredentialDetails","nocmSSH");
						prop.setProperty("username",cliUserName);
						prop.setProperty("prompt",commandPrompt);

						String pkAuth = rs.getString("SNMPCOMMUNITYSTRING");

						// The "keyBasedAuth" marker written by updateCredentialsForServers shows
						// SSH key authentication. The key text itself is not returned, so
						// description is empty.
						if("keyBasedAuth".equalsIgnoreCase(pkAuth)){
							prop.setProperty("sshPKAuth","Yes");
							prop.setProperty("description","");
						}
					}
					if(timeout == null || timeout.trim().length() == 0 || timeout.trim().equalsIgnoreCase("null") || timeout.trim().equals("-1")){
						timeout = "40";
					}
					prop.setProperty("timeout",timeout);
					prop.setProperty("snmptelnetport", ""+telnetSSHPort);
					prop.setProperty("TELNETPORT", ""+telnetSSHPort);

				}

				else if("SNMP".equalsIgnoreCase(mode)){
					prop.setProperty("snmpPort",""+rs.getInt("SNMPPORT"));

					if(credentialID == -1 ){			//monitor with no credential mgr
						prop.setProperty("SNMPCredentialDetails","nocmSNMP");

						String version = rs.getString("SNMPVERSION");
						// A null SNMPVERSION throws here; the exception is caught and the
						// properties set so far are returned.
						if(!version.equalsIgnoreCase("v3")){ 
							prop.setProperty("snmpVersionValue","v1v2");
							prop.setProperty("snmpCommunityString",rs.getString("SNMPCOMMUNITYSTRING"));
						}else{
							prop.setProperty("snmpVersionValue","v3");
							prop.setProperty("snmpUserName",rs.getString("SNMPUserName"));
							prop.setProperty("snmpContextName",rs.getString("CONTEXTNAME"));

							String snmpSecurityLevel = rs.getString("SECURITYLEVEL");
							prop.setProperty("snmpSecurityLevel",snmpSecurityLevel);
							if("AUTHPRIV".equalsIgnoreCase(snmpSecurityLevel) || "AUTHNOPRIV".equalsIgnoreCase(snmpSecurityLevel)){
								prop.setProperty("snmpAuthProtocol",rs.getString("AUTHPROTOCOL"));
															
								// When DBQueryUtil.isPgsql() is true, the decoded passwords are
								// read as bytes and turned into strings; otherwise they are read
								// as strings.
								if(DBQueryUtil.isPgsql()) {
									if(rs.getBytes("AUTHPASSWORDSTRING") != null) {
										prop.setProperty("snmpAuthPassword",new String(rs.getBytes("AUTHPASSWORDSTRING")));
									}
								}else {
									prop.setProperty("snmpAuthPassword",rs.getString("AUTHPASSWORDSTRING"));
								}
							}
							if("AUTHPRIV".equalsIgnoreCase(snmpSecurityLevel)){
								try{
									prop.setProperty("snmpPrivProtocol", rs.getString("PRIVPROTOCOL"));
								}catch(Exception e){
									e.printStackTrace();
								}
								if(DBQueryUtil.isPgsql()) {
									if(rs.getBytes("PRIVPASSWORDSTRING") != null) {
										prop.setProperty("snmpPrivPassword",new String(rs.getBytes("PRIVPASSWORDSTRING")));
									}
								}else {
									prop.setProperty("snmpPrivPassword",rs.getString("PRIVPASSWORDSTRING"));
								}
							}
						}
						if(timeout == null || timeout.trim().length() == 0 || timeout.trim().equalsIgnoreCase("null") ||  timeout.trim().equals("-1")){
							timeout = "5";
						}
						prop.setProperty("timeout",timeout);
					}
					else{
						prop.setProperty("SNMPCredentialDetails","cmSNMP");
						prop.setProperty("cmSNMPValue",credentialID+"");
						// With a credential, the timeout is stored as read. A null timeout makes
						// setProperty throw, which is caught by the outer handler.
						prop.setProperty("timeout",timeout);
					}
				}

				else if(mode.equalsIgnoreCase("nomode")){
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return prop;
	}
	/**
	 * Returns "" when no row exists or the ID is not numeric.
	 */
	public String getCredentialTypeFromCredentialID(String credentialID) {
		String credentialType = "";
		ResultSet rs =null;
		PreparedStatement preparedStatement=null;
		try {
			preparedStatement = AMConnectionPool.getPreparedStatement("select TYPE from CREDENTIALMANAGER where CREDENTIALID=?");
			preparedStatement.setLong(1, Long.parseLong(credentialID));
			rs = preparedStatement.executeQuery();
			if(rs.next()){
				credentialType =  rs.getString("TYPE");
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStatement);
		}
		return credentialType;
	}	
	public Properties getDetailsForACredential(String credentialID) {
		ResultSet rs=null;
		Properties prop = new Properties();
		// Parsed before the try, so a non-numeric ID throws NumberFormatException. A missing row
		// gives an empty name and type and isFromOPM false.
		long credID = Long.parseLong(credentialID);
		String credentialName = "";
		String credentialType ="";
		boolean isFromOPM = false;
		try{
			String query = "select * from CREDENTIALMANAGER where credentialid="+credID;
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				credentialName = rs.getString("name");
				credentialType = rs.getString("type");
				isFromOPM = rs.getBoolean("ISFROMOPM");
			}
			prop.setProperty("credentialName",credentialName);
			prop.setProperty("credentialType",credentialType);
			prop.setProperty("isFromOPM",String.valueOf(isFromOPM));
			prop.setProperty("credentialTypeToDisplay",FormatUtil.getString(credentialType));
		}catch(Exception ex){ex.printStackTrace();}finally{AMConnectionPool.closeStatement(rs);}
		return prop;
	}

    /**
     * Generate the SNMP properties for the given credential ID
     *
     * @param request
     * @param credIDValue
     * @return Properties
     */
    public Properties getSnmpProps(HttpServletRequest request, String credIDValue) {
        // Builds the SNMP properties that updateCredentialsForServers and SNMP data collection
        // read, from a credential's stored values.
        String credID = "";
        Properties snmpProperties = new Properties();
        // A null credIDValue takes the ID from the cmSNMPValue parameter, so the request must then
        // be non-null.
        credID = credIDValue == null ? request.getParameter("cmSNMPValue") : credIDValue;
        long credentialID = new Long(credID);
        Properties credentialSelectedProperties = rowNameVsValue(credentialID);
        // Port 161 is used when there is no request or the parameter is blank.
        String snmpPort = request != null ? request.getParameter("snmpPort") : "161";
        snmpProperties.putAll(credentialSelectedProperties);
        snmpProperties.setProperty("SNMPPORT", ((snmpPort != null) && (!snmpPort.equals(""))) ? snmpPort : "161");
        // The version is inferred from which rows the credential has: a community string means
        // V1V2, a security level means V3, and neither leaves SNMPVERSION unset.
        if (credentialSelectedProperties.getProperty("snmpCommunityString") != null) {
            snmpProperties.setProperty("SNMPVERSION", "V1V2");
            snmpProperties.setProperty("SNMPCOMMUNITY", credentialSelectedProperties.getProperty("snmpCommunityString"));
        }
        else if (credentialSelectedProperties.getProperty("snmpSecurityLevel") != null) {
            snmpProperties.setProperty("SNMPVERSION", "V3");
            String snmpSecurityLevel = credentialSelectedProperties.getProperty("snmpSecurityLevel");
            snmpProperties.setProperty("securityLevel", snmpSecurityLevel);
            String snmpUserName = credentialSelectedProperties.getProperty("snmpUserName");
            String snmpContextName = credentialSelectedProperties.getProperty("snmpContextName");

            snmpProperties.setProperty("SNMPUserName", snmpUserName);
            snmpProperties.setProperty("contextName", snmpContextName);

            if (snmpSecurityLevel.equalsIgnoreCase("AUTHNOPRIV") || snmpSecurityLevel.equalsIgnoreCase("AUTHPRIV")) {
                String authProto = credentialSelectedProperties.getProperty("snmpAuthProtocol");
                // Protocols default to MD5 and DES when unset. "AES" and "AES_128" in any case
                // become "AES_128"; other values pass through unchanged.
                String authProtocol = "MD5";
                if (authProto != null) {
                    authProtocol = authProto;
                }
                snmpProperties.setProperty("authProtocol", authProtocol);
                String authPwd = credentialSelectedProperties.getProperty("snmpAuthPassword");
                snmpProperties.setProperty("authPassword", authPwd);
            }
            if (snmpSecurityLevel.equalsIgnoreCase("AUTHPRIV")) {
                String privPwd = (credentialSelectedProperties.getProperty("snmpPrivPassword"));
                snmpProperties.setProperty("privPassword", privPwd);

                String privProtocolFromForm = (credentialSelectedProperties.getProperty("snmpPrivProtocol"));
                String privProtocol = "DES";
                if (privProtocolFromForm != null) {
                    if (privProtocolFromForm.equalsIgnoreCase("AES") || privProtocolFromForm.equalsIgnoreCase("AES_128")) {
                        privProtocol = "AES_128";
                    } else {
                        privProtocol = privProtocolFromForm;
                    }
                }
                snmpProperties.setProperty("privProtocol", privProtocol);
            }
        }
        return snmpProperties;
    }

    /**
     * Given a resourceID this will return the credentialID for the resource
     *
     * @param resourceID
     * @return
     */
    public long getCredentialIDForResourceID(String resourceID) {
        // Returns the last mapped credential ID, or -1 when the resource has none or the ID is not
        // numeric.
        long credentialID = -1;
        ResultSet rs = null;
        try {
            long resourceIDInLong = new Long(resourceID).longValue();
            String queryToExecute = "select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where RESOURCEID=" + resourceIDInLong;
            rs = AMConnectionPool.executeQueryStmt(queryToExecute);
            while (rs.next()) {
                credentialID = rs.getLong("CREDENTIALID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return credentialID;
    }

    /**
     * Decrypts the source key file and writes it encrypted to destFile under the SSH key folder;
     * returns true on success.
     */
    public boolean copyFile(String srcFile, String destFile) {
        try {
            String fileContent = FileEncryptUtil.decryptFile(srcFile);
            FileEncryptUtil.encryptFile(fileContent, destFile, sshkey_folder);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public JSONArray getJSONArrayToAdd(HttpServletRequest request, String credType) {
        // Password values in the request are taken as already encrypted.
        return this.getJSONArrayToAdd(request, credType, true);
    }

    public JSONArray getJSONArrayToAdd(HttpServletRequest request, String credType, boolean isPasswordEncrypted) {
        return this.getJSONArrayToAdd(request, credType, isPasswordEncrypted, null);
    }

    /**
     * The edit case is read from the request: checkModifiyPassword "true" keeps stored passwords
     * not listed in modifiedPassRow. A blank or missing credentialID means -1.
     */
    public JSONArray getJSONArrayToAdd(HttpServletRequest request, String credType, boolean isPasswordEncrypted, String credName) {
        boolean checkModifyPasswordFromReq = "true".equals(request.getParameter("checkModifiyPassword"));
        String credIdParam = request.getParameter("credentialID");
        long credIdArg = (credIdParam != null && !credIdParam.trim().isEmpty()) ? Long.parseLong(credIdParam.trim()) : -1;
		return getJSONArrayToAdd(request, credType, isPasswordEncrypted, credName, credIdArg, checkModifyPasswordFromReq, request.getParameter("modifiedPassRow"));
	}
	/**
	 * Fills the type's row template with request values and returns it for storing in
	 * CREDENTIALDETAILS. The returned array is the shared template (see
	 * credentialsInJSONArrayByTypeInMap). Errors are logged and rethrown as RuntimeException.
	 */
	public JSONArray getJSONArrayToAdd(HttpServletRequest request, String credType, boolean isPasswordEncrypted, String credName, long credentialIDArg, Boolean checkModifyPassword, String modifiedPassRow) {

		JSONArray jsonArrayForType = new JSONArray();
		Boolean isFromOPM = isFromOPM(request);

		// Only requests marked as from OPM decrypt fields.
		Set<String> encryptedFields = isFromOPM ? CREDENTIAL_TYPE_TO_ENCRYPTED_FIELDS_MAP.get(credType) : null;
		try {
			jsonArrayForType = getCredentialAsJSONArrayByType(credType);
			ArrayList<String> toHideList = new ArrayList<String>();
			ArrayList<String> toShowList = new ArrayList<String>();
			Properties credProps = new Properties();
			ArrayList<String> modifiedPasswordArr = new ArrayList<>();
			String credentialID = String.valueOf(credentialIDArg);
			// A null flag means edit mode whenever a credential ID is given.
			boolean checkModifiyPassword = checkModifyPassword != null ? checkModifyPassword : credentialIDArg > -1;
			if (checkModifiyPassword && credentialIDArg > -1) {
				// Stored values, with passwords decrypted, used to keep unchanged passwords.
				credProps = rowNameVsValue(credentialIDArg);
				String modifiedRows = modifiedPassRow == null ? "" : modifiedPassRow;
				// Names of the password rows the user changed. For example, with "password"
				// listed, a type with password and passphrase rows takes the new password and
				// keeps the stored passphrase.
				modifiedPasswordArr = new ArrayList<>(Arrays.asList(modifiedRows.split(",")));
			}
			for (int i = 0; i < jsonArrayForType.length(); i++) {

				JSONObject jsonObject = jsonArrayForType.getJSONObject(i);
				// A key row stores the ID returned by insertOrUpdateSSHKey instead of the key
				// text; a new credential passes -1.
				if (jsonObject.has("sshKeyID")) {
					long sshKeyID = insertOrUpdateSSHKey(request, Long.parseLong(credentialID), isFromOPM);
					jsonObject.put("sshKeyID", sshKeyID);
				} else {
					String rowType = jsonObject.getString("rowType");
					boolean encryptPassword = false;
					if ("text".equalsIgnoreCase(rowType) || "password".equalsIgnoreCase(rowType) || "textarea".equalsIgnoreCase(rowType)) {

						String rowName = jsonObject.getString("rowName");
						// Visibility is decided by checkbox rows handled earlier in the array, so
						// a checkbox affects only rows that come after it.
						if (toHideList.contains(rowName)) {
							jsonObject.put("display", "display:none");
						}
						if (toShowList.contains(rowName)) {
							jsonObject.put("display", "display:table-row");
						}

						String valueToShowFromRequest = "";

						// Kept passwords come decrypted from credProps and are encrypted again
						// below.
						if ("password".equalsIgnoreCase(rowType) && checkModifiyPassword && !modifiedPasswordArr.contains(rowName)) {
							valueToShowFromRequest = credProps.getProperty(rowName);
							encryptPassword = true;
						} else {
							valueToShowFromRequest = request.getParameter(rowName);
							if (valueToShowFromRequest != null && !valueToShowFromRequest.isBlank() && encryptedFields != null && encryptedFields.contains(rowName)) {
								valueToShowFromRequest = decryptValuesfromOPM(valueToShowFromRequest);
							}
						}
						if (valueToShowFromRequest != null) {
							// Undoes HTML entity escaping of double quotes, single quotes, back
							// quotes and angle brackets.
							valueToShowFromRequest = valueToShowFromRequest.replace("&quot;", "\"").replace("&#39;", "'").replace("&#96;", "`").replace("&lt;", "<").replace("&gt;", ">");
						}
						// Passwords are encrypted when the caller says they arrive in plain text,
						// or when a stored one is kept; empty values become "".
						if ("password".equalsIgnoreCase(rowType) && (!isPasswordEncrypted || encryptPassword)) {
                            if (valueToShowFromRequest != null && !valueToShowFromRequest.isEmpty()) {
                                valueToShowFromRequest = encryptString(valueToShowFromRequest);
                            } else {
                                valueToShowFromRequest = "";
                            }
                        }
						// Textarea values are not stored in the row.
						if ("textarea".equalsIgnoreCase(rowType)) {
							valueToShowFromRequest = "";
						}

						valueToShowFromRequest = valueToShowFromRequest != null ? valueToShowFromRequest.trim() : "";
						String hiddenValue = request.getParameter("hidden_" + rowName);
						// A hidden_<rowName> parameter of "decoded" has its value unescaped and
						// encrypted. Otherwise any remaining HTML entities are decoded with
						// Translate.decode.
						if (hiddenValue != null && hiddenValue.equalsIgnoreCase("decoded")) {
							if (valueToShowFromRequest != null) {
								valueToShowFromRequest = valueToShowFromRequest.replace("&quot;", "\"").replace("&#39;", "'").replace("&#96;", "`").replace("&lt;", "<").replace("&gt;", ">");
							}
                            valueToShowFromRequest = encryptString(valueToShowFromRequest);
						} else {
							valueToShowFromRequest = Translate.decode(valueToShowFromRequest);
						}
						// Rows hidden by an unchecked checkbox store an empty value.
						if (toHideList.contains(rowName)) {
							valueToShowFromRequest = "";
						}
						jsonObject.put("valueToShow", valueToShowFromRequest);
					}
					if ("radio".equalsIgnoreCase(rowType)) {

						String rowName = jsonObject.getString("rowName");
						String valueToShowFromRequest = request.getParameter(rowName);
						valueToShowFromRequest = valueToShowFromRequest != null ? valueToShowFromRequest : "";
						jsonObject.put("radioSelected", valueToShowFromRequest);
					}
					if ("dropdown".equalsIgnoreCase(rowType)) {

						String rowName = jsonObject.getString("rowName");
						String valueToShowFromRequest = request.getParameter(rowName);
						valueToShowFromRequest = valueToShowFromRequest != null ? valueToShowFromRequest : "";
						jsonObject.put("dropDownSelected", valueToShowFromRequest);
					}
					if ("checkbox".equalsIgnoreCase(rowType)) {

						String rowName = jsonObject.getString("rowName");
						String valueToShowFromRequest = request.getParameter(rowName);
						// Only "on" counts as checked for the sshPKAuth checkbox. For other
						// checkboxes any value except "off" counts, and a missing parameter leaves
						// the box unchecked.
						if (valueToShowFromRequest != null) {
							try {
								String checkBoxName = jsonObject.getString("checkBoxName");
								if (checkBoxName != null && checkBoxName.equalsIgnoreCase("sshPKAuth")) {
									valueToShowFromRequest = valueToShowFromRequest.equalsIgnoreCase("on") ? "checked" : "";
								} else {
									valueToShowFromRequest = valueToShowFromRequest != null && !"off".equals(valueToShowFromRequest) ? "checked" : "";
								}
							} catch (Exception ex) {
								valueToShowFromRequest = valueToShowFromRequest != null && !"off".equals(valueToShowFromRequest) ? "checked" : "";
								AMLog.debug("Exception while fetching checkBoxName from jsonObject " + ex);
							}
						} else {
							valueToShowFromRequest = "";
						}
						jsonObject.put("checked", valueToShowFromRequest);
						String argsToShow = jsonObject.getString("argsToShow");
						jsonObject.getString("argsToHide");
						// The rows named in argsToShow are shown when the box is checked and
						// hidden otherwise.
						if (!argsToShow.equalsIgnoreCase("")) {
							String[] toShowStrings = argsToShow.split(",");
							if (!valueToShowFromRequest.equalsIgnoreCase("checked")) {
								for (int k = 0; k < toShowStrings.length; k++) {
									toHideList.add(toShowStrings[k].trim());
								}

							} else {
								for (int k = 0; k < toShowStrings.length; k++) {
									toShowList.add(toShowStrings[k].trim());
								}
							}

						}
					}
				}
			}
			return jsonArrayForType;
		} catch (Exception ex) {

			AMLog.debug("CredentialManagerUtil :: getJSONArrayToAdd() :: Exception while preparing credential payload for type '" + credType + "': " + ex.getMessage());
			throw new RuntimeException(ex);
        }
    }

	/**
	 * Decrypts with the plugin auth token key. A missing key or a null result throws, and any
	 * failure is rethrown with its cause attached.
	 */
	private String decryptValuesfromOPM(String encryptedValue) throws Exception {
		String earKey = PluginUtil.getEARKeyForAuthToken();
		if (earKey == null) {
			AMLog.debug("CredentialManagerUtil :: decryptValuesfromOPM() :: EARKey is null. PLUGIN_AUTHTOKEN_EARKEY may be missing or unreadable in DBPOLL.");
			throw new Exception("EARKey for OPM credential decryption is not available. PLUGIN_AUTHTOKEN_EARKEY may be missing or unreadable in DBPOLL.");
		}
		try {
			String decryptedValue = AMEncryption.decrypt_AES_CBC_withKey(earKey.getBytes(), encryptedValue);
			if (decryptedValue == null) {
				AMLog.debug("CredentialManagerUtil :: decryptValuesfromOPM() :: AES_CBC decryption returned null. Encrypted value may be corrupt or key mismatch.");
				throw new Exception("OPM credential decryption returned null value");
			}
			return decryptedValue;
		} catch (Exception e) {
			AMLog.debug("CredentialManagerUtil :: decryptValuesfromOPM() :: Exception during decryption: " + e.getMessage());
			throw new Exception("Error while decrypting OPM credential value: " + e.getMessage(), e);
		}
	}

    /**
     * The key text comes from the description parameter; from OPM it is decrypted and then
     * URL-decoded as UTF-8. Returns the key ID, or 0 when nothing was stored or an error occurred.
     */
    private static long insertOrUpdateSSHKey(HttpServletRequest request, long credentialID, Boolean isFromOPM) {
        try {
            String privateKey = request.getParameter("description");
            if (isFromOPM) {
                privateKey = getInstance().decryptValuesfromOPM(privateKey);
                privateKey = URLDecoder.decode(privateKey, StandardCharsets.UTF_8);
            }
            // A key shorter than two characters removes the credential's stored key.
            if (privateKey != null && privateKey.length() > 1) {
                privateKey = privateKey.replace("&quot;", "\"").replace("&#39;", "'").replace("&#96;", "`").replace("&lt;", "<").replace("&gt;", ">");
                long sshKeyId = 0;
                boolean exists = AMConnectionPool.executeQueryStmt("SELECT CREDENTIALID FROM CREDENTIALMANAGER WHERE CREDENTIALID=" + credentialID).next();
                // An existing credential reuses its key ID, creating one if it has none, then
                // overwrites the key; otherwise a new key is inserted.
                if (credentialID != -1L && exists) {
                    sshKeyId = SSHKeyHandlerUtil.getSSHKeyIdFromCredentialManager(credentialID);
                    if (sshKeyId == 0) {
                        sshKeyId = SSHKeyHandlerUtil.insertSSHKeyAndReturnSSHKeyId(privateKey);
                    }
                    SSHKeyHandlerUtil.updateSSHKey(sshKeyId, privateKey);
                    return sshKeyId;
                } else {
                    sshKeyId = SSHKeyHandlerUtil.insertSSHKeyAndReturnSSHKeyId(privateKey);
                    return sshKeyId;
                }
            } else {
                SSHKeyHandlerUtil.deleteSSHkeyForCredentialManager(credentialID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean addCredentialTasktoSync(HashMap parameters, String task) {
        return addCredentialTasktoSync(parameters, task, "all");
    }

    /**
     * Queues a credential add, update or delete for the managed servers. Always returns true;
     * errors are printed.
     */
    public static boolean addCredentialTasktoSync(HashMap parameters, String task, String serverIDS) {
        String apiurl = "";
        int taskInt = 0;
        String method = "POST";
        CredentialManagerUtil cmUtil = new CredentialManagerUtil();
        try {
            String credId = String.valueOf(parameters.get("credentialID"));
            Properties prop = getInstance().getDetailsForACredential(credId);
            // Credentials from OPM are not synced.
            if (Boolean.parseBoolean(prop.getProperty("isFromOPM", "false"))) {
                AMLog.debug("Skipping sync to managed servers for OPM credential: " + credId);
                prop.remove("isFromOPM");
                return true;
            }
            // The three tasks share one URL and differ only by task number 1, 2 or 3; delete also
            // adds TO_DELETE. Any other task leaves the URL empty and the task number 0.
            if (task.equalsIgnoreCase("add")) {
                taskInt = 1;
                apiurl = "/AppManager/xml/credential";
            } else if (task.equalsIgnoreCase("update")) {
                taskInt = 2;
                apiurl = "/AppManager/xml/credential";
            } else if (task.equalsIgnoreCase("delete")) {
                taskInt = 3;
                apiurl = "/AppManager/xml/credential";
                parameters.put("TO_DELETE", "true");
            }
            // Renamed to "type" for the receiving call.
            if (parameters.containsKey("credentialType")) {
                parameters.put("type", (String) parameters.get("credentialType"));
                parameters.remove("credentialType");
            }
            String credentialName = prop.getProperty("credentialName").trim();
            parameters.put("credentialName", credentialName);
            parameters.put("apicallfrom", "admin");
            Long credentialID = new Long(parameters.get("credentialID").toString()).longValue();
            // Adds the stored values in sync form, so passwords stay encrypted and are named in
            // encryptedRows.
            parameters.putAll(cmUtil.rowNameVsValue(credentialID, true));
            // With key authentication, the key from the privateKey parameter is encrypted into
            // description and added to encryptedRows, so "password" becomes
            // "password,description".
            if ("SSH".equals(parameters.get("type")) && "on".equals(parameters.get("sshPKAuth"))) {
                parameters.put("description", encryptString(String.valueOf(parameters.get("privateKey"))));
                parameters.put("encryptedRows", parameters.getOrDefault("encryptedRows","") + ",description");
            }
            parameters.remove("privateKey");
            parameters.remove("credentialDetails");
            MASSyncUtil.addTasktoSync(parameters, apiurl, serverIDS, method, 2, taskInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Quotes a value for SQL text and doubles single quotes, so it's becomes 'it''s'; null becomes
     * the unquoted NULL.
     */
    private static String toSqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + StrUtil.findReplace(value, "'", "''") + "'";
    }

    /**
     * Only int-range numbers pass; null or "3000000000" give false.
     */
    private boolean isNumber(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException ne) {
            return false;
        }
    }

    /**
     * Writes the credential into the script host row used by a file, directory or script monitor.
     * Returns that host's name, or "" when none is mapped.
     */
    private String updateScriptHostDetailsAndGetHostname(Properties p, int resourceID, String credType) {
        String username = p.getProperty("username");
        String password = p.getProperty("password");
        String prompt = p.getProperty("prompt");
        // A missing prompt defaults to "$".
        if (prompt == null) {
            prompt = "$";
        }
        String hostname = "";
        PreparedStatement ps = null;
        try {
            ResultSet rs = null;
            String hostid = "-1";
            try {
                rs = AMConnectionPool.executeQueryStmt("SELECT sm.HOSTID,sd.HOSTNAME FROM AM_SCRIPTHOSTDETAILS sd, AM_SCRIPTHOST_MAPPER sm WHERE sd.ID=sm.HOSTID and sm.SCRIPTID=" + resourceID);
                if (rs.next()) {
                    hostid = rs.getString("HOSTID");
                    hostname = rs.getString("HOSTNAME");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            password = StrUtil.findReplace(password, "'", "''");
            String updateQuery = "";
            // Key authentication sets mode SSH_KEY. A password SSH credential sets SSH and clears
            // the key link with SSHKEYID 0. Other types keep the mode.
            if (p.getProperty("sshPKAuth", "false").equalsIgnoreCase("true")) {
                ps = AMConnectionPool.getPreparedStatement("update AM_SCRIPTHOSTDETAILS set USERNAME=?,PASSWORD=" + DBQueryUtil.encode("?") + ",PROMPT=?, MODE='SSH_KEY' where ID=?");
                updateQuery = "update AM_SCRIPTHOSTDETAILS set USERNAME=" + toSqlLiteral(username) + ",PROMPT=" + toSqlLiteral(Translate.decode(prompt)) + ", MODE='SSH_KEY' where ID=" + Integer.parseInt(hostid);
            } else if ("SSH".equalsIgnoreCase(credType)) {
                ps = AMConnectionPool.getPreparedStatement("update AM_SCRIPTHOSTDETAILS set USERNAME=?,PASSWORD=" + DBQueryUtil.encode("?") + ",PROMPT=?, MODE='SSH', SSHKEYID=0 where ID=?");
                updateQuery = "update AM_SCRIPTHOSTDETAILS set USERNAME=" + toSqlLiteral(username) + ",PROMPT=" + toSqlLiteral(Translate.decode(prompt)) + ", MODE='SSH', SSHKEYID=0 where ID=" + Integer.parseInt(hostid);
            } else {
                ps = AMConnectionPool.getPreparedStatement("update AM_SCRIPTHOSTDETAILS set USERNAME=?,PASSWORD=" + DBQueryUtil.encode("?") + ",PROMPT=? where ID=?");
                updateQuery = "update AM_SCRIPTHOSTDETAILS set USERNAME=" + toSqlLiteral(username) + ",PROMPT=" + toSqlLiteral(Translate.decode(prompt)) + " where ID=" + Integer.parseInt(hostid);
            }
            ps.setString(1, username);
            ps.setString(2, password);
            ps.setString(3, Translate.decode(prompt));
            ps.setInt(4, Integer.parseInt(hostid));
            AMConnectionPool.executeUpdateStmt(ps);
            // The copy written to the update file leaves the password out.
            EnterpriseUtil.addUpdateQueryToFile(updateQuery);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return hostname;
    }

	
	/**
	 * For the file, directory and script monitors in the list that are mapped to this credential,
	 * maps resource ID strings to their types. The list's toString is stripped of brackets to form
	 * the IN list.
	 */
	private HashMap getFileDirAndScriptMonListUsingCMs(ArrayList resourceIDList, long credentialID) 
	{
	    HashMap fdList = new HashMap();
	    ResultSet set = null;
	    try
	    {
	        String resIdsList = resourceIDList.toString().replace("[","").replace("]","");
	        String query1 = "select cm.RESOURCEID,mo.type from AM_ManagedObject mo ,CREDENTIALTORESOURCEMAPPING cm "+
	                " where cm.RESOURCEID=mo.RESOURCEID and mo.TYPE IN ('directory','file','Script Monitor') and mo.RESOURCEID IN ("+resIdsList+") and cm.CREDENTIALID ="+credentialID;
	        set =  AMConnectionPool.executeQueryStmt(query1);
	        while(set.next())
	        {
	            fdList.put(set.getString("RESOURCEID"),set.getString("TYPE"));
	        }
	        
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	    	if (set != null) {
	    		AMConnectionPool.closeStatement(set);
	    	}
	    }
	    return fdList;
	}
	
	/**
	 * Clears a resource's stored database name when it equals, ignoring case, the instance value
	 * of its mapped credential. Resources without a mapping are untouched.
	 */
	public void checkAndUpdateInstanceNameForMSSQLMonitor(String resourceIDString )
    {
		int resourceID = Integer.parseInt(resourceIDString);
		ResultSet rs1 = null;
		ResultSet rs2 = null;
	
		try{
			rs1 = AMConnectionPool.executeQueryStmt("select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where RESOURCEID="+resourceID);
			if(rs1.next())
			{
				Properties credProps = new Properties();
				String credId = "-1";
				credId = rs1.getString("CREDENTIALID");
			    credProps = rowNameVsValue(new Long(credId));
				String instancename = credProps.getProperty("instance");
				rs2 = AMConnectionPool.executeQueryStmt("select DATABASENAME from AM_RESOURCECONFIG where RESOURCEID ="+resourceID);
				if(rs2.next())
				{
					if(instancename.equalsIgnoreCase(rs2.getString("DATABASENAME"))){
						AMConnectionPool.executeUpdateStmt("update AM_RESOURCECONFIG set DATABASENAME='' where RESOURCEID ="+resourceID);
						AMLog.debug("checkAndUpdateInstanceNameForMSSQLMonitor :: updated DATABASENAME of AMResourceConfig to '' for resourceId="+resourceID);
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs1);
			AMConnectionPool.closeResultSet(rs2);	
		}

    }
	/**
	 * Groups credentials of the given types into three name-to-ID maps; every type other than ssh
	 * and telnet goes to "cmWMI". Names are map keys, so the last of two same-named credentials
	 * wins. An empty group gets a "No Credentials" entry with ID "-1".
	 */
	public Map<String, Map<String, String>> getCredentialDetailForTypes(List<String> types)
	{
		Map<String, Map<String, String>> crdentialDetailsMap = new HashMap<>();
		crdentialDetailsMap.put("cmSSH", new HashMap<>());
		crdentialDetailsMap.put("cmTelnet", new HashMap<>());
		crdentialDetailsMap.put("cmWMI", new HashMap<>());
		StringBuilder typeAsString =  new StringBuilder();
		for(int i=0; i<types.size() ; i++) 
		{
			// One placeholder per type, so three types give "?,?,?".
			typeAsString.append("?");
			
			if(i != types.size()-1)
			{
				typeAsString.append(",");
			}
			
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			StringBuilder query =  new StringBuilder();
			query.append("select NAME,CREDENTIALID,TYPE from CREDENTIALMANAGER where TYPE in (").append(typeAsString.toString()).append(")");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for(int i=0; i<types.size() ; i++)
			{
				ps.setString(i + 1, types.get(i));
			}
			rs = ps.executeQuery();
			while(rs.next())
			{
				String credType = rs.getString("TYPE");
				
				if("ssh".equalsIgnoreCase(credType))
				{
				    crdentialDetailsMap.get("cmSSH").put(rs.getString("NAME"),rs.getString("CREDENTIALID") );
				}
				else if("telnet".equalsIgnoreCase(credType))
				{
				    crdentialDetailsMap.get("cmTelnet").put(rs.getString("NAME"),rs.getString("CREDENTIALID") );
				}
				else 
				{
				    crdentialDetailsMap.get("cmWMI").put(rs.getString("NAME"),rs.getString("CREDENTIALID") );
				}
			}
			
			if(crdentialDetailsMap.get("cmSSH").isEmpty())
			{
			    crdentialDetailsMap.get("cmSSH").put("No Credentials", "-1");
			}
			
            if(crdentialDetailsMap.get("cmTelnet").isEmpty())
            {
                crdentialDetailsMap.get("cmTelnet").put("No Credentials", "-1");
            }
            
            if(crdentialDetailsMap.get("cmWMI").isEmpty())
            {
                crdentialDetailsMap.get("cmWMI").put("No Credentials", "-1");
            }
			
		}
		
		catch(Exception ex)
		{
		    ex.printStackTrace();
		}
        finally
        {
        	AMConnectionPool.closeResultSet(rs);
        	AMConnectionPool.closePreparedStatement(ps);
        }
		
		return crdentialDetailsMap;
	}
	
	/**
	 * Updates the URL monitor's table with the new credential values of the Credential manager.
	 * @param credID - CredentialID of the credential manager that is being updated
	 * @param resourceIDList -  ArrayList of resourceIDs, where the credentials values should be re-configured
	 */
	public void UpdateCredsForUrlMonitor (long credID, ArrayList resourceIDList)
	{
		// Writes the credential's username and password into each listed URL monitor. Resources of
		// other types are logged and skipped, and nothing is written on the admin server.
		try
		{
			if (!resourceIDList.isEmpty())
			{
				for (int i = 0; i < resourceIDList.size(); i++)
				{
				    long resID = -1;
					try
					{
						resID = Long.parseLong(resourceIDList.get(i).toString());
					}
					catch(Exception e)
					{
						AMLog.debug("UpdateCredsForUrlMonitor | Invalid monitor ID "+ resID+ " received for credential ID: "+ credID);
						continue;
					}
					
					String monitorType = DBUtil.getResourceType(String.valueOf(resID));
					if (resID > -1 &&  ("UrlMonitor".equalsIgnoreCase(monitorType) || "UrlEle".equalsIgnoreCase(monitorType)) ){
						
						if (!EnterpriseUtil.isAdminServer()) 
    					{
							// Read again for each resource.
							java.util.Properties cmList = rowNameVsValue(credID);
						    String username = cmList.getProperty("username");
						    String password = cmList.getProperty("password");
				
						    	
						    // Both username and password must exist.
						    if(username !=null && password != null)
						    {
						    	PreparedStatement stmt = null;
				    			
						    	AMLog.debug("UpdateCredsForUrlMonitor | Updating credentials for monitor : "+resID);

						    	try
						    	{
						    		String updateQuery = "UPDATE AM_URL SET USERID=?,PASSWORD="+ DBQueryUtil.encode("?")+" ,CMVALUE=?, CREDENTIALDETAILS='cm' WHERE URLID=?";
						    		stmt = AMConnectionPool.getPreparedStatement(updateQuery);
						    		stmt.setString(1, username);
						    	    stmt.setString(2, password);
						    	    stmt.setLong(3, credID);
						    	    stmt.setLong(4, resID);
						    	    stmt.executeUpdate();
						    	}
						    	catch(Exception e)
						    	{
						    		AMLog.debug("UpdateCredsForUrlMonitor | Error while updating credential values URL monitor: "+ resID +". Error: " +e.getMessage());
						    		e.printStackTrace();
						    	}
						    	finally
						    	{
						    		AMConnectionPool.closePreparedStatement(stmt);
						    	}
						    	
						    }
						    else
						    {
						    	AMLog.debug("UpdateCredsForUrlMonitor | Invalid credentials present in Credential ID: "+ credID + " Associated to monitor: " +resID);
						    }
    					}
					}
					else
					{
						AMLog.debug("UpdateCredsForUrlMonitor | Invalid monitor ID "+ resID+ " received for credential ID: "+ credID);
					}
				}
			}
			else
			{
				AMLog.debug("UpdateCredsForUrlMonitor | No Monitors associated with Credential ID: "+ credID + "Exisitng method.");
			}		
			
			}catch(Exception e){
				AMLog.debug("UpdateCredsForUrlMonitor | Exception occured while updating creds for a monitor. Error="+e.getMessage());
				e.printStackTrace();
			}
		}

	
	/**
	 * Removes the credential association from the available monitors.
	 * @param credID - CredentialID of the credential manager that has been removed
	 * @param resIDs -  List of resourceIDs of URL monitors for which credentialID should be removed and credentialID details should be set to "nocm"
	 */
	public void removeCredFromUrlMon(long credID, List resIDs)
	{
        // With a list, detaches the listed URL monitors. Without one, detaches every URL monitor
        // whose CMVALUE is this credential.
        StringBuilder updateQuery = new StringBuilder();
		
		if (resIDs != null && !resIDs.isEmpty())
		{
			updateQuery.append("UPDATE AM_URL SET CMVALUE=-1, CREDENTIALDETAILS='nocm' WHERE URLID IN (");
			if (resIDs.size() > 0)
			{
				for (int i = 0; i < resIDs.size(); i++)
				{
					long monID = -1;
					try
					{
						monID = Long.parseLong(resIDs.get(i).toString());
						// Zero, negative or non-numeric IDs are skipped, so [12, "x", 0, 15] gives
						// "IN (12,15)".
						if(monID <= 0){
							AMLog.debug("removeCredFromUrlMon | Invalid resource ID : " + resIDs.get(i));
							continue;
						}
						updateQuery.append(monID).append(',');
					}
					catch(Exception e)
					{
						AMLog.debug("removeCredFromUrlMon | Invalid resource ID : " + resIDs.get(i) + " Exception = " + e.getMessage());
						e.printStackTrace();
						continue;	
					}
				}
				updateQuery.deleteCharAt(updateQuery.lastIndexOf(","));
				updateQuery.append(')');		
			}
		}
		else
		{
		    AMLog.debug("removeCredFromUrlMon | List of resourceIDs to remove credential from is empty. Hence removing all associated monitor to the credential ID: "+ credID);
			updateQuery.append("UPDATE AM_URL SET CMVALUE=-1, CREDENTIALDETAILS='nocm' WHERE CMVALUE=").append(credID);
		}
		     
		try
		{
			AMConnectionPool.executeUpdateStmt(updateQuery.toString());
		}
		catch(Exception e)
		{
			AMLog.debug("removeCredFromUrlMon | Error while deleting credential values of CredID " + credID + " from URL monitor. Error: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
    /**
     * Rewrites every password row from the Coding base form to AES encryption and writes all
     * credentials in one batch.
     */
    public static void updateCredentialManagerPasswordEncoding() {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT CREDENTIALID,CREDENTIALVALUES FROM CREDENTIALDETAILS");
            ps = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS SET CREDENTIALVALUES=? WHERE CREDENTIALID=?");
            while (rs.next()) {
                int credentialId = rs.getInt("CREDENTIALID");
                JSONArray credValues = new JSONArray(rs.getString("CREDENTIALVALUES"));
                // A failing row stops conversion for that credential, but its array, possibly only
                // partly converted, is still written.
                updatePasswordRowType(credentialId, credValues);
                ps.setString(1, credValues.toString());
                ps.setInt(2, credentialId);
                ps.addBatch();
            }
            ps.executeBatch();
            AMLog.debug("Credential Manager password encryption updated.");
        } catch (Exception e) {
            AMLog.debug("Credential Manager password encryption failed.");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Decodes with Coding.convertFromBase, then encrypts; empty values stay as they are.
     */
    private static void updatePasswordRowType(int credentialId, JSONArray credValues) {
        try {
            for (int i = 0; i < credValues.length(); i++) {
                JSONObject row = credValues.getJSONObject(i);
                String rowType = row.getString("rowType");
                if ("password".equals(rowType)) {
                    String value = row.getString("valueToShow");
                    if (value != null && !"".equals(value)) {
                        value = Coding.convertFromBase(value);
                        value = encryptString(value);
                        row.put("valueToShow", value);
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("Error in updating password encoding for Credential: " + credentialId);
            e.printStackTrace();
        }
    }
	
    /**
     * Encrypts under the "credentials" key name. rowNameVsValue decrypts only values of 32 or more
     * characters.
     */
    public static String encryptString(String plaintext) throws Exception {
    	return AMEncryption.encrypt_AES_CBC("credentials", plaintext);
    }

    public static String decryptString(String ciphertext) throws Exception {
    	return AMEncryption.decrypt_AES_CBC("credentials", ciphertext);
    }
    
    /**
     * Updates the virtualization argument table for all resources, then, on non-admin servers, the
     * child server monitors of each resource.
     */
    private void UpdateCredsForOVM_MG(Properties credProps, ArrayList resourceIDList, long credentialID, String credType) {
    	//For OVM we will be storing password in AM_ARGS table.
    	PreparedStatement ps= null;
    	Vector resourcesVector = new Vector();
    	int baseid = -1;
    	String spcl_char = DBQueryUtil.getSpecialCharToAppend();
    	try {
    		updateArgsValueofHAI_Virtualization(credProps,resourceIDList,credentialID,credType);
    		for (int i = 0; i < resourceIDList.size(); i++) {
                long resID = -1;
                try {
                    resID = Long.parseLong(resourceIDList.get(i).toString());
                } catch (Exception e) {
                    AMLog.debug("UpdateCredsForOVM_MG | Invalid resourceID when updating credentials for credId == " + credentialID);
                    continue;
                }
    			try{
    			if (!EnterpriseUtil.isAdminServer()) {
    				// The vector keeps IDs from earlier resources, so each update rewrites those
    				// rows again along with the new ones.
    				ParentChildRelationalUtil.getAllChildMapper(resourcesVector, String.valueOf(resID), true);
    		    	// Base ID of the child server type; -1 skips the update.
    		    	baseid = NewMonitorUtil.getBaseId("OracleVM Server");
            	    if(baseid != -1) {
    		    		ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_"+baseid+" SET "+spcl_char +"UserName"+spcl_char+"=?, "+spcl_char +"Password"+spcl_char+"="+ DBQueryUtil.encode("?")+" WHERE " + DBUtil.getCondition("resourceid", resourcesVector));
            	    	ps.setString(1, credProps.getProperty("username"));
            	    	ps.setString(2, credProps.getProperty("password"));
            	    	AMConnectionPool.executeUpdateStmt(ps);
            	    }
    	        }
    			}catch(Exception e) {
    	    		e.printStackTrace();
    	    		AMLog.debug("UpdateCredsForOVM_MG | Exception when trying to update username and password for resourceid = "+resID);
    	    	}finally {
    	    		AMConnectionPool.closePreparedStatement(ps);
    	    	}
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    		AMLog.debug("UpdateCredsForOVM_MG | Exception when trying to update password for vcenter and ovm for credid -- "+credentialID +" and type == "+credType);
    	}finally {
    		AMConnectionPool.closePreparedStatement(ps);
    		
    	}
    }
    
    /**
     * Writes username and encoded password into the type's argument table for all listed IDs in
     * one statement. The two types read differently cased property names.
     */
    private void updateArgsValueofHAI_Virtualization(Properties credProps, ArrayList resourceIDList, long credentialID, String credType) {
    	PreparedStatement ps = null;
    	String tableToUpdate = null;
    	String username="username";
    	String password="password";
    	long resID = -1;
    	try {
    		switch (credType) {
				case "OracleVM":
					tableToUpdate = "AM_OVM_ARGS";
					break;
				case "VMWare ESX/ESXi":
					username = "UserName";
					password = "Password";
					tableToUpdate = "AM_VCENTER_ARGS";
					break;
				}
    		// Parameter 1 is the username and parameter 2 the password bytes; IDs start at
    		// parameter 3.
    		ps = AMConnectionPool.getPreparedStatement("UPDATE "+tableToUpdate+" SET USERNAME=? , PASSWORD="+DBQueryUtil.encodetoBytes("?")+" WHERE RESID "+DBQueryUtil.getInPreparedStmt(resourceIDList.size()));
    		ps.setString(1, credProps.getProperty(username));
    		// A missing password throws NullPointerException, which is caught below, so nothing is
    		// updated.
    		ps.setBytes(2, credProps.getProperty(password).getBytes());
    		int count = 3;
    		for(int i=0;i<resourceIDList.size();i++) {
            try {
                resID = Long.parseLong(resourceIDList.get(i).toString());
            } catch (Exception e) {
                AMLog.debug("updateArgsValueofHAI_Virtualization | Invalid resourceID when updating credentials for credId == " + credentialID);
                continue;
            }
    			ps.setLong(count, resID);
    			count ++;
    		}
    		AMConnectionPool.executeUpdateStmt(ps);
    		
    	}catch(Exception e) {
    		e.printStackTrace();
    		
    	}finally {
    		AMConnectionPool.closePreparedStatement(ps);
    	}
    }
    
    /**
     * Updates the SAP/SAP-CCMS monitor's table with the new credential values of the Credential manager.
     * @param credID - CredentialID of the credential manager that is being updated
     * @param resourceID -  ArrayList of resourceIDs, where the credentials values should be re-configured
     */
    public void UpdateCredsForSAPMonitors(long credID, ArrayList resourceID)
    {
        // Same pattern as UpdateCredsForUrlMonitor for the two monitor types tested below. It also
        // stores the router string ("" when unset) and the credential ID.
        try
        	{
            if (!resourceID.isEmpty())
            {
                for (int i = 0; i < resourceID.size(); i++)
                {
                    long resID = -1;
                    try
                    {
                        resID = Long.parseLong(resourceID.get(i).toString());
                    }
                    catch(Exception e)
                    {
                        AMLog.debug("UpdateCredsForUrlMonitor | Invalid monitor ID "+ resID+ " received for credential ID: "+ credID);
                        continue;
                    }

                    String monitorType = DBUtil.getResourceType(String.valueOf(resID));
                    if (resID > -1 &&  ("SAP".equalsIgnoreCase(monitorType) || "SAP-CCMS".equalsIgnoreCase(monitorType)) ){

                        if (!EnterpriseUtil.isAdminServer())
                        {
                            java.util.Properties cmList = rowNameVsValue(credID);
                            String username = cmList.getProperty("username");
                            String password = cmList.getProperty("password");
                            String routerString = cmList.getProperty("routerstring")==null?"":cmList.getProperty("routerstring");
                            if(username !=null && password != null)
                            {
                                PreparedStatement ps = null;
                                try
                                {
                                    String updateQuery = "UPDATE AM_SAP_Config SET USERNAME=?,PASSWORD="+ DBQueryUtil.encode("?")+" ,ROUTERSTRING=?,CREDENTIALMANAGERID=?  WHERE RESOURCEID=?";
                                    ps = AMConnectionPool.getPreparedStatement(updateQuery);
                                    ps.setString(1, username);
                                    ps.setString(2, password);
                                    ps.setString(3, routerString);
                                    ps.setLong(4, credID);
                                    ps.setLong(5, resID);
                                    ps.executeUpdate();
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                                finally{
                                	AMConnectionPool.closePreparedStatement(ps);
                                }
                            }
                            else
                            {
                                AMLog.debug("Invalid credentials for Credential ID: " + credID+ " Associated to monitor: " +resID);
                            }
                        }
                    }
                }
            }
            else
            {
                AMLog.debug("No Monitors associated with Credential ID: "+ credID + "Exisitng method.");
            }
        	}catch(Exception e){
            AMLog.debug("Issue in updating resource id - "+resourceID);
            e.printStackTrace();
        }
    }
    
    /**
     * Updates the RBM monitor's child monitors with the new credential values of the Credential manager.
     * @param credID - CredentialID of the credential manager that is being updated
     * @param resIDs -  List of associated resourceIDs corresponding to the credential ID
     */
    public void updateCredsForRBMMonitor(long credID, List resIDs) {
    	// Updates the child monitors of each listed parent, not the parents themselves, setting
    	// cmValue and the encoded totpKey. Skipped on the admin server, and when the credential
    	// has no totpKey.
    	PreparedStatement ps=null;
        try {
            if (!resIDs.isEmpty()) {
                if (!EnterpriseUtil.isAdminServer()) {
                    java.util.Properties cmList = rowNameVsValue(credID);
                    String totpKey = cmList.getProperty("totpKey");
                    if (totpKey != null) {
                        ArrayList<String> childIdList = new ArrayList<>();
                        for (int i = 0; i < resIDs.size(); i++) {
                            String resID = String.valueOf(resIDs.get(i));
                            Vector childIds = Constants.getEUMChildMonitorIds(resID, true);
                            childIdList.addAll(childIds);
                        }
                        // Child IDs are joined with ", " for the IN list.
                        String childIdListStr = childIdList.stream().map(String::valueOf).collect(Collectors.joining(", "));

                        long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("RBM"), false);

                        StringBuilder query = new StringBuilder();
                        query.append("UPDATE AM_ARGS_").append(typeID).append(" SET ")
                            .append(DBQueryUtil.escapeDBColumn("cmValue")).append("=?,")
                            .append(DBQueryUtil.escapeDBColumn("totpKey")).append("=").append(DBQueryUtil.encode("?"))
                            .append(" WHERE RESOURCEID IN (")
                            .append(childIdListStr).append(")");

                        ps = AMConnectionPool.getPreparedStatement(query.toString());
                        ps.setLong(1, credID);
                        ps.setString(2, totpKey);
                        AMConnectionPool.executeUpdateStmt(ps);

                    } else {
                        AMLog.debug("Invalid credentials for Credential ID: " + credID + " Associated to monitor: " + resIDs);
                    }
                }
            } else {
                AMLog.debug("No Monitors associated with Credential ID: "+ credID);
            }
        }
        catch(Exception ex) { 
        	ex.printStackTrace();
        }finally {
        	AMConnectionPool.closePreparedStatement(ps);
		}
    }

    /**
     * Detaches the enterprise server monitors from WMI and SSH credentials by resetting both
     * markers and both IDs. Without validation, one non-numeric ID aborts with no update; with
     * validation, bad or non-positive IDs are skipped. An empty list clears every row whose WMI or
     * SSH ID is this credential.
     */
    public void removeCredFromSiebelMonitors(long credID, List resIDs, boolean isResourceIDValidationNeeded) {
        StringBuilder updateQuery = new StringBuilder();
        String typeID = Constants.getTypeId("SiebelEnterpriseServer");
        if (resIDs!=null && !resIDs.isEmpty()) {
            updateQuery.append("UPDATE AM_ARGS_" + typeID +" SET "+DBQueryUtil.escapeDBColumn("WMICredentialDetails")+"='nocmWMI', "+DBQueryUtil.escapeDBColumn("SSHCredentialDetails")+"='nocmSSH', "+DBQueryUtil.escapeDBColumn("cmSSHValue")+"=-1, "+DBQueryUtil.escapeDBColumn("cmWMIValue")+"=-1 WHERE RESOURCEID IN (");
            if(resIDs.size() > 0){
                if(!isResourceIDValidationNeeded){
                    try{
                        for(Object resID : resIDs){
                            updateQuery.append(Long.parseLong(resID.toString().trim())).append(',');
                        }
                    }catch (NumberFormatException e){
                        AMLog.debug("removeCredFromSiebelMonitors | Invalid resource ID list of Siebel monitor : "+resIDs+" Exception = "+e.getMessage());
                        return;
                    }
                    updateQuery.deleteCharAt(updateQuery.length()-1);
                    updateQuery.append(')');
                }else {
                    for(int i=0; i<resIDs.size(); i++){
                        long monID=-1l;
                        try{
                            monID = Long.parseLong(resIDs.get(i).toString());
                            if(monID>0){
                                updateQuery.append(monID).append(',');
                            }
                        }catch (Exception e){
                            AMLog.debug("Invalid resource ID of Siebel monitor : "+resIDs.get(i)+" Exception = "+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    updateQuery.deleteCharAt(updateQuery.lastIndexOf(","));
                    updateQuery.append(')');
                }
            }
        }
        else{
            AMLog.debug(" List of resourceIDs to remove credential from is empty. Hence removing all associated monitor to the credential ID: "+credID);
            updateQuery.append("UPDATE AM_ARGS_" + typeID +" SET "+DBQueryUtil.escapeDBColumn("WMICredentialDetails")+"='nocmWMI', "+DBQueryUtil.escapeDBColumn("SSHCredentialDetails")+"='nocmSSH', "+DBQueryUtil.escapeDBColumn("cmSSHValue")+"=-1, "+DBQueryUtil.escapeDBColumn("cmWMIValue")+"=-1 WHERE "+DBQueryUtil.escapeDBColumn("cmSSHValue")+"="+credID+" OR "+DBQueryUtil.escapeDBColumn("cmWMIValue")+"="+credID);
        }
        try {
            AMConnectionPool.executeUpdateStmt(updateQuery.toString());
        }
        catch (Exception e){
            AMLog.debug("removeCredFromSiebelMonitors | Error while deleting credential values of CredID "+credID+" from SIEBEL monitor. Error: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Resets only the credential link; the stored username and password stay. An empty list clears
     * every row linked to this credential.
     */
    public void removeCredFromSAPMonitors(long credID, List resIDs) {
        StringBuilder updateQuery = new StringBuilder();

        if (resIDs!=null && !resIDs.isEmpty()) {
            updateQuery.append("UPDATE AM_SAP_Config SET CREDENTIALMANAGERID=-1 WHERE RESOURCEID IN (");
            if(resIDs.size() > 0){
                for(int i=0; i<resIDs.size(); i++){
                    long monID=-1l;
                    try{
                        monID = Long.parseLong(resIDs.get(i).toString());
                        if(monID>0){
                            updateQuery.append(monID).append(',');
                        }
                    }catch (Exception e){
                        AMLog.debug("Invalid resource ID : "+resIDs.get(i)+" Exception = "+e.getMessage());
                        e.printStackTrace();
                    }
                }
                updateQuery.deleteCharAt(updateQuery.lastIndexOf(","));
                updateQuery.append(')');
            }
        }
        else{
            AMLog.debug(" List of resourceIDs to remove credential from is empty. Hence removing all associated monitor to the credential ID: "+credID);
            updateQuery.append("UPDATE AM_SAP_Config SET CREDENTIALMANAGERID=-1 ").append(" WHERE CREDENTIALMANAGERID=").append(credID);
        }
        try {
            AMConnectionPool.executeUpdateStmt(updateQuery.toString());
        }
        catch (Exception e){
            AMLog.debug("removeCredFromSAPMonitors | Error while deleting credential values of CredID "+credID+" from SAP monitor. Error: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Resets cmValue on the child monitors of the listed parents. With no list, it resets every
     * row whose cmValue equals the ID, compared as a quoted string.
     */
    public void removeCredFromRBMMonitors(long credID, List resIDs) {
        StringBuilder query = new StringBuilder();
        try {
            long typeID= AMSecurityUtil.parseLong(Constants.getTypeId("RBM"),false);
            if (resIDs != null && !resIDs.isEmpty()) {
                ArrayList<String> childIdList = new ArrayList<>();
            	for (int i = 0; i < resIDs.size(); i++) {
            		String resID = String.valueOf(resIDs.get(i));
        			Vector childIds = Constants.getEUMChildMonitorIds(resID, true);
        			childIdList.addAll(childIds);
            	}
                String childIdListStr = childIdList.stream().map(String::valueOf).collect(Collectors.joining(", "));
	    		query.append("UPDATE AM_ARGS_").append(typeID).append(" SET ").append(DBQueryUtil.escapeDBColumn("cmValue")).append("=-1 WHERE RESOURCEID IN (").append(childIdListStr).append(")");
            } else {
                AMLog.debug(" List of resourceIDs to remove credential from is empty. Hence removing all associated monitor to the credential ID: " + credID);
	    		query.append("UPDATE AM_ARGS_").append(typeID).append(" SET ").append(DBQueryUtil.escapeDBColumn("cmValue")).append("=-1 WHERE ").append(DBQueryUtil.escapeDBColumn("cmValue")).append("='").append(credID).append("'");
            }
            AMConnectionPool.executeUpdateStmt(query.toString());
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns ID and name rows for a type. Backslashes and single quotes are doubled inside the
     * literal, so a'b is written as 'a''b'; a null type becomes the text 'null'.
     */
    public static ArrayList getCredentialManagerList(String type) {
        // Escape backslashes and quotes so the type cannot end the SQL literal
        String safeType = type == null ? null : type.replace("\\", "\\\\").replace("'", "''");
        String query = "select CredentialID, Name from CREDENTIALMANAGER where type='"+safeType+"'";
        return DBUtil.getRows(query);
    }

    /**
     * Returns the type itself when it is a managed resource type, otherwise its mapped key from
     * CREDENTIAL_TYPES. Returns null when neither applies or on error.
     */
    public static String isValidCredentialType(String type) {
        String resourceTypeQuery = "select * from AM_ManagedResourceType where RESOURCETYPE=?";
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement=AMConnectionPool.getPreparedStatement(resourceTypeQuery);
            preparedStatement.setString(1,type);
            resultSet=AMConnectionPool.executeQuery(preparedStatement);
            if(resultSet!=null && resultSet.next()) {
                return type;
            }
            return  CREDENTIAL_TYPES.get(type);
        }catch (Exception e) {
            AMLog.debug("CredentialManagerUtil::isValidCredentialType()::Error in getting data for " +
                    "supported credential type::"+type+"::Exception::" +e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
        }
    }

    /**
     * Marks each monitor's properties as associated or not, changing the passed objects. The
     * resource ID is boxed as an Integer, so it matches the Integer list from
     * getListAssociatedToCredential; Long or String entries would not match.
     */
    public List getListOfDevices(List monitorsList, List deviceAssociatedList) {
        List allDevices = new ArrayList();
        int resourceID = -1;
        for (int i = 0; i < monitorsList.size(); i++) {
            Properties prop = (Properties)monitorsList.get(i);
            try {
                resourceID = new Integer(prop.getProperty("resourceID")).intValue();
                if (deviceAssociatedList != null && deviceAssociatedList.contains(resourceID)) {
                    prop.setProperty("associated", "true");
                }
                else {
                    prop.setProperty("associated", "false");
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
            allDevices.add(prop);
        }
        return allDevices;
    }

    /**
     * resourceIDs is a comma list normalized by getLongArrayasString. Returns each ID as a string
     * mapped to its display name.
     */
    public HashMap<String, String> getResourceNameForMultipleResourceIDs(String resourceIDs) {
        HashMap<String, String> result= new HashMap<String, String>();
        ResultSet rs = null;
        try {
            String query = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject where RESOURCEID in ("+ AMSecurityUtil.getLongArrayasString(resourceIDs)+")";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()) {
                result.put(String.valueOf(rs.getLong("RESOURCEID")), rs.getString("DISPLAYNAME"));
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return result;
    }

    /**
     * Marks pending credential sync tasks that failed with an unknown RESAPI error as FAILED,
     * unless the global config value "am.credentialname.specialchars.replaced" is set.
     */
    public static void stopFailedCredentialReSync() {
        // The update runs on each call until the flag exists; this method does not set it.
        try {
            if(!DBUtil.hasGlobalConfigValue("am.credentialname.specialchars.replaced")) {
                int rows = AMConnectionPool.executeUpdateStmt("UPDATE AM_MAS_COMM_SYNCHDETAILS SET STATUS = 'FAILED' where TASKTYPE=2 and STATUS in ('TOSYNCH','In Progress') and STATUSMESSAGE like '%unknown RESAPI Error%'");
                AMLog.debug("Credential Sync: No. of tasks updated as FAILED " + rows);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each element is parsed from its string form, so Integer and String IDs both work.
     */
    public static void associateSSHCredentialwithResource(long credentialID, ArrayList resourceIDList){
	    for(int i=0;i<resourceIDList.size();i++){
	        long resourceID=Long.parseLong(""+resourceIDList.get(i));
            SSHKeyHandlerUtil.updateCredentialManagerSSHkeyMapping(resourceID,credentialID);
        }
    }//end of method associateSSHCredentialwithResource


	/**
	 * Parses elements the same way as associateSSHCredentialwithResource.
	 */
	public static void deleteSSHKeyAndMapping(ArrayList resourceIDList){
			for(int i=0;i<resourceIDList.size();i++){
				long resourceID=Long.parseLong(""+resourceIDList.get(i));
				SSHKeyHandlerUtil.deleteSSHkeyAndMappingForCredentialUpdate(resourceID);
			} // end of for
	}// end of method deleteSSHKeyAndMapping

    /**
     * The request must be a SecurityRequestWrapper. The call is allowed only if the user may act
     * on the credential and every listed monitor is among those the credential can apply to for
     * that user.
     */
    public static boolean checkMonitorListForDA(HttpServletRequest request, ActionRule actionrule) {
        SecurityRequestWrapper srw = (SecurityRequestWrapper) request;
        int loginuserID = DelegatedUserRoleUtil.getLoginUserid(srw);
        String credID = srw.getParameter("credentialID");
        String monitorList = srw.getParameter("monitorList");

        // Check if credentialID and monitorList are present
        if (credID == null || monitorList == null) {
            AMLog.debug("CredentialManagerUtil :: checkMonitorListForDA :: Credential ID or Monitor List not found in the request");
            return false;
        }

        // Check if user has permission for credentialID
        if (!checkCredentialIdForDA(Integer.parseInt(credID),loginuserID)) {
            return false;
        }

        // Fetch all monitors associated with credentialID and store the resource IDs in a list
        List<Properties> monitorsListAssociatedMap = new CredentialManagerUtil().getAllMonitorsOfThisType(credID, loginuserID);
        List<String> monitorsListAssociated = new ArrayList<>();
        for (Properties monitorProp : monitorsListAssociatedMap) {
            monitorsListAssociated.add(monitorProp.getProperty("resourceID"));
        }

        // Split the monitor list and check if each monitor is in the associated monitors list
        String[] monitorListProvided = monitorList.split(",");
        // Entries are compared as given, without trimming, so "12, 15" fails on " 15".
        for (String monitor : monitorListProvided) {
            if (!monitorsListAssociated.contains(monitor)) {
                AMLog.debug("CredentialManagerUtil :: checkMonitorListForDA :: User is not authorized to perform the operation for the monitor with ID " + monitor);
                return false;
            }
        }
        return true;
    }

    /**
     * IDs 0 and -1 are allowed without the ownership check.
     */
    private static Boolean checkCredentialIdForDA(int credentialID, int loginuserID) {
        if (credentialID != 0 && credentialID != -1) {
            //To Check the User is an owner of the config.
            if (!DelegatedUserRoleUtil.isOwnedByDelegatedUser(credentialID, loginuserID, 4)) {
                AMLog.debug("CredentialManagerUtil :: checkCredentialIdForDA :: User is not authorized to perform the operation for the credential with ID " + credentialID);
                return false;
            }
        }
        return true;
    }

    /**
     * A null role gives false.
     */
    private static Boolean isAdminOrEnterpriseAdmin(int loginuserID){
        String userRole = DBUtil.getUserRole(String.valueOf(loginuserID));
        return userRole != null && (userRole.equals("ADMIN") || userRole.equals("ENTERPRISEADMIN"));
    }

    public static Boolean checkCredentialIdForDA(HttpServletRequest request, ActionRule actionrule) {
        SecurityRequestWrapper srw = (SecurityRequestWrapper) request;
        // Taken from the URL path. No numeric segment gives -1, and the request is denied.
        int credentialID = getCredentialID(srw);

        // Check if credential ID is valid
        if (credentialID == -1 || credentialID == 0) {
            return false;
        }

        int loginuserID = DelegatedUserRoleUtil.getLoginUserid(srw);

        // Check if user is ADMIN or ENTERPRISEADMIN
        if(isAdminOrEnterpriseAdmin(loginuserID)){
            return true;
        }

        return checkCredentialIdForDA(credentialID, loginuserID);
    }

    /**
     * Determines whether a credential is viewable by a Delegated Admin (DA).
     * <p>
     * A credential is considered viewable by the DA if either one of the following conditions hold:
     * 
     * <p>1. The credential is owned by the DA. This check is always performed.</p>
     * <p>2. The global config value "allowDAdminViewAllCredentials" is true and the credential is among the
     * configs the DA has view permission for.</p>
     * 
     *
     * The second condition is evaluated only if the first one fails.
     * </p>
     *
     * @param credentialID The ID of the credential being checked.
     * @param loginuserID The ID of the user attempting to view the credential.
     * @return true if the user is allowed to view the credential; false otherwise.
     */
    public static boolean isCredentialViewableByDA(int credentialID, int loginuserID){
        // Ownership is checked first; view-permission IDs are compared as strings.
        if(DelegatedUserRoleUtil.isOwnedByDelegatedUser(credentialID, loginuserID, 4)){
            return true;
        }
        if(DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllCredentials") &&
        		DelegatedUserRoleUtil.getConfigIDsWithViewPerm(loginuserID, 4).contains(String.valueOf(credentialID))){
            return true;
        }
        AMLog.debug("CredentialManagerUtil :: isCredentialViewableByDA :: User is not authorized to view the credential with ID " + credentialID);
        return false;
    }

    public static Boolean checkCredentialViewForDA(HttpServletRequest request, ActionRule actionrule) {
        SecurityRequestWrapper srw = (SecurityRequestWrapper) request;
        int credentialID = getCredentialID(srw);

        if (credentialID == -1 || credentialID == 0) {
            return false;
        }

        int loginuserID = DelegatedUserRoleUtil.getLoginUserid(srw);

        // A missing or invalid login user is denied.
        if (loginuserID <= 0) {
            return false;
        }

        // Users other than delegated admins may view any credential
        if (!"DELEGATEDADMIN".equalsIgnoreCase(DBUtil.getUserRole(DBUtil.getUserName(loginuserID)))) {
            return true;
        }

        return isCredentialViewableByDA(credentialID, loginuserID);
    }


    /**
     * Takes the first all-digit path segment: "/credential/42/monitors" gives 42, and
     * "/credential/abc" gives -1. Digits beyond the int range throw NumberFormatException.
     */
    private static int getCredentialID(SecurityRequestWrapper srw) {
        String path = srw.getPathInfo();
        // Define a regex pattern to match the resource ID
        Pattern pattern = Pattern.compile("/([0-9]+)(?:/|$)");
        Matcher matcher = pattern.matcher(path);

        // Extract the resource ID
        int credentialID = -1;
        if (matcher.find()) {
            credentialID = Integer.parseInt(matcher.group(1));
            AMLog.debug("CredentialManagerUtil :: getCredentialID :: Credential ID is " + credentialID);
        }
        else {
            AMLog.debug("CredentialManagerUtil :: getCredentialID :: Credential ID not found in the path");
        }
        return credentialID;
    }

    /**
     * One query binds every resource ID; the map holds only the IDs that exist.
     */
    private Map<Long, String> fetchResourceIdVSType(ArrayList resourceIDList) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<Long, String> resourceIdVSTypeMap = new HashMap<Long, String>();
        try{
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,TYPE from AM_ManagedObject where RESOURCEID "+DBQueryUtil.getInPreparedStmt(resourceIDList.size()));
            for(int i = 0; i< resourceIDList.size();i++){
                ps.setLong(i+1, getResID(resourceIDList, i));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                resourceIdVSTypeMap.put(rs.getLong("RESOURCEID"), rs.getString("TYPE"));
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("Error in fetchResourceIdVSType :: "+e.getMessage());
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resourceIdVSTypeMap;
    }

    /**
     * Elements must be String or Integer; the cast from Object unboxes only an Integer, so a Long
     * throws ClassCastException.
     */
    private int getResID(ArrayList resourceIDList,int i) {
        int resID = 0;
        if (resourceIDList.get(i) instanceof String) {
             resID = Integer.parseInt((String) resourceIDList.get(i));
        } else {
             resID = (int) resourceIDList.get(i);
        }
        return resID;
    }

    /**
     * Writes the credential into the argument tables of listed resources whose lower-cased type
     * occurs in credMonitors. The test is a substring match on that comma list.
     */
    private void updateCredentialsForAppMonitors(ArrayList resourceIDList,
            String credMonitors, Properties credProps) {
        Map<Long, String> resourceIdVSTypeMap = fetchResourceIdVSType(resourceIDList);
        for (Long resID : resourceIdVSTypeMap.keySet()) {
                String resType = resourceIdVSTypeMap.get(resID);
                if(credMonitors.indexOf(resType.toLowerCase()) >=0){
                    ArrayList monitorArgs = NewMonitorUtil.getArgsforConfMon(resType);
                    // Copy the credential's "username" and "password" to the other key spellings used by monitor arguments
                    if(credProps.getProperty("username")!=null){
                        credProps.setProperty("UserName", credProps.getProperty("username"));
                        credProps.setProperty("userName", credProps.getProperty("username"));
                    }
                    if(credProps.getProperty("password")!=null){
                        credProps.setProperty("Password", credProps.getProperty("password"));
                        credProps.setProperty("password", credProps.getProperty("password"));
                    }

                    updateArgumentsforResource(null, monitorArgs, resID.intValue(), resType, credProps);
                }
           }        
    }
    
    //Privileged users get only the credentials of the type that are assigned to them; other users get all credentials of the type
    public static Map<Long,String> getCredentialsDetailsByMonitorType(HttpServletRequest request, String monitorType) {
    	// Privileged users see only the credentials of the type in their own ID list; other users
    	// get every credential of the type, keyed by ID.
    	Map<Long,String> credentials = new HashMap<>();
    	PreparedStatement ps =null;
		ResultSet rs = null;
    	try {
    		String query = null;
    		if (Constants.isPrivilegedUser(request)) {
    			Vector<Long> credIdList = DBUtil.getCredentialIdsForUser(request);
    			query = "select CredentialID,Name from CREDENTIALMANAGER where type=? and "+DBUtil.getCondition("CredentialID", credIdList);
    			ps=AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, monitorType);
				rs=AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
    				Long credID = rs.getLong(1);
    				String credentialName = rs.getString(2);
    				credentials.put(credID, credentialName);
				}
    		} else {
    			CredentialManagerUtil credManagerUtil = new CredentialManagerUtil();
    			JSONArray creds = credManagerUtil.getCredentialsOfType(monitorType);
    			for (int i = 0; i < creds.length(); i++) {
					JSONObject obj = creds.getJSONObject(i);
					credentials.put(AMSecurityUtil.parseLong(obj.getString("credID")), obj.getString("credName"));
				}
    		}
    	}catch (Exception e) {
			AMLog.debug("CredentialManagerUtil :: getCredentialsForPrivilegedUserByMonitorType : Exception occurred while fetching credentials : "+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
    	return credentials;
    }
    
    /**
     * Admins editing a credential owned by a different user get the disclaimer message set on the
     * request.
     */
    public void toShowDisclaimer(HttpServletRequest request) {
        String userName = request.getRemoteUser();
        String currentUserRole = DBUtil.getUserRole(userName);
        if (currentUserRole != null && (currentUserRole.equals("ADMIN") || currentUserRole.equals("ENTERPRISEADMIN"))) {
            String credId = request.getParameter("credentialID");
            String currentUserId = DBUtil.getUserID(userName);
            Properties credUserProps = getUserForCredID(credId);
            String credUserId = credUserProps.getProperty("userid");
            if (currentUserId != null && credUserId != null && !credUserId.equalsIgnoreCase(currentUserId)) {
                request.setAttribute("disclaimerMsg", FormatUtil.getString("am.webclient.credentialManager.delegatedAdmin.updatemessage"));
            }
        }
    }

    /**
     * Returns the first owner found, or empty properties.
     */
    private Properties getUserForCredID(String credId) {
        Properties credUserProps = new Properties();
        if (credId == null) {
            AMLog.debug("CredentialManagerUtil :: getUserForCredID :: Credential ID is null");
            return credUserProps;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT up.USERID as USERID, up.USERNAME as USERNAME FROM AM_UserPasswordTable up JOIN AM_CONFIGTOUSER_MAPPING cm ON up.USERID = cm.USERID WHERE cm.CONFIGID = ?");
            ps.setLong(1, Long.parseLong(credId));
            rs = ps.executeQuery();
            if (rs.next()) {
                Long userid = rs.getLong("USERID");
                String username = rs.getString("USERNAME");
                credUserProps.setProperty("userid", String.valueOf(userid));
                credUserProps.setProperty("username", username);
            }
        } catch (Exception ex) {
            AMLog.debug("Exception in getUserForCredID "+ex.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return credUserProps;
    }

    /**
     * Reads the attribute set by evaluateIsFromOPM; when it is absent the answer is false.
     */
    public static boolean isFromOPM(HttpServletRequest request) {
        Object cachedResult = request.getAttribute("isRequestFromOPM");
        if (cachedResult != null) {
            return Boolean.TRUE.equals(cachedResult);
        }
        return false;
    }

    //For auth token requests in plugin mode, denies the request unless the "isFromOPM" parameter is true; otherwise marks the request as coming from OPM.
    public static boolean evaluateIsFromOPM(HttpServletRequest request){
        // Requests that are not in plugin mode, or not auth token requests, get false and no
        // attributes.
        boolean isAuthTokenRequest = Boolean.parseBoolean(String.valueOf(request.getAttribute("isValidAuthToken")));
        if (PluginUtil.isPlugin() && isAuthTokenRequest){
            boolean isFromOPMParam = Boolean.parseBoolean(request.getParameter("isFromOPM"));
            if (!isFromOPMParam) {
                // The denial is described through request attributes, including response code
                // "4008".
                request.setAttribute("IAMSecurityException_api_i18nkey", FormatUtil.getString("am.credential.api.isFromOPM.required"));
                request.setAttribute("IAMSecurityException_api_responsecode", "4008");
                request.setAttribute("OPM_AUTH_DENIED", true);
                return false;
            } else {
                request.setAttribute("isRequestFromOPM", true);
                return true;
            }
        } else {
            return false;
        }
    }
    
}
