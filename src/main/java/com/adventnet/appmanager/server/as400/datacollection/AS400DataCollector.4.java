package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects AS400 monitored job data for one host resource.
 */
public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {

    DataCollectionComponent dcc = new DataCollectionComponent();

    /*
     * Collects the active, job queue and output queue instances of every monitored job
     * of the host, applies the job availability and queues the rows for storage.
     */
    public Map<String, Object> monJobDetails(AS400 as400, Map<String, Object> data, long collectionTime1, List<String> queries, List<List<Object>> params) {
    	String resourcenameWithId = data.get("hostname") + "_"+ data.get("resourceid");
        List<Map<String, Object>> monJobList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> jobInstanceList = new ArrayList<Map<String, Object>>();
        String SqlStringForDbm = "insert into AM_AS400_MONITOREDJOBS values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        Integer resid = (Integer)data.get("resourceid");
        AMThresholdApplier apply = new AMThresholdApplier();
        int monjobcount = 0;
        int totact = 0;
        int totJobq = 0;
        int totOutq = 0;
        ResultSet rs = null;
        Enumeration list = null;
        boolean isJobEnabled = true;
        int jobsProcessed = 0;
        PreparedStatement batchInsertStatement = null;	
        try {
        	batchInsertStatement = AMConnectionPool.getPreparedStatement(SqlStringForDbm);
            String hostname = (String)data.get("hostname");
            String jobtype = "";
            HashMap<Integer, Map<String, String>> monJobs = new HashMap<Integer, Map<String, String>>();
            List<String> monJobInstances = new ArrayList<String>();
            JobList joblist = null;
            // Lists the distinct monitored job children of this host resource.
            String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_MonJob' and pcm.PARENTID="+resid;
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
            	monjobcount++;
            	Map<String, String> job = new HashMap<String, String>();
            	job.put("RESOURCENAME", rs.getString("RESOURCENAME"));
            	job.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
            	job.put("RESOURCEID", rs.getString("RESOURCEID"));
            	// IDs run 1, 2, 3 in query order. The same number keys monJobs and is reused as
            	// the stored job id.
            	job.put("ID", ""+monjobcount);
            	monJobs.put(monjobcount, job);
            }
            AMConnectionPool.closeStatement(rs);
            // This decides below whether instances are published as "jobdetails" (off) or as
            // "monjobinstancedetails" with the job numbers (on).
            isJobEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "JOBMONITORING");
            for(Map<String, String> monJob : monJobs.values()){
                int jobrid = 0;
                int jobcount = 0;
                int id = 0;
                String[] jobResName = new String[4];
                String jobname = "";
                String username = "";
                String toRemove = "-";
                String subsystem = "";
                String job_name = "";
                String disp_name = "";
                String jobSelType = "*";
                String sub = "";
                String queue = "";
                String sublib = "";
                StringBuilder status = new StringBuilder();
                StringBuilder jobnumbers = new StringBuilder();
				StringBuilder uptimes = new StringBuilder();
                job_name = monJob.get("RESOURCENAME");
                jobrid = Integer.parseInt(monJob.get("RESOURCEID"));
                try {
                	// resource name holds "...:JOB-<name>-<user>-<subsystem>-<type>"
                	String str1 = ":JOB-";
                	String str2 = "";
                	// When ":JOB-" is absent, indexOf gives -1, so the substring starts at index 4
                	// (-1 + 5) of the whole resource name.
                	str2 = ""+job_name.substring(job_name.indexOf(str1)+str1.length());
                	// The limit of 4 keeps any further dashes in the last part.
                	// "PAY-QUSER-QBATCH-Batch" gives {"PAY","QUSER","QBATCH","Batch"}.
                	jobResName = str2.split(toRemove,4);
                }
                catch (Exception e) {
                	// The subsystem default "NONE" makes the subsystem check below accept every
                	// instance.
                	jobResName = new String[]{"JOBNAME","USERNAME","NONE","JOBTYPE"};
                    AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +",Problem while getting job details by splitting the res name for job : " + job_name + " due to error : "+e.getMessage() + ".So setting default "+jobResName[0]);
                }
                jobname = jobResName[0];
                username   = jobResName[1];
                subsystem = jobResName[2];
                jobtype = jobResName[3];
                id = Integer.parseInt(monJob.get("ID"));
                long jt1 = System.currentTimeMillis();
                try {
                	int activejob = 0;
                	int job_queue = 0;
                	int out_queue = 0;
                	long totCpuUsed = 0;
                	long totThreads = 0;
                	long totTempStorage = 0;
                	boolean includeJobname = true;
                    boolean includeUsername = true;
                    boolean includeJobtype = true;
                    boolean includeSubsystem = true;
                    Map<String, Object> map1 = new HashMap<String, Object>();
                	// Each identifier flag is looked up per job resource. A disabled flag leaves
                	// that criterion out of the list query.
                	includeJobname = dcc.getStatusforComponent(""+jobrid,"JOBNAME");
                	includeUsername = dcc.getStatusforComponent(""+jobrid,"USERNAME");
                	includeJobtype = dcc.getStatusforComponent(""+jobrid,"JOBTYPE");
                	includeSubsystem = dcc.getStatusforComponent(""+jobrid,"SUBSYSTEM");
                    joblist = new JobList(as400);
                    joblist.clearJobSelectionCriteria();
                    joblist.clearJobAttributesToRetrieve();
                    // 5, 6 and 7 select active, job queue and output queue jobs
                    joblist.addJobSelectionCriteria(5,Boolean.TRUE);
                    joblist.addJobSelectionCriteria(6,Boolean.FALSE);
                    joblist.addJobSelectionCriteria(7,Boolean.FALSE);
                    int[] jobAttrsToRetrieve = {1906, 304, 401, 1004, 101, 2008, 1802, 1907, 601, 2009};
                    for (int jobAttribute : jobAttrsToRetrieve) {
                        joblist.addJobAttributeToRetrieve(jobAttribute);
                    }
                    if(includeUsername){
                        joblist.setUser(username);
                    }
                    if(includeJobname){
                        joblist.setName(jobname);
                    }
                    // Any job type not listed keeps the "*" selector. "Not Valid" selects with an
                    // empty value.
                    if (jobtype.equals("Not Valid")) {
                        jobSelType = "";
					} 
					else if (jobtype.equals("Autostart")) {
                        jobSelType = "A";
					} 
					else if (jobtype.equals("Batch")) {
                        jobSelType = "B";
					} 
					else if (jobtype.equals("Interactive")) {
                        jobSelType = "I";
					} 
					else if (jobtype.equals("Subsystem")) {
                        jobSelType = "M";
					} 
					else if (jobtype.equals("Spooled Reader")) {
                        jobSelType = "R";
					} 
					else if (jobtype.equals("System")) {
                        jobSelType = "S";
					}
					else if (jobtype.equals("Spooled Writer")) {
                        jobSelType = "W";
					}
					else if (jobtype.equals("Source PF System")) {
                        jobSelType = "X";
					}
                    if(includeJobtype){
                        joblist.addJobSelectionCriteria(4, jobSelType);
                    }
                    // This is the total of active jobs matching the criteria, before the subsystem
                    // check.
                    activejob = joblist.getLength();
                    String status1 = "";
                	String jobnumber1 = "";
                	String function = "";
                	int cpuUsed = 0;
                	int threads = 0;
                	int poolId = 0;
                	int priority = 0;
                	int tempStorage = 0;
					long uptime = 0L;
                    list = joblist.getJobs();
                    while(list.hasMoreElements()){
                        Job job = (Job) list.nextElement();
                        try {
                            sub = job.getSubsystem();
                            // A subsystem given as a path is reduced to its object name. Its
                            // library goes into sublib, which is not reset per instance.
                            if(sub.contains(".SBSD")){
                                QSYSObjectPathName path = new QSYSObjectPathName(sub);
                                sub = path.getObjectName();
                                sublib = path.getLibraryName();
                            }
                            else if(sub.length()<1){
                            	sub = "NONE";
                            }
                        }
                        catch (Exception e) {
                        	sub = "NONE";
                        }
                        // An instance counts when its subsystem matches the monitored one, when
                        // either side is "NONE", or when subsystem matching is switched off for
                        // this job. Other instances are logged and skipped, so jobcount can be
                        // lower than activejob.
                        if(sub.equals(subsystem) || sub.equals("NONE") || subsystem.equals("NONE") || !includeSubsystem){
                        	jobcount++;
                        }
                        else{
                            AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Subsystem "+subsystem+" of monitored job : "+job_name+" is not same for this job "+job.getNumber()+" so assuming its running in different subsystem:"+sub+".");
                            continue;
                        }
                        // These are reset for each instance, so a failed lookup stores zeros or
                        // blanks instead of the previous instance's values.
                        status1 = "";
                    	jobnumber1 = "";
                    	function = "";
                    	cpuUsed = 0;
                    	threads = 0;
                    	poolId = 0;
                    	priority = 0;
                    	tempStorage = 0;
						uptime = 0L;
                        try{
                        	jobnumber1 = job.getNumber();
                        	monJobInstances.add(jobnumber1);
                        }catch(Exception e){
							e.printStackTrace();
                        }
                        try {
                            status1 = job.getStatus();
                            // For an active job, the status is replaced by the value of attribute
                            // 101. A blank value becomes "NONE".
                            if(status1.equals("*ACTIVE")){
                                status1 = (String) job.getValue(101);
                                status1 = status1.trim();
                                if(status1.equals("") || status1.length()<1){
                                    status1 = "NONE";
                                }
                            }
                            cpuUsed = job.getCPUUsed();
                            totCpuUsed += cpuUsed;
                            threads = (Integer) job.getValue(2008); 
                            totThreads += threads;
                            tempStorage = (Integer) job.getValue(2009);
                            totTempStorage += tempStorage;
                            poolId = job.getPoolIdentifier();
                            function = job.getFunctionName();
                            priority = job.getRunPriority();
							try {
								Calendar jobActiveDate = Calendar.getInstance();
								jobActiveDate.setTime(job.getJobActiveDate());
								uptime = AS400Util.getAS400ServerTime(as400).getTimeInMillis() - jobActiveDate.getTimeInMillis();
								// This converts milliseconds to minutes at scale 2, then longValue
								// drops the fraction. For example, 90,000 ms gives 1.50, which is
								// stored as 1.
								uptime = new BigDecimal(uptime).divide(new BigDecimal(60*1000),2,RoundingMode.HALF_UP).longValue();
							} 
							catch (Exception e) {
								e.printStackTrace();
							}
                        }
                        catch (Exception e) {
                        	// "-" marks an instance whose attributes could not be read. Values
                        	// read before the failure are kept.
                        	status1 = "-";
                            AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in getting attributes of monitored job : "+job_name+" job resource id : "+jobrid+" due to error : "+e.getMessage());
                        }
                        // jobcount is 1 only for the first accepted instance, so the joined lists
                        // start without a leading comma, as in "1234,1240".
                        if(jobcount==1){
                        	status.append(status1);
                        	jobnumbers.append(jobnumber1);
							uptimes.append(uptime);
                        }
                        else{
                        	status.append(","+status1);
                        	jobnumbers.append(","+jobnumber1);
							uptimes.append(","+uptime);
                        }
                        try {
                            queue = job.getQueue();
                            // A queue path is stored as "name-library". Other values are stored as
                            // returned.
                            if(queue.contains(".JOBQ")){
                                QSYSObjectPathName path = new QSYSObjectPathName(queue);
                                queue = (path.getObjectName() + "-" + path.getLibraryName());
                            }
                        }
                        catch (Exception e) {
                            queue = "-";
                        }
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ID", jobcount);
						map.put("NAME", jobname);
						map.put("USER", username);
						map.put("NUMBER", jobnumber1);
						map.put("TYPE", jobtype);
						map.put("STATUS", status1);
						map.put("POOL_ID", poolId);
						map.put("FUNCTION", function);
						map.put("PRIORITY", priority);
						map.put("THREADS", threads);
						map.put("QUEUE", queue);
						map.put("SUBSYSTEM", subsystem);
						map.put("CPU_USED", cpuUsed);
						map.put("UPTIME", uptime);						
						jobInstanceList.add(map);
						queries.add("insert into AM_AS400_JOBS values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");	
						// The second value joins the two numbers as text, so instance 2 of
						// monitored job 3 becomes "23". Long.parseLong throws on an empty job
						// number, and that ends collection for this monitored job through the
						// outer catch.
						params.add(Arrays.asList(data.get("resourceid"), ""+jobcount+id, jobname, username, Long.parseLong(jobnumber1), jobtype, status1, 
								poolId, function, priority, threads, queue, collectionTime1, subsystem+"-"+sublib, cpuUsed, uptime) );
                    }
                    try {
                        // The same JobList is reused for the job queue count. Selection criteria
                        // are cleared and the job type is added again. User and name are set again
                        // only when enabled.
                        joblist.clearJobSelectionCriteria();
                        joblist.addJobSelectionCriteria(5,Boolean.FALSE);
                        joblist.addJobSelectionCriteria(6,Boolean.TRUE);
                        joblist.addJobSelectionCriteria(7,Boolean.FALSE);
                        if(includeJobtype){
                            joblist.addJobSelectionCriteria(4, jobSelType);
                        }
                        if(includeUsername){
                            joblist.setUser(username);
                        }
                        if(includeJobname){
                            joblist.setName(jobname);
                        }
                        job_queue = joblist.getLength();
                    }
                    catch (Exception e) {
                    	e.printStackTrace();
                        AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in getting job queue attributes of monitored job : "+job_name+" job resource id : "+jobrid+" due to error : "+e.getMessage());
                    }
                    try {
                        joblist.clearJobSelectionCriteria();
                        joblist.addJobSelectionCriteria(5,Boolean.FALSE);
                        joblist.addJobSelectionCriteria(6,Boolean.FALSE);
                        joblist.addJobSelectionCriteria(7,Boolean.TRUE);
                        if(includeJobtype){
                            joblist.addJobSelectionCriteria(4, jobSelType);
                        }
                        if(includeUsername){
                            joblist.setUser(username);
                        }
                        if(includeJobname){
                            joblist.setName(jobname);
                        }
                        out_queue = joblist.getLength();
                    }
                    catch (Exception e) {
                    	e.printStackTrace();
                        AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in getting out queue attributes of monitored job : "+job_name+" job resource id : "+jobrid+" due to error : "+e.getMessage());
                    }
                    // Integer division truncates, so 2,500 becomes 2.
                    totCpuUsed = totCpuUsed/1000;
                    map1.put("NAME", jobname);
					map1.put("USERNAME", username);
					map1.put("NUMBER", jobnumbers.toString());
					map1.put("TYPE", jobtype);
					map1.put("SUBSYSTEM", subsystem);
					map1.put("ACTIVE_JOBS", jobcount);
					map1.put("JOBQ_JOBS", job_queue);
					map1.put("OUTQ_JOBS", out_queue);
					map1.put("STATUS", status.toString());
					// This holds the queue of the last instance read, or an empty string when
					// there were none.
					map1.put("QUEUE", queue);					
					map1.put("CPU_USED", totCpuUsed);
					map1.put("THREADS", totThreads);
					map1.put("TEMP_STORAGE", totTempStorage);
					map1.put("UPTIME", uptimes.toString());
					monJobList.add(map1);
                    // jobrid comes from parseInt on the resource id, so this check only skips the
                    // literal -1.
                    if(jobrid!=-1){
                        try{
                            // The job is treated as ended only when it has no accepted active
                            // instance and nothing in a job or output queue. Any single instance
                            // makes it available.
                            if(jobcount<=0 && job_queue<=0 && out_queue<=0){
                                AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", No active jobs are running for the Monitored job"+jobrid+" for host "+data.get("hostname")+". So considering the job "+job_name+" as ended");
                                apply.applyThreshold(jobrid, 2841, 0L,collectionTime1);
                            }
                            else{
                                apply.applyThreshold(jobrid, 2841, 1L,collectionTime1);
                            }
                        }
                        catch(Exception av){
                            AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : "+ resourcenameWithId + ", Problem in applying availability due to error : "+av.getMessage());
                        }
                    	batchInsertStatement.setInt(1, jobrid);
                        batchInsertStatement.setInt(2, id);
                        batchInsertStatement.setString(3, username);
                        batchInsertStatement.setString(4, jobtype);
                        batchInsertStatement.setString(5, subsystem);
                        batchInsertStatement.setString(6,queue);
                        batchInsertStatement.setInt(7, jobcount);
                        batchInsertStatement.setInt(8, job_queue);
                        batchInsertStatement.setInt(9, out_queue);
                        batchInsertStatement.setLong(10,totCpuUsed);
                        batchInsertStatement.setLong(11,totThreads);
                        batchInsertStatement.setLong(12,totTempStorage);
                        batchInsertStatement.setLong(13, collectionTime1);
                        // Rows are only batched here. They are written once after all monitored
                        // jobs are processed.
                        batchInsertStatement.addBatch();
                        jobsProcessed++;
                    }              
                    AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", For monjob "+jobname+" "+jobcount+" of "+activejob+" running actively in subsystem "+subsystem+" . Total in jobq ,outq "+job_queue+","+out_queue+". Identifiers JN:"+includeJobname+"JU:"+includeUsername+"JT:"+includeJobtype+"S:"+includeSubsystem);
					// These totals are used only for the summary log line.
					totact += activejob;
                    totJobq += job_queue;
                	totOutq += out_queue;
                }
                catch(AS400Exception ase){
                	AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in retrieving Job Details of the Monitored job : "+jobrid+" due to Error: " +ase.getMessage()+". So considering the job "+jobname+" as ended");
                    apply.applyThreshold(jobrid, 2841, 0L, collectionTime1, "Error: " +ase.getMessage());
                    new AMRCAnalyser().applyRCA(jobrid, 2840, collectionTime1);
                }	
                catch(Exception j){
                	AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in collecting Job Details of the Monitored job due to error: "+j.getMessage());
                	j.printStackTrace();
                }
                finally{
                    AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Time taken to retrieve job details for job: "+job_name+" in subsystem " +subsystem+" of type "+ jobtype +" is "+(System.currentTimeMillis()-jt1) +" ms");
                }
            }
            AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Monitored JOB Count : "+monjobcount+". Total job instances A:"+totact+" Jq:"+totJobq+" Oq:"+totOutq);
			// With no monitored jobs, the caller's map is left without these keys.
			if(monjobcount>0){
			 data.put("monjobdetails", monJobList);
				if(!isJobEnabled){
					data.put("jobdetails", jobInstanceList);					
				}
				else{
					data.put("monjobinstancedetails", jobInstanceList);
					data.put("monjobinstancelist", monJobInstances);
				}
			}
            try{
            	if(joblist!=null){
            		joblist.close();
            	}
            }catch(Exception e){
            	AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in closing job list in monitored jobs due to eror : "+e.getMessage());
            }
            try {
            	// The batch is executed only when at least one row was added. A failure here is
            	// logged and does not discard the data already put in the map.
            	if(jobsProcessed > 0){
            		long l1 = System.currentTimeMillis();
            		AMConnectionPool.executeBatch(batchInsertStatement);
            		AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", xecuted batch Statements - mon jobs in " + (System.currentTimeMillis() - l1) +"ms" );
            	}
            } 
            catch (Exception exp) {
            	AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in Executing batch Statements - mon jobs due to error " + exp.getMessage());
            	exp.printStackTrace();
            }
        }
        catch (Exception e) {
        	AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId +", Problem in collecting Monitored Job Details due to error : " +e.getMessage());
        	e.printStackTrace();
			// On an outer failure, data is returned with whatever was put before the error. The
			// finally block still runs.
			return data;
        }
        finally {
        	// This runs on every path, so the caller gets the AS400 object back with its services
        	// disconnected.
        	as400.disconnectAllServices();
            // Both the job query result set and the batch statement are released here, even if
            // collection fails partway.
            AMConnectionPool.closeResultSetandPrepStmt(rs, batchInsertStatement);
        }
        return data;
    }
}
