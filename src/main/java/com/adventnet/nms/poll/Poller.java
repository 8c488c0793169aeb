/*
 * Runs a standalone polling process: main reads keyword-value arguments, starts a shutdown
 * listener, then initialize exports this object over RMI, looks up PollAPI on the server host and
 * registers under the given name, retrying until the lookup returns a stub. It then configures the
 * static PollerMgr and ThresholdUtil fields, adds every PolledData the server assigns to this
 * name, and starts a thread that checks server liveness each minute and cleans old logs when the
 * calendar day changes. The server later calls the remote methods to add, modify or delete polls,
 * push threshold, policy and hash updates, and query collected data, most of it handled by the
 * shared static pollmgr. pollapi and pollmgr stay null until initialize has run.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.poller.util.ListenForShutDown;

import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is the poller of WebNMS. It runs as a separate process, registers
 * itself with the poll engine on the NMS server over RMI and polls the
 * PolledData assigned to it.
 */
 
public class Poller implements RemotePoller
{
    /**
     * Passed to pollmgr.setCleanOldLogs during initialize; default 7.
     */
    private static int     CLEAN_DATA_INTERVAL = 7;
    private static int     DATA_COLLECTION_SNMP_RETRIES = 0;
    /**
     * Copied into RunPoll.DATA_COLLECTION_QUERY_INTERVAL during initialize; default 120000 ms.
     */
    private static long    DATA_COLLECTION_QUERY_INTERVAL = 120000L; // 2 min interval
    private static String  HOST_NAME = "";
    private static boolean DEBUGGING_MODE               = false;
    /**
     * Copied into ThresholdUtil.SNMP_TIMEOUT by setThresholdUtils, both at startup and after each
     * reconnect.
     */
    static int  SNMP_TIMEOUT = 5;
    static String  name = ""; 
    /**
     * Set true once pollapi is obtained and cleared when a liveness call fails; while false,
     * checkServerAlive does nothing, so only one reconnect thread runs until that thread sets it
     * true again.
     */
    private static boolean SERVER_ALIVE = false;
    private static PollAPI pollapi = null;
    public  static PollerMgr pollmgr;
    /**
     * Read by the background thread so that lastRunDate is seeded only on its first pass.
     */
    private transient boolean firstTime = true;
    /**
     * Last day on which log cleanup ran; it is compared by calendar day, not by time.
     */
    private static Date lastRunDate = null;
    private static PollToFaultIfc pfault = null;
    /**
     * Gates logMessage and the startup message; set false when registration fails or the lookup
     * throws, and true again after a successful lookup.
     */
    private boolean logStatus = true;
    /**
     * Read by startTheListener, so setShutDownPort must be called before main builds the Poller to
     * take effect.
     */
    private static int shutdownPort = 8888;
    /**
     * Both hashes start null unless the server pushes them first; they are handed to pollmgr in
     * initialize and again on each update call.
     */
    private Hashtable insertHash = null;
    private Hashtable providerHash = null;
    
    public static void main (String a[])
    {
	    String errorString = "java com.adventnet.nms.poll.Poller [HOST_NAME machine name where the nms server is running] [NAME unique name of this poller] [CLEAN_DATA_INTERVAL interval] [SNMP_TIMEOUT num] [DATA_COLLECTION_SNMP_RETRIES num] [DATA_COLLECTION_QUERY_INTERVAL millis]";
        // Only the first ten arguments are scanned; fewer than four are rejected because HOST_NAME
        // and NAME each need a key and a value.
        int length = a.length;
        if(length > 10) length = 10;
        if (length < 4)
	    {
	        System.out.println (errorString);
	        return;
	    }
        
        // Each scanned argument is tested as a key and its value read from the next position; the
        // index advances by one, so values are also tested as keys. For example "HOST_NAME srv
        // NAME p1" sets HOST_NAME to srv and name to p1.
        for (int i = 0; i < length; i++)
	    {
	        if (a[i].trim ().equals ("HOST_NAME"))
	        {
	            HOST_NAME = a[i+1];
	        }
	        else if (a[i].trim().equals ("NAME"))
	        {
	            name = a[i+1];
	        }
            else if (a[i].trim ().equals ("CLEAN_DATA_INTERVAL"))
            {
                try
                {
                    CLEAN_DATA_INTERVAL = Integer.parseInt (a[i+1]);
                }
                catch (NumberFormatException nfe)
                {
		            System.out.println (errorString);
		            return;
                }
            }
            else if (a[i].trim ().equals ("SNMP_TIMEOUT"))
            {
                try
                {
                    SNMP_TIMEOUT = Integer.parseInt (a[i+1]);
                }
                catch (NumberFormatException nfe)
                {
		            System.out.println (errorString);
		            return;
                }
            }
            else if (a[i].trim ().equals ("DATA_COLLECTION_SNMP_RETRIES"))
            {
                try
                {
                    DATA_COLLECTION_SNMP_RETRIES = Integer.parseInt (a[i+1]);
                }
                catch (NumberFormatException nfe)
                {
		            System.out.println (errorString);
		            return;
                }
            }
            else if (a[i].trim ().equals ("DATA_COLLECTION_QUERY_INTERVAL"))
            {
                try
                {
                    DATA_COLLECTION_QUERY_INTERVAL = Long.parseLong (a[i+1]);
                }
                catch (NumberFormatException nfe)
                {
		            System.out.println (errorString);
		            return;
                }
            }
            else if (a[i].trim().equals("DEBUGGING_MODE"))
            {
                try
                {
                    // Only the exact string "true" enables debugging; any other value leaves the
                    // default false.
                    if(a[i+1].equals("true"))
                    {
                        DEBUGGING_MODE = true;
                    }
                }
                catch(Exception ex)
                {
		            System.out.println (errorString);
		            return;
                }
            }
	    } //for loop ends

	    // HOST_NAME and NAME are required; without them the usage text is printed and nothing
	    // starts.
	    if ( (HOST_NAME == null) || (HOST_NAME.length () <= 0) )
	    {
	        System.out.println (errorString);
	        return;
	    }
	    if ( (name == null) || (name.length () <= 0) )
	    {
	        System.out.println (errorString);
	        return;
	    }

	    // The listener starts before initialize, which can block indefinitely in getPollAPI, so
	    // the process can still be shut down while it waits for the server.
	    Poller poller = new Poller();
	    poller.startTheListener();
	    poller.initialize ();
    }
    
    public static int getShutDownPort()
    {
        return shutdownPort;
    }
    
    public static void setShutDownPort(int shutdownPort)
    {
        Poller.shutdownPort = shutdownPort;
    }
    
    private void startTheListener()
    {
        new ListenForShutDown(shutdownPort).start();
    }
    
    private void initialize()
    {
	    // A failure in this setup is only printed; startup continues with whatever was set up.
	    try
	    {
	        UnicastRemoteObject.exportObject(this);
	        NmsLogMgr.init();
            NmsUtil.setupStdOutErr();
            NmsUtil.readServerParams();
            PureServerUtils.getDatabaseParams();
        }
	    catch (Exception e)
	    {
	        System.out.println (" Error initializing the poller "+ e.getMessage());
            e.printStackTrace();
	    }

        // Blocks until the RMI lookup returns a stub, sleeping one second between attempts.
        pollapi = getPollAPI();
        pfault = getEventGenerationClass();
        SERVER_ALIVE = true;
        // PolledData keeps these as static settings, so every PolledData in this process uses this
        // api and runs in poller mode.
        PolledData.setPollApi(pollapi);
        PolledData.setIsPoller( true );
        // Hashes and retries are set before startPoller, while the log-cleaning interval is set
        // after it.
        pollmgr = new  PollerMgr();
        pollmgr.setInsertHash(insertHash);
        pollmgr.setProviderHash(providerHash);
	    pollmgr.setSnmpRetries(DATA_COLLECTION_SNMP_RETRIES);
	    pollmgr.startPoller();
        pollmgr.setCleanOldLogs(CLEAN_DATA_INTERVAL);
        RunPoll.DATA_COLLECTION_QUERY_INTERVAL = DATA_COLLECTION_QUERY_INTERVAL;
	    DataCollectionConstants.DEBUGGING_MODE = DEBUGGING_MODE;
	    
	    try
	    {
            // Threshold objects and policy hashes are loaded from the server before any poll is
            // added below.
            ThresholdUtil.pfIfc =  pfault;
            ThresholdUtil.threshVector           = pollapi.getAllThresholdObjects();
            ThresholdUtil.policyOidThreshHash    = pollapi.getThreshHashOfOid();
                  
	        setThresholdUtils();
	        // Polled data assigned to this poller's name is added through updatePollerAboutPoll,
	        // the same path the server uses for remote additions.
	        Vector vect = pollapi.fetchPollerSpecificPolldata (name);
	        if( vect != null )
	        {
	            if( vect.size() > 0 )
	            {
		            int size = vect.size();
		            for ( int i = 0 ; i < size ; i++ )
    		        {
	    	            updatePollerAboutPoll( (PolledData) vect.elementAt(i), "addition" );
		            }
		            vect = null;
	            }
	        }
	    }
	    catch(Exception e)
	    {
	        NmsLogMgr.POLLERR.fail("PollAPI err: "+e.getMessage(),e);
	    }
        Runnable runme = new Runnable ()
	    {
	        public void run ()
	        {
    		    Calendar cal = Calendar.getInstance( );
    		    // Seeding lastRunDate with the current time makes the first comparison fall on the
    		    // same day, so no cleanup runs at startup.
    		    if (firstTime) {
                    lastRunDate = new Date();
    	        	cal.setTime(lastRunDate ); 
            }
            while (true)
            {
            	checkServerAlive();

                Date date = new Date ();
        		cal.setTime(date);
    		    Calendar lastCal = Calendar.getInstance ();
    		    lastCal.setTime (lastRunDate);
    		    
    		    // Calendar.MONTH is zero-based, hence the +1; a MONTH value of 0 yields a leading
    		    // "1" in the month-day-year string.
    		    String lastDateString = (lastCal.get(Calendar.MONTH)+1) + "-" + lastCal.get(Calendar.DAY_OF_MONTH) + "-" + lastCal.get(Calendar.YEAR);
    		    String currentDateString = (cal.get(Calendar.MONTH)+1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + "-" + cal.get(Calendar.YEAR);
                firstTime = false;
            
                // Cleanup runs only when the day string changes, so with the one-minute sleep it
                // happens within about a minute after local midnight; lastRunDate moves only then.
                if (!currentDateString.equals(lastDateString)) {
                    pollmgr.cleanOldLogs(lastDateString, currentDateString);
                    lastRunDate = date;
                }
                try
	    	    {
	    	        Thread.currentThread().sleep (60000); // sleep for a minute
	    	    }
	    	    catch (InterruptedException ie){}
            }
	        }
	    };
	    (new Thread (runme)).start ();
        // The startup message is skipped when registration failed or the last lookup threw.
        if (logStatus)
        {
	    	NmsLogMgr.POLLUSER.log("Poller "+name+" started successfully",3);
        }
    }

    private void setThresholdUtils()
    {
	   ThresholdUtil.SNMP_TIMEOUT = SNMP_TIMEOUT;
    }

    private PollAPI getPollAPI ()
    {
        PollAPI papi = null;
        // Looks up "//HOST_NAME/PollAPI" until a non-null stub is obtained.
        while (papi == null)
        {
        try
	    {
	        papi = (PollAPI)Naming.lookup("//"+HOST_NAME+"/PollAPI");
		    if (papi == null)
	        {
		        try
		        {
		            Thread.currentThread ().sleep (1000);
		            papi = getPollAPI ();
		        }
		        catch (InterruptedException ie) {}
	        }
	        else
	        {
		        NmsLogMgr.POLLUSER.log("Got the pollapi successfully",3);
		        logStatus = true;
            }
		    // A false registration result still leaves papi non-null, so the loop ends and returns
		    // the stub; logStatus false then silences later logMessage calls.
		    if (!papi.registerPoller (this, name))
            {
		        logMessage ("Poller - "+name+" not registered to the poll engine", null);
		        logStatus = false;
            }
        }
	    catch(Exception e)
	    {
	        // Any exception from lookup or registration resets papi and waits one second before
	        // the loop tries again.
	        logMessage ("Exception in registering poller with poll engine"+e.getMessage(), e);
            logStatus = false;
            papi = null;
            try
            {
                Thread.currentThread ().sleep (1000);
            }
            catch (InterruptedException ie) {}
	    }
        }
        return papi;
    }

    public void updatePollerAboutDeletion ( String del ) throws RemoteException
    {
	    pollmgr.removePoll (del);
    }

    public void updatePollerAboutPoll (PolledData pd, String newOp) throws RemoteException
    {
        // Only "addition" and "modification" are acted on; any other operation string is ignored.
        if (newOp.equals("addition"))
        {
	        pollmgr.addPoll (pd, true);
        }
        else if (newOp.equals("modification"))
        {
	        pollmgr.modifyPoll (pd);
        }
    }

    public String getName() throws RemoteException
    {
        return name;
    }
    
    public Vector getData (PolledData pd, Date date) throws RemoteException {
        // If pollmgr throws, the error is logged and this empty Vector is returned; the other
        // getData overloads follow the same pattern.
        Vector data = new Vector ();
        try
        {
          data = pollmgr.getData (pd, date);
        }
        catch(Exception e) 
        {
        	 NmsLogMgr.POLLERR.fail("Exception in Poller"+e.getMessage(),e);
        }
        return data;
    }
	public Vector getData (PolledData pd, long startime, long endtime) throws RemoteException
    {
        Vector data = new Vector ();
        try
        {
			data = pollmgr.getData (pd, startime, endtime);
        }
        catch(Exception e) 
        {
        	 NmsLogMgr.POLLERR.fail("Exception in Poller"+e.getMessage(),e);
        }
        return data;
    }
    public Vector getData (PolledData pd, long lasttime) throws RemoteException
    {
        Vector data = new Vector ();
        try
        {
			data = pollmgr.getData (pd, lasttime);
        }
        catch(Exception e) {
        	 NmsLogMgr.POLLERR.fail("Exception in Poller"+e.getMessage(),e);
        }
        return data;
    }

    public void updateAboutPollingPolicies(Hashtable newPolicies) throws RemoteException
    {
    	// Replaces the whole policy hash reference rather than merging entries.
    	ThresholdUtil.policyOidThreshHash = newPolicies;
    }	
    public void updateAboutInsertHash(Hashtable insertHash) throws RemoteException
    {
        // Stored on the instance as well, so a hash pushed before pollmgr exists is still applied
        // when initialize runs.
        this.insertHash = insertHash;
        if (pollmgr != null) pollmgr.setInsertHash(insertHash);
    }    
    public void updatePollerWithProviderHash(Hashtable providerHash) throws RemoteException
    {
        this.providerHash = providerHash;
        if (pollmgr != null) pollmgr.setProviderHash(providerHash);
    }
    
    public void updateAboutThresholdObjects(Vector threshObjects) throws RemoteException
    {
    	// Replaces the threshold list reference wholesale.
    	ThresholdUtil.threshVector = threshObjects;
    }

    public Vector getData (String tableName, PolledData pd, Date date) throws RemoteException 
    {
        Vector data = new Vector ();
        try
        {
          data = pollmgr.getData (tableName, pd, date);
        }
        catch(Exception e) 
        {
        	 NmsLogMgr.POLLERR.fail("Exception in Poller"+e.getMessage(),e);
        }
        return data;
    }
	public Vector getData (String tableName, PolledData pd, long startime, long endtime) throws RemoteException {
        Vector data = new Vector ();
        try
        {
			data = pollmgr.getData (tableName, pd, startime, endtime);
        }
        catch(Exception e)
        {
        	 NmsLogMgr.POLLERR.fail("Exception in Poller"+e.getMessage(),e);
        }
        return data;
    }
    public Vector getData (String tableName, PolledData pd, long lasttime) throws RemoteException
	{
		Vector data = new Vector ();
		try
		{
			data = pollmgr.getData (tableName, pd, lasttime);
		}
		catch(Exception e)
		{
	        NmsLogMgr.POLLERR.fail("Exception in Poller"+e.getMessage(),e);
        }
        return data;
	}    
    private void checkServerAlive()
    {
		// A RemoteException from the liveness call clears SERVER_ALIVE and starts a reconnect
		// thread; other exceptions are not caught here.
		if (SERVER_ALIVE)
		{
		    try
		    {
		        pollapi.isPollerActive (name);
		    }
			catch (RemoteException re)
		    {
		        NmsLogMgr.POLLERR.fail("Problem in sending the alive status to the server"+re.getMessage(), re);
		        SERVER_ALIVE = false;
		        tryConnectingToServer();
		    }
		}
    }
    private void tryConnectingToServer()
    {
		// Reconnecting runs on its own thread so the minute loop keeps doing day checks while
		// getPollAPI retries; only the SNMP timeout is reapplied, and threshold data is not
		// fetched again here.
		Runnable runme = new Runnable ()
		{
		    public void run ()
		    {
			    pollapi = getPollAPI();
                setThresholdUtils();
			    SERVER_ALIVE = true;
                 NmsLogMgr.POLLERR.log ("Got the api's again", 3);
		    }
		};
		Thread t = new Thread (runme, "SERVER_CONNECTOR");
		t.start ();
    }

    public static Vector getPollerSpecificStatsTableNames()
    {
    	  // Uses the static pollapi and returns null when the remote call fails.
    	  try
    	  {
    	  	return pollapi.getTableNames();
  		  }
  		  catch(RemoteException re)
  		  {
  		  	return null;
  		  }
   }
   
   public static String getIndex(MultiplePolledData mpd) {return mpd.getCurrentIndex();}
       
    static void updateNumericTypeOfPd(String pdname, int numericType)
	{
	    // Failures are logged and not rethrown to the caller.
	    try
	    {
	        pollapi.updateNumericTypeOfPd(pdname, numericType);
	    }
	    catch(Exception e)
	    {
            NmsLogMgr.POLLERR.fail("Unable to update the numeric type of the PolledData "+pdname+"  "+e.getMessage(),e);
	    }
	}    

    public void removePolicyFromHash(String pollPolicyName)
    {
        // Removes the named policy from the shared static hash.
        ThresholdUtil.policyOidThreshHash.remove(pollPolicyName);
    }

    private void logMessage (String str, Exception ex) {
    	// Errors are logged only while logStatus is true.
    	if (logStatus) {
    		NmsLogMgr.POLLERR.fail(str,ex);
    	}
    }
    
    public String getHostName() {
    	try {
    		// Returns the local machine's host name, or an empty string if it cannot be resolved.
    		return (InetAddress.getLocalHost ().getHostName ());
    	}
    	catch (Exception ex) {
    		logMessage ("Exception in getting the host name", ex);
    	}
    	return "";
    }

    public void shutDown()
    {
        NmsLogMgr.POLLUSER.log("Shutting down ........",3);
        // Ends the whole JVM with status 0.
        System.exit(0);
    }
    
    public static String getServerName()
    {
        return HOST_NAME;
    }
    
    public Vector getInstances(MultiplePolledData mpd)
    {
        return pollmgr.getInstances(mpd);
    }
    

    private PollToFaultIfc getEventGenerationClass()
    {
	    String eventgen = null;
	    // The class name comes from the "pollToFault" entry of the interfaces list and is
	    // instantiated through its no-argument constructor; any failure, including a missing
	    // entry, is logged and null is returned, which initialize then stores in
	    // ThresholdUtil.pfIfc.
	    eventgen = (String)(NmsUtil.loadInterfacesList().get("pollToFault"));
        PollToFaultIfc pfIfc =null;
	    try
	    {
	        Class cl = Class.forName(eventgen);
	        pfIfc = (PollToFaultIfc)cl.newInstance();
	    }
	    catch(Exception e)
	    {
            NmsLogMgr.POLLERR.fail("Error in getting PollerToFault class "+e.getMessage(), e);
	    }
        	
        return pfIfc;
    }
}
