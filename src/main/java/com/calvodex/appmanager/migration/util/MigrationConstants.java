/*
 * Holds process-wide static state for a database migration and builds SQL fragments in the dialect
 * of the target database. The static initializer detects Windows, derives appHome from the working
 * directory and creates a migration folder there. The constructor stores a map whose "connection"
 * entry initializeConsts copies into con before it reads the encode key from DBPOLL. dbServer
 * picks MySQL, PostgreSQL or SQL Server syntax in each encrypt, decrypt and limit helper, so it
 * must be set before they are called; loadTblClmnKeys and generateKey fill the table collections
 * and key rows that the rest of the migration reads.
 */
package com.calvodex.appmanager.migration.util;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.UserCreationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class MigrationConstants {
	public static String nms_home = null;
	public static String sourceDB = "MYSQL";
	public static String destinationDB = "PGSQL";
	/**
	 * Double-brace initialization: an anonymous ArrayList subclass whose instance initializer adds
	 * the single entry.
	 */
	public static ArrayList<String> tablesWithDynamicColumns = new ArrayList<String>(){{
		add("am_myfields_userdata");
	}};
	public static String task = "";
	public static String sourceDBHost = "";
	public static String destinationDBHost = "";
	public static String migrationHome = "";
	public static String migrationDataHome = "";
	public static String utilityFilePath="";
	public static ArrayList nonEmptyTablesList = new ArrayList();
	public static ArrayList autoIncrementColRange = new ArrayList();
	/**
	 * Maps a lower-cased table name to its column text; setTableColumnKeys and the unprefixed keys
	 * in loadTblClmnKeys both fill it.
	 */
	public static Hashtable tableColumnKeys = new Hashtable();
	public static Hashtable<String,String> limitTables = new Hashtable<String,String>();
	private static HashMap sqldetails = new HashMap();
	public static ArrayList<String> excludeTables = new ArrayList<String>();
	public static ArrayList<String> identityTables = new ArrayList<String>();
	/**
	 * Keyed by the two-digit suffix of each '&' key, so iteration follows that number, e.g.
	 * '&am_x07' maps 7 to 'am_x'.
	 */
	public static TreeMap<Integer,String> foreignKeyTables = new TreeMap<Integer,String>();
    public static DatabaseMetaData dbm = null;
	/**
	 * updateEncodekeys overwrites this with the value read from DBPOLL; if that lookup fails, it
	 * becomes null.
	 */
	public static String ENCODEKEY="ENCODE_KEY_PLACEHOLDER";
	public static boolean isWindows = false;
	public static String utilityFileHome = "";
	public static Connection con = null;
	public static String appHome="";
	public static String dataStoragePath = "";
	static {
		String osName=System.getProperty("os.name");
		// Matches only names that begin with 'Windows' or 'windows'.
		isWindows=osName.startsWith("Windows")||osName.startsWith("windows")?true:false;
		// getStoragePath also sets appHome, so it must run before utilityFileHome is built from
		// appHome on the next line.
		dataStoragePath=getStoragePath();
		utilityFileHome = appHome +File.separator+ "working"+File.separator+"conf"+File.separator+"application"+File.separator+"scripts"+File.separator +"FindAndReplaceAll.vbs";
	}
    private static String getStoragePath(){
    	    String temp=new File(".").getAbsolutePath();
    	    // getAbsolutePath of "." ends in a separator and a dot, e.g. '/opt/app/bin/.', so
    	    // dropping two characters leaves '/opt/app/bin' and appHome becomes '/opt/app/bin/..'.
    	    String path = temp.substring(0, temp.length()-2);
    	    appHome = path+File.separator+"..";
            path+=File.separator+"migration";
            File f=new File(path);
            // mkdir creates only the last directory level, and its result is ignored.
            if(!f.exists()){
                    f.mkdir();
            }
            return path;
    }
    
    //to get sqlconnection and encode key
    public MigrationConstants(HashMap map){
    	sqldetails = map;
    }
    /**
     * Expects the constructor to have stored a map first; with the empty default map con is null
     * and the key query fails inside getValueForReport, which only prints the error.
     */
    public static void initializeConsts(){
    	con = (Connection)sqldetails.get("connection");
		updateEncodekey();
	}

	/**
	 * Comma-separated table names written by loadAllTables; null until then.
	 */
	public static String tables = null;
	/**
	 * Selects the dialect for the helpers below: 'mysql', 'pgsql', or SQL Server syntax for
	 * anything else; getTopNValues alone also requires 'mssql' and returns null otherwise.
	 */
	public static String dbServer = "mysql";
	public static String serverType = "NORM";
	public static String masID = "10000000";
	public static String sourceDatabase = "mysql";
	public static HashMap<String,String> tableWithBytesData = new HashMap<String,String>();
	
	
	// load all table names to tables object
	public static void loadAllTables(Connection con){
		try{
            dbm = con.getMetaData();
            StringBuilder allTableNames = new StringBuilder();
            String[] types = {"TABLE"};
            ResultSet rs = dbm.getTables(null, null, "%", types);
            while (rs.next()) {
                String table = AMSecurityUtil.matchTableNamePattern(rs.getString("TABLE_NAME"));
                if (table != null) {
                    allTableNames.append(table + ",");
                }
            }if(rs!=null)try {rs.close();} catch(Exception e) {}
            tables = allTableNames.toString().substring(0, allTableNames.length()-1);

        } catch(SQLException s){
            s.printStackTrace();
        }
	}
	
	/*** function to delete migration folder ****/
	public static void deleteMigrationFolder(File dir) throws Exception{
		if(dir.isDirectory())
		{
			File[] files = dir.listFiles();
			for(int i=0;i<files.length;i++)
			{
				if(files[i].isDirectory())
				{
					deleteMigrationFolder(files[i]);
				}
				else
				{
					files[i].delete();
				}
			}
		}
		dir.delete();
	}
	 /**
	  * Parses 'table:column' pairs separated by ';', e.g. 'A:x;b:y:z' stores a→x and b→y:z; each
	  * token must contain ':' or substring throws.
	  */
	 public static void setTableColumnKeys(String tblClmnPairs){
		StringTokenizer tokenizer = new StringTokenizer(tblClmnPairs, ";");
		while(tokenizer.hasMoreElements()){
			String tablecolumn = tokenizer.nextToken();
			String table = tablecolumn.substring(0, tablecolumn.indexOf(":"));
			String colmn = tablecolumn.substring((tablecolumn.indexOf(":")+1));
			tableColumnKeys.put(table.toLowerCase(), colmn);
		}
	}
	 	/**
	 	 * StringTokenizer treats each character of delimiter as a separator and drops empty
	 	 * tokens, so 'a,,b' with ',' gives [a, b].
	 	 */
	 	public static ArrayList splitString(String name,String delimiter){
        StringTokenizer tokenizer = new StringTokenizer(name, delimiter );
        ArrayList arr = new ArrayList();
        while(tokenizer.hasMoreTokens())
        arr.add(tokenizer.nextToken()); 
        return arr;
	}

	// returns query top n limit based on db
	public static String getTopNValues(String query,int limit){
		return getTopNValues(query,""+limit);
	}
	
	/**
	 * For SQL Server the limit is spliced in after the select keyword: substring(7) skips 'select
	 * ' and substring(15) skips 'select distinct', so the query must start with exactly that text.
	 * For example, 'select a from t' with limit 5 becomes 'Select TOP 5 a from t'. A query with
	 * 'distinct' anywhere takes the distinct branch.
	 */
	public static String getTopNValues(String query,String limit){
		String returnVal = null;
		query.trim();
		if(dbServer.equalsIgnoreCase("mysql") || dbServer.equalsIgnoreCase("pgsql")){
			returnVal = query+" LIMIT "+limit;
		} else if(dbServer.equalsIgnoreCase("mssql")){
			if(query.toLowerCase().contains("distinct")){
				returnVal = "Select Distinct TOP "+limit+" "+query.substring(15);
			} else {
				returnVal = "Select TOP "+limit+" "+query.substring(7);
			}
		}
		
		return returnVal;
	}
	
	/**
	 * ciphertext is inserted unquoted, so callers pass a column or expression, while ENCODEKEY
	 * goes in as a quoted literal; SQL Server output is cut to varchar(250).
	 */
	public static String decode(String ciphertext){
		String returnVal = null;
		if(dbServer.equalsIgnoreCase("mysql")){
			returnVal = " DECODE("+ciphertext+",'"+ENCODEKEY+"')";
		} else if(dbServer.equalsIgnoreCase("pgsql")){
			returnVal = " pgp_sym_decrypt("+ciphertext+",'"+ENCODEKEY+"','cipher-algo=aes256')";
		} else {
			returnVal = "convert(varchar(250),DecryptByPassPhrase('"+ENCODEKEY+"',"+ciphertext+"))";
		}
		return returnVal;
	}
	
	public static String decodeToString(String ciphertext){
		return decodeToString(ciphertext, "varchar");
		
	}
	
	/**
	 * Unlike decode, the PostgreSQL branch casts the input to bytea and the MySQL branch casts the
	 * result to CHAR. dataType is checked only for SQL Server, where 'TEXT' converts the column to
	 * varchar(max) before decrypting.
	 */
	public static String decodeToString(String ciphertext, String dataType){
		String returnVal = null;
		if("pgsql".equalsIgnoreCase(dbServer)){
			returnVal = " pgp_sym_decrypt(" + ciphertext + "::bytea,'" + ENCODEKEY + "','cipher-algo=aes256')";
		} else if("mysql".equalsIgnoreCase(dbServer)){
			returnVal = " CAST(DECODE("+ciphertext+",'"+ENCODEKEY+"') as CHAR)";
		} else if("TEXT".equalsIgnoreCase(dataType)){
			returnVal = "convert(varchar(max),DecryptByPassPhrase('"+ENCODEKEY+"',convert(varchar(max),"+ciphertext+")))";
		} else {
			returnVal = "convert(varchar(max),DecryptByPassPhrase('"+ENCODEKEY+"',"+ciphertext+"))";
		}
		return returnVal;
	}
	
	public static String decodeBytes(String ciphertext){
		String returnVal = null;
		if("pgsql".equalsIgnoreCase(dbServer)){
			// The bytea variant returns binary rather than text; the MySQL and SQL Server branches
			// match decode.
			returnVal = " pgp_sym_decrypt_bytea(" + ciphertext + ",'" + ENCODEKEY +"','cipher-algo=aes256')";
		} else if("mysql".equalsIgnoreCase(dbServer)){
			returnVal = " DECODE("+ciphertext+",'"+ENCODEKEY+"')";
		} else {
			returnVal = "convert(varchar(250),DecryptByPassPhrase('"+ENCODEKEY+"',"+ciphertext+"))";
		}
		return returnVal;
	}

	
	/**
	 * The config folder is PGSQL when the target is pgsql, or when SQL Server receives a pgsql
	 * source, and MySQL in every other case.
	 */
	public static void loadTblClmnKeys(){
		FileInputStream fis = null;
		try {
            String folderName="MySQL";
            if(dbServer.equalsIgnoreCase("mssql")&&sourceDatabase.equals("pgsql")){
                folderName="PGSQL";
            }else if(dbServer.equalsIgnoreCase("mssql")&&sourceDatabase.equals("mysql")){
                folderName="MySQL";
            }else if(dbServer.equalsIgnoreCase("pgsql")){
                folderName="PGSQL";
            }
			File file = new File(appHome+File.separator+"working"+File.separator+"conf"+File.separator+folderName+File.separator+"migration.conf");
			fis = new FileInputStream(file);
			// create properties
			String key,value;
			Properties props = new Properties();
			StringBuilder keys = new StringBuilder();
			props.load(fis);
			
			// iterate all keys and sort them by their prefix
	        for (Enumeration e = props.keys(); e.hasMoreElements();) {
	             key = ((String)e.nextElement()).trim();
	             value = props.getProperty(key).trim();
	             if(key.startsWith("@")){
	            	 excludeTables.add(key.toLowerCase().substring(1));
	        	 }else if(key.startsWith("$")){
	        		 limitTables.put(key.toLowerCase().substring(1), value);
	        	 }else if(key.startsWith("&")){
	        		 foreignKeyTables.put(Integer.valueOf(key.substring(key.length()-2)),key.substring(1, key.length()-2));
	        	 }else if(key.startsWith("%")){
	        		 identityTables.add(key.toLowerCase().substring(1));
	        	 }else if(key.startsWith("*")){
	        		 tableWithBytesData.put(key.toLowerCase().substring(1), value);
	        	 }else{
	        		 tableColumnKeys.put(key.toLowerCase(), value);
	        	 }
	        }
		} catch(FileNotFoundException e){
			// nothing to load; the stream is closed in finally
		}catch (IOException e) {
			// the stream is closed in finally
		}finally {
			try {
				if(fis!=null){
					fis.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	public static void updateEncodekey(){
		updateEncodekey(sqldetails);
	}
	public static void updateEncodekey(HashMap sqldetails){
		updateEncodekeys(sqldetails);
	}
	/**
	 * Replaces ENCODEKEY with the DBPOLL value stored under the RESOURCES key, which it decrypts
	 * with a fixed key literal. A failed lookup yields null, which is stored. Always returns
	 * false.
	 */
	private static boolean updateEncodekeys(HashMap sqldetails){
		boolean toreturn = false;
		Connection conn = (Connection)sqldetails.get("connection");
		try{
				ENCODEKEY = getValueForReport("RESOURCES_KEY_PLACEHOLDER","RESOURCES",conn);			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toreturn;
	}
	/**
	 * Decrypts VALUESTRING in SQL with key1 as passphrase, then decrypts the result again with
	 * AMEncryption.decrypt. key1 is spliced into the SQL inside quotes, while key2 is bound as a
	 * parameter. Returns null when no row matches or on any exception, which is printed.
	 */
	public static String getValueForReport(String key1,String key2,Connection con){
		String val = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			stmt = con.prepareStatement("select "+AES_DECRYPT("VALUESTRING","'"+key1+"'")+" as VALUE from DBPOLL WHERE KEYSTRING=?");
			stmt.setString(1, key2);
			rs = stmt.executeQuery();
			if(rs.next()){
				val = rs.getString("VALUE");
				val = AMEncryption.decrypt(val);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			if(rs!=null)try{rs.close();}catch(Exception e){}
			if(stmt!=null)try{stmt.close();}catch(Exception e){}
		}
		return val;
	}
	/**
	 * Uses the shared con set by initializeConsts and removes the rows generateKey writes,
	 * including RESOURCES. If one delete throws, the later deletes are skipped, but the statement
	 * is still closed.
	 */
	public static void deleteEntries(){
		Connection con = MigrationConstants.con;
	  	try{
			 Statement pool = con.createStatement();
			 try{
				 pool.executeUpdate("delete from AM_GLOBALCONFIG WHERE NAME='AM_Agent'");
				 pool.executeUpdate("delete from AM_UserGroupTable where username='reportadmin'");
				 pool.executeUpdate("delete from AM_UserPasswordTable where username='reportadmin'");
				 pool.executeUpdate("delete from DBPOLL where KEYSTRING in ('REPORTS','AGENTREPORT',"+
				 "'RESOURCES')");
			 }catch(Exception ex){
				 ex.printStackTrace();
			 }finally{
				 pool.close();
			 }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	//to generate encode key
	public static void generateKey(HashMap sqldetails,boolean isMySQLtoPGSQLMigration){
		boolean isProfessionalEdition = false;
		Connection con = null;
		String mysqlurl = null;
		String mysqlusername = null;
		Statement pool = null;
	    try{
	    	con = (Connection)sqldetails.get("connection");
	    	mysqlurl = (String)sqldetails.get("mysqlurl");
	    	mysqlusername = (String)sqldetails.get("mysqlusername");
	    	
			 try{
				 pool = con.createStatement();
			 }catch(Exception e){
				 e.printStackTrace();
				 try{
					 if(pool!=null){pool.close();}
				 }catch(Exception ex){
					 pool = null;
				 }
				
				 // Without a statement nothing else can run, so it returns before any key is
				 // derived.
				 return;
			 }
			 
			 try{
				 pool.executeUpdate("delete from AM_GLOBALCONFIG WHERE NAME='AM_Agent'");
				 pool.executeUpdate("delete from AM_UserGroupTable where username='reportadmin'");
				 pool.executeUpdate("delete from AM_UserPasswordTable where username='reportadmin'");
				 pool.executeUpdate("delete from DBPOLL where KEYSTRING in ('REPORTS','AGENTREPORT')");
			 }catch(Exception ex){
				 ex.printStackTrace();
			 }
			 String pass = "PASS_SALT_PLACEHOLDER";
			 // Each secret is a fixed prefix plus a hash code, encrypted with AMEncryption; pass
			 // and val use the statement's hashCode, and pass1 uses the hash of the already
			 // encrypted val.
			 int passHash = pool.hashCode();
			 pass = pass + String.valueOf(passHash);
			 pass = AMEncryption.encrypt(pass);
			 int valHash = pool.hashCode();
			 String val = "VAL_SALT_PLACEHOLDER";
			 val = val + String.valueOf(valHash);
			 // plainVal keeps the unencrypted value, which then serves as the SQL-side passphrase
			 // for the REPORTS and AGENTREPORT rows.
			 String plainVal = val;
			 val = AMEncryption.encrypt(val);
			 String pass1 = "PASS1_SALT_PLACEHOLDER";
			 int pass1Hash = val.hashCode();
			 pass1 = pass1+ String.valueOf(pass1Hash);
			 pass1 = AMEncryption.encrypt(pass1);
			 
			 //Creating default user profile
			 UserCreationUtil.createDefaultUserProfile(con, pool);

			 ResultSet rs = null;
			 try{
					 rs = pool.executeQuery("Select VALUE from AM_GLOBALCONFIG WHERE NAME='AM_Agent'");
					 // The AM_Agent row was deleted just above, so this branch normally runs; if
					 // that delete failed and the row remains, no key rows are written.
					 if(!rs.next()){
						 AES_ENCRYPT("'"+val+"'","'RESOURCES_KEY_PLACEHOLDER'");
						 // The RESOURCES row, which updateEncodekey later reads back, is written
						 // only for MySQL-to-PostgreSQL migrations and uses DBQueryUtil's
						 // encryption instead of this class's.
						 if(isMySQLtoPGSQLMigration){
								 pool.executeUpdate("insert into DBPOLL values ('RESOURCES',"+DBQueryUtil.AES_ENCRYPT("'"+val+"'","'RESOURCES_KEY_PLACEHOLDER'")+")");
						 }
						 pool.executeUpdate("insert into DBPOLL values ('REPORTS',"+AES_ENCRYPT("'"+pass1+"'","'"+plainVal+"'")+")");
						 pool.executeUpdate("insert into DBPOLL  values ('AGENTREPORT',"+AES_ENCRYPT("'"+pass+"'","'"+plainVal+"'")+")");
						 pool.executeUpdate("insert into AM_GLOBALCONFIG values ('AM_Agent','true')");
				 }
			 }catch(Exception ex){
				 	ex.printStackTrace();
			 }finally{
				 if(rs!=null){
					 rs.close();
				 }
			 }
		}catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				 Hashtable table = new Hashtable();
				 ResultSet tableSet = null;
				 try {
			     		// Builds a map keyed 'column1#column2' with column3 as value and hands it
			     		// to EnterpriseUtil.setDisableTable; this runs even when the key steps
			     		// above failed.
			     		tableSet = pool.executeQuery("select * from AM_GLOBAL_DISABLECOLLECTION");
			     		while (tableSet.next()== true) {		
			     			String key = tableSet.getString(1)+"#"+tableSet.getString(2);
			     			String value = tableSet.getString(3);
			     			table.put(key, value);
			     		}
			     		EnterpriseUtil.setDisableTable(table);
			     	}finally {
			    		try {
			    			if (tableSet != null) {
								tableSet.close();
			    			}
			    		} catch (Exception ex) {
			    			ex.printStackTrace();
			    		}
			    	}
			}catch(Exception e){
				 e.printStackTrace();
			}
		    try{
				// Professional edition means the AppManServType system property equals NORM,
				// ignoring case.
				isProfessionalEdition = ("NORM".equalsIgnoreCase(System.getProperty("AppManServType"))) ? true : false;
				// Truncates when the sqlmanager module is removed or the edition is professional,
				// and never while Constants.isIt360 is set.
				if((OEMUtil.isRemove("am.sqlmanager")||isProfessionalEdition)&&!Constants.isIt360){					
					pool.executeUpdate("TRUNCATE TABLE BEFailOver");					
				}					
			}catch(Exception e){
				 e.printStackTrace();
			 }finally {
		    		try {
		    			if (pool != null) {
		    				pool.close();
		    			}
		    		} catch (Exception ex) {
		    			ex.printStackTrace();
		    		}
	    	}
	}
	
	/**
	 * Both arguments are inserted as given, so callers add the quotes themselves, e.g.
	 * ("'v'","'k'") gives ' AES_ENCRYPT('v','k')' for mysql.
	 */
	public static String AES_ENCRYPT(String datatoencrypt , String encryptionKey){
		String returnVal = null;
		if(dbServer.equalsIgnoreCase("pgsql")){
			returnVal = " pgp_sym_encrypt("+datatoencrypt+","+encryptionKey+",'cipher-algo=aes256')";
		} else if(dbServer.equalsIgnoreCase("mysql")){
			returnVal = " AES_ENCRYPT("+datatoencrypt+","+encryptionKey+")";
		} else {
			returnVal = "EncryptByPassPhrase("+encryptionKey+","+datatoencrypt+")";
		}
		return returnVal;
	}
	
	/**
	 * Mirror of AES_ENCRYPT with the same quoting rule; SQL Server output is cut to varchar(250).
	 */
	public static String AES_DECRYPT(String ciphertext , String keystring){
		String returnVal = null;
		if(dbServer.equalsIgnoreCase("pgsql")){
			returnVal = " pgp_sym_decrypt("+ciphertext+","+keystring+",'cipher-algo=aes256')";
		} else if(dbServer.equalsIgnoreCase("mysql")){
			returnVal = " AES_DECRYPT("+ciphertext+","+keystring+")";
		} else {
			returnVal = "convert(varchar(250),DecryptByPassPhrase("+keystring+","+ciphertext+"))";
		}
		return returnVal;
	}
}
