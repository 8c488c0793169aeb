/*
 * Serves frontend connections for the backend in one of two modes. In socket mode, run() listens
 * on the loopback address and starts a MainSocketSessionBE thread for each accepted connection. In
 * RMI mode, the object is bound in the registry as MainSocketAPIBE and start() creates a session
 * for each remote call. Module managers collected in mgrTable by registerForResponses are
 * initialized on sessions through createSessions and instantiateMainSocketSessionBE. Every
 * constructor registers for shutdown, and shutDown undoes whichever mode the protocol field
 * selects.
 */
package com.adventnet.nms.startnms;

import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.startnms.rmi.MainSessionRemoteInterface;
import com.adventnet.nms.startnms.rmi.MainSocketAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.ShutDownObserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class accepts the connections received from the frontend
 * on the loopback address and runs a session thread for each of them.
 * It also initializes the registered module managers on the sessions.
 *
 *@see GenericConstants
 *
 */
public class MainSocketServerBE extends UnicastRemoteObject implements MainSocketAPI, Runnable,ShutDownObserver
{
	private String protocol = ""; 
	Vector mgrTable= new Vector();
	/**
	 * Port that run() binds; 0 lets the system pick a free one, which getLocalPort then reports.
	 */
	public int nmsSocketPortBE = 2000;
	private int localPort;

	private ServerSocket s=null;
	
	public MainSocketServerBE(int port) throws RemoteException
	{	
		this( port, false);
	}
	
	public MainSocketServerBE(int port, boolean anyPort) throws RemoteException
	{	
		this();
		// Example: (0, true) binds any free port, (3000, false) binds 3000, and (0, false) or a
		// negative port keeps 2000.
		if(anyPort && port == 0){
			this.nmsSocketPortBE = port;
		}
		else if(port > 0)
		{
			this.nmsSocketPortBE = port;
		}
		


	}
 	public MainSocketServerBE() throws RemoteException{
		PureServerUtils.registerForShutDown(this);
		
	}
    public void instantiateMainSocketSessionBE(SocketConnectionBE clientSocket) throws RemoteException
    {
	MainSocketSessionBE session = new MainSocketSessionBE(clientSocket);

	    Enumeration e =  mgrTable.elements();
	    while(e.hasMoreElements())
	    {
		SocketServerConnectionBE ssc = (SocketServerConnectionBE)e.nextElement();
		ssc.init(session);
	    }
	    // The session is also published in PureServerUtilsBE.specialSessionBE, replacing any
	    // earlier one.
	    PureServerUtilsBE.specialSessionBE = session;	
    }

    public void run() 
	{
		NmsLogMgr.MISCUSER.log((NmsUtil.GetString("Starting WebNMS Server (BackEnd) on port - bind to loopbackaddress")+nmsSocketPortBE),1);
		try 
		{
			// Allows a backlog of 300 pending connections; binding only to loopback means only
			// local processes can connect.
			s=new ServerSocket(nmsSocketPortBE,300,InetAddress.getLoopbackAddress());
		} 
		catch (IOException e1) 
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception starting WebNMS Server (BackEnd) on port ")+nmsSocketPortBE ,e1);
			return;
		}
		localPort = s.getLocalPort();
		NmsLogMgr.MISCUSER.log((NmsUtil.GetString("NMSBEServer Started on port: ")+String.valueOf(s.getLocalPort())),1);
		Socket s1;
		MainSocketSessionBE session;
		while(s!=null)
		{
			try 
			{
				s1 = s.accept();
				
				// Each connection gets its own session thread named after the peer address, and
				// the loop pauses 2 s before accepting the next one.
				session = new MainSocketSessionBE(s1);
			
				Thread thread = new Thread(session,"MainSocketSessionBE-"+s1.getInetAddress().getHostAddress());
			
				thread.start();
				try{
					Thread.sleep(2000);
				}catch(Exception e){
				}

			} 
			catch (IOException e) 
			{
				// An IOException from accept ends run() for good.
				NmsLogMgr.MISCUSER.log((NmsUtil.GetString("NmsBEServer IO Error - ")+e),2);
				return;
			}
		}
	}
	
	public void createSessions(MainSocketSessionBE session)
	{
		Enumeration e =  mgrTable.elements();
		while(e.hasMoreElements())
		{
			SocketServerConnectionBE ssc = (SocketServerConnectionBE)e.nextElement();
			ssc.init(session);
		}
	}
	
	public int getLocalPort()
	{
		return localPort;
	}
	
	public synchronized void registerForResponses(SocketServerConnectionBE servClient) 
	{
		mgrTable.addElement(servClient);
		registryport=NmsUtil.getRegistryPort();
		if(registryport == -1){
			registryport = 1099;
		}
		// The object is bound only once, on the first registration in RMI mode. A failed bind
		// leaves the flag false, so the next registration tries again.
		if( protocol.equals("RMI") && objectBoundInRegistry == false) 
		{
			try 
			{
				RMIUtil.bindObjectInRegistry((MainSocketAPI) this, "MainSocketAPIBE", true);
				objectBoundInRegistry = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	private boolean objectBoundInRegistry = false;
	private int registryport=1099;

	public MainSocketServerBE(String proto) throws RemoteException
	{
		this();

		// Any protocol other than exactly "RMI" leaves the object in socket mode, served by run().
		if(proto.equals("RMI"))
		{
			protocol = "RMI";
		}
    }

	public MainSessionRemoteInterface start() throws RemoteException
    {
	String hname = "";
	try
	{
	    // getClientHost works only inside a remote call; otherwise the host is logged as Unknown.
	    hname = getClientHost();
	}
	catch(Exception e)
	{
	    hname = "Unknown";
	}
	NmsLogMgr.MISCUSER.log((NmsUtil.GetString("FE has connected thru RMI From Host :")+hname),1);
	
	MainSocketSessionBE session = new MainSocketSessionBE();

	Thread t = new Thread(session);
	t.start();
	// The session is returned to the remote caller as its MainSessionRemoteInterface while the
	// session's own thread runs.
	return session;
    }

	public MainSessionRemoteInterface start(String timeAtWhichClientConnects) throws RemoteException
    {
		return null;
    }

	public MainSessionRemoteInterface start(String moduleID,String timeAtWhichClientConnects) throws RemoteException
    {
		return null;

    }
	public void shutDown(){
		if( protocol.equals("RMI") ) 
		{
		  try 
		  {
		  	UnicastRemoteObject.unexportObject((MainSocketAPI) this, true);
		  }
		  catch (Exception e) 
		  {
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in unexporting MainSocketAPIBE : ")+e,null);
		  }
		  try 
		  {
		  	NmsUtil.unbindObjectFromRegistry("MainSocketAPIBE");
		  }
		  catch (Exception e) 
		  {
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in unbinding MainSocketAPIBE : ")+e,null);
			}
		}
		else{
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Closing the ServerSocket started in BE"),3);
			try{
			ServerSocket cleanSocket  = null;
			cleanSocket = s;
			// s is nulled before the wake-up so that run() leaves its loop once accept returns.
			// The wake-up connection itself is still given a session first.
			s = null;
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Binding port to loopbackaddress : "+nmsSocketPortBE),3);
			// The wake-up connects to localPort, the actual bound port, which also covers a
			// requested port of 0.
			new Socket(InetAddress.getLoopbackAddress(),localPort); // wakes up the blocking accept() in run()
			cleanSocket.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	private static int sequenceId =1;
	public static int getSequenceId()
	{
		// Returns 1, 2, 3 and so on across all instances; after Integer.MAX_VALUE it wraps to
		// negative values.
		return sequenceId++;
	}
}
