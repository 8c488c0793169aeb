/*
 * Serves as the front-end server module for the SNMP applet server. callMain registers it with the
 * generic server socket only when the local SAS server is not running. init, given a main socket
 * session, builds a SASessionForwarder for it.
 */
package com.adventnet.nms.fe.sas;

import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketServerConnectionFE;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.nms.util.RunProcessInterface;

public class SAServerFE implements RunProcessInterface, SocketServerConnectionFE{
    String dir="html";
    int port=5000;
    String key="SAS_PORT";
    
    public void init(MainSocketSessionFE session)
	{
		new SASessionForwarder(session);
	}

    private int readPort(){
        byte[] bytes = new byte[0];
        PureServerUtilsFE.clientSocketFE.send(key,bytes);
        Integer portInteger = null;
        int count = 0;
        // Polls getPort up to 101 times with 100 sleeps of 10 ms, about one second, after the
        // empty SAS_PORT request, and returns -1 if no value arrives.
        while( (portInteger = PureServerUtilsFE.clientSocketFE.getPort(key)) == null && count++ < 100){
            try{
                Thread.sleep(10);
            }catch(Exception e){
            }
        }
        if(portInteger == null){
            return -1;
        }
        return portInteger.intValue();
    }

	public void shutDown(){
		System.out.println("SAServerFE shutdown called");
	}

	public boolean isInitialized()
	{
		return true;
	}

    public void callMain(String args[])
    {
     if(!NmsSAServerFE.isSAServerRunning()){
      PureServerUtilsFE.genericServerSocketFE.registerForResponses(this);
     }
    }
   
    public static void main(String args[]){
     new SAServerFE().callMain(args);  
    }

    
}
