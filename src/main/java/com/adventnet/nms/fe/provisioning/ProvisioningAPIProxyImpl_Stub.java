/*
 * Client-side RMI stub for ProvisioningAPI: each interface method forwards its arguments to the
 * remote object through the inherited RemoteRef ref and returns the unmarshalled result. The
 * static initializer decides once, in useNewInvoke, which of two call paths every method takes.
 * One is the reflective RemoteRef.invoke with a Method and a per-method hash. The other is the
 * older RemoteCall protocol, which selects a method by its index into operations plus
 * interfaceHash, writes the arguments in declared order, invokes, reads one return object and
 * calls done. Every method rethrows runtime, remote and its declared exceptions, and wraps any
 * other checked exception in UnexpectedException.
 */
package com.adventnet.nms.fe.provisioning;

import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.nms.provisioning.ExtensionNotFoundException;
import com.adventnet.nms.provisioning.IncompleteOperationException;
import com.adventnet.nms.provisioning.NoSuchOperationException;
import com.adventnet.nms.provisioning.OperationFailedException;
import com.adventnet.nms.provisioning.ProvisioningAPI;
import com.adventnet.nms.provisioning.TemplateInitializationException;
import com.adventnet.nms.provisioning.TemplateNotFoundException;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class ProvisioningAPIProxyImpl_Stub
    extends RemoteStub
    implements ProvisioningAPI, Remote
{
    /**
     * Method signatures for the older call path; the position of each entry is the operation
     * number passed to newCall, so getTemplateParameters uses 7 and provision uses 8. Reordering
     * or inserting entries shifts those numbers, and the server would then dispatch to a different
     * method.
     */
    private static final Operation[] operations = {
	new Operation("void cleanUpResources()"),
	new Operation("com.adventnet.nms.provisioning.ProvisioningAPI getExtensionAPI(java.lang.String)"),
	new Operation("java.lang.String getResult(java.lang.String)"),
	new Operation("java.lang.String getStatus(java.lang.String)"),
	new Operation("java.lang.String getTemplate(java.lang.String)"),
	new Operation("java.lang.String getTemplate(java.lang.String, java.lang.String)"),
	new Operation("java.lang.String getTemplateList()[]"),
	new Operation("java.lang.String getTemplateParameters(java.lang.String)"),
	new Operation("java.lang.String provision(java.lang.String)")
    };
    
    /**
     * Sent with every older-path newCall so the server can check that the stub matches its
     * interface; the newer path does not use it and passes a per-method hash instead.
     */
    private static final long interfaceHash = -5366116101256897432L;
    
    /**
     * Fixed serialization version for the stub class, so a serialized stub is read back as the
     * same class version.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * True only when the static initializer finds the four-argument RemoteRef.invoke and all nine
     * interface methods; false sends every method down the older RemoteCall path.
     */
    private static boolean useNewInvoke;
    /**
     * Reflective handles for the newer path, resolved once in the static initializer; some or all
     * may stay null when useNewInvoke is false, and only the newer path reads them.
     */
    private static java.lang.reflect.Method $method_cleanUpResources_0;
    private static java.lang.reflect.Method $method_getExtensionAPI_1;
    private static java.lang.reflect.Method $method_getResult_2;
    private static java.lang.reflect.Method $method_getStatus_3;
    private static java.lang.reflect.Method $method_getTemplate_4;
    private static java.lang.reflect.Method $method_getTemplate_5;
    private static java.lang.reflect.Method $method_getTemplateList_6;
    private static java.lang.reflect.Method $method_getTemplateParameters_7;
    private static java.lang.reflect.Method $method_provision_8;
    
    static {
	try {
	    // Probes for RemoteRef.invoke(Remote, Method, Object[], long); if it is absent, getMethod
	    // throws NoSuchMethodException and control jumps to the catch, so useNewInvoke is never
	    // set true.
	    java.lang.Class cl = (class$("java.rmi.server.RemoteRef"));
	    cl.getMethod("invoke", new java.lang.Class[] {
		(class$("java.rmi.Remote")),
		(class$("java.lang.reflect.Method")),
		(class$("[Ljava.lang.Object;")),
		Long.TYPE
	    });
	    // Set before the interface lookups, so a NoSuchMethodException from any lookup below still
	    // resets the flag to false in the catch.
	    useNewInvoke = true;
	    $method_cleanUpResources_0 =
		(com.adventnet.nms.provisioning.ProvisioningAPI.class).
		getMethod("cleanUpResources", new java.lang.Class[] {});
	    $method_getExtensionAPI_1 =
		(com.adventnet.nms.provisioning.ProvisioningAPI.class).
		getMethod("getExtensionAPI", new java.lang.Class[] {
		(class$("java.lang.String"))
	    });
	    $method_getResult_2 =
		(com.adventnet.nms.provisioning.ProvisioningAPI.class).
		getMethod("getResult", new java.lang.Class[] {
		(class$("java.lang.String"))
	    });
	    $method_getStatus_3 =
		(com.adventnet.nms.provisioning.ProvisioningAPI.class).
		getMethod("getStatus", new java.lang.Class[] {
		(class$("java.lang.String"))
	    });
	    $method_getTemplate_4 =
		(com.adventnet.nms.provisioning.ProvisioningAPI.class).
		getMethod("getTemplate", new java.lang.Class[] {
		(class$("java.lang.String"))
	    });
	    // Second getTemplate overload, told apart from the one-argument form only by its parameter
	    // list.
	    $method_getTemplate_5 =
		(com.adventnet.nms.provisioning.ProvisioningAPI.class).
		getMethod("getTemplate", new java.lang.Class[]
	    {
		(class$("java.lang.String")),
		(class$("java.lang.String"))
	    });
	    $method_getTemplateList_6 =
		(com.adventnet.nms.provisioning.ProvisioningAPI.class).
		getMethod("getTemplateList", new java.lang.Class[] {});
	    $method_getTemplateParameters_7 =
		(com.adventnet.nms.provisioning.ProvisioningAPI.class).
		getMethod("getTemplateParameters", new java.lang.Class[]
	    {
		(class$("java.lang.String"))
	    });
	    $method_provision_8 =
		(com.adventnet.nms.provisioning.ProvisioningAPI.class).
		getMethod("provision", new java.lang.Class[]
	    {
		(class$("java.lang.String"))
	    });
	} catch (NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }
    
    /**
     * Resolves a class by name through Class.forName. A missing class becomes
     * NoClassDefFoundError, an Error that the NoSuchMethodException catch above does not trap, so
     * it fails class initialization.
     */
    static java.lang.Class class$(String className) {
	try {
	    return java.lang.Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage
					   ());
	}
    }
    
    public ProvisioningAPIProxyImpl_Stub() {
    }
    
    /**
     * Wraps the given remote reference; every call below goes through it as ref.
     */
    public ProvisioningAPIProxyImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    public void cleanUpResources() throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The argument array is null because the method takes no parameters; the long is this
		// method's hash, which the server uses to pick the method.
		ref.invoke(this, $method_cleanUpResources_0, null,
			   -7754621102471510122L);
		return;
	    }
	    // Operation 0 in operations. With no arguments and no return value, done follows invoke
	    // directly, and it is not reached if invoke throws.
	    RemoteCall call = ref.newCall(this, operations, 0,
						interfaceHash);
	    ref.invoke(call);
	    ref.done(call);
	} catch (RuntimeException e) {
	    // Runtime and remote exceptions pass through unchanged; any other checked exception is
	    // wrapped so that the method's throws clause holds.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }
    
    public ProvisioningAPI getExtensionAPI(String name)
	throws ExtensionNotFoundException, RemoteException {
	try {
	    if (useNewInvoke) {
		// Newer path: RemoteRef marshals name and unmarshals the reply. If the server returns
		// another type, the cast throws ClassCastException, which the catch below rethrows
		// unchanged.
		Object $result = ref.invoke(this, $method_getExtensionAPI_1,
					new Object[] { name },
					-5223205193717519407L);
		return ((ProvisioningAPI) $result);
	    }
	    // Older path, operation 1: write the argument, invoke, then read exactly one return
	    // object.
	    RemoteCall call
		= ref.newCall(this, operations, 1, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(name);
	    } catch (IOException e) {
		// An IOException while writing arguments becomes MarshalException, which is a
		// RemoteException and so passes through the outer catch unwrapped.
		throw new MarshalException("error marshalling arguments",
					   e);
	    }
	    ref.invoke(call);
	    Object $result;
	    try {
		java.io.ObjectInput in
		    = call.getInputStream();
		$result = in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } finally {
		// done runs in finally, so the call is released whether reading the reply succeeds or
		// throws.
		ref.done(call);
	    }
	    return ((ProvisioningAPI) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (ExtensionNotFoundException e) {
	    // ExtensionNotFoundException is the declared server-side failure and reaches the caller as
	    // is.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }
    
    public String getResult(String operationIdentifier)
	throws IncompleteOperationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getResult_2,
					new Object[] { operationIdentifier },
					8206639354068456018L);
		return ((String) $result);
	    }
	    RemoteCall call
		= ref.newCall(this, operations, 2, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// Operation 2; the identifier goes out through writeObject, so a null identifier is
		// written as a null reference like any other value.
		out.writeObject(operationIdentifier);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments",
					   e);
	    }
	    ref.invoke(call);
	    Object $result;
	    try {
		java.io.ObjectInput in
		    = call.getInputStream();
		$result = in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } finally {
		ref.done(call);
	    }
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (IncompleteOperationException e) {
	    // IncompleteOperationException reaches the caller unchanged rather than wrapped.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }
    
    public String getStatus(String operationIdentifier)
	throws NoSuchOperationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getStatus_3,
					new Object[] { operationIdentifier },
					-6196225113709580999L);
		return ((String) $result);
	    }
	    RemoteCall call
		= ref.newCall(this, operations, 3, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(operationIdentifier);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments",
					   e);
	    }
	    ref.invoke(call);
	    Object $result;
	    try {
		java.io.ObjectInput in
		    = call.getInputStream();
		$result = in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } finally {
		ref.done(call);
	    }
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (NoSuchOperationException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }
    
    public String getTemplate(String templateName)
	throws TemplateInitializationException, TemplateNotFoundException,
	       RemoteException {
	try {
	    if (useNewInvoke) {
		// One-argument overload; its hash differs from the two-argument form's, and that is how
		// the server tells the overloads apart on this path.
		Object $result = ref.invoke(this, $method_getTemplate_4,
					new Object[] { templateName },
					-593804649185801458L);
		return ((String) $result);
	    }
	    RemoteCall call
		= ref.newCall(this, operations, 4, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(templateName);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments",
					   e);
	    }
	    ref.invoke(call);
	    Object $result;
	    try {
		java.io.ObjectInput in
		    = call.getInputStream();
		$result = in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } finally {
		ref.done(call);
	    }
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (TemplateInitializationException e) {
	    // Each declared template exception is rethrown before the general Exception catch, which
	    // would otherwise wrap it in UnexpectedException.
	    throw e;
	} catch (TemplateNotFoundException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }
    
    public String getTemplate(String templateName, String params)
	throws TemplateInitializationException, TemplateNotFoundException,
	       RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getTemplate_5,
					new Object[] { templateName, params },
					-4396855540849127780L);
		return ((String) $result);
	    }
	    RemoteCall call
		= ref.newCall(this, operations, 5, interfaceHash);
	    // Two-argument overload. templateName must be written before params, because the server
	    // reads them positionally.
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(templateName);
		out.writeObject(params);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments",
					   e);
	    }
	    ref.invoke(call);
	    Object $result;
	    try {
		java.io.ObjectInput in
		    = call.getInputStream();
		$result = in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } finally {
		ref.done(call);
	    }
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (TemplateInitializationException e) {
	    throw e;
	} catch (TemplateNotFoundException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }
    
    public String[] getTemplateList() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getTemplateList_6, null,
					-1091654325474735445L);
		// Cast to String[]; a null reply passes the cast and is returned as null.
		return ((String[]) $result);
	    }
	    // Operation 6 takes no arguments, so nothing is written to the output stream before
	    // invoke.
	    RemoteCall call
		= ref.newCall(this, operations, 6, interfaceHash);
	    ref.invoke(call);
	    Object $result;
	    try {
		java.io.ObjectInput in
		    = call.getInputStream();
		$result = in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } finally {
		ref.done(call);
	    }
	    return ((String[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }
    
    public String getTemplateParameters(String templateName)
	throws TemplateNotFoundException, RemoteException {
	try {
	    if (useNewInvoke) {
		// Operation 7 on the older path; TemplateNotFoundException is its only declared failure.
		Object $result = ref.invoke(this, $method_getTemplateParameters_7,
					new Object[] { templateName },
					6614465449435406615L);
		return ((String) $result);
	    }
	    RemoteCall call
		= ref.newCall(this, operations, 7, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(templateName);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments",
					   e);
	    }
	    ref.invoke(call);
	    Object $result;
	    try {
		java.io.ObjectInput in
		    = call.getInputStream();
		$result = in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } finally {
		ref.done(call);
	    }
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (TemplateNotFoundException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }
    
    public String provision(String templateString)
	throws InvalidTemplateException, OperationFailedException,
	       RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_provision_8,
					new Object[] { templateString },
					-6277716210360945238L);
		return ((String) $result);
	    }
	    RemoteCall call
		= ref.newCall(this, operations, 8, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// Operation 8: the whole template string is sent as a single object.
		out.writeObject(templateString);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments",
					   e);
	    }
	    ref.invoke(call);
	    Object $result;
	    try {
		java.io.ObjectInput in
		    = call.getInputStream();
		$result = in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return",
					     e);
	    } finally {
		ref.done(call);
	    }
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (InvalidTemplateException e) {
	    // InvalidTemplateException and OperationFailedException are the declared failures; any
	    // other checked exception is wrapped as UnexpectedException below.
	    throw e;
	} catch (OperationFailedException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }
}
