/*
 * Sets up the front end's listeners and its link to the back end, and checks user logins against
 * the back end. initializeServerSocketFE applies the secondary-port parameters, then resolves a
 * transport class through getTransportClass. That method reads conf/transportProvider.conf and
 * fills the shared static class names and args. It builds two MainSocketServerFE listeners and
 * starts each on its own thread. The initializeClientSocketFE variants create the shared
 * clientSocketFE and set initialized. Login checks go through the registered NmsAuthenticationAPI
 * with an AuthTicket, while lookupBEAPI and getBEServerContext reach back-end objects through the
 * RMI registry at be_host and be_registry_port.
 */
package com.adventnet.nms.util;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.commonbe.BEServerContext;
import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.commonbe.GenericBEAPIImpl;
import com.adventnet.nms.startnms.MainSocketClientFE;
import com.adventnet.nms.startnms.MainSocketServerFE;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.AuthTicket;
import com.adventnet.security.authentication.AuthenticationAPI;
import com.adventnet.security.authentication.AuthenticationException;
import com.adventnet.security.authentication.RMIAccessAPI;
import com.adventnet.security.authentication.RMIAccessException;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * This class manages the FE-to-BE socket connection(s) establishment
 */
public class PureServerUtilsFE {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private PureServerUtilsFE() {
    }

    /**
     * Main client listener, built from the transport class resolved for the requested protocol.
     */
    public static MainSocketServerFE serverSocketFE = null;
    /**
     * Second listener, always built on the TCP server transport with defArgs.
     */
    public static MainSocketServerFE genericServerSocketFE = null;
    public static MainSocketClientFE clientSocketFE = null;
    /**
     * Set to true by each initializeClientSocketFE variant once its client object has been built.
     */
    public static boolean initialized = false;
    /**
     * lookupBEAPI swaps the value "localhost" for this machine's host name before it contacts the
     * registry.
     */
    public static String be_host = "localhost";
    public static int be_port = 2000;
    public static int be_registry_port = 1099;
    public static int max_queue_size = 5000;
    private static final String ENC = "ISO8859_1";

    /**
     * Replaced by the NMS_FE_SECONDARY_PORT parameter when that parameter is present.
     */
    public static String nms_fe_secondary_port = "0";
    public static String nms_fe_secondary_port_dir = "html";

    /**
     * The array copies the port and directory strings when the class loads, so
     * initializeServerSocketFE must also write any overrides into entries 0 and 2. The other three
     * entries stay fixed.
     */
    private static String defArgs[] = {
        nms_fe_secondary_port, "300",
        nms_fe_secondary_port_dir, "NMS_FE_SecondaryPort.html", "false"
    };

    public static void initializeServerSocketFE(String proto) {
        String tmp = null;

    // Each parameter is applied only when it is set; otherwise the field defaults stay in force.
    if ((tmp =  NmsUtil.getParameter("NMS_FE_SECONDARY_PORT"))!= null) {
            nms_fe_secondary_port = tmp;
            defArgs[0]= nms_fe_secondary_port;
            NmsLogMgr.MISCUSER.log("NMS_FE_SECONDARY_PORT : " + nms_fe_secondary_port, 4);
    }

    if ((tmp =  NmsUtil.getParameter("NMS_FE_SECONDARY_PORT_DIR"))!= null) {
    nms_fe_secondary_port_dir = tmp;
    defArgs[2]= nms_fe_secondary_port_dir;
    NmsLogMgr.MISCUSER.log("NMS_FE_SECONDARY_PORT_DIR : " + nms_fe_secondary_port_dir, 4);
    }

    try{
            Class transportClass = getTransportClass(proto);
            // args is read only after getTransportClass has returned, so it already holds the
            // arguments read for proto, or the TCP arguments after a fallback.
            serverSocketFE = new MainSocketServerFE(transportClass, args);

            transportClass = Class.forName("com.adventnet.management.transport.TcpServerTransportImpl");
            genericServerSocketFE = new MainSocketServerFE(transportClass, defArgs, true);

    }
    catch(Exception ee) {
            // When a protocol other than TCP fails, the whole setup is retried with TCP.
            // NmsMainFE.proto is switched to "TCP" so the rest of the front end sees the protocol
            // actually in use. When TCP itself failed, the code only warns and the listener fields
            // can stay null.
            try{
                    NmsLogMgr.MISCERR.fail(" Exception while trying to instantiate MainSocketServerFE for Protocal "+proto, ee)	;

                    if(!proto.equals("TCP")) {
                            SystemUtil.cout.println(" Error while trying to instantiate Transport Provider for "+proto+" , so defaulting to TCP Transport provider")	;
                            NmsLogMgr.MISCUSER.log(" Error while trying to instantiate Transport Provider for "+proto+" , so defaulting to TCP Transport provider",1)	;

                            NmsMainFE.proto = "TCP";
                            Class transportClass = getTransportClass("TCP");

                            serverSocketFE = new MainSocketServerFE(transportClass, args);
                            
                            transportClass = Class.forName("com.adventnet.management.transport.TcpServerTransportImpl");
                            genericServerSocketFE = new MainSocketServerFE(transportClass, defArgs, true);
                    }
                    else {
                            SystemUtil.cout.println("Warning :Default TCP Transport implimentation also fails. You can not able to connect to client. Better  fix the problem and restart the server again")	;
                            NmsLogMgr.MISCERR.log("Warning :Default TCP Transport implimentation also fails. You can not able to connect to client. Better  fix the problem and restart the server again", 1)	;
                    }
            }catch(Exception ee1){
                    SystemUtil.cout.println("Warning :Default TCP Transport implimentation also fails. You can not able to connect to client. Better fix the problem and restart the server ")	;
                    NmsLogMgr.MISCERR.fail("Warning :Default TCP Transport implimentation also fails. You can not able to connect to client. Better fix the problem and restart the server ",ee1)	;
            }
    }

        // Both listeners are created first, and their threads start unless the system property
        // nms.fe.listeners.enabled is set to false. The threads also start when the property is
        // unset.
        if ("false".equalsIgnoreCase(System.getProperty("nms.fe.listeners.enabled"))) {
            NmsLogMgr.MISCUSER.log("WebNMS front-end client listeners are disabled", 1);
            return;
        }
    // Each listener runs on its own thread, and the distinct names tell the two apart among the
    // process's threads.
    Thread serviceObj = new Thread(serverSocketFE);
        serviceObj.setName("MainSocketServerFE");
    serviceObj.start();

    serviceObj = new Thread(genericServerSocketFE);
    serviceObj.setName("GenericSocketServerFE");
    serviceObj.start();

    }

    /**
     * Connects to be_host:be_port on a separate thread, then polls the client's connected flag
     * every 100 ms. There is no timeout, so the caller stays blocked until the back end accepts.
     * An interrupt is printed and the wait goes on.
     */
    public static void initializeClientSocketFE() {
    clientSocketFE =
        new MainSocketClientFE(be_host, be_port);
    Thread clientObj = new Thread(clientSocketFE);
    clientObj.start();
    NmsLogMgr.MISCUSER.log(
        "Waiting for FE server to establish connection with BE", 3);
        //Block the main thread until the FE-BE connection establishes
        while(!clientSocketFE.connected) {
            try {
            Thread.sleep(100); //sleep for 100 milliseconds
            } catch(InterruptedException ie) {
            ie.printStackTrace();
            }
        }
    NmsLogMgr.MISCUSER.log("FE BE connection established", 3);
    initialized = true;
    }

    /**
     * In-process variant: the new client is handed to PureServerUtilsBE.serverSocketBE, which must
     * already exist, so the back-end session is built around it. sendReady is sent only when
     * singleJVM is true. A RemoteException is logged rather than thrown, and if the constructor
     * throws, initialized is not set.
     */
    public static void initializeClientSocketFE(boolean singleJVM) {
    try {
            clientSocketFE = new MainSocketClientFE(singleJVM);
            initialized = true;
            PureServerUtilsBE.serverSocketBE.instantiateMainSocketSessionBE(clientSocketFE);
        if (singleJVM) {
                clientSocketFE.sendReady();
        }
    }
    catch(RemoteException re) {
        NmsLogMgr.MISCERR.fail("Exception while instantiating MainSocketSessionBE"+re,re);
    }
    }

    /**
     * Builds the client for the named protocol and marks the link initialized without waiting for
     * a connection.
     */
    public static void initializeClientSocketFE(String proto) {
    clientSocketFE = new MainSocketClientFE(proto);
    initialized = true;
    }

    /**
     * Parses the entry for proto in conf/transportProvider.conf under PureUtils.rootDir and
     * overwrites the shared serverclassname, clientclassname and args. If anything fails, the
     * stack trace is printed and those fields keep their earlier values.
     */
    private static void readTransPortClassArguments(String proto){

        try	{
                        String file = PureUtils.rootDir+"conf/transportProvider.conf";
                        InputStream fis =CommonUtil.openFile(new File(file));
                TransportXMLReader xmlreader = new TransportXMLReader(fis,proto);//proto is the protocal name
                serverclassname = xmlreader.getServerClassName();
                clientclassname = xmlreader.getClientClassName();
                args=xmlreader.getArguments();
        }catch(Exception e){
                e.printStackTrace();
        }
    }

    /**
     * Starts from the TCP server class, so there is a result even when the configuration names
     * nothing. If the configuration names a server class, that class is loaded instead. If loading
     * fails, the TCP class is restored, the TCP arguments are re-read and NmsMainFE.proto is set
     * to "TCP". Example: proto "UDP" naming a class missing from the classpath ends with
     * TcpServerTransportImpl and the TCP arguments.
     */
    private static Class getTransportClass(String proto){
        Class cls = null;
        // in case all else fails, always default to the TCP class
        try {
                cls = Class.forName("com.adventnet.management.transport.TcpServerTransportImpl");

        } catch(Exception ee) { ee.printStackTrace();}

        readTransPortClassArguments(proto);
        // An empty or null class name from the configuration keeps the TCP class chosen above.
        if(serverclassname!=null && !serverclassname.equals("")){
        try{
                                cls = Class.forName(serverclassname) ;
                if(cls ==null){
                        NmsLogMgr.MISCUSER.log("No such class found: "+serverclassname, 2);
                }
        }catch(Exception e){
                        NmsLogMgr.MISCERR.fail("Exception in loading class "+serverclassname,e);
                        NmsLogMgr.MISCERR.fail(". Defaulting to TCP communication between client & server",null);
                        try{
                                cls = Class.forName("com.adventnet.management.transport.TcpServerTransportImpl")	;
                                readTransPortClassArguments("TCP");
                                NmsMainFE.proto = "TCP";
                        } catch(Exception ee) { 
                                NmsLogMgr.MISCERR.fail("Exception in loading class com.adventnet.management.transport.TcpServerTransportImpl",e);
                                ee.printStackTrace();}
                }
        }
        return cls;
    }

        /**
         * Stays empty until a configuration read succeeds; the main listener receives whatever the
         * latest read left here.
         */
        private static String[] args = new String[]{};

        /**
         * Returns the shared array itself, as filled by the most recent configuration read.
         */
        public static String[] getTransportServerArgs(){
                return args;
        }
        /**
         * Overwritten by each configuration read; getClientTransportClassName reports the current
         * value.
         */
        private static String clientclassname = "com.adventnet.management.transport.TcpClientTransportImpl";

        private static String serverclassname = "com.adventnet.management.transport.TcpClientTransportImpl";

        public static String getClientTransportClassName(){
                return clientclassname;
        }

    /**
     * Validate the user and return whether the login is valid or not
     * @param userName the user name that need to be verified
     * @param password the password for the above user
     * @return a boolean indicating whether the given username and password is correct or not.
     */
    public static boolean isPasswordCorrect(String userName,String password) throws AuthenticationException{
        // Same check with no user properties attached to the ticket.
        return isPasswordCorrect(userName,password,null);
    }

    /**
     * Blank input or a missing API gives false. Otherwise a challenge is fetched for the user and
     * AuthUtil derives a key from the user, password and challenge. The key and userProps are
     * placed in an AuthTicket that the API verifies.
     */
    public static boolean isPasswordCorrect(String userName, String password, Properties userProps) throws AuthenticationException {

        // Whitespace-only values count as blank, so a password of "  " is rejected before any
        // remote call.
        if (userName == null || userName.trim().length() == 0 || password == null || password.trim().length() == 0)
        		return false;

	    boolean status = false;
	    String challenge = "";
        String regAPIName = "NmsAuthenticationAPI";
        AuthenticationAPI authenAPI = null;
        authenAPI = (AuthenticationAPI) NmsUtil.getAPI(regAPIName);
	    try {
            if (authenAPI == null) {
	            NmsLogMgr.MISCERR.fail("AuthenticationAPI is null!! Cannot validate the password", null);
	            return status;
	        }
	        challenge = authenAPI.getChallenge(userName);
        }
	    catch (AuthenticationException e) {
            // An unknown user is matched by its localized message and ends the check quietly.
            // Other challenge errors are logged, and the flow goes on with the empty challenge.
            if (e.getMessage().equals(NmsUtil.GetString("No such user")))
	            return status;
	        NmsLogMgr.MISCERR.fail("Exception in getting the challenge", e);
        }
	    catch (RemoteException re) {
	        NmsLogMgr.MISCERR.fail("Exception in getting the challenge", re);
        }
	    String key = null;
	    try {
	        key = AuthUtil.getChallengeKey(userName, password, challenge);
        }
	    catch(AuthenticationException e) {
	        NmsLogMgr.MISCERR.fail("Exception in verifying the password", e);
        }
	    // If key derivation failed, key is null and the ticket is still sent, leaving the outcome
	    // to verifyCredentials.
	    AuthTicket ticket = new AuthTicket();
	    ticket.setKey(key);
		ticket.setUserProperties(userProps);
	    try {
	        status = authenAPI.verifyCredentials(userName, ticket);
        }
	    catch (RemoteException re) {
	    	NmsLogMgr.MISCERR.fail("Exception in verifying the password", re);
        }
	    return status;
    }

    /**
     * verifyCredentials with the userName and AuthTicket.
     * @param userName UserName to be searched.
     * @param key Key
     * @return true if it is correct credentials else false.
     * @throws AuthenticationException AuthenticationException
     */
     public static boolean authenticateUser(String userName, String key) throws AuthenticationException {
	     // Same check with no user properties attached to the ticket.
	     return authenticateUser(userName,key,null);
     }

     /**
      * Returns null when the API is not registered or the remote call fails. An
      * AuthenticationException from the API is passed on to the caller.
      */
     public static String getChallenge(String userName) throws AuthenticationException {
       String challenge = "";
       String regAPIName = "NmsAuthenticationAPI";
       AuthenticationAPI authenAPI = null;
       authenAPI = (AuthenticationAPI) NmsUtil.getAPI(regAPIName);
       if (authenAPI == null) {
              NmsLogMgr.MISCERR.fail
                ("AuthenticationAPI is null!! ", null);
              return null;
        }
        try {
          challenge = authenAPI.getChallenge(userName);
          return challenge;
       }
       catch (RemoteException re) {
      	NmsLogMgr.MISCERR.fail("Exception in getting the challenge", re);
      	return null;
       }

     }


         /**
          * verifyCredentials with the userName and AuthTicket.
          * @param userName UserName to be searched.
          * @param key Key
          * @return true if it is correct credentials else false.
          * @throws AuthenticationException AuthenticationException
          */
          public static boolean authenticateUser(String userName, String key, Properties userProps) throws AuthenticationException {
                                                        
	     // Unlike isPasswordCorrect, the caller supplies an already derived key, for example one
	     // computed from getChallenge's result, so only the user name is checked for blanks.
	     if (userName == null || userName.trim().length() == 0) return false;
	     boolean status = false;
	     String regAPIName = "NmsAuthenticationAPI";
	     AuthenticationAPI authenAPI = null;
		 authenAPI = (AuthenticationAPI) NmsUtil.getAPI(regAPIName);
	     AuthTicket ticket = new AuthTicket();
	     ticket.setKey(key);
	     ticket.setUserProperties(userProps);
	     try {
             if (authenAPI != null)
        	 status = authenAPI.verifyCredentials(userName, ticket);
             else {
                 NmsLogMgr.MISCERR.fail("AuthenticationAPI is null!! Cannot validate the password", null);
             }
		 }
	     catch (RemoteException re) {
    	 NmsLogMgr.MISCERR.fail("Exception in verifying the password", re);
		 }
	     return status;
	}

    /**
     * Secure mode is on only when the BE_IN_SECURE_MODE command-line property equals "true",
     * ignoring case. In that mode the USERNAME and PASSWORD properties are answered against a
     * challenge from the registry's RMIAccessAPI, and the API is requested through it. Otherwise
     * the named object is looked up directly in the registry.
     */
    public static Remote lookupBEAPI(String apiName) throws NotBoundException, RemoteException, MalformedURLException,
            AuthenticationException,RMIAccessException,UnknownHostException {
		
    	Properties commandLineProps	= NmsMainFE.getCommandLineProps();
    	String beSecure = (String) commandLineProps.get("BE_IN_SECURE_MODE");
		Remote api;
    	String host = PureServerUtilsFE.be_host;
		if(host.equals("localhost")) {
		    host = InetAddress.getLocalHost().getHostName();
		}   	
    	if (beSecure != null && beSecure.equalsIgnoreCase("true")){
    		String userName = (String) commandLineProps.get("USERNAME");
    		String password = (String) commandLineProps.get("PASSWORD");
    		
            RMIAccessAPI rmiApi = (RMIAccessAPI) NmsUtil.lookupObjectInRegistry(host,
                    PureServerUtilsFE.be_registry_port, "RMIAccessAPI");
            String challenge = rmiApi.getChallenge(userName);
            String keyFE = AuthUtil.getChallengeKey(userName,password,challenge);
            AuthTicket ticketFE = new AuthTicket();
            ticketFE.setKey(keyFE);
            
            api = rmiApi.getAPI(userName,ticketFE,apiName);
            // When the access API returns nothing for this name, the plain registry lookup is
            // tried as a second route.
            if(api == null){
                api = (Remote) NmsUtil.lookupObjectInRegistry(host,PureServerUtilsFE.be_registry_port,apiName);
            }
    	}else{
    	      api = (Remote) NmsUtil.lookupObjectInRegistry(host,PureServerUtilsFE.be_registry_port,apiName);
    	}
            return api;
    }    
    
	/**
	 * In a single JVM the in-process GenericBEAPIImpl singleton is used; otherwise the remote
	 * GenericBEAPI is looked up. Any exception is printed and null is returned, so callers must
	 * handle a null context.
	 */
	public static BEServerContext getBEServerContext()	{
        BEServerContext svrCntxt = null;
		GenericBEAPI genBEAPI = null;
		try	{
			if (NmsMainFE.singleJVM)	{
                genBEAPI = GenericBEAPIImpl.getInstance();
            } else	{
                genBEAPI = (GenericBEAPI) lookupBEAPI("GenericBEAPI");
			}
            svrCntxt = genBEAPI.getBEServerContext();
        }
        catch (Exception e) {
			e.printStackTrace();
		}
        return svrCntxt;
	}
}
