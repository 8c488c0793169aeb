/*
 * Serves one front-end client session: receive decodes a binary request whose leading int selects
 * an action, then runs node, network and refresh operations or edits the user's panel tree through
 * DBXmlUtility. Each reply goes back through MainSocketSessionFE under ID, tagged with the
 * uniqueID of the latest request. After a READY request sets userName and registers this object as
 * a listener, DBXmlUtility changes arrive through update and are pushed to the client as
 * unsolicited messages. The props and status fields are shared between receive and the background
 * "AddNode" thread that ADD_NODE can start.
 */
package com.adventnet.nms.commonfe;

import com.adventnet.nms.db.util.DBXMLNodeListener;
import com.adventnet.nms.db.util.DBXmlUtility;
import com.adventnet.nms.db.util.TreeAPI;
import com.adventnet.nms.jsp.AddNetwork;
import com.adventnet.nms.jsp.AddNode;
import com.adventnet.nms.jsp.RefreshNode;
import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketSessionConnectionFE;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.GenericUtility;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

public class GenericFESession extends Object implements SocketSessionConnectionFE, Runnable, DBXMLNodeListener, Observer
{
    /**
     * Request and reply codes; the first int of every message carries one of them, and replies
     * echo the request's code.
     */
    static final int ADD_NODE	                =	1;
    static final int ADD_NETWORK	        =	2;
    static final int REFRESH_NODE	        =	3;
    static final int CLOSE	                =	4;
    static final int READY	                =	5;
    static final int IPADDR                     =   9;
    static final int ROUTER_PROPERTIES          =   10;

    static final int ADD_PANEL                  =   11;
    static final int INSERT_PANEL               =   12;
    static final int REMOVE_PANEL               =   13;
    static final int MODIFY_PANEL               =   14;
    static final int MOVE_PANEL                 =   15;
    static final int GET_PANEL_PROP             =   16;
    static final int SAVE_TEMP_FILTERS          =   17;


    static final int GET_TREE                   =   20;
    
    /**
     * Key this session registers under and sends every message with.
     */
    static final String ID = "GENERIC_ID";
    /**
     * Outcome text of the last node, network or refresh action; the outer catch in receive also
     * reads it.
     */
    String status = "Error in getting received data.Refer logs";
    transient MainSocketSessionFE mss;
    protected DBXmlUtility  dbUtility        =   null;
    private TreeAPI treeAPI=null;
    protected String userName = null;
    private String tableName = "Default";
    /**
     * Properties decoded from the latest request, read later by addNewNode, possibly on another
     * thread.
     */
    Properties props;
    /**
     * Set on each receive call, so replies sent by the helpers reach the client that made the
     * latest request.
     */
    String uniqueID;
    /**
     * True only while receive is running; the finally block clears it even when a request fails.
     */
    private boolean processingRequest = false;
    public void setProcessingRequest(boolean isProcessing)
    {
        processingRequest = isProcessing;
    }
    public GenericFESession ( MainSocketSessionFE mss)
    {
        // Registration comes first so replies can be routed here before the database setup below
        // finishes.
        this.mss = mss;
        mss.registerForResponses ( this, ID);
        try
        {
	    Connection conn= NmsUtil.relapi.getConnection();
            dbUtility    =   DBXmlUtility.getInstance(conn);
            treeAPI=new TreeAPI(conn);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * method implementation from SocketSessionConnectionFE
     */
    public synchronized boolean receive ( String uniqueId, byte[] messageBytes)
    {
        setProcessingRequest(true);
        this.uniqueID = uniqueId;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(messageBytes));
        int code = 0;
        // false only when the request code is not recognised
        boolean handled = true;
        try
        {
            code = dis.readInt();
            if ( code == READY )
            {
                // READY carries the user name, which every later panel and tree call depends on.
                userName = dis.readUTF();
                dbUtility.registerForUpdates (userName,this);//start sending updates to the client
                sendToClient ( READY , "OK");
                GenericFEAPIImpl.getAPI().addActiveUser(userName);
            }
            else if ( code == CLOSE)
            {
                // Nothing so far.
            }
            else if (code == ADD_NODE)
            {
                // ADD_NODE layout: boolean threaded flag, int length, then that many bytes of
                // serialized Properties.
                boolean isThreaded = dis.readBoolean();
                int length = dis.readInt();
                byte[] srcBytes = new byte [length];
                dis.readFully(srcBytes);
                props = CommonUtil.deSerializeProperties(srcBytes);
                // Unthreaded adds reply only when finished; threaded adds reply "Processing" at
                // once and the final status follows from the thread.
                if(isThreaded == false)
                {
                    addNewNode();
                }
                else
                {
                    startAddNodeThread();
                }
            }//end of ADD_NODE
            else if ( code == ADD_NETWORK)
            {
                int length = dis.readInt();
                byte[] srcBytes = new byte [length];
                dis.readFully(srcBytes);
                props = CommonUtil.deSerializeProperties(srcBytes);
                try
                {
                    AddNetwork addnw = new AddNetwork();
                    // The session's user is added only when the client did not name one.
                    if(!props.containsKey("userName"))
                        props.put("userName",userName);
                    status = addnw.addNetwork(props);
                }
                catch(Exception e)
                {
                    NmsLogMgr.MISCERR.fail("GenericFESession : Exception when adding Network : "+e, e);
                    status = "failed";
                }
                sendToClient ( ADD_NETWORK, status);
            }//end of ADD_NETWORK
            else if ( code ==  REFRESH_NODE )
            {
                int length  = dis.readInt();
                byte[] srcBytes = new byte [length];
                dis.readFully(srcBytes);
                props = CommonUtil.deSerializeProperties(srcBytes);
                boolean status1 = false;
                try
                {
                    RefreshNode refNode = new RefreshNode();
                    // Marks that a refresh is under way; the outer catch checks for this value.
                    status = "IP";
                    if(!props.containsKey("userName"))
                        props.put("userName",userName);
                    status1 = refNode.refreshNode(props);
                }
                catch(Exception e)
                {
                    NmsLogMgr.MISCERR.fail("GenericFESession : Exception when refreshing Node : "+e, e);
                    status1 = false;
                }
                if(status1)
                    status  = "Refreshed";
                else
                    status  = "failed";
                sendToClient(REFRESH_NODE,status);
            }//end of REFRESH_NODE
            else if (code == ADD_PANEL)
            {
                String name = dis.readUTF();
                String displayName = dis.readUTF();
                int length = dis.readInt();
                byte[] srcBytes = new byte [length];
                dis.readFully(srcBytes);
                props = CommonUtil.deSerializeProperties(srcBytes);
                // The parent travels inside the properties but is taken out and passed as its own
                // argument.
                String parentName = (String)props.remove("parent");
                boolean success = false;
                try
                {
                    success = dbUtility.addNode(name, displayName,userName,parentName,tableName,props,null);
                }
                catch(Exception e){}
                if(success)
                    sendToClient(ADD_PANEL, true, name, parentName,"OK");
                else
                    sendToClient(ADD_PANEL, false, name, parentName,"Error in adding a user defined panel");
            }
            else if (code == INSERT_PANEL)
            {
                String name = dis.readUTF();
                String displayName = dis.readUTF();
                int index = dis.readInt();
                int length = dis.readInt();
                byte[] srcBytes = new byte [length];
                dis.readFully(srcBytes);
                props = CommonUtil.deSerializeProperties(srcBytes);
                String parentName = (String)props.remove("parent");
                // Unlike ADD_PANEL, failures here reach the outer catch handlers; a storage
                // failure sends the client its message.
                boolean success = dbUtility.insertNode(name, displayName,userName,parentName,index,tableName,props,null);
                if(success)
                    sendToClient(INSERT_PANEL, true, name, parentName,"OK");
                else
                    sendToClient(INSERT_PANEL, false, name, parentName,"Error in inserting a user defined panel");
            }    
            else if (code == REMOVE_PANEL)
            {
                String name = dis.readUTF();
                boolean success = dbUtility.removeNode(name,userName,tableName,true);
                if(success)
                    sendToClient(REMOVE_PANEL, true, name, "null","OK");
                else
                    sendToClient(REMOVE_PANEL, false, name, "null","Error in removing a user defined panel");
            }
            else if(code == MODIFY_PANEL)
            {
                String name = dis.readUTF();
                int length = dis.readInt();
                byte[] srcBytes = new byte [length];
                dis.readFully(srcBytes);
                props = CommonUtil.deSerializeProperties(srcBytes);
                boolean success = dbUtility.modifyNode(name,userName,tableName,props,null);
                if(success)
                    sendToClient(MODIFY_PANEL, true, name, "null","OK");
                else
                    sendToClient(MODIFY_PANEL, false, name, "null","Error in modifying a user defined panel");
            }
            else if(code == MOVE_PANEL)
            {
                String name = dis.readUTF();
                String newParent = dis.readUTF();
                int loc = dis.readInt();
                boolean success = dbUtility.moveNode(name, userName, newParent, loc);
                if(success)
                    sendToClient(MOVE_PANEL, true, name, newParent,"OK");
                else
                    sendToClient(MOVE_PANEL, false, name, newParent,"Error in moving a user defined panel");
            }
            else if (code ==GET_PANEL_PROP)
            {
                String panelName = dis.readUTF();
                sendPanelProps(panelName);
            }//end of GET_PANEL_PROP
            
            else if(code == GET_TREE)
            {
                int actionCode = dis.readInt();
                String mode = getActionString(actionCode);
                // The tree text is turned into bytes with the platform default charset and sent
                // as-is, without a leading code. An action code outside 0 to 3 passes a null mode.
                byte[] data = (treeAPI.getNodeFromDB(userName,null,mode).toString()).getBytes();
                sendDataToClient(ID,uniqueId,data);
            }
            else if ( code == ROUTER_PROPERTIES)
            {
                String nodeName = dis.readUTF();
                sendRouterPropsToClient(nodeName);
            }//end of ROUTER_PROPERTIES 

            else if ( code == SAVE_TEMP_FILTERS) {
                NmsLogMgr.MISCUSER.log("Received call from Client for SAVE_TEMP_FILTERS", 4); 
		// Payload is an int length and that many bytes of a serialized Vector; each element is
		// itself an encoded filter.
		int length = dis.readInt();
		byte[] srcArray = new byte[length];
		dis.readFully(srcArray);
		Vector editedFiltersData = NmsUtil.deSerializeVector(srcArray);
		saveTempFilters(editedFiltersData);
	        NmsLogMgr.MISCUSER.log("Processed call from Client for SAVE_TEMP_FILTERS", 4); 
            }
            else
            {
                // An unknown code gets no reply.
                handled = false;
            }
        } //end of try block
        catch(NmsStorageException nse)
        {
            nse.printStackTrace();
            // Storage failures always get the five-field reply with success false, using the code
            // read from the request.
            sendToClient(code, false, "null", "null", nse.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // If status still holds "IP", the marker set when a refresh starts, the client gets an
            // IPADDR message; otherwise the error only goes to standard error.
            if ( status.equals("IP")) sendToClient(IPADDR ,"The Node's IP address is unavailable.");
            else
                System.err.println("Error in getting the received data");
        }
        finally{
        try
        {
            // Runs whether or not the request succeeded, so the processing flag is always cleared.
            if (dis!=null)
                dis.close();
            }
        catch(IOException iex){}
        setProcessingRequest(false);
        }
        return handled;
    }

    /**
     * Listener callback from DBXmlUtility. eventType can carry an offset of 100000, which the
     * modulo removes: 100011 % 100000 gives 11. The node's attributes are read, its index under
     * the parent is added, and the update goes out only if the user may perform the node's
     * OPERATION.
     */
    public void update(String userName, int eventType, String labelName, String parent)
    {
        Properties p = null;
        int event = eventType%100000;
        try
        {
            p = dbUtility.getAllAttributes(userName,labelName);
            // Event 13, the same value as REMOVE_PANEL, gets no NODE-INDEX lookup.
            if(event != 13)
                p.setProperty("NODE-INDEX",   Integer.toString(dbUtility.getNodeIndex(userName,labelName,parent)));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        String  mode    =   p.getProperty("OPERATION");
        if ( mode != null)
        {
            String  modesAllowed    =   (GenericUtility.getOperationsForUser(userName));
            // A plain substring test against the user's allowed-operations string.
            if ( modesAllowed.contains(mode))
            {
                update( userName, event, labelName, parent, p);
            }
        }
        else
        {
            update( userName, event, labelName, parent, p);
        }
    }
    private void update( String userName, int eventType, String labelName, String parent,Properties p)
    {
        String propString = getPropsString(p);
        sendUpdateToClient( eventType, true, labelName, parent,propString);
    } 

    /**
     * Accepts only a Vector of user name, Integer event type, label and parent, in that order; any
     * other argument is ignored.
     */
    public void update (Observable observable, Object obj)
    {
        if ( obj instanceof Vector)
        {
            update( (String)((Vector)obj).elementAt(0),
                    ((Integer)((Vector)obj).elementAt(1)).intValue(),
                    (String)((Vector)obj).elementAt(2),
                    (String)((Vector)obj).elementAt(3) );
        }
    }
    /**
     * Renders properties in the standard properties text format with a "Property Response" header
     * line; null or empty input gives the fixed text "Sorry".
     */
    private String getPropsString(Properties props)
    {
        if ( (props == null) || (props.size() == 0) )
        {
            return "Sorry";
        }
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        props.save(bout,"Property Response");
        String propString = null;
        propString = bout.toString();
        try
        {
            bout.reset();
            bout.close();
        }
        catch(Exception e){}
        return propString;
    }
      /**
       * The thread is named "AddNode" because run uses the name to choose its work, and
       * "Processing" is sent before the thread starts so it reaches the client ahead of the final
       * status.
       */
      private void startAddNodeThread()
        {
            Thread thread = new Thread(this,"AddNode");
            sendToClient(ADD_NODE , "Processing");
            thread.start();
        }
        /**
         * Reads the props field set by the request and writes the result to status before replying
         * with ADD_NODE.
         */
        private void addNewNode()
        {
            try
            {
                //add the node synchronously.
                AddNode addnod = new AddNode();
                if(!props.containsKey("userName"))
                    props.put("userName",userName);
                status = addnod.addNode(props);
            }
            catch(Exception e)
            {
                NmsLogMgr.MISCERR.fail("GenericFESession : Exception when adding Node : "+e, e);
                status = "failed";
            }
            sendToClient(ADD_NODE,status);
        }
        /**
         * Performs work only on a thread named "AddNode"; any other thread running this object
         * returns at once.
         */
        public void run()
        {
            if( (Thread.currentThread().getName()).equals("AddNode") )
                addNewNode();
        }
    /**
     * Undoes what READY did; if no READY was received, userName is null and nothing happens.
     */
    public void close()
    {
        if ( userName != null)
        {
            GenericFEAPIImpl.getAPI().removeActiveUser(userName);
            dbUtility.deRegisterForUpdates(userName,this);
        }
    }

    /**
     * Replies with GET_PANEL_PROP, a success flag and either the properties text or an error
     * message.
     */
    private void sendPanelProps(String panelName)
    {
        try
        {
            Properties prop = dbUtility.getNodeAttributes(panelName , userName,null) ;
            if(prop != null)
                sendBytes(GET_PANEL_PROP, true, getPropsString(prop));
            else
                sendBytes(GET_PANEL_PROP, false, "Error while getting panel properties");
        }
        catch(Exception e)
        {
            sendBytes(GET_PANEL_PROP, false, e.getMessage());
        }
    }
    /**
     * Layout: int code, boolean flag, UTF message. Send failures are only written to standard
     * error.
     */
    private void sendBytes(int code, boolean flag, String msg)
    {
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            dout.writeInt(code);
            dout.writeBoolean(flag);
            dout.writeUTF(msg);
            dout.flush();
            byte[] bArray = bout.toByteArray();
            bout.reset();
            bout.close();
            dout.close();
            sendDataToClient(ID, uniqueID, bArray);
        }
        catch(Exception ge)
        {
            System.err.println("Error communicating to "+ID+ge);
        }
    }
    /**
     * The message goes out under the ID constant and the uniqueID field, whatever id and uniqueId
     * values are passed.
     */
    protected void sendDataToClient(String id, String uniqueId, byte[] bytes)
    {

        System.out.println("Sending data to client "+uniqueId);
        mss.send(ID, uniqueID, bytes);

    }

    /**
     * Two-field reply: int code then UTF text, addressed to the current requester.
     */
    private void sendToClient(int code,String msg)
    {
        try
        {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bstream);
            out.writeInt(code);
            out.writeUTF(msg);
            out.flush();
            mss.send(ID, uniqueID, bstream.toByteArray());
            bstream.close();
            out.close();
        }
        catch ( Exception e)
        {
            System.err.println("Exception in sending the data from FE to client");
            e.printStackTrace();
        }
    }
    /**
     * Same layout as the five-field reply, but sent with the fixed unique id "0" instead of
     * uniqueID.
     */
    private void sendUpdateToClient (int event, boolean result, String labelName, String parent,String propString)
    {
        try
        {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bstream);
            out.writeInt(event);
            out.writeBoolean(result);
            out.writeUTF(labelName);
            out.writeUTF(parent);
            out.writeUTF(propString);
            out.flush();
            mss.send(ID, "0", bstream.toByteArray());
            bstream.close();
            out.close();
        }
        catch ( Exception e)
        {
            System.err.println("Exception in sending the data from FE to client");
            e.printStackTrace();
        }
    }

    /**
     * Five-field reply: int code, boolean result, UTF label, UTF parent, UTF text, addressed to
     * the current requester.
     */
    private void sendToClient (int event, boolean result, String labelName, String parent,String propString)
    {
        try
        {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bstream);
            out.writeInt(event);
            out.writeBoolean(result);
            out.writeUTF(labelName);
            out.writeUTF(parent);
            out.writeUTF(propString);
            out.flush();
            mss.send(ID, uniqueID, bstream.toByteArray());
            bstream.close();
            out.close();
        }
        catch ( Exception e)
        {
            System.err.println("Exception in sending the data from FE to client");
            e.printStackTrace();
        }
    }

    /**
     * Sends the node's properties followed by those of each of its interfaces, in the order
     * TopoAPI returns them, as one serialized Vector. Layout: int ROUTER_PROPERTIES, int length,
     * then the bytes. Any failure is printed and no reply is sent.
     */
    private void sendRouterPropsToClient ( String nodeName ) throws RemoteException
    {
        try
        {
            TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            ManagedObject obj = topoAPI.getByName(nodeName);
            Vector vpropsRes = new Vector();
            Properties props = obj.getProperties();
            Vector interfaceList = topoAPI.getInterfacesOfNode(nodeName);
            vpropsRes.addElement(props);
            for(int i = 0;i<interfaceList.size();i++)
            {
                obj = topoAPI.getByName((String)interfaceList.elementAt(i));
                props = obj.getProperties();
                vpropsRes.addElement(props);
            }
            ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bstream);
            out.writeInt(ROUTER_PROPERTIES);
            byte[] byteArr = NmsUtil.serializeVector(vpropsRes);
            int                       len = byteArr.length;
            out.writeInt(len);
            out.write(byteArr,0,len);
            out.flush();
            mss.send (ID, uniqueID, bstream.toByteArray());

        }
        catch ( Exception e)
        {
            System.err.println("Exception in sending the data from FE to client");
            e.printStackTrace();
        }
    }



    /**
     * Saves each edited filter through updateNode and sends a single reply: SAVE_TEMP_FILTERS, a
     * success flag, then a message. The flag is true only when the whole loop finishes and every
     * update succeeds.
     */
    private void saveTempFilters(Vector editedFiltersData) {
	// The size is taken before the loop because each pass removes the first element, which empties
	// the caller's Vector.
	int totalSize = editedFiltersData.size();
	String reasonForOperationFailure = "";
	Vector successFullySavedNodes = new Vector(totalSize);
	boolean operationCompleted = false; 
	reasonForOperationFailure = "Saving of Temporary Custom Views completed successfully.";  
	try {
	    boolean allSaved = true;
	    for(int i = 0; i<totalSize; i++) {
		byte[] srcArray = (byte[])editedFiltersData.remove(0);
		// Each element holds a UTF node name, a UTF display name, an int length and that many
		// bytes of serialized Properties.
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(srcArray));
		String nodeName = dis.readUTF();
		String displayName = dis.readUTF();
		int length = dis.readInt();
		byte[] byteArr = new byte [length];
		dis.readFully(byteArr);
		Properties filterProps = CommonUtil.deSerializeProperties(byteArr);
		
		String parentName = filterProps.getProperty("PARENT");

		// The display name is stored as MODULE-NAME before saving.
		filterProps.setProperty ("MODULE-NAME", displayName);
		
		
		if(dbUtility.updateNode(nodeName,userName,filterProps))
		{
 		    // A successful save notifies listeners with event 11, the same value as ADD_PANEL, so
 		    // sessions of this user receive it through update.
 		    dbUtility.notifyTheListeners(userName, 11, nodeName, parentName);    
		}
		else
		{
		    allSaved = false;
		    // Only the last failing node is named in the reply.
		    reasonForOperationFailure = "Saving of Temporary Custom View " + nodeName + " failed.";
		}
	    }
	    operationCompleted = allSaved;
	}	
	catch (NmsStorageException nse) {
	    reasonForOperationFailure = nse.getMessage();
        }
        catch (Exception e) {
	    // An exception stops the loop, leaves later entries unsaved and unremoved, and keeps the
	    // success flag false.
	    reasonForOperationFailure = e.getMessage();
        } 
	NmsLogMgr.MISCUSER.log(
	    new StringBuffer().append("SAVE_TEMP_FILTERS : ")
		.append("operationCompleted : ").append(operationCompleted)
		.append(" ; reasonForOperationFailure : ").append(reasonForOperationFailure)
		.append(" Saved Nodes : ").append(successFullySavedNodes).toString(),
		4);		      


	try {
       	    ByteArrayOutputStream baos = new ByteArrayOutputStream ();
	    DataOutputStream dos = new DataOutputStream (baos);
		
	    dos.writeInt (SAVE_TEMP_FILTERS); 
	    dos.writeBoolean(operationCompleted);
	    dos.writeUTF (reasonForOperationFailure);
	    dos.flush ();
			
	    byte[] respByteArray  = baos.toByteArray();
	    baos.reset ();
	    baos.close ();
	    dos.close ();

	    mss.send (ID, uniqueID, respByteArray);
	}
	catch (Exception e) {
	    NmsLogMgr.MISCERR.fail("Exception when processing for SAVE_TEMP_FILTERS request "+e,e);
	}
    }
    /**
     * Maps 0 to 3 to the tree mode strings; any other code gives null.
     */
    private String getActionString(int actionCode)
    {
        String actionString = null;
        switch(actionCode){
        case 0:
            actionString = "HIDE";
            break;
        case 1:
             actionString = "DISABLE-AND-ALLOW-CHILDREN";
            break;
        case 2:
            actionString = "DISABLE-AND-DISALLOW-CHILDREN";
            break;
        case 3:
            actionString = "DISABLE-AND-REMOVE-CHILDREN";
            break;
        }
        return actionString;
    }
}
