/*
 * Checks whether a host accepts a TCP connection on a port, as the resource-type test for
 * discovery. checkResourceType copies the target address and port from the discovery info, and the
 * timeout argument, into fields. performMysqlDiscovery then reads those fields to open a socket.
 * It reports true once the connection succeeds and false on any exception. main runs the same
 * probe from the command line.
 */
package com.adventnet.appmanager.server.mysql.discovery;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MysqlDiscovery implements ResourceTypeIfc{
    
     transient Socket socket;
     /**
      * Defaults to 3306, but checkResourceType always overwrites it with the port from the
      * discovery info.
      */
     private int portNo = 3306;
     private String targetAddress;
     /**
      * Held in seconds; zero selects the 5-second fallback in performMysqlDiscovery.
      */
     private int timeout ;
     
      public MysqlDiscovery(){
   
    }
     
    public int getPortNo() {
        return portNo;
    }

    public void setPortNo(int port) {
        this.portNo = port;
    }
    
    public void setTargetAddress(String tarAddr) {
        this.targetAddress=tarAddr;
    }

   public String getTargetAddress() {
    return this.targetAddress;

    }
    
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int time) {
        this.timeout = time;
    }
    
    @Override
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout) {
        this.setTargetAddress(discInfo.getTargetAddress()) ;
        this.setPortNo(discInfo.getPortNo());
        this.setTimeout(timeout);
        boolean response = performMysqlDiscovery();        
        return response;
    }
    
    private boolean performMysqlDiscovery()
    {
        boolean returnVal= false;
        try
        {
            socket = new Socket();
            socket.connect(new InetSocketAddress(this.getTargetAddress(), this.getPortNo()),
                    this.getTimeout()!=0 ? this.getTimeout()*1000 : 5000);
            if(this.getTimeout()!=0)
                socket.setSoTimeout(this.getTimeout()*1000); 
            else
                socket.setSoTimeout(5000);
            // Success means only that the TCP connect completed; no bytes are read from the
            // server.
            return true ;
        } catch (Exception ex) {
            returnVal=false;
        }
        return returnVal;
    }

     
    /**
     * Maps a signed byte to 0–255, e.g. -1 becomes 256 + (-1) = 255, while 100 stays 100.
     */
    static final int ub (byte b) {
        return b < 0 ? 256 + b : b;
    }
    /**
     * Probes the host and port of the first two arguments and prints the result; a non-numeric port
     * prints the trace and returns.
     */
    public static void main(String args[])
    {
        MysqlDiscovery discObj=new MysqlDiscovery();
        discObj.setTargetAddress(args[0]);
        try
        {
            discObj.setPortNo(Integer.parseInt(args[1]));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return;
        }
        System.out.println("RESULT =" + discObj.performMysqlDiscovery());
    }

}
