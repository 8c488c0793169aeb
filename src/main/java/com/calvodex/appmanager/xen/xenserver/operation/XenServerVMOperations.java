/*
 * Defines three VM power actions, each with a numeric id and an action name, and runs one against
 * a Xen connection. performAction dispatches on the constant, reads ERROR and NAME from the
 * Properties that XenServerVMActions returns, and reduces the outcome to a small string map.
 */
package com.calvodex.appmanager.xen.xenserver.operation;

import com.calvodex.eum.xen.xenserver.client.XenConnection;
import com.calvodex.eum.xen.xenserver.vmactions.XenServerVMActions;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public enum XenServerVMOperations { 
	START_VM(1,"START"),
	STOP_VM(2,"STOP"),
	RESTART_VM(3,"REBOOT");

	private final String operationType;
	private final int operationID;
	/**
	 * Filled once in the static block from values(); valueOf(int) returns null for any id other
	 * than 1, 2 or 3.
	 */
	private static Map<Integer, XenServerVMOperations> idvsTypeMapper = new Hashtable<Integer, XenServerVMOperations>();
	
	static{
		XenServerVMOperations[] values = XenServerVMOperations.values();
		for (XenServerVMOperations ct: values) {
			idvsTypeMapper.put(ct.getOperationID(), ct);
		}
	}
	
	XenServerVMOperations(int id, String type) {
		operationID = id;
		operationType = type;
	}	
	
	public static XenServerVMOperations valueOf(int id) {
		return idvsTypeMapper.get(id);
	}
	
	public int getOperationID(){
		return operationID;
	}
	
	public String getOperationType() {
		return operationType;
	}

	public static HashMap<String, String> performAction(XenServerVMOperations action, XenConnection connection,
			String vmUuid) {
		HashMap<String,String> toRet = new HashMap<String,String>();
		boolean status = true;
		// Default success text, for example "VM REBOOT successfully." for RESTART_VM; it is
		// replaced by the error key or the exception message on failure.
		String message = "VM "+action.getOperationType()+" successfully.";
		Properties result = new Properties();
		try{
			switch (action) {
				case START_VM:
					result = XenServerVMActions.startVM(connection, vmUuid);
					break;

				case RESTART_VM:
					result = XenServerVMActions.restartVM(connection, vmUuid);
					break;
					
				case STOP_VM:
					result = XenServerVMActions.stopVM(connection, vmUuid);
					break;

				default:
					break;
			}
			
			String error = result.getProperty("ERROR");
			if(error!=null){	
				// Error keys that start with xenserver. get the am.webclient. prefix, so
				// "xenserver.x" becomes "am.webclient.xenserver.x".
				if(error.startsWith("xenserver.")){
					error = "am.webclient." + error;
				}
				status = false;
				message = error;
			}
		
		} catch(Exception e){
			e.printStackTrace();
			status = false;
			message = e.getMessage();
		}
		toRet.put("Status",Boolean.toString(status));
		// If the action threw, result is still the empty Properties, so no Name entry is added.
		if(result.getProperty("NAME") != null){
			toRet.put("Name",result.getProperty("NAME"));
		}
		toRet.put("message", message);
		return toRet;
	}
}
