/*
 * Serves remote calls to a TL1ConfigAPIImpl by turning each incoming RemoteCall into a direct
 * method call. dispatch first works out which of the eight operations is meant, then reads that
 * operation's arguments from the call's input stream in declared order. It then invokes the server
 * method and opens the result stream, writing the return value only for reconnect and syncSend.
 * The operation number is a row in the operations table, and a caller may give it directly or
 * through a per-method hash.
 */
package com.adventnet.nms.tl1.config;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.SkeletonMismatchException;
import java.util.Properties;

public final class TL1ConfigAPIImpl_Skel implements java.rmi.server.Skeleton {
	/**
	 * Row index is the operation number used by the case labels in dispatch and by the stub's
	 * newCall, so rows must stay in this order.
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
	 * Must equal the stub's interfaceHash; it is compared only when the caller supplies a
	 * non-negative opnum.
	 */
	private static final long interfaceHash = -2233601670218329231L;
	
	/**
	 * obj must be a TL1ConfigAPIImpl or the cast below throws ClassCastException, and exceptions
	 * thrown by the server method propagate out of dispatch unwrapped.
	 */
	public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
		throws Exception
	{
		// A negative opnum means the caller named the method by hash; each constant equals the one
		// the stub passes to ref.invoke for that method, e.g. addGNE sends 4758335136281435299L,
		// which maps to 0.
		if (opnum < 0) {
			if (hash == 4758335136281435299L) {
				opnum = 0;
			} else if (hash == 1080635254553306392L) {
				opnum = 1;
			} else if (hash == 4150117757486804561L) {
				opnum = 2;
			} else if (hash == -6338424138855586407L) {
				opnum = 3;
			} else if (hash == 3054351102387141128L) {
				opnum = 4;
			} else if (hash == 5559499534177545690L) {
				opnum = 5;
			} else if (hash == 5260190415487855004L) {
				opnum = 6;
			} else if (hash == 1640899415478791951L) {
				opnum = 7;
			} else {
				// An unknown hash is rejected before the server object is touched.
				throw new UnmarshalException("invalid method hash");
			}
		} else {
			// With an explicit opnum, only the interface hash is checked, and the method is then
			// chosen by the switch.
			if (hash != interfaceHash)
				throw new SkeletonMismatchException("interface hash mismatch");
		}
		
		TL1ConfigAPIImpl server = (TL1ConfigAPIImpl) obj;
		switch (opnum) {
			case 0: // addGNE(GNEConfig)
			{
				GNEConfig $param_GNEConfig_1;
				// Arguments are read in exactly the order the stub writes them; only IOException
				// and ClassNotFoundException become UnmarshalException, so a wrong argument type
				// surfaces as ClassCastException.
				try {
					ObjectInput in = call.getInputStream();
					$param_GNEConfig_1 = (GNEConfig) in.readObject();
				} 
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} 
				finally {
					// Releases the input stream whether or not reading succeeded, and before the
					// server method runs.
					call.releaseInputStream();
				}
				// Called outside any try, so an exception from addGNE reaches the caller of
				// dispatch as is.
				server.addGNE($param_GNEConfig_1);
				try {
					// true marks a normal return; for void methods nothing more is written, but
					// the stream must still be opened so the caller sees success.
					call.getResultStream(true);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			}
			
			case 1: // addGroup(TL1Config)
			{
				TL1Config $param_TL1Config_1;
				try {
					ObjectInput in = call.getInputStream();
					$param_TL1Config_1 = (TL1Config) in.readObject();
				} 
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} 
				finally {
					call.releaseInputStream();
				}
				server.addGroup($param_TL1Config_1);
				try {
					call.getResultStream(true);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			}
			
			case 2: // addObject(String, Properties)
			{
				String $param_String_1;
				Properties $param_Properties_2;
				try {
					ObjectInput in = call.getInputStream();
					// Order is String then Properties, matching the stub's writes for addObject.
					$param_String_1 = (String) in.readObject();
					$param_Properties_2 = (Properties) in.readObject();
				} 
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} 
				finally {
					call.releaseInputStream();
				}
				server.addObject($param_String_1, $param_Properties_2);
				try {
					call.getResultStream(true);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			}
			
			case 3: // addTID(TIDConfig, String, String)
			{
				TIDConfig $param_TIDConfig_1;
				String $param_String_2;
				String $param_String_3;
				try {
					ObjectInput in = call.getInputStream();
					// Order is TIDConfig, then two Strings, as written by the stub's addTID.
					$param_TIDConfig_1 = (TIDConfig) in.readObject();
					$param_String_2 = (String) in.readObject();
					$param_String_3 = (String) in.readObject();
				} 
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} 
				finally {
					call.releaseInputStream();
				}
				server.addTID($param_TIDConfig_1, $param_String_2, $param_String_3);
				try {
					call.getResultStream(true);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			}
			
			case 4: // addTL1Node(TL1Config)
			{
				TL1Config $param_TL1Config_1;
				try {
					ObjectInput in = call.getInputStream();
					$param_TL1Config_1 = (TL1Config) in.readObject();
				} 
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} 
				finally {
					call.releaseInputStream();
				}
				server.addTL1Node($param_TL1Config_1);
				try {
					call.getResultStream(true);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			}
			
			case 5: // deleteTID(String, String, String)
			{
				String $param_String_1;
				String $param_String_2;
				String $param_String_3;
				try {
					ObjectInput in = call.getInputStream();
					// deleteTID takes three Strings, read in call order, so swapping them on
					// either side silently reorders the arguments.
					$param_String_1 = (String) in.readObject();
					$param_String_2 = (String) in.readObject();
					$param_String_3 = (String) in.readObject();
				} 
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} 
				finally {
					call.releaseInputStream();
				}
				server.deleteTID($param_String_1, $param_String_2, $param_String_3);
				try {
					call.getResultStream(true);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			}
			
			case 6: // reconnect(String, String)
			{
				String $param_String_1;
				String $param_String_2;
				try {
					ObjectInput in = call.getInputStream();
					$param_String_1 = (String) in.readObject();
					$param_String_2 = (String) in.readObject();
				} 
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} 
				finally {
					call.releaseInputStream();
				}
				boolean $result = server.reconnect($param_String_1, $param_String_2);
				try {
					// The boolean goes out as a primitive, which the stub reads back with
					// readBoolean.
					call.getResultStream(true).writeBoolean($result);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			}
			
			case 7: // syncSend(Properties)
			{
				Properties $param_Properties_1;
				try {
					ObjectInput in = call.getInputStream();
					$param_Properties_1 = (Properties) in.readObject();
				} 
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} 
				finally {
					call.releaseInputStream();
				}
				String $result = server.syncSend($param_Properties_1);
				try {
					ObjectOutput out = call.getResultStream(true);
					// The String is written as an object, so a null result is sent as null.
					out.writeObject($result);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			}
			
			default:
				// Reached only for an explicit opnum above 7, since the hash branch always yields
				// 0 through 7.
				throw new UnmarshalException("invalid method number");
		}
	}
	
	public Operation[] getOperations() {
		// Returns a copy so callers cannot change the shared table.
		return operations.clone();
	}
}
