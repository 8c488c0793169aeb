/*
 * Client-side proxy that forwards every RemotePoller call to a remote object over Java RMI and
 * returns whatever the remote side sends back. A static initializer decides once for the whole
 * class between two call paths. The first is reflective RemoteRef.invoke with a cached Method and
 * a per-method hash. The second is the operation-number path: open a RemoteCall, write the
 * arguments to its stream, invoke it, read the result back and release the call with done. Each
 * call method checks the shared useNewInvoke flag and takes one of the two paths. Failures surface
 * as RemoteException subclasses or runtime exceptions, and any other checked exception is wrapped
 * in UnexpectedException.
 */
package com.adventnet.nms.poll;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Final stub whose calls all go through the inherited ref field; it keeps no per-instance state of
 * its own beyond that reference.
 */
public final class Poller_Stub
extends RemoteStub
implements RemotePoller
{
    /**
     * Signatures for the operation-number path, where the array index is the operation number
     * passed to newCall. Entry 0 must stay getData(PolledData, long) and entry 16
     * updatePollerWithProviderHash. Inserting or reordering entries would make every later method
     * send a number that no longer matches its own signature.
     */
    private static final Operation operations[] = { 
        new Operation("java.util.Vector getData(com.adventnet.nms.poll.PolledData, long)"),
        new Operation("java.util.Vector getData(com.adventnet.nms.poll.PolledData, long, long)"),
        new Operation("java.util.Vector getData(com.adventnet.nms.poll.PolledData, java.util.Date)"),
        new Operation("java.util.Vector getData(java.lang.String, com.adventnet.nms.poll.PolledData, long)"),
        new Operation("java.util.Vector getData(java.lang.String, com.adventnet.nms.poll.PolledData, long, long)"),
        new Operation("java.util.Vector getData(java.lang.String, com.adventnet.nms.poll.PolledData, java.util.Date)"),
        new Operation("java.lang.String getHostName()"),
        new Operation("java.util.Vector getInstances(com.adventnet.nms.poll.MultiplePolledData)"),
        new Operation("java.lang.String getName()"),
        new Operation("void removePolicyFromHash(java.lang.String)"),
        new Operation("void shutDown()"),
        new Operation("void updateAboutInsertHash(java.util.Hashtable)"),
        new Operation("void updateAboutPollingPolicies(java.util.Hashtable)"),
        new Operation("void updateAboutThresholdObjects(java.util.Vector)"),
        new Operation("void updatePollerAboutDeletion(java.lang.String)"),
        new Operation("void updatePollerAboutPoll(com.adventnet.nms.poll.PolledData, java.lang.String)"),
        new Operation("void updatePollerWithProviderHash(java.util.Hashtable)")
    };
    
    /**
     * Interface hash used by the operation-number path: every newCall below passes it.
     */
    private static final long interfaceHash = 7556184580844952052L;
    private static final long serialVersionUID = 2L;
    
    /**
     * Set once by the static initializer. It is true only if RemoteRef offers invoke(Remote,
     * Method, Object[], long) and every Method lookup below succeeded, because the catch resets it
     * to false on any NoSuchMethodException.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective handles for the RemotePoller methods, filled in by the static initializer and
     * read only inside the useNewInvoke branches. The numeric suffix equals the operation number
     * the same method uses on the other path, so field 0 pairs with operations[0].
     */
    private static java.lang.reflect.Method $method_getData_0;
    private static java.lang.reflect.Method $method_getData_1;
    private static java.lang.reflect.Method $method_getData_2;
    private static java.lang.reflect.Method $method_getData_3;
    private static java.lang.reflect.Method $method_getData_4;
    private static java.lang.reflect.Method $method_getData_5;
    private static java.lang.reflect.Method $method_getHostName_6;
    private static java.lang.reflect.Method $method_getInstances_7;
    private static java.lang.reflect.Method $method_getName_8;
    private static java.lang.reflect.Method $method_removePolicyFromHash_9;
    private static java.lang.reflect.Method $method_shutDown_10;
    private static java.lang.reflect.Method $method_updateAboutInsertHash_11;
    private static java.lang.reflect.Method $method_updateAboutPollingPolicies_12;
    private static java.lang.reflect.Method $method_updateAboutThresholdObjects_13;
    private static java.lang.reflect.Method $method_updatePollerAboutDeletion_14;
    private static java.lang.reflect.Method $method_updatePollerAboutPoll_15;
    private static java.lang.reflect.Method $method_updatePollerWithProviderHash_16;
    
    /**
     * Class objects loaded on demand through loadClass. Each ternary in the static initializer
     * loads a class only while its field is still null, so each class is looked up once and then
     * reused by every later lookup that names it.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class remotePollerClass;
    static Class polledDataClass;
    static Class dateClass;
    static Class stringClass;
    static Class multiplePolledDataClass;
    static Class hashtableClass;
    static Class vectorClass;
    
    static {
	// The lookup of invoke on RemoteRef is only a probe. Its returned Method is discarded, and the
	// NoSuchMethodException it may throw is what routes control to the catch below.
	try {
	    // The reflective RemoteRef.invoke form is used when available; otherwise fall back to the operation-based calls
	    ((remoteRefClass == null) ? (remoteRefClass = loadClass("java.rmi.server.RemoteRef")) : remoteRefClass).getMethod("invoke", new Class<?>[] { (remoteClass == null) ? (remoteClass = loadClass("java.rmi.Remote")) : remoteClass, (methodClass == null) ? (methodClass = loadClass("java.lang.reflect.Method")) : methodClass, (objectArrayClass == null) ? (objectArrayClass = loadClass("[Ljava.lang.Object;")) : objectArrayClass, Long.TYPE });
	    // The flag is set before the RemotePoller lookups. A NoSuchMethodException from any later
	    // getMethod therefore also lands in the catch and turns it back to false, so a partly
	    // filled set of Method fields is never used.
	    useNewInvoke = true;
	    // Each lookup names the exact parameter types, using Long.TYPE for primitive long. That is
	    // what lets getData(PolledData, long) and getData(PolledData, long, long) resolve to two
	    // different Method objects rather than one.
	    $method_getData_0 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("getData", new Class<?>[] { (polledDataClass == null) ? (polledDataClass = loadClass("com.adventnet.nms.poll.PolledData")) : polledDataClass, Long.TYPE });
	    $method_getData_1 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("getData", new Class<?>[] { (polledDataClass == null) ? (polledDataClass = loadClass("com.adventnet.nms.poll.PolledData")) : polledDataClass, Long.TYPE, Long.TYPE });
	    $method_getData_2 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("getData", new Class<?>[] { (polledDataClass == null) ? (polledDataClass = loadClass("com.adventnet.nms.poll.PolledData")) : polledDataClass, (dateClass == null) ? (dateClass = loadClass("java.util.Date")) : dateClass });
	    $method_getData_3 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("getData", new Class<?>[] { (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass, (polledDataClass == null) ? (polledDataClass = loadClass("com.adventnet.nms.poll.PolledData")) : polledDataClass, Long.TYPE });
	    $method_getData_4 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("getData", new Class<?>[] { (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass, (polledDataClass == null) ? (polledDataClass = loadClass("com.adventnet.nms.poll.PolledData")) : polledDataClass, Long.TYPE, Long.TYPE });
	    $method_getData_5 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("getData", new Class<?>[] { (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass, (polledDataClass == null) ? (polledDataClass = loadClass("com.adventnet.nms.poll.PolledData")) : polledDataClass, (dateClass == null) ? (dateClass = loadClass("java.util.Date")) : dateClass });
	    // A zero-length parameter array selects the no-argument method; getName and shutDown below
	    // are looked up the same way.
	    $method_getHostName_6 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("getHostName", new Class<?>[0]);
	    $method_getInstances_7 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("getInstances", new Class<?>[] { (multiplePolledDataClass == null) ? (multiplePolledDataClass = loadClass("com.adventnet.nms.poll.MultiplePolledData")) : multiplePolledDataClass });
	    $method_getName_8 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("getName", new Class<?>[0]);
	    $method_removePolicyFromHash_9 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("removePolicyFromHash", new Class<?>[] { (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass });
	    $method_shutDown_10 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("shutDown", new Class<?>[0]);
	    $method_updateAboutInsertHash_11 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("updateAboutInsertHash", new Class<?>[] { (hashtableClass == null) ? (hashtableClass = loadClass("java.util.Hashtable")) : hashtableClass });
	    $method_updateAboutPollingPolicies_12 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("updateAboutPollingPolicies", new Class<?>[] { (hashtableClass == null) ? (hashtableClass = loadClass("java.util.Hashtable")) : hashtableClass });
	    $method_updateAboutThresholdObjects_13 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("updateAboutThresholdObjects", new Class<?>[] { (vectorClass == null) ? (vectorClass = loadClass("java.util.Vector")) : vectorClass });
	    $method_updatePollerAboutDeletion_14 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("updatePollerAboutDeletion", new Class<?>[] { (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass });
	    $method_updatePollerAboutPoll_15 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("updatePollerAboutPoll", new Class<?>[] { (polledDataClass == null) ? (polledDataClass = loadClass("com.adventnet.nms.poll.PolledData")) : polledDataClass, (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass });
	    $method_updatePollerWithProviderHash_16 = ((remotePollerClass == null) ? (remotePollerClass = loadClass("com.adventnet.nms.poll.RemotePoller")) : remotePollerClass).getMethod("updatePollerWithProviderHash", new Class<?>[] { (hashtableClass == null) ? (hashtableClass = loadClass("java.util.Hashtable")) : hashtableClass });
	} catch (NoSuchMethodException e) {
	    // Method fields already assigned before the failure stay set, but no call method reads
	    // them once the flag is false.
	    useNewInvoke = false;
	}
    }
    
    /**
     * Creates a stub with no RemoteRef of its own. Every call method dereferences ref, so a
     * reference has to be in place before any of them runs.
     */
    public Poller_Stub() {}
    
    /**
     * Binds the stub to the given reference, which then carries every call made by the methods
     * below.
     */
    public Poller_Stub(RemoteRef ref)
    {
	super(ref);
    }
    
    /**
     * Resolves a class by name with Class.forName and turns ClassNotFoundException into
     * NoClassDefFoundError. Being an Error, it is not caught by the NoSuchMethodException handler.
     * A missing class therefore fails initialization of this stub rather than selecting the
     * operation-number path.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    /**
     * On the reflective path the long is boxed into a Long because the argument array holds only
     * objects. The result is cast to Vector, so a different returned type raises
     * ClassCastException, which passes through the RuntimeException catch unchanged.
     */
    public Vector getData(PolledData pd, long time) throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The final long is the method hash that RemoteRef.invoke takes to identify the method on
		// this path. Each stub method passes its own distinct value alongside its own Method
		// field.
		Object $result = ref.invoke(this, $method_getData_0, new Object[] { pd, new Long(time) }, -386069261183483297L);
		return (Vector)$result;
	    }
	    // Operation number 0 selects operations[0], and it must agree with the signature whose
	    // arguments are written next.
	    RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// Arguments go onto the stream in signature order, the object first and then the raw long.
		// The stream carries positions but no names, so swapping these writes would misplace both
		// values.
		out.writeObject(pd);
		out.writeLong(time);
	    }
	    catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
	    // Sends the prepared call. Exceptions raised in transport or on the remote side come out
	    // of this invoke before any result is read.
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		// The finally below calls done even when reading the result fails, so the call is released
		// on every exit after invoke. MarshalException and UnmarshalException extend
		// RemoteException, so the outer catch rethrows them unchanged instead of wrapping them.
		return (Vector)in.readObject();
	    }
	    catch (IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
				 catch (ClassNotFoundException e) {
				     throw new UnmarshalException("error unmarshalling return", e);
				     
				     
				 } finally { ref.done(call);
				 } } catch (RuntimeException e) { throw e;
		     } catch (RemoteException e) { throw e; }
		     catch (Exception e) {
			 // Reached only for checked exceptions that are neither RemoteException nor
			 // RuntimeException, such as one thrown out of either invoke form, both of which
			 // declare plain Exception.
			 throw new UnexpectedException("undeclared checked exception", e);
		     }
    }
    
    /**
     * Follows the same flow as getData(PolledData, long), with operation number 1 and two longs
     * instead of one.
     */
    public Vector getData(PolledData pd, long startTime, long endTime) throws RemoteException {
	try {
	    if (useNewInvoke) {
		// Both longs are boxed separately and passed in startTime, endTime order.
		Object $result = ref.invoke(this, $method_getData_1, new Object[] { pd, new Long(startTime), new Long(endTime) }, 2111584640315507319L);
		return (Vector)$result;
	    }
	    RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(pd);
		out.writeLong(startTime);
		// The end time is written after the start time, matching the signature at operations[1].
		out.writeLong(endTime);
	    }
	    catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		return (Vector)in.readObject();
	    }
	    catch (IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
				 catch (ClassNotFoundException e) {
				     throw new UnmarshalException("error unmarshalling return", e);
				     
				     
				 } finally { ref.done(call);
				 } } catch (RuntimeException e) { throw e;
		     } catch (RemoteException e) { throw e; }
		     catch (Exception e) {
			 throw new UnexpectedException("undeclared checked exception", e);
		     }
    }
    
    /**
     * Uses operation number 2. Both arguments here are objects, so neither path needs boxing or
     * writeLong.
     */
    public Vector getData(PolledData pd, Date date) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getData_2, new Object[] { pd, date }, 2908404526948599030L);
		return (Vector)$result;
	    }
	    RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(pd);
		// The Date goes through writeObject just like the PolledData before it.
		out.writeObject(date);
	    }
	    catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		return (Vector)in.readObject();
	    }
	    catch (IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
				 catch (ClassNotFoundException e) {
				     throw new UnmarshalException("error unmarshalling return", e);
				     
				     
				 } finally { ref.done(call);
				 } } catch (RuntimeException e) { throw e;
		     } catch (RemoteException e) { throw e; }
		     catch (Exception e) {
			 throw new UnexpectedException("undeclared checked exception", e);
		     }
    }
    
    /**
     * Puts the instance string ahead of the PolledData and uses operation number 3. The three
     * values are written as instance, pd, time, in the order of that signature.
     */
    public Vector getData(String instance, PolledData pd, long time) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getData_3, new Object[] { instance, pd, new Long(time) }, 1409312923611634154L);
		return (Vector)$result;
	    }
	    RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(instance);
		out.writeObject(pd);
		out.writeLong(time);
	    }
	    catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		return (Vector)in.readObject();
	    }
	    catch (IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
				 catch (ClassNotFoundException e) {
				     throw new UnmarshalException("error unmarshalling return", e);
				     
				     
				 } finally { ref.done(call);
				 } } catch (RuntimeException e) { throw e;
		     } catch (RemoteException e) { throw e; }
		     catch (Exception e) {
			 throw new UnexpectedException("undeclared checked exception", e);
		     }
    }
    
    /**
     * Uses operation number 4 with four values: instance, pd, startTime and endTime, the two longs
     * written raw after the two objects.
     */
    public Vector getData(String instance, PolledData pd, long startTime, long endTime) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getData_4, new Object[] { instance, pd, new Long(startTime), new Long(endTime) }, 1541052420945908656L);
		return (Vector)$result;
	    }
	    RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(instance);
		out.writeObject(pd);
		out.writeLong(startTime);
		out.writeLong(endTime);
	    }
	    catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		return (Vector)in.readObject();
	    }
	    catch (IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
				 catch (ClassNotFoundException e) {
				     throw new UnmarshalException("error unmarshalling return", e);
				     
				     
				 } finally { ref.done(call);
				 } } catch (RuntimeException e) { throw e;
		     } catch (RemoteException e) { throw e; }
		     catch (Exception e) {
			 throw new UnexpectedException("undeclared checked exception", e);
		     }
    }
    
    /**
     * Uses operation number 5. All three arguments are objects, written as instance, pd, date.
     */
    public Vector getData(String instance, PolledData pd, Date date) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getData_5, new Object[] { instance, pd, date }, -6206485441794908311L);
		return (Vector)$result;
	    }
	    RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(instance);
		out.writeObject(pd);
		out.writeObject(date);
	    }
	    catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		return (Vector)in.readObject();
	    }
	    catch (IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
				 catch (ClassNotFoundException e) {
				     throw new UnmarshalException("error unmarshalling return", e);
				     
				     
				 } finally { ref.done(call);
				 } } catch (RuntimeException e) { throw e;
		     } catch (RemoteException e) { throw e; }
		     catch (Exception e) {
			 throw new UnexpectedException("undeclared checked exception", e);
		     }
    }
    
    /**
     * Takes no arguments. The reflective path passes null rather than an empty array, and the
     * operation path never opens the output stream, so no MarshalException can come from this
     * method's own code.
     */
    public String getHostName() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getHostName_6, null, -8858142821358724604L);
		return (String)$result;
	    }
	    RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		return (String)in.readObject();
	    }
	    catch (IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
				 catch (ClassNotFoundException e) {
				     throw new UnmarshalException("error unmarshalling return", e);
				     
				     
				 } finally { ref.done(call);
				 } } catch (RuntimeException e) { throw e;
		     } catch (RemoteException e) { throw e; }
		     catch (Exception e) {
			 throw new UnexpectedException("undeclared checked exception", e);
		     }
    }
    
    /**
     * Uses operation number 7. The single MultiplePolledData is the only value written, and a
     * Vector is read back.
     */
    public Vector getInstances(MultiplePolledData mpd) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getInstances_7, new Object[] { mpd }, 5435622644655544520L);
		return (Vector)$result;
	    }
	    RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(mpd);
	    }
	    catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		return (Vector)in.readObject();
	    }
	    catch (IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
				 catch (ClassNotFoundException e) {
				     throw new UnmarshalException("error unmarshalling return", e);
				     
				     
				 } finally { ref.done(call);
				 } } catch (RuntimeException e) { throw e;
		     } catch (RemoteException e) { throw e; }
		     catch (Exception e) {
			 throw new UnexpectedException("undeclared checked exception", e);
		     }
    }
    
    /**
     * Built like getHostName, but with operation number 8 and its own Method field and hash.
     */
    public String getName() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getName_8, null, 6317137956467216454L);
		return (String)$result;
	    }
	    RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		return (String)in.readObject();
	    }
	    catch (IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
				 catch (ClassNotFoundException e) {
				     throw new UnmarshalException("error unmarshalling return", e);
				     
				     
				 } finally { ref.done(call);
				 } } catch (RuntimeException e) { throw e;
		     } catch (RemoteException e) { throw e; }
		     catch (Exception e) {
			 throw new UnexpectedException("undeclared checked exception", e);
		     }
    }
    
    /**
     * Void methods read nothing back. On the operation path done follows invoke directly, and with
     * no return value to unmarshal there is no UnmarshalException handling.
     */
    public void removePolicyFromHash(String policyName) throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removePolicyFromHash_9, new Object[] { policyName }, 7819136779952181897L);
	    } else {
		// Uses operation number 9. Only the policy name is written.
		RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(policyName);
		}
		catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Takes no arguments. It passes null on the reflective path and uses operation number 10
     * without opening the output stream.
     */
    public void shutDown() throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_shutDown_10, null, 8641904352811051448L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Uses operation number 11. The whole Hashtable is written as one object.
     */
    public void updateAboutInsertHash(Hashtable insertHash) throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_updateAboutInsertHash_11, new Object[] { insertHash }, -3785028924843424680L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(insertHash);
		}
		catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Uses operation number 12. It has the same Hashtable parameter type as updateAboutInsertHash,
     * so only the operation number and Method field tell the two calls apart.
     */
    public void updateAboutPollingPolicies(Hashtable policyOidThreshHash) throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_updateAboutPollingPolicies_12, new Object[] { policyOidThreshHash }, 6350747294371973395L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(policyOidThreshHash);
		}
		catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Uses operation number 13. The Vector is written as one object.
     */
    public void updateAboutThresholdObjects(Vector threshObjects) throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_updateAboutThresholdObjects_13, new Object[] { threshObjects }, 6825495407875239897L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(threshObjects);
		}
		catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Uses operation number 14. The key string is the only argument.
     */
    public void updatePollerAboutDeletion(String pdKey) throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_updatePollerAboutDeletion_14, new Object[] { pdKey }, 2526477657582067117L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(pdKey);
		}
		catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Uses operation number 15. It writes pd and then the operation string, in the order of that
     * signature.
     */
    public void updatePollerAboutPoll(PolledData pd, String operation) throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_updatePollerAboutPoll_15, new Object[] { pd, operation }, 1934411989152711108L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(pd);
		    out.writeObject(operation);
		}
		catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Uses operation number 16, the last entry of operations. A method added after it would need
     * index 17 in both the array and its newCall.
     */
    public void updatePollerWithProviderHash(Hashtable providerHash) throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_updatePollerWithProviderHash_16, new Object[] { providerHash }, -1946214349818811345L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(providerHash);
		}
		catch (IOException e) { throw new MarshalException("error marshalling arguments", e); }
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
