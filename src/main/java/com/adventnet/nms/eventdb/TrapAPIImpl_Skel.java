/*
 * Serves remote calls on a TrapAPIImpl object by turning each incoming RemoteCall into a local
 * method call and sending the outcome back to the caller. dispatch first resolves the request to
 * an index from 0 to 30, either from a method hash or from a method number checked against
 * interfaceHash. The case for that index reads the arguments from the call's input stream,
 * releases the stream, invokes the server method and writes any return value to the result stream.
 * The static operations table lists the 31 signatures in the same index order, and getOperations
 * hands out a copy of it. The indices set in the hash chain, the case labels and the table
 * positions must stay aligned.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.trap.SocketListener;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Implements the java.rmi.server.Skeleton contract, so the RMI runtime calls dispatch once per
 * incoming call; the class has no instance fields, and dispatch works only on locals, its
 * arguments and the static table.
 */
public final class TrapAPIImpl_Skel implements Skeleton {
  /**
   * Signature table filled once by the static initializer; entry i describes the method that case
   * i of dispatch invokes.
   */
  private static final Operation[] operations;
  /**
   * Checked only when the caller gives a non-negative method number; on a mismatch dispatch
   * refuses the call rather than trust that the caller numbers the operations the same way as this
   * table.
   */
  private static final long interfaceHash = -7282780107675225693L;

  /**
   * Returns a copy so a caller that writes into the array cannot change the shared table; the copy
   * is shallow, so the Operation objects themselves are shared.
   */
  public Operation[] getOperations() {
    try {
      return operations.clone();
    } catch (Throwable e) {
      // Any throwable is passed on unchanged, not wrapped; the throw keyword is there only because
      // a method must end in a return or throw, and rethrowUnchecked never returns normally.
      throw rethrowUnchecked(e);
    }
  }

  // Rethrows any throwable without having to declare it.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
    // The cast to T is unchecked and erased, so nothing is checked at run time; at the call site T
    // is inferred as RuntimeException, which lets a checked exception escape without a throws
    // clause.
    throw (T) e;
  }

  /**
   * The runtime passes the target object, the call carrying the argument stream, and either a
   * method number with the interface hash or a negative number with a method hash. Each case uses
   * the call's streams in a fixed order: read the arguments, release the input, run the server
   * method, then open the result stream with true to signal a normal return. Exceptions thrown by
   * the server method are not caught here and leave dispatch unchanged, for the runtime to report
   * to the caller.
   */
  public void dispatch(Remote remote, RemoteCall remoteCall, int method, long hash) throws Exception {
    // Index into operations and the case label to run; every path through the selection below
    // either assigns it or throws.
    int sel;
    // A negative method number means the operation is identified by its method hash.
    if (method < 0) {
      // Each known hash maps to one fixed index. For example, a hash equal to 5160691607663465807L
      // gives sel 4, which runs deleteAllTrapFilters as listed in op[4]. An unknown hash throws
      // before the target is cast or any argument is read.
      if (hash == -3864563685358652784L)
        sel = 0;
      else if (hash == -8955815538338219429L)
        sel = 1;
      else if (hash == -2570507749014086834L)
        sel = 2;
      else if (hash == 1994636201569698540L)
        sel = 3;
      else if (hash == 5160691607663465807L)
        sel = 4;
      else if (hash == 2362290747391828341L)
        sel = 5;
      else if (hash == 4548907775075824979L)
        sel = 6;
      else if (hash == -6640321220228766890L)
        sel = 7;
      else if (hash == -6713069808750793817L)
        sel = 8;
      else if (hash == 8499157939142304961L)
        sel = 9;
      else if (hash == 548041952976175935L)
        sel = 10;
      else if (hash == 6144407545143383116L)
        sel = 11;
      else if (hash == -6773892737394064395L)
        sel = 12;
      else if (hash == -1743163271754089485L)
        sel = 13;
      else if (hash == 4458127584089112012L)
        sel = 14;
      else if (hash == -2115654047076870625L)
        sel = 15;
      else if (hash == -3730469840680988881L)
        sel = 16;
      else if (hash == -2849170345679251956L)
        sel = 17;
      else if (hash == -5973908031379545271L)
        sel = 18;
      else if (hash == 8088821532456566946L)
        sel = 19;
      else if (hash == 7897785482391985783L)
        sel = 20;
      else if (hash == -6302385847092135936L)
        sel = 21;
      else if (hash == -4961881715286727748L)
        sel = 22;
      else if (hash == -8361913950757215505L)
        sel = 23;
      else if (hash == 8461151297757178488L)
        sel = 24;
      else if (hash == 4774983459935194990L)
        sel = 25;
      else if (hash == 8438210623146586485L)
        sel = 26;
      else if (hash == 1417599323959395801L)
        sel = 27;
      else if (hash == 7322402629531840738L)
        sel = 28;
      else if (hash == 6567883912254175734L)
        sel = 29;
      else if (hash == 8189175619213434378L)
        sel = 30;
      else
        throw new UnmarshalException("invalid method hash");
    } else {
      // Here the number is used directly as the index, so it is accepted only after the interface
      // hash matches; a matching hash with an out-of-range number still ends in the default case
      // below.
      if (hash != interfaceHash)
        throw new SkeletonMismatchException("interface hash mismatch");
      sel = method;
    }
    // The cast happens before any argument is read, so a target of another class fails with
    // ClassCastException and the input stream is never touched.
    TrapAPIImpl server = (TrapAPIImpl) remote;
    switch (sel) {
      // Argument variables are declared outside the try so they stay in scope after the finally
      // block has released the input.
      case 0: {
        SocketListener location;
        try {
          // Arguments must be read in the order the caller wrote them, here a single object. A
          // ClassCastException from the cast is not one of the caught types, so it leaves dispatch
          // unwrapped, though the finally still releases the input.
          ObjectInput in = remoteCall.getInputStream();
          location = (SocketListener) in.readObject();
        } catch (IOException e) {
          // Both kinds of read failure become UnmarshalException with the original as cause, which
          // separates a bad request from a failure inside the server method.
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          // Released in finally so the input is freed on every path, including a failed read,
          // before the result stream is requested.
          remoteCall.releaseInputStream();
        }
        server.deRegister(location);
        try {
          // Opening the result stream with true marks a normal return; deRegister returns void, so
          // nothing is written, but the stream must still be opened for the caller to see the call
          // complete.
          remoteCall.getResultStream(true);
        } catch (IOException e) {
          // A failure at this stage is reported as MarshalException, distinct from the
          // UnmarshalException used for the argument phase.
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 1: {
        int trapID;
        SocketListener location;
        try {
          ObjectInput in = remoteCall.getInputStream();
          // The primitive int is read with readInt before the listener object, matching the order
          // in which the two arguments were written; swapping the reads would misparse the stream.
          trapID = in.readInt();
          location = (SocketListener) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        server.deRegisterForTrap(trapID, location);
        try {
          remoteCall.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 2: {
        int[] trapIDs;
        try {
          ObjectInput in = remoteCall.getInputStream();
          // The whole int array arrives as one serialized object, so if the caller sent null, null
          // is what the server method receives.
          trapIDs = (int[]) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // This is the one-argument overload; sel 3 reaches the overload that also takes a
        // listener, so the two signatures need separate hashes and separate indices.
        server.deRegisterForTraps(trapIDs);
        try {
          remoteCall.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 3: {
        int[] trapIDs;
        SocketListener location;
        try {
          ObjectInput in = remoteCall.getInputStream();
          trapIDs = (int[]) in.readObject();
          location = (SocketListener) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // Same method name as case 2 with an extra listener argument, read after the array.
        server.deRegisterForTraps(trapIDs, location);
        try {
          remoteCall.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 4: {
        // deleteAllTrapFilters takes no arguments, so the input is released at once without being
        // read.
        remoteCall.releaseInputStream();
        boolean $result = server.deleteAllTrapFilters();
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          // The boolean result is sent as a primitive with writeBoolean, so the caller must read
          // it with a matching primitive read.
          out.writeBoolean($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 5: {
        remoteCall.releaseInputStream();
        // Same no-argument pattern as case 4; only the server method differs.
        boolean $result = server.deleteAllTrapParsers();
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeBoolean($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 6: {
        String[] oids;
        try {
          ObjectInput in = remoteCall.getInputStream();
          oids = (String[]) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        boolean $result = server.deleteTrapParsers(oids);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeBoolean($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 7: {
        String[] trapNodes;
        boolean disabled;
        try {
          ObjectInput in = remoteCall.getInputStream();
          // The name array is read as an object and the flag as a primitive, in that order.
          trapNodes = (String[]) in.readObject();
          disabled = in.readBoolean();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        boolean $result = server.disableTrapsForGroups(trapNodes, disabled);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeBoolean($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 8: {
        String[] trapNodes;
        boolean disabled;
        try {
          ObjectInput in = remoteCall.getInputStream();
          trapNodes = (String[]) in.readObject();
          disabled = in.readBoolean();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // Same argument layout as case 7; only the index decides whether the group or the node
        // method runs.
        boolean $result = server.disableTrapsForNodes(trapNodes, disabled);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeBoolean($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 9: {
        String[] locations;
        boolean enable;
        try {
          ObjectInput in = remoteCall.getInputStream();
          locations = (String[]) in.readObject();
          enable = in.readBoolean();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // enableFilters returns void, so only the normal-return stream is opened below, with no
        // value written.
        server.enableFilters(locations, enable);
        try {
          remoteCall.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 10: {
        String[] locations;
        boolean enable;
        try {
          ObjectInput in = remoteCall.getInputStream();
          locations = (String[]) in.readObject();
          enable = in.readBoolean();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // Same layout as case 9, dispatched to the parser method instead of the filter method.
        server.enableParsers(locations, enable);
        try {
          remoteCall.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 11: {
        String[] allTrapNodes;
        try {
          ObjectInput in = remoteCall.getInputStream();
          allTrapNodes = (String[]) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        boolean $result = server.enableTrapsForGroups(allTrapNodes);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeBoolean($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 12: {
        String[] allTrapNodes;
        try {
          ObjectInput in = remoteCall.getInputStream();
          allTrapNodes = (String[]) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // Same single-array layout as case 11; the node variant is chosen by index alone.
        boolean $result = server.enableTrapsForNodes(allTrapNodes);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeBoolean($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 13: {
        remoteCall.releaseInputStream();
        // An array result is written with writeObject as one object, so a null array from the
        // server goes back to the caller as null.
        TrapFilterHolder[] $result = server.getAllTrapFilters();
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeObject($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 14: {
        remoteCall.releaseInputStream();
        // No arguments are read; the parser array returned by the server is sent whole as one
        // object.
        TrapParser[] $result = server.getAllTrapParsers();
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeObject($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 15: {
        remoteCall.releaseInputStream();
        String[] $result = server.getGroupsDisabledForTraps();
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeObject($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 16: {
        remoteCall.releaseInputStream();
        // Same pattern as case 15, returning the node list instead of the group list.
        String[] $result = server.getNodesDisabledForTraps();
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeObject($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 17: {
        String fileLocation;
        try {
          ObjectInput in = remoteCall.getInputStream();
          fileLocation = (String) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // The file location string is passed to the server as received; how it is resolved is up
        // to getTrapFiltersFromFile.
        TrapFilterHolder[] $result = server.getTrapFiltersFromFile(fileLocation);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeObject($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 18: {
        String[] oids;
        try {
          ObjectInput in = remoteCall.getInputStream();
          oids = (String[]) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // The array of strings is read as one object and the parser array result is written back
        // as one object.
        TrapParser[] $result = server.getTrapParsers(oids);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeObject($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 19: {
        String fileLocation;
        try {
          ObjectInput in = remoteCall.getInputStream();
          fileLocation = (String) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // Same single-string layout as case 17, but the server returns TrapParser entries rather
        // than filter holders.
        TrapParser[] $result = server.getTrapParsersFromFile(fileLocation);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeObject($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 20: {
        String mibLocation;
        try {
          ObjectInput in = remoteCall.getInputStream();
          mibLocation = (String) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // The string argument goes to getTrapParsersFromMib; the result array is written the same
        // way as in the other getters.
        TrapParser[] $result = server.getTrapParsersFromMib(mibLocation);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeObject($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 21: {
        int trapID;
        SocketListener location;
        try {
          ObjectInput in = remoteCall.getInputStream();
          // Same argument layout as case 1, an int then a listener, but this case registers
          // instead of deregistering; the two differ only by index.
          trapID = in.readInt();
          location = (SocketListener) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        server.registerForTrap(trapID, location);
        try {
          remoteCall.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 22: {
        int[] trapIDs;
        try {
          ObjectInput in = remoteCall.getInputStream();
          trapIDs = (int[]) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // One-argument overload of registerForTraps; the overload that also takes a listener is
        // case 23.
        server.registerForTraps(trapIDs);
        try {
          remoteCall.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 23: {
        int[] trapIDs;
        SocketListener location;
        try {
          ObjectInput in = remoteCall.getInputStream();
          trapIDs = (int[]) in.readObject();
          location = (SocketListener) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // The array is read before the listener, matching the parameter order in op[23].
        server.registerForTraps(trapIDs, location);
        try {
          remoteCall.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 24: {
        TrapFilterHolder[] mFilters;
        String fileLoc;
        try {
          ObjectInput in = remoteCall.getInputStream();
          // The filter array is read before the file location string; both are objects, so either
          // may arrive as null.
          mFilters = (TrapFilterHolder[]) in.readObject();
          fileLoc = (String) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        boolean $result = server.saveTrapFiltersToFile(mFilters, fileLoc);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeBoolean($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 25: {
        TrapParser[] trapParser;
        String fileLoc;
        try {
          ObjectInput in = remoteCall.getInputStream();
          trapParser = (TrapParser[]) in.readObject();
          fileLoc = (String) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // Mirrors case 24 for parsers: the array first, then the file location, with a boolean
        // result.
        boolean $result = server.saveTrapParsersToFile(trapParser, fileLoc);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeBoolean($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 26: {
        boolean enableReceiveTraps;
        try {
          ObjectInput in = remoteCall.getInputStream();
          // Only a primitive boolean is read, which cannot raise ClassNotFoundException, so this
          // case catches IOException alone.
          enableReceiveTraps = in.readBoolean();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // The flag is passed straight to the server; no value is written back since the method
        // returns void.
        server.setEnableReceiveTraps(enableReceiveTraps);
        try {
          remoteCall.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 27: {
        TrapFilterHolder filter;
        boolean forceWrite;
        try {
          ObjectInput in = remoteCall.getInputStream();
          // The filter holder object is read before the forceWrite flag, the order in which the
          // parameters appear in op[27].
          filter = (TrapFilterHolder) in.readObject();
          forceWrite = in.readBoolean();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        boolean $result = server.setTrapFilter(filter, forceWrite);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeBoolean($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 28: {
        TrapFilterHolder[] filters;
        boolean enable;
        boolean forceWrite;
        try {
          ObjectInput in = remoteCall.getInputStream();
          // Three arguments: the array first, then two booleans in the order enable, forceWrite; a
          // caller writing the flags in the other order would swap their meaning without any
          // error.
          filters = (TrapFilterHolder[]) in.readObject();
          enable = in.readBoolean();
          forceWrite = in.readBoolean();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        boolean $result = server.setTrapFilters(filters, enable, forceWrite);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeBoolean($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 29: {
        TrapParser parser;
        try {
          ObjectInput in = remoteCall.getInputStream();
          parser = (TrapParser) in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        // A single parser object is the only argument; its boolean result is written back as a
        // primitive.
        boolean $result = server.setTrapParser(parser);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeBoolean($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      case 30: {
        TrapParser[] trapParsers;
        boolean forceWrite;
        try {
          ObjectInput in = remoteCall.getInputStream();
          trapParsers = (TrapParser[]) in.readObject();
          // The flag follows the parser array, as in op[30]; after the read the pattern is the
          // same as case 28 without the enable flag.
          forceWrite = in.readBoolean();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          remoteCall.releaseInputStream();
        }
        boolean $result = server.setTrapParsers(trapParsers, forceWrite);
        try {
          ObjectOutput out = remoteCall.getResultStream(true);
          out.writeBoolean($result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
        break;
      }
      // Reached only when a non-negative method number outside 0 to 30 passes the interface hash
      // check, since the hash chain assigns no other indices.
      default:
        throw new UnmarshalException("invalid method number");
    }
  }

  static {
    // Sized for the 31 indices used by dispatch; each entry's position must equal the case label
    // that calls that method.
    Operation[] op = new Operation[31];
    // Entries are in sorted order of method name, then parameter list; an entry's position, its
    // sel value in the hash chain and its case label must stay equal.
    op[0] = new Operation("void deRegister(com.adventnet.nms.trap.SocketListener)");
    op[1] = new Operation("void deRegisterForTrap(int, com.adventnet.nms.trap.SocketListener)");
    op[2] = new Operation("void deRegisterForTraps(int[])");
    op[3] = new Operation("void deRegisterForTraps(int[], com.adventnet.nms.trap.SocketListener)");
    op[4] = new Operation("boolean deleteAllTrapFilters()");
    op[5] = new Operation("boolean deleteAllTrapParsers()");
    op[6] = new Operation("boolean deleteTrapParsers(java.lang.String[])");
    op[7] = new Operation("boolean disableTrapsForGroups(java.lang.String[], boolean)");
    op[8] = new Operation("boolean disableTrapsForNodes(java.lang.String[], boolean)");
    op[9] = new Operation("void enableFilters(java.lang.String[], boolean)");
    op[10] = new Operation("void enableParsers(java.lang.String[], boolean)");
    op[11] = new Operation("boolean enableTrapsForGroups(java.lang.String[])");
    op[12] = new Operation("boolean enableTrapsForNodes(java.lang.String[])");
    // For a method returning an array, the signature string puts the array brackets after the
    // parameter list, as here for TrapFilterHolder getAllTrapFilters()[].
    op[13] = new Operation("com.adventnet.nms.eventdb.TrapFilterHolder getAllTrapFilters()[]");
    op[14] = new Operation("com.adventnet.nms.eventdb.TrapParser getAllTrapParsers()[]");
    op[15] = new Operation("java.lang.String getGroupsDisabledForTraps()[]");
    op[16] = new Operation("java.lang.String getNodesDisabledForTraps()[]");
    op[17] = new Operation("com.adventnet.nms.eventdb.TrapFilterHolder getTrapFiltersFromFile(java.lang.String)[]");
    op[18] = new Operation("com.adventnet.nms.eventdb.TrapParser getTrapParsers(java.lang.String[])[]");
    op[19] = new Operation("com.adventnet.nms.eventdb.TrapParser getTrapParsersFromFile(java.lang.String)[]");
    op[20] = new Operation("com.adventnet.nms.eventdb.TrapParser getTrapParsersFromMib(java.lang.String)[]");
    op[21] = new Operation("void registerForTrap(int, com.adventnet.nms.trap.SocketListener)");
    op[22] = new Operation("void registerForTraps(int[])");
    op[23] = new Operation("void registerForTraps(int[], com.adventnet.nms.trap.SocketListener)");
    op[24] = new Operation("boolean saveTrapFiltersToFile(com.adventnet.nms.eventdb.TrapFilterHolder[], java.lang.String)");
    op[25] = new Operation("boolean saveTrapParsersToFile(com.adventnet.nms.eventdb.TrapParser[], java.lang.String)");
    op[26] = new Operation("void setEnableReceiveTraps(boolean)");
    op[27] = new Operation("boolean setTrapFilter(com.adventnet.nms.eventdb.TrapFilterHolder, boolean)");
    op[28] = new Operation("boolean setTrapFilters(com.adventnet.nms.eventdb.TrapFilterHolder[], boolean, boolean)");
    op[29] = new Operation("boolean setTrapParser(com.adventnet.nms.eventdb.TrapParser)");
    op[30] = new Operation("boolean setTrapParsers(com.adventnet.nms.eventdb.TrapParser[], boolean)");
    // The final field is assigned only after every slot is filled, so it never refers to a partly
    // built table.
    operations = op;
  }
}
