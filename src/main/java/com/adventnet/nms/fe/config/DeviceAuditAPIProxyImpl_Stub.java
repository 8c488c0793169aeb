/*
 * Forwards each DeviceAuditAPI call to a remote object through the stub's inherited RemoteRef and
 * returns the Vector that comes back. The static initializer picks one of two call paths once per
 * class load and records the choice in useNewInvoke. The newer path passes a reflective Method,
 * the arguments in an Object[] and a per-method hash to RemoteRef.invoke. The older path opens a
 * RemoteCall by operation index into the operations table, writes the arguments to its stream in
 * order, invokes it, reads the result and then calls done. Runtime errors, RemoteExceptions and,
 * where declared, SQLException reach the caller unchanged, and any other checked exception is
 * wrapped in UnexpectedException.
 */
package com.adventnet.nms.fe.config;

import com.adventnet.management.config.DeviceAuditAPI;

import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Because it extends RemoteStub, each instance holds the inherited ref field that every method
 * dereferences, and callers can use it through the DeviceAuditAPI interface like a local object.
 */
public final class DeviceAuditAPIProxyImpl_Stub extends RemoteStub implements DeviceAuditAPI, Remote
 {
/**
 * A fixed value, so stub instances serialized in one JVM deserialize in another only while both
 * class copies keep this same number.
 */
private static final long serialVersionUID = 2;

/**
 * Written only by the static initializer and read at the start of every method to choose a path,
 * so all instances share one choice for the life of the class. It starts false and ends false
 * whenever any lookup in the initializer fails.
 */
private static boolean useNewInvoke;
/**
 * Each Method field is resolved once in the static initializer and is used only when useNewInvoke
 * is true. Its numeric suffix equals the index of the same signature in operations and the
 * operation number passed to newCall.
 */
private static java.lang.reflect.Method $method_getAllAttributeAuditForDevice_0;

private static java.lang.reflect.Method $method_getAllAttributeAuditForTask_1;

private static java.lang.reflect.Method $method_getAllAttributeAuditForUser_2;

private static java.lang.reflect.Method $method_getAllAuditForDevice_3;

private static java.lang.reflect.Method $method_getAllAuditForTask_4;

private static java.lang.reflect.Method $method_getAllAuditForUser_5;

/**
 * The three getAttributeAudit fields are overloads that differ only in the parameter Class array
 * given to getMethod: int, three Strings, and int[].
 */
private static java.lang.reflect.Method $method_getAttributeAudit_6;

private static java.lang.reflect.Method $method_getAttributeAudit_7;

private static java.lang.reflect.Method $method_getAttributeAudit_8;

private static java.lang.reflect.Method $method_getAttributeAuditForDevice_9;

private static java.lang.reflect.Method $method_getAttributeAuditForDeviceInATask_10;

private static java.lang.reflect.Method $method_getAttributeAuditForTask_11;

private static java.lang.reflect.Method $method_getAudit_12;

private static java.lang.reflect.Method $method_getAuditForDevice_13;

private static java.lang.reflect.Method $method_getAuditForDeviceInATask_14;

private static java.lang.reflect.Method $method_getAuditForTask_15;

static {
    // One try covers the probe and all sixteen interface lookups, so a NoSuchMethodException from
    // any of them sends every later call down the operations-table path.
    try {
        // the newer protocol needs RemoteRef.invoke(Remote, Method, Object[], long)
        RemoteRef.class.getMethod("invoke", new Class[] {Remote.class, Method.class, Object[].class, long.class});
        // Set before the interface lookups, so the catch below can reset it if one of them then
        // fails.
        useNewInvoke = true;

        // getMethod matches exact parameter types, so each Class array must list the interface
        // method's declared types in order, or the lookup throws and the fallback applies.
        $method_getAllAttributeAuditForDevice_0 = DeviceAuditAPI.class.getMethod("getAllAttributeAuditForDevice", new Class[] {String.class});
        $method_getAllAttributeAuditForTask_1 = DeviceAuditAPI.class.getMethod("getAllAttributeAuditForTask", new Class[] {String.class});
        $method_getAllAttributeAuditForUser_2 = DeviceAuditAPI.class.getMethod("getAllAttributeAuditForUser", new Class[] {String.class});
        $method_getAllAuditForDevice_3 = DeviceAuditAPI.class.getMethod("getAllAuditForDevice", new Class[] {String.class});
        $method_getAllAuditForTask_4 = DeviceAuditAPI.class.getMethod("getAllAuditForTask", new Class[] {String.class});
        $method_getAllAuditForUser_5 = DeviceAuditAPI.class.getMethod("getAllAuditForUser", new Class[] {String.class});
        $method_getAttributeAudit_6 = DeviceAuditAPI.class.getMethod("getAttributeAudit", new Class[] {int.class});
        $method_getAttributeAudit_7 = DeviceAuditAPI.class.getMethod("getAttributeAudit", new Class[] {String.class, String.class, String.class});
        $method_getAttributeAudit_8 = DeviceAuditAPI.class.getMethod("getAttributeAudit", new Class[] {int[].class});
        $method_getAttributeAuditForDevice_9 = DeviceAuditAPI.class.getMethod("getAttributeAuditForDevice", new Class[] {String.class, String.class});
        $method_getAttributeAuditForDeviceInATask_10 = DeviceAuditAPI.class.getMethod("getAttributeAuditForDeviceInATask", new Class[] {String.class, String.class});
        $method_getAttributeAuditForTask_11 = DeviceAuditAPI.class.getMethod("getAttributeAuditForTask", new Class[] {String.class, String.class});
        $method_getAudit_12 = DeviceAuditAPI.class.getMethod("getAudit", new Class[] {String.class, String.class, String.class});
        $method_getAuditForDevice_13 = DeviceAuditAPI.class.getMethod("getAuditForDevice", new Class[] {String.class, String.class});
        $method_getAuditForDeviceInATask_14 = DeviceAuditAPI.class.getMethod("getAuditForDeviceInATask", new Class[] {String.class, String.class});
        $method_getAuditForTask_15 = DeviceAuditAPI.class.getMethod("getAuditForTask", new Class[] {String.class, String.class});
    } catch (NoSuchMethodException nsme) {
        // With this false, the Method fields are never read, even if some were already assigned
        // before the failure.
        useNewInvoke = false;
    }
}

// constructors
public DeviceAuditAPIProxyImpl_Stub() {
    // RemoteStub's no-arg constructor leaves the inherited ref null, so the remote methods here
    // can run only after a ref has been supplied, for example when RemoteObject deserialization
    // reads one in.
    super();
}
public DeviceAuditAPIProxyImpl_Stub(RemoteRef ref) {
    // Every call made through this instance goes through the given ref.
    super(ref);
}
// methods for invoking remote functionality
public Vector getAllAttributeAuditForDevice(String p0) throws RemoteException, SQLException {
    // The same outer try and catch shape wraps both paths, so either path reports errors the same
    // way.
    try {
        // Read on every call rather than cached per instance, and set only in the static
        // initializer.
        if (useNewInvoke) {
            // RemoteRef.invoke takes the Method, the arguments boxed into an Object[] and a long
            // method hash that names this exact signature to the server. Here that is one String
            // in a one-element array.
            Object $result = ref.invoke(this, $method_getAllAttributeAuditForDevice_0, new Object[] {p0}, -1199770558598973552L);

            // A null result returns null. Any non-Vector result throws ClassCastException, which
            // the RuntimeException clause passes on unwrapped.
            return (Vector) $result;
        } else {
            // Operation number 0 is the position of "java.util.Vector
            // getAllAttributeAuditForDevice(java.lang.String)" in operations. The long is the
            // stub-wide interface hash, the same literal in every method.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 0, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                // Arguments must be written in parameter order with the matching write call,
                // because the receiving side reads them back in that order. A null p0 is written
                // as a null reference.
                out.writeObject(p0);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            // Sends the call and waits for the reply. Exceptions that the remote method itself
            // raised surface from this call and go straight to the outer catch clauses.
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                // The single returned value is read as an Object, so the cast below decides
                // whether it fits.
                Object        $result = in.readObject();

                // Returning inside the try still runs the finally, so done follows every read,
                // whether it succeeds or fails.
                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                // Releases the RemoteCall once the reply has been read or has failed. It is
                // reached only after invoke(call) returns normally.
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        // Listed before Exception so unchecked exceptions are not wrapped into
        // UnexpectedException.
        throw e;
    } catch (RemoteException e) {
        // Covers server-side RemoteExceptions and the Marshal and Unmarshal exceptions thrown
        // above, all without wrapping.
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        // Reached only by a checked exception the method does not declare. UnexpectedException is
        // itself a RemoteException, so callers still see only declared types.
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Same two paths with the Method field suffixed 1 and operation number 1. For example, with
 * useNewInvoke false, the call ("t") writes one object and dispatches operations[1].
 */
public Vector getAllAttributeAuditForTask(String p0) throws RemoteException, SQLException {
    try {
        if (useNewInvoke) {
            // The hash differs per method, while the interface hash on the older path below stays
            // the same for all sixteen.
            Object $result = ref.invoke(this, $method_getAllAttributeAuditForTask_1, new Object[] {p0}, -6692993972750046081L);

            return (Vector) $result;
        } else {
            // Index 1 must stay aligned with the second entry of operations. Inserting an entry
            // before it would make this call run a different method.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 1, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                out.writeObject(p0);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Operation 2, with one String argument and the result cast to Vector as above.
 */
public Vector getAllAttributeAuditForUser(String p0) throws RemoteException, SQLException {
    try {
        if (useNewInvoke) {
            // A null p0 is boxed into the array as null, and passing it to the server is left to
            // the ref.
            Object $result = ref.invoke(this, $method_getAllAttributeAuditForUser_2, new Object[] {p0}, -7189872451840593814L);

            return (Vector) $result;
        } else {
            // Index 2 is "java.util.Vector getAllAttributeAuditForUser(java.lang.String)".
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 2, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                out.writeObject(p0);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Operation 3, following the single-String pattern of the methods above.
 */
public Vector getAllAuditForDevice(String p0) throws RemoteException, SQLException {
    try {
        if (useNewInvoke) {
            Object $result = ref.invoke(this, $method_getAllAuditForDevice_3, new Object[] {p0}, -692428084116791275L);

            return (Vector) $result;
        } else {
            // Index 3 in operations, reached only when useNewInvoke is false.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 3, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                out.writeObject(p0);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Operation 4. SQLException from the remote side passes through unchanged because it is declared.
 */
public Vector getAllAuditForTask(String p0) throws RemoteException, SQLException {
    try {
        if (useNewInvoke) {
            Object $result = ref.invoke(this, $method_getAllAuditForTask_4, new Object[] {p0}, -3157853324712947064L);

            return (Vector) $result;
        } else {
            // Index 4 is "java.util.Vector getAllAuditForTask(java.lang.String)".
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 4, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                out.writeObject(p0);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Operation 5 is the last single-String method in the table.
 */
public Vector getAllAuditForUser(String p0) throws RemoteException, SQLException {
    try {
        if (useNewInvoke) {
            Object $result = ref.invoke(this, $method_getAllAuditForUser_5, new Object[] {p0}, 6659768448274268352L);

            return (Vector) $result;
        } else {
            // Index 5 in operations.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 5, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                out.writeObject(p0);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * This overload declares only RemoteException and has no SQLException clause, so an SQLException
 * raised remotely reaches the Exception clause and arrives wrapped in UnexpectedException.
 */
public Vector getAttributeAudit(int p0) throws RemoteException {
    try {
        if (useNewInvoke) {
            // Object[] cannot hold a primitive, so p0 is boxed. For example, 7 becomes an Integer
            // holding 7 before the call.
            Object $result = ref.invoke(this, $method_getAttributeAudit_6, new Object[] {new Integer(p0)}, -8304744509562877605L);

            return (Vector) $result;
        } else {
            // Index 6, "java.util.Vector getAttributeAudit(int)", is the only operation whose
            // argument is written as a primitive.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 6, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                // Written with writeInt rather than writeObject, so the receiving side must read a
                // raw int here, not an object.
                out.writeInt(p0);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (Exception e) {
        // With no SQLException clause above, any checked exception other than a RemoteException
        // ends up here.
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Three Strings under operation 7, separated from the other getAttributeAudit overloads only by
 * the Method field and the operation index.
 */
public Vector getAttributeAudit(String p0, String p1, String p2) throws RemoteException, SQLException {
    try {
        if (useNewInvoke) {
            // The array order p0, p1, p2 must match the parameter order of the interface method.
            Object $result = ref.invoke(this, $method_getAttributeAudit_7, new Object[] {p0, p1, p2}, -3777376125202841049L);

            return (Vector) $result;
        } else {
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 7, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                // The three writes follow parameter order. Swapping any two would hand the remote
                // method its arguments in the wrong positions.
                out.writeObject(p0);
                out.writeObject(p1);
                out.writeObject(p2);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Like the int overload, this declares no SQLException, so one raised remotely is wrapped in
 * UnexpectedException.
 */
public Vector getAttributeAudit(int[] p0) throws RemoteException {
    try {
        if (useNewInvoke) {
            // The int[] goes into the Object[] as a single element, not spread into separate
            // arguments.
            Object $result = ref.invoke(this, $method_getAttributeAudit_8, new Object[] {p0}, 8612009656344708235L);

            return (Vector) $result;
        } else {
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 8, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                // Arrays are serializable objects, so the whole int[] goes through writeObject. A
                // null array is written as null.
                out.writeObject(p0);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Two Strings under operation 9. p0 and p1 keep their order on both paths.
 */
public Vector getAttributeAuditForDevice(String p0, String p1) throws RemoteException, SQLException {
    try {
        if (useNewInvoke) {
            Object $result = ref.invoke(this, $method_getAttributeAuditForDevice_9, new Object[] {p0, p1}, 2952745740614653097L);

            return (Vector) $result;
        } else {
            // Index 9 is "java.util.Vector getAttributeAuditForDevice(java.lang.String,
            // java.lang.String)".
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 9, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                // p0 then p1. The receiving side reads them in this order.
                out.writeObject(p0);
                out.writeObject(p1);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Operation 10, with two Strings, passed on like the other two-argument methods.
 */
public Vector getAttributeAuditForDeviceInATask(String p0, String p1) throws RemoteException, SQLException {
    try {
        if (useNewInvoke) {
            Object $result = ref.invoke(this, $method_getAttributeAuditForDeviceInATask_10, new Object[] {p0, p1}, -3717310573635305210L);

            return (Vector) $result;
        } else {
            // Index 10 in operations.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 10, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                out.writeObject(p0);
                out.writeObject(p1);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Operation 11. Both Strings are written in parameter order on the older path.
 */
public Vector getAttributeAuditForTask(String p0, String p1) throws RemoteException, SQLException {
    try {
        if (useNewInvoke) {
            Object $result = ref.invoke(this, $method_getAttributeAuditForTask_11, new Object[] {p0, p1}, 7390463839323122741L);

            return (Vector) $result;
        } else {
            // Index 11 is "java.util.Vector getAttributeAuditForTask(java.lang.String,
            // java.lang.String)".
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 11, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                out.writeObject(p0);
                out.writeObject(p1);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Operation 12 takes three Strings, like getAttributeAudit at index 7, but is a distinct method
 * with its own hash and index.
 */
public Vector getAudit(String p0, String p1, String p2) throws RemoteException, SQLException {
    try {
        if (useNewInvoke) {
            Object $result = ref.invoke(this, $method_getAudit_12, new Object[] {p0, p1, p2}, 6645697471267211613L);

            return (Vector) $result;
        } else {
            // Index 12 in operations.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 12, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                // The three writes follow parameter order, as in the three-String
                // getAttributeAudit.
                out.writeObject(p0);
                out.writeObject(p1);
                out.writeObject(p2);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Operation 13, with two Strings and a cast Vector result.
 */
public Vector getAuditForDevice(String p0, String p1) throws RemoteException, SQLException {
    try {
        if (useNewInvoke) {
            Object $result = ref.invoke(this, $method_getAuditForDevice_13, new Object[] {p0, p1}, -4311206965232789073L);

            return (Vector) $result;
        } else {
            // Index 13 is "java.util.Vector getAuditForDevice(java.lang.String,
            // java.lang.String)".
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 13, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                out.writeObject(p0);
                out.writeObject(p1);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Operation 14, with two Strings.
 */
public Vector getAuditForDeviceInATask(String p0, String p1) throws RemoteException, SQLException {
    try {
        if (useNewInvoke) {
            Object $result = ref.invoke(this, $method_getAuditForDeviceInATask_14, new Object[] {p0, p1}, -4262871970916965128L);

            return (Vector) $result;
        } else {
            // Index 14 in operations.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 14, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                out.writeObject(p0);
                out.writeObject(p1);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}
/**
 * Operation 15 is the last entry, so the table holds sixteen operations, numbered 0 to 15.
 */
public Vector getAuditForTask(String p0, String p1) throws RemoteException, SQLException {
    try {
        if (useNewInvoke) {
            // Like every newer-path call, the result is returned without touching the operations
            // table.
            Object $result = ref.invoke(this, $method_getAuditForTask_15, new Object[] {p0, p1}, 269755347533519761L);

            return (Vector) $result;
        } else {
            // Index 15 must stay the final entry of operations for this dispatch to reach
            // getAuditForTask.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 15, -6773552713332035335L);

            try {
                java.io.ObjectOutput out = call.getOutputStream();

                out.writeObject(p0);
                out.writeObject(p1);
            } catch (java.io.IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);

            try {
                java.io.ObjectInput in = call.getInputStream();
                Object        $result = in.readObject();

                return (Vector) $result;
            } catch (java.io.IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                // Called after the result has been read or has failed, as in every method above.
                ref.done(call);
            }
        }
    } catch (RuntimeException e) {
        throw e;
    } catch (RemoteException e) {
        throw e;
    }
    catch (SQLException e) { throw e; }
    catch (Exception e) {
        throw new UnexpectedException("undeclared checked exception", e);
    }
}

// operation table for the older call protocol
private static final long interfaceHash = -6773552713332035335L;

/**
 * Each entry's position is the operation number that the matching method passes to newCall, and it
 * also matches the Method field suffix. Reordering or inserting entries changes which method every
 * older-path call runs. Static fields initialize in textual order, so this array is built after
 * the static initializer, which never reads it.
 */
private static final Operation[] operations = {
	new Operation("java.util.Vector getAllAttributeAuditForDevice(java.lang.String)"),
	new Operation("java.util.Vector getAllAttributeAuditForTask(java.lang.String)"),
	new Operation("java.util.Vector getAllAttributeAuditForUser(java.lang.String)"),
	new Operation("java.util.Vector getAllAuditForDevice(java.lang.String)"),
	new Operation("java.util.Vector getAllAuditForTask(java.lang.String)"),
	new Operation("java.util.Vector getAllAuditForUser(java.lang.String)"),
	new Operation("java.util.Vector getAttributeAudit(int)"),
	new Operation("java.util.Vector getAttributeAudit(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("java.util.Vector getAttributeAudit(int[])"),
	new Operation("java.util.Vector getAttributeAuditForDevice(java.lang.String, java.lang.String)"),
	new Operation("java.util.Vector getAttributeAuditForDeviceInATask(java.lang.String, java.lang.String)"),
	new Operation("java.util.Vector getAttributeAuditForTask(java.lang.String, java.lang.String)"),
	new Operation("java.util.Vector getAudit(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("java.util.Vector getAuditForDevice(java.lang.String, java.lang.String)"),
	new Operation("java.util.Vector getAuditForDeviceInATask(java.lang.String, java.lang.String)"),
	new Operation("java.util.Vector getAuditForTask(java.lang.String, java.lang.String)")
};

}
