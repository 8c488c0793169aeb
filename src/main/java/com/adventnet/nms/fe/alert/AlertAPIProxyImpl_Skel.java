/*
 * Receives remote calls for an AlertAPIProxyImpl on the server side, turns each one into a direct
 * Java call on that object and sends the outcome back. The RMI runtime passes dispatch the target,
 * the call and either a non-negative operation number with the interface hash, or a negative
 * number with a per-method hash. In the second form, the hash chain first maps the method hash to
 * an index into the operations table. A switch on that index then reads the method's arguments
 * from the call's input stream in signature order, releases the stream, invokes the server method
 * and writes any return value to the result stream. The only shared state is the two static
 * constants, which nothing here modifies after class initialization.
 */
package com.adventnet.nms.fe.alert;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertAnnotation;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.alertdb.AlertObserver;
import com.adventnet.nms.util.XMLNode;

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

/**
 * Implements the java.rmi.server.Skeleton contract: getOperations describes the callable methods
 * and dispatch executes one call. The class declares no instance fields, so everything a call
 * needs comes from the dispatch parameters and the static tables.
 */
public final class AlertAPIProxyImpl_Skel implements Skeleton
{
    /**
     * Signatures of the 70 callable methods, in character order of the signature text, so that
     * overloads such as the three clearAlert forms sit next to each other. An entry's index is the
     * operation number used by both the hash chain and the switch in dispatch. Inserting or
     * reordering an entry therefore shifts every later number, and both places must be changed to
     * match.
     */
    private static final Operation[] operations = {
	new Operation("boolean addAlertListener(com.adventnet.nms.alertdb.AlertListener)"),
	new Operation("void addAnnotation(com.adventnet.nms.alertdb.AlertAnnotation)"),
	new Operation("com.adventnet.nms.alertdb.Alert checkOut(java.lang.String, int)"),
	new Operation("com.adventnet.nms.alertdb.Alert checkOutIfAvailable(java.lang.String)"),
	new Operation("boolean checkWritePermission(com.adventnet.nms.alertdb.Alert)"),
	new Operation("void clearAlert(com.adventnet.nms.alertdb.Alert)"),
	new Operation("void clearAlert(com.adventnet.nms.alertdb.Alert, boolean)"),
	new Operation("void clearAlert(java.lang.String)"),
	new Operation("void clearLockForObject(java.lang.String, int)"),
	new Operation("void deleteAlert(com.adventnet.nms.alertdb.Alert)"),
	new Operation("void deleteAlert(com.adventnet.nms.alertdb.Alert, boolean)"),
	new Operation("void deleteAlert(java.lang.String)"),
	new Operation("void deleteAlertAnnotation(java.lang.String)"),
	new Operation("void deleteAlertHistory(java.lang.String)"),
	new Operation("boolean deregisterForAlerts(com.adventnet.nms.alertdb.AlertObserver)"),
	new Operation("com.adventnet.nms.alertdb.Alert getAlert(java.lang.String)"),
	new Operation("int getAlertCount(java.lang.String, int)"),
	new Operation("int getAlertCount(java.lang.String[], int)"),
	new Operation("java.util.Properties getAlertModuleParams()"),
	new Operation("int getAlertQueueSize()"),
	new Operation("java.util.Vector getAlerts(com.adventnet.nms.alertdb.Alert)"),
	new Operation("java.util.Vector getAlerts(com.adventnet.nms.alertdb.Alert, com.adventnet.nms.alertdb.Alert)"),
	new Operation("java.util.Vector getAlertsBasedOnGroupViewMode()"),
	new Operation("int getAlertsCount(int)"),
	new Operation("java.util.Vector getAnnotation(java.lang.String)"),
	new Operation("java.lang.String getAnnotationNotes(java.lang.String)"),
	new Operation("int getClearAlertsCount()"),
	new Operation("java.util.Vector getCompleteList()"),
	new Operation("int getCriticalAlertsCount()"),
	new Operation("int getCurrentLockType(com.adventnet.nms.alertdb.Alert)"),
	new Operation("java.lang.String getGroupViewMode()"),
	new Operation("java.util.Vector getHistory(java.lang.String)"),
	new Operation("int getMajorAlertsCount()"),
	new Operation("int getMaxSeverityofAlerts()"),
	new Operation("int getMinorAlertsCount()"),
	new Operation("java.util.Vector getNextAlertBasedOnGroupViewMode(java.lang.String)"),
	new Operation("com.adventnet.nms.alertdb.Alert getNextAlertBasedOnModtime(java.lang.String)"),
	new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"),
	new Operation("java.util.Vector getObjects(java.lang.String, java.util.Properties)"),
	new Operation("com.adventnet.nms.alertdb.Alert getOldestModifiedAlert()"),
	new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"),
	new Operation("int getTotalAlertCount()"),
	new Operation("int getTotalAlertCount(java.lang.String)"),
	new Operation("int getTotalAlertCount(java.lang.String[])"),
	new Operation("int getWarningAlertsCount()"),
	new Operation("boolean isDatabaseMode()"),
	new Operation("void listenAlert(com.adventnet.nms.alertdb.AlertActionInformer)"),
	new Operation("com.adventnet.nms.alertdb.Alert lock(com.adventnet.nms.alertdb.Alert, int, int)"),
	new Operation("void pickUpAlert(com.adventnet.nms.alertdb.Alert, java.lang.String)"),
	new Operation("void pickUpAlert(com.adventnet.nms.alertdb.Alert, java.lang.String, boolean)"),
	new Operation("void pickUpAlert(java.lang.String, java.lang.String)"),
	new Operation("void purgeAlertDB()"),
	new Operation("boolean registerForAlerts(com.adventnet.nms.alertdb.AlertObserver)"),
	new Operation("boolean removeAlertListener(com.adventnet.nms.alertdb.AlertListener)"),
	new Operation("void saveAlertState()"),
	new Operation("void setAlertModuleParams(java.util.Properties)"),
	new Operation("boolean setAutoCommit(boolean)"),
	new Operation("void unPickAlert(com.adventnet.nms.alertdb.Alert, java.lang.String, boolean)"),
	new Operation("void unPickAlert(java.lang.String, java.lang.String)"),
	new Operation("void unlock(com.adventnet.nms.alertdb.Alert)"),
	new Operation("void update(com.adventnet.nms.alertdb.Alert)"),
	new Operation("void update(com.adventnet.nms.util.XMLNode)"),
	new Operation("void update(java.util.Vector)"),
	new Operation("boolean updateAlert(com.adventnet.nms.alertdb.Alert)"),
	new Operation("boolean updateAlert(com.adventnet.nms.alertdb.Alert, boolean)"),
	new Operation("void updateNotes(com.adventnet.nms.alertdb.Alert, java.lang.String)"),
	new Operation("void updateNotes(com.adventnet.nms.alertdb.Alert, java.lang.String, java.lang.String)"),
	new Operation("void updateNotes(com.adventnet.nms.alertdb.Alert, java.lang.String, java.lang.String, boolean)"),
	new Operation("void updateNotes(java.lang.String, java.lang.String)"),
	new Operation("void updateNotes(java.lang.String, java.lang.String, java.lang.String)")
    };
    
    /**
     * Compared with the caller's hash whenever the caller addresses a method by non-negative
     * operation number. A different value means the caller expects a different method table than
     * this one, so dispatch rejects the call before reading any argument.
     */
    private static final long interfaceHash = 3418778221551543147L;
    
    /**
     * Returns a copy, so a caller that writes into the returned array cannot change the table that
     * dispatch relies on. Cloning an array copies only references, so the Operation objects
     * themselves are shared with the original.
     */
    public Operation[] getOperations() {
	return operations.clone();
    }
    
    /**
     * Handles one incoming call from start to finish. Trace: opnum -1 with hash
     * -7378130294764121950L becomes opnum 0, one AlertListener is read, and the boolean from
     * addAlertListener is written back. Opnum 5 with the interface hash goes straight to case 5
     * and calls clearAlert(Alert). Exceptions thrown by the server method are not caught here, so
     * they leave dispatch as they are, after the input stream has already been released.
     */
    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// a negative operation number means the method is identified by its hash
	if (opnum < 0) {
	    // Each branch assigns a different index from 0 to 69, in the same order as the operations
	    // table, so the first branch selects entry 0 and the last selects entry 69. Adding a
	    // method means adding a branch with its new index here and a matching case in the switch.
	    if (hash == -7378130294764121950L) {
		opnum = 0;
	    } else if (hash == -2562241393198924807L) {
		opnum = 1;
	    } else if (hash == -869389207560454670L) {
		opnum = 2;
	    } else if (hash == 2672128271170488510L) {
		opnum = 3;
	    } else if (hash == 6218908026401695780L) {
		opnum = 4;
	    } else if (hash == -1352342479544426934L) {
		opnum = 5;
	    } else if (hash == 1648147675023031243L) {
		opnum = 6;
	    } else if (hash == 8022946471042326089L) {
		opnum = 7;
	    } else if (hash == 89029844252996380L) {
		opnum = 8;
	    } else if (hash == 1089660939158123359L) {
		opnum = 9;
	    } else if (hash == -991010530451546955L) {
		opnum = 10;
	    } else if (hash == 6450103495971448889L) {
		opnum = 11;
	    } else if (hash == 4809314732861190322L) {
		opnum = 12;
	    } else if (hash == -6243441296824850513L) {
		opnum = 13;
	    } else if (hash == -1847826793908555066L) {
		opnum = 14;
	    } else if (hash == 6667751840263125280L) {
		opnum = 15;
	    } else if (hash == 4396761631955897355L) {
		opnum = 16;
	    } else if (hash == -1135095709165730912L) {
		opnum = 17;
	    } else if (hash == 633997629524133855L) {
		opnum = 18;
	    } else if (hash == -1436818606936619455L) {
		opnum = 19;
	    } else if (hash == 8278840449703447852L) {
		opnum = 20;
	    } else if (hash == 8697271152471470001L) {
		opnum = 21;
	    } else if (hash == 905723594938023184L) {
		opnum = 22;
	    } else if (hash == -2733841787508683770L) {
		opnum = 23;
	    } else if (hash == 609843488402890134L) {
		opnum = 24;
	    } else if (hash == -2603156182240570889L) {
		opnum = 25;
	    } else if (hash == -3038362628209585897L) {
		opnum = 26;
	    } else if (hash == 7759144329937907649L) {
		opnum = 27;
	    } else if (hash == 2394795112139352253L) {
		opnum = 28;
	    } else if (hash == -1277806104439313259L) {
		opnum = 29;
	    } else if (hash == 4281780139854292057L) {
		opnum = 30;
	    } else if (hash == 7115669446834513227L) {
		opnum = 31;
	    } else if (hash == -5516813658996738019L) {
		opnum = 32;
	    } else if (hash == -7213728732938134814L) {
		opnum = 33;
	    } else if (hash == -7012481241428415855L) {
		opnum = 34;
	    } else if (hash == 1210691395690306103L) {
		opnum = 35;
	    } else if (hash == -3284837868784587518L) {
		opnum = 36;
	    } else if (hash == 5605228135763525714L) {
		opnum = 37;
	    } else if (hash == 1132154532947967392L) {
		opnum = 38;
	    } else if (hash == -1438193265183055291L) {
		opnum = 39;
	    } else if (hash == -3623265860312733156L) {
		opnum = 40;
	    } else if (hash == 6467450119183209524L) {
		opnum = 41;
	    } else if (hash == 2776267555186329120L) {
		opnum = 42;
	    } else if (hash == 7503053399571684990L) {
		opnum = 43;
	    } else if (hash == -8480383534898007738L) {
		opnum = 44;
	    } else if (hash == 426732305395524302L) {
		opnum = 45;
	    } else if (hash == 2792744275879250272L) {
		opnum = 46;
	    } else if (hash == -4043040704625806643L) {
		opnum = 47;
	    } else if (hash == 7529610724329402359L) {
		opnum = 48;
	    } else if (hash == -3628082797407480335L) {
		opnum = 49;
	    } else if (hash == 3762094890831412461L) {
		opnum = 50;
	    } else if (hash == 1403441847532502926L) {
		opnum = 51;
	    } else if (hash == 8351085004291374922L) {
		opnum = 52;
	    } else if (hash == 1323806556493129648L) {
		opnum = 53;
	    } else if (hash == -3729390232315810951L) {
		opnum = 54;
	    } else if (hash == 7181148000583292214L) {
		opnum = 55;
	    } else if (hash == -1820935680520765769L) {
		opnum = 56;
	    } else if (hash == -1031472369553359297L) {
		opnum = 57;
	    } else if (hash == -420308274186067192L) {
		opnum = 58;
	    } else if (hash == 9107346540913415483L) {
		opnum = 59;
	    } else if (hash == -2951229769825684322L) {
		opnum = 60;
	    } else if (hash == -4944996154046040567L) {
		opnum = 61;
	    } else if (hash == 8966493888439749279L) {
		opnum = 62;
	    } else if (hash == -1084671840771256226L) {
		opnum = 63;
	    } else if (hash == 2307741252027591284L) {
		opnum = 64;
	    } else if (hash == -8537633492631029560L) {
		opnum = 65;
	    } else if (hash == -7387774280808366866L) {
		opnum = 66;
	    } else if (hash == 6418889975932642606L) {
		opnum = 67;
	    } else if (hash == -579198187752839969L) {
		opnum = 68;
	    } else if (hash == -2314197783614783240L) {
		opnum = 69;
	    } else {
		// An unknown method hash ends the call before any argument is read; nothing is sent as a
		// normal result.
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // In this form the operation number itself is not range-checked. A caller with a matching
	    // hash but opnum 70 or higher passes this test and is stopped only by the default branch
	    // of the switch.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	    
	}
	
	// Any other Remote implementation makes this cast throw ClassCastException before arguments
	// are read, so this class can serve only AlertAPIProxyImpl objects.
	AlertAPIProxyImpl server = (AlertAPIProxyImpl)remote;
	// Every case keeps the same order: read the arguments, release the input stream in a finally
	// block, call the server, then ask for the result stream with true to mark a normal return.
	// The result stream is requested only after the server method has returned. If that method
	// throws, no normal result has been started.
	switch (opnum) {
	// Takes one AlertListener argument. The boolean from addAlertListener is written as a
	// primitive with writeBoolean, so the calling side must read it back as a primitive, not as an
	// object.
	case 0:
	    {
		AlertListener listener;
		try {
		    ObjectInput in = call.getInputStream();
		    listener = (AlertListener)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // Because this runs in finally, the input side is released both when decoding succeeds
		    // and when it fails. Releasing it is required before the result stream is requested.
		    call.releaseInputStream();
		}
		boolean result = server.addAlertListener(listener);
		try {
		    // getResultStream(true) opens the reply as a normal return. The boolean is then the
		    // only value written into it.
		    call.getResultStream(true).writeBoolean(result);
		} catch (IOException e) {
		    // Failures while writing the reply become MarshalException, unlike the
		    // UnmarshalException used for arguments. The two directions of failure can therefore
		    // be told apart by type.
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// A void method, so nothing is written after addAnnotation returns. The result stream is still
	// requested so that the caller receives an empty normal reply, which is how it learns the call
	// completed.
	case 1:
	    {
		AlertAnnotation annotation;
		try {
		    ObjectInput in = call.getInputStream();
		    annotation = (AlertAnnotation)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.addAnnotation(annotation);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// The arguments are a String object followed by a primitive int read with readInt. The stream
	// carries values in sequence without names, so this reading order must match the order in
	// which the caller wrote them. The Alert from checkOut is sent back with writeObject.
	case 2:
	    {
		String name;
		int value;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		    value = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Alert result = server.checkOut(name, value);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Decodes exactly like the other single-String cases, such as 7, 11 and 15; only the server
	// method differs. The operation number is all that decides whether this call becomes
	// checkOutIfAvailable or, for example, deleteAlert.
	case 3:
	    {
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Alert result = server.checkOutIfAvailable(name);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Takes one Alert and returns the boolean answer from checkWritePermission, written as a
	// primitive.
	case 4:
	    {
		Alert alert;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean result = server.checkWritePermission(alert);
		try {
		    call.getResultStream(true).writeBoolean(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// First of three clearAlert overloads at indexes 5, 6 and 7. They are told apart only by the
	// operation number or method hash, never by inspecting the decoded argument types.
	case 5:
	    {
		Alert alert;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.clearAlert(alert);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// The Alert object is read first, then a primitive boolean with readBoolean, in that order.
	// Both go to the two-argument clearAlert.
	case 6:
	    {
		Alert alert;
		boolean flag;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		    flag = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.clearAlert(alert, flag);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// The String form of clearAlert. The name is passed on as read, with no check here for null or
	// empty values.
	case 7:
	    {
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.clearAlert(name);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Same argument layout as case 2, a String then an int, but clearLockForObject returns
	// nothing, so only an empty normal reply is produced.
	case 8:
	    {
		String name;
		int value;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		    value = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.clearLockForObject(name, value);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// First of the three deleteAlert overloads at 9, 10 and 11, which mirror the clearAlert trio
	// in both argument layout and ordering.
	case 9:
	    {
		Alert alert;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.deleteAlert(alert);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Reads an Alert, then a primitive boolean, and passes both to the two-argument deleteAlert.
	case 10:
	    {
		Alert alert;
		boolean flag;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		    flag = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.deleteAlert(alert, flag);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// String form of deleteAlert. Its decoding is identical to case 11's neighbours, so a wrong
	// operation number would silently call a different single-String method.
	case 11:
	    {
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.deleteAlert(name);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Takes one String and forwards it to deleteAlertAnnotation. The reply carries no value.
	case 12:
	    {
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.deleteAlertAnnotation(name);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Takes one String and forwards it to deleteAlertHistory. The reply carries no value.
	case 13:
	    {
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.deleteAlertHistory(name);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Counterpart of case 52: it reads an AlertObserver the same way and returns the boolean from
	// deregisterForAlerts.
	case 14:
	    {
		AlertObserver observer;
		try {
		    ObjectInput in = call.getInputStream();
		    observer = (AlertObserver)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean result = server.deregisterForAlerts(observer);
		try {
		    call.getResultStream(true).writeBoolean(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// The Alert found by getAlert for the given String is sent back as one object with
	// writeObject.
	case 15:
	    {
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Alert result = server.getAlert(name);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// getAlertCount with a String and an int. The int result goes back as a primitive with
	// writeInt.
	case 16:
	    {
		String name;
		int value;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		    value = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		int result = server.getAlertCount(name, value);
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// The String array arrives as a single object, read with readObject and cast to String[], and
	// it is followed by a primitive int. A stream holding a different object type fails at the
	// cast with ClassCastException, which is not among the exceptions caught here.
	case 17:
	    {
		String[] names;
		int value;
		try {
		    ObjectInput in = call.getInputStream();
		    names = (String[])in.readObject();
		    value = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		int result = server.getAlertCount(names, value);
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// No arguments: the input stream is released at once without being opened. The Properties from
	// getAlertModuleParams are then written as one object.
	case 18:
	    {
		call.releaseInputStream();
		Properties result = server.getAlertModuleParams();
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// No arguments. The int queue size is written with writeInt.
	case 19:
	    {
		call.releaseInputStream();
		int result = server.getAlertQueueSize();
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// One Alert in, one Vector out. The Vector is written as a single object, so its elements
	// travel with it.
	case 20:
	    {
		Alert alert;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Vector result = server.getAlerts(alert);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Two Alerts are read in sequence. The first becomes the first parameter of getAlerts and the
	// second the second parameter, so swapping the reads would swap the meaning of the two.
	case 21:
	    {
		Alert alert;
		Alert otherAlert;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		    otherAlert = (Alert)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Vector result = server.getAlerts(alert, otherAlert);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// No arguments; the Vector from getAlertsBasedOnGroupViewMode is written as one object.
	case 22:
	    {
		call.releaseInputStream();
		Vector result = server.getAlertsBasedOnGroupViewMode();
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Only a primitive int is read here, and no class has to be resolved. That is why this case
	// catches IOException alone and has no ClassNotFoundException branch.
	case 23:
	    {
		int value;
		try {
		    ObjectInput in = call.getInputStream();
		    value = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		int result = server.getAlertsCount(value);
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Takes one String and returns the Vector from getAnnotation as one object.
	case 24:
	    {
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Vector result = server.getAnnotation(name);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Takes one String. The String from getAnnotationNotes is written with writeObject, because
	// Strings travel as objects, not primitives.
	case 25:
	    {
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		String result = server.getAnnotationNotes(name);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// No arguments. The int result is written as a primitive.
	case 26:
	    {
		call.releaseInputStream();
		int result = server.getClearAlertsCount();
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// No arguments. The whole Vector from getCompleteList is serialized into the reply in one
	// writeObject call.
	case 27:
	    {
		call.releaseInputStream();
		Vector result = server.getCompleteList();
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// No arguments; the int from getCriticalAlertsCount is written with writeInt.
	case 28:
	    {
		call.releaseInputStream();
		int result = server.getCriticalAlertsCount();
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Reads one Alert and returns the int from getCurrentLockType.
	case 29:
	    {
		Alert alert;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		int result = server.getCurrentLockType(alert);
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// No arguments; the String from getGroupViewMode is written as an object.
	case 30:
	    {
		call.releaseInputStream();
		String result = server.getGroupViewMode();
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Takes one String and returns the Vector from getHistory.
	case 31:
	    {
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Vector result = server.getHistory(name);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Cases 32, 34 and 44 share one shape: no arguments, release the input stream, write one int.
	// They differ only in which count method is called.
	case 32:
	    {
		call.releaseInputStream();
		int result = server.getMajorAlertsCount();
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// No arguments; the int from getMaxSeverityofAlerts is written as a primitive.
	case 33:
	    {
		call.releaseInputStream();
		int result = server.getMaxSeverityofAlerts();
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 34:
	    {
		call.releaseInputStream();
		int result = server.getMinorAlertsCount();
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Takes one String. Unlike case 36, the result here is a Vector, not a single Alert.
	case 35:
	    {
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Vector result = server.getNextAlertBasedOnGroupViewMode(name);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Takes one String and writes the single Alert returned by getNextAlertBasedOnModtime.
	case 36:
	    {
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Alert result = server.getNextAlertBasedOnModtime(name);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Takes one Properties object and returns the Vector from getObjectNamesWithProps.
	case 37:
	    {
		Properties props;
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
		Vector result = server.getObjectNamesWithProps(props);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Reads a String, then a Properties object, and passes them to getObjects in that order.
	case 38:
	    {
		String name;
		Properties props;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		    props = (Properties)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Vector result = server.getObjects(name, props);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// No arguments; the Alert from getOldestModifiedAlert is written as one object.
	case 39:
	    {
		call.releaseInputStream();
		Alert result = server.getOldestModifiedAlert();
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Takes one String and writes back the Properties from getPropertiesOfObject.
	case 40:
	    {
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Properties result = server.getPropertiesOfObject(name);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// First of three getTotalAlertCount overloads at 41, 42 and 43. This one takes no arguments,
	// so the input stream is released without being read.
	case 41:
	    {
		call.releaseInputStream();
		int result = server.getTotalAlertCount();
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// getTotalAlertCount with a single String argument.
	case 42:
	    {
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		int result = server.getTotalAlertCount(name);
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// getTotalAlertCount with a String array, read as one object and cast to String[].
	case 43:
	    {
		String[] names;
		try {
		    ObjectInput in = call.getInputStream();
		    names = (String[])in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		int result = server.getTotalAlertCount(names);
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 44:
	    {
		call.releaseInputStream();
		int result = server.getWarningAlertsCount();
		try {
		    call.getResultStream(true).writeInt(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// No arguments; the boolean from isDatabaseMode is written as a primitive.
	case 45:
	    {
		call.releaseInputStream();
		boolean result = server.isDatabaseMode();
		try {
		    call.getResultStream(true).writeBoolean(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Reads one AlertActionInformer object and hands it to listenAlert. Only an empty normal reply
	// follows.
	case 46:
	    {
		AlertActionInformer informer;
		try {
		    ObjectInput in = call.getInputStream();
		    informer = (AlertActionInformer)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.listenAlert(informer);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Reads an Alert, then two ints. firstValue becomes lock's second parameter and secondValue
	// its third. Both are plain ints, so exchanging the two readInt calls would compile and
	// silently swap their meanings.
	case 47:
	    {
		Alert alert;
		int firstValue;
		int secondValue;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		    firstValue = in.readInt();
		    secondValue = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		// lock returns an Alert, which is written back as one object; this is the only
		// three-argument method that returns a value.
		Alert result = server.lock(alert, firstValue, secondValue);
		try {
		    call.getResultStream(true).writeObject(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// First of three pickUpAlert overloads at 48, 49 and 50. This form reads an Alert, then a
	// String.
	case 48:
	    {
		Alert alert;
		String name;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		    name = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.pickUpAlert(alert, name);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Reads an Alert, a String and a primitive boolean in that order, matching the three-parameter
	// pickUpAlert.
	case 49:
	    {
		Alert alert;
		String name;
		boolean flag;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		    name = (String)in.readObject();
		    flag = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.pickUpAlert(alert, name, flag);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// String form of pickUpAlert. Both arguments are Strings, so only their read order tells first
	// and second apart.
	case 50:
	    {
		String first;
		String second;
		try {
		    ObjectInput in = call.getInputStream();
		    first = (String)in.readObject();
		    second = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.pickUpAlert(first, second);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// No arguments. purgeAlertDB runs after the input stream is released, and the caller receives
	// only an empty normal reply.
	case 51:
	    {
		call.releaseInputStream();
		server.purgeAlertDB();
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Counterpart of case 14: it reads an AlertObserver and writes the boolean from
	// registerForAlerts.
	case 52:
	    {
		AlertObserver observer;
		try {
		    ObjectInput in = call.getInputStream();
		    observer = (AlertObserver)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean result = server.registerForAlerts(observer);
		try {
		    call.getResultStream(true).writeBoolean(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Counterpart of case 0: it reads an AlertListener and returns the boolean from
	// removeAlertListener.
	case 53:
	    {
		AlertListener listener;
		try {
		    ObjectInput in = call.getInputStream();
		    listener = (AlertListener)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean result = server.removeAlertListener(listener);
		try {
		    call.getResultStream(true).writeBoolean(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// No arguments and no return value, like case 51; only saveAlertState is called.
	case 54:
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
	// Takes one Properties object and passes it to setAlertModuleParams. No value is returned.
	case 55:
	    {
		Properties props;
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
		server.setAlertModuleParams(props);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Only a primitive boolean is read, so, as in case 23, IOException is the only exception
	// caught during decoding. The boolean result of setAutoCommit is written back the same way.
	case 56:
	    {
		boolean flag;
		try {
		    ObjectInput in = call.getInputStream();
		    flag = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean result = server.setAutoCommit(flag);
		try {
		    call.getResultStream(true).writeBoolean(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Same layout as case 49 (Alert, String, boolean), but it calls unPickAlert.
	case 57:
	    {
		Alert alert;
		String name;
		boolean flag;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		    name = (String)in.readObject();
		    flag = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.unPickAlert(alert, name, flag);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Two Strings are read in order and passed to unPickAlert, mirroring case 50.
	case 58:
	    {
		String first;
		String second;
		try {
		    ObjectInput in = call.getInputStream();
		    first = (String)in.readObject();
		    second = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.unPickAlert(first, second);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Reads one Alert and passes it to unlock, which returns nothing.
	case 59:
	    {
		Alert alert;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.unlock(alert);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// First of three update overloads at 60, 61 and 62, which differ only in the single object
	// read: an Alert here, an XMLNode at 61 and a Vector at 62.
	case 60:
	    {
		Alert alert;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.update(alert);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// The argument is cast to XMLNode. An object of another class in the stream fails at this cast
	// rather than in the server method.
	case 61:
	    {
		XMLNode node;
		try {
		    ObjectInput in = call.getInputStream();
		    node = (XMLNode)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.update(node);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// The Vector is read and passed to update(Vector) as it is. What its elements must be is
	// decided by that method, not here.
	case 62:
	    {
		Vector alerts;
		try {
		    ObjectInput in = call.getInputStream();
		    alerts = (Vector)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.update(alerts);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Reads one Alert and returns the boolean from the one-argument updateAlert.
	case 63:
	    {
		Alert alert;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean result = server.updateAlert(alert);
		try {
		    call.getResultStream(true).writeBoolean(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Reads an Alert, then a primitive boolean, and returns the boolean from the two-argument
	// updateAlert.
	case 64:
	    {
		Alert alert;
		boolean flag;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		    flag = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean result = server.updateAlert(alert, flag);
		try {
		    call.getResultStream(true).writeBoolean(result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// First of five updateNotes overloads at 65 to 69. This one reads an Alert and one String.
	case 65:
	    {
		Alert alert;
		String first;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		    first = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.updateNotes(alert, first);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Reads an Alert, then two Strings. Their order fixes which one is the second and which the
	// third parameter of updateNotes.
	case 66:
	    {
		Alert alert;
		String first;
		String second;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		    first = (String)in.readObject();
		    second = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.updateNotes(alert, first, second);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// The longest argument list in the table: an Alert, two Strings and a primitive boolean, read
	// in exactly that order.
	case 67:
	    {
		Alert alert;
		String first;
		String second;
		boolean flag;
		try {
		    ObjectInput in = call.getInputStream();
		    alert = (Alert)in.readObject();
		    first = (String)in.readObject();
		    second = (String)in.readObject();
		    flag = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.updateNotes(alert, first, second, flag);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// String-only form of updateNotes with two Strings, read first then second.
	case 68:
	    {
		String first;
		String second;
		try {
		    ObjectInput in = call.getInputStream();
		    first = (String)in.readObject();
		    second = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.updateNotes(first, second);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// String-only form with three Strings. As in every case, the values are passed on
	// positionally, in the order they were read.
	case 69:
	    {
		String first;
		String second;
		String third;
		try {
		    ObjectInput in = call.getInputStream();
		    first = (String)in.readObject();
		    second = (String)in.readObject();
		    third = (String)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.updateNotes(first, second, third);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	// Reached when a non-negative operation number came with the correct interface hash but is 70
	// or higher. Arguments are not read, and no normal result is sent.
	default:
	    throw new UnmarshalException("invalid method number");
	}
    }
}
