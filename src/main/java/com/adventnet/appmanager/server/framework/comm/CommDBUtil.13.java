package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Writer;
import java.net.ConnectException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommDBUtil {

    /**
     * Deletes each application's rows from all related tables in one batch, then evicts them from
     * the MO cache. Returns 1 on success, the SQL error code on SQLException and -404 on any other
     * failure. A null array skips the loop but then reaches applications.length, so it returns
     * -404.
     */
    public static int deleteApplications(String[] applications) throws Exception {
        Statement ps = null;
        Long idLong = null;
        try {
            ps = AMConnectionPool.getConnection().createStatement();
            for (int i = 0; applications != null && i < applications.length; i++) {
                idLong = Long.parseLong(applications[i]);
                ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID =" + idLong);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID=" + idLong);
                ps.addBatch("delete from AM_ManagedObject where RESOURCEID=" + idLong);
                ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID=" + idLong);
                ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID=" + idLong);
                ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID=" + idLong); //NO I18N
                ps.addBatch("delete from Alert where  SOURCE=" + idLong); //NO I18N
                ps.addBatch("delete from Event where SOURCE=" + idLong); //NO I18N
                ps.addBatch("delete from AM_ManagedObjectHistoryData where RESID=" + idLong); //NO I18N
                ps.addBatch("delete from AM_MO_DowntimeData where RESID=" + idLong); //NO I18N
                ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + idLong); //NO I18N

                ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
                if (list != null) {
                    for (String tableName : list) {
                        // The table name is concatenated into SQL, so only names that pass the
                        // pattern check are used. A null result means rejected, and that table is
                        // skipped.
                        String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);

        			if (tableName_Verified == null) {
        				AMLog.debug(
        						"CommDBUtil::deleteApplications() :: Invalid Table name: " + tableName + ". Hence skipping.");
					continue;
				}
                     ps.addBatch("delete from " + tableName_Verified + " where RESID=" + idLong); //NO I18N
                    }
                }
                FaultUtil.deleteEventFromCache(applications[i]);
                ResultSet rs = null;
                try {
                    // This read runs before executeBatch below, so the group row still exists.
                    // Running the batch earlier would drop the group row and lose the
                    // type-specific deletes.
                    String haiTypeQuery = "select GROUPTYPE from AM_HOLISTICAPPLICATION where HAID=" + idLong;
                    rs = AMConnectionPool.executeQueryStmt(haiTypeQuery);
                    if (rs.next()) {
                        int groupType = rs.getInt("GROUPTYPE");
                        if ((groupType == 3) || (groupType == 1013) || (groupType == 4) || (groupType == 1014) || (groupType == 5) || (groupType == 1020)) {
                            ps.addBatch("DELETE FROM AM_MONITOR_ERRORS WHERE RESOURCEID=" + idLong);
                        }
                        if (groupType == 1010 || groupType == 1012) {
                            // Type 1010 clears cluster metrics and 1012 clears resource-pool
                            // metrics. Both also remove the group as a child of other groups.
                            String rawTable = groupType == 1010 ? "AM_VMWARECLUSTER_METRICS" : "AM_VMWARERESOURCEPOOL_METRICS";
                            ps.addBatch("delete from " + rawTable + " where RESOURCEID=" + idLong);
                            ps.addBatch("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID=" + idLong);
                            ps.addBatch("delete from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER where RESOURCEID=" + idLong);
                            ps.addBatch("DELETE FROM AM_PARENTCHILDMAPPER WHERE CHILDID=" + idLong); //NO I18N
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            // Nothing is deleted until this single batch runs. A non-numeric id throws inside the
            // loop and returns -404 before any delete is executed.
            ps.executeBatch();
            // The cache is told only after the batch succeeded. Every id already parsed in the
            // loop, so this parse cannot fail here.
            long[] _resIds = new long[applications.length];
            for (int _i = 0; _i < applications.length; _i++) {
                _resIds[_i] = Long.parseLong(applications[_i]);
            }
            MOCacheProvider.safeOnResourcesDeleted(_resIds);
            return 1;
        } catch (SQLException se) {
            AMLog.logSyncErr("Exception while delete application", se);
            return se.getErrorCode();
        } catch (Exception e) {
            AMLog.logSyncErr("Exception while delete application", e);
            return -404;
        } finally {
            AMConnectionPool.closeStatement(ps);
        }
    }
    
    public static int getTotalMonitorCountInAdminServer() throws Exception{
    	return getTotalMonitorCountInAdminServer(false);
    }
    /**
     * Returns -1 for non-registered users unless allowFreeEdition is set, and also when no PY
     * server row exists, because COALESCE yields -1.
     */
    public static int getTotalMonitorCountInAdminServer(boolean allowFreeEdition) throws Exception {
		int total = -1;
		int supressedMonitors = 0;
		FreeEditionDetails free = FreeEditionDetails.getFreeEditionDetails();
		String usrtype = free.getUserType();
		if (usrtype.equals("R") || allowFreeEdition) { // Monitor count is read only for registered users or when allowFreeEdition is set.
			String query = "select COALESCE(sum(MONITORSCOUNT),-1) as TOTALMONITORS from AM_MAS_SERVER where SERVERTYPE='PY'";
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next()) {
					total = rs.getInt("TOTALMONITORS");
				}
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		// supressedMonitors is never changed, so this returns total.
		return total + supressedMonitors;
	}
    
    /**
     * Any failure returns 0.
     */
    public static int getSuppressedMonitors(){
    	String query = "select count(resid) as SUPRESSALERTS from AM_UnManagedNodes where SUPPRESSTYPE=1";
    	ResultSet rs1 = null;
		int supressedMonitors = 0;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(query);
			if (rs1.next()) {
				supressedMonitors = rs1.getInt("SUPRESSALERTS");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
            AMConnectionPool.closeResultSet(rs1);
        }
		return supressedMonitors;
    }


    /**
     * StringTokenizer drops empty tokens, so "a,,b" gives [a, b]. Surrounding spaces are kept. A
     * null input throws inside the try, so an empty list is returned.
     */
    private static ArrayList getTableList(String tablenames) {
        ArrayList tableList = new ArrayList();
        try {
            StringTokenizer tableTokenizer = new StringTokenizer(tablenames, ",");
            while (tableTokenizer.hasMoreTokens()) {
                tableList.add(tableTokenizer.nextToken());
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return tableList;
    }

    private static void send_AdminMG_Associcated_MASMonitors_ForDependency(Map masInfo) throws Exception {
        // Only the key's presence counts: any value, even "false", forces the send.
        boolean firstTime = masInfo.get("firstTime") != null;
        String masHost = (String) masInfo.get("HOST");
        String serverName = (String) masInfo.get("SERVERNAME");// serverName to log unique server
        // IPv6 literals need brackets in a URL, so "::1" becomes "[::1]".
        if (IPV6Util.isIPV6Address(masHost)) {
            masHost = "[" + masHost + "]";
        }
        String masSSL_Port = (String) masInfo.get("SSLPORT");
        String state = (String) masInfo.get("STATE");
        String allotedRange = (String) masInfo.get("alottedRangeForMas");
        String masID = "" + EnterpriseUtil.getManagedServerIndex(Integer.parseInt(allotedRange));

        if (firstTime || state.equals("1002")
                || state.equals("1003")
                || state.equals("1004")
                || state.equals("1005")) {
            JSONObject jsObj = new JSONObject();
            ArrayList<String> list = DependentDeviceUtil.getInstance().getListOfDependentDeviceConfiguredAdminMG();
            int size = list.size();
            try {
                for (int i = 0; i < size; i++) {
                    String monitorGroupID = list.get(i);
                    Hashtable<String, JSONArray> mgTable = DBUtil.getMonitorsInAdminMG(monitorGroupID, allotedRange);
                    // The table is keyed by managed server index. A group with no resources on
                    // this server yields null, and JSONObject.put with null removes the key, so
                    // that group is left out.
                    JSONArray resourceList = mgTable.get(masID);// resources of this managed server in the group
                    jsObj.put(monitorGroupID, resourceList);
                }
            } catch (JSONException jse) {
                jse.printStackTrace();
                return;
            }
            ObjectInputStream in = null;
            String servletUrl = "https://"
                    + masHost + ":" + masSSL_Port + "/servlet/SyncMonitorInAdminMG";
            try {
                Properties formProps = new Properties();
                formProps.setProperty("operation", "3");
                formProps.setProperty("resourceList", jsObj.toString());
                HTTPResponse ress = new EnterpriseConnectionUtil().initProbeConnection(masHost, Integer.parseInt(masSSL_Port), "/servlet/SyncMonitorInAdminMG").setParam(EnterpriseConnectionUtil.convertToMap(formProps)).getProbeServerResponse(Integer.parseInt(masID));
                int respCode = ress.getResponseCode();
                // A 403 is reported before the connectivity check, so it is never classed as a
                // connectivity failure.
                if (respCode == 403) {
                    throw new Exception("Connection failed. Response code : 403");
                } else if (EnterpriseConnectionUtil.isConnectivityFalure(ress.getErrorCode())) {
                    throw new ConnectException("Connection to probe faild with message '" + ress.getErrorMsg() + "'");
                } else if (respCode != 200) {//any non 200 response overall
                    throw new Exception("Connection failed. Response code : " + respCode + ", EUMErrorCode:" + ress.getErrorCode() + ", EUMErrMsg:" + ress.getErrorMsg());
                }
                // The body must be one serialized String. Any value other than "true", ignoring
                // case, counts as failure, and is only logged, not thrown.
                String resultStr = (String) AMSecurityUtil.safeReadObject(String.class,new ArrayList<>(),1l,1000l,1,ress.getInputStream()); //No I18N
                boolean result = Boolean.parseBoolean(resultStr);
                if (!result) {
                    AMLog.logSyncDebug("Error while adding Monitors associated to MonitorGroup in managedServer with serverName:" + serverName + " host:" + masHost + " sslPort=" + masSSL_Port);
                }
            } catch (Exception e) {
                AMLog.logSyncDebug("CommDBUtil : send_AdminMG_Associcated_MASMonitors_ForDependency - Error while connecting to " + servletUrl + ". Error message : " + e.getMessage());
                throw e;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    AMLog.logSyncErr(e.getMessage(), e);
                }

            }
        }
    }
    
    /**
     * Returns the map which contains the hotfix details to be sent to MAS in a structured manner under appropriate keys.
     * @param masId
     * @return Returns the map which contains the hotfix details to be sent to MAS in a structured manner.
     */
    static Map<String, String> getHotfixProps(String masId) {
    	Map<String, String> toRet = new HashMap<>(20);
    	
    	// Relative to the latest hotfix timestamp of the current MAS.
        String timestampMax = "";
        Long timeStampMaxLong = null;
        
        String hotfixQry = "select UPGRADE_TIMESTAMP from AM_HOTFIXTIMESTAMPDETAILS where masid = ?"; // No I18N       
        try {
        	LinkedList<Map<String, String>> linkedlist = new LinkedList<>();
        	Map<String, String> psQueryMap = new HashMap<>();
			psQueryMap.put("I",masId); 
			linkedlist.add(psQueryMap);
			timestampMax = SWMgmtUtil.getSingleDataFromDB(hotfixQry,linkedlist);
			// With no stored timestamp, "0" selects every completed hotfix with a positive
			// timestamp.
			timestampMax = timestampMax == null ?"0":timestampMax;
			timeStampMaxLong= Long.parseLong(timestampMax);
			toRet.put("hotfix_maxTimestamp", timestampMax); // Previous timestamp
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only hotfixes newer than this MAS's last recorded timestamp, with both download and
		// upgrade completed, are sent.
		String hotfixQry1 = "select * from AM_HOTFIXDETAILS where UPGRADE_TIMESTAMP > "+timeStampMaxLong+" and DOWNLOADSTATUS = 'COMPLETED' and UPGRADESTATUS = 'COMPLETED'"; //No I18N
		ResultSet rs1 = null;
		String packageName = "";
		String checksum = "";
		String timeStampfromDB = "";
		String packageNameComma= "";
		String checksumComma = "";
		String timestampComma = "";
		// The three comma lists are built in the same row order, so index i in each list refers to
		// one hotfix. A package name or checksum with a comma in it would shift every later entry.
		boolean firstInsert = true;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(hotfixQry1);
			while (rs1.next()) {
				// The columns are read by position from select *, so this depends on
				// AM_HOTFIXDETAILS keeping package name at 2, checksum at 5 and timestamp at 6.
				packageName = rs1.getString(2);
				checksum = rs1.getString(5);
				timeStampfromDB = rs1.getString(6);
				if(firstInsert){
					packageNameComma = packageName;
					checksumComma = checksum;
					timestampComma = timeStampfromDB;
					firstInsert = false;
					continue;
				}
				packageNameComma += ","+packageName;
				checksumComma += ","+checksum;
				timestampComma += ","+timeStampfromDB;
			}
			// With no matching rows all three values are empty strings, which synchHotfixDetails
			// treats as nothing to sync.
			toRet.put("hotfix_packageName", packageNameComma); // PackageName
			toRet.put("hotfix_checksum", checksumComma); // Checksum
			toRet.put("hotfix_timestamp", timestampComma); // Timestamp
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
            AMConnectionPool.closeStatement(rs1);
        }
		return toRet;
    }
    /**
     * Synchronises the hotfix information from the managed Admin server to the managed server from which the request
     * proceeded.
     * @param sw
     * @param algoInfo
     */
 
    public static void synchHotfixDetails(Writer sw, Map algoInfo) {
        String serverID = (String) algoInfo.get("serverID");
        String serverType = (String) algoInfo.get("serverType");
        String packageNameComma = (String) algoInfo.get("hotfix_packageName");
        String checksumComma = (String) algoInfo.get("hotfix_checksum");
        String timestampComma = (String) algoInfo.get("hotfix_timestamp");
        String timestampMax = (String) algoInfo.get("hotfix_maxTimestamp");
 
        String[] packageName = null;
        // An empty list leaves the array null, so no hotfix rows are touched. The three arrays are
        // expected to have equal length.
        if (!packageNameComma.equalsIgnoreCase("")) {
            packageName = packageNameComma.split(",");
        }
        String[] checksum = null;
        if (!checksumComma.equalsIgnoreCase("")) {
            checksum = checksumComma.split(",");
        }
        String[] timestamp = null;
        if (!timestampComma.equalsIgnoreCase("")) {
            timestamp = timestampComma.split(",");
        }
        SWMgmtUtil.getRunningBuildNumber(); // Getting the current admin server running build
                                                                      // number
        if (packageName != null) {
            int id = 0;
            try {
                id = Integer.parseInt(serverID);
            } catch (NumberFormatException num) {
                num.printStackTrace();
            }
            for (int i = 0; i < packageName.length; i++) {
                int totalCount = 0;
                ResultSet rs1 = null;
                PreparedStatement hotfixDetails = null;
                String hotfixDetailsQuery1 = "select count(*) as COUNT from AM_HOTFIXDETAILS where serverID=? and PACKAGENAME=?";
                try {
                    hotfixDetails = AMConnectionPool.getPreparedStatement(hotfixDetailsQuery1);
                    hotfixDetails.setInt(1, Integer.parseInt(serverID));
                    hotfixDetails.setString(2, packageName[i]);
                    rs1 = AMConnectionPool.executeQuery(hotfixDetails);
                    if (rs1.next()) {
                        totalCount = rs1.getInt("COUNT");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs1, hotfixDetails);
                }
 
                // A package already recorded for this server is skipped, so repeated syncs do not
                // duplicate rows.
                if (totalCount == 0) {
                    String hotfixDetailsQuery5 = ""; // No I18N
                    String currentPackageName = packageName[i];
                    String currentChecksum = checksum[i];
                    String currentTimestamp = timestamp[i];
                    try {
                        // New rows start as STARTED/NONE with the sender's checksum and timestamp.
                        hotfixDetailsQuery5 = "insert into AM_HOTFIXDETAILS (SERVERID, PACKAGENAME, DOWNLOADSTATUS, UPGRADESTATUS, CHECKSUM, UPGRADE_TIMESTAMP) values (?,?,'STARTED','NONE',?,?)"; // No
                                                                                                                                                                                                                // I18N
                        hotfixDetails = AMConnectionPool.getConnection().prepareStatement(hotfixDetailsQuery5);
                        hotfixDetails.setInt(1,Integer.parseInt(serverID));
                        hotfixDetails.setString(2,currentPackageName);
                        hotfixDetails.setString(3,currentChecksum);
                        hotfixDetails.setLong(4,Long.parseLong(currentTimestamp));
                        AMConnectionPool.executeUpdateStmt(hotfixDetails);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closeStatement(hotfixDetails);
                    }
                    SWMgmtUtil.insertServeridIP(id, serverType, null);
                }
            }
        }
        // Fetching the latest timestamp value from the AM_HOTFIXDETAILS table
        String hotfixlatestTimestampDetailsQuery = "select UPGRADE_TIMESTAMP from AM_HOTFIXDETAILS order by UPGRADE_TIMESTAMP desc";
        String newTimestampMax = SWMgmtUtil.getSingleDataFromDB(hotfixlatestTimestampDetailsQuery, null);
        // A timestampMax of 0 means there was no previous entry for this MAS Id, so a row is inserted
        // instead of updated
        if (newTimestampMax != null) {
            int masServerId;
            try {
                masServerId = Integer.parseInt(serverID);
            } catch (NumberFormatException num) {
                num.printStackTrace();
                return;
            }
            String hotfixTimestampDetailsQuery = "";
            // A "0" here comes from getHotfixProps when this MAS had no timestamp row, so a row is
            // inserted; otherwise the existing row is updated.
            if (timestampMax.equalsIgnoreCase("0")) {
                hotfixTimestampDetailsQuery = "insert into AM_HOTFIXTIMESTAMPDETAILS (MASID, UPGRADE_TIMESTAMP) values ('"
                        + masServerId + "'," + newTimestampMax + ")"; // No I18N
            } else {
                hotfixTimestampDetailsQuery = "update AM_HOTFIXTIMESTAMPDETAILS set UPGRADE_TIMESTAMP=" + newTimestampMax
                        + " where MASID = " + masServerId; // No I18N
            }
            try {
                // The statement is not executed here. It is written with a ";\n" terminator for
                // whoever reads the writer.
                sw.write(hotfixTimestampDetailsQuery + ";\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Fetches the details regarding synchronisation of software files.
     * @param masId
     * @return map of software synchronisation properties
     */
    static Map<String, String> getSWSynchProps(String masId) {
    	Map<String, String> toRet = new HashMap<>(20);
    	
    	// SERVERID=1 is the admin server's own row.
    	String swSynchPropsQry1 =  "Select RUNNINGVERSION, CHECKSUM, PACKAGENAME from SWDetails where SERVERID=1";
    	// A non-numeric masId throws NumberFormatException out of this method, since only
    	// SQLException is caught below.
    	String swSynchPropsQry2 =  "Select DOWNLOADSTATUS,UPGRADESTATUS,SYNCHSTATUS,RUNNINGVERSION,BACKUPREQUIRED from SWDetails where SERVERID=" + Integer.parseInt(masId);
    	String currentActiveQry = "select HOSTADDRESS,WEBSERVERPORT,WEBPROTOCOL from BEFailOver where SERVERROLE='PRIMARY'"; //NO I18N
    	
    	String version = SWMgmtUtil.getRunningBuildNumber();
        String synchStatus =  SWMgmtUtil.getSynchStatus(version);
        String centralRunningVerison = "";
        String masRunningVersion = "";
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;
       
		try {
			rs1 = AMConnectionPool.executeQueryStmt(swSynchPropsQry1);
			if(rs1.next()) {
				//There will always be 1 database record that contains the running ServerBuild number and packagename. "admin running ServerBuild number"
				centralRunningVerison = rs1.getString(1);
				toRet.put("central_version", centralRunningVerison);
				toRet.put("central_chksum", rs1.getString(2));
				toRet.put("central_pkgname", rs1.getString(3));
			 }else{
				 	AMLog.logSyncDebug("CommDBUtil.getSWSynchProps : No entry in SWDetails for Admin. Hence sending default admin version : "+version+" to Mas Server ID : "+masId);
				 	// Without an admin row, the running build stands in as the central version, so
				 	// the comparison below uses it.
				 	centralRunningVerison=version;
		        	toRet.put("central_version", version);
		        	toRet.put("central_chksum", "UNKNOWN");
		        	toRet.put("central_pkgname", "");
	        }
			
			rs2 = AMConnectionPool.executeQueryStmt(swSynchPropsQry2);
			if(rs2.next()) {
				toRet.put("downloadStatus", rs2.getString(1));
				toRet.put("upgradeStatus", rs2.getString(2));
				toRet.put("synchStatus", synchStatus);
				toRet.put("backupRequired", rs2.getString(5));

				masRunningVersion = rs2.getString(4);
				toRet.put("masRunningVersion", masRunningVersion);
				// Matching versions force synchStatus to ENABLED, overriding the value derived
				// from the running build.
				if (centralRunningVerison.equals(masRunningVersion)){
					toRet.put("synchStatus", "ENABLED");
				}
			}
			
			rs3 = AMConnectionPool.executeQueryStmt(currentActiveQry);
			if(rs3.next()) {
				// The host comes from the local host name, not from HOSTADDRESS. Only port and
				// protocol come from the primary failover row.
				toRet.put("admin_host", com.adventnet.appmanager.util.Constants.getAppHostName());
				toRet.put("admin_port", rs3.getString(2));
				toRet.put("admin_protocol", rs3.getString(3));	 // Admin Protocol
			}
		} 
	    catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			try {
				AMConnectionPool.closeStatement(rs1);
				AMConnectionPool.closeStatement(rs2);
				AMConnectionPool.closeStatement(rs3);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return toRet;
    }
    
}
