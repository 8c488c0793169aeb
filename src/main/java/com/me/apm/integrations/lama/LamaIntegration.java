/*
 * Collects monitoring data for one integration configuration and pushes it as JSON through
 * LamaApiServices in up to three sections: application, database and server. Each section is
 * driven by the members of a monitor group looked up by name. sendDataToLama is the entry point:
 * it builds the application payload itself from response-time, throughput and transaction error
 * queries, and takes the database and server JSON from LamaDatabaseIntegration and
 * LamaServerIntegration. It logs each request, response and raw data row. Each section ends with a
 * status code (0 not run, 1 failure, 4 empty data pushed, 5 success), which is compared with the
 * previous statuses from the cache or AM_LAMA_DETAILS to decide on mail and in-app notices and is
 * then stored in both. The metric lists, counters and raw data held in instance fields are filled
 * by the helper methods during a run and read back when the payload is built.
 */
package com.me.apm.integrations.lama;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvodex.apminsight.apm.util.APMInsightDataCleanup;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;
import com.me.apm.common.api.v3.dao.ApmLamaIntegrationDAO;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class LamaIntegration {
	/**
	 * Aggregated application entries, each a map with "key" and "value", added by setDataIntoPojo;
	 * sendDataToLama sends them under application id -1.
	 */
	private List<Map<String, Object>> metricData = new ArrayList<>();
	/**
	 * Transaction error entries added by calculate, one per getResultsOfWebTransaction call; they
	 * are sent under the exchange's application id.
	 */
	private List<Map<String, Object>> metricDataForTxn = new ArrayList<>();
	private static final String THROUGHPUT ="throughput";
	private static final String  HISTORY_THROUGHPUT ="historicalThroughput";
	protected static final String  APPLICATION ="application";
	protected static final String  DATABASE ="database";
    protected static final String  SERVER ="server";
	/**
	 * Used both as the payload key and, lower-cased, as the per-resource raw data key in
	 * fetchDataForTxn.
	 */
	private static final String FAILIURE_TRADE_API ="failureTradeApi";
	private static final String FAILIURE_AUTHENTICATION_API ="failureAuthentication";
	private static final String HISTORICAL_LATENCY = "historicalLatency";
	private static final String LATENCY = "latency";
	/**
	 * Business days handed to getPastWorkingDay for the cleanup cutoff, and also the minimum age
	 * in days of that cutoff.
	 */
	private static final int APMINSIGHT_CLEANUP_INTERVAL = 5;
    private APMLamaIntegrationModel apm = null;
    private ExchangeDetailsPojo exchange = null;
    /**
     * Counts application results for the current window plus every transaction error row; non-zero
     * means the application section had data, which getIntegrationStatus uses to tell a success
     * from an empty push.
     */
    private int dataAvailableForAppln = 0;
	/**
	 * Status codes of the last run per section; each starts at 0 and is only set when its group
	 * has members, and updateLAMAStatus writes them to AM_LAMA_DETAILS.
	 */
	int pushstatusServer = 0;
	int pushstatusAppln = 0;
	int pushstatusDB = 0;
	/**
	 * Codes kept in the status maps and the AM_LAMA_DETAILS columns; 0 marks a section that did
	 * not run.
	 */
	private static final int STATUS_FAILURE = 1;
	private static final int STATUS_EMPTY_DATA_PUSHED = 4;
	private static final int STATUS_SUCCESS = 5;

    /**
     * Raw per-resource data for the application section, keyed by resource id string; the database
     * and server sections use their own LamaRawData instances.
     */
    private LamaRawData rawDataUtil = new LamaRawData();
	
/**
 * Static, so it is shared by all instances. It is filled under "Application" by
 * AbstractLamaIntegration.initializeDataCache and read with keys of the form monitor type plus a
 * suffix such as "_Throughput", each entry holding TABLENAME, DATACOLUMN and ATTRIBUTEID.
 */
protected static Map<String, Map<String, Object>> appDataTableCache = new HashMap<>();
	
	/**
	 * Runs one push cycle for the given configuration and exchange: each non-empty group is
	 * collected, sent and logged in turn, then the overall status, notifications and stored
	 * statuses are updated. Any exception is only logged, which skips the remaining steps,
	 * including the status updates at the end.
	 */
	public void sendDataToLama(APMLamaIntegrationModel apm, ExchangeDetailsPojo exchange)
	{	
		try{
			this.apm = apm;
            this.exchange = exchange;
            String response ="success"; 
			boolean appStatus =true; boolean dbStatus =true; boolean serverStatus =true;
			String type = null;
			// The window ends delayTime minutes before now and spans pollingInterval minutes; with
			// delay 2 and interval 5 at 10:00 it runs from 09:53 to 09:58.
			long endTime = System.currentTimeMillis() - (apm.getDelayTime()*60*1000) ;
			long startTime = endTime - (apm.getPollingInterval()*60*1000);
			int applicationId=exchange.getApplicationId();
			LamaIntegrationPojo results = new LamaIntegrationPojo();
            String applicationGroupId = MGUtil.getMonitorGroupId(this.exchange.getApplicationGroupName());
            String databaseGroupId = MGUtil.getMonitorGroupId(this.exchange.getDatabaseGroupName());
            String serverGroupId = MGUtil.getMonitorGroupId(this.exchange.getServerGroupName());
            // A group name that resolves to no id leaves its list empty, and an empty list skips
            // that whole section below.
            Vector<String> applicationResIdList = new Vector<>();
            if (applicationGroupId != null)
            {
            	ParentChildRelationalUtil.getAllChildMapper(applicationResIdList, applicationGroupId);            
            }
			Vector<String> serverResIdList = new Vector<>();
			if (serverGroupId != null)
            {
            	ParentChildRelationalUtil.getAllChildMapper(serverResIdList, serverGroupId);   
            }
			Vector<String> databaseResIdList = new Vector<>();
			if (databaseGroupId != null)
            {
            	ParentChildRelationalUtil.getAllChildMapper(databaseResIdList, databaseGroupId);  
            }
			results.setExchangeId(exchange.getExchangeId());
			results.setMemberId(apm.getMemberId());
			// shifts the epoch from 1970-01-01 to 1980-01-01
			results.setTimestamp(endTime - 315532800000L);
			List<MetricsPayload> mePayLoadList = new ArrayList<>();
			// Sections that do not run keep this "not configured" text in the notification
			// message.
			String defaultMsg = FormatUtil.getString("am.mail.content.lamainteg.notconfigured");
			String appMsg = defaultMsg;
			String dbMsg = defaultMsg;			
			String serverMsg = defaultMsg;
			// Holds one status per section, written after each section whether or not it ran, for
			// checkforMail, statusChanged and the cache.
			HashMap<String, Integer> metricStatus = new HashMap<>();

            if(!applicationResIdList.isEmpty())
			{	
                LamaApiServices lama = new LamaApiServices(apm,exchange.getExchangeId());
                long bf_req = System.currentTimeMillis(); 
                type = APPLICATION;
				AbstractLamaIntegration.updateSequenceId(results, APPLICATION);
				List<Long> applicationIdList = new ArrayList<>();
                for(String resId: applicationResIdList){
                    applicationIdList.add(Long.parseLong(resId));
				} 
                // The raw data entries must exist before the metric queries, because
                // getMonitorTypesforResIds and processThroughput look resources up in rawDataUtil
                // by id.
                rawDataUtil.initializeRawJson(applicationIdList);
                getResultsOfApplnMetrics(apm, THROUGHPUT,applicationResIdList, startTime, endTime, exchange.getExchangeId());
				
				// Historical throughput and latency are collected, and old data cleanup is
				// started, only when the last sync fell on a different date than this window's
				// end.
				if(!ConfMonitorUtil.isSameDate(endTime, ApmLamaIntegrationDAO.getLastSyncTime(apm.getId()))){
					//getting historical data for latency and throughput from apminsight
					getResultsOfApplnMetrics(apm, HISTORY_THROUGHPUT,applicationResIdList, startTime, endTime, exchange.getExchangeId());
					APMInsightDataCleanup apmInsightDataCleanup = new APMInsightDataCleanup();
					apmInsightDataCleanup.initiateAPMInsightLAMACleanup(getPastWorkingDay(APMINSIGHT_CLEANUP_INTERVAL,apm.getBusinessId(), exchange.getExchangeId()));
				}
				
				//tranaction API Details
                getResultsOfWebTransaction(EnterpriseUtil.convertStringToList((apm.getTradingApi() != null ? apm.getTradingApi(): "")), FAILIURE_TRADE_API, startTime, endTime, APPLICATION);
                getResultsOfWebTransaction(EnterpriseUtil.convertStringToList((apm.getClientAuthenticationApi() != null ? apm.getClientAuthenticationApi(): "")), FAILIURE_AUTHENTICATION_API, startTime, endTime, APPLICATION);
                // Taken after all application queries, so it includes the throughput, latency and
                // error counts merged per resource.
                String rawData = rawDataUtil.getRawDataJson();
				
					// The payload holds two entries: the aggregated throughput and latency under
					// application id -1, and the transaction error counts under the exchange's
					// application id.
					MetricsPayload mePayload = new MetricsPayload();
					mePayload.setApplicationId(-1);
					mePayload.setMetricData(metricData);
					mePayLoadList.add(mePayload);
				
					MetricsPayload mePayloadForTxn = new MetricsPayload();
					mePayloadForTxn.setApplicationId(applicationId);
					mePayloadForTxn.setMetricData(metricDataForTxn);
					mePayLoadList.add(mePayloadForTxn);
							
					results.setPayload(mePayLoadList);

					ObjectMapper objectMapper = new ObjectMapper();
					String jsoStr = objectMapper.writeValueAsString(results);

					AMLog.logLama(" LamaIntegration :: sendDataToLama :: sending for metric ::" + APPLICATION + "::" + jsoStr);
					response = lama.sendDataForApplications(jsoStr);
					long req_time = System.currentTimeMillis() - bf_req;
                    // A new raw data id is taken for each push, so every AM_LAMA_DATA_PUSH row
                    // points at its own AM_LAMA_RAW_DATA row.
                    int rawDataId = getLamaRawDataID(); 
					updateLamaDataPushTable(apm.getId(), type, jsoStr, response, req_time, lama.getResponseCode(), lama.getLamaErrorCode(), exchange.getExchangeId(), rawData, rawDataId);
					// A null response counts as success, as does the literal "success"; anything
					// else is a failure.
					appStatus = (response == null || response.equals("success"));
					pushstatusAppln = getIntegrationStatus(APPLICATION, appStatus, (dataAvailableForAppln != 0), apm.isNotifyEmptyPush());
					appMsg = frameNotificationMessage(APPLICATION, pushstatusAppln, response);
			}
			// Stores the field's current value, which stays 0 when the section was skipped because
			// the field is only set inside the branch.
			metricStatus.put(APPLICATION, pushstatusAppln);

            if(!databaseResIdList.isEmpty())
			{	
                LamaApiServices lama = new LamaApiServices(apm,exchange.getExchangeId());
                type = DATABASE;
                List<Long> databaseIdList = new ArrayList<>();
                for(String resId: databaseResIdList){
                    databaseIdList.add(Long.parseLong(resId));
                }
                // This local LamaRawData shadows the field, so database raw data is kept apart
                // from the application raw data.
                LamaRawData rawDataUtil = new LamaRawData();
                LamaDatabaseIntegration database = new LamaDatabaseIntegration(apm, exchange,databaseIdList, rawDataUtil);
                long bf_req = System.currentTimeMillis();
                // LamaDatabaseIntegration builds the whole JSON body and fills rawDataUtil; its
                // isDataAvailable then feeds the empty-push check.
                String jsoStr = database.getData();
                AMLog.logLama(" LamaIntegration :: sendDataToLama :: sending value for metric ::" + type + "->" + jsoStr);
                response = lama.sendDataForDatabases(jsoStr);
                long req_time = System.currentTimeMillis() - bf_req;
                int rawDataId = getLamaRawDataID(); 
                updateLamaDataPushTable(apm.getId(), type, jsoStr, response, req_time, lama.getResponseCode(), lama.getLamaErrorCode(), exchange.getExchangeId(), rawDataUtil.getRawDataJson(), rawDataId);
                dbStatus = (response == null || response.equals("success"));
				pushstatusDB = getIntegrationStatus(DATABASE, dbStatus, database.isDataAvailable(), apm.isNotifyEmptyPush());
				dbMsg = frameNotificationMessage(DATABASE, pushstatusDB, response);
			}

			metricStatus.put(DATABASE, pushstatusDB);

            if(!serverResIdList.isEmpty())
			{
                LamaApiServices lama = new LamaApiServices(apm,exchange.getExchangeId());
                type = SERVER;
                List<Long> serverIdList = new ArrayList<>();
                for(String resId: serverResIdList){
                    serverIdList.add(Long.parseLong(resId));
                }
                LamaRawData rawDataUtil = new LamaRawData();
                LamaServerIntegration server = new LamaServerIntegration(apm, exchange,serverIdList, rawDataUtil);
				long bf_req = System.currentTimeMillis();
				String jsoStr = server.getData();
                AMLog.logLama(" LamaIntegration :: sendDataToLama :: sending value for metric ::" + type + "->" + jsoStr);
				response = lama.sendDataforServers(jsoStr);
				long req_time = System.currentTimeMillis() - bf_req;
                    int rawDataId = getLamaRawDataID();
                    updateLamaDataPushTable(apm.getId(), type, jsoStr, response, req_time, lama.getResponseCode(), lama.getLamaErrorCode(), exchange.getExchangeId(), rawDataUtil.getRawDataJson(), rawDataId);
				serverStatus = (response == null || response.equals("success"));
				pushstatusServer = getIntegrationStatus(SERVER, serverStatus, server.isDataAvailable(), apm.isNotifyEmptyPush());
				serverMsg = frameNotificationMessage(SERVER, pushstatusServer, response);				
			}

			metricStatus.put(SERVER, pushstatusServer);

			// One failed section makes the stored overall status "failure"; skipped sections count
			// as success because their flags start true.
			String status = (appStatus && dbStatus && serverStatus) ? "success" : "failure";
			// type stays null only when every group was empty, in which case the stored status and
			// time are not updated.
			if(type != null)
			{
				ApmLamaIntegrationDAO.updateLAMAStatusAndTime(apm.getId(), System.currentTimeMillis(), status);
			}
			
			// The second argument is true when any section failed, which matters only when mail is
			// sent on all polls.
			if(checkforMail(metricStatus, !status.equals("success")))
			{
				String[] messageDetails = {apm.getDisplayName(), appMsg, dbMsg, serverMsg};
				// Picks the smallest non-zero section status, so failure (1) ranks above empty
				// push (4) and success (5). For example {application 5, database 1, server 0}
				// gives 1, and all zeros give Integer.MAX_VALUE.
				int inAppStatus = metricStatus.values().stream().filter(value -> value != 0).min(Integer::compareTo).orElse(Integer.MAX_VALUE);
				// statusChanged decides whether an in-app notification goes out, which happens
				// only when mail is enabled; it still sees the previous statuses because the cache
				// is updated only afterwards.
				sendEmailforLAMAIntegration(FormatUtil.getString("am.mail.content.lamainteg", messageDetails), "am.mail.subject.lamainteg",statusChanged(metricStatus), inAppStatus);
			}
			// Must run after checkforMail and statusChanged, which read this cache as the previous
			// run's statuses.
			AMCacheHandler.setLamaIntegrationStatusCache(apm.getId(), metricStatus);
			updateLAMAStatus(apm.getId());
		}
		catch(Exception e){
			AMLog.logLama("LamaIntegration :: sendDataToLama :: Exception " + e.getMessage());
		}
	}

	/**
	 * Maps a send result to a status code: a failed send is 1 whatever the data; a successful push
	 * without data is 4 only when empty pushes are to be notified, otherwise 5.
	 */
	public static int getIntegrationStatus(String metric, boolean responseSuccess, boolean isDataAvailable, boolean notifyEmptyDataPush)
	{
		if (responseSuccess){
			if (!isDataAvailable && notifyEmptyDataPush) {
				AMLog.logLama("Data Not available Sending Empty values for Metric ::" + metric);
				return STATUS_EMPTY_DATA_PUSHED;
			}
			return STATUS_SUCCESS;
		} else {
			return STATUS_FAILURE;
		}
	}
	
	/**
	 * Chooses the message by status; for a failure the server response is HTML-encoded before it
	 * is placed into the message text.
	 */
	private static String frameNotificationMessage(String metric, int status, String response)
	{
		String notificationMessage ="";
		if (status == STATUS_EMPTY_DATA_PUSHED){
			notificationMessage = FormatUtil.getString("am.lama.data.push.nodata.message");
		} else if (status == STATUS_SUCCESS){
			notificationMessage = FormatUtil.getString("am.mail.content.lamainteg.datapush.success");
		} else {
			notificationMessage = FormatUtil.getString("am.mail.content.lamainteg.datapush.failure" ,new String[] { AMSecurityUtil.encodeHTML(response)});
		}
		return notificationMessage;
	}
	
	/**
	 * Reads the three stored section statuses for a configuration id; with no matching row or on
	 * error it returns an empty map, and with several rows the last one wins.
	 */
	public static HashMap<String, Integer> getStatusfromDB(long lamaiId)
	{
		HashMap<String, Integer> metricStatus = new HashMap<>();
		ResultSet rs =null;
		PreparedStatement ps = null;
		try
		{
			String query = "select APPSTATUS, DBSTATUS, SERVERSTATUS from AM_LAMA_DETAILS where ID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, lamaiId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next())
			{
				metricStatus.put(APPLICATION, rs.getInt("APPSTATUS"));
				metricStatus.put(DATABASE, rs.getInt("DBSTATUS"));
				metricStatus.put(SERVER, rs.getInt("SERVERSTATUS"));
			}
		}catch(Exception e)
		{
			AMLog.logLama("LamaIntegration :: getStatusfromDB :: Exception " + e.getMessage());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return metricStatus;
	}

	/**
	 * No mail is sent when mail is disabled. Otherwise mail goes out only on a status change, or,
	 * when mailing on all polls, on a change or any failure.
	 */
	public boolean checkforMail(HashMap<String, Integer> metricStatus, boolean status)
	{
		boolean toMail = apm.isMailEnabled();
		if(toMail)
		{
			if(!apm.isMailOnAllPolls())
			{
				toMail = statusChanged(metricStatus);
			}else
				toMail = status || statusChanged(metricStatus);
		}
		return toMail;
	}

	/**
	 * Compares current statuses with the cached ones, falling back to AM_LAMA_DETAILS when the
	 * cache has none; a missing or null value counts as 0. From 0 (not run), only a failure, or an
	 * empty push when those are notified, counts as a change. From any other state, every change
	 * counts except a move to empty push when those are not notified. For example 5 to 1 returns
	 * true, 0 to 5 returns false, and 5 to 4 returns false if empty pushes are not notified.
	 */
	public boolean statusChanged(HashMap<String, Integer> metricStatus)
	{
		HashMap<String, Integer> prevStatus = AMCacheHandler.getLamaIntegrationStatusCache().get(apm.getId());
		if(prevStatus == null || prevStatus.isEmpty())
			prevStatus = getStatusfromDB(apm.getId());

		// Identical maps, including two empty maps, mean no change without checking each section.
		if(metricStatus.equals(prevStatus))
			return false;

		for(Map.Entry<String,Integer> entry : metricStatus.entrySet())
		{
			String key = entry.getKey();
			int currState = entry.getValue()!=null?entry.getValue():0;
			int prevState = prevStatus.get(key)!=null?prevStatus.get(key):0;

			if(currState != prevState)
			{
				if(prevState == 0)
				{
					if(currState == STATUS_FAILURE || (currState == STATUS_EMPTY_DATA_PUSHED && apm.isNotifyEmptyPush()))
					{
						return true;
					}
				}
				else
				{
					if(currState == STATUS_EMPTY_DATA_PUSHED && !apm.isNotifyEmptyPush())
					{
						continue;
					}
					return true;
				}
			}
		}

		return false;

	}
	
	
	/**
	 * Logs one push: the raw data row is inserted first under rawDataId, so RAWDATA_ID in the push
	 * row refers to it. A failure in either insert is only logged, so the push row is written even
	 * if the raw data insert failed.
	 */
	public void updateLamaDataPushTable(long id, String type, String request_JSON, String response_Msg, long req_time,String responseCode, String errorCode, int exchangeId, String rawData, int rawDataId)
	{
		insertRawData(rawDataId, rawData);
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_LAMA_DATA_PUSH (ID, SYNC_TIME, TYPE, REQUEST_DATA, RESPONSE_MESSAGE, REQ_TIME,RESPONSE_CODE,ERROR_CODE, EXCHANGEID, RAWDATA_ID) VALUES (?, ?, ?, ? , ?, ?, ?, ? ,?, ?)");
			ps.setLong(1, id);
			ps.setLong(2, System.currentTimeMillis());;
			ps.setString(3, type);
			ps.setString(4, request_JSON);
			ps.setString(5, response_Msg);
			ps.setLong(6, req_time);
			ps.setString(7, responseCode);
			ps.setString(8, errorCode);
			ps.setInt(9,exchangeId);
			ps.setInt(10,rawDataId);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception e)
		{
			AMLog.logLama("LamaIntegration :: updateLamaDataPushTable :: Exception " + e.getMessage());
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
    /**
     * Takes the next value for the ID column of AM_LAMA_RAW_DATA from
     * DBQueryUtil.getIncrementedID.
     */
    private int getLamaRawDataID() {
    return DBQueryUtil.getIncrementedID("ID", "AM_LAMA_RAW_DATA");
    }
    
	/**
	 * Inserts one raw data row with the id given by the caller; the returned value stays 0 since
	 * no generated key is read.
	 */
	private int insertRawData(int id, String rawData)
	{
		PreparedStatement ps = null;	
		int generatedId = 0;	
		try
		{
            String insertSQL = "INSERT INTO AM_LAMA_RAW_DATA (ID, RAW_DATA) VALUES (?, ?)";
			ps = AMConnectionPool.getPreparedStatement(insertSQL);
			ps.setInt(1, id);
			ps.setString(2, rawData);
			AMConnectionPool.executeUpdateStmt(ps);			
		}catch(Exception e)
		{
			AMLog.logLama("LamaIntegration :: insertRawData :: Exception " + e.getMessage());
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return generatedId;
	}
	
	/**
	 * For the historical key the slots come from the business hours of the last synced day; for
	 * any other key there is one slot covering the given window. On error the list is empty, which
	 * gives no time condition and a polled time of 1 minute.
	 */
	public ArrayList<TimeSlots> getTimeSlots(String key, long id, long businessid, long startTime, long endTime, int exchangeId)
	{
		ArrayList<TimeSlots> timeSlots = new ArrayList<>();
		 
		try
		{
			if(key.equals(HISTORY_THROUGHPUT)){
				timeSlots = getLastDaySynchedTimeSLots(id, businessid, exchangeId);
			}else
			{
				TimeSlots obj = new TimeSlots();
				obj.setStartTime(startTime);
				obj.setEndTime(endTime);;
				timeSlots.add(obj);
			}
		}catch(Exception e)
		{
			AMLog.logLama(" LamaIntegration :: getTimeSlots :: Exception " + e.getMessage());
		}
		return timeSlots;
	}
	/**
	 * Builds the time slot of the day on which the last sync happened. An active SpecialDay row in
	 * AM_LAMA_SKIP_POLL_INFO for this exchange and date supplies the hours; otherwise the business
	 * hours cached for businessid and that day do. For example, a last sync on 14 March with hours
	 * 09:15 to 15:30 gives one slot from 09:15 to 15:30 on 14 March of the current year.
	 */
	public ArrayList<TimeSlots> getLastDaySynchedTimeSLots(long id, long businessid, int exchangeId)
	{
		boolean specialDay = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Date lastDay = new Date();;
		Calendar cal = Calendar.getInstance();
		int startHour = 0;
		int endHour = 0;
		int startMinute = 0;
		int endMinute = 0;
		ArrayList<TimeSlots> slots = new ArrayList<>();
		TimeSlots obj = new TimeSlots();
		
		try {
			lastDay = new Date(ApmLamaIntegrationDAO.getLastSyncTime(id));;
			cal.setTime(lastDay);
			// Calendar months are zero-based, so the query gets month + 1 and getMillisecforTime
			// gets month - 1 again.
			int month = cal.get(Calendar.MONTH) + 1;
			int day =cal.get(Calendar.DAY_OF_MONTH);
			ps = AMConnectionPool.getPreparedStatement("select type, STARTHOUR,STARTMINUTE,  ENDHOUR, ENDMINUTE from AM_LAMA_SKIP_POLL_INFO where month = ? and DATE = ? and status = 'active' and TYPE = 'SpecialDay' and EXCHANGEID = ?");
			ps.setInt(1, month);
			ps.setInt(2, day);
			ps.setInt(3, exchangeId);
			rs = AMConnectionPool.executeQuery(ps);
			
			while(rs.next())
			{
				specialDay = true;
				startHour = rs.getInt("STARTHOUR");
				startMinute = rs.getInt("STARTMINUTE");
				endHour = rs.getInt("ENDHOUR");
				endMinute = rs.getInt("ENDMINUTE");
				obj.setStartTime(getMillisecforTime(month-1, day, startHour, startMinute));
				obj.setEndTime(getMillisecforTime(month-1, day, endHour, endMinute));
				slots.add(obj);			
			}
			
			// Business hours are used only when no special day row matched.
			if(!specialDay) {
				HashMap<String, String> timedetails = AMCacheHandler.getBusinessHourDetails(businessid, lastDay);
				startHour = Integer.parseInt(timedetails.get("startHour"));
				endHour = Integer.parseInt(timedetails.get("endHour"));
				startMinute = Integer.parseInt(timedetails.get("startMinute"));
				endMinute = Integer.parseInt(timedetails.get("endMinute"));
				
				obj.setStartTime(getMillisecforTime(month-1, day, startHour, startMinute));
				obj.setEndTime(getMillisecforTime(month-1, day, endHour, endMinute));
				slots.add(obj);
			}
						
		}catch(Exception e)
		{
			AMLog.logLama(" LamaIntegration :: getLastDaySynchedTimeSLots :: Exception " + e.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return slots;
	}
	
	/**
	 * Returns true when an active SpecialDay row exists for the date's month and day on this
	 * exchange; otherwise it asks LamaIntegrationSchedulerThread.checkforBussinessHour about that
	 * date. On error it returns false.
	 */
	public static boolean checkIfBusinessDay(Date lastDay, long businessId, int exchangeId)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		Calendar cal = Calendar.getInstance();
		
		try
		{
			cal.setTime(lastDay);
			int month = cal.get(Calendar.MONTH) + 1;
			int day =cal.get(Calendar.DAY_OF_MONTH);
			ps = AMConnectionPool.getPreparedStatement("select type, STARTHOUR,STARTMINUTE,  ENDHOUR, ENDMINUTE from AM_LAMA_SKIP_POLL_INFO where month = ? and DATE = ? and status = 'active' and TYPE = 'SpecialDay' and EXCHANGEID = ?");
			ps.setInt(1, month);
			ps.setInt(2, day);
			ps.setInt(3, exchangeId);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next())
			{
				return true;
			}
			
			return LamaIntegrationSchedulerThread.checkforBussinessHour(businessId, 0,true, cal.getTime());
		}catch(Exception e)
		{
			AMLog.logLama(" LamaIntegration :: checkIfBusinessDay :: Exception " + e.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}
	
	/**
	 * Steps back one day at a time from now and decrements noOfdays on each business day, stopping
	 * once noOfdays drops below 0 or after 11 steps. The loop therefore needs noOfdays + 1
	 * business days: with 5 and every day a business day, it stops 6 days back. A result less than
	 * APMINSIGHT_CLEANUP_INTERVAL whole days old is replaced by exactly 5 days before now.
	 */
	public static long getPastWorkingDay(int noOfdays, long businessId,int exchangeId)
	{
		long millisInDay = 24 * 60 * 60 * 1000;
		Date date = new Date();
		int check = 0;
		
		while(noOfdays>=0 && check <= 10)
		{
			date = new Date(date.getTime() - millisInDay);
			if(checkIfBusinessDay(date, businessId, exchangeId)){
				noOfdays--;
			}
			check++;
		}
		// The TimeUnit conversion truncates, so a date 4.9 days back counts as 4 days.
		long diffInMillies = Math.abs(new Date().getTime() - date.getTime());
		long diffInDays = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
		if(diffInDays < APMINSIGHT_CLEANUP_INTERVAL)
			return new Date().getTime() - (5*24*60*60*1000);
		
		AMLog.logLama(" LamaIntegration :: getPastWorkingDay :: timestamp " + date.getTime());
		return date.getTime();
	}
	
	/**
	 * Builds a time in the current year from a zero-based month, day, hour and minute; seconds and
	 * milliseconds are left at their current values, since this Calendar.set overload does not
	 * touch them.
	 */
	public long getMillisecforTime(int month, int day, int hour,int minute)
	{
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		calendar.set(year, month, day, hour, minute);
		long timeInMillis = calendar.getTimeInMillis();
		return timeInMillis;
	}
	
	/**
	 * Fills metricData with one throughput and one latency entry for the key. Resource ids are
	 * mapped to application ids, and the raw partition tables for the window are collected once
	 * per distinct name. The custom table cache and monitor types are then prepared, and
	 * getAppInMetricData aggregates everything. Partition tables are chosen for startTime to
	 * toTime even for the historical key, whose time slots come from the last synced day.
	 */
	public void getResultsOfApplnMetrics(APMLamaIntegrationModel apm, String key, Vector<String> resIdList, long startTime, long toTime, int exchangeId)
	{	
		try
		{
			List<Long> applnIdList = new ArrayList<>();
			for(String resId : resIdList) {
				long appId = getAppIdforResId(resId);
				// Resources with no application row give 0 and add no tables; their ids still go
				// into the queries below.
				if(appId != 0)
					applnIdList.add(appId);
			}
			
			List<String> tableList = new ArrayList<>();

			for (Long applnId : applnIdList) {
				// On the admin server, the cached partition map for the application is dropped
				// before the table lookup.
				if(EnterpriseUtil.isAdminServer) {
				String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("AVAILABLE_PARTITION_MAP", applnId);
					APMInsightCacheAPI.removeFromCache(cacheKey);
				}
				String[] tablenameList = DefaultPartitionHandler.getTables(APMDataTableType.INS_APDEX_DATA, DataType.RAW, applnId, startTime, toTime);
				for (String tableName : tablenameList) {
					if (!tableList.contains(tableName)) {
						tableList.add(tableName);
					}
				}
			}

			AbstractLamaIntegration.initializeDataCache("Application", appDataTableCache);

			List<Long> insIdList = new ArrayList<>();
			for (String element : resIdList) {
				insIdList.add(Long.parseLong(element));
			}

			Map<String,List<Long>> resIdTypes = getMonitorTypesforResIds(insIdList);

			HashMap<String,Double> data = getAppInMetricData(apm, tableList, startTime, toTime, key, insIdList, exchangeId, resIdTypes);		
			setDataIntoPojo(key, data);
			
		}catch(Exception e)
		{
			AMLog.logLama(" LamaIntegration :: getResultsOfApplnMetrics :: Exception " + e.getMessage());
		}
		
	}
	
	/**
     * Groups the given resource IDs by the monitor type recorded for them in the raw data.
     *
     * @param resIdList The list of resource IDs.
     * @return A map from monitor type to the resource IDs of that type.
     */
    public Map<String,List<Long>> getMonitorTypesforResIds(List<Long> resIdList) {

		Map<String,List<Long>> resIdTypes = new HashMap<>();

		for (Long resId : resIdList)
		{
			// Each id must have an entry in rawDataUtil, filled by initializeRawJson; for example
			// ids 101 and 102 of type A and 103 of type B give {A=[101, 102], B=[103]}.
			String monitorType = rawDataUtil.rawData.get(String.valueOf(resId)).getResourcetype();
			resIdTypes.computeIfAbsent(monitorType, k -> new ArrayList<>()).add(resId);
		}

        return resIdTypes;
    }
	
	/**
	 * Returns the application id of the first apm_instances row for the resource, or 0 when there
	 * is none or the lookup fails.
	 */
	private static long getAppIdforResId(String resid)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			String query ="select applicationid from apm_instances where resourceid = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(resid));
			rs = AMConnectionPool.executeQuery(ps);
			if(!rs.next())
				return 0;
			return rs.getLong("applicationid");
		}
		catch(Exception e)
		{
			AMLog.logLama(" LamaIntegration :: getAppIdforResId :: Exception " + e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return 0;
	}
	/**
	 * Builds an SQL fragment ANDed to a WHERE clause, one range per slot with exclusive start and
	 * inclusive end. Slots (100,200) and (300,400) give " AND (( collectiontime>100 AND
	 * collectiontime<=200)  || ( collectiontime>300 AND collectiontime<=400) )". An empty list
	 * gives an empty string, so no time filter applies.
	 */
	public String getCollectionTimeCondition(ArrayList<TimeSlots> slots)
	{
		StringBuilder condition = new StringBuilder();

		if(slots.size() > 0)
		{
			condition.append(" AND (");
			for(int i=0; i< slots.size(); i++)
			{
				condition.append("( collectiontime>"+slots.get(i).getStartTime()+" AND collectiontime<=" +slots.get(i).getEndTime()+ ") ");

				if(i+1 != slots.size()){
					condition.append(" || ");
				}
			}
			condition.append(")");
		}
		return condition.toString();
	}

	/**
	 * Sums whole minutes over all slots and returns at least 1, since getMetriData divides by this
	 * value; two 5-minute slots give 10.
	 */
	public int getPolledMinutes(ArrayList<TimeSlots> slots)
	{
		int min =0;
		for(int i=0;i<slots.size(); i++)
		{
           min = min + getTimeIntervalInMinutes(slots.get(i).getStartTime(), slots.get(i).getEndTime());
		}
		
		return (min>0)?min:1;
	}
	
	/**
	 * Integer division drops partial minutes: 299999 ms gives 4.
	 */
	public int getTimeIntervalInMinutes(long startTime, long endTime)
	{
		long timeInMillis = endTime - startTime;
		return (int) (timeInMillis / (1000 * 60));
	}
	
	/**
	 * Aggregates response time and throughput per resource from each partition table, skipping
	 * tables whose names fail the pattern check. It appends one value per resource row to the
	 * parallel lists, merges per-resource values into rawDataUtil, adds custom monitor rows, and
	 * hands the lists to getMetriData. An exception stops further tables, but the lists gathered
	 * so far are still summarised.
	 */
	public HashMap<String,Double> getAppInMetricData(APMLamaIntegrationModel apm, List<String> tableList, long startTime, long toTime, String key, List<Long> inslnIdList, int exchangeId, Map<String,List<Long>> resIdTypes) 
	{
		ArrayList<TimeSlots> timeSlots = getTimeSlots(key, apm.getId(), apm.getBusinessId(), startTime, toTime, exchangeId);
		int polledMin = getPolledMinutes(timeSlots);
		ArrayList<Double> resTime = new ArrayList<>();
		ArrayList<Double> avgResTime = new ArrayList<>();
		ArrayList<Integer> count = new ArrayList<>();
		ArrayList<Double> throughput = new ArrayList<>();
		ArrayList<Double> minResTime = new ArrayList<>();
		ArrayList<Double> maxResTime = new ArrayList<>();
		boolean dataPresent = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
	
		try
		{
			for(int i = 0 ; i< tableList.size() ; i++) 
			{
				if (AMSecurityUtil.matchTableNamePattern(tableList.get(i)) == null) 
                { 
                    continue; 
                } 
                // Per resource, AVGRESPONSE is total response time over total count, and
                // THROUGHPUTPERSEC is count plus error count over 60. For example, SUMREPONSE
                // 1200, SUMCOUNT 40 and 20 errors give 30.00 and 1.00; a zero count yields an
                // average of 0.
                String query = "SELECT RESOURCEID, " +
        				"CASE WHEN SUMCOUNT = 0 THEN 0 ELSE ROUND((CAST(SUMREPONSE AS DECIMAL) / SUMCOUNT), 2) END AS AVGRESPONSE, "+
        				"    ROUND((CAST(THROUGHPUTTOTAL AS DECIMAL) / 60), 2)  as THROUGHPUTPERSEC , MAXRESPONSETIME, MINRESPONSETIME, SUMREPONSE, SUMCOUNT " +
        				"FROM " +
        				"(SELECT resourceid, MIN(minresponsetime) as MINRESPONSETIME,  MAX(maxresponsetime)  as MAXRESPONSETIME, " +
        				"SUM(responsetime) AS SUMREPONSE, " +
        				"SUM(count) AS SUMCOUNT," +
        				"SUM(count + errorcount) AS THROUGHPUTTOTAL " +
        				"FROM "+ tableList.get(i) +
        				" WHERE RESOURCEID IN " + DBUtil.getInConditonQueryfromListLong(inslnIdList) + getCollectionTimeCondition(timeSlots) +
        				"GROUP BY resourceid ) AS subtable";
	
				AMLog.logLama(" getAppInMetricData "+query);
				try
                {
	                ps = AMConnectionPool.getPreparedStatement(query.toString());
		            rs = AMConnectionPool.executeQuery(ps);	        
			
					while(rs.next())
					{
						dataPresent = true;						
						String resID = AMSecurityUtil.parseLongtoStr(rs.getString("RESOURCEID"));
						// The historical key routes the per-resource values to the historical raw
						// data keys.
						if(key.equalsIgnoreCase(HISTORY_THROUGHPUT))
						{
							processLatency(resID,rs.getDouble("MINRESPONSETIME"),HISTORICAL_LATENCY);
							processLatency(resID,rs.getDouble("MAXRESPONSETIME"),HISTORICAL_LATENCY);
							processThroughput(resID,rs.getDouble("THROUGHPUTPERSEC"),HISTORY_THROUGHPUT);
						} else {
							processLatency(resID,rs.getDouble("MINRESPONSETIME"),LATENCY);
							processLatency(resID,rs.getDouble("MAXRESPONSETIME"),LATENCY);
							processThroughput(resID,rs.getDouble("THROUGHPUTPERSEC"),THROUGHPUT);
						}

						avgResTime.add(rs.getDouble("AVGRESPONSE"));						
						resTime.add(rs.getDouble("SUMREPONSE"));
						count.add(rs.getInt("SUMCOUNT"));
						minResTime.add(rs.getDouble("MINRESPONSETIME")); 	
						maxResTime.add(rs.getDouble("MAXRESPONSETIME")); 
						throughput.add(rs.getDouble("THROUGHPUTPERSEC"));

					}
                } finally
                {
                    // rs and ps are set to null after closing so the outer finally does not close
                    // them again.
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                    rs = null;
                    ps = null;
                }
			}

			// Custom monitor tables add their own aggregated entries to the same lists and can set
			// dataPresent on their own.
			dataPresent = getCustomMetricData(timeSlots, resIdTypes, resTime, throughput, avgResTime, count, minResTime, maxResTime, dataPresent, key);
			
		}catch(Exception e)
		{
			AMLog.logLama(" LamaIntegration :: getAppInMetricData :: Exception " + e.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}	
		return getMetriData(resTime, throughput, avgResTime, count, minResTime, maxResTime, polledMin, dataPresent, key);
	}

	/**
	 * For each monitor type with a "<type>_Throughput" cache entry, reads the configured table and
	 * data column for the type's resources, keeping only attribute ids listed in am_lamadataconfig
	 * for that type. Each row is matched against the throughput, min, max and total time attribute
	 * ids. After the rows, one aggregated value per monitor type is appended to every list.
	 * Returns the incoming dataPresent, set to true by any row; an exception ends the loop for all
	 * remaining types.
	 */
	public boolean getCustomMetricData(ArrayList<TimeSlots> timeSlots, Map<String, List<Long>> resIdTypes,  ArrayList<Double> restime, ArrayList<Double> throughputList, ArrayList<Double> avgReponsetime, ArrayList<Integer> count, ArrayList<Double> minResponsetime, ArrayList<Double> maxResponsetime, boolean dataPresent, String key)
	{

		try

		{

		for(Map.Entry<String, List<Long>> monitorType: resIdTypes.entrySet())

		{

		String monitorKey = monitorType.getKey();

		String throughputDetail = monitorKey+ "_Throughput";

		if(appDataTableCache.containsKey(throughputDetail))

		{

		Map<String,Object> tableDetails = appDataTableCache.get(throughputDetail);

		String dataColumn = AMSecurityUtil.matchColumnNamePattern((String)tableDetails.get("DATACOLUMN"));

		String tableName = AMSecurityUtil.matchTableNamePattern((String)tableDetails.get("TABLENAME"));

		// Types whose configured table or column fails the name pattern check are skipped.
		if (tableName == null || dataColumn == null)
			continue;

		        String query = "SELECT dt.RESOURCEID, " + dataColumn + ", dt.ATTRIBUTEID " +
               "FROM " + tableName + " dt " +
               "WHERE dt.RESOURCEID IN " + DBUtil.getInConditonQueryfromListLong(monitorType.getValue()) +
               getCollectionTimeCondition(timeSlots) + " " +
               "AND dt.ATTRIBUTEID IN (SELECT ATTRIBUTEID FROM am_lamadataconfig WHERE Monitortype = ?)";

		        AMLog.logLama("CustomScript :: " + query + " Monitor Type : " + monitorKey);

		        try (PreparedStatement ps1 = AMConnectionPool.getPreparedStatement(query)) 

              {

		            ps1.setString(1, monitorKey);

		            try (ResultSet rs1 = ps1.executeQuery()) 
             
                 {

		            double totalThroughput = 0.0;

		            double totalResTime = 0.0;

		            // MAX_VALUE and MIN_VALUE act as "no row seen" markers that are later replaced
		            // by 0. Since Double.MIN_VALUE is the smallest positive double, a maximum of 0
		            // or less also ends up as 0.
		            double minRes = Double.MAX_VALUE;

		            double maxRes = Double.MIN_VALUE;

		            while (rs1.next()) 

                            {

		                String resID = AMSecurityUtil.parseLongtoStr(rs1.getString("RESOURCEID"));

		                long attributeId = rs1.getLong("ATTRIBUTEID");

		                // A null column value counts as 0.0.
		                double value = rs1.getString(dataColumn) != null ? Double.parseDouble(rs1.getString(dataColumn)) : 0.0;

		                dataPresent = true;

		                if (attributeId == getAttributeId(monitorKey, "_Throughput")) 
                                {	

		                    totalThroughput += value;

		                    // Per-row throughput is divided by 60 to match the per-second figure
		                    // of the main query.
		                    processThroughput(resID, (value / 60), key);

		                } else if (attributeId == getAttributeId(monitorKey, "_MinTimeTaken")) 

                                {

		                    minRes = Math.min(minRes, value);

		                   processLatency(resID,value,key);

		                } 

                                else if (attributeId == getAttributeId(monitorKey, "_MaxTimeTaken")) 

                                 {

		                    maxRes = Math.max(maxRes, value);	

		                     processLatency(resID,value,key);

		                } 

                                else if (attributeId == getAttributeId(monitorKey, "_TotalTimeTaken")) 
                                {

		                    totalResTime += value;

		                }

		            }

		            // Appended even when the query returned no rows, so a type without rows
		            // contributes zeros, which join the min, max and median in getMetriData when
		            // data was found elsewhere. For example, rows with throughput 120 and 60 and
		            // total time 900 append 3.0, 900.0, 5.0 and 180.
		            throughputList.add(totalThroughput / 60);

		            restime.add(totalResTime);

		            avgReponsetime.add(totalResTime / (totalThroughput > 0 ? totalThroughput : 1));

		            count.add((int) totalThroughput);

		            minResponsetime.add(minRes == Double.MAX_VALUE ? 0 : minRes);

		            maxResponsetime.add(maxRes == Double.MIN_VALUE ? 0 : maxRes);

		                } }
		        }

	}

	

		}catch(Exception e)

		{

		AMLog.logLama("CustomScript :: Exception in getCustomMetricData :: " + e.getMessage());

		}

	return dataPresent;

	}

		/**
		 * Returns the ATTRIBUTEID stored for monitor type plus suffix, or -1 when there is no
		 * entry; the stored object must be a Long for the cast to long.
		 */
		private long getAttributeId(String monitorKey, String attributeSuffix) {

	Map<String, Object> attributeData = appDataTableCache.get(monitorKey + attributeSuffix);

	return attributeData != null ? (long) attributeData.get("ATTRIBUTEID") : -1;

	}

		/**
		 * Adds value to the resource's running total under "throughput" or "historicalthroughput".
		 * The resource must already have raw data, and an existing value under that key must be a
		 * Double for the merge.
		 */
		private void processThroughput(String resID, double value, String key) {

	if (HISTORY_THROUGHPUT.equalsIgnoreCase(key)) {	

		rawDataUtil.rawData.get(resID).getMetricData().merge(HISTORY_THROUGHPUT.toLowerCase(), value, (oldValue, newValue) -> (Double) oldValue + (Double) newValue);

		} else {

		rawDataUtil.rawData.get(resID).getMetricData().merge(THROUGHPUT, value, (oldValue, newValue) -> (Double) oldValue + (Double) newValue);

		}

		}



		/**
		 * Records a latency value, truncated to long, for a known resource only; the historical
		 * latency key maps to "historicallatency" and every other key to "latency".
		 */
		private void processLatency(String resID, double value, String key) {

			if (rawDataUtil.rawData.containsKey(resID)){
		rawDataUtil.rawData.get(resID).computeMetric(key.equalsIgnoreCase(HISTORICAL_LATENCY) ? HISTORICAL_LATENCY.toLowerCase() : LATENCY, (long) value);

			}

		}


	/**
	 * Summarises the parallel lists into the rounded values setDataIntoPojo reads; with no data
	 * every value is 0. Throughput is the sum of per-entry per-second throughputs over polled
	 * minutes, and the average response is total response time over total count. For example,
	 * throughputs 1.0 and 3.0 over 5 minutes give 0.8, and 1200 ms over 40 calls gives 30.
	 */
	public HashMap<String,Double> getMetriData(ArrayList<Double> restime, ArrayList<Double> throughputList, ArrayList<Double> avgReponsetime, ArrayList<Integer> count, ArrayList<Double> minResponsetime, ArrayList<Double> maxResponsetime, int polledMin, boolean dataPresent, String key)
	{
		HashMap<String,Double> metricData = new HashMap<>();
		                 
		double medianResponse = 0;
		double medianCount = 0;
		double throughputMax = 0;
		double throughputMin = 0; 
		double minRes = 0;
		double maxRes = 0;
		double throughput = 0 ;
		double avgResp = 0;

		try
		{
			if(dataPresent)
			{
				 double totalThroughput = throughputList.stream().mapToDouble(Double::doubleValue).sum();
				 int totalcount = count.stream().mapToInt(Integer::intValue).sum();
				 double totalRes = restime.stream().mapToDouble(Double::doubleValue).sum();

				
			   	 medianResponse = findMedian(avgReponsetime);
				 medianCount = findMedian(throughputList);
			   	 throughputMax = Collections.max(throughputList);
			   	 throughputMin = Collections.min(throughputList); 
			   	 minRes = Collections.min(minResponsetime);					 
			   	 maxRes = Collections.max(maxResponsetime);
				 throughput = (totalThroughput / polledMin);
				 avgResp = totalRes / ((totalcount > 0)? totalcount:1);
				// Only current-window keys mark the application section as having data; the
				// historical pass does not.
				if (!key.equals(HISTORICAL_LATENCY) && !key.equals(HISTORY_THROUGHPUT)) {
					dataAvailableForAppln = dataAvailableForAppln + 1;
				}      
			}

			// Locale.ROOT keeps "." as the decimal separator, so Double.parseDouble can read the
			// formatted text under any default locale; "#.##" rounds to two decimals, for example
			// 0.8333 to 0.83.
			DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));              
			metricData.put("throughput", Double.parseDouble(df.format(throughput)) );
			metricData.put("throughputMax", Double.parseDouble(df.format(throughputMax)));
			metricData.put("throughputMin", Double.parseDouble(df.format(throughputMin)));
			metricData.put("medianCount", Double.parseDouble(df.format(medianCount)));
			// Response figures are capped at 99999.
			metricData.put("avgResp",(avgResp > 99999) ? 99999 : Double.parseDouble(df.format(avgResp)));
			metricData.put("minRes", (minRes > 99999) ? 99999 : Double.parseDouble(df.format(minRes)));
			metricData.put("maxRes", (maxRes > 99999) ? 99999 : Double.parseDouble(df.format(maxRes)));
			metricData.put("medianResponse", (medianResponse > 99999) ? 99999 : Double.parseDouble(df.format(medianResponse)));

		}catch(Exception e)
		{
			AMLog.logLama(" LamaIntegration :: getMetriData :: Exception " + e.getMessage());
		}
		return 	metricData;
	}
	

	
	/**
	 * Returns the middle value of a sorted copy, the mean of the two middle values for an even
	 * size, or 0 for an empty list: [3, 1, 2] gives 2 and [4, 1, 3, 2] gives 2.5.
	 */
	public static double findMedian(List<Double> data) {


        Double[] dataArray = data.toArray(new Double[0]);
        Arrays.sort(dataArray);

        int n = dataArray.length;
        if (n > 0) {
			if (n % 2 == 1) {
			  return dataArray[n / 2];
			} else {
			  int middleIdx = n / 2;
			  return (dataArray[middleIdx - 1] + dataArray[middleIdx]) / 2.0;
			}
		}else
		   return 0;
    }
	
	/**
	 * Looks up transactions by name in apm_webtransactions and groups their ids by application.
	 * fetchDataForTxn then collects error counts per application into one list, which calculate
	 * sums into one metricDataForTxn entry. An empty or null name list still yields an entry with
	 * value 0; an exception before calculate yields none.
	 */
	public void getResultsOfWebTransaction(List<String> txnNameList, String key, long startTime, long endTime, String type) {
	     
		List<Long> errorCountList = new ArrayList<>();

	    PreparedStatement ps = null;
	    ResultSet rs = null;

	    try {

	    	if (txnNameList != null && !txnNameList.isEmpty()) {

	        int count = txnNameList.size();

	        // One placeholder per name, bound in list order below.
	        String applnIdQuery = "select * from apm_webtransactions  where TransactionName " + DBQueryUtil.getInPreparedStmt(count);

	        ps = AMConnectionPool.getPreparedStatement(applnIdQuery);

	        for (int i = 0; i < txnNameList.size(); i++) {
	            ps.setString(i + 1, txnNameList.get(i));
	        }
			
			AMLog.logLama(" getResultsOfWebTransaction "+ applnIdQuery +" :: TransactionName List : " + String.join(", ", txnNameList));

	        rs = ps.executeQuery();

	        HashMap<Long, List<Long>> applnIdMap = new HashMap<>();

	        while (rs.next()) {

	            long applnId = rs.getLong("APPLICATIONID");
	            long txnId = rs.getLong("TRANSACTIONID");

	            if (applnIdMap.get(applnId) == null) {
	                List<Long> txnIdList = new ArrayList<>();
	                txnIdList.add(txnId);
	                applnIdMap.put(applnId, txnIdList);
	            } else {
	                applnIdMap.get(applnId).add(txnId);
	            }

	        }

			if(!applnIdMap.isEmpty()) {
				for(Map.Entry<Long,List<Long>> entry : applnIdMap.entrySet()) {
					Long applnId = entry.getKey();
					List<Long> txnIds = entry.getValue();
	
					fetchDataForTxn(applnId, txnIds, errorCountList, startTime, endTime, key);
				}
			}

	    	} else {
	            AMLog.logLama("LamaIntegration :: getResultsOfWebTransaction :: No transactions found for the given list");
	        }

		    calculate(errorCountList, key, type);

	    } catch (Exception e) {
	        AMLog.logLama(" LamaIntegration :: getResultsOfWebTransaction :: Exception " + e.getMessage());
	    }finally {
	        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	}
	
	/**
	 * Reads error counts of the given transactions from each valid raw transaction partition table
	 * for the application in the window, using UNION ALL over the tables. Each row adds its count
	 * to errorCountList, to the parent resource's raw data under the lower-cased key, and to
	 * dataAvailableForAppln. With no valid table, reading element 0 throws and the exception is
	 * only logged, so nothing is added.
	 */
	private void fetchDataForTxn(long applnId, List<Long> txnIds, List<Long> errorCountList, long startTime, long endTime, String key)
	{
	    PreparedStatement ps = null;
	    ResultSet res = null;

	    try {

	        String[] listOfTxnTables = DefaultPartitionHandler.getTables(APMDataTableType.WT_APDEX_DATA, DataType.RAW, applnId,
	                startTime, endTime);


	        List<String> txnTableList = new ArrayList<>(Arrays.asList(listOfTxnTables));
	        
	        for(int i=0;i<txnTableList.size();i++) {
            	if (AMSecurityUtil.matchTableNamePattern(txnTableList.get(i)) != null) {
					continue;
				} else {
					AMLog.logLama("LamaIntegration :: fetchDataForTxn :: Invalid table name pattern: " + txnTableList.get(i));
					// Decrementing i after removal makes the next pass check the element that
					// moved into this position.
					txnTableList.remove(i);
					i--;
				}
            }

            listOfTxnTables = txnTableList.toArray(new String[0]);


			StringBuilder query = new StringBuilder("select parentid, errorCount  from " +
					"(select parentid, errorCount from " + listOfTxnTables[0] + " where collectiontime >= ? AND collectiontime <= ? AND TRANSACTIONID IN " + DBUtil.getInConditonQueryfromListLong(txnIds));

			if (listOfTxnTables.length > 1) {
				for (int i = 1; i < listOfTxnTables.length; i++) {
					query.append(" union all select parentid, errorCount from " + listOfTxnTables[i] + " where collectiontime >= ? AND collectiontime <= ? AND TRANSACTIONID IN " + DBUtil.getInConditonQueryfromListLong(txnIds));
				}
			}
			query.append(") AS subquery ");
			AMLog.logLama(" fetchDataForTxn "+ query);
			ps = AMConnectionPool.getPreparedStatement(query.toString());

	        
			 // Each table's subquery has two placeholders, bound as start then end per table; with
			 // three tables, positions 1 to 6 get start, end, start, end, start, end. Both ends
			 // are inclusive here, unlike getCollectionTimeCondition.
			 if (listOfTxnTables.length > 0) {
				int j = 0;
			 	for (int i = 0; i < listOfTxnTables.length; i++) {
		            j++;
			        ps.setLong(j, startTime);
					j++;
			        ps.setLong(j, endTime);
				}
			}
        
		    res = AMConnectionPool.executeQuery(ps);

		    while (res.next()) {

		    	String resId = AMSecurityUtil.parseLongtoStr(res.getString("PARENTID"));
		    	long errorCount = res.getLong("ERRORCOUNT");

				// Counts for resources without raw data are skipped here but are still summed
				// through errorCountList; merged values must be Longs.
				if(rawDataUtil.rawData.containsKey(resId)){
				rawDataUtil.rawData.get(resId).getMetricData().merge(key.toLowerCase(),errorCount,(oldValue,newValue)->(Long) oldValue + (Long) newValue);
				}

		        errorCountList.add(errorCount);
			    dataAvailableForAppln = dataAvailableForAppln + 1;
		    }
	    } catch (Exception e) {
	        AMLog.logLama(" LamaIntegration :: fetchDataForTxn :: Exception " + e.getMessage());
	    }
	    finally {
	        AMConnectionPool.closeResultSetandPrepStmt(res, ps);
	    }
		
	} 
	
	/**
	 * Turns the getMetriData map into two payload entries with avg, min, max and median. The
	 * current key gives throughput and latency, and the historical key gives historicalThroughput
	 * and historicalLatency; any other key adds nothing.
	 */
	private void setDataIntoPojo(String key, HashMap<String, Double> res)
	{
		try
		{
			HashMap<String, Object> pojo = new HashMap<>();
			HashMap<String, Object> pojo1 = new HashMap<>();
			Value val = new Value();

			val.setAvg(res.get("throughput"));
			val.setMin(res.get("throughputMin"));
			val.setMax(res.get("throughputMax"));
			val.setMed(res.get("medianCount"));
			Value valRes = new Value();

			valRes.setAvg(res.get("avgResp"));
			valRes.setMin(res.get("minRes"));
			valRes.setMax(res.get("maxRes"));
			valRes.setMed(res.get("medianResponse"));

			if(key.equals(THROUGHPUT))
			{
				pojo.put("key","throughput");
				pojo.put("value", val);
				metricData.add(pojo);
				
				pojo1.put("key","latency");
				pojo1.put("value", valRes);
				metricData.add(pojo1);

			}else if(key.equals(HISTORY_THROUGHPUT))
			{
				pojo.put("key","historicalThroughput");
				pojo.put("value", val);
				metricData.add(pojo);

				pojo1.put("key","historicalLatency");
				pojo1.put("value", valRes);
				metricData.add(pojo1);
			}
		}catch(Exception e)
		{
			AMLog.logLama(" LamaIntegration :: setDataIntoPojo :: Exception " + e.getMessage());
		}
	}
	
	/**
	 * Sums the error counts and, for the application type only, adds one entry with the key and
	 * the sum cast to int; for example [3, 0, 2] with key failureTradeApi gives value 5.
	 */
	private void calculate(List<Long> errorCount, String key, String type)
	{
		
		double sum = 0.0;
		HashMap<String, Object> pojo = new HashMap<>();
		int count = errorCount.size();		
		for (long l : errorCount) {
		    sum += l;
		}

		if(type.equals(APPLICATION))
		{
			pojo.put("key", key);
			pojo.put("value", (int)sum);
			metricDataForTxn.add(pojo);
		}
	}
	
	/**
	 * Only sends when mail is enabled, using the global mail address as sender and the configured
	 * recipients.
	 */
	public void sendEmailforLAMAIntegration(String reason, String subjectI18N, boolean notify, int status)
    {
        if (apm.isMailEnabled())
        {
            String mailId = DBUtil.getGlobalConfigValue("GlobalEMailAddress"); 
            String toMailId = apm.getMailTo();
            sendEmailforLAMAIntegration(reason, subjectI18N , notify, mailId, toMailId, status);
        }
    }
    
    /**
     * The in-app notification goes out when notify is set, before the mail check, so it is sent
     * even without mail configuration. Returns "ERROR" when no global email address is set,
     * otherwise the mailer result, or the exception message on failure. Placeholders are filled
     * one after another, each findReplace result feeding the next.
     */
    public String sendEmailforLAMAIntegration(String reason, String subjectI18N, boolean nofify, String fromMailId, String toMailId, int status)
    {
        String subject = "";
        String htmlTpl = null;
        try
        {
            String email = DBUtil.getGlobalConfigValue("GlobalEMailAddress");           
            boolean mailConfigured = (!(email == null) && !(email.equals("")));
            HashMap<String, String> urlProps = Constants.getAPMUrlProps();

            if(nofify) {
				sendInAppNotificationForLama(reason, status);
			}
            if (!mailConfigured)
   			{
   				return "ERROR";
   			}
           
            htmlTpl = FormatUtil.getContentsAsString("./conf/fatalerrmail.html");
            String topheading = FormatUtil.findReplace(htmlTpl, "~topheading~", FormatUtil.getString("am.webclient.managermail.fatalerrormail.topheading.text",new String[]{OEMUtil.getOEMString("product.name")}));       
            String rcHead = FormatUtil.findReplace(topheading, "~msg~", FormatUtil.getString("am.webclient.messages"));
            String addInfoHead = FormatUtil.findReplace(rcHead, "~addinfo~", FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
            String reportHead = FormatUtil.findReplace(addInfoHead, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));        
            String productname = FormatUtil.findReplace(reportHead, "~product name~", OEMUtil.getOEMString("product.name"));
            String protocolFilled = FormatUtil.findReplace(productname, "~protocol~", urlProps.get("protocol"));
            String hostFilled = FormatUtil.findReplace(protocolFilled, "~host~", urlProps.get("hostName"));
            String portFilled = FormatUtil.findReplace(hostFilled, "~port~", urlProps.get("portNumber"));
            String myTablehead = FormatUtil.findReplace(portFilled, "~mytable~", " ");
            String userinfoStr = null;
            // The subject and default message name the rebranded product only when isRebranded is
            // the string "true".
            if(OEMUtil.getOEMString("isRebranded")!=null && OEMUtil.getOEMString("isRebranded").equals("true"))
            {
                subject = FormatUtil.getString(subjectI18N, new String[]{OEMUtil.getOEMString("rebrand.product.name")});
                userinfoStr = FormatUtil.getString("am.webclient.mail.default.message.text", new String[]{OEMUtil.getOEMString("rebrand.product.name")});
            }
            else 
            {
                subject = FormatUtil.getString(subjectI18N, new String[]{FormatUtil.getString("product.name")});
                userinfoStr= FormatUtil.getString("am.webclient.mail.default.message.text", new String[]{FormatUtil.getString("product.name")});
            }                   
            String userinforpl = FormatUtil.findReplace(myTablehead, "~userinfo~", userinfoStr);
            String rootcausefilled = FormatUtil.findReplace(userinforpl, "~rootcause~", reason);
            htmlTpl = rootcausefilled;                     
            SmtpEMailer mailer = null;
            mailer = new SmtpEMailer(fromMailId, toMailId, "", subject);
            mailer.setModule("LAMA Sync Failure Notification");
            return mailer.sendMessage("", null, true, htmlTpl, 0, null);      
        }
        catch (Exception e)
        {
            return e.getMessage();
        }
	}
	
	/**
	 * The title text and image are picked by separate switches. For the title, 0 gives "stopped",
	 * 1 gives "failed" and any other code gives "successful"; the image is green for 5, a warning
	 * for 4 and critical for everything else. For example, 4 gives a "successful" title with the
	 * warning image. The notice goes to the ADMIN and ENTERPRISEADMIN roles, and errors are only
	 * logged.
	 */
	public void sendInAppNotificationForLama(String content, int status) {
		try {
			String notifMessage;
			switch (status) {
                case 0:
                    notifMessage = "stopped";
                    break;
                case 1:
                    notifMessage = "failed";
                    break;
                default:
                    notifMessage = "successful";
            }
			InAppNotificationCode notificationCode = null;
			List<String> userRoles = new ArrayList<>();
			String title = FormatUtil.getString("am.webclient.lama.in.app.notification.title",
					new String[] { notifMessage });
			String imagePath;
			switch (status) {
				case STATUS_SUCCESS:
					imagePath = "/images/anamoly-green.gif";
					break;
				case STATUS_FAILURE:
					imagePath = "/images/console_cricitical.gif";
					break;
				case STATUS_EMPTY_DATA_PUSHED:
					imagePath = "/images/console_warning.gif";
					break;
				default:
					imagePath = "/images/console_cricitical.gif";
			}
			
			userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
			userRoles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
			notificationCode = InAppNotificationCode.LAMA_INTEGRATION_ERROR_NOTIFICATION;
			InAppNotificationDetails monitorLimitNotification = new InAppNotificationDetails();
			monitorLimitNotification.setTitle(title);
			monitorLimitNotification.setContent(content);
			monitorLimitNotification.setImagePath(imagePath);
			InAppNotificationService.notifyAPM(notificationCode,
					InAppNotificationUtil.InAppNotificationTemplate.INTEGRATION,
					InAppNotificationUtil.InAppNotificationCategory.INTEGRATION, monitorLimitNotification, userRoles,
					0);
		} catch (Exception e) {
			AMLog.logLama(" LamaIntegration :: sendInAppNotificationForLama :: Exception " + e.getMessage());
		}
	}
	
	/**
	 * Writes the instance's three section statuses for the configuration id, so it must follow
	 * sendDataToLama's sections; a section that did not run is stored as 0.
	 */
	public void updateLAMAStatus(long id)
	{
		PreparedStatement ps = null;
		try
		{
			String query = "update AM_LAMA_DETAILS set APPSTATUS =?, DBSTATUS=?, SERVERSTATUS =? where id = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, pushstatusAppln);
			ps.setInt(2, pushstatusDB);
			ps.setInt(3, pushstatusServer);
			ps.setLong(4, id);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception e)
		{
			AMLog.logLama(" LamaIntegration :: updateLAMAStatus :: Exception " + e.getMessage());
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
