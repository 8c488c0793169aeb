/*
 * Client-side proxy that forwards each call on the performance polling API over Java RMI to a
 * remote object and returns its reply. A static initializer checks RemoteRef for the reflective
 * four-argument invoke and, if every interface method can be found, caches the Method objects and
 * sets useNewInvoke. Each public method then takes one of two paths. One is a single ref.invoke
 * with the cached Method, the boxed arguments and a per-method hash. The other opens a RemoteCall
 * by index into the operations table, writes the arguments, invokes, reads the result and releases
 * the call with ref.done.
 */
package com.adventnet.nms.fe.perf;

/**
 * Instances carry the inherited RemoteRef field ref, and every method here hands its transport
 * work to that ref, so a stub does nothing useful until ref is set.
 */
public final class ThinPerfAPIImpl_Stub extends java.rmi.server.RemoteStub implements com.adventnet.nms.fe.perf.ThinPerfAPI, java.rmi.Remote {
    /**
     * Operation descriptors for the stream-based protocol, 13 in all. The int passed to
     * ref.newCall is an index into this array, so the methods below use 0 through 12 in exactly
     * this order. Inserting or reordering an entry would send calls to the wrong remote operation.
     */
    private static final java.rmi.server.Operation[] operations = { new java.rmi.server.Operation("void deletePoll(java.lang.String, java.lang.String)"), new java.rmi.server.Operation("boolean deleteThresholdObject(java.lang.String, java.lang.String)"), new java.rmi.server.Operation("java.util.Vector getActivePollers(java.lang.String)"), new java.rmi.server.Operation("java.util.Vector getAllThresholdObjects(java.lang.String)"), new java.rmi.server.Operation("com.adventnet.nms.poll.CollectedData getCollectedData(java.lang.String, java.lang.String, java.lang.String, long, long)"), new java.rmi.server.Operation("java.util.Vector getCompleteList()"), new java.rmi.server.Operation("int getNumPollObjects(java.lang.String)"), new java.rmi.server.Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"), new java.rmi.server.Operation("java.util.Vector getObjects(java.lang.String, java.lang.String, java.util.Properties)"), new java.rmi.server.Operation("java.util.Vector getPollingObjects(java.lang.String)"), new java.rmi.server.Operation("java.util.Vector getPollsForAgent(java.lang.String, java.lang.String)"), new java.rmi.server.Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"), new java.rmi.server.Operation("boolean removePoll(java.lang.String, java.lang.String)") };
    
    /**
     * Sent with every newCall on the stream path to identify this set of operations to the
     * receiving side. The reflective path does not use it and sends a per-method hash instead.
     */
    private static final long interfaceHash = -8352620953609738175L;
    
    /**
     * Serialization version of the stub itself, which is serializable through RemoteStub and
     * travels whenever the remote reference is passed around.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Decided once in the static initializer and read by every method. When false, the Method
     * fields below are never consulted, so they may be null or only partly assigned.
     */
    private static boolean useNewInvoke;
    /**
     * Method handles given to the reflective invoke, one per remote method; each numeric suffix
     * equals that method's index in operations.
     */
    private static java.lang.reflect.Method $method_deletePoll_0;
    private static java.lang.reflect.Method $method_deleteThresholdObject_1;
    private static java.lang.reflect.Method $method_getActivePollers_2;
    private static java.lang.reflect.Method $method_getAllThresholdObjects_3;
    private static java.lang.reflect.Method $method_getCollectedData_4;
    private static java.lang.reflect.Method $method_getCompleteList_5;
    private static java.lang.reflect.Method $method_getNumPollObjects_6;
    private static java.lang.reflect.Method $method_getObjectNamesWithProps_7;
    private static java.lang.reflect.Method $method_getObjects_8;
    private static java.lang.reflect.Method $method_getPollingObjects_9;
    private static java.lang.reflect.Method $method_getPollsForAgent_10;
    private static java.lang.reflect.Method $method_getPropertiesOfObject_11;
    private static java.lang.reflect.Method $method_removePoll_12;
    
    // Use reflective RemoteRef.invoke when available, otherwise fall back to the operation-based protocol
    static {
        // useNewInvoke becomes true before the interface lookups run. A NoSuchMethodException from
        // any later getMethod lands in the same catch and turns the flag back off, so the stream
        // path is used even if some fields were already filled.
        try {
            // getMethod throws NoSuchMethodException when RemoteRef lacks invoke(Remote, Method,
            // Object[], long), and that failure is what selects the stream path.
            java.lang.Class<?> cl = Class.forName("java.rmi.server.RemoteRef");
            // The string "[Ljava.lang.Object;" is the binary class name of Object[], matching
            // invoke's argument-array parameter.
            java.lang.Class<?> params[] = new java.lang.Class[] { Class.forName("java.rmi.Remote"), Class.forName("java.lang.reflect.Method"), Class.forName("[Ljava.lang.Object;"),long.class };
            cl.getMethod("invoke", params);
            useNewInvoke = true;
            $method_deletePoll_0 = Class.forName("com.adventnet.nms.fe.perf.ThinPerfAPI").getMethod("deletePoll", new java.lang.Class[] {Class.forName("java.lang.String"), Class.forName("java.lang.String") });
            $method_deleteThresholdObject_1 = Class.forName("com.adventnet.nms.fe.perf.ThinPerfAPI").getMethod("deleteThresholdObject", new java.lang.Class[] {Class.forName("java.lang.String"), Class.forName("java.lang.String") });
            $method_getActivePollers_2 = Class.forName("com.adventnet.nms.fe.perf.ThinPerfAPI").getMethod("getActivePollers", new java.lang.Class[] {Class.forName("java.lang.String") });
            $method_getAllThresholdObjects_3 = Class.forName("com.adventnet.nms.fe.perf.ThinPerfAPI").getMethod("getAllThresholdObjects", new java.lang.Class[] {Class.forName("java.lang.String") });
            $method_getCollectedData_4 = Class.forName("com.adventnet.nms.fe.perf.ThinPerfAPI").getMethod("getCollectedData", new java.lang.Class[] {Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.String"), long.class, long.class });
            // getCompleteList, and below it getObjectNamesWithProps and getPropertiesOfObject, are
            // resolved through CommonAPI rather than ThinPerfAPI.
            $method_getCompleteList_5 = Class.forName("com.adventnet.nms.util.CommonAPI").getMethod("getCompleteList", new java.lang.Class[] {});
            $method_getNumPollObjects_6 = Class.forName("com.adventnet.nms.fe.perf.ThinPerfAPI").getMethod("getNumPollObjects", new java.lang.Class[] {Class.forName("java.lang.String") });
            $method_getObjectNamesWithProps_7 = Class.forName("com.adventnet.nms.util.CommonAPI").getMethod("getObjectNamesWithProps", new java.lang.Class[] {Class.forName("java.util.Properties") });
            $method_getObjects_8 = Class.forName("com.adventnet.nms.fe.perf.ThinPerfAPI").getMethod("getObjects", new java.lang.Class[] {Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.util.Properties") });
            $method_getPollingObjects_9 = Class.forName("com.adventnet.nms.fe.perf.ThinPerfAPI").getMethod("getPollingObjects", new java.lang.Class[] {Class.forName("java.lang.String") });
            $method_getPollsForAgent_10 = Class.forName("com.adventnet.nms.fe.perf.ThinPerfAPI").getMethod("getPollsForAgent", new java.lang.Class[] {Class.forName("java.lang.String"), Class.forName("java.lang.String") });
            $method_getPropertiesOfObject_11 = Class.forName("com.adventnet.nms.util.CommonAPI").getMethod("getPropertiesOfObject", new java.lang.Class[] {Class.forName("java.lang.String") });
            $method_removePoll_12 = Class.forName("com.adventnet.nms.fe.perf.ThinPerfAPI").getMethod("removePoll", new java.lang.Class[] {Class.forName("java.lang.String"), Class.forName("java.lang.String") });
        } catch (java.lang.NoSuchMethodException ex) {
            useNewInvoke = false;
        } catch (java.lang.ClassNotFoundException ex) {
            // A missing class is fatal. Rethrowing as NoClassDefFoundError fails class
            // initialization, so the stub cannot be loaded at all instead of running with half-set
            // static state.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    /** Creates new ThinPerfAPIImpl_Stub */
    public ThinPerfAPIImpl_Stub() {
        // Leaves the inherited ref unset; RemoteObject restores it when a serialized stub is read
        // back, and until then methods have no ref to delegate to.
        super();
    }
    
    /**
     * Usual construction path: the given RemoteRef becomes ref and carries every call made through
     * this stub.
     */
    public ThinPerfAPIImpl_Stub(final java.rmi.server.RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Operation 0. It returns nothing, so the stream path calls ref.done straight after ref.invoke
     * and never opens the input stream.
     */
    public void deletePoll(final java.lang.String userName, final java.lang.String objectName) throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // Arguments travel as an Object array in declaration order, and the long
                // identifies deletePoll to the server. The returned value is ignored because the
                // method is void.
                ref.invoke(this, $method_deletePoll_0, new java.lang.Object[] { userName, objectName }, 8426544599750410999L);
            } else {
                // Opens a call for operations[0]. The arguments must be written in the order of
                // that Operation's parameter list because the receiver reads them back by
                // position.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    out.writeObject(objectName);
                } catch (java.io.IOException ioe) {
                    // A write failure becomes MarshalException, which is itself a RemoteException
                    // and so passes unchanged through the outer catch.
                    throw new java.rmi.MarshalException("error marshalling arguments", ioe);
                }
                // Performs the exchange. An exception raised by the remote method is thrown from
                // here and handled by the outer catch clauses.
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 1, built like deletePoll but reading back a primitive boolean.
     */
    public boolean deleteThresholdObject(final java.lang.String userName, final java.lang.String objectName) throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                Object returnValue = ref.invoke(this, $method_deleteThresholdObject_1, new java.lang.Object[] { userName, objectName }, -5537571325755559225L);
                // The reflective invoke returns the result boxed, so the Boolean is unboxed here.
                // A null reply would raise NullPointerException, which the RuntimeException clause
                // rethrows unchanged.
                return ((java.lang.Boolean) returnValue).booleanValue();
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    out.writeObject(objectName);
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ioe);
                }
                // The reply is read only after ref.invoke has completed the exchange.
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // The stream path reads a raw boolean rather than an object, matching the
                    // primitive return type declared in operations[1].
                    $result = in.readBoolean();
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } finally {
                    // ref.done sits in finally so the call is released whether reading the reply
                    // succeeds or throws.
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 2. Because the Vector reply is read as a serialized object, it can also fail with
     * ClassNotFoundException, unlike the primitive-returning methods.
     */
    public java.util.Vector getActivePollers(final java.lang.String userName) throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                Object returnValue = ref.invoke(this, $method_getActivePollers_2, new java.lang.Object[] { userName }, -678220877630845601L);
                return ((java.util.Vector) returnValue);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ioe);
                }
                ref.invoke(call);
                java.util.Vector $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // readObject returns Object. The cast throws ClassCastException, a
                    // RuntimeException, if the reply is not a Vector; a null reply passes through
                    // as null.
                    $result = (java.util.Vector) in.readObject();
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } catch (java.lang.ClassNotFoundException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 3, with the same one-string-in, Vector-out pattern as getActivePollers.
     */
    public java.util.Vector getAllThresholdObjects(final java.lang.String userName) throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                Object returnValue = ref.invoke(this, $method_getAllThresholdObjects_3, new java.lang.Object[] { userName }, -7926002485655581596L);
                return ((java.util.Vector) returnValue);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ioe);
                }
                ref.invoke(call);
                java.util.Vector $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $result = (java.util.Vector) in.readObject();
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } catch (java.lang.ClassNotFoundException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 4 is the only method with primitive arguments, and startTime and endTime are
     * encoded differently on each path.
     */
    public com.adventnet.nms.poll.CollectedData getCollectedData(final java.lang.String userName, final java.lang.String agent, final java.lang.String attribute, final long startTime, final long endTime) throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // The two longs are boxed for the Object array. For example, startTime 1000 and
                // endTime 2000 are sent as Long(1000) and Long(2000) after the three strings.
                Object returnValue = ref.invoke(this, $method_getCollectedData_4, new java.lang.Object[] { userName, agent, attribute, new Long(startTime), new Long(endTime) }, 192292841716506698L);
                return ((com.adventnet.nms.poll.CollectedData) returnValue);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    out.writeObject(agent);
                    out.writeObject(attribute);
                    // On the stream path the same values are written as raw 8-byte longs after the
                    // three objects, in the order the Operation signature lists them.
                    out.writeLong(startTime);
                    out.writeLong(endTime);
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ioe);
                }
                ref.invoke(call);
                com.adventnet.nms.poll.CollectedData $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // The reply is cast to CollectedData, so that class must be loadable here or
                    // the read fails as UnmarshalException.
                    $result = (com.adventnet.nms.poll.CollectedData) in.readObject();
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } catch (java.lang.ClassNotFoundException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 5 takes no arguments and declares two application exceptions besides
     * RemoteException.
     */
    public java.util.Vector getCompleteList() throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // With no parameters, the argument array is passed as null rather than as an empty
                // array.
                Object returnValue = ref.invoke(this, $method_getCompleteList_5, null, 7759144329937907649L);
                return ((java.util.Vector) returnValue);
            } else {
                // Nothing is written to an output stream before invoking, because there are no
                // arguments to marshal.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                ref.invoke(call);
                java.util.Vector $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $result = (java.util.Vector) in.readObject();
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } catch (java.lang.ClassNotFoundException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 6, which returns an int count for the given user.
     */
    public int getNumPollObjects(final java.lang.String userName) throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                Object returnValue = ref.invoke(this, $method_getNumPollObjects_6, new java.lang.Object[] { userName }, -7926315339778098871L);
                // The reflective path returns an Integer, which is unboxed here; a null reply
                // would surface as NullPointerException.
                return ((java.lang.Integer) returnValue).intValue();
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ioe);
                }
                ref.invoke(call);
                int $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // The stream path reads a raw int, matching the primitive return type in
                    // operations[6].
                    $result = in.readInt();
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 7. Its reply and exception rules are the same as getCompleteList's.
     */
    public java.util.Vector getObjectNamesWithProps(final java.util.Properties match) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                Object returnValue = ref.invoke(this, $method_getObjectNamesWithProps_7, new java.lang.Object[] { match }, 5605228135763525714L);
                return ((java.util.Vector) returnValue);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    // The Properties is written with writeObject, so all its entries travel in
                    // serialized form, and a null match is written as a null reference.
                    out.writeObject(match);
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ioe);
                }
                ref.invoke(call);
                java.util.Vector $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $result = (java.util.Vector) in.readObject();
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } catch (java.lang.ClassNotFoundException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 8. userName, type and criteria must be written in that order to match the
     * Operation signature.
     */
    public java.util.Vector getObjects(final java.lang.String userName, final java.lang.String type, final java.util.Properties criteria) throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                Object returnValue = ref.invoke(this, $method_getObjects_8, new java.lang.Object[] { userName, type, criteria }, -352275205214725932L);
                return ((java.util.Vector) returnValue);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    out.writeObject(type);
                    out.writeObject(criteria);
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ioe);
                }
                ref.invoke(call);
                java.util.Vector $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $result = (java.util.Vector) in.readObject();
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } catch (java.lang.ClassNotFoundException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 9. NmsPollException thrown by the remote method reaches the caller unchanged
     * through its own catch clause.
     */
    public java.util.Vector getPollingObjects(final java.lang.String userName) throws com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                Object returnValue = ref.invoke(this, $method_getPollingObjects_9, new java.lang.Object[] { userName }, 7613343696728852267L);
                return ((java.util.Vector) returnValue);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ioe);
                }
                ref.invoke(call);
                java.util.Vector $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $result = (java.util.Vector) in.readObject();
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } catch (java.lang.ClassNotFoundException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.nms.poll.NmsPollException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 10: two strings go in and a Vector comes out.
     */
    public java.util.Vector getPollsForAgent(final java.lang.String userName, final java.lang.String agent) throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                Object returnValue = ref.invoke(this, $method_getPollsForAgent_10, new java.lang.Object[] { userName, agent }, 3918814783868851953L);
                return ((java.util.Vector) returnValue);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    out.writeObject(agent);
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ioe);
                }
                ref.invoke(call);
                java.util.Vector $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $result = (java.util.Vector) in.readObject();
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } catch (java.lang.ClassNotFoundException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 11. Like getCompleteList it passes the two storage-layer exceptions through, but
     * its reply is cast to Properties rather than Vector.
     */
    public java.util.Properties getPropertiesOfObject(final java.lang.String key) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                Object returnValue = ref.invoke(this, $method_getPropertiesOfObject_11, new java.lang.Object[] { key }, -3623265860312733156L);
                return ((java.util.Properties) returnValue);
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(key);
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ioe);
                }
                ref.invoke(call);
                java.util.Properties $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $result = (java.util.Properties) in.readObject();
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } catch (java.lang.ClassNotFoundException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.adventnet.management.transaction.UserTransactionException e) {
            throw e;
        } catch (com.adventnet.nms.store.NmsStorageException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 12, the last entry of operations, with the same boolean handling on both paths as
     * deleteThresholdObject.
     */
    public boolean removePoll(final java.lang.String userName, final java.lang.String objectName) throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                Object returnValue = ref.invoke(this, $method_removePoll_12, new java.lang.Object[] { userName, objectName }, -6240950014142830636L);
                return ((java.lang.Boolean) returnValue).booleanValue();
            } else {
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(userName);
                    out.writeObject(objectName);
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.MarshalException("error marshalling arguments", ioe);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads a raw boolean, matching operations[12]; ref.done in the finally below
                    // releases the call even if this read throws.
                    $result = in.readBoolean();
                } catch (java.io.IOException ioe) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", ioe);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
}
