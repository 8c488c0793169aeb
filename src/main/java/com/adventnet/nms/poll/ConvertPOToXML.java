/*
 * Edits the polling configuration conf/Polling.conf and the filter list conf/Polling.filters under
 * PureUtils.rootDir as XML trees. Each polling-object or provider edit reads the file and builds a
 * new POLLING_CONF root. That root starts with a fixed comment child, then the surviving
 * POLLING_OBJECT elements, then any new object, then the PROVIDER elements, and the result is
 * written back. Before each write, the file is backed up into conf/backup. A PollingObject becomes
 * a POLLING_OBJECT element with MATCH_CRITERIA and DATA_COLLECTION children. A modification is a
 * delete by name followed by an add.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

class ConvertPOToXML 
{
	public ConvertPOToXML ( )
	{
	}

	public void addPollingObject(PollingObject po)
	{
		// Get the root node from the file specified
		String strConfFile = PureUtils.rootDir + "conf/Polling.conf";
		XMLDataReader reader = new XMLDataReader(strConfFile, false);

		// Get the Hashtable form the polling objects which contains details abt
		// data to be collected and properties which are to be compared for selection

		// Traverse through the Hashtable and Find whether we get the MOProperties, if yes
		// add them as a <MOProperties> child node of MATCH_CRITERIA node.
		
		// Traverse through the Hashtable to see whether user class model will
        // be present, if yes add them as a subchild of MATCH_CRITERIA

		// Add the data_collection child node with attributes and corresponding data
		// attributes.

		// Write the XML file
		
		XMLNode rootnode = reader.getRootNode();
		// The new entry is built first but is attached after the existing objects are copied, so
		// it ends up last among the POLLING_OBJECT elements.
		XMLNode pollingObjectNode = addToXML(po);
		Vector vec = rootnode.getChildNodes();
		// The rebuilt root keeps only POLLING_OBJECT and then PROVIDER elements; any other root
		// children, including the old comment, are replaced by a fresh comment.
		XMLNode xmlnode = addCommentNode(vec);
		xmlnode.addChildNode(pollingObjectNode);
		addProviderNode(vec,xmlnode);
		// The backup is taken after reading and before writing, so it holds the file as it was
		// before this change.
		PureServerUtils.backupFile(new File(strConfFile), new File(PureUtils.rootDir+"conf/backup"));
		new XMLDataWriter(strConfFile,xmlnode);
	}
	
	public void deletePollingObject(PollingObject po)
	{
		String strName = po.getName();
		String strFileName = PureUtils.rootDir + "conf/" + "Polling.conf";
		PureServerUtils.backupFile(new File(strFileName), new File(PureUtils.rootDir+"conf/backup"));
		// If no object has this name, the file is rewritten with the same objects, a regenerated
		// comment and providers moved after the objects.
		XMLNode rootnode = deleteFromXML(strName, new XMLDataReader(strFileName, false));
		XMLNode confnode = addCommentNode(rootnode.getChildNodes());
		addProviderNode(rootnode.getChildNodes(),confnode);
		new XMLDataWriter(strFileName,confnode);
	}

	public void modifyPollingObject(PollingObject po)
	{
		String strFileName = PureUtils.rootDir + "conf/" + "Polling.conf";
		PureServerUtils.backupFile(new File(strFileName), new File(PureUtils.rootDir+"conf/backup"));
		XMLDataReader reader = new XMLDataReader (strFileName, false);

		// Removing the entry with the same name first keeps the name from appearing twice. The
		// replacement is appended after the remaining objects rather than kept in its old
		// position.
		XMLNode deleteNode = deleteFromXML(po.getName(), reader);
		XMLNode pollingObjectNode = addToXML(po);
		XMLNode xmlnode = addCommentNode(deleteNode.getChildNodes());
		xmlnode.addChildNode(pollingObjectNode);
		addProviderNode(deleteNode.getChildNodes(),xmlnode);
		new XMLDataWriter(strFileName,xmlnode);
	}

	// Add an entry to the xml file
	private XMLNode addToXML( PollingObject po)
	{
		// The match-criteria table may hold a Vector of Compare objects under "Compare" and a
		// Vector of class-name strings under "Class". Either may be absent, and its XML section is
		// then omitted, leaving MATCH_CRITERIA possibly empty.
		Hashtable htable = po.getMCProperties();
		Vector vecMOProperties = (Vector)htable.get("Compare"); 
		XMLNode rootnode = new XMLNode();
		rootnode.setNodeName("POLLING_OBJECT");
		rootnode.setNodeType(XMLNode.ELEMENT);
		rootnode.setAttribute("name",po.getName());
		if(po.getStatus())
			rootnode.setAttribute("status","true");
		else
			rootnode.setAttribute("status","false");
		XMLNode criteriaNode = new XMLNode();
		criteriaNode.setNodeName("MATCH_CRITERIA");
		criteriaNode.setNodeType(XMLNode.ELEMENT);
		rootnode.addChildNode(criteriaNode);

		if ( vecMOProperties != null )
		{
			XMLNode mopropNode = new XMLNode();
			mopropNode.setNodeName("MO_PROPERTIES");
			mopropNode.setNodeType(XMLNode.ELEMENT);
			criteriaNode.addChildNode(mopropNode);
		
			for ( int k = 0; k < vecMOProperties.size(); k++ )
			{
				XMLNode propertyNode = new XMLNode();
				Compare c = (Compare)vecMOProperties.elementAt(k);
				// Only the exact type "string" yields STRING_TYPE; any other type value is written
				// as NUMERIC_TYPE.
				if (c.getType().equals("string"))
					propertyNode.setNodeName("STRING_TYPE");
				else
					propertyNode.setNodeName("NUMERIC_TYPE");
				propertyNode.setNodeType(XMLNode.ELEMENT);
				propertyNode.setAttribute("property",c.getProperty());
				propertyNode.setAttribute("condition",c.getCondition());
				propertyNode.setAttribute("value",c.getValue());
				mopropNode.addChildNode(propertyNode);
			}
		}
		Vector vecUserClass = (Vector)htable.get("Class"); 
		if ( vecUserClass != null )
		{
			XMLNode userNode = new XMLNode();
			userNode.setNodeName("USER_CLASS");
			userNode.setNodeType(XMLNode.ELEMENT);
			criteriaNode.addChildNode(userNode);

			for ( int l = 0; l<vecUserClass.size(); l++ )
			{
				XMLNode classNode = new XMLNode();
				classNode.setNodeName("CLASS_NAME");
				classNode.setNodeType(XMLNode.ELEMENT);
				classNode.setAttribute("class",(String)vecUserClass.elementAt(l));
				userNode.addChildNode(classNode);
			}
		}
		XMLNode dataCollectionNode = addDataCollection(po.getProperties());
		rootnode.addChildNode(dataCollectionNode);
		return rootnode;
	}

	// Delete an entry from the xml file.
	private XMLNode  deleteFromXML(String strName, XMLDataReader reader)
	{
		String strNodeName = null;
		Vector vec = reader.getRootChildNodes();
		XMLNode xmlnode = reader.getRootNode();
		XMLNode childNode = null;
		// Only the first POLLING_OBJECT whose name attribute matches is removed, and later
		// duplicates stay. The root node is returned whether or not a match was found.
		for ( Enumeration e = vec.elements(); e.hasMoreElements(); )
		{
			childNode = null;
			childNode = (XMLNode)e.nextElement();
			if ( childNode.getNodeType() == XMLNode.ELEMENT )
			{
				strNodeName = childNode.getNodeName();
				if ( strNodeName.equals("POLLING_OBJECT") )
				{
					String strTemp = (String)childNode.getAttributeList().get("name");
					if ( strName.equals(strTemp))
					{
						xmlnode.deleteChildNode(childNode);
						return xmlnode;
					}
				}
			}
		}
		return xmlnode;
	}

	// To add the data collection node.
	private XMLNode addDataCollection(Properties props)
	{
		XMLNode dataNode = new XMLNode();
		dataNode.setNodeName("DATA_COLLECTION");
		dataNode.setNodeType(XMLNode.ELEMENT);
		String strProp = null;
		String strValue = null;
		
		// Only the keys CollectionCriteria and CommonCriteria are read; other property names are
		// ignored.
		Enumeration e = props.propertyNames();
		while (e.hasMoreElements())
		{
			String strPropName = (String)e.nextElement();
			if ( strPropName.equals("CollectionCriteria"))
			{
				// Each Properties element of the Vector becomes its own DATA_TO_POLL child, with
				// each of its entries written as an attribute.
				Vector vecNodes = (Vector)props.get(strPropName);
				for ( int k = 0; k < vecNodes.size(); k++ )
				{
					Properties properties = (Properties)vecNodes.elementAt(k);
					boolean bool = false;
					// When a dataIdentifier is present, the oid entry is left out. For example,
					// entries oid, dataIdentifier and period are written as only the
					// dataIdentifier and period attributes.
					if(properties.containsKey("dataIdentifier"))
					{
						bool=true;
					}
					XMLNode xmlnode =  new XMLNode();
					xmlnode.setNodeName("DATA_TO_POLL");
					xmlnode.setNodeType(XMLNode.ELEMENT);
					
					Enumeration e1 = properties.propertyNames();
					while(e1.hasMoreElements())
					{
						strProp = (String)e1.nextElement();
						strValue = (String)properties.get(strProp);
						if(bool && strProp.equals("oid"))
							continue;
						xmlnode.setAttribute(strProp,strValue);
					}
					dataNode.addChildNode(xmlnode);
				}
			}
			else if ( strPropName.equals("CommonCriteria"))
			{
				// Common criteria become attributes of DATA_COLLECTION itself, sitting above every
				// DATA_TO_POLL child.
				Properties properties = (Properties)props.get(strPropName);
				Enumeration e1 = properties.propertyNames();
				while (e1.hasMoreElements() )
				{
					strProp = (String)e1.nextElement();
					strValue = (String)properties.get(strProp);
					dataNode.setAttribute(strProp,strValue);
				}
			}
		}
		return dataNode;
	}


	// To add the comment node as the root node first child.

	private XMLNode addCommentNode( Vector vec)
	{
		XMLNode xmlnodeconf = new XMLNode();
		xmlnodeconf.setNodeName("POLLING_CONF");
		xmlnodeconf.setNodeType(XMLNode.ELEMENT);
	
		XMLNode commentNode = new XMLNode();
		commentNode.setNodeType(XMLNode.COMMENT);
		// The comment text is regenerated on each write, so edits made by hand to the file's
		// comment are lost.
		commentNode.setNodeValue(getCommentsForFile());
		xmlnodeconf.addChildNode(commentNode);
		
		String strNodeName = null;
		for ( int k = 0; k < vec.size(); k++ )
		{
			XMLNode childNode = (XMLNode)vec.elementAt(k);
			// Only element children named POLLING_OBJECT are kept.
			if ( childNode.getNodeType() == XMLNode.ELEMENT )
			{
				strNodeName = childNode.getNodeName();
				if ( strNodeName.equals("POLLING_OBJECT") )
				{
					xmlnodeconf.addChildNode(childNode);
				}
			}
		}

		return xmlnodeconf;
	}

	/*
	* 	For adding the Provider Node by retreiving the Provider Node
	*/

	private void addProviderNode( Vector vec ,XMLNode pollConf)
	{
		String strNodeName = null;

		// Called after the polling objects are attached, so in each rewrite PROVIDER elements come
		// after all POLLING_OBJECT elements.
		for ( int k = 0; k < vec.size(); k++ )
		{
			XMLNode childNode = (XMLNode)vec.elementAt(k);
			if ( childNode.getNodeType() == XMLNode.ELEMENT )
			{
				strNodeName = childNode.getNodeName();
				if ( strNodeName.equals("PROVIDER") )
				{
					pollConf.addChildNode(childNode);

				}
			}
		}
	}

		/*
		*	Get the comments for adding in the file
		*/


	private String getCommentsForFile()
	{
		String lineSep = System.getProperty("line.seperator");
		// The text begins and ends with two newlines and puts one newline after each sentence;
		// each sentence is passed through NmsUtil.GetString.
		StringBuffer sf = new StringBuffer(7000);
		sf.append("\n");
		sf.append("\n");
		sf.append(NmsUtil.GetString("This file is used to configure data collection for the devices discovered"));
		sf.append("\n");
		sf.append(NmsUtil.GetString("by Web NMS.Before editing this file please read the help documentation and "));
		sf.append("\n");
		sf.append(NmsUtil.GetString("look at examplePolling.conf which gives the full details of what all can be "));
		sf.append("\n");
		sf.append(NmsUtil.GetString("done and how it should be done. Remember the examplePolling.conf file is not "));
		sf.append("\n");
		sf.append(NmsUtil.GetString("read by the Web NMS server, it just serves as example as to how configuration "));
		sf.append("\n");
		sf.append(NmsUtil.GetString("can be done.Only this file is read by the server."));
		sf.append("\n");
		sf.append("\n");
		return (sf.toString());
	}
	
    /**
     * The FILTER element is appended to the root as read, without rebuilding the tree. Adding the
     * same class twice yields two entries.
     */
    public void addNewPollFilter(String filterclass)
	{
		String strPollFilterName = PureUtils.rootDir + "conf/Polling.filters";
		XMLDataReader reader1 = new XMLDataReader (strPollFilterName, false);
		XMLNode rootNode = reader1.getRootNode();
		XMLNode filternode = new XMLNode();
		filternode.setNodeName("FILTER");
		filternode.setNodeType(XMLNode.ELEMENT);
		filternode.setAttribute( "className", filterclass );
		rootNode.addChildNode(filternode);
		PureServerUtils.backupFile(new File(strPollFilterName), new File(PureUtils.rootDir + "conf/backup"));
		new XMLDataWriter(strPollFilterName,rootNode);
    }

	public void deletePollFilter(String filterclass)
	{
		String strPollFilterName = PureUtils.rootDir + "conf/Polling.filters";
		XMLDataReader reader1 = new XMLDataReader (strPollFilterName, false);
		XMLNode rootNode = reader1.getRootNode();
		Vector vec = reader1.getRootChildNodes();
		XMLNode xmlnode = null;
		// Only the first FILTER with this className is removed. If none matches, the file is still
		// backed up and rewritten unchanged.
		for ( Enumeration e = vec.elements(); e.hasMoreElements(); )
		{
			xmlnode = (XMLNode)e.nextElement();
			if ( xmlnode.getNodeType() == XMLNode.ELEMENT )
			{
				if (xmlnode.getNodeName().equals("FILTER"))
				{
					String strTemp = (String)xmlnode.getAttributeList().get("className");
					if ( filterclass.equals( strTemp) )
					{
						rootNode.deleteChildNode(xmlnode);
						break;
					}
				 }
			}
		}
		PureServerUtils.backupFile(new File(strPollFilterName), new File(PureUtils.rootDir + "conf/backup"));
		new XMLDataWriter(strPollFilterName,rootNode);
	}

	/**
	 * The protocol entry goes into every PROVIDER element found. With no PROVIDER element nothing
	 * is added, but the file is still rewritten.
	 */
	void addProvider( String strKey, String strVal )
	{
		String strFileName = PureUtils.rootDir + "conf/" + "Polling.conf";
		XMLDataReader reader = new XMLDataReader (strFileName, false);

		XMLNode rootnode = reader.getRootNode();
		XMLNode xmlnode = addCommentNode(rootnode.getChildNodes());
		addOneProviderNode(rootnode.getChildNodes(),xmlnode,strKey,strVal);
		PureServerUtils.backupFile(new File(strFileName), new File(PureUtils.rootDir+"conf/backup"));
		new XMLDataWriter(strFileName,xmlnode);

	}

	/**
	 * The provider is matched by attribute name, the same key that addProvider writes as strKey.
	 */
	void deleteProvider( String strProvName )
	{
		String strFileName = PureUtils.rootDir + "conf/" + "Polling.conf";
		XMLDataReader reader = new XMLDataReader (strFileName, false);
		XMLNode rootnode = reader.getRootNode();
		XMLNode xmlnode = addCommentNode(rootnode.getChildNodes());
		deleteProviderNode(rootnode.getChildNodes(),xmlnode,strProvName);
		PureServerUtils.backupFile(new File(strFileName), new File(PureUtils.rootDir+"conf/backup"));
		new XMLDataWriter(strFileName,xmlnode);

	}

	/*
	*
	*	For deleting the given Provider Node 	
	*/

	private void deleteProviderNode( Vector vec ,XMLNode pollConf, String strProvider)
	{
		String strNodeName = null;
		Vector child = null;
		
		for ( int k = 0; k < vec.size(); k++ )
		{
			XMLNode childNode = (XMLNode)vec.elementAt(k);
			if ( childNode.getNodeType() == XMLNode.ELEMENT )
			{
				strNodeName = childNode.getNodeName();
				if ( strNodeName.equals("PROVIDER") )
				{
					child = childNode.getChildNodes();
					for ( int i = 0; i < child.size(); i++ )
					{
						XMLNode xNode = (XMLNode)child.elementAt(i);
						// A child matches when it has an attribute named strProvider, whatever its
						// value. Only the first match in each PROVIDER is removed.
						String str = (String)xNode.getAttributeList().get(strProvider);

						if ( str != null )
						{
							childNode.deleteChildNode(xNode);
							break;
						}
					}
					// The PROVIDER is kept in the output even if the removal leaves it with no
					// children.
					pollConf.addChildNode(childNode);
				}
			}
		}
	}

	/* 
	*
	*	For adding the provider for the given Provider name
	*/

	private void addOneProviderNode(Vector vec, XMLNode pollConf, String strKey, String strVal)
	{
		String strNodeName = null;
		
		for ( int k = 0; k < vec.size(); k++ )
		{
			XMLNode childNode = (XMLNode)vec.elementAt(k);

			if ( childNode.getNodeType() == XMLNode.ELEMENT )
			{
				strNodeName = childNode.getNodeName();
				if ( strNodeName.equals("PROVIDER") )
				{
					// A fresh PROTOCOL node is created for each PROVIDER, so no node object is
					// shared between two parents.
					XMLNode xNode = new XMLNode();
					xNode.setNodeName("PROTOCOL");
					xNode.setNodeType(XMLNode.ELEMENT);
					xNode.setAttribute(strKey,strVal);
					childNode.addChildNode(xNode);
					pollConf.addChildNode(childNode);
				}
			}
		}
    }
}
