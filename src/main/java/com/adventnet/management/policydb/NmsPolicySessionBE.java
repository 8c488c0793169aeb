/*
 * Answers policy requests that reach this session on the "POLICY_CLIENT" channel. receive reads a
 * leading int request type from the message bytes, reads that request's own arguments, calls the
 * shared policy manager, and builds a reply that starts with its own type int before sending it
 * back to the requester through the main session. Most arguments arrive as a length-prefixed
 * serialized Properties block. Adding a policy takes two requests in order: request 21 creates the
 * object and holds it in poForAddition, and a later request 28 fills its properties and registers
 * it. Runtime-admin replies can be broadcast to every main session, and error and info send
 * single-string notices.
 */
package com.adventnet.management.policydb;

import com.adventnet.nms.startnms.GenericSessionBE;
import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketSessionConnectionBE;
import com.adventnet.nms.startnms.UpdateMaintainer;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * One instance serves one main socket session; its fields carry state between successive requests
 * from that session.
 */
class NmsPolicySessionBE implements SocketSessionConnectionBE,PolicyConstants
{
    boolean DEBUG = false;
    /**
     * Set only by the session constructor, from the static manager in NmsPolicyServerBE; the
     * no-arg constructor leaves it null.
     */
    NmsPolicyMgr mgr = null;
    MainSocketSessionBE mainSession;

    /**
     * Keeps the "policycolor" configuration read to the first request 25 handled by this instance.
     */
    private boolean readingPolicyConfFirstTime = true;
    /**
     * Holds the policy built by request 21 until request 28 registers it; each request 21 that
     * builds a valid object replaces it.
     */
    private PolicyObject poForAddition = null;
    /**
     * Set by request 100.
     */
    String userName = null;
    
    public NmsPolicySessionBE()
    {
    }
    public NmsPolicySessionBE(MainSocketSessionBE ses)
    {
        this.mainSession  = ses;
        // Registers this object for the "POLICY_CLIENT" channel on the session, which is how
        // messages reach receive.
        mainSession.registerForResponses( this,"POLICY_CLIENT");
        mgr = NmsPolicyServerBE.policyMgr;
    }
    
    /**
     * Each case reads exactly the arguments its request carries, in wire order. An IOException
     * while reading or replying is only logged, so the client gets no reply for that request.
     */
    public void receive(String from,byte[] data)
    {
      DataInputStream dataStream = null;
      try{
           Properties prop = null;
           byte[] serializedProp = null;
           String policyObjectName = "";
           String policyClassDisplayName = "";
           String policyClassName = "";

           dataStream = new DataInputStream(new ByteArrayInputStream(data));
           // The first int of every message selects the case; an unknown value is logged and
           // nothing is sent back.
           int typeOfRequest = dataStream.readInt();
           switch(typeOfRequest)
           {
            case 15:
                 // The string argument is read and ignored; every policy is listed whatever it
                 // holds.
                 dataStream.readUTF();
                 sendAllPolicyObjects(from,15);
                 break;
            case 16:
                 String policyName = dataStream.readUTF();
                 sendPolicyProperties(policyName,from);
                 break;
            case 17:
                 // Length-prefixed block: if the message holds fewer bytes than the length says,
                 // readFully throws EOFException and control goes to the outer IOException
                 // handler.
                 int sizeOfTheData = dataStream.readInt();
                 serializedProp = new byte[sizeOfTheData];
                 dataStream.readFully(serializedProp);
                 prop = CommonUtil.deSerializeProperties(serializedProp);
                 executeQuery(prop,from);
                 break;
            case 21:
        	 sizeOfTheData = dataStream.readInt();
                 serializedProp = new byte[sizeOfTheData];
                 dataStream.readFully(serializedProp);
                 prop = CommonUtil.deSerializeProperties(serializedProp);
                 // The form uses the keys "Select Policy" (a display name mapped to a class name)
                 // and "Instance Name".
                 policyClassDisplayName = prop.getProperty("Select Policy");
		 policyClassName = PolicyConfReader.getClassNameFromDisplayName(policyClassDisplayName);
                 policyObjectName = prop.getProperty("Instance Name");
		 
		 // A false result ends the request with an error message, and no object is created.
		 if (!mgr.checkInstanceName(policyObjectName))
		 {
			error(NmsUtil.GetString("Cannot add policy ") + policyObjectName + ". "+ NmsUtil.GetString("Name already in use"), from);
			break;
		 }
                 try
                 {
                    // Creates the class by reflection with its no-arg constructor; an unknown or
                    // null class name, or a failing constructor, lands in the catch below.
                    Object o = Class.forName(policyClassName).newInstance();
                    if (o instanceof PolicyObject)
                    {
                            PolicyObject p = (PolicyObject) o;
                            p.setName(policyObjectName);  
                            p.setStatus(34);
                            // The object is not yet known to the manager; only request 28
                            // registers it.
                            poForAddition = p;
                            Properties tempProps =p.getProperties();
                            // basicPolicyGroup tells the client whether the new object is
                            // periodic; sendPolicyProperties adds the same tag.
                            if ( p instanceof PeriodicPolicyObject )
                                tempProps.put("basicPolicyGroup","periodic");   
                            else 
                                tempProps.put("basicPolicyGroup","nonperiodic");   
                            sendAddedObjectProperties(tempProps,from);
                    }
                    else
                    {
                            error(NmsUtil.GetString("Not a valid PolicyObject class"),from);
                            break;
                    }
                 }
                 catch(Exception e)
                 {   
                            NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Problem in instantiation of PolicyObject ")+policyClassName,e);
                            error(NmsUtil.GetString("Problem in instantiation of PolicyObject ")+policyClassName,from);
                 }
                 break; 
            case 20:
                 sizeOfTheData = dataStream.readInt();
                 serializedProp = new byte[sizeOfTheData];
                 dataStream.readFully(serializedProp);
                 prop = CommonUtil.deSerializeProperties(serializedProp);
                 // Only the property values are used as policy names; the keys are ignored.
                 // Example: {a=P1, b=P2} puts P1 and P2 into one event.
                 Enumeration polId = prop.propertyNames();
                 PolicyEvent evt = new PolicyEvent(this);
                 String pName="";
                 while (polId.hasMoreElements())
                 {
                     pName = (String)polId.nextElement();
                     String pn = prop.getProperty(pName);
                     evt.addPolicyNamesToTrigger(pn);   
                 }
                 try
                 {
                        // All the named policies go to the manager in a single executePolicy call.
                        mgr.executePolicy(evt);
                 }
                 catch(Exception e)
                 {
                        NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Unable to execute the Policy ") , e);
                        error(NmsUtil.GetString("Unable to esecute the policy "+e.getMessage()) , from);
                 }
                 break;  
            case 27:
                 sizeOfTheData = dataStream.readInt();
                 serializedProp = new byte[sizeOfTheData];
                 dataStream.readFully(serializedProp);
                 prop = CommonUtil.deSerializeProperties(serializedProp);
                 polId = prop.propertyNames();
                 // Names that were deleted are recorded under keys name0, name1, and so on, in
                 // deletion order.
                 Hashtable table = new Properties();
                 int count = 0;
                 pName = "";
                 while (polId.hasMoreElements())
                 {
                    pName = (String)polId.nextElement();
                    String pname = prop.getProperty(pName);
                    boolean result =false;
                    try{
                         // Each value of the Properties is deleted in turn, with its own info or
                         // error reply.
                         result = mgr.deletePolicy(pname);
                    }
                    catch(Exception e)
                    {
                         NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Unable to delete the Policy ") , e);
                         error(NmsUtil.GetString("Unable to delete the policy "+e.getMessage()) , from);
                         // This break leaves the while loop, so once one deletion throws, the
                         // names after it are not tried; a false result only sends an error and
                         // the loop goes on.
                         break;
                    }   
                    if ( result == true )	
         	    {
                        info(NmsUtil.GetString("Policy ") + " " + pname + " " + NmsUtil.GetString("deleted successfully"),from);
                        table.put("name"+(count++),pname);
           	    }
                    else	 
                    	error(NmsUtil.GetString("Unable to delete policy :")+pname,from);
                 }
                 break;
            case 28:
                 sizeOfTheData = dataStream.readInt();
                 serializedProp = new byte[sizeOfTheData];
                 dataStream.readFully(serializedProp);
                 prop = CommonUtil.deSerializeProperties(serializedProp);
                 // The "name" value is used only in the success message.
                 policyObjectName = prop.getProperty("name");
                 // Requires an earlier request 21 in this session to have stored poForAddition;
                 // the received properties are set on that pending object before it is added.
                 poForAddition.setProperties(prop);
	         boolean result = false;
                 try
                 {
                        result=mgr.addPolicy(poForAddition);
                 }  
                 catch(Exception e)
                 {
                        NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Unable to add Policy "),e);
                        error(NmsUtil.GetString("Unable to add the policy "+e.getMessage()),from);	
                        break;
                 }
         	 if (result == true)
		 	info(NmsUtil.GetString("Policy - ")+" "+policyObjectName+" "+NmsUtil.GetString("added successfully"),from);
         	 else
		 	error(NmsUtil.GetString("Unable to add the policy"),from);
	         break;
       	    case 22:
                // Reply layout is 22, the count of display names, each name as UTF, then the
                // manager's policy serial number.
                dataStream.readUTF();
		ByteArrayOutputStream clientStream = new ByteArrayOutputStream();
		DataOutputStream dstream = new DataOutputStream(clientStream);
		dstream.writeInt(22);
                // The class and display-name arrays are read again from "policylist" on every such
                // request.
                PolicyConfReader.setClassNamesAndDisplayNamesArray("policylist");
                String[] arr = PolicyConfReader.getDisplayNamesArray();
		int l = arr.length;
		dstream.writeInt(l);
		for ( int i=0 ; i < l; i++ )
                    dstream.writeUTF(arr[i]);
                dstream.writeInt(mgr.getPolicySlno());
		mainSession.send("POLICY_CLIENT",from,clientStream.toByteArray());
		break;

            case 24:
                 dataStream.readUTF();
                 sendAllPolicyGroups(from);
                 break;
            case 25:
                 // Later requests reuse whatever PolicyConfReader already holds; runtime admin
                 // commands 502 and 505 read "policycolor" again themselves.
                 if (readingPolicyConfFirstTime)
                 {
                     PolicyConfReader.setClassNamesAndDisplayNamesArray("policycolor");
                     readingPolicyConfFirstTime = false;
                 }
                 Properties colorProperties = PolicyConfReader.getColorProperties();
		 clientStream = new ByteArrayOutputStream();
		 dstream = new DataOutputStream(clientStream);
		 dstream.writeInt(25);
	         // Reply layout is 25, then the color Properties as a length-prefixed block.
	         byte[] propInByte = CommonUtil.serializeProperties(colorProperties);
                 int lb = propInByte.length;
		 dstream.writeInt(lb);
		 dstream.write(propInByte,0,lb);
       		 mainSession.send("POLICY_CLIENT",from,clientStream.toByteArray());
       		 break;
            case 26:
               	 sizeOfTheData = dataStream.readInt();
                 serializedProp = new byte[sizeOfTheData];
                 dataStream.readFully(serializedProp);
                 prop = CommonUtil.deSerializeProperties(serializedProp);
                 polId = prop.propertyNames();
                 pName="";
                 while (polId.hasMoreElements())
                 {
			// Each name gets its own info notice; if stopPolicy throws, the exception message
			// becomes the notice.
			String  resultString ="";
			pName = (String)polId.nextElement();
			String pn = prop.getProperty(pName);
			try {
			if(mgr.stopPolicy(pn))	
                             resultString = NmsUtil.GetString("Policy ")+pn+NmsUtil.GetString(" stopped successfully");
			else	
                             resultString = NmsUtil.GetString("Policy ")+pn+NmsUtil.GetString(" Not under execution");
                        }
                        catch(Exception ex){
                             resultString = ex.getMessage();
                        }
			info(resultString,from);
                 }
                 break;
            case 19:
                 sizeOfTheData = dataStream.readInt();
                 serializedProp = new byte[sizeOfTheData];
                 dataStream.readFully(serializedProp);
                 prop = CommonUtil.deSerializeProperties(serializedProp);
                 policyObjectName = prop.getProperty("name");
                 try
                 {
                        // Success sends no reply; only a failure sends an error.
                        mgr.updatePolicy(policyObjectName,prop);
                 }
                 catch(Exception e)
       	         {
                        NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Unable to update the Policy ") , e);
                        error(NmsUtil.GetString("Unable to update the policy "+e.getMessage()) , from);
                        break;
                 }
       		 break;
            case 30:
	         String pvSelectedForModify = dataStream.readUTF();
		 PolicyObject psorp = null;
		 try{
			psorp =  mgr.getPolicy(pvSelectedForModify);
		 }
                 catch(Exception e)
                 {
                        NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Unable to get the Policy "), e);
                        error(NmsUtil.GetString("Unable to get the policy "+e.getMessage()) , from);
			break;
                 }
                 
		 // Only a non-periodic policy that exists gets a time-vector reply; a missing or periodic
		 // policy gets an info notice instead.
		 if(psorp == null){
			info(NmsUtil.GetString("PolicyObject is NULL in GET_TIMEVECTOR_POLICYOBJECT "),from);
		 	break;
		 }
	         if(psorp instanceof PeriodicPolicyObject){
			info(NmsUtil.GetString("This functionality is for NonPeriodicPolicies"),from);
		 	break;
		 }
		 Vector timeVec =psorp.getTimeVector();
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	 DataOutputStream dos = new DataOutputStream(baos);
        	 // Reply layout is 30, then the serialized Vector as a length-prefixed block.
        	 dos.writeInt(30);
        	 byte[] bb = NmsUtil.serializeVector(timeVec);
        	 int size = bb.length;
        	 dos.writeInt(size);
        	 dos.write(bb, 0, size);
         	 mainSession.send("POLICY_CLIENT",from,baos.toByteArray());
       		 break;
            case 31:
               	 // Any exception in this case is only logged; the client gets an error only when
               	 // the policy is missing.
               	 try{
	   		 String selectedForAddTime = dataStream.readUTF();
            	 	 int sizeOfData = dataStream.readInt();
                 	 byte[] vectorByte = new byte[sizeOfData];
                 	 dataStream.readFully(vectorByte);
                 	 PolicyObject pso = mgr.getPolicy(selectedForAddTime);
		 	 if(pso == null){
				error(NmsUtil.GetString("Unable to Store TimeComponent - PolicyObject is NULL"),from);
		 		break;
		 	 }

                 	 Vector timeVector = NmsUtil.deSerializeVector(vectorByte);
		 	 pso.setTimeVector(timeVector);
			 // The String returned by startCustomBasedExecution goes back to the client as an info
			 // notice.
			 info(mgr.startCustomBasedExecution(pso),from);
       		      }
                      catch(Exception e){
            		NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error in NmsPolicySessionBE "), e);
       		  }
       		 break;
            case 100:
               	 // Stores the user name and acknowledges with a message holding only the int 100.
               	 userName = dataStream.readUTF();
               	 ByteArrayOutputStream bo = new ByteArrayOutputStream();
                 DataOutputStream dos1 = new DataOutputStream(bo);
                 dos1.writeInt(100);
		 dos1.flush();
		 mainSession.send("POLICY_CLIENT",from,bo.toByteArray());
             break;
            case 1000:
                  // Permission is checked before any admin argument is read, so a refused request
                  // leaves its payload unread.
                  if(!mainSession.checkAuthorization(from,"Runtime Administration"))
                  {
                      error(NmsUtil.GetString("User does not have the permission to do the requested operation"),from);
                      break;
                  }
                  // Java evaluates these arguments left to right, so the stream is read as: UTF,
                  // request id, command id; any command payload stays in the stream for the
                  // handler.
                  handleRuntimeAdminCommands(dataStream.readUTF(),dataStream.readInt(),dataStream.readInt(),dataStream,from);
                  break;
            default:
                  NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("unknown type of request received in NmsPolicySessionBE:") + typeOfRequest, 2);
	    }
        }
        catch(IOException e)
        {
	    NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error in receive"),e);
        }
        finally
        {
           try 
           {  
              dataStream.reset();
              dataStream.close();
           }
           catch (IOException io)
           {
              System.err.println(NmsUtil.GetString("IOException in receive of NmsPolicySessionBE"));
           }     
        }
    }

    /**
      * handles the commands related to runtime administrator of Policy.conf file.
      */
    private void handleRuntimeAdminCommands(String from , int reqId , int cmdId , DataInputStream dataStream , String to)
    {
        // The UTF value received as from is echoed unchanged in the reply, while to is the
        // requester that replies go to. Commands that carry a payload read a length-prefixed
        // serialized XMLNode. A failure is only logged, and no reply is sent.
        switch(cmdId)
        {
		case 500 : 
			try
			{
				int size = dataStream.readInt();
				byte[] bytes = new byte[size];
				dataStream.readFully(bytes);
				XMLNode node = (XMLNode)CommonUtil.deSerializeObject(bytes);
				new PolicyRuntimeAdministrator().addNewPolicyNode(node);
				// Changes are broadcast, so every connected session receives the reply, not only
				// the requester.
				sendResponseForRuntimeAdminCommands(from,reqId,cmdId,node,to,true);
			}
			catch(Exception e)
			{
				NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error while doing runtime operation - addition"),e);
			}
			break;
		case 501 : 
			try
			{
				int size = dataStream.readInt();
				byte[] bytes = new byte[size];
				dataStream.readFully(bytes);
				XMLNode node = (XMLNode)CommonUtil.deSerializeObject(bytes);
				new PolicyRuntimeAdministrator().deleteNode(node);
				sendResponseForRuntimeAdminCommands(from,reqId,cmdId,node,to,true);
			}
			catch(Exception e)
			{
				NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error while doing runtime operation - delete"),e);
			}
			break;
		case 502 : 
			try
			{
				int size = dataStream.readInt();
				byte[] bytes = new byte[size];
				dataStream.readFully(bytes);
				XMLNode node = (XMLNode)CommonUtil.deSerializeObject(bytes);
				new PolicyRuntimeAdministrator().modifyNode(node);
				// After a modify, the "policycolor" arrays are read again before the reply goes
				// out.
				PolicyConfReader.setClassNamesAndDisplayNamesArray("policycolor");
				sendResponseForRuntimeAdminCommands(from,reqId,cmdId,node,to,true);
			}
			catch(Exception e)
			{
				NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error while doing runtime operation - modify"),e);
			}
			break;
		// Command 503 does nothing and sends no reply.
		case 503 : break;
		case 504 : 
			XMLNode node = null;
			try
			{
				node = new PolicyRuntimeAdministrator().getPolicyRootNode();
				// A read-only get replies only through this session's generic session.
				sendResponseForRuntimeAdminCommands(from,reqId,cmdId,node,to,false);
			}
			catch(Exception e)
			{
				NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error while doing runtime operation - get"),e);
			}
			break;
		case 505 : 
			try
			{
				int size = dataStream.readInt();
				byte[] bytes = new byte[size];
				dataStream.readFully(bytes);
				XMLNode nod = (XMLNode)CommonUtil.deSerializeObject(bytes);
				new PolicyRuntimeAdministrator().writeXMLNodeintofile(nod);
				PolicyConfReader.setClassNamesAndDisplayNamesArray("policycolor");
				sendResponseForRuntimeAdminCommands(from,reqId,cmdId,nod,to,true);
			}
			catch(Exception e)
			{
				NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error while doing runtime operation - set"),e);
			}
			break;
		default : 
                        NmsLogMgr.POLICYERR.log(NmsUtil.GetString("Unknown command received in Runtime admin commands")+cmdId,1);
	}
    }
    /**
      * sends the response when the admin updates the policy.conf
      */
    private void sendResponseForRuntimeAdminCommands(String from, int reqId , int cmdId , XMLNode node , String to , boolean broadCast)
    {
	// Reply layout is 1000, the echoed from UTF, reqId, cmdId, then the node as a length-prefixed
	// block only when node is not null; a null node sends no length at all, so the reader must
	// expect that.
	ByteArrayOutputStream out = null;
	DataOutputStream stream = null;
        try
        {
          byte[] bytes = null;
	  out = new ByteArrayOutputStream();
	  stream = new DataOutputStream(out);
	  stream.writeInt(1000);
	  stream.writeUTF(from);
          stream.writeInt(reqId);
          stream.writeInt(cmdId);
	  if ( node != null )
	  {
	  	bytes = CommonUtil.serializeObject(node);
		stream.writeInt(bytes.length);
	  	stream.write(bytes,0,bytes.length);
	  }
	  stream.flush();
	  if ( broadCast == true )
          {
	  	// The same bytes go to the address to through the generic session of each main session
	  	// that UpdateMaintainer returns.
	  	Vector table = UpdateMaintainer.getAllMssbe();
          	Enumeration enu = table.elements();      
		GenericSessionBE genSession = null;
          	while ( enu.hasMoreElements() )
          	{
               		genSession = (GenericSessionBE)((MainSocketSessionBE)enu.nextElement()).getGenericSession();
               		genSession.send("POLICY_CLIENT",to,out.toByteArray());
        	}
          }
	  else
	  {
		((GenericSessionBE)mainSession.getGenericSession()).send("POLICY_CLIENT",to,out.toByteArray());
	  }
        }
        catch(IOException e)
        {
	     NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Exception executing query in NmsPolicySessionBE") , e);
        }
        finally
        {
                try {
                out.reset(); out.close();
                stream.close();
                } catch (IOException io) { System.err.println(NmsUtil.GetString("IOError in sendOneString")); }
        }
    }

    /**
     * A null query sends nothing; an empty one sends the full list as a type-15 reply; otherwise
     * the matching policies' properties are sent as type 18. If the query throws, v stays null and
     * the client gets no reply.
     */
    private void executeQuery(Properties props,String from)	 
    {
       Vector v=null;
       if ( props == null )
       {
	       return ;
       }
       if (props.size()==0)
       {
	       sendAllPolicyObjects(from,15);
	       return;
       }
       try
       {
     		v = mgr.getObjectsPropsWithProps(props,true);
       } 
       catch(Exception e)
       {
		NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Exception executing query in NmsPolicySessionBE") , e);
       }
       if (v==null)
       	       return;
       ByteArrayOutputStream out = null;
       DataOutputStream stream = null;
       try
       {
          byte[] query = null;
          int sizeOfTheQuery = 0;
	  out = new ByteArrayOutputStream();
	  stream = new DataOutputStream(out);
	  stream.writeInt(18);
	  int sizeOfTheVector = v.size();
	  // Layout after the type is the count, then each Properties as a length-prefixed block; each
	  // element of v must be a Properties or the cast fails.
	  stream.writeInt(sizeOfTheVector);
          for (int i=0;i<sizeOfTheVector;i++)
          {
             query = CommonUtil.serializeProperties((Properties)v.elementAt(i));   
             sizeOfTheQuery=query.length;
             stream.writeInt(sizeOfTheQuery);
             stream.write(query,0,sizeOfTheQuery);
          }
	  stream.flush();
	  mainSession.send("POLICY_CLIENT",from,out.toByteArray());
       }
       catch(IOException e)
       {
	    NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Exception executing query in NmsPolicySessionBE") , e);
       }
       finally
       {
                try {
                out.reset(); out.close();
                stream.close();
                } catch (IOException io) { System.err.println(NmsUtil.GetString("IOError in sendOneString")); }
       }
    }
    /**
     * Reply is 16 followed by a status string; only "OK" is followed by a length-prefixed
     * Properties block, while a missing policy sends the message text alone, so the client tells
     * the cases apart by that string.
     */
    private void sendPolicyProperties(String policyName,String from)
    {
        ByteArrayOutputStream out = null;
        DataOutputStream stream = null;
	try
        {      
          	out = new ByteArrayOutputStream();
          	stream = new DataOutputStream(out);
          	stream.writeInt(16);
          	// Exceptions from getPolicy fall into the general catch below and are only logged; no
          	// reply is sent then.
          	PolicyObject psorp = mgr.getPolicy(policyName);
	  	if(psorp == null){
                 	stream.writeUTF(NmsUtil.GetString("SORRY:No such policy ")+policyName);
          	}else{
                 	Properties props=psorp.getProperties();
			if ( psorp instanceof PeriodicPolicyObject)
                                props.put("basicPolicyGroup","periodic");
                        else
                                props.put("basicPolicyGroup","nonperiodic");
			stream.writeUTF("OK");
                 	byte[] propInByte = CommonUtil.serializeProperties(props);
                 	int lb = propInByte.length;
                 	stream.writeInt(lb);
                 	stream.write(propInByte,0,lb);
     	  	}
     	  	stream.flush();
     	  	mainSession.send("POLICY_CLIENT",from,out.toByteArray()); 
	}
        catch(IOException e)
        {
	  	NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Exception sending properties of the policy"),e );
        }
	catch(Exception ex)
	{
	     	NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Exception sending properties of the policy"),ex );
	}
	finally
	{
                try 
                { 
		    out.reset(); out.close();
                    stream.close();
                } 
                catch (IOException io) 
                { 
                    System.err.println(NmsUtil.GetString("IOException in NmsPolicySessionBE sendPolicyProperties ")); 
                }
	}
    }
    
    /**
     * Uses the same layout as the "OK" branch of the type-16 reply, under type 23.
     */
    private void sendAddedObjectProperties(Properties props,String from)
    {
    	ByteArrayOutputStream out = null;
        DataOutputStream stream = null;
        try
        {      
            out = new ByteArrayOutputStream();
            stream = new DataOutputStream(out);
            stream.writeInt(23);
            stream.writeUTF("OK");
	    byte[] propInByte = CommonUtil.serializeProperties(props);
            int lb = propInByte.length;
            stream.writeInt(lb);
            stream.write(propInByte,0,lb);
            stream.flush();	
            mainSession.send("POLICY_CLIENT",from,out.toByteArray()); 
        }
        catch(IOException e)
        {
            NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Exception sending properties of the added object"),e );
        }
        finally
        {
            try {
            out.reset(); out.close();
            stream.close();  
            } catch (IOException io) { System.err.println(NmsUtil.GetString("IOException in NmsPolicySessionBE sendPolicyProperties ")); }
        }
    }
    /**
      * Sends All the policies registered with the PolicyManager.
      */
    private void sendAllPolicyObjects(String from,int command)
    {
    	// The command int is written as the reply type, so this listing can answer under the
    	// caller's type; both callers pass 15. If getPolicyNames throws, a count of 0 is sent.
    	ByteArrayOutputStream out = null;
        DataOutputStream stream = null;
    	try 
        {
      	   out = new ByteArrayOutputStream();
      	   stream = new DataOutputStream(out);
	   stream.writeInt(command);
	   Vector polNames = null;
	   try
	   {
	   	polNames = mgr.getPolicyNames();
	   }
	   catch(Exception e)
	   {
		NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error sending all the policies"),e );
       	   } 
	   int l = 0; 
	   if (polNames != null)
	           l = polNames.size();
	   stream.writeInt(l);
	   if ( l > 0 )
	   {
	   	byte[] propInByte = null;
	   	int lb = 0;
	   	for (int i =0 ;i < l; i++)
	   	{
      			// Each policy's Properties are fetched by name with the flag true, the same flag
      			// executeQuery passes.
      			propInByte = CommonUtil.serializeProperties((mgr.getPropertiesOfPolicy((String)polNames.elementAt(i),true)));
      			lb = propInByte.length;
      			stream.writeInt(lb);
      			stream.write(propInByte,0,lb);
	   	}
	   }
       	   stream.flush();
       	   mainSession.send("POLICY_CLIENT",from,out.toByteArray());       
	} 
	catch(IOException e)
	{
	   NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error sending the policies"),e);
	}
	finally
	{
	    try { 
	        out.reset(); out.close(); 
		stream.close(); 
    	    } 
	    catch (IOException io) { System.err.println(NmsUtil.GetString("IOException in NmsPolicySessionBE sendPolicyProperties ")); }
	}
     }
    /**
      * Sends the names of the groups of all the policies registered with the PolicyManager.
      */
    private void sendAllPolicyGroups(String from)
    {
    	ByteArrayOutputStream out = null;
        DataOutputStream stream = null;
    	try 
        {
      	   out = new ByteArrayOutputStream();
      	   stream = new DataOutputStream(out);
	   stream.writeInt(24);
	   // Group names are kept in the order first seen; contains uses equals, so each name appears
	   // once.
	   Vector groups=new Vector();
	   PolicyObject po=null;
	   try
	   {
		// If the manager throws part way, the groups found so far are still sent.
		for (Enumeration enu=mgr.getPolicyNames().elements();enu.hasMoreElements();)
		{
			String s=(String)enu.nextElement();
			po=mgr.getPolicy(s);
			if (po!=null)
			{
				String gName=po.getGroupName();
				if (!groups.contains(gName))
					groups.addElement(gName);
			}
		}
	   }
	   catch(Exception e)
	   {
		NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error sending all the groups"),e );
       	   } 
	   int l = 0; 
	   if (groups != null)
	           l = groups.size();
	   stream.writeInt(l);
	   if ( l > 0 )
	   {
	   	for (int i =0 ;i < l; i++)
	   	{
 			stream.writeUTF((String)groups.elementAt(i));
	   	}
	   }
       	   stream.flush();
       	   mainSession.send("POLICY_CLIENT",from,out.toByteArray());       
	} 
	catch(IOException e)
	{
	   NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error sending all the groups"),e);
	}
	finally
	{
	    try { 
	        out.reset(); out.close(); 
		stream.close(); 
    	    } 
	    catch (IOException io) { System.err.println(NmsUtil.GetString("IOException in NmsPolicySessionBE sendPolicyProperties ")); }
	}
     }
     /**
      * Nothing is held open by this object, so close has nothing to release.
      */
     public void close()
     {}
    
    private void error(String errorString,String to)
    {
         // Error notices use type 89 and info notices type 90; both share the layout built in
         // sendOneString.
         sendOneString(89,errorString,to);  
    }
    private void info(String infoString,String to)
    {
       	 sendOneString(90,infoString,to);  
    }    
    /**
     * Layout is the type int, then the message as UTF. writeUTF throws UTFDataFormatException for
     * text over 65535 encoded bytes; like every failure here, it is only logged.
     */
    private void sendOneString(int type,String mssgString,String to)
    {
        ByteArrayOutputStream out = null;
        DataOutputStream stream = null;
        try{ 
          out = new ByteArrayOutputStream();
          stream = new DataOutputStream(out);
          stream.writeInt(type);
          stream.writeUTF(mssgString);
          stream.flush();
          mainSession.send("POLICY_CLIENT",to,out.toByteArray());
        }
        catch(Exception e)
        {
	      NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error communicating to ") + "POLICY_CLIENT",e);
        }
    }  
}
