/*
 * Handles user-account requests that arrive over a shared socket session and sends a single int
 * reply. Each message carries a request code and three UTF strings. The requester's rights are
 * checked with isUserNamePresent against "Admin" through the user-config API, which then carries
 * out the change. init registers this object under the ID key and fetches that API, so it must run
 * before receive. receive stores the caller's session id, which sendResponse later uses to address
 * the reply.
 */
package com.adventnet.nms.authentication;

import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketSessionConnectionFE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UserConfigSession implements SocketSessionConnectionFE {
    
    
    /**
     * Key used both to register for responses and to address every reply sent through the main
     * session.
     */
    static String ID="AUTH_ID";
    
    MainSocketSessionFE mainSession;
    
    /**
     * Set by each receive call and read by sendResponse to choose where the reply goes.
     */
    String uniqueID; // Unique session id
    
    // Request and response codes
    static final int READY        		 =100; 
    static final int ADD_USER     		 =5;
    static final int DELETE_USER  		 =6;
    static final int CHANGE_PASSWORD		 =7;
    static final int AUTH_CLOSE  		 =10; 
    static final int AUTH_USER   		 =20; 
    static final int AUTH_ACCEPT 		 =30;
  
    static final int AUTH_ERROR  		 =-100; 

    
    UserConfigAPI auth = null;


    public UserConfigSession() {
	NmsLogMgr.MISCUSER.log("UserConfig Session instantiation ", 1);
    }
    
    public UserConfigSession(MainSocketSessionFE mainSession) {
	init(mainSession);
    }

    public boolean isInitialized() {
	return true;
    }
    
    public void init(MainSocketSessionFE mainSession) {
	NmsLogMgr.MISCUSER.log(" UserConfigSession Inside the init of the MainSocketSessionFE ", 1);
	this.mainSession = mainSession;	
	this.mainSession.registerForResponses(this,ID);
	auth = UserConfigProcess.getUserConfigAPI();

    }    

    public boolean receive (String uniqueID, byte[] data) {
        
	this.uniqueID = uniqueID;
        
	try {
	    
	    ByteArrayInputStream m = new ByteArrayInputStream(data);
	    DataInputStream in = new DataInputStream(m);
            
	    // Message layout is an int code, then username, password and admin username as
	    // modified-UTF strings, read in that order; a truncated message throws and ends in the
	    // catch below.
	    int requesttype = in.readInt();
	    String username = in.readUTF();
	    String password = in.readUTF();
	    String adminusername = in.readUTF();
            
	    m.reset();
  
	    m.close();
	    in.close();
            
	    // by default
	    int responseType = UserConfigSession.AUTH_ERROR;
            boolean isUserNamePresent=false;
	    
	    NmsLogMgr.MISCUSER.log("Inside the receive of the UserConfig Session with userName "+username, 1);
	    
	    if (requesttype == UserConfigSession.READY) {
		NmsLogMgr.MISCUSER.log(" In Test Session receive . got READY signal from client", 1);
	    }
	   
	    else if (requesttype == UserConfigSession.AUTH_USER) {
		// AUTH_USER looks up only the supplied username; the password read above is not consulted
		// here.
		isUserNamePresent = auth.isUserNamePresent("Admin",username);  
	    }
	    else if (requesttype == UserConfigSession.ADD_USER) { 
		// The session's own user must pass the Admin check first; because of &&, the account is
		// not created when that check fails.
		isUserNamePresent = auth.isUserNamePresent("Admin",mainSession.getUserName()) && auth.createNewAccount(username,password,adminusername); 

	    }
            else if (requesttype == UserConfigSession.DELETE_USER) {
		isUserNamePresent = auth.isUserNamePresent("Admin",mainSession.getUserName()) && auth.removeAccount(username, adminusername); 

	    }
	    
	    else if (requesttype == UserConfigSession.CHANGE_PASSWORD) {
		// Users may change their own password, while changing anyone else's requires the session
		// user to pass the Admin check.
		isUserNamePresent = (username.equals(mainSession.getUserName()) || auth.isUserNamePresent("Admin",mainSession.getUserName())) && auth.changePassword(username, password, password,adminusername); 

	    }

	    else {
		System.err.println ("Don't know how to handle this request "+requesttype);
	    }
   
	    // READY and unknown codes leave the flag false, so they are answered with AUTH_ERROR
	    // (-100) rather than an acknowledgement.
	    if (isUserNamePresent) {
		responseType = UserConfigSession.AUTH_ACCEPT;
	    }	    
	    
	    sendResponse(responseType);
	    
	    return isUserNamePresent;
	    
	} catch (Exception ex) {
	    err (NmsUtil.GetString("Error in Client Test Session. Aborting  Session.") + ex);
	    err(ex.toString());
	    // Any exception, including a malformed message, still gets an AUTH_ERROR reply so the
	    // client is not left waiting.
	    sendResponse(UserConfigSession.AUTH_ERROR);
	    return false;
	} 
    }
    
    /**
     * The reply is exactly four bytes, the code as a big-endian int; for example, AUTH_ACCEPT (30)
     * goes out as 00 00 00 1E.
     */
    void sendResponse(int result) {
	try {
	    ByteArrayOutputStream outs = new ByteArrayOutputStream();
	    DataOutputStream dataoutput = new DataOutputStream(outs);
	    dataoutput.writeInt(result);
	    dataoutput.flush();
	    
	    byte [] response = outs.toByteArray();
	    
	    outs.reset();
	    outs.close();
	    dataoutput.close();
	    
	    mainSession.send(ID, uniqueID, response);

	} catch (IOException ex) {
	    err(NmsUtil.GetString("IO Error sending Respons to applet.") + ex);
	}
    }
    
    
    public void close() {
	
    }
    
    private void err(String s) {
	// Logging is skipped when the logger has not been set up, instead of throwing.
	if (NmsLogMgr.MISCUSER != null) {
	    NmsLogMgr.MISCUSER.log(s,2);
	}
    }
}
