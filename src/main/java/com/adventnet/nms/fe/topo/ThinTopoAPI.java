package com.adventnet.nms.fe.topo;

import com.adventnet.nms.util.CommonAPI;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Remote topology operations for thin clients. Almost every call takes the client's connect ID as
 * its first argument, and every call can throw RemoteException on a lost connection.
 */
public interface ThinTopoAPI extends CommonAPI
{
    /**
     * To update the status of an Object
     * @param connectID the specific client object connectID
     * @param objId the specific client object Id
     * @param status the new status to be changed
     * @return boolean returns true if the status update is initiated
     * @throws RemoteException if the connection is lost with the RMI stub
     */
    public boolean updateStatus(String connectID,String objId,int status) throws RemoteException;

    /**
     * sets the discovery flag for the object in the parameter
     * @param objId the object Id to set the discovery flag for
     * @param flag the discovery flag
     * @return boolean returns true if the flag was set
     * @throws RemoteException if the connection is lost with the RMI stub
     */
    public boolean setDiscover(String connectID,String objId,boolean flag) throws RemoteException;

    /**
     * sets the managed flag for the object in the parameter
     * @param objId the object Id to set the managed flag for
     * @param flag the managed flag
     * @throws RemoteException if the connection is lost with the RMI stub
     */
    public void setManaged(String connectID,String objId,boolean flag) throws RemoteException;

    /**
     * get complete details of all the networks currently discovered
     * @return Vector returns the objectId,name and address details of discovered networks
     * @throws RemoteException if the connection is lost with the RMI stub
     */
    public Vector getNetworks(String str) throws RemoteException;

    /**
     * get complete details of all the Nodes currently discovered
     * @return Vector returns the objectId,name and address details of discovered Nodes
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public Vector getNodes(String str) throws RemoteException;

    /**
     * get complete details of all the interfaces currently discovered
     * @return Vector returns the objectId,name and address details of discovered interfaces
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public Vector getInterfaces(String str) throws RemoteException;

    /**
     * get the network address of the local machine
     * @return String returns the address
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public String getLocalNetworkAddrs(String str) throws RemoteException;

    /**
     * query for the objectIds which matches the filter criteria
     * @param str the client connectID
     * @param alphaNumeric Class type of the Object
     * @param filter specifies the custom attribute filter
     * @return Vector returns a vector which has the list of object ids
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public Vector getObjects(String str,  String alphaNumeric, Properties filter) throws RemoteException;

    /**
     * get the number of objects in the db
     * @return int returns the total count
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public int getNumObjects(String str) throws RemoteException;

    /**
     * get the number of networks in the db
     * @return int returns the total count
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public int getNumNetworks(String str) throws RemoteException;

    /**
     * get the number of nodes in the db
     * @return int returns the total count
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public int getNumNodes(String str) throws RemoteException;

    /**
     * get the number of interfaces in the db
     * @return int returns the total count
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public int getNumInterfaces(String str) throws RemoteException;

    /**
     * gets all the attributes and its values for the node
     * @param connectID the client connectID
     * @param nodeAddress  specifies the Node object
     * @return Properties returns the attributes and its values for the Object
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public Properties getNodeProperties(String connectID,String nodeAddress) throws RemoteException;

    /**
     * API to get the objects of the Network directly
     * @param netID the objectId of the network for which members has to be extracted
     * @return Vector the objects of the network
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public Vector getNodesOfNetwork(String connectID,String netID) throws RemoteException;

    /**
     * API to get the objects of the Node directly
     * @param nodeAddress the node for which members has to be extracted
     * @return Vector the objects of the node
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public Vector getInterfacesOfNode(String connectID,String nodeAddress) throws RemoteException;

    /**
     * API to get the objects of the Network directly
     * @param netAddress the network for which members has to be extracted
     * @return Vector the objects of the network
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public Vector getInterfacesOfNetwork(String connectID,String netAddress) throws RemoteException;

    /**
     * To add an user defined node
     * @param connectID the client connectID
     * @param nodeAddress address of the Node object
     * @param nodeName name of the Node object
     * @return boolean returns if the node addition is inititated
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public boolean addNodeToTopoDB(String connectID,String nodeAddress,String nodeName) throws RemoteException;

    /**
     * Same as above function but also takes the community name and version
     */
    public boolean addNodeToTopoDB(String connectID, String nodeAddress, String nodeName, String commName, int version)
                                                                                            throws RemoteException;

    /**
     * To add an user defined nodes
     * @param nodeBeginIP startaddress of the IP range
     * @param nodeEndIP endaddress of the IP range
     * @param nodeNetworkIP the network IP address under which the nodes has to be added
     * @return boolean returns if the node addition is inititated
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public boolean addNodesToTopoDB(String connectID,String nodeBeginIP,String nodeEndIP,String nodeNetworkIP) throws RemoteException;

    /**
     * To add an user defined set of nodes
     * @param nodeIPs array containing Ips of the nodes
     * @param nodeNetworkIP the network IP address under which the nodes has to be added
     * @return boolean returns if the node addition is inititated
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public boolean addNodesToTopoDB(String connectID,String[] nodeIPs,String nodeNetworkIP) throws RemoteException;
    /**
     *  method that deletes the node with the specified Ip address
     */
    public boolean removeNodeFromTopoDB(String connectID,String nodeAddress) throws RemoteException;

    /**
     *  method that deletes the nodes with the specified Ip addresses
     */
    public boolean removeNodesFromTopoDB(String connectID,String[] nodeAddresses) throws RemoteException;
    //added to implement Groups
    public Vector getGroupNames(String clientID)throws RemoteException;
    /**
     * The group calls identify the caller by clientID and name groups by string.
     */
    public Vector getMembersOfGroup(String clientID, String groupName)throws RemoteException;
    /**
     * This sets the group list of one object. The flag selects between modeler-specified and other
     * handling, as defined by the implementation.
     */
    public boolean setGroupsForMO(String clientID,String objectId, String[] groupNames,boolean IfModelerSpecifed)throws RemoteException;
    public String[] getGroupNamesOfMO(String clientID,String objectId)throws RemoteException;
    /**
     * This takes an array of object IDs, so several members leave one group in a single call.
     */
    public boolean removeMOFromGroup(String clientID,String[] objectId, String groupName)throws RemoteException;
    public boolean setGroupForMembers(String clientID,String[] objectId, String groupName)throws RemoteException;

    /**
     * The range is given by start and end addresses within a network and tied to a discovery name.
     * This matches the arguments of removeAddressRangeToDiscover.
     */
    public boolean setAddressRangeToDiscover(String connectID,String startAddress,String endAddress,String networkAddress,String discName)throws RemoteException;

    /**
     * remove a range of nodes from discovery
     * @param connectID the client connectID
     * @param nodeBeginIP start address of the range
     * @param nodeEndIP end address of the range
     * @param nodeNetworkIP networkAddress in which they are present
     * @param discName discName with which they are associated
     * @return boolean returns true if the TopoServer Successfully removes the same
     * @throws RemoteException  if the connection is lost with the RMI stub
     */
    public boolean removeAddressRangeToDiscover(String connectID,String nodeBeginIP,String nodeEndIP,String nodeNetworkIP,String discName) throws RemoteException;

    /**
     * add a Network for Discovery
     * @param networkIP Network IP to be discovered
     * @param seedFile the seedfile to be used for the network
    */
    public boolean addNetwork(String connectID,String networkIP,String seedFile)throws RemoteException;
    /**
     * change a network Discovery frequency
     * @param networkID the objectId of the Network
     * @param frequency changed discovery interval
    */
    public boolean changeDiscInterval(String connectID,String networkID,int frequency)  throws RemoteException;
    /**
     * change the number of ping retries
     * @param networkID the objectId of the Network
     * @param retries the number of ping retries
     */
    public boolean changePingRetries(String connectID,String networkID,int retries)  throws RemoteException;

    /**
    * change the number of SNMP retries
    * @param networkID the objectId of the Network
    * @param retries the number of retries changed
   */
    public boolean changeSnmpRetries(String connectID,String networkID,int retries)  throws RemoteException;

    /**
    * set the parameters for discovery
    * @param topoDiscProps the properties of discovery
    * @return boolean returns true if all the values are set
   */
    public boolean setDiscoveryParameters(String connectID,Properties topoDiscProps)  throws RemoteException;

    /**
    * get the parameters for discovery
    * @return Properties returns properties that contains the discovery props
   */
    public Properties getDiscoveryParameters(String connectID)  throws RemoteException;

    /**
     * exclude a network from Discovery
     * @param networkIP Network IP not to be discovered
     * @param networkMask the mask of the network
    */
    public boolean dontDiscoverNetwork(String connectID,String networkIP,String networkMask)throws RemoteException;

    /**
     * This excludes a single IP from discovery. The second address names a switch IP for that
     * exclusion.
     */
    public boolean dontDiscoverNode(String connectID,String dontDiscoverIp,String dontDiscoverSwitchIP)throws RemoteException;
    /**
    * seedfile details for discovery read from seedfile
    * @return Hashtable contains seedfile details
   */
    public Hashtable getSeedFileParameters(String connectID)  throws RemoteException;

    /**
     * Unlike deleteObject, this call's name states that sub-elements are deleted as well.
     */
    public boolean deleteObjectAndSubElements(String connectID,String objectId) throws RemoteException;
    /**
     * Returns a String, not a boolean. The flags choose whether links are added, whether creation
     * of the named type is allowed and whether an existing object may be modified.
     */
    public String addObjectProperties(String connectID,Properties properties, boolean addLinks, boolean canCreateEsco, boolean canModify)  throws RemoteException;
    public boolean updateObjectProperties(String connectID,Properties properties)  throws RemoteException;
    /**
     * The flag states whether objectId holds only an object ID.
     */
    public boolean deleteObject(String connectID,String objectId, boolean isObjectIdOnly)  throws RemoteException;
    /**
     * This overload returns a result and takes a class name, unlike the void setManaged above.
     */
    public boolean setManaged(String connectID,String objectId, boolean flag, String classname)  throws RemoteException;
    public boolean removeUserProperty(String connectID,String objectId, String attrName)  throws RemoteException;
    public boolean addUserProperty(String connectID,String objectId, String attrName, String attrValue)  throws RemoteException;
    public boolean refreshObject(String connectID,String objectId, Properties properties)  throws RemoteException;
    /**
     * Returns the class hierarchy for an existing object, by its ID.
     */
    public String[] getMOClassHierarchy(String connectID,String objectId)  throws RemoteException;

    /**
     * This takes a class name instead of an object ID and can also throw ClassNotFoundException.
     */
    public String[] getMOHierarchyForClass(String connectID,String className) throws RemoteException, ClassNotFoundException;
}
