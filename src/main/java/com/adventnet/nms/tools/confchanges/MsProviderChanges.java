/*
 * Applies upgrade changes to Management Server configuration XML files, and reverts one of them,
 * driven by change nodes whose name attribute names the target file. updateChanges takes one such
 * node, makes a conf folder under the backup directory and dispatches on the name. provider.xml
 * goes to updateProviderChanges; the SNMP and TL1 defaults files are edited inline by deleting or
 * blanking specific param entries. updateProviderChanges gathers added provider blocks and updated
 * parameters, backs up provider.xml, appends only providers whose TYPE is missing (checked by
 * isAlreadyUpdated), then rewrites parameters through storeUpdateParam and
 * updateProviderWithParams. revertChanges removes the ManagedObject provider entry again, and main
 * runs the update pass over a fixed ConfChanges.xml.BE file.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds no fields, so every method works only from its arguments and the files it reads, and one
 * instance can serve all four file names in turn.
 */
public class MsProviderChanges implements ConfChanges {
	/**
	 * Runs the update pass against fixed server and backup paths; each root child of the changes
	 * file is one file's change set, matched on its trimmed name attribute.
	 */
	public static void main(String[] args) {
		String moduleHome="/home/nmsuser/ms/conf";
		File conXml=new File(moduleHome+File.separator+"ConfChanges.xml.BE");
		XMLDataReader reader = new XMLDataReader(conXml.toString(), false);
		XMLNode rootNode = reader.getRootNode();
		Vector childs=rootNode.getChildNodes();
		MsProviderChanges msp=new MsProviderChanges();
		XMLNode node=null;
		for (int i=0 ; i < childs.size() ; i++) {
			node=(XMLNode) childs.elementAt(i);
			// The null check comes first because trim on a missing name attribute would throw;
			// children with other names, or with no name, are skipped.
			if ((((String) node.getAttribute("name")) != null) && (((String) node.getAttribute("name")).trim().equals("provider.xml"))) {
				// Only the provider.xml result is printed; the other three branches make the same
				// call but discard its result.
				boolean w=msp.updateChanges(node, "/home/nmsuser/ms/", new File("/home/guest/"));
				System.out.println("Returned"+w);
			}
			else if ((((String) node.getAttribute("name")) != null) && (((String) node.getAttribute("name")).trim().equals("SnmpDefaultProperties.xml"))) {
				msp.updateChanges(node, "/home/nmsuser/ms/", new File("/home/guest/"));
			}
			else if ((((String) node.getAttribute("name")) != null) && (((String) node.getAttribute("name")).trim().equals("SnmpDefaultEventProperties.xml"))) {
				msp.updateChanges(node, "/home/nmsuser/ms/", new File("/home/guest/"));
			}
			else if ((((String) node.getAttribute("name")) != null) && (((String) node.getAttribute("name")).trim().equals("TL1DefaultProperties.xml"))) {
				msp.updateChanges(node, "/home/nmsuser/ms/", new File("/home/guest/"));
			}
		}

	}

	/**
	 * Applies the conf changes for provider.xml, SnmpDefaultProperties.xml, SnmpDefaultEventProperties.xml
	 * and TL1DefaultProperties.xml of the Management Server. Each changed file is first backed up into
	 * the conf directory under the back up directory.
	 * @param changesInfo the changes node of the file
	 * @param moduleHome the server home
	 * @param backUpDir the back up directory
	 * @return false if the node is null, the file is not handled or its configuration could not be read
	 */
	public boolean updateChanges(XMLNode changesInfo,String moduleHome,File backUpDir) {
		// A null node is reported and treated as failure rather than thrown.
		if(changesInfo!=null) {
			XMLNode port1=null;
			// The conf subfolder is created before dispatch, so every branch, including
			// provider.xml, backs up into backUpDir/conf.
			File confBackUp=new File(backUpDir,"conf");
			if(!confBackUp.exists()){
				confBackUp.mkdirs();
			}
			// The same name is tested again here, so updateChanges can also be called directly
			// with a node that main never filtered.
			if((((String) changesInfo.getAttribute("name")) != null) && (((String) changesInfo.getAttribute("name")).trim().equals("provider.xml"))) {
				return updateProviderChanges(changesInfo,moduleHome,confBackUp);
			} else if((((String) changesInfo.getAttribute("name")) != null) && (((String) changesInfo.getAttribute("name")).trim().equals("SnmpDefaultProperties.xml"))) {
				// Scans PARAMETER_ADDED entries for a param named ObjectID; only that marker
				// triggers the edit of SnmpDefaultProperties.xml.
				Vector childsNode=changesInfo.getChildNodes();
				for (int j=0 ; j < childsNode.size() ; j++) {
					port1 = (XMLNode) childsNode.elementAt(j);
					// Text and other nodes are skipped.
					if (port1.getNodeType() == XMLNode.ELEMENT) {
						String nodeName = (port1.getNodeName()).trim();
						if (nodeName.equals("PARAMETER_ADDED")){
							Vector subChildsNode=port1.getChildNodes();
							for (int k=0 ; k < subChildsNode.size(); k++) {
								XMLNode port2 = (XMLNode) subChildsNode.elementAt(k);
								String name1="param";
								String name2="ObjectID";
								if ((port2.getNodeType() == XMLNode.ELEMENT)){
									if (port2.getNodeName().trim().equals(name1) && port2.getAttribute("name").equals(name2) ){

										String k1=moduleHome+File.separator+"conf"+File.separator+"SnmpDefaultProperties.xml";
										// The live file under moduleHome/conf is read again for
										// each ObjectID marker found, so two markers mean two
										// separate read and write passes.
										XMLDataReader snmpDefaultPropertiesReader = new XMLDataReader(k1,false);
										XMLNode snmpDefaultPropertiesRootNode=snmpDefaultPropertiesReader.getRootNode();
										if ( snmpDefaultPropertiesRootNode != null) {
											Vector rootNodeChilds=snmpDefaultPropertiesRootNode.getChildNodes();
											for(int i=0 ; i < rootNodeChilds.size(); i++){
												port2=(XMLNode)rootNodeChilds.elementAt(i);
												if(port2.getAttribute("name")!= null && port2.getAttribute("name").equals("ObjectID")){
													String backUpFile= confBackUp +File.separator+"SnmpDefaultProperties.xml";
													File backUp = new File(confBackUp,"SnmpDefaultProperties.xml");
													// The backup is written from the tree as it stands,
													// before the deletion below changes it.
													XMLDataWriter writer = new XMLDataWriter(backUpFile,snmpDefaultPropertiesRootNode);

													// Deleting the ObjectID child and then rewriting the
													// live file with the same tree is the whole update;
													// the backup taken just before still holds the old
													// tree.
													snmpDefaultPropertiesRootNode.deleteChildNode(port2);
													writer = new XMLDataWriter(k1,snmpDefaultPropertiesRootNode);
													System.out.println("Management Server Snmp Default Properties updated" );
												}
											}
										}
										else { return false; }
									}
								}
							}
						}
					}
				}

				// This branch returns false whether or not ObjectID was removed; it returns false
				// early only when the file cannot be read.
				return false;
			}
			else if((((String) changesInfo.getAttribute("name")) != null) && (((String) changesInfo.getAttribute("name")).trim().equals("SnmpDefaultEventProperties.xml"))) {
				// The trigger here is a param named Version, and the whole file is backed up once,
				// before any deletion.
				Vector childsNode1=changesInfo.getChildNodes();
				for (int j=0 ; j < childsNode1.size() ; j++)
				{
					port1 = (XMLNode) childsNode1.elementAt(j);
					if (port1.getNodeType() == XMLNode.ELEMENT)
					{
						String nodeName = (port1.getNodeName()).trim();
						if (nodeName.equals("PARAMETER_ADDED"))
						{
							Vector subChildsNode=port1.getChildNodes();
							for (int k=0 ; k < subChildsNode.size(); k++)
							{
								XMLNode port2 = (XMLNode) subChildsNode.elementAt(k);
								String name1="param";
								String name2="Version";
								if ((port2.getNodeType() == XMLNode.ELEMENT))
								{
									if (port2.getNodeName().trim().equals(name1) && port2.getAttribute("name").equals(name2) )
									{
										String k2=moduleHome+File.separator+"conf"+File.separator+"SnmpDefaultEventProperties.xml";
										XMLDataReader snmpDefaultEventPropertiesReader = new XMLDataReader(k2,false);
										XMLNode snmpEventDefaultPropertiesRootNode=snmpDefaultEventPropertiesReader.getRootNode();
										if ( snmpEventDefaultPropertiesRootNode != null) {
											String backUpFile2= confBackUp +File.separator+"SnmpDefaultEventProperties.xml";
											File backUp1 = new File(confBackUp,"SnmpDefaultEventProperties.xml");
											XMLDataWriter writer2 = new XMLDataWriter(backUpFile2,snmpEventDefaultPropertiesRootNode);
											Vector rootNodeChilds1=snmpEventDefaultPropertiesRootNode.getChildNodes();
											for(int i1=0 ; i1 < rootNodeChilds1.size(); i1++){
												port2=(XMLNode)rootNodeChilds1.elementAt(i1);
												if(port2.getAttribute("name")!= null && port2.getAttribute("name").equals("Version")){
													// Both Version and ObjectID entries are removed, and
													// the file is rewritten after each removal, so the
													// file on disk matches the tree after every step.
													snmpEventDefaultPropertiesRootNode.deleteChildNode(port2);
													writer2 = new XMLDataWriter(k2,snmpEventDefaultPropertiesRootNode);
													i1--; // the next param has moved into this position

													System.out.println("Management Server Snmp Event Default Properties updated for removing version" );
												}
												// port2 still refers to the node just removed, whose
												// name is Version, so this test cannot match in the
												// same iteration that removed Version.
												if(port2.getAttribute("name")!= null && port2.getAttribute("name").equals("ObjectID")){
													snmpEventDefaultPropertiesRootNode.deleteChildNode(port2);
													writer2 = new XMLDataWriter(k2,snmpEventDefaultPropertiesRootNode);
													i1--; // the next param has moved into this position

													System.out.println("Management Server Snmp Event Default Properties updated for removing ObjectId" );
												}

											}
										}
										else { return false; }
									}
								}
							}
						}
					}
				}

				// Reports true even when no Version marker was present and nothing was edited.
				return true;	}
			else if((((String) changesInfo.getAttribute("name")) != null) && (((String) changesInfo.getAttribute("name")).trim().equals("TL1DefaultProperties.xml"))) {
				Vector childsNode1=changesInfo.getChildNodes();
				for (int j=0 ; j < childsNode1.size() ; j++)
				{
					port1 = (XMLNode) childsNode1.elementAt(j);
					if (port1.getNodeType() == XMLNode.ELEMENT)
					{
						String nodeName = (port1.getNodeName()).trim();
						if (nodeName.equals("PARAMETER_ADDED"))
						{
							Vector subChildsNode=port1.getChildNodes();
							for (int k=0 ; k < subChildsNode.size(); k++)
							{
								XMLNode port2 = (XMLNode) subChildsNode.elementAt(k);
								String name1="param";
								// A CommandCode marker triggers the TL1 edit, which blanks values
								// rather than deleting entries, so the param elements stay in
								// place.
								String name2="CommandCode";
								if ((port2.getNodeType() == XMLNode.ELEMENT))
								{
									if (port2.getNodeName().trim().equals(name1) && port2.getAttribute("name").equals(name2) ){
										String k2=moduleHome+File.separator+"conf"+File.separator+"TL1DefaultProperties.xml";
										XMLDataReader snmpDefaultEventPropertiesReader = new XMLDataReader(k2,false);
										XMLNode snmpDefaultEventPropertiesRootNode=snmpDefaultEventPropertiesReader.getRootNode();
										if ( snmpDefaultEventPropertiesRootNode != null) {
											String backUpFile2= confBackUp +File.separator+"TL1DefaultProperties.xml";
											File backUp1 = new File(confBackUp,"TL1DefaultProperties.xml");
											// The TL1 file is backed up once, before any value is
											// cleared.
											XMLDataWriter writer2 = new XMLDataWriter(backUpFile2,snmpDefaultEventPropertiesRootNode);
											Vector rootNodeChilds1=snmpDefaultEventPropertiesRootNode.getChildNodes();
											for(int i1=0 ; i1 < rootNodeChilds1.size(); i1++){
												port2=(XMLNode)rootNodeChilds1.elementAt(i1);
												if(port2.getAttribute("name")!= null && port2.getAttribute("name").equals("CommandCode")){
													// The value attribute is removed and then set to an
													// empty string, so the param keeps a value attribute
													// that is blank.
													port2.removeAttribute("value");
													port2.setAttribute("value","");
													writer2 = new XMLDataWriter(k2,snmpDefaultEventPropertiesRootNode);
													System.out.println("Management Server TL1 Default Properties updated for CommandCode" );
												}
												// AccessId is cleared the same way as CommandCode,
												// although only CommandCode acts as the trigger.
												if(port2.getAttribute("name")!= null && port2.getAttribute("name").equals("AccessId")){
													port2.removeAttribute("value");
													port2.setAttribute("value","");
													writer2 = new XMLDataWriter(k2,snmpDefaultEventPropertiesRootNode);
													System.out.println("Management Server TL1 Default Properties updated for AccessId" );
												}
											}
										}
										else { return false; }
									}
								}
							}
						}
					}
				}
				return true;	}
			else
				return false;
		}
		else {
			// Any other name reaching updateChanges falls through to the false return above; only
			// a null node prints this message.
			System.out.println("Error : Null node Received by updateChange of MsProviderChanges.java");
			return false;
		}
	}

	/**
	 * Returns true only when provider.xml was read, backed up and rewritten. Returns false when
	 * the node is null or not for provider.xml, when it carries neither added providers nor
	 * updated parameters, when the root is missing, or on any exception.
	 */
	private boolean updateProviderChanges(XMLNode changesInfo,String moduleHome,File confDir) {
		if(changesInfo!=null){
			//provider.xml
			String type=null;
			// Maps each TYPE value to its provider block; with two blocks of the same TYPE, the
			// later one replaces the earlier here while types lists the value twice.
			Hashtable providerInfo=new Hashtable();   ///Store All the providerInfo to be added
			Vector types=new Vector();		///Store All the types that has to be added
			boolean isTypeFound=false;
			boolean isParamType=false;
			// Filled by storeUpdateParam with TYPE value → Properties of new parameter values.
			Hashtable paramUpdate=new Hashtable();

			if((((String) changesInfo.getAttribute("name")) != null) && (((String) changesInfo.getAttribute("name")).trim().equals("provider.xml"))) {
				String providerFile = moduleHome+File.separator+"conf"+File.separator+"provider.xml";

				Vector childnode = changesInfo.getChildNodes();
				//Get Type
				for(int i=0;i<childnode.size();i++){

					XMLNode node2 = (XMLNode) childnode.elementAt(i);
					if (node2.getNodeType() == XMLNode.ELEMENT) {
						if ((node2.getNodeName()).trim().equals("PARAMETER_ADDED")){
							Vector node2Child= node2.getChildNodes();
							for(int j=0;j<node2Child.size();j++){
								XMLNode node3 = (XMLNode) node2Child.elementAt(j);
								if (node3.getNodeType() == XMLNode.ELEMENT){
									// A provider block counts as added only once its TYPE param is
									// found; the break stops the scan at that point, and a block
									// without TYPE is ignored.
									if ((node3.getNodeName()).trim().equals("provider")){
										Vector node3Child= node3.getChildNodes();
										for(int k=0;k<node3Child.size();k++){
											XMLNode node4 = (XMLNode) node3Child.elementAt(k);

											if (node4.getNodeType() == XMLNode.ELEMENT){
												if (node4.getAttribute("name").equals("TYPE")){
													type = (String)node4.getAttribute("value");
													System.out.println("provider.xml will be UPDATED for "+type);
													providerInfo.put(type,node3);
													types.addElement(type);
													isTypeFound=true;
													break;
												}
											}
										}
									}
								}
							}
						} else if(node2.getNodeType() == XMLNode.ELEMENT && ((node2.getNodeName()).trim().equals("PARAMETER_UPDATED"))) {
							// Parameter updates count only when storeUpdateParam finds a provider
							// with a TYPE.
							if(storeUpdateParam(node2,paramUpdate))
								isParamType = true;
						}
					}
				}
				// Returning here before touching the file means a change node with nothing usable
				// leaves provider.xml unread and no backup is made.
				if((!isTypeFound)&&(!isParamType))
					return false;
				else {
					try {
						XMLDataReader reader = new XMLDataReader(providerFile, false);
						XMLNode rootNode = reader.getRootNode();

						if ( rootNode == null) {
							return false;
						}

						String backUpFile= confDir +File.separator+"provider.xml";
						File backUp = new File(confDir,"provider.xml");

						// The backup is written before any addition or parameter rewrite, so it
						// always reflects the file as read.
						XMLDataWriter writer = new XMLDataWriter(backUpFile,rootNode);

						// isAlreadyUpdated removes from types every TYPE already present in
						// provider.xml. For example, with changes adding A and B and the file
						// already holding A, types shrinks to [B], the call returns false, and
						// only B's block is appended. If both are present it returns true and
						// nothing is added.
						if((isTypeFound)&&(!isAlreadyUpdated(rootNode,types))){
							for(int i=0;i<types.size();++i){
								XMLNode providerNode = (XMLNode)providerInfo.get(types.elementAt(i));
								// Provider blocks are taken directly from the changes tree and
								// appended under the root in the order of the types vector.
								rootNode.addChildNode(providerNode);
							}
						}
						// Parameter updates run after additions, so they can also rewrite a
						// provider appended just above.
						if(isParamType)
							updateProviderWithParams(rootNode,paramUpdate);
						// Rewrites the live provider.xml with the tree holding any additions and
						// parameter changes.
						writer = new XMLDataWriter(providerFile,rootNode);
						System.out.println("provider.xml UPDATED");
						return true;
					} catch (Exception e) {
						System.err.println(" Error in updating the Configuration Information in the file " + providerFile);
						System.err.println(e);
						e.printStackTrace();
						return false;
					}
				}
			}  else {
				return false;
			}
		} else {
			System.out.println("Error : Null node Received by updateProviderChange of MsProviderChanges.java");
			return false;
		}
	}

	/**
	 * Mutates the caller's types vector. Returns true when response is null, or when every type is
	 * found under a providerlist root; returns false when any type is missing or the root has
	 * another name, in which case the caller appends every remaining type.
	 */
	private boolean isAlreadyUpdated(XMLNode response,Vector types){
		// Removes the types already present in the provider list; true if none is left to be added.
		if(response!=null){
			// Only a root named exactly providerlist is searched; any other root prints a message
			// and counts as not updated.
			if((response.getNodeName().equals("providerlist"))){
				for(int i=0;i<types.size();++i){
					String type=(String)types.elementAt(i);
					Vector tempVector2 = response.getChildNodes();

					for(int k=0;k<tempVector2.size();k++){

						XMLNode singleNode = (XMLNode) tempVector2.elementAt(k);
						if (singleNode.getNodeType() == XMLNode.ELEMENT) {
							if ((singleNode.getNodeName()).trim().equals("provider")){
								Vector node2Child= singleNode.getChildNodes();
								for(int j=0;j<node2Child.size();j++){
									XMLNode node2 = (XMLNode) node2Child.elementAt(j);
									if (node2.getNodeType() == XMLNode.ELEMENT){
										if (node2.getAttribute("name").equals("TYPE")){
											// A provider whose TYPE differs is abandoned at once,
											// so its remaining params are not examined.
											if(!node2.getAttribute("value").equals(type)){
												break;
											}
											// Removing here leaves types holding only the TYPE
											// values that still have to be added.
											types.remove(i);    //If Found Remove Vector
											--i;				 //Decrease the count as the following elements move down.
										}
									}
								}
							}
						}
					}
				}
				// Empty after the scan means every requested TYPE already exists in the file.
				if(types.isEmpty()) //If Types is empty ie no types to be added
					return true;
				else
					return false;
			} else {
				System.out.println("Not Provider list");
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Stores the parameters of the first provider with a TYPE param under PARAMETER_UPDATED into
	 * paramUp and returns true; returns false if no provider has a TYPE.
	 */
	private boolean storeUpdateParam(XMLNode node,Hashtable paramUp){

		Vector childs=node.getChildNodes();
		String type=null;
		boolean isStored=false;
		// One Properties object serves the whole scan, so params of an earlier provider that had
		// no TYPE carry over into the next provider's entry.
		Properties params=new Properties();

		for(int i=0;i<childs.size();++i){
			XMLNode tempNode=(XMLNode)childs.elementAt(i);
			if (tempNode.getNodeType() == XMLNode.ELEMENT){
				if ((tempNode.getNodeName()).trim().equals("provider")){
					Vector node2Child= tempNode.getChildNodes();
					for(int j=0;j<node2Child.size();j++){
						XMLNode childNode = (XMLNode) node2Child.elementAt(j);
						if (childNode.getNodeType() == XMLNode.ELEMENT){
							if (childNode.getAttribute("name").equals("TYPE")) {
								type = (String)childNode.getAttribute("value");
								System.out.println("provider.xml will be UPDATED for "+type);
							}else {
								// Every non-TYPE param becomes a name → value pair; the TYPE param
								// may appear anywhere in the block, since the type check waits
								// until all children are read. For example, TYPE=X, P=1, Q=2 store
								// X → {P=1, Q=2}.
								params.put((String)childNode.getAttribute("name"),(String)childNode.getAttribute("value"));

							}

						}

					}
					// The break makes only the first typed provider count; later provider blocks
					// in the same PARAMETER_UPDATED node are not stored.
					if(type!=null){
						paramUp.put(type,params);
						isStored=true;
						break;
					}

				}
			}
		}

		return isStored;
	}

	/**
	 * For each TYPE key in providerUp, finds matching provider blocks under node, removes one
	 * existing param per key and appends a fresh param with the new value. For example, a block
	 * TYPE=X with P=0, updated with {P=1}, loses its P=0 child and gains param P=1 at the end of
	 * the block.
	 */
	private void updateProviderWithParams(XMLNode node,Hashtable providerUp){

		boolean isFound=false;
		Properties params=new Properties();
		Enumeration keys=providerUp.keys();
		String type=null;
		while(keys.hasMoreElements()){
			type = (String)keys.nextElement();
			Vector tempVec= node.getChildNodes();
			for(int i=0;i<tempVec.size();++i){
				XMLNode tempNode=(XMLNode)tempVec.elementAt(i);
				if (tempNode.getNodeType() == XMLNode.ELEMENT){
					if ((tempNode.getNodeName()).trim().equals("provider")){
						Vector node2Child= tempNode.getChildNodes();
						for(int j=0;j<node2Child.size();j++){
							XMLNode childNode = (XMLNode) node2Child.elementAt(j);
							if (childNode.getNodeType() == XMLNode.ELEMENT){
								if (childNode.getAttribute("name").equals("TYPE")) {
									if((childNode.getAttribute("value")).equals(type)) {
										// params keeps the last matched type's values across loop
										// iterations; it is only read when isFound is set for the
										// current block.
										params=(Properties) providerUp.get(type);
										isFound=true;
										break;
									}
								}
							}
						}
						// Deletion runs before insertion so that each updated parameter ends up as
						// one entry rather than appearing twice.
						if(isFound==true){
							// Remove the old entries of the params to be updated
							Enumeration pramKeys=params.keys();
							while(pramKeys.hasMoreElements()){
								String key=(String)pramKeys.nextElement();
								Vector providerNodes = tempNode.getChildNodes();
								// Only the first child whose name equals the key is deleted,
								// because of the break below; further duplicates of that name
								// remain.
								for(int k=0;k<node2Child.size();k++){
									XMLNode childNode =(XMLNode)providerNodes.elementAt(k);
									if (childNode.getNodeType() == XMLNode.ELEMENT){
										if((childNode.getAttribute("name")).equals(key)) {
											tempNode.deleteChildNode(childNode);
											break;
										}
									}
								}
							}
							// Add the params with their new values
							pramKeys=params.keys();
							// Keys are added in Properties enumeration order, so the order of the
							// new params inside the block is not fixed.
							while(pramKeys.hasMoreElements()){
								String key1=(String)pramKeys.nextElement();
								// Each new param is built as an ELEMENT node named param with name
								// and value attributes, the same shape as the entries it replaces.
								XMLNode updateNode=new XMLNode();
								updateNode.setNodeName("param");
								updateNode.setNodeType(XMLNode.ELEMENT);
								updateNode.setAttribute("name",key1);
								updateNode.setAttribute("value",(String)params.get(key1));
								tempNode.addChildNode(updateNode);
							}
						}
						// Reset for every provider block, so a later block with a different TYPE
						// is not updated with this type's values.
						isFound=false;
					}

				}

			}

		}

	}
	/**
	 * Undoes the ManagedObject provider addition: returns true only when the change node adds a
	 * ManagedObject provider and a provider holding that value is found and deleted from
	 * provider.xml, which is then rewritten without a backup.
	 */
	public boolean  revertChanges(XMLNode htmlChangeInfo,String moduleHome) {
		String providerFile = moduleHome+File.separator+"conf"+File.separator+"provider.xml";
		boolean isFound=false;
		// Only provider.xml change nodes can be reverted; any other name reaches the false return
		// at the end.
		if((((String) htmlChangeInfo.getAttribute("name")) != null) && (((String) htmlChangeInfo.getAttribute("name")).trim().equals("provider.xml"))) {

			Vector childnode = htmlChangeInfo.getChildNodes();
			// First confirms that the change set itself added a provider with a ManagedObject
			// value, so the revert never removes a ManagedObject entry that this change set did
			// not add.
			for(int j=0;j<childnode.size();j++){
				XMLNode childNode = (XMLNode) childnode.elementAt(j);
				if (childNode.getNodeType() == XMLNode.ELEMENT && (childNode.getNodeName()).trim().equals("PARAMETER_ADDED")){
					Vector tempChild = childNode.getChildNodes();
					for (int i=0;i<tempChild.size();i++){

						XMLNode providerNode = (XMLNode) tempChild.elementAt(i);
						if (providerNode.getNodeType() == XMLNode.ELEMENT && (providerNode.getNodeName()).trim().equals("provider")){
							Vector providerChild = providerNode.getChildNodes();
							for(int k =0;k<providerChild.size();k++){
								XMLNode attribNode = (XMLNode) providerChild.elementAt(k);
								String valueN="ManagedObject";
								// Any param whose trimmed value equals ManagedObject matches,
								// whatever its name attribute.
								if (attribNode.getNodeType() == XMLNode.ELEMENT && attribNode.getAttribute("value") != null && ((String) attribNode.getAttribute("value")).trim().equals(valueN)){
									isFound=true;
									break;
								}
							}
							if(isFound)
								break;
						}
					}
				}
				if(isFound)
					break;
			}
			if(!isFound)
				return false;

			XMLDataReader reader = null;
			File providerXml = new  File(providerFile);
			XMLNode rootNode=null;
			boolean isObjectEntered=false;
			XMLNode reqdNode=null;

			reader = new XMLDataReader(providerFile, false);

			// A missing provider.xml counts as failure, with a message, before its root is read.
			if ( !providerXml.exists() ) {
				System.out.println(providerFile + " Not Found !!!");
				return false;
			}

			try {
				rootNode=reader.getRootNode();
				Vector dataVector = rootNode.getChildNodes();
				int i=0;

				// Searches the live file's provider blocks for the first child whose value is
				// ManagedObject.
				for(i=0;i<dataVector.size();i++){
					reqdNode = (XMLNode) dataVector.elementAt(i);
					if (reqdNode.getNodeType() == XMLNode.ELEMENT && (reqdNode.getNodeName()).trim().equals("provider")){
						Vector providerChild = reqdNode.getChildNodes();
						for(int k =0;k<providerChild.size();k++){
							reqdNode = (XMLNode) providerChild.elementAt(k);
							String valueN="ManagedObject";
							if (reqdNode.getAttribute("value") != null && ((String) reqdNode.getAttribute("value")).trim().equals(valueN)){
								isObjectEntered = true;
								// reqdNode was reused for the inner child, so it is reset to the
								// enclosing provider block; the whole provider is deleted, not
								// just the matching param.
								reqdNode = (XMLNode)dataVector.elementAt(i);
								break;
							}
						}

						if(isObjectEntered)
							break;
					}
				}
				if(!isObjectEntered)
					return false;
				// Only the first matching provider is removed; any later ManagedObject provider
				// stays in the file.
				rootNode.deleteChildNode(reqdNode);
				XMLDataWriter writer = new XMLDataWriter(providerFile,rootNode);
				System.out.println("ManagedObject entry in provider.xml REVERT Back" );
				return true;
			} catch (Exception e) {
				System.err.println("In Open" + e);
				e.printStackTrace();
				return false;
			}
		}
		// Reached when the change node is not for provider.xml.
		return false;
	}
}
