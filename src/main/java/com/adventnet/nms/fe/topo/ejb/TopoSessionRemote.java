package com.adventnet.nms.fe.topo.ejb;

import com.adventnet.nms.fe.common.ejb.CustomSessionRemote;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Remote contract of the topology session EJB: the topology calls of TopoSessionBean, on top of
 * the custom view calls inherited from CustomSessionRemote.
 */
public interface TopoSessionRemote extends CustomSessionRemote
{
	public boolean updateStatus(String sys1, String sys2, int status) throws RemoteException;
	public boolean setDiscover(String sys1, String sys2, boolean flag) throws RemoteException;
	public void setManaged(String sys1, String sys2, boolean flag) throws RemoteException;
	public Vector getNetworks(String sys1) throws RemoteException;
	public Vector getNodes(String sys1) throws RemoteException;
	public Vector getInterfaces(String sys1) throws RemoteException;
	public String getLocalNetworkAddrs(String sys1) throws RemoteException;
	public Vector getObjects(String id, String type, Properties filterProps) throws RemoteException;
	public int getNumObjects(String id) throws RemoteException;
	public int getNumNetworks(String id) throws RemoteException;
	public int getNumNodes(String id) throws RemoteException;
	public int getNumInterfaces(String id) throws RemoteException;
	public Properties getNodeProperties(String sys1, String nodeId) throws RemoteException;
	public Vector getNodesOfNetwork(String sys1, String networkId) throws RemoteException;
	public Vector getInterfacesOfNode(String sys1, String nodeId) throws RemoteException;
	public Vector getInterfacesOfNetwork(String sys1, String networkId) throws RemoteException;
	public boolean addNodeToTopoDB(String sessionid,String ipaddr,String network ) throws RemoteException;
	public boolean addNodeToTopoDB(String sessionid,String ipaddr,String network, String mode,int configid) throws RemoteException;
	public boolean addNodesToTopoDB(String sessionid,String ipaddr,String network, String mode) throws RemoteException;
	public boolean addNodesToTopoDB(String sessionid, String[] ipaddrs, String community) throws RemoteException;
	public boolean removeNodeFromTopoDB(String sessionid,String name) throws RemoteException;
	public boolean removeNodesFromTopoDB(String sessionid, String[] objectIds) throws RemoteException;
	public Vector getGroupNames(String sys1) throws RemoteException;
	public Vector getMembersOfGroup(String sys1, String groupName) throws RemoteException;
	public boolean setGroupsForMO(String sys1, String mo_id, String[] groups, boolean deleteExisting) throws RemoteException;
	public String[] getGroupNamesOfMO(String sys1, String mo_id) throws RemoteException;
	public boolean removeMOFromGroup(String sys1, String[] mo_ids, String group) throws RemoteException;
	public boolean setGroupForMembers(String sys1, String[] mo_ids, String group) throws RemoteException;
	public boolean setAddressRangeToDiscover(String sys1, String startAddr, String endAddr, String discType, String mo_id) throws RemoteException;
	public boolean removeAddressRangeToDiscover(String sys1, String startAddr, String endAddr, String discType, String mo_id) throws RemoteException;
	public boolean addNetwork(String sys1, String address, String hops) throws RemoteException;
	public boolean changeDiscInterval(String sys1, String operationType, int newInterval) throws RemoteException;
	public boolean changePingRetries(String sys1, String operationType, int nRetries) throws RemoteException;
	public boolean changeSnmpRetries(String sys1, String operationType, int nRetries) throws RemoteException;
	public boolean setDiscoveryParameters(String sys1, Properties props) throws RemoteException;
	public Properties getDiscoveryParameters(String sys1) throws RemoteException;
	public boolean dontDiscoverNetwork(String scope, String operationType, String address) throws RemoteException;
	public boolean dontDiscoverNode(String scope, String operationType, String devices) throws RemoteException;
	public Hashtable getSeedFileParameters(String sessionid) throws RemoteException;
	public boolean deleteObjectAndSubElements(String sys1, String moId) throws RemoteException;
	public String addObjectProperties(String sys1, Properties toAdd, boolean createMO, boolean addUserProperties, boolean coreProperties) throws RemoteException;
	public boolean updateObjectProperties(String sys1, Properties toAdd) throws RemoteException;
	public boolean deleteObject(String sys1, String moId, boolean deleteUserProperties) throws RemoteException;
	public boolean setManaged(String sys1, String id, boolean flag, String type) throws RemoteException;
	public boolean removeUserProperty(String sys1, String moId, String propName) throws RemoteException;
	public boolean addUserProperty(String sys1, String moId, String property, String newValue) throws RemoteException;
	public boolean refreshObject(String sys1, String moId, Properties props) throws RemoteException;
	public Vector getCompleteList(String sys1) throws RemoteException;
	public String[] getMOClassHierarchy(String sys1, String moClass) throws RemoteException;
}
