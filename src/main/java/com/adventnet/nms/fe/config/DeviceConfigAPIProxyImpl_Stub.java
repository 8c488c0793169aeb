/*
 * Client-side RMI proxy for DeviceConfigurationAPI: each interface method forwards its arguments
 * over the inherited RemoteRef and returns the server's result or exception. A static initializer
 * checks once whether RemoteRef offers the reflective invoke(Remote, Method, Object[], long). When
 * it does, every method passes a cached Method and a per-method hash. Otherwise each method uses
 * the newCall, invoke, done sequence, writing its arguments in order and naming the operation by
 * its index in the operations table. On both paths, runtime and remote exceptions pass through
 * unchanged, declared checked exceptions are rethrown, and any other checked exception is wrapped
 * in UnexpectedException.
 */
package com.adventnet.nms.fe.config;

import com.adventnet.management.config.ConfigException;
import com.adventnet.management.config.ConfigTaskListener;
import com.adventnet.management.config.DeviceConfigurationAPI;
import com.adventnet.management.config.InvalidTaskException;
import com.adventnet.management.config.TaskExistsException;
import com.adventnet.management.config.TaskNotFoundException;
import com.adventnet.management.transaction.UserTransactionException;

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
import java.util.Vector;

/**
 * Has no instance fields of its own. The only per-instance state is the ref inherited from
 * RemoteStub, while all method metadata lives in static fields set up once when the class is
 * initialized.
 */
public final class DeviceConfigAPIProxyImpl_Stub extends RemoteStub implements DeviceConfigurationAPI, Remote {

    /**
     * Operation table for the fallback path. The array index is the operation number each method
     * passes to newCall, from 0 for createTask through 14 for terminateSession. Entry order must
     * stay matched to the receiving side's numbering and to the indices written into each method.
     * Inserting or reordering entries would route fallback calls to the wrong remote method.
     */
    private static final Operation[] operations = {
            new Operation("void createTask(java.lang.String)"),
            new Operation("void deregisterTaskListener(java.lang.String)"),
            new Operation("void executeTask(java.lang.String)"),
            new Operation("java.lang.String executeTask(java.lang.String, int)"),
            new Operation("java.lang.String getDeviceConfiguration(java.lang.String)"),
            new Operation("java.util.Vector getDevices(java.lang.String)"),
            new Operation("java.util.Vector getPendingDevices(java.lang.String)"),
            new Operation("java.util.Vector getPendingTasks()"),
            new Operation("java.lang.String getStatus(java.lang.String)"),
            new Operation("java.lang.String getStatus(java.lang.String, java.lang.String)"),
            new Operation("java.lang.String getTask(java.lang.String)"),
            new Operation("void registerTaskListener(java.lang.String, com.adventnet.management.config.ConfigTaskListener)"),
            new Operation("void removeTask(java.lang.String)"),
            new Operation("void retainSession()"),
            new Operation("void terminateSession()")
    };

    /**
     * Sent with every fallback newCall so the receiving side can check that both ends agree on the
     * interface. Changing DeviceConfigurationAPI without updating both ends makes these calls
     * fail.
     */
    private static final long interfaceHash = -3900750017959192360L;

    /**
     * Fixed serial version so serialized instances of this stub stay compatible when this class is
     * rebuilt.
     */
    private static final long serialVersionUID = 2;

    /**
     * True only when the reflective invoke method was found and every Method field below was
     * resolved. It is written only in the static initializer, and each method reads it to choose
     * its call path.
     */
    private static boolean useNewInvoke;
    /**
     * Cached interface methods for the reflective path, one per operations entry, each suffixed
     * with that entry's index. Some may stay null if the probe fails, and they are then never read
     * because useNewInvoke is false.
     */
    private static Method $method_createTask_0;
    private static Method $method_deregisterTaskListener_1;
    private static Method $method_executeTask_2;
    private static Method $method_executeTask_3;
    private static Method $method_getDeviceConfiguration_4;
    private static Method $method_getDevices_5;
    private static Method $method_getPendingDevices_6;
    private static Method $method_getPendingTasks_7;
    private static Method $method_getStatus_8;
    private static Method $method_getStatus_9;
    private static Method $method_getTask_10;
    private static Method $method_registerTaskListener_11;
    private static Method $method_removeTask_12;
    private static Method $method_retainSession_13;
    private static Method $method_terminateSession_14;

    static {
        // All lookups share one try block, so a NoSuchMethodException from any of them, whether
        // the invoke probe or an interface method, moves the whole class to the fallback path.
        try {
            Class c = RemoteRef.class;
            // Parameter types of invoke(Remote, Method, Object[], long). The array type is named
            // by its descriptor so Class.forName can load it, and the primitive long is given as
            // long.class.
            Class[] params = {loadClass("java.rmi.Remote"),
                    loadClass("java.lang.reflect.Method"),
                    loadClass("[Ljava.lang.Object;"),
                    long.class};
            // The returned Method is discarded. Only whether the lookup throws matters, and
            // reaching the next line proves the method exists.
            c.getMethod("invoke", params);
            // Set before the interface lookups run. If one of them throws afterwards, the catch
            // resets the flag to false.
            useNewInvoke = true;

            // Each lookup pairs a name with the exact parameter types of its operations entry, so
            // overloads resolve separately. executeTask(String) and executeTask(String, int) sit
            // at indices 2 and 3, and the two getStatus forms at 8 and 9.
            Class c0 = DeviceConfigurationAPI.class;
            Class[] params0 = {loadClass("java.lang.String")};
            $method_createTask_0 = c0.getMethod("createTask", params0);

            Class c1 = DeviceConfigurationAPI.class;
            Class[] params1 = {loadClass("java.lang.String")};
            $method_deregisterTaskListener_1 = c1.getMethod("deregisterTaskListener", params1);

            Class c2 = DeviceConfigurationAPI.class;
            Class[] params2 = {loadClass("java.lang.String")};
            $method_executeTask_2 = c2.getMethod("executeTask", params2);

            Class c3 = DeviceConfigurationAPI.class;
            // int.class is used directly because a primitive type cannot be loaded by name through
            // Class.forName.
            Class[] params3 = {loadClass("java.lang.String"), int.class};
            $method_executeTask_3 = c3.getMethod("executeTask", params3);

            Class c4 = DeviceConfigurationAPI.class;
            Class[] params4 = {loadClass("java.lang.String")};
            $method_getDeviceConfiguration_4 = c4.getMethod("getDeviceConfiguration", params4);

            Class c5 = DeviceConfigurationAPI.class;
            Class[] params5 = {loadClass("java.lang.String")};
            $method_getDevices_5 = c5.getMethod("getDevices", params5);

            Class c6 = DeviceConfigurationAPI.class;
            Class[] params6 = {loadClass("java.lang.String")};
            $method_getPendingDevices_6 = c6.getMethod("getPendingDevices", params6);

            Class c7 = DeviceConfigurationAPI.class;
            // A no-argument method is looked up with an empty parameter array. retainSession and
            // terminateSession below do the same.
            Class[] params7 = new Class[0];
            $method_getPendingTasks_7 = c7.getMethod("getPendingTasks", params7);

            Class c8 = DeviceConfigurationAPI.class;
            Class[] params8 = {loadClass("java.lang.String")};
            $method_getStatus_8 = c8.getMethod("getStatus", params8);

            Class c9 = DeviceConfigurationAPI.class;
            Class[] params9 = {loadClass("java.lang.String"), loadClass("java.lang.String")};
            $method_getStatus_9 = c9.getMethod("getStatus", params9);

            Class c10 = DeviceConfigurationAPI.class;
            Class[] params10 = {loadClass("java.lang.String")};
            $method_getTask_10 = c10.getMethod("getTask", params10);

            Class c11 = DeviceConfigurationAPI.class;
            // The listener type is loaded by name, so a missing ConfigTaskListener class surfaces
            // as NoClassDefFoundError from loadClass, not as a switch to the fallback path.
            Class[] params11 = {loadClass("java.lang.String"), loadClass("com.adventnet.management.config.ConfigTaskListener")};
            $method_registerTaskListener_11 = c11.getMethod("registerTaskListener", params11);

            Class c12 = DeviceConfigurationAPI.class;
            Class[] params12 = {loadClass("java.lang.String")};
            $method_removeTask_12 = c12.getMethod("removeTask", params12);

            Class c13 = DeviceConfigurationAPI.class;
            Class[] params13 = new Class[0];
            $method_retainSession_13 = c13.getMethod("retainSession", params13);

            Class c14 = DeviceConfigurationAPI.class;
            Class[] params14 = new Class[0];
            $method_terminateSession_14 = c14.getMethod("terminateSession", params14);
        } catch (NoSuchMethodException e) {
            // Fallback path. Methods resolved before the failure stay assigned but are ignored,
            // because every call site checks this flag first.
            useNewInvoke = false;
        }
    }

    /**
     * Leaves the inherited ref unset, and it must be supplied before any remote method is called.
     * RemoteObject's deserialization restores it this way.
     */
    public DeviceConfigAPIProxyImpl_Stub() {
        super();
    }

    /**
     * Builds a usable stub, since every call below goes through this ref.
     */
    public DeviceConfigAPIProxyImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Resolves a class with Class.forName and turns ClassNotFoundException into
     * NoClassDefFoundError. That is an Error, so the static initializer's NoSuchMethodException
     * handler does not catch it, and initialization of this class fails instead of falling back.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Sends one string to the remote createTask and returns nothing. On the reflective path the
     * argument array and method hash identify the call. On the fallback path operation 0 is opened
     * and the string is written before invoke.
     */
    public void createTask(String paramString)
            throws ConfigException, TaskExistsException, UserTransactionException, RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{paramString};
                // The long literal is the per-method hash that the receiving side uses to find the
                // target method. It must stay paired with $method_createTask_0, and each method
                // below passes its own.
                ref.invoke(this, $method_createTask_0, args, -3784811761395604423L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(paramString);
                } catch (IOException e) {
                    // An IOException while writing arguments is reported as MarshalException. That
                    // is a RemoteException, so the outer handler rethrows it unchanged.
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                // A void result leaves nothing to read back, so done follows invoke directly to
                // end the call.
                ref.done(call);
            }
        } catch (RuntimeException e) {
            // RuntimeException and RemoteException are caught first so the generic Exception
            // handler cannot wrap them. The declared checked exceptions that follow pass through
            // exactly as the server threw them.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (ConfigException e) {
            throw e;
        } catch (TaskExistsException e) {
            throw e;
        } catch (UserTransactionException e) {
            throw e;
        } catch (Exception e) {
            // Any other checked exception, such as one the server raised that this method does not
            // declare, reaches the caller wrapped in UnexpectedException. For example, a
            // TaskNotFoundException thrown here would arrive as an UnexpectedException with it as
            // the cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Declares only RemoteException. Every other checked exception from either path is therefore
     * wrapped in UnexpectedException at the end.
     */
    public void deregisterTaskListener(String paramString)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{paramString};
                ref.invoke(this, $method_deregisterTaskListener_1, args, -1836333205212624364L);
            } else {
                // Operation index 1 matches the second entry of the operations table.
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(paramString);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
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
     * Void form of executeTask. Because it shares its name with the two-argument overload, each
     * form uses its own Method field, hash and operation index, 2 here and 3 there, to reach the
     * right remote method.
     */
    public void executeTask(String paramString)
            throws ConfigException, InvalidTaskException, TaskExistsException, TaskNotFoundException, RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{paramString};
                ref.invoke(this, $method_executeTask_2, args, -6046887550716338382L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(paramString);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (ConfigException e) {
            throw e;
        } catch (InvalidTaskException e) {
            throw e;
        } catch (TaskExistsException e) {
            throw e;
        } catch (TaskNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote String result through a direct cast. A reply of another type raises
     * ClassCastException, which the RuntimeException handler rethrows as is, and a null reply is
     * returned as null.
     */
    public String executeTask(String paramString, int paramInt)
            throws ConfigException, InvalidTaskException, TaskExistsException, TaskNotFoundException, RemoteException {
        try {
            if (useNewInvoke) {
                // paramInt is autoboxed to an Integer because the reflective path carries all
                // arguments as objects.
                Object[] args = new Object[]{paramString, paramInt};
                Object result = ref.invoke(this, $method_executeTask_3, args, -1302580361728005078L);
                return (String) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Arguments go out in declaration order: the string as an object, then the int
                    // as a raw primitive through writeInt. The receiving side must read them back
                    // in this order with matching calls.
                    out.writeObject(paramString);
                    out.writeInt(paramInt);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                // invoke sends the call and waits for the reply. If the server threw, invoke
                // raises that exception here, before any return value is read.
                ref.invoke(call);
                try {
                    // The return value is read from the call's input stream. IOException and
                    // ClassNotFoundException both become UnmarshalException, for instance when the
                    // reply's class is not available locally.
                    ObjectInput in = call.getInputStream();
                    return (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    // done sits in finally so the call is released whether reading the reply
                    // succeeds or fails.
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (ConfigException e) {
            throw e;
        } catch (InvalidTaskException e) {
            throw e;
        } catch (TaskExistsException e) {
            throw e;
        } catch (TaskNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends one string and gets a string back. ConfigException and TaskNotFoundException from the
     * server are rethrown as declared.
     */
    public String getDeviceConfiguration(String paramString)
            throws ConfigException, TaskNotFoundException, RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{paramString};
                Object result = ref.invoke(this, $method_getDeviceConfiguration_4, args, -4629872463469137847L);
                return (String) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(paramString);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (ConfigException e) {
            throw e;
        } catch (TaskNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the Vector the server sends, cast without any check of its element types. The
     * elements are whatever objects were serialized on the other side.
     */
    public Vector getDevices(String paramString)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{paramString};
                Object result = ref.invoke(this, $method_getDevices_5, args, -3868486874478906162L);
                return (Vector) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(paramString);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (Vector) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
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
     * Same shape as getDevices, except that it uses operation 6 and its own Method field and hash.
     */
    public Vector getPendingDevices(String paramString)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{paramString};
                Object result = ref.invoke(this, $method_getPendingDevices_6, args, 2874088546120035506L);
                return (Vector) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(paramString);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (Vector) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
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
     * Takes no arguments, so the fallback path never opens an output stream and goes straight from
     * newCall to invoke.
     */
    public Vector getPendingTasks()
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // A null argument array stands for a call with no parameters.
                Object result = ref.invoke(this, $method_getPendingTasks_7, null, 8240123007974347301L);
                return (Vector) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (Vector) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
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
     * One-string overload of getStatus, using index 8 and its own hash. The two-string overload
     * below uses index 9.
     */
    public String getStatus(String paramString)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{paramString};
                Object result = ref.invoke(this, $method_getStatus_8, args, -6196225113709580999L);
                return (String) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(paramString);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public String getStatus(String paramString1, String paramString2)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{paramString1, paramString2};
                Object result = ref.invoke(this, $method_getStatus_9, args, -3276918522488781049L);
                return (String) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Both strings are written in parameter order, and swapping these lines would
                    // swap the values on the receiving side.
                    out.writeObject(paramString1);
                    out.writeObject(paramString2);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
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
     * Works like getDeviceConfiguration, but also passes UserTransactionException through as
     * declared.
     */
    public String getTask(String paramString)
            throws ConfigException, TaskNotFoundException, UserTransactionException, RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{paramString};
                Object result = ref.invoke(this, $method_getTask_10, args, 4142750967520313832L);
                return (String) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(paramString);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (ConfigException e) {
            throw e;
        } catch (TaskNotFoundException e) {
            throw e;
        } catch (UserTransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the listener object together with the string. On the fallback path the listener is
     * written with writeObject after the string, so RMI must be able to marshal it, and an
     * IOException while writing it becomes MarshalException.
     */
    public void registerTaskListener(String paramString, ConfigTaskListener paramConfigTaskListener)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{paramString, paramConfigTaskListener};
                ref.invoke(this, $method_registerTaskListener_11, args, -2018652315201919182L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(paramString);
                    out.writeObject(paramConfigTaskListener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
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
     * Void remote call with one string. Besides remote and runtime exceptions, only
     * ConfigException and UserTransactionException pass through unwrapped.
     */
    public void removeTask(String paramString)
            throws ConfigException, UserTransactionException, RemoteException {
        try {
            if (useNewInvoke) {
                Object[] args = new Object[]{paramString};
                ref.invoke(this, $method_removeTask_12, args, 5948053330821666120L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(paramString);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (ConfigException e) {
            throw e;
        } catch (UserTransactionException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Has no arguments and no result, so both paths only send the call. The reflective path passes
     * null arguments, and the fallback path runs newCall, invoke and done with nothing written or
     * read.
     */
    public void retainSession()
            throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_retainSession_13, null, -887120452563877213L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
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
     * Same shape as retainSession, using operation 14, the last entry of the operations table.
     */
    public void terminateSession()
            throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_terminateSession_14, null, -164979777838476479L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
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
