/*
 * Runs the server side of each remote call to a UserStorageAPIImpl. dispatch first settles which
 * method is meant, either by the method hash (negative opnum) or by the index the caller sent. It
 * then reads the arguments from the call's input stream in the order the stub writes them and
 * releases that stream. Only after that does it call the implementation and write the result to
 * the result stream. Exceptions thrown by the implementation leave dispatch unchanged.
 * getOperations hands out a copy of the operation table.
 */
package com.adventnet.nms.store;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Properties;
import java.util.Vector;

public final class UserStorageAPIImpl_Skel
  implements Skeleton
{
  /**
   * The position of each signature is its operation number. It must match the case numbers in
   * dispatch and the stub's operations array; for example, index 3 is getObjects.
   */
  private static final Operation[] operations = { new Operation("boolean addObject(java.lang.Object, java.lang.String)"), new Operation("boolean deleteObject(java.lang.Object, java.lang.String)"), new Operation("java.lang.Object getObject(java.lang.String, java.lang.String)"), new Operation("java.util.Vector getObjects(java.lang.String, java.util.Properties)"), new Operation("boolean isInitialized()"), new Operation("boolean updateObject(java.lang.Object, java.lang.String)") };

  /**
   * Must equal the stub's interfaceHash. It is compared only when the caller sends a non-negative
   * opnum.
   */
  private static final long interfaceHash = -4376324600212106139L;

  public void dispatch(Remote remote, RemoteCall call, int opnum, long hash)
    throws Exception
  {
    // A negative operation number means the method is identified by its hash
    if (opnum < 0) {
      // Each literal must equal the one the stub passes for the same method on its reflective
      // path; for example, the addObject value leads to case 0. Any other hash is rejected.
      if (hash == 4501702314453057412L) {
        opnum = 0;
      } else if (hash == -8534513517125555002L) {
        opnum = 1;
      } else if (hash == 7582523189070119571L) {
        opnum = 2;
      } else if (hash == 1132154532947967392L) {
        opnum = 3;
      } else if (hash == -9085314404410485318L) {
        opnum = 4;
      } else if (hash == -1553730438330760016L) {
        opnum = 5;
      } else {
        throw new UnmarshalException("invalid method hash");
      }
    } else {
      // On the index-based path, a caller whose interface value differs is refused, so an index
      // can never be applied to a different operation list.
      if (hash != interfaceHash)
        throw new SkeletonMismatchException("interface hash mismatch");
    }
    // Throws ClassCastException if this skeleton is ever handed some other remote object.
    UserStorageAPIImpl impl = (UserStorageAPIImpl)remote;
    switch (opnum) {
    case 0:
    {
      Object obj;
      String userId;
      try {
        // Reads the object and then the String, the same order the stub writes them. Swapping
        // either side breaks the cast or the unmarshalling.
        ObjectInput in = call.getInputStream();
        obj = in.readObject();
        userId = (String)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        // The finally block releases the input stream even when reading fails, and always before
        // the implementation runs.
        call.releaseInputStream();
      }
      // If addObject throws (for example, "Object already exists"), the exception leaves dispatch
      // unchanged and no result stream is opened. Passing true to getResultStream marks a normal
      // return.
      boolean result = impl.addObject(obj, userId);
      try {
        call.getResultStream(true).writeBoolean(result);
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 1:
    {
      Object obj;
      String userId;
      try {
        ObjectInput in = call.getInputStream();
        obj = in.readObject();
        userId = (String)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      boolean result = impl.deleteObject(obj, userId);
      try {
        call.getResultStream(true).writeBoolean(result);
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 2:
    {
      String userId;
      String objName;
      try {
        ObjectInput in = call.getInputStream();
        userId = (String)in.readObject();
        objName = (String)in.readObject();
      }
      catch (IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // When the implementation finds nothing, the null result is written as a null object.
      Object result = impl.getObject(userId, objName);
      try {
        call.getResultStream(true).writeObject(result);
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 3:
    {
      String userId;
      Properties props;
      try
      {
        ObjectInput in = call.getInputStream();
        userId = (String)in.readObject();
        props = (Properties)in.readObject();
      }
      catch (IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      Vector result = impl.getObjects(userId, props);
      try {
        call.getResultStream(true).writeObject(result);
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 4:
    {
      // No arguments are read, but the input stream still has to be released before the result
      // stream is used.
      call.releaseInputStream();
      boolean result = impl.isInitialized();
      try {
        call.getResultStream(true).writeBoolean(result);
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 5:
    {
      Object obj;
      String userId;
      try {
        ObjectInput in = call.getInputStream();
        obj = in.readObject();
        userId = (String)in.readObject();
      }
      catch (IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      boolean result = impl.updateObject(obj, userId);
      try {
        call.getResultStream(true).writeBoolean(result);
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    default:
      // Reached when a non-negative opnum is above 5.
      throw new UnmarshalException("invalid method number");
    }
  }

  public Operation[] getOperations()
  {
    try {
      // Returns a clone so that callers cannot replace entries in the shared static table.
      return operations.clone();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
