/*
 * Looks up the "EventSessionBean" home through the context from the inherited initialize() and
 * creates a remote session. It then wraps that session in an InterEventSessionBean, and returns
 * null after printing the trace if the lookup or creation fails.
 */
package com.adventnet.nms.fe.event.ejb;

import com.adventnet.nms.fe.common.ejb.CustomSessionRemote;
import com.adventnet.nms.fe.common.ejb.EJBCommonSessionNarrower;

public class EJBEventSessionNarrower extends EJBCommonSessionNarrower {

	public Object getInstance() {
		EventSessionRemote eventSessionRemote = null;
		try {
			eventSessionRemote = ((EventSessionHome)(super.initialize().lookup("EventSessionBean"))).create();
			// A first getData(null) call is made on the new session, and anything it throws is
			// ignored, so its failure never stops the wrapper from being returned.
			try {
				((CustomSessionRemote)eventSessionRemote).getData(null);
			} catch (Exception e) {
				//Do nothing.
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return new InterEventSessionBean(eventSessionRemote);
	}
}
