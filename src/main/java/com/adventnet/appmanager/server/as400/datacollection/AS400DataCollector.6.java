package com.adventnet.appmanager.server.as400.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.Subsystem;
import com.ibm.as400.access.list.SpooledFileListItem;
import com.ibm.as400.access.list.SpooledFileOpenList;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {

    /**
     * Lists every subsystem on the system, keeps up to subsysLimit of them (default 1 when the
     * property is missing or invalid), and adds one insert per subsystem to queries and params for
     * the caller to run. Every service connection on as400 is dropped on return, success or
     * failure.
     */
    public Map<String, Object> subsystem(final AS400 as400, final Map<String, Object> data, final long collectionTime, final Map as400Props, final List<String> queries, final List<List<Object>> params) {
        final String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
        final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        int subcount = 0;
        int subsysLimit = 1;
        try {
            final String hostname = (String) data.get("hostname");
            try {
                subsysLimit = Integer.parseInt(as400Props.get("subsysLimit").toString());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            final Subsystem[] subList = Subsystem.listAllSubsystems(as400);
            AMLog.serverOut("AS400DataCollector : subsystem : for resource : , Subsystem length : " + subList.length);
            for (final Subsystem sbs : subList) {
                // Subsystems past the limit are not read at all; a limit of 0 or less never equals
                // subcount after the first increment, so then no limit applies.
                if (subcount == subsysLimit) {
                    break;
                }
                int cur = 0;
                int max = 0;
                try {
                    // A failed refresh is only logged; the getters below may then return stale or
                    // default values, each guarded on its own.
                    sbs.refresh();
                }
                catch (Exception ex2) {
                    AMLog.serverOut("AS400DataCollector : subsystem : for resource : , Problem while refreshing Subsystem " + sbs.getName() + " due to Error:" + ex2.getMessage());
                }
                String status = "";
                String name = "";
                String lib = "";
                final Map<String, Object> p = new HashMap<String, Object>();
                ++subcount;
                p.put("ID", subcount);
                try {
                    name = sbs.getName();
                    p.put("SUBNAME", name);
                }
                catch (Exception e) {
                    name = "-";
                    p.put("SUBNAME", name);
                }
                try {
                    lib = sbs.getLibrary();
                    p.put("SUBLIBRARY", lib);
                }
                catch (Exception e) {
                    lib = "_";
                    p.put("SUBLIBRARY", lib);
                }
                try {
                    cur = sbs.getCurrentActiveJobs();
                    // Negative job counts are stored as 0, in both the row map and the insert.
                    if (cur < 0) {
                        cur = 0;
                        p.put("ACTIVE_JOBS", cur);
                    }
                    else {
                        p.put("ACTIVE_JOBS", cur);
                    }
                }
                catch (Exception e) {
                    cur = 0;
                    p.put("ACTIVE_JOBS", 0);
                }
                try {
                    max = sbs.getMaximumActiveJobs();
                    if (max < 0) {
                        max = 0;
                        // The maximum active job count is stored under the TOTAL_STORAGE key and
                        // column.
                        p.put("TOTAL_STORAGE", max);
                    }
                    else {
                        p.put("TOTAL_STORAGE", max);
                    }
                }
                catch (Exception e) {
                    max = 0;
                    p.put("TOTAL_STORAGE", max);
                }
                try {
                    status = sbs.getStatus();
                    if (status == null || status.isEmpty()) {
                        status = "-";
                    }
                    p.put("STATUS", status);
                }
                catch (Exception e) {
                    status = "-";
                    p.put("STATUS", status);
                }
                rows.add(p);
                // The insert binds eight values in column order, so the params list below must
                // match the table's column order exactly.
                queries.add("insert into AM_AS400_SUBSYSTEM values(?,?,?,?,?,?,?,?)");
                params.add(Arrays.asList(data.get("resourceid"), subcount, name, lib, cur, max, status, collectionTime));
            }
            AMLog.serverOut("AS400DataCollector : subsystem : for resource : , SUBSYSTEM Count : " + subcount);
            data.put("subsystem", rows);
        }
        catch (Exception ex3) {
            AMLog.serverOut("AS400DataCollector : subsystem : for resource : , Problem in collecting Subsystem Values due to error : " + ex3.getMessage());
            ex3.printStackTrace();
            return data;
        }
        finally {
            // Disconnecting here means the caller must not reuse as400 connections after this
            // method without reconnecting.
            as400.disconnectAllServices();
        }
        return data;
    }
    
    /**
     * For each subsystem child of this resource, records up or down as threshold value 1 or 0 for
     * attribute 2833, runs root-cause analysis on 2828, and, when the subsystem exists, queues an
     * update of its monitoring row.
     */
    public Map<String, Object> monSubsystem(final AS400 as400, final Map<String, Object> data, final long collectionTime, final List<String> queries, final List<List<Object>> params) {
        final String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
        final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    	Integer resid = (Integer)data.get("resourceid");
        final AMThresholdApplier apply = new AMThresholdApplier();
        int subcount = 0;
    	ResultSet rs = null;
        try {
            final String hostname = (String) data.get("hostname");
            HashMap<Integer, Map<String, String>> monSubs = new HashMap<Integer, Map<String,String>>();
            // resid is concatenated into the SQL; it comes from the resourceid entry cast to
            // Integer above, so a non-Integer value fails with a ClassCastException before the
            // query runs.
            String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo " + "where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_Subsystem' and pcm.PARENTID=" + resid;
        	rs = AMConnectionPool.executeQueryStmt(query);
        	while(rs.next()) {
        		subcount++;
        		Map<String, String> subsystem = new HashMap<String, String>();
        		subsystem.put("RESOURCENAME", rs.getString("RESOURCENAME"));
        		subsystem.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
        		subsystem.put("RESOURCEID", rs.getString("RESOURCEID"));
        		subsystem.put("ID", "" + subcount);
        		monSubs.put(subcount, subsystem);
        	}
        	AMConnectionPool.closeStatement(rs);
            
            for (Map<String, String> monSub : monSubs.values()) {
                
                String[] subResName = new String[2];
                String subname = "";
                String libname = "";
                String toRemove = "-";
                String subsystem_name = "";
                int subsystemrid = 0;
                
                subsystem_name = monSub.get("RESOURCENAME");

                try {
                    String marker = ":SUBSYSTEM-";
                    String remainder = "";
                    // RESOURCENAME is expected to hold ":SUBSYSTEM-" followed by name-library. If
                    // the marker is absent, indexOf gives -1 and the substring starts at marker
                    // length minus one instead of failing. With no "-" in the remainder, split
                    // gives one element and subResName[1] throws outside this try.
                    remainder = subsystem_name.substring(subsystem_name.indexOf(marker)+marker.length())+"";
                    // A limit of 2 splits only on the first "-", so a library name holding "-"
                    // stays whole.
                    subResName = remainder.split(toRemove,2);
                }
                catch(Exception e) {                
                    subResName = new String[]{"SUBSYSTEM", "LIBRARY"};
                    AMLog.serverErr("AS400DataCollector : monSubsystem : for resource : " + resourcenameWithId 
                            + ", Problem while getting subsystem details by splitting the res name for subsystem : "
                            +subsystem_name + " due to error : "+e.getMessage()+".So setting default " + subResName[0]);
                }

                subname = subResName[0];
                libname = subResName[1];
                
                subsystemrid = Integer.parseInt(monSub.get("RESOURCEID"));
                
                final Subsystem sbs = new Subsystem(as400, libname, subname);
                boolean isExists = true;
                try{
                	isExists = sbs.exists();
                	if(isExists){
                		apply.applyThreshold(subsystemrid, 2833, 1L, collectionTime);
                	}
                	else {
                    	apply.applyThreshold(subsystemrid, 2833, 0L, collectionTime);
                    	AMLog.serverOut("AS400DataCollector : monSubsystem : for resource : " + resourcenameWithId  + ", The Monitored subsystem not exists : " + subsystemrid +" . So considering the subsystem as ended");
                    }
                }
                catch(Exception e) {
                    AMLog.serverErr("AS400DataCollector : monSubsystem : for resource : " + resourcenameWithId  + ", Problem in retrieving Subsystem Details of the Monitored subsystem  : " + subsystemrid + " due to Error: "+e.getMessage());
                    // Only IBM Toolbox access and existence errors count as the subsystem being
                    // down (value 0, with the message); other errors leave the threshold unapplied
                    // for this run.
                    if(e instanceof AS400Exception || e instanceof AS400SecurityException || e instanceof ObjectDoesNotExistException) {
                        apply.applyThreshold(subsystemrid, 2833, 0L, collectionTime, "Error:"+e.getMessage());
                    }
                    else {
                        e.printStackTrace();
                    }
                }
                new AMRCAnalyser().applyRCA(subsystemrid, 2828,collectionTime);
                
                // subcount already equals the number of rows read from the query, so IDs for
                // collected rows continue after that count rather than starting at 1.
                ++subcount;
                // isExists keeps its initial true when exists() throws, so the refresh and reads
                // below still run for a subsystem whose state could not be checked.
                if (isExists) {
                	try {
                		sbs.refresh();
                	}
                	catch (Exception ex2) {
                		 AMLog.serverErr("AS400DataCollector : monSubsystem : for resource : " + resourcenameWithId  + ", Problem while refreshing Subsystem " + subsystem_name + ", Error:" + ex2.getMessage());
                	}
                    String sts = "";
                    String name = "";
                    int cur = 0;
                    int max = 0;
                    final Map<String, Object> p = new HashMap<String, Object>();
                    p.put("ID", subcount);
                    try {
                        name = sbs.getName();
                        p.put("SUBNAME", name);
                    }
                    catch (Exception e) {
                        p.put("SUBNAME", "-");
                    }
                    try {
                        p.put("SUBLIBRARY", sbs.getLibrary());
                    }
                    catch (Exception e) {
                        p.put("SUBLIBRARY", "-");
                    }
                    try {
                        cur = sbs.getCurrentActiveJobs();
                        if (cur < 0) {
                            p.put("ACTIVE_JOBS", 0);
                        }
                        else {
                            p.put("ACTIVE_JOBS", cur);
                        }
                    }
                    catch (Exception e) {
                        cur = 0;
                        p.put("ACTIVE_JOBS", 0);
                    }
                    try {
                        max = sbs.getMaximumActiveJobs();
                        if (max < 0) {
                            max = 0;
                            p.put("TOTAL_STORAGE", 0);
                        }
                        else {
                            p.put("TOTAL_STORAGE", max);
                        }
                    }
                    catch (Exception e) {
                        max = 0;
                        p.put("TOTAL_STORAGE", 0);
                    }
                    try {
                        sts = sbs.getStatus();
                        if (sts == null || sts.isEmpty()) {
                            sts = "-";
                        }
                        p.put("STATUS", sts);
                    }
                    catch (Exception e) {
                        sts = "-";
                        p.put("STATUS", sts);
                    }
                    rows.add(p);
                    // subsystemrid comes from Integer.parseInt of RESOURCEID and is never set to
                    // -1 here, so this test holds for every real row.
                    if(subsystemrid!=-1) {
                        queries.add("update AM_AS400_SUBSYSTEMMONITORING set ACTIVE_JOBS  = ? , TOTAL_STORAGE = ?, STATUS =?, COLLECTIONTIME = ? where RESOURCEID = ?");
                        params.add(Arrays.asList(cur, max, sts, collectionTime, subsystemrid));
                    }
                }
            }
            AMLog.serverOut("AS400DataCollector : monSubsystem : for resource : " + resourcenameWithId  + ", Monitored SUBSYSTEM Count : " + subcount);
            // subcount counts the query rows too, so this holds whenever any monitored subsystem
            // exists, even if rows is empty.
            if(subcount > 0) {
            data.put("monsubsystem", rows);
            }
        }
        catch (Exception ex) {
            AMLog.serverErr("AS400DataCollector : monSubsystem : for resource : " + resourcenameWithId + ", Problem in collecting Subsystem Values due to error : " + ex.getMessage());
            ex.printStackTrace();
            return data;
        }
        finally {
            as400.disconnectAllServices();
            // rs was already closed after the loop; closing it again here covers the case where
            // reading the result set threw first.
            AMConnectionPool.closeStatement(rs);
        }
        return data;
    }

    /**
     * Collects spooled files for all users created since the newest stored DATE_CREATED less one
     * minute, up to spoolLimit of them, and queues one insert each.
     */
    public Map<String, Object> spooledfile(final AS400 as400, final Map<String, Object> data, final long collectionTime, final Map as400Props, final List<String> queries, final List<List<Object>> params) {
        final String resourcenameWithId = data.get("hostname") + "_" + data.get("resourceid");
        int splcount = 0;
        int spoolLimit = 1;
        final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        SpooledFileOpenList list = null;
        final SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
        Calendar lastTime = Calendar.getInstance();
        boolean lastMonTimeAvail = false;
        ResultSet rs = null;
        try {
            final String hostname = (String) data.get("hostname");
            String lastSplDate = "";
            // The limit and the last-stored date share one try block: if spoolLimit is missing or
            // not a number, the date query is skipped, no creation-date filter is set, and the
            // limit stays 1.
            try {
                spoolLimit = Integer.parseInt(as400Props.get("spoolLimit").toString());
                String query = "select MAX(DATE_CREATED) as DATE from AM_AS400_SPOOL where RESOURCEID = "+data.get("resourceid");
                rs = AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                lastSplDate = rs.getString("DATE");
                if(lastSplDate!=null){
                	// The stored date is parsed with the same dd/MM/yy HH:mm:ss pattern used to
                	// write DATE_CREATED below, so both formats must change together. Going back
                	// one minute makes the filter include spooled files created in the last stored
                	// minute, since seconds in the same minute may differ.
                	lastTime.setTime(ft.parse(lastSplDate));
                	lastTime.add(Calendar.MINUTE, -1);
                	lastMonTimeAvail = true;
                }
                }
            }
            catch (Exception ex) {
            	ex.printStackTrace();
            }finally {
            	AMConnectionPool.closeStatement(rs);
            }
            list = new SpooledFileOpenList(as400);
            list.setFilterUsers(new String[] { "*ALL" });
            if(lastMonTimeAvail){
                // A null end date leaves the creation-date filter open-ended, so only files
                // created from lastTime onward are listed.
                list.setFilterCreationDate(lastTime.getTime(), null);
            }
            // Sorts on field 6 in descending order before opening; the list must be sorted and
            // filtered before open() takes effect.
            list.addSortField(6, false);
            list.open();
            list.setFormat("OSPL0200");
            AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId  + " , SpoolFile List filter starts from " + lastSplDate);
            // At most spoolLimit items are read, starting at index 0 of the list sorted in open();
            // with the default limit of 1 only one spooled file is stored per run.
            final Object[] items = list.getItems(0, spoolLimit);
            String splStartEnd = "";
            for (final Object obj : items) {
                final Map<String, Object> p = new HashMap<String, Object>();
                ++splcount;
                final SpooledFileListItem item = (SpooledFileListItem)obj;
                String name = "";
                String jobName = "";
                String jobUser = "";
                String status = "";
                String printerName = "";
                String date = "";
                int number = 0;
                int totPages = 0;
                name = item.getName();
                number = item.getNumber();
                jobName = item.getJobName();
                final String jobNumber = item.getJobNumber();
                jobUser = item.getJobUser();
                status = item.getStatus();
                totPages = item.getTotalPages();
                printerName = item.getPrinterName();
                p.put("ID", splcount);
                p.put("NAME", name);
                p.put("NUMBER", number);
                p.put("JOB_NAME", jobName);
                p.put("JOB_NUMBER", jobNumber);
                p.put("JOB_OWNER", jobUser);
                p.put("STATUS", status);
                p.put("TOTAL_PAGES", totPages);
                p.put("PRINTER_NAME", printerName);
                date = ft.format(item.getCreationDate());
                p.put("DATE_CREATED", date);
                // The first and last items give the range for the log line; with a single item
                // both tests hold on the same pass, so only the "From" part is written.
                if (splcount == 1 || splcount == items.length) {
                    splStartEnd = (splStartEnd.isEmpty() ? ("Spooled files created From " + date) : (splStartEnd + " to " + date));
                }
                rows.add(p);
                queries.add("insert into AM_AS400_SPOOL values(?,?,?,?,?,?,?,?,?,?,?,?)");
                // Long.parseLong throws on a non-numeric job number, which ends the whole loop in
                // the outer catch; rows gathered so far are not put into data, but their queries
                // and params stay in the shared lists.
                params.add(Arrays.asList(data.get("resourceid"), splcount, name, number, jobName, Long.parseLong(jobNumber), jobUser, status, totPages, collectionTime, printerName, p.get("DATE_CREATED")));
            }
            AMLog.serverOut("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId  + ", SPOOL Count : " + splcount + ", splStartEnd : " + splStartEnd);
            data.put("spooledfile", rows);
        }
        catch (Exception ex2) {
            AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId + ", Problem in collecting Spooled file Values of spoolcount " + splcount + " due to error : " + ex2.getMessage());
            ex2.printStackTrace();
            return data;
        }
        finally {
            // list is still null if the failure came before it was built, so close() throws here
            // and only that failure is logged.
            try {
                list.close();
            }
            catch (Exception e2) {
                AMLog.serverErr("AS400DataCollector : monJobDetails : for resource : " + resourcenameWithId + ", Problem in closing spooledfileopenlist due to error :" + e2.getMessage());
            }
            as400.disconnectAllServices();
        }
        return data;
    }

}
