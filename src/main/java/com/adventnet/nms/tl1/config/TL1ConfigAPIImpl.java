/*
 * Remote service that edits the TL1 seed configuration and mirrors each edit into the topology
 * database. The add methods start from a named group's template held by the TL1SeedReader and lay
 * the caller's properties over it, dropping netmask. They write the result into the reader's
 * device or gateway maps, save the seed file, and then add or refresh the matching node or TID
 * object through TopoAPI. The seed reader is fetched lazily and cached, while TopoAPI is obtained
 * by polling in the constructor. addObject sends generic property sets to these methods, and
 * syncSend and reconnect hand work to the management server and the TL1 gateway and discovery
 * processes. Most failures are printed and swallowed rather than thrown.
 */
package com.adventnet.nms.tl1.config;

import com.adventnet.management.ManagementServer;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.FoundFilter;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.tl1.TL1DiscProcess;
import com.adventnet.nms.topodb.tl1.TL1GatewayAccessSession;
import com.adventnet.nms.topodb.tl1.TL1GatewayProcess;
import com.adventnet.nms.topodb.tl1.TL1Node;
import com.adventnet.nms.topodb.tl1.TL1SeedReader;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class TL1ConfigAPIImpl extends UnicastRemoteObject implements TL1ConfigAPI {
	
	/**
	 * Cached seed reader, null until the first getSeedReader call; deleteTID reads this field
	 * directly after getSeedReader has filled it.
	 */
	private TL1SeedReader seed = null;
	
	/**
	 * Topology API filled by initTopoAPI during construction; every method below calls it without
	 * a null check.
	 */
	private TopoAPI api = null;
	
	/**
	 * Blocks until TopoAPI can be obtained, so the remote object is exported only once it has a
	 * topology handle.
	 */
	public TL1ConfigAPIImpl() throws RemoteException {
		super();
		initTopoAPI();
	}
	
	public void addTL1Node(TL1Config config) throws RemoteException {
		System.out.println(" --- Add TL1Node Called "+config.getProperties());
		try {
			TL1SeedReader seedReader = getSeedReader();
			String groupName = config.getGroupName();
			// A null template means the group is not in the seed file, and nothing is written in
			// that case.
			Hashtable groupProps = seedReader.getGroupProperties(groupName);
			if(groupProps == null) {
				System.err.println("Group "+groupName+" not present in tl1seed.file."
							+" Unable to add TL1Node");
				return;
			}
			// putAll writes the caller's values over the group's, so a key present in both takes
			// the caller's value.
			groupProps.putAll(config.getProperties());
			// Netmask is kept out of the stored device entry; it is read separately from the
			// config and used only for the topology node.
			if(groupProps.get("netmask") != null){
				groupProps.remove("netmask");
			}
			String ipaddress = config.getIpAddress();
			String netmask = config.getNetmask();
			// Both values are needed by addNode, and the check comes before anything is written to
			// the seed.
			if(ipaddress == null || netmask == null) {
				System.err.println("Wrong setting of ip/netmask. "+ipaddress+
							" "+netmask+"Unable to add TL1Node ");
				return;
			}
			System.out.println(" --- setting device prop "+groupProps+" for "+ipaddress);
			seedReader.setDeviceProperties(ipaddress, groupProps);
			// The seed file is saved before the topology node is created; if saving throws, the
			// catch below skips addNode.
			seedReader.updateTL1SeedFile();
			addNode(ipaddress,netmask);
		}catch(Exception e){
			System.err.println("Exception while adding TL1Node "+e);
		}
	}
	
	/**
	 * Add the gne to seed file
	 */
	public void addGNE(GNEConfig gneConfig) throws RemoteException {
		System.out.println(" --- Add GNE Called "+gneConfig.getProperties());
		try {
			TL1SeedReader seedReader = getSeedReader();
			Hashtable gneProp = gneConfig.getProperties();
			if(gneProp.get("netmask") != null){
				gneProp.remove("netmask");// remove netmask. It need not be there
			}
			// Each TID is built from its own group template plus its own properties; a TID with an
			// unknown group is skipped while the rest are still added.
			Hashtable tidHt = gneConfig.getTIDConfig();
			Hashtable hash = new Hashtable();
			Enumeration enu = tidHt.keys();
			while(enu.hasMoreElements()) {
				String tidName = (String) enu.nextElement();
				TIDConfig tidConfig = (TIDConfig)tidHt.get(tidName);
				String groupName = tidConfig.getGroupName();
				Hashtable tidGroup = seedReader.getGroupProperties(groupName); 
				if(tidGroup == null) {
					System.err.println("Group "+groupName+" not present in tl1seed.file."
								+"Unable to add TID "+tidName);
					continue;
				}
				tidGroup.putAll(tidConfig.getProperties());
				if(tidGroup.get("netmask") != null){
					tidGroup.remove("netmask");// remove netmask. It need not be there
				}
				hash.put(tidName, tidGroup);
			}
			
			// The tidlist entry maps TID name to its merged properties; addTID and deleteTID later
			// find TIDs through this same key.
			gneProp.put("tidlist", hash);
			
			Hashtable mainMap = seedReader.getGNEProperties(); 
			String host = gneConfig.getIpAddress();
			String netmask = gneConfig.getNetmask();
			int tl1port = gneConfig.getTL1Port();
			// This check runs after the TID list is built but before anything is saved, so a
			// missing address leaves the seed unchanged.
			if(host == null || netmask == null) {
				System.err.println("Wrong setting of ip/netmask. "+host+
							" "+netmask+"Unable to add GNE ");
				return;
			}
			
			Hashtable portTable = (Hashtable)mainMap.get(host);
			if(portTable == null) {
				portTable = new Hashtable();
			}
			portTable.put(String.valueOf(tl1port), gneProp);
			mainMap.put(host,portTable);
			System.out.println(" --- setting gne prop "+mainMap);
			seedReader.setGNEProperties(mainMap);
			seedReader.updateTL1SeedFile();
			addNode(host,netmask);
		}catch(Exception e) {
			System.err.println("Exception in addGNE "+ e);
		}
	}
	
	/**
	 * Add the tid to seed file
	 */
	public void addTID(TIDConfig tidConfig, String gneIp, String tl1Port) 
			throws RemoteException {
				
		// Requires the gateway and port to be in the seed already, as created by addGNE; otherwise
		// nothing changes.
		System.out.println(" --- Add TID Called  for "+gneIp+" "+tl1Port+" "+tidConfig.getProperties());
		try {
			TL1SeedReader seedReader = getSeedReader();
			String groupName = tidConfig.getGroupName();
			Hashtable groupProps = seedReader.getGroupProperties(groupName);
			if(groupProps == null) {
				System.err.println("Group "+groupName+" not present in tl1seed.file." +
							" Unable to add TID");
				return;
			}
			groupProps.putAll(tidConfig.getProperties());
			if(groupProps.get("netmask") != null){
				groupProps.remove("netmask");//Remove netmask. It need not be there
			}
			String tidName = tidConfig.getTIDName();
			Hashtable mainMap = seedReader.getGNEProperties(); 
			Hashtable portTable = (Hashtable)mainMap.get(gneIp);
			if(portTable == null) {
				System.err.println("Gateway node "+gneIp+" not present." +
							"Unable to add TID");
				return;
			}
			Hashtable tl1PortHt = (Hashtable)portTable.get(String.valueOf(tl1Port));
			if(tl1PortHt == null){
				System.err.println("Gateway node "+gneIp+" "+tl1Port+
								" not present." +
								"Unable to add TID");
				return;
			}
			// The tidlist table is expected from addGNE; if it is absent, the put throws and the
			// catch below prevents any save.
			Hashtable tidTable = (Hashtable)tl1PortHt.get("tidlist");
			tidTable.put(tidName,groupProps);
			System.out.println(" ----------- setting gne prop from addtid"+mainMap);
			seedReader.setGNEProperties(mainMap);
			seedReader.updateTL1SeedFile();
			// The topology TID object is built only after the seed file has been saved with the
			// new entry.
			addTIDObject(gneIp,tl1Port,tidName);
		}catch(Exception e) {
			System.err.println("Exception while adding TID "+e);
		}
	}
	
	/**
	 * Delete tid from the seed
	 */
	public void deleteTID(String tidName,String gneIp, String port) throws RemoteException {
		// The TID must exist in the topology. It is removed there first and then from the seed,
		// and a failed deleteObject still lets the seed entry be removed.
		System.out.println(" --- Delete TID Called for "+tidName+" "+gneIp+" "+port);
		TL1Node tidNode = null;
		try {
			try {
				// A failed lookup is printed and leaves tidNode null, which ends the call below.
				tidNode =(TL1Node) api.getByName(tidName);
			}catch(Exception e) {
				e.printStackTrace();
			}
			if(tidNode == null) {
				System.err.println("Object to delete not found "+tidName);
				return;
			}
			Hashtable mainMap = getSeedReader().getGNEProperties(); 
			Hashtable portTable = (Hashtable)mainMap.get(gneIp);
			if(portTable == null) {
				System.err.println("Gateway node "+gneIp+" not present." +
							"Unable to delete TID "+tidName);
				return;
			}
			Hashtable tl1PortHt = (Hashtable)portTable.get(String.valueOf(port));
			if(tl1PortHt == null){
				System.err.println("Gateway node "+gneIp+" "+port+" not present." +
								"Unable to delete TID "+tidName);
				return;
			}
			try {
				api.deleteObject(tidNode,false,false);
			}catch(Exception e){
				System.err.println("Error in DeleteObject "+e);
			}
			Hashtable tidTable = (Hashtable)tl1PortHt.get("tidlist");
			tidTable.remove(tidName);
			System.out.println(" ----------- setting gne prop from deletetid"+mainMap);
			seed.setGNEProperties(mainMap);
			seed.updateTL1SeedFile();
		}catch(Exception e) {
			System.err.println("Exception in deleteTID "+e);
		}
	}
	
	/**
	 * Do the syncsend operation
	 */
	public String syncSend(Properties props) throws RemoteException {
		try {
			ManagementServer suh = ManagementServer.getInstance();
			TL1Property prop = new TL1Property();
			prop.setProperties(props);
			String sessionId = null;
			// A session this call opens is closed after the command; one that another module
			// holds open to the same device is shared and stays open.
			boolean opened = suh.getMSSessionHandler().getSessionProperty(prop) == null;
			sessionId = suh.establishSession(prop);
			if(sessionId == null) {
				System.err.println("Could not establish connection");
				return null;
			}
			prop.setSessionId(sessionId);
			// A null result after the send returns null, and the session is terminated first only
			// when this call opened it.
			Object result = suh.syncSend(prop).getResult();
			if(opened) {
				suh.terminateSession(sessionId);
			}
			if(result == null) {
				System.err.println("Could not obtain response");
				return null;
			}
			return result.toString();
		}catch(Exception e) {
			System.err.println("Exception while doing syncsend operation "+e);
		}
		return null;
	}
	
	/**
	 * Add group to the seed file.
	 */
	public void addGroup(TL1Config config) throws RemoteException {
		// No template merge happens here: the caller's properties, minus netmask, become the
		// group's stored entry.
		System.out.println(" --- Add Group called "+config.getProperties());
		try{
			TL1SeedReader seedReader = getSeedReader();
			Hashtable props = config.getProperties(); 
			if(props.get("netmask") != null) {
				props.remove("netmask");//Remove netmask, it need not be there
			}
			String groupName = config.getGroupName();
			System.out.println(" ----------- setting group prop "+props+" for "+groupName);
			seedReader.setGroupProperties(groupName,props);
			seedReader.updateTL1SeedFile();
		}catch(Exception e){
			System.err.println("Exception in addGroup "+e);
		}
	}
	
	
	private TL1SeedReader getSeedReader(){
		// Fetched once and reused by later calls, so all methods share one reader and its maps.
		if(seed == null){
			seed = TL1SeedReader.getInstance();
		}
		return seed;
	}
	
	/**
	 * Polls every 10 ms until a non-null TopoAPI is returned. Any exception, including an
	 * interrupt of the sleep, ends the polling and leaves api as it was.
	 */
	private void initTopoAPI() {
		try {
			while(api == null){
				api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
				Thread.sleep(10);
			}
						
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * A node already known by this IP is refreshed instead of added again. Otherwise a new Node is
	 * added, marked with the <writeToSeedFile> user property set to true.
	 */
	private void addNode(String host,String netmask) {
		try {
			String name = api.getNodeNameByIP(host);
			if(name != null) {
				System.out.println("Node already exists .. Hence doing refresh");
				Node n = api.getNode(name);
				api.refreshObject((ManagedObject)n);
			} else {
				ManagedObject node = new Node(host,netmask);
				node.setUserProperty("<writeToSeedFile>",String.valueOf(true));
				api.addNode(node,true,true,false); 
			}
		}catch(Exception e){
			System.err.println("Exception in addNode operation "+e);
		}
	}
	
	/* Builds the TL1Node for a tid behind the given gateway access,
	 * sets it up, applies the discovery filters and adds it to the topology.
	 */
	private void addTIDObject(String gneIp, String tl1Port, String tid) {
		TL1GatewayProcess gp = TL1GatewayProcess.getHandle();
		// TID properties come from the gateway process for this gateway, port and TID, so the seed
		// must already hold the entry.
		Hashtable ht = gp.getTargetIdProperties(gneIp,tl1Port,tid);
		TL1Node tl1node = new TL1Node();
		// A port that does not parse stays -1 on the node instead of aborting the add.
		int port = -1;
		try {
			port = Integer.parseInt(tl1Port);
		}catch(NumberFormatException e){
			System.err.println(" Wrong tl1 port. Hence port has set as -1");
		}
		tl1node.setName(tid);
		String node = gneIp+"-"+tl1Port;
		
		TL1Node tl1gwn = null;
		try{
			tl1gwn = (TL1Node)api.getByName(node); 
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		if(tl1gwn == null) {
			System.err.println("--- Gatewayaccess not found"+node+"Hence not adding tid "+tid);
			return;
		}
		String sessionId = tl1gwn.getSessionId();
		String[] groupNames = new String[1];
		groupNames[0] = node;
		tl1node.setGroupNames(groupNames);
		tl1node.setSessionId(sessionId);
		tl1node.setTl1port(port);
		tl1node.setIpAddress(gneIp);
		String type = (String)ht.get("type");
		if(type != null){
			tl1node.setType(type);
		}
		tl1node.setDictionary((String)ht.get("dictionary"));
		tl1node.setConnectionHandler((String)ht.get("connectionHandler"));
		tl1node.setLoginCommandHt((Hashtable)ht.get("loginCommand"));
		tl1node.setInitCommandV((Vector)ht.get("initCommand"));
		tl1node.setInfoCommandV((Vector)ht.get("infoCommand"));
		tl1node.setStatpollCommandV((Vector)ht.get("statpollCommand"));
		tl1node.setUserProperty("tl1type","tl1node_gne");
		// A uClass entry selects the user test with that class; otherwise reachability uses the
		// tl1ping tester.
		if(ht.get("uClass") != null){
			tl1node.setTester("usertest");
			tl1node.setUClass((String)ht.get("uClass"));
		}else {
			tl1node.setTester("tl1ping");
		}
		
		// A clone is used so the removals below leave ht untouched. Keys already copied onto the
		// node by setters are removed, and the rest become user properties.
		Hashtable extraProps = (Hashtable)ht.clone();
		extraProps.remove("ipaddress");
		extraProps.remove("tl1port");
		extraProps.remove("type");
		extraProps.remove("dictionary");
		extraProps.remove("connectionHandler");
		extraProps.remove("loginCommand");
		extraProps.remove("initCommand");
		extraProps.remove("infoCommand");
		extraProps.remove("statpollCommand");
		extraProps.remove("uClass");
		extraProps.remove("deviceGroupName");
		// APPEND_FRONT and APPEND_END hold keys into the reader's specHash. A key that is found is
		// replaced by its mapped value; one that is not found keeps the key text itself.
		String key  = (String)extraProps.get("APPEND_FRONT");
		if(key != null){
			String val = (String)TL1SeedReader.getInstance().specHash.get(key);
			if(val != null){
				extraProps.put("APPEND_FRONT",val);
			}
		}
		key  = (String)extraProps.get("APPEND_END");
		if(key != null){
			String val = (String)getSeedReader().specHash.get(key);
			if(val != null){
				extraProps.put("APPEND_END",val);
			}
		}
		Enumeration enu = extraProps.keys();
		while(enu.hasMoreElements()) {
			key = (String)enu.nextElement();
			Object value = extraProps.get(key);
			// Only String values can be user properties; tables and vectors left in the clone are
			// dropped.
			if(value instanceof String) {
				tl1node.setUserProperty(key,(String)value);
			}
		}
		
		// A null from setupEverything marks the node as not content-upgraded; otherwise the
		// returned properties are applied and it is marked upgraded.
		Properties setProperty = gp.setupEverything((ManagedObject)tl1node,true);
		if(setProperty == null){
			tl1node.setUserProperty("isContentUpgraded","false");
		}else {
			tl1node.setProperties(setProperty);
			tl1node.setUserProperty("isContentUpgraded","true");
		}
		ManagedObject mobj = applyFilters((ManagedObject)tl1node,api);
		// A filter may return null to reject the object, and then it is not added.
		if(mobj == null) {
			return;
		}
		
		try{
			System.out.println(" --- Adding object from AddTID"+mobj.getProperties());
			api.addObject(mobj);
		} catch(Exception e) {
			System.err.println (" Exception while adding TL1Node "+ mobj.getName()+ ":"+ e);
		}
	}
	
	/**
	 * Filters run in list order, each receiving the previous result. Once the object becomes null,
	 * the remaining filters are skipped. A filter that throws leaves the object as it was before
	 * that filter.
	 */
	private ManagedObject applyFilters(ManagedObject mobj , TopoAPI api){
		FoundFilter filter = null;
		Vector filterVec =  DBServer.filterList.filterList;
		if(filterVec == null){
			return mobj;
		}
		for(int i=0;i<filterVec.size();i++){
			filter = (FoundFilter)filterVec.elementAt(i);
			if((mobj == null) || (filter == null)){
				continue;
			}
			try {
				mobj = filter.filterObject(mobj, api);
			}catch(Exception e){
			  	System.err.println (" Exception while applying the filter "+ filter.getClass().getName()+": "+e);
			}
		}
		return mobj;
	} 
	
	
	/**
	 * Reconnect the gateway access for the given ip and port, or the
	 * device itself when no port is given.
	 */
	public boolean reconnect(String gneIp, String tl1port ) throws RemoteException {
		System.out.println(" --- Reconnect called for"+gneIp+" "+tl1port);
		try {
			// With both ip and port, the ip-port gateway access object is reconnected. With only
			// an ip, the device is reconnected through discovery. Any other combination returns
			// false.
			if((tl1port != null) && (gneIp != null)){
				String node = gneIp+"-"+tl1port;
				TL1Node tl1gwn = null;
				try{
					tl1gwn = (TL1Node)api.getByName(node); 
				}catch(Exception e) {
				}
				if(tl1gwn == null) {
					System.err.println("--- Gatewayaccess not found"+node+"Hence cannot reconnect ");
					return false;
				}
				TL1GatewayProcess gp = TL1GatewayProcess.getHandle();
			  	boolean result = gp.reconnect((TL1GatewayAccessSession)tl1gwn, true);
			  	return result;
			}else if((gneIp != null) && (tl1port == null)){
				TL1DiscProcess tlp = TL1DiscProcess.getHandle();
				String result = tlp.reconnect(gneIp);
				String msg = NmsUtil.GetString("Device Connected Successfully : ")+ gneIp+"\n"+NmsUtil.GetString("Device Information Updated");
				// Success is recognized by comparing against the localized success message, with
				// or without the "information updated" line.
				if(result.equals(msg) || result.equals(NmsUtil.GetString("Device Connected Successfully : ")+ gneIp)){
					return true;
				}else {
					return false;
				}
			}else {
				System.err.println("Check the parameters passed for reconnect");
			}
		}catch(Exception e) {
			System.err.println("Exception in reconnect "+e);
		}
		return false;
	}
	
	/**
	 * Generic method to add object of a class. The config object properties 
	 * will be a Hashtable.
	 */
	public void addObject(String className, Properties configProperties) throws RemoteException {
		if((className == null) || (configProperties == null)){
			System.err.println("Cannot Add The Object ");
			return ;
		}
		Class cls = null; 
		Object obj = null;
		// Only these three config classes are accepted, so Class.forName never loads an arbitrary
		// class name from the caller.
		if(!className.equals("com.adventnet.nms.tl1.config.TL1Config")
				&& !className.equals("com.adventnet.nms.tl1.config.GNEConfig")
				&& !className.equals("com.adventnet.nms.tl1.config.TIDConfig")){
			System.err.println("The class "+className+" doesn't seem to be a valid className");
			return;
		}
		try {
			String name = className;
			cls = Class.forName(name);
			obj = cls.newInstance();
		}catch(Exception e){
			System.err.println("The class "+className+" doesn't seem to be a valid className");
			e.printStackTrace();
			return;
		}
		if((cls == null) || (obj == null)){
			System.err.println("Could Not Instantiate the class "+className);
		}
		
		Class clss  = obj.getClass();
		String name = clss.getName();
		if(name.equals("com.adventnet.nms.tl1.config.TL1Config")){
			TL1Config config1 = (TL1Config)obj;
			// isGroup is removed before the properties are stored; the value "true", in any case,
			// routes to addGroup, and anything else, including absent, adds a device.
			String grp = (String)configProperties.remove("isGroup");
			config1.setProperties(configProperties);
			if("true".equalsIgnoreCase(grp)) {
				addGroup(config1);
			}else {
				addTL1Node(config1);
			}
		}else if(name.equals("com.adventnet.nms.tl1.config.GNEConfig")){
			GNEConfig gneconfig = (GNEConfig)obj;
			gneconfig.setProperties(configProperties);
			addGNE(gneconfig);
		}else if(name.equals("com.adventnet.nms.tl1.config.TIDConfig")){
			TIDConfig tidconfig = (TIDConfig)obj;
			// GNEIp and GNEPort are taken out of the properties so they are not stored with the
			// TID, and they are passed as the gateway address and port.
			String gneIp =(String) configProperties.remove("GNEIp");
			String gnePort = (String)configProperties.remove("GNEPort");
			tidconfig.setProperties(configProperties);
			addTID(tidconfig, gneIp, gnePort);
		}
		 
	}
}
