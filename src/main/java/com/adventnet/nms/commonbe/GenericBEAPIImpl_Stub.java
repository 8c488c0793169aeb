/*
 * Client-side RMI stub that implements GenericBEAPI by forwarding each call through the RemoteRef
 * inherited from RemoteStub. The static initializer checks once whether RemoteRef offers
 * invoke(Remote, Method, Object[], long). If it does, useNewInvoke is set and each method is sent
 * as a reflected Method plus a per-method hash. Otherwise each call is built by hand: newCall,
 * write the arguments, invoke, read the result, then done. Operation indices, hashes and
 * interfaceHash must agree with GenericBEAPIImpl_Skel, which decodes the same values.
 */
package com.adventnet.nms.commonbe;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Properties;

public final class GenericBEAPIImpl_Stub extends RemoteStub implements GenericBEAPI, Remote
{
	/**
	 * The position of each entry is the opnum passed to newCall on the older path, so the order
	 * must stay the same as the skeleton's table.
	 */
	private static final Operation[] operations = {
	    new Operation("long checkHeartBeat()"),
	    new Operation("com.adventnet.nms.commonbe.BEServerContext getBEServerContext()"),
	    new Operation("com.adventnet.nms.commonbe.FileData getFileData(java.lang.String)"),
	    new Operation("com.adventnet.nms.commonbe.FileData getFileData(java.lang.String, int)[]"),
	    new Operation("com.adventnet.nms.commonbe.FileData getFileData(java.lang.String[])[]"),
	    new Operation("boolean isReadyForConnection()"),
	    new Operation("java.lang.String registerForStandByServer(java.util.Properties)"),
	    new Operation("void unregisterForStandByServer(java.lang.String)")
	};
	
	/**
	 * Sent with every older-path call; the skeleton rejects any other value with
	 * SkeletonMismatchException.
	 */
	private static final long interfaceHash = 2530720739765349012L;
	private static final long serialVersionUID = 2;
	/**
	 * Set by the static initializer and read by every remote method to choose a path; it stays
	 * false when the probe for the four-argument invoke fails.
	 */
	private static boolean useNewInvoke;
	/**
	 * Reflected interface methods handed to ref.invoke on the newer path; they are only read when
	 * useNewInvoke is true.
	 */
	private static java.lang.reflect.Method $method_checkHeartBeat_0;
	private static java.lang.reflect.Method $method_getBEServerContext_1;
	private static java.lang.reflect.Method $method_getFileData_2;
	private static java.lang.reflect.Method $method_getFileData_3;
	private static java.lang.reflect.Method $method_getFileData_4;
	private static java.lang.reflect.Method $method_isReadyForConnection_5;
	private static java.lang.reflect.Method $method_registerForStandByServer_6;
	private static java.lang.reflect.Method $method_unregisterForStandByServer_7;
	/**
	 * Class objects cached by the lookups below; each is resolved with classForName on first use
	 * and reused after, so genericBEAPIClass is loaded once although eight lookups name it.
	 */
	static Class remoteRefClass;
	static Class remoteClass;
	static Class methodClass;
	static Class objectArrayClass;
	static Class genericBEAPIClass;
	static Class stringClass;
	static Class stringArrayClass;
	static Class propertiesClass;
	
	static {
	    // The getMethod call is only a probe whose result is discarded; when the method is absent
	    // its NoSuchMethodException jumps straight to the catch, leaving useNewInvoke false and
	    // the Method fields unset.
	    try {
		// probe for RemoteRef.invoke(Remote, Method, Object[], long)
		(remoteRefClass != null ? remoteRefClass : (remoteRefClass = classForName("java.rmi.server.RemoteRef"))).
		     getMethod("invoke",
		     new Class[] { remoteClass != null ? remoteClass : (remoteClass = classForName("java.rmi.Remote")),
				   methodClass != null ? methodClass : (methodClass = classForName("java.lang.reflect.Method")),
				   objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;")),
				   Long.TYPE
		    });
		useNewInvoke = true;

		// getMethod treats a null parameter array as no parameters.
		$method_checkHeartBeat_0 = (genericBEAPIClass != null ? genericBEAPIClass : (genericBEAPIClass = classForName("com.adventnet.nms.commonbe.GenericBEAPI"))).
		    getMethod("checkHeartBeat", null);
		$method_getBEServerContext_1 = (genericBEAPIClass != null ? genericBEAPIClass : (genericBEAPIClass = classForName("com.adventnet.nms.commonbe.GenericBEAPI"))).
		    getMethod("getBEServerContext", null);
		$method_getFileData_2 = (genericBEAPIClass != null ? genericBEAPIClass : (genericBEAPIClass = classForName("com.adventnet.nms.commonbe.GenericBEAPI"))).
		    getMethod("getFileData",  
		     new Class[] {
			 (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) 
		     });
		// Integer.TYPE selects the overload taking a primitive int, distinct from the overloads
		// looked up by String alone and by String[].
		$method_getFileData_3 = (genericBEAPIClass != null ? genericBEAPIClass : (genericBEAPIClass = classForName("com.adventnet.nms.commonbe.GenericBEAPI"))).
		    getMethod("getFileData",  
		     new Class[] {
			 (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) ,
			 Integer.TYPE 
		     });
		$method_getFileData_4 = (genericBEAPIClass != null ? genericBEAPIClass : (genericBEAPIClass = classForName("com.adventnet.nms.commonbe.GenericBEAPI"))).
		    getMethod("getFileData",  
		     new Class[] {
			 (stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))) 
		     });
		$method_isReadyForConnection_5 = (genericBEAPIClass != null ? genericBEAPIClass : (genericBEAPIClass = classForName("com.adventnet.nms.commonbe.GenericBEAPI"))).
		    getMethod("isReadyForConnection", null);
		$method_registerForStandByServer_6 = (genericBEAPIClass != null ? genericBEAPIClass : (genericBEAPIClass = classForName("com.adventnet.nms.commonbe.GenericBEAPI"))).
		    getMethod("registerForStandByServer",  
		     new Class[] {
			 (propertiesClass != null ? propertiesClass : (propertiesClass = classForName("java.util.Properties"))) 
		     });
		$method_unregisterForStandByServer_7 = (genericBEAPIClass != null ? genericBEAPIClass : (genericBEAPIClass = classForName("com.adventnet.nms.commonbe.GenericBEAPI"))).
		    getMethod("unregisterForStandByServer",  
		     new Class[] {
			 (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) 
		     });
	    }
	    catch (NoSuchMethodException e) {
		// Any NoSuchMethodException in this block, including one from a later getMethod, sends
		// every call through the older newCall path.
		useNewInvoke = false;
	    }
	}
	
    
	/**
	 * Creates a stub with no remote reference yet; the ref field is filled in when a serialized
	 * stub is read back through RemoteObject.
	 */
	public GenericBEAPIImpl_Stub() {}
	

	/**
	 * Binds the stub to the reference that every remote method calls through.
	 */
	public GenericBEAPIImpl_Stub(RemoteRef ref) {
	    super(ref);
	}
	
    
	public long checkHeartBeat()
	    throws RemoteException 	{
	    try {
		// On the newer path the long comes back boxed as a Long and is unboxed here; the constant
		// is the hash the skeleton maps to opnum 0.
		if (useNewInvoke) {
		    return ((Long) ref.invoke(this, $method_checkHeartBeat_0, null, -4466585669848486131L)).longValue();
		} else {
		    // Older path: index 0 selects operations[0], and interfaceHash lets the skeleton
		    // confirm both sides share the interface.
		    RemoteCall call = ref.newCall((RemoteObject) this, operations, 0, interfaceHash);
		    ref.invoke(call);
		    try {
			ObjectInput in = call.getInputStream();
			return in.readLong();
		    }
		    catch (IOException e) {
			throw new UnmarshalException("error unmarshalling return", e);
		    }
		    finally {
			// done runs in finally so the call is released whether reading the result succeeds or
			// fails.
			ref.done(call);
		    }
		}
	    }
	    catch (RuntimeException e) {
		// RuntimeException and the declared RemoteException pass through as is; any other checked
		// exception, which the interface does not declare, is wrapped in UnexpectedException.
		throw e;
	    }
	    catch (RemoteException e) {
		throw e;
	    }
	    catch (Exception e) {
		throw new UnexpectedException("undeclared checked exception", e);
	    }
	}

	/**
	 * A missing class becomes NoClassDefFoundError; being an Error, it is not caught by the static
	 * initializer's NoSuchMethodException handler, so the stub class fails to initialize.
	 */
	static Class classForName (String className) {
	    try {
		return Class.forName(className);
	    } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	    }
	}
    
	public BEServerContext getBEServerContext()
	    throws RemoteException 	{
	    try {
		if (useNewInvoke) {
		    // The returned object is cast directly; a null result passes the cast.
		    return (BEServerContext) ref.invoke(this, $method_getBEServerContext_1, null, -898054394866364505L);
		} else {
		    RemoteCall call = ref.newCall((RemoteObject) this, operations, 1, interfaceHash);
		    ref.invoke(call);
		    try {
			ObjectInput in = call.getInputStream();
			return (BEServerContext) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException("error unmarshalling return", e);
		    }
		    catch (ClassNotFoundException e) {
			throw new UnmarshalException("error unmarshalling return", e);
		    }
		    finally {
			ref.done(call);
		    }
		}
	    }
	    catch (RuntimeException e) {
		throw e;
	    }
	    catch (RemoteException e) {
		throw e;
	    }
	    catch (Exception e) {
		throw new UnexpectedException("undeclared checked exception", e);
	    }
	}
    
	public FileData getFileData(String $param_String_1)
	    throws IOException, RemoteException 	{
	    try {
		if (useNewInvoke) {
		    // The argument goes in a one-element Object array whose order must match the reflected
		    // Method's parameters.
		    return (FileData) ref.invoke(this, $method_getFileData_2, new Object[] {$param_String_1}, -6494871221745682227L);
		} else {
		    RemoteCall call = ref.newCall((RemoteObject) this, operations, 2, interfaceHash);
		    try {
			ObjectOutput out = call.getOutputStream();
			// Arguments must be written before ref.invoke sends the call; a write failure becomes
			// MarshalException.
			out.writeObject($param_String_1);
		    }
		    catch (IOException e) {
			throw new MarshalException("error marshalling arguments", e);
		    }
		    ref.invoke(call);
		    try {
			ObjectInput in = call.getInputStream();
			return (FileData) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException("error unmarshalling return", e);
		    }
		    catch (ClassNotFoundException e) {
			throw new UnmarshalException("error unmarshalling return", e);
		    }
		    finally {
			ref.done(call);
		    }
		}
	    }
	    catch (RuntimeException e) {
		throw e;
	    }
	    catch (IOException e) {
		// These methods declare IOException, and RemoteException is an IOException, so this one
		// catch passes both through unwrapped.
		throw e;
	    }
	    catch (Exception e) {
		throw new UnexpectedException("undeclared checked exception", e);
	    }
	}
    
	public FileData[] getFileData(String $param_String_1, int $param_int_2)
	    throws IOException, RemoteException 	{
	    try {
		if (useNewInvoke) {
		    // The int is boxed as an Integer for the Object array; on the older path it is written
		    // raw with writeInt after the String, the order the skeleton reads them.
		    return (FileData[]) ref.invoke(this, $method_getFileData_3, new Object[] {$param_String_1, new Integer($param_int_2)}, 7950846500399267484L);
		} else {
		    RemoteCall call = ref.newCall((RemoteObject) this, operations, 3, interfaceHash);
		    try {
			ObjectOutput out = call.getOutputStream();
			out.writeObject($param_String_1);
			out.writeInt($param_int_2);
		    }
		    catch (IOException e) {
			throw new MarshalException("error marshalling arguments", e);
		    }
		    ref.invoke(call);
		    try {
			ObjectInput in = call.getInputStream();
			return (FileData[]) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException("error unmarshalling return", e);
		    }
		    catch (ClassNotFoundException e) {
			throw new UnmarshalException("error unmarshalling return", e);
		    }
		    finally {
			ref.done(call);
		    }
		}
	    }
	    catch (RuntimeException e) {
		throw e;
	    }
	    catch (IOException e) {
		throw e;
	    }
	    catch (Exception e) {
		throw new UnexpectedException("undeclared checked exception", e);
	    }
	}
    
	public FileData[] getFileData(String[] $param_arrayOf_String_1)
	    throws IOException, RemoteException 	{
	    try {
		if (useNewInvoke) {
		    // The String array is passed as one element, not spread into the Object array,
		    // matching the single String[] parameter.
		    return (FileData[]) ref.invoke(this, $method_getFileData_4, new Object[] {$param_arrayOf_String_1}, -6733208175808588765L);
		} else {
		    RemoteCall call = ref.newCall((RemoteObject) this, operations, 4, interfaceHash);
		    try {
			ObjectOutput out = call.getOutputStream();
			out.writeObject($param_arrayOf_String_1);
		    }
		    catch (IOException e) {
			throw new MarshalException("error marshalling arguments", e);
		    }
		    ref.invoke(call);
		    try {
			ObjectInput in = call.getInputStream();
			return (FileData[]) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException("error unmarshalling return", e);
		    }
		    catch (ClassNotFoundException e) {
			throw new UnmarshalException("error unmarshalling return", e);
		    }
		    finally {
			ref.done(call);
		    }
		}
	    }
	    catch (RuntimeException e) {
		throw e;
	    }
	    catch (IOException e) {
		throw e;
	    }
	    catch (Exception e) {
		throw new UnexpectedException("undeclared checked exception", e);
	    }
	}
    
	public boolean isReadyForConnection()
	    throws IOException, RemoteException 	{
	    try {
		if (useNewInvoke) {
		    // The boolean result arrives boxed as a Boolean and is unboxed here.
		    return ((Boolean) ref.invoke(this, $method_isReadyForConnection_5, null, 7849835492456662082L)).booleanValue();
		} else {
		    RemoteCall call = ref.newCall((RemoteObject) this, operations, 5, interfaceHash);
		    ref.invoke(call);
		    try {
			ObjectInput in = call.getInputStream();
			return in.readBoolean();
		    }
		    catch (IOException e) {
			throw new UnmarshalException("error unmarshalling return", e);
		    }
		    finally {
			ref.done(call);
		    }
		}
	    }
	    catch (RuntimeException e) {
		throw e;
	    }
	    catch (IOException e) {
		throw e;
	    }
	    catch (Exception e) {
		throw new UnexpectedException("undeclared checked exception", e);
	    }
	}
    
	public String registerForStandByServer(Properties $param_Properties_1)
	    throws RemoteException 	{
	    try {
		if (useNewInvoke) {
		    return (String) ref.invoke(this, $method_registerForStandByServer_6, new Object[] {$param_Properties_1}, 8698912451843837288L);
		} else {
		    RemoteCall call = ref.newCall((RemoteObject) this, operations, 6, interfaceHash);
		    try {
			ObjectOutput out = call.getOutputStream();
			out.writeObject($param_Properties_1);
		    }
		    catch (IOException e) {
			throw new MarshalException("error marshalling arguments", e);
		    }
		    ref.invoke(call);
		    try {
			ObjectInput in = call.getInputStream();
			return (String) in.readObject();
		    }
		    catch (IOException e) {
			throw new UnmarshalException("error unmarshalling return", e);
		    }
		    catch (ClassNotFoundException e) {
			throw new UnmarshalException("error unmarshalling return", e);
		    }
		    finally {
			ref.done(call);
		    }
		}
	    }
	    catch (RuntimeException e) {
		throw e;
	    }
	    catch (RemoteException e) {
		throw e;
	    }
	    catch (Exception e) {
		throw new UnexpectedException("undeclared checked exception", e);
	    }
	}
    
	public void unregisterForStandByServer(String $param_String_1)
	    throws RemoteException 	{
	    try {
		if (useNewInvoke) {
		    // invoke's return value is ignored because the method is void.
		    ref.invoke(this, $method_unregisterForStandByServer_7, new Object[] {$param_String_1}, -3448695061231438438L);
		} else {
		    RemoteCall call = ref.newCall((RemoteObject) this, operations, 7, interfaceHash);
		    try {
			ObjectOutput out = call.getOutputStream();
			out.writeObject($param_String_1);
		    }
		    catch (IOException e) {
			throw new MarshalException("error marshalling arguments", e);
		    }
		    // There is no result to read, so done follows invoke directly.
		    ref.invoke(call);
		    ref.done(call);
		}
	    }
	    catch (RuntimeException e) {
		throw e;
	    }
	    catch (RemoteException e) {
		throw e;
	    }
	    catch (Exception e) {
		throw new UnexpectedException("undeclared checked exception", e);
	    }
	}
    }
