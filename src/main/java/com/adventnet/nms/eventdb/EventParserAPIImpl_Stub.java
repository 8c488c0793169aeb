/*
 * Forwards each EventParserAPI call from the client to a remote object through the inherited
 * RemoteRef. The static initializer decides once, by probing RemoteRef for a four-argument invoke,
 * which of two paths every method takes. The first passes a reflected Method, the boxed arguments
 * and a per-method hash. The second opens a RemoteCall by index into operations with
 * interfaceHash, writes the arguments, invokes, reads any return and calls done. Both paths must
 * stay in step with the server's dispatch, which maps the same hashes and indexes back to methods
 * and reads arguments in the same order they are written here.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;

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

public final class EventParserAPIImpl_Stub extends RemoteStub implements EventParserAPI, Remote {

    /**
     * Class objects cached by the static initializer; each is loaded at most once through
     * loadClass and then reused for every parameter list that needs it.
     */
    static Class remoteRefClass;

    static Class remoteClass;

    static Class methodClass;

    static Class objectArrayClass;

    /**
     * Loaded on first use and then shared by all seven getMethod lookups in the static
     * initializer.
     */
    static Class eventParserAPIClass;

    static Class stringClass;

    static Class stringArrayClass;

    /**
     * Array types are loaded by their descriptor names, such as the one for Properties[], because
     * Class.forName does not accept source-style names like java.util.Properties[].
     */
    static Class propertiesArrayClass;

    static Class propertiesClass;

    /**
     * Pins the serialization version so a stub written by one JVM can be read by another that
     * holds this same class.
     */
    private static final long serialVersionUID = 2;

    /**
     * True only when RemoteRef has invoke(Remote, Method, Object[], long) and every interface
     * Method lookup succeeded; false sends every call through newCall, invoke and done.
     */
    private static boolean useNewInvoke;

    /**
     * The index into this table is the operation number that newCall sends, and the server's
     * dispatch switch uses the same index order. Entries must not be reordered or inserted in the
     * middle; for example, deleteEventParser is index 1 on both sides.
     */
    private static final Operation[] operations
            = { new Operation("void deleteAllEventParsers()"),
                new Operation("boolean deleteEventParser(java.lang.String)"),
                new Operation("void enableParsers(java.lang.String[], boolean)"),
                new Operation("java.util.Properties getEventParsersFromFile(java.lang.String)[]"),
                new Operation("boolean saveEventParsersToFile(java.util.Properties[], java.lang.String)"),
                new Operation("boolean setEventParser(java.util.Properties)"),
                new Operation("boolean setEventParsers(java.util.Properties[], boolean)")
            };

    /**
     * Sent with every RemoteCall on the older path; the server rejects a call carrying a different
     * value with SkeletonMismatchException, so both sides must hold the same number.
     */
    private static final long interfaceHash = 7245109625922649411L;

    /**
     * Reflected interface methods handed to the newer invoke. They are set only by the static
     * initializer and read only when useNewInvoke is true.
     */
    private static Method methodDeleteAllEventParsers;

    private static Method methodDeleteEventParser;

    private static Method methodEnableParsers;

    private static Method methodGetEventParsersFromFile;

    private static Method methodSaveEventParsersToFile;

    private static Method methodSetEventParser;

    private static Method methodSetEventParsers;

    /**
     * Leaves the remote reference to be supplied later, as when the stub is rebuilt from a
     * serialized stream.
     */
    public EventParserAPIImpl_Stub() {

        super();
    }

    /**
     * Binds the stub to the given reference; every method below sends its call through ref.
     */
    public EventParserAPIImpl_Stub(RemoteRef remoteRef) {
        super(remoteRef);

    }

    /**
     * Turns a missing class into NoClassDefFoundError. That is an Error, so the static
     * initializer's NoSuchMethodException handler does not catch it, and class initialization
     * fails instead of falling back to the older path.
     */
    static Class loadClass(String str) {

        try {
            return Class.forName(str);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Takes no arguments and returns nothing, so the newer path passes null for the argument array
     * and the older path only opens, invokes and closes the call.
     */
    public void deleteAllEventParsers() throws RemoteException {

        try {
            if (useNewInvoke) {
                ref.invoke(this, EventParserAPIImpl_Stub.methodDeleteAllEventParsers, null, 220887275176242374L);
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 0, interfaceHash);
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        } catch (RuntimeException runtimeexception) {
            // RuntimeException is caught first so it is rethrown unchanged rather than wrapped by
            // the final catch. RemoteException comes next, so marshalling and transport errors
            // also pass through. Any other checked exception, which this method does not declare,
            // becomes UnexpectedException.
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns whether the server reported the parser for eventType as deleted. On the newer path
     * the result arrives as a Boolean and is unboxed; on the older path it is read as a primitive
     * with readBoolean, matching the server's writeBoolean.
     */
    public boolean deleteEventParser(String eventType) throws FaultException, NmsStorageException, RemoteException {

        try {
            if (useNewInvoke) {
                return ((Boolean) ref.invoke(this, EventParserAPIImpl_Stub.methodDeleteEventParser, new Object[]{ eventType }, -1091371574983429552L)).booleanValue();
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 1, interfaceHash);
                try {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(eventType);
                } catch (IOException ioexception) {
                    // Only the argument write is covered here, so an IOException while sending
                    // becomes MarshalException, which is a RemoteException and passes through the
                    // outer catch.
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                // Kept outside both inner try blocks so that exceptions the server method threw,
                // such as FaultException, reach the outer catches unchanged instead of being
                // reported as marshalling errors.
                ref.invoke(remotecall);
                try {
                    ObjectInput objectinput = remotecall.getInputStream();
                    return objectinput.readBoolean();
                } catch (IOException returnException) {
                    throw new UnmarshalException("error unmarshalling return", returnException);
                } finally {
                    // done runs in finally so the call is released even when reading the return
                    // value fails.
                    ref.done(remotecall);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (FaultException faultexception) {
            // Declared checked exceptions from the server are rethrown as they are; their catches
            // sit before Exception so they are not wrapped.
            throw faultexception;
        } catch (NmsStorageException storeexception) {
            throw storeexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void enableParsers(String[] parsers, boolean flag) throws FaultException, NmsStorageException, RemoteException {

        try {
            if (useNewInvoke) {
                // The boolean is boxed for the newer path's Object[] but written as a primitive on
                // the older path. There the server reads it back with readBoolean after the array,
                // so the array must be written first.
                ref.invoke(this, EventParserAPIImpl_Stub.methodEnableParsers, new Object[]{ parsers, new Boolean(flag) }, 548041952976175935L);
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 2, interfaceHash);
                try {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(parsers);
                    objectoutput.writeBoolean(flag);
                } catch (IOException ioexception) {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (FaultException faultexception) {
            throw faultexception;
        } catch (NmsStorageException storeexception) {
            throw storeexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Only FaultException is declared besides RemoteException, so any other checked exception
     * reaching this stub ends up wrapped in UnexpectedException.
     */
    public Properties[] getEventParsersFromFile(String filePath) throws FaultException, RemoteException {

        try {
            if (useNewInvoke) {
                return (Properties[]) ref.invoke(this, EventParserAPIImpl_Stub.methodGetEventParsersFromFile, new Object[]{ filePath }, -6056947466233830916L);
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 3, interfaceHash);
                try {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(filePath);
                } catch (IOException ioexception) {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                try {
                    ObjectInput objectinput = remotecall.getInputStream();
                    // readObject can also throw ClassNotFoundException when the returned array's
                    // class cannot be resolved on this side; it is reported the same way as an I/O
                    // failure.
                    return (Properties[]) objectinput.readObject();
                } catch (IOException returnException) {
                    throw new UnmarshalException("error unmarshalling return", returnException);
                } catch (ClassNotFoundException classnotfoundexception) {
                    throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
                } finally {
                    ref.done(remotecall);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (FaultException faultexception) {
            throw faultexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public boolean saveEventParsersToFile(Properties[] parsers, String filepath) throws FaultException, NmsStorageException, RemoteException {

        try {
            if (useNewInvoke) {
                return ((Boolean) ref.invoke(this, EventParserAPIImpl_Stub.methodSaveEventParsersToFile, new Object[]{ parsers, filepath }, 6542006235579276503L)).booleanValue();
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 4, interfaceHash);
                try {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    // The parsers are written before the path, the same order in which the server
                    // reads them.
                    objectoutput.writeObject(parsers);
                    objectoutput.writeObject(filepath);
                } catch (IOException ioexception) {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                try {
                    ObjectInput objectinput = remotecall.getInputStream();
                    return objectinput.readBoolean();
                } catch (IOException returnException) {
                    throw new UnmarshalException("error unmarshalling return", returnException);
                } finally {
                    ref.done(remotecall);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (FaultException faultexception) {
            throw faultexception;
        } catch (NmsStorageException storeexception) {
            throw storeexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends one Properties object and returns the server's boolean result, following the same
     * steps as deleteEventParser.
     */
    public boolean setEventParser(Properties props) throws FaultException, NmsStorageException, RemoteException {

        try {
            if (useNewInvoke) {
                return ((Boolean) ref.invoke(this, EventParserAPIImpl_Stub.methodSetEventParser, new Object[]{ props }, -6332132690391215607L)).booleanValue();
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 5, interfaceHash);
                try {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(props);
                } catch (IOException ioexception) {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                try {
                    ObjectInput objectinput = remotecall.getInputStream();
                    return objectinput.readBoolean();
                } catch (IOException returnException) {
                    throw new UnmarshalException("error unmarshalling return", returnException);
                } finally {
                    ref.done(remotecall);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (FaultException faultexception) {
            throw faultexception;
        } catch (NmsStorageException storeexception) {
            throw storeexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Writes its arguments the way enableParsers does, an array and then a primitive boolean, and
     * reads its boolean return the way deleteEventParser does.
     */
    public boolean setEventParsers(Properties[] parsers, boolean flag) throws FaultException, NmsStorageException, RemoteException {

        try {
            if (useNewInvoke) {
                return ((Boolean) ref.invoke(this, EventParserAPIImpl_Stub.methodSetEventParsers, new Object[]{ parsers, new Boolean(flag) }, 3984331948149783607L)).booleanValue();
            } else {
                RemoteCall remotecall = ref.newCall(this, operations, 6, interfaceHash);
                try {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(parsers);
                    objectoutput.writeBoolean(flag);
                } catch (IOException ioexception) {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                try {
                    ObjectInput objectinput = remotecall.getInputStream();
                    return objectinput.readBoolean();
                } catch (IOException returnException) {
                    throw new UnmarshalException("error unmarshalling return", returnException);
                } finally {
                    ref.done(remotecall);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (FaultException faultexception) {
            throw faultexception;
        } catch (NmsStorageException storeexception) {
            throw storeexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    static {
        try {
            // The 1.2 stub protocol is used only if RemoteRef offers invoke(Remote, Method, Object[], long)
            Class refClass = remoteRefClass != null ? remoteRefClass : (remoteRefClass = loadClass("java.rmi.server.RemoteRef"));
            Class[] invokeParams = {
                (remoteClass != null ? remoteClass : (remoteClass = loadClass("java.rmi.Remote"))), (methodClass != null
                ? methodClass : (methodClass = loadClass("java.lang.reflect.Method"))), (objectArrayClass
                != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;"))), Long.TYPE
            };
            // getMethod throws NoSuchMethodException when RemoteRef lacks this overload; control
            // then jumps to the catch and useNewInvoke stays false.
            refClass.getMethod("invoke", invokeParams);
            // Set before the interface Method lookups. If any of those lookups throws
            // NoSuchMethodException, the catch resets the flag to false and the older path is used
            // even though the probe succeeded.
            useNewInvoke = true;
            // Parameter types must match the interface signatures exactly, with Boolean.TYPE for a
            // primitive boolean and descriptor-named array classes, or getMethod fails.
            methodDeleteAllEventParsers = (eventParserAPIClass != null ? eventParserAPIClass : (eventParserAPIClass = loadClass("com.adventnet.nms.eventdb.EventParserAPI"))).getMethod("deleteAllEventParsers", new Class[]{  });
            methodDeleteEventParser = (eventParserAPIClass != null ? eventParserAPIClass : (eventParserAPIClass = loadClass("com.adventnet.nms.eventdb.EventParserAPI"))).getMethod("deleteEventParser", new Class[]{ stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            methodEnableParsers = (eventParserAPIClass != null ? eventParserAPIClass : (eventParserAPIClass = loadClass("com.adventnet.nms.eventdb.EventParserAPI"))).getMethod("enableParsers", new Class[]{ stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")), Boolean.TYPE });
            methodGetEventParsersFromFile = (eventParserAPIClass != null ? eventParserAPIClass : (eventParserAPIClass = loadClass("com.adventnet.nms.eventdb.EventParserAPI"))).getMethod("getEventParsersFromFile", new Class[]{ stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            methodSaveEventParsersToFile = (eventParserAPIClass != null ? eventParserAPIClass : (eventParserAPIClass = loadClass("com.adventnet.nms.eventdb.EventParserAPI"))).getMethod("saveEventParsersToFile", new Class[]{ propertiesArrayClass != null ? propertiesArrayClass : (propertiesArrayClass = loadClass("[Ljava.util.Properties;")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
            methodSetEventParser = (eventParserAPIClass != null ? eventParserAPIClass : (eventParserAPIClass = loadClass("com.adventnet.nms.eventdb.EventParserAPI"))).getMethod("setEventParser", new Class[]{ propertiesClass != null ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")) });
            methodSetEventParsers = (eventParserAPIClass != null ? eventParserAPIClass : (eventParserAPIClass = loadClass("com.adventnet.nms.eventdb.EventParserAPI"))).getMethod("setEventParsers", new Class[]{ propertiesArrayClass != null ? propertiesArrayClass : (propertiesArrayClass = loadClass("[Ljava.util.Properties;")), Boolean.TYPE });
        } catch (NoSuchMethodException nosuchmethodexception) {
            // Every stub method checks this flag on each call and falls back to newCall, invoke
            // and done.
            useNewInvoke = false;
        }
    }
}
