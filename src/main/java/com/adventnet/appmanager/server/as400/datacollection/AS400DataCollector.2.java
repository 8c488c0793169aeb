package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SystemPool;
import com.ibm.as400.access.SystemStatus;
import com.ibm.as400.access.SystemValue;
import com.ibm.as400.access.SystemValueList;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AS400DataCollector implements ApplnDataCollectionInf,HostResourceConstants {

	DataCollectionComponent dcc = new DataCollectionComponent();

	/**
	 * Reads system values from group 9 into data and disconnects all services before returning; on
	 * failure it retries value by value.
	 */
	public Map<String, Object> systemvalues(AS400 as400, Map<String, Object> data) {
		// Used only to tag log lines; a missing hostname or resourceid shows up as "null" in the
		// text rather than failing.
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
		try {
			SystemValue sv = null;
			SystemValueList svl = new SystemValueList(as400);
			Map<String, Object> p = new HashMap<>();
			Vector v = svl.getGroup(9);
			Enumeration list = v.elements();
			while (list.hasMoreElements()) {
				sv = (SystemValue) list.nextElement();
				p.put(sv.getName(), sv.getValue());
			}
			data.put("NAME", p.get("SYSNAME"));
			// Missing entries concatenate as "null", so an absent QPRCFEAT gives a value such as
			// "<model> null".
			data.put("MODEL", p.get("QMODEL") + " " + p.get("QPRCFEAT"));
			// Builds the release string from the connection, e.g. version 7, release 4,
			// modification 0 gives "V7R4M0".
			data.put("VERSION", "V" + as400.getVersion() + "R" + as400.getRelease() + "M" + as400.getModification());
			data.put("SERIAL", p.get("QSRLNBR"));

			data.put("SECURIY_LEVEL", p.get("QSECURITY"));
			data.put("PREVIOUS_SYSTEM_END", p.get("QABNORMSW"));
			data.put("AUTO_DEVICE_CONFIGURATION", p.get("QAUTOCFG"));
			data.put("SYSTEM_CONSOLE", p.get("QCONSOLE"));

			data.put("JOB_MSGQUEUE_INITIAL_SIZE", p.get("QJOBMSGQSZ"));
			data.put("JOB_MSGQUEUE_MAXIMUM_SIZE", p.get("QJOBMSGQTL"));

			data.put("SPOOLING_CONTROL_INITIAL_SIZE", p.get("QJOBSPLA"));
			data.put("MAXIMUM_JOBS_ALLOWED", p.get("QMAXJOB"));
			data.put("PASSWORD_VALID_DAYS", p.get("QPWDEXPITV"));
			data.put("QUERY_PROCESSING_TIME_LIMIT", p.get("QQRYTIMLMT"));
		} catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : systemvalues : for resource : " + resourcenameWithId+ ", Problem in collecting System Values for AS400 server due to error : " + e.getMessage());
			try {
				// Fallback path when the group lookup fails: each value is fetched on its own by
				// name, so the first failing value stops every later one and the keys already
				// written keep their values.
				SystemValue sv = new SystemValue(as400, "QABNORMSW");
				data.put("PREVIOUS_SYSTEM_END", sv.getValue());

				// NAME is set to a placeholder here because SYSNAME is not fetched on this path.
				data.put("NAME", "-");
				sv = new SystemValue(as400, "QMODEL");
				data.put("MODEL", sv.getValue());
				data.put("VERSION", "V" + as400.getVersion() + "R" + as400.getRelease() + "M" + as400.getModification());
				sv = new SystemValue(as400, "QSRLNBR");
				data.put("SERIAL", sv.getValue());

				sv = new SystemValue(as400, "QSECURITY");
				data.put("SECURIY_LEVEL", sv.getValue());

				sv = new SystemValue(as400, "QAUTOCFG");
				data.put("AUTO_DEVICE_CONFIGURATION", sv.getValue());

				sv = new SystemValue(as400, "QCONSOLE");
				data.put("SYSTEM_CONSOLE", sv.getValue());

				sv = new SystemValue(as400, "QJOBMSGQSZ");
				data.put("JOB_MSGQUEUE_INITIAL_SIZE", sv.getValue());

				// This path reads QJOBMSGQMX for JOB_MSGQUEUE_MAXIMUM_SIZE, while the group path
				// reads QJOBMSGQTL for the same key.
				sv = new SystemValue(as400, "QJOBMSGQMX");
				data.put("JOB_MSGQUEUE_MAXIMUM_SIZE", sv.getValue());

				sv = new SystemValue(as400, "QJOBSPLA");
				data.put("SPOOLING_CONTROL_INITIAL_SIZE", sv.getValue());

				sv = new SystemValue(as400, "QMAXJOB");
				data.put("MAXIMUM_JOBS_ALLOWED", sv.getValue());

				sv = new SystemValue(as400, "QPWDEXPITV");
				data.put("PASSWORD_VALID_DAYS", sv.getValue());

				sv = new SystemValue(as400, "QQRYTIMLMT");
				data.put("QUERY_PROCESSING_TIME_LIMIT", sv.getValue());

			} catch (Exception es) {
				AMLog.serverErr("AS400DataCollector : systemvalues : for resource : " + resourcenameWithId+ ", Problem in collecting System Values for AS400 server(OV) due to error : " + es.getMessage());
				es.printStackTrace();
			}
		}
		// Runs on every path, including after both lookups fail, so the caller always gets the
		// connection's services released and data returned.
		as400.disconnectAllServices();
		return data;
	}

	/**
	 * Collects system status and, when enabled, per-pool metrics, writes them as inserts
	 * timestamped with collectionTime1, and returns data with the status values and a
	 * "systempools" list added.
	 */
	public Map<String, Object> systemstatus(AS400 as400, Map<String, Object> data, long collectionTime1,String hostname) {
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
		List<String> toinsert = null;
		try {
			toinsert = new ArrayList<>();
			List<Map<String, Object>> a = new ArrayList<Map<String, Object>>();
			SystemStatus sysstat = new SystemStatus(as400);
			try {

				// The z variables stay 0 and stand in for negative readings below.
				float sppoll = 0, uncpu = 0, sppollz = 0, uncpuz = 0;
				data.put("ASP_PERCENTAGE", sysstat.getPercentSystemASPUsed());
				data.put("ASP_TOTAL", sysstat.getSystemASP());

				data.put("PROCESSINGUNIT_PERCENTAGE", sysstat
						.getPercentProcessingUnitUsed());
				data.put("PERMANENT_ADDRESS_PERCENTAGE", sysstat
						.getPercentPermanentAddresses());
				data.put("TEMPORARY_ADDRESS_PERCENTAGE", sysstat
						.getPercentTemporaryAddresses());
				data.put("CURRENT_UNPROTECTED_USED", sysstat
						.getCurrentUnprotectedStorageUsed());
				data.put("MAXIMUM_UNPROTECTED", sysstat
						.getMaximumUnprotectedStorageUsed());

				data.put("MAIN_STORAGE", sysstat.getMainStorageSize());
				data.put("NUMBER_OF_PROCESSORS", sysstat.getNumberOfProcessors());
				data.put("NUMBER_OF_POOLS", sysstat.getPoolsNumber());

				data.put("USERS_SIGNED_ON", sysstat.getUsersCurrentSignedOn());
				data.put("TOTAL_JOBS", sysstat.getJobsInSystem());
				data.put("NO_OF_ACTIVE_JOBS", sysstat.getActiveJobsInSystem());
				data.put("NO_OF_BATCH_JOBS", sysstat.getBatchJobsRunning());
				data.put("JOBS_WAITING_FOR_MSG", sysstat
						.getBatchJobsWaitingForMessage());
				data.put("ACTIVE_THREADS", sysstat.getActiveThreadsInSystem());

				data.put("BATCHJOBENDENDWITHPRINTEROUTPUT", sysstat
						.getBatchJobsEndedWithPrinterOutputWaitingToPrint());
				data.put("BATCHJOBSENDING", sysstat.getBatchJobsEnding());
				data.put("BATCHJOBHELDONJOBQUEUE", sysstat
						.getBatchJobsHeldOnJobQueue());
				data.put("BATCHJOBSHELDWHILERUNNING", sysstat
						.getBatchJobsHeldWhileRunning());
				data.put("BATCHJOBSONHELDJOBQUEUE", sysstat
						.getBatchJobsOnAHeldJobQueue());
				data.put("BATCHJOBSONUNASSIGNEDJOBQUEUE", sysstat
						.getBatchJobsOnUnassignedJobQueue());
				data.put("BATCHJOBSWAITINGTORUN", sysstat
						.getBatchJobsWaitingToRunOrAlreadyScheduled());

				data.put("NOOFPARTITIONS", sysstat.getNumberOfPartitions());
				data.put("TOTALAUXILZRYSTORAGE", sysstat.getTotalAuxiliaryStorage());
				data.put("USERSIGNOFFPRINTEROUTPUTWTOPRINT", sysstat
						.getUsersSignedOffWithPrinterOutputWaitingToPrint());
				data.put("USERSUSPENDEDBYGROUPJOB", sysstat
						.getUsersSuspendedByGroupJobs());
				data.put("USERSUSPENDEDBYSYSTEMREQUEST", sysstat
						.getUsersSuspendedBySystemRequest());
				data.put("USERSTEMPORARILYSOFF", sysstat
						.getUsersTemporarilySignedOff());

				data.put("CURRENTPROCESSINGCAPACITY", sysstat
						.getCurrentProcessingCapacity());
				data.put("CURRENTINTRACTIVEPERFORMANCEPER", sysstat
						.getPercentCurrentInteractivePerformance());
				data.put("MAXIMUMJOBSINSYSTEM", sysstat.getMaximumJobsInSystem());
				sppoll = sysstat.getPercentSharedProcessorPoolUsed();
				uncpu = sysstat.getPercentUncappedCPUCapacityUsed();

				// negative values are stored as zero
				if (sppoll < 0) {
					data.put("SHAREDPROCESSINGPOOLPER", sppollz);
				} else {
					data.put("SHAREDPROCESSINGPOOLPER", sppoll);
				}

				if (uncpu < 0) {
					data.put("UNCAPPEDCPUCAPACITYPER", uncpuz);
				} else {
					data.put("UNCAPPEDCPUCAPACITYPER", uncpu);
				}

				// The row is built by concatenating map values in column order, so this list must
				// match the column order of AM_AS400_STATUS exactly. Any key absent from data
				// (DB_PERCENTAGE is never set in this method) is written as the literal null.
				String systemStatusData = "insert into AM_AS400_STATUS values ("
						+ data.get("resourceid") + ","
						+ data.get("ASP_PERCENTAGE") + ","
						+ data.get("ASP_TOTAL") + ","
						+ data.get("DB_PERCENTAGE") + ","
						+ data.get("PROCESSINGUNIT_PERCENTAGE") + ","
						+ data.get("PERMANENT_ADDRESS_PERCENTAGE") + ","
						+ data.get("TEMPORARY_ADDRESS_PERCENTAGE") + ","
						+ data.get("CURRENT_UNPROTECTED_USED") + ","
						+ data.get("MAXIMUM_UNPROTECTED") + ","
						+ data.get("MAIN_STORAGE") + ","
						+ data.get("NUMBER_OF_PROCESSORS") + ","
						+ data.get("NUMBER_OF_POOLS") + ","
						+ data.get("USERS_SIGNED_ON") + ","
						+ data.get("TOTAL_JOBS") + ","
						+ data.get("NO_OF_ACTIVE_JOBS") + ","
						+ data.get("NO_OF_BATCH_JOBS") + ","
						+ data.get("JOBS_WAITING_FOR_MSG") + ","
						+ data.get("ACTIVE_THREADS") + ","
						+ data.get("BATCHJOBENDENDWITHPRINTEROUTPUT") + ","
						+ data.get("BATCHJOBSENDING") + ","
						+ data.get("BATCHJOBHELDONJOBQUEUE") + ","
						+ data.get("BATCHJOBSHELDWHILERUNNING") + ","
						+ data.get("BATCHJOBSONHELDJOBQUEUE") + ","
						+ data.get("BATCHJOBSONUNASSIGNEDJOBQUEUE") + ","
						+ data.get("BATCHJOBSWAITINGTORUN") + ","
						+ data.get("NOOFPARTITIONS") + ","
						+ data.get("TOTALAUXILZRYSTORAGE") + ","
						+ data.get("USERSIGNOFFPRINTEROUTPUTWTOPRINT") + ","
						+ data.get("USERSUSPENDEDBYGROUPJOB") + ","
						+ data.get("USERSUSPENDEDBYSYSTEMREQUEST") + ","
						+ data.get("USERSTEMPORARILYSOFF") + ","
						+ data.get("CURRENTPROCESSINGCAPACITY") + ","
						+ data.get("CURRENTINTRACTIVEPERFORMANCEPER") + ","
						+ data.get("SHAREDPROCESSINGPOOLPER") + ","
						+ data.get("UNCAPPEDCPUCAPACITYPER") + ","
						+ data.get("MAXIMUMJOBSINSYSTEM") + ","
						+ collectionTime1 + ")";

				toinsert.add(systemStatusData);

			} catch (Exception exp1) {
				AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting System Status Values for AS400 server due to error : " + exp1.getMessage());
				exp1.printStackTrace();
			}
			
			// Pool rows are collected only when the POOLMONITORING component is enabled for this
			// resource; otherwise only the status row is inserted.
			if(dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "POOLMONITORING")){ // to check pool monitoring status
			try {
				Enumeration list = sysstat.getSystemPools();
				while (list.hasMoreElements()) {
					Map<String, Object> p = new HashMap<>();
					SystemPool sp = (SystemPool) list.nextElement();
					sp.loadInformation();
					String SqlStringForDbm = "";

					// The cast assumes resourceid was stored as an Integer; any other type throws
					// here and ends the pool loop for all remaining pools.
					Integer rid = (Integer) data.get("resourceid");

					int pool_id = 0, size = 0, resSize = 0, dbPages = 0, dbfaults = 0, nondbpages = 0, nondbfaults = 0;
					String pool_name = "";

					pool_id = sp.getIdentifier();
					p.put("POOL_ID", pool_id);
					pool_name = sp.getName();
					p.put("POOL_NAME", pool_name);
					pool_name = hostname + ":Pool-" + pool_name;
					// Registers the pool as its own monitored object under the parent resource and
					// returns its id, which becomes the key of the pool row.
					int poolrid = DataCollectionDBUtil.CheckandinsertAMMO(pool_name, "AS400_pool", pool_name, rid.intValue());

					p.put("POOLRID", poolrid);
					try {
						// Integer division by 1024, e.g. 3000 gives 2; values below 1024 become 0.
						size = sp.getSize() / 1024;
						p.put("SIZE", size);
					} catch (Exception e) {
						size = 0;
						p.put("SIZE", 0);
						AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool Size due to error : " + e.getMessage());
						e.printStackTrace();
					}
					try {
						resSize = sp.getReservedSize() / 1024;
						p.put("RESERVED_SIZE", resSize);
					} catch (Exception e) {
						resSize = 0;
						p.put("RESERVED_SIZE", 0);
						AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool Reserved Size due to error : " + e.getMessage());
						e.printStackTrace();
					}
					try {
						// The long value is narrowed to int, so counts above Integer.MAX_VALUE
						// wrap.
						dbPages = (int) sp.getDatabasePages();
						p.put("DB_PAGES", dbPages);
					} catch (Exception e) {
						dbPages = 0;
						p.put("DB_PAGES", 0);
						AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool DBPages due to error : " + e.getMessage());
						e.printStackTrace();
					}
					try {
						dbfaults= (int) sp.getDatabaseFaults();
						p.put("DB_FAULTS", dbfaults);
					} catch (Exception e) {
						dbfaults = 0;
						p.put("DB_FAULTS", 0);
						AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool DBFaults due to error : " + e.getMessage());
						e.printStackTrace();
					}
					try {
						nondbpages = (int) sp.getNonDatabasePages();
						p.put("NON_DB_PAGES", nondbpages);
					} catch (Exception e) {
						nondbpages = 0;
						p.put("NON_DB_PAGES", 0);
						AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool Size due to error : " + e.getMessage());
						e.printStackTrace();
					}
					try {
						nondbfaults = (int) sp.getNonDatabaseFaults();
						p.put("NON_DB_FAULTS", nondbfaults);
					} catch (Exception e) {
						nondbfaults = 0;
						p.put("NON_DB_FAULTS", 0);
						AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool NonDbFaults due to error : " + e.getMessage());
						e.printStackTrace();
					}
					a.add(p);
					// Columns must stay in the order of AM_AS400_POOL; failed metrics are inserted
					// as 0, not null.
					SqlStringForDbm = "insert into AM_AS400_POOL values("+ poolrid + "," + pool_id + "," + size + ","+ resSize + "," + dbPages + "," + dbfaults + ","+ nondbpages + "," + nondbfaults + ","+ collectionTime1 + ")";
					toinsert.add(SqlStringForDbm);
				}
				data.put("systempools", a);
			} catch (Exception exp) {
				AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting AS400 Pool Size due to error : " + exp.getMessage());
				exp.printStackTrace();
			}
			}
			
			try {
				// The status row and all pool rows go to the database in one batch; if status
				// collection failed, pool rows are still written.
				if(toinsert!=null && toinsert.size()>0){
				long l1 = System.currentTimeMillis();
				AMBatchStmtExecutor.executeBatch(toinsert);
				AMLog.serverOut("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Executed batch Statements of System status and pool for AS400 server in " + (System.currentTimeMillis() - l1) + "ms");
			   }
			} catch (Exception exp) {
				AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in Executing batch Statement of System status and poolfor AS400 server due to error : " + exp.getMessage());
				exp.printStackTrace();
			}
		} catch (Exception e) {
			AMLog.serverErr("AS400DataCollector : systemstatus : for resource : " + resourcenameWithId+ ", Problem in collecting System Values for AS400 server due to error : " + e.getMessage());
			e.printStackTrace();
		}

		// Services are disconnected on every path, so later calls on this AS400 object must
		// reconnect.
		as400.disconnectAllServices();
		return data;
	}

}
