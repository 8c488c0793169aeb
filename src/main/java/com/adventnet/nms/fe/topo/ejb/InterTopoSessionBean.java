/*
 * Adapts a remote topology session stub to the local TopoSessionBean type by overriding its
 * methods so that each one forwards to the TopoSessionRemote held in a field.
 * EJBTopoSessionNarrower builds it with the one-argument constructor right after creating the
 * remote bean. The custom-view methods cast the stub to CustomSessionRemote before calling it,
 * while the topology methods call it directly. Only the two getTotalCount overloads check
 * arguments locally before forwarding. Results and exceptions from the server come back to the
 * caller unchanged.
 */
package com.adventnet.nms.fe.topo.ejb;

import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.fe.common.ejb.CustomSessionRemote;
import com.adventnet.nms.fe.topo.TopoSessionBean;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Extends TopoSessionBean so it can be used wherever the local bean is expected, but none of the
 * shown overrides call the inherited logic except validate.
 */
public class InterTopoSessionBean extends TopoSessionBean
{
    /**
     * Target of every forwarding call; it is set only in the one-argument constructor and never
     * reassigned here.
     */
    private TopoSessionRemote remote = null;
    
    /**
     * Leaves remote null, so any forwarding method called on an instance built this way throws
     * NullPointerException.
     */
    public InterTopoSessionBean(){
        
    }
    
    public InterTopoSessionBean(TopoSessionRemote remote)
    {
        this.remote= remote;
    }
    // overriding the methods in CustomSessionBean
    
    public String createCustomView(String userName, String moduleID,String viewName,
                                    TableColumn[] tabCol ,
                                    Properties viewProps , Properties columnProps ) 
                                    throws RemoteException,CustomViewException
    {
        // The cast succeeds only if the stub also implements CustomSessionRemote; otherwise
        // ClassCastException is thrown before any remote call is made.
        return ((CustomSessionRemote)remote).createCustomView(userName, moduleID, viewName, 
                                                              tabCol, viewProps, columnProps);
    }
    
    /**
     * Unlike the overload above, this one takes an explicit viewID and returns the server's
     * boolean instead of a String.
     */
    public boolean createCustomView(String userName, String moduleID, String viewID, String viewName ,
                                    TableColumn[] tabCol , 
                                    Properties viewProps , Properties columnProps ) 
                                    throws RemoteException,CustomViewException
    {
        return ((CustomSessionRemote)remote).createCustomView(userName, moduleID, viewID, viewName, 
                                                              tabCol,viewProps, columnProps);
    }
    
    public boolean removeCustomView(String userName, String viewName) throws RemoteException,CustomViewException
    {
        return ((CustomSessionRemote)remote).removeCustomView(userName, viewName);   
    }
    
    public boolean modifyCustomView(String userName, String viewName, 
                                    TableColumn[] tabCol , 
                                    Properties viewProps , Properties columnProps) 
                                    throws RemoteException,CustomViewException
    {
        // The view is named by userName and viewName; the column and property arguments are passed
        // to the server as given.
        return ((CustomSessionRemote)remote).modifyCustomView(userName, viewName, 
                                                              tabCol, viewProps, columnProps);
    }
       

    /**
     * The criteria go to the server unchanged, with no local check, so null is passed through as
     * is, which is how EJBTopoSessionNarrower calls it.
     */
    public ViewData getData(ViewCriteria vc) 
            throws RemoteException , CustomViewException    
    {
        return ((CustomSessionRemote)remote).getData(vc);
    }

    public int getTotalCount(String userName, 
                             String viewName)throws RemoteException , CustomViewException    
    {
        
        // The inherited validate runs before the remote call, so anything it rejects never reaches
        // the server; viewName is reported under the label "viewId".
        validate ( "userName", userName, true );
        validate ( "viewId", viewName, true );
        
        // Fills in the filter arguments, so getTotalCount("u","v") becomes remote
        // getTotalCount("u","v",null,false,false); unlike the five-argument form, this skips the
        // criteria check.
        return ((CustomSessionRemote)remote).getTotalCount(userName, viewName, null,false,false);
    }

    
    public int getTotalCount(String userName, 
                             String viewName, 
                             Properties applyFilterProps,
                             boolean considerFilter,
                             boolean keepUnfiltered) 
                             throws RemoteException , CustomViewException
    {
        validate ( "userName", userName, true );
        validate ( "viewId", viewName, true );
        // The filter properties are checked with the flag false, unlike the two names above, and
        // all three checks finish before the server is contacted.
        validate ( "criteria", applyFilterProps, false);
        	
        return ((CustomSessionRemote)remote).getTotalCount(userName, viewName, 
                                                           applyFilterProps,considerFilter,keepUnfiltered);
    }

    public CustomViewProperties getViewProperties(String userName, String moduleID) throws RemoteException,CustomViewException
    {
        return ((CustomSessionRemote)remote).getViewProperties(userName,moduleID);
    }
     
    /**
     * Returns the server's Hashtable object as received; no copy is made here.
     */
    public java.util.Hashtable getAllViewIDsAndProps(String userName) 
                  throws RemoteException,CustomViewException
    {
        return ((CustomSessionRemote)remote).getAllViewIDsAndProps(userName);
    }
    
    /**
     * Passes the old and new identifiers in that order; swapping them would try to rename in the
     * opposite direction.
     */
    public boolean renameCustomView(String userName, String oldViewId, String newViewId) throws RemoteException,CustomViewException
    {
        return ((CustomSessionRemote)remote).renameCustomView(userName, oldViewId, newViewId);   
    }
    
    public boolean saveViewState(String userName, 
                                 String viewID, 
                                 int startIndex, 
                                 String sortColumn, 
                                 boolean order,
                                 TableColumn[] column) throws RemoteException,CustomViewException
    {
        // The paging index, sort column, sort order flag and column array are forwarded without
        // any range or null check.
        return ((CustomSessionRemote)remote).saveViewState(userName, viewID, startIndex, sortColumn, order, column);
    }      
    
    /**
     * Still uses the CustomSessionRemote cast, but only RemoteException is declared, so a
     * ClassCastException from the cast surfaces unchecked.
     */
    public Vector getObjectNamesWithProps(String userName,Properties props) throws RemoteException
    {
        return ((CustomSessionRemote)remote).getObjectNamesWithProps(userName, props);   
    }
    
    public Properties getPropertiesOfObject(String userName, String objectName) throws RemoteException
    {
        return ((CustomSessionRemote)remote).getPropertiesOfObject(userName, objectName);   
    }
    
    
    // Methods related to topodbapi
    
    public boolean updateStatus(String userName, String nodeName , int status) throws RemoteException
    {      
       // From here on, calls go straight to the TopoSessionRemote type with no cast, so only
       // RemoteException and unchecked exceptions can reach the caller.
       return remote.updateStatus(userName, nodeName, status);
    }
    
    public boolean setDiscover(String userName, String objName, boolean discoverFlag) throws RemoteException
    {
        return remote.setDiscover(userName, objName, discoverFlag);
    }
    
    public void setManaged(String userName, String objectName, boolean flag) throws RemoteException
    {
        // This three-argument overload returns nothing; the four-argument setManaged further down
        // returns the server's boolean and carries an extra user argument.
        remote.setManaged(userName, objectName, flag);   
    }
    
    public Vector getNetworks(String userName) throws RemoteException
    {
        return remote.getNetworks(userName);
    }
    
    public Vector getNodes(String userName) throws RemoteException
    {
        return remote.getNodes(userName);
    }
    
    public Vector getInterfaces(String userName) throws RemoteException
    {
        return remote.getInterfaces(userName);   
    }
    
    public String getLocalNetworkAddrs(String userName) throws RemoteException
    {
        return remote.getLocalNetworkAddrs(userName);   
    }
    
    public Vector getObjects(String userName, String objectType, Properties props) throws RemoteException
    {
        // The objectType and props filter are interpreted entirely by the server.
        return remote.getObjects(userName, objectType, props);   
    }
    
    public int getNumObjects(String userName) throws RemoteException
    {
        return remote.getNumObjects(userName);   
    }
    
    public int getNumNetworks(String userName) throws RemoteException
    {
        return remote.getNumNetworks(userName);   
    }
    
    public int getNumNodes(String userName) throws RemoteException
    {
        return remote.getNumNodes(userName);   
    }
    
    public int getNumInterfaces(String userName) throws RemoteException
    {
        return remote.getNumInterfaces(userName);   
    }
    
    public Properties getNodeProperties(String userName, String nodeName) throws RemoteException
    {
        return remote.getNodeProperties(userName, nodeName);   
    }
    
    public Vector getNodesOfNetwork(String userName, String networkName) throws RemoteException
    {
        return remote.getNodesOfNetwork(userName, networkName);   
    }
    
    public Vector getInterfacesOfNode(String userName, String nodeName) throws RemoteException
    {
        return remote.getInterfacesOfNode(userName, nodeName);   
    }
    
    public Vector getInterfacesOfNetwork(String userName, String networkName) throws RemoteException
    {
        return remote.getInterfacesOfNetwork(userName, networkName);   
    }
    
    /**
     * This overload adds a node from an address and community, while the next one takes a name,
     * network, community and SNMP port; each forwards to the matching remote overload.
     */
    public boolean addNodeToTopoDB(String userName, String address, String community) throws RemoteException
    {
        return remote.addNodeToTopoDB(userName, address, community);
    } 
    
    public boolean addNodeToTopoDB( String userName, String name, String network, String community, int snmpPort  ) throws RemoteException
   {
       return remote.addNodeToTopoDB(userName, name, network, community, snmpPort);
   }
    
    /**
     * One overload takes the node IPs as a single string plus a network, the other an array of
     * object names plus a group; the string is not parsed here.
     */
    public boolean addNodesToTopoDB(String userName, String nodeIPs, String community, String network) throws RemoteException
    {
        return remote.addNodesToTopoDB(userName, nodeIPs, community, network);   
    }
    
    public boolean addNodesToTopoDB(String userName, String mObjects[], String groupName ) throws RemoteException
    {
        return remote.addNodesToTopoDB(userName, mObjects, groupName);   
    }

    public boolean removeNodeFromTopoDB(String userName, String nodeName) throws RemoteException
    {
        return remote.removeNodeFromTopoDB(userName, nodeName);   
    }
    
    public boolean removeNodesFromTopoDB(String userName, String mObjects[]) throws RemoteException
    {
        return remote.removeNodesFromTopoDB(userName, mObjects);   
    }
    
    public Vector getGroupNames(String userName) throws RemoteException
    {
        return remote.getGroupNames(userName);
    }

    public Vector getMembersOfGroup(String userName, String groupName) throws RemoteException
    {
        return remote.getMembersOfGroup(userName, groupName);   
    }
   
    public boolean setGroupsForMO(String userName, String moName, String[] groupNames, boolean sync)throws RemoteException
    {
        // The sync flag and the group name array are passed through as given.
        return remote.setGroupsForMO( userName,  moName,  groupNames,  sync);
    }
    
    public String[] getGroupNamesOfMO(String userName,String moname) throws RemoteException
    {
        return remote.getGroupNamesOfMO( userName, moname);
    }
    
    public boolean removeMOFromGroup(String userName, String mObjects[], String groupName) throws RemoteException
    {
        return remote.removeMOFromGroup(userName, mObjects, groupName);   
    }
    
    public boolean setGroupForMembers(String userName, String mObjects[], String groupName) throws RemoteException
    {
        return remote.setGroupForMembers(userName, mObjects, groupName);   
    }
    
    /**
     * The start address, end address, type and network are forwarded in the same order that
     * removeAddressRangeToDiscover uses.
     */
    public boolean setAddressRangeToDiscover(String userName, String startIP, String endIP, String type, String network) throws RemoteException
    {
        return remote.setAddressRangeToDiscover(userName, startIP, endIP, type, network);   
    }
    
    public boolean removeAddressRangeToDiscover(String userName, String startIP, String endIP, String type, String network) throws RemoteException
    {
        return remote.removeAddressRangeToDiscover(userName, startIP, endIP, type, network);   
    }
    
    /**
     * The SNMP port is forwarded as a String; no numeric parsing or range check happens on this
     * side.
     */
    public boolean addNetwork(String userName, String networkName, String SNMPPort) throws RemoteException
    {
        return remote.addNetwork(userName, networkName, SNMPPort);   
    }
    
    /**
     * The interval and the retry counts in the next two methods are passed through as ints, so
     * zero or negative values reach the server unchecked.
     */
    public boolean changeDiscInterval(String userName, String network,int discoveryInterval) throws RemoteException
    {
        return remote.changeDiscInterval(userName, network, discoveryInterval);   
    }
    
    public boolean changePingRetries(String userName, String network, int pingRetries) throws RemoteException
    {
        return remote.changePingRetries(userName, network, pingRetries);   
    }
    
    public boolean changeSnmpRetries(String userName, String network, int snmpRetries) throws RemoteException
    {
        return remote.changeSnmpRetries(userName, network, snmpRetries);   
    }
    
    /**
     * Sets the discovery settings from a Properties object, which getDiscoveryParameters below
     * reads back from the server.
     */
    public boolean setDiscoveryParameters(String userName, Properties props) throws RemoteException
    {
        return remote.setDiscoveryParameters(userName, props);   
    }
   
    public Properties getDiscoveryParameters(String userName) throws RemoteException
    {
        return remote.getDiscoveryParameters(userName);   
    }
   
    public boolean dontDiscoverNetwork(String userName, String startIP, String netMask) throws RemoteException
    {
        return remote.dontDiscoverNetwork(userName, startIP, netMask);   
    }
    
    /**
     * The two addresses are passed as strings in start, end order, with no format check here.
     */
    public boolean dontDiscoverNode(String userName, String startIP,String endIP ) throws RemoteException
    {
        return remote.dontDiscoverNode(userName, startIP, endIP);   
    }
   
    public Hashtable getSeedFileParameters(String userName) throws RemoteException
    {
        return remote.getSeedFileParameters(userName);   
    }
    public boolean deleteObjectAndSubElements(String userName, String objectType) throws RemoteException
    {
         return remote.deleteObjectAndSubElements( userName,  objectType);
    }
    
    /**
     * The three ping flags share one type, so their order here (mactPing, ipPing, snmpPing) must
     * match the remote signature; swapping them would still compile.
     */
    public String addObjectProperties(String userName,Properties props,boolean mactPing, boolean ipPing, boolean snmpPing) throws RemoteException
    {
        return remote.addObjectProperties(userName, props, mactPing, ipPing, snmpPing);
    }
    
    public boolean updateObjectProperties(String userName, Properties props) throws RemoteException
    {
        return remote.updateObjectProperties(userName, props);
    }
    
    /**
     * The ignoreReachability flag is forwarded unchanged along with the object name.
     */
    public boolean deleteObject(String userName, String objectName,boolean ignoreReachability) throws RemoteException
    {
        return remote.deleteObject(userName, objectName, ignoreReachability);
    }
    
    public  boolean setManaged(String userName, String objectName, boolean isManaged,String user) throws RemoteException
    {
        // Returns the server's boolean, unlike the void three-argument setManaged above.
        return remote.setManaged(userName, objectName, isManaged, user);
    }
    
    public boolean removeUserProperty(String userName, String nodeName,String propKey) throws RemoteException
    {
        return remote.removeUserProperty( userName,  nodeName, propKey);
    }
    
    public boolean addUserProperty(String userName,  String nodeName, String  propKey, String propValue) throws RemoteException
    {
        return remote.addUserProperty( userName,   nodeName,   propKey,  propValue );
    }
    /**
     * The refresh properties go to the server unchanged and may be null.
     */
    public boolean refreshObject(String userName, String objectName,Properties props) throws RemoteException
    {
        return remote.refreshObject(userName, objectName, props);
    }
    
    public java.util.Vector getCompleteList(String userName) throws RemoteException
    {
        return remote.getCompleteList(userName);
    }
    
    public String[] getMOClassHierarchy(String userName, String moName) throws RemoteException
    {
      // The class hierarchy array comes back from the server as received.
      return remote.getMOClassHierarchy  (userName,moName);
    } 
}
