package com.adventnet.nms.provisioning.server;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.provisioning.ProvisioningAPI;
import com.adventnet.nms.provisioning.messaging.MessageProcessor;
import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketSessionConnectionBE;
import com.adventnet.nms.util.NmsUtil;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** 
This class provides the provisioining operations provided by ProvisioningAPI.java<br>
 NMS Client sends XML document via the socket connection established and then gets the result of the operation   */

 public class ProvisioningSessionBE implements SocketSessionConnectionBE
{
	 /**
	  * Cleared by close(); processAndSend needs it to send replies.
	  */
	 private MainSocketSessionBE mainSession;
	 /**
	  * One table per session, handed to every MessageProcessor this session creates, so all of its
	  * requests share it.
	  */
	 private Hashtable storeRemoteMO = new Hashtable();
	 private String uniqueId = null;
	 
	 /** Constructs this class with main socket session  */
	 
	 public ProvisioningSessionBE(MainSocketSessionBE mainSession)
	 {
		 this.mainSession = mainSession;
		 // Replies go out under the same "PROVISIONING_CLIENT" key in processAndSend.
		 this.mainSession.registerForResponses(this,"PROVISIONING_CLIENT");
	 }

	 /** Receives the XML request from the client and processes it
	 *@param uniqueId Unique Identifier of the client from which the request has been sent
	 *@param message request in which the XML document has been sent to the server
	 */ 
	 	 
	 public synchronized void receive(String uniqueId,byte[] message) 
	 {	
		 try{	 
			 String xmldata 		 =  null;
			 String temp_data	 		 =  new String(message,"UTF-8");
			 // The XML payload starts after the first "=ID" marker, which is three characters
			 // long.
			 int dataIndex 				 =  temp_data.indexOf("=ID");
			 
			 xmldata		 			 =  temp_data.substring(dataIndex+3);
			 DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
			 // client data must not pull in external entities
			 factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 Document document 				 = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xmldata)));
			 Element rootElement 			 = document.getDocumentElement();
			 
			 NodeList messageNode    =  rootElement.getElementsByTagName("DATA");
			 int messageNodeLength   =  messageNode.getLength();
			 
			 	 
			 // Only the first DATA element is looked at, because of the break below; later ones
			 // are ignored.
			 for(int s = 0;s<messageNodeLength;s++)
			 { 
				 Element operationElement = (Element)messageNode.item(s);
				 String myrequest  =  operationElement.getAttribute("OPERATION");
				 
				 // "provision" runs on the "provisioning" scheduler. Every other operation is
				 // handled inline, while this session's lock is held.
				 if(myrequest.equals("provision"))
				 {
					
					 // The whole raw message, header included, is passed on, since processAndSend
					 // splits it again.
					 SessionWorkerThread worker = new SessionWorkerThread(this,uniqueId,temp_data);
					 Scheduler scheduler = Scheduler.getScheduler("provisioning");
					 scheduler.scheduleTask(worker, System.currentTimeMillis());
				 }
				 else
				 {
					 processAndSend(uniqueId,temp_data);
				 }//else
				 break;
			 }//for
         
		}//try
		catch(Throwable ex )
		{
			// Any failure, including parse errors, is only logged; the client gets no reply.
			SAP.err(MessageFormat.format(NmsUtil.GetString("Error while processing request from client with id {0}"),uniqueId));
			
			if(ProvServerUtil.debug) 
				ex.printStackTrace();
		}//catch	
	}//receive
	
	public void close()
	{
		mainSession = null;
		storeRemoteMO = null;
	}

	 /** Processes the NMSClient request and sends the result back to the client
	 *@param uniqueId Unique Identifier of the client from which the request has been sent
	 *@param message request in which the XML document has been sent to the server
	 */ 

	 
	private void processAndSend(String uniqueId,String message) throws UnsupportedEncodingException
	{
			String xmlData 		= null;
			StringBuffer rawDataResponse  = null;
			// Expected layout is header "=SESSIONID" sessionID "=ID" xml. For example,
			// "H=SESSIONID42=ID<x/>" gives header "H", sessionID "42" and xml "<x/>". The +10 and
			// +3 are the lengths of the two markers.
			int requestIndex = message.indexOf("=ID");
			
			xmlData = message.substring(requestIndex+3);
			String header   = message.substring(0,message.indexOf("=SESSIONID"));
			String sessionID = message.substring(message.indexOf("=SESSIONID")+10,message.indexOf("=ID"));
			
			ProvisioningAPI provServer = (ProvisioningAPI)NmsUtil.getAPI("ProvisioningAPI");
			
			MessageProcessor me = new MessageProcessor(provServer,storeRemoteMO);
			
			xmlData = me.parseMessage(xmlData,sessionID);
			
			rawDataResponse = new StringBuffer();
			// The reply is rebuilt in the same layout, so the client can match it to its session.
			rawDataResponse.append(header).append("=SESSIONID").append(sessionID).append("=ID").append(xmlData);
			
			mainSession.send("PROVISIONING_CLIENT",uniqueId,rawDataResponse.toString().getBytes("UTF-8"));
	}


	/**
	This class is triggered from the ProvisioningSessionBE whenever the client request for Provisioning 
	*/

	static class SessionWorkerThread extends Thread
	{
		 String requestString = null;
		 String uniqueId =null	;
		 private final ProvisioningSessionBE owner;
		 SessionWorkerThread(ProvisioningSessionBE owner, String uniqueID,String str)
		 {
			 this.owner= owner;
			 requestString = str;
			 this.uniqueId = uniqueID;
		 }//SessionWorkerThread
		 
		 /**
		  * Exceptions are logged with the client id and not rethrown, so the scheduler thread
		  * survives them.
		  */
		 public void run()
		 {
			 try
			 {
				 owner.processAndSend(uniqueId,requestString);
			 }
			 catch(Exception ex)
			 {
				SAP.err(MessageFormat.format(NmsUtil.GetString("Cannot process client request with id {0}"),uniqueId));
			 }//catch	
		 	}//run
	}//SessionWorkerThread

}
