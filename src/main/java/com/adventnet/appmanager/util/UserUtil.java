/*
 * Static helpers for user management, built on AM_UserPasswordTable and related tables through
 * AMConnectionPool: lookups of user ids, names, API keys, mail ids, groups and domain mappings,
 * plus checks on names, emails and passwords. Three in-memory stores are shared by every caller.
 * userTokenMapping and userTokenDetails pair each user name with one reset-password token and that
 * token's owner and expiry, and businessHourUsers lists users that validateBusinessHours last
 * refused. The reset flow runs sendResetPasswordMail, which builds its link through
 * getResetPasswordLink. When the link is used, validateResetToken and getUserNameForToken run, and
 * removeUserToken clears the token afterwards. Methods that run SQL catch any exception, print or
 * log it, and return a default such as false, null or an empty string rather than throwing.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.tools.prevalent.Wield;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.ADAuthenticationUtil;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.usermanagement.util.DefaultAuthenticationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.joor.Reflect;

public class UserUtil {
	public static final String SUPER_ADMIN_USERNAME = "admin";
   /**
    * Maps a user name to the reset-password token last issued for it. Within this class,
    * getResetPasswordLink writes this map and userTokenDetails together, and removeUserToken
    * clears both together, so a name here always has a matching token entry there.
    */
   public static HashMap<String, String> userTokenMapping = new HashMap<String, String>();
   /**
    * Maps a reset token to a Properties object holding "userName" and "tokenExpiryTime". The
    * expiry is stored as a string of epoch milliseconds, and readers parse it back with
    * Long.parseLong before comparing it with System.currentTimeMillis().
    */
   public static HashMap<String, Properties> userTokenDetails = new HashMap<String, Properties>();
   /**
    * Names of users whose last business-hours check failed. The add method checks contains first,
    * so a name is listed at most once; removal drops that one entry.
    */
   private static ArrayList<String> businessHourUsers = new ArrayList<String>();

   public static final String RESTRICT_LATESTLOGIN="RestrictLatestLogin";
   public static final String ALLOW_LATESTLOGIN="AllowLatestLogin";
   public static final String DEFAULT_PROFILE_IMAGE="icon_user.gif";
   /**
    * Built from the platform separator, so on a Unix-like system the value is
    * "/images/icon_user.gif".
    */
   public static final String DEFAULT_PROFILE_IMAGE_PATH=File.separator+"images"+File.separator+DEFAULT_PROFILE_IMAGE;

	/**
	 * Only the OPERATOR role is gated by the global setting; every other role, including
	 * unauthenticated requests, gets true without a database read.
	 */
	public static boolean checkOperatorPermission(HttpServletRequest request){
		return request.isUserInRole("OPERATOR") ? checkOperatorPermission() : true;
	}

	/**
	 * Same gate as the request overload but keyed on a role string, which must not be null because
	 * equals is called on it.
	 */
	public static boolean checkOperatorPermission(String userRole){
		return userRole.equals("OPERATOR") ? checkOperatorPermission() : true;
	}

	/**
	 * Reads the two operator-permission rows from AM_GLOBALCONFIG and returns true if either VALUE
	 * is exactly "true"; one enabled row is enough. When the table has no such rows, or the query
	 * fails, the result stays false.
	 */
	public static boolean checkOperatorPermission(){
	boolean toret = false;
	ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_GLOBALCONFIG where NAME in ('allowOperatorManage','allowOperatorUnmanageAndReset')");
			while(rs.next()){
				String val = rs.getString("VALUE");
				if(val.equals("true")){
					toret = true;
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return  toret;
	}
	
	/**
	 * Resolves the language in three steps: the cache in Constants.userLanguage, then the
	 * "selectedlanguage" entry of the user's WebClientState.properties, then the "locale" system
	 * property. Each path that reaches a value caches it. If reading the file throws, the method
	 * returns "en_US" without caching, so the next call tries the file again.
	 */
	public static String getUserLanguage(String user){
		String language = "en_US";
		// The folder test uses the working directory's users folder, while the properties file
		// itself is resolved through AMSecurityUtil.getSecureFile with USERS_FOLDER.
		String userdir = System.getProperty("user.dir") + File.separator+"users" + File.separator +user;
		if(Constants.userLanguage.containsKey(user)) {
			return Constants.userLanguage.get(user);   //Cached language of the user
		}
		if(new File(userdir).exists()) {
			FileInputStream in = null;
			try
			{
				File userPorpeties = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.USERS_FOLDER,user + File.separator+"WebClientState.properties");
				// A user folder with no properties file falls back to the system locale, and that
				// choice is cached at once.
				if(!userPorpeties.exists()) {
					language = System.getProperty("locale");
					Constants.userLanguage.put(user, language);
					return language;
				}
				in = new FileInputStream(userPorpeties);
				Properties props = new Properties();
				props.load(in);
				language = props.getProperty("selectedlanguage");
				if(language == null)
				{
					language = System.getProperty("locale");
				}
				Constants.userLanguage.put(user, language);
			}
			catch(Exception exe)
			{
				exe.printStackTrace();
			}
			finally
			{
				try {
					if(in != null) {
						in.close();
					}
				}catch(IOException e) {
					e.printStackTrace();
				}
			}
		} else {
				language = System.getProperty("locale");
				Constants.userLanguage.put(user, language);
		}
		return language;
	}
	
	/**
	 * In demo mode the language is carried in the name of the HTTP worker thread; otherwise it
	 * comes from MyThreadLocal, then the "locale" system property, then "en_US".
	 */
	public static String getUserLanguage()
	{
		if ("true".equals(System.getProperty("DEMOUSER", "false"))) 
		{
			String threadName = Thread.currentThread().getName();
			if(threadName.startsWith("http"))
			{
				// The text after the first '#' picks the locale. For example, "http-exec-3#JP"
				// gives "JP" and returns "ja_JP". A name with no '#' makes indexOf return -1, so
				// substring(0) yields the whole name, which reaches the default and returns
				// "en_US".
				String lang = threadName.substring(threadName.indexOf("#")+1);
				switch (lang)
				{
					case "CN":
						return "zh_CN";
					case "JP":
						return "ja_JP";
					case "VN":
						return "vi_VN";
					case "DE":
						return "de_DE";
					case "ES":
						return "es_ES";
					case "FR":
						return "fr_FR";
					case "KR":
						return "ko_KR";
					case "TW":
						return "zh_TW";
					case "HU":
						return "hu_HU";
					case "RU":
						return "ru_RU";
					default:
						return "en_US";
				}
				
			}

		}
		String userLang = MyThreadLocal.getUserLanguage();
		return userLang == null ? System.getProperty("locale", "en_US") : userLang;

	}


	/**
	 * Excludes only systemadmin_enterprise; getAllUserIDs below also excludes reportadmin, so the
	 * two lists can differ in length.
	 */
	public static List<String> getAllUsers(){
		ArrayList<String> list = new ArrayList<String>();
		ResultSet rs=null;
		String query="select USERNAME from AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise')";
		try{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
			list.add(rs.getString(1));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
				 AMConnectionPool.closeResultSet(rs);
		}
		return list;
	}

	public static ArrayList<Long> getAllUserIDs() {
		ArrayList<Long> list = new ArrayList<Long>();
		ResultSet rs=null;
		String query="select USERID from AM_UserPasswordTable where USERNAME NOT IN ('reportadmin','systemadmin_enterprise')";
		try{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				list.add(rs.getLong("USERID"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return list;
	}
	
	/**
	 * Matches the name case-insensitively by upper-casing both the column and the argument. It
	 * returns true as soon as one AM_DOMAINUSER_MAPPER row joins to the user.
	 */
	public static boolean isDomainUser(String userName) {
    	boolean toReturn=false;
    	java.sql.PreparedStatement ps=null;
    	ResultSet rs=null;
    	try {
    		ps=AMConnectionPool.getPreparedStatement("SELECT AM_UserPasswordTable.USERID FROM AM_DOMAINUSER_MAPPER,AM_UserPasswordTable where AM_UserPasswordTable.USERID=AM_DOMAINUSER_MAPPER.USERID AND UPPER(AM_UserPasswordTable.USERNAME)=?");
    		ps.setString(1, userName.toUpperCase());
    	    rs=AMConnectionPool.executeQuery(ps);
    		if(rs.next()) {
    			toReturn=true;
    		}
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}finally {
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
    	return toReturn;
   }
    /**
     * Picks the support address in this order. Unregistered installs use the itom key, with a
     * non-empty OEM value winning. Registered OEM installs use the OEM product key, EBS customers
     * use the EBS key, and everything else uses the product key. On a Japan install whose free
     * edition has expired, each branch reads the English resource through getStringEn instead.
     */
    public static String getSupportMailID() {
    	Wield w = Wield.getInstance();
    	Boolean isJapaneseFreeEdition = FormatUtil.isJapanInstallation() && FreeEditionDetails.getFreeEditionDetails().isLicenseExpired();
		// "Unregistered" means the registered flag is false and either the license user type is
		// not "R" or the evaluation days are negative. The same test is repeated in
		// getTollFreeNumberWithExtension and getIVROptions.
		if(!DBUtil.getGlobalConfigValueasBoolean("am.license.user.type.isregistered") && (!"R".equalsIgnoreCase(w.getUserType()) || w.getEvaluationDays() < 0)) {
			if(OEMUtil.isOEM() && OEMUtil.getOEMString("itom.talkback.mailid")!=null && !"".equals(OEMUtil.getOEMString("itom.talkback.mailid"))) {
				return isJapaneseFreeEdition ? FormatUtil.getStringEn("itom.talkback.mailid") : OEMUtil.getOEMString("itom.talkback.mailid");
			}
			return isJapaneseFreeEdition ? FormatUtil.getStringEn("itom.talkback.mailid") : FormatUtil.getString("itom.talkback.mailid");
		}
		if (OEMUtil.isOEM()){
           return isJapaneseFreeEdition ? FormatUtil.getStringEn("product.talkback.mailid") : OEMUtil.getOEMString("product.talkback.mailid");
        }
		else if(AppManagerUtil.isEBSCustomer()){
			return isJapaneseFreeEdition ? FormatUtil.getStringEn("itom.ebs.talkback.mailid") : FormatUtil.getString("itom.ebs.talkback.mailid");
		}
		return isJapaneseFreeEdition ? FormatUtil.getStringEn("product.talkback.mailid") : FormatUtil.getString("product.talkback.mailid");
	}

	/**
	 * Starts with the OEM toll-free number. China installs return it bare; other installs add the
	 * evaluation extension when unregistered (the test used by getSupportMailID) and the regular
	 * extension otherwise.
	 */
	public static String getTollFreeNumberWithExtension(){
		Wield w = Wield.getInstance();
	    StringBuilder tollFreeNumberWithExtension = new StringBuilder();
		tollFreeNumberWithExtension.append(OEMUtil.getOEMString("product.tollfree.number"));
        if (FormatUtil.isChinaInstallation())
        {
            return tollFreeNumberWithExtension.toString();
        }
		if(!DBUtil.getGlobalConfigValueasBoolean("am.license.user.type.isregistered") && (!"R".equalsIgnoreCase(w.getUserType()) || w.getEvaluationDays() < 0) ){
				 tollFreeNumberWithExtension.append(FormatUtil.getString("am.webclient.support.eval.tollnumber.ext"));
		}else{
			 tollFreeNumberWithExtension.append(FormatUtil.getString("am.webclient.support.tollnumber.ext"));
		}
		return tollFreeNumberWithExtension.toString();
	}


	/**
	 * China installs get an empty string. Other installs choose the evaluation or regular IVR text
	 * using the same registration test as getSupportMailID.
	 */
	public static String getIVROptions(){
		
       if(FormatUtil.isChinaInstallation()){
            return "";
        }
        Wield w = Wield.getInstance();
		return !DBUtil.getGlobalConfigValueasBoolean("am.license.user.type.isregistered") && (!"R".equalsIgnoreCase(w.getUserType()) || w.getEvaluationDays() < 0) ? FormatUtil.getString("am.webclient.support.eval.tollnumber.ivr.text") : FormatUtil.getString("am.webclient.support.tollnumber.ivr.text");
	}
	/**
	 * This method returns string with all details of the user, when the user name and
	 * password is provided.
	 * @param user_name
	 * @param password
	 * @return
	 */
	public static String getUserDetailsAsString(String user_name, String password, boolean isAuthenticated) {
		ResultSet rs = null;
		java.sql.PreparedStatement ps=null;
	    StringBuffer result = null;
	    try
	    {
	    	result = new StringBuffer();
	    	// When isAuthenticated is true the password is not checked, and the method goes
	    	// straight to the lookup.
	    	if(!isAuthenticated && !UserCreationUtil.authenticateUserPassword(user_name, password))
	    	{
	    		result.append("Authentication:Failure;");
	    		result.append("No records found for the user:" + user_name);
	    		return result.toString();
	    	}
	    	String query = "SELECT AM_UserPasswordTable.USERID, AM_UserPasswordTable.USERNAME,"+ DBQueryUtil.decodeToString("AM_UserPasswordTable.APIKEY") +" AS APIKEY , AM_UserPasswordTable.EMAILID, AM_UserPasswordTable.DESCRIPTION, AM_UserGroupTable.GROUPNAME,AM_UserPasswordTable.RESTRICTEDADMIN FROM AM_UserPasswordTable LEFT OUTER JOIN AM_UserGroupTable ON AM_UserGroupTable.USERNAME = AM_UserPasswordTable.USERNAME WHERE UPPER(AM_UserPasswordTable.USERNAME) = ? ORDER BY AM_UserGroupTable.GROUPNAME";
	    	ps=AMConnectionPool.getPreparedStatement(query);
	    	ps.setString(1, user_name.toUpperCase());
		    rs = AMConnectionPool.executeQuery(ps);
		    // Rows arrive ordered by GROUPNAME. Each row rebuilds the string from scratch until an
		    // ADMIN or ENTERPRISEADMIN row is seen; after that adminCheck is false and later rows
		    // are skipped. For groups OPERATOR and USERS the USERS row, being last, wins. For
		    // groups ADMIN and USERS the ADMIN row wins.
		    boolean adminCheck = true;
		    while(rs.next())
		    {
		    	if(adminCheck)
		    	{
		    		result.setLength(0);
		    		result.append("Authentication:Success;");
		    		if("ADMIN".equalsIgnoreCase(rs.getString("GROUPNAME")) || "ENTERPRISEADMIN".equalsIgnoreCase(rs.getString("GROUPNAME"))){
		    			adminCheck = false;
		    			result.append("isAdmin:true;");
		    			// A user is reported as delegated only when RESTRICTEDADMIN is 0 and
		    			// delegated admin is enabled globally. The whole reply is a semicolon
		    			// list, for example
		    			// "Authentication:Success;isAdmin:true;isDelegated:false;UserID:5;UserName:bob;APIKey:k;EmailID:NA;GroupName:ADMIN;Description:NA;".
		    			result.append("isDelegated:" + ((rs.getInt("RESTRICTEDADMIN") == 0 && DBUtil.isDelegatedAdminEnabled()) ? "true;" : "false;"));
		    		} else {
		    			result.append("isAdmin:false;");
		    		}
		    		result.append("UserID:" + rs.getLong("USERID") + ";");
		    		result.append("UserName:" + rs.getString("USERNAME").trim() + ";");
		    		result.append("APIKey:" + rs.getString("APIKEY").trim() + ";");
		    		// Blank or null email, group and description values are written as "NA". A
		    		// user with no group row still gets one row through the outer join, with a
		    		// null GROUPNAME, so it reports isAdmin:false and GroupName:NA.
		    		result.append("EmailID:" + (rs.getString("EMAILID") != null && rs.getString("EMAILID").trim().length() > 0 ? rs.getString("EMAILID").trim() : "NA")+ ";");
		    		result.append("GroupName:" + (rs.getString("GROUPNAME") != null && rs.getString("GROUPNAME").trim().length() > 0 ? rs.getString("GROUPNAME").trim() : "NA")+ ";");
		    		result.append("Description:" + (rs.getString("DESCRIPTION") != null && rs.getString("DESCRIPTION").trim().length() > 0 ? rs.getString("DESCRIPTION").trim() : "NA")+ ";");
		    	}
			}
		    // On the authenticated path nothing was appended before the loop, so an empty buffer
		    // here means the query returned no row for that name.
		    if(result.length() == 0) {
		    	result.append("Authentication:Failure;");
		    	result.append("No records found for the user:" + user_name);
		    }
	    }catch(Exception e){
	    	e.printStackTrace();
	    	result.append("Authentication:Failure;");
	    	result.append("Exception while processing the request");
	    }finally{
	    	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    return result.toString();
	}

	/**
	 * This method validates if the apiKey has authToken prefixed with it.
	 * If the key has prefix "APMI-authtoken" then removes it, else returns back the same api key
	 * @param apiKey
	 * @return
	 */
	@Deprecated
	public static String stripAuthTokenPrefix(String apiKey) {
		// For example, "APMI-authtoken abc" becomes "abc" after the prefix is removed and the rest
		// is trimmed. A null key or a key without the prefix is returned unchanged.
		if(apiKey != null && apiKey.startsWith("APMI-authtoken")) {
			return apiKey.substring("APMI-authtoken".length()).trim();
		}
		return apiKey;
	}
	/**
	 * Checks whether the given API key belongs to any user.
	 */
	public static boolean validateAPIKey(String apiKey) {
		String APIKey = ""; 
		ResultSet rs = null;
		boolean validateKey = false;
		java.sql.PreparedStatement ps=null;
		try {
			// The stored APIKEY column is decoded through DBQueryUtil.decodeToString both in the
			// select list and in the WHERE clause, so the comparison uses the plain key. The Java
			// equals check below repeats that match with case-sensitive string equality.
			String query="SELECT " + DBQueryUtil.decodeToString("APIKEY") +" AS APIKEY FROM AM_UserPasswordTable WHERE " + DBQueryUtil.decodeToString("APIKEY") + " = ?";
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, apiKey);
			rs=ps.executeQuery();
			while(rs.next()){
				APIKey = rs.getString("APIKEY");
				if(APIKey.equals(apiKey))
				{
					validateKey = true;
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();			
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return validateKey;
	}
	
	/**
	 * Matches the user name case-insensitively and returns the decoded key from the first matching
	 * row, or null when there is none or the query fails.
	 */
	public static String getAPIKeyForUser(String userName)
	{
	    ResultSet rs = null;
	    String APIKey = null;
	    java.sql.PreparedStatement ps=null;
	    try
	    {
	    	String query = "SELECT " + DBQueryUtil.decodeToString("APIKEY") +" AS APIKEY FROM AM_UserPasswordTable WHERE UPPER(USERNAME) = ?";
	    	ps=AMConnectionPool.getPreparedStatement(query);
	    	ps.setString(1, userName.toUpperCase());
	    	rs = ps.executeQuery();
	    	if(rs.next())
	    	{
	    		APIKey = rs.getString("APIKEY");
	    	}
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }finally{
	    	AMConnectionPool.closeResultSet(rs);
		    AMConnectionPool.closePreparedStatement(ps);
	    }
	    return APIKey;
	}
	
	 /**
	  * Builds a comma-separated audit key list starting with "am.audit.UM.cufl,". Each optional
	  * key is offered through AuditUtil.checkAndAppendAuditMessage with its own trailing comma,
	  * and the last comma is cut before the entry is saved. A restrictedAdmin of "0" replaces the
	  * role label with "Delegated ADMINISTRATOR". The domain is read from the property
	  * "domianName", spelled exactly so. A missing or non-numeric userId throws inside the try,
	  * and no audit entry is written.
	  */
	 public static void auditForFirstLoginUserCreation(Properties userDetails){
		 try{
			StringBuffer auditKey = new StringBuffer();
			auditKey.append("am.audit.UM.cufl,");
			long userId = Long.parseLong(userDetails.getProperty("userId"));
			String userName = userDetails.getProperty("userName");
			String role = userDetails.getProperty("role");
			String restrictedAdmin = userDetails.getProperty("restrictedAdmin");	
			if("0".equals(restrictedAdmin)){
				role = "Delegated ADMINISTRATOR";
			}
			String domainName = userDetails.getProperty("domianName");
			AuditUtil.checkAndAppendAuditMessage(domainName, auditKey, "am.audit.UM.cu2,");
			String userGroup = userDetails.getProperty("usergroup");
			AuditUtil.checkAndAppendAuditMessage(userGroup, auditKey, "am.audit.UM.cu3,");
			String monitorGroup = userDetails.getProperty("monitorGroup");
			AuditUtil.checkAndAppendAuditMessage(monitorGroup, auditKey, "am.audit.UM.cu4,");
			String[] params = {userName, role, domainName, userGroup, monitorGroup};
			String auditMessage = auditKey.substring(0, auditKey.length()-1);
			AuditUtil auditUtil = new AuditUtil();
			auditUtil.addChangestoAudit(243, userId, auditMessage, params, System.currentTimeMillis());
		 }catch(Exception e){
			 AMLog.debug("UserUtil :: auditForFirstLoginUserCreation() :: Exception occured while adding audit entry for User creation on First login  :: "+e.getMessage());
			 e.printStackTrace();
		 }
	}
	 
	/**
	 * groupIds is a comma-separated id list that is placed straight into the IN clause.
	 * parseLongArray runs first, and its return value is not used; if it throws, the catch logs
	 * and returns the empty string without running the query.
	 */
	public static String getUserGroupNameForIds(String groupIds) {
		 String toReturn = "";
		 try {
			 AMSecurityUtil.parseLongArray(groupIds);
			 String userGroupQuery = "SELECT GROUPNAME FROM AM_USERGROUP_CONFIG WHERE GROUPID IN ("+groupIds+")";
			 return DBQueryUtil.getStringResponseForQuery(userGroupQuery);
		 }catch(Exception e){
			 AMLog.debug("UserUtil :: getUserGroupNameForIds() :: Exception occured while getting user group name for  :: "+groupIds);
			 e.printStackTrace();
		 }	 
		 return toReturn;
	}

	/**
	 * The Long is joined into the SQL text, so a null groupId is written into the query as the
	 * word null.
	 */
	public static String getUserGroupRoleForId(Long groupId) {
		 String toReturn = "";
		 try {
			 String userGroupQuery = "SELECT USERLOGINROLE FROM AM_USERGROUP_CONFIG WHERE GROUPID ="+groupId;
			 return DBQueryUtil.getStringResponseForQuery(userGroupQuery);
		 }catch(Exception e){
			 AMLog.debug("UserUtil :: getUserGroupRoleForId() :: Exception occured while getting user group role for  :: "+groupId);
			 e.printStackTrace();
		 }	 
		 return toReturn;
	}	
	
	/**
	 * Same pattern as getUserGroupNameForIds: parseLongArray runs as a precheck, and on any
	 * exception the empty string is returned.
	 */
	public static String getUserNameForIds(String userIds) {
		 String toReturn = "";
		 try {
			 AMSecurityUtil.parseLongArray(userIds);
			 String userQuery = "SELECT USERNAME FROM AM_UserPasswordTable WHERE USERID IN ("+userIds+")";
			 return DBQueryUtil.getStringResponseForQuery(userQuery);
		 }catch(Exception e){
			 AMLog.debug("UserUtil :: getUserNameForIds() :: Exception occured while getting user name for  :: "+userIds);
			 e.printStackTrace();
		 }	 
		 return toReturn;
	}
	
	/**
	 * parseLong on the single id runs before it is joined into the query; a non-numeric id throws
	 * there, and the method returns the empty string.
	 */
	public static String getUserGroupNameForUserId(String userId) {
		 String toReturn = "";
		 try {
			 AMSecurityUtil.parseLong(userId);
			 String userGroupQuery = "SELECT UGC.GROUPNAME FROM AM_USERGROUP_CONFIG UGC INNER JOIN AM_USERGROUP_OWNERS UGO ON UGC.GROUPID = UGO.GROUPID WHERE UGO.USERID="+userId;
			 return DBQueryUtil.getStringResponseForQuery(userGroupQuery);
		 }catch(Exception e){
			 AMLog.debug("UserUtil :: getUserGroupNameForUserId() :: Exception occured while getting user group name for  user Id:: "+userId);
			 e.printStackTrace();
		 }	 
		 return toReturn;
	}
	
	/**
	 * Same precheck-then-IN pattern, applied to domain controller ids.
	 */
	public static String getDomainNameForIds(String domainIds) {
		 String toReturn = "";
		 try {
			 AMSecurityUtil.parseLongArray(domainIds);
			 String userQuery = "SELECT DOMAINNAME FROM AM_DOMAINCONTROLLERS WHERE ID IN ("+domainIds+")";
			 return DBQueryUtil.getStringResponseForQuery(userQuery);
		 }catch(Exception e){
			 AMLog.debug("UserUtil :: getDomainNameForIds() :: Exception occured while getting domain name for  :: "+domainIds);
			 e.printStackTrace();
		 }	 
		 return toReturn;
	}
	
	/**
	 * Returns the canonical working directory plus users/<name>/ with a trailing separator, for
	 * example "/opt/app/users/bob/". If resolving the canonical path throws, the bare user name is
	 * returned instead.
	 */
	public static String getUserDirectoryForUserName(String userName) {
		String toReturn = userName; 
		try {
			toReturn = new File(".").getCanonicalPath() + File.separator + "users" + File.separator + userName + File.separator ;
		 }catch(Exception e){
			 AMLog.debug("UserUtil :: getUserDirectoryForUserName() :: Exception occured while User Name Path for  :: "+userName);
			 e.printStackTrace();
		 }	 
		 return toReturn;
	}
	
	/**
	 * GROUPNAME must match exactly, with no upper-casing. The id is returned as a decimal string,
	 * or null when no group matches.
	 */
	public static String getIdForUserGroupName(String userGroupName) {
		ResultSet rs=null;
		java.sql.PreparedStatement ps=null;
		String toReturn = null;
		try {
			ps=AMConnectionPool.getPreparedStatement("select GROUPID from AM_USERGROUP_CONFIG where GROUPNAME =?");
			ps.setString(1, userGroupName);
			rs =ps.executeQuery();
			if(rs.next()) {
				toReturn = String.valueOf(rs.getLong("GROUPID"));
			}
		}catch(Exception e) {
			AMLog.debug("UserUtil :: getIdForUserGroupName() :: Exception occured while getting User Group Id for "+userGroupName+" :: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * Unlike isUserExist, this compares USERNAME with exact case. systemadmin_enterprise never
	 * resolves, so it gets null.
	 */
	public static String getIdForUserName(String userName) {
        ResultSet rs=null;
        java.sql.PreparedStatement ps=null;
        String toReturn = null;
        try {
            ps=AMConnectionPool.getPreparedStatement("select USERID from AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise') and USERNAME=?");
            ps.setString(1, userName);
            rs =ps.executeQuery();
            if(rs.next()) {
                toReturn = String.valueOf(rs.getLong("USERID"));
            }
        }catch(Exception e) {
            AMLog.debug("UserUtil :: getIdForUserName() :: Exception occured while getting User Id for "+userName+" :: Error Message :: "+e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toReturn;
    }
   
   public static Boolean isValidUserName(String userName) {
	   return isValidUserName(userName,false);
   }
   
	/**
	 * Name rules are enforced only on non-plugin builds for calls that are not from AAM. A null
	 * name also falls into the else branch, so plugin builds, AAM calls and null names all return
	 * true. Only an exception leaves the result false.
	 */
	public static Boolean isValidUserName(String userName, Boolean isAPICallFromAAM) {
		 Boolean toReturn = false; 
		 try {
			 boolean isPlugin = PluginUtil.isPlugin();
			 if(userName != null  && !isPlugin && !isAPICallFromAAM){
				toReturn = AMSecurityUtil.isValidName(userName);
				if(!toReturn){
					AMLog.debug("UserUtil :: isValidUserName() :: UserName :: "+userName+" is invalid.");
				}
			 }else {
				 toReturn = true;
				 AMLog.debug("UserUtil :: isValidUserName() :: UserName validation is skipped for :: "+userName+" :: Plugin Build :: "+isPlugin+" :: isAPICallFromAAM :: "+isAPICallFromAAM);
			 }
		 }catch(Exception e){
			 AMLog.debug("UserUtil :: isValidUserName() :: Exception occured while validating the UserName :: "+userName+" :: Error Message  :: "+e.getMessage());
			 e.printStackTrace();
		 }	 
		 return toReturn;
	}

   public static Boolean isValidEmail(String email) {
   	 Boolean toReturn = false; 
	 try {
		 String regex = "^[\\w]([\\w\\-\\.\\+\\'\\/]*)@([\\w\\-\\.]*)(\\.[a-zA-Z]{2,22}(\\.[a-zA-Z]{2}){0,2})$";
		 if(email!=null && !"null".equalsIgnoreCase(email)){			
			if(AMSecurityUtil.matchPattern(email, regex)) {
				toReturn = true;
			}
		 }
	 }catch(Exception e){
		 AMLog.debug("UserUtil :: isValidEmail() :: Exception occured while validating the email :: "+email+" :: Error Message  :: "+e.getMessage());
		 e.printStackTrace();
	 }	 
	return toReturn;
   }

	/**
	 * This returns a tri-state Boolean: TRUE when the user-resource row exists, FALSE when it does
	 * not, and null when the query throws. The last case is reached only through the catch, which
	 * falls through to the final return.
	 */
	public static Boolean isResourceAssociated(long userId,long resourceId){
		ResultSet rs = null;
		java.sql.PreparedStatement ps = null;
		try {
			ps=AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_USERRESOURCESTABLE where USERID=? and RESOURCEID=?");
			ps.setLong(1, userId);
			ps.setLong(2, resourceId);
			rs=ps.executeQuery();
			if(rs.next()) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		} catch (Exception e){
			AMLog.debug("[UserUtil][method=isResourceAssociated] Error occured. Resourceid="+resourceId+" userId"+userId);
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}	
		return null;
	}
	
	/**
	 * Queues the sync with no server id, which the overload below turns into the target "all".
	 */
	public static void syncUserAccPolicyConfigToMAS() {
        syncUserAccPolicyConfigToMAS(null);
    }
	   
	/**
	 * Copies each account-policy global config value into a map keyed by the same request
	 * parameter names that updateAccPolicy reads, plus a fixed tabname and apicallfrom. The map is
	 * then queued as a POST to the globalconfig update path through MASSyncUtil.addTasktoSync. A
	 * failure is only logged, and nothing is queued.
	 */
	public static void syncUserAccPolicyConfigToMAS(String serverId) {
		try {
	   		HashMap<String, String> params = new HashMap<String, String>();
	   		params.put("accLockout",DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.enabled")); 
	   		params.put("accLockoutTimeout", DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout")); 
	   		params.put("accLockOutCount",DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.count"));
	   		params.put("singleSession", DBUtil.getGlobalConfigValue("am.admin.usermgmt.singleusersession.enabled")); 
	   		params.put("singleSessionBehavior",DBUtil.getGlobalConfigValue("am.admin.usermgmt.singleusersession.behavior"));
	   		params.put("pwdPolicy", DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwdpolicy.enabled"));
	   		params.put("accForceUpdatePassword", DBUtil.getGlobalConfigValue("am.admin.usermgmt.forceUpdatePwd.enabled"));  
	   		params.put("pwdExpiry", DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwdExpiry.enabled"));
	   		params.put("pwdExpiryDays", DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwdExpiry.Days"));
	   		params.put("userOperationRestriction", DBUtil.getGlobalConfigValue("am.admin.usermgmt.userOperationRestriction.enabled"));
	   		params.put("businessHours", DBUtil.getGlobalConfigValue("am.admin.usermgmt.businessHours.enabled"));
	   		params.put("resetPassword", DBUtil.getGlobalConfigValue("am.admin.usermgmt.reset.password.enabled"));
	   		params.put("pwdMinLength",DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwd.minimum.length"));
	   		params.put("apiKeyExpiry", DBUtil.getGlobalConfigValue("am.admin.usermgmt.apiKeyExpiry.enabled"));
	   		params.put("apiKeyExpiryDays", DBUtil.getGlobalConfigValue("am.admin.usermgmt.apiKeyExpiry.days"));
	   		params.put("captchaEnabled", DBUtil.getGlobalConfigValue("am.login.captcha.enabled"));
	   		params.put("captchaFailThreshold", DBUtil.getGlobalConfigValue("am.login.captcha.fail.threshold"));
	   		params.put("pwdHistoryCount", DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwdHistory.count"));
	   		params.put("tabname","AccPolicytab");
	   		params.put("apicallfrom", "admin");
	   	    if(serverId == null){
				 MASSyncUtil.addTasktoSync(params, "/AppManager/xml/globalconfig/update","all","POST",9,2);
			}else{
				MASSyncUtil.addTasktoSync(params, "/AppManager/xml/globalconfig/update",serverId,"POST",9,2);
			}
		}catch(Exception e){
			AMLog.debug("UserConfigurationUtil :: syncUserAccPolicyConfigToMAS() :: Exception occured while sync account policy  :: "+e.getMessage());
		}
	}
	
	/**
	 * Outside plugin builds only the super admin may change the policy. The caller is identified
	 * by the remote user or, failing that, by the request's API key. Plugin builds skip that check
	 * but refuse any request that turns on the password policy, forced password update, password
	 * expiry or user-operation restriction. The pwdPolicy test ignores case, while the other three
	 * need exactly "true".
	 */
	public static boolean updateAccPolicy(HttpServletRequest request, HttpServletResponse response) {
		try {
			if (!PluginUtil.isPlugin())
			{
				String userName = request.getRemoteUser();
				if (userName == null)
				{
					userName = UserUtil.getUserNameForAPIKey(UserUtil.getAPIKeyForRequest(request));
				}
				if (!DBUtil.isSuperAdmin(userName))
				{
					return false;
				}
			}

           String accLockout = request.getParameter("accLockout");        
           String singleSession = request.getParameter("singleSession");
            String singleSessionBehavior = request.getParameter("singleSessionBehavior");
            String pwdPolicy = request.getParameter("pwdPolicy");
            String accLockoutTimeout = request.getParameter("accLockoutTimeout");
            String accLockOutCount = request.getParameter("accLockOutCount");
            String accForceUpdatePassword = request.getParameter("accForceUpdatePassword");
            String pwdExpiry= request.getParameter("pwdExpiry");
            String pwdExpiryDays = request.getParameter("pwdExpiryDays");
            String pwdMinLength = request.getParameter("pwdMinLength");
            String userOperationRestriction = request.getParameter("userOperationRestriction");
            String businessHours = request.getParameter("businessHours");
            String resetPassword = request.getParameter("resetPassword");
            String apiKeyExpiry = request.getParameter("apiKeyExpiry");
            String apiKeyExpiryDays = request.getParameter("apiKeyExpiryDays");
            String captchaEnabled = request.getParameter("captchaEnabled");
            String captchaFailThreshold = request.getParameter("captchaFailThreshold");
            String pwdHistoryCount = request.getParameter("pwdHistoryCount");

            if(PluginUtil.isPlugin() && (("true".equalsIgnoreCase(pwdPolicy)) || ("true".equals(accForceUpdatePassword)) || ("true".equals(pwdExpiry)) || ("true".equals(userOperationRestriction)))){
            	return false;
            }
            // These keys are written on every call, whatever value the request holds, even when a
            // parameter is absent. Updates made here stay written even if a later parse fails and
            // the method returns false.
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.accountlockout.enabled",accLockout);
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.singleusersession.enabled",singleSession);
            // The session behaviour is saved only when single session is being enabled, so
            // switching the feature off keeps the previous behaviour value.
            if("true".equalsIgnoreCase(singleSession)) {
            	DBUtil.updateGlobalConfigValue("am.admin.usermgmt.singleusersession.behavior", singleSessionBehavior);
            }
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.pwdpolicy.enabled",pwdPolicy);
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout",accLockoutTimeout);
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.accountlockout.count",accLockOutCount);
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.forceUpdatePwd.enabled",accForceUpdatePassword);
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.pwdExpiry.enabled",pwdExpiry);
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.userOperationRestriction.enabled",userOperationRestriction);
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.businessHours.enabled",businessHours); 
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.reset.password.enabled",resetPassword); 
            if("true".equals(pwdExpiry) && pwdExpiryDays!=null && Integer.parseInt(pwdExpiryDays) > 0) {
            	DBUtil.updateGlobalConfigValue("am.admin.usermgmt.pwdExpiry.Days",pwdExpiryDays);
            }
            // pwdMinLength must be present and numeric, or the parse throws and the method returns
            // false. A number outside 8–255 is ignored, and the stored length is left unchanged.
            if((Integer.parseInt(pwdMinLength)>= 8) && (Integer.parseInt(pwdMinLength)<=255)){
            	DBUtil.updateGlobalConfigValue("am.admin.usermgmt.pwd.minimum.length",pwdMinLength);
            }
            if(pwdHistoryCount != null) {
            	int pwdHistoryCountInt = Integer.parseInt(pwdHistoryCount);
            	// Only counts from 1 to 25 are accepted. If no count is stored yet, the current
            	// value is taken as 4. Lowering the count prunes every user's history to the new
            	// size; for example, going from 10 to 5 calls the prune with 5, while raising it
            	// prunes nothing.
            	if(pwdHistoryCountInt >= 1 && pwdHistoryCountInt <= 25) {
            		String currentCountStr = DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwdHistory.count");
            		int currentCount = currentCountStr != null && !currentCountStr.isEmpty() ? Integer.parseInt(currentCountStr) : 4;
            		DBUtil.insertOrUpdateGlobalConfigValue("am.admin.usermgmt.pwdHistory.count",pwdHistoryCount);
            		if(pwdHistoryCountInt < currentCount) {
            			UserSessionHandler.prunePasswordHistoryForAllUsers(pwdHistoryCountInt);
            		}
            	}
           }
            if (apiKeyExpiry != null) {
           		String currentApiKeyExpiry = DBUtil.getGlobalConfigValue("am.admin.usermgmt.apiKeyExpiry.enabled");
           		// The enabled flag is written, and the scheduler is told through a reflective call
           		// to handleSchedulerState, only when the value actually changes. Resending the
           		// same value does not restart scheduling.
           		boolean expiryChanged = !apiKeyExpiry.equals(currentApiKeyExpiry);
           		if (expiryChanged) {
           			DBUtil.updateGlobalConfigValue("am.admin.usermgmt.apiKeyExpiry.enabled", apiKeyExpiry);
					Reflect.on("com.me.apm.usermanagement.scheduler.AMUserAPIKeyExpiryScheduler").call("handleSchedulerState");
           			}
           		// The expiry days are stored only when expiry is "true", the days value is a
           		// positive number, and it differs from the stored value.
           		if ("true".equals(apiKeyExpiry) && (apiKeyExpiryDays != null) && (Integer.parseInt(apiKeyExpiryDays) > 0)) {
	            	String currentApiKeyExpiryDays = DBUtil.getGlobalConfigValue("am.admin.usermgmt.apiKeyExpiry.days");
	            	if (!apiKeyExpiryDays.equals(currentApiKeyExpiryDays)) {
	            			DBUtil.updateGlobalConfigValue("am.admin.usermgmt.apiKeyExpiry.days", apiKeyExpiryDays);
	            		}
	            	}           		
           	}
            // The two captcha settings are optional; an absent parameter leaves the stored value
            // alone, unlike the unconditional writes above.
            if(captchaEnabled != null) {
            	DBUtil.updateGlobalConfigValue("am.login.captcha.enabled", captchaEnabled);
            }
            if(captchaFailThreshold != null) {
            	DBUtil.updateGlobalConfigValue("am.login.captcha.fail.threshold", captchaFailThreshold);
            }
        } catch (Exception e) {
        	AMLog.debug("UserUtil :: syncUserAccPolicyConfigToMAS() :: Exception occured while sync account policy  :: "+e.getMessage());
        	return false;
        }
        return true;
    }

	/**
	 * Matches USERNAME with exact case and returns the first EMAILID, which may be null or empty.
	 * It returns null when no user matches.
	 */
	public static String getUserMailId(String userName)
	{
		String toReturn = null;
		ResultSet rs = null;
		java.sql.PreparedStatement ps=null;
		try {
			String query="SELECT EMAILID FROM AM_UserPasswordTable WHERE USERNAME=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, userName);
			rs=AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				toReturn = rs.getString("EMAILID");
			}
		}catch(Exception e)
		{
			AMLog.debug("UserUtil :: getUserMailId() :: Exception occured while getting user Mail Id. Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally {
			 AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * A null id returns null before any query runs; otherwise the numeric id is joined into the
	 * SQL.
	 */
	public static String getUserMailId(Long userID)
	{
		if(userID == null){
			return null;
		}
		String toReturn = null;
		ResultSet rs = null;
		try {
			String query="SELECT EMAILID FROM AM_UserPasswordTable WHERE USERID = "+userID;
			rs=AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				toReturn = rs.getString("EMAILID");
			}
		}catch(Exception e)
		{
			AMLog.debug("UserUtil :: getUserMailId(Long userID) :: Exception occured while getting user Mail Id. Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally {
			 AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}
	
	/**
	 * The clause is built with an unbalanced closing parenthesis, and the replace adds the opening
	 * one so that the OR stays inside the AND. For exists=false the final condition is "... NOT IN
	 * (...) AND (EMAILID IS NULL OR EMAILID = '')". For exists=true it is "... AND (EMAILID IS NOT
	 * NULL AND EMAILID != '')".
	 */
	public static ArrayList<String> getUserNamesBasedOnEmailConfiguration(boolean exists) {
		ArrayList<String> toReturn = new ArrayList<String>();
		ResultSet rs = null;
		try {
			String query="SELECT USERNAME FROM AM_UserPasswordTable WHERE USERNAME NOT IN ('systemadmin_enterprise','reportadmin') AND EMAILID ";
			if(!exists) {
				query += "IS NULL OR EMAILID = '')";	
			} else {
				query += "IS NOT NULL AND EMAILID != '')";
			}
			query = query.replace("AND EMAILID IS", "AND (EMAILID IS");
			rs=AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				toReturn.add(rs.getString("USERNAME") );
			}
		}catch(Exception e)
		{
			AMLog.debug("UserUtil :: getUserMailId() :: Exception occured while getting user Mail Id. Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally {
			 AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}
	
	/**
	 * The token must already be a key in userTokenDetails, which validateResetToken checks. For an
	 * unknown token the lookup returns null, and getProperty on it throws.
	 */
	public static String getUserNameForToken(String resetPasswordToken) {
		String userName = null;
		Properties userDetails = userTokenDetails.get(resetPasswordToken);
		userName = userDetails.getProperty("userName");
		return userName;
	}
	
	/**
	 * Drops the user's current token from both maps, so a link already mailed stops validating
	 * with invalidToken. A user with no token is left as is.
	 */
	public static void removeUserToken(String userName) {	
		try {
			if(userTokenMapping.containsKey(userName)) {
				String resetPasswordToken = userTokenMapping.get(userName);
				if(userTokenDetails.containsKey(resetPasswordToken)) {
					userTokenDetails.remove(resetPasswordToken);				
				}
				userTokenMapping.remove(userName);
			}
		}catch(Exception ex) {
			AMLog.debug("UserUtil :: removeUserToken() :: Exception occured while removing the reset password for the user. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * When the user has no mail id, the link goes to the admin address and a different audit key
	 * is recorded. The same address is passed as both the second and third SmtpEMailer arguments.
	 * The audit entry uses user id 0 and carries the user name as its only parameter.
	 */
	public static void sendResetPasswordMail(String userName,String userMailId) {
		try {
			String smtpMailId = Constants.EMAIL_ADDRESS;
			String toMailId = userMailId;
			String auditMessage = "am.webclient.reset.password.user.mailid.resetlink.audit";
			if(userMailId == null || "".equals(userMailId)) {
				toMailId = Constants.ADMIN_EMAIL_ADDRESS;
				auditMessage = "am.webclient.reset.password.admin.mailid.resetlink.audit";
			}
			String productURL = com.adventnet.appmanager.util.GenURLForHTML.getServerUrl();
			String resetPasswordURL = getResetPasswordLink(userName,productURL);
			String mailSubject = FormatUtil.getString("am.webclient.reset.password.mail.subject.text", new String[] {OEMUtil.getOEMString("product.name")});
			String mailContent = FormatUtil.getString("am.webclient.reset.password.mail.content.text", new String[]{userName,OEMUtil.getOEMString("product.name"),productURL, resetPasswordURL });
			SmtpEMailer mailer = null;
			mailer = new SmtpEMailer(smtpMailId,toMailId, toMailId, mailSubject);
			mailer.setModule("Password Reset Link Notification");
			mailer.setModuleName(userName);
			mailer.sendMessage("",null,true,mailContent,0,null); 
			AuditUtil auditUtil = new AuditUtil();
			auditUtil.addChangestoAudit(243, 0L, auditMessage, new String[]{userName},System.currentTimeMillis());
		} catch (Exception e) {
			AMLog.debug("UserUtil :: sendResetPasswordMail() :: Exception occured while sending the reset password. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Issues or reuses the reset token and returns productURL followed by the
	 * validateResetPasswordToken path and the token. The lifetime comes from global config in
	 * minutes and defaults to 15 when the value is missing, empty, not positive or not a number.
	 * For example, with 15 minutes and a current time of 1,000,000 ms, the expiry stored is
	 * 1,000,000 + 900,000 = 1,900,000.
	 */
	private static String getResetPasswordLink(String userName, String productURL) {
		StringBuffer toReturn = new StringBuffer();
		toReturn.append(productURL);
		String resetToken = "0";
		boolean newTokenRequired = true;
		boolean isPasswordExpiryOnMultipleReq = DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.reset.password.token.expiry");
		long expiryTimeLimit = 15L; //Default Expiry Time
		try {
			String expiryTimeValue = DBUtil.getGlobalConfigValue("am.admin.usermgmt.reset.password.token.expiry.time");
			expiryTimeLimit = ((expiryTimeValue != null) && !"".equals(expiryTimeValue) && (Long.parseLong(expiryTimeValue) > 0L)) ? Long.parseLong(expiryTimeValue) : 15L;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		long currentTime = System.currentTimeMillis();
		// When the multiple-request expiry flag is off, a user who still has an unexpired token
		// gets the same token again. When the flag is on, every request removes the old token and
		// issues a new one, so earlier links stop working.
		if((!isPasswordExpiryOnMultipleReq) && (userTokenMapping.containsKey(userName))) {
			resetToken = userTokenMapping.get(userName);
			long expiryTime = Long.parseLong((String) userTokenDetails.get(resetToken).get("tokenExpiryTime"));
			if(currentTime < expiryTime) {
				newTokenRequired = false;
			}
		}
		if(newTokenRequired) {
			removeUserToken(userName);
			// A new 32-character alphanumeric token replaces the old one, and both maps are
			// written with the token and its details.
			resetToken = AMSecurityUtil.getAlphaNumericValue(32);
			long expiryTime = currentTime + Duration.ofMinutes(expiryTimeLimit).toMillis();
			userTokenMapping.put(userName, resetToken);
			Properties userDetails = new Properties();
			userDetails.put("userName",userName);
			userDetails.put("tokenExpiryTime",String.valueOf(expiryTime));
			userTokenDetails.put(resetToken,userDetails);
		}
		toReturn.append("/resetPassword.do?method=validateResetPasswordToken&reset_password_token=");
		toReturn.append(resetToken);				
		return toReturn.toString();
	}

	/**
	 * Notifies a successful reset. It goes to the user's address, or to the admin address when the
	 * user has none, and the admin address is always passed as the third SmtpEMailer argument.
	 */
	public static void sendSuccessMailForPasswordUpdate(String userName, String userMailId) {
		try {
			String smtpMailId = Constants.EMAIL_ADDRESS;
			String productURL = com.adventnet.appmanager.util.GenURLForHTML.getServerUrl();
			String toMailId = (userMailId != null) && !"".equals(userMailId) ? userMailId : Constants.ADMIN_EMAIL_ADDRESS;
			String mailSubject = FormatUtil.getString("am.webclient.reset.password.success.mail.subject.text", new String[] {OEMUtil.getOEMString("product.name")});
			String mailContent = FormatUtil.getString("am.webclient.reset.password.success.mail.content.text", new String[]{userName,OEMUtil.getOEMString("product.name"),productURL});
			SmtpEMailer mailer = null;
			mailer = new SmtpEMailer(smtpMailId, toMailId, Constants.ADMIN_EMAIL_ADDRESS, mailSubject);
			mailer.setModule("Password Reset Success Notification");
			mailer.setModuleName(userName);
			mailer.sendMessage("", null, true, mailContent,0, null); 
		} catch (Exception e) {
			AMLog.debug("UserUtil :: sendResetPasswordMail() :: Exception occured while sending the reset password. Error Message: "+e.getMessage());
			e.printStackTrace();
		}		
	}

	/**
	 * Returns a status code, tested in this order: "plugin", "resetRestricted", "invalidToken" for
	 * an unknown token, "invalidUser" when the token's user id is "-1", "aduser" for a domain
	 * user, "tokenExpired", and otherwise "noerror". Because of this order, an expired token of a
	 * deleted user reports invalidUser. Expired tokens are reported but not removed from the maps
	 * here.
	 */
	public static String validateResetToken(String resetPasswordToken) {
		String toReturn = "noerror";
		if(PluginUtil.isPlugin()) {
			toReturn="plugin";
		}else if(!DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.reset.password.enabled")) {
			toReturn="resetRestricted";
		}else if(userTokenDetails.containsKey(resetPasswordToken)) {
			long currentTime = System.currentTimeMillis();
			Properties userDetails = userTokenDetails.get(resetPasswordToken);
			String userName = userDetails.getProperty("userName");
			long expiryTime = Long.parseLong(userDetails.getProperty("tokenExpiryTime"));
			if("-1".equals(DBUtil.getUserID(userName))) {
				toReturn = "invalidUser";
			}else if(ADAuthenticationUtil.getDomainIDforUser(userName) != -1) {
				toReturn = "aduser";
			} else if(currentTime > expiryTime) {
				toReturn = "tokenExpired";
			}
		}else {
			toReturn = "invalidToken";
		}
		AMLog.debug("UserUtil :: validateResetToken() :: Reset Password token is validated and the response message is "+toReturn);
		return toReturn;
	}
	
	/**
	 * Sessions for a user are kept in UserSessionHandler.sessMap under the key "<userId>_list".
	 * The set is locked while it is walked. Each session is logged out with the reset-password
	 * message and then invalidated, and a failure on one session does not stop the rest. The whole
	 * list key is removed afterwards.
	 */
	public static void removeExistingSessionForUser(String userName) {
        try {
            Hashtable ht = UserSessionHandler.sessMap;
            String userId = DBUtil.getUserID(userName);
            if (ht != null && !ht.isEmpty() && userName != null){
                Set<HashSet> sessions = (Set) ht.get(userId + "_list");
                if (sessions != null)
                {
                    synchronized (sessions)
                    {
                        Iterator<HashSet> itr = sessions.iterator();
                        while (itr.hasNext())
                        {
                            try
                            {
                                HttpSession hs = (HttpSession) itr.next();
                                if (hs != null)
                                {
                                    UserSessionHandler.updateLogoutSessionDetails("am.webclient.reset.password.session.delete.user.msg", hs);
                                    hs.invalidate();
                                }
                            }
                            catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    ht.remove(userId + "_list");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.debug("UserUtil :: removeExistingSessionForUser() :: Exception while retrieving session list");
        }
    }

    /**
     * Starts as restricted, so an exception leaves the answer true. Plugin builds, or the
     * restriction setting being off, return false. With the restriction on, only the super admin
     * is exempt.
     */
    public static boolean isUserOperationRestricted(String userName) {
		boolean toReturn = true; //Default true to restrict
	    try {
			boolean isPlugin = PluginUtil.isPlugin();
			boolean isUserOperationRestrictedForNormalAdmin = DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.userOperationRestriction.enabled");
			if(!isPlugin && isUserOperationRestrictedForNormalAdmin){
				if(isUserOperationRestrictedForNormalAdmin && (userName != null) && (DBUtil.isSuperAdmin(userName))){
					toReturn = false;
					AMLog.debug("UserUtil :: isUserOperationRestricted() :: User Operation Restriction is Disabled for Super Admin Account");
				} else {
					AMLog.debug("UserUtil :: isUserOperationRestricted() :: User Operation is Restricted");
				}
			}else{
				toReturn = false;
				AMLog.debug("UserUtil :: isUserOperationRestricted() :: User Operation is not restricted. Plugin Build: "+isPlugin+" :: isUserOperationRestrictedForNormalAdmin: "+isUserOperationRestrictedForNormalAdmin);
			}
		}catch(Exception ex) {
			AMLog.debug("UserUtil :: isUserOperationRestricted() :: Exception occured while checking user operation restriction  :: "+ex.getMessage());
			ex.getMessage();
		}
		return toReturn;
	}
	
	/**
	 * Password rules run only for createUser, or for updateUser when updateChk is non-null and not
	 * "false". Any other method returns "noerror". A null or empty user name returns
	 * "userNameempty" before the method is checked.
	 */
	public static String validatePassword(String userName, String password, String confirmPassword, String oldPassword, String method, String updateChk) {
		String errType = "noerror";
		try {
			if( userName != null && !"".equals(userName)){
			if((method != null && ("createUser".equals(method)))
			 || (("updateUser".equals(method)) && ((updateChk != null && !"false".equals(updateChk))))){	
				errType = updatepwdCheck(userName, password, confirmPassword, oldPassword,method);
				}
	    	}else{
			errType = "userNameempty";
			}
		}catch(Exception ex)
		{
			AMLog.debug("UserUtil :: validatePassword() :: Exception occurred while validating the given password for  "+userName+" user. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return errType;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: pwdempty, confirmpwdempty,
	 * pwdnotequal, sameasoldpwd, pwdlen (configured minimum up to 255), sameasuser, notRegEx, then
	 * pwdinhistory. The history check applies only to updateUser with the policy enabled. With a
	 * minimum of 8, for example, "abc12" matching its confirmation returns "pwdlen". oldpassword
	 * must be non-null once the two new values match, and the minimum-length setting must be
	 * numeric.
	 */
	public static String updatepwdCheck(String userName, String password, String confirmPassword, String oldpassword, String method){
		String errType = "noerror";
		UserSessionHandler ush = UserSessionHandler.getInstance();
		int passwordMinLength = Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwd.minimum.length"));

		if(password != null && !"".equals(password)){
		if(confirmPassword != null && !"".equals(confirmPassword)){
		if(password.equals(confirmPassword)){
		if(oldpassword.equals(password)){
			errType = "sameasoldpwd";
			return errType;
		}
		int pwdLen = password.length();
		if(pwdLen >= passwordMinLength && pwdLen <= 255){
		if(ush.checkUserNameAsPwd(userName,password)){
	    if(ush.checkwithRegEx(userName,password)){
		if("updateUser".equals(method) && ush.getPwdPolicyEnabledStatus() && !ush.checkForPwdHistory(userName,password)){
			errType = "pwdinhistory";
			return errType;
		}}else{
			errType = "notRegEx";
			return errType;
		}}else{
		        errType = "sameasuser";
			return errType;
		}}else{
			errType = "pwdlen";
			return errType;
		}}else{
			errType = "pwdnotequal";
			return errType;
		}}else{
			errType = "confirmpwdempty";
			return errType;
		}}else{
			errType = "pwdempty";
			return errType;
		}
		return errType;
	}

	/**
	 * Returns a resource key, or "" when every rule passes. The old-password checks only set
	 * errType and do not return, so the history check after them can overwrite it. For example, an
	 * unchanged password that is also in history reports the history key, while an unchanged
	 * password alone reports the old-equals-new key at the end.
	 */
	public static String updatepwdCheckForRestApi(String userName, String password, String oldpassword){
		String errType = "";
		UserSessionHandler ush = UserSessionHandler.getInstance();
		int passwordMinLength = Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwd.minimum.length"));

		if(password != null && !"".equals(password)){
			int pwdLen = password.length();
			if(pwdLen >= passwordMinLength && pwdLen <= 255){
				if(ush.checkUserNameAsPwd(userName,password)){
					if(ush.checkwithRegEx(userName,password)){
						if(!SecurityUtil.isValid(oldpassword)){
							errType = "am.webclient.jsalertforoldpassword.text";
						}
						else if(oldpassword.equals(password)){
							errType = "am.webclient.jsalertforOldNewPassword.equal.text";
						}
						if(ush.getPwdPolicyEnabledStatus() && !ush.checkForPwdHistory(userName,password)){
							errType = "am.webclient.userconfig.password.historylast.text";
							return errType;
						}
					}else{
						errType = "am.webclient.userconfig.password.vaildation.text";
						return errType;
					}
				}else{
					errType = "am.webclient.userconfig.passwordrules.noduplication.text";
					return errType;
				}
			}else{
				errType = "am.webclient.userconfig.password.Length.text";
				return errType;
			}
		}else{
			errType = "am.webclient.jsalertforpassword.text";
			return errType;
		}
		return errType;
	}

/**
 *
 * @param apiKey
 * @return the user name owning the given API key, or null if none
 */
	public static String getUserNameForAPIKey(String apiKey)
	{
		String userName = null;
		ResultSet rs = null;
		java.sql.PreparedStatement ps=null;
		StringBuffer query= new StringBuffer(); 
		try{
			query.append("SELECT USERNAME FROM AM_UserPasswordTable WHERE ");
			// Compares against the decoded APIKEY column, the same form that validateAPIKey and
			// getAPIKeyForUser read.
			query.append(DBQueryUtil.decodeToString("APIKEY"));
			query.append(" = ?");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, apiKey);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				userName = rs.getString("USERNAME");
			}
		}catch(Exception e){
			AMLog.debug("UserUtil :: getUserNameForAPIKey() :: Exception occured while fetching username for the given API Key  :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return userName;
	}
	
	/**
	 * Adds one mapping row per call; this method does not look for an existing row, which
	 * saveUserBusinessHoursDetails handles by choosing update instead.
	 */
	public static void insertUserBusinessHoursMapper(long userId, long businessHoursId, int businessHoursType) {	
		java.sql.PreparedStatement ps=null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_USER_BUSINESSHOURSMAPPER(USERID,BUSINESSHOURSID,BUSINESSHOURSTYPE) VALUES(?,?,?)");
			ps.setLong(1, userId);
			ps.setLong(2, businessHoursId);
			ps.setInt(3, businessHoursType);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception e) {
			AMLog.debug("UserUtil :: insertUserBusinessHoursMapper :: Exception while inserting the Business Hours mapping for the User. ErrorMessage: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * true means the UPDATE ran without an exception. It does not mean a row for the user existed
	 * to be changed.
	 */
	public static boolean updateUserBusinessHoursMapper(long userId, long businessHoursId, int businessHoursType) {	
		java.sql.PreparedStatement ps=null;
		boolean toRet = false;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_USER_BUSINESSHOURSMAPPER SET BUSINESSHOURSID=?, BUSINESSHOURSTYPE=? WHERE USERID=?");
			ps.setLong(1, businessHoursId);
			ps.setInt(2, businessHoursType);
			ps.setLong(3, userId);
			AMConnectionPool.executeUpdateStmt(ps);
			toRet = true;
		}catch(Exception e) {
			AMLog.debug("UserUtil :: updateUserBusinessHoursMapper :: Exception while updating the Business Hours mapping for the User. ErrorMessage: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toRet;
	}
	
	public static void deleteUserBusinessHoursMapping(long userId) {
		java.sql.PreparedStatement ps=null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_USER_BUSINESSHOURSMAPPER WHERE USERID=?");
			ps.setLong(1, userId);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception e) {
			AMLog.debug("UserUtil :: deleteUserBusinessHoursMapping :: Exception while deleting the Business Hours mapping for the User. ErrorMessage: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Removes every user's mapping to the given business-hours id, unlike
	 * deleteUserBusinessHoursMapping, which removes by user.
	 */
	public static void removeUserBusinessHoursMapping(long businessHourId) {
		java.sql.PreparedStatement ps=null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_USER_BUSINESSHOURSMAPPER WHERE BUSINESSHOURSID=?");
			ps.setLong(1, businessHourId);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception e) {
			AMLog.debug("UserUtil :: removeUserBusinessHoursMapping :: Exception while removing the Business Hours mapping for the User during the business hour deletion. ErrorMessage: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}	
	
	/**
	 * The returned Properties always carry "businessHourAssociatedToUser", because it is set in
	 * finally even after a failure. When a mapping exists, "selectedBusinessHourID" and
	 * "businessType" are added, for example {true, "3", "1"}; otherwise only the flag "false" is
	 * present.
	 */
	public static Properties getUserAssociatedBusinessDetails(long userId) {
		java.sql.PreparedStatement ps=null;
		ResultSet rs = null;
		Properties prop = new Properties();
		boolean businessHourAssociatedToUser = false;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("SELECT BUSINESSHOURSID, BUSINESSHOURSTYPE FROM AM_USER_BUSINESSHOURSMAPPER WHERE USERID=?");
			ps.setLong(1, userId);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) 
			{
				businessHourAssociatedToUser = true;
				prop.setProperty("selectedBusinessHourID", rs.getString("BUSINESSHOURSID"));
				prop.setProperty("businessType", rs.getString("BUSINESSHOURSTYPE"));
			}
		}catch(Exception e) {
			AMLog.debug("UserUtil :: getUserAssociatedBusinessDetails :: Exception while getting the Business Hours mapping for the User. ErrorMessage: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			prop.setProperty("businessHourAssociatedToUser", String.valueOf(businessHourAssociatedToUser));
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return prop;
	}
	
	/**
	 * A non-null association flag updates the row when actualBussinessID is non-empty and inserts
	 * one otherwise. A null flag with a non-empty actualBussinessID deletes the user's mapping,
	 * and a null flag with no existing id does nothing. The type defaults to 1 when absent.
	 * selectedBusinessHourID must parse as a long whenever the flag is set.
	 */
	public static void saveUserBusinessHoursDetails(Long userId, String isBusinessHourAssociatedToUser, String actualBussinessID, String selectedBusinessHourID, String businessType) {
		if(isBusinessHourAssociatedToUser != null) {
			Long businessID = Long.parseLong(selectedBusinessHourID);
			int executeDuringBH = businessType != null ? Integer.parseInt(businessType) : 1;
			if(actualBussinessID != null && !"".equals(actualBussinessID))
			{
				UserUtil.updateUserBusinessHoursMapper(userId, businessID, executeDuringBH);	
			}
			else {
				UserUtil.insertUserBusinessHoursMapper(userId, businessID, executeDuringBH);					
			}		
		}else if(actualBussinessID != null && !"".equals(actualBussinessID)){
			UserUtil.deleteUserBusinessHoursMapping(userId);
		}		
	}
	
	public static void addUserToBusinessHoursCache(String userName) {
		if(!businessHourUsers.contains(userName)){
			businessHourUsers.add(userName);
		}
	}
	
	public static boolean isUserHasBusinessHours(String userName){
		return businessHourUsers.contains(userName) ? true : false;
	}
	
	public static void removeUserFromBusinessHoursCache(String userName){
		businessHourUsers.remove(userName);
	}

	/**
	 * A user counts as valid only when the id exists in the password table and the user also has
	 * at least one group row.
	 */
	public static Boolean isValidUserId(long userId)
	{
		ResultSet rs = null;
		java.sql.PreparedStatement ps = null;
		boolean isValidUser = false;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT DISTINCT(USERID) FROM AM_UserPasswordTable UPT, AM_UserGroupTable UGT where UPT.USERNAME=UGT.USERNAME and UPT.USERID=?");
			ps.setLong(1, userId);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next())
			{
				isValidUser = true;
			}
		}catch(Exception e)
		{
			AMLog.debug("UserUtil :: isValidUserId() :: Exception while checking whther the user id: "+userId+ " is valid user. ErrorMessage: "+e.getMessage());
			e.printStackTrace();
		}finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isValidUser;
	}
	
	/**
	 * Returns the first mapped distinguished name, or "" when the user has no domain mapping or
	 * the query fails.
	 */
	public static String getDistinguishedName(long userId)
	{
		ResultSet rs = null;
		java.sql.PreparedStatement ps = null;
		String distinguishedName = "";
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT DISTINGUISHEDNAME FROM AM_DOMAINUSER_MAPPER WHERE USERID=?");
			ps.setLong(1, userId);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next())
			{
				distinguishedName = rs.getString("DISTINGUISHEDNAME");
			}
		}catch(Exception e)
		{
			AMLog.debug("UserUtil :: getDistinguishedName() :: Exception while getting distinguished Name for the user id: "+userId+". ErrorMessage: "+e.getMessage());
			e.printStackTrace();
		}finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return distinguishedName;
	}
	
	/**
	 * Adds one batch row per domain id and runs them together. An id that fails parseLong is
	 * skipped after its exception is printed, and the others are still inserted. The insert lists
	 * no columns, so the values follow the table's column order: user id, domain id, distinguished
	 * name.
	 */
	public static void insertDomainUserMapping(Long userId, String distinguishedName,
			String[] domainIds)
	{
		java.sql.PreparedStatement ps = null;
		try
		{
			ps  = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DOMAINUSER_MAPPER values (?,?,?)");
			for(String id :domainIds)
			{
			    try{
			    	ps.setLong(1, userId);
			    	ps.setLong(2,AMSecurityUtil.parseLong(id));
				    ps.setString(3, distinguishedName);
	                ps.addBatch();
			    }catch(Exception ex)
			    {
			        ex.printStackTrace();
			    }
			}
			AMConnectionPool.executeBatch(ps);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Returns the PASSWORD column exactly as stored, matching the user name with exact case, or
	 * null when no user matches.
	 */
	public static String getUserHashedPassword(String userName) {
		String userPassword = null;
		java.sql.PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT PASSWORD FROM AM_UserPasswordTable WHERE USERNAME = ?");
			ps.setString(1, userName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) 
			{
				userPassword = rs.getString(1);
			}
		}catch(Exception ex) {
			AMLog.debug("UserUtil :: getUserHashedPassword() :: Exception occurred while fetching user Password. Error: "+ex.getMessage());
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return userPassword;
	}
	
	/**
	 * The class-level lock serialises inserts. The attempt time is taken at insert as the current
	 * epoch milliseconds, not from the Properties.
	 */
	public static synchronized void insertIncorrectLoginDetails(Properties userDetails) {
		java.sql.PreparedStatement ps=null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_IncorrectLoginDetails(USERNAME,HOSTNAME,LOGINATTEMPTEDTIME,OS,BROWSER,DETAILS) VALUES(?,?,?,?,?,?)");
			ps.setString(1,userDetails.getProperty("USERNAME")); 
			ps.setString(2,userDetails.getProperty("HOSTNAME")); 		
			ps.setLong(3,System.currentTimeMillis()); 
			ps.setString(4,userDetails.getProperty("OS")); 
			ps.setString(5,userDetails.getProperty("BROWSER")); 
			ps.setString(6,userDetails.getProperty("DETAILS")); 
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception e) {
			AMLog.debug("UserUtil :: insertIncorrectLoginDetails() :: Exception while inserting incorrect login details. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Keeps only the part after the first backslash, so "DOM\bob" becomes "bob". A null or empty
	 * name is recorded as "-". The host is passed through AuditUtil.changeLoopBackAddress, and
	 * browser and OS are parsed from the user agent.
	 */
	public static Properties getLoginUserDetails(String userAgent,String username,String remoteHost)
	{
		Properties loginDetails = new Properties();
		try{
			if (username != null && !"".equalsIgnoreCase(username)) {
				String[] userNameArray = username.trim().split("\\\\", 2);
				if (userNameArray.length > 1) {
					username = userNameArray[1];
				}
			} else {
				username = "-";
			}
			loginDetails.put("USERNAME",username);
			loginDetails.put("HOSTNAME",AuditUtil.changeLoopBackAddress(remoteHost));
			loginDetails.put("BROWSER",AuditUtil.getBrowserNameFromUserAgent(userAgent));
			loginDetails.put("OS",AuditUtil.getOSFromUserAgent(userAgent));
		}catch(Exception ex) {
			AMLog.debug("UserUtil :: getLoginUserDetails() :: Exception occured while setting the user details in properties. Error Message: "+ex.getMessage());
		}
		return loginDetails;
	}
	
	/**
	 * Only the super admin receives rows; any other caller gets an empty array. Each USERNAME is
	 * trimmed, has backslashes and double quotes escaped, and has whitespace runs collapsed, so a
	 * "b"  c becomes a \"b\" c. DETAILS is stored as a resource key and resolved through
	 * FormatUtil.getString. A row that throws partway is still added with the fields set before
	 * the failure.
	 */
	public static JsonArray getIncorrectLoginDetails(String userName) {
		JsonArray toReturn = new JsonArray();
		ResultSet rs = null;
		java.sql.PreparedStatement ps=null;
		try
		{
			if(!DBUtil.isSuperAdmin(userName)) {
				return toReturn;
			}
			String query = "SELECT USERNAME, HOSTNAME, OS, BROWSER, LOGINATTEMPTEDTIME, DETAILS FROM AM_IncorrectLoginDetails WHERE USERNAME NOT IN ('systemadmin_enterprise')";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				JsonObject userDetails = new JsonObject();
				try{
					userDetails.addProperty("USERNAME", rs.getString("USERNAME").trim().replace("\\","\\\\").replace("\"","\\\"").replaceAll("\\s+"," "));
					userDetails.addProperty("HOSTNAME", rs.getString("HOSTNAME"));
					userDetails.addProperty("OS", rs.getString("OS"));
					userDetails.addProperty("BROWSER", rs.getString("BROWSER"));
					long loginTimeInMilliseconds = rs.getLong("LOGINATTEMPTEDTIME");
					Date resultdate = new Date(loginTimeInMilliseconds);
					String loginTime = AuditUtil.formatDate(AuditUtil.AUDITTIME, resultdate);
					userDetails.addProperty("LOGINATTEMPTEDTIME", loginTime);
					String failureDetails = FormatUtil.getString(rs.getString("DETAILS"));
					userDetails.addProperty("FAILUREDETAILS", failureDetails);
				}catch(Exception ex) {
					ex.printStackTrace();
				}
				toReturn.add(userDetails);
			}
				
		}catch(Exception e) {
			AMLog.debug("UserUtil :: getIncorrectLoginDetails() :: Exception while getting incorrect login details. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	} 
	
	/**
	 * Compares names case-insensitively, so "Admin" and "ADMIN" both match the same stored user.
	 */
	public static Boolean isUserExist(String userName) {
		 ResultSet rs=null;
		 java.sql.PreparedStatement ps=null;
		 Boolean isUserExist = false;
	       try {
	            ps = AMConnectionPool.getPreparedStatement("select USERID from AM_UserPasswordTable where UPPER(USERNAME)=?");
	            ps.setString(1, userName.toUpperCase());
	            rs = ps.executeQuery();
	            if(rs.next()) {
	                isUserExist = true ;
	            }
	        } catch (Exception e) {
	        	AMLog.debug("UserUtil :: isUserExist() :: Exception while checking whether "+userName+" user is exist. Error Message: "+e.getMessage());
	        	e.printStackTrace();
	        } finally {
	            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	        }
	       return isUserExist;
	}
	
	/**
	 * Reset is on only when the global setting is enabled and the build is not a plugin.
	 */
	public static boolean isResetPasswordEnabled() {
		boolean toReturn = true;
		if((!DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.reset.password.enabled")) || PluginUtil.isPlugin()){
			toReturn = false;
		} 
		return toReturn;
	}

    /**
     * The role comes from the cached API-key details, with "USERS" as the default when the key is
     * unknown or has no GROUPNAME. Unless disableRestrictedAdmin is set, a RESTRICTEDADMIN value
     * other than "1" turns ADMIN or ENTERPRISEADMIN into "DELEGATEDADMIN". For example, ADMIN with
     * "0" gives DELEGATEDADMIN, and ADMIN with "1" stays ADMIN.
     */
    public static String getUserRoleForAPI(String apiKey) {
        Hashtable<String, String> userProps = Constants.getUserDetailsForAPIKey(apiKey);
        String userRole = "USERS";
        try {
            if (userProps == null) {
                return userRole;
            }
            userRole = userProps.getOrDefault("GROUPNAME", "USERS");
            if (DBUtil.getGlobalConfigValueasBoolean("disableRestrictedAdmin")) {
                return userRole;
            }

            String userRoleAccess = userProps.getOrDefault("RESTRICTEDADMIN", "1");
            if (!userRoleAccess.equals("1")) {
                userRole = (userRole.equals("ADMIN") || userRole.equals("ENTERPRISEADMIN")) ? "DELEGATEDADMIN" : userRole;
                return userRole;
            }
        }catch(Exception ex){
            AMLog.debug("UserUtil :: getUserRoleForAPI() :: Exception occurred while fetching user reole for the API. Error: "+ex.getMessage());
            ex.printStackTrace();
        }
        return userRole;
    }
   
    public static String getAPIKeyForRequest(HttpServletRequest request){
		String apiKey = null;
		try{
			String reqPath = null;
			try {
				reqPath = AMSecurityUtil.getNormalizedRequestPath(request);
			} catch (Exception ex) {
				AMLog.debug("UserUtil :: getAPIKeyForRequest() :: Exception while retrieving req path : "+ex.getMessage());
			}

			// V3 REST paths take the key only from the Authorization header. Other paths prefer
			// the "apikey" parameter and fall back to that header.
			boolean isAPIV3 = (reqPath != null && AMSecurityUtil.isRestAPIV3URL(reqPath));
			if(isAPIV3) {
				apiKey = request.getHeader("Authorization");
			}else{
				apiKey = request.getParameter("apikey");
				if(apiKey == null) {
					apiKey =request.getHeader("Authorization");
				}
			}
			// Requests with the mobile app header, on paths not in the skip list, can also use
			// X-API-Key. On V2 paths the "APMI-authtoken" text is removed, and the key is then
			// swapped for the one that validateMobileApiRequest returns. A null or
			// "session_expired" result makes the method return the sentinel "session_expired",
			// which callers must check for.
			if(request.getHeader("ITOM-APP-INFO") != null && !Constants.API_LIST_TOSKIP_MOBILE_APP_SESSION_VALIDATION.contains(reqPath)) {
				if(apiKey == null) {
					apiKey =request.getHeader("X-API-Key");
				}
				if(reqPath!=null && AMSecurityUtil.isRestAPIV2URL(reqPath) && apiKey != null){
					apiKey = apiKey.replaceAll("APMI-authtoken","");
				}
				apiKey = DBUtil.validateMobileApiRequest(apiKey, request.getHeader("ITOM-APP-INFO"));
				if(apiKey == null || "session_expired".equals(apiKey)) {
					AMLog.debug("UserUtil:: getAPIKeyForRequest: Mobile app session expired or invalid appkey!");
					return "session_expired";
				}
			}
			// As a last step, a key that SecurityUtil.isValid rejects is replaced by the "apikey"
			// request attribute when one was set.
			if(!SecurityUtil.isValid(apiKey) && (request.getAttribute("apikey")!= null)) {
				apiKey = (String) request.getAttribute("apikey");
			}
		}catch(Exception e){
			AMLog.debug("UserUtil :: getAPIKeyForRequest() :: Exception occurred while fetching user API from the request. Error: "+e.getMessage());
			e.printStackTrace();
		}
		return apiKey;
	}

	/**
	 * Looks up the decoded key by numeric id; returns null when no user has that id.
	 */
	public static String getAPIKeyForUserId(Long userId) {
		ResultSet rs = null;
		String apiKey = null;
		java.sql.PreparedStatement ps = null;
		try{
			String query = "SELECT " + DBQueryUtil.decodeToString("APIKEY") + " AS APIKEY FROM AM_UserPasswordTable WHERE USERID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, userId);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				apiKey = rs.getString("APIKEY");
			}
		}catch(Exception e){
			AMLog.debug("UserUtil :: getAPIKeyForUserId() :: Exception occurred while fetching user API for User Id: "+userId+". Error: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return apiKey;
	}

	/**
	 * Applies only when business hours are enabled and the user is not the super admin; everyone
	 * else passes. A user with no mapping passes and is removed from the cache. For a mapped user,
	 * the result comes from AMThresholdApplier.checkforBussinessHour called through reflection. A
	 * refusal adds the user to businessHourUsers, which isUserHasBusinessHours reads. An exception
	 * leaves the answer true.
	 */
	public static boolean validateBusinessHours(String userName){
		boolean toReturn = true;
		if(DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.businessHours.enabled") && !DBUtil.isSuperAdmin(userName)) {
			ResultSet rs = null;
			java.sql.PreparedStatement ps = null;
			String query = "SELECT BH.BUSINESSHOURSID, BH.BUSINESSHOURSTYPE FROM AM_USER_BUSINESSHOURSMAPPER BH JOIN AM_UserPasswordTable UP ON UP.USERID=BH.USERID WHERE UPPER(UP.USERNAME)=?";
			try{
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, userName.toUpperCase());
				rs = ps.executeQuery();
				if(rs.next()){
					Long businessHoursId = rs.getLong("BUSINESSHOURSID");
					int businessHoursType = rs.getInt("BUSINESSHOURSTYPE");
					Class businessHours = Class.forName("com.adventnet.appmanager.fault.AMThresholdApplier");
					toReturn = (Boolean) Reflect.on(businessHours).call("checkforBussinessHour",businessHoursId, businessHoursType).get();
					if(toReturn){
						UserUtil.removeUserFromBusinessHoursCache(userName);
					} else {
						UserUtil.addUserToBusinessHoursCache(userName);
						AMLog.debug("UserUtil : validateBusinessHours() :: User tried to Login other than the configured Business Hours for username: "+userName+" :: Associated Business Hours Id: "+businessHoursId+" :: Business Hours Type: "+businessHoursType);
					}
				}else {
					UserUtil.removeUserFromBusinessHoursCache(userName);
				}
			} catch(Exception e) {
				AMLog.debug("UserUtil :: validateBusinessHours() :: Exception occurred while checking Bussiness Hours for user during the Login. Error Message: "+e.getMessage());
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return toReturn;
	}
	/**
	 * Compares role names case-insensitively with the ROLES constants and returns the localized
	 * label. An unknown role is returned unchanged, and a null role throws inside the try, so null
	 * is returned.
	 */
	public static String getDisplayNameForUserRole(String userRole){
		String toReturn = userRole;
		try {
			if(userRole.equalsIgnoreCase(UserCreationUtil.ROLES.ADMIN.toString()) || userRole.equalsIgnoreCase(UserCreationUtil.ROLES.ENTERPRISEADMIN.toString())){
				toReturn = FormatUtil.getString("am.webclient.user.Administrator.text");
			}else if(userRole.equalsIgnoreCase(UserCreationUtil.ROLES.DELEGATEDADMIN.toString())) {
				toReturn = FormatUtil.getString("am.webclient.delegatedadmin.text");
			}else if(userRole.equalsIgnoreCase(UserCreationUtil.ROLES.OPERATOR.toString())) {
				toReturn = FormatUtil.getString("am.webclient.role.operator.text");
			}else if(userRole.equalsIgnoreCase(UserCreationUtil.ROLES.USERS.toString())) {
				toReturn = FormatUtil.getString("am.webclient.role.user.text");
			}else if(userRole.equalsIgnoreCase(UserCreationUtil.ROLES.MANAGER.toString())) {
				toReturn = FormatUtil.getString("am.webclient.role.manager.text");
			}
		}catch(Exception ex) {
			AMLog.debug("UserUtil :: getDisplayNameForUserRole() :: Exception occurred while getting displayname for the given user role: " +userRole+" :: Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return toReturn;
	}

	public static Boolean isUniqueUserEmailId(Long userId, String emailId) {
		return isUniqueUserEmailId(userId, emailId, false);
	}
	
	/**
	 * Looks for another user, with a different USERID, that holds the same EMAILID. Plugin builds
	 * and AAM calls skip the check and return true. A query failure returns false, so an error
	 * counts as not unique.
	 */
	public static Boolean isUniqueUserEmailId(Long userId, String emailId, Boolean isAPICallFromAAM) {
		Boolean toReturn = true;
		java.sql.PreparedStatement ps=null;
		ResultSet rs = null; 
		try {
			boolean isPlugin = PluginUtil.isPlugin();
			if(!isPlugin && !isAPICallFromAAM) {
				ps = AMConnectionPool.getPreparedStatement("SELECT USERID FROM AM_UserPasswordTable WHERE USERID!=? AND EMAILID=?");
				ps.setLong(1, userId);
				ps.setString(2, emailId);
				rs=AMConnectionPool.executeQuery(ps);
				if(rs.next()){
					toReturn = false;
				}
			} else {
				AMLog.debug("UserUtil :: isUniqueUserEmailId() :: User EmailId validation is skipped for :: "+emailId+" :: Plugin Build :: "+isPlugin+" :: isAPICallFromAAM :: "+isAPICallFromAAM);
			}
		}catch(Exception e){
			toReturn = false;
			e.printStackTrace();
			AMLog.debug("UserUtil :: isUniqueUserEmailId() :: Exception occured while validating the emailId :: "+emailId+" for userUd: "+userId+" :: Error Message  :: "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}
	
	public static Boolean isUserNameUnique(Long userId, String userName) {
		return isUserNameUnique(userId, userName, false);
	}
	
	/**
	 * Same rule as the email check, but compares names case-insensitively. Errors also return
	 * false here.
	 */
	public static Boolean isUserNameUnique(Long userId, String userName, Boolean isAPICallFromAAM) {
		Boolean toReturn = true;
		java.sql.PreparedStatement ps=null;
		ResultSet rs = null;
		try {
			boolean isPlugin = PluginUtil.isPlugin();
			if(!isPlugin && !isAPICallFromAAM) {
				ps = AMConnectionPool.getPreparedStatement("SELECT USERID FROM AM_UserPasswordTable WHERE USERID!=? AND UPPER(USERNAME)=?");
				ps.setLong(1, userId);
				ps.setString(2, userName.toUpperCase());
				rs=AMConnectionPool.executeQuery(ps);
				if(rs.next()){
					toReturn = false;
				}
			} else {
				AMLog.debug("UserUtil :: isUserNameUnique() :: User EmailId validation is skipped for :: "+userName+" :: Plugin Build :: "+isPlugin+" :: isAPICallFromAAM :: "+isAPICallFromAAM);
			}
		}catch(Exception e){
			toReturn = false;
			e.printStackTrace();
			AMLog.debug("UserUtil :: isUniqueUserEmailId() :: Exception occured while validating the emailId :: "+userName+" for userUd: "+userId+" :: Error Message  :: "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}
	
	/**
	 * Groups the non-empty email ids and reports whether any appears more than once. NULL email
	 * values fail the != '' test, so they never count as duplicates.
	 */
	public static Boolean hasDuplicateEmailId() {
		ResultSet rs = null; 
		try {
			rs=AMConnectionPool.executeQueryStmt("SELECT EMAILID, COUNT(EMAILID) FROM AM_USERPASSWORDTABLE WHERE EMAILID !='' GROUP BY EMAILID HAVING COUNT(EMAILID) > 1");
			if(rs.next()){
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("UserUtil :: hasDuplicateEmailId() :: Exception occured while check whther the email Id has duplicate value :: Error Message  :: "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return false;
	}


	/**
	 * A role counts as privileged when it is non-empty, is not USERS, and is not an unrestricted
	 * admin. For example, OPERATOR gives true, ADMIN with restrictedAdmin "1" gives false, and
	 * ADMIN with "0" gives true.
	 */
	public static Boolean isPrivilegedeUser(String userRole,String restrictedAdmin){
		Boolean toReturn = false;
		try{
			if(SecurityUtil.isValid(userRole) && !UserCreationUtil.ROLES.USERS.toString().equalsIgnoreCase(userRole) && !(((UserCreationUtil.ROLES.ADMIN.toString().equalsIgnoreCase(userRole)) || (UserCreationUtil.ROLES.ENTERPRISEADMIN.toString().equalsIgnoreCase(userRole))) && "1".equals(restrictedAdmin))){
				toReturn = true;
			}
		}catch(Exception ex) {
			AMLog.debug("UserUtil :: isPrivilegedeUser() :: Exception occurred while check whetherr the given user role: "+userRole+" is Privileged :: Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return toReturn;
	}
	
	public static Boolean updateUserPassword(String userName, String password){
		java.sql.PreparedStatement ps = null;
		Boolean updateStatus = false;
		try{
			String passwordHashingAlgorithm = DefaultAuthenticationUtil.getPasswordHashingAlgorithm();
			Boolean isBCrypt = "bcrypt".equalsIgnoreCase(passwordHashingAlgorithm);
			String passwordHashingSalt = DefaultAuthenticationUtil.generateSalt(passwordHashingAlgorithm);
			String hashedPassword = DefaultAuthenticationUtil.getHashedPassword(password, passwordHashingSalt, passwordHashingAlgorithm);
			int column = 1;
			// BCrypt sets SALT to null; other algorithms store the salt through
			// DBQueryUtil.encode. The running column index shifts the user-name position with that
			// choice: bcrypt binds hash, algorithm and user as 1–3, while other algorithms bind
			// hash, algorithm, salt and user as 1–4. FORCECHANGEPASSWORD is cleared either way.
			String userPasswordQuery = isBCrypt ?  "UPDATE AM_UserPasswordTable set PASSWORD=?,ALGORITHM=?,FORCECHANGEPASSWORD=0,SALT=null WHERE USERNAME=?" :
					"UPDATE AM_UserPasswordTable set PASSWORD=?,ALGORITHM=?,SALT="+DBQueryUtil.encode("?")+",FORCECHANGEPASSWORD=0 WHERE USERNAME=?";
			ps = AMConnectionPool.getPreparedStatement(userPasswordQuery);
			ps.setString(column++,hashedPassword);
			ps.setString(column++,passwordHashingAlgorithm);
			if(!isBCrypt)
				ps.setString(column++,passwordHashingSalt);
			ps.setString(column++,userName);
			ps.addBatch();
			// The single statement runs as a one-row batch. updateStatus becomes true once it runs
			// without an exception, even if no USERNAME matched.
			AMConnectionPool.executeBatch(ps);
			updateStatus = true;
		} catch (Exception ex) {
			AMLog.debug("UserUtil :: updateUserPassword() :: Exception occurred while updating password for " +userName+" userName :: Error Message: "+ex.getMessage());
			ex.printStackTrace();
		} finally{
			AMConnectionPool.closePreparedStatement(ps);

		}
		return updateStatus;
	}

	public static Boolean isUserNameUpdateAllowed(String loginUsername,String loginUserRole,String userName,Boolean isAPICall){
		Boolean status = false;
		try {
			// Every condition must hold. The call is an API call or the build is not a plugin, the
			// target is not the caller and not the super admin, and the caller's role is ADMIN or
			// ENTERPRISEADMIN. Finally, the caller is the super admin or the user-operation
			// restriction is off. Otherwise, and on any exception, the result is false.
			if((isAPICall || !PluginUtil.isPlugin()) && !userName.equalsIgnoreCase(loginUsername) && !DBUtil.isSuperAdmin(userName) && ("ADMIN".equalsIgnoreCase(loginUserRole) || "ENTERPRISEADMIN".equalsIgnoreCase(loginUserRole)) && (DBUtil.isSuperAdmin(loginUsername) || !DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.userOperationRestriction.enabled"))){
				status = true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return status;
	}

	/**
	 * Removes every group row for the user, matching the name with exact case.
	 */
	public static void deleteUserGroups(String userName){
		java.sql.PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_UserGroupTable WHERE USERNAME=?");
			ps.setString(1, userName);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception ex) {
			AMLog.debug("UserUtil :: deleteUserGroups() :: Exception occurred while deleting an entry from the AM_UserGroupTable for " +userName+" userName :: Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * Walks the cached name-to-id mapping, whose values are id strings, and resolves an image path
	 * for each user, keyed by numeric id.
	 */
	public static Map<Long, String> getAllUserImagePath(){
		Map<Long, String> userImagePathMap = new HashMap<Long, String>();
		for (Object key : DBUtil.username_userid_mapping.keySet()) {
			long userId =  Long.parseLong((String) DBUtil.username_userid_mapping.get(key.toString()));
			String imagePath  = getUserImagePath(key.toString(),userId);
			userImagePathMap.put(userId, imagePath);
		} 
		return userImagePathMap;
	}
	
	
	public static String getUserImagePath(String userName,long userId){
		return getUserImagePath(userName,userId,null);
	}
	
	/**
	 * A user's own picture is expected at <users folder>/<name>/<id>.jpg, checked through
	 * AMSecurityUtil.getSecureFile. When it exists as a file, the web path is returned, for
	 * example "/users/bob/12.jpg" on a Unix-like system. Otherwise, or on an error, the default is
	 * returned, which is the stock icon path when the caller passes null.
	 */
	public static String getUserImagePath(String userName,long userId,String defaultImagePath){
		try{
			if(defaultImagePath == null){
				defaultImagePath =DEFAULT_PROFILE_IMAGE_PATH;
			}
			String folderPath=AMSecurityUtil.AMFolders.USERS_FOLDER.getLocation()+File.separator+userName;
			String userImagePath=folderPath+File.separator+userId+".jpg";
			File userImageFile=AMSecurityUtil.getSecureFile(folderPath,userImagePath,true);
			if(userImageFile.exists() && userImageFile.isFile()){
				return File.separator+"users"+File.separator+userName+File.separator+userId+".jpg";
			}
		}catch(Exception e){
			AMLog.debug("UserUtil :: getUserImagePath() :: Exception occurred while fetching user image path for the user: "+userName+" :: Error Message: "+e.getMessage());
			e.printStackTrace();
		}
			return defaultImagePath;
	}
	
	/**
	 * For privileged users, returns " AND " followed by a condition limiting columnName to the
	 * user's resource ids, for appending to an existing WHERE clause. Other users, a null request
	 * and errors all give "", which leaves the query unrestricted.
	 */
	public static String getPrivilegedCondition(HttpServletRequest request, String columnName)
	{
		String privilegeCondition = "";
		try {
			if(request != null && Constants.isPrivilegedUser(request))
			{
				Vector resids = Constants.getResourceIdentity(request.getRemoteUser());
				privilegeCondition = " AND " + EnterpriseUtil.getCondition(columnName, resids);
			}
		}catch(Exception e) {
			AMLog.debug("UserUtil :: getPrivilegedCondition() :: Exception occurred while fetching the Privileged Condition for column: "+columnName+" :: Error Message: "+e.getMessage());
			e.printStackTrace();
		}
		return privilegeCondition;
	}

}
