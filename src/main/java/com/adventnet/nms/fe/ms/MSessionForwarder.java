/*
 * Relays data from a main socket session to the MS service: the constructor records the session id
 * and registers under MS_CLIENT, and receive forwards each payload through the shared client
 * socket keyed "0+" plus that id. sendToMSession frames a message as an int type, then an optional
 * int length and that many bytes.
 */
package com.adventnet.nms.fe.ms;

import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketSessionConnectionFE;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class MSessionForwarder implements SocketSessionConnectionFE
{
	MainSocketSessionFE mssfe = null;
	protected static String FORWARDERID = "MS_CLIENT";
	private static final int READY = 100;
	private static final int START_SESSION = 1;
	private static final int MS_DATA = 2;
	
	private String sessionId = null;
	private String uniqueID = null;
	
	public MSessionForwarder(MainSocketSessionFE connMainSocket)
	{
		mssfe = connMainSocket;
		 sessionId = connMainSocket.getSessionId();
		connMainSocket.registerForResponses(this,FORWARDERID);
	}
	
	public void close() 
	{
		
	}
	
	public boolean receive(String uniqueKey,byte[] Data) 
	{
		// Only the latest key is kept; each call overwrites it.
		uniqueID = uniqueKey;
		PureServerUtilsFE.clientSocketFE.send(FORWARDERID,"0+"+sessionId,Data);
		return true;
	}
	private void sendToMSession(int messageType,String Key,int length,byte[] buffer)
	{
		try
		{
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			dos.writeInt(messageType);
			// With a null buffer only the type is written, giving a four-byte frame; otherwise
			// length must not exceed the buffer size.
			if(buffer!=null)
			{
				dos.writeInt(length);
				dos.write(buffer,0,length);
			}
			dos.flush();
			byte[] sendbytes = bas.toByteArray();
			bas.reset();
			bas.close();
			PureServerUtilsFE.clientSocketFE.send(FORWARDERID,Key+"+"+sessionId,sendbytes);
		}
		catch(Exception e)
		{
		}	
	}
}
