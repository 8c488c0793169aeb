package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.ConnectException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class EnterpriseUtil {

	private static boolean queryUpdateinProgress = false;
	private static boolean queryAdditioninProgress = false;
	
	public static String updateQueriesFileHomeDir = System.getProperty("webnms.rootdir")+File.separator+"conf"+ File.separator + "updatequeries";
	public static String updateQueriesFilename = System.getProperty("webnms.rootdir")+File.separator+"conf"+ File.separator + "updatequeries" + File.separator + "updatequeries";
	public static int RANGE = 10000000;

	private static String ADMIN_HOST="N.A";
	private static String ADMIN_PORT="N.A";
	public static boolean isManagedServer=false;
	
	public static String deleteDetailsFilePath = System.getProperty("webnms.rootdir")+File.separator+"conf"+ File.separator +"delete_commands.list";
	public static String deleteBAKey ="deleteBA";
	
	private static boolean uriCollectorAccess=false;
	private static int adminServerMonitorsCountForManagedServerValidation=-1;
	private static boolean upgradedFrom6=false;
	private static String servicePacksList = "";
	public static boolean useProxyForMASImage = true;
	
	private static boolean canEventMgrStart = false; //No I18N

	// License upgrade attempt flags, reset once an upgrade from the admin server finishes.
	public static boolean primaryAttempt = false;
	public static boolean standbyAttempt = false;

	/*
	 * Appends a query to the current update query file, starting a new file once it exceeds maxFileSize.
	 */

	private static final Object WRITELOCK = new Object();

    //Name of the update query file currently in use.
	private static String currentUpdateQueryFileName = null;  

	private static long maxFileSize = 104857600; //Update this maximum file size dynamically 

	/**
	 * Appends one query, ending in ";" and a line separator, to the current update query file. A
	 * new file is started once the current one exceeds maxFileSize. Writers are serialized on
	 * WRITELOCK, and errors are logged and swallowed.
	 */
	public static void addUpdateQueryToFile(String updateQuery){

		// Only a managed server records update queries. On any other server this call does
		// nothing.
		if(!isManagedServer()) {
			return;
		}

		// AM_PARENTCHILDMAPPER inserts are never queued, but only when the text starts with
		// exactly this lowercase prefix.
		if (updateQuery.startsWith("insert into AM_PARENTCHILDMAPPER"))
		{
			AMLog.logSyncDebugExt("EnterpriseUtil.addUpdateQueryToFile(): Skipping update query for AM_PARENTCHILDMAPPER: "+ updateQuery);
		   return;					
	    }
		synchronized (WRITELOCK) { 

			try{
				queryAdditioninProgress = true;
				// This waits for a sync read to finish, for at most 25 one-second tries. After
				// that it writes anyway, so a read and a write can overlap on the same file. The
				// flags are plain statics with no volatile and no shared lock with syncUpdates.
				if(queryUpdateinProgress){
					int counter = 0;
					int RETRIES_COUNT = 25;
					while(queryUpdateinProgress){
						if (counter >= RETRIES_COUNT){
							AMLog.logSyncDebugExt("EnterpriseUtil.addUpdateQueryToFile(): Maximum retry attempts ("+ RETRIES_COUNT+") exceeded for adding update query: "+ updateQuery+". Aborting operation.");
							break;
						}
						Thread.sleep(1000);
						counter++;
					}
				}
				
				RandomAccessFile rda = null;
				FileChannel channel = null;
				try{

					//Check whether Directory exists...
					File updateQueryDirectory = new File(updateQueriesFileHomeDir);
					if(!updateQueryDirectory.exists() || !updateQueryDirectory.isDirectory()){
						updateQueryDirectory.mkdirs();
						AMLog.logSyncDebugExt("EnterpriseUtil.addUpdateQueryToFile(): Created update query directory: "+ updateQueriesFileHomeDir);
					}

					// listFiles() returns null if the directory still cannot be read after mkdirs,
					// which throws here and is caught below, so the query is lost. An empty
					// directory means the earlier file was consumed and deleted by syncUpdates, so
					// a new name must be chosen.
					boolean hasFiles = updateQueryDirectory.listFiles().length > 0;

					//Check whether the current updateQueryFile is null or no exists in directory, then we should create the new file...
					if(currentUpdateQueryFileName == null || !hasFiles ){
						currentUpdateQueryFileName = updateQueriesFilename+"_"+getCurrentTimeMillis()+".conf";
					}

					File f = new File(currentUpdateQueryFileName);
					if(!f.exists()){
						f.createNewFile();
						AMLog.logSyncDebugExt("EnterpriseUtil.addUpdateQueryToFile(): Created update query file: "+ currentUpdateQueryFileName);
					}
					String valueFromDB = DBUtil.getGlobalConfigValue("am.mas.to.admin.update.query.file.max.size"); //No I18N
					try {
						if(valueFromDB != null && !valueFromDB.trim().equals("")) {
							maxFileSize = Long.parseLong(valueFromDB) * 1024 * 1024;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}

					// maxFileSize is set from the global config value in megabytes, e.g. "50"
					// gives 50 * 1024 * 1024 = 52428800 bytes. A value that is not a number keeps
					// the previous limit, which starts at 104857600 (100 MB). The size check runs
					// before the write, so a file can grow past the limit by one query.
					if(f.length() > maxFileSize) {
						String newFileName = updateQueriesFilename+"_"+getCurrentTimeMillis()+".conf"; 
						f = new File(newFileName);
						f.createNewFile();
						currentUpdateQueryFileName = newFileName;
					}

					rda = new RandomAccessFile(currentUpdateQueryFileName, "rw");

					// The query is appended at the end of the file. Opening in "rw" mode does not
					// truncate, so seeking to the length is what keeps earlier queries.
					rda.seek(rda.length());
					channel = rda.getChannel();

					updateQuery=updateQuery+";";
					// The buffer holds the query bytes plus 2 bytes for the line separator. A
					// separator longer than 2 bytes would overflow it, and a 1-byte separator
					// leaves the buffer short, which flip() handles by limiting it to what was
					// written. getBytes() uses the platform charset for both the size and the
					// content, so they match.
					ByteBuffer buf = ByteBuffer.allocate(updateQuery.getBytes().length+2);
					buf.clear();
					buf.put(updateQuery.getBytes());
					buf.put(System.getProperty("line.separator").toString().getBytes());
					buf.flip();

					// A single channel write may not drain the buffer, so it loops until every
					// byte is written.
					while(buf.hasRemaining()) {
						channel.write(buf);
					}
				}catch(Exception ee){
					ee.printStackTrace();
					AMLog.logSyncDebugExt("EnterpriseUtil.addUpdateQueryToFile(): Exception while adding update query: "+ updateQuery+" due to: "+ ee.getMessage());
				}finally {

					if(rda != null) {
						try{
							rda.close();
						}catch(Exception ee) {
						}
					}
					if(channel != null) {
						try{
							channel.close();
						}catch(Exception ee) {
						}
					}
				}
			}catch(Exception ee){
				AMLog.logSyncDebugExt("EnterpriseUtil.addUpdateQueryToFile(): Unable to add update query: "+updateQuery+" due to: "+ee.getMessage());
				ee.printStackTrace();
			}finally {

				queryAdditioninProgress = false;
			}
		}
	}

	public static int getManagedServerIndex(){
		String resourceid = getDistributedStartResourceId();
		int serverId = 0;
		try{
			// The resource id range is split into blocks of RANGE ids, one block per server. For
			// example, a start id of 30000001 / 10000000 gives index 3. A non-numeric id yields 0.
			serverId = Integer.parseInt(resourceid)/RANGE;
		}catch(Exception e){
			e.printStackTrace();
		}
		return serverId;
	}
	
	public static int getManagedServerIndex(long range){
		int serverId = 1;
		try{	
			if(AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(range)){
				// Second-level IDs use their own range width, and the cast truncates the long
				// quotient.
				serverId = (int)(range / AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE);
			}else{
				// The cast binds before the division, so a range above Integer.MAX_VALUE wraps
				// before it is divided.
				serverId = (int)range/RANGE;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return serverId;
	}

	public static void syncUpdates(Writer writer) throws Exception {

		// This waits for an in-progress query append, for at most 10 one-second tries, then
		// proceeds regardless.
		if (queryAdditioninProgress) {
			int counter = 0;
			int RETRIES_COUNT = 10;
			while(queryAdditioninProgress){
				if (counter >= RETRIES_COUNT) {
					AMLog.logSyncDebugExt("EnterpriseUtil.syncUpdates(): Exceeded maximum retry attempts ("+RETRIES_COUNT + ") for reading update query file. Aborting operation.");
					break;
				}
				Thread.sleep(1000);
				counter++;
			}
		}
		queryUpdateinProgress = true;
		File directory = new File(updateQueriesFileHomeDir);
		File[] files = directory.listFiles((dir, name) -> name.startsWith("updatequeries"));
		if(files != null && files.length>0){
			// Only the oldest file is sent per call, so a backlog of several files takes several
			// calls to drain.
			Arrays.sort(files, (f1,f2)->Long.compare(f1.lastModified(), f2.lastModified()));

			if (files[0] != null) {
				AMLog.logSyncDebugExt("EnterpriseUtil.syncUpdates(): Processing file "+files[0].getAbsolutePath()+" Size : "+files[0].length()/1024+" KB");
				readAndDeleteUpdateQueriesFile(files[0], writer);
			}
		}else{
			AMLog.logSyncDebugExt("EnterpriseUtil.syncUpdates() : No update query files found in the directory.");
		}
		// If reading throws, this reset is skipped and queryUpdateinProgress stays true. Later
		// appends then always wait the full 25 seconds.
		queryUpdateinProgress = false;
	}

	//This method will read the update queries from the file and delete only that file and send the Update query to the writer.
	private static void readAndDeleteUpdateQueriesFile(File file,Writer writer){
		
		if (!file.exists()) {
			AMLog.logSyncDebugExt("EnterpriseUtil.readAndDeleteUpdateQueriesFromFile() : Update queries file does not exist: "+ file.getAbsolutePath());
			return;
		}

		AMLog.logSyncDebugExt("EnterpriseUtil.readAndDeleteUpdateQueriesFromFile(): Reading file "+file.getAbsolutePath());
		
		try(BufferedReader br =  new BufferedReader(new FileReader(file))){
			String updateQ;
			while((updateQ = br.readLine()) != null) {
				updateQ = updateQ.trim();
				if(!updateQ.isEmpty()) {
					// An update of am_managedobject with no WHERE clause would change every row on
					// the receiving side, so it is dropped and a stack trace is dumped. The check
					// is case-insensitive, but any "where" anywhere in the text passes it.
					if(updateQ.toLowerCase().startsWith("update am_managedobject") && updateQ.toLowerCase().indexOf("where")<0) {
						Thread.dumpStack();
						AMLog.logSyncDebug("EnterpriseUtil.readAndDeleteUpdateQueriesFromFile(): Warning: An update query for am_managedobject without WHERE clause found; skipping query: "+updateQ);
						continue;
					}
					writer.write(updateQ);
					((PrintWriter) writer).println();
				}
			}
			writer.flush();
			// The caller's writer is closed here, so it cannot be reused after one file.
			writer.close();
		} catch (IOException ee) {
			AMLog.logSyncDebugExt("EnterpriseUtil.readAndDeleteUpdateQueriesFromFile() : Unable to read update queries from file "+file.getAbsolutePath()+" due to "+ ee.getMessage());
			ee.printStackTrace();
		}
		try {
			// The file is deleted even when reading failed part way, so queries not yet sent on an
			// IOException are lost.
			if(!file.delete()) {
				AMLog.logSyncDebugExt("EnterpriseUtil.readAndDeleteUpdateQueriesFromFile() : Failed to delete update queries file: "+ file.getAbsolutePath());
			}
		}catch(SecurityException se) {
		    AMLog.logSyncDebugExt("EnterpriseUtil.readAndDeleteUpdateQueriesFromFile() : SecurityException while deleting file: "+ file.getAbsolutePath());
			se.printStackTrace();
		}
	}

	public static void addBAsForDelete(String haID){
		FileOutputStream deleteFos = null;
		try{
			File commands = new File(deleteDetailsFilePath);
			// The file is created first so that load() has something to read on the first call.
			// Properties written by store() include a comment line.
			commands.createNewFile();
			Properties prop = new Properties();
			try {
				prop.load(new FileInputStream(commands));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			String haids="";
			// Ids accumulate as a comma-separated list under deleteBAKey. Duplicates are kept, and
			// the trailing comma is stripped by the substring.
			if(prop.containsKey(deleteBAKey)) {
				haids=prop.getProperty(deleteBAKey)+",";
			}
			haids=haids+haID+",";
			prop.setProperty(deleteBAKey, haids.substring(0,haids.length()-1));
			deleteFos = new FileOutputStream(commands);
			prop.store(deleteFos,"");
		}catch(Exception ee){
			ee.printStackTrace();
		} finally {
			if(deleteFos != null) {
				try{
					deleteFos.close();
				}catch(Exception ee){
			}
				}
		}
	}
	

	public static String getUniqueFileName(int probId){
	String[] Months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	Calendar rightNow = Calendar.getInstance();
	String uniqueTimeStr =  Months[rightNow.get(Calendar.MONTH)]+"_"+rightNow.get(Calendar.DAY_OF_MONTH)+ "_"+rightNow.get(Calendar.YEAR)+"_"+rightNow.get(Calendar.HOUR_OF_DAY)+"_"+rightNow.get(Calendar.MINUTE)+"_"+rightNow.get(Calendar.SECOND)+"_"	+rightNow.get(Calendar.MILLISECOND);

	// A probId of 0 gives "mas_sql__<time>.sql", and any other value adds "_prob_<id>". Time parts
	// are not zero-padded.
	String fileName = "mas_sql" + (probId==0?"_":"_prob_"+probId) + "_" + uniqueTimeStr+".sql";
	return fileName;
			}
	
	public static boolean isCompatibleBuild(String buildNumberFromRemoteMachine){

		try{
			// Both sides must parse as integers and be equal. A null or non-numeric value returns
			// false.
			if(Integer.parseInt(buildNumberFromRemoteMachine.trim()) == Integer.parseInt(AppManagerUtil.getAPMBuildNumber().trim())){
				AMLog.debug("Enterprise : Build number from remote machine is "+ buildNumberFromRemoteMachine+" and is compatible with current build");
				return true;
			}
			AMLog.debug("Enterprise : Build number from remote machine "+buildNumberFromRemoteMachine+" and "+AppManagerUtil.getAPMBuildNumber() +" did not match and hence communication is not allowed");
		}catch(Exception ee){
			AMLog.debug("Enterprise : Build Number mismatch for "+ buildNumberFromRemoteMachine+". Refer Stack Trace");
			ee.printStackTrace();
		}
		return false;
	}

	public static void upgradeLicenseFromAdminServer() throws Exception{
		upgradeLicenseFromAdminServer(ADMIN_HOST,ADMIN_PORT,AppManagerUtil.getAPMBuildNumber(),ProxyUtil.isProxyRequired(ADMIN_HOST)?ProxyUtil.getProxyProps():null);
	}
	
	public static void upgradeLicenseFromAdminServer(String adminHost,String adminPort,String buildNumber,Properties proxyProps) throws Exception{

		String adminXmlLicensePath = System.getProperty("webnms.rootdir")+File.separator+"classes"+File.separator+"AdminWieldDetails.xml";
		File licenseXmlFromAdmin = new File(adminXmlLicensePath);
		BufferedWriter out = null;
		BufferedReader br = null;
		Exception ee = null;
		CustomHttpUtil licenseRequest=null;
		try{
			// The license XML is downloaded only when it is absent. It is deleted in finally, so
			// every call downloads it again.
			if(!licenseXmlFromAdmin.exists()) {
				out= new BufferedWriter(new FileWriter(licenseXmlFromAdmin));

				String url = "https://"+adminHost+":"+ adminPort +"/servlet/WieldFeedServlet?bn="+buildNumber;
				// Constructing the URL here throws MalformedURLException before any request is
				// made if host or port are malformed.
				new URL(url);
				
                // A socketTimeOut above 15 seconds is scaled by 4 into milliseconds, e.g. 20
                // becomes 80000. Otherwise 60000 is used.
                int timeout=Constants.socketTimeOut>15?Constants.socketTimeOut *4*1000:60000;
                Map<String, String> formParams = new HashMap<>();
		        formParams.put("eeSyncKey", encodeString(Constants.getSyncKey())); //No I18N
		        formParams.put("masId", String.valueOf(getManagedServerIndex())); //No I18N

				licenseRequest=new CustomHttpUtil(url,formParams,null,proxyProps);
				licenseRequest.setTimeouts(timeout/1000, 60);
				licenseRequest.sendPostRequest();
				br = new BufferedReader(new InputStreamReader(licenseRequest.getInputStream()));		
				String line = null;
				while((line = br.readLine()) != null) {
					out.write(line);
				}
				// The writer must be closed so the file is flushed before CMDClass reads it.
				closingReaders(out,br);
			}

			CMDClass cmd = new CMDClass();
			Vector users = cmd.getUserList(adminXmlLicensePath);
			if(users != null && users.size() != 0){
				String user = (String)users.elementAt(0);
				LUtil.setISMP(true);
				Wield.getInstance();
				Validation valid = Validation.getInstance();
				System.setProperty("IsWeb", "true");
				boolean success = false;
				
				// An extended evaluation is applied for 15 and its extension file is removed,
				// instead of a regular validation.
				if(getIsLicenseExtended()) {					
               
                    success = FreeEditionDetails.getFreeEditionDetails().getExtEval().extendEvaluation(15, null, adminXmlLicensePath);
                    
                    try{
                        new File(FreeEditionDetails.getFreeEditionDetails().extensionLicenseFilePath).delete();
                    }catch(Exception exception){
                        exception.printStackTrace();
                        AMLog.debug("EnterpriseUtil :: upgradeLicenseFromAdminServer() :: Exception occured while deleting extended evaluation license file :: Error message - "+exception.getMessage());
                    }
                    setIsLicenseExtended(false);
				}else {
					success = valid.doValidation(".", user,adminXmlLicensePath,false,false);
				}
				
				try {
                    new AMCacheHandler().cacheAMSProps();

                }catch(Exception e) {

                    e.printStackTrace();
                }

				if(success){
					System.out.println("Enterprise : Licensing upgrade success");
					valid.copyLicenseFile(".", adminXmlLicensePath);
				}
				else{
					System.out.println("Enterprise : Licensing upgrade failure");
					System.out.println("The error code "+LUtil.getErrorCode());
					System.out.println("The error message "+LUtil.getErrorMessage());
					System.out.println("The error code "+LUtil.getDetailedErrorMessage());
				}
			}else{
				throw new Exception("Enterprise : Invalid License File.....");
			}
		}catch(ConnectException ce){
			ce.printStackTrace();
			closingReaders(out,br);
			licenseXmlFromAdmin.delete();
		}catch(Exception eeArg){
			ee = eeArg;
			eeArg.printStackTrace();
		}finally{
			if(licenseRequest != null){
				licenseRequest.closeConnection();
			}
			closingReaders(out,br);
			licenseXmlFromAdmin.delete();
			primaryAttempt = false;
			standbyAttempt = false;
			if(ee != null){
				ee.printStackTrace();
				throw ee;
			}
		}
	}

	public static void closingReaders(BufferedWriter out,BufferedReader br){
		try{
			if(out != null){
				out.close();
			}
		} catch(Exception ex) {
			AMLog.debug("Exception while closing BufferedWriter "+ex);
		}
	
		try{
			if(br != null){
				br.close();
			}
		} catch(Exception ex) {
			AMLog.debug("Exception while closing BufferedReader "+ex);
		}
	}
	public static int getAdminServerMonitorsCountForManagedServerValidation(){
		return adminServerMonitorsCountForManagedServerValidation;
	}
	public static void setAdminServerMonitorsCountForManagedServerValidation(int v){
		adminServerMonitorsCountForManagedServerValidation=v;
	}

	public static void setUriCollectorAccess(boolean access){
		uriCollectorAccess = access;  
	}
	public static boolean getUriCollectorAccess(){
		return uriCollectorAccess;
	}
	
	public static void setUseProxyForMASImage(boolean proxy){
		useProxyForMASImage = proxy;  
	}
	
	public static boolean getUseProxyForMASImage(){
		return useProxyForMASImage;
	}

	public static boolean isUpgradeFromVersion6(){
		return upgradedFrom6;
	}

	public static void setIsUpgradeFromVersion6(boolean upgradedFrom6Arg){
		upgradedFrom6 = upgradedFrom6Arg;
	}

	public static boolean canEventMgrStart(){
		return canEventMgrStart;
	}

	public static void setEventMgrCanStart(boolean canEventMgrStartArg){
		canEventMgrStart = canEventMgrStartArg;
	}
	
	public static String getServicePacksList(){
		return servicePacksList;
	}
	
	public static void setServicePacksList(String v){
		servicePacksList = v;
	}
	/*
	 * This method is used to set the global objects healthkeys and 
	 * availabilitykeys to the maps from resource type to health/availability attribute id.
	 */

	public static void setAvaAndHealthKeys(){
		// Both global maps must already exist, or put() throws NullPointerException and is caught.
		// TYPE '2' rows fill health keys and TYPE '1' rows fill availability keys, with a later
		// row replacing an earlier one per resource type.
		Hashtable healthkeys = (Hashtable)Constants.getGlobalObject("healthkeys");
		Hashtable availabilitykeys = (Hashtable)Constants.getGlobalObject("availabilitykeys");
		ResultSet set = null;
		ResultSet set1 = null;
		try
		{
			String selectQuery = "select AM_ATTRIBUTES.RESOURCETYPE as RESTYPE ,ATTRIBUTEID from  AM_ATTRIBUTES,AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and AM_ATTRIBUTES.TYPE='2'"; //No I18N
			set = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set.next())
			{
				healthkeys.put(set.getString("RESTYPE"), set.getString("ATTRIBUTEID")); //No I18N
			}
			selectQuery = "select AM_ATTRIBUTES.RESOURCETYPE as RESTYPE,ATTRIBUTEID from  AM_ATTRIBUTES,AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and AM_ATTRIBUTES.TYPE='1'"; //No I18N
			set1 = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set1.next())
			{
				availabilitykeys.put(set1.getString("RESTYPE"), set1.getString("ATTRIBUTEID")); //No I18N
			}

			Constants.putGlobalObject("healthkeys",healthkeys); //No I18N
			Constants.putGlobalObject("availabilitykeys",availabilitykeys); //No I18N
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
			AMConnectionPool.closeStatement(set1);
		}
	}
	/*
	 * This method is used to set the external device types by querying the
	 * AM_MONITOR_TYPES table.
	 */
	public static void setExtDeviceTypes(){
		ResultSet set = null;
		try
		{
			String selectQuery = "select DISTINCT(TYPENAME) as TYPENAME from AM_MONITOR_TYPES"; //No I18N
			set = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set.next())
			{
				Constants.setResourceTypes(set.getString("TYPENAME")); //No I18N
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
		}

	}

}
