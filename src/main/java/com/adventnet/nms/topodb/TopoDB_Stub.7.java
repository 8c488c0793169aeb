package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.TimeoutException;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteStub;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Client-side proxy for TopoAPI: each method forwards its call over RMI through the inherited
 * remote reference "ref". Every method has two wire paths picked by useNewInvoke. The argument
 * order, operation number and hash in each method must agree with the server side, or the call
 * fails or reaches the wrong method.
 */
public final class TopoDB_Stub extends RemoteStub implements TopoAPI, Remote {
    /**
     * Chooses the per-method-hash invocation path when true and the operation-number stream path
     * when false. It is read on every call in this class, so it must be settled before any method
     * is used.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective Method handles passed to ref.invoke on the new path. If one is still null when
     * useNewInvoke is true, that method cannot be dispatched.
     */
    private static java.lang.reflect.Method $method_getPropertiesOfObject_67;
    private static java.lang.reflect.Method $method_getSeedFileParameters_68;
    private static java.lang.reflect.Method $method_isInitialized_69;
    private static java.lang.reflect.Method $method_isManagedObjectPresent_70;
    private static java.lang.reflect.Method $method_lock_71;
    private static java.lang.reflect.Method $method_pollStatus_72;
    private static java.lang.reflect.Method $method_refreshObject_73;
    private static java.lang.reflect.Method $method_register_74;
    private static java.lang.reflect.Method $method_register_75;
    private static java.lang.reflect.Method $method_registerNotificationFilter_76;
    private static java.lang.reflect.Method $method_registerTopoSubscriber_77;
    private static java.lang.reflect.Method $method_removeAddressRangeToDiscover_78;
    private static java.lang.reflect.Method $method_removeMOFromGroup_79;
    private static java.lang.reflect.Method $method_removeNodeFromTopoDB_80;
    private static java.lang.reflect.Method $method_removeNodesFromTopoDB_81;
    private static java.lang.reflect.Method $method_removeTopoListener_82;
    private static java.lang.reflect.Method $method_saveTopoDBState_83;
    private static java.lang.reflect.Method $method_setAddressRangeToDiscover_84;

    /**
     * Returns the server's Properties for the named object. A null result is passed back
     * unchanged, because casting null to Properties does not throw.
     */
    public Properties getPropertiesOfObject(String param) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The long is this method's hash, which the server uses to find the target method.
                // Changing the signature means this value must change with it.
                Object $result = ref.invoke(this, $method_getPropertiesOfObject_67, new Object[]{param}, -3623265860312733156L);
                return ((Properties) $result);
            } else {
                // 67 is this method's operation number in the stream protocol, and the long
                // identifies the interface as a whole. Operation numbers 67 to 84 in this class
                // follow the same scheme, so renumbering one breaks its matching server entry.
                RemoteCall call = ref.newCall(this, operations, 67, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Arguments go into the call stream before ref.invoke sends it. Adding a write
                    // after the invoke would never reach the server.
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                // Sends the call and waits for the reply. A server-side exception is rethrown here
                // and skips the result read below.
                ref.invoke(call);
                Object $result;
                try {
                    ObjectInput in = call.getInputStream();
                    // The reply holds a single serialized object. It is read before done()
                    // releases the call's stream.
                    $result = in.readObject();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (java.lang.ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    // Runs on success and on any read failure, so the connection is always handed
                    // back once the result read has been tried.
                    ref.done(call);
                }
                // A ClassCastException is thrown here if the server returns a type other than
                // Properties. As a RuntimeException, it passes through unwrapped.
                return ((Properties) $result);
            }
        } catch (RuntimeException ex) {
            // RuntimeException is caught first so that unchecked errors, including cast failures,
            // reach the caller as they are rather than being wrapped by the final catch.
            throw ex;
        } catch (RemoteException ex) {
            // RemoteException covers the Marshal and Unmarshal exceptions thrown above, so they
            // pass through unchanged.
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            // Only checked exceptions not declared by this method reach this catch. They are
            // wrapped so the method keeps its declared throws clause.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public Hashtable getSeedFileParameters() throws RemoteException {
        try {
            if (useNewInvoke) {
                // No arguments are sent, so null is passed instead of an empty array.
                Object $result = ref.invoke(this, $method_getSeedFileParameters_68, null, 268783164513895734L);
                return ((Hashtable) $result);
            } else {
                // No argument stream is opened because there is nothing to marshal.
                RemoteCall call = ref.newCall(this, operations, 68, 8624375873540180946L);
                ref.invoke(call);
                Object $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readObject();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (java.lang.ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return ((Hashtable) $result);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean isInitialized() throws RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_isInitialized_69, null, -9085314404410485318L);
                // On this path a boolean comes back boxed and is unboxed here. A null reply would
                // throw a NullPointerException.
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 69, 8624375873540180946L);
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    // On the stream path the boolean is read as a raw primitive, so
                    // ClassNotFoundException cannot occur and is not caught.
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean isManagedObjectPresent(String param) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_isManagedObjectPresent_70, new Object[]{param}, 4495029135548245432L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 70, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public ManagedObject lock(ManagedObject param1, int param2, int param3) throws TimeoutException, RemoteException {
        try {
            if (useNewInvoke) {
                // The ints are boxed because invoke takes an Object array. The server unboxes them
                // in the same order as the parameters.
                Object $result = ref.invoke(this, $method_lock_71, new Object[]{param1, new Integer(param2), new Integer(param3)}, 4521854159535059590L);
                return ((ManagedObject) $result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 71, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    // The ints are written as raw primitives in parameter order: the first int,
                    // then the second. Swapping the two writes would swap their meaning on the
                    // server.
                    out.writeInt(param2);
                    out.writeInt(param3);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                Object $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readObject();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (java.lang.ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return ((ManagedObject) $result);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (TimeoutException ex) {
            // TimeoutException is declared by lock, so it is rethrown as is rather than wrapped.
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void pollStatus(Properties param) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // A void method ignores the invoke result.
                ref.invoke(this, $method_pollStatus_72, new Object[]{param}, -3139127015994907863L);
                return;
            } else {
                RemoteCall call = ref.newCall(this, operations, 72, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                // There is no reply to read for a void method, so done() is called right after
                // invoke. If invoke throws, this line is skipped.
                ref.done(call);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean refreshObject(ManagedObject param) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_refreshObject_73, new Object[]{param}, -8421857189635240037L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 73, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean register(TopoActionListener param) throws RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_register_74, new Object[]{param}, -9125416040252327154L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 74, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean register(TopoObserver param) throws RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_register_75, new Object[]{param}, 2175249909931578028L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 75, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean registerNotificationFilter(TopoNotificationFilter param) throws RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_registerNotificationFilter_76, new Object[]{param}, -8386734283764082314L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 76, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean registerTopoSubscriber(TopoSubscriber param1, String param2) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The array order must match the parameter order: the subscriber first, then the
                // String.
                Object $result = ref.invoke(this, $method_registerTopoSubscriber_77, new Object[]{param1, param2}, 8510324434574189408L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 77, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    // The write order must match the parameter order the server reads: the
                    // subscriber object, then the String.
                    out.writeObject(param2);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean removeAddressRangeToDiscover(String param1, String param2, String param3, String param4) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // The four Strings are passed positionally, so reordering them changes which value
                // the server sees for each parameter.
                Object $result = ref.invoke(this, $method_removeAddressRangeToDiscover_78, new Object[]{param1, param2, param3, param4}, 3905008494712128183L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 78, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    out.writeObject(param2);
                    out.writeObject(param3);
                    out.writeObject(param4);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean removeMOFromGroup(String[] param1, String param2) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_removeMOFromGroup_79, new Object[]{param1, param2}, 1662529799471048522L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 79, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The array is written as one serialized object, and a null array is sent as
                    // null. The group String follows it.
                    out.writeObject(param1);
                    out.writeObject(param2);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean removeNodeFromTopoDB(String param) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_removeNodeFromTopoDB_80, new Object[]{param}, 7076202434053830966L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 80, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean removeNodesFromTopoDB(String[] param) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_removeNodesFromTopoDB_81, new Object[]{param}, -4499359856505392798L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 81, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The whole array is sent as a single object, so one call covers every node in
                    // it.
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void removeTopoListener(TopoListener param) throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_removeTopoListener_82, new Object[]{param}, -4056291852520329495L);
                return;
            } else {
                RemoteCall call = ref.newCall(this, operations, 82, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void saveTopoDBState() throws RemoteException {
        try {
            if (useNewInvoke) {
                // There is no return statement here because control simply falls out of the void
                // method after invoke.
                ref.invoke(this, $method_saveTopoDBState_83, null, 5826997114906734102L);
            } else {
                // No arguments and no result, so the call consists only of newCall, invoke and
                // done.
                RemoteCall call = ref.newCall(this, operations, 83, 8624375873540180946L);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean setAddressRangeToDiscover(String param1, String param2, String param3, String param4) throws UserTransactionException, NmsStorageException, RemoteException {
        try {
            if (useNewInvoke) {
                // Same positional rule as removeAddressRangeToDiscover: the four Strings must keep
                // the order of the parameters.
                Object $result = ref.invoke(this, $method_setAddressRangeToDiscover_84, new Object[]{param1, param2, param3, param4}, 5631082890720534706L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 84, 8624375873540180946L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    out.writeObject(param2);
                    out.writeObject(param3);
                    out.writeObject(param4);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (UserTransactionException ex) {
            throw ex;
        } catch (NmsStorageException ex) {
            throw ex;
        } catch (java.lang.Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

}
