/*
 * Hands agent data-collection work, keyed by resource id and collection time, to two bounded pools
 * of long-lived worker threads, one for live data and one for old (bulk) data. processData pins
 * each resource to a named worker through a map, so all entries for that resource go to the same
 * queue in arrival order, then wakes the worker through its lock object. Each worker polls its
 * queue, loads host details and the unprocessed raw data, and skips the processing step if
 * AM_ManagedObjectData already has a row for that time. Otherwise it builds a Linux or Windows
 * monitor to do the work. It then marks the raw data processed and records the time taken, or logs
 * a business failure. The pool sizes are read from scheduler settings when the singleton is first
 * built.
 */
package com.adventnet.appmanager.serveragent.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.agent.types.LinuxResourceMonitor;
import com.adventnet.appmanager.server.agent.types.WindowsResourceMonitor;
import com.adventnet.appmanager.serveragent.factory.ServerAgentInterface;
import com.adventnet.appmanager.serveragent.model.AgentBulkDataInfo;
import com.adventnet.appmanager.serveragent.model.AgentInfo;
import com.adventnet.appmanager.serveragent.model.MonitorHostInfo;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataCollectionProcessor {
	
	private static DataCollectionProcessor dcInstance=null;
	/**
	 * Defaults to 10. The constructor replaces it only with a configured value from 11 to 60.
	 */
	private static int dataProcessingThreadCount = 10;
	/**
	 * Last worker number handed out for live data. It cycles through 1 to
	 * dataProcessingThreadCount.
	 */
	private static int liveDataProcessThreadId=0;
	private static int dataProcessingThreadBulkCount = 10;
	private static int bulkDataProcessThreadId=0;

	/**
	 * Maps a resource id to its live worker's name. No shown code removes an entry, so a resource
	 * stays on one worker once assigned.
	 */
	private static HashMap<Long, String> agentVsThreadNameMapping = new LinkedHashMap<Long, String>();
	/**
	 * Maps a worker name to its DataProcessThread. Its size caps how many live workers are
	 * created.
	 */
	private static HashMap<String, Object> datacollectionThreadForLiveData = new LinkedHashMap<>();

	/**
	 * Bulk-data counterparts of the two live-data maps above, capped by
	 * dataProcessingThreadBulkCount.
	 */
	private static HashMap<Long, String> agentVsThreadNameMappingBulkData = new LinkedHashMap<Long, String>();
	private static HashMap<String, Object> dataCollectionBulkData = new LinkedHashMap<>();

	/**
	 * Resets the counter before incrementing it, so with a count of 10 the calls return 1, 2, …
	 * 10, then 1 again.
	 */
	private synchronized int getDCThreadId() {
		if(liveDataProcessThreadId>=dataProcessingThreadCount) {
			liveDataProcessThreadId=0;
		}
		liveDataProcessThreadId=liveDataProcessThreadId+1;
		return liveDataProcessThreadId;
	}
	
	private synchronized int getDCThreadIdForBulkProcessing() {
		if(bulkDataProcessThreadId>=dataProcessingThreadBulkCount) {
			bulkDataProcessThreadId=0;
		}
		bulkDataProcessThreadId=bulkDataProcessThreadId+1;
		return bulkDataProcessThreadId;
	}
	
	/**
	 * Synchronized so that the map lookups, worker creation and name assignment happen as one step
	 * for each call.
	 */
	public synchronized void processData(long resourceId, long collectionTime, boolean isOld) {

		String data=null;
		try {
			// Encoded as "id:time". Each worker splits this string on ':' to recover the two
			// longs.
			data = resourceId + ":" + collectionTime;

			if (!isOld) {
				String threadName = agentVsThreadNameMapping.get(resourceId);
				DataProcessThread thread = null;
				// A new worker starts only for a resource that has no worker yet, and only while
				// the pool is below its cap.
				if (threadName == null && datacollectionThreadForLiveData.size() < dataProcessingThreadCount) {
					thread = new DataProcessThread("APMAgent_LiveDataProcessing_" +getDCThreadId());
					thread.addDcList(data);
					agentVsThreadNameMapping.put(resourceId, thread.getName());
					datacollectionThreadForLiveData.put(thread.getName(), thread);
					thread.start();
				} else {
					// With the pool full, an unassigned resource gets the next round-robin name.
					// For example, after workers 1 to 10 exist the counter is at 10, so the next
					// call wraps to 1 and the resource joins APMAgent_LiveDataProcessing_1.
					if (threadName == null) {
						threadName ="APMAgent_LiveDataProcessing_" +getDCThreadId();
						agentVsThreadNameMapping.put(resourceId, threadName);
					}
					thread = (DataProcessThread) datacollectionThreadForLiveData.get(threadName);
					thread.addDcList(data);
					// The entry is already queued before the notify. A worker that checked the
					// queue under this same lock either sees the entry or is already waiting and
					// gets woken.
					synchronized (thread.waitForRawData) {
						thread.waitForRawData.notifyAll();
					}
				}
			} else {
				String threadName = agentVsThreadNameMappingBulkData.get(resourceId);
				DataProcessThreadForBulkData thread = null;

				if (threadName == null && dataCollectionBulkData.size() < dataProcessingThreadBulkCount) {
					thread = new DataProcessThreadForBulkData("APMAgent_BulkDataProcessing_" +getDCThreadIdForBulkProcessing());
					thread.addDcList(data);
					agentVsThreadNameMappingBulkData.put(resourceId, thread.getName());

					dataCollectionBulkData.put(thread.getName(), thread);
					thread.start();
				} else {
					if (threadName == null) {
						threadName ="APMAgent_BulkDataProcessing_" +getDCThreadIdForBulkProcessing();
						agentVsThreadNameMappingBulkData.put(resourceId, threadName);
					}
					thread = (DataProcessThreadForBulkData) dataCollectionBulkData.get(threadName);
					thread.addDcList(data);
					synchronized (thread.waitForbulkDataProcess) {
						thread.waitForbulkDataProcess.notifyAll();
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static synchronized DataCollectionProcessor getInstance() {
		if(dcInstance==null) {
			dcInstance=new DataCollectionProcessor();
		}
		return dcInstance;
	}
	
	/**
	 * Private, so the only instance comes from getInstance. It overwrites the static counts, and
	 * the bulk count accepts configured values from 11 to 50.
	 */
	private DataCollectionProcessor() {
		Integer threadCount = Scheduler.getNoOfThreadsSpecified("DATACOLLECTION_AGENT");
		if (threadCount != null && threadCount > 10 && threadCount < 61) {
			dataProcessingThreadCount = threadCount;
		}
		threadCount = Scheduler.getNoOfThreadsSpecified("DATACOLLECTION_AGENT_BULKDATA");
		if (threadCount != null && threadCount > 10 && threadCount < 51) {
			dataProcessingThreadBulkCount = threadCount;
		}
	}
	
	/**
	 * A live-data worker that loops forever. It waits on waitForRawData while its queue is empty,
	 * then processes one "id:time" entry per pass.
	 */
	public class DataProcessThread extends Thread {
		/**
		 * A concurrent queue, so processData can add entries while this thread polls without
		 * taking the processor's lock.
		 */
		ConcurrentLinkedQueue<String> dcList = new ConcurrentLinkedQueue<>();
		public Object waitForRawData = new Object();

		public DataProcessThread(String threadName) {
			super(threadName);
		}

		public void addDcList(String dcDetails) {
			this.dcList.add(dcDetails);
		}

		public void run() {
			while (true) {
				
				if (dcList.isEmpty()) {
					try {
						synchronized (waitForRawData) {
							// Checks again under the lock, so an entry added just before the wait
							// is not missed.
							if (dcList.isEmpty()) {
								waitForRawData.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				} else {
					// The original name is saved so it can be restored at the end of the pass,
					// including after an exception.
					String threadName = Thread.currentThread().getName(); 
					long resourceId =-1L;
					AgentInfo agentInfo =null;
					try {
						
						String dcInfo = dcList.poll();
						if(dcInfo!=null) {
							resourceId = Long.parseLong(dcInfo.split(":")[0]);
							long collectionTime =  Long.parseLong(dcInfo.split(":")[1]);
							// While the entry is in progress, the thread name shows the resource,
							// the collection time and the start time, for example
							// "APMAgent_LiveDataProcessing_3#101#1700000000000#<date>".
							Thread.currentThread().setName(Thread.currentThread().getName() + "#" + resourceId + "#" + collectionTime + "#" + Calendar.getInstance().getTime());

							AMLog.serverAgentDC("DataCollectionProcessor : DC process has been started for this resourceId " + resourceId);
							// Timing starts before the host lookup and the raw-data fetch, so the
							// recorded live duration includes both.
							long time = System.currentTimeMillis();
							MonitorHostInfo hostDetail = getMonitorInfo(resourceId,collectionTime);
							AgentBulkDataInfo data = ServerAgentUtil.fetchUnprocessedAgentData(resourceId, collectionTime);
							
							// With no unprocessed raw data, the entry is dropped without any
							// status update.
							if (data != null) {
								boolean isProcessed = false;
								agentInfo = ServerAgentUtil.getAgentInfo(resourceId);
								
								// If the data was already stored, it still counts as processed, so
								// the raw row is marked with status 1 and is not treated as a
								// failure.
								if(!checkIfAgentDataHasBeenProcessed(resourceId,collectionTime)) {
									// The last argument, 0, is the live processing type. The bulk
									// worker passes 2.
									isProcessed = getDataCollectionObject(data.getJsonData().toString(), agentInfo.getResourceType(), hostDetail,0).doAction();
								}else {
									AMLog.serverAgentDC("DataCollectionProcessor : Current data has already been processed for this resourceId " + resourceId +" collectionTime "+collectionTime);
									isProcessed = true;
								}
								
								if(isProcessed) {
									ServerAgentUtil.updateStatusForAgentRawData(resourceId,collectionTime, 1);
									ServerAgentUtil.updateDCProcessTime(resourceId,collectionTime, (System.currentTimeMillis() - time),"Live Data Processing");
								}
								else {
									AMLog.serverAgentDC("DataCollectionProcessor : Current data hasn't been processed for this resourceId " + resourceId +" collectionTime "+collectionTime);
									String errorMessage = FormatUtil.getString("am.agent.error.live.data.processing.failed");
									AgentErrorLogUtil.logBusinessFailure(agentInfo, resourceId, errorMessage);
								}
								
							}
							
							AMLog.serverAgentDC("DataCollectionProcessor : DC process has been ended for this resourceId " + resourceId + " timeDiff " + (System.currentTimeMillis() - time));	
						}
					} catch (Exception e) {
						AMLog.serverAgentErr("Exception occurred while processing this request ", e);
						e.printStackTrace();
						try {
							if(agentInfo != null) {
								String errorMessage = FormatUtil.getString("am.agent.error.live.data.processing.failed") + "-->" + e.getMessage();
								AgentErrorLogUtil.logBusinessFailure(agentInfo, resourceId, errorMessage);
							}
						} catch (Exception logEx) {
							AMLog.serverAgentErr("Failed to log business failure for exception in live data processing", logEx);
						}
					}
					Thread.currentThread().setName(threadName);	
				}
			}

		}
	}
	
	/**
	 * Bulk-data counterpart of DataProcessThread, with its own queue and lock. It uses processing
	 * type 2 and different log and error-message keys.
	 */
	public class DataProcessThreadForBulkData extends Thread {
		ConcurrentLinkedQueue<String> bulkDataList = new ConcurrentLinkedQueue<>();
		public Object waitForbulkDataProcess = new Object();

		public DataProcessThreadForBulkData(String threadName) {
			super(threadName);
		}

		public void addDcList(String dcDetails) {
			this.bulkDataList.add(dcDetails);
		}

		public void run() {
			while (true) {	
				if (bulkDataList.isEmpty()) {
					try {
						synchronized (waitForbulkDataProcess) {
							if (bulkDataList.isEmpty()) {
								waitForbulkDataProcess.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				} else {
					String threadName = Thread.currentThread().getName(); 
					long resourceId =-1L;
					AgentInfo agentInfo =null;
					try {
						
						String dcInfo = bulkDataList.poll();
						if(dcInfo!=null) {
							resourceId = Long.parseLong(dcInfo.split(":")[0]);
							long collectionTime =  Long.parseLong(dcInfo.split(":")[1]);
							Thread.currentThread().setName(Thread.currentThread().getName() + "#" + resourceId + "#" + collectionTime + "#" + Calendar.getInstance().getTime());

							MonitorHostInfo hostDetail = getMonitorInfo(resourceId,collectionTime);
							AgentBulkDataInfo data = ServerAgentUtil.fetchUnprocessedAgentData(resourceId, collectionTime);
							// The timer starts after the fetch here, so the recorded duration
							// covers only the processing and the status update.
							long time = System.currentTimeMillis();
							if (data != null) {
								boolean isProcessed = false;
								agentInfo = ServerAgentUtil.getAgentInfo(resourceId);
							
								if(!checkIfAgentDataHasBeenProcessed(resourceId,collectionTime)) {
									isProcessed = getDataCollectionObject(data.getJsonData().toString(), agentInfo.getResourceType(), hostDetail,2).doAction();
								}else {
									AMLog.serverAgentDC("DataCollectionProcessor :: DataProcessThreadForBulkData :: Current data has already been processed for this resourceId " + resourceId +" collectionTime "+collectionTime);
									isProcessed = true;
								}
								
								if(isProcessed) {
									ServerAgentUtil.updateStatusForAgentRawData(resourceId,collectionTime, 1);
									ServerAgentUtil.updateDCProcessTime(resourceId,collectionTime, (System.currentTimeMillis() - time),"Old Data Processing");
								}
								else {
									AMLog.serverAgentDC("DataCollectionProcessor :: DataProcessThreadForBulkData :: Current data hasn't been processed for this resourceId " + resourceId +" collectionTime "+collectionTime);
									String errorMessage = FormatUtil.getString("am.agent.error.bulk.data.processing.failed");
									AgentErrorLogUtil.logBusinessFailure(agentInfo, resourceId, errorMessage);
								}
								
								
							}
							
						}
					} catch (Exception e) {
						AMLog.serverAgentErr("Exception occurred while processing this request ", e);
						e.printStackTrace();
						try {
							if(agentInfo != null) {
								String errorMessage = FormatUtil.getString("am.agent.error.bulk.data.processing.failed") + "-->" + e.getMessage();
								AgentErrorLogUtil.logBusinessFailure(agentInfo, resourceId, errorMessage);
							}
						} catch (Exception logEx) {
							AMLog.serverAgentErr("Failed to log business failure for exception in bulk data processing", logEx);
						}
					}
					Thread.currentThread().setName(threadName);	
				}
			}

		}
	}
	
	/**
	 * The agent type "Linux" is matched ignoring case, while any type containing "Windows" is
	 * matched case-sensitively. Any other type, or an exception from a constructor, yields null.
	 */
	private ServerAgentInterface getDataCollectionObject(String rawData, String agentType, MonitorHostInfo serverInfo,int type) {
		try {
			
			if ("Linux".equalsIgnoreCase(agentType)) {
				return new LinuxResourceMonitor(rawData, serverInfo,type);
			} else if (agentType.contains("Windows")) {
				return new WindowsResourceMonitor(rawData, serverInfo,type);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.serverAgentErr(" DataCollectionProcessor : exception occurred while creating object for this resourceId "+ serverInfo.getResourceId()+" resourceType "+serverInfo.getResourceType(), e);
		}
		return null;
	}
	
	/**
	 * A missing property becomes "-". On an exception the partly filled object is still returned,
	 * never null.
	 */
	private MonitorHostInfo getMonitorInfo(long resourceId,long collectionTime) {
		MonitorHostInfo serverInfo=new MonitorHostInfo();
		try {
			Properties prop=DBUtil.getResourceNameandType(resourceId);
			String resourceName= prop.getOrDefault("targetAddress", "-").toString();
			String resourceType= prop.getOrDefault("type", "-").toString();
			
			serverInfo.setResourceId(resourceId);
			serverInfo.setResourceType(resourceType);
			serverInfo.setResourceName(resourceName);
			serverInfo.setCollectionTime(String.valueOf(collectionTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverInfo;
	}
	
	/**
	 * Returns true only when a matching row exists. A query error returns false, which lets
	 * processing go ahead. The result set and statement are closed in finally on every path.
	 */
	public boolean checkIfAgentDataHasBeenProcessed(long resourceId, long collectionTime) {
		ResultSet rs=null;
		PreparedStatement stmt = null;
		String query="select COLLECTIONTIME as time from AM_ManagedObjectData where RESID=? and COLLECTIONTIME=?";
		try {
			stmt = AMConnectionPool.getPreparedStatement(query);
			stmt.setLong(1, resourceId);
			stmt.setLong(2, collectionTime);
			
			rs = AMConnectionPool.executeQuery(stmt);
			
			if(rs.next()) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
		}
		return false;
	}
}
