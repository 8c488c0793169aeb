package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.delta.APMDeltaAgentUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CommDBUtil
{
	public static boolean syncArgsData = false;
	public static boolean isMODataSynched = false;
	private static String adminServerDbType = null;

	/**
	 * Doubles single quotes so the value can sit inside a single-quoted SQL literal.
	 * String.valueOf turns null into the text "null".
	 */
	private static String escapeQuotes(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Reconciles the local SWDetails rows with the values sent in algoInfo, starts download and
	 * upgrade threads as needed, and writes update statements for the other side to the writer.
	 */
	public static void synchSWDetails(Writer sw,Map algoInfo){
		try
		{
			String downloadStatus =  (String) algoInfo.get("downloadStatus");
			String upgradeStatus = (String) algoInfo.get("upgradeStatus");
			String centralVersion = (String) algoInfo.get("central_version");
			String centralChkSum = (String) algoInfo.get("central_chksum");
			String centralPkgName = (String) algoInfo.get("central_pkgname");
			String synchStatus = (String) algoInfo.get("synchStatus");
			String serverID = (String) algoInfo.get("serverID");
			String serverType = (String) algoInfo.get("serverType");
			boolean backupRequired = Boolean.parseBoolean((String) algoInfo.get("backupRequired"));

			Properties adminConnProps = new Properties();
			try {
				adminConnProps.setProperty("admin_host", (String) algoInfo.get("admin_host"));
				adminConnProps.setProperty("admin_port", (String) algoInfo.get("admin_port"));
				adminConnProps.setProperty("admin_protocol", (String) algoInfo.get("admin_protocol"));
				EnterpriseUtil.setCurrentAdminServerProps(adminConnProps);
			} catch (Exception e1) {
				e1.printStackTrace();
			}


			String runningVerInDB = DBUtil.getSingleDataFromDB("select RUNNINGVERSION from SWDetails where SERVERID="+Long.parseLong(serverID));

			String runningVersion = SWMgmtUtil.masRunningVersion;
			if(runningVerInDB != null && !runningVerInDB.equals(runningVersion))
			{
				// A stored running version that differs from masRunningVersion makes the row
				// stale, so it is dropped and rebuilt by the insert below.
				String cleanupSWDetails =  "delete from SWDetails where SERVERID="+Integer.parseInt(serverID.trim());
				SWMgmtUtil.updateSWDetails(cleanupSWDetails);
			}
			if(serverID!=null)
			{
				int sID = Integer.parseInt(serverID);
				SWMgmtUtil.insertServeridIP(sID,serverType,null);

				int peerId = 0;
				String peerServerType = "";
				if(serverType!= null && serverType.equals("PY"))
				{
					// The peer ID is this ID offset by 10000. For example, PY 5 pairs with SY
					// 10005, and SY 10005 pairs with PY 5. Any other server type leaves peerId 0
					// and an empty peer type.
					peerId = Integer.parseInt(serverID)+10000;
					peerServerType = "SY";
				}
				else if(serverType!= null && serverType.equals("SY"))
				{
					peerId = Integer.parseInt(serverID)-10000;
					peerServerType = "PY";
				}
				// The peer row is only added when a standby with LASTCOUNT of at least 1 is
				// recorded.
				String standbyIPAddress = SWMgmtUtil.getSingleDataFromDB("select HOSTADDRESS from BEFailOver where SERVERROLE='STANDBY' and LASTCOUNT >= 1", null);
				if(standbyIPAddress != null)
				{
					SWMgmtUtil.insertServeridIP(peerId,peerServerType,standbyIPAddress);
				}

				// Keeps only this server's row and its peer's row. With sID 5 and peerId 10005,
				// every other SERVERID is removed.
				String deleteIrrelavantRows = "delete from SWDetails where SERVERID not in ("+sID+","+peerId+")";
				SWMgmtUtil.updateSWDetails(deleteIrrelavantRows);
			}

			// No NEWVERSION here means no row exists for this server yet, so a fresh one is
			// inserted.
			String newSWVersion = DBUtil.getSingleDataFromDB("select NEWVERSION from SWDetails where SERVERID="+AMSecurityUtil.parseLong(serverID));
			if(newSWVersion == null)
			{
				String dStatus = downloadStatus;
				String uStatus = upgradeStatus;

				// Equal versions mean both steps are done. With differing versions, a COMPLETED
				// flag on one step resets the other step to NONE.
				if(runningVersion.equals(centralVersion))
				{
					dStatus = "COMPLETED";
					uStatus = "COMPLETED";
				}

				if(!runningVersion.equals(centralVersion) && "COMPLETED".equals(upgradeStatus))
				{
					dStatus = "NONE";
				}		
				if(!runningVersion.equals(centralVersion) && "COMPLETED".equals(downloadStatus))
				{
					uStatus = "NONE";
				}
				PreparedStatement psQuery = null;
				try{
					// CHECKSUM always starts as 'UNKNOWN'. Both version values must be numeric
					// strings, or the parse throws and no row is inserted.
					String swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values (?,?,?,'UNKNOWN',?,?,?,?,?)";
					psQuery = AMConnectionPool.getPreparedStatement(swDetailsQry);
					psQuery.setInt(1, Integer.parseInt(serverID));
					psQuery.setInt(2, Integer.parseInt(SWMgmtUtil.masRunningVersion));
					psQuery.setInt(3,Integer.parseInt(centralVersion));
					psQuery.setString(4,dStatus);
					psQuery.setString(5, uStatus);
					psQuery.setString(6, centralPkgName);
					psQuery.setString(7,synchStatus);
					psQuery.setString(8,String.valueOf(backupRequired));

					psQuery.executeUpdate();
				}catch(Exception e){
					e.printStackTrace();
				}
				finally{
					AMConnectionPool.closePreparedStatement(psQuery);
				}
				if("COMPLETED".equals(uStatus)){
					APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(centralVersion),"Probe Upgrade Completed");
				}

			}

			// Final copies so the anonymous Thread subclasses below can capture them.
			final String downloadStatus1 = downloadStatus;
			final String upgradeStatus1 = upgradeStatus;
			final String centralVersion1 = centralVersion;
			final String centralChkSum1 =centralChkSum;
			final String synchStatus1 = synchStatus;
			final String serverID1 = serverID;
			final String centralPkgName1 = centralPkgName;
			final boolean backupRequired1 = backupRequired;

			// The download check runs on its own thread. A failure is mailed with check ID -10
			// instead of being thrown to the caller.
			if(!"NONE".equals(downloadStatus1))
			{
				AMLog.logUpgradeDebug("Initiate Download in Thread");
				new Thread(){
					@Override
					public void run(){
						try{
							SWMgmtUtil.doSWDownloadCheck(downloadStatus1,centralVersion1,centralChkSum1,centralPkgName1,"",synchStatus1,serverID1);
						}catch(Exception e){
							int chkId =-10;
							String rsn =  FormatUtil.getString("am.download.failed.globalconfig.messages");
							com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(rsn,chkId,null,null,rsn);
							e.printStackTrace();
						}
					}
				}.start();			

				// An upgrade is only considered when the download status is not NONE.
				if("STARTED".equals(upgradeStatus) || "IN_PROGRESS".equals(upgradeStatus))
				{
					AMLog.logUpgradeDebug("Initiate Upgrade in Thread");
					// If the running version already equals NEWVERSION, the upgrade is marked
					// completed instead of starting another upgrade thread.
					if(runningVersion.equals(newSWVersion))
					{
						String updateQry ="update SWDetails set UPGRADESTATUS='COMPLETED', RUNNINGVERSION=NEWVERSION where SERVERID="+Integer.parseInt(serverID);
						SWMgmtUtil.updateSWDetails(updateQry);
						APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(newSWVersion),"Probe Upgrade Completed");
					}
					else
					{
						new Thread(){
							@Override
							public void run(){
								SWMgmtUtil.doSWUpgradeCheck(upgradeStatus1,centralVersion1,centralChkSum1,centralPkgName1,synchStatus1,serverID1,backupRequired1);
							}
						}.start();
						APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(newSWVersion),"Probe Upgrade In Progress");
					}
				}					
			}	
			// Reads SWDetails back after a one-second pause. Nothing here waits for the download
			// or upgrade threads to finish.
			if(!"COMPLETED".equals(upgradeStatus))
			{
				try{
					Thread.sleep(1000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				String swSynchPropsQry1 = "Select SERVERID,RUNNINGVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from SWDetails where SERVERID="+AMSecurityUtil.parseLong(serverID,false);
				String swSynchPeerPropsQry2 = "Select SERVERID,RUNNINGVERSION,NEWVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from SWDetails where SERVERID !="+AMSecurityUtil.parseLong(serverID,false);
				String  dStatus = downloadStatus, uStatus = upgradeStatus;

				// STARTED is reported as IN_PROGRESS, and equal running and central versions
				// override either to COMPLETED.
				if("STARTED".equals(upgradeStatus))
				{
					uStatus = "IN_PROGRESS";
				}
				if(runningVersion.equals(centralVersion))
					uStatus = "COMPLETED";

				String serverid = serverID, chksum="";

				ResultSet rs1 = null;  
				try{
					// Values from the local row replace the ones from algoInfo when a row exists.
					// The upgrade status stays as computed above.
					rs1 = AMConnectionPool.executeQueryStmt(swSynchPropsQry1);
					if(rs1.next()){
						serverid = rs1.getString(1);
						runningVersion = rs1.getString(2);
						dStatus = rs1.getString(3);
						chksum = rs1.getString(5);
					}
				}catch(SQLException e){
					e.printStackTrace();
				}
				finally{
					AMConnectionPool.closeResultSet(rs1);
				}

				// Each statement goes to the writer as one line ending in ";\n". Text values are
				// quote-escaped and serverid is left unquoted.
				String updateSql = "update SWDetails SET RUNNINGVERSION='"+escapeQuotes(runningVersion)+"',DOWNLOADSTATUS='"+escapeQuotes(dStatus)+"',UPGRADESTATUS='"+escapeQuotes(uStatus)+"',CHECKSUM='"+escapeQuotes(chksum)+"',NEWVERSION='"+escapeQuotes(centralVersion)+"' where SERVERID="+serverid;
				sw.write(updateSql+";\n");

				String status ="";
				if("COMPLETED".equalsIgnoreCase(uStatus)){
					status = "Probe Upgrade Completed";
				}else if("IN_PROGRESS".equalsIgnoreCase(uStatus) || "STARTED".equalsIgnoreCase(uStatus)){
					status = "Probe Upgrade In Progress";
				}
				APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(centralVersion), status);

				ResultSet rs2 = null;
				try{
					rs2 = AMConnectionPool.executeQueryStmt(swSynchPeerPropsQry2);
					// Only the first row for another SERVERID is forwarded.
					if(rs2.next())
					{
						String updatePeerSWDetails = "update SWDetails SET RUNNINGVERSION='"+escapeQuotes(rs2.getString("RUNNINGVERSION"))+"',DOWNLOADSTATUS='"+escapeQuotes(rs2.getString("DOWNLOADSTATUS"))+"',UPGRADESTATUS='"+escapeQuotes(rs2.getString("UPGRADESTATUS"))+"',CHECKSUM='"+escapeQuotes(rs2.getString("CHECKSUM"))+"',NEWVERSION='"+escapeQuotes(rs2.getString("NEWVERSION"))+"' where SERVERID="+rs2.getString("SERVERID");
						sw.write(updatePeerSWDetails+";\n");

						// Peer labels read "Upgrade ..." rather than "Probe Upgrade ...". Any
						// other status is passed on as the raw column value.
						String status1 = rs2.getString("UPGRADESTATUS");
						if("COMPLETED".equalsIgnoreCase(status1)){
							status1 = "Upgrade Completed";
						}else if("IN_PROGRESS".equalsIgnoreCase(status1) || "STARTED".equalsIgnoreCase(status1)){
							status1 = "Upgrade In Progress";
						}
						APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(centralVersion), status1);
					}
				}catch(Exception e2){
					e2.printStackTrace();
				}
				finally{
					AMConnectionPool.closeResultSet(rs2);
				}				

			}
			else if("COMPLETED".equals(upgradeStatus))
			{
				ResultSet rs3 = null;
				try{
					String swSynchPeerPropsQry2 = "Select SERVERID,RUNNINGVERSION,NEWVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from SWDetails where SERVERID !="+AMSecurityUtil.parseLong(serverID,false);
					rs3 = AMConnectionPool.executeQueryStmt(swSynchPeerPropsQry2);
					if(rs3.next())
					{
						// The added UPGRADESTATUS <> 'COMPLETED' condition keeps this statement
						// from overwriting a peer row that the receiving side already holds as
						// completed.
						String updatePeerSWDetails = "update SWDetails SET RUNNINGVERSION='"+escapeQuotes(rs3.getString("RUNNINGVERSION"))+"',DOWNLOADSTATUS='"+escapeQuotes(rs3.getString("DOWNLOADSTATUS"))+"',UPGRADESTATUS='"+escapeQuotes(rs3.getString("UPGRADESTATUS"))+"',CHECKSUM='"+escapeQuotes(rs3.getString("CHECKSUM"))+"',NEWVERSION='"+escapeQuotes(rs3.getString("NEWVERSION"))+"' where SERVERID="+rs3.getString("SERVERID")+" and UPGRADESTATUS <> 'COMPLETED'";
						sw.write(updatePeerSWDetails+";\n");

						APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(centralVersion), "Upgrade Completed");
					}
				}catch(Exception e2){
					e2.printStackTrace();
				}
				finally{
					AMConnectionPool.closeResultSet(rs3);
				}		
			}

			// Central reports the upgrade as completed but the probe runs another version: reset the probe values.
			String getRunningVersion = "select RUNNINGVERSION from SWDetails where SERVERID="+AMSecurityUtil.parseLong(serverID,false);
			String probeRunningVersion = DBUtil.getSingleDataFromDB(getRunningVersion);
			if ("COMPLETED".equals(upgradeStatus) && !probeRunningVersion.equals(centralVersion)) {
				// RUNNINGVERSION is written unquoted, as a number.
				String updateSql = "update SWDetails SET RUNNINGVERSION=" + probeRunningVersion
						+ ",DOWNLOADSTATUS='NONE',UPGRADESTATUS='NONE',CHECKSUM='UNKNOWN',NEWVERSION='" + escapeQuotes(centralVersion) + "' where SERVERID=" + AMSecurityUtil.parseLong(serverID, false);
				sw.write(updateSql + ";\n");
				APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(centralVersion),"Probe Version Mismatch");
				AMLog.logUpgradeDebug("Central is showing upgrade status as COMPLETED, But Probe running Version and Central's are different. Hence resetting the Probe values using query "+updateSql);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * "firstTime" triggers a full key sync. Otherwise an update is written only when the local key
	 * is non-empty and differs, ignoring case, from the admin's key.
	 */
	public static void doManagedServerAPIKeyCheck(Writer sw,Map algoInfo) throws Exception {
		
		String managedServerAPIKeyFromAdmin = (String) algoInfo.get("MSAPIkeys");
		int managedServerID = EnterpriseUtil.getManagedServerIndex();
		
		if(managedServerAPIKeyFromAdmin.equalsIgnoreCase("firstTime")){
			syncManagedAPIKey(sw);
		}else{
			ResultSet rs = null;
			String APIKey = null;
			try {
				String query = "select "+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'";
				rs = AMConnectionPool.executeQueryStmt(query);
				// If several rows match, the last one read wins.
				while (rs.next()) {
					APIKey = rs.getString("APIKEY");
				}

				AMConnectionPool.closeStatement(rs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			
			if(APIKey != null && !APIKey.equalsIgnoreCase("") && !managedServerAPIKeyFromAdmin.equalsIgnoreCase(APIKey)){
				
				String updateQuery = "UPDATE AM_MAS_SERVER_EXT SET APIKEY="+DBQueryUtil.encode(APIKey, "ADMIN_SYNC_DELIMITER", adminServerDbType, false)+" WHERE SERVERID="+managedServerID;
				sw.write(updateQuery+";\n");
			}
		
		}
	}

	/**
	 * synchAMARGS()- Syncs the AM_ARGS_* tables and AM_MX4J_EXT_INFO.
	 * Runs when the args have not been synched yet, or when syncArgsData and isMODataSynched are both set;
	 * syncArgsData is reset afterwards so the sync is not repeated on every pulse.
	 * @param writer
	 * @throws Exception
	 */
	public static void synchAMARGS(Writer writer)throws Exception {
		if(!DBUtil.getGlobalConfigValueasBoolean("am.managed.server.am.args.synched") || (syncArgsData && isMODataSynched)){
			List<String> monList = ConfMonitorUtil.getInstance().getConfSupportedMonTypes();
			ArrayList args_names;
			for (String monType : monList) {
				// resourceid is always the first selected column.
				String colNames = DBQueryUtil.escapeDBColumn("resourceid") + ",";
				ArrayList al = NewMonitorUtil.getArgsforConfMon(monType);
				if (al != null) {
					args_names = (ArrayList) al.get(0);
					if (args_names.size() > 0) {
						String typeid = com.adventnet.appmanager.util.Constants.getTypeId(monType);
						// Types with no type ID, or with "-1", are skipped.
						if (typeid != null && !typeid.equals("-1")) {
							String qry = "select * from AM_ARGS_" + typeid;
							try {
								List<String> columnList = ConfMonitorConfiguration.getInstance().getArgumentNames(Integer.parseInt(typeid));
								int len = columnList.size();
								// Columns are comma-separated with no trailing comma. For example,
								// [a, b] gives "resourceid,a,b".
								for (int i = 0; i < columnList.size(); i++) {
									if (i < len - 1) {
										colNames += DBQueryUtil.escapeDBColumn(columnList.get(i)) + ",";
									} else {
										colNames += DBQueryUtil.escapeDBColumn(columnList.get(i));
									}
								}
								qry = "select " + colNames + " from AM_ARGS_" + typeid;
							} catch (Exception e) {
								e.printStackTrace();
							}

							writeSQL(qry, writer, "AM_ARGS_" + typeid);
						}
					}
				}
			}
			writeSQL("select * from AM_MX4J_EXT_INFO", writer, "AM_MX4J_EXT_INFO");
			// Once this flag is stored, later calls skip the sync unless syncArgsData and
			// isMODataSynched are both set.
			DBUtil.insertIntoGlobalConfig("am.managed.server.am.args.synched","true");
			syncArgsData = false;
		}
	}

	/**
	 * Sync the secondary server status of opm or apm
	 * @param out
	 * @param secServerID
	 */
	public static void syncSecServerStatus(Writer out,int secServerID) {
		boolean isSecStatusFetchFromOPMDisabled=DBUtil.getGlobalConfigValueasBoolean("am.fetch.secondary.server.status.opm.db.disabled");
		// The OPM database is read only in plugin mode and when the global config does not disable
		// it. In every other case the local BEFailOver table is used.
		if (PluginUtil.isPlugin() && ! isSecStatusFetchFromOPMDisabled ) {
			Connection opmDBConnection = PluginUtil.getOpManagerDBConnection();
			AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus | DB connection retrived from OPM DB" + opmDBConnection);
			if (opmDBConnection != null) {
				ResultSet resultSet = null;
				try {
					Statement sta=opmDBConnection.createStatement();
					resultSet =sta.executeQuery("SELECT IP,STATUS,COUNTER FROM FOSNodeDetails where STATUS='alive' and COUNTER!= '-1'");
					// Any alive node whose counter is not -1 sets state 1008; otherwise state 1002
					// is written.
					if(resultSet.next()){
						AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus | plugin | secondary server staus values from OPM DB" + resultSet.getString("IP") + " : " + resultSet.getString("STATUS") + " : "+resultSet.getString("COUNTER"));
						out.write("update AM_MAS_SERVER set STATE =1008 where ID ="+secServerID + ";\n");
					} else {
						out.write("update AM_MAS_SERVER set STATE=1002 where ID ="+secServerID+";\n");
					}
				}  catch (Exception ex) {
					ex.printStackTrace();
					AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus | isSecStatusFetchFromOPMDisabled : " + isSecStatusFetchFromOPMDisabled +" Exception  :" + ex.getMessage());
				} finally {
					AMConnectionPool.closeResultSet(resultSet);
					// The OPM connection is handed back through PluginUtil in every case.
					PluginUtil.closeOpManagerDBConnection(opmDBConnection);
				}
			} else {
				AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus |Unable to get Database connection, please check if Database server is running | isSecStatusFetchFromOPMDisabled : " + isSecStatusFetchFromOPMDisabled);
			}
		} else {
			syncSecServerStatus_1(out, secServerID);
		}
	}

	/**
	 * Sync the secondary server status  of ams or apm
	 * @param out
	 * @param secServerID
	 */
	public static void syncSecServerStatus_1(Writer out, int secServerID) {
		ResultSet rs=null;
		try {
			String qry= "select SERVERROLE from  BEFailOver where SERVERROLE = 'STANDBY' AND LASTCOUNT != '-1'";
			rs=AMConnectionPool.executeQueryStmt(qry);
			// A standby row with LASTCOUNT not -1 sets state 1008, otherwise 1002. Here the values
			// are written quoted.
			if (rs.next()) {
				out.write("update AM_MAS_SERVER set STATE ='1008' where ID ='"+secServerID + "';\n");
			} else {
				out.write("update AM_MAS_SERVER set STATE='1002' where ID ='"+secServerID+"';\n");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
	}
}
