/*
 * Front-end hook for the MS service: callMain registers this object with the generic server
 * socket, and init attaches a new MSessionForwarder to a given main socket session. readPort asks
 * the client socket for the MS_PORT port and polls for the reply.
 */
package com.adventnet.nms.fe.ms;

import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketServerConnectionFE;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.nms.util.RunProcessInterface;

public class MServerFE implements RunProcessInterface, SocketServerConnectionFE
{
	String dir = "html";
	int port = 5000;
	String key = "MS_PORT";
	
	public MServerFE()
	{
		
	}
	
	public void init(MainSocketSessionFE mss) 
	{
		new MSessionForwarder(mss);
	}
	
	// Asks for the port and polls for the answer, giving up after about 100 tries.
	private int readPort() {
		byte[] dummyData = new byte[0];
		PureServerUtilsFE.clientSocketFE.send(key, dummyData);
		
		Integer returnPort = null;
		
		int count = 0;
		while ((returnPort = PureServerUtilsFE.clientSocketFE.getPort(key)) == null) {
			// count++ >= 100 allows at most 101 polls with 100 sleeps of 10 ms, about one second,
			// before returning -1.
			if (count++ >= 100) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (Exception iExc) {
			}
		}
		
		if (returnPort == null) {
			return -1;
		}
		
		return returnPort.intValue();
	}
	
	public void shutDown()
	{
		System.out.println("MServerFE shutdown called");
	}
	
	public boolean isInitialized() 
	{
		return true;
	}
	
	public void callMain(String[] arg)
	{
		PureServerUtilsFE.genericServerSocketFE.registerForResponses(this);
	}
	
	public static void main(String[] args)
	{
		MServerFE mSessManager = new MServerFE();
		mSessManager.callMain(args);
	}
}
