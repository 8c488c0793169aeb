/*
 * Gives the SNMP stack SASProxySession objects as its transport. init fetches the shared
 * connection, and open ignores its arguments and returns a new session on that same connection.
 */
package com.adventnet.nms.fe.sas;

import com.adventnet.management.transport.LogInterface;
import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.management.transport.TransportProvider;

public class SASProxyTransporter implements TransportProvider {

	SASProxyConnection sasocketConnection = null;

	public SASProxyTransporter(){}

	public void init(Object[] args){
		sasocketConnection = SASProxyConnection.getInstance();
	}

	public SessionTransportProvider open(String[] args){
		return new SASProxySession();
	}


	public void close(){}

	public void setLogInterface(LogInterface logIntf){}
}
