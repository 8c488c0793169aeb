/*
 * Computes a managed object's severity by sending a CORBA request through the management server
 * and reading the "severity" entry of the returned table. test() builds the request from the
 * object's statusPollCommand: a plain operation name becomes one Attribute element, while a name
 * containing ".xml" or ".XML" is a file under conf whose top-level elements are parsed once and
 * cached. Copies of those elements pass through replace(), which fills $MO$ placeholders and may
 * hand an ancestor CORBANode back to test() through corbaObj. The flags and corbaObj are reset or
 * consumed within each test() call. When sending fails, updateIOR() reloads and stores the node's
 * IORs.
 */
package com.adventnet.nms.topodb.corba;

import com.adventnet.management.ExceptionListener;
import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.corba.CorbaProperty;
import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CORBAStatusPoller implements UserTester, ExceptionListener
	{
		/**
		 * Management server whose syncSend() carries the request; test() reports undetermined
		 * severity when it is null.
		 */
		private ManagementServer ms=null;
		/**
		 * Discovery process that supplies per-device property tables and the IOR strings re-read
		 * by updateIOR().
		 */
		private CORBADiscProcess corbaDiscPr=null;
		/**
		 * Undetermined severity is taken from this iterator by calling moveToHighest(1) and then
		 * getPreviousCriticality(1).
		 */
		private SeverityIterator s_iter=null;

		//used by replace() to detect an $OBJ$ invokeObj on the first attribute
		private boolean isFirstAttribute;
		/**
		 * Set by replace() when the first top-level element has an invokeObj starting with $OBJ$;
		 * test() then leaves the ORB class, invoke object and interface of the request unset.
		 */
		private boolean invokeObjExists;

		/**
		 * Maps an XML command file name to the Vector of its top-level elements; entries are never
		 * removed, so a changed file is not reread while this instance lives.
		 */
		private Hashtable statusPollHT= new Hashtable();

		/**
		 * The fields start as null, so each branch runs here and binds the shared singletons.
		 */
		public CORBAStatusPoller()
			{
				if(ms==null)
				{
					ms= ManagementServer.getInstance();
				}
				if(corbaDiscPr==null)
				{
					corbaDiscPr= CORBADiscProcess.getHandle();
				}
				if(s_iter==null)
				{
					s_iter= SeverityInfo.getInstance().getIterator();
				}
			}

		/**
		 * Returns special-purpose severity when mo is null or no result arrives, clear when no
		 * command is configured, undetermined when the target has no status-poll IOR or there is
		 * no server, and otherwise the "severity" value from the remote call.
		 */
		public int test(ManagedObject mo, TopoAPI api)
			{
				Element[] anyElement  = null;
				Element createElement = null;

				CorbaProperty goby= new CorbaProperty();
				
				// replace() only ever raises invokeObjExists, so both flags must start each poll
				// cleared.
				isFirstAttribute = false;
				invokeObjExists = false;

				if(mo==null)
				{
					return SeverityInfo.getInstance().getSpecialPurposeSeverity();
				}

				CORBANode iobjCorbaNode = null;

				String statusPollCommand = mo.getProperties().getProperty("statusPollCommand");

				// A missing property or the literal "NULL" means there is nothing to poll, so the
				// object is reported clear and no request is sent.
				if(statusPollCommand == null || "NULL".equals(statusPollCommand))
					return SeverityInfo.getInstance().getClear();

				

				// The match is case-sensitive on two spellings only: "getStatus" takes this
				// single-operation branch, "poll.xml" and "POLL.XML" read a file, and "poll.Xml"
				// is also treated as an operation name.
				if(statusPollCommand.indexOf(".xml") == -1 && statusPollCommand.indexOf(".XML") == -1)
				{
					try
					{
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document document = builder.newDocument();
                        // A fresh empty document serves only to create the one Attribute element
                        // sent below.
                        createElement=document.createElement("Attribute");
					}
					catch(ParserConfigurationException e)
					{
						NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Unable to create DocumentBuilder for generation of the XML "), e);
					}
					catch(Exception e)
					{
						NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Exception while creating the XML to be sent for executing the status poll command on ")+mo.getName(), e);
					}
					// An empty invokeObj leaves the target to the IOR set later; the label
					// "severity" is the same key test() reads from the result table.
					createElement.setAttribute("invokeObj" , "");
					createElement.setAttribute("operation" , statusPollCommand);
					createElement.setAttribute("label" , "severity");
					createElement.setAttribute("returnToUser" , "true");
					goby.setXMLDoc(new Element[]{createElement});
				}
				else
				{
					// On a cache hit the stored Vector is copied into an array; the cached nodes
					// are imported below, not edited.
					if(statusPollHT.containsKey(statusPollCommand))
					{
						Vector tempVector = (Vector)statusPollHT.get(statusPollCommand);
						anyElement = new Element[tempVector.size()];
	
						for(int j = 0; j < anyElement.length; j++)
							anyElement[j] = (Element) tempVector.elementAt(j);
					}
					else
					{
						try
						{
							// The path is rootDir followed directly by "conf", so rootDir must end
							// with a separator; for example "/opt/nms/" and "poll.xml" give
							// "/opt/nms/conf/poll.xml".
							FileInputStream fileinput= new FileInputStream(new StringBuffer().append(PureUtils.rootDir)
																				.append("conf")
																				.append(File.separator)
																				.append(statusPollCommand)
																				.toString());

							InputSource xmlInputSource= new InputSource(fileinput);

							DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
							//external entities are not resolved while reading the command file
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							DocumentBuilder builder= factory.newDocumentBuilder();
							Document rcdtXMLDoc= builder.parse(xmlInputSource);

							Element rootElement= rcdtXMLDoc.getDocumentElement();

							NodeList children= rootElement.getChildNodes();
							int length= children.getLength();
							org.w3c.dom.Node nAttribute;
							Vector attributeVector = new Vector();

							// Only element children of the root are kept; whitespace text and
							// comments between them are skipped.
							for(int i=0; i < length; i++)
							{
								nAttribute= (Node)children.item(i);
					
								if(nAttribute.getNodeType() == Node.ELEMENT_NODE )
									attributeVector.addElement(nAttribute);
							
							}

							anyElement = new Element[attributeVector.size()];
	
							for(int j = 0; j < anyElement.length; j++)
								anyElement[j] = (Element) attributeVector.elementAt(j);

							//Now write the stuff to the HT for the subsequent use.	
							statusPollHT.put(statusPollCommand, attributeVector);
								
						}
						catch(FileNotFoundException fnfe)
						{
							NmsLogMgr.TOPOERR.fail(fnfe.getMessage(), fnfe);

						}
						catch(SAXException sxe)
						{
							NmsLogMgr.TOPOERR.fail(sxe.getMessage(), sxe);
						}
						catch(Exception e)
						{
							NmsLogMgr.TOPOERR.fail(e.getMessage(), e);
						}
					}

					// Each element is deep-imported into a new document so that replace() edits
					// copies and the cached originals keep their placeholders.
					try
					{
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document document = builder.newDocument();
						Element returnAnyElement[];
						int anyLen=anyElement.length;
						returnAnyElement = new Element[anyLen];

                        for(int i=0;i<anyLen;i++)
                        {
                            returnAnyElement[i]=(Element)document.importNode(anyElement[i],true);
							// Only the first top-level element can mark the request as $OBJ$; the
							// flag stays set while replace() recurses into that element's
							// children.
							if(i==0)
								isFirstAttribute = true;
							else
								isFirstAttribute = false;

							replace(mo, returnAnyElement[i]); 
						}	
	
						goby.setXMLDoc(returnAnyElement);	
					
						// getCorbaObject() returns and clears any ancestor CORBANode found for a
						// $PARENT$ invokeObj; that node becomes the target only when no $OBJ$ was
						// seen.
						ManagedObject refObject=getCorbaObject();
						if ((!invokeObjExists)&&(refObject!=null))
							iobjCorbaNode= (CORBANode)refObject;
					}
					catch(Exception e)
					{
						NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Exception while status polling for ")+mo.getName(), e);
					}
				} // Else of if(statusPollCommand.indexOf(".xml") == -1 && statusPollCommand.indexOf(".XML") == -1) 
					
				// Without $OBJ$ the request is aimed at a CORBANode: the resolved ancestor, or
				// else mo itself, which must then be a CORBANode for the cast to succeed.
				if(!invokeObjExists)
				{
					if(iobjCorbaNode==null)
							iobjCorbaNode=(CORBANode)mo;
					String statusPollIOR= iobjCorbaNode.getStatusPollIOR();

					if(statusPollIOR==null || statusPollIOR.equals("NULL"))
					{
						//Criticality is undetermined.
						s_iter.moveToHighest(1);
						return s_iter.getPreviousCriticality(1);
				
					}
					goby.setORBClassName(iobjCorbaNode.getOrbClassName());
					goby.setInvokeObject(statusPollIOR);

					//getting the interface properties
					String key=iobjCorbaNode.getNameRef();
					// The device table is looked up by getNameRef(), whereas updateIOR() looks it
					// up by getName().
					Hashtable deviceProperties=CORBADiscProcess.getHandle().getDeviceProperties(key);
					String interfaceName=null;

					if(deviceProperties.get("interface")!=null)
					{
						interfaceName =(String)deviceProperties.get("interface");
					} // End of if(deviceProperties.get("interface")!=null)

					// The first STATUSPOLL_COMMAND entry may override the device-level interface:
					// a device value "A" with a command value "B" sends "B", and with no command
					// value the device value, possibly null, is kept.
					Hashtable commandPollProperties=(Hashtable)((Vector)deviceProperties.get("STATUSPOLL_COMMAND")).elementAt(0);

					if(commandPollProperties!=null && commandPollProperties.get("interface")!=null)
					{
						interfaceName=(String)commandPollProperties.get("interface");
					} // End of if (commandPollProperties!=null && commandPollProperties.get("interface")!=null)
					goby.setInterfaceName(interfaceName);

					((Property)goby).setComponent(this);
				} // End of if(!invokeObjExists)

				if(ms==null)
				{
					//criticality is undetermined
					s_iter.moveToHighest(1);
					return s_iter.getPreviousCriticality(1);
				}
				Hashtable result= null;
				try
				{
					// syncSend() blocks until the server returns an event.
					ManagementServerResultEvent event= ms.syncSend(goby);

					// When there is an error string or a thrown exception, the node's IORs are
					// reloaded so the next poll uses fresh references; result stays null and the
					// severity falls back to special-purpose.
					if(event.getErrString()==null)
					{
						result=(Hashtable)event.getResult();
					}
					else
					{
						 if(mo instanceof CORBANode)
							updateIOR((CORBANode)mo,api);
					}
				}
				catch(Exception e)
				{
					NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Exception while status polling for ")+mo.getName(), e);
					if(mo instanceof CORBANode)
						updateIOR((CORBANode)mo, api);
				}
				// Default when the request failed or returned an error.
				int criticality= SeverityInfo.getInstance().getSpecialPurposeSeverity();
				if(result!=null)
				{
					criticality= ((Integer)result.get("severity")).intValue();
				}
				if(criticality!=SeverityInfo.getInstance().getClear())
				{
					return criticality;
				}
				return SeverityInfo.getInstance().getClear();
			}

		/**
		 * Reloads both IORs from the discovery properties keyed by the node's name and persists
		 * the node through api; a missing IOR is stored as "NULL", the same sentinel test() checks
		 * before sending.
		 */
		private void updateIOR(CORBANode cn, TopoAPI api)
			{
				String deviceName=cn.getName();
				Hashtable dev=corbaDiscPr.getDeviceProperties(deviceName);
				String ior=corbaDiscPr.getIOR("STATUSPOLL_COMMAND", dev);
				if(ior!=null)
					cn.setStatusPollIOR(ior);
				else
					//very good to set this because the comparison may get failed for null
					cn.setStatusPollIOR("NULL");

				ior=corbaDiscPr.getIOR("DATAPOLL_OBJECT",dev);
				if(ior!=null)
					cn.setDataPollIOR(ior);
				else
					//very good to set this because the comparison may get failed for null
					cn.setDataPollIOR("NULL");

				try
				{
					// Update failures are only logged, and the new IOR values already set on cn
					// are not rolled back.
					api.updateObject(cn,true, false);
				}
				catch(AccessDeniedException ade)
				{
					NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Exception while updating the dataPollIOR and statusPollIOR for CORBANode ")+cn.getName(), ade);
				}
				catch(Exception e)
				{
					NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Exception while updating the dataPollIOR and statusPollIOR for CORBANode ")+cn.getName(), e);
				}
			}

		//handle any exception
		public void processException(Property goby, Exception e)
			{
				// Receives the failing request property and the exception; it only logs them and
				// changes no severity.
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Exception in CORBA Status Poller "), e);
			}	

		//substitutes $MO$<property>$ placeholders with the managed object's properties
		//and resolves a $PARENT$ invokeObj to the nearest CORBANode ancestor
		private void replace(ManagedObject mo, Element element)
		{
			// Attributes of this element are rewritten in place; child elements are handled by the
			// recursion at the end.
			NamedNodeMap argumentNodeMap= element.getAttributes();
			int argsLength= argumentNodeMap.getLength();
			Node attrs;
			
			for (int j=0; j< argsLength; j++)
			{
				attrs=(Node)argumentNodeMap.item(j);
                
				if((attrs.getNodeType() == Node.ATTRIBUTE_NODE))
				{
					String nodeValue=attrs.getNodeValue();
				
					//Indicating that this has to be executed in MO
					//Do it when 1st attribute is encountered
					if(isFirstAttribute && nodeValue.trim().startsWith("$OBJ$") && attrs.getNodeName().equals("invokeObj"))
						invokeObjExists=true;
					// The $PARENT$ test uses the trimmed value; such values skip $MO$
					// substitution, only an invokeObj attribute is then resolved, and other
					// $PARENT$ attributes stay as they are.
					if (!nodeValue.trim().startsWith("$PARENT$"))
					{
						//First occ of $MO.. and the $ after that
						int ind1 = nodeValue.trim().indexOf("$MO$");	
						// Trace: "$MO$name$-x" gives ind1 0 and ind2 8, so the property "name"
						// replaces the placeholder, followed by "-x"; with no closing $, as in
						// "id=$MO$ipAddress", the rest of the string is the name. A missing
						// property is concatenated as "null".
						while (ind1 != -1)
						{
							int ind2 =nodeValue.trim().indexOf("$",ind1+4);
							String propertyName ;
							if( ind2 == -1 )
							{
								ind2 = nodeValue.trim().length()-1;
								propertyName =  nodeValue.trim().substring(ind1+4);
							}
							else
								propertyName = nodeValue.trim().substring(ind1+4,ind2);
							String propValue = mo.getProperties().getProperty(propertyName);
							// The rebuilt value comes from the trimmed string, so leading and
							// trailing spaces are dropped; the search then restarts from the
							// beginning to find the next placeholder.
							nodeValue =  nodeValue.trim().substring(0,ind1)+propValue+ nodeValue.trim().substring(ind2+1);
							ind1 = nodeValue.trim().indexOf("$MO$");
						}// While loop ends 

						//Set back the modified node
						attrs.setNodeValue(nodeValue);	
					}
					else if( attrs.getNodeName().equals("invokeObj"))
					{
						try
						{
							ManagedObject mObject=(ManagedObject)null;
							// The walk starts from mo's parent key, so mo itself is never chosen;
							// each step fetches the parent by name through TopoAPI, and an address
							// whose parent is a plain node whose parent is a CORBANode ends at
							// that CORBANode.
							ManagedObject hmo=(ManagedObject)mo.clone();
							TopoAPI topo=(TopoAPI)NmsUtil.getAPI("TopoAPI");
							// Breaking out of the labelled block when the chain ends, on a null
							// parent key or a failed lookup, skips setCorbaObject, so nothing is
							// recorded.
							findParent:
							{
								do
								{
									String parentKey=hmo.getParentKey();
									if(parentKey==null)
										break findParent;
									mObject=topo.getByName(parentKey);
									if(mObject==null)
										break findParent;
									hmo=mObject;
									
								}while(!(mObject instanceof CORBANode));
								setCorbaObject(mObject);
							}
						}catch(Exception e)
						{
							NmsLogMgr.POLLERR.fail(e.getMessage(), e);
						}
						// The invokeObj is blanked whether or not an ancestor was found, so the
						// $PARENT$ text never reaches the server.
						nodeValue="";
						attrs.setNodeValue(nodeValue);
					} // End of else if( attrs.getNodeName().equals("invokeObj"))
				} // End of if((attrs.getNodeType() == Node.ATTRIBUTE_NODE))
			} //End of for (int j=0; j< argsLength; j++)

			// The recursion reuses the same mo and flags, so nested elements get the same
			// substitutions.
			NodeList children= element.getChildNodes();
			int length= children.getLength();
			Node modifiedNode=(Node)null;

			for(int i=0; i < length; i++)
			{
				modifiedNode= (Node)children.item(i);
		  
				if(modifiedNode.getNodeType() == Node.ELEMENT_NODE )
					replace(mo, (Element)modifiedNode);
			} // End of for(int i=0; i < length; i++)
		} // End of replace(ManagedObject mo, Element element)

		/**
		 * One-shot hand-off from replace() to test(); when several $PARENT$ attributes resolve,
		 * the last one found wins.
		 */
		private ManagedObject corbaObj=(ManagedObject)null;

		private void setCorbaObject(ManagedObject mObject)
		{
			corbaObj=mObject;
		}// End of setCorbaObject(ManagedObject mObject)

		/**
		 * Returns a clone and clears the field, so a resolved ancestor is used by at most one
		 * request.
		 */
		private ManagedObject getCorbaObject()
		{
			if(corbaObj==null)
				return (ManagedObject)null;
			ManagedObject temp=(ManagedObject)corbaObj.clone();
			corbaObj=(ManagedObject)null;
			return temp;
		}//End of getCorbaObject()
	}//End of class CORBAStatusPoller
