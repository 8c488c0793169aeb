package com.adventnet.nms.ms;

import com.adventnet.management.transport.LogInterface;
import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.management.transport.TransportException;
import com.adventnet.nms.startnms.MainSocketSessionBE;

import java.util.Vector;

/**
 * This class behaves as a proxy @ Engine
 */
//taking the incoming data frm userand converting it to SessionTransportProvider
// Also used to speak to the TCP connections
public class MSessionTransport implements SessionTransportProvider
{
    Vector dataVector = new Vector(1);  //to store incoming data
	LogInterface log = null;

	MainSocketSessionBE mssbe = null;
	String uid = null;  //storing the user id

	public MSessionTransport(String mssUid,MainSocketSessionBE server)
	{
		uid = mssUid;
		mssbe = server;
	}

	public int open(String[] parameters) throws TransportException
	{
		return 0;
	}
	/**
    * Schedules the byte array to be sent to the client through the main socket session.
    */
    public int write(byte[] message, int offset) throws TransportException
    {
        // offset is not used. The whole array is sent to this uid under the MS_CLIENT key.
        mssbe.scheduleSend("MS_CLIENT",uid,message);
        return 0;
    }

    public byte[] read() throws TransportException
    {
        // This blocks by polling every 10 ms until data is queued. There is no timeout, so a
        // caller waits indefinitely if nothing arrives.
        while(dataVector.size() == 0)
        {
        	try
        	{
        		Thread.sleep(10);
        	}
        	catch(Exception ex){}
    	}
        // Messages are returned in the order they were queued.
        byte[] data = (byte[])dataVector.elementAt(0);
        dataVector.removeElementAt(0);
        return data;
    }

    public int close() throws TransportException
    {
        return 0;
    }

    public void processData(byte[] data)
    {
        // Null payloads are not queued.
        if(data != null)
        	dataVector.addElement(data);
    }
}
