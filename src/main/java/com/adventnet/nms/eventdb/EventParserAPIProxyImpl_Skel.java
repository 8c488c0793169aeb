/*
 * Dispatches incoming remote calls to an EventParserAPIProxyImpl. A call is identified either by a
 * method hash, when opnum is negative, or by an index into operations checked against
 * interfaceHash. The index then selects a case that reads the arguments in the order the client
 * stub writes them and releases the input stream. Next it calls the matching method and writes any
 * return value to the result stream. The hashes, the table order and the argument order all have
 * to match the client stub's, or calls fail or reach the wrong method.
 */
package com.adventnet.nms.eventdb;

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

public final class EventParserAPIProxyImpl_Skel implements Skeleton {

    /**
     * The index order here is the opnum the switch below uses and must be the same as the client
     * stub's table; for example, setEventParser is index 5 on both sides.
     */
    private static final Operation[] operations = { new Operation("void deleteAllEventParsers()"), new Operation("boolean deleteEventParser(java.lang.String)"), new Operation("void enableParsers(java.lang.String[], boolean)"), new Operation("java.util.Properties getEventParsersFromFile(java.lang.String)[]"), new Operation("boolean saveEventParsersToFile(java.util.Properties[], java.lang.String)"), new Operation("boolean setEventParser(java.util.Properties)"), new Operation("boolean setEventParsers(java.util.Properties[], boolean)")};

    /**
     * Compared only for index-based calls; a client whose value differs is rejected rather than
     * dispatched.
     */
    private static final long interfaceHash = 7245109625922649411L;

    public void dispatch(Remote remote, RemoteCall remotecall, int opnum, long hash) throws Exception {

        // A negative operation number means the method is identified by its hash
        if (opnum < 0) {
            // Each per-method hash is the same value the client stub passes to the newer invoke,
            // and it is mapped to that method's index. Any unknown hash is refused with
            // UnmarshalException.
            if (hash == 220887275176242374L) {
                opnum = 0;
            } else if (hash == -1091371574983429552L) {
                opnum = 1;
            } else if (hash == 548041952976175935L) {
                opnum = 2;
            } else if (hash == -6056947466233830916L) {
                opnum = 3;
            } else if (hash == 6542006235579276503L) {
                opnum = 4;
            } else if (hash == -6332132690391215607L) {
                opnum = 5;
            } else if (hash == 3984331948149783607L) {
                opnum = 6;
            } else {
                throw new UnmarshalException("invalid method hash");
            }
        } else if (hash != interfaceHash) {
            // Index-based calls carry the interface hash instead of a method hash, so a mismatch
            // means client and server disagree about the interface as a whole.
            throw new SkeletonMismatchException("interface hash mismatch");
        }
        // The exported object must be an EventParserAPIProxyImpl; any other type fails here with
        // ClassCastException before any argument is read.
        EventParserAPIProxyImpl eventparserapiproxyimpl = (EventParserAPIProxyImpl) remote;

        switch (opnum) {
            case 0:
                // Released even though there are no arguments, so the input side is finished
                // before the method runs.
                remotecall.releaseInputStream();
                eventparserapiproxyimpl.deleteAllEventParsers();
                try {
                    // Opening the result stream with true marks a normal return; for a void method
                    // nothing else is written.
                    remotecall.getResultStream(true);
                } catch (IOException ioexception) {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            case 1:
                String eventType;

                try {
                    ObjectInput deleteInput = remotecall.getInputStream();

                    // Reads the single String the stub wrote with writeObject. A null argument
                    // arrives as null and is passed on as it is.
                    eventType = (String) deleteInput.readObject();
                } catch (IOException ioexception) {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                } catch (ClassNotFoundException classnotfoundexception) {
                    throw new UnmarshalException("error unmarshalling arguments", classnotfoundexception);
                } finally {
                    // The finally block releases the input stream whether or not the arguments
                    // were read successfully.
                    remotecall.releaseInputStream();
                }
                // An exception thrown by the implementation propagates out of dispatch before any
                // result stream is opened, so no normal return is written.
                boolean deleted = eventparserapiproxyimpl.deleteEventParser(eventType);

                try {
                    ObjectOutput deleteOutput = remotecall.getResultStream(true);

                    // Written as a primitive because the stub reads it back with readBoolean.
                    deleteOutput.writeBoolean(deleted);
                } catch (IOException ioexception) {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            case 2:
                String[] dataList;
                boolean isEnable;

                try {
                    ObjectInput enableInput = remotecall.getInputStream();

                    dataList = (String[]) enableInput.readObject();
                    // The array comes first and the boolean second, matching the stub's
                    // writeObject then writeBoolean; swapping them would misread the stream.
                    isEnable = enableInput.readBoolean();
                } catch (IOException ioexception) {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                } catch (ClassNotFoundException classnotfoundexception) {
                    throw new UnmarshalException("error unmarshalling arguments", classnotfoundexception);
                } finally {
                    remotecall.releaseInputStream();
                }
                eventparserapiproxyimpl.enableParsers(dataList, isEnable);
                try {
                    remotecall.getResultStream(true);
                } catch (IOException ioexception) {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            case 3:
                String readFilePath;

                try {
                    ObjectInput readInput = remotecall.getInputStream();

                    readFilePath = (String) readInput.readObject();
                } catch (IOException ioexception) {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                } catch (ClassNotFoundException classnotfoundexception) {
                    throw new UnmarshalException("error unmarshalling arguments", classnotfoundexception);
                } finally {
                    remotecall.releaseInputStream();
                }
                Properties[] readParsers = eventparserapiproxyimpl.getEventParsersFromFile(readFilePath);

                try {
                    ObjectOutput readOutput = remotecall.getResultStream(true);

                    // The whole Properties array, or null, is serialized as one object for the
                    // stub's readObject.
                    readOutput.writeObject(readParsers);
                } catch (IOException ioexception) {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            case 4:
                Properties[] saveParsers;
                String saveFilePath;

                try {
                    ObjectInput saveInput = remotecall.getInputStream();

                    // Parsers are read before the path because the stub writes them in that order.
                    saveParsers = (Properties[]) saveInput.readObject();
                    saveFilePath = (String) saveInput.readObject();
                } catch (IOException ioexception) {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                } catch (ClassNotFoundException classnotfoundexception) {
                    throw new UnmarshalException("error unmarshalling arguments", classnotfoundexception);
                } finally {
                    remotecall.releaseInputStream();
                }
                boolean saved = eventparserapiproxyimpl.saveEventParsersToFile(saveParsers, saveFilePath);

                try {
                    ObjectOutput saveOutput = remotecall.getResultStream(true);

                    saveOutput.writeBoolean(saved);
                } catch (IOException ioexception) {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            case 5:
                Properties properties;

                try {
                    ObjectInput setInput = remotecall.getInputStream();

                    // The cast fails with ClassCastException if the stream holds something other
                    // than a Properties object or null.
                    properties = (Properties) setInput.readObject();
                } catch (IOException ioexception) {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                } catch (ClassNotFoundException classnotfoundexception) {
                    throw new UnmarshalException("error unmarshalling arguments", classnotfoundexception);
                } finally {
                    remotecall.releaseInputStream();
                }
                boolean parserSet = eventparserapiproxyimpl.setEventParser(properties);

                try {
                    ObjectOutput setOutput = remotecall.getResultStream(true);

                    setOutput.writeBoolean(parserSet);
                } catch (IOException ioexception) {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            case 6:
                Properties[] parsers;
                boolean areDelAndReloadRequired;

                try {
                    ObjectInput setAllInput = remotecall.getInputStream();

                    parsers = (Properties[]) setAllInput.readObject();
                    // Same layout as case 2: an object-written array followed by a primitive
                    // boolean.
                    areDelAndReloadRequired = setAllInput.readBoolean();
                } catch (IOException ioexception) {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                } catch (ClassNotFoundException classnotfoundexception) {
                    throw new UnmarshalException("error unmarshalling arguments", classnotfoundexception);
                } finally {
                    remotecall.releaseInputStream();
                }
                boolean parsersSet = eventparserapiproxyimpl.setEventParsers(parsers, areDelAndReloadRequired);

                try {
                    ObjectOutput setAllOutput = remotecall.getResultStream(true);

                    setAllOutput.writeBoolean(parsersSet);
                } catch (IOException ioexception) {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            default:
                // Reached only for a non-negative index outside 0 to 6 whose interface hash
                // matched.
                throw new UnmarshalException("invalid method number");
        }
    }

    public Operation[] getOperations() {

        // Returns a copy so callers cannot change the shared table that the opnum values index
        // into.
        return operations.clone();
    }
}
