package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AMServicePackFixes
{
	AMConnectionPool pool = AMConnectionPool.getInstance();
	/**
	 * One-time migration guarded by the global config key: each SYS-group monitor's type-2
	 * attribute gets a row in AM_RCAMAPPER for each of its OS's seven CPU attribute ids. Admin
	 * servers skip it, and once the key is "true" later calls return at once.
	 */
	public void insertServerCpuAttrbsDependencyEntry() {
		if(EnterpriseUtil.isAdminServer()){
			AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: ================== SKIP FOR ADMIN SERVER ==============================");
			return;
		}
		boolean doInsert = true;
		String key = "am.server.cpu.atrtbs.dependency.inserted";
		try{
			String value = DBUtil.getGlobalConfigValue(key);
			if(value != null && value.equalsIgnoreCase("true")){
				doInsert = false;
			}
		}
		catch(Exception e){/** do nothing **/}
		AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: ======================= doInsert: "+doInsert);
		if(!doInsert){
			return;
		}
		try{
			AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: START TIME===============================>"+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
			ResultSet rs = null;
			ArrayList<String[]> aListResourceDetails = null;
			try{
				aListResourceDetails = new ArrayList<String[]>();
	            String query = "select amo.RESOURCEID,attr.ATTRIBUTEID,amo.TYPE from AM_ManagedObject amo " +
	            		" JOIN AM_ManagedResourceType amrt on amrt.RESOURCETYPE=amo.TYPE and amrt.RESOURCEGROUP='SYS' " +
	            		"JOIN AM_ATTRIBUTES attr ON "+
	            		" attr.RESOURCETYPE=amo.TYPE and attr.TYPE=2";
	            rs = AMConnectionPool.executeQueryStmt(query);
	            while(rs.next()){
	            	String[] arr = new String[3];
	            	arr[0] = rs.getString(1);arr[1] = rs.getString(2);arr[2] = rs.getString(3);
	            	aListResourceDetails.add(arr);
	            }
			}
			catch(Exception ex){
				ex.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			// An empty result is treated as nothing to migrate and is recorded as done. A failed
			// query also leaves the list empty and is recorded the same way.
			if(aListResourceDetails == null || aListResourceDetails.size() == 0){
				DBUtil.insertIntoGlobalConfig(key, "true");
				AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: ======================= NO SERVER MONITORS FROM DB==========================");
				return;
			}
			String[] check =  aListResourceDetails.get(0);
			//now check whether the entry has to be inserted or not
			String[] ids = getCpuAttributesForHost(check[2]);
			// Every known OS returns exactly seven ids; anything else means the first row's TYPE
			// is not in the table. The key is still set to "true", so the insert is never retried.
			if(ids == null || ids.length != 7){
				AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: GOT ATTRIBUTE IDS AS ===============>"+ids+" FOR RESOURCETYPE:  "+check[2]+" OOPS ????????????????????????????");
				DBUtil.insertIntoGlobalConfig(key, "true");
				return;
			}
			try{
				// Only the first collected row is probed. If its parent attribute is already
				// mapped to the first id of its CPU set, the whole migration is taken as done for
				// every resource.
				String query = "select * from AM_RCAMAPPER where PARENTRESOURCEID="+Long.parseLong(check[0])+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+Long.parseLong(check[1])+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+Long.parseLong(ids[0]);
	            rs = AMConnectionPool.executeQueryStmt(query);//No I18N
	            if(rs.next()){
	            	doInsert = false;
	            }
			}catch(Exception ex) {
				ex.printStackTrace();
				AMLog.debug("AMServicePackFixes :: insertServerCpuAttrbsDependencyEntry : Exception in executing query | "+ex);//No I18N
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			if(doInsert){
				String[] attrbIds = null;
				String query = "insert into AM_RCAMAPPER values(?,?,?,?)";
				PreparedStatement prstmt = AMConnectionPool.getPreparedStatement(query);
				for(int i =0;i<aListResourceDetails.size();i++){
					String[] arr = (String [] )aListResourceDetails.get(i);
					attrbIds = getCpuAttributesForHost(arr[2]);
					// Rows whose TYPE has no CPU set are skipped. Example: 2 Linux hosts add 2 x 7
					// = 14 batched rows.
					if(attrbIds != null && attrbIds.length == 7){
						for(int j = 0; j < attrbIds.length;j++){
							prstmt.setString(1,arr[0] );
							prstmt.setString(2,arr[1] );
							// PARENTRESOURCEID and the child resource are both the host itself.
							prstmt.setString(3,arr[0] );
							prstmt.setString(4,attrbIds[j]);
							prstmt.addBatch();
						}
					}
				}
				try{
					// A batch failure is only printed; the key is still set to "true" below, so a
					// partial insert is not retried.
					prstmt.executeBatch();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}finally{
					try{
						prstmt.close();
						prstmt = null;
					}catch(Exception ex){prstmt = null;}
				}
				AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: END TIME===============================>"+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
				DBUtil.insertIntoGlobalConfig(key, "true");
				return;
			}
			AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: MAPPING IS ALREADY DONE.BUILD VERSION MIGHT BE >= 10000");
			DBUtil.insertIntoGlobalConfig(key, "true");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Returns the seven CPU attribute ids for an OS type, matched ignoring case, or null when the
	 * type is not listed. A null hostOS throws.
	 */
	private String[] getCpuAttributesForHost(String hostOS){
		String[] attrbIds = null;
		if(hostOS.equalsIgnoreCase("Linux")){
			attrbIds = new String[]{"13000","13030","13060","13090","13120","13150","13180"};
		}
		if(hostOS.equalsIgnoreCase("WindowsNT")){
			attrbIds = new String[]{"13001","13031","13061","13091","13121","13151","13181"};
		}
		if(hostOS.equalsIgnoreCase("SUN")){
			attrbIds = new String[]{"13002","13032","13062","13092","13122","13152","13182"};
		}
		if(hostOS.equalsIgnoreCase("Windows 2000")){
			attrbIds = new String[]{"13003","13033","13063","13093","13123","13153","13183"};
		}
		if(hostOS.equalsIgnoreCase("Windows 2003")){
			attrbIds = new String[]{"13004","13034","13064","13094","13124","13154","13184"};
		}
		if(hostOS.equalsIgnoreCase("AIX")){
			attrbIds = new String[]{"13005","13035","13065","13095","13125","13155","13185"};
		}
		if(hostOS.equalsIgnoreCase("FreeBSD")){
			attrbIds = new String[]{"13006","13036","13066","13096","13126","13156","13186"};
		}
		if(hostOS.equalsIgnoreCase("Mac OS")){
			attrbIds = new String[]{"13007","13037","13067","13097","13127","13157","13187"};
		}
		if(hostOS.equalsIgnoreCase("HP-UX")){
			attrbIds = new String[]{"13008","13038","13068","13098","13128","13158","13188"};
		}
		if(hostOS.equalsIgnoreCase("HP-TRU64")){
			attrbIds = new String[]{"13009","13039","13069","13099","13129","13159","13189"};
		}
		if(hostOS.equalsIgnoreCase("Windows XP")){
			attrbIds = new String[]{"13010","13040","13070","13100","13130","13160","13190"};
		}
		if(hostOS.equalsIgnoreCase("Windows 7")){
			attrbIds = new String[]{"13011","13041","13071","13101","13131","13161","13191"};
		}
		if(hostOS.equalsIgnoreCase("Windows Vista")){
			attrbIds = new String[]{"13012","13042","13072","13102","13132","13162","13192"};
		}
		if(hostOS.equalsIgnoreCase("Windows 2008")){
			attrbIds = new String[]{"13013","13043","13073","13103","13133","13163","13193"};
		}
		if(hostOS.equalsIgnoreCase("Novell")){
			attrbIds = new String[]{"13014","13044","13074","13104","13134","13164","13194"};
		}
		return attrbIds;
	}
	/**
	 * Linux and other non-Windows systems only: wraps startApplicationsManager.sh, two directories
	 * relative to the working directory, in a startAPM() function. After the StartServer line,
	 * exit code 100 calls startAPM again, so the server restarts. Returns false when the script
	 * already holds "startAPM()" or on Windows. On an I/O failure it still returns true, since
	 * modified is never cleared.
	 */
	private static boolean changelinuxstartApplicationsManager()
	{
		String scriptFileName = null;
		FileReader inputFileReader = null;
		boolean isWindows = false;
		StringBuffer linesbuffer=null;
		StringBuffer finalbuffer=new StringBuffer();
		FileOutputStream fos1 = null;
		boolean modified=true;
		isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
	scriptFileName ="."+File.separator+".."+File.separator+"startApplicationsManager.sh";
	if(!isWindows)
	{
		linesbuffer=new StringBuffer();
		try {
		File processFile = new File(scriptFileName);
		inputFileReader = new FileReader(processFile);
		BufferedReader reader = new BufferedReader(inputFileReader);
		String inLine="";
		while((inLine = reader.readLine()) != null)
		{
			if(inLine.contains("startAPM()"))
			{
				// The marker is checked on each line before anything is written, so the script is
				// never wrapped twice.
				AMLog.debug("OOMException exit code already handled in startApplicationsManager.sh....");
				return false;
			}
			linesbuffer.append(inLine+"\n");
			if(inLine.contains("StartServer")){
			linesbuffer.append("\nexport exit_code=$?\nif [ $exit_code = 100 ]\n\nthen\n{\necho \"OutOfMemory Error occured.Restarting the ApplicationsManager.... \"\ncd ..\nstartAPM\n}\nfi\n");
			}
		}
		finalbuffer.append("startAPM(){\n"+linesbuffer.toString()+"}\nstartAPM\n");
		byte[] b2 = finalbuffer.toString().getBytes();
		try
		{
	        	// The reader is closed before the same file is opened for writing, which truncates
	        	// it.
	        	reader.close();
	            fos1 = new FileOutputStream(processFile);
	            fos1.write(b2);
	            AMLog.debug("OOMException exit code successfully handled in startApplicationsManager.sh....");
	        }
		catch (Exception e)
		{
			e.printStackTrace();
		}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			try{
				if(inputFileReader != null ){
					inputFileReader.close();
				}
				if(fos1 != null ){
					fos1.close();
				}
			}catch(Exception ex){
			}
		}
		return modified;
	}
	return false; //Return true only for linux platform
	}

	/**
	 * Method for insertion of missing data table entries into AM_DataCleanupInfo
	 */
	private void makeCleanUpEntriesforMissingDataTables()
	{
		List tableList = new ArrayList();
		ResultSet rs = null;
		StringBuilder tablesNotNeeded = new StringBuilder();
		PreparedStatement ps = null;
		try
		{
			List<String> allTableList = DBUtil.getAPMTablesFromSchema();
			if(allTableList == null){
				allTableList=new ArrayList<String>();
			}
			// Every name is wrapped in quotes, so the whole string forms a valid SQL IN list.
			tablesNotNeeded.append("'"+"AM_JB_WebAppData','AM_MYSQLDETAILS','AM_MYSQLREPLICATION"
					+"','AM_MSSQLJOBDETAILS','AM_AS400_MESSAGES','AM_AS400_ALERTSTATUS"
					+"','AM_AS400_SPOOL','AM_AS400_SUBSYSTEM','AM_AS400_PRINTER"
					+"','AM_AS400_JOBS','AM_AS400_PROBLEM','AM_AS400_SUBSYSTEMMONITORING','AM_AS400_HISTORYLOGS"
					+"','AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO"
					+"','AM_HOST_CONFIG_INFO','AM_CAM_DC_ATTRIBUTES"
					+"','Dummy value','AM_DB2DATABASEDETAILS"
					+"'");
			StringBuffer query = new StringBuffer();
			query.append("SELECT DISTINCT AM_ATTRIBUTES_EXT.DATATABLE, AM_ATTRIBUTES_EXT.COLTIME_VAL ");
			query.append(" FROM AM_ATTRIBUTES_EXT LEFT OUTER JOIN AM_DataCleanupInfo ON AM_DataCleanupInfo.TABLENAME= AM_ATTRIBUTES_EXT.DATATABLE");
			query.append(" JOIN AM_ATTRIBUTES ON AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID");
			query.append(" LEFT OUTER JOIN AM_ATTRIBUTES_ARCHIVAL ON AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID");
			query.append(" WHERE ");
			query.append(" AM_DataCleanupInfo.TABLENAME IS NULL ");
			query.append(" AND AM_ATTRIBUTES.TYPE NOT IN(5,6)");
			query.append(" AND AM_ATTRIBUTES_EXT.DATATABLE NOT IN ");
			query.append(" ("+tablesNotNeeded.toString()+")");
			query.append(" AND AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID IS NULL");
			rs = pool.executeQueryStmt(query.toString()); 
			String insertQuery = "insert into AM_DataCleanupInfo (ID, TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values (?,?,?,?,?,?,?,?)";//No i18N
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			while(rs.next())
			{
				String tableName = rs.getString("DATATABLE");
				String colTimeColumnName = rs.getString("COLTIME_VAL");
				// Schema names are compared in trimmed lower case. If the schema list is empty,
				// this check is skipped.
				if( allTableList.size() > 0 ){
					if(!allTableList.contains(rs.getString(1).trim().toLowerCase()))
					{
						AMLog.logCleanupInfo("Entry for the table "+rs.getString(1)+" is not inserted into AM_DataCleanupInfo Table as it was not present in Information Schema");
						continue;
					}
				}
				// Any name with "CONFIGURATION" also contains "CONFIG", so only tables whose name
				// holds "CONFIGURATION" are skipped.
				if(tableName.contains("CONFIGURATION") && tableName.contains("CONFIG")){
					continue;
				}
				try {
					AMLog.logCleanupInfo("Missing Data table "+tableName+" Entry added in AM_DataCleanupInfo Table with Collection time column Name:"+colTimeColumnName);
					// The ID comes from the current maximum in the table plus one, per row. Each
					// insert runs on its own, so one failure skips only that table.
					ps.setLong(1,DBQueryUtil.getIncrementedID("ID","AM_DataCleanupInfo")); //NO I18N
					ps.setString(2, tableName);
					ps.setString(3, colTimeColumnName);
					ps.setInt(4, 0);
					ps.setString(5, "NotExecuted"); //NO I18N
					ps.setInt(6, 3);
					ps.setInt(7, 1);
					ps.setInt(8, 5);	
					ps.executeUpdate();
					ps.clearParameters();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
			pool.closeResultSet(rs);
		}
		catch (Exception exc) 
		{
			exc.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs!=null){
					pool.closeResultSet(rs);
				}
				pool.closePreparedStatement(ps);
			}
			catch(Exception ed)
			{
				ed.printStackTrace();
			}
		}
	}
	private void updateTableForDoNotLogoutAndRegisterForTechnicalSupport() {
		boolean flag = false;
		try {
			// Only on restarts, not on the very first start: sets the key to "true" when it is
			// missing, and never overwrites an existing value.
			if(!AMAutomaticPortChanger.FIRST_TIME_AM_START){
				flag = DBUtil.hasGlobalConfigValue("am.technicalsupportrequired");
				if(!flag){
					DBUtil.insertIntoGlobalConfig("am.technicalsupportrequired", "true");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disableThresholdForAttributes() {
		Statement updateQuery = null;
		try {
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			updateQuery = ampool.getConnection().createStatement();
			// Reassign attribute types 5 and 6 for these resource types, using 9 as a temporary value
			updateQuery.addBatch("UPDATE AM_ATTRIBUTES set type=9 where RESOURCETYPE in('JDK1.5','MYSQL-DB-server','HAI') and  type=6");
			updateQuery.addBatch("UPDATE AM_ATTRIBUTES set type=6 where RESOURCETYPE in('JDK1.5','MYSQL-DB-server','HOST_CONF_PROC','HOST_CONF_PRNT','HOST_CONF','Host_CONF_PROC','HOST_CONF_NET','HOST_CONF_PHYSICAL_VOLUME_GROUP','HOST_CONF_LOGICAL_VOLUME_GROUP') and  type=5");
			updateQuery.addBatch("UPDATE AM_ATTRIBUTES set type=5 where RESOURCETYPE in('JDK1.5','MYSQL-DB-server','HAI') and  type=9");
			// Disable thresholds in AM_ATTRIBUTES_EXT for the corresponding attributes
			updateQuery.addBatch("UPDATE AM_ATTRIBUTES_EXT set ENABLE_THRESHOLD=0 FROM AM_ATTRIBUTES where AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and type in (5,6) and RESOURCETYPE in('HAI','JDK1.5','MYSQL-DB-server','HOST_CONF_PROC','HOST_CONF_PRNT','HOST_CONF','Host_CONF_PROC','HOST_CONF_NET','HOST_CONF_PHYSICAL_VOLUME_GROUP','HOST_CONF_LOGICAL_VOLUME_GROUP')");
			updateQuery.executeBatch();
			updateQuery.clearBatch();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (updateQuery != null) {
					updateQuery.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
