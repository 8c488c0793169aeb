/*
 * Checks whether a discovery target is reachable. It pings the host once, then opens a TCP
 * connection to its port with a timeout of Constants.socketTimeOut seconds. A message is stored
 * for a failed ping under "pingresult" and for a failed connection under "servicelookupresult".
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

public class SystemAvailability
{
    
    public static Properties getSystemAvailabilityStats(DiscoveryInfo info)
    {
        Properties res = new Properties();
        String host = info.getTargetAddress();
        int port = info.getPortNo();
        //ping the host first
        Properties p = AppManagerPing.ping(host, 1);
        // A missing or non-"true" result counts as a failed ping.
        boolean result = new Boolean(p.getProperty("result"));
        if(result == false)
        {
            res.setProperty("pingresult", FormatUtil.getString("am.webclient.hostdiscovery.pingresult", new String []{ host }));
        }
        // The port check runs even when the ping failed.
        Socket s = null;
        try
        {
            InetSocketAddress add = new InetSocketAddress(host,port);            
            s = new Socket();
            // Seconds to milliseconds, e.g. 5 becomes 5000.
            s.connect(add, Constants.socketTimeOut*1000);      
        }
        catch(UnknownHostException uhe)
        {
            // Any other failure, such as refusal or timeout, is reported below with the port and
            // this machine's host name.
            res.setProperty("servicelookupresult", FormatUtil.getString("am.webclient.hostdiscovery.unknownip", new String []{ host }));
             
        }
        catch(Exception e)
        {
            try
            {
                String name = InetAddress.getLocalHost().getHostName();
                res.setProperty("servicelookupresult", FormatUtil.getString("am.webclient.hostdiscovery.portaccessibility", new String []{ String.valueOf(port), name }));
            }
            catch(Exception ex)
            {
                //ignore
             }      
        }
        finally
        {
            try
            {
                // The socket is closed whether the connect worked or not.
                if(s != null)
                {
                    s.close();
                }
            }
            catch(IOException io)
            {
                io.printStackTrace();
            }
        }                
        return res;
    }
    
}
