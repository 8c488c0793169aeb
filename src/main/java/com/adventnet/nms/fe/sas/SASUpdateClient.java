/*
 * Receives back-end updates tagged "SAS_PROXY_SERVER" on the front-end client socket and passes
 * each payload to the shared SASProxyConnection, which routes it by session id.
 */
package com.adventnet.nms.fe.sas;

import com.adventnet.nms.startnms.MainSocketClientFE;
import com.adventnet.nms.startnms.UpdateClient;

public class SASUpdateClient implements UpdateClient{

	public static final String updateID= "SAS_PROXY_SERVER";

	public SASUpdateClient(MainSocketClientFE client){
		client.registerForUpdates(updateID,this);
	}

	public void send(String forwarderID, String updateID, byte[] data){
		SASProxyConnection.getInstance().receive(data);
	}
}
