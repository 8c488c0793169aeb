package com.adventnet.nms.topodb;

import java.rmi.Remote;
import java.rmi.server.RemoteStub;

/**
 * Client-side RMI stub for TopoAPI. Every method has two paths, picked by useNewInvoke: the
 * reflective path passes a Method object, boxed arguments and a per-method hash to ref.invoke, and
 * the other path opens a call by operation number and writes and reads the stream by hand. Both
 * paths must stay in step with the server skeleton, so a method's signature, argument order or
 * operation number cannot change on this side alone.
 */
public final class TopoDB_Stub extends RemoteStub implements TopoAPI, Remote {
    /**
     * One Method object per remote method, used only on the useNewInvoke path. The numeric suffix
     * matches the operation number passed to newCall on the other path, for example 85 for
     * setAutoCommit.
     */
    private static java.lang.reflect.Method $method_setAutoCommit_85;
    private static java.lang.reflect.Method $method_setDisTopoLoggingMode_86;
    private static java.lang.reflect.Method $method_setDiscover_87;
    private static java.lang.reflect.Method $method_setDiscoveryParameters_88;
    private static java.lang.reflect.Method $method_setGroupForMembers_89;
    private static java.lang.reflect.Method $method_setGroupsForMO_90;
    private static java.lang.reflect.Method $method_setManaged_91;
    /**
     * setManagedAll has two overloads, Network and Node, so each needs its own Method object, its
     * own hash and its own operation number (92 and 93).
     */
    private static java.lang.reflect.Method $method_setManagedAll_92;
    private static java.lang.reflect.Method $method_setManagedAll_93;
    private static java.lang.reflect.Method $method_suppressInfoEvents_94;
    private static java.lang.reflect.Method $method_unlock_95;

    /**
     * The two unregister overloads take TopoActionListener and TopoObserver, and they are kept
     * apart the same way by operation numbers 96 and 97.
     */
    private static java.lang.reflect.Method $method_unregister_96;
    private static java.lang.reflect.Method $method_unregister_97;
    private static java.lang.reflect.Method $method_unregisterNotificationFilter_98;
    /**
     * Three updateObject overloads map to operation numbers 99, 100 and 101. The operation number,
     * not the name, decides which one the server runs.
     */
    private static java.lang.reflect.Method $method_updateObject_99;
    private static java.lang.reflect.Method $method_updateObject_100;
    private static java.lang.reflect.Method $method_updateObject_101;
    private static java.lang.reflect.Method $method_updateStatus_102;


    // true: call through the reflective Method objects; false: use the operations table
    private static boolean useNewInvoke;

    /**
     * Both paths return the boolean the server sends back. A SQLException thrown on the server
     * reaches the caller unchanged.
     */
    public boolean setAutoCommit(boolean autocommit) throws java.rmi.RemoteException, java.sql.SQLException
    {
        try {
            if (useNewInvoke) {
                // On the reflective path the primitive is boxed to Boolean, and the Object result
                // is cast back to Boolean. The long literal is the hash that names this exact
                // method signature, so a changed parameter list needs a new hash.
                Object $result = ref.invoke(this, $method_setAutoCommit_85, new java.lang.Object[] {new Boolean(autocommit)}, -1820935680520765769L);
                return ((Boolean) $result).booleanValue();
            }
            // On the stream path, 85 is this method's index in the operations table. The long
            // constant is shared by every method here and identifies the whole interface, not one
            // method.
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 85, 8624375873540180946L);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                // The argument is written as a primitive boolean. The server has to read the same
                // types in the same order, or it will misread the stream.
                out.writeBoolean(autocommit);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            // Send the call and wait for the reply. Any exception the remote side declares is
            // thrown from here, before the reply is read.
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                // The return value comes back as a primitive boolean, matching the writeBoolean on
                // the server side.
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                // done releases the call's connection whether the read succeeds or fails. It sits
                // in finally so that a failed unmarshal does not hold the connection.
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * A void method, so there is no reply to read. done follows invoke directly and is not in a
     * finally block, so it is skipped if invoke throws.
     */
    public void setDisTopoLoggingMode(boolean logging) throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setDisTopoLoggingMode_86, new java.lang.Object[] {new Boolean(logging)}, 7743833127349747418L);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 86, 8624375873540180946L);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeBoolean(logging);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ex);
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
     * theClass goes out as an object and set as a primitive, in that order. A null theClass is
     * written as a null reference.
     */
    public boolean setDiscover(java.lang.String theClass, boolean set) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_setDiscover_87, new java.lang.Object[] {theClass, new Boolean(set)}, 6991618225842732867L);
                return ((Boolean) $result).booleanValue();
            }
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 87, 8624375873540180946L);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                // Objects are serialized with writeObject, and primitives are written raw.
                // Swapping either the order or the kind would break the match with the server.
                out.writeObject(theClass);
                out.writeBoolean(set);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Properties object is serialized whole, so every key and value in it must be serializable
     * for marshalling to succeed.
     */
    public boolean setDiscoveryParameters(java.util.Properties parameters) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_setDiscoveryParameters_88, new java.lang.Object[] {parameters}, -2462686383883010505L);
                return ((Boolean) $result).booleanValue();
            }
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 88, 8624375873540180946L);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(parameters);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The whole strNames array is sent first and then sGroup. A null array is written as a null
     * reference rather than an empty one.
     */
    public boolean setGroupForMembers(java.lang.String[] strNames, java.lang.String sGroup) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_setGroupForMembers_89, new java.lang.Object[] {strNames, sGroup}, -728342167365940762L);
                return ((Boolean) $result).booleanValue();
            }
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 89, 8624375873540180946L);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(strNames);
                out.writeObject(sGroup);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The arguments go out in the order name, groups, then groupState, and the server reads them
     * in that same order.
     */
    public boolean setGroupsForMO(java.lang.String name, java.lang.String[] groups, boolean groupState) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_setGroupsForMO_90, new java.lang.Object[] {name, groups, new Boolean(groupState)}, -3629358237620662383L);
                return ((Boolean) $result).booleanValue();
            }
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 90, 8624375873540180946L);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(name);
                out.writeObject(groups);
                out.writeBoolean(groupState);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * setManaged sends the object name and the new state and gets no reply. On the stream path,
     * done follows invoke, just as in the other void methods.
     */
    public void setManaged(java.lang.String object, boolean newState) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setManaged_91, new java.lang.Object[] {object, new Boolean(newState)}, -3194656161795706377L);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 91, 8624375873540180946L);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(object);
                    out.writeBoolean(newState);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Network overload, operation 92. Overload resolution happens in the caller's compiler from
     * the static type, so a Node held as a Network runs this method.
     */
    public void setManagedAll(Network network, boolean newState) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setManagedAll_92, new java.lang.Object[] {network, new Boolean(newState)}, -3910718670337503053L);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 92, 8624375873540180946L);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(network);
                    out.writeBoolean(newState);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Node overload, operation 93, with its own hash that is different from the Network
     * overload's.
     */
    public void setManagedAll(Node node, boolean newState) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setManagedAll_93, new java.lang.Object[] {node, new Boolean(newState)}, 8794087614411976743L);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 93, 8624375873540180946L);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(node);
                    out.writeBoolean(newState);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Takes a single boolean and returns nothing, and no checked exception other than
     * RemoteException is declared.
     */
    public void suppressInfoEvents(boolean suppress) throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_suppressInfoEvents_94, new java.lang.Object[] {new Boolean(suppress)}, 8840610834571261409L);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 94, 8624375873540180946L);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeBoolean(suppress);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ex);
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
     * The managedObject is serialized and sent, so the server works on a copy of it, and changes
     * it makes are not seen in the caller's instance.
     */
    public void unlock(ManagedObject managedObject) throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_unlock_95, new java.lang.Object[] {managedObject}, 3750384717153644902L);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 95, 8624375873540180946L);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(managedObject);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ex);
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
     * The listener is sent by serialization unless it is an exported remote object, in which case
     * its stub is sent. The boolean result comes from the server.
     */
    public boolean unregister(TopoActionListener action) throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_unregister_96, new java.lang.Object[] {action}, 5745287326698896560L);
                return ((Boolean) $result).booleanValue();
            }
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 96, 8624375873540180946L);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(action);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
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
     * Same shape as the TopoActionListener overload, but with operation number 97 and its own
     * hash.
     */
    public boolean unregister(TopoObserver observer) throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_unregister_97, new java.lang.Object[] {observer}, 4103548009092362201L);
                return ((Boolean) $result).booleanValue();
            }
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 97, 8624375873540180946L);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(observer);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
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
     * The filter is serialized, and the server's boolean reply is returned.
     */
    public boolean unregisterNotificationFilter(TopoNotificationFilter object) throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_unregisterNotificationFilter_98, new java.lang.Object[] {object}, -1841080788068603628L);
                return ((Boolean) $result).booleanValue();
            }
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 98, 8624375873540180946L);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(object);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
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
     * updateObject is the only method here that also passes through AccessDeniedException, and all
     * three overloads do so.
     */
    public boolean updateObject(ManagedObject managedObject) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, com.adventnet.nms.util.AccessDeniedException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_updateObject_99, new java.lang.Object[] {managedObject}, -4641645085555027854L);
                return ((Boolean) $result).booleanValue();
            }
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 99, 8624375873540180946L);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(managedObject);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (com.adventnet.nms.util.AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * sendEvent is written after the object, and operation 100 keeps this overload apart from the
     * one-argument and three-argument forms.
     */
    public boolean updateObject(ManagedObject managedObject, boolean sendEvent) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, com.adventnet.nms.util.AccessDeniedException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_updateObject_100, new java.lang.Object[] {managedObject, new Boolean(sendEvent)}, 4000156382799405529L);
                return ((Boolean) $result).booleanValue();
            }
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 100, 8624375873540180946L);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(managedObject);
                out.writeBoolean(sendEvent);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (com.adventnet.nms.util.AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The two booleans go out in the order sendEvent, then isCriticalEvent. Swapping them would
     * silently change their meaning on the server.
     */
    public boolean updateObject(ManagedObject managedObject, boolean sendEvent, boolean isCriticalEvent) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, com.adventnet.nms.util.AccessDeniedException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_updateObject_101, new java.lang.Object[] {managedObject, new Boolean(sendEvent), new Boolean(isCriticalEvent)}, 5423494204646919763L);
                return ((Boolean) $result).booleanValue();
            }
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 101, 8624375873540180946L);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(managedObject);
                out.writeBoolean(sendEvent);
                out.writeBoolean(isCriticalEvent);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (com.adventnet.nms.util.AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The int status is boxed to Integer on the reflective path and written with writeInt on the
     * stream path. Either way its full 32-bit value is sent unchanged.
     */
    public boolean updateStatus(java.lang.String mo_name, int status) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_updateStatus_102, new java.lang.Object[] {mo_name, new Integer(status)}, 1278397462254266305L);
                return ((Boolean) $result).booleanValue();
            }
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, 102, 8624375873540180946L);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject(mo_name);
                out.writeInt(status);
            } catch (java.io.IOException ex) {
                throw new java.rmi.MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            try {
                java.io.ObjectInput in = call.getInputStream();
                return in.readBoolean();
            } catch (java.io.IOException ex) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

}
