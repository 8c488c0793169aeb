/*
 * Creates machine-learning deviation threshold profiles at server start and links monitor
 * attributes to them, with one path for a fresh database and another for later starts.
 * checkAndAssociate first fills the attribute-ID maps through loadAttributes. It then creates the
 * profiles and keeps their IDs in mlProfiles under fixed keys, which later steps read through
 * getProfileTypeToBeAssociated to pick a profile for each attribute. The fresh path batch-inserts
 * predefined template rows for every mapped attribute, while the later-start path repoints
 * existing rows that still hold -1 as their threshold ID. The static
 * fetchMAXThresholdIDbeforeServerStartup records the highest central-range ID beforehand, so
 * later-start profile IDs can be derived from it.
 */
package com.me.apm.fault.threshold.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.joor.Reflect;

public class StartupThresholdProfileAssociationHandler
{
	/**
	 * Each attribute map goes from attribute ID to the resource type string written into the
	 * RESOURCETYPE column; all of them stay null until loadAttributes runs, so
	 * getProfileTypeToBeAssociated fails if called before it.
	 */
	HashMap<Integer, String> serverCPUAttributes               = null;
	HashMap<Integer, String> serverMemoryAttributes            = null;
	HashMap<Integer, String> hypervisorCPUAttributes           = null;
	HashMap<Integer, String> hypervisorMemoryAttributes        = null;
	HashMap<Integer, String> dbConnectionTimeAttributes        = null;
	HashMap<Integer, String> commonResponseTimeAttributes      = null;
	HashMap<Integer, String> genericCPUAttributes              = null;
	HashMap<Integer, String> genericMemoryAttributes           = null;
	HashMap<Integer, String> genericAttributes                 = null;
	/**
	 * Profile key, such as serverCPUProfile, mapped to the AM_THRESHOLDCONFIG ID created for it; a
	 * key missing here is resolved to defaultProfile during lookup.
	 */
	HashMap<String, Integer> mlProfiles                        = new HashMap<>();
	/**
	 * Static, so a value stored by fetchMAXThresholdIDbeforeServerStartup is seen by any instance
	 * created later; -1 means nothing was recorded, and new central IDs then come from the
	 * database instead.
	 */
	private static int maxThresholdIDBeforeStartup             = -1;

	/**
	 * Chooses the work from two flags: a fresh start inserts new template rows (Prof edition) and
	 * may add a default profile (admin server), while any other start creates profiles and then
	 * repoints rows still marked -1.
	 */
	public void checkAndAssociate() throws Exception
	{
		// Must come before both branches, because profile lookup during association reads these
		// maps.
		loadAttributes();

		if (NmsUtil.isFreshStart()){
			if(EnterpriseUtil.isProfEdition()) {
				handleFreshStart();
			}
			if (EnterpriseUtil.isAdminServer()) {
				// The ID returned here is not stored in mlProfiles, so it plays no part in the
				// batch built by handleFreshStart.
				createNewMLDeviationProfile("Default Deviation(%)", "GT", 20, "EQ", 20, "LT", 20, true);  //default profile
			}
		} else {  //startup
			if(EnterpriseUtil.isProfEdition()){
				createRequiredDeviationThresholdProfiles();
			} else {
				// Outside the Prof edition only the default profile is created, so every attribute
				// resolved in handlePPMStart falls back to defaultProfile.
				mlProfiles.put("defaultProfile", createNewMLDeviationProfileforPPM("Default Deviation(%)", "GT", 20, "EQ", 20, "LT", 20, true));
			} 
			handlePPMStart();
		}			
	} 
	
	/**
	 * Creates all nine profiles, then queues one AM_PredefinedThreshold row per mapped attribute,
	 * each with its own new template ID and its group's profile ID, and runs them as a single
	 * batch.
	 */
	private void handleFreshStart() throws Exception
	{
		createRequiredDeviationThresholdProfiles();
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PredefinedThreshold (TEMPLATEID, ATTRIBUTEID, THRESHOLDCONFIGURATIONID, ID, RESOURCETYPE) VALUES (?, ?, ?, ?, ?)");
			
			// The one-element array lets setValuesInPreparedStatementBatch advance one shared
			// template ID across all nine calls; Reflect loads the class by name and invokes its
			// static getNewTemplateId.
			long newTemplateId[] = {(long) Reflect.on("com.adventnet.appmanager.fault.AttributesDependencyUtil").call("getNewTemplateId").get()};
			
			// mlProfiles.get is unboxed to int, so each key used here must already have been
			// filled by createRequiredDeviationThresholdProfiles, or a NullPointerException stops
			// the batch.
			setValuesInPreparedStatementBatch(ps, newTemplateId, mlProfiles.get("serverCPUProfile"), serverCPUAttributes);
			setValuesInPreparedStatementBatch(ps, newTemplateId, mlProfiles.get("serverMemoryProfile"), serverMemoryAttributes);
			
			setValuesInPreparedStatementBatch(ps, newTemplateId, mlProfiles.get("hypervisorCPUProfile"), hypervisorCPUAttributes);
			setValuesInPreparedStatementBatch(ps, newTemplateId, mlProfiles.get("hypervisorMemoryProfile"), hypervisorMemoryAttributes);
			
			setValuesInPreparedStatementBatch(ps, newTemplateId, mlProfiles.get("dbConnectionProfile"), dbConnectionTimeAttributes);

			setValuesInPreparedStatementBatch(ps, newTemplateId, mlProfiles.get("responseTimeDeviationProfile"), commonResponseTimeAttributes);
			
			setValuesInPreparedStatementBatch(ps, newTemplateId, mlProfiles.get("commonCPUProfile"), genericCPUAttributes);
			setValuesInPreparedStatementBatch(ps, newTemplateId, mlProfiles.get("commonMemoryProfile"), genericMemoryAttributes);
			setValuesInPreparedStatementBatch(ps, newTemplateId, mlProfiles.get("defaultProfile"), genericAttributes);
			
			// After the calls the counter is one past the last ID used, so one is subtracted. For
			// example, starting at 500 with three rows uses 500 to 502, leaves the counter at 503,
			// and stores 502.
			Reflect.on("com.adventnet.appmanager.fault.AttributesDependencyUtil").set("latestTemplateId", newTemplateId[0] - 1);
			AMConnectionPool.executeBatch(ps);
			// The marker records which path configured the adaptive profiles.
			DBUtil.insertIntoGlobalConfig("am.thresholds.adaptive.profile.config.doneOn", "freshStartup");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including from reflection or the batch, is logged and rethrown
			// unchecked, so startup sees the association as failed.
			throw new RuntimeException("Threshold association failed in FullBuild startup");
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}


	/**
	 * Adds one batch row per map entry. The templateId array is shared with the caller and
	 * post-incremented, so each row gets a distinct ID and the next call continues from where this
	 * one stopped. An empty map adds nothing and leaves the counter as it was.
	 */
	private void setValuesInPreparedStatementBatch(PreparedStatement ps, long[] templateId, int thresholdID, HashMap<Integer,String> attributeVsType) throws SQLException {    
		for (Map.Entry<Integer, String> entry : attributeVsType.entrySet())
		{
			ps.setLong(1, templateId[0]++);
			ps.setInt(2, entry.getKey());
			ps.setInt(3, thresholdID);
			// The ID column is always set to 0 for these rows.
			ps.setInt(4, 0);
			ps.setString(5, entry.getValue());
			ps.addBatch();
		}
	}

	/**
	 * On a later start, rows left with threshold ID -1 or listed in the anomaly mapper are bound
	 * to the profiles just created. Mapper rows become AM_ATTRIBUTETHRESHOLDMAPPER inserts,
	 * template rows are updated, template associations get the default profile, and a completion
	 * marker is written.
	 */
	private void handlePPMStart() throws Exception
	{
		//check and fire the required queries in case of PPM startup
		int mlThresholdMappedCount = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER"));
		int mlThresholdTemplateCount = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM AM_PredefinedThreshold WHERE THRESHOLDCONFIGURATIONID=-1"));

		// When both counts are zero, nothing below runs, including the association update and the
		// marker.
		if(mlThresholdMappedCount > 0 || mlThresholdTemplateCount > 0) {
			if(mlThresholdMappedCount > 0) {
				PreparedStatement ps = null;
				ResultSet rs = null;
				try {
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER VALUES ( ? , ? , ?)");
					rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID, ATTRIBUTEID FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER");
					while (rs.next()) {
						ps.setInt(1, rs.getInt(1));
						int attributeId = rs.getInt(2);
						ps.setInt(2, attributeId);
						String profileType = getProfileTypeToBeAssociated(attributeId);
						// The lookup only returns keys present in mlProfiles, and both startup
						// branches put defaultProfile, so this unboxing has a value.
						ps.setInt(3, mlProfiles.get(profileType));
						ps.addBatch();
					}
					AMConnectionPool.executeBatch(ps);
				} catch(Exception e) {
					e.printStackTrace();
					throw new RuntimeException("Threshold Mapper insertion failed in PPM startup");
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			}
			if(mlThresholdTemplateCount > 0) {
				PreparedStatement ps = null;
				ResultSet rs = null;
				try {
					// The WHERE clause matches only by attribute, so every row for that attribute
					// is set, not just those holding -1; an attribute listed more than once by the
					// SELECT simply repeats the same update.
					ps = AMConnectionPool.getPreparedStatement("UPDATE AM_PredefinedThreshold SET THRESHOLDCONFIGURATIONID = ? WHERE ATTRIBUTEID = ?");
					rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID FROM AM_PredefinedThreshold WHERE THRESHOLDCONFIGURATIONID=-1");
					while (rs.next()) {
						int attributeId = rs.getInt(1);
						String profileType = getProfileTypeToBeAssociated(attributeId);
						ps.setInt(1,mlProfiles.get(profileType));
						ps.setInt(2,attributeId);
						ps.addBatch();
					}
					AMConnectionPool.executeBatch(ps);
				} catch(Exception e) {
					e.printStackTrace();
					throw new RuntimeException("AM_PredefinedThreshold table update failed in PPM startup");
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			}
			// The default profile ID is joined straight into the SQL text; only rows still
			// carrying -1 are changed.
			AMConnectionPool.executeUpdateStmt("UPDATE AM_TEMPLATE_THRESHOLD_ASSOCIATION SET THRESHOLDID= " + mlProfiles.get("defaultProfile") + " WHERE THRESHOLDID=-1");
			DBUtil.insertIntoGlobalConfig("am.thresholds.adaptive.profile.config.doneOn", "ppmStartup");
		}
	}

	/**
	 * Checks the maps in a fixed order and keeps the first match, so an ID present in several maps
	 * gets the earliest group. For example, 708 resolves to serverCPUProfile. An ID found in no
	 * map, or whose profile key was never created, ends as defaultProfile.
	 */
	private String getProfileTypeToBeAssociated(int attributeId) {
		String profileType = "defaultProfile";
		if(serverCPUAttributes.containsKey(attributeId)) {
			profileType = "serverCPUProfile";
		} else if(serverMemoryAttributes.containsKey(attributeId)) {
			profileType = "serverMemoryProfile";
		} else if(hypervisorCPUAttributes.containsKey(attributeId)) {
			profileType = "hypervisorCPUProfile";
		} else if(hypervisorMemoryAttributes.containsKey(attributeId)) {
			profileType = "hypervisorMemoryProfile";
		} else if (dbConnectionTimeAttributes.containsKey(attributeId)) {
			profileType = "dbConnectionProfile";
		} else if (commonResponseTimeAttributes.containsKey(attributeId)) {
			profileType = "responseTimeDeviationProfile";
		} else if (genericCPUAttributes.containsKey(attributeId)) {
			profileType = "commonCPUProfile";
		} else if (genericMemoryAttributes.containsKey(attributeId)) {
			profileType = "commonMemoryProfile";
		} else if (genericAttributes.containsKey(attributeId)) {
			profileType = "defaultProfile";
		}
		//Corner case - incase for the mentioned attribute type there is no profile,
		//assigning all those to the defaultProfile
		if (!mlProfiles.containsKey(profileType)) {
			profileType = "defaultProfile";
		} 
		return profileType;
	}

	/**
	 * Creates nine profiles with the same GT/EQ/LT conditions at 20; each call reads the next free
	 * ID after the previous insert, so the profiles get increasing IDs in this order.
	 */
	private void createRequiredDeviationThresholdProfiles() throws Exception {
		mlProfiles.put("serverCPUProfile", createNewMLDeviationProfile("Server CPU Deviation(%)", "GT", 20, "EQ", 20, "LT", 20, true));
		mlProfiles.put("serverMemoryProfile", createNewMLDeviationProfile("Server Memory Deviation(%)", "GT", 20, "EQ", 20, "LT", 20, true));
		mlProfiles.put("hypervisorCPUProfile", createNewMLDeviationProfile("Hypervisor CPU Deviation(%)", "GT", 20, "EQ", 20, "LT", 20, true));
		mlProfiles.put("hypervisorMemoryProfile", createNewMLDeviationProfile("Hypervisor Memory Deviation(%)", "GT", 20, "EQ", 20, "LT", 20, true));
		mlProfiles.put("dbConnectionProfile", createNewMLDeviationProfile("DB Connection Time Deviation(%)", "GT", 20, "EQ", 20, "LT", 20, true));
		mlProfiles.put("responseTimeDeviationProfile", createNewMLDeviationProfile("Response Time Deviation(%)", "GT", 20, "EQ", 20, "LT", 20, true));
		mlProfiles.put("commonCPUProfile", createNewMLDeviationProfile("CPU Deviation(%)", "GT", 20, "EQ", 20, "LT", 20, true));
		mlProfiles.put("commonMemoryProfile", createNewMLDeviationProfile("Memory Deviation(%)", "GT", 20, "EQ", 20, "LT", 20, true));
		mlProfiles.put("defaultProfile", createNewMLDeviationProfile("Default Deviation(%)", "GT", 20, "EQ", 20, "LT", 20, true));
	}

	/**
	 * Picks a new AM_THRESHOLDCONFIG ID, writes the profile rows through
	 * makeDBEntriesForThresholdProfile, and returns the ID for storage in mlProfiles.
	 */
	private int createNewMLDeviationProfile(String thresholdProfileName, String criticalCondition, int criticalValue, String warningCondition, int warningValue, String clearCondition, int clearValue, boolean defaultStatus) throws SQLException {
		int thresholdID = -1;

		if(EnterpriseUtil.isProfEdition()){
			thresholdID = DBQueryUtil.getIncrementedID("ID", "AM_THRESHOLDCONFIG");
			// A return of 1 switches to the distributed start resource ID plus one; for example,
			// "1000000" gives 1000001. The string must parse as an integer, or
			// NumberFormatException is thrown.
			if(thresholdID == 1){
				thresholdID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()) + 1;
			}
		} else {
			// Outside the Prof edition the name gets a "(Central)" suffix, and IDs are kept within
			// 10000 up to, but not including, 10000000.
			thresholdProfileName += "(Central)";
			thresholdID = DBQueryUtil.getIncrementedID("ID", "AM_THRESHOLDCONFIG", "ID >= 10000 AND ID < 10000000");
			if(thresholdID == 1){
				thresholdID = 10000;	
			}
		}
		// Stops before any insert when no usable ID was obtained.
		if(thresholdID == -1) {
			throw new RuntimeException("Adaptive threshold association failed, because got -1 as thresholdID");
		}

		makeDBEntriesForThresholdProfile(thresholdID, thresholdProfileName, criticalCondition, criticalValue, warningCondition, warningValue, clearCondition, clearValue, true, defaultStatus);
		return thresholdID;
	}
	
	/**
	 * Same as createNewMLDeviationProfile, except that outside the Prof edition the ID is derived
	 * from the maximum recorded before startup, when one exists, and is raised by 100.
	 */
	private int createNewMLDeviationProfileforPPM(String thresholdProfileName, String criticalCondition, int criticalValue, String warningCondition, int warningValue, String clearCondition, int clearValue, boolean defaultStatus) throws SQLException {
		int thresholdID = -1;

		if(EnterpriseUtil.isProfEdition()){
			thresholdID = DBQueryUtil.getIncrementedID("ID", "AM_THRESHOLDCONFIG");
			if(thresholdID == 1){
				thresholdID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()) + 1;
			}
		} else {
			thresholdProfileName += "(Central)";
			// Only when fetchMAXThresholdIDbeforeServerStartup recorded nothing is the database
			// asked; otherwise the pre-startup maximum plus one is used.
			if(maxThresholdIDBeforeStartup == -1){
				thresholdID = DBQueryUtil.getIncrementedID("ID", "AM_THRESHOLDCONFIG", "ID >= 10000 AND ID < 10000000");
			} else {
				thresholdID = maxThresholdIDBeforeStartup + 1;
			}
			if(thresholdID == 1){
				thresholdID = 10000;	
			}
		}
		if(thresholdID == -1) {
			throw new RuntimeException("Adaptive threshold association failed, because got -1 as thresholdID");
		}
		// For example, a recorded maximum of 10005 gives 10006 and then 10106; an empty range
		// gives 10000 and then 10100.
		if(!EnterpriseUtil.isProfEdition()) { // add 100 to central
			thresholdID += 100;
		} 
		makeDBEntriesForThresholdProfile(thresholdID, thresholdProfileName, criticalCondition, criticalValue, warningCondition, warningValue, clearCondition, clearValue, true, defaultStatus);
		return thresholdID;
	}

	/**
	 * Inserts one AM_THRESHOLDCONFIG row from the given values, plus an AM_ADAPTIVECONFIG row with
	 * the same ID when the profile is ML-adaptive.
	 */
	private void makeDBEntriesForThresholdProfile(int thresholdID, String thresholdProfileName, String criticalCondition, int criticalValue, String warningCondition, int warningValue, String clearCondition, int clearValue, boolean isMLAdaptive, boolean defaultStatus) throws SQLException {

		int defaultColumnValue = defaultStatus ? 1 : 0;
		// Behavioural type 2 marks the ML-adaptive kind and 1 the other kind.
		int behaviorType = isMLAdaptive? 2 : 1;
		int criticalRetries = -1;
		int warningRetries = -1;
		int clearRetries = -1;
		// Poll retry counts stay -1 except on a fresh start, where they are 2 for critical, 2 for
		// warning and 1 for clear.
		if (NmsUtil.isFreshStart()) {
			criticalRetries = 2;
			warningRetries = 2;
			clearRetries = 1;
		}
		// The clear condition and value go into the INFO columns, and all values, including the
		// name, are joined into the SQL text.
		AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY,BEHAVIOURAL_TYPE,ISDEFAULT) VALUES ("+thresholdID+", '"+thresholdProfileName+"', 1, 'This is a preconfigured Threshold for Machine Learning deviation percentage', '"+criticalCondition+"', "+criticalValue+", 'Critical Alarm Message', '"+warningCondition+"', "+warningValue+", 'Warning Alarm Message', '"+clearCondition+"', "+clearValue+", 'Clear Alarm message', "+criticalRetries+", "+warningRetries+", "+clearRetries+", -1, -1, -1, "+behaviorType+", "+defaultColumnValue+")");
		
		// Both callers pass true, so the adaptive row is always written alongside the profile.
		if (isMLAdaptive) {
			AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ADAPTIVECONFIG (ID,BASETYPE,BASEWEEK,PERCENTAGE) VALUES ("+thresholdID+",2,'-',0)");
		}

	}

	/**
	 * Rebuilds every map from scratch on each call; only the keys decide profile grouping, and the
	 * values fill RESOURCETYPE in the fresh-start batch.
	 */
	private void loadAttributes()
	{
		serverCPUAttributes = new HashMap<>();
		serverCPUAttributes.put(1357, "AIX");
		serverCPUAttributes.put(1377, "FreeBSD");
		serverCPUAttributes.put(1457, "HP-UX");
		serverCPUAttributes.put(708, "Linux");
		serverCPUAttributes.put(1394, "Mac OS");
		serverCPUAttributes.put(9204, "Novell");
		serverCPUAttributes.put(1107, "SUN");
		serverCPUAttributes.put(40705, "Windows 10");
		serverCPUAttributes.put(1207, "Windows 2000");
		serverCPUAttributes.put(1307, "Windows 2003");
		serverCPUAttributes.put(1977, "Windows 2008");
		serverCPUAttributes.put(40605, "Windows 2012");
		serverCPUAttributes.put(40805, "Windows 2016");
		serverCPUAttributes.put(40905, "Windows 2019");
		serverCPUAttributes.put(41005, "Windows 2022");
		serverCPUAttributes.put(43005, "Windows 2025");
		serverCPUAttributes.put(1937, "Windows 7");
		serverCPUAttributes.put(1957, "Windows Vista");
		serverCPUAttributes.put(1657, "Windows XP");
		serverCPUAttributes.put(807, "WindowsNT");

		serverMemoryAttributes = new HashMap<>();
		serverMemoryAttributes.put(1352, "AIX");
		serverMemoryAttributes.put(1372, "FreeBSD");
		serverMemoryAttributes.put(1452, "HP-UX");
		serverMemoryAttributes.put(702, "Linux");
		serverMemoryAttributes.put(1392, "Mac OS");
		serverMemoryAttributes.put(9202, "Novell");
		serverMemoryAttributes.put(1102, "SUN");
		serverMemoryAttributes.put(40703, "Windows 10");
		serverMemoryAttributes.put(1202, "Windows 2000");
		serverMemoryAttributes.put(1302, "Windows 2003");
		serverMemoryAttributes.put(1972, "Windows 2008");
		serverMemoryAttributes.put(40603, "Windows 2012");
		serverMemoryAttributes.put(40803, "Windows 2016");
		serverMemoryAttributes.put(40903, "Windows 2019");
		serverMemoryAttributes.put(41003, "Windows 2022");
		serverMemoryAttributes.put(43003, "Windows 2025");
		serverMemoryAttributes.put(1932, "Windows 7");
		serverMemoryAttributes.put(1952, "Windows Vista");
		serverMemoryAttributes.put(1652, "Windows XP");
		serverMemoryAttributes.put(803, "WindowsNT");

		hypervisorCPUAttributes = new HashMap<>();
		hypervisorCPUAttributes.put(4112, "Hyper-V-Server");
		hypervisorCPUAttributes.put(78015, "KVM");
		hypervisorCPUAttributes.put(5504, "OracleVM Server");
		hypervisorCPUAttributes.put(77005, "RHEV Host");
		hypervisorCPUAttributes.put(7537, "VMWare ESX/ESXi");
		hypervisorCPUAttributes.put(15005, "XenServerHost");

		hypervisorMemoryAttributes = new HashMap<>();
		hypervisorMemoryAttributes.put(4118, "Hyper-V-Server");
		hypervisorMemoryAttributes.put(78038, "KVM");
		hypervisorMemoryAttributes.put(5505, "OracleVM Server");
		hypervisorMemoryAttributes.put(77006, "RHEV Host");
		hypervisorMemoryAttributes.put(7522, "VMWare ESX/ESXi");
		hypervisorMemoryAttributes.put(15010, "XenServerHost");

		dbConnectionTimeAttributes = new HashMap<>(); 
		dbConnectionTimeAttributes.put(71502, "AS400DB2");
		dbConnectionTimeAttributes.put(14303, "Cassandra");
		dbConnectionTimeAttributes.put(62502, "Couchbase");
		dbConnectionTimeAttributes.put(2602, "DB2-server");
		dbConnectionTimeAttributes.put(67502, "HBase");
		dbConnectionTimeAttributes.put(35002, "Informix");
		dbConnectionTimeAttributes.put(3102, "MSSQL-DB-server");
		dbConnectionTimeAttributes.put(101, "MYSQL-DB-server");
		dbConnectionTimeAttributes.put(72503, "MaxDB");
		dbConnectionTimeAttributes.put(9504, "Memcached");
		dbConnectionTimeAttributes.put(14103, "MongoDB");
		dbConnectionTimeAttributes.put(79203, "Neo4j");
		dbConnectionTimeAttributes.put(2402, "ORACLE-DB-server");
		dbConnectionTimeAttributes.put(65503, "OracleNoSQL");
		dbConnectionTimeAttributes.put(78503, "OraclePDB");
		dbConnectionTimeAttributes.put(9302, "PostgreSQL");
		dbConnectionTimeAttributes.put(14503, "Redis");
		dbConnectionTimeAttributes.put(79003, "SQLAnywhere-DB-server");
		dbConnectionTimeAttributes.put(8502, "SYBASE-DB-server");
		dbConnectionTimeAttributes.put(81503, "SYBASE-Replication-server");
		dbConnectionTimeAttributes.put(67002, "SapHana");

		commonResponseTimeAttributes = new HashMap<>();
		commonResponseTimeAttributes.put(1358, "AIX");
		commonResponseTimeAttributes.put(2792, "AS400/iSeries");
		commonResponseTimeAttributes.put(2102, "Apache-server");
		commonResponseTimeAttributes.put(1378, "FreeBSD");
		commonResponseTimeAttributes.put(4602, "GlassFish");
		commonResponseTimeAttributes.put(2002, "IIS-server");
		commonResponseTimeAttributes.put(1458, "HP-UX");
		commonResponseTimeAttributes.put(315, "JBOSS-server");
		commonResponseTimeAttributes.put(1862, "JMX1.2-MX4J-RMI");
		commonResponseTimeAttributes.put(709, "Linux");
		commonResponseTimeAttributes.put(1395, "Mac OS");
		commonResponseTimeAttributes.put(14803, "Nginx");
		commonResponseTimeAttributes.put(9205, "Novell");
		commonResponseTimeAttributes.put(1108, "SUN");
		commonResponseTimeAttributes.put(50601, "Tomcat-server");
		commonResponseTimeAttributes.put(216, "WEBLOGIC-server");
		commonResponseTimeAttributes.put(40706, "Windows 10");
		commonResponseTimeAttributes.put(1208, "Windows 2000");
		commonResponseTimeAttributes.put(1308, "Windows 2003");
		commonResponseTimeAttributes.put(1978, "Windows 2008");
		commonResponseTimeAttributes.put(40606, "Windows 2012");
		commonResponseTimeAttributes.put(40806, "Windows 2016");
		commonResponseTimeAttributes.put(40906, "Windows 2019");
		commonResponseTimeAttributes.put(41006, "Windows 2022");
		commonResponseTimeAttributes.put(43006, "Windows 2025");
		commonResponseTimeAttributes.put(1938, "Windows 7");
		commonResponseTimeAttributes.put(1958, "Windows Vista");
		commonResponseTimeAttributes.put(1658, "Windows XP");
		commonResponseTimeAttributes.put(805, "WindowsNT");

		genericCPUAttributes = new HashMap<>();
		genericCPUAttributes.put(9830, "EC2Instance");
		genericCPUAttributes.put(9880, "RDSInstance");

		genericMemoryAttributes = new HashMap<>();
		genericMemoryAttributes.put(14608, "Redis");

		genericAttributes = new HashMap<>();
		genericAttributes.put(2104, "Apache-server");
		genericAttributes.put(7302, "Exchange-server");
		genericAttributes.put(7327, "Exchange-server");
		genericAttributes.put(3103, "MSSQL-DB-server");
		genericAttributes.put(105, "MYSQL-DB-server");
		genericAttributes.put(2405, "ORACLE-DB-server");
		genericAttributes.put(2436, "ORACLE-DB-server");
		genericAttributes.put(13, "Tomcat-server");
	}

	/**
	 * Records the highest central-range threshold ID using the caller's connection, which is left
	 * open. It must run before checkAndAssociate for createNewMLDeviationProfileforPPM to use the
	 * value, and errors are only logged.
	 */
	public static void fetchMAXThresholdIDbeforeServerStartup(Connection sqlConn)
	{
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = sqlConn.createStatement();
			rs = stmt.executeQuery("SELECT MAX(ID) FROM AM_THRESHOLDCONFIG WHERE ID >= 10000 AND ID < 10000000");
			if (rs.next())
			{
				// MAX over no rows yields SQL NULL, which getInt returns as 0, so an empty range
				// later produces an ID of 1, which becomes 10000 and then 10100.
				maxThresholdIDBeforeStartup = rs.getInt(1);
			}
			StartUtil.printStr("StartupThresholdProfileAssociationHandler :: max threshold id got before startup is "+maxThresholdIDBeforeStartup);
		}
		catch (Exception e)
		{
			// On failure the field keeps its earlier value, usually -1, so the PPM path falls back
			// to asking the database.
			StartUtil.printStr("StartupThresholdProfileAssociationHandler :: exception while getting max thresholdid");
			e.printStackTrace();
		}
		finally
		{
			// The result set and statement are closed in separate try blocks, so a failure closing
			// one still lets the other close.
			try
			{
				if(rs != null) rs.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			try
			{
				if(stmt != null) stmt.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}
}
