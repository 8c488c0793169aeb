/*
 * Exposes the alert database to CORBA clients by adapting each CORBA operation onto the wrapped
 * AlertAPIImpl. Operations that receive an Alert_CI first read its entity string and look up the
 * server-side Alert by that key, then call the matching AlertAPIImpl method. Results are converted
 * back to CORBA form: an Alert becomes its Alert_CI through AlertTieRefHolder, a Vector becomes an
 * array, and NVProperties become Property_CT[]. Exceptions are logged, not rethrown, and the
 * caller gets null, -1 or false instead. getTieRef creates the tie on first use and connects it to
 * the ORB from NmsCorbaMain, so that ORB must be ready before the first call.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.nms.alertdb.corba.AlertObserver_CI;
import com.adventnet.nms.alertdb.corba.Alert_CI;
import com.adventnet.nms.alertdb.corba._AlertAPI_CIOperations;
import com.adventnet.nms.alertdb.corba._AlertAPI_CITie;
import com.adventnet.nms.common.corba.Property_CT;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.startnms.NmsCorbaMain;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.util.NVProperties;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;

public class AlertAPI_CIImpl implements _AlertAPI_CIOperations {
    /**
     * Target of every delegated call; this class assigns it only in the constructor.
     */
    AlertAPIImpl alert_api = null;

    public AlertAPI_CIImpl(AlertAPIImpl alert_apiNew) {
        alert_api = alert_apiNew;
    }

    /**
     * Clears the alert
     */
    public void clearAlert_CT(Alert_CI alert_ci) {
        // The entity string is the only link between the CORBA proxy and the server Alert. A
        // failed lookup or clear is logged and the method returns normally, so the remote caller
        // gets no error.
        try {
            String entity = alert_ci.getEntity();
            Alert alert = alert_api.getAlert(entity);
            alert_api.clearAlert(alert);
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from clearAlert_CT() "), rExp);
        } catch (Exception exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: Exception from clearAlert_CT() "), exp);
        }
        return;
    }

    /**
     * Deletes the alert from the alert database
     */
    public void deleteAlert_CT(Alert_CI alert_ci) {
        // Same lookup-then-act pattern as clearAlert_CT; any Exception is logged and swallowed.
        try {
            String entity = alert_ci.getEntity();
            Alert alert = alert_api.getAlert(entity);
            alert_api.deleteAlert(alert);
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from deleteAlert_CT() "), rExp);
        } catch (Exception exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: Exception from deleteAlert_CT() "), exp);

        }
    }

    /**
     * Retrieves the alert object
     */
    public Alert_CI getAlert_CT(String entity) {
        // Stays null when the lookup or the tie conversion throws, so a failure reaches the CORBA
        // caller as a null reference.
        Alert_CI _alert_ci = null;
        try {
            Alert alert = alert_api.getAlert(entity);
            // The holder for this Alert supplies the Alert_CI tie reference that is handed back to
            // the client.
            AlertTieRefHolder tieHolder = AlertTieRefHolder.getTieRefHolder_Alert(alert);
            _alert_ci = tieHolder.getTieRef();
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from clearAlert_CT() "), rExp);
        } catch (Exception exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: Exception from clearAlert_CT() "), exp);
        }
        return _alert_ci;
    }

    /**
     * Returns the alerts between the two given alerts as an Alert_CI array.
     */
    public Alert_CI[] getAlerts_CT(Alert_CI a_ci1, Alert_CI a_ci2) {
        // converting the input Alert_CI to their corresponding Alerts

        try {
            // Both bounds are resolved by entity before the range query. A FaultException anywhere
            // in this try returns null without logging; a RemoteException is logged and also ends
            // in null.
            Alert a1 = alert_api.getAlert(a_ci1.getEntity());
            Alert a2 = alert_api.getAlert(a_ci2.getEntity());
            // getting alerts from the AlertAPIImpl
            Vector v = alert_api.getAlerts(a1, a2);
            // Sized from the Vector, so an empty range gives a zero-length array rather than null;
            // for example, 3 alerts fill indices 0 to 2 with tie references in Vector order.
            Alert_CI[] alert_Cts = new Alert_CI[v.size()];
            // converting the Vector of Alert objects into an array of
            // Alert_CI objects
            for (int initv = 0; initv < v.size(); initv++) {
                Alert a = (Alert) v.elementAt(initv);
                AlertTieRefHolder tieHolder = AlertTieRefHolder.getTieRefHolder_Alert(a);
                alert_Cts[initv] = tieHolder.getTieRef();
            }
            return alert_Cts;


        } catch (FaultException fe) {
            return null;
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: Exception from getAlerts_CT() "), rExp);
        }
        return null;
    }

    /**
     * Return annotation notes for a particular entity.
     */
    public String getAnnotationNotes(String alertEntity) {
        try {
            // The entity string is passed straight through; after a RemoteException the entity is
            // logged and null is returned.
            return alert_api.getAnnotationNotes(alertEntity);
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from getAnnotationNotes(") + alertEntity + ") ", rExp);
        }
        return null;
    }

    /**
     * Returns the alerts count based on the severity passed
     */
    public int getAlertsCount(int severity) {
        try {
            // Only RemoteException is caught; any other exception propagates to the CORBA layer.
            // This count getter and the ones below return -1 after a logged RemoteException.
            return alert_api.getAlertsCount(severity);
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from getAlertsCount(int) "), rExp);
        }
        return -1;
    }

    /**
     * Returns the count of Clear alerts
     */
    public int getClearAlertsCount() {
        try {
            return alert_api.getClearAlertsCount();
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from getClearAlertCount() "), rExp);
        }
        return -1;
    }

    /**
     * Returns the count of Critical alerts
     */
    public int getCriticalAlertsCount() {
        try {
            return alert_api.getCriticalAlertsCount();
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from getCriticalAlertCount() "), rExp);
        }
        return -1;

    }

    /**
     * Returns the count of Major alerts
     */
    public int getMajorAlertsCount() {
        try {
            return alert_api.getMajorAlertsCount();
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from getMajorAlertCount() "), rExp);
        }
        return -1;
    }

    /**
     * Returns the maximum of severity of the alerts in the system
     */
    public int getMaxSeverityOfAlerts() {
        try {
            // Also uses -1 as its failure value, the same as the count getters.
            return alert_api.getMaxSeverityofAlerts();
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from getMaxSeverityOfAlerts() "), rExp);
        }
        return -1;
    }

    /**
     * Returns the count of Minor alerts
     */
    public int getMinorAlertsCount() {
        try {
            return alert_api.getMinorAlertsCount();
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from getMinorAlertCount() "), rExp);
        }
        return -1;
    }

    /**
     * Returns the count of Warning alerts
     */
    public int getWarningAlertsCount() {
        try {
            return alert_api.getWarningAlertsCount();
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from getWarningAlertCount() "), rExp);
        }
        return -1;
    }

    /**
     * Assigns a Alert to the user.
     */
    public void pickUpAlert_CT(Alert_CI alert_ci, String userName) {
        // Unlike clear and delete, only RemoteException is caught here, so other exceptions from
        // the lookup or the pick-up reach the caller.
        try {
            String entity = alert_ci.getEntity();
            Alert alert = alert_api.getAlert(entity);
            alert_api.pickUpAlert(alert, userName);
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from pickUpAlert_CT() "), rExp);
        }
    }

    /**
     * Registers a AlertObserver via CORBA with the alert forwarder.
     */
    public boolean registerForAlerts_CT(AlertObserver_CI alert_observer_ci) {
        // Registering AlertObserver via CORBA
        NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI_CIImpl: Registering AlertObserver via CORBA"), 3);
        // Each call wraps the CORBA observer in a new AlertDispatcher and adds it to the forwarder
        // reached through alert_api.fmgr. True is returned without checking the result.
        AlertDispatcher al = new AlertDispatcher(alert_observer_ci);
        alert_api.fmgr.alertforwarder.addObserver(al);
        // Registered AlertObserver via CORBA
        NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI_CIImpl: Successfully registered AlertObserver via CORBA"), 3);
        return true;
    }

    /**
     * Deregisters a AlertObserver via CORBA from the alert forwarder.
     */
    public boolean deRegisterForAlerts_CT(AlertObserver_CI alert_observer_ci) {
        // Deregistering AlertObserver via CORBA
        NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI_CIImpl: Deregistering AlertObserver via CORBA"), 3);
        // Removal is requested with a newly built AlertDispatcher around the same observer, not
        // the instance added at registration. Whether it matches therefore depends on how the
        // forwarder compares dispatchers.
        AlertDispatcher al = new AlertDispatcher(alert_observer_ci);
        alert_api.fmgr.alertforwarder.deleteObserver(al);
        // Deregistered AlertObserver via CORBA
        NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("AlertAPI_CIImpl: Successfully Deregistered AlertObserver via CORBA"), 3);
        return true;
    }

    /**
     * Saves the alert state
     */
    public void saveAlertState() {
        try {
            alert_api.saveAlertState();
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from saveAlertState() "), rExp);
        }

    }

    /**
     * Sets the AutoCommit for Alert Database
     */
    public boolean setAutoCommit(boolean flag) {
        try {
            // False comes back both when the delegate returns false and when it throws
            // RemoteException or SQLException, so callers can't tell failure from a false result.
            return alert_api.setAutoCommit(flag);
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from setAutoCommit() "), rExp);
            return false;
        } catch (SQLException sExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: SQLException from setAutoCommit() "), sExp);
            return false;
        }
    }

    /**
     * Updates the notes entry of the alerts
     */
    public void updateNotes_CT(Alert_CI alert_ci, String notes) {
        try {
            String entity = alert_ci.getEntity();
            Alert alert = alert_api.getAlert(entity);
            alert_api.updateNotes(alert, notes);
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from updateNotes_CT() "), rExp);
        } catch (Exception e) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: Exception from updateNotes_CT() "), e);
        }
    }

    /**
     * Updates the notes entry of the alerts
     */
    public void updateNotesForUser_CT(Alert_CI alert_ci, String notes, String userNew) {
        try {
            String entity = alert_ci.getEntity();
            Alert alert = alert_api.getAlert(entity);
            alert_api.updateNotes(alert, notes, userNew);
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from updateNotes_CT() "), rExp);
        } catch (Exception e) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: Exception from updateNotes_CT() "), e);
        }
    }

    /**
     * Transient, so Java serialization leaves it out and a deserialized instance creates and
     * connects a new tie on its next getTieRef call.
     */
    private transient _AlertAPI_CITie m_tie_ref = null;

    public _AlertAPI_CITie getTieRef() {
        // Created on the first call and then reused, so every later call returns the same
        // connected tie.
        if (m_tie_ref == null) {
            m_tie_ref = new _AlertAPI_CITie(this);
            // The tie is not connected to the ORB by its constructor.
            NmsCorbaMain.getInstance().getOrb().connect(m_tie_ref);
        }
        return m_tie_ref;
    }

    /**
     * Returns a array of Property_CT which are the properties of the object
     * referred by the String.
     */
    public Property_CT[] getPropertiesOfObject_CT(String objectName) {
        NVProperties nvProps = null;
        try {
            // The cast requires the delegate to return NVProperties; a ClassCastException falls
            // into the generic catch and gives null.
            nvProps = (NVProperties) alert_api.getPropertiesOfObject(objectName);
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from getPropertiesOfObject() - ") + objectName, rExp);
            return null;
        } catch (Exception exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: Exception from getPropertiesOfObject() - ") + objectName, exp);
            return null;
        }

        // Converts the server-side properties into the CORBA Property_CT array.
        return nvProps.getPropertyArray();

    }

    /**
     * Returns the Object Names whose properties match all of the given
     * Properties.
     */
    public String[] getObjectNamesWithProps_CT(Property_CT[] ctProps) {
        // The conversion from CORBA properties runs outside the try, so any exception it throws
        // propagates to the caller.
        NVProperties inputProps = new NVProperties(ctProps);
        Vector vctOfObjNames = null;
        try {
            vctOfObjNames = alert_api.getObjectNamesWithProps(inputProps);
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: RemoteException from getObjectNamesWithProps() "), rExp);
            return null;
        } catch (Exception exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: Exception from getObjectNamesWithProps() "), exp);
            return null;
        }
        // Names are copied in Vector order, and each element is cast to String, so the delegate
        // must supply only Strings.
        String objNames[] = new String[vctOfObjNames.size()];
        for (int i = 0; i < vctOfObjNames.size(); i++) {
            objNames[i] = (String) vctOfObjNames.elementAt(i);
        }
        return objNames;
    }

    /**
     * Returns the complete list from the alert API as a String array.
     */
    public String[] getCompleteList_CT() {

        Vector vctOfObjNames = null;
        try {
            vctOfObjNames = alert_api.getCompleteList();
        } catch (RemoteException rExp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Alert_APIImpl: RemoteException from getCompleteList() "), rExp);
            return null;
        } catch (Exception exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Alert_APIImpl: Exception from getCompleteList() "), exp);
            return null;
        }
        // Same Vector-to-array copy as getObjectNamesWithProps_CT, with an empty list giving a
        // zero-length array.
        String objNames[] = new String[vctOfObjNames.size()];
        for (int i = 0; i < vctOfObjNames.size(); i++) {
            objNames[i] = (String) vctOfObjNames.elementAt(i);
        }
        return objNames;
    }

    /**
     * Returns the size of the alert queue, or -1 on error.
     */
    public int getAlertQueueSize() {
        try {
            // Only RemoteException is caught here; other exceptions propagate.
            return alert_api.getAlertQueueSize();
        } catch (RemoteException re) {
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Alert_APIImpl: RemoteException from getAlertQueueSize(). Returning -1.  "), re);
            return -1;
        }
    }

    /**
     * Returns the total alert count, or -1 on error.
     */
    public int getTotalAlertCount() {
        try {
            return alert_api.getTotalAlertCount();
        } catch (RemoteException re) {
            // Both failure kinds give -1, but a RemoteException is logged to ALERTERR and any
            // other Exception to MISCERR.
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Alert_APIImpl: RemoteException from getTotalAlertCount(). Returning -1.  "), re);
        } catch (Exception exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("AlertAPI_CIImpl: Exception from getTotalAlertCount() "), exp);
        }
        return -1;
    }
} // end of the the AlertAPI_CIImpl
