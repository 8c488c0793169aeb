/*
 * Runs incoming Java RMI calls for an event and alert service on a local EventAPIImpl object.
 * dispatch first settles which operation was called. A negative operation number means it looks up
 * a per-method hash. Otherwise it checks the interface hash and uses the number as an index. Each
 * case then reads that method's arguments in declared order from the call's input stream, releases
 * the stream, invokes the server method and writes any result to the result stream. The operations
 * table and the case numbers in dispatch share one numbering, so entry N of the table describes
 * case N.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.Alert;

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
 * Marked final and stateless apart from two static constants, so one instance can serve concurrent
 * calls as far as this class is concerned. Every call is handled entirely inside dispatch.
 */
public final class EventAPIImpl_Skel implements Skeleton
{
    /**
     * Method signatures indexed by operation number: entry 13, getEventByID(int), is handled by
     * case 13. Adding, removing or reordering an entry shifts every later index and must be
     * mirrored in both the hash branches and the switch cases of dispatch. The getTrapPort entry
     * puts the array brackets after the parentheses; it corresponds to the int[] return handled in
     * case 27.
     */
    private static final Operation[] operations = {
	new Operation("void addEvent(com.adventnet.nms.eventdb.Event)"),
	new Operation("void addEvent(com.adventnet.nms.eventdb.InputEvent)"),
	new Operation("void clearAlert(com.adventnet.nms.alertdb.Alert)"),
	new Operation("void deleteAlert(com.adventnet.nms.alertdb.Alert)"),
	new Operation("boolean deregister(com.adventnet.nms.eventdb.TrapObserver)"),
	new Operation("boolean deregisterForEvents(com.adventnet.nms.eventdb.EventObserver)"),
	new Operation("com.adventnet.nms.alertdb.Alert getAlert(java.lang.String)"),
	new Operation("java.util.Vector getAlerts(com.adventnet.nms.alertdb.Alert)"),
	new Operation("java.util.Vector getAlerts(com.adventnet.nms.alertdb.Alert, com.adventnet.nms.alertdb.Alert)"),
	new Operation("int getCleanEventInterval()"),
	new Operation("int getClearAlertsCount()"),
	new Operation("java.util.Vector getCompleteList()"),
	new Operation("int getCriticalAlertsCount()"),
	new Operation("com.adventnet.nms.eventdb.Event getEventByID(int)"),
	new Operation("java.util.Properties getEventModuleParams()"),
	new Operation("int getEventQueueSize()"),
	new Operation("int getEventWindowSize()"),
	new Operation("java.util.Vector getEvents(com.adventnet.nms.eventdb.InputEvent)"),
	new Operation("java.util.Vector getEvents(com.adventnet.nms.eventdb.InputEvent, long)"),
	new Operation("java.util.Vector getEvents(com.adventnet.nms.eventdb.InputEvent, com.adventnet.nms.eventdb.InputEvent)"),
	new Operation("int getMajorAlertsCount()"),
	new Operation("int getMaxSeverityofAlerts()"),
	new Operation("int getMinorAlertsCount()"),
	new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"),
	new Operation("java.util.Vector getObjects(java.lang.String, java.util.Properties)"),
	new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"),
	new Operation("int getTotalEventCount()"),
	new Operation("int getTrapPort()[]"),
	new Operation("int getWarningAlertsCount()"),
	new Operation("boolean is_inQ_SizeBeyondLimit()"),
	new Operation("void pickUpAlert(com.adventnet.nms.alertdb.Alert, java.lang.String)"),
	new Operation("void purgeEventDB()"),
	new Operation("boolean register(com.adventnet.nms.eventdb.TrapObserver)"),
	new Operation("boolean registerForEvents(com.adventnet.nms.eventdb.EventObserver)"),
	new Operation("void saveAlertState()"),
	new Operation("void saveEventState()"),
	new Operation("boolean setAutoCommit(boolean)"),
	new Operation("void setCleanEventInterval(int)"),
	new Operation("void setEventModuleParams(java.util.Properties)"),
	new Operation("void updateNotes(com.adventnet.nms.alertdb.Alert, java.lang.String)")
    };
    
    /**
     * Checked only when the caller sends a non-negative operation number. A different value makes
     * dispatch throw SkeletonMismatchException before reading any argument.
     */
    private static final long interfaceHash = 8216260774910356972L;
    
    /**
     * Unmarshals one remote call, runs it on obj and marshals the reply. obj must be an
     * EventAPIImpl or the cast below fails with ClassCastException. Argument read failures become
     * UnmarshalException and result write failures become MarshalException. Exceptions thrown by
     * the server method itself are not caught and leave dispatch unchanged.
     */
    @SuppressWarnings("deprecation")
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum carries no usable index, so the index comes from hash instead. Each
	// constant below selects exactly one index, and that index matches the position of the
	// signature in operations.
	if (opnum < 0) {
	    // Worked case: a call with opnum -1 whose hash equals the constant tested just before
	    // opnum = 13 is treated as getEventByID(int). It then reads one int, exactly as an
	    // index-based call with opnum 13 would.
	    if (hash == 873823235356820754L) {
		opnum = 0;
	    } else if (hash == -7041802729623980474L) {
		opnum = 1;
	    } else if (hash == -1352342479544426934L) {
		opnum = 2;
	    } else if (hash == 1089660939158123359L) {
		opnum = 3;
	    } else if (hash == 757394101016173868L) {
		opnum = 4;
	    } else if (hash == 6360273713264614392L) {
		opnum = 5;
	    } else if (hash == 6667751840263125280L) {
		opnum = 6;
	    } else if (hash == 8278840449703447852L) {
		opnum = 7;
	    } else if (hash == 8697271152471470001L) {
		opnum = 8;
	    } else if (hash == -6477588188392043309L) {
		opnum = 9;
	    } else if (hash == -3038362628209585897L) {
		opnum = 10;
	    } else if (hash == 7759144329937907649L) {
		opnum = 11;
	    } else if (hash == 2394795112139352253L) {
		opnum = 12;
	    } else if (hash == 720417525098411830L) {
		opnum = 13;
	    } else if (hash == -8771541829507236083L) {
		opnum = 14;
	    } else if (hash == -1128588376183213408L) {
		opnum = 15;
	    } else if (hash == 1771468661008698887L) {
		opnum = 16;
	    } else if (hash == -6957731002652767616L) {
		opnum = 17;
	    } else if (hash == -3261042839970591539L) {
		opnum = 18;
	    } else if (hash == 7527134856174412774L) {
		opnum = 19;
	    } else if (hash == -5516813658996738019L) {
		opnum = 20;
	    } else if (hash == -7213728732938134814L) {
		opnum = 21;
	    } else if (hash == -7012481241428415855L) {
		opnum = 22;
	    } else if (hash == 5605228135763525714L) {
		opnum = 23;
	    } else if (hash == 1132154532947967392L) {
		opnum = 24;
	    } else if (hash == -3623265860312733156L) {
		opnum = 25;
	    } else if (hash == 5865807923897451928L) {
		opnum = 26;
	    } else if (hash == 1593513327134129233L) {
		opnum = 27;
	    } else if (hash == -8480383534898007738L) {
		opnum = 28;
	    } else if (hash == -381547453263970984L) {
		opnum = 29;
	    } else if (hash == 7529610724329402359L) {
		opnum = 30;
	    } else if (hash == 8875078744971113036L) {
		opnum = 31;
	    } else if (hash == 2820565750031140226L) {
		opnum = 32;
	    } else if (hash == 7998403333959582790L) {
		opnum = 33;
	    } else if (hash == -3729390232315810951L) {
		opnum = 34;
	    } else if (hash == 5499371165693061793L) {
		opnum = 35;
	    } else if (hash == -1820935680520765769L) {
		opnum = 36;
	    } else if (hash == -5241091706165407767L) {
		opnum = 37;
	    } else if (hash == 6214498641704548087L) {
		opnum = 38;
	    } else if (hash == -8537633492631029560L) {
		opnum = 39;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // Index-based path: the caller's interface hash must equal interfaceHash. opnum itself is
	    // not range-checked here, so a value such as 40 passes this test and is rejected only by
	    // the default case.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	// The cast happens after the operation is resolved, so an unknown hash or mismatched interface
	// is reported even when obj has the wrong type.
	EventAPIImpl server = (EventAPIImpl) obj;
	switch (opnum) {
	// Template for a void method with one object argument: read it, release the input stream, call
	// the server, then open the result stream and write nothing. The caller thereby gets a normal
	// return with no value.
	case 0: // addEvent(Event)
	    {
		Event $param_Event_1;
		try {
		    ObjectInput in = call.getInputStream();
		    // Only IOException and ClassNotFoundException are wrapped below. A stream object of
		    // the wrong class fails this cast with a ClassCastException that escapes unwrapped.
		    $param_Event_1 = (Event) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // Runs whether or not reading succeeded, so the input stream is always released before
		    // the server method runs or the error propagates.
		    call.releaseInputStream();
		}
		// If this throws, getResultStream is never reached and no normal result is produced for
		// the caller.
		server.addEvent($param_Event_1);
		try {
		    // true marks the reply as a normal, non-exceptional result. For a void method the
		    // stream is opened only to send that status.
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Shares the name addEvent with case 0. The overload is chosen by the operation number, not by
	// the runtime class of the argument, so an InputEvent sent as case 0 would go to the Event
	// overload if the cast succeeds.
	case 1: // addEvent(InputEvent)
	    {
		InputEvent $param_InputEvent_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_InputEvent_1 = (InputEvent) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.addEvent($param_InputEvent_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Same read, release, call, empty-reply sequence as case 0, with an Alert argument.
	case 2: // clearAlert(Alert)
	    {
		Alert $param_Alert_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_Alert_1 = (Alert) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.clearAlert($param_Alert_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Identical in shape to case 2 but calls deleteAlert. Only the operation number separates the
	// two.
	case 3: // deleteAlert(Alert)
	    {
		Alert $param_Alert_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_Alert_1 = (Alert) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.deleteAlert($param_Alert_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Boolean results are written with writeBoolean as a primitive, so the caller must read them
	// with readBoolean, not readObject.
	case 4: // deregister(TrapObserver)
	    {
		TrapObserver $param_TrapObserver_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_TrapObserver_1 = (TrapObserver) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean $result_boolean_1 = server.deregister(
		    $param_TrapObserver_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Mirror of case 4 for EventObserver, calling deregisterForEvents.
	case 5: // deregisterForEvents(EventObserver)
	    {
		EventObserver $param_EventObserver_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_EventObserver_1 = (EventObserver) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean $result_boolean_2 = server.deregisterForEvents(
		    $param_EventObserver_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Object results go out through writeObject, so whatever getAlert returns, including a null
	// reference, is serialized as is.
	case 6: // getAlert(String)
	    {
		String $param_String_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Alert $result_Alert_1 = server.getAlert($param_String_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_Alert_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Single-filter overload of getAlerts. The returned Vector is serialized together with its
	// elements, so each element must itself be serializable for the reply to succeed.
	case 7: // getAlerts(Alert)
	    {
		Alert $param_Alert_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_Alert_1 = (Alert) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Vector $result_Vector_1 = server.getAlerts($param_Alert_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_Vector_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Two arguments are read in the order the signature lists them. The caller must write them in
	// the same order, or the Alert values reach the server swapped.
	case 8: // getAlerts(Alert, Alert)
	    {
		Alert $param_Alert_1;
		Alert $param_Alert_2;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_Alert_1 = (Alert) in.readObject();
		    $param_Alert_2 = (Alert) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Vector $result_Vector_2 = server.getAlerts($param_Alert_1, $param_Alert_2);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_Vector_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Methods with no parameters read nothing and release the input stream at once. Dispatch then
	// proceeds straight to the server call.
	case 9: // getCleanEventInterval()
	    {
		call.releaseInputStream();
		int $result_int_1 = server.getCleanEventInterval();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Same no-argument, int-result shape as case 9. The count is written with writeInt as a
	// primitive.
	case 10: // getClearAlertsCount()
	    {
		call.releaseInputStream();
		int $result_int_2 = server.getClearAlertsCount();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// No arguments; the whole Vector returned by getCompleteList is serialized into the reply in
	// one writeObject call.
	case 11: // getCompleteList()
	    {
		call.releaseInputStream();
		Vector $result_Vector_3 = server.getCompleteList();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_Vector_3);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 12: // getCriticalAlertsCount()
	    {
		call.releaseInputStream();
		int $result_int_3 = server.getCriticalAlertsCount();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_3);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// A primitive int is read with readInt, which cannot raise ClassNotFoundException. That is why
	// only IOException is caught here.
	case 13: // getEventByID(int)
	    {
		int $param_int_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Event $result_Event_2 = server.getEventByID($param_int_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_Event_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Returns the server's Properties by serializing it, so the caller receives its own
	// deserialized object rather than a live reference.
	case 14: // getEventModuleParams()
	    {
		call.releaseInputStream();
		Properties $result_Properties_1 = server.getEventModuleParams();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_Properties_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Same no-argument, int-result shape as case 9, calling getEventQueueSize.
	case 15: // getEventQueueSize()
	    {
		call.releaseInputStream();
		int $result_int_4 = server.getEventQueueSize();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_4);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 16: // getEventWindowSize()
	    {
		call.releaseInputStream();
		int $result_int_5 = server.getEventWindowSize();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_5);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// First of three getEvents overloads, at indices 17, 18 and 19. Each is told apart by its
	// operation number and read with its own argument layout.
	case 17: // getEvents(InputEvent)
	    {
		InputEvent $param_InputEvent_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_InputEvent_1 = (InputEvent) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Vector $result_Vector_4 = server.getEvents($param_InputEvent_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_Vector_4);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Mixed layout: an object followed by a primitive. readLong must come after readObject to
	// match the caller's write order, and reading them the other way round would misparse the
	// stream.
	case 18: // getEvents(InputEvent, long)
	    {
		InputEvent $param_InputEvent_1;
		long $param_long_2;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_InputEvent_1 = (InputEvent) in.readObject();
		    $param_long_2 = in.readLong();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Vector $result_Vector_5 = server.getEvents($param_InputEvent_1, $param_long_2);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_Vector_5);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Two InputEvent arguments, read in order as the first and second parameters of getEvents.
	case 19: // getEvents(InputEvent, InputEvent)
	    {
		InputEvent $param_InputEvent_1;
		InputEvent $param_InputEvent_2;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_InputEvent_1 = (InputEvent) in.readObject();
		    $param_InputEvent_2 = (InputEvent) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Vector $result_Vector_6 = server.getEvents($param_InputEvent_1, $param_InputEvent_2);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_Vector_6);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Same no-argument, int-result shape as case 9, calling getMajorAlertsCount.
	case 20: // getMajorAlertsCount()
	    {
		call.releaseInputStream();
		int $result_int_6 = server.getMajorAlertsCount();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_6);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// The int returned by getMaxSeverityofAlerts is passed through unchanged with writeInt. No
	// mapping of severity values happens here.
	case 21: // getMaxSeverityofAlerts()
	    {
		call.releaseInputStream();
		int $result_int_7 = server.getMaxSeverityofAlerts();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_7);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 22: // getMinorAlertsCount()
	    {
		call.releaseInputStream();
		int $result_int_8 = server.getMinorAlertsCount();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_8);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// The Properties argument is deserialized into a new object on this side before
	// getObjectNamesWithProps sees it.
	case 23: // getObjectNamesWithProps(Properties)
	    {
		Properties $param_Properties_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_Properties_1 = (Properties) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Vector $result_Vector_7 = server.getObjectNamesWithProps(
		    $param_Properties_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_Vector_7);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// A String then a Properties, read in that order, supply the two parameters of getObjects.
	case 24: // getObjects(String, Properties)
	    {
		String $param_String_1;
		Properties $param_Properties_2;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		    $param_Properties_2 = (Properties) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Vector $result_Vector_8 = server.getObjects($param_String_1, $param_Properties_2);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_Vector_8);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// The String argument read here is passed to getPropertiesOfObject, and the Properties it
	// returns is written back with writeObject.
	case 25: // getPropertiesOfObject(String)
	    {
		String $param_String_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Properties $result_Properties_2 = server.getPropertiesOfObject($param_String_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_Properties_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 26: // getTotalEventCount()
	    {
		call.releaseInputStream();
		int $result_int_9 = server.getTotalEventCount();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_9);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// An int array is an object, so it is written with writeObject rather than writeInt, and the
	// caller must read it back as an object.
	case 27: // getTrapPort()
	    {
		call.releaseInputStream();
		int[] $result_int$_1 = server.getTrapPort();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_int$_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Same no-argument, int-result shape as case 9, calling getWarningAlertsCount.
	case 28: // getWarningAlertsCount()
	    {
		call.releaseInputStream();
		int $result_int_10 = server.getWarningAlertsCount();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_10);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// No arguments; the boolean returned by is_inQ_SizeBeyondLimit is sent with writeBoolean.
	case 29: // is_inQ_SizeBeyondLimit()
	    {
		call.releaseInputStream();
		boolean $result_boolean_3 = server.is_inQ_SizeBeyondLimit();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_3);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Alert then String, read in that order, supply the two parameters of pickUpAlert. The reply
	// carries no value.
	case 30: // pickUpAlert(Alert, String)
	    {
		Alert $param_Alert_1;
		String $param_String_2;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_Alert_1 = (Alert) in.readObject();
		    $param_String_2 = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.pickUpAlert($param_Alert_1, $param_String_2);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// No arguments and no return value: release the input stream, run purgeEventDB, then send an
	// empty normal reply.
	case 31: // purgeEventDB()
	    {
		call.releaseInputStream();
		server.purgeEventDB();
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Mirror of case 4 calling register. Its boolean result is sent back as a primitive.
	case 32: // register(TrapObserver)
	    {
		TrapObserver $param_TrapObserver_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_TrapObserver_1 = (TrapObserver) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean $result_boolean_4 = server.register($param_TrapObserver_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_4);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Mirror of case 5 calling registerForEvents. Its boolean result is sent back as a primitive.
	case 33: // registerForEvents(EventObserver)
	    {
		EventObserver $param_EventObserver_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_EventObserver_1 = (EventObserver) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean $result_boolean_5 = server.registerForEvents(
		    $param_EventObserver_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_5);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// No arguments and no return value, like case 31, calling saveAlertState.
	case 34: // saveAlertState()
	    {
		call.releaseInputStream();
		server.saveAlertState();
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// No arguments and no return value, like case 31, calling saveEventState.
	case 35: // saveEventState()
	    {
		call.releaseInputStream();
		server.saveEventState();
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Primitive boolean in and out: readBoolean supplies the argument and writeBoolean returns the
	// result. Only IOException can occur while reading.
	case 36: // setAutoCommit(boolean)
	    {
		boolean $param_boolean_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_boolean_1 = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean $result_boolean_6 = server.setAutoCommit($param_boolean_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_6);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Primitive int argument read with readInt, like case 13. The void reply carries no value.
	case 37: // setCleanEventInterval(int)
	    {
		int $param_int_2;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_int_2 = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.setCleanEventInterval($param_int_2);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// The Properties argument is read as an object. A non-Properties object in the stream fails
	// the cast with an unwrapped ClassCastException.
	case 38: // setEventModuleParams(Properties)
	    {
		Properties $param_Properties_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_Properties_1 = (Properties) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.setEventModuleParams($param_Properties_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Same Alert-then-String layout as case 30, but calls updateNotes.
	case 39: // updateNotes(Alert, String)
	    {
		Alert $param_Alert_1;
		String $param_String_2;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_Alert_1 = (Alert) in.readObject();
		    $param_String_2 = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.updateNotes($param_Alert_1, $param_String_2);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Catches any opnum outside 0 to 39 that passed the interface-hash check. Hash-based lookups
	// always yield a listed index and never reach here.
	default:
	    throw new UnmarshalException("invalid method number");
	}
    }
    
    /**
     * Returns a fresh array each time, so callers cannot reorder or replace entries of the shared
     * static table. The array copy is shallow, so the Operation objects themselves are shared.
     */
    public Operation[] getOperations()
    {
	return operations.clone();
    }
}
