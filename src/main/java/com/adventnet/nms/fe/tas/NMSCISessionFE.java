/*
 * Craft interface session that registers under a fixed ID with the main socket session and ignores
 * incoming data. On close it serializes an API_CLOSE request and sends it to the client under that
 * same ID.
 */
package com.adventnet.nms.fe.tas;

import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketSessionConnectionFE;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.tl1.tools.craftinterface.CraftInterfaceRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * This is the NMS Server Side Session implementation for TL1-Based Craft Interface API.
 *
 */


public class NMSCISessionFE implements SocketSessionConnectionFE
{
	private MainSocketSessionFE mssfe = null;
	/**
	 * Key used both to register for responses and to tag the outgoing close message.
	 */
	static final String TL1_CI_ID= "TL1_CI_ID";
	/**
	 * Written as a leading int ahead of the request object, so the receiver reads the int before
	 * the object.
	 */
	static final int CLOSE=5;
	
    public NMSCISessionFE(MainSocketSessionFE ms)
    {
        mssfe = ms;
        mssfe.registerForResponses(this,TL1_CI_ID);
    }

    /**
     * Accepts nothing: every call returns false without reading the buffer.
     */
    public synchronized boolean receive(String uniqueID, byte[] dataBuf)
    {
        return false;
    }

	public void close()
	{
		CraftInterfaceRequest ci_request = new CraftInterfaceRequest("API_CLOSE");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out=null;
        try
        {
            out=new ObjectOutputStream(bos);
            out.writeInt(CLOSE);
            out.writeObject(ci_request);
            out.flush();
            byte[] dataBuf = bos.toByteArray();
            PureServerUtilsFE.clientSocketFE.send(TL1_CI_ID,"CLOSE",dataBuf);
            out.close();
            bos.close();
        }
        catch(IOException ioex)
        {
            System.err.println("Exception while sending data to Client.");
            ioex.printStackTrace();
        }
		finally
		{
			try
			{
				if(bos!=null)
				{
					bos.close();
				}
				
				if(out!=null)
				{
					out.close();
				}
			}
			catch(Exception ex)
			{}
		}

	}
}
