/*
 * Receives SSH library events and prints each event's attributes to standard output when the
 * event's source is a transport protocol object; any exception raised while handling is printed,
 * not thrown.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.maverick.events.Event;
import com.maverick.events.EventListener;
import com.maverick.ssh2.TransportProtocol;

public class APMSSHEventListener implements EventListener {

	@Override
	public void processEvent(Event evt) {
		try {
			if(evt.getSource() !=null && evt.getSource() instanceof TransportProtocol) {
				TransportProtocol trnspt = (TransportProtocol)evt.getSource();
				System.out.println(evt.getAllAttributes());
			}
		}catch(Exception e) {
			System.out.println("Exception in APMSSHEventListener ::: "+e);
		}
	}
}
