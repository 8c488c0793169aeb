/*
 * Polls CORBA agents for each PolledData it is given, using an XML request template named by the
 * poll's OID and loaded from the conf directory. Each template is parsed once and cached by OID,
 * and every poll deep-copies it into a fresh document so that replace() can fill $MO$ and $PARENT$
 * placeholders from the node without touching the cache. replace() also sets the invokeObjExists
 * flag and the parent CORBA object that collectData reads right after it. The filled elements go
 * to ManagementServer.syncSend, the returned values are added to one CollectedInfo, and that is
 * handed to StoreData after the loop.
 */
package com.adventnet.nms.poll.corba;

import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.corba.CorbaProperty;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.corba.CORBADiscProcess;
import com.adventnet.nms.topodb.corba.CORBANode;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
*Corba Related Work 
*/

public class CorbaPollProvider implements ProtocolProvider{

	/**
	 * Caches, per trimmed OID, the Vector of top-level Element children of that template's root;
	 * entries are only ever added, so later edits to a template file are not seen by this
	 * instance.
	 */
	Hashtable pollHT = new Hashtable();
	/**
	 * Cleared only after the startup wait finishes; an interrupted sleep leaves it true, so the
	 * wait is tried again on the next call.
	 */
	boolean firstTime = true;
    public CorbaPollProvider()
    {
    }
    public void collectData(Vector allPolledDatas) 
	{
		// On the first call after a non-fresh start, waits five minutes (1000*60*5 ms) before
		// polling; a fresh start skips the wait.
		if(firstTime&&(! NmsUtil.isFreshStart()))
		{
			try{Thread.sleep(1000*60*5);firstTime = false;}catch(InterruptedException ie){;}
		}
		// One CollectedInfo gathers the values from every PolledData in this call, all stamped
		// with this single start time.
		CollectedInfo collectedInfo = new CollectedInfo();
		collectedInfo.setTime(System.currentTimeMillis());
		ManagedObject node = null;
		Element[] xmlDoc = null;
		CorbaProperty cProperty = null;
		TopoAPI topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		CORBANode corbaNode = null;
		for(int i=0; i < allPolledDatas.size(); i++)
		{
			// The flags set by replace() are reset per PolledData so one poll's template cannot
			// affect the next.
			isFirstAttribute = false;
			invokeObjExists = false;
			xmlDoc = null;
			corbaNode = null;
			Vector xmlList = null ;
			NodeList nl = null ;
           
			PolledData poll = (PolledData)allPolledDatas.elementAt(i);
			String pollOid = poll.getOid().trim();
                // A cache hit rebuilds the Element array from the cached Vector; a miss parses the
                // file below.
                if(pollHT.containsKey(pollOid))
                {
                    xmlList = (Vector)pollHT.get(pollOid);
                    int xmlListLen = xmlList.size();
                    xmlDoc = new Element[xmlListLen];
                    for(int i1=0; i1 < xmlListLen; i1++)
                    {
                        xmlDoc[i1] = (Element) xmlList.elementAt(i1); 
                    }
                }
                else
                {
                    // If loading fails, xmlDoc stays null and this PolledData is skipped.
                    try{// load the XML document from the conf folder
                    // getConfFile throws FileNotFoundException for names that resolve outside
                    // conf, which the catch below logs like a missing file.
                    java.io.FileInputStream fltemp = 
                    new java.io.FileInputStream(getConfFile(pollOid));
                    InputSource isc = new InputSource(fltemp);
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // external entities are not resolved
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    DocumentBuilder parser = factory.newDocumentBuilder();
                    Document dc = parser.parse(isc);
                    Element docElement = dc.getDocumentElement();
                    nl = docElement.getChildNodes();
                    int xmlnl_len = nl.getLength(); 
                    xmlList = new Vector();
                    for (int j=0;j<xmlnl_len;j++)
                    {
                        Node n1 = nl.item(j); 
                        // Only element children are kept; text and comment nodes between them are
                        // dropped, so index 0 is the first element.
                        if(n1.getNodeType() == Node.ELEMENT_NODE)
                        { 
                            xmlList.addElement(n1);
                        }
                    }
                    int xmlListLen = xmlList.size();
                    xmlDoc = new Element[xmlListLen];
                    for(int i1=0; i1 < xmlListLen; i1++)
                    {
                        xmlDoc[i1] = (Element) xmlList.elementAt(i1);
                    } 

                    // Cached only after a successful parse, so a file that fails is read again on
                    // each poll.
                    pollHT.put(pollOid, xmlList);
                }
                catch(FileNotFoundException fnfe)
                {
                    NmsLogMgr.POLLERR.fail(fnfe.getMessage(),fnfe);
                }
                catch(SAXException sax)
                {

                    NmsLogMgr.POLLERR.fail(sax.getMessage(),sax);
                    }catch (Exception ex){
                        NmsLogMgr.POLLERR.fail(ex.getMessage(),ex);
                    }
                }
		if(xmlDoc == null)
		{
			continue;
		}
		int xmlDocLen = xmlDoc.length;
		cProperty = new CorbaProperty();
		String nodekey  = poll.getParentObj();
		collectedInfo.setAgent(nodekey) ;
		try{  

			ManagementServer dManagementServer = ManagementServer.getInstance(); 
			
			node = topoAPI.getByName(nodekey);
			// importNode with deep=true copies each cached element into this new document, so
			// replace() edits the copy and the cached template stays as loaded.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element[] xmlDoc1 = new Element[xmlDocLen];
			//copying elements
			for(int i1 = 0; i1 < xmlDocLen; i1++) {
				xmlDoc1[i1] = (Element)doc.importNode(xmlDoc[i1],true);
				// isFirstAttribute is true only while the first element and its descendants are
				// processed, which is the only place an $OBJ$ invokeObj is recognised.
				if(i1 == 0)
				{
					isFirstAttribute = true;
				}
				else
				{
					isFirstAttribute = false;
				}
				replace(node,xmlDoc1[i1]);
			}
			cProperty.setXMLDoc(xmlDoc1); // set the XML document
			// When the template already names its invoke object with $OBJ$, the invoke IOR, ORB
			// class and interface are not set here.
			if(invokeObjExists == false)
			{
				// A CORBANode found through a $PARENT$ invokeObj is used first; otherwise the
				// polled node itself is cast to CORBANode. corbaNode is reset for every PolledData.
				ManagedObject corbaObject = getCorbaObject();
				if(corbaObject != null)
				{
					corbaNode = (CORBANode)corbaObject;
				}
				if(corbaNode == null)
				{
					corbaNode = (CORBANode)node;
				}
				
				cProperty.setInvokeObject(corbaNode.getDataPollIOR()); // set the corba interface
				cProperty.setORBClassName(corbaNode.getOrbClassName()); // set the ORB class name
			
				CORBADiscProcess devDiscovery = CORBADiscProcess.getHandle();
				Hashtable ht =devDiscovery.getDeviceProperties(corbaNode.getNameRef());
				String interfaceName = null;
				if(ht.get("interface") != null)
				{
					interfaceName = (String)ht.get("interface");
				}
                                // the interface of the DATAPOLL_OBJECT overrides the device interface
                                Hashtable dataPollHt = (Hashtable)((Vector)ht.get("DATAPOLL_OBJECT")).elementAt(0);
                                if((dataPollHt != null) && (dataPollHt.get("interface")!= null))
                                {
                                    interfaceName = (String)dataPollHt.get("interface");  
                                }
			        cProperty.setInterfaceName(interfaceName); // set the interface
		}
			// syncSend blocks until the management server answers; a null answer is logged below
			// as a likely template problem.
			ManagementServerResultEvent rEvent = 
			(ManagementServerResultEvent)dManagementServer.syncSend(cProperty);
			if(rEvent != null) 
			{
				if(rEvent.getErrString() == null) 
					{

					Hashtable dc = (Hashtable)rEvent.getResult(); 
					
					// Each key of the result Hashtable is one returned attribute; a value whose
					// text parses as a long is stored as a number, otherwise as a string.
					for(Enumeration e = dc.keys(); e.hasMoreElements(); ) 
					{
						String key = (String)e.nextElement();
						Object oinst = dc.get(key);
				// For multiple polled data a new MultiplePolledData with the poll's id and
				// properties is made per key and the key is the instance; a plain PolledData uses
				// instance "-1". For example a result {ifIn="42"} stores the long 42 under
				// instance ifIn.
				if(poll.getIsMultiplePolledData())
				{
					MultiplePolledData mpolledData = new MultiplePolledData();
					mpolledData.setId(poll.getId());
					mpolledData.setProperties(poll.getProperties());
					
					try{
						long l = Long.parseLong(oinst.toString());
						collectedInfo.setValue(mpolledData,l,key);
					}catch(NumberFormatException nfe)
					{				
						collectedInfo.setValue(mpolledData,oinst.toString(),key);
					}
				}else
					{
						try{
							long l = Long.parseLong(oinst.toString());
							collectedInfo.setValue(poll,l,"-1");
						}catch(NumberFormatException nfe)
						{
							collectedInfo.setValue(poll,oinst.toString(),"-1");
						}
					}
				
					}
				} 
		else 
			{

			if (node instanceof com.adventnet.nms.topodb.corba.CORBANode){
				CORBADiscProcess devDiscovery = CORBADiscProcess.getHandle();
				Hashtable corbaDeviceProps =devDiscovery.getDeviceProperties(corbaNode.getNameRef());
				// A COMM_FAILURE error text makes the provider fetch a fresh DATAPOLL_OBJECT IOR
				// from the discovery properties and save it on the node; the literal "NULL" is
				// stored when discovery has none.
				if (rEvent.getErrString().indexOf("org.omg.CORBA.COMM_FAILURE") != -1) {
						String dataPollIor = devDiscovery.getIOR("DATAPOLL_OBJECT",corbaDeviceProps); // update only the dataPollIOR
						if(dataPollIor != null) 
						{
							corbaNode.setDataPollIOR(dataPollIor);	
						}
						else
						{
							corbaNode.setDataPollIOR("NULL");	
						}
						try {
								// Update failures go to the topology error log and do not stop the
								// loop.
								topoAPI.updateObject(corbaNode,true,false);
							}
						catch(RemoteException al)
							{
								NmsLogMgr.TOPOERR.fail(
								NmsUtil.GetString(" Exception while updating the dataPollIOR for CORBANode ")+nodekey,al);
							}
						catch(AccessDeniedException al)
							{
								NmsLogMgr.TOPOERR.fail(
								NmsUtil.GetString(" Exception while updating the dataPollIOR for CORBANode ")+nodekey,al);
							}
				}
				else
				{
					NmsLogMgr.POLLERR.fail(NmsUtil.GetString(" Error while doing DataCollection  for the agent ")+nodekey+"   "+rEvent.getErrString(),null);
				}
	
		
                        }	
               
		} 
			
	} 
			else 
			{

			NmsLogMgr.POLLERR.fail(NmsUtil.GetString(" ManagementServerResultEvent is null when collecting the data for the agent ")+nodekey+NmsUtil.GetString(" Check whether the "+pollOid+ " (dataidentifier xml) file is correct"),null);
			}		
		} catch(Exception ex) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString(" Error while doing DataCollection for the agent  ")+nodekey,ex);
                }
    }

		// StoreData is created once per call, after every PolledData has been handled, even when
		// none produced values.
		new StoreData(collectedInfo);
	}

	private boolean isFirstAttribute = false;
	/**
	 * Set true by replace() when the first element carries an invokeObj starting with $OBJ$;
	 * collectData resets it per PolledData.
	 */
	private boolean invokeObjExists = false;
	/**
	 * Rewrites attribute values of element and its element descendants in place, depth first. A
	 * value starting with $PARENT$ becomes empty; if that attribute is invokeObj, the nearest
	 * CORBANode ancestor of node is stored first through setCorbaObject. Other values have each
	 * $MO$name$ token replaced by node's property name.
	 */
	private void replace(ManagedObject node, Element element){
		
		NamedNodeMap nodeMap = element.getAttributes(); 
		int nodeMapLen = nodeMap.getLength();

			for(int i = 0; i < nodeMapLen; i++){
				Node attribNode = nodeMap.item(i);
                                String nodeVal="";
				if(attribNode.getNodeType() == Node.ATTRIBUTE_NODE){
				                nodeVal = attribNode.getNodeValue(); 
					//if the invoke object attribute is filled as $OBJ$ then it is already filled as corbaobject
					if(isFirstAttribute==true && (nodeVal.trim().startsWith("$OBJ$"))&&(attribNode.getNodeName().equals("invokeObj")))
					{
						invokeObjExists = true;
					}
					
					if(nodeVal.trim().startsWith("$PARENT$")) 
					{
						if(attribNode.getNodeName().equals("invokeObj"))
						{
							try
							{
								ManagedObject temp_node;
								String key;
								temp_node=(ManagedObject)node.clone();
								TopoAPI topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");						
								// walk up the parents until a CORBANode is found
								while(temp_node != null && (key=temp_node.getParentKey())!=null)
								{
									temp_node=topoAPI.getByName(key);
									if(temp_node instanceof com.adventnet.nms.topodb.corba.CORBANode)
									{	
										setCorbaObject(temp_node);
										break ;
									}
								}
							}
							catch(Exception ex)
							{
								NmsLogMgr.POLLERR.fail(ex.getMessage(),ex);
							}


						}
			
						attribNode.setNodeValue("");
					}
					else
					{
			                	for(int index=nodeVal.trim().indexOf("$MO$"); index != -1 ; index=nodeVal.trim().indexOf("$MO$"))
						{
					             			String varName="";
				      	              		int endIndex = nodeVal.trim().indexOf("$",index+4); 			
				              			if(endIndex == -1)
							{
								endIndex = (nodeVal.trim().length()-1);
						       		varName = nodeVal.trim().substring(index+4);
							}
				
							else
					       		{
					      			varName = nodeVal.trim().substring(index+4,endIndex);
						        }
						         		
					     		// A missing property gives null, which the concatenation below
					     		// writes as the text null.
					     		String value = node.getProperties().getProperty(varName);
				      
							// Indexes come from the trimmed value, so leading and trailing spaces
							// are dropped from the result.
							nodeVal = (nodeVal.trim().substring(0,index)+value+nodeVal.trim().substring(endIndex+1));
					       	}
					attribNode.setNodeValue(nodeVal);
					}
				}
			}
			NodeList nl = element.getChildNodes();
			int nl_len = nl.getLength();
			Node n1 = null;

			// Child elements get the same node and flags, so placeholders at any depth are filled.
			for (int j=0;j<nl_len;j++) 
			{

				n1 = (Node)nl.item(j);
				if(n1.getNodeType() == Node.ELEMENT_NODE)
				{

					replace(node,(Element)n1);
				}
			}

	}

/**
 * Resolves name under PureUtils.rootDir + "conf" and compares canonical paths; a name such as
 * ../x.xml whose canonical path is not below the conf directory gets FileNotFoundException instead
 * of a File.
 */
private static File getConfFile(String name) throws IOException
{
	File confDir = new File(PureUtils.rootDir+"conf");
	File file = new File(PureUtils.rootDir+"conf"+File.separator+name);
	String base = confDir.getCanonicalPath();
	// The trailing separator stops a sibling directory such as conf2 from passing the prefix
	// check.
	if(!base.endsWith(File.separator))
	{
		base = base + File.separator;
	}
	if(!file.getCanonicalPath().startsWith(base))
	{
		throw new FileNotFoundException(name);
	}
	return file;
}

/**
 * Holds the CORBANode ancestor found by replace() until collectData takes it through
 * getCorbaObject.
 */
private ManagedObject MO=null;
private void setCorbaObject(ManagedObject mo)
{MO=mo;}
/**
 * Returns a clone of the stored object and clears it, so an ancestor found for one PolledData is
 * used at most once; returns null when nothing was stored.
 */
private ManagedObject getCorbaObject()
{
if(MO==null)
return null;
ManagedObject retmo=(ManagedObject)MO.clone();
MO=null;
return retmo;
}

}
