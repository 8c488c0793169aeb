/*
 * Client-side proxy that forwards each custom-view call to a remote object over Java RMI,
 * marshalling the arguments and reading back the result or exception. A static initializer runs
 * once and picks one of two calling styles for every method: if RemoteRef offers invoke(Remote,
 * Method, Object[], long), each method hands its arguments and a reflected Method to that single
 * call; otherwise each method opens a RemoteCall by operation index, writes its arguments to the
 * output stream in order, invokes, reads the return value, and releases the call with done. Every
 * method then sorts failures into runtime, remote, declared application and unexpected exceptions.
 */
package com.adventnet.nms.fe.event;

import com.adventnet.nms.fe.common.ClientSession;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.ServerCustomViewAPI;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.server.NmsTableModelListener;

import java.io.IOException;
import java.io.ObjectInput;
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
import java.util.Properties;

/**
 * Final stub whose every instance carries the RemoteRef inherited from RemoteStub; all sixteen
 * remote methods share the same static tables built once in the static initializer, so instances
 * hold no state of their own beyond that reference.
 */
public final class EventCVAPIImpl_Stub
extends RemoteStub
implements EventCustomViewAPI, ServerCustomViewAPI, Remote {
    /**
     * Sixteen operation signatures indexed 0 to 15, one per remote method; on the stream path each
     * method passes its own fixed index to newCall, so an entry must never be moved, inserted or
     * removed without renumbering every call site. For example, removeCustomView passes 12, and
     * operations[12] is the two-String removeCustomView signature.
     */
    private static final Operation[] operations = new Operation[]{new Operation("boolean createCustomView(java.lang.String, java.lang.String, java.lang.String, java.lang.String, com.adventnet.nms.fe.common.TableColumn[], java.util.Properties, java.util.Properties)"), new Operation("java.lang.String createCustomView(java.lang.String, java.lang.String, java.util.Properties)"), new Operation("java.lang.String createCustomView(java.lang.String, java.lang.String, java.util.Properties, com.adventnet.nms.fe.common.TableColumn[])"), new Operation("void endSession(java.lang.String)"), new Operation("java.lang.String getAllCustomViewNames(java.lang.String)[]"), new Operation("com.adventnet.nms.fe.common.ViewData getData(java.lang.String, com.adventnet.nms.server.NmsTableModelListener, com.adventnet.nms.fe.common.ViewCriteria)"), new Operation("java.util.Properties getPropertiesOfObject(java.lang.String, java.lang.String)"), new Operation("java.lang.String getSessionId(com.adventnet.nms.fe.common.ClientSession, java.lang.String)"), new Operation("com.adventnet.nms.fe.common.CustomViewProperties getViewProperties(java.lang.String, java.lang.String)"), new Operation("void initForUser(java.lang.String)"), new Operation("boolean modifyCustomView(java.lang.String, java.lang.String, com.adventnet.nms.fe.common.TableColumn[], java.util.Properties, java.util.Properties)"), new Operation("void registerForUpdates(java.lang.String, java.lang.String, java.lang.String, com.adventnet.nms.server.NmsTableModelListener)"), new Operation("boolean removeCustomView(java.lang.String, java.lang.String)"), new Operation("boolean renameCustomView(java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean unRegisterForUpdates(java.lang.String, com.adventnet.nms.server.NmsTableModelListener)"), new Operation("boolean updateClientStatus(java.lang.String)")};
    /**
     * This hash goes with the operations array on every older-path newCall.
     */
    private static final long interfaceHash = 8899880918984444345L;
    /**
     * Kept fixed so a stub serialized on one side and read on the other is accepted as the same
     * class version; changing it makes peers with the old value reject the stream.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Set once by the static initializer and read by every method to choose the calling style;
     * true only if the four-argument RemoteRef.invoke exists and all sixteen Method lookups
     * succeed, false after any NoSuchMethodException in that block.
     */
    private static boolean useNewInvoke;
    /**
     * Reflected interface methods, one per remote operation, filled by the static initializer and
     * passed to RemoteRef.invoke on the reflective path; they stay null when that path is off,
     * which is harmless because the stream path never reads them.
     */
    private static Method createCustomViewMethod0;
    private static Method createCustomViewMethod1;
    private static Method createCustomViewMethod2;
    private static Method endSessionMethod3;
    private static Method getAllCustomViewNamesMethod4;
    private static Method getDataMethod5;
    private static Method getPropertiesOfObjectMethod6;
    private static Method getSessionIdMethod7;
    private static Method getViewPropertiesMethod8;
    private static Method initForUserMethod9;
    private static Method modifyCustomViewMethod10;
    private static Method registerForUpdatesMethod11;
    private static Method removeCustomViewMethod12;
    private static Method renameCustomViewMethod13;
    private static Method unRegisterForUpdatesMethod14;
    private static Method updateClientStatusMethod15;
    /**
     * Lazily filled Class caches used only while the static initializer builds the probe and the
     * Method lookups; each is loaded on first need through loadClass and reused by every later
     * lookup that needs the same parameter type.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class serverCustomViewAPIClass;
    static Class stringClass;
    static Class tableColumnArrayClass;
    static Class propertiesClass;
    static Class nmsTableModelListenerClass;
    static Class viewCriteriaClass;
    static Class clientSessionClass;

    /**
     * Leaves the inherited remote reference unset; RemoteObject's own deserialization restores it,
     * so this form serves reading a stub from a stream, and no remote method can succeed until the
     * reference is present.
     */
    public EventCVAPIImpl_Stub() {
    }

    /**
     * Binds the stub to the given remote reference, through which every method below opens,
     * invokes and finishes its calls.
     */
    public EventCVAPIImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Resolves a class by its binary name, including array names such as "[Ljava.lang.Object;",
     * using the caller's loader via Class.forName.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException classNotFoundException) {
            // The checked ClassNotFoundException becomes an Error, so it is not caught by the
            // NoSuchMethodException handler in the static initializer and class initialization
            // fails rather than falling back to the stream path.
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    /**
     * Sends seven arguments and returns the remote boolean; the reflective path maps to
     * createCustomViewMethod0 and the stream path to operation 0, and both carry the arguments in
     * the same order as the parameter list.
     */
    @Override
    public boolean createCustomView(String string, String string2, String string3, String string4, TableColumn[] tableColumnArray, Properties properties, Properties properties2) throws RemoteException, CustomViewException {
        try {
            // Reflective path: one call carries the Method, the argument array and that method's
            // hash, and the reference does all marshalling and result reading itself, so no
            // RemoteCall or done is needed here.
            if (useNewInvoke) {
                // The result comes back as an Object; a boolean remote result arrives boxed and is
                // unboxed by the cast to Boolean.
                return (Boolean)this.ref.invoke(this, createCustomViewMethod0, new Object[]{string, string2, string3, string4, tableColumnArray, properties, properties2}, 5985260139195015394L);
            }
            // Stream path: opens a call for operation index 0, paired with interfaceHash so the
            // receiving side can match both the interface and the operation.
            RemoteCall remoteCall = this.ref.newCall(this, operations, 0, interfaceHash);
            try {
                // Arguments are written one after another to a single stream, so the receiving
                // side must read them in exactly this order; swapping two writes would hand values
                // to the wrong parameters without any type error for the String ones.
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
                objectOutput.writeObject(string2);
                objectOutput.writeObject(string3);
                objectOutput.writeObject(string4);
                objectOutput.writeObject(tableColumnArray);
                objectOutput.writeObject(properties);
                objectOutput.writeObject(properties2);
            }
            catch (IOException iOException) {
                // Any failure while writing arguments is reported as MarshalException, a
                // RemoteException, which the outer handler then rethrows unchanged.
                throw new MarshalException("error marshalling arguments", iOException);
            }
            // Sends the written arguments and waits; a remote application exception surfaces here
            // as a thrown exception rather than through the input stream.
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                // A boolean result is read as a primitive, so unlike the object-returning methods
                // this read cannot raise ClassNotFoundException and has only the IOException
                // handler.
                boolean bl = objectInput.readBoolean();
                return bl;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            finally {
                // Releases the call whether the result was read or the read failed, so a bad
                // return stream still frees the connection.
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (CustomViewException customViewException) {
            throw customViewException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Three-argument overload returning a String; it uses createCustomViewMethod1 and operation 1,
     * and only the parameter list, not the name, tells it apart from the other two overloads.
     */
    @Override
    public String createCustomView(String string, String string2, Properties properties) throws RemoteException, CustomViewException {
        try {
            if (useNewInvoke) {
                // The String result is cast straight from the object the reference returns; a null
                // result passes the cast and reaches the caller as null.
                return (String)this.ref.invoke(this, createCustomViewMethod1, new Object[]{string, string2, properties}, -1427999836439458176L);
            }
            // Index 1 matches operations[1], the three-argument createCustomView signature.
            RemoteCall remoteCall = this.ref.newCall(this, operations, 1, interfaceHash);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
                objectOutput.writeObject(string2);
                objectOutput.writeObject(properties);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                // An object result is read with readObject, which can need the result's class on
                // this side and so can fail with ClassNotFoundException.
                String string3 = (String)objectInput.readObject();
                return string3;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            catch (ClassNotFoundException classNotFoundException) {
                // A missing class for the returned object is reported the same way as a broken
                // stream, as UnmarshalException.
                throw new UnmarshalException("error unmarshalling return", classNotFoundException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (CustomViewException customViewException) {
            throw customViewException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Same as the three-argument overload plus a trailing TableColumn array, mapped to
     * createCustomViewMethod2 and operation 2; the array is written last, matching its position in
     * the signature.
     */
    @Override
    public String createCustomView(String string, String string2, Properties properties, TableColumn[] tableColumnArray) throws RemoteException, CustomViewException {
        try {
            if (useNewInvoke) {
                // Each overload has its own Method and hash, which is how the remote side tells
                // the three createCustomView forms apart on this path.
                return (String)this.ref.invoke(this, createCustomViewMethod2, new Object[]{string, string2, properties, tableColumnArray}, 8919334513782774786L);
            }
            // Index 2 matches operations[2], the form with Properties followed by TableColumn[].
            RemoteCall remoteCall = this.ref.newCall(this, operations, 2, interfaceHash);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
                objectOutput.writeObject(string2);
                objectOutput.writeObject(properties);
                objectOutput.writeObject(tableColumnArray);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                String string3 = (String)objectInput.readObject();
                return string3;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            catch (ClassNotFoundException classNotFoundException) {
                throw new UnmarshalException("error unmarshalling return", classNotFoundException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (CustomViewException customViewException) {
            throw customViewException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Void call with one String argument and no declared application exception; on both paths
     * nothing is read back.
     */
    @Override
    public void endSession(String string) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The value returned by invoke is ignored because the remote method is void.
                this.ref.invoke(this, endSessionMethod3, new Object[]{string}, -1448944208297218095L);
            } else {
                RemoteCall remoteCall = this.ref.newCall(this, operations, 3, interfaceHash);
                try {
                    ObjectOutput objectOutput = remoteCall.getOutputStream();
                    objectOutput.writeObject(string);
                }
                catch (IOException iOException) {
                    throw new MarshalException("error marshalling arguments", iOException);
                }
                // With no result to read, done follows invoke directly instead of sitting in a
                // finally block around a read.
                this.ref.invoke(remoteCall);
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (Exception exception) {
            // Any checked exception other than RemoteException, including an application exception
            // this method does not declare, ends up wrapped here.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends one String and returns an array of names; the stream path uses operation 4.
     */
    @Override
    public String[] getAllCustomViewNames(String string) throws RemoteException, CustomViewException {
        try {
            if (useNewInvoke) {
                return (String[])this.ref.invoke(this, getAllCustomViewNamesMethod4, new Object[]{string}, -7683026590747834682L);
            }
            RemoteCall remoteCall = this.ref.newCall(this, operations, 4, interfaceHash);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                // The result is read as one serialized String array object; a null array is
                // returned as null, and an empty array as an empty array.
                String[] stringArray = (String[])objectInput.readObject();
                return stringArray;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            catch (ClassNotFoundException classNotFoundException) {
                throw new UnmarshalException("error unmarshalling return", classNotFoundException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (CustomViewException customViewException) {
            throw customViewException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends a String, a listener and a ViewCriteria, returning a ViewData; the stream path uses
     * operation 5 and writes the three in parameter order.
     */
    @Override
    public ViewData getData(String string, NmsTableModelListener nmsTableModelListener, ViewCriteria viewCriteria) throws RemoteException, CustomViewException {
        try {
            if (useNewInvoke) {
                return (ViewData)this.ref.invoke(this, getDataMethod5, new Object[]{string, nmsTableModelListener, viewCriteria}, -5426798348386712275L);
            }
            RemoteCall remoteCall = this.ref.newCall(this, operations, 5, interfaceHash);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
                // The listener is written with writeObject like any other argument, so how it
                // travels depends on its own type and the RMI object stream.
                objectOutput.writeObject(nmsTableModelListener);
                objectOutput.writeObject(viewCriteria);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                // The returned ViewData is rebuilt from the stream, so its class must be loadable
                // here or the read fails with UnmarshalException.
                ViewData viewData = (ViewData)objectInput.readObject();
                return viewData;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            catch (ClassNotFoundException classNotFoundException) {
                throw new UnmarshalException("error unmarshalling return", classNotFoundException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (CustomViewException customViewException) {
            throw customViewException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends two Strings and returns a Properties; it declares no CustomViewException, so its
     * handler chain has only runtime, remote and catch-all clauses.
     */
    @Override
    public Properties getPropertiesOfObject(String string, String string2) throws RemoteException {
        try {
            if (useNewInvoke) {
                return (Properties)this.ref.invoke(this, getPropertiesOfObjectMethod6, new Object[]{string, string2}, 974594675062946024L);
            }
            // Index 6 matches operations[6], the getPropertiesOfObject signature.
            RemoteCall remoteCall = this.ref.newCall(this, operations, 6, interfaceHash);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
                objectOutput.writeObject(string2);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                Properties properties = (Properties)objectInput.readObject();
                return properties;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            catch (ClassNotFoundException classNotFoundException) {
                throw new UnmarshalException("error unmarshalling return", classNotFoundException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends a ClientSession first and a String second, returning a String; operation 7, with the
     * same argument order on both paths.
     */
    @Override
    public String getSessionId(ClientSession clientSession, String string) throws RemoteException {
        try {
            if (useNewInvoke) {
                return (String)this.ref.invoke(this, getSessionIdMethod7, new Object[]{clientSession, string}, -8992667297406090340L);
            }
            RemoteCall remoteCall = this.ref.newCall(this, operations, 7, interfaceHash);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                // The ClientSession goes through writeObject, so it must be serializable or this
                // write fails and becomes a MarshalException.
                objectOutput.writeObject(clientSession);
                objectOutput.writeObject(string);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                String string2 = (String)objectInput.readObject();
                return string2;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            catch (ClassNotFoundException classNotFoundException) {
                throw new UnmarshalException("error unmarshalling return", classNotFoundException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends two Strings and returns CustomViewProperties; operation 8, and the declared
     * CustomViewException is passed through unchanged.
     */
    @Override
    public CustomViewProperties getViewProperties(String string, String string2) throws RemoteException, CustomViewException {
        try {
            if (useNewInvoke) {
                return (CustomViewProperties)this.ref.invoke(this, getViewPropertiesMethod8, new Object[]{string, string2}, -5081748687744656530L);
            }
            RemoteCall remoteCall = this.ref.newCall(this, operations, 8, interfaceHash);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
                objectOutput.writeObject(string2);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                CustomViewProperties customViewProperties = (CustomViewProperties)objectInput.readObject();
                return customViewProperties;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            catch (ClassNotFoundException classNotFoundException) {
                throw new UnmarshalException("error unmarshalling return", classNotFoundException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (CustomViewException customViewException) {
            throw customViewException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Void call with one String that may fail with CustomViewException; operation 9, with no
     * result read.
     */
    @Override
    public void initForUser(String string) throws RemoteException, CustomViewException {
        try {
            if (useNewInvoke) {
                this.ref.invoke(this, initForUserMethod9, new Object[]{string}, 4937642921838285646L);
            } else {
                RemoteCall remoteCall = this.ref.newCall(this, operations, 9, interfaceHash);
                try {
                    ObjectOutput objectOutput = remoteCall.getOutputStream();
                    objectOutput.writeObject(string);
                }
                catch (IOException iOException) {
                    throw new MarshalException("error marshalling arguments", iOException);
                }
                this.ref.invoke(remoteCall);
                // Nothing is read back, so done follows invoke at once, as in endSession.
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (CustomViewException customViewException) {
            // Unlike endSession, this method declares CustomViewException and so rethrows it as is
            // instead of wrapping it.
            throw customViewException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends two Strings, a TableColumn array and two Properties, returning a boolean; operation
     * 10. Compared with the seven-argument createCustomView it has two fewer leading Strings but
     * the same trailing column array and two Properties.
     */
    @Override
    public boolean modifyCustomView(String string, String string2, TableColumn[] tableColumnArray, Properties properties, Properties properties2) throws RemoteException, CustomViewException {
        try {
            if (useNewInvoke) {
                return (Boolean)this.ref.invoke(this, modifyCustomViewMethod10, new Object[]{string, string2, tableColumnArray, properties, properties2}, -1545365189568868666L);
            }
            RemoteCall remoteCall = this.ref.newCall(this, operations, 10, interfaceHash);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
                objectOutput.writeObject(string2);
                // The column array is written third here, after the two Strings, matching
                // operations[10].
                objectOutput.writeObject(tableColumnArray);
                objectOutput.writeObject(properties);
                objectOutput.writeObject(properties2);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                // Read as a primitive boolean, so only IOException needs handling.
                boolean bl = objectInput.readBoolean();
                return bl;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (CustomViewException customViewException) {
            throw customViewException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Void call sending three Strings and a listener, with no declared application exception;
     * operation 11.
     */
    @Override
    public void registerForUpdates(String string, String string2, String string3, NmsTableModelListener nmsTableModelListener) throws RemoteException {
        try {
            if (useNewInvoke) {
                this.ref.invoke(this, registerForUpdatesMethod11, new Object[]{string, string2, string3, nmsTableModelListener}, 3114841864595092549L);
            } else {
                RemoteCall remoteCall = this.ref.newCall(this, operations, 11, interfaceHash);
                try {
                    ObjectOutput objectOutput = remoteCall.getOutputStream();
                    objectOutput.writeObject(string);
                    objectOutput.writeObject(string2);
                    objectOutput.writeObject(string3);
                    // The listener goes last, matching the parameter order in operations[11].
                    objectOutput.writeObject(nmsTableModelListener);
                }
                catch (IOException iOException) {
                    throw new MarshalException("error marshalling arguments", iOException);
                }
                this.ref.invoke(remoteCall);
                // No result is expected, so the call is finished right after invoke.
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (Exception exception) {
            // An application exception from the remote side is not declared here, so it reaches
            // callers wrapped in UnexpectedException.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends two Strings and returns a boolean; operation 12. For example, removeCustomView("a",
     * "b") on the stream path opens call 12, writes "a" then "b", and reads one boolean.
     */
    @Override
    public boolean removeCustomView(String string, String string2) throws RemoteException, CustomViewException {
        try {
            if (useNewInvoke) {
                return (Boolean)this.ref.invoke(this, removeCustomViewMethod12, new Object[]{string, string2}, -7425126809693737426L);
            }
            RemoteCall remoteCall = this.ref.newCall(this, operations, 12, interfaceHash);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
                objectOutput.writeObject(string2);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                // The boolean is the only value read; done in the finally then releases the call.
                boolean bl = objectInput.readBoolean();
                return bl;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (CustomViewException customViewException) {
            throw customViewException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends three Strings and returns a boolean; operation 13, writing the three in parameter
     * order.
     */
    @Override
    public boolean renameCustomView(String string, String string2, String string3) throws RemoteException, CustomViewException {
        try {
            if (useNewInvoke) {
                return (Boolean)this.ref.invoke(this, renameCustomViewMethod13, new Object[]{string, string2, string3}, 5849802659456999344L);
            }
            RemoteCall remoteCall = this.ref.newCall(this, operations, 13, interfaceHash);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
                objectOutput.writeObject(string2);
                objectOutput.writeObject(string3);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                // Read as a primitive, so there is no ClassNotFoundException path.
                boolean bl = objectInput.readBoolean();
                return bl;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (CustomViewException customViewException) {
            throw customViewException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends a String and a listener and returns a boolean; operation 14, declaring no application
     * exception.
     */
    @Override
    public boolean unRegisterForUpdates(String string, NmsTableModelListener nmsTableModelListener) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The boxed Boolean from the reflective call is unboxed by the cast.
                return (Boolean)this.ref.invoke(this, unRegisterForUpdatesMethod14, new Object[]{string, nmsTableModelListener}, -8950328247015769184L);
            }
            RemoteCall remoteCall = this.ref.newCall(this, operations, 14, interfaceHash);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
                // The listener follows the String, matching operations[14].
                objectOutput.writeObject(nmsTableModelListener);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                boolean bl = objectInput.readBoolean();
                return bl;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends one String and returns a boolean; operation 15, the last index in the operations
     * table.
     */
    @Override
    public boolean updateClientStatus(String string) throws RemoteException {
        try {
            if (useNewInvoke) {
                // Uses updateClientStatusMethod15, the final Method resolved in the static
                // initializer.
                return (Boolean)this.ref.invoke(this, updateClientStatusMethod15, new Object[]{string}, -2590095959786561351L);
            }
            RemoteCall remoteCall = this.ref.newCall(this, operations, 15, interfaceHash);
            try {
                ObjectOutput objectOutput = remoteCall.getOutputStream();
                objectOutput.writeObject(string);
            }
            catch (IOException iOException) {
                throw new MarshalException("error marshalling arguments", iOException);
            }
            this.ref.invoke(remoteCall);
            try {
                ObjectInput objectInput = remoteCall.getInputStream();
                // One boolean is read back and returned once the call has been released.
                boolean bl = objectInput.readBoolean();
                return bl;
            }
            catch (IOException iOException) {
                throw new UnmarshalException("error unmarshalling return", iOException);
            }
            finally {
                this.ref.done(remoteCall);
            }
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (Exception exception) {
            // Other checked exceptions are wrapped, since this method declares only
            // RemoteException.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    static {
        // Probes RemoteRef for invoke(Remote, Method, Object[], long) by reflection; getMethod
        // throws NoSuchMethodException when the running platform lacks it, which sends control
        // straight to the fallback below before useNewInvoke is set.
        try {
            (remoteRefClass == null ? EventCVAPIImpl_Stub.remoteRefClass = EventCVAPIImpl_Stub.loadClass("java.rmi.server.RemoteRef") : remoteRefClass).getMethod("invoke", remoteClass == null ? (EventCVAPIImpl_Stub.remoteClass = EventCVAPIImpl_Stub.loadClass("java.rmi.Remote")) : remoteClass, methodClass == null ? (EventCVAPIImpl_Stub.methodClass = EventCVAPIImpl_Stub.loadClass("java.lang.reflect.Method")) : methodClass, objectArrayClass == null ? (EventCVAPIImpl_Stub.objectArrayClass = EventCVAPIImpl_Stub.loadClass("[Ljava.lang.Object;")) : objectArrayClass, Long.TYPE);
            // Set before the Method lookups; if any later lookup throws NoSuchMethodException, the
            // catch resets it to false so no method takes the reflective path with a null Method.
            useNewInvoke = true;
            // Every Method is looked up on ServerCustomViewAPI with the exact parameter types of
            // its overload; for example this one passes four String classes, the TableColumn array
            // class and Properties twice, selecting the seven-argument createCustomView.
            createCustomViewMethod0 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("createCustomView", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, tableColumnArrayClass == null ? (EventCVAPIImpl_Stub.tableColumnArrayClass = EventCVAPIImpl_Stub.loadClass("[Lcom.adventnet.nms.fe.common.TableColumn;")) : tableColumnArrayClass, propertiesClass == null ? (EventCVAPIImpl_Stub.propertiesClass = EventCVAPIImpl_Stub.loadClass("java.util.Properties")) : propertiesClass, propertiesClass == null ? (EventCVAPIImpl_Stub.propertiesClass = EventCVAPIImpl_Stub.loadClass("java.util.Properties")) : propertiesClass);
            // Three-parameter createCustomView: two Strings then Properties, distinct from the
            // lookup above by parameter count.
            createCustomViewMethod1 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("createCustomView", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, propertiesClass == null ? (EventCVAPIImpl_Stub.propertiesClass = EventCVAPIImpl_Stub.loadClass("java.util.Properties")) : propertiesClass);
            // Four-parameter createCustomView: the three-parameter form plus the TableColumn array
            // class at the end.
            createCustomViewMethod2 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("createCustomView", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, propertiesClass == null ? (EventCVAPIImpl_Stub.propertiesClass = EventCVAPIImpl_Stub.loadClass("java.util.Properties")) : propertiesClass, tableColumnArrayClass == null ? (EventCVAPIImpl_Stub.tableColumnArrayClass = EventCVAPIImpl_Stub.loadClass("[Lcom.adventnet.nms.fe.common.TableColumn;")) : tableColumnArrayClass);
            endSessionMethod3 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("endSession", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass);
            getAllCustomViewNamesMethod4 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("getAllCustomViewNames", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass);
            // getData is resolved with String, the listener interface and ViewCriteria, in that
            // order.
            getDataMethod5 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("getData", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, nmsTableModelListenerClass == null ? (EventCVAPIImpl_Stub.nmsTableModelListenerClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.server.NmsTableModelListener")) : nmsTableModelListenerClass, viewCriteriaClass == null ? (EventCVAPIImpl_Stub.viewCriteriaClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ViewCriteria")) : viewCriteriaClass);
            getPropertiesOfObjectMethod6 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("getPropertiesOfObject", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass);
            // getSessionId takes ClientSession before String, so the lookup lists them in that
            // order.
            getSessionIdMethod7 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("getSessionId", clientSessionClass == null ? (EventCVAPIImpl_Stub.clientSessionClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ClientSession")) : clientSessionClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass);
            getViewPropertiesMethod8 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("getViewProperties", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass);
            initForUserMethod9 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("initForUser", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass);
            // modifyCustomView is resolved with two Strings, the TableColumn array and two
            // Properties.
            modifyCustomViewMethod10 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("modifyCustomView", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, tableColumnArrayClass == null ? (EventCVAPIImpl_Stub.tableColumnArrayClass = EventCVAPIImpl_Stub.loadClass("[Lcom.adventnet.nms.fe.common.TableColumn;")) : tableColumnArrayClass, propertiesClass == null ? (EventCVAPIImpl_Stub.propertiesClass = EventCVAPIImpl_Stub.loadClass("java.util.Properties")) : propertiesClass, propertiesClass == null ? (EventCVAPIImpl_Stub.propertiesClass = EventCVAPIImpl_Stub.loadClass("java.util.Properties")) : propertiesClass);
            // registerForUpdates is resolved with three Strings followed by the listener
            // interface.
            registerForUpdatesMethod11 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("registerForUpdates", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, nmsTableModelListenerClass == null ? (EventCVAPIImpl_Stub.nmsTableModelListenerClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.server.NmsTableModelListener")) : nmsTableModelListenerClass);
            removeCustomViewMethod12 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("removeCustomView", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass);
            renameCustomViewMethod13 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("renameCustomView", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass);
            // unRegisterForUpdates is resolved with a String and the listener interface.
            unRegisterForUpdatesMethod14 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("unRegisterForUpdates", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass, nmsTableModelListenerClass == null ? (EventCVAPIImpl_Stub.nmsTableModelListenerClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.server.NmsTableModelListener")) : nmsTableModelListenerClass);
            // The last lookup; reaching the end of the try leaves useNewInvoke true with all
            // sixteen Method fields filled.
            updateClientStatusMethod15 = (serverCustomViewAPIClass == null ? (EventCVAPIImpl_Stub.serverCustomViewAPIClass = EventCVAPIImpl_Stub.loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI")) : serverCustomViewAPIClass).getMethod("updateClientStatus", stringClass == null ? (EventCVAPIImpl_Stub.stringClass = EventCVAPIImpl_Stub.loadClass("java.lang.String")) : stringClass);
        }
        catch (NoSuchMethodException noSuchMethodException) {
            // Fallback: every method then uses the stream path with the operations table and
            // interfaceHash, and the Method fields play no part.
            useNewInvoke = false;
        }
    }
}
