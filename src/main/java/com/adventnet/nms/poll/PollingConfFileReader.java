/*
 * Turns the poll configuration files in the conf directory under PureUtils.rootDir into runtime
 * objects. Polling.conf yields one Properties per named POLLING_OBJECT, appended to a caller's
 * Vector, and ProtocolProvider instances keyed by protocol name in a caller's Hashtable.
 * Threshold.conf entries are copied into Properties and handed to the PollInitializer held in
 * base, and Polling.filters yields PollFilter instances appended to a caller's Vector. The
 * threshold and filter files are recognised as XML when their first non-blank line starts with
 * "<?"; otherwise they are read in a line format, applied, backed up into conf/backup and
 * rewritten as XML with a generated comment block. Classes named in the files are loaded by
 * reflection, and each load failure is logged through NmsLogMgr.POLLERR and that entry skipped.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.parser.ParseConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This class provides the methods to deal with the NMS configuration and conf Files. 
 * An example for this is the Polling.conf file
 * It reads the configuration files in <NMS>/conf directory <br>
 * The Files are read and the appropriate objects created for them, including
 * the protocol provider classes named in the polling file.
 * <p>
 */
class PollingConfFileReader{
	/**
	 * The PollInitializer that receives every threshold built from Threshold.conf through
	 * checkAndAddThresholdObject; it is set once by the constructor and used without a null check.
	 */
	private PollInitializer base;
	PollingConfFileReader(PollInitializer initializer){
		base = initializer;
	}

	
	/**
	 * Both arguments are filled in place: entries are appended to polls and put into protocols, so
	 * anything the caller already stored stays unless a provider of the same protocol name
	 * replaces it.
	 */
	void readAndParseDefaultPollingFile(Vector polls, Hashtable protocols) {
		readFromXmlFile(PureUtils.rootDir+"conf/Polling.conf", polls, protocols);
	}


	/**
	 * This function reads the XML format.
	 */
	private void readFromXmlFile(String fileName,Vector polls, Hashtable providers){
		XMLDataReader xmlReader = new XMLDataReader(fileName, false);
		Vector nodeTreeVector =null ;
		// Only the direct children of the root element are examined; each one is a POLLING_OBJECT,
		// a PROVIDER, a comment, or is passed over without effect.
		nodeTreeVector = xmlReader.getRootChildNodes();

		Properties commonProps = null;
		Vector childNodes = null;
		XMLNode childNode2 = null;
		Vector childNodes2= null;
		String pollName = null;
		String status=null;
		Hashtable hash=null;
		Hashtable attributeList1 = null;
		Enumeration en = null;

		for(Enumeration nodeEnumeration = nodeTreeVector.elements(); nodeEnumeration.hasMoreElements();){
			// A fresh Properties is made for every root child so that criteria read for one poll
			// can never leak into the next; it reaches polls only after a POLLING_OBJECT with a
			// non-empty name has been read in full.
			commonProps = new Properties();
			pollName = null;
			status=null;
			XMLNode xmlNode = (XMLNode)nodeEnumeration.nextElement();
			// Only element nodes carry configuration; comment nodes are the comment blocks
			// this class writes into its conf files.
			if(xmlNode.getNodeType()==XMLNode.ELEMENT){
				if(xmlNode.getNodeName().equals("POLLING_OBJECT")){
					attributeList1 = xmlNode.getAttributeList();
					pollName = null;
					status=null;
					// A POLLING_OBJECT with no attributes is skipped entirely, because its
					// required name cannot be read.
					if(attributeList1 == null || attributeList1.equals("") )
						continue;
					
					hash = attributeList1;
					pollName = (String)hash.get("name");
					status = (String)hash.get("status");

					// The name attribute is required and must be non-empty, while status is
					// optional; for example, name="" drops the whole element, children included,
					// and nothing is added to polls.
					if(pollName==null || pollName.equals(""))
						continue;
					childNodes = xmlNode.getChildNodes();
					// Only MATCH_CRITERIA and DATA_COLLECTION children are read. If the same kind
					// of child appears twice, the later one's "Compare", "Class", "CommonCriteria"
					// or "CollectionCriteria" entry replaces the earlier one, since Properties.put
					// overwrites an existing key.
					for(en = childNodes.elements(); en.hasMoreElements();){
						childNode2 = (XMLNode)en.nextElement();
						if(childNode2.getNodeType()==XMLNode.ELEMENT){
							if(childNode2.getNodeName().equals("MATCH_CRITERIA")){
								
								childNodes2 = childNode2.getChildNodes();

								Enumeration en2 = childNodes2.elements();
								while( en2.hasMoreElements()){
									XMLNode childNode3 = (XMLNode) en2.nextElement();
									if(childNode3.getNodeType()==XMLNode.ELEMENT){
										if(childNode3.getNodeName().equals("MO_PROPERTIES")){
											
											// Each element under MO_PROPERTIES becomes a
											// NumericCompare or StringCompare object, stored as a
											// Vector under the "Compare" key.
											getNumericAndStringTypeCriteria (commonProps, childNode3);
											
										}else if(childNode3.getNodeName().equals("USER_CLASS")){
											
											
											// The class attributes of the CLASS_NAME elements
											// under USER_CLASS are stored, in file order, as a
											// Vector under the "Class" key.
											getUserClasses(commonProps, childNode3);
										}
									}
								}
							}else if(childNode2.getNodeName().equals("DATA_COLLECTION")){
								// read the DataCollection child nodes now.
								attributeList1 = childNode2.getAttributeList();
								// The attributes of the DATA_COLLECTION tag itself go into a
								// nested Properties under "CommonCriteria", kept apart from the
								// per-child properties read next.
								if(attributeList1 != null && !attributeList1.isEmpty()){
									Properties common = new Properties();
									buildPropFor_object_tag(attributeList1, common);
									commonProps.put("CommonCriteria", common);
								}
								
								
								// The helper returns one Properties per element child of
								// DATA_COLLECTION and always returns a Vector, which holds no
								// entries when the tag has no element children.
								Vector collections = readCommonPropsForObjectAndGroup_tags(childNode2); 
								if(collections == null && collections.isEmpty()){
									continue;
									}
								commonProps.put("CollectionCriteria", collections);
							}
						}
					}
					// The finished Properties can hold the keys name, status (when present),
					// Compare, Class, CommonCriteria and CollectionCriteria, and it is appended to
					// polls in the order the elements appear in the file.
					commonProps.put("name", pollName);
					if(status!=null) 
						commonProps.put("status",status);
					polls.addElement(commonProps);
					
				}else if(xmlNode.getNodeName().equals("PROVIDER")){
					// add these protocols to the Hashtable.
					readCommonPropsForProtocolTags(xmlNode, providers);
				}
			}else if(xmlNode.getNodeType() == XMLNode.COMMENT){
				continue;
			}
		}
	}
	
/**
 * Collects the class attribute of each CLASS_NAME child in document order. The Vector is created
 * at the first CLASS_NAME element, before its class attribute is checked, so a lone <CLASS_NAME
 * class=""/> leaves "Class" mapped to an empty Vector. When there are no CLASS_NAME children at
 * all, no "Class" key is set. Elements with other names are passed over.
 */
private void getUserClasses(Properties commonProps, XMLNode childNode3) {
	
	
	
	Vector userClassesVector = null;
	XMLNode childNode4;
	Hashtable attributeList2;
	String className = null;
	
	Enumeration en2 = childNode3.getChildNodes().elements();
	while(en2.hasMoreElements()){
		childNode4 = (XMLNode) en2.nextElement();
		if(childNode4.getNodeType() == XMLNode.ELEMENT){
			if(childNode4.getNodeName().equals("CLASS_NAME")){
				if(userClassesVector == null)
					userClassesVector = new Vector();
				attributeList2 = childNode4.getAttributeList();
				// A CLASS_NAME element whose class attribute is missing or empty is skipped, and
				// the loop goes on with the next child.
				className = (String)attributeList2.get("class");
				if(className==null || className.equals(""))
					continue;
				userClassesVector.addElement(className);
			}
		}
	}

	if(userClassesVector != null)
		commonProps.put("Class", userClassesVector);
	
}
	

/**
 * Every element child is passed to buildObj, whatever its name, and the non-null results are kept
 * in document order under "Compare". The Vector is created at the first element child, so children
 * that all yield null still leave "Compare" mapped to an empty Vector, while a tag with no element
 * children sets no key.
 */
private void getNumericAndStringTypeCriteria(Properties commonProps, XMLNode childNode3) {
	Vector numericAndStringTypeVector = null ;
	XMLNode childNode4;
	Enumeration en2 = childNode3.getChildNodes().elements();
	Compare obj = null ;
	while(en2.hasMoreElements()){
		childNode4 = (XMLNode) en2.nextElement();
		if(childNode4.getNodeType() == XMLNode.ELEMENT){
			if(numericAndStringTypeVector == null)
				numericAndStringTypeVector = new Vector();
			obj = buildObj(childNode4);
			if(obj != null)
				numericAndStringTypeVector.addElement(obj);
		}
	}
	
	if(numericAndStringTypeVector != null)
		commonProps.put("Compare", numericAndStringTypeVector);
	
}
		


/**
 * Turns one criterion element into a comparison. The property and condition attributes must be
 * non-empty and value must be present, though it may be empty. A NUMERIC_TYPE element becomes a
 * NumericCompare with its value parsed as a long, a STRING_TYPE element becomes a StringCompare,
 * and any other element name, or a missing attribute, gives null. For example, NUMERIC_TYPE with
 * value="20" gives a NumericCompare holding 20L.
 */
private Compare buildObj(XMLNode childNode4) {
	Compare compare = null;
	NumericCompare numeralCompare = null;
	StringCompare stringCompare = null;
	
	Hashtable attributeList2 = childNode4.getAttributeList();
	 
	
	if (attributeList2 == null || attributeList2.isEmpty())
		return null;
	
	String propertyName = (String) attributeList2.get("property");
	String condition = (String) attributeList2.get("condition");
	
	String value = (String) attributeList2.get("value");
	
	
	if (propertyName == null || propertyName.equals("") || condition== null || condition.equals("") 
			|| value == null)
			
			return null;

		if (childNode4.getNodeName().equals("NUMERIC_TYPE")) {
			// Long.parseLong throws NumberFormatException for a non-numeric or empty value.
			// Nothing in this class catches it, so it propagates out of readFromXmlFile and ends
			// the read of the file.
			numeralCompare = new NumericCompare(propertyName, condition, Long.parseLong(value));
			compare = (Compare) numeralCompare;
		} else if (childNode4.getNodeName().equals("STRING_TYPE")) {
			// StringCompare takes its arguments as property, value, condition, which is a
			// different order from NumericCompare's property, condition, value.
			stringCompare = new StringCompare(propertyName, value, condition);
			compare = (Compare) stringCompare;
		} else
			return null;

		
	return compare;
}


//Builds a Vector holding one Properties object for each child element of the DATA_COLLECTION tag, filled with that child's attributes.
private Vector readCommonPropsForObjectAndGroup_tags(XMLNode parent){
	// This vector will hold the properties for each of the different types of objects.
	Vector collection = new Vector();
	Properties currProps = null;
	// get the attributeList for that node some objects/groups may be having their own attributes.
	for(Enumeration childsEn = parent.getChildNodes().elements(); childsEn.hasMoreElements();){
		// Every element child produces one entry, even one without attributes, which contributes
		// an empty Properties. For example, a DATA_COLLECTION with two child elements yields a
		// Vector of size 2, and the order matches the document.
		XMLNode child = (XMLNode)childsEn.nextElement();
		if(child.getNodeType() == XMLNode.ELEMENT){
			// obtain a new property for this tag
			currProps = new Properties();


			buildPropFor_object_tag(child.getAttributeList(), currProps);
			if(currProps != null)
				collection.addElement(currProps);
		}
	}
	return collection;
}	


//This Method takes the XML file properies and set into properties to be associated with poll object property format.
private void buildPropFor_object_tag(Hashtable attrList, Properties currProps){
	// Each attribute is copied with its name as the key and its string value unchanged. A null
	// attribute list leaves currProps as it was. Both callers pass a freshly made, non-null
	// Properties.
	if(attrList != null){
		//create a new Properties object if the passed Properties is null
		if(currProps == null)
			currProps = new Properties();
		for(Enumeration keysEn = attrList.keys(); keysEn.hasMoreElements();){
			String attrName = (String)keysEn.nextElement();
			String attrVal	= (String)attrList.get(attrName);
			// add this property now.
			currProps.put(attrName, attrVal);
		}		
	}
}

// This method reads the protocol objects and creates instances for them and places it in the Hashtable. 
private void readCommonPropsForProtocolTags(XMLNode node, Hashtable currProtocols){
	
	
	// Each element child of PROVIDER may carry several attributes, and each one is read as a
	// protocol name mapped to the fully qualified name of a ProtocolProvider class. The element's
	// own name is not checked.
	for(Enumeration protocolTagChilds = node.getChildNodes().elements(); protocolTagChilds.hasMoreElements();){
		XMLNode currNode = (XMLNode)protocolTagChilds.nextElement();
		if(currNode.getNodeType() == XMLNode.ELEMENT){
			
			Hashtable currAttrList = currNode.getAttributeList();
			for(Enumeration protocolNames = currAttrList.keys(); protocolNames.hasMoreElements();){			
				String currProtocolName = (String) protocolNames.nextElement();
				String protocolClassName = (String)currAttrList.get(currProtocolName);
				
								ProtocolProvider prot = null;
				try{
					// The class is loaded and created through its no-argument constructor. A class
					// that cannot be found or created, or that is not a ProtocolProvider, throws
					// into the catch, which logs it and skips that protocol while the others are
					// still read. A later attribute with the same protocol name replaces the
					// earlier provider in the Hashtable.
					Class cls = Class.forName(protocolClassName);
					prot= (ProtocolProvider) cls.newInstance();
					currProtocols.put(currProtocolName,prot);
				}catch(Exception e)
				{
					NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Invalid class given for the protocol ") + currProtocolName,e);
				}
				
			}
		}
	}
}

/* 	This function reads the threshold entries out of the Threshold conf file and adds
	a threshold object for each of them. A file in the old format is rewritten as XML.
*/
	void getTheThresholdObjects(){
		String fileName = PureUtils.rootDir+"conf/Threshold.conf";
		BufferedReader br = null;
		String tmp = null;

		Vector values = null;
		Vector keywords = null;

		String[] keys = new String[1];
		keys[0] = "threshold";
		// The file is read just far enough to find its first non-blank line, kept trimmed in tmp,
		// which decides the format. If the file is empty or holds only blank lines, tmp ends null
		// and the line-format parser below is used. An IOException is logged and ends the method
		// with no thresholds added.
		try {
			br=new BufferedReader(new  InputStreamReader(CommonUtil.openFile(new File(fileName))));
			while((tmp = br.readLine()) != null){
				tmp = tmp.trim();
				if(tmp.equals(""))
					continue;
				else{
					// The reader is closed as soon as the first non-blank line is found, because
					// the file is read again in full by XMLDataReader or ParseConfig from its
					// name.
					br.close();
					br = null;
					break;
				}
			}
		}catch(IOException ioe){
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in reading Threshold conf File: ")+ioe.getMessage(),ioe);
			return;
		}


		// A first non-blank line beginning with "<?" is taken as an XML declaration. The XML
		// branch never rewrites the file.
		if(tmp!=null && tmp.startsWith("<?")){
			XMLDataReader xmlReader = new XMLDataReader(fileName, false);
			Vector nodeTreeVector = xmlReader.getRootChildNodes();
			if(nodeTreeVector == null)
				return;
			Hashtable thresholdHash = null;
			// Each element directly under the root is treated as one threshold and its attributes
			// become that threshold's properties; the element name itself is not checked.
			for(Enumeration en = nodeTreeVector.elements(); en.hasMoreElements();){
				XMLNode thresholdNode = (XMLNode)en.nextElement();
				if(thresholdNode.getNodeType() == XMLNode.ELEMENT){
					thresholdHash = thresholdNode.getAttributeList();
					createThresholdObjects(thresholdHash);
				}
			}
		}else{
			// ParseConfig reads the line format for the "threshold" keyword. getKeyWordVector
			// yields one Hashtable of field values per threshold entry, which the loop hands to
			// createThresholdObjects.
			ParseConfig pc = new ParseConfig(fileName, keys, true, true);
			keywords = pc.getKeyWordVector("threshold");
			for(Enumeration en = keywords.elements(); en.hasMoreElements();) {
			  Hashtable hashtable = (Hashtable)en.nextElement();
			  createThresholdObjects(hashtable);
			}
			// Conversion follows once all entries have been applied: the old file is copied into
			// conf/backup, and it is rewritten as XML only when isEveryThingOk accepts it;
			// otherwise an error is logged and the file stays in the line format. This happens
			// even when the file held no threshold entries.
			File oldFile = new File(fileName);
			// to copy the old conf file into backup
			PureServerUtils.backupFile(oldFile, new File(PureUtils.rootDir+"conf/backup"));
			if(PureServerUtils.isEveryThingOk(oldFile))
			{
				// The new tree has a THRESHOLD_CONF root, with the generated help text as its
				// first child comment, followed by one THRESHOLD element per entry.
				XMLNode root = new XMLNode();
				root.setNodeName("THRESHOLD_CONF");
				root.setNodeType(XMLNode.ELEMENT);

				XMLNode comment = new XMLNode();
				comment.setNodeValue(getCommentsForThresholds());
				comment.setNodeType(XMLNode.COMMENT);

				root.addChildNode(comment);
				// getAttrKeysVector gives each entry's attribute names as a Vector in file order,
				// so the rewritten attributes keep that order. Its entries line up by index with
				// the keywords Vector used above.
				values = pc.getAttrKeysVector("threshold");
				convertToXml(root, keywords, values);
				XMLDataWriter dataWriter = new XMLDataWriter(fileName, root);
			}else{
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Error writing in XML format: ") + fileName,null);
			}
		}
	}

	/**
	 * Copies the entry's fields into a Properties and passes it to the PollInitializer. A null
	 * Hashtable adds nothing. An exception from one threshold is logged and caught here, so the
	 * loops in getTheThresholdObjects go on to the remaining entries.
	 */
	private void createThresholdObjects(Hashtable thresholdHash){
	  if(thresholdHash == null)
		  return;
		Properties newThresholdProps = new Properties();
		for (java.util.Enumeration e = thresholdHash.keys(); e.hasMoreElements() ;)
		{
		  String name = (String)e.nextElement();
		  String val = (String)thresholdHash.get(name);
		  newThresholdProps.put(name, val);

		}
		try{
			  base.checkAndAddThresholdObject(newThresholdProps, false);

		}catch(Exception e){
		  NmsLogMgr.POLLERR.fail("Exception while adding threshold  object "+e.getMessage(),e);
		}
	}

	/**
	 * Pairs the i-th Vector of attribute names with the i-th Hashtable of values through count.
	 * For example, the second name Vector reads its values from allKeyWords.elementAt(1). Each
	 * name becomes an attribute of a new THRESHOLD element, in the listed order. allKeyWords must
	 * hold at least as many entries as allAttributeKeys, or elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void convertToXml(XMLNode root, Vector allKeyWords, Vector allAttributeKeys){
		int count = 0;
		XMLNode newNode = null;
		Vector v1 = allAttributeKeys;
		Hashtable keyHash = null;
		for(Enumeration allAttrEn = v1.elements(); allAttrEn.hasMoreElements();){
			Vector attrKeys = (Vector) allAttrEn.nextElement();
			newNode = new XMLNode();
			newNode.setNodeName("THRESHOLD");
			newNode.setNodeType(XMLNode.ELEMENT);
			root.addChildNode(newNode);
			keyHash = (Hashtable)allKeyWords.elementAt(count);
			for(Enumeration each = attrKeys.elements(); each.hasMoreElements();){
				String keyName = (String)each.nextElement();
				String value = (String)keyHash.get(keyName);
				newNode.setAttribute(keyName, value);
			}
			count++;
		}
	}

	/**
	 * Read the poll filters from a file and add to the poll filters
	 */
	void getThePollFilters(Vector filters) {
		String pollFilterfileName = PureUtils.rootDir + "conf/Polling.filters";
		BufferedReader br = null;
		String tmp = null;

		try {
			br = new BufferedReader(new InputStreamReader(CommonUtil.openFile(new File(pollFilterfileName))));
			// The mark lets the line-format branch go back to the start and process the first
			// non-blank line again as a filter. BufferedReader documents that reset may fail once
			// 100 or more characters have been read after the mark, and an IOException from that
			// is caught and logged below.
			br.mark(100);
			while ((tmp = br.readLine()) != null) {
				tmp = tmp.trim();
				if (tmp.equals("")) {
					continue;
				}
				else {
					break;
				}
			}
			// To check whether the file is in XML format
			if (tmp != null && tmp.startsWith("<?")) {
				br.close();
				tmp = null;
				XMLDataReader xmlReader = new  XMLDataReader(pollFilterfileName, false);
				Vector nodeVector = xmlReader.getRootChildNodes();
				if (nodeVector == null) {
				return;
				}
				for (Enumeration en = nodeVector.elements(); en.hasMoreElements();) {
					XMLNode node = (XMLNode)en.nextElement();
					if (node.getNodeType() == XMLNode.ELEMENT) {
						Hashtable hashtable = node.getAttributeList();
						if (hashtable != null) {
							String str = (String)hashtable.get("className");
							if (str != null) {
								addFilter(str, filters);
							}
						}
					}
				}
				return;
			}
			else {
				// Rewinds to the start so the loop below sees every line, including the first
				// non-blank one already read.
				br.reset();
			}
			// v collects the filter lines for the rewrite, and buffer collects blank-line and
			// comment text for the XML comment block. The buffer begins with two line separators
			// so that text starts apart from the comment marker.
			Vector v = new Vector();
			StringBuffer buffer = new StringBuffer();
			buffer.append(lineSep);
			buffer.append(lineSep);
			while ((tmp = br.readLine()) != null) {
				String tmpstr = tmp.trim();
				if (tmpstr.equals("")) // blank line
				{
					buffer.append(lineSep);
				}
				else if (tmp.startsWith("#")) // comment line
				{
					buffer.append(tmp.substring(1));
					buffer.append(lineSep);
				}
				else {
					// addFilter trims the class name before loading it, but v keeps the line
					// untrimmed, so surrounding spaces carry into the rewritten className
					// attribute.
					addFilter(tmp, filters);
					v.addElement(tmp);

				}
			}
			// The rewrite happens only when at least one filter line was found, so a file holding
			// only comments and blank lines stays in the line format. The old file is backed up
			// first and rewritten only if isEveryThingOk accepts it; otherwise an error is logged.
			if (!v.isEmpty()) {
				File oldFile = new File(pollFilterfileName);
				// to copy the old conf file into backup
				PureServerUtils.backupFile(oldFile, new File(PureUtils.rootDir+"conf/backup"));
				if (PureServerUtils.isEveryThingOk(oldFile)) {
					XMLNode root = new XMLNode();
					root.setNodeName("POLL_FILTERS");
					root.setNodeType(XMLNode.ELEMENT);
					// Two more separators close the comment text, so it ends apart from the
					// closing comment marker in the XML file.
					buffer.append(lineSep);
					buffer.append(lineSep);
					String msg = buffer.toString();
					XMLNode comment = new XMLNode();
					comment.setNodeValue(msg);
					comment.setNodeType(XMLNode.COMMENT);
					root.addChildNode(comment);
					addToXmlTree(v, root);
					XMLDataWriter dataWriter = new XMLDataWriter(pollFilterfileName, root);
				}
				else {
					NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Error writing in XML format: ") + pollFilterfileName, null);
				}
			}
		}
		catch(IOException ioe) {
		  NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Poll Filter File Error: ")+pollFilterfileName+": "+ioe.getMessage(),ioe);
		}
	}

	private void addToXmlTree(Vector v, XMLNode root) {
		// Adds one FILTER element per collected line, in file order, each with its className
		// attribute.
		for(int i = 0; i < v.size(); i++) {
			XMLNode node = new XMLNode();
			node.setNodeType(XMLNode.ELEMENT);
			node.setNodeName("FILTER");
			root.addChildNode(node);
			node.setAttribute("className", (String)v.elementAt(i));
		}
	}

	/**
	 * Add a class to filter list
	 */
	private void addFilter(String className, Vector filters) {
		// Class.forName and newInstance report failure by throwing, so a missing class, a failed
		// instantiation or a class that is not a PollFilter all end in the catch below. That catch
		// logs the name and adds nothing, and the caller continues with the next filter.
		try {
			Class cls = Class.forName(className.trim());
			if (cls == null) {
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("No such class found as mentioned in Polling.filters: ") + className, null);
			}
			else
			{
				PollFilter tmpfilter = (PollFilter)cls.newInstance();
				if(tmpfilter == null) {
					NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Cannot instantiate class: ") + className, null);
				}
				else {
					filters.addElement(tmpfilter);
				}
			}
		}
		catch (Exception e) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("In PollingConfFileReader : Exception instantiating filter: ") + className + ": " + e, e);
		}
	}
	//-------------------------------------------------------------------
	// Code related to comments for ThresholdConf file
	//-------------------------------------------------------------------

  String lineSep =  System.getProperty("line.separator");

	/**
	 * Appends the text followed by a single platform line separator.
	 */
	private void appendln(StringBuffer buffer, String str){
		buffer.append(str);
		buffer.append(lineSep);
	}

  /**
   * Appends the text followed by noOfTimes separators; for example, appendln(buffer, "x", 3) adds
   * "x" and three separators, leaving two blank lines after it, and a count of 0 adds no
   * separator.
   */
  private void appendln(StringBuffer buffer, String str, int noOfTimes){
		buffer.append(str);
		for(int i = 0; i < noOfTimes; i++) {
		  buffer.append(lineSep);
		}
	}

	private String getCommentsForThresholds() {
  	// Builds the help text written as the first comment of a converted Threshold.conf: a
  	// description of each threshold field and three example THRESHOLD elements. The capacity of
  	// 9600 only presizes the buffer, since StringBuffer grows if the text is longer. The leading
  	// separator starts the text on its own line after the comment opener.
  	StringBuffer buffer = new StringBuffer(9600);
    buffer.append(lineSep);
    appendln(buffer, "This is the Thresholds configuration file.");
    appendln(buffer, "You can specify the initial set of Thresholds using this file.");
	  appendln(buffer, "The fields of the threshold object are explained below", 3);
	  appendln(buffer, "         name  - The name of the thresholdObject. Every threshold");
	  appendln(buffer, "                 object is identified by its name ThresholdObject");
	  appendln(buffer, "                 is associated to an oid using its name.", 3);
	  appendln(buffer, NmsUtil.GetString("         kind  - The kind of the threshold object. That is whether the"));
	  appendln(buffer, "                 the threshold has to be compared against string or a");
	  appendln(buffer, "                 long value or percentage type. Valid values for this ");
	  appendln(buffer, "                 field are \"string\" or \"long\" or \"percentage\".", 3);
	  appendln(buffer, "     severity  - The severity of the threshold object. Please ensure that");
	  appendln(buffer, "                 you specify the severity as an integer.  ");
    appendln(buffer, "                 The mapping between integer and severity is as follows", 3);
    appendln(buffer, "                 Critical= 0");
    appendln(buffer, "                 Major= 1");
    appendln(buffer, "                 Minor= 2");
    appendln(buffer, "                 Warning= 3");
    appendln(buffer, "            ");
	  appendln(buffer, "                 this field is aplicable only to threshold objects of kind");
	  appendln(buffer, "                 long and percentage.", 3);
	  appendln(buffer, "     category  - The category of the event to be generated.  This field is");
	  appendln(buffer, "                 applicable to threshold objects of both the kinds - ");
	  appendln(buffer, "                 long and string.  This field is optional, the default");
	  appendln(buffer, "                 category is \"Threshold\".", 3);
	  appendln(buffer, "thresholdType  - The type of the ThresholdObject (max/min). If the ");
	  appendln(buffer, "                 thresholdType is max, then an event will be fired");
	  appendln(buffer, "                 when the value exceeds the value specified in");
	  appendln(buffer, "                 thresholdValue and viceversa. This field is applicable");
	  appendln(buffer, "                 only to threshold objects of kind long and percentage.", 3);
	  appendln(buffer, "thresholdValue - The threshold value of the threshold object.");
	  appendln(buffer, "                 This field will be a long value for threshold");
	  appendln(buffer, "                 objects of kind long, and percentage for threshold");
	  appendln(buffer, "                 objects of kind percentage.  This field is only");
	  appendln(buffer, "                 applicable to threshold objects of kind long and percentage.", 3);
	  appendln(buffer, "   rearmValue  - The value at which the threshold object is rearmed.");
	  appendln(buffer, "                 Once a ThresholdObject fires an event, it gets disarmed.");
	  appendln(buffer, "                 ThresholdObject is rearmed if the polled value goes below "); 
	  appendln(buffer, "                 or above its rearmValue (rearming is based on the ");
	  appendln(buffer, "                 thresholdType - max or min).  ");
	  appendln(buffer, "                 Only armed ThresholdObjects can fire events.  This field");
	  appendln(buffer, "                 will be a long value for threshold objects of kind long,");
	  appendln(buffer, "                 and percentage for threshold objects of kind percentage.");
	  appendln(buffer, "                 This field is applicable only to threshold objects of ");
	  appendln(buffer, "                 kind long and percentage.", 3);
	  appendln(buffer, "      message  - The message for the event to be generated. This field is ");
	  appendln(buffer, "                 applicable to threshold objects of all kinds.  This field ");
	  appendln(buffer, "                 is optional, the default value for this field is \"Threshold exceeded : \".", 3);
	  appendln(buffer, "   clrMessage  - The message when the previous severity is cleared and");
	  appendln(buffer, "                 an clear event is generated.  This field is applicable ");
	  appendln(buffer, "                 to threshold objects of all kinds.");
	  appendln(buffer, "                 This field is optional, the default value for this field");
	  appendln(buffer, "                 is \"Threshold reset : \".", 3);
	  appendln(buffer, "    sendClear  - boolean representing whether a clear event should");
	  appendln(buffer, "                 be sent before changing the severity.  This field is "); 
	  appendln(buffer, "                 applicable to threshold objects of kind long and percentage.", 3);
	  appendln(buffer, "      allowed  - The set of strings that are allowed for this threshold object.");
	  appendln(buffer, "                 This field is applicable to threshold objects of kind string.");
	  appendln(buffer, "                 Strings for this field can be delimited with commas (see the");
	  appendln(buffer, "                 example for details).", 3);
	  appendln(buffer, "   disAllowed  - The set of strings that are not allowed for this threshold");
	  appendln(buffer, "                 object. This field is applicable to threshold objects of ");
	  appendln(buffer, "                 kind string. Strings for this field can be delimited with ");
	  appendln(buffer, "                 commas (see the example for details).", 3);
	  appendln(buffer, "triggerSeverity- The severity to be generated for the threshold object");
	  appendln(buffer, "                 of kind string. Please ensure that you specify this");
	  appendln(buffer, "                 field as integer (see the mapping between severity");
	  appendln(buffer, "                 and integer below)", 3);
	  appendln(buffer, "resetSeverity  - The severity to be generated for the threshold object");
	  appendln(buffer, "                 of the kind string, when the previous severity is ");
	  appendln(buffer, "                 cleared. Please ensure that you specify this field as");
	  appendln(buffer, "                 integer (see the mapping between severity and integer below)", 3);
	  appendln(buffer, "           oid - This field is applicable for threshold objects of kind");
	  appendln(buffer, "                 percentage.  This represents the oid from which the ");
	  appendln(buffer, "                 value should be obtained to calculate the percentage.", 3);
	  appendln(buffer, "    oidType    - The type of the oid (ie., whether it is of type ");
	  appendln(buffer, "                 node,interface or multiple).  This field is");
	  appendln(buffer, "                 applicable for threshold objects of type percentage.", 3);
	  appendln(buffer, "    The mapping between integer and severity is as follows");
	  appendln(buffer, "    - - - - - - - - - - - - - - - - - - - - - - - - - - - -", 3);
	  appendln(buffer, "                 Critical= 0");
	  appendln(buffer, "                 Major= 1");
	  appendln(buffer, "                 Minor= 2");
	  appendln(buffer, "                 Warning= 3", 3);
	  appendln(buffer, "BELOW ARE EXAMPLE AS HOW TO SPECIFY THE VALUES FOR EACH KIND THRESHOLD OBJECT.", 3);
	  appendln(buffer, "EXAMPLE 1:  This example creates a threshold object of kind long with ");
	  appendln(buffer, "name as threshold1, severity as Critical, category as Threshold, ");
	  appendln(buffer, "thresholdType as max, thresholdValue as 20000, rearmValue as 18000,");
	  appendln(buffer, "message as \"Threshold exceeded : \" ,clrMessage as \"Threshold reset : \"");
	  appendln(buffer, "and sendClear as false.", 2);
	  appendln(buffer, "  <THRESHOLD");
	  appendln(buffer, "     name=\"threshold1\"");
	  appendln(buffer, "     kind=\"long\"");
	  appendln(buffer, "     severity=\"0\"");
	  appendln(buffer, "     category=\"Threshold\"");
	  appendln(buffer, "     thresholdType=\"Max\"");
	  appendln(buffer, "     thresholdValue=\"20000\"");
	  appendln(buffer, "     rearmValue=\"18000\"");
	  appendln(buffer, "     message=\"Threshold exceeded : \"");
	  appendln(buffer, "     clrMessage=\"Threshold reset : \"");
	  appendln(buffer, "     sendClear=\"false\" />", 3);
	  appendln(buffer, "NOTE: Care must be taken to specify the values for all the above mentioned ");
	  appendln(buffer, "fields. Threshold without anyone of the above mentioned field (except optional");
	  appendln(buffer, "fields) will be ignored.", 3);
	  appendln(buffer, "EXAMPLE 2:  This example creates a threshold object of kind string with ");
	  appendln(buffer, "name as threshold2, category as Threshold, allowed as [one,two,three],");
	  appendln(buffer, "disAllowed as [four,five,six],");
	  appendln(buffer, "triggerSeverity as critical,");
	  appendln(buffer, "resetSeverity as clear,");
	  appendln(buffer, "message as \"Threshold exceeded : \" ,clrMessage as \"Threshold reset : \"", 3);
	  appendln(buffer, "  <THRESHOLD");
	  appendln(buffer, "     name=\"threshold2\"");
	  appendln(buffer, "     kind=\"string\"");
	  appendln(buffer, "     allowed=\"one,two,three\"");
	  appendln(buffer, "     disAllowed=\"four,five,six\"");
	  appendln(buffer, "     category=\"Threshold\"");
	  appendln(buffer, "     message=\"Threshold exceeded : \"");
	  appendln(buffer, "     triggerSeverity=\"0\"");
	  appendln(buffer, "     resetSeverity=\"5\"");
	  appendln(buffer, "     clrMessage=\"Threshold reset : \" />", 3);
	  appendln(buffer, "EXAMPLE 3:  This example creates a threshold object of kind percentage with ");
	  appendln(buffer, "name as threshold3, severity as Critical, category as Threshold, ");
	  appendln(buffer, "thresholdType as max, thresholdPercentage as 90 percent, rearmValue ");
	  appendln(buffer, "as 80 percent, message as \"Threshold exceeded : \" ,clrMessage as ");
	  appendln(buffer, "\"Threshold reset : \" and sendClear as false.", 3);
	  appendln(buffer, "  <THRESHOLD");
	  appendln(buffer, "     name=\"threshold3\"");
	  appendln(buffer, "     kind=\"percentage\"");
	  appendln(buffer, "     oid=\"2.2.1.10\"");
	  appendln(buffer, "     oidtype=\"interface\"");
	  appendln(buffer, "     severity=\"0\"");
	  appendln(buffer, "     category=\"Threshold\"");
	  appendln(buffer, "     thresholdType=\"Max\"");
	  appendln(buffer, "     thresholdValue=\"90\"");
	  appendln(buffer, "     rearmValue=\"80\"");
	  appendln(buffer, "     message=\"Threshold exceeded : \"");
	  appendln(buffer, "     clrMessage=\"Threshold reset : \"");
	  appendln(buffer, "     sendClear=\"false\" />", 3);
	  appendln(buffer, "Please note that the contents within the tags \"<!--\" and  \"-->\" are comments", 3);

		return buffer.toString();
	}
	  private String getCommentsForPolling(){
      // Builds help text for Polling.conf in the same way, with a leading separator; the capacity
      // of 1000 only presizes the buffer, which grows if the text runs longer.
      StringBuffer buffer = new StringBuffer(1000);
      buffer.append(lineSep);
      appendln(buffer, "  This is Polling configuration file. You can specify the data");
      appendln(buffer, "to be polled in this file. Before editing this file please read the");
      appendln(buffer, "help documentation and look at examplePolling.conf which gives the full "); 
      appendln(buffer, "details  of what all can be done and how it should be done. Remember the");
      appendln(buffer, "examplePolling.conf file is not read by the program . Only this file");
      appendln(buffer, "is read by the program. The examplePolling.conf file is given in order to");
      appendln(buffer, "make it easier to understand, keep this file short and help in cut and paste ");
      appendln(buffer, "things from that.");
      appendln(buffer, "An important thing to remember is whatever appears in name=\"...\" should");
      appendln(buffer, "remain the same as given in these examples and in the examples given in the");
      appendln(buffer, "examplePolling.conf file. Take care of Case too.");
      appendln(buffer, "And also try not to play around with the numbers. The numbers appearing");
      appendln(buffer, "in  the name = \"ThresholdName*\" parameters should start from 1 and be continuos", 2);
      appendln(buffer, "Any other type of device. That is the default if a node is snmp and oid does ");
      appendln(buffer, "not match any of the above listed ones then these oid's are polled for", 3);
	  
	  return buffer.toString();
	}
}
