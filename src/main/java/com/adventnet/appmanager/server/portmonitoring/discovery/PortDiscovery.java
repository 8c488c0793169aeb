/*
 * Decides whether a host accepts a TCP connection on a given port by running the connect on a
 * separate PortThread and waiting for it for a number of seconds. The calling thread and
 * PortThread share the discInfo, result and socketObject fields. checkResourceType must set
 * discInfo before it starts the thread, and it reads result only after the thread has ended. A
 * connect that runs past the timeout is stopped by closing its socket, and main runs one check
 * from the arguments address, port and timeout.
 */
package com.adventnet.appmanager.server.portmonitoring.discovery;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.net.InetSocketAddress;
import java.net.Socket;

public class PortDiscovery implements ResourceTypeIfc
{
	DiscoveryInfo discInfo;
	boolean result = false;
	private transient PortThread thread;
	Socket socketObject = null;

	@Override	
	public boolean checkResourceType(DiscoveryInfo tempDiscInfo, int timeout)
	{
		discInfo = tempDiscInfo;
		thread = new PortThread();
		thread.setName("PortDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());
		thread.start();
		while (true) 
		{
			try 
			{
				// join takes milliseconds, so a timeout of 5 waits up to 5000 ms, and a timeout of
				// 0 makes join wait with no limit; an exception here re-enters the loop and joins
				// again.
				thread.join (timeout * 1000);
			} 
			catch(Exception e){ continue; } 
			// Connection attempt still running after the timeout: close the socket and interrupt the thread
			if(thread.isAlive())
			{
				try 
				{
					thread.close();
					if(thread.isAlive())
					{	
						thread.interrupt();
					}
				} 
				catch(Exception ex){}
			}

			// Polls once a second until the thread has ended, so result holds its final value
			// before it is returned.
			if ( thread.isAlive() ) 
			{
				while (thread.isAlive()) 
				{
					try { Thread.sleep(1000); } catch(Exception e){}
				}
			}
			thread = null;
			break;
		}
		return result;
	}

	class PortThread extends Thread
	{
		@Override			
		public void run() 
		{
			try
			{
				socketObject = new Socket();
				// The connect has no timeout of its own and can only be cut short by close() from
				// the waiting thread.
				socketObject.connect(new InetSocketAddress(discInfo.getTargetAddress(), discInfo.getPortNo()));
				if (socketObject != null) 
				{
					socketObject.close();
					result = true;
					return; 
				} 
				else 
				{
					result =  false;
					return;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				result = false;
				return;
			}
			catch(Error er)
			{
				er.printStackTrace();
				result = false;
				return;
			}
		}
		public void close() 
		{
			try 
			{
				if(socketObject != null) 
				{
					socketObject.close();
				}
			} 
			catch (Exception e) 
			{
				if(socketObject != null) 
				{
					socketObject = null;
				}
			}
		}
	}
	
	public static void main(String[] args) {
		PortDiscovery portObj = new PortDiscovery();
		DiscoveryInfo discObject = new DiscoveryInfo();
		
		int portNo = Integer.parseInt(args[1]);
		int timeout = Integer.parseInt(args[2]);
		
		discObject.setTargetAddress(args[0]);
		discObject.setPortNo(portNo);
		System.out.println("RESULT =" + portObj.checkResourceType(discObject, timeout));
	}

}
