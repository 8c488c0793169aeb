package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Collects SAP RFC and queue data for one resource. Each handler stores this poll's rows, applies
 * thresholds to child monitors, and, when "am.sap.delete.rfc.mo" is on, deletes child monitors the
 * SAP system no longer reports.
 */
public class SAPDataCollector implements ApplnDataCollectionInf {

    /**
     * Holds keys such as resid + "#TRFC" or resid + "#QINDATA". A present key skips the SAP query
     * for that kind of data on that resource.
     */
    Set<String> restrictedRFC = new HashSet<>();

    /**
     * Every exception is caught inside, so callers never see one despite the throws clause.
     */
    private void handleTRFCCall(CCMSQueryHandlerInf h, int resid, long coltime, ArrayList<String> attrs) throws Exception {
        long prvpoll = 0L;
        try {
            // With the flag on, earlier rows for this resource are removed first, so the table
            // keeps only the calls fetched in this poll.
            if (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                PreparedStatement ps1 = null;
                try {
                    ps1 = AMConnectionPool.getPreparedStatement("DELETE from AM_SAP_TRFCCallInfo where RESOURCEID=?");
                    ps1.setInt(1, resid);
                    AMConnectionPool.executeUpdateStmt(ps1);
                    AMLog.logERPDC("SAPDataCollector :: handleTRFCCall() :: RESOURCEID: "+resid+" :: AM_SAP_TRFCCallInfo - deletion successful");
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(ps1);
                }
            }
            // Starts empty so the severity check below still runs on an empty map when TRFC
            // collection is restricted.
            HashMap<String, HashMap> table = new HashMap<String, HashMap>();
            if (!restrictedRFC.contains(resid + "#TRFC")) {
                try {
                    // A last-poll time of 0 means no earlier poll, so only calls from this
                    // collection time onward are asked for. If the lookup throws, prvpoll stays 0
                    // and the filter starts from the epoch.
                    prvpoll = ConfMonitorUtil.getInstance().getLastDCTime(String.valueOf(resid));
                    if (prvpoll == 0L) {
                        prvpoll = coltime;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String date = sdf.format(new Date(prvpoll));
                // Characters 0-7 of the formatted time give yyyyMMdd for ARFCDATUM and characters
                // 8-13 give HHmmss for ARFCUZEIT. The two columns are compared separately, so a
                // row must meet both bounds.
                String condition = "ARFCDATUM >= '" + date.substring(0, 8) + "' AND ARFCUZEIT >= '" + date.substring(8, 14) + "'";
                table = h.getTRFCData(condition);
                PreparedStatement ps = null;
                try {
                    // No statement is prepared when SAP returns nothing.
                    if (!table.isEmpty()) {
                        ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_TRFCCallInfo (RESOURCEID,TID,CALLER,FNAME,DESTINATION,TIME,STATUS,MESSAGE,TCODE,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?)");
                        for (String key : table.keySet()) {
                            HashMap rfc = (HashMap) table.get(key);
                            ps.setInt(1, resid);
                            ps.setString(2, (String) rfc.get("ARFCTIDCNT"));
                            ps.setString(3, (String) rfc.get("ARFCUSER"));
                            ps.setString(4, (String) rfc.get("ARFCFNAM"));
                            ps.setString(5, (String) rfc.get("ARFCDEST"));
                            // Date and time are joined back into yyyyMMddHHmmss and parsed with
                            // the same format in the server's default time zone. A missing
                            // ARFCDATUM throws here, which drops the whole batch because the batch
                            // runs only after the loop.
                            Date dt = sdf.parse(rfc.get("ARFCDATUM").toString() + rfc.get("ARFCUZEIT"));
                            ps.setLong(6, dt.getTime());
                            ps.setString(7, (String) rfc.get("ARFCSTATE"));
                            ps.setString(8, (String) rfc.get("ARFCMSG"));
                            ps.setString(9, (String) rfc.get("ARFCTCODE"));
                            ps.setLong(10, coltime);
                            ps.addBatch();
                        }
                        AMConnectionPool.executeBatch(ps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
            // Runs even when collection was restricted or returned nothing. An empty result means
            // no threshold is applied.
            AMThresholdApplier apply = new AMThresholdApplier();
            HashMap map = getSeverityAndMessageOfTRFC(resid, table);
            if (!map.isEmpty()) {
                // The severity value must parse as an int; a failure is caught by the outer
                // handler.
                int sev = Integer.parseInt(map.get("severity").toString());
                String message = (String)map.get("message");
                apply.applyThreshold(resid, 3790, sev, coltime, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPDataCollector :: handleTRFCCall() :: RESOURCEID: "+resid+" :: Error occured in TRFC Insertion :: ErrorMessage: "+e.getMessage());
        }
    }

    /**
     * Each outbound queue scheduler maps to a child monitor keyed by its name. Names not seen
     * before get a new monitor, and with the delete flag on, children missing from this poll are
     * deleted.
     */
    private void handleQoutSchedular(CCMSQueryHandlerInf h, int resid, long coltime, HashMap<String, ArrayList<String>> allAttrs) throws Exception {
        AMThresholdApplier apply = new AMThresholdApplier();
        new DataCollectionControllerUtil();
        Vector vec = new Vector();
        PreparedStatement ps = null;
        HashMap<String, HashMap> table = new HashMap();
        try {
            // Maps child name to monitor id as a string. It is read before the restriction check,
            // so with the delete flag on, a restricted resource leaves the table empty and every
            // existing child is deleted.
            HashMap existingSchdlr = SAPDataCollector.getExistingChild(resid, "SAP_QOUT_SCHEDULAR");
            if (!restrictedRFC.contains(resid + "#QOUTSCH")) {
                table = h.getQoutScheduler();
                if (!table.isEmpty()) {
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_QSchedularInfo (RESOURCEID,QTYPE,CLIENT,STATE,GROUPINFO,HOST,TIME,COLLECTIONTIME) values(?,?,?,?,?,?,?,?)");
                    for (String schdlrName : table.keySet()) {
                        HashMap qoutschedular = table.get(schdlrName);
                        String eschdlrID = (String) existingSchdlr.get(schdlrName);
                        // The stored id must parse as an int.
                        int schdlrID = eschdlrID != null ? Integer.parseInt(eschdlrID) : this.getNewMO(resid, schdlrName, schdlrName, "SAP_QOUT_SCHEDULAR", "SAP Qout Schedular");
                        ArrayList<String> attrs = new ArrayList();
                        // Children with no configured attributes get an empty list, so no pattern
                        // matching runs for them.
                        if (allAttrs.containsKey(String.valueOf(schdlrID))) {
                            attrs = allAttrs.get(String.valueOf(schdlrID));
                        }
                        ps.setInt(1, schdlrID);
                        ps.setString(2, "QOUT");
                        ps.setString(3, (String)qoutschedular.get("CLIENT"));
                        if (qoutschedular.get("STATE") != null && attrs.contains("3771")) {
                            apply.applyPatternMatcher(schdlrID, 3771, qoutschedular.get("STATE").toString(), coltime, "");
                        }
                        ps.setString(4, (String)qoutschedular.get("STATE"));
                        ps.setString(5, (String)qoutschedular.get("GROUPINFO"));
                        ps.setString(6, (String)qoutschedular.get("HOST"));
                        // DATE must be present and numeric. Otherwise the exception skips the
                        // batch and the deletion step, while the statement is still closed in
                        // finally.
                        ps.setLong(7, Long.parseLong(qoutschedular.get("DATE").toString()));
                        ps.setLong(8, coltime);
                        ps.addBatch();
                        // Seen names are dropped from the existing map so the deletion step below
                        // keeps them.
                        if (existingSchdlr.containsKey(schdlrName) && DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                            existingSchdlr.remove(schdlrName);
                        }
                    }
                    // A failed batch is only printed, so deletion of stale children still runs.
                    try {
                        AMConnectionPool.executeBatch(ps);
                    } catch (Exception be) {
                        be.printStackTrace();
                    }
                }
            }
            if (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                Iterator itrmap = existingSchdlr.entrySet().iterator();
                while (itrmap.hasNext()) {
                    Map.Entry entry = (Map.Entry) itrmap.next();
                    if (!table.containsKey(entry.getKey().toString())) {
                        vec.addElement(entry.getValue().toString());
                    }
                    // Deletes are sent once more than 50 ids have built up, and the rest are sent
                    // after the loop. Example: 120 stale children give deletes of 51, 51 and 18.
                    if (!vec.isEmpty() && vec.size() > 50) {
                        AMLog.logERPDC("SAPDataCollector :: handleQoutSchedular() :: RESOURCEID: "+resid+" :: exceeding 50 entries in QoutSchedular");
                        DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                        vec.clear();
                    }
                }
                if (!vec.isEmpty()) {
                    DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                    vec.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPDataCollector :: handleQoutSchedular() :: RESOURCEID: "+resid+" :: Error occured in QoutSchedular :: ErrorMessage: "+e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Same flow as the outbound scheduler, except that the one-letter STATE code is turned into a
     * word before it is stored and matched.
     */
    private void handleQinschedular(CCMSQueryHandlerInf h, int resid, long coltime, HashMap<String, ArrayList<String>> allAttrs) throws Exception {
        AMThresholdApplier apply = new AMThresholdApplier();
        new DataCollectionControllerUtil();
        Vector vec = new Vector();
        PreparedStatement ps = null;
        HashMap<String, HashMap> table = new HashMap();
        try {
            HashMap existingSchdlr = SAPDataCollector.getExistingChild(resid, "SAP_QIN_SCHEDULAR");
            if (!restrictedRFC.contains(resid + "#QINSCH")) {
                table = h.getQinScheduler();
                if (!table.isEmpty()) {
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_QSchedularInfo (RESOURCEID,QTYPE,CLIENT,STATE,GROUPINFO,HOST,TIME,COLLECTIONTIME) values(?,?,?,?,?,?,?,?)");
                    for (String schdlrName : table.keySet()) {
                        HashMap qoutschedular = table.get(schdlrName);
                        String eschdlrID = (String) existingSchdlr.get(schdlrName);
                        int schdlrID = eschdlrID != null ? Integer.parseInt(eschdlrID) : this.getNewMO(resid, schdlrName, schdlrName, "SAP_QIN_SCHEDULAR", "SAP Qin Schedular");
                        ArrayList<String> attrs = new ArrayList();
                        if (allAttrs.containsKey(String.valueOf(schdlrID))) {
                            attrs = allAttrs.get(String.valueOf(schdlrID));
                        }
                        ps.setInt(1, schdlrID);
                        ps.setString(2, "QIN");
                        ps.setString(3, (String)qoutschedular.get("CLIENT"));
                        // STATE must not be null here, unlike the outbound scheduler; a null
                        // aborts the whole method through the outer catch.
                        String state = qoutschedular.get("STATE").toString();
                        // Codes not listed below are stored and matched unchanged.
                        String stateDesc = state;
                        if (state.equals("A")) {
                            stateDesc = "ACTIVE";
                        } else if (state.equals("I")) {
                            stateDesc = "INACTIVE";
                        } else if (state.equals("S")) {
                            stateDesc = "SYSFAIL";
                        } else if (state.equals("C")) {
                            stateDesc = "CPICERR";
                        } else if (state.equals("W")) {
                            stateDesc = "WAITING";
                        } else if (state.equals("T")) {
                            stateDesc = "STARTING";
                        } else if (state.equals("L")) {
                            stateDesc = "RESOURCE LACK";
                        } else if (state.equals("B")) {
                            stateDesc = "BATCH";
                        }
                        if (stateDesc != null && attrs.contains("3776")) {
                            apply.applyPatternMatcher(schdlrID, 3776, stateDesc, coltime, "");
                        }
                        // The column holds the word, not the raw code, so patterns for 3776 must
                        // match words such as ACTIVE.
                        ps.setString(4, stateDesc);
                        ps.setString(5, (String)qoutschedular.get("GROUPINFO"));
                        ps.setString(6, (String)qoutschedular.get("HOST"));
                        ps.setLong(7, Long.parseLong(qoutschedular.get("DATE").toString()));
                        ps.setLong(8, coltime);
                        ps.addBatch();
                        if (existingSchdlr.containsKey(schdlrName) && DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                            existingSchdlr.remove(schdlrName);
                        }
                    }
                    try {
                        AMConnectionPool.executeBatch(ps);
                    } catch (Exception be) {
                        be.printStackTrace();
                    }
                }
            }
            if (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                Iterator itrmap = existingSchdlr.entrySet().iterator();
                while (itrmap.hasNext()) {
                    Map.Entry entry = (Map.Entry) itrmap.next();
                    if (!table.containsKey(entry.getKey().toString())) {
                        vec.addElement(entry.getValue().toString());
                    }
                    if (!vec.isEmpty() && vec.size() > 50) {
                        AMLog.logERPDC("SAPDatacollector :: handleQinschedular :: exceeding 50 entries in Qinschedular");
                        DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                        vec.clear();
                    }
                }
                if (!vec.isEmpty()) {
                    DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                    vec.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPDataCollector :: handleQinschedular() :: RESOURCEID: "+resid+" :: Error occured in Qinschedular :: ErrorMessage: "+e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Outbound queues: one child monitor per queue name, with STATE and MSG each matched against
     * their own attribute.
     */
    private void handleQoutData(CCMSQueryHandlerInf h, int resid, long coltime, HashMap<String, ArrayList<String>> allAttrs) throws Exception {
        AMThresholdApplier apply = new AMThresholdApplier();
        new DataCollectionControllerUtil();
        Vector vec = new Vector();
        PreparedStatement ps = null;
        HashMap<String, HashMap> list = new HashMap();
        try {
            // Read before the restriction check, so a restricted resource with the delete flag on
            // has all its queue children deleted.
            HashMap existingqout = SAPDataCollector.getExistingChild(resid, "SAP_QOUT_DATA");
            if (!restrictedRFC.contains(resid + "#QOUTDATA")) {
                list = h.getQoutData();
                if (!list.isEmpty()) {
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_QoutData (RESOURCEID,CLIENT,QNAME,DESTINATION,STATE,MSG,DATE,COLLECTIONTIME) values(?,?,?,?,?,?,?,?)");
                    for (String qname : list.keySet()) {
                        HashMap qoutdata = (HashMap) list.get(qname);
                        String eqoutID = (String) existingqout.get(qname);
                        int qoutID = eqoutID != null ? Integer.parseInt(eqoutID) : this.getNewMO(resid, qname, qname, "SAP_QOUT_DATA", "SAP Qout Data");
                        ArrayList<String> attrs = new ArrayList();
                        if (allAttrs.containsKey(String.valueOf(qoutID))) {
                            attrs = allAttrs.get(String.valueOf(qoutID));
                        }
                        ps.setInt(1, qoutID);
                        ps.setString(2, (String)qoutdata.get("CLIENT"));
                        ps.setString(3, (String)qoutdata.get("QNAME"));
                        // The map key "DEST" fills the DESTINATION column.
                        ps.setString(4, (String)qoutdata.get("DEST"));
                        if (qoutdata.get("STATE") != null && attrs.contains("3781")) {
                            apply.applyPatternMatcher(qoutID, 3781, qoutdata.get("STATE").toString(), coltime, "");
                        }
                        ps.setString(5, (String)qoutdata.get("STATE"));
                        if (qoutdata.get("MSG") != null && attrs.contains("3782")) {
                            apply.applyPatternMatcher(qoutID, 3782, qoutdata.get("MSG").toString(), coltime, "");
                        }
                        ps.setString(6, (String)qoutdata.get("MSG"));
                        // DATE must be present and numeric, or the batch and the deletion step are
                        // both skipped.
                        ps.setLong(7, Long.parseLong(qoutdata.get("DATE").toString()));
                        ps.setLong(8, coltime);
                        ps.addBatch();
                        if (existingqout.containsKey(qname) && DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                            existingqout.remove(qname);
                        }
                    }
                    // A batch failure is only printed, so stale children are still deleted.
                    try {
                        AMConnectionPool.executeBatch(ps);
                    } catch (Exception be) {
                        be.printStackTrace();
                    }
                }
            }
            if (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                Iterator itrmap = existingqout.entrySet().iterator();
                while (itrmap.hasNext()) {
                    Map.Entry entry = (Map.Entry) itrmap.next();
                    if (!list.containsKey(entry.getKey().toString())) {
                        vec.addElement(entry.getValue().toString());
                    }
                    // Deletes go out in groups of 51, with the remainder sent after the loop.
                    if (!vec.isEmpty() && vec.size() > 50) {
                        AMLog.logERPDC("SAPDatacollector : exceeding 50 entries in QoutData");
                        DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                        vec.clear();
                    }
                }
                if (!vec.isEmpty()) {
                    DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                    vec.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPDataCollector :: handleQoutData() :: RESOURCEID: "+resid+" :: Error occured in QoutData :: ErrorMessage: "+e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Inbound queues, handled like outbound queues but with no destination column. Errors are only
     * printed, with no entry written to the ERP data-collection log.
     */
    private void handleQinData(CCMSQueryHandlerInf h, int resid, long coltime, HashMap<String, ArrayList<String>> allAttrs) throws Exception {
        AMThresholdApplier apply = new AMThresholdApplier();
        new DataCollectionControllerUtil();
        Vector vec = new Vector();
        PreparedStatement ps = null;
        HashMap<String, HashMap> list = new HashMap();
        try {
            // Read before the restriction check, so a restricted resource with the delete flag on
            // loses all its inbound queue children.
            HashMap existingqin = SAPDataCollector.getExistingChild(resid, "SAP_QIN_DATA");
            if (!restrictedRFC.contains(resid + "#QINDATA")) {
                list = h.getQinData();
                if (!list.isEmpty()) {
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_QinData (RESOURCEID,CLIENT,QNAME,STATE,MSG,DATE,COLLECTIONTIME) values(?,?,?,?,?,?,?)");
                    for (String qname : list.keySet()) {
                        HashMap qoutdata = (HashMap) list.get(qname);
                        String eqinID = (String) existingqin.get(qname);
                        int qinID = eqinID != null ? Integer.parseInt(eqinID) : this.getNewMO(resid, qname, qname, "SAP_QIN_DATA", "SAP Qin Data");
                        ArrayList<String> attrs = new ArrayList();
                        if (allAttrs.containsKey(String.valueOf(qinID))) {
                            attrs = allAttrs.get(String.valueOf(qinID));
                        }
                        ps.setInt(1, qinID);
                        ps.setString(2, (String)qoutdata.get("CLIENT"));
                        ps.setString(3, (String)qoutdata.get("QNAME"));
                        // STATE and MSG are matched against separate attributes, and only when
                        // each value is present.
                        if (qoutdata.get("STATE") != null && attrs.contains("3786")) {
                            apply.applyPatternMatcher(qinID, 3786, qoutdata.get("STATE").toString(), coltime, "");
                        }
                        ps.setString(4, (String)qoutdata.get("STATE"));
                        if (qoutdata.get("MSG") != null && attrs.contains("3787")) {
                            apply.applyPatternMatcher(qinID, 3787, qoutdata.get("MSG").toString(), coltime, "");
                        }
                        ps.setString(6, (String)qoutdata.get("MSG"));
                        ps.setString(5, (String)qoutdata.get("MSG"));
                        ps.setLong(6, Long.parseLong(qoutdata.get("DATE").toString()));
                        ps.setLong(7, coltime);
                        ps.addBatch();
                        if (existingqin.containsKey(qname) && DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                            existingqin.remove(qname);
                        }
                    }
                    // A batch failure is only printed, so the deletion step still runs.
                    try {
                        AMConnectionPool.executeBatch(ps);
                    } catch (Exception be) {
                        be.printStackTrace();
                    }
                }
            }
            if (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")) {
                Iterator itrmap = existingqin.entrySet().iterator();
                while (itrmap.hasNext()) {
                    Map.Entry entry = (Map.Entry) itrmap.next();
                    if (!list.containsKey(entry.getKey().toString())) {
                        vec.addElement(entry.getValue().toString());
                    }
                    // Deletes go out in groups of 51, with any remainder sent after the loop.
                    if (!vec.isEmpty() && vec.size() > 50) {
                        AMLog.logERPDC("SAPDatacollector :: handleQinData() :: exceeding 50 entries in QinData");
                        DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                        vec.clear();
                    }
                }
                if (!vec.isEmpty()) {
                    DataCollectionControllerUtil.deleteMO(String.valueOf(resid), vec, true);
                    vec.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
