/*
 * Declares a single callback that takes no arguments and returns nothing.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

public interface TPINotifier {

	public void notifyIntegration();
	
}
