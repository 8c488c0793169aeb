package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileOutputStream;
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

/**
 * Applies XML edits described by "update_node" entries to configuration files, keeping a backup
 * copy of each file before it is changed.
 */
public class XMLConfChangesUtil extends AbstractConfChanges
{
	/**
	 * Standalone run: the element children of the root of write1.xml are applied as "add"
	 * operations to write.xml, and the result overwrites write.xml.
	 */
	public static void main( String[] args )
	{
		try
		{
			XMLConfChangesUtil xmlUtil = new XMLConfChangesUtil();
			Element[] addNodeElement;
			Vector addVec = new Vector();

			File oldFles = new File( "./write.xml" );
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document katDocument = db.parse( oldFles );

			Element el = katDocument.getDocumentElement();

			File publicFile = new File("./write1.xml");
			DocumentBuilder db1 = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document publicFilesDoc = db1.parse( publicFile );

			Element elm = publicFilesDoc.getDocumentElement();


			// Only element children become operations, so whitespace text and comments between
			// them are ignored.
			NodeList nl = elm.getChildNodes();
			for( int i = 0; i < nl.getLength(); i ++ )
			{
				Node n = nl.item( i );
				if( n.getNodeType() == Node.ELEMENT_NODE )
				{
					addVec.addElement( n );
				}
			}
			addNodeElement = new Element[ addVec.size() ];
			for( int i = 0; i < addVec.size(); i++ )
			{
				addNodeElement[ i ] = (Element) addVec.elementAt( i );
			}

			// Each operation's "name" attribute must equal the root element name of write.xml, or
			// processNode returns null.
			Document retDoc = xmlUtil.processNode( katDocument, addNodeElement, "add" );
			if( retDoc == null )
			{
				return;
			}

			FileOutputStream fos = new FileOutputStream( "./write.xml" );
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			DOMSource domSrc = new DOMSource( retDoc );
			StreamResult  streamResult = new StreamResult( fos );
			tf.setOutputProperty( OutputKeys.INDENT, "yes" );
			tf.transform( domSrc, streamResult );
			fos.close();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

	}
	/*
	 * overrided AbstractConfChanges isNodeUpdates()
	 *
	 * @return the boolean value
	 */
	@Override
	public boolean isNodeUpdated()
	{
		// Always true, so this handler always reports that it updates nodes.
		return true;
	}
	@Override
	public boolean updateChanges( ConfNode confnode, File baseDir, File destDir, File backup ) throws ConfUpgradeException
	{
		String backupDir = "";
		boolean backupCreated = false;
		try
		{
			String uri = confnode.getName();
			String dir = confnode.getAttribute( "path" );
			if( dir == null )
			{
				dir = "";
			}
			// The target file is baseDir/path/name, where "path" comes from the node's attribute
			// and the name from the node itself.
			String fullPath = baseDir.getAbsolutePath() + File.separator + dir + File.separator + uri;
			File file = new File( fullPath );
			String canonicalPath = file.getCanonicalPath();
			if( !file.exists() )
			{
				System.out.println( "The file " + canonicalPath + "  does not exist" );
				return false;
			}
			// The backup tree mirrors "path" one directory at a time, and each missing level is
			// created. Only "/" is treated as a separator in the attribute.
			StringTokenizer st = new StringTokenizer( dir, "/" );
			int tokenCount = st.countTokens();
			String backupUrl = "";
			File targetPathFile = null;

			String backupFile = backup.getCanonicalPath();

			for( int i = 0; i < tokenCount; i ++ )
			{
				String dirName = st.nextToken();
				backupFile = backupFile + File.separator + dirName;
				targetPathFile = new File( backupFile );
				if( !targetPathFile.exists() )
				{
					targetPathFile.mkdir();
				}
			}

			String sourceFilePath =  baseDir.getCanonicalPath() + File.separator + dir + File.separator + uri;
			backupUrl = backupFile + File.separator + uri;
			String actualSrcUrl = new File( sourceFilePath ).getCanonicalPath();
			backupDir = new File( backupUrl ).getCanonicalPath();
			// The copy is made only when no backup exists yet, so running the update again keeps
			// the first saved copy and never overwrites it with an already changed file.
			if( !new File( backupDir ).exists() )
			{
				backupCreated = true;
				ConfUtils.copyFile( actualSrcUrl, backupDir );
			}
			Document d = loadFile( canonicalPath );
			Vector commandVec = new Vector();
			Vector operVec = null;

			operVec = getAllUpdateElements( confnode.getNode() );

			int operVecSize = operVec.size();


			// Operations run in document order, and each one works on the document left by the one
			// before it.
			for( int i = 0; i < operVecSize; i ++ )
			{
				Node currentNode = (Node) operVec.elementAt( i );
				if( currentNode.getNodeType() == Node.ELEMENT_NODE )
				{
					Element currentElement = (Element) currentNode;
					String op = currentElement.getAttribute( "name" );
					// The element name and the operation name are both matched without regard to
					// case. An unknown operation name leaves the document unchanged.
					if( ( currentNode.getNodeName().equalsIgnoreCase( "update_node" ) ) && ( op != null ) )
					{
						if( op.equalsIgnoreCase( "add" ) )
						{
							d = addNode( d, getElementArr( currentElement ) );
						}
						if( op.equalsIgnoreCase( "remove" ) )
						{
							d = deleteNode( d, getElementArr( currentElement ) );
						}
						if( op.equalsIgnoreCase( "insert" ) )
						{
							d = insertNode( d, getElementArr( currentElement ) );
						}
						if ( op.equalsIgnoreCase( "modify" ) )
						{
							d = modifyNode( d, getElementArr( currentElement ) );
						}
					}
				}
			}
			// A null document means an operation did not match the root, and in that case the file
			// is not rewritten.
			if( d != null )
				XMLUtil.saveFile( canonicalPath, d );

			return true;

		}
		catch( Exception e )
		{
			// On any failure the backup made for this run is deleted. backupDir is still empty if
			// the failure happened before it was set.
			File prevFile = new File( backupDir );
			if( backupCreated && prevFile.exists() )
			{
				prevFile.delete();
			}
			e.printStackTrace();
			throw new ConfUpgradeException( e.getMessage() );
		}
	}
	/**
	 * applies the "add" operation described by the given elements
	 *
	 * @param document the document which has to be manipulated
	 *
	 * @param element the operation elements
	 *
	 * @return the manipulated Document, or null if the elements do not match the root
	 */
	private Document addNode( Document document, Element[] element ) throws Exception
	{
		return processNode( document, element, "add" );
	}
	/**
	 * applies the "insert" operation described by the given elements
	 *
	 * @param document the document which has to be manipulated
	 *
	 * @param element the operation elements
	 *
	 * @return the manipulated Document, or null if the elements do not match the root
	 */
	private Document insertNode( Document document, Element[] element )
	throws Exception
	{
		return processNode( document, element, "insert" );
	}
	/**
	 * applies the "modify" operation described by the given elements
	 *
	 * @param document the document which has to be modified
	 *
	 * @param node the operation elements
	 *
	 * @return the manipulated Document, or null if the elements do not match the root
	 */
	private Document modifyNode( Document document, Element[] node )
	throws Exception
	{
		return processNode( document, node, "modify" );
	}
	/**
	 * applies the "remove" operation described by the given elements
	 *
	 * @param document the document which has to be manipulated
	 *
	 * @param node the operation elements
	 *
	 * @return the manipulated Document, or null if the elements do not match the root
	 */
	private Document deleteNode( Document document, Element[] node ) throws Exception
	{
		return processNode( document, node, "remove" );
	}
	/*
	 * utility method to count the nodes of the Nodelist which are not comments
	 *
	 * @param nodes the Nodelist to be counted
	 */
	private int getActualLength( NodeList nodes, Element currentElement )
	{
		int length = nodes.getLength();
		int count = 0;
		for( int i = 0; i < length; i ++ )
		{
			if( nodes.item( i ).getNodeType() == Node.COMMENT_NODE )
			{
				continue;
			}
			else
			{
				count++;
			}
		}
		return count;
	}
	/**
	 * this method will called recursively to get all the property set and do the specifies
	 * modifications
	 *
	 * @param document, the document which has to be manuplated
	 *
	 * @param nodes the nodeList of the operations which has to be done
	 *
	 * @param uniquePropermatchedNode, the nodes among which the node to be manipulated is searched
	 *
	 * @param operationName the name of the operation
	 */
	private void handleSubElements( Document document, NodeList nodes, NodeList uniquePropermatchedNode, String operationName ) throws Exception
	{
		// Walks the operation children, skipping "property" elements, which serve only as match
		// criteria. The first element that finds a match ends the call, so any later siblings are
		// not processed.
		int finalLength = nodes.getLength();
		for( int i = 0; i < finalLength; i ++ )
		{
			Node finalNode = nodes.item( i );
			if( finalNode.getNodeType() == Node.ELEMENT_NODE )
			{
				if( finalNode.getNodeName().equalsIgnoreCase( "property" ) )
				{
					continue;
				}
				Element finalElement = ( Element ) finalNode;
				NodeList finalNodeList = finalElement.getChildNodes();
				boolean isParent = isParentNode( finalNodeList );
				Hashtable propertyList = getMachingProps( finalNodeList );
				// isUniqueNode also sets the static uniqueNode, which is read just below. The two
				// calls must stay together, because any other call between them would overwrite
				// that field.
				boolean isUniqueNode = isUniqueNode( uniquePropermatchedNode, finalElement.getAttribute( "name" ) );
				// A target is found either because exactly one child carries the element's "name"
				// as its tag name, or because all listed properties match. A unique name match
				// takes precedence.
				if( ( propertyList.size() != 0 ) || isUniqueNode )
				{
					Element altered;
					if( isUniqueNode )
					{
						if( XMLConfChangesUtil.uniqueNode == null )
						{
							throw new ConfUpgradeException( "The node specified for modification is not unique " );
						}
						else
							altered = XMLConfChangesUtil.uniqueNode;
					}
					else
						altered = getMatchedNode( propertyList, uniquePropermatchedNode );

					if( altered == null )
					{
						System.out.println(
	  					"There is no such node exists as mentioned in the ConfFileChanges.xml "
	  				);
						return;
					}
					// Computed on every match but not consulted further here.
					boolean morePropertySet = noMorePropSet( nodes );
					// With parent="true" the operation applies to the matched element itself.
					// Otherwise the search goes one level deeper with the same operation.
					if( isParent )
					{
						int len = finalNodeList.getLength();
						Node oldNode = null, newNode = null;
						for( int ind = 0; ind < len; ind ++ )
						{
							Node currentNode = finalNodeList.item( ind );
							if( currentNode.getNodeType() == Node.ELEMENT_NODE )
							{
								String value = ( ( Element ) currentNode ).getAttribute( "name" );
								if( operationName.equals( "modify" ) )
								{
									if( value.equalsIgnoreCase( "attribute" ) )
									{
										NodeList operChildNodes = currentNode.getChildNodes();
										int localLength = operChildNodes.getLength();
										for( int localIndex = 0; localIndex < localLength; localIndex ++ )
										{
											Node localNode = operChildNodes.item( localIndex );
											if( localNode.getNodeType() == Node.ELEMENT_NODE )
											{
												String subset = ( ( Element ) localNode ).getAttribute( "subset" );
												String attrName = ( ( Element ) localNode ).getAttribute( "name" );
												String value2replace = "";
												// With subset="true", only part of the current
												// attribute value is replaced through
												// findAndReplace. Otherwise the whole value is set.
												if( subset != null && subset.equalsIgnoreCase( "true" ) )
												{
													String replacedValue = ( ( Element ) localNode ).getAttribute( "existingValue" );
													String replaceField = ( ( Element ) localNode ).getAttribute( "newValue" );
													String attrValueToBeReplcaed = altered.getAttribute( attrName );
													value2replace = findAndReplace( attrValueToBeReplcaed, replacedValue, replaceField );
												}
												else
												{
													value2replace = ( ( Element ) localNode ).getAttribute( "value" );
												}
												altered = ( Element ) XMLUtil.modifyAttribute( altered, attrName, value2replace );
											}

										}
									}
									else if( currentNode.getNodeName().equalsIgnoreCase( "property_set" ) )
									{
										// The oldNode/newNode pair may appear in either order. The
										// loop continues until both have been seen, then replaces
										// once and returns.
										if( ( ( Element ) currentNode ).getAttribute( "name" ).equalsIgnoreCase( "oldNode" ) )
										{
											oldNode = currentNode;
											if( newNode == null )
												continue;
										}
										if( ( ( Element ) currentNode ).getAttribute( "name" ).equalsIgnoreCase( "newNode" ) )
										{
											newNode = currentNode;
											if( oldNode == null )
												continue;
										}
										if( oldNode != null && newNode != null )
										{
											altered = ( Element ) replaceSubNode( altered, oldNode, document.importNode( newNode, true ) );
											return;
										}
									}

								}

								else if( operationName.equals( "insert" ) )
								{
									if( currentNode.getNodeName().equalsIgnoreCase( "property_set" ) )
									{
										// For insert, "previousNode" marks the position and
										// "currentNode" holds the node to add. They are collected
										// the same way as the modify pair.
										if( ( ( Element ) currentNode ).getAttribute( "name" ).equalsIgnoreCase( "previousNode" ) )
										{
											oldNode = currentNode;
											if( newNode == null )
												continue;
										}
										if( ( ( Element ) currentNode ).getAttribute( "name" ).equalsIgnoreCase( "currentNode" ) )
										{
											newNode = currentNode;
											if( oldNode == null )
												continue;
										}
										if( oldNode != null && newNode != null )
										{
											altered = ( Element ) insertSubNode( altered, oldNode, document.importNode( newNode, true ) );
											return;
										}
									}

								}

								// This runs for modify and insert as well. Their children are only
								// acted on for add and remove.
								NodeList operChildNodes = currentNode.getChildNodes();
								int localLength = operChildNodes.getLength();
								for( int localIndex = 0; localIndex < localLength; localIndex ++ )
								{
									Node localNode = operChildNodes.item( localIndex );
									if( localNode.getNodeType() == Node.ELEMENT_NODE )
									{
										if( operationName.equals( "add" ) )
										{
											if( value.equalsIgnoreCase( "attribute" ) )
											{
												altered = ( Element ) XMLUtil.addAttribute( altered, ( ( Element ) localNode ).getAttribute( "name" ), ( ( Element ) localNode ).getAttribute( "value" ) );
											}
											else
											{
												altered = ( Element ) XMLUtil.addChild( altered, document.importNode( localNode, true ) );
											}
										}
										if( operationName.equals( "remove" ) )
										{
											String attrName = "", attrValue = "";
											if( value.equalsIgnoreCase( "attribute" ) )
											{
												attrName = ( ( Element ) localNode ).getAttribute( "name" );
												attrValue = ( ( Element ) localNode ).getAttribute( "value" );
												altered = ( Element ) XMLUtil.removeAttribute( altered, attrName );
											}
											else
											{
												altered = ( Element ) XMLUtil.removeChild( altered, localNode );
											}
										}
									}
								}
							}
						}
						// Stops after the parent-level edit so the recursive branch below is not
						// also run on the same element.
						return; // this is important
					}
					else
					{
						handleSubElements(document, finalElement.getChildNodes(), altered.getChildNodes(), operationName );
					}
					return;
				}
				else
				{
					System.out.println( "There is no unique property is specified to get the Node. " +
							"So please specify the uniqye property "
					);
				}
			}
		}
	}
	/**
	 * Gives hashtable filled with "properties" with matching value of each
	 */
	private Hashtable getMachingProps( NodeList operChildNodes )
	{
		// Keys are property names and values are the expected attribute values. The "parent" flag
		// is left out so it is never treated as a match criterion.
		Hashtable propMap = new Hashtable();
		int len = operChildNodes.getLength();
		for( int i = 0; i < len; i ++ )
		{
			Node n = operChildNodes.item( i );
			if( n.getNodeType() == Node.ELEMENT_NODE )
			{
				Element e = ( Element ) n;
				if( e.getNodeName().equalsIgnoreCase( "Property" ) )
				{
					String key = e.getAttribute( "name" );
					if( key == null || !key.equalsIgnoreCase( "parent" ) )
					{
						propMap.put( key, e.getAttribute( "value" ) );
					}

				}
			}
		}
		return propMap;
	}
	/**
	 * Gets matched node from the nodes using the property list
	 */
	private Element getMatchedNode( Hashtable propMap, NodeList nodes )
	{
		int len = propMap.size();
		if( len == 0 )
		{
			System.out.println( "There are no match criteria specified...  " );
			return null;
		}
		int nodesLen = nodes.getLength();
		for( int i = 0; i < nodesLen; i ++ )
		{
			Node n = nodes.item( i );
			if( n.getNodeType() == Node.ELEMENT_NODE )
			{
				Element e = ( Element ) n;
				Enumeration en = propMap.keys();
				int realcount = 0;
				while( en.hasMoreElements() )
				{
					String key = ( String ) en.nextElement();
					String value = ( String ) propMap.get( key );
					// getAttribute yields an empty string for a missing attribute, so a criterion
					// with an empty value also matches elements that lack that attribute.
					if( e.getAttribute( key ).equalsIgnoreCase( value ) )
					{
						realcount ++;
					}
				}
				if( len != 0 && len == realcount )
					return e;
			}
		}
		return null;
	}
	/*
	 * utility method which builds a "property_set" element from the list of nodes
	 * in a new document; the result is not returned
	 *
	 * @param list the nodeList to be used
	 */
	private void formChildNodes( NodeList list )
	{
		try
		{
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = db.newDocument();
			Element ele = doc.createElement( "property_set" ); // just make it element by default
			Element el;

			int nodesLength = list.getLength();
			for( int i = 0; i < nodesLength; i ++ )
			{
				el = ( Element ) list.item( i );
				if( el.getNodeType() == Node.COMMENT_NODE )
				{
					ele = ( Element ) XMLUtil.addChild( ele, el );
				}
				if( el.getNodeName().equalsIgnoreCase( "property_set" ) )
				{
					String value = el.getAttribute( "name" );
					doc.createElement( value );
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	/**
	 * returns true if any property set contains an element which is neither
	 * a property set nor a property, false otherwise.
	 *
	 * @param nodes nodelist among which the propety set is to be found
	 */
	private boolean noMorePropSet( NodeList nodes )
	{
		int len = nodes.getLength();
		for( int i = 0; i < len; i ++ )
		{
			Node n = nodes.item( i );
			if( n.getNodeType() == Node.ELEMENT_NODE )
			{
				Element ele = ( Element ) n;
				if( ele.getNodeName().equalsIgnoreCase( "property_set" ) )
				{
					NodeList innerNodeList = ele.getChildNodes();
					int l = innerNodeList.getLength();
					for( int w = 0; w < l; w ++ )
					{
						Node eleNode = innerNodeList.item( w );
						if( eleNode.getNodeType() == Node.ELEMENT_NODE )
						{
							if( eleNode.getNodeName().equalsIgnoreCase( "property_set" ) ||
									eleNode.getNodeName().equalsIgnoreCase( "property" ) )
							{
								continue;
							}
							else
								return true;
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * Wrapper method which can be called by any of the above methods to do the
	 * required manipulation
	 *
	 * @param doc, the document which has to be manipulated
	 *
	 * @param operationName the Elements which describe the manipulation
	 *
	 * @param operation, the operation which should be made
	 *
	 * @returns the Document after the required manipulation of node, or null if an element does not match the root
	 */
	private Document processNode( Document doc, Element[] operationName, String operation ) throws Exception
	{
		Element rootElement = doc.getDocumentElement();
		NodeList rootNodeChilds = rootElement.getChildNodes();

		for ( Element currentOperation : operationName )
		{
			Node operElement = currentOperation;
			// The comparison is case-sensitive, unlike most name checks in this class.
			if( !currentOperation.getAttribute( "name" ).equals( rootElement.getNodeName() ) )
			{
				System.out.println( "The element passed into this method is not proper. Please correct the ConfFileChanges.xml file " );
				return null;
			}
			NodeList operChildNodes = currentOperation.getChildNodes();
			boolean isParent = isParentNode( operChildNodes );
			if( isParent )
			{
				int len = operChildNodes.getLength();
				Node oldNode = null, newNode = null;
				for( int ind = 0; ind < len; ind ++ )
				{
					Node currentNode = operChildNodes.item( ind );
					if( currentNode.getNodeType() == Node.ELEMENT_NODE )
					{
						String value = ( ( Element ) currentNode ).getAttribute( "name" );
						if( operation.equals( "modify" ) )
						{
							if( value.equalsIgnoreCase( "attribute" ) )
							{
								NodeList operChilds = currentNode.getChildNodes(); // gets the list of attributes that have to be modified
								int localLength = operChilds.getLength();
								for( int localIndex = 0; localIndex < localLength; localIndex ++ )
								{
									Node localNode = operChilds.item( localIndex );
									if( localNode.getNodeType() == Node.ELEMENT_NODE )
									{
										String subAttribute = ( ( Element ) localNode ).getAttribute( "subset" );
										String attrName = ( ( Element ) localNode ).getAttribute( "name" );
										String value2replace = "";
										if( subAttribute != null && subAttribute.equalsIgnoreCase( "true" ) )
										{
											String replacedValue = ( ( Element ) localNode ).getAttribute( "existingValue" );
											String replaceField = ( ( Element ) localNode ).getAttribute( "newValue" );
											// The subset replacement reads the root's current
											// attribute value, so it depends on modifications
											// already made earlier in this loop.
											String attrValueToBeReplcaed = rootElement.getAttribute( attrName );
											value2replace = findAndReplace( attrValueToBeReplcaed, replacedValue, replaceField );
										}
										else
										{
											value2replace = ( ( Element ) localNode ).getAttribute( "value" );
										}
										rootElement = ( Element ) XMLUtil.modifyAttribute( rootElement, attrName, value2replace );
									}

								}
							}
							else if( currentNode.getNodeName().equalsIgnoreCase( "property_set" ) )
							{
								if( ( ( Element ) currentNode ).getAttribute( "name" ).equalsIgnoreCase( "oldNode" ) )
								{
									oldNode = currentNode;
									if( newNode == null )
										continue;
								}
								if( ( ( Element ) currentNode ).getAttribute( "name" ).equalsIgnoreCase( "newNode" ) )
								{
									newNode = currentNode;
									if( oldNode == null )
										continue;
								}
								// Returns as soon as the pair is complete, so at most one
								// replacement is made per call.
								if( oldNode != null && newNode != null )
								{
									rootElement = ( Element ) replaceSubNode( rootElement, oldNode, doc.importNode( newNode, true ) );
									return doc;
								}
							}

						}
						// special case for insert
						if( operation.equals( "insert" ) )
						{
							if( currentNode.getNodeName().equalsIgnoreCase( "property_set" ) )
							{
								if( ( ( Element ) currentNode ).getAttribute( "name" ).equalsIgnoreCase( "previousNode" ) )
								{
									oldNode = currentNode;
									if( newNode == null )
										continue;
								}
								if( ( ( Element ) currentNode ).getAttribute( "name" ).equalsIgnoreCase( "currentNode" ) )
								{
									newNode = currentNode;
									if( oldNode == null )
										continue;
								}
								if( oldNode != null && newNode != null )
								{
									rootElement = ( Element ) insertSubNode( rootElement, oldNode, doc.importNode( newNode, true ) );
									return doc;
								}
							}

						}
						// For attribute sets, child elements give name/value pairs. For any other
						// set, each child element is copied into the document as a new child.
						NodeList operChilds = currentNode.getChildNodes(); // gets the list of attributes tobe added
						int localLength = operChilds.getLength();
						for( int localIndex = 0; localIndex < localLength; localIndex ++ )
						{
							Node localNode = operChilds.item( localIndex );
							if( localNode.getNodeType() == Node.ELEMENT_NODE )
							{
								if( operation.equals( "add" ) )
								{
									if( value.equalsIgnoreCase( "attribute" ) )
									{
										rootElement = ( Element ) XMLUtil.addAttribute( rootElement, ( ( Element ) localNode ).getAttribute( "name" ), ( ( Element ) localNode ).getAttribute( "value" ) );
									}
									else
									{
										rootElement = ( Element ) XMLUtil.addChild( rootElement, doc.importNode( localNode, true ) );
									}
								}
								if( operation.equals( "remove" ) )
								{
									String attrName = "", attrValue = "";
									if( value.equalsIgnoreCase( "attribute" ) )
									{
										attrName = ( ( Element ) localNode ).getAttribute( "name" );
										attrValue = ( ( Element ) localNode ).getAttribute( "value" );
										rootElement = ( Element ) XMLUtil.removeAttribute( rootElement, attrName );
									}
									else
									{
										rootElement = ( Element ) XMLUtil.removeChild( rootElement, localNode );
									}
								}
							}
						}
					}
				}
				// A parent-level operation ends processing here.
				return doc;
			}
			else
			{
				handleSubElements( doc, operChildNodes, rootElement.getChildNodes(), operation );
			}
		}
		return doc;
	}
	/**
	 * returns true if the "parent" property is present with the value "true", false otherwise.
	 *
	 * @param nodes nodelist among which the "parent" property is to be found
	 */
	private boolean isParentNode( NodeList nodes )
	{
		int len = nodes.getLength();
		for( int i = 0; i < len; i ++ )
		{
			Node n = nodes.item( i );
			if( n.getNodeType() == Node.ELEMENT_NODE )
			{
				Element ele = ( Element ) n;
				if( ele.getNodeName().equalsIgnoreCase( "property" ) )
				{
					String value = ele.getAttribute( "name" );
					if( value != null && value.equalsIgnoreCase( "parent" ) )
					{
						String v = ele.getAttribute( "value" );
						if( v != null && v.equalsIgnoreCase( "true" ) )
							return true;
						else
							return false;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Wrapper function which contains the actual implementaion of the node
	 * manipulation methods
	 *
	 * @param doc the node in which the manipulation is made
	 *
	 * @param domElement the node whose first child element is the existing node
	 *
	 * @param exportableNode the node whose first child element is the new node
	 *
	 * @param operation the string which specifies the operation for the implementation
	 *
	 * @return the Node after implementing the required modification
	 */
	private Node manipulateNode( Node doc, Node domElement, Node exportableNode, String operation ) throws Exception
	{
		NodeList newNodes = domElement.getChildNodes();
		NodeList oldNodes = exportableNode.getChildNodes();
		Node oldNode = null, newNode = null;
		int len = newNodes.getLength();
		for( int index = 0; index < len; index ++ )
		{
			Node n = newNodes.item( index );
			if( n.getNodeType() == Node.ELEMENT_NODE )
			{
				oldNode = n;
				break;
			}
		}
		len = oldNodes.getLength();
		for( int index = 0; index < len; index ++ )
		{
			Node n = oldNodes.item( index );
			if( n.getNodeType() == Node.ELEMENT_NODE )
			{
				newNode = n;
				break;
			}
		}
		// Only "replace" and "insert" do anything. Any other value returns doc unchanged.
		if( operation.equalsIgnoreCase( "replace" ) )
		{
			doc = XMLUtil.replaceNode( doc, oldNode, newNode );
		}
		if( operation.equalsIgnoreCase( "insert" ) )
		{
			doc = XMLUtil.insertNode( doc, oldNode, newNode );
		}
		return doc;
	}
	/**
	 * Replaces the subNode curNode (which is subNode to doc) with exportableNode
	 *
	 * @param doc the node which contains the curNode manipulable node
	 *
	 * @param curNode, the current node which has to be replaced
	 *
	 * @return the Node after the actual replacemnt happened
	 */
	private Node replaceSubNode( Node doc, Node curNode, Node exportableNode ) throws Exception
	{
		return manipulateNode( doc, curNode, exportableNode, "replace" );
	}
	/**
	 * Inserts exportableNode into doc relative to the subNode curNode
	 *
	 * @param doc the node which contains the curNode manipulable node
	 *
	 * @param curNode, the node used as the insert position
	 *
	 * @return the Node after the actual insertion happened
	 */
	private Node insertSubNode( Node doc, Node curNode, Node exportableNode ) throws Exception
	{

		return manipulateNode( doc, curNode, exportableNode, "insert" );
	}
	/**
	 * Util method to get the xml document from the file
	 *
	 * @param filePath the file path where the file is present
	 *
	 * @return the Document after parsing the file succesfully
	 */
	private Document loadFile( String filePath ) throws Exception
	{
		File file = new File( filePath );
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		return db.parse( file );
	}
	/**
	 * utility method  to save the contents of document
	 * onto a textfile
	 *
	 * @param The full file path
	 *
	 * @param The document to be saved to a file.
	 */
	private void saveFile( String filePath, Document document ) throws Exception
	{
		FileOutputStream fos = new FileOutputStream( filePath );
		Transformer tf = TransformerFactory.newInstance().newTransformer();
		DOMSource domSrc = new DOMSource( document );
		StreamResult  streamResult = new StreamResult( fos );
		tf.setOutputProperty( OutputKeys.INDENT, "yes" );
		tf.transform( domSrc, streamResult );
		fos.close();
	}
	/*
	 * utility method to get array of Elements from the Element
	 *
	 * @param the Node against which the childs has to be loaded into the array
	 *
	 * @return the Element array which was prepared for the element has childelements
	 */
	private Element[] getElementArr( Element eachOperation )
	{
		Vector vec = new Vector();
		NodeList fetchedChildList = eachOperation.getChildNodes();
		int fetchedLength = fetchedChildList.getLength();
		Element[] retElement;
		for( int i = 0; i < fetchedLength; i ++ )
		{
			Node myNode = fetchedChildList.item( i );
			if( myNode.getNodeType() == Node.ELEMENT_NODE )
			{
				vec.addElement( myNode );
			}
		}
		retElement = new Element[ vec.size() ];
		for( int i = 0; i < vec.size(); i++ )
		{
			retElement[ i ] = ( Element ) vec.elementAt( i );
		}
		return retElement;
	}

	/**
	 * Shared by all instances and reset by every isUniqueNode call, so concurrent updates would
	 * interfere with each other.
	 */
	private static Element uniqueNode = null;

	// Returns true if exactly one element has the given name; the last match is kept in uniqueNode
	private boolean isUniqueNode( NodeList nodes, String nodeName )
	{
		// Cleared first so a search with no matches leaves null rather than a stale element.
		uniqueNode = null;
		int len = nodes.getLength();
		int count = 0;
		for( int i = 0; i < len; i ++ )
		{
			Node n = nodes.item( i );
			if( n.getNodeType() == Node.ELEMENT_NODE )
			{
				Element ele = ( Element ) n;
				// Compares tag names, not the "name" attribute, ignoring case.
				if( ele.getNodeName().equalsIgnoreCase( nodeName ) )
				{
					uniqueNode = ele;
					count ++;
				}
			}
		}
		if( count == 1 )
			return true;
		else
		{
			return false;
		}
	}

	/*
	  To find and to replace the string in subset
	  */
	private String findAndReplace( String text, String findStr, String replaceStr )
	{
		int indexFound = text.indexOf( findStr );
		int InreplaceStr = text.indexOf( replaceStr );
		int length = findStr.length();
		String startStr = "",
			   endStr = "";
		StringBuffer finalStrBuf;


		if( indexFound < 0 )
			return text;
		else if( InreplaceStr < 0 )
		{
			startStr = text.substring( 0, indexFound );
			endStr = text.substring( indexFound + length );
			finalStrBuf = new StringBuffer( startStr );
			finalStrBuf.append( replaceStr );
			finalStrBuf.append( endStr );
			return ( finalStrBuf.toString() );
		}
		return text;
	}

	// Gets all the update elements from the node
	private Vector getAllUpdateElements( Element operation )
	{
		NodeList child = operation.getChildNodes();
		int chLen = child.getLength();
		Vector localVector = new Vector();
		for( int k = 0; k < chLen; k ++ )
		{
			Node nod = child.item( k );
			short nodType = nod.getNodeType();
			String nodNam = nod.getNodeName();
			if( ( nodType == Node.ELEMENT_NODE ) && ( nodNam.equals( "update_node" ) ) )
			{
				localVector.addElement( nod );
			}
		}
		return localVector;
	}

}//end of class
