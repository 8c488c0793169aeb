/*
 * Client-side RMI stub for NmsTreeAPI: each interface method packs its arguments, sends them over
 * the remote reference inherited from RemoteStub and returns the unpacked result. A static
 * initializer decides once, through the shared useNewInvoke flag, which of two protocols every
 * call uses. One is the method-based RemoteRef.invoke with a cached Method object and a per-method
 * hash. The other opens a RemoteCall by index into the operations table, writes each argument in
 * order, invokes, reads the result and then calls done. Both paths end in the same catch ladder,
 * which rethrows unchecked, remote and declared exceptions and wraps any other checked exception
 * in UnexpectedException.
 */
package com.adventnet.nms.fe.common;

import com.adventnet.nms.db.util.DBXMLNodeListener;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.XMLNode;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Vector;

/**
 * Each public method forwards to the remote NmsTreeAPI object through the inherited ref field. No
 * method holds per-call state in fields, since the RemoteCall and result values are locals.
 */
public final class NmsTreeAPIImpl_Stub
    extends RemoteStub
    implements NmsTreeAPI, Remote
{
    /**
     * The array index is the operation number that each method passes to newCall on the
     * operation-number path, so entry order must stay aligned with those numbers: addNode uses 0,
     * updateUserDetail uses 17. Overloads are told apart only by signature string and position.
     * For example, the four-argument moveNode is entry 12 and the three-argument form is entry 11.
     * Inserting or reordering an entry would shift every later index and route calls to the wrong
     * operation.
     */
    private static final Operation[] operations = {
        new Operation("boolean addNode(com.adventnet.nms.fe.common.PanelTreeNode)"),
        new Operation("void deRegister(java.lang.String, com.adventnet.nms.db.util.DBXMLNodeListener)"),
        new Operation("boolean deleteAllNodes(java.lang.String)"),
        new Operation("int getChildCount(java.lang.String, java.lang.String)"),
        new Operation("java.util.Vector getChildList(java.lang.String, java.lang.String)"),
        new Operation("int getNodeCount(java.lang.String)"),
        new Operation("com.adventnet.nms.fe.common.PanelTreeNode getPanelTreeNode(java.lang.String, java.lang.String)"),
        new Operation("java.lang.String getParent(java.lang.String, java.lang.String)"),
        new Operation("com.adventnet.nms.util.XMLNode getTree(java.lang.String, java.lang.String)"),
        new Operation("boolean insertNode(com.adventnet.nms.fe.common.PanelTreeNode)"),
        new Operation("boolean modifyNode(com.adventnet.nms.fe.common.PanelTreeNode)"),
        new Operation("boolean moveNode(java.lang.String, java.lang.String, java.lang.String)"),
        new Operation("boolean moveNode(java.lang.String, java.lang.String, java.lang.String, int)"),
        new Operation("boolean nodeExist(java.lang.String, java.lang.String)"),
        new Operation("void register(java.lang.String, com.adventnet.nms.db.util.DBXMLNodeListener)"),
        new Operation("boolean removeNode(java.lang.String, java.lang.String, java.lang.String, boolean)"),
        new Operation("boolean removeNode(java.lang.String, java.lang.String, boolean)"),
        new Operation("void updateUserDetail(java.lang.String)")
    };

    /**
     * Sent with every newCall to identify the whole operation set on the operation-number path.
     * The method-based path never uses it and sends each method's own hash instead.
     */
    private static final long interfaceHash = -4134842037578403733L;

    /**
     * RemoteStub makes the stub Serializable, so this pins the stream version used when the stub
     * itself is written out, for example when it is handed to another process.
     */
    private static final long serialVersionUID = 2;

    /**
     * Written only in the static initializer and read at the top of every method to pick a
     * protocol. It is false until that block assigns it.
     */
    private static boolean useNewInvoke;
    
    /**
     * These Method fields are filled only after the probe succeeds, and only methods that see
     * useNewInvoke true read them. Each field's numeric suffix equals that method's operation
     * index in the operations table.
     */
    private static java.lang.reflect.Method $method_addNode_0;
    private static java.lang.reflect.Method $method_deRegister_1;
    private static java.lang.reflect.Method $method_deleteAllNodes_2;
    private static java.lang.reflect.Method $method_getChildCount_3;
    private static java.lang.reflect.Method $method_getChildList_4;
    private static java.lang.reflect.Method $method_getNodeCount_5;
    private static java.lang.reflect.Method $method_getPanelTreeNode_6;
    private static java.lang.reflect.Method $method_getParent_7;
    private static java.lang.reflect.Method $method_getTree_8;
    private static java.lang.reflect.Method $method_insertNode_9;
    private static java.lang.reflect.Method $method_modifyNode_10;
    private static java.lang.reflect.Method $method_moveNode_11;
    private static java.lang.reflect.Method $method_moveNode_12;
    private static java.lang.reflect.Method $method_nodeExist_13;
    private static java.lang.reflect.Method $method_register_14;
    private static java.lang.reflect.Method $method_removeNode_15;
    private static java.lang.reflect.Method $method_removeNode_16;
    private static java.lang.reflect.Method $method_updateUserDetail_17;
    
    static {
        // The probe asks for RemoteRef.invoke(Remote, Method, Object[], long). If RemoteRef lacks
        // that overload, getMethod throws NoSuchMethodException and control jumps to the catch,
        // skipping every lookup below.
        try {
            // Use the method-based invoke when RemoteRef offers it, else the operation-number protocol
            RemoteRef.class.getMethod("invoke", new Class[] {Remote.class, Method.class, Object[].class, long.class});
            useNewInvoke = true;
            // Each lookup lists the parameter types exactly as declared, with primitives given as
            // int.class or boolean.class. This is how the two moveNode and two removeNode
            // overloads resolve to distinct Method objects.
            $method_addNode_0 = NmsTreeAPI.class.getMethod("addNode", new Class[] {PanelTreeNode.class});
            $method_deRegister_1 = NmsTreeAPI.class.getMethod("deRegister", new Class[] {String.class, DBXMLNodeListener.class});
            $method_deleteAllNodes_2 = NmsTreeAPI.class.getMethod("deleteAllNodes", new Class[] {String.class});
            $method_getChildCount_3 = NmsTreeAPI.class.getMethod("getChildCount", new Class[] {String.class, String.class});
            $method_getChildList_4 = NmsTreeAPI.class.getMethod("getChildList", new Class[] {String.class, String.class});
            $method_getNodeCount_5 = NmsTreeAPI.class.getMethod("getNodeCount", new Class[] {String.class});
            $method_getPanelTreeNode_6 = NmsTreeAPI.class.getMethod("getPanelTreeNode", new Class[] {String.class, String.class});
            $method_getParent_7 = NmsTreeAPI.class.getMethod("getParent", new Class[] {String.class, String.class});
            $method_getTree_8 = NmsTreeAPI.class.getMethod("getTree", new Class[] {String.class, String.class});
            $method_insertNode_9 = NmsTreeAPI.class.getMethod("insertNode", new Class[] {PanelTreeNode.class});
            $method_modifyNode_10 = NmsTreeAPI.class.getMethod("modifyNode", new Class[] {PanelTreeNode.class});
            $method_moveNode_11 = NmsTreeAPI.class.getMethod("moveNode", new Class[] {String.class, String.class, String.class});
            $method_moveNode_12 = NmsTreeAPI.class.getMethod("moveNode", new Class[] {String.class, String.class, String.class, int.class});
            $method_nodeExist_13 = NmsTreeAPI.class.getMethod("nodeExist", new Class[] {String.class, String.class});
            $method_register_14 = NmsTreeAPI.class.getMethod("register", new Class[] {String.class, DBXMLNodeListener.class});
            $method_removeNode_15 = NmsTreeAPI.class.getMethod("removeNode", new Class[] {String.class, String.class, String.class, boolean.class});
            $method_removeNode_16 = NmsTreeAPI.class.getMethod("removeNode", new Class[] {String.class, String.class, boolean.class});
            $method_updateUserDetail_17 = NmsTreeAPI.class.getMethod("updateUserDetail", new Class[] {String.class});
        } catch (NoSuchMethodException e) {
            // On this path the Method fields stay null. Every method tests the flag before
            // touching them, so they are not dereferenced.
            useNewInvoke = false;
        }
    }

    /**
     * Leaves the inherited ref unset, yet every method dereferences ref. An instance built this
     * way works only once ref has been restored, as RemoteObject deserialization does.
     */
    public NmsTreeAPIImpl_Stub()
    {
    }

    /**
     * Stores the remote reference in the inherited field that every forwarding method calls
     * through.
     */
    public NmsTreeAPIImpl_Stub(RemoteRef ref)
    {
        super(ref);
    }

    /**
     * Operation 0, with one object argument and a boolean result. On the method path the argument
     * goes in an Object array and the result comes back boxed. On the operation-number path the
     * argument is written, the call is invoked and a primitive boolean is read. All other methods
     * follow this same shape and change only the index, hash, argument writes and result read.
     */
    public boolean addNode(PanelTreeNode p0)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            // Read on every call, so both protocols must stay in step for each method: same
            // argument order, same result type.
            if (useNewInvoke) {
                // The long literal is this method's own hash argument to RemoteRef.invoke. Each
                // method has a distinct value, so copying one into another method would target the
                // wrong remote method.
                Object result = ref.invoke(this, $method_addNode_0, new Object[] {p0}, -1897173326190555137L);
                // The method path returns primitives boxed, so the Boolean is unwrapped here.
                return ((Boolean)result).booleanValue();
            }
            // The index 0 must equal this signature's position in the operations table.
            RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
            try {
                // An IOException while writing becomes MarshalException. That class is itself a
                // RemoteException, so the outer ladder rethrows it unchanged rather than wrapping
                // it.
                call.getOutputStream().writeObject(p0);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            // RemoteRef.invoke(RemoteCall) is declared to throw Exception, which is why the outer
            // ladder must sort what comes back. A failure here skips the inner try, so done below
            // is not reached on that path.
            ref.invoke(call);
            try {
                // The old protocol carries a boolean result as a primitive, so readBoolean is used
                // instead of readObject plus a cast.
                return call.getInputStream().readBoolean();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // In finally, so the call is released whether the read returns or throws. Release
                // happens before any exception leaves this block.
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            // Any checked exception not declared by this method ends here. For example, a plain
            // IOException that no earlier step wrapped reaches the caller as UnexpectedException
            // with the original as its cause.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 1, with two object arguments and no result. Because only RemoteException is
     * declared, any other checked exception from the remote side is wrapped by the final catch.
     */
    public void deRegister(String p0, DBXMLNodeListener p1)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The invoke result is discarded because the method is void.
                ref.invoke(this, $method_deRegister_1, new Object[] {p0, p1}, -443478457129797942L);
            } else {
                // Operation index 1, matching the deRegister entry in the operations table.
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The two arguments are written in declaration order, which the
                    // operation-number protocol relies on when the receiver reads them back.
                    out.writeObject(p0);
                    out.writeObject(p1);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                // No result stream is read, so done follows invoke directly instead of sitting in
                // a finally block.
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Only RemoteException is declared here, so transaction or storage exceptions would
            // arrive wrapped in UnexpectedException.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 2, with one String argument and a boolean result. It has the same shape and
     * exception handling as addNode.
     */
    public boolean deleteAllNodes(String p0)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_deleteAllNodes_2, new Object[] {p0}, -2632397691681533484L);
                return ((Boolean)result).booleanValue();
            }
            RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
            try {
                call.getOutputStream().writeObject(p0);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                return call.getInputStream().readBoolean();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 3, with two Strings and an int result. On the method path the result comes back as
     * an Integer, and on the operation-number path it is read as a primitive int.
     */
    public int getChildCount(String p0, String p1)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getChildCount_3, new Object[] {p0, p1}, 3115892363454117743L);
                // The Integer is unwrapped to int. A result of any other type throws
                // ClassCastException, which the ladder passes through.
                return ((Integer) result).intValue();
            }
            RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(p0);
                out.writeObject(p1);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                // Reads the result as a raw int because primitives are not sent as objects on this
                // protocol.
                return call.getInputStream().readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 4, returning an object instead of a primitive. The result is read with readObject
     * and cast to Vector, and readObject can throw ClassNotFoundException as well as IOException.
     */
    public Vector getChildList(String p0, String p1)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getChildList_4, new Object[] {p0, p1}, 2343537554033530583L);
                return ((Vector) result);
            }
            RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(p0);
                out.writeObject(p1);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                // If the stream holds a class unknown locally, ClassNotFoundException is raised. A
                // mismatched type makes the cast throw ClassCastException, which the ladder
                // rethrows as a RuntimeException.
                return ((Vector) call.getInputStream().readObject());
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 5, with one String and an int result. It reads the result the same way as
     * getChildCount.
     */
    public int getNodeCount(String p0)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getNodeCount_5, new Object[] {p0}, 691889759228793780L);
                return ((Integer) result).intValue();
            }
            RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
            try {
                call.getOutputStream().writeObject(p0);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                return call.getInputStream().readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 6, with two Strings. The PanelTreeNode comes back through readObject and a cast,
     * with the same ClassNotFoundException handling as getChildList.
     */
    public PanelTreeNode getPanelTreeNode(String p0, String p1)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getPanelTreeNode_6, new Object[] {p0, p1}, -6495837490514301342L);
                return ((PanelTreeNode) result);
            }
            RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(p0);
                out.writeObject(p1);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                return ((PanelTreeNode) call.getInputStream().readObject());
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 7, with two Strings. The String result is read as an object, so a null sent back
     * reaches the caller as null.
     */
    public String getParent(String p0, String p1)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getParent_7, new Object[] {p0, p1}, -4960016122157533277L);
                return ((String) result);
            }
            RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(p0);
                out.writeObject(p1);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                return ((String) call.getInputStream().readObject());
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 8, with two Strings. The XMLNode result is read through readObject and cast, so
     * XMLNode and whatever classes it holds must be loadable on this side.
     */
    public XMLNode getTree(String p0, String p1)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getTree_8, new Object[] {p0, p1}, -4173283182209121624L);
                return ((XMLNode) result);
            }
            RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(p0);
                out.writeObject(p1);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                return ((XMLNode) call.getInputStream().readObject());
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 9, with one PanelTreeNode argument and a boolean result. It has the same shape as
     * addNode but a different index and hash.
     */
    public boolean insertNode(PanelTreeNode p0)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_insertNode_9, new Object[] {p0}, 441473545386572971L);
                return ((Boolean)result).booleanValue();
            }
            RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
            try {
                call.getOutputStream().writeObject(p0);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                return call.getInputStream().readBoolean();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 10, with one PanelTreeNode argument and a boolean result. It has the same shape as
     * addNode and insertNode.
     */
    public boolean modifyNode(PanelTreeNode p0)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_modifyNode_10, new Object[] {p0}, 214961492721234078L);
                return ((Boolean)result).booleanValue();
            }
            RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
            try {
                call.getOutputStream().writeObject(p0);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                return call.getInputStream().readBoolean();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 11, the three-String moveNode overload. It differs from operation 12 only by the
     * trailing int, and the two overloads share no index or hash.
     */
    public boolean moveNode(String p0, String p1, String p2)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_moveNode_11, new Object[] {p0, p1, p2}, -4150195042834773339L);
                return ((Boolean)result).booleanValue();
            }
            RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                // The three Strings go out in parameter order p0, p1, p2. Swapping these writes
                // would swap the values the receiving side reads.
                out.writeObject(p0);
                out.writeObject(p1);
                out.writeObject(p2);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                return call.getInputStream().readBoolean();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 12, the moveNode overload with a trailing int. The int travels boxed on the method
     * path and as a primitive on the operation-number path.
     */
    public boolean moveNode(String p0, String p1, String p2, int p3)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The argument array holds only objects, so the int is boxed as an Integer. For
                // example, a position of 3 travels as Integer 3.
                Object result = ref.invoke(this, $method_moveNode_12, new Object[] {p0, p1, p2, new Integer(p3)}, -6008411981156708864L);
                return ((Boolean)result).booleanValue();
            }
            RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(p0);
                out.writeObject(p1);
                out.writeObject(p2);
                // On this protocol the int is written as four raw bytes with writeInt, not as a
                // boxed object, after the three Strings.
                out.writeInt(p3);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                return call.getInputStream().readBoolean();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 13, with two Strings and a boolean result. It has the same argument writes as the
     * other two-String methods.
     */
    public boolean nodeExist(String p0, String p1)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_nodeExist_13, new Object[] {p0, p1}, -1871277017420344967L);
                return ((Boolean)result).booleanValue();
            }
            RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(p0);
                out.writeObject(p1);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                return call.getInputStream().readBoolean();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 14, with a String and a DBXMLNodeListener. It is void with only RemoteException
     * declared, mirroring deRegister at operation 1.
     */
    public void register(String p0, DBXMLNodeListener p1)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_register_14, new Object[] {p0, p1}, 6859069405742957195L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(p0);
                    // The listener is written with writeObject like any other argument, after the
                    // String.
                    out.writeObject(p1);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 15, the four-argument removeNode: three Strings and a trailing boolean.
     */
    public boolean removeNode(String p0, String p1, String p2, boolean p3)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // The boolean is boxed as a Boolean because the argument array holds only objects.
                Object result = ref.invoke(this, $method_removeNode_15, new Object[] {p0, p1, p2, new Boolean(p3)}, -1575736829232305850L);
                return ((Boolean)result).booleanValue();
            }
            RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(p0);
                out.writeObject(p1);
                out.writeObject(p2);
                // The flag is written as a primitive boolean after the three Strings, in parameter
                // order.
                out.writeBoolean(p3);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                return call.getInputStream().readBoolean();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 16, the three-argument removeNode: two Strings and a boolean. Its index and hash
     * differ from the four-argument overload.
     */
    public boolean removeNode(String p0, String p1, boolean p2)
        throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_removeNode_16, new Object[] {p0, p1, new Boolean(p2)}, 9217254817333942483L);
                return ((Boolean)result).booleanValue();
            }
            RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(p0);
                out.writeObject(p1);
                // Here the boolean follows only two Strings, so on the operation-number path the
                // argument layout alone differs from operation 15 besides the index.
                out.writeBoolean(p2);
            } catch (IOException e) {
                throw new MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            try {
                return call.getInputStream().readBoolean();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Operation 17, with one String argument and no result. Its throws list names
     * CustomViewException instead of NmsStorageException, and the catch ladder below follows that
     * list.
     */
    public void updateUserDetail(String p0)
        throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.fe.common.CustomViewException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_updateUserDetail_17, new Object[] {p0}, 6688581363961243524L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
                try {
                    call.getOutputStream().writeObject(p0);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            // CustomViewException is rethrown as declared. An NmsStorageException here would
            // instead fall to the final catch and be wrapped.
            throw e;
        } catch (com.adventnet.nms.fe.common.CustomViewException e) {
            throw e;
        } catch (Exception e) {
            // Any checked exception outside this method's throws list is wrapped, matching every
            // other method's final catch.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
