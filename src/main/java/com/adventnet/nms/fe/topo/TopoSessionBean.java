/*
 * Session-side facade for the network database: it pairs a ThinTopoAPI, taken from the CommonAPI
 * passed to setAPI, with a TopoAPIDataFetcher built in setConnection from a TopoCustomViewUtility
 * over the JDBC connection. Listings, counts and group lookups go to the fetcher, which is not
 * given the session or scope argument callers pass. Lookups with a filter and every change to
 * status, discovery, grouping or object properties are forwarded to topoapi unchanged. setAPI and
 * setConnection must both run before any of these methods, because topoapi and fetcher stay null
 * until then.
 */
package com.adventnet.nms.fe.topo;

import com.adventnet.nms.db.util.DBXmlUtility;
import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.util.CommonAPI;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/*
 * TopoSessionBean is the centralized class for all functions
 * related to topology information. It deals
 * with node/interface information, properties, grouping etc.
 */
 
public class TopoSessionBean extends CustomSessionBean 
{
    // ---------------------------------- VARIABLES ----------------------------------- //

    private ThinTopoAPI topoapi = null;
	/**
	 * Stays null until setConnection; every fetcher-backed method throws NullPointerException
	 * before that.
	 */
	private TopoAPIDataFetcher	fetcher = null;
	/**
	 * Kept for subclasses and used to build the custom-view and XML utilities in setConnection.
	 */
	protected Connection con;
    
    // ----------------------------------- METHODS ------------------------------------ //
    
    /** Creates new TopoSessionBean */
    public TopoSessionBean() {
		// Clears the inherited latest flag for every new bean.
		latest = false;
	}

    
    protected String getModuleName()
    {
        // The same string is used as DEVICE-REF in the default panel properties.
        return "Network Database";
    }
    
    protected Properties getDefaultPanelProps()
    {
        Properties p = new Properties();
        
        // When TopoFE supplies no URL, the panel falls back to jsp/NetTable.jsp.
        String url = TopoFE.getTopoUrl();
        if (url != null) {
            p.setProperty("URL", url);
        } else {
            p.setProperty("URL", "jsp/NetTable.jsp");
        }
        
        p.setProperty("TARGET",  "center");
        p.setProperty("PANEL-KEY", "NmsListView");
        p.setProperty("Client", "All");
        p.setProperty("ICON-FILE", "images/db.png");
        p.setProperty("MENU-FILE-NAME", "dbmenu.xml");
        p.setProperty("TABLE-POPUP-MENU", "View");
        p.setProperty("TREE-POPUP-MENU", "Custom Views");
        p.setProperty("DEVICE-REF", "Network Database");
        // Properties stores only strings, so the view length is kept as the text "50".
        p.setProperty("VIEW-LENGTH","50");
        
        return p;
    }

    public void setAPI (CommonAPI api)
    {
        super.setAPI (api);
        // A CommonAPI that is not a ThinTopoAPI throws ClassCastException here, after super.setAPI
        // has already stored it.
        topoapi = (ThinTopoAPI) api;
    }

	/**
	 * Order matters: cvu is created first because both the table registration and the fetcher read
	 * it. Calling again replaces cvu and dbUtility, registers the new cvu and rebuilds the
	 * fetcher.
	 */
	public void setConnection(Connection con) {
		this.con = con;
		this.cvu = new TopoCustomViewUtility(this.con);
		this.dbUtility = DBXmlUtility.getInstance(this.con);
		this.dbUtility.registerObjectForTable(tableName, cvu);
		
		// The fetcher gets its query generator and SQL helper from the freshly built cvu, so it
		// reads through the same connection.
		this.fetcher = TopoAPIDataFetcher.getInstance(cvu.getSQLQueryGenerator(), cvu.getSQLUtility());
	}
    
    // --------------------------- FUNCTIONS RELATED TO STATUS PROPAGATION ---------------------- //

    public boolean updateStatus (String sys1, String sys2, int status) throws RemoteException
    {
        // Each status and discovery call here returns whatever topoapi reports, with the same
        // arguments.
        return topoapi.updateStatus (sys1, sys2, status); 
    }
    
    public boolean setDiscover (String sys1, String sys2, boolean flag) throws RemoteException
    {
        return topoapi.setDiscover (sys1, sys2, flag);
    }
    
    public void setManaged (String sys1, String sys2, boolean flag) throws RemoteException
    {
        topoapi.setManaged (sys1, sys2, flag);
    }
    
    // -------------------------- FUNCTIONS RELATED TO TOPOLOGY DB ------------------- //
    
    public Vector getNetworks (String sys1) throws RemoteException
    {
        // sys1 is not passed on; the fetcher returns the networks it can read without any scope.
        return fetcher.getNetworks();
    }

    public Vector getNodes (String sys1) throws RemoteException
    {
        return fetcher.getNodes();
    }
    
    public Vector getInterfaces (String sys1) throws RemoteException
    {
        return fetcher.getInterfaces();
    }
    
    public String getLocalNetworkAddrs (String sys1) throws RemoteException
    {
        // Unlike the listing methods, this one passes sys1 through to topoapi.
        return topoapi.getLocalNetworkAddrs (sys1);
    }
    
    public Vector getObjects (String id, String type, Properties filterProps) throws RemoteException
    {
        // filterProps is forwarded untouched, so its interpretation lies entirely with topoapi.
        return topoapi.getObjects (id, type, filterProps);
    }
    
    public int getNumObjects (String id) throws RemoteException
    {
        // The id argument is ignored, and all four count methods take their number from the
        // fetcher alone.
        return fetcher.getNumObjects();
    }

    public int getNumNetworks (String id) throws RemoteException
    {
        return fetcher.getNumNetworks();
    }

    public int getNumNodes (String id) throws RemoteException
    {
        return fetcher.getNumNodes();
    }

    public int getNumInterfaces (String id) throws RemoteException
    {
        return fetcher.getNumInterfaces();
    }
        
    public Properties getNodeProperties (String sys1, String nodeId) throws RemoteException
    {
        return topoapi.getNodeProperties (sys1, nodeId);
    }

    public Vector getNodesOfNetwork (String sys1, String networkId) throws RemoteException
    {
        // Only networkId reaches the fetcher; sys1 is dropped.
        return fetcher.getNodesOfNetwork(networkId);
    }

    public Vector getInterfacesOfNode (String sys1, String nodeId) throws RemoteException
    {
        return fetcher.getInterfacesOfNode(nodeId);
    }

    public Vector getInterfacesOfNetwork (String sys1, String networkId) throws RemoteException
    {
        return fetcher.getInterfacesOfNetwork(networkId);
    }
    
    public boolean addNodeToTopoDB(String sessionid,String ipaddr,String network ) throws RemoteException
    {
        return topoapi.addNodeToTopoDB (sessionid, ipaddr, network);
    }	
    
    /**
     * Adds mode and configid to the three-argument form; both overloads return topoapi's result as
     * is.
     */
    public boolean addNodeToTopoDB(String sessionid,String ipaddr,String network, String mode,int configid) throws RemoteException
    {
        return topoapi.addNodeToTopoDB (sessionid, ipaddr, network, mode, configid);
    }	

    public boolean addNodesToTopoDB(String sessionid,String ipaddr,String network, String mode) throws RemoteException
    {
        return topoapi.addNodesToTopoDB (sessionid, ipaddr, network, mode);
    }	

    /**
     * The array form adds several addresses with one community string in a single call.
     */
    public boolean addNodesToTopoDB(String sessionid, String[] ipaddrs, String community) throws RemoteException
    {
        return topoapi.addNodesToTopoDB (sessionid, ipaddrs, community);
    }

    public boolean removeNodeFromTopoDB(String sessionid,String name) throws RemoteException
    {
        return topoapi.removeNodeFromTopoDB (sessionid, name);    
    }
    
    /**
     * Takes object ids rather than the single name used by removeNodeFromTopoDB.
     */
    public boolean removeNodesFromTopoDB(String sessionid, String[] objectIds) throws RemoteException
    {
        return topoapi.removeNodesFromTopoDB (sessionid, objectIds);    
    }

    // --------------------------------- FUNCTIONS RELATED TO MO GROUPING ---------------- //
    
    public Vector getGroupNames (String sys1) throws RemoteException
    {
        return fetcher.getGroupNames();
    }
    
    public Vector getMembersOfGroup (String sys1, String groupName) throws RemoteException
    {
        return fetcher.getMembersOfGroup(groupName);
    }

    /**
     * deleteExisting is passed on and decides on the topoapi side whether current group
     * memberships are dropped.
     */
    public boolean setGroupsForMO (String sys1, String mo_id, String[] groups, boolean deleteExisting) throws RemoteException
    {
        return topoapi.setGroupsForMO (sys1, mo_id, groups, deleteExisting);
    }
    
    public String[] getGroupNamesOfMO (String sys1, String mo_id) throws RemoteException
    {
        // Only mo_id reaches the fetcher; the result is a plain array, not a Vector.
        return fetcher.getGroupNamesOfMO(mo_id);
    }
    
    public boolean removeMOFromGroup(String sys1, String[] mo_ids, String group) throws RemoteException
    {
		// Removes several objects from one group; setGroupForMembers below is its adding
		// counterpart.
		return topoapi.removeMOFromGroup(sys1, mo_ids, group);
    }

    public boolean setGroupForMembers(String sys1, String[] mo_ids, String group) throws RemoteException
    {
		return topoapi.setGroupForMembers(sys1, mo_ids, group);
    }
    
    // --------------------------- FUNCTIONS RELATED TO TOPOLOGY DISCOVERY ------------ //
    
    public boolean setAddressRangeToDiscover (String sys1, String startAddr, String endAddr, String discType, String mo_id) throws RemoteException
    {
        // Start and end addresses, discovery type and object id are passed through as strings
        // without checks here.
        return topoapi.setAddressRangeToDiscover (sys1, startAddr, endAddr, discType, mo_id);   
    }

    public boolean removeAddressRangeToDiscover (String sys1, String startAddr, String endAddr, String discType, String mo_id) throws RemoteException
    {
        return topoapi.removeAddressRangeToDiscover (sys1, startAddr, endAddr, discType, mo_id);   
    }
    
    public boolean addNetwork (String sys1, String address, String hops) throws RemoteException
    {
        return topoapi.addNetwork (sys1, address, hops);    
    }

    
    public boolean changeDiscInterval (String sys1, String operationType, int newInterval) throws RemoteException
    {
        return topoapi.changeDiscInterval (sys1, operationType, newInterval);    
    }
    
    public boolean changePingRetries (String sys1, String operationType, int nRetries) throws RemoteException
    {
        return topoapi.changePingRetries (sys1, operationType, nRetries);    
    }
    
    public boolean changeSnmpRetries (String sys1, String operationType, int nRetries) throws RemoteException
    {
        return topoapi.changeSnmpRetries (sys1, operationType, nRetries);    
    }

    public boolean setDiscoveryParameters (String sys1, Properties props) throws RemoteException
    {
        return topoapi.setDiscoveryParameters (sys1, props);
    }
 
    public Properties getDiscoveryParameters (String sys1) throws RemoteException
    {
        return topoapi.getDiscoveryParameters (sys1);
    }

    /**
     * The first argument is passed as scope rather than a session id, as in dontDiscoverNode.
     */
    public boolean dontDiscoverNetwork (String scope, String operationType, String address) throws RemoteException
    {
        return topoapi.dontDiscoverNetwork (scope, operationType, address);
    }

    public boolean dontDiscoverNode (String scope, String operationType, String devices) throws RemoteException
    {
        return topoapi.dontDiscoverNode(scope, operationType, devices);
    }

   /**
    * Unlike most methods here, this one is keyed by session id and returns a Hashtable straight
    * from topoapi.
    */
   public Hashtable getSeedFileParameters(String sessionid) throws RemoteException
   {
        return topoapi.getSeedFileParameters(sessionid);
   }

    // ----------------------------- METHODS TO MANIPULATE TOPOLOGY DB ---------------//

    public boolean deleteObjectAndSubElements (String sys1, String moId) throws RemoteException
    {
        return topoapi.deleteObjectAndSubElements (sys1, moId);
    }
    
    /**
     * The three flags are forwarded in the same order; the returned string comes from topoapi
     * unchanged.
     */
    public String addObjectProperties (String sys1, Properties toAdd, boolean createMO, boolean addUserProperties,
                                       boolean coreProperties) throws RemoteException
    {
        return topoapi.addObjectProperties(sys1, toAdd, createMO, addUserProperties, coreProperties);
    }
    
    public boolean updateObjectProperties (String sys1, Properties toAdd) throws RemoteException
    {
        return topoapi.updateObjectProperties(sys1, toAdd);
    }

    public boolean deleteObject (String sys1, String moId, boolean deleteUserProperties) throws RemoteException
    {
        return topoapi.deleteObject(sys1, moId, deleteUserProperties);
    }

	/**
	 * This overload adds a type and returns topoapi's boolean, while the three-argument setManaged
	 * returns nothing.
	 */
	public boolean setManaged (String sys1, String id, boolean flag, String type) throws RemoteException
	{
		return topoapi.setManaged(sys1, id, flag, type);
	}

	public boolean removeUserProperty (String sys1, String moId, String propName) throws RemoteException
	{
		return topoapi.removeUserProperty(sys1, moId, propName);
	}

	public boolean addUserProperty (String sys1, String moId, String property, String newValue) throws RemoteException
	{
		return topoapi.addUserProperty(sys1, moId, property, newValue);
	}

	/**
	 * props is handed to topoapi as given when refreshing the object.
	 */
	public boolean refreshObject (String sys1, String moId, Properties props) throws RemoteException
	{
		return topoapi.refreshObject(sys1, moId, props);
	}

	public Vector getCompleteList (String sys1) throws RemoteException
	{
		// sys1 is ignored; the full list comes from the fetcher.
		return fetcher.getCompleteList();
	}

	public String[] getMOClassHierarchy (String sys1, String moClass) throws RemoteException
	{
		// moClass is forwarded with sys1, and the returned array is passed back unchanged.
		return topoapi.getMOClassHierarchy(sys1, moClass);
	}
}
