package com.adventnet.nms.ms;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketSessionConnectionBE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Hashtable;

/**
 * This class behaves as a proxy @ Backend
 */
public class MSessionBE implements SocketSessionConnectionBE
{
    boolean DEBUG = false;
    /**
     * Each incoming message starts with one of these int codes. READY makes sendToMSession start a
     * session.
     */
    private static final int READY = 100; //sc
    private static final int START_SESSION = 1; //cs
    private static final int MS_DATA = 2; //cs
    /**
     * This is the key under which this object registers for responses. MSessionTransport.write
     * sends with the same literal, so the two must match.
     */
    private final String MSID = "MS_CLIENT"; //alsoin fe

	private String clientID = null;
	private String userName = null;
	private boolean connected = true;

	private String uniqueID = null;

    private Hashtable sessionTable = new Hashtable(1); //maintain no. of client connections in MS server
    private NMSMServer nmsMServer = null;
    MainSocketSessionBE mainSession;

    public MSessionBE()
    {
    }

    public MSessionBE(MainSocketSessionBE bigDaddyServer, NMSMServer server)
    {
        nmsMServer = server;
		mainSession = bigDaddyServer;
        mainSession.registerForResponses(this,MSID);
		connected = true;
    }

    public void receive(String uid, byte[] bMessage)        //userid & bytearray of message passed from the user,ie a multiplexed stream.
    {
        this.uniqueID = uid;
        ByteArrayInputStream bArray = new ByteArrayInputStream(bMessage);
        DataInputStream dInput = new DataInputStream(bArray);
        try
        {
            // Message layout is an int type, then for MS_DATA an int length followed by that many
            // bytes. Any other type is ignored.
            int messageType = dInput.readInt();  //get the type of message being received
            if (messageType == READY)
            {
                sendToMSession(START_SESSION, uid, null);   //invoke start new session in MS Engine
            }
            else if (messageType == MS_DATA)  // if coming from users command then extract data and pass it to MSEngine
            {
                int size = dInput.readInt();
                // The length is checked against the bytes left before allocating, so a negative or
                // oversized value is rejected. For example, length 50 with 20 bytes remaining
                // throws.
                if (size < 0 || size > dInput.available())
                {
                    throw new EOFException("Invalid data length " + size);
                }
                byte[] data = new byte[size];
                dInput.readFully(data, 0, data.length);         //works out the actual data, which is to be pased to MSEngine
                sendToMSession(MS_DATA, uid, data);
            }
            bArray.close();
        }
        catch (Exception excep)
        {
            // Any read failure, including a truncated message, is logged and the message is
            // dropped.
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString(" IOException in receive method of MSessionBE"),excep);
        }
    }
    /**
    * if message is from user that set up a session then the invoke a new session ot else
    * acquire the transport mechanism and store the incoming data into the data variable
    */
    private void sendToMSession(int messageType, String uid, byte[] data)
    {
        if (messageType == START_SESSION)
        {
            // The transport is handed to the engine before it is put in the table. A repeated uid
            // overwrites the table entry.
            MSessionTransport transport = new MSessionTransport(uid, mainSession);
            nmsMServer.createNewSession(transport); //if this is a user that set up a session
            sessionTable.put(uid, transport);
        }
        else if (messageType == MS_DATA)
        {
			MSessionTransport transport = (MSessionTransport) (sessionTable.get(uid));
            // Data for a uid with no started session is dropped.
            if (transport != null)
                transport.processData(data);
        }
    }
	public void close()
	{
		connected = false;
	}
}
