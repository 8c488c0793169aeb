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

/**
 * Client-side RMI stub for ProvisioningAPI. Every remote method uses the reflective
 * RemoteRef.invoke when it exists, and otherwise the older call-by-operation-number protocol, so
 * it can talk to servers on either RMI protocol.
 */
public final class ProvisioningAPIProxyImpl_Stub
    extends RemoteStub
    implements ProvisioningAPI, Remote
{
    /**
     * Order matters: the index passed to newCall is the position in this array (0 =
     * cleanUpResources ... 8 = provision), and the server skeleton dispatches on that same index.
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
     * Hash of the whole remote interface. The old protocol sends it with every call, and a server
     * whose interface hash differs rejects the call.
     */
    private static final long interfaceHash = -5366116101256897432L;
    
    private static final long serialVersionUID = 2;
    
    /**
     * Set once in the static block. It is true only if RemoteRef has the four-argument invoke and
     * every Method below was resolved.
     */
    private static boolean useNewInvoke;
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
	// Probing for RemoteRef.invoke(Remote, Method, Object[], long) is how the stub detects the
	// newer runtime. If the probe throws NoSuchMethodException, the Method fields stay null and
	// every call takes the operation-number path.
	try {
	    java.lang.Class cl = (class$("java.rmi.server.RemoteRef"));
	    cl.getMethod("invoke", new java.lang.Class[] {
		(class$("java.rmi.Remote")),
		(class$("java.lang.reflect.Method")),
		(class$("[Ljava.lang.Object;")),
		Long.TYPE
	    });
	    // This flag is set before the lookups below. If any of those lookups fails, the catch
	    // resets it to false, so a Method left null is never passed to invoke.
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
	    // Fall back to the operation-array protocol for all methods.
	    useNewInvoke = false;
	}
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an Error the static initializer does not
     * have to declare. A missing core class therefore stops the stub's class from loading.
     */
    static java.lang.Class class$(String s) {
	try {
	    return java.lang.Class.forName(s);
	} catch (ClassNotFoundException classnotfoundexception) {
	    throw new NoClassDefFoundError(classnotfoundexception.getMessage
					   ());
	}
    }
    
    public ProvisioningAPIProxyImpl_Stub() {
    }
    
    /**
     * The RemoteRef carries the server endpoint. The no-argument constructor leaves ref unset
     * until deserialization fills it in.
     */
    public ProvisioningAPIProxyImpl_Stub(RemoteRef remoteref) {
	super(remoteref);
    }
    
    public void cleanUpResources() throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The long is the per-method hash that identifies cleanUpResources to the server under the
		// newer protocol. It must match the server's hash for this exact signature.
		ref.invoke(this, $method_cleanUpResources_0, null,
			   -7754621102471510122L);
		return;
	    }
	    // Under the old protocol the method is picked by index 0 in operations, together with
	    // interfaceHash.
	    RemoteCall remotecall = ref.newCall(this, operations, 0,
						-5366116101256897432L);
	    ref.invoke(remotecall);
	    // done is reached only if invoke returns normally. It releases the connection, and the
	    // return stream is never read because the method is void.
	    ref.done(remotecall);
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    public ProvisioningAPI getExtensionAPI(String s)
	throws ExtensionNotFoundException, RemoteException {
	try {
	    if (useNewInvoke) {
		// Per-method hash for getExtensionAPI(String). Each overload has its own hash, for example
		// getTemplate with one argument versus two.
		Object obj = ref.invoke(this, $method_getExtensionAPI_1,
					new Object[] { s },
					-5223205193717519407L);
		return ((ProvisioningAPI) obj);
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 1, -5366116101256897432L);
	    try {
		// Arguments are written in declaration order, and the server reads them back in that same
		// order.
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    // invoke sends the call and throws any exception the server reported, before the return
	    // value is read.
	    ref.invoke(remotecall);
	    Object obj;
	    try {
		java.io.ObjectInput objectinput
		    = remotecall.getInputStream();
		obj = objectinput.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (java.lang.ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		// Runs whether reading succeeds or fails, so the call's connection is always released.
		ref.done(remotecall);
	    }
	    return ((ProvisioningAPI) obj);
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (ExtensionNotFoundException extensionnotfoundexception) {
	    throw extensionnotfoundexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    public String getResult(String s)
	throws IncompleteOperationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object obj = ref.invoke(this, $method_getResult_2,
					new Object[] { s },
					8206639354068456018L);
		return ((String) obj);
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 2, -5366116101256897432L);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    Object obj;
	    try {
		java.io.ObjectInput objectinput
		    = remotecall.getInputStream();
		obj = objectinput.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (java.lang.ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	    return ((String) obj);
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (IncompleteOperationException incompleteoperationexception) {
	    throw incompleteoperationexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    public String getStatus(String s)
	throws NoSuchOperationException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object obj = ref.invoke(this, $method_getStatus_3,
					new Object[] { s },
					-6196225113709580999L);
		return ((String) obj);
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 3, -5366116101256897432L);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    Object obj;
	    try {
		java.io.ObjectInput objectinput
		    = remotecall.getInputStream();
		obj = objectinput.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (java.lang.ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	    return ((String) obj);
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (NoSuchOperationException nosuchoperationexception) {
	    throw nosuchoperationexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    public String getTemplate(String s)
	throws TemplateInitializationException, TemplateNotFoundException,
	       RemoteException {
	try {
	    if (useNewInvoke) {
		Object obj = ref.invoke(this, $method_getTemplate_4,
					new Object[] { s },
					-593804649185801458L);
		return ((String) obj);
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 4, -5366116101256897432L);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    Object obj;
	    try {
		java.io.ObjectInput objectinput
		    = remotecall.getInputStream();
		obj = objectinput.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (java.lang.ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	    return ((String) obj);
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TemplateInitializationException templateinitializationexception) {
	    throw templateinitializationexception;
	} catch (TemplateNotFoundException templatenotfoundexception) {
	    throw templatenotfoundexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    public String getTemplate(String s, String s1)
	throws TemplateInitializationException, TemplateNotFoundException,
	       RemoteException {
	try {
	    if (useNewInvoke) {
		Object obj = ref.invoke(this, $method_getTemplate_5,
					new Object[] { s, s1 },
					-4396855540849127780L);
		return ((String) obj);
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 5, -5366116101256897432L);
	    // Two-argument overload. s must be written before s1, because the server reads them
	    // positionally.
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
		objectoutput.writeObject(s1);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    Object obj;
	    try {
		java.io.ObjectInput objectinput
		    = remotecall.getInputStream();
		obj = objectinput.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (java.lang.ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	    return ((String) obj);
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TemplateInitializationException templateinitializationexception) {
	    throw templateinitializationexception;
	} catch (TemplateNotFoundException templatenotfoundexception) {
	    throw templatenotfoundexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    public String[] getTemplateList() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object obj = ref.invoke(this, $method_getTemplateList_6, null,
					-1091654325474735445L);
		return ((String[]) obj);
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 6, -5366116101256897432L);
	    // No arguments means no output stream is opened before the call is sent.
	    ref.invoke(remotecall);
	    Object obj;
	    try {
		java.io.ObjectInput objectinput
		    = remotecall.getInputStream();
		obj = objectinput.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (java.lang.ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	    return ((String[]) obj);
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    public String getTemplateParameters(String s)
	throws TemplateNotFoundException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object obj = ref.invoke(this, $method_getTemplateParameters_7,
					new Object[] { s },
					6614465449435406615L);
		return ((String) obj);
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 7, -5366116101256897432L);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    Object obj;
	    try {
		java.io.ObjectInput objectinput
		    = remotecall.getInputStream();
		obj = objectinput.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (java.lang.ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	    return ((String) obj);
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TemplateNotFoundException templatenotfoundexception) {
	    throw templatenotfoundexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    public String provision(String string)
	throws InvalidTemplateException, OperationFailedException,
	       RemoteException {
	try {
	    if (useNewInvoke) {
		Object obj = ref.invoke(this, $method_provision_8,
					new Object[] { string },
					-6277716210360945238L);
		return ((String) obj);
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 8, -5366116101256897432L);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(string);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    Object obj;
	    try {
		java.io.ObjectInput objectinput
		    = remotecall.getInputStream();
		obj = objectinput.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (java.lang.ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	    return ((String) obj);
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (InvalidTemplateException invalidtemplateexception) {
	    throw invalidtemplateexception;
	} catch (OperationFailedException operationfailedexception) {
	    throw operationfailedexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
}
