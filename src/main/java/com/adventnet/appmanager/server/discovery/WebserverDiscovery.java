/*
 * Decides whether a target port hosts a web server other than Apache. It sends one HTTP request on
 * a worker thread and reads the Server response header. checkResourceType stores target and port
 * in fields that the inner DiscoveryThread reads, starts the thread, and waits up to the timeout.
 * If the thread is still running, it tries to close it and then interrupt it. Those fields sit on
 * the outer instance, so concurrent checks on one instance share them.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.Socket;

public class WebserverDiscovery extends Object implements ResourceTypeIfc {
	
	transient Socket sock = null;
	int portNo = -1;	
	int tout = -1;

	String target="";
	class DiscoveryThread extends Thread {

		/**
		 * Read by checkResourceType after the join; it starts false, so a failed or unfinished
		 * request counts as not found.
		 */
		boolean result = false;

		@Override
		public void run() {

			HTTPResponse rsp = null;

			try {

		    	HTTPRequest httpRequest = new HTTPRequest(target,portNo,false);
				 
		 		httpRequest.setFormSubmissionData("G");
		 		httpRequest.enableResponseHeader(true);

		 		URLDatacollectorUtil urlDCUtil = new URLDatacollectorUtil();

		 		rsp = urlDCUtil.getResponse(httpRequest);
		 		if (rsp.getResponseCode() <= 0) {
		 			// no response came back (refused, timed out, unknown host)
		 			result = false;
		 			return;
		 		}

		 		String text = rsp.getHeaderList().getProperty("Server");
		 		AMLog.debug("The WebserverDiscovery Header value==========>"+text);
		 		// A Server header containing "Apache" (case-sensitive) gives false; any other
		 		// value, such as "MyServer/1.0", or no header gives true.
		 		if(text != null ) 
		 		{
		 			if(text.indexOf("Apache") != -1)
		 			{
		 				result = false;
		 			}
		 			else
		 			{
		 				result = true;
		 			}
 			 	}
		 		else
				{
					result = true;
				}
	 			
			} 
			catch(Exception ex) 
			{
				// Any exception, for example a null header list, counts as not found.
				result = false;
			}
		}

		public void close() {
			try {
				if(sock != null)
				sock.close();
			} catch(Exception ex) {
			}
		}
	}			
		
	public WebserverDiscovery() {
	}
	
	@Override
	public boolean checkResourceType(DiscoveryInfo discInfo, int timeout) {

		boolean discoveredOrNot = false;
		target = discInfo.getTargetAddress();
		portNo = discInfo.getPortNo();
		
		DiscoveryThread thread = new DiscoveryThread();
		ApplnLogManager.APPLNOUT.log(ApplnMonitorUtil.getString("Discovering in portnumber ") + portNo +" "+target,1);

		tout = timeout * 1000;

		thread.setName("URLDiscovery-" + discInfo.getTargetAddress() + "-Time-" + System.currentTimeMillis());
		thread.start();

		long time = System.currentTimeMillis();
		try {
			// Waits at most timeout*1000 ms plus 1 ns; a timeout of 5 waits about 5000 ms.
			thread.join(timeout * 1000,1);
		} 
		catch(Exception e) {}

		// Runs if the thread is still alive or the wait took longer than the timeout.
		if(thread.isAlive() || (System.currentTimeMillis() - time) > timeout * 1000) {
			try {
				if(thread.isAlive()) {thread.close();	}
				if(thread.isAlive()) {thread.interrupt(); }
			}catch(Exception e) { 
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("URLDISC Exception in thread closing for ") + discInfo.getTargetAddress() +":",e);
				}
		}

		if(thread.isAlive()) {
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("URL DISC QUITTING:") + discInfo.getTargetAddress(),null);
		}
	
		// Only a true result marks the port as discovered.
		if(thread.result) {
			discoveredOrNot = true; 
			discInfo.setPortNo(portNo);
		}

		thread = null;

		return discoveredOrNot;		
	}

	/**
	 * Command-line check taking target address, port and timeout in seconds, and printing the
	 * result; fewer than three arguments prints the usage line.
	 */
	public static void main(String [] args) {

		if(args.length < 3) {
			System.out.println("Usage: java class <targetAddress> <portNo> <timeout>");
			return;
		}

		WebserverDiscovery udisc = new WebserverDiscovery();
		DiscoveryInfo d = new DiscoveryInfo();
		d.setTargetAddress(args[0]);
		d.setPortNo(Integer.parseInt(args[1]));

		boolean result = udisc.checkResourceType(d, Integer.parseInt(args[2]));
		System.out.println("RESULT ="+result);
	}
}
