/*
 * Keeps an ordered Vector of EventFilter objects and moves it between three forms: a
 * length-prefixed byte array (encodeObj/decodeObj), an XML tree that can be written to a file
 * (saveFilters), and a file read back in either XML or an older brace-delimited properties format
 * (loadFilters). Both load paths build each filter through readFilter, attach its FilterAction
 * objects through readAction and populateActionsVector, and add it with updateFilters, which drops
 * an earlier filter of the same name. Each loaded filter gets a reference to the shared filters
 * Vector. Subclasses change the filter type and root element name through newFilter and
 * getRootName.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultUtil;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.nms.util.ConfigurableObj;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JApplet;

/**
 * FilterList.java
 * This is a List of all the EventFilters for an Event Listener.
 * Loads the filters from a text file. FilterActions can be set
 * for each filter.
 *
 */


public class FilterList implements ConfigurableObj{
						
    /**
     * Shared, not copied: each filter built by readFilter is given this same Vector as its
     * filterList, and decodeObj and loadFilters append to it without clearing it first.
     */
    public Vector filters = new Vector();
    /**
     * When set, loadFilters treats the file name as a URL relative to the applet's document base
     * instead of a local path.
     */
    private JApplet    applet = null;
    
    public FilterList() {
	super();
    }
	public FilterList(JApplet applet){
		this.applet = applet;
	}
	
    /** A new, empty filter of the kind this list holds. */
    protected EventFilter newFilter() {
	return new EventFilter();
    }

    /** The name of the root element of the list's XML file. */
    protected String getRootName() {
	return "EVENT_FILTERS";
    }

    /**
     * Single method to set all values.
     */
    public void setValues() {
    }

    /**
     * Returns a byte[] containing the data to be passed to
     * the thin client.
     *
     */
    public byte[] encodeObj()
    {

	// Stays null, and null is returned, if writing fails before toByteArray runs.
	byte[]  obj = null;
	ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
	DataOutputStream nos = new DataOutputStream(baos);
	
	try {
	    // Layout is an int count, then for each filter an int length followed by that filter's own
	    // encoding; two filters of 10 and 20 bytes give 4+4+10+4+20 = 42 bytes.
	    nos.writeInt(filters.size());
	    Enumeration enu = filters.elements();
	    byte[] temp;
	    while(enu.hasMoreElements()) {
		temp = ((EventFilter)enu.nextElement()).encodeObj();
		nos.writeInt(temp.length);
		nos.write(temp);
	    }
	    nos.flush();
	    obj = baos.toByteArray();
	} catch(IOException ioe) {
            CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error encoding Filters:")+ioe);
	} finally {
	    try { 
		// The reset and close run after toByteArray has already copied the bytes out, so obj is
		// not affected.
		baos.reset();
		baos.close();
		nos.close();
	    } catch(IOException ioe) {
		CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+ioe);
	    }
	}
	return obj;
    }

    /**
     * Decodes the given byte array to EventFilter objects and adds
     * them to the filters list.
     *
     */
    public void decodeObj(byte[] arr)
    throws IOException {

	// Reads the layout encodeObj writes; each filter is made by newFilter so a subclass decodes
	// into its own filter type, and the decoded filters are appended after any already in the
	// list.
	DataInputStream nis = new DataInputStream(new ByteArrayInputStream(arr));
	int size = nis.readInt();
	int listlen;
	byte[] temp;
	EventFilter filter;
	for(int i = 0 ; i < size ; i++) {
	    listlen =  nis.readInt();
	    temp = new byte[listlen];
	    nis.read(temp, 0, listlen);
	    filter = newFilter();
	    filter.decodeObj(temp);
	    filters.addElement(filter);
	}
    }


    /**
     * The delimiter is ignored; the XML tree is built first, then an existing read-only file is
     * reported and rejected with FileNotFoundException, while a file that does not exist yet is
     * passed on to XMLDataWriter.
     */
    public void saveFilters(String filename, String delimiter)
    throws IOException {
	/*  this method does not use the delimiter  */
	XMLNode root = saveFilters(filename);
	
	Object dataReader = null;
	File fp = new File(filename);
	if(fp.exists() && !fp.canWrite()) {
	    CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Cannot open file for writing:")+filename);
	    throw new FileNotFoundException();
	}
	dataReader = new XMLDataWriter(filename, root);
    }


    /**
     * Builds the tree only and writes nothing; filename appears only inside the header comment
     * node, which comes before one FILTER element per filter in list order.
     */
    public XMLNode saveFilters(String filename){
	
	XMLNode root = new XMLNode();
	root.setNodeName(getRootName());
	// loadFilters only turns element children into filters.
	root.setNodeType(XMLNode.ELEMENT);
	
	StringBuffer textContent = new StringBuffer();
	textContent.append("\n   #\n   #@(#)"+filename+"\n   #\n");
	textContent.append("   # This file was generated by "+CommonUtilCarrier.getInstance().GetString("AdventNet")+" NetEvents.\n   #\n\n");
	textContent.append("   #"+new Date()+"\n\n\n");
	XMLNode commentNode = new XMLNode();
	commentNode.setNodeType(XMLNode.COMMENT);
	commentNode.setNodeValue(textContent.toString());
	root.addChildNode(commentNode);
	Enumeration enu = filters.elements();
	EventFilter filter = null;
	while(enu.hasMoreElements()) {
	    filter = (EventFilter)enu.nextElement();
	    dumpInXMLFormat(filter.getProperties(), filter.getActionProperties(), root);
	}
	return root;
    }

    
    /**
     * Each filter property becomes a FILTER attribute: the text value goes through
     * replaceNewlineByUnderscore and other keys through mapSpecialCharacter(false), the reverse of
     * what readFilter(XMLNode) applies. Each action becomes a FILTER_ACTION child carrying its
     * class name.
     */
    private void dumpInXMLFormat(Properties p, Vector actions, XMLNode root){
	XMLNode filternode = new XMLNode();
	filternode.setNodeName("FILTER");
	filternode.setNodeType(XMLNode.ELEMENT);
	root.addChildNode(filternode);
	String key,name;
	Enumeration enu = p.propertyNames();
	while(enu.hasMoreElements()) {
	    key = (String)enu.nextElement();
	    if(key.equals("text"))
	    filternode.setAttribute(key, FaultUtil.replaceNewlineByUnderscore((String)p.get(key)));
	    else
	    filternode.setAttribute(FaultUtil.mapSpecialCharacter(key,false), (String)p.get(key));
	}

	enu = actions.elements();
	FilterAction filtActn = null;
	Properties actionProps = null;
	while(enu.hasMoreElements()) {
	    filtActn = (FilterAction)enu.nextElement();
	    name = filtActn.getClass().getName();
	    actionProps = filtActn.getProperties();
	    Vector vbelems = new Vector();
	    // Varbinds are held as indexed keys vb[0]i (oid), vb[1]i (type) and vb[2]i (value); the
	    // loop runs from index 0 until the first missing oid, so keys vb[0]0 and vb[0]1 give two
	    // VARBIND children, and a gap in the numbering ends the list.
	    if(actionProps.get("vb[0]"+"0") != null ) {
		XMLNode vbitem = null;
		for(int i=0; actionProps.get("vb[0]"+i) != null; i++) {
		    vbitem = new XMLNode();
		    vbitem.setNodeType(XMLNode.ELEMENT);
		    vbitem.setNodeName("VARBIND");
		    vbelems.addElement(vbitem);
		    vbitem.setAttribute("oid", (String)actionProps.get("vb[0]"+i));
		    String type= (String)actionProps.get("vb[1]"+i);
		    String value= (String)actionProps.get("vb[2]"+i);
		    if(type != null)
			vbitem.setAttribute("type", type);
		    if(value != null)
			vbitem.setAttribute("value", value);
		}
	    }

	    XMLNode filteractionnode = new XMLNode();
	    filteractionnode.setNodeName("FILTER_ACTION");
	    filteractionnode.setNodeType(XMLNode.ELEMENT);
	    filternode.addChildNode(filteractionnode);
	    filteractionnode.setAttribute("className", name);
	    Enumeration e = actionProps.propertyNames();
	    String ky = null;
	    while(e.hasMoreElements()) {
		ky = (String)e.nextElement();
		// Keys containing vb[ are left out of the attributes because they are already held in the
		// VARBIND children; among the rest, message gets the newline substitution and other keys
		// the key mapping.
		if(ky.indexOf("vb[") == -1)
		if(ky.equals("message"))
		filteractionnode.setAttribute(ky, FaultUtil.replaceNewlineByUnderscore((String)actionProps.get(ky)));
		else
		filteractionnode.setAttribute(FaultUtil.mapSpecialCharacter(ky,false), (String)actionProps.get(ky));
	    }
	    // VARBIND nodes are attached after the attributes in index order, the same order
	    // readAction counts them back in.
	    e = vbelems.elements();
	    while(e.hasMoreElements())
		filteractionnode.addChildNode((XMLNode)e.nextElement());
	}
    }

	/**
     * Loads the filter file. The file may be either in the old
     * format (property format) or in the new format (xml format).
     */
    
	public void loadFilters(String filename) throws IOException {
	// The first stream is used only to find the first non-blank line and tell the two formats
	// apart.
	InputStream in = null;
	BufferedReader br =null;
	try { 
		if (applet == null){
			in = CommonUtil.openFile((new File(filename)));
		}
		else{
        		in = new URL(applet.getDocumentBase(), filename).openStream();
		}
		br = new BufferedReader(new InputStreamReader(in));
	} catch(RuntimeException re) {
	    throw re;
	} catch(Exception ex) {
	    CommonUtilCarrier.getInstance().showError(CommonUtilCarrier.getInstance().GetString("Cannot open file:")+filename+": "+ex);
	    throw new IOException(ex.getMessage());
	}
	try {
	    String line = null;
	    
	    while((line = br.readLine()) != null) {
		line = line.trim();
		if(!line.equals(""))  
		break;
	    }
	    // The reader has already consumed part of the stream, so for XML it is closed and the file
	    // reopened from the start, as a plain FileInputStream or again through the applet URL.
	    if(line != null && line.startsWith("<?xml")) {
		if(in != null)  
		    in.close();
		br.close();
		in = null; br = null;
		if(applet == null){
			in = new FileInputStream(filename);
		}
		else{
        		in = new URL(applet.getDocumentBase(), filename).openStream();
		}
		XMLDataReader dr = new XMLDataReader(in);
		XMLNode root = dr.getRootNode();
		
		if(root == null)
		{
			CommonUtilCarrier.getInstance().showError("Not able to load the Event filter file");
			throw new IOException("While Parsing the file Exception Rais");
		}
		// A wrong root name is only reported; loading goes on and its element children are still
		// read as filters.
		if(!root.getNodeName().equals(getRootName()))
		{
			CommonUtilCarrier.getInstance().showError("Please load a valid Event filter file");
		}
		Enumeration enu = dr.getRootChildNodes().elements();
		while(enu.hasMoreElements()) {
		    XMLNode node = (XMLNode)enu.nextElement();
		    if(node.getNodeType() == XMLNode.ELEMENT)
		    updateFilters(readFilter(node));
		}
		if(in != null)
		    in.close();
		in = null;
		return;
	    }
	    // Legacy format: line holds the first non-blank line, trimmed, but later lines are
	    // compared untrimmed, so a filter block starts only on a line that is exactly {.
	    while(line!= null) {
		if(line.equals("{"))	
		updateFilters(readFilter(br));
		line = br.readLine();
	    }
	} catch(RuntimeException re) {
	    throw re;
	} catch(IOException ioe) {
            CommonUtilCarrier.getInstance().showError(CommonUtilCarrier.getInstance().GetString("Error Reading File:")+ioe);
	    throw ioe;
	}
    }
    
    /**
     * Removes a listed filter whose name equals the new one, then appends the new one, so a later
     * definition of a name replaces the earlier one and moves to the end of the list.
     */
    private void updateFilters(EventFilter filter) {
	EventFilter temp;
	for(int i=0; i< filters.size(); i++) {
	    temp = (EventFilter)filters.elementAt(i);
	    if(temp.name.equals(filter.name))
	    filters.removeElement(temp);
	}
	filters.addElement(filter);
    }
    
    /**
     * Attribute values are mapped back with replaceUnderscoreByNewline for text and keys with
     * mapSpecialCharacter(true) otherwise; child elements are read only when the attribute list is
     * non-empty, so a FILTER with no attributes gives a filter with empty properties and no
     * actions.
     */
    private EventFilter readFilter(XMLNode node) {
	Hashtable fProps = node.getAttributeList();
	Vector alist = new Vector();	
	Properties filterProps = new Properties();
	if(fProps != null)
	{
	    if(!fProps.isEmpty()) {
		Enumeration enu = fProps.keys();
		String k;
		while(enu.hasMoreElements()) {
		    k = (String)enu.nextElement();
		    if(k.equals("text"))
			filterProps.put(k,FaultUtil.replaceUnderscoreByNewline((String)fProps.get(k)));
		    else
			filterProps.put(FaultUtil.mapSpecialCharacter(k,true), (String)fProps.get(k));
		}
		enu = node.getChildNodes().elements();
		XMLNode actNode = null;
		while(enu.hasMoreElements()) {
		    actNode = (XMLNode)enu.nextElement();
		    if(actNode.getNodeType() == XMLNode.ELEMENT) {
			readAction(actNode, alist);
		    }
		}
		
	    }
	}
	EventFilter tf = newFilter();
	tf.setProperties(filterProps);
	tf.filterList = filters;
	tf.actions = alist;
	return tf;
    }
    
    /**
     * Reads lines up to a closing }; a line that is exactly [ hands the following lines to
     * readAction(BufferedReader) as one action, and all other lines are parsed together as one
     * Properties body. If the stream ends before }, what was read so far becomes the filter.
     */
    private EventFilter readFilter(BufferedReader br) throws IOException {
	String line = null;
	StringBuffer buf = new StringBuffer();
	EventFilter tf = null;
	Properties filterProps = null;
	Vector alist = new Vector();
	while( (line = br.readLine()) != null) {
	    if(line.equals("["))
	    readAction(br, alist);
	    else
	    if(line.equals("}")) break;
	    else
	    buf.append(line+"\n");
	}
	byte arr[] = buf.toString().getBytes();
	ByteArrayInputStream bais = new ByteArrayInputStream(arr);
	filterProps = new Properties();
	filterProps.load(bais);
	tf = newFilter();
	tf.setProperties(filterProps);
	tf.filterList = filters;
	tf.actions = alist;
	return tf;
    }
    
    
  /**
   * className is removed before the loop so it does not become an action property; if the
   * attribute list is null or empty, nothing is added to altList.
   */
  private void readAction(XMLNode actnode,Vector altList)
    {
	Hashtable actList = actnode.getAttributeList();

	String name = null;
	
	if(actList != null)
	if(!actList.isEmpty()){
	    Properties actnProps = new Properties();
	    name = (String)actList.remove("className");
	    Enumeration enum1 = actList.keys();
	    String key = null;
	    while(enum1.hasMoreElements())
	    {
		key =(String) enum1.nextElement();
		if(key.equals("message"))
		    actnProps.put(key,FaultUtil.replaceUnderscoreByNewline((String)actList.get(key)));
		else
		    actnProps.put(FaultUtil.mapSpecialCharacter(key,true), (String)actList.get(key));
	    }
	    enum1 = actnode.getChildNodes().elements();
	    Hashtable hash = null;
	    String oid = null, type  = null, val = null;
	    // cnt numbers the child nodes 0, 1, 2 in document order, rebuilding the vb[0]i, vb[1]i,
	    // vb[2]i keys that dumpInXMLFormat wrote out; type and value are stored only when present.
	    int cnt =0;
	    while(enum1.hasMoreElements())
	    {	hash = ((XMLNode)enum1.nextElement()).getAttributeList();
		oid = (String)hash.get("oid");
		type = (String)hash.get("type");
		val = (String)hash.get("value");
		actnProps.put("vb[0]"+cnt,oid);
		if(type != null)
		actnProps.put("vb[1]"+cnt,type);
		if(val != null)
		actnProps.put("vb[2]"+cnt,val);
		cnt++;
	    }
	    populateActionsVector(name,actnProps, altList);
	}
    }
    
    /**
     * The first line after [ is the action's class name; the lines up to ] are loaded as its
     * Properties.
     */
    private void readAction(BufferedReader br, Vector altList) throws IOException {

	String line = null;
	StringBuffer buf = new StringBuffer();
	String name = null;
	name = br.readLine();
	while( (line = br.readLine()) != null) {
	    if(line.equals("]")) break;
	    buf.append(line+"\n");
	}
	byte arr[] = buf.toString().getBytes();
	ByteArrayInputStream bais = new ByteArrayInputStream(arr);
	Properties actProps = new Properties();
	actProps.load(bais);
	populateActionsVector(name, actProps, altList);
    }
    
 /**
  * Instantiates the named class through its no-argument constructor and casts it to FilterAction;
  * any exception, such as an unknown class or one that is not a FilterAction, is shown to the user
  * and only that action is skipped, so the filter still loads.
  */
 private void populateActionsVector(String className, Properties actionProps, Vector altList)
    {
	  FilterAction filterAction = null;
	  try {
	    Class nfa = Class.forName(className);
	    if(nfa == null) {
		System.err.println(CommonUtilCarrier.getInstance().GetString("No such class found:")+className);
		return;
	    }
	    filterAction = (FilterAction)nfa.newInstance();
	    filterAction.setProperties(actionProps);
	    altList.addElement(filterAction);
	  }catch(Exception e){
	      CommonUtilCarrier.getInstance().showError(CommonUtilCarrier.getInstance().GetString("Error loading filter action:")+e);
	  }
	 
    }
    
}
