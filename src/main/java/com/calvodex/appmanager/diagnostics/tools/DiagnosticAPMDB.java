/*
 * Runs self-monitoring checks on the product's own database: whether it accepts a connection, and
 * how full its data or transaction-log files, or the disk holding them, are. Connection settings
 * are read from the database params conf file into a static Properties object shared by every
 * instance. diagonise reloads those settings when the object is still empty, then dispatches on
 * the configured diagnostic name. Each check connects through DBSocketConnection, derives a status
 * or percentage and runs it through the shared threshold applier. It then returns DiagnosticsData
 * entries with severity 1 for critical or 5 for clear. The file-size checks use either a per-file
 * percentage or a whole-disk percentage, depending on server version and on whether the file's
 * growth limit fits on the disk.
 */
package com.calvodex.appmanager.diagnostics.tools;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.util.SelfDiagnosticUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

public class DiagnosticAPMDB extends AbstractDiagnosticTool{
    /**
     * Absolute path of the database params conf file, under the directory named by the
     * webnms.rootdir system property; loadDBParameters parses it with DBParamsParser.
     */
    private static String dbParamsFilepath=System.getProperties().getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"database_params.conf";
    /**
     * Connection settings (driverName, url, userName, passWord and optional auth flags) handed to
     * DBSocketConnection.connect. The field is static, so one load serves every instance, and an
     * empty object means no load has stored anything yet.
     */
    private static Properties dbConProp = new Properties();
    /**
     * Database name placed inside DB_ID(...) in the volume-stats query; replaced by
     * SelfDiagnosticUtil.getApmDBName() once parameters load.
     */
    private static String dbName = "amdb";
    /**
     * Initial value only; loadDBParameters replaces it with the name parsed from the conf file.
     */
    private static String dbType = "mssql";
    private static String dbDriver = null;
	private static String dbUrl=null;

    /**
     * These values are used as the dbo.sysfiles groupid in the size queries: 0 selects log files
     * and 1 the primary data filegroup.
     */
    public static final int DB_TRANSLOG = 0;
    public static final int DB_DATAFILE = 1;

    /**
     * Holds the result of the latest diagonise call and is replaced on every call.
     */
    private Vector<DiagnosticsData> diagnosticDataVector = null;
    /**
     * Rounds percentages to at most two decimals with a '.' separator, whatever the default
     * locale, so the formatted text can be parsed back by Double.parseDouble; for example 66.6666
     * becomes 66.67.
     */
    private DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    /**
     * Shared threshold applier; it takes the diagnostic name and consecutive poll count, and a
     * result of 1 is treated as critical throughout this class.
     */
    private DiagnosticThresholdApplier threshApplier = DiagnosticThresholdApplier.getInstance();


    /**
     * parameterised constructor
     * @param diagConf DiagnosticsConf object
     * @throws Exception e
     */
    public DiagnosticAPMDB(DiagnosticsConf diagConf) throws Exception{
        super(diagConf);
	    // Loading failures are only logged, which leaves dbConProp empty so that diagonise tries
	    // again on its next run.
	    loadDBParameters(this);// cache the DB connection parameters
    }

    /**
     * returns diagnostic data for db
     * @return diagnosticDataVector vector object
     * @throws Exception e
     */
    @Override
    public Vector<DiagnosticsData> diagonise() throws Exception {
        // The critical value stays a string here; each check parses it itself.
        String diagnosticName = getDiagonisticConf().getDiagonisticName();
        String thresholdType = getDiagonisticConf().getThresholdType();
        String threshold = getDiagonisticConf().getCriticalValue();
        int consecPollsCount = getDiagonisticConf().getConsecutivePollCount();
        getDiagonisticConf().getDbTypes();

        diagnosticDataVector = new Vector<>();
        // Retries the parameter load when earlier attempts left dbConProp empty, for example
        // because the conf file could not be parsed.
        if(dbConProp.isEmpty()){
	        loadDBParameters(this);
        }
            // Matches the configured name without regard to case; any other name returns the empty
            // vector created above.
            if (diagnosticName.equalsIgnoreCase("DBSTATUS")) { //No I18N
                diagnosticDataVector = checkDBConnectivity(this, diagnosticName, thresholdType, threshold, consecPollsCount);
            } else if (diagnosticName.equalsIgnoreCase("DBFILESIZE")) { //No I18N
                // Both size checks share getDBFileDetails and differ only in the sysfiles groupid
                // they pass.
                diagnosticDataVector = getDBFileDetails(this, diagnosticName, thresholdType, threshold, consecPollsCount, DB_DATAFILE);
            } else if (diagnosticName.equalsIgnoreCase("DBLOGSIZE")) { //No I18N
                diagnosticDataVector = getDBFileDetails(this, diagnosticName, thresholdType, threshold, consecPollsCount, DB_TRANSLOG);
            }

        return diagnosticDataVector;
    }

    /**
     * check db connectivity
     * @param diagnostic diagnostic
     * @param diagnosticName diagnosticName
     * @param thresholdType thresholdType
     * @param threshold threshold
     * @param consecPollsCount consecPollsCount
     * @throws Exception e
     */
    public Vector<DiagnosticsData> checkDBConnectivity(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String threshold, int consecPollsCount) throws Exception {
    	// dbStatus ends as 1 if any attempt connected and 0 otherwise, and that value is compared
    	// with the critical value using the EQ operator.
    	Vector<DiagnosticsData> diagData = new Vector<DiagnosticsData>();
        int dbStatus = 0;
        Connection con = null;
        DBSocketConnection dbCon = new DBSocketConnection();
        String errorDesc = null;
        String solution = null;
    	
        // Three attempts (i = 0, 1, 2), stopping at the first success. When dbConProp is empty no
        // attempt is made, so dbStatus stays 0, errorDesc stays null and the threshold alone
        // decides the entry, with no error report.
        for(int i=0; i<=2; i++){
        	try{
        		if(!dbConProp.isEmpty()) {
		            diagnostic.log(Level.INFO, "APM_SELF_DIAGNOSTIC : DB Connectivity test :DB Connection Attempt => " +i);// No I18N
		            // A returned connection counts as success; it only proves reachability and is
		            // closed in the finally block straight away.
		            con = dbCon.connect(dbConProp); 
		            diagnostic.log(Level.INFO, "APM_SELF_DIAGNOSTIC : DB Connectivity test :DB Connection Established Successfully");// No I18N
				    dbStatus = 1;
				    break;
        		}
			}
	        catch (SQLException ex) {
	            dbStatus = 0;
	            ex.printStackTrace();	            
	            // Keeps the driver message of the latest failure so it can be classified below.
	            errorDesc = ex.getMessage();
	            try{
	            	// Waits 30 seconds before the next attempt. This also happens after the third
	            	// failure, so a check that fails fully takes at least 90 seconds.
	            	Thread.sleep(30000);
	            }
	            catch(Exception e){
	            	e.printStackTrace();
	            }
		    }
			finally {
				try {
					// The finally block also runs on the break, so a successful connection is
					// closed before the loop is left.
					if (con != null) {
						con.close();
						diagnostic.log(Level.INFO, "APM_SELF_DIAGNOSTIC : DB Connectivity test :DB Connection Closed");// No I18N
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
        }	
        // Reports only when a failure message was captured and no attempt ever assigned a
        // connection; con is not reset after closing, so a success on a later attempt suppresses
        // the report.
        if(errorDesc != null && con == null) {
            // Upper-cased database type from DBQueryUtil, used as the message argument for the
            // credential and service texts.
            String [] dbtype={DBQueryUtil.getDBType().toUpperCase()};
            // Maps fragments of the driver message to localized text. Network or timeout wording
            // means the service is down, login or password-authentication wording means bad
            // credentials, and I/O Error means the service is not running. Anything else gets a
            // generic description and no solution.
            if(errorDesc.indexOf("Network error IOException") !=-1 || errorDesc.indexOf("Login timed out") !=-1 || errorDesc.indexOf("Connection timed out") !=-1 || errorDesc.indexOf("TCP/IP") !=-1){//db service down 
            	errorDesc = FormatUtil.getString("am.webclient.diagnostic.db.desc.mssql.down");
            	solution = FormatUtil.getString("am.webclient.diagnostic.db.solution.mssql.checkavailability");
            } else if(errorDesc.indexOf("Login failed") !=-1 || errorDesc.indexOf("password authentication failed") !=-1) {							
            	errorDesc = FormatUtil.getString("am.webclient.diagnostic.db.desc.mssql.loginfailed.error1",dbtype);
            	solution = FormatUtil.getString("am.webclient.diagnostic.db.solution.mssql.reconfigure");
            } else if(errorDesc.indexOf("I/O Error") != -1) {
				errorDesc = FormatUtil
						.getString("am.webclient.diagnostic.db.desc.mssql.service.notrunning", dbtype);
				solution = FormatUtil.getString("am.webclient.diagnostic.db.solution.mssql.service.check", dbtype);
			} else {
            	errorDesc = FormatUtil.getString("am.webclient.diagnostic.db.connection.problem");
            }
            diagnostic.log(Level.SEVERE, "APM_SELF_DIAGNOSTIC : DB Connectivity test :" +errorDesc);			            
            String subject= FormatUtil.getString("product.name")+" "+FormatUtil.getString("- Self Monitoring Alarm -"+diagnosticName);
            // The report subject combines the product name with the diagnostic name.
            SelfDiagnosticUtil.reportSelfMonitoringError(subject, FormatUtil.getString("am.webclient.diagnostic.db.msg.dbdown"), errorDesc);
        }
        // threshold must be a numeric string here. A result of 1 yields a critical entry carrying
        // errorDesc and solution; any other result yields a clear entry (severity 5) with the
        // database-up text.
        int status = threshApplier.applyThreshold(diagnosticName, dbStatus, thresholdType, Double.parseDouble(threshold), "EQ", consecPollsCount);  //No I18N
        if (status == 1) {
        	// Both outcomes use the same key: the diagnostic name followed by DB_CONNECTION.
        	diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+ "DB_CONNECTION", FormatUtil.getString("am.webclient.diagnostic.db.msg.dbdown"), errorDesc, 1, System.currentTimeMillis(), diagnostic.getDiagonisticName(), solution));  //critical
        } else {            
        	diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName()+ "DB_CONNECTION", FormatUtil.getString("am.webclient.diagnostic.db.msg.dbup"),	FormatUtil.getString("am.webclient.diagnostic.db.msg.dbup"), 5, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null)); //clear or normal
        }
        
        return diagData;
    }

    /**
     * @param diagnostic diagnostic
     * @param diagnosticName diagnosticName
     * @param thresholdType thresholdType
     * @param threshold threshold
     * @param consecPollsCount consecPollsCount
     * @param dbFileType dbFileType
     * @throws Exception e
     */
    public Vector<DiagnosticsData> getDBFileDetails(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String threshold, int consecPollsCount, int dbFileType) throws Exception {
        // Opens its own connection, reads file sizes from dbo.sysfiles for the requested groupid
        // and appends entries to diagData. Failures outside the version-11 block are only printed,
        // so the vector may come back empty.
        Vector<DiagnosticsData> diagData = new Vector<DiagnosticsData>();
    	
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        double used_size=0;
        double max_size=0;
        // -1 means no free space has been computed yet; the row-level test below checks for it.
        double free_size=-1;
        double total_bytes_disk=0;
        double available_bytes_disk=0;
        double used_bytes_disk_percent=0;
        // Used only in message text; the applier always receives the threshold string, parsed
        // again.
        double thres = 90; //default 90% used
        int status = 5;	//Initialized with 5(Normal/Clear)
        try{
            //To create DB connection
        	if(threshold != null){
        		thres = Double.parseDouble(threshold);
        	}
            DBSocketConnection dbCon = new DBSocketConnection();
            conn =  dbCon.connect(dbConProp);
            if(dbFileType == DB_TRANSLOG) {
            	diagnostic.log(Level.INFO, "APM_SELF_DIAGNOSTIC : DB Log File size :DB Connection Established Successfully");// No I18N
            } else {
            	diagnostic.log(Level.INFO, "APM_SELF_DIAGNOSTIC : DB Data File size :DB Connection Established Successfully");// No I18N
            }
            stmt = conn.createStatement();
                // Defaults to 8, so when metadata cannot be read the older query without volume
                // statistics runs.
                int DBVersion = 8;
            try {
                DBVersion = conn.getMetaData().getDatabaseMajorVersion();
                diagnostic.log(java.util.logging.Level.INFO, "APM_SELF_DIAGNOSTIC : DB Version :" + DBVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // From major version 11 the query joins sys.dm_os_volume_stats, which adds the total
            // and available bytes of the volume holding each file.
            if(DBVersion >= 11) {
                try {
                    //Getting Data File Details for MSSQL major version >= 11
                    String logQuery = "select fileproperty(f.name,'SpaceUsed') as used_size, f.maxsize as max_size, f.name as file_name, volume_mount_point, total_bytes, available_bytes from dbo.sysfiles AS f "
                            + "CROSS APPLY sys.dm_os_volume_stats(DB_ID('"+dbName+"'),f.fileid) where f.groupid = "+dbFileType; //No I18N
                    // CROSS APPLY pairs each sysfiles row of the group with the volume stats for
                    // that file of the database named by dbName. Every row is evaluated, so
                    // several log or data files produce several entries.
                    rs = stmt.executeQuery(logQuery);
                    while(rs.next()) {
                        used_size=Double.parseDouble(rs.getString("used_size"));
                        max_size=Double.parseDouble(rs.getString("max_size"));
                        total_bytes_disk=Double.parseDouble(rs.getString("total_bytes"));
                        available_bytes_disk=Double.parseDouble(rs.getString("available_bytes"));

                        // maxsize -1 marks a file with unlimited growth; its sizes then stay in
                        // pages and free_size is not computed.
                        if (max_size != -1) {
                            //Converting Pages to bytes as a Page occupies 8K
                            max_size = max_size * 8 * 1024;
                            used_size = used_size * 8 * 1024;
                            // Room left before the file reaches its own limit. Example: max 1,280
                            // pages and used 640 pages become 10,485,760 and 5,242,880 bytes, so
                            // free_size is 5,242,880.
                            free_size = max_size - used_size;
                        }

                        // The file's own limit is used only when it is bounded, smaller than the
                        // whole volume, and its remaining room fits in the volume's free space.
                        // Otherwise the disk would fill before the file limit, so the volume's
                        // used percentage is checked instead.
                        if (max_size != -1 && !(max_size >= total_bytes_disk) && !(free_size != -1 && free_size > available_bytes_disk)) {
                            logDiagnosticDataforDBFile(diagnostic, diagnosticName, thresholdType, threshold, consecPollsCount, dbFileType, used_size, max_size, diagData, thres);
                        } else {
                            // Volume used percentage; example: total 100 GB with 20 GB available
                            // gives (80 / 100) * 100 = 80.0.
                            used_bytes_disk_percent = ((total_bytes_disk - available_bytes_disk) / total_bytes_disk) * 100  ;

                            used_bytes_disk_percent = Double.parseDouble(twoDForm.format(used_bytes_disk_percent));
                            // Disk results use the _DB_SIZE key for both file types, and a breach
                            // carries the transaction-log guidance link as its solution.
                            status = threshApplier.applyThreshold(diagnosticName, used_bytes_disk_percent, thresholdType, Double.parseDouble(threshold), consecPollsCount);

                            if (status == 1) {
                                String solution = "<a href='https://learn.microsoft.com/en-us/sql/relational-databases/logs/manage-the-size-of-the-transaction-log-file' target='_blank'> Manage the size of the transaction log file </a>"; //No I18N
                                diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName() + "_DB_SIZE", FormatUtil.getString("am.webclient.diagnostic.db.disksize.breach"), FormatUtil.getString("am.webclient.diagnostic.db.disksize.exceed", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 1, System.currentTimeMillis(), diagnostic.getDiagonisticName(), solution));
                                diagnostic.log(java.util.logging.Level.SEVERE, "APM_SELF_DIAGNOSTIC : DB Installation Disk's Used percentage==> " + used_bytes_disk_percent + "  |disk total size==>" + total_bytes_disk + " |disk available size==>" + available_bytes_disk + " |Threshold==>" + threshold);
                            } else {
                                diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName() + "_DB_SIZE", FormatUtil.getString("am.webclient.diagnostic.db.disksize.normal"), FormatUtil.getString("am.webclient.diagnostic.db.disksize.less", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 5, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                                diagnostic.log(java.util.logging.Level.SEVERE, "APM_SELF_DIAGNOSTIC : DB Installation Disk's Used percentage==> "+ used_bytes_disk_percent + "  |disk total size==>" + total_bytes_disk + " |disk available size==>" + available_bytes_disk + " |Threshold==>" + threshold);   //No I18N
                            }
                        }
                    }
                } catch (Exception e) {
                    // When the login lacks the server-state permission that the volume-stats view
                    // needs, a sysfiles-only query through the connection pool is used instead.
                    // Other failures are printed and add no entry for this check.
                    if(e.getMessage().indexOf("VIEW SERVER STATE permission was denied") != -1 || e.getMessage().indexOf("VIEW SERVER PERFORMANCE STATE permission was denied") != -1) {  //No I18N
                        diagnostic.log(java.util.logging.Level.INFO, "APM_SELF_DIAGNOSTIC : Exception ::" + e.getMessage());  //No I18N
                        getDBFileDetailsOnException(diagnostic, diagnosticName, thresholdType, threshold, consecPollsCount, dbFileType, diagData, thres);
                    } else {
                        e.printStackTrace();
                    }
                }
            } else {
                //Getting Data File Details for MSSQL major version < 11
                String logQuery = "select size, maxsize from dbo.sysfiles where groupid =" + dbFileType;  //No I18N
                // Older servers: only the first row of the group is read, and size and maxsize are
                // both in pages, so their ratio needs no byte conversion. Example: size 900 and
                // maxsize 1,000 give 90.0%.
                rs = stmt.executeQuery(logQuery);
                if (rs.next()) {
                    used_size = Double.parseDouble(rs.getString("size"));  //No I18N
                    max_size = Double.parseDouble(rs.getString("maxsize"));  //No I18N
                    // With maxsize -1 there is no ceiling to compare against, so only an info line
                    // is logged and no entry is added.
                    if (max_size != -1) {
                        used_bytes_disk_percent = (used_size / max_size) * 100;
                        used_bytes_disk_percent = Double.parseDouble(twoDForm.format(used_bytes_disk_percent));
                        status = threshApplier.applyThreshold(diagnosticName, used_bytes_disk_percent, thresholdType, Double.parseDouble(threshold), consecPollsCount);
                        if (status == 1) {
                            // A log breach carries the guidance link as its solution; a data-file
                            // breach carries none.
                            if (dbFileType == DB_TRANSLOG) {
                                String solution = "<a href='https://learn.microsoft.com/en-us/sql/relational-databases/logs/manage-the-size-of-the-transaction-log-file' target='_blank'> Manage the size of the transaction log file </a>"; //No I18N
                                diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName() + "_DB_LOGSIZE", FormatUtil.getString("am.webclient.diagnostic.db.logsize.breach"), FormatUtil.getString("am.webclient.diagnostic.db.logsize.exceed", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 1, System.currentTimeMillis(), diagnostic.getDiagonisticName(), solution));
                                diagnostic.log(java.util.logging.Level.SEVERE, "APM_SELF_DIAGNOSTIC : DB Log File Used Size :" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);

                            } else {
                                diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName() + "_DB_FILESIZE", FormatUtil.getString("am.webclient.diagnostic.db.filesize.breach"), FormatUtil.getString("am.webclient.diagnostic.db.filesize.exceed", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 1, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                                diagnostic.log(java.util.logging.Level.SEVERE, "APM_SELF_DIAGNOSTIC : DB Data File Used Size :" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);

                            }
                        } else {
                            if (dbFileType == DB_TRANSLOG) {
                                diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName() + "_DB_LOGSIZE", FormatUtil.getString("am.webclient.diagnostic.db.logsize.normal"), FormatUtil.getString("am.webclient.diagnostic.db.logsize.less", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 5, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                                diagnostic.log(java.util.logging.Level.INFO, "APM_SELF_DIAGNOSTIC : DB Log File Used Size :" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);

                            } else {
                                diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName() + "_DB_FILESIZE", FormatUtil.getString("am.webclient.diagnostic.db.filesize.normal"), FormatUtil.getString("am.webclient.diagnostic.db.filesize.less", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 5, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                                diagnostic.log(java.util.logging.Level.INFO, "APM_SELF_DIAGNOSTIC : DB Data File Used Size :" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);

                            }
                        }
                    } else {
                        diagnostic.log(java.util.logging.Level.INFO, "APM_SELF_DIAGNOSTIC : DB Data File Maximum size is infinite. so no alert generation");
                    }

                }
            }

        }
        catch(Exception ex){
			ex.printStackTrace();
		}
        finally{
			try{
				// The closed message is logged only when a result set was obtained.
				if(rs != null){
					rs.close();
					if(dbFileType == DB_TRANSLOG) {
						diagnostic.log(Level.INFO, "APM_SELF_DIAGNOSTIC : DB Log File size :DB Connection Closed"); //No I18N
					} else {
						diagnostic.log(Level.INFO, "APM_SELF_DIAGNOSTIC : DB Data File size :DB Connection Closed"); //No I18N
					}
				}
		    	// Statement and connection are closed on every path, including after a failed
		    	// query.
		    	if(stmt != null){
		    	    stmt.close();
		    	}
		    	if(conn !=null){
		    		conn.close();
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
        return diagData;
    }
    /**
     * Used when volume stats are denied. Reads only the first sysfiles row of the group, converts
     * pages to bytes and passes the sizes to logDiagnosticDataforDBFile, which appends to the
     * caller's diagData. No disk comparison is made here.
     */
    public void getDBFileDetailsOnException(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String threshold, int consecPollsCount, int dbFileType,Vector<DiagnosticsData> diagData,double thres) {
        ResultSet rs = null;
        double used_size = 0;
        double max_size = 0;
        String logQuery1 = "select fileproperty(f.name,'SpaceUsed') as used_size, f.maxsize as max_size, f.name as file_name from dbo.sysfiles AS f "
                + "where f.groupid = " + dbFileType;  //No I18N

        try {
        	// Goes through AMConnectionPool instead of the check's own DBSocketConnection; the
        	// finally block hands the result set back through closeResultSet.
        	rs = AMConnectionPool.executeQueryStmt(logQuery1);
            if (rs.next()) {
                used_size = Double.parseDouble(rs.getString("used_size"));
                max_size = Double.parseDouble(rs.getString("max_size"));
                // Both sizes get the same 8 KB factor, so the later percentage equals the ratio in
                // pages.
                if (max_size != -1) {
                    //Converting Pages to bytes as a Page occupies 8K
                    max_size = max_size * 8 * 1024;
                    used_size = used_size * 8 * 1024;
                }
                // An unlimited file (-1) is only logged, with no entry added.
                if (max_size != -1) {
                    logDiagnosticDataforDBFile(diagnostic, diagnosticName, thresholdType, threshold, consecPollsCount, dbFileType, used_size, max_size, diagData, thres);
                } else {
                    diagnostic.log(java.util.logging.Level.INFO, "APM_SELF_DIAGNOSTIC : DB Data File Maximum size is infinite. so no alert generation");
                }
            }

        } catch (Exception e) {
            // Errors are printed only, leaving diagData unchanged.
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Turns used and maximum sizes into a two-decimal percentage, runs it through the threshold
     * applier and appends one entry. The key suffix is _DB_LOGSIZE or _DB_FILESIZE by file type,
     * and severity is 1 on breach or 5 otherwise. The units only need to match, since only the
     * ratio is used. Example: 7,864,320 of 10,485,760 bytes gives 75.0.
     */
    public void logDiagnosticDataforDBFile(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String threshold, int consecPollsCount, int dbFileType, double used_size, double max_size, Vector<DiagnosticsData> diagData, double thres) {
        int status = 5;
        double used_bytes_disk_percent = 0;
        try {
            used_bytes_disk_percent = (used_size / max_size) * 100;

            used_bytes_disk_percent = Double.parseDouble(twoDForm.format(used_bytes_disk_percent));

            // The threshold string is parsed again here, while thres only fills the message text;
            // a parse or formatting failure is caught below, so nothing is appended.
            status = threshApplier.applyThreshold(diagnosticName, used_bytes_disk_percent, thresholdType, Double.parseDouble(threshold), consecPollsCount);
            if (status == 1) {
                // Only a log-file breach carries the transaction-log guidance link.
                if (dbFileType == DB_TRANSLOG) {
                    String solution = "<a href='https://learn.microsoft.com/en-us/sql/relational-databases/logs/manage-the-size-of-the-transaction-log-file' target='_blank'> Manage the size of the transaction log file </a>"; //No I18N
                    diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName() + "_DB_LOGSIZE", FormatUtil.getString("am.webclient.diagnostic.db.logsize.breach"), FormatUtil.getString("am.webclient.diagnostic.db.logsize.exceed", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 1, System.currentTimeMillis(), diagnostic.getDiagonisticName(), solution));
                    diagnostic.log(java.util.logging.Level.SEVERE, "APM_SELF_DIAGNOSTIC : DB Log File Used percentage==>" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);
                } else {
                    diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName() + "_DB_FILESIZE", FormatUtil.getString("am.webclient.diagnostic.db.filesize.breach"), FormatUtil.getString("am.webclient.diagnostic.db.filesize.exceed", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 1, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                    diagnostic.log(java.util.logging.Level.SEVERE, "APM_SELF_DIAGNOSTIC : DB Data File Used percentage==>" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);

                }
            } else {
                if (dbFileType == DB_TRANSLOG) {
                    diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName() + "_DB_LOGSIZE", FormatUtil.getString("am.webclient.diagnostic.db.logsize.normal"), FormatUtil.getString("am.webclient.diagnostic.db.logsize.less", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 5, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                    diagnostic.log(java.util.logging.Level.INFO, "APM_SELF_DIAGNOSTIC : DB Log File Used percentage==>" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);

                } else {
                    diagData.add(SelfDiagnosticUtil.constructDiagData(diagnostic.getDiagonisticName() + "_DB_FILESIZE", FormatUtil.getString("am.webclient.diagnostic.db.filesize.normal"), FormatUtil.getString("am.webclient.diagnostic.db.filesize.less", new String[]{String.valueOf(thres), String.valueOf(used_bytes_disk_percent)}), 5, System.currentTimeMillis(), diagnostic.getDiagonisticName(), null));
                    diagnostic.log(java.util.logging.Level.INFO, "APM_SELF_DIAGNOSTIC : DB Data File Used percentage==>" + used_bytes_disk_percent + " |used size==>" + used_size + " |max size==>" + max_size + " |Threshold==>" + threshold);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void main(String[] args) {
    }
    /**
     * Load the database parameters from the database params conf file
     */
	private static void loadDBParameters(AbstractDiagnosticTool diagnostic) throws Exception {
		// Parses the conf file and fills the static dbConProp plus dbType, dbDriver and dbName.
		// Both URL branches set the same driver, URL, user and password keys and differ only in
		// the authentication flags they add. Exceptions are logged and printed, not rethrown.
		try {
			DBSocketConnection dbCon = new DBSocketConnection();
			File DBParamsFile =new File(dbParamsFilepath);
			DBParamsParser dbparams = DBParamsParser.getInstance(DBParamsFile);
			String url = dbparams.getURL();
			// SQL Server URLs take their auth options from authenticationScheme; other URLs from
			// useKerberos, domain and useJtdsSSO.
			if(url.indexOf("jdbc:sqlserver://")!=-1){
				dbType = dbparams.getDatabaseName();
				dbDriver = dbparams.getDriverName();
				dbName = SelfDiagnosticUtil.getApmDBName();
				dbConProp.setProperty("driverName", dbparams.getDriverName());
				dbConProp.setProperty("url", url);
				dbConProp.setProperty("userName", dbparams.getUserName());
				// A stored password of NULL, in any letter case, becomes an empty password.
				if(dbparams.getPassword().equalsIgnoreCase("NULL")) {
					dbConProp.put("passWord", "");
				} else {
					dbConProp.put("passWord", dbparams.getPassword());
				}
				if(url.indexOf("authenticationScheme=JavaKerberos")!=-1) {
					dbConProp.setProperty("kerberos", "true");
				}
				if(url.indexOf("authenticationScheme=NativeAuthentication")!=-1) {
					// Replaces the shared static dbConProp reference with the object returned by
					// configureGMSAParametersForMSSQL.
					dbConProp = new DBSocketConnection().configureGMSAParametersForMSSQL(dbConProp);
				}
			} else {//For Other Databases
				dbType = dbparams.getDatabaseName();
				dbDriver = dbparams.getDriverName();
            	dbName = SelfDiagnosticUtil.getApmDBName();
            	dbConProp.setProperty("driverName", dbparams.getDriverName());
            	dbConProp.setProperty("url", url);
            	dbConProp.setProperty("userName", dbparams.getUserName());
				if(dbparams.getPassword().equalsIgnoreCase("NULL")) {
					dbConProp.put("passWord", "");
				} else {
					dbConProp.put("passWord", dbparams.getPassword());
				}
				// Kerberos takes precedence: the NTLMv2 flag is set only when useKerberos=true is
				// absent and domain= is present.
				if (url.indexOf("useKerberos=true") != -1) {
					dbConProp.setProperty("kerberos", "true");
				} else if (url.indexOf("domain=") != -1) {
	                dbConProp.setProperty("useNTLMv2", "true");
				}
				if ((url.indexOf("useJtdsSSO") != -1)) //No I18N
				{
					dbConProp.setProperty("useJtdsSSO", "true");
					// As in the SQL Server branch, the shared reference is replaced by the
					// returned Properties.
					dbConProp = new DBSocketConnection().configureGMSAParametersForMSSQL(dbConProp);
				}            
			}
        } catch (Exception ex) {
            diagnostic.log(java.util.logging.Level.SEVERE, "Exception while loading Database parameter from  {0} file ", dbParamsFilepath);
            ex.printStackTrace();
        }
	}
}

// end of DiagnosticAPMDB
