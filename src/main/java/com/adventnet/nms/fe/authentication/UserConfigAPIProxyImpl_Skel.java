/*
 * Receives remote method calls for a user configuration server object over Java RMI and runs each
 * one on that object. The dispatch method is the single entry point. It first works out which
 * method was asked for, either from a method hash when num is negative or by checking the
 * interface hash. It then branches on that index, and every branch follows the same order: read
 * arguments, release the input stream, call the server method, then open the result stream and
 * write any return value. The operations array lists the method signatures in the same index
 * order, and getOperations hands out a copy of it; no other state is kept.
 */
package com.adventnet.nms.fe.authentication;

import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Implements the Skeleton interface, so the RMI runtime can hand it incoming calls along with the
 * object they are aimed at. It holds only static constants, so the instance carries no data from
 * one call to the next.
 */
public final class UserConfigAPIProxyImpl_Skel implements Skeleton {
    /**
     * The position of each entry is its operation number, and it must line up with the switch
     * cases in dispatch and with the numbers assigned from method hashes. For example, entry 0 is
     * assignUserToGroup(String, String), which case 0 calls, and entry 1 is the Vector overload,
     * which case 1 calls. Reordering or inserting entries without changing both places would send
     * calls to the wrong method.
     */
    private static final Operation[] operations = {new Operation(
        "boolean assignUserToGroup(java.lang.String, java.lang.String)"),
        new Operation(
            "boolean assignUserToGroup(java.lang.String, java.util.Vector)"),
        new Operation(
            "boolean changePassword(java.lang.String, java.lang.String, java.lang.String)"),
        new Operation(
            "boolean changePassword(java.lang.String, java.lang.String, java.lang.String, int, int)"),
        new Operation(
            "boolean changePassword(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"),
        new Operation(
            "boolean createNewAccount(java.lang.String, java.lang.String, java.lang.String)"),
        new Operation(
            "boolean createNewAccount(java.lang.String, java.lang.String, java.lang.String, int, int)"),
        new Operation(
            "void deRegisterForUpdates(com.adventnet.nms.authentication.UserConfigListener)"),
        new Operation("java.util.Hashtable getAllAttributes(java.lang.String)"),
        new Operation("java.util.Vector getAllGroupNames(java.lang.String)"),
        new Operation("java.util.Vector getAllGroups()"),
        new Operation("int getPasswordAge(java.lang.String)"),
        new Operation("java.util.Vector getRealm(java.lang.String)"),
        new Operation("int getUserExpirationTime(java.lang.String)"),
        new Operation("java.util.Vector getUsers(java.lang.String)"),
        new Operation(
            "boolean isUserNamePresent(java.lang.String, java.lang.String)"),
        new Operation("void notifyListeners(java.util.Properties, int)"),
        new Operation(
            "void registerForUpdates(com.adventnet.nms.authentication.UserConfigListener)"),
        new Operation(
            "boolean removeAccount(java.lang.String, java.lang.String)"),
        new Operation("boolean removeUser(java.lang.String)"),
        new Operation(
            "boolean removeUserFromGroup(java.lang.String, java.util.Vector)"),
        new Operation("void setPasswordAge(java.lang.String, int)"),
        new Operation("void setUserExpirationTime(java.lang.String, int)"),
        new Operation("void setUserStatus(java.lang.String, java.lang.String)")
    };
    /**
     * Checked only when the caller sends a non-negative operation number. In that case the hash
     * argument must equal this value, or dispatch fails with SkeletonMismatchException before any
     * argument is read.
     */
    private static final long interfaceHash = -5441252661619579944L;

    /**
     * remote is the target server object and call carries the argument and result streams. num is
     * either an operation index or a negative value, and hash is then a method hash; otherwise it
     * is the interface hash. Exceptions thrown by the server methods are not caught in this
     * method, so they pass straight out to the runtime that called dispatch.
     */
    public void dispatch(Remote remote, RemoteCall call, int num, long hash)
        throws Exception {
        // A negative operation number means the caller sent a method hash instead
        if (((num < 0) == true)) {
            // Each constant maps to exactly one index into operations, and the index decides which
            // case runs. For example, a hash equal to this first constant sets num to 0, which
            // reads two Strings and calls assignUserToGroup(String, String). The list runs from 0
            // to 23, matching the 24 entries in operations.
            if ((hash == (-7959548175079788193L))) {
                num = 0;
            } else if ((hash == 6620912849214393837L)) {
                num = 1;
            } else if ((hash == (-1688237354007451210L))) {
                num = 2;
            } else if ((hash == (-7408678629616076397L))) {
                num = 3;
            } else if ((hash == (-3456392517057429860L))) {
                num = 4;
            } else if ((hash == 2494496603462330498L)) {
                num = 5;
            } else if ((hash == 6019644293738332258L)) {
                num = 6;
            } else if ((hash == (-5696406964487980172L))) {
                num = 7;
            } else if ((hash == 6380028092123529798L)) {
                num = 8;
            } else if ((hash == (-1653517810403752294L))) {
                num = 9;
            } else if ((hash == (-2205396155700011391L))) {
                num = 10;
            } else if ((hash == 1341638134884788992L)) {
                num = 11;
            } else if ((hash == 2306837122370383106L)) {
                num = 12;
            } else if ((hash == (-6458459392906577102L))) {
                num = 13;
            } else if ((hash == (-5349275409746486313L))) {
                num = 14;
            } else if ((hash == 880290921336054800L)) {
                num = 15;
            } else if ((hash == 2408084710321436299L)) {
                num = 16;
            } else if ((hash == (-447566431850540268L))) {
                num = 17;
            } else if ((hash == (-945104934346090112L))) {
                num = 18;
            } else if ((hash == (-794850149811669394L))) {
                num = 19;
            } else if ((hash == (-6639112940715461520L))) {
                num = 20;
            } else if ((hash == (-7911368278821447561L))) {
                num = 21;
            } else if ((hash == (-5629160171992443865L))) {
                num = 22;
            } else if ((hash == 4660847730901336262L)) {
                num = 23;
            } else {
                // A hash that matches none of the known constants is rejected here, before the
                // server object is cast or any argument is read.
                throw new UnmarshalException("invalid method hash");
            }
        } else if ((hash != interfaceHash)) {
            // This check is reached only for a non-negative num. A caller built against a
            // different method set is stopped here, since its operation numbers might point at
            // other methods.
            throw new SkeletonMismatchException("interface hash mismatch");
        }
        // This cast throws ClassCastException if the runtime passes an object of another type.
        // That happens after the hash checks but before any stream is touched.
        UserConfigAPIProxyImpl server = (UserConfigAPIProxyImpl) remote;
        // One local is declared for each argument and result of every case. Each case assigns and
        // uses only its own numbered set, and no value is shared between cases.
        java.lang.String $param_String_1;
        java.lang.String $param_String_2;
        boolean $result_boolean_1;
        java.lang.String $param_String_3;
        java.util.Vector $param_Vector_4;
        boolean $result_boolean_2;
        java.lang.String $param_String_5;
        java.lang.String $param_String_6;
        java.lang.String $param_String_7;
        boolean $result_boolean_3;
        java.lang.String $param_String_8;
        java.lang.String $param_String_9;
        java.lang.String $param_String_10;
        int $param_int_11;
        int $param_int_12;
        boolean $result_boolean_4;
        java.lang.String $param_String_13;
        java.lang.String $param_String_14;
        java.lang.String $param_String_15;
        java.lang.String $param_String_16;
        boolean $result_boolean_5;
        java.lang.String $param_String_17;
        java.lang.String $param_String_18;
        java.lang.String $param_String_19;
        boolean $result_boolean_6;
        java.lang.String $param_String_20;
        java.lang.String $param_String_21;
        java.lang.String $param_String_22;
        int $param_int_23;
        int $param_int_24;
        boolean $result_boolean_7;
        com.adventnet.nms.authentication.UserConfigListener $param_UserConfigListener_25;
        java.lang.String $param_String_26;
        java.util.Hashtable $result_Hashtable_2;
        java.lang.String $param_String_27;
        java.util.Vector $result_Vector_3;
        java.util.Vector $result_Vector_4;
        java.lang.String $param_String_28;
        int $result_int_5;
        java.lang.String $param_String_29;
        java.util.Vector $result_Vector_6;
        java.lang.String $param_String_30;
        int $result_int_7;
        java.lang.String $param_String_31;
        java.util.Vector $result_Vector_8;
        java.lang.String $param_String_32;
        java.lang.String $param_String_33;
        boolean $result_boolean_8;
        java.util.Properties $param_Properties_34;
        int $param_int_35;
        com.adventnet.nms.authentication.UserConfigListener $param_UserConfigListener_36;
        java.lang.String $param_String_37;
        java.lang.String $param_String_38;
        boolean $result_boolean_9;
        java.lang.String $param_String_39;
        boolean $result_boolean_10;
        java.lang.String $param_String_40;
        java.util.Vector $param_Vector_41;
        boolean $result_boolean_11;
        java.lang.String $param_String_42;
        int $param_int_43;
        java.lang.String $param_String_44;
        int $param_int_45;
        java.lang.String $param_String_46;
        java.lang.String $param_String_47;
        // At this point num is either 0 to 23 from the hash table above, or a value supplied by
        // the caller, which the interface hash check did not range-check. Out-of-range values fall
        // through to default.
        switch (num) {
        case 0: {
            try {
                // The arguments must be read in the same order and with the same types the caller
                // wrote them. Here that is the user String first and then the group String, both
                // read as objects.
                ObjectInput in = call.getInputStream();
                $param_String_1 = (java.lang.String) in.readObject();
                $param_String_2 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                // This runs whether or not reading succeeded, so a read failure still frees the
                // input side. The stream is released before the server method runs and before the
                // result stream is requested.
                call.releaseInputStream();
            }
            // If assignUserToGroup throws, nothing is written and the exception leaves dispatch.
            // In that case the result stream is never opened as a normal return.
            $result_boolean_1 = server.assignUserToGroup($param_String_1,
                    $param_String_2);
            try {
                // Passing true marks the reply as a normal return. A failure while writing becomes
                // MarshalException only after the server method has already run, so its effect
                // stands even though the caller sees an error.
                java.io.ObjectOutput out = call.getResultStream(true);
                // The boolean is written as a primitive, so the caller must read it back with a
                // matching primitive boolean read.
                out.writeBoolean($result_boolean_1);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 1: {
            try {
                ObjectInput in = call.getInputStream();
                // This overload takes a Vector as its second argument. The value on the wire must
                // come after the String, in the order the caller wrote them.
                $param_String_3 = (java.lang.String) in.readObject();
                $param_Vector_4 = (java.util.Vector) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            // The result is chosen by the argument types read above, so this calls the String and
            // Vector overload, not the one in case 0.
            $result_boolean_2 = server.assignUserToGroup($param_String_3,
                    $param_Vector_4);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_boolean_2);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 2: {
            try {
                ObjectInput in = call.getInputStream();
                // This is the three-String changePassword. Case 4 also takes Strings, but four of
                // them, so the caller has to write exactly three objects for this operation.
                $param_String_5 = (java.lang.String) in.readObject();
                $param_String_6 = (java.lang.String) in.readObject();
                $param_String_7 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            $result_boolean_3 = server.changePassword($param_String_5,
                    $param_String_6, $param_String_7);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_boolean_3);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 3: {
            try {
                ObjectInput in = call.getInputStream();
                $param_String_8 = (java.lang.String) in.readObject();
                $param_String_9 = (java.lang.String) in.readObject();
                $param_String_10 = (java.lang.String) in.readObject();
                // The two ints are read as raw primitives with readInt, not as objects. A caller
                // that wrote Integer objects here would leave the stream out of step and fail to
                // unmarshal.
                $param_int_11 = in.readInt();
                $param_int_12 = in.readInt();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            // The two int values go straight to the five-argument changePassword overload, which
            // receives them unchanged after the three Strings.
            $result_boolean_4 = server.changePassword($param_String_8,
                    $param_String_9, $param_String_10, $param_int_11,
                    $param_int_12);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_boolean_4);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 4: {
            try {
                ObjectInput in = call.getInputStream();
                // Reads four Strings for the four-String changePassword overload. The count of
                // values read is what tells this case apart from case 2 on the wire.
                $param_String_13 = (java.lang.String) in.readObject();
                $param_String_14 = (java.lang.String) in.readObject();
                $param_String_15 = (java.lang.String) in.readObject();
                $param_String_16 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            $result_boolean_5 = server.changePassword($param_String_13,
                    $param_String_14, $param_String_15, $param_String_16);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_boolean_5);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 5: {
            try {
                ObjectInput in = call.getInputStream();
                // Reads three Strings for the three-argument createNewAccount. The order they are
                // read must match the parameter order of the server method.
                $param_String_17 = (java.lang.String) in.readObject();
                $param_String_18 = (java.lang.String) in.readObject();
                $param_String_19 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            $result_boolean_6 = server.createNewAccount($param_String_17,
                    $param_String_18, $param_String_19);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_boolean_6);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 6: {
            try {
                ObjectInput in = call.getInputStream();
                $param_String_20 = (java.lang.String) in.readObject();
                $param_String_21 = (java.lang.String) in.readObject();
                $param_String_22 = (java.lang.String) in.readObject();
                // As in case 3, the trailing ints are primitives read after the three Strings.
                // That is the only difference on the wire from case 5.
                $param_int_23 = in.readInt();
                $param_int_24 = in.readInt();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            $result_boolean_7 = server.createNewAccount($param_String_20,
                    $param_String_21, $param_String_22, $param_int_23,
                    $param_int_24);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_boolean_7);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 7: {
            try {
                ObjectInput in = call.getInputStream();
                // The listener arrives as a deserialized object and is cast to the listener
                // interface. A value of another type throws ClassCastException, which these
                // catches do not cover, though the finally still releases the stream.
                $param_UserConfigListener_25 = (com.adventnet.nms.authentication.UserConfigListener) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            server.deRegisterForUpdates($param_UserConfigListener_25);
            try {
                // The method returns void, so nothing is written. Requesting the result stream
                // with true is still what tells the caller that the call completed normally.
                java.io.ObjectOutput out = call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 8: {
            try {
                ObjectInput in = call.getInputStream();
                $param_String_26 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            // The Hashtable comes back from the server method with no check. If it is null,
            // writeObject sends a null reference that the caller reads back as null.
            $result_Hashtable_2 = server.getAllAttributes($param_String_26);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                // writeObject serializes the whole table, so every key and value in it must be
                // serializable, or the write fails and becomes MarshalException.
                out.writeObject($result_Hashtable_2);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 9: {
            try {
                ObjectInput in = call.getInputStream();
                // Takes one String and returns a Vector. The argument is read as an object, so a
                // null String sent by the caller arrives here as null and is passed on unchanged.
                $param_String_27 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            $result_Vector_3 = server.getAllGroupNames($param_String_27);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                // Sent with writeObject, so the Vector and all its elements must be serializable
                // for the reply to succeed.
                out.writeObject($result_Vector_3);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 10: {
            // getAllGroups takes no arguments, so no input stream is read. It is still released
            // before the server method runs, in the same order as every other case.
            call.releaseInputStream();
            $result_Vector_4 = server.getAllGroups();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                // As with the other Vector results, a null return is written as a null reference
                // rather than rejected.
                out.writeObject($result_Vector_4);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 11: {
            try {
                ObjectInput in = call.getInputStream();
                $param_String_28 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            // The int result is written with writeInt, so the caller must read it back with a
            // primitive int read.
            $result_int_5 = server.getPasswordAge($param_String_28);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeInt($result_int_5);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 12: {
            try {
                ObjectInput in = call.getInputStream();
                // Reads the single String argument for getRealm. Any failure while reading is
                // reported to the caller as an unmarshal error.
                $param_String_29 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            $result_Vector_6 = server.getRealm($param_String_29);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result_Vector_6);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 13: {
            try {
                ObjectInput in = call.getInputStream();
                $param_String_30 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            // Returns an int and is written as a primitive, the same way as the password age in
            // case 11.
            $result_int_7 = server.getUserExpirationTime($param_String_30);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeInt($result_int_7);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 14: {
            try {
                ObjectInput in = call.getInputStream();
                $param_String_31 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            // The String is passed to getUsers and the Vector it returns is serialized whole into
            // the reply.
            $result_Vector_8 = server.getUsers($param_String_31);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result_Vector_8);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 15: {
            try {
                ObjectInput in = call.getInputStream();
                // Reads two Strings for isUserNamePresent, in parameter order. The boolean result
                // is sent back in the same way as the other boolean operations.
                $param_String_32 = (java.lang.String) in.readObject();
                $param_String_33 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            $result_boolean_8 = server.isUserNamePresent($param_String_32,
                    $param_String_33);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_boolean_8);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 16: {
            try {
                ObjectInput in = call.getInputStream();
                // A Properties object followed by a primitive int. The object must come first,
                // since readInt here expects the raw int written after it.
                $param_Properties_34 = (java.util.Properties) in.readObject();
                $param_int_35 = in.readInt();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            // notifyListeners returns nothing, so only an empty normal-return reply follows.
            server.notifyListeners($param_Properties_34, $param_int_35);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 17: {
            try {
                ObjectInput in = call.getInputStream();
                // Same cast and release handling as deRegisterForUpdates in case 7, but the
                // listener read here is passed to registerForUpdates.
                $param_UserConfigListener_36 = (com.adventnet.nms.authentication.UserConfigListener) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            server.registerForUpdates($param_UserConfigListener_36);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 18: {
            try {
                ObjectInput in = call.getInputStream();
                // Two Strings are read, in order, for removeAccount. Its boolean result is written
                // as a primitive, like the other boolean operations.
                $param_String_37 = (java.lang.String) in.readObject();
                $param_String_38 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            $result_boolean_9 = server.removeAccount($param_String_37,
                    $param_String_38);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_boolean_9);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 19: {
            try {
                ObjectInput in = call.getInputStream();
                // removeUser takes one String. Read and release follow the same pattern as the
                // other single-argument cases.
                $param_String_39 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            $result_boolean_10 = server.removeUser($param_String_39);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_boolean_10);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 20: {
            try {
                ObjectInput in = call.getInputStream();
                // Reads the same argument types as case 1, a String then a Vector, but the values
                // go to removeUserFromGroup.
                $param_String_40 = (java.lang.String) in.readObject();
                $param_Vector_41 = (java.util.Vector) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            $result_boolean_11 = server.removeUserFromGroup($param_String_40,
                    $param_Vector_41);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_boolean_11);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 21: {
            try {
                ObjectInput in = call.getInputStream();
                $param_String_42 = (java.lang.String) in.readObject();
                // A String followed by a primitive int. The method is void, so no value is written
                // back.
                $param_int_43 = in.readInt();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            server.setPasswordAge($param_String_42, $param_int_43);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 22: {
            try {
                ObjectInput in = call.getInputStream();
                $param_String_44 = (java.lang.String) in.readObject();
                // Same wire layout as case 21, a String then an int, but the values go to
                // setUserExpirationTime.
                $param_int_45 = in.readInt();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            server.setUserExpirationTime($param_String_44, $param_int_45);
            try {
                // Nothing is written, but opening the result stream still signals that
                // setUserExpirationTime returned normally.
                java.io.ObjectOutput out = call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        case 23: {
            try {
                ObjectInput in = call.getInputStream();
                // Reads two Strings for setUserStatus. Since the method is void, the reply carries
                // only the normal-return marker.
                $param_String_46 = (java.lang.String) in.readObject();
                $param_String_47 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments",
                    e);
            } finally {
                call.releaseInputStream();
            }
            server.setUserStatus($param_String_46, $param_String_47);
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }
        default:
            // Reached only when the caller sent a non-negative number outside 0 to 23 with a
            // matching interface hash. The hash table never produces an index outside that range.
            throw new UnmarshalException("invalid method number");
        }
    }

    /**
     * Returns a copy of the array, so a caller that reorders or replaces entries cannot change the
     * shared static table that the operation numbers depend on. The copy is shallow, so the
     * Operation objects themselves are shared.
     */
    public Operation[] getOperations() {
        return operations.clone();
    }
}
