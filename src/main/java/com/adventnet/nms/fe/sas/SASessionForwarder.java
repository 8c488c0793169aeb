/*
 * Passes a client session's bytes to the back end and sends control frames for it, all through
 * PureServerUtilsFE.clientSocketFE under the FORWARDERID tag, with a parameter that ends in "+"
 * and this session's id. The constructor copies the session id and registers the instance for
 * responses on the main session and for back-end failover notices. receive forwards payloads and
 * keeps the caller's uniqueID, which close later uses as the parameter of its close frame before
 * it deregisters from failover. After a failover, a READY frame is sent for this session.
 */
package com.adventnet.nms.fe.sas;

import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketSessionConnectionFE;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class SASessionForwarder implements SocketSessionConnectionFE,BEFailOverListener{

	MainSocketSessionFE mssfe = null;
	protected static String FORWARDERID = "SAS_CLIENT";

	private static final int READY                         = 100;
	private static final int CLOSE_CLIENT                  = 300;
	private static final int START_SESSION                 = 1;
	private static final int SAS_DATA                      = 2;

	private String sessionId = null;
	private String uniqueID= null;

	public SASessionForwarder(MainSocketSessionFE mssfe){
		this.mssfe = mssfe;
		this.sessionId = mssfe.getSessionId();
		mssfe.registerForResponses(this,FORWARDERID);
		PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
	}

	public boolean receive(String uniqueID , byte[] data){
		this.uniqueID = uniqueID;
		// The payload goes out unchanged, with no frame header, under the parameter "0+" followed
		// by the session id.
		PureServerUtilsFE.clientSocketFE .send ( FORWARDERID , "0"+"+"+sessionId , data);
		return true;
	}

	/**
	 * Builds a frame of a UTF tag, then the int signal, then, only when data is given, an int
	 * length and the first length bytes of data. Any exception, such as a length above
	 * data.length, is caught and nothing is sent.
	 */
	private void sendToSASession ( int signal , String oParam , int length , byte [] data ){
		try{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(b);
			dos.writeUTF("ALL_CLIENT_SESSIONS");
			dos.writeInt( signal );

			if(data != null){
				dos.writeInt(length);
				dos.write(data,0,length);
			}
			dos.flush();

			byte[] dataInBytes = b.toByteArray();
			b.reset();
			b.close();

			PureServerUtilsFE.clientSocketFE .send ( FORWARDERID , oParam+"+"+sessionId , dataInBytes);
		}catch(Exception e){
		}
	}

	public void close(){
		// With no payload, the frame holds only the tag and the CLOSE_CLIENT signal; its parameter
		// is the uniqueID from the latest receive call.
		sendToSASession ( SASessionForwarder.CLOSE_CLIENT , uniqueID , 0 , null );
		PureServerUtilsFE.clientSocketFE.deRegisterBEFailOverListener(this);
	}

	public void preBEFailOverNotification( BEFailOverEvent event ) {
	}

	public void postBEFailOverNotification( BEFailOverEvent event ) {
		if( event == null ) { 
			return; 
		} 
		event.getNewBEHost();
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(b);
			dos.writeUTF("1");
			dos.writeInt( SASessionForwarder.READY);
			dos.flush();
			byte data[] = b.toByteArray();
			b.reset();
			b.close();
			PureServerUtilsFE.clientSocketFE.send(FORWARDERID, "0+"+sessionId, data);
		} catch( Exception e ) {
			System.err.println("Exception while sending ready signal from FE after BE FailOver");
			e.printStackTrace();
		}
	}
}
