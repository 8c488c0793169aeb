/*
 * Provides one proxied SNMP transport session carried over the shared SASProxyConnection. Creation
 * assigns the next numeric id, registers for replies under it and sends a READY frame. write sends
 * SAS_DATA frames, and the connection calls receive with reply bytes. read takes those bytes off a
 * FIFO queue, polling until a one-second timeout. close unregisters the session and sends
 * CLOSE_SESSION.
 */
package com.adventnet.nms.fe.sas;

import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.management.transport.TransportException;

import java.util.Vector;

public class SASProxySession implements SessionTransportProvider{

    /**
     * Frame type codes written after the session id in every frame this session sends.
     */
    private static final int READY         = 100;
    private static final int CLOSE_SESSION = 200;
    private static final int SAS_DATA = 2;
    
	private int num_retries = 2;
	private int timeout = 1000;
    
	Vector dataQueue = new Vector(5,5);
    
	SASProxyConnection socketConnection;
    
	/**
	 * Shared by all sessions, so ids count up from "1" across the process.
	 */
	private static long sasProxyID = 0;
	private String id = "";

	public SASProxySession(){
		socketConnection = SASProxyConnection.getInstance();
		initialize();
	}

	public SASProxySession(SASProxyConnection connection){
		socketConnection =connection;
        initialize();
    }

	private void initialize(){
		sasProxyID++;
		id = String.valueOf(sasProxyID);
		socketConnection.registerForResponses(id,this);
		sendReady();
	}

	private void sendReady(){
		send(READY,0,null);
	}

	public int close(){
		// After the connection's close nulls this field, closing again returns 0 without sending
		// anything.
		if(socketConnection == null){
			return 0;
		}
		socketConnection.unregisterForResponses(id);
		return (sendCloseSession()) ? 0:-1;
	}

	private boolean sendCloseSession(){
		return send(CLOSE_SESSION,0,null);
	}
	

	public int open(String args[]){
		return 0;
	}

	Object waiter = new Object();

	public byte[] read()throws TransportException{
		byte[] data = new byte[0];
		long startTime = System.currentTimeMillis();
		// Loops while time remains, and receive's notifyAll cuts each 50 ms wait short; after 1000
		// ms with no data an empty array is returned rather than an exception.
		while(hasWaitTimedOut(startTime,timeout)){
			if(socketConnection == null){
				throw new TransportException("Socket is closed");
			}
			if(socketConnection.connected == false){

				socketConnection.unregisterForResponses(id);
				throw new TransportException("Socket is closed");
			}

			if(dataQueue.size() != 0){
				return (byte[])dataQueue.remove(0);
			}

			try{
				synchronized(waiter){
					waiter.wait(50);
				}
			}catch(InterruptedException ex){
				System.err.println(" Error while waiting ");
					ex.printStackTrace();
					waiter.notify();
			}
		}
		return data;
	}

	/**
	 * Returns true while still within the timeout, and always when timeout is -1.
	 */
	private boolean hasWaitTimedOut(long startTime, int timeout){
		if(timeout != -1){
			return (System.currentTimeMillis()-startTime < timeout)?true:false;
		}
		return true;
	}


	public void receive(byte[] data){
		dataQueue.addElement(data);
	    synchronized(waiter){
            waiter.notifyAll();
        }
	}

	public int write(byte data[], int len)throws TransportException{

		if(socketConnection == null){
			throw new TransportException("Socket is closed");
		}
		if(socketConnection.connected == false){

			socketConnection.unregisterForResponses(id);
			throw new TransportException("Socket is closed");
		}

		return (send(SAS_DATA,len,data)) ? 0:-1;
	}


	private boolean send(int type,int len,byte data[]){
		return socketConnection.send(id,type,len,data);
	}
}
