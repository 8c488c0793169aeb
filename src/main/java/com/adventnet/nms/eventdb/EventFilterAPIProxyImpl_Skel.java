/*
 * Receives remote method calls for an EventFilterAPIProxyImpl object on the server side and turns
 * each into a local method call. dispatch first settles the operation number: it looks the number
 * up from a method hash when the number is negative, and otherwise checks the interface hash. It
 * then casts the target, reads the arguments from the call's input stream in a fixed order,
 * releases that stream, calls the matching method and writes any return value to the result
 * stream. The operations array lists the nine supported signatures in the same order as the switch
 * cases, and getOperations hands out a copy of it.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.server.FilterObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Implements the java.rmi.server.Skeleton contract, so the RMI runtime calls dispatch for each
 * incoming call and getOperations to describe the methods.
 */
public final class EventFilterAPIProxyImpl_Skel
implements Skeleton
{
    /**
     * Index i of this array describes the method that switch case i in dispatch serves. The two
     * orders must change together, since a resolved hash becomes an index into the same numbering.
     */
    private static final Operation[] operations = { new Operation("boolean deleteFilterActions(java.lang.String, java.lang.String[])"), new Operation("boolean deleteFilters(java.lang.String[])"), new Operation("void enableFilters(java.lang.String[], boolean)"), new Operation("com.adventnet.nms.server.FilterObject getCompleteList()[]"), new Operation("com.adventnet.nms.server.FilterObject getFilters(java.lang.String[])[]"), new Operation("com.adventnet.nms.server.FilterObject getFiltersFromFile(java.lang.String)[]"), new Operation("boolean saveFiltersToFile(com.adventnet.nms.server.FilterObject[], java.lang.String)"), new Operation("boolean setFilterActions(java.lang.String, com.adventnet.nms.eventdb.FilterAction[], boolean)"), new Operation("boolean setFilters(com.adventnet.nms.server.FilterObject[])") };
    /**
     * Checked only when the caller sends a non-negative operation number. A mismatch rejects the
     * call before the target is touched or any argument is read.
     */
    private static final long interfaceHash = 2054618227237415647L;
    @Override
    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception {
        // a negative operation number means the method is identified by its hash
        if (opnum < 0) {
            // Each known method hash maps to the position of its signature in operations; for
            // example, the first hash selects index 0, deleteFilterActions. Hashes are compared
            // exactly, with no fallback.
            if (hash == 2385160678460269068L) {
                opnum = 0;
            } else if (hash == 5261108075326224623L) {
                opnum = 1;
            } else if (hash == 8499157939142304961L) {
                opnum = 2;
            } else if (hash == 1065985892297048059L) {
                opnum = 3;
            } else if (hash == -8652781864968134656L) {
                opnum = 4;
            } else if (hash == 3442142686821296107L) {
                opnum = 5;
            } else if (hash == 8357099646547656026L) {
                opnum = 6;
            } else if (hash == -8915607807840519498L) {
                opnum = 7;
            } else if (hash == 1290805254211994400L) {
                opnum = 8;
            } else {
                // An unknown hash ends the call here, before any argument is read or the target is
                // cast.
                throw new UnmarshalException("invalid method hash");
            }
        } else if (hash != interfaceHash) {
            throw new SkeletonMismatchException("interface hash mismatch");
        }
        // The runtime passes the target as a plain Remote, so a target of any other class fails
        // this cast with ClassCastException.
        EventFilterAPIProxyImpl eventFilterAPIProxyImpl = (EventFilterAPIProxyImpl)remote;
        // These locals are shared by several cases and reset at the start of each case that uses
        // them, so no value carries over between operations.
        String[] names;
        String filterName;
        boolean result;
        FilterObject[] filters;
        String fileName;
        FilterAction[] actions;
        boolean status;
        ObjectInput in;
        switch (opnum) {
            case 0: {
                names = null;
                filterName = null;
                result = false;
                // Arguments are read in the order the client wrote them: the filter name string
                // first, then the names array. Swapping the reads would fail the casts or mix up
                // the values.
                try {
                    in = call.getInputStream();
                    filterName = (String)in.readObject();
                    names = (String[])in.readObject();
                }
                catch (IOException iOException) {
                    throw new UnmarshalException("error unmarshalling arguments", iOException);
                }
                catch (ClassNotFoundException classNotFoundException) {
                    throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
                }
                finally {
                    // Runs in finally, so the input stream is released whether reading succeeded
                    // or threw, and always before the target method is called.
                    call.releaseInputStream();
                }
                result = eventFilterAPIProxyImpl.deleteFilterActions(filterName, names);
                try {
                    // getResultStream(true) marks the call as a normal return, and the boolean is
                    // written as a primitive rather than an object. An IOException here becomes
                    // MarshalException, which keeps it apart from argument errors.
                    call.getResultStream(true).writeBoolean(result);
                    break;
                }
                catch (IOException iOException) {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            case 1: {
                String[] namesToDelete = null;
                boolean deleted = false;
                try {
                    in = call.getInputStream();
                    namesToDelete = (String[])in.readObject();
                }
                catch (IOException iOException) {
                    throw new UnmarshalException("error unmarshalling arguments", iOException);
                }
                catch (ClassNotFoundException classNotFoundException) {
                    throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
                }
                finally {
                    call.releaseInputStream();
                }
                // Exceptions thrown by deleteFilters are not caught in this case and leave
                // dispatch unchanged.
                deleted = eventFilterAPIProxyImpl.deleteFilters(namesToDelete);
                try {
                    call.getResultStream(true).writeBoolean(deleted);
                    break;
                }
                catch (IOException iOException) {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            case 2: {
                names = null;
                boolean enable = false;
                try {
                    in = call.getInputStream();
                    names = (String[])in.readObject();
                    // The flag follows the array and is read with readBoolean, not readObject, so
                    // it travels as a primitive.
                    enable = in.readBoolean();
                }
                catch (IOException iOException) {
                    throw new UnmarshalException("error unmarshalling arguments", iOException);
                }
                catch (ClassNotFoundException classNotFoundException) {
                    throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
                }
                finally {
                    call.releaseInputStream();
                }
                // Exceptions from enableFilters propagate before any result stream is opened.
                eventFilterAPIProxyImpl.enableFilters(names, enable);
                try {
                    // enableFilters returns nothing, but the result stream is still requested so
                    // the caller receives a normal return with no value written.
                    call.getResultStream(true);
                    break;
                }
                catch (IOException iOException) {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            case 3: {
                // getCompleteList takes no arguments, so the input stream is released without
                // being read.
                call.releaseInputStream();
                FilterObject[] completeList = eventFilterAPIProxyImpl.getCompleteList();
                try {
                    // The array is written with writeObject, so a null result reaches the client
                    // as null and an empty array arrives as an empty array.
                    call.getResultStream(true).writeObject(completeList);
                    break;
                }
                catch (IOException iOException) {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            case 4: {
                String[] requestedNames = null;
                filters = null;
                try {
                    in = call.getInputStream();
                    // The names array is the only argument; a null sent by the client is passed on
                    // as null.
                    requestedNames = (String[])in.readObject();
                }
                catch (IOException iOException) {
                    throw new UnmarshalException("error unmarshalling arguments", iOException);
                }
                catch (ClassNotFoundException classNotFoundException) {
                    throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
                }
                finally {
                    call.releaseInputStream();
                }
                filters = eventFilterAPIProxyImpl.getFilters(requestedNames);
                try {
                    call.getResultStream(true).writeObject(filters);
                    break;
                }
                catch (IOException iOException) {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            case 5: {
                fileName = null;
                filters = null;
                try {
                    in = call.getInputStream();
                    fileName = (String)in.readObject();
                }
                catch (IOException iOException) {
                    throw new UnmarshalException("error unmarshalling arguments", iOException);
                }
                catch (ClassNotFoundException classNotFoundException) {
                    throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
                }
                finally {
                    call.releaseInputStream();
                }
                // The file name read from the caller goes to getFiltersFromFile as it was
                // received.
                filters = eventFilterAPIProxyImpl.getFiltersFromFile(fileName);
                try {
                    call.getResultStream(true).writeObject(filters);
                    break;
                }
                catch (IOException iOException) {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            case 6: {
                filters = null;
                fileName = null;
                status = false;
                try {
                    in = call.getInputStream();
                    // Filters are read before the file name, matching the parameter order of
                    // saveFiltersToFile in operations.
                    filters = (FilterObject[])in.readObject();
                    fileName = (String)in.readObject();
                }
                catch (IOException iOException) {
                    throw new UnmarshalException("error unmarshalling arguments", iOException);
                }
                catch (ClassNotFoundException classNotFoundException) {
                    throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
                }
                finally {
                    call.releaseInputStream();
                }
                status = eventFilterAPIProxyImpl.saveFiltersToFile(filters, fileName);
                try {
                    // The success flag from saveFiltersToFile is returned as a primitive boolean.
                    call.getResultStream(true).writeBoolean(status);
                    break;
                }
                catch (IOException iOException) {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            case 7: {
                filterName = null;
                actions = null;
                status = false;
                boolean flag = false;
                try {
                    in = call.getInputStream();
                    filterName = (String)in.readObject();
                    // If the stream holds another type, this cast fails with ClassCastException
                    // rather than UnmarshalException, since only IOException and
                    // ClassNotFoundException are caught here.
                    actions = (FilterAction[])in.readObject();
                    // The trailing boolean is read last, after the name and the actions array,
                    // with readBoolean.
                    flag = in.readBoolean();
                }
                catch (IOException iOException) {
                    throw new UnmarshalException("error unmarshalling arguments", iOException);
                }
                catch (ClassNotFoundException classNotFoundException) {
                    throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
                }
                finally {
                    call.releaseInputStream();
                }
                status = eventFilterAPIProxyImpl.setFilterActions(filterName, actions, flag);
                try {
                    call.getResultStream(true).writeBoolean(status);
                    break;
                }
                catch (IOException iOException) {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            case 8: {
                filters = null;
                boolean filtersSet = false;
                try {
                    in = call.getInputStream();
                    // A single FilterObject array is the whole argument list for setFilters.
                    filters = (FilterObject[])in.readObject();
                }
                catch (IOException iOException) {
                    throw new UnmarshalException("error unmarshalling arguments", iOException);
                }
                catch (ClassNotFoundException classNotFoundException) {
                    throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
                }
                finally {
                    call.releaseInputStream();
                }
                filtersSet = eventFilterAPIProxyImpl.setFilters(filters);
                try {
                    // As in the other boolean cases, the result goes out with writeBoolean after
                    // the target returns.
                    call.getResultStream(true).writeBoolean(filtersSet);
                    break;
                }
                catch (IOException iOException) {
                    throw new MarshalException("error marshalling return", iOException);
                }
            }
            default:
                // Reached for a non-negative operation number outside 0 to 8 that passed the
                // interface hash check.
                throw new UnmarshalException("invalid method number");
        }
    }

    @Override
    public Operation[] getOperations() {
        // A clone is returned so callers cannot replace entries of the shared static array. The
        // clone is shallow, so the Operation objects themselves are shared.
        return operations.clone();
    }
}
