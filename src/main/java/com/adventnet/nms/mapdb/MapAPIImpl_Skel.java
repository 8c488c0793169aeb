/*
 * Serves incoming Java RMI calls for a MapAPIImpl object on the server side: dispatch turns one
 * call into a plain method call and sends the answer back. The operation number, or the method
 * hash when that number is negative, resolves to an index that lines up with the operations table,
 * so index 0 is addContainer and index 37 is updateSymbol. Each branch reads its arguments from
 * the call's input stream in parameter order, releases that stream, invokes the matching
 * MapAPIImpl method, then opens a normal-return result stream and writes any result. Read failures
 * become UnmarshalException and write failures become MarshalException, while exceptions from the
 * server method leave dispatch unchanged.
 */
package com.adventnet.nms.mapdb;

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
import java.util.Properties;
import java.util.Vector;

/**
 * Implements Skeleton so the RMI runtime can route calls for a MapAPIImpl through dispatch. It has
 * no instance fields: everything one call needs comes from the dispatch parameters or from the two
 * static final fields, so calls do not share mutable state through this class.
 */
public final class MapAPIImpl_Skel
    implements Skeleton
{
    /**
     * Signatures of the 38 remote methods, where position n names the method that case n of
     * dispatch runs. The table, the hash chain and the switch must stay in step, so adding,
     * removing or reordering a method means changing all three together. Overloads take separate
     * slots, for example the two addMap forms at 5 and 6, and are told apart only by that index.
     */
    private static final Operation operations[] = {
        new Operation("boolean addContainer(java.lang.String, java.util.Properties)"), new Operation("boolean addCustomMap(java.lang.String, java.util.Properties, java.util.Properties)"), new Operation("boolean addCustomMap(java.lang.String, java.util.Properties, java.util.Properties, int)"), new Operation("boolean addGroup(java.lang.String, java.util.Properties)"), new Operation("boolean addLink(java.lang.String, java.util.Properties)"), 
        new Operation("boolean addMap(java.lang.String, java.util.Properties)"), new Operation("boolean addMap(java.lang.String, java.util.Properties, int)"), new Operation("void addObjects(java.lang.String, java.util.Vector)"), new Operation("boolean addSymbol(java.lang.String, java.util.Properties)"), new Operation("boolean deleteContainer(java.lang.String, java.lang.String)"), 
        new Operation("boolean deleteGroup(java.lang.String, java.lang.String)"), new Operation("boolean deleteLink(java.lang.String, java.lang.String)"), new Operation("boolean deleteMap(java.lang.String)"), new Operation("boolean deleteSymbol(java.lang.String, java.lang.String)"), new Operation("boolean doesTheMapExist(java.lang.String)"), 
        new Operation("java.util.Vector getAllSymbolProperties(java.lang.String)"), new Operation("java.util.Vector getCompleteList()"), new Operation("java.util.Vector getCustomMapNames()"), new Operation("java.util.Vector getDefaultMapNames()"), new Operation("java.util.Properties getLinkProperties(java.lang.String, java.lang.String)"), 
        new Operation("com.adventnet.nms.mapdb.MapDB getMap(java.lang.String)"), new Operation("java.util.Vector getMapNames()"), new Operation("java.lang.Object getObject(java.lang.String)"), new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"), new Operation("java.util.Vector getObjects(java.lang.String, java.util.Properties)"), 
        new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"), new Operation("java.util.Vector getSymbolNames(java.lang.String)"), new Operation("java.util.Vector getSymbolNamesAssociatedWithObject(java.lang.String)"), new Operation("java.util.Vector getSymbolNamesAssociatedWithObject(java.lang.String, java.lang.String)"), new Operation("java.util.Properties getSymbolProperties(java.lang.String, java.lang.String)"), 
        new Operation("void saveMapManagerState()"), new Operation("boolean setAutoCommit(boolean)"), new Operation("boolean updateContainer(java.lang.String, java.util.Properties)"), new Operation("boolean updateGroup(java.lang.String, java.util.Properties)"), new Operation("boolean updateLink(java.lang.String, java.util.Properties)"), 
        new Operation("boolean updateMap(java.lang.String, java.util.Properties)"), new Operation("boolean updateMap(java.lang.String, java.util.Properties, java.util.Properties)"), new Operation("boolean updateSymbol(java.lang.String, java.util.Properties)")
    };
    
    /**
     * Hash for the remote interface as a whole. When a caller sends a non-negative operation
     * number, dispatch accepts it only if the accompanying hash equals this value; otherwise it
     * throws SkeletonMismatchException before reading anything from the call or touching the
     * server object.
     */
    private static final long interfaceHash = 6195812534368095157L;

    /**
     * Nothing to initialise, since the only fields are static and final.
     */
    public MapAPIImpl_Skel()
    {
    }

    /**
     * Lists the remote methods in index order, matching the numbers dispatch accepts.
     */
    public Operation[] getOperations()
    {
        // Returns a copy so a caller that writes into the returned array cannot change the shared
        // table that the dispatch indices rely on; the copy is shallow, so the Operation objects
        // themselves are the same instances.
        return operations.clone();
    }

    /**
     * Runs one remote call against obj. A non-negative opnum is used directly as the method index
     * and must come with interfaceHash; a negative opnum makes the hash alone choose the method.
     * obj must be a MapAPIImpl. An unknown hash or index raises UnmarshalException, and any
     * exception thrown by the server method passes straight out of dispatch to its caller.
     */
    public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
        throws Exception
    {
        // var holds the resolved method index. It starts as opnum so that a non-negative number is
        // used unchanged; for example opnum 14 with the interface hash runs doesTheMapExist, and
        // opnum 31 runs setAutoCommit.
        int var = opnum;
        // A negative operation number means the method is identified by its hash
        if(var < 0)
        {
            // Each method hash maps to that method's position in operations, so this chain covers
            // exactly the indices 0 to 37 that the switch handles. An unmatched hash is rejected
            // before any argument is read, and on this path the interface hash is not compared at
            // all. Example: a call with opnum -1 and the hash that sets var to 20 is dispatched to
            // getMap.
            if(hash == -7865638821843834476L)
                var = 0;
            else
            if(hash == -5514069208173790318L)
                var = 1;
            else
            if(hash == -6248920379683871258L)
                var = 2;
            else
            if(hash == -8960073005867118149L)
                var = 3;
            else
            if(hash == -7820654726983618556L)
                var = 4;
            else
            if(hash == 1818007711596423763L)
                var = 5;
            else
            if(hash == -1393620395874748054L)
                var = 6;
            else
            if(hash == 266705433446996706L)
                var = 7;
            else
            if(hash == 5493403032471113666L)
                var = 8;
            else
            if(hash == 917507457789100002L)
                var = 9;
            else
            if(hash == -496147350914021688L)
                var = 10;
            else
            if(hash == -2149695623560913211L)
                var = 11;
            else
            if(hash == -6734456695655687741L)
                var = 12;
            else
            if(hash == -4195268191000590210L)
                var = 13;
            else
            if(hash == 9109005252766704631L)
                var = 14;
            else
            if(hash == -2009870386499165001L)
                var = 15;
            else
            if(hash == 7759144329937907649L)
                var = 16;
            else
            if(hash == 7596036660388315995L)
                var = 17;
            else
            if(hash == -5749160243144229894L)
                var = 18;
            else
            if(hash == 5369262574741579780L)
                var = 19;
            else
            if(hash == 2608599219919729814L)
                var = 20;
            else
            if(hash == -541660513442821662L)
                var = 21;
            else
            if(hash == 2512601261522930251L)
                var = 22;
            else
            if(hash == 5605228135763525714L)
                var = 23;
            else
            if(hash == 1132154532947967392L)
                var = 24;
            else
            if(hash == -3623265860312733156L)
                var = 25;
            else
            if(hash == 4663851478137982302L)
                var = 26;
            else
            if(hash == 605139915408672127L)
                var = 27;
            else
            if(hash == -6950369887273876249L)
                var = 28;
            else
            if(hash == -4238841521320840273L)
                var = 29;
            else
            if(hash == 1458310758736985987L)
                var = 30;
            else
            if(hash == -1820935680520765769L)
                var = 31;
            else
            if(hash == -8260403649318724914L)
                var = 32;
            else
            if(hash == -2063775511121919063L)
                var = 33;
            else
            if(hash == 9101715641968035872L)
                var = 34;
            else
            if(hash == -5374986101775249857L)
                var = 35;
            else
            if(hash == 3361068498124801561L)
                var = 36;
            else
            if(hash == 6548241203448202534L)
                var = 37;
            else
                throw new UnmarshalException("invalid method hash");
        } else
        if(hash != interfaceHash)
            throw new SkeletonMismatchException("interface hash mismatch");
        // The cast comes after the index is resolved but before any argument is read, so an object
        // of another type fails with ClassCastException while the call's input is still unread.
        MapAPIImpl server = (MapAPIImpl)obj;
        // Every case uses the same order: read the arguments, release the input stream, call the
        // server, then request the result stream with true to mark a normal return. The input side
        // is finished with before any output is produced, which is why each release sits in a
        // finally block or, for methods without arguments, at the top of the case.
        switch(var)
        {
        // Index 0, addContainer. The client writes a String and then a Properties, and the reads
        // below take them in that same order; reading out of order would hand the wrong object to
        // a cast and fail with ClassCastException, which neither catch block here handles.
        case 0:
        {
            String $param_String_1;
            Properties $param_Properties_2;
            try
            {
                // Opened only inside this case, so a case whose method takes no arguments never
                // opens the input stream at all.
                ObjectInput in = theCall.getInputStream();
                // A null sent by the client passes the cast unchanged and reaches addContainer as
                // null.
                $param_String_1 = (String)in.readObject();
                $param_Properties_2 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                // The arguments could not be rebuilt from the stream; the wrapper keeps the cause
                // and addContainer is never called.
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                // Raised when a class named in the stream cannot be loaded on this side, for
                // example a Properties subclass unknown to the server.
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                // Runs whether or not reading succeeded, so the input stream is released even when
                // an UnmarshalException is on its way out.
                theCall.releaseInputStream();
            }
            boolean $result;
            // Reached only after both arguments arrived intact; if addContainer throws, the
            // exception leaves dispatch here and no result stream is requested by this code.
            $result = server.addContainer($param_String_1, $param_Properties_2);
            try
            {
                // true marks a normal return; requesting it only after the server method returned
                // is what keeps a thrown exception from being reported as success.
                ObjectOutput out = theCall.getResultStream(true);
                // The boolean goes out as a primitive with writeBoolean, not as an object, so the
                // calling side has to read it back with readBoolean.
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                // By this point addContainer has already run, so its effects stand even though the
                // call ends with a MarshalException.
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 1, the three-argument addCustomMap: a String and two Properties. Both Properties
        // read through the same cast, so a swap of the two by the sender would not be detected
        // here.
        case 1:
        {
            String $param_String_3;
            Properties $param_Properties_4;
            Properties $param_Properties_5;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_3 = (String)in.readObject();
                $param_Properties_4 = (Properties)in.readObject();
                // The third object must be present in the stream; a shorter stream ends in an
                // IOException, reported as UnmarshalException.
                $param_Properties_5 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // Gets the two Properties in the order they were read, the first as the second
            // parameter and the second as the third.
            $result = server.addCustomMap($param_String_3, $param_Properties_4, $param_Properties_5);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 2, the four-argument addCustomMap. It differs from index 1 only by the trailing
        // int, which is what gives the two overloads separate indices and hashes.
        case 2:
        {
            String $param_String_6;
            Properties $param_Properties_7;
            Properties $param_Properties_8;
            int $param_int_9;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_6 = (String)in.readObject();
                $param_Properties_7 = (Properties)in.readObject();
                $param_Properties_8 = (Properties)in.readObject();
                // The int is read as a primitive with readInt after the three objects; it shares
                // the try block, so an IOException here is reported exactly like a failed
                // readObject.
                $param_int_9 = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // Same server method name as case 1, but the extra int selects the four-parameter
            // overload at compile time.
            $result = server.addCustomMap($param_String_6, $param_Properties_7, $param_Properties_8, $param_int_9);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 3, addGroup, with a String and a Properties. Cases 0, 3, 4, 5, 8 and 32 to 35, and
        // 37, share this two-object shape and differ only in the method they call.
        case 3:
        {
            String $param_String_10;
            Properties $param_Properties_11;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_10 = (String)in.readObject();
                $param_Properties_11 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // The boolean from addGroup is passed back unchanged; this code does not interpret it.
            $result = server.addGroup($param_String_10, $param_Properties_11);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 4, addLink, reading a String followed by a Properties.
        case 4:
        {
            String $param_String_12;
            Properties $param_Properties_13;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_12 = (String)in.readObject();
                $param_Properties_13 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // Invoked only once both arguments are read and the input stream is released.
            $result = server.addLink($param_String_12, $param_Properties_13);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 5, the two-argument addMap; index 6 is the overload that adds an int.
        case 5:
        {
            String $param_String_14;
            Properties $param_Properties_15;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_14 = (String)in.readObject();
                $param_Properties_15 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // Resolves to the two-parameter addMap because only a String and a Properties were
            // read.
            $result = server.addMap($param_String_14, $param_Properties_15);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 6, the three-argument addMap: a String, a Properties and a trailing int.
        case 6:
        {
            String $param_String_16;
            Properties $param_Properties_17;
            int $param_int_18;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_16 = (String)in.readObject();
                $param_Properties_17 = (Properties)in.readObject();
                // Read as a primitive after the two objects, in the same order the parameters are
                // declared.
                $param_int_18 = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // Passes the int read above as the third argument, selecting the three-parameter
            // overload.
            $result = server.addMap($param_String_16, $param_Properties_17, $param_int_18);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 7, addObjects, which takes a String and a Vector. Reading the Vector also rebuilds
        // every element in it, so a ClassNotFoundException can come from any element's class, not
        // only from Vector.
        case 7:
        {
            String $param_String_19;
            Vector $param_Vector_20;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_19 = (String)in.readObject();
                $param_Vector_20 = (Vector)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            // addObjects returns nothing, so there is no result to hold or write.
            server.addObjects($param_String_19, $param_Vector_20);
            try
            {
                // Requested even though nothing is written, because the normal-return header alone
                // is what tells the caller the void method completed.
                theCall.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 8, addSymbol, reading a String and then a Properties.
        case 8:
        {
            String $param_String_21;
            Properties $param_Properties_22;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_21 = (String)in.readObject();
                $param_Properties_22 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // The returned boolean is written back as a primitive below.
            $result = server.addSymbol($param_String_21, $param_Properties_22);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 9, deleteContainer, which takes two Strings. Both go through the same cast, so
        // only their order in the stream distinguishes them.
        case 9:
        {
            String $param_String_23;
            String $param_String_24;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_23 = (String)in.readObject();
                $param_String_24 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // The first String read becomes the first argument and the second String the second.
            $result = server.deleteContainer($param_String_23, $param_String_24);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 10, deleteGroup, with the same two-String shape as cases 9, 11 and 13.
        case 10:
        {
            String $param_String_25;
            String $param_String_26;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_25 = (String)in.readObject();
                $param_String_26 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // Called with the two Strings in stream order.
            $result = server.deleteGroup($param_String_25, $param_String_26);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 11, deleteLink, reading two Strings in parameter order.
        case 11:
        {
            String $param_String_27;
            String $param_String_28;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_27 = (String)in.readObject();
                $param_String_28 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // The boolean from deleteLink is sent back unchanged.
            $result = server.deleteLink($param_String_27, $param_String_28);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 12, deleteMap, the only delete that takes a single String.
        case 12:
        {
            String $param_String_29;
            try
            {
                ObjectInput in = theCall.getInputStream();
                // A stream holding more than one object is not checked here; only the first is
                // read.
                $param_String_29 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // Runs after the input stream is released, as in every case.
            $result = server.deleteMap($param_String_29);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 13, deleteSymbol, taking two Strings in parameter order.
        case 13:
        {
            String $param_String_30;
            String $param_String_31;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_30 = (String)in.readObject();
                $param_String_31 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // Receives the Strings in the order they were read.
            $result = server.deleteSymbol($param_String_30, $param_String_31);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 14, doesTheMapExist, one String in and a boolean out.
        case 14:
        {
            String $param_String_32;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_32 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // The answer is written as a primitive boolean, like the add, delete and update
            // results.
            $result = server.doesTheMapExist($param_String_32);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 15, getAllSymbolProperties: the first case here whose result is an object. The
        // Vector goes out through writeObject, so a null result is sent as a null reference and
        // every element must be serializable, or the IOException that follows surfaces as
        // MarshalException.
        case 15:
        {
            String $param_String_33;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_33 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            Vector $result;
            // The returned Vector is written as an object below.
            $result = server.getAllSymbolProperties($param_String_33);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                // Serialises the whole Vector, including every element it holds.
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 16, getCompleteList, which takes no arguments. The input stream is released
        // without being opened, so no UnmarshalException can arise in this case.
        case 16:
        {
            // Released first so the order of release before result stream matches the cases that
            // do read arguments.
            theCall.releaseInputStream();
            Vector $result;
            // Any exception from getCompleteList leaves dispatch before a result stream is
            // requested.
            $result = server.getCompleteList();
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 17, getCustomMapNames, another no-argument call that only releases the input
        // stream before running.
        case 17:
        {
            theCall.releaseInputStream();
            Vector $result;
            // The Vector returned here is serialised as a whole below.
            $result = server.getCustomMapNames();
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 18, getDefaultMapNames, with no arguments and a Vector result.
        case 18:
        {
            theCall.releaseInputStream();
            Vector $result;
            // The result goes out through writeObject like the other Vector results.
            $result = server.getDefaultMapNames();
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 19, getLinkProperties: two Strings in, a Properties out, with the result written
        // as an object rather than a primitive.
        case 19:
        {
            String $param_String_35;
            String $param_String_36;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_35 = (String)in.readObject();
                $param_String_36 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            Properties $result;
            // The two Strings are passed in stream order; a null result is written as a null
            // reference.
            $result = server.getLinkProperties($param_String_35, $param_String_36);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 20, getMap, one String in and a MapDB out.
        case 20:
        {
            String $param_String_37;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_37 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            MapDB $result;
            // Whatever getMap returns is written with writeObject, so the returned MapDB object
            // graph must be writable by the call's stream.
            $result = server.getMap($param_String_37);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                // A failure to serialise the MapDB surfaces as MarshalException after getMap has
                // already run.
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 21, getMapNames, a no-argument call returning a Vector.
        case 21:
        {
            theCall.releaseInputStream();
            Vector $result;
            // Runs after the input stream is released, with nothing read from it.
            $result = server.getMapNames();
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 22, getObject. Its declared result is Object, so the written value can be of any
        // class, and the caller must be able to load that class to read it back.
        case 22:
        {
            String $param_String_38;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_38 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            Object $result;
            // The single String read above is passed through unchanged.
            $result = server.getObject($param_String_38);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 23, getObjectNamesWithProps, the only case whose sole argument is a Properties
        // rather than a String.
        case 23:
        {
            Properties $param_Properties_39;
            try
            {
                ObjectInput in = theCall.getInputStream();
                // A Properties subclass in the stream must be loadable here, or the
                // ClassNotFoundException below is raised.
                $param_Properties_39 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            Vector $result;
            // Returns a Vector that is written back as an object.
            $result = server.getObjectNamesWithProps($param_Properties_39);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 24, getObjects, with a String and a Properties in and a Vector out.
        case 24:
        {
            String $param_String_40;
            Properties $param_Properties_41;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_40 = (String)in.readObject();
                $param_Properties_41 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            Vector $result;
            // Arguments are passed in the order they were read from the stream.
            $result = server.getObjects($param_String_40, $param_Properties_41);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 25, getPropertiesOfObject, one String in and a Properties out.
        case 25:
        {
            String $param_String_42;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_42 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            Properties $result;
            // A null Properties from the server is written as a null reference rather than as an
            // empty one.
            $result = server.getPropertiesOfObject($param_String_42);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 26, getSymbolNames, one String in and a Vector out.
        case 26:
        {
            String $param_String_43;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_43 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            Vector $result;
            // The single String read above is passed as the only argument.
            $result = server.getSymbolNames($param_String_43);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 27, the one-argument getSymbolNamesAssociatedWithObject; index 28 is the overload
        // that adds a second String.
        case 27:
        {
            String $param_String_44;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_44 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            Vector $result;
            // Reading one String selects the single-parameter overload.
            $result = server.getSymbolNamesAssociatedWithObject($param_String_44);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 28, the two-argument getSymbolNamesAssociatedWithObject. Its index, not its
        // arguments, is what separates it from index 27, so a client using the wrong index would
        // leave one String unread or run short.
        case 28:
        {
            String $param_String_45;
            String $param_String_46;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_45 = (String)in.readObject();
                $param_String_46 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            Vector $result;
            // The two Strings go in stream order to the two-parameter overload.
            $result = server.getSymbolNamesAssociatedWithObject($param_String_45, $param_String_46);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 29, getSymbolProperties, two Strings in and a Properties out.
        case 29:
        {
            String $param_String_47;
            String $param_String_48;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_47 = (String)in.readObject();
                $param_String_48 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            Properties $result;
            // The result is written with writeObject, as with the other Properties results.
            $result = server.getSymbolProperties($param_String_47, $param_String_48);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 30, saveMapManagerState, which takes no arguments and returns nothing, so neither
        // stream carries any data.
        case 30:
        {
            theCall.releaseInputStream();
            // If this throws, no result stream is requested and the exception leaves dispatch.
            server.saveMapManagerState();
            try
            {
                // Only the normal-return header is produced, which is how the caller learns the
                // void call finished.
                theCall.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 31, setAutoCommit, the only case whose argument is a primitive boolean.
        case 31:
        {
            boolean $param_boolean_49;
            try
            {
                ObjectInput in = theCall.getInputStream();
                // readBoolean cannot raise ClassNotFoundException, which is why this try has only
                // an IOException handler.
                $param_boolean_49 = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // Passes the decoded boolean and writes the boolean result back as a primitive.
            $result = server.setAutoCommit($param_boolean_49);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 32, updateContainer, with a String and a Properties in and a boolean out.
        case 32:
        {
            String $param_String_50;
            Properties $param_Properties_51;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_50 = (String)in.readObject();
                $param_Properties_51 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // Called only after both arguments are read and the input stream is released.
            $result = server.updateContainer($param_String_50, $param_Properties_51);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 33, updateGroup, reading a String and then a Properties.
        case 33:
        {
            String $param_String_52;
            Properties $param_Properties_53;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_52 = (String)in.readObject();
                $param_Properties_53 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // The boolean from updateGroup is returned unchanged.
            $result = server.updateGroup($param_String_52, $param_Properties_53);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 34, updateLink, with the same String and Properties shape.
        case 34:
        {
            String $param_String_54;
            Properties $param_Properties_55;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_54 = (String)in.readObject();
                $param_Properties_55 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // Called with the arguments in the order they were read.
            $result = server.updateLink($param_String_54, $param_Properties_55);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 35, the two-argument updateMap; index 36 is the overload with a second Properties.
        case 35:
        {
            String $param_String_56;
            Properties $param_Properties_57;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_56 = (String)in.readObject();
                $param_Properties_57 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // Reading one String and one Properties selects the two-parameter overload.
            $result = server.updateMap($param_String_56, $param_Properties_57);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 36, the three-argument updateMap: a String and two Properties. As in case 1, the
        // two Properties share one cast, so only their order in the stream tells them apart.
        case 36:
        {
            String $param_String_58;
            Properties $param_Properties_59;
            Properties $param_Properties_60;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_58 = (String)in.readObject();
                $param_Properties_59 = (Properties)in.readObject();
                $param_Properties_60 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // The Properties read first becomes the second argument and the one read last the
            // third.
            $result = server.updateMap($param_String_58, $param_Properties_59, $param_Properties_60);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Index 37, updateSymbol, the last entry in operations and the highest index the hash
        // chain can produce.
        case 37:
        {
            String $param_String_61;
            Properties $param_Properties_62;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_61 = (String)in.readObject();
                $param_Properties_62 = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result;
            // The boolean result is written back as a primitive below.
            $result = server.updateSymbol($param_String_61, $param_Properties_62);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Reached only on the non-negative path, when the interface hash matched but the number is
        // 38 or above; for example opnum 40 passes the hash check and ends here. A negative opnum
        // cannot arrive here because the hash chain assigns only 0 to 37.
        default:
            throw new UnmarshalException("invalid method number");
        }
    }
}
