/*
 * Client-side factory that looks up the alert session home, creates a remote session and wraps it
 * in InterAlertSessionBean; on any failure it prints the trace and returns null.
 */
package com.adventnet.nms.fe.alert.ejb;

import com.adventnet.nms.fe.common.ejb.CustomSessionRemote;
import com.adventnet.nms.fe.common.ejb.EJBCommonSessionNarrower;

public class EJBAlertSessionNarrower extends EJBCommonSessionNarrower {
	public Object getInstance() {
		try {
			Object objref = initialize().lookup("AlertSessionBean");
			AlertSessionHome home = (AlertSessionHome) objref;
			AlertSessionRemote ejb1=home.create();
			// One getData(null) call is made and its exception is ignored, so the wrapper is
			// returned either way.
			try{
				((CustomSessionRemote)ejb1).getData(null);
			}catch(Exception e){
			}
			return new InterAlertSessionBean(ejb1);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
