package com.adventnet.appmanager.server.db2.discovery;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.net.Socket;

/**
 * Detects DB2 by opening a TCP connection to the target port; no login or protocol exchange is
 * attempted.
 */
public class DB2Discovery implements ResourceTypeIfc
{
	transient Socket socket;
	/**
	 * Default DB2 port, replaced by the discovery info or the command-line argument.
	 */
	private int portNo = 50000; 
	private String targetAddress;
    /**
     * Seconds; 0 means the 5-second default is used.
     */
    private int timeout;
	
	public DB2Discovery() 
	{

	}

	/** 
     * gets the port number
     * 
     * @return the port number
     */
	public int getPortNo() 
	{
		return portNo;
	}

	/** 
     * sets the port numbers
     * 
     * @param integer 
     * 
     * @return nothing
     */
	public void setPortNo(int port) 
	{
		portNo=port;
	}

	/** 
     * sets the targetAddress object
     * 
     * @param tarAddr the target address
     * 
     * @return nothing
     */
	public void setTargetAddress(String tarAddr) 
	{
		targetAddress=tarAddr;
	}
	
	/** 
     * gets the targetAddress object
     * 
     * @return the targetAddress object
     */
	public String getTargetAddress() 
	{
		return targetAddress;
	}

    /** 
     * gets the timeout value
     * 
     * @return time out value
     */
	public int getTimeout() 
	{
		return timeout;
	}

    /** 
     * sets the timeout value
     * 
     * @param timeout value
     * 
     * @return nothing
     */
	public void setTimeout(int time) 
	{
		timeout=time;
	}

    /** 
     * checks if the DB2 resource is listed in the specified IP address
     * 
     * @param discInfo discovery info
     * 
     * @param time out value  
     * 
     * @return checks if the resource is present
     */
	@Override
	public boolean checkResourceType(DiscoveryInfo discInfo,int timeout) 
	{
	  // The target and port are overwritten on every call, so an instance should not be shared
	  // between concurrent checks.
	  setTargetAddress(discInfo.getTargetAddress());
	  setPortNo(discInfo.getPortNo());
	  setTimeout(timeout);
	  boolean response=performDB2Discovery();
	  return response;
	}

    /** 
     * checks if the DB2 resource is listed in the specified IP address
     * 
     * @param None
     * 
     * @return checks if the resource is present
     */
	private boolean performDB2Discovery()
	{
		boolean returnVal=false;
		try 
		{
			//This is only to check if the connection can be established..No authentication is performed here for DB2
			socket = new Socket(getTargetAddress(),getPortNo());
			if(getTimeout()!=0)
			{
				// The timeout is given in seconds and converted to milliseconds, e.g. 10 becomes
				// 10000. It is set after connecting, so it bounds reads, not the connect itself.
				socket.setSoTimeout(getTimeout()*1000);
			}
			else
			{
				//Default timeOut
				socket.setSoTimeout(5*1000);
			}
			returnVal=true;
		}
		catch (Exception ex)
		{
			// Any failure, including an unknown host or a refused connection, is reported as "not
			// DB2".
			returnVal=false;			
		}
		finally
		{
			if(socket!=null)
			{
				try
				{
					socket.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return returnVal;		
	}


	/* This function converts a signed byte to its unsigned integer value
     * 
     * @param signed byte b
     * 
     * @return an integer value
     */

	static final int ub(byte b)
	{
		if (b < 0) 
		{
			// Example: byte -1 gives 256 + (-1) = 255, so results lie in 0..255.
			return 256+b;
		}
		else
		{
			return (int) b;
		}
    }
	
	/* This function is for direct execution of Discovery from the command line
     * 
     * @param command line arguments
     * 
     * @return none
     */
	public static void main(String[] args)
	{
		DB2Discovery discObj= new DB2Discovery();
		// Expects the host as the first argument; missing arguments throw
		// ArrayIndexOutOfBoundsException.
		discObj.setTargetAddress(args[0]);
		int port=50000;
		try
		{
			// A bad or missing port prints the stack trace and exits without probing.
			port= Integer.parseInt(args[1]);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		
		discObj.setPortNo(port);
         // Calls performDB2Discovery directly, so the timeout stays 0 and the 5-second default
         // applies.
         boolean flag=discObj.performDB2Discovery();
        if(flag)
			System.out.println(discObj.getTargetAddress()+" is found to support Resource type DB2");
		else
			System.out.println(discObj.getTargetAddress() +"  does not support Resource type DB2");

	}

}
