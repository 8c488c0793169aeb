/*
 * Handles one alert-count client session carried over a shared main socket session. Incoming bytes
 * are decoded as an int command followed by UTF strings, and replies use the same layout: the
 * command, then one UTF string. Command 100 stores the user name and category list, acknowledges,
 * and registers this session with the alert-count update client if one exists; command 99 is a
 * heartbeat that either answers or re-registers. Replies go to the caller ID saved by the latest
 * receive, so a reply only reaches the client after at least one message has arrived. close
 * removes the registration.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.startnms.AcClient;
import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketSessionConnectionFE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class AlertCountSessionFE implements SocketSessionConnectionFE, AlertCountConstants{

    /**
     * Used both to register for responses and as the destination client name of every reply.
     */
    static String ALERTCOUNTID = "ALERTCOUNT_CLIENT";

    MainSocketSessionFE mainSession;
    /**
     * Overwritten on every receive with the caller ID, then used as the reply destination by
     * sendOneString.
     */
    String uniqueID;

    String userName = "root";

    /**
     * Stays null when the client sends a blank category string.
     */
    Vector categoryList = null;

    public AlertCountSessionFE(MainSocketSessionFE mainsession){
	mainSession = mainsession;
	mainSession.registerForResponses(this, ALERTCOUNTID);
    }

    public void send(String destclient,String destid,byte[] b){
	mainSession.send(destclient, destid, b);
    }

    /**
     * Writes a 4-byte command then the argument in modified UTF-8 with a 2-byte length prefix;
     * send failures are logged, not thrown.
     */
    public void sendOneString(int command,String args){
	try{

	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    DataOutputStream dos = new DataOutputStream(baos);

	    dos.writeInt(command);
	    dos.writeUTF(args);

	    dos.flush();
	    mainSession.send(ALERTCOUNTID, uniqueID, baos.toByteArray());
	}
	catch(Exception ex){
	    NmsLogMgr.ALERTUSER.log(NmsFEUtil.GetString("Error communicating to ")+ALERTCOUNTID+ex,2);
	}

    }

    public boolean receive(String callerid, byte[] b){

	uniqueID = callerid;

	try{
	    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
	    int command = dis.readInt();

	    // client details request
	    if(command == 100){

		userName = dis.readUTF();
		String categories = dis.readUTF();
		// The acknowledgement goes out before the categories are parsed and before registration
		// with the update client.
		sendOneString(100, "OK");
		categoryList = convToVector(categories);


		AcClient client = (AcClient) PureServerUtilsFE.clientSocketFE.getUpdateClient("ALERT_COUNT_UPDATE");
		if(client != null){
		    // A one-byte zero message announces the new client under NEW_ALERT_COUNT_CLIENT before
		    // this session registers with the update client.
		    byte[] b1 = new byte[1];
		    b1[0] = 0;
		    PureServerUtilsFE.clientSocketFE.send(ALERTCOUNTID,"NEW_ALERT_COUNT_CLIENT",b1);
		    client.registerAlertCountSessionFE(this);
		}

		return true;
	    }
	    // heart beat
	    else if( command == 99){
		String reply = dis.readUTF();

		// "Respond" asks for a heartbeat answer; "OK" makes the session announce and register
		// itself again, the same steps as command 100.
		if(reply.startsWith("Respond"))
		    sendOneString(99, "OK");
		else if(reply.startsWith("OK")){
		    AcClient client = (AcClient) PureServerUtilsFE.clientSocketFE.getUpdateClient("ALERT_COUNT_UPDATE");
		    if(client != null){
			byte[] b1 = new byte[1];
			b1[0] = 0;
			PureServerUtilsFE.clientSocketFE.send(ALERTCOUNTID,"NEW_ALERT_COUNT_CLIENT",b1);
			client.registerAlertCountSessionFE(this);
		    }
		}
		return true;
	    }
	}
	catch(IOException ie){
	    NmsLogMgr.ALERTUSER.log(NmsFEUtil.GetString(NmsFEUtil.GetString("Error in Client Session."))+ie,2);
	}

	// Reached when reading fails or the command is neither 100 nor 99.
	return false;
    }

    public void close(){
 	AcClient client = (AcClient) PureServerUtilsFE.clientSocketFE.getUpdateClient("ALERT_COUNT_UPDATE");
	if(client != null)
	    client.deRegisterAlertCountSessionFE(this);
    }

    /**
     * Splits on commas and trims each token, so " a, b ,c" gives [a, b, c] and "a,,b" gives [a,
     * b]; a blank string gives null, not an empty Vector.
     */
    private Vector convToVector(String categories){
	if((categories.trim()).equals(""))
	    return null;

	Vector v = new Vector();
	StringTokenizer st = new StringTokenizer(categories,",");
	while(st.hasMoreTokens()){
	    String scat = st.nextToken().trim();
	    v.add(scat);
	}
	return v;
    }

    public Vector getCategoryList(){
	return categoryList;
    }

    public String getUserName(){
	return userName;
    }
}
