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
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Vector;

/**
 * Client-side proxy for TopoAPI. Each call either goes through the single-call RemoteRef.invoke
 * path or the older newCall/invoke/done sequence, picked by useNewInvoke.
 */
public final class TopoDB_Stub extends RemoteStub implements TopoAPI, Remote {
   /**
    * Chooses between the two call styles for every method in this class.
    */
   private static boolean useNewInvoke;
   /**
    * Each Method field is passed to RemoteRef.invoke on the useNewInvoke path and must be the
    * matching TopoAPI method.
    */
   private static Method $method_addNetwork_0;
   private static Method $method_addNode_1;
   private static Method $method_addNode_2;
   private static Method $method_addNode_3;
   private static Method $method_addNode_4;
   private static Method $method_addNodeToTopoDB_5;
   private static Method $method_addNodeToTopoDB_6;
   private static Method $method_addNodesToTopoDB_7;
   private static Method $method_addNodesToTopoDB_8;
   private static Method $method_addObject_9;
   private static Method $method_addObject_10;
   private static Method $method_addObject_11;
   private static Method $method_addObjects_12;
   private static Method $method_addTopoListener_13;
   private static Method $method_changeDiscInterval_14;

   /**
    * No-arg constructor; the stub holds no RemoteRef until one is supplied.
    */
   public TopoDB_Stub() { }

   /**
    * The RemoteRef carries the endpoint and object identity that every call below uses.
    */
   public TopoDB_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * Both paths end up at the same remote addNetwork. Errors are sorted by the catch chain at the
    * end.
    */
   public boolean addNetwork(String first, String second) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // The long is the per-method hash that RemoteRef.invoke uses to find the remote
            // method. It must change whenever the signature changes.
            Object result = this.ref.invoke(this, $method_addNetwork_0, new Object[]{first, second}, 2475229367370966647L);
            // The remote boolean comes back boxed on this path, so it is unboxed here.
            return ((Boolean)result).booleanValue();
         } else {
            // Operation number 0 must match this method's position in operations and on the
            // receiving side. The long is the shared interface hash, the same for every method
            // here.
            RemoteCall call = this.ref.newCall(this, operations, 0, 8624375873540180946L);

            try {
               // Arguments must be written in declaration order, since the other end reads them
               // back in that same order.
               ObjectOutput out = call.getOutputStream();
               out.writeObject(first);
               out.writeObject(second);
            } catch (IOException e) {
               // A write failure before the call is sent is reported as MarshalException, so
               // callers can tell that the request was never sent.
               throw new MarshalException("error marshalling arguments", e);
            }

            // Sends the call and waits for the reply. A remote exception is thrown from here,
            // before any result is read.
            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               // The result is a primitive boolean, so it is read with readBoolean rather than
               // readObject.
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               // done releases the call's connection whether or not reading the result succeeds.
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         // Any other checked exception is not part of the signature, so it is wrapped in
         // UnexpectedException, which is a RemoteException.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Same call pattern as addNetwork, with operation 1 and one object argument.
    */
   public boolean addNode(ManagedObject managedObject) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            Object result = this.ref.invoke(this, $method_addNode_1, new Object[]{managedObject}, 6189380898377825912L);
            return ((Boolean)result).booleanValue();
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 1, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(managedObject);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns a String. The primitive flags are boxed on the invoke path and written as raw
    * booleans on the newCall path.
    */
   public String addNode(ManagedObject managedObject, boolean flag1, boolean flag2) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // Object[] cannot hold primitives, so each flag is wrapped in a Boolean.
            Object result = this.ref.invoke(this, $method_addNode_2, new Object[]{managedObject, new Boolean(flag1), new Boolean(flag2)}, -3429097954269035519L);
            return (String)result;
         } else {
            // Operation 2. The order is object first, then flag1 and flag2, and it must match the
            // reading side.
            RemoteCall call = this.ref.newCall(this, operations, 2, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(managedObject);
               out.writeBoolean(flag1);
               out.writeBoolean(flag2);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            String returnValue;
            try {
               ObjectInput in = call.getInputStream();
               // A String result is read as an object, so a missing class also ends up as
               // UnmarshalException.
               returnValue = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Four-argument variant with operation 3. It differs from the others only in writing an extra
    * boolean.
    */
   public String addNode(ManagedObject managedObject, boolean flag1, boolean flag2, boolean flag3) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            Object result = this.ref.invoke(this, $method_addNode_3, new Object[]{managedObject, new Boolean(flag1), new Boolean(flag2), new Boolean(flag3)}, 4963098405136616392L);
            return (String)result;
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 3, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(managedObject);
               out.writeBoolean(flag1);
               out.writeBoolean(flag2);
               out.writeBoolean(flag3);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            String returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Five-argument variant with operation 4. The four flags are written in parameter order.
    */
   public String addNode(ManagedObject managedObject, boolean flag1, boolean flag2, boolean flag3, boolean flag4) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            Object result = this.ref.invoke(this, $method_addNode_4, new Object[]{managedObject, new Boolean(flag1), new Boolean(flag2), new Boolean(flag3), new Boolean(flag4)}, 20251095676412055L);
            return (String)result;
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 4, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(managedObject);
               out.writeBoolean(flag1);
               out.writeBoolean(flag2);
               out.writeBoolean(flag3);
               out.writeBoolean(flag4);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            String returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 5. Both strings are sent as objects, so either may be null.
    */
   public boolean addNodeToTopoDB(String first, String second) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            Object result = this.ref.invoke(this, $method_addNodeToTopoDB_5, new Object[]{first, second}, 91794261587004230L);
            return ((Boolean)result).booleanValue();
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 5, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(first);
               out.writeObject(second);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 6. The int is boxed for the invoke path and sent with writeInt on the newCall path.
    * The order is three strings, then the int.
    */
   public boolean addNodeToTopoDB(String first, String second, String third, int number) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            Object result = this.ref.invoke(this, $method_addNodeToTopoDB_6, new Object[]{first, second, third, new Integer(number)}, -8894549851503865998L);
            return ((Boolean)result).booleanValue();
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 6, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(first);
               out.writeObject(second);
               out.writeObject(third);
               out.writeInt(number);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 7. Three string arguments, boolean result.
    */
   public boolean addNodesToTopoDB(String first, String second, String third) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            Object result = this.ref.invoke(this, $method_addNodesToTopoDB_7, new Object[]{first, second, third}, -2299887090045086930L);
            return ((Boolean)result).booleanValue();
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 7, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(first);
               out.writeObject(second);
               out.writeObject(third);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 8. The whole String[] is sent as one serialized object, so an empty array or a null
    * reaches the other end unchanged.
    */
   public boolean addNodesToTopoDB(String[] values, String second) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            Object result = this.ref.invoke(this, $method_addNodesToTopoDB_8, new Object[]{values, second}, -9115343894650641010L);
            return ((Boolean)result).booleanValue();
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 8, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(values);
               out.writeObject(second);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 9. Single-object form that returns a boolean.
    */
   public boolean addObject(ManagedObject managedObject) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            Object result = this.ref.invoke(this, $method_addObject_9, new Object[]{managedObject}, -1981957838206659378L);
            return ((Boolean)result).booleanValue();
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 9, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(managedObject);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 10. Same as the one-argument form plus one flag, but it returns a String.
    */
   public String addObject(ManagedObject managedObject, boolean flag1) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            Object result = this.ref.invoke(this, $method_addObject_10, new Object[]{managedObject, new Boolean(flag1)}, -7744829350437548288L);
            return (String)result;
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 10, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(managedObject);
               out.writeBoolean(flag1);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            String returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 11. The flags follow the object in the stream, matching parameter order.
    */
   public String addObject(ManagedObject managedObject, boolean flag1, boolean flag2) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            Object result = this.ref.invoke(this, $method_addObject_11, new Object[]{managedObject, new Boolean(flag1), new Boolean(flag2)}, -3509043528994242509L);
            return (String)result;
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 11, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(managedObject);
               out.writeBoolean(flag1);
               out.writeBoolean(flag2);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            String returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 12. No result is read. done is called right after invoke, so no input stream is
    * opened.
    */
   public void addObjects(String first, Vector objects) throws UserTransactionException, NmsStorageException, RemoteException {
      try {
         if(useNewInvoke) {
            // A void remote method yields no usable result, so the return value of invoke is
            // discarded.
            this.ref.invoke(this, $method_addObjects_12, new Object[]{first, objects}, 266705433446996706L);
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 12, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(first);
               // The Vector is serialized with its elements, so every element must itself be
               // serializable.
               out.writeObject(objects);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (UserTransactionException e) {
         throw e;
      } catch (NmsStorageException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 13. Only RemoteException is declared, so the catch chain has no
    * application-exception arms.
    */
   public void addTopoListener(TopoListener listener) throws RemoteException {
      try {
         if(useNewInvoke) {
            this.ref.invoke(this, $method_addTopoListener_13, new Object[]{listener}, -3201154133072175957L);
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 13, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               // The listener goes through object serialization, so it must be serializable or a
               // remote object.
               out.writeObject(listener);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         // Any checked exception other than RemoteException is wrapped here, because this method
         // declares no others.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 14. The interval is sent as a raw int after the name.
    */
   public boolean changeDiscInterval(String name, int interval) throws RemoteException {
      try {
         if(useNewInvoke) {
            Object result = this.ref.invoke(this, $method_changeDiscInterval_14, new Object[]{name, new Integer(interval)}, -6507969694183265951L);
            return ((Boolean)result).booleanValue();
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 14, 8624375873540180946L);

            try {
               ObjectOutput out = call.getOutputStream();
               out.writeObject(name);
               out.writeInt(interval);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);

            boolean returnValue;
            try {
               ObjectInput in = call.getInputStream();
               returnValue = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
            }

            return returnValue;
         }
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         // Only RemoteException is declared, so any other checked failure is wrapped rather than
         // rethrown.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

}
