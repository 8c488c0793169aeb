/*
 * Receives remote calls for a PollMgr object and turns each one into a local method call using the
 * java.rmi.server skeleton protocol. dispatch first settles which operation is meant. A
 * non-negative opnum is used directly once the sent hash equals interfaceHash, while a negative
 * opnum is replaced by the index that matches the per-method hash. It then casts the target to
 * PollMgr, reads that operation's arguments from the call's input stream in parameter order,
 * releases that stream, invokes the method and writes any return value to the result stream.
 * Stream failures become UnmarshalException or MarshalException, while exceptions thrown by
 * PollMgr itself leave dispatch unchanged; the operations array and the switch share one
 * numbering, so entry n and case n must name the same method.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.topodb.ManagedObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds no instance fields, so calls share nothing but the two static constants, which dispatch
 * and getOperations only read; every call brings its own target object and RemoteCall.
 */
public final class PollMgr_Skel implements Skeleton {

    /**
     * Method signatures in operation-number order, listed by method name with overloads side by
     * side: entry n describes the method that case n of dispatch calls, so entry 0 and case 0 are
     * both addCreateSchema. There are 98 entries, indices 0 to 97. Overloads such as the seven
     * getCollectedData forms take separate entries (30 to 36) and are told apart only by number.
     * Inserting, removing or reordering an entry therefore shifts every later number and sends
     * callers that use the old numbering to the wrong method.
     */
    private static final Operation[] operations = new Operation[] {
        new Operation("void addCreateSchema(java.lang.String, java.lang.String)"),
        new Operation("void addPoll(com.adventnet.nms.poll.PolledData)"),
        new Operation("void addPoll(com.adventnet.nms.poll.PolledData, boolean)"),
        new Operation("void addPollFilter(java.lang.String)"),
        new Operation("void addPolledData(com.adventnet.nms.poll.PolledData, boolean)"),
        new Operation("void addPolledDataForMO(com.adventnet.nms.topodb.ManagedObject)"),
        new Operation("void addPollingObject(com.adventnet.nms.poll.PollingObject, boolean)"),
        new Operation(
            "void addProtocolProvider(java.lang.String, com.adventnet.nms.poll.ProtocolProvider)"),
        new Operation("void addReport(com.adventnet.nms.poll.ReportObject)"),
        new Operation("boolean addThresholdObject(com.adventnet.nms.poll.ThresholdObject)"),
        new Operation("com.adventnet.nms.poll.PolledData checkOut(java.lang.String)"),
        new Operation("com.adventnet.nms.poll.PolledData checkOut(java.lang.String, int)"),
        new Operation("com.adventnet.nms.poll.PolledData checkOutIfAvailable(java.lang.String)"),
        new Operation("boolean checkWritePermission(com.adventnet.nms.poll.PolledData)"),
        new Operation("void clearLockForObject(java.lang.String, int)"),
        new Operation("void createTable(java.lang.String)"),
        new Operation("void deRegister(com.adventnet.nms.poll.PollUnitObserver)"),
        new Operation("void deletePoll(java.lang.String)"),
        new Operation("void deletePollFilter(java.lang.String)"),
        new Operation("void deletePollingObject(java.lang.String)"),
        new Operation("void deletePropForPollingObject(java.lang.String, java.lang.String)"),
        new Operation("void deleteProtocolProvider(java.lang.String)"),
        new Operation("void deleteReport(java.lang.String)"),
        new Operation("boolean deleteThresholdObject(java.lang.String)"),
        new Operation("void deregisterForAllData(com.adventnet.nms.poll.PollObserver)"),
        new Operation("void deregisterForData(java.lang.String, com.adventnet.nms.poll.PollObserver)"),
        new Operation(
            "void deregisterForDataFromAgent(java.lang.String, com.adventnet.nms.poll.PollObserver)"),
        new Operation("java.util.Vector fetchPollerSpecificPolldata(java.lang.String)"),
        new Operation("java.util.Vector getActivePollers()"),
        new Operation("java.util.Vector getAllThresholdObjects()"),
        new Operation(
            "java.util.Vector getCollectedData(java.lang.String, long)"),
        new Operation(
            "java.util.Vector getCollectedData(java.lang.String, long, long)"),
        new Operation("java.util.Vector getCollectedData(java.lang.String, java.lang.String)"),
        new Operation(
            "com.adventnet.nms.poll.CollectedData getCollectedData(java.lang.String, java.lang.String, long)"),
        new Operation(
            "com.adventnet.nms.poll.CollectedData getCollectedData(java.lang.String, java.lang.String, long, long)"),
        new Operation(
            "com.adventnet.nms.poll.CollectedData getCollectedData(java.lang.String, java.lang.String, java.util.Date)"),
        new Operation(
            "com.adventnet.nms.poll.CollectedData getCollectedData(java.lang.String, java.util.Date)"),
        new Operation(
            "com.adventnet.nms.poll.CollectedData getCollectedValues(java.lang.String, long)"),
        new Operation(
            "com.adventnet.nms.poll.CollectedData getCollectedValues(java.lang.String, long, long)"),
        new Operation("java.util.Vector getCompleteList()"),
        new Operation("java.lang.String getCreateSchema(java.lang.String)"),
        new Operation("int getCurrentLockType(com.adventnet.nms.poll.PolledData)"),
        new Operation(
            "java.util.Vector getInstances(com.adventnet.nms.poll.MultiplePolledData)"),
        new Operation("java.util.Vector getList()"),
        new Operation("int getNumPollObjects()"),
        new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"),
        new Operation("java.util.Vector getObjects(java.lang.String, java.util.Properties)"),
        new Operation("com.adventnet.nms.poll.PolledData getPolledData(java.lang.String)"),
        new Operation("boolean getPolledDataConsistent(java.lang.String, java.lang.String)"),
        new Operation("java.util.Vector getPolledDataForGroup(java.lang.String)"),
        new Operation("java.util.Vector getPolledDataForNode(java.lang.String)"),
        new Operation(
            "java.util.Vector getPolledDataForNodes(java.lang.String, java.lang.String, java.lang.String)"),
        new Operation("java.util.Vector getPolledDataForNodes(java.lang.String[])"),
        new Operation("com.adventnet.nms.poll.PollingObject getPollingObject(java.lang.String)"),
        new Operation("boolean getPollingObjectStatus(java.lang.String)"),
        new Operation("java.util.Vector getPollingObjects()"),
        new Operation("java.util.Vector getPollsForAgent(java.lang.String)"),
        new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"),
        new Operation("java.util.Vector getTableNames()"),
        new Operation("java.util.Hashtable getThreshHashOfOid()"),
        new Operation("boolean isInitialized()"),
        new Operation("boolean isPollerActive(java.lang.String)"),
        new Operation(
            "com.adventnet.nms.poll.PolledData lock(com.adventnet.nms.poll.PolledData, int, int)"),
        new Operation("void modifyPoll(com.adventnet.nms.poll.PolledData)"),
        new Operation("void modifyPoll(com.adventnet.nms.poll.PolledData, boolean)"),
        new Operation("void modifyPollingObject(com.adventnet.nms.poll.PollingObject, boolean)"),
        new Operation(
            "void modifyPropForPollingObject(java.lang.String, java.util.Properties, boolean)"),
        new Operation("boolean modifyThresholdObject(com.adventnet.nms.poll.ThresholdObject)"),
        new Operation("void register(com.adventnet.nms.poll.PollUnitObserver)"),
        new Operation("void registerForAllData(com.adventnet.nms.poll.PollObserver)"),
        new Operation("void registerForData(java.lang.String, com.adventnet.nms.poll.PollObserver)"),
        new Operation(
            "void registerForDataFromAgent(java.lang.String, com.adventnet.nms.poll.PollObserver)"),
        new Operation("boolean registerPoller(com.adventnet.nms.poll.RemotePoller, java.lang.String)"),
        new Operation("boolean removePoll(com.adventnet.nms.poll.PolledData, boolean)"),
        new Operation("boolean removePoll(java.lang.String)"),
        new Operation("boolean removePolledDataForGroup(java.lang.String, java.lang.String)"),
        new Operation("boolean removePolledDataForNode(java.lang.String, java.lang.String)"),
        new Operation(
            "boolean removePolledDataForNodes(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"),
        new Operation("boolean removePolledDataForNodes(java.lang.String[], java.lang.String)"),
        new Operation("void restart()"),
        new Operation("boolean resumeAllPollsForAgent(java.lang.String)"),
        new Operation("void savePollState()"),
        new Operation("void scheduleReport(java.lang.String, long)"),
        new Operation("boolean setAutoCommit(boolean)"),
        new Operation("void setDebugMode(boolean)"),
        new Operation("boolean setPolledDataForGroup(java.lang.String, com.adventnet.nms.poll.PolledData)"),
        new Operation("boolean setPolledDataForNode(java.lang.String, com.adventnet.nms.poll.PolledData)"),
        new Operation(
            "boolean setPolledDataForNodes(java.lang.String, java.lang.String, java.lang.String, com.adventnet.nms.poll.PolledData)"),
        new Operation("boolean setPolledDataForNodes(java.lang.String[], com.adventnet.nms.poll.PolledData)"),
        new Operation("void setPollingObjectStatus(java.lang.String, boolean)"),
        new Operation("void shutDownAllPollers()"),
        new Operation("void shutDownPoller(java.lang.String)"),
        new Operation("boolean startDataPoll()"),
        new Operation("void stopAll()"),
        new Operation("boolean stopDataPoll()"),
        new Operation("boolean suspendAllPollsForAgent(java.lang.String)"),
        new Operation("void unlock(com.adventnet.nms.poll.PolledData)"),
        new Operation("void updateNumericTypeOfPd(java.lang.String, int)")
    };

    /**
     * Hash a caller must send alongside a non-negative opnum; any other value makes dispatch throw
     * SkeletonMismatchException before the target is touched. It guards only the numbered path: a
     * negative opnum skips this check and is matched against the per-method hashes instead.
     */
    private static final long interfaceHash = -1723981083040536531L;

    /**
     * Serves one incoming call: resolves opnum, casts remote to PollMgr, then runs the matching
     * case, which reads arguments, calls the method and writes the reply. The call's input must
     * still sit at the first argument when dispatch starts, because each case reads from
     * call.getInputStream() in parameter order without skipping anything. Exceptions raised by the
     * PollMgr method, and a ClassCastException when remote is not a PollMgr, are not caught here
     * and pass to the caller of dispatch.
     */
    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception {
        // A negative opnum means the method is identified by its hash (stub protocol 1.2)
        if(opnum < 0) {
            // Each branch maps one per-method hash to the index of its entry in operations, and
            // the first match ends the chain. For example, a call with opnum -1 and the hash
            // tested here continues as opnum 0 and reaches case 0, addCreateSchema. Each hash must
            // stay paired with the same index as its entry in operations, or the call would run a
            // different method with a different argument layout and the reads would fail or
            // misread the stream.
            if(hash == 8886192458666791712L) {
                opnum = 0;
            } else if (hash == 1742500525653943385L) {
                opnum = 1;
            } else if (hash == -1688213027417198252L) {
                opnum = 2;
            } else if (hash == 7954849010226654145L) {
                opnum = 3;
            } else if (hash == -1685774590140335481L) {
                opnum = 4;
            } else if (hash == 1956573507593747126L) {
                opnum = 5;
            } else if (hash == -2836198684650023712L) {
                opnum = 6;
            } else if (hash == -7139760294422674028L) {
                opnum = 7;
            } else if (hash == 5487931746312090191L) {
                opnum = 8;
            } else if (hash == -7046036292262781097L) {
                opnum = 9;
            } else if (hash == 1713860105927117983L) {
                opnum = 10;
            } else if (hash == 3857467539177497839L) {
                opnum = 11;
            } else if (hash == -6168738906253878058L) {
                opnum = 12;
            } else if (hash == -2673101204022779972L) {
                opnum = 13;
            } else if (hash == 89029844252996380L) {
                opnum = 14;
            } else if (hash == -4664565321360043575L) {
                opnum = 15;
            } else if (hash == -3348144617671263232L) {
                opnum = 16;
            } else if (hash == 3066615971797729021L) {
                opnum = 17;
            } else if (hash == -9095577686860391677L) {
                opnum = 18;
            } else if (hash == 5140350628979442549L) {
                opnum = 19;
            } else if (hash == -3995673062475291180L) {
                opnum = 20;
            } else if (hash == 7495081067984791051L) {
                opnum = 21;
            } else if (hash == 6801746800077508454L) {
                opnum = 22;
            } else if (hash == 1893945863170004569L) {
                opnum = 23;
            } else if (hash == -4930024979386495589L) {
                opnum = 24;
            } else if (hash == 1275255753528454349L) {
                opnum = 25;
            } else if (hash == -7847874337481124042L) {
                opnum = 26;
            } else if (hash == 6169928411068944577L) {
                opnum = 27;
            } else if (hash == 1167028560667503344L) {
                opnum = 28;
            } else if (hash == 7635657287142529732L) {
                opnum = 29;
            } else if (hash == -5746981206320142852L) {
                opnum = 30;
            } else if (hash == 2196026455864179197L) {
                opnum = 31;
            } else if (hash == 7396818920048395123L) {
                opnum = 32;
            } else if (hash == -3190616032538878334L) {
                opnum = 33;
            } else if (hash == -3222248705469172119L) {
                opnum = 34;
            } else if (hash == -8550419329513411567L) {
                opnum = 35;
            } else if (hash == 1281299121379184400L) {
                opnum = 36;
            } else if (hash == -1385162415935190462L) {
                opnum = 37;
            } else if (hash == 5892884960578140766L) {
                opnum = 38;
            } else if (hash == 7759144329937907649L) {
                opnum = 39;
            } else if (hash == 8471849159363086206L) {
                opnum = 40;
            } else if (hash == -6899647926279684377L) {
                opnum = 41;
            } else if (hash == 5435622644655544520L) {
                opnum = 42;
            } else if (hash == -4033828401923336111L) {
                opnum = 43;
            } else if (hash == 1764747467325138329L) {
                opnum = 44;
            } else if (hash == 5605228135763525714L) {
                opnum = 45;
            } else if (hash == 1132154532947967392L) {
                opnum = 46;
            } else if (hash == 5469481273819720841L) {
                opnum = 47;
            } else if (hash == 5385704068385826031L) {
                opnum = 48;
            } else if (hash == 7467557289657151902L) {
                opnum = 49;
            } else if (hash == 1339025445602251098L) {
                opnum = 50;
            } else if (hash == -6831684305175566748L) {
                opnum = 51;
            } else if (hash == 4666413817641824L) {
                opnum = 52;
            } else if (hash == 6452405635052761464L) {
                opnum = 53;
            } else if (hash == 1940520219503978407L) {
                opnum = 54;
            } else if (hash == -175079992204078335L) {
                opnum = 55;
            } else if (hash == -9208103764147820767L) {
                opnum = 56;
            } else if (hash == -3623265860312733156L) {
                opnum = 57;
            } else if (hash == 6031429339427070115L) {
                opnum = 58;
            } else if (hash == 7821924708910598799L) {
                opnum = 59;
            } else if (hash == -9085314404410485318L) {
                opnum = 60;
            } else if (hash == 8706919982992334239L) {
                opnum = 61;
            } else if (hash == -1612254868837695183L) {
                opnum = 62;
            } else if (hash == 4235120056774539199L) {
                opnum = 63;
            } else if (hash == 3440601908777501834L) {
                opnum = 64;
            } else if (hash == -6911675868676281740L) {
                opnum = 65;
            } else if (hash == 3212418547923871714L) {
                opnum = 66;
            } else if (hash == -5213624720790364780L) {
                opnum = 67;
            } else if (hash == 6307840763600716600L) {
                opnum = 68;
            } else if (hash == -5491325854395599308L) {
                opnum = 69;
            } else if (hash == -8892236120578384161L) {
                opnum = 70;
            } else if (hash == 7033038088842951374L) {
                opnum = 71;
            } else if (hash == 4996355054827930936L) {
                opnum = 72;
            } else if (hash == 9096529000958426357L) {
                opnum = 73;
            } else if (hash == 2425553368237138877L) {
                opnum = 74;
            } else if (hash == 2207860727227789800L) {
                opnum = 75;
            } else if (hash == 6513677804769521913L) {
                opnum = 76;
            } else if (hash == -9164180806419010783L) {
                opnum = 77;
            } else if (hash == -5663944086360992756L) {
                opnum = 78;
            } else if (hash == -2563244869731757367L) {
                opnum = 79;
            } else if (hash == 9045040723444084147L) {
                opnum = 80;
            } else if (hash == 4317979762948338525L) {
                opnum = 81;
            } else if (hash == -5431023773907334331L) {
                opnum = 82;
            } else if (hash == -1820935680520765769L) {
                opnum = 83;
            } else if (hash == 8169565624943515354L) {
                opnum = 84;
            } else if (hash == -3695129370644564882L) {
                opnum = 85;
            } else if (hash == -6121079876361716572L) {
                opnum = 86;
            } else if (hash == -3032655726405266078L) {
                opnum = 87;
            } else if (hash == -1000359780529942147L) {
                opnum = 88;
            } else if (hash == -4477559654265854821L) {
                opnum = 89;
            } else if (hash == -4036473282860179525L) {
                opnum = 90;
            } else if (hash == 1326291579109507875L) {
                opnum = 91;
            } else if (hash == 7203214603438935601L) {
                opnum = 92;
            } else if (hash == -1222871063440723846L) {
                opnum = 93;
            } else if (hash == -5030045799449826463L) {
                opnum = 94;
            } else if (hash == -663500018058387776L) {
                opnum = 95;
            } else if (hash == -8353291648068804830L) {
                opnum = 96;
            } else if (hash == -3488131147031746320L) {
                opnum = 97;
            } else {
                // No known hash matched, so there is no method to run; nothing has been read from
                // the call yet, so failing here leaves both streams untouched.
                throw new UnmarshalException("invalid method hash");
            }
        } else if (hash != interfaceHash) {
            // Reached only for opnum 0 or above. The number alone picks the case, so a caller
            // using a different method list must be refused here: opnum 5 with any hash other than
            // interfaceHash throws, while opnum 5 with interfaceHash goes on to case 5. An opnum
            // of 98 or more passes this check and is rejected later by the switch default.
            throw new SkeletonMismatchException("interface hash mismatch");
        }

        // The cast comes after opnum is settled, so a bad hash fails before the target's type is
        // checked; a remote that is not a PollMgr throws ClassCastException here, before any
        // argument is read.
        PollMgr pollMgr = (PollMgr) remote;

        // Each case follows one pattern: read arguments inside a try whose finally releases the
        // input stream, call PollMgr outside any try so its own exceptions are not rewrapped, then
        // open the result stream with true and write the return value, if any. IOException and
        // ClassNotFoundException during reading become UnmarshalException; an IOException while
        // replying becomes MarshalException. By this point opnum is never negative, since every
        // hash branch assigns a value from 0 to 97.
        switch(opnum) {
            // Two Strings are read in order, name then schema. Because both are Strings, swapping
            // the two reads would not fail; it would silently hand them to addCreateSchema in
            // reverse.
            case 0: {
                String name;
                String schema;
                // The reads share one try so that the finally below releases the stream whether
                // they succeed or throw part way through.
                try {
                    ObjectInput in = call.getInputStream();
                    // readObject returns whatever the caller wrote. A null arrives as null and is
                    // passed on, while an object of another class fails the cast with
                    // ClassCastException, which neither catch clause below handles.
                    name = (String) in.readObject();
                    schema = (String) in.readObject();
                } catch (IOException e) {
                    // The cause is kept so the underlying stream error stays visible to whoever
                    // receives the UnmarshalException.
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    // Raised when the stream names a class that cannot be loaded here; it is
                    // reported exactly like a broken stream.
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // Runs on success and on every failure above, so the input side is always
                    // released before dispatch either calls the method or leaves.
                    call.releaseInputStream();
                }

                // Called outside any try, so an exception from addCreateSchema leaves dispatch as
                // is and no result stream is opened.
                pollMgr.addCreateSchema(name, schema);

                try {
                    // Opening the result stream with true marks a normal return. For a void method
                    // nothing else is written, but the caller still needs this header to learn
                    // that the call finished.
                    call.getResultStream(true);
                    // The break inside the try ends the case after a successful reply; the catch
                    // always throws, so no path falls through into case 1.
                    break;
                } catch (IOException e) {
                    // A failure to start the reply after the method has already run is reported as
                    // MarshalException; the method's effects are not undone.
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Single PolledData argument for the one-argument addPoll overload. Case 2 handles the
            // overload that also takes a boolean, and the two are kept apart only by opnum, never
            // by inspecting the stream.
            case 1: {
                PolledData polledData;
                try {
                    ObjectInput in = call.getInputStream();
                    polledData = (PolledData) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.addPoll(polledData);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // The PolledData is read as an object, then the boolean as a raw primitive. Reading
            // them in the other order would misread the stream, either failing in readObject or
            // yielding a wrong flag.
            case 2: {
                PolledData polledData;
                boolean flag;
                try {
                    ObjectInput in = call.getInputStream();
                    polledData = (PolledData) in.readObject();
                    // readBoolean consumes exactly the primitive the caller wrote after the
                    // object, so the flag can never be null; an early end of stream surfaces as an
                    // IOException and becomes UnmarshalException.
                    flag = in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.addPoll(polledData, flag);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String read and handed to addPollFilter; the reply carries no value, only the
            // normal-return header.
            case 3: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.addPollFilter(name);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Same layout as case 2, an object followed by a primitive boolean, but the pair goes
            // to addPolledData instead of addPoll.
            case 4: {
                PolledData polledData;
                boolean flag;
                try {
                    ObjectInput in = call.getInputStream();
                    polledData = (PolledData) in.readObject();
                    flag = in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.addPolledData(polledData, flag);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // The only argument type taken from the topodb package, which is why ManagedObject is
            // imported; the deserialized object is passed straight to addPolledDataForMO.
            case 5: {
                ManagedObject managedObject;
                try {
                    ObjectInput in = call.getInputStream();
                    managedObject = (ManagedObject) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.addPolledDataForMO(managedObject);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // A PollingObject and then a primitive boolean, passed to addPollingObject;
            // modifyPollingObject in case 65 reads the same layout.
            case 6: {
                PollingObject pollingObject;
                boolean flag;
                try {
                    ObjectInput in = call.getInputStream();
                    pollingObject = (PollingObject) in.readObject();
                    flag = in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.addPollingObject(pollingObject, flag);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Name first, then the ProtocolProvider. Unlike the two-String cases, swapping these
            // reads would not pass silently, because the String would fail the ProtocolProvider
            // cast with an uncaught ClassCastException.
            case 7: {
                String name;
                ProtocolProvider provider;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    provider = (ProtocolProvider) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.addProtocolProvider(name, provider);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One ReportObject read and passed to addReport; deleteReport in case 22 and
            // scheduleReport in case 82 take a String instead of the object.
            case 8: {
                ReportObject report;
                try {
                    ObjectInput in = call.getInputStream();
                    report = (ReportObject) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.addReport(report);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // First case with a return value: the boolean from addThresholdObject is written with
            // writeBoolean right after the normal-return header, so the caller must read a
            // primitive, not an object.
            case 9: {
                ThresholdObject threshold;
                try {
                    ObjectInput in = call.getInputStream();
                    threshold = (ThresholdObject) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.addThresholdObject(threshold);

                try {
                    // The header and the write share one try, so a failure in either is reported
                    // as the same MarshalException.
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String in, one PolledData out. The result goes through writeObject, so a null
            // result reaches the caller as null instead of failing here.
            case 10: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                PolledData result = pollMgr.checkOut(name);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Two-argument checkOut overload: the String and then a primitive int. No range is
            // enforced on the int here, so zero or negative values reach checkOut exactly as sent.
            case 11: {
                String name;
                int value;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    // readInt takes the four bytes that follow the String; if the caller wrote
                    // fewer, the resulting IOException becomes UnmarshalException.
                    value = in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                PolledData result = pollMgr.checkOut(name, value);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Same layout as case 10, a String in and a PolledData written back as an object, but
            // routed to checkOutIfAvailable.
            case 12: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                PolledData result = pollMgr.checkOutIfAvailable(name);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // PolledData in, boolean out through writeBoolean; since the result is a primitive,
            // this path can never send a null back.
            case 13: {
                PolledData polledData;
                try {
                    ObjectInput in = call.getInputStream();
                    polledData = (PolledData) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.checkWritePermission(polledData);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // A String and then an int, given to clearLockForObject; the reply is empty apart from
            // the normal-return header. The same String-then-int layout appears in cases 11 and
            // 97.
            case 14: {
                String name;
                int value;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    value = in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.clearLockForObject(name, value);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String handed to createTable, with an empty reply.
            case 15: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.createTable(name);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Reads a PollUnitObserver for deRegister, spelled with a capital R. It must match the
            // PollMgr method name exactly and is a different method from the deregisterForAllData
            // family in cases 24 to 26.
            case 16: {
                PollUnitObserver observer;
                try {
                    ObjectInput in = call.getInputStream();
                    observer = (PollUnitObserver) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.deRegister(observer);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String passed to deletePoll, which returns nothing; removePoll in cases 73 and
            // 74 does write a boolean back.
            case 17: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.deletePoll(name);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String passed to deletePollFilter, the same single-String layout as
            // addPollFilter in case 3.
            case 18: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.deletePollFilter(name);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String passed to deletePollingObject; the reply carries only the normal-return
            // header.
            case 19: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.deletePollingObject(name);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Two Strings, name then property, passed in that order to deletePropForPollingObject.
            // Because both are Strings, a swapped read would go unnoticed.
            case 20: {
                String name;
                String property;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    property = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.deletePropForPollingObject(name, property);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String passed to deleteProtocolProvider; only addProtocolProvider in case 7
            // sends a provider object itself.
            case 21: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.deleteProtocolProvider(name);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String passed to deleteReport, with an empty reply.
            case 22: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.deleteReport(name);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Reads one String and writes back the primitive boolean returned by
            // deleteThresholdObject.
            case 23: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.deleteThresholdObject(name);

                try {
                    call.getResultStream(true).writeBoolean(result);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                // Here break follows the try instead of sitting inside it. Because the catch
                // always throws, it is reached only after a successful write, so the behaviour
                // matches every other case.
                break;
            }

            // One PollObserver passed to deregisterForAllData; registerForAllData in case 69 reads
            // the same single object.
            case 24: {
                PollObserver observer;
                try {
                    ObjectInput in = call.getInputStream();
                    observer = (PollObserver) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.deregisterForAllData(observer);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String then PollObserver for deregisterForData. Reading the observer first would
            // fail the String cast with an uncaught ClassCastException.
            case 25: {
                String name;
                PollObserver observer;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    observer = (PollObserver) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.deregisterForData(name, observer);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Same layout as case 25, a String then a PollObserver, but sent to
            // deregisterForDataFromAgent.
            case 26: {
                String agent;
                PollObserver observer;
                try {
                    ObjectInput in = call.getInputStream();
                    agent = (String) in.readObject();
                    observer = (PollObserver) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.deregisterForDataFromAgent(agent, observer);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String in and a Vector out through writeObject. The elements are serialized with
            // the Vector, so each must be serializable or writeObject throws an IOException that
            // becomes MarshalException.
            case 27: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                Vector result = pollMgr.fetchPollerSpecificPolldata(name);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments, so nothing is read and there is no try around the release. An
            // IOException from the release itself is not wrapped and leaves dispatch directly.
            case 28: {
                // No argument stream is read, but it is still released before the method runs, as
                // in every case that reads arguments.
                call.releaseInputStream();
                Vector result = pollMgr.getActivePollers();

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Another no-argument call: release, run getAllThresholdObjects and send the Vector
            // back as one serialized object.
            case 29: {
                call.releaseInputStream();
                Vector result = pollMgr.getAllThresholdObjects();

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // First of seven getCollectedData overloads (cases 30 to 36), each with its own opnum.
            // This one reads a String and then a primitive long.
            case 30: {
                String name;
                long time;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    // readLong consumes the primitive that follows the String; it cannot be null
                    // and is not range-checked, so negative values reach getCollectedData as sent.
                    time = in.readLong();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                Vector result = pollMgr.getCollectedData(name, time);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String followed by two longs, startTime then endTime. Both are longs, so only the
            // order of the two readLong calls decides which is which; swapping them would pass the
            // range reversed with no error.
            case 31: {
                String name;
                long startTime;
                long endTime;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    startTime = in.readLong();
                    endTime = in.readLong();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                Vector result = pollMgr.getCollectedData(name, startTime, endTime);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Two Strings in and a Vector out. The argument types match case 48, but the method
            // differs and the reply is a Vector, not a boolean.
            case 32: {
                String name;
                String name2;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    name2 = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                Vector result = pollMgr.getCollectedData(name, name2);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }


            // Two Strings and a long. From here to case 36, getCollectedData returns a single
            // CollectedData instead of a Vector; it is still written with writeObject, so a null
            // result passes through.
            case 33: {
                String name;
                String name2;
                long time;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    name2 = (String) in.readObject();
                    time = in.readLong();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                CollectedData result = pollMgr.getCollectedData(name, name2, time);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Two Strings then two longs, read strictly in that order. The stream carries no
            // parameter names, so the reads must mirror the parameter list of
            // getCollectedData(String, String, long, long) exactly.
            case 34: {
                String name;
                String name2;
                long startTime;
                long endTime;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    name2 = (String) in.readObject();
                    startTime = in.readLong();
                    endTime = in.readLong();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                CollectedData result = pollMgr.getCollectedData(name, name2, startTime, endTime);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Here the time arrives as a Date object instead of a long, so it is read with
            // readObject and may be null, unlike the primitive longs in cases 33 and 34.
            case 35: {
                String name;
                String name2;
                Date date;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    name2 = (String) in.readObject();
                    // A Date is an ordinary serialized object, so a class-loading problem with it
                    // is reported through the ClassNotFoundException catch below.
                    date = (Date) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                CollectedData result = pollMgr.getCollectedData(name, name2, date);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String and Date, the last getCollectedData overload. Both this case and case 33
            // return CollectedData, and only opnum decides which overload runs.
            case 36: {
                String name;
                Date date;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    date = (Date) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                CollectedData result = pollMgr.getCollectedData(name, date);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String then long for getCollectedValues, the same wire layout as case 30, so only
            // the operation number tells the two apart.
            case 37: {
                String name;
                long time;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    time = in.readLong();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                CollectedData result = pollMgr.getCollectedValues(name, time);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String, startTime and endTime for the three-argument getCollectedValues, with the
            // same silent-swap risk between the two longs as case 31.
            case 38: {
                String name;
                long startTime;
                long endTime;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    startTime = in.readLong();
                    endTime = in.readLong();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                CollectedData result = pollMgr.getCollectedValues(name, startTime, endTime);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments: release the unused input stream, call getCompleteList and send the
            // Vector back.
            case 39: {
                call.releaseInputStream();
                Vector result = pollMgr.getCompleteList();

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String in and a String out; the result is written with writeObject, so a null
            // schema reaches the caller as null.
            case 40: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                String result = pollMgr.getCreateSchema(name);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // PolledData in, a primitive int out via writeInt; the value passes through unchanged.
            case 41: {
                PolledData polledData;
                try {
                    ObjectInput in = call.getInputStream();
                    polledData = (PolledData) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                int result = pollMgr.getCurrentLockType(polledData);

                try {
                    call.getResultStream(true).writeInt(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Reads a MultiplePolledData and returns the Vector from getInstances. The argument
            // type is checked only by the cast, so an object of any other class fails with an
            // uncaught ClassCastException.
            case 42: {
                MultiplePolledData multiplePolledData;
                try {
                    ObjectInput in = call.getInputStream();
                    multiplePolledData = (MultiplePolledData) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                Vector result = pollMgr.getInstances(multiplePolledData);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments; the Vector from getList is sent back whole as one serialized object.
            case 43: {
                call.releaseInputStream();
                Vector result = pollMgr.getList();

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments; the int from getNumPollObjects is written with writeInt, so the caller
            // reads a primitive, never null.
            case 44: {
                call.releaseInputStream();
                int result = pollMgr.getNumPollObjects();

                try {
                    call.getResultStream(true).writeInt(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One Properties object in, passed on as null if the caller sent null, as with any
            // object argument. The reply is a Vector.
            case 45: {
                Properties properties;
                try {
                    ObjectInput in = call.getInputStream();
                    properties = (Properties) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch(ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                Vector result = pollMgr.getObjectNamesWithProps(properties);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String then Properties for getObjects; since the types differ, swapping the reads
            // would fail the cast instead of passing silently.
            case 46: {
                String name;
                Properties properties;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    properties = (Properties) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                Vector result = pollMgr.getObjects(name, properties);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String in, one PolledData out via writeObject: the same shape as checkOut in
            // case 10, but routed to getPolledData.
            case 47: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                PolledData result = pollMgr.getPolledData(name);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Two Strings in, a primitive boolean from getPolledDataConsistent out via
            // writeBoolean.
            case 48: {
                String name;
                String name2;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    name2 = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.getPolledDataConsistent(name, name2);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String, held as group, in; the Vector from getPolledDataForGroup out.
            case 49: {
                String group;
                try {
                    ObjectInput in = call.getInputStream();
                    group = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                Vector result = pollMgr.getPolledDataForGroup(group);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String, held as node, in; the Vector from getPolledDataForNode out.
            case 50: {
                String node;
                try {
                    ObjectInput in = call.getInputStream();
                    node = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                Vector result = pollMgr.getPolledDataForNode(node);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Three Strings read in order for the three-String getPolledDataForNodes overload.
            // Case 52 is the String[] overload, and only opnum distinguishes them.
            case 51: {
                String first;
                String second;
                String third;
                try {
                    ObjectInput in = call.getInputStream();
                    first = (String) in.readObject();
                    second = (String) in.readObject();
                    third = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                Vector result = pollMgr.getPolledDataForNodes(first, second, third);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // A whole String[] is read as a single object. A null or empty array is passed on as
            // it arrives, and no element is checked here.
            case 52: {
                String[] nodes;

                try {
                    ObjectInput in = call.getInputStream();
                    // The cast checks only that the object is a String[]; an array of any other
                    // element type fails with ClassCastException.
                    nodes = (String[]) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                Vector result = pollMgr.getPolledDataForNodes(nodes);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String in, a PollingObject out via writeObject.
            case 53: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                PollingObject result = pollMgr.getPollingObject(name);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String in; the boolean from getPollingObjectStatus is written as a primitive.
            // setPollingObjectStatus in case 89 takes the same String plus a boolean.
            case 54: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.getPollingObjectStatus(name);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments; release the input stream, then return the Vector from
            // getPollingObjects.
            case 55: {
                call.releaseInputStream();
                Vector result = pollMgr.getPollingObjects();

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String, held as agent, in; the Vector from getPollsForAgent out.
            case 56: {
                String agent;
                try {
                    ObjectInput in = call.getInputStream();
                    agent = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                Vector result = pollMgr.getPollsForAgent(agent);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String in, a Properties object out, serialized whole with writeObject.
            case 57: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                Properties result = pollMgr.getPropertiesOfObject(name);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments; the Vector from getTableNames is written back.
            case 58: {
                call.releaseInputStream();
                Vector result = pollMgr.getTableNames();

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments. This is the only case whose reply is a Hashtable; it is serialized
            // whole, so every key and value must be serializable for writeObject to succeed.
            case 59: {
                call.releaseInputStream();
                Hashtable result = pollMgr.getThreshHashOfOid();

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments; the boolean from isInitialized is written as a primitive.
            case 60: {
                call.releaseInputStream();
                boolean result = pollMgr.isInitialized();

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String in, the boolean from isPollerActive out.
            case 61: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.isPollerActive(name);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }


            // A PolledData, then two ints, passed to lock in the same order. The returned
            // PolledData goes back through writeObject.
            case 62: {
                PolledData polledData;
                int first;
                int second;
                try {
                    ObjectInput in = call.getInputStream();
                    polledData = (PolledData) in.readObject();
                    // first and second are read back to back with no marker between them, so only
                    // their order tells them apart; reordering the two readInt calls would swap
                    // them silently.
                    first = in.readInt();
                    second = in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                PolledData result = pollMgr.lock(polledData, first, second);

                try {
                    call.getResultStream(true).writeObject(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One PolledData for the single-argument modifyPoll; case 64 is the overload that adds
            // a boolean.
            case 63: {
                PolledData polledData;
                try {
                    ObjectInput in = call.getInputStream();
                    polledData = (PolledData) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.modifyPoll(polledData);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // PolledData then a primitive boolean for the two-argument modifyPoll, the same layout
            // as addPoll in case 2.
            case 64: {
                PolledData polledData;
                boolean flag;
                try {
                    ObjectInput in = call.getInputStream();
                    polledData = (PolledData) in.readObject();
                    flag = in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.modifyPoll(polledData, flag);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // PollingObject then boolean, passed to modifyPollingObject with an empty reply.
            case 65: {
                PollingObject pollingObject;
                boolean flag;
                try {
                    ObjectInput in = call.getInputStream();
                    pollingObject = (PollingObject) in.readObject();
                    flag = in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.modifyPollingObject(pollingObject, flag);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Three arguments of three kinds: a String, a Properties object, then a primitive
            // boolean. The two objects come through readObject and may be null; the boolean is
            // read last with readBoolean, matching its place in the parameter list.
            case 66: {
                String name;
                Properties properties;
                boolean flag;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    properties = (Properties) in.readObject();
                    flag = in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.modifyPropForPollingObject(name, properties, flag);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // ThresholdObject in, boolean out: the same shape as addThresholdObject in case 9, but
            // calling modifyThresholdObject.
            case 67: {
                ThresholdObject threshold;
                try {
                    ObjectInput in = call.getInputStream();
                    threshold = (ThresholdObject) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.modifyThresholdObject(threshold);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One PollUnitObserver passed to register, the same argument type deRegister takes in
            // case 16.
            case 68: {
                PollUnitObserver observer;
                try {
                    ObjectInput in = call.getInputStream();
                    observer = (PollUnitObserver) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.register(observer);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One PollObserver passed to registerForAllData; nothing is returned.
            case 69: {
                PollObserver observer;
                try {
                    ObjectInput in = call.getInputStream();
                    observer = (PollObserver) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.registerForAllData(observer);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String then PollObserver for registerForData, the same layout as deregisterForData
            // in case 25.
            case 70: {
                String name;
                PollObserver observer;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    observer = (PollObserver) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.registerForData(name, observer);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String then PollObserver for registerForDataFromAgent, the same layout as case 26.
            case 71: {
                String agent;
                PollObserver observer;
                try {
                    ObjectInput in = call.getInputStream();
                    agent = (String) in.readObject();
                    observer = (PollObserver) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.registerForDataFromAgent(agent, observer);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // The order is reversed compared with the observer cases: the RemotePoller is read
            // first, then the String. The boolean from registerPoller is written back as a
            // primitive.
            case 72: {
                RemotePoller poller;
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    poller = (RemotePoller) in.readObject();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.registerPoller(poller, name);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // PolledData then boolean for the removePoll overload that takes two arguments; case
            // 74 is the String-only overload.
            case 73: {
                PolledData polledData;
                boolean flag;
                try {
                    ObjectInput in = call.getInputStream();
                    polledData = (PolledData) in.readObject();
                    flag = in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.removePoll(polledData, flag);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String for the other removePoll overload; opnum alone keeps it apart from case
            // 73.
            case 74: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.removePoll(name);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Two Strings, group then name, passed to removePolledDataForGroup; a boolean goes
            // back.
            case 75: {
                String group;
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    group = (String) in.readObject();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.removePolledDataForGroup(group, name);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Two Strings, node then name, passed to removePolledDataForNode in that order; a
            // swapped read would not be detected.
            case 76: {
                String node;
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    node = (String) in.readObject();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.removePolledDataForNode(node, name);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Four Strings read in order and passed in the same order to removePolledDataForNodes.
            // The stream carries no names, so every position must match the parameter list.
            case 77: {
                String first;
                String second;
                String third;
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    first = (String) in.readObject();
                    second = (String) in.readObject();
                    third = (String) in.readObject();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.removePolledDataForNodes(first, second, third, name);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // A String[] and then a String. The array is cast as a whole and passed on without
            // checking its elements, and may be null or empty.
            case 78: {
                String[] nodes;
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    nodes = (String[]) in.readObject();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.removePolledDataForNodes(nodes, name);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments; restart runs after the input stream is released, and the reply is only
            // the normal-return header.
            case 79: {
                call.releaseInputStream();
                pollMgr.restart();

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String, held as agent, in; the boolean from resumeAllPollsForAgent out.
            // suspendAllPollsForAgent in case 95 uses the same layout.
            case 80: {
                String agent;
                try {
                    ObjectInput in = call.getInputStream();
                    agent = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.resumeAllPollsForAgent(agent);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments and no return value; savePollState runs between releasing the input
            // stream and opening the result stream.
            case 81: {
                call.releaseInputStream();
                pollMgr.savePollState();

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String then primitive long for scheduleReport; the long is not range-checked here.
            case 82: {
                String name;
                long time;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    time = in.readLong();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.scheduleReport(name, time);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Only a primitive boolean is read. readBoolean cannot throw ClassNotFoundException,
            // and Java rejects a catch for a checked exception that the try body cannot throw, so
            // only IOException is caught.
            case 83: {
                boolean flag;
                try {
                    ObjectInput in = call.getInputStream();
                    flag = in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.setAutoCommit(flag);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Same single-boolean layout as case 83, but setDebugMode returns nothing, so only the
            // normal-return header is sent.
            case 84: {
                boolean flag;
                try {
                    ObjectInput in = call.getInputStream();
                    flag = in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.setDebugMode(flag);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String, held as group, then PolledData; the boolean from setPolledDataForGroup goes
            // back.
            case 85: {
                String group;
                PolledData polledData;
                try {
                    ObjectInput in = call.getInputStream();
                    group = (String) in.readObject();
                    polledData = (PolledData) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.setPolledDataForGroup(group, polledData);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String, held as node, then PolledData for setPolledDataForNode; reading the
            // PolledData first would fail the String cast.
            case 86: {
                String node;
                PolledData polledData;
                try {
                    ObjectInput in = call.getInputStream();
                    node = (String) in.readObject();
                    polledData = (PolledData) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.setPolledDataForNode(node, polledData);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Three Strings and then a PolledData for the four-argument setPolledDataForNodes;
            // case 88 is the String[] overload.
            case 87: {
                String first;
                String second;
                String third;
                PolledData polledData;
                try {
                    ObjectInput in = call.getInputStream();
                    first = (String) in.readObject();
                    second = (String) in.readObject();
                    third = (String) in.readObject();
                    polledData = (PolledData) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.setPolledDataForNodes(first, second, third, polledData);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String[] then PolledData; the array is passed on as received, null or empty
            // included.
            case 88: {
                String[] nodes;
                PolledData polledData;
                try {
                    ObjectInput in = call.getInputStream();
                    nodes = (String[]) in.readObject();
                    polledData = (PolledData) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.setPolledDataForNodes(nodes, polledData);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String then primitive boolean for setPollingObjectStatus; the reply is empty.
            case 89: {
                String name;
                boolean flag;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    flag = in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.setPollingObjectStatus(name, flag);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments and no return value for shutDownAllPollers; case 91 names a single
            // poller by String instead.
            case 90: {
                call.releaseInputStream();
                pollMgr.shutDownAllPollers();

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String passed to shutDownPoller, with an empty reply.
            case 91: {
                String name;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.shutDownPoller(name);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments; the boolean from startDataPoll is written as a primitive.
            case 92: {
                call.releaseInputStream();
                boolean result = pollMgr.startDataPoll();

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments and no result: stopAll runs and only the normal-return header is sent.
            case 93: {
                call.releaseInputStream();
                pollMgr.stopAll();

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // No arguments; the boolean from stopDataPoll goes back, the same shape as case 92.
            case 94: {
                call.releaseInputStream();
                boolean result = pollMgr.stopDataPoll();

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One String, held as agent, in; the boolean from suspendAllPollsForAgent out.
            case 95: {
                String agent;
                try {
                    ObjectInput in = call.getInputStream();
                    agent = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                boolean result = pollMgr.suspendAllPollsForAgent(agent);

                try {
                    call.getResultStream(true).writeBoolean(result);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // One PolledData passed to unlock. The reply is empty, unlike lock in case 62, which
            // returns a PolledData.
            case 96: {
                PolledData polledData;
                try {
                    ObjectInput in = call.getInputStream();
                    polledData = (PolledData) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.unlock(polledData);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // String then primitive int for updateNumericTypeOfPd, the last entry in operations;
            // the int is passed through unchecked.
            case 97: {
                String name;
                int type;
                try {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                    type = in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }

                pollMgr.updateNumericTypeOfPd(name, type);

                try {
                    call.getResultStream(true);
                    break;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }

            // Reached when a non-negative opnum passed the interface hash check but is 98 or
            // larger; a negative opnum never gets here because every hash branch assigns 0 to 97.
            // Nothing has been read yet, so the streams are untouched.
            default:
                throw new UnmarshalException("invalid method number");
        }

    }

    /**
     * Hands out a copy of the operations array so a caller cannot reorder or replace the shared
     * entries. The copy is shallow, so the Operation objects themselves are shared.
     */
    public Operation[] getOperations() {
        try {
            // Cloning an array declares no checked exception; the catch forwards anything thrown,
            // unchanged, through rethrow.
            return operations.clone();
        } catch (Throwable thrown) {
            // rethrow never returns normally; putting throw in front of it tells the compiler this
            // path ends, so no return statement is needed after the catch.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable, checked or
        // not, is thrown as is. Because T is inferred at the call site, the compiler treats the
        // result as unchecked, which is why getOperations needs no throws clause.
        throw (T) thrown;
    }

}
