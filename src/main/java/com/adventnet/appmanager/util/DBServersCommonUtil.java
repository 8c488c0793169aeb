/*
 * Collects helpers shared by the database-server monitoring code: date and version parsing,
 * null-tolerant JDBC closing, RCA mapper cleanup for Oracle RAC monitors, a gMSA connectivity test
 * against SQL Server run as an external process, health icon HTML, resource id partitioning, and
 * finding or creating secondary managed objects. The only shared mutable state is the static
 * component list, which the static initializer fills once and the RAC cleanup reads. Database work
 * goes through pooled prepared statements from AMConnectionPool, and those statements are released
 * in finally blocks. The gMSA test runs three steps in order: buildCommand, the process run, then
 * handleProcessOutput, which turns the exit code into a message map for the caller.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/*
 * Class to have the common methods used by Database Servers related classes
 */
public final class DBServersCommonUtil
{
	/**
	 * Filter keys that callers can pass to choose polled values, a fixed 7-day or 30-day window,
	 * or a custom range. No method in this class reads them.
	 */
	public static final String DB2_FILTERBY_POLLEDVALUES = "polledValues";
	public static final String DB2_FILTERBY_LAST7DAYS = "last7days";
	public static final String DB2_FILTERBY_LAST30DAYS = "last30days";
	public static final String DB2_FILTERBY_CUSTOM = "custom";
    
    /**
     * Public attribute id groups that no method below references, so changing them affects only
     * outside callers.
     */
    public static final int[] GROUP_REPLICATION_ATTRIBUTE_IDS = new int[] {3165 , 3166 , 3167 , 3168 , 3169 , 3170, 5282, 5283};
    public static final int[] SLAVE_REPLICATION_ATTRIBUTE_IDS = new int[] {3156 , 3157 , 3172 , 3173 , 3174 };
    
    /**
     * Renders epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone; for example, 0
     * gives 1970-01-01 00:00:00 on a UTC host. Each call builds a new SimpleDateFormat, so
     * concurrent callers never share a formatter. Returns null only if formatting throws.
     */
    public static String formatDate(long val)
    {
        String formattedDate = null;
        try
        {
            Date date = new Date(val);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formattedDate = df.format(date);
        }
        catch(Exception e)
        {
	    		AMLog.debug("Problem occured while formatting time to data format due to error " + e.getMessage());
	    		e.printStackTrace();
        }
        return formattedDate;
    }
    
    /*
     * Method to check the version data format and to parse it to compare the version.
     */
    public static boolean getVersionStatus(String version, float versionCheck) {
    	boolean check = false;
    	if(version != null) {
    		int index = StringUtils.ordinalIndexOf(version, "(", 1);
    		if(index != -1) {
    			version = version.substring(0, (index-1));
    		}
    		if(StringUtils.countMatches(version, ".") > 1) {
    			version = version.substring(0, StringUtils.ordinalIndexOf(version, ".", 2));
    		}
    		if(Float.parseFloat(version) < versionCheck) {
    			check = true;
    		}
    	}
    	return check;
    }
    
    /*
     * method to close Connection
     */
    public static void closeConnection(Connection con) {
    	try {
			if(con != null) {
				con.close();
			}
		}
		catch(Exception e) {
			AMLog.debug("DBServersCommonUtil :: closeConnection() :: Unable to close Connection. Error Message: "+e.getMessage());
            e.printStackTrace();
		}
    }
    
    /*
     * Method to close Statement
     */
    public static void closeStatement(Statement stmt ) {
        try
        {
            if (stmt != null)
            {
                stmt.close();
            }
        } catch(Exception ex)
            {
                AMLog.debug("DBServersCommonUtil :: closeStatement() :: Unable to close Statement. Error Message: "+ex.getMessage());
                ex.printStackTrace();
            }
        }
    
    /**
     * Closes the statement that produced rs rather than rs itself; under JDBC, closing a statement
     * also closes its current result set.
     */
    public static void closeStatement(ResultSet rs ) {
        try
        {
            if (rs != null)
            {
                rs.getStatement().close();
            }
        } catch(Exception ex)
            {
                AMLog.debug("DBServersCommonUtil :: closeStatement() :: Unable to close Statement. Error Message: "+ex.getMessage());
                ex.printStackTrace();
            }
        }
    
    /**
     * For a result set from a PreparedStatement, only the result set is closed and the statement
     * stays open for its holder to close. For any other statement, the owning statement is closed
     * through closeStatement(ResultSet), which releases the result set too.
     */
    public static void closeResultSet(ResultSet rs)
    {
        try
        {
            if (rs != null)
            {
                if(rs.getStatement() instanceof PreparedStatement)
                {
                    rs.close();
                }
                else
                {
                    closeStatement(rs);
                }
            }
        }
        catch(Exception e)
        {
            AMLog.debug("DBServersCommonUtil :: closeStatement() :: Unable to close ResultSet. Error Message: "+e.getMessage());
            e.printStackTrace();
        }
    }
	
    /**
     * Component names that deleteRCAMapperEntryForRAC turns into child object types. Each entry
     * costs one health-id lookup plus one pass over every RAC monitor. The list is public and
     * mutable, so additions made elsewhere change what that cleanup covers.
     */
    public static ArrayList<String> commonComponentsListRACInstance = new ArrayList<String>();
 
    static {
	commonComponentsListRACInstance.add("TableSpace");
        commonComponentsListRACInstance.add("DataFiles");
        commonComponentsListRACInstance.add("OracleSegments");
        commonComponentsListRACInstance.add("RollBack");
        commonComponentsListRACInstance.add("OracleBlockCorruption");
	commonComponentsListRACInstance.add("OracleUsers");
	commonComponentsListRACInstance.add("OracleDiskGroups");
	commonComponentsListRACInstance.add("OracleArchiveDestDetails");
	commonComponentsListRACInstance.add("OracleDBLinks");
	commonComponentsListRACInstance.add("OracleFRAUsage");
	commonComponentsListRACInstance.add("OracleScheduledJobs");
	commonComponentsListRACInstance.add("OracleBackupJobsStats");
        commonComponentsListRACInstance.add("OraclePDB");
    }

    /**
     * Deletes AM_RCAMAPPER rows that link each Oracle instance under a RAC monitor to its
     * component row objects. A non-zero id limits the work to that RAC monitor; 0 means every
     * resource of type ORACLE-RAC. Any exception, including an unparsable health id, is logged and
     * ends the remaining work without being rethrown.
     */
    public static void deleteRCAMapperEntryForRAC(long oracleRACResID){
	ResultSet rs = null;
	try{
	    List<String> tableList = commonComponentsListRACInstance;
	    Long[] listOfRACResIds;
            if(oracleRACResID != 0L) {
                listOfRACResIds = new Long[]{oracleRACResID};
            }else {
                listOfRACResIds = DBUtil.getResourceIdForType(new String[]{"ORACLE-RAC"});
            }

	    // A null or empty id array means no deletes at all.
	    if(listOfRACResIds != null && listOfRACResIds.length >0){
		for(int k = 0; k < tableList.size(); k++){
		    String tableName = tableList.get(k);
		    // Component rows use the type ORACLE-DB-server_<name>_ROW, so TableSpace maps to
		    // ORACLE-DB-server_TableSpace_ROW, while OraclePDB is used unchanged. The health id of
		    // that type is the child attribute that the delete matches.
		    String childMOType = "OraclePDB".equals(tableName)?"OraclePDB":"ORACLE-DB-server_" + tableName+ "_ROW";
		    int tablehealthid = Integer.parseInt(AMAttributesCache.getHealthId(childMOType));
		        for(Long oracleRACMonitorResourceID : listOfRACResIds){
			    List<Long> rowresidList = new ArrayList<Long>();
			    ArrayList<String> listOfOracleMonitorResIDs = DBUtil.getChildIdsFromParentChildMapper(oracleRACMonitorResourceID.intValue());
			    // -1 marks the common container id as not yet looked up. The lookup is repeated
			    // for each instance until it returns something other than -1, and it is skipped
			    // from then on, including when it returned null.
			    Integer commonDataContainerResID = -1;
                            for(String oracleMonitorResourceIDStr : listOfOracleMonitorResIDs){
				if(commonDataContainerResID != null && commonDataContainerResID.intValue() == -1)
				{
				    commonDataContainerResID = new OracleDBConnectionUtil().checkAndUpdateCommonDataContainerResID(Integer.parseInt(oracleMonitorResourceIDStr), false, false);
				}
				long oracleMonitorResourceID = AMSecurityUtil.parseLong(oracleMonitorResourceIDStr);
				// Rows are read from the instance itself first. The common-container branch below
				// runs only when the instance has no rows and a container id was found.
				if(oracleMonitorResourceID > 0){
				    rowresidList = new ArrayList<Long>();
				    PreparedStatement psChildIds = null;
				    try
				    {
					String sql = "SELECT PC.CHILDID FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID WHERE PARENTID=? AND MO.TYPE=?";
					psChildIds = AMConnectionPool.getPreparedStatement(sql);
					psChildIds.setLong(1, oracleMonitorResourceID);
					psChildIds.setString(2, childMOType);
					rs = AMConnectionPool.executeQuery(psChildIds);
					while(rs != null && rs.next())
					{
					    rowresidList.add(rs.getLong("CHILDID"));
					}
				    } finally
				    {
					AMConnectionPool.closeResultSetandPrepStmt(rs, psChildIds);
				    }
				}
				if(rowresidList.size() == 0 && commonDataContainerResID != null && commonDataContainerResID > 0)
				{
				    PreparedStatement psCommonContainer = null;
				    try
				    {
                                        // Built the same way as childMOType, so both queries
                                        // search for the same child type, only under a different
                                        // parent.
                                        String moType = "OraclePDB".equals(tableName)?"OraclePDB":"ORACLE-DB-server_" + tableName + "_ROW";
					String sql = "SELECT PC.CHILDID FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID WHERE PARENTID=? AND MO.TYPE=?";
					psCommonContainer = AMConnectionPool.getPreparedStatement(sql);
					psCommonContainer.setInt(1, commonDataContainerResID);
					psCommonContainer.setString(2, moType);
					rs = AMConnectionPool.executeQuery(psCommonContainer);
					while(rs != null && rs.next())
					{
					    rowresidList.add(rs.getLong("CHILDID"));
					}
				    } finally
				    {
					AMConnectionPool.closeResultSetandPrepStmt(rs, psCommonContainer);
				    }
				}
				AMLog.logOracleMonitorDebug("DBServersCommonUtil :: deleteRCAMapperEntryForRAC() - Oracle RAC Instance resource IDs : "+rowresidList+", commonDataContainerResID : "+commonDataContainerResID+", oracle monitor resourceid : "+oracleMonitorResourceID);
				// One placeholder is built per row id. For three rows the clause is IN (?,?,?),
				// and the ids bind to parameters 3, 4 and 5, after the instance id at 1 and the
				// health id at 2. Nothing is deleted when no rows were found.
				if(rowresidList.size() > 0){
                                    int size = rowresidList.size();
                                    StringBuilder placeholders = new StringBuilder();
                                    for (int j = 0; j < size; j++)
                                    {
                                        placeholders.append(j == 0 ? "?" : ",?");
                                    }
                                    String rca_delete = "DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID=? AND PARENT_RESOURCEATTRIBUTEMAPPERID=2401 AND CHILD_RESOURCEATTRIBUTEMAPPERID=? AND CHILDRESOURCEID IN (" + placeholders + ")";
                                    PreparedStatement psDelete = null;
                                    try
                                    {
                                        psDelete = AMConnectionPool.getPreparedStatement(rca_delete);
                                        psDelete.setLong(1, oracleMonitorResourceID);
                                        psDelete.setInt(2, tablehealthid);
                                        for (int j = 0; j < size; j++)
                                        {
                                            psDelete.setLong(j + 3, rowresidList.get(j));
                                        }
                                        AMConnectionPool.executeUpdateStmt(psDelete);
                                    }
                                    finally
                                    {
                                        AMConnectionPool.closePreparedStatement(psDelete);
                                    }
                                }
			    }
                            AMLog.logOracleMonitorDebug("DBServersCommonUtil :: deleteRCAMapperEntryForRAC() - RCAMapper entry deleted for RAC resourceid : "+oracleRACMonitorResourceID);
		     }
		}
	      }
	}catch(Exception e){
		       AMLog.logOracleMonitorError("DBServersCommonUtil :: deleteRCAMapperEntryForRAC() - Error while updating ORACLE-RAC alert escalation option, Error message : "+ e.getMessage(),e);
		}finally {
		       AMConnectionPool.closeResultSet(rs);
		}
	    }
	
    /**
     * Checks that fullUser can reach SQL Server. It runs the executable at path with the arguments
     * from buildCommand, which make sqlcmd report the session's authentication scheme and login
     * name, and passes 120 to ProcessBuilderUtil as its limit. Standard output is kept only when
     * runProcess succeeds, while error text is logged either way. Any exception is reported to log
     * or the console and leaves the map empty.
     */
    public static HashMap testGMSAAccount(String sqlServerName, String instanceName, String fullUser, PrintWriter log, String fromStr, Path path) {
		HashMap<String, String> resultMap = new HashMap<>();
        String outputOfCommand = null;
		try {
			String sqlQuery = "SELECT a.auth_scheme,b.login_name from sys.dm_exec_connections as a "
								+ "join sys.dm_exec_sessions as b on a.session_id = b.session_id "
								+ "where a.session_id=@@SPID";
			
			// toRealPath throws IOException when the file does not exist, which sends control to
			// the catch below with an empty result.
			String psExecPath = path.toRealPath().toString();
			
			List<String> command = buildCommand(sqlServerName, fullUser, instanceName, sqlQuery);
            ProcessBuilderUtil processBuilderUtil = new ProcessBuilderUtil(psExecPath, command, null, 120);
			if(processBuilderUtil.runProcess()) {
                if(processBuilderUtil.getOutputBuff() != null){
                    outputOfCommand = processBuilderUtil.getOutputBuff().toString();
                }
                if(processBuilderUtil.getErrorMsg() != null && !processBuilderUtil.getErrorMsg().isEmpty()){
                    // Self-help-tool callers get the error in the monitor debug log; every other
                    // caller gets it on the console.
                    if("fromSelfHelpTool".equals(fromStr)){
						AMLog.logOracleMonitorDebug("[DBServersCommonUtil testGMSAAccount] sqlServerName : " + sqlServerName + ", instanceName : " + instanceName + ", user : " + fullUser + ", Error while connecting to SQL Server via gMSA account. Error Message : " + processBuilderUtil.getErrorMsg());
					}else{
						StartUtil.printStr("[DBServersCommonUtil testGMSAAccount] sqlServerName : " + sqlServerName + ", instanceName : " + instanceName + ", user : " + fullUser + ", Error while connecting to SQL Server via gMSA account. Error Message : " + processBuilderUtil.getErrorMsg());
					}
                }
            }else{
                // On a failed run, both branches write the same debug log line whatever fromStr
                // is.
                if(processBuilderUtil.getErrorMsg() != null && !processBuilderUtil.getErrorMsg().isEmpty()){
					if("fromSelfHelpTool".equals(fromStr)){
						AMLog.logOracleMonitorDebug("[DBServersCommonUtil testGMSAAccount] sqlServerName : " + sqlServerName + ", instanceName : " + instanceName + ", user : " + fullUser + ", Error while connecting to SQL Server via gMSA account. Error Message : " + processBuilderUtil.getErrorMsg());
					}else{
						AMLog.logOracleMonitorDebug("[DBServersCommonUtil testGMSAAccount] sqlServerName : " + sqlServerName + ", instanceName : " + instanceName + ", user : " + fullUser + ", Error while connecting to SQL Server via gMSA account. Error Message : " + processBuilderUtil.getErrorMsg());
					}
                }
            }
			
			// The exit code is read even when runProcess failed, and handleProcessOutput treats
			// any non-zero value as a failed connection.
			int exitCode = processBuilderUtil.getExitValue();
			resultMap = handleProcessOutput(exitCode, log, command, fromStr, outputOfCommand);
        }catch (Exception e) {
            e.printStackTrace();
            if(log!=null) {
				log.println("An error occurred: " + e.getMessage());
            }else {
                StartUtil.printStr("An error occurred: " + e.getMessage());
            }			
		}
		return resultMap;
	}
	
	/**
	 * Builds the argument list: a \\server target, the -u user and -p ~ options, then sqlcmd
	 * against the master database with the query after -Q. For server db1 and instance SQL1 the -S
	 * value is db1\SQL1; with a null or empty instance it is just db1.
	 */
	private static List<String> buildCommand(String sqlServerName, String fullUser, String instanceName, String sqlQuery) {
		List<String> command = new ArrayList<>();
		command.add("\\\\" + sqlServerName);	
        command.add("-u");
        command.add(fullUser);
        command.add("-p");
        command.add("~");
        command.add("sqlcmd");
		command.add("-S");
		if(instanceName != null && !instanceName.isEmpty()){
			command.add(sqlServerName + "\\" + instanceName);
		}else{
			command.add(sqlServerName);
		}
        command.add("-d");
        command.add("master");
        command.add("-Q");
        command.add(sqlQuery);
		return command;
	}
	
	/**
	 * Turns the exit code into a message for the user and returns it under the keys exitCode and
	 * message. For fromSelfHelpTool the text is built as HTML: breaks become <br><br>, the help
	 * link becomes an anchor, and the command and query output are HTML-encoded. Other callers get
	 * plain text with newlines.
	 */
	private static HashMap<String, String> handleProcessOutput(int exitCode, PrintWriter log,List<String> command, String fromStr, String qryResult) throws IOException, InterruptedException {
        String newlineChar = "\n"; 
        String kbLink = "https://kb.example/articles/gmsa-account-authentication-for-sql-backend-and-sql-monitors"; 
        String commandStr = String.join(" ", command);
        
        if ("fromSelfHelpTool".equals(fromStr)) {
            newlineChar = "<br><br>";
            kbLink = "<a href=\"" + kbLink + "\" target=\"_blank\" style=\"color:blue; text-decoration:underline;\">gMSA Troubleshooting</a>";
            commandStr = AMSecurityUtil.encodeHTML(String.join(" ", command));
        }

        HashMap<String, String> resultMap = new HashMap<>();
        StringBuilder outputStringBuilder = new StringBuilder();
        
        // Exit code 0 is the only success. Any other value produces the troubleshooting text,
        // which includes the executed command so it can be retried by hand.
        if (exitCode != 0) {
            outputStringBuilder.append("Connection to the SQL Server using the provided gMSA account via PowerShell has failed. ")
                               .append(newlineChar)
                               .append("Please verify the gMSA account details and ensure that the account has the necessary privileges. ")
                               .append(newlineChar)
                               .append("Additionally, test the connectivity directly from PowerShell by following the steps outlined in this KB. ")
                               .append(newlineChar)
                               .append(kbLink)
                               .append(newlineChar)
                               .append("Command executed was: ").append(commandStr)
                               .append(newlineChar)
                               .append("You can check the SQL server connectivity using the above command directly on the command prompt or on a powershell window.");
        } else {
            outputStringBuilder.append("SQL Server connectivity has been successfully verified using the gMSA account.")
                               .append(newlineChar)
                               .append("fromSelfHelpTool".equals(fromStr) ? AMSecurityUtil.encodeHTML(qryResult) : qryResult)
                               .append(newlineChar)
                               .append("Command executed was: ").append(commandStr)
                               .append(newlineChar)
                               .toString();
        }
        // Exit code and message returned to the caller
        resultMap.put("exitCode", String.valueOf(exitCode));
        resultMap.put("message", outputStringBuilder.toString());

        // Output message to the installation log, the self help tool logs or the console
        if (log != null && "fromInstallation".equals(fromStr)) {
            log.println("Exit Code: " + exitCode);
            log.println(outputStringBuilder.toString());
        } else if ("fromSelfHelpTool".equals(fromStr)) {
            AMLog.logOracleMonitorDebug("Exit Code: " + exitCode);
            AMLog.logOracleMonitorDebug(outputStringBuilder.toString());
        } else {
            StartUtil.printStr("Exit Code: " + exitCode);
            StartUtil.printStr(outputStringBuilder.toString());
        }

        return resultMap;
    }

	/**
	 * Maps a severity code to an icon tag: 5 is clear, 4 is warning and 1 is critical. Null and
	 * every other value give the unknown icon.
	 */
	public static String getSeverityImageForHealth(String severity){
		if(severity == null){
			return "<img border=\"0\" src=\"/images/icon_health_unknown.gif\" >";
		}
		if(severity.equals("5")){
			return "<img border=\"0\" src=\"/images/icon_health_clear.gif\"  >";
		}else if(severity.equals("4")){
			return "<img border=\"0\" src=\"/images/icon_health_warning.gif\" >";
		}else if(severity.equals("1")){
			return "<img border=\"0\" src=\"/images/icon_health_critical.gif\" >";
		}else{
			return "<img border=\"0\" src=\"/images/icon_health_unknown.gif\" >";
		}
	}
	
	/**
	 * Adds each id from resourceids whose managed object has type DataBase to dbResourceIds, and
	 * removes it from otherResourceIds. otherResourceIds is never added to, so it holds only the
	 * non-database ids if the caller passes it prefilled with resourceids. An exception is printed
	 * and swallowed, which can leave both lists partly updated.
	 */
	public static void splitResourceIds(List<Long> resourceids, List<Long> dbResourceIds, List<Long> otherResourceIds) {
		// One placeholder per id, with ids bound to parameters 1 to n in list order.
		String query = "select RESOURCEID from AM_ManagedObject where TYPE = 'DataBase' AND RESOURCEID "+DBQueryUtil.getInPreparedStmt(resourceids.size());
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < resourceids.size(); i++) {
				ps.setLong(i + 1, resourceids.get(i));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				long resId = rs.getLong("RESOURCEID"); 
				dbResourceIds.add(resId);
				// Removal is by value and drops only the first equal entry, so duplicates in
				// otherResourceIds leave the rest in place.
				otherResourceIds.remove(Long.valueOf(resId));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	/**
	 * Returns the resource id of the secondary managed object with this name and type, creating it
	 * and linking it under parentResourceId when none exists. Returns -1 if the lookup or creation
	 * fails before an id is read. A failure after that point still returns the id, even though
	 * later linking steps did not all run.
	 */
	public static long checkAndInsertIntoSecondaryMO(String resourceName, String type, String displayName, long parentResourceId, String monitorType) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		long moResourceId = -1;
		
		try {
			String queryToCheckMOExist = "SELECT RESOURCEID FROM AM_Secondary_ManagedObject WHERE RESOURCENAME = ? AND TYPE = ?";
			
			// On an admin server only ids below SECONDARY_MO_RESOURCEID_RANGE count as matches.
			// Rows at or above it are ignored, so a new object is created when no lower match
			// exists.
			if(EnterpriseUtil.isAdminServer()) {
				queryToCheckMOExist = "SELECT RESOURCEID FROM AM_Secondary_ManagedObject WHERE RESOURCENAME = ? AND TYPE = ? AND RESOURCEID < "+AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE;
			}
			ps = AMConnectionPool.getPreparedStatement(queryToCheckMOExist);
			ps.setString(1, resourceName);
			ps.setString(2, type);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				moResourceId = rs.getLong("RESOURCEID");
			} else {
				// Secondary MO is created and linked through reflection
				Class<?> moClass = Class.forName("com.adventnet.appmanager.server.dao.AMSecondaryManagedObject");
				Object secondaryManagedObject = moClass.getDeclaredConstructor().newInstance();
				
				moClass.getMethod("setResourceName", String.class).invoke(secondaryManagedObject, resourceName);
				moClass.getMethod("setDisplayName", String.class).invoke(secondaryManagedObject, displayName);
				moClass.getMethod("setType", String.class).invoke(secondaryManagedObject, type);
				moClass.getMethod("setDescription", String.class).invoke(secondaryManagedObject, type + " for " + monitorType + " is added");
		
				Class<?> daoClass = Class.forName("com.adventnet.appmanager.server.dao.AMSecondaryManagedObjectDao");
				// createSecondaryMO is invoked with a null target, so it has to be static; the new
				// id is then read back from the object.
				daoClass.getMethod("createSecondaryMO", moClass).invoke(null, secondaryManagedObject);
				moResourceId = (Long) moClass.getMethod("getResourceId").invoke(secondaryManagedObject);
		
				Class<?> attributesAdderClass = Class.forName("com.adventnet.appmanager.fault.AMAttributesDependencyAdder");
				Object attributesAdder = attributesAdderClass.getDeclaredConstructor().newInstance();
				// The steps run in this order: the id is obtained first, then the interdependent
				// attributes are added, then the parent-child mapping is inserted, and finally the
				// dependent attributes that take both ids are added.
				attributesAdderClass.getMethod("addInterDependentAttributesForSecondaryMO", long.class).invoke(attributesAdder, moResourceId);
		
				DBUtil.insertParentChildMapper(parentResourceId, moResourceId);
				
				attributesAdderClass.getMethod("addDependentAttributesForSecondaryMO", long.class, long.class).invoke(attributesAdder, parentResourceId, moResourceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DBServersCommonUtil :: checkAndInsertIntoSecondaryMO() - Error while checking/inserting into AM_Secondary_ManagedObject table for resourceName : " + resourceName + ", type : " + type + ", displayName : " + displayName + ", parentResourceId : " + parentResourceId + ", monitorType : " + monitorType + ". Error message : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return moResourceId;
	}
	
}
