/*
 * Holds CI attributes as a Properties map. The map starts empty rather than null, so getAttributes
 * returns a usable object until setAttributes replaces it.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Properties;

public class SDPODCIAttributes{
	
	
	private Properties attributes=new Properties();

	public void setAttributes(Properties attributes) {
		this.attributes = attributes;
	}
	
	public Properties getAttributes() {
		return attributes;
	}
	
}
