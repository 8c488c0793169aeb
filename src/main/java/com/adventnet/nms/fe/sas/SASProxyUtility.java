/*
 * Builds an SnmpTarget that sends through SASProxyTransporter by way of an applet stub when no
 * local SAS server runs, and a plain SnmpTarget otherwise.
 */
package com.adventnet.nms.fe.sas;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SASAppletStub;

import java.applet.Applet;

public class SASProxyUtility{

	private SASProxyUtility(){}

	private static SASProxyUtility util = null;

	public static SASProxyUtility getInstance(){
		if(util == null){
			util = new SASProxyUtility();
		}
		return util;
	}
    
	public static SnmpTarget getSnmpTarget(){
    
		SnmpTarget target = null;
    
		// The flag is set in NmsSAServerFE.run, so a target built before that thread starts also
		// uses the proxy.
		if(!NmsSAServerFE.isSAServerRunning()){
    
			Applet applet = new Applet();
			SASAppletStub stub =  new SASAppletStub();
			stub.setParameter("TRANSPORT_PROVIDER","com.adventnet.nms.fe.sas.SASProxyTransporter");
			applet.setStub(stub);
			target = new SnmpTarget(applet);
        }
    
		else
			target = new SnmpTarget();

        return target;   
	}
}
