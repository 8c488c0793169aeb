/*
 * Asks a Discovery listener over UDP to shut down. It sends the shutdown message to a host
 * (default localhost) and port (default 8888) taken from the arguments. It then waits for one
 * reply.
 */
package com.adventnet.nms.topodb;

import com.adventnet.nms.util.NmsUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Purpose of this Class is to shutdown Discovery by sending UDP packet To Discovery.
 */

public class ShutDownDiscovery extends Thread {

	public static String replyMessage = "ShutDown Successfully";
	public static String shutDownMsg = "ShutDown Discovery";

	public void run() {
	  
	}
	public static void main(String argv[]) {
	try {

		int portNo = 8888;
		String host="localhost";		
		if(argv.length > 0 && argv[0] != null)
			host = argv[0];

		if(argv.length > 1 && argv[1] != null)
			portNo = Integer.parseInt(argv[1]);
		DatagramSocket ds = new DatagramSocket();
		// setData below replaces this buffer and resets the packet length to the byte count of the
		// message.
		byte[] buf1 = new byte[shutDownMsg.length()];
		DatagramPacket dp1 = new DatagramPacket(buf1, buf1.length);
		dp1.setPort(portNo);
		dp1.setAddress(InetAddress.getByName(host));
		dp1.setData(shutDownMsg.getBytes());
		ds.send(dp1);
		System.out.println(NmsUtil.GetString("Request Sent Waiting for reply !!"));
		// A longer reply datagram is cut to this many bytes, so only its prefix is compared.
		byte[] receiveBuffer = new byte[replyMessage.length()];
		DatagramPacket receivePacket = new DatagramPacket(receiveBuffer,replyMessage.length());
		// No timeout is set, so this blocks until a datagram arrives.
		ds.receive(receivePacket);
		String recievedData = new String(receivePacket.getData());
		if (recievedData.startsWith(replyMessage)) {
			ds.close();
			System.out.println(NmsUtil.GetString("Discovery ShutDown Succesfully "));
		} 
		} catch (Exception e1) {
			System.out.println(NmsUtil.GetString("Error Unable to Shutdown discovery ")+e1.getMessage());	
		}
		}
      
}
