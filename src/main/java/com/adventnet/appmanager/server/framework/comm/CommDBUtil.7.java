package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.IOException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import org.json.JSONArray;

public class CommDBUtil {
    private static Integer noOfReportTablesDataQueriesWritten = 0;
	private static final long REPORT_TABLES_CUSTOM_PERIOD = 24*60*60*1000L;
	private static final int MAX_REPORT_TABLES_DATA_SYNCH_COUNT = 500000;

	private static void synchMissingMonitorAlert(Writer sw) throws Exception{
		try{
			List<String> queriesList = EnterpriseUtil.getMissingAlertMonitorResourceId();
			if(queriesList.size()>0){
				AMLog.logResyncDebug("CommDBUtil.synchMissingMonitorAlert(): missing alert to resync to admin server :" + queriesList.size());
				sw.write("--dofullcacherefresh\n");
	        	for(String query : queriesList)
	        	{
	        		CommDBUtil.writeSQL(query, sw, true, false, false,0,"Alert");
	        		AMLog.logResyncDebug("CommDBUtil.synchMissingMonitorAlert(): query " + query);
	        	}
	        	AMLog.logResyncDebug("CommDBUtil.synchMissingMonitorAlert(): work done hence clearing the list : size " + queriesList.size());
				EnterpriseUtil.getMissingAlertMonitorResourceId().clear();
				AMLog.logResyncDebug("CommDBUtil.synchMissingMonitorAlert(): MissingAlertMonitorResourceId is cleared : size : " + EnterpriseUtil.getMissingAlertMonitorResourceId().size());
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil.synchMissingMonitorAlert(): Error "+e.getMessage());
		}
	}
	
	public static void writeReportsDataSQL(String sqlQuery, Writer writer, String tableName) throws SQLException, IOException
	{
		if(CommDBUtil.executeDirectMssqlToMssqlQuery(sqlQuery, tableName)) return;
		ResultSetMetaData rsmd = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			AMLog.logSyncDebug("CommDBUtil.writeReportsDataSQL(): Reports Data SQL ======>>>> " + sqlQuery + " : " + tableName);
			rs = AMConnectionPool.executeQueryStmt(sqlQuery);
			rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			StringBuilder insertQuery;
			String temp;

			String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);

			if(tableName_Verified == null) {
				AMLog.debug("CommDBUtil.writeReportsDataSQL() :: Invalid Table name: "+tableName+". Hence skipping.");
				return;
			}

			while (rs.next()) {
				insertQuery = new StringBuilder("insert into ").append(tableName_Verified).append(" values(");
                for (int i = 1; i <= columnCount;i++) {
                    temp = rs.getString(i);
                    if(temp == null || temp.trim().equals(""))
                        temp = "-1";
                    insertQuery.append("'").append(temp.replace("'", "''")).append("'");
                    if(i < columnCount) {
                    	insertQuery.append(",");
                    }
                }
                insertQuery.append(");").toString();
                writer.write(insertQuery.toString());
                writer.write("\n");
                noOfReportTablesDataQueriesWritten++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	private static void synchMisMatchAlert(Writer sw) throws Exception {
		try{
			List<String> queriesList = EnterpriseUtil.getMisMatchAlertQueryList();
			if(queriesList.size() > 0){
				AMLog.logResyncDebug("CommDBUtil.synchMisMatchAlert(): resync mismatch alerts to admin server :" + queriesList.toString());
				sw.write("--dofullcacherefresh\n");
				for(String query : queriesList)
				{
					CommDBUtil.writeSQL(query, sw, true, false, false,0,"Alert");
					AMLog.logResyncDebug("CommDBUtil.synchMisMatchAlert(): query " + query);
				}
				
            	AMLog.logResyncDebug("CommDBUtil.synchMisMatchAlert(): work done hence clearing the list : size " + queriesList.size());
				EnterpriseUtil.getMisMatchAlertQueryList().clear();
				AMLog.logResyncDebug("CommDBUtil.synchMisMatchAlert(): MissingAlertMonitorResourceId is cleared : size : " + EnterpriseUtil.getMisMatchAlertQueryList().size());
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil.synchMisMatchAlert(): Error "+e.getMessage());
		}
	}
	
	private static void synchMissingMO(Writer sw) throws Exception {
		try{
			List<String> missingMOList = EnterpriseUtil.getMissingMOList();
			if(missingMOList.size() > 0){
				AMLog.logResyncDebug("CommDBUtil.synchMissingMO(): resync mismatch MO to admin server :" + missingMOList.toString());
				String resId = EnterpriseUtil.convertListToBuffer(missingMOList);
				String managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in (" + resId +")" ;
				CommDBUtil.writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
            	AMLog.logResyncDebug("CommDBUtil.synchMissingMO(): work done hence removing the resyncResIdList from missingMOList");
				EnterpriseUtil.getMissingMOList().clear();
				AMLog.logResyncDebug("CommDBUtil.synchMissingMO(): missingMOList is cleared : size : " + EnterpriseUtil.getMissingMOList().size());
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil.synchMissingMO(): Error "+e.getMessage());
		}
	}

	private static void synchMissingUnManagedNodes(Writer sw) throws Exception {
		try{
			List<String> missingMOList = EnterpriseUtil.getMissingUnManagedNodesList();
			if(missingMOList.size() > 0){
				AMLog.logResyncDebug("CommDBUtil.synchMissingUnManagedNodes(): resync mismatch UnManagedNodes to admin server :" + missingMOList.toString());
				String resId = EnterpriseUtil.convertListToBuffer(missingMOList);
				String managedObjectInsertQuery = "select * from AM_UnManagedNodes where resid in (" + resId +")" ;
				CommDBUtil.writeSQL(managedObjectInsertQuery, sw, "AM_UnManagedNodes");
				AMLog.logResyncDebug("CommDBUtil.synchMissingUnManagedNodes(): work done hence removing the resyncResIdList from missingUnManagedNodesList");
				EnterpriseUtil.getMissingUnManagedNodesList().clear();
				AMLog.logResyncDebug("CommDBUtil.synchMissingUnManagedNodes(): missingUnManagedNodesList is cleared : size : " + EnterpriseUtil.getMissingUnManagedNodesList().size());
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil.synchMissingUnManagedNodes(): Error "+e.getMessage());
		}
	}


	private static void synchParentChildMapper(Writer sw) throws Exception {
		try{
			List<String> missingPCMList = EnterpriseUtil.getMissingPCMList();
			if(missingPCMList.size() > 0){
				AMLog.logResyncDebug("CommDBUtil.synchParentChildMapper(): resync mismatch pcm to admin server :" + missingPCMList.toString());
	            String rId = EnterpriseUtil.convertListToBuffer(missingPCMList);
	            String pcmInsertQuery = "select * from AM_PARENTCHILDMAPPER where RELATIONSHIPID in (" + rId +")" ;
	        	CommDBUtil.writeSQL(pcmInsertQuery, sw, "AM_PARENTCHILDMAPPER");
            	AMLog.logResyncDebug("CommDBUtil.synchParentChildMapper(): work done hence removing the PCMList from missingPCMList");
				EnterpriseUtil.getMissingPCMList().clear();
				AMLog.logResyncDebug("CommDBUtil.synchParentChildMapper(): missingPCMList is cleared : size : " + EnterpriseUtil.getMissingPCMList().size());
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil.synchParentChildMapper(): Error "+e.getMessage());
		}
	}


	private static void syncMODowntimeData(Writer sw) {
		try{
			List<String> MissedDowntimeDataList = EnterpriseUtil.getMissedDowntimeDataList();
			if(MissedDowntimeDataList.isEmpty()){
				return;
			}	
			String query =null;
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT RESID,DOWNTIME,UPTIME,TYPE,-1 as REASONID FROM AM_MO_DowntimeData WHERE ");
			// each entry is "<resid>_<downtime>"
			for(String ids : MissedDowntimeDataList){
				String[] arr = ids.split("_");
				sql.append("(RESID="+arr[0]+" AND DOWNTIME="+arr[1]+") OR ");
			}
			query = sql.substring(0,sql.length()-4);
			CommDBUtil.writeSQL(query,sw,"AM_MO_DowntimeData");
			AMLog.logResyncDebug("CommDBUtil.syncMODowntimeData(): work done hence removing the DowntimeDataList from MODowntimeDataList");
			EnterpriseUtil.getMissedDowntimeDataList().clear();
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil :: syncMODowntimeData(): Error " + e.getMessage());
		}
	}


	private static void reSyncTablesMissingData(Writer sw) {
		ResultSet rs = null;
		PreparedStatement ps = null, ps1 = null;
		StringBuilder qry = new StringBuilder();
		
		try {
			String query = "SELECT ID,TABLENAME,COLUMNNAME,MISSINGDATA,MISSINGDATACOUNT FROM AM_RESYNC_TABLE_DATA WHERE ID > 0 ORDER BY ID";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			
			long missingDataCount = 0;
			while(rs.next()){
				try{
					missingDataCount = missingDataCount + rs.getLong("MISSINGDATACOUNT");
					
					String tableName = AMSecurityUtil.matchTableNamePattern(rs.getString("TABLENAME"));
					String columnNames = AMSecurityUtil.matchColumnNamesPattern(rs.getString("COLUMNNAME"));
					JSONArray jsonArray = new JSONArray(rs.getString("MISSINGDATA"));
					
					qry.setLength(0);
					qry.append("SELECT * FROM ").append(tableName).append(" WHERE ");
					
					int count = 0;
					String[] columns = columnNames.split(",");
					
					int columnCount = columns.length;
					
					// each entry holds the key column values separated by '#'; rows are written in batches of 100
					for(Object columnValueList : jsonArray) {
						String[] columnValue = columnValueList.toString().split("#");
						qry.append("(");
						for(int i=0; i<columnCount; i++) {
							qry.append(columns[i]).append("=").append(AMSecurityUtil.matchColumnNamesPattern(columnValue[i]));
							if(i< (columnCount-1)) {
								qry.append(" AND ");
							}
						}
						qry.append(") OR ");
						count++;
						
						if(count >= 100) {
							qry.setLength(qry.length()-4);
							CommDBUtil.writeResyncData(qry.toString(), sw, tableName);
							
							count = 0;
							qry.setLength(0);
							qry.append("SELECT * FROM ").append(tableName).append(" WHERE ");
						}
					}
					
					if(count > 0) {
						String query1 = qry.substring(0,qry.length()-4);
						CommDBUtil.writeResyncData(query1, sw, tableName);
					}
					
					AMLog.logResyncDebug("CommDBUtil.reSyncTablesMissingData(): table name : " + tableName);
					
					long resyncTableDataID = rs.getLong("ID");
					String query2 = "DELETE FROM AM_RESYNC_TABLE_DATA WHERE ID = ?";
					ps1 = AMConnectionPool.getPreparedStatement(query2);
					ps1.setLong(1, resyncTableDataID);
					AMConnectionPool.executeUpdateStmt(ps1);
					AMLog.logResyncDebug("CommDBUtil.reSyncTablesMissingData(): deleted the record from AM_RESYNC_TABLE_DATA table for ID : " + resyncTableDataID + " table name : " + tableName);
					
					// stop for this run once enough missing rows have been written
					if(missingDataCount >= 20000l) {
						break;
					}
				}catch(Exception e){
					AMLog.logResyncDebug("CommDBUtil.reSyncTablesMissingData(): Error while processing the table name : " + rs.getString("TABLENAME") + " Error : " + e.getMessage());
				}finally {
					AMConnectionPool.closePreparedStatement(ps1);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil :: reSyncTablesMissingData(): Error " + e.getMessage());
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	private static void writeResyncData(String query, Writer sw, String tableName) {

		try {
			if (tableName.toLowerCase().contains("minmaxavgdata")
					|| "AM_MinMaxAvgLog".equalsIgnoreCase(tableName)
					|| "AM_HostThreadCountData".equalsIgnoreCase(tableName)
					|| "AM_Hana_Archival_Table".equalsIgnoreCase(tableName)) {

				CommDBUtil.writeReportsDataSQL(query, sw, tableName);
			}else {
				CommDBUtil.writeSQL(query, sw, tableName);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil :: writeResyncData(): Error " + e
					.getMessage());
		} 
	}

	private static void syncMissingAttributeId(Writer sw) {
		try {
			List<String> missedAttributeIdList = EnterpriseUtil.getMissingAttributeIdList();
			if (missedAttributeIdList.isEmpty()) {
				return;
			}
			AMLog.logResyncDebug("CommDBUtil.syncMissingAttributeId(): missing ids " + missedAttributeIdList.toString());
			String idsString = EnterpriseUtil.convertListToBuffer(missedAttributeIdList);
			String query = "select * from AM_ATTRIBUTES where ATTRIBUTEID IN (" + idsString + ")";
			writeSQL(query, sw, "AM_ATTRIBUTES");
			AMLog.logResyncDebug("CommDBUtil.syncMissingAttributeId(): work done, removing the missing ids from missedAttributeIdList");
			EnterpriseUtil.getMissingAttributeIdList().clear();
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil :: syncMissingAttributeId(): Specific Error " + e.getMessage());
		}
	}

	private static void syncMissingAttributeExtId(Writer sw) {
		try {
			List<String> missedAttributeExtIdList = EnterpriseUtil.getMissingAttributeExtIdList();
			if (missedAttributeExtIdList.isEmpty()) {
				return;
			}
			AMLog.logResyncDebug("CommDBUtil.syncMissingAttributeExtId(): missing ids " + missedAttributeExtIdList.toString());
			String idsString = EnterpriseUtil.convertListToBuffer(missedAttributeExtIdList);
			String query = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID IN (" + idsString + ")";
			writeSQL(query, sw, true, false, false, 0, "AM_ATTRIBUTES_EXT");
			AMLog.logResyncDebug("CommDBUtil.syncMissingAttributeExtId(): work done, removing the missing ids from missedAttributeExtIdList");
			EnterpriseUtil.getMissingAttributeExtIdList().clear();
		
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil :: syncMissingAttributeExtId(): Specific Error " + e.getMessage());
		}
	}

	private static void syncMissingCollectData(Writer sw) {
		try {
			List<String> missingCollectDataList = EnterpriseUtil.getMissingCollectDataList();
			if (missingCollectDataList.isEmpty()) {
				return;
			}
			AMLog.logResyncDebug("CommDBUtil.syncMissingCollectData(): missing resources " + missingCollectDataList.toString());

			StringBuilder sb = new StringBuilder();
			int count = 0;
			String pad = "";
			// resource names are queried in batches of 50
			for (String resources : missingCollectDataList) {
				count++;
				sb.append(pad).append("'").append(resources == null ? null : resources.replace("'", "''")).append("'");
				pad = ",";
				if (count % 50 == 0) {
					String query = "SELECT CD.RESOURCENAME, CD.COMPONENTNAME, CD.DISPLAYNAME, CD.TARGETADDRESS, "
							+ "CD.RESOURCETYPE, CD.CONFIGCLASS, CD.DCCLASS, 'conf/application/' AS DCXMLNAME, "
							+ "'conf/application/' AS DCDTDNAME, 'false' AS ACTIVE, CD.STOREDATA, 'false' AS CONFIGURED, "
							+ "CD.POLLINTERVAL, CD.APPLNDISCPORT, CD.WEBNMS FROM CollectData CD WHERE CD.RESOURCENAME IN (" + sb.toString() + ")";
					CommDBUtil.writeSQL(query, sw, true, false, false, 0, "CollectData");
					sb.setLength(0);
				}
			}

			if (sb.length() > 0) {
				String query = "SELECT CD.RESOURCENAME, CD.COMPONENTNAME, CD.DISPLAYNAME, CD.TARGETADDRESS, "
						+ "CD.RESOURCETYPE, CD.CONFIGCLASS, CD.DCCLASS, 'conf/application/' AS DCXMLNAME, "
						+ "'conf/application/' AS DCDTDNAME, 'false' AS ACTIVE, CD.STOREDATA, 'false' AS CONFIGURED, "
						+ "CD.POLLINTERVAL, CD.APPLNDISCPORT, CD.WEBNMS FROM CollectData CD WHERE CD.RESOURCENAME IN (" + sb.toString() + ")";
				CommDBUtil.writeSQL(query, sw, true, false, false, 0, "CollectData");
			}
			AMLog.logResyncDebug("CommDBUtil.syncMissingCollectData(): work done, removing missing entries from missingCollectDataList");
			EnterpriseUtil.getMissingCollectDataList().clear();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil :: syncMissingCollectData(): Error " + e.getMessage());
		}
	}
}
