/*
 * Receives remote calls for the topology API and runs each one against a ThinTopoAPIImpl object.
 * dispatch first works out which of the 52 operations is meant. If the operation number is
 * negative, it looks up a per-method hash; otherwise it checks the whole-interface hash. Each
 * switch case then reads that operation's arguments from the call's input stream in signature
 * order, releases the input stream, invokes the matching implementation method and writes the
 * result into the result stream. Stream failures are rewrapped as UnmarshalException or
 * MarshalException, and the static operation table and interface hash are shared by every call.
 */
package com.adventnet.nms.fe.topo;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements the java.rmi.server.Skeleton contract, so the RMI runtime calls dispatch for each
 * incoming request and getOperations to list what can be called. The class keeps no per-call
 * fields, only the two static constants below, so one instance can serve calls without carrying
 * data from one call to the next.
 */
public final class ThinTopoAPIImpl_Skel implements Skeleton {
   /**
    * Describes each remote method by its signature, and an entry's position in this array is the
    * operation number that the switch in dispatch uses. For example, entry 5 is
    * addObjectProperties, and case 5 reads a String, a Properties and three booleans to call it.
    * Adding, removing or reordering an entry without the same change to the switch cases and the
    * hash chain would send calls to the wrong method with misread arguments.
    */
   private static final Operation[] operations = {new Operation("boolean addNetwork(java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean addNodeToTopoDB(java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean addNodeToTopoDB(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)"), new Operation("boolean addNodesToTopoDB(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean addNodesToTopoDB(java.lang.String, java.lang.String[], java.lang.String)"), new Operation("java.lang.String addObjectProperties(java.lang.String, java.util.Properties, boolean, boolean, boolean)"), new Operation("boolean addUserProperty(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean changeDiscInterval(java.lang.String, java.lang.String, int)"), new Operation("boolean changePingRetries(java.lang.String, java.lang.String, int)"), new Operation("boolean changeSnmpRetries(java.lang.String, java.lang.String, int)"), new Operation("boolean deleteObject(java.lang.String, java.lang.String, boolean)"), new Operation("boolean deleteObjectAndSubElements(java.lang.String, java.lang.String)"), new Operation("boolean dontDiscoverNetwork(java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean dontDiscoverNode(java.lang.String, java.lang.String, java.lang.String)"), new Operation("java.util.Vector getCompleteList()"), new Operation("java.util.Properties getDiscoveryParameters(java.lang.String)"), new Operation("java.util.Vector getGroupNames(java.lang.String)"), new Operation("java.lang.String getGroupNamesOfMO(java.lang.String, java.lang.String)[]"), new Operation("java.util.Vector getInterfaces(java.lang.String)"), new Operation("java.util.Vector getInterfacesOfNetwork(java.lang.String, java.lang.String)"), new Operation("java.util.Vector getInterfacesOfNode(java.lang.String, java.lang.String)"), new Operation("java.lang.String getLocalNetworkAddrs(java.lang.String)"), new Operation("java.lang.String getMOClassHierarchy(java.lang.String, java.lang.String)[]"), new Operation("java.lang.String getMOHierarchyForClass(java.lang.String, java.lang.String)[]"), new Operation("java.util.Vector getMembersOfGroup(java.lang.String, java.lang.String)"), new Operation("java.util.Vector getNetworks(java.lang.String)"), new Operation("java.util.Properties getNodeProperties(java.lang.String, java.lang.String)"), new Operation("java.util.Vector getNodes(java.lang.String)"), new Operation("java.util.Vector getNodesOfNetwork(java.lang.String, java.lang.String)"), new Operation("int getNumInterfaces(java.lang.String)"), new Operation("int getNumNetworks(java.lang.String)"), new Operation("int getNumNodes(java.lang.String)"), new Operation("int getNumObjects(java.lang.String)"), new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"), new Operation("java.util.Vector getObjects(java.lang.String, java.lang.String, java.util.Properties)"), new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"), new Operation("java.util.Hashtable getSeedFileParameters(java.lang.String)"), new Operation("boolean refreshObject(java.lang.String, java.lang.String, java.util.Properties)"), new Operation("boolean removeAddressRangeToDiscover(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean removeMOFromGroup(java.lang.String, java.lang.String[], java.lang.String)"), new Operation("boolean removeNodeFromTopoDB(java.lang.String, java.lang.String)"), new Operation("boolean removeNodesFromTopoDB(java.lang.String, java.lang.String[])"), new Operation("boolean removeUserProperty(java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean setAddressRangeToDiscover(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean setDiscover(java.lang.String, java.lang.String, boolean)"), new Operation("boolean setDiscoveryParameters(java.lang.String, java.util.Properties)"), new Operation("boolean setGroupForMembers(java.lang.String, java.lang.String[], java.lang.String)"), new Operation("boolean setGroupsForMO(java.lang.String, java.lang.String, java.lang.String[], boolean)"), new Operation("void setManaged(java.lang.String, java.lang.String, boolean)"), new Operation("boolean setManaged(java.lang.String, java.lang.String, boolean, java.lang.String)"), new Operation("boolean updateObjectProperties(java.lang.String, java.util.Properties)"), new Operation("boolean updateStatus(java.lang.String, java.lang.String, int)")};
   /**
    * Identifies the interface as a whole. When a caller passes a non-negative operation number it
    * must also pass exactly this value, or dispatch rejects the call with
    * SkeletonMismatchException before any argument is read.
    */
   private static final long interfaceHash = -3485772201483744364L;

   /**
    * Runs one remote call. It resolves opnum, casts remote to the implementation type, unmarshals
    * the arguments, invokes the method and marshals the result. Exceptions thrown by the
    * implementation method are not caught here and leave dispatch unchanged. Only stream failures
    * during argument reading or result writing are turned into the RMI marshalling exceptions.
    */
   public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception {
      // A negative operation number means the method is identified by its hash
      if(opnum < 0) {
         // Each hash is tested in turn and maps to one fixed index into the operations array, so a
         // hash-based caller needs no operation number. For example, a call with opnum -1 and the
         // hash tested two lines below ends in case 1, the three-String addNodeToTopoDB. The chain
         // assigns indexes 0 through 51 in order, one per branch, so every resolved opnum has a
         // matching case.
         if(hash == 5150937857440147680L) {
            opnum = 0;
         } else if(hash == 707104097116159473L) {
            opnum = 1;
         } else if(hash == 3880624537168869903L) {
            opnum = 2;
         } else if(hash == 7449005919626364585L) {
            opnum = 3;
         } else if(hash == 7295307536998101843L) {
            opnum = 4;
         } else if(hash == 7843766692832374153L) {
            opnum = 5;
         } else if(hash == -7664289990138040905L) {
            opnum = 6;
         } else if(hash == -7842103367018696815L) {
            opnum = 7;
         } else if(hash == 6744230481617880134L) {
            opnum = 8;
         } else if(hash == 6867397567712343141L) {
            opnum = 9;
         } else if(hash == 5450458918214893505L) {
            opnum = 10;
         } else if(hash == -3413508955281835383L) {
            opnum = 11;
         } else if(hash == -2607851243891876733L) {
            opnum = 12;
         } else if(hash == 1692241596561371658L) {
            opnum = 13;
         } else if(hash == 7759144329937907649L) {
            opnum = 14;
         } else if(hash == -5911520267143296824L) {
            opnum = 15;
         } else if(hash == 6293596546365865809L) {
            opnum = 16;
         } else if(hash == 3557454473059589247L) {
            opnum = 17;
         } else if(hash == -6146559146761753302L) {
            opnum = 18;
         } else if(hash == -6324435159464180280L) {
            opnum = 19;
         } else if(hash == -6427100002598752367L) {
            opnum = 20;
         } else if(hash == -6071227802585637418L) {
            opnum = 21;
         } else if(hash == 2403978024458345510L) {
            opnum = 22;
         } else if(hash == 777552267013781355L) {
            opnum = 23;
         } else if(hash == 7769984707771026965L) {
            opnum = 24;
         } else if(hash == 4575732494480532917L) {
            opnum = 25;
         } else if(hash == 1207998428316688698L) {
            opnum = 26;
         } else if(hash == -1746408877162195121L) {
            opnum = 27;
         } else if(hash == -2425273997048418627L) {
            opnum = 28;
         } else if(hash == 1276484288909147764L) {
            opnum = 29;
         } else if(hash == -3352546266399219761L) {
            opnum = 30;
         } else if(hash == -2183489883608577174L) {
            opnum = 31;
         } else if(hash == -4331405325509249274L) {
            opnum = 32;
         } else if(hash == 5605228135763525714L) {
            opnum = 33;
         } else if(hash == -352275205214725932L) {
            opnum = 34;
         } else if(hash == -3623265860312733156L) {
            opnum = 35;
         } else if(hash == -7124380118474948225L) {
            opnum = 36;
         } else if(hash == 9037998061681138727L) {
            opnum = 37;
         } else if(hash == -6328482377668368794L) {
            opnum = 38;
         } else if(hash == 9203601454335178422L) {
            opnum = 39;
         } else if(hash == 468910919240686244L) {
            opnum = 40;
         } else if(hash == -7822191736040021933L) {
            opnum = 41;
         } else if(hash == -5625319797072983609L) {
            opnum = 42;
         } else if(hash == 1271551957299263553L) {
            opnum = 43;
         } else if(hash == -5021603229376195347L) {
            opnum = 44;
         } else if(hash == -430087921251208461L) {
            opnum = 45;
         } else if(hash == -3291968967836987876L) {
            opnum = 46;
         } else if(hash == -5808346377726408407L) {
            opnum = 47;
         } else if(hash == 2632563807759752144L) {
            opnum = 48;
         } else if(hash == 8153739772175429995L) {
            opnum = 49;
         } else if(hash == 4609146342365744468L) {
            opnum = 50;
         } else {
            // The last known hash is tested by inequality, so any hash that matched none of the
            // earlier branches and is not this one ends here. Such a call is refused before any
            // argument is read.
            if(hash != -7560316629927044212L) {
               // Thrown before the input stream is opened or released; the call never reaches the
               // implementation, and opnum keeps its negative value.
               throw new UnmarshalException("invalid method hash");
            }

            // Reached only when hash equals the final value, which selects updateStatus, the last
            // entry of the operations array.
            opnum = 51;
         }
      } else if(hash != interfaceHash) {
         // With a non-negative opnum the hash is read as the interface hash instead of a method
         // hash. Any other value means the caller's numbering cannot be matched to this table.
         // When the hashes match, opnum is used exactly as sent and only the default case
         // range-checks it. So opnum 60 with the right interface hash ends in "invalid method
         // number", not here.
         throw new SkeletonMismatchException("interface hash mismatch");
      }

      // The cast throws ClassCastException if the runtime hands over any other Remote object. This
      // happens after opnum is resolved but before any stream is touched, so no arguments are
      // consumed in that case.
      ThinTopoAPIImpl impl = (ThinTopoAPIImpl)remote;
      // The argument variables are declared inside earlier cases and reassigned in later ones,
      // which Java allows because a switch body is a single block. Each case assigns every
      // variable it uses before reading it, which satisfies definite assignment. Removing the
      // cases that hold the declarations, such as 0, 2, 4, 5, 14, 16, 22 and 38, would leave later
      // cases without them and stop compilation.
      switch(opnum) {
      case 0:
         String arg0;
         String arg1;
         String arg2;
         try {
            // Arguments must be read in exactly the order the caller wrote them. Here that is the
            // three Strings of addNetwork, first to last, bound to arg0, arg1 and arg2.
            ObjectInput in = call.getInputStream();
            // readObject may return null, which the String cast passes through unchanged to the
            // implementation. A non-String object would raise ClassCastException, which neither
            // catch clause below wraps, so it leaves dispatch as is after the finally block runs.
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            arg2 = (String)in.readObject();
         } catch (IOException e) {
            // An IOException here covers a truncated or corrupt stream, for example an
            // EOFException when fewer than three objects were sent. The original exception is kept
            // as the cause.
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            // Raised when the stream names a class this side cannot load. It is folded into the
            // same UnmarshalException message as I/O errors, so the cause is the only way to tell
            // the two apart.
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            // Runs after a successful read and on every failure path, so the input side of the
            // call is always released. On the success path it is released before the
            // implementation method is invoked.
            call.releaseInputStream();
         }

         // Any exception thrown by addNetwork propagates out of dispatch from here, before a
         // result stream is requested.
         boolean networkAdded = impl.addNetwork(arg0, arg1, arg2);

         try {
            // getResultStream(true) marks the reply as a normal return. The boolean is written as
            // a primitive, so the caller must read it back with readBoolean rather than
            // readObject.
            call.getResultStream(true).writeBoolean(networkAdded);
            // Returning here ends dispatch. Without it, control would fall through into case 1 and
            // try to read a second set of arguments from a stream already released.
            return;
         } catch (IOException e) {
            // By this point addNetwork has already run, so a failed write leaves its effects in
            // place while the caller sees MarshalException.
            throw new MarshalException("error marshalling return", e);
         }
      // Same three-String layout as case 0, but routed to the three-argument addNodeToTopoDB. arg0
      // to arg2 are the variables declared in case 0, reassigned before use.
      case 1:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            arg2 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // The result is returned exactly as the implementation produced it; this class adds no
         // checks or translation between the implementation and the wire.
         boolean nodeAdded = impl.addNodeToTopoDB(arg0, arg1, arg2);

         try {
            call.getResultStream(true).writeBoolean(nodeAdded);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // This overload of addNodeToTopoDB takes four Strings and an int. It has its own operation
      // number and hash, separate from case 1, so a caller selects it by signature and not by
      // name.
      case 2:
         String arg3;
         int intArg;
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            arg2 = (String)in.readObject();
            arg3 = (String)in.readObject();
            // The int is read with readInt as a primitive, matching how a primitive parameter is
            // written. Reading it with readObject, or reading it before the fourth String, would
            // misread the stream and end in UnmarshalException.
            intArg = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // Called with five values read in order. For example, a caller sending "a", "b", "c", "d"
         // and 3 reaches the implementation as addNodeToTopoDB("a", "b", "c", "d", 3).
         boolean nodeAddedWithParams = impl.addNodeToTopoDB(arg0, arg1, arg2, arg3, intArg);

         try {
            call.getResultStream(true).writeBoolean(nodeAddedWithParams);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // Four Strings, reusing arg3 from case 2. The slot names match earlier cases, but here they
      // carry addNodesToTopoDB's four String parameters.
      case 3:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            arg2 = (String)in.readObject();
            arg3 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean nodesAdded = impl.addNodesToTopoDB(arg0, arg1, arg2, arg3);

         try {
            call.getResultStream(true).writeBoolean(nodesAdded);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // Reads a String, a String array and a String, in that order, for the array overload of
      // addNodesToTopoDB. The same layout is shared by cases 39 and 46.
      case 4:
         String[] names;
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            // The whole array arrives as one serialized object. Null or an empty array is passed
            // to the implementation exactly as received.
            names = (String[])in.readObject();
            arg1 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean nodeListAdded = impl.addNodesToTopoDB(arg0, names, arg1);

         try {
            call.getResultStream(true).writeBoolean(nodeListAdded);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // Mixes one String, one Properties object and three primitive booleans. The booleans are
      // read in signature order into flag0, flag1 and flag2; later cases reuse flag0 only.
      case 5:
         Properties props;
         boolean flag0;
         boolean flag1;
         boolean flag2;
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            // Properties is read as an object, so its keys and values arrive as a single
            // deserialized table. A null Properties is passed on as null.
            props = (Properties)in.readObject();
            flag0 = in.readBoolean();
            flag1 = in.readBoolean();
            flag2 = in.readBoolean();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // For example, sending "x", a table and true, false, true reaches the implementation as
         // addObjectProperties("x", table, true, false, true), with each flag in its own position.
         String addedName = impl.addObjectProperties(arg0, props, flag0, flag1, flag2);

         try {
            // The String result is written with writeObject, so a null return travels back as null
            // instead of failing.
            call.getResultStream(true).writeObject(addedName);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // Four Strings for addUserProperty, read with the same pattern as case 3.
      case 6:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            arg2 = (String)in.readObject();
            arg3 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean userPropertyAdded = impl.addUserProperty(arg0, arg1, arg2, arg3);

         try {
            call.getResultStream(true).writeBoolean(userPropertyAdded);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // Cases 7, 8 and 9 share the layout String, String, int and differ only in which
      // implementation method receives the values.
      case 7:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            // intArg was declared in case 2 and is reassigned here before use.
            intArg = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean intervalChanged = impl.changeDiscInterval(arg0, arg1, intArg);

         try {
            call.getResultStream(true).writeBoolean(intervalChanged);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 8:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            intArg = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // Receives the same three values as case 7 would. Only the operation number decides
         // whether the int goes to changeDiscInterval or changePingRetries.
         boolean pingRetriesChanged = impl.changePingRetries(arg0, arg1, intArg);

         try {
            call.getResultStream(true).writeBoolean(pingRetriesChanged);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 9:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            intArg = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean snmpRetriesChanged = impl.changeSnmpRetries(arg0, arg1, intArg);

         try {
            call.getResultStream(true).writeBoolean(snmpRetriesChanged);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // Two Strings then a boolean read with readBoolean. flag1 and flag2 keep whatever they held
      // in the declaring case and are not used here.
      case 10:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            flag0 = in.readBoolean();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean deleted = impl.deleteObject(arg0, arg1, flag0);

         try {
            call.getResultStream(true).writeBoolean(deleted);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // Only two Strings are read for deleteObjectAndSubElements, unlike case 10, which reads a
      // third, boolean argument for deleteObject.
      case 11:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean subElementsDeleted = impl.deleteObjectAndSubElements(arg0, arg1);

         try {
            call.getResultStream(true).writeBoolean(subElementsDeleted);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // Three Strings, the same layout as case 0; only the target method differs.
      case 12:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            arg2 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean networkExcluded = impl.dontDiscoverNetwork(arg0, arg1, arg2);

         try {
            call.getResultStream(true).writeBoolean(networkExcluded);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 13:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            arg2 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // Exceptions from dontDiscoverNode propagate without a result stream being opened, the
         // same as every other case.
         boolean nodeExcluded = impl.dontDiscoverNode(arg0, arg1, arg2);

         try {
            call.getResultStream(true).writeBoolean(nodeExcluded);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // getCompleteList takes no parameters, so nothing is read. The input stream is still
      // released before the call, keeping the same order of steps as every other case.
      case 14:
         call.releaseInputStream();
         Vector objectList = impl.getCompleteList();

         try {
            // The Vector is written as a single object, so every element must be serializable.
            // Otherwise the resulting IOException is turned into MarshalException after the list
            // has already been built.
            call.getResultStream(true).writeObject(objectList);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 15:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // Properties is a Hashtable, so the result goes through writeObject like any other
         // object; a null result is sent as null.
         Properties discoveryParameters = impl.getDiscoveryParameters(arg0);

         try {
            call.getResultStream(true).writeObject(discoveryParameters);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 16:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // list is declared here and reused by the other Vector-returning cases 18 through 28.
         // objectList, declared in case 14, serves cases 33 and 34.
         Vector list = impl.getGroupNames(arg0);

         try {
            call.getResultStream(true).writeObject(list);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 17:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // Returns a String array, written as one object with writeObject.
         String[] groupNamesOfMO = impl.getGroupNamesOfMO(arg0, arg1);

         try {
            call.getResultStream(true).writeObject(groupNamesOfMO);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 18:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // One String in, one Vector out; the Vector is held in list from case 16.
         list = impl.getInterfaces(arg0);

         try {
            call.getResultStream(true).writeObject(list);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 19:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // Two Strings go to getInterfacesOfNetwork in the order read, first arg0 then arg1.
         list = impl.getInterfacesOfNetwork(arg0, arg1);

         try {
            call.getResultStream(true).writeObject(list);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 20:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         list = impl.getInterfacesOfNode(arg0, arg1);

         try {
            call.getResultStream(true).writeObject(list);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 21:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // A single String result, written as an object, so null is allowed.
         String localNetworkAddrs = impl.getLocalNetworkAddrs(arg0);

         try {
            call.getResultStream(true).writeObject(localNetworkAddrs);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 22:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // hierarchy is declared here and reused by case 23. Both methods take two Strings and
         // return a String array.
         String[] hierarchy = impl.getMOClassHierarchy(arg0, arg1);

         try {
            call.getResultStream(true).writeObject(hierarchy);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 23:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         hierarchy = impl.getMOHierarchyForClass(arg0, arg1);

         try {
            call.getResultStream(true).writeObject(hierarchy);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 24:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // Two String arguments, with the Vector result reusing list.
         list = impl.getMembersOfGroup(arg0, arg1);

         try {
            call.getResultStream(true).writeObject(list);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 25:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         list = impl.getNetworks(arg0);

         try {
            call.getResultStream(true).writeObject(list);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 26:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // The Properties result is written whole; changes the caller makes to its copy do not
         // reach the implementation.
         Properties nodeProperties = impl.getNodeProperties(arg0, arg1);

         try {
            call.getResultStream(true).writeObject(nodeProperties);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 27:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         list = impl.getNodes(arg0);

         try {
            call.getResultStream(true).writeObject(list);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 28:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         list = impl.getNodesOfNetwork(arg0, arg1);

         try {
            call.getResultStream(true).writeObject(list);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 29:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // Integer results are written with writeInt as primitives. Cases 29 to 32 all take one
         // String and return an int this way, so the caller must read with readInt.
         int numInterfaces = impl.getNumInterfaces(arg0);

         try {
            call.getResultStream(true).writeInt(numInterfaces);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 30:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         int numNetworks = impl.getNumNetworks(arg0);

         try {
            call.getResultStream(true).writeInt(numNetworks);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 31:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         int numNodes = impl.getNumNodes(arg0);

         try {
            call.getResultStream(true).writeInt(numNodes);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 32:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         int numObjects = impl.getNumObjects(arg0);

         try {
            call.getResultStream(true).writeInt(numObjects);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // The only operation whose sole argument is a Properties object. arg0 is neither read nor
      // changed here.
      case 33:
         try {
            ObjectInput in = call.getInputStream();
            props = (Properties)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         objectList = impl.getObjectNamesWithProps(props);

         try {
            call.getResultStream(true).writeObject(objectList);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 34:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            // Properties follows the two Strings, matching the getObjects signature order; reading
            // it first would misread the stream.
            props = (Properties)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         objectList = impl.getObjects(arg0, arg1, props);

         try {
            call.getResultStream(true).writeObject(objectList);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 35:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         Properties objectProperties = impl.getPropertiesOfObject(arg0);

         try {
            call.getResultStream(true).writeObject(objectProperties);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 36:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // The Hashtable result is written whole. As with the Vector cases, contents that cannot
         // be serialized surface as MarshalException.
         Hashtable seedFileParameters = impl.getSeedFileParameters(arg0);

         try {
            call.getResultStream(true).writeObject(seedFileParameters);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 37:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            props = (Properties)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // refreshObject receives two Strings and a Properties table, read in that order.
         boolean refreshed = impl.refreshObject(arg0, arg1, props);

         try {
            call.getResultStream(true).writeBoolean(refreshed);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 38:
         // arg4 is declared here for the five-String signatures and reused by case 43.
         String arg4;
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            arg2 = (String)in.readObject();
            arg3 = (String)in.readObject();
            arg4 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean rangeRemoved = impl.removeAddressRangeToDiscover(arg0, arg1, arg2, arg3, arg4);

         try {
            call.getResultStream(true).writeBoolean(rangeRemoved);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 39:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            // Same String, String array, String layout as cases 4 and 46.
            names = (String[])in.readObject();
            arg1 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean removedFromGroup = impl.removeMOFromGroup(arg0, names, arg1);

         try {
            call.getResultStream(true).writeBoolean(removedFromGroup);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 40:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean nodeRemoved = impl.removeNodeFromTopoDB(arg0, arg1);

         try {
            call.getResultStream(true).writeBoolean(nodeRemoved);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 41:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            // Only a String and a String array are read. arg1 is not read in this case, so it is
            // not passed to the implementation.
            names = (String[])in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean nodesRemoved = impl.removeNodesFromTopoDB(arg0, names);

         try {
            call.getResultStream(true).writeBoolean(nodesRemoved);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 42:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            arg2 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // Three Strings, read in the same order as case 0.
         boolean userPropertyRemoved = impl.removeUserProperty(arg0, arg1, arg2);

         try {
            call.getResultStream(true).writeBoolean(userPropertyRemoved);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // Five Strings, the same layout as case 38, but routed to setAddressRangeToDiscover.
      case 43:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            arg2 = (String)in.readObject();
            arg3 = (String)in.readObject();
            arg4 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean rangeSet = impl.setAddressRangeToDiscover(arg0, arg1, arg2, arg3, arg4);

         try {
            call.getResultStream(true).writeBoolean(rangeSet);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 44:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            flag0 = in.readBoolean();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // setDiscover receives two Strings and the boolean read with readBoolean.
         boolean discoverSet = impl.setDiscover(arg0, arg1, flag0);

         try {
            call.getResultStream(true).writeBoolean(discoverSet);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 45:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            props = (Properties)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // A String then a Properties object, the same layout as case 50 but a different target
         // method.
         boolean parametersSet = impl.setDiscoveryParameters(arg0, props);

         try {
            call.getResultStream(true).writeBoolean(parametersSet);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 46:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            names = (String[])in.readObject();
            arg1 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // The array is passed as received; null or empty arrays reach setGroupForMembers
         // unchanged.
         boolean groupSet = impl.setGroupForMembers(arg0, names, arg1);

         try {
            call.getResultStream(true).writeBoolean(groupSet);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 47:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            // Here the array comes third and the boolean last, unlike cases 4, 39 and 46, where
            // the array is the second argument.
            names = (String[])in.readObject();
            flag0 = in.readBoolean();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean groupsSet = impl.setGroupsForMO(arg0, arg1, names, flag0);

         try {
            call.getResultStream(true).writeBoolean(groupsSet);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      // The void overload of setManaged. It and case 49 share a name but have separate operation
      // numbers and hashes, and different argument layouts.
      case 48:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            flag0 = in.readBoolean();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         impl.setManaged(arg0, arg1, flag0);

         try {
            // No value is written, but the result stream is still obtained with true. Obtaining it
            // is what marks the call as having returned normally with an empty result.
            call.getResultStream(true);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 49:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            // The boolean sits between the second and third Strings, so it must be read at this
            // point. Reading arg2 before it would misread the stream and end in an unmarshalling
            // failure.
            flag0 = in.readBoolean();
            arg2 = (String)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // For example, sending "n", "m", true and "u" reaches the implementation as
         // setManaged("n", "m", true, "u"), the four-argument overload that returns a boolean.
         boolean managedSet = impl.setManaged(arg0, arg1, flag0, arg2);

         try {
            call.getResultStream(true).writeBoolean(managedSet);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 50:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            props = (Properties)in.readObject();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         // updateObjectProperties receives the String and the Properties table in that order.
         boolean propertiesUpdated = impl.updateObjectProperties(arg0, props);

         try {
            call.getResultStream(true).writeBoolean(propertiesUpdated);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      case 51:
         try {
            ObjectInput in = call.getInputStream();
            arg0 = (String)in.readObject();
            arg1 = (String)in.readObject();
            // String, String, int, the same layout as cases 7 to 9, read into the same variables.
            intArg = in.readInt();
         } catch (IOException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling arguments", e);
         } finally {
            call.releaseInputStream();
         }

         boolean statusUpdated = impl.updateStatus(arg0, arg1, intArg);

         try {
            call.getResultStream(true).writeBoolean(statusUpdated);
            return;
         } catch (IOException e) {
            throw new MarshalException("error marshalling return", e);
         }
      default:
         // Reached only when a non-negative opnum passed the interface hash check but lies outside
         // 0 to 51. The hash path cannot get here because it only assigns indexes in that range.
         throw new UnmarshalException("invalid method number");
      }
   }

   /**
    * Returns a copy of the array so callers cannot replace or reorder the entries that define
    * operation numbering. The copy is shallow, so the Operation objects themselves are shared.
    */
   public Operation[] getOperations() {
      return operations.clone();
   }
}
