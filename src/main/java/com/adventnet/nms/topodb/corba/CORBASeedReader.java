package com.adventnet.nms.topodb.corba;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CORBASeedReader
{
	private XMLDataReader xmlReader = null;
	private static CORBASeedReader corbaseedReader = null;
	private Hashtable groupPropHt = new Hashtable();
	private Hashtable devicePropHt = new Hashtable();

	public static CORBASeedReader getInstance()
	{
		if( corbaseedReader == null )
		{
			corbaseedReader = new CORBASeedReader();
		}
		return corbaseedReader;
	}

	public CORBASeedReader()
	{
		try
		{
			String separator		= File.separator;
			String mFile 			= PureUtils.rootDir + separator + "conf" + separator + "corbaseed.file";
			xmlReader				= new XMLDataReader(mFile,false);
		}
		catch(Exception ex)
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("CORBA: corbaseed.file file not found"), ex);
		}
	}

	/** Obtains information on CORBA devices which are to be managed from corbaseed.file
	 */
	public synchronized void readFile()
	{
		Hashtable devPropHt = new Hashtable();

		if( xmlReader == null )
		{
			return;
		}
		XMLNode ffNode = xmlReader.getRootNode();
	
		if( ffNode == null )
		{
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("CORBA: corbaseed.file is empty. No CORBA device to-be-managed is configured"), 2);
			return;
		}
		
		Vector childNodes = ffNode.getChildNodes();
		
		if( childNodes == null || childNodes.size() == 0 )
		{
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("CORBA: corbaseed.file is empty. No CORBA device to-be-managed is configured"), 2);
			return;
		}

		//check that every child is either a comment or a TO_DISCOVER_CORBANODE element.
		XMLNode fileNode = null;
		boolean found = false;
		// Every top-level child must be a comment or a TO_DISCOVER_CORBANODE
		// element, otherwise the whole file is rejected and nothing is loaded.
		for( int i = 0;i<childNodes.size(); i++ ) //loop1
		{
			fileNode = (XMLNode)childNodes.elementAt(i);
			
			if( fileNode == null || ( fileNode.getNodeType() !=XMLNode.COMMENT 
				&& !(fileNode.getNodeName()).equalsIgnoreCase("TO_DISCOVER_CORBANODE") ) )
			{
				NmsLogMgr.TOPOERR.log(NmsUtil.GetString("CORBA : corbaseed.file is not in the correct format"), 2);
				return;
			}
			
		}
		// Finds the first TO_DISCOVER_CORBANODE; fileNode keeps pointing at it after the break and
		// is read below.
		for( int i = 0;i<childNodes.size(); i++ ) //loop1
		{
			fileNode = (XMLNode)childNodes.elementAt(i);
			if( fileNode.getNodeType() !=XMLNode.COMMENT && 
				(fileNode.getNodeName()).equalsIgnoreCase("TO_DISCOVER_CORBANODE") )
			{
				found = true;
				break;
			}
		}
		if( !found )
		{
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("CORBA: corbaseed.file is empty. No CORBA device to-be-managed is configured"), 2);
			return;
		}

		Hashtable ffData = getPropertiesForNode( fileNode );
		childNodes = fileNode.getChildNodes();
		
		if( childNodes == null || childNodes.size() == 0 )
		{
			return;
		}

		for( int i = 0;i<childNodes.size(); i++ ) //outer loop1
		{
		    // handling group before the devices are handled.
			XMLNode node = (XMLNode)childNodes.elementAt(i);
			
			// Only GROUP elements are handled here; other children of TO_DISCOVER_CORBANODE are
			// skipped without a log entry.
			if(node == null || node.toString() == null || (!node.getNodeName().equalsIgnoreCase("GROUP")) || node.getNodeType() ==XMLNode.COMMENT )
			{
				continue;
			}
			Hashtable grpProps = getPropertiesForNode(node);
			// getPropertiesForNode never returns null, so put() below is safe; the name comes from
			// the child index, e.g. the fourth child gets "_Group_3".
			if(grpProps == null || grpProps.size() == 0 || grpProps.get("GroupName") == null)
			{
				//generate some name and add it to the properties
				String grpName= "_Group_"+ String.valueOf(i);
				grpProps.put("GroupName", grpName);
				NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("CORBA: corbaseed.file : Group configured without GroupName field. Automatically Generated Group Name is : ") + grpName , 4);
			}

			//Merge filefilter with the group Properties
			if(ffData != null)
			{
				// The defaults are cloned so ffData stays unchanged for the next group; group
				// attributes overwrite the defaults of the same key.
				grpProps = updateProperties((Hashtable) ffData.clone(), grpProps);
			}
			
			String grpName = (String)grpProps.get("GroupName");

			// A later group with the same GroupName replaces the earlier entry.
			groupPropHt.put( grpName,grpProps );
			
			Vector corbaNodeVec =node.getChildNodes();
			if(corbaNodeVec == null || corbaNodeVec.size() == 0)
				continue;

			for( int j = 0;j<corbaNodeVec.size(); j++ ) //loop2
			{
				XMLNode corbaNode = (XMLNode)corbaNodeVec.elementAt(j);
				if(corbaNode == null || corbaNode.toString() == null || (!corbaNode.getNodeName().equalsIgnoreCase("CORBANode")) || corbaNode.getNodeType() ==XMLNode.COMMENT )
					continue;
				Hashtable devProp = getPropertiesForNode(corbaNode);

				if(devProp == null || devProp.get("nameRef") == null)
					continue;

				// This tag is the only link from a device to its group; getDeviceProperties uses
				// it to find the group entry.
				devProp.put("GroupName",grpName);
				
				String devName = (String) devProp.get("nameRef");

				// The first device with a given nameRef is kept and later ones are only logged.
				// The tables are never cleared here, so calling readFile again reports every
				// device as a duplicate.
				if( devicePropHt.containsKey(devName) )
				{
					NmsLogMgr.TOPOERR.log( NmsUtil.GetString("CORBA: corbaseed.file : More than one device is tied in Name Service with same name : ") + devName,  1 );
				}
				else
				{
					devicePropHt.put( devName , devProp);
				}
			} //end loop2
		} //end outerloop1
			
		// Reading counts as successful only if at least one group and one device were loaded.
		if(devicePropHt.size() == 0 || groupPropHt.size() == 0 )
		{
			//Read is not successful;
			NmsLogMgr.TOPOERR.log(NmsUtil.GetString("CORBA: Error reading corbaseed.file. Information on CORBA devices to-be-managed could not be obtained"), 2);
		}
		else
		{
			//Read is successful
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("CORBA: corbaseed.file is read successfully"), 2);
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("CORBA: CORBA Device Groups configured to-be-managed : ") + groupPropHt.size(), 2);
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("CORBA: CORBA devices configured to-be-managed : ") + devicePropHt.size(), 2);
		}

	}

	public boolean isCORBAnManage(String device)
	{
		if( device == null )
		{
			return false;
		}
		if(devicePropHt.containsKey(device))
		{
			return true;
		}
		return false;
	}
    
    public Vector getDeviceNames()
    {
        // Returns null, not an empty Vector, when no device is loaded.
        if ( (devicePropHt == null ) ||  (devicePropHt.size() == 0))
            return null;
        Vector devNames = new Vector();
        Enumeration e = devicePropHt.keys();
        while (e.hasMoreElements())
        {
            devNames.addElement(e.nextElement());
        }
        return devNames;
    }

    public Vector getDeviceGroupNames()
    {
        // Returns null, not an empty Vector, when no group is loaded. updateCorbaSeedFile relies
        // on this null to mean that no group exists yet.
        if ( (groupPropHt == null ) ||  (groupPropHt.size() == 0))
            return null;
        Vector devNames = new Vector();
        Enumeration e = groupPropHt.keys();
        while (e.hasMoreElements())
        {
            devNames.addElement(e.nextElement());
        }
        return devNames;
    }

	public Hashtable getDeviceProperties(String device)
	{
		
		if( device == null)
		{
			return null;
		}
		// Nothing is returned until both tables hold entries.
		if (( devicePropHt == null || devicePropHt.size() ==0 ) || (groupPropHt == null || groupPropHt.size() == 0))
		{
			return null;
		}
		Hashtable deviceProps = (Hashtable) devicePropHt.get(device);

		if( deviceProps == null || deviceProps.get("GroupName") == null )
		{
			return null;
		}
		String grpName = (String)deviceProps.get("GroupName");
		Hashtable groupProps = (Hashtable)groupPropHt.get(grpName);
		
		if(groupProps == null)
			return null;
		//clone group Props.
		return updateProperties( (Hashtable) groupProps.clone(),deviceProps);
	}

	
	/**
	 * @param node XMLNode which represents an XML node in the corbaseed.file file
	 * @return devProps - the attributes of the node, plus the DATAPOLL_OBJECT and
	 *         STATUSPOLL_COMMAND child attributes collected into Vectors
	 */	
	public Hashtable getPropertiesForNode( XMLNode node )
	{
		if( node == null)
		{
			return new Hashtable();
		}
		// The collected poll vectors are added to the table returned by getAttributeList.
		Hashtable devProps = node.getAttributeList();
        
		if( devProps == null )
		{
			devProps = new Hashtable();
		}
         
		//get loginCommand 
		XMLNode loginCommand = null;
		//get init Commands
		Vector initCommand = new Vector();
		//get datapoll values
		Vector objCollectVec = new Vector();
		//get statuspoll details
		Vector statusPollVec=new Vector();

		Vector vec = node.getChildNodes();

		XMLNode loginNode  = null;
		
		if( vec != null )
		{
			for( int i = 0 ;i<vec.size();i++)
			{
				loginNode = (XMLNode)vec.elementAt(i);
				if(loginNode == null || loginNode.getNodeType() ==XMLNode.COMMENT )
					continue;
			
				// Tag names are matched case-sensitively here, unlike the GROUP and CORBANode
				// checks in readFile.
				if( (loginNode.getNodeName()).equals("DATAPOLL_OBJECT") )
				{
					Hashtable props = loginNode.getAttributeList();
					if(props != null)
					{
						objCollectVec.addElement(props);
					}
 				}
 				else if( (loginNode.getNodeName()).equals("STATUSPOLL_COMMAND") )
 				{
   					Hashtable props = loginNode.getAttributeList();
					if(props != null)
					{
						statusPollVec.addElement(props);
					}
 				}
			}
 		}
 
 		if( loginCommand != null )
 		{
 			devProps.put("loginCommand", loginCommand);
 		}
 
 		if( initCommand.size() != 0 )
 		{
 			devProps.put("initCommand", initCommand);
 		}
		 		
 		// A key is added only when at least one matching child was found, so callers must allow
 		// for a missing DATAPOLL_OBJECT or STATUSPOLL_COMMAND.
 		if( objCollectVec.size() != 0 )
 		{
 			devProps.put("DATAPOLL_OBJECT", objCollectVec);
 		}
             
  		if( statusPollVec.size() != 0 )
  		{
  			devProps.put("STATUSPOLL_COMMAND" , statusPollVec);
  		}
		return devProps;
		 
	} 

	/**
	 * Copies every entry of ht2 into ht1, overwriting existing keys.
	 * @param ht1 the table to be updated
	 * @param ht2 the table whose entries are copied
	 * @return ht1
	 */
	public Hashtable updateProperties( Hashtable ht1, Hashtable ht2 )
	{
		// ht1 is changed in place and ht2 wins on shared keys, e.g. {a=1,b=2} updated with {b=3}
		// gives {a=1,b=3}. Pass a clone as ht1 to keep the original.
		Enumeration e = ht2.keys();
		while( e.hasMoreElements() )
		{
			Object key = e.nextElement();
			ht1.put(key, ht2.get(key));
		}
		return ht1;
	}

	/**
	 * This method will add/append the entry of the newly added CORBANode
	 * in the corbaseed.file file.
	 *
	 */
	public void updateCorbaSeedFile( Properties deviceProps )
	{

		// The group names are taken before the new group is stored below, so the contains check
		// later reflects only groups known before this call.
		Vector groupNames = corbaseedReader.getDeviceGroupNames();
		String devName = (String) deviceProps.get("nameRef");
		// The in-memory table is updated before the file is written, so it holds the device even
		// if the file write fails.
		devicePropHt.put(devName, deviceProps);
		Hashtable groupProps = new Hashtable();
		String grpName = (String) deviceProps.get("GroupName");
		String ORBHost = (String) deviceProps.get("ORBHost");
		String ORBPort = (String) deviceProps.get("ORBPort");
		String ORBClass = (String) deviceProps.get("ORBClass");
		String TYPE = (String) deviceProps.get("TYPE");
	    String devInterface = (String) deviceProps.get("interface");// NOT LOCALIZED
		//get Status poll details
		Hashtable spProps = (Hashtable) ( (Vector)  deviceProps.get("STATUSPOLL_COMMAND") ).elementAt(0);
		String spInterface =  (String)spProps.get("interface"); // NOT LOCALIZED
		String spDeviceName = (String)spProps.get("nameRef");  // NOT LOCALIZED
		String spOperation = (String)spProps.get("operation"); // NOT LOCALIZED

		//get Data Poll Details
		Hashtable dpProps = (Hashtable) ( (Vector)  deviceProps.get("DATAPOLL_OBJECT") ).elementAt(0);

		String dpInterface =  (String)dpProps.get("interface"); // NOT LOCALIZED
		String dpDeviceName = (String)dpProps.get("nameRef");// NOT LOCALIZED
		
		//put properties for this Group into the Hashtable.
		
		groupProps.put("ORBHost", ORBHost);
		groupProps.put("ORBPort", ORBPort);
		groupProps.put("ORBClass", ORBClass);
		groupProps.put("GroupName", grpName);
		groupProps.put("TYPE", TYPE);

		//Update the groupProps in the Hashtable.
		groupPropHt.put(grpName, groupProps);


		//Add this device to the corbaseed.file file.

		Document dom = null;
		Element rootElement = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities are turned off so parsing the seed file does not fetch outside
			// content.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			FileInputStream fis = new FileInputStream(PureUtils.rootDir+"conf/corbaseed.file");
			InputSource is = new InputSource(fis);
			dom=builder.parse(is);
			rootElement = dom.getDocumentElement();
		}
		catch(Exception ex)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("CORBA: Error - While parsing the corbaseed.file"),ex);
			return;
		}

		//See if we already have any TO_DISCOVER_CORBANODE element, If not create it else just
		//appended it to the end of the existing element.

		NodeList corbaNodeList = rootElement.getElementsByTagName("TO_DISCOVER_CORBANODE");
		Element toDiscElement = null;

		// As in readFile, only the first TO_DISCOVER_CORBANODE is used; a new one takes its ORB
		// attributes from this device.
		if( corbaNodeList != null && corbaNodeList.getLength() != 0 )
		{
			//There is an existing TO_DISCOVER_CORBANODE in the corbaseed.file file.
			toDiscElement = (Element) corbaNodeList.item(0);
		}
		else
		{
			//create this node and put this new group and corba node into this element.
			//No need to check if the group is already present in this element.
			toDiscElement = dom.createElement("TO_DISCOVER_CORBANODE");
			toDiscElement.setAttribute("ORBHOST",ORBHost);
			toDiscElement.setAttribute("ORBPORT",ORBPort);
			toDiscElement.setAttribute("TYPE",TYPE);
			rootElement.appendChild(toDiscElement);
		
		}
		
		//Its now guarranted that we have a toDiscElemnt created.

		//If the given device is already present in the file, remove its entry
		//(or its whole group, if it is the only device in that group).

		NodeList tmpGrpList = toDiscElement.getElementsByTagName("GROUP");
		int len = tmpGrpList.getLength();
		NodeList corbaList ;
		int loopCount;
		boolean foundCorba  = false;

		Element grpElement, crbElement;
		// An existing entry with the same nameRef is removed first so that rewriting a device does
		// not duplicate it. Only the first match is removed.
		for(int i=0; i<len; i++)
		{
			grpElement 	= (Element) tmpGrpList.item(i);
			// DOM tag lookup is case-sensitive, so only elements spelled CORBANODE are matched.
			corbaList  	= grpElement.getElementsByTagName("CORBANODE");
			loopCount 	= corbaList.getLength();

			for( int j=0; j< loopCount; j++)
			{
				crbElement = (Element) corbaList.item(j);
				NamedNodeMap nodeMap = crbElement.getAttributes();
				Node keyNode = nodeMap.getNamedItem("nameRef");
				// Every CORBANODE in the file is expected to carry a nameRef attribute.
				String keyValue = (keyNode.getNodeValue()).trim();
				if (keyValue.equals(devName) )
				{
					foundCorba = true;
					//delete this corba Node
					if( loopCount == 1 )
					{
						// just get the parent, i.e grpElement and delete it.
						toDiscElement.removeChild(grpElement);
					}
					else
					{
						grpElement.removeChild(crbElement);
					}
					break;
				}
			}
			if(foundCorba)
			{
				break;
			}

		}

		int i;
		Element newGrpNode = null, corbaNode = null, statusPollNode, dataPollNode;

		//create the CORBANODE element and its status poll and data poll elements.
		corbaNode = dom.createElement("CORBANODE"); // NOT LOCALIZED

		statusPollNode = dom.createElement("STATUSPOLL_COMMAND");	// NOT LOCALIZED
		dataPollNode   = dom.createElement("DATAPOLL_OBJECT");		// NOT LOCALIZED

		//corbaNode contains only the stuff in the argument deviceProps.
		if( groupNames == null )
		{
			// Create GroupNode   .. and go ahead and fill its attributes.
			newGrpNode = dom.createElement("GROUP");

			newGrpNode.setAttribute("GroupName", grpName);
			newGrpNode.setAttribute("ORBClass", ORBClass);
			newGrpNode.setAttribute("ORBHost", ORBHost);
			newGrpNode.setAttribute("ORBPort", ORBPort);
			newGrpNode.setAttribute("TYPE", TYPE);
			
			toDiscElement.appendChild(newGrpNode);
			
		}
		else if( groupNames.contains(grpName) )
		{
			//the given group is already added in the file. So search for it.
			tmpGrpList = toDiscElement.getElementsByTagName("GROUP");
			len = tmpGrpList.getLength();
			for( i=0; i< len; i++)
			{
				newGrpNode = (Element) tmpGrpList.item(i);
				NamedNodeMap nodeMap = newGrpNode.getAttributes();
				Node keyNode = nodeMap.getNamedItem("GroupName");
				String keyValue = (keyNode.getNodeValue()).trim();
				if (keyValue.equals(grpName) )
				{
					break;
				}
			}
			// i equals len only when no GROUP with this name remains, for example after its only
			// device was removed above.
			if( i == len )
			{
				// the group was removed above together with its only device, so create it again.
				newGrpNode = dom.createElement("GROUP");
				newGrpNode.setAttribute("GroupName", grpName);
				newGrpNode.setAttribute("ORBClass", ORBClass);
				newGrpNode.setAttribute("ORBHost", ORBHost);
				newGrpNode.setAttribute("ORBPort", ORBPort);
				newGrpNode.setAttribute("TYPE", TYPE);
				toDiscElement.appendChild(newGrpNode);
			}
		}
		else
		{
			// Create GroupNode   .. and go ahead and fill its attributes.
			newGrpNode = dom.createElement("GROUP");
			newGrpNode.setAttribute("GroupName", grpName);
			newGrpNode.setAttribute("ORBClass", ORBClass);
			newGrpNode.setAttribute("ORBHost", ORBHost);
			newGrpNode.setAttribute("ORBPort", ORBPort);
			newGrpNode.setAttribute("TYPE", TYPE);
			toDiscElement.appendChild(newGrpNode);
		}
		
		// The CORBANODE gets the ORB settings directly, so it does not depend on the group
		// attributes when the file is read again.
		corbaNode.setAttribute("ORBClass",ORBClass);
		corbaNode.setAttribute("ORBHost",ORBHost);
		corbaNode.setAttribute("ORBPort",ORBPort);
		corbaNode.setAttribute("TYPE",TYPE);
		
		corbaNode.setAttribute("nameRef",devName);
		corbaNode.setAttribute("interface",devInterface);

		// add the device to its group.
		newGrpNode.appendChild(corbaNode);

		//set attributes of statuspoll and data poll node
		// also append the two nodes to the corbaNode

		statusPollNode.setAttribute("nameRef", spDeviceName);
		statusPollNode.setAttribute("interface", spInterface);
		statusPollNode.setAttribute("operation", spOperation);
		
		corbaNode.appendChild(statusPollNode);
		
		dataPollNode.setAttribute("nameRef", dpDeviceName);
		dataPollNode.setAttribute("interface", dpInterface);
	
		corbaNode.appendChild(dataPollNode);
		//Write this to file.
		try
		{
			FileOutputStream fos = new FileOutputStream(PureUtils.rootDir+"conf/corbaseed.file");
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			// The whole document from the root element is written back and replaces the file
			// content.
			DOMSource source = new DOMSource(rootElement);
			StreamResult result = new StreamResult(fos);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); // NOT LOCALIZED
			transformer.transform(source,result);
		}
		catch(Exception ex)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("CORBA: Error - While adding the new CORBANODE entry in the corbaseed.file"), ex);
		}
	}

	
}
