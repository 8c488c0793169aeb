/*
 * Client-side RMI proxy for the alert filter service: each of the nine AlertFilterAPI methods
 * packs its arguments, forwards them through the inherited RemoteRef ref, and unpacks the reply.
 * The static block picks one of two call protocols for the lifetime of the class. If RemoteRef
 * offers invoke(Remote, Method, Object[], long), useNewInvoke is set and each call passes a cached
 * reflective Method plus a per-method hash. Otherwise each call opens a RemoteCall with newCall,
 * using an index into operations and interfaceHash, writes its arguments to the call's stream and
 * reads the result back. Both paths share the same rules for passing exceptions through and
 * wrapping them.
 */
package com.adventnet.nms.alertdb;

/**
 * Callers use this object like a local AlertFilterAPI; the remote reference it forwards to is held
 * by the RemoteStub superclass, and every method may throw RemoteException when the transport
 * fails.
 */
public final class AlertFilterAPIProxyImpl_Stub extends java.rmi.server.RemoteStub implements AlertFilterAPI, java.rmi.Remote {
	/**
	 * Fixes the serialization identity of the stub itself, since stub instances travel between VMs
	 * as serialized objects.
	 */
	private static final long serialVersionUID = 2;
	/**
	 * Decided once in the static block and true only if RemoteRef has the four-argument invoke and
	 * every $method lookup below also succeeded.
	 */
	private static boolean useNewInvoke;
	/**
	 * Reflective handles used only on the useNewInvoke path; the numeric suffix equals the
	 * operation index the same method passes to newCall on the other path.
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
	 * Lazily filled Class caches for the static block: each lookup expression returns the cached
	 * Class, or loads it through loadClass and stores it. The fields without an initializer also
	 * start as null.
	 */
	static java.lang.Class class$java$rmi$server$RemoteRef = null;
	static java.lang.Class class$java$rmi$Remote = null;
	static java.lang.Class class$java$lang$reflect$Method = null;
	static java.lang.Class class$Ljava$lang$Object;
	static java.lang.Class class$com$adventnet$nms$server$CommonFilterAPI = null;
	static java.lang.Class class$java$lang$String = null;
	static java.lang.Class class$Ljava$lang$String;
	static java.lang.Class class$com$adventnet$nms$alertdb$AlertFilterAPI = null;
	static java.lang.Class class$Lcom$adventnet$nms$server$FilterObject;
	static java.lang.Class class$Lcom$adventnet$nms$eventdb$FilterAction;
	static {
		// Probes for RemoteRef.invoke(Remote, Method, Object[], long). If that method is absent,
		// getMethod throws NoSuchMethodException, no $method field is set, and control goes
		// straight to the catch.
		try {
			(class$java$rmi$server$RemoteRef != null? class$java$rmi$server$RemoteRef : (class$java$rmi$server$RemoteRef = loadClass("java.rmi.server.RemoteRef"))).getMethod("invoke", new java.lang.Class[] {
				(class$java$rmi$Remote != null? class$java$rmi$Remote : (class$java$rmi$Remote = loadClass("java.rmi.Remote"))),
				(class$java$lang$reflect$Method != null? class$java$lang$reflect$Method : (class$java$lang$reflect$Method = loadClass("java.lang.reflect.Method"))),
				(class$Ljava$lang$Object != null? class$Ljava$lang$Object : (class$Ljava$lang$Object = loadClass("[Ljava.lang.Object;"))),
				long.class });
			// Set before the interface lookups run; a NoSuchMethodException from any of them still
			// resets it to false in the catch below.
			useNewInvoke = true;
			// Array parameter types are loaded by binary names such as "[Ljava.lang.String;", the
			// form Class.forName accepts for arrays. Eight handles are resolved on CommonFilterAPI
			// and only enableFilters on AlertFilterAPI.
			$method_deleteFilterActions_0 = (class$com$adventnet$nms$server$CommonFilterAPI != null? class$com$adventnet$nms$server$CommonFilterAPI : (class$com$adventnet$nms$server$CommonFilterAPI = loadClass("com.adventnet.nms.server.CommonFilterAPI"))).getMethod("deleteFilterActions", new java.lang.Class[] {
				(class$java$lang$String != null? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))),
				(class$Ljava$lang$String != null? class$Ljava$lang$String : (class$Ljava$lang$String = loadClass("[Ljava.lang.String;"))) });
			$method_deleteFilters_1 = (class$com$adventnet$nms$server$CommonFilterAPI != null? class$com$adventnet$nms$server$CommonFilterAPI : (class$com$adventnet$nms$server$CommonFilterAPI = loadClass("com.adventnet.nms.server.CommonFilterAPI"))).getMethod("deleteFilters", new java.lang.Class[] {
				(class$Ljava$lang$String != null? class$Ljava$lang$String : (class$Ljava$lang$String = loadClass("[Ljava.lang.String;"))) });
			$method_enableFilters_2 = (class$com$adventnet$nms$alertdb$AlertFilterAPI != null? class$com$adventnet$nms$alertdb$AlertFilterAPI : (class$com$adventnet$nms$alertdb$AlertFilterAPI = loadClass("com.adventnet.nms.alertdb.AlertFilterAPI"))).getMethod("enableFilters", new java.lang.Class[] {
				(class$Ljava$lang$String != null? class$Ljava$lang$String : (class$Ljava$lang$String = loadClass("[Ljava.lang.String;"))),
				boolean.class });
			// An empty parameter-type array selects the no-argument overload.
			$method_getCompleteList_3 = (class$com$adventnet$nms$server$CommonFilterAPI != null? class$com$adventnet$nms$server$CommonFilterAPI : (class$com$adventnet$nms$server$CommonFilterAPI = loadClass("com.adventnet.nms.server.CommonFilterAPI"))).getMethod("getCompleteList", new java.lang.Class[] {});
			$method_getFilters_4 = (class$com$adventnet$nms$server$CommonFilterAPI != null? class$com$adventnet$nms$server$CommonFilterAPI : (class$com$adventnet$nms$server$CommonFilterAPI = loadClass("com.adventnet.nms.server.CommonFilterAPI"))).getMethod("getFilters", new java.lang.Class[] {
				(class$Ljava$lang$String != null? class$Ljava$lang$String : (class$Ljava$lang$String = loadClass("[Ljava.lang.String;"))) });
			$method_getFiltersFromFile_5 = (class$com$adventnet$nms$server$CommonFilterAPI != null? class$com$adventnet$nms$server$CommonFilterAPI : (class$com$adventnet$nms$server$CommonFilterAPI = loadClass("com.adventnet.nms.server.CommonFilterAPI"))).getMethod("getFiltersFromFile", new java.lang.Class[] {
				(class$java$lang$String != null? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))) });
			$method_saveFiltersToFile_6 = (class$com$adventnet$nms$server$CommonFilterAPI != null? class$com$adventnet$nms$server$CommonFilterAPI : (class$com$adventnet$nms$server$CommonFilterAPI = loadClass("com.adventnet.nms.server.CommonFilterAPI"))).getMethod("saveFiltersToFile", new java.lang.Class[] {
				(class$Lcom$adventnet$nms$server$FilterObject != null? class$Lcom$adventnet$nms$server$FilterObject : (class$Lcom$adventnet$nms$server$FilterObject = loadClass("[Lcom.adventnet.nms.server.FilterObject;"))),
				(class$java$lang$String != null? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))) });
			$method_setFilterActions_7 = (class$com$adventnet$nms$server$CommonFilterAPI != null? class$com$adventnet$nms$server$CommonFilterAPI : (class$com$adventnet$nms$server$CommonFilterAPI = loadClass("com.adventnet.nms.server.CommonFilterAPI"))).getMethod("setFilterActions", new java.lang.Class[] {
				(class$java$lang$String != null? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))),
				(class$Lcom$adventnet$nms$eventdb$FilterAction != null? class$Lcom$adventnet$nms$eventdb$FilterAction : (class$Lcom$adventnet$nms$eventdb$FilterAction = loadClass("[Lcom.adventnet.nms.eventdb.FilterAction;"))),
				boolean.class });
			$method_setFilters_8 = (class$com$adventnet$nms$server$CommonFilterAPI != null? class$com$adventnet$nms$server$CommonFilterAPI : (class$com$adventnet$nms$server$CommonFilterAPI = loadClass("com.adventnet.nms.server.CommonFilterAPI"))).getMethod("setFilters", new java.lang.Class[] {
				(class$Lcom$adventnet$nms$server$FilterObject != null? class$Lcom$adventnet$nms$server$FilterObject : (class$Lcom$adventnet$nms$server$FilterObject = loadClass("[Lcom.adventnet.nms.server.FilterObject;"))) });
		}
		catch (java.lang.NoSuchMethodException e) {
			// Every method then uses the newCall/operations/interfaceHash path for the life of the
			// class.
			useNewInvoke = false;
		}
	}
	
	// constructors
	public AlertFilterAPIProxyImpl_Stub() {
		// RemoteObject's no-argument constructor leaves ref null, so a stub built this way has no
		// reference to call through until one is set, for instance when a serialized stub is read
		// back.
		super();
	}
	public AlertFilterAPIProxyImpl_Stub(java.rmi.server.RemoteRef ref) {
		// Binds the stub to the given remote reference, which every method below calls through.
		super(ref);
	}
	
	// implementation of deleteFilterActions(String, String[])
	public boolean deleteFilterActions(java.lang.String $param_String_1, java.lang.String[] $param_arrayOf_String_2) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		// Returns the server's boolean: on the new path it arrives boxed as a Boolean, and on the
		// old path it is read as a primitive. RuntimeException, RemoteException, FaultException
		// and NmsStorageException pass through unchanged; any other checked exception is wrapped
		// in UnexpectedException.
		try {
			if (useNewInvoke) {
				// Arguments go as an Object[] in declaration order, and the long is the per-method
				// hash argument of RemoteRef.invoke.
				java.lang.Object $result = ref.invoke(this, $method_deleteFilterActions_0, new java.lang.Object[] {
					$param_String_1,
					$param_arrayOf_String_2 }, 2385160678460269068L);
				return ((java.lang.Boolean) $result).booleanValue();
			} else {
				// Operation 0 is deleteFilterActions' position in operations; the number must
				// match that entry's index.
				java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 0, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					// Arguments are written in signature order, which is the order the call
					// expects to read them.
					out.writeObject($param_String_1);
					out.writeObject($param_arrayOf_String_2);
				}
				catch (java.io.IOException e) {
					// A failure while writing is reported as a marshalling error, before the call
					// is sent.
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				// Runs only after every argument has been written, and must run before the reply
				// stream is read.
				ref.invoke(call);
				boolean $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				}
				catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				}
				finally {
					// Releases the call whether reading the reply succeeded or failed.
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (java.rmi.RemoteException e) {
			throw e;
		}
		catch (com.adventnet.nms.fault.FaultException e) {
			throw e;
		}
		catch (com.adventnet.nms.store.NmsStorageException e) {
			throw e;
		}
		catch (Exception e) {
			// A checked exception outside the declared throws clause cannot be rethrown directly,
			// so it is wrapped.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	
	// implementation of deleteFilters(String[])
	public boolean deleteFilters(java.lang.String[] $param_arrayOf_String_1) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		// Same protocol as deleteFilterActions with a single array argument; operation index 1 and
		// a Boolean reply.
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, $method_deleteFilters_1, new java.lang.Object[] {
					$param_arrayOf_String_1 }, 5261108075326224623L);
				return ((java.lang.Boolean) $result).booleanValue();
			} else {
				// Operation 1 matches the second entry in operations.
				java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 1, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject($param_arrayOf_String_1);
				}
				catch (java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				boolean $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				}
				catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (java.rmi.RemoteException e) {
			throw e;
		}
		catch (com.adventnet.nms.fault.FaultException e) {
			throw e;
		}
		catch (com.adventnet.nms.store.NmsStorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	
	// implementation of enableFilters(String[], boolean)
	public void enableFilters(java.lang.String[] $param_arrayOf_String_1, boolean $param_boolean_2) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		// Returns nothing, so neither path reads a reply. The boolean is boxed for the Object[] on
		// the new path and written with writeBoolean on the old one.
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_enableFilters_2, new java.lang.Object[] {
					$param_arrayOf_String_1,
					($param_boolean_2? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE) }, 8499157939142304961L);
			} else {
				// Operation 2 matches the enableFilters entry in operations.
				java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 2, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject($param_arrayOf_String_1);
					out.writeBoolean($param_boolean_2);
				}
				catch (java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				// With no reply to read, the call is released directly after invoke.
				ref.done(call);
			}
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (java.rmi.RemoteException e) {
			throw e;
		}
		catch (com.adventnet.nms.fault.FaultException e) {
			throw e;
		}
		catch (com.adventnet.nms.store.NmsStorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	
	// implementation of getCompleteList()
	public com.adventnet.nms.server.FilterObject[] getCompleteList() throws java.rmi.RemoteException {
		// Takes no arguments: the new path passes null as the argument array and the old path
		// writes nothing before invoke. Only RuntimeException and RemoteException pass through;
		// this signature declares no other checked exception.
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, $method_getCompleteList_3, null, 1065985892297048059L);
				return ((com.adventnet.nms.server.FilterObject[]) $result);
			} else {
				// Operation 3 matches the getCompleteList entry in operations.
				java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 3, interfaceHash);
				ref.invoke(call);
				com.adventnet.nms.server.FilterObject[] $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					// Besides IOException, readObject can throw ClassNotFoundException when a
					// class in the reply cannot be resolved locally; both become
					// UnmarshalException.
					$result = (com.adventnet.nms.server.FilterObject[]) in.readObject();
				}
				catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (java.rmi.RemoteException e) {
			throw e;
		}
		catch (Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	
	// implementation of getFilters(String[])
	public com.adventnet.nms.server.FilterObject[] getFilters(java.lang.String[] $param_arrayOf_String_1) throws com.adventnet.nms.fault.FaultException, java.rmi.RemoteException {
		// Sends the array of filter names and returns the FilterObject array from the reply.
		// FaultException passes through; NmsStorageException is not declared here and would be
		// wrapped like any other checked exception.
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, $method_getFilters_4, new java.lang.Object[] {
					$param_arrayOf_String_1 }, -8652781864968134656L);
				return ((com.adventnet.nms.server.FilterObject[]) $result);
			} else {
				// Operation 4 matches the getFilters entry in operations.
				java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 4, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject($param_arrayOf_String_1);
				}
				catch (java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				com.adventnet.nms.server.FilterObject[] $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = (com.adventnet.nms.server.FilterObject[]) in.readObject();
				}
				catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (java.rmi.RemoteException e) {
			throw e;
		}
		catch (com.adventnet.nms.fault.FaultException e) {
			throw e;
		}
		catch (Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	
	// implementation of getFiltersFromFile(String)
	public com.adventnet.nms.server.FilterObject[] getFiltersFromFile(java.lang.String $param_String_1) throws com.adventnet.nms.fault.FaultException, java.rmi.RemoteException {
		// Same shape as getFilters, but sends a single String and uses operation 5 with its own
		// method hash.
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, $method_getFiltersFromFile_5, new java.lang.Object[] {
					$param_String_1 }, 3442142686821296107L);
				return ((com.adventnet.nms.server.FilterObject[]) $result);
			} else {
				// Operation 5 matches the getFiltersFromFile entry in operations.
				java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 5, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject($param_String_1);
				}
				catch (java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				com.adventnet.nms.server.FilterObject[] $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = (com.adventnet.nms.server.FilterObject[]) in.readObject();
				}
				catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (java.rmi.RemoteException e) {
			throw e;
		}
		catch (com.adventnet.nms.fault.FaultException e) {
			throw e;
		}
		catch (Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	
	// implementation of saveFiltersToFile(FilterObject[], String)
	public boolean saveFiltersToFile(com.adventnet.nms.server.FilterObject[] $param_arrayOf_FilterObject_1, java.lang.String $param_String_2) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		// Sends the filter array first and the String second, in signature order on both paths,
		// and returns the reply's boolean.
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, $method_saveFiltersToFile_6, new java.lang.Object[] {
					$param_arrayOf_FilterObject_1,
					$param_String_2 }, 8357099646547656026L);
				return ((java.lang.Boolean) $result).booleanValue();
			} else {
				// Operation 6 matches the saveFiltersToFile entry in operations.
				java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 6, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject($param_arrayOf_FilterObject_1);
					out.writeObject($param_String_2);
				}
				catch (java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				boolean $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				}
				catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (java.rmi.RemoteException e) {
			throw e;
		}
		catch (com.adventnet.nms.fault.FaultException e) {
			throw e;
		}
		catch (com.adventnet.nms.store.NmsStorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	
	// implementation of setFilterActions(String, FilterAction[], boolean)
	public boolean setFilterActions(java.lang.String $param_String_1, com.adventnet.nms.eventdb.FilterAction[] $param_arrayOf_FilterAction_2, boolean $param_boolean_3) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		// Three arguments in order: the String, the FilterAction array and the boolean, boxed on
		// the new path and written with writeBoolean on the old one. Returns the reply's boolean.
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, $method_setFilterActions_7, new java.lang.Object[] {
					$param_String_1,
					$param_arrayOf_FilterAction_2,
					($param_boolean_3? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE) }, -8915607807840519498L);
				return ((java.lang.Boolean) $result).booleanValue();
			} else {
				// Operation 7 matches the setFilterActions entry in operations.
				java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 7, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject($param_String_1);
					out.writeObject($param_arrayOf_FilterAction_2);
					out.writeBoolean($param_boolean_3);
				}
				catch (java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				boolean $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				}
				catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (java.rmi.RemoteException e) {
			throw e;
		}
		catch (com.adventnet.nms.fault.FaultException e) {
			throw e;
		}
		catch (com.adventnet.nms.store.NmsStorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	
	// implementation of setFilters(FilterObject[])
	public boolean setFilters(com.adventnet.nms.server.FilterObject[] $param_arrayOf_FilterObject_1) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		// Sends one FilterObject array and returns the reply's boolean, with the same exception
		// rules as the other boolean-returning methods.
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, $method_setFilters_8, new java.lang.Object[] {
					$param_arrayOf_FilterObject_1 }, 1290805254211994400L);
				return ((java.lang.Boolean) $result).booleanValue();
			} else {
				// Operation 8 matches the last entry in operations.
				java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 8, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject($param_arrayOf_FilterObject_1);
				}
				catch (java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				boolean $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				}
				catch (java.io.IOException e) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (java.rmi.RemoteException e) {
			throw e;
		}
		catch (com.adventnet.nms.fault.FaultException e) {
			throw e;
		}
		catch (com.adventnet.nms.store.NmsStorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	
	// stub class utility methods
	static java.lang.Class loadClass(java.lang.String className) {
		// Turns ClassNotFoundException into NoClassDefFoundError. Because that is an Error, it
		// escapes the static block's NoSuchMethodException catch and makes class initialization
		// fail instead of triggering the fallback.
		try {
			return java.lang.Class.forName(className);
		}
		catch (java.lang.ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Passed to every newCall on the older protocol to identify this remote interface.
	 */
	private static final long interfaceHash = 2054618227237415647L;
	/**
	 * Order matters: each method's newCall index, from 0 for deleteFilterActions to 8 for
	 * setFilters, selects its entry here, so reordering entries would misroute calls unless those
	 * indexes change too. Array-returning signatures put "[]" after the parameter list.
	 */
	private static final java.rmi.server.Operation[] operations = {
		new java.rmi.server.Operation("boolean deleteFilterActions(java.lang.String, java.lang.String[])"),
		new java.rmi.server.Operation("boolean deleteFilters(java.lang.String[])"),
		new java.rmi.server.Operation("void enableFilters(java.lang.String[], boolean)"),
		new java.rmi.server.Operation("com.adventnet.nms.server.FilterObject getCompleteList()[]"),
		new java.rmi.server.Operation("com.adventnet.nms.server.FilterObject getFilters(java.lang.String[])[]"),
		new java.rmi.server.Operation("com.adventnet.nms.server.FilterObject getFiltersFromFile(java.lang.String)[]"),
		new java.rmi.server.Operation("boolean saveFiltersToFile(com.adventnet.nms.server.FilterObject[], java.lang.String)"),
		new java.rmi.server.Operation("boolean setFilterActions(java.lang.String, com.adventnet.nms.eventdb.FilterAction[], boolean)"),
		new java.rmi.server.Operation("boolean setFilters(com.adventnet.nms.server.FilterObject[])") };
	
}
