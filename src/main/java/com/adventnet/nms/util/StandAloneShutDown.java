package com.adventnet.nms.util;

import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.nms.admin.ShutDownAPI;
import com.adventnet.nms.admin.ShutDownException;
import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.startnms.GenericConstants;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.AuthenticationAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.UnmarshalException;

/**
 * This class shuts down the server, first through TCP and
 * otherwise through the web server.
 */
public class StandAloneShutDown implements Runnable ,GenericConstants
{
	static String Usage = NmsUtil.GetString("java StandAloneShutDown [-h host] [-wp webServerPort] [-tp tcpPort] [-u username] [-p password]");

	private static String NL = System.getProperty("line.separator");

	private String host = null;
	private String webServerPort = null;
	private String tcpPort = null;
	private String user = null;
	private String password = null;

	private Thread checkConnection = null;
	private boolean connectionEstablished = false;
	private int timeOut = 60; // in seconds
	private int sleepPeriod = 250;
	/**
	 * 60 s timeout over 250 ms sleeps gives 240 polls before checkConnection() gives up.
	 */
	private int retry = timeOut * 1000 / sleepPeriod;
	private boolean checkConnectionInProgress = true;

	/**
	 * Waits until the web server connection check finishes or times out.
	 */
	private void checkConnection()
	{
		int count = 0;
		System.out.print(NL+NmsUtil.GetString("Trying to connect to web server .")); //No I18N
		checkConnection = new Thread(this,"checkconnection"); //No I18N
		checkConnection.start();

		// The flag is cleared only by run() in its finally block; it is not volatile, and this
		// loop relies on seeing that write.
		while(checkConnectionInProgress == true){
			// One dot per four polls, so roughly one dot per second of waiting.
			if((count%4) == 0){
				System.out.print(".");//No I18N
			}
			try{
				Thread.sleep(sleepPeriod);
			}
			catch(InterruptedException e)
			{
				return;
			}
			count++;

			// After 240 polls the checker thread is stopped and the method returns with
			// connectionEstablished still false.
			if(count >= retry)
			{
				if(checkConnection != null){
					checkConnection.stop();
					System.out.println(". "+NmsUtil.GetString("failed") +NL); //No I18N
					return;
				}
			}
		}
	}


	/**
	 *  Shuts down the server.
	 */
	public void shutDownServer(String host , String webServerPort ,String tcpPort , String user , String password) throws Exception
	{
		// Resolves the given name and keeps the host name the resolver returns; an unresolvable
		// host throws here, before any shutdown attempt.
		this.host = InetAddress.getByName(host).getHostName();
		this.webServerPort = webServerPort;
		this.tcpPort = tcpPort;
		this.user = user;
		this.password = password;

		String errMsg="";
		
		try
		{
			//trying to Shutdown thru tcp
			if(checkStr(host)&&checkStr(tcpPort)){
				if(tcpShutDown()){
					return;
				}
			}
		}
		catch(Exception ex)
		{
			// Only ShutDownException (authentication, authorization or server-side failure) is
			// passed on; any other TCP failure falls through to the web server attempt, or is
			// reported when no web server attempt can follow.
			if(ex instanceof ShutDownException)
			{                            
				errMsg += "StandAloneShutDown.shutDownServer::: Exception : "+ex.getMessage();
				throw ex;
			}
			else if(!(checkStr(host) && checkStr(webServerPort)))
			{
				errMsg += "StandAloneShutDown.shutDownServer::: Exception : "+ex.getMessage();
			}
		}

		// trying to Shutdown thru Web server
		if(checkStr(host) && checkStr(webServerPort) ){
			System.out.println(NmsUtil.GetString("Trying to ShutDown thru the Web Server")+NL); //No I18N

			checkConnection();

			if(connectionEstablished != true){
                                System.out.println(NmsUtil.GetString("Could not establish connection to Web Server at host ")+host + NL);
                                errMsg += "StandAloneShutDown.shutDownServer::: "+NmsUtil.GetString("Could not establish connection to Web Server at host ")+host;                                 
			}
			else
			{
				try
				{
					rmiShutDown();
				}
				catch(ShutDownException se)
				{
					throw se;
				}
				catch(Exception ex)
				{
					errMsg += "StandAloneShutDown.shutDownServer::: Exception : "+ex.getMessage();
				}
			}
		}
                // The shutdown action is recorded only when some error text was gathered; the
                // server was then not shut down.
                if(!"".equals(errMsg))
                {
                AMErrorPage.writeShutdownAction(errMsg);
                throw new ShutDownException(errMsg, null, -1);
                }
	}

	private boolean tcpShutDown() throws Exception
	{
		Socket sock= null;
		InetAddress iAddr = null;
		try
		{
			iAddr = InetAddress.getByName(host);
			// A non-numeric tcpPort throws NumberFormatException, which is caught below, reported
			// and rethrown.
			int portNo = new Integer(tcpPort).intValue();

			sock = new Socket(iAddr,portNo);

			// first request with the user name, answered by a challenge
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			DataOutputStream outpStream = new DataOutputStream(bStream);
			// Request 1003 carries only the user name; the server is expected to answer with a
			// challenge string.
			outpStream.writeInt(1003);
			outpStream.writeUTF(user);

			NmsPDU nmsPdu = new NmsPDU("GENERIC_ID","0",bStream.toByteArray());//No I18N
			sendNmsPDU(nmsPdu,sock);

			nmsPdu = receiveNmsPDU(sock);
			String req_type = nmsPdu.id;
			String uniqueID = nmsPdu.uniqueID;
			byte[] data = nmsPdu.data;
			String challenge = null;
			if(req_type.equals("GENERIC_ID"))
			{
				DataInputStream dInput = new DataInputStream(new ByteArrayInputStream(data));
				int requestType = dInput.readInt();

				if(requestType == 1003 ){

					// A 1003 reply without a challenge string ends in EOF and counts as an
					// authentication failure.
					try
					{
						challenge = dInput.readUTF();
					}catch(EOFException e)
					{
						challenge = null;
					}
				}
			}
			if(challenge == null){
				throw new ShutDownException(NmsUtil.GetString("Authentication failed for user ")+user+". "+NmsUtil.GetString("Please verify the user name and password"),null,-1);// No I18N
			}

			bStream = new ByteArrayOutputStream();
			outpStream = new DataOutputStream(bStream);

			String key = AuthUtil.getChallengeKey(user,password,challenge);

			// Request 1002 sends the key computed from user, password and challenge, so the
			// password itself is not written to the socket.
			outpStream.writeInt(1002);
			outpStream.writeUTF(user);
			outpStream.writeUTF(key);//key derived from the challenge
			nmsPdu = new NmsPDU("GENERIC_ID","0",bStream.toByteArray());
			sendNmsPDU(nmsPdu,sock);

			try
			{
				nmsPdu = receiveNmsPDU(sock);
			}
			catch(EOFException eof)
			{
				// The server closed the connection: it went down before its reply was sent.
				return true;
			}
			req_type = nmsPdu.id;
			data = nmsPdu.data;
			if(req_type.equals("GENERIC_ID"))
			{
				DataInputStream dInput = new DataInputStream(new ByteArrayInputStream(data));
				int requestType = dInput.readInt();
				// The result codes handled are 801 authentication failure, 803 authorization
				// failure and 802 shutdown failure; any other code, or a reply other than 1002, is
				// treated as success.
				int resultType = dInput.readInt();
				if(requestType == 1002)
				{
					if(resultType==801)
						throw new ShutDownException(NmsUtil.GetString("Authentication failed for user ")+user+". "+NmsUtil.GetString("Please verify the user name and password"),null,-1);// No I18N
					else if(resultType==803)
						throw new ShutDownException(NmsUtil.GetString("Authorization failed for user ")+user+NmsUtil.GetString(" to do the requested operation"),null,-1);// No I18N
					else if(resultType==802)
						throw new ShutDownException(NmsUtil.GetString("There was a problem in Shutting Down the Web NMS server. Please refer Log files"),null,-1);// No I18N
				}
			}
		}
		catch(Exception e)
		{
			System.out.println(NmsUtil.GetString("Could not Shutdown the server through TCP from the host ")+host + NL); //No I18N
                        // Connection refusal is not recorded as a shutdown action, so the web
                        // server attempt can follow without an error entry.
                        if(!(e instanceof ConnectException))
                        {
                        AMErrorPage.writeShutdownAction("Could not Shutdown the server through TCP from the host "+host+". "+e.getMessage()); //No I18N
                        }

			throw(e);
		}
		finally{
			if(sock != null){
				try{
					sock.close();
				}
				catch(Exception e)
				{
				}
			}

		}
		// Reached only when no exception was thrown and no failure code came back.
		return true;
	}


	/**
	 * Asks the running server for a challenge through its NmsAuthenticationAPI and calls its
	 * ShutDownAPI with the key derived from it, both looked up in the server's RMI registry.
	 */
	private void rmiShutDown() throws Exception
	{
		AuthenticationAPI authAPI = (AuthenticationAPI)NmsUtil.lookupObjectInRegistry(host, "NmsAuthenticationAPI"); //No I18N
		String challenge = authAPI.getChallenge(user);
		if(challenge == null){
			throw new ShutDownException(NmsUtil.GetString("Authentication failed for user ")+user+". "+NmsUtil.GetString("Please verify the user name and password"),null,-1);// No I18N
		}
		ShutDownAPI shutDownAPI = (ShutDownAPI)NmsUtil.lookupObjectInRegistry(host, "ShutDownAPI"); //No I18N
		try
		{
			shutDownAPI.shutDownServer(user, AuthUtil.getChallengeKey(user,password,challenge));
		}
		catch(UnmarshalException ue)
		{
			// The server exits while stopping, so the call usually ends without a reply.
		}
	}

	private void sendNmsPDU(NmsPDU nmsPdu, Socket sock ) throws Exception
	{
		try
		{
			byte[] bArr = NmsPDU.serializeNmsPDU(nmsPdu);
			DataOutputStream sockStream = new DataOutputStream(sock.getOutputStream());
			// Frame layout: a 4-byte length, then the serialized PDU bytes.
			int len = bArr.length;
			sockStream.writeInt(len);
			sockStream.write(bArr,0,len);
			sockStream.flush();
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}

	private NmsPDU receiveNmsPDU(Socket sock) throws Exception
	{
		try
		{
			DataInputStream inp = new DataInputStream(sock.getInputStream());
			// Blocks until the whole frame is read: the length first, then exactly that many bytes;
			// a server that closes the connection ends it with an EOFException, one that does not
			// reply within the time out with a SocketTimeoutException.
			sock.setSoTimeout(timeOut * 1000);
			int length = inp.readInt();
			byte[] barr = new byte[length];
			inp.readFully(barr);
			return NmsPDU.deSerializeNmsPDU(barr);
		}
		catch(Exception ge)
		{
			throw ge;
		}
	}

	private int count=0;


//Thread for checkConnection
	public void run()
	{
		try{
			CheckWebServerConnection webserverConnection = new CheckWebServerConnection();
			webserverConnection.checkWebServerConnection(host,webServerPort);
			connectionEstablished = true;
			System.out.println(". "+NmsUtil.GetString("connected") + NL); //No I18N
		}
		catch(Exception e){
			System.out.println(". "+NmsUtil.GetString("failed") + NL); //No I18N
			return;
		}
		finally{
			// Cleared on both success and failure so the polling loop in checkConnection() stops.
			checkConnectionInProgress = false;
		}

	}

	public static void main(String[] args)
	{
		String[] options = { "-h" , "-wp" , "-tp" , "-u" , "-p" };
		String[] values = {null,  null,     null,    null,   null };

		// Fills values in the same order as options: host, web port, tcp port, user, password.
		new ParseOptions(args,options,values,Usage);
		try{
			try{
				String rootdir = System.getProperty("webnms.rootdir");
				if(rootdir != null)
					PureUtils.rootDir = rootdir;
				NmsUtil.readServerParams();
				FrameworkAPI.initializeResourceBundle();
			}catch(Exception e)
			{
			}
			StandAloneShutDown sh = new StandAloneShutDown();
			sh.shutDownServer(values[0],values[1],values[2],values[3],values[4]);	
			// Printed when shutDownServer returns normally: through TCP or the web server.
			System.out.println(NmsUtil.GetString("The WebNMSServer on host")+ " \"" + values[0] + "\" "+ NmsUtil.GetString("was successfully shutdown")); //No I18N
		}
		catch(ShutDownException se) 
		{
			message(se.getMessage());
		}
		catch(Exception e)
		{
			message(e.getMessage());
		}
	}

	static void message(String message)
	{
		System.err.println(message+ "\n");
	}
	
	private boolean checkStr(String str)
	{
		if((str!=null) && (str.trim().length()>0))
			return true;
		else
			return false;
	}
}
