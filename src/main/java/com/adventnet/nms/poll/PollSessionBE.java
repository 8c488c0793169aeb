/*
 * Handles poll-client messages that arrive through the main socket session and carries them out on
 * the PollMgr. receive reads a leading int opcode and hands the rest of the stream to
 * receiveTheData. receiveTheData reads that request's payload and, when PollUtil.enableSecurity is
 * set, checks authorization through mainSession. It then acts on polled data, threshold objects,
 * polling objects or poll filters. Each reply is a DataOutputStream frame that starts with an int
 * opcode, followed by a UTF string or length-prefixed serialized data, and is sent under POLLID
 * through mainSession or its generic session. The last client's uniqueID is kept in a field that
 * sendPolledDataDetails reads, so it must be set before that method runs.
 */
package com.adventnet.nms.poll;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.startnms.GenericSessionBE;
import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketSessionConnectionBE;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

 class PollSessionBE implements  SocketSessionConnectionBE,PollConstants 
 {
     /**
      * Every operation goes through this manager; the poll-filter methods also read and replace
      * its initializer's filter list.
      */
     PollMgr pmgr = null;//Instance of Poll Manager
     /**
      * Tag under which this handler registers and with which every reply is sent;
      * sendRuntimeAuthFailure also writes it into the reference slot of its frame.
      */
     static String POLLID = "POLL_CLIENT" ;
     /**
      * Opcode that sendErrorToApplet writes at the start of an error frame, ahead of the message
      * text.
      */
     static int ERROR=89;
     Vector olist;
     int numoftimespollcalled=0;
     Vector clientSpecificFields = new Vector();   
     Hashtable filterVsClientSpecificFields = new Hashtable();   
     /**
      * Used to register, look up the session's user name, check authorization and send most
      * replies.
      */
     MainSocketSessionBE mainSession = null;
     /**
      * Client identifier of the most recent message, overwritten on each call;
      * sendPolledDataDetails replies to it.
      */
     String uniqueID = null;
 
     /**
      * Registers this object with the main session under POLLID during construction, so client
      * messages for that tag are passed to receive from then on.
      */
     public PollSessionBE(PollMgr pmgr, MainSocketSessionBE mainSession) 
     {
         this.pmgr = pmgr;
         this.mainSession = mainSession;
         mainSession.registerForResponses(this,POLLID);
     }
     
     /**
      * The first four bytes of b are the opcode as a big-endian int. receiveTheData catches its
      * own IOExceptions, so the catch here only sees a failed opcode read, for example a buffer
      * shorter than four bytes. The message is then logged and dropped.
      */
     public void receive(String uniqueID, byte b[]) {
         this.uniqueID = uniqueID;
         DataInputStream inStream = null;
         ByteArrayInputStream strIn = null;
         try {
             strIn = new ByteArrayInputStream(b);
             inStream = new DataInputStream(strIn);
             int opcode = inStream.readInt();
             receiveTheData(uniqueID, opcode, inStream);
         } catch(IOException e) {
             NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Error in Fe session in PollSessionBE")+
             			NmsUtil.GetString(".Aborting  Session.")+e,2);
             NmsLogMgr.POLLUSER.log(e.toString(),2);
         } finally {
             // Both streams wrap an in-memory array, so a close failure is ignored.
             try {
             	if(strIn != null)
             		strIn.close();
             	
             	if(inStream != null)
             		inStream.close();
             } catch(IOException e) {}
         }
     }
     /**
      * Receives the data and handles it according to <code>type</code>
      * @param uniqueID an unique string identifying the client
      * @param type denotes what type of information comes from the data stream
      * @param in the data stream to read from
      */
     public void receiveTheData(String uniqueID, int type, DataInputStream in) {
         try {
		     // Set again so that a direct call to receiveTheData also updates the field that
		     // sendPolledDataDetails reads.
		     this.uniqueID = uniqueID;
		     // The user name is used only in the text of denial messages.
		     String userNameForSession = mainSession.getUserNameForSession(uniqueID);
		     // The payload is a UTF key. The polled data's properties are looked up before the
		     // check so authorization can be scoped to that object; an unknown key gives null
		     // properties, which are passed to the check as they are.
		     if( type ==  26) { // remove polled data
		         String key = in.readUTF();
				 Properties properties = getPolledData(key);
				 if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Remove Polling Units",properties)) {
				     sendErrorToApplet(NmsUtil.GetString("user ")+userNameForSession+NmsUtil.GetString(" is not allowed to remove PolledDatas ") ,uniqueID);
                     return;
                 }
	             removePolledData(key);
	         }
	         else if (type ==  20) { // get poll details
 				String key = in.readUTF();
 				Properties properties = getPolledData(key);
				 if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Get Polling Unit",properties)) {
				     sendErrorToApplet(NmsUtil.GetString("user ")+userNameForSession+NmsUtil.GetString(" is not allowed to view PolledDatas") ,uniqueID);
                     return;
                 }
	            sendPolledDataDetails(key);
            }
             else if (type ==  27) { // add threshold object
			     if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Add Threshold Object")) {
   				     sendErrorToApplet(NmsUtil.GetString("user ")+userNameForSession+NmsUtil.GetString(" is not allowed to add ThresholdObjects ") ,uniqueID);
                     return;
                 }
		        int len = in.readInt();
		        byte b[] = new byte[len];
		        in.readFully(b);
		        Properties properties = CommonUtil.deSerializeProperties(b);
	         	addThresholdObject(properties);
            }
             else if (type ==  28) { // modify threshold object
		        // Here the payload is deserialized before the check, so the check can see the
		        // incoming properties; types 29, 21 and 32 follow the same order.
		        int len = in.readInt();
		        byte b[] = new byte[len];
		        in.readFully(b);
		        Properties properties = CommonUtil.deSerializeProperties(b);
				if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Modify Threshold Object",properties)) {
				    sendErrorToApplet(NmsUtil.GetString("user ")+userNameForSession+NmsUtil.GetString(" is not allowed to modify ThresholdObjects ")+
                        "",uniqueID);
	            	return;
	            }
	         	modifyThresholdObject(properties);
            }
             else if (type ==  29) { // delete threshold object
             	int len = in.readInt();
		        byte b[] = new byte[len];
		        in.readFully(b);
		        Properties properties = CommonUtil.deSerializeProperties(b);
		        if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Delete Threshold Object",properties)) {
				    sendErrorToApplet(NmsUtil.GetString("user ")+userNameForSession+NmsUtil.GetString(" is not allowed to delete ThresholdObjects ")+
                        "",uniqueID);
	            	return;
	            }
	            deleteThresholdObject(properties);
            }
             else if (type ==  30) { // get threshold objects
					if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Get Threshold Objects")) {
				    	sendErrorToApplet(NmsUtil.GetString("user ")+userNameForSession+NmsUtil.GetString(" is not allowed to view ThresholdObjects") ,uniqueID);
                    	return;
                	}
                	Vector v = pmgr.getAllThresholdObjects();
                	ByteArrayOutputStream out = new ByteArrayOutputStream();
                	DataOutputStream dout = new DataOutputStream(out);
                	dout.writeInt(30);
                	byte vecbyt[] = NmsUtil.serializeVector(v);
                	int vecbytlen = vecbyt.length;
                	dout.writeInt(vecbytlen);
                	dout.write(vecbyt, 0, vecbytlen);
                	mainSession.send(POLLID, uniqueID, out.toByteArray());
             }
             else if (type ==  21) { // modify polled data
             	String reference = in.readUTF();
                int len = in.readInt();
		        byte b[] = new byte[len];
		        in.readFully(b);
		        Properties properties = CommonUtil.deSerializeProperties(b);
				if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Modify Polling Units",properties)) {
				    sendErrorToApplet(NmsUtil.GetString("user ")+userNameForSession+NmsUtil.GetString(" is not allowed to modify PolledDatas ")+
                        "",uniqueID);
	            	return;
	            }
	            modifyPolledObjectDetails(properties);
             }
             else if (type ==  22) { // add polled object
             	if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Add Polling Units")) {
				    sendErrorToApplet(NmsUtil.GetString("user ")+userNameForSession+NmsUtil.GetString(" is not allowed to add PolledDatas ")+
                        "",uniqueID);
	            	return;
	            }
                int len = in.readInt();
		        byte b[] = new byte[len];
		        in.readFully(b);
		        Properties properties = CommonUtil.deSerializeProperties(b);
	         	addPolledObject(properties);
             }   
             else if (type ==  31) { // add polling object
             	if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Add Polling Object")) {
				    sendErrorToApplet(NmsUtil.GetString("user ")+userNameForSession+NmsUtil.GetString(" is not allowed to add PollingObjects ")+
                        "",uniqueID);
	            	return;
	            }
                int len = in.readInt();
		        byte b[] = new byte[len];
		        in.readFully(b);
		        Properties properties = new Properties();
		        properties = CommonUtil.deSerializeProperties(b);
	         	addPollingObject(properties);
             }   
             else if (type ==  32) { // modify polling object
             	int len = in.readInt();
		        byte b[] = new byte[len];
		        in.readFully(b);
		        Properties properties = new Properties();
		        properties = CommonUtil.deSerializeProperties(b);
		        if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Modify Polling Object",properties)) {
				    sendErrorToApplet(NmsUtil.GetString("user ")+userNameForSession+NmsUtil.GetString(" is not allowed to modify PollingObjects ")+
                        "",uniqueID);
	            	return;
	            }
	            modifyPollingObject(properties);
             }  
             else if (type == 33) { // delete polling object
             	String objectName = in.readUTF();
             	Properties properties = null;
             	try {
             		properties = pmgr.getPollingObject(objectName).getProperties();
             	} catch (Exception exp) {
             		NmsLogMgr.POLLERR.fail( NmsUtil.GetString( "No Polling object with this name "+objectName+" available"),exp);
             	}
             	if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Delete Polling Object",properties)) {
				    sendErrorToApplet(NmsUtil.GetString("user ")+userNameForSession+
                        NmsUtil.GetString(" is not allowed to delete PollingObjects ")+ "",uniqueID);
	            	return;
	            }
                try {
                    pmgr.deletePollingObject(objectName);
                }
    		    catch(Exception e) {
        			 NmsLogMgr.POLLERR.fail( NmsUtil.GetString("Delete Polling object operation failed"), e );
    		    }
             }   
             else if (type == 34) { // get polling objects
             	if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Get Polling Objects")) {
				    sendErrorToApplet(NmsUtil.GetString("user ")+userNameForSession+NmsUtil.GetString(" is not allowed to view PollingObjects") ,uniqueID);
	            	return;
	            }
                try 
                {
                	Vector pollingObjects = pmgr.getPollingObjects();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
	                DataOutputStream dout = new DataOutputStream(out);
	                dout.writeInt(34);
                    byte vecbyt[] = NmsUtil.serializeVector(getPropertiesOfPollingObjects(pollingObjects));
                    int vecbytlen = vecbyt.length;
                    dout.writeInt(vecbytlen);
                    dout.write(vecbyt, 0, vecbytlen);
	                mainSession.send(POLLID, uniqueID, out.toByteArray());
                } 
                catch (Exception e) 
    		    {
        			NmsLogMgr.POLLERR.fail( NmsUtil.GetString("get Polling Objects operation failed"), e );
    			}
             }   
             else if (type == 35) { // set polling object status
             	if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Change Polling Object Status")) {
				    sendErrorToApplet(NmsUtil.GetString("user ")+userNameForSession+NmsUtil.GetString(" is not allowed to change status of PolledDatas ") ,uniqueID);
	            	return;
	            }
                try 
                {
                	String str = in.readUTF();
                	String flag = in.readUTF();
                    // Only the exact flag false turns the object off; any other flag, such as
                    // FALSE or no, turns it on.
                    if(str != null )
                    	if( flag != null && flag.equals("false"))		
                    		pmgr.setPollingObjectStatus(str,false);
                    	else
                    		pmgr.setPollingObjectStatus(str,true);
                } 
                catch (Exception e) 
    		    {
        			 NmsLogMgr.POLLERR.fail( NmsUtil.GetString("set status Polling object operation failed"), e );
    			}
             }   
             
             else if (type==1000) // poll filter operation
             {
             	String referenceString=in.readUTF();
                int requestId=in.readInt();
                int opcode = in.readInt(); //504 Get; 505 Set; 503 Reload
	          	// Reply frame: 1000, reference, request id, 504, success code 700, then the length
	          	// and bytes of the serialized vector of filter class names.
	          	if(opcode == 504) {
	          		if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Get Poll Filters")) {
	          			sendRuntimeAuthFailure(requestId,504,NmsUtil.GetString("User is not allowed to get Poll Filters"),uniqueID);
                		return;
                }
	          		Vector filters = getPollingFilters();
		            ByteArrayOutputStream out = new ByteArrayOutputStream();
                	DataOutputStream dout = new DataOutputStream(out);
                	dout.writeInt(1000);
                	dout.writeUTF(referenceString);
			        dout.writeInt(requestId);
			        dout.writeInt(504);
		            dout.writeInt(700); // success
		            byte vecbyt[] = NmsUtil.serializeVector(filters);
                	int vecbytlen = vecbyt.length;
                	dout.writeInt(vecbytlen);
                	dout.write(vecbyt, 0, vecbytlen);
		            dout.flush();
		            ((GenericSessionBE)mainSession.getGenericSession()).send(POLLID, uniqueID, out.toByteArray());
	          	} else if (opcode == 505){
                	if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Update Poll Filters")) {
	          			sendRuntimeAuthFailure(requestId,505,NmsUtil.GetString("User is not allowed to set Poll Filters"),uniqueID);
                		return;
                	}
		        	int len = in.readInt();
			        byte b[] = new byte[len];
			        in.readFully(b, 0, len);
			        Vector v = NmsUtil.deSerializeVector(b);
		        	try {
		        		setPollingFilters(v);
		        	} catch(RuntimeException ex) {
		        		sendErrorToApplet(NmsUtil.GetString("Error in setting Poll Filters ")+ex.getMessage(),uniqueID);
		        		return;
		        	}
		        	sendConfirmMessage(1000,referenceString,requestId,505,uniqueID);
             	}
          		else if (opcode == 503 )
          		{
          			if(PollUtil.enableSecurity && !mainSession.checkAuthorization(uniqueID,"Reload Poll Filters")) {
	          			sendRuntimeAuthFailure(requestId,503,NmsUtil.GetString("User is not allowed to get Poll Filters"),uniqueID);
                		return;
                	}
          			int len = in.readInt();
			        byte b[] = new byte[len];
			        in.readFully(b, 0, len);
			        Vector v = NmsUtil.deSerializeVector(b);
                	reloadPollingFilters( v);
                	sendConfirmMessage(1000,referenceString,requestId,503,uniqueID);
          		}
          	}
             
             else {
                NmsLogMgr.POLLUSER.log(NmsUtil.GetString("In PollSessionBE - unknown type ")+type+
  			    		NmsUtil.GetString(" received"),1);
			 }
             
         } 
         catch(IOException e) {
             NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Error in Client Session.Aborting Session.")+e,2);
             NmsLogMgr.POLLUSER.log(e.toString(),2);
         }
     }
     
     /**
      * Sends the 1000-type denial frame: 1000, POLLID in the reference slot, request id, the
      * requested sub-opcode, code 701, then the message text. It goes through the generic session,
      * like the other filter replies.
      */
     private void sendRuntimeAuthFailure(int requestId,int operation, String message,String uniqueID) {
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	DataOutputStream dout = new DataOutputStream(out);
    	byte[] bytes=null;
        try{
    	dout.writeInt(1000); 
    	dout.writeUTF(POLLID);
        dout.writeInt(requestId);
        dout.writeInt(operation);
        dout.writeInt(701); // authorization failure
        dout.writeUTF(message);
        dout.flush();
        bytes=out.toByteArray();
        ((GenericSessionBE)mainSession.getGenericSession()).send(POLLID, uniqueID, bytes);
        }
   catch (IOException e)
   {
   	NmsLogMgr.POLLUSER.log(NmsUtil.GetString("IO Error sending confirm message to client.")+e, 2 );
   }
   finally
   {
    	try
    	{
    	 // toByteArray has already returned a separate array, so resetting and closing the buffer
    	 // afterwards does not affect the bytes that were sent.
    	 out.reset();
    	 out.close();
    	 dout.close();
        }
       catch (IOException se)
       {
       	NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Error in resetting IO Streams")+" "+se, 1 );
       }
   }
     }
     
     /**
      * Sends a five-field success frame. For example, a 505 request with reference R and id 7
      * gives 1000, R, 7, 505, 700.
      */
     private void sendConfirmMessage(int operation, String reference, int rId, 
	int requestFor,String uniqueID) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
    	DataOutputStream dout = new DataOutputStream(out);
    	byte[] bytes=null;
        try{
    	dout.writeInt(operation); 
    	dout.writeUTF(reference);
        dout.writeInt(rId);
        dout.writeInt(requestFor);
        dout.writeInt(700); // success
        dout.flush();
        bytes=out.toByteArray();
        ((GenericSessionBE)mainSession.getGenericSession()).send(POLLID, uniqueID, bytes);
        }
   catch (IOException e)
   {
   	NmsLogMgr.POLLUSER.log(NmsUtil.GetString("IO Error sending confirm message to client.")+e, 2 );
   }
   finally
   {
    	try
    	{
    	 out.reset();
    	 out.close();
    	 dout.close();
        }
       catch (IOException se)
       {
       	NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Error in resetting IO Streams")+" "+se, 1 );
       }
   }
        
	}
     
     /**
      * Empty body; closing does no cleanup in this handler.
      */
     public void close() {
     
     }
     
     
     /**
      * Removes the <code>PolledData</code> with the string <code>key</code> from the 
      * <code>PollMgr</code>'s <code>PollContainer</code>
      * @param key a unique String that identifies a <code>PolledData</code>
      * @see PolledData
      * @see PollMgr
      * @see #sendPolledDataDetails
      */
     public void removePolledData(String key){
         // Any failure, including an unknown key, is logged through POLLERR and not reported to
         // the client.
         try	{
			pmgr.removePoll(key);
        } catch(Exception e)	{
        	NmsLogMgr.POLLERR.fail( e.getMessage(), e);
		}
     }
     
     /**
      * Sends the Properties Object of the PolledData corresponding to the 
      * <code>key</code> to the calling Applet
      * @param key the string that uniquely identifies the PolledData
      * @see PollMgr
      * @see PolledData
      * @see Properties
      */
     public void sendPolledDataDetails(String key){
     	// Replies to the uniqueID field, not to a parameter. If the lookup fails or finds nothing,
     	// the client gets no reply. Otherwise the frame is int 20, then the length and bytes of
     	// the serialized properties.
     	PolledData pd = null;
     	try{
     	pd = pmgr.getPolledData(key);
     	}
     	catch(Exception e)
        { 
        	NmsLogMgr.POLLERR.fail( e.getMessage(), e);
       		return;
       	}
     	if(pd == null) {
     		NmsLogMgr.POLLUSER.log(NmsUtil.GetString("PolledData with the key :")+ key +
     		NmsUtil.GetString(" is not found"),2);
     		return;
     	}
     	Properties properties = pd.getProperties();
     	ByteArrayOutputStream out = null;
     	DataOutputStream dout = null;
		try{
        out = new ByteArrayOutputStream();
        dout = new DataOutputStream(out);
        dout.writeInt(20);
        byte b[] = CommonUtil.serializeProperties(properties);
        int len = b.length;
        dout.writeInt(len);
        dout.write(b, 0, len);
        dout.flush();
        mainSession.send(POLLID,uniqueID,out.toByteArray());
        }catch(IOException e){
           NmsLogMgr.POLLUSER.log(NmsUtil.GetString("IO Error sending Response to applet.")+e, 2 );
        }
        finally{
        	try{
        		 if(out != null)
        		 	out.close();
                 if(dout != null)
                 	dout.close();
            }catch(IOException ioex){} 
        }
     }
     
     /**
      * Replaces the properties of the PolledData identified by the name, agent, oid
      * and owner name in <code>properties</code> and modifies it in <code>PollMgr</code>
      * @param properties the new properties of the PolledData
      * @see PolledData
      * @see PollMgr
      */
     public void modifyPolledObjectDetails(Properties properties) {
     	// The key is name, agent and oid joined by tabs, with ownerName appended only when it is
     	// non-empty. For example, n, a, o and u give n\ta\to\tu, while an empty owner gives
     	// n\ta\to.
     	try	{
     		String name = (String)properties.get("name");
     		String agent =(String)properties.get("agent"); 
     		String oid = (String)properties.get("oid"); 
     		String ownerName =(String)properties.get("ownerName"); 
     		String key = name+'\t'+agent+'\t'+oid;
     		if(ownerName != null && !ownerName.equalsIgnoreCase(""))
     			key =key+'\t'+ownerName;
     		PolledData pd = pmgr.getPolledData(key);
     		// Every current user property is removed before the new properties are applied, so an
     		// old one survives only if setProperties sets it again from the incoming properties.
     		Hashtable userProps = pd.getUserProperties();
     		if(userProps != null && userProps.size() != 0) {
     			Enumeration keys = userProps.keys();
     			while(keys.hasMoreElements())
     				pd.removeUserProperty((String)keys.nextElement());
     		}
                // The id property must be present and numeric. A missing or bad id throws
                // NumberFormatException, which is logged below, and the poll is not modified. Once
                // applied through setId, the id is removed so it is not passed to setProperties as
                // well. A key that matches nothing fails the same way.
                pd.setId(Long.parseLong(properties.getProperty("id")));
                properties.remove("id");
			pd.setProperties(properties);
            pmgr.modifyPoll(pd);
        } catch(Exception e){
        	NmsLogMgr.POLLERR.fail( NmsUtil.GetString("Exception while modifying PolledData properties in PollSessionBE"), e);
        }
     }
     
     /**
      * Builds a new ThresholdObject from the name property, applies all received properties to it
      * and hands it to the manager; failures are only logged.
      */
     public void addThresholdObject(Properties propties) {
     	String name = propties.getProperty("name");
     	ThresholdObject tobj = new ThresholdObject(name);
     	tobj.setProperties(propties);
     	try	{
        	pmgr.addThresholdObject(tobj);
        } 
    	catch(Exception e)
        { 
        	NmsLogMgr.POLLERR.fail(NmsUtil.GetString( "Add Poll object operation failed"),e);
       	}
     }
     
     /**
      * A new object is built from the incoming properties and passed whole to the manager, rather
      * than a stored instance being fetched and edited.
      */
     public void modifyThresholdObject(Properties properties) {
     	String name = properties.getProperty("name");
     	ThresholdObject tobj = new ThresholdObject(name);
     	tobj.setProperties(properties);
        try	{
        	pmgr.modifyThresholdObject(tobj);
        } 
        catch(Exception e)
        { 
        	NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Add Poll object operation failed"),e);
       	}
    }
     
     /**
      * The properties are applied to a temporary object, but the removal itself goes by name
      * alone.
      */
     public void deleteThresholdObject(Properties properties) {
     	String name = properties.getProperty("name");
     	ThresholdObject tobj = new ThresholdObject(name);
     	tobj.setProperties(properties);
        try	{
        	pmgr.deleteThresholdObject(tobj.getName());
        } 
        catch(Exception e)
        { 
        	NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Add Poll object operation failed"),e);
       	}
    }
     
     /**
      * Adds a PolledData to the PollMgr.
      * @param props a Properties Object containing the PolledData properties
      * @see PolledData
      * @see PollMgr
      */
     public void addPolledObject(Properties props) {
     	// An ownerName of NULL, given as a string, is treated the same as a missing one, so no
     	// owner is set.
     	PolledData polledData = new PolledData();
     	String ownerName = (String)props.get("ownerName");
     	if(ownerName != null && !ownerName.equals("NULL"))
			polledData.setOwnerName(ownerName);
    	polledData.setProperties(props);
    	try	{
       		pmgr.addPoll(polledData,true);
    	} catch(Exception e) { 
        	NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Add Poll object operation failed"),e);
    	}
		return;
     }
     
     /**
      * Precondition: properties must contain status. Only the exact value false disables the
      * object.
      */
     public void addPollingObject(Properties properties) {
     	PollingObject pObj = new PollingObject();
     	String name = (String)properties.get("name");
     	if(name != null && !name.equals(""))
    		pObj.setName(name);
     	String status = (String)properties.get("status");
     	if(status.equals("false"))
     		pObj.setStatus(false);
     	else
     		pObj.setStatus(true);
     	// The status and updateMOs control keys are removed before the rest is stored on the
     	// object. Only the exact updateMOs value true makes the flag passed to the manager true.
     	properties.remove("status");
     	String str = (String)properties.get("updateMOs");
     	boolean flag = false;
     	if(str != null && str.equals("true"))
     		flag = true;
     	properties.remove("updateMOs");
     	pObj.setMCProperties(properties);
     	pObj.setProperties(properties);
    	try	{
       		pmgr.addPollingObject(pObj,flag);
    	} catch(Exception e) { 
        	NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Add Polling  object operation failed"),e);
    	}
     }
     
     /**
      * Follows the same status and updateMOs rules as addPollingObject, including the precondition
      * that status is present.
      */
     public void modifyPollingObject(Properties properties) {
     	PollingObject pObj = new PollingObject();
     	String name = (String)properties.get("name");
     	if(name != null && !name.equals(""))
    		pObj.setName(name);
     	String status = (String)properties.get("status");
     	properties.remove("status");
     	if(status.equals("false"))
     		pObj.setStatus(false);
     	else
     		pObj.setStatus(true);
     	String str = (String)properties.get("updateMOs");
     	properties.remove("updateMOs");
     	boolean flag = false;
     	if(str != null && str.equals("true"))
     		flag = true;
     	pObj.setProperties(properties);
    	try	{
    		pmgr.modifyPollingObject(pObj,flag);
    	} catch(Exception e) {
    		NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Modify Polling  object operation failed"),e);
    	}
     }
     
     /**
      * Sends the input message to the client
      * @param message the String message
      * @see #sendOneString
      */
     public void sendErrorToApplet(String message,String uniqueID) {
     	// Sends an ERROR frame through mainSession, not through the generic session used by the
     	// 1000-type replies.
     	sendOneString(ERROR,message,uniqueID);
     }
     
     /**
      * Writes the variable <code>message</code> to output stream to send to the client
      * @param message String to be sent to the client
      */
     public void sendOneString(int opcode, String message,String uniqueID) {
        ByteArrayOutputStream out = null;
        DataOutputStream dout = null;
        try{
        	 out = new ByteArrayOutputStream();
             dout = new DataOutputStream(out);
			dout.writeInt(opcode);
            dout.writeUTF(message);
            dout.flush();
            mainSession.send(POLLID,uniqueID,out.toByteArray());
        }catch(Exception e){
        	NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Error communicating to ")+POLLID+e, 2 );
        }
        finally{
        	   try{
        	   		if(out != null)
        		 		out.close();
                    if(dout != null)
                    	dout.close();
               }catch(IOException e){}
        	}
     }
    
    
     /**
      * Returns one of two shapes. With no polling objects, it returns a single Properties with
      * 1-based keys. For example, threshold names x and y give thresholdName1=x and
      * thresholdName2=y; if the names list is null, it returns null. Otherwise it returns each
      * polling object's table with status added as true or false.
      */
     private Vector getPropertiesOfPollingObjects(Vector v) {
     	if(v == null || v.size() == 0) {
     		Vector olist = PollInitializer.getNamesOfTheThresholdObjects();
     		if(olist == null)
     			return null;
     		Properties props = new Properties();
     		for(int i = 1; i <= olist.size(); i++) {
     			props.put("thresholdName"+i,(String)olist.elementAt(i-1));
     		}
     		Vector vec = new Vector();
     		vec.addElement(props);
     		return vec;
     	}
     	Vector vec = new Vector(); 
     	Enumeration e = v.elements();
     	while(e.hasMoreElements()) {
     		PollingObject pObj = (PollingObject)e.nextElement();
     		Hashtable props = pObj.getProperties();
     		if(pObj.getStatus())
     			props.put("status","true");
     		else
     			props.put("status","false");
     		vec.addElement(props);
     	}
     	return vec;
     }
	
	/**
	 * Returns the class names of the configured filter instances in list order, or an empty vector
	 * when none are configured.
	 */
	private Vector getPollingFilters() {
		Vector vec = new Vector();
		Vector filterList = pmgr.initializer.getFilterList();
		if(filterList == null || filterList.size() == 0)
			return vec;
		for(int i = 0; i < filterList.size(); i++) {
			String filterName = ((PollFilter)filterList.elementAt(i)).getClass().getName();
			vec.addElement(filterName);
		}
		return vec;
	}
	
	/**
	 * Works on a copy of the current list, so the initializer's list is replaced only by
	 * setFilterList at the end. Requested names that match a configured filter keep that instance.
	 * New names are registered through addPollFilter and created with their no-argument
	 * constructor, and leftover old names are deleted from the manager. For example, current A, B
	 * and requested B, C give the new list B, C, with C added and A deleted.
	 */
	private void setPollingFilters(Vector v) {
		Vector currentFilters = pmgr.initializer.getFilterList();
		Vector filterList = (currentFilters == null) ? null : new Vector(currentFilters);
		Vector oldFilterNames = new Vector();
		Vector newFilterList = new Vector();
		
		try {
			if(filterList != null && filterList.size() != 0) {
				oldFilterNames = new Vector();
				for(int index = 0; index < filterList.size(); index++) {
					String filterName = ((PollFilter)filterList.elementAt(index)).getClass().getName();
					oldFilterNames.addElement(filterName);
				}
			}
			if(v != null) {
		        for(int index = 0; index < v.size(); index++) {
		        	String temp = (String)v.elementAt(index);
		        	// Both lists drop the same index so oldFilterNames stays aligned with
		        	// filterList; otherwise indexOf would point at the wrong instance after the
		        	// first match. A name requested twice matches the existing instance once, and
		        	// its second occurrence takes the add path.
		        	if(oldFilterNames.contains(temp)) {
		        		int contained = oldFilterNames.indexOf(temp);
		        		newFilterList.addElement((PollFilter)filterList.elementAt(contained));
		        		oldFilterNames.removeElementAt(contained);
		        		filterList.removeElementAt(contained);
		        	} else {
		        		pmgr.addPollFilter(temp);
		        		try {
		        			newFilterList.addElement((PollFilter)Class.forName(temp).newInstance());
		        		} catch(Exception e) {
		        			NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Error in instantiating PollFilters ")+POLLID+e,2 );
		        		}
		        	}
		        }
		        // filters no longer requested are removed
		        for(int index = 0; index < oldFilterNames.size(); index++) {
		        	String temp = (String)oldFilterNames.elementAt(index);
		        	pmgr.deletePollFilter(temp);
		        }	
			}
		} catch(UserTransactionException ex) {
			NmsLogMgr.POLLERR.fail( NmsUtil.GetString("Exception occurred while setting Poll Filters "),ex);	
			throw new RuntimeException(ex.getMessage());
		} catch(NmsPollException e) {
			NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Error in communication while set operation of PollFilters ")+
			e.getMessage(),2);
			throw new RuntimeException(e.getMessage());
		}
		// When v is null, newFilterList is still empty, so the filter list becomes empty without
		// any deletePollFilter calls.
		pmgr.initializer.setFilterList(newFilterList);
	    
	}
	
    /**
     * Acts directly on the initializer's list. Only requested names that are already configured
     * are reloaded; other names are ignored. Each match is reloaded from PureUtils.rootDir plus
     * /classes, instantiated, and put back at the same position. Reload errors are logged.
     */
    void reloadPollingFilters(Vector v) {
		Vector filterList = pmgr.initializer.getFilterList();
		Vector oldFilterNames = new Vector();
		
		if(filterList != null && filterList.size() != 0) {
			oldFilterNames = new Vector();
			for(int index = 0; index < filterList.size(); index++) {
				String filterName = ((PollFilter)filterList.elementAt(index)).getClass().getName();
				oldFilterNames.addElement(filterName);
			}
		}
		if(v != null) {
		    for(int index = 0; index < v.size(); index++) {
		        String temp = (String)v.elementAt(index);
				if(oldFilterNames.contains(temp)) {
					int contained = oldFilterNames.indexOf(temp);
			    	PollFilter oldFilterInstance = (PollFilter)filterList.elementAt(contained);
			    	oldFilterInstance = null;
			    	filterList.removeElementAt(contained);
			    	try {
	        		    filterList.insertElementAt((PollFilter)NmsUtil.reloadClass(PureUtils.rootDir+"/classes",temp).newInstance(),contained);
			    	} catch(Exception e) {
			    		NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Error in instantiating PollFilters ")+e.getMessage(),2);
			    	}
				}
		    }	
		}
		pmgr.initializer.setFilterList(filterList);
    }
    
    /**
     * Returns the polled data's properties, or null when the lookup throws or finds nothing. The
     * result only feeds the authorization checks in receiveTheData.
     */
    private Properties getPolledData(String key) {
     	PolledData pd = null;
     	try {
     		pd = pmgr.getPolledData(key);
        } catch(Exception e)
        { 
        	NmsLogMgr.POLLERR.fail( e.getMessage(), e);
       }
     	if(pd == null) {
     	NmsLogMgr.POLLUSER.log(NmsUtil.GetString("PolledData with the key :")+ key +
     								NmsUtil.GetString(" is not found"),2);
     		return null;
     	}
     	return pd.getProperties();
     }
}
