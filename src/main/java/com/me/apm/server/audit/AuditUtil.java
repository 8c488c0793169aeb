/*
 * Records audit entries in two categories, monitor-group events and general changes, into rotating
 * database tables, and reads them back as JSON for the audit views. The current table for a
 * category is its prefix plus a counter kept in global config, and AM_AUDIT_CREATEDTABLES_INFO
 * lists every table with its creation time, which readers walk newest first. Each write takes the
 * next id from a static per-category counter seeded at class load, inserts the row, counts it,
 * fires an AUDIT_LOG event to registered listeners when the SIEM listener reports an audit
 * listener, and on a managed server queues the same insert for the admin server. After every write
 * checkCurrentTableSize starts an AuditTableHandler once the row count reaches the configured
 * limit. Operation ids map to their DETAILS resource keys through a Guava BiMap loaded once from
 * AM_AUDIT_OPERATIONS, and change entries whose id is missing from that map are not written.
 */
package com.me.apm.server.audit;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.me.opmanager.service.tpiservice.listener.SIEMListener;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuditUtil 
{
	/**
	 * SimpleDateFormat is not thread-safe, so these shared instances must be used through
	 * formatDate, which locks the instance; DATE_FORMAT gives the day keys and TIME_FORMAT the
	 * minute keys of the monitor-group view, and AUDITTIME formats MODIFIEDTIME in the change log.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd_MMM_yyyy");
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a");
	public static final SimpleDateFormat AUDITTIME = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
	public static final String CATEGORY_MONITORGROUP = "MONITORGROUP";
	public static final String CATEGORY_AUDITCHANGES = "CHANGES";
	/**
	 * Global config keys that hold the current table number of each category;
	 * getCurrentAuditTablename parses the value as a long and appends it to the matching prefix,
	 * so a value of 3 gives AM_AUDIT_MG_3.
	 */
	public static final String MONITORGROUP_GLOBAL_COUNT_KEY = "audit.mg.tablecount";
	public static final String AUDITCHANGES_GLOBAL_COUNT_KEY = "audit.changes.tablecount";
	public static final String MONITORGROUP_TABLE_PREFIX = "AM_AUDIT_MG_";
	public static final String AUDITCHANGES_TABLE_PREFIX = "AM_AUDIT_CHANGES_";
	/**
	 * Server config key whose numeric value is the row limit that checkCurrentTableSize compares
	 * against row_Count_MonitorGroup and row_Count_Changes.
	 */
	public static final String TABLE_ROW_COUNT_KEY = "am.audit.tables.rowscount";
	/**
	 * Rows written per category; raised only after a successful insert or admin-side sync and
	 * compared against the configured limit after every write.
	 */
	public static long row_Count_MonitorGroup = 0l;
	public static long row_Count_Changes = 0l;
	/**
	 * Operation ids passed to addChangestoAudit and stored in OPERATIONID; each must exist as
	 * OPERATION in AM_AUDIT_OPERATIONS, because addChangestoAudit logs and drops any id that
	 * loadOperationId did not put in operationIdVsName.
	 */
	public static final int CONFIG_ALARM_AUDIT_ID = 306;
	/**
	 * Last AUDITID handed out per category, seeded by getAuditID in the static block; writers
	 * pre-increment it, so the first row after a seed of 120 gets 121.
	 */
	public static long  audit_changes_id = 0l;
	public static long  audit_monitorgroup_id = 0l;
	/**
	 * Same dash the writers store for a missing host or user, and the one the readers map to
	 * "System Operation".
	 */
	public static final String EMPTY_KEY                 = "-";
	public static final String REGENERATE_KEY            = "REGENERATE_KEY";
	public static final int EUM_API_KEY_REGENERATION     = 266;
	public static final int HBM_API_KEY_REGENERATION     = 319;
	public static final int REST_APIKEY_REGENERATION     = 105;
	public static final int RUM_API_KEY_REGENERATION     = 265;
	public static final int RUM_OPERATIONS 				 = 279;
	public static final int AZURE_MONITOR_DELETION 		 = 267;
	public static final int AZURE_ARGUMENT_CHANGE		 = 248;
	public static final int CLOUD_DISCOVERY_ERRORS		 = 338;
	public static final int URL_DEBUG_SENSITIVE_DATA	= 269;
	public static final int ADDON_DELETION				= 131;
	public static final int SDPTICKET_DELETION			= 132;
	public static final int SNOWTICKET_DELETION			= 133;
	public static final int MSPDESK_TICKET_DELETION		= 134;
	public static final int DELETE_OPM_IN_MAS_INITIATE_KEY = 138;
	public static final int SMS_GATEWAY_DELETION 		= 152;
	public static final int SMS_GATEWAY_UPDATION		= 153;
	public static final int SMS_GATEWAY_CREATION		= 154;
	public static final int THRESHOLD_KEY				= 144;
	public static final int ANOMALY_KEY				    = 180;
	public static final int ALARMSONE_DELETION 			= 135;
	public static final int ALARMSONE_SYNC_ENABLE_KEY 	= 136;
	public static final int ALARMSONE_SYNC_DISABLE_KEY 	= 137;
	public static final int ALARMSONE_UPDATE 			= 150;
	public static final int ALARMSONE_INTEGRATE 		= 151;
	public static final int PROMETHEUS_INTEGRATION 		= 268;
	public static final int LAMA_INTEGRATION 		= 288;
	public static final int GENAI_INTEGRATION 		= 290;
	public static final int MCP_CONFIGURATION 	= 355;
	public static final int LANGUAGE_CHANGE				= 155;
	
	public static final int MSSQL_DATABASE_ACTIONS		= 106;
	public static final int MSSQL_JOB_ACTIONS			= 112;
	public static final int MSSQL_USER_ACTIONS			= 125;
	public static final int SDPOD_TICKET_DELETION		= 143;
	public static final int OAUTH_PROVIDER_ADDITION		= 174;
        public static final int OAUTH_PROVIDER_UPDATION		= 175;
        public static final int OAUTH_PROVIDER_DELETION		= 176;
	public static final int SQL_EXECUTEJOBACTION_KEY	= 159;
	public static final int REST_API_ACTION				= 196;
	
	public static final int REST_API_ACTION_CREATION		= 194;
	public static final int REST_API_ACTION_UDPATION		= 195;
	public static final int REST_API_ACTION_DELETION		= 196;
	public static final int TRAP_ACTION                     = 223;
	public static final int CUSTOM_INTEGRATION				= 330;
        public static final int ATTRIBUTE_TYPE_CHANGE                   = 156;
        public static final int ATTRIBUTE_TYPE_CHANGE_ACTION_DISSOCIATED  = 157;
        public static final int ATTRIBUTE_TYPE_CHANGE_THRESHOLD_DISSOCIATED  = 158;

        public static final int SSL_CERTIFICATE_IMPORTED = 169;
        public static final int CERTIFICATE_TRUSTED_FROM_URL = 170;
        public static final int CERTIFICATE_ADDED_TO_TRUSTORE = 171;
        public static final int CERTIFICATE_REMOVED_FROM_APMKEYSTORE = 172;
        public static final int REGENERATED_KEYSTORE_PASSWORD = 173;
        public static final int ALERT_GENERATED_USING_RESTAPI	= 181;
        
	public static final int SCHEDULEDTASKS_ACTION 		= 167; 
	
	public static final int REGENERATE_PUBLISH_KEY 		= 257;
	
	public static final int GENERATE_PUBLISH_KEY 		= 298;
	
	public static final int DISABLE_MAS_SYNC 			= 146;
	
	public static final int ADD_UPDATE_MONITOR			= 182;
	
	public static final int REPORTS_FILE_DELETE = 326;
	public static final int REPORTS_FILE_DOWNLOAD = 327;
	public static final int TEAMS_INTEGRATION_AUDIT = 347;
	
	/**
	 * Holds the two category names once the static block has run.
	 */
	public static ArrayList<String> categoryList = new ArrayList<String>();
	/**
	 * Operation id to DETAILS key, with the inverse view used for name-to-id lookups; a BiMap
	 * allows each value only once, so two rows with the same DETAILS under different ids make put
	 * throw.
	 */
	private static BiMap<Integer,String> operationIdVsName = HashBiMap.create();
	
	/**
	 * Registers a new audit table with its category, creation time and first audit id; the readers
	 * filter on CREATIONTIME and on AUDITSTARTID = -1.
	 */
	public static final String TABLESINFO_PS = "insert into AM_AUDIT_CREATEDTABLES_INFO(CATEGORY,TABLENAME,CREATIONTIME,AUDITSTARTID) values(?,?,?,?)";
	public static final String UPDATE_INFO_TABLE_QRY = "update AM_AUDIT_CREATEDTABLES_INFO set LASTUSEDTIME= ? where TABLENAME = ?";
	/**
	 * Operation ids whose change entries stay on the managed server: addChangestoAudit skips
	 * queuing them for the admin server.
	 */
	public static final ArrayList<Integer> DONOT_SYNC_OPERATIONS  = new ArrayList<>(Arrays.asList(ADDON_DELETION, SDPTICKET_DELETION, SNOWTICKET_DELETION, MSPDESK_TICKET_DELETION,EUM_API_KEY_REGENERATION,RUM_API_KEY_REGENERATION, PROMETHEUS_INTEGRATION, HBM_API_KEY_REGENERATION));
	public static final int EXECUTEPROGRAM_CREATION		= 147;
	public static final int EXECUTEPROGRAM_DELETION		= 148;
	public static final int EXECUTEPROGRAM_UPDATE		= 149;
	public static final int EXECUTEPROGRAM_TEST_ACTION	= 177;
	public static final int EXECUTEPROGRAM_ENABLE_ALLOWBLACKLISTCOMMANDS  = 178;
	public static final int EXECUTEPROGRAM_DISABLE_ALLOWBLACKLISTCOMMANDS  = 179;
	public static final int SERVER_INODE_ENABLED = 199;
	public static final int SERVER_INODE_DISABLED = 200;
	public static final int VM_START_ACTION 		= 164;
	public static final int VM_STOP_ACTION 			= 165;
	public static final int VM_REBOOT_ACTION 		= 166;
	public static final int DOWNTIME_SCHEDULE		= 190;
	public static final int DOWNTIME_SETTINGS_UPDATION = 191;
	public static final int ALARM_TEMPLATE_CREATE = 216;
	public static final int ALARM_TEMPLATE_DELETE = 217;
	public static final int ALARM_TEMPLATE_DELETE_DISASSOCIATE = 218;
	public static final int ALARM_TEMPLATE_ADDITION = 219;
	public static final  int EMAIL_ACTION = 226;
	public static final  int SMS_ACTION = 227;
	public static final  int VM_ACTION = 232;
	public static final  int CONTAINER_ACTION = 233;
	public static final  int MBEAN_OPERATION_ACTION = 228;
	public static final  int WINDOWS_SERVICE_ACTION = 234;
	public static final  int TICKET_ACTION = 229;
	public static final  int CLOUD_ACTION = 231;
	public static final  int JAVA_ACTION = 230;
	public static final int USER_MANAGEMENT = 243;
	public static final int UPDATEIP = 242;
	public static final int APMINSIGHT_AGENTCONFIG_PROFILE			= 253;
	public static final int APMINSIGHT_AGENTUPDATE			= 254;
	public static final int APMINSIGHT_SCREENSHOT = 283;
	public static final int MSSQL_SESSION_ACTIONS			= 264;
	public static final int APMINSIGHT_OPERATIONS			= 270;
    public static final int SAML_ADFS_AUTHENTICATOR_ADDITION = 271;
    public static final int SAML_ADFS_AUTHENTICATOR_UPDATION = 272;
    public static final int SAML_ADFS_AUTHENTICATOR_DELETION = 273;
	public static final int BULK_ACTION_AUDIT		= 332;
	public static final int MILESTONE_OPERATIONS = 333;
	public static final int SIEM_INTEGRATION		= 334;
	public static final int  SIEM_ACTION = 335;
	public static final int MSTEAMS_ACTION = 348;
	public static final int AUTO_MG_ASSOCIATION = 349;
	public static final int ORGMAP_MANUAL_SCAN = 350;
	public static final int ANSIBLE_INTEGRATION	= 357;
	public static final int ANSIBLE_ACTION		= 356;
	public static final int INTEGRATION_CONFIGURATION = 358;
	public static final int DOMAIN_DISCOVERY_SCAN = 360;
	public static final int CLOUD_SERVICE_DESELECTED_DELETION = 361;
	public static final String CLOUD_SERVICE_DESELECTED_DELETION_MSG = "am.webclient.cloudservices.audit.service.deletion";
	public static final int MAIL_SERVER_CONFIGURATION 	= 145;
	public static final int METRACK = 104;
	public static final int ADD_ANNOTATION = 280;
	public static final int EDIT_ANNOTATION = 281;
	public static final int DELETE_ANNOTATION = 282;
	public static final int ENABLE_DISABLE_ACTION = 289;
	public static final int DELETE_MYPAGE = 295;
	public static final int DELETE_WIDGET = 296;
	public static final int NEW_WIDGET = 317;
	public static final int EDIT_WIDGET = 318;
	public static final int EDIT_DASHBOARD = 297;
	public static final int NEW_DASHBOARD = 314;
	public static final int BULK_IMPORT = 299;
	public static final int APM_DOWNTIME_DELETION = 300;
	public static final int QM_EMAIL_ATTACHMENT = 302;
	public static final int SAVE_DASHBOARD_LAYOUT = 303;
	public static final int RESET_DASHBOARD_LAYOUT = 304;
	public static final int NOC_VIEW_CREATE = 311;
	public static final int NOC_VIEW_EDIT = 312;
	public static final int NOC_VIEW_DELETE = 313;
	public static final int SERVER_AGENT_OPERATION = 315;
	public static final int SERVER_AGENT_ACTIONS_OPERATION = 316;
	public static final int FSO_AGENT_PACKAGE_UPLOAD = 362;
	public static final int FSO_REGISTRATION_SCRIPT_GENERATE = 363;
	public static final int PROCESS_TEMPLATE = 305;
	public static final int HEADERLOGO_UPLOAD = 328;
	public static final int LOGINPAGELOGO_UPLOAD = 329;
	public static final int DASHBOARD_TIMEPERIOD_UPDATE = 331;
	public static final int VIEW_CREATE = 342;
	public static final int VIEW_UPDATE = 343;
	public static final int VIEW_DELETE = 344;
	public static final int APPLOG_PROFILE_OPERATION = 336;
	public static final int APPLOG_LOGTYPE_OPERATION = 337;
	public static final int APPLOG_SAVED_SEARCH_CREATE = 351;
	public static final int APPLOG_SAVED_SEARCH_UPDATE = 352;
	public static final int APPLOG_SAVED_SEARCH_DELETE = 353;
	public static final int APPLOG_QUERY_MONITOR_OPERATION = 354;
	public static final int IIS_SERVER_ACTION = 341;
	public static final int FORECAST_ALERT = 345;
	public static final int APPLOG_DEMO_OPERATION = 346;
	public static final int UPGRADE_MANAGER_OPERATION = 359;

	static {
		// Runs once when the class is first used and needs the database: the category list first,
		// then the two id counters, then the operation map. Failures are only printed, leaving a
		// counter at its fallback and the map empty or partial.
		categoryList = loadCategoryList();
		audit_changes_id = getAuditID(CATEGORY_AUDITCHANGES);
		audit_monitorgroup_id = getAuditID(CATEGORY_MONITORGROUP);
		loadOperationId();
	}
	/**
	 * Static initializers run in source order, so this is created after the block above; nothing
	 * in that block fires events, so the order is harmless.
	 */
	private static PropertyChangeSupport observerable = new PropertyChangeSupport(AuditUtil.class);
	
	/**
	 * Listeners receive "AUDIT_LOG" events whose old value is null and whose new value is a map of
	 * the entry; a null old value makes PropertyChangeSupport deliver every event.
	 */
	public static void addPropertyChangeListener(PropertyChangeListener listener){
		observerable.addPropertyChangeListener(listener);
	}
	public static void removePropertyChangeListener(PropertyChangeListener listener){
		observerable.removePropertyChangeListener(listener);
	}
	
	/**
	 * Finds the highest id already stored for the category, scanning tables newest first (creation
	 * time above 0, AUDITSTARTID not -1) and stopping at the first one with a non-null MAX. On the
	 * admin server only ids below 50000000 count. If nothing is found on a non-admin server, the
	 * seed becomes the distributed start resource id times 5, so a start id of 1000000 gives
	 * 5000000. Any failure is printed and the method returns what it has, possibly 0.
	 */
	private static long getAuditID(String category) {
		long id = 0l;
		ResultSet rs = null;
		try {
			List<String> tables = getAuditTablenames(category, 0);
			for(String tablename : tables){
				StringBuilder query = new StringBuilder("select max(AUDITID) as MAXID from ");
				// The table name goes through AMSecurityUtil.matchTableNamePattern before it is
				// joined into the SQL text.
				query.append(AMSecurityUtil.matchTableNamePattern(tablename));
				if(EnterpriseUtil.isAdminServer()){
					query.append(" where AUDITID < 50000000");
				}
				rs = AMConnectionPool.executeQueryStmt(query.toString());
				try {
					// An empty table, or one where MAX comes back null, moves on to the next older
					// table; the finally still closes this result set before the continue takes
					// effect.
					if(!rs.next()) {
						continue;
					}
					if(rs.getString("MAXID") == null) {
						continue;
					}
					id = rs.getLong("MAXID");
				} finally {
					AMConnectionPool.closeResultSet(rs);
				}
				// Reached only after a usable MAX was read, so the newest table with rows decides
				// the seed.
				break;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		try {
			// The fallback applies only when no stored id was found and this is not the admin
			// server.
			if(id == 0 && !EnterpriseUtil.isAdminServer()){
				id = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId().trim()) * 5;
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return id;
	}
	/**
	 * Method to add monitor group audit log inserts
	 * @param toInsert
	 */
	public void addMonitorGroupAuditLog(Map<String, String> toInsert) {
		try{
			long modifiedtime = 0l;
			if(toInsert.containsKey("modifiedtime")) {
				modifiedtime = Long.parseLong(toInsert.get("modifiedtime"));
			}
			addMonitorGroupAuditToDB(
					toInsert.get("username"),
					toInsert.get("hostname"),
					toInsert.get("operationDoneFrom"),
					Integer.parseInt(toInsert.get("resourceid")),
					Integer.parseInt(toInsert.get("operation")),
					toInsert.get("description"),
					modifiedtime);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Writes one monitor-group row, then notifies listeners, then queues the insert for sync, each
	 * in that order, with the size check always last. The lock is this instance's monitor while
	 * the id counter is static.
	 */
	private synchronized void addMonitorGroupAuditToDB(String username, String hostname, String operationDoneFrom, int resourceid, int operation, String description, long modifiedtime){
		PreparedStatement ps = null;
		try {
			
			// If the table number cannot be read this is an empty string, the prepare fails and
			// the outer catch prints it; the size check in finally still runs.
			String tablename = getCurrentAuditTablename(CATEGORY_MONITORGROUP);
			// Loopback hosts are stored as "Localhost" so local access reads the same whatever
			// address form the request used.
			hostname = changeLoopBackAddress(hostname); 
			String queryToAdd = "INSERT INTO "+tablename+" (AUDITID,USERNAME,HOSTNAME,operationdonefrom,OPERATION,RESOURCEID,DESCRIPTION,COLLECTIONTIME) values (?,?,?,?,?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(queryToAdd);
			// The counter advances before execute, so an insert that fails still consumes the id
			// and leaves a gap.
			ps.setLong(1, ++audit_monitorgroup_id);
			ps.setString(2, username);
			ps.setString(3, hostname);
			ps.setString(4, operationDoneFrom);
			ps.setInt(5, operation);
			ps.setLong(6, resourceid);
			ps.setString(7, description);
			ps.setLong(8, modifiedtime);
			ps.execute();
			// Counted only after execute returns, so failed inserts do not bring the table switch
			// closer.
			row_Count_MonitorGroup++;
			// Listener delivery has its own Throwable catch so that a failure there cannot skip
			// the sync step or undo the stored row.
			try{
				if (SIEMListener.getInstance().isAuditLogListenerAdded()) {
					Map<String, Object> auditData = new HashMap<String, Object>();
					auditData.put("OPERATIONID", (long) operation);
					auditData.put("DateandTime", FormatUtil.formatDT(String.valueOf(modifiedtime)));
					auditData.put("UserName", username);
					auditData.put("ClientAddress", hostname);
					auditData.put("Description", description);
					auditData.put("ENTITYID", (long) resourceid);
					// The display name lookup is made only for a positive resource id; other
					// entries carry "-".
					auditData.put("DeviceName",resourceid>0?DBUtil.getDisplaynameforResourceID(String.valueOf(resourceid)):"-");
					observerable.firePropertyChange("AUDIT_LOG", null, auditData);
				}
			}catch(Throwable t){
				AMLog.logAddOnIntegration("AuditUtil:addMonitorGroupAuditToDB(): Exception in sending Monitor Group Audit data to SIEM Listener "+t.getMessage());
			}
			// On a managed server the same insert, with the id just used, is written out as string
			// values plus their type names so the admin server can replay it through
			// syncAuditInAdmin.
			if(EnterpriseUtil.isManagedServer()){
				String syncQuery = "insert into "+ tablename +" (AUDITID,USERNAME,HOSTNAME,operationdonefrom,OPERATION,RESOURCEID,DESCRIPTION,COLLECTIONTIME) values (?,?,?,?,?,?,?,?)"; 
				String[] values = new String[] {String.valueOf(audit_monitorgroup_id),username,hostname,operationDoneFrom,String.valueOf(operation),String.valueOf(resourceid),description,String.valueOf(modifiedtime)};
				String[] dataTypes = new String[] {"long","string","string","string","int","long","string","long"};
				EnterpriseUtil.addUpdateQueryToFile(syncQuery,values,dataTypes);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
			// Runs even after a failed insert, so the threshold is checked on every call.
			checkCurrentTableSize(CATEGORY_MONITORGROUP);		
		}
	}
	
	/**<pre>
	 * Method to get AuditLog Information
	 * It contains details of entire audit search operations
	 * </pre>
	 * 
	 * @param id
	 * @param startIndex 
	 * @return JsonObject
	 */
	public JsonObject getAuditLogForMonitorGroup(String id, int startIndex) {
		JsonObject auditResultJson = new JsonObject();	
		ResultSet rs = null;
		try {
			String query = getQueryForMonitorGroup(id);
			// An empty query means there were no monitor-group tables or the id list was not
			// numeric; an empty object is returned.
			if(query.equals(""))
				return auditResultJson;
			if(startIndex>0){
				query = DBQueryUtil.addLimit(query, startIndex, 25,"COLLECTIONTIME",false); 
			}else{
				query = DBQueryUtil.getTopNValues(query, 25);
			}
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				try {
					String user = rs.getString("USERNAME");
					String host = rs.getString("HOSTNAME");
					String operationDoneFrom = rs.getString("OPERATIONDONEFROM");
					rs.getInt("OPERATION");
					rs.getInt("RESOURCEID");
					String msgToLog = rs.getString("DESCRIPTION");
					long collectionTime = rs.getLong("COLLECTIONTIME");
					Date dt = new Date(collectionTime);
					String day = formatDate(DATE_FORMAT, dt);
					String time = formatDate(TIME_FORMAT, dt);
					// Each message gets a suffix built from the am.audit.common.msg resource with
					// the user, the source and the host filled in.
					msgToLog = msgToLog + " "+FormatUtil.getString("am.audit.common.msg", new String[] {user, operationDoneFrom, host});					
					// Rows are grouped by formatted day and then by minute, so two rows from the
					// same minute land in one array in result order, and a new day or minute
					// creates its object or array on first sight.
					if(auditResultJson.has(day)){
						JsonObject timeJson = (JsonObject) auditResultJson.get(day);
						if(timeJson.has(time)){
							JsonArray msgArray = (JsonArray) timeJson.get(time);							
							msgArray.add(new JsonPrimitive(msgToLog));
						}
						else{
							JsonArray msgArray = new JsonArray();
							msgArray.add(new JsonPrimitive(msgToLog));
							timeJson.add(time,msgArray);
						}
					}
					else{
						JsonObject timeJson = new JsonObject();						
						JsonArray msgArray = new JsonArray();
						msgArray.add(new JsonPrimitive(msgToLog));
						timeJson.add(time,msgArray);
						auditResultJson.add(day,timeJson);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return auditResultJson;
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return auditResultJson;
	}


	/**
	 * Builds one UNION ALL query over every monitor-group table, including those marked with
	 * AUDITSTARTID -1, each filtered to the given resource ids and the whole ordered by
	 * COLLECTIONTIME descending. With no tables the result is an empty string, as it is when the
	 * id list fails to parse, since the catch skips the loop.
	 */
	public String getQueryForMonitorGroup(String id){
		List<String> tablesList = getAllAuditTables(CATEGORY_MONITORGROUP);
			StringBuilder query = new StringBuilder();
		try{
		// Rejects non-numeric ids before any SQL is built; "12, 15" becomes "12,15".
		String resourceIds = toNumericList(id);
		for(Iterator it = tablesList.iterator();it.hasNext();){		
			String name = (String) it.next();
			query.append("select * from ").append(name).append(" where resourceid").append(" in (").append(resourceIds).append(")");
			if(it.hasNext()){
				query.append(" union all ");
			}
		}
		if(query.length() > 0){
			query.append(" order by COLLECTIONTIME desc ");
		}
	} catch (Exception ex){
		ex.printStackTrace();
	}
		return query.toString();
	}
	
	/**
	 * Lists every table of the category with a creation time above 0, including those marked with
	 * AUDITSTARTID -1.
	 */
	public List<String> getAllAuditTables(String category){
		return getAuditTablenames(category,0,true);
	}

	/**
	 * Locking the format instance keeps concurrent callers from corrupting its internal calendar.
	 */
	public static String formatDate(SimpleDateFormat format, Date date) {
		synchronized (format) {
			return format.format(date);
		}
	}

	/**
	 * Splits on commas, trims and parses each part as a long, then rejoins them, so " 7,08"
	 * becomes "7,8"; an empty string or any non-numeric part throws NumberFormatException, and
	 * only digits reach the SQL.
	 */
	private static String toNumericList(String values) {
		StringBuilder list = new StringBuilder();
		for (String value : values.split(",")) {
			if (list.length() > 0) {
				list.append(",");
			}
			list.append(Long.parseLong(value.trim()));
		}
		return list.toString();
	}

	/**
	 * Entries from this path always carry "System User", host "-", source "ADDM" and the current
	 * time.
	 */
	public void insertIntoAuditFromADDM(int operation,int resourceid,String auditLogMsg){
		try{
			long modifiedtime = System.currentTimeMillis();
			addMonitorGroupAuditToDB("System User", "-", "ADDM", resourceid, operation, auditLogMsg, modifiedtime);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * A null resourceID throws on intValue; the exception is logged at debug level and nothing is
	 * written.
	 */
	public void insertIntoAuditForMG(String username,String hostname,String operationDoneFrom,Long resourceID,int operation,String auditLogMsg) {
	    try
	    {
	    	long modifiedTime = System.currentTimeMillis();
	    	addMonitorGroupAuditToDB(username, hostname, operationDoneFrom, resourceID.intValue(), operation, auditLogMsg, modifiedTime);
	    }
	    catch(Exception e) {
	    	AMLog.debug("AuditUtil::insertIntoAuditForMG::Exception while inserting Monitor Group audit log: "+e.getMessage());
	    }
	  }
	
	private static ArrayList<String> loadCategoryList() {
		ArrayList<String> categoryList = new ArrayList<String>();
		categoryList.add("MONITORGROUP");
		categoryList.add("CHANGES");
		return categoryList;
	}
	
	/**
	 * Any category other than "MONITORGROUP", null included, resolves to the changes table; a
	 * config value of 5 gives AM_AUDIT_CHANGES_5. A missing or non-numeric value is printed and an
	 * empty string returned.
	 */
	public static String getCurrentAuditTablename(String category) {
		try{
			if("MONITORGROUP".equals(category)){
				return MONITORGROUP_TABLE_PREFIX + Long.parseLong(DBUtil.getGlobalConfigValue(MONITORGROUP_GLOBAL_COUNT_KEY));
			}else{
				return AUDITCHANGES_TABLE_PREFIX + Long.parseLong(DBUtil.getGlobalConfigValue(AUDITCHANGES_GLOBAL_COUNT_KEY));		
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return "";	
	}
	/**
	 * Leaves out tables whose AUDITSTARTID is -1.
	 */
	public static List<String> getAuditTablenames(String category, long lastTime) {
		return getAuditTablenames(category, lastTime, false);
	}

	/**
	 * Returns table names created after lastTime, newest first, with a null category read as
	 * CHANGES. A lastTime of 0 or -1 covers every table, and a query failure is printed and yields
	 * the names read so far, possibly none.
	 */
	public static List<String> getAuditTablenames(String category, long lastTime, boolean includeOldMGTables) {
		List<String> tableNames = new ArrayList<String>();		
		PreparedStatement ps = null;
		ResultSet rs = null;
		String queryToGetAuditTables = "";
		try {
			if(category == null){// for time based
				category = "CHANGES";
			}
			queryToGetAuditTables = "select TABLENAME from AM_AUDIT_CREATEDTABLES_INFO where CATEGORY=? and CREATIONTIME > ? and AUDITSTARTID != -1 order by CREATIONTIME desc ";
			if(includeOldMGTables) {
				queryToGetAuditTables = "select TABLENAME from AM_AUDIT_CREATEDTABLES_INFO where CATEGORY=? and CREATIONTIME > ? order by CREATIONTIME desc ";
			}
			ps = AMConnectionPool.getPreparedStatement(queryToGetAuditTables);
			ps.setString(1, category);
			ps.setLong(2, lastTime);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				tableNames.add(rs.getString("TABLENAME"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return tableNames;
	}
	
	/**
	 * Monitor-group operation ids that getAllAuditOperations(false) leaves out; their list text
	 * with brackets removed, "1, 2, ..., 349", is dropped straight into a NOT IN clause.
	 */
	public static List<String> group_operation_ids = new ArrayList<String>(Arrays.asList("1","2","3","4","5","6","7","349"));
	/**
	 * Module keys and action DETAILS keys that mark operations as add-on related, shared by
	 * getAddOnsOperationIds and getAuditOperationsForAddons.
	 */
	private static List<String> addon_modules = new ArrayList<String>(Arrays.asList("am.auditlog.module.addon","am.auditlog.module.consent"));
	private static List<String> addon_actions_operations = new ArrayList<String>(Arrays.asList("am.auditlog.operation.slack_action","am.auditlog.operation.ticket_action","am.auditlog.operation.msteams_action","am.auditlog.operation.ansible_action"));
	/**
	 * Returns the add-on operation ids as comma-separated text for an IN clause, or "0" when none
	 * are found or the query fails. Since AND binds tighter than OR, a row matches when its module
	 * is an add-on module and its DETAILS is not the metrack key, or when its DETAILS is one of
	 * the listed action keys.
	 */
	public static String getAddOnsOperationIds() 
	{
		String operationIdsList = "0";
		String query = new StringBuilder().append("select OPERATION from AM_AUDIT_OPERATIONS where MODULE in (")
				.append(DBUtil.getAsCSV(addon_modules.toArray(), true))
				.append(")")
				.append(" and DETAILS !='am.auditlog.operation.metrack' or DETAILS in (")
				.append(DBUtil.getAsCSV(addon_actions_operations.toArray(), true))
				.append(")")
				.toString();
		try {
			ArrayList<String> operationIds = DBUtil.getRowsForSingleColumn(query);
			if(operationIds != null && !operationIds.isEmpty()) {
				operationIdsList = operationIds.toString();
				// The list text "[12, 40]" has its brackets cut off, leaving "12, 40".
				operationIdsList = operationIdsList.substring(1, operationIdsList.length()-1);
				AMLog.audit("operationIds for addons - "+operationIdsList);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return operationIdsList;
	}

	
	/**
	 * An unknown name makes the inverse map return null, and unboxing that into an int throws; the
	 * exception is printed and -1 returned.
	 */
	public static int getOperationidForName(String name) {
		int id = -1;
		try {
			id = operationIdVsName.inverse().get(name);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return id;
	}
	
	/**
	 * An unknown id makes the map return null, which overwrites the empty default, so callers must
	 * check for both null and "".
	 */
	public static String getOperationNameForId(int operationId) {
		String name = "";
		try {
			 name = operationIdVsName.get(operationId);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return name;
	}
	
	/**
	 * Fills auditResultJson with at most limit entries, reading tables newest first, and returns
	 * the AUDITID of the last entry read as a cursor; passing it back as lastAuditId adds AUDITID
	 * below it for the next page. timeline N keeps the last N days, 0 leaves lastTime at 1, which
	 * still admits every real row, and -1 drops the time filter. Any failure returns 0.
	 */
	public long getAuditLogWithLimit(String category, String operationid, long id, int timeline, String username, long lastAuditId, int limit, JsonArray auditResultJson,boolean isManagedServer, String managedSevrer) {
		try {
			if(category == null){// for time based
				category = "CHANGES";
			}
			long lastTime = 1;
			if(timeline > 0) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				cal.add(Calendar.DAY_OF_MONTH, -timeline);
				lastTime = cal.getTimeInMillis();
			} else if(timeline == -1) { // for all
				lastTime = -1;
			}
			
			// One condition string, with the filters and the cursor from the caller, is reused for
			// every table.
			String queryCondition = getQueryConditionTogetLogs(category,operationid, id, lastTime, username, lastAuditId,isManagedServer,managedSevrer);
			List<String> tablesList = getTablesListForCategory(category,lastTime);
			
			int tempLimit = limit;
			for(Iterator it = tablesList.iterator();it.hasNext();) {
				String tablename = (String) it.next();
				String query = "SELECT * FROM "+tablename+queryCondition;
				query = DBQueryUtil.getTopNValues(query, tempLimit);
				
				AMLog.audit("Query to Fetch AuditLog: "+query);
				
				// A table that returns no rows keeps the previous cursor and the current remaining
				// limit.
				long auditid = fetchLogFromEachTable(query,auditResultJson);
				if(auditid > 0) {
					lastAuditId = auditid;
					// The remainder counts everything in the array, so with limit 50 and 30 rows
					// from the first table the next table is asked for 20.
					tempLimit = limit - auditResultJson.size();
				}
				if(tempLimit <= 0) {
					break;
				}
			}
			return lastAuditId;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return 0l;
	}

	/**
	 * Turns each row into a JSON entry and returns the AUDITID of the last row in result order,
	 * which is MODIFIEDTIME descending, or 0 when there are no rows.
	 */
	private long fetchLogFromEachTable(String query, JsonArray auditResultJson) {
		ResultSet rs = null;
		long auditid = 0l;
		try {
			rs = AMConnectionPool.executeQueryStmt(query,true);
			while(rs.next()) {
				JsonObject eachLog = new JsonObject();
				try {
					if(rs.isLast()) {
						auditid = rs.getLong("AUDITID");
					}
					eachLog.addProperty("HOSTNAME", AMSecurityUtil.encodeHTML(FormatUtil.decodeSplCharacters(rs.getString("ACCESSSEDHOST"))));
					// A null or "-" user is shown as "System Operation"; other names are decoded
					// and then HTML-encoded.
					eachLog.addProperty("USERNAME", (rs.getString("USERNAME") == null || rs.getString("USERNAME").equals("-")) ? "System Operation" : AMSecurityUtil.encodeHTML(FormatUtil.decodeSplCharacters(rs.getString("USERNAME"))));
					eachLog.addProperty("OPERATION", rs.getString("OPERATIONID"));
					eachLog.addProperty("ID", rs.getString("ID"));
					String message = "";
					String paramsValue = rs.getString("PARAMS");
					if(paramsValue != null && !"".equals(paramsValue.trim())) {
						// Each backslash is doubled before parsing, so a backslash in the stored
						// text comes out of the JSON parser as a literal backslash rather than
						// starting an escape.
						if (paramsValue.indexOf("\\") != -1) {
							paramsValue = paramsValue.replace("\\", "\\\\");
						}
						JsonParser parser = new JsonParser();
					    JsonElement elem = parser.parse(paramsValue);
					    JsonArray paramjson = elem.getAsJsonArray();
					    int size = paramjson.size();
						String[] params = new String[size];
						for (int i = 0; i < size; i++) {
							// Every parameter is decoded, trimmed and HTML-encoded before it is
							// put into the message.
							String decodedValue = FormatUtil.decodeSplCharacters(paramjson.get(i).getAsString().trim());
							params[i] = AMSecurityUtil.encodeHTML(decodedValue);
						}
						try{
							String messageKey = rs.getString("MESSAGE");
							// A MESSAGE holding several keys separated by commas is resolved key
							// by key, the texts are joined and MessageFormat fills the
							// placeholders, so "k1,k2" yields text(k1)+text(k2) with {0} and {1}
							// replaced. Any failure falls back to treating MESSAGE as a single
							// key.
							if(messageKey.contains(",")){
								String[] messageKeySet = messageKey.split(",");
								StringBuffer str = new StringBuffer();
								for(int i=0;i<messageKeySet.length;i++){
									str.append(FormatUtil.getString(messageKeySet[i]));
								}
								message = MessageFormat.format(str.toString(), (Object[])params);
							}
							else{
								message = FormatUtil.getString(rs.getString("MESSAGE"), params);
							}
						}
						catch(Exception ex){
							message = FormatUtil.getString(rs.getString("MESSAGE"), params);
						}
					} else {
						message = FormatUtil.getString(rs.getString("MESSAGE"));
					}
					// Backslashes and double quotes in the final text are escaped once more before
					// it is stored in the entry.
					if (message.indexOf("\\") != -1) {
						message = message.replace("\\", "\\\\");
					}
					if (message.indexOf("\"") != -1) {
						message = message.replace("\"", "\\\"");
					}
					eachLog.addProperty("DETAILS", message);					
					long currentmilliseconds = rs.getLong("MODIFIEDTIME");
					Date resultdate = new Date(currentmilliseconds);
					eachLog.addProperty("MODIFIEDTIME", formatDate(AUDITTIME, resultdate));
					// MODULE is the resolved text of the operation's DETAILS key.
					eachLog.addProperty("MODULE", FormatUtil.getString(getOperationNameForId(rs.getInt("OPERATIONID"))));
					String dispName="-";
						 long audId =rs.getLong("AUDITID");
						 // Ids of 5000000 and above are read as coming from a managed server: the
						 // id divided by RANGE times 5 gives the server index, and index times
						 // RANGE is the key for its display name. With RANGE R, an id of 3·R·5
						 // plus 7 gives index 3 and key 3R; other ids show "-".
						 if(audId >= 5000000) {
							  int masId = (int) (audId / (EnterpriseUtil.RANGE * 5));
							  dispName = EnterpriseUtil.getMangagedServerDisplayName("" + (masId * EnterpriseUtil.RANGE));
						 }
					eachLog.addProperty("ManagedServerName",dispName);
					auditResultJson.add(eachLog);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
				e.printStackTrace();
			} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return auditid;
	}
	
	@Deprecated
	public JsonArray getAuditLogForTimeline(String category, String operationid, long id, int timeline, String username) {
		JsonArray auditResultJson = new JsonArray();
		if(category == null){// for time based
			category = "CHANGES";
		}
		String query = getQueryTogetLogs(category,operationid, id, timeline, username);

		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				JsonObject eachLog = new JsonObject();
				try {
					eachLog.addProperty("HOSTNAME", rs.getString("ACCESSSEDHOST"));
					eachLog.addProperty("USERNAME", rs.getString("USERNAME"));
					eachLog.addProperty("OPERATION", rs.getString("OPERATIONID"));
					eachLog.addProperty("ID", rs.getString("ID"));
					String message = "";
					String paramsValue = rs.getString("PARAMS");
					if(paramsValue != null && !"".equals(paramsValue.trim())) {
						JsonParser parser = new JsonParser();
					    JsonElement elem = parser.parse(rs.getString("PARAMS"));
					    JsonArray paramjson = elem.getAsJsonArray();
					    int size = paramjson.size();
						String[] params = new String[size];
						for (int i = 0; i < size; i++) {
							String decodedValue = FormatUtil.decodeSplCharacters(paramjson.get(i).getAsString().trim());
							params[i] = AMSecurityUtil.encodeHTML(decodedValue);
						}
						message = FormatUtil.getString(rs.getString("MESSAGE"), params);
					} else {
						message = FormatUtil.getString(rs.getString("MESSAGE"));
					}
					eachLog.addProperty("DETAILS", message);
					long currentmilliseconds = rs.getLong("MODIFIEDTIME");
					Date resultdate = new Date(currentmilliseconds);
					eachLog.addProperty("MODIFIEDTIME", formatDate(AUDITTIME, resultdate));
					eachLog.addProperty("MODULE", getOperationNameForId(rs.getInt("OPERATIONID")));
					auditResultJson.add(eachLog);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return auditResultJson;
		} finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return auditResultJson;
	}
	
	
	/**
	 * Builds the WHERE and ORDER BY text appended to each table's SELECT, joining all conditions
	 * with AND and ordering by MODIFIEDTIME descending.
	 */
	private String getQueryConditionTogetLogs(String category,String operationid, long id, long lastTime, String username, long auditid,boolean isManagedServer, String managedServers) {

		StringBuilder query = new StringBuilder();

		ArrayList<String> conditions = new ArrayList<String>();
		// On the admin server, viewing managed servers limits AUDITID to one block per server:
		// index m covers m·RANGE·5 up to but not including (m+1)·RANGE·5, and the blocks are
		// joined with OR. Otherwise only ids below 50000000 are kept.
		if(EnterpriseUtil.isAdminServer()){
			if(isManagedServer){
				StringBuilder managedServerQueryCond = new StringBuilder();
				String[] managedServerList = managedServers.split(",");
				managedServerQueryCond.append("(");
				int k = 0;
				for(String managedServerId : managedServerList){
					int masId = Integer.parseInt(managedServerId);
					long startId = masId * EnterpriseUtil.RANGE * 5;
					long endId = (masId + 1) * EnterpriseUtil.RANGE * 5;
					managedServerQueryCond.append(" (AUDITID >="+startId+" and AUDITID <"+endId+") ");
					k++;
					if(k < managedServerList.length){
						managedServerQueryCond.append(" OR ");
					}
				}
				managedServerQueryCond.append(")");
				conditions.add(managedServerQueryCond.toString());
			}else{
				conditions.add(" AUDITID < 50000000 ");
			}

		}
		// Only a positive lastTime adds a time filter, so -1 returns every row.
		if(lastTime > 0) {
			conditions.add(" MODIFIEDTIME >= "+lastTime);
		}
		// The cursor from the previous page keeps only ids below it.
		if(auditid > 0) {
			conditions.add(" AUDITID < "+auditid);
		}
		// An operationid of "0" means all operations; anything else must be a comma-separated
		// numeric list.
		if(!operationid.equals("0")) {
			conditions.add(" OPERATIONID in ("+toNumericList(operationid)+")");
		}
		if(id != 0) {
			conditions.add(" ID = "+id);
		}
		// username is expected already quoted and joined, as getValidUsertoViewlogs returns it;
		// the filter is skipped when viewing managed servers.
		if (username != null && !"".equals(username) && !isManagedServer) {
			conditions.add(" USERNAME in ("+username+")");
		}
		if(conditions.size() > 0) {
			query.append(" WHERE ").append(conditions.get(0));
			for(int i=1;i<conditions.size(); i++) {
				query.append(" AND ").append(conditions.get(i));
			}
		}
		query.append(" ORDER BY MODIFIEDTIME desc ");
		
		return query.toString();
	}

@Deprecated
	  private String getQueryTogetLogs(String category, String operationid, long id, int timeline, String username){
  		List<String> tablesList = new ArrayList<String>();
  		StringBuilder query = new StringBuilder();
  		String queryToReturn = "";
  		try{
  			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());			
			cal.add(Calendar.DAY_OF_MONTH, -timeline);
			long lastTime = cal.getTimeInMillis();
  			tablesList = getAuditTablenames(category, lastTime);
  			if(tablesList.size() == 0) {
  				tablesList.add(getCurrentAuditTablename(category));
  			}
  			for(Iterator it = tablesList.iterator();it.hasNext();) {
  				String name = (String) it.next();
  				query.append("SELECT * FROM ").append(AMSecurityUtil.matchTableNamePattern(name));
				boolean isConditionAvail = false;
				if(!operationid.equals("0")) {
					query.append(" WHERE ").append(" OPERATIONID in ("+toNumericList(operationid)+")");
					isConditionAvail = true;
					if(id != 0) {
						query.append(" AND ID = "+id);
					}
				} else if(id != 0) {
					isConditionAvail = true;
					query.append(" WHERE ID = "+id);
				}
				// Adds WHERE or AND depending on whether an earlier condition exists, so the time
				// filter is present on every table's SELECT.
				query.append((isConditionAvail) ? " AND " : " WHERE ");
  				query.append(" MODIFIEDTIME >= ").append(lastTime);
  				if (username != null && !"".equals(username)) {
					query.append(" AND USERNAME in ("+username+")");
				}
  				if(it.hasNext()){
  					query.append(" UNION ALL ");
  				}
  			}
  			if(!query.toString().equals("")){
  				query.append(" order by MODIFIEDTIME desc ");
  			}
  			AMLog.audit("View Audit Log: Query:"+query);
  		} catch (Exception ex){
  			ex.printStackTrace();
  		}
  		queryToReturn = query.toString();
		return queryToReturn;
  	}
	  
	public void addChangestoAudit(int operationid,String message,String[] params,long modifiedtime) {
		// Changes recorded through this form carry id 0.
		addChangestoAudit(operationid, 0, message, params, modifiedtime);
	}
	/**
	 * Host and user come from the thread-local request context, and a null value or a lookup
	 * failure leaves "-" or "" in their place.
	 */
	public void addChangestoAudit(int operationid, long id, String message,String[] params,long modifiedtime){
		String username = "";
		String hostname = "";
		try{
			hostname = MyThreadLocal.getHostName();
			username = MyThreadLocal.getUserName();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		addChangestoAudit(operationid, id, message, params, modifiedtime, hostname != null ? hostname : "-",username != null ? username : "-");
	}
	 /**
	  * Writes one change row, then notifies listeners, then queues it for the admin server, with
	  * the size check always run last. Params are stored as a JSON array text and MESSAGE keeps
	  * the resource key or keys, so the text is rendered only when read.
	  */
	 public synchronized void addChangestoAudit(int operationid, long id, String message,String[] params,long modifiedtime,String hostname,String username) {
		PreparedStatement ps = null;
		try
		{
		   String tablename = getCurrentAuditTablename(CATEGORY_AUDITCHANGES);
		   String paramStr = "";
		   String module = getOperationNameForId(operationid);
		   // An unknown operation id is logged and the method returns before any id is consumed;
		   // the size check in finally still runs.
		   if(module == null || "".equals(module)) {
			   AMLog.audit("Invalid Audit Operation Id:"+operationid+" Message:"+message+" params:"+paramStr+" Mod:"+modifiedtime);
		    	return;
		   }
		   // Null or empty params store an empty string, which the readers treat as "no
		   // parameters".
		   if(params != null && params.length != 0) {
			   JsonArray paramJson = new JsonArray();
			   for(int i=0;i<params.length;i++) {
				   paramJson.add(new JsonPrimitive(params[i]));
			   }
			   paramStr = paramJson.toString();
		   }
		  hostname = changeLoopBackAddress(hostname);
		   ps = AMConnectionPool.getPreparedStatement("insert into "+tablename+"(AUDITID,USERNAME,ACCESSSEDHOST,OPERATIONID,ID,MESSAGE,PARAMS,MODIFIEDTIME)"+" "+" values (?,?,?,?,?,?,?,?)");
		   // The counter advances before execute, so a failed insert leaves a gap in the ids.
		   ps.setLong(1, ++audit_changes_id);
		   ps.setString(2, username);
		   ps.setString(3, hostname);
		   ps.setInt(4, operationid);
		   ps.setLong(5,id);
		   ps.setString(6, message);
		   ps.setString(7, paramStr);
		   ps.setLong(8, modifiedtime);
		   ps.execute();
		   row_Count_Changes++;			
				try{
					if (SIEMListener.getInstance().isAuditLogListenerAdded()) {
						HashMap<String, Object> auditData = new HashMap<>();
						auditData.put("OPERATIONID", (long) operationid);
						auditData.put("DateandTime", FormatUtil.formatDT(String.valueOf(modifiedtime)));
						auditData.put("UserName", username);
						auditData.put("ClientAddress", hostname);
						String auditMessage = "";
						// The listener gets the rendered text built the same way the reader builds
						// it, with HTML tags then replaced by FormatUtil.findAndReplaceHTMLTags.
						if(message.contains(",")){
							String[] messageKeySet = message.split(",");
							StringBuilder messageBuilder = new StringBuilder();
							for(int i=0;i<messageKeySet.length;i++){
								messageBuilder.append(FormatUtil.getString(messageKeySet[i]));
							}
							auditMessage = MessageFormat.format(messageBuilder.toString(), (Object[])params);
						}
						else{
							auditMessage = FormatUtil.getString(message, params);
						}
						auditMessage = FormatUtil.findAndReplaceHTMLTags(auditMessage);
						auditData.put("Description", auditMessage);
						auditData.put("ENTITYID",id);
						observerable.firePropertyChange("AUDIT_LOG", null, auditData);
					}
				}catch(Throwable t){
					AMLog.logAddOnIntegration("AuditUtil.addChangestoAudit() | Exception in sending audit data to SIEM Listener"+t.getMessage());
				}
			// The queued insert reuses the id just assigned so the admin copy keeps it; operations
			// listed in DONOT_SYNC_OPERATIONS are not queued.
			if(EnterpriseUtil.isManagedServer() && !DONOT_SYNC_OPERATIONS.contains(operationid)){
				String syncQuery = "insert into "+ tablename +"(AUDITID,USERNAME,ACCESSSEDHOST,OPERATIONID,ID,MESSAGE,PARAMS,MODIFIEDTIME)"+" values (?,?,?,?,?,?,?,?)"; 
				EnterpriseUtil.addUpdateQueryToFile(syncQuery,
						new String[]{String.valueOf(audit_changes_id),username,hostname,String.valueOf(operationid),String.valueOf(id),message,paramStr,String.valueOf(modifiedtime)},
						new String[]{"long","string","string","int","long","string","string","long"});
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
			checkCurrentTableSize(AuditUtil.CATEGORY_AUDITCHANGES);
		}
	}
			 
	 public static String changeLoopBackAddress(String hostname) {
		 	try {
	  		if(hostname != null && !hostname.equals("-")) {
				InetAddress inetAddr = InetAddress.getByName(hostname);
				if(inetAddr.isLoopbackAddress()) {
					hostname = "Localhost";
				}
			}
		 	}catch(Exception exp) {
		 		exp.printStackTrace();
		 	}
			return hostname;
	 }

	/**
	 * Reads the row limit from server config on every call and, once the category's count is at or
	 * above it, creates a new AuditTableHandler for that category and calls start on it; every
	 * further write does the same while the count stays there. A missing or non-numeric limit is
	 * printed and nothing starts.
	 */
	private static void checkCurrentTableSize(String category){
		try{
			if(category.equals(AuditUtil.CATEGORY_AUDITCHANGES)){
			    if(Long.parseLong(DBUtil.getServerConfigValue(AuditUtil.TABLE_ROW_COUNT_KEY)) <= row_Count_Changes){
    				AuditTableHandler auditTable = new AuditTableHandler(AuditUtil.CATEGORY_AUDITCHANGES);
    				auditTable.start();
    			}
			}
			else if(category.equals(AuditUtil.CATEGORY_MONITORGROUP)){
			    if(Long.parseLong(DBUtil.getServerConfigValue(AuditUtil.TABLE_ROW_COUNT_KEY)) <= row_Count_MonitorGroup){
    				AuditTableHandler auditTable = new AuditTableHandler(AuditUtil.CATEGORY_MONITORGROUP);
    				auditTable.start();
    			}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}		
	}

	/**
	 * Replays an insert queued by a managed server into the admin server's current table of the
	 * same category. Every occurrence of the source table name in the query text is replaced, so
	 * an insert aimed at AM_AUDIT_CHANGES_4 on an admin server at table 7 runs against
	 * AM_AUDIT_CHANGES_7. A name matching neither prefix leaves the category empty, which resolves
	 * to the changes table.
	 */
	public static synchronized void syncAuditInAdmin(String tableName, String query){
		String category = "";
		try{
			String currentTable = "";
			if(tableName.contains(AuditUtil.AUDITCHANGES_TABLE_PREFIX)){
				category = AuditUtil.CATEGORY_AUDITCHANGES;
			} else if(tableName.contains(AuditUtil.MONITORGROUP_TABLE_PREFIX)){
				category = AuditUtil.CATEGORY_MONITORGROUP;
			}
			currentTable = getCurrentAuditTablename(category);
			query = query.replace(tableName, currentTable);
			AMConnectionPool.executeUpdateStmt(query);
			if(category != null ){
 				if(category.equals(AuditUtil.CATEGORY_AUDITCHANGES)){
				row_Count_Changes++;
			}
				else if(category.equals(AuditUtil.CATEGORY_MONITORGROUP)){
				row_Count_MonitorGroup++;
			}
		}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}	
		finally{
			// The size check runs even when the replay fails.
			checkCurrentTableSize(category);
		}
    }
	
	public static final int FILE_UPLOAD = 8;
	
	public static Map getAllAuditOperations(){
		return getAllAuditOperations(true);
	}
	
	/**
	 * Method to get all audit log operations
	 * <pre>
	 *  Map.key -> Type of operation
	 *  Map.value -> map of operation id as key and operation name as value
	 * </pre>
	 * @param includeMonitorGroupIds whether monitor group operations are included
	 * @return operations grouped by module
	 */
	public static Map getAllAuditOperations(boolean includeMonitorGroupIds) {
                ResultSet rs = null;
		String groupCondition = "";
                LinkedHashMap<String, LinkedHashMap<String, String>> operations = new LinkedHashMap<String, LinkedHashMap<String, String>>();		
		try {
			if(!includeMonitorGroupIds) {
				String groupIds = group_operation_ids.toString();
				groupIds = groupIds.substring(1, groupIds.length()-1);
				groupCondition = " WHERE OPERATION NOT IN ("+groupIds+")";
			}
			rs = AMConnectionPool.executeQueryStmt("Select OPERATION,DETAILS,MODULE from AM_AUDIT_OPERATIONS "+groupCondition+" order by MODULE,OPERATION");
			while(rs.next()) {
				String opid = rs.getString("OPERATION");
				String module = FormatUtil.getString(rs.getString("MODULE"));
				String details = FormatUtil.getString(rs.getString("DETAILS"));
				JsonObject eachOpr = new JsonObject();
				eachOpr.addProperty("OPERATIONID", opid);
				eachOpr.addProperty("OPERATIONNAME", details);
				LinkedHashMap<String, String> allOperations = new LinkedHashMap<String, String>();
                // The first row of a module registers a new inner map; later rows add to the map
                // already stored.
                if (operations.containsKey(module)) {
                	allOperations = operations.get(module);
                } else {
                	operations.put(module, allOperations);
                }
				allOperations.put(opid, details);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return operations;
		} finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return operations;
	}
	
	/**
	 * Same grouping as getAllAuditOperations, limited by the add-on condition described at
	 * getAddOnsOperationIds.
	 */
	public static Map getAuditOperationsForAddons() {
		ResultSet rs = null;
		LinkedHashMap<String, LinkedHashMap<String, String>> operations = new LinkedHashMap<String, LinkedHashMap<String, String>>();		
		try {
			String query = new StringBuilder().append("select OPERATION,DETAILS,MODULE from AM_AUDIT_OPERATIONS where MODULE in (")
					.append(DBUtil.getAsCSV(addon_modules.toArray(), true))
					.append(")")
					.append(" and DETAILS !='am.auditlog.operation.metrack' or DETAILS in (")
					.append(DBUtil.getAsCSV(addon_actions_operations.toArray(), true))
					.append(")")
					.toString();
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				String opid = rs.getString("OPERATION");
				String module = FormatUtil.getString(rs.getString("MODULE"));
				String details = FormatUtil.getString(rs.getString("DETAILS"));
				JsonObject eachOpr = new JsonObject();
				eachOpr.addProperty("OPERATIONID", opid);
				eachOpr.addProperty("OPERATIONNAME", details);
				LinkedHashMap<String, String> addOnOperations = new LinkedHashMap<String, String>();
				if (operations.containsKey(module)) {
					addOnOperations = operations.get(module);
				} else {
					operations.put(module, addOnOperations);
				}
				addOnOperations.put(opid, details);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return operations;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return operations;
		}
	
	
	/**
	 * Returns the users whose entries the caller may see, quoted with single quotes doubled and
	 * comma-joined for an IN clause. ADMIN, ENTERPRISEADMIN and DEMO roles get the selected names
	 * that exist in the user table plus "-" for system entries, so selecting "a,b" when only a
	 * exists yields 'a','-'; any other role, or a null selection, gets only the caller. An empty
	 * selection for those roles returns every user except the enterprise system admin.
	 */
	public static String getValidUsertoViewlogs(String remoteUser, String selectedUsers) {
		StringBuilder validUsers = new StringBuilder();
		ArrayList<String> selectedUserList = new ArrayList<String>();
		try {
			if (selectedUsers != null && !"".equalsIgnoreCase(remoteUser)) {
				String userRole = DBUtil.getUserRole(remoteUser);
				if ("ADMIN".equals(userRole) || "ENTERPRISEADMIN".equals(userRole) || "DEMO".equals(userRole)) {
					selectedUserList = getAllValidUsersList(selectedUsers);
					selectedUserList.add("-");// For System User				
				} else {
					selectedUserList.add(remoteUser);
				}
			} else {
				selectedUserList.add(remoteUser);
			}

			for (int i = 0; i < selectedUserList.size(); i++) {
				// Doubling single quotes keeps a name such as x'y inside its literal as 'x''y'.
				validUsers.append("'").append(selectedUserList.get(i).replace("'", "''")).append("'");

				if (i + 1 < selectedUserList.size()) {
					validUsers.append(",");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return validUsers.toString();
	}
	/**
	 * Loads every operation id with its DETAILS key into the BiMap; a repeated id replaces its
	 * earlier value. Whatever was loaded before a failure stays in the map.
	 */
	public static void loadOperationId() {
		ResultSet rs = null;
		try{
			String qry = "select * from AM_AUDIT_OPERATIONS";
			rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next()) {
				int id = rs.getInt("OPERATION");
				String module = rs.getString("DETAILS");
				operationIdVsName.put(id, module);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Returns the names from the list that exist in the user table, bound as one ? placeholder
	 * each, or every user when the list is null or empty. The enterprise system admin account is
	 * always left out, and names are matched exactly as split, spaces included.
	 */
	public static ArrayList<String> getAllValidUsersList(String users) {
		ArrayList<String> validUsers = new ArrayList<String>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String[] userArr = null;
			StringBuilder query = new StringBuilder("SELECT USERNAME FROM AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise')");
			if (users != null && !"".equals(users)) {
				userArr = users.split(",");
				if(userArr.length>0){
					query.append(" AND USERNAME IN (");
					for(int i=0;i<userArr.length;i++){
						query.append("?");
						if(i+1 < userArr.length){
							query.append(",");
						}
					}
					query.append(")");
				}
			}
			AMLog.audit("Query to fetch Valid Users:"+query);
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			if(userArr!=null){
				for(int i=1;i<=userArr.length;i++){
					ps.setString(i, userArr[i-1]);
				}
			}
			rs = ps.executeQuery();
			while(rs.next()) {
				validUsers.add(rs.getString("USERNAME"));	
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return validUsers;
	}
	
	/**
	 * Falls back to the current table so a query always has at least one table to read.
	 */
	private List<String> getTablesListForCategory(String category, long lastTime) {
		List<String> tablesList = new ArrayList<String>();
		try {
			tablesList = getAuditTablenames(category, lastTime);
			if(tablesList.size() == 0) {
				tablesList.add(getCurrentAuditTablename(category));
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return tablesList;
	}
	
	public static String getDisplayNameAndTypeForResId(String resourceid) {
		return getDisplayNameAndTypeForResId(new String[]{resourceid});
	}

	/**
	 * Returns "NAME (TYPE,ID)" for each resource found, joined by " ,", such as "Alpha (T1,10)
	 * ,Beta (T2,11)"; ids that match no row are left out. Each id is parsed as a long before it
	 * goes into the SQL, so a non-numeric id is printed and yields an empty string.
	 */
	public static String getDisplayNameAndTypeForResId(String[] resourceids) {
		ResultSet rs = null;
		StringBuilder output = new StringBuilder();
		try {
			StringBuilder resid = new StringBuilder();
			for (int i = 0; i < resourceids.length; i++) {
				if(i!=0){
					resid.append(",");
				}
				resid.append(Long.parseLong(resourceids[i]));
			}
			String qry = "SELECT RESOURCEID,DISPLAYNAME,TYPE FROM AM_ManagedObject where RESOURCEID in ("+resid+")";
			rs = AMConnectionPool.executeQueryStmt(qry,true);
			while (rs.next()) {
				output.append(rs.getString("DISPLAYNAME")).append(" (").append(rs.getString("TYPE")).append(",").append(rs.getLong("RESOURCEID")).append(")");
				if(!rs.isLast()){
					output.append(" ,");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return output.toString();
	}
	
	/**
	 * Appends auditKey unless the value is "-"; a null value is appended, since equalsIgnoreCase
	 * returns false for null.
	 */
	public static void checkAndAppendAuditMessage(String valueNeedToCheck, StringBuffer auditMessage,String auditKey){
		if(!"-".equalsIgnoreCase(valueNeedToCheck)){
	    	auditMessage.append(auditKey);
		}
	}
	/**
	 * Order matters: Edge user agents also contain "chrome" and "safari", Opera's contain
	 * "chrome", and Chrome's contain "safari", so the more specific tokens are tested first. An
	 * unmatched agent gives "User", and a null agent is printed and gives "-".
	 */
	public static String getBrowserNameFromUserAgent(String userAgent) {
		String browserName = "-";
		try {
			userAgent = userAgent.toLowerCase();
			if(userAgent.indexOf("edg")!=-1) {
				browserName = "Edge";
			}else if (userAgent.indexOf("firefox") != -1) {
				browserName = "Firefox";
			} else if (userAgent.indexOf("opr") != -1 || userAgent.indexOf("opera") != -1) {
				browserName = "Opera";
			} else if (userAgent.indexOf("msie") != -1) {
				browserName = "IE";
			} else if (userAgent.indexOf("chrome") != -1) {
				browserName = "Chrome";
			} else if (userAgent.indexOf("chromium") != -1) {
				browserName = "Chromium";
			} else if (userAgent.indexOf("safari") != -1) {
				browserName = "Safari";
			}else{
				browserName = "User";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return browserName;
	}
	
	/**
	 * Takes the first match in the order windows, mac, x11, android, iphone, case-insensitively;
	 * no match, or a null agent, gives "UnKnown".
	 */
	public static String getOSFromUserAgent(String userAgent){
		try{
				String lowerCaseBrowser = userAgent.toLowerCase();
				if (lowerCaseBrowser.contains("windows")) {
					return "Windows";
				} else if (lowerCaseBrowser.contains("mac")) {
					return "Mac";
				} else if (lowerCaseBrowser.contains("x11")) {
					return "Unix";
				} else if (lowerCaseBrowser.contains("android")) {
					return "Android";
				} else if (lowerCaseBrowser.contains("iphone")) {
					return "IPhone";
				} else {
					return "UnKnown";
				}
		}catch(Exception e){
				e.printStackTrace();
				return "UnKnown";
			}
		}

}
