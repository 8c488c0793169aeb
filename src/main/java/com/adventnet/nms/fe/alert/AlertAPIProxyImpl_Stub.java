/*
 * Forwards every call on the alert API, alert observer and alert listener interfaces to one remote
 * object through Java RMI, adding nothing beyond marshalling and exception mapping. Class
 * initialization probes RemoteRef for the four-argument invoke and resolves a reflective Method
 * for each of the 70 remote operations, and useNewInvoke records whether every one of those steps
 * succeeded. When they did, each method hands its Method, its boxed arguments and its own hash to
 * ref.invoke. Otherwise it opens a RemoteCall numbered by the method's position in the operations
 * table, writes the arguments in parameter order, invokes, reads any return value and releases the
 * call with done. Both paths share one exception policy: runtime exceptions, remote exceptions and
 * each declared checked exception pass through unchanged, and any other checked exception is
 * wrapped in UnexpectedException.
 */
package com.adventnet.nms.fe.alert;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.InvalidParameterException;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertAnnotation;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.alertdb.AlertObserver;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.TimeoutException;
import com.adventnet.nms.util.XMLNode;

import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Final stub that stands for a single remote object, and the ref inherited from RemoteStub carries
 * every call. Because it implements AlertAPI, AlertObserver and AlertListener together, the same
 * stub can be handed out as an observer or a listener as well as used as the alert API. Each call
 * it receives on any of those interfaces is sent to the same remote side.
 */
public final class AlertAPIProxyImpl_Stub
    extends RemoteStub
    implements AlertAPI, AlertObserver, AlertListener, Remote
{
    /**
     * Signatures of all 70 remote operations, read only on the fallback path. A method passes its
     * position in this table to newCall as the operation number, so the remote side must hold the
     * same table in the same order. Inserting, removing or reordering an entry shifts every later
     * number. For example, moving checkOut away from entry 2 would make a fallback call to
     * checkOut run whatever now sits at 2. Overloads get separate entries, such as the three
     * clearAlert forms at 5, 6 and 7.
     */
    private static final Operation[] operations = {
	new Operation("boolean addAlertListener(com.adventnet.nms.alertdb.AlertListener)"),
	new Operation("void addAnnotation(com.adventnet.nms.alertdb.AlertAnnotation)"),
	new Operation("com.adventnet.nms.alertdb.Alert checkOut(java.lang.String, int)"),
	new Operation("com.adventnet.nms.alertdb.Alert checkOutIfAvailable(java.lang.String)"),
	new Operation("boolean checkWritePermission(com.adventnet.nms.alertdb.Alert)"),
	new Operation("void clearAlert(com.adventnet.nms.alertdb.Alert)"),
	new Operation("void clearAlert(com.adventnet.nms.alertdb.Alert, boolean)"),
	new Operation("void clearAlert(java.lang.String)"),
	new Operation("void clearLockForObject(java.lang.String, int)"),
	new Operation("void deleteAlert(com.adventnet.nms.alertdb.Alert)"),
	new Operation("void deleteAlert(com.adventnet.nms.alertdb.Alert, boolean)"),
	new Operation("void deleteAlert(java.lang.String)"),
	new Operation("void deleteAlertAnnotation(java.lang.String)"),
	new Operation("void deleteAlertHistory(java.lang.String)"),
	new Operation("boolean deregisterForAlerts(com.adventnet.nms.alertdb.AlertObserver)"),
	new Operation("com.adventnet.nms.alertdb.Alert getAlert(java.lang.String)"),
	new Operation("int getAlertCount(java.lang.String, int)"),
	new Operation("int getAlertCount(java.lang.String[], int)"),
	new Operation("java.util.Properties getAlertModuleParams()"),
	new Operation("int getAlertQueueSize()"),
	new Operation("java.util.Vector getAlerts(com.adventnet.nms.alertdb.Alert)"),
	new Operation("java.util.Vector getAlerts(com.adventnet.nms.alertdb.Alert, com.adventnet.nms.alertdb.Alert)"),
	new Operation("java.util.Vector getAlertsBasedOnGroupViewMode()"),
	new Operation("int getAlertsCount(int)"),
	new Operation("java.util.Vector getAnnotation(java.lang.String)"),
	new Operation("java.lang.String getAnnotationNotes(java.lang.String)"),
	new Operation("int getClearAlertsCount()"),
	new Operation("java.util.Vector getCompleteList()"),
	new Operation("int getCriticalAlertsCount()"),
	new Operation("int getCurrentLockType(com.adventnet.nms.alertdb.Alert)"),
	new Operation("java.lang.String getGroupViewMode()"),
	new Operation("java.util.Vector getHistory(java.lang.String)"),
	new Operation("int getMajorAlertsCount()"),
	new Operation("int getMaxSeverityofAlerts()"),
	new Operation("int getMinorAlertsCount()"),
	new Operation("java.util.Vector getNextAlertBasedOnGroupViewMode(java.lang.String)"),
	new Operation("com.adventnet.nms.alertdb.Alert getNextAlertBasedOnModtime(java.lang.String)"),
	new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"),
	new Operation("java.util.Vector getObjects(java.lang.String, java.util.Properties)"),
	new Operation("com.adventnet.nms.alertdb.Alert getOldestModifiedAlert()"),
	new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"),
	new Operation("int getTotalAlertCount()"),
	new Operation("int getTotalAlertCount(java.lang.String)"),
	new Operation("int getTotalAlertCount(java.lang.String[])"),
	new Operation("int getWarningAlertsCount()"),
	new Operation("boolean isDatabaseMode()"),
	new Operation("void listenAlert(com.adventnet.nms.alertdb.AlertActionInformer)"),
	new Operation("com.adventnet.nms.alertdb.Alert lock(com.adventnet.nms.alertdb.Alert, int, int)"),
	new Operation("void pickUpAlert(com.adventnet.nms.alertdb.Alert, java.lang.String)"),
	new Operation("void pickUpAlert(com.adventnet.nms.alertdb.Alert, java.lang.String, boolean)"),
	new Operation("void pickUpAlert(java.lang.String, java.lang.String)"),
	new Operation("void purgeAlertDB()"),
	new Operation("boolean registerForAlerts(com.adventnet.nms.alertdb.AlertObserver)"),
	new Operation("boolean removeAlertListener(com.adventnet.nms.alertdb.AlertListener)"),
	new Operation("void saveAlertState()"),
	new Operation("void setAlertModuleParams(java.util.Properties)"),
	new Operation("boolean setAutoCommit(boolean)"),
	new Operation("void unPickAlert(com.adventnet.nms.alertdb.Alert, java.lang.String, boolean)"),
	new Operation("void unPickAlert(java.lang.String, java.lang.String)"),
	new Operation("void unlock(com.adventnet.nms.alertdb.Alert)"),
	new Operation("void update(com.adventnet.nms.alertdb.Alert)"),
	new Operation("void update(com.adventnet.nms.util.XMLNode)"),
	new Operation("void update(java.util.Vector)"),
	new Operation("boolean updateAlert(com.adventnet.nms.alertdb.Alert)"),
	new Operation("boolean updateAlert(com.adventnet.nms.alertdb.Alert, boolean)"),
	new Operation("void updateNotes(com.adventnet.nms.alertdb.Alert, java.lang.String)"),
	new Operation("void updateNotes(com.adventnet.nms.alertdb.Alert, java.lang.String, java.lang.String)"),
	new Operation("void updateNotes(com.adventnet.nms.alertdb.Alert, java.lang.String, java.lang.String, boolean)"),
	new Operation("void updateNotes(java.lang.String, java.lang.String)"),
	new Operation("void updateNotes(java.lang.String, java.lang.String, java.lang.String)")
    };
    
    /**
     * Sent with every fallback newCall so that the remote side can refuse a call from a stub whose
     * operation table does not match its own. It travels only on the numbered RemoteCall path; the
     * reflective path never reads it. It has to change together with the operations table.
     */
    private static final long interfaceHash = 3418778221551543147L;
    
    /**
     * Fixes the serialization version of the stub class. A stub written by another host
     * deserializes here only if this class declares the same value, and changing it makes stubs
     * serialized elsewhere unreadable.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * True only when class initialization found RemoteRef.invoke(Remote, Method, Object[], long)
     * and every reflective lookup below succeeded. Every remote method reads it to choose between
     * the reflective call and the numbered RemoteCall path. It is written only in the static
     * block, so the choice is made once per class load and never changes afterwards.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective handles, one per remote operation, passed to ref.invoke on the reflective path.
     * Overloads are told apart by suffixes naming their parameter types, so clearAlertAlertMethod,
     * clearAlertAlertBooleanMethod and clearAlertStringMethod are the three clearAlert forms. When
     * the fallback path is chosen, some or all of them may remain null, which does not matter
     * because that path never reads them.
     */
    private static java.lang.reflect.Method addAlertListenerMethod;
    private static java.lang.reflect.Method addAnnotationMethod;
    private static java.lang.reflect.Method checkOutMethod;
    private static java.lang.reflect.Method checkOutIfAvailableMethod;
    private static java.lang.reflect.Method checkWritePermissionMethod;
    /**
     * Alert-parameter form of clearAlert. It must not be confused with clearAlertStringMethod,
     * whose single parameter is the alert name; both take one argument and differ only in its
     * type.
     */
    private static java.lang.reflect.Method clearAlertAlertMethod;
    private static java.lang.reflect.Method clearAlertAlertBooleanMethod;
    private static java.lang.reflect.Method clearAlertStringMethod;
    private static java.lang.reflect.Method clearLockForObjectMethod;
    private static java.lang.reflect.Method deleteAlertAlertMethod;
    private static java.lang.reflect.Method deleteAlertAlertBooleanMethod;
    private static java.lang.reflect.Method deleteAlertStringMethod;
    private static java.lang.reflect.Method deleteAlertAnnotationMethod;
    private static java.lang.reflect.Method deleteAlertHistoryMethod;
    private static java.lang.reflect.Method deregisterForAlertsMethod;
    private static java.lang.reflect.Method getAlertMethod;
    private static java.lang.reflect.Method getAlertCountStringMethod;
    private static java.lang.reflect.Method getAlertCountStringArrayMethod;
    private static java.lang.reflect.Method getAlertModuleParamsMethod;
    private static java.lang.reflect.Method getAlertQueueSizeMethod;
    private static java.lang.reflect.Method getAlertsAlertMethod;
    private static java.lang.reflect.Method getAlertsAlertAlertMethod;
    private static java.lang.reflect.Method getAlertsBasedOnGroupViewModeMethod;
    private static java.lang.reflect.Method getAlertsCountMethod;
    private static java.lang.reflect.Method getAnnotationMethod;
    private static java.lang.reflect.Method getAnnotationNotesMethod;
    private static java.lang.reflect.Method getClearAlertsCountMethod;
    private static java.lang.reflect.Method getCompleteListMethod;
    private static java.lang.reflect.Method getCriticalAlertsCountMethod;
    private static java.lang.reflect.Method getCurrentLockTypeMethod;
    private static java.lang.reflect.Method getGroupViewModeMethod;
    private static java.lang.reflect.Method getHistoryMethod;
    private static java.lang.reflect.Method getMajorAlertsCountMethod;
    private static java.lang.reflect.Method getMaxSeverityofAlertsMethod;
    private static java.lang.reflect.Method getMinorAlertsCountMethod;
    private static java.lang.reflect.Method getNextAlertBasedOnGroupViewModeMethod;
    private static java.lang.reflect.Method getNextAlertBasedOnModtimeMethod;
    private static java.lang.reflect.Method getObjectNamesWithPropsMethod;
    private static java.lang.reflect.Method getObjectsMethod;
    private static java.lang.reflect.Method getOldestModifiedAlertMethod;
    private static java.lang.reflect.Method getPropertiesOfObjectMethod;
    private static java.lang.reflect.Method getTotalAlertCountMethod;
    private static java.lang.reflect.Method getTotalAlertCountStringMethod;
    private static java.lang.reflect.Method getTotalAlertCountStringArrayMethod;
    private static java.lang.reflect.Method getWarningAlertsCountMethod;
    private static java.lang.reflect.Method isDatabaseModeMethod;
    private static java.lang.reflect.Method listenAlertMethod;
    private static java.lang.reflect.Method lockMethod;
    private static java.lang.reflect.Method pickUpAlertAlertStringMethod;
    private static java.lang.reflect.Method pickUpAlertAlertStringBooleanMethod;
    private static java.lang.reflect.Method pickUpAlertStringStringMethod;
    private static java.lang.reflect.Method purgeAlertDBMethod;
    private static java.lang.reflect.Method registerForAlertsMethod;
    private static java.lang.reflect.Method removeAlertListenerMethod;
    private static java.lang.reflect.Method saveAlertStateMethod;
    private static java.lang.reflect.Method setAlertModuleParamsMethod;
    private static java.lang.reflect.Method setAutoCommitMethod;
    private static java.lang.reflect.Method unPickAlertAlertStringBooleanMethod;
    private static java.lang.reflect.Method unPickAlertStringStringMethod;
    private static java.lang.reflect.Method unlockMethod;
    /**
     * The three update forms come from two interfaces. update(Alert) and update(Vector) are
     * resolved on AlertObserver, and update(XMLNode) is resolved on AlertListener, which is why
     * their names carry Observer or Listener rather than only the parameter type.
     */
    private static java.lang.reflect.Method updateObserverAlertMethod;
    private static java.lang.reflect.Method updateListenerXMLNodeMethod;
    private static java.lang.reflect.Method updateObserverVectorMethod;
    /**
     * Handle for updateAlert(Alert), the AlertAPI method, not for either update overload.
     * updateAlertBooleanMethod below is its two-argument form with the force flag.
     */
    private static java.lang.reflect.Method updateAlertMethod;
    private static java.lang.reflect.Method updateAlertBooleanMethod;
    private static java.lang.reflect.Method updateNotesAlertStringMethod;
    private static java.lang.reflect.Method updateNotesAlertStringStringMethod;
    private static java.lang.reflect.Method updateNotesAlertStringStringBooleanMethod;
    private static java.lang.reflect.Method updateNotesStringStringMethod;
    private static java.lang.reflect.Method updateNotesStringStringStringMethod;
    
    /**
     * Lazily filled caches of Class objects, used while building the lookup signatures in the
     * static block. Each use tests the field, calls loadClass the first time and stores the
     * result, so later lookups reuse the same Class instead of calling Class.forName again. They
     * are not read after initialization.
     */
    static Class class$java$rmi$server$RemoteRef;
    static Class class$java$rmi$Remote;
    static Class class$java$lang$reflect$Method;
    /**
     * Holds the Object[] class, loaded by the binary name that Class.forName expects for arrays.
     * It describes the Object[] parameter of the probed invoke overload.
     */
    static Class class$java$lang$Object$$Array;
    static Class class$com$adventnet$nms$alertdb$AlertAPI;
    static Class class$com$adventnet$nms$alertdb$AlertListener;
    static Class class$com$adventnet$nms$alertdb$AlertAnnotation;
    static Class class$java$lang$String;
    static Class class$com$adventnet$nms$alertdb$Alert;
    static Class class$com$adventnet$nms$alertdb$AlertObserver;
    static Class class$java$lang$String$$Array;
    /**
     * CommonAPI is a separate type from AlertAPI. getCompleteList, getObjectNamesWithProps and
     * getPropertiesOfObject are looked up on it, while most other operations are looked up on
     * AlertAPI.
     */
    static Class class$com$adventnet$nms$util$CommonAPI;
    static Class class$java$util$Properties;
    static Class class$com$adventnet$nms$alertdb$AlertActionInformer;
    static Class class$com$adventnet$nms$util$XMLNode;
    static Class class$java$util$Vector;
    
    static {
	// One try block covers the probe and all 70 lookups. A NoSuchMethodException at any step
	// abandons the remaining lookups and sends control to the catch, which selects the fallback
	// path for the whole class.
	try {
	    // Resolves RemoteRef, the declared type of the inherited ref field, so that its invoke
	    // overloads can be inspected.
	    Class cl = (class$java$rmi$server$RemoteRef != null)
		? class$java$rmi$server$RemoteRef
		: (class$java$rmi$server$RemoteRef = loadClass("java.rmi.server.RemoteRef"));
	    // Probe for invoke(Remote, Method, Object[], long). Only its presence matters, and the
	    // returned Method is discarded. If that overload is absent, getMethod throws
	    // NoSuchMethodException and no operation lookup runs.
	    cl.getMethod("invoke", new java.lang.Class[] {
			 (class$java$rmi$Remote != null)
			     ? class$java$rmi$Remote
			     : (class$java$rmi$Remote = loadClass("java.rmi.Remote")),
			     (class$java$lang$reflect$Method != null)
				 ? class$java$lang$reflect$Method
				 : (class$java$lang$reflect$Method = loadClass("java.lang.reflect.Method")),
			     (class$java$lang$Object$$Array != null)
				 ? class$java$lang$Object$$Array
				 : (class$java$lang$Object$$Array = loadClass("[Ljava.lang.Object;")),
			     long.class
		     });
	    // Set before the lookups rather than after them. If any lookup below throws
	    // NoSuchMethodException, the catch sets the flag back to false, so it ends true only when
	    // the probe and every lookup have succeeded.
	    useNewInvoke = true;
	    // Every lookup has the same shape: take the declaring interface, load or reuse its cached
	    // Class, then call getMethod with the exact parameter types. The parameter list must match
	    // the interface declaration exactly, including primitives written as int.class or
	    // boolean.class. A mismatch throws NoSuchMethodException and switches the whole class to
	    // the fallback path.
	    addAlertListenerMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("addAlertListener", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$AlertListener != null)
					   ? class$com$adventnet$nms$alertdb$AlertListener
					   : (class$com$adventnet$nms$alertdb$AlertListener = loadClass("com.adventnet.nms.alertdb.AlertListener"))
				   });
	    addAnnotationMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("addAnnotation", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$AlertAnnotation != null)
					   ? class$com$adventnet$nms$alertdb$AlertAnnotation
					   : (class$com$adventnet$nms$alertdb$AlertAnnotation = loadClass("com.adventnet.nms.alertdb.AlertAnnotation"))
				   });
	    // getMethod matches int.class only against a primitive int parameter, never against
	    // Integer. checkOut(String, int) therefore needs int.class here, and the method body later
	    // boxes the int into an Integer for the reflective call.
	    checkOutMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("checkOut", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String")),
					   int.class
				   });
	    checkOutIfAvailableMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("checkOutIfAvailable", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    checkWritePermissionMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("checkWritePermission", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert"))
				   });
	    clearAlertAlertMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("clearAlert", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert"))
				   });
	    // Second clearAlert form. It differs from the one above only by the trailing
	    // boolean.class, and getMethod chooses among overloads solely by this parameter list.
	    clearAlertAlertBooleanMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("clearAlert", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert")),
					   boolean.class
				   });
	    clearAlertStringMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("clearAlert", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    clearLockForObjectMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("clearLockForObject", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String")),
					   int.class
				   });
	    deleteAlertAlertMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("deleteAlert", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert"))
				   });
	    deleteAlertAlertBooleanMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("deleteAlert", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert")),
					   boolean.class
				   });
	    deleteAlertStringMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("deleteAlert", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    deleteAlertAnnotationMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("deleteAlertAnnotation", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    deleteAlertHistoryMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("deleteAlertHistory", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    deregisterForAlertsMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("deregisterForAlerts", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$AlertObserver != null)
					   ? class$com$adventnet$nms$alertdb$AlertObserver
					   : (class$com$adventnet$nms$alertdb$AlertObserver = loadClass("com.adventnet.nms.alertdb.AlertObserver"))
				   });
	    getAlertMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getAlert", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    getAlertCountStringMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getAlertCount", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String")),
					   int.class
				   });
	    // A String[] parameter is described by the array class loaded through its binary name.
	    // That array type is what separates this getAlertCount overload from the String one above;
	    // both also take a trailing int.
	    getAlertCountStringArrayMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getAlertCount", new java.lang.Class[] {
				       (class$java$lang$String$$Array != null)
					   ? class$java$lang$String$$Array
					   : (class$java$lang$String$$Array = loadClass("[Ljava.lang.String;")),
					   int.class
				   });
	    // A no-argument method is looked up with an empty Class array, so getMethod matches only
	    // the overload that takes no parameters.
	    getAlertModuleParamsMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getAlertModuleParams", new java.lang.Class[] {  });
	    getAlertQueueSizeMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getAlertQueueSize", new java.lang.Class[] {  });
	    getAlertsAlertMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getAlerts", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert"))
				   });
	    // Both parameters are Alert. The second ternary finds the cache already filled by the
	    // first, so no second load takes place.
	    getAlertsAlertAlertMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getAlerts", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert")),
					   (class$com$adventnet$nms$alertdb$Alert != null)
					       ? class$com$adventnet$nms$alertdb$Alert
					       : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert"))
				   });
	    getAlertsBasedOnGroupViewModeMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getAlertsBasedOnGroupViewMode", new java.lang.Class[] {  });
	    getAlertsCountMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getAlertsCount", new java.lang.Class[] {
				       int.class
				   });
	    getAnnotationMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getAnnotation", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    getAnnotationNotesMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getAnnotationNotes", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    getClearAlertsCountMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getClearAlertsCount", new java.lang.Class[] {  });
	    // getCompleteList is resolved on CommonAPI rather than AlertAPI, and it takes no
	    // parameters.
	    getCompleteListMethod =
		((class$com$adventnet$nms$util$CommonAPI != null)
		    ? class$com$adventnet$nms$util$CommonAPI
		    : (class$com$adventnet$nms$util$CommonAPI = loadClass("com.adventnet.nms.util.CommonAPI")))
			.getMethod("getCompleteList", new java.lang.Class[] {  });
	    getCriticalAlertsCountMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getCriticalAlertsCount", new java.lang.Class[] {  });
	    getCurrentLockTypeMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getCurrentLockType", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert"))
				   });
	    getGroupViewModeMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getGroupViewMode", new java.lang.Class[] {  });
	    getHistoryMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getHistory", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    getMajorAlertsCountMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getMajorAlertsCount", new java.lang.Class[] {  });
	    getMaxSeverityofAlertsMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getMaxSeverityofAlerts", new java.lang.Class[] {  });
	    getMinorAlertsCountMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getMinorAlertsCount", new java.lang.Class[] {  });
	    getNextAlertBasedOnGroupViewModeMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getNextAlertBasedOnGroupViewMode", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    getNextAlertBasedOnModtimeMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getNextAlertBasedOnModtime", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    // Resolved on CommonAPI, with one Properties parameter.
	    getObjectNamesWithPropsMethod =
		((class$com$adventnet$nms$util$CommonAPI != null)
		    ? class$com$adventnet$nms$util$CommonAPI
		    : (class$com$adventnet$nms$util$CommonAPI = loadClass("com.adventnet.nms.util.CommonAPI")))
			.getMethod("getObjectNamesWithProps", new java.lang.Class[] {
				       (class$java$util$Properties != null)
					   ? class$java$util$Properties
					   : (class$java$util$Properties = loadClass("java.util.Properties"))
				   });
	    getObjectsMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getObjects", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String")),
					   (class$java$util$Properties != null)
					       ? class$java$util$Properties
					       : (class$java$util$Properties = loadClass("java.util.Properties"))
				   });
	    getOldestModifiedAlertMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getOldestModifiedAlert", new java.lang.Class[] {  });
	    // Also resolved on CommonAPI, with one String parameter. It is the last of the three
	    // CommonAPI lookups.
	    getPropertiesOfObjectMethod =
		((class$com$adventnet$nms$util$CommonAPI != null)
		    ? class$com$adventnet$nms$util$CommonAPI
		    : (class$com$adventnet$nms$util$CommonAPI = loadClass("com.adventnet.nms.util.CommonAPI")))
			.getMethod("getPropertiesOfObject", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    getTotalAlertCountMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getTotalAlertCount", new java.lang.Class[] {  });
	    getTotalAlertCountStringMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getTotalAlertCount", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    getTotalAlertCountStringArrayMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getTotalAlertCount", new java.lang.Class[] {
				       (class$java$lang$String$$Array != null)
					   ? class$java$lang$String$$Array
					   : (class$java$lang$String$$Array = loadClass("[Ljava.lang.String;"))
				   });
	    getWarningAlertsCountMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("getWarningAlertsCount", new java.lang.Class[] {  });
	    isDatabaseModeMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("isDatabaseMode", new java.lang.Class[] {  });
	    // listenAlert is resolved on AlertListener rather than AlertAPI, with AlertActionInformer
	    // as its only parameter.
	    listenAlertMethod =
		((class$com$adventnet$nms$alertdb$AlertListener != null)
		    ? class$com$adventnet$nms$alertdb$AlertListener
		    : (class$com$adventnet$nms$alertdb$AlertListener = loadClass("com.adventnet.nms.alertdb.AlertListener")))
			.getMethod("listenAlert", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$AlertActionInformer != null)
					   ? class$com$adventnet$nms$alertdb$AlertActionInformer
					   : (class$com$adventnet$nms$alertdb$AlertActionInformer = loadClass("com.adventnet.nms.alertdb.AlertActionInformer"))
				   });
	    lockMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("lock", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert")),
					   int.class,
					   int.class
				   });
	    pickUpAlertAlertStringMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("pickUpAlert", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert")),
					   (class$java$lang$String != null)
					       ? class$java$lang$String
					       : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    pickUpAlertAlertStringBooleanMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("pickUpAlert", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert")),
					   (class$java$lang$String != null)
					       ? class$java$lang$String
					       : (class$java$lang$String = loadClass("java.lang.String")),
					   boolean.class
				   });
	    pickUpAlertStringStringMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("pickUpAlert", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String")),
					   (class$java$lang$String != null)
					       ? class$java$lang$String
					       : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    purgeAlertDBMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("purgeAlertDB", new java.lang.Class[] {  });
	    registerForAlertsMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("registerForAlerts", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$AlertObserver != null)
					   ? class$com$adventnet$nms$alertdb$AlertObserver
					   : (class$com$adventnet$nms$alertdb$AlertObserver = loadClass("com.adventnet.nms.alertdb.AlertObserver"))
				   });
	    removeAlertListenerMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("removeAlertListener", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$AlertListener != null)
					   ? class$com$adventnet$nms$alertdb$AlertListener
					   : (class$com$adventnet$nms$alertdb$AlertListener = loadClass("com.adventnet.nms.alertdb.AlertListener"))
				   });
	    saveAlertStateMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("saveAlertState", new java.lang.Class[] {  });
	    setAlertModuleParamsMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("setAlertModuleParams", new java.lang.Class[] {
				       (class$java$util$Properties != null)
					   ? class$java$util$Properties
					   : (class$java$util$Properties = loadClass("java.util.Properties"))
				   });
	    setAutoCommitMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("setAutoCommit", new java.lang.Class[] {
				       boolean.class
				   });
	    unPickAlertAlertStringBooleanMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("unPickAlert", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert")),
					   (class$java$lang$String != null)
					       ? class$java$lang$String
					       : (class$java$lang$String = loadClass("java.lang.String")),
					   boolean.class
				   });
	    unPickAlertStringStringMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("unPickAlert", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String")),
					   (class$java$lang$String != null)
					       ? class$java$lang$String
					       : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    unlockMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("unlock", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert"))
				   });
	    // update(Alert) is resolved on AlertObserver. Looking it up on AlertAPI instead would bind
	    // a different declaring type.
	    updateObserverAlertMethod =
		((class$com$adventnet$nms$alertdb$AlertObserver != null)
		    ? class$com$adventnet$nms$alertdb$AlertObserver
		    : (class$com$adventnet$nms$alertdb$AlertObserver = loadClass("com.adventnet.nms.alertdb.AlertObserver")))
			.getMethod("update", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert"))
				   });
	    // update(XMLNode) is resolved on AlertListener, the only lookup of update on that
	    // interface.
	    updateListenerXMLNodeMethod =
		((class$com$adventnet$nms$alertdb$AlertListener != null)
		    ? class$com$adventnet$nms$alertdb$AlertListener
		    : (class$com$adventnet$nms$alertdb$AlertListener = loadClass("com.adventnet.nms.alertdb.AlertListener")))
			.getMethod("update", new java.lang.Class[] {
				       (class$com$adventnet$nms$util$XMLNode != null)
					   ? class$com$adventnet$nms$util$XMLNode
					   : (class$com$adventnet$nms$util$XMLNode = loadClass("com.adventnet.nms.util.XMLNode"))
				   });
	    // update(Vector) is resolved on AlertObserver, as update(Alert) is.
	    updateObserverVectorMethod =
		((class$com$adventnet$nms$alertdb$AlertObserver != null)
		    ? class$com$adventnet$nms$alertdb$AlertObserver
		    : (class$com$adventnet$nms$alertdb$AlertObserver = loadClass("com.adventnet.nms.alertdb.AlertObserver")))
			.getMethod("update", new java.lang.Class[] {
				       (class$java$util$Vector != null)
					   ? class$java$util$Vector
					   : (class$java$util$Vector = loadClass("java.util.Vector"))
				   });
	    updateAlertMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("updateAlert", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert"))
				   });
	    updateAlertBooleanMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("updateAlert", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert")),
					   boolean.class
				   });
	    updateNotesAlertStringMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("updateNotes", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert")),
					   (class$java$lang$String != null)
					       ? class$java$lang$String
					       : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    updateNotesAlertStringStringMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("updateNotes", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert")),
					   (class$java$lang$String != null)
					       ? class$java$lang$String
					       : (class$java$lang$String = loadClass("java.lang.String")),
					   (class$java$lang$String != null)
					       ? class$java$lang$String
					       : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    updateNotesAlertStringStringBooleanMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("updateNotes", new java.lang.Class[] {
				       (class$com$adventnet$nms$alertdb$Alert != null)
					   ? class$com$adventnet$nms$alertdb$Alert
					   : (class$com$adventnet$nms$alertdb$Alert = loadClass("com.adventnet.nms.alertdb.Alert")),
					   (class$java$lang$String != null)
					       ? class$java$lang$String
					       : (class$java$lang$String = loadClass("java.lang.String")),
					   (class$java$lang$String != null)
					       ? class$java$lang$String
					       : (class$java$lang$String = loadClass("java.lang.String")),
					   boolean.class
				   });
	    updateNotesStringStringMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("updateNotes", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String")),
					   (class$java$lang$String != null)
					       ? class$java$lang$String
					       : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	    updateNotesStringStringStringMethod =
		((class$com$adventnet$nms$alertdb$AlertAPI != null)
		    ? class$com$adventnet$nms$alertdb$AlertAPI
		    : (class$com$adventnet$nms$alertdb$AlertAPI = loadClass("com.adventnet.nms.alertdb.AlertAPI")))
			.getMethod("updateNotes", new java.lang.Class[] {
				       (class$java$lang$String != null)
					   ? class$java$lang$String
					   : (class$java$lang$String = loadClass("java.lang.String")),
					   (class$java$lang$String != null)
					       ? class$java$lang$String
					       : (class$java$lang$String = loadClass("java.lang.String")),
					   (class$java$lang$String != null)
					       ? class$java$lang$String
					       : (class$java$lang$String = loadClass("java.lang.String"))
				   });
	} catch (java.lang.NoSuchMethodException e) {
	    // Reached when the probe or any lookup fails. Every method then uses the numbered
	    // RemoteCall path with operations and interfaceHash. Method fields assigned before the
	    // failure keep their values but are never read on this path.
	    useNewInvoke = false;
	}
    }
    
    // constructors
    public AlertAPIProxyImpl_Stub() {
	// Leaves ref unset, so a stub built this way can carry calls only once a RemoteRef has been
	// supplied, as happens when RemoteObject deserialization restores the reference.
	super();
    }
    /**
     * Usual way to build the stub. Every call goes through the given ref, so it must refer to a
     * remote object that serves these operations in this table order.
     */
    public AlertAPIProxyImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    // methods from remote interfaces
    
    public boolean addAlertListener(AlertListener listener)
	throws RemoteException
    {
	// The try spans both paths, so the same catch clauses map the exceptions that either path
	// raises.
	try {
	    // The branch was fixed at class initialization; see useNewInvoke.
	    if (useNewInvoke) {
		// Reflective path. The Method names the operation, the array holds the single listener
		// argument, and the long is this method's own hash, which the remote side uses to find the
		// method. Each method passes a different constant, so copying a method body must not carry
		// over its neighbour's hash.
		Object $result = ref.invoke(this, addAlertListenerMethod, new Object[] {
						listener
					    }, -7378130294764121950L);
		// The reflective invoke returns the boolean boxed, and unboxing it here yields the
		// primitive that the interface declares.
		return ((Boolean) $result).booleanValue();
	    } else {
		// Fallback path. Operation number 0 is the position of addAlertListener in operations, and
		// interfaceHash lets the remote side check that the two tables agree.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    // Arguments are written into the call's output stream in declaration order, and the
		    // remote side reads them back in that order. A listener that is an exported remote
		    // object goes out as its stub, any other serializable listener is copied, and null is
		    // written as null.
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(listener);
		} catch (java.io.IOException e) {
		    // A write failure becomes MarshalException, a RemoteException, before the call is
		    // sent, so the remote operation does not run.
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		// Sends the call and waits for the reply. An exception thrown by the remote method is
		// rethrown from here and reaches the catch clauses below.
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    // A boolean return is read as a primitive with readBoolean, matching how the remote
		    // side writes it. Reading it with readObject would misread the stream.
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    // done runs in finally, so the call is released whether reading the reply succeeds or
		    // throws UnmarshalException.
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    // RemoteException passes through unchanged, including the MarshalException and
	    // UnmarshalException raised above.
	    throw e;
	} catch (Exception e) {
	    // Any other checked exception, one the interface does not declare, is wrapped in
	    // UnexpectedException, which is itself a RemoteException. The method therefore throws only
	    // what its signature lists.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Void operation 1, which declares two domain exceptions. Each of them gets its own
     * pass-through catch ahead of the catch of Exception, so a UserTransactionException or
     * FaultException thrown remotely reaches the caller with its own type rather than wrapped.
     */
    public void addAnnotation(AlertAnnotation annotation)
	throws UserTransactionException, FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The result of the reflective invoke is not used, because the operation returns nothing.
		Object $result = ref.invoke(this, addAnnotationMethod, new Object[] {
						annotation
					    }, -2562241393198924807L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(annotation);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		// With no return value to read, done follows invoke directly and releases the call once
		// invoke has returned normally.
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 2. Both paths send tableName and then timeout, and return the Alert the remote
     * side produces, or null when it returns null. TimeoutException and FaultException pass
     * through with their own types.
     */
    public Alert checkOut(String tableName, int timeout)
	throws FaultException,
	       TimeoutException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The int timeout is boxed into an Integer because the argument array holds objects. For a
		// timeout of 30 the array is {tableName, Integer 30}, and the remote side unboxes it back
		// to int.
		Object $result = ref.invoke(this, checkOutMethod, new Object[] {
						tableName,
						new Integer(timeout)
					    }, -869389207560454670L);
		return ((Alert) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(tableName);
		    // On the fallback path the int is written raw with writeInt as four bytes, matching
		    // the int parameter the remote side reads, so no boxing takes place.
		    out.writeInt(timeout);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		Alert $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    // An object return is read with readObject and cast. If the returned object's class
		    // cannot be found here, ClassNotFoundException is raised and wrapped below as
		    // UnmarshalException, the same as an I/O failure.
		    $result = (Alert) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (TimeoutException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 3. It sends only objectName and returns the Alert read back. It has the same shape
     * as checkOut without the timeout argument, and it declares the same exceptions.
     */
    public Alert checkOutIfAvailable(String objectName)
	throws FaultException,
	       TimeoutException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, checkOutIfAvailableMethod, new Object[] {
						objectName
					    }, 2672128271170488510L);
		return ((Alert) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(objectName);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		Alert $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Alert) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (TimeoutException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 4. It sends the Alert and returns the remote boolean. On the fallback path the
     * boolean is read with readBoolean inside the try whose finally releases the call.
     */
    public boolean checkWritePermission(Alert alert)
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, checkWritePermissionMethod, new Object[] {
						alert
					    }, 6218908026401695780L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Resolves a class by name during static initialization. A ClassNotFoundException is rethrown
     * as NoClassDefFoundError, which is an Error rather than NoSuchMethodException. The static
     * block's catch therefore does not handle it: class initialization fails instead of switching
     * to the fallback path.
     */
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    /**
     * Operation 5, the single-argument clearAlert. It declares only RemoteException, so any other
     * checked exception thrown remotely arrives wrapped in UnexpectedException.
     */
    public void clearAlert(Alert alert)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, clearAlertAlertMethod, new Object[] {
						alert
					    }, -1352342479544426934L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 6. It sends the Alert and then the force flag, boxed to Boolean on the reflective
     * path and written with writeBoolean on the fallback path. UserTransactionException,
     * FaultException and AccessDeniedException pass through unchanged.
     */
    public void clearAlert(Alert alert, boolean force)
	throws UserTransactionException,
	       FaultException, AccessDeniedException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, clearAlertAlertBooleanMethod, new Object[] {
						alert,
						new Boolean(force)
					    }, 1648147675023031243L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		    // The flag is written after the Alert because the remote side reads the parameters in
		    // declaration order. Swapping the two writes would misalign the stream.
		    out.writeBoolean(force);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (AccessDeniedException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 7 clears by alert name rather than by Alert object. The String is written with
     * writeObject, so a null name travels as null.
     */
    public void clearAlert(String alertName)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, clearAlertStringMethod, new Object[] {
						alertName
					    }, 8022946471042326089L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alertName);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 8. It sends objectName and then timeStamp as a raw int on the fallback path, or as
     * an Integer on the reflective path. FaultException passes through.
     */
    public void clearLockForObject(String objectName, int timeStamp)
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, clearLockForObjectMethod, new Object[] {
						objectName,
						new Integer(timeStamp)
					    }, 89029844252996380L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(objectName);
		    out.writeInt(timeStamp);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 9, deleteAlert by Alert object. There is no return value, so done is called right
     * after invoke.
     */
    public void deleteAlert(Alert alert)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, deleteAlertAlertMethod, new Object[] {
						alert
					    }, 1089660939158123359L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 10. Like clearAlert(Alert, boolean), it sends the Alert followed by force and lets
     * the same three domain exceptions through.
     */
    public void deleteAlert(Alert alert, boolean force)
	throws UserTransactionException,
	       FaultException, AccessDeniedException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, deleteAlertAlertBooleanMethod, new Object[] {
						alert,
						new Boolean(force)
					    }, -991010530451546955L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		    out.writeBoolean(force);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (AccessDeniedException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 11 deletes by name. It declares only RemoteException, so other checked failures
     * arrive wrapped.
     */
    public void deleteAlert(String alertName)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, deleteAlertStringMethod, new Object[] {
						alertName
					    }, 6450103495971448889L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alertName);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 12. It sends uniqueID as its only argument and passes UserTransactionException and
     * FaultException through.
     */
    public void deleteAlertAnnotation(String uniqueID)
	throws UserTransactionException, FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, deleteAlertAnnotationMethod, new Object[] {
						uniqueID
					    }, 4809314732861190322L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(uniqueID);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 13. It sends historyID and has the same exception list as deleteAlertAnnotation,
     * the operation just before it in the table.
     */
    public void deleteAlertHistory(String historyID)
	throws UserTransactionException, FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, deleteAlertHistoryMethod, new Object[] {
						historyID
					    }, -6243441296824850513L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(historyID);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 14, the counterpart of registerForAlerts at entry 52. It sends the observer and
     * returns the remote boolean result.
     */
    public boolean deregisterForAlerts(AlertObserver observer)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, deregisterForAlertsMethod, new Object[] {
						observer
					    }, -1847826793908555066L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(observer);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 15. It sends alertName and returns the Alert read back, or null when the remote
     * side returns null.
     */
    public Alert getAlert(String alertName)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getAlertMethod, new Object[] {
						alertName
					    }, 6667751840263125280L);
		return ((Alert) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alertName);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		Alert $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Alert) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 16. The category String is written as an object and the status as a raw int, in
     * that order. The int count comes back boxed as an Integer on the reflective path and is read
     * with readInt on the fallback path.
     */
    public int getAlertCount(String alarmCategory, int alarmStatus)
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getAlertCountStringMethod, new Object[] {
						alarmCategory,
						new Integer(alarmStatus)
					    }, 4396761631955897355L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alarmCategory);
		    out.writeInt(alarmStatus);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 17, the String[] overload. The whole array travels as one object through
     * writeObject, followed by alarmStatus. Two header names therefore make one serialized array,
     * not two separate strings.
     */
    public int getAlertCount(String[] headerNames, int alarmStatus)
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getAlertCountStringArrayMethod, new Object[] {
						headerNames,
						new Integer(alarmStatus)
					    }, -1135095709165730912L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // One writeObject sends the entire array. A null array is written as null rather than
		    // as an empty array.
		    out.writeObject(headerNames);
		    out.writeInt(alarmStatus);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 18, with no arguments. The fallback path never calls getOutputStream and goes
     * straight from newCall to invoke before reading the Properties reply.
     */
    public Properties getAlertModuleParams()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// null stands in for the empty argument list, here and in every other no-argument method
		// on the reflective path.
		Object $result = ref.invoke(this, getAlertModuleParamsMethod, null, 633997629524133855L);
		return ((Properties) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
		ref.invoke(call);
		Properties $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Properties) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 19. Its int return is read with readInt on the fallback path and unboxed from an
     * Integer on the reflective path.
     */
    public int getAlertQueueSize()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getAlertQueueSizeMethod, null, -1436818606936619455L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 20. It sends one Alert and returns a Vector. A reply of any other type raises
     * ClassCastException, which passes through the RuntimeException clause unwrapped.
     */
    public Vector getAlerts(Alert alert)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getAlertsAlertMethod, new Object[] {
						alert
					    }, 8278840449703447852L);
		return ((Vector) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		Vector $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Vector) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 21. startAlert is written before endAlert, and the remote side binds the two by
     * position, so swapping the writes would swap the two ends of the range.
     */
    public Vector getAlerts(Alert startAlert, Alert endAlert)
	throws FaultException,
	       RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getAlertsAlertAlertMethod, new Object[] {
						startAlert,
						endAlert
					    }, 8697271152471470001L);
		return ((Vector) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(startAlert);
		    // The second of the two object writes; its position corresponds to endAlert.
		    out.writeObject(endAlert);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		Vector $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Vector) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 22. It takes no arguments, returns a Vector and passes FaultException through.
     */
    public Vector getAlertsBasedOnGroupViewMode()
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getAlertsBasedOnGroupViewModeMethod, null, 905723594938023184L);
		return ((Vector) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);
		ref.invoke(call);
		Vector $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Vector) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 23. Its single int argument is boxed on the reflective path and written with
     * writeInt on the fallback path.
     */
    public int getAlertsCount(int alarmStatus)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getAlertsCountMethod, new Object[] {
						new Integer(alarmStatus)
					    }, -2733841787508683770L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 23, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeInt(alarmStatus);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 24. It sends the alarm unique ID, returns the Vector read back and passes
     * FaultException through.
     */
    public Vector getAnnotation(String alarmUniqueID)
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getAnnotationMethod, new Object[] {
						alarmUniqueID
					    }, 609843488402890134L);
		return ((Vector) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 24, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alarmUniqueID);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		Vector $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Vector) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 25. It returns a String read with readObject, so a null reply comes back as null.
     * It declares only RemoteException.
     */
    public String getAnnotationNotes(String alarmUniqueID)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getAnnotationNotesMethod, new Object[] {
						alarmUniqueID
					    }, -2603156182240570889L);
		return ((String) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 25, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alarmUniqueID);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		String $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 26, an int count with no arguments.
     */
    public int getClearAlertsCount()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getClearAlertsCountMethod, null, -3038362628209585897L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 26, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 27, which is resolved on CommonAPI. It takes no arguments, returns a Vector, and
     * passes UserTransactionException and NmsStorageException through.
     */
    public Vector getCompleteList()
	throws UserTransactionException,
	       NmsStorageException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getCompleteListMethod, null, 7759144329937907649L);
		return ((Vector) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 27, interfaceHash);
		ref.invoke(call);
		Vector $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Vector) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 28, an int count with no arguments.
     */
    public int getCriticalAlertsCount()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getCriticalAlertsCountMethod, null, 2394795112139352253L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 28, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 29. It sends the Alert and returns an int read with readInt on the fallback path.
     * FaultException passes through.
     */
    public int getCurrentLockType(Alert alert)
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getCurrentLockTypeMethod, new Object[] {
						alert
					    }, -1277806104439313259L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 29, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 30. It takes no arguments and returns a String.
     */
    public String getGroupViewMode()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getGroupViewModeMethod, null, 4281780139854292057L);
		return ((String) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 30, interfaceHash);
		ref.invoke(call);
		String $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 31. It sends the alarm unique ID and returns a Vector. It has the same shape as
     * getAnnotation at entry 24 but its own hash and table index.
     */
    public Vector getHistory(String alarmUniqueID)
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getHistoryMethod, new Object[] {
						alarmUniqueID
					    }, 7115669446834513227L);
		return ((Vector) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 31, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alarmUniqueID);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		Vector $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Vector) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 32, an int count with no arguments.
     */
    public int getMajorAlertsCount()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getMajorAlertsCountMethod, null, -5516813658996738019L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 32, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 33, an int with no arguments, unboxed or read raw depending on the path.
     */
    public int getMaxSeverityofAlerts()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getMaxSeverityofAlertsMethod, null, -7213728732938134814L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 33, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 34, an int count with no arguments.
     */
    public int getMinorAlertsCount()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getMinorAlertsCountMethod, null, -7012481241428415855L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 34, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 35. The previousModtime String is sent as an object and a Vector is returned.
     * FaultException passes through.
     */
    public Vector getNextAlertBasedOnGroupViewMode(String previousModtime)
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getNextAlertBasedOnGroupViewModeMethod, new Object[] {
						previousModtime
					    }, 1210691395690306103L);
		return ((Vector) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 35, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(previousModtime);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		Vector $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Vector) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 36. It takes the same String argument as entry 35 but returns a single Alert.
     */
    public Alert getNextAlertBasedOnModtime(String previousModtime)
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getNextAlertBasedOnModtimeMethod, new Object[] {
						previousModtime
					    }, -3284837868784587518L);
		return ((Alert) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 36, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(previousModtime);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		Alert $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Alert) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 37, which is resolved on CommonAPI. The Properties filter is serialized whole as
     * one object. UserTransactionException and NmsStorageException pass through.
     */
    public Vector getObjectNamesWithProps(Properties filters)
	throws UserTransactionException,
	       NmsStorageException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getObjectNamesWithPropsMethod, new Object[] {
						filters
					    }, 5605228135763525714L);
		return ((Vector) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 37, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(filters);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		Vector $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Vector) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 38. headerName is written before filters, and the remote side reads them by
     * position.
     */
    public Vector getObjects(String headerName, Properties filters)
	throws FaultException,
	       RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getObjectsMethod, new Object[] {
						headerName,
						filters
					    }, 1132154532947967392L);
		return ((Vector) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 38, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(headerName);
		    out.writeObject(filters);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		Vector $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Vector) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 39. It takes no arguments, returns an Alert and passes NmsStorageException
     * through.
     */
    public Alert getOldestModifiedAlert()
	throws NmsStorageException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getOldestModifiedAlertMethod, null, -1438193265183055291L);
		return ((Alert) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 39, interfaceHash);
		ref.invoke(call);
		Alert $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Alert) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 40, which is resolved on CommonAPI. It sends objectName and returns a Properties
     * object read back.
     */
    public Properties getPropertiesOfObject(String objectName)
	throws UserTransactionException,
	       NmsStorageException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getPropertiesOfObjectMethod, new Object[] {
						objectName
					    }, -3623265860312733156L);
		return ((Properties) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 40, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(objectName);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		Properties $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Properties) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 41, the no-argument getTotalAlertCount. Its String and String[] overloads follow
     * at 42 and 43.
     */
    public int getTotalAlertCount()
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getTotalAlertCountMethod, null, 6467450119183209524L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 41, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 42. It sends one category String and returns an int.
     */
    public int getTotalAlertCount(String category)
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getTotalAlertCountStringMethod, new Object[] {
						category
					    }, 2776267555186329120L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 42, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(category);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 43. It sends the header names as one serialized array and returns an int.
     */
    public int getTotalAlertCount(String[] headerNames)
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getTotalAlertCountStringArrayMethod, new Object[] {
						headerNames
					    }, 7503053399571684990L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 43, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(headerNames);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 44, an int count with no arguments.
     */
    public int getWarningAlertsCount()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getWarningAlertsCountMethod, null, -8480383534898007738L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 44, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 45. It returns a boolean with no arguments, read with readBoolean on the fallback
     * path.
     */
    public boolean isDatabaseMode()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, isDatabaseModeMethod, null, 426732305395524302L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 45, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 46, which is resolved on AlertListener. It sends the informer and returns nothing.
     */
    public void listenAlert(AlertActionInformer listener)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, listenAlertMethod, new Object[] {
						listener
					    }, 2792744275879250272L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 46, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(listener);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 47. It sends the Alert and two ints, category then duration, and returns an Alert.
     * TimeoutException passes through.
     */
    public Alert lock(Alert alert, int category, int duration)
	throws TimeoutException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Both ints are boxed separately. For category 1 and duration 60 the array is {alert,
		// Integer 1, Integer 60}.
		Object $result = ref.invoke(this, lockMethod, new Object[] {
						alert,
						new Integer(category),
						new Integer(duration)
					    }, -4043040704625806643L);
		return ((Alert) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 47, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		    // The two ints are written raw in parameter order, category first. Swapping them would
		    // give the remote side each value in the other's place.
		    out.writeInt(category);
		    out.writeInt(duration);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		Alert $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = (Alert) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (TimeoutException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 48. It sends the Alert and the user String and declares only RemoteException.
     */
    public void pickUpAlert(Alert alert, String user)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, pickUpAlertAlertStringMethod, new Object[] {
						alert,
						user
					    }, 7529610724329402359L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 48, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		    out.writeObject(user);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 49. It sends the Alert, alertObjectName and the groupMode flag, in that order, and
     * passes the three domain exceptions through.
     */
    public void pickUpAlert(Alert alert, String alertObjectName,
			    boolean groupMode)
	throws UserTransactionException, FaultException, AccessDeniedException,
	       RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, pickUpAlertAlertStringBooleanMethod, new Object[] {
						alert,
						alertObjectName,
						new Boolean(groupMode)
					    }, -3628082797407480335L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 49, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		    out.writeObject(alertObjectName);
		    out.writeBoolean(groupMode);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (AccessDeniedException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 50. It sends two Strings, severity then user, and returns nothing.
     */
    public void pickUpAlert(String severity, String user)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, pickUpAlertStringStringMethod, new Object[] {
						severity,
						user
					    }, 3762094890831412461L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 50, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(severity);
		    out.writeObject(user);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 51, void with no arguments. The fallback path only calls newCall, invoke and done.
     * UserTransactionException and NmsStorageException pass through.
     */
    public void purgeAlertDB()
	throws UserTransactionException, NmsStorageException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		// No arguments and no return value, so only the hash and a null argument list are passed.
		Object $result = ref.invoke(this, purgeAlertDBMethod, null, 1403441847532502926L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 51, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (NmsStorageException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 52, the counterpart of deregisterForAlerts at entry 14. It sends the observer and
     * returns the remote boolean.
     */
    public boolean registerForAlerts(AlertObserver observer)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, registerForAlertsMethod, new Object[] {
						observer
					    }, 8351085004291374922L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 52, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(observer);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 53, the counterpart of addAlertListener at entry 0. It sends the listener and
     * returns a boolean.
     */
    public boolean removeAlertListener(AlertListener listener)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, removeAlertListenerMethod, new Object[] {
						listener
					    }, 1323806556493129648L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 53, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(listener);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 54, void with no arguments.
     */
    public void saveAlertState()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, saveAlertStateMethod, null, -3729390232315810951L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 54, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 55. It sends the Properties as one object. InvalidParameterException passes
     * through with its own type.
     */
    public void setAlertModuleParams(Properties p)
	throws InvalidParameterException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, setAlertModuleParamsMethod, new Object[] {
						p
					    }, 7181148000583292214L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 55, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(p);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (InvalidParameterException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 56. It sends one boolean and returns one. SQLException, a declared checked
     * exception, passes through rather than being wrapped.
     */
    public boolean setAutoCommit(boolean bool)
	throws RemoteException, SQLException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, setAutoCommitMethod, new Object[] {
						new Boolean(bool)
					    }, -1820935680520765769L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 56, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // On the fallback path the flag goes out as a raw boolean, matching the primitive
		    // parameter.
		    out.writeBoolean(bool);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 57. It sends the Alert, user and groupMode in that order, and passes
     * UserTransactionException, FaultException and AccessDeniedException through.
     */
    public void unPickAlert(Alert alert, String user, boolean groupMode)
	throws UserTransactionException,
	       FaultException, AccessDeniedException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, unPickAlertAlertStringBooleanMethod, new Object[] {
						alert,
						user,
						new Boolean(groupMode)
					    }, -1031472369553359297L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 57, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		    out.writeObject(user);
		    out.writeBoolean(groupMode);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (AccessDeniedException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 58. It sends severity and then user, the same argument shape as pickUpAlert at
     * entry 50.
     */
    public void unPickAlert(String severity, String user)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, unPickAlertStringStringMethod, new Object[] {
						severity,
						user
					    }, -420308274186067192L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 58, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(severity);
		    out.writeObject(user);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 59, the release counterpart of lock at entry 47. It sends the Alert and passes
     * FaultException through.
     */
    public void unlock(Alert alert)
	throws FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, unlockMethod, new Object[] {
						alert
					    }, 9107346540913415483L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 59, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 60, update(Alert), which is resolved on AlertObserver. It sends the Alert and
     * returns nothing.
     */
    public void update(Alert alert)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, updateObserverAlertMethod, new Object[] {
						alert
					    }, -2951229769825684322L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 60, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 61, update(XMLNode), which is resolved on AlertListener. The node is serialized as
     * one object.
     */
    public void update(XMLNode info)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, updateListenerXMLNodeMethod, new Object[] {
						info
					    }, -4944996154046040567L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 61, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(info);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 62, update(Vector), which is resolved on AlertObserver. The whole Vector is
     * written as one object.
     */
    public void update(Vector info)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, updateObserverVectorMethod, new Object[] {
						info
					    }, 8966493888439749279L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 62, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(info);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 63. It sends the Alert and returns a boolean, letting UserTransactionException and
     * FaultException through.
     */
    public boolean updateAlert(Alert alert)
	throws UserTransactionException, FaultException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, updateAlertMethod, new Object[] {
						alert
					    }, -1084671840771256226L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 63, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 64. It sends the Alert and then force, returns a boolean, and adds
     * AccessDeniedException to the exceptions that pass through.
     */
    public boolean updateAlert(Alert alert, boolean force)
	throws UserTransactionException,
	       FaultException, AccessDeniedException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, updateAlertBooleanMethod, new Object[] {
						alert,
						new Boolean(force)
					    }, 2307741252027591284L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 64, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		    out.writeBoolean(force);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return",
							  e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (AccessDeniedException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 65. It sends the Alert and user and returns nothing.
     */
    public void updateNotes(Alert alert, String user)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, updateNotesAlertStringMethod, new Object[] {
						alert,
						user
					    }, -8537633492631029560L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 65, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		    out.writeObject(user);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 66. It writes oldNotes before newNotes, and the remote side binds the two Strings
     * only by position.
     */
    public void updateNotes(Alert alert, String oldNotes, String newNotes)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, updateNotesAlertStringStringMethod, new Object[] {
						alert,
						oldNotes,
						newNotes
					    }, -7387774280808366866L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 66, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		    out.writeObject(oldNotes);
		    out.writeObject(newNotes);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 67. Its second argument is newNotes, unlike entry 66, where the second argument is
     * oldNotes. It sends alert, newNotes, user and groupMode in that order.
     */
    public void updateNotes(Alert alert, String newNotes,
			    String user, boolean groupMode)
	throws UserTransactionException,
	       FaultException, AccessDeniedException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, updateNotesAlertStringStringBooleanMethod, new Object[] {
						alert,
						newNotes,
						user,
						new Boolean(groupMode)
					    }, 6418889975932642606L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 67, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(alert);
		    out.writeObject(newNotes);
		    out.writeObject(user);
		    // The flag is written last, after the three objects, matching the parameter order the
		    // remote side reads.
		    out.writeBoolean(groupMode);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserTransactionException e) {
	    throw e;
	} catch (FaultException e) {
	    throw e;
	} catch (AccessDeniedException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 68. It sends severity and then user and declares only RemoteException.
     */
    public void updateNotes(String severity, String user)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, updateNotesStringStringMethod, new Object[] {
						severity,
						user
					    }, -579198187752839969L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 68, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(severity);
		    out.writeObject(user);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Operation 69, the last entry in operations. It sends severity, oldNotes and newNotes in
     * parameter order.
     */
    public void updateNotes(String severity, String oldNotes, String newNotes)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, updateNotesStringStringStringMethod, new Object[] {
						severity,
						oldNotes,
						newNotes
					    }, -2314197783614783240L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 69, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(severity);
		    out.writeObject(oldNotes);
		    out.writeObject(newNotes);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
}
