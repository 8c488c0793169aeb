/*
 * Client-side RMI stub that sends each EventFilterAPI call to a remote object through the
 * inherited RemoteRef. A static initializer checks whether RemoteRef offers invoke(Remote, Method,
 * Object[], long) and, if so, caches one Method object per interface method. When that check
 * succeeds, every call goes through that single invoke with the cached Method, the boxed arguments
 * and a per-method hash. Otherwise each call opens a RemoteCall by its index into the operations
 * table, writes the arguments in declaration order, invokes, reads the return value and releases
 * the call with done. Runtime exceptions and the checked exceptions each method declares pass
 * through unchanged; any other checked exception is wrapped in UnexpectedException.
 */
package com.adventnet.nms.eventdb;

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

public final class EventFilterAPIImpl_Stub extends RemoteStub implements EventFilterAPI, Remote {

	/**
	 * Signature table for the fallback path: the array index is the operation number passed to
	 * newCall (0 for deleteFilterActions through 8 for setFilters), so reordering entries would
	 * send calls to a different server method.
	 */
	private static final Operation[] operations = {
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
	 * Sent with every fallback newCall so the remote side can check that this stub was built for
	 * the same interface; it must match the value the server expects.
	 */
	private static final long interfaceHash = 2054618227237415647L;
	
	private static final long serialVersionUID = 2;
	
	/**
	 * Set once during class initialization and read by every method to choose the call path; it
	 * ends up true only if the invoke lookup and all nine method lookups succeed.
	 */
	private static boolean useNewInvoke;
	/**
	 * Cached Method objects for the reflective path, filled in the static initializer; they are
	 * looked up on CommonFilterAPI except enableFilters, which is looked up on EventFilterAPI.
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
	 * Lazily filled Class caches: each is tested for null and loaded through class$ only on first
	 * use, so later lookups reuse the same Class object.
	 */
	static java.lang.Class class$java$rmi$server$RemoteRef;
	static java.lang.Class class$java$rmi$Remote;
	static java.lang.Class class$java$lang$reflect$Method;
	static java.lang.Class array$Ljava$lang$Object;
	static java.lang.Class class$com$adventnet$nms$server$CommonFilterAPI;
	static java.lang.Class class$java$lang$String;
	static java.lang.Class array$Ljava$lang$String;
	static java.lang.Class class$com$adventnet$nms$eventdb$EventFilterAPI;
	static java.lang.Class array$Lcom$adventnet$nms$server$FilterObject;
	static java.lang.Class array$Lcom$adventnet$nms$eventdb$FilterAction;
	
	static {
		// Any NoSuchMethodException from the probe or from one of the method lookups below lands
		// in the single catch and switches every method to the RemoteCall path.
		try	{
			// Use the reflective invoke(Remote, Method, Object[], long) when the runtime provides it
			if (class$java$rmi$server$RemoteRef == null) {
				class$java$rmi$server$RemoteRef = class$ ("java.rmi.server.RemoteRef");
			}

			// The returned Method is discarded; the call only tests whether this signature exists
			// and throws NoSuchMethodException when it does not.
			class$java$rmi$server$RemoteRef.getMethod ("invoke", new java.lang.Class[] {class$java$rmi$Remote == null ? (class$java$rmi$Remote = class$("java.rmi.Remote")) : class$java$rmi$Remote, class$java$lang$reflect$Method == null ? (class$java$lang$reflect$Method = class$("java.lang.reflect.Method")) : class$java$lang$reflect$Method, array$Ljava$lang$Object == null ? (array$Ljava$lang$Object = class$("[Ljava.lang.Object;")) : array$Ljava$lang$Object, Long.TYPE});
			// Set before the method lookups, so if any later getMethod fails the catch below
			// resets it to false.
			useNewInvoke = true;
			if (class$com$adventnet$nms$server$CommonFilterAPI == null) {
				class$com$adventnet$nms$server$CommonFilterAPI = class$ ("com.adventnet.nms.server.CommonFilterAPI");
			}
			$method_deleteFilterActions_0 = class$com$adventnet$nms$server$CommonFilterAPI.getMethod("deleteFilterActions", new java.lang.Class[] {class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String, array$Ljava$lang$String == null ? (array$Ljava$lang$String = class$("[Ljava.lang.String;")) : array$Ljava$lang$String});
			if (class$com$adventnet$nms$server$CommonFilterAPI == null) {
				class$com$adventnet$nms$server$CommonFilterAPI = class$ ("com.adventnet.nms.server.CommonFilterAPI");
			}
			$method_deleteFilters_1 = class$com$adventnet$nms$server$CommonFilterAPI.getMethod("deleteFilters", new java.lang.Class[] {array$Ljava$lang$String == null ? (array$Ljava$lang$String = class$("[Ljava.lang.String;")) : array$Ljava$lang$String});
			if (class$com$adventnet$nms$eventdb$EventFilterAPI == null) {
				class$com$adventnet$nms$eventdb$EventFilterAPI = class$ ("com.adventnet.nms.eventdb.EventFilterAPI");
			}
			$method_enableFilters_2 = class$com$adventnet$nms$eventdb$EventFilterAPI.getMethod("enableFilters", new java.lang.Class[] {array$Ljava$lang$String == null ? (array$Ljava$lang$String = class$("[Ljava.lang.String;")) : array$Ljava$lang$String, Boolean.TYPE});
			if (class$com$adventnet$nms$server$CommonFilterAPI == null) {
				class$com$adventnet$nms$server$CommonFilterAPI = class$ ("com.adventnet.nms.server.CommonFilterAPI");
			}
			$method_getCompleteList_3 = class$com$adventnet$nms$server$CommonFilterAPI.getMethod("getCompleteList", new java.lang.Class[] {});
			if (class$com$adventnet$nms$server$CommonFilterAPI == null) {
				class$com$adventnet$nms$server$CommonFilterAPI = class$ ("com.adventnet.nms.server.CommonFilterAPI");
			}
			$method_getFilters_4 = class$com$adventnet$nms$server$CommonFilterAPI.getMethod("getFilters", new java.lang.Class[] {array$Ljava$lang$String == null ? (array$Ljava$lang$String = class$("[Ljava.lang.String;")) : array$Ljava$lang$String});
			if (class$com$adventnet$nms$server$CommonFilterAPI == null) {
				class$com$adventnet$nms$server$CommonFilterAPI = class$ ("com.adventnet.nms.server.CommonFilterAPI");
			}
			$method_getFiltersFromFile_5 = class$com$adventnet$nms$server$CommonFilterAPI.getMethod("getFiltersFromFile", new java.lang.Class[] {class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String});
			if (class$com$adventnet$nms$server$CommonFilterAPI == null) {
				class$com$adventnet$nms$server$CommonFilterAPI = class$ ("com.adventnet.nms.server.CommonFilterAPI");
			}
			$method_saveFiltersToFile_6 = class$com$adventnet$nms$server$CommonFilterAPI.getMethod("saveFiltersToFile", new java.lang.Class[] {array$Lcom$adventnet$nms$server$FilterObject == null ? (array$Lcom$adventnet$nms$server$FilterObject = class$("[Lcom.adventnet.nms.server.FilterObject;")) : array$Lcom$adventnet$nms$server$FilterObject, class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String});
			if (class$com$adventnet$nms$server$CommonFilterAPI == null) {
				class$com$adventnet$nms$server$CommonFilterAPI = class$ ("com.adventnet.nms.server.CommonFilterAPI");
			}
			$method_setFilterActions_7 = class$com$adventnet$nms$server$CommonFilterAPI.getMethod("setFilterActions", new java.lang.Class[] {class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String, array$Lcom$adventnet$nms$eventdb$FilterAction == null ? (array$Lcom$adventnet$nms$eventdb$FilterAction = class$("[Lcom.adventnet.nms.eventdb.FilterAction;")) : array$Lcom$adventnet$nms$eventdb$FilterAction, Boolean.TYPE});
			if (class$com$adventnet$nms$server$CommonFilterAPI == null) {
				class$com$adventnet$nms$server$CommonFilterAPI = class$ ("com.adventnet.nms.server.CommonFilterAPI");
			}
			$method_setFilters_8 = class$com$adventnet$nms$server$CommonFilterAPI.getMethod("setFilters", new java.lang.Class[] {array$Lcom$adventnet$nms$server$FilterObject == null ? (array$Lcom$adventnet$nms$server$FilterObject = class$("[Lcom.adventnet.nms.server.FilterObject;")) : array$Lcom$adventnet$nms$server$FilterObject});
		} catch(NoSuchMethodException e) {
			useNewInvoke = false;
		}
	}
	
	/**
	 * Creates a stub with no RemoteRef; RemoteObject deserialization supplies ref when the stub is
	 * read from a stream.
	 */
	public EventFilterAPIImpl_Stub () {
	}
	
	/**
	 * The given ref carries every remote call made by the methods below.
	 */
	public EventFilterAPIImpl_Stub (RemoteRef ref) {
		super(ref);
	}
	
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error that the static
	 * initializer's NoSuchMethodException catch does not intercept, so a missing class fails class
	 * initialization instead of selecting the fallback path.
	 */
	static java.lang.Class class$ (String className) {
		try {
			return java.lang.Class.forName (className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage ());
		}
	}

	/**
	 * On the reflective path the remote boolean comes back boxed as a Boolean and is unboxed; on
	 * the fallback path operation 0 writes the class name and then the action name array, and
	 * reads a primitive boolean.
	 */
	public boolean deleteFilterActions(java.lang.String strObjClassName, java.lang.String[] strActionClassName) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		try	{
			if (useNewInvoke) {
				Object $result = ref.invoke (this, $method_deleteFilterActions_0, new Object[] {strObjClassName, strActionClassName}, 2385160678460269068L);
				return ((Boolean)$result).booleanValue ();
			}
			else {
				RemoteCall call = ref.newCall (this, operations, 0, interfaceHash);
				try	{
					ObjectOutput $out = call.getOutputStream ();
					$out.writeObject (strObjClassName);
					$out.writeObject (strActionClassName);
				} catch(IOException e) {
					throw new MarshalException ("error marshalling arguments", e);
				}
				
				// Runs the call on the server; a server-side exception is thrown from here and
				// passes through the catch chain below.
				ref.invoke (call);
				boolean $result;
				try	{
					ObjectInput $in = call.getInputStream ();
					$result = $in.readBoolean ();
				} catch(IOException e) {
					throw new UnmarshalException ("error unmarshalling return", e);
				} finally {
					// Done in finally so the call is released whether reading the result succeeds
					// or throws.
					ref.done (call);
				}
				
				return $result;
			}
		} catch(RuntimeException e) {
			throw e;
		} catch(RemoteException e) {
			throw e;
		} catch(com.adventnet.nms.fault.FaultException e) {
			throw e;
		} catch(com.adventnet.nms.store.NmsStorageException e) {
			throw e;
		} catch(Exception $ex) {
			throw new UnexpectedException ("undeclared checked exception", $ex);
		}
	}
	
	/**
	 * Same pattern as deleteFilterActions with operation 1 and a single array argument.
	 */
	public boolean deleteFilters(java.lang.String[] strobjclassname) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		try	{
			if (useNewInvoke) {
				Object $result = ref.invoke (this, $method_deleteFilters_1, new Object[] {strobjclassname}, 5261108075326224623L);
				return ((Boolean)$result).booleanValue ();
			}
			else {
				RemoteCall call = ref.newCall (this, operations, 1, interfaceHash);
				try	{
					ObjectOutput $out = call.getOutputStream ();
					$out.writeObject (strobjclassname);
				} catch(IOException e) {
					throw new MarshalException ("error marshalling arguments", e);
				}
				
				ref.invoke (call);
				boolean $result;
				try	{
					ObjectInput $in = call.getInputStream ();
					$result = $in.readBoolean ();
				} catch(IOException e) {
					throw new UnmarshalException ("error unmarshalling return", e);
				} finally {
					ref.done (call);
				}
				
				return $result;
			}
		} catch(RuntimeException e) {
			throw e;
		} catch(RemoteException e) {
			throw e;
		} catch(com.adventnet.nms.fault.FaultException e) {
			throw e;
		} catch(com.adventnet.nms.store.NmsStorageException e) {
			throw e;
		} catch(Exception $ex) {
			throw new UnexpectedException ("undeclared checked exception", $ex);
		}
	}
	
	/**
	 * The boolean is boxed for the reflective call but written with writeBoolean on the fallback
	 * path; there is no return value to read, so done follows invoke directly instead of sitting
	 * in a finally block.
	 */
	public void enableFilters(java.lang.String[] objectClass, boolean bStatus) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		try	{
			if (useNewInvoke) {
				ref.invoke (this, $method_enableFilters_2, new Object[] {objectClass, new Boolean(bStatus)}, 8499157939142304961L);
			}
			else {
				RemoteCall call = ref.newCall (this, operations, 2, interfaceHash);
				try	{
					ObjectOutput $out = call.getOutputStream ();
					$out.writeObject (objectClass);
					$out.writeBoolean (bStatus);
				} catch(IOException e) {
					throw new MarshalException ("error marshalling arguments", e);
				}
				
				ref.invoke (call);
				ref.done (call);
			}
		} catch(RuntimeException e) {
			throw e;
		} catch(RemoteException e) {
			throw e;
		} catch(com.adventnet.nms.fault.FaultException e) {
			throw e;
		} catch(com.adventnet.nms.store.NmsStorageException e) {
			throw e;
		} catch(Exception $ex) {
			throw new UnexpectedException ("undeclared checked exception", $ex);
		}
	}
	
	/**
	 * Takes no arguments, so the reflective call passes null for the argument array and the
	 * fallback path skips the output stream. The method declares only RemoteException, so the
	 * catch chain has no FaultException or NmsStorageException branch.
	 */
	public com.adventnet.nms.server.FilterObject[] getCompleteList() throws java.rmi.RemoteException {
		try	{
			if (useNewInvoke) {
				Object $result = ref.invoke (this, $method_getCompleteList_3, null, 1065985892297048059L);
				return ((com.adventnet.nms.server.FilterObject[])$result);
			}
			else {
				RemoteCall call = ref.newCall (this, operations, 3, interfaceHash);
				ref.invoke (call);
				com.adventnet.nms.server.FilterObject[] $result;
				try	{
					ObjectInput $in = call.getInputStream ();
					$result = ((com.adventnet.nms.server.FilterObject[])$in.readObject ());
				} catch(IOException e) {
					throw new UnmarshalException ("error unmarshalling return", e);
				} catch(ClassNotFoundException e) {
					throw new UnmarshalException ("error unmarshalling return", e);
				} finally {
					ref.done (call);
				}
				
				return $result;
			}
		} catch(RuntimeException e) {
			throw e;
		} catch(RemoteException e) {
			throw e;
		} catch(Exception $ex) {
			throw new UnexpectedException ("undeclared checked exception", $ex);
		}
	}
	
	/**
	 * Operation 4: sends the name array and casts the deserialized result to FilterObject[]; only
	 * FaultException is declared besides RemoteException.
	 */
	public com.adventnet.nms.server.FilterObject[] getFilters(java.lang.String[] strobjclassname) throws com.adventnet.nms.fault.FaultException, java.rmi.RemoteException {
		try	{
			if (useNewInvoke) {
				Object $result = ref.invoke (this, $method_getFilters_4, new Object[] {strobjclassname}, -8652781864968134656L);
				return ((com.adventnet.nms.server.FilterObject[])$result);
			}
			else {
				RemoteCall call = ref.newCall (this, operations, 4, interfaceHash);
				try	{
					ObjectOutput $out = call.getOutputStream ();
					$out.writeObject (strobjclassname);
				} catch(IOException e) {
					throw new MarshalException ("error marshalling arguments", e);
				}
				
				ref.invoke (call);
				com.adventnet.nms.server.FilterObject[] $result;
				try	{
					ObjectInput $in = call.getInputStream ();
					$result = ((com.adventnet.nms.server.FilterObject[])$in.readObject ());
				} catch(IOException e) {
					throw new UnmarshalException ("error unmarshalling return", e);
				} catch(ClassNotFoundException e) {
					throw new UnmarshalException ("error unmarshalling return", e);
				} finally {
					ref.done (call);
				}
				
				return $result;
			}
		} catch(RuntimeException e) {
			throw e;
		} catch(RemoteException e) {
			throw e;
		} catch(com.adventnet.nms.fault.FaultException e) {
			throw e;
		} catch(Exception $ex) {
			throw new UnexpectedException ("undeclared checked exception", $ex);
		}
	}
	
	/**
	 * Operation 5: the file name is sent as is, and the server's result is cast to FilterObject[].
	 */
	public com.adventnet.nms.server.FilterObject[] getFiltersFromFile(java.lang.String fileName) throws com.adventnet.nms.fault.FaultException, java.rmi.RemoteException {
		try	{
			if (useNewInvoke) {
				Object $result = ref.invoke (this, $method_getFiltersFromFile_5, new Object[] {fileName}, 3442142686821296107L);
				return ((com.adventnet.nms.server.FilterObject[])$result);
			}
			else {
				RemoteCall call = ref.newCall (this, operations, 5, interfaceHash);
				try	{
					ObjectOutput $out = call.getOutputStream ();
					$out.writeObject (fileName);
				} catch(IOException e) {
					throw new MarshalException ("error marshalling arguments", e);
				}
				
				ref.invoke (call);
				com.adventnet.nms.server.FilterObject[] $result;
				try	{
					ObjectInput $in = call.getInputStream ();
					$result = ((com.adventnet.nms.server.FilterObject[])$in.readObject ());
				} catch(IOException e) {
					throw new UnmarshalException ("error unmarshalling return", e);
				} catch(ClassNotFoundException e) {
					throw new UnmarshalException ("error unmarshalling return", e);
				} finally {
					ref.done (call);
				}
				
				return $result;
			}
		} catch(RuntimeException e) {
			throw e;
		} catch(RemoteException e) {
			throw e;
		} catch(com.adventnet.nms.fault.FaultException e) {
			throw e;
		} catch(Exception $ex) {
			throw new UnexpectedException ("undeclared checked exception", $ex);
		}
	}
	
	/**
	 * Operation 6: writes the filter array and then the file name, matching the parameter order,
	 * and reads back a primitive boolean.
	 */
	public boolean saveFiltersToFile(com.adventnet.nms.server.FilterObject[] filters, java.lang.String fileName) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		try	{
			if (useNewInvoke) {
				Object $result = ref.invoke (this, $method_saveFiltersToFile_6, new Object[] {filters, fileName}, 8357099646547656026L);
				return ((Boolean)$result).booleanValue ();
			}
			else {
				RemoteCall call = ref.newCall (this, operations, 6, interfaceHash);
				try	{
					ObjectOutput $out = call.getOutputStream ();
					$out.writeObject (filters);
					$out.writeObject (fileName);
				} catch(IOException e) {
					throw new MarshalException ("error marshalling arguments", e);
				}
				
				ref.invoke (call);
				boolean $result;
				try	{
					ObjectInput $in = call.getInputStream ();
					$result = $in.readBoolean ();
				} catch(IOException e) {
					throw new UnmarshalException ("error unmarshalling return", e);
				} finally {
					ref.done (call);
				}
				
				return $result;
			}
		} catch(RuntimeException e) {
			throw e;
		} catch(RemoteException e) {
			throw e;
		} catch(com.adventnet.nms.fault.FaultException e) {
			throw e;
		} catch(com.adventnet.nms.store.NmsStorageException e) {
			throw e;
		} catch(Exception $ex) {
			throw new UnexpectedException ("undeclared checked exception", $ex);
		}
	}
	
	/**
	 * Operation 7: writes the class name, the action array and then currentOnly as a primitive
	 * boolean; the reflective path boxes currentOnly instead.
	 */
	public boolean setFilterActions(java.lang.String strObjClassName, com.adventnet.nms.eventdb.FilterAction[] filterActions, boolean currentOnly) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		try	{
			if (useNewInvoke) {
				Object $result = ref.invoke (this, $method_setFilterActions_7, new Object[] {strObjClassName, filterActions, new Boolean(currentOnly)}, -8915607807840519498L);
				return ((Boolean)$result).booleanValue ();
			}
			else {
				RemoteCall call = ref.newCall (this, operations, 7, interfaceHash);
				try	{
					ObjectOutput $out = call.getOutputStream ();
					$out.writeObject (strObjClassName);
					$out.writeObject (filterActions);
					$out.writeBoolean (currentOnly);
				} catch(IOException e) {
					throw new MarshalException ("error marshalling arguments", e);
				}
				
				ref.invoke (call);
				boolean $result;
				try	{
					ObjectInput $in = call.getInputStream ();
					$result = $in.readBoolean ();
				} catch(IOException e) {
					throw new UnmarshalException ("error unmarshalling return", e);
				} finally {
					ref.done (call);
				}
				
				return $result;
			}
		} catch(RuntimeException e) {
			throw e;
		} catch(RemoteException e) {
			throw e;
		} catch(com.adventnet.nms.fault.FaultException e) {
			throw e;
		} catch(com.adventnet.nms.store.NmsStorageException e) {
			throw e;
		} catch(Exception $ex) {
			throw new UnexpectedException ("undeclared checked exception", $ex);
		}
	}
	
	/**
	 * Operation 8: sends the filter array alone and returns the server's boolean.
	 */
	public boolean setFilters(com.adventnet.nms.server.FilterObject[] filters) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		try	{
			if (useNewInvoke) {
				Object $result = ref.invoke (this, $method_setFilters_8, new Object[] {filters}, 1290805254211994400L);
				return ((Boolean)$result).booleanValue ();
			}
			else {
				RemoteCall call = ref.newCall (this, operations, 8, interfaceHash);
				try	{
					ObjectOutput $out = call.getOutputStream ();
					$out.writeObject (filters);
				} catch(IOException e) {
					throw new MarshalException ("error marshalling arguments", e);
				}
				
				ref.invoke (call);
				boolean $result;
				try	{
					ObjectInput $in = call.getInputStream ();
					$result = $in.readBoolean ();
				} catch(IOException e) {
					throw new UnmarshalException ("error unmarshalling return", e);
				} finally {
					ref.done (call);
				}
				
				return $result;
			}
		} catch(RuntimeException e) {
			throw e;
		} catch(RemoteException e) {
			throw e;
		} catch(com.adventnet.nms.fault.FaultException e) {
			throw e;
		} catch(com.adventnet.nms.store.NmsStorageException e) {
			throw e;
		} catch(Exception $ex) {
			throw new UnexpectedException ("undeclared checked exception", $ex);
		}
	}
	
}
