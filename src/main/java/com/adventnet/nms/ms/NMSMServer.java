package com.adventnet.nms.ms;

import com.adventnet.management.MSPollServer;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.transport.LogInterface;
import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.management.transport.TransportException;
import com.adventnet.management.transport.TransportProvider;
import com.adventnet.management.xml.MSXmlProcessor;
import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketServerConnectionBE;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;

import java.util.Vector;

/**
 * This module is used to initialize the MS Engine.
 */
public class NMSMServer extends Thread  //thread for MS server,MS Server thread
            implements RunProcessInterface, SocketServerConnectionBE,TransportProvider
{
    private boolean initialized = false;
	private boolean stop = false;

 	private MSXmlProcessor mserver = null;
 	private String[] sasArgs = null;

    /**
     * This method invokes the MS Engine main() to initialize the MS Engine instance.
     */
    public void callMain(String[] args)
    {

        LogMgr.MISCUSER.log(NmsUtil.GetString("Main called : MS Server"),1);

        // These static settings are applied before getInstance creates the engine instance from
        // args.
        MSXmlProcessor.setTransportProvider(this);
        MSXmlProcessor.setLogging(false);
        System.getProperties().put("MS_ROOT_DIR", PureUtils.rootDir);

        mserver = MSXmlProcessor.getInstance(args);

        // run() registers for client connections and starts the engine on this thread. initialized
        // is set right after start(), possibly before run() has done either.
        start();  //by super
        initialized = true;
        LogMgr.MISCUSER.log(NmsUtil.GetString("NMSMServer module Initialized"),1);
    }
    /**
     * This method returns whether the module was initialized (MS Engine loaded) or not
     */
    public boolean isInitialized()
    {
        return initialized;
    }

    public static void main(String[] args)
    {
        NMSMServer msxml = new NMSMServer();
        msxml.callMain(args);
    }

    public void run()
    {
        // register for the client connections of the server socket
        PureServerUtilsBE.serverSocketBE.registerForResponses(this);
 	    mserver.start();  //invoking start from MSXmlProcessor
    }



	public void init(MainSocketSessionBE be)
	{
		// One MSessionBE is created per client connection. Its constructor registers it with that
		// socket session.
		MSessionBE msessionbe = new MSessionBE(be,this);//for each client connection a MS Session is invoked to service it
	}

    /**
     * Stops the MS Engine and the pending session requests.
     */
    public void shutDown()
    {
        // Setting stop lets a caller blocked in open() return null instead of waiting for a
        // session.
        stop = true;
		MSPollServer.shutDown = true;
        mserver.stop();
    }

	private Vector sessions = new Vector(1,1);
	private LogInterface log = null;
	public void setLogInterface(LogInterface log)
	{
		this.log = log;
	}

	public void init(Object[] args) throws TransportException {}

	/**
	 * Called by MSessionBE for each READY. open() hands these out in the order they were added.
	 */
	public void createNewSession(SessionTransportProvider stp)
	{
		sessions.addElement(stp);
	}

 	public SessionTransportProvider open(String[] parameters) throws TransportException
	{
		// Polls every 10 ms until a session is queued or shutDown is called.
		while(sessions.size() == 0 && !stop)
		{
			try
			{
				Thread.sleep(10);
			}
			catch(Exception ex){}
		}
		// After shutDown, null is returned even if sessions are still queued.
		if(stop)
		{
			return null;
		}
		SessionTransportProvider mst = (SessionTransportProvider)sessions.elementAt(0);
		sessions.removeElementAt(0);
		return mst;

	}
	public void close() throws TransportException{}
}
