package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.json.JSONUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class SAPDataCollector implements ApplnDataCollectionInf {
	boolean debug = false;
	String displayName = "";
	String resType = "";
	/**
	 * Read once per instance. "2" selects the Cache tab and "3" the Filesystems tab; any other
	 * value uses the Operating System monitor template.
	 */
	public String newDC = DBUtil.getGlobalConfigValue("am.sap.new.dc.enable");

	/**
	 * Any exception, including a missing monitor group, makes the whole result null. Callers must
	 * treat null as no OS data.
	 */
	private Properties getOSInfo(CCMSQueryHandlerInf handler, String hostname) {
		try {
			String[] osinfo = { "R3RollUsed", "EsAct", "HeapAct","CPU_Utilization","Page_In","Page_Out" };
			HashMap osMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Performance Overview", osinfo);
			HashMap<String, HashMap> osdata = getHostData(osMap, hostname, osinfo);
			Properties p = new Properties();
			if (osdata != null) {
				// Roll paging is optional. When it is absent, R3ROLLUSED is simply left unset.
				if (osdata.containsKey("R3RollPaging") && osdata.get("R3RollPaging").containsKey("R3RollUsed")) {
					p.setProperty("R3ROLLUSED", String.valueOf(osdata.get("R3RollPaging").get("R3RollUsed")));
				}
				p.setProperty("ESACT", String.valueOf(osdata.get("R3MemMgmtResources").get("EsAct")));
				p.setProperty("HEAPACT", String.valueOf(osdata.get("R3MemMgmtResources").get("HeapAct")));
				p.setProperty("PAGEIN", String.valueOf(osdata.get("Paging").get("Page_In")));	
				p.setProperty("PAGEOUT", String.valueOf(osdata.get("Paging").get("Page_Out")));
				p.setProperty("CPUUTILIZATION", String.valueOf(osdata.get("CPU").get("CPU_Utilization")));
			}

			osinfo = new String[] { "Freespace", "Percentage_Used" };
			HashMap osMap1=null;
			if(newDC.equals("2"))
				osMap1 = handler.getPerfValuePerTab("OSTab", "Cache", osinfo);
			else if(newDC.equals("3"))
				osMap1 = handler.getPerfValuePerTab("OSTab", "Filesystems", osinfo);
			else
				osMap1 = handler.getPerfValue("SAP CCMS Monitor Templates", "Operating System", osinfo);
			HashMap diskdata = getHostData(osMap1, hostname, osinfo);
			// Stays 0 when no drive data is reported.
			int diskutilization = 0;
			if (diskdata != null && !diskdata.isEmpty()) {
				diskutilization = calculateDiskUtilization(diskdata);
			}

			p.setProperty("DISKUTILIZATION", String.valueOf(diskutilization));

			String[] sysloginfo = { "SyslogFreq" };
			HashMap syslogMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Syslog", sysloginfo);
			HashMap map = (HashMap) getHostData(syslogMap, hostname, sysloginfo).get("R3Syslog");
			p.setProperty("SYSLOGFREQ", String.valueOf(map.get("SyslogFreq")));
			return p;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getOSInfo() :: hostname: " + hostname
					+ " :: Exception in properties of OSInfo :: ErrorMessage: " + e.getMessage());
			return null;
		}
	}
	/**
	 * Averages Percentage_Used over all drives. Values of zero or below add nothing to the sum but
	 * still count in the divisor, and the cast truncates. Example: 40.0, 60.0 and 0.0 give 100 / 3
	 * = 33. Any exception gives 0.
	 */
	private static int calculateDiskUtilization(HashMap diskdata) {
		int diskUtil = 0;
		try {
			Iterator iter = diskdata.keySet().iterator();
			double totalusedPercentage = 0;
			int count = 0;
			while (iter.hasNext()) {
				String drivename = (String) iter.next();
				HashMap drivedata = (HashMap) diskdata.get(drivename);
				double usedper = (Double) drivedata.get("Percentage_Used");
				// Zero also takes the logging branch, not only negative values.
				if (usedper > 0) {
					totalusedPercentage += usedper;
				} else
					AMLog.logERPDC("SAPDataCollector :: calculateDiskUtilization() :: drivename: " + drivename
							+ " :: current monitor tree element has negative value");
				count++;
			}
			if (count != 0) {
				diskUtil = (int) (totalusedPercentage / count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return diskUtil;
	}

	/**
	 * Nothing is applied or stored when getSpoolInfo returns null. Thresholds are applied only for
	 * attribute ids in attrs, but the row is inserted either way.
	 */
	private void handleSpoolInfo(CCMSQueryHandlerInf h, int resid, String hostname, long coltime,
			ArrayList<String> attrs) {
		Properties p = getSpoolInfo(h, hostname);
		if (p == null) {
			return;
		}
		if (debug) {
			AMLog.logERPInfoDC("SAPDataCollector :: handleSpoolInfo() :: RESOURCEID: " + resid
					+ " ::Spool information for hostname : " + hostname + " data :" + p);
		}
		AMThresholdApplier apply = new AMThresholdApplier();
		// Most values are parsed as double and truncated. DEVICECACHEUSED stays a double, and
		// USEDNUMBERS is rounded. Example: "12.6" becomes 12 here but 13 for USEDNUMBERS.
		int serviceqpriv = (int) Double.parseDouble(p.getProperty("SERVICEQUEUEPRIV"));
		if (attrs.contains("3740"))
			apply.applyThreshold(resid, 3740, serviceqpriv, coltime);
		int serviceqpages = (int) Double.parseDouble(p.getProperty("SERVICEQUEUEPAGES"));
		if (attrs.contains("3741"))
			apply.applyThreshold(resid, 3741, serviceqpages, coltime);
		int ended = (int) Double.parseDouble(p.getProperty("ENDEDWPSPO"));
		if (attrs.contains("3742"))
			apply.applyThreshold(resid, 3742, ended, coltime);
		double cacheused = Double.parseDouble(p.getProperty("DEVICECACHEUSED"));
		if (attrs.contains("3743"))
			apply.applyThreshold(resid, 3743, cacheused, coltime);
		int hostspoollistused = (int) Double.parseDouble(p.getProperty("HOSTSPOOLLISTUSED"));
		if (attrs.contains("3744"))
			apply.applyThreshold(resid, 3744, hostspoollistused, coltime);
		int usednumbers = (int)Math.round(Double.parseDouble(p.getProperty("USEDNUMBERS")));
		if (attrs.contains("3783"))
			apply.applyThreshold(resid, 3783, usednumbers, coltime);
		int count = (int) Double.parseDouble(p.getProperty("NUMBEROFWPSPO"));
		if (attrs.contains("3745"))
			apply.applyThreshold(resid, 3745, count, coltime);
		int errors = (int) Double.parseDouble(p.getProperty("ERRORSINWPSPO"));
		if (attrs.contains("3746"))
			apply.applyThreshold(resid, 3746, errors, coltime);
		int qlength = (int) Double.parseDouble(p.getProperty("QUEUELENGTH"));
		if (attrs.contains("3747"))
			apply.applyThreshold(resid, 3747, qlength, coltime);
		int cachefixed = (int) Double.parseDouble(p.getProperty("DEVICECACHEFIXED"));
		if (attrs.contains("3748"))
			apply.applyThreshold(resid, 3748, cachefixed, coltime);
		int util = (int) Double.parseDouble(p.getProperty("UTILIZATION"));
		if (attrs.contains("3749"))
			apply.applyThreshold(resid, 3749, util, coltime);
		int serviceq = (int) Double.parseDouble(p.getProperty("SERVICEQUEUE"));
		if (attrs.contains("3750"))
			apply.applyThreshold(resid, 3750, serviceq, coltime);

		int running = 0;
		int waiting = 0;
		Map<String, Integer> wpStatusCount = h.getWorkProcessCache(5);
		running = wpStatusCount.get("running");
		waiting = wpStatusCount.get("waiting");
		if (attrs.contains("3792"))
			apply.applyThreshold(resid, 3792, running, coltime, displayName, resType);
		if (attrs.contains("3793"))
			apply.applyThreshold(resid, 3793, waiting, coltime, displayName, resType);
		PreparedStatement ps = null;
		try {
			// Parameter positions must follow this column list. SUTILIZATION takes util.
			ps = AMConnectionPool.getPreparedStatement(
					"insert into AM_SAP_SpoolInfo (RESOURCEID,SUTILIZATION,NUMBEROFWPSPO,ERRORSINWPSPO,ENDEDWPSPO,QUEUELENGTH,SERVICEQUEUE,SERVICEQUEUEPRIV,SERVICEQUEUEPAGES,DEVICECACHEUSED,DEVICECACHEFIXED,HOSTSPOOLLISTUSED,USEDNUMBERS,RUNNINGSPWP,WAITINGSPWP,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1, resid);
			ps.setInt(2, util);
			ps.setInt(3, count);
			ps.setInt(4, errors);
			ps.setInt(5, ended);
			ps.setInt(6, qlength);
			ps.setInt(7, serviceq);
			ps.setInt(8, serviceqpriv);
			ps.setInt(9, serviceqpages);
			ps.setDouble(10, cacheused);
			ps.setInt(11, cachefixed);
			ps.setInt(12, hostspoollistused);
			ps.setInt(13, usednumbers);
			ps.setInt(14, running);
			ps.setInt(15, waiting);
			ps.setLong(16, coltime);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleSpoolInfo() :: RESOURCEID: " + resid
					+ " :: Exception in insertion of SpoolData :: ErrorMessage: " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Reconciles child monitors with the reported job list, applies per-job thresholds and batches
	 * one row per job. It returns without inserting when no job data is reported.
	 */
	private void handleBackgroundJobInfo(CCMSQueryHandlerInf h, int resid, long coltime,
			HashMap<String, ArrayList<String>> allAttrs) throws Exception {
		int bgjobsid = -1;
		HashMap existingbgjob = null;
		List<String> bgjoblist = null;
		List<String> ccmslist = null;
		HashMap<String, HashMap> bgjobdata = null;
		JSONUtil des = new JSONUtil();
		AMThresholdApplier apply = new AMThresholdApplier();
		PreparedStatement ps = null;
		DataCollectionControllerUtil util = new DataCollectionControllerUtil();
		Vector vec = new Vector<Object>();
		try {
			ps = AMConnectionPool.getPreparedStatement(
					"insert into AM_SAP_BACKGROUNDJOBINFO (RESOURCEID,CURRENTSTATUS,LASTRUNSTATUS,LASTRUNDATETIME,RUNTIME,DELAY,JOBCOUNT,ISCCMSJOB,COLLECTIONTIME,AGE) values (?,?,?,?,?,?,?,?,?,?)");
			bgjoblist = h.getBackgroundJobList(resid);
			bgjobdata = h.getBackgroundJobData(resid);
			ccmslist = h.getCCMSBackgroundJobList();
			if (bgjobdata == null) {
				return;
			}
			AMLog.logERPInfoDC("SAPDataCollector :: getExistingChild() :: RESOURCEID: " + resid + " "
					+ getConnProps(resid).getProperty("host") + " :: Background Job Information: " + bgjobdata);
			existingbgjob = getExistingChild(resid, "SAP-BGJOB");
			// Remove child monitors of jobs that are no longer reported
			for (Iterator itrmap = existingbgjob.entrySet().iterator(); itrmap.hasNext();) {
				Map.Entry entry = (Map.Entry) itrmap.next();
				if (!bgjoblist.contains(entry.getKey())) {
					vec.addElement(entry.getValue().toString());
				}
			}
			if (!vec.isEmpty()) {
				util.deleteMO((String.valueOf(resid)), vec, true);
				vec.clear();
			}
			for (String jobname : bgjoblist) {
				String ebgjobid = (String) existingbgjob.get(jobname);
				// getNewMO returns -1 if creation fails, and that id is then used for thresholds
				// and the row.
				bgjobsid = ebgjobid != null ? Integer.parseInt(ebgjobid) : getNewMO(resid, jobname, jobname, "SAP-BGJOB", "SAP Backgroundjob");
				ArrayList<String> attrs = new ArrayList<String>();
				if (allAttrs.containsKey(String.valueOf(bgjobsid))) {
					attrs = allAttrs.get(String.valueOf(bgjobsid));
				}
				HashMap innermap = (HashMap) bgjobdata.get(jobname);
				String status = null;
				String currstatus = null;
				long date = 0;
				long age = 0;
				double delay = 0;
				double runtime = 0;
				double totaltime = 0;
				if (innermap.get("CURRENTSTATUS") != null)
					currstatus = innermap.get("CURRENTSTATUS").toString();
				if (innermap.get("LASTRUNSTATUS") != null)
					status = innermap.get("LASTRUNSTATUS").toString();
				// Only the codes A and F feed the 3760 pattern matcher.
				if (attrs.contains("3760")) {
					if (status.equals("A")) {
						apply.applyPatternMatcher(bgjobsid, 3760, "Terminated", coltime, "");
					} else if (status.equals("F")) {
						apply.applyPatternMatcher(bgjobsid, 3760, "Finished", coltime, "");
					}
				}
				// age is milliseconds since the last run. It stays 0 when the date is missing or
				// 0.
				if (innermap.get("LASTRUNDATE") != null) {
					date = Long.parseLong(innermap.get("LASTRUNDATE").toString());
					long currenttime = System.currentTimeMillis();
					if (date != 0) {
						age = currenttime - date;
					}
				}
				if (innermap.get("RUNTIME") != null)
					runtime = Double.parseDouble(innermap.get("RUNTIME").toString());
				if (attrs.contains("3761"))
					apply.applyThreshold(bgjobsid, 3761, runtime, coltime);
				if (innermap.get("DELAY") != null)
					delay = Double.parseDouble(innermap.get("DELAY").toString());
				if (attrs.contains("3762"))
					apply.applyThreshold(bgjobsid, 3762, delay, coltime);
				// Integer division gives whole minutes. Example: 150000 ms becomes 2.
				if (attrs.contains("3763"))
					apply.applyThreshold(bgjobsid, 3763, age / (60 * 1000), coltime);
				ps.setDouble(1, bgjobsid);
				// The codes R, Y, P and S are stored as display text.
				if (currstatus.equals("R"))
					ps.setString(2, "Active");
				else if (currstatus.equals("Y"))
					ps.setString(2, "Waiting for Free WP");
				else if (currstatus.equals("P"))
					ps.setString(2, "Scheduled");
				else if (currstatus.equals("S"))
					ps.setString(2, "Released");
				else if (currstatus.equals("No Released Job Exist"))
					ps.setString(2, "No Released Job Exist");
				if (status.equals("F")) {
					ps.setString(3, "Finished");
				} else if (status.equals("A")) {
					ps.setString(3, "Terminated");
					// Terminated jobs keep their error log history in a JSON trace file
					String dirname = SAPUtil.SAP_TRACE_FILES;
					String filename = dirname + File.separator+ "SAP_JobTrace_" + bgjobsid + ".json";
					File dir = new File(dirname);
					File tracefile =  AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.SAP_FOLDER, filename.toString(),
							true);

					try {
						if (!dir.isDirectory()) {
							dir.mkdir();
						}
						// The batch is only run after the loop, so this query sees run dates from
						// earlier collections, never the row being built for this job now.
						if (tracefile.exists()) {
							String[] filelist = dir.list();
							for (int ii = 0; ii < filelist.length; ii++) {
								if (filelist[ii].startsWith("SAP_JobTrace_" + bgjobsid)) {
									String query = "select max(LASTRUNDATETIME) as lastrundatetime from AM_SAP_BACKGROUNDJOBINFO where resourceid="+bgjobsid;
									ResultSet rs = null;
									long olddate = 0;
									try {
										rs = AMConnectionPool.executeQueryStmt(query);
										while (rs.next()) {
											olddate = rs.getLong("lastrundatetime");
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										closeResultSet(rs);
									}
									// Prepend the latest error log only when a new run was seen
									if (date != olddate) {
										FileReader fr = new FileReader(tracefile);
										StringBuffer content = new StringBuffer();
										char[] buffer = new char[4096];
										int read = 0;
										// The first pass appends zero chars because read starts at
										// 0. After that, each chunk read is appended until read
										// returns -1.
										do {
										    content.append(buffer, 0, read);
										} while ((read = fr.read(buffer)) >= 0);
										fr.close();
										ArrayList tracelist = (ArrayList) des.getObject(content.toString());
										ArrayList<Hashtable> countlist = (ArrayList) h.getErrorLog(jobname,innermap.get("JOBCOUNT").toString());
										tracelist.add(0, countlist.get(0));
										FileWriter fw = new FileWriter(tracefile);
										fw.write(des.getString(tracelist));
										fw.flush();
										fw.close();
									}
								}
							}
						} else {
							// With no trace file yet, the whole error log ("*") is written once,
							// sorted newest first.
							if (tracefile.createNewFile()) {
								FileWriter fw = new FileWriter(tracefile);
								ArrayList<Hashtable> countlist = (ArrayList) h.getErrorLog(jobname, "*");
								// Newest entries first
								Collections.sort(countlist, new Comparator<Hashtable>() {
									public int compare(Hashtable o1, Hashtable o2) {
										// Dates that fail to parse compare as equal, so those
										// entries keep no defined order among themselves.
										SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
										try {
											Date d1 = df.parse(o1.get("DATE").toString());
											Date d2 = df.parse(o2.get("DATE").toString());
											return Long.compare(d2.getTime(), d1.getTime());
										} catch (Exception e) {
											return 0;
										}
									}
								});
								fw.write(des.getString(countlist));
								fw.flush();
								fw.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ps.setString(3, status);
				}
				ps.setLong(4, date);
				ps.setDouble(5, runtime);
				ps.setDouble(6, delay);
				// "-" marks a job with no JOBCOUNT.
				if (innermap.get("JOBCOUNT") != null) {
					ps.setString(7, (String) innermap.get("JOBCOUNT"));
				} else {
					ps.setString(7, "-");
				}
				if (ccmslist.contains(jobname)) {
					ps.setBoolean(8, true);
				} else {
					ps.setBoolean(8, false);
				}
				ps.setLong(9, coltime);
				ps.setLong(10, age);
				ps.addBatch();
			}
			// One batch holds all jobs. An exception earlier in the loop means no job row from
			// this collection is inserted.
			AMConnectionPool.executeBatch(ps);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: handleBackgroundJobInfo() :: RESOURCEID: " + resid
					+ " :: Exception in insertion of backgroundjob :: ErrorMessage: " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * The resource id exists only after create, so the parent-child mapping and attribute
	 * dependencies must come after it. Returns -1 if creation fails.
	 */
	public int getNewMO(int resid, String resourcename, String displayname, String type, String description) {
		int newmo = -1;
		try {
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject mo = new AMManagedObject();
			mo.setRESOURCENAME(resourcename);
			mo.setType(type);
			mo.setDISPLAYNAME(displayname);
			mo.setDESCRIPTION(description);
			dao.create(mo);
			newmo = mo.getRESOURCEID();
			DBUtil.insertParentChildMapper(resid, newmo);
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addDependentAttributes(resid, newmo);
			adder.addInterDependentAttributes(newmo);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getNewMO() :: RESOURCEID: " + resid
					+ " :: Exception in new mo creation :: ErrorMessage: " + e.getMessage());
		}
		return newmo;
	}

	/**
	 * Maps RESOURCENAME to CHILDID, both as strings. Duplicate names keep the last row read, and
	 * an error yields an empty map.
	 */
	public static HashMap getExistingChild(int resid, String type) {
		HashMap toret = new HashMap();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select pcm.CHILDID,mo.RESOURCENAME from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID=? and pcm.CHILDID=mo.RESOURCEID and mo.TYPE=?");
			ps.setLong(1, resid);
			ps.setString(2, type);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				String resourcename = rs.getString("RESOURCENAME");
				String childid = rs.getString("CHILDID");
				toret.put(resourcename, childid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logERPDC("SAPDataCollector :: getExistingChild() :: RESOURCEID: " + resid
					+ " :: Exception in retrieving existing child mo :: ErrorMessage: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toret;
	}
}
