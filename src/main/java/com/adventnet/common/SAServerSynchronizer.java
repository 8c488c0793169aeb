package com.adventnet.common;

import com.adventnet.snmp.snmp2.SASClient;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.applet.Applet;

/**
 * Holds at most one session at a time. The getters hand out the session and client only while the
 * last ensureSynchronization call succeeded.
 */
public class SAServerSynchronizer{

    private SnmpSession session = null;

    private SASClient sasclient=null;

    private boolean connected = false;
    /**
     * This method is used to get connected to the SecureAccessServer.
     * It opens an SnmpSession on the applet and sends the device ID
     * through the secure channel; the session is closed again if the
     * server does not answer "true".
     * @param applet The applet used.
     * @param syncport operation mode to send through secure channel
     * @param deviceID SNMPv3 device name used to connect to user agent
     * @return true if the synchronization succeeded.
     */

    public boolean ensureSynchronization( Applet applet, int syncport, String deviceID) throws SnmpException {
	if( applet == null){
	    System.err.println("Applet is null.");
	    return false;
	}
  	if( deviceID == null){
  	    System.err.println("device ID is null. Please give a proper deviceID.");
  	    return false;
  	}
	SnmpAPI api=new SnmpAPI();
	api.start();
	session = new SnmpSession(api);
	session.open(applet);
	sasclient=session.getSASClient();

	// getBytes() with no argument encodes the device ID in the platform default charset, so the
	// server sees bytes in that encoding.
	byte[] para= new String(deviceID).getBytes();
	byte[] result=sasclient.userSyncSend(syncport,para);
	// trim removes surrounding whitespace and control characters such as zero padding. A reply of
	// " TRUE\n" therefore counts as success, and any other reply closes the session.
	String sync_result=new String(result).trim();
     if(sync_result.equalsIgnoreCase("true"))
       connected = true;
    else{
      connected = false;
 	 session.close();
    }
	return connected;
    }

    /**
     *This method is used to find out whether the syncronization
     *between client and SecureAccess server was proper or not.
     *
     */
    public boolean isConnected()
    {
	// Reflects only the most recent ensureSynchronization call. It is false before any call is
	// made.
	return connected;
    }
    /**
     * This is used to get the SnmpSession.
     *
     * @return SnmpSession,the session.
     */
    public SnmpSession getSnmpSession(){
	// Returns null after a failed sync even though the field may still refer to the session that
	// was closed.
	if(connected)
	    return  session ;
	else
	    return null;
    }
    /**
     * This method returns the SASClient object needed for<br>
     * establishing secure communication between client and server.
     *@return SASClient the sasclient object.
     */
    public SASClient getSASClient(){
	if(connected)
	    return sasclient;
	else
	    return null;
    }
}
