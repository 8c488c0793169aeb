/*
 * Bridges craft-interface clients, reached through a main socket session, to a TL1 SessionManager.
 * Each incoming byte message is deserialized into an operation key and a request, passed to the
 * session manager, and answered to the same client with the key, a result type and a payload.
 * Asynchronous TL1 replies, errors, raw text and connection drops arrive through the TL1Client and
 * ConnectionListener callbacks, and response() serializes them to client id "0" without any
 * operation key. The constructor registers for incoming messages and installs this object on the
 * session manager before any traffic can be handled.
 */
package com.adventnet.nms.tl1;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketSessionConnectionBE;
import com.adventnet.tl1.ConnectionListener;
import com.adventnet.tl1.TL1Client;
import com.adventnet.tl1.TL1Session;
import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.parser.TL1ParserException;
import com.adventnet.tl1.tools.craftinterface.CraftInterfaceRequest;
import com.adventnet.tl1.tools.craftinterface.CraftInterfaceResponse;
import com.adventnet.tl1.tools.craftinterface.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class NMSCISessionBE implements SocketSessionConnectionBE,TL1Client,ConnectionListener
{
	private MainSocketSessionBE mssbe =null;
	/**
	 * Channel name used both when registering for incoming messages and as the first argument of
	 * every send, so both ends must use the same value.
	 */
	static final String TL1_CI_ID="TL1_CI_ID";
	/**
	 * Values 1 to 5 are operation keys that lead each client message; 6 to 8 are result types
	 * written second in direct replies and first in callback messages.
	 */
	static final int OPEN = 1;
	static final int SEND = 2;
	static final int SYNC_SEND = 3;
	static final int FILL_REQUEST = 4;
	static final int CLOSE = 5;
	static final int RESPONSE = 6;
	static final int NOTIFICATION = 7;
	static final int EXCEPTION = 8;

	private SessionManager sessionmanager =null;


	public NMSCISessionBE(MainSocketSessionBE mssbe)
	{
		this.mssbe=mssbe;
		// Registration comes first so that messages for this channel are routed to receive(); the
		// session manager then reports TL1 traffic back through this object.
		mssbe.registerForResponses(this,TL1_CI_ID);
		sessionmanager = new SessionManager();
		sessionmanager.setTL1Client(this);
		sessionmanager.setConnectionListener(this);
	}

	/**
	 * Synchronized, so requests from all clients are handled one at a time in arrival order.
	 */
	public synchronized void receive(String clientid, byte[] message){
		ByteArrayInputStream inbytes=new ByteArrayInputStream(message);
		ObjectInputStream oos=null;
		try{
			oos=new ObjectInputStream(inbytes);
			// The filter admits only CraftInterfaceRequest and rejects every other class, so any
			// other object in the stream makes readObject throw and the message is dropped.
			oos.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.adventnet.tl1.tools.craftinterface.CraftInterfaceRequest;!*"));
			int key=0;
			// The int key is always read before the request object, matching the order in which
			// clients write them.
			key=oos.readInt();
			// Any failure in the session manager is sent back as an EXCEPTION reply and the method
			// returns before the normal reply is sent.
			if(key==OPEN)
			{
				CraftInterfaceRequest request=(CraftInterfaceRequest)oos.readObject();
				CraftInterfaceRequest response=null;
				String sessionid=null;
				try{
					response=sessionmanager.request(request);
					sessionid=response.getSessionId();
				}catch(Exception e){
					sendExceptionToClient(OPEN,EXCEPTION,clientid,e);
					return;
				}
				sendStringToClient(OPEN,RESPONSE,clientid,sessionid);
			}
			else if(key==SEND)
			{

				// The reply payload is the TL1 text taken from the request object the session
				// manager returns.
				CraftInterfaceRequest request=(CraftInterfaceRequest)oos.readObject();
				CraftInterfaceRequest response=null;
				String Response_string=null;
				try{
					response=sessionmanager.request(request);
					Response_string=response.getTL1Message();
				}catch(TL1ParserException te){
					// A new TL1ParserException carrying only the message text is sent, so the
					// original cause and stack trace are not serialized.
					sendExceptionToClient(SEND,EXCEPTION,clientid,new TL1ParserException(te.getMessage()));
					return;
				}catch(Exception e){
					sendExceptionToClient(SEND,EXCEPTION,clientid,e);
					return;
				}
				sendStringToClient(SEND,RESPONSE,clientid,Response_string);

			}
			else if(key==SYNC_SEND)
			{
				CraftInterfaceRequest request=(CraftInterfaceRequest)oos.readObject();
				CraftInterfaceResponse response=null;
				try{
					// syncSend waits for and returns a whole CraftInterfaceResponse, which is
					// serialized as the payload.
					response=sessionmanager.syncSend(request);
				}catch(TL1ParserException te){
						sendExceptionToClient(SEND,EXCEPTION,clientid,new TL1ParserException(te.getMessage()));
					return;
				}catch(Exception e){
					sendExceptionToClient(SYNC_SEND,EXCEPTION,clientid,e);
					return;
				}
				sendResponseToClient(SYNC_SEND,RESPONSE,clientid,response);
			}
			else if(key==FILL_REQUEST)
			{
				CraftInterfaceRequest request=(CraftInterfaceRequest)oos.readObject();
				try{
					// If the call throws, request still holds the deserialized original, so the
					// client gets back its request unchanged.
					request=sessionmanager.request(request);
				}catch(Exception e){
				}
				sendFilledRequestToClient(FILL_REQUEST,clientid,request);
			}
			else if(key==CLOSE)
			{
				CraftInterfaceRequest request=(CraftInterfaceRequest)oos.readObject();
				try{
					// No reply is written for CLOSE.
					sessionmanager.request(request);
				}catch(Exception e){
				}
			}
	   }catch(ClassNotFoundException e){
			System.err.println("Exception while type casting the object in the server");
			e.printStackTrace();
	   }catch(IOException e){
			System.err.println("Exception while receiving data from the client");
			e.printStackTrace();
	   }finally{
		   try{
			   if(inbytes!=null)
				   inbytes.close();
			   if(oos!=null)
				   oos.close();
		   }catch(IOException ie){}
	   }
	}

    /**
     * Sends an API_CLOSE request through the session manager; a failure is logged and not
     * rethrown.
     */
    public void close(){
		CraftInterfaceRequest request=new CraftInterfaceRequest("API_CLOSE");
		try{
			sessionmanager.request(request);
		}catch(Exception e){
			System.err.println("Exception while closing the api.");
		}
	}

	/**
	 * Reply layout is int key, int result type, then the string in modified UTF-8; writeUTF fails
	 * with an IOException, which is logged, if the encoding exceeds 65535 bytes.
	 */
	private void sendStringToClient(int key,int responsetype,String clientid,String string){
		ByteArrayOutputStream outbytes=new ByteArrayOutputStream();
		ObjectOutputStream oos=null;
		try{
			oos=new ObjectOutputStream(outbytes);
			oos.writeInt(key);
			oos.writeInt(responsetype);
			oos.writeUTF(string);
			oos.flush();
			byte[] responsemessage=outbytes.toByteArray();
			mssbe.send(TL1_CI_ID, clientid,responsemessage);
			oos.close();
			outbytes.close();
		}catch(IOException ie){
			System.err.println("Exception while sending data to Client.");
			ie.printStackTrace();
		}
		finally{
			try{
				if(outbytes!=null)
					outbytes.close();
				if(oos!=null)
					oos.close();
			}catch(Exception re){}
		}
	}

	/**
	 * Same layout as sendStringToClient, but the payload is the exception written as a serialized
	 * object.
	 */
	private void sendExceptionToClient(int key,int responsetype,String clientid,Exception ex){
		ByteArrayOutputStream outbytes=new ByteArrayOutputStream();
		ObjectOutputStream oos=null;
		try{
			oos=new ObjectOutputStream(outbytes);
			oos.writeInt(key);
			oos.writeInt(responsetype);
			oos.writeObject(ex);
			oos.flush();
			byte[] responsemessage=outbytes.toByteArray();
			mssbe.send(TL1_CI_ID, clientid,responsemessage);
			oos.close();
			outbytes.close();
		}catch(IOException ie){
			System.err.println("Exception while sending data to Client.");
			ie.printStackTrace();
		}
		finally{
			try{
				if(outbytes!=null)
					outbytes.close();
				if(oos!=null)
					oos.close();
			}catch(Exception re){}
		}
	}

	/**
	 * Same layout, with the serialized CraftInterfaceResponse as the payload.
	 */
	private void sendResponseToClient(int key,int responsetype,String clientid,CraftInterfaceResponse response){
		ByteArrayOutputStream outbytes=new ByteArrayOutputStream();
		ObjectOutputStream oos=null;
		try{
			oos=new ObjectOutputStream(outbytes);
				oos.writeInt(key);
			oos.writeInt(responsetype);
			oos.writeObject(response);
			oos.flush();
			byte[] responsemessage=outbytes.toByteArray();
			mssbe.send(TL1_CI_ID, clientid,responsemessage);
			oos.close();
			outbytes.close();
		}catch(IOException ie){
			System.err.println("Exception while sending data to Client.");
			ie.printStackTrace();
		}
		finally{
			try{
				if(outbytes!=null)
					outbytes.close();
				if(oos!=null)
					oos.close();
			}catch(Exception re){}
		}
	}

	/**
	 * Unlike the other senders, no result type is written: only the key followed by the request
	 * object.
	 */
	private void sendFilledRequestToClient(int key,String clientid,CraftInterfaceRequest request){
		ByteArrayOutputStream outbytes=new ByteArrayOutputStream();
		ObjectOutputStream oos=null;
		try{
			oos=new ObjectOutputStream(outbytes);
			oos.writeInt(key);
			oos.writeObject(request);
			oos.flush();
			byte[] responsemessage=outbytes.toByteArray();
			mssbe.send(TL1_CI_ID, clientid,responsemessage);
			oos.close();
			outbytes.close();
		}catch(IOException ie){
			System.err.println("Exception while sending data to Client.");
			ie.printStackTrace();
		}
		finally{
			try{
				if(outbytes!=null)
					outbytes.close();
				if(oos!=null)
					oos.close();
			}catch(Exception re){}
		}
	}

    /**
     * Messages whose getType() returns 4 are sent as NOTIFICATION and all others as RESPONSE, each
     * copying the value, session id and tag into a new response.
     */
    public void callback(TL1Session session,String messagetag,TL1Message tmessage){
		CraftInterfaceResponse response=null;
		int responsetype;
		if(tmessage.getType()!=4){
			response=new CraftInterfaceResponse("SEND_RESPONSE");
			responsetype=RESPONSE;
		}else{
			response=new CraftInterfaceResponse("NOTIFICATION");
			responsetype=NOTIFICATION;
		}
		// The originating request text is attached only while the session still holds a request
		// for this tag.
		if(session.getRequest(messagetag)!=null)
			response.setInput(session.getRequest(messagetag).toString());
		response.setValue(tmessage.toString());
		response.setSessionId(session.getSessionId());
		response.setMessageTag(messagetag);
		response(responsetype,response);
    }

	/**
	 * Error type 1 becomes TIMEOUT, with the pending request and any TL1Message attached; 2 and 3
	 * become parser or invalid-message responses whose value is set only when obj is a String.
	 */
	public void error(TL1Session session,byte errortype,String messagetag,Object obj){
		CraftInterfaceResponse response=null;
		if(errortype==1){
			response=new CraftInterfaceResponse("TIMEOUT");
			if(session.getRequest(messagetag)!=null)
				response.setInput(session.getRequest(messagetag).toString());
			if(obj!=null&&obj instanceof TL1Message)
				response.setValue(((TL1Message)obj).toString());
		}else if(errortype==2){
			response=new CraftInterfaceResponse("PARSER_EXCEPTION");
			response.setReason("Parser Exception");
			if(obj instanceof String)
				response.setValue((String)obj);
		}else if (errortype==3){
			response=new CraftInterfaceResponse("INVALID_TL1_MESSAGE");
			response.setReason("Invalid TL1 Message");
			if(obj instanceof String)
				response.setValue((String)obj);
		}
		response.setSessionId(session.getSessionId());
		response.setMessageTag(messagetag);
		response(RESPONSE,response);
    }

	/**
	 * Raw text has no message tag or request, so only the value and session id are filled in.
	 */
	public void rawcallback(TL1Session session,String raw){
		CraftInterfaceResponse response=new CraftInterfaceResponse("SEND_RESPONSE");
        response.setValue(raw);
        response.setSessionId(session.getSessionId());
        response(RESPONSE,response);
	}
	
	/**
	 * Callback messages start with the result type, not an operation key, and always go to client
	 * id "0" instead of a specific requester.
	 */
	public void response(int responsetype,CraftInterfaceResponse response){
		ByteArrayOutputStream outbytes=new ByteArrayOutputStream();
		ObjectOutputStream oos=null;
		try{
			oos=new ObjectOutputStream(outbytes);
			oos.writeInt(responsetype);
			oos.writeObject(response);
			oos.flush();
			byte[] responsemessage=outbytes.toByteArray();
			mssbe.send(TL1_CI_ID,"0",responsemessage);
			oos.close();
			outbytes.close();
		}catch(IOException ie){
			System.err.println("Exception while sending data to Client.");
			ie.printStackTrace();
		}
		finally{
			try{
				if(outbytes!=null)
					outbytes.close();
				if(oos!=null)
					oos.close();
			}catch(Exception re){}
		}
	}

	public void processConnectionDown(TL1Session session){
		String sessionid=session.getSessionId();
		// A session without an id is ignored, because there is no session id to report.
		if(sessionid==null)
			return;
		CraftInterfaceResponse response=new CraftInterfaceResponse("CONNECTION_DOWN");
		response.setSessionId(sessionid);
		response.setReason("Connection Down");
		response(NOTIFICATION,response);
    }

}
