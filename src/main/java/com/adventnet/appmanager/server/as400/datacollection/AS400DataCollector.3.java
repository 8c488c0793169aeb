package com.adventnet.appmanager.server.as400.datacollection;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants
{

    public Map<String, Object> jobdetails(final AS400 as400, final Map<String, Object> data, final long collectionTime1, final Map as400Props, final List<String> queries, final List<List<Object>> params) {
        final String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
        final List<Map<String, Object>> jobDetails = new ArrayList<Map<String, Object>>();
        final String hostname = (String)data.get("hostname");
        int jobcount = 0;
        JobList joblist = null;
        try {
            // Fallbacks used when as400Props lacks or garbles the settings: one job, secondary
            // sort key 11002, descending.
            int jobLimit = 1;
            int jobAttrConst = 11002;
            String jobtype = "";
            String jobAttrToSorton = "";
            boolean sortOrder = false;
            Job[] jobArr = null;
            try {
                // A missing or non-numeric jobsLimit throws here and skips the lines after it in
                // this try, so the sort key and order then keep their fallbacks too.
                jobLimit = Integer.parseInt(as400Props.get("jobsLimit").toString());
                jobAttrToSorton = as400Props.get("jobAttrToSorton").toString();
                // Maps the configured sort name to a JobList attribute id; an unmatched name falls
                // back to 11002.
                jobAttrConst = (jobAttrToSorton.contains("CPU_TIME_USED") ? 304 : (jobAttrToSorton.contains("JOB_NAME") ? 11001 : (jobAttrToSorton.contains("USER_NAME") ? 11006 : 11002)));
                // Ascending only when the setting carries ":ASC"; anything else sorts descending.
                sortOrder = jobAttrToSorton.contains(":ASC");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            joblist = new JobList(as400);
            // Clears any selection, retrieve and sort state before this collection's criteria are
            // added.
            joblist.clearJobSelectionCriteria();
            joblist.clearJobAttributesToRetrieve();
            joblist.clearJobAttributesToSortOn();
            joblist.addJobSelectionCriteria(5, Boolean.TRUE);
            joblist.addJobSelectionCriteria(6, Boolean.FALSE);
            joblist.addJobSelectionCriteria(7, Boolean.FALSE);
            final int[] jobAttrsToRetrieve = { 1906, 304, 401, 1004, 101, 2008, 1802, 1907, 601, 1307 };
            for (final int jobAttribute : jobAttrsToRetrieve) {
                joblist.addJobAttributeToRetrieve(jobAttribute);
            }
            // 1307 is the primary sort key, always descending; the configured attribute only
            // orders jobs that tie on it.
            joblist.addJobAttributeToSortOn(1307, false);
            joblist.addJobAttributeToSortOn(jobAttrConst, sortOrder);
            // Fetches at most jobLimit entries from offset 0, so the limit applies after sorting
            // and before the skip below.
            jobArr = joblist.getJobs(0, jobLimit);
            AMLog.serverOut("AS400DataCollector : jobdetails : for resource : " + resourcenameWithId + ", Job List length : " + jobArr.length + " , (" + joblist.getLength() + "). Attribute to sort " + jobAttrConst + ":" + sortOrder);
            for (final Job job : jobArr) {
                final Map<String, Object> jobMap = new HashMap<String, Object>();
                String name = "";
                String status = "";
                String number = "";
                String user_name = "";
                String queue = "";
                String function = "";
                String subsystem = "";
                int poolId = 0;
                int cpuused = 0;
                long uptime = -1L;
                // Jobs whose number is in monjobinstancelist are skipped and get no ID, so the
                // fetched count can exceed jobcount.
                if (data.containsKey("monjobinstancelist") && ((ArrayList)data.get("monjobinstancelist")).contains(job.getNumber())) {
                    continue;
                }
                // A type code outside this list leaves jobtype holding the previous job's label,
                // since jobtype is declared outside the loop.
                if (job.getType().equals("")) {
                    jobtype = "Not Valid";
                }
                else if (job.getType().equals("A")) {
                    jobtype = "Autostart";
                }
                else if (job.getType().equals("B")) {
                    jobtype = "Batch";
                }
                else if (job.getType().equals("I")) {
                    jobtype = "Interactive";
                }
                else if (job.getType().equals("M")) {
                    jobtype = "Subsystem";
                }
                else if (job.getType().equals("R")) {
                    jobtype = "Spooled Reader";
                }
                else if (job.getType().equals("S")) {
                    jobtype = "System";
                }
                else if (job.getType().equals("W")) {
                    jobtype = "Spooled Writer";
                }
                else if (job.getType().equals("X")) {
                    jobtype = "Source PF System";
                }
                // IDs are 1-based and contiguous over the stored jobs only, matching the row
                // number written to AM_AS400_JOBS.
                ++jobcount;
                jobMap.put("ID", jobcount);
                // Each attribute is read in its own try so one failing getter stores "-" or 0 for
                // that field and the job is still recorded.
                try {
                    jobMap.put("NAME", job.getName());
                    name = job.getName();
                }
                catch (Exception e2) {
                    jobMap.put("NAME", "-");
                    name = "-";
                }
                try {
                    user_name = job.getUser();
                    jobMap.put("USER", job.getUser());
                }
                catch (Exception e2) {
                    user_name = "-";
                    jobMap.put("USER", "-");
                }
                try {
                    jobMap.put("NUMBER", job.getNumber());
                    number = job.getNumber();
                }
                catch (Exception e2) {
                    jobMap.put("NUMBER", "-");
                    number = "-";
                }
                try {
                    jobMap.put("TYPE", jobtype);
                }
                catch (Exception e2) {
                    jobMap.put("TYPE", "-");
                }
                try {
                    status = (String)job.getValue(101);
                    // Trimmed before the check, so an all-blank status is stored as "NONE".
                    status = status.trim();
                    if (status.equals("") || status.equals(" ")) {
                        status = "NONE";
                    }
                    jobMap.put("STATUS", status);
                }
                catch (Exception e2) {
                    jobMap.put("STATUS", "-");
                    status = "-";
                }
                try {
                    poolId = job.getPoolIdentifier();
                    jobMap.put("POOL_ID", poolId);
                }
                catch (Exception e2) {
                    poolId = 0;
                    jobMap.put("POOL_ID", 0);
                }
                try {
                    function = job.getFunctionName();
                    jobMap.put("FUNCTION", function);
                }
                catch (Exception e2) {
                    function = "-";
                    jobMap.put("FUNCTION", "-");
                }
                int priority = 0;
                int threads = 0;
                try {
                    priority = job.getRunPriority();
                    jobMap.put("PRIORITY", priority);
                }
                catch (Exception e2) {
                    priority = 0;
                    jobMap.put("PRIORITY", 0);
                }
                try {
                    threads = (int)job.getValue(2008);
                    jobMap.put("THREADS", threads);
                }
                catch (Exception e2) {
                    threads = 0;
                    jobMap.put("THREADS", 0);
                }
                try {
                    queue = job.getQueue();
                    jobMap.put("QUEUE", queue);
                    // The map keeps the full path, while the DB row gets "object-library" for job
                    // queue paths.
                    if (queue.contains(".JOBQ")) {
                        final QSYSObjectPathName path = new QSYSObjectPathName(queue);
                        queue = path.getObjectName() + "-" + path.getLibraryName();
                    }
                }
                catch (Exception e2) {
                    queue = "-";
                    jobMap.put("QUEUE", "-");
                }
                try {
                    String sub = "";
                    subsystem = job.getSubsystem();
                    jobMap.put("SUBSYSTEM", subsystem);
                    // The DB row gets "object-library" for .SBSD paths and an empty string
                    // otherwise; the map keeps the raw value.
                    if (subsystem.contains(".SBSD")) {
                        final QSYSObjectPathName path2 = new QSYSObjectPathName(subsystem);
                        sub = path2.getObjectName() + "-" + path2.getLibraryName();
                    }
                    subsystem = "" + sub;
                }
                catch (Exception e3) {
                    subsystem = "-";
                    jobMap.put("SUBSYSTEM", "-");
                }
                try {
                    cpuused = job.getCPUUsed();
                    jobMap.put("CPU_USED", cpuused);
                }
                catch (Exception e2) {
                    cpuused = 0;
                    jobMap.put("CPU_USED", 0);
                }
                try {
                    final Calendar jobActiveDate = Calendar.getInstance();
                    jobActiveDate.setTime(job.getJobActiveDate());
                    // Uptime is measured against the server clock, so client clock skew does not
                    // enter; e.g. 150000 ms gives 2.50 minutes, which longValue truncates to 2.
                    uptime = AS400Util.getAS400ServerTime(as400).getTimeInMillis() - jobActiveDate.getTimeInMillis();
                    uptime = new BigDecimal(uptime).divide(new BigDecimal(60000), 2, RoundingMode.HALF_UP).longValue();
                    jobMap.put("UPTIME", uptime);
                }
                catch (Exception e4) {
                    jobMap.put("UPTIME", -1);
                }
                jobDetails.add(jobMap);
                // One insert per stored job; the value list below must stay in the same order as
                // the sixteen placeholders.
                queries.add("insert into AM_AS400_JOBS values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                // A number of "-" makes parseLong throw, which ends the whole collection in the
                // outer catch and leaves data without "jobdetails".
                params.add(Arrays.asList(data.get("resourceid"), jobcount, name, user_name, Long.parseLong(number), jobtype, status, poolId, function, priority, threads, queue, collectionTime1, subsystem, cpuused, uptime));
            }
            AMLog.serverOut("AS400DataCollector : jobdetails : for resource : " + resourcenameWithId + ", JOB Count : " + jobcount);
            // Set only after every job is processed; on any failure data is returned without this
            // key.
            data.put("jobdetails", jobDetails);
        }
        catch (Exception e5) {
            AMLog.serverErr("AS400DataCollector : jobdetails : for resource : " + resourcenameWithId + ", Problem in collecting Job Details due to error : " + e5.getMessage());
            e5.printStackTrace();
            // The finally block still runs before this return.
            return data;
        }
        finally {
            try {
                // If JobList construction failed, joblist is null and the throw here is caught and
                // only logged.
                joblist.close();
            }
            catch (Exception e6) {
                AMLog.serverErr("AS400DataCollector : jobdetails : for resource : " + resourcenameWithId + ", Problem in closing job list due to error : " + e6.getMessage());
            }
            // Disconnects every service on the shared AS400 object, so callers must reconnect
            // before further use.
            as400.disconnectAllServices();
        }
        return data;
    }
}
