/*
 * Runs one help-desk CI operation (an update by default, or a delete) for a single resource id,
 * meant to be handed to a thread or executor. It reaches the integration classes through
 * reflection, so none of them are compile-time dependencies. It first asks the SDP OD and MSP
 * cloud configs whether either is configured and asks the resync thread whether a FULL sync is
 * running. If both hold, it only persists the id for the next cycle. Otherwise it publishes
 * updateArgsTable to a thread-local and invokes the static APMHelpDeskUtil method whose name
 * equals the operation string.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.MyThreadLocal;

import java.lang.reflect.Method;

import org.joor.Reflect;

public class CIUpdateThread implements Runnable
{
	int resourceid = -1;
	enum Operation {
		deleteCI,
		updateCI
	}	
	/**
	 * The string is used directly as the reflected method name, so any value other than "deleteCI"
	 * must name a one-int static method of APMHelpDeskUtil.
	 */
	String operation = Operation.updateCI.toString(); 
	String resType = null;
	/**
	 * resType is only passed on for "deleteCI"; the update path ignores it.
	 */
	public CIUpdateThread(int resourceid, boolean flag, String operation, String resType) {
		this.resourceid = resourceid;
		this.updateArgsTable = flag;
		this.operation = operation;
		this.resType = resType;
	}
	/**
	 * Although declared after the constructor, this initializer runs before every constructor
	 * body, so the flag set in the constructors is not overwritten.
	 */
	boolean updateArgsTable = false;
	
	public CIUpdateThread(int resourceid) {
		this.resourceid = resourceid;
	}
	
	public CIUpdateThread(int resourceid, boolean flag) {
		this.resourceid = resourceid;
		this.updateArgsTable = flag;
	}
	
	public CIUpdateThread(int resourceid, boolean flag, String operation) {
		this.resourceid = resourceid;
		this.updateArgsTable = flag;
		this.operation = operation;
	}
	
	@Override
	public void run() {
		try{
			// While a full CI sync is in progress, do not trigger addCI/deleteCI here.
			// Just persist the resource id to TOSYNC_IDS table so that the next sync cycle picks it up.
			Reflect sdpodIntegConfig = Reflect.on("com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig").call("getInstance");
			Boolean isSdpOd = (Boolean)(sdpodIntegConfig.call("isSdpOdConfigured").get());
			Reflect mspCloudIntegConfig  = Reflect.on("com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig").call("getInstance");
			Boolean isMspCloud = (Boolean)(mspCloudIntegConfig.call("isMspCloudConfigured").get());
			Reflect cmdbResyncThread  = Reflect.on("com.me.apm.cmdb.CMDBResyncThread").call("getInstance");
			boolean syncState = (Boolean)(cmdbResyncThread.call("getSyncInProgress").get());
			Object syncModeObj = (cmdbResyncThread.call("getCurrentSyncMode").get());
			// A null mode becomes "null", which never equals "FULL", so the id is not deferred.
			String syncMode = syncModeObj != null ? syncModeObj.toString() : "null";
			boolean isFullSync = "FULL".equals(syncMode);
			if ((isSdpOd || isMspCloud) && syncState && isFullSync) {
				AMLog.logCiSync("Bulk update is in progress, queueing resourceid "+ resourceid +" to TOSYNC_IDS for next sync cycle");
				Reflect.on("com.me.apm.cmdb.APMHDSettingsUtil").call("persistResIdForArgsUpdateDuringHDDown", resourceid);
				return;
			}
			AMLog.logCiSync("Inside CIUpdateThread - resourceid - "+resourceid + " operation - "+operation);
			// Set before the reflective call so the invoked method sees the flag on this same
			// thread.
			MyThreadLocal.setIsFromUpdateArgsForConf(updateArgsTable);

			Class apmhelpdeskclass  = Class.forName("com.me.apm.cmdb.APMHelpDeskUtil");
			Method m= null;
			// deleteCI takes (int, String); all other operations are looked up with a single int
			// parameter.
			if ("deleteCI".equals(operation)) {
				m = apmhelpdeskclass.getMethod(operation, new Class[]{Integer.TYPE, String.class});
				// A null target is used because the method is static; the int is autoboxed into
				// the argument array and unboxed by invoke.
				m.invoke(null, new Object[]{resourceid, resType});
			}else{
				m = apmhelpdeskclass.getMethod(operation, new Class[]{Integer.TYPE});
				m.invoke(null, new Object[]{resourceid});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
