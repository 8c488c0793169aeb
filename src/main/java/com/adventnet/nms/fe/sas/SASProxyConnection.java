/*
 * Carries SNMP applet-server proxy sessions over the front end's client socket through one shared
 * connection. getInstance creates that connection lazily and attaches an update client, so
 * back-end replies arrive in receive. Sessions register under their id and send frames tagged with
 * it, and receive routes each reply to the matching session. close shuts every session and drops
 * the shared instance, so the next getInstance builds a new one.
 */
package com.adventnet.nms.fe.sas;

import com.adventnet.nms.util.PureServerUtilsFE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class SASProxyConnection{

	//map of sessions
	private Hashtable sasSessionTable =  new Hashtable();

	String FORWARDERID= "SAS_CLIENT";

	private static SASProxyConnection socketConnection = null;

	protected boolean connected = false;

	private SASProxyConnection(){
        connected = true;
 	}

	public static SASProxyConnection getInstance(){
	if(socketConnection == null){
		socketConnection = new SASProxyConnection();
		registerForResponsesFromBE();
	}
    return socketConnection;
	}

	static void registerForResponsesFromBE(){
		SASUpdateClient client = new SASUpdateClient(PureServerUtilsFE.clientSocketFE);
	}

	void registerForResponses(String sessionID, SASProxySession session){
		sasSessionTable.put(sessionID, session);
	}

	void unregisterForResponses(String sessionID){
		sasSessionTable.remove(sessionID);
	}

	public void receive(byte[] data){

		try{
			ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
			DataInputStream dataInput = new DataInputStream(byteInput);
			String sessionID = dataInput.readUTF();
			// Incoming frame: UTF session id, int length, then that many bytes; replies for ids no
			// longer registered are dropped.
			byte readData[] = new byte[dataInput.readInt()];
			dataInput.readFully(readData);
			dataInput.close();

			SASProxySession session = (SASProxySession)sasSessionTable.get(sessionID);

			if(session != null){
				session.receive(readData);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    boolean send(String sessionID, int dataType, int len, byte data[]){
        if (!connected)	{
			return false;
        }

        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        DataOutputStream dataoutput = null;
     	byte[] bytes = null;
    	try
      {
		dataoutput = new DataOutputStream(byteout);
		// Example: id "3", type 2, len 4 gives 3 bytes of UTF, 4 for the type, 4 for the length
		// and 4 of data, 15 in all; with null data only id and type go out, and a len beyond data
		// makes write throw and send return false.
		dataoutput.writeUTF(sessionID);
		dataoutput.writeInt(dataType);
		
		if(data != null){
			dataoutput.writeInt(len);
			dataoutput.write(data, 0, len);
		}

		dataoutput.flush();
		bytes = byteout.toByteArray();
		byteout.reset();
		byteout.close();
		dataoutput.close();
		PureServerUtilsFE.clientSocketFE.send(FORWARDERID, "SAS_PROXY_SERVER", bytes);
		return true;
		} catch (Exception ioe)
		{
		ioe.printStackTrace();
		return false;
		}
	}

	public void close(){
		Enumeration elements = sasSessionTable.elements();
		while(elements.hasMoreElements()){
			SASProxySession snmpSession = (SASProxySession)elements.nextElement();
			// Each session's close still sends its CLOSE_SESSION frame, because connected is
			// cleared only after this loop.
			snmpSession.close();
			snmpSession.socketConnection = null;
		}
		sasSessionTable.clear();
		connected = false;
		socketConnection = null;
	}

}
