/*
 * Acts as the client-side RMI proxy for MainSessionRemoteInterface, forwarding each of its three
 * methods through the inherited RemoteRef to a remote session object. A static initializer checks
 * once whether RemoteRef offers the reflective invoke(Remote, Method, Object[], long). If it does,
 * calls use that method with cached Method objects. Otherwise they use the older newCall, invoke
 * and done sequence, with the operations table and interfaceHash. Each method rethrows
 * RuntimeException and RemoteException unchanged and wraps any other checked exception in
 * UnexpectedException.
 */
package com.adventnet.nms.startnms;

import com.adventnet.nms.startclient.rmi.RMICallbackInterface;
import com.adventnet.nms.startnms.rmi.MainSessionRemoteInterface;

import java.io.IOException;
import java.io.ObjectInput;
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

public final class MainSocketSessionBE_Stub extends RemoteStub implements MainSessionRemoteInterface, Remote {
    /**
     * Each entry's index is the operation number that the fallback path passes to newCall (0 for
     * addRMICallback, 1 for removeRMICallback, 2 for sendData), so reordering these entries breaks
     * that mapping.
     */
    private static final Operation[] operations = {
	new Operation("void addRMICallback(com.adventnet.nms.startclient.rmi.RMICallbackInterface)"),
	new Operation("void removeRMICallback(com.adventnet.nms.startclient.rmi.RMICallbackInterface)"),
	new Operation("boolean sendData(byte[])")
    };
    
    /**
     * This value is passed with every fallback newCall, alongside the operation number.
     */
    private static final long interfaceHash = -5418993488549594015L;

    private static final long serialVersionUID = 2;
    
    /**
     * Set once in the static block and read by every method to pick its call path.
     */
    private static boolean useNewInvoke;
    private static Method $method_addRMICallback_0;
    private static Method $method_removeRMICallback_1;
    private static Method $method_sendData_2;

    static {
	try {
	    // The returned Method is discarded; the lookup only tests whether this invoke overload
	    // exists, and NoSuchMethodException selects the fallback path.
	    java.rmi.server.RemoteRef.class.getMethod("invoke", new Class[] {
		java.rmi.Remote.class,
		java.lang.reflect.Method.class,
		java.lang.Object[].class,
		long.class
	    });
	    useNewInvoke = true;
	    $method_addRMICallback_0 = com.adventnet.nms.startnms.rmi.MainSessionRemoteInterface.class.getMethod("addRMICallback", new Class[] {com.adventnet.nms.startclient.rmi.RMICallbackInterface.class});
	    $method_removeRMICallback_1 = com.adventnet.nms.startnms.rmi.MainSessionRemoteInterface.class.getMethod("removeRMICallback", new Class[] {com.adventnet.nms.startclient.rmi.RMICallbackInterface.class});
	    $method_sendData_2 = com.adventnet.nms.startnms.rmi.MainSessionRemoteInterface.class.getMethod("sendData", new Class[] {byte[].class});
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }
    
    public MainSocketSessionBE_Stub() {
	super();
    }
    
    /**
     * Binds the stub to the RemoteRef that every call below goes through.
     */
    public MainSocketSessionBE_Stub(RemoteRef ref) {
	super(ref);
    }
    
    public void addRMICallback(com.adventnet.nms.startclient.rmi.RMICallbackInterface $param_RMICallbackInterface_1) throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The argument travels in an Object array, and the long identifies this method to the
		// reflective invoke; since the method is void, the return value is ignored.
		ref.invoke(this, $method_addRMICallback_0, new Object[] {$param_RMICallbackInterface_1}, 7301154298249835907L);
	    } else {
		// Operation 0 selects the addRMICallback entry of the operations table.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput $out = call.getOutputStream();
		    $out.writeObject($param_RMICallbackInterface_1);
		} catch(java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		// There is no result to read, so done is called straight after invoke to release the call.
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void removeRMICallback(com.adventnet.nms.startclient.rmi.RMICallbackInterface $param_RMICallbackInterface_1) throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeRMICallback_1, new Object[] {$param_RMICallbackInterface_1}, 8737582966208292749L);
	    } else {
		// Operation 1 selects the removeRMICallback entry.
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    ObjectOutput $out = call.getOutputStream();
		    $out.writeObject($param_RMICallbackInterface_1);
		} catch(java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean sendData(byte[] $param_arrayOf_byte_1) throws RemoteException {
	// This value matches the third operations entry, sendData.
	int opnum = 2;
	try {
	    if (useNewInvoke) {
		// The reflective invoke returns the result boxed as a Boolean, which is unboxed here.
		return ((Boolean) ref.invoke(this, $method_sendData_2, new Object[] {$param_arrayOf_byte_1}, -2363865301509906120L)).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, opnum, interfaceHash);    
		try {
		    ObjectOutput $objectOut_1 = call.getOutputStream();
		    $objectOut_1.writeObject($param_arrayOf_byte_1);
		} catch(java.io.IOException $ioe) {
		    throw new MarshalException("error marshalling arguments", $ioe);
		}    
		ref.invoke(call);
		try {
		    ObjectInput $objectIn_2 = call.getInputStream();
		    // The reply carries the result as a primitive boolean.
		    boolean $boolean_3 = $objectIn_2.readBoolean();
		    return $boolean_3;    
		} catch(java.io.IOException $ioe) {
		    throw new UnmarshalException("error unmarshalling return", $ioe);
		} finally {
		    // The call is released in finally, so done runs whether the boolean was read or an
		    // UnmarshalException was raised.
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
