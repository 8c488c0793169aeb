/*
 * Listens on a JMS request queue for provisioning messages and answers each one on a response
 * queue. init reads conf/JmsConfiguration.xml through parseJndiConfigurationFile, looks up the
 * connection factory and both queues over JNDI, registers this object as the listener and starts
 * the connection. onMessage hands every message to a new JmsWorkerThread, which runs
 * MessageProcessor.parseMessage with the shared ProvisioningAPI and storeRemoteMO table and sends
 * the returned text back. init must complete before any message can arrive, and close ends the
 * connection.
 */
package com.adventnet.nms.provisioning.messaging;

import com.adventnet.nms.provisioning.ProvisioningAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessageHandler implements MessageListener
{

	/**
	 * Created in init from senderSession; every worker thread sends through this one sender,
	 * always inside a block synchronized on senderSession.
	 */
	private QueueSender sender;
    //A Session allows you to create messages and other JMS objects.
    private QueueSession senderSession;
	private QueueConnection conn;
    private ProvisioningAPI provAPI;
	/**
	 * One table passed to every MessageProcessor, so all worker threads share it; Hashtable's
	 * synchronized methods guard only individual calls.
	 */
	private Hashtable storeRemoteMO;

	/**
	 * All JMS objects stay null until init succeeds.
	 */
	public MessageHandler( ProvisioningAPI provAPI )
	{
		sender = null;
		senderSession = null;
        conn = null;
        this.provAPI = provAPI;
		storeRemoteMO = null;
	}

	//Initialising JMS Services.
	public void init()
	{
		try
		{
			// The three names are removed from the table so that only JNDI environment entries
			// reach InitialContext; a name absent from the file falls back to a literal default of
			// the same spelling.
			Hashtable conf = parseJndiConfigurationFile();

			//Reading request and response queue name
			//and Connection Factory Name
			String requestQ = (String) conf.remove("requestQueue");
			String responseQ = (String) conf.remove("responseQueue");
            String QueueConnectionFactory = (String) conf.remove( "QueueConnectionFactory" );

			if(requestQ == null)
				requestQ = "requestQueue";
			if(responseQ == null)
				responseQ = "responseQueue";
            if(QueueConnectionFactory == null)
                QueueConnectionFactory = "QueueConnectionFactory";

            InitialContext initCtx = new InitialContext(conf);
			QueueConnectionFactory factory =(QueueConnectionFactory) initCtx.lookup(QueueConnectionFactory);
		    conn = factory.createQueueConnection();
		    Queue requestQueue = (Queue) initCtx.lookup(requestQ);
			Queue responseQueue = (Queue) initCtx.lookup(responseQ);
		  	// Receiving session, kept apart from senderSession so that the worker threads never
		  	// send through the listener's session.
		  	QueueSession session = conn.createQueueSession(false,Session.AUTO_ACKNOWLEDGE);

		    // create the queue receiver

			QueueReceiver receiver = session.createReceiver(requestQueue,"MESSAGETYPE='PROVMESSAGE'");

			// register this object as a message listener
			receiver.setMessageListener(this);
			senderSession = conn.createQueueSession(false,Session.AUTO_ACKNOWLEDGE );

		   // sender for the replies to the response queue
			sender = senderSession.createSender(responseQueue);

			// This table is created before conn.start(), so no worker sees it null once messages
			// arrive. If init fails before this point, it stays null.
			storeRemoteMO = new Hashtable();

		    // start the connection
		    conn.start();

			System.out.println(NmsUtil.GetString("MessageService process started successfully"));

		} 
		catch( Exception e )
		{
			// Any failure, including a missing configuration file, is only printed; if
			// conn.start() was not reached, no messages are delivered.
			System.err.println(NmsUtil.GetString("Messaging service is not properly initiated"));
			e.printStackTrace();
        } 
    }// end of method init

	public void onMessage(Message msg)
	{
		// One new thread per message, so replies may go out in a different order from the
		// requests.
		JmsWorkerThread worker = new JmsWorkerThread(this,msg);
		worker.start();
	}

	static class JmsWorkerThread extends Thread
	{
		MessageHandler msgHandler;
		String xmlString;
		String requestID;
		Element responseRoot;
		Element service;
		Document responseDoc;

		JmsWorkerThread( MessageHandler msgHandler,Message msg )
		{
			this.msgHandler = msgHandler;
			xmlString = null;
			requestID = null;
			responseRoot = null;
			service = null;
			responseDoc = null;

			try
	        {
                // A response document with a MESSAGE root and a SERVICE child is built here, but
                // run works only from xmlString and requestID.
                responseDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

                responseRoot = responseDoc.createElement( "MESSAGE" );
                responseDoc.appendChild( responseRoot );

				service = responseDoc.createElement( "SERVICE" );
				responseRoot.appendChild(service);

					// If msg is not a TextMessage the cast throws before either field is read, so
					// both stay null and run still passes them to parseMessage.
					TextMessage textMsg = (TextMessage)msg;
					requestID = msg.getStringProperty("REQUESTID");
					xmlString = textMsg.getText();
            }
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		public void run()
		{
			MessageProcessor parser;
			parser = new MessageProcessor(msgHandler.provAPI,msgHandler.storeRemoteMO);
			String response=parser.parseMessage(xmlString,requestID);
			sendMessage(response);
		}

		private void sendMessage(String xmlString)
		{
			try
	        {
				// A JMS session may be used by only one thread at a time, and every worker shares
				// senderSession, so the message is created and sent under its lock.
				synchronized(msgHandler.senderSession)
				{
					TextMessage msg = msgHandler.senderSession.createTextMessage();
	                // The reply carries the request's REQUESTID so the client can match the two,
	                // and the same MESSAGETYPE value that the request receiver filters on.
	                msg.setStringProperty("REQUESTID",requestID);
	                msg.setStringProperty("MESSAGETYPE","PROVMESSAGE");
	                msg.setText(xmlString);
	                // The reply is sent with persistent delivery, the default priority and the default
	                // time-to-live, meaning it never expires.
	                msgHandler.sender.send(msg,DeliveryMode.PERSISTENT,Message.DEFAULT_PRIORITY,Message.DEFAULT_TIME_TO_LIVE);
				}
            }
			catch(Exception e)
			{
				e.printStackTrace();
				System.err.println(NmsUtil.GetString("Cannot send the response to the client"));
			}
		}
	}

	public void close()
	{
		try
		{
			// Closing the connection also closes its sessions, receiver and sender; on failure
			// only a message is printed, not the exception.
			if(conn != null)
				conn.close();
		}
		catch(Exception e)
		{
			System.err.println(NmsUtil.GetString("Exception occured while closing the JMSProvider connection"));
		}
	}

	/**
	 * Reads the JmsConfiguration.xml into a hashtable
	 * for client to call the jndi adaptor.
	 *
	 */
	
	private Hashtable parseJndiConfigurationFile() throws Exception
	{
		File fileXml = new File( PureUtils.rootDir , "conf/JmsConfiguration.xml" );
		
		// init catches this exception and reports it.
		if( !fileXml.exists() )
			throw new FileNotFoundException(NmsUtil.GetString("JmsConfiguration.xml is not found"));
		
		Hashtable env = new Hashtable();

		// read the JmsConfiguration.xml file.
		DocumentBuilderFactory docbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder docb = docbf.newDocumentBuilder();

		Document document = docb.parse( fileXml );
		Element rootE = document.getDocumentElement();

		// DOM returns an empty string for an absent attribute, so the trim-length checks below are
		// what skip unset or blank values.
		String jndicf = rootE.getAttribute("CONTEXT_FACTORY");
		String jndipurl = rootE.getAttribute("PROVIDER_URL");
        String requestQueueValue = rootE.getAttribute("requestQueue");
        String responseQueueValue = rootE.getAttribute("responseQueue");
        String connectionFactoryString = rootE.getAttribute("QueueConnectionFactory");
				
		if ( jndicf != null && jndicf.trim().length() != 0)
		{
			env.put( Context.INITIAL_CONTEXT_FACTORY, jndicf);
		}

		if(jndipurl != null && jndipurl.trim().length() != 0 )
		{
			env.put( Context.PROVIDER_URL, jndipurl);
		}

		if(requestQueueValue != null && requestQueueValue.trim().length() != 0 )
		{
			env.put("requestQueue", requestQueueValue );
		}

		if(responseQueueValue != null && responseQueueValue.trim().length() != 0 )
		{
			env.put("responseQueue", responseQueueValue );
		}

		if(connectionFactoryString != null && connectionFactoryString.trim().length() != 0 )
		{
			env.put("QueueConnectionFactory", connectionFactoryString );
		}

		// Child pairs are added after the root attributes, so a child with property requestQueue
		// overrides the root attribute of that name; non-element nodes and pairs with a blank side
		// are skipped.
		NodeList list = rootE.getChildNodes();
		int count = list.getLength();
		
		for( int i = 0; i < count; i++)
		{
			Node node = list.item(i);

			if( node instanceof Element )
			{
				Element el = (Element)node;
				String key = el.getAttribute("property");
				String value = el.getAttribute("value");

				if( key != null && key.trim().length() != 0 && value != null && value.trim().length() != 0)
				{
					env.put( key , value );
				}
			}
		}

		return env;
	}// end of method parseJndiConfigurationFile
}
