/*
 * Callback contract for VM discovery: subclasses receive VM and ESX host details, counts, cache
 * additions keyed by VM and server keys, and an error message.
 */
package com.adventnet.appmanager.server.discovery;

import java.util.Map;

import org.json.JSONObject;

public abstract class VMObserver {
	public abstract void setVMDetails(Map vmDetails);
	public abstract void setAddedESXHost(Map esxHostDetails);
	public abstract void setEsxHostCount(int count);
	public abstract void setVMCount(int count);
	
	public abstract void addVMDetailsToCache(String vmKey,JSONObject vmDetails);
	public abstract void addServerDetailsToCache(String vmKey,String serverKey,JSONObject discoveredDetails);
	public abstract void addApplicationToCache(String serverKey,JSONObject discoveredDetails);
	public abstract void setErrorMsg(String errorMsg); 
}
