/*
 * Remote object that forwards each telnet or SSH call to a proxy looked up in the RMI registry on
 * the back-end host under its handle name. The constructor registers for back-end failover and
 * tries a first lookup. proxy() repeats the lookup whenever no proxy is held, and
 * postBEFailOverNotification swaps in the proxy from the new back-end host. Every connect, read,
 * write, login and timeout call goes through proxy(), so a failed lookup surfaces as a
 * RemoteException on the next call.
 */
package com.adventnet.nms.fe.telnet.telnetwindow;

import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.telnet.telnetwindow.TelnetProxyClientAPI;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class TelnetProxyClientAPIFEImpl extends UnicastRemoteObject implements TelnetProxyClientAPI,BEFailOverListener
{
	private TelnetProxyClientAPI telnetproxyclient	= null;
    /**
     * Registry name looked up on the back end. The no-argument constructor keeps TELNET.
     */
    private String handleName = "TELNET";
    public TelnetProxyClientAPIFEImpl() throws RemoteException
	{
        this("TELNET");

	}

    public TelnetProxyClientAPIFEImpl(String handleName) throws RemoteException
    {
        this.handleName = handleName;
		// In a single JVM no listener is registered and no lookup is made, so the proxy stays
		// null.
		if(!NmsMainFE.singleJVM)
		{
			try
			{
                // The listener is registered before the lookup, so a failed lookup still gets a
                // failover refresh; calls also retry the lookup while no proxy is held.
                PureServerUtilsFE.clientSocketFE.registerBEFailOverListener( this );

                // A back-end host of localhost is replaced by this machine's host name before the
                // lookup.
                if ( PureServerUtilsFE.be_host.equals( "localhost" ) )
                    telnetproxyclient = (TelnetProxyClientAPI)NmsUtil.lookupObjectInRegistry( InetAddress.getLocalHost().getHostName(), this.handleName );
                else
                    telnetproxyclient = (TelnetProxyClientAPI)NmsUtil.lookupObjectInRegistry( PureServerUtilsFE.be_host, this.handleName );
			}
			catch(Exception e)
			{
				// A failed lookup is only printed. The proxy stays null until proxy() or a
				// failover fills it.
				System.err.println("Exception in getting TelnetProxyAPIImpl : "+e);
			}
		}
    }

	/**
	 * Fills the proxy lazily. If none is held outside a single JVM, it repeats the constructor's
	 * lookup and wraps any failure in a RemoteException with the cause attached. Once a proxy is
	 * held, it is returned without a new lookup.
	 */
	private TelnetProxyClientAPI proxy() throws RemoteException
	{
		if ( telnetproxyclient == null && !NmsMainFE.singleJVM )
		{
			try
			{
				String host = PureServerUtilsFE.be_host.equals( "localhost" ) ? InetAddress.getLocalHost().getHostName() : PureServerUtilsFE.be_host;
				telnetproxyclient = (TelnetProxyClientAPI)NmsUtil.lookupObjectInRegistry( host, this.handleName );
			}
			catch(Exception e)
			{
				throw new RemoteException("Problem getting TELNET/SSH api in TelnetProxyClientAPIFEImpl : "+e, e);
			}
		}
		return telnetproxyclient;
	}

	public int connect(String host,int port) throws IOException,RemoteException
	{
		return proxy().connect(host,port);
	}

	public byte[] readAsByteArray(int handle) throws IOException,RemoteException
	{
		return proxy().readAsByteArray(handle);
	}
    public int connect(String host,int port,String streamHandlerClassName) throws IOException,RemoteException
    {
        return proxy().connect(host,port,streamHandlerClassName);
    }

	public void disconnect(int sessionID) throws IOException,RemoteException
	{
		proxy().disconnect(sessionID);
	}

	public void write(int sessionID,byte c) throws IOException,RemoteException
	{
		proxy().write(sessionID,c);
	}

	public void write(int sessionID,byte[] cmnd) throws IOException,RemoteException
	{
		proxy().write(sessionID,cmnd);
	}

    public void preBEFailOverNotification( BEFailOverEvent event){}

    public void postBEFailOverNotification( BEFailOverEvent event)
	{
        // A null event leaves the current proxy unchanged.
        if ( event == null )
        {
            return;
        }
        String newBeHost = event.getNewBEHost();

		try
		{
            // The new host is used as given, without the localhost replacement. If the lookup
            // throws, the assignment is skipped and the old proxy is kept.
            telnetproxyclient = (TelnetProxyClientAPI)NmsUtil.lookupObjectInRegistry( newBeHost, this.handleName );
            NmsLogMgr.MISCUSER.log("TelnetProxyClientAPIFEImpl : "+telnetproxyclient, 4);
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail("Reconnect Failed : Problem getting TELNET/SSH api in TelnetProxyClientAPIFEImpl : "+e,null);
		}
	}

	public void setSocketTimeout(int sessionID,int timeOut) throws IOException,RemoteException
	{
		proxy().setSocketTimeout(sessionID,timeOut);
	}

	public int read(int sessionID,byte[] readBuffer) throws IOException,RemoteException
	{
		return proxy().read(sessionID,readBuffer);
	}

	public String login(int sessionID,String userName,String password) throws IOException,RemoteException
	{
		return proxy().login(sessionID,userName,password);
	}
}
