/*
 * Applies logging settings given as XML nodes to the running log system and saves them into
 * conf/logging_parameters.conf under PureUtils.rootDir. modifyNode sends each child element, by
 * its name, to a handler that reconfigures live writers, log users or the system print streams. It
 * then passes the same child list to modifyFileContents, which rereads the file, swaps in the
 * submitted entries and writes the tree back. addNewLogUserNode instead creates new log users from
 * LOG_USER elements, filling gaps through getDeFaultProperty. The only state shared by the methods
 * is the static configuration path.
 */
package com.adventnet.nms.util;

import com.adventnet.management.log.LogFileWriter;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.management.log.NmsPrintStream;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class LoggingRuntimeAdministrator {

	/**
	 * Both reading (getLoggingRootNode) and writing (writeXMLNodeintofile) use this one path, so
	 * saved changes are what the next read returns.
	 */
	private static final String fileName = PureUtils.rootDir + "conf/logging_parameters.conf";

	public void modifyNode(XMLNode node) {
		Vector childNodes = node.getChildNodes();
		XMLNode childNode ;

		Enumeration en = childNodes.elements();

		while(en.hasMoreElements()) {
			childNode = (XMLNode) en.nextElement();
			String nodeName = childNode.getNodeName();
			if(nodeName.equals("LOG_USER")) {
				doLogUserChanges(childNode);
			}
			else if (nodeName.equals("SYS_OUT")){
				doSysOutChanges(childNode);
			}
			else if (nodeName.equals("SYS_ERR")){
				doSysErrChanges(childNode);
			}
			else {
				// Unknown logging type.
				System.err.println(NmsUtil.GetString("Unknown XMLNode for logging changes"));
				childNodes.remove(childNode);
			}

		}

		// Runs only after every child has been applied to the live log system, so the file is
		// written last.
		modifyFileContents(childNodes);
	}

	public XMLNode getLoggingRootNode(){
	        XMLDataReader xmlNodeObj = new XMLDataReader(fileName, false);
	        XMLNode root = xmlNodeObj.getRootNode();
		return root;
	}

	private void doSysOutChanges(XMLNode xmlNode) {
		Properties p = new Properties();
		Hashtable attributes = xmlNode.getAttributeList();

		// A clone is stripped rather than the node's own table, so FileName and LogsDirectory stay
		// on the node that modifyFileContents later writes to the file.
		Hashtable hashtable = (Hashtable) attributes.clone();
		hashtable.remove("FileName");
		hashtable.remove("LogsDirectory");

		Enumeration en = hashtable.keys();
		while(en.hasMoreElements()) {
			String key = (String) en.nextElement();
			p.setProperty(key , (String) attributes.get(key));
		}

		NmsPrintStream.setSysOutProps(p);
		// The stream is reset with null right after the new properties are set, so the new
		// settings take effect.
		NmsPrintStream.setOut(null);
	}

	private void doSysErrChanges(XMLNode xmlNode) {
		Properties p = new Properties();
		Hashtable attributes = xmlNode.getAttributeList();

		Hashtable hashtable = (Hashtable) attributes.clone();
		hashtable.remove("FileName");
		hashtable.remove("LogsDirectory");

		Enumeration en = hashtable.keys();
		while(en.hasMoreElements()) {
			String key = (String) en.nextElement();
			p.setProperty(key , (String) attributes.get(key));
		}

		NmsPrintStream.setSysErrProps(p);
		NmsPrintStream.setErr(null);
	}

	private void doLogUserChanges(XMLNode node) {
		// This local name hides the static configuration path. Here it is the log file key that
		// selects the existing writer.
		String fileName =  (String) node.getAttribute("FileName");
		Hashtable ht = node.getAttributeList();
		LogFileWriter writer = (LogFileWriter) LogMgr.getLogBaseWriter(fileName);
		// Integer.parseInt throws NumberFormatException if an attribute is missing or not a
		// number, which stops the remaining updates.
		writer.setMaxLinesInFile( Integer.parseInt ((String)ht.get("MaxLines")));
		writer.setMaxFileCount( Integer.parseInt ((String)ht.get("FileCount")));
		// new Boolean(String) is true only for "true" in any letter case. A missing or other value
		// turns timestamps off.
		writer.useTimeStamp( new Boolean((String)ht.get("UseTimeStamp")));
		writer.setCacheLineSize( Integer.parseInt ((String)ht.get("MaxLinesCached")));

		Vector childNodes = node.getChildNodes();
		Hashtable childHT;
		LogUser user;

		for( int i=0; i < childNodes.size(); i++) {
			childHT = ((XMLNode)childNodes.elementAt(i)).getAttributeList();
			String key = (String)childHT.get("Name");
			// Each TYPE child is matched to an existing log user by its Name. A name with no user
			// is reported and skipped, never created.
			user = LogMgr.getLogUser(key);
			if(user!=null) {
				user.setDisplayName( (String)childHT.get("DisplayName"));
				user.setLevel( Integer.parseInt((String)childHT.get("LogLevel")));
				user.setStatus( new Boolean((String) childHT.get("Logging")));
			}
			else {
				System.err.println(NmsUtil.GetString("LogUser reference for key ")+ key + NmsUtil.GetString("is null in LoggingRuntimeAdministrator is null. Can not modify existing setup"));
			}
		}
	}

	private void modifyFileContents(Vector logUserNodes) {

		XMLNode root = getLoggingRootNode();

		Enumeration en = logUserNodes.elements();

		while(en.hasMoreElements()) {
			XMLNode logUserNode = (XMLNode) en.nextElement();

			String targetFile = (String) logUserNode.getAttribute("FileName");

			Vector childNodes = root.getChildNodes();
			Enumeration en1 = childNodes.elements();

			while(en1.hasMoreElements()) {
				XMLNode node = (XMLNode) en1.nextElement();
				// Comments and other non-element nodes have no FileName attribute, so they are
				// passed over before the attribute is read.
				if(node.getNodeType() == XMLNode.COMMENT) continue;
				if(node.getNodeType() != XMLNode.ELEMENT) continue;
				String fileName = (String) node.getAttribute("FileName");
				if(fileName.equals(targetFile)) {
					root.deleteChildNode(node);
					childNodes.removeElement(node);
				}
			}
			// Each submitted node goes to index 0. Submitting A and then B leaves B first, then A,
			// then the untouched entries.
			root.insertChildNode(logUserNode, 0);
		}

		writeXMLNodeintofile(root);
	}

	public void writeXMLNodeintofile(XMLNode root){

		// The writer is given the same path and the updated root. No method is called on it after
		// it is built.
		XMLDataWriter xmlWriter = new XMLDataWriter(fileName,root);
	}

	//  <LOG_USER FileName="system_logs" FileCount="10" MaxLines="500" MaxLinesCached ="1000" LogsDirectory="logs" UseTimeStamp="false">
	//      <TYPE Logging="true" LogLevel="7" DisplayName="Error log"  Name="error"/>
	//      <TYPE Logging="true" LogLevel="7" DisplayName="Exception log"   Name="exception"/>
	//      <TYPE Logging="true" LogLevel="7" DisplayName="Statistics log"  Name="statistics"/>
	//      <TYPE Logging="true" LogLevel="7" DisplayName="Configuration log"  Name="configuration"/>
	//      <TYPE Logging="true" LogLevel="7" DisplayName="Map log"  Name="map"/>
	//    </LOG_USER>

	public XMLNode addNewLogUserNode(XMLNode loggingParametersNode) throws Exception {

		Vector childNodes = loggingParametersNode.getChildNodes();
		Enumeration en = childNodes.elements();

		while(en.hasMoreElements()) {
			try {
				XMLNode loggingParameterNode = (XMLNode) en.nextElement();
				String name = loggingParameterNode.getNodeName();
				if(!name.equals("LOG_USER")) {
					System.err.println(NmsUtil.GetString("Can not add new node other than LOG_USER in logging parameters.conf"));
					return null;
				}

				Properties p = new Properties();


				Hashtable fileProperties = loggingParameterNode.getAttributeList();

				// FileName gets no default. Properties rejects a null value, so a LOG_USER without
				// it throws, and the catch below logs and rethrows.
				p.setProperty("FileName",  (String)fileProperties.get("FileName") );
				p.setProperty("MaxLines",  getDeFaultProperty( fileProperties,"MaxLines","10000") );
				p.setProperty("FileCount", getDeFaultProperty( fileProperties,"FileCount","10"));
				p.setProperty("LogsDirectory", getDeFaultProperty( fileProperties, "LogsDirectory","logs"));
				p.setProperty("MaxLinesCached", getDeFaultProperty( fileProperties,"MaxLinesCached", "0"));
				p.setProperty("UseTimeStamp", getDeFaultProperty( fileProperties,"UseTimeStamp", "true"));

				Vector childItemNodes = loggingParameterNode.getChildNodes();

				int len = childItemNodes.size();

			    // These four arrays run in parallel: index i holds the name, display name, level
			    // and status of the i-th TYPE child.
			    String [] names = new String[len];
				String [] displayNames = new String[len];
				Integer [] logLevels = new Integer[len];
				Boolean [] logStatus = new Boolean[len];

			    for(int i=0; i <len; i++) {

			   		Hashtable tempProps = ((XMLNode)childItemNodes.elementAt(i)).getAttributeList();

				    names[i] = (String) tempProps.get("Name");
			    	displayNames[i] = (String) tempProps.get("DisplayName");
			    	// new Integer throws NumberFormatException for a missing or non-numeric
			    	// LogLevel. A Logging value other than "true" gives false.
			    	logLevels[i] = new Integer((String)tempProps.get("LogLevel"));
			    	logStatus[i] = new Boolean((String)tempProps.get("Logging"));

			    }
			    p.put("Name",names);
				p.put("DisplayName",displayNames);
				p.put("LogLevel", logLevels);
				p.put("Logging", logStatus);

				  LogMgr.createLogUser(p,true);

				// The resolved values, defaults included, are written back onto the node, so the
				// returned tree shows what the log user was created with.
				loggingParameterNode.setAttribute("FileName",  p.getProperty("FileName") );
				loggingParameterNode.setAttribute("MaxLines",  p.getProperty("MaxLines") );
				loggingParameterNode.setAttribute("FileCount", p.getProperty("FileCount"));
				loggingParameterNode.setAttribute("MaxLinesCached", getDeFaultProperty( fileProperties,"MaxLinesCached", "0"));
				loggingParameterNode.setAttribute("UseTimeStamp", getDeFaultProperty( fileProperties,"UseTimeStamp", "true"));

				// Deleting the node and then adding it again moves it to the end of the parent's
				// child list.
				loggingParametersNode.deleteChildNode(loggingParameterNode);
				loggingParametersNode.addChildNode(loggingParameterNode);
			}
			catch (Exception ex) {
				System.err.println(NmsUtil.GetString("Error while trying create new Loguser") + ex.getMessage());
				throw ex;
			}
		}
		XMLNode node = (XMLNode)loggingParametersNode.getChildNodes().elementAt(0);

		return loggingParametersNode;
	}




	/**
	 * Returns the trimmed value, or defValue when the key is absent or blank. For example, " 500 "
	 * gives "500", while "  " gives defValue.
	 */
	private static String getDeFaultProperty (Hashtable h, String property, String defValue) {

		String temp = (String) h.get(property);

		if (temp == null) {
			return defValue;
		}
		temp = temp.trim();

		if (temp.length() <=0) {
			return defValue;
		}
		else {
			return temp;
		}
	}

}
