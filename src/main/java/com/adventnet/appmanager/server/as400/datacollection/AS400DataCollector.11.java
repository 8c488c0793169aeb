package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Applies the configured thresholds, pattern rules and RCA to one collected AS400 poll. The data
 * map holds the raw values. Per-resource threshold configuration is looked up in
 * configuredAttributes. Its keys are "<resourceid>_<attributeid>", and a key's presence is the
 * only test of whether an attribute is configured. Child objects such as pools, monitored jobs,
 * subsystems and queues are keyed by their own resource id, not by the parent's.
 */
public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {
	/**
	 * Keyed by "<resourceid>_<attributeid>". Each value holds criticalcondition/criticalvalue,
	 * warningcondition/warningvalue and clearcondition/clearvalue. Numeric attributes parse those
	 * values with Long.parseLong, so a non-numeric value throws inside the enclosing block.
	 */
	Hashtable<String, Properties> configuredAttributes = new Hashtable<String, Properties>();
	/**
	 * Answers whether a monitoring component (pool, job, spool, subsystem, printer, history) is
	 * enabled for a resource. Each section that consults it is skipped when it returns false.
	 */
	DataCollectionComponent dcc = new DataCollectionComponent();

	/*
	 * Applies thresholds to system status, pools, jobs, messages, spooled files,
	 * subsystems, printers, history logs and the various queues, then applies
	 * the health RCA.
	 */
	public Map<String, Object> applyThreshold_AS400(Map<String, Object> data, long collectionTime1, Map as400Props, List<String> queries, List<List<Object>> params) {
		// Used only in log lines, so that every message from this poll names both the host and its
		// resource id.
		String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
		AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : : for resource : " + resourcenameWithId);

		Integer resid = (Integer) data.get("resourceid");
		String hostname = (String) data.get("hostname");

		AMThresholdApplier apply = new AMThresholdApplier();

		// The method is split into independent try blocks, one per section. An exception in one
		// section is logged and the next section still runs, so a malformed pool row cannot stop
		// job, message or queue thresholds from being applied in the same poll.
		try {
			double aspper = 0.0;
			double asptotal = 0.0;
			double dbper = 0.0;
			double procper = 0.0;
			double permaddper = 0.0;
			double tmpaddper = 0.0;
			double curunpusd = 0.0;
			double maxunp = 0.0;
			double mainstrg = 0.0;
			double noofproc = 0.0;
			double noofpools = 0.0;
			double usersigon = 0.0;
			double totjobs = 0.0;
			double noofact = 0.0;
			double noofbth = 0.0;
			double jobinmsgw = 0.0;
			double actthreads = 0.0;
			double batendprintero = 0.0;
			double batchjobending = 0.0;
			double batchjobheldjq = 0.0;
			double batchjobheldwr = 0.0;
			double batchjobsonhjq = 0.0;
			double batchjbsonunjq = 0.0;
			double batchjobswtr = 0.0;
			double noofpart = 0.0;
			double usersoggpo = 0.0;
			double usersusgj = 0.0;
			double usersussr = 0.0;
			double usertempso = 0.0;
			double curproper = 0.0;
			double curintperf = 0.0;
			double shrdprocpoolp = 0.0;
			double uncapedcpupe = 0.0;
			double maxjobinsys = 0.0;

			// Every value in this block is parsed with toString() and Double.parseDouble. A
			// missing key or a non-numeric value throws, and every system-status attribute after
			// that point is skipped for this poll. That is why the order of the steps below
			// determines which values are still applied when an earlier one fails.
			aspper = Double.parseDouble(data.get("ASP_PERCENTAGE")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2717")) {
				apply.applyThreshold(resid.intValue(), 2717, aspper,
						collectionTime1);
			}

			asptotal = Double.parseDouble(data.get("ASP_TOTAL")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2718")) {
				apply.applyThreshold(resid.intValue(), 2718, asptotal,
						collectionTime1);
			}

			// DB_PERCENTAGE has its own try, so its absence only logs an error. The remaining
			// system-status values are still applied.
			try {
				dbper = Double.parseDouble(data.get("DB_PERCENTAGE").toString());
				if (configuredAttributes.containsKey(resid + "_2870")) {
					apply.applyThreshold(resid.intValue(), 2870, dbper,
							collectionTime1);
				}
			} catch (Exception e) {
				AMLog.serverErr("DB_PERCENTAGE Error:" + e.getMessage());
			}

			procper = Double.parseDouble(data.get("PROCESSINGUNIT_PERCENTAGE")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2720")) {
				apply.applyThreshold(resid.intValue(), 2720, procper,
						collectionTime1);
			}

			permaddper = Double.parseDouble(data
					.get("PERMANENT_ADDRESS_PERCENTAGE").toString());
			if (configuredAttributes.containsKey(resid + "_2721")) {
				apply.applyThreshold(resid.intValue(), 2721, permaddper,
						collectionTime1);
			}

			tmpaddper = Double.parseDouble(data
					.get("TEMPORARY_ADDRESS_PERCENTAGE").toString());
			if (configuredAttributes.containsKey(resid + "_2722")) {
				apply.applyThreshold(resid.intValue(), 2722, tmpaddper,
						collectionTime1);
			}

			curunpusd = Double.parseDouble(data.get("CURRENT_UNPROTECTED_USED")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2723")) {
				apply.applyThreshold(resid.intValue(), 2723, curunpusd,
						collectionTime1);
			}

			maxunp = Double.parseDouble(data.get("MAXIMUM_UNPROTECTED")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2724")) {
				apply.applyThreshold(resid.intValue(), 2724, maxunp,
						collectionTime1);
			}

			mainstrg = Double.parseDouble(data.get("MAIN_STORAGE").toString());
			if (configuredAttributes.containsKey(resid + "_2725")) {
				apply.applyThreshold(resid.intValue(), 2725, mainstrg,
						collectionTime1);
			}

			noofproc = Double.parseDouble(data.get("NUMBER_OF_PROCESSORS")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2726")) {
				apply.applyThreshold(resid.intValue(), 2726, noofproc,
						collectionTime1);
			}

			noofpools = Double.parseDouble(data.get("NUMBER_OF_POOLS")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2727")) {
				apply.applyThreshold(resid.intValue(), 2727, noofpools,
						collectionTime1);
			}

			usersigon = Double.parseDouble(data.get("USERS_SIGNED_ON")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2728")) {
				apply.applyThreshold(resid.intValue(), 2728, usersigon,
						collectionTime1);
			}

			totjobs = Double.parseDouble(data.get("TOTAL_JOBS").toString());
			if (configuredAttributes.containsKey(resid + "_2729")) {
				apply.applyThreshold(resid.intValue(), 2729, totjobs,
						collectionTime1);
			}

			noofact = Double.parseDouble(data.get("NO_OF_ACTIVE_JOBS")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2730")) {
				apply.applyThreshold(resid.intValue(), 2730, noofact,
						collectionTime1);
			}

			noofbth = Double.parseDouble(data.get("NO_OF_BATCH_JOBS")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2731")) {
				apply.applyThreshold(resid.intValue(), 2731, noofbth,
						collectionTime1);
			}

			jobinmsgw = Double.parseDouble(data.get("JOBS_WAITING_FOR_MSG")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2732")) {
				apply.applyThreshold(resid.intValue(), 2732, jobinmsgw,
						collectionTime1);
			}

			actthreads = Double.parseDouble(data.get("ACTIVE_THREADS")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2801")) {
				apply.applyThreshold(resid.intValue(), 2801, actthreads,
						collectionTime1);
			}

			batendprintero = Double.parseDouble(data
					.get("BATCHJOBENDENDWITHPRINTEROUTPUT").toString());
			if (configuredAttributes.containsKey(resid + "_2802")) {
				apply.applyThreshold(resid.intValue(), 2802, batendprintero,
						collectionTime1);
			}

			batchjobending = Double.parseDouble(data.get("BATCHJOBSENDING")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2803")) {
				apply.applyThreshold(resid.intValue(), 2803, batchjobending,
						collectionTime1);
			}

			batchjobheldjq = Double.parseDouble(data
					.get("BATCHJOBHELDONJOBQUEUE").toString());
			if (configuredAttributes.containsKey(resid + "_2804")) {
				apply.applyThreshold(resid.intValue(), 2804, batchjobheldjq,
						collectionTime1);
			}

			batchjobheldwr = Double.parseDouble(data
					.get("BATCHJOBSHELDWHILERUNNING").toString());
			if (configuredAttributes.containsKey(resid + "_2805")) {
				apply.applyThreshold(resid.intValue(), 2805, batchjobheldwr,
						collectionTime1);
			}
			batchjobsonhjq = Double.parseDouble(data
					.get("BATCHJOBSONHELDJOBQUEUE").toString());
			if (configuredAttributes.containsKey(resid + "_2806")) {
				apply.applyThreshold(resid.intValue(), 2806, batchjobsonhjq,
						collectionTime1);
			}

			batchjbsonunjq = Double.parseDouble(data
					.get("BATCHJOBSONUNASSIGNEDJOBQUEUE").toString());
			if (configuredAttributes.containsKey(resid + "_2807")) {
				apply.applyThreshold(resid.intValue(), 2807, batchjbsonunjq,
						collectionTime1);
			}

			batchjobswtr = Double.parseDouble(data.get("BATCHJOBSWAITINGTORUN")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2808")) {
				apply.applyThreshold(resid.intValue(), 2808, batchjobswtr,
						collectionTime1);
			}

			noofpart = Double.parseDouble(data.get("NOOFPARTITIONS")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2809")) {
				apply.applyThreshold(resid.intValue(), 2809, noofpart,
						collectionTime1);
			}

			usersoggpo = Double.parseDouble(data
					.get("USERSIGNOFFPRINTEROUTPUTWTOPRINT").toString());
			if (configuredAttributes.containsKey(resid + "_2810")) {
				apply.applyThreshold(resid.intValue(), 2810, usersoggpo,
						collectionTime1);
			}
			usersusgj = Double.parseDouble(data.get("USERSUSPENDEDBYGROUPJOB")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2811")) {
				apply.applyThreshold(resid.intValue(), 2811, usersusgj,
						collectionTime1);
			}

			usersussr = Double.parseDouble(data
					.get("USERSUSPENDEDBYSYSTEMREQUEST").toString());
			if (configuredAttributes.containsKey(resid + "_2812")) {
				apply.applyThreshold(resid.intValue(), 2812, usersussr,
						collectionTime1);
			}

			usertempso = Double.parseDouble(data.get("USERSTEMPORARILYSOFF")
					.toString());
			if (configuredAttributes.containsKey(resid + "_2813")) {
				apply.applyThreshold(resid.intValue(), 2813, usertempso,
						collectionTime1);
			}

			curproper = Double.parseDouble(data.get(
					"CURRENTPROCESSINGCAPACITY").toString());
			if (configuredAttributes.containsKey(resid + "_2814")) {
				apply.applyThreshold(resid.intValue(), 2814, curproper,
						collectionTime1);
			}

			curintperf = Double.parseDouble(data.get(
					"CURRENTINTRACTIVEPERFORMANCEPER").toString());
			if (configuredAttributes.containsKey(resid + "_2815")) {
				apply.applyThreshold(resid.intValue(), 2815, curintperf,
						collectionTime1);
			}

			maxjobinsys = Double.parseDouble(data.get(
					"MAXIMUMJOBSINSYSTEM").toString());
			if (configuredAttributes.containsKey(resid + "_2818")) {
				apply.applyThreshold(resid.intValue(), 2818, maxjobinsys,
						collectionTime1);
			}

			// The shared-pool and uncapped-CPU percentages sit in their own try. A failure here is
			// printed and does not reach the outer system-status handler. If the shared-pool value
			// fails, the uncapped value in the same try is skipped as well.
			try {
				shrdprocpoolp = Double.parseDouble(data
						.get("SHAREDPROCESSINGPOOLPER").toString());
				if (configuredAttributes.containsKey(resid + "_2816")) {
					apply.applyThreshold(resid.intValue(), 2816,
							shrdprocpoolp, collectionTime1);
				}

				uncapedcpupe = Double.parseDouble(data
						.get("UNCAPPEDCPUCAPACITYPER").toString());
				if (configuredAttributes.containsKey(resid + "_2817")) {
					apply.applyThreshold(resid.intValue(), 2817, uncapedcpupe,
							collectionTime1);
				}
			} catch (Exception ez) {
				ez.printStackTrace();
			}

		} catch (Exception ss) {
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
					+ resourcenameWithId
					+ ", Problem in Applying Threshold to System Status Details due to error"
					+ ss.getMessage());
			ss.printStackTrace();
		}

		try {
			boolean isPoolEnabled = true;

			// Pool thresholds run only when pool monitoring is enabled for this resource and the
			// poll returned a "systempools" list.
			isPoolEnabled = dcc.getStatusforComponent(String.valueOf(data
					.get("resourceid")), "POOLMONITORING");

			if (data.containsKey("systempools") && isPoolEnabled == true) {
				List sp = (ArrayList) data.get("systempools");
				for (int j = 0; j < sp.size(); j++) {
					Map p1 = (HashMap) sp.get(j);
					int poolrid = 0;
					int poolSize = 0;
					int resSize = 0;
					int dbPages = 0;
					int dbFaults = 0;
					int nondbPages = 0;
					int nondbFaults = 0;
					String poolName = "";

					poolName = p1.get("POOL_NAME").toString();
					// The child name is "<hostname>:Pool-<POOL_NAME>". It is both the lookup key
					// and the display name passed to CheckandinsertAMMO, so two pools with the
					// same name on one host map to the same child resource.
					poolName = hostname + ":Pool-" + poolName;
					poolrid = DataCollectionDBUtil.CheckandinsertAMMO(poolName,
							"AS400_pool", poolName, resid.intValue(), false);
					// A child id of -1 means no child resource was found or created. The pool's
					// values are not parsed, and no threshold or RCA is applied to it.
					if (poolrid != -1) {
						poolSize = Integer.parseInt(p1.get("SIZE").toString());
						resSize = Integer.parseInt(p1.get("RESERVED_SIZE").toString());
						dbFaults = Integer.parseInt(p1.get("DB_FAULTS").toString());
						dbPages = Integer.parseInt(p1.get("DB_PAGES").toString());
						nondbFaults = Integer.parseInt(p1.get("NON_DB_FAULTS").toString());
						nondbPages = Integer.parseInt(p1.get("NON_DB_PAGES").toString());

						try {
							// If any one of the six pool attributes is configured, all six are
							// applied, because applyThreshold is called for each of them.
							if (configuredAttributes.containsKey(poolrid
									+ "_2734")
									|| configuredAttributes.containsKey(poolrid
											+ "_2735")
									|| configuredAttributes.containsKey(poolrid
											+ "_2736")
									|| configuredAttributes.containsKey(poolrid
										+ "_2737")
									|| configuredAttributes.containsKey(poolrid
										+ "_2738")
									|| configuredAttributes.containsKey(poolrid
											+ "_2739")) {
								// Each value is paired with its attribute id: size 2734, reserved
								// 2735, DB pages 2736, DB faults 2737, non-DB pages 2738, non-DB
								// faults 2739. The calls are not in id order, so keep each value
								// with its own id when editing.
								apply.applyThreshold(poolrid, 2734, poolSize,
										collectionTime1);
								apply.applyThreshold(poolrid, 2735, resSize,
										collectionTime1);
								apply.applyThreshold(poolrid, 2737, dbFaults,
										collectionTime1);
								apply.applyThreshold(poolrid, 2736, dbPages,
										collectionTime1);
								apply.applyThreshold(poolrid, 2739, nondbFaults,
										collectionTime1);
								apply.applyThreshold(poolrid, 2738, nondbPages,
										collectionTime1);
							}
						} catch (Exception e) {
							AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
											+ resourcenameWithId
											+ ", Problem in applying threshold for pool "
											+ poolrid
											+ " due to error : "
											+ e.getMessage());
							e.printStackTrace();
						}
						// The pool's RCA runs even when applying its thresholds failed above. It
						// then works from whatever state those attributes already hold.
						AMRCAnalyser rca = new AMRCAnalyser();
						rca.applyRCA(poolrid, 2800, collectionTime1);
					}
				}
			} else {
				AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : for resource : "
								+ resourcenameWithId
								+ ", No data for Pool details to apply threshold");
			}
		} catch (Exception pl) {
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
							+ resourcenameWithId
							+ ", Problem in Applying Threshold to System pool Details due to error : "
							+ pl.getMessage());
			pl.printStackTrace();
		}

		try {
			// Either list is enough to enter this section. The "jobdetails" part and the
			// "monjobdetails" part below run independently of each other.
			if (data.containsKey("jobdetails") || data.containsKey("monjobdetails")) {
				long jpriority = 0;
				long jthreads = 0;

				long jobPriCriVal = 0;
				long jobPriWarVal = 0;
				long jobPriClrVal = 0;
				long jobThrdCriVal = 0;
				long jobThrdWarVal = 0;
				long jobThrdClrVal = 0;

				boolean isCritical = false;
				boolean isWarning = false;

				boolean isCriticalPri = false;
				boolean isWarningPri = false;
				boolean isCriticalThrd = false;
				boolean isWarningThrd = false;

				int jobrid = 0;

				long clearcnt = 0;
				long warningcnt = 0;
				long criticalcnt = 0;

				boolean isJobEnabled = true;

				// Status lists read from the properties. In the unconfigured path they decide
				// whether a job's status counts as clear, warning or critical. A status found in
				// none of them is only logged.
				ArrayList clearlst = (ArrayList) as400Props.get("clearlst");
				ArrayList warnglst = (ArrayList) as400Props.get("warnglst");
				ArrayList critllst = (ArrayList) as400Props.get("critllst");
				StringBuffer sbjobprioritythread = new StringBuffer();
				String jobprioritythread = "";

				long jobPriVal = 0;
				long jobThrdVal = 0;

				isJobEnabled = dcc.getStatusforComponent(String.valueOf(data
						.get("resourceid")), "JOBMONITORING");

				String jobSummaryMsgCritical = "";
				String jobSummaryMsgWarning = "";
				String criticalSts = "";
				String warningSts = "";
				String clearSts = "";

				String title = FormatUtil
						.getString("am.webclient.as400.debuginfo.title",
								new String[] {
										FormatUtil.formatDT(String
												.valueOf(collectionTime1)),
										FormatUtil
												.getString("am.webclient.as400innertabs.Jobs"),
										(String) data.get("hostname") });
				StringBuffer jobsummary = new StringBuffer();
				String jobsPriorityMsg = "";
				String jobsThreadsMsg = "";
				StringBuffer jobsPriority = new StringBuffer();
				StringBuffer jobsThreads = new StringBuffer();

				StringBuffer jobInfoHeader = new StringBuffer();

				// The job-summary counts and the priority, thread and status thresholds come only
				// from "jobdetails". When only "monjobdetails" is present, the counts are never
				// put into data by this branch.
				if (data.containsKey("jobdetails")) {
					jobInfoHeader
							.append("<tr class='heading-txt'><td>")
							.append(FormatUtil
									.getString("am.webclient.as400.jobname"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.user"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.number"))
							.append("</td><td>")
							.append(FormatUtil
									.getString("am.webclient.as400.type"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.status"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.priority"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.threads"))
							.append("</td></tr>");

					jobsummary
							.append("<tr class='heading-txt'><td>")
							.append(FormatUtil
									.getString("am.webclient.as400.jobname"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.user"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.number"))
							.append("</td><td>")
							.append(FormatUtil
									.getString("am.webclient.as400.type"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.status"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.priority"))
							.append("</td><td >")
							.append(FormatUtil
									.getString("am.webclient.as400.threads"))
							.append("</td></tr>");

					StringBuffer sbjobprioritythreadCritical = new StringBuffer();
					StringBuffer sbjobprioritythreadWarning = new StringBuffer();

					StringBuffer jobsummaryCritical = new StringBuffer();
					StringBuffer jobsummaryWarning = new StringBuffer();

					StringBuffer jobPriorityCritical = new StringBuffer();
					StringBuffer jobPriorityWarning = new StringBuffer();
					StringBuffer jobThreadsCritical = new StringBuffer();
					StringBuffer jobThreadsWarning = new StringBuffer();
					List jd = (ArrayList) data.get("jobdetails");
					// addAll appends the instance rows to the very list stored under "jobdetails"
					// in data. That list grows in place, and the returned map carries the combined
					// rows.
					if (data.containsKey("monjobinstancedetails")) {
						List temp = (ArrayList) data.get("monjobinstancedetails");
						jd.addAll(temp);
					}
					for (int j = 0; j < jd.size(); j++) {
						Map p1 = (HashMap) jd.get(j);
						/*
						 * Collecting Job names and status for the Job dashboard
						 * and for Job summary table
						 */
						String name = "";
						String status = "";
						String number = "";
						String user_name = "";
						String jobtype = "";

						status = p1.get("STATUS").toString();
						status = status.trim(); // trimming the job status of
												// spaces at left and right
						name = p1.get("NAME").toString();
						number = p1.get("NUMBER").toString();
						user_name = p1.get("USER").toString();
						jobtype = p1.get("TYPE").toString();

						// Two counting paths. If priority (2786), threads (2787) or status pattern
						// (2837) is configured, jobs are judged by those rules. Otherwise status
						// is counted using the property lists.
						if (configuredAttributes.containsKey(resid + "_2786") || configuredAttributes.containsKey(resid + "_2787") ||  
								configuredAttributes.containsKey(resid + "_2837")) {
							// PRIORITY and THREADS are cast directly to Integer. A row holding
							// another type throws ClassCastException and ends the whole jobs
							// section for this poll.
							jpriority = ((Integer) p1.get("PRIORITY")).longValue();
							jthreads = ((Integer) p1.get("THREADS")).longValue();

							boolean isCriticalP = false;
							boolean isWarningP = false;
							boolean isCriticalTh = false;
							boolean isWarningTh = false;
							
							HashMap criticalMatch = null;
							HashMap warningMatch = null;
							HashMap clearMatch = null;
							
							boolean isCriticalSts = false;
							boolean isWarningSts = false;
							
							if (configuredAttributes
									.containsKey(resid + "_2786")) {
								Properties p = (Properties) configuredAttributes
										.get(resid + "_2786");

								// Critical is tested first, then warning, then clear. The first
								// match sets the job's severity, so a value meeting both critical
								// and warning conditions counts only as critical.
								if (apply.doesThresholdMatch(jpriority, p
										.getProperty("criticalcondition"), Long
										.parseLong(p.getProperty("criticalvalue")))) {                                    
									// Each matching job overwrites this variable, so the value
									// reported for 2786 is the priority of the last critical job
									// in list order. It is not the highest one.
									jobPriCriVal = jpriority;

									isCriticalPri = true;
									isCriticalP = true;
								} else if (apply.doesThresholdMatch(jpriority, p.getProperty("warningcondition"), 
										Long.parseLong(p.getProperty("warningvalue")))) {
									jobPriWarVal = jpriority;
									isWarningPri = true;
									isWarningP = true;
								} else if (apply.doesThresholdMatch(jpriority, p.getProperty("clearcondition"), 
										Long.parseLong(p.getProperty("clearvalue")))) {

									jobPriClrVal = jpriority;
								}
							}

							if (configuredAttributes
									.containsKey(resid + "_2787")) {
								Properties t = (Properties) configuredAttributes
										.get(resid + "_2787");

								if (apply.doesThresholdMatch(jthreads, t
										.getProperty("criticalcondition"), Long
										.parseLong(t.getProperty("criticalvalue")))) {
									jobThrdCriVal = jthreads;
									isCriticalThrd = true;
									isCriticalTh = true;
								} else if (apply.doesThresholdMatch(jthreads, 
										t.getProperty("warningcondition"),Long.parseLong(t.getProperty("warningvalue")))) {
									jobThrdWarVal = jthreads;
									isWarningThrd = true;
									isWarningTh = true;
								} else if (apply.doesThresholdMatch(jthreads, t.getProperty("clearcondition"),
										Long.parseLong(t.getProperty("clearvalue")))) {
									jobThrdClrVal = jthreads;
								}
							}
							
							if (configuredAttributes.containsKey(resid + "_2837")) {
								Properties str = (Properties) configuredAttributes
										.get(resid + "_2837");
								// All three conditions are evaluated for every job. The precedence
								// critical, then warning, then clear is applied only in the
								// if-chain that follows.
								criticalMatch = apply.checkForMatch(status, str.getProperty("criticalcondition"), 
										str.getProperty("criticalvalue"));
								warningMatch = apply.checkForMatch(status, str.getProperty("warningcondition"), 
										str.getProperty("warningvalue"));
								clearMatch = apply.checkForMatch(status, str.getProperty("clearcondition"), 
										str.getProperty("clearvalue"));
								
								// checkForMatch may return null. A null result is treated as no
								// match. Only an "isMatched" value that parses as true selects a
								// severity.
								if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
									isCriticalSts = true;
									// Holds the last matching status seen. That single string is
									// what is passed to the 2837 pattern matcher after the loop.
									criticalSts = status;
									criticalcnt += 1;
									AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : for resource : "
											+ resourcenameWithId
											+ ", The Job Summary Counter : CRITICAL STATUS="
											+ status
											+ " CRITICAL COUNTER="
											+ criticalcnt);

									jobsummaryCritical
											.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
											.append(encodeForHtml(name))
											.append("</td><td>")
											.append(encodeForHtml(user_name))
											.append("</td><td>")
											.append(encodeForHtml(number))
											.append("</td><td>")
											.append(encodeForHtml(jobtype))
											.append("</td><td>")
											.append(encodeForHtml(status))
											.append("</td><td>")
											.append(jpriority)
											.append("</td><td>")
											.append(jthreads)
											.append("</td></tr>");
								} else if (warningMatch != null && 
										Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
									isWarningSts = true;
									warningSts = status;
									warningcnt += 1;
									AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : for resource : "
											+ resourcenameWithId
											+ ", The Job Summary Counter : WARNING STATUS="
											+ status
											+ " WARNING COUNTER="
											+ warningcnt);
									jobsummaryWarning
											.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
											.append(encodeForHtml(name))
											.append("</td><td>")
											.append(encodeForHtml(user_name))
											.append("</td><td>")
											.append(encodeForHtml(number))
											.append("</td><td>")
											.append(encodeForHtml(jobtype))
											.append("</td><td>")
											.append(encodeForHtml(status))
											.append("</td><td>")
											.append(jpriority)
											.append("</td><td>")
											.append(jthreads)
											.append("</td></tr>");
								} else if (clearMatch != null && 
										Boolean.parseBoolean(clearMatch.get("isMatched").toString())) {
									clearSts = status;
									clearcnt += 1;
									AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : for resource : "
											+ resourcenameWithId
											+ ", The Job Summary Counter : CLEAR STATUS="
											+ status
											+ " CLEAR COUNTER="
											+ clearcnt);
								}
							}
							// The status-pattern table gets one row per critical or warning job.
							// It is shown only when 2837 is configured and at least one such job
							// exists.
							if (isCriticalSts) {
								isCritical = true;
								sbjobprioritythreadCritical
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("USER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TYPE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("PRIORITY"))
										.append("</td><td>")
										.append(p1.get("THREADS"))
										.append("</td></tr>");
							} else if (isWarningSts) {
								isWarning = true;
								sbjobprioritythreadWarning
										.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("USER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TYPE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("PRIORITY"))
										.append("</td><td>")
										.append(p1.get("THREADS"))
										.append("</td></tr>");
							}
							// Priority and thread results are tracked per job. They fill their own
							// tables independently of the status result.
							if (isCriticalP) {
								jobPriorityCritical
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("USER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TYPE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("PRIORITY"))
										.append("</td><td>")
										.append(p1.get("THREADS"))
										.append("</td></tr>");
							} else if (isWarningP) {
								jobPriorityWarning
										.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("USER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TYPE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("PRIORITY"))
										.append("</td><td>")
										.append(p1.get("THREADS"))
										.append("</td></tr>");
							}
							if (isCriticalTh) {
								jobThreadsCritical
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("USER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TYPE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("PRIORITY"))
										.append("</td><td>")
										.append(p1.get("THREADS"))
										.append("</td></tr>");
							} else if (isWarningTh) {
								jobThreadsWarning
										.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("USER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TYPE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("PRIORITY"))
										.append("</td><td>")
										.append(p1.get("THREADS"))
										.append("</td></tr>");
							}
						} else {
							// Counting jobs by status for the job summary
							if (!configuredAttributes.containsKey(resid + "_2837") && clearlst.contains(status)) {
								clearcnt += 1;
								if(configuredAttributes.containsKey(resid + "_2781")){
								}								
							} else if(!configuredAttributes.containsKey(resid + "_2837") && warnglst.contains(status)) {
								warningcnt += 1;								
								//appending to Warning List
								jobsummaryWarning
										.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
										.append(encodeForHtml(name))
										.append("</td><td>")
										.append(encodeForHtml(user_name))
										.append("</td><td>")
										.append(encodeForHtml(number))
										.append("</td><td>")
										.append(encodeForHtml(jobtype))
										.append("</td><td>")
										.append(encodeForHtml(status))
										.append("</td><td>")
										.append(jpriority)
										.append("</td><td>")
										.append(jthreads)
										.append("</td></tr>");								
							} else if(!configuredAttributes.containsKey(resid + "_2837") && critllst.contains(status)) {
								criticalcnt += 1;								
								//appending to Critical List
								jobsummaryCritical
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(name))
										.append("</td><td>")
										.append(encodeForHtml(user_name))
										.append("</td><td>")
										.append(encodeForHtml(number))
										.append("</td><td>")
										.append(encodeForHtml(jobtype))
										.append("</td><td>")
										.append(encodeForHtml(status))
										.append("</td><td>")
										.append(jpriority)
										.append("</td><td>")
										.append(jthreads)
										.append("</td></tr>");								
							} else {
								AMLog.serverOut("AS400 DataCollector : The Job Status:"+ status+ " is not available in the AS400Server.properties List for host : "
										+ data.get("hostname"));
							}
						}
					}

					// These counts go back to the caller through data, whether or not 2781 to 2783
					// are configured.
					data.put("clearcnt", clearcnt);
					data.put("warningcnt", warningcnt);
					data.put("criticalcnt", criticalcnt);

					// Chooses which single priority value is sent for 2786. It is the last
					// critical value if any job was critical, otherwise the last warning value,
					// otherwise the last clear value. If nothing matched it stays 0.
					if (isCriticalPri) {
						jobPriVal = jobPriCriVal;
						jobsPriority.append(jobInfoHeader).append(
								jobPriorityCritical);
					} else if (isWarningPri) {
						jobPriVal = jobPriWarVal;
						jobsPriority.append(jobInfoHeader).append(
								jobPriorityWarning);
					} else {
						jobPriVal = jobPriClrVal;
					}

					if (isCriticalThrd) {
						jobThrdVal = jobThrdCriVal;
						jobsThreads.append(jobInfoHeader).append(
								jobThreadsCritical);
					} else if (isWarningThrd) {
						jobThrdVal = jobThrdWarVal;
						jobsThreads.append(jobInfoHeader)
								.append(jobThreadsWarning);
					} else {
						jobThrdVal = jobThrdClrVal;
					}

					// The debug link is built only when at least one job reached warning or
					// critical. Otherwise the message passed to applyThreshold stays empty.
					if (configuredAttributes.containsKey(resid + "_2786")
							&& (isCriticalPri || isWarningPri)) {
						jobsPriorityMsg = genAS400DebugURL(jobsPriority,
								hostname, "MatchedJobsPriority", title, resid);
					}
					if (configuredAttributes.containsKey(resid + "_2787")
							&& (isCriticalThrd || isWarningThrd)) {
						jobsThreadsMsg = genAS400DebugURL(jobsThreads, hostname,
								"MatchedJobsThread", title, resid);
					}
					// The status table shows critical jobs only when there are any. Warning jobs
					// appear only when no job was critical.
					if (isCritical ) {
						sbjobprioritythread.append(jobInfoHeader).append(
								sbjobprioritythreadCritical);
					} else if (isWarning ) {
						sbjobprioritythread.append(jobInfoHeader).append(
								sbjobprioritythreadWarning);
					}

					if ((configuredAttributes.containsKey(resid + "_2837")) 
						&& (isCritical || isWarning)) {
						jobprioritythread = genAS400DebugURL(
								sbjobprioritythread, hostname,
								"MatchedJobsStatus", title, resid);	
					}
					// 2783 and 2782 share the "JobSummary" key but use separate tables, critical
					// rows and warning rows respectively.
					if (configuredAttributes.containsKey(resid + "_2783")
							&& criticalcnt > 0) {
						jobSummaryMsgCritical = genAS400DebugURL(
								jobsummaryCritical, hostname, "JobSummary",
								title, resid);
					}
					if (configuredAttributes.containsKey(resid + "_2782")
							&& warningcnt > 0) {
						jobSummaryMsgWarning = genAS400DebugURL(
								jobsummaryWarning, hostname, "JobSummary",
								title, resid);
					}
					// Clear, warning and critical counts are applied as plain numbers, so each
					// attribute's own thresholds decide its severity.
					if (configuredAttributes.containsKey(resid + "_2781")) {
						apply.applyThreshold(resid.intValue(), 2781, clearcnt,
								collectionTime1);
					}
					if (configuredAttributes.containsKey(resid + "_2782")) {
						apply.applyThreshold(resid.intValue(), 2782, warningcnt,
								collectionTime1, jobSummaryMsgWarning);
					}
					if (configuredAttributes.containsKey(resid + "_2783")) {
						apply.applyThreshold(resid.intValue(), 2783,
								criticalcnt, collectionTime1, jobSummaryMsgCritical);
					}
					if (configuredAttributes.containsKey(resid + "_2786")) {
						apply.applyThreshold(resid.intValue(), 2786, jobPriVal,
								collectionTime1, jobsPriorityMsg);
					}
					if (configuredAttributes.containsKey(resid + "_2787")) {
						apply.applyThreshold(resid.intValue(), 2787, jobThrdVal,
								collectionTime1, jobsThreadsMsg);
					}
					// The pattern matcher receives one status for the whole poll. That is the last
					// critical status, else the last warning, else the last clear. If no job
					// matched anything, 2837 is not applied at all.
					if (!criticalSts.equals("")) {
						apply.applyPatternMatcher(resid.intValue(), 2837, criticalSts, 
								collectionTime1, jobprioritythread);
					} else if (!warningSts.equals("")) {
						apply.applyPatternMatcher(resid.intValue(), 2837, warningSts, 
								collectionTime1, jobprioritythread);
					} else if (!clearSts.equals("")) {
						apply.applyPatternMatcher(resid.intValue(), 2837, clearSts, 
								collectionTime1, "");
					}
				}

				if (data.containsKey("monjobdetails")) {
					List monjd = (ArrayList) data.get("monjobdetails");					
					// Each row is one monitored job definition. It aggregates its running
					// instances: NUMBER and UPTIME or STATUS are comma-separated and aligned by
					// position.
					for (int j = 0; j < monjd.size(); j++) {
						Map p1 = (HashMap) monjd.get(j);
						String job_name = null;
						String name = "";
						String status = "";
						String number = "";
						String user_name = "";
						String act_jobs = "";
						String jobtype = "";
						String subsystem = "";
						String uptimes = "";

						int actJobs = 0;
						int inJobq = 0;
						int inOutq = 0;
						int threads = 0;
						int cpuUsed = 0;
						int tempStorage = 0;

						name = p1.get("NAME").toString();
						number = p1.get("NUMBER").toString();
						user_name = p1.get("USERNAME").toString();
						status = p1.get("STATUS").toString();
						status = status.trim();
						jobtype = p1.get("TYPE").toString();
						subsystem = p1.get("SUBSYSTEM").toString();
						uptimes = p1.get("UPTIME").toString();

						// The display name leaves out the job type, but the lookup key includes
						// it. Two entries that differ only by type are separate child resources
						// that share a display name.
						String disp_name = hostname + ":JOB-" + name + "-" + user_name + "-" + subsystem;
						job_name = hostname + ":JOB-" + name + "-" + user_name + "-" + subsystem + "-" + jobtype;
						jobrid = DataCollectionDBUtil.CheckandinsertAMMO(job_name, "AS400_MonJob", disp_name, resid.intValue(), false);
						if (jobrid != -1) {

							act_jobs = p1.get("ACTIVE_JOBS").toString();
							actJobs = Integer.parseInt(act_jobs);
							inJobq = Integer.parseInt(p1.get("JOBQ_JOBS").toString());
							inOutq = Integer.parseInt(p1.get("OUTQ_JOBS").toString());
							threads = Integer.parseInt(p1.get("THREADS").toString());
							cpuUsed = Integer.parseInt(p1.get("CPU_USED").toString());
							tempStorage = Integer.parseInt(p1.get("TEMP_STORAGE").toString());

							try {
								if (configuredAttributes.containsKey(jobrid + "_2843") || 
										configuredAttributes.containsKey(jobrid + "_2844") || 
										configuredAttributes.containsKey(jobrid + "_2845") ||
										configuredAttributes.containsKey(jobrid + "_2846") ||
										configuredAttributes.containsKey(jobrid + "_2847") ||
										configuredAttributes.containsKey(jobrid + "_2848")) {									
									// Only active jobs (2843) carries the instance numbers as its
									// message. The other five values are applied with an empty
									// message.
									apply.applyThreshold(jobrid, 2843, actJobs, collectionTime1, "Severity matched for the following job instances : " + number);
									apply.applyThreshold(jobrid, 2844, inJobq, collectionTime1, "");
									apply.applyThreshold(jobrid, 2845, inOutq, collectionTime1, "");
									apply.applyThreshold(jobrid, 2846, cpuUsed, collectionTime1, "");
									apply.applyThreshold(jobrid, 2847, threads, collectionTime1, "");
									apply.applyThreshold(jobrid, 2848, tempStorage, collectionTime1, "");
								}
							} catch (Exception e) {
								AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "+ resourcenameWithId
										+ ", Problem in applying threshold for monitored job "+ jobrid + " due to error : "+ e.getMessage());
								e.printStackTrace();
							}
							try {
								// Uptime rules run only when instances are active. With
								// ACTIVE_JOBS 0 the uptime attribute keeps its previous state.
								if (configuredAttributes.containsKey(jobrid + "_2869") && actJobs > 0) {
									Properties t = (Properties) configuredAttributes.get(jobrid + "_2869");
									// Instance numbers and uptimes are split on commas and matched
									// by index. If uptimes has more entries than numbers,
									// jobNumbers[i] throws. The exception is caught below, and the
									// uptime and status rules are skipped for this job.
									String jobNumbers[] = number.split(",");
									String jobUptimes[] = uptimes.split(",");
									List criticalJobs = new ArrayList();
									List warningJobs = new ArrayList();
									List clearJobs = new ArrayList();
									boolean isCriticalJob = false;
									boolean isWarningJob = false;
									String matchedThresholdDetails = "";
									String rcaMsgToAppend = "";
									String criticalUptime = "0";
									String warningUptime = "0";
									String clearUptime = "0";									
									
									// Worked example. Suppose numbers are "12,7" and uptimes are
									// "30,90", with critical set at "> 60" and warning at "> 20".
									// Job 7 becomes critical with uptime 90, and job 12 becomes
									// warning with uptime 30.
									for (int i=0; i<jobUptimes.length; i++) {										
										if (apply.doesThresholdMatch(Long.parseLong(jobUptimes[i]),t.getProperty("criticalcondition"),
												Long.parseLong(t.getProperty("criticalvalue")))) {
											isCriticalJob = true;
											criticalUptime = jobUptimes[i];
											criticalJobs.add(Long.parseLong(jobNumbers[i]));
										} else if (apply.doesThresholdMatch(Long.parseLong(jobUptimes[i]),t.getProperty("warningcondition"),
												Long.parseLong(t.getProperty("warningvalue")))) {
											isWarningJob = true;
											warningUptime = jobUptimes[i];
											warningJobs.add(Long.parseLong(jobNumbers[i]));
										} else if (apply.doesThresholdMatch(Long.parseLong(jobUptimes[i]),t.getProperty("clearcondition"),
												Long.parseLong(t.getProperty("clearvalue")))) {
											clearUptime = jobUptimes[i];
											clearJobs.add(Long.parseLong(jobNumbers[i]));
										}
									}
									
									matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text", new Object[] {FaultUtil.eventTextSplitterEnd,
											FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")),
											"" + t.getProperty("criticalvalue"),
											FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")),
											"" + t.getProperty("warningvalue"),
											FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")),
											"" + t.getProperty("clearvalue")});
									// Element 0 is the previous severity code ("1" critical, "4"
									// warning, "5" clear). Element 1 is the previous message. They
									// are compared so that the same alert is not raised again
									// every poll.
									String[] prevjobuptimeStatus = apply.getStatusForFileMonitor(jobrid, 2869);
									if (isCriticalJob) {
										// The instance numbers are sorted so the list text is
										// stable between polls. Otherwise the contains() check
										// below would see a change whenever collection order
										// changed.
										Collections.sort(criticalJobs);
										rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.critical.message", new Object[] { 
												FormatUtil.getString("am.webclient.as400.activetimeinmins"),
												disp_name,
												FaultUtil.eventTextSplitterString, 
												"" + criticalUptime,
												FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")),
												"" + t.getProperty("criticalvalue"), "",
												matchedThresholdDetails, "Severity matched for the following job instances : " + criticalJobs.toString() });
										// When critical and warning instances coexist, the warning
										// instance numbers are appended to the critical message.
										// The severity sent is still critical.
										if (isWarningJob) {
											Collections.sort(warningJobs);
											rcaMsgToAppend += " and " + warningJobs;
										}
										// Critical is re-applied only if the previous state was
										// not critical, or if the set of matched instances
										// changed. An unchanged critical state sends nothing.
										if (!prevjobuptimeStatus[0].equals("1") || !prevjobuptimeStatus[1].contains("Severity matched for the following job instances : " + criticalJobs.toString())) {
											apply.applyThreshold(jobrid, 2869, 1L, collectionTime1, rcaMsgToAppend);
										}
									} else if (isWarningJob) {
										Collections.sort(warningJobs);
										rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.warning.message", new Object[] {
												FormatUtil.getString("am.webclient.as400.activetimeinmins"),
												disp_name,
												FaultUtil.eventTextSplitterString,
												"" + warningUptime,
												FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")),
												"" + t.getProperty("warningvalue"), "",
												matchedThresholdDetails, "Severity matched for the following job instances : " + warningJobs.toString() });
										if (!prevjobuptimeStatus[0].equals("4") || !prevjobuptimeStatus[1].contains("Severity matched for the following job instances : " + warningJobs.toString())) {
											apply.applyThreshold(jobrid, 2869, 4L, collectionTime1, rcaMsgToAppend);
										}
									} else {
										Collections.sort(clearJobs);
										rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.clear.message", new Object[] {
												FormatUtil.getString("am.webclient.as400.activetimeinmins"),
												disp_name,
												FaultUtil.eventTextSplitterString, 
												"" + clearUptime,
												FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")),
												"" + t.getProperty("clearvalue"), "",
												matchedThresholdDetails, "Severity matched for the following job instances : " + clearJobs.toString() });
										apply.applyThreshold(jobrid, 2869, 5L, collectionTime1, rcaMsgToAppend);
									}
								}
								
								if (configuredAttributes.containsKey(jobrid + "_2842") && actJobs > 0) {
									Properties t = (Properties) configuredAttributes.get(jobrid + "_2842");
									String jobNumbers[] = number.split(",");
									String jobStatus[] = status.split(",");
									List criticalJobs = new ArrayList();
									List warningJobs = new ArrayList();
									List clearJobs = new ArrayList();
									boolean isCriticalJob = false;
									boolean isWarningJob = false;
									String matchedThresholdDetails = "";
									String rcaMsgToAppend = "";
									String criticalStatus = "";
									String warningStatus = "";
									String clearStatus = "";
									
									// Each instance's status is tested against critical and then
									// warning. Anything else is treated as clear, with no clear
									// condition consulted, unlike the uptime rule above.
									for (int i=0; i<jobStatus.length; i++) {
										HashMap criticalMatch = apply.checkForMatch(jobStatus[i], t.getProperty("criticalcondition"),
												t.getProperty("criticalvalue"));
										HashMap warningMatch = apply.checkForMatch(jobStatus[i], t.getProperty("warningcondition"),
												t.getProperty("warningvalue"));
										if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
											isCriticalJob = true;
											criticalStatus = jobStatus[i];
											criticalJobs.add(Long.parseLong(jobNumbers[i]));
										} else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
											isWarningJob = true;
											warningStatus = jobStatus[i];
											warningJobs.add(Long.parseLong(jobNumbers[i]));
										} else {
											clearStatus = jobStatus[i];
											clearJobs.add(Long.parseLong(jobNumbers[i]));
										}
									}
									
									matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text", new Object[] {FaultUtil.eventTextSplitterEnd,
											FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")),
											"" + t.getProperty("criticalvalue"),
											FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")),
											"" + t.getProperty("warningvalue"),
											FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")),
											"" + t.getProperty("clearvalue")});
									String[] prevjobStatus = apply.getStatusForFileMonitor(jobrid, 2842);
									if (isCriticalJob) {
										Collections.sort(criticalJobs);
										rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.critical.message", new Object[] { 
												FormatUtil.getString("am.webclient.as400.jobstatus"),
												disp_name,
												FaultUtil.eventTextSplitterString, 
												"" + criticalStatus,
												FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")),
												"" + t.getProperty("criticalvalue"), "",
												matchedThresholdDetails, "Severity matched for the following job instances : " + criticalJobs.toString() });
										if (isWarningJob) {
											Collections.sort(warningJobs);
											rcaMsgToAppend += " and " + warningJobs;
										}
										if (!prevjobStatus[0].equals("1") || !prevjobStatus[1].contains("Severity matched for the following job instances : " + criticalJobs.toString())) {
											apply.applyThreshold(jobrid, 2842, 1L, collectionTime1, rcaMsgToAppend);
										}
									} else if (isWarningJob) {
										Collections.sort(warningJobs);
										rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.warning.message", new Object[] {
												FormatUtil.getString("am.webclient.as400.jobstatus"),
												disp_name,
												FaultUtil.eventTextSplitterString,
												"" + warningStatus,
												FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")),
												"" + t.getProperty("warningvalue"), "",
												matchedThresholdDetails, "Severity matched for the following job instances : " + warningJobs.toString() });
										if (!prevjobStatus[0].equals("4") || !prevjobStatus[1].contains("Severity matched for the following job instances : " + warningJobs.toString())) {
											apply.applyThreshold(jobrid, 2842, 4L, collectionTime1, rcaMsgToAppend);
										}
									} else {
										Collections.sort(clearJobs);
										rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.clear.message", new Object[] {
												FormatUtil.getString("am.webclient.as400.jobstatus"),
												disp_name,
												FaultUtil.eventTextSplitterString, 
												"" + clearStatus,
												FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")),
												"" + t.getProperty("clearvalue"), "",
												matchedThresholdDetails, "Severity matched for the following job instances : " + clearJobs.toString() });
										apply.applyThreshold(jobrid, 2842, 5L, collectionTime1, rcaMsgToAppend);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// RCA runs for every monitored job that has a child id, even if the
							// threshold steps above threw.
							AMRCAnalyser rca = new AMRCAnalyser();
							rca.applyRCA(jobrid, 2840, collectionTime1);
						}
					}
				}
			} else {
				// Zero counts are stored so that the caller always finds these keys, even when no
				// job data was collected.
				data.put("clearcnt", 0);
				data.put("warningcnt", 0);
				data.put("criticalcnt", 0);
				AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : for resource : " + resourcenameWithId
						+ ", No data for Job details to apply threshold");
			}
		} catch (Exception j) {
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : " + resourcenameWithId
					+ ", Problem in Applying Threshold to Job Details due to error : " + j.getMessage());
			j.printStackTrace();
		}

		try {
			if (data.containsKey("messagequeue")) {
				String query = "";
				String mesgInfo = "";
				ResultSet rs = null;
				Calendar lastMsg = Calendar.getInstance();
				Calendar curMsg = Calendar.getInstance();
				// The format has a two-digit year. Dates are parsed with SimpleDateFormat's
				// two-digit-year window, and the same pattern must match both the stored DATE
				// column and the collected DATE strings.
				SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yy' 'HH:mm:ss");
				// Default cutoff, used when no stored message row is found or the lookup fails.
				// Every collected message dated after it is evaluated.
				lastMsg.setTime(ft.parse("01/01/00 00:00:00"));
				StringBuffer matchedMsgs = new StringBuffer();
				long msgSevCriVal = 0;
				long msgSevWarVal = 0;
				long msgSevClrVal = 0;
				long msgSevVal = 0;

				String title = FormatUtil.getString(
						"am.webclient.as400.debuginfo.title", new String[] {
								FormatUtil.formatDT(String
										.valueOf(collectionTime1)),
								FormatUtil
										.getString("am.webclient.as400innertabs.Messages"),
								(String) data.get("hostname") });

				matchedMsgs
						.append("<tr class='heading-txt'><td>"
								+ FormatUtil
										.getString("am.webclient.as400.msgqueue")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.messageid")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.severity")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.type")
								+ "</td><td>"
								+ FormatUtil
										.getString("am.webclient.as400.message")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.date")
								+ "</td></tr>");
				try {
					// One row is taken, in ID order, from the messages already stored for this
					// resource. Its DATE becomes the cutoff that decides which collected messages
					// count as new.
					query = "select DATE from AM_AS400_MESSAGES where RESOURCEID = "+ resid + " ORDER BY ID";
					query = DBQueryUtil.getTopNValues(query, 1);
					rs = AMConnectionPool.executeQueryStmt(query);

					if (rs.next()) {
						lastMsg.setTime(ft.parse(rs.getString("DATE")));
					}
				} catch (Exception e) {
					AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "+ resourcenameWithId 
							+ ", Problem in getting the time of last message collected "+ e.getMessage());
					e.printStackTrace();
				} finally {
					// Runs on both success and failure. rs is null if the query call itself threw.
					AMConnectionPool.closeStatement(rs);
				}

				List mq = (ArrayList) data.get("messagequeue");
				String criticalMsgId = "";
				String criticalMsg = "";
				String warningMsgId = "";
				String warningMsg = "";
				String clearMsgId = "";
				String clearMsg = "";
				boolean isCritical = false;
				boolean isWarning = false;
				boolean isCriticalM = false;
				boolean isWarningM = false;
				boolean isClearM = false;
				boolean isClear = false;
				boolean isMsgArrived = false;
				for (int j = 0; j < mq.size(); j++) {
					Map p1 = (HashMap) mq.get(j);
					long msgseverity = 0;
					int sevstatus = 0;
					int msgidstatus = 0;
					int msgstatus = 0;

					// For parsing the Message date and comparing new Messages
					String mesg = p1.get("MESSAGE").toString();
					String mesg_id = p1.get("MSG_ID").toString();
					curMsg.setTime(ft.parse(p1.get("DATE").toString()));
					// Only messages strictly later than the cutoff are evaluated. A message with
					// exactly the cutoff time counts as already seen.
					if (curMsg.after(lastMsg)) {
						AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : Applying threshold for message "+ mesg + " with Current message time : "+ curMsg.getTime().toString()+ " & the Latest Message time in previous poll is : "+ lastMsg.getTime().toString());
						isMsgArrived = true;
						// SEVERITY must be an Integer. Any other type ends the message section,
						// including the inserts queued for later rows.
						msgseverity = ((Integer) p1.get("SEVERITY")).longValue();
						
						if (configuredAttributes.containsKey(resid + "_2751") || 
								configuredAttributes.containsKey(resid + "_2819") || 
								configuredAttributes.containsKey(resid + "_2836")) {
							// These lookups return null for unconfigured attributes. Each
							// Properties object is dereferenced only inside the containsKey check
							// for its own attribute.
							Properties p = (Properties) configuredAttributes.get(resid + "_2751");
							Properties str = (Properties) configuredAttributes.get(resid + "_2819");
							Properties strId = (Properties) configuredAttributes.get(resid + "_2836");
							
							boolean isCriticalMsg = false;
							boolean isCriticalId = false;
							boolean isWarningMsg = false;
							boolean isWarningId = false;
							boolean isCriticalSev = false;
							boolean isWarningSev = false;
							boolean isClearMsg = false;
							boolean isClearId = false;
							boolean isClearSev = false;
							
							if (configuredAttributes.containsKey(resid + "_2819")) {							
								HashMap criticalMatch = apply.checkForMatch (mesg, str.getProperty("criticalcondition"),
										str.getProperty("criticalvalue"));
								HashMap warningMatch = apply.checkForMatch (mesg, str.getProperty("warningcondition"),
										str.getProperty("warningvalue"));
								HashMap clearMatch = apply.checkForMatch (mesg, str.getProperty("clearcondition"),
										str.getProperty("clearvalue"));
								
								if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
									isCriticalMsg = true;
									criticalMsg = mesg;
									// The status codes 1, 4 and 5 (critical, warning, clear) are
									// stored with each message row. They stay 0 for rules that did
									// not run or did not match, and for messages that were not
									// new.
									msgstatus = 1;
								}  else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
									isWarningMsg = true;
									warningMsg = mesg;
									msgstatus = 4;
								} else if (clearMatch != null && Boolean.parseBoolean(clearMatch.get("isMatched").toString())) {
									isClearMsg = true;
									clearMsg = mesg;
									msgstatus = 5;
								}
							}
							
							if (configuredAttributes.containsKey(resid + "_2836")) {
								HashMap criticalMatchId = apply.checkForMatch (mesg_id, strId.getProperty("criticalcondition"),
										strId.getProperty("criticalvalue"));
								HashMap warningMatchId = apply.checkForMatch (mesg_id, strId.getProperty("warningcondition"),
										 strId.getProperty("warningvalue"));
								HashMap clearMatchId = apply.checkForMatch (mesg_id, strId.getProperty("clearcondition"),
										strId.getProperty("clearvalue"));
							
								if (criticalMatchId !=null && Boolean.parseBoolean(criticalMatchId.get("isMatched").toString())) {
									isCriticalId = true;
									criticalMsgId = mesg_id;
									msgidstatus = 1;
								} else if (warningMatchId != null && Boolean.parseBoolean(warningMatchId.get("isMatched").toString())) {
									isWarningId = true;
									warningMsgId = mesg_id;
									msgidstatus = 4;
								} else if (clearMatchId != null && Boolean.parseBoolean(clearMatchId.get("isMatched").toString())) {
									isClearId = true;
									clearMsgId = mesg_id;
									msgidstatus = 5;
								}
							}	
							
							if (configuredAttributes.containsKey(resid + "_2751")) {
								if (apply.doesThresholdMatch(msgseverity, p.getProperty("criticalcondition"), Long
										.parseLong(p.getProperty("criticalvalue")))) {              
									msgSevCriVal = msgseverity;
									isCritical = true;
									isCriticalSev = true;
									sevstatus = 1;
								} else if (apply.doesThresholdMatch(msgseverity, p.getProperty("warningcondition"), Long
										.parseLong(p.getProperty("warningvalue")))) {
									msgSevWarVal = msgseverity;
									isWarning = true;
									isWarningSev = true;
									sevstatus = 4;
								} else if (apply.doesThresholdMatch(msgseverity, p.getProperty("clearcondition"), 
										Long.parseLong(p.getProperty("clearvalue")))) {
									isClear = true;
									isClearSev = true;
									msgSevClrVal = msgseverity;
									sevstatus = 5;
								} 
							}
							
							// A message counts as critical if its severity, text or id matched
							// critical. Warning is used only when none of them was critical. One
							// row goes into the debug table.
							if (isCriticalSev || isCriticalMsg || isCriticalId) {
								isCriticalM = true;
							matchedMsgs.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
								.append(encodeForHtml(p1.get("MSG_QUEUE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("MSG_ID")))
								.append("</td><td>")
								.append(msgseverity)
								.append("</td><td>")
								.append(encodeForHtml(p1.get("TYPE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("MESSAGE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("DATE")))
								.append("</td></tr>");
							} else if (isWarningSev || isWarningMsg || isWarningId) {
								isWarningM = true;
								
							matchedMsgs.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
								.append(encodeForHtml(p1.get("MSG_QUEUE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("MSG_ID")))
								.append("</td><td>")
								.append(msgseverity)
								.append("</td><td>")
								.append(encodeForHtml(p1.get("TYPE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("MESSAGE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("DATE")))
								.append("</td></tr>");
							}
						}
					}

					// Adding AS400 Messages to AM_AS400_MESSAGES
					queries.add("insert into AM_AS400_MESSAGES values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
					// The values must follow the table's column order. There are 20 placeholders
					// and 20 values, ending with the collection time and the id, severity and text
					// status codes. Every collected message is queued for insert, new or not.
					params.add(Arrays.asList(data.get("resourceid"),p1.get("ID"), p1.get("MSG_ID"),p1.get("SEVERITY"), p1.get("TYPE"), p1.get("MESSAGE"),
									p1.get("DATE"), p1.get("DEFREPLY"),p1.get("ALERTOPTION"), p1.get("CURRENTUSER"),
									p1.get("FROMJOBNUM"), p1.get("FROMPGM"),p1.get("MSG_QUEUE"), p1.get("REPLYSTATUS"),
									p1.get("FILENAME"), p1.get("MSGHELP"),collectionTime1, msgidstatus, sevstatus, msgstatus));
				}
				
				// The severity sent for 2751 is the last critical severity seen, else the last
				// warning, else the last clear. If no rule matched it stays 0.
				if (isCritical) {
					msgSevVal = msgSevCriVal;
				} else if (isWarning) {
					msgSevVal = msgSevWarVal;
				} else if (isClear) {
					msgSevVal = msgSevClrVal;
				}
				
				if ((configuredAttributes.containsKey(resid + "_2751") || 
						configuredAttributes.containsKey(resid + "_2819") || 
						configuredAttributes.containsKey(resid + "_2836")) && (isCriticalM == true || isWarningM == true))	{
					mesgInfo = genAS400DebugURL(matchedMsgs, hostname,
							"MatchedMessages", title, resid);
				}
				if (configuredAttributes.containsKey(resid + "_2751")) {
					apply.applyThreshold(resid.intValue(), 2751, msgSevVal,
							collectionTime1, mesgInfo);
					
				}
				// Only the first non-empty text among critical, warning and clear is sent, so one
				// pattern result is applied for 2819 per poll.
				String[] prevMsgStatus = apply.getStatusForFileMonitor(resid.intValue(), 2819);
				if (!criticalMsg.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2819, criticalMsg, collectionTime1, mesgInfo);
				} else if (!warningMsg.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2819, warningMsg, collectionTime1, mesgInfo);
				} else if (!clearMsg.equals("") || (prevMsgStatus[0].equals("1") && !criticalMsg.equals("")) || (prevMsgStatus[0].equals("4") && !warningMsg.equals(""))) {
					apply.applyPatternMatcher(resid.intValue(), 2819, clearMsg, collectionTime1, mesgInfo);
				}
				String[] prevMsgIdStatus = apply.getStatusForFileMonitor(resid.intValue(), 2836);
				if (!criticalMsgId.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2836, criticalMsgId, collectionTime1, mesgInfo);
				} else if (!warningMsgId.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2836, warningMsgId, collectionTime1, mesgInfo);
				} else if (!clearMsgId.equals("") || (prevMsgIdStatus[0].equals("1") && !criticalMsgId.equals("")) || (prevMsgIdStatus[0].equals("4") && !warningMsgId.equals(""))) {
					apply.applyPatternMatcher(resid.intValue(), 2836, clearMsgId, collectionTime1, mesgInfo);
				}
				// With no new messages, both pattern attributes receive an empty value and a note,
				// instead of keeping the last matched text.
				if (isMsgArrived == false) {
					apply.applyPatternMatcher(resid.intValue(), 2819, "", collectionTime1, "No New Message(s) Retrieved");
					apply.applyPatternMatcher(resid.intValue(), 2836, "", collectionTime1, "No New Message(s) Retrieved");
				}
			} else {
				AMLog.serverOut("AS400 DataCollector : No data for Message Queue details to apply threshold: "
						+ data.get("hostname") + " with resourceid " + data.get("resourceid"));
			}
		} catch (Exception m) {
			AMLog.serverErr("AS400 DataCollector : "
					+ "Problem in Applying Threshold to Message Queue Details for AS400 server : "
					+ data.get("hostname") + " with resourceid "
					+ data.get("resourceid") + " due to error : "
					+ m.getMessage());
			m.printStackTrace();
		}

		try {
			boolean isSpoolEnabled = true;
			String spooltotpage = "";
			StringBuffer sbspooltotpage = new StringBuffer();
			long spltpVal = 0;
			long spltpCriVal = 0;
			long spltpWarVal = 0;
			long spltpClrVal = 0;
			boolean isCritical = false;
			boolean isWarning = false;

			// Spool thresholds need both the spool component enabled and a "spooledfile" list.
			isSpoolEnabled = dcc.getStatusforComponent(String.valueOf(data
					.get("resourceid")), "SPOOLMONITORING");

			if (data.containsKey("spooledfile") && isSpoolEnabled == true) {

				ArrayList splclearlst = (ArrayList) as400Props
						.get("splclearlst");
				ArrayList splwarnglst = (ArrayList) as400Props
						.get("splwarnglst");
				ArrayList splcritllst = (ArrayList) as400Props
						.get("splcritllst");
				String title = FormatUtil
						.getString("am.webclient.as400.debuginfo.title",
								new String[] {
										FormatUtil.formatDT(String
												.valueOf(collectionTime1)),
										FormatUtil
												.getString("am.webclient.as400innertabs.Spool"),
										(String) data.get("hostname") });
				StringBuffer spoolsummary = new StringBuffer();
				spoolsummary
						.append("<tr class='heading-txt'><td>"
								+ FormatUtil
										.getString("am.webclient.as400.spoolname")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.number")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.jobname")
								+ "</td><td>"
								+ FormatUtil
										.getString("am.webclient.as400.jobnumber")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.jobowner")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.status")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.totalpages")
								+ "</td></tr>");
				sbspooltotpage
						.append("<tr class='heading-txt'><td>"
								+ FormatUtil
										.getString("am.webclient.as400.spoolname")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.number")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.jobname")
								+ "</td><td>"
								+ FormatUtil
										.getString("am.webclient.as400.jobnumber")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.jobowner")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.status")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.totalpages")
								+ "</td></tr>");
				String splSummaryMsg = "";
				long sclearcnt = 0;
				long swarningcnt = 0;
				long scriticalcnt = 0;
				long spltotp = 0;
				List spl = (ArrayList) data.get("spooledfile");
				for (int j = 0; j < spl.size(); j++) {
					Map p1 = (HashMap) spl.get(j);
					if (configuredAttributes.containsKey(resid + "_2708")) {
						// TOTAL_PAGES is read as Integer only when 2708 is configured. The summary
						// below reads it again through toString().
						spltotp = ((Integer) p1.get("TOTAL_PAGES")).longValue();

						if (configuredAttributes.containsKey(resid + "_2708")) {
							Properties p = (Properties) configuredAttributes
									.get(resid + "_2708");
							if (apply.doesThresholdMatch(spltotp, p.getProperty("criticalcondition"), Long
									.parseLong(p.getProperty("criticalvalue")))) {                                
								isCritical = true;
								spltpCriVal = spltotp;
								sbspooltotpage
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("JOB_NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("JOB_NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("JOB_OWNER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("TOTAL_PAGES"))
										.append("</td></tr>");
							} else if (apply.doesThresholdMatch(spltotp, p.getProperty("warningcondition"), 
									Long.parseLong(p.getProperty("warningvalue")))) {
								isWarning = true;
								spltpWarVal = spltotp;

								sbspooltotpage
										.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
										.append(encodeForHtml(p1.get("NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("JOB_NAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("JOB_NUMBER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("JOB_OWNER")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td><td>")
										.append(p1.get("TOTAL_PAGES"))
										.append("</td></tr>");
							} else if (apply.doesThresholdMatch(spltotp, p.getProperty("clearcondition"), 
									Long.parseLong(p.getProperty("clearvalue")))) {
								spltpClrVal = spltotp;
							}
						}
					}

					String name = "";
					String number = "";
					String status = "";
					String jobName = "";
					String jobNumber = "";
					String jobUser = "";
					String totPages = "";
					status = p1.get("STATUS").toString();
					name = p1.get("NAME").toString();
					number = p1.get("NUMBER").toString();
					jobName = p1.get("JOB_NAME").toString();
					jobNumber = p1.get("JOB_NUMBER").toString();
					jobUser = p1.get("JOB_OWNER").toString();
					totPages = p1.get("TOTAL_PAGES").toString();

					// Status counting for 2797 to 2799 uses the property lists regardless of 2708.
					// A status found in none of them is logged and not counted.
					if (splclearlst.contains(status)) {
						sclearcnt += 1;
					} else if (splwarnglst.contains(status)) {
						swarningcnt += 1;
						spoolsummary
								.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
								.append(encodeForHtml(name)).append("</td><td>")
								.append(encodeForHtml(number)).append("</td><td>")
								.append(encodeForHtml(jobName)).append("</td><td>")
								.append(encodeForHtml(jobNumber)).append("</td><td>")
								.append(encodeForHtml(jobUser)).append("</td><td>")
								.append(encodeForHtml(status)).append("</td><td>")
								.append(totPages).append("</td></tr>");
					} else if (splcritllst.contains(status)) {
						scriticalcnt += 1;
						spoolsummary
								.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
								.append(encodeForHtml(name)).append("</td><td>")
								.append(encodeForHtml(number)).append("</td><td>")
								.append(encodeForHtml(jobName)).append("</td><td>")
								.append(encodeForHtml(jobNumber)).append("</td><td>")
								.append(encodeForHtml(jobUser)).append("</td><td>")
								.append(encodeForHtml(status)).append("</td><td>")
								.append(totPages).append("</td></tr>");
					} else {
						AMLog.serverOut("AS400 DataCollector : The Spool Status "+ status+ " is not available in the AS400Server.properties List");
					}
				}
				// The counts are returned through data. The else branch stores zeros so these keys
				// always exist.
				data.put("sclearcnt", sclearcnt);
				data.put("swarningcnt", swarningcnt);
				data.put("scriticalcnt", scriticalcnt);

				// The value sent for 2708 is the last critical page count, else the last warning
				// count, else the last clear count, else 0.
				if (isCritical) {
					spltpVal = spltpCriVal;
				} else if (isWarning) {
					spltpVal = spltpWarVal;
				} else {
					spltpVal = spltpClrVal;
				}

				if (configuredAttributes.containsKey(resid + "_2708")
						&& (isCritical || isWarning)) {
					spooltotpage = genAS400DebugURL(sbspooltotpage, hostname,
							"MatchedSpooledFiles", title, resid);
				}
				// One summary table serves clear, warning and critical counts. The link is built
				// only when at least one file is warning or critical.
				if ((configuredAttributes.containsKey(resid + "_2797")
						|| configuredAttributes.containsKey(resid + "_2798") 
						|| configuredAttributes.containsKey(resid + "_2799")) 
						&& (scriticalcnt > 0 || swarningcnt > 0)) {
					splSummaryMsg = genAS400DebugURL(spoolsummary, hostname,
							"SpooledFilesSummary", title, resid);

				}
				if (configuredAttributes.containsKey(resid + "_2797")) {
					apply.applyThreshold(resid.intValue(), 2797, sclearcnt,
							collectionTime1, splSummaryMsg);
				}
				if (configuredAttributes.containsKey(resid + "_2798")) {
					apply.applyThreshold(resid.intValue(), 2798, swarningcnt,
							collectionTime1, splSummaryMsg);
				}
				if (configuredAttributes.containsKey(resid + "_2799")) {
					apply.applyThreshold(resid.intValue(), 2799, scriticalcnt,
							collectionTime1, splSummaryMsg);
				}
				if (configuredAttributes.containsKey(resid + "_2708")) {
					apply.applyThreshold(resid.intValue(), 2708, spltpVal,
							collectionTime1, spooltotpage);
				}
			} else {
				data.put("sclearcnt", 0);
				data.put("swarningcnt", 0);
				data.put("scriticalcnt", 0);
				AMLog.serverOut("AS400 DataCollector : No data for Spool details to apply threshold: "
						+ data.get("hostname") + " with resourceid " + data.get("resourceid"));
			}
		} catch (Exception spl) {
			AMLog.serverErr("AS400 DataCollector : "
					+ "Problem in Applying Threshold to Message Queue Details for AS400 server : "
					+ data.get("hostname") + " with resourceid "
					+ data.get("resourceid") + " due to error : "
					+ spl.getMessage());
			spl.printStackTrace();
		}

		try {
			if (data.containsKey("subsystem") || data.containsKey("monsubsystem")) {
				long actsts = 0;
				long inactsts = 0;
				long sbsactjobs = 0;
				int subsystemrid = 0;
				String subSummaryMsg = "";
				String subactjobmessage = "";
				StringBuffer sbsubactjobmessage = new StringBuffer();
				boolean isCritical = false;
				boolean isWarning = false;
				long actjobCriVal = 0;
				long actjobWarVal = 0;
				long actjobClrVal = 0;
				long actjobVal = 0;

				String title = FormatUtil.getString("am.webclient.as400.debuginfo.title",
								new String[] { FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.Subsystem"),
										(String) data.get("hostname") });

				sbsubactjobmessage
						.append("<tr class='heading-txt'><td>"
								+ FormatUtil.getString("am.webclient.as400.subsystemname")
								+ "</td><td >"
								+ FormatUtil.getString("am.webclient.as400.library")
								+ "</td><td >"
								+ FormatUtil.getString("am.webclient.as400.activejobs")
								+ "</td><td>"
								+ FormatUtil.getString("am.webclient.as400.mactivejobs")
								+ "</td><td >"
								+ FormatUtil.getString("am.webclient.as400.status")
								+ "</td></tr>");

				StringBuffer subsummary = new StringBuffer();
				subsummary.append("<tr class='heading-txt'><td>"
						+ FormatUtil.getString("am.webclient.as400.subsystemname")
						+ "</td><td >"
						+ FormatUtil.getString("am.webclient.as400.library")
						+ "</td><td >"
						+ FormatUtil.getString("am.webclient.as400.activejobs")
						+ "</td><td>"
						+ FormatUtil.getString("am.webclient.as400.mactivejobs")
						+ "</td><td >"
						+ FormatUtil.getString("am.webclient.as400.status")
						+ "</td></tr>");

				boolean isSubsystemEnabled = true;
						
				// This flag gates only the "subsystem" list. Monitored subsystems below are
				// processed whenever "monsubsystem" is present.
				isSubsystemEnabled = dcc.getStatusforComponent(String
						.valueOf(data.get("resourceid")), "SUBSYSTEMMONITORING");
				if (data.containsKey("subsystem")	&& isSubsystemEnabled == true) {					
					List sbsys = (ArrayList) data.get("subsystem");
					for (int j = 0; j < sbsys.size(); j++) {
						Map p1 = (HashMap) sbsys.get(j);
						// ACTIVE_JOBS must be an Integer. It is cast before the 2704 check, so a
						// wrong type ends the subsystem section even when 2704 is not configured.
						sbsactjobs = ((Integer) p1.get("ACTIVE_JOBS")).longValue();
						if (configuredAttributes.containsKey(resid + "_2704")) {
							Properties p = (Properties) configuredAttributes
									.get(resid + "_2704");	
							if (apply.doesThresholdMatch(sbsactjobs, p.getProperty("criticalcondition"), 
									Long.parseLong(p.getProperty("criticalvalue")))) {                                
								isCritical = true;
								actjobCriVal = sbsactjobs;
								sbsubactjobmessage
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(p1.get("SUBNAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("SUBLIBRARY")))
										.append("</td><td>")
										.append(sbsactjobs)
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TOTAL_STORAGE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td></tr>");
							} else if (apply.doesThresholdMatch(sbsactjobs, p.getProperty("warningcondition"),
									Long.parseLong(p.getProperty("warningvalue")))) {
								isWarning = true;
								actjobWarVal = sbsactjobs;
								sbsubactjobmessage
										.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
										.append(encodeForHtml(p1.get("SUBNAME")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("SUBLIBRARY")))
										.append("</td><td>")
										.append(sbsactjobs)
										.append("</td><td>")
										.append(encodeForHtml(p1.get("TOTAL_STORAGE")))
										.append("</td><td>")
										.append(encodeForHtml(p1.get("STATUS")))
										.append("</td></tr>");
							} else if (apply.doesThresholdMatch(sbsactjobs,p.getProperty("clearcondition"), 
									Long.parseLong(p.getProperty("clearvalue")))) {
								actjobClrVal = sbsactjobs;
							}
						}
						String name = "";
						String lib = "";
						String status = "";
						String curJobs = "";
						String maxJobs = "";
						name = p1.get("SUBNAME").toString();
						lib = p1.get("SUBLIBRARY").toString();
						status = p1.get("STATUS").toString();
						curJobs = p1.get("ACTIVE_JOBS").toString();
						maxJobs = p1.get("TOTAL_STORAGE").toString();

						// Status is compared case-insensitively against *ACTIVE and *INACTIVE.
						// Other statuses are logged and not counted. Rows are added to the summary
						// only when the matching attribute is configured.
						if (status.equalsIgnoreCase("*ACTIVE")) {
							actsts += 1;
							if (configuredAttributes.containsKey(resid + "_2795")) {
								subsummary.append("<tr class='whitegrayrightalign-process' style='background-color:#afe991;'><td >")
										.append(encodeForHtml(name)).append("</td><td>")
										.append(encodeForHtml(lib)).append("</td><td>")
										.append(encodeForHtml(curJobs)).append("</td><td>")
										.append(encodeForHtml(maxJobs)).append("</td><td>")
										.append(encodeForHtml(status)).append("</td></tr>");
							}
						} else if (status.equalsIgnoreCase("*INACTIVE")) {
							inactsts += 1;
							if (configuredAttributes.containsKey(resid + "_2796")) {
								subsummary
										.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
										.append(encodeForHtml(name)).append("</td><td>")
										.append(encodeForHtml(lib)).append("</td><td>")
										.append(encodeForHtml(curJobs)).append("</td><td>")
										.append(encodeForHtml(maxJobs)).append("</td><td>")
										.append(encodeForHtml(status)).append("</td></tr>");
							}
						} else {
							AMLog.serverOut("AS400 DataCollector : The Unknown Subsystem Status:"+ status);
						}
					}
					// Active and inactive counts are returned through data. The else branch stores
					// zeros.
					data.put("actsts", actsts);
					data.put("inactsts", inactsts);
					
					// The value sent for 2704 is the last critical active-job count, else the last
					// warning count, else the last clear count, else 0.
					if (isCritical) {
						actjobVal = actjobCriVal;
					} else if (isWarning) {
						actjobVal = actjobWarVal;
					} else {
						actjobVal = actjobClrVal;							
					}
					if (configuredAttributes.containsKey(resid + "_2704") && (isCritical || isWarning)) {
						subactjobmessage = genAS400DebugURL(sbsubactjobmessage, hostname,
								"MatchedSubsystems", title, resid);
					}
					if ((configuredAttributes.containsKey(resid + "_2795")
							|| configuredAttributes.containsKey(resid + "_2796"))
							&& (actsts > 0 || inactsts > 0)) {
						subSummaryMsg = genAS400DebugURL(subsummary, hostname,
								"SubsystemsSummary", title, resid);
					}
					
					if (configuredAttributes.containsKey(resid + "_2795")) {
						apply.applyThreshold(resid.intValue(), 2795, actsts,
								collectionTime1, subSummaryMsg);
					}
					
					if (configuredAttributes.containsKey(resid + "_2796")) {
						apply.applyThreshold(resid.intValue(), 2796, inactsts,
								collectionTime1, subSummaryMsg);
					}
					if (configuredAttributes.containsKey(resid + "_2704")) {
						apply.applyThreshold(resid.intValue(), 2704, actjobVal,
								collectionTime1, subactjobmessage);
					}
				}
				if (data.containsKey("monsubsystem")) {
					List monsbsys = (ArrayList) data.get("monsubsystem");					
					for (int j = 0; j < monsbsys.size(); j++) {
						Map p1 = (HashMap) monsbsys.get(j);
						String subsystem_name = "";
						String disp_name = "";
						String name = "";
						String lib = "";
						String status = "";
						String cur1 = "";
						String max1 = "";						
						int curJobs = 0;
						int maxJobs = 0;
						name = p1.get("SUBNAME").toString();
						lib = p1.get("SUBLIBRARY").toString();
						status = p1.get("STATUS").toString();
						cur1 = p1.get("ACTIVE_JOBS").toString();
						max1 = p1.get("TOTAL_STORAGE").toString();
						curJobs = Integer.parseInt(cur1);
						maxJobs = Integer.parseInt(max1);
						// The display name leaves out the host, while the lookup key includes it,
						// so the key is unique per host.
						disp_name = "SUBSYSTEM-" + name + "-" + lib;
						subsystem_name = hostname + ":SUBSYSTEM-" + name + "-" + lib;
						subsystemrid = DataCollectionDBUtil.CheckandinsertAMMO(subsystem_name, "AS400_Subsystem", disp_name, resid.intValue(), false);
						if (subsystemrid != -1) {
							try {
								// If any of the three attributes is configured, all three are
								// applied: status pattern 2827, active jobs 2825 and the second
								// count 2826.
								if (configuredAttributes.containsKey(subsystemrid + "_2827") ||
										configuredAttributes.containsKey(subsystemrid + "_2825") ||
										configuredAttributes.containsKey(subsystemrid + "_2826")) {
									apply.applyPatternMatcher(subsystemrid, 2827, status, collectionTime1, "");
									apply.applyThreshold(subsystemrid, 2825, curJobs, collectionTime1);
									apply.applyThreshold(subsystemrid, 2826, maxJobs, collectionTime1);
								}
							} catch (Exception av) {
								AMLog.serverErr("AS400 DataCollector :   Problem in applying threshold for monitored subsystem "
										+ subsystemrid + " for host : " + data.get("hostname")
										+ " Resource id : " + data.get("resourceid") + " due to error : " + av.getMessage());
							}
							// The subsystem RCA runs even when applying its thresholds failed.
							// That failure is only logged, without a stack trace.
							AMRCAnalyser amRca = new AMRCAnalyser();
							amRca.applyRCA(subsystemrid, 2828, collectionTime1);
						}
					}
				}
			} else {
				data.put("actsts", 0);
				data.put("inactsts", 0);
				AMLog.serverOut("AS400 DataCollector : No data for subsystem details to apply threshold: "
						+ data.get("hostname") + " with resourceid " + data.get("resourceid"));
			}
		} catch (Exception s) {
			AMLog.serverErr("AS400 DataCollector : "
					+ "Problem in Applying Threshold to Subsystem Details for AS400 server : "
					+ data.get("hostname") + " with resourceid "
					+ data.get("resourceid") + " due to error : "
					+ s.getMessage());
			s.printStackTrace();
		}

		try {
			boolean isPrinterEnabled = true;
			boolean isCritical = false;
			boolean isWarning = false;
			StringBuffer sbprintertotpagespflsz = new StringBuffer();
			String mesgInfo = "";
			String criticalSts ="";
			String warningSts = "";
			String clearSts = "";
			
			isPrinterEnabled = dcc.getStatusforComponent(String
					.valueOf(data.get("resourceid")), "PRINTERMONITORING");

			// The printer section runs only when the printer status pattern 2834 is configured.
			// Otherwise it logs "no data", even when printer rows exist.
			if (data.containsKey("printerdetails") && isPrinterEnabled == true && configuredAttributes.containsKey(resid + "_2834")) {

				String title = FormatUtil.getString(
						"am.webclient.as400.debuginfo.title", new String[] {
								FormatUtil.formatDT(String
										.valueOf(collectionTime1)),
								FormatUtil
										.getString("am.webclient.as400innertabs.Printer"),
								(String) data.get("hostname") });

				sbprintertotpagespflsz
						.append("<tr class='heading-txt'><td>"
								+ FormatUtil.getString("am.webclient.as400.devicename")
								+ "</td><td>"
								+ FormatUtil.getString("am.webclient.as400.deviceclass")
								+ "</td><td>"
								+ FormatUtil.getString("am.webclient.as400.devicetype")
								+ "</td><td >"
								+ FormatUtil.getString("am.webclient.as400.status")
								+ "</td><td >"
								+ FormatUtil.getString("am.webclient.as400.outputqueuename")
								+ "</td><td >"
								+ FormatUtil.getString("am.webclient.as400.outputqueuestatus")
								+ "</td></tr>");
				List prt = (ArrayList) data.get("printerdetails");
				for (int j = 0; j < prt.size(); j++) {
					Map p1 = (HashMap) prt.get(j);
					String prtStatus = "";
					boolean isCriticalSts = false;
					boolean isWarningSts = false;
					prtStatus = p1.get("STATUS").toString();
					Properties ps = (Properties) configuredAttributes.get(resid + "_2834");
					HashMap criticalMatch = apply.checkForMatch(prtStatus, ps.getProperty("criticalcondition"), 
								ps.getProperty("criticalvalue"));
					HashMap warningMatch = apply.checkForMatch(prtStatus, ps.getProperty("warningcondition"), 
								ps.getProperty("warningvalue"));
					
					// No clear condition is checked. Any printer matching neither critical nor
					// warning supplies the clear status, and the last such printer wins.
					if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
						isCritical = true;
						isCriticalSts = true;
						criticalSts = prtStatus;
					} else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
						isWarning = true;
						isWarningSts = true;
						warningSts = prtStatus;
					} else {
						clearSts = prtStatus;
					}
				
					if (isCriticalSts) {						
						 sbprintertotpagespflsz.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
						   .append(encodeForHtml(p1.get("DEVICE_NAME")))
						   .append("</td><td >")
						   .append(encodeForHtml(p1.get("DEVICE_CLASS")))
						   .append("</td><td >")
						   .append(encodeForHtml(p1.get("DEVICE_TYPE")))
						   .append("</td><td>")
						   .append(encodeForHtml(p1.get("STATUS")))
						   .append("</td><td>")
						   .append(encodeForHtml(p1.get("OUTPUT_QUEUE_NAME")))
						   .append("</td><td>")
						   .append(encodeForHtml(p1.get("OUTPUT_QUEUE_STATUS")))
						   .append("</td></tr>");
					} else if (isWarningSts) {
						sbprintertotpagespflsz.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
						  .append(encodeForHtml(p1.get("DEVICE_NAME")))
						  .append("</td><td >")
						  .append(encodeForHtml(p1.get("DEVICE_CLASS")))
						  .append("</td><td >")
						  .append(encodeForHtml(p1.get("DEVICE_TYPE")))
						  .append("</td><td>")
						  .append(encodeForHtml(p1.get("STATUS")))
						  .append("</td><td>")
						  .append(encodeForHtml(p1.get("OUTPUT_QUEUE_NAME")))
						  .append("</td><td>")
						  .append(encodeForHtml(p1.get("OUTPUT_QUEUE_STATUS")))
						  .append("</td></tr>");
					}
				}
				
				if (isCritical || isWarning) {
					mesgInfo = genAS400DebugURL(sbprintertotpagespflsz, hostname, "MatchedPrinters", title, resid);
				}
				// The previous severity code ("1", "4" or "5") suppresses sending the same
				// severity again. The pattern is applied only when the overall state changes.
				String[] prevStatus = apply.getStatusForFileMonitor(resid.intValue(), 2834);
				// Critical takes priority over warning, and clear is sent only when no printer was
				// critical or warning.
				if (isCritical && !criticalSts.equals("") && !prevStatus[0].equals("1")) {
					apply.applyPatternMatcher(resid.intValue(), 2834, criticalSts, collectionTime1, mesgInfo);
				} else if (!isCritical && isWarning && !warningSts.equals("") && !prevStatus[0].equals("4")) {
					apply.applyPatternMatcher(resid.intValue(), 2834, warningSts, collectionTime1, mesgInfo);
				} else if (!isCritical && !isWarning && !clearSts.equals("") && !prevStatus[0].equals("5")) {
					apply.applyPatternMatcher(resid.intValue(), 2834, clearSts, collectionTime1, mesgInfo);
				}				
			} else {
				AMLog.serverOut("AS400 DataCollector : No data for Printer details to apply threshold: "
						+ data.get("hostname") + " with resourceid " + data.get("resourceid"));
			}
		} catch (Exception prt) {
			AMLog.serverErr("AS400 DataCollector : "
					+ "Problem in Applying Threshold to Printer Details for AS400 server : "
					+ data.get("hostname") + " with resourceid "
					+ data.get("resourceid") + " due to error : "
					+ prt.getMessage());
			prt.printStackTrace();
		}

		try {
			boolean isHstLogEnabled = true;
			long hisSevCriVal = 0;
			long hisSevWarVal = 0;
			long hisSevClrVal = 0;
			long hisSevVal = 0;

			// History thresholds need both the history component enabled and a "historylog" list.
			isHstLogEnabled = dcc.getStatusforComponent(String
					.valueOf(data.get("resourceid")), "HISTORYMONITORING");

			if (data.containsKey("historylog") && isHstLogEnabled == true) {
				String mesgInfo = "";
				Calendar lastMsg = Calendar.getInstance();
				Calendar curMsg = Calendar.getInstance();
				SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
				StringBuffer matchedMsgs = new StringBuffer();
				String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", 
						new String[] { FormatUtil
										.formatDT(String.valueOf(collectionTime1)),
								FormatUtil.getString("am.webclient.as400innertabs.HistoryLog"),
								(String) data.get("hostname") });

				matchedMsgs
						.append("<tr class='heading-txt'><td>"
								+ FormatUtil
										.getString("am.webclient.as400.messageid")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.severity")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.type")
								+ "</td><td>"
								+ FormatUtil
										.getString("am.webclient.as400.message")
								+ "</td><td >"
								+ FormatUtil
										.getString("am.webclient.as400.date")
								+ "</td></tr>");

				List hl = (ArrayList) data.get("historylog");
				String criticalMsgId = "";
				String criticalMsg = "";
				String warningMsgId = "";
				String warningMsg = "";
				String clearMsgId = "";
				String clearMsg = "";
				boolean isCritical = false;
				boolean isWarning = false;
				boolean isCriticalM = false;
				boolean isWarningM = false;
				boolean isMsgArrived = false;
				for (int j = 0; j < hl.size(); j++) {
					Map p1 = (HashMap) hl.get(j);
					curMsg.setTime(ft.parse(p1.get("DATE").toString()));
					// The cutoff comes from data's "HST_LAST_MSG" and is parsed again for every
					// row. If that key is missing, the first row throws and ends the history
					// section, including all inserts.
					lastMsg.setTime(ft.parse(data.get("HST_LAST_MSG").toString()));
					int sevstatus = 0;
					int msgidstatus = 0;
					int msgstatus = 0;
					long hlmsgseverity = 0;
					String hmesg = p1.get("MESSAGE").toString();
					String hmesg_id = p1.get("MSG_ID").toString();

					// Only entries strictly after the cutoff are evaluated. Older entries are
					// still inserted below, with status codes 0.
					if (curMsg.after(lastMsg)) {
						isMsgArrived = true;
						hlmsgseverity = ((Integer) p1.get("SEVERITY")).longValue();
						
						if (configuredAttributes.containsKey(resid + "_2829") ||    
								configuredAttributes.containsKey(resid + "_2830") ||
								configuredAttributes.containsKey(resid + "_2831")) {
							Properties p = (Properties) configuredAttributes.get(resid + "_2829");	
							Properties strMsg = (Properties) configuredAttributes.get(resid + "_2830");
							Properties strId = (Properties) configuredAttributes.get(resid + "_2831");
							
							boolean isCriticalId = false;
							boolean isCriticalMsg = false;
							boolean isWarningId = false;
							boolean isWarningMsg = false;
							boolean isCriticalSev = false;
							boolean isWarningSev = false;
							
							if (configuredAttributes.containsKey(resid + "_2831")) {
								HashMap criticalMatchId = apply.checkForMatch (hmesg_id, strId.getProperty("criticalcondition"),
										strId.getProperty("criticalvalue"));
								HashMap warningMatchId = apply.checkForMatch (hmesg_id, strId.getProperty("warningcondition"),
										strId.getProperty("warningvalue"));
								if (criticalMatchId != null && Boolean.parseBoolean(criticalMatchId.get("isMatched").toString())) {
									isCriticalId = Boolean.parseBoolean(criticalMatchId.get("isMatched").toString());
									criticalMsgId = hmesg_id;
									msgidstatus = 1;
								} else if (warningMatchId != null && Boolean.parseBoolean(warningMatchId.get("isMatched").toString())) {
									isWarningId = Boolean.parseBoolean(warningMatchId.get("isMatched").toString());
									warningMsgId = hmesg_id;
									msgidstatus = 4;
								} else {
									clearMsgId = hmesg_id;
									msgidstatus = 5;
								}	
							}
							
							if (configuredAttributes.containsKey(resid + "_2830")) {
								HashMap criticalMatchMsg = apply.checkForMatch (hmesg, strMsg.getProperty("criticalcondition"),
										strMsg.getProperty("criticalvalue"));
								HashMap warningMatchMsg = apply.checkForMatch (hmesg, strMsg.getProperty("warningcondition"),
										strMsg.getProperty("warningvalue"));
								if (criticalMatchMsg != null && Boolean.parseBoolean(criticalMatchMsg.get("isMatched").toString())) {
									isCriticalMsg = Boolean.parseBoolean(criticalMatchMsg.get("isMatched").toString());
									criticalMsg = hmesg;
									msgstatus = 1;
								}  else if (warningMatchMsg != null && Boolean.parseBoolean(warningMatchMsg.get("isMatched").toString())) {
									isWarningMsg = Boolean.parseBoolean(warningMatchMsg.get("isMatched").toString());
									warningMsg = hmesg;
									msgstatus = 4;
								} else {
									clearMsg = hmesg;
									msgstatus = 5;
								} 
							}
							if (configuredAttributes.containsKey(resid + "_2829")) {
								if (apply.doesThresholdMatch(hlmsgseverity, p.getProperty("criticalcondition"),
										Long.parseLong(p.getProperty("criticalvalue")))) {                                    
									hisSevCriVal = hlmsgseverity;
									sevstatus = 1;
									isCriticalSev = true;
									isCritical = true;
								} else if (apply.doesThresholdMatch(hlmsgseverity, p.getProperty("warningcondition"), 
										Long.parseLong(p.getProperty("warningvalue")))) {
									hisSevWarVal = hlmsgseverity;
									sevstatus = 4;
									isWarningSev = true;
									isWarning = true;
								} else if (apply.doesThresholdMatch(hlmsgseverity, p.getProperty("clearcondition"), 
										Long.parseLong(p.getProperty("clearvalue")))) {
									hisSevClrVal = hlmsgseverity;
									sevstatus = 5;
								} 
							}
							// One debug row per new entry, coloured by the worst result among
							// severity, id and text.
							if (isCriticalSev || isCriticalId || isCriticalMsg) {
								isCriticalM = true;
							matchedMsgs
								.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >")
								.append(encodeForHtml(p1.get("MSG_ID")))
								.append("</td><td>")
								.append(hlmsgseverity)
								.append("</td><td>")
								.append(encodeForHtml(p1.get("TYPE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("MESSAGE")))
								.append("</td><td>")
								.append(encodeForHtml(p1.get("DATE")))
								.append("</td></tr>");
							} else if (isWarningSev || isWarningId || isWarningMsg) {
								isWarningM = true;
							matchedMsgs
									.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >")
									.append(encodeForHtml(p1.get("MSG_ID")))
									.append("</td><td>")
									.append(hlmsgseverity)
									.append("</td><td>")
									.append(encodeForHtml(p1.get("TYPE")))
									.append("</td><td>")
									.append(encodeForHtml(p1.get("MESSAGE")))
									.append("</td><td>")
									.append(encodeForHtml(p1.get("DATE")))
									.append("</td></tr>");
							}
						}
					}

					// Adding AS400 History Logs to AM_AS400_HISTORYLOGS
					queries.add("insert into AM_AS400_HISTORYLOGS values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
					// The order must follow the table columns: 11 values, with each status code
					// placed after the value it describes.
					params.add(Arrays.asList(data.get("resourceid"), p1.get("ID"), p1.get("MSG_ID"), msgidstatus,
									p1.get("SEVERITY"), sevstatus, p1.get("TYPE"), p1.get("MESSAGE"),
									msgstatus, p1.get("DATE"), collectionTime1));
				}
				// The severity sent for 2829 is the last critical severity, else the last warning,
				// else the last clear, else 0.
				if (isCritical) {
					hisSevVal = hisSevCriVal;
				} else if (isWarning) {
					hisSevVal = hisSevWarVal;
				} else {
					hisSevVal = hisSevClrVal;
				}
				
				if ((configuredAttributes.containsKey(resid + "_2829") || configuredAttributes.containsKey(resid + "_2830")
						|| configuredAttributes.containsKey(resid + "_2831")) && 
						(isCriticalM == true || isWarningM == true)) {
					mesgInfo = genAS400DebugURL(matchedMsgs, hostname, "MatchedHistoryLogs",
							title, resid);
				}
				if (configuredAttributes.containsKey(resid + "_2829")) {
					apply.applyThreshold(resid.intValue(), 2829, hisSevVal,
							collectionTime1, mesgInfo);
				}				
				String[] prevMsgStatus = apply.getStatusForFileMonitor(resid.intValue(), 2830);
				// Clear is applied first, then warning, then critical. When several are present in
				// one poll, the last and most severe call is the state that remains.
				if (!clearMsg.equals("") || (prevMsgStatus[0].equals("1") && !criticalMsg.equals("")) || (prevMsgStatus[0].equals("4") && !warningMsg.equals(""))) {
					apply.applyPatternMatcher(resid.intValue(), 2830, clearMsg, collectionTime1, mesgInfo);
				}
				if (!warningMsg.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2830, warningMsg, collectionTime1, mesgInfo);
				}
				if (!criticalMsg.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2830, criticalMsg, collectionTime1, mesgInfo);
				}
				String[] prevMsgIdStatus = apply.getStatusForFileMonitor(resid.intValue(), 2831);
				if (!clearMsgId.equals("") || (prevMsgIdStatus[0].equals("1") && !criticalMsgId.equals("")) || (prevMsgIdStatus[0].equals("4") && !warningMsgId.equals(""))) {
					apply.applyPatternMatcher(resid.intValue(), 2831, clearMsgId, collectionTime1, mesgInfo);
				}
				if (!warningMsgId.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2831, warningMsgId, collectionTime1, mesgInfo);
				}
				if (!criticalMsgId.equals("")) {
					apply.applyPatternMatcher(resid.intValue(), 2831, criticalMsgId, collectionTime1, mesgInfo);
				}
				// With no new entries, both history pattern attributes receive an empty value and
				// a note.
				if (isMsgArrived == false) {
					apply.applyPatternMatcher(resid.intValue(), 2830, "", collectionTime1, "No New Message(s) Retrieved");
					apply.applyPatternMatcher(resid.intValue(), 2831, "", collectionTime1, "No New Message(s) Retrieved");
				}
			} else {
				AMLog.serverOut("AS400 DataCollector : No data for History Log details to apply threshold: "
						+ data.get("hostname") + " with resourceid " + data.get("resourceid"));
			}
		} catch (Exception hst) {
			AMLog.serverErr("AS400 DataCollector : "
					+ "Problem in Applying Threshold to History Logs Details for AS400 server : "
					+ data.get("hostname") + " with resourceid "
					+ data.get("resourceid") + " due to error : "
					+ hst.getMessage());
			hst.printStackTrace();
		}
		
		try {			
			if (data.containsKey("mondataqueuedetails")) {
				List mondq = (ArrayList) data.get("mondataqueuedetails");				
				int queuerid = 0;
				for (int j = 0; j < mondq.size(); j++) {
					Map p1 = (HashMap) mondq.get(j);
					String queue_name = null;
					String dataQueue = "";
					String libName = "";
					
					int objSize = 0;
					int lastChanged = 0;
					int noOfEntries = 0;
					int entriesAllocatedUtil = 0;
					int curEntriesPer = 0;
					dataQueue = p1.get("DATAQUEUE").toString();
					libName = p1.get("LIBRARY").toString();
					// The display name leaves out the host, while the lookup key includes it. A -1
					// id skips the queue entirely, including its RCA.
					String disp_name = "DTAQ-" + dataQueue + "-" + libName;
					queue_name = hostname + ":DTAQ-" + dataQueue + "-" + libName;
					queuerid = DataCollectionDBUtil.CheckandinsertAMMO(queue_name, "AS400_DTAQ", disp_name, resid.intValue(), false);
					if (queuerid != -1) {
						objSize = Integer.parseInt(p1.get("OBJECT_SIZE").toString());
						lastChanged = Integer.parseInt(p1.get("LAST_CHANGED").toString());
						noOfEntries = Integer.parseInt(p1.get("MESSAGES").toString());
						entriesAllocatedUtil = Integer.parseInt(p1.get("ENTRIES_ALLOCATED_UTIL").toString());
						curEntriesPer = Integer.parseInt(p1.get("CURRENT_ENTRIES_PER").toString());
						try {
							// If any of the five data queue attributes is configured, all five are
							// applied.
							if (configuredAttributes.containsKey(queuerid + "_2852") || 
									configuredAttributes.containsKey(queuerid + "_2853") || 
									configuredAttributes.containsKey(queuerid + "_2854") ||
									configuredAttributes.containsKey(queuerid + "_2855") ||
									configuredAttributes.containsKey(queuerid + "_2868") ) {
								apply.applyThreshold(queuerid, 2852, objSize, collectionTime1);
								apply.applyThreshold(queuerid, 2853, lastChanged, collectionTime1);
								apply.applyThreshold(queuerid, 2854, noOfEntries, collectionTime1);
								apply.applyThreshold(queuerid, 2855, entriesAllocatedUtil, collectionTime1);
								apply.applyThreshold(queuerid, 2868, curEntriesPer, collectionTime1);
							}
						} catch (Exception e) {
							AMLog.serverErr("AS400 DataCollector :  Problem in applying threshold for dataqueue "
									+ queuerid + " for host : " + data.get("hostname")
									+ " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
							e.printStackTrace();
						}
						// The data queue RCA runs even when applying its thresholds failed.
						AMRCAnalyser rca = new AMRCAnalyser();
						rca.applyRCA(queuerid, 2850, collectionTime1);
					}
				}
			}
		} catch (Exception dq) {
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
					+ resourcenameWithId
					+ ", Problem in Applying Threshold to Data Queue Details due to error "
					+ dq.getMessage());
			dq.printStackTrace();
		}
		
		try {
			if (data.containsKey("monjobqueuedetails")) {
				List monjq = (ArrayList) data.get("monjobqueuedetails");				
				int queuerid = 0;
				for (int j = 0; j < monjq.size(); j++) {
					Map p1 = (HashMap) monjq.get(j);
					String queue_name = null;
					String jobQueue = "";
					String status = "";
					String libName = "";
					
					int objSize = 0;
					int noOfJobs = 0;
					int currentlyActive = 0;
					jobQueue = p1.get("JOBQUEUE").toString();
					libName = p1.get("LIBRARY").toString();
					String disp_name = "JOBQ-" + jobQueue + "-" + libName;
					queue_name = hostname + ":JOBQ-" + jobQueue + "-" + libName;
					// Job queues follow the same pattern as data queues: look up or create the
					// child, apply all attributes if any one is configured, then run RCA.
					queuerid = DataCollectionDBUtil.CheckandinsertAMMO(queue_name, "AS400_JOBQ", disp_name, resid.intValue(), false);
					if (queuerid != -1) {
						status = p1.get("STATUS").toString();
						objSize = Integer.parseInt(p1.get("OBJECT_SIZE").toString());
						noOfJobs = Integer.parseInt(p1.get("JOBS").toString());
						currentlyActive = Integer.parseInt(p1.get("CURRENT_ACTIVE").toString());
						try {
							if (configuredAttributes.containsKey(queuerid + "_2858") || 
									configuredAttributes.containsKey(queuerid + "_2859") || 
									configuredAttributes.containsKey(queuerid + "_2860") ||
									configuredAttributes.containsKey(queuerid + "_2861")) {
								// The job queue status is pattern-matched (2858). The other values
								// are numeric thresholds.
								apply.applyPatternMatcher(queuerid, 2858, status, collectionTime1, "");
								apply.applyThreshold(queuerid, 2859, objSize, collectionTime1);
								apply.applyThreshold(queuerid, 2860, noOfJobs, collectionTime1);
								apply.applyThreshold(queuerid, 2861, currentlyActive, collectionTime1);
							}
						} catch (Exception e) {
							AMLog.serverErr("AS400 DataCollector :  Problem in applying threshold for jobqueue "
									+ queuerid + " due to error : " + e.getMessage());
							e.printStackTrace();
						}
						AMRCAnalyser rca = new AMRCAnalyser();
						rca.applyRCA(queuerid, 2856, collectionTime1);
					}
				}
			}
		} catch (Exception jq) {
			AMLog.serverOut("AS400DataCollector : applyThreshold_AS400 : for resource : "
					+ resourcenameWithId
					+ ", Problem in Applying Threshold to Job Queue Details due to error : "
					+ jq.getMessage());
			jq.printStackTrace();
		}
		
		try {
			if (data.containsKey("monoutqueuedetails")) {
				List monoq = (ArrayList) data.get("monoutqueuedetails");				
				int queuerid = 0;
				for (int j = 0; j < monoq.size(); j++) {
					Map p1 = (HashMap) monoq.get(j);
					String queue_name = null;
					String outQueue = "";
					String libName = "";
					String status = "";
					String writer_status = "";
					int objSize = 0;
					int noOfFiles = 0;
					
					outQueue = p1.get("OUTQUEUE").toString();
					libName = p1.get("LIBRARY").toString();
					String disp_name = "OUTQ-" + outQueue + "-" + libName;
					queue_name = hostname + ":OUTQ-" + outQueue + "-" + libName;
					// Out queues follow the same pattern as job queues. Both the queue status
					// (2864) and the writer status (2867) are pattern-matched.
					queuerid = DataCollectionDBUtil.CheckandinsertAMMO(queue_name, "AS400_OUTQ", disp_name, resid.intValue(), false);
					if (queuerid != -1) {
						status = p1.get("STATUS").toString();
						writer_status = p1.get("WRITER_STATUS").toString();
						objSize = Integer.parseInt(p1.get("OBJECT_SIZE").toString());
						noOfFiles = Integer.parseInt(p1.get("FILES").toString());
						try {
							if (configuredAttributes.containsKey(queuerid + "_2864") || 
									configuredAttributes.containsKey(queuerid + "_2865") || 
									configuredAttributes.containsKey(queuerid + "_2866") ||
									configuredAttributes.containsKey(queuerid + "_2867")) {
								apply.applyPatternMatcher(queuerid, 2864, status, collectionTime1, "");
								apply.applyThreshold(queuerid, 2865, objSize, collectionTime1);
								apply.applyThreshold(queuerid, 2866, noOfFiles, collectionTime1);
								apply.applyPatternMatcher(queuerid, 2867, writer_status, collectionTime1, "");
							}
						} catch (Exception e) {
							AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
									+ resourcenameWithId
									+ ", Problem in applying threshold for outqueue : "
									+ queuerid + " due to error : " + e.getMessage());
							e.printStackTrace();
						}
						AMRCAnalyser rca = new AMRCAnalyser();
						rca.applyRCA(queuerid, 2862, collectionTime1);
					}
				}
			}
		} catch (Exception oq) {
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
					+ resourcenameWithId
					+ ", Problem in Applying Threshold to Out Queue Details due to error : "
					+ oq.getMessage());
			oq.printStackTrace();
		}
		try {
			// Collects one line per queue that could not be monitored, from all three failure
			// lists. Names and errors are escaped because the text is shown as HTML.
			String monqErrMsg = "";
			if (data.containsKey("dataqueuesfailedtomon")) {
				List failedQueues = (ArrayList) data.get("dataqueuesfailedtomon");				
				for (int fdq = 0; fdq < failedQueues.size(); fdq++) {
					Map fq = (HashMap) failedQueues.get(fdq);
					monqErrMsg += "<br/>" + encodeForHtml(fq.get("DISPLAYNAME")) + " : " + encodeForHtml(fq.get("ERROR"));
				}
			}
			if (data.containsKey("jobqueuesfailedtomon")) {
				List failedQueues = (ArrayList) data.get("jobqueuesfailedtomon");				
				for (int fdq = 0; fdq < failedQueues.size(); fdq++) {
					Map fq = (HashMap) failedQueues.get(fdq);
					monqErrMsg += "<br/>" + encodeForHtml(fq.get("DISPLAYNAME")) + " : " + encodeForHtml(fq.get("ERROR"));
				}
			}
			if (data.containsKey("outqueuesfailedtomon")) {
				List failedQueues = (ArrayList) data.get("outqueuesfailedtomon");				
				for (int fdq = 0; fdq < failedQueues.size(); fdq++) {
					Map fq = (HashMap) failedQueues.get(fdq);
					monqErrMsg += "<br/>" + encodeForHtml(fq.get("DISPLAYNAME")) + " : " + encodeForHtml(fq.get("ERROR"));
				}
			}
			// Attribute 721 is set to 1 (critical) when any queue failed and to 5 (clear)
			// otherwise, so it is updated every poll.
			if (!monqErrMsg.isEmpty()) {
				apply.applyThreshold(resid.intValue(), 721, 1L, collectionTime1, "Problem while monitoring Queues" + monqErrMsg + "<br>");
			} else {
				apply.applyThreshold(resid.intValue(), 721, 5L, collectionTime1, FormatUtil.getString("am.datacollection.success") + "<br>");
			}
		} catch (Exception oq) {
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
					+ resourcenameWithId
					+ ", Problem in Applying Threshold to failed Queue to monitor due to error "
					+ oq.getMessage());
			oq.printStackTrace();
		}
		
		// Health RCA runs last, after every child and attribute above has been updated, so it sees
		// this poll's states.
		try {
			AMRCAnalyser rca = new AMRCAnalyser();
			rca.applyRCA(resid.intValue(), 2702, collectionTime1);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.serverErr("AS400DataCollector : applyThreshold_AS400 : for resource : "
					+ resourcenameWithId
					+ ", Problem while applying health for AS400 due to error : "
					+ e.getMessage());
		}
		
		// The same map that was passed in is returned. It now also holds the counts added above
		// and, for jobs, the merged instance rows.
		return data;
	}

	/**
	 * Escapes the five characters that carry meaning in HTML text and attribute values, so that
	 * job names, message texts and device names collected from the host cannot change the
	 * structure of the tables they are placed in. A null value becomes the text "null", because
	 * String.valueOf is used. Any other character, including non-ASCII, is copied unchanged. For
	 * example, the message text Tom's "A<B" & C becomes Tom&#39;s &quot;A&lt;B&quot; &amp; C.
	 */
	private static String encodeForHtml(Object value) {
		// The builder is sized to the input length. It only grows when a character is expanded
		// into an entity.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
