package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.UserTransactionException;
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
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteStub;
import java.util.Properties;
import java.util.Vector;

/**
 * Client-side RMI proxy for TopoAPI. Each method sends its arguments to the remote object and
 * returns the server's result. A flag picks one of two call styles: a single ref.invoke with a
 * reflected Method and a per-method hash, or a RemoteCall addressed by operation number with
 * arguments written by hand.
 */
public final class TopoDB_Stub extends RemoteStub implements TopoAPI, Remote {
    /**
     * Selects the call style for every method in this class. When true, the reflective Method
     * fields below are used. When false, the operation numbers passed to newCall are used instead.
     */
    private static boolean useNewInvoke;
    /**
     * One reflective handle per remote method, used only on the useNewInvoke path. The numeric
     * suffix matches the operation number the same method passes to newCall.
     */
    private static Method $method_getMOClassHierarchy_50;
    private static Method $method_getMOHierarchyForClass_51;
    private static Method $method_getMembersOfGroup_52;
    private static Method $method_getNet_53;
    private static Method $method_getNetworks_54;
    private static Method $method_getNode_55;
    private static Method $method_getNodeNameByIP_56;
    private static Method $method_getNodeProperties_57;
    private static Method $method_getNodes_58;
    private static Method $method_getNodesOfNetwork_59;
    private static Method $method_getNumInterfaces_60;
    private static Method $method_getNumNetworks_61;
    private static Method $method_getNumNodes_62;
    private static Method $method_getNumObjects_63;
    private static Method $method_getObjectNamesWithProps_64;
    private static Method $method_getObjectNamesWithProps_65;
    private static Method $method_getObjects_66;


    /**
     * In both branches the method declares UserTransactionException and NmsStorageException, so
     * these pass through unchanged. Any other checked exception is wrapped in UnexpectedException.
     */
    public String[] getMOClassHierarchy(String className) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The long is the method hash that RemoteRef.invoke sends to identify the method.
                // It has to match the hash the server computes for the same signature, or the call
                // is rejected.
                Object $result = ref.invoke(this, $method_getMOClassHierarchy_50, new Object[] {className}, 6497004520948927574L);
                return ((String[]) $result);
            } else {
                // The operation number (50) and the shared long passed to newCall must match what
                // the server expects for this method. If the interface gains or reorders methods,
                // these values and the server side must change together.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 50, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Arguments are written in declaration order, and the server reads them in
                    // that same order. A null className is written as a null reference.
                    out.writeObject(className);
                } catch (IOException ex2) {
                    // A failure while writing arguments is reported as MarshalException, a
                    // RemoteException, before the call reaches the server.
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                // Sends the call and waits for the reply. Exceptions thrown by the server method
                // are rethrown here, before any return value is read.
                ref.invoke(call);
                String[] result;
                try {
                    ObjectInput in = call.getInputStream();
                    // The return value is deserialized and cast. A reply of the wrong type fails
                    // with ClassCastException, which is rethrown as a RuntimeException.
                    result = (String[]) in.readObject();
                } catch (IOException ex2) {
                    // IOException and ClassNotFoundException during reading both become
                    // UnmarshalException. This keeps them within the declared RemoteException.
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    // done() must run whether or not reading succeeds, so it sits in finally. This
                    // lets the transport release or reuse the connection for the call.
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            // Only checked exceptions that the method does not declare get here. Wrapping them
            // keeps the declared throws clause true.
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * ClassNotFoundException is declared here, so one thrown by the server method reaches the
     * caller unchanged. If the class of the reply cannot be loaded locally while reading the
     * result, that becomes UnmarshalException instead.
     */
    public String[] getMOHierarchyForClass(String clazzName) throws ClassNotFoundException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getMOHierarchyForClass_51, new Object[] {clazzName}, -6752478076497833512L);
                return ((String[]) $result);
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 51, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(clazzName);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                String[] result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (String[]) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (ClassNotFoundException $rex2) {
            // This catch also receives a ClassNotFoundException raised by the server during
            // ref.invoke. A local load failure in the read block has already been turned into
            // UnmarshalException.
            throw ($rex2);
        } catch (Exception $rex3) {
            throw new UnexpectedException("undeclared checked exception", $rex3);
        }
    }

    public Vector getMembersOfGroup(String grpName) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getMembersOfGroup_52, new Object[] {grpName}, 5699868964064108003L);
                return ((Vector) $result);
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 52, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(grpName);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    public Network getNet(String netName) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getNet_53, new Object[] {netName}, -8872108214160409682L);
                return ((Network) $result);
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 53, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(netName);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Network result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Network) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * This method takes no arguments. The reflective path passes null as the parameter array, and
     * the legacy path writes nothing before invoking.
     */
    public Vector getNetworks() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // null rather than an empty array stands for "no arguments" in this call.
                Object $result = ref.invoke(this, $method_getNetworks_54, null, -8195637791275773166L);
                return ((Vector) $result);
            } else {
                // No output stream is opened, because there is nothing to marshal. The call goes
                // straight to invoke.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 54, 8624375873540180946L);
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    public Node getNode(String nodeName) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getNode_55, new Object[] {nodeName}, 4025579297262608511L);
                return ((Node) $result);
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 55, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(nodeName);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Node result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Node) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    public String getNodeNameByIP(String ip) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getNodeNameByIP_56, new Object[] {ip}, 2090605021437988283L);
                return ((String) $result);
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 56, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(ip);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                String result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (String) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    public Properties getNodeProperties(String nodeName) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getNodeProperties_57, new Object[] {nodeName}, 1240950347143265222L);
                return ((Properties) $result);
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 57, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(nodeName);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Properties result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Properties) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    public Vector getNodes() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getNodes_58, null, 2403568421557766195L);
                return ((Vector) $result);
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 58, 8624375873540180946L);
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    public Vector getNodesOfNetwork(String netName) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getNodesOfNetwork_59, new Object[] {netName}, -6978481324474180963L);
                return ((Vector) $result);
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 59, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(netName);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * This method returns a primitive int. The two paths decode it differently: the reflective
     * path receives a boxed Integer, and the legacy path reads a raw int from the stream.
     */
    public int getNumInterfaces() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getNumInterfaces_60, null, 560168257761069823L);
                // The reflective invoke returns primitives boxed, so the result is unboxed here. A
                // null result would throw NullPointerException.
                return ((Integer) $result).intValue();
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 60, 8624375873540180946L);
                ref.invoke(call);
                int result;
                try {
                    ObjectInput in = call.getInputStream();
                    // readInt is used in place of readObject because the server writes a
                    // primitive. No class loading happens, so only IOException needs handling.
                    result = in.readInt();
                } catch (IOException ex2) {
                    // There is no ClassNotFoundException catch here, since reading an int cannot
                    // raise one.
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    public int getNumNetworks() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getNumNetworks_61, null, -1416428018075318693L);
                return ((Integer) $result).intValue();
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 61, 8624375873540180946L);
                ref.invoke(call);
                int result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = in.readInt();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    public int getNumNodes() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getNumNodes_62, null, -5895001775981378682L);
                return ((Integer) $result).intValue();
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 62, 8624375873540180946L);
                ref.invoke(call);
                int result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = in.readInt();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    public int getNumObjects() throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getNumObjects_63, null, -8555298845310331815L);
                return ((Integer) $result).intValue();
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 63, 8624375873540180946L);
                ref.invoke(call);
                int result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = in.readInt();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * This overload declares its exceptions in a different order from the others. The catch
     * clauses below follow that order, and the order has no effect on behaviour.
     */
    public Vector getObjectNamesWithProps(Properties props) throws RemoteException, NmsStorageException, UserTransactionException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getObjectNamesWithProps_64, new Object[] {props}, 5605228135763525714L);
                return ((Vector) $result);
            } else {
                // Operation 64 is this one-argument overload. Operation 65 is the two-argument
                // overload, so the two must not be swapped.
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 64, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(props);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (NmsStorageException $rex2) {
            throw ($rex2);
        } catch (UserTransactionException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Overload that adds a boolean flag. The flag is marshalled as a primitive after props.
     */
    public Vector getObjectNamesWithProps(Properties props, boolean name) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The reflective path needs object arguments, so the primitive boolean is boxed
                // into the parameter array.
                Object $result = ref.invoke(this, $method_getObjectNamesWithProps_65, new Object[] {props, new Boolean(name)}, -1733727351775422226L);
                return ((Vector) $result);
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 65, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The order props, then boolean must match the order in which the server reads
                    // them. Writing the flag with writeBoolean rather than writeObject is also
                    // part of that contract.
                    out.writeObject(props);
                    out.writeBoolean(name);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

    /**
     * Two arguments, className and props. Both are written as objects in this order.
     */
    public Vector getObjects(String className, Properties props) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getObjects_66, new Object[] {className, props}, 1132154532947967392L);
                return ((Vector) $result);
            } else {
                RemoteCall call = ref.newCall((RemoteObject) this, operations, 66, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // className goes first and props second. Reversing them would send each value
                    // into the other parameter on the server.
                    out.writeObject(className);
                    out.writeObject(props);
                } catch (IOException ex2) {
                    throw new MarshalException("error marshalling arguments", ex2);
                }
                ref.invoke(call);
                Vector result;
                try {
                    ObjectInput in = call.getInputStream();
                    result = (Vector) in.readObject();
                } catch (IOException ex2) {
                    throw new UnmarshalException("error unmarshalling return", ex2);
                } catch (ClassNotFoundException ex3) {
                    throw new UnmarshalException("error unmarshalling return", ex3);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException $rex0) {
            throw ($rex0);
        } catch (RemoteException $rex1) {
            throw ($rex1);
        } catch (UserTransactionException $rex2) {
            throw ($rex2);
        } catch (NmsStorageException $rex3) {
            throw ($rex3);
        } catch (Exception $rex4) {
            throw new UnexpectedException("undeclared checked exception", $rex4);
        }
    }

}
