/*
 * Forwards each AlertAPI call made on this object across the RemoteRef it was built with,
 * returning the remote result or rethrowing the remote exception. A static initializer checks
 * whether RemoteRef offers invoke(Remote, Method, Object[], long) and whether the interface
 * methods can all be found by reflection. If both succeed, useNewInvoke is set and each call
 * passes a cached Method, its boxed arguments and a per-method long to ref.invoke. Otherwise calls
 * use the stream protocol: newCall with an index into operations plus interfaceHash, arguments
 * written in parameter order, invoke, the return read back, then done. RuntimeException,
 * RemoteException and the checked exceptions a method declares pass through unchanged, and any
 * other checked exception is wrapped in UnexpectedException.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.InvalidParameterException;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.TimeoutException;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public final class AlertAPIImpl_Stub
    extends RemoteStub
    implements AlertAPI, Remote
{
    /**
     * Operation descriptors for the stream protocol, indexed by the opnum each method passes to
     * newCall. Each entry's position must match that number: checkOut passes 2, and operations[2]
     * is "Alert checkOut(String, int)". Inserting or reordering an entry shifts every later index,
     * so methods would ask the server for the wrong operation. Entries run from index 0 to 65, and
     * each number also appears as the suffix of the matching $method field.
     */
    private static final Operation[] operations = new Operation[] { new Operation("boolean addAlertListener(com.adventnet.nms.alertdb.AlertListener)"), new Operation("void addAnnotation(com.adventnet.nms.alertdb.AlertAnnotation)"), new Operation("com.adventnet.nms.alertdb.Alert checkOut(java.lang.String, int)"), new Operation("com.adventnet.nms.alertdb.Alert checkOutIfAvailable(java.lang.String)"), new Operation("boolean checkWritePermission(com.adventnet.nms.alertdb.Alert)"), new Operation("void clearAlert(com.adventnet.nms.alertdb.Alert)"), new Operation("void clearAlert(com.adventnet.nms.alertdb.Alert, boolean)"), new Operation("void clearAlert(java.lang.String)"), new Operation("void clearLockForObject(java.lang.String, int)"), new Operation("void deleteAlert(com.adventnet.nms.alertdb.Alert)"), new Operation("void deleteAlert(com.adventnet.nms.alertdb.Alert, boolean)"), new Operation("void deleteAlert(java.lang.String)"), new Operation("void deleteAlertAnnotation(java.lang.String)"), new Operation("void deleteAlertHistory(java.lang.String)"), new Operation("boolean deregisterForAlerts(com.adventnet.nms.alertdb.AlertObserver)"), new Operation("com.adventnet.nms.alertdb.Alert getAlert(java.lang.String)"), new Operation("int getAlertCount(java.lang.String, int)"), new Operation("int getAlertCount(java.lang.String[], int)"), new Operation("java.util.Properties getAlertModuleParams()"), new Operation("int getAlertQueueSize()"), new Operation("java.util.Vector getAlerts(com.adventnet.nms.alertdb.Alert)"), new Operation("java.util.Vector getAlerts(com.adventnet.nms.alertdb.Alert, com.adventnet.nms.alertdb.Alert)"), new Operation("java.util.Vector getAlertsBasedOnGroupViewMode()"), new Operation("int getAlertsCount(int)"), new Operation("java.util.Vector getAnnotation(java.lang.String)"), new Operation("java.lang.String getAnnotationNotes(java.lang.String)"), new Operation("int getClearAlertsCount()"), new Operation("java.util.Vector getCompleteList()"), new Operation("int getCriticalAlertsCount()"), new Operation("int getCurrentLockType(com.adventnet.nms.alertdb.Alert)"), new Operation("java.lang.String getGroupViewMode()"), new Operation("java.util.Vector getHistory(java.lang.String)"), new Operation("int getMajorAlertsCount()"), new Operation("int getMaxSeverityofAlerts()"), new Operation("int getMinorAlertsCount()"), new Operation("java.util.Vector getNextAlertBasedOnGroupViewMode(java.lang.String)"), new Operation("com.adventnet.nms.alertdb.Alert getNextAlertBasedOnModtime(java.lang.String)"), new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"), new Operation("java.util.Vector getObjects(java.lang.String, java.util.Properties)"), new Operation("com.adventnet.nms.alertdb.Alert getOldestModifiedAlert()"), new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"), new Operation("int getTotalAlertCount()"), new Operation("int getTotalAlertCount(java.lang.String)"), new Operation("int getTotalAlertCount(java.lang.String[])"), new Operation("int getWarningAlertsCount()"), new Operation("boolean isDatabaseMode()"), new Operation("com.adventnet.nms.alertdb.Alert lock(com.adventnet.nms.alertdb.Alert, int, int)"), new Operation("void pickUpAlert(com.adventnet.nms.alertdb.Alert, java.lang.String)"), new Operation("void pickUpAlert(com.adventnet.nms.alertdb.Alert, java.lang.String, boolean)"), new Operation("void pickUpAlert(java.lang.String, java.lang.String)"), new Operation("void purgeAlertDB()"), new Operation("boolean registerForAlerts(com.adventnet.nms.alertdb.AlertObserver)"), new Operation("boolean removeAlertListener(com.adventnet.nms.alertdb.AlertListener)"), new Operation("void saveAlertState()"), new Operation("void setAlertModuleParams(java.util.Properties)"), new Operation("boolean setAutoCommit(boolean)"), new Operation("void unPickAlert(com.adventnet.nms.alertdb.Alert, java.lang.String, boolean)"), new Operation("void unPickAlert(java.lang.String, java.lang.String)"), new Operation("void unlock(com.adventnet.nms.alertdb.Alert)"), new Operation("boolean updateAlert(com.adventnet.nms.alertdb.Alert)"), new Operation("boolean updateAlert(com.adventnet.nms.alertdb.Alert, boolean)"), new Operation("void updateNotes(com.adventnet.nms.alertdb.Alert, java.lang.String)"), new Operation("void updateNotes(com.adventnet.nms.alertdb.Alert, java.lang.String, java.lang.String)"), new Operation("void updateNotes(com.adventnet.nms.alertdb.Alert, java.lang.String, java.lang.String, boolean)"), new Operation("void updateNotes(java.lang.String, java.lang.String)"), new Operation("void updateNotes(java.lang.String, java.lang.String, java.lang.String)") };
    /**
     * Interface hash sent with every stream-protocol call so the server can reject a client built
     * against a different method set. Each newCall below passes it.
     */
    private static final long interfaceHash = 2974609567456570117L;
    /**
     * Serialization version of the stub class. A stub serialized under a different value fails to
     * deserialize against this class, so changing it breaks exchange with peers that hold the old
     * value.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Selects the call path in each method. It is true only when the static initializer found the
     * reflective invoke on RemoteRef and every $method lookup that follows succeeded. As an
     * unassigned static boolean it starts false, so if initialization takes the catch branch,
     * calls use the opnum and interfaceHash stream path.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective handles passed to ref.invoke on the reflective path, one per remote operation,
     * with a suffix equal to that operation's index in operations. The static initializer fills
     * them in order, so if a lookup fails, those after it stay null. That does no harm because
     * useNewInvoke is then false and no method reads them.
     */
    private static Method $method_addAlertListener_0;
    private static Method $method_addAnnotation_1;
    private static Method $method_checkOut_2;
    private static Method $method_checkOutIfAvailable_3;
    private static Method $method_checkWritePermission_4;
    private static Method $method_clearAlert_5;
    private static Method $method_clearAlert_6;
    private static Method $method_clearAlert_7;
    private static Method $method_clearLockForObject_8;
    private static Method $method_deleteAlert_9;
    private static Method $method_deleteAlert_10;
    private static Method $method_deleteAlert_11;
    private static Method $method_deleteAlertAnnotation_12;
    private static Method $method_deleteAlertHistory_13;
    private static Method $method_deregisterForAlerts_14;
    private static Method $method_getAlert_15;
    private static Method $method_getAlertCount_16;
    private static Method $method_getAlertCount_17;
    private static Method $method_getAlertModuleParams_18;
    private static Method $method_getAlertQueueSize_19;
    private static Method $method_getAlerts_20;
    private static Method $method_getAlerts_21;
    private static Method $method_getAlertsBasedOnGroupViewMode_22;
    private static Method $method_getAlertsCount_23;
    private static Method $method_getAnnotation_24;
    private static Method $method_getAnnotationNotes_25;
    private static Method $method_getClearAlertsCount_26;
    private static Method $method_getCompleteList_27;
    private static Method $method_getCriticalAlertsCount_28;
    private static Method $method_getCurrentLockType_29;
    private static Method $method_getGroupViewMode_30;
    private static Method $method_getHistory_31;
    private static Method $method_getMajorAlertsCount_32;
    private static Method $method_getMaxSeverityofAlerts_33;
    private static Method $method_getMinorAlertsCount_34;
    private static Method $method_getNextAlertBasedOnGroupViewMode_35;
    private static Method $method_getNextAlertBasedOnModtime_36;
    private static Method $method_getObjectNamesWithProps_37;
    private static Method $method_getObjects_38;
    private static Method $method_getOldestModifiedAlert_39;
    private static Method $method_getPropertiesOfObject_40;
    private static Method $method_getTotalAlertCount_41;
    private static Method $method_getTotalAlertCount_42;
    private static Method $method_getTotalAlertCount_43;
    private static Method $method_getWarningAlertsCount_44;
    private static Method $method_isDatabaseMode_45;
    private static Method $method_lock_46;
    private static Method $method_pickUpAlert_47;
    private static Method $method_pickUpAlert_48;
    private static Method $method_pickUpAlert_49;
    private static Method $method_purgeAlertDB_50;
    private static Method $method_registerForAlerts_51;
    private static Method $method_removeAlertListener_52;
    private static Method $method_saveAlertState_53;
    private static Method $method_setAlertModuleParams_54;
    private static Method $method_setAutoCommit_55;
    private static Method $method_unPickAlert_56;
    private static Method $method_unPickAlert_57;
    private static Method $method_unlock_58;
    private static Method $method_updateAlert_59;
    private static Method $method_updateAlert_60;
    private static Method $method_updateNotes_61;
    private static Method $method_updateNotes_62;
    private static Method $method_updateNotes_63;
    private static Method $method_updateNotes_64;
    private static Method $method_updateNotes_65;
    /**
     * Class objects used by the static initializer's getMethod calls. Each is loaded through
     * class$ the first time the field is null and reused afterwards, so a type shared by many
     * lookups, such as the String class, is loaded only once.
     */
    static Class class$java$rmi$server$RemoteRef;
    static Class class$java$rmi$Remote;
    static Class class$java$lang$reflect$Method;
    static Class class$$Ljava$lang$Object;
    /**
     * Holds the Class for com.adventnet.nms.alertdb.AlertAPI, the type on which most $method
     * handles are looked up.
     */
    static Class AlertAPI_Type;
    static Class class$com$adventnet$nms$alertdb$AlertListener;
    static Class class$com$adventnet$nms$alertdb$AlertAnnotation;
    static Class class$java$lang$String;
    /**
     * Holds the Class for Alert, the parameter type in lookups of every overload that takes an
     * Alert.
     */
    static Class Alert_Type;
    static Class class$com$adventnet$nms$alertdb$AlertObserver;
    static Class class$$Ljava$lang$String;
    /**
     * Holds the Class for com.adventnet.nms.util.CommonAPI. Three handles, for getCompleteList,
     * getObjectNamesWithProps and getPropertiesOfObject, are looked up on it instead of on
     * AlertAPI.
     */
    static Class class$com$adventnet$nms$util$CommonAPI;
    static Class class$java$util$Properties;
    
    /**
     * Passes no RemoteRef to the superclass, so ref is not set by this constructor. Every remote
     * method below dereferences this.ref.
     */
    public AlertAPIImpl_Stub() {
    }
    
    /**
     * Binds the stub to the reference that carries its calls. Each method uses this ref for
     * newCall, both invoke forms and done.
     */
    public AlertAPIImpl_Stub(final RemoteRef remoteRef) {
        super(remoteRef);
    }
    
    /**
     * Sends one AlertListener and returns the server's boolean. On the stream path the listener is
     * the only value written and a raw boolean is the only value read. An argument the stream
     * cannot write fails at writeObject and reaches the caller as a MarshalException. Only
     * RemoteException is declared, so any other checked exception from the server arrives wrapped.
     */
    @Override
    public boolean addAlertListener(final AlertListener alertListener) throws RemoteException {
        try {
            // Reflective path: ref.invoke receives the Method, the arguments packed into an
            // Object[] and the long that identifies this method to the server, and does its own
            // marshalling. None of the stream steps below run on this path.
            if (AlertAPIImpl_Stub.useNewInvoke) {
                // Primitive results come back from the reflective invoke as wrapper objects, so
                // the Boolean is cast and unwrapped with booleanValue to match the declared
                // boolean return.
                return ((Boolean)this.ref.invoke(this, AlertAPIImpl_Stub.$method_addAlertListener_0, new Object[] { alertListener }, -7378130294764121950L)).booleanValue();
            }
            // Stream path: opnum 0 selects operations[0], the addAlertListener entry, and the
            // existing interface hash travels with it. Passing a different number would make the
            // server run a different method on the same bytes.
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 0, interfaceHash);
            try {
                // Arguments must be written in the order and with the write calls the server uses
                // to read them. Here a single object is written.
                call.getOutputStream().writeObject(alertListener);
            }
            catch (final IOException ex) {
                // An IOException while writing arguments becomes MarshalException, a
                // RemoteException subclass, so the outer RemoteException catch passes it to the
                // caller unchanged rather than wrapping it.
                throw new MarshalException("error marshalling arguments", ex);
            }
            // Sends the call and waits for the reply. An exception raised on the server is thrown
            // from this call, which is why the catch blocks below list the method's declared
            // exceptions.
            this.ref.invoke(call);
            boolean result;
            try {
                // The return is read with readBoolean because the declared return is a primitive
                // boolean. The server writes it with the matching primitive write, so readObject
                // would misread the stream.
                result = call.getInputStream().readBoolean();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                // Runs whether the read succeeds or throws, releasing the call after its return
                // has been consumed.
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            // Unchecked exceptions are caught first and rethrown as they are, so the final
            // Exception catch never wraps them.
            throw ex3;
        }
        catch (final RemoteException ex4) {
            // RemoteException, including the MarshalException and UnmarshalException raised above,
            // reaches the caller unwrapped.
            throw ex4;
        }
        catch (final Exception ex5) {
            // Any checked exception this method does not declare is wrapped in
            // UnexpectedException, itself a RemoteException, so it fits the throws clause. For
            // example, a FaultException raised here, where only RemoteException is declared,
            // arrives as UnexpectedException with the FaultException as its cause.
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Sends one AlertAnnotation and returns nothing, as opnum 1. UserTransactionException and
     * FaultException are declared, so they are caught by name and rethrown as themselves. Any
     * other checked type is wrapped.
     */
    @Override
    public void addAnnotation(final AlertAnnotation alertAnnotation) throws UserTransactionException, FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                // The value invoke returns is discarded because the method is void.
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_addAnnotation_1, new Object[] { alertAnnotation }, -2562241393198924807L);
            }
            else {
                // Opnum 1 picks the addAnnotation descriptor in operations.
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 1, interfaceHash);
                try {
                    call.getOutputStream().writeObject(alertAnnotation);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                // With no return value to read, done is called directly after invoke returns.
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final UserTransactionException ex4) {
            // Declared checked exceptions have to be caught ahead of the final Exception clause,
            // or they would be wrapped. The order of these clauses decides which exceptions the
            // caller sees unwrapped.
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            // Catches whatever checked type remains; for this method that is anything besides
            // RemoteException, UserTransactionException and FaultException.
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Sends a String followed by an int and reads back an Alert, as opnum 2. Tracing checkOut("x",
     * 5) on the stream path: writeObject("x"), writeInt(5), invoke, then readObject cast to Alert.
     * On the reflective path the 5 travels boxed as an Integer inside the Object[]. FaultException
     * and TimeoutException are declared and pass through unwrapped.
     */
    @Override
    public Alert checkOut(final String s, final int n) throws FaultException, TimeoutException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                // new Integer(n) boxes the int because the reflective invoke takes an Object[].
                // The cast to Alert must match the declared return type; a result of another type
                // throws ClassCastException, which the RuntimeException catch rethrows.
                return (Alert)this.ref.invoke(this, AlertAPIImpl_Stub.$method_checkOut_2, new Object[] { s, new Integer(n) }, -869389207560454670L);
            }
            // Opnum 2 matches the checkOut(String, int) descriptor.
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 2, interfaceHash);
            try {
                // The output stream is fetched once and both arguments go into it, so the int
                // follows the String in a single stream.
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
                // The int is written with writeInt, not writeObject, because the parameter is
                // primitive, so the server must read an int with readInt at this position.
                outputStream.writeInt(n);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            Alert alert;
            try {
                // Object returns are read with readObject and cast; if the value read is a null
                // reference, the cast passes null through.
                alert = (Alert)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                // A ClassNotFoundException means the returned object's class could not be loaded
                // on this side. It is reported as an UnmarshalException, like an I/O failure.
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                // Releases the call once the return has been read or has failed.
                this.ref.done(call);
            }
            return alert;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final FaultException ex6) {
            throw ex6;
        }
        catch (final TimeoutException ex7) {
            // TimeoutException is declared by checkOut, so it is rethrown as itself rather than
            // wrapped.
            throw ex7;
        }
        catch (final Exception ex8) {
            throw new UnexpectedException("undeclared checked exception", ex8);
        }
    }
    
    /**
     * Same shape as checkOut without the int: one String written, one Alert read, opnum 3. It
     * declares the same FaultException and TimeoutException, which pass through unwrapped.
     */
    @Override
    public Alert checkOutIfAvailable(final String s) throws FaultException, TimeoutException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (Alert)this.ref.invoke(this, AlertAPIImpl_Stub.$method_checkOutIfAvailable_3, new Object[] { s }, 2672128271170488510L);
            }
            // Opnum 3 matches the checkOutIfAvailable(String) descriptor.
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 3, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            Alert alert;
            try {
                alert = (Alert)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                this.ref.done(call);
            }
            return alert;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final FaultException ex6) {
            throw ex6;
        }
        catch (final TimeoutException ex7) {
            throw ex7;
        }
        catch (final Exception ex8) {
            throw new UnexpectedException("undeclared checked exception", ex8);
        }
    }
    
    /**
     * Sends an Alert and returns the server's boolean, as opnum 4. FaultException is the only
     * checked exception declared besides RemoteException. An AccessDeniedException from the server
     * would therefore reach the caller wrapped in UnexpectedException.
     */
    @Override
    public boolean checkWritePermission(final Alert alert) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Boolean)this.ref.invoke(this, AlertAPIImpl_Stub.$method_checkWritePermission_4, new Object[] { alert }, 6218908026401695780L)).booleanValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 4, interfaceHash);
            try {
                call.getOutputStream().writeObject(alert);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            boolean result;
            try {
                // A primitive boolean return, so readBoolean is used rather than readObject.
                result = call.getInputStream().readBoolean();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Loads a class by name for the static initializer. Array types are given by binary name, such
     * as "[Ljava.lang.String;" for String[].
     */
    static Class class$(final String s) {
        try {
            return Class.forName(s);
        }
        catch (final ClassNotFoundException ex) {
            // A missing class becomes NoClassDefFoundError, an Error. It escapes the initializer's
            // NoSuchMethodException catch, so initialization of this class fails instead of
            // falling back to the stream path.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    /**
     * Sends one Alert and returns nothing, as opnum 5. Only RemoteException is declared, so a
     * FaultException or UserTransactionException from the server arrives as UnexpectedException,
     * unlike with the overload that takes an added boolean.
     */
    @Override
    public void clearAlert(final Alert alert) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_clearAlert_5, new Object[] { alert }, -1352342479544426934L);
            }
            else {
                // Opnum 5 is the one-argument clearAlert(Alert) descriptor. The three clearAlert
                // overloads share a name and differ only in their opnum and descriptor.
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 5, interfaceHash);
                try {
                    call.getOutputStream().writeObject(alert);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Overload that adds a boolean after the Alert, sent as opnum 6. On the stream path the
     * boolean follows the object as one byte written by writeBoolean; on the reflective path it is
     * boxed with new Boolean(b). UserTransactionException, FaultException and
     * AccessDeniedException are declared and pass through unwrapped.
     */
    @Override
    public void clearAlert(final Alert alert, final boolean b) throws UserTransactionException, FaultException, AccessDeniedException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                // Both values go in the Object[] in parameter order: the Alert first, then the
                // boxed boolean.
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_clearAlert_6, new Object[] { alert, new Boolean(b) }, 1648147675023031243L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 6, interfaceHash);
                try {
                    final ObjectOutput outputStream = call.getOutputStream();
                    outputStream.writeObject(alert);
                    // The boolean is written with writeBoolean after the Alert, and the server
                    // must read it with readBoolean at this position.
                    outputStream.writeBoolean(b);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final UserTransactionException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final AccessDeniedException ex6) {
            // AccessDeniedException is declared by this overload only; the one-argument clearAlert
            // would wrap it.
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * Overload keyed by a String instead of an Alert, sent as opnum 7 with nothing returned. Its
     * lookup uses the String class, which keeps it apart from the two Alert overloads of the same
     * name.
     */
    @Override
    public void clearAlert(final String s) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_clearAlert_7, new Object[] { s }, 8022946471042326089L);
            }
            else {
                // Opnum 7 matches the clearAlert(String) descriptor.
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 7, interfaceHash);
                try {
                    call.getOutputStream().writeObject(s);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends a String and an int and returns nothing, as opnum 8. The arguments have the same shape
     * as checkOut's, but with no return the call ends with done straight after invoke.
     * FaultException is declared.
     */
    @Override
    public void clearLockForObject(final String s, final int n) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_clearLockForObject_8, new Object[] { s, new Integer(n) }, 89029844252996380L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 8, interfaceHash);
                try {
                    final ObjectOutput outputStream = call.getOutputStream();
                    outputStream.writeObject(s);
                    // The primitive int follows the String as four bytes written by writeInt.
                    outputStream.writeInt(n);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final FaultException ex4) {
            throw ex4;
        }
        catch (final Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Sends one Alert and returns nothing, as opnum 9. Like clearAlert(Alert), it declares only
     * RemoteException, so other checked exceptions from the server arrive wrapped.
     */
    @Override
    public void deleteAlert(final Alert alert) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_deleteAlert_9, new Object[] { alert }, 1089660939158123359L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 9, interfaceHash);
                try {
                    call.getOutputStream().writeObject(alert);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends an Alert followed by a boolean, as opnum 10, with no return. UserTransactionException,
     * FaultException and AccessDeniedException are declared and reach the caller as themselves.
     */
    @Override
    public void deleteAlert(final Alert alert, final boolean b) throws UserTransactionException, FaultException, AccessDeniedException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_deleteAlert_10, new Object[] { alert, new Boolean(b) }, -991010530451546955L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 10, interfaceHash);
                try {
                    final ObjectOutput outputStream = call.getOutputStream();
                    outputStream.writeObject(alert);
                    // The boolean goes after the object as a primitive byte, matching the server's
                    // read order.
                    outputStream.writeBoolean(b);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final UserTransactionException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final AccessDeniedException ex6) {
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * String-keyed delete, sent as opnum 11, with no return. Only RemoteException is declared.
     */
    @Override
    public void deleteAlert(final String s) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_deleteAlert_11, new Object[] { s }, 6450103495971448889L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 11, interfaceHash);
                try {
                    call.getOutputStream().writeObject(s);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends one String and returns nothing, as opnum 12. UserTransactionException and
     * FaultException are declared; any other checked exception is wrapped in UnexpectedException.
     */
    @Override
    public void deleteAlertAnnotation(final String s) throws UserTransactionException, FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_deleteAlertAnnotation_12, new Object[] { s }, 4809314732861190322L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 12, interfaceHash);
                try {
                    call.getOutputStream().writeObject(s);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final UserTransactionException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Same wire shape as deleteAlertAnnotation: one String out and nothing back, as opnum 13. It
     * declares the same two checked exceptions.
     */
    @Override
    public void deleteAlertHistory(final String s) throws UserTransactionException, FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_deleteAlertHistory_13, new Object[] { s }, -6243441296824850513L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 13, interfaceHash);
                try {
                    call.getOutputStream().writeObject(s);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final UserTransactionException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Sends an AlertObserver and returns the server's boolean, as opnum 14. registerForAlerts, as
     * opnum 51, has the same wire shape. Only RemoteException is declared.
     */
    @Override
    public boolean deregisterForAlerts(final AlertObserver alertObserver) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Boolean)this.ref.invoke(this, AlertAPIImpl_Stub.$method_deregisterForAlerts_14, new Object[] { alertObserver }, -1847826793908555066L)).booleanValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 14, interfaceHash);
            try {
                call.getOutputStream().writeObject(alertObserver);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            boolean result;
            try {
                result = call.getInputStream().readBoolean();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Sends one String and reads back an Alert, as opnum 15. Only RemoteException is declared, so
     * a failure the server reports with another checked type arrives as UnexpectedException.
     */
    @Override
    public Alert getAlert(final String s) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (Alert)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getAlert_15, new Object[] { s }, 6667751840263125280L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 15, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            Alert alert;
            try {
                // readObject plus a cast; an unloadable result class becomes UnmarshalException in
                // the catch below.
                alert = (Alert)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                this.ref.done(call);
            }
            return alert;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Sends a String then an int and returns an int, as opnum 16. Tracing getAlertCount("x", 2):
     * writeObject("x"), writeInt(2), invoke, then readInt gives the count. On the reflective path
     * the returned Integer is unwrapped with intValue. FaultException is declared.
     */
    @Override
    public int getAlertCount(final String s, final int n) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getAlertCount_16, new Object[] { s, new Integer(n) }, 4396761631955897355L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 16, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
                outputStream.writeInt(n);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            int result;
            try {
                // The int return is read with readInt because the declared type is primitive.
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Array overload of getAlertCount, sent as opnum 17. The String[] is written as one object, so
     * its length and elements travel inside it, and a null array goes as a null reference. The int
     * follows it. The lookup uses the String[] class, which keeps this overload apart from the
     * String one.
     */
    @Override
    public int getAlertCount(final String[] array, final int n) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getAlertCount_17, new Object[] { array, new Integer(n) }, -1135095709165730912L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 17, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                // writeObject carries the whole array; the following writeInt places the int after
                // the array's serialized form.
                outputStream.writeObject(array);
                outputStream.writeInt(n);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            int result;
            try {
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Takes no arguments and returns a Properties object, as opnum 18. Only RemoteException is
     * declared.
     */
    @Override
    public Properties getAlertModuleParams() throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                // With no arguments, null is passed in place of an argument array.
                return (Properties)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getAlertModuleParams_18, null, 633997629524133855L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 18, interfaceHash);
            // No output stream is touched before invoke because there are no arguments to write.
            this.ref.invoke(call);
            Properties properties;
            try {
                properties = (Properties)call.getInputStream().readObject();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (final ClassNotFoundException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return properties;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Takes no arguments and returns an int, as opnum 19. The stream path goes from newCall to
     * invoke and reads one int with readInt.
     */
    @Override
    public int getAlertQueueSize() throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getAlertQueueSize_19, null, -1436818606936619455L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 19, interfaceHash);
            this.ref.invoke(call);
            int result;
            try {
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends one Alert and reads back a Vector, as opnum 20. The returned Vector is unchecked; its
     * element types are whatever the server put in it. Only RemoteException is declared.
     */
    @Override
    public Vector getAlerts(final Alert alert) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getAlerts_20, new Object[] { alert }, 8278840449703447852L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 20, interfaceHash);
            try {
                call.getOutputStream().writeObject(alert);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            Vector vector;
            try {
                vector = (Vector)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                this.ref.done(call);
            }
            return vector;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Two-Alert overload of getAlerts, sent as opnum 21: the first and second Alert are written in
     * parameter order and a Vector is read back. FaultException is declared, unlike in the
     * one-argument form.
     */
    @Override
    public Vector getAlerts(final Alert alert, final Alert alert2) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getAlerts_21, new Object[] { alert, alert2 }, 8697271152471470001L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 21, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(alert);
                // The second Alert is written after the first, the order the server reads them.
                // Swapping these writes would swap the arguments on the server side.
                outputStream.writeObject(alert2);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            Vector vector;
            try {
                vector = (Vector)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                this.ref.done(call);
            }
            return vector;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final FaultException ex6) {
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * Takes no arguments and reads back a Vector, as opnum 22. FaultException is declared.
     */
    @Override
    public Vector getAlertsBasedOnGroupViewMode() throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getAlertsBasedOnGroupViewMode_22, null, 905723594938023184L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 22, interfaceHash);
            this.ref.invoke(call);
            Vector vector;
            try {
                vector = (Vector)call.getInputStream().readObject();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (final ClassNotFoundException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return vector;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Sends a single primitive int and returns an int, as opnum 23. On the reflective path n is
     * boxed; on the stream path it is written with writeInt and no object is written at all.
     */
    @Override
    public int getAlertsCount(final int n) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getAlertsCount_23, new Object[] { new Integer(n) }, -2733841787508683770L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 23, interfaceHash);
            try {
                // The int is written directly on the call's output stream without keeping a local
                // reference, since it is the only argument.
                call.getOutputStream().writeInt(n);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            int result;
            try {
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Sends one String and reads back a Vector, as opnum 24. FaultException is declared and passes
     * through unwrapped.
     */
    @Override
    public Vector getAnnotation(final String s) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getAnnotation_24, new Object[] { s }, 609843488402890134L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 24, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            Vector vector;
            try {
                vector = (Vector)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                this.ref.done(call);
            }
            return vector;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final FaultException ex6) {
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * Sends one String and reads back a String, as opnum 25. Only RemoteException is declared.
     */
    @Override
    public String getAnnotationNotes(final String s) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (String)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getAnnotationNotes_25, new Object[] { s }, -2603156182240570889L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 25, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            String notes;
            try {
                notes = (String)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                this.ref.done(call);
            }
            return notes;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Takes no arguments and returns an int, as opnum 26. Only RemoteException is declared.
     */
    @Override
    public int getClearAlertsCount() throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getClearAlertsCount_26, null, -3038362628209585897L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 26, interfaceHash);
            this.ref.invoke(call);
            int result;
            try {
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Takes no arguments and reads back a Vector, as opnum 27. Its reflective handle comes from
     * CommonAPI rather than AlertAPI, but the opnum still indexes this class's operations table.
     * UserTransactionException and NmsStorageException are declared.
     */
    @Override
    public Vector getCompleteList() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                // The Method passed here is the one looked up on CommonAPI in the static
                // initializer.
                return (Vector)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getCompleteList_27, null, 7759144329937907649L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 27, interfaceHash);
            this.ref.invoke(call);
            Vector vector;
            try {
                vector = (Vector)call.getInputStream().readObject();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (final ClassNotFoundException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return vector;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final UserTransactionException ex5) {
            throw ex5;
        }
        catch (final NmsStorageException ex6) {
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * Takes no arguments and returns an int, as opnum 28. Only RemoteException is declared.
     */
    @Override
    public int getCriticalAlertsCount() throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getCriticalAlertsCount_28, null, 2394795112139352253L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 28, interfaceHash);
            this.ref.invoke(call);
            int result;
            try {
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends an Alert and returns an int, as opnum 29. The int is read with readInt, or unwrapped
     * from an Integer on the reflective path. FaultException is declared.
     */
    @Override
    public int getCurrentLockType(final Alert alert) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getCurrentLockType_29, new Object[] { alert }, -1277806104439313259L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 29, interfaceHash);
            try {
                call.getOutputStream().writeObject(alert);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            int result;
            try {
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Takes no arguments and reads back a String, as opnum 30. The value is read as an object and
     * cast, so a null reference read back comes through as null.
     */
    @Override
    public String getGroupViewMode() throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (String)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getGroupViewMode_30, null, 4281780139854292057L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 30, interfaceHash);
            this.ref.invoke(call);
            String s;
            try {
                s = (String)call.getInputStream().readObject();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (final ClassNotFoundException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return s;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Sends one String and reads back a Vector, as opnum 31. FaultException is declared.
     */
    @Override
    public Vector getHistory(final String s) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getHistory_31, new Object[] { s }, 7115669446834513227L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 31, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            Vector vector;
            try {
                vector = (Vector)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                this.ref.done(call);
            }
            return vector;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final FaultException ex6) {
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * Takes no arguments and returns an int, as opnum 32. Only RemoteException is declared.
     */
    @Override
    public int getMajorAlertsCount() throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getMajorAlertsCount_32, null, -5516813658996738019L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 32, interfaceHash);
            this.ref.invoke(call);
            int result;
            try {
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Takes no arguments and returns an int, as opnum 33, with the same stream shape as the count
     * methods around it.
     */
    @Override
    public int getMaxSeverityofAlerts() throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getMaxSeverityofAlerts_33, null, -7213728732938134814L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 33, interfaceHash);
            this.ref.invoke(call);
            int result;
            try {
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Takes no arguments and returns an int, as opnum 34. Only RemoteException is declared.
     */
    @Override
    public int getMinorAlertsCount() throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getMinorAlertsCount_34, null, -7012481241428415855L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 34, interfaceHash);
            this.ref.invoke(call);
            int result;
            try {
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends one String and reads back a Vector, not a single Alert, as opnum 35. FaultException is
     * declared.
     */
    @Override
    public Vector getNextAlertBasedOnGroupViewMode(final String s) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getNextAlertBasedOnGroupViewMode_35, new Object[] { s }, 1210691395690306103L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 35, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            Vector vector;
            try {
                vector = (Vector)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                this.ref.done(call);
            }
            return vector;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final FaultException ex6) {
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * Sends one String and reads back an Alert, as opnum 36. FaultException is declared and
     * reaches the caller as itself.
     */
    @Override
    public Alert getNextAlertBasedOnModtime(final String s) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (Alert)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getNextAlertBasedOnModtime_36, new Object[] { s }, -3284837868784587518L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 36, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            Alert alert;
            try {
                alert = (Alert)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                this.ref.done(call);
            }
            return alert;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final FaultException ex6) {
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * Sends a Properties object and reads back a Vector, as opnum 37. Its reflective handle is
     * looked up on CommonAPI. UserTransactionException and NmsStorageException are declared.
     */
    @Override
    public Vector getObjectNamesWithProps(final Properties properties) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getObjectNamesWithProps_37, new Object[] { properties }, 5605228135763525714L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 37, interfaceHash);
            try {
                call.getOutputStream().writeObject(properties);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            Vector vector;
            try {
                vector = (Vector)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                this.ref.done(call);
            }
            return vector;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final UserTransactionException ex6) {
            throw ex6;
        }
        catch (final NmsStorageException ex7) {
            throw ex7;
        }
        catch (final Exception ex8) {
            throw new UnexpectedException("undeclared checked exception", ex8);
        }
    }
    
    /**
     * Sends a String then a Properties object and reads back a Vector, as opnum 38. Both are
     * written with writeObject in parameter order. FaultException is declared.
     */
    @Override
    public Vector getObjects(final String s, final Properties properties) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (Vector)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getObjects_38, new Object[] { s, properties }, 1132154532947967392L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 38, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(s);
                // The Properties object follows the String in the same stream.
                outputStream.writeObject(properties);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            Vector vector;
            try {
                vector = (Vector)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                this.ref.done(call);
            }
            return vector;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final FaultException ex6) {
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * Takes no arguments and reads back an Alert, as opnum 39. NmsStorageException is the only
     * checked exception declared besides RemoteException.
     */
    @Override
    public Alert getOldestModifiedAlert() throws NmsStorageException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (Alert)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getOldestModifiedAlert_39, null, -1438193265183055291L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 39, interfaceHash);
            this.ref.invoke(call);
            Alert alert;
            try {
                alert = (Alert)call.getInputStream().readObject();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            catch (final ClassNotFoundException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return alert;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final NmsStorageException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Sends one String and reads back a Properties object, as opnum 40. Its reflective handle
     * comes from CommonAPI. UserTransactionException and NmsStorageException are declared.
     */
    @Override
    public Properties getPropertiesOfObject(final String s) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return (Properties)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getPropertiesOfObject_40, new Object[] { s }, -3623265860312733156L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 40, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            Properties properties;
            try {
                properties = (Properties)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                this.ref.done(call);
            }
            return properties;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final UserTransactionException ex6) {
            throw ex6;
        }
        catch (final NmsStorageException ex7) {
            throw ex7;
        }
        catch (final Exception ex8) {
            throw new UnexpectedException("undeclared checked exception", ex8);
        }
    }
    
    /**
     * No-argument overload of getTotalAlertCount, sent as opnum 41 and returning an int. The three
     * overloads differ only in their opnum and parameter types. FaultException is declared.
     */
    @Override
    public int getTotalAlertCount() throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getTotalAlertCount_41, null, 6467450119183209524L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 41, interfaceHash);
            this.ref.invoke(call);
            int result;
            try {
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final FaultException ex4) {
            throw ex4;
        }
        catch (final Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * String overload of getTotalAlertCount, sent as opnum 42: one object written, one int read.
     * FaultException is declared.
     */
    @Override
    public int getTotalAlertCount(final String s) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getTotalAlertCount_42, new Object[] { s }, 2776267555186329120L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 42, interfaceHash);
            try {
                call.getOutputStream().writeObject(s);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            int result;
            try {
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * String[] overload, sent as opnum 43. The array travels as a single object, and its lookup
     * reuses the array class loaded for getAlertCount. FaultException is declared.
     */
    @Override
    public int getTotalAlertCount(final String[] array) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getTotalAlertCount_43, new Object[] { array }, 7503053399571684990L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 43, interfaceHash);
            try {
                call.getOutputStream().writeObject(array);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            int result;
            try {
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Takes no arguments and returns an int, as opnum 44. Only RemoteException is declared.
     */
    @Override
    public int getWarningAlertsCount() throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Integer)this.ref.invoke(this, AlertAPIImpl_Stub.$method_getWarningAlertsCount_44, null, -8480383534898007738L)).intValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 44, interfaceHash);
            this.ref.invoke(call);
            int result;
            try {
                result = call.getInputStream().readInt();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Takes no arguments and returns a boolean, as opnum 45, read with readBoolean or unwrapped
     * from a Boolean on the reflective path.
     */
    @Override
    public boolean isDatabaseMode() throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Boolean)this.ref.invoke(this, AlertAPIImpl_Stub.$method_isDatabaseMode_45, null, 426732305395524302L)).booleanValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 45, interfaceHash);
            this.ref.invoke(call);
            boolean result;
            try {
                result = call.getInputStream().readBoolean();
            }
            catch (final IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends an Alert and two ints and reads back an Alert, as opnum 46. Tracing lock(a, 1, 30):
     * writeObject(a), writeInt(1), writeInt(30), invoke, readObject. The two ints are
     * distinguished only by position, so swapping the writes would swap them on the server.
     * TimeoutException is declared.
     */
    @Override
    public Alert lock(final Alert alert, final int n, final int n2) throws TimeoutException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                // Three values in parameter order, with both ints boxed as Integer for the
                // Object[].
                return (Alert)this.ref.invoke(this, AlertAPIImpl_Stub.$method_lock_46, new Object[] { alert, new Integer(n), new Integer(n2) }, -4043040704625806643L);
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 46, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(alert);
                outputStream.writeInt(n);
                // The second int is written last, matching the parameter order of the lookup,
                // which uses Integer.TYPE twice.
                outputStream.writeInt(n2);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            Alert alert2;
            try {
                alert2 = (Alert)call.getInputStream().readObject();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            catch (final ClassNotFoundException ex3) {
                throw new UnmarshalException("error unmarshalling return", ex3);
            }
            finally {
                this.ref.done(call);
            }
            // The returned Alert is the object read back from the server; the argument passed in
            // is not returned.
            return alert2;
        }
        catch (final RuntimeException ex4) {
            throw ex4;
        }
        catch (final RemoteException ex5) {
            throw ex5;
        }
        catch (final TimeoutException ex6) {
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * Sends an Alert and a String and returns nothing, as opnum 47. Only RemoteException is
     * declared.
     */
    @Override
    public void pickUpAlert(final Alert alert, final String s) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_pickUpAlert_47, new Object[] { alert, s }, 7529610724329402359L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 47, interfaceHash);
                try {
                    final ObjectOutput outputStream = call.getOutputStream();
                    outputStream.writeObject(alert);
                    outputStream.writeObject(s);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends an Alert, a String and a boolean and returns nothing, as opnum 48. The boolean is
     * written last with writeBoolean. UserTransactionException, FaultException and
     * AccessDeniedException are declared.
     */
    @Override
    public void pickUpAlert(final Alert alert, final String s, final boolean b) throws UserTransactionException, FaultException, AccessDeniedException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_pickUpAlert_48, new Object[] { alert, s, new Boolean(b) }, -3628082797407480335L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 48, interfaceHash);
                try {
                    final ObjectOutput outputStream = call.getOutputStream();
                    outputStream.writeObject(alert);
                    outputStream.writeObject(s);
                    outputStream.writeBoolean(b);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final UserTransactionException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final AccessDeniedException ex6) {
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * String-keyed pickUpAlert, sent as opnum 49: two Strings are written in order and nothing is
     * read. Only RemoteException is declared.
     */
    @Override
    public void pickUpAlert(final String s, final String s2) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_pickUpAlert_49, new Object[] { s, s2 }, 3762094890831412461L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 49, interfaceHash);
                try {
                    final ObjectOutput outputStream = call.getOutputStream();
                    outputStream.writeObject(s);
                    outputStream.writeObject(s2);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Takes no arguments and returns nothing, as opnum 50. UserTransactionException and
     * NmsStorageException are declared.
     */
    @Override
    public void purgeAlertDB() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_purgeAlertDB_50, null, 1403441847532502926L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 50, interfaceHash);
                // With no arguments and no return, the stream path is just newCall, invoke and
                // done.
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex) {
            throw ex;
        }
        catch (final RemoteException ex2) {
            throw ex2;
        }
        catch (final UserTransactionException ex3) {
            throw ex3;
        }
        catch (final NmsStorageException ex4) {
            throw ex4;
        }
        catch (final Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Sends an AlertObserver and returns the server's boolean, as opnum 51. Only RemoteException
     * is declared.
     */
    @Override
    public boolean registerForAlerts(final AlertObserver alertObserver) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Boolean)this.ref.invoke(this, AlertAPIImpl_Stub.$method_registerForAlerts_51, new Object[] { alertObserver }, 8351085004291374922L)).booleanValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 51, interfaceHash);
            try {
                call.getOutputStream().writeObject(alertObserver);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            boolean result;
            try {
                result = call.getInputStream().readBoolean();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Sends an AlertListener and returns a boolean, as opnum 52; the reverse of addAlertListener,
     * with the same wire shape.
     */
    @Override
    public boolean removeAlertListener(final AlertListener alertListener) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Boolean)this.ref.invoke(this, AlertAPIImpl_Stub.$method_removeAlertListener_52, new Object[] { alertListener }, 1323806556493129648L)).booleanValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 52, interfaceHash);
            try {
                call.getOutputStream().writeObject(alertListener);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            boolean result;
            try {
                result = call.getInputStream().readBoolean();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Takes no arguments and returns nothing, as opnum 53. Only RemoteException is declared.
     */
    @Override
    public void saveAlertState() throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_saveAlertState_53, null, -3729390232315810951L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 53, interfaceHash);
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex) {
            throw ex;
        }
        catch (final RemoteException ex2) {
            throw ex2;
        }
        catch (final Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }
    
    /**
     * Sends a Properties object and returns nothing, as opnum 54. InvalidParameterException is
     * declared and reaches the caller as itself.
     */
    @Override
    public void setAlertModuleParams(final Properties properties) throws InvalidParameterException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_setAlertModuleParams_54, new Object[] { properties }, 7181148000583292214L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 54, interfaceHash);
                try {
                    call.getOutputStream().writeObject(properties);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final InvalidParameterException ex4) {
            throw ex4;
        }
        catch (final Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Sends a primitive boolean and returns a boolean, as opnum 55. SQLException is declared, so a
     * database error from the server passes through unwrapped.
     */
    @Override
    public boolean setAutoCommit(final boolean b) throws RemoteException, SQLException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Boolean)this.ref.invoke(this, AlertAPIImpl_Stub.$method_setAutoCommit_55, new Object[] { new Boolean(b) }, -1820935680520765769L)).booleanValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 55, interfaceHash);
            try {
                call.getOutputStream().writeBoolean(b);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            boolean result;
            try {
                result = call.getInputStream().readBoolean();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final SQLException ex5) {
            // SQLException is a checked exception declared here, so it is rethrown rather than
            // wrapped in UnexpectedException.
            throw ex5;
        }
        catch (final Exception ex6) {
            throw new UnexpectedException("undeclared checked exception", ex6);
        }
    }
    
    /**
     * Sends an Alert, a String and a boolean and returns nothing, as opnum 56, in the same order
     * as pickUpAlert with a boolean. UserTransactionException, FaultException and
     * AccessDeniedException are declared.
     */
    @Override
    public void unPickAlert(final Alert alert, final String s, final boolean b) throws UserTransactionException, FaultException, AccessDeniedException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_unPickAlert_56, new Object[] { alert, s, new Boolean(b) }, -1031472369553359297L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 56, interfaceHash);
                try {
                    final ObjectOutput outputStream = call.getOutputStream();
                    outputStream.writeObject(alert);
                    outputStream.writeObject(s);
                    outputStream.writeBoolean(b);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final UserTransactionException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final AccessDeniedException ex6) {
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * Sends two Strings and returns nothing, as opnum 57. Only RemoteException is declared.
     */
    @Override
    public void unPickAlert(final String s, final String s2) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_unPickAlert_57, new Object[] { s, s2 }, -420308274186067192L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 57, interfaceHash);
                try {
                    final ObjectOutput outputStream = call.getOutputStream();
                    outputStream.writeObject(s);
                    outputStream.writeObject(s2);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends one Alert and returns nothing, as opnum 58; the counterpart of lock. FaultException is
     * declared.
     */
    @Override
    public void unlock(final Alert alert) throws FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_unlock_58, new Object[] { alert }, 9107346540913415483L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 58, interfaceHash);
                try {
                    call.getOutputStream().writeObject(alert);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final FaultException ex4) {
            throw ex4;
        }
        catch (final Exception ex5) {
            throw new UnexpectedException("undeclared checked exception", ex5);
        }
    }
    
    /**
     * Sends one Alert and returns the server's boolean, as opnum 59. UserTransactionException and
     * FaultException are declared.
     */
    @Override
    public boolean updateAlert(final Alert alert) throws UserTransactionException, FaultException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Boolean)this.ref.invoke(this, AlertAPIImpl_Stub.$method_updateAlert_59, new Object[] { alert }, -1084671840771256226L)).booleanValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 59, interfaceHash);
            try {
                call.getOutputStream().writeObject(alert);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            boolean result;
            try {
                result = call.getInputStream().readBoolean();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final UserTransactionException ex5) {
            throw ex5;
        }
        catch (final FaultException ex6) {
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * Sends an Alert followed by a boolean and returns a boolean, as opnum 60. The boolean
     * argument is written with writeBoolean and the result is read with readBoolean.
     * AccessDeniedException is declared as well as the one-argument form's exceptions.
     */
    @Override
    public boolean updateAlert(final Alert alert, final boolean b) throws UserTransactionException, FaultException, AccessDeniedException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                return ((Boolean)this.ref.invoke(this, AlertAPIImpl_Stub.$method_updateAlert_60, new Object[] { alert, new Boolean(b) }, 2307741252027591284L)).booleanValue();
            }
            final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 60, interfaceHash);
            try {
                final ObjectOutput outputStream = call.getOutputStream();
                outputStream.writeObject(alert);
                outputStream.writeBoolean(b);
            }
            catch (final IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(call);
            boolean result;
            try {
                result = call.getInputStream().readBoolean();
            }
            catch (final IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(call);
            }
            return result;
        }
        catch (final RuntimeException ex3) {
            throw ex3;
        }
        catch (final RemoteException ex4) {
            throw ex4;
        }
        catch (final UserTransactionException ex5) {
            throw ex5;
        }
        catch (final FaultException ex6) {
            throw ex6;
        }
        catch (final AccessDeniedException ex7) {
            throw ex7;
        }
        catch (final Exception ex8) {
            throw new UnexpectedException("undeclared checked exception", ex8);
        }
    }
    
    /**
     * Sends an Alert and a String and returns nothing, as opnum 61. Only RemoteException is
     * declared.
     */
    @Override
    public void updateNotes(final Alert alert, final String s) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_updateNotes_61, new Object[] { alert, s }, -8537633492631029560L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 61, interfaceHash);
                try {
                    final ObjectOutput outputStream = call.getOutputStream();
                    outputStream.writeObject(alert);
                    outputStream.writeObject(s);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends an Alert and two Strings and returns nothing, as opnum 62. The Strings are
     * distinguished only by position, so their write order must match the parameter order. Only
     * RemoteException is declared.
     */
    @Override
    public void updateNotes(final Alert alert, final String s, final String s2) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_updateNotes_62, new Object[] { alert, s, s2 }, -7387774280808366866L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 62, interfaceHash);
                try {
                    final ObjectOutput outputStream = call.getOutputStream();
                    outputStream.writeObject(alert);
                    outputStream.writeObject(s);
                    outputStream.writeObject(s2);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends an Alert, two Strings and a boolean and returns nothing, as opnum 63. The boolean goes
     * last as a primitive byte. UserTransactionException, FaultException and AccessDeniedException
     * are declared.
     */
    @Override
    public void updateNotes(final Alert alert, final String s, final String s2, final boolean b) throws UserTransactionException, FaultException, AccessDeniedException, RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_updateNotes_63, new Object[] { alert, s, s2, new Boolean(b) }, 6418889975932642606L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 63, interfaceHash);
                try {
                    final ObjectOutput outputStream = call.getOutputStream();
                    outputStream.writeObject(alert);
                    outputStream.writeObject(s);
                    outputStream.writeObject(s2);
                    outputStream.writeBoolean(b);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final UserTransactionException ex4) {
            throw ex4;
        }
        catch (final FaultException ex5) {
            throw ex5;
        }
        catch (final AccessDeniedException ex6) {
            throw ex6;
        }
        catch (final Exception ex7) {
            throw new UnexpectedException("undeclared checked exception", ex7);
        }
    }
    
    /**
     * Sends two Strings and returns nothing, as opnum 64. It is the String-keyed counterpart of
     * the Alert and String overload.
     */
    @Override
    public void updateNotes(final String s, final String s2) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_updateNotes_64, new Object[] { s, s2 }, -579198187752839969L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 64, interfaceHash);
                try {
                    final ObjectOutput outputStream = call.getOutputStream();
                    outputStream.writeObject(s);
                    outputStream.writeObject(s2);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    /**
     * Sends three Strings and returns nothing, as opnum 65, the last entry in operations. Only
     * RemoteException is declared.
     */
    @Override
    public void updateNotes(final String s, final String s2, final String s3) throws RemoteException {
        try {
            if (AlertAPIImpl_Stub.useNewInvoke) {
                this.ref.invoke(this, AlertAPIImpl_Stub.$method_updateNotes_65, new Object[] { s, s2, s3 }, -2314197783614783240L);
            }
            else {
                final RemoteCall call = this.ref.newCall(this, AlertAPIImpl_Stub.operations, 65, interfaceHash);
                try {
                    final ObjectOutput outputStream = call.getOutputStream();
                    outputStream.writeObject(s);
                    outputStream.writeObject(s2);
                    outputStream.writeObject(s3);
                }
                catch (final IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        }
        catch (final RuntimeException ex2) {
            throw ex2;
        }
        catch (final RemoteException ex3) {
            throw ex3;
        }
        catch (final Exception ex4) {
            throw new UnexpectedException("undeclared checked exception", ex4);
        }
    }
    
    static {
        // Checks that RemoteRef declares invoke(Remote, Method, Object[], long). The returned
        // Method is discarded; only whether the lookup succeeds matters. If it is absent,
        // getMethod throws NoSuchMethodException and control jumps to the catch, leaving
        // useNewInvoke false.
        try {
            (AlertAPIImpl_Stub.class$java$rmi$server$RemoteRef = ((AlertAPIImpl_Stub.class$java$rmi$server$RemoteRef != null) ? AlertAPIImpl_Stub.class$java$rmi$server$RemoteRef : (AlertAPIImpl_Stub.class$java$rmi$server$RemoteRef = class$("java.rmi.server.RemoteRef")))).getMethod("invoke", AlertAPIImpl_Stub.class$java$rmi$Remote = ((AlertAPIImpl_Stub.class$java$rmi$Remote != null) ? AlertAPIImpl_Stub.class$java$rmi$Remote : (AlertAPIImpl_Stub.class$java$rmi$Remote = class$("java.rmi.Remote"))), AlertAPIImpl_Stub.class$java$lang$reflect$Method = ((AlertAPIImpl_Stub.class$java$lang$reflect$Method != null) ? AlertAPIImpl_Stub.class$java$lang$reflect$Method : (AlertAPIImpl_Stub.class$java$lang$reflect$Method = class$("java.lang.reflect.Method"))), AlertAPIImpl_Stub.class$$Ljava$lang$Object = ((AlertAPIImpl_Stub.class$$Ljava$lang$Object != null) ? AlertAPIImpl_Stub.class$$Ljava$lang$Object : (AlertAPIImpl_Stub.class$$Ljava$lang$Object = class$("[Ljava.lang.Object;"))), Long.TYPE);
            // Set before the interface lookups. If any of them throws NoSuchMethodException, the
            // catch resets it, so the reflective path is used only when the check above and all 66
            // lookups succeed.
            AlertAPIImpl_Stub.useNewInvoke = true;
            // Each lookup must give the exact parameter types of the interface declaration, here
            // AlertListener. A mismatch throws NoSuchMethodException and turns off the reflective
            // path for every method, not just this one.
            AlertAPIImpl_Stub.$method_addAlertListener_0 = (AlertAPIImpl_Stub.AlertAPI_Type = ((AlertAPIImpl_Stub.AlertAPI_Type != null) ? AlertAPIImpl_Stub.AlertAPI_Type : (AlertAPIImpl_Stub.AlertAPI_Type = class$("com.adventnet.nms.alertdb.AlertAPI")))).getMethod("addAlertListener", AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertListener = ((AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertListener != null) ? AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertListener : (AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertListener = class$("com.adventnet.nms.alertdb.AlertListener"))));
            AlertAPIImpl_Stub.$method_addAnnotation_1 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("addAnnotation", AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertAnnotation = ((AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertAnnotation != null) ? AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertAnnotation : (AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertAnnotation = class$("com.adventnet.nms.alertdb.AlertAnnotation"))));
            // Integer.TYPE is the Class for primitive int, which is what checkOut(String, int)
            // declares. Integer.class would not match.
            AlertAPIImpl_Stub.$method_checkOut_2 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("checkOut", AlertAPIImpl_Stub.class$java$lang$String = ((AlertAPIImpl_Stub.class$java$lang$String != null) ? AlertAPIImpl_Stub.class$java$lang$String : (AlertAPIImpl_Stub.class$java$lang$String = class$("java.lang.String"))), Integer.TYPE);
            AlertAPIImpl_Stub.$method_checkOutIfAvailable_3 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("checkOutIfAvailable", AlertAPIImpl_Stub.class$java$lang$String = ((AlertAPIImpl_Stub.class$java$lang$String != null) ? AlertAPIImpl_Stub.class$java$lang$String : (AlertAPIImpl_Stub.class$java$lang$String = class$("java.lang.String"))));
            // The first use of Alert_Type loads the Alert class; the lookups that follow reuse the
            // cached Class directly.
            AlertAPIImpl_Stub.$method_checkWritePermission_4 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("checkWritePermission", (Alert_Type = ((AlertAPIImpl_Stub.Alert_Type != null) ? AlertAPIImpl_Stub.Alert_Type : (AlertAPIImpl_Stub.Alert_Type = class$("com.adventnet.nms.alertdb.Alert")))));
            AlertAPIImpl_Stub.$method_clearAlert_5 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("clearAlert", AlertAPIImpl_Stub.Alert_Type);
            // Boolean.TYPE selects the boolean overload, separate from the one-argument clearAlert
            // found by the line above.
            AlertAPIImpl_Stub.$method_clearAlert_6 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("clearAlert", AlertAPIImpl_Stub.Alert_Type, Boolean.TYPE);
            AlertAPIImpl_Stub.$method_clearAlert_7 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("clearAlert", AlertAPIImpl_Stub.class$java$lang$String = ((AlertAPIImpl_Stub.class$java$lang$String != null) ? AlertAPIImpl_Stub.class$java$lang$String : (AlertAPIImpl_Stub.class$java$lang$String = class$("java.lang.String"))));
            AlertAPIImpl_Stub.$method_clearLockForObject_8 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("clearLockForObject", AlertAPIImpl_Stub.class$java$lang$String, Integer.TYPE);
            AlertAPIImpl_Stub.$method_deleteAlert_9 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("deleteAlert", AlertAPIImpl_Stub.Alert_Type);
            AlertAPIImpl_Stub.$method_deleteAlert_10 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("deleteAlert", AlertAPIImpl_Stub.Alert_Type, Boolean.TYPE);
            AlertAPIImpl_Stub.$method_deleteAlert_11 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("deleteAlert", AlertAPIImpl_Stub.class$java$lang$String);
            AlertAPIImpl_Stub.$method_deleteAlertAnnotation_12 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("deleteAlertAnnotation", AlertAPIImpl_Stub.class$java$lang$String);
            AlertAPIImpl_Stub.$method_deleteAlertHistory_13 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("deleteAlertHistory", AlertAPIImpl_Stub.class$java$lang$String);
            // The first lookup that needs AlertObserver loads it; registerForAlerts later reuses
            // the cached Class.
            AlertAPIImpl_Stub.$method_deregisterForAlerts_14 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("deregisterForAlerts", AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertObserver = ((AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertObserver != null) ? AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertObserver : (AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertObserver = class$("com.adventnet.nms.alertdb.AlertObserver"))));
            AlertAPIImpl_Stub.$method_getAlert_15 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getAlert", AlertAPIImpl_Stub.class$java$lang$String);
            AlertAPIImpl_Stub.$method_getAlertCount_16 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getAlertCount", AlertAPIImpl_Stub.class$java$lang$String, Integer.TYPE);
            // The array class is loaded from its binary name so the String[] overload of
            // getAlertCount is found instead of the String one.
            AlertAPIImpl_Stub.$method_getAlertCount_17 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getAlertCount", AlertAPIImpl_Stub.class$$Ljava$lang$String = ((AlertAPIImpl_Stub.class$$Ljava$lang$String != null) ? AlertAPIImpl_Stub.class$$Ljava$lang$String : (AlertAPIImpl_Stub.class$$Ljava$lang$String = class$("[Ljava.lang.String;"))), Integer.TYPE);
            // A lookup with no parameter types finds the no-argument method.
            AlertAPIImpl_Stub.$method_getAlertModuleParams_18 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getAlertModuleParams");
            AlertAPIImpl_Stub.$method_getAlertQueueSize_19 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getAlertQueueSize");
            AlertAPIImpl_Stub.$method_getAlerts_20 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getAlerts", AlertAPIImpl_Stub.Alert_Type);
            AlertAPIImpl_Stub.$method_getAlerts_21 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getAlerts", AlertAPIImpl_Stub.Alert_Type, AlertAPIImpl_Stub.Alert_Type);
            AlertAPIImpl_Stub.$method_getAlertsBasedOnGroupViewMode_22 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getAlertsBasedOnGroupViewMode");
            AlertAPIImpl_Stub.$method_getAlertsCount_23 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getAlertsCount", Integer.TYPE);
            AlertAPIImpl_Stub.$method_getAnnotation_24 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getAnnotation", AlertAPIImpl_Stub.class$java$lang$String);
            AlertAPIImpl_Stub.$method_getAnnotationNotes_25 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getAnnotationNotes", AlertAPIImpl_Stub.class$java$lang$String);
            AlertAPIImpl_Stub.$method_getClearAlertsCount_26 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getClearAlertsCount");
            // Looked up on CommonAPI, not AlertAPI, so the handle passed to invoke for
            // getCompleteList is CommonAPI's Method.
            AlertAPIImpl_Stub.$method_getCompleteList_27 = (AlertAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI = ((AlertAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI != null) ? AlertAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI : (AlertAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI = class$("com.adventnet.nms.util.CommonAPI")))).getMethod("getCompleteList");
            AlertAPIImpl_Stub.$method_getCriticalAlertsCount_28 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getCriticalAlertsCount");
            AlertAPIImpl_Stub.$method_getCurrentLockType_29 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getCurrentLockType", AlertAPIImpl_Stub.Alert_Type);
            AlertAPIImpl_Stub.$method_getGroupViewMode_30 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getGroupViewMode");
            AlertAPIImpl_Stub.$method_getHistory_31 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getHistory", AlertAPIImpl_Stub.class$java$lang$String);
            AlertAPIImpl_Stub.$method_getMajorAlertsCount_32 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getMajorAlertsCount");
            AlertAPIImpl_Stub.$method_getMaxSeverityofAlerts_33 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getMaxSeverityofAlerts");
            AlertAPIImpl_Stub.$method_getMinorAlertsCount_34 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getMinorAlertsCount");
            AlertAPIImpl_Stub.$method_getNextAlertBasedOnGroupViewMode_35 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getNextAlertBasedOnGroupViewMode", AlertAPIImpl_Stub.class$java$lang$String);
            AlertAPIImpl_Stub.$method_getNextAlertBasedOnModtime_36 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getNextAlertBasedOnModtime", AlertAPIImpl_Stub.class$java$lang$String);
            // Also taken from CommonAPI. This is the first lookup that needs Properties, so that
            // Class is loaded and cached here.
            AlertAPIImpl_Stub.$method_getObjectNamesWithProps_37 = AlertAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI.getMethod("getObjectNamesWithProps", (AlertAPIImpl_Stub.class$java$util$Properties = ((AlertAPIImpl_Stub.class$java$util$Properties != null) ? AlertAPIImpl_Stub.class$java$util$Properties : (AlertAPIImpl_Stub.class$java$util$Properties = class$("java.util.Properties")))));
            AlertAPIImpl_Stub.$method_getObjects_38 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getObjects", AlertAPIImpl_Stub.class$java$lang$String, AlertAPIImpl_Stub.class$java$util$Properties);
            AlertAPIImpl_Stub.$method_getOldestModifiedAlert_39 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getOldestModifiedAlert");
            // The third handle taken from CommonAPI, reusing the String class cached earlier.
            AlertAPIImpl_Stub.$method_getPropertiesOfObject_40 = AlertAPIImpl_Stub.class$com$adventnet$nms$util$CommonAPI.getMethod("getPropertiesOfObject", AlertAPIImpl_Stub.class$java$lang$String);
            AlertAPIImpl_Stub.$method_getTotalAlertCount_41 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getTotalAlertCount");
            AlertAPIImpl_Stub.$method_getTotalAlertCount_42 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getTotalAlertCount", AlertAPIImpl_Stub.class$java$lang$String);
            // Reuses the String[] class cached for getAlertCount, so the array overload of
            // getTotalAlertCount is matched.
            AlertAPIImpl_Stub.$method_getTotalAlertCount_43 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getTotalAlertCount", AlertAPIImpl_Stub.class$$Ljava$lang$String);
            AlertAPIImpl_Stub.$method_getWarningAlertsCount_44 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("getWarningAlertsCount");
            AlertAPIImpl_Stub.$method_isDatabaseMode_45 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("isDatabaseMode");
            // Two Integer.TYPE entries match the two int parameters that follow the Alert in lock.
            AlertAPIImpl_Stub.$method_lock_46 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("lock", AlertAPIImpl_Stub.Alert_Type, Integer.TYPE, Integer.TYPE);
            AlertAPIImpl_Stub.$method_pickUpAlert_47 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("pickUpAlert", AlertAPIImpl_Stub.Alert_Type, AlertAPIImpl_Stub.class$java$lang$String);
            AlertAPIImpl_Stub.$method_pickUpAlert_48 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("pickUpAlert", AlertAPIImpl_Stub.Alert_Type, AlertAPIImpl_Stub.class$java$lang$String, Boolean.TYPE);
            AlertAPIImpl_Stub.$method_pickUpAlert_49 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("pickUpAlert", AlertAPIImpl_Stub.class$java$lang$String, AlertAPIImpl_Stub.class$java$lang$String);
            AlertAPIImpl_Stub.$method_purgeAlertDB_50 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("purgeAlertDB");
            AlertAPIImpl_Stub.$method_registerForAlerts_51 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("registerForAlerts", AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertObserver);
            AlertAPIImpl_Stub.$method_removeAlertListener_52 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("removeAlertListener", AlertAPIImpl_Stub.class$com$adventnet$nms$alertdb$AlertListener);
            AlertAPIImpl_Stub.$method_saveAlertState_53 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("saveAlertState");
            AlertAPIImpl_Stub.$method_setAlertModuleParams_54 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("setAlertModuleParams", AlertAPIImpl_Stub.class$java$util$Properties);
            // A single Boolean.TYPE parameter matches setAutoCommit(boolean).
            AlertAPIImpl_Stub.$method_setAutoCommit_55 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("setAutoCommit", Boolean.TYPE);
            AlertAPIImpl_Stub.$method_unPickAlert_56 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("unPickAlert", AlertAPIImpl_Stub.Alert_Type, AlertAPIImpl_Stub.class$java$lang$String, Boolean.TYPE);
            AlertAPIImpl_Stub.$method_unPickAlert_57 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("unPickAlert", AlertAPIImpl_Stub.class$java$lang$String, AlertAPIImpl_Stub.class$java$lang$String);
            AlertAPIImpl_Stub.$method_unlock_58 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("unlock", AlertAPIImpl_Stub.Alert_Type);
            AlertAPIImpl_Stub.$method_updateAlert_59 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("updateAlert", AlertAPIImpl_Stub.Alert_Type);
            AlertAPIImpl_Stub.$method_updateAlert_60 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("updateAlert", AlertAPIImpl_Stub.Alert_Type, Boolean.TYPE);
            AlertAPIImpl_Stub.$method_updateNotes_61 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("updateNotes", AlertAPIImpl_Stub.Alert_Type, AlertAPIImpl_Stub.class$java$lang$String);
            AlertAPIImpl_Stub.$method_updateNotes_62 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("updateNotes", AlertAPIImpl_Stub.Alert_Type, AlertAPIImpl_Stub.class$java$lang$String, AlertAPIImpl_Stub.class$java$lang$String);
            AlertAPIImpl_Stub.$method_updateNotes_63 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("updateNotes", AlertAPIImpl_Stub.Alert_Type, AlertAPIImpl_Stub.class$java$lang$String, AlertAPIImpl_Stub.class$java$lang$String, Boolean.TYPE);
            AlertAPIImpl_Stub.$method_updateNotes_64 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("updateNotes", AlertAPIImpl_Stub.class$java$lang$String, AlertAPIImpl_Stub.class$java$lang$String);
            // The last lookup; when it succeeds, useNewInvoke keeps the true value set earlier.
            AlertAPIImpl_Stub.$method_updateNotes_65 = AlertAPIImpl_Stub.AlertAPI_Type.getMethod("updateNotes", AlertAPIImpl_Stub.class$java$lang$String, AlertAPIImpl_Stub.class$java$lang$String, AlertAPIImpl_Stub.class$java$lang$String);
        }
        catch (final NoSuchMethodException ex) {
            // Fallback: only NoSuchMethodException is caught. A SecurityException from getMethod
            // or the NoClassDefFoundError from class$ propagates and fails the class's
            // initialization instead.
            AlertAPIImpl_Stub.useNewInvoke = false;
        }
    }
}
