/*
 * Implements ProvisioningAPI on the client side by carrying each call over JMS queues as XML text.
 * A call builds a MESSAGE document holding USER, SERVICE and DATA elements, gives it a random
 * REQUESTID property and sends it to the request queue. It then blocks until onMessage hands over
 * the reply from the response queue that a selector matched to that id. The reply is parsed: any
 * ERROR element is rebuilt by reflection into an exception and thrown, otherwise the first decoded
 * value is returned. reqID, loop and resultMessage are shared by the calling thread and the
 * listener, and each call overwrites them, so one request must finish before the next starts on
 * the same instance. Only the three-argument constructor opens the connection and sender that
 * every call needs.
 */
package com.adventnet.nms.provisioning.server;

import com.adventnet.nms.provisioning.ExtensionNotFoundException;
import com.adventnet.nms.provisioning.ProvisioningAPI;
import com.adventnet.nms.provisioning.messaging.ObjectToXML;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.CommunicationException;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ProvisioningAPIImpl_MessageStub
        implements ProvisioningAPI, MessageListener
{
    /**
     * The connection is opened once in the constructor, but receiverSession and receiver are
     * created again for each reply.
     */
    private QueueConnection conn = null;
    private QueueSession senderSession = null;
    private QueueSession receiverSession = null;
    private QueueReceiver receiver = null;
    /**
     * Every request is sent persistent, at default priority and with the default time to live.
     */
    private static final int DELIVERY_MODE = DeliveryMode.PERSISTENT;
    private static final int DELIVERY_PRIORITY = Message.DEFAULT_PRIORITY;
    private static final long MESSAGE_TIME_TO_LIVE = Message.DEFAULT_TIME_TO_LIVE;
    private QueueSender sender = null;
	/**
	 * storage is the request queue that sender writes to; replayStorage is the response queue that
	 * replies are read from.
	 */
	private Queue storage = null;
	private Queue replayStorage = null;
	/**
	 * Static, so every instance draws its request ids from the same generator.
	 */
	private static Random rand = new Random();
	/**
	 * Written into the SERVICE NAME attribute of each request; invokeMethod overwrites it, and the
	 * typed methods leave it as the last value set.
	 */
	public String exAPI="ProvisioningAPI";

    /**
     * Written to the DATA ID attribute and incremented per message, so the first request carries
     * ID "1".
     */
    private int id = 1;//To be used in tagging the message
    /**
     * Set by createMessage and read by receiveMessage to build its selector, so createMessage must
     * run before receiveMessage in each call.
     */
    private String reqID= "-1"; //used as a correlationID.
    /**
     * Set true by receiveMessage and cleared by onMessage on the listener thread; volatile so the
     * polling thread sees the change.
     */
    private volatile boolean loop = false;//Used to ensure that the message is got.
    /**
     * Written by onMessage and read by parseMessage once the wait ends; it holds the previous
     * reply until a new one arrives.
     */
    private volatile TextMessage resultMessage = null;

    /**
     * Kept so getExtensionAPI can build a further stub with the same environment and credentials.
     */
    protected String userName = null;
    protected String password = null;
    protected Hashtable envProperties = null;



    /**
     * Creates a new instance.
     * @throws RemoteException
     */
    public ProvisioningAPIImpl_MessageStub()
	    throws RemoteException
    {
    }

	/**
	 * Any failure during lookup or setup is rethrown as a CommunicationException that carries only
	 * the original exception's text.
	 */
	public ProvisioningAPIImpl_MessageStub(Hashtable env, String userName, String password) throws CommunicationException {

		try {
		    this.userName = userName;
		    this.password = password;
		    // The clone is taken before the removals below, so envProperties keeps the three queue
		    // keys while the caller's own table loses them.
		    this.envProperties = (Hashtable)env.clone();
			String requestQueue = (String) env.remove("requestQueue");
			String responseQueue = (String) env.remove("responseQueue");
			String connQueue = (String) env.remove("QueueConnectionFactory");
			// Each missing name falls back to a JNDI name equal to its key.
			if(requestQueue == null)
			requestQueue = "requestQueue";
			if(responseQueue == null)
			responseQueue = "responseQueue";
			if(connQueue == null)
			connQueue = "QueueConnectionFactory";

			InitialContext ctx = new InitialContext(env);
			QueueConnectionFactory queueFactory = (QueueConnectionFactory)
                                     ctx.lookup(connQueue);
			// The connection is not started here; receiveMessage starts it once a listener is in
			// place.
			conn = queueFactory.createQueueConnection();
			storage = (Queue)ctx.lookup(requestQueue);
			replayStorage = (Queue) ctx.lookup(responseQueue);
			senderSession = conn.createQueueSession(false,
                                                                      QueueSession.AUTO_ACKNOWLEDGE);
			sender = senderSession.createSender(storage);
		}
		catch (Exception e) {
		    throw new CommunicationException(e.toString());
		}

	}
	/**
	 * Generic path for calls on an extension: exAPI is set first so the SERVICE element names that
	 * extension. Any failure, including a server exception rebuilt from an ERROR element, reaches
	 * the caller only as RemoteException text.
	 */
	public Object invokeMethod(String extentionAPI, String methodName, Object[] arguments, Vector signature) throws java.rmi.RemoteException
	{
	    try {
            this.exAPI = extentionAPI;
	        //Construct the message
	        Message message = null;
	        message = createMessage(methodName, arguments, signature);
	        //send the message
	        sendMessage(message);
	        //receive the result
	        receiveMessage();
	        return parseMessage(resultMessage);
	    } catch (Exception e) {
	        throw new RemoteException (e.toString());
	    }
	}
    private void sendMessage(javax.jms.Message msg)
	    throws Exception
    {
	try{
		sender.send(msg, DELIVERY_MODE, DELIVERY_PRIORITY, MESSAGE_TIME_TO_LIVE);
	}
	 catch (Exception e) {
        // The failure is logged and rethrown unchanged, so the caller's catch decides how it is
        // wrapped.
        System.err.println("Exception occured while sending a message");
        e.printStackTrace();
        throw e;
    }

    }
    private void receiveMessage()
	    throws Exception
    {
	// Set before the listener is registered, so a reply delivered at once clears it and is not
	// overwritten afterwards.
	loop = true; //Make it to wait
	try {
	    receiverSession = conn.createQueueSession (false, QueueSession.AUTO_ACKNOWLEDGE);
	    // For reqID 12345 the selector is REQUESTID='12345' AND MESSAGETYPE='PROVMESSAGE', so only
	    // the reply to this request is delivered.
	    String selector = "REQUESTID='"+reqID+"'"
				      +" AND MESSAGETYPE='PROVMESSAGE' ";
	    receiver = receiverSession.createReceiver(replayStorage,selector); 
	    receiver.setMessageListener(this);
	    // Starting the connection begins delivery to the listener; the loop below then polls every
	    // 100 ms until onMessage clears the flag, with no upper bound on the wait.
	    conn.start();
	    while (loop) {
		try {
		    // An interrupted sleep is ignored and polling continues.
		    Thread.sleep(100);
		} catch (Exception e) {
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    throw e;
	} finally {
	    // Closing the session also closes its receiver, so the next call registers a new listener;
	    // this runs on the error path as well.
	    if (receiverSession != null) {
		receiverSession.close();
	    }
	}
    }
    public void onMessage(javax.jms.Message msg) {
	try {
	    // The flag below is cleared even when this cast throws, so the waiting call always
	    // resumes.
	    resultMessage = (TextMessage) msg;	    
	} catch (Exception e) {
	    System.err.println("Exception occured while receiving the message ");
	    e.printStackTrace();
	}
	loop = false; // will stop waiting once i get a message
    }
    /**
         * This method accepts a message and extracts the parameters and values from
         * it and constructs instances of the respective classes of the parameters.
         * And then it finally returns the first of the constructed instances.
         */
    private Object parseMessage(TextMessage msg) throws Exception {
	// Two passes over the root's children: the first throws for any ERROR element, and the second
	// decodes the first non-SERVICE element that yields a value.
	try {
	    // resultMessage is null when no reply has yet been stored on this instance.
	    if (msg == null) {
		throw new Exception("Message can't be null");
	    }
	    String message = msg.getText();
	    DocumentBuilderFactory myFactory = DocumentBuilderFactory
		    .newInstance();
	    // refuse DOCTYPE declarations so that no external entities are resolved
	    try {
		// This feature name is understood by Xerces-based parsers; a parser that rejects it throws
		// here, and the exception is ignored so parsing still goes ahead.
		myFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    } catch (Exception ignored) {
	    }
	    DocumentBuilder myBuilder = myFactory.newDocumentBuilder();
	    Document document = myBuilder.parse(new InputSource(new StringReader(message)));
	    Element rootelement = document.getDocumentElement();
	    NodeList li1 = rootelement.getChildNodes(); // child list comprises of Error and Data elements of a method call.
	    int len1 = li1.getLength();
	    // Runs before any data is read, so a reply that holds both ERROR and data always ends in
	    // the exception.
	    for(int i=0; i < len1; i++) {
		Node cnode = li1.item(i);
		//check for any exceptions
		if(cnode.getNodeName().equals("ERROR") ) {
		    //construct the exception and throw it
		    constructException((Element)cnode);
		}
	    }
	    for(int i=0; i < len1; i++) {
		Node cnode = li1.item(i);		
		// Text nodes such as whitespace between elements are skipped here.
		if (!(cnode instanceof Element )) {
		    continue;
		}		
		//extract the data
		if(!cnode.getNodeName().equals("SERVICE")) {
		    
		    
		    NodeList retList = ((Element)cnode).getChildNodes();
		    int len = retList.getLength();
		    Vector returnSig = new Vector();
		    // ERROR elements nested inside the data element are checked as well before any
		    // conversion.
		    for(int x = 0; x < len; x++) {
			Node rnode = retList.item(x);
			if(rnode.getNodeName().equals("ERROR") ) {
			    //construct the exception and throw it
			    constructException((Element)rnode);
			}
		    }
		    
		    Object rVal[] = ObjectToXML.convertXMLToObject(retList);
		    // Only the first decoded value is returned; a null result moves on to the next
		    // element, and if none yields a value the method returns null.
		    if(rVal != null) {
			return rVal[0] ;
		    }	
		}// end if		
	    }
	} catch (Exception e) {
	    throw (e);
	}
	return null;
    }
    /**
     * The request is a MESSAGE root whose children are USER (USERNAME), SERVICE (NAME from exAPI)
     * and DATA (ID, OPERATION and the encoded arguments), appended in that order.
     */
    private Message createMessage(String methodName,Object[] args, Vector sig)
	    throws Exception
    {
    Document document = null;
    Node root = null;
    
	try {
	    document =  DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	    root  =  document.createElement("MESSAGE");
	    Element userElem  =  document.createElement("USER");
	    document.appendChild(root);
	    root.appendChild(userElem);
	    userElem.setAttribute("USERNAME",userName);
	    
	} catch(Exception e) {
		e.printStackTrace();
		// Failures while building the document skeleton are wrapped as RemoteException, while
		// later failures are rethrown unchanged.
		throw new RemoteException(e.toString());
	}
	try {
	    Element service = document.createElement("SERVICE");
	    root.appendChild(service);
	    service.setAttribute("NAME", exAPI);  
	    Element dataElem  =  document.createElement("DATA"); 
	    root.appendChild(dataElem);
	    dataElem.setAttribute("ID",String.valueOf(id));
	    id++;
	    dataElem.setAttribute("OPERATION",methodName);           
	    // An empty or null argument array leaves DATA with only its attributes, as with
	    // getTemplateList and cleanUpResources.
	    if((args != null) && (args.length != 0)) {
		ObjectToXML.convertObjectToXML(dataElem,args,sig,document);
	    }
	    	TextMessage requestMessage  = senderSession.createTextMessage();
		// reqID is replaced for every request, so the selector built by the following
		// receiveMessage matches only this request's reply.
		reqID = genMessageID();
		requestMessage.setStringProperty("MESSAGETYPE", "PROVMESSAGE");
		requestMessage.setStringProperty("REQUESTID",reqID);
	    StringWriter xmlText = new StringWriter();
	    // Serialising root writes the whole MESSAGE element as the text body of the JMS message.
	    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(root), new StreamResult(xmlText));
	    requestMessage.setText(xmlText.toString());
	    	    
	    return requestMessage;	   
	} catch (Exception e) {
	    System.err.println("Exception occured while creating the message");
	    e.printStackTrace();
	    throw e;
	}
    }

	/**
	 * Negative draws are negated, then any value above 0x3fffffff has that amount subtracted; for
	 * example 1342177280 becomes 1342177280 - 1073741823 = 268435457, returned as its decimal
	 * string.
	 */
	private String genMessageID() {

		int result = rand.nextInt();
		if (result < 0) {
			result = -result;
		}
		if (result > 0x3fffffff) {
			result = result - 0x3fffffff;
		}
		return Integer.toString(result);
	}

    /**
     * Builds an exception from the ERROR element's attributes: CODE is a class name and
     * DESCRIPTION its message. The method always ends by throwing, either the rebuilt exception or
     * whatever went wrong while building it.
     */
    private void constructException(Element element)
	    throws Exception
    {
	Object exceptionObj = null;
	try {
	    String exceptionCode = null;
	    String exceptionMessage =null;
	    exceptionCode = element.getAttribute("CODE");//the exception to be thrown      
	    exceptionMessage = element.getAttribute("DESCRIPTION");//Details of the exception
	    
	    Object[] parameters = new Object[1];
	    Class paramTypes [] = new Class [1];
	    parameters[0] = exceptionMessage;
	    paramTypes[0] = Class.forName("java.lang.String");
	    // Loading with initialize=false means static initialisers do not run before the type check
	    // below.
	    Class exceptionClass = Class.forName(exceptionCode, false,
		    ProvisioningAPIImpl_MessageStub.class.getClassLoader());
	    if (!Exception.class.isAssignableFrom(exceptionClass)) {
		throw new Exception("Invalid exception class: " + exceptionCode);
	    }
	    // The class must have a public constructor that takes a single String; without one a
	    // NoSuchMethodException is thrown in place of the server's exception.
	    Constructor constructor = exceptionClass.getConstructor(paramTypes);
	    exceptionObj = constructor.newInstance(parameters);              
	    
	    throw ((Exception)exceptionObj);
	} catch (Exception e) {
	    throw (e);
	}



    }
    /**
     * Closing the connection also closes the sessions made from it; failures are only logged. The
     * null check lets this run on an instance built with the no-argument constructor.
     */
    public void close(){
		try{
			if(conn != null)
			conn.close();
		}
		catch(Exception e) {
			System.err.println("Exception occured while closing the connection");
			e.printStackTrace();
		}
	}

	public String[] getTemplateList() throws RemoteException {
		try {

			// Each typed method passes a signature that lists one type name per argument in order,
			// then runs the same send, receive and parse steps.
			Vector signature = new Vector();

			sendMessage(createMessage("getTemplateList",new Object[] {}, signature));
			receiveMessage();
			Object result = parseMessage(resultMessage);
			// A null result from parseMessage comes back as null, since the cast accepts null.
			return (String[])result;
		}
		catch(Exception e){
			throw new RemoteException(e.toString());
		}
	}

	public java.lang.String getTemplate(java.lang.String templateName)
		throws RemoteException, com.adventnet.nms.provisioning.TemplateNotFoundException, com.adventnet.nms.provisioning.TemplateInitializationException
		{

		try	{

			Vector signature = new Vector();signature.add("java.lang.String");


			sendMessage(createMessage("getTemplate",new Object[] {templateName}, signature));
			receiveMessage();
			Object result = parseMessage(resultMessage);
			return (java.lang.String)result;
		}
		catch(Exception e){
			// The declared exceptions, rebuilt from an ERROR reply, are rethrown as they are;
			// anything else is wrapped as RemoteException.
			if (e instanceof com.adventnet.nms.provisioning.TemplateNotFoundException){
				throw (com.adventnet.nms.provisioning.TemplateNotFoundException)e;
			}
			if (e instanceof com.adventnet.nms.provisioning.TemplateInitializationException){
				throw (com.adventnet.nms.provisioning.TemplateInitializationException)e;
			}
			throw new RemoteException(e.toString());
		}

	}

	public java.lang.String getTemplate(java.lang.String templateName, java.lang.String params)
		throws RemoteException, com.adventnet.nms.provisioning.TemplateNotFoundException, com.adventnet.nms.provisioning.TemplateInitializationException
		{

		try{

			Vector signature = new Vector();signature.add("java.lang.String");signature.add("java.lang.String");


			// The two arguments are encoded in the same order as the type names in the signature.
			sendMessage(createMessage("getTemplate",new Object[] {templateName,params}, signature));
			receiveMessage();
			Object result = parseMessage(resultMessage);
			return (java.lang.String)result;
		}
		catch(Exception e){
			if (e instanceof com.adventnet.nms.provisioning.TemplateNotFoundException){
				throw (com.adventnet.nms.provisioning.TemplateNotFoundException)e;
			}
			if (e instanceof com.adventnet.nms.provisioning.TemplateInitializationException){
				throw (com.adventnet.nms.provisioning.TemplateInitializationException)e;
			}
			throw new RemoteException(e.toString());
		}
	}

	public java.lang.String getTemplateParameters(java.lang.String templateName)
		throws RemoteException, com.adventnet.nms.provisioning.TemplateNotFoundException
		{

		try{
			Vector signature = new Vector();signature.add("java.lang.String");

			sendMessage(createMessage("getTemplateParameters",new Object[] {templateName}, signature));
			receiveMessage();
			Object result = parseMessage(resultMessage);
			return (java.lang.String)result;
		}
		catch(Exception e){
			if (e instanceof com.adventnet.nms.provisioning.TemplateNotFoundException){
				throw (com.adventnet.nms.provisioning.TemplateNotFoundException)e;
			}
			throw new RemoteException(e.toString());
		}

	}

	public java.lang.String provision(java.lang.String templateString)
		throws RemoteException, com.adventnet.management.config.xml.InvalidTemplateException, com.adventnet.nms.provisioning.OperationFailedException
		{

		try{

			Vector signature = new Vector();signature.add("java.lang.String");

			sendMessage(createMessage("provision",new Object[] {templateString}, signature));
			receiveMessage();
			Object result = parseMessage(resultMessage);
			return (java.lang.String)result;
		}
		catch(Exception e){
			if (e instanceof com.adventnet.management.config.xml.InvalidTemplateException){
				throw (com.adventnet.management.config.xml.InvalidTemplateException)e;
			}
			if (e instanceof com.adventnet.nms.provisioning.OperationFailedException){
				throw (com.adventnet.nms.provisioning.OperationFailedException)e;
			}
			throw new RemoteException(e.toString());
		}

	}

	public java.lang.String getStatus(java.lang.String operationIdentifier)
		throws RemoteException, com.adventnet.nms.provisioning.NoSuchOperationException
		{

		try{

			Vector signature = new Vector();signature.add("java.lang.String");

			sendMessage(createMessage("getStatus",new Object[] {operationIdentifier}, signature));
			receiveMessage();
			Object result = parseMessage(resultMessage);
			return (java.lang.String)result;
		}
		catch(Exception e){
			if (e instanceof com.adventnet.nms.provisioning.NoSuchOperationException){
				throw (com.adventnet.nms.provisioning.NoSuchOperationException)e;
			}
			throw new RemoteException(e.toString());
		}

	}

	public java.lang.String getResult(java.lang.String operationIdentifier)
		throws RemoteException, com.adventnet.nms.provisioning.IncompleteOperationException
		{
		try{
			Vector signature = new Vector();signature.add("java.lang.String");

			sendMessage(createMessage("getResult",new Object[] {operationIdentifier}, signature));
			receiveMessage();
			Object result = parseMessage(resultMessage);
			return (java.lang.String)result;
		}
		catch(Exception e){
			if (e instanceof com.adventnet.nms.provisioning.IncompleteOperationException){
				throw (com.adventnet.nms.provisioning.IncompleteOperationException)e;
			}
			throw new RemoteException(e.toString());
		}

	}

    public void cleanUpResources() throws RemoteException {
        try {
            Vector signature = new Vector();
            sendMessage(createMessage("cleanUpResources",new Object[] {}, signature));
            receiveMessage();
            // The result is discarded, but parsing is still needed so that a server ERROR is
            // thrown to the caller.
            parseMessage(resultMessage);
        }
        catch(Exception e) {
            throw new RemoteException(e.toString());
        }
    }
/**
 * The server replies with a class name; everything from its last "_Stub" on is cut off and
 * "_MessageStub" appended, so "a.FooImpl_Stub" becomes "a.FooImpl_MessageStub" and a name without
 * "_Stub" just gets the suffix.
 */
public ProvisioningAPI getExtensionAPI (String name) throws RemoteException, ExtensionNotFoundException {
        
        try {
            Vector signature = new Vector();signature.add("java.lang.String");
 
            sendMessage(createMessage("getExtensionAPI",new Object[] {name}, signature));
            receiveMessage();
            Object result = parseMessage(resultMessage);
            String stubClassName = (String)result;
           
            int index = stubClassName.lastIndexOf("_Stub");
            if(index != -1)
            {
            	stubClassName = stubClassName.substring(0,index);
            }
            stubClassName = stubClassName + "_MessageStub";
            Object[] parameters = new Object[3];
            Class paramTypes [] = new Class [3];
            // The new stub is built from the stored environment table and credentials, so it finds
            // its queues through the same naming settings.
            parameters[0] = envProperties;
            paramTypes[0] = Class.forName("java.util.Hashtable");
            parameters[1] = userName;
            paramTypes[1] = Class.forName("java.lang.String"); 
            parameters[2] = password;
            paramTypes[2] = Class.forName("java.lang.String"); 
            Constructor constructor = Class.forName(stubClassName).getConstructor(paramTypes);
            ProvisioningAPI exImpl = (ProvisioningAPI)constructor.newInstance(parameters);
            return exImpl ;
           }
        
        catch(Exception e) {
        	if ( e instanceof ExtensionNotFoundException)
        		throw (ExtensionNotFoundException)e;
            throw new RemoteException(e.toString());
        }
    
    }
}
