/*
 * Checks whether a port is free for TCP, UDP or both, picking the check from a protocol name
 * matched without regard to case. The TCP check tries to connect to the host and port, so the port
 * counts as taken only when the connection succeeds. The UDP check tries to bind a datagram socket
 * to the port. Either probe socket is closed afterwards, so the check does not itself leave the
 * port in use.
 */
package com.adventnet.util;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;

public class PortChecker
{
    
    public PortChecker() 
    {

    }
    
    public boolean isPortFree(String host, int port)
    {
        return  isPortFree(host, port, "ALL");
    }
    
    public boolean isPortFree(String host, int port, String protocol)
    {
        if (protocol.equalsIgnoreCase("ALL")) 
        { 
            // Both checks must report free; since && stops early, the UDP probe runs only when TCP
            // already reports free.
            if (isPortFreeForTCP(host, port) && isPortFreeForUDP(host, port)) 
            { 
                return true;
            }
            else 
            {
                return false;
            }
        }
        else if (protocol.equalsIgnoreCase("TCP"))
        {
            return isPortFreeForTCP(host, port);
        }
        else if (protocol.equalsIgnoreCase("UDP"))
        {
            return isPortFreeForUDP(host, port);
        }
        else
        {
            // An unrecognised protocol name yields false, the same answer as a taken port.
            System.out.println("unknow option " + protocol + " for PortChecker"); 
            return false;
        }
    }
    
    
    // the port counts as free when nothing accepts a connection on it
    private boolean isPortFreeForTCP(String host, int port)
    {
        Socket socket=null;
        try
        {
            socket  = new Socket(host, port);
        }
        catch (Exception ex)
        {         
            // Any failure here, such as an unknown host or a refused connection, is read as free.
            return true;        
        }
        finally
        { 
            if (socket!= null)
            {
                try 
                {
                    socket.close(); 
                }
                catch(IOException ex) 
                {
                    ex.printStackTrace(); 
                }
            }

        }
        return false;
    }

    // the port counts as free when it can be bound locally
    private boolean isPortFreeForUDP(String host, int port)
    {
        DatagramSocket s1=null;
        try
        {
           s1 = new DatagramSocket(port);
           return true;
        }
        catch (SocketException e)
        {
           // A bind failure means another socket already holds the port.
           return false;
        } 
        finally 
        { 
    
           try 
           {
               if (s1 != null)
               {
                   s1.close(); 
               }
           }
           catch(Exception ex) 
           {
               ex.printStackTrace();
           }
       }
   }

}
