package com.adventnet.util;

import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.util.Hashtable;
import java.util.Observable;
import java.util.Properties;
import java.util.Vector;

/* This class offers host, net and broadcast ping through the
 * native ws2ping library. Replies to net and broadcast pings
 * are passed on to the observers.
 */ 

public class NativePing extends Observable
{
    /**
     * Sequence numbers are shared by all instances and wrap back to 11 after passing 65000, so ids
     * stay between 12 and 65001.
     */
    private static int sequencecount = 11;
    private static boolean socketCreated = false;
    private static long latestPingTime = 0;
    /**
     * The reply times by sequence id and the ids still waiting are static, so every NativePing
     * instance shares them.
     */
    private static Hashtable seqHash = new Hashtable();
    private static Vector reqVector = new Vector();
    private static Object lockObject = new Object();
    private static int ICMP_TIME_OUT = 1000;//in ms
    private static int ICMP_RETRIES = 1;
    // if there's no activity for this interval then close the commons socket, automatically
    private static int socketCanBeIdleTime = 180 * 1000;//in ms
    private static int noOfPacketsBeforeSleep = 10; // In ping net
    private static int sleepTimeDuringPingNet = 1; // in ms
    private static int debuggerLevel = 1;

    private static String fileName = "./logs/nativeping_logs.txt";

    /**
     * This counts the net and broadcast pings running now; the socket checker closes the socket
     * only while it is zero.
     */
    private static int pingIsOn = 0;
    native public int sendechotohost(int sequencenumber,String hostname);
    native public int sendechotonet(String netaddr, String netmask,int nopingperhost);
    native public int sendechobroadcast(String netaddr, String netmask);
    native public int createcommonsocket();
    native public void closecommonsocket();
    native public void startthelistener();
    native public void openlogfile(String logfilename);
    native public void setmaxpacketbeforesleep(int value);
    native public void setsleeptimeduringpingnet(int value);
    native public void setdebuggerlevel(int dlevel);
    native public void setprocessid();

    /*
     * Constructor for the NativePing class. It calls the init() method.
     */
    public NativePing()
    {
        init();
    }

    /*
     * This method is called for initialising the NativePing. It sets the 
     * process Id and log file name.
     */
    private void init()
    {
        setprocessid();
        setLogFileName(fileName);
    }

    /*
     * This method sets the ICMP Time out.
     * @param seconds The ICMP time out value
     */
    public static void setIcmpTimeOut(int seconds)
    {
        // The argument is in seconds and is stored in milliseconds, so 2 gives 2000. The value
        // applies to all instances.
        ICMP_TIME_OUT = seconds * 1000;
    }

    /*
     * This method sets the debugger level.
     * @param level, The debugger level
     */
    public void setDebuggerLevel(int level)
    {
        debuggerLevel = level;
        setdebuggerlevel(level);
    }

    /*
     * This method sets the ICMP Retries value.
     * @param retries The ICMP retries value
     */
    public static void setIcmpRetries(int retries)
    {
        ICMP_RETRIES = retries;
    }

    /*
     * This method sets the socket Idle time in seconds.
     * @param seconds The socket idle time 
     */
    public static void setSocketIdleTime(int seconds)
    {
        // The checker sleeps a third of this interval between checks, so with the default 180000
        // ms it wakes every 60 seconds.
        socketCanBeIdleTime = seconds * 1000;
    }

    // In ping net
    /*
     * This method sets the number of packets before sleep in ping net.
     * @param noOfPacketsBeforeSleep The number of packets before sleep
     */
    public void setNoOfPacketsBeforeSleep(int noOfPacketsBeforeSleep)
    {
        NativePing.noOfPacketsBeforeSleep = noOfPacketsBeforeSleep;
        setmaxpacketbeforesleep(noOfPacketsBeforeSleep);
    }

    // in ms
    /*
     * This method sets the sleep time during a ping net.
     * @param sleepTimeDuringPingNet The sleep time during ping net
     */
    public void setSleepTimeDuringPingNet(int sleepTimeDuringPingNet)
    {
        NativePing.sleepTimeDuringPingNet = sleepTimeDuringPingNet;
        setsleeptimeduringpingnet(sleepTimeDuringPingNet);
    }

    /*
     * This method sets the log file name.
     * @param filename The log file name
     */
    public void setLogFileName(String filename)
    {
        fileName = filename;
        openlogfile(filename);
    }

    private boolean unableToCreateSocket = false;
    private int sockErrorCode = 0;
    static
    {
        try
        {
            String dllPath;
            // Only Windows gets the .dll name; every other system loads the .so from the same lib
            // directory under PureUtils.rootDir.
            if(System.getProperty("os.name").startsWith("Windows"))
            {
                dllPath = "lib/ws2ping.dll";
            }
            else
            {
                dllPath = "lib/libws2ping.so";
            }
            System.load(new StringBuffer().append(PureUtils.rootDir).append(dllPath).toString());
        }
        catch(Exception ue)
        {
            logMsg(NmsUtil.GetString("Error while loading ws2ping lib"),null);
        }
    }
    
    private boolean createCommonSocket() throws AccessDeniedException
    {
        unableToCreateSocket = false;
        if(socketCreated == false)
        {
            // The socket is created and the listener started on a separate thread, because
            // startthelistener runs on the thread that calls it.
            Runnable listener = new Runnable()
            {
                public void run()
                {
                    int result = createcommonsocket();
                    if(result == 0)
                    {
                        socketCreated = true;
                        latestPingTime = System.currentTimeMillis();
                        startthelistener();
                    }
                    else
                    {
                        logMsg(NmsUtil.GetString("Unable to create raw socket"),null);
                        unableToCreateSocket = true;
                        sockErrorCode = result;
                    }
                }
            };
            Thread listenerThread = new Thread(listener,"LISTENER");
            listenerThread.start();
            // wait until the listener thread has created the socket or failed
            while (true)
            {
                if(socketCreated)
                {
                    return true;
                }
                else
                {
                    try
                    {
                        Thread.currentThread().sleep(25);
                    }
                    catch(Exception e){}
                    // The failure flag is read after the sleep, so the listener thread has had
                    // time to set it; its error code is kept in sockErrorCode.
                    if(unableToCreateSocket)
                    {
                        throw new AccessDeniedException();
                    }
                }
            }
        }
        return true;
    }

    private void startTheSocketChecker()
    {
        Runnable checker = new Runnable()
        {
            public void run()
            {
                while(true)
                {
                    long diff = System.currentTimeMillis() - latestPingTime;
                    // The socket is never closed while a net or broadcast ping is running, however
                    // long ago the last ping was.
                    if(pingIsOn == 0)
                    {
                        if(diff > socketCanBeIdleTime)
                        {
                            // After closing, the checker thread ends; a new one starts only if
                            // startTheSocketChecker is called again.
                            closeCommonSocket();
                            return;
                        }
                    }
                    try
                    {
                        Thread.currentThread().sleep(socketCanBeIdleTime/3);
                    }
                    catch(Exception e){}
                }
            }
        };
        Thread checkerThread = new Thread(checker,"SOCKET CHECKER");
        checkerThread.start();
    }

    private void closeCommonSocket()
    {
        synchronized(lockObject)
        {
            if(socketCreated)
            {
                closecommonsocket();
                socketCreated = false;
            }
        }
    }

    /**
     * Called by the native code incase of pingnet results. notifies the observers obout this response.
     * @param netaddr long dest address
     */
    public void pingReply(long netaddr)
    {
        // Replies to net and broadcast pings go to the observers as a dotted address string and
        // are not recorded in seqHash.
        String hostaddr = convertAddr(netaddr);
        // Just notify the observers about this response
        setChanged();
        notifyObservers(hostaddr);
    }

    /**
     * disables the socket and tries to create a new socket. This method is called if the socket has gone bad.
     */
    public void recreateSocket() throws AccessDeniedException
    {
        synchronized(lockObject)
        {
            // The flag is reset under the lock, so the next createCommonSocket always starts a new
            // listener thread.
            socketCreated = false;
            createCommonSocket();
        }
    }

    /**
     * Called by the native code when a reply to a host ping arrives.
     * @param index int sequence number of the answered request.
     */
    public void pingResult(int index)
    {
        Long timevalue = new Long(System.currentTimeMillis());
        Integer integerIndex = new Integer(index);
        // A reply whose id is no longer waiting is dropped, so a late reply cannot be mistaken for
        // the answer to a reused id.
        if(reqVector.contains(integerIndex))
        {
            // record the reply time only for requests that are still waiting
            seqHash.put(integerIndex,timevalue);
        }
    }
    
    /**
     * converts a long value to IP Address. Used from Native Method.. called by Native Code
     * @param addr long netaddr for which ip address is needed
     */
    public static String convertAddr(long addr)
    {        
        int originalAddr[] = new int[4];
        for(int i =0;i<4;i++)
        {
            // The top byte comes first: 0xC0A80001 gives 192.168.0.1. Only the low 32 bits of addr
            // are used.
            originalAddr[i] = (int)((addr >> (8 * (3 - i))) & (long)0xff);
        }
        return new String(new StringBuffer().append(originalAddr[0]).append(".").append(originalAddr[1]).append(".").append(originalAddr[2]).append(".").append(originalAddr[3]).toString());
    }
    
    /**
     * calls the native method internally to ping all the ip addresses in the subnet.
     * @param netaddr the ipaddress for which the net is to be pinged
     * @param mask the netmask for which the net is to be pinged
     */
    public void pingNet(String netaddr,String mask)
        throws AccessDeniedException 
    {
        synchronized(lockObject)
        {
            // The counter goes up before the socket check. On the early return below it is not
            // lowered again, and the socket is then never closed for idleness.
            pingIsOn++;
            if(!socketCreated)
            {
                if(createCommonSocket() == false)
                {
                    logMsg(NmsUtil.GetString("Unable to create socket"),null);
                    return;
                }
            }
        }
        int result = -1;
        result = sendechotonet(netaddr,mask,1);
        if(result != 0)
        {
            logMsg(NmsUtil.GetString("Problem in ping net"),null);
        }
        synchronized(lockObject)
        {
            // The idle clock restarts when the net ping ends, so the checker waits a full idle
            // interval after that.
            pingIsOn--;
            latestPingTime = System.currentTimeMillis();
        }
    }

    /**
     * sends a ping request to the host passed as argument.
     * returns the native method result, as an int.  0 means OK, 
     * -1 means failed, other than that value is returned from the 
	 * lower level call
     * @param hostname the hostname to be pinged, 
	 * @return success, or failure, or other integer value
     */
    public int pingHost(String hostname) throws AccessDeniedException
    {
        return pingHost(hostname,ICMP_RETRIES);
    }
    /**
     * sends ping requests to the host passed as first argument. If results is given, it gets the packet loss and response time.
     * @param hostname the hostname to be pinged, 
     * @param retries the number of attempts
     * @param results java.util.Properties parameter to return other details, like 
     * packet loss etc.
     * @return success, or failure, or other integer value
     */
    public int pingHost(String hostname, int retries, Properties results) throws AccessDeniedException
    {
        int result = -1;
        // If retries is 0 or less, nothing is sent and -1 is returned with the loss reported as
        // 100.
        for(int i=0; i< retries;i++)
        {
            result = getResultForTheHost(hostname, ICMP_TIME_OUT, results);
            if(result == 0)
            {
                if(results != null)
                {
                    // i attempts failed before this one succeeded, so the loss is i/(i+1) in whole
                    // percent: success on the third try gives 2*100/3 = 66.
                    results.setProperty("packetLoss", new StringBuffer().append(i * 100/(i + 1)).append("").toString());
                }
                return result;
            }
        }
        if(results != null)
        {
            results.setProperty("packetLoss", "100");
        }
        return result;
    }
    /**
     * sends ping requests to the host passed as first argument, the result of which will be returned here.
     * @param hostname the hostname to be pinged, 
     * @param retries the number of attempts
     * @return success, or failure, or other integer value
     */
    public int pingHost(String hostname, int retries) throws AccessDeniedException
    {
        return pingHost(hostname,retries,null);
    }
    /**
     * this method has to be used if more properties of the ping has to be set. what all properties that can be set are. All of the allowed properties are string value. 
     * 1) hostName. The name of the host. Has to be specified.
     * 2) pingTimeout. The int equvivalent value of string has to be specified. This is the timeout for the tool. Default is 1000.
     * 3) pingRetries. The int equvivalent value of the string has to be specified. This is the retries that the tool has to use. Default is 0.
     * @param props The properties for the system.
     * @return status of the program. 0 for success, -1 for failure.
     */
    public int pingHost(Properties props) throws AccessDeniedException
    {
        int result = -1;
        String hostName  = props.getProperty("hostName");
        if(hostName == null)
        {
            return result;
        }
        int noOfRetries = 0;
        int timeout = 1000;
        String timeoutTmp = props.getProperty("pingTimeout");
        try
        {
            if(timeoutTmp != null)
            {
                timeout = Integer.parseInt(timeoutTmp);
                if(timeout <= 0)
                {
                    timeout = 1000;// The default
                }
            }
        }
        catch(NumberFormatException nfe)
        {
            timeout = 1000;
        }
        String retriesTmp = props.getProperty("pingRetries");
        try
        {
            if(retriesTmp != null)
            {
                noOfRetries = Integer.parseInt(retriesTmp);
            }
        }
        catch(NumberFormatException nfe)
        {
            noOfRetries = 0;
        }
        // pingRetries counts extra attempts, so the host is tried noOfRetries+1 times. A negative
        // value sends nothing.
        for(int i=0; i< noOfRetries+1; i++)
        {
            result = getResultForTheHost(hostName, timeout, null);
            if(result == 0)
            {
                break;
            }
        }
        return result;
    }
    private int getResultForTheHost(String hostName, int timeout, Properties results) throws AccessDeniedException
    {
        int result = -1;
        int id = 0;
        synchronized(lockObject)
        {
            if(socketCreated == false)
            {
                if(createCommonSocket() == false)
                {
                    logMsg(NmsUtil.GetString("Unable to create socket"),null);
                    return result;
                }
            }
            if(sequencecount > 65000)
            {
                sequencecount = 11;
            }
            else
            {
                sequencecount++;
            }
            // The id sent is one more than the counter, so it is read under the lock and two
            // threads never get the same id at once.
            id = sequencecount + 1;
        }
        Integer integerVal = new Integer(id);
        // A time left over from an earlier use of this id is cleared before sending, so it cannot
        // report a false success.
        seqHash.remove(integerVal);
        // register the request before sending, so that the reply can be recorded
        reqVector.addElement(integerVal);
        long pingStartTime = System.currentTimeMillis();

        result = sendechotohost(id,hostName);
        if(result == 0)
        {
            // wait for the reply to this id within the timeout
            latestPingTime = System.currentTimeMillis();
            long startTime = System.currentTimeMillis();
            long diff = 0;
            long currentTime = 0;
            while (true)
            {
                currentTime = System.currentTimeMillis();
                try
                {
                    Thread.currentThread().sleep(25);
                }
                catch(Exception ex)
                {
                    //do nothing
                }
                // If the reply has arrived return success,
                // else if timeout then return failure else wait again.
                int checkResult = checkForResult(hostName,id, pingStartTime,results);
                if(checkResult == 0)
                {
                    reqVector.removeElement(integerVal);
                    return checkResult;                    
                }
                else
                {
                    // The elapsed time is taken from the time read before the sleep, so the wait
                    // can run about 25 ms past the timeout.
                    diff = currentTime - startTime;
                    if(diff > timeout)
                    {
                        break;
                    }
                }                
            }
            reqVector.removeElement(integerVal);
        }
        else
        {
            reqVector.removeElement(integerVal);
            return result;
        }
        result = -1;
        return result;
    }
    private int checkForResult(String hostName, int id, long pingStartTime, Properties results)
    {
        int result = -1;
        Integer integerVal = new Integer(id);
        if(seqHash.containsKey(integerVal))
        {
            // The reply time is removed as it is read, so each reply counts for one check only.
            Long longValObj = (Long)seqHash.remove(integerVal);
            long longVal = longValObj.longValue();
            if(results != null)// Atleast the response Time has to be set here
            {
                // The response time is the gap between the send and the reply time recorded by
                // pingResult, in milliseconds.
                long responseTime = longVal - pingStartTime;
                results.setProperty("responseTime", new StringBuffer().append(responseTime).append("").toString());
            }
            result = 0;
        }
        return result;
    }
    /**
     * calls the native method internally to send a broadcast ping to the subnet.
     * @param netaddr the ipaddress for which the net is to be pinged
     * @param mask the netmask for which the net is to be pinged
     */
    public void pingBroadcast(String netaddr,String mask)
        throws AccessDeniedException
    {
        synchronized(lockObject)
        {
            pingIsOn++;
            if(!socketCreated)
            {
                if(createCommonSocket() == false)
                {
                    logMsg(NmsUtil.GetString("Unable to create socket"),null);
                    return;
                }
            }
        }
        int result = -1;
        result = sendechobroadcast(netaddr,mask);
        if(result != 0)
        {
            logMsg(NmsUtil.GetString("Problem in broadcast"),null);
        }
        synchronized(lockObject)
        {
            pingIsOn--;
            latestPingTime = System.currentTimeMillis();
        }
    }
    public static void main(String[] args)
        throws Exception
    {
        NativePing nativePing = new NativePing();
        if(args.length == 2)
            nativePing.pingNet(args[0],args[1]);
        else
            nativePing.pingHost(args[0]);
    }
    private static void logMsg(String message, Exception e)
    {
        NmsLogMgr.MISCERR.fail(message, e);
    }
}
