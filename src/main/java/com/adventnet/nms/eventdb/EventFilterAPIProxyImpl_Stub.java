/*
 * Client-side proxy for the event filter API: each method sends its arguments to a remote object
 * and hands back that object's reply. The path is chosen once, when the class loads. The static
 * block checks whether RemoteRef offers invoke(Remote, Method, Object[], long); if it does, each
 * call passes a cached Method, a boxed argument array and a per-method hash to that invoke.
 * Otherwise a call opens a RemoteCall by its index into the operations table, writes the arguments
 * in declared order, reads the result and releases the call. RuntimeException, RemoteException and
 * each method's declared checked exceptions pass through unchanged, while any other checked
 * exception is wrapped in UnexpectedException.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.store.NmsStorageException;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Final stub whose only per-instance state is the inherited ref, the remote reference that every
 * method below sends its call through.
 */
public final class EventFilterAPIProxyImpl_Stub
    extends RemoteStub implements EventFilterAPI, Remote
{
    /**
     * Fixed value, so Java serialization compares this constant rather than a computed one when a
     * serialized stub is read back.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Reflective handles used only on the single-invoke path. The static block fills them after
     * the probe succeeds; when it falls back, they are never read.
     */
    private static java.lang.reflect.Method $method_deleteFilterActions_0;
    private static java.lang.reflect.Method $method_deleteFilters_1;
    private static java.lang.reflect.Method $method_enableFilters_2;
    private static java.lang.reflect.Method $method_getCompleteList_3;
    private static java.lang.reflect.Method $method_getFilters_4;
    private static java.lang.reflect.Method $method_getFiltersFromFile_5;
    private static java.lang.reflect.Method $method_saveFiltersToFile_6;
    private static java.lang.reflect.Method $method_setFilterActions_7;
    private static java.lang.reflect.Method $method_setFilters_8;
    
    
    /**
     * Builds a stub with no remote reference passed in; every method below dereferences ref.
     */
    public EventFilterAPIProxyImpl_Stub()
    {
	super();
    }
    
    
    /**
     * Binds the stub to the given remote reference, which carries every call made through it.
     */
    public EventFilterAPIProxyImpl_Stub(RemoteRef ref)
    {
	super(ref);
    }
    
    
    public boolean deleteFilterActions(String filterName, String[] actionNames)
	throws FaultException, NmsStorageException,
	       RemoteException
    {
	try {
	    // Single-invoke path: the arguments go in an Object[], the long hash names the method for
	    // the server, and the reply arrives as a Boolean that is unboxed.
	    if (useNewInvoke) return ((Boolean) ref.invoke(this, $method_deleteFilterActions_0, new Object[] { filterName, actionNames }, 2385160678460269068L)).booleanValue();
	    // Fallback path: index 0 picks deleteFilterActions from operations, and interfaceHash lets
	    // the receiving side check that stub and interface agree.
	    RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
	    try {
		java.io.ObjectOutput out = call.getOutputStream();
		// Arguments are written in parameter order, filterName then actionNames, and must be read
		// back in that same order.
		out.writeObject(filterName);
		out.writeObject(actionNames);
	    } catch(java.io.IOException ex) {
		// A write failure surfaces as MarshalException, a RemoteException, before any request is
		// sent.
		throw new MarshalException("error marshalling arguments",ex);
	    }
	    // Sends the request and waits for the reply; an exception raised remotely is rethrown from
	    // here.
	    ref.invoke(call);
	    try {
		java.io.ObjectInput in = call.getInputStream();
		// The result travels as a primitive boolean, so it is read with readBoolean rather than
		// readObject.
		return in.readBoolean();
	    } catch (java.io.IOException ex) {
		throw new UnmarshalException("error unmarshalling return", ex);
	    } finally {
		// Releases the call whether reading the result succeeds or throws.
		ref.done(call);
	    }
	}catch(RuntimeException e) {
	    // RuntimeException and RemoteException are rethrown before the final Exception catch, so
	    // only undeclared checked exceptions get wrapped.
	    throw e;
	}catch(RemoteException e) {
	    throw e;
	}catch(FaultException e) {
	    throw e;
	}catch(NmsStorageException e) {
	    throw e;
	}catch(Exception e) {
	    // Any checked exception outside the declared FaultException, NmsStorageException and
	    // RemoteException ends up here, wrapped with its cause kept.
	    throw new UnexpectedException("undeclared checked exception",e );
	}
    }
    
    
    public boolean deleteFilters(String[] filterNames)
	throws FaultException, NmsStorageException,
	       RemoteException
    {
	try {
	    // Same scheme as deleteFilterActions with a single array argument; on the fallback path it
	    // uses index 1 of operations.
	    if (useNewInvoke) return ((Boolean) ref.invoke(this, $method_deleteFilters_1, new Object[] { filterNames }, 5261108075326224623L)).booleanValue();
	    RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
	    try {
		java.io.ObjectOutput out = call.getOutputStream();
		out.writeObject(filterNames);
	    } catch(java.io.IOException ex) {
		throw new MarshalException("error marshalling arguments",ex);
	    }
	    ref.invoke(call);
	    try {
		java.io.ObjectInput in = call.getInputStream();
		return in.readBoolean();
	    } catch (java.io.IOException ex) {
		throw new UnmarshalException("error unmarshalling return", ex);
	    } finally {
		ref.done(call);
	    }
	}catch(RuntimeException e) {
	    throw e;
	}catch(RemoteException e) {
	    throw e;
	}catch(FaultException e) {
	    throw e;
	}catch(NmsStorageException e) {
	    throw e;
	}catch(Exception e) {
	    throw new UnexpectedException("undeclared checked exception",e );
	}
    }
    
    
    /**
     * Void call: the fallback path reads no reply and releases the call right after invoke.
     */
    public void enableFilters(String[] filterNames, boolean enable)
	throws FaultException, NmsStorageException,
	       RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The primitive enable flag is boxed into a Boolean so it fits the Object[] argument
		// array.
		ref.invoke(this, $method_enableFilters_2, new Object[] { filterNames, new Boolean(enable) }, 8499157939142304961L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeObject(filterNames);
		    // On the fallback path the flag is written as a primitive boolean after the name
		    // array.
		    out.writeBoolean(enable);
		} catch(java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments",ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}catch(RuntimeException e) {
	    throw e;
	}catch(RemoteException e) {
	    throw e;
	}catch(FaultException e) {
	    throw e;
	}catch(NmsStorageException e) {
	    throw e;
	}catch(Exception e) {
	    throw new UnexpectedException("undeclared checked exception",e );
	}
    }
    
    
    public FilterObject[] getCompleteList()
	throws RemoteException
    {
	try {
	    // No parameters, so null is passed as the argument array and the fallback path writes
	    // nothing before invoking.
	    if (useNewInvoke) return (FilterObject[]) ref.invoke(this, $method_getCompleteList_3, null, 1065985892297048059L);
	    RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
	    ref.invoke(call);
	    try {
		java.io.ObjectInput in = call.getInputStream();
		// readObject throws ClassNotFoundException if the reply names a class absent locally; both
		// that and an IOException become UnmarshalException. A wrong type would fail the cast with
		// ClassCastException, which passes through unchanged.
		Object $result = in.readObject();
		return (FilterObject[]) $result;
	    } catch (ClassNotFoundException ex) {
		throw new UnmarshalException("error unmarshalling return", ex);
	    } catch (java.io.IOException ex) {
		throw new UnmarshalException("error unmarshalling return", ex);
	    } finally {
		ref.done(call);
	    }
	}catch(RuntimeException e) {
	    // Only RemoteException is declared here, so a FaultException or NmsStorageException from
	    // this call would reach the final catch and be wrapped.
	    throw e;
	}catch(RemoteException e) {
	    throw e;
	}catch(Exception e) {
	    throw new UnexpectedException("undeclared checked exception",e );
	}
    }
    
    
    public FilterObject[] getFilters(String[] filterNames)
	throws FaultException, RemoteException
    {
	try {
	    // Returns the reply array as sent; on the fallback path it uses index 4 of operations.
	    if (useNewInvoke) return (FilterObject[]) ref.invoke(this, $method_getFilters_4, new Object[] { filterNames }, -8652781864968134656L);
	    RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
	    try {
		java.io.ObjectOutput out = call.getOutputStream();
		out.writeObject(filterNames);
	    } catch(java.io.IOException ex) {
		throw new MarshalException("error marshalling arguments",ex);
	    }
	    ref.invoke(call);
	    try {
		java.io.ObjectInput in = call.getInputStream();
		Object $result = in.readObject();
		return (FilterObject[]) $result;
	    } catch (ClassNotFoundException ex) {
		throw new UnmarshalException("error unmarshalling return", ex);
	    } catch (java.io.IOException ex) {
		throw new UnmarshalException("error unmarshalling return", ex);
	    } finally {
		ref.done(call);
	    }
	}catch(RuntimeException e) {
	    throw e;
	}catch(RemoteException e) {
	    throw e;
	}catch(FaultException e) {
	    throw e;
	}catch(Exception e) {
	    throw new UnexpectedException("undeclared checked exception",e );
	}
    }
    
    
    public FilterObject[] getFiltersFromFile(String fileName)
	throws FaultException, RemoteException
    {
	try {
	    // Only the file name is sent, and the filters come back in the reply; this uses index 5 on
	    // the fallback path.
	    if (useNewInvoke) return (FilterObject[]) ref.invoke(this, $method_getFiltersFromFile_5, new Object[] { fileName }, 3442142686821296107L);
	    RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
	    try {
		java.io.ObjectOutput out = call.getOutputStream();
		out.writeObject(fileName);
	    } catch(java.io.IOException ex) {
		throw new MarshalException("error marshalling arguments",ex);
	    }
	    ref.invoke(call);
	    try {
		java.io.ObjectInput in = call.getInputStream();
		Object $result = in.readObject();
		return (FilterObject[]) $result;
	    } catch (ClassNotFoundException ex) {
		throw new UnmarshalException("error unmarshalling return", ex);
	    } catch (java.io.IOException ex) {
		throw new UnmarshalException("error unmarshalling return", ex);
	    } finally {
		ref.done(call);
	    }
	}catch(RuntimeException e) {
	    throw e;
	}catch(RemoteException e) {
	    throw e;
	}catch(FaultException e) {
	    throw e;
	}catch(Exception e) {
	    throw new UnexpectedException("undeclared checked exception",e );
	}
    }
    
    
    public boolean saveFiltersToFile(FilterObject[] filters, String fileName)
	throws FaultException, NmsStorageException,
	       RemoteException
    {
	try {
	    // On the fallback path the filter array is written before the file name, using index 6 of
	    // operations.
	    if (useNewInvoke) return ((Boolean) ref.invoke(this, $method_saveFiltersToFile_6, new Object[] { filters, fileName }, 8357099646547656026L)).booleanValue();
	    RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
	    try {
		java.io.ObjectOutput out = call.getOutputStream();
		out.writeObject(filters);
		out.writeObject(fileName);
	    } catch(java.io.IOException ex) {
		throw new MarshalException("error marshalling arguments",ex);
	    }
	    ref.invoke(call);
	    try {
		java.io.ObjectInput in = call.getInputStream();
		return in.readBoolean();
	    } catch (java.io.IOException ex) {
		throw new UnmarshalException("error unmarshalling return", ex);
	    } finally {
		ref.done(call);
	    }
	}catch(RuntimeException e) {
	    throw e;
	}catch(RemoteException e) {
	    throw e;
	}catch(FaultException e) {
	    throw e;
	}catch(NmsStorageException e) {
	    throw e;
	}catch(Exception e) {
	    throw new UnexpectedException("undeclared checked exception",e );
	}
    }
    
    
    public boolean setFilterActions(String filterName, FilterAction[] actions, boolean clear)
	throws FaultException, NmsStorageException,
	       RemoteException
    {
	try {
	    // Three arguments, with clear boxed, are sent under index 7 on the fallback path.
	    if (useNewInvoke) return ((Boolean) ref.invoke(this, $method_setFilterActions_7, new Object[] { filterName, actions, new Boolean(clear) }, -8915607807840519498L)).booleanValue();
	    RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
	    try {
		java.io.ObjectOutput out = call.getOutputStream();
		out.writeObject(filterName);
		out.writeObject(actions);
		// clear goes last as a primitive boolean, matching its position in the signature.
		out.writeBoolean(clear);
	    } catch(java.io.IOException ex) {
		throw new MarshalException("error marshalling arguments",ex);
	    }
	    ref.invoke(call);
	    try {
		java.io.ObjectInput in = call.getInputStream();
		return in.readBoolean();
	    } catch (java.io.IOException ex) {
		throw new UnmarshalException("error unmarshalling return", ex);
	    } finally {
		ref.done(call);
	    }
	}catch(RuntimeException e) {
	    throw e;
	}catch(RemoteException e) {
	    throw e;
	}catch(FaultException e) {
	    throw e;
	}catch(NmsStorageException e) {
	    throw e;
	}catch(Exception e) {
	    throw new UnexpectedException("undeclared checked exception",e );
	}
    }
    
    
    public boolean setFilters(FilterObject[] filters)
	throws FaultException, NmsStorageException,
	       RemoteException
    {
	try {
	    // Sends the whole filter array in one call, using index 8 on the fallback path.
	    if (useNewInvoke) return ((Boolean) ref.invoke(this, $method_setFilters_8, new Object[] { filters }, 1290805254211994400L)).booleanValue();
	    RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
	    try {
		java.io.ObjectOutput out = call.getOutputStream();
		out.writeObject(filters);
	    } catch(java.io.IOException ex) {
		throw new MarshalException("error marshalling arguments",ex);
	    }
	    ref.invoke(call);
	    try {
		java.io.ObjectInput in = call.getInputStream();
		return in.readBoolean();
	    } catch (java.io.IOException ex) {
		throw new UnmarshalException("error unmarshalling return", ex);
	    } finally {
		ref.done(call);
	    }
	}catch(RuntimeException e) {
	    throw e;
	}catch(RemoteException e) {
	    throw e;
	}catch(FaultException e) {
	    throw e;
	}catch(NmsStorageException e) {
	    throw e;
	}catch(Exception e) {
	    throw new UnexpectedException("undeclared checked exception",e );
	}
    }
    
    /**
     * Signature table for the fallback path. Each position is the index a method passes to newCall
     * (0 deleteFilterActions … 8 setFilters), so reordering entries would send calls under the
     * wrong operation. Methods that return arrays carry "[]" after the parameter list.
     */
    private static final java.rmi.server.Operation[] operations = {
	new Operation("boolean deleteFilterActions(java.lang.String, java.lang.String[])"),
	new Operation("boolean deleteFilters(java.lang.String[])"),
	new Operation("void enableFilters(java.lang.String[], boolean)"),
	new Operation("com.adventnet.nms.server.FilterObject getCompleteList()[]"),
	new Operation("com.adventnet.nms.server.FilterObject getFilters(java.lang.String[])[]"),
	new Operation("com.adventnet.nms.server.FilterObject getFiltersFromFile(java.lang.String)[]"),
	new Operation("boolean saveFiltersToFile(com.adventnet.nms.server.FilterObject[], java.lang.String)"),
	new Operation("boolean setFilterActions(java.lang.String, com.adventnet.nms.eventdb.FilterAction[], boolean)"),
	new Operation("boolean setFilters(com.adventnet.nms.server.FilterObject[])")
    };
    
    /**
     * Sent with every fallback-path call so the remote side can check that the interface matches.
     */
    private static final long interfaceHash = 2054618227237415647L;
    
    /**
     * Set once by the static block and read on every call to choose between the two paths.
     */
    private static boolean useNewInvoke;
    
    static 
    {
	try
	{
	    // Probe: if RemoteRef lacks this four-argument invoke, NoSuchMethodException jumps to the
	    // catch and the Method lookups below are skipped.
	    Class.forName("java.rmi.server.RemoteRef").getMethod("invoke",new Class[] {Class.forName("java.rmi.Remote"),Class.forName("java.lang.reflect.Method"),Class.forName("[Ljava.lang.Object;"),Long.TYPE});
	    // Set before the lookups, so a lookup failure below still reaches the catch that resets
	    // it.
	    useNewInvoke = true;
	    // Each method except enableFilters is resolved against CommonFilterAPI; array parameter
	    // types are named by their binary descriptors, such as "[Ljava.lang.String;".
	    $method_deleteFilterActions_0 = Class.forName("com.adventnet.nms.server.CommonFilterAPI").getMethod("deleteFilterActions",new Class[] {Class.forName("java.lang.String"),Class.forName("[Ljava.lang.String;")});
	    $method_deleteFilters_1 = Class.forName("com.adventnet.nms.server.CommonFilterAPI").getMethod("deleteFilters",new Class[] {Class.forName("[Ljava.lang.String;")});
	    // enableFilters alone is resolved against EventFilterAPI.
	    $method_enableFilters_2 = Class.forName("com.adventnet.nms.eventdb.EventFilterAPI").getMethod("enableFilters",new Class[] {Class.forName("[Ljava.lang.String;"),Boolean.TYPE});
	    $method_getCompleteList_3 = Class.forName("com.adventnet.nms.server.CommonFilterAPI").getMethod("getCompleteList",new Class[] {});
	    $method_getFilters_4 = Class.forName("com.adventnet.nms.server.CommonFilterAPI").getMethod("getFilters",new Class[] {Class.forName("[Ljava.lang.String;")});
	    $method_getFiltersFromFile_5 = Class.forName("com.adventnet.nms.server.CommonFilterAPI").getMethod("getFiltersFromFile",new Class[] {Class.forName("java.lang.String")});
	    $method_saveFiltersToFile_6 = Class.forName("com.adventnet.nms.server.CommonFilterAPI").getMethod("saveFiltersToFile",new Class[] {Class.forName("[Lcom.adventnet.nms.server.FilterObject;"),Class.forName("java.lang.String")});
	    $method_setFilterActions_7 = Class.forName("com.adventnet.nms.server.CommonFilterAPI").getMethod("setFilterActions",new Class[] {Class.forName("java.lang.String"),Class.forName("[Lcom.adventnet.nms.eventdb.FilterAction;"),Boolean.TYPE});
	    $method_setFilters_8 = Class.forName("com.adventnet.nms.server.CommonFilterAPI").getMethod("setFilters",new Class[] {Class.forName("[Lcom.adventnet.nms.server.FilterObject;")});
	}
	catch(NoSuchMethodException ex)
	{
	    // Covers both a missing invoke and any failed getMethod above, so the stub never runs the
	    // single-invoke path with unset handles.
	    useNewInvoke = false;
	} 
	catch (ClassNotFoundException ex) {
	    // A missing class makes class initialization fail, so the stub cannot be used at all.
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
    
}
