/*
 * Answers the configuration client's lookup requests about the network topology: device SNMP
 * settings and selected properties, network and node name lists, nodes grouped by parent network,
 * and managed objects matching property criteria. receive reads the request id, decodes the
 * request body with an ObjectInputStream that accepts only a few basic classes, and sends one
 * reply on the session. The private helpers query NmsConfigurationServer.topoapi or the TopoAPI
 * from NmsUtil. Replies go through sendInfo, which serializes one object, or sendError, which
 * writes the request id, an error code and a message. Each request is served on its own, with no
 * state kept between calls.
 */
package com.adventnet.nms.config;

import com.adventnet.management.config.ConfigLogger;
import com.adventnet.management.config.ConfigPDU;
import com.adventnet.management.config.ConfigUtil;
import com.adventnet.management.config.GenericConfigSession;
import com.adventnet.management.config.RequestHandler;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Has no fields, so an instance keeps nothing between requests and each receive call works only
 * from its ConfigPDU and the topology API.
 */
class NmsRequestHandler implements RequestHandler {

    public NmsRequestHandler() {
    }

    /**
     * Returns false only for a request id not listed below. Every handled id returns true,
     * including requests that fail with an exception, which are logged and dropped without any
     * reply. The body must be read in the order the client wrote it, because each branch reads its
     * fields from the stream one after another.
     */
    public boolean receive(ConfigPDU confpdu, GenericConfigSession session) {
        String uniqueID = confpdu.uniqueID;
        int reqId = confpdu.id;
        byte[] reqData = confpdu.data;
        ByteArrayInputStream in = null;
        ObjectInputStream ois = null;
        ByteArrayOutputStream resarray = null;
        ObjectOutputStream oos = null;
        String username = confpdu.userName;
        try {
            in = new ByteArrayInputStream(reqData);
            // Java serialization calls resolveClass once for each class descriptor in the stream.
            // Any class not accepted by isRequestClass throws InvalidClassException before an
            // object is built, and the outer catch then logs it and returns true without replying.
            ois = new ObjectInputStream(in) {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isRequestClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unsupported class in request");   //No I18N
                    }
                    return super.resolveClass(desc);
                }
            };
            if (reqId == 1001) {
                /* the client is asking for device info */
                String deviceName = ois.readUTF();
                // Request 1001 carries a device name and type as two UTF strings, then a Vector of
                // property names, which may be null or empty.
                String deviceType = ois.readUTF();
                Vector deviceProps = (Vector) ois.readObject();
                Vector nodes = null;
                if (ConfigLogger.DEBUG) {    //No I18N
                    ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Request for WorkID: ") + reqId + NmsUtil.GetString(" - DEVICE_INFO  Device: ") + deviceName + NmsUtil.GetString(" Type: ") + deviceType, 1);    //No I18N
                }
                // The type picks the node list: "Network" takes every node of that network, SNMP
                // or not; "Node" takes the single given name; "ALL_SNMP_NODES" takes SNMP nodes
                // from all networks. Any other type gets error 251.
                if (deviceType.equals("Network")) {
                    //it is a network.Get all the nodes in this network and fetch
                    //their properties
                    if (deviceName != null) nodes = getNetworkNodes(deviceName, false); // No I18N
                } else if (deviceType.equals("Node")) {
                    //it is a node.Fetch its properties
                    if (deviceName != null) {
                        nodes = new Vector(1);
                        nodes.addElement(deviceName);
                    }
                } else if (deviceType.equals("ALL_SNMP_NODES")) {
                    if (ConfigLogger.DEBUG) {   //No I18N
                        ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Request for WorkID: ") + "ALL_SNMP_NODES" + NmsUtil.GetString(" - ALL_SNMP_NODES"), 1);    //No I18N
                    }
                    nodes = getAllSnmpNodes();
                } else {
                    //wrong id
                    sendError(uniqueID, reqId, 251, NmsUtil.GetString("Invalid Id specified"), session);    //No I18N
                    return true;
                }
                // A null or empty property list sends the Port/Community table, while a non-empty
                // one sends only the named properties. For example, ["sysName"] returns {node:
                // {sysName: value}}, and nodes without that property are left out.
                if (deviceProps == null || deviceProps.size() == 0) {
                    /* return all device info if no device properties are specified */
                    sendInfo(uniqueID, getDeviceInfo(nodes), reqId, session);
                }
                else {
                    /* return device info for the specified device properties alone */
                    sendInfo(uniqueID, getDeviceInfo(nodes, deviceProps), reqId, session);
                }
            } else if (reqId == 1002) {
                //the client is asking for all the networks
                if (ConfigLogger.DEBUG) {   //No I18N
                    ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Request for WorkID: ") + reqId + NmsUtil.GetString(" - GET_ALL_NETWORKS"), 1);    //No I18N
                }
                // If the network lookup throws, getAllNetworks returns null, and that null is
                // serialized and sent as the reply.
                sendInfo(uniqueID, getAllNetworks(), reqId, session);

            } else if (reqId == 1003) {
                if (ConfigLogger.DEBUG) {   //No I18N
                    ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Request for WorkID: ") + 6 + NmsUtil.GetString(" - GET_ALL_NODES"), 1);    //No I18N
                }
                Vector allNodes = null;
                try {
                    // If a RemoteException occurs it is only printed, so allNodes stays null and
                    // the client receives a serialized null.
                    allNodes = NmsConfigurationServer.topoapi.getNodes();
                } catch (RemoteException e) {
                    System.err.println(NmsUtil.GetString("Config:") + e.toString());      // No I18N
                }
                sendInfo(uniqueID, allNodes, reqId, session);
            } else if (reqId == 1004) {
                if (ConfigLogger.DEBUG) {
                    //the client is asking for remote nets
                    ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Request for WorkID: ") + reqId + NmsUtil.GetString(" - GET_PARENT_NETS"), 1);    //No I18N    
                }
                // The Vector read here holds node names. The reply maps each parent network to the
                // nodes that list it, or is null when no mapping results.
                sendInfo(uniqueID, getNetTable((Vector) ois.readObject()), reqId, session);
            } else if (reqId == 1006) {
                //the client is asking for the snmp info of the given devices
                if (ConfigLogger.DEBUG) {
                    ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Request for WorkID: ") + reqId + NmsUtil.GetString(" - GET_SNMP_INFO"), 1);    //No I18N    
                }
                Vector devices = (Vector) ois.readObject();
                // getDeviceInfo(Vector) returns null for a null or empty Vector or when no name
                // resolves to a TopoObject, so that case becomes error 251. Otherwise the same
                // lookup runs a second time to build the reply.
                if (getDeviceInfo(devices) == null) {
                    //wrong id
                    sendError(uniqueID, reqId, 251, NmsUtil.GetString("Invalid Device Specified"), session);    //No I18N
                    return true;
                }
                sendInfo(uniqueID, getDeviceInfo(devices), reqId, session);
            } else if (reqId == 1005) {
                String networkname = ois.readUTF();
                if (ConfigLogger.DEBUG) {   //No I18N
                    ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Request for WorkID: ") + reqId + NmsUtil.GetString(" - GET_SNMP_NODES  Network: ") + networkname, 1);    //No I18N
                }
                Vector nodes = null;
                // An empty network name means all SNMP nodes from every network. Any other name is
                // looked up as a Network, and only its SNMP nodes are kept.
                if (networkname.equals("")) {
                    nodes = getAllSnmpNodes();
                } else {
                    nodes = getNetworkNodes(networkname, true);
                }
                if (nodes == null) {
                    //Invalid network
                    sendError(uniqueID, reqId, 251, NmsUtil.GetString("Invalid Network"), session);   //No I18N
                    return true;
                }
                sendInfo(uniqueID, nodes, reqId, session);
            } else if (reqId == 1007) {
                if (ConfigLogger.DEBUG) {   //No I18N
                    ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Request for WorkID: ") + reqId + NmsUtil.GetString(" - GET_MO_WITH_CRITERIA"), 1);    //No I18N
                }
                try {
                    // The criteria arrive as one Properties object. The keys parentNet, performOR
                    // and excludeCriteria are control options, and each is removed before the rest
                    // is passed as property matches.
                    Properties matchingCriteria = (Properties) ois.readObject();
                    if (ConfigLogger.DEBUG) {   //No I18N
                        ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Matching Criteria ") + matchingCriteria, 1);    //No I18N
                    }
                    // The parent network filter is applied after matching, on each object's own
                    // parentNet property, so it is removed here to stop it being matched as an
                    // ordinary property.
                    String parentNetName = (String) matchingCriteria.remove("parentNet");
                    if (parentNetName != null) {
                        parentNetName = parentNetName.trim();
                    }
                    if (ConfigLogger.DEBUG) {   //No I18N
                        ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Matching Criteria ") + matchingCriteria, 1);    //No I18N
                        ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" ParentNet is ") + parentNetName, 1);    //No I18N
                    }
                    boolean performOR = false;
                    // Only a value equal to "true" in any case turns on OR matching. A missing or
                    // other value keeps AND matching.
                    Object objPerformOR = matchingCriteria.remove("performOR");   //No I18N
                    if ("true".equalsIgnoreCase((String) objPerformOR)) {  //No I18N
                        performOR = true;
                    } else {
                        performOR = false;
                    }
                    TopoAPI topoapi = ((TopoAPI) NmsUtil.getAPI("TopoAPI"));  //No I18N
                    if (topoapi != null) {
                        // Exclusion is switched on by "true" in any case, with spaces trimmed.
                        String excludeCriteria = (String) matchingCriteria.remove("excludeCriteria");   //No I18N
                        boolean exclusionCriteria = false;
                        if (excludeCriteria != null && excludeCriteria.trim().equalsIgnoreCase("true")) {   //No I18N
                            exclusionCriteria = true;
                        }
                        if (exclusionCriteria) {
                            // invert every criterion value
                            Enumeration criteriaKeys = matchingCriteria.propertyNames();
                            while (criteriaKeys.hasMoreElements()) {
                                String key = (String) criteriaKeys.nextElement();
                                String value = matchingCriteria.getProperty(key).trim();
                                String exValue = null;
                                // Boolean criteria are simply flipped, so "TRUE" becomes "false".
                                if (value.equalsIgnoreCase("true")) {   //No I18N
                                    exValue = "false";  //No I18N
                                } else if (value.equalsIgnoreCase("false")) { //No I18N
                                    exValue = "true";   //No I18N
                                } else {
                                    // Other values are treated as comma lists, and a leading "!"
                                    // on each item is toggled. For example, "a, !b" becomes "!a,
                                    // b". Items are joined with ", ".
                                    StringTokenizer criteriaVal = new StringTokenizer(value, ",");    //No I18N
                                    StringBuffer buf = new StringBuffer();
                                    while (criteriaVal.hasMoreTokens()) {
                                        String exVal = criteriaVal.nextToken().trim();
                                        if (exVal.startsWith("!")) {    //No I18N
                                            exVal = exVal.substring(1);
                                        } else {
                                            exVal = "!" + exVal;    //No I18N
                                        }
                                        buf.append(exVal);
                                        buf.append(", ");   //No I18N
                                    }
                                    // Removes the trailing ", " added after the last item.
                                    buf.setLength(buf.length() - 2);
                                    exValue = buf.toString();
                                }
                                matchingCriteria.setProperty(key, exValue);
                            }

                        }
                        if (ConfigLogger.DEBUG) {   //No I18N
                            ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" performOR is ") + performOR, 1);    // No I18N
                        }
                        // Either the original or the inverted criteria are passed here, together
                        // with the AND/OR choice. The parentNet filter below then narrows the
                        // returned names.
                        Vector matchedManagedObjectNames = topoapi.getObjectNamesWithProps(matchingCriteria, performOR);
                        if (ConfigLogger.DEBUG) {   //No I18N
                            ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Match Count from MO ObjectNames is ") + (matchedManagedObjectNames != null ? String.valueOf(matchedManagedObjectNames.size()) : "null"), 1);   //No I18N
                        }
                        if (matchedManagedObjectNames != null) {
                            // Keeps a name only if its object's parentNet property has
                            // parentNetName as one of its space-separated entries. For example,
                            // "netA netB" kept with "netB" given, but "netBX" is not a match.
                            // Objects with no parentNet property are removed.
                            if (parentNetName != null) {
                                for (int i = 0; i < matchedManagedObjectNames.size(); i++) {
                                    boolean result = false;
                                    ManagedObject mo = topoapi.getByName((String) matchedManagedObjectNames.elementAt(i));
                                    String parentNet = mo.getProperties().getProperty("parentNet");
                                    if (parentNet != null) {
                                        StringTokenizer st = new StringTokenizer(parentNet, " "); //No I18N
                                        while (st.hasMoreTokens()) {
                                            String actualParentNets = st.nextToken().trim();
                                            if (actualParentNets.equals(parentNetName)) {
                                                result = true;
                                                break;
                                            }
                                        }
                                        // Stepping i back after removeElementAt stops the loop
                                        // from skipping the element that moves into slot i.
                                        if (!result) {
                                            matchedManagedObjectNames.removeElementAt(i);
                                            i--;        //resetting index here, because vector adjusts its elements when an element is removed
                                        }
                                    } else {
                                        matchedManagedObjectNames.removeElementAt(i);
                                        i--;        //resetting index here, because vector adjusts its elements when an element is removed
                                    }
                                }
                                if (ConfigLogger.DEBUG) {   //No I18N
                                    ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Match Count from after parentNet is ") + (matchedManagedObjectNames != null ? String.valueOf(matchedManagedObjectNames.size()) : "null"), 1);   //No I18N
                                }
                            }
                        }
                        // A count of -1 stands for a null match list, and it is handled the same
                        // way as zero matches below.
                        int mocount = -1;
                        if (matchedManagedObjectNames != null) {
                            mocount = matchedManagedObjectNames.size();
                        }
                        resarray = new ByteArrayOutputStream();
                        oos = new ObjectOutputStream(resarray);
                        // 1 to 1000 matches send the name Vector. More than 1000 sends error code
                        // 1008. Zero or null sends error 251. For example, 1000 names are sent,
                        // but 1001 give error 1008.
                        if (mocount > 0 && mocount <= 1000) {
                            oos.writeObject(matchedManagedObjectNames);
                            oos.flush();
                            session.send(uniqueID, reqId, resarray.toByteArray());
                        } else if (mocount > 1000) {//exceeded limit
                            // sendError still sends this with message id 251 and puts 1008 in the
                            // body, because only code 252 changes the id.
                            sendError(uniqueID, reqId, 1008, NmsUtil.GetString("Too many managed objects are matching with the given criteria"), session);  //No I18N
                        } else {
                            sendError(uniqueID, reqId, 251, NmsUtil.GetString("No managed objects are matching for the given criteria"), session); //No I18N
                        }
                    } else {
                        sendError(uniqueID, reqId, 251, NmsUtil.GetString("Error in getting the TopoAPI handle"), session);
                    }
                } catch (IOException e) {
                    System.err.println(NmsUtil.GetString("Exception in sending managed object names for the given criteria"));  //No I18N
                    e.printStackTrace();
                } finally {
                    ConfigUtil.closeStream(resarray);
                    ConfigUtil.closeStream(oos);
                }
            } else if (reqId == 1009) {
                if (ConfigLogger.DEBUG) {   //No I18N
                    ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Request for WorkID: ") + reqId + NmsUtil.GetString(" - GET_MAX_COUNT_OF_MO_SUPPORTED"), 1);    //No I18N
                }
                try {
                    resarray = new ByteArrayOutputStream();
                    oos = new ObjectOutputStream(resarray);
                    // The reply is just the fixed int 50, written with writeInt, so the client
                    // must read it with readInt.
                    int mofetchlimit = 50;
                    oos.writeInt(mofetchlimit);
                    oos.flush();
                    session.send(uniqueID, reqId, resarray.toByteArray());
                } catch (IOException e) {
                    System.err.println(NmsUtil.GetString("Exception in sending maximum count of managed objects supported by the config server "));  //No I18N

                } finally {
                    ConfigUtil.closeStream(resarray);
                    ConfigUtil.closeStream(oos);
                }
            } else if (reqId == 1010) {
                if (ConfigLogger.DEBUG) {   //No I18N
                    ConfigLogger.CONFIGOUT.log(NmsUtil.GetString("User: ") + username + NmsUtil.GetString(" Request for WorkID: ") + reqId + NmsUtil.GetString(" - GET_DEVICE_PROPERTIES_FETCH_LIMIT"), 1);    //No I18N
                }
                try {
                    resarray = new ByteArrayOutputStream();
                    oos = new ObjectOutputStream(resarray);
                    // The reply is just the fixed int 20, written the same way as the 1009 reply.
                    int fetchLimit = 20;
                    oos.writeInt(fetchLimit);
                    oos.flush();
                    session.send(uniqueID, reqId, resarray.toByteArray());
                } catch (IOException e) {
                    System.err.println(NmsUtil.GetString("Exception in sending maximum count of managed objects supported by the config server "));  //No I18N

                } finally {
                    ConfigUtil.closeStream(resarray);
                    ConfigUtil.closeStream(oos);
                }
            } else {
                // request not handled here
                return false;
            }
        } catch (Exception e) {
            System.out.println(NmsUtil.GetString("Error in Client Session.Aborting  Session.") + e);  //No I18N
            e.printStackTrace();
            return (true);
        } finally {
            try {
                // Errors from cleanup are ignored, including the case where the streams were never
                // created, so cleanup can never replace the return value.
                in.reset();
                in.close();
                ois.close();
            } catch (Exception ex) {
            }
        }
        return true;

    }
    /**
     * Exact class names that resolveClass accepts: Vector, Properties, Hashtable, String and
     * Object[]. Subclasses and any other types are rejected, because the check compares names
     * only.
     */
    private static boolean isRequestClass(String name) {
        return "java.util.Vector".equals(name)  //No I18N
                || "java.util.Properties".equals(name)  //No I18N
                || "java.util.Hashtable".equals(name)   //No I18N
                || "java.lang.String".equals(name)  //No I18N
                || "[Ljava.lang.Object;".equals(name);  //No I18N
    }

    /*This method returns device info for the specified device properties(devProps) alone*/

    public Hashtable getDeviceInfo(Vector deviceNames, Vector devProps) {
        // Returns null only when either argument is null. Otherwise it always returns a Hashtable,
        // which can be empty, unlike the one-argument overload. Lookup failures are logged, and
        // that device is skipped because deviceObj stays null.
        if (deviceNames != null && devProps != null) {
            Hashtable allDevInfo = new Hashtable(5);
            Properties deviceProps = null;
            for (int i = 0; i < deviceNames.size(); i++) {
                String deviceName = (String) deviceNames.elementAt(i);
                if (deviceName != null) {
                    ManagedObject deviceObj = null;
                    try {
                        deviceObj = NmsConfigurationServer.topoapi.getByName(deviceName);
                    } catch (NmsStorageException ex) {
                        ConfigLogger.CONFIGERR.log(ex.toString(), 1);
                        if (ConfigLogger.DEBUG) {
                            ConfigLogger.CONFIGERR.logException(ex, 1);
                        }
                    } catch (UserTransactionException ex) {
                        ConfigLogger.CONFIGERR.log(ex.toString(), 1);
                        if (ConfigLogger.DEBUG) {
                            ConfigLogger.CONFIGERR.logException(ex, 1);
                        }
                    } catch (RemoteException ex) {
                        ConfigLogger.CONFIGERR.log(ex.toString(), 1);
                        if (ConfigLogger.DEBUG) {
                            ConfigLogger.CONFIGERR.logException(ex, 1);
                        }
                    }
                    if (deviceObj != null) {
                        Properties deviceObjProps = deviceObj.getProperties();
                        // A new Properties for each device holds only the requested names that
                        // have a value. Null property names and missing values are skipped.
                        deviceProps = new Properties();
                        for (int j = 0; j < devProps.size(); j++) {
                            String propName = (String) devProps.elementAt(j);
                            if (propName != null) {
                                String propValue = deviceObjProps.getProperty(propName);
                                if (propValue != null) {
                                    deviceProps.put(propName, propValue);
                                }
                            }
                        }
                        // Devices that have none of the requested properties are left out of the
                        // result instead of being given an empty entry.
                        if (deviceProps.size() != 0) {
                            allDevInfo.put(deviceName, deviceProps);
                        }
                    }
                }
            }
            return allDevInfo;
        } else {
            return null;
        }
    }

    /**
     * Returns name -> {Port, Community} for each name that resolves to a TopoObject. The result is
     * null for null or empty input, or when nothing resolves. A node whose community is null gets
     * no Community entry.
     */
    private Hashtable getDeviceInfo(Vector nodes) {
        // Each lookup exception is printed and only that name is skipped. Names that resolve to a
        // ManagedObject other than a TopoObject are skipped too.
        if (nodes == null || nodes.size() == 0) {
            return null;
        }
        Hashtable allnodesInfo = new Hashtable(10);
        ManagedObject mo = null;
        for (int i = 0; i < nodes.size(); i++) {
            mo = null;
            try {
                mo = NmsConfigurationServer.topoapi.getByName((String) nodes.elementAt(i));
            } catch (NmsStorageException ne) {
                System.err.println(ne.toString());
                continue;
            } catch (UserTransactionException ne) {
                System.err.println(ne.toString());
                continue;
            } catch (RemoteException ne) {
                System.err.println(ne.toString());
                continue;
            }
            if (mo == null) {
                continue;
            }
            //only TopoObjects carry the snmp port and community
            if (mo != null && mo instanceof TopoObject) {
                Properties deviceprops = new Properties();
                int port = ((TopoObject) mo).getSnmpport();
                String community = ((TopoObject) mo).getCommunity();
                deviceprops.setProperty("Port", String.valueOf(port));
                if (community != null) {
                    deviceprops.setProperty("Community", community);
                }
                // The key is the name exactly as the caller gave it, and Port is stored as the
                // decimal string of the SNMP port.
                allnodesInfo.put(nodes.elementAt(i), deviceprops);
                mo = null;

            }
        }//for
        // Turns an empty result into null, which the 1006 branch treats as an invalid device.
        if (allnodesInfo.size() == 0) {
            allnodesInfo = null;
        }
        return allnodesInfo;
    }

    /**Returns all Networks managed by the NMS system
     *@return Vector containing name of the network
     */
    private Vector getAllNetworks() {
        // Any exception from the topology API is printed and results in null. Callers treat null
        // as no networks.
        try {
            Vector allnets = NmsConfigurationServer.topoapi.getNetworks();
            if (ConfigLogger.DEBUG) {   //No I18N
                ConfigLogger.CONFIGOUT.log(NmsUtil.GetString(" Discovered Networks ") + allnets, 1);    //No I18N
            }
            return allnets;
        } catch (Exception exc) {
            System.err.println(NmsUtil.GetString("Config: Exception in getting all the networks"));      //No I18N
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Joins the SNMP node names of every network in the order of the network list. Networks whose
     * lookup gives null are skipped, and there is no de-duplication, so a node under two networks
     * appears twice. Returns null only when the network list itself is null.
     */
    private Vector getAllSnmpNodes() {
        Vector networks = null;
        networks = getAllNetworks();
        if (networks == null) {
            return null;
        }
        Vector allNodes = new Vector(10);
        for (int i = 0; i < networks.size(); i++) {
            String netName = (String) networks.elementAt(i);
            Vector network = getNetworkNodes(netName, true);
            if (network == null) {
                continue;
            }
            for (int k = 0; k < network.size(); k++) {
                allNodes.addElement(network.elementAt(k));
            }
        }
        return allNodes;
    }

    /**
     * Resolves networkname to a Network, then resolves each of its node names. Names that do not
     * resolve are printed and skipped, and onlySNMP keeps only nodes whose getIsSNMP is true.
     * Returns null when the network is absent, when its node list is null, or on any exception,
     * including ClassCastException when the name is not a Network or a member is not a TopoObject.
     */
    private Vector getNetworkNodes(String networkname, boolean onlySNMP) {
        Network network = null;
        try {
            network = (Network) NmsConfigurationServer.topoapi.getByName(networkname);
            if (network == null) {
                System.out.println(NmsUtil.GetString(" Object ") + networkname + NmsUtil.GetString("not present in the database"));      //No I18N
            } else {
                Vector nodes = network.getNodes();
                if (nodes == null) {
                    return null;
                }
                TopoObject topoobj;
                String nodename;
                Vector allnodes = new Vector(10);
                for (int k = 0; k < nodes.size(); k++) {
                    nodename = (String) nodes.elementAt(k);
                    topoobj = (TopoObject) NmsConfigurationServer.topoapi.getByName(nodename);
                    if (topoobj != null && topoobj instanceof TopoObject) {
                        if (!onlySNMP) {
                            allnodes.addElement(topoobj.getName());
                        } else {
                            if (topoobj.getIsSNMP()) {
                                allnodes.addElement(topoobj.getName());
                            }
                        }
                    } else {
                        System.err.println(NmsUtil.GetString("Can not get TopoObject for ") + nodename);      //No I18N
                    }
                }
                return allnodes;
            }/// else
        } catch (Exception exx) {
            System.err.println(NmsUtil.GetString("Exception in writing data to the stream"));      //No I18N
            exx.printStackTrace();
        }
        return null;
    }

    /**
     * Turns a list of node names into parentNet → node names. For example, n1 with parents [netA]
     * and n2 with parents [netA, netB] gives {netA: [n1, n2], netB: [n2]}. Returns null when the
     * map stays empty.
     */
    private Hashtable getNetTable(Vector parentNets) {
        Hashtable netTable = new Hashtable(5);
        for (int i = 0; i < parentNets.size(); i++) {
            ManagedObject mo = null;
            Node node = null;
            String nodeName = (String) parentNets.elementAt(i);
            if (nodeName != null) {
                try {
                    // A name whose object is not a Node throws ClassCastException here and is
                    // skipped. A storage, transaction or remote failure for any one name makes the
                    // whole result null.
                    mo = (Node) NmsConfigurationServer.topoapi.getByName(nodeName);
                } catch (ClassCastException e) {
                    continue;
                } catch (NmsStorageException ne) {
                    System.err.println(ne.toString());
                    return null;
                } catch (UserTransactionException ne) {
                    System.err.println(ne.toString());
                    return null;
                } catch (RemoteException ne) {
                    System.err.println(ne.toString());
                    return null;
                }
                if (mo == null) {
                    continue;
                }
                node = (Node) mo;
                Vector remoteNets = null;
                if (node != null) {
                    remoteNets = node.getParentNets();
                }
                if (remoteNets != null) {// if node has remote dependecies
                    for (int j = 0; j < remoteNets.size(); j++) {
                        String remoteNet = (String) remoteNets.elementAt(j);
                        Vector nodes = (Vector) netTable.get(remoteNet);
                        if (nodes == null) {
                            nodes = new Vector(2);
                        }
                        // The contains check stops a node that is repeated in the input from being
                        // listed twice under the same network.
                        if (!nodes.contains(nodeName)) {
                            nodes.addElement(nodeName);
                            netTable.put(remoteNet, nodes);
                        }
                        nodes = null;
                    }
                }
            }
        }
        if (netTable.size() == 0) {
            netTable = null;
        }
        return netTable;
    }

    /**
     * Message id 251 is used for every error code except 252, which is sent under its own id. The
     * body is the original request id, the error code and the message, in that order, so the
     * client must read two ints and then a UTF string. Write failures are printed and nothing is
     * sent.
     */
    private void sendError(String uniqueID, int reqID, int errorcode, String errorstring, GenericConfigSession session) {
        int id = 251;
        if (errorcode == 252) {
            id = errorcode;
        }
        ByteArrayOutputStream resarray = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(resarray);
            oos.writeInt(reqID);
            oos.writeInt(errorcode);
            oos.writeUTF(errorstring);
            oos.flush();
            session.send(uniqueID, id, resarray.toByteArray());
        } catch (Exception e) {
            System.err.println(NmsUtil.GetString("Exception in writing data to the stream"));      //No I18N
            e.printStackTrace();
        } finally {
            try {
                resarray.close();
                oos.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sends data as a single serialized object under the request's own id, so a null data is sent
     * as a serialized null. Failures in serializing or sending are printed but not passed to the
     * caller, and close errors are ignored.
     */
    private void sendInfo(String uniqueID, Object data, int reqId, GenericConfigSession session) {
        // Send the proper information.
        ByteArrayOutputStream resarray = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(resarray);
            oos.writeObject(data);
            oos.flush();
            session.send(uniqueID, reqId, resarray.toByteArray());
        } catch (Exception e) {
            System.err.println(NmsUtil.GetString("Exception in sending data to the server ") + reqId);      //No I18N
            e.printStackTrace();
        } finally {
            try {
                resarray.close();
                oos.close();
            } catch (Exception ex) {
            }
        }
    }
}
