package com.adventnet.nms.topodb.tl1;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A single shared instance comes from getInstance(); the public constructors each build a separate
 * reader with its own tables.
 */
public class TL1SeedReader
{
	private XMLDataReader xmlreader = null;
	private static TL1SeedReader tl1seedReader = null;
	/**
	 * Group name to the group's properties. Each entry already has the common TO_DISCOVERIP
	 * attributes merged in, with the group's own values taking precedence.
	 */
	private Hashtable 	groupPropHt 	= new Hashtable(); 
	private Hashtable	devicePropHt 	= new Hashtable();
	/**
	 * Gateway IP to a table keyed by tl1port. Each port entry holds the gateway properties and,
	 * under "tidlist", a table from tid to that TID's merged properties.
	 */
	private Hashtable 	gnePropHt	= new Hashtable();	
	/**
	 * Each single address expanded from a configured list or range, mapped back to the configured
	 * string that keys devicePropHt.
	 */
	private Hashtable 	ipRangeHt 	= new Hashtable();
	private Hashtable 	rootprop	= new Hashtable() ;
	/**
	 * Group name to the "ip:port" strings of the gateways declared under that group, with no
	 * duplicates.
	 */
	private Hashtable 	groupVSGneList	= new Hashtable();
	/**
	 * The DOM of tl1seed.file with the root element's child elements removed. updateTL1SeedFile
	 * attaches freshly generated content to this root each time it writes.
	 */
	private Document doc = null;
	private Element rootElement = null;
	
	// Special characters
	public Hashtable specHash = new Hashtable();
	String rootDir=PureUtils.rootDir;

	/**
	 * Lazily creates the shared reader; the first call reads the file location from
	 * PureUtils.rootDir.
	 */
	public static TL1SeedReader getInstance()
	{
		if(tl1seedReader == null)
		{
			tl1seedReader = new TL1SeedReader();
		}
		return tl1seedReader ;
	}

	public TL1SeedReader()
	{
		String path = File.separator;
		try
		{
			xmlreader = new XMLDataReader(rootDir+path+"conf"+path+"tl1seed.file",false);		
		}
		catch(Exception ex)
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TL1: tl1seed.file file not found"),ex);
		}
		try
		{
			// The file is parsed a second time as a DOM so that the original root element and its
			// attributes can be kept when the file is rewritten. Its child elements are dropped
			// here because updateTL1SeedFile regenerates them from the tables.
			doc = load(rootDir +path+"conf"+path+"tl1seed.file",false);
			rootElement = doc.getDocumentElement();
			NodeList list = rootElement.getChildNodes();
			for(int i = 0; i < list.getLength(); i++)
			{
				Node node = list.item(i);		
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					rootElement.removeChild(node);
				}
			}
		}
		catch(Exception ex)
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TL1: tl1seed.file file not found"),ex);
		}
	// Adding the Special characters In Hashtable 
		specHash.put("\\\\r","\r");	
		specHash.put("\\\\n","\n");
		specHash.put("\\\\b","\b");
		specHash.put("\\\\f","\f");
		specHash.put("\\\\t","\t");

	}

	/**
	 * Same as the default constructor, but the conf directory is resolved under the given root
	 * instead of PureUtils.rootDir.
	 */
	public TL1SeedReader(String root_Dir)
	{
		rootDir = root_Dir;
		String path = File.separator;
		try
		{
			xmlreader = new XMLDataReader(rootDir+path+"conf"+path+"tl1seed.file",false);		
		}
		catch(Exception ex)
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TL1: tl1seed.file file not found"),ex);
		}
		try
		{
			doc = load(rootDir +path+"conf"+path+"tl1seed.file",false);
			// load returns null when the file is missing, so this guard keeps getDocumentElement
			// from being called on null.
			if(doc != null)
			{
			rootElement = doc.getDocumentElement();
			NodeList list = rootElement.getChildNodes();
			for(int i = 0; i < list.getLength(); i++)
			{
				Node node = list.item(i);		
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					rootElement.removeChild(node);
				}
			}
			}
			else
			{
				NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1 : tl1seed.file is not found"),2);
			}
		}
		catch(Exception ex)
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TL1: tl1seed.file file not found"),ex);
		}
		// Adding the Special characters In Hashtable 
		specHash.put("\\\\r","\r");	
		specHash.put("\\\\n","\n");
		specHash.put("\\\\b","\b");
		specHash.put("\\\\f","\f");
		specHash.put("\\\\t","\t");

	}
	/**
	 * Read the tl1seed.file
	 * The XML seed file is read and the device groups configured are stored.
	 * Device Group is the name of the group with which a set of devices can be grouped based on their common properties. 
	 */
	public synchronized void readFile()
	{
		Hashtable props = new Hashtable();
		if( xmlreader == null)
		{
			return;
		}
		XMLNode root = xmlreader.getRootNode();
		if(root == null)
		{
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: tl1seed.file is empty. No TL1 device to-be-managed is configured"),2);
			return ;
		}
		Vector rootVect = root.getChildNodes();
		if( rootVect == null || rootVect.size() == 0 )
		{
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: tl1seed.file is empty. No TL1 device to-be-managed is configured"),2);
			return;
		}
		boolean flag = false;
		XMLNode resultNode = null;
		// This pass rejects the whole file if any child of the root is neither a comment node
		// nor TO_DISCOVERIP.
		for(int j = 0 ;j < rootVect.size(); j++)
		{
			XMLNode tempNode = (XMLNode) rootVect.elementAt(j);
			if(tempNode == null ||(tempNode.getNodeType() != XMLNode.COMMENT && !tempNode.getNodeName().equalsIgnoreCase("TO_DISCOVERIP"))){
				NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1 : tl1seed.file is not in the correct format"),2);
				return;
			}
		}
		// Only the first TO_DISCOVERIP element is used; any later ones are ignored.
		for(int j = 0 ;j < rootVect.size(); j++)
		{
			resultNode = (XMLNode) rootVect.elementAt(j);
			if(resultNode.getNodeType() != XMLNode.COMMENT && resultNode.getNodeName().equalsIgnoreCase("TO_DISCOVERIP"))
			{
				flag = true;
				break;
			}
		}
		if(flag == false)
		{
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: tl1seed.file is empty. No TL1 device to-be-managed is configured"),2);
			return;
		}
		// Attributes of TO_DISCOVERIP are the common properties that every group inherits.
		rootprop = getPropertiesForNode(resultNode);

		Vector v_node = resultNode.getChildNodes();
		if(v_node == null || v_node.size() == 0)
		{
			return;
		}
		//Iterating the XMLNode vector and populate props hashtable with all the properties configured in tl1seed.file
		for(int i = 0; i< v_node.size(); i++ )
		{
			XMLNode theNode = (XMLNode)v_node.elementAt(i);
			if( theNode == null)
			{
				continue;
			}
			if(theNode.getNodeName().equalsIgnoreCase("GROUP") && theNode.getNodeType() != XMLNode.COMMENT)
			{
				props = getPropertiesForNode(theNode);
				if(props == null || props.size() == 0 || (props.get("deviceGroupName") == null))
				{
					// The index counts every child, including text nodes. For example, a nameless
					// GROUP at child position 3 becomes "_Group_3".
					String dgName = "_Group_" + String.valueOf(i);
					props.put("deviceGroupName",dgName);
					NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: tl1seed.file : Group configured without deviceGroupName field. Automatically Generated Group Name is : ")+dgName,4);
				}
				if( rootprop != null)
				{
					// A clone of the common properties is taken so that overlaying one group's
					// values never changes rootprop or another group.
					Hashtable temp = (Hashtable)rootprop.clone();
					props = updateProperties(temp,props);
				}
				// the group properties are stored in the groupPropHt with the groupname as key and properties as value
				String groupName = (String)props.get("deviceGroupName");
				groupPropHt.put(groupName,props);
	
				Vector childV = theNode.getChildNodes();
				if(childV == null || childV.size() == 0)
					continue;
				for(int k=0;k <childV.size();k++)
				{
					XMLNode ip_node = (XMLNode)childV.elementAt(k);
					if(ip_node.getNodeType() == XMLNode.COMMENT)
						continue;
					String ip_nodeName = ip_node.getNodeName();
					if(ip_nodeName.equalsIgnoreCase("IP") || ip_nodeName.equalsIgnoreCase("GNE"))
					{
						Hashtable deviceHashtable = null;
						if(ip_nodeName.equalsIgnoreCase("GNE"))
						{
							getPropertiesForGNE(ip_node,groupName,props);
						}
						else if(ip_nodeName.equalsIgnoreCase("IP"))
						{
							deviceHashtable = getPropertiesForNode(ip_node);
						}
						// GNE children are stored by getPropertiesForGNE, and IP entries without
						// an ipaddress attribute are skipped.
						if(deviceHashtable == null || deviceHashtable.get("ipaddress") == null) //deviceHashtable is null.when it is GNE
							continue;

						deviceHashtable.put("deviceGroupName",groupName);
						String deviceIP = (String)deviceHashtable.get("ipaddress");
						// A later IP entry for the same key replaces an earlier range mapping or
						// gateway for it, so each address is held by only one kind of entry.
						if(ipRangeHt.containsKey(deviceIP))
							ipRangeHt.remove(deviceIP);
						if(gnePropHt.containsKey(deviceIP))
							gnePropHt.remove(deviceIP);
						devicePropHt.put(deviceIP,deviceHashtable);
	
						Vector addressVector = parse(deviceIP);
						if(addressVector != null)
						{
							for(int count = 0; count < addressVector.size(); count++)
							{
								String address = (String)addressVector.elementAt(count);
								// An address with its own IP entry keeps that entry and is not
								// redirected to the range.
								if(devicePropHt.containsKey(address))
									continue;
								ipRangeHt.put(address,deviceIP);
							}
						}
					}
				}
			}
		}

		// && binds tighter than ||, so this reports failure when no groups were read, or when
		// there are neither devices nor gateways.
		if(devicePropHt.size() == 0 && gnePropHt.size() == 0 || groupPropHt.size() == 0)
		{
			NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: Error reading tl1seed.file. Information on TL1 devices to-be-managed could not be obtained"),2);
		}
		else
		{
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: tl1seed.file is read successfully"),2);
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: TL1 Device Groups configured to-be-managed : ")+groupPropHt.size(),2);
		}
	}

	/**
	 * Adds one GNE element to gnePropHt. The element is skipped unless both ipaddress and tl1port
	 * are present. Existing entries for the same IP and port are extended rather than replaced, so
	 * a gateway listed under several groups accumulates TIDs from all of them.
	 */
	private void getPropertiesForGNE(XMLNode theNode,String groupName, Hashtable groupProps)
	{
		String accessIP = (String)theNode.getAttribute("ipaddress");
		String accessPort = (String)theNode.getAttribute("tl1port");
		if(accessIP == null || accessPort == null)
			return;

		Vector childV = theNode.getChildNodes();
		Hashtable childHt = null;

		// GNE props
		Hashtable gneIPHash = (Hashtable)gnePropHt.get(accessIP);
		if(gneIPHash  == null)
			gneIPHash = new Hashtable();

		//GNE Access Props such as tl1port 
		Hashtable gneProps = (Hashtable)gneIPHash.get(accessPort);
		if(gneProps == null)
		{
			gneProps = new Hashtable();
			gneProps.put("ipaddress",accessIP);
			gneProps.put("tl1port",accessPort);
		}
		Hashtable tidHash = (Hashtable)gneProps.get("tidlist");
		if(tidHash == null)
			tidHash = new Hashtable();

		for(int k=0;k <childV.size();k++)
		{
			XMLNode childNode = (XMLNode)childV.elementAt(k);
			if(childNode.getNodeType() == XMLNode.COMMENT)
				continue;

			String childNodeName = childNode.getNodeName();
			if(!childNodeName.equalsIgnoreCase("GATEWAY_PROP") && !childNodeName.equalsIgnoreCase("TID"))
				continue;

			if(childNodeName.equalsIgnoreCase("GATEWAY_PROP"))
			{
				// GATEWAY_PROP values are merged directly into the stored gateway entry, and later
				// values overwrite earlier ones.
				updateProperties(gneProps,getPropertiesForNode(childNode));
			}
			else if(childNodeName.equalsIgnoreCase("TID"))
			{
				childHt = getPropertiesForNode(childNode);
				if(childHt != null)
				{
					childHt.put("ipaddress",accessIP);
					childHt.put("tl1port",accessPort);
					// Adding the group Name to check for the groups present in a GNE.
					childHt.put("group",groupName); 
					// Each TID starts from its group's merged properties and is overlaid with its
					// own attributes. The "group" key is what later lets the TIDs under one
					// gateway be split by group.
					Hashtable clonedChildHt = (Hashtable)groupProps.clone();
					clonedChildHt = updateProperties(clonedChildHt,childHt);
					// TIDs are keyed by their tid attribute, so a repeated tid under the same
					// gateway and port keeps only the last definition.
					tidHash.put(clonedChildHt.get("tid"),clonedChildHt);
				}
			}
		}
		// tidlist is the key for storing all tids for a particular tl1gne
		gneProps.put("tidlist",tidHash);
		// Holds the last group that declared this gateway and port.
		gneProps.put("group",groupName);
		
		// Preparing groupVSGneList
		String gneIPWithPort = accessIP+":"+accessPort;

		Vector gneList = (Vector)groupVSGneList.get(groupName);

		if(gneList == null)
		{
			gneList = new Vector();
			groupVSGneList.put(groupName,gneList);	
		}

		if(!gneList.contains(gneIPWithPort))
		{
			gneList.addElement(gneIPWithPort);
		}
		
		gneIPHash.put(accessPort,gneProps);
		
		// Making the address a gateway removes it from the device and range tables, mirroring what
		// an IP entry does to gateways.
		if(devicePropHt.containsKey(accessIP))
			devicePropHt.remove(accessIP);
		if(ipRangeHt.containsKey(accessIP))
			ipRangeHt.remove(accessIP);
		gnePropHt.put(accessIP,gneIPHash);
				
	}
	
	public Hashtable getGNEProperties()
	{
		return gnePropHt;
	}
	
	/**
	 * Returns the stored table itself rather than a copy, so changes made by the caller affect the
	 * reader.
	 */
	public Hashtable getGatewayProperties(String accessIP,String accessPort)
	{
		Hashtable gneIPHash = (Hashtable)gnePropHt.get(accessIP);
		if(gneIPHash  == null)
			return null;
			
		//GNE Access Props such as tl1port 
		Hashtable gneProps = (Hashtable)gneIPHash.get(accessPort);
		return gneProps;	
	}
	
	public boolean isTL1Gateway(String accessIP)
	{
		return gnePropHt.containsKey(accessIP);
	}
	
	public Vector getGatewayPorts(String accessIP)
	{
		Hashtable gneIPHash = (Hashtable)gnePropHt.get(accessIP);
		if(gneIPHash  == null)
			return null;
		Vector v = new Vector();
			
		//GNE Access Props such as tl1port 
		for(Enumeration en = gneIPHash.keys();en.hasMoreElements();)
		{
			v.addElement((String)en.nextElement());
		}
		return v;
	}
	
	public Vector getTargetIds(String accessIP,String accessPort)
	{
		Hashtable gneIPHash = (Hashtable)gnePropHt.get(accessIP);
		if(gneIPHash  == null)
			return null;

		//GNE Access Props such as tl1port 
		Hashtable gneProps = (Hashtable)gneIPHash.get(accessPort);
		if(gneProps == null)
		{
			return null;
		}
		Hashtable tidHash = (Hashtable)gneProps.get("tidlist");
		if(tidHash == null)
			return null;
		Vector v = new Vector();
		for(Enumeration en = tidHash.keys();en.hasMoreElements();)
		{
			v.addElement((String)en.nextElement());
		}
		return v;
	}

	public Hashtable getTargetIdProperties(String accessIP,String accessPort,String tid)
	{
		Hashtable gneIPHash = (Hashtable)gnePropHt.get(accessIP);
		if(gneIPHash  == null)
			return null;

		//GNE Access Props such as tl1port 
		Hashtable gneProps = (Hashtable)gneIPHash.get(accessPort);
		if(gneProps == null)
		{
			return null;
		}
		Hashtable tidHash = (Hashtable)gneProps.get("tidlist");
		if(tidHash == null)
			return null;
		return (Hashtable)tidHash.get(tid);
	}


	/**
	 * Parses the ip-address of the child node of Group and returns the parsed ip addresses as vector.
	 * Comma separated entries are split and ranges given as "from-to" are expanded.
	 * @return vector of the parsed ip addresses
	 */
	private Vector parse(String ipAddress)
	{
		String token;
		long ip1;
		long ip2;
		StringTokenizer st = new StringTokenizer(ipAddress,",");
		Vector addressVector = new Vector();

		while(st.hasMoreTokens())
		{
			addressVector.addElement(st.nextToken().trim());
		}
		for(int control = 0; control<addressVector.size(); control++)
		{
			token = (String)addressVector.elementAt(control);
			st = new StringTokenizer(token,"-");
			if(st.countTokens() >= 2)
			{
				while(st.hasMoreTokens())
				{
					// The range token is replaced by its expanded addresses, which are appended at
					// the end. When the outer loop reaches them they contain no '-' and are left
					// as they are.
					addressVector.removeElement(token);
					String Ip1 = st.nextToken();
					String Ip2 = st.nextToken();

					ip1 = WatchUtil.getAddrLong(Ip1);
					ip2 = WatchUtil.getAddrLong(Ip2);

					// Uses the numeric form of the addresses, so the range is inclusive at both
					// ends and empty when the start is greater than the end.
					for(long count = ip1; count <= ip2; count++)
					{
						String ip = WatchUtil.convertAddr(count);
						if(! addressVector.contains(ip))
							addressVector.addElement(ip);
					}
				}
				control--;
			}
		}
		return addressVector;
	}

	/**
	 * Check whether a given IPAddress is manageable.This method returns true if the IP address is found in 
	 * the IP address list.
	 * 
	 * @param ipaddress Ip address of the device
	 * @return true if the given IP address is configured
	 * else false
	 */
	public boolean isTL1nManage(String ipaddress)
	{
		if(ipaddress == null)
			return false;

		// Covers both directly configured keys and single addresses expanded from ranges.
		if(devicePropHt.containsKey(ipaddress) || ipRangeHt.containsKey(ipaddress))
			return true;

		return false;
	}
	/**
	 * It updates the tl1seed.file with the properties present in the internal hashtables.
	 */
	public void updateTL1SeedFile()
	{
		try
		{
			// The generated TO_DISCOVERIP is attached only for the write and detached afterwards.
			// This keeps the DOM root empty so that the next update does not write duplicate
			// content.
			Element Rele = getRootElement();
			rootElement.appendChild(Rele);
			dumpXML(doc,rootDir + File.separator+"conf"+File.separator+"tl1seed.file");
			rootElement.removeChild(Rele);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 *Gets the devicegroup names populated from tl1seed.file
	 *@return Vector containing the groupnames. If no groupname is configured , null is returned.
	 */
	public Vector getDeviceGroupNames()
	{
		if(groupPropHt == null || groupPropHt.size() == 0)
			return null;

		Vector si = new Vector();
		for(Enumeration en = groupPropHt.keys();en.hasMoreElements();)
		{
			si.addElement(en.nextElement());
		}
		return si;
	}

	/**
	 * Adds a new TL1 node to the specified group
	 *
	 * @return false if the group is not configured
	 * else true
	 */
	public boolean addTL1Node(String ipAddress,String groupName)
	{
		if(ipAddress == null || groupName == null)
			return false;

		//If the group is not existing then return false
		if(groupPropHt.containsKey(groupName) == false)
			return false;

		// An address not yet known is added with only its ipaddress and group; the group's
		// properties apply when getDeviceProperties merges them.
		if(devicePropHt.containsKey(ipAddress) == false && ipRangeHt.containsKey(ipAddress) == false)
		{
			Hashtable newprop = new Hashtable();
			newprop.put("ipaddress",ipAddress);
			newprop.put("deviceGroupName",groupName);
			devicePropHt.put(ipAddress,newprop);
			return true;
		}
		
		// If an IP ADDRESS is already existing in other group(not the given group parameter),then the entry in devicePropHt
		// will be overridden and only the given group will be assigned for the IP.

		// An IP belonging to a range is mapped in ipRangeHt to the configured range, which is the key in devicePropHt,
		// so look up the range to get the properties.
		String lastIP = null;
		// A range member is looked up through its range. The member is then taken out of ipRangeHt
		// and stored under its own address, so it leaves the range while keeping the range's
		// properties under the new group.
		if(ipRangeHt.containsKey(ipAddress))
		{
			lastIP = ipAddress;
			ipAddress = (String)ipRangeHt.get(lastIP);
		}
		Hashtable hash = (Hashtable)devicePropHt.get(ipAddress);
		if(lastIP != null)
			ipAddress = lastIP;

		if(hash == null)
			return false;

		//If the given IP address is already assigned to the given group then return true.
		String curGroupName = (String)hash.get("deviceGroupName");
		if(curGroupName != null && curGroupName.equals(groupName))
			return true;

		// Create new device properties with the given group name and all the other old properties
		Hashtable newProp = new Hashtable();
		newProp.put("ipaddress",ipAddress);
		newProp.put("deviceGroupName",groupName);
		for(Enumeration en = hash.keys();en.hasMoreElements();)
		{
			String key = (String)en.nextElement();
			if(key.equals("ipaddress") || key.equals("deviceGroupName"))
				continue;
			newProp.put(key,hash.get(key));
		}

		// Override the devicePropHt with the new group proeperties.
		ipRangeHt.remove(ipAddress);
		devicePropHt.put(ipAddress,newProp);
		return true;
	}

	/**
	 * Returns the mapped properties of an IP address
	 *
	 * @param ipAddress Ip address of the device 
	 * @return The hashtable containing all the mapped properties of the IP address.
	 * The method will return null if no device group is configured
	 * @see #getGroupProperties
	 * @see #getCommonProperties
	 */
	public Hashtable getDeviceProperties(String ipAddress)
	{
		if(ipAddress == null)
			return null;
		if(devicePropHt == null || devicePropHt.size() == 0)
			return null;
		if(groupPropHt == null || groupPropHt.size() == 0)
			return null;
		String ipString = (String)ipRangeHt.get(ipAddress);
		String deviceIP = ipAddress;
		if(ipString != null)
			ipAddress = ipString;
		
		Hashtable deviceHt = (Hashtable)devicePropHt.get(ipAddress);
		if(deviceHt == null ||  deviceHt.get("deviceGroupName") == null)
			return null;

		// The stored entry is cloned so that rewriting ipaddress for a range member does not
		// change the shared range entry.
		Hashtable tempDeviceHt = (Hashtable)deviceHt.clone();
		if(ipString != null)
			tempDeviceHt.put("ipaddress",deviceIP);
		String groupName = (String)tempDeviceHt.get("deviceGroupName");
		Hashtable groupHt = (Hashtable)groupPropHt.get(groupName);
		if(groupHt == null)
			return null;
		Hashtable clonedGroupHt = (Hashtable)groupHt.clone();
		// Device values override group values. Common properties are already included because
		// readFile merged them into each group.
		return updateProperties(clonedGroupHt,tempDeviceHt);
	}

	/**
	 * Set custom device properties for an IP address
	 *
	 * @param ipAddress Ip address of the device
	 * @param properties The custom properties for the specified device
	 */
	public void setDeviceProperties(String ipAddress,Hashtable properties)
	{
		if(ipAddress == null || properties == null)
		{
			System.err.println(" returning with our setting DeviceProperties for " + ipAddress + " hash "+properties);	
			return;
		}
		// Stores the caller's table as given. It needs a deviceGroupName for getDeviceProperties
		// and getIpList to use it.
		devicePropHt.put(ipAddress,properties);

	}
	/**
	 * Remove all the group properties for an IP address
	 *
	 * @param ipaddress Ip address of the device
	 *  
	 */

	public void removeDevice(String ipaddress)
	{
		devicePropHt.remove(ipaddress);
	}

	/**
	 * Set custom group properties for a device group
	 *
	 * @param groupName 
	 * @param properties The custom properties for the specified group
	 */
	public void setGroupProperties(String groupName,Hashtable properties)
	{
		if(groupName == null || properties == null)
		{
			System.err.println(" returning with our setting GroupProperties for " + groupName + " hash "+properties);	
			return;
		}
		groupPropHt.put(groupName,properties);
	}
	
	/**
	 * Replaces every gateway and rebuilds the group-to-gateway mapping from the new table.
	 */
	public void setGNEProperties(Hashtable gneProps)
	{
		gnePropHt = gneProps;
		setGneMapping();
	}

	void setGroupGneMapping(String groupName, String gneAddrPort)
	{
   		// Preparing groupVSGneList
	    Vector gneList = (Vector)groupVSGneList.get(groupName);

      	if(gneList == null)
      	{
        	gneList = new Vector();
         	groupVSGneList.put(groupName,gneList);
		}

      	if(!gneList.contains(gneAddrPort))
      	{
       		gneList.addElement(gneAddrPort);
      	}
	}

	/**
	 * Rebuilds groupVSGneList from gnePropHt. A gateway with TIDs is listed under each group its
	 * TIDs name, and one without TIDs is listed under the group stored on the gateway entry
	 * itself.
	 */
	void setGneMapping()
	{
		groupVSGneList = new Hashtable();
		Enumeration en = null;
		Hashtable gneList = getGNEList();

		if(gneList == null)
			return;

       	for( en = gneList.keys();en.hasMoreElements();)
		{
			String ipaddress = (String)en.nextElement();
			Vector tl1accessports = (Vector)gneList.get(ipaddress);
			if(tl1accessports == null)
				continue;

			for(int i =0 ;i < tl1accessports.size(); i++)
			{
				String accessPort = (String)tl1accessports.elementAt(i);
				// The gateway is stored as "ipaddress:port"
				String gneAddrPort = ipaddress+":"+accessPort;	
				Vector v = getTargetIds(ipaddress,accessPort);
				if(v == null || v.size() == 0)
				{
					Hashtable htable1 = getGatewayProperties(ipaddress,accessPort);
					String groupName = (String)htable1.get("deviceGroupName");
					if (groupName == null)
					{
						groupName = (String)htable1.get("group");
					}
					if(groupName != null)
						setGroupGneMapping(groupName, gneAddrPort);
					continue;
				}	
				for(int tcount = 0; tcount < v.size(); tcount++)
				{	
					Hashtable tidprops = getTargetIdProperties(ipaddress,accessPort,(String)v.elementAt(tcount));			
					// For a TID, "group" is checked before deviceGroupName because the TID's
					// copied group properties also carry deviceGroupName.
					String groupName = (String)tidprops.get("group");
					if(groupName == null)
					{
						groupName = (String)tidprops.get("deviceGroupName");
					}
					if(groupName != null)
						setGroupGneMapping(groupName, gneAddrPort);
				}
			}
		}
	}
	public void removeAllGroups()
	{
		groupPropHt = new Hashtable();
	}
	public void removeAllIpAddress()
	{
		devicePropHt = new Hashtable();
		
	}
	public void removeAllGNE()
	{
		gnePropHt = new Hashtable();		
		// Cleared together with the gateways so that no group keeps pointing to a removed gateway.
		groupVSGneList = new Hashtable();
	}
	/**
	 * Removes the group and its IP entries; gateways listed under the group stay in gnePropHt.
	 */
	public void removeGroup(String groupName)
	{
		Vector ipadr_v = getIpList(groupName);
		if( ipadr_v != null )
		{
			for(int i=0; i < ipadr_v.size(); i++)
				removeDevice((String)ipadr_v.elementAt(i));
		}
		groupPropHt.remove(groupName);
	}

	/**
	 * Get the properties of a device group
	 *
	 * @param groupName 
	 * @return A copy of the hashtable containing all the configured properties of the group.
	 * @see #getDeviceProperties
	 * @see #getCommonProperties
	 */
	public Hashtable getGroupProperties(String groupName)
	{
		return (Hashtable)((Hashtable)groupPropHt.get(groupName)).clone();
	}
	
	public Hashtable getGatewayProperties(String accessIP, String accessPort, String groupName)
	{
		try
		{
			Hashtable gneprops =  getGatewayProperties(accessIP,accessPort);
			if(gneprops != null)
			{
				// The entry and its tidlist are cloned so that dropping TIDs from other groups
				// does not change the stored gateway.
				Hashtable gneProps = (Hashtable)gneprops.clone();
				Hashtable tHash =  (Hashtable)gneprops.get("tidlist");	
				if(tHash != null)
					tHash = (Hashtable)tHash.clone();
					
				if(tHash != null)
				{
					for(Enumeration en = tHash.keys();en.hasMoreElements();)
					{
						String tid = (String)en.nextElement();						
						Hashtable tempHt = (Hashtable)tHash.get(tid);
						String group = (String)tempHt.get("group");
						if(group == null || !group.equalsIgnoreCase(groupName))
							tHash.remove(tid);			
					}
					gneProps.put("tidlist",tHash);	
				}
				return gneProps;
			}	
			return null;
		}
		catch(Exception ex)
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in get gateway props method"),ex);
			return null;
		} 
	}
	/**
	 * Get the attributes of a node together with its loginCommand, initCommand, infoCommand and
	 * statpollCommand child nodes.
	 *
	 * @return The hashtable containing the properties of the node. An empty hashtable if the node is null.
	 */

	public Hashtable getPropertiesForNode(XMLNode parentNode)
	{
		Hashtable propHash = null;
		if(parentNode == null)
		{
			return new Hashtable();
		}
		else
		{
			propHash = parentNode.getAttributeList();
			if(propHash == null)
				propHash = new Hashtable();
		}
		Hashtable loginCommandNode = null;
		Vector initCommand = new Vector();
		Vector infoCommand = new Vector();
		Vector statpollCommand =  new Vector();
		XMLNode childNode = null;
		Vector childV = parentNode.getChildNodes();
		if(childV != null)
		{
			for(int k=0;k <childV.size();k++)
			{
				childNode = (XMLNode)childV.elementAt(k);
				if(childNode == null || childNode.getNodeName() == null)
					continue;
				if(childNode.getNodeName().equals("loginCommand"))
				{
					loginCommandNode = childNode.getAttributeList();					
				}
				else if(childNode.getNodeName().equals("initCommand"))
				{
					Hashtable tmpTable = childNode.getAttributeList();
					if(tmpTable != null)
						initCommand.addElement(tmpTable);
				}
				else if(childNode.getNodeName().equals("infoCommand"))
				{
					Hashtable tmpTable = childNode.getAttributeList();
					if(tmpTable != null)
						infoCommand.addElement(tmpTable);
				}	
				else if(childNode.getNodeName().equals("statpollCommand"))
				{
					Hashtable tmpTable = childNode.getAttributeList();
					if(tmpTable != null)
						statpollCommand.addElement(tmpTable);
				}
			}
		}
		if(loginCommandNode != null)
			propHash.put("loginCommand",loginCommandNode);
		if(initCommand.size() != 0)
			propHash.put("initCommand",initCommand);
		if(infoCommand.size() != 0)	
			propHash.put("infoCommand",infoCommand);
		if(statpollCommand.size() != 0)
			propHash.put("statpollCommand",statpollCommand);

		return propHash;
	}

	/**
	 * Copies every entry of prop2 into prop1, overwriting matching keys, and returns prop1 itself.
	 */
	public Hashtable updateProperties(Hashtable prop1,Hashtable prop2)
        {
                for(Enumeration en = prop2.keys();en.hasMoreElements();)
                {
                        Object key = en.nextElement();
                        prop1.put(key,prop2.get(key));
                }
                return prop1;
        }

	public static void main(String arg[])
	{
		TL1SeedReader reader = TL1SeedReader.getInstance();
		reader.readFile();
		reader.updateTL1SeedFile();
	}

	/**
	 * Get the list of IP addresses configured  under this group
	 *
	 * @return The vector containing IP addresses (String ), null if no IP address is configured
	 */
	public Vector getIpList(String groupName)
	{
		if(devicePropHt == null || devicePropHt.size() == 0)
			return null;
		Hashtable propHash = null;

		Vector si = new Vector();
		for(Enumeration en = devicePropHt.keys();en.hasMoreElements();)
		{
			String ipaddress = (String)en.nextElement();
			if(ipaddress == null)
				continue;
			propHash = (Hashtable)devicePropHt.get(ipaddress);
			if(propHash == null)
				continue;

			if(((String)propHash.get("deviceGroupName")).equals(groupName))
			{
				si.addElement(ipaddress);
			}
		}
		return si;
	}

	/**
	 * Get the list of all IP addresses configured 
	 *
	 * @return The vector containing all IP addresses (String ) configured irrespective of groups.
	 * null if no IP address is configured.
	 */
	public Vector getIpList()
	{
		if(devicePropHt == null || devicePropHt.size() == 0)
			return null;
		Vector si = new Vector();
		for(Enumeration en = devicePropHt.keys();en.hasMoreElements();)
		{
			si.addElement(en.nextElement());
		}
		return si;
	}

	/**
	 * Get the list of IP addresses and ports configured under this group
	 *
	 * @return The vector containing IP addresses and port (String as ipaddress:port), null if no element is configured
	 */

	public Vector getGNEList(String groupName)
	{
		// Returns the stored vector itself, or null when the group has no gateways.
		Vector gneAddrPort = null;
		gneAddrPort = (Vector)groupVSGneList.get(groupName);
		if(gneAddrPort != null)
			return gneAddrPort;
		return null;	
	}


	/**
	 * Get the configured gateways
	 *
	 * @return The hashtable with the gateway IP addresses (String ) as keys and the vector of their tl1 ports as values
	 */
	public Hashtable getGNEList()
	{
		Hashtable tl1GNE = new Hashtable();
		for(Enumeration en = gnePropHt.keys();en.hasMoreElements();)
		{
			String ipaddress = (String)en.nextElement();
			Vector tl1accessports = new Vector();
			Hashtable gneipaddress =  (Hashtable)gnePropHt.get(ipaddress);
			for(Enumeration ports = gneipaddress.keys();ports.hasMoreElements();)
			{
				tl1accessports.addElement((String)ports.nextElement());
			}
			tl1GNE.put(ipaddress,tl1accessports);
		}
		return tl1GNE;
	}
	private Hashtable getGatewayProps(String ipaddress,String accessPort)
	{
		if(ipaddress == null || accessPort == null)
		{
			return null;
		}
		Hashtable gneipaddress =  (Hashtable)gnePropHt.get(ipaddress);
		if(gneipaddress == null)
		{
			return null;
		}
		Hashtable gneProps = (Hashtable)gneipaddress.get(accessPort);
		return gneProps;
	}
	private Hashtable getTIDProperties(String ipaddress,String accessPort,String targetId)
	{
		if(ipaddress == null || accessPort == null || targetId == null)
		{
			return null;
		}
		Hashtable gneipaddress =  (Hashtable)gnePropHt.get(ipaddress);
		if(gneipaddress == null)
		{
			return null;
		}
		Hashtable gneProps = (Hashtable)gneipaddress.get(accessPort);
		if(gneProps == null)
		{
			return null;
		}
		Hashtable tidHash = (Hashtable)gneProps.get("tidlist");
		if(tidHash == null)
		{
			return null;
		}
		Hashtable commandProps = (Hashtable)tidHash.get(targetId);
		return commandProps;
	}
	
	/**
	 * Returns an empty vector rather than null when the gateway, port or tidlist is unknown.
	 */
	public Vector getTIDList(String ipaddress,String accessPort,String groupName)
	{
		
		Vector v = new Vector();
		
		Hashtable gneipaddress =  (Hashtable)gnePropHt.get(ipaddress);
		if(gneipaddress == null)
		{
			return v;
		}
		Hashtable gneProps = (Hashtable)gneipaddress.get(accessPort);
		if(gneProps == null)
		{
			return v;
		}
		Hashtable tidHash = (Hashtable)gneProps.get("tidlist");
		if(tidHash == null)
		{
			return v;
		}
		for(Enumeration en = tidHash.keys(); en.hasMoreElements();)
		{
			String tid = (String)en.nextElement();
			Hashtable htable1 = (Hashtable)tidHash.get(tid);
			String temp = (String)htable1.get("group");
			if(temp == null)
			{
				temp = (String)htable1.get("deviceGroupName");
			}
			if(temp != null && temp.equals(groupName))
			{
				v.addElement(tid);
			}
		}
		return v;	
	}

	/**
	 * Get the common properties defined for all the device groups.Common properties are those properties that are defined out of device groups 
	 *
	 * @return The hashtable containing all the common properties of all the device groups
	 * @see #getDeviceProperties
	 * @see #getGroupProperties
	 */
	public Hashtable getCommonProperties()
	{
		return (Hashtable)rootprop.clone();
	}
	
	/**
	 * Builds a TO_DISCOVERIP element from the tables, with GROUP, IP, GNE and TID children, for
	 * writing back to tl1seed.file.
	 */
	public Element getRootElement()
	{
		Element eTop = doc.createElement("TO_DISCOVERIP");
		if(rootprop != null)
		{
			for(Enumeration en = rootprop.keys(); en.hasMoreElements();)
			{
				String key = (String)en.nextElement();
				Object value = rootprop.get(key);
				if(value instanceof String)
					eTop.setAttribute(key,(String)value);
				else if(value instanceof Hashtable)
					eTop = buildNode(eTop,key,(Hashtable)value);
				else if(value instanceof Vector)
					eTop = buildNode(eTop,key,(Vector)value);
			}
		}

		Hashtable localgp = (Hashtable)groupPropHt.clone();
		for(Enumeration en = localgp.keys();en.hasMoreElements();)
		{	
			String grpName = (String) en.nextElement();
			Hashtable tempHash	= (Hashtable)localgp.get(grpName);
			Element eGroup = doc.createElement("GROUP");
			// Passing the parent's properties lets fillGroupProperties write only the values that
			// differ, so the inheritance applied on reading is not repeated in the written file.
			eGroup = fillGroupProperties(eGroup,tempHash,rootprop);
			// calculate the child ip address of this group 
			Vector iplist = getIpList(grpName);
			if(iplist != null)
			for(int i=0;i<iplist.size();i++)
			{
				String ip = (String)iplist.elementAt(i);
				tempHash = (Hashtable)devicePropHt.get(ip);
				tempHash = (Hashtable)tempHash.clone();
				Element eIP = doc.createElement("IP");
				if(tempHash != null)
					tempHash.remove("deviceGroupName");
				eGroup.appendChild(fillGroupProperties(eIP , tempHash,(Hashtable)localgp.get(grpName)));
			}
			appendGneElement(eGroup,grpName,(Hashtable)localgp.get(grpName));
			eTop.appendChild(eGroup);
		}
		return eTop;
	}
	private Element fillGroupProperties(Element eGroup , Hashtable group, Hashtable localgp)
	{
		
		if(group == null)
			return eGroup;
		String eleName = eGroup.getTagName();
		for(Enumeration en = group.keys();en.hasMoreElements();)
		{
			String key = (String) en.nextElement();
			// A key whose value equals the parent's is left out because it will be inherited again
			// on the next read.
			if(localgp != null && localgp.containsKey(key) && localgp.get(key).toString().equals(group.get(key).toString())){
				continue;
			}
			if(eleName.equals("TID"))
			{
				// These values come from the enclosing GNE element and the group, so they are not
				// repeated on each TID.
				if(key.equals("ipaddress") || key.equals("tl1port") || key.equals("group") )
				{
					continue;
				}
			}
			if(key.equals("loginCommand"))
			{
				Hashtable hash = (Hashtable)group.get(key);
				eGroup = buildNode(eGroup,key,hash);
			}
			else if(key.equals("initCommand") || key.equals("infoCommand") || key.equals("statpollCommand"))
			{
				Vector v1 = (Vector)group.get(key);
				eGroup = buildNode(eGroup,key,v1);
			}
			else
				eGroup.setAttribute(key,(String)group.get(key));
		}
		return eGroup;
	}

	/**
	 * Writes the non-empty values as attributes of one child element. No child is added when every
	 * value is null or empty.
	 */
	private Element buildNode(Element eleNode,String childNodeName,Hashtable props)
	{
		Element childNode = null;
		Enumeration tEnum;
		tEnum = props.keys();
		while(tEnum.hasMoreElements())
		{
			String childkey = (String)tEnum.nextElement();
				String childvalue = (String)props.get(childkey);
				if(childvalue != null && !childvalue.equals("")) {
					if(childNode == null)
						childNode = doc.createElement(childNodeName);
					childNode.setAttribute(childkey,childvalue);
				}
			}
			if(childNode!=null)
				eleNode.appendChild(childNode);
		return eleNode;
	}
	
	/**
	 * Each table in the vector is written as its own child element; a table with no non-empty
	 * value adds no child.
	 */
	private Element buildNode(Element eleNode,String childNodeName,Vector props)
	{
		Element childNode = null;
		Enumeration tEnum;
		for(int i=0;i<props.size();i++)
		{
			Hashtable temp = (Hashtable)props.elementAt(i);
			childNode = null;
			tEnum = temp.keys();
			while(tEnum.hasMoreElements())
			{
				String childkey = (String)tEnum.nextElement();
				String childvalue = (String)temp.get(childkey);
				if(childvalue != null && !childvalue.equals("")) {
					if(childNode == null)
						childNode = doc.createElement(childNodeName);
					childNode.setAttribute(childkey,childvalue);
				}
			}
			if(childNode!=null)
				eleNode.appendChild(childNode);
		}
				return eleNode;
	}
	
	private void appendGneElement(Element eleGroup,String group,Hashtable grpprops)
	{
		String ip,port;
		
		for(Enumeration en = getGNEList().keys();en.hasMoreElements();)
		{
			String ipaddress = (String)en.nextElement();
			// The gateway list of one group is matched against each known gateway IP, so a gateway
			// that is listed but absent from gnePropHt is not written.
			Vector v =(Vector)groupVSGneList.get(group);
			if(v == null || v.size() == 0)
				continue;
			for(int i=0;i < v.size(); i++)
			{
				StringTokenizer strToken = new StringTokenizer(((String)v.elementAt(i)),":");
				ip = strToken.nextToken();
				port = strToken.nextToken();
				if(ip.equalsIgnoreCase(ipaddress))
				{
					Element eGne = doc.createElement("GNE");
					eGne.setAttribute("ipaddress",ipaddress);
					eGne.setAttribute("tl1port",port);
					Hashtable gneProps = getGatewayProps(ipaddress,port);
					Element eleGW = doc.createElement("GATEWAY_PROP");
					for(Enumeration genum = gneProps.keys();genum.hasMoreElements();)
					{
						String key = (String)genum.nextElement();
						// These keys are written on the GNE element or its TID children instead.
						if(key.equals("tidlist") || key.equals("ipaddress") || key.equals("tl1port") || key.equals("group"))
							continue;
						else if(key.equals("loginCommand"))
						{
							Hashtable hash = (Hashtable)gneProps.get(key);
							eleGW = buildNode(eleGW,key,hash);
						}
						else if(key.equals("initCommand") || key.equals("statpollCommand") || key.equals("infoCommand"))
						{
							Vector tv = (Vector)gneProps.get(key);
							eleGW = buildNode(eleGW,key,tv);
						}
						Object obj = gneProps.get(key);
						if(obj instanceof String)
						{
							eleGW.setAttribute(key,(String)gneProps.get(key));
						}
					}
					eGne.appendChild(eleGW);
					// Only the TIDs belonging to this group are written under this group's GNE
					// element.
					Vector tidVect = getTIDList(ipaddress,port,group);
					for(int k = 0;k < tidVect.size();k++)
					{
						Hashtable tHash = getTIDProperties(ipaddress,port,(String)tidVect.elementAt(k));
						Element eTID = doc.createElement("TID");
						fillGroupProperties(eTID,tHash,grpprops);
						eGne.appendChild(eTID);
					}
					eleGroup.appendChild(eGne);
				}
			}
		}	
	}
  private Document load(String fileName, boolean inWeb) {
    if (!inWeb && !new java.io.File(fileName).exists()) {
      System.err.println("The XML File "+fileName +"  does not exist");
      return null;
    }
    InputStream in = null;
    String xmlFile = null;
    // For a local file the system id is a file: URL with forward slashes, so relative references
    // resolve against the file's directory.
    String systemId = (inWeb)? fileName : "file:"+(new java.io.File(fileName)).getAbsolutePath().replace(java.io.File.separatorChar, '/');
    try {
      if (inWeb) {
        //Open as a URL
        URL url = new URL(fileName);
        in = url.openStream();
      }
      else {
        xmlFile = (new java.io.File(fileName)).getAbsolutePath().replace(java.io.File.separatorChar, '/');
        in = new FileInputStream(xmlFile);
      }
    }
    catch (Exception e ) {
      System.err.println("Exception while forming the url: "+xmlFile+" and getting the stream. "+e.getMessage());
      e.printStackTrace();
    }
    InputSource inputsource = new InputSource(in);
    inputsource.setSystemId(systemId);
    return getDocument(inputsource);
  }

  private Document  getDocument(InputSource is) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // external entities are not resolved
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document d = docBuilder.parse(is);
      return d;
    }
    catch (Exception e) {
			e.printStackTrace();
			return null;
    }
  }

	private void dumpXML(Document doc , String fileName)throws Exception
	{
		OutputStreamWriter   out = null;
		// The writer and the XML declaration use the same encoding so that the header matches the
		// bytes on disk.
		String encoding="ISO-8859-1";
		out = new OutputStreamWriter(new FileOutputStream(fileName) , encoding);
		StreamResult result = new StreamResult( out );
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty("indent", "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding );
		transformer.transform(new DOMSource( doc.getDocumentElement() ), result);
		try
		{
			if(out != null)
			{
				out.flush();
				out.close();
				out = null;
			}
		}
		catch(IOException ex)
		{
			System.err.println("Exception while writing file "+ex);
			ex.printStackTrace();
		}
	}
}
