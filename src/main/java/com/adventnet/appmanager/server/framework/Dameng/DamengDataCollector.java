/*
 * Collects monitoring data from a Dameng database over one JDBC connection and returns it as a
 * single text payload. The payload mixes key=value lines with tables framed by "<--table X
 * starts-->" and "<--table X ends-->" markers. callMain first runs CheckAuthentication, which
 * opens the connection and stores it in a field. It then calls the section readers in a fixed
 * order; each appends to the shared damengData buffer and closes its own statement and result set.
 * Fields carry state between sections: version flags steer later queries, counts and page-size
 * totals feed the scalar section, and privilegeStatus gathers refused sections.
 */
package com.adventnet.appmanager.server.framework.Dameng;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.calvodex.appmanager.dameng.DamengDBConnectionUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves both data collection through callMain and discovery through discover; both reach the
 * database only through CheckAuthentication.
 */
public class DamengDataCollector implements CustomDCInf, DiscoveryInterface {

	/**
	 * Parsed from the "resourceid" property in CheckAuthentication, defaulting to 0; only a
	 * positive value lets the returned connection be kept in the connection field.
	 */
	private long resourceId;
	/**
	 * Connection time reported by the connection helper under "connectionTime", emitted as
	 * script_responsetime.
	 */
	private long responseTime;
	private String hostName = null;
	/**
	 * Emitted as script_message: the authentication error text on failure, otherwise a localized
	 * running message.
	 */
	private String availmess = null;
	/**
	 * Assigned only in CheckAuthentication and used by every query method; callMain closes it in
	 * its finally block, so all sections must run before that point.
	 */
	private Connection connection = null;
	/**
	 * Every section appends here and nothing clears it, so each callMain on the same instance
	 * appends after whatever earlier calls wrote.
	 */
	private StringBuilder damengData = new StringBuilder();
	/**
	 * Starts at 1 and is replaced by the "availability" value the connection helper returns.
	 */
	private int availability = Integer.parseInt("1");
	Properties dbprops = new Properties();
	long resourceid = -1;
	/**
	 * These four counts stay "N.D" unless the transaction and session queries complete, and
	 * getScalarAttributeDetails emits whatever they hold at that moment.
	 */
	String totalActiveTransactionCount = "N.D";
	String totalNotStartedTransactionCount = "N.D";
	String totalActiveSessionCount = "N.D";
	String totalIdleSessionCount = "N.D";
	
	/**
	 * Comma-separated labels of sections refused with a "No select privilege" error or skipped on
	 * an old server; callMain resets it to empty and writes "DataViewer" when nothing was added.
	 */
	String privilegeStatus = "";
	/**
	 * Set by setVersionDetails from the "V<digits>" token of the server banner. Together with the
	 * year flag it selects the REAL_FREE_SIZE data-file queries, and on its own it gates the
	 * replication and lag sections.
	 */
	boolean isVersionAbove7 = false;
	boolean isVersionAbove8 = false;
	/**
	 * Set from a four-digit build year in a version row; only isVersionYearAbove2021 is read by
	 * the queries in this class.
	 */
	boolean isVersionYearAbove2021 = false;
	boolean isVersionYearAbove2022 = false;
	/**
	 * Sum and count of per-row page sizes from getDataFileDetails; setDatabaseDetails scales the
	 * database size by their ratio, so the data-file section must run first.
	 */
	int totalPageSize = 0;
	int pageSizeCount = 0;
		
	/**
	 * callMain start here
	 * @param props
	 * @return String
	 */
	@Override
	public String callMain(Properties props) {
		// Used only for the elapsed-time debug line at the end.
		Instant startTime = Instant.now();
		//Check Authentication and get the connection.
		Properties authProps = CheckAuthentication(props);
		// On failure no query runs. The method returns availability, message, error code and
		// script_health=1 lines only; no table blocks and no privilegeStatus line are written.
		if (authProps.getProperty("authentication") != null && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
			availmess = authProps.getProperty("error");
			damengData.append("script_availability=").append(availability).append("\n");
			damengData.append("script_message=").append(availmess).append("\n");
			damengData.append("script_code=error").append("\n");
			damengData.append("custom_dc_error_message=").append(availmess).append("\n");
			damengData.append("custom_dc_error_code=error").append("\n");
			damengData.append("script_health=" + (1)).append("\n");
			damengData.append("script_health_message=" + availmess).append("\n");
			return damengData.toString();
		} else {
			availmess = FormatUtil.getString("am.webclient.OpenShift.running");
		}
		// Cleared so labels from an earlier call on the same instance do not carry into this
		// payload.
		privilegeStatus = "";
		try {
			// Order matters. Version flags are needed by data files, replication and lag.
			// Transaction and session counts and the data-file page-size totals must exist before
			// the scalar attributes are written. Each section catches its own query errors, so one
			// failing section does not stop the rest. An exception that escapes, such as a missing
			// or non-numeric "pollintervalinmin" property parsed for the log section, jumps to the
			// catch below and skips every later section.
			setVersionDetails();
			
			//Transactions
			getTransactionDetails();
			
			//Sessions
			getSessionDetails();
			
			//TableSpace
			getTableSpaceDetails();
			
			//DataFiles
			getDataFileDetails();
			
			//Threads
			getThreadDetails();
			
			//BufferPools
			getBufferPoolDetails();
			
			//Instance
			getInstanceDetails();
			
			//Scalar Attributes
			getScalarAttributeDetails();
			
			//Logs
			getLogDetails(Integer.parseInt(props.getProperty("pollintervalinmin")));
			
			//Replication
			getReplicationDetails();
			
			//Lag Details
			getLagDetails();
		} catch (Exception ex) {
			// Reached only by exceptions the sections do not catch themselves; whatever they
			// already appended stays in the output.
			AMLog.debug("DamengDataCollector :: callMain() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception occured during the DataCollection. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			// Runs on both paths, so the connection is released even when a section throws.
			DBServersCommonUtil.closeConnection(this.connection);
		}
		
		// Empty means no section was refused or skipped, which is reported as the "DataViewer"
		// level.
		if("".equals(privilegeStatus)) {
			privilegeStatus = "DataViewer";
		}
		damengData.append("privilegeStatus").append("=").append(privilegeStatus).append("\n");
		// responseTime is the connection time from CheckAuthentication, not the total collection
		// time; the total is only written to the debug log.
		damengData.append("script_responsetime=").append(responseTime).append("\n");
		damengData.append("script_availability=").append(availability).append("\n");
		damengData.append("script_message=").append(availmess).append("\n");
		Instant endTime = Instant.now();
		Duration timeElapsed = Duration.between(startTime, endTime);
		AMLog.debug("DamengDataCollector :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: DataCollection Completed :: "+timeElapsed.toMillis() + "ms");
		return damengData.toString();
	} 
	
	/**
	 * get the version details and set version details in variables
	 */
	private void setVersionDetails() {
		ResultSet rs = null;
		Statement stmt = null;
		try {
			String versionQuery = "SELECT * FROM V$VERSION";
			stmt = this.connection.createStatement();			
			rs = stmt.executeQuery(versionQuery);
			while (rs.next()) {
				// Defaults to "0", so a banner without a V<digits> token counts as version 0 and
				// clears isVersionAbove7.
				String versionValue = "0";
				String columnValue = rs.getString(1);
				if (columnValue.contains("DM Database Server")) {
					Pattern pattern = Pattern.compile("V\\d+");
			        Matcher matcher = pattern.matcher(columnValue);

			        if (matcher.find()) {
			        	versionValue = matcher.group();
			        	// Drops the leading "V", so "V8" becomes "8" before the integer
			        	// comparisons.
			        	versionValue = versionValue.substring(1, versionValue.length());
			        }
			        if(Integer.parseInt(versionValue) > 7) {
			        	isVersionAbove7 = true;
			        	if(Integer.parseInt(versionValue) > 8) {
			        		isVersionAbove8 = true;
			        	}
			        } else {
			        	isVersionAbove7 = false;
			        }
				} else if (columnValue.contains("DB Version")) {
					AMLog.info("DamengDataCollector :: setVersionDetails() - DB version : " + columnValue);
				} else {
					// The year is the first four characters of the second dash-separated piece.
					// For example, "abc-20230412-x" gives 2023, which sets both year flags. A row
					// with no dash throws, and the catch below ends the loop with the flags set so
					// far.
					String[] versionArr = columnValue.split("-");
					int versionYear = Integer.parseInt(versionArr[1].substring(0, 4));
					if(versionYear > 2021) {
						isVersionYearAbove2021 = true;
						isVersionYearAbove2022 = versionYear > 2022;
					}  else {
						isVersionYearAbove2021 = false;
			        }
				}
			}
		} catch (Exception e) {
			// Errors are only printed. The flags keep their prior values, false on a fresh
			// instance, which selects the older data-file queries and skips replication and lag.
			e.printStackTrace();
		} finally {
			DBServersCommonUtil.closeResultSet(rs);
			DBServersCommonUtil.closeStatement(stmt);
		}
	}

	/**
	 * used to get the db connection and set in variables
	 * @param props
	 * @return Properties
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		// Returned to callMain and discover; it holds "authentication" and "error", plus
		// "Connection" for QueryMonitor callers.
		Properties authresult = new Properties(); // Properties used for main class and query monitor
		String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
		// These defaults survive only if the connection helper throws before returning, so the
		// caller sees "failed" with the default localized error text.
		String authentication = "failed";
		try {
			this.resourceId = Long.parseLong(props.getProperty("resourceid", "0"));
			hostName = props.getProperty("HostName");
			// The helper's result carries the message, authentication outcome, availability,
			// connection time and the Connection object itself, each copied out below.
			Properties conProps = new DamengDBConnectionUtil().getDamengDBConnection(props);
			availmess = conProps.getProperty("authMsg");
			authentication = conProps.getProperty("authentication");
			availability = Integer.parseInt(conProps.getProperty("availability"));
			responseTime =  Long.parseLong(conProps.getProperty("connectionTime","0"));
			// The connection is kept only for a positive resource id. Otherwise the field stays
			// null and each section's createStatement fails inside that section's own catch.
			if(this.resourceId > 0 && conProps.get("Connection") != null) {
				this.connection = (Connection) conProps.get("Connection");
			}
			// QueryMonitor callers get the connection object back so they can run their own
			// statements on it.
			if ("QueryMonitor".equals(props.getProperty("Call"))) { 
				authresult.put("Connection", conProps.get("Connection"));
			}
		} catch (Exception e) {
			AMLog.debug("DamengDataCollector :: CheckAuthentication() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in checkAuthentication. Error Message ::  " + e.getMessage());
			e.printStackTrace();
		}
		// Written after the try, so the outcome and message reach the caller even when the helper
		// call threw.
		authresult.setProperty("authentication", authentication);
		authresult.setProperty("error", availmess);
		return authresult;
	}
	
	/**
	 * fetch the transaction details
	 */
	private void getTransactionDetails() {
		ResultSet rs = null;
		Statement stmt = null;
		// Each table block opens with a start marker and a header line. Columns are separated by
		// "\t|", the same separator every row uses, and each row ends with "\n".
		damengData.append("<--table TransactionDetails starts-->").append("\n");
		damengData.append("TransactionID\t|Isolation\t|SessionId\t|InsertQueryCount\t|DeleteQueryCount\t|UpdateQueryCount\t|InsertUpdateQueryCount\t|UndoRecordNumber\t|WaitingState\t|ROLLBACK_FLAG\t|TransactionStatus\t|ReadOnly\t|TransactionUser").append("\n");
		try {
			String transactionDetailsQuery = "SELECT unique(ID),STATUS,ISOLATION,READ_ONLY,V$TRX.SESS_ID,INS_CNT,DEL_CNT,UPD_CNT,UPD_INS_CNT,UREC_SEQNO,WAITING,ROLLBACK_FLAG,USER_NAME " 
					+ "FROM V$TRX INNER JOIN V$SESSION_HISTORY ON V$SESSION_HISTORY.SESS_ID = V$TRX.SESS_ID ";
			stmt = this.connection.createStatement();			
			rs = stmt.executeQuery(transactionDetailsQuery);
			// Each row gets a fresh builder that is appended in the finally block, so a row that
			// throws partway still contributes the cells built before the failure.
			StringBuilder transactionDetails = null;
			int activeTransactionCount = 0;
			int notStartedTransactionCount = 0;
			while (rs.next()) {
				try {
					transactionDetails = new StringBuilder();
					// Only ACTIVE and NOT START are counted; other statuses appear in the table
					// alone.
					String transactionStatus = nullCheckValidation(rs.getString("STATUS"),false);
					if("ACTIVE".equals(transactionStatus)) {
						activeTransactionCount += 1;
					} else if("NOT START".equals(transactionStatus)) {
						notStartedTransactionCount += 1;
					}
					String readOnly = nullCheckValidation(rs.getString("READ_ONLY"),false);
					// Only N, No, Not or false, in any case, map to "No"; anything else, including
					// "N.D" for a null column, becomes "Yes".
					readOnly = ("N".equalsIgnoreCase(readOnly) || "No".equalsIgnoreCase(readOnly) || "Not".equalsIgnoreCase(readOnly) || "false".equalsIgnoreCase(readOnly)) ? "No" : "Yes";
					transactionDetails.append(nullCheckValidation(rs.getString("ID"),true)).append("\t|");
					transactionDetails.append(nullCheckValidation(rs.getString("ISOLATION"),true)).append("\t|");
					transactionDetails.append(nullCheckValidation(rs.getString("SESS_ID"),true)).append("\t|");
					transactionDetails.append(nullCheckValidation(rs.getString("INS_CNT"),true)).append("\t|");
					transactionDetails.append(nullCheckValidation(rs.getString("DEL_CNT"),true)).append("\t|");
					transactionDetails.append(nullCheckValidation(rs.getString("UPD_CNT"),true)).append("\t|");
					transactionDetails.append(nullCheckValidation(rs.getString("UPD_INS_CNT"),true)).append("\t|");
					transactionDetails.append(nullCheckValidation(rs.getString("UREC_SEQNO"),true)).append("\t|");
					transactionDetails.append(nullCheckValidation(rs.getString("WAITING"),true)).append("\t|");
					transactionDetails.append(nullCheckValidation(rs.getString("ROLLBACK_FLAG"),true)).append("\t|");
					transactionDetails.append(transactionStatus).append("\t|");
					transactionDetails.append(readOnly).append("\t|");
					transactionDetails.append(nullCheckValidation(rs.getString("USER_NAME"),false)).append("\n");
				} catch (Exception e) {
					AMLog.debug("DamengDataCollector :: getTransactionDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Thread Details. Error Message :: " + e.getMessage());
					e.printStackTrace();
				} finally {
					if (transactionDetails != null) {
						damengData.append(transactionDetails);
					}
				}
			}
			// The counts are published only after the whole result set is read, so a failed query
			// leaves them at their earlier value.
			totalActiveTransactionCount = String.valueOf(activeTransactionCount);
			totalNotStartedTransactionCount = String.valueOf(notStartedTransactionCount);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DamengDataCollector :: getTransactionDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Desktop Group Details. Error Message :: " + e.getMessage());
			// Recorded as "Transaction"; this section runs first, so it assigns the label rather
			// than appending it.
			if(e.getMessage().contains("No select privilege")) {
				privilegeStatus = "Transaction";
			}
			// Returning here skips the ends marker, so the block stays open in the output; the
			// finally block still closes the statement and result set.
			return;
		} finally {
			DBServersCommonUtil.closeResultSet(rs);
			DBServersCommonUtil.closeStatement(stmt);
		}
		// Reached only when the query and the row loop both finished.
		damengData.append("<--table TransactionDetails ends-->").append("\n");
	}

	/**
	 * get the data file details
	 */
	private void getDataFileDetails() {
		ResultSet rs = null;
		Statement stmt = null;
		// Reset so the page-size average reflects only this call's rows.
		totalPageSize = 0;
		pageSizeCount = 0;
		String dataFileDetailsQuery = "";
		damengData.append("<--table DataFileDetails starts-->").append("\n");
		damengData.append("FileName\t|totalSize\t|FreeSize\t|usedSize\t|UsedPercentage\t|FreePercentage\t|pageSize\t|AutoExtend\t|NextSize\t|maxSize\t|ClientPath\t|MirrorPath").append("\n");
		try {
			stmt = this.connection.createStatement();
			// With autoextension enabled, a file with AUTO_EXTEND '1' and a positive MAX_SIZE
			// reports MAX_SIZE as its total and counts the growth room as free. For example,
			// TOTAL_SIZE 100, FREE_SIZE 20 and MAX_SIZE 500 give total 500, free 420, used 80 and
			// 16 percent used.
			if (DBUtil.getServerConfigValueasBoolean("am.damengdb.tablespace.autoextension.enable")) {
				dataFileDetailsQuery = "SELECT PATH, "
						+ "CASE WHEN (AUTO_EXTEND = '1') AND MAX_SIZE > 0 THEN MAX_SIZE ELSE TOTAL_SIZE END AS TOTAL_SIZE, "
						+ "CASE WHEN (AUTO_EXTEND = '1') AND MAX_SIZE > 0 THEN (MAX_SIZE - (TOTAL_SIZE - FREE_SIZE)) ELSE FREE_SIZE END AS FREE_SIZE, "
						+ "(TOTAL_SIZE - FREE_SIZE) AS USED_SIZE, "
						+ "CASE WHEN (AUTO_EXTEND = '1') AND MAX_SIZE > 0 THEN ROUND(((TOTAL_SIZE - FREE_SIZE) * 100.0 / MAX_SIZE), 2) ELSE ROUND(((TOTAL_SIZE - FREE_SIZE) * 100.0 / TOTAL_SIZE), 2) END AS PER_USED, "
						+ "SF_GET_PAGE_SIZE() AS PAGE_SIZE, "
						+ "AUTO_EXTEND, "
						+ "NEXT_SIZE, "
						+ "MAX_SIZE, "
						+ "CLIENT_PATH, "
						+ "MIRROR_PATH "
						+ "FROM SYS.V$DATAFILE WHERE TRUE ORDER BY PATH";
				
				// Servers above major version 7 with a build year above 2021 use REAL_FREE_SIZE in
				// place of FREE_SIZE for the free, used and percentage figures.
				if(isVersionAbove7 && isVersionYearAbove2021) {
					dataFileDetailsQuery = "SELECT PATH, "
							+ "CASE WHEN (AUTO_EXTEND = '1') AND MAX_SIZE > 0 THEN MAX_SIZE ELSE TOTAL_SIZE END AS TOTAL_SIZE, "
							+ "CASE WHEN (AUTO_EXTEND = '1') AND MAX_SIZE > 0 THEN (MAX_SIZE - (TOTAL_SIZE - REAL_FREE_SIZE)) ELSE REAL_FREE_SIZE END AS FREE_SIZE, "
							+ "(TOTAL_SIZE - REAL_FREE_SIZE) AS USED_SIZE, "
							+ "CASE WHEN (AUTO_EXTEND = '1') AND MAX_SIZE > 0 THEN ROUND(((TOTAL_SIZE - REAL_FREE_SIZE) * 100.0 / MAX_SIZE), 2) ELSE ROUND(((TOTAL_SIZE - REAL_FREE_SIZE) * 100.0 / TOTAL_SIZE), 2) END AS PER_USED, "
							+ "SF_GET_PAGE_SIZE() AS PAGE_SIZE, "
							+ "AUTO_EXTEND, "
							+ "NEXT_SIZE, "
							+ "MAX_SIZE, "
							+ "CLIENT_PATH, "
							+ "MIRROR_PATH "
							+ "FROM SYS.V$DATAFILE WHERE TRUE ORDER BY PATH";
				}
			} else {
				// Without autoextension the raw sizes are returned and the used percentage is not
				// rounded in SQL.
				dataFileDetailsQuery = "SELECT PATH, TOTAL_SIZE, FREE_SIZE, (TOTAL_SIZE - FREE_SIZE) AS USED_SIZE, ((TOTAL_SIZE - FREE_SIZE) * 100.0 / TOTAL_SIZE) AS PER_USED,"
						+ "SF_GET_PAGE_SIZE() AS PAGE_SIZE,AUTO_EXTEND,NEXT_SIZE,MAX_SIZE,CLIENT_PATH,MIRROR_PATH "
						+ "FROM (SELECT * FROM SYS.V$DATAFILE where true)";
				
				if(isVersionAbove7 && isVersionYearAbove2021) {
					dataFileDetailsQuery = "SELECT PATH, TOTAL_SIZE,REAL_FREE_SIZE AS FREE_SIZE, (TOTAL_SIZE - REAL_FREE_SIZE) AS USED_SIZE, ((TOTAL_SIZE - REAL_FREE_SIZE) * 100.0 / TOTAL_SIZE) AS PER_USED,"
							+ "SF_GET_PAGE_SIZE() AS PAGE_SIZE,AUTO_EXTEND,NEXT_SIZE,MAX_SIZE,CLIENT_PATH,MIRROR_PATH "
							+ "FROM (SELECT * FROM SYS.V$DATAFILE where true)";
				}
			}
			rs = stmt.executeQuery(dataFileDetailsQuery);
			StringBuilder dataFileDetails = null;
			DecimalFormat decimalFormat = new DecimalFormat("#.##");
			while (rs.next()) {
				try {
					dataFileDetails = new StringBuilder();
					// The page size is converted through MathUtil.memoryConvertion and must then
					// parse as an int; otherwise the row fails while its builder is still empty.
					String pageSize = MathUtil.memoryConvertion(1, nullCheckValidation(rs.getString("PAGE_SIZE"),true));
					totalPageSize += Integer.parseInt(pageSize);
					pageSizeCount += 1;
					String totalSize = nullCheckValidation(rs.getString("TOTAL_SIZE"),true);
					String freeSize = nullCheckValidation(rs.getString("FREE_SIZE"),true);
					String usedSize = nullCheckValidation(rs.getString("USED_SIZE"),true);
					dataFileDetails.append(nullCheckValidation(rs.getString("PATH"),false)).append("\t|");
					// The same setting that chose the query decides the output format. When
					// enabled, sizes are written as integers; otherwise each size is divided by
					// the page size as a double, so 1024 over 16 prints 64.0.
					if (DBUtil.getServerConfigValueasBoolean("am.damengdb.tablespace.autoextension.enable")) {
						dataFileDetails.append(Integer.parseInt(totalSize)).append("\t|");
						dataFileDetails.append(Integer.parseInt(freeSize)).append("\t|");
						dataFileDetails.append(Integer.parseInt(usedSize)).append("\t|");
					} else {
						dataFileDetails.append((Integer.parseInt(totalSize) / Double.parseDouble(pageSize))).append("\t|");
						dataFileDetails.append((Integer.parseInt(freeSize) / Double.parseDouble(pageSize))).append("\t|");
						dataFileDetails.append((Integer.parseInt(usedSize) / Double.parseDouble(pageSize))).append("\t|");
					}					
					// "#.##" keeps at most two decimals and drops trailing zeros. So 37.456 prints
					// "37.46" with free "62.54", and 50.0 prints "50" and "50".
					double perUsed = Double.parseDouble(nullCheckValidation(rs.getString("PER_USED"),true));
					dataFileDetails.append(decimalFormat.format(perUsed)).append("\t|");
					dataFileDetails.append(decimalFormat.format(100 - perUsed)).append("\t|");					
					dataFileDetails.append(pageSize).append("\t|");
					dataFileDetails.append(nullCheckValidation(rs.getString("AUTO_EXTEND"),true)).append("\t|");
					dataFileDetails.append(nullCheckValidation(rs.getString("NEXT_SIZE"),true)).append("\t|");
					dataFileDetails.append(MathUtil.memoryConvertion(2, nullCheckValidation(rs.getString("MAX_SIZE"),true))).append("\t|");
					dataFileDetails.append(nullCheckValidation(rs.getString("CLIENT_PATH"),false)).append("\t|");
					dataFileDetails.append(nullCheckValidation(rs.getString("MIRROR_PATH"),false)).append("\n");
				} catch (Exception e) {
					AMLog.debug("DamengDataCollector :: getDataFileDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Thread Details. Error Message :: " + e.getMessage());
					e.printStackTrace();
				} finally {
					if (dataFileDetails != null) {
						damengData.append(dataFileDetails);
					}
				}
			}
		} catch (Exception e) {
			// A failed query returns without the ends marker and without a privilege label;
			// totalPageSize and pageSizeCount then stay 0.
			AMLog.debug("DamengDataCollector :: getTableSpaceDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Desktop Group Details. Error Message :: " + e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			DBServersCommonUtil.closeResultSet(rs);
			DBServersCommonUtil.closeStatement(stmt);
		}
		damengData.append("<--table DataFileDetails ends-->").append("\n");
	}

	/**
	 * get TableSpace details
	 */
	private void getTableSpaceDetails() {
		ResultSet rs = null;
		Statement stmt = null;
		String tableSpaceDetailsQuery = "";
		damengData.append("<--table TableSpaceDetails starts-->").append("\n");
		damengData.append("TableSpaceID\t|TableSpaceName\t|TableSpaceType\t|TableSpaceStatus\t|MaxSize\t|TotalSize\t|FreeSize\t|UsedSize\t|FileNum\t|TableSpaceUsedPer").append("\n");
		try {
			// Here TOTAL_SIZE sums maxbytes for autoextensible files whose maxbytes exceed bytes,
			// and bytes for all other files. FREE_SIZE adds that headroom to the free space. For
			// example, 100 MB allocated, 20 MB free and a 500 MB maximum give 500 total, 420 free
			// and 80 used.
			if(DBUtil.getServerConfigValueasBoolean("am.damengdb.tablespace.autoextension.enable")) {
				tableSpaceDetailsQuery = "SELECT v.ID, a.tablespace_name as NAME, v.TYPE$, v.STATUS$, "
						+ "v.MAX_SIZE, "
						+ "a.max_size_mb as TOTAL_SIZE, "  // Use the max size if autoextensible, otherwise use total size
						+ "(b.free_mb + (a.max_size_mb - a.total_mb)) as FREE_SIZE, " // Free size considering autoextensible
						+ " ROUND((a.total_mb - b.free_mb), 2) as USED_SIZE, " // Calculate used size
						+ "v.FILE_NUM "
						+ "FROM "
						+ "(SELECT tablespace_name, SUM(bytes)/1024/1024 as total_mb, "
						+ "SUM(CASE WHEN autoextensible = 'YES' AND maxbytes > bytes THEN maxbytes ELSE bytes END)/1024/1024 as max_size_mb " 
						// Sum maxbytes if autoextensible is enabled, otherwise use bytes
						+ "FROM dba_data_files GROUP BY tablespace_name) a, "
						+ "(SELECT tablespace_name, SUM(bytes)/1024/1024 as free_mb "
						+ "FROM dba_free_space "
						+ "GROUP BY tablespace_name) b, V$TABLESPACE v "
						+ "WHERE a.tablespace_name = b.tablespace_name "
						+ "AND v.NAME = b.tablespace_name "
						+ "ORDER BY v.ID";
			} else {
				tableSpaceDetailsQuery = "select v.ID, a.tablespace_name as NAME, v.TYPE$, v.STATUS$,v.MAX_SIZE, total_mb as TOTAL_SIZE, free_mb as FREE_SIZE, ROUND((total_mb-free_mb),2) as USED_SIZE, v.FILE_NUM from "
						+ "(select tablespace_name, sum(bytes)/1024/1024 as total_mb from dba_data_files group by tablespace_name) a, "
						+ "(select tablespace_name, sum(bytes)/1024/1024 as free_mb from dba_free_space group by tablespace_name) b, V$TABLESPACE v "
						+ "where a.tablespace_name = b.tablespace_name "
						+ "and v.NAME = b.tablespace_name "
						+ "ORDER BY v.ID";
			}
			stmt = this.connection.createStatement();			
			rs = stmt.executeQuery(tableSpaceDetailsQuery);
			StringBuilder tableSpaceDetails = null;
			while (rs.next()) {
				try {
					String status = nullCheckValidation(rs.getString("STATUS$"),false);
					// Status 0 maps to Online and 1 to Offline; any other value, including "N.D",
					// shows as Read-only. Type codes likewise map 0 to Permanent, 1 to Temporary
					// and everything else to Undo.
					status = "0".equals(status) ? "Online" : ("1".equals(status) ? "Offline" : "Read-only");
					String type = nullCheckValidation(rs.getString("TYPE$"),false);
					type = ("0".contentEquals(type)) ? "Permanent" : ("1".contentEquals(type) ? "Temporary" : "Undo");
					tableSpaceDetails = new StringBuilder();
					tableSpaceDetails.append(nullCheckValidation(rs.getString("ID"),true)).append("\t|").append(nullCheckValidation(rs.getString("NAME"),false)).append("\t|")
					.append(type).append("\t|").append(status).append("\t|").append(MathUtil.memoryConvertion(2,nullCheckValidation(rs.getString("MAX_SIZE"),true))).append("\t|").append(nullCheckValidation(rs.getString("TOTAL_SIZE"),true)).append("\t|")
					.append(nullCheckValidation(rs.getString("FREE_SIZE"),true)).append("\t|").append(nullCheckValidation(rs.getString("USED_SIZE"),true)).append("\t|").append(nullCheckValidation(rs.getString("FILE_NUM"),true)).append("\t|");
					double totalSize = Double.parseDouble(nullCheckValidation(rs.getString("TOTAL_SIZE"), true));
	                double usedSize = Double.parseDouble(nullCheckValidation(rs.getString("USED_SIZE"), true));
	                // The percentage is computed here from the SQL figures, and a zero total gives
	                // 0 instead of dividing. For example, used 80 of total 500 prints "16.00".
	                double usedPercentage = (totalSize > 0) ? (usedSize / totalSize) * 100 : 0;
	                tableSpaceDetails.append(String.format("%.2f", usedPercentage));
	                tableSpaceDetails.append("\n");
				} catch (Exception e) {
					AMLog.debug("DamengDataCollector :: getTableSpaceDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Thread Details. Error Message :: " + e.getMessage());
					e.printStackTrace();
				} finally {
					if (tableSpaceDetails != null) {
						damengData.append(tableSpaceDetails);
					}
				}
			}
		} catch (Exception e) {
			// A failed query ends the section without its ends marker and records no privilege
			// label.
			AMLog.debug("DamengDataCollector :: getTableSpaceDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Desktop Group Details. Error Message :: " + e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			DBServersCommonUtil.closeResultSet(rs);
			DBServersCommonUtil.closeStatement(stmt);
		}
		damengData.append("<--table TableSpaceDetails ends-->").append("\n");
	}

	/**
	 * to get the session details
	 */
	private void getSessionDetails() {
		ResultSet rs = null;
		Statement stmt = null;
		damengData.append("<--table SessionDetails starts-->").append("\n");
		damengData.append("SessionID\t|SQLText\t|SessionState\t|CurrentSchema\t|Username\t|CreateTime\t|ClientType\t|AutoCommit\t|DDLAutoCommit\t|ClientIP\t|ClientHost\t|AppName\t|OSName\t|ConnectionType").append("\n");
		try {
			String threadDetailsQuery = "SELECT SESS_ID,SQL_TEXT,STATE,CURR_SCH,USER_NAME,CREATE_TIME,CLNT_TYPE,AUTO_CMT,DDL_AUTOCMT,CLNT_HOST,APPNAME,OSNAME,CONN_TYPE,CLNT_IP " + 
    				"FROM V$SESSIONS";
			stmt = this.connection.createStatement();			
			rs = stmt.executeQuery(threadDetailsQuery);
			StringBuilder sessionDetails = null;
			int activeSessionCount = 0;
			int idleSessionCount = 0;
			while (rs.next()) {
				try {
					// STATE is compared before any null check, so a null state counts toward
					// neither total.
					String sessionStatus = rs.getString("STATE");
					if("ACTIVE".equals(sessionStatus)) {
						activeSessionCount += 1;
					} else if("IDLE".equals(sessionStatus)){
						idleSessionCount += 1;
					}
					String autoCommit = nullCheckValidation(rs.getString("AUTO_CMT"),false);
					// Only "Y", in any case, maps to YES; null ("N.D") and every other value
					// become NO, and the DDL flag follows the same rule.
					autoCommit = "Y".equalsIgnoreCase(autoCommit) ? "YES" : "NO";
					String ddlCommit = nullCheckValidation(rs.getString("DDL_AUTOCMT"),false);
					ddlCommit = "Y".equalsIgnoreCase(ddlCommit) ? "YES" : "NO";
					sessionDetails = new StringBuilder();
					sessionDetails.append(nullCheckValidation(rs.getString("SESS_ID"),false)).append("\t|");
					sessionDetails.append(nullCheckValidation(rs.getString("SQL_TEXT"),false)).append("\t|");
					sessionDetails.append(nullCheckValidation(rs.getString("STATE"),false)).append("\t|");
					sessionDetails.append(nullCheckValidation(rs.getString("CURR_SCH"),false)).append("\t|");
					sessionDetails.append(nullCheckValidation(rs.getString("USER_NAME"),false)).append("\t|");
					// dateFormat returns null when the time cannot be parsed, for example for
					// "N.D", and StringBuilder then appends the text "null".
					sessionDetails.append(dateFormat(nullCheckValidation(rs.getString("CREATE_TIME"),false))).append("\t|");
					sessionDetails.append(nullCheckValidation(rs.getString("CLNT_TYPE"),false)).append("\t|");
					sessionDetails.append(autoCommit).append("\t|");
					sessionDetails.append(ddlCommit).append("\t|");
					sessionDetails.append(nullCheckValidation(rs.getString("CLNT_IP"),false)).append("\t|");
					sessionDetails.append(nullCheckValidation(rs.getString("CLNT_HOST"),false)).append("\t|");
					sessionDetails.append(nullCheckValidation(rs.getString("APPNAME"),false)).append("\t|");
					sessionDetails.append(nullCheckValidation(rs.getString("OSNAME"),false)).append("\t|");
					sessionDetails.append(nullCheckValidation(rs.getString("CONN_TYPE"),false)).append("\n");
				} catch (Exception e) {
					AMLog.debug("DamengDataCollector :: getSessionDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Thread Details. Error Message :: " + e.getMessage());
					e.printStackTrace();
				} finally {
					if (sessionDetails != null) {
						damengData.append(sessionDetails);
					}
				}
			}
			// Published only after the loop completes, like the transaction counts.
			totalActiveSessionCount = String.valueOf(activeSessionCount);
			totalIdleSessionCount = String.valueOf(idleSessionCount);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DamengDataCollector :: getSessionDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Desktop Group Details. Error Message :: " + e.getMessage());
			// A later label is appended after a comma, giving values such as
			// "Transaction,Session".
			if(e.getMessage().contains("No select privilege")) {
				if("".equals(privilegeStatus)) {
					privilegeStatus = "Session";
				} else {
					privilegeStatus += ",Session";
				}
			}
			return;
		} finally {
			DBServersCommonUtil.closeResultSet(rs);
			DBServersCommonUtil.closeStatement(stmt);
		}
		damengData.append("<--table SessionDetails ends-->").append("\n");
	}

	/**
	 * to get the thread details
	 */
	private void getThreadDetails() {
		ResultSet rs = null;
		Statement stmt = null;
		damengData.append("<--table ThreadDetails starts-->").append("\n");
		damengData.append("ThreadID\t|ThreadName\t|StartTime\t|ThreadDescription").append("\n");
		try {
			String threadDetailsQuery = "SELECT ID,NAME,START_TIME,THREAD_DESC " + 
    				"FROM V$THREADS";
			stmt = this.connection.createStatement();			
			rs = stmt.executeQuery(threadDetailsQuery);
			StringBuilder threadDetails = null;
			while (rs.next()) {
				try {
					threadDetails = new StringBuilder();
					threadDetails.append(nullCheckValidation(rs.getString("ID"),true)).append("\t|");
					threadDetails.append(nullCheckValidation(rs.getString("NAME"),false)).append("\t|");
					threadDetails.append(dateFormat(nullCheckValidation(rs.getString("START_TIME"),false))).append("\t|");
					threadDetails.append(nullCheckValidation(rs.getString("THREAD_DESC"),false)).append("\n");
				} catch (Exception e) {
					AMLog.debug("DamengDataCollector :: getThreadDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Thread Details. Error Message :: " + e.getMessage());
					e.printStackTrace();
				} finally {
					if (threadDetails != null) {
						damengData.append(threadDetails);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DamengDataCollector :: getThreadDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Desktop Group Details. Error Message :: " + e.getMessage());
			// Recorded as "Thread", joined by a comma to any earlier labels.
			if(e.getMessage().contains("No select privilege")) {
				if("".equals(privilegeStatus)) {
					privilegeStatus = "Thread";
				} else {
					privilegeStatus += ",Thread";
				}
			}
			return;
		} finally {
			DBServersCommonUtil.closeResultSet(rs);
			DBServersCommonUtil.closeStatement(stmt);
		}
		damengData.append("<--table ThreadDetails ends-->").append("\n");
	}

	/**
	 * fetch the buffer pool details
	 */
	private void getBufferPoolDetails() {
		ResultSet rs = null;
		Statement stmt = null;
		damengData.append("<--table BufferPoolDetails starts-->").append("\n");
		damengData.append("BufferPoolID\t|PageSize\t|N_PAGES\t|N_FIXED\t|FreePages\t|N_DIRTY\t|ClearPages\t|MaxPages\t|LogicalReads\t|DiscardedPages\t|PhysicalReads\t|PhysicalMultiBlockReads\t|RAT_HIT\t|BufferPoolName").append("\n");
		try {
			String bufferPoolDetailsQuery = "SELECT ID,NAME,PAGE_SIZE,N_PAGES,N_FIXED,FREE,N_DIRTY,N_CLEAR,N_MAX_PAGES,N_LOGIC_READS,N_DISCARD,N_PHY_READS,N_PHY_M_READS,RAT_HIT " + 
    				"FROM V$BUFFERPOOL";
			stmt = this.connection.createStatement();			
			rs = stmt.executeQuery(bufferPoolDetailsQuery);
			StringBuilder bufferPoolDetails = null;
			while (rs.next()) {
				try {
					bufferPoolDetails = new StringBuilder();
					bufferPoolDetails.append(nullCheckValidation(rs.getString("ID"),true)).append("\t|");
					bufferPoolDetails.append(nullCheckValidation(rs.getString("PAGE_SIZE"),true)).append("\t|");
					bufferPoolDetails.append(nullCheckValidation(rs.getString("N_PAGES"),true)).append("\t|");
					bufferPoolDetails.append(nullCheckValidation(rs.getString("N_FIXED"),true)).append("\t|");
					bufferPoolDetails.append(nullCheckValidation(rs.getString("FREE"),true)).append("\t|");
					bufferPoolDetails.append(nullCheckValidation(rs.getString("N_DIRTY"),true)).append("\t|");
					bufferPoolDetails.append(nullCheckValidation(rs.getString("N_CLEAR"),true)).append("\t|");
					bufferPoolDetails.append(nullCheckValidation(rs.getString("N_MAX_PAGES"),true)).append("\t|");
					bufferPoolDetails.append(nullCheckValidation(rs.getString("N_LOGIC_READS"),true)).append("\t|");
					bufferPoolDetails.append(nullCheckValidation(rs.getString("N_DISCARD"),true)).append("\t|");
					bufferPoolDetails.append(nullCheckValidation(rs.getString("N_PHY_READS"),true)).append("\t|");
					bufferPoolDetails.append(nullCheckValidation(rs.getString("N_PHY_M_READS"),true)).append("\t|");
					bufferPoolDetails.append(nullCheckValidation(rs.getString("RAT_HIT"),true)).append("\t|");
					bufferPoolDetails.append(nullCheckValidation(rs.getString("NAME"),false)).append("\n");
				} catch (Exception e) {
					AMLog.debug("DamengDataCollector :: getBufferPoolDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Thread Details. Error Message :: " + e.getMessage());
					e.printStackTrace();
				} finally {
					if (bufferPoolDetails != null) {
						damengData.append(bufferPoolDetails);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DamengDataCollector :: getBufferPoolDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Desktop Group Details. Error Message :: " + e.getMessage());
			// Recorded as "BufferPool", joined by a comma to any earlier labels.
			if(e.getMessage().contains("No select privilege")) {
				if("".equals(privilegeStatus)) {
					privilegeStatus = "BufferPool";
				} else {
					privilegeStatus += ",BufferPool";
				}
			}
			return;
		} finally {
			DBServersCommonUtil.closeResultSet(rs);
			DBServersCommonUtil.closeStatement(stmt);
		}
		damengData.append("<--table BufferPoolDetails ends-->").append("\n");
	}

	/**
	 * fetch the instance details
	 */
	private void getInstanceDetails() {
		ResultSet rs = null;
		Statement stmt = null;
		try {
			String instanceDetailsQuery = "select INSTANCE_NAME,HOST_NAME,SVR_VERSION,START_TIME,STATUS$, MODE$ from V$INSTANCE";
			stmt = this.connection.createStatement();			
			rs = stmt.executeQuery(instanceDetailsQuery);
			while (rs.next()) {
				try {
					damengData.append("InstanceName").append("=").append(nullCheckValidation(rs.getString("INSTANCE_NAME"),false)).append("\n");
					damengData.append("HostName").append("=").append(nullCheckValidation(rs.getString("HOST_NAME"),false)).append("\n");
					// trim runs before the null check, so a null SVR_VERSION throws and that row's
					// start time, status and mode lines are not written.
					damengData.append("Version").append("=").append(nullCheckValidation(rs.getString("SVR_VERSION").trim(),false)).append("\n");
					damengData.append("Starttime").append("=").append(nullCheckValidation(rs.getString("START_TIME"),false)).append("\n");
					damengData.append("Status").append("=").append(nullCheckValidation(rs.getString("STATUS$"),false)).append("\n");
					damengData.append("Mode").append("=").append(nullCheckValidation(rs.getString("MODE$"),false)).append("\n");
				} catch (Exception e) {
					AMLog.debug("DamengDataCollector :: getInstanceDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Thread Details. Error Message :: " + e.getMessage());
					e.printStackTrace();
				} 
			}
		} catch (Exception e) {
			// Failures here add no privilege label.
			AMLog.debug("DamengDataCollector :: getInstanceDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Desktop Group Details. Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			DBServersCommonUtil.closeResultSet(rs);
			DBServersCommonUtil.closeStatement(stmt);
		}
	}
	
	/**
	 * get the details of scalar attributes
	 */
	private void getScalarAttributeDetails() {
		try {
			damengData.append("TotalActiveTransaction").append("=").append(this.totalActiveTransactionCount).append("\n");
			damengData.append("TotalNotStartedTransaction").append("=").append(this.totalNotStartedTransactionCount).append("\n");
			damengData.append("TotalActiveSession").append("=").append(this.totalActiveSessionCount).append("\n");
			damengData.append("TotalIdleSession").append("=").append(this.totalIdleSessionCount).append("\n");
			setDatabaseDetails();
			getSessionUsageDetails();
		} catch (Exception e) {
			AMLog.debug("DamengDataCollector :: getScalarAttributeDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Scalar Attribute Details. Error Message :: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * method used to get the database related details
	 */
	private void setDatabaseDetails() {
		ResultSet rs = null;
		Statement stmt = null;
		try {
			String databaseQuery = "SELECT NAME, CREATE_TIME, TOTAL_SIZE FROM V$DATABASE";
			stmt = this.connection.createStatement();			
			rs = stmt.executeQuery(databaseQuery);
			if (rs.next()) {
				damengData.append("DatabaseName").append("=").append(nullCheckValidation(rs.getString("NAME"),false)).append("\n");
				damengData.append("DatabaseCreateTime").append("=").append(nullCheckValidation(rs.getString("CREATE_TIME"),false)).append("\n");
				// TOTAL_SIZE is converted through MathUtil.memoryConvertion and then multiplied by
				// the average data-file page size. For example, 1000 with totalPageSize 48 over
				// pageSizeCount 3 gives 1000 * 48 / 3 = 16000.0. If the data-file section read no
				// rows, both totals are 0 and the double division gives NaN rather than throwing.
				double dbTotalSize = Double.parseDouble(MathUtil.memoryConvertion(1, nullCheckValidation(rs.getString("TOTAL_SIZE"),true)));
				dbTotalSize = (dbTotalSize * totalPageSize) / pageSizeCount;
				damengData.append("DatabaseTotalSize").append("=").append(dbTotalSize).append("\n");
			}
		} catch (Exception e) {
			AMLog.debug("DamengDataCollector :: setDatabaseDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Scalar Attribute Details. Error Message :: "+e.getMessage());
			e.printStackTrace();
		} finally {
			DBServersCommonUtil.closeResultSet(rs);
			DBServersCommonUtil.closeStatement(stmt);
		}
	}

	/**
	 * to check null validation
	 * @param data
	 * @param isNumber
	 * @return String
	 */
	private String nullCheckValidation(String data, Boolean isNumber) {
		if(data == null || "null".equalsIgnoreCase(data)) {
			return (isNumber) ? "0" : "N.D";
		}
		return data;
	}
	
	
	/**
	 * used to get the Discovery
	 * @param props
	 * @return Properties
	 */
	@Override
	public Properties discover(Properties props) {
		Properties toreturn = CheckAuthentication(props);
		return toreturn;
	}
	
	/*
	 * used to get the datetime
	 * 
	 * @return String
	 */
	public static String dateFormat(String date) {
	    try {
	        // Define the input pattern with 6 digits for fractional seconds
	        DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");

	        // Define the output pattern
	        DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd-M-yyyy HH:mm:ss");

	        // Parse the input date string into a LocalDateTime
	        LocalDateTime dateTime = LocalDateTime.parse(date, inputFormatter);

	        // Format the LocalDateTime object to the desired output format
	        return dateTime.format(outputFormatter);
	    } catch (Exception e) {
	        AMLog.debug("Exception in DateFormat details :: " + e.getMessage());
	        e.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * get the total_connection and config max_connection details
	 */
	private void getSessionUsageDetails() {
		ResultSet rs = null;
		Statement stmt = null;
		try {
			String databaseQuery = "select "
					+ "c.cnt as total_session, "
					+ "d.value max_session, "
					+ "e.value as cpu_count, "
					+ "round(100*(c.cnt/d.value),2) used_percentage, "
					+ "a.cnt/e.value active_session_cpu "
					+ "from "
					+ "(select count(*) cnt from v$sessions where state='ACTIVE') a, "
					+ "(select count(*) cnt from v$sessions where state='IDLE') b, "
					+ "(select count(*) cnt from v$sessions) c,"
					+ "(select value from v$parameter where name ='MAX_SESSIONS') d,"
					+ "(select value from v$parameter where name ='GLOBAL_CPU_N') e;";
			stmt = this.connection.createStatement();			
			rs = stmt.executeQuery(databaseQuery);
			if (rs.next()) {
				damengData.append("Totalsession").append("=").append(nullCheckValidation(rs.getString("total_session"),true)).append("\n");
				damengData.append("MaxSession").append("=").append(nullCheckValidation(rs.getString("max_session"),true)).append("\n");
				damengData.append("CPUCount").append("=").append(nullCheckValidation(rs.getString("cpu_count"),true)).append("\n");
				// The percentage and per-CPU ratio are checked as text, so a null shows as "N.D"
				// rather than "0".
				damengData.append("UsedPer").append("=").append(nullCheckValidation(rs.getString("used_percentage"),false)).append("\n");
				damengData.append("ActiveSessionCPU").append("=").append(nullCheckValidation(rs.getString("active_session_cpu"),false)).append("\n");
			}
		} catch (Exception e) {
			// Failures here are only logged and add no privilege label.
			AMLog.debug("DamengDataCollector :: setDatabaseDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Scalar Attribute Details. Error Message :: "+e.getMessage());
			e.printStackTrace();
		} finally {
			DBServersCommonUtil.closeResultSet(rs);
			DBServersCommonUtil.closeStatement(stmt);
		}
	}
	
	/**
	 * Reads non-INFO entries from v$instance_log_history no older than one polling interval.
	 * Identical rows are grouped and counted, sorted newest first, and capped at 1000.
	 */
	private void getLogDetails(int pollingInterval) {
		ResultSet rs = null;
		Statement stmt = null;
		Pattern HEX_OR_NUM_PATTERN = Pattern.compile("0x[0-9A-Fa-f]+|\\b\\d+\\b");
		Pattern MULTIPLE_SPACES_PATTERN = Pattern.compile("\\s+");
		Pattern MULTIPLE_STARS_PATTERN = Pattern.compile("\\*+");
		// The block and header are written before the query, so a failed query leaves a start
		// marker and header with no rows or ends marker.
		damengData.append("<--table LogDetails starts-->").append("\n");
		damengData.append("SeqNo\t|PID\t|LogTime\t|ThreadName\t|Level\t|Count\t|Text").append("\n");
		try {
			StringBuilder logDetails = null;
			// The window in seconds is pollingInterval * 60, so 5 minutes keeps entries at most
			// 300 seconds old. Entries whose text begins "file dm.key not found" are left out.
			String logDetailsQuery = "select seqno, pid, log_time, thread_name, level$, txt, count(*) as cnt "
					+ "from (select seqno, pid, log_time, thread_name, level$,txt from v$instance_log_history "
					+ "where  level$<>'INFO' and datediff(ss,log_time,sysdate) <="+ (pollingInterval * 60) +"   and txt not like 'file dm.key not found%' ) "
					+ "group by seqno, pid, log_time, thread_name, level$,txt order by 3 desc fetch first 1000 rows only";
			
			stmt = this.connection.createStatement();			
			rs = stmt.executeQuery(logDetailsQuery);
			while (rs.next()) {
				try {
					logDetails = new StringBuilder();
					logDetails.append(nullCheckValidation(rs.getString("seqno"),true)).append("\t|");
					logDetails.append(nullCheckValidation(rs.getString("pid"),true)).append("\t|");
					logDetails.append(dateFormat(nullCheckValidation(rs.getString("log_time"),false))).append("\t|");
					logDetails.append(nullCheckValidation(rs.getString("thread_name"),false)).append("\t|");
					logDetails.append(nullCheckValidation(rs.getString("level$"),false)).append("\t|");
					logDetails.append(nullCheckValidation(rs.getString("cnt"),true)).append("\t|");
					// mask numbers and hex values so similar messages look alike
					String logText = HEX_OR_NUM_PATTERN.matcher(rs.getString("txt")).replaceAll("*");
					// After masking, whitespace runs shrink to one space and star runs to one
					// star. For example, "id 12 34  at 0xFF" becomes "id * * at *".
					logText = MULTIPLE_SPACES_PATTERN.matcher(logText).replaceAll(" ");
					logText = MULTIPLE_STARS_PATTERN.matcher(logText).replaceAll("*");
					logDetails.append(nullCheckValidation(logText.trim(), false)).append("\n");
				} catch (Exception e) {
					AMLog.debug("DamengDataCollector :: getLogDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Log Details. Error Message :: " + e.getMessage());
					e.printStackTrace();
				} finally {
					if (logDetails != null) {
						damengData.append(logDetails);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DamengDataCollector :: getLogDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Log Details. Error Message :: " + e.getMessage());
			// Recorded as "Log", joined by a comma to any earlier labels.
			if(e.getMessage().contains("No select privilege")) {
				if("".equals(privilegeStatus)) {
					privilegeStatus = "Log";
				} else {
					privilegeStatus += ",Log";
				}
			}
			return;
		} finally {
			DBServersCommonUtil.closeResultSet(rs);
			DBServersCommonUtil.closeStatement(stmt);
		}
		damengData.append("<--table LogDetails ends-->").append("\n");
	}
	
	/**
	 * On servers not above major version 7, the section records "Replication" and returns before
	 * querying, leaving the header without rows or an ends marker. Otherwise it joins the first
	 * instance, REALTIME archive destinations and link status by source and destination site. The
	 * connected server's host address, port and magic values are added to each row.
	 */
	private void getReplicationDetails() {
		ResultSet rs = null;
		Statement stmt = null;
		damengData.append("<--table ReplicationDetails starts-->").append("\n");
		damengData.append("SourceDBName\t|SourceMode\t|SourceHostName\t|SourceIP\t|SourcePort\t|TargetDBName\t|ArchieveStatus\t|ControlLinkStatus\t|DataLinkStatus\t|PerMagic\t|DBMagic\t|SourceIPPort\t|Display Name").append("\n");
		try {
			if(!isVersionAbove7) {
				if("".equals(privilegeStatus)) {
					privilegeStatus = "Replication";
				} else {
					privilegeStatus += ",Replication";
				}
				return;
			}
			StringBuilder replicationDetails = null;
			String replicationDetailsQuery = "select b.arch_src as source_name, a.mode$ as source_mode, d.public_ip as source_ip, d.port as source_port, d.hostname as source_hostname,"
					+ " b.arch_dest target_name, b.arch_status, c.ctl_link_status, c.data_link_status, d.permanent_magic, d.db_magic"
					+ " from (select name, mode$ from v$instance where instance_number=1) a, (select arch_src, arch_dest, arch_status from v$arch_status where arch_type='REALTIME') b,"
					+ " (select src_site, dest_site, ctl_link_status, data_link_status from v$mal_link_status) c,"
					+ " (select utl_inaddr.get_host_address public_ip, utl_inaddr.get_host_name hostname, sf_get_para_value(1,'PORT_NUM') as port, permanent_magic, db_magic from dual) d"
					+ " where a.name=b.arch_src and b.arch_src=c.src_site and b.arch_dest=c.dest_site";
			
			stmt = this.connection.createStatement();			
			rs = stmt.executeQuery(replicationDetailsQuery);
			while (rs.next()) {
				try {
					replicationDetails = new StringBuilder();
					String sourceName = nullCheckValidation(rs.getString("source_name"),false);
					String sourceIP = nullCheckValidation(rs.getString("source_ip"),false);
					replicationDetails.append(sourceName).append("\t|");
					replicationDetails.append(nullCheckValidation(rs.getString("source_mode"),false)).append("\t|");
					replicationDetails.append(nullCheckValidation(rs.getString("source_hostname"),false)).append("\t|");
					replicationDetails.append(sourceIP).append("\t|");
					replicationDetails.append(nullCheckValidation(rs.getString("source_port"),true)).append("\t|");
					replicationDetails.append(nullCheckValidation(rs.getString("target_name"),false)).append("\t|");
					replicationDetails.append(nullCheckValidation(rs.getString("arch_status"),false)).append("\t|");
					replicationDetails.append(nullCheckValidation(rs.getString("ctl_link_status"),false)).append("\t|");
					replicationDetails.append(nullCheckValidation(rs.getString("data_link_status"),false)).append("\t|");
					replicationDetails.append(nullCheckValidation(rs.getString("permanent_magic"),true)).append("\t|");
					replicationDetails.append(nullCheckValidation(rs.getString("db_magic"),true)).append("\t|");
					// This column joins the raw source_ip and source_port with an underscore
					// before the check, so a missing value appears as the text null inside the
					// joined string.
					replicationDetails.append(nullCheckValidation(rs.getString("source_ip")+"_"+rs.getString("source_port"),false)).append("\t|");
					// The display name has the form name(address), built from the already checked
					// values.
					replicationDetails.append(sourceName).append("(").append(sourceIP).append(")").append("\n");
				} catch (Exception e) {
					AMLog.debug("DamengDataCollector :: getReplicationDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Replication Details. Error Message :: " + e.getMessage());
					e.printStackTrace();
				} finally {
					if (replicationDetails != null) {
						damengData.append(replicationDetails);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DamengDataCollector :: getLogDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Replication Details. Error Message :: " + e.getMessage());
			// Recorded as "Replication", joined by a comma to any earlier labels.
			if(e.getMessage().contains("No select privilege")) {
				if("".equals(privilegeStatus)) {
					privilegeStatus = "Replication";
				} else {
					privilegeStatus += ",Replication";
				}
			}
			return;
		} finally {
			DBServersCommonUtil.closeResultSet(rs);
			DBServersCommonUtil.closeStatement(stmt);
		}
		damengData.append("<--table ReplicationDetails ends-->").append("\n");
	}
	
	/**
	 * Uses the same version gate as replication but records "Lag" when skipped. It reads up to
	 * 1000 rows of v$rapply_stat, where apply_lag is the minute difference from last_cmt_time to
	 * apply_cmt_time; 10:00 to 10:03 gives 3.
	 */
	private void getLagDetails() {
		ResultSet rs = null;
		Statement stmt = null;
		damengData.append("<--table LagDetails starts-->").append("\n");
		damengData.append("SeqNo\t|ApplyLag\t|LastCommitTime\t|ApplyCommitTime\t|TotalApplyTime\t|TotalWaitTime\t|MaxApplyTime\t|MaxWaitTime").append("\n");
		try {
			if(!isVersionAbove7) {
				if("".equals(privilegeStatus)) {
					privilegeStatus = "Lag";
				} else {
					privilegeStatus += ",Lag";
				}
				return;
			}
			StringBuilder lagDetails = null;
			String lagDetailsQuery = "select seqno,"
					+ " datediff(mi, last_cmt_time, apply_cmt_time) as apply_lag, last_cmt_time, apply_cmt_time,"
					+ " total_apply_time, total_wait_time, max_apply_time, max_wait_time"
					+ " from v$rapply_stat fetch first 1000 rows only";
			stmt = this.connection.createStatement();			
			rs = stmt.executeQuery(lagDetailsQuery);
			while (rs.next()) {
				try {
					lagDetails = new StringBuilder();
					lagDetails.append(nullCheckValidation(rs.getString("seqno"),false)).append("\t|");
					lagDetails.append(nullCheckValidation(rs.getString("apply_lag"),true)).append("\t|");
					lagDetails.append(dateFormat(nullCheckValidation(rs.getString("last_cmt_time"),false))).append("\t|");
					lagDetails.append(dateFormat(nullCheckValidation(rs.getString("apply_cmt_time"),false))).append("\t|");
					// Each timing column must parse as a long, with null becoming "0", before
					// MathUtil.convertMicrosecondToSeconds. A non-numeric value fails the row
					// after its date cells were built.
					lagDetails.append(MathUtil.convertMicrosecondToSeconds(Long.parseLong(nullCheckValidation(rs.getString("total_apply_time"),true)))).append("\t|");
					lagDetails.append(MathUtil.convertMicrosecondToSeconds(Long.parseLong(nullCheckValidation(rs.getString("total_wait_time"),true)))).append("\t|");
					lagDetails.append(MathUtil.convertMicrosecondToSeconds(Long.parseLong(nullCheckValidation(rs.getString("max_apply_time"),true)))).append("\t|");
					lagDetails.append(MathUtil.convertMicrosecondToSeconds(Long.parseLong(nullCheckValidation(rs.getString("max_wait_time"),true)))).append("\n");
				} catch (Exception e) {
					AMLog.debug("DamengDataCollector :: getReplicationDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Lag Details. Error Message :: " + e.getMessage());
					e.printStackTrace();
				} finally {
					if (lagDetails != null) {
						damengData.append(lagDetails);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DamengDataCollector :: getLogDetails() :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Lag Details. Error Message :: " + e.getMessage());
			// A refused query here is recorded under the "Replication" label, joined by a comma to
			// any earlier labels.
			if(e.getMessage().contains("No select privilege")) {
				if("".equals(privilegeStatus)) {
					privilegeStatus = "Replication";
				} else {
					privilegeStatus += ",Replication";
				}
			}
			return;
		} finally {
			DBServersCommonUtil.closeResultSet(rs);
			DBServersCommonUtil.closeStatement(stmt);
		}
		// As in every table section, the ends marker appears only when the query and loop both
		// completed.
		damengData.append("<--table LagDetails ends-->").append("\n");
	}
}
