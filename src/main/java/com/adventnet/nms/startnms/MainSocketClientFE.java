/*
 * Connects a front-end server to its back-end server and relays messages both ways between the
 * back end and the front end's client sessions. Messages travel over a TCP socket as
 * length-prefixed serialized NmsPDU frames, over an RMI session with a callback, or by direct
 * in-process calls in single-JVM mode. Incoming messages are routed by their uniqueId: to the
 * client session named after a '+', to a registered update client, or broadcast to every session.
 * The read loop in run and the RMI send path both fall back to failover when the link fails.
 * Failover notifies listeners, polls the BEFailOver table for the new primary, reconnects, and
 * re-announces the clients.
 */
package com.adventnet.nms.startnms;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.admin.ShutDownException;
import com.adventnet.nms.commonbe.BEServerContext;
import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.commonfe.GenericFEAPIImpl;
import com.adventnet.nms.db.util.DBXmlUtility;
import com.adventnet.nms.fe.admin.ShutDownAPIFEImpl;
import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.fe.common.BEFailOverObserver;
import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.startclient.rmi.RMICallbackInterface;
import com.adventnet.nms.startnms.rmi.MainSessionRemoteInterface;
import com.adventnet.nms.startnms.rmi.MainSocketAPI;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Runnable supplies the socket read loop, and RMICallbackInterface lets the back end push data in
 * RMI mode through receiveServerData.
 */
public class MainSocketClientFE implements Runnable,RMICallbackInterface,SocketConnectionBE{

	/**
	 * When true, send hands messages straight to PureServerUtilsBE.specialSessionBE and sendReady
	 * registers with UpdateMaintainer instead of sending READY.
	 */
	private boolean singleJVM = false;
	/**
	 * Set only by the String constructor; it makes send go through rmiSend instead of the socket.
	 */
	private boolean RMI_MODE = false;
	String hostname = null;
	/**
	 * Stays 0 unless a positive port is given; establishConnection overwrites it during failover,
	 * possibly with -1.
	 */
	int port = 0;
	DataInputStream inp;
	DataOutputStream outp;
	Socket sock;
	boolean firstTime = false;
	/**
	 * Holds the primary back end's ENABLE_RMI_SECURITY value, so a failover target with a
	 * different setting makes the server quit.
	 */
	private boolean primaryRMIStatus = false;
	GenericBEAPI genbeapi = null;
	static int READY = 100;
	public boolean connected = false;
	/**
	 * Maps a client ID to its MainSocketSessionFE; receive finds the ID after the '+' in a
	 * message's uniqueId.
	 */
	Hashtable clientTableFE = new Hashtable(10);
	/**
	 * Maps an ID to an UpdateClient; receive looks incoming messages up here by uniqueId, and
	 * sendClientInformationToBE looks up by "CVC_UPDATE" and "MAP_UPDATE".
	 */
	Hashtable updates = new Hashtable(3);
	/**
	 * Cleared only by getPrimaryBEStatus when NMS_BE_FAILOVER is "false"; the boolean constructor
	 * never calls it, so failover stays enabled there.
	 */
	private boolean failOverNeeded=true; 

	private SessionUpdateClient suc=null;
	public MainSocketClientFE(){
		// default values are localhost,2000
		this("localhost",2000);
	}

	/**
	 * Update clients are created before the host is stored. singleJVM is still false here, so no
	 * local registration happens, and a port of zero or below leaves port at 0.
	 */
	public MainSocketClientFE(String host,int serverPort){
		instantiateUpdateClients();
		hostname = host;
		primaryRMIStatus = getPrimaryBEStatus();
		if(serverPort > 0){
			port = serverPort;
		}
	}

	public MainSocketClientFE(boolean mode){
		// Must be assigned before instantiateUpdateClients so the session update client is
		// registered locally in single-JVM mode.
		singleJVM = mode;
		instantiateUpdateClients();
	}

	/**
	 * Only the session update client is kept in a field; the AcClient and MapUpdateClient objects
	 * are created with this client and not referenced afterwards here.
	 */
	private void instantiateUpdateClients(){
		suc = new SessionUpdateClient(this);
		if(singleJVM)
			CvcMaintainer.registerLocalUpdateClient(suc);
		new AcClient(this);
		new MapUpdateClient(this); // MAP_UPDATE
	}
	/**
	 * Collects this front end's host, protocol, ports and failover retry period and announces them
	 * to the back end.
	 */
	public void sendReady(){
		Properties debugParams = new Properties();
		try{
			debugParams.setProperty("HOSTNAME", InetAddress.getLocalHost().getHostName());
			NmsFEUtil.FEHost = debugParams.getProperty("HOSTNAME");
			debugParams.setProperty("CLIENT_SERVER", NmsMainFE.proto);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		debugParams.setProperty("NMS_FE_SECONDARY_PORT", PureServerUtilsFE.nms_fe_secondary_port);
		debugParams.setProperty("NMS_FE_SECONDARY_PORT_DIR",PureServerUtilsFE.nms_fe_secondary_port_dir);
		if(System.getProperty("webserver.port") != null){
			debugParams.setProperty("WEBSERVER_PORT",System.getProperty("webserver.port"));
			NmsFEUtil.WEBSERVER_PORT = debugParams.getProperty("WEBSERVER_PORT");
		}
		debugParams.setProperty("RMI_REG_PORT", Integer.toString(NmsUtil.getRegistryPort()));
		if(singleJVM){
			debugParams.setProperty("FE_SERVER_TYPE", "PRIMARY");
		}else{
			debugParams.setProperty("FE_SERVER_TYPE", "STANDALONE");
		}
		debugParams.setProperty("MAX_RETRY_PERIOD",Long.toString(NmsMainFE.retry_period_for_failover));
		byte[] data = null;
		// Without webserver.port the READY payload is an empty array; the properties are
		// serialized only when WEBSERVER_PORT is set.
		if(debugParams.getProperty("WEBSERVER_PORT") == null)
			data = new byte[0];
		else
			data = CommonUtil.serializeObject(debugParams);
		if(!singleJVM){
			send("READY",data);
		}else{
			// In single-JVM mode nothing goes over the wire; the properties are registered under
			// the special back-end session's string form.
			UpdateMaintainer.addToFEList(PureServerUtilsBE.specialSessionBE.toString(), debugParams);
		}
	}

	/**
	 * Logs and prints a warning banner, then shuts down through shutDownFEServer, which ends in
	 * System.exit, so statements after a call normally never run.
	 */
	private void  printErrAndQuit(String msg){
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString(msg),1);
		SystemUtil.cout.println("");
		SystemUtil.cout.println(
				"********************************************************************************************************");
		SystemUtil.cout.println(NmsUtil.GetString("WARNING : ")+NmsUtil.GetString(msg));
		SystemUtil.cout.println("                                   "+NmsUtil.GetString("WEB  NMS FE SERVER  QUITS")+"             ");
		SystemUtil.cout.println(
				"********************************************************************************************************");
		shutDownFEServer();
	}
	int connectCount = 0;
	/**
	 * Opens the socket and sends READY, then reads frames until connected turns false. Any failure
	 * to open or announce ends the server.
	 */
	public void run(){
		try{
			timeSch = new TimeoutScheduler(this);
			// If the inner loop ends because connected was cleared elsewhere, this loop reopens to
			// the current hostname and port and sends READY again.
			for (; ;){
				try{
					open();
					sendReady();
				}catch(ConnectException ce){
					printErrAndQuit("Could not connect to the Back End Server in the TCP mode. Please check the BE_PORT number and restart the Front End Server");
					return;
				}catch(UnknownHostException n){
					printErrAndQuit("UnknownHostException while trying to connect Back End Server in TCP mode. The Back End Server hostname is wrong or there is a problem in the Network. Please check and restart the Front End Server");
					return;
				}catch(Exception e){
					printErrAndQuit("Connection to the WebNMS Back End Server cannot be established: The WebNMS Back End server is either down or there is a problem with the Network: Please restart the WebNMS Front End and try again");
					return;
				}
				while(connected){
					try{
						receive();
					}
					catch(Exception e){
						// Once shutDownAllSessions has run, a read error is the expected end of
						// the link, so the loop closes quietly instead of failing over.
						if(shutDownCalled){
							close();
							return;
						}
						NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error communicating with WebNMS Back End Server.")+e,null);
						// In TCP mode a successful failover has already opened new streams through
						// establishConnection, so the read loop continues on the new back end.
						if(!connectToFailOverBE()){
							printErrAndQuit("Connection lost to WebNMS Back End Server. ");
							connected = false;
							close();
							shutDownFEServer();
						}
					}
				}
			}
		}
		catch(Exception e2){
			GenericFEAPIImpl.log(e2.toString());
		}
	}
	/**
	 * Shutdown errors are only printed; the JVM exits with status 0 either way.
	 */
	private void shutDownFEServer(){
		ShutDownAPIFEImpl sdfe = ShutDownAPIFEImpl.getInstance();
		try{
			sdfe.shutDownNMS(true);
		}catch(ShutDownException sde){
			sde.printStackTrace();
		}
		System.exit(0);
	}
	/**
	 * For each session whose user name is in the list, sends the message matching reason, then
	 * cleans the session up. An unrecognised reason still cleans up, only without a message.
	 * Returns true if any session matched and false for an empty table; a null reason throws once
	 * a session matches.
	 */
	public boolean cleanUpUser(Vector userNames,String reason){
		boolean flag = false;
		if(clientTableFE == null || clientTableFE.isEmpty()) return flag;
		for(Enumeration e = clientTableFE.keys();e.hasMoreElements(); ){
			String id = (String)e.nextElement();
			MainSocketSessionFE msfe = (MainSocketSessionFE)clientTableFE.get(id);
			String userName = msfe.getUserName();
			if((userName != null) && (userNames.contains(userName))){
				if(reason.equals("userexpired")){
					NmsLogMgr.MISCUSER.log("As User Expired, Closing session" +
					" in MainSocketClientFE  for "+userName,1);
					msfe.scheduleSend("USER_EXPIRED","0",new byte[0]);
				} else if(reason.equals("userdisabled")){
					NmsLogMgr.MISCUSER.log("As User Disabled, Closing session" +
							" in MainSocketClientFE  for "+userName,1);
					msfe.scheduleSend("USER_DISABLED","0",new byte[0]);
				}
				else if(reason.equals("deleteuser")){ // NO I18N
					NmsLogMgr.MISCUSER.log("As User Deleted, Closing session" +
							" in MainSocketClientFE  for "+userName,1);
					msfe.scheduleSend("USER_REMOVED","0",new byte[0]);
				}
				msfe.cleanUp();
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Both streams are buffered, so every write in send must end with a flush; connected becomes
	 * true only after both streams exist.
	 */
	void open() throws Exception{
		InetAddress addr = InetAddress.getByName(hostname);       
		sock = new Socket(addr,port);
		outp = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
		inp = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
		connected = true;
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Connected to WebNMS BackEnd Server at ")+" Host = "+hostname+" Port = "+port,1);

	}
	/**
	 * connected is cleared even when closing the socket throws.
	 */
	void close(){
		try{
			if (sock != null) sock.close();
		}catch (Exception e1){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error closing socket.")+e1,e1);
		}
		connected = false;
	}

	/**
	 * Set by shutDownAllSessions so that run and rmiSend treat later communication errors as the
	 * expected end.
	 */
	private boolean shutDownCalled = false;
	long startTime; // start of the current failover attempt; bounds the retry period
	/**
	 * Returns false at once if failover is disabled. Otherwise it warns listeners, marks the front
	 * end as not started, and retries until connected or until the retry period since startTime
	 * runs out. A period of zero or less means no limit. On success it re-announces the clients to
	 * the new back end and returns true.
	 */
	boolean connectToFailOverBE(){
		if(failOverNeeded ==false)
			return false;
		SystemUtil.cout.println(NmsUtil.GetString("WebNMS Back End Server Failed. Trying to connect to FailOver Back End Server."));
		informListenersForBEFail();
		NmsMainFE.isStarted = false;
		connected = false;
		long st = System.currentTimeMillis();
		boolean reTry = true;
		startTime = System.currentTimeMillis();
		long sleepSec = NmsMainFE.retry_period_for_failover;
		while(connected == false && reTry){
			if(sleepSec >0){
				// The elapsed time is checked before each attempt, so the attempt in progress
				// still runs after the period is used up.
				reTry = ((System.currentTimeMillis()-startTime)<sleepSec)?true:false;
			}
			
			String hostaddr = null;
			try {
			if(PureServerUtilsFE.be_host.equals("localhost")) {
				hostaddr = InetAddress.getLocalHost().getHostAddress();
			}
			else {
				hostaddr = InetAddress.getByName(PureServerUtilsFE.be_host).getHostAddress();
			}
			}catch(java.net.UnknownHostException e) {
				e.printStackTrace();
			}
			Properties new_primarydetails = getNewPrimaryBEProps(hostaddr);
			// A null result has two meanings: getNewPrimaryBEProps either connected by itself,
			// which sets connected, or found nothing within the period.
			if(new_primarydetails == null){
				if(!connected)
					return false;
				else
					break;
			}
			String ip_addr = new_primarydetails.getProperty("HOSTADDRESS");
			String reg_port = new_primarydetails.getProperty("RMIREGISTRYPORT");
			// A row without an address or registry port leads to another pass of the loop instead
			// of a connection attempt.
			if(ip_addr != null && !(ip_addr.trim().equals("")) && reg_port != null && !(reg_port.trim().equals(""))){
				int regPort = Integer.parseInt(reg_port);
				int beport = -1;
				try{
					// A missing or non-numeric NMSBEPORT leaves the port at -1.
					beport = Integer.parseInt(new_primarydetails.getProperty("NMSBEPORT","-1"));
				}catch(NumberFormatException ne){
					NmsLogMgr.MISCERR.fail(NmsUtil.GetString(" : Invalid value for NMSBEPORT during Failover : ")
						+ new_primarydetails.getProperty("NMSBEPORT") + "." + ne,null );
				}
				connected = establishConnection(ip_addr,beport,regPort);
			}
		}
		if(!connected) return false;
		else{
			informFailOverObservers(PureServerUtilsFE.be_host);
			informListenersForBETakeOver();
			String str = NmsUtil.GetString("Successfully connected to new Primary");
			String msg = str+" "+ NmsUtil.GetString("Web NMS Back End Server \"")+PureServerUtilsFE.be_host+"\"";
			System.out.println(msg);
			SystemUtil.cout.println(msg);
			byte[] data = new byte[1];
			data[0] = 0;
			// CLIENTS_UP_TRUE is sent here directly rather than through sendClientInformationToBE,
			// so registeredForUpdatesFromBE keeps its value.
			send("CLIENTS_UP_TRUE",data);
			sendUserNamesToNewBE();
			long end = System.currentTimeMillis();
			System.out.println("Total time taken by FE for failover in millis "+(end-st));
			NmsMainFE.isStarted = true;
			sendCurrentClientCountToBE("REFRESH_CLIENTCOUNT","RCC+BE");
			return true;
		}
	}
	/**
	 * The host, ports and global PureServerUtilsFE values are updated before any attempt, so even
	 * a failed attempt leaves them pointing at the new host. It looks up GenericBEAPI, waits until
	 * the back end accepts connections, then reconnects by RMI or TCP and sends READY. Returns
	 * false on any lookup or connect failure.
	 */
	private boolean establishConnection(String be_host, int be_port, int be_registry_port){
		this.hostname = be_host;
		PureServerUtilsFE.be_host = be_host;  
		this.port = be_port;
		PureServerUtilsFE.be_port = be_port;
		PureServerUtilsFE.be_registry_port = be_registry_port;
		NmsUtil.setRmiLookUpPort(be_registry_port);
		try{
			genbeapi = (GenericBEAPI)NmsUtil.lookupObjectInRegistry(be_host,be_registry_port, "GenericBEAPI");
			// A remote error while reading the failover back end's setting counts as false, so a
			// primary with RMI security on is treated as a mismatch.
			if(primaryRMIStatus != getFailOverBEStatus())
				printErrAndQuit("RMI SECURE MODE configuration of primary"+
				" and secondary are different.Hence server quits");
		}
		catch(Exception e){
			return false;
		}
		if(genbeapi != null){
			NmsLogMgr.MISCUSER.log(" Trying to establishConnection to " + be_host+"; TCP port : "+be_port+
					"; RMI port"+be_registry_port,4);
			SystemUtil.cout.print("\nReconnected to BE. Waiting for BE to initialize\n");
			try{
				// Polls once a second with no limit until the back end reports it is ready.
				while(!genbeapi.isReadyForConnection()){
					SystemUtil.cout.print(".");
					Thread.sleep(1000);
				}
			}catch(InterruptedException ine){
				// an interrupt ends the wait
			}catch(Exception e){
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while trying to get reference of GenericBEAPI")+" : "+e.getMessage(),null);
				return false;
			}
			SystemUtil.cout.println("\nBE is ready for connection");
			if(RMI_MODE){
				try{
					api =(MainSocketAPI) NmsUtil.lookupObjectInRegistry(PureServerUtilsFE.be_host,
							"MainSocketAPIBE");
					sessionAPI=api.start();
					sessionAPI.addRMICallback(this);
					sendReady();
				}catch(Exception e){
					NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while trying to get reference for MainSocketAPIBE")+" : "+e.getMessage(),null);
					return false;
				}
			}else{
				try{
					open();
					sendReady();
				}catch(Exception e){
					System.err.println("Connection to the new BE Server failed"+e);	
					return false;
				}
			}
			NmsLogMgr.MISCUSER.log(" Established connection to " + be_host+"; TCP port : "+be_port+
					"; RMI port : "+be_registry_port,3);
			return true;
		}
		return false;
	}
	/**
	 * startTime must already be set by connectToFailOverBE, because the shared retry period is
	 * measured from it. Each pass sleeps 10 seconds and then reads the failed host's row. If that
	 * host is PRIMARY again, it connects directly and returns null with connected set. Otherwise
	 * it returns the row of its standby if that row is PRIMARY. With a 60000 ms period, about six
	 * passes run before flag turns false.
	 */
	public Properties getNewPrimaryBEProps(String hostname){
		String query = "select * from BEFailOver where HOSTADDRESS='"+hostname+"'";

		long waitTime = NmsMainFE.retry_period_for_failover;
		boolean flag = true;
		Properties prop = null;
		while(flag){
			try{
				Thread.sleep(10000);
			}catch(InterruptedException ie){
				ie.printStackTrace();
			}
			if(waitTime > 0 )
				flag = ((System.currentTimeMillis()-startTime)<waitTime)?true:false;
			Properties props = executeQueryAndGetProps(query);
			// When no row is found, continue re-tests flag, so the loop ends once the period is
			// over.
			if(props == null) continue;
			// If Server role is PRIMARY connect to it directly
			if(props.getProperty("SERVERROLE").equals("PRIMARY")){

				String primaryBE = props.getProperty("HOSTADDRESS");
				String primaryPort = props.getProperty("NMSBEPORT","-1");
				String primaryRegistryPort = props.getProperty("RMIREGISTRYPORT");
				int be_port = -1; int be_registry_port = -1;
				try{
					be_port = Integer.parseInt(primaryPort);
				}catch(NumberFormatException ne){
					be_port = -1;
				}
				try{
					be_registry_port = Integer.parseInt(primaryRegistryPort);
				}catch(NumberFormatException ne){
					be_registry_port = -1;
				}
				// A failed connection leaves connected false and the loop waits for the next pass.
				connected = establishConnection(primaryBE,be_port,be_registry_port);
				if(connected) {
					prop = null;
					return prop;
				}
			}else{
				// Only a non-empty STANDBYSERVERNAME leads to a second query, for that host in the
				// PRIMARY role.
				if(!props.getProperty("STANDBYSERVERNAME").equals("")){
					query = "select * from BEFailOver where HOSTADDRESS='"+
					props.getProperty("STANDBYSERVERNAME")+"' AND SERVERROLE='PRIMARY'";
					prop = executeQueryAndGetProps(query);
					if(prop == null) continue;
					else return prop;
				}
			}	
		}
		return prop;
	}
	/**
	 * Turns the first row of the result into Properties keyed by the anti-aliased column names.
	 * Returns null if there is no row or if any error occurs, and always closes the result set and
	 * statement.
	 */
	Properties executeQueryAndGetProps(String query){
		Statement st=null;
		ResultSet rs=null;
		Properties properties=null;
		try{
			try{
		
				st=NmsUtil.relapi.query(query,true);
				rs=st.getResultSet();
				ResultSetMetaData rsmd = rs.getMetaData();
				int numberOfColumns = rsmd.getColumnCount();

				if(rs.next()){
					properties=new Properties();
					for(int i=1;i<= numberOfColumns;i++){
						String columnName=rsmd.getColumnName(i);
						String value=rs.getString(columnName);
						// SQL NULL and the literal text "NULL" both become an empty string, so
						// callers test for "" instead of null.
						if(value==null || value.equals("NULL")){
							value="";
						}
						columnName=RelationalUtil.getAntiAlias(columnName);
							properties.setProperty(columnName,value);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
				properties=null;
			}

		}finally{
			try
			{
				if(rs!=null){
					rs.close();
				}
				if(st != null){
					st.close();
				}
			}
			catch(SQLException ex1)
			{
				ex1.printStackTrace();
			}
		}
		return properties;
	}

	//----------- FailOverListener, FailOverObserver related methods --------

	Vector failOverObservers = new Vector();

	public void registerFailOverObserver(BEFailOverObserver bfo){
		failOverObservers.addElement(bfo);
	}
	public boolean deRegisterFailOverObserver(BEFailOverObserver bfo){
		return failOverObservers.removeElement(bfo);
	}

	/**
	 * Notified before failover starts and again after it succeeds.
	 */
	Vector beFailOverListeners = new Vector();

	public void registerBEFailOverListener(BEFailOverListener bfol){
		beFailOverListeners.addElement(bfol);
	}

	public boolean deRegisterBEFailOverListener(BEFailOverListener bfol){
		return beFailOverListeners.removeElement(bfol);
	}

	/**
	 * Filled with the failed back end's details before failover and reused as the old side of the
	 * post-failover event, so the pre notification must come first.
	 */
	Properties failedBEInfo = new Properties();
	void informListenersForBEFail(){
		// The STANDBY row, or null if none is found, goes into the event as the expected
		// replacement.
		String query = "select * from BEFailOver where SERVERROLE ='STANDBY'";
		failedBEInfo.setProperty("HOSTADDRESS", PureServerUtilsFE.be_host);
		failedBEInfo.setProperty("NMSBEPORT",Integer.toString(PureServerUtilsFE.be_port));
		failedBEInfo.setProperty("RMIREGISTRYPORT",Integer.toString(PureServerUtilsFE.be_registry_port));
		Properties props = executeQueryAndGetProps(query);
		
		BEFailOverEvent be = new BEFailOverEvent(failedBEInfo,props);
		for(Enumeration e = beFailOverListeners.elements();e.hasMoreElements();){
			BEFailOverListener bfol = (BEFailOverListener)e.nextElement();
			bfol.preBEFailOverNotification(be);
		}
	}
	/**
	 * Reads the global host and ports after establishConnection has updated them, so they describe
	 * the new back end.
	 */
	void informListenersForBETakeOver(){
		Properties failOverBEInfo = new Properties();
		failOverBEInfo.setProperty("HOSTADDRESS", PureServerUtilsFE.be_host);
		failOverBEInfo.setProperty("NMSBEPORT",Integer.toString(PureServerUtilsFE.be_port));
		failOverBEInfo.setProperty("RMIREGISTRYPORT", Integer.toString(PureServerUtilsFE.be_registry_port));
		
		BEFailOverEvent event = new BEFailOverEvent(failedBEInfo,failOverBEInfo);

		for(Enumeration e = beFailOverListeners.elements();e.hasMoreElements();){
			BEFailOverListener bfol = (BEFailOverListener)e.nextElement();
			bfol.postBEFailOverNotification(event);
		}
	}
	void informFailOverObservers(String newIP){
		for(Enumeration e = failOverObservers.elements();e.hasMoreElements();){
			BEFailOverObserver bfo = (BEFailOverObserver)e.nextElement();
			bfo.reconnectTo(newIP);
		}
	}

	void sendUserNamesToNewBE(){
		for(Enumeration e=clientTableFE.keys();e.hasMoreElements();){
			String Id=e.nextElement().toString();
			MainSocketSessionFE msfe =(MainSocketSessionFE) clientTableFE.get(Id);
			// Generic socket sessions are skipped; every other session re-sends its user name to
			// the new back end.
			if(!msfe.isGenericSocketSession()){
				msfe.resendUserNameToBE();
			}
		}
	}

	/**
	 * A frame is a 4-byte length followed by that many bytes of a serialized NmsPDU. End of stream
	 * and I/O errors propagate to run, which starts failover; a negative length throws from the
	 * array allocation and is handled the same way. A frame that fails to deserialize is only
	 * logged, so the link stays up.
	 */
	void receive() throws IOException{
		int len = inp.readInt();
		byte[] req_data = new byte[len];
		inp.readFully(req_data);
		try{
			NmsPDU pdu1 = NmsPDU.deSerializeNmsPDU(req_data);
			receive(pdu1.id,pdu1.uniqueID,pdu1.data);
		}catch(Exception ex){
			System.err.println(NmsUtil.GetString("Exception in deserializing the NmsPDU")+ex);
		}
	}
	public boolean isInitialized(){
		return PureServerUtilsFE.initialized;
	}
	/**
	 * A uniqueId holding '+' has the form requestId+clientId. For example, "12+abc" goes to
	 * session "abc" as request "12" through scheduleSend, while "0+abc" is sent at once. Without a
	 * '+', the message goes to the notification handler, to the update client registered under
	 * uniqueId, or to the handlers for specific IDs. Anything else is broadcast only when uniqueId
	 * is "0" and is dropped otherwise.
	 */
	public void receive(String id,String uniqueId,byte[] data){
		int index = uniqueId.indexOf("+");
		if(index != -1){
			if(id.equals("BROADCAST_FROM_CLIENT")){
				broadcastToAllClients(id,uniqueId,data);
				return;
			}
			String clientId = uniqueId.substring(index+1);
			String nmsRequestId = uniqueId.substring(0,index);
			MainSocketSessionFE msfe = (MainSocketSessionFE)clientTableFE.get(clientId);
			// A message for a client that is no longer registered is dropped silently.
			if(msfe != null){
				nmsRequestId = nmsRequestId.trim();
				if(nmsRequestId.equals("0"))
					msfe.send(id,nmsRequestId,data);
				else
					msfe.scheduleSend(id,nmsRequestId,data);
			}
			return;
		}else if(id.equals("NOTIFICATION_CLIENT")){
			processNotification(data);
			return;
		}
		UpdateClient uc=(UpdateClient) updates.get(uniqueId);
		if(uc != null){
			uc.send(id,uniqueId,data);
			return;
		}else if(id.equals("MSP_JAVAUI_ID")){
			broadcastToAllClients(id,"0",data);
				NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Notification for reinit/deregister"),1);
			return;
		}
		else if(id.equals("GENERIC_CLIENT")){
			// The payload holds three UTF strings: a user name, an attribute ID and its new value.
			// Each session whose user name matches has its generic session updated, with uniqueId
			// parsed as an int.
			if(singleJVM) return;
			try{
				DataInputStream dins = new DataInputStream(new ByteArrayInputStream(data));
				String sessionID = dins.readUTF();
				String attribID = dins.readUTF();
				String newAttribVal = dins.readUTF();
				for(Enumeration e = clientTableFE.keys();e.hasMoreElements();){
					String sessID = (String)e.nextElement();
					MainSocketSessionFE msfe = (MainSocketSessionFE)clientTableFE.get(sessID);
					if(msfe != null){
						String uid = msfe.getUserName();
						if(sessionID.equals(uid)){
							try{
								int clientID_int = Integer.parseInt(uniqueId);
								msfe.getGenericSession().update(sessionID,clientID_int,attribID,newAttribVal);
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return;
		}else if(id.equals("SAS_PORT") || id.equals("TAS_PORT")){
			// A port that cannot be read is stored as -1.
			int portNo = readPort(data);
			ports.put(id,new Integer(portNo));
			return;
		}
		else{
			// responses with uniqueId 0 go to all clients
			if(uniqueId.equals("0")){
				broadcastToAllClients(id,uniqueId,data);
			}
		}
	}

	/**
	 * Filled from SAS_PORT and TAS_PORT messages; getPort returns null until the named port has
	 * arrived.
	 */
	private Hashtable ports = new Hashtable(1);
	public Integer getPort(String portName){
		if(portName == null) return null;
		return (Integer)ports.get(portName);
	}
	/**
	 * Reads one big-endian int from the start of the payload; a payload shorter than 4 bytes gives
	 * -1.
	 */
	private int readPort(byte[] data){
		int portNo = -1;
		try{
			ByteArrayInputStream byin = new ByteArrayInputStream(data);
			DataInputStream ds = new DataInputStream(byin);
			portNo = ds.readInt();
			ds.close();
			byin.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return portNo;
	}

	public void broadcastMessage(String id,byte[] data){
		broadcastToAllClients(id,"0",data);
		return;
	}
	/**
	 * Any "+clientId" suffix is removed, so "5+xyz" becomes "5" and is scheduled to every
	 * non-generic session, while "0" is sent to each of them at once.
	 */
	public void broadcastToAllClients(String id,String uniqueId,byte[] data){
		int index = uniqueId.indexOf("+");
		if(index != -1){
			uniqueId = uniqueId.substring(0,index);
			uniqueId = uniqueId.trim();
		}
		for (Enumeration e = clientTableFE.keys(); e.hasMoreElements(); ){
			String Id = (String)e.nextElement();
			MainSocketSessionFE msfe = (MainSocketSessionFE)clientTableFE.get(Id);
			if(msfe != null){
				if(!msfe.isGenericSocketSession()){
					if(uniqueId.equals("0"))
						msfe.send(id,uniqueId,data);
					else
						msfe.scheduleSend(id,uniqueId,data);

				}
			}
		}
	}
	/**
	 * The emptiness test comes before the put, so only the first session triggers CLIENTS_UP_TRUE.
	 * Registering a duplicate ID replaces the earlier session.
	 */
	public void registerForResponses(String id,MainSocketSessionFE msfe){
		if(clientTableFE.isEmpty()){
			if(!registeredForUpdatesFromBE){
				sendClientInformationToBE(true);
			}
		}
		clientTableFE.put(id,msfe);
	}

	boolean hasRMIClients = false ;
	/**
	 * Turning RMI clients on registers for updates, and turning them off deregisters only if no
	 * socket sessions remain.
	 */
	public void setHasRMIClients(boolean what){
		hasRMIClients = what;
		if(hasRMIClients ){
			if(! registeredForUpdatesFromBE){
				sendClientInformationToBE(true);
			}
		}else{
			if(clientTableFE.isEmpty()){
				sendClientInformationToBE(false);
			}
		}
	}
	/**
	 * REMOVE_USER is sent even when the ID was not registered. CLIENTS_UP_FALSE follows only when
	 * no sessions and no RMI clients remain.
	 */
	public void deRegisterForResponses(String id){
		clientTableFE.remove(id);
		sendClientDeleteInfoToBE(id); 
		if(clientTableFE.isEmpty() && !hasRMIClients){
			sendClientInformationToBE(false);
		}
	}
	private void sendClientDeleteInfoToBE(String clientID){
		byte[] data = new byte[1];
		data[0] = 0;
		send("REMOVE_USER",clientID,data);
	}
	/**
	 * Records whether CLIENTS_UP_TRUE is the last state reported to the back end.
	 */
	boolean registeredForUpdatesFromBE = false;
	TimeoutScheduler timeSch;

	MainSocketAPI api;
	MainSessionRemoteInterface sessionAPI;
	/* The registeredForUpdatesFromBE flag keeps CLIENTS_UP_TRUE and
	* CLIENTS_UP_FALSE from being sent to the BE more than once in a row */
	public void sendClientInformationToBE(boolean flag){
		byte[] data =new byte[1];
		data[0] = 0;
		if(flag){
			if(!registeredForUpdatesFromBE){
				registeredForUpdatesFromBE = true;
				send("CLIENTS_UP_TRUE",data);
			}
		}else{
			if(!registeredForUpdatesFromBE) return;
			registeredForUpdatesFromBE = false;
			send("CLIENTS_UP_FALSE",data);
			// Once no clients remain, the session and map update clients are told to wipe their
			// state; a missing registration is skipped.
			SessionUpdateClient suc = (SessionUpdateClient)getUpdateClient("CVC_UPDATE");
			if(suc != null)
				suc.callWipeOut();
			MapUpdateClient muc = (MapUpdateClient)getUpdateClient("MAP_UPDATE");
			if(muc != null)
				muc.callWipeOut();
		}
	}
	public void decrementClientCount(){
		send("DECREMENT_CLIENTCOUNT",new byte[0]);
	}
	/**
	 * The ID is matched against an incoming message's uniqueId, not its id; a duplicate ID
	 * replaces the earlier client.
	 */
	public void registerForUpdates(String id,UpdateClient uc){
		updates.put(id,uc);
	}
	public UpdateClient getUpdateClient(String update){
		if(updates == null) return null;
		return (UpdateClient)updates.get(update);
	}
	/**
	 * Both send methods lock this object, so frames written by concurrent threads never interleave
	 * on the stream.
	 */
	public synchronized boolean send(String id,byte[] data){
		return send(id,"0",data);
	}

	/**
	 * A BROADCAST_FROM_CLIENT of type FECLIENTS goes only to this front end's own sessions and
	 * never to the back end. Socket errors return false without starting failover; only the read
	 * loop and rmiSend start it.
	 */
	public synchronized boolean send(String id,String uniqueId,byte[] data){
		if(id.equals("BROADCAST_FROM_CLIENT")){
			if(checkAndAct(id,uniqueId,data)) return true;
		}

		if(!singleJVM){
			if(RMI_MODE){
				return rmiSend(id,uniqueId,data);
			}
			try{
				byte[] serialized_pdu = NmsPDU.serializeNmsPDU(new NmsPDU(id,uniqueId,data));
				int len = serialized_pdu.length;
				outp.writeInt(len);
				outp.write(serialized_pdu,0,len);
				// Without the flush the buffered frame could stay in memory and never reach the
				// back end.
				outp.flush();

				return true;
			}catch(Exception ex){
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in send request")+ex,null);
				return false;
			} 
		}else{
			PureServerUtilsBE.specialSessionBE.receive(id,uniqueId,data);
			return true;
		}
	}
	/**
	 * RMI-mode setup: looks up MainSocketAPIBE, starts a session, exports this object so the back
	 * end can call back, and sends READY. instantiateUpdateClients is not used, so suc stays null.
	 * A missing binding ends the server; other lookup errors are only logged, and construction
	 * still finishes and marks the client connected.
	 */
	public MainSocketClientFE(String rmiParam){
		RMI_MODE = true;
		new SessionUpdateClient(this);
		new AcClient(this);
		new MapUpdateClient(this); // MAP_UPDATE
		try{
			if(PureServerUtilsFE.be_host.equals("localhost")) {
				api =(MainSocketAPI) NmsUtil.lookupObjectInRegistry(
						InetAddress.getLocalHost().getHostName(),
								"MainSocketAPIBE");
			}
			else {
				api =(MainSocketAPI) NmsUtil.lookupObjectInRegistry(PureServerUtilsFE.be_host,
						"MainSocketAPIBE");
			}
			sessionAPI=api.start();
			UnicastRemoteObject.exportObject(this);
			sessionAPI.addRMICallback(this);
			sendReady();
		}
		catch(NotBoundException ne){
			printErrAndQuit("Exception while looking up for the MainSocketAPIBE."+
			" MainSocketAPIBE is not bound in registry");
			return ;
		}
		catch(Exception e){
			NmsLogMgr.MISCERR.fail(" Exception in MainSocketClientFE while trying to get"+
			" reference for MainSocketAPIBE: "+e.getMessage(),e);
		}
		
		timeSch = new  TimeoutScheduler(this);
		primaryRMIStatus = getPrimaryBEStatus();
		connected = true;
	}
	/**
	 * RMI callback entry point; data goes through the same routing as socket frames.
	 */
	public void receiveServerData(byte[] serverdata){
		try{
			NmsPDU pdu1 = NmsPDU.deSerializeNmsPDU(serverdata);
			receive(pdu1.id,pdu1.uniqueID,pdu1.data);
		}catch(Exception ec){
			ec.printStackTrace();
		}
	}
	/**
	 * On failure, unless shutdown has begun, it fails over and then retries the same message
	 * recursively on the new session.
	 */
	private synchronized boolean rmiSend(String id,String uniqueId,byte[] data){
		try{
			byte[] serialized_pdu = NmsPDU.serializeNmsPDU(new NmsPDU(id, uniqueId, data));
			return sessionAPI.sendData(serialized_pdu);
		}catch(Exception e){
			if(shutDownCalled){
				return false;
			}
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in send request")+e,null);
			if(!connectToFailOverBE()){
				printErrAndQuit("Connection lost to the WebNMS Back End Server. ");
				return false;
			}
			return rmiSend(id,uniqueId,data);
		} 		
	}
	// Broadcasts FECLIENTS requests directly to the clients of this FE
	private boolean checkAndAct(String id,String uniqueId,byte[] data){
		ByteArrayInputStream bin = new ByteArrayInputStream(data);
		DataInputStream din = new DataInputStream(bin);
		try{
			// The expected payload is an int, a UTF string, then the UTF request type; the first
			// two are skipped. Data too short throws EOFException, which returns false so the
			// message goes to the back end as usual.
			din.readInt();
			din.readUTF();
			String requestType = din.readUTF();
			if(requestType.equals("FECLIENTS")){
				broadcastToAllClients(id,uniqueId,data);
				return true;
			}
			return false;
		}catch(IOException ie){
			ie.printStackTrace();
			return false;
		}finally{
			try{
				bin.reset();
				bin.close();
				din.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * The flag is set first so that errors caused by the closing link end run without failover.
	 * The back end is told before each session gets CLOSE_SESSION and is cleaned up.
	 */
	void shutDownAllSessions(){
		shutDownCalled = true;
		send("CLOSE_FE_SESSION",new byte[0]);
		for (Enumeration e = clientTableFE.keys(); e.hasMoreElements(); ){
			String Id = (String)e.nextElement();
			MainSocketSessionFE msfe = (MainSocketSessionFE)clientTableFE.get(Id);
			msfe.scheduleSend("CLOSE_SESSION","0",new byte[0]);
			msfe.cleanUp();
		}
	}
	/**
	 * Besides returning whether ENABLE_RMI_SECURITY is "true", ignoring case, this disables
	 * failover when NMS_BE_FAILOVER is "false". A missing property parses as false.
	 */
	private boolean getPrimaryBEStatus(){
		BEServerContext serverContext= PureServerUtilsFE.getBEServerContext();
		String enableRMI = serverContext.getProperty("ENABLE_RMI_SECURITY");
		String failOverNeeded = serverContext.getProperty("NMS_BE_FAILOVER");
		if(failOverNeeded != null){
			if(failOverNeeded.equals("false")){
				this.failOverNeeded=false;
			}
		}
		return new Boolean(enableRMI).booleanValue();
	}
	/**
	 * A remote error reads as false.
	 */
	private boolean getFailOverBEStatus(){
		String enableRMI = "";
		try{
			BEServerContext serverContext= genbeapi.getBEServerContext();
			enableRMI = serverContext.getProperty("ENABLE_RMI_SECURITY");
		}catch(RemoteException re){
			return false;
		}
		return new Boolean(enableRMI).booleanValue();
	}
	/**
	 * The payload starts with the sender's host and web-server port. A notification carrying this
	 * front end's own FEHost plus WEBSERVER_PORT, as set in sendReady, is ignored. Otherwise the
	 * object, bind name, file name and an int mode are read and passed to the DBXmlUtility
	 * listeners.
	 */
	public void processNotification(byte[] data){
		ByteArrayInputStream bin = new ByteArrayInputStream(data);
		DataInputStream din = new DataInputStream(bin);	
		try{
			String srcHostRMIPort = din.readUTF();
			if(!srcHostRMIPort.equals(NmsFEUtil.FEHost
				+ NmsFEUtil.WEBSERVER_PORT)){
				String obj = din.readUTF();
				String bindName = din.readUTF();
				String fileName = din.readUTF();
				int notificationModeStatus= din.readInt();
				DBXmlUtility.getInstance(null).notifyTheListeners
					(obj,notificationModeStatus,bindName,fileName);
			}
		}catch(IOException ie){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error while reading the data for the ID NOTIFICATION_CLIENT.")+ie,null);
			ie.printStackTrace();
		}
		return;
	}
	/**
	 * Reports half the session count rounded up: 5 sessions give 3, 4 give 2, and 0 gives 0. The
	 * count is sent as a serialized String.
	 */
	private void sendCurrentClientCountToBE(String reqID,String uniqueID){
		int count=0;
		if(clientTableFE.size() >0)
			count = (clientTableFE.size()%2==1)?(clientTableFE.size()/2+1):clientTableFE.size()/2;
		byte[] data=CommonUtil.serializeObject(count+"");
		send(reqID,uniqueID,data);
	}
}
