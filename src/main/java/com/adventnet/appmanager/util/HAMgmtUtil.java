/*
 * Tracks a high-availability pair's upgrade state by reading and writing the BEFailOver and
 * SWDetails tables. BEFailOver answers which host is PRIMARY or STANDBY and whether a standby is
 * live (LASTCOUNT of 1 or more). SWDetails holds each server's new version, running version, and
 * download and upgrade status. Most peer checks first call getPeerServerID to work out which
 * SWDetails row to query. They then read a single count or value through
 * SWMgmtUtil.getSingleDataFromDB. The static masRunningVersion, when set, replaces the local build
 * number in the standby download check.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class HAMgmtUtil {


    /**
     * When non-null and non-empty, isDownloadRequiredForStandby compares downloads against this
     * value instead of the locally running build number; the empty default means the local build
     * is used.
     */
    public static String masRunningVersion="";
	/**
	 * Acts only once the running build equals the new version. It then marks this server's
	 * SWDetails row as downloaded and upgraded and stores the running version. The running build
	 * must be non-null for the equals call and numeric for Integer.parseInt, or this throws.
	 */
	public static void updateSWDetailsInStandbyServer() {


		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());

		String runningVersion = SWMgmtUtil.getRunningBuildNumber();

		if(runningVersion.equals(SWMgmtUtil.getNewVersion())){

			String updateSWQuery = "update SWDetails set UPGRADESTATUS='COMPLETED',   DOWNLOADSTATUS='COMPLETED', RUNNINGVERSION= "+ Integer.parseInt(runningVersion) + " WHERE SERVERID ="+SWMgmtUtil.getServerID();

			AMLog.logUpgradeDebug(updateSWQuery);

			//Update SWD  details in DB.
			SWMgmtUtil.updateSWDetails(updateSWQuery);		
			// The patch status entry is keyed by the APM build number parsed as a long, so a
			// non-numeric build number throws NumberFormatException.
			SWMgmtUtil.updatePatchStatus(Long.parseLong(AppManagerUtil.getAPMBuildNumber() ), "Upgrade Completed");
		}
	}

	/**
	 * On a managed server, a PY role gives the ID plus 10000 and an SY role gives the ID minus
	 * 10000; any other or null role leaves 0. Otherwise IDs above 100 count as standby: 101 gives
	 * 2, while 1 gives 100.
	 */
	public static int getPeerServerID() {

		int curentServerID = SWMgmtUtil.getServerID();
		int peerServerID= 0;
		if(EnterpriseUtil.isManagedServer()){
			String serverType = SWMgmtUtil.getServerRole();
			if (serverType != null && serverType.equals("PY")) {
				peerServerID= curentServerID + 10000 ;
			} else if(serverType != null && serverType.equals("SY")) {
				peerServerID= curentServerID - 10000 ;
			}
		}else{
			if(curentServerID > 100) { // if current is standby
				peerServerID=curentServerID-99;
			}else{ //if current is primary
				peerServerID=curentServerID+99;
			}
		}
		return peerServerID;
	}


	/**
	 * Returns the first matching SWDetails row under the keys new_version, chksum, pkgname,
	 * synchStatus, backupRequired and server_id. The map is empty when no row matches or a
	 * SQLException occurs. The ID is concatenated into the query text, not bound.
	 */
	public static Map<String,String> getActiveServerSWProps(int activeServerId) {
		Map<String,String> toRet = new HashMap<String,String>(20);

		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());

		String swSynchPropsQry1 = "Select "
			+"NEWVERSION,"
			+"CHECKSUM,"
			+"PACKAGENAME,"
            +"SYNCHSTATUS,"
            +"BACKUPREQUIRED,"
			+"SERVERID "
			+"from SWDetails "
			+"where SERVERID="+activeServerId; 
		// For IDs 10000 and 100 the WHERE clause is dropped, so the first row the database returns
		// is used whichever server it belongs to.
		if(activeServerId==10000 || activeServerId==100){ // If Primary or Peer Primary
			swSynchPropsQry1="Select "
				+" NEWVERSION,"
				+"CHECKSUM,"
				+"PACKAGENAME,"
                +"SYNCHSTATUS,"
                +"BACKUPREQUIRED,"
				+"SERVERID "
				+"from SWDetails";
		}
		AMLog.logUpgradeDebug(swSynchPropsQry1);
		ResultSet rs1=null;		
		try {
			rs1 =  AMConnectionPool.executeQueryStmt(swSynchPropsQry1);
			// Only the first row is read; any further rows are ignored.
			if(rs1.next()){
				toRet.put("new_version", rs1.getString(1));
				toRet.put("chksum", rs1.getString(2));
				toRet.put("pkgname", rs1.getString(3));
                toRet.put("synchStatus",rs1.getString(4));
                toRet.put("backupRequired",rs1.getString(5));
				toRet.put("server_id", rs1.getString(6));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs1);
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		
		return toRet;
	}

	/**
	 * Reads the first PRIMARY row of BEFailOver into the keys host, port and protocol. The map is
	 * empty if no primary row exists or the query throws SQLException.
	 */
	public static Map<String,String> getActiveHostProps() {

		Map<String,String> toRet = new HashMap<String,String>(20);
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());

		String activeHostPropsQry1 = "Select HOSTADDRESS,WEBSERVERPORT,WEBPROTOCOL "
			+"from BEFailOver "
			+"where SERVERROLE='PRIMARY'";
		AMLog.logUpgradeDebug(activeHostPropsQry1);

		ResultSet rs1 = null;		
		try {
			rs1 =  AMConnectionPool.executeQueryStmt(activeHostPropsQry1);

			if(rs1.next()){
				toRet.put("host", rs1.getString(1));
				toRet.put("port", rs1.getString(2));
				toRet.put("protocol", rs1.getString(3));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs1);
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}


	/**
	 * Runs only when more than one live standby exists. It then sets LASTCOUNT to -1 on every
	 * STANDBY row, which hides them from the LASTCOUNT >= 1 filters in
	 * isMultipleStanbyEntriesAvailable, isFailoverServerAlive and getStandByHostAddress. Returns
	 * true only when the update ran without SQLException.
	 */
	public static boolean removeSBYEntries() {
		boolean toRet= false;
		try{
			if(isMultipleStanbyEntriesAvailable()){
				String query = "update BEFailOver set LASTCOUNT=-1 where SERVERROLE='STANDBY'";
				AMConnectionPool.executeUpdateStmt(query);
				toRet= true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toRet;
	}


	public static boolean isMultipleStanbyEntriesAvailable() {
		boolean toRet= false;
		String qry = "select count(*) as Count from BEFailOver where SERVERROLE='STANDBY' and LASTCOUNT >= 1";

		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());

		AMLog.logUpgradeDebug(qry);
		String count =SWMgmtUtil.getSingleDataFromDB(qry,null);
		// A null or non-numeric count is not caught here, so the NumberFormatException reaches the
		// caller.
		int cnt=Integer.parseInt(count);
		// A count of 2 or more live standby rows gives true; a single standby gives false.
		if(cnt > 1){
			toRet = true;
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}

	/** Prefers the SSL port, falling back to the web server port. */
	private static String getLocalWebServerPort() {
		String p = System.getProperty("ssl.port");
		// Returns null when neither property is set, which makes resolveLocalServerRole skip the
		// host-and-port match.
		if (p == null || p.isEmpty()) {
			p = System.getProperty("webserver.port");
		}
		return p;
	}

	/**
	 * Resolves this node's HA role from BEFailOver. Matches by host + web port first,
	 * then host only.
	 */
	private static String resolveLocalServerRole(String serverIp) {
		String port = getLocalWebServerPort();
		if (serverIp != null && !serverIp.isEmpty() && port != null && !port.isEmpty()) {
			// Each single-entry map binds one ? in list order: the host under key "S", then the
			// port under key "I".
			LinkedList<Map<String, String>> params = new LinkedList<Map<String, String>>();
			Map<String, String> h = new HashMap<String, String>();
			h.put("S", serverIp);
			params.add(h);
			Map<String, String> pt = new HashMap<String, String>();
			pt.put("I", port);
			params.add(pt);
			String role = SWMgmtUtil.getSingleDataFromDB(
					"select SERVERROLE from BEFailOver where HOSTADDRESS=? and WEBSERVERPORT=?", params);
			// A null or empty role from the exact host-and-port match falls through to the
			// host-only lookup below.
			if (role != null && !role.isEmpty()) {
				return role;
			}
		}
		// This fallback runs even when serverIp is empty, binding the empty string as the host.
		LinkedList<Map<String, String>> hostParams = new LinkedList<Map<String, String>>();
		Map<String, String> h2 = new HashMap<String, String>();
		h2.put("S", serverIp);
		hostParams.add(h2);
		return SWMgmtUtil.getSingleDataFromDB("select SERVERROLE from BEFailOver where HOSTADDRESS=?", hostParams);
	}

	/**
	 * If the local address cannot be resolved, serverIp stays empty and the role lookup still
	 * runs. The role is compared to PRIMARY ignoring case, and a null role gives false.
	 */
	public static boolean isCurrentActive() {
		boolean toRet= false;
		String serverIp = "";//No I18N
		try {
			serverIp = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}

		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());

		String serverRole = resolveLocalServerRole(serverIp);
		if(serverRole != null && serverRole.equalsIgnoreCase("PRIMARY")){
			toRet= true;
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}


	/**
	 * Mirrors isCurrentActive but tests for STANDBY. An unresolved host address still leads to a
	 * lookup with an empty host.
	 */
	public static boolean isCurrentStandby() {
		boolean toRet= false;
		String serverIp = "";//No I18N
		try {
			serverIp = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}

		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());

		String serverRole = resolveLocalServerRole(serverIp);
		if(serverRole != null && serverRole.equalsIgnoreCase("STANDBY")){
			toRet= true;
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}

	/**
	 * True when the single value read for a live STANDBY row is a non-empty host address. No live
	 * standby, or a null or empty address, gives false.
	 */
	public static boolean isFailoverServerAlive() {
		boolean toRet= false;
		String failoverQry ="select HOSTADDRESS from BEFailOver where SERVERROLE='STANDBY' and LASTCOUNT >= 1";
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(failoverQry);
		String hostAddress =SWMgmtUtil.getSingleDataFromDB(failoverQry,null);
		if(hostAddress != null && !hostAddress.equals("")){
			toRet= true;
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}

	// Checks SWDetails for a completed download newer than the standby's running version

	public static boolean isDownloadRequiredForStandby() {
		boolean toRet= false;
		int curentServerID = SWMgmtUtil.getServerID();
		int peerServerID = getPeerServerID(); //this call helps to get peer server id (primary peer or standby peer depending on the current selected server)


		String standbyRunningVersion = "";
		// Prefers the externally set masRunningVersion so the comparison can use the standby's
		// version rather than this node's own build.
		if((masRunningVersion!=null) && !(masRunningVersion.equalsIgnoreCase(""))) {
			standbyRunningVersion = masRunningVersion;
		}else {
			standbyRunningVersion = SWMgmtUtil.getRunningBuildNumber();
		}


		LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
		Map<String,String> psQueryMap1= new HashMap<String,String>(); 
		// Counts completed downloads whose NEWVERSION exceeds the running version, limited to the
		// peer server's row. Both values are bound under key "I".
		String downloadStatusQry = "select count(*) as Count from SWDetails where DOWNLOADSTATUS='COMPLETED' and NEWVERSION > ? and SERVERID =?";

		psQueryMap1.put("I",standbyRunningVersion);
		Map<String,String> psQueryMap2= new HashMap<String,String>();
		psQueryMap2.put("I",String.valueOf(peerServerID));
		linkedlist.add(psQueryMap1);
		linkedlist.add(psQueryMap2);

		// Server ID 0 drops the SERVERID filter, so every row is counted. Removing the last list
		// entry discards the peer-ID parameter, leaving the version bound to the only ?.
		if(curentServerID == 0){
			downloadStatusQry = "select count(*) as Count from SWDetails where DOWNLOADSTATUS='COMPLETED' and NEWVERSION > ?";
			psQueryMap1.clear();
			psQueryMap1.put("I",standbyRunningVersion);
			linkedlist.removeLast();
		}

		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());

		AMLog.logUpgradeDebug(downloadStatusQry);
		String count =SWMgmtUtil.getSingleDataFromDB(downloadStatusQry,linkedlist);
		int downloadCount= 0;
		try{
			// A null or non-numeric count is treated as 0, so the method returns false rather than
			// throwing.
			downloadCount = count!=null?Integer.parseInt(count.trim()):0; 
		}catch(NumberFormatException nfe){
			downloadCount = 0;
		}	
		if(downloadCount >= 1){
			toRet= true;
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}



	/**
	 * Unlike the peer checks, this counts rows for the current server ID whose download is
	 * COMPLETED and upgrade is STARTED. Server ID 0 counts across all rows with no parameters.
	 */
	public static boolean isUpgradeRequiredForStandby() {
		boolean toRet= false;
		int curentServerID = SWMgmtUtil.getServerID();


		String upgradeStatusQry = "select count(*) as Count from SWDetails where DOWNLOADSTATUS='COMPLETED' and UPGRADESTATUS = 'STARTED' and SERVERID =?";
		String count;
		if(curentServerID == 0){
			upgradeStatusQry = "select count(*) as Count from SWDetails where DOWNLOADSTATUS='COMPLETED' and UPGRADESTATUS = 'STARTED'";
			AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());

			AMLog.logUpgradeDebug(upgradeStatusQry);
			count = SWMgmtUtil.getSingleDataFromDB(upgradeStatusQry, null);
		}else{
			LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
			Map<String,String> psQueryMap= new HashMap<String,String>(); 
			psQueryMap.put("I",String.valueOf(curentServerID));
			linkedlist.add(psQueryMap);

			AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
			AMLog.logUpgradeDebug(upgradeStatusQry);
			count = SWMgmtUtil.getSingleDataFromDB(upgradeStatusQry,linkedlist);
		}

		int startedDownloadCount= 0;
		try{
			// A null or unparsable count falls back to 0, which gives false.
			startedDownloadCount = count!=null?Integer.parseInt(count.trim()):0; 
		}catch(NumberFormatException nfe){
			startedDownloadCount = 0;
		}	
		if(startedDownloadCount >= 1){
			toRet= true;
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}



	/**
	 * True when the peer's SWDetails row has NEWVERSION equal to the given version and an upgrade
	 * status of STARTED. The version is bound under key "I" like the peer ID.
	 */
	public static boolean isStandbyUpgradeInitiated(String version) {
		boolean toRet= false;

		int peerServerID = getPeerServerID();

		String upgradeStatusQry = "select count(*) as Count from SWDetails where NEWVERSION = ? and UPGRADESTATUS='STARTED'  and SERVERID =?";
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());

		AMLog.logUpgradeDebug(upgradeStatusQry);
		LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
		Map<String,String> psQueryMap1= new HashMap<String,String>(); 
		psQueryMap1.put("I",version);	
		Map<String,String> psQueryMap2= new HashMap<String,String>();
		psQueryMap2.put("I",String.valueOf(peerServerID));
		linkedlist.add(psQueryMap1);
		linkedlist.add(psQueryMap2);
		String count = SWMgmtUtil.getSingleDataFromDB(upgradeStatusQry, linkedlist);
		int startedCount= 0;
		try{
			startedCount = count!=null?Integer.parseInt(count.trim()):0; 
		}catch(NumberFormatException nfe){
			startedCount = 0;
		}	
		if(startedCount >= 1){
			toRet= true;
		}
		AMLog.logUpgradeDebug("[CONCURRENT_UPGRADE] isStandbyUpgradeInitiated Returning "+toRet);
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}



	/**
	 * Compares the peer's RUNNINGVERSION with the local build as integers; for example, peer 15000
	 * against local 15100 gives true. A missing peer row gives null and so false. A non-numeric
	 * value on either side throws NumberFormatException.
	 */
	public static boolean isPeerServerInLowerVersion()
	{
		boolean toRet= false;
		int peerServerID = getPeerServerID();

		String peerRunningVersionQry = "select RUNNINGVERSION from SWDetails where SERVERID =?";
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(peerRunningVersionQry);	
		LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();	
		Map<String,String> psQueryMap= new HashMap<String,String>();
		psQueryMap.put("I",String.valueOf(peerServerID));
		linkedlist.add(psQueryMap);
		String peerVersion = SWMgmtUtil.getSingleDataFromDB(peerRunningVersionQry, linkedlist);
		String currentServerRV = SWMgmtUtil.getRunningBuildNumber();
		if(peerVersion!= null && Integer.parseInt(peerVersion)<Integer.parseInt(currentServerRV)) {	
			toRet= true;
		}	

		AMLog.logUpgradeDebug("[CONCURRENT_UPGRADE] isPeerServerInLowerVersion() Returning "+toRet);
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;		
	}




	/**
	 * True when the peer's row reports a RUNNINGVERSION equal to the given version, meaning the
	 * peer already runs it.
	 */
	public static boolean isStandbyUpgraded(String version) {
		boolean toRet= false;

		int peerServerID = getPeerServerID();

		String upgradeStatusQry = "select count(*) as Count from SWDetails where RUNNINGVERSION = ? and SERVERID =?";
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());

		AMLog.logUpgradeDebug(upgradeStatusQry);
		LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
		Map<String,String> psQueryMap1= new HashMap<String,String>(); 
		psQueryMap1.put("I",version);	
		Map<String,String> psQueryMap2= new HashMap<String,String>();
		psQueryMap2.put("I",String.valueOf(peerServerID));
		linkedlist.add(psQueryMap1);
		linkedlist.add(psQueryMap2);
		String count = SWMgmtUtil.getSingleDataFromDB(upgradeStatusQry, linkedlist);
		int upgradedCount= 0;
		try{
			upgradedCount = count!=null?Integer.parseInt(count.trim()):0; 
		}catch(NumberFormatException nfe){
			upgradedCount = 0;
		}	
		if(upgradedCount >= 1){
			toRet= true;
		}
		AMLog.logUpgradeDebug("[CONCURRENT_UPGRADE] isStandbyUpgraded() Returning "+toRet);
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}


	/**
	 * Returns ip address of other available standby server
	 * @return the standby host address, or null if none is found
	 */

	public static String getStandByHostAddress(){

		String hostAddress = null;

		String standByIPQuery ="";
		// PostgreSQL takes LIMIT 1 and other databases take TOP 1. Both pick the live standby with
		// the highest LASTCOUNT.
		if (DBQueryUtil.isPgsql()){
			standByIPQuery = "SELECT HOSTADDRESS FROM BEFAILOVER WHERE SERVERROLE = 'STANDBY' AND LASTCOUNT >= 1 ORDER BY LASTCOUNT DESC LIMIT 1"; // No I18N
		}else{
			standByIPQuery = "SELECT TOP 1 HOSTADDRESS FROM BEFAILOVER WHERE SERVERROLE = 'STANDBY' AND LASTCOUNT >= 1 ORDER BY LASTCOUNT DESC"; // No I18N
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		try{

			ps = AMConnectionPool.getPreparedStatement(standByIPQuery);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				hostAddress = rs.getString("HOSTADDRESS"); //No I18N
			}
		}catch(Exception e){
			AMLog.logQuickFixErr("HAMgmntUtil :: getStandByHostAddress : Exception in getting standby host address : "+e.getMessage());
			e.printStackTrace();
			return hostAddress;
		}finally{
			AMConnectionPool.closeStatement(ps);	
			AMConnectionPool.closeStatement(rs);
		}

		return hostAddress;
	}


}
