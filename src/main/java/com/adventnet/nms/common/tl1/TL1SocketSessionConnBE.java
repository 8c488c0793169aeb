/*
 * Serves binary requests from a TL1 client over one socket session. receive reads a leading int
 * request code and, for most codes, a length-prefixed serialized argument. It then queries or
 * updates the seed reader, the discovery process, the topology service or the poll service, and
 * answers through sendDataToClient under the same code. Each reply is framed as code, payload
 * length and payload, and is sent under the TL1_CLIENT id to the client id the request came from.
 * Null lookup results are replaced by empty collections before replying. The request field holds
 * the name of the last request begun and is read only by the error log messages.
 */
package com.adventnet.nms.common.tl1;

import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketSessionConnectionBE;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.tl1.TL1DiscProcess;
import com.adventnet.nms.topodb.tl1.TL1SeedReader;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.WatchUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class TL1SocketSessionConnBE implements SocketSessionConnectionBE
{
    /**
     * Session this handler was created for; used for the authorization check and for sending every
     * reply.
     */
    private MainSocketSessionBE mssbe = null;

    /**
     * Request code the client can send on its own; receive only records its name and sends no
     * reply.
     */
    final static int READY = 100;
    
    /**
     * Each code is read as the first int of a message and echoed as the first int of its reply.
     * Any code not listed here, such as 9, falls through every branch of receive and gets no
     * reply.
     */
    final static int GET_DEVICEGROUPNAMES = 1;
    final static int ADD_TL1_NODE = 2;
    final static int GET_POLL_DATA = 3;
    final static int GET_COMMON_PROPERTIES = 4;
    final static int GET_GROUP_PROPERTIES = 5;
    final static int GET_IPLIST = 6;
    final static int GET_DEVICE_PROPERTIES = 7;
    final static int HANDLE_RUNTIME = 8;
    final static int GET_TARGETID = 12;
    final static int GET_GNELIST = 10;
    final static int GET_GNE_PROPERTIES = 11;
    final static int GET_TID_PROPERTIES = 13;
    
    /**
     * Id under which this handler registers with the session and tags every reply it sends.
     */
    final static String TL1_ID = "TL1_CLIENT";

    /**
     * Name of the request being handled, kept so that IOException log messages can say which
     * request failed.
     */
    private String request = new String();

    public TL1SocketSessionConnBE(MainSocketSessionBE mssbe)
    {
        this.mssbe = mssbe;
        // Because registering happens in the constructor, creating the object is all
        // TL1SocketServerConnBE.init needs to do.
        this.mssbe.registerForResponses(this, TL1_ID);
    }
    
    /**
     * Message layout: a 4-byte request code, then for most codes an int length n followed by n
     * bytes of a serialized argument. For example, GET_IPLIST arrives as 6, n and a serialized
     * group-name String, and the reply is 6, m and a serialized Vector of m bytes.
     */
    public void receive(String id, byte[] data)
    {
        try
        {    
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            
            // If fewer than four bytes arrive, readInt throws EOFException; the catch below logs
            // it and nothing is sent.
            int requestType = dis.readInt();

            if(requestType == READY)
            {
                request = "READY";
            }
            else if(requestType == GET_DEVICEGROUPNAMES)
            {
                request = "GET_TL1_DEVICE_GROUP_NAMES";
                
                // getDeviceGroupNames already substitutes an empty Vector for null, so the check
                // below is a second guard. This reply alone uses NmsUtil.serializeVector rather
                // than CommonUtil.serializeObject, so the client must decode it differently.
                Vector groupNames = getDeviceGroupNames();
                if(groupNames == null)
                {
                    groupNames = new Vector();
                }

                sendDataToClient(GET_DEVICEGROUPNAMES, id, 
                    NmsUtil.serializeVector(groupNames));
            }
            else if(requestType == GET_COMMON_PROPERTIES)
            {
                request = "GET_COMMON_PROPERTIES";
                
                Hashtable commonProperties = TL1SeedReader.getInstance().
                                                getCommonProperties();
                if(commonProperties == null)
                {
                    commonProperties = new Hashtable();
                }
                
                sendDataToClient(GET_COMMON_PROPERTIES, id, 
                    CommonUtil.serializeObject(commonProperties));
            }
            else if(requestType == GET_GROUP_PROPERTIES)
            {
                request = "GET_GROUP_PROPERTIES";
                
                // The length prefix sizes the buffer directly. A length beyond the remaining bytes
                // makes readFully throw EOFException, which is logged. A negative length makes the
                // allocation throw NegativeArraySizeException, which this catch does not handle
                // and which leaves receive.
                byte[] grpNameBytes = new byte[dis.readInt()];
                dis.readFully(grpNameBytes);
                // A deserialized object that is not a String makes this cast throw
                // ClassCastException, which also escapes receive.
                String groupName = (String)CommonUtil.deSerializeObject(
                    grpNameBytes);
                
                Hashtable groupProperties = TL1SeedReader.getInstance().
                                            getGroupProperties(groupName);
                if(groupProperties == null)
                {
                    groupProperties = new Hashtable();
                }
                
                sendDataToClient(GET_GROUP_PROPERTIES, id, 
                    CommonUtil.serializeObject(groupProperties));
            }
            else if(requestType == GET_IPLIST)
            {
                request = "GET_IPLIST";

                byte[] grpNameBytes = new byte[dis.readInt()];
                dis.readFully(grpNameBytes);
                String groupName = (String)CommonUtil.deSerializeObject(
                    grpNameBytes);
                
                // Same argument shape as GET_GROUP_PROPERTIES; only the seed-reader lookup
                // differs.
                Vector ipList = TL1SeedReader.getInstance().
                                            getIpList(groupName);
                if(ipList == null)
                {
                    ipList = new Vector();
                }
                
                sendDataToClient(GET_IPLIST, id, 
                    CommonUtil.serializeObject(ipList));
            }
            else if(requestType == GET_GNELIST)
            {
                request = "GET_GNELIST";

                byte[] grpNameBytes = new byte[dis.readInt()];
                dis.readFully(grpNameBytes);
                String groupName = (String)CommonUtil.deSerializeObject(
                    grpNameBytes);
                
                // Gateway names for the group, taken from the seed reader rather than the
                // discovery process.
                Vector gneNames = TL1SeedReader.getInstance().getGNEList(groupName);
                if(gneNames == null)
                {
                    gneNames = new Vector();
                }
                
                sendDataToClient(GET_GNELIST, id, 
                    CommonUtil.serializeObject(gneNames));                
            }
            else if(requestType == GET_TARGETID)
            {
                request = "GET_TARGETID";

                byte[] propBytes = new byte[dis.readInt()];
                dis.readFully(propBytes);
                // The argument is a serialized Properties with the gateway name under "gne" and
                // its port under "port"; a missing key passes null to getTargetIds.
                Properties gneProps = (Properties)CommonUtil.deSerializeObject(
                    propBytes);

                String gneName = gneProps.getProperty("gne"); 
                String port = gneProps.getProperty("port");
                
                Vector tidList = TL1SeedReader.getInstance().getTargetIds(gneName, port);
                
                if(tidList == null)
                {
                    tidList = new Vector();
                }
                
                sendDataToClient(GET_TARGETID, id, 
                    CommonUtil.serializeObject(tidList));                
            }
            else if(requestType == GET_DEVICE_PROPERTIES)
            {
                request = "GET_DEVICE_PROPERTIES";

                // Argument is the IP or device name as a serialized String, used as the key into
                // the seed reader's device table.
                byte[] ipNameBytes = new byte[dis.readInt()];
                dis.readFully(ipNameBytes);
                String ipName = (String)CommonUtil.deSerializeObject(
                    ipNameBytes);
                
                Hashtable ipProperties = TL1SeedReader.getInstance().
                                            getDeviceProperties(ipName);
                if(ipProperties == null)
                {
                    ipProperties = new Hashtable();
                }
                
                sendDataToClient(GET_DEVICE_PROPERTIES, id, 
                    CommonUtil.serializeObject(ipProperties));
            }
            else if(requestType == GET_TID_PROPERTIES)
            {
                request = "GET_TID_PROPERTIES";

                byte[] propObjBytes = new byte[dis.readInt()];
                dis.readFully(propObjBytes);
                // Same Properties shape as GET_TARGETID, plus the target id under "tid".
                Properties gneProp = (Properties)CommonUtil.deSerializeObject(
                    propObjBytes);
                String gneName = gneProp.getProperty("gne");
                String port = gneProp.getProperty("port");
                String tidName = gneProp.getProperty("tid");
                
                Hashtable tidProperties = TL1SeedReader.getInstance().
                        getTargetIdProperties(gneName, port, tidName);
                
                if(tidProperties == null)
                {
                    tidProperties = new Hashtable();
                }
                
                sendDataToClient(GET_TID_PROPERTIES, id, 
                    CommonUtil.serializeObject(tidProperties));
            }
            else if(requestType == GET_GNE_PROPERTIES)
            {
                request = "GET_GNE_PROPERTIES";

                byte[] propObjBytes = new byte[dis.readInt()];
                dis.readFully(propObjBytes);
                Properties gneProp =(Properties) CommonUtil.deSerializeObject(
                    propObjBytes);
                String gneName = gneProp.getProperty("gne");
                String port = gneProp.getProperty("port");
                // The value under "group" is passed as the third lookup argument.
                String ipName = gneProp.getProperty("group");
                
                Hashtable gneProperties = TL1SeedReader.getInstance().
                        getGatewayProperties(gneName, port, ipName);
                
                if(gneProperties == null)
                {
                    gneProperties = new Hashtable();
                }
                
                sendDataToClient(GET_GNE_PROPERTIES, id, 
                    CommonUtil.serializeObject(gneProperties));
            }            
            else if(requestType == HANDLE_RUNTIME)
            {
                request = "HANDLE_RUNTIME";

                byte[] dataBytes = new byte[dis.readInt()];
                dis.readFully(dataBytes);
                // The argument is a Hashtable with optional "group", "ip" and "GNE" entries; see
                // handleRunTime for how each is applied.
                Hashtable addData = (Hashtable)CommonUtil.deSerializeObject(
                    dataBytes);
                // This replaces the seed reader's groups and IP entries with the client's and
                // rewrites the seed file before the empty acknowledgement is sent.
                handleRunTime(addData);
                
                // A zero-length payload still yields an 8-byte reply: the code and a length of 0.
                sendDataToClient(HANDLE_RUNTIME, id,  
                    new byte[0]);
            }
            else if(requestType == ADD_TL1_NODE)
            {
                request = "ADD_TL1_NODE";
                String message = null;
                byte[] msgBytes = null;

                // check Authorization
                if(!mssbe.checkAuthorization(id, "Add Node"))
                {
                    // When refused, the request's property bytes are never read. The reply is the
                    // same one-element String array shape as a success, so the client decodes both
                    // alike.
                    message = NmsUtil.GetString("Sorry ! You are not authorized to perform this operation");
                    msgBytes = NmsUtil.serializeStringArray(
                        new String[] { message });
                }
                else
                {                
                    byte[] propertyBytes = new byte[dis.readInt()];
                    dis.readFully(propertyBytes);
                    Properties userInput = CommonUtil.deSerializeProperties(
                        propertyBytes);

                    message = addTL1Node(userInput);
                    
                    // addTL1Node returns whatever the topology service returned, which can be
                    // null, so an empty string is sent instead.
                    if(message == null)
                    {
                        message = new String();
                    }
                    msgBytes = NmsUtil.serializeStringArray(
                        new String[] { message });
                }
                sendDataToClient(ADD_TL1_NODE, id, 
                    msgBytes);
            }
            else if(requestType == GET_POLL_DATA)
            {
                request = "GET_POLL_DATA";

                byte[] propertyBytes = null;

                // Unlike the other branches, the payload is decoded with deSerializeProperties and
                // re-encoded with serializeProperties on the way back.
                int propertyLength = dis.readInt();
                propertyBytes = new byte[propertyLength];
                dis.readFully(propertyBytes);
                Properties pollEntry = CommonUtil.deSerializeProperties(
                    propertyBytes);

                Properties pollProps = getPollData(pollEntry);
                if(pollProps == null)
                {
                    pollProps = new Properties();
                }                
                sendDataToClient(GET_POLL_DATA, id, 
                    CommonUtil.serializeProperties(pollProps));
            }

            // The in-memory streams are closed only on the normal path; after an exception they
            // are simply dropped.
            dis.close();
            bais.close();
        }
        catch (IOException ioe)
        {
            // The request name appended here is the one set by the branch that failed, or the
            // previous message's name if the first readInt itself failed.
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("TL1: Error - In the "+
                "receive(...) method of TL1SocketSessionConnBE. Request : ")+
                request, ioe);
        }
    }
    
    public void close()
    {
    }

    /**
     * Group names come from the discovery process rather than the seed reader; an empty Vector
     * stands in for null.
     */
    private Vector getDeviceGroupNames()
    {
        Vector deviceGroupNames = TL1DiscProcess.getHandle().getDeviceGroupNames();
        if(deviceGroupNames == null)
        {
            deviceGroupNames = new Vector();
        }
        
        return deviceGroupNames;
    }
    
    private void handleRunTime(Hashtable addData)
    {
        // Clear the groups and IP addresses currently held by the seed reader.
        TL1SeedReader.getInstance().removeAllGroups();
        TL1SeedReader.getInstance().removeAllIpAddress();
        
        // A null addData throws NullPointerException here, after the clears above have already
        // run.
        Hashtable groupDetails = (Hashtable) addData.get("group");
        Hashtable ipDetails = (Hashtable) addData.get("ip");
        Hashtable gatewayDetails = (Hashtable) addData.get("GNE");

        // Set groupNames 
        if(groupDetails != null)
        {
            Enumeration groupsIds = groupDetails.keys();
            while(groupsIds.hasMoreElements())
            {
                // Keys must be Strings and values Hashtables. Any other type throws
                // ClassCastException partway through, leaving earlier entries set and the seed
                // file not rewritten.
                String grpId = (String)groupsIds.nextElement(); 
                Hashtable grpProperties = (Hashtable) groupDetails.get(grpId);
                TL1SeedReader.getInstance().setGroupProperties(grpId, grpProperties);
            }
        }
        
        // Set IpAddress
        if(ipDetails != null)
        {
            Enumeration ids = ipDetails.keys();
            while(ids.hasMoreElements())
            {
                // Each IP key with its property table is stored through setDeviceProperties, under
                // the same type rules as the groups above.
                String ipAddress = (String) ids.nextElement();
                Hashtable ipProperties = (Hashtable) ipDetails.get(ipAddress);
                TL1SeedReader.getInstance().setDeviceProperties(ipAddress, ipProperties);
            }
        }
        
        // set gateway details
        if(gatewayDetails != null)
        {
            TL1SeedReader.getInstance().setGNEProperties(gatewayDetails);
        }
        
        // write in-memory properties with the actual seed file.
        TL1SeedReader.getInstance().updateTL1SeedFile();
    }
    
    private String addTL1Node(Properties userInput)
    {
        try
        {
            if((userInput == null) || (userInput.size() == 0)) // Check whether any input has been given.
            {
                return NmsUtil.GetString("Input Incomplete");
            }

            String node = userInput.getProperty("Node");
            // A node that fails this check falls through to the final "Invalid Node Name" return.
            if((node != null) && (!node.trim().equals("")) && (!node.trim().equals("0.0.0.0"))) // Check whether the IP Address has been entered.
            {
                String netMask = userInput.getProperty("NetMask");
                if(netMask == null)
                {
                    return NmsUtil.GetString("Invalid NetMask");
                }

                String node_ip = null;
                // A null from getAddrArray is taken to mean the text is not an address literal. It
                // is resolved with getIP, and the result is checked the same way; otherwise the
                // original text is used as given.
                if(WatchUtil.getAddrArray(node.trim()) == null)
                {
                    node_ip = WatchUtil.getIP(node.trim());
                    if((node_ip == null) || (WatchUtil.getAddrArray(node_ip.trim()) == null))
                    {
                        return NmsUtil.GetString("Invalid IP Address or Node's IP Address is unavailable");
                    }
                }
                else
                {
                    node_ip = node;
                }
                
                TL1DiscProcess TL1Disc = TL1DiscProcess.getHandle();
                String groupName = userInput.getProperty("deviceGroupName");
                if(groupName == null)
                {
                    return NmsUtil.GetString("Invalid Device Group");
                }
                
                // Get the Properties of this IP Device from the SeedFile Configurator
                Hashtable ipDetails = TL1Disc.getDeviceProperties(node_ip);
                // Remembered so the device can be put back in its previous group if the topology
                // add fails.
                String oldGroupName = null;
                if(ipDetails != null)
                {
                    oldGroupName = (String) ipDetails.get("deviceGroupName");
                }

                // If the node cannot be added to the given Device Group, the Device Group Name is wrong 
                // Do not remove this - Code
                boolean chkInvalidDeviceGroupName = TL1Disc.addTL1Node(node_ip, groupName); // addNode to TL1 Seed Configurator.
                // A false result means the discovery process refused the group. If the device
                // already has a group on record, that group is named in the message.
                if(!chkInvalidDeviceGroupName)
                {
                    // Get the Properties of this IP Device from the SeedFile Configurator
                    ipDetails = TL1Disc.getDeviceProperties(node_ip);
                    if((ipDetails != null) && (ipDetails.get("deviceGroupName") != null))
                    {
                        groupName = (String) ipDetails.get("deviceGroupName");
                        return NmsUtil.GetString("Invalid Device Group. This IP Address is configured under the device Group : ")+groupName;
                    }
                    
                    return NmsUtil.GetString("Invalid Device Group");
                }
                
                // Each of the three options below is on only for the exact string "true"; any
                // other value, including "TRUE", leaves it false.
                boolean overrideSeedFile = false; // Should the adding of TL1 device override the seed file configuration ?
                String addInTL1Seedfile = userInput.getProperty("Add Overriding SeedFile Configuration");
                if((addInTL1Seedfile != null) && addInTL1Seedfile.equals("true"))
                {
                    overrideSeedFile = true;
                }
                boolean forceToAdd = false; // Should this node be forcefully added by BE ?
                String setForce = userInput.getProperty("Add Even If Node Not Reachable");
                if((setForce != null) && setForce.equals("true"))
                {
                    forceToAdd = true;
                }
                boolean discoverParentNet = false; // Should we discover the parent network ?
                String setparentNet = userInput.getProperty("discoverParentNet");
                if((setparentNet != null) && setparentNet.equals("true"))
                {
                	discoverParentNet = true;
                }

                // A null from getAPI would make addNode throw; the catch below turns that into an
                // error message.
                TopoAPI topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");

                String message = topoAPI.addNode(new Node(node_ip, netMask), overrideSeedFile, forceToAdd, discoverParentNet);
                // Success is judged only by the text "Successfully Added to Database" in the
                // message. On a null or other message, a device that had a previous group is
                // re-added to it. For example, a device in group A that the client moves to B goes
                // back to A when the add fails.
                if(((message == null) || (message.trim()).indexOf("Successfully Added to Database") == -1) && (oldGroupName != null))
                {
                    // Add the device in the old Group
                    TL1Disc.addTL1Node(node_ip, oldGroupName);
                }
                                
                // The seed file is rewritten whether the add succeeded or was rolled back.
                TL1SeedReader.getInstance().updateTL1SeedFile();
                
                return message;
            }
            return NmsUtil.GetString("Invalid Node Name");
        }
        catch(Exception e)
        {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TL1: Error - Adding TL1 Device : ")+
                userInput.getProperty("Node"), e);
            return NmsUtil.GetString("Error - Adding TL1 Node. Refer to the BE Server "+
                    "log files for more details")+"\n"+NmsUtil.GetString("Exception : ")+e;
        }
    }
    
    private Properties getPollData(Properties pollInfo)
    {
        Properties pollProps = new Properties();
        String response = null;
        String componentId = null;
        
        // These checks use get rather than getProperty, so a key holding a non-String value passes
        // here. getProperty then returns null and trim throws, which the catch below logs.
        if((pollInfo == null) || (pollInfo.get("name") == null) ||
            (pollInfo.get("agent") == null) || (pollInfo.get("oid") == null))
        {
            return pollProps;
        }
        
        try
        {
            PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");

            if(pollAPI == null)
            {
                NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1 Current Graph : PollAPI reference == NULL"), 2);
                return pollProps;
            }
            
            StringBuffer pollKey = new StringBuffer();
            pollKey.append(pollInfo.getProperty("name").trim());
            pollKey.append("\t");
            pollKey.append(pollInfo.getProperty("agent").trim());
            pollKey.append("\t");
            pollKey.append(pollInfo.getProperty("oid").trim());

            PolledData polledDt = pollAPI.getPolledData(pollKey.toString());
            if(polledDt == null)
            {
                NmsLogMgr.POLLERR.log(NmsUtil.GetString("TL1 Current Graph : PolledData == NULL"), 2);
                return pollProps;
            }
            
            // Only the "response" and "componentId" user properties are copied. Each is added only
            // when set, since Properties rejects null values.
            response = polledDt.getUserProperty("response");
            componentId = polledDt.getUserProperty("componentId");
            if(response != null)
            {
                pollProps.put("response", response);
            }
            if(componentId != null)
            {
                pollProps.put("componentId", componentId);
            }                
        }
        catch(Exception ex)
        {
            NmsLogMgr.POLLERR.fail(NmsUtil.GetString("TL1 Current Graph : Exception while getting PolledData User Properties"), ex);
        }
        
        return pollProps;
    }
    
    /**
     * Frames the reply as the type int, the payload length int, then the payload, so a client
     * reads 8 header bytes before the data. A null data array throws NullPointerException, which
     * is not caught here.
     */
    private void sendDataToClient(int type, String id, byte[] data)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(type);
            dos.writeInt(data.length);
            dos.write(data);
            dos.flush();
            // The array is taken before the streams are closed; closing a ByteArrayOutputStream
            // has no effect, so reset and close only tidy up.
            byte[] byteArray = baos.toByteArray();
            dos.close();
            baos.reset();
            baos.close();
            // Sent under TL1_ID to the client id the request came from, so it reaches the client
            // that asked.
            mssbe.send(TL1_ID, id, byteArray);
        }
        catch(IOException ioe)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("TL1: Error - In the "+
                "send(...) method of TL1SocketSessionConnBE. Request : ")+
                request, ioe);
        }
    }
}
