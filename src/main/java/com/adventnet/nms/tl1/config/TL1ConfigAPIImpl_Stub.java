/*
 * Client-side proxy for TL1ConfigAPI that forwards every call through the inherited ref to the
 * remote object. The static initializer chooses between two call paths for all instances. If
 * RemoteRef offers invoke(Remote, Method, Object[], long), each method passes its reflective
 * Method and a per-method hash. Otherwise each method opens a RemoteCall with its table row and
 * interfaceHash, writes the arguments, invokes, reads any result and calls done. RuntimeException
 * and RemoteException pass through unchanged, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.adventnet.nms.tl1.config;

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

public final class TL1ConfigAPIImpl_Stub
	extends RemoteStub
	implements TL1ConfigAPI, Remote
{
	/**
	 * Mirrors the skeleton's table; on the stream path the row index is sent as the operation
	 * number, so the order must match the skeleton's case labels.
	 */
	private static final Operation[] operations = {
		new Operation("void addGNE(com.adventnet.nms.tl1.config.GNEConfig)"),
		new Operation("void addGroup(com.adventnet.nms.tl1.config.TL1Config)"),
		new Operation("void addObject(java.lang.String, java.util.Properties)"),
		new Operation("void addTID(com.adventnet.nms.tl1.config.TIDConfig, java.lang.String, java.lang.String)"),
		new Operation("void addTL1Node(com.adventnet.nms.tl1.config.TL1Config)"),
		new Operation("void deleteTID(java.lang.String, java.lang.String, java.lang.String)"),
		new Operation("boolean reconnect(java.lang.String, java.lang.String)"),
		new Operation("java.lang.String syncSend(java.util.Properties)")
	};
	
	/**
	 * Same value as the skeleton's interfaceHash; only the stream path sends it.
	 */
	private static final long interfaceHash = -2233601670218329231L;
	private static final long serialVersionUID = 2;
	
	/**
	 * Set once during class initialization and read by every method to pick a call path.
	 */
	private static boolean useNewInvoke;
	/**
	 * Resolved in the static block and used only when useNewInvoke is true.
	 */
	private static java.lang.reflect.Method $method_addGNE_0;
	private static java.lang.reflect.Method $method_addGroup_1;
	private static java.lang.reflect.Method $method_addObject_2;
	private static java.lang.reflect.Method $method_addTID_3;
	private static java.lang.reflect.Method $method_addTL1Node_4;
	private static java.lang.reflect.Method $method_deleteTID_5;
	private static java.lang.reflect.Method $method_reconnect_6;
	private static java.lang.reflect.Method $method_syncSend_7;
	
	/**
	 * Class objects cached by the conditional expressions in the static block, so each name is
	 * loaded at most once.
	 */
	static Class remoteRefClass;
	static Class remoteClass;
	static Class methodClass;
	static Class objectArrayClass;
	static Class tl1ConfigAPIClass;
	static Class gneConfigClass;
	static Class tl1ConfigClass;
	static Class stringClass;
	static Class propertiesClass;
	static Class tidConfigClass;
	
	static {
		// Probes for the four-argument RemoteRef.invoke; NoSuchMethodException from getMethod
		// selects the stream path.
		try {
			// The reflective invoke is only used when RemoteRef provides it
			(remoteRefClass!=null?remoteRefClass:(remoteRefClass=loadClass("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] { (remoteClass!=null?remoteClass:(remoteClass=loadClass("java.rmi.Remote"))), (methodClass!=null?methodClass:(methodClass=loadClass("java.lang.reflect.Method"))), (objectArrayClass!=null?objectArrayClass:(objectArrayClass=loadClass("[Ljava.lang.Object;"))), Long.TYPE });
			// Set before the interface methods are resolved.
			useNewInvoke = true;
			// Each lookup needs exact parameter types, e.g. addTID needs TIDConfig, String,
			// String, matching the operations table.
			$method_addGNE_0 = (tl1ConfigAPIClass!=null?tl1ConfigAPIClass:(tl1ConfigAPIClass=loadClass("com.adventnet.nms.tl1.config.TL1ConfigAPI"))).getMethod("addGNE", new Class[] { (gneConfigClass!=null?gneConfigClass:(gneConfigClass=loadClass("com.adventnet.nms.tl1.config.GNEConfig"))) });
			$method_addGroup_1 = (tl1ConfigAPIClass!=null?tl1ConfigAPIClass:(tl1ConfigAPIClass=loadClass("com.adventnet.nms.tl1.config.TL1ConfigAPI"))).getMethod("addGroup", new Class[] { (tl1ConfigClass!=null?tl1ConfigClass:(tl1ConfigClass=loadClass("com.adventnet.nms.tl1.config.TL1Config"))) });
			$method_addObject_2 = (tl1ConfigAPIClass!=null?tl1ConfigAPIClass:(tl1ConfigAPIClass=loadClass("com.adventnet.nms.tl1.config.TL1ConfigAPI"))).getMethod("addObject", new Class[] { (stringClass!=null?stringClass:(stringClass=loadClass("java.lang.String"))), (propertiesClass!=null?propertiesClass:(propertiesClass=loadClass("java.util.Properties"))) });
			$method_addTID_3 = (tl1ConfigAPIClass!=null?tl1ConfigAPIClass:(tl1ConfigAPIClass=loadClass("com.adventnet.nms.tl1.config.TL1ConfigAPI"))).getMethod("addTID", new Class[] { (tidConfigClass!=null?tidConfigClass:(tidConfigClass=loadClass("com.adventnet.nms.tl1.config.TIDConfig"))), (stringClass!=null?stringClass:(stringClass=loadClass("java.lang.String"))), (stringClass!=null?stringClass:(stringClass=loadClass("java.lang.String"))) });
			$method_addTL1Node_4 = (tl1ConfigAPIClass!=null?tl1ConfigAPIClass:(tl1ConfigAPIClass=loadClass("com.adventnet.nms.tl1.config.TL1ConfigAPI"))).getMethod("addTL1Node", new Class[] { (tl1ConfigClass!=null?tl1ConfigClass:(tl1ConfigClass=loadClass("com.adventnet.nms.tl1.config.TL1Config"))) });
			$method_deleteTID_5 = (tl1ConfigAPIClass!=null?tl1ConfigAPIClass:(tl1ConfigAPIClass=loadClass("com.adventnet.nms.tl1.config.TL1ConfigAPI"))).getMethod("deleteTID", new Class[] { (stringClass!=null?stringClass:(stringClass=loadClass("java.lang.String"))), (stringClass!=null?stringClass:(stringClass=loadClass("java.lang.String"))), (stringClass!=null?stringClass:(stringClass=loadClass("java.lang.String"))) });
			$method_reconnect_6 = (tl1ConfigAPIClass!=null?tl1ConfigAPIClass:(tl1ConfigAPIClass=loadClass("com.adventnet.nms.tl1.config.TL1ConfigAPI"))).getMethod("reconnect", new Class[] { (stringClass!=null?stringClass:(stringClass=loadClass("java.lang.String"))), (stringClass!=null?stringClass:(stringClass=loadClass("java.lang.String"))) });
			$method_syncSend_7 = (tl1ConfigAPIClass!=null?tl1ConfigAPIClass:(tl1ConfigAPIClass=loadClass("com.adventnet.nms.tl1.config.TL1ConfigAPI"))).getMethod("syncSend", new Class[] { (propertiesClass!=null?propertiesClass:(propertiesClass=loadClass("java.util.Properties"))) });
		} catch (NoSuchMethodException ex) {
			useNewInvoke = false;
		}
	}
	
	public TL1ConfigAPIImpl_Stub() {
	}
	
	/**
	 * ref is the RemoteRef that carries every call made through this stub.
	 */
	public TL1ConfigAPIImpl_Stub(RemoteRef ref) {
		super(ref);
	}
	
	public void addGNE(GNEConfig $param_GNEConfig_1)
		throws RemoteException
	{
		try {
			if (useNewInvoke) {
				// The hash matches the skeleton's mapping to operation 0.
				ref.invoke(this, $method_addGNE_0, new Object[] { $param_GNEConfig_1 }, 4758335136281435299L);
			} else {
				// Row 0 of operations is addGNE, and the skeleton dispatches opnum 0 to addGNE.
				RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_GNEConfig_1);
				} 
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				// invoke sends the call and waits for the reply; done then frees the call, and
				// nothing is read back because addGNE is void.
				ref.invoke(call);
				ref.done(call);
			}
		} 
		catch (RuntimeException e) {
			throw e;
		} 
		catch (RemoteException e) {
			// Remote failures are rethrown as declared by the interface.
			throw e;
		} 
		catch (Exception e) {
			// Any other checked exception, which the interface does not declare, is wrapped.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public void addGroup(TL1Config $param_TL1Config_1)
		throws RemoteException
	{
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_addGroup_1, new Object[] { $param_TL1Config_1 }, 1080635254553306392L);
			} else {
				RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_TL1Config_1);
				} 
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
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
	
	public void addObject(String $param_String_1, Properties $param_Properties_2)
		throws RemoteException
	{
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_addObject_2, new Object[] { $param_String_1, $param_Properties_2 }, 4150117757486804561L);
			} else {
				RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					// Written String then Properties, the order the skeleton reads them.
					out.writeObject($param_String_1);
					out.writeObject($param_Properties_2);
				} 
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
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
	
	public void addTID(TIDConfig $param_TIDConfig_1, String $param_String_2, String $param_String_3)
		throws RemoteException
	{
		try {
			if (useNewInvoke) {
				// The skeleton maps this hash to operation 3.
				ref.invoke(this, $method_addTID_3, new Object[] { $param_TIDConfig_1, $param_String_2, $param_String_3 }, -6338424138855586407L);
			} else {
				RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_TIDConfig_1);
					out.writeObject($param_String_2);
					out.writeObject($param_String_3);
				} 
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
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
	
	public void addTL1Node(TL1Config $param_TL1Config_1)
		throws RemoteException
	{
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_addTL1Node_4, new Object[] { $param_TL1Config_1 }, 3054351102387141128L);
			} else {
				RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_TL1Config_1);
				} 
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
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
	
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error the static block does not
	 * catch, so a missing class fails initialization of this stub.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} 
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	public void deleteTID(String $param_String_1, String $param_String_2, String $param_String_3)
		throws RemoteException
	{
		try {
			if (useNewInvoke) {
				// The skeleton maps this hash to operation 5, deleteTID.
				ref.invoke(this, $method_deleteTID_5, new Object[] { $param_String_1, $param_String_2, $param_String_3 }, 5559499534177545690L);
			} else {
				RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_String_1);
					out.writeObject($param_String_2);
					out.writeObject($param_String_3);
				} 
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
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
	
	public boolean reconnect(String $param_String_1, String $param_String_2)
		throws RemoteException
	{
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, $method_reconnect_6, new Object[] { $param_String_1, $param_String_2 }, 5260190415487855004L);
				// On this path the result comes back boxed as a Boolean and is unwrapped here.
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_String_1);
					out.writeObject($param_String_2);
				} 
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				try {
					ObjectInput in = call.getInputStream();
					// Pairs with the skeleton's writeBoolean.
					return in.readBoolean();
				} 
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} 
				finally {
					// In finally, so the call is released even when reading the result fails.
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
	
	public String syncSend(Properties $param_Properties_1)
		throws RemoteException
	{
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, $method_syncSend_7, new Object[] { $param_Properties_1 }, 1640899415478791951L);
				// The returned Object is cast to String.
				return ((String) $result);
			} else {
				RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_Properties_1);
				} 
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				try {
					ObjectInput in = call.getInputStream();
					// Pairs with the skeleton's writeObject, so reading can also fail with
					// ClassNotFoundException, handled just below.
					return ((String) in.readObject());
				} 
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} 
				catch (java.lang.ClassNotFoundException e) {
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
			// Same wrapping as the other methods, applied to both call paths.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
}
