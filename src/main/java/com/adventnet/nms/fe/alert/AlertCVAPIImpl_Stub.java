/*
 * Client-side RMI stub that forwards each custom-view call through the inherited RemoteRef to a
 * remote object and returns whatever that object replies. The static block picks one of two call
 * paths once, at class initialization, and every method then follows it. The first path calls the
 * reflective RemoteRef.invoke with a cached Method and a per-method long. The fallback calls
 * newCall with an index into the operations table and interfaceHash, writes the arguments in
 * parameter order, calls invoke, reads any result and releases the call with done. In every
 * method, runtime exceptions, RemoteExceptions and any declared CustomViewException pass through
 * unchanged; any other checked exception is wrapped in UnexpectedException.
 */
package com.adventnet.nms.fe.alert;

import com.adventnet.nms.fe.common.ClientSession;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.ServerCustomViewAPI;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.server.NmsTableModelListener;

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
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Properties;

/**
 * Typed as both AlertCustomViewAPI and ServerCustomViewAPI, yet every reflected Method below is
 * looked up on ServerCustomViewAPI, so the methods sent remotely are the ones declared there.
 */
public final class AlertCVAPIImpl_Stub
    extends RemoteStub
    implements AlertCustomViewAPI, ServerCustomViewAPI, Remote
{
    /**
     * Position in this array is the operation number that each fallback call passes to newCall;
     * for example index 3 is endSession and index 13 is renameCustomView. Reordering or inserting
     * entries would make a method send a different operation's number. Each signature string must
     * match the receiving side's entry character for character.
     */
    private static final Operation[] operations = {
	new Operation("boolean createCustomView(java.lang.String, java.lang.String, java.lang.String, java.lang.String, com.adventnet.nms.fe.common.TableColumn[], java.util.Properties, java.util.Properties)"),
	new Operation("java.lang.String createCustomView(java.lang.String, java.lang.String, java.util.Properties)"),
	new Operation("java.lang.String createCustomView(java.lang.String, java.lang.String, java.util.Properties, com.adventnet.nms.fe.common.TableColumn[])"),
	new Operation("void endSession(java.lang.String)"),
	new Operation("java.lang.String getAllCustomViewNames(java.lang.String)[]"),
	new Operation("com.adventnet.nms.fe.common.ViewData getData(java.lang.String, com.adventnet.nms.server.NmsTableModelListener, com.adventnet.nms.fe.common.ViewCriteria)"),
	new Operation("java.util.Properties getPropertiesOfObject(java.lang.String, java.lang.String)"),
	new Operation("java.lang.String getSessionId(com.adventnet.nms.fe.common.ClientSession, java.lang.String)"),
	new Operation("com.adventnet.nms.fe.common.CustomViewProperties getViewProperties(java.lang.String, java.lang.String)"),
	new Operation("void initForUser(java.lang.String)"),
	new Operation("boolean modifyCustomView(java.lang.String, java.lang.String, com.adventnet.nms.fe.common.TableColumn[], java.util.Properties, java.util.Properties)"),
	new Operation("void registerForUpdates(java.lang.String, java.lang.String, java.lang.String, com.adventnet.nms.server.NmsTableModelListener)"),
	new Operation("boolean removeCustomView(java.lang.String, java.lang.String)"),
	new Operation("boolean renameCustomView(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("boolean unRegisterForUpdates(java.lang.String, com.adventnet.nms.server.NmsTableModelListener)"),
	new Operation("boolean updateClientStatus(java.lang.String)")
    };
    
    /**
     * This hash is sent with every fallback call and must match the receiving side's value for the
     * interface.
     */
    private static final long interfaceHash = 8899880918984444345L;
    
    /**
     * Fixes the serialization identity of this stub class, so a stub written by one side can be
     * read by another holding the same class.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Written only in the static block and read at the top of every method. True selects the
     * reflective invoke; false selects newCall with the operations table and interfaceHash.
     */
    private static boolean useNewInvoke;
    /**
     * Each Method is resolved once in the static block and read only when useNewInvoke is true.
     * The numeric suffix equals that operation's index in operations, e.g. getDataMethod5 matches
     * entry 5.
     */
    private static java.lang.reflect.Method createCustomViewMethod0;
    private static java.lang.reflect.Method createCustomViewMethod1;
    private static java.lang.reflect.Method createCustomViewMethod2;
    private static java.lang.reflect.Method endSessionMethod3;
    private static java.lang.reflect.Method getAllCustomViewNamesMethod4;
    private static java.lang.reflect.Method getDataMethod5;
    private static java.lang.reflect.Method getPropertiesOfObjectMethod6;
    private static java.lang.reflect.Method getSessionIdMethod7;
    private static java.lang.reflect.Method getViewPropertiesMethod8;
    private static java.lang.reflect.Method initForUserMethod9;
    private static java.lang.reflect.Method modifyCustomViewMethod10;
    private static java.lang.reflect.Method registerForUpdatesMethod11;
    private static java.lang.reflect.Method removeCustomViewMethod12;
    private static java.lang.reflect.Method renameCustomViewMethod13;
    private static java.lang.reflect.Method unRegisterForUpdatesMethod14;
    private static java.lang.reflect.Method updateClientStatusMethod15;
    
    /**
     * Class caches filled lazily by the pattern cached != null ? cached : (cached =
     * loadClass(name)). Each name is therefore resolved through Class.forName at most once,
     * although the static block names stringClass and propertiesClass many times.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class serverCustomViewApiClass;
    static Class stringClass;
    static Class tableColumnArrayClass;
    static Class propertiesClass;
    static Class tableModelListenerClass;
    static Class viewCriteriaClass;
    static Class clientSessionClass;
    
    // Use the reflective invoke path when RemoteRef supports it; otherwise fall back to the operations table.
    static {
	// A NoSuchMethodException from the RemoteRef probe, or from any later interface lookup, lands
	// in the catch below. useNewInvoke therefore stays true only when all sixteen Methods were
	// found.
	try {
	    // Loads RemoteRef through the cache so its invoke signature can be probed reflectively.
	    Class localRefClass = remoteRefClass != null ? remoteRefClass : (remoteRefClass = loadClass("java.rmi.server.RemoteRef"));
	    // Probes for invoke(Remote, Method, Object[], long). If it is absent, getMethod throws,
	    // the remaining lookups are skipped and every Method field stays null.
	    localRefClass.getMethod("invoke", remoteClass != null ? remoteClass : (remoteClass = loadClass("java.rmi.Remote")), methodClass != null ? methodClass : (methodClass = loadClass("java.lang.reflect.Method")), objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;")), long.class);
	    // Set before the interface lookups; if any of them fails, the catch resets it.
	    useNewInvoke = true;
	    // Repeated before each lookup; after the first load the cache makes it a plain field read.
	    Class cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    // Parameter types must repeat the declared signature exactly and in order: four Strings, a
	    // TableColumn array and two Properties, the same shape as operations entry 0. Array types
	    // use the binary name form with a leading [L and a trailing semicolon.
	    createCustomViewMethod0 = cls.getMethod("createCustomView", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), tableColumnArrayClass != null ? tableColumnArrayClass : (tableColumnArrayClass = loadClass("[Lcom.adventnet.nms.fe.common.TableColumn;")), propertiesClass != null ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")), propertiesClass != null ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    // Resolves the three-argument overload; the two createCustomView overloads that return
	    // String are told apart only by the trailing TableColumn array.
	    createCustomViewMethod1 = cls.getMethod("createCustomView", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), propertiesClass != null ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    createCustomViewMethod2 = cls.getMethod("createCustomView", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), propertiesClass != null ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")), tableColumnArrayClass != null ? tableColumnArrayClass : (tableColumnArrayClass = loadClass("[Lcom.adventnet.nms.fe.common.TableColumn;")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    endSessionMethod3 = cls.getMethod("endSession", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    getAllCustomViewNamesMethod4 = cls.getMethod("getAllCustomViewNames", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    // getData takes the listener in second position and the criteria third; that order must
	    // match both the Object array and the write order later.
	    getDataMethod5 = cls.getMethod("getData", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), tableModelListenerClass != null ? tableModelListenerClass : (tableModelListenerClass = loadClass("com.adventnet.nms.server.NmsTableModelListener")), viewCriteriaClass != null ? viewCriteriaClass : (viewCriteriaClass = loadClass("com.adventnet.nms.fe.common.ViewCriteria")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    getPropertiesOfObjectMethod6 = cls.getMethod("getPropertiesOfObject", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    // ClientSession comes before the String here, unlike most operations, which start with a
	    // String.
	    getSessionIdMethod7 = cls.getMethod("getSessionId", clientSessionClass != null ? clientSessionClass : (clientSessionClass = loadClass("com.adventnet.nms.fe.common.ClientSession")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    getViewPropertiesMethod8 = cls.getMethod("getViewProperties", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    initForUserMethod9 = cls.getMethod("initForUser", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    modifyCustomViewMethod10 = cls.getMethod("modifyCustomView", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), tableColumnArrayClass != null ? tableColumnArrayClass : (tableColumnArrayClass = loadClass("[Lcom.adventnet.nms.fe.common.TableColumn;")), propertiesClass != null ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")), propertiesClass != null ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    // Three Strings and then a listener, in the same order that registerForUpdates later packs
	    // and writes them.
	    registerForUpdatesMethod11 = cls.getMethod("registerForUpdates", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), tableModelListenerClass != null ? tableModelListenerClass : (tableModelListenerClass = loadClass("com.adventnet.nms.server.NmsTableModelListener")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    removeCustomViewMethod12 = cls.getMethod("removeCustomView", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    renameCustomViewMethod13 = cls.getMethod("renameCustomView", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    unRegisterForUpdatesMethod14 = cls.getMethod("unRegisterForUpdates", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), tableModelListenerClass != null ? tableModelListenerClass : (tableModelListenerClass = loadClass("com.adventnet.nms.server.NmsTableModelListener")));
	    cls = serverCustomViewApiClass != null ? serverCustomViewApiClass : (serverCustomViewApiClass = loadClass("com.adventnet.nms.fe.common.ServerCustomViewAPI"));
	    updateClientStatusMethod15 = cls.getMethod("updateClientStatus", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
	} catch (NoSuchMethodException nosuchmethodexception) {
	    // Any partly filled Method fields are left as they are; they are read only when this flag
	    // is true, so the fallback path never touches them.
	    useNewInvoke = false;
	}
    }
    
    /**
     * Leaves the inherited ref unset; the RemoteRef constructor is the one that binds the stub to
     * a remote object.
     */
    public AlertCVAPIImpl_Stub() {
    }
    
    /**
     * Binds the stub to the given remote reference. Each method below sends through this ref on
     * both paths.
     */
    public AlertCVAPIImpl_Stub(RemoteRef remoteref) {
	super(remoteref);
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError. Being an Error, it escapes the
     * static block's NoSuchMethodException catch, so a missing class makes this stub class fail to
     * initialize rather than fall back.
     */
    static Class loadClass(String s) {
	try {
	    return Class.forName(s);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
    
    /**
     * Sends seven arguments and returns the remote boolean result. Both paths keep the order s,
     * viewId, parentViewId, viewName, tablecolumns, properties, viewProperties, and the receiving
     * side reads them in that order.
     */
    public boolean createCustomView(String s, String viewId, String parentViewId,
				    String viewName, TableColumn[] tablecolumns,
				    Properties properties,
				    Properties viewProperties)
	throws RemoteException, CustomViewException {
	try {
	    if (useNewInvoke) {
		// Reflective path: the arguments are packed into an Object array in parameter order. The
		// long must equal the value the receiving side holds for this exact signature.
		Object object = ref.invoke (this, createCustomViewMethod0,
					    new Object[] { s, viewId, parentViewId, viewName,
							   tablecolumns,
							   properties,
							   viewProperties },
					    5985260139195015394L);
		// The reflective invoke returns a primitive result boxed, so the boolean arrives as a
		// Boolean and is unboxed here.
		return ((Boolean) object).booleanValue ();
	    }
	    // Fallback: index 0 selects the first operations entry. The returned call must be released
	    // with done once the reply is read.
	    RemoteCall remotecall = ref.newCall(this, operations, 0,
						interfaceHash);
	    try {
		// Writes the arguments in parameter order. An IOException while writing is rethrown as
		// MarshalException before invoke is reached.
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
		objectoutput.writeObject(viewId);
		objectoutput.writeObject(parentViewId);
		objectoutput.writeObject(viewName);
		objectoutput.writeObject(tablecolumns);
		objectoutput.writeObject(properties);
		objectoutput.writeObject(viewProperties);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    // Sends the call and waits for the reply. An exception thrown by the remote method is
	    // rethrown from here, so the result read below is skipped.
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// A boolean result comes back as a raw primitive, so it is read with readBoolean rather
		// than readObject.
		boolean result = objectinput.readBoolean();
		return result;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		// Runs whether reading succeeds or throws, so the call is released even on a malformed
		// reply.
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    // Runtime exceptions, including a ClassCastException from a result cast, reach the caller
	    // unchanged.
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    // MarshalException and UnmarshalException are RemoteExceptions, so this catch rethrows
	    // them exactly as built above.
	    throw remoteexception;
	} catch (CustomViewException customviewexception) {
	    // The declared checked exception passes through unchanged. This catch must stay ahead of
	    // the catch for Exception, or it would be wrapped.
	    throw customviewexception;
	} catch (Exception exception) {
	    // Whatever remains is a checked exception the signature does not declare. Wrapping it in
	    // UnexpectedException, itself a RemoteException, keeps the throws clause valid.
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Returns the String produced remotely. Same two paths as above, with operation 1 and three
     * arguments: s, viewId, properties.
     */
    public String createCustomView(String s, String viewId,
				   Properties properties)
	throws RemoteException, CustomViewException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke (this, createCustomViewMethod1,
					    new Object[] { s, viewId,
							   properties },
					    -1427999836439458176L);
		// Object results are cast directly; a reply of another type surfaces as ClassCastException
		// through the RuntimeException catch.
		return (String) object;
	    }
	    RemoteCall remotecall = ref.newCall(this, operations, 1,
						interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
		objectoutput.writeObject(viewId);
		objectoutput.writeObject(properties);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// readObject can throw ClassNotFoundException when the reply names a class this side
		// cannot load. That case is wrapped in UnmarshalException exactly as an IOException is.
		Object object = objectinput.readObject();
		return (String) object;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (CustomViewException customviewexception) {
	    throw customviewexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Differs from the three-argument overload only by a trailing TableColumn array. The order on
     * the wire is s, viewId, properties, tablecolumns, matching createCustomViewMethod2 and
     * operations entry 2.
     */
    public String createCustomView(String s, String viewId, Properties properties,
				   TableColumn[] tablecolumns)
	throws RemoteException, CustomViewException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke (this, createCustomViewMethod2,
					    new Object[] { s, viewId,
							   properties,
							   tablecolumns },
					    8919334513782774786L);
		// Returns the String the remote side produced, cast as in the other overload.
		return (String) object;
	    }
	    RemoteCall remotecall = ref.newCall(this, operations, 2,
						interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
		objectoutput.writeObject(viewId);
		objectoutput.writeObject(properties);
		objectoutput.writeObject(tablecolumns);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return (String) object;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (CustomViewException customviewexception) {
	    throw customviewexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Void call: the reflective path discards the value returned by invoke, and the fallback reads
     * nothing back before calling done.
     */
    public void endSession(String s) throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The result is ignored because the remote method returns nothing.
		ref.invoke (this, endSessionMethod3,
			    new Object[] { s },
			    -1448944208297218095L);
	    } else {
		RemoteCall remotecall = ref.newCall(this, operations, 3,
						    interfaceHash);
		try {
		    // A single argument is written straight to the call's output stream without keeping a
		    // local reference.
		    remotecall.getOutputStream().writeObject(s);
		} catch (IOException ioexception) {
		    throw new MarshalException("error marshalling arguments",
					       ioexception);
		}
		ref.invoke(remotecall);
		// Reached only when invoke returns normally; there is no reply stream to read.
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    // endSession declares only RemoteException, so there is no CustomViewException catch. Any
	    // other checked exception falls through to the wrapping catch.
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Returns the String array sent back for s. The fallback uses operation 4 and a single
     * argument.
     */
    public String[] getAllCustomViewNames(String s)
	throws RemoteException, CustomViewException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke (this, getAllCustomViewNamesMethod4,
					    new Object[] { s },
					    -7683026590747834682L);
		// A single cast to String[] recovers the array; the element type is fixed by the remote
		// signature.
		return (String[]) object;
	    }
	    RemoteCall remotecall = ref.newCall(this, operations, 4,
						interfaceHash);
	    try {
		remotecall.getOutputStream().writeObject(s);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		// Cast to String[]; the reply is read as one object, not as separate elements.
		return (String[]) object;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (CustomViewException customviewexception) {
	    throw customviewexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Sends s, the listener and the criteria, and returns the ViewData the remote side builds. The
     * listener travels in second position on both paths.
     */
    public ViewData getData(String s, NmsTableModelListener nmstablemodellistener,
			    ViewCriteria viewcriteria)
	throws RemoteException, CustomViewException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke (this, getDataMethod5,
					    new Object[] { s,
							   nmstablemodellistener,
							   viewcriteria },
					    -5426798348386712275L);
		// Cast to ViewData; a reply of another type raises ClassCastException to the caller.
		return (ViewData) object;
	    }
	    RemoteCall remotecall = ref.newCall(this, operations, 5,
						interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
		// The listener is marshalled with writeObject in the same way as the other two arguments.
		objectoutput.writeObject(nmstablemodellistener);
		objectoutput.writeObject(viewcriteria);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return (ViewData) object;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (CustomViewException customviewexception) {
	    throw customviewexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Declares only RemoteException, so unlike most methods here it has no separate catch for
     * CustomViewException. Sends s and objectName in that order.
     */
    public Properties getPropertiesOfObject(String s, String objectName)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke (this, getPropertiesOfObjectMethod6,
					    new Object[] { s, objectName },
					    974594675062946024L);
		// The reply is cast to Properties as it arrives.
		return (Properties) object;
	    }
	    RemoteCall remotecall = ref.newCall(this, operations, 6,
						interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
		objectoutput.writeObject(objectName);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return (Properties) object;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Returns the String the remote side assigns. Its arguments are a ClientSession and a String,
     * in that order, under operation 7.
     */
    public String getSessionId(ClientSession clientsession, String s)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke (this, getSessionIdMethod7,
					    new Object[] { clientsession, s },
					    -8992667297406090340L);
		return (String) object;
	    }
	    RemoteCall remotecall = ref.newCall(this, operations, 7,
						interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		// The session object is written first, matching position 0 in the reflective argument
		// array.
		objectoutput.writeObject(clientsession);
		objectoutput.writeObject(s);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return (String) object;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Fetches the CustomViewProperties for viewId with operation 8; two String arguments, s then
     * viewId.
     */
    public CustomViewProperties getViewProperties(String s, String viewId)
	throws RemoteException, CustomViewException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke (this, getViewPropertiesMethod8,
					    new Object[] { s, viewId },
					    -5081748687744656530L);
		// Cast to CustomViewProperties on the reflective path, the same as on the fallback path
		// below.
		return (CustomViewProperties) object;
	    }
	    RemoteCall remotecall = ref.newCall(this, operations, 8,
						interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
		objectoutput.writeObject(viewId);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return (CustomViewProperties) object;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (CustomViewException customviewexception) {
	    throw customviewexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Void call that still declares CustomViewException, so its catch chain passes that through,
     * unlike endSession's.
     */
    public void initForUser(String s) throws RemoteException, CustomViewException {
	try {
	    if (useNewInvoke) {
		// The result is discarded because the remote method returns nothing.
		ref.invoke (this, initForUserMethod9,
			    new Object[] { s },
			    4937642921838285646L);
	    } else {
		RemoteCall remotecall = ref.newCall(this, operations, 9,
						    interfaceHash);
		try {
		    remotecall.getOutputStream().writeObject(s);
		} catch (IOException ioexception) {
		    throw new MarshalException("error marshalling arguments",
					       ioexception);
		}
		ref.invoke(remotecall);
		// As in endSession, done follows a normal return from invoke because nothing is read back.
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (CustomViewException customviewexception) {
	    throw customviewexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Sends five arguments under operation 10: s, viewId, tablecolumns, properties,
     * viewProperties. It returns the remote boolean.
     */
    public boolean modifyCustomView(String s, String viewId,
				    TableColumn[] tablecolumns,
				    Properties properties,
				    Properties viewProperties)
	throws RemoteException, CustomViewException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke (this, modifyCustomViewMethod10,
					    new Object[] { s, viewId,
							   tablecolumns,
							   properties,
							   viewProperties },
					    -1545365189568868666L);
		// Unboxes the Boolean that the reflective invoke returns for a boolean method.
		return ((Boolean) object).booleanValue ();
	    }
	    RemoteCall remotecall = ref.newCall(this, operations, 10,
						interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
		objectoutput.writeObject(viewId);
		objectoutput.writeObject(tablecolumns);
		objectoutput.writeObject(properties);
		objectoutput.writeObject(viewProperties);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// The fallback reads the raw boolean, as the other boolean methods do.
		boolean result = objectinput.readBoolean();
		return result;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (CustomViewException customviewexception) {
	    throw customviewexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Void call that sends s, viewId, viewName and a listener under operation 11; it declares only
     * RemoteException.
     */
    public void registerForUpdates(String s, String viewId, String viewName,
				   NmsTableModelListener nmstablemodellistener)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke (this, registerForUpdatesMethod11,
			    new Object[] { s, viewId, viewName,
					   nmstablemodellistener },
			    3114841864595092549L);
	    } else {
		RemoteCall remotecall = ref.newCall(this, operations, 11,
						    interfaceHash);
		try {
		    // Writes the four arguments in the order of registerForUpdatesMethod11's parameter
		    // types.
		    ObjectOutput objectoutput
			= remotecall.getOutputStream();
		    objectoutput.writeObject(s);
		    objectoutput.writeObject(viewId);
		    objectoutput.writeObject(viewName);
		    objectoutput.writeObject(nmstablemodellistener);
		} catch (IOException ioexception) {
		    throw new MarshalException("error marshalling arguments",
					       ioexception);
		}
		ref.invoke(remotecall);
		// Nothing is read back; done releases the call after invoke returns.
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Sends s and viewId under operation 12 and returns the remote boolean.
     */
    public boolean removeCustomView(String s, String viewId)
	throws RemoteException, CustomViewException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke (this, removeCustomViewMethod12,
					    new Object[] { s, viewId },
					    -7425126809693737426L);
		return ((Boolean) object).booleanValue ();
	    }
	    RemoteCall remotecall = ref.newCall(this, operations, 12,
						interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
		objectoutput.writeObject(viewId);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		boolean result = objectinput.readBoolean();
		return result;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (CustomViewException customviewexception) {
	    throw customviewexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * For example, the reflective path sends new Object[] { s, viewId, newName }. The fallback
     * instead calls newCall(this, operations, 13, interfaceHash) and writes those same three
     * values in that order.
     */
    public boolean renameCustomView(String s, String viewId, String newName)
	throws RemoteException, CustomViewException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke (this, renameCustomViewMethod13,
					    new Object[] { s, viewId, newName },
					    5849802659456999344L);
		return ((Boolean) object).booleanValue ();
	    }
	    RemoteCall remotecall = ref.newCall(this, operations, 13,
						interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
		objectoutput.writeObject(viewId);
		objectoutput.writeObject(newName);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// Raw boolean read; an IOException here becomes UnmarshalException and done still runs.
		boolean result = objectinput.readBoolean();
		return result;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (CustomViewException customviewexception) {
	    throw customviewexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Returns the remote boolean for removing the listener registration. It declares only
     * RemoteException, so it has no CustomViewException catch.
     */
    public boolean unRegisterForUpdates(String s,
					NmsTableModelListener nmstablemodellistener)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke (this, unRegisterForUpdatesMethod14,
					    new Object[] { s,
							   nmstablemodellistener },
					    -8950328247015769184L);
		// Unboxes the Boolean returned by the reflective invoke.
		return ((Boolean) object).booleanValue ();
	    }
	    RemoteCall remotecall = ref.newCall(this, operations, 14,
						interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(s);
		// The listener goes second, after s, as in unRegisterForUpdatesMethod14's parameter list.
		objectoutput.writeObject(nmstablemodellistener);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		boolean result = objectinput.readBoolean();
		return result;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Sends one String under operation 15, the last operations entry, and returns the remote
     * boolean.
     */
    public boolean updateClientStatus(String s) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke (this, updateClientStatusMethod15,
					    new Object[] { s },
					    -2590095959786561351L);
		return ((Boolean) object).booleanValue ();
	    }
	    RemoteCall remotecall = ref.newCall(this, operations, 15,
						interfaceHash);
	    try {
		// Single argument written straight to the output stream, as in endSession.
		remotecall.getOutputStream().writeObject(s);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// Read as a raw boolean; the finally block below releases the call either way.
		boolean result = objectinput.readBoolean();
		return result;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
}
