package com.adventnet.appmanager.server.as400.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ObjectDoesNotExistException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {

    /**
     * Reads the data queues mapped under this host from the database, queries each one on the
     * AS400, batches one insert row per queue found and adds the results to propagatedMap. The
     * same map is returned even on failure.
     */
    public Map<String, Object> monDataQueueDetails(final AS400 destinationAS400, final Map<String, Object> propagatedMap, final long startTime) {
        final String resourcenameWithId = propagatedMap.get("hostname") + "_" + propagatedMap.get("resourceid");
        ResultSet data = null;
        List<String> queries = null;
        PreparedStatement monQueuesinsertionStmt = null;
        final List<Map<String, Object>> dataQueueslist = new ArrayList<Map<String, Object>>();
        final List<Map<String, String>> failedtomonDataQueuesList = new ArrayList<Map<String, String>>();
        int monqueuecount = 0;
        new AMThresholdApplier();
        int queuerid = 0;
        try {
            final String hostname = (String) propagatedMap.get("hostname");
            final Integer resid = (Integer) propagatedMap.get("resourceid");
            queries = new ArrayList<String>();
            //          And fetching all mappings in the table for this host 
            final HashMap<Integer, Map<String, String>> monitoredQueueList = new HashMap<Integer, Map<String, String>>();
            // The host id is joined straight into the SQL, so propagatedMap must hold an Integer
            // under "resourceid"; otherwise the cast above fails and the method returns the map
            // unchanged.
            String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_DTAQ' and pcm.PARENTID=" + resid;
            data = AMConnectionPool.executeQueryStmt(query);
            while (data.next()) {
                ++monqueuecount;
                final Map<String, String> queueMap = new HashMap<String, String>();
                queueMap.put("RESOURCENAME", data.getString("RESOURCENAME"));
                queueMap.put("DISPLAYNAME", data.getString("DISPLAYNAME"));
                queueMap.put("RESOURCEID", data.getString("RESOURCEID"));
                // Keys are 1-based counters in read order. HashMap iteration order is not
                // guaranteed, so rows are processed in arbitrary order.
                queueMap.put("ID", "" + monqueuecount);
                monitoredQueueList.put(monqueuecount, queueMap);
            }
            AMConnectionPool.closeStatement(data);
            final String insertMonQueues = "insert into AM_AS400_MONITOREDDATAQUEUES values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // No statement is prepared for a host with no queues, and the null check before
            // executeBatch depends on that.
            if (monqueuecount > 0) {
                monQueuesinsertionStmt = AMConnectionPool.getPreparedStatement(insertMonQueues);
            }
            for (final Map<String, String> map : monitoredQueueList.values()) {
                String qName[] = new String[2];
                String queuename = "";
                String libname = "";
                final String toRemove = "-";
                String queue_name = "";
                String disp_name = "";
                queue_name = map.get("RESOURCENAME");
                disp_name = map.get("DISPLAYNAME");
                try {
                    final String prefix = ":DTAQ-";
                    String resPart = "";
                    // The part after the prefix is split on the first "-" only, so
                    // "xx:DTAQ-Q1-LIB" gives queue "Q1" and library "LIB". If the prefix is
                    // absent, indexOf returns -1 and the substring starts at offset 5 of the name
                    // instead of failing.
                    resPart = "" + queue_name.substring(queue_name.indexOf(prefix) + prefix.length());
                    // A name with no "-" yields a one-element array, and qName[1] below then
                    // throws outside this try, so the whole method ends through the outer catch.
                    qName = resPart.split(toRemove, 2);
                } catch (final Exception e) {
                    qName = new String[] { "QUEUENAME", "LIBRARY" };
                    AMLog.serverErr("AS400DataCollector : monDataQueueDetails : for resource : " + resourcenameWithId + ", Problem while getting dataqueue details by splitting the res name for data queue : " + queue_name + " due to error : " + e.getMessage() + ".So setting default " + qName[0]);
                }
                queuename = qName[0];
                libname = qName[1];
                queuerid = Integer.parseInt(map.get("RESOURCEID"));
                try {
                    Calendar dtaqChangeDate = Calendar.getInstance();
                    Calendar as400Date = null;
                    // Queues missing on the server are reported in the failed list instead of
                    // being inserted, so the batch holds only queues that exist.
                    if (AS400Util.isObjectExists(destinationAS400, queuename, libname, "DTAQ")) {
                        final Map<String, Object> dta_q = AS400Util.getDataQueueAttributes(destinationAS400, queuename, libname);
                        final Map<String, Object> as400ObjectAttr = AS400Util.getAs400ObjectAttributes(destinationAS400, queuename, libname, "DTAQ");
                        final Map<String, Object> monDtaqObjectAttributes = new HashMap<String, Object>();
                        monDtaqObjectAttributes.putAll(dta_q);
                        monDtaqObjectAttributes.putAll(as400ObjectAttr);
                        long size = -1L;
                        long entriesAllocated = 0L;
                        long maxEntries = 0L;
                        long currEntries = 0L;
                        long currEntriesPer = 0L;
                        long allocatedEntriesPer = 0L;
                        long lastchange = 0L;
                        long startEntries = 0L;
                        try {
                            dtaqChangeDate.setTime((Date) monDtaqObjectAttributes.get("CHANGE_DATE"));
                            size = Long.parseLong("" + monDtaqObjectAttributes.get("OBJECT_SIZE"));
                            // Size is stored in KB by integer division, e.g. 5000 bytes becomes 4.
                            // A non-positive size keeps its value so -1 still marks "unknown".
                            if (size > 0L) {
                                size /= 1024L;
                            }
                            as400Date = AS400Util.getAS400ServerTime(destinationAS400);
                            lastchange = as400Date.getTimeInMillis() - dtaqChangeDate.getTimeInMillis();
                            // Age of the last change in whole minutes, measured against the AS400
                            // server clock rather than the local one. The BigDecimal is rounded to
                            // two places and longValue then truncates, so 150000 ms gives 2.50 and
                            // then 2.
                            lastchange = new BigDecimal(lastchange).divide(new BigDecimal(60000), 2, RoundingMode.HALF_UP).longValue();
                        } catch (final Exception es) {
                            size = -1L;
                            es.printStackTrace();
                        }
                        try {
                            entriesAllocated = Long.parseLong("" + monDtaqObjectAttributes.get("ENTRIES_ALLOCATED"));
                            maxEntries = Long.parseLong("" + monDtaqObjectAttributes.get("MAX_ENTRIES"));
                            currEntries = Long.parseLong("" + monDtaqObjectAttributes.get("MESSAGES"));
                            startEntries = Long.parseLong("" + monDtaqObjectAttributes.get("INITIAL_ENTRIES"));
                            // Percentages stay 0 when the queue is empty, so an empty queue never
                            // divides and never reports -1.
                            if (currEntries > 0L) {
                                // Both percentages are whole-number truncations of integer
                                // division, e.g. 37 entries of 500 gives 3719 / 500... rather 3700
                                // / 500 = 7. A zero maxEntries or entriesAllocated throws
                                // ArithmeticException, which the catch below turns into -1 for
                                // both percentages.
                                currEntriesPer = currEntries * 100L / maxEntries;
                                allocatedEntriesPer = currEntries * 100L / entriesAllocated;
                            }
                        } catch (final Exception ex13) {
                            allocatedEntriesPer = -1L;
                            currEntriesPer = -1L;
                            ex13.printStackTrace();
                        }
                        monDtaqObjectAttributes.put("OBJECT_SIZE", size);
                        monDtaqObjectAttributes.put("LAST_CHANGED", lastchange);
                        monDtaqObjectAttributes.put("ENTRIES_ALLOCATED_UTIL", allocatedEntriesPer);
                        monDtaqObjectAttributes.put("CURRENT_ENTRIES_PER", currEntriesPer);
                        dataQueueslist.add(monDtaqObjectAttributes);
                        // The statement is non-null here because this loop only runs when
                        // monqueuecount > 0. The parameter order must match the 17 columns of
                        // AM_AS400_MONITOREDDATAQUEUES.
                        monQueuesinsertionStmt.setLong(1, queuerid);
                        monQueuesinsertionStmt.setString(2, queuename);
                        monQueuesinsertionStmt.setString(3, libname);
                        monQueuesinsertionStmt.setString(4, "DTAQ");
                        monQueuesinsertionStmt.setString(5, (String) monDtaqObjectAttributes.get("IFSPATH"));
                        monQueuesinsertionStmt.setString(6, (String) monDtaqObjectAttributes.get("SEQUENCE"));
                        monQueuesinsertionStmt.setLong(7, lastchange);
                        monQueuesinsertionStmt.setLong(8, size);
                        monQueuesinsertionStmt.setLong(9, currEntries);
                        monQueuesinsertionStmt.setLong(10, entriesAllocated);
                        monQueuesinsertionStmt.setLong(11, startEntries);
                        monQueuesinsertionStmt.setLong(12, maxEntries);
                        monQueuesinsertionStmt.setString(13, (String) monDtaqObjectAttributes.get("MAX_ENTRIES_SPECIFIED"));
                        monQueuesinsertionStmt.setString(14, DBQueryUtil.addEscapeSequence((String) monDtaqObjectAttributes.get("DESCRIPTION")));
                        monQueuesinsertionStmt.setLong(15, allocatedEntriesPer);
                        monQueuesinsertionStmt.setLong(16, currEntriesPer);
                        monQueuesinsertionStmt.setLong(17, startTime);
                        monQueuesinsertionStmt.addBatch();
                    } else {
                        final Map<String, String> failedDataQueuesMap = new HashMap<String, String>();
                        AMLog.serverOut("AS400 DataCollector : Monitored DATA QUEUE " + queue_name + " doesn't exixts for host " + hostname + ":" + queuerid);
                        failedDataQueuesMap.put("QUEUERID", String.valueOf(queuerid));
                        failedDataQueuesMap.put("DISPLAYNAME", disp_name);
                        failedDataQueuesMap.put("ERROR", "Data Queue object does not exists.");
                        failedtomonDataQueuesList.add(failedDataQueuesMap);
                    }
                } catch (final Exception ex) {
                    final Map<String, String> failedDataQueuesMap2 = new HashMap<String, String>();
                    // Only AS400 access errors are reported back as failed queues with their
                    // message; any other error is just printed and the queue is silently left out.
                    if (ex instanceof AS400Exception || ex instanceof AS400SecurityException || ex instanceof ObjectDoesNotExistException) {
                        failedDataQueuesMap2.put("QUEUERID", String.valueOf(queuerid));
                        failedDataQueuesMap2.put("DISPLAYNAME", disp_name);
                        failedDataQueuesMap2.put("ERROR", ex.getMessage());
                        failedtomonDataQueuesList.add(failedDataQueuesMap2);
                    } else {
                        ex.printStackTrace();
                    }
                    AMLog.serverOut("AS400DataCollector : monDataQueueDetails : for resource : " + resourcenameWithId + ", Problem in collecting DataQueue Details of the Monitored dataqueue " + queue_name + " : " + queuerid + "due to Error: " + ex.getMessage());
                }
            }
            AMLog.serverOut("AS400DataCollector : monDataQueueDetails : for resource : " + resourcenameWithId + ", Monitored DATA QUEUES Count : " + monqueuecount);
            // With no monitored queues the map gets neither key, so callers must treat an absent
            // key as "nothing to show".
            if (monqueuecount > 0) {
                propagatedMap.put("mondataqueuedetails", dataQueueslist);
                if (!failedtomonDataQueuesList.isEmpty()) {
                    propagatedMap.put("dataqueuesfailedtomon", failedtomonDataQueuesList);
                }
            }
            // The batch is written once after every queue is read, and a batch failure is only
            // logged. The collected details are still returned in propagatedMap.
            try {
                final long monDataQueuesStartTime = System.currentTimeMillis();
                if (monQueuesinsertionStmt != null) {
                    AMConnectionPool.executeBatch(monQueuesinsertionStmt);
                }
                final long monDataQueuesEndTime = System.currentTimeMillis();
                AMLog.serverOut("AS400DataCollector : monDataQueueDetails : for resource : " + resourcenameWithId + ", Executed batch Statements - mon data queues in " + (monDataQueuesEndTime - monDataQueuesStartTime) + "ms");
            } catch (final Exception exp) {
                AMLog.serverErr("AS400DataCollector : monDataQueueDetails : for resource : " + resourcenameWithId + ", Problem in Executing batch Statements - mon data queues due to error : " + exp.getMessage());
                exp.printStackTrace();
            }
            return propagatedMap;
        } catch (final Exception e2) {
            e2.printStackTrace();
            return propagatedMap;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(data, monQueuesinsertionStmt);
            destinationAS400.disconnectAllServices();
        }
    }

    /**
     * Same flow as monDataQueueDetails, for job queues mapped under this host, writing to
     * AM_AS400_MONITOREDJOBQUEUES.
     */
    public Map<String, Object> monJobQueueDetails(final AS400 destinationAS400, final Map<String, Object> propagatedMap, final long startTime) {
        final String resourcenameWithId = propagatedMap.get("hostname") + "_" + propagatedMap.get("resourceid");
        ResultSet data = null;
        List<String> queries = null;
        PreparedStatement monQueuesinsertionStmt = null;
        final List<Map<String, String>> failedtomonDataQueuesList = new ArrayList<Map<String, String>>();
        final List<Map<String, Object>> jobQueueslist = new ArrayList<Map<String, Object>>();
        int monqueuecount = 0;
        new AMThresholdApplier();
        int queuerid = 0;
        try {
            final String hostname = (String) propagatedMap.get("hostname");
            final Integer resid = (Integer) propagatedMap.get("resourceid");
            queries = new ArrayList<String>();
            //          And fetching all mappings in the table for this host 
            final HashMap<Integer, Map<String, String>> monitoredQueueList = new HashMap<Integer, Map<String, String>>();
            String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_JOBQ' and pcm.PARENTID=" + resid;
            data = AMConnectionPool.executeQueryStmt(query);
            while (data.next()) {
                ++monqueuecount;
                final Map<String, String> queueMap = new HashMap<String, String>();
                queueMap.put("RESOURCENAME", data.getString("RESOURCENAME"));
                queueMap.put("DISPLAYNAME", data.getString("DISPLAYNAME"));
                queueMap.put("RESOURCEID", data.getString("RESOURCEID"));
                queueMap.put("ID", "" + monqueuecount);
                monitoredQueueList.put(monqueuecount, queueMap);
            }
            AMConnectionPool.closeStatement(data);
            final String insertMonQueues = "insert into AM_AS400_MONITOREDJOBQUEUES values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            if (monqueuecount > 0) {
                monQueuesinsertionStmt = AMConnectionPool.getPreparedStatement(insertMonQueues);
            }
            for (final Map<String, String> map : monitoredQueueList.values()) {
                String qName[] = new String[2];
                String queuename = "";
                String libname = "";
                final String toRemove = "-";
                String queue_name = "";
                String disp_name = "";
                queue_name = map.get("RESOURCENAME");
                disp_name = map.get("DISPLAYNAME");
                try {
                    final String prefix = ":JOBQ-";
                    String resPart = "";
                    resPart = "" + queue_name.substring(queue_name.indexOf(prefix) + prefix.length());
                    qName = resPart.split(toRemove, 2);
                } catch (final Exception e) {
                    qName = new String[] { "QUEUENAME", "LIBRARY" };
                    AMLog.serverErr("AS400DataCollector : monJobQueueDetails : for resource : " + resourcenameWithId + ", Problem while getting jobqueue details by splitting the res name for data queue : " + queue_name + " due to error : " + e.getMessage() + ".So setting default " + qName[0]);
                }
                queuename = qName[0];
                libname = qName[1];
                queuerid = Integer.parseInt(map.get("RESOURCEID"));
                try {
                    long size = -1L;
                    if (AS400Util.isObjectExists(destinationAS400, queuename, libname, "JOBQ")) {
                        final Map<String, Object> jobq = AS400Util.getJOBQueueAttributes(destinationAS400, queuename, libname);
                        final Map<String, Object> as400ObjectAttr = AS400Util.getAs400ObjectAttributes(destinationAS400, queuename, libname, "JOBQ");
                        final Map<String, Object> monJobqObjAttributes = new HashMap<String, Object>();
                        monJobqObjAttributes.putAll(jobq);
                        monJobqObjAttributes.putAll(as400ObjectAttr);
                        try {
                            // A missing OBJECT_SIZE key gives -1 directly. A present but
                            // unparsable value also ends up as -1 through the catch below.
                            size = (monJobqObjAttributes.containsKey("OBJECT_SIZE")) ? Long.parseLong("" + monJobqObjAttributes.get("OBJECT_SIZE")) : -1L;
                            if (size > 0L) {
                                size /= 1024L;
                            }
                        } catch (final Exception ns) {
                            size = -1L;
                            ns.printStackTrace();
                        }
                        monJobqObjAttributes.put("OBJECT_SIZE", size);
                        jobQueueslist.add(monJobqObjAttributes);
                        // The parameter order must match the 15 columns of the insert.
                        // SEQUENCE_NUMBER, DAYS_USED, JOBS and CURRENT_ACTIVE are parsed here, so
                        // a missing or non-numeric value throws before addBatch, and the queue is
                        // then skipped.
                        monQueuesinsertionStmt.setLong(1, queuerid);
                        monQueuesinsertionStmt.setString(2, queuename);
                        monQueuesinsertionStmt.setString(3, libname);
                        monQueuesinsertionStmt.setString(4, "JOBQ");
                        monQueuesinsertionStmt.setString(5, (String) monJobqObjAttributes.get("IFSPATH"));
                        monQueuesinsertionStmt.setLong(6, Long.parseLong("" + monJobqObjAttributes.get("SEQUENCE_NUMBER")));
                        monQueuesinsertionStmt.setString(7, (String) monJobqObjAttributes.get("SUBSYSTEM"));
                        monQueuesinsertionStmt.setString(8, (String) monJobqObjAttributes.get("SUBSYSTEM_LIBRARY"));
                        monQueuesinsertionStmt.setString(9, (String) monJobqObjAttributes.get("STATUS"));
                        monQueuesinsertionStmt.setLong(10, Long.parseLong("" + monJobqObjAttributes.get("DAYS_USED")));
                        monQueuesinsertionStmt.setLong(11, size);
                        monQueuesinsertionStmt.setString(12, DBQueryUtil.addEscapeSequence((String) monJobqObjAttributes.get("DESCRIPTION")));
                        monQueuesinsertionStmt.setLong(13, Long.parseLong("" + monJobqObjAttributes.get("JOBS")));
                        monQueuesinsertionStmt.setLong(14, Long.parseLong("" + monJobqObjAttributes.get("CURRENT_ACTIVE")));
                        monQueuesinsertionStmt.setLong(15, startTime);
                        monQueuesinsertionStmt.addBatch();
                    } else {
                        final Map<String, String> failedDataQueuesMap = new HashMap<String, String>();
                        AMLog.serverOut("AS400 DataCollector : Monitored JOB QUEUE " + queue_name + " doesn't exixts for host " + hostname + ":" + queuerid);
                        failedDataQueuesMap.put("QUEUERID", String.valueOf(queuerid));
                        failedDataQueuesMap.put("DISPLAYNAME", disp_name);
                        failedDataQueuesMap.put("ERROR", "Job Queue object does not exists.");
                        failedtomonDataQueuesList.add(failedDataQueuesMap);
                    }
                } catch (final Exception ex) {
                    final Map<String, String> failedDataQueuesMap2 = new HashMap<String, String>();
                    if (ex instanceof AS400Exception || ex instanceof AS400SecurityException || ex instanceof ObjectDoesNotExistException) {
                        failedDataQueuesMap2.put("QUEUERID", String.valueOf(queuerid));
                        failedDataQueuesMap2.put("DISPLAYNAME", disp_name);
                        failedDataQueuesMap2.put("ERROR", ex.getMessage());
                        failedtomonDataQueuesList.add(failedDataQueuesMap2);
                    } else {
                        ex.printStackTrace();
                    }
                    AMLog.serverErr("AS400DataCollector : monJobQueueDetails : for resource : " + resourcenameWithId + ", Problem in collecting JobQueue Details of the Monitored jobqueue " + queue_name + " : " + queuerid + "due to Error: " + ex.getMessage());
                }
                // The queries list is only filled and is never read in this method.
                queries.add(insertMonQueues);
            }
            AMLog.serverOut("AS400 DataCollector : Monitored JOB QUEUES Count for host " + hostname + ":" + monqueuecount);
            if (monqueuecount > 0) {
                propagatedMap.put("monjobqueuedetails", jobQueueslist);
                if (!failedtomonDataQueuesList.isEmpty()) {
                    propagatedMap.put("jobqueuesfailedtomon", failedtomonDataQueuesList);
                }
            }
            try {
                final long monJobQueuesStartTime = System.currentTimeMillis();
                if (monQueuesinsertionStmt != null) {
                    AMConnectionPool.executeBatch(monQueuesinsertionStmt);
                }
                final long monJobQueuesEndTime = System.currentTimeMillis();
                AMLog.serverOut("AS400DataCollector : monJobQueueDetails : for resource : " + resourcenameWithId + ", Executed batch Statements - mon job queues for AS400 server in " + (monJobQueuesEndTime - monJobQueuesStartTime) + "ms");
            } catch (final Exception exp) {
                AMLog.serverErr("AS400DataCollector : monJobQueueDetails : for resource :" + resourcenameWithId + ", Problem in Executing batch Statements - mon job queues due to error : " + exp.getMessage());
                exp.printStackTrace();
            }
            return propagatedMap;
        } catch (final Exception e2) {
            e2.printStackTrace();
            return propagatedMap;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(data, monQueuesinsertionStmt);
            destinationAS400.disconnectAllServices();
        }
    }
}
