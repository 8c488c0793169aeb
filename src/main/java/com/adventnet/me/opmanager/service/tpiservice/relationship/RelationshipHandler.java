/*
 * Lazily creates one shared RelationshipHandler instance; the class has no other state or
 * behavior.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship;

public class RelationshipHandler {
	private static RelationshipHandler handle= null;
	
	public static RelationshipHandler getInstance() {
		
		if(handle == null) {
			synchronized (RelationshipHandler.class) {
				// The recheck under the lock keeps racing threads to one instance.
				handle= (handle == null)?new RelationshipHandler():handle;
			}
		}
		return handle;
		
		
	}

}
