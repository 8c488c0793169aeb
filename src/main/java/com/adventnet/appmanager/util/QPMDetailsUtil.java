package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.store.NmsStorageException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QPMDetailsUtil {

	enum QPMMessage {
		INSTALLED("am.webclient.qpm.installed"),
		APPLY("am.webclient.qpm.apply"),
		IN_PROGRESS("webclient.topo.objectdetails.discoverystatus.inprogress"),
		UPDATE_MANAGER_FAILURE("am.webclient.qpm.failure.common.msg"),
		CENTRAL_SERVER_NOT_REACHABLE("am.webclient.qpm.failure.central.not.reachable"),
		NONE("am.webclient.hostdiscovery.exchangeserverrole.select.2016"),
		SKIPPED("am.webclient.qpm.skipped"),
		CHECKSUM_MISMATCH("am.webclient.qpm.failure.checksum.mismatch");

		private final String message;

		QPMMessage(String message) {
			this.message = message;
		}

		/**
		 * The constant holds a resource key, and params fill its placeholders. NONE maps to an
		 * unrelated key, so check its text before reusing it.
		 */
		public String getMessage(String... params) {
			return FormatUtil.getString(message, params);
		}
	}

	private static Logger logger = Logger.getLogger("DeltaAgent");

	/**
	 * Check if the QPM is already applied to the server with the given
	 * connection. Returns the applied time if the server has the given qpm file
	 * else returns 0 as applied time
	 *
	 * @param qpmName        - qpm file name
	 * @param serverId       - The ID of the server for which the QPM has been applied.
	 * @param connection     - DB connection - nullable
	 * @return long - Applied time if the QPM is applied, else 0
	 */
	public static long hasQPMApplied(String qpmName, int serverId, Connection connection){
		// 0 doubles as "not applied" and as the result when an error occurs.
		long appliedTime = 0L;
		String qpmDetailsQuery = "Select MODIFIEDTIME from AM_QPM_DETAILS where QPMNAME = ? and SERVERID=? and DOWNLOADSTATUS = ? and UPGRADESTATUS = ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if (connection != null) {
				ps = connection.prepareStatement(qpmDetailsQuery);
			} else {
				ps = AMConnectionPool.getPreparedStatement(qpmDetailsQuery);
			}
			ps.setString(1, qpmName);
			ps.setLong(2, serverId);
			ps.setString(3, "COMPLETED");
			ps.setString(4, "COMPLETED");
			if (connection != null) {
				rs = ps.executeQuery();
			} else {
				rs = AMConnectionPool.executeQuery(ps);
			}
			if (rs.next()) {
				appliedTime = rs.getLong("MODIFIEDTIME");
			}
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::hasQPMApplied: Exception occurred while retrieving data from the AM_QPM_DETAILS table for the QPM file: " + qpmName);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return appliedTime;
	}

	/**
	 * Get all the QPMs of the server with serverID that have the given download and upgrade status
	 *
	 * And returns the details of those QPM in a set of QPMDetailsObject.
	 *
	 * @param serverID The unique identifier of the server for which the QPM details are to be retrieved
	 * @return A set of QPMDetailsObject containing the details of the matching QPMs of the specified server.
	 **/
	private static Set<QPMDetailsDTO> getQPMData(int serverID,String downStatus, String upgradeStatus) {
		String query = "Select * from AM_QPM_DETAILS where SERVERID = ? and DOWNLOADSTATUS = ? and UPGRADESTATUS = ?";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, serverID);
			ps.setString(2, downStatus);
			ps.setString(3, upgradeStatus);
			return getQPMDetailsObject(ps);
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil :: getQPMData : Error executing query: " + query + ". Exception message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return new HashSet<>();
	}

	/**
	 * Fetches QPM details from the given timestamp
	 *
	 * This method retrieves QPM details for the admin server based on a given sync timestamp. It executes a SQL
	 * query to select QPM details such as names, checksums, timestamps, user IDs, and user names. The method processes
	 * the result set to collect the details into arrays and then returns a map containing these arrays.
	 *
	 * @param syncTimeStamp The timestamp to fetch QPM details newer than this timestamp.
	 * @return A map containing QPM details such as names, checksums, timestamps, user IDs, and user names for installed QPMs.
	 */
	public static Map<String,String> getQPMDetailsForMasSync(long syncTimeStamp){
		Map<String,String> qpmDetailsMap = new HashMap<>();
		int adminServerId = SWMgmtUtil.getServerID();
		String query = "Select QPMNAME,CHECKSUM,MODIFIEDTIME,USERID,USERNAME from AM_QPM_DETAILS where MODIFIEDTIME > ? and DOWNLOADSTATUS=? and UPGRADESTATUS=? and APPLYONLYONADMIN=? and SERVERID=?";
		PreparedStatement ps = null;
		ResultSet rs = null;

		try{
			StringBuilder qpmNames =	new StringBuilder();
			StringBuilder checkSums = new StringBuilder();
			StringBuilder timeStamps = new StringBuilder();
			StringBuilder userID = new StringBuilder();
			JSONArray userName = new JSONArray();
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, syncTimeStamp);
			ps.setString(2, "COMPLETED");
			ps.setString(3, "COMPLETED");
			// Only QPMs that are meant for every server are sent in the sync. Admin-only QPMs are
			// excluded.
			ps.setBoolean(4, false);
			ps.setInt(5, adminServerId);

			rs = AMConnectionPool.executeQuery(ps);

			// All four lists are comma-joined in the same row order, so the Nth entry of each list
			// belongs to the same QPM. User names go into a JSON array instead, since they may
			// contain commas.
			boolean firstEntry = true;
			while(rs.next()){
				if (!firstEntry) {
					qpmNames.append(",");
					checkSums.append(",");
					timeStamps.append(",");
					userID.append(",");
				}
				qpmNames.append(rs.getString("QPMNAME"));
				checkSums.append(rs.getString("CHECKSUM"));
				timeStamps.append(rs.getString("MODIFIEDTIME"));
				userName.put(rs.getString("USERNAME"));
				userID.append(rs.getString("USERID"));
				firstEntry= false;

			}

			qpmDetailsMap.put("quickFix_names", qpmNames.toString());
			qpmDetailsMap.put("quickFix_checkSums", checkSums.toString());
			qpmDetailsMap.put("quickFix_timeStamps", timeStamps.toString());
			qpmDetailsMap.put("quickFix_userNames", userName.toString());
			qpmDetailsMap.put("quickFix_userIDs",userID.toString());
		}catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil :: getQPMDetailsForMasSync : Error executing query: " + query + ". Exception message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return qpmDetailsMap;
	}


	/**
	 * @param ps PreparedStatement
	 * @return Set of QPMDetailsObject
	 * @throws UserTransactionException
	 * @throws SQLException
	 * @throws NmsStorageException
	 */
	public static Set<QPMDetailsDTO> getQPMDetailsObject(PreparedStatement ps) throws UserTransactionException, SQLException, NmsStorageException {
		Set<QPMDetailsDTO> qpmDetailsDTOList = new HashSet<QPMDetailsDTO>();

		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			while (rs.next()) {
				QPMDetailsDTO qpmDetailsDTO = new QPMDetailsDTO();
				qpmDetailsDTO.setServerId(rs.getInt("SERVERID"));
				qpmDetailsDTO.setBuildNumber(rs.getString("BUILDNUMBER"));
				qpmDetailsDTO.setQpmName(rs.getString("QPMNAME"));
				qpmDetailsDTO.setDownloadStatus(rs.getString("DOWNLOADSTATUS"));
				qpmDetailsDTO.setUpgradeStatus(rs.getString("UPGRADESTATUS"));
				qpmDetailsDTO.setModifiedTime(rs.getLong("MODIFIEDTIME"));
				qpmDetailsDTOList.add(qpmDetailsDTO);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		return qpmDetailsDTOList;
	}

	/**
	 * Update the qpm_details table with the given qpm details in the server
	 * with the given connection. The download status, upgrade status and
	 * description of the qpm are updated along with the modified time.
	 *
	 * @param serverID       - ID of the server for which the QPM is being updated.
	 * @param downloadStatus - The download status of the QPM.
	 * @param upgradeStatus  - The upgrade status of the QPM.
	 * @param qpmName        - qpm file name
	 * @param connection     - DB connection - nullable
	 */
	private static void updateQPMDetails(int serverID, String downloadStatus, String upgradeStatus, String qpmName, String description, Connection connection) {
		String updateQuery = "update AM_QPM_DETAILS set DOWNLOADSTATUS =?, UPGRADESTATUS=?, MODIFIEDTIME=?, DESCRIPTION=? where SERVERID=? and QPMNAME=? ";
		PreparedStatement ps = null;
		try {
			if (connection != null) {
				ps = connection.prepareStatement(updateQuery);
			} else {
				ps = AMConnectionPool.getPreparedStatement(updateQuery);
			}
			ps.setString(1, downloadStatus);
			ps.setString(2, upgradeStatus);
			ps.setLong(3, System.currentTimeMillis());
			ps.setString(4,description);
			ps.setInt(5, serverID);
			ps.setString(6, qpmName);
			if (connection != null) {
				ps.executeUpdate();
			} else {
				AMConnectionPool.executeUpdateStmt(ps);
			}
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::updateQPMDetails: Exception occurred while updating the QPMDetails table with values [ServerID=" + serverID
					+ ", DOWNLOADSTATUS=" + downloadStatus + ", UPGRADESTATUS=" + upgradeStatus + "].");
			e.printStackTrace();
		} finally {
			if(ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Get all the In-progress or previously uninstalled QPM from the given
	 * serverID's database Returns a set of qpm files not installed in the DB
	 *
	 * @param serverID       The unique identifier of the server from which in-progress or uninstalled QPMs are to be retrieved.
	 * @param isFailover     Indicates whether the failover scenario has been enabled or not.
	 * @return A set of strings containing the names of in-progress or uninstalled QPMs for the specified server.
	 *
	 */
	public static Set<String> getInProgressQPM(int serverID, boolean isFailover){
		Set<String> qpmNameList = new HashSet<String>();

		// On failover only INPROGRESS rows are returned. Otherwise NONE and SKIPPED rows are
		// returned as well.
		String uninstalledQPMQuery = "select QPMNAME from AM_QPM_DETAILS where SERVERID = ? and DOWNLOADSTATUS = 'COMPLETED' and "+
				(isFailover? "UPGRADESTATUS= 'INPROGRESS'" :"(UPGRADESTATUS = 'NONE' OR UPGRADESTATUS = 'INPROGRESS' OR UPGRADESTATUS = 'SKIPPED')");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(uninstalledQPMQuery);
			ps.setInt(1, serverID);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				qpmNameList.add(rs.getString("QPMNAME"));
			}
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::getInProgressQPM: Exception occurred while retrieving uninstalled QPMs from the AM_QPM_DETAILS table for serverID: " + serverID + ".");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return qpmNameList;
	}

	/**
	 * Insert the given data into the qpm_details table in the server
	 *
	 * @param qpmDetailsDTO The data transfer object containing the details of the QPM to be inserted into the database.
	 * @return true if the insert is successful, false if insertion fails.
	 *
	 */
	private static boolean insertQPMDetails(QPMDetailsDTO qpmDetailsDTO) {

		AMLog.logQuickFixInfo("QPMDetailsUtil::insertQPMDetails: Entered. qpmDetailsDTO=" + qpmDetailsDTO);

		String selectQuery = "SELECT * FROM AM_QPM_DETAILS WHERE SERVERID = ? AND QPMNAME = ?";
		String updateQuery = "UPDATE AM_QPM_DETAILS SET DOWNLOADSTATUS = ?, UPGRADESTATUS = ?, MODIFIEDTIME = ?, CHECKSUM = ?, APPLYONLYONADMIN = ?, DESCRIPTION = ? WHERE SERVERID = ? AND QPMNAME = ?";
		String insertQuery = "INSERT INTO AM_QPM_DETAILS (SERVERID, BUILDNUMBER, QPMNAME, DOWNLOADSTATUS, UPGRADESTATUS, MODIFIEDTIME, CHECKSUM, APPLYONLYONADMIN, USERNAME, USERID, DESCRIPTION, HOSTADDRESS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		PreparedStatement selectPs = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int rowsUpdated = 0;
		boolean shouldExecute = false;

		try {
			selectPs = AMConnectionPool.getPreparedStatement(selectQuery);
			selectPs.setLong(1, qpmDetailsDTO.getServerId());
			selectPs.setString(2, qpmDetailsDTO.getQpmName());
			rs = AMConnectionPool.executeQuery(selectPs);

			boolean recordExists = rs.next();
			String currentUpgradeStatus = null;
			String previousModifiedTime = null;

			if (recordExists) {
				currentUpgradeStatus = rs.getString("UPGRADESTATUS");
				previousModifiedTime = rs.getString("MODIFIEDTIME");
			}

			// The select result set is closed here together with ps, which is still null at this
			// point. selectPs stays open until the finally block.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			rs = null;
			ps = null;

			// An existing row is only reset when its upgrade status is FAILED. It then gets
			// download status from the DTO, upgrade NONE and the current time, so it becomes
			// eligible again. Any other existing row is left as it is and the method returns
			// false.
			if (recordExists) {
				if ("FAILED".equals(currentUpgradeStatus)) {
					AMLog.logQuickFixInfo("QPMDetailsUtil::insertQPMDetails: The QPM file " + qpmDetailsDTO.getQpmName() + " has failed to apply previously at " + previousModifiedTime + ". Updating the status to NONE.");
					ps = AMConnectionPool.getPreparedStatement(updateQuery);
					ps.setString(1, qpmDetailsDTO.getDownloadStatus());
					ps.setString(2, "NONE");
					ps.setLong(3, System.currentTimeMillis());
					ps.setString(4, qpmDetailsDTO.getCheckSum());
					ps.setBoolean(5, qpmDetailsDTO.isApplyOnlyOnAdminServer());
					ps.setString(6, qpmDetailsDTO.getDescription());
					ps.setLong(7, qpmDetailsDTO.getServerId());
					ps.setString(8, qpmDetailsDTO.getQpmName());
					shouldExecute = true;
				} else {
					AMLog.logQuickFixInfo("QPMDetailsUtil::insertQPMDetails: The QPM file " + qpmDetailsDTO.getQpmName() + " already exists with upgradeStatus=" + currentUpgradeStatus + ". Skipping insert/update.");
				}
			} else {
				ps = AMConnectionPool.getPreparedStatement(insertQuery);
				ps.setLong(1, qpmDetailsDTO.getServerId());
				ps.setString(2, qpmDetailsDTO.getBuildNumber());
				ps.setString(3, qpmDetailsDTO.getQpmName());
				ps.setString(4, qpmDetailsDTO.getDownloadStatus());
				ps.setString(5, qpmDetailsDTO.getUpgradeStatus());
				ps.setLong(6, qpmDetailsDTO.getModifiedTime());
				ps.setString(7, qpmDetailsDTO.getCheckSum());
				ps.setBoolean(8, qpmDetailsDTO.isApplyOnlyOnAdminServer());
				ps.setString(9, qpmDetailsDTO.getUserName());
				ps.setInt(10, qpmDetailsDTO.getUserID());
				ps.setString(11, qpmDetailsDTO.getDescription());
				ps.setString(12, qpmDetailsDTO.getHostAddress());
				shouldExecute = true;
			}

			if (shouldExecute) {
				rowsUpdated = AMConnectionPool.executeUpdateStmt(ps);
				AMLog.logQuickFixInfo("QPMDetailsUtil::insertQPMDetails: Number of rows updated for the data " + qpmDetailsDTO + " is " + rowsUpdated + ".");
			}

		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::insertQPMDetails: Exception occurred while inserting or updating data " + qpmDetailsDTO + " into the AM_QPM_DETAILS table.");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, selectPs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		// The method returns true only when a statement ran and changed at least one row. A
		// skipped existing row or an exception both give false.
		boolean isInserted = rowsUpdated > 0;
		AMLog.logQuickFixInfo("QPMDetailsUtil::insertQPMDetails: Returning isInserted=" + isInserted);
		return isInserted;
	}

	/**
	 * Retrieves the checksum for a specific QPM file from the DB
	 *
	 * This method fetches the stored checksum for a given QPM file and server ID from the database.
	 *
	 * @param qpmFile	The name of the QPM file for which the checksum is to be retrieved.
	 * @param serverID	The unique identifier of the server related to the QPM file.
	 * @return A string representing the checksum for the specified QPM file, or null if no checksum is found.
	 *
	 */
	private static String getCheckSumFromDB(String qpmFile, int serverID){
		String query = "select CHECKSUM from AM_QPM_DETAILS where SERVERID=? and QPMNAME=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		String checkSum = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, serverID);
			ps.setString(2, qpmFile);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				checkSum = rs.getString("CHECKSUM");
			}
		}catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::getCheckSumFromDB: Exception occurred while fetching the checksum for the file: " + qpmFile + ".");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return checkSum;
	}

	/**
	 * Method to insert QPM details for admin server into the DB table
	 *
	 * This method inserts details about a QPM into the database for an admin server. If details for the QPM already exist for the given server
	 * with a failed upgrade status, the existing details will be updated.
	 *
	 * @param serverId The unique identifier for the server on which the QPM is being installed.
	 * @param qpmName The name of the QPM file that is to be inserted into the database.
	 * @param isApplyOnlyOnAdminServer Flag indicating whether the QPM should be applied only for admin server or for all servers to which this QPM is applicable
	 * @param userName The name of the user who initiated the QPM insertion.
	 * @param userID The unique identifier of the user who initiated the QPM insertion.
	 * @param description A brief description of the QPM.
	 * @param hostAddress The address of the host on which the QPM is being installed.
	 * @return True if the QPM details are successfully inserted or updated, false otherwise.
	 *
	 */
	public static boolean insertAdminQPMDetails(int serverId, String qpmName, Boolean isApplyOnlyOnAdminServer, String userName, int userID, String description, String hostAddress){

		QPMDetailsDTO qpmDetailsDTO = new QPMDetailsDTO();
		qpmDetailsDTO.setServerId(serverId);
		qpmDetailsDTO.setQpmName(qpmName);
		qpmDetailsDTO.setBuildNumber(AppManagerUtil.getAPMBuildNumber());
		qpmDetailsDTO.setDownloadStatus("COMPLETED");
		qpmDetailsDTO.setUpgradeStatus("NONE");
		qpmDetailsDTO.setModifiedTime(System.currentTimeMillis());
		qpmDetailsDTO.setCheckSum(getCheckSumForQPMFIle(qpmName));
		qpmDetailsDTO.setApplyOnlyOnAdminServer(isApplyOnlyOnAdminServer);
		qpmDetailsDTO.setUserName(userName);
		qpmDetailsDTO.setUserID(userID);
		qpmDetailsDTO.setDescription(description);
		qpmDetailsDTO.setHostAddress(hostAddress);
		return insertQPMDetails(qpmDetailsDTO);
	}

	public static String getCheckSumForQPMFIle(String qpmName) {
		String checkSum = null;
		try {
			File qpmFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.QUICKFIXES_FOLDER, qpmName);
			// A missing file, or a path that is not a regular file, gives null without logging,
			// the same result as an invalid checksum.
			if(qpmFile.exists() && qpmFile.isFile()) {
				checkSum = SWMgmtUtil.fileChecksum(qpmFile);
				if (checkSum == null || !FileDirUtil.isValidCheckSum(checkSum)) {
					AMLog.logQuickFixErr("QPMDetailsUtil :: getCheckSumForQPMFile : Invalid checksum for file " + qpmName);
					return null;
				}
			}
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::getCheckSumForQPMFile: Exception occurred while generating checksum for the file: " + qpmName + ".");
			e.printStackTrace();
		}
		return checkSum;
	}

	/**
	 * Retrieves a set of QPM names that are pending download for a specific server.
	 *
	 * This method checks the download and upgrade statuses of QPMs for a given server ID.
	 * If the server is currently in standby and there are pending QPMs for its peer server,
	 * it returns an empty set to prevent downloading on the standby server. Otherwise,
	 * it retrieves the names of all QPMs with 'NONE' download and upgrade statuses.
	 *
	 * @param serverID The unique identifier of the server. This is used to fetch the QPM
	 *                 data specific to the server. If the current server is in standby mode,
	 *                 the method checks the peer server's pending QPMs before proceeding.
	 * @return A Set of Strings containing the names of QPMs that are pending download.
	 *         Returns an empty set if no such QPMs are found or if the standby server is
	 *         pending installations on its peer.
	 */
	public static Set<String> getDownloadPendingQPM(int serverID){
		Set<String> downloadPendingQPMs = new HashSet<>();

		// A standby does not download while its peer still has a downloaded but not yet upgraded
		// QPM.
		if(HAMgmtUtil.isCurrentStandby()){
			int peerServerID = HAMgmtUtil.getPeerServerID();
			Set<QPMDetailsDTO> qpmDetailsDTOs = getQPMData(peerServerID, "COMPLETED","NONE");
			if(!qpmDetailsDTOs.isEmpty()){
				AMLog.logActionInfo("QPMDetailsUtil :: getDownloadPendingQPM() : Peer server has pending QPM's to install. Hence returning empty set to avoid download on Standby server.");
				return downloadPendingQPMs;
			}
		}

		// Pending downloads are rows whose download and upgrade statuses are both NONE.
		downloadPendingQPMs = getQPMData(serverID, "NONE", "NONE").stream().map(QPMDetailsDTO::getQpmName).collect(Collectors.toSet());
		return downloadPendingQPMs;
	}

	/**
	 * Initiates the download of multiple QPM files for a specified server.
	 *
	 * @param toBeInstalledQPM A set of QPM file names that need to be downloaded.
	 * @param serverID         The ID of the server whose QPM records are checked and updated for the downloads.
	 * @return A map of the QPM file names that were downloaded successfully.
	 */
	public static Map<String,Boolean> downloadEachQPM(Set<String> toBeInstalledQPM, int serverID){
		String adminAppliedQPMPath=QPMConstants.WORKING_DIR+File.separator+"appliedQuickFixes";
		Map<String, Boolean> downloadedQPMMap = new HashMap<>();

		for(String qpmName : toBeInstalledQPM){
			boolean isFileDownloaded = downloadQPMFromAdmin(qpmName,adminAppliedQPMPath, serverID);
			if(isFileDownloaded){
				downloadedQPMMap.put(qpmName, true);
			}else{
				AMLog.logQuickFixErr("QPMDetailsUtil::downloadEachQPM: Failed to download the QPM file " + qpmName);
			}
		}
		return downloadedQPMMap;
	}

	/**
	 * Checks if the admin server is reachable from the probe server to get the
	 * files.
	 *
	 * @param host The hostname or IP address of the admin server.
	 * @param port The port number on which the admin server is listening.
	 * @return true if the admin server is reachable, false otherwise.
	 */
	public static boolean isAdminServerReachable(String host, int port) {
		int timeOutMilliSeconds = 300;
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), timeOutMilliSeconds);
			return true;
		} catch (Exception e) {
			AMLog.logQuickFixErr("The admin server is not reachable from the probe to get the files. " +
					"Reason: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Downloads a QPM file from the admin server.
	 *
	 * This method constructs a command to execute a shell script that downloads a QPM file from the admin server.
	 * It checks if the admin server is reachable, updates the QPM details in the database, and verifies the
	 * downloaded file's checksum against the admin server's checksum.
	 *
	 * @param qpmFile The name of the QPM file to download.
	 * @return True if the file is successfully downloaded and verified, false otherwise.
	 *
	 */
	private static boolean downloadQPMFromAdmin(String qpmFile, String adminAppliedQPMPath, int serverID) {
		String qpmFullPath = adminAppliedQPMPath + File.separator + qpmFile;
		String websiteLocation = "https://QUICKFIX";
		boolean isWindows = System.getProperty("os.name") != null && System.getProperty("os.name").toLowerCase().contains("windows");
		String[] commandPath;
		if (isWindows) {
			commandPath = new String[]{System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe"};
		} else {
			commandPath = new String[]{"/bin/sh"};
		}

		List<String> scriptArgs = new ArrayList<>();
		String adminServerHost = EnterpriseUtil.getAdminServerHost();
		String adminServerPort = EnterpriseUtil.getAdminServerPort();
		String adminServerProtocol = "https";

		// The reachability probe runs only when both host and port are known, meaning neither is
		// "N.A". An unreachable admin marks the row FAILED/FAILED and stops before the script is
		// started.
		if (!"N.A".equals(adminServerPort) && !"N.A".equals(adminServerHost) && !isAdminServerReachable(adminServerHost, Integer.parseInt(adminServerPort))) {
			updateQPMDetails(serverID, "FAILED", "FAILED", qpmFile, QPMMessage.CENTRAL_SERVER_NOT_REACHABLE.getMessage(AMSecurityUtil.encodeHTML(adminServerHost + ":" + adminServerPort)), null);
			return false;
		}

		// On a standby, the file is fetched from the active peer instead of the admin server. The
		// reachability check above has already been done against the admin host.
		if (HAMgmtUtil.isCurrentStandby()) {
			Map<String, String> activeServerProperties = HAMgmtUtil.getActiveHostProps();
			adminServerHost = activeServerProperties.get("host");
			adminServerPort = activeServerProperties.get("port");
		}

		String downloadScriptPath = isWindows
				? "bin" + File.separator + "download.bat"
				: QPMConstants.WORKING_DIR + File.separator + "bin" + File.separator + "download.sh";
		if (isWindows) {
			scriptArgs.add("/C");
		}
		scriptArgs.add(downloadScriptPath);
		scriptArgs.add(websiteLocation);
		scriptArgs.add(adminServerHost);
		scriptArgs.add(adminServerPort);
		scriptArgs.add(adminServerProtocol);
		scriptArgs.add(qpmFullPath);
		scriptArgs.add("true");
		// Secret arguments are masked before the command is logged
		Set<String> secretArgs = new HashSet<>();
		// The standby authenticates with the failover key, and all other servers use the sync key.
		// The trailing "true"/"NONE" argument tells the script which of the two was used.
		String syncKey = HAMgmtUtil.isCurrentStandby() ? AMSecurityUtil.getFailoverKey() : Constants.getSyncKey();
		secretArgs.add(syncKey);
		scriptArgs.add(syncKey);
		scriptArgs.add("NONE");
		scriptArgs.add("NONE");
		scriptArgs.add("NONE");
		scriptArgs.add(HAMgmtUtil.isCurrentStandby() ? "true" : "NONE");

		//Add the necessary proxy arguments to communicate with the admin server
		if(ProxyUtil.isProxyRequired(adminServerHost)){
			Properties props = ProxyUtil.getProxyProps();
			String proxyHost = props.getProperty("host");
			String proxyPort = props.getProperty("port");
			String proxyUserName = props.getProperty("username");
			String proxyPwd = props.getProperty("password");

			scriptArgs.add(proxyHost);
			scriptArgs.add(proxyPort);
			scriptArgs.add(proxyUserName);
			secretArgs.add(proxyPwd);
			scriptArgs.add(proxyPwd);
		}
		try {
			// This validates that the port is numeric before the process starts. A non-numeric
			// port throws here and the method returns false.
			if (!"N.A".equals(adminServerPort)) {
				AMSecurityUtil.parseLong(adminServerPort);
			}
			ProcessBuilder processBuilder = new ProcessBuilder(commandPath);
			processBuilder.directory(new File(QPMConstants.WORKING_DIR));
			processBuilder.command().addAll(scriptArgs);
			Process downloadProcess = processBuilder.start();
			List<String> loggedCommand = new ArrayList<>(processBuilder.command());
			loggedCommand.replaceAll(arg -> secretArgs.contains(arg) ? "*****" : arg);
			AMLog.logQuickFixInfo("QPMDetailsUtil :: downloadQPMFromAdmin : Process builder command arguments for QPM download - " + String.join("+", loggedCommand));
			AMLog.logQuickFixInfo("QPMDetailsUtil :: downloadQPMFromAdmin : Download process started for the QPM file - " + qpmFile);

			InputStream inputStream = downloadProcess.getInputStream();
			InputStream errorStream = downloadProcess.getErrorStream();

			// Both output streams are drained on their own threads so the child process cannot
			// block on a full pipe before waitFor returns.
			ReaderThread inpThread = new ReaderThread(inputStream);
			ReaderThread errThread = new ReaderThread(errorStream);
			inpThread.start();
			errThread.start();
			// The exit code is only logged. Success is decided by the checksum comparison below,
			// not by the code.
			int code = downloadProcess.waitFor();
			AMLog.logQuickFixInfo("QPMDetailsUtil :: downloadQPMFromAdmin : Download process completed for the QPM file - " + qpmFile + " with the code " + code + " from the processbuilder");

			//Verifying the checksum of the downloaded file with the admin server checksum
			String checkSum = getCheckSumForQPMFIle(qpmFile);
			String adminServerChecksum = getCheckSumFromDB(qpmFile, serverID);
			File downloadedFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.QUICKFIXES_FOLDER, qpmFile);
			// When the file is missing after the script runs, the DB row keeps its previous status
			// and false is returned.
			if (downloadedFile.exists() && downloadedFile.isFile()) {
				// The local file must hash to the checksum that the admin recorded for this server
				// row. A null local checksum counts as a mismatch, and a mismatched file is
				// deleted.
				if (checkSum != null && checkSum.equalsIgnoreCase(adminServerChecksum)){
					updateQPMDetails(serverID, "COMPLETED", "NONE", qpmFile, QPMMessage.NONE.getMessage(), null);
					return true;
				} else {
					AMLog.logQuickFixInfo("QPMDetailsUtil::downloadQPMFromAdmin: Checksum mismatch detected. The downloaded file's checksum does not match the admin server's checksum. File: " + qpmFile + "and the checksum value is "+ checkSum);
					updateQPMDetails(serverID, "FAILED", "FAILED", qpmFile, QPMMessage.CHECKSUM_MISMATCH.getMessage(), null);
					AMLog.logQuickFixInfo("QPMDetailsUtil::downloadQPMFromAdmin: The file at path " + downloadedFile.getAbsolutePath() + " appears to be tampered. Deleting the file: " + downloadedFile.delete());
				}
			} else {
				AMLog.logQuickFixInfo("QPMDetailsUtil::downloadQPMFromAdmin: The QPM file " + downloadedFile.getAbsolutePath() + " does not exist or is not a valid file.");
			}

		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil :: downloadQPMFromAdmin : Exception in executing download script for the file [" + qpmFile + "]");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Initiates the deployment of QPM files for the
	 * specified server. This method checks the "quickfixes" directory for the
	 * latest QPM file and attempts to apply it.
	 *
	 * @param serverID The unique identifier of the server to which the QPM
	 *                 deployment is to be applied.
	 *
	 * Process: 1. Verify if the "quickfixes" folder exists and contains files. 2.
	 * If QPM files are found, sort them by modification date and retrieve the
	 * most recent. 3. If the QPM file is part of Emergency patch and its status
	 * is missing, "Available" or "Downloaded", skip the deployment. 4.
	 * Check if the QPM has already been applied to the server; if so, delete the
	 * file and log the action. 5. Otherwise, apply the QPM to the server.
	 */
	public static void initiateQPMDeployment(int serverID){
		File qpmFolder = new File(System.getProperty("webnms.rootdir") + File.separator + "quickfixes");

		try{
			//Check if the quickfixes folder is present and not empty
			if(qpmFolder.exists() && qpmFolder.isDirectory()){
				File[] qpmFiles = qpmFolder.listFiles(file -> file.getName().endsWith(".ppm") && file.getName().contains("quick_fix"));
				if(qpmFiles == null || qpmFiles.length == 0){
					AMLog.logQuickFixInfo("QPMDetailsUtil :: initiateQPMDeployment : No Quick Fix (QPM) files found in the quickfixes directory.");
					return;
				}
				// The comparator puts the newest file first. Only qpmFiles[0] is considered at
				// startup, and older files are not touched.
				Comparator<File> lastModifiedComparator = (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified());

				//Sort the files based on its modified date
				Arrays.sort(qpmFiles, lastModifiedComparator);

				File qpmFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.QUICKFIXES_FOLDER, qpmFiles[0].getName());
				if(isEmergencyPatchFile(qpmFile.getName())) {
					String epStatus = getEmergencyPatchStatusByFileName(qpmFile.getName());
					// An emergency-patch file with no status, or with status Available or
					// Downloaded, is not deployed yet. Any other status lets deployment go on.
					if(epStatus == null || "Available".equalsIgnoreCase(epStatus) || "Downloaded".equalsIgnoreCase(epStatus)) {
						AMLog.logQuickFixInfo("QPMDetailsUtil :: initiateQPMDeployment : The file " + qpmFile.getName() + " is managed by Emergency Patching. Upgrade not yet initiated (status: " + epStatus + "). Skipping deployment.");
						return;
					} else {
						AMLog.logQuickFixInfo("QPMDetailsUtil :: initiateQPMDeployment : The file " + qpmFile.getName() + " is an emergency patch with status: " + epStatus + ". Proceeding with deployment.");
					}
				}

				//Check whether it is already applied or not
				long appliedTime = hasQPMApplied(qpmFile.getName(), serverID, null);
				// A completed row for this file, indicated by MODIFIEDTIME > 0, means it was
				// already applied. The leftover file is deleted instead of being applied again.
				if(appliedTime > 0){
					AMLog.logQuickFixInfo("QPMDetailsUtil :: initiateQPMDeployment : QPM already applied in the startup. QPM File : " + qpmFile.getName() + ".Hence deleting the QPM file :" + qpmFile.delete());
					return;
				}
				applyQPM(qpmFile,serverID,0L);
			}
		}catch (Exception e){
			AMLog.logQuickFixErr("QPMDetailsUtil :: initiateQPMDeployment : Exception in applying QPM in the startup . Message :" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Checks if a QPM related to the peer server is currently in progress
	 *
	 * This method checks if a QPM is currently in progress
	 * for the peer server by querying the database.
	 *
	 * @param connection The database connection used to execute queries.
	 * @return true if a QPM is in progress on the peer server, false otherwise.
	 */
	public static boolean isPeerServerQPMisInProgress(Connection connection) {
		// Get the ID of the peer server we are making this check for
		int peerServerID = HAMgmtUtil.getPeerServerID();

		// SQL query to check if there are any QPMs with UPGRADESTATUS 'INPROGRESS' for the specified server
		String inProgressPeerQPMQuery = "SELECT QPMNAME FROM AM_QPM_DETAILS WHERE UPGRADESTATUS=? AND SERVERID=?";
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// Prepare the SQL statement
			ps = connection.prepareStatement(inProgressPeerQPMQuery);
			ps.setString(1, "INPROGRESS"); // Set the status to 'INPROGRESS'
			ps.setInt(2, peerServerID); // Set the peer server ID
			rs = AMConnectionPool.executeQuery(ps); // Execute the query

			// Check if any QPM record was found
			if(rs.next()) {
				AMLog.logActionInfo("QuickFixTimerTask :: isPeerServerQPMisInProgress: Peer server with serverID " + peerServerID + " is currently applying QPM " + rs.getString("QPMNAME"));
				return true; // Return true if a QPM is in progress
			}
		} catch(Exception e) {
			// Log any exceptions that occur during the process
			AMLog.logQuickFixErr("QuickFixTimerTask :: isPeerServerQPMisInProgress: Exception while checking the peer server QPM in progress status : " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Ensure resources are closed properly to prevent memory leaks
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return false; // Return false if no QPM is in progress or an exception occurred
	}

	/**
	 * Updates the status of the QPM auto-restart setting.
	 *
	 * @param isAutoRestartEnabled A boolean indicating whether the auto-restart
	 *                             feature is enabled. If true, the auto-restart
	 *                             feature is enabled; if false, it is disabled.
	 */
	public static void updateAutoRestartKeyValue(boolean isAutoRestartEnabled){
		AppManagerUtil.enableorDisableGlobalConfigSetting("am.qpm.auto.restart",isAutoRestartEnabled);
	}


	/**
	 * Get all the downloaded QPM details for the given QPM file name for the server with
	 * serverID Returns a set of QPMDetailsDTO objects containing qpm details if
	 * found or an empty set
	 *
	 * @param serverID       The unique identifier of the server from which to fetch QPM details.
	 * @param qpmName        The name of the QPM file to fetch details for.
	 * @param connection     The database connection used for query execution - nullable.
	 */
	public static Set<QPMDetailsDTO> getIndividualQPMDetails(int serverID, String qpmName, Connection connection){
		String query = "select * from AM_QPM_DETAILS where SERVERID=? and QPMNAME=? and DOWNLOADSTATUS=?";
		PreparedStatement ps = null;
		Set<QPMDetailsDTO> qpmData = new HashSet<>();
		try{
			if(connection != null){
				ps = connection.prepareStatement(query);
			}else{
				ps = AMConnectionPool.getPreparedStatement(query);
			}
			ps.setInt(1,serverID);
			ps.setString(2,qpmName);
			ps.setString(3,"COMPLETED");
			qpmData = getQPMDetailsObject(ps);
		}catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil :: getIndividualQPMDetails : Error executing query: " + query + ". Exception message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return qpmData;
	}

	/**
	 * Applies the given QPM file to the system.
	 *
	 * This method updates the QPM details in the database and, after the given delay, starts the upgrade
	 * script for the QPM file and shuts down the Applications Manager.
	 *
	 * @param qpmFile The QPM file to be applied.
	 * @param serverID The ID of the server on which the QPM is to be applied.
	 * @param delay The delay in milliseconds to wait before starting the QPM application process.
	 */
	public static void applyQPM(File qpmFile, int serverID, long delay) {
		boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");

		Set<QPMDetailsDTO> qpmData = getIndividualQPMDetails(serverID, qpmFile.getName(), null);
		InputStream inputStream = null;
		InputStream errorStream = null;
		QPMDetailsDTO qpmDetailsDTO = null;
		Iterator<QPMDetailsDTO> iterator = qpmData.iterator();
		if (iterator.hasNext()) {
			qpmDetailsDTO = iterator.next();
		}
		try {
			// The status comes from the first row that getIndividualQPMDetails returns. A missing
			// row gives null and falls through to the "No DB entry" branch.
			String upgradeStatus = qpmDetailsDTO != null ? qpmDetailsDTO.getUpgradeStatus() : null;
			if("COMPLETED".equals(upgradeStatus)){
				AMLog.logQuickFixInfo("The qpmFile " + qpmDetailsDTO.getQpmName() + " is already deployed on "+ new Date(qpmDetailsDTO.getModifiedTime()) +". Hence deleting the file " + qpmFile.delete());

			}else if("FAILED".equalsIgnoreCase(upgradeStatus)){
				AMLog.logQuickFixErr("QPMDetails :: applyQPM : QPM application failed already");
			} else if("NONE".equals(upgradeStatus)) {
				// The row is set to INPROGRESS before the upgrade script starts.
				// checkAndUpdateQPMStatus looks for exactly that status on the next startup.
				updateQPMDetails(serverID, "COMPLETED", "INPROGRESS", qpmFile.getName(), QPMMessage.IN_PROGRESS.getMessage(), null);
				AMLog.logQuickFixInfo("The qpmFile " + qpmDetailsDTO.getQpmName() + "installation process begins on " + new Date());

				String[] commandPath = null;
				List<String> scriptArgs = new ArrayList<>();
				String easyUpgradeBatPath = "";

				if (isWindows) {
					easyUpgradeBatPath = "bin" + File.separator + "APMEasyUpgrade.bat";
					commandPath = new String[]{System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe"};
					scriptArgs.add("/C");
					scriptArgs.add(easyUpgradeBatPath);
					// On Windows the script gets a path relative to the working directory,
					// starting at "quickfixes". On other platforms it gets the canonical path.
					scriptArgs.add(qpmFile.getAbsolutePath().substring(qpmFile.getAbsolutePath().indexOf("quickfixes")));
				} else {
					easyUpgradeBatPath = QPMConstants.WORKING_DIR + File.separator + "bin" + File.separator + "APMEasyUpgrade.sh";
					scriptArgs.add(easyUpgradeBatPath);
					commandPath = new String[]{"/bin/sh"};
					scriptArgs.add(qpmFile.getCanonicalPath());
				}

				ProcessBuilder processBuilder = new ProcessBuilder(commandPath);
				processBuilder.directory(new File(QPMConstants.WORKING_DIR));
				processBuilder.command().addAll(scriptArgs);

				// The delay, the script start and the server shutdown run on a common-pool thread,
				// so applyQPM returns right away. The shutdown follows start() without waiting for
				// the script to finish.
				CompletableFuture.runAsync(() -> {
					try {
						Thread.sleep(delay);
						processBuilder.start();
						AMLog.logQuickFixInfo("QPMDetailsUtil :: applyQPM :Shutting Down Applications Manager through the shutDownNMSServer");
						ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
					} catch (Exception e) {
						AMLog.logQuickFixErr("PatchManagementController :: Async QPM application failed: " + e.getMessage());
						e.printStackTrace();
					}
				});
			}else{
				AMLog.logQuickFixInfo("No DB entry found for the file  " + qpmFile.getName());
			}
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::applyQPM: Exception occurred while applying the QPM file: " + qpmFile.getName());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					AMLog.logQuickFixErr("QPMDetailsUtil::applyQPM: Exception occurred while closing the input stream.");
					e.printStackTrace();
				}
			}
			if (errorStream != null) {
				try {
					errorStream.close();
				} catch (IOException e) {
					AMLog.logQuickFixErr("QPMDetailsUtil::applyQPM: Exception occurred while closing the error stream.");
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * The following are the steps to be performed by this method: 1. Get the
	 * qpm details from DB and find if we have any qpm installation in
	 * "inprogress" state 2. If UPGRADESTATUS is kept as "INPROGRESS", validate
	 * the qpm was successfully installed. If the qpm was installed then
	 * update status as completed or else it's updated as failed
	 *
	 */
	public static void checkAndUpdateQPMStatus(File qpmFile, int serverID, Connection connection){
		Set<QPMDetailsDTO> qpmData = getIndividualQPMDetails(serverID, qpmFile.getName(), connection);
		QPMDetailsDTO qpmDetailsDTO = null;
		String upgradeStatus = null;
		if(qpmData.size()>0) {
			Iterator<QPMDetailsDTO> iterator = qpmData.iterator();
			if (iterator.hasNext()) {
				qpmDetailsDTO = iterator.next();
			}
			upgradeStatus = qpmDetailsDTO != null ? qpmDetailsDTO.getUpgradeStatus() : null;
		}
		try {
			// Only an INPROGRESS row is settled here. Success requires the QPM to be listed in
			// specs.xml. On success the file is archived, the row is marked completed, older
			// pending QPMs are marked skipped, and the emergency status is updated. On failure the
			// file is deleted.
			if("INPROGRESS".equals(upgradeStatus)) {
				boolean isDataPersisted = fetchAndPersistQPMDetails(qpmFile.getName(), connection);
				if(isDataPersisted) {
					moveFileToAppliedQuickFixes(qpmFile);
					updateQPMDetails(serverID, "COMPLETED", "COMPLETED", qpmDetailsDTO.getQpmName(), QPMMessage.INSTALLED.getMessage(), connection);
					// This must run after the COMPLETED update. hasQPMApplied then returns the
					// fresh MODIFIEDTIME, which acts as the cut-off for marking older pending QPMs
					// SKIPPED.
					updateSkippedQPMDetails(serverID, qpmDetailsDTO.getQpmName(), connection);
					updateEmergencyPatchStatusByFileName(qpmFile.getName(), "Upgrade Completed");
				}else{
					updateQPMDetails(serverID, "COMPLETED", "FAILED", qpmDetailsDTO.getQpmName(), QPMMessage.UPDATE_MANAGER_FAILURE.getMessage(), connection);
					FileUtils.delete(qpmFile);
					updateEmergencyPatchStatusByFileName(qpmFile.getName(), "Upgrade Failed");
				}
			}else{
				AMLog.logQuickFixInfo("QPMDetailsUtil :: checkAndUpdateQPMStatus : No INPROGRESS status found for the QPM file " + qpmFile.getName() + " during the server startuo. Current status: " + upgradeStatus);
			}
		} catch(Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil:: checkAndUpdateQPMStatus : Exception occurred while checking and updating the QPM status for the file: " + qpmFile.getName());
			e.printStackTrace();
		}
	}

	/**
	 * Updates details for skipped QPM files
	 *
	 * This method identifies QPMs that have been skipped based on their modification time and updates their details in the database.
	 * It performs the following steps:
	 * 1. Checks the last applied time of the QPM to determine which files were skipped.
	 * 2. Queries the database for QPMs that have a 'COMPLETED' download status, 'NONE' upgrade status, and a modification time earlier than the last applied time.
	 * 3. Updates the details of the skipped QPMs in the database.
	 * 4. Logs any exceptions that occur during the process and ensures resources are properly closed to prevent memory leaks.
	 *
	 */
	private static void updateSkippedQPMDetails(int serverID, String qpmName, Connection connection) {
		long qpmAppliedTime = hasQPMApplied(qpmName, serverID, connection);
		Set<String> skippedQPMs = new HashSet<>();
		String selectQuery = "select QPMNAME from AM_QPM_DETAILS where SERVERID=? and DOWNLOADSTATUS=? and UPGRADESTATUS=? and MODIFIEDTIME<?";
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = connection.prepareStatement(selectQuery);
			ps.setInt(1, serverID);
			ps.setString(2, "COMPLETED");
			ps.setString(3, "NONE");
			ps.setLong(4, qpmAppliedTime);
			rs = ps.executeQuery();
			while (rs.next()) {
				skippedQPMs.add(rs.getString("QPMNAME"));
			}
			updateSkippedQPMInBatch(skippedQPMs, serverID, connection);
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::updateSkippedQPMDetails: Exception occurred while updating the skipped QPM details.");
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Updates the status of multiple QPM files in batch
	 *
	 * This method updates the status of multiple QPMs marking them as 'SKIPPED' in the database.
	 * It performs the following steps:
	 * 1. If the skippedQPMs set is empty, the method returns immediately.
	 * 2. Records the current time in milliseconds.
	 * 3. Prepares an SQL update query to modify the upgrade status, modified time, and description of each QPM.
	 * 4. Executes the batch update and logs the number of rows updated.
	 * 5. Logs any exceptions that occur during the process and ensures resources are properly closed to prevent memory leaks.
	 *
	 */
	private static void updateSkippedQPMInBatch(Set<String> skippedQPMs, int serverID, Connection connection) {
		if (skippedQPMs.isEmpty()) {
			return;
		}
		long currentTimeMillis = System.currentTimeMillis();
		// Only this server's rows with the QPMNAME are marked SKIPPED. The count logged below is
		// the number of batched statements, not the number of rows changed.
		String updateQuery = "update AM_QPM_DETAILS set UPGRADESTATUS=?, MODIFIEDTIME=?, DESCRIPTION=? where QPMNAME=? and SERVERID=?";
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(updateQuery);
			for (String qpmName : skippedQPMs) {
				ps.setString(1, "SKIPPED");
				ps.setLong(2, currentTimeMillis);
				ps.setString(3, QPMMessage.SKIPPED.getMessage());
				ps.setString(4, qpmName);
				ps.setInt(5, serverID);
				ps.addBatch();
			}
			int[] result = ps.executeBatch();
			AMLog.logQuickFixInfo("QPMDetailsUtil::updateSkippedQPMInBatch: Number of rows updated for the skipped QPMs is " + result.length);
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::updateSkippedQPMInBatch: Exception occurred while updating the skipped QPM details in batch.Message :"+e.getMessage());
			e.printStackTrace();
		}finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Moves the QPM file to the Applied Quick Fixes folder
	 *
	 * This method moves the specified QPM file to the Applied Quick Fixes folder.
	 * It performs the following steps:
	 * 1. Attempts to get the secure file path for the Applied Quick Fixes folder.
	 * 2. Checks if the parent directory exists, and creates it if it does not.
	 * 3. Moves the QPM file to the Applied Quick Fixes folder.
	 * 4. Logs the result of the operation, indicating whether the file was successfully moved or not.
	 * 5. Logs any exceptions that occur during the process and prints the stack trace.
	 *
	 */
	private static void moveFileToAppliedQuickFixes(File qpmFile) {
		File appliedQuickFixes;
		try {
			appliedQuickFixes = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APPLIED_QUICKFIXES_FOLDER, qpmFile.getName());
			File parentDir = appliedQuickFixes.getParentFile();

			if (parentDir != null && !parentDir.exists()) {
				boolean isDirCreated = parentDir.mkdirs();
				AMLog.logQuickFixInfo("QPMDetailsUtil::moveFileToAppliedQuickFixes: The directory " + parentDir.getAbsolutePath() + " does not exist. Attempted to create it, and the result is: " + isDirCreated);
			}
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::moveFileToAppliedQuickFixes: Exception occurred while getting the file path for the Applied Quick Fixes folder.");
			e.printStackTrace();
			return;
		}
		if (qpmFile.renameTo(appliedQuickFixes)) {
			AMLog.logQuickFixInfo("QPMDetailsUtil::moveFileToAppliedQuickFixes: The QPM file " + qpmFile.getName() + " has been moved to the Applied Quick Fixes folder.");
		} else {
			AMLog.logQuickFixErr("QPMDetailsUtil::moveFileToAppliedQuickFixes: The QPM file " + qpmFile.getName() + " could not be moved to the Applied Quick Fixes folder.");
		}
	}


	/**
	 * Method to fetch the data during the server startup from the specs.xml file and persist it in the database
	 *
	 * The details of the matching patch are stored in the AM_APPLIED_QPM table and in the qpmDetails json file.
	 * Returns true if the given QPM was found in the specs.xml file.
	 */
	private static boolean fetchAndPersistQPMDetails(String qpmName, Connection connection) {
		try{
			File specsXML = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.PATCH_FOLDER, "specs.xml");
			if(specsXML.exists() && specsXML.isFile()) {
				DocumentBuilder documentBuilder = com.adventnet.iam.security.SecurityUtil.getDocumentBuilder();
				Document document = documentBuilder.parse(specsXML);
				if(document != null){
					NodeList versionDetailsList = document.getElementsByTagName("VERSION");
					for (int i = 0; i < versionDetailsList.getLength(); i++) {
						Node versionNode = versionDetailsList.item(i);
						if (versionNode != null) {
							NamedNodeMap attributesMap = versionNode.getAttributes();
							// Every VERSION element needs PatchName, Size and Date attributes. A
							// missing attribute or a non-numeric Size throws, the scan stops, and
							// the method returns false.
							String patchName = attributesMap.getNamedItem("PatchName").getNodeValue();
							long patchSizeInBytes = Long.parseLong(attributesMap.getNamedItem("Size").getNodeValue());
							String installedTime = attributesMap.getNamedItem("Date").getNodeValue();
							if(qpmName.equals(patchName)) {
								AppliedQPMDTO appliedQPMDTO = fetchAppliedQPMDetailsFromFile(patchName, installedTime, patchSizeInBytes);
								insertIntoAppliedQPMDetailsTable(appliedQPMDTO,connection);
								insertQPMDetailsFile(appliedQPMDTO); // Updating the qpmDetails json file
								return true;
							}
						}
					}
				}}
		}catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::fetchAndPersistQPMDetails: Exception in getting data from the specs.xml file . Message -> " + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Method to Insert the QPM details to the file qpmDetails_<BUILD_NUMBER>.json
	 * The file holds the list of applied patches
	 */
	private static void insertQPMDetailsFile(AppliedQPMDTO appliedQPMDTO) {
		String fileName = "qpmDetails_"+SWMgmtUtil.getRunningBuildNumber() + ".json";
		JSONArray qpmDetails = new JSONArray();

		try {
			File qpmDetailsFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.CONF_QUICKFIX_FOLDER, fileName);
			boolean isFileCreated = false;

			if(!qpmDetailsFile.exists()){
				isFileCreated = qpmDetailsFile.createNewFile();
				AMLog.logQuickFixInfo("QPMDetailsUtil::insertQPMDetailsFile: File created status for the file \"" + qpmDetailsFile.getAbsolutePath() + "\" is "+isFileCreated);
			}

			// Checking whether the given QPM details is already present
			if(!isFileCreated) {
				try(BufferedReader reader = new BufferedReader(new FileReader(qpmDetailsFile))) {
					StringBuilder content = new StringBuilder();
					String line;
					while((line = reader.readLine()) != null) {
						content.append(line);
					}
					if(content.length() > 0) {
						qpmDetails = new JSONArray(content.toString());
						for(int i = 0; i < qpmDetails.length(); i++) {
							JSONObject obj = qpmDetails.getJSONObject(i);
							// Return if the qpmDetails is already present
							if(obj.getString("qpmName").equals(appliedQPMDTO.getQpmName())) {
								return;
							}
						}
					}
				}
			}

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("qpmName", appliedQPMDTO.getQpmName());
			jsonObject.put("bugID", appliedQPMDTO.getBugId());
			jsonObject.put("description", appliedQPMDTO.getDescription());
			jsonObject.put("installedTime", appliedQPMDTO.getModifiedTime());
			qpmDetails.put(jsonObject);

			//Write the data back to the file
			try(BufferedWriter writer = new BufferedWriter(new FileWriter(qpmDetailsFile))) {
				writer.write(qpmDetails.toString(4));
			}

			AMLog.logQuickFixInfo("QPMDetailsUtil::insertQPMDetailsFile: Data inserted successfully into file: " + fileName);
		} catch(Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::insertQPMDetailsFile: Exception occurred while inserting data into " + fileName + ": " + e.getMessage());
		}
	}


	/**
	 * Insert the details of a QPM file into the AM_APPLIED_QPM table.
	 *
	 * @param appliedQPMDTO : The QPM details to be inserted into the database.
	 * @param connection    : The connection to the database.
	 */
	private static void insertIntoAppliedQPMDetailsTable(AppliedQPMDTO appliedQPMDTO,Connection connection){
		String query = "insert into AM_APPLIED_QPM (BUILDNUMBER,QPMNAME,MODIFIEDFILES,BUGID,DESCRIPTION,QPMSIZE,MODIFIEDTIME) values (?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(query);
			ps.setString(1, appliedQPMDTO.getBuildNumber());
			ps.setString(2, appliedQPMDTO.getQpmName());
			ps.setString(3, appliedQPMDTO.getModifiedFiles());
			ps.setString(4, appliedQPMDTO.getBugId());
			ps.setString(5, appliedQPMDTO.getDescription());
			ps.setString(6, appliedQPMDTO.getQpmSize() + " MB");
			ps.setLong(7, appliedQPMDTO.getModifiedTime());
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::insertIntoAppliedQPMDetailsTable: Exception occurred while inserting data " + appliedQPMDTO + " into the AM_APPLIED_QPM_DETAILS table.");
			e.printStackTrace();
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					AMLog.logQuickFixErr("QPMDetailsUtil::insertIntoAppliedQPMDetailsTable: Exception occurred while closing the prepared statement.");
					e.printStackTrace();
				}
			}
		}
	}

	private static AppliedQPMDTO fetchAppliedQPMDetailsFromFile(String patchName, String installedTime, long patchSizeInBytes) {

		AppliedQPMDTO appliedQPMDTO = new AppliedQPMDTO();
		appliedQPMDTO.setBuildNumber(SWMgmtUtil.getRunningBuildNumber());
		appliedQPMDTO.setQpmName(patchName);
		// When the date does not match the pattern, dateToMillis falls back to the current time.
		appliedQPMDTO.setModifiedTime(dateToMillis(installedTime,"dd MMMM yyyy h:mm a"));
		// Bytes are converted to MB and rounded to two decimals with a US locale so that
		// parseFloat accepts the decimal point. For example, 1572864 bytes gives 1.50.
		appliedQPMDTO.setQpmSize(Float.parseFloat(String.format(Locale.US, "%.2f", patchSizeInBytes / (1024.0 * 1024.0))));
		getModifiedFileAndDescription(appliedQPMDTO);
		return appliedQPMDTO;
	}

	/**
	 * Fetches QPM details for multiple probe servers.
	 *
	 * This method retrieves QPM details from multiple probe servers. It performs the following steps:
	 *
	 * 1. Initializes a JSONArray to store the QPM details for each probe server.
	 * 2. Creates a fixed thread pool with 10 threads to handle asynchronous operations.
	 * 3. Iterates over the selected probe IDs and submits tasks to the executor for each probe.
	 * 4. Each task performs the following steps:
	 *    a. Constructs a JSONObject to store the probe-specific QPM details.
	 *    b. Calculates the server ID by multiplying the probe ID by a range constant.
	 *    c. Attempts to fetch the QPM details from the probe server using the sync key.
	 *    d. If the response is invalid, returns null.
	 *    e. If the response has a status code of 200, parses the response and returns the details.
	 *    f. For any other status code, constructs a basic JSONObject with server details and marks the probe as unreachable.
	 *    g. Logs any exceptions that occur during the process.
	 * 5. Shuts down the executor so that no further tasks are accepted.
	 * 6. Collects the results of the asynchronous tasks and adds non-null results to the QPM details array.
	 *
	 */
	public static JSONArray fetchProbeQPMDetails(String[] selectedProbeIDs) {
		JSONArray probeQPMArray = new JSONArray();
		ExecutorService executor = Executors.newFixedThreadPool(10);
		List<Future<JSONObject>> futures = new ArrayList<>();

		for (String probeId : selectedProbeIDs) {
			Future<JSONObject> future = executor.submit(() -> {
				JSONObject probeQPMDetails = new JSONObject();
				// A probe's server ID is its probe ID times RANGE. The same value is used as
				// ALLOTED_GLOBAL_RANGE when the host and port are looked up.
				long serverId = Long.valueOf(probeId) * EnterpriseUtil.RANGE;
				try {
					HashMap<String, Object> probeResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(serverId, "/api/v3/patch/quickfixes", "G", new HashMap<String, String>(), 120);

					if (!SecurityUtil.isValid(probeResponse)) {
						AMLog.logQuickFixErr("Invalid response for serverId: " + serverId);
						return null;
					}

					int responseCode = Integer.parseInt((String) probeResponse.get("responsecode"));
					if (responseCode == 200) {
						JSONObject json = new JSONObject((String) probeResponse.get("htmlresponse"));
						// Only the first element of "data" is used. MODIFIEDTIME values are
						// converted from epoch millis to Date objects for display.
						JSONObject dataObject = json.getJSONArray("data").getJSONObject(0);
						dataObject.put("serverId", probeId);
						if (dataObject.has("qpmDetails")) {
							JSONArray qpmFileDetailsArray = dataObject.getJSONArray("qpmDetails");
							for (int i = 0; i < qpmFileDetailsArray.length(); i++) {
								JSONObject fileObject = qpmFileDetailsArray.getJSONObject(i);
								long modifiedTime = fileObject.getLong("MODIFIEDTIME");
								fileObject.put("MODIFIEDTIME", new Date(modifiedTime));
							}
						}
						return dataObject;
					} else {
						Map<String, String> serverDetailsMap = getProbeServerDetailsMap(serverId);
						probeQPMDetails.put("serverId", probeId);
						probeQPMDetails.put("hostName", serverDetailsMap.get("HOST") + ":" + serverDetailsMap.get("PORT"));
						probeQPMDetails.put("serverType", "Probe");
						probeQPMDetails.put("isProbeReachable", false);
						probeQPMDetails.put("qpmDetails", new JSONArray());
						return probeQPMDetails;
					}

				} catch (Exception e) {
					AMLog.logQuickFixErr("Exception while fetching QPM for serverId " + serverId + " : " + e.getMessage());
					e.printStackTrace();
					return null;
				}
			});

			futures.add(future);
		}

		// shutdown() lets the queued tasks finish. Each result is waited for up to 240 s, and a
		// result that times out or fails is logged and left out.
		executor.shutdown();

		for (Future<JSONObject> future : futures) {
			try {
				JSONObject result = future.get(240, TimeUnit.SECONDS);
				if (result != null) {
					probeQPMArray.put(result);
				}
			} catch (Exception e) {
				AMLog.logQuickFixErr("QPMDetailsUtil: fetchProbeQPMDetails :: Future execution failed: " + e.getMessage());
			}
		}

		return probeQPMArray;
	}


	/**
	 * Fetches QPM details for the current running instance of the server.
	 *
	 * This method constructs a JSON array containing the details of the current server, including its ID, hostname, server type, and whether auto-apply of QPM is enabled.
	 * It retrieves additional QPM details from the database and sorts them by a numeric value extracted from the QPM names. The most recent QPM status is validated by examining the
	 * download and upgrade statuses of the QPMs, and an action type is determined based on these statuses.
	 *
	 * The method also checks if the specs.xml file exists and includes this information in the response if relevant.
	 *
	 * @param buildVersion The build version of the current server.
	 * @param serverType   The type of the server.
	 * @return A JSON array containing the details of the current server and its QPMs.
	 * @throws UserTransactionException If a transaction system error occurs.
	 * @throws SQLException             If a database access error occurs.
	 * @throws NmsStorageException      If an error occurs while retrieving server information.
	 */
	public static JSONArray fetchStandAloneQPMDetails(long buildVersion,String serverType) throws UserTransactionException, SQLException, NmsStorageException {
		JSONArray currentServerArray = new JSONArray();
		JSONObject currentServerObject = new JSONObject();

		Properties amServerProps = EnterpriseUtil.getAMServerProperties();
		int serverID = SWMgmtUtil.getServerID();
		String hostName = AppManagerInetAddress.getInstance().getLocalHostName();
		String port = amServerProps.getProperty("am.ssl.port");

		boolean isAnyQPMApplied = false;
		boolean isAutoRestartEnabled = DBUtil.getGlobalConfigValueasBoolean("am.qpm.auto.restart");
		currentServerObject.put("serverId", String.valueOf(serverID));
		currentServerObject.put("hostName", hostName + ":" + port);
		currentServerObject.put("serverType", serverType);
		currentServerObject.put("isAutoApplyQPMEnabled", isAutoRestartEnabled);

		JSONArray qpmDetailsArray = new JSONArray();
		String query = "select QPMNAME,DOWNLOADSTATUS,UPGRADESTATUS,MODIFIEDTIME,USERNAME,DESCRIPTION from AM_QPM_DETAILS where BUILDNUMBER=? and SERVERID=?";
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			preparedStatement = AMConnectionPool.getPreparedStatement(query);
			preparedStatement.setString(1, String.valueOf(buildVersion));
			preparedStatement.setInt(2, serverID);
			rs = AMConnectionPool.executeQuery(preparedStatement);

			List<JSONObject> qpmList = new ArrayList<>();

			while (rs.next()) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("QPMNAME", rs.getString("QPMNAME"));
				String downloadStatus = rs.getString("DOWNLOADSTATUS");
				// The NONE statuses are rewritten to display labels before sorting. The action
				// checks below compare against those labels, not the raw DB values.
				jsonObject.put("DOWNLOADSTATUS", "NONE".equalsIgnoreCase(downloadStatus) ? "YET TO DOWNLOAD" : downloadStatus);
				String upgradeStatus = rs.getString("UPGRADESTATUS");
				if("COMPLETED".equalsIgnoreCase(upgradeStatus)){
					isAnyQPMApplied = true;
				}
				jsonObject.put("UPGRADESTATUS", "NONE".equalsIgnoreCase(upgradeStatus) ? "YET TO UPGRADE" : upgradeStatus);
				long modifiedTime = rs.getLong("MODIFIEDTIME");
				jsonObject.put("MODIFIEDTIME", new Date(modifiedTime));
				String userName = rs.getString("USERNAME");
				jsonObject.put("userName",userName);
				jsonObject.put("actionContent", rs.getString("DESCRIPTION"));
				qpmList.add(jsonObject);
			}

			// Sorted newest-first by the number between the last '_' and the last '.' in QPMNAME,
			// e.g. "x_quick_fix_42.ppm" gives 42. Names without that shape, or with a non-numeric
			// part, sort as 0 and so end up last.
			qpmList.sort(Comparator.comparingLong((JSONObject obj) -> {
				String qpmName = obj.optString("QPMNAME", "");
				try {
					int lastUnderscore = qpmName.lastIndexOf('_');
					int lastDot = qpmName.lastIndexOf('.');
					if (lastUnderscore != -1 && lastDot != -1 && lastUnderscore < lastDot) {
						String numStr = qpmName.substring(lastUnderscore + 1, lastDot);
						return Long.parseLong(numStr);
					}
				} catch (Exception e) {
					AMLog.logQuickFixErr("QPMDetailsUtil: fetchStandAloneQPMDetails :: Exception while parsing QPM number from QPMNAME: " + qpmName + ". Message: " + e.getMessage());
					e.printStackTrace();
				}
				return 0L;
			}).reversed());

			boolean isFirst = true;
			for (JSONObject jsonObject : qpmList) {
				String upgradeStatus = jsonObject.optString("UPGRADESTATUS");
				String downloadStatus = jsonObject.optString("DOWNLOADSTATUS");

				// Only the first entry after sorting, which is the highest numbered QPM, can be
				// actionable. Every other row is reported as Installed-free history: completed
				// rows get "None", and pending or skipped rows get "Skipped".
				if (isFirst) {
					if ("COMPLETED".equalsIgnoreCase(upgradeStatus)) {
						jsonObject.put("actionType", "Installed");
						jsonObject.put("isActionable", false);
					} else if ("COMPLETED".equalsIgnoreCase(downloadStatus) && "YET TO UPGRADE".equalsIgnoreCase(upgradeStatus)) {
						jsonObject.put("actionType", "Apply");
						jsonObject.put("actionContent", QPMMessage.APPLY.getMessage());
						jsonObject.put("isActionable", true);
					} else if ("INPROGRESS".equalsIgnoreCase(upgradeStatus) || ("COMPLETED".equalsIgnoreCase(downloadStatus) && !"FAILED".equalsIgnoreCase(upgradeStatus))) {
						jsonObject.put("actionType", "In Progress");
						jsonObject.put("isActionable", false);
					} else if ("FAILED".equalsIgnoreCase(upgradeStatus) || "FAILED".equalsIgnoreCase(downloadStatus)) {
						jsonObject.put("actionType", "Failed");
						jsonObject.put("isActionable", false);
					} else {
						jsonObject.put("actionType", "None");
						jsonObject.put("isActionable", false);
					}
				} else {
					String actionType = "None";
					// The switch needs a non-null upgradeStatus, and optString gives "" when the
					// key is absent. "YET TO UPGRADE" here is the display label that the loop
					// above put in place of NONE.
					switch (upgradeStatus) {
						case "COMPLETED":
							break;
						case "FAILED":
							actionType = "Failed";
							break;
						case "YET TO UPGRADE":
						case "SKIPPED":
							actionType = "Skipped";
							jsonObject.put("actionContent", QPMMessage.SKIPPED.getMessage());
							break;
					}

					jsonObject.put("actionType", actionType);
					jsonObject.put("isActionable", false);
				}

				qpmDetailsArray.put(jsonObject);
				isFirst = false;
			}

			currentServerObject.put("qpmDetails", qpmDetailsArray);
			if(isAnyQPMApplied){
				currentServerObject.put("isSpecsXMLAvailable",validateIsSpecsXMLExists());
			}
			currentServerArray.put(currentServerObject);
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil :: fetchQPMDetails() : Exception in getting QPMDetails form the table AM_QPM_DETAILS" + e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStatement);
		}
		return currentServerArray;
	}

	/**
	 * Fetches QPM details for either a stand-alone server or multiple probe servers.
	 *
	 * This method acts as a controller to delegate the fetching of QPM details based on the server type.
	 * If the server type is "Probe", it fetches QPM details for the specified probe servers.
	 * For other server types, it retrieves QPM details for the current stand-alone server.
	 *
	 * The method handles exceptions by logging them and returning an empty JSON array if an error occurs.
	 *
	 * @param runningBuildVersion The build version of the server, used to fetch relevant QPM details.
	 * @param selectedProbeServers An array of probe server IDs for which QPM details are to be fetched.
	 * @param serverType The type of the server (e.g., "Probe").
	 *
	 * @return A JSON array containing the QPM details for the specified server(s).
	 *
	 */
	public static JSONArray fetchQPMDetails(long runningBuildVersion,String[] selectedProbeServers,String serverType) {
		JSONArray qpmDetails = new JSONArray();
		try {
			if("Probe".equalsIgnoreCase(serverType)){
				// Fetch the QPM details for all the probes if the serverType is Probe
				qpmDetails = fetchProbeQPMDetails(selectedProbeServers);
			}else{
				// Fetch the QPM details for stand alone servers
				qpmDetails =  fetchStandAloneQPMDetails(runningBuildVersion,serverType);
			}
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil: fetchQPMDetails :: Error in getting QPM details for the serverType:" + serverType +  ", runningBuildVersion:" + runningBuildVersion + ", ProbeIds:" + Arrays.toString(selectedProbeServers));
		}
		return qpmDetails;
	}

	private static boolean validateIsSpecsXMLExists(){
		try {
			File specsXML = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.PATCH_FOLDER, "specs.xml");
			return specsXML.exists() && specsXML.isFile();
		}
		catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::validateIsSpecsXMLExists: Exception in checking specs.xml file existence. Message -> " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Fetches the server details (host and port) for a given probe server ID.
	 *
	 * @param allottedRange The allotted global range for the server.
	 * @return A map containing the server's host and port.
	 *
	 */
	private static Map<String, String> getProbeServerDetailsMap(long allottedRange) {
		Map<String, String> serverDetailsMap = new HashMap<>();
		String query = "SELECT HOST,SSLPORT FROM AM_MAS_SERVER WHERE ALLOTED_GLOBAL_RANGE=?";
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;

		try {
			preparedStatement = AMConnectionPool.getPreparedStatement(query);
			preparedStatement.setLong(1, allottedRange);
			rs = AMConnectionPool.executeQuery(preparedStatement);

			if (rs.next()) {
				serverDetailsMap.put("HOST", rs.getString("HOST"));
				serverDetailsMap.put("PORT", rs.getString("SSLPORT"));
			}
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil :: getProbeServerDetailsMap : Exception in fetching managed server details for serverID " + allottedRange + ". Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStatement);
		}

		return serverDetailsMap;
	}

	/**
	 * Fetches the applied QPM details for the given build version, along with all compromised QPMs.
	 *
	 * @param runningBuildVersion The build version for which QPM details are to be fetched.
	 *
	 * @return A JSONArray containing details of the applied QPMs.
	 */
	public static JSONArray fetchAppliedQPMs(long runningBuildVersion) {
		JSONArray jsonArray = new JSONArray();
		// Compromised QPMs from any build are included along with every row for the given build.
		String query = "select * from AM_APPLIED_QPM where BUILDNUMBER=? or ISCOMPROMISED=?";
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			preparedStatement = AMConnectionPool.getPreparedStatement(query);
			preparedStatement.setString(1, String.valueOf(runningBuildVersion));
			preparedStatement.setBoolean(2, true);

			rs = AMConnectionPool.executeQuery(preparedStatement);

			while (rs.next()) {
				JSONObject jsonObject = new JSONObject();
				String qpmName=rs.getString("QPMNAME");
				jsonObject.put("QPMNAME", qpmName);
				jsonObject.put("BUGID", rs.getString("BUGID"));
				jsonObject.put("MODIFIEDFILES", rs.getString("MODIFIEDFILES"));
				jsonObject.put("ISCOMPROMISED", rs.getBoolean("ISCOMPROMISED") ? "Yes" : "No");
				jsonObject.put("DATEANDTIME", new Date(rs.getLong("MODIFIEDTIME")));
				jsonObject.put("DESCRIPTION", rs.getString("DESCRIPTION"));
				// QPMID is taken between the last '_' and the first '.'. A name without those
				// characters in that order throws, which ends the loop and returns the rows
				// collected so far.
				jsonObject.put("QPMID",qpmName.substring(qpmName.lastIndexOf("_")+1,qpmName.indexOf(".")));
				jsonObject.put("BUILDVERSION",rs.getString("BUILDNUMBER"));
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {
			AMLog.debug("QPMDetailsUtil :: fetchAppliedQPMs() : Exception in getting QPMDetails form the table AM_QPM_DETAILS" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStatement);
		}
		return jsonArray;
	}


	/**
	 * Converts a date string to milliseconds since the epoch using the specified pattern.
	 *
	 * @param installedTime The date string to be converted.
	 * @param pattern The pattern to be used for parsing the date string.
	 * @return The time in milliseconds since the epoch.
	 */
	private static long dateToMillis(String installedTime,String pattern){
		long millis = System.currentTimeMillis();
		try {
			Locale defaultLocale = Locale.getDefault();
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, defaultLocale);
			LocalDateTime localDateTime = LocalDateTime.parse(installedTime, formatter);
			millis = localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		}
		catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::dateToMillis: Exception occurred while parsing the date " + installedTime +" with the pattern " + pattern + ". Using current system time instead. Exception: " + e.getMessage());
			e.printStackTrace();
		}
		return millis;
	}

	/**
	 * Checks whether the specified QPM file is present in the applied quick fixes folder.
	 *
	 * @param fileName The name of the QPM file to be checked.
	 * @return `true` if the file exists in the applied quick fixes folder, `false` otherwise.
	 */
	public static boolean isQPMApplied(String fileName) {
		try {
			File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APPLIED_QUICKFIXES_FOLDER, fileName);
			return file.exists();
		}
		catch(Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::isQPMFileAlreadyPresent: Exception occurred while checking file '" + fileName + "': " + e.getMessage());
		}
		return false;
	}

	public static boolean isQPMYetToApply(String fileName) {
		try {
			File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.QUICKFIXES_FOLDER, fileName);
			return file.exists();
		}
		catch(Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::isQPMYetToApply: Exception occurred while checking file '" + fileName + "': " + e.getMessage());
		}
		return false;
	}

	private static void getModifiedFileAndDescription(AppliedQPMDTO appliedQPMDTO) {
		StringBuilder modifiedFilesDetails = new StringBuilder(5000);
		try {
			File ppmFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.PATCH_FOLDER, appliedQPMDTO.getQpmName());
			if(ppmFile.exists() && ppmFile.isFile()) {
				try(ZipFile zipFile = new ZipFile(ppmFile)) {
					ZipEntry zipEntry = zipFile.getEntry("qpmDetails.json");
					if(zipEntry != null) {
						try(InputStream inputStream = zipFile.getInputStream(zipEntry); BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
							String line;
							while((line = reader.readLine()) != null) {
								modifiedFilesDetails.append(line);
							}
						}
						if(modifiedFilesDetails.length() > 0) {
							JSONObject qpmDetails = new JSONObject(modifiedFilesDetails.toString());
							appliedQPMDTO.setDescription(qpmDetails.getString("description"));
							appliedQPMDTO.setBugId(qpmDetails.getString("bugId"));
							qpmDetails.remove("description");
							qpmDetails.remove("bugId");
							appliedQPMDTO.setModifiedFiles(qpmDetails.toString());
						}
					} else {
						AMLog.logQuickFixErr("QPMDetailsUtil::getModifiedFileAndDescription: File qpmDetails.json not found in the archive" + appliedQPMDTO.getQpmName());
					}
				}
			}
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::getModifiedFileAndDescription: Exception occurred while reading the modified files for the QPM file: " + appliedQPMDTO.getQpmName());
			e.printStackTrace();
		}
	}

	/**
	 * Fetch the SyncTimeStamp for the given MAS ID from the database.
	 *
	 * @param masId - serverID
	 * @return The sync timestamp.
	 *
	 */
	public static long getSyncTimeStamp(int masId){
		long syncTimeStamp = 0L;
		String syncTimStampQuery = "SELECT SYNCTIMESTAMP from AM_QUICKFIX_TIMESTAMP_DETAILS where SERVERID=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(syncTimStampQuery);
			ps.setInt(1, masId);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				syncTimeStamp = rs.getLong("SYNCTIMESTAMP");
			}
		} catch(Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::getSyncTimeStamp: Exception occurred while fetching the sync timestamp for the MAS ID: " + masId);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return syncTimeStamp;
	}

	/**
	 * Inserts or updates the details of a managed QPM file into the QPM details table.
	 *
	 * @param serverId       The ID of the server on which the QPM file is installed.
	 * @param qpmNameStr     The name of the QPM file.
	 * @param checkSum       The checksum value for the QPM file.
	 * @param timeStamp      The timestamp when the QPM file was installed.
	 * @param userName       The name of the user who initiated the installation.
	 * @param userId         The ID of the user who initiated the installation.
	 * @param description    The description of the action performed.
	 * @param hostAddress    The host address (IP) of the server where the QPM file is installed.
	 */
	public static void insertManagedQPMDetails(int serverId, String qpmNameStr, String checkSum, String timeStamp, String userName, int userId, String description, String hostAddress){
		QPMDetailsDTO qpmDetailsDTO = new QPMDetailsDTO();
		qpmDetailsDTO.setServerId(serverId);
		qpmDetailsDTO.setQpmName(qpmNameStr);
		qpmDetailsDTO.setBuildNumber(SWMgmtUtil.getRunningBuildNumber());

		qpmDetailsDTO.setDownloadStatus("NONE");
		qpmDetailsDTO.setUpgradeStatus("NONE");
		// timeStamp must be numeric, otherwise NumberFormatException reaches the caller.
		qpmDetailsDTO.setModifiedTime(Long.parseLong(timeStamp));
		qpmDetailsDTO.setUserName(userName);
		qpmDetailsDTO.setUserID(userId);
		qpmDetailsDTO.setCheckSum(checkSum);
		qpmDetailsDTO.setApplyOnlyOnAdminServer(false);
		qpmDetailsDTO.setDescription(description);
		qpmDetailsDTO.setHostAddress(hostAddress);
		boolean isInserted = insertQPMDetails(qpmDetailsDTO);
		AMLog.logQuickFixInfo("QPMDetailsUtil::insertManagedQPMDetails: The QPM details for the QPM file " + qpmNameStr + " have been inserted into the AM_QPM_DETAILS table -> " + isInserted + " .");
	}

	/**
	 * Returns the maximum timestamp value for the given server from the
	 * database.
	 *
	 * @param serverId - Server ID for which query has to be performed.
	 * @return The maximum timestamp value.
	 *
	 */
	public static long getMaxTimeStamp(int serverId){
		String maxQuery = "SELECT MAX(MODIFIEDTIME) as MAXTIME from AM_QPM_DETAILS where SERVERID=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		long maxTimeStamp = 0L;
		try {
			ps = AMConnectionPool.getPreparedStatement(maxQuery);
			ps.setInt(1, serverId);
			rs = AMConnectionPool.executeQuery(ps);
			// With no rows, MAX gives SQL NULL, and getLong reads that as 0.
			if(rs.next()) {
				maxTimeStamp = rs.getLong("MAXTIME");
			}
		} catch(Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::getMaxTimeStamp: Exception occurred while fetching the max timestamp for the server ID: " + serverId);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return maxTimeStamp;
	}

	/**
	 * Retrieves the server ID associated with the local host's IP address.
	 *
	 * This method executes a query to find the server ID for the local host's IP address
	 * in the AM_SERVERID_IP table of the specified database connection.
	 *
	 * @param connection The database connection used to execute the query.
	 * @return The server ID corresponding to the local host's IP address, or the default ID 101 if not found or on error.
	 *
	 */
	public static int getServerID(Connection connection)  {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// 101 is returned when this host's IP has no row or when the lookup fails.
		int serverId = 101; // Default server ID if not found
		try {
			String ipAddress = InetAddress.getLocalHost().getHostAddress();
			ps = connection.prepareStatement("SELECT SERVERID from AM_SERVERID_IP where hostaddress=?");
			ps.setString(1, ipAddress);
			rs = ps.executeQuery();
			if(rs.next()) {
				serverId = rs.getInt("SERVERID");
			}
		} catch(Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::getServerID: Exception occurred while fetching the server ID from the AM_SERVERID_IP table.");
		} finally {
			if(ps != null) {
				try {
					ps.close();
				} catch(SQLException e) {
					AMLog.logQuickFixErr("QPMDetailsUtil::getServerID: Exception occurred while closing the prepared statement.");
					e.printStackTrace();
				}
			}
			if(rs != null) {
				try {
					rs.close();
				} catch(SQLException e) {
					AMLog.logQuickFixErr("QPMDetailsUtil::getServerID: Exception occurred while closing the result set.");
					e.printStackTrace();
				}
			}
		}
		return serverId;
	}


	/**
	 * Updates the compromised bug details for applied QPM files based on the
	 * contents of two text files: issue_compromise.txt and accepted_changes.txt.
	 *
	 * <p>
	 * The method performs the following tasks:
	 * <ul>
	 * <li>Reads a list of compromised bugs from the {@code issue_compromise.txt}
	 * file.</li>
	 * <li>Updates the database to mark these bugs as compromised.</li>
	 * <li>Reads the resolved bugs from the {@code accepted_changes.txt} file and
	 * retrieves the list of compromised QPMs from the database, checks for bug
	 * resolutions, and updates the compromised status in the database accordingly.</li>
	 * </ul>
	 *
	 * </p>
	 * <p>
	 * The method handles any exceptions that may occur during the process and logs
	 * relevant information.
	 * </p>
	 *
	 * @return {@code true} if the QPM details were successfully updated; {@code false} otherwise.
	 *
	 */
	public static boolean updateCompromisedBugs() {
		File issueCompromiseFile = new File(QPMConstants.WORKING_DIR + File.separator + "conf" + File.separator + "QuickFix" + File.separator + "issue_compromise.txt");
		File acceptedChanges = new File(QPMConstants.WORKING_DIR + File.separator + "conf" + File.separator + "QuickFix" + File.separator + "accepted_changes.txt");
		boolean isDBUpdated = true;

		//To update the compromised bugs in the AM_APPLIED_QPM table
		if (issueCompromiseFile.exists()) {
			HashSet<Long> compromisedBugs = readFileContent(issueCompromiseFile);
			if (!compromisedBugs.isEmpty()) {
				// The statement is built by concatenating one BUGID LIKE clause per bug ID, joined
				// with OR. The IDs are parsed as Long values, so only digits reach the SQL. The
				// boolean literal depends on the database type.
				String updateQuery = "UPDATE AM_APPLIED_QPM  SET ISCOMPROMISED=" + (DBQueryUtil.isPgsql()?"true":"1") + " where  ";
				int i = 0;
				for (Long bugId : compromisedBugs) {
					updateQuery = updateQuery + "BUGID like '%" + bugId + "%'";
					if (i == compromisedBugs.size() - 1) {
						updateQuery = updateQuery + ";";
					} else {
						updateQuery = updateQuery + " OR ";
					}
					i++;
				}
				PreparedStatement ps = null;
				try {
					ps = AMConnectionPool.getPreparedStatement(updateQuery);
					int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
					// isDBUpdated reflects only the last update that ran. A compromise update that
					// matches nothing gives false unless a later reset changes it.
					isDBUpdated = rowsAffected > 0;
					AMLog.logQuickFixInfo("QPMDetailsUtil::updateCompromisedBugs: The compromised bugs have been updated in the AM_APPLIED_QPM table.The compromised bug in this release for the version " + AppManagerUtil.getAPMBuildNumber() + " is " + compromisedBugs);
				} catch (Exception e) {
					AMLog.logQuickFixErr("QPMDetailsUtil::updateCompromisedBugs: Exception occurred while updating the compromised bugs in the AM_APPLIED_QPM table.");
					e.printStackTrace();
					return false;
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
			}
		}

		// To check whether the bug is still compromised
		HashSet<AppliedQPMDTO> compromisedBugsFromDB = getCompromisedBugsFromDB();
		if (!compromisedBugsFromDB.isEmpty()) {
			HashSet<Long> acceptedChangesBugs = readFileContent(acceptedChanges);
			for (AppliedQPMDTO appliedQPMDTO : compromisedBugsFromDB) {
				// BUGID holds comma-separated IDs. A QPM is treated as resolved only when every
				// one of its IDs is listed in accepted_changes.txt, and a non-numeric ID throws.
				String[] bugID = appliedQPMDTO.getBugId().split(",");
				//check whether the bug is present in the acceptedChangesBugs
				if (checkIsBugResolved(bugID, acceptedChangesBugs)) {
					String updateQuery = "UPDATE AM_APPLIED_QPM  SET ISCOMPROMISED=? where QPMNAME=?";
					PreparedStatement ps = null;
					try {
						ps = AMConnectionPool.getPreparedStatement(updateQuery);
						ps.setBoolean(1, Boolean.FALSE);
						ps.setString(2, appliedQPMDTO.getQpmName());
						int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
						isDBUpdated = rowsAffected > 0;
					} catch (Exception e) {
						AMLog.logQuickFixErr("QPMDetailsUtil::updateCompromisedBugs: Exception occurred while updating the compromised bugs in the AM_APPLIED_QPM table.");
						e.printStackTrace();
						return false;
					} finally {
						AMConnectionPool.closePreparedStatement(ps);
					}
				}
			}
		}
		return isDBUpdated;
	}

	/**
	 * Checks if the specified bug IDs have been resolved (accepted).
	 *
	 * @param bugID An array of bug IDs to check.
	 * @param acceptedChangesBugs A set of bug IDs that have been accepted.
	 *
	 * @return true if all the provided bug IDs are present in the accepted
	 *         changes set; false otherwise.
	 */
	private static boolean checkIsBugResolved(String[] bugID, HashSet<Long> acceptedChangesBugs) {
		for (String bug : bugID) {
			if (!acceptedChangesBugs.contains(Long.parseLong(bug))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get the compromised QPMs from the AM_APPLIED_QPM table
	 *
	 * @return Set of compromised QPMs
	 *
	 */
	private static HashSet<AppliedQPMDTO> getCompromisedBugsFromDB() {
		HashSet<AppliedQPMDTO> compromisedBugs = new HashSet<>();
		String query = "SELECT * from AM_APPLIED_QPM where ISCOMPROMISED=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setBoolean(1, true);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				AppliedQPMDTO appliedQPMDTO = new AppliedQPMDTO();
				appliedQPMDTO.setBuildNumber(rs.getString("BUILDNUMBER"));
				appliedQPMDTO.setQpmName(rs.getString("QPMNAME"));
				appliedQPMDTO.setModifiedFiles(rs.getString("MODIFIEDFILES"));
				appliedQPMDTO.setCompromised(rs.getBoolean("ISCOMPROMISED"));
				appliedQPMDTO.setBugId(rs.getString("BUGID"));
				appliedQPMDTO.setDescription(rs.getString("DESCRIPTION"));
				appliedQPMDTO.setModifiedTime(rs.getLong("MODIFIEDTIME"));
				compromisedBugs.add(appliedQPMDTO);
			}
		} catch (Exception e) {
			AMLog.logQuickFixErr("QPMDetailsUtil::getCompromisedBugsFromDB: Exception occurred while fetching the compromised bugs from the AM_APPLIED_QPM table.");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return compromisedBugs;
	}

	/**
	 * Reads the content of a file and returns a HashSet of Long IDs
	 * corresponding to each line in the file. Each line is expected to contain a
	 * single Long ID. The method trims whitespace from each line and ignores empty lines.
	 *
	 * @param file The file to be read.
	 *
	 * @return A HashSet of Long IDs from the file content. Returns an empty
	 *         HashSet if the file does not exist or an error occurs during
	 *         reading.
	 */
	private static HashSet<Long> readFileContent(File file) {
		HashSet<Long> bugIds = new HashSet<>();

		if (file.exists()) {
			try (Stream<String> lines = Files.lines(file.toPath())) {
				// Blank lines are dropped. A line that is not a number throws
				// NumberFormatException, which is not an IOException, so it reaches the caller.
				bugIds = lines.map(String::trim).filter(line -> !line.isEmpty()).map(Long::parseLong).collect(Collectors.toCollection(HashSet::new));
			} catch (IOException e) {
				AMLog.logQuickFixErr("Exception in reading the data from the file {" + file.getName() + "}");
				e.printStackTrace();
			}
		} else {
			AMLog.logQuickFixInfo("File {" + file.getName() + "} does not exist for getting bug IF details ");
		}

		return bugIds;
	}

	/**
	 * Checks if the given file name is an emergency patch file.
	 *
	 * This method queries the database to see if the specified file name is present
	 * in the AM_EMERGENCY_PATCH_DETAILS table, indicating whether it is an emergency patch file.
	 *
	 * @param fileName The name of the file to check.
	 * @return true if the file is an emergency patch file, false otherwise.
	 *
	 */
	public static boolean isEmergencyPatchFile(String fileName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		logger.log(Level.INFO, "QPMDetailsUtil::isEmergencyPatchFile: Entered. fileName=" + fileName);
		try {
			String query = "SELECT PATCH_FILE_NAME FROM AM_EMERGENCY_PATCH_DETAILS WHERE PATCH_FILE_NAME = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, fileName);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				logger.log(Level.INFO, "QPMDetailsUtil::isEmergencyPatchFile: Returning true for fileName=" + fileName);
				return true;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "QPMDetailsUtil :: isEmergencyPatchFile() : Exception while checking if " + fileName + " is an emergency patch file. " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		logger.log(Level.INFO, "QPMDetailsUtil::isEmergencyPatchFile: Returning false for fileName=" + fileName);
		return false;
	}

	public static String getEmergencyPatchStatusByFileName(String fileName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT STATUS FROM AM_EMERGENCY_PATCH_DETAILS WHERE PATCH_FILE_NAME = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, fileName);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return rs.getString("STATUS");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "QPMDetailsUtil :: getEmergencyPatchStatusByFileName() : Exception while getting status for " + fileName + ". " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	public static void updateEmergencyPatchStatusByFileName(String fileName, String status) {
		logger.log(Level.INFO, "QPMDetailsUtil::updateEmergencyPatchStatusByFileName: Entered. fileName=" + fileName + ", status=" + status);
		logger.log(Level.INFO, "QPMDetailsUtil :: updateEmergencyPatchStatusByFileName() called");
		if (!isEmergencyPatchFile(fileName)) {
			logger.log(Level.INFO, "QPMDetailsUtil::updateEmergencyPatchStatusByFileName: Skipping update because file is not tracked as an emergency patch.");
			return;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Only "Upgrade Completed" also sets IS_PPM_APPLIED, and only that status clears the
			// patches directory next to the root directory, whether or not the update changed any
			// row.
			boolean isUpgradeCompleted = "Upgrade Completed".equalsIgnoreCase(status);
			String query = isUpgradeCompleted
					? "UPDATE AM_EMERGENCY_PATCH_DETAILS SET STATUS = ?, IS_PPM_APPLIED = ? WHERE PATCH_FILE_NAME = ?"
					: "UPDATE AM_EMERGENCY_PATCH_DETAILS SET STATUS = ? WHERE PATCH_FILE_NAME = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, status);
			if (isUpgradeCompleted) {
				ps.setBoolean(2, true);
				ps.setString(3, fileName);
			} else {
				ps.setString(2, fileName);
			}
			int rowsUpdated = AMConnectionPool.executeUpdateStmt(ps);

			if (rowsUpdated > 0)
			{	logger.log(Level.INFO, "QPMDetailsUtil :: updateEmergencyPatchStatusByFileName() : QPMDetailsUtil.updatePatchStatus() :: Patch status updated successfully");

				String selectQuery = "SELECT PATCH_ID, PATCH_VERSION FROM AM_EMERGENCY_PATCH_DETAILS WHERE PATCH_FILE_NAME = ?";
				// ps is reassigned here, so only this second statement is closed in the finally
				// block. rs is never closed.
				ps = AMConnectionPool.getPreparedStatement(selectQuery);
				ps.setString(1, fileName);
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					long patchID = rs.getLong("PATCH_ID");
					long patchVersion = rs.getLong("PATCH_VERSION");
					addEntryToAuditTable(patchID, "Status Update", "Patch (Version " + patchVersion + ") status updated to " + status);
				}

				logger.log(Level.INFO, "QPMDetailsUtil :: updateEmergencyPatchStatusByFileName() : Updated emergency patch status to '" + status + "' for file: " + fileName);
			}
			if (isUpgradeCompleted) {
				logger.log(Level.INFO, "QPMDetailsUtil::updateEmergencyPatchStatusByFileName: Cleaning up patches directory after successful upgrade.");
				File patchesDir = new File(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "patches");
				deleteDirectoryContents(patchesDir);
			}

			logger.log(Level.INFO, "QPMDetailsUtil::updateEmergencyPatchStatusByFileName: Completed.");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "QPMDetailsUtil :: updateEmergencyPatchStatusByFileName() : Exception while updating emergency patch status for file: " + fileName + ". " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Add an entry to the AM_EMERGENCY_PATCH_AUDIT table for tracking changes.
	 * Skips execution if the server is a Managed Server or a Probe server.
	 *
	 * @param patchID The ID of the patch (can be null/-1 for general operations like Upload)
	 * @param operation The type of operation performed
	 * @param message A descriptive message about the operation
	 * @return true if successful, false otherwise
	 *
	 */
	public static synchronized boolean addEntryToAuditTable(Long patchID, String operation, String message) {
		logger.log(Level.INFO, "QPMDetailsUtil::addEntryToAuditTable: Entered. patchID=" + patchID + ", operation=" + operation + ", message=" + message);
		// Managed servers never write audit rows. The method is synchronized, so concurrent calls
		// insert one at a time.
		if (EnterpriseUtil.isManagedServer()) {
			logger.log(Level.INFO, "QPMDetailsUtil.addEntryToAuditTable() :: Skipping audit for secondary server or probe server.");
			return false;
		}
		boolean isSuccess = false;
		PreparedStatement ps = null;
		String username = MyThreadLocal.getUserName();

		logger.log(Level.INFO, "QPMDetailsUtil.addEntryToAuditTable() :: username= " + username + " :: patchID=" + patchID + " :: operation=" + operation + " :: message= " + message);

		try {
			String insertQuery = "INSERT INTO AM_EMERGENCY_PATCH_AUDIT (USERNAME, PATCH_ID, OPERATION, MESSAGE, TIME) VALUES (?, ?, ?, ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(insertQuery);

			ps.setString(1, username != null && !username.isEmpty() ? username : "System Operation");

			// Both null and -1 mean "no patch", and PATCH_ID is then stored as SQL NULL.
			boolean hasPatchID = patchID != null && patchID != -1L;
			if (hasPatchID) {
				ps.setLong(2, patchID);
			} else {
				ps.setNull(2, java.sql.Types.BIGINT);
			}

			ps.setString(3, operation);
			ps.setString(4, message);
			ps.setLong(5, System.currentTimeMillis());

			int rows = AMConnectionPool.executeUpdateStmt(ps);
			isSuccess = rows > 0;
			logger.log(Level.INFO, "QPMDetailsUtil.addEntryToAuditTable() :: Audit added successfully for " + operation);

		} catch (Exception e) {
			logger.log(Level.SEVERE, "QPMDetailsUtil.addEntryToAuditTable() :: Exception while inserting audit entry : " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		logger.log(Level.INFO, "QPMDetailsUtil::addEntryToAuditTable: Returning isSuccess=" + isSuccess);
		return isSuccess;
	}

	/**
	 * Only the contents are removed, depth first, so each subdirectory is empty before it is
	 * deleted. The directory given as the argument itself is kept.
	 */
	private static void deleteDirectoryContents(File directory) {
		AMLog.logQuickFixInfo("QPMDetailsUtil::deleteDirectoryContents: Entered. directory=" + directory);
		if (!directory.exists() || !directory.isDirectory()) {
			logger.log(Level.INFO, "QPMDetailsUtil.deleteDirectoryContents() :: Patches directory does not exist or is not a directory: " + directory.getAbsolutePath());
			return;
		}

		File[] entries = directory.listFiles();
		if (entries == null) {
			logger.log(Level.INFO, "QPMDetailsUtil.deleteDirectoryContents() :: Unable to list files in directory: " + directory.getAbsolutePath());
			return;
		}

		for (File entry : entries) {
			if (entry.isDirectory()) {
				deleteDirectoryContents(entry);
				if (!entry.delete()) {
					logger.log(Level.INFO, "QPMDetailsUtil.deleteDirectoryContents() :: Failed to delete directory: " + entry.getAbsolutePath());
				}
			} else if (!entry.delete()) {
				logger.log(Level.INFO, "QPMDetailsUtil.deleteDirectoryContents() :: Failed to delete file: " + entry.getAbsolutePath());
			}
		}
		logger.log(Level.INFO, "QPMDetailsUtil::deleteDirectoryContents: Completed.");
	}

}
