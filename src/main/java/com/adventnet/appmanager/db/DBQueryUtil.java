/*
 * Builds SQL fragments for MySQL, PostgreSQL or SQL Server, and runs small lookup queries, so
 * callers share one code path for all three backends. The static initializer reads the backend
 * type from the server properties file and loads that backend's properties bundle of named
 * queries. getDBQuery resolves a key through the bundle and falls back to the key itself, so
 * callers may pass either a key or raw SQL. Most builders branch on the shared static dbserver
 * field through isPgsql, isMysql and isMssql, so setDBType changes every later result. The query
 * helpers take statements and result sets from AMConnectionPool, log and swallow most errors, and
 * return defaults such as -1, 0, null or an empty collection. A few static caches live as long as
 * the class: column types per table, the report password, the duplicate-check whitelist and the
 * set of tables that received primary keys.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.calvodex.appmanager.util.heartbeat.HeartbeatMonitorUtil;
import com.calvodex.metrack.util.TrackerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.joor.Reflect;
import org.json.JSONArray;

public class DBQueryUtil {

	/**
	 * Backend identifiers. They are compared case-insensitively against dbserver and also name the
	 * directories under dbutil that hold the query bundles.
	 */
	private static final String POSTGRESQL = "pgsql";
	private static final String MYSQL = "mysql";
	private static final String SQLSERVER = "mssql";
	/**
	 * Backend of the admin server. The field initializer takes it from am.dbserver.type;
	 * initializeDBQuerySettings then replaces it with the admin.dbserver.type system property, and
	 * setAdminServerDBType can change it later. The isAdmin checks trim it, so they need it to be
	 * non-null.
	 */
	public static String admindbserver = System.getProperty("am.dbserver.type");
	public static int dbMajorVersion = 0;
	/**
	 * Backend of this server. It stays mysql unless AMServer.properties sets am.dbserver.type or
	 * setDBType is called, and every isPgsql, isMysql and isMssql check reads it.
	 */
	private static String dbserver = MYSQL;
	/**
	 * Named-query bundle for the active backend. It stays null if the properties file cannot be
	 * read, and getDBQuery then returns each key unchanged.
	 */
	private static PropertyResourceBundle dbQueryList = null;
	
	/**
	 * Whitelist mapping table names to allowed column names for checkForDuplicateEntry, filled on
	 * that method's first call.
	 */
	private static HashMap<String, List<String>> tblAndColName = new HashMap<String ,List<String>>();

	/**
	 * Per-table maps from column name to JDBC type, keyed by lower-case table name plus the
	 * skipAutoIncrement flag. This class only adds entries and never removes or refreshes them.
	 */
	private static Map<String,Map<String, Integer>> columnDataTypesCache = new ConcurrentHashMap<>();
	
	/**
	 * Decrypted report password, held by getReportAdminPassword after its first successful read.
	 */
	private static String reportAdminPassword = null;
	
	/**
	 * Tables that received a primary key. The getter hands out this live set, and
	 * addTableDetailsIntoMetracker merges it with the value stored in the tracker.
	 */
	private static HashSet<String> primaryKeyAddedTables = new HashSet<String>();
	
	/**
	 * Runs at class load, so the backend type and the named queries are set before any other
	 * method here runs.
	 */
	static
	{
		initializeDBQuerySettings();
	}

	/**
	 * Returns the set itself, not a copy, so callers change the shared state directly.
	 */
	public static HashSet<String> getPrimaryKeyAddedTables() {
		return primaryKeyAddedTables;
	}
	
	/**
	 * Reads the backend type, then loads the matching DBQueryParams properties file from
	 * dbutil/<backend> under the working directory into dbQueryList. A failure is printed and
	 * leaves whatever was set before it.
	 */
	public static void initializeDBQuerySettings()
	{
		FileInputStream fileStreamMySQL = null;
		FileInputStream fileStreamMsSQL = null;
		FileInputStream fileStreamPGSQL = null;
		try
		{
			Properties amServerProps = getAMServerProperties();
			// A missing properties file or key keeps the default mysql backend.
			if(amServerProps.get("am.dbserver.type") !=null )
			{
				dbserver = (String) amServerProps.get("am.dbserver.type");
			}
			// Overwrites the value the field initializer took from am.dbserver.type; it becomes
			// null when the system property is absent.
			admindbserver = System.getProperty("admin.dbserver.type");	

			// The absolute path of "." ends with a separator and a dot, e.g. /opt/app/bin/. ;
			// dropping those two characters leaves /opt/app/bin as the base directory.
			String tempPath = new File(".").getAbsolutePath();
			String nmshome =tempPath.substring(0, tempPath.length()-2);
			
			// Any backend other than pgsql or mssql loads the MySQL bundle.
			if(isPgsql()){
				File propertyFilePGSQL = new File(nmshome+File.separator+"dbutil"+File.separator+POSTGRESQL+File.separator+"DBQueryParams_PGSQL.properties");
				fileStreamPGSQL = new FileInputStream(propertyFilePGSQL);
				dbQueryList = new PropertyResourceBundle(fileStreamPGSQL);
			}else if(isMssql()) {
				File propertyFileMsSQL = new File(nmshome+File.separator+"dbutil"+File.separator+SQLSERVER+File.separator+"DBQueryParams_MsSQL.properties");
				fileStreamMsSQL = new FileInputStream(propertyFileMsSQL);
				dbQueryList = new PropertyResourceBundle(fileStreamMsSQL);
			}else{
				File propertyFileMySQL = new File(nmshome+File.separator+"dbutil"+File.separator+MYSQL+File.separator+"DBQueryParams_MySQL.properties");
				fileStreamMySQL = new FileInputStream(propertyFileMySQL);
				dbQueryList = new PropertyResourceBundle(fileStreamMySQL);
			}
			

		}
		catch(Exception ee )
		{
			ee.printStackTrace();
		}
		finally
		{
			// Only one of the three streams was opened; close errors are ignored.
			try
			{
				if(fileStreamMySQL != null) fileStreamMySQL.close();
				if(fileStreamMsSQL != null) fileStreamMsSQL.close();
				if(fileStreamPGSQL != null) fileStreamPGSQL.close();
			}
			catch(Exception e){}
		}
	}

	/**
	 * Trims before comparing, so a value such as " pgsql " from the properties file still matches.
	 */
	public static boolean isPgsql(){
		return DBQueryUtil.dbserver.trim().equalsIgnoreCase(POSTGRESQL);
	}

	public static boolean isMysql(){
		return DBQueryUtil.dbserver.trim().equalsIgnoreCase(MYSQL);
	}

	public static boolean isMssql() {
		return DBQueryUtil.dbserver.trim().equalsIgnoreCase(SQLSERVER);
	}

	/**
	 * True for SQL Server when Constants.isMSJdbcDriver() is false. In that case the NVarchar
	 * helpers below write N'...' literals instead of calling setNString.
	 */
	public static boolean isMssqlNoNVarcharSupport() {
		if(isMssql() && !Constants.isMSJdbcDriver()) {
			return true;
		}
		return false;
	}
	/**
	 * These three checks trim admindbserver, so it must be non-null before they are called.
	 */
	public static boolean isAdminPgsql() {
		return DBQueryUtil.admindbserver.trim().equalsIgnoreCase(POSTGRESQL);
	}

	public static boolean isAdminMysql() {
		return DBQueryUtil.admindbserver.trim().equalsIgnoreCase(MYSQL);
	}

	public static boolean isAdminMssql() {
		return DBQueryUtil.admindbserver.trim().equalsIgnoreCase(SQLSERVER);
	}

	/**
	 * Reloads the query bundle only for mssql or mysql; any other value, pgsql included, leaves
	 * dbQueryList as it was. The parameter shadows the dbserver field, so the backend checks keep
	 * their old answer unless setDBType is also called.
	 */
	public static void reInitializeDBQuerySettings(String dbserver){
		FileInputStream fileStreamMySQL = null;
		FileInputStream fileStreamMsSQL = null;
		try{
			String tempPath = new File(".").getAbsolutePath();
			String nmshome =tempPath.substring(0, tempPath.length()-2);

			// Exact, case-sensitive match, unlike the isPgsql, isMysql and isMssql checks.
			if(SQLSERVER.equals(dbserver)) {
				File propertyFileMsSQL = new File(nmshome+File.separator+"dbutil"+File.separator+dbserver+File.separator+"DBQueryParams_MsSQL.properties");
				fileStreamMsSQL = new FileInputStream(propertyFileMsSQL);
				dbQueryList = new PropertyResourceBundle(fileStreamMsSQL);
			}
			else if(MYSQL.equals(dbserver)){
				File propertyFileMySQL = new File(nmshome+File.separator+"dbutil"+File.separator+MYSQL+File.separator+"DBQueryParams_MySQL.properties");
				fileStreamMySQL = new FileInputStream(propertyFileMySQL);
				dbQueryList = new PropertyResourceBundle(fileStreamMySQL);
			}

		}catch(Exception ee ){
			ee.printStackTrace();
		}finally{
			try{
				if(fileStreamMySQL != null) fileStreamMySQL.close();
				if(fileStreamMsSQL != null) fileStreamMsSQL.close();
			}catch(Exception e){}
		}
	}

	/**
	 * Resolves the key through getDBQuery, so raw SQL works too. Returns null on failure, and the
	 * caller closes the result set.
	 */
	public static ResultSet executeQueryStmt(String queryKey){
		ResultSet rs = null;
		try {
			rs= AMConnectionPool.executeQueryStmt(getDBQuery(queryKey));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rs;
	}

	/**
	 * The template is filled with MessageFormat, so {0}-style slots take the parameters. Single
	 * quotes in the template must be doubled to appear literally. Number arguments get locale
	 * grouping, e.g. 12345 becomes 12,345 in an English locale. A malformed template throws
	 * outside the try and reaches the caller.
	 */
	public static ResultSet executeQueryStmt(String queryKey,Object[] replaceableParams){
		ResultSet rs = null;
		String query = MessageFormat.format(getDBQuery(queryKey), replaceableParams);
		try {
			rs= AMConnectionPool.executeQueryStmt(query,false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rs;
	}

	/**
	 * Returns the affected row count from the pool, or 0 when the statement fails.
	 */
	public static int executeUpdateStmt(String queryKey){
		int i=0;
		try {
			i = AMConnectionPool.executeUpdateStmt(getDBQuery(queryKey),false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return i;
	}

	/**
	 * Same MessageFormat rules as the query variant. A formatting error propagates, while an
	 * execution error yields 0.
	 */
	public static int executeUpdateStmt(String queryKey,Object[] replaceableParams){
		int i=0;
		String query = MessageFormat.format(getDBQuery(queryKey), replaceableParams);
		try {
			i = AMConnectionPool.executeUpdateStmt(query,false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return i;
	}

	/**
	 * On a formatting error this returns the original key, not the resolved template, so the
	 * caller can get back an unfilled key string.
	 */
	public static String getDBQuery(String queryKey,Object[] replacableParams){
		String query =queryKey;
		try{
			query = MessageFormat.format(getDBQuery(queryKey), replacableParams);
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return query;
	}


	/**
	 * The function returns the corresponding value of the Key.
	 * @param key (unique key corresponding to the query that is placed in the properties file)
	 * @return queryvalue for that query.
	 */
	public static String getDBQuery(String key)
	{

		// handleGetObject looks only in this bundle and returns null rather than throwing, so an
		// unknown key, such as raw SQL, is returned as is. A null bundle throws here; the catch
		// gives the same fallback.
		try {
			if(dbQueryList.handleGetObject(key)==null)
				return key;

			String queryvalue  = dbQueryList.getString(key);
			return queryvalue;
		} catch (Exception ee) {
			return key;
		}
	}

	/**
	 * Private method to get AMServerProperties
	 * @return
	 */
	private static Properties getAMServerProperties() {

		// Reads conf/AMServer.properties one level above the working directory. Any failure yields
		// an empty Properties, so callers see no keys rather than an error.
		Properties newprops = new Properties();
		try {
			newprops.load(new FileInputStream(new File(".."+File.separator+"conf"+File.separator+"AMServer.properties")));
			return newprops;
		} catch (Exception e) {
			return newprops;
		}
	}
	/** Method encodetoBytes added for Storing values in Varchar column
	 *  @param datatoencode
	 * @return Encoded String
	 */
	
	public static String encodetoBytes(String datatoencode)
	{
		// Treats the argument as a literal to be quoted, unless it is the ? bind marker.
		return encodetoBytes(datatoencode, false);
	}
	
	/**
	 * Builds an encryption expression for a binary column, keyed with Constants.ENCODEKEY:
	 * pgp_sym_encrypt_bytea with AES-256 on PostgreSQL, EncryptByPassPhrase on SQL Server, or
	 * ENCODE on MySQL. Example: "abc" on PostgreSQL becomes
	 * pgp_sym_encrypt_bytea('abc',<key>,'cipher-algo=aes256'), while "?" keeps the bind marker for
	 * a prepared statement.
	 */
	public static String encodetoBytes(String datatoencode, boolean isColumn)
	{
		String returnVal = null;

		// When isColumn is true, datatoencode is a column or expression and is inserted unquoted.
		// Embedded quotes are not escaped here; see addEscapeSequence.
		if(!datatoencode.equals("?") && !isColumn){
			datatoencode = "'"+datatoencode+"'";
		}

		if(isPgsql())
		{
			returnVal = " pgp_sym_encrypt_bytea("+datatoencode+",'"+Constants.ENCODEKEY+"','cipher-algo=aes256')";
		}
		else if(isMssql())
		{
			returnVal = " EncryptByPassPhrase('" + Constants.ENCODEKEY + "'," + datatoencode + ")";
		}
		else
		{
			returnVal = " ENCODE(" + datatoencode + ",'" + Constants.ENCODEKEY + "')";
		}

		return returnVal;
	}

	public static String encode(String datatoencode) {
		return encode(datatoencode, Constants.ENCODEKEY);
	}
	
	public static String encode(String datatoencode,String keystring){
		return encode(datatoencode, keystring, null, false);
	}

	/**
	 * A non-null dyType picks the backend by name instead of the configured one, so SQL can be
	 * built for a different server type.
	 */
	public static String encode(String datatoencode,String keystring,String dyType,boolean isColumn){
		return encode(datatoencode, keystring, dyType, isColumn, "varchar");
	}

	/**
	 * datatype matters only on SQL Server. There, TEXT input is converted to varchar(max) before
	 * encryption and the binary result is converted back to varchar(max). The shorter overloads
	 * pass the configured backend and varchar.
	 */
	public static String encode(String datatoencode,String keystring,String dyType,boolean isColumn, String datatype){

		String returnVal = null;

		if(!datatoencode.equals("?") && !isColumn){
			datatoencode = "'"+datatoencode+"'";
		}

		// Any dyType other than pgsql or mssql falls through to the MySQL ENCODE form.
		boolean isPgsql = dyType!=null?"pgsql".equalsIgnoreCase(dyType):isPgsql();
		boolean isMssql = dyType!=null?"mssql".equalsIgnoreCase(dyType):isMssql();


		if(isPgsql)
		{
			returnVal = " pgp_sym_encrypt("+datatoencode+",'"+keystring+"','cipher-algo=aes256')";
		}
		else if(isMssql)
		{
			if("TEXT".equalsIgnoreCase(datatype)) {
				returnVal = " convert(varchar(max),EncryptByPassPhrase('"+keystring+"',"+"convert(varchar(max)," + datatoencode + ")))";
			} else {
				returnVal = " EncryptByPassPhrase('"+keystring+"',"+datatoencode+")";
			}
		}
		else
		{
			returnVal = " ENCODE("+datatoencode+",'"+keystring+"')";
		}

		return returnVal;
	}
	/** Method decodeBytes added for decrypting varchar field values
	 * @param ciphertext String the Encoded String to be Decoded
	 * @return Decoded String
	 */
	public static String decodeBytes(String ciphertext)
	{
		String returnVal = null;

		// Reads dbserver directly, so any backend that is neither PostgreSQL nor MySQL gets the
		// SQL Server form. Its varchar(250) cast keeps at most 250 characters of the plaintext.
		if(dbserver.equalsIgnoreCase(POSTGRESQL))
		{
			returnVal = " pgp_sym_decrypt_bytea("+ciphertext+",'"+Constants.ENCODEKEY+"','cipher-algo=aes256')";
		}
		else if(dbserver.equalsIgnoreCase(MYSQL))
		{
			returnVal = " DECODE(" + ciphertext + ",'" + Constants.ENCODEKEY + "')";
		}else{
			returnVal = "convert(varchar(250),DecryptByPassPhrase('"+Constants.ENCODEKEY+"',"+ciphertext+"))";
		}
		return returnVal;
	}

	public static String decode(String ciphertext) {
		return decode(Constants.ENCODEKEY, ciphertext);
	}
	
	public static String decode(String keystring,String ciphertext){
		return decode(keystring, ciphertext,null);
	}

	/**
	 * Mirror of encode: ciphertext is a column or expression inserted unquoted, keystring is
	 * wrapped in quotes, and dyType overrides the configured backend the same way.
	 */
	public static String decode(String keystring,String ciphertext,String dyType)
	{
		String returnVal = null;

		boolean isPgsql = dyType!=null?"pgsql".equalsIgnoreCase(dyType):isPgsql();
		boolean isMssql = dyType!=null?"mssql".equalsIgnoreCase(dyType):isMssql();
		if(isPgsql)
		{
			returnVal = " pgp_sym_decrypt("+ciphertext+",'"+keystring+"','cipher-algo=aes256')";
		}
		else if(isMssql)
		{
			returnVal = "convert(varchar(250),DecryptByPassPhrase('"+keystring+"',"+ciphertext+"))";
		}
		else
		{
			returnVal = " DECODE("+ciphertext+",'"+keystring+"')";
		}

		return returnVal;
	}
	
	/**
	 * SQL Server form with a width chosen by the caller, e.g. charLimit 50 gives
	 * convert(varchar(50),DecryptByPassPhrase(...)). It does not check the backend.
	 */
	public static String decryptVarbinaryWithLimit(String ciphertext, int charLimit){
		return "convert(varchar("+charLimit+"),DecryptByPassPhrase('"+Constants.ENCODEKEY+"',"+ciphertext+"))";
	}

	public static String decodeToString(String ciphertext){
        return decodeToString(Constants.ENCODEKEY,ciphertext, "varchar");
    }

	public static String decodeToString(String ciphertext, String dataType){
		return decodeToString(Constants.ENCODEKEY, ciphertext, dataType);
	}

    /**
     * Decrypts to character data. PostgreSQL casts the stored value to bytea first and MySQL casts
     * the DECODE output to CHAR; both ignore dataType. SQL Server uses dataType to choose
     * varchar(max), nvarchar(max) or a double conversion for TEXT.
     */
    public static String decodeToString(String keystring,String ciphertext, String dataType)
    {
        String returnVal = null;

        if( POSTGRESQL.equalsIgnoreCase(dbserver))
        {
            returnVal = " pgp_sym_decrypt(" + ciphertext + "::bytea,'" + keystring + "','cipher-algo=aes256')";
        }
		else if(MYSQL.equalsIgnoreCase(dbserver))
        {
            returnVal = " CAST(DECODE("+ciphertext+",'"+keystring+"') as CHAR)";
        }
		else if("TEXT".equalsIgnoreCase(dataType))
		{
			returnVal = "convert(varchar(max),DecryptByPassPhrase('"+keystring+"',"+"convert(varchar(max),"+ciphertext+")))";
		}
		else if("NVARCHAR".equalsIgnoreCase(dataType)) {
			returnVal = "convert(nvarchar(max),DecryptByPassPhrase('"+keystring+"',"+ciphertext+"))";
		}
		else
        {
            returnVal = "convert(varchar(max),DecryptByPassPhrase('"+keystring+"',"+ciphertext+"))";
        }
        return returnVal;
    }


	/**
	 * Unlike encode, both arguments are inserted as given, so string literals must arrive already
	 * quoted, e.g. AES_ENCRYPT("'v'", "'k'"). getReportAdminPassword and insertOrUpdateDBPoll
	 * quote them before the call.
	 */
	public static String AES_ENCRYPT(String datatoencrypt, String encryptionKey){
		String returnVal = null;
		if(dbserver.equalsIgnoreCase(POSTGRESQL))
		{
			returnVal = " pgp_sym_encrypt("+datatoencrypt+","+encryptionKey+",'cipher-algo=aes256')";
		}
		else if(dbserver.equalsIgnoreCase(MYSQL))
		{
			returnVal = " AES_ENCRYPT("+datatoencrypt+","+encryptionKey+")";
		}else{
			returnVal = "EncryptByPassPhrase(" + encryptionKey + ","+ datatoencrypt+")";			
		}

		return returnVal;

	}
	/**
	 * Same quoting rule as AES_ENCRYPT; on SQL Server the result is cut to varchar(250).
	 */
	public static String AES_DECRYPT(String ciphertext, String keystring){
		String returnVal = null;
		if(dbserver.equalsIgnoreCase(POSTGRESQL))
		{
			returnVal = " pgp_sym_decrypt("+ciphertext+","+keystring+",'cipher-algo=aes256')";
		}
		else if(dbserver.equalsIgnoreCase(MYSQL))
		{
			returnVal = " AES_DECRYPT("+ciphertext+","+keystring+")";
		}else{
			returnVal = "convert(varchar(250),DecryptByPassPhrase(" + keystring + "," + ciphertext + "))";
		}
		return returnVal;
	}
    /** Method castasVarchar
     * Casting the Column as VarChar (char in MySQL)
     * @param  columnname
     * @return String cast expression for the column
     */
    public static String castasVarchar(String columnname)
    {
        // MySQL's CAST accepts CHAR but not VARCHAR, so it uses char; the other backends cast to
        // varchar.
        if(isMysql())
            return " cast("+columnname+ " as char) ";   
        else 
		return " cast("+columnname+ " as varchar) "; 
        
    } 

	/** Method castasCitext
     * Casting the Column as Citext in PostgreSQL, unchanged otherwise
     * @param  columnname
     * @return String cast expression for the column
     */
    public static String castasCitext(String columnname)
    {
        // citext makes comparisons on the column case-insensitive in PostgreSQL; the other
        // backends get the column name unchanged.
        if(isPgsql()) {
			return "cast("+ columnname + " as citext)";
		}
		return columnname;
    }
    
	public static String getTopNValues(String query,int limit){
		return getTopNValues(query, ""+limit);
	}

	/**
	 * Appends an ORDER BY that puts NULLs last for the given direction, e.g. on MySQL (q, "NAME",
	 * "DESC") gives q ORDER BY ISNULL(NAME) ASC , NAME DESC. The query must not already have an
	 * ORDER BY, and an unknown backend gets it back unchanged.
	 */
	public static String orderResultsetValues(String query,String columnName,String toporbottom){

		if(isPgsql()){
			return query + " ORDER BY " + columnName + " " + toporbottom + " NULLS LAST " ;
		}else if(isMysql()){
			// Not Null values first, followed by Null values in MySQL
			return query + " ORDER BY ISNULL(" + columnName + ") ASC , "+ columnName + " " + toporbottom + " ";
		}else if(isMssql()){
			// Not Null values first, followed by Null values in SQL Server
			return query + " ORDER BY CASE WHEN " + columnName + " IS NULL THEN 1 ELSE 0 END, " + columnName + " " + toporbottom + " ";
		}
		return query;
	}

	/**
	 * Same as the three-argument form except on SQL Server, where a TEXT column is sorted through
	 * a VARCHAR(MAX) cast.
	 */
	public static String orderResultsetValues(String query,String columnName,String toporbottom,String columnDataType){
		
		if(isPgsql()){
			return query + " ORDER BY " + columnName + " " + toporbottom + " NULLS LAST " ;
		}else if(isMysql()){
			// Not Null values first, followed by Null values in MySQL
			return query + " ORDER BY ISNULL(" + columnName + ") ASC , "+ columnName + " " + toporbottom + " ";
		}else if(isMssql()){
			//In MsSQL order by text column is not possible. So cast the TEXT column to VARCHAR(MAX) and order the columns.
			if("TEXT".equalsIgnoreCase(columnDataType)) {
				return query + " ORDER BY CASE WHEN " + columnName + " IS NULL THEN 1 ELSE 0 END, " + "CAST(" + columnName + " AS VARCHAR(MAX)) " + toporbottom + " ";
			} else {
				// Not Null values first, followed by Null values in SQL Server
				return query + " ORDER BY CASE WHEN " + columnName + " IS NULL THEN 1 ELSE 0 END, " +  columnName + " " + toporbottom + " ";
			}
		}

		return query;
	}
	
	/**
	 * MySQL and PostgreSQL append LIMIT. SQL Server rewrites the leading keyword into SELECT TOP
	 * n, so the trimmed query must start with select. Example: "select distinct A from T" with
	 * limit 5 drops its first 15 characters and becomes Select Distinct TOP 5  A from T. An
	 * unknown backend returns null.
	 */
	public static String getTopNValues(String query,String limit)
	{
		String returnVal = null;
		
		query = query.trim();
		if(isMysql() || isPgsql()){
			returnVal = query+" LIMIT "+limit;
		}else if(isMssql()){
			if(query.toLowerCase().startsWith("select distinct"))
			{
				returnVal = "Select Distinct TOP "+limit+" "+query.substring(15);
			}
			else {
				returnVal = "Select TOP "+limit+" "+query.substring(6);
			}	
		}
		
		return returnVal;
	}

	/**
	 * topLimit is the number of rows to skip and botLimit the page size. PostgreSQL gets LIMIT
	 * botLimit OFFSET topLimit and MySQL gets LIMIT topLimit,botLimit, so 20 and 10 return rows 21
	 * to 30 on both. SQL Server selects TOP botLimit rows whose colName is not in a TOP topLimit
	 * subquery, cutting the outer query before any ORDER keyword.
	 */
	public static String getInBetweenValues(String query,int topLimit,int botLimit,String colName)
	{
		String returnVal = null;
		int orderIndex = -1;
		if(isPgsql())
		{
			returnVal = query + " LIMIT "+botLimit+" OFFSET "+topLimit+"";
		}
		// Not an else-if, but the PostgreSQL result survives because dbserver then matches neither
		// MySQL nor SQL Server.
		if(dbserver.equalsIgnoreCase(MYSQL))
			{
				returnVal = query + " LIMIT "+topLimit+","+botLimit+"";
			}
			else if(dbserver.equalsIgnoreCase(SQLSERVER))
				{
					// Only the spellings ORDER, order and Order are searched, tried in that order.
					if(query.indexOf("ORDER") != -1)
					{
						orderIndex = query.indexOf("ORDER");
					}
					
					else if(query.indexOf("order") != -1)
					{
						orderIndex = query.indexOf("order");
					}
					
					else if(query.indexOf("Order") != -1)
					{
						orderIndex = query.indexOf("Order");
					}
					
					if(orderIndex !=-1)
					{
						returnVal = "Select TOP "+botLimit+" "+query.substring(7,orderIndex)+" and "+colName+" NOT IN ( select TOP "+topLimit+""+colName+""+query.substring(8)+")";
					}
				   else
					{
						returnVal = "Select TOP "+botLimit+" "+query.substring(7)+" and "+colName+" NOT IN ( select TOP "+topLimit+""+colName+""+query.substring(8)+")";
					}	
				}

		return returnVal;
	}

	/**
	 * Same paging as getInBetweenValues. On SQL Server the outer query is cut before ORDER or,
	 * failing that, GROUP BY. The NOT IN subquery reuses the text from the FROM keyword onward,
	 * with colName as its select list.
	 */
	public static String getInBetweenValuesWithSelectedColumns(String query,int topLimit,int botLimit,String colName)
	{
		String returnVal = null;
		int orderIndex = -1;
		int groupByIndex =-1;
		int fromIndex =-1;
		
		if(isPgsql())
		{
			returnVal = query + " LIMIT "+botLimit+" OFFSET "+topLimit+"";
		}
		else if(isMssql())
		{
			if(query.indexOf("ORDER") != -1)
			{
				orderIndex = query.indexOf("ORDER");
			}
			
			else if(query.indexOf("order") != -1)
			{
				orderIndex = query.indexOf("order");
			}
			
			else if(query.indexOf("Order") != -1)
			{
				orderIndex = query.indexOf("Order");
			}
			
			if(query.indexOf("GROUP BY") != -1)
			{
				groupByIndex = query.indexOf("GROUP BY");
			}
			
			else if(query.indexOf("group by") != -1)
			{
				groupByIndex = query.indexOf("group by");
			}
			
			else if(query.indexOf("Group By") != -1)
			{
				groupByIndex = query.indexOf("Group By");
			}
			
			if(query.indexOf("FROM") != -1)
			{
				fromIndex = query.indexOf("FROM");
			}
			
			else if(query.indexOf("from") != -1)
			{
				fromIndex = query.indexOf("from");
			}
			
			else if(query.indexOf("From") != -1)
			{
				fromIndex = query.indexOf("From");
			}
			
			// ORDER takes precedence over GROUP BY when the query has both.
			if(orderIndex !=-1)
			{
				returnVal = "Select TOP "+botLimit+" "+query.substring(7,orderIndex)+" and "+colName+" NOT IN ( select TOP "+topLimit+" "+colName+" "+query.substring(fromIndex)+")";
			}
			else if(groupByIndex !=-1)
			{
				returnVal = "Select TOP "+botLimit+" "+query.substring(7,groupByIndex)+" and "+colName+" NOT IN ( select TOP "+topLimit+" "+colName+" "+query.substring(fromIndex)+")";
			}
		   else
			{
				returnVal = "Select TOP "+botLimit+" "+query.substring(7)+" and "+colName+" NOT IN ( select TOP "+topLimit+" "+colName+" "+query.substring(fromIndex)+")";
			}	
		}
		else if(isMysql())
		{
			returnVal = query + " LIMIT "+topLimit+","+botLimit+"";
		}
		return returnVal;
	}
	/**
	 * On SQL Server hashbytes returns binary, while MD5 on the other backends returns a hex
	 * string, so the result type differs across backends.
	 */
	@Deprecated
	public static String MD5(String datatoencrypt)
	{
		String returnVal = null;
		if(!datatoencrypt.equals("?")){
			datatoencrypt = "'"+datatoencrypt+"'";
		}
		
		if(dbserver.equalsIgnoreCase(SQLSERVER))
		{
			returnVal = "hashbytes('MD5'," + datatoencrypt + ")";	
		}
		else
		{
			returnVal = " MD5("+datatoencrypt+")";
		}
		
		return returnVal;
		
	} 
	
	/** Method concat
	 *
	 *  @param  concatargs
	 * @return String concatenation expression for the database type
	 */
	public static String concat(String[] concatargs) {
		// Joins the pieces with the backend's operator: for {a, b, c}, PostgreSQL gives a||b||c,
		// SQL Server a+b+c and MySQL concat(a,b,c). An unknown backend gives an empty string.
		StringBuffer concatString = new StringBuffer();
		if (isPgsql()) {
			for (int i = 0; i < concatargs.length; i++) {
				concatString.append(concatargs[i]);
				if (i < concatargs.length - 1) {
					concatString.append("||");
				}
			}
		}else if (isMssql()) {
			for (int i = 0; i < concatargs.length; i++) {
				concatString.append(concatargs[i]);
				if (i < concatargs.length - 1) {
					concatString.append("+");
				}
			}
		}else if (isMysql()){
			concatString.append("concat(");
			for (int i = 0; i < concatargs.length; i++) {
				concatString.append(concatargs[i]);
				if (i < concatargs.length - 1) {
					concatString.append(",");
				}
			}
			concatString.append(")");
		}	        
		return concatString.toString();
	}
	
	/**
	 * return a String indicating the database type used.
	 *
	 * @return String dbtype {@link String}
	 */
	public static String getDBType()
	{
		return dbserver;	
	}

	/**
	 *
	 * Sets the database type used.
	 */
	public static void setDBType(String dbtype)
	{
		// Changes the backend for every later check in this class. The query bundle is not
		// reloaded here.
		dbserver = dbtype;
	}

	/**
	 * method to get the incremented tableid.
	 * @param columnName
	 * @param tableName
	 * @param criteria
	 * @return int tableid
	 */
	public static synchronized int getIncrementedID(String columnName,String tableName,String criteria)
	{
		// Reads MAX(column)+1 and maps an empty table (a NULL maximum, or the text NULL) to 1; -1
		// means the query failed. synchronized serializes callers of this class's synchronized
		// methods within this JVM, but the number is not reserved in the database.
		int tableid = -1;
		ResultSet rs = null;
		try 
		{
			String query ="select max("+columnName+")+1 as tableid from "+tableName +"";
				// criteria is appended after WHERE as given, e.g. TYPE='X'.
				if(criteria != null)
				query = query + " where "+criteria;
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){

				String val = rs.getString(1);
				if(val == null || val.equals("NULL"))
				tableid = 1;
				else
				tableid = Integer.parseInt(val);
			}
		} 
		catch (Exception exc) 
		{
			exc.printStackTrace();
		}
		finally
		{
			try {
				if(rs!=null){
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tableid;
	}
	/**
	 * method to get the first first available incremented tableid. 
	 * This takes care of retaining the id of the deleted row.
	 * @param columnName, tablename
	 * @return int tableid
	 *
	 For eg: There are 5 rows existing with ids 1,2,3,4,5 and successive entries 6,7,8,9..
		now if user deletes the very second row, then we will have to get second only the next time.
	 */
	public static synchronized int getFirstAvailableID(String columnName,String tableName) {
		return getFirstAvailableID(columnName,tableName,null);
	}
	/**
	 * method to get the first first available incremented tableid for the criteria
	 * This takes care of retaining the id of the deleted row.
	 * @param columnName, tablename
	 * @return int tableid
	 *
	 For eg: There are 5 rows existing with ids 1,2,3,4,5 and successive entries 6,7,8,9..
	    now if user deletes the very second row, then we will have to get second only the next time.
	 */
	public static synchronized int getFirstAvailableID(String columnName,String tableName,String criteria) 
	{
		int tableid = -1;
		ResultSet rs = null;
		try 
		{
			// The self-join finds each id whose successor is missing, and the smallest such id
			// plus one is the first gap. Example: ids 1,3,4: 1 lacks 2 and 4 lacks 5, so MIN is 1
			// and the result is 2. A gap below the lowest id is not seen: ids 2,3 yield 4. An
			// empty table yields 1.
			String query="SELECT MIN(table1."+columnName+") + 1 AS first_missing_id FROM "+tableName+" AS table1 LEFT JOIN "+tableName+" AS table2 ON table1."+columnName+" + 1 = table2."+columnName+" WHERE table2."+columnName+" IS NULL";
			// criteria is prefixed with table1., so it must start with a bare column name, e.g.
			// TYPE='X' becomes table1.TYPE='X'. The joined copy table2 is not filtered.
			if(criteria != null)
			query = query + " AND table1."+criteria.trim();
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				String val = rs.getString(1);
				if(val == null || val.equals("NULL"))
				tableid = 1;
				else
				tableid = Integer.parseInt(val);

			}
		} 
		catch (Exception exc) 
		{
			exc.printStackTrace();
		}
		finally
		{
			try {
				if(rs!=null){
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return tableid;
	}

	/**
	 * method to get the incremented tableid.
	 * @param columnName
	 * @param tableName
	 * @return int tableid
	 */
	public static synchronized int getIncrementedID(String columnName,String tableName)
	{
		return getIncrementedID(columnName,tableName,null);	
	}

	/**
	 * method to get the incremented tableid.
	 * @param tablename
	 * @param columnName
	 * @return long tableid
	 */
	public static long getLongIncrementedID(String tablename,String columnName)
	{
		// Long version for ids beyond the int range. The parameter order is table then column, the
		// reverse of getIncrementedID, and the method is not synchronized.
		long tableid =-1l;
		ResultSet rs = null;
		try {
			String qry = "select max("+columnName+")+1 as tableid from "+tablename +"";
			rs = AMConnectionPool.executeQueryStmt(qry);
			if(rs.next()){
				String val = rs.getString(1);
				if(val == null || val.equals("NULL"))
				tableid = 1l;
				else
				tableid = Long.parseLong(val);
			}
		} 
		catch (Exception exc) 
		{
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return tableid;
	}
	/**
	 * Returns the SQL expression for the hour of ARCHIVEDTIME for the database type used.
	 * @return String hour expression
	 */
	public static String getHourForDifferentBackend()

	{
		// Builds an expression for the hour of day of ARCHIVEDTIME. The column holds epoch
		// milliseconds and is divided by 1000 to get seconds.
		String toreturn = "";
		try
		{
			// %k is the hour 0 to 23 without a leading zero; from_unixtime uses the session time
			// zone.
			toreturn = "DATE_FORMAT(from_unixtime(ARCHIVEDTIME/1000),'%k') ";//for mysql
			if(isPgsql())
			{
				toreturn = " date_part('hour',to_timestamp(ARCHIVEDTIME/1000)) ";
			}
			else if (isMssql()) {
				// Formats epoch zero in the JVM's default time zone, with the month shifted by one
				// because Calendar months start at 0. In a UTC+5:30 zone this gives 1970-1-1
				// 5:30:0, so SQL Server adds the seconds to that local start and the hour comes
				// out in JVM local time.
				Calendar ucal = Calendar.getInstance();
				ucal.setTimeInMillis(0);
				String unixStartTime = ucal.get(Calendar.YEAR) + "-" + (ucal.get(Calendar.MONTH) + 1) + "-"
						+ ucal.get(Calendar.DATE) + " " + ucal.get(Calendar.HOUR_OF_DAY) + ":"
						+ ucal.get(Calendar.MINUTE) + ":" + ucal.get(Calendar.SECOND);

				toreturn = "DATEPART(hh,DATEADD(ss, ARCHIVEDTIME/1000, '"+unixStartTime+"'))";
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return toreturn;
	}

	/** Method encodeToVarBinary added for Storing values in Varbinary column
	 *  @param datatoencode
	 * @return Encoded String
	 */
	
	public static String encodeToVarBinary(String datatoencode)
	{
		// Like encodetoBytes, but it always quotes unless given ?, and on SQL Server it wraps the
		// result in convert(varbinary, ...).
		String returnVal = null;

		if(!datatoencode.equals("?")){
			datatoencode = "'"+datatoencode+"'";
		}

		if(isPgsql())
		{
			returnVal = " pgp_sym_encrypt_bytea("+datatoencode+",'"+Constants.ENCODEKEY+"','cipher-algo=aes256')";
		}else if(dbserver.equalsIgnoreCase(MYSQL))
		{
			returnVal = " ENCODE("+datatoencode+",'"+Constants.ENCODEKEY+"')";
		}else{
			returnVal = " convert(varbinary, EncryptByPassPhrase('"+Constants.ENCODEKEY+"',"+datatoencode+"))";
		}

		return returnVal;
	}

	/**
	* @description Method to add escape sequence's to the constructed update query
	* @param parameter
	* @return parameter with escape sequence
	*/
	public static String addEscapeSequence(String parameter)
	{
		// Doubles single quotes on SQL Server and PostgreSQL and backslash-escapes them on MySQL,
		// so it's becomes it''s or it\'s. A null parameter is returned unchanged.
		try{
			if(parameter != null ){
				if(isMssql() || isPgsql()){
					parameter = parameter.replaceAll("'", "''");
				}else{
					// The Java literal "\\\\'" reaches the regex engine as \\' and writes one
					// backslash before the quote.
					parameter = parameter.replaceAll("'", "\\\\'");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return parameter;
	}

	/**
	 * Create condition for in keyword
	 * @return String
	 */
	public static String getConditionWithQuotes(String column,ArrayList<String> resIdList){
		// Builds column in ('a','b') from the list, e.g. [1, 2] gives col in ('1','2'). A null or
		// empty list gives col in (-1). Items are not escaped.
		StringBuffer condition = new StringBuffer(column+" in ('");
		try
		{
			if(resIdList == null || resIdList.isEmpty()){
				return column+" in (-1) ";
			}

			for (int i = 0; i < resIdList.size(); i++) {
				if (i+1 == resIdList.size()) {
					condition.append(resIdList.get(i)+"')");
				} else {
					condition.append(resIdList.get(i)+"','");
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return column+" in (-1) ";
		}
		return condition.toString();
	}
	
	/**
	 * Create condition for in keyword
	 * @return String
	 */
	public static String getConditionWithoutQuotes(String column,ArrayList<String> resIdList){
		// Same shape without quotes, e.g. [1, 2] gives col in (1,2), so the items must already be
		// valid SQL literals.
		StringBuffer condition = new StringBuffer(column+" in (");
		try
		{
			if(resIdList == null || resIdList.isEmpty()){
				return column+" in (-1) ";
			}

			for (int i = 0; i < resIdList.size(); i++) {
				if (i+1 == resIdList.size()) {
					condition.append(resIdList.get(i)+")");
				} else {
					condition.append(resIdList.get(i)+",");
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return column+" in (-1) ";
		}
		return condition.toString();
	}

	/**
	 * Defaults to ascending order for the SQL Server row_number ordering.
	 */
	public static String addLimit(String query,int startIndex,int count,String colName){
		boolean isAscending = true;
		return addLimit(query, startIndex, count, colName, isAscending);
	}
	/**
	 * Pages a query: PostgreSQL gets LIMIT count OFFSET startIndex and MySQL gets LIMIT
	 * startIndex,count, so startIndex 20 and count 10 return rows 21 to 30. A blank query returns
	 * an empty string, and an unknown backend returns null.
	 */
	public static String addLimit(String query,int startIndex,int count,String colName,boolean isAscending)
	{
		if(query.trim().equals("")){
			return "";
		}
		String returnVal = null;
		if(isPgsql())
		{
			returnVal = query + " LIMIT "+count+" OFFSET "+startIndex;
		}else
		if(isMssql())
		{
			// SQL Server path. Any ORDER BY is cut off, the query is wrapped as a derived table
			// numbered with row_number() over the given column, and rows startIndex+1 to
			// startIndex+count are kept, e.g. 21 to 30 for the numbers above.
			int orderIndex = -1;
			String lowerCaseQuery = query.toLowerCase();
			// The lower-case search for "order by" comes first. The three case variants of ORDER
			// are used only when that exact text is absent, e.g. when ORDER is followed by
			// something other than one space and BY.
			if(lowerCaseQuery.indexOf("order by") != -1)
			{
				orderIndex = lowerCaseQuery.indexOf("order by");
			}
			else if(query.indexOf("ORDER") != -1)
			{
				orderIndex = query.indexOf("ORDER");
			}
			else if(query.indexOf("order") != -1)
			{
				orderIndex = query.indexOf("order");
			}
			else if(query.indexOf("Order") != -1)
			{
				orderIndex = query.indexOf("Order");
			}

			// Drops any table prefix, e.g. MO.RESOURCEID becomes RESOURCEID, because the ordering
			// is evaluated over the derived table table1.
			colName= colName.substring(colName.indexOf('.')+1);
			if(orderIndex !=-1)
			{
				query = query.substring(0,orderIndex);
			}
			String orderByQuery = "order by "+colName;
			// A direction is added only when colName contains neither asc nor desc in any case, so
			// a caller may pass NAME DESC. A name that merely contains those letters also gets no
			// direction.
			if(orderByQuery!=null && (!orderByQuery.toLowerCase().contains("asc") && !orderByQuery.toLowerCase().contains("desc"))){
				orderByQuery+=isAscending?" ASC":" DESC";
			}
			
			// The result carries an extra rownum column besides the original ones.
			String bappend = "select * from (select table1.*,row_number() over ("+orderByQuery+")as rownum from ";
			
			int from = startIndex+1;
			int to = startIndex+count;
			String afappend =")table1)table2 where rownum between "+from+" and "+to;
			returnVal = bappend+"("+query+""+afappend;
		}else if(isMysql())
		{
			returnVal = query + " LIMIT " + startIndex + "," + count;
		}
		return returnVal;
	}
	
	/**
	 * Saves the admin backend in the global config by updating or inserting the am.admin.dbtype
	 * row. admindbserver changes only if that write succeeded.
	 */
	public static void setAdminServerDBType(String adminServerDbType) {
		try {
			if (DBUtil.hasGlobalConfigValue("am.admin.dbtype")) {
				DBUtil.updateGlobalConfigValue("am.admin.dbtype", adminServerDbType);
			} else {
				DBUtil.insertIntoGlobalConfig("am.admin.dbtype", adminServerDbType);
			}
			admindbserver = adminServerDbType;
		} catch (Exception e) {
			AMLog.info("DBQueryUtil: setAdminServerDBType ::Error in writing the admin server dbtype");
			e.printStackTrace();
		}
	}
	
	/**
	 * Prefers the in-memory value, then the stored am.admin.dbtype, and finally this server's own
	 * backend. It logs when it falls back.
	 */
	public static String getAdminDBType(){
		  try
		  {
			  if(admindbserver != null)
			  {
					return  admindbserver;
			  }
			  if(DBUtil.hasGlobalConfigValue("am.admin.dbtype"))
			  {
				  return DBUtil.getGlobalConfigValue("am.admin.dbtype");
			  }
		  } catch (Exception e) {
			  e.printStackTrace();
			  AMLog.info("DBQueryUtil: getAdminDBType :: Error in getting Admin server dbtype., hence returning managed server dbtype:");
		  }
		  AMLog.info("DBQueryUtil: getAdminDBType :: unable to get Admin server dbtype., hence returning managed server dbtype:");
		  return dbserver;
	  }
	
	public static String getSpecialCharToAppend(){
		// Identifier quote: a backtick on MySQL, otherwise a double quote.
		return isMysql()?"`":"\"";
	}
	
	/**
	 * A column needs quoting if its name has a space, or on PostgreSQL if the trimmed attrId is in
	 * ConfMonitorConfiguration.attListinDataTables. A null columnName never does.
	 */
	public static boolean needToEscapeColumn(String columnName, String attrId) {
		// escape if it contains white spaces
		if (columnName != null) {
			if (columnName.contains(" ")) {
				return true;
			}
			// escape in Postgresql if the attribute is listed in attListinDataTables
			else if (isPgsql() && attrId != null) {
				return ConfMonitorConfiguration.attListinDataTables.contains(attrId.trim());
				
			}
		}

		return false;
	}

	public static String escapeColumn(String columnName) {
		return escapeColumn(columnName, null);
	}

	public static String escapeColumn(String columnName, String attrId) {
		return (needToEscapeColumn(columnName, attrId) ? escapeDBColumn(columnName) : columnName );
	}

	/**
	 * Already wrapped names are returned as is, so quoting twice does no harm, e.g. `A` stays `A`
	 * on MySQL.
	 */
	public static String escapeDBColumn(String column){
		String escapeChar	= DBQueryUtil.getSpecialCharToAppend();
		if(column.startsWith(escapeChar) && column.endsWith(escapeChar)){
			return column;
		}
		return escapeChar + column + escapeChar;
	}
	
	@Deprecated
	public static boolean checkForDuplicateEntry(String tablename,String columnname,String value,String condition)
	{
		boolean exists = false;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// Filled once, on first use. Table names must match these keys exactly, while the column
		// name is upper-cased before the lookup.
		if(tblAndColName.isEmpty()){
			tblAndColName.put("CREDENTIALTORESOURCEMAPPING", Arrays.asList("RESOURCEID"));
			tblAndColName.put("AM_BUSINESSHOURSDETAILS", Arrays.asList("NAME"));
			tblAndColName.put("AM_GLOBALEVENTLOGRULES", Arrays.asList("RULEID"));
			tblAndColName.put("AM_RULETYPE", Arrays.asList("RULETYPE"));
			tblAndColName.put("CREDENTIALMANAGER", Arrays.asList("CREDENTIALID"));
			tblAndColName.put("AM_THRESHOLDCONFIG", Arrays.asList("NAME","ID"));
			tblAndColName.put("AM_ACTIONPROFILE", Arrays.asList("NAME","ID"));
		}

		// Table and column pairs outside the whitelist skip the query and report false.
		if(tblAndColName.containsKey(tablename) && tblAndColName.get(tablename).contains(columnname.toUpperCase()))
		{
				try{

						// condition directly follows the ?, so it must be empty or begin with a
						// space, e.g. " and ID<>5". getTopNValues then limits the lookup to one
						// row.
						String query = "select * from "+tablename+" where "+columnname+"=?"+condition;

						query = DBQueryUtil.getTopNValues(query,1);
						ps = AMConnectionPool.getConnection().prepareStatement(query);
						// Name columns bind the value as a string. Every other whitelisted column
						// parses it as an int, and a non-numeric value throws, is printed and
						// leaves the result false.
						if("AM_BUSINESSHOURSDETAILS".equalsIgnoreCase(tablename) || ("AM_THRESHOLDCONFIG".equalsIgnoreCase(tablename) && "NAME".equalsIgnoreCase(columnname)) || ("AM_ACTIONPROFILE".equalsIgnoreCase(tablename) && "NAME".equalsIgnoreCase(columnname))){
							ps.setString(1,value);
						}
						else{
							ps.setInt(1,Integer.parseInt(value));
						}
						rs = ps.executeQuery();
						if(rs.next()) exists = true;
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					finally
					{
						if(rs != null)
							AMConnectionPool.closeResultSet(rs);
						AMConnectionPool.closePreparedStatement(ps);
					}
		}
		return exists;
	}
	
	/**
	 * SQL Server names the constraint PK_<table>, which getTablenameWithPrimarykeyValuesMap later
	 * matches with its PK% pattern. The other backends let the database choose the name.
	 */
	public static void addPrimaryKeyConstraint(String tableName,String primaryKeyList)
	{
		try
		{
			if(isMssql()){
				AMConnectionPool.executeUpdateStmt("ALTER TABLE  "+tableName+" ADD CONSTRAINT PK_"+tableName+" PRIMARY KEY("+primaryKeyList+")");
			}else{
				AMConnectionPool.executeUpdateStmt("ALTER TABLE  "+tableName+" add PRIMARY KEY ("+primaryKeyList+")");	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
    /**
     * Validates the table name, looks up an existing primary key and drops it by backend.
     * PostgreSQL assumes the default <table>_pkey name, MySQL needs no name, and SQL Server uses
     * the name read from the catalog. A table name that fails validation does nothing.
     */
    public static void dropPrimayKeyConstraint(String tname)
	{
		ResultSet rs = null;
		String query ="";
		String tableName 		= AMSecurityUtil.matchTableNamePattern(tname);
		if(tableName !=null){
			if(isPgsql()){
				// PostgreSQL folds unquoted names to lower case, so the default constraint name is
				// looked up as the lower-case table name plus _pkey.
				query = "select conname from pg_constraint where contype='p' and conname like '"+tableName.toLowerCase()+"_pkey'";
			}else{
				query = "SELECT CONSTRAINT_NAME from INFORMATION_SCHEMA.TABLE_CONSTRAINTS where TABLE_NAME='"+tableName+"' and CONSTRAINT_TYPE='PRIMARY KEY'";
			}
			try
			{
			 	rs = AMConnectionPool.executeQueryStmt(query);
	         
			 	if(rs.next())
		 		{
			 		if(isPgsql()){
			 			AMConnectionPool.executeUpdateStmt("ALTER TABLE "+tableName+" DROP CONSTRAINT "+tableName+"_pkey");
			 		}else if(isMysql()){
			 			AMConnectionPool.executeUpdateStmt("ALTER TABLE "+tableName+" DROP PRIMARY KEY");
			 		}else{
			 			// The constraint name read from the catalog passes matchColumnNamePattern
			 			// before it goes into the statement.
			 			AMConnectionPool.executeUpdateStmt("ALTER TABLE "+tableName+" DROP CONSTRAINT "+AMSecurityUtil.matchColumnNamePattern(rs.getString("CONSTRAINT_NAME")));
			 		}
		 		}
		 		// Logged even when the table had no primary key.
		 		AMLog.debug("DB dropPrimayKeyConstraint successful for ::"+tableName);
			}catch(Exception e){
				e.printStackTrace();
	     	}finally{
	         	AMConnectionPool.closeResultSet(rs);
	        }
		 }
	}

	/**
	 * Returns true when the catalog query finds a row. PostgreSQL matches the default lower-case
	 * <table>_pkey name, and the other backends query INFORMATION_SCHEMA.TABLE_CONSTRAINTS by
	 * table. A name that fails validation, or any error, gives false.
	 */
	public static boolean isPrimaryKeyPresent(String tableName){
		ResultSet rs = null;
		PreparedStatement ps	=	null; 
		String query ="";

		String table = AMSecurityUtil.matchTableNamePattern(tableName);
		 if(table !=null){
			 try{
			 if(isPgsql()){
			 	query = "select conname from pg_constraint where contype='p' and conname like ? ";
			 	ps = AMConnectionPool.getPreparedStatement(query);
			 	ps.setString(1, table.toLowerCase()+"_pkey");
			 }else{
			 	query = "SELECT CONSTRAINT_NAME from INFORMATION_SCHEMA.TABLE_CONSTRAINTS where TABLE_NAME=?";
			 	ps = AMConnectionPool.getPreparedStatement(query);
			 	ps.setString(1, table);
			 }
			 rs = AMConnectionPool.executeQuery(ps);
	         if(rs.next())
	         {
	         	return true;
	         }
			}catch(Exception e){
					AMLog.debug("DBQueryUtil : isPrimaryKeyPresent : Error in checking primary key constraint for table : "+tableName+" : "+e.getMessage());
					e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return false;
	 }

	 /**
	  * Creates one single-column index per listed column, named <table><n>_ndx. n counts every
	  * list position, so a skipped column still uses up a number, e.g. [A, B] on T gives T0_ndx
	  * and T1_ndx.
	  */
	 public static void createIndex(String tableName,ArrayList<String> indexingColumns){
		tableName = AMSecurityUtil.matchTableNamePattern(tableName);
		if(tableName == null){
			AMLog.debug("DBQueryUtil.createIndex() :: Invalid table name detected");
			return;
		}

		if(indexingColumns!=null && !indexingColumns.isEmpty())
		{
			int	indexSuffix	=	0;
			for (String columnName : indexingColumns) {
				String originalColumnName = columnName;
				String indexName = (tableName + indexSuffix) + "_ndx";
				indexSuffix++;
				try {
					// RESOURCEID and COLLECTIONTIME are used bare. Other names must pass
					// matchColumnNamePattern and are wrapped in the backend's identifier quote.
					if (!"RESOURCEID".equals(columnName) && !"COLLECTIONTIME".equals(columnName)) {
						columnName = AMSecurityUtil.matchColumnNamePattern(columnName);
						if (columnName == null) {
							AMLog.debug("DBQueryUtil.createIndex() :: Invalid column name detected " + originalColumnName + " for table " + tableName);
							continue;
						}
						columnName = DBQueryUtil.getSpecialCharToAppend() + columnName + DBQueryUtil.getSpecialCharToAppend();
					}

					String sql = "CREATE INDEX " + indexName + " ON " + tableName + "(" + columnName + ")";
					AMConnectionPool.executeUpdateStmt(sql);
				} catch (SQLException e) {
					e.printStackTrace();
					AMLog.debug("DBQueryUtil.createIndex() :: Unexpected error while creating index " + 
							indexName + " on table " + tableName + " for column " + originalColumnName, e);
				}
			}
		}
	}	

	public static String getColumnTypeForArgsTable(String argType){
		// SQL Server always gets varchar(max). Elsewhere argType "7" gets blob on MySQL or bytea
		// on PostgreSQL, and anything else gets TEXT.
		String colType		= isMssql()?"varchar(max)":(argType.equals("7") ? (isMysql()?"blob":"bytea"):"TEXT");
		return colType;
	}

	public static String getColumnTypeForArgsTable(String argType, Properties arguments){
		String colType;
		// argType "6" with EncryptValueInDB set to yes, in any case, gets a binary type for
		// ciphertext: varbinary(max) on SQL Server and bytea on every other backend, MySQL
		// included.
		if(argType.equals("6") && "yes".equalsIgnoreCase(arguments.getProperty("EncryptValueInDB"))){
			colType		= isMssql() ? "varbinary(max)" : "bytea";
		}
		else{
			colType =  isMssql() ? "varchar(max)" : (argType.equals("7") ? (isMysql() ? "blob" : "bytea") : "TEXT");
		}

		return colType;
	}
	/**
	 * @param columnvalue
	 * @return String with Varbinary conversion in case of MSSQL else quoted string
	*/
	public static String convertVarBinaryToVarChar(String columnvalue){
		// Other backends get the value as a quoted literal; the value is not escaped.
		String convertedString = columnvalue;
		if(isMssql()){
			//style 2 converts the hex string (without 0x prefix) to varbinary
			convertedString = "CONVERT(VARBINARY(MAX),'"+columnvalue+"',2)";
		}else{
			convertedString = "'"+convertedString+"'";
		}

		return convertedString;
	}

	/**
	* @description Adds a default constraint to the specified column in the given table.
	*              The method constructs the appropriate SQL query based on the database type
	*              (MS SQL or others) and then executes it to add the default constraint.
	* @param tableName     the name of the table where the default constraint is being added.
	* @param columnName    the name of the column to which the default constraint is being added.
	* @param defautValue   the default value to assign to the column.
	*/

	 public static void addDefaultConstraint(String tableName,String columnName,String defautValue)
	 {
		try
		{
			 // SQL Server adds a named constraint DF_<table><column>, while the others set the
			 // column default directly. The value is always quoted as a string literal.
			 if(isMssql()) {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE  "+tableName+" ADD CONSTRAINT DF_"+tableName+columnName+" DEFAULT '"+defautValue+"' for "+columnName);
			}else{
				AMConnectionPool.executeUpdateStmt("ALTER TABLE  "+tableName+" ALTER COLUMN "+columnName+" SET DEFAULT '"+defautValue+"'");
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * return a time by adding column to unix start time, for diff database
	 * @param unixStartTime to by which column should be added
	 * @param colName to be added to unix start time
	 * @return
	 */
	public static String formatTimeWithColName(String unixStartTime, String colName) {
		// colName holds epoch milliseconds. unixStartTime is used only on SQL Server, as the epoch
		// start text such as the one getHourForDifferentBackend builds. An unknown backend gets
		// null.
		if (isMssql()) {
			return "DATEADD(ss,"+colName+"/1000,'"+unixStartTime+"')";
		} else if (isMysql()) {
			return "FROM_UNIXTIME("+colName+"/1000)";
		} else if (isPgsql()) {
			return "to_timestamp("+colName+"/1000)::timestamp without time zone";
		}
		return null;
	}
	
	  /**
	    * returns Alter column query based on DB type
	    * @param tableName
	    * @param columnName
	    * @param dataType
	    * @return
	    */
		public static String getAlterColumnQuery(String tableName, String columnName, String dataType) {
			StringBuilder query = new StringBuilder("");
			if (DBQueryUtil.isMssql()) {
				query.append("ALTER TABLE ").append(tableName).append(" ALTER COLUMN ").append(columnName).append(" ").append(dataType);
			} else if (DBQueryUtil.isPgsql()) {
				// PostgreSQL takes NOT NULL in a SET clause of its own, not after the type.
				boolean notNull = dataType.toUpperCase().endsWith(" NOT NULL");
				// Example: dataType VARCHAR(100) NOT NULL loses its nine-character " NOT NULL" and
				// becomes ALTER TABLE T ALTER COLUMN C TYPE VARCHAR(100), ALTER COLUMN C SET NOT
				// NULL. An unknown backend yields an empty string.
				query.append("ALTER TABLE ").append(tableName).append(" ALTER COLUMN ").append(columnName).append(" TYPE ").append(notNull ? dataType.substring(0, dataType.length() - 9) : dataType);
				if (notNull) {
					query.append(", ALTER COLUMN ").append(columnName).append(" SET NOT NULL");
				}
			} else if (DBQueryUtil.isMysql()) {
				// MODIFY redefines the whole column, so the attributes to keep must be part of
				// dataType.
				query.append("ALTER TABLE ").append(tableName).append(" MODIFY ").append(columnName).append(" ").append(dataType);
			}
			return query.toString();
	}

	/**
	 * For central server depending upon local dbserver <code>escapeChar<code> can be different
	 * @param column
	 * @param dbType
	 * @return
	 */
	public static String escapeDBColumnByAdminDBType(String column, String dbType){
		// SQL Server names are returned unquoted. A null dbType falls back to the local backend's
		// quote character.
		if( dbType!= null && dbType.equalsIgnoreCase(SQLSERVER)) {
			return column;
		}
		String escapeChar	= dbType != null ? DBQueryUtil.getSpecialCharToAppend(dbType) : DBQueryUtil.getSpecialCharToAppend();
		if(column.startsWith(escapeChar) && column.endsWith(escapeChar)){
			return column;
		}
		return escapeChar + column + escapeChar;
	}


	/**
	 * dbType must not be null; any value other than mysql gets a double quote.
	 */
	public static String getSpecialCharToAppend(String dbType){
		return dbType.equalsIgnoreCase(MYSQL)?"`":"\"";
	}

	/**
	 * Builds a list of bind markers, e.g. 3 gives " IN (?,?,?) ". 0 gives " IN () ", which the
	 * databases reject, so callers pass at least one value.
	 */
	public static String getInPreparedStmt(int paramCount) {
		String toReturn = " IN () ";
		try {
		StringBuilder inStmtBuilder = new StringBuilder(" IN (");
		for(int i=0;i<paramCount;i++) {
			inStmtBuilder.append( i > 0 ? ",?" : "?" );
		}
		inStmtBuilder.append(") ");
		toReturn = inStmtBuilder.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return toReturn;
	}
	/**
	 * Same as getInPreparedStmt but built from the list's toString, so markers are separated by a
	 * comma and a space, e.g. 2 gives " NOT IN (?, ?) ". A negative count makes nCopies throw; the
	 * exception is caught and the empty default is returned.
	 */
	public static String getNotInPreparedStmt(int paramCount) { 
		String toReturn = " NOT IN () ";
		try
		{
			StringBuilder condition = new StringBuilder(" NOT IN (");
			String val = Collections.nCopies(paramCount, "?").toString();
			val = val.substring(1,val.length()-1);
			condition.append(val).append(") ");
			toReturn = condition.toString();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return toReturn;
	}

	   /**
	    * Returns ResourceName and DisplayName for the id, or an empty Properties when there is no
	    * row. The SQL text is not a bundle key, so getDBQuery passes it through. A NULL column
	    * makes setProperty throw, which is caught and logged.
	    */
	   public static Properties getDisplayNameResourceNameforResourceID(long resId){
			 
		  Properties displayProps = new Properties();
		  ResultSet rs =null;
		  
		  try{
			 rs = executeQueryStmt("SELECT DISPLAYNAME,RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID="+resId);

			 if(rs.next()){
			     displayProps.setProperty("ResourceName", rs.getString("RESOURCENAME"));
			     displayProps.setProperty("DisplayName", rs.getString("DISPLAYNAME"));
			 }
		  }
		  catch(Exception e){
			 AMLog.debug("DB Util :: Resource Id"+resId+" Exception in Getting RESOURCENAME & DISPLAYNAME");
			 e.printStackTrace();
		  }
		  finally{
			 AMConnectionPool.closeResultSet(rs);
		  }
		  return displayProps;
	  }

	/**
	 * ids arrive as a comma list such as "1, 2", and each is trimmed and bound as a long. The
	 * names come back joined as "a, b". No matching row gives null, while a parse or query error
	 * returns the input string.
	 */
	public static String getResourceNameFromIds(String resIds){
		String toReturn = resIds;
		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuffer query = new StringBuffer();
		try {
			query.append("SELECT AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID");

			String[] resourceIds = resIds.split(",");
			String inCondition = DBQueryUtil.getInPreparedStmt(resourceIds.length);
			query.append(inCondition);

			ps = AMConnectionPool.getPreparedStatement(query.toString());

			for(int i=1;i<=resourceIds.length;i++) {
				ps.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
			}

			rs = AMConnectionPool.executeQuery(ps);
			// getStringResponseForQuery(ResultSet) reads rs but does not close it; the finally
			// below does.
			toReturn = getStringResponseForQuery(rs);
			
		} catch (Exception e) {
			AMLog.logAlarmTemplateInfo("DBQueryUtil :: getResourceNameFromIds() :: Exception occured while getting resource name :: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}

	/**
	 * Same pattern as getResourceNameFromIds, for action profile names.
	 */
	public static String getActionNameForActionIds(String actionIDs){
		String toReturn = actionIDs;
		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuffer query = new StringBuffer();
		try {
			query.append("Select NAME from AM_ACTIONPROFILE where ID");

			String[] actionIds = actionIDs.split(",");
			String inCondition = DBQueryUtil.getInPreparedStmt(actionIds.length);
			query.append(inCondition);

			ps = AMConnectionPool.getPreparedStatement(query.toString());

			for(int i=1;i<=actionIds.length;i++) {
				ps.setLong(i,Long.parseLong(actionIds[i-1].trim()));
			}

			rs = AMConnectionPool.executeQuery(ps);
			toReturn = getStringResponseForQuery(rs);
			
		} catch (Exception e) {
			AMLog.logAlarmTemplateInfo("DBQueryUtil :: getActionNameForActionIds() :: Exception occured while getting action name :: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}

	/**
	 * Splits the ids between AM_ManagedObject and AM_Secondary_ManagedObject and queries both with
	 * UNION ALL. Primary ids are bound first and the index continues for secondary ids, e.g. two
	 * primary ids and one secondary id fill markers 1 to 3.
	 */
	public static String getDisplayNameFromIds(String resIds){
		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuffer str = new StringBuffer();
		StringBuffer query = new StringBuffer();
		String toReturn = resIds;
		int i = 1;
		try {
			List<String> resIdList = new ArrayList<>(Arrays.asList(resIds.split(",")));
			Map<String, List<Long>> classifiedResIdList = AMSecondaryManagedObjectUtil.getSegregatedListByResourceId(resIdList);
			// Both keys must be present in the segregated map: a null entry makes the copy throw,
			// and the input string is returned.
			ArrayList<Long> primaryMoList = new ArrayList<>(classifiedResIdList.get("AM_ManagedObject"));
			ArrayList<Long> secondaryMoList = new ArrayList<>(classifiedResIdList.get("AM_Secondary_ManagedObject"));

			String primaryInCondition = getInPreparedStmt(primaryMoList.size());
			query.append("SELECT MO.DISPLAYNAME, MO.RESOURCEID FROM AM_ManagedObject MO WHERE MO.RESOURCEID");
			query.append(primaryInCondition);
			if(!secondaryMoList.isEmpty()){
				String secondaryInCondition = getInPreparedStmt(secondaryMoList.size());
				query.append(" UNION ALL ");
				query.append("SELECT MO.DISPLAYNAME, MO.RESOURCEID FROM AM_Secondary_ManagedObject MO WHERE MO.RESOURCEID");
				query.append(secondaryInCondition);
			}

			ps = AMConnectionPool.getPreparedStatement(query.toString());

			for (Long resId : primaryMoList) {
				ps.setLong(i, resId);
				i = i + 1;
			}
			if(!secondaryMoList.isEmpty()) {
				for (Long resId : secondaryMoList) {
					ps.setLong(i, resId);
					i = i + 1;
				}
			}

			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				String displayName = rs.getString(1).trim();
				String resourceId = rs.getString(2);
				// Each row renders as Name [id], followed by a comma and a space.
				str.append(displayName).append(" [").append(resourceId).append("], ");
			}
			
		} catch (Exception e) {
			AMLog.logAlarmTemplateInfo("DBQueryUtil :: getDisplayNameFromIds() :: Exception occured while getting diaplay name :: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		// trim removes the final space and substring the final comma, e.g. "A [1], B [2], "
		// becomes "A [1], B [2]". No rows leaves the input string.
		if(str.length() > 0){
			toReturn = str.toString().trim();
			toReturn = toReturn.substring(0, toReturn.length()-1);
		}
		return toReturn;
	}

	/**
	 * Attributes of resourceType are listed directly; the others are grouped under their own type,
	 * e.g. CPU(%), Disk, OtherType[Mem(MB), IO]. A unit is added in parentheses when it is
	 * non-empty.
	 */
	public static String getAttributeNameForAttributeIds(String attributeIDs, String resourceType){
		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuffer str = new StringBuffer();
		StringBuffer query = new StringBuffer();
		HashMap <String,String> secondaryAttributeList = new HashMap<String,String>();
		String toReturn = attributeIDs;
		try {
			query.append("select DISPLAYNAME,RESOURCETYPE,UNITS from AM_ATTRIBUTES where ATTRIBUTEID");

			String[] attributeIds = attributeIDs.split(",");
			String inCondition = DBQueryUtil.getInPreparedStmt(attributeIds.length);
			query.append(inCondition);

			ps = AMConnectionPool.getPreparedStatement(query.toString());

			for(int i=1;i<=attributeIds.length;i++) {
				ps.setLong(i,Long.parseLong(attributeIds[i-1].trim()));
			}

			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				String attributeName = FormatUtil.getStringEn(rs.getString(1)).trim();
				String attributeType = rs.getString(2);
				String attributeUnit = rs.getString(3);

				if(!"".equalsIgnoreCase(attributeUnit) && attributeUnit != null){
					attributeName = attributeName + "("+attributeUnit+")"+", ";
				}else{
					attributeName =  attributeName+", ";
				}
				
				if(attributeType.equalsIgnoreCase(resourceType)){
					str.append(attributeName);
				}else{
					//for conf monitors, group by the part of the attribute type after the first '_'
					attributeType = (ConfMonitorConfiguration.getInstance().isConfMonitor(resourceType) && attributeType.indexOf("_") != -1) ? attributeType.split("_")[1] : attributeType;
					// split("_")[1] keeps only the segment between the first and second
					// underscore, e.g. X_Disk_Row groups under Disk. Each group gathers names with
					// their trailing comma and space.
					if(secondaryAttributeList.containsKey(attributeType)){
						String existingAttribute = secondaryAttributeList.get(attributeType);
						existingAttribute = existingAttribute+attributeName;
						secondaryAttributeList.put(attributeType, existingAttribute);
					}else{
						secondaryAttributeList.put(attributeType, attributeName);
					}

				}
			}

			// Group order follows HashMap iteration, which is unspecified. Each group's last comma
			// is cut before the group is wrapped in brackets.
			if(!secondaryAttributeList.isEmpty()){
				for (Map.Entry<String, String> m : secondaryAttributeList.entrySet()) {
					String attributeType = m.getKey();
					String attributeName = m.getValue().trim();
					attributeName = attributeName.substring(0, attributeName.length()-1);
					str.append(attributeType+"["+attributeName+"]"+", ");
				}
			}

			
		} catch (Exception e) {
			AMLog.logAlarmTemplateInfo("DBQueryUtil :: getAttributeNameForAttributeIds() :: Exception occured while getting attribute name :: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		if(str.length() > 0){
			toReturn = str.toString().trim();
			toReturn = toReturn.substring(0, toReturn.length()-1);
		}
		return toReturn;
	}

	//non encrypted string sent for response
	public static String getStringResponseForQuery(PreparedStatement ps) {
		// Joins the column values as "a, b" by stripping the list brackets. Any [ or ] inside a
		// value is removed too, and no rows give null.
		String toReturn = null;
		ArrayList<String> response = getArrayListResponseForQuery(ps);
		if(!response.isEmpty()){
			toReturn = response.toString().replace("[", "").replace("]", "");
		}
		return toReturn;
	}

	//non encrypted string sent for response in array list format
	public static ArrayList<String> getArrayListResponseForQuery(PreparedStatement ps) {
		// Reads the first column of each row. The result set is closed here, but the statement is
		// left to the caller.
		ResultSet rs = null;
		ArrayList<String> toReturn = new ArrayList<String>();
		try {
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				toReturn.add(rs.getString(1));
			}
		} catch (Exception e) {
			AMLog.debug("DBQueryUtil :: getArrayListResponseForQuery() :: Exception occurred while executing the query :: "+ps.toString());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	//non encrypted string sent for LONG response
	public static String getStringResponseForLongQuery(PreparedStatement ps) {
		// Long counterpart of getStringResponseForQuery, e.g. ids 5 and 7 give "5, 7". The
		// statement stays open for the caller.
		String toReturn = null;
		ArrayList<Long> response = getArrayListLongResponseForLongQuery(ps);
		if(!response.isEmpty()){
			toReturn = response.toString().replace("[", "").replace("]", "");
		}
		return toReturn;
	}

	//non encrypted string sent for LONG response in array list format
	public static ArrayList<Long> getArrayListLongResponseForLongQuery(PreparedStatement ps) {
		// getLong turns SQL NULL into 0, so a null id appears as 0.
		ResultSet rs = null;
		ArrayList<Long> toReturn = new ArrayList<Long>();
		try {
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				toReturn.add(rs.getLong(1));
			}
		} catch (Exception e) {
			AMLog.debug("DBQueryUtil :: getArrayListLongResponseForLongQuery() :: Exception occurred while executing the query :: "+ps.toString());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	
	//non encrypted string sent for response
	public static String getStringResponseForQuery(String query) {
		// Runs the SQL text, closes its result set and joins the first-column values the same way.
		// No rows give null.
		String toReturn = null;
		Vector<String> response = getVectorResponseForQuery(query);
		if(response.size()>0){
			toReturn = response.toString().replace("[", "").replace("]", "");
		}
		return toReturn;
	}

	//non encrypted string sent for response in Vector format
	public static Vector<String> getVectorResponseForQuery(String query) {
		// An error is logged, and the rows read before it are still returned.
		ResultSet rs = null;
		Vector<String> toReturn = new Vector<>();
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				toReturn.add(rs.getString(1));
			}
		} catch (Exception e) {
			AMLog.logAlarmTemplateInfo("DBQueryUtil :: getVectorResponseForQuery() :: Exception occured while executing the query :: "+query);
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	//non encrypted Long string sent for response in Vector format
	public static Vector<String> getVectorResponseAsLongForQuery(String query) {
		// getLong maps NULL to 0, so such rows appear as the string 0.
		ResultSet rs = null;
		Vector<String> toReturn = new Vector<>();
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				toReturn.add(String.valueOf(rs.getLong(1)));
			}
		} catch (Exception e) {
			AMLog.debug("DBQueryUtil :: getVectorResponseAsLongForQuery() :: Exception occured while executing the query :: "+query);
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}
	
	/**
	 * Returns Third level MO ResourceIDs For the given Parent id
	 */
	public static Vector<String> getThirdLevelMOResourceIDs (long parentId) {
		// Returns the grandchildren of parentId whose middle-level parent has a type missing from
		// AM_ManagedResourceType. The LEFT JOIN with IS NULL keeps only those middle nodes.
		String thirdLevelResIdQuery=	"SELECT PCM2.CHILDID FROM AM_PARENTCHILDMAPPER PCM1 INNER JOIN AM_PARENTCHILDMAPPER PCM2 ON PCM1.CHILDID=PCM2.PARENTID INNER JOIN AM_ManagedObject MO ON MO.RESOURCEID =PCM2.PARENTID LEFT JOIN AM_ManagedResourceType MT ON MT.RESOURCETYPE =  MO.TYPE WHERE MT.RESOURCETYPE IS NULL AND PCM1.PARENTID="+parentId;
		return getVectorResponseAsLongForQuery(thirdLevelResIdQuery);
	}
	
	/**
	 * Returns Third level MO ResourceIDs For the given Parent id and Resource Type
	 */
	public static Vector<String> getThirdLevelMOResourceIDs (long parentId, String resourceType) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Vector<String> toReturn = new Vector<String>();
	
		// This variant filters on the grandchild's own TYPE instead, bound as a parameter.
		String thirdLevelResIdQuery=	"SELECT PCM2.CHILDID AS THIRDLEVELID FROM AM_PARENTCHILDMAPPER PCM1 INNER JOIN AM_PARENTCHILDMAPPER PCM2 ON PCM1.CHILDID = PCM2.PARENTID  INNER JOIN AM_ManagedObject MO ON PCM2.CHILDID = MO.RESOURCEID WHERE PCM1.PARENTID=? AND TYPE = ?";

		try {
			ps = AMConnectionPool.getPreparedStatement(thirdLevelResIdQuery);
			ps.setLong(1, parentId);
			ps.setString(2, resourceType);
			rs=	AMConnectionPool.executeQuery(ps);

			while(rs.next()){
				toReturn.add(String.valueOf(rs.getLong(1)));
			}
		} catch (Exception e) {
			AMLog.debug("DBQueryUtil :: getThirdLevelMOResourceIDs() :: Exception occured while getting Third level MO resource Id for ResourceId: "+parentId+ " :: ResourceName: "+resourceType+" :: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}


	/**
	 * This method is used to fetch the Long value.
	 * please use this only if we need to fetch single Long value. 
	 * 
	 * */

	public static long getCountValue(String query)
	{
		// Returns the first column of the first row as a long. No row, NULL or any error gives 0.
		long count = 0;

		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		try {
			
			if(rs != null)
			{
				if(rs.next())
				{
					count = rs.getLong(1);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();		
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}

		return count;
	}
	
	/**
	 * This method is used to fetch the Long value.
	 * which is used to query using prepared statement.
	 * please use this only if we need to fetch single Long value. 
	 * 
	 * */

	public static long getCountValue(PreparedStatement preparedStatement){
		// Same as the text version, but it also closes the caller's prepared statement.
		long count = 0;

		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQuery(preparedStatement);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {

			if(rs != null)
			{
				if(rs.next())
				{
					count = rs.getLong(1);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();		
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,preparedStatement);
		}

		return count;
	}
	
	/**
	* Fetching the column headers of the result set.
	* @param : ResultSet
	*/
	public static String[] getResultSetHeader(ResultSet rs) {
		// Names come from getColumnName. A failing column leaves a null slot, and a metadata
		// failure returns null.
		String[] header = null;
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			header = new String[numberOfColumns];
			for (int j = 1; j <= numberOfColumns; j++) {
				try {
					header[j-1] = rsmd.getColumnName(j);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return header;
	}

	public static String[] getResultSetColumnType(ResultSet rs) {
		String[] columnType = null;
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			// Caps the array at 250 columns, so for wider results it is shorter than the header
			// array from getResultSetHeader.
			if(numberOfColumns>250){
				numberOfColumns = 250;
			}
			columnType = new String[numberOfColumns];
			for (int j = 1; j <= numberOfColumns; j++) {
				try {
					columnType[j-1] = String.valueOf(rsmd.getColumnType(j));
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return columnType;
	}


	/**
	 * Fetching the result set as List
	 */

	public static Map<String, Object> convertToList(ResultSet rs){
		return convertToList(rs,false);
	}
	/**
	 * Builds a map holding QueryHeader, QueryHeaderDataTypes, TotalRowCount, QueryResponse (rows
	 * as lists), QueryResponseMap (rows keyed by column name) and ResultSetTrimmed. The result set
	 * must be scrollable, since it is moved to the last row to count rows and then rewound.
	 */
	public static Map<String, Object> convertToList(ResultSet rs, boolean ignoreMaxRowLimit)
	{
		Map<String, Object> toReturn = new HashMap<String, Object>();
		List<Map<String,String>> queryResponseMap	=	new ArrayList<Map<String,String>>();
		ArrayList<ArrayList<String>> queryResponse = new ArrayList<ArrayList<String>>();
		String[] header = null;
		String[] columnType = null;
		boolean resultSetTrimmed = false;
		int totalRowCount = 0;
		try {
			if(rs != null)
            {
				header = getResultSetHeader(rs);
				columnType = getResultSetColumnType(rs);
				toReturn.put("QueryHeader",header);
				toReturn.put("QueryHeaderDataTypes",columnType);
                ResultSetMetaData rsmd = rs.getMetaData();
                int numberOfColumns = rsmd.getColumnCount();
				// last() is false for an empty set, leaving TotalRowCount at 0. A forward-only set
				// throws here, and the catch returns the headers with no rows.
				if(rs.last()){
					totalRowCount = rs.getRow();
					rs.beforeFirst();
				}
				String maxRow = DBUtil.getServerConfigValue("am.webclient.query.max.row.length");
				// A config value that fails SecurityUtil.isValid, or equals "0", falls back to
				// DBPerformanceUtil.QUERY_TOOL_MAX_ROW_COUNT.
				int maxRowCount = (SecurityUtil.isValid(maxRow) && !"0".equals(maxRow)) ? Integer.parseInt(maxRow) : DBPerformanceUtil.QUERY_TOOL_MAX_ROW_COUNT.intValue();
								while(rs.next())
                {
						int rowCount = rs.getRow();
						// With a limit of 500, reading row 501 sets ResultSetTrimmed and stops, so
						// at most 500 rows are kept while TotalRowCount still reports the full
						// count. ignoreMaxRowLimit keeps every row.
						if (!ignoreMaxRowLimit && rowCount > maxRowCount){
							resultSetTrimmed = true;
							break;
						}
						Map<String,String> rowDetailsMap	=	new HashMap<String,String>();
						ArrayList<String>  rowDetails = new ArrayList<String>();
	                    String columnValue=null;
						for(int i =1; i<=numberOfColumns;i++){
							
		                        try
								{
		                            columnValue=rs.getString(i);
									rowDetails.add(columnValue);
									// Duplicate column names share one map key, so the later
									// column wins in QueryResponseMap while QueryResponse keeps
									// both.
									rowDetailsMap.put(header[i-1], columnValue);
		                        }
								catch(Exception ex)
		                        {
		                            ex.printStackTrace();
		                        }
		                }
						queryResponse.add(rowDetails);
						queryResponseMap.add(rowDetailsMap);
                 }
            }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		toReturn.put("TotalRowCount", totalRowCount);
		toReturn.put("QueryResponse", queryResponse);
		toReturn.put("QueryResponseMap", queryResponseMap);
		toReturn.put("ResultSetTrimmed", resultSetTrimmed);
		return toReturn;
	}

	/**
	 * JSON form of convertToList, without headers or the ignore flag. Rows are arrays of strings
	 * under response, next to totalRowCount and trim. Only an empty or "0" config value keeps the
	 * default row limit.
	 */
	public static Map<String, Object> convertToJSON(ResultSet rs)
	{
		Map<String, Object> toReturn = new HashMap<String, Object>();
        JSONArray jsonArray = new JSONArray();
		boolean resultSetTrimmed = false;
		int totalRowCount = 0;
		try {
			if(rs != null)
            {
                ResultSetMetaData rsmd = rs.getMetaData();
                int numberOfColumns = rsmd.getColumnCount();
				if(rs.last()){
					totalRowCount = rs.getRow();
					rs.beforeFirst();
				}

				String maxRow = DBUtil.getServerConfigValue("am.webclient.query.max.row.length");
				int maxRowCount = DBPerformanceUtil.QUERY_TOOL_MAX_ROW_COUNT;
				if(!"".equals(maxRow) && !"0".equals(maxRow)){
					maxRowCount = Integer.parseInt(maxRow);
				}
				while(rs.next())
                {
					int rowCount = rs.getRow();
					if (rowCount > maxRowCount){
						resultSetTrimmed = true;
						break;
					}

					JSONArray rowDetails = new JSONArray();
	                    //This will loop through the columns

						for(int i =1; i<=numberOfColumns;i++){

		                        try
								{
									rowDetails.put(rs.getString(i));
		                        }
								catch(Exception ex)
		                        {
		                            ex.printStackTrace();
		                        }
		                }
						jsonArray.put(rowDetails);
                 }
            }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		toReturn.put("totalRowCount", totalRowCount);
		toReturn.put("response", jsonArray);
		toReturn.put("trim", resultSetTrimmed);
		return toReturn;
	}

	/**
	 * Does not close rs; the caller owns it, as in getResourceNameFromIds.
	 */
	public static String getStringResponseForQuery(ResultSet rs) {
		String toReturn = null;
		Vector<String> response = getVectorResponseForQuery(rs);
		if(response.size()>0){
			toReturn = response.toString().replace("[", "").replace("]", "");
		}
		return toReturn;
	}

	//non encrypted string sent for response in Vector format
	public static Vector<String> getVectorResponseForQuery(ResultSet rs) {
		// rs must be positioned before the first row. A null rs or a read error is logged, and the
		// rows read so far are returned.
		Vector<String> toReturn = new Vector<String>();
		try {
			while(rs.next()){
				toReturn.add(rs.getString(1));
			}
		} catch (Exception e) {
			AMLog.logAlarmTemplateInfo("DBQueryUtil :: getVectorResponseForQuery() :: Exception occured while getting response from RestultSet :: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * @param List
	 * @return Map<ResourceId,Map of monitor details>
	*/
	public static Map getMonitorsDetailsforSYSMonitors(List resids) {
		// Returns a map from resource id to DISPLAYNAME, IPADDRESS, MONITORTYPE and UPTIME. The
		// LinkedHashMap keeps the order of the upper-cased display names. resids must hold
		// strings, each parsed to a long.
		Map toReturn = new LinkedHashMap();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// The IP comes from the resolved-hosts row or, when that is absent, the collection
			// target address. CONFVALUE comes from the attribute 10008 row with LATEST = 1.
			ps = AMConnectionPool.getPreparedStatement("SELECT mo.RESOURCEID, mo.DISPLAYNAME,COALESCE(rh.IPADDRESS, col.TARGETADDRESS) AS IPADDRESS, mo.TYPE, hci.CONFVALUE FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mrt.RESOURCETYPE=mo.TYPE INNER JOIN AM_HOST_CONFIG_INFO hci ON hci.RESOURCEID = mo.RESOURCEID AND hci.ATTRIBUTEID = 10008 AND hci.LATEST = 1 LEFT JOIN AM_RESOLVED_HOSTS rh ON rh.RESOURCEID = mo.RESOURCEID LEFT JOIN CollectData col ON col.RESOURCENAME = mo.RESOURCENAME AND mo.TYPE = col.RESOURCETYPE WHERE mo.RESOURCEID " + getInPreparedStmt(resids.size()) + " ORDER BY UPPER(mo.displayname)");
			for (int i = 1; i <= resids.size(); i++) {
				ps.setLong(i, Long.parseLong((String) resids.get(i - 1)));
				}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				Map innerDatamap = new HashMap();
				long resid = rs.getLong("RESOURCEID");
				String displayName = rs.getString("DISPLAYNAME");
				String ipAddress = rs.getString("IPADDRESS");
				String monitorType = rs.getString("TYPE");
				// A type that fails matchResourceTypeNamePattern is stored as the text null.
				monitorType = AMSecurityUtil.matchResourceTypeNamePattern(monitorType) == null ? "null" : AMSecurityUtil.matchResourceTypeNamePattern(monitorType);
				String serverUptime = rs.getString("CONFVALUE");

				innerDatamap.put("DISPLAYNAME", displayName);
				innerDatamap.put("IPADDRESS", ipAddress);
				innerDatamap.put("MONITORTYPE", monitorType);
				// UPTIME keeps the text before the first colon, e.g. 12 from 12:30. A value
				// without a colon throws and ends the loop, keeping the rows already added.
				innerDatamap.put("UPTIME", serverUptime.substring(0, serverUptime.indexOf(":")));

				toReturn.put(resid, innerDatamap);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}
	
	/** Method getHaidForResourceName
	*
	*  @param resourceName
	* @return HAID
   */
	public static String getHaidForResourceName(String resourceName){
		ResultSet rs = null;
		PreparedStatement ps = null;
		String toReturn = null;
		try {
			// Looks up a group (TYPE HAI) by exact name and returns its id as text, or null.
			ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject WHERE TYPE='HAI' and RESOURCENAME=?");
			ps.setString(1, resourceName);
			
			rs = ps.executeQuery();
			if(rs.next()){
				toReturn = String.valueOf(rs.getLong("RESOURCEID"));
			}
		} catch (Exception e) {
			AMLog.debug("DBQueryUtil :: getHaidForResourceName() :: Exception occured while getting resource Id for "+resourceName+" :: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}
	
	/** Method getAssociatedMonitorsForMG
	*
	*  @param haid
	* @return map of child resource id to monitor type
 */

	public static HashMap<Long,String> getAssociatedMonitorsForMG(Long haid) {
		// Maps each non-group child of the group to its type. The group type comes from a
		// reflective static call, so a missing class or method leaves an empty map. Group types
		// 1009 and 1010 also pull in the datastore children of each matching host child.
		HashMap<Long,String> toReturn = new HashMap<Long,String>();
		ResultSet rs = null;
		PreparedStatement ps = null;
        boolean isDatacenterORCluster = false;
        try {
            
            
            // jOOR's Reflect.on(Class).call invokes the static getGroupType(haid), and get()
            // returns its result, which is cast to String.
            Class cls = Class.forName("com.calvodex.appmanager.vservers.util.VirtualizationMGUtil");
            String groupType = (String)Reflect.on(cls).call("getGroupType", haid).get();
            if("1009".equals(groupType) || "1010".equals(groupType))
                isDatacenterORCluster = true;
            
			ps = AMConnectionPool.getPreparedStatement("SELECT CHILDID,AM_ManagedObject.TYPE FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE!='HAI' AND PARENTID=?");
			ps.setLong(1, haid);
			rs = ps.executeQuery();
			while(rs.next()){

				toReturn.put(rs.getLong("CHILDID"),rs.getString("TYPE"));
                
                //Include the datastores mapped to the esx, if the group is a datacenter/cluster
                if(isDatacenterORCluster && "VMWare ESX/ESXi".equals(DBUtil.getResourceType(String.valueOf(rs.getLong("CHILDID")))))
                {
                    // Datastore ids are parsed from strings and share the map with their host,
                    // typed with the fixed datastore type name.
                    Vector<String> datastoreList = DBUtil.getChildMonitorsMatchingType(String.valueOf(rs.getLong("CHILDID")),"VMWare ESX/ESXi_DataStore Details_ROW");
                    for(String id : datastoreList)
                        toReturn.put(Long.parseLong(id),"VMWare ESX/ESXi_DataStore Details_ROW");
                }
			}
		} catch (Exception e) {
			AMLog.debug("DBQueryUtil :: getAssociatedMonitorsForMG() :: Exception occured while getting associated resource Id for "+haid+" :: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * @param PreparedStatement ps
	 * @param String[] valuesArray
	 * @param int startIndex
	 * @return int next parameter index
	*/
	public static int setCacheValuesInPrepStmt(PreparedStatement ps, String[] valuesArray, int startIndex) throws Exception{

		// Binds trimmed strings starting at startIndex and returns the next free index, e.g.
		// startIndex 3 with two values sets 3 and 4 and returns 5, so calls can be chained. A null
		// array binds nothing.
		if(valuesArray != null)
		{
			for(int i=0;i<valuesArray.length;i++,startIndex++) {
				ps.setString(startIndex,valuesArray[i].trim());
			}
		}
		return startIndex;

	}

	/**
	 * method splits CACHE_VALUE attribute kept as list value, with comma separated or with quotes comma seperation combination.
	 * CacheAPI should not return value like --> '(-10)'
	 * If Cache value is not an IN clause the set the whole value to array.
	 * @param CacheAPI Value
	 * @return String[]
	*/

	public static String[] splitCacheValues(String value){
		// Examples: ('a','b') and 'a','b' both give [a, b], by stripping the outer wrapper and
		// splitting on ','. 1,2 splits on the plain comma, and null gives an empty array.
		if(value == null)
			return new String[]{};

		String delim 		=	"','";
		if(value.startsWith("('") && value.endsWith("')")){
			value			=	value.substring(2, value.length()-2);
		}
		else if(value.startsWith("'") && value.endsWith("'")){
			value			=	value.substring(1, value.length()-1);
		}
		else{
			delim			=	",";
		}
		return value.split(delim);
	}

	/**
	 * @param PreparedStatement ps
	 * @param String[] valueArray
	 * @param int startIndex
	 * @return int startIndex
	*/
	public static int setStringArrayAsLongValuesInPrepStmt(PreparedStatement ps, String[] valueArray, int startIndex) throws Exception{
		// Same chaining contract, parsing each trimmed value as a long. A non-numeric value throws
		// NumberFormatException to the caller after the earlier parameters were set.
		if(valueArray != null)
		{
			for(int i=0;i<valueArray.length;i++,startIndex++) {
				ps.setLong(startIndex,Long.parseLong(valueArray[i].trim()));
			}
		}
		return startIndex;
	}

	/**
	 * @param PreparedStatement ps
	 * @param String[] valueArray
	 * @param int startIndex
	 * @return int startIndex
	*/
	public static int setStringArrayAsIntegerValuesInPrepStmt(PreparedStatement ps, String[] valueArray, int startIndex) throws Exception{
		// int version; values outside the int range throw NumberFormatException.
		if(valueArray != null)
		{
			for(int i=0;i<valueArray.length;i++,startIndex++) {
				ps.setInt(startIndex,Integer.parseInt(valueArray[i].trim()));
			}
		}
		return startIndex;
	}

	/**
	 * @param PreparedStatement ps
	 * @param List<Long>
	 * @param int startIndex
	 * @return int startIndex
	*/
	public static int setLongListInPrepStmt(PreparedStatement ps, List<Long> valueArray, int startIndex) throws Exception{
		// List<Long> version; a null element fails on unboxing.
		if(valueArray != null)
		{
			for(int i=0;i<valueArray.size();i++,startIndex++) {
				ps.setLong(startIndex,valueArray.get(i));
			}
		}
		return startIndex;
	}

	/**
	 * prepares prepared statement comma separated '?' value based on count
	 * @param count
	 * @return '?,?'
	 */
	public static String getQuestionMarkForIN(int count) {
		// Example: 3 gives ?, ?, ?, since the list's toString separates items with a comma and a
		// space. 0 gives an empty string.
		String toReturn = "";
		try {
			toReturn = Collections.nCopies(count, "?").toString();
			toReturn = toReturn.substring(1, toReturn.length()-1);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	public static String getConditionLong(String column,List<String> v) {
		return getConditionLong(column,v,false);
	}
	/**
	 * Create condition for in keyword
	 * @return String
	 */
	public static String getConditionLong(String column,List<String> v, boolean isVarcharColumn) {
		// Quoted items lose their quotes and are parsed as longs, e.g. [1, '2'] gives col in
		// (1,2), or col in ('1','2') for a varchar column. An empty or null list gives col in
		// ('-10').
		StringBuilder sb = new StringBuilder(column+" in (");
		Long l =null;
		if (v!=null && v.size()>0) {
			for (int i=0; i<v.size(); i++) {			
				l	=	null;
				try {
					String item	=	v.get(i).trim(); 
					if(item.startsWith("'") && item.endsWith("'")){
						item	=	item.substring(1, item.length()-1);
					}
					// A value that fails to parse leaves l null, and it is written as null in the
					// list.
					l	=	AMSecurityUtil.parseLong(item.trim(), false);
				}catch(Exception e)	{
					e.printStackTrace();
				}
				if(isVarcharColumn){
					sb.append("'");
				}
				sb.append(l);	
				if(isVarcharColumn){
					sb.append("'");
				}	
				
				// Check if it's the last element in the list
				if (i != v.size() - 1) {
					sb.append(",");
				}
			}
		} else {
			sb.append("'-10'"); // Default value for empty list
		}
		
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * gives list of result set from single prepared statement
	 * should be used only for selecting single long column
	 * @param ps
	 * @return
	 */
	public static ArrayList<String> getRowsForSingleLongColumn (PreparedStatement ps)
	{
		// Closes both the result set and the caller's statement. Values come back as decimal
		// strings.
		ResultSet set = null;
		ArrayList<String> valueList = new ArrayList<String>();
		try
		{
				set = AMConnectionPool.executeQuery(ps);
				while (set.next ()) {

					String name = String.valueOf(set.getLong(1));
					valueList.add(name);
				    }
				
				
		}
		catch (Exception exp)
		{
			exp.printStackTrace ();
		}
		finally
		{
			AMConnectionPool.closeResultSet (set);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return valueList;
	}
	
	  /**
	   * operator1 and operator2 are inserted as given, e.g. = or LIKE. With NVarchar support, name
	   * and type are bound, the name through setNString; otherwise both are escaped into literals,
	   * the name as N'...'. Exceptions reach the caller, and only the resources are closed here.
	   */
	  public static ArrayList<Long> getResourceIdForNameAndType(String resourcename,String resourceType,String operator1,String operator2) throws SQLException, NmsStorageException, UserTransactionException
	  {
          ResultSet rs = null;
          ArrayList<Long> toReturn = new ArrayList<Long>();
          PreparedStatement ps = null;
          try
		  {
		        if(isMssqlNoNVarcharSupport()) {
			          resourcename=" N'".concat(addEscapeSequence(resourcename)).concat("'");
			          rs = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME "+operator1+resourcename + " and TYPE " + operator2 + " '" + addEscapeSequence(resourceType) + "'");
		        } else {
			          ps = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME "+operator1+" ? and TYPE " + operator2 +" ?");
			          setNString(ps,1,resourcename);
			          ps.setString(2, resourceType);
			          rs = AMConnectionPool.executeQuery(ps);
		       }

	      	  while (rs.next()) {
		      	  toReturn.add(rs.getLong(1));
	      	  }
           }
		   finally
		   {
             AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
           }
          return toReturn;
	  }

	/**
	 * Sets the nString value to prepared statement based on if DB is MSSQL and NVarchar support in driver.
	 * @param ps
	 * @param index
	 * @param value
	 * @throws SQLException
	 */
	  public static void setNString(PreparedStatement ps, int index, String value) throws SQLException {
		  // Reduces to SQL Server with Constants.isMSJdbcDriver() true; every other case binds
		  // with setString.
		  if(isMssql() && !isMssqlNoNVarcharSupport()) {
			  ps.setNString(index,value);
		  }else{
			  ps.setString(index, value);
		  }
	  }
	  
	/**
	* Appends the value to the update query (as N'' literal when the driver lacks NVarchar support,
	* else as a bound parameter) and executes it.
	*
	* @param query plain SQL query w/o values
	* @param value value to be inserted
	*/
	public static void executeNVarcharUpdateQuery(String query, String value) throws SQLException, NmsStorageException, UserTransactionException {
		// query must end just before the value, e.g. UPDATE T SET NAME =. Without NVarchar support
		// the escaped value is appended as an N'...' literal and nothing is bound; otherwise a ?
		// is appended and bound through setNString.
		String queryString					=		query;
		PreparedStatement ps			=		null;

		if(isMssqlNoNVarcharSupport()) {
			queryString = queryString+ " N'"+addEscapeSequence(value)+"'";
		} else {
			queryString = queryString+ " ? ";
		}

	  	try{
	  		ps = AMConnectionPool.getPreparedStatement(queryString);

			if(!isMssqlNoNVarcharSupport()){
				setNString(ps,1, value);
			}
	       	AMConnectionPool.executeUpdateStmt(ps);
	  	}finally{
	       	AMConnectionPool.closePreparedStatement(ps);	
	  	}
	}

	/**
	 * Only a non-null result is cached, so a missing DBPOLL row is queried again on each call.
	 * AES_DECRYPT gets the key already quoted, as it requires.
	 */
	public static String getReportAdminPassword() {
		
		if(reportAdminPassword != null) {
			return reportAdminPassword;
		}
		
		String query 	= 	"select "+AES_DECRYPT("VALUESTRING","'"+Constants.ENCODEKEY+"'")+" as VALUE from DBPOLL WHERE KEYSTRING='AGENTREPORT'";
		ResultSet res 	= 	null;
		
		try {
			res 	= 	AMConnectionPool.executeQueryStmt(query);
			if(res.next()) {
				reportAdminPassword = res.getString(1);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(res);
		}
		return reportAdminPassword;
	}
	
	/**
	 * Update query As Prepared statement
	 * @param keyString String
	 * @param value String
	 * @param encodeKey String
	 */
	public static void insertOrUpdateDBPoll(String keyString,String value, String encodeKey) {
		// Checks for the key, then builds an UPDATE or an INSERT with the value escaped and
		// encrypted inline. keyString is the only bind parameter in both forms, so setString(1)
		// serves either.
		ResultSet rs = null;
    PreparedStatement ps = null;
		try {
			ps =  AMConnectionPool.getPreparedStatement("SELECT * FROM DBPOLL WHERE KEYSTRING = ?");
			ps.setString(1, keyString);  
			rs = AMConnectionPool.executeQuery(ps);

			String updateQuery = "UPDATE DBPOLL SET VALUESTRING = "+AES_ENCRYPT("'"+addEscapeSequence(value)+"'","'"+encodeKey+"'")+" WHERE KEYSTRING = ?";
			if(!rs.next()){ // Doing insert into DBPOLL with required values.
				updateQuery = "INSERT INTO DBPOLL (VALUESTRING,KEYSTRING)  VALUES("+AES_ENCRYPT("'"+addEscapeSequence(value)+"'","'"+encodeKey+"'")+",?)";
			}
			// The first statement is closed before ps is reassigned, and the finally closes rs
			// together with the second statement.
			AMConnectionPool.closePreparedStatement(ps);
			ps =  AMConnectionPool.getPreparedStatement(updateQuery);
			ps.setString(1, keyString);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/**
	 * Method returns poller value minimum interval constraint in days
	 * @return
	 */
	public static long getPollingIntervalLimitInDays() {
		// 3 is the result when the config value is missing or not a number.
		long pollingIntervalLimitInDays		=		3 ;
		try {
			pollingIntervalLimitInDays	=	Long.parseLong(DBUtil.getServerConfigValue("am.pollinterval.days.limit"));
		}catch(Exception e) {
			AMLog.debug("DBQueryUtil :: getPollingIntervalLimitInDays() :: Exception occured while getting Polling interval values. Error Message :: "+e.getMessage());
			e.printStackTrace();
		}
		return pollingIntervalLimitInDays;
	}

	/**
	 * Checks if the WLS sats are enabled for a Resource. 
	 * returns false if there is no entry corresponding to it in AM_WLS_DISABLE_STATS
	 * @param resourceId
	 * @return
	 */
	public static boolean isWLSStatsConfiguredForResource(int resourceId) {
		boolean isConfigured = false;
		ResultSet rs =null;

		try {
			rs=AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_WLS_DISABLE_STATS where RESOURCEID="+resourceId);
			if(rs.next()){
				isConfigured = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("DBQueryUtil :: isWLSStatsConfiguredForResource() :: Exception occured while fetching records from AM_WLS_DISABLE_STATS. Resource Id:"+resourceId+" :: Error Message :: "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return isConfigured;
	}

	/**
	 * Prefixes the description of the default monitor with 'Default Monitor.' to differenciate it from normal monitors
	 * @param resourceId
	 */
	public static void updateDescriptionForDefaultMonitor(Long resourceId){
		PreparedStatement ps=null;

		try{
			// The prefix is added on every call, so calling twice yields Default Monitor.Default
			// Monitor. On MySQL a NULL description makes CONCAT return NULL.
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DESCRIPTION=CONCAT('Default Monitor.', DESCRIPTION) WHERE RESOURCEID=?");
			ps.setLong(1, resourceId);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception ex){
			AMLog.debug("DBQueryUtil :: updateDescriptionForDefaultMonitor() :: Exception occured while updating Description for Default Monitor. Resource Id:"+resourceId+" :: Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Counts primary-key columns per table, keyed by upper-case name, e.g. a key on (A, B) gives
	 * 2. PostgreSQL is queried with lower-cased names to match its catalog. SQL Server uses the
	 * names as given and counts constraints named PK%. MySQL runs no query and gets an empty map.
	 */
	public static HashMap<String, Integer> getTablenameWithPrimarykeyValuesMap(ArrayList<String> listOfTableNames) {
		ResultSet rs			=		 null;
		HashMap<String, Integer> tableNameValuesMap = new HashMap<String, Integer>();
		try {
			ArrayList<String> tablenamewithLowerCase	=		new ArrayList<String>();
			for(String tableNamewithLower : listOfTableNames) {
				tablenamewithLowerCase.add(tableNamewithLower.toLowerCase());
			}
			if (isPgsql()) {
				String findingPRimaryKeyColumns		=   "SELECT a.attname, indrelid::regclass FROM   pg_index i JOIN   pg_attribute a ON a.attrelid = i.indrelid " +
						" AND a.attnum = ANY(i.indkey) WHERE  i.indrelid IN ( SELECT oid FROM pg_class WHERE "+getConditionWithQuotes("relname", tablenamewithLowerCase)+
						" AND i.indisprimary )";
				rs = AMConnectionPool.executeQueryStmt(findingPRimaryKeyColumns);
			} else if (isMssql()) {
				String findingPRimaryKeyColumns		=		"SELECT COLUMN_NAME, TABLE_NAME  FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE "+getConditionWithQuotes("TABLE_NAME", listOfTableNames)+" AND CONSTRAINT_NAME LIKE 'PK%'";
				rs = AMConnectionPool.executeQueryStmt(findingPRimaryKeyColumns);
			}
			if (rs != null) {
				while (rs.next()) {
					String tableName = rs.getString(2).toUpperCase();
					if (tableNameValuesMap.get(tableName) == null) {
						tableNameValuesMap.put(tableName, 1);
					} else {
						tableNameValuesMap.put(tableName,	tableNameValuesMap.get(tableName) + 1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return tableNameValuesMap;
	}
	
	/**
	 * Example: T with [A, B] gives Alter table T add primary key(A,B), because the last trailing
	 * comma is replaced by the closing parenthesis. With an empty list the opening parenthesis is
	 * replaced instead.
	 */
	public static String getPrimaryKeyQuery(String tableName, List<String> columnValues) {
		StringBuffer queryStr		=		null;
		try {
			queryStr =		new StringBuffer("Alter table " + tableName + " add primary key(");
			for (String value : columnValues) {
				queryStr.append(value + ",");
			}
			queryStr.replace(queryStr.length() - 1, queryStr.length(), ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queryStr.toString();
	}
	
	/**
	 * Merges the comma list stored in the tracker into primaryKeyAddedTables and writes the union
	 * back. Nothing is written when both are empty. The HashSet drops duplicates, and the joined
	 * order is unspecified.
	 */
	public static void addTableDetailsIntoMetracker(){
		String tableValues	=	null;
		String existingValue	=		 TrackerUtil.getMetrackDetailsValue("PrimaryKeyUpdatedTables","DBSchemaPrimaryKeyUpdatedTables")	;
		if (existingValue != null)
			primaryKeyAddedTables.addAll(Arrays.asList(existingValue.split(",")));
		if (primaryKeyAddedTables != null && primaryKeyAddedTables.size() > 0) {
			tableValues = String.join(",", primaryKeyAddedTables);
		}
		if (tableValues != null) {
			TrackerUtil.insertOrUpdateMETrackDetails("PrimaryKeyUpdatedTables", tableValues, "DBSchemaPrimaryKeyUpdatedTables");
		}
	}

	/*  To verify if any monitor is added for the given type. */

	public static boolean isMonitorAddedForType(String monitorType) {
		boolean	isPresent			=	false;
		ResultSet rs 				= null;
		PreparedStatement ps		=	null;
		try {
			// getTopNValues limits the lookup to one row on each backend.
			ps =	AMConnectionPool.getPreparedStatement( getTopNValues( "SELECT TYPE FROM AM_ManagedObject WHERE TYPE = ?", 1));
			ps.setString(1,monitorType);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				isPresent = true;
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isPresent;
	}
	
	/*  To check if the attribute is already added as a child of the given parent attribute. */
	public static boolean checkIfAttributeExists(int parentAttributeId, int attributeId){
		ResultSet rs	=	null;
		PreparedStatement ps	=	null;
		try {
			// Finds the child only if it also has an AM_ATTRIBUTES_EXT row. No row, or an error,
			// gives false.
			String query	=	"SELECT AM_ATTRIBUTES.ATTRIBUTEID FROM AM_ATTRIBUTES INNER JOIN AM_ATTRIBUTES_EXT ON AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID INNER JOIN AM_ATTRIBUTESDEPENDENCY ON AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.CHILDID WHERE AM_ATTRIBUTESDEPENDENCY.PARENTID=? AND AM_ATTRIBUTESDEPENDENCY.CHILDID=?";
			ps	=	AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1,parentAttributeId);
			ps.setInt(2,attributeId);
			rs	=	AMConnectionPool.executeQuery(ps);
			if(rs.next())
			{
				return true;
			}
		} catch(Exception exception) {
			AMLog.debug("AMServicePackFixes16 :: checkIfAttributeExists() :: Exception while checking for already exsting attribute :: Error message - " + exception.getMessage());
			exception.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}
	
	/**
	 * Returns the monitor type templateId for the given resourceType
	 * @param monitorType               
	 * @return                      monitor type template resourceId
	*/
	public static Long getMonitorTypeTemplateId(String monitorType) {
		// A template is a managed object whose TYPE is the monitor type plus -TEMPLATE. 0 means
		// none was found or the lookup failed.
		Long monitorTypeTemplateId	=		0L;
		ResultSet rs 				= 		null;
		PreparedStatement ps 		= 		null;
		try {
			ps 		= 		AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE=?");
			ps.setString(1, monitorType + "-TEMPLATE");
			rs 		= 		AMConnectionPool.executeQuery(ps);
			if (rs.next()) monitorTypeTemplateId = rs.getLong("RESOURCEID");
		} catch (Exception ex) {
			AMLog.debug("DBQueryUtil :: getMonitorTypeTemplateId() :: Error while getting monitor type templateId. Monitor Type: "+monitorType+" :: Error message: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return monitorTypeTemplateId;
	}

	/**
	 * Returns the SUBGROUP of the resource's type, or null when the id or its type is unknown or
	 * the query fails.
	 */
	public static String getMonitorSubGroupType(Long resourceId) {
		PreparedStatement ps 	= 	null;
		ResultSet rs 			= 	null;
		try {
			ps 		= 	AMConnectionPool.getPreparedStatement("SELECT AMR.SUBGROUP AS MonitorType FROM AM_ManagedObject AMO, AM_ManagedResourceType AMR WHERE AMO.TYPE=AMR.RESOURCETYPE AND AMO.RESOURCEID = ?");
			ps.setLong(1, resourceId);
			rs 		= 	AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return rs.getString("MonitorType");
			}
		} catch (Exception ex) {
			AMLog.debug("DBQueryUtil :: getMonitorSubGroupType() :: Error while getting the monitor sub group type for the the given resourceid. Resource Id: "+resourceId+" :: Error message: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/**
	 * Same lookup, made directly by type name.
	 */
	public static String getMonitorSubGroupType(String resourceType) {
		PreparedStatement ps 	= 	null;
		ResultSet rs 			= 	null;
		try {
			ps 		= 	AMConnectionPool.getPreparedStatement("SELECT SUBGROUP AS MonitorType FROM AM_ManagedResourceType WHERE RESOURCETYPE = ?");
			ps.setString(1, resourceType);
			rs 		= 	AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return rs.getString("MonitorType");
			}
		} catch (Exception ex) {
			AMLog.debug("DBQueryUtil :: getMonitorSubGroupType() :: Error while getting the monitor sub group type for the the given resource type. Resource Type: "+resourceType+" :: Error message: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/**
	 * The argument is matched against SUBGROUP, and every managed object of a type in that
	 * subgroup is listed.
	 */
	public static ArrayList<Long> getMonitorListForSubGroupType(String resourceType) {
		ResultSet rs 				= 		null;
		PreparedStatement ps 		= 		null;
		ArrayList<Long> monitorList = 		new ArrayList<Long>();
		try {
			ps 		= 		AMConnectionPool.getPreparedStatement("SELECT AMO.RESOURCEID AS ResourceId FROM AM_ManagedObject AMO, AM_ManagedResourceType AMR WHERE AMO.TYPE=AMR.RESOURCETYPE AND AMR.SUBGROUP = ?");
			ps.setString(1, resourceType);
			rs 		= 		AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				monitorList.add(rs.getLong("ResourceId"));
			}
		} catch (Exception ex) {
			AMLog.debug("DBQueryUtil :: getMonitorListForSubGroupType() :: Error while get monitor list for sub group type. Resource Type: "+resourceType+" :: Error message: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return monitorList;
	}
		
	/**
	 * Writes only when the stored value differs, ignoring case, and records the key in params. A
	 * params map that fails SecurityUtil.isValid is replaced by a local map, which the caller does
	 * not see.
	 */
	public static void validateAndUpdateServerConfigValue(String key, String value, HashMap<String,String> params){
		if(!value.equalsIgnoreCase(DBUtil.getServerConfigValue(key))){
			 DBUtil.updateServerConfigValue(key, value);
			 if(!SecurityUtil.isValid(params)){
				 params=new HashMap<String, String>();
			 }
			 params.put(key, value);
		 }
	}
	
	/**
	 * Combines script host entries with host monitors in the listed modes through UNION. Delegated
	 * admins see only their own monitors in the second part; the first part is not filtered. The
	 * map is keyed by ID, so a later row with the same ID replaces an earlier one.
	 */
	public static Map<Long, List<String>> getAllHostDetails(String userName) {
		Map<Long, List<String>> hostDetails = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String previlegeCondition = "";
			Vector ownedIds = new Vector();
			if (DBUtil.isDelegatedAdmin(userName)) {
				ownedIds = Constants.getResourceIdentity(userName);
				// The IN markers sit in the join condition, which holds the query's only markers,
				// so the owned ids are parameters 1 to n.
				previlegeCondition = " and m.RESOURCEID " + getInPreparedStmt(ownedIds.size());
			}
			ps = AMConnectionPool.getPreparedStatement(
					"select ID, HOSTNAME, USERNAME, MODE from AM_SCRIPTHOSTDETAILS where MODE in('TELNET', 'SSH', 'SSH_KEY', 'WMI') "
							+ "UNION "
							+ "SELECT m.RESOURCEID, m.RESOURCENAME, hd.USERNAME, info.MODE " + "FROM HostDetails hd "
							+ "INNER JOIN AM_ManagedObject m " + "ON hd.RESOURCENAME = m.RESOURCENAME AND COMPONENTNAME = 'HOST' and m.TYPE <> 'VirtualMachine' " + previlegeCondition + 
							" INNER JOIN AM_HOSTINFO info " + "ON m.RESOURCEID = info.RESOURCEID and info.MODE in ('TELNET', 'SSH', 'SSH_KEY', 'WMI')");
			if (DBUtil.isDelegatedAdmin(userName)) {
				for (int i = 1; i <= ownedIds.size(); i++) {
					// Constants.getResourceIdentity must return ids as strings, each parsed to a
					// long.
					ps.setLong(i, Long.parseLong((String) ownedIds.get(i - 1)));
				}
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				List<String> details = new ArrayList<>();
				details.add(rs.getString("HOSTNAME"));
				details.add(rs.getString("USERNAME"));
				details.add(rs.getString("MODE"));
				hostDetails.put(rs.getLong("ID"), details);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return hostDetails;
	}
	
	/**
	 * Decrypts all values in one SELECT, with one decrypt expression per value, and returns them
	 * in input order. PostgreSQL casts each bound value to bytea; any other backend uses the SQL
	 * Server form, which reads the value as hex text through style 2. An empty list leaves a bare
	 * SELECT, which fails, is logged and gives an empty result.
	 */
	public static List<String> getDecryptedValues(List<String> encryptedValues) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<String> decryptedValues = new ArrayList<>();
		String encodeStr = "";
		try {
			StringBuilder query = new StringBuilder("SELECT ");
			if (isPgsql()) {
				encodeStr = "pgp_sym_decrypt(?::bytea,'" + Constants.ENCODEKEY + "','cipher-algo=aes256')";
			} else {
				encodeStr = "convert(varchar(250),DecryptByPassPhrase('" + Constants.ENCODEKEY
						+ "', CONVERT(VARBINARY(MAX), ?, 2)))";
			}
			for (int i = 0; i < encryptedValues.size(); i++) {
				query.append(encodeStr).append(",");
			}
			if (query.charAt(query.length() - 1) == ',') {
				query.deleteCharAt(query.length() - 1);
			}
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for (int i = 0; i < encryptedValues.size(); i++) {
				ps.setString(i + 1, encryptedValues.get(i));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				// A single row is expected; its columns are flattened in order.
				for (int i = 1; i <= encryptedValues.size(); i++) {
					decryptedValues.add(rs.getString(i));
				}
			}
		} catch (Exception e) {
			AMLog.debug("DBQueryUtil :: getDecryptedValues() :: Exception occurred while getting decrypted values :: Error Message :: "+e.getMessage(),e);
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return decryptedValues;
	}
	
	/**
	 * Runs SELECT with the encode expression and no FROM clause, binding value at the ? that
	 * encode keeps. Returns the ciphertext as text, or null on no row or an error.
	 */
	public static String getEncryptedValue(String value) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT " + encode("?"));
			ps.setString(1, value);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			AMLog.debug("DBQueryUtil :: getEncryptedValue() :: Exception occurred while getting encrypted value :: Error Message :: "+e.getMessage(),e);
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/**
	 * Renames an (Admin) prefix or suffix to (Central). The marker is seven characters, so the
	 * prefix form keeps the text from position 8 and the suffix form drops the last 7, e.g.
	 * (Admin)Web becomes (Central)Web and Web(Admin) becomes Web(Central). MySQL gets null.
	 */
	public static String getUpdateQueryForStartsWithEndsWithCondition(String tableName, String columnName) {
		if (isPgsql()) {
			return "UPDATE " + tableName + " SET " 
				+ columnName + " = CASE WHEN " + columnName + " LIKE '(Admin)%' THEN CONCAT('(Central)', SUBSTRING(" + columnName + " FROM 8)) "
				+ "WHEN " + columnName + " LIKE '%(Admin)' THEN CONCAT(SUBSTRING(" + columnName + " FROM 1 FOR LENGTH("+columnName+") - 7), '(Central)') "
				+ "ELSE " + columnName + " END WHERE " + columnName + " LIKE '(Admin)%' OR " + columnName + " LIKE '%(Admin)'";
		} else if (isMssql()) {
			return "UPDATE " + tableName + " SET " 
			    + columnName + " = CASE WHEN " + columnName + " LIKE '(Admin)%' THEN CONCAT('(Central)', SUBSTRING(" + columnName + ", 8, LEN(" + columnName + ") - 7)) "
			    + "WHEN " + columnName + " LIKE '%(Admin)' THEN CONCAT(SUBSTRING(" + columnName + ", 1, LEN(" + columnName + ") - 7), '(Central)') "
			    + "ELSE " + columnName + " END WHERE " + columnName + " LIKE '(Admin)%' OR " + columnName + " LIKE '%(Admin)'";
		}
		return null;
	}

	/**
	 * Replaces a trailing -AdminServer, 12 characters long, with -CentralServer, e.g.
	 * app-AdminServer becomes app-CentralServer. MySQL gets null.
	 */
	public static String getUpdateQueryForEndsWithCondition(String tableName, String columnName) {
		String query = null;
		if (isPgsql()) {
			query = "UPDATE " + tableName + " SET "
					+ columnName + " = CASE WHEN " + columnName + " LIKE '%-AdminServer' THEN "
					+ "CONCAT(SUBSTRING(" + columnName + " FROM 1 FOR LENGTH(" + columnName + ") - 12), '-CentralServer') "
					+ "ELSE " + columnName + " END WHERE " + columnName + " LIKE '%-AdminServer'";
		} else if (isMssql()) {
			query = "UPDATE " + tableName + " SET "
					+ columnName + " = CONCAT(SUBSTRING(" + columnName + ", 1, LEN(" + columnName + ") - 12), '-CentralServer') "
					+ "WHERE " + columnName + " LIKE '%-AdminServer'";
		}
		return query;
	}

	/**
	 * Counts monitors per resource group into a map from group to count text. The first UNION part
	 * counts one fixed type under the label APMInsight. The second groups the rest, leaving out
	 * the listed types, ids named in am.diagnostics config rows, EUM children and unmanaged nodes,
	 * except those with suppresstype 1.
	 */
	public static HashMap<String,String> getListOfMonitorsBasedOnCategory(){
		StringBuilder query = new StringBuilder();
		PreparedStatement ps = null;
		ResultSet rs = null;
		query.append("SELECT 'APMInsight',count(AM_ManagedObject.RESOURCEID) FROM AM_ManagedObject left outer join AM_UnManagedNodes on AM_UnManagedNodes.RESID=AM_ManagedObject.RESOURCEID WHERE AM_ManagedObject.RESOURCEID NOT IN (-1) AND AM_ManagedObject.RESOURCEID NOT IN (SELECT COALESCE(cast(value as int), NULL) FROM AM_GLOBALCONFIG WHERE NAME like '%am.diagnostics%' AND NAME not like 'am.diagnostics.mas%') AND AM_ManagedObject.TYPE IN ('APM-Insight-Instance') "
				+"UNION ALL "
				+ "SELECT AM_ManagedResourceType.RESOURCEGROUP, COUNT(AM_ManagedObject.RESOURCEID) "
				+ "FROM AM_ManagedObject "
				+ "INNER JOIN AM_ManagedResourceType ON AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE "
				+ "LEFT OUTER JOIN AM_UnManagedNodes ON AM_UnManagedNodes.RESID = AM_ManagedObject.RESOURCEID "
				+ "WHERE AM_ManagedObject.RESOURCEID NOT IN (-1) AND AM_ManagedObject.RESOURCEID NOT IN (SELECT COALESCE(cast(value as int), NULL) FROM AM_GLOBALCONFIG WHERE NAME like '%am.diagnostics%' AND NAME not like 'am.diagnostics.mas%') AND AM_ManagedObject.TYPE NOT IN('OpManager-Interface%' , 'WebpageDefacementMonitor','HAI', 'Network', 'APM-Insight-Application','APM-Insight-Instance', 'Heartbeat') AND AM_ManagedObject.RESOURCEID NOT IN (select CHILDID FROM AM_EUM_PARENTCHILD_MAPPING) AND(AM_UnManagedNodes.RESID IS NULL OR AM_UnManagedNodes.suppresstype = 1)");
		HashMap<String,String> monitorsList = new HashMap<String,String>();
		ArrayList native_ids = new ArrayList<>();
		// On an admin server the native ids from the config are excluded from the second part with
		// NOT IN. They are appended before GROUP BY, so they bind as parameters 1 to n.
		if (EnterpriseUtil.isAdminServer()) {
			ResultSet rs1 = null;
			try {
				String probeMonitorQuery = "select VALUE as NativeId from AM_GLOBALCONFIG where NAME like 'am.diagnostics.mas.ids.nativemonitors%'";
				rs1 = AMConnectionPool.executeQueryStmt(probeMonitorQuery);
				while (rs1.next()) {
					// Spaces are stripped before EnterpriseUtil.convertStringToList splits the
					// stored list; the elements are parsed as longs when bound.
					native_ids.addAll(EnterpriseUtil.convertStringToList(rs1.getString("NativeId").replaceAll(" ", "")));
				}
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				AMConnectionPool.closeResultSet(rs1);
			}
			if (!native_ids.isEmpty()) {
				query.append(" AND AM_ManagedObject.RESOURCEID");
				String inCondition = getNotInPreparedStmt(native_ids.size());
				query.append(inCondition);
			}
		}
		// GROUP BY applies to the second SELECT only; the first is a single aggregate row.
		query.append("GROUP BY  AM_ManagedResourceType.RESOURCEGROUP");
		try {
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for (int i = 1; i <= native_ids.size(); i++) {
				ps.setLong(i, Long.parseLong((String) native_ids.get(i - 1)));
			}
			rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                monitorsList.put(rs.getString(1),rs.getString(2));
			}

			//Add HBM license count to the service category
			int serviceCatCount = Integer.parseInt(monitorsList.getOrDefault("SER", "0"));
			// Adds the licensed heartbeat monitor count to the SER bucket, taking a missing bucket
			// as 0.
			int hbmMonitorCount = HeartbeatMonitorUtil.getLicensedHeartBeatMonitors();
			if(hbmMonitorCount > 0) {
				monitorsList.put("SER", String.valueOf(serviceCatCount+hbmMonitorCount));
			}
		} catch (Exception ex) {
			AMLog.debug("DBQueryUtil :: getListOfMonitorsBasedOnCategory() :: Exception occurred while getting getListOfMonitorsBasedOnCategory value :: Error Message :: "+ex.getMessage(),ex);
			// Unlike most methods here, a failure is rethrown as a RuntimeException.
			throw new RuntimeException(ex);
		}finally{
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(ps);
		}
		return monitorsList;
	}

	/**
	 * Method to check if monitor is Agent based
	 * @param resourceId
	 * @return
	 */
	public static boolean isAgent(String resourceId) {
		// True only when ISAGENT is 1 for the host. A missing row, a non-numeric id or an error
		// gives false.
		ResultSet resultSet = null;
		PreparedStatement ps 	= null;
		try {
			String queryString = "SELECT ISAGENT FROM AM_HOSTINFO where RESOURCEID=?";
			ps = AMConnectionPool.getPreparedStatement(queryString);
			ps.setLong(1, Long.parseLong(resourceId));
			resultSet = AMConnectionPool.executeQuery(ps);
			if(resultSet.next()){
				int is_Agent = resultSet.getInt("ISAGENT");
				return is_Agent == 1;
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while checking if monitor is agent based for this resourceId "+resourceId, e);
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
		}
		return false;
	}

	/**
	 * Binds a text value by JDBC type and rejects numbers that fail the patterns. BIGINT and
	 * INTEGER allow an optional minus sign and digits only (-12 passes, 1e3 and 1.0 fail). The
	 * floating types also allow one decimal fraction (3.5 passes, .5 fails). value must not be
	 * null for the numeric, BOOLEAN, DATE or TIMESTAMP types.
	 */
	public static void setPreparedStatementValue(PreparedStatement ps, int index, int sqlType,String value) throws SQLException {
		switch (sqlType) {
			case Types.BIGINT:
				if (!value.matches("-?\\d+")) {
					throw new SQLException("Invalid BIGINT value: " + value);
				}
				ps.setLong(index, Long.parseLong(value));
				break;
			case Types.INTEGER:
				if (!value.matches("-?\\d+")) {
					throw new SQLException("Invalid Integer value: " + value);
				}
				ps.setInt(index, Integer.parseInt(value));
				break;
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
				if (!value.matches("-?\\d+(\\.\\d+)?")) {
						throw new SQLException("Invalid Double value: " + value);
					}
				ps.setDouble(index, Double.parseDouble(value));
				break;
			case Types.BOOLEAN:
				// "1", or true in any case, gives true; anything else, yes included, gives false.
				ps.setBoolean(index, "1".equals(value.trim()) || Boolean.parseBoolean(value.trim()));
				break;
			case Types.DATE:
				// Date.valueOf needs yyyy-[m]m-[d]d and Timestamp.valueOf needs yyyy-[m]m-[d]d
				// hh:mm:ss[.f...]. Other text throws IllegalArgumentException, which is not an
				// SQLException.
				ps.setDate(index, Date.valueOf(value));
				break;
			case Types.TIMESTAMP:
				ps.setTimestamp(index, Timestamp.valueOf(value));
				break;
			// TIME and BINARY from mapDataTypeToSQLType also land here and are bound as strings.
			default:
				ps.setString(index, value); // Treat everything else as VARCHAR
		}
	}

	public static int mapDataTypeToSQLType(String dataType) {
		// Lower-cases the catalog type name before matching. numeric and decimal map to DOUBLE, so
		// exact decimals are bound as doubles. Unknown names are logged and treated as VARCHAR.
		switch (dataType.toLowerCase()) {
			case "integer":
			case "int":
			case "smallint":
			case "tinyint":
				return Types.INTEGER;

			case "bigint":
				return Types.BIGINT;

			case "real":
			case "float":
			case "double precision":
			case "numeric":
			case "decimal":
			case "money":
			case "smallmoney":
				return Types.DOUBLE;

			case "boolean":
			case "bit":
				return Types.BOOLEAN;

			case "text":
			case "varchar":
			case "character varying":
			case "character":
			case "char":
			case "nchar":
			case "nvarchar":
			case "ntext":
				return Types.VARCHAR;

			case "date":
				return Types.DATE;

			case "timestamp":
			case "timestamp without time zone":
			case "timestamp with time zone":
			case "datetime":
			case "datetime2":
			case "smalldatetime":
			case "datetimeoffset":
				return Types.TIMESTAMP;

			case "time":
				return Types.TIME;

			case "binary":
			case "varbinary":
			case "image":
				return Types.BINARY;

			default:
				AMLog.logActionInfo("Unknown data type: " + dataType + ", defaulting to VARCHAR");
				return Types.VARCHAR;
		}
	}

	public static Map<String, Integer> getColumnDataTypes(String tableName, boolean skipAutoIncrement) {
		// Example: AM_Foo with true is cached as am_foo_true, so each flag value has its own entry
		// and table-name case does not matter.
		String cacheKey = tableName.toLowerCase() + "_" + skipAutoIncrement;
		// Check cache first
		if (columnDataTypesCache.containsKey(cacheKey)) {
			return columnDataTypesCache.get(cacheKey);
		}

		Map<String, Integer> columnTypes = new LinkedHashMap<>();
		ResultSet rs = null;

		String query = "SELECT COLUMN_NAME, DATA_TYPE, COLUMN_DEFAULT FROM INFORMATION_SCHEMA.COLUMNS " +
				"WHERE LOWER(table_name) = LOWER(?)";

		// try-with-resources closes the statement; the result set is closed in the finally.
		try (PreparedStatement ps = AMConnectionPool.getPreparedStatement(query)) {
			ps.setString(1, tableName.toString().toLowerCase());
			rs = ps.executeQuery();

			while (rs.next()) {
				String columnName = AMSecurityUtil.matchTableNamePattern(rs.getString("COLUMN_NAME"));
				// a type name of the catalog may hold a space ("character varying")
				String dataType = rs.getString("DATA_TYPE");
				// contains is case-sensitive, so only the exact spellings nextval and IDENTITY are
				// recognized.
				String columnDefault = rs.getString("COLUMN_DEFAULT");

				// Skip auto-increment columns (IDENTITY or nextval sequences)
				if (skipAutoIncrement &&
						(columnDefault != null && (columnDefault.contains("nextval") || columnDefault.contains("IDENTITY")))) {
					continue;
				}

				int sqlType = mapDataTypeToSQLType(dataType);
				columnTypes.put(columnName, sqlType);
			}
			// Only a fully read map is cached. On an error the partial map is returned and not
			// cached.
			columnDataTypesCache.put(cacheKey, columnTypes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return columnTypes;
	}

	/**
	 * prepares prepared statement comma separated '?' value based on count
	 * @param paramCount
	 * @return 'VALUES (?,?)'
	 */
	public static String getValuesPreparedStmt(int paramCount) {
		// Example: 2 gives "VALUES (?, ?) " and 0 gives "VALUES () ".
		String toReturn = "";
		try {
			StringBuilder stmt = new StringBuilder("VALUES (");
			String val = Collections.nCopies(paramCount, "?").toString();
			val = val.substring(1, val.length() - 1);
			stmt.append(val).append(") ");
			toReturn = stmt.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	public static List<String> getAvailableMonitorTypes() {
		List<String> monitorTypes = new ArrayList<>();
		ResultSet rs = null;
		try {
			// Returns one entry per managed monitor, so a type appears once for each of its
			// monitors. Unmanaged nodes are left out.
			rs = AMConnectionPool.executeQueryStmt("SELECT rt.RESOURCETYPE FROM AM_ManagedResourceType rt JOIN AM_ManagedObject mo ON rt.RESOURCETYPE = mo.TYPE WHERE mo.RESOURCEID NOT IN (SELECT RESID FROM AM_UnManagedNodes)");
			while (rs.next()) {
				monitorTypes.add(rs.getString("RESOURCETYPE"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return monitorTypes;
	}


	/**
	 * Builds, for every group (TYPE HAI), lists of rule condition rows under down, critical and
	 * warning. The selected monitors for all conditions are loaded first in one query and attached
	 * by CONDITION_ID. The LEFT JOINs keep groups without rules, which still get three empty
	 * lists.
	 */
	public static HashMap<String, HashMap> getRuleInfoForAllMonitorGroups() {
		HashMap<String, HashMap> ruleInfoByHaid = new HashMap<>();
		HashMap<Integer, ArrayList> selectedMonitorsByCondition = getSelectedMonitorsForAllConditions();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT AM_ManagedObject.RESOURCEID AS HAID, AM_HA_RULE_CONDITION_CONFIG.RULEID, ATTRIBUTE_AFFECTED, TARGET_SEVERITY, CONDITION_ID, CONDITION_ATTRIBUTE, CONDITION_SEVERITY, NO_OF_MONITORS, RULE_TYPE, MONITOR_CONDITION, AM_HA_RULE_CONDITION_CONFIG.MESSAGE, AM_HARULE.MESSAGE AS RULE_MESSAGE FROM AM_ManagedObject LEFT JOIN AM_HARULE ON AM_HARULE.HAID=AM_ManagedObject.RESOURCEID LEFT JOIN AM_HA_RULE_CONDITION_CONFIG ON AM_HA_RULE_CONDITION_CONFIG.RULEID=AM_HARULE.RULEID WHERE AM_ManagedObject.TYPE='HAI' ORDER BY AM_ManagedObject.RESOURCEID,ATTRIBUTE_AFFECTED,TARGET_SEVERITY,CONDITION_ID");
			while (rs.next()) {
				try {
					String haid = rs.getString("HAID");
					if (haid == null) {
						continue;
					}

					HashMap ruleInfo = ruleInfoByHaid.computeIfAbsent(haid, k -> {
						HashMap rInfo = new HashMap<>();
						rInfo.put("critical", new ArrayList<>());
						rInfo.put("warning", new ArrayList<>());
						rInfo.put("down", new ArrayList<>());
						return rInfo;
					});

					if (rs.getString("RULEID") == null) {
						continue;
					}

					ArrayList excludes = new ArrayList();
					excludes.add("MONITORS_SELECTED");
					// Copies the row except MONITORS_SELECTED, removes HAID and copies MESSAGE
					// into CONDITION_MESSAGE. It then attaches the selected monitor ids, or an
					// empty list.
					HashMap hash = DBUtil.getHashMapfromResultSetRow(rs, excludes);
					hash.remove("HAID");
					hash.put("CONDITION_MESSAGE", hash.get("MESSAGE"));
					hash.put("MONITORS_SELECTED", selectedMonitorsByCondition.getOrDefault(rs.getInt("CONDITION_ID"), new ArrayList<>()));

					// ATTRIBUTE_AFFECTED 1 with TARGET_SEVERITY 1 goes to down, 2 with 1 goes to
					// critical, and every other pair goes to warning.
					if (rs.getInt("ATTRIBUTE_AFFECTED") == 1 && rs.getInt("TARGET_SEVERITY") == 1) {
						((ArrayList) ruleInfo.get("down")).add(hash);
					} else if (rs.getInt("ATTRIBUTE_AFFECTED") == 2 && rs.getInt("TARGET_SEVERITY") == 1) {
						((ArrayList) ruleInfo.get("critical")).add(hash);
					} else {
						((ArrayList) ruleInfo.get("warning")).add(hash);
					}

				} catch (Exception ex) {
					// A failing row is logged and skipped without stopping the loop.
					AMLog.debug("DBQueryUtil :: getRuleInfoForAllMonitorGroups() :: Error while caching alarm rule row :: Error Message:" + ex.getMessage());
				}
			}

		} catch (java.lang.Exception e) {
			AMLog.debug("DBQueryUtil :: getRuleInfoForAllMonitorGroups() :: Error while caching alarm rules for all monitor groups :: Error Message:" + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return ruleInfoByHaid;
	}
	
	/**
	 * Maps each CONDITION_ID to its RESID values as strings, in ascending RESID order from the
	 * ORDER BY.
	 */
	private static HashMap<Integer, ArrayList> getSelectedMonitorsForAllConditions() {
		HashMap<Integer, ArrayList> selectedMonitorsByCondition = new HashMap<>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT CONDITION_ID, RESID FROM AM_SELECTEDMONITORS_CONDITION ORDER BY CONDITION_ID,RESID");
			while (rs.next()) {
				try {
					int conditionId = rs.getInt("CONDITION_ID");
					selectedMonitorsByCondition.computeIfAbsent(conditionId, k -> new ArrayList<>()).add(String.valueOf(rs.getInt("RESID")));
				} catch (Exception ex) {
					AMLog.debug("DBQueryUtil :: getSelectedMonitorsForAllConditions() :: Error while caching selected monitors row :: Error Message:" + ex.getMessage());
				}
			}
		} catch (java.lang.Exception e) {
			AMLog.debug("DBQueryUtil :: getSelectedMonitorsForAllConditions() :: Error while caching selected monitors :: Error Message:" + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return selectedMonitorsByCondition;
	}
}
