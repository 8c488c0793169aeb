/*
 * Lets code in this package throw the utilities AgentException by forwarding both constructors.
 */
package com.adventnet.common.agent;

public class AgentException extends com.adventnet.agent.utilities.common.AgentException {
	public AgentException(Exception exc){
	super(exc);
	}

	public AgentException(String s, byte b){
	super(s,b);
	}
}
