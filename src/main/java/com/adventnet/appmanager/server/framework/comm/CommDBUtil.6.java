package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.ArrayList;

public class CommDBUtil {

	/**
	 * Writes the monitor rows added after resID, one table after another, each as a writeSQL
	 * section. A resID that does not parse is only printed and nothing is written, so the caller
	 * gets no ManagedObject rows and no error.
	 */
	public static void synchMO(Writer writer, String resID) throws Exception 
	{			
		
		// The server index is selected as a literal OWNERNAME column, so every row written below
		// carries this server's index, not the one stored locally.
		String ownerName = EnterpriseUtil.getManagedServerIndex() + "";
		Long resIDLong = null;
		try {
			resIDLong = AMSecurityUtil.parseLong(resID);
		}
		catch (Exception ex){
			ex.printStackTrace();
			return;
		}

		String mo_cols= " NAME,ManagedObject.DISPLAYNAME,PARENTKEY,ManagedObject.TYPE,MANAGED," +
		"STATUS,FAILURETHRESHOLD,FAILURECOUNT,POLLINTERVAL,STATUSCHANGETIME," +
		"STATUSUPDATETIME,TESTER,UCLASS,CLASSNAME,WEBNMS,'" + ownerName + "' as OWNERNAME,STATUSPOLLENABLED,ISCONTAINER,ISGROUP";

		// Only monitors whose type is in Constants.serverTypes are sent here; the other tables
		// below filter on the RESOURCEID watermark alone.
		String sql = "select " + mo_cols + " from ManagedObject,AM_ManagedObject where ManagedObject.NAME=AM_ManagedObject.RESOURCENAME AND AM_ManagedObject.TYPE=ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID>"+resIDLong+" AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes;

		writeSQL(sql, writer, true, false, false, 0, "ManagedObject");
		
		sql = "select Node.NAME,ISROUTER,'" +  ownerName + "' as OWNERNAME from Node, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=Node.NAME AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=Node.NAME AND AM_ManagedObject.RESOURCEID>" + resIDLong; 



		writeSQL(sql, writer, true, false, false, 0, "Node");

		sql = "select  NAME,PARENTNODE,PARENTNET,'" +  ownerName + "' as OWNERNAME from IpAddress, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=IpAddress.NAME  AND AM_ManagedObject.RESOURCEID>" + resIDLong;

		writeSQL(sql, writer, true, false, false, 0, "IpAddress");

		sql = "select NAME,'" +  ownerName + "' as OWNERNAME,INTERFACENAME,TARGETNAME,TARGETADDRESS,PORTNO,PROTOCOL,PROTOCOLVERSION,THRESHOLDNAME,APPLYTHRESHOLDOVER,TIMEOUT from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=InetService.NAME  AND AM_ManagedObject.RESOURCEID>" + resIDLong; 

		writeSQL(sql, writer, true, false, false, 0, "InetService");

		sql = "select NAME,HOSTNETMASK,SYSDESCR,SYSNAME,SYSOID,'" +  ownerName + "' as OWNERNAME from SnmpNode, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpNode.NAME AND AM_ManagedObject.TYPE IN " + com.adventnet.appmanager.util.Constants.serverTypes + " AND AM_ManagedObject.RESOURCEID>"+resIDLong;

		writeSQL(sql, writer, true, false, false, 0, "SnmpNode");

		sql = "select NAME,HOSTNETMASK,IFINDEX,PHYSMEDIA,PHYSADDR,IFSPEED,IFDESCR,SYSOID,'" +  ownerName + "' as OWNERNAME from SnmpInterface, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpInterface.NAME  AND AM_ManagedObject.RESOURCEID>" + resIDLong; 

		// This is the only table in this method written with the second flag set.
		writeSQL(sql, writer, true, true, false, 0, "SnmpInterface");

		sql = "select TopoObject.NAME,IPADDRESS,NETMASK,COMMUNITY,WRITECOMMUNITY,SNMPPORT,ISDHCP,BASEMIBS,'" +  ownerName + "' as OWNERNAME,VERSION,USERNAME,CONTEXTNAME,ISSNMP,ISNODE,ISNETWORK,ISINTERFACE from TopoObject, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=TopoObject.NAME AND ManagedObject.NAME=TopoObject.NAME  AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID>" + resIDLong;

		writeSQL(sql, writer, true, false, false, 0, "TopoObject");
		
		// DCXMLNAME, DCDTDNAME, ACTIVE and CONFIGURED are sent as fixed literals rather than the
		// local values, and WEBNMS carries the server index.
		sql = "select CollectData.RESOURCENAME,CollectData.COMPONENTNAME, CollectData.DISPLAYNAME, CollectData.TARGETADDRESS, CollectData.RESOURCETYPE, CollectData.CONFIGCLASS, CollectData.DCCLASS, 'conf/application/' AS DCXMLNAME, 'conf/application/' AS DCDTDNAME, 'false' AS ACTIVE, CollectData.STOREDATA, 'false' AS CONFIGURED, CollectData.POLLINTERVAL, CollectData.APPLNDISCPORT,'" +  ownerName + "' as WEBNMS  from CollectData, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME  AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=CollectData.RESOURCENAME AND AM_ManagedObject.RESOURCEID>" + resIDLong;
		
		writeSQL(sql, writer, true, false, false, 0, "CollectData");

		sql = "select NAME,DISCOVER,DISCOVERYSTATUS,'" +  ownerName + "' as OWNERNAME,PARENTNETWORK,PARENTNETMASK from Network, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=Network.NAME  AND AM_ManagedObject.RESOURCEID>" + resIDLong; 
		
		writeSQL(sql, writer, true, false, false, 0, "Network");
		// While this flag is false, HostDetails is sent from EnterpriseUtil.RANGE upward, a full
		// set. After that it is sent from resID upward.
		boolean key = DBUtil.getGlobalConfigValueasBoolean("am.hostdetails.synch.isfirst");
		try {
			sql = "SELECT b.* FROM AM_ManagedObject a INNER JOIN HostDetails b ON a.RESOURCENAME = b.RESOURCENAME WHERE RESOURCEID >"+(key ? resIDLong.longValue():EnterpriseUtil.RANGE);
			writeSQL(sql, writer, "HostDetails");
			// The flag is stored only after writeSQL returns, so a failed full send is tried again
			// on the next sync.
			if(!key)
			{
				DBUtil.insertOrUpdateGlobalConfigValue("am.hostdetails.synch.isfirst", "true");	
			}
		} catch (Exception e) {
			AMLog.logSyncErr("CommDBUtil :: synchMO() exception occurred while get HostDetails row ",e);
		}
	}

	public static void synchDiscoveryDetails(Writer writer, String discID) throws Exception 
	{
		String sql = "select * from DISCOVERYINFO where DISCOVERYID >" + AMSecurityUtil.parseLong(discID);

		writeSimpleSQL(sql, writer, "DISCOVERYINFO");
	}
	
	public static void synchDiscoveryScanDetails(Writer writer, String discID) throws Exception 
	{
		String sql = "select * from DISCOVERYSCANDETAILS where DISCOVERYID >" + AMSecurityUtil.parseLong(discID);

		writeSimpleSQL(sql, writer, "DISCOVERYSCANDETAILS");
	}

	public static void synchADMDiscoveryInfoTable(Writer writer, String infoID) throws Exception 
	{
		String sql = "select * from ADMDISCOVERYINFO where INFOID >" + AMSecurityUtil.parseLong(infoID);

		writeSimpleSQL(sql, writer, "ADMDISCOVERYINFO");
	}


	public static void synchDiscoveryToCredentialMapping(Writer writer, String connId) throws Exception 
	{
		String sql = "select * from DISCOVERYTOCREDENTIALMAPPING where DISCOVERYID >" + AMSecurityUtil.parseLong(connId);

		writeSimpleSQL(sql, writer, "DISCOVERYTOCREDENTIALMAPPING");
	}

	public static void synchDiscoveredDevicesInfoDetails(Writer writer, String connId) throws Exception 
	{
		// The argument is compared with MODTIME, so callers pass a modification time here, not an
		// ID.
		String sql = "select * from DISCOVEREDDEVICESINFO where MODTIME >" + AMSecurityUtil.parseLong(connId);

		writeSimpleSQL(sql, writer, "DISCOVEREDDEVICESINFO");
	}

	public static void synchDiscoveredServicesInfoDetails(Writer writer, String connId) throws Exception 
	{
		String sql = "select * from DISCOVEREDSERVICESINFO where SERVICE_RESID >" + AMSecurityUtil.parseLong(connId);

		writeSimpleSQL(sql, writer, "DISCOVEREDSERVICESINFO");
	}

	public static void synchGMapCountry(Writer writer,String mgID) throws Exception 
	{
		String sql = "select * from AM_GMapCountryResourceRel where ID >" + AMSecurityUtil.parseLong(mgID);
		writeSimpleSQL(sql,writer, "AM_GMapCountryResourceRel");
	}

	public static void synchGMapLocation(Writer writer,String mgID) throws Exception 
	{
		String sql1 = "select * from AM_GMapCountryCoord where ID >" + AMSecurityUtil.parseLong(mgID);
		writeSimpleSQL(sql1,writer, "AM_GMapCountryCoord");
	}

	private static void synchMLAnomaly(Writer sw, String mgID) {
		String sql = "select * from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER where ID >" + AMSecurityUtil.parseLong(mgID);
		writeSimpleSQL(sql,sw, "AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER");

	}

	public static void synchAMMO(Writer writer, String resID) throws Exception 
	{
		String sql = "select * from AM_ManagedObject where RESOURCEID >" + AMSecurityUtil.parseLong(resID);
		// On the first sync, rows for monitor types with AMCREATED='YES' are added whatever their
		// RESOURCEID. The flag is stored before writeSQL runs, so if writing fails those rows are
		// not added again.
		if(!DBUtil.getGlobalConfigValueasBoolean("am.managed.server.template.Id.Synched"))
		{
			sql="select * from AM_ManagedObject where (RESOURCEID >" + AMSecurityUtil.parseLong(resID)+" or RESOURCEID in (select TYPEID from AM_MONITOR_TYPES where AMCREATED='YES'))";
			DBUtil.insertIntoGlobalConfig("am.managed.server.template.Id.Synched","true");
		}

		writeSQL(sql, writer, "AM_ManagedObject");
	}

	public static void synchAMHA(Writer writer, String resID) throws Exception 
	{
		String sql = "select * from AM_HOLISTICAPPLICATION where HAID >" + AMSecurityUtil.parseLong(resID);
		writeSQL(sql,writer,"AM_HOLISTICAPPLICATION");
	}

	public static void synchAMHA_EXT(Writer writer, String resID) throws Exception 
	{
		String sql = "select * from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >" + AMSecurityUtil.parseLong(resID);
		writeSimpleSQL(sql, writer, "AM_HOLISTICAPPLICATION_EXT");
	}

	public static void synchAnnotations(Writer writer, String lastModTime) throws Exception 
	{
		// Sends every annotation of any entity that has one modified after lastModTime, so an
		// entity's annotations always travel as a whole set.
		String sql = "select * from ANNOTATION where ENTITY in (select distinct(ENTITY) from ANNOTATION where MODTIME >" + AMSecurityUtil.parseLong(lastModTime) + ")";
		writeSQL(sql, writer, false, false , false, 0, "ANNOTATION");
	}
	
	/**
	 * Each table keeps its own RID watermark, so the two arguments are parsed and compared
	 * separately.
	 */
	public static void synchExtProdIntegTables(Writer writer, String extDeviceRID, String extInterfaceRID) throws Exception 
	{
		String query1= "select * from ExternalDeviceDetails where RID >" + AMSecurityUtil.parseLong(extDeviceRID);
		writeSQL(query1, writer, true, false, true, 0, "ExternalDeviceDetails");
		
		String query2 = "select * from ExternalDeviceInterfaceDetails where RID >" + AMSecurityUtil.parseLong(extInterfaceRID);
		writeSQL(query2, writer, true, false, false, 0, "ExternalDeviceInterfaceDetails");
	}

	/**
	 * No watermark: both Netflow tables are sent in full on every call.
	 */
	public static void synchTrafficInfo(Writer writer) throws Exception 
	{
		String query1= "select * from NetflowRouters";
		writeSQL(query1, writer, "NetflowRouters");
		
		String query2 = "select * from NetflowInterfaces";
		writeSQL(query2, writer, "NetflowInterfaces");
	}

	/**
	 * A null monitorCount means no row exists yet, so one is inserted. Otherwise the row is
	 * updated only when the stored count differs from the current native monitor count. A
	 * non-numeric monitorCount throws from Integer.valueOf before anything is written.
	 */
	public static void syncMASDefaultMonitors(Writer writer, String monitorCount,String serverId) throws Exception 
	{
		int count=com.adventnet.appmanager.util.Constants.getCurrentNativeMonitors();
		if(monitorCount!=null) {
			if(Integer.valueOf(monitorCount)!=count) {
				writer.write("update AM_GLOBALCONFIG set VALUE='"+count+"' where name='am.diagnostics.mas.nativemonitors."+AMSecurityUtil.parseLong(serverId)+"';\n");
			}
		} else {
			writer.write("insert into AM_GLOBALCONFIG values ('am.diagnostics.mas.nativemonitors."+AMSecurityUtil.parseLong(serverId)+"','"+count+"');\n");
		}
		// Runs whether or not the count changed, so the ID list is queued on every call.
		syncMASDefaultMonitorsId(monitorCount,serverId);
	}

	public static void syncMASDefaultMonitorsId(String monitorCount,String serverId){
		try {
			ArrayList defaultId = com.adventnet.appmanager.util.Constants.getNative_ids();
			String name = "am.diagnostics.mas.ids.nativemonitors." + serverId;
			// "0" stands for no native ID list. Otherwise the value is the list's toString form,
			// e.g. "[1, 2]".
			String value = "0";
			if (defaultId != null) {
				value = defaultId.toString();
			}
			if (monitorCount != null) {
				// The update binds value then name, while the insert binds name then value, to
				// match the column order of AM_GLOBALCONFIG.
				EnterpriseUtil.addUpdateQueryToFile("update AM_GLOBALCONFIG set VALUE=? where NAME=?" , new String[]{value, name}, new String[]{"string","string"});
			} else {
				EnterpriseUtil.addUpdateQueryToFile("insert into AM_GLOBALCONFIG values (?,?)" , new String[]{name, value}, new String[]{"string","string"});
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void synchAttributesDependency(Writer writer, String alottedRangeForThisMAS) throws Exception 
	{
		Long alottedRangeForThisMASLong = AMSecurityUtil.parseLong(alottedRangeForThisMAS);
		// A dependency is sent if either end is above the range, so links between this server's
		// attributes and shared ones are included.
		String sql = "select PARENTID,CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID >" + alottedRangeForThisMASLong + " or CHILDID >"+alottedRangeForThisMASLong;
		writeSQL(sql,writer,true,false,false,0,"AM_ATTRIBUTESDEPENDENCY");			
	}


	public static void synchWSMInstance(Writer writer, String maxID) throws Exception {
		String sql = "select * from AM_WSM_Instance where ID > " + AMSecurityUtil.parseLong(maxID);
		writeSimpleSQL(sql, writer, "AM_WSM_Instance");
	}
	
	/**
	 * On a full resync (tempSynchReportsNow or newlyAdded), rows are written in passes of up to
	 * 200000. Otherwise only rows above resID are written in one pass.
	 */
	public static void synchAMMOParentChildMapper(Writer writer, String resID, boolean tempSynchReportsNow, String alottedRangeForThisMAS, boolean newlyAdded) throws Exception 
	{		
		AMLog.logSyncDebug("Synching parentchild mapper : the resid:"+resID);
		String sql = null;
		Long alottedRangeForThisMASLong = null;
		Long resIDLong = null;
		try {
			alottedRangeForThisMASLong = AMSecurityUtil.parseLong(alottedRangeForThisMAS);
			resIDLong = AMSecurityUtil.parseLong(resID);
		}
		catch (Exception ex){
			ex.printStackTrace();
			return;
		}
		// The count uses resID but the row queries use the allotted range. The count only decides
		// how many passes run. E.g. a count of 450000 runs three passes, at previousCount 0,
		// 200000 and 400000.
		if(tempSynchReportsNow || newlyAdded)
		{				
			try {
				String selectQuery = "select count(*) as COUNT from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ resIDLong;
				AMLog.logSyncDebug("the selectQuery:"+selectQuery);
				int totalCount = 0;
				ResultSet rs = null;
				try {
					rs = AMConnectionPool.executeQueryStmt(selectQuery);
					if (rs.next())
					{
						totalCount = rs.getInt("COUNT");
					}


				} finally {
					AMConnectionPool.closeResultSet(rs);
				}
				int previousCount = 0;				
				int limitCount = 200000;
				int temp = 0;
				AMLog.logSyncDebug("the previousCount:"+previousCount);
				AMLog.logSyncDebug("the totalCount:"+totalCount);
				while(previousCount < totalCount)
				{	
					if(temp == 0) 
					{
						String sql1 = null;
						// A count below the limit needs no row cap, so the first pass selects
						// everything above the range.
						if(totalCount < limitCount)
						{
							sql1 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ alottedRangeForThisMASLong;
						}
						else
						{
							sql1 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ alottedRangeForThisMASLong;
							sql1 = DBQueryUtil.getTopNValues(sql1, "200000");
						}
						writeSQL(sql1, writer, true, false, true, 0, "AM_PARENTCHILDMAPPER");
						temp = 1;
						previousCount = previousCount + limitCount;
					}				
					else
					{ 
						String sql2 = null;
						if(totalCount - previousCount < limitCount)
						{
							sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ alottedRangeForThisMASLong;
							DBQueryUtil.getInBetweenValues(sql2, previousCount, totalCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
						}
						else
						{
							sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ alottedRangeForThisMASLong;

						}
						writeSQL(sql2, writer, true, false, true, 0, "AM_PARENTCHILDMAPPER");
						previousCount = previousCount + limitCount;
						DBQueryUtil.getInBetweenValues(sql2, previousCount, limitCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
					}
				}
			} catch (Exception e) {
				AMLog.logSyncErr("Exception while synching parentchild mapper", e);
			}	
		} else {
			sql = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ resIDLong;
			AMLog.logSyncDebug("the am_parentchildmapper query:"+sql);			
			writeSQL(sql, writer, false, false, true, 0, "AM_PARENTCHILDMAPPER");
		}
	}
	
	public static void synchRCA(Writer writer, String resID, boolean tempSynchReportsNow, String alottedRangeForThisMAS, boolean newlyAdded) throws Exception 
    {
		String sql = null; 
       // Incremental syncs start from resID. Full resyncs start from this server's allotted range.
       if(!tempSynchReportsNow && !newlyAdded) {
        sql = "select * FROM AM_RCAMAPPER where PARENTRESOURCEID <= 10 AND CHILDRESOURCEID > " + AMSecurityUtil.parseLong(resID);
        writeSQL(sql, writer, "AM_RCAMAPPER");
       } else {
        sql = "select * FROM AM_RCAMAPPER where PARENTRESOURCEID <= 10 AND CHILDRESOURCEID > " + AMSecurityUtil.parseLong(alottedRangeForThisMAS);
        writeSQL(sql, writer, true, false, false, 0, "AM_RCAMAPPER");        
       }
    }

	/**
	 * Sends AM_ManagedObjectData newer than the given collection time in passes of up to 200000
	 * rows. A count of zero skips the loop, so nothing is written.
	 */
	public static void synchAMMOData(Writer writer, String latestCollectionTimeTemp) throws Exception 
	{				
		long latestCollectionTime = AMSecurityUtil.parseLong(latestCollectionTimeTemp);
		String selectQuery = "select count(*) as COUNT from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime;
		int totalCount=0;
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			if(rs.next())
			{
				totalCount = rs.getInt("COUNT");
			}
		}
		finally{
			AMConnectionPool.closeResultSet(rs);		
		}
		int previousCount = 0;
		int limitCount=200000;
		int temp = 0;
		while(previousCount < totalCount)
		{
			if(temp == 0)
			{		
				String sql = null;
				// The first pass is capped at the real count when it is below the limit. E.g.
				// 150000 rows gives one pass with a top-150000 query.
				if(totalCount < limitCount)
				{	
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime;
					sql = DBQueryUtil.getTopNValues(sql, totalCount);
				}
				else
				{
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime;
					sql = DBQueryUtil.getTopNValues(sql, "200000");

				}
				writeSimpleSQL(sql, writer, "AM_ManagedObjectData");
				temp = 1;
				previousCount = previousCount+limitCount;
			}
			else
			{	
				String sql =null;
				if(totalCount - previousCount < limitCount)
				{	
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime;
					sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "COLLECTIONTIME");
				}
				else
				{
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime;
					sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "COLLECTIONTIME");
				}	
				writeSimpleSQL(sql, writer, "AM_ManagedObjectData");
				previousCount = previousCount + limitCount;
			}
		}
	}

	private static void synchDiagnosticsAnnotation(Writer sw, String time) throws Exception 
	{
		// Rows must be newer than the given time and have an ID at or above Constants.RANGE. The
		// diagnostics event and alert methods below use the same two filters.
		String sql = "select * from DIAGNOSTICSANNOTATION where TIME >" + AMSecurityUtil.parseLong(time)+ " and ID >= "+Constants.RANGE;
		writeSQL(sql, sw, true, false , false, 0, "DIAGNOSTICSANNOTATION");

	}

	private static void synchDiagnosticsEvent(Writer sw, String time) throws Exception 
	{
		String sql = "select * from DIAGNOSTICSEVENT where TIME >" + AMSecurityUtil.parseLong(time)+ " and ID >= "+Constants.RANGE;
		writeSQL(sql, sw, true, false , false, 0, "DIAGNOSTICSEVENT");
	}

	private static void synchDiagnosticsAlert(Writer sw, String time) throws Exception 
	{
		String sql = "select * from DIAGNOSTICSALERT where TIME >" + AMSecurityUtil.parseLong(time)+ " and ID >= "+Constants.RANGE;
		writeSQL(sql, sw, true, false , false, 0, "DIAGNOSTICSALERT");

	}
}
