/*
 * Records self-diagnostic faults in three tables (DIAGNOSTICSEVENT, DIAGNOSTICSALERT,
 * DIAGNOSTICSANNOTATION) and reads them back as string maps for the web layer. Writers validate an
 * input map, then overwrite any row with the same ID: "replace into" on most databases, or a
 * delete followed by an insert when the db type is mssql or pgsql. saveFault always writes the
 * event before the alert, and clearAlert builds such an event/alert pair to mark an alert cleared.
 * On an admin server, clearAlert instead forwards the request over HTTP to the managed server
 * whose ID range holds the alert. The list, count and detail readers get their SQL text from
 * private builders that share a criteria map (COUNT_QUERY, LIMIT, SHOW_ALL, ALERT_ID), and paging
 * readers also write noOfRows and selectedPage back onto the request.
 */
package com.calvodex.appmanager.diagnostics.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ManagedAPICallUtil;
import com.calvodex.appmanager.diagnostics.constants.DiagnosticsConstants;
import com.calvodex.appmanager.diagnostics.tools.DiagnosticThresholdApplier;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.postgresql.util.PSQLException;

/**
 * Callers obtain the single shared object through getInstance; the constructor is private.
 */
public class APMDiagnosticsFaultHandler implements DiagnosticsConstants {

    /**
     * Cached instance that getInstance creates on its first call and hands back on every later
     * call.
     */
    private static APMDiagnosticsFaultHandler faultHandler=null;
    /**
     * Column of AM_MAS_SERVER that holds the first ID of a managed server's allotted range;
     * getMASServerProperties derives MINRANGE and MAXRANGE from it.
     */
    private static final String ALLOTED_GLOBAL_RANGE="ALLOTED_GLOBAL_RANGE";
    /**
     * Database type string that picks SQL dialect branches. The save methods compare it to "mssql"
     * or "pgsql" ignoring case, while the query builders test equality with "mssql" exactly. The
     * "mysql" initializer is replaced in the constructor.
     */
    private String db ="mysql";

    /**
     * Replaces the default db value with the am.dbserver.type system property, so every later
     * dialect choice follows that property.
     */
    private APMDiagnosticsFaultHandler(){
        db = System.getProperty("am.dbserver.type");
    }

    /**
     * The first call constructs the handler and stores it in faultHandler. Every later call
     * returns that same object.
     */
    public static APMDiagnosticsFaultHandler getInstance(){
        faultHandler = (faultHandler !=null)?faultHandler: new APMDiagnosticsFaultHandler();
        return faultHandler;

    }

    /**
     * Validates one alert map, writes it to DIAGNOSTICSALERT, then sends a self-monitoring
     * notification if AM_DIAGNOSTIC_CONF enables one for the diagnostic's prefix. Invalid input
     * throws an Exception. Once validation passes, insert errors and notification errors are only
     * printed, so the method returns true either way.
     */
    private boolean saveAlert(Map<String, String> alert) throws Exception
    {
        String alertId = alert.get("ALERT_ID");
        String state = alert.get("STATE");
        String diagnosticName = alert.get("DIAGONISTIC_NAME");
        String message = alert.get("MESSAGE");
        String description = alert.get("DESCRIPTION");
        String tTime = alert.get("CREATED_TIME");
        String prodId = alert.get("PROD_ID");
        String parentName =alert.get("PARENT_NAME");
        // PARENT_NAME and SOLUTION are optional, and a missing one is stored as an empty string
        // rather than null.
        parentName  =(parentName ==null)? "":parentName ;
        String solution = alert.get("SOLUTION");
        solution = (solution == null)? "" : solution;
        // A blank or missing PROD_ID is taken from getProdID: the managed server index, or 0
        // elsewhere.
        if(prodId == null || prodId.trim().equals(""))
        {
            prodId = Integer.toString(getProdID());
        }
        // ALERT_ID, STATE, DIAGONISTIC_NAME, MESSAGE, DESCRIPTION and CREATED_TIME must all pass
        // stringValidate. The ID and the creation time must also pass longValidate. A failing map
        // is logged and rejected before any SQL runs.
        if(!SelfDiagnosticUtil.stringValidate(alertId) || !SelfDiagnosticUtil.stringValidate(state) || !SelfDiagnosticUtil.stringValidate(diagnosticName)
                || !SelfDiagnosticUtil.stringValidate(message) || !SelfDiagnosticUtil.stringValidate(description) || !SelfDiagnosticUtil.stringValidate(tTime)
                || !SelfDiagnosticUtil.longValidate(alertId) || !SelfDiagnosticUtil.longValidate(tTime))
        {
            AMLog.debug (new StringBuffer("[DIAGNOSTICS-FAULT-SAVE-ERROR] invalid alert passed to store in DB ").append(alert).toString());
            throw new Exception(new StringBuffer("[DIAGNOSTICS-FAULT-SAVE-ERROR] invalid alert passed to store in DB ").append(alert).toString());
        }

        // On the default dialect, "replace into" overwrites a row that has the same primary key,
        // so saving an existing alert ID updates it in place.
        String queryPrefix = "replace into ";

        // These two types get a plain insert instead, so the old row with this ID is deleted first
        // to give the same overwrite effect.
        if(db.trim().equalsIgnoreCase("mssql") || db.trim().equalsIgnoreCase("pgsql")){
            queryPrefix = "insert into ";
            // need to delete previous record with same Alert ID
            String deleteAlertQuery = "delete from DIAGNOSTICSALERT where ID= '"+AMSecurityUtil.parseLong(alertId, false)+"'";
            // executeUpdateQuery only prints its errors, so the insert below runs even if this
            // delete failed.
            executeUpdateQuery(deleteAlertQuery);
        }
        PreparedStatement ps = null;


        try
        {
            String annotationQuery = new StringBuffer(queryPrefix).append(" DIAGNOSTICSALERT(ID,DIAGNOSTIC,PARENT,STATE,MESSAGE,DESCRIPTION,SOLUTION,TIME,PROD_ID) values(?,?,?,?,?,?,?,?,?)").toString();

            // This statement comes from SelfDiagnosticUtil.getConnection, while saveEvent takes
            // its statement from the connection pool.
            ps = SelfDiagnosticUtil.getConnection().prepareStatement(annotationQuery, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // The ID passed longValidate but is parsed as an int here. A value beyond int range
            // throws NumberFormatException, which the catch below prints, and no row is written.
            ps.setInt(1, Integer.parseInt(alertId));
            ps.setString(2, diagnosticName);
            ps.setString(3, parentName);
            ps.setInt(4, Integer.parseInt(state));
            ps.setString(5, message);
            ps.setString(6, description);
            ps.setString(7, solution);
            ps.setLong(8, Long.parseLong(tTime));
            ps.setInt(9, Integer.parseInt(prodId));
            AMConnectionPool.executeUpdateStmt(ps);
        }

        catch (Exception ex)
        {
            // Any failure to build or run the insert is printed and swallowed, and the method
            // still goes on to the notification step.
            ex.printStackTrace();
        }

        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // The notification setting is keyed by the part of the diagnostic name before its first
        // underscore; for example "ABC_1" gives "ABC". A name with no underscore makes
        // substring(0, -1) throw, and that exception leaves saveAlert because this line is outside
        // any try.
        String diskCheck=diagnosticName.substring(0,diagnosticName.indexOf("_"));
        String notificationQuery = "select NOTIFICATION from AM_DIAGNOSTIC_CONF where DIAGONISTICNAME=?";
        PreparedStatement notificationQuery_ps = null;
        try{
            notificationQuery_ps = AMConnectionPool.getPreparedStatement(notificationQuery);
            notificationQuery_ps.setString(1, diskCheck);
            // String.valueOf turns a missing value into "null", which is not "true", so no
            // notification is sent when the setting is absent.
            String isNotificationEnabled = String.valueOf(DBUtil.getSingleDataFromDB(notificationQuery_ps));
            if("true".equalsIgnoreCase(isNotificationEnabled)) {
                // The subject is the localized product name followed by a localized
                // self-monitoring label that includes the diagnostic prefix.
                String subject = FormatUtil.getString("product.name")+ " "+ FormatUtil.getString("- Self Monitoring Alarm -"+diskCheck);
                SelfDiagnosticUtil.reportSelfMonitoringError(subject, message, description);
            }

        }catch(Exception e) {
            // Lookup or reporting errors are printed only, so the saved alert is kept and the
            // method still returns true.
            e.printStackTrace();
        }finally {
            AMConnectionPool.closePreparedStatement(notificationQuery_ps);
        }

        return true;
    }

    /**
     * Validates one event map and writes it to DIAGNOSTICSEVENT, following the same rules as
     * saveAlert. It returns true only when the insert statement completes, and it sends no
     * notification.
     */
    private boolean saveEvent(Map<String , String> event) throws Exception
    {
        boolean toReturn = false;
        String eventId = event.get("EVENT_ID");
        String state = event.get("STATE");
        String diagnosticName = event.get("DIAGONISTIC_NAME");
        String message = event.get("MESSAGE");
        String description = event.get("DESCRIPTION");
        String tTime = event.get("CREATED_TIME");
        String prodId = event.get("PROD_ID");
        String parentName =event.get("PARENT_NAME");
        parentName  = (parentName ==null)? "":parentName ;
        String solution = event.get("SOLUTION");
        solution = (solution == null)? "" : solution;
        // As in saveAlert, a blank PROD_ID falls back to getProdID.
        if(prodId == null || prodId.trim().equals(""))
        {
            prodId = Integer.toString(getProdID());
        }
        // Required fields are the same as for alerts, with EVENT_ID in place of ALERT_ID. A
        // failing map throws, and saveFault and clearAlert pass that exception on to their
        // callers.
        if(!SelfDiagnosticUtil.stringValidate(eventId) || !SelfDiagnosticUtil.stringValidate(state) || !SelfDiagnosticUtil.stringValidate(diagnosticName)
                || !SelfDiagnosticUtil.stringValidate(message) || !SelfDiagnosticUtil.stringValidate(description) || !SelfDiagnosticUtil.stringValidate(tTime)
                || !SelfDiagnosticUtil.longValidate(eventId) || !SelfDiagnosticUtil.longValidate(tTime))
        {

            AMLog.debug (new StringBuffer("[DIAGNOSTICS-FAULT-SAVE-ERROR] invalid event passed to store in DB ").append(event).toString());
            throw new Exception(new StringBuffer("[DIAGNOSTICS-FAULT-SAVE-ERROR] invalid event passed to store in DB ").append(event).toString());
        }

        String queryPrefix = "replace into ";

        // Same delete-then-insert emulation of "replace into" as saveAlert, here keyed on the
        // event ID.
        if(db.trim().equalsIgnoreCase("mssql") || db.trim().equalsIgnoreCase("pgsql")){
            queryPrefix = "insert into ";
            // need to delete previous record with same Event ID
            String deleteEventQuery = "delete from DIAGNOSTICSEVENT where ID= '"+AMSecurityUtil.parseLong(eventId)+"'";
            executeUpdateQuery(deleteEventQuery);
        }
        PreparedStatement ps = null;
        try
        {
            String eventQuery = new StringBuffer(queryPrefix).append(" DIAGNOSTICSEVENT(ID,DIAGNOSTIC,PARENT,STATE,MESSAGE,DESCRIPTION,SOLUTION,TIME,PROD_ID) values(?,?,?,?,?,?,?,?,?)").toString();
            // Unlike saveAlert, the statement comes from the connection pool.
            ps = AMConnectionPool.getPreparedStatement(eventQuery);
            // Event IDs are bound as long, so any value that passed longValidate fits, while alert
            // and annotation IDs are bound as int.
            ps.setLong(1,  AMSecurityUtil.parseLong(eventId));
            ps.setString(2,diagnosticName);
            ps.setString(3, parentName);
            ps.setInt(4,  AMSecurityUtil.parseInt(state,true));
            ps.setString(5,message);
            ps.setString(6, description);
            ps.setString(7, solution);
            ps.setLong(8,  AMSecurityUtil.parseLong(tTime));
            ps.setInt(9,  AMSecurityUtil.parseInt(prodId,true));
            AMConnectionPool.executeUpdateStmt(ps);
            // Reached only after executeUpdateStmt returns without an exception, so false always
            // means the write failed.
            toReturn = true;
        }
        catch (Exception ex)
        {
            // Only the exception message is logged, and the method returns false.
            AMLog.debug("APMDiagnosticsFaultHandler.saveEvent(): error while saving event to DB: "+ex.getMessage());
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toReturn;
    }

    /**
     * Saves the map under "event" first and the map under "alert" only if that event was saved.
     * With no event key or a null event it returns false without touching the alert. With a saved
     * event and no alert it returns true. Validation exceptions from either save propagate out.
     */
    public boolean saveFault(Map<String,Map<String, String>> faultMap) throws Exception
    {
        boolean toReturn = false;
        if(faultMap.containsKey("event"))
        {
            Map<String,String> event = faultMap.get("event");
            if(event != null)
            {
                toReturn = saveEvent(event);
                // The alert is written only after a successful event write, so a failed event
                // never leaves a new alert row behind.
                if(toReturn && faultMap.containsKey("alert"))
                {
                    Map<String,String> alert = faultMap.get("alert");
                    if(alert != null)
                    {
                        toReturn = saveAlert(alert);
                    }
                }
            }
        }

        return toReturn;
    }

    /**
     * Builds an annotation map from the ALERT_ID, ID and NOTE request parameters and the
     * authenticated user, then saves it through the map overload. It returns false for a null
     * request, for a request with no remote user, and for an invalid alert ID or note.
     */
    public boolean saveAnnotation(HttpServletRequest req) throws Exception
    {
        boolean toReturn = false;
        if(req != null)
        {
            Map<String, String> annotationMap = new HashMap<String, String>();
            String alertId =req.getParameter("ALERT_ID");
            String user = req.getRemoteUser();
            String annotationId =req.getParameter("ID");
            String note =req.getParameter("NOTE");

            if(SelfDiagnosticUtil.stringValidate(alertId) && SelfDiagnosticUtil.stringValidate(user) && SelfDiagnosticUtil.longValidate(alertId)
                    && SelfDiagnosticUtil.stringValidate(note))
            {
                annotationMap.put("ALERT_ID", alertId);
                annotationMap.put("USER", user);
                annotationMap.put("NOTE", note);
                // An ID that is missing or not numeric is left out, so the map overload generates
                // a new one instead of overwriting an existing annotation.
                if( SelfDiagnosticUtil.stringValidate(annotationId) && SelfDiagnosticUtil.longValidate(annotationId))
                {
                    annotationMap.put("ID", annotationId);
                }
                toReturn = saveAnnotation(annotationMap);
            }
        }
        return toReturn;
    }

    /**
     * Writes one row to DIAGNOSTICSANNOTATION. A blank ID is generated with getNewAnnotationId and
     * a blank CREATED_TIME becomes the current time in milliseconds. It returns true on success
     * and false when the insert fails, and throws when the completed map still fails validation.
     */
    public boolean saveAnnotation(Map<String, String> annotationMap) throws Exception
    {
        String alertId = annotationMap.get("ALERT_ID");
        String user = annotationMap.get("USER");
        String note = annotationMap.get("NOTE");
        String tTime = annotationMap.get("CREATED_TIME");
        String annotationId = annotationMap.get("ID");
        // The request-based overload never sets CREATED_TIME, so annotations made through it
        // always get the time of saving.
        if(annotationId == null || annotationId.trim().equals(""))
        {
            annotationId = Long.toString(getNewAnnotationId());
        }
        if(tTime == null || tTime.trim().equals(""))
        {
            tTime = Long.toString(System.currentTimeMillis());
        }
        // After the defaults above are filled in, the alert ID, annotation ID and time must be
        // numeric, and the user and note must pass stringValidate.
        if(SelfDiagnosticUtil.stringValidate(alertId) && SelfDiagnosticUtil.stringValidate(annotationId) && SelfDiagnosticUtil.stringValidate(note)
                && SelfDiagnosticUtil.stringValidate(user) && SelfDiagnosticUtil.stringValidate(tTime) && SelfDiagnosticUtil.stringValidate(annotationId)
                && SelfDiagnosticUtil.longValidate(annotationId) && SelfDiagnosticUtil.longValidate(alertId) && SelfDiagnosticUtil.longValidate(tTime))
        {

            String queryPrefix = "replace into ";


            // On mssql or pgsql an annotation with the same ID is deleted first, so saving an
            // existing ID replaces its note.
            if(db.trim().equalsIgnoreCase("mssql") || db.trim().equalsIgnoreCase("pgsql")){
                queryPrefix = "insert into ";
                // need to delete previous record with same Annotation ID
                String deleteAnnotationQuery = "delete from DIAGNOSTICSANNOTATION where ID= '"+AMSecurityUtil.parseLong(annotationId)+"'";
                executeUpdateQuery(deleteAnnotationQuery);
            }
            PreparedStatement ps = null;
            try
            {
                String annotationQuery = new StringBuffer(queryPrefix).append(" DIAGNOSTICSANNOTATION (ID,ALERT_ID,USERNAME,TIME,NOTE) values(?,?,?,?,?)").toString();
                ps = SelfDiagnosticUtil.getConnection().prepareStatement(annotationQuery, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
                // The annotation and alert IDs are bound as int, so values beyond int range throw
                // here and the method returns false.
                ps.setInt(1, Integer.parseInt(annotationId));
                ps.setInt(2, Integer.parseInt(alertId));
                ps.setString(3, user);
                ps.setLong(4, Long.parseLong(tTime));
                ps.setString(5, note);
                ps.executeUpdate();
                // Returning from inside the try still runs the finally block, which closes the
                // statement.
                return true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return false;
            }
            finally
            {
                // The statement came straight from a connection rather than the pool, so it is
                // closed here directly, and close errors are only printed.
                if(ps != null)
                {
                    try
                    {
                        ps.close();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
        else
        {
            // Logs the whole map and throws; nothing is written to the database in this case.
            AMLog.debug (new StringBuffer("[DIAGNOSTICS-FAULT-ANNOTATION-SAVE-ERROR] invalid annotation passed to store in DB ").append(annotationMap).toString());
            throw new Exception(new StringBuffer("[DIAGNOSTICS-FAULT-ANNOTATION-SAVE-ERROR] invalid annotation passed to store in DB ").append(annotationMap).toString());
        }
    }

    /**
     * Computes the next annotation ID as one above the largest existing ID that lies below
     * getMaxId. With no rows, MAX is NULL, getLong reads 0, and the fallback applies: the
     * distributed start resource ID on a managed server, or 1 otherwise. For example, existing IDs
     * 7 and 12 give 13.
     */
    private long getNewAnnotationId()
    {
        long toReturn = -1;
        // The upper bound keeps IDs at or above this server's range ceiling out of the MAX, so
        // such rows do not push the next ID upward.
        String newAnnotaionIdQuery = new StringBuffer("select MAX(ID)+1 as ").append("ID").append(" from DIAGNOSTICSANNOTATION where ID <").append(getMaxId()).toString();
        ResultSet rs = null;
        Statement stmt = null;
        try
        {
            stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(newAnnotaionIdQuery);
            if(rs.next())
            {
                toReturn = rs.getLong("ID");
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Any non-positive result, including the -1 left by a failed query, is replaced by the
        // fallback start value.
        toReturn = (toReturn > 0)? toReturn:((EnterpriseUtil.isManagedServer)?Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()):1);
        return toReturn;
    }

    /**
     * Returns the exclusive upper bound of the annotation IDs considered by getNewAnnotationId. A
     * non-managed server uses EnterpriseUtil.RANGE. A managed server with index i uses (i + 1) *
     * RANGE; for example, index 2 gives 3 * RANGE.
     */
    public long getMaxId(){
        long toReturn = EnterpriseUtil.RANGE;
        if(EnterpriseUtil.isManagedServer()){
            toReturn = (EnterpriseUtil.getManagedServerIndex()+1)*EnterpriseUtil.RANGE;
        }
        return toReturn;
    }

    /**
     * Gathers what a caller needs before raising a new fault for one diagnostic name. It reads the
     * latest event, the stored alert, and the next free event and alert IDs, all limited to this
     * server's PROD_ID. An invalid name gives an empty map. Values no query supplies stay at their
     * defaults: 0 for states, -1 for the current IDs, "" for message and description. All values
     * are returned as strings.
     */
    public Map<String, String> getFaultPropsToGenerateNewFault(String diagName){
        Map<String, String> faultProps = new HashMap<String, String>();
        if(SelfDiagnosticUtil.stringValidate(diagName)){
            int previousEventState = 0;
            int previousAlertState = 0;
            long eventId = -1;
            long alertId = -1;
            long newEventId = -1;
            long newAlertId = -1;
            String prevEventMessage = "";
            String prevEventDescription = "";
            // The diagnostic name is placed inside quotes in the SQL text, and "order by time desc
            // limit 1" picks the newest event.
            String eventQuery = new StringBuffer("select ID as ").append("EVENT_ID")
                    .append(",STATE as ").append("PREVIOUS_EVENT_STATE")
                    .append(",MESSAGE,DESCRIPTION from DIAGNOSTICSEVENT where DIAGNOSTIC='")
                    .append(diagName).append("' and PROD_ID =").append(getProdID())
                            .append(" order by time desc limit 1").toString();
            // For mssql the same lookup uses "Top 1", since LIMIT is not accepted there.
            if(db.trim().equals("mssql")){
                 eventQuery = new StringBuffer("select Top 1  ID as ").append("EVENT_ID")
                        .append(",STATE as ").append("PREVIOUS_EVENT_STATE")
                        .append(",MESSAGE,DESCRIPTION from DIAGNOSTICSEVENT where DIAGNOSTIC='")
                        .append(diagName).append("' and PROD_ID =").append(getProdID())
                         .append(" order by time desc ").toString();
            }
            // No ordering is applied here, so if several alert rows match, only the first row
            // returned is read.
            String alertQuery = new StringBuffer("select ID as ").append("ALERT_ID")
                    .append(",STATE as ").append("PREVIOUS_ALERT_STATE")
                    .append(" from DIAGNOSTICSALERT where DIAGNOSTIC='")
                    .append(diagName).append("' and PROD_ID =").append(getProdID()).toString();
            if(db.trim().equals("mssql")){
                 alertQuery = new StringBuffer("select ID as ").append("ALERT_ID")
                        .append(",STATE as ").append("PREVIOUS_ALERT_STATE")
                        .append(" from DIAGNOSTICSALERT where DIAGNOSTIC='")
                        .append(diagName).append("' and PROD_ID =").append(getProdID()).toString();
            }
            // Each next ID is MAX(ID)+1 within this PROD_ID. An empty table gives NULL, which
            // getLong reads as 0 and the fallback below replaces.
            String newEventIdQuery = new StringBuffer("select MAX(ID)+1 as NEW_EVENT_ID from DIAGNOSTICSEVENT where PROD_ID =")
                    .append(getProdID()).toString();
            String newAlertIdQuery  = new StringBuffer("select MAX(ID)+1 as NEW_ALERT_ID from DIAGNOSTICSALERT where PROD_ID =")
                    .append(getProdID()).toString();
            ResultSet rs = null;
            Statement stmt = null;
            try
            {
                // One statement runs all four queries in turn. In JDBC, running a statement again
                // closes its previous ResultSet, so only the last one is closed in the finally
                // block.
                stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
                rs = stmt.executeQuery(eventQuery);
                if(rs.next())
                {
                    eventId = rs.getLong("EVENT_ID");
                    previousEventState = rs.getInt("PREVIOUS_EVENT_STATE");
                    // Message and description come straight from the row, so a NULL column puts a
                    // null value into the returned map.
                    prevEventMessage = rs.getString("MESSAGE");
                    prevEventDescription = rs.getString("DESCRIPTION");

                }
                rs = stmt.executeQuery(alertQuery);
                if(rs.next())
                {
                    alertId = rs.getLong("ALERT_ID");
                    previousAlertState = rs.getInt("PREVIOUS_ALERT_STATE");
                }
                rs = stmt.executeQuery(newEventIdQuery);
                if(rs.next()){
                    newEventId = rs.getLong("NEW_EVENT_ID");
                }
                rs = stmt.executeQuery(newAlertIdQuery);
                if(rs.next()){
                    newAlertId = rs.getLong("NEW_ALERT_ID");
                }
            }
            catch (SQLException e)
            {
                // A failed query leaves the default values in place for it and for every query
                // after it in this block.
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (rs != null)
                    {
                        rs.close();
                    }
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Both new IDs use the same fallback as getNewEventId: the distributed start resource
            // ID on a managed server, or 1 otherwise.
            newEventId = (newEventId >0)?newEventId:((EnterpriseUtil.isManagedServer)?Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()):1);
            newAlertId = (newAlertId >0)?newAlertId:((EnterpriseUtil.isManagedServer)?Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()):1);
            faultProps.put("PREVIOUS_ALERT_STATE", Integer.toString(previousAlertState));
            faultProps.put("PREVIOUS_EVENT_STATE", Integer.toString(previousEventState));
            faultProps.put("DIAGONISTIC_NAME", diagName);
            faultProps.put("EVENT_ID", Long.toString(eventId));
            faultProps.put("ALERT_ID",Long.toString(alertId));
            faultProps.put("NEW_EVENT_ID", Long.toString(newEventId));
            faultProps.put("NEW_ALERT_ID",Long.toString(newAlertId));
            faultProps.put("MESSAGE", prevEventMessage);
            faultProps.put("DESCRIPTION", prevEventDescription);
        }

        return faultProps;
    }

    /**
     * Builds the alert list SQL from a criteria map. COUNT_QUERY "true" selects count(*) as COUNT.
     * Otherwise named columns are selected, newest first. LIMIT becomes a leading "top n" on mssql
     * and a trailing "limit n" elsewhere, and SHOW_ALL "false" keeps only states 4 and 1. For
     * example, {LIMIT=25, SHOW_ALL=false} on mysql gives "... from DIAGNOSTICSALERT WHERE STATE IN
     * (4,1) order by TIME desc limit 25".
     */
    private String getAlertsListQuery(Map<String, String> queryCriteria){
        boolean isCountQuery = queryCriteria !=null && Boolean.toString(true).equalsIgnoreCase(queryCriteria.get("COUNT_QUERY"));
        StringBuffer query = new StringBuffer("select ");
        if(isCountQuery){
            query.append(" count(*) as ").append("COUNT").append(" ");
        }else {
            // On mssql "top n" has to come directly after "select", so it is appended before the
            // column list.
            if(db.trim().equals("mssql") && queryCriteria!=null && queryCriteria.containsKey("LIMIT")){
                query.append(" top ").append(queryCriteria.get("LIMIT"));
            }
            query.append(" ID as ").append("ALERT_ID")
                    .append(",DIAGNOSTIC as ").append("DIAGONISTIC_NAME")
                    .append(",STATE as ").append("STATE")
                    .append(",MESSAGE as ").append("MESSAGE")
                    .append(",DESCRIPTION as ").append("DESCRIPTION")
                    .append(",TIME  ").append(",SOLUTION as ").append("SOLUTION");
        }
        query.append(" from DIAGNOSTICSALERT ");
        // This check calls the map without a null test; both callers in this class pass a non-null
        // map.
        if(queryCriteria.containsKey("SHOW_ALL") && queryCriteria.get("SHOW_ALL").equalsIgnoreCase("false")){
            query.append(" WHERE STATE IN (4,1) ");
        }
        // Count queries get no ORDER BY or LIMIT, because they return a single row.
        if(!isCountQuery){
            query.append(" order by TIME desc ");
            if(!db.trim().equals("mssql") && queryCriteria!=null && queryCriteria.containsKey("LIMIT")){
                query.append(" limit ").append(queryCriteria.get("LIMIT"));
            }
        }
       return query.toString();
    }

    /**
     * Builds the history SQL for one alert as a UNION ALL of its annotations and the events of its
     * diagnostic, wrapped in a derived table named temp. The ordering and limit then apply to the
     * combined rows. With no ALERT_ID it returns an empty string. COUNT_QUERY and LIMIT behave as
     * in getAlertsListQuery.
     */
    private String getEventsListQuery(Map<String, String> queryCriteria){
        StringBuffer eventListQuery = new StringBuffer("");
        if(queryCriteria !=null && queryCriteria.containsKey("ALERT_ID")){
            boolean isCountQuery = queryCriteria !=null && Boolean.toString(true).equalsIgnoreCase(queryCriteria.get("COUNT_QUERY"));
            eventListQuery.append("select ");
            if(isCountQuery){
                eventListQuery.append(" count(*) as ").append("COUNT").append(" ");
            }else {
                if(db.trim().equals("mssql") && queryCriteria!=null && queryCriteria.containsKey("LIMIT")){
                    eventListQuery.append(" top ").append(queryCriteria.get("LIMIT")).append(" ");
                }
                // The outer select refers to the column aliases that both inner selects produce,
                // so each branch must keep exactly these aliases in this order.
                eventListQuery.append("EVENT_ID").append(", ")
                        .append("DIAGONISTIC_NAME").append(", ")
                        .append("STATE").append(", ")
                        .append("MESSAGE").append(", ")
                        .append("DESCRIPTION").append(",TIME ").append(", ")
                        .append("SOLUTION");
            }

            eventListQuery.append(" from ((");
            // annotations are listed with state 8
            StringBuffer annotationQuery = new StringBuffer("select dan.ID as ").append("EVENT_ID").append(", da.DIAGNOSTIC as ")
                    .append("DIAGONISTIC_NAME").append(", ").append(8). append(" as ").append("STATE");
            // The string concatenation syntax is chosen from DBQueryUtil.getDBType rather than the
            // db field. mssql uses "+", and every other type uses concat().
            if (DBQueryUtil.getDBType().equals("mysql"))
            {
                annotationQuery.append(", concat(dan.NOTE,' -  ',dan.USERNAME) as ").append("MESSAGE").append(", ")
                .append("concat(dan.NOTE,' -  ',dan.USERNAME)").append(" as ").append("DESCRIPTION");
            }
            else if (DBQueryUtil.getDBType().equals("mssql"))
            {
                annotationQuery.append(", (dan.NOTE+' -  '+dan.USERNAME) as ").append("MESSAGE").append(", ")
                .append("(dan.NOTE+' -  '+dan.USERNAME)").append(" as ").append("DESCRIPTION");

            }
            else
            {
                annotationQuery.append(", concat(dan.NOTE,' -  ',dan.USERNAME) as ").append("MESSAGE").append(", ")
                .append("concat(dan.NOTE,' -  ',dan.USERNAME)").append(" as ").append("DESCRIPTION");
            }
            // Annotations attach to the alert through ALERT_ID. Both the message and the
            // description read as the note, " -  ", then the user name.
            annotationQuery.append(", dan.TIME , da.SOLUTION as SOLUTION from DIAGNOSTICSANNOTATION dan  join DIAGNOSTICSALERT da on dan.ALERT_ID=da.ID where da.ID='").append(queryCriteria.get("ALERT_ID")).append("' ");

            eventListQuery.append(annotationQuery);
            // UNION ALL keeps every row from both branches, with no removal of duplicates.
            eventListQuery.append(") UNION ALL (");
            StringBuffer eventQuery = new StringBuffer("select de.ID as ").append("EVENT_ID").append(",de.DIAGNOSTIC as ")
            .append("DIAGONISTIC_NAME").append(",de.STATE as ").append("STATE").append(",de.MESSAGE as ").append("MESSAGE");
            eventQuery.append(" , de.DESCRIPTION as DESCRIPTION ");
            // Events are tied to the alert by matching diagnostic name and product ID rather than
            // by an ID, so every event of that diagnostic on that product appears, including those
            // older than the alert.
            eventQuery.append(",de.TIME ,de.SOLUTION as SOLUTION from DIAGNOSTICSEVENT de inner join DIAGNOSTICSALERT  da on de.DIAGNOSTIC=da.DIAGNOSTIC and de.PROD_ID=da.PROD_ID  where da.ID='").append(queryCriteria.get("ALERT_ID")).append("' ");
            eventListQuery.append(eventQuery);
            // The derived table needs an alias, temp, before it can be sorted or counted as a
            // whole.
            eventListQuery.append(" )) temp ");
            if(!isCountQuery){
                eventListQuery.append(" order by TIME desc ");
                if(!db.trim().equals("mssql") && queryCriteria!=null && queryCriteria.containsKey("LIMIT")){
                    eventListQuery.append(" limit ").append(queryCriteria.get("LIMIT"));
                }
            }
        }
        return eventListQuery.toString();
    }

    /**
     * Returns a single-row alert lookup with one "?" for the ID, which the caller binds, or an
     * empty string when the criteria carry no ALERT_ID.
     */
    private String getAlertDetailsQuery(Map<String, String> queryCriteria){
        StringBuffer toReturn = new StringBuffer("");
        if(queryCriteria !=null && queryCriteria.containsKey("ALERT_ID")){
            toReturn.append("select da.ID as ALERT_ID,")
                    .append("da.DIAGNOSTIC as DIAGONISTIC_NAME,")
                    .append("da.STATE as STATE,")
                    .append("da.MESSAGE as MESSAGE,")
                    .append("da.DESCRIPTION as DESCRIPTION ,")
                    .append("da.SOLUTION as SOLUTION,")
                    .append("da.TIME ")
                    .append(" from DIAGNOSTICSALERT da ")
                    .append(" where da.ID=?");
        }
        return toReturn.toString();
    }

    /**
     * Counts the annotations and events listed for one alert, using the count form of
     * getEventsListQuery. A null ID returns 0, and SQL errors are printed and leave 0.
     */
    public long getEventHistoryCount(Long alertId){
        long listCount = 0 ;
        if(alertId != null){
        HashMap<String, String> queryCri = new HashMap<String, String>();
        queryCri.put("COUNT_QUERY", Boolean.toString(true));
        // The ID comes from a Long, so the text placed inside quotes in the query is always a
        // plain number.
        queryCri.put("ALERT_ID", String.valueOf(alertId));
        String eventListCountQuery = getEventsListQuery(queryCri);
        ResultSet rs = null;
        Statement stmt = null;
        try
        {
            stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(eventListCountQuery);
            while (rs.next())
            {
                // JDBC matches column labels regardless of case, so "Count" reads the COUNT alias.
                // The loop keeps the value of the last row, and a count query gives one row.
                listCount = rs.getInt("Count");
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            } catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        }
        return listCount;
    }

    /**
     * Returns one page of an alert's history as display maps. Rows come from getEventsListQuery
     * and are paged with LIMIT or DBQueryUtil.addLimit. A null request, a blank ALERT_ID, or a
     * non-numeric ALERT_ID or LIMIT gives an empty list.
     */
    public List<Map<String, String>> getEventHistory(HttpServletRequest request){
        List<Map<String, String>> toReturn = new ArrayList<Map<String, String>>();
        if(request != null){
            String alertIdStr = request.getParameter("ALERT_ID");
            if(alertIdStr == null || alertIdStr.trim().equals("")){return toReturn;}
            String limit = request.getParameter("LIMIT");
            try{
                // Parsing and reprinting normalizes LIMIT; for example "010" becomes "10". A
                // non-numeric LIMIT, or an alert ID that AMSecurityUtil.parseLong rejects, ends
                // the method with an empty list.
                if (limit !=null && !"".equals(limit) && !"null".equalsIgnoreCase(limit)){
                    limit = String.valueOf(Integer.parseInt(limit));
                }
                alertIdStr = String.valueOf(AMSecurityUtil.parseLong(alertIdStr));
            }catch(Exception e){
                e.printStackTrace();
                limit = "10";
                return toReturn;
            }
            int startIndex = 0;
            int noOfRows = 25;
            int selectedPage = 1;
            // Paging defaults to 25 rows on page 1. A non-numeric noOfRows or selectedPage throws
            // NumberFormatException out of the method, because it is outside any try. Both values
            // are stored back on the request for the page to use.
            if (request.getParameter("noOfRows") != null) {
                noOfRows = Integer.parseInt(request.getParameter("noOfRows"));
            }
            request.setAttribute("noOfRows", noOfRows);
            if (request.getParameter("selectedPage") != null) {
                selectedPage = Integer.parseInt(request.getParameter("selectedPage"));
            }
            request.setAttribute("selectedPage", selectedPage);
            Map<String, String> queryCriteria = new HashMap<String, String>();
            // An explicit LIMIT takes priority. Without one, page 1 is capped at noOfRows by the
            // builder, and later pages are windowed by addLimit instead.
            if(limit != null && !limit.trim().equals("")){
                queryCriteria.put("LIMIT", limit);
            }else if(selectedPage == 1){
                queryCriteria.put("LIMIT", "" + noOfRows);
            }
            queryCriteria.put("ALERT_ID", alertIdStr);
            ResultSet rs = null;
            Statement stmt = null;
            try {
                 String eventsListQuery = getEventsListQuery(queryCriteria);
                if (selectedPage != 1) {
                    // Later pages skip the rows of the earlier pages; for example, page 3 with 25
                    // rows starts at row 50.
                    startIndex = (selectedPage - 1) * noOfRows;
                    eventsListQuery = DBQueryUtil.addLimit(eventsListQuery, startIndex, noOfRows, "TIME");
                }
                stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
                rs = stmt.executeQuery(eventsListQuery);
                while(rs.next()){
                    Map<String, String> event = new HashMap<String, String>();
                    String eventID = "";
                    String state = "";
                    String diagName = "";
                    String message = "";
                    String description = "";
                    String descTime = "";
                    String time = "";
                    String solution = "";
                    eventID = rs.getString("EVENT_ID");
                    state = rs.getString("STATE");
                    diagName = rs.getString("DIAGONISTIC_NAME");
                    message = rs.getString("MESSAGE");
                    description = rs.getString("DESCRIPTION");
                    time = rs.getString("TIME");
                    // The display time is filled only when TIME is numeric, and stays empty
                    // otherwise.
                    if(SelfDiagnosticUtil.longValidate(time)){
                        descTime = FormatUtil.formatDT(time);
                    }
                    solution = rs.getString("SOLUTION");
                    event.put("EVENT_ID", eventID);
                    event.put("STATE", state);
                    // STATE is parsed as an int to pick the image and description. A non-numeric
                    // state throws NumberFormatException, which the SQLException handler does not
                    // catch.
                    event.put("STATE_IMAGE", SelfDiagnosticUtil.getStatusImage(Integer.parseInt(state)));
                    event.put("STATE_DESCR",SelfDiagnosticUtil.getStatusDescription(Integer.parseInt(state)));
                    event.put("DIAGONISTIC_NAME", diagName);
                    event.put("DESCRIPTION", description);
                    event.put("DESCRIPTION_TIME", descTime);
                    // Only MESSAGE goes through decodeSplCharacters, while DESCRIPTION is returned
                    // as stored.
                    event.put("MESSAGE", FormatUtil.decodeSplCharacters(message));
                    event.put("SOLUTION", solution);
                    toReturn.add(event);
                }
            }catch(SQLException e){
                e.printStackTrace();
            }
            finally{
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return toReturn;
    }

    /**
     * Counts every alert row. The count criteria hold only COUNT_QUERY, so no SHOW_ALL filter
     * applies and the total can exceed what a filtered list shows.
     */
    public  long getAlertsListCount(){
        long listCount = 0;
        ResultSet rs = null;
        Statement stmt = null;
        try {
            HashMap<String, String> queryCri = new HashMap<String, String>();
            queryCri.put("COUNT_QUERY", Boolean.toString(true));
            String alertCountQuery = getAlertsListQuery(queryCri);
            stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(alertCountQuery);
                while (rs.next()) {
                    listCount = rs.getInt("Count");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally{
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return  listCount;
    }


    /**
     * With a null request, the list has no LIMIT, no state filter and no paging, so every alert is
     * returned newest first.
     */
    public List<Map<String, String>> getAlertsList(){
        return getAlertsList(null);
    }

    /**
     * Returns alerts as display maps. On an admin server each map also gets REPORTED_BY, looked up
     * from the managed server ID ranges. A non-null request supplies LIMIT, SHOW_ALL and paging;
     * an absent SHOW_ALL parses to false, so only states 4 and 1 are listed. An invalid LIMIT
     * returns an empty list.
     */
    public List<Map<String, String>> getAlertsList(HttpServletRequest request){
       List<Map<String, String>> alertsList = new ArrayList<Map<String, String>>();
        Hashtable<String, Properties> probes = null;
        String limit = "";
        Map<String, String> queryCriteria = new HashMap<String, String>();
        int startIndex = 0;
        int noOfRows = 25;
        int selectedPage = 1;
        // Managed server ranges are loaded once per call, and only on an admin server, which is
        // the only case that reads them below.
        if(EnterpriseUtil.isAdminServer())
        {
            probes = getAllMASServerProperties();
        }
        if(request != null){
            limit = request.getParameter("LIMIT");
            boolean showAll=false;
            try{
                if (limit !=null && !"".equals(limit) && !"null".equalsIgnoreCase(limit)){
                    // A LIMIT that is present is reparsed through AMSecurityUtil.parseInt, so only
                    // a number is placed into the SQL text.
                    limit = String.valueOf(AMSecurityUtil.parseInt(request.getParameter("LIMIT"), true));
                }
                showAll=Boolean.parseBoolean(request.getParameter("SHOW_ALL"));
            }catch(Exception e){
                e.printStackTrace();
                return alertsList;
            }

            if (request.getParameter("noOfRows") != null) {
                noOfRows = Integer.parseInt(request.getParameter("noOfRows"));
            }
            request.setAttribute("noOfRows", noOfRows);
            if (request.getParameter("selectedPage") != null) {
                selectedPage = Integer.parseInt(request.getParameter("selectedPage"));
            }
            request.setAttribute("selectedPage", selectedPage);
            // Same paging rule as getEventHistory: an explicit LIMIT takes priority, then page 1
            // is capped at noOfRows, and later pages go through addLimit.
            if(limit != null && !limit.trim().equals("")){
                queryCriteria.put("LIMIT", limit);
            }else if(selectedPage == 1){
                queryCriteria.put("LIMIT", "" + noOfRows);
            }
            queryCriteria.put("SHOW_ALL", String.valueOf(showAll));
        }
        ResultSet rs = null ;
        try{
            String alertsListQuery = getAlertsListQuery(queryCriteria);
            if (selectedPage != 1) {
                    startIndex = (selectedPage - 1) * noOfRows;
                    alertsListQuery = DBQueryUtil.addLimit(alertsListQuery, startIndex, noOfRows, "TIME");
                }
            // The pool runs the query, and the ResultSet is released through closeResultSet in the
            // finally block.
            rs = AMConnectionPool.executeQueryStmt(alertsListQuery);
            while(rs.next()){
                Map<String, String> alert = new HashMap<String, String>();
                String alertId = "";
                String state = "";
                String diagName = "";
                String message = "";
                String description = "";
                String time = "";
                String descTime = "";
                String messTime = "";
                String reportedBy = "";
                String solution = "";
                alertId = rs.getString("ALERT_ID");
                state = rs.getString("STATE");
                diagName = rs.getString("DIAGONISTIC_NAME");
                message = rs.getString("MESSAGE");
                description = rs.getString("DESCRIPTION");
                time = rs.getString("TIME");
                solution = rs.getString("SOLUTION");
                // MESSAGE_TIME is the age of the alert, current time minus TIME, rendered by
                // viewableFormat. It stays empty when TIME is not numeric.
                if(SelfDiagnosticUtil.longValidate(time)){
                    long currentTime = System.currentTimeMillis();
                    messTime = SelfDiagnosticUtil.viewableFormat(currentTime - Long.parseLong(time),1);
                    descTime = FormatUtil.formatDT(time);
                }
                alert.put("ALERT_ID", alertId);
                alert.put("STATE", state);
                if(EnterpriseUtil.isAdminServer())
                {
                    long id = Long.parseLong(alertId);
                    // IDs at or above RANGE are matched against each managed server's inclusive
                    // MINRANGE to MAXRANGE, and the first match supplies DISPLAYNAME. If no range
                    // matches, REPORTED_BY stays empty. IDs below RANGE are labeled as coming from
                    // the admin server.
                    if(id >= EnterpriseUtil.RANGE)
                    {
                        for(Properties masProps : probes.values())
                        {
                            Long masResIdStartRange = (Long)masProps.get("MINRANGE");
                            Long masResIdEndRange =(Long) masProps.get("MAXRANGE");
                            if(id >= masResIdStartRange && id <= masResIdEndRange)
                            {
                                String hostName = masProps.getProperty("DISPLAYNAME");
                                reportedBy = hostName;
                                break ;
                            }
                        }
                    }
                    else
                    {
                        reportedBy = FormatUtil.getString("am.webclient.diagnostic.adminserver");
                    }
                    alert.put("REPORTED_BY", reportedBy);
                }
                alert.put("STATE_IMAGE", SelfDiagnosticUtil.getStatusImage(Integer.parseInt(state)));
                alert.put("STATE_DESCR", SelfDiagnosticUtil.getStatusDescription(Integer.parseInt(state)));
                // The list shows the name mapped through getDiagnosticName, while getAlertDetails
                // returns the stored name unchanged.
                alert.put("DIAGONISTIC_NAME",SelfDiagnosticUtil.getDiagnosticName(diagName));
                alert.put("DESCRIPTION", description);
                alert.put("DESCRIPTION_TIME", descTime);
                alert.put("MESSAGE_TIME", messTime);
                // ACTUAL_TIME keeps the raw TIME text alongside the formatted and relative
                // versions.
                alert.put("ACTUAL_TIME",time);
                
                alert.put("MESSAGE", message);
                alert.put("SOLUTION", solution);
                alert.put("ALERT_DETAILS_LINK",SelfDiagnosticUtil.getAlertDetailUtl(alertId));
                alertsList.add(alert);
            }
        }catch (SQLException e) {
            e.printStackTrace();
        } finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return alertsList;
    }
    /**
     * Returns the AM_MAS_SERVER rows whose SERVERTYPE is "PY", keyed by server ID, with their ID
     * ranges attached.
     */
    public static Hashtable<String,Properties> getAllMASServerProperties()
    {
        return getMASServerProperties("PY");
    }
    /**
     * Loads AM_MAS_SERVER rows, filtered by SERVERTYPE when one is given, or all rows for null or
     * blank. Each row is keyed by its ID. MINRANGE is ALLOTED_GLOBAL_RANGE and MAXRANGE is 9999999
     * above it, so a start of 20000000 covers 20000000 to 29999999 inclusive. No rows give an
     * empty table.
     */
    public static Hashtable<String,Properties> getMASServerProperties(String serverType)
    {
        Hashtable<String,Properties> toReturn = new Hashtable<String, Properties>();
        StringBuilder query = new StringBuilder().append("select * from AM_MAS_SERVER ");
        if(serverType != null && !serverType.trim().equals(""))
        {
            query.append("where SERVERTYPE = '").append(serverType).append("'");
        }
        ArrayList<Properties> masPropsArray = getRowsFromAppManDB(query.toString());
        if(masPropsArray != null && !masPropsArray.isEmpty())
        {
            for(int i=0;i < masPropsArray.size();i++)
            {
                Properties masProps = masPropsArray.get(i);
                String masId = masProps.get("ID").toString();
                Long masResIdStartRange = new Long(masProps.get(ALLOTED_GLOBAL_RANGE).toString());
                Long masResIdEndRange = masResIdStartRange + 9999999L;
                // The ranges are stored as Long objects rather than strings, so readers cast the
                // result of get() instead of calling getProperty.
                masProps.put("MINRANGE",masResIdStartRange);
                masProps.put("MAXRANGE",masResIdEndRange);
                toReturn.put(masId, masProps);
            }
        }
        return toReturn;
    }
    /**
     * Runs a query and returns each row as a Properties object keyed by column name. Integer-type
     * columns (BIGINT, NUMERIC, TINYINT, SMALLINT, INTEGER) are stored as Long, and every other
     * column as a String. Any exception is printed, and the rows collected so far are returned,
     * which may be an empty list.
     */
    public static ArrayList<Properties> getRowsFromAppManDB(String query)
    {
        ResultSet set=null;
        Statement stmt = null;
        ArrayList<Properties> v=new ArrayList<Properties>();
        try
        {
            stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            set=stmt.executeQuery(query);
            ResultSetMetaData metadata=set.getMetaData();
            int columncount=metadata.getColumnCount();
            String[] columnNames=new String[columncount];
            int[] columnTypes=new int[columncount];
            // Column names and SQL types are read once from the metadata, before the row loop, and
            // reused for every row.
            for(int i=1;i<=columnNames.length;i++)
            {
                columnNames[i-1]=metadata.getColumnName(i);
                columnTypes[i-1]=metadata.getColumnType(i);
            }
            while(set.next())
            {
                Properties row=new Properties();
                for(int i=1;i<=columncount;i++)
                {
                    int columntype=columnTypes[i-1];
                    try
                    {
                        if(columntype==Types.BIGINT || columntype==Types.NUMERIC || columntype==Types.TINYINT || columntype==Types.SMALLINT || columntype==Types.INTEGER)
                        {
                            // getLong reads a numeric NULL as 0, so a NULL integer column appears
                            // as 0L rather than being left out.
                            long value=set.getLong(i);
                            row.put(columnNames[i-1],new Long(value));
                            // A successful numeric read skips the string branch below, so each
                            // column is stored once.
                            continue;
                        }
                    }
                    catch(PSQLException pex)
                    {
                        pex.printStackTrace();
                        AMLog.debug("WARNING : Exception while converting "+set.getString(i)+" to integer.  Hence, proceeding to convert it to string");
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        AMLog.debug("WARNING : Exception while converting "+set.getString(i)+" to integer.  Hence, proceeding to convert it to string");
                    }
                    // non-numeric columns and failed numeric conversions are stored as strings
                    String name=set.getString(i);
                    // Properties is a Hashtable, which rejects null values, so NULL string columns
                    // are left out of the row.
                    if(name!=null)
                    {
                        row.setProperty(columnNames[i-1],name);
                    }
                }
                v.add(row);
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        finally
        {
            try
            {
                if(set!=null) set.close();
                if(stmt!=null) stmt.close();
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
            }
        }
        return v;
    }

    /**
     * Loads one alert by the ALERT_ID request parameter into a single display map, which is empty
     * when the parameter is absent or no row matches. The request must not be null. A non-numeric
     * ID throws NumberFormatException out of the method, because only SQLException is caught.
     */
    public Map<String, String> getAlertDetails(HttpServletRequest request){
        Map<String, String> alert = new HashMap<String, String>();
        String alertIdStr = request.getParameter("ALERT_ID");
        Map<String, String> queryCriteria = new HashMap<String, String>();
        queryCriteria.put("ALERT_ID", alertIdStr);
        Hashtable<String, Properties> probes = null;
        if(EnterpriseUtil.isAdminServer()){
               probes = getAllMASServerProperties();
        }
        ResultSet rs = null ;
        PreparedStatement stmt = null;
        try{
            // A missing parameter is stored as a null value under ALERT_ID, so this null check is
            // what skips the query.
            if(queryCriteria !=null && queryCriteria.containsKey("ALERT_ID") && queryCriteria.get("ALERT_ID") !=null){
                stmt = SelfDiagnosticUtil.getConnection().prepareStatement(getAlertDetailsQuery(queryCriteria));
                // The ID is bound as a parameter rather than placed into the SQL text.
                stmt.setLong(1, Long.parseLong(queryCriteria.get("ALERT_ID")));
                rs = stmt.executeQuery();
                while(rs.next()){
                    String alertId = "";
                    String state = "";
                    String diagName = "";
                    String message = "";
                    String description = "";
                    String time = "";
                    String descTime = "";
                    String reportedBy = "";
                    String solution = "";
                    alertId = rs.getString("ALERT_ID");
                    state = rs.getString("STATE");
                    diagName = rs.getString("DIAGONISTIC_NAME");
                    message = rs.getString("MESSAGE");
                    description = rs.getString("DESCRIPTION");
                    solution = rs.getString("SOLUTION");
                    time = rs.getString("TIME");
                    if(SelfDiagnosticUtil.longValidate(time)){
                        descTime = FormatUtil.formatDT(time);
                    }
                    alert.put("ALERT_ID", alertId);
                    alert.put("STATE", state);
                    if(EnterpriseUtil.isAdminServer())
                    {
                        long id = Long.parseLong(alertId);
                        // Same range lookup as getAlertsList, but REPORTED_BY takes the managed
                        // server's HOST property here instead of DISPLAYNAME.
                        if(id >= EnterpriseUtil.RANGE)
                        {
                            for(Properties masProps : probes.values())
                            {
                                Long masResIdStartRange = (Long)masProps.get("MINRANGE");
                                Long masResIdEndRange =(Long) masProps.get("MAXRANGE");
                                if(id >= masResIdStartRange && id <= masResIdEndRange)
                                {
                                    String hostName = masProps.getProperty("HOST");
                                    reportedBy = hostName;
                                    break ;
                                }
                            }
                        }
                        else
                        {
                            reportedBy = FormatUtil.getString("am.webclient.diagnostic.adminserver");
                        }
                        alert.put("REPORTED_BY", reportedBy);
                    }
                    alert.put("STATE_IMAGE", SelfDiagnosticUtil.getStatusImage(Integer.parseInt(state)));
                    alert.put("STATE_DESCR", SelfDiagnosticUtil.getStatusDescription(Integer.parseInt(state)));
                    alert.put("DIAGONISTIC_NAME",diagName);
                    alert.put("DESCRIPTION", description);
                    alert.put("DESCRIPTION_TIME", descTime);
                    alert.put("MESSAGE", message);
                    alert.put("SOLUTION", solution);
                    alert.put("ALERT_DETAILS_LINK",SelfDiagnosticUtil.getAlertDetailUtl(alertId));

                }
            }
        }catch (SQLException e) {
            e.printStackTrace();
        } finally
        {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return alert;
    }

    /**
     * Clears the alert named by the ALERT_ID parameter on behalf of the authenticated user, and
     * returns an empty map when the request is null.
     */
    public HashMap<String, String> clearAlert(HttpServletRequest request) throws Exception
    {
        HashMap<String, String> resultProps = new HashMap<String, String>();
        if(request !=null)
        {
            String userName = request.getRemoteUser();
            String alertId =request.getParameter("ALERT_ID");
            resultProps = clearAlert(alertId, userName);
        }
        return resultProps;
    }

    /**
     * Loads the alert and, if its state passes stateValidate and is not already cleared, clears
     * it. On an admin server, an ID of 10000000 or more is forwarded over HTTP to the owning
     * managed server. Otherwise a new state is written locally through saveFault, and the
     * diagnostic's consecutive-match counter is reset. The map returned carries RESULT, RESULT_IMG
     * and STATUS, plus STATE_IMG on success. It stays empty for invalid parameters, for an ID with
     * no row, and when the HTTP call throws.
     */
    public HashMap<String, String> clearAlert(String alertId, String userName) throws Exception
    {
        boolean toReturn = false;
        HashMap<String, String> resultProps = new HashMap<String, String>();
        if(SelfDiagnosticUtil.stringValidate(userName) && SelfDiagnosticUtil.stringValidate(alertId) && SelfDiagnosticUtil.longValidate(alertId))
        {
            String alertQuery = "select * from DIAGNOSTICSALERT where ID =?";
            PreparedStatement ps = null;
            ResultSet rs = null;
            ResultSet set = null;
            try
            {
                ps = AMConnectionPool.getPreparedStatement(alertQuery);
                ps.setLong(1,Long.parseLong(alertId));
                rs = ps.executeQuery();
                if (rs.next())
                {
                    int state = 0;
                    String diagName = "";
                    String message = "";
                    String description = "";
                        // SOLUTION is not read from the row and stays null; saveAlert and
                        // saveEvent turn a null solution into an empty string.
                        String solution=null;
                        String prodId= "";

                    alertId = rs.getString("ID");
                    state = rs.getInt("STATE");
                    diagName = rs.getString("DIAGNOSTIC");
                    message = rs.getString("MESSAGE");
                    description = rs.getString("DESCRIPTION");
                        // The product ID is copied from the stored alert, so the cleared event and
                        // alert keep the same PROD_ID and the event stays in this alert's history.
                        prodId=String.valueOf(rs.getInt("PROD_ID"));
                    if (SelfDiagnosticUtil.stateValidate(Integer.toString(state)) && !SelfDiagnosticUtil.isClearedState(state))
                    {
                        int AlertID = Integer.parseInt(alertId);
                        if (EnterpriseUtil.isAdminServer && (AlertID >= 10000000))
                        {
                            String serverkey = " ";
                            boolean isFailover = false;
                            // Integer division recovers the owning server's range start; for
                            // example, alert 23000005 gives server 2, and the query looks for
                            // ALLOTED_GLOBAL_RANGE = 20000000.
                            int serverID = AlertID / 10000000;
                            // for getting obj id of the server
                            serverkey = "serverID," + String.valueOf(serverID);
                            String query = "select count(*) as count from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE=" + serverID * 10000000;
                            set = AMConnectionPool.executeQueryStmt(query);
                            if (set.next())
                            {
                                String count = set.getString("count");

                                // Two or more AM_MAS_SERVER rows sharing that range set the
                                // failover flag passed to formURL.
                                if (Integer.parseInt(count) >= 2)
                                {
                                    isFailover = true;
                                }

                            }
                            String countQuery = query + " AND STATE = 1000";
                            // The request is sent only when at least one of those rows also has
                            // STATE = 1000. Otherwise no call is made, and a failure result is
                            // returned.
                            if (DBUtil.getCount(countQuery) >= 1)
                            {
                                String[] url = ManagedAPICallUtil.formURL(serverkey, "clearDiagnosticAlert", alertId, true, isFailover);
                                try
                                {
                                    URL urlObj = new URL(url[0]);
                                    boolean isHttps = "https".equalsIgnoreCase(urlObj.getProtocol());
                                    // Host, port and scheme come from the URL that formURL built,
                                    // and an https scheme turns on HTTPS for the request.
                                    HTTPRequest httpRequest = new HTTPRequest(urlObj.getHost(), urlObj.getPort(), isHttps);
                                    Map<String, String> headersMap = new HashMap<String, String>();
                                    headersMap.put(Constants.header_key, Constants.header_val);
                                    httpRequest.setHeaders(headersMap);
                                    httpRequest.setFormSubmissionData("P");
                                    httpRequest.setUrlpath(urlObj.getPath());
                                    URLDatacollectorUtil urlDCUtil = new URLDatacollectorUtil();
                                    HTTPResponse response = urlDCUtil.getResponse(httpRequest);
                                    // Only HTTP 200 counts as success. On this path no row is
                                    // written locally.
                                    if (response.getResponseCode() == 200)
                                    {
                                        new String(response.getData());
                                        toReturn = true;
                                        resultProps.put("RESULT", "true");
                                        resultProps.put("RESULT_IMG", "/images/icon_tickmark.gif");
                                        resultProps.put("STATE_IMG",SelfDiagnosticUtil.getStatusImage(4));
                                        resultProps.put("STATUS", FormatUtil.getString("webclient.fault.annotationresponse.annotation.delete.apm.message"));
                                    }
                                    else
                                    {
                                        resultProps.put("RESULT", "false");
                                        resultProps.put("RESULT_IMG", "/images/cross.gif");
                                        resultProps.put("STATUS", FormatUtil.getString("am.webclient.diagnostic.clear.failure.mas.problem"));
                                    }
                                }
                                catch (Exception ex)
                                {
                                    // If the call throws, the exception is printed and resultProps
                                    // gets no RESULT, so clearMultipleAlerts counts the alert as
                                    // not cleared.
                                    ex.printStackTrace();
                                }
                            }
                            else
                            {
                                resultProps.put("RESULT", "false");
                                resultProps.put("RESULT_IMG", "/images/cross.gif");
                                resultProps.put("STATUS", FormatUtil.getString("am.webclient.diagnostic.clear.failure.mas.down"));
                            }
                        }
                        else
                        {
                            String discardMessage = FormatUtil.getString("am.webclient.diagnostic.discard.message", new String[] {userName});
                            // The systemadmin_enterprise account is shown with a fixed label in
                            // the discard message instead of its user name.
                            if(userName.equalsIgnoreCase("systemadmin_enterprise"))
                            {
                                discardMessage = FormatUtil.getString("am.webclient.diagnostic.discard.message", new String[] {"Admin from Admin server"});
                            }
                            Map<String,String> alert = new HashMap<String, String>();
                            alert.put("DIAGONISTIC_NAME",diagName);
                            alert.put("ALERT_ID", alertId);
                            // The cleared state depends on the current one: 1 becomes 6, 4 stays
                            // 4, and any other state becomes 5.
                            int newState = 5;
                            if(state == 1)
                            {
                                newState = 6;
                            }
                            else if(state == 4)
                            {
                                newState = 4;
                            }
                            alert.put("STATE", Integer.toString(newState));
                            alert.put("MESSAGE", message);
                            alert.put("DESCRIPTION",discardMessage);
                            alert.put("PROD_ID",prodId);
                            alert.put("SOLUTION",solution);
                            long createdTime = System.currentTimeMillis();
                            alert.put("CREATED_TIME", Long.toString(createdTime));
                            // The event starts as a copy of the alert. It drops ALERT_ID, takes
                            // the discard message as its MESSAGE and gets a new EVENT_ID. The
                            // alert itself keeps its original message and uses the discard message
                            // as its description.
                            Map<String, String> event = new HashMap<String, String>(alert);
                            event.remove("ALERT_ID");
                            event.put("MESSAGE", discardMessage);
                            event.put("EVENT_ID", Long.toString(getNewEventId()));
                            event.put("SOLUTION", solution);
                            Map<String,Map<String, String>> faultMap = new HashMap<String, Map<String, String>>();
                            faultMap.put("event", event);
                            faultMap.put("alert", alert);
                            // saveFault writes the event first, and the alert only if that
                            // succeeded. Validation failures there throw out of clearAlert.
                            toReturn = saveFault(faultMap);
                             if(toReturn){
                                 resultProps.put("RESULT",Boolean.toString(toReturn));
                                 resultProps.put("RESULT_IMG","/images/icon_tickmark.gif");
                                 resultProps.put("STATE_IMG", SelfDiagnosticUtil.getStatusImage(4));
                                 resultProps.put("STATUS",FormatUtil.getString("am.webclient.diagnostic.clear.success"));
                             }else{
                                 resultProps.put("RESULT",Boolean.toString(toReturn));
                                 resultProps.put("RESULT_IMG","/images/cross.gif");
                                 resultProps.put("STATUS",FormatUtil.getString("am.webclient.diagnostic.clear.failure"));
                             }
                            // The counter is reset for the part of the name before the first
                            // underscore, whether or not the save succeeded. A name with no
                            // underscore makes substring throw.
                            String diagnosticName = diagName.substring(0, diagName.indexOf("_"));

                            int result = DiagnosticThresholdApplier.getInstance().resetConsecMatchCountValue(diagnosticName);
                            AMLog.debug("Diagnostics.clearAlert():diagnosticName ==> "+diagnosticName+"  \tresult ===> : "+result);


                        }
                     }
                    else
                    {
                        // An alert that is already cleared, or in a state stateValidate rejects,
                        // is left unchanged, and the result reports failure.
                        AMLog.debug("[Diagnostics FAULT]Cannot clear the diagnostic alert as the present state is not compatible to clear");
                        resultProps.put("RESULT",Boolean.toString(toReturn));
                        resultProps.put("RESULT_IMG","/images/cross.gif");
                        resultProps.put("STATUS", FormatUtil.getString("am.webclient.diagnostic.clear.failure"));
                    }
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

            finally
            {
                // The alert ResultSet, the server-count ResultSet and the prepared statement are
                // all released here, whichever path was taken.
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closeResultSetandPrepStmt(set, ps);
            }
        }
        else
        {
            AMLog.debug("[ Diagnostics FAULT]Cannot clear the diagnostic alert as the params from the request are invalid");
        }

        return resultProps;
    }

    /**
     * Clears every ALERT_ID value in the request and returns true only if each clearAlert result
     * has RESULT "true". It returns false when the parameter is absent and true for a null
     * request.
     */
    public boolean clearMultipleAlerts(HttpServletRequest request) throws Exception
    {
        boolean toReturn = true;
        if(request != null)
        {
            String userName = request.getRemoteUser();
            String[] alertIds =request.getParameterValues("ALERT_ID");
            if(alertIds == null)
            {
                return false;
            }
            Boolean[] toReturns = new Boolean[alertIds.length];
            for(int i = 0; i <alertIds.length ; i++){
                HashMap<String, String> resultProps = clearAlert(alertIds[i], userName);
                // The "&=" operator does not stop early, so every ID is attempted even after a
                // failure. An exception from clearAlert still ends the loop.
                toReturn &="true".equalsIgnoreCase(resultProps.get("RESULT"));
            }
        }
        return toReturn;
    }


    /**
     * Computes the next event ID as MAX(ID)+1 among this server's PROD_ID rows; for example, a
     * maximum of 41 gives 42. With no rows or a failed query, the fallback is the distributed
     * start resource ID on a managed server, or 1 otherwise.
     */
    private long getNewEventId()
    {
        long toReturn = -1;
        String newEventIdQuery = new StringBuffer("select MAX(ID)+1 as ").append("ID").append(" from DIAGNOSTICSEVENT where PROD_ID =").append(getProdID()).toString();
        ResultSet rs = null;
        Statement stmt = null;
        try
        {
            stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(newEventIdQuery);
            if(rs.next())
            {
                toReturn = rs.getLong("ID");
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        toReturn = (toReturn > 0)? toReturn:((EnterpriseUtil.isManagedServer)?Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()):1);
        return toReturn;
    }

    /**
     * Product ID that every save and lookup uses to separate servers' rows: the managed server
     * index on a managed server, or 0 otherwise.
     */
    private int getProdID()
    {
        int toReturn = 0;
        if(EnterpriseUtil.isManagedServer())
        {
            toReturn = EnterpriseUtil.getManagedServerIndex();
        }
        return toReturn;
    }

    /**
     * Runs one update statement on a fresh statement from SelfDiagnosticUtil.getConnection. Every
     * exception is caught and printed, so callers continue as if it succeeded even though the
     * method declares SQLException.
     */
    private void executeUpdateQuery(String query) throws SQLException
    {
        Statement stmt = null;
        try
        {
            stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            stmt.executeUpdate(query);
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        finally
        {
        	if(stmt != null)
        	{
                try {
                	stmt.close();
                }catch(Exception ex)
                {
                	ex.printStackTrace();
                }
        	}
        }
    }
}
