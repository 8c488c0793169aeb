/*
 * Fetches performance data from the application server's performance servlet through
 * WASDataCollector and turns the returned XML into nested Properties maps. getProperties picks one
 * of two walkers: in ND mode with no node and server chosen, getNodesAndServesFromXML lists each
 * node's servers; otherwise getPropertiesFromXML builds a tree of metrics per node and server,
 * grouped by module. Both walkers parse through parseXML, which retries once on a cleaned copy of
 * the text. The metric walker turns each leaf element into one named integer value through
 * putBeanModuleProperties, using isDataNode to tell metric leaves from grouping elements.
 * Connection settings are set only by the constructors, so one instance stands for one monitored
 * target.
 */
package com.me.apm.server.websphere.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Holds the connection settings for one target; each constructor fills a subset and the rest keep
 * the field defaults below.
 */
public class WebSphereServletDataCollector {

	private String host = null;
	private String username = "test";
	private String password = "test";
	private int port;
	/**
	 * SOAP port passed to WASDataCollector; 8880 is used when the constructor doesn't take one.
	 */
	private int soapport = 8880;
	private String resourceName = null;
	/**
	 * Compared with "ND" in getProperties; any other value, including this default, leads to the
	 * full metric walk.
	 */
	private String mode = "BASE";
	/**
	 * ndhost and ndport are only forwarded to WASDataCollector; nothing in this class reads them
	 * otherwise.
	 */
	private String ndhost = null;
	private String ndport = null;
	/**
	 * When both nodeName and nodeServerName are null or empty in ND mode, only the node and server
	 * list is built.
	 */
	private String nodeName = null;
	private String nodeServerName = null;
	public String xmlResp = null;
	/**
	 * Forwarded to WASDataCollector; false unless the ten- or thirteen-argument constructor sets
	 * it.
	 */
	private boolean sslenabled = false;

	/**
	 * Stays "-1" unless the thirteen-argument constructor sets it; nothing in this class reads it.
	 */
	public String resourceId = "-1";

	/**
	 * Keeps host and port only; credentials, SOAP port and mode keep their field defaults, which
	 * main relies on.
	 */
	public WebSphereServletDataCollector(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Same as the two-argument form, with an explicit SOAP port.
	 */
	public WebSphereServletDataCollector(String host, int port, int soap) {
		this.host = host;
		this.port = port;
		this.soapport = soap;
	}

	/**
	 * Adds credentials and the resource name; mode stays BASE, so getProperties runs the metric
	 * walk.
	 */
	public WebSphereServletDataCollector(String host, int port, int soap, String user, String pass, String name) {
		this.host = host;
		this.port = port;
		this.soapport = soap;
		this.username = user;
		this.password = pass;
		this.resourceName = name;
	}

	/**
	 * Adds the ND deployment settings; the node and server names stay null, so in ND mode this
	 * form gets the node list.
	 */
	public WebSphereServletDataCollector(String host, int port, int soap, String user, String pass, String name, String mode, String ndhost, String ndport) {
		this.host = host;
		this.port = port;
		this.soapport = soap;
		this.username = user;
		this.password = pass;
		this.resourceName = name;
		this.mode = mode;
		this.ndhost  = ndhost;
		this.ndport  = ndport;
	}

	/**
	 * Same as the nine-argument form plus sslenabled.
	 */
	public WebSphereServletDataCollector(String host, int port, int soap, String user, String pass, boolean sslenabled, String name, String mode, String ndhost, String ndport) {
		this.host = host;
		this.port = port;
		this.soapport = soap;
		this.username = user;
		this.password = pass;
		this.sslenabled = sslenabled;
		this.resourceName = name;
		this.mode = mode;
		this.ndhost  = ndhost;
		this.ndport  = ndport;
	}

	/**
	 * The only constructor that sets nodeName, nodeServerName and resourceId; pass non-empty names
	 * in ND mode to get metrics instead of the node list.
	 */
	public WebSphereServletDataCollector(String host, int port, int soap, String user, String pass, boolean sslenabled, String name, String mode, String ndhost, String ndport, String node, String nodeServer, String resourceId) {
		this.host = host;
		this.port = port;
		this.soapport = soap;
		this.username = user;
		this.password = pass;
		this.sslenabled = sslenabled;
		this.resourceName = name;
		this.mode = mode;
		this.ndhost  = ndhost;
		this.ndport  = ndport;
		this.nodeName = node;
		this.nodeServerName = nodeServer;
		this.resourceId = resourceId;
	}

	/**
	 * Fetches the raw XML and hands it to one walker; returns null when WASDataCollector gives no
	 * data. A SAXParseException, such as one rethrown by parseXML when its retry fails, becomes a
	 * WASDataCollectionException asking for PMI to be enabled. Other failures are rethrown with
	 * their message, but one whose message is null or the text "null" is only printed, and toRet
	 * is returned as it stands.
	 */
	public Properties getProperties() throws WASDataCollectionException {
		Properties toRet = null;
		try {
			byte[] data =
			WASDataCollector.getPerfServletData(this.host, this.port, this.username, this.password, this.sslenabled, this.resourceName, this.mode, this.soapport, this.nodeName, this.nodeServerName, this.ndport, this.ndhost);
			if (data != null) {
				// For ND without a selected node and server, only the node/server list is collected
				if (this.mode.equals("ND") && (this.nodeName == null || "".equals(this.nodeName)) && (this.nodeServerName == null || "".equals(this.nodeServerName))) {
					toRet = getNodesAndServesFromXML(data);
				} else {
					toRet = getPropertiesFromXML(data);
				}
			}
			AMLog.info("WebSphereServletDataCollector :: return properties :: " + toRet);
		} catch (SAXParseException spe) {
			spe.printStackTrace();
			throw new WASDataCollectionException(
								"WebSphereServletDataCollector :: Please ensure that PMI is enabled in the Websphere Application Server. ");
		} catch (Exception e) {
			e.printStackTrace();
			String temp = e.getMessage();
			if (temp != null && !temp.equals("null")) {
				throw new WASDataCollectionException(e.getMessage());
			}
		}
		return toRet;

	}

	/**
	 * Builds a map from each Node element's name attribute to an ArrayList of its Server names.
	 * Example: a Node named n1 with Servers s1 and nodeagent gives n1 -> [s1]. A node with only
	 * excluded servers still gets an empty list, and a repeated node name replaces the earlier
	 * list.
	 */
	private Properties getNodesAndServesFromXML(byte[] data) throws Exception {
		Document doc = WebSphereServletDataCollector.parseXML(data);
		// Children of the Document, so the root element is among them; a doctype or comment beside
		// it fails the element check and is skipped.
		NodeList monitorNodes = doc.getChildNodes();
		int monitorNodesSize = monitorNodes.getLength();

		Properties properties = new Properties();
		ArrayList<String> list = null;
		for (int i = 0; i < monitorNodesSize; i++) {
			Node monitorNode = monitorNodes.item(i);
			if (monitorNode.getNodeType() == Node.ELEMENT_NODE) {
				if (monitorNode.getNodeName().equals("PerformanceMonitor")) {
					NodeList nodeNodes = monitorNode.getChildNodes();
					int nodeNodesSize = nodeNodes.getLength();
					for (int j = 0; j < nodeNodesSize; j++) {
						Node nodeNode = nodeNodes.item(j);
						if (nodeNode.getNodeType() == Node.ELEMENT_NODE) {
							if (nodeNode.getNodeName().equals("Node")) {
								NodeList serverNodes = nodeNode.getChildNodes();

								Element node = (Element) nodeNode;
								String nodename = node.getAttribute("name");

								// A fresh list per Node element, stored in the map before the loop
								// below fills it.
								list = new ArrayList<String>();
								properties.put(nodename, list);

								int serverNodesSize = serverNodes.getLength();

								for (int k = 0; k < serverNodesSize; k++) {
									Node serverNode = serverNodes.item(k);

									if (serverNode.getNodeType() == Node.ELEMENT_NODE) {
										// Matched case-insensitively here, while
										// getPropertiesFromXML needs the exact name Server.
										if (serverNode.getNodeName().equalsIgnoreCase("Server")) {
											Element server = (Element) serverNode;
											String servername = server.getAttribute("name");

											// nodeagent and dmgr are left out here just as in
											// getPropertiesFromXML.
											if(!servername.equals("nodeagent") && !servername.equals("dmgr")){
												list.add(servername);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return properties;

	}

	/**
	 * Parses the servlet response with the builder from SecurityUtil and RSSResolver for entity
	 * lookup. If the first parse throws SAXException, it retries once on a cleaned copy of the
	 * text. When both attempts fail, the second attempt's exception is thrown.
	 */
	public static Document parseXML(byte[] data) throws Exception {
		// doc stays null if a non-SAX exception hits the first attempt, and the method then
		// returns null instead of throwing.
		Document doc = null;
		DocumentBuilder docBuilder = null;
		try {
			docBuilder  = SecurityUtil.getDocumentBuilder();
			RSSResolver rss = new RSSResolver();
			docBuilder.setEntityResolver(rss);
			// The system ID "/advent" is the base for resolving relative references, such as the
			// DTD path the retry writes in.
			doc = docBuilder.parse(new ByteArrayInputStream(data),
						"/advent");
			// normalize merges adjacent text nodes, so the walkers see one text node per run of
			// text.
			doc.getDocumentElement().normalize();
			AMLog.info("WebSphereServletDataCollector :: parseXML :: parsing completed : doc : " + doc);
		}

		catch (SAXException e) {
			AMLog.debug("WebSphereServletDataCollector :: parseXML :: SAXException : "+e.getMessage());
			AMLog.debug("WebSphereServletDataCollector :: parseXML :: Trying to reparse the xml...");
			// Declared outside the inner try so the failure log below can show the cleaned text.
			String tempData = "";
			try {
				// new String(data) decodes with the platform default charset, and getBytes below
				// encodes with the same one.
				tempData = new String(data).trim();
				// Strips the "- " marker a browser puts before collapsible tags, so "- <Node"
				// becomes "<Node".
				tempData = tempData.replaceAll("- <", "<");
				// restore the doctype of a browser-rendered copy of the xml
				tempData = tempData.replace("(View Source for full doctype...)", "SYSTEM \"/wasPerfTool/dtd/performancemonitor.dtd\"");
				doc = docBuilder.parse(new ByteArrayInputStream(tempData.getBytes()),
						"/advent");
				doc.getDocumentElement().normalize();
				AMLog.info("WebSphereServletDataCollector :: parseXML :: parsing completed : doc : " + doc);
			} catch (Exception e1) {
				AMLog.debug("WebSphereServletDataCollector :: parseXML :: Exception Occurred again not able to parse the xml : "+tempData);
				e1.printStackTrace();
				// Rethrowing lets getProperties turn a SAXParseException into its PMI message.
				throw e1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}


	/**
	 * Walks the PerformanceMonitor, Node and Server elements and returns a map keyed
	 * "node:server", e.g. "n1:s1". Each value is a Properties holding Availability plus one entry
	 * per recognised module, whose value is that module's own props; nodeagent and dmgr servers
	 * are skipped. Exceptions from parseXML, or from number parsing in putBeanModuleProperties,
	 * propagate to getProperties.
	 */
	private Properties getPropertiesFromXML(byte[] data) throws Exception {
		Document doc = parseXML(data);
		NodeList monitorNodes = doc.getChildNodes();
		int monitorNodesSize = monitorNodes.getLength();

		Properties properties = new Properties();
		for (int i = 0; i < monitorNodesSize; i++) {
			Node monitorNode = monitorNodes.item(i);
			if (monitorNode.getNodeType() == Node.ELEMENT_NODE) {
				if (monitorNode.getNodeName().equals("PerformanceMonitor")) {
					NodeList nodeNodes = monitorNode.getChildNodes();
					int nodeNodesSize = nodeNodes.getLength();
					for (int j = 0; j < nodeNodesSize; j++) {
						Node nodeNode = nodeNodes.item(j);
						if (nodeNode.getNodeType() == Node.ELEMENT_NODE) {
							if (nodeNode.getNodeName().equals("Node")) {
								NodeList serverNodes = nodeNode.getChildNodes();
								Element node = (Element) nodeNode;
								String nodename = node.getAttribute("name");

								int serverNodesSize = serverNodes.getLength();
								for (int k = 0; k < serverNodesSize; k++) {
									Node serverNode = serverNodes.item(k);
									if (serverNode.getNodeType() == Node.ELEMENT_NODE) {
										if (serverNode.getNodeName().equals("Server")) {
											Element server = (Element) serverNode;
											String servername = server.getAttribute("name");
											if(!servername.equals("nodeagent") && !servername.equals("dmgr")){
												NodeList moduleNodes = serverNode.getChildNodes();
												int moduleNodesSize = moduleNodes.getLength();

												// getChildNodes counts whitespace text too, so the
												// length is zero only for an empty element such as a
												// self-closed Server; such a server gets
												// Availability false, and any other gets true.
												if(moduleNodesSize == 0){
													// Reuses an existing entry when the same node and
													// server appear twice, so a repeat updates
													// Availability without dropping modules already
													// stored.
													if (properties.get(nodename+":"+servername) != null) {
														Properties old = (Properties)properties.get(nodename+":"+servername);
														old.put("Availability", "false");
														properties.put(nodename+":"+servername, old);
													}else{
														Properties p = new Properties();
														p.put("Availability", "false");
														properties.put(nodename+":"+servername, p);
													}
												}else{
													if (properties.get(nodename+":"+servername) != null) {
														Properties old = (Properties)properties.get(nodename+":"+servername);
														old.put("Availability", "true");
														properties.put(nodename+":"+servername, old);
													}else{
														Properties p = new Properties();
														p.put("Availability", "true");
														properties.put(nodename+":"+servername, p);
													}
												}

												// Each element child is one module; props is new per
												// module and is stored under the module name at the
												// end of this iteration.
												for (int l = 0; l < moduleNodesSize; l++) {
													Node moduleNode = moduleNodes.item(l);
													if (moduleNode.getNodeType() == Node.ELEMENT_NODE) {
														String moduleName = moduleNode.getNodeName();

														Properties props = new Properties();

														/*
														 * EJB Beans Monitor LEVEL
														 */
														if (moduleName.equals("beanModule")) {
															NodeList ejbModuleNodes = moduleNode.getChildNodes();
															int ejbModuleNodesSize = ejbModuleNodes.getLength();
															for (int m = 0; m < ejbModuleNodesSize; m++) {
																Node ejbModuleNode = ejbModuleNodes.item(m);
																if (ejbModuleNode.getNodeType() == Node.ELEMENT_NODE) {
																	if (ejbModuleNode.getNodeName().equals("EJBModule")) {
																		String ejbModuleName = null;
																		String earName = null;
																		String jarName = null;
																		ArrayList<Properties> list = null;

																		NamedNodeMap ejbModuleNodeAttributes = ejbModuleNode.getAttributes();
																		int ejbModuleNodeAttributesLength = ejbModuleNodeAttributes.getLength();
																		for (int n = 0; n < ejbModuleNodeAttributesLength; n++) {
																			Node ejbModuleNameNode = ejbModuleNodeAttributes.item(n);
																			if (ejbModuleNameNode.getNodeName().equals("name")) {
																				ejbModuleName = ejbModuleNameNode.getNodeValue();
																				// The name is split at the first # into ear and jar
																				// names, e.g. app.ear#beans.jar gives earName
																				// app.ear and jarName beans.jar; beans of every
																				// EJBModule in one ear share the single list under
																				// earName.
																				int ejbModuleNameIndex = ejbModuleName.indexOf("#");
																				if (ejbModuleNameIndex != -1) {
																					earName = ejbModuleName.substring(0, ejbModuleNameIndex);
																					jarName = ejbModuleName.substring(ejbModuleNameIndex + 1);

																					if (props.containsKey(earName)) {
																						list = (ArrayList<Properties>) props.get(earName);
																						break;
																					} else {
																						list = new ArrayList<Properties>();
																						props.put(earName, list);
																						break;
																					}
																				}
																			}
																		}

																		if (ejbModuleName != null) {
																			NodeList ejbModuleChildNodes = ejbModuleNode.getChildNodes();
																			int ejbModuleChildNodesSize = ejbModuleChildNodes.getLength();
																			for (int n = 0; n < ejbModuleChildNodesSize; n++) {
																				Node ejbModuleChildNode = ejbModuleChildNodes.item(n);
																				if (ejbModuleChildNode.getNodeType() == Node.ELEMENT_NODE) {
																					String ejbModuleChildNodeName = ejbModuleChildNode.getNodeName();
																					// Only element children whose names start with ejb
																					// and contain a dot, such as ejb.stateless, are
																					// bean-type groups.
																					if (ejbModuleChildNodeName.startsWith("ejb") && ejbModuleChildNodeName.indexOf(".") != -1) {
																						// The four standard group names are swapped for
																						// display keys that are stored as BeanType; any
																						// other ejb name is kept as it is.
																						if (ejbModuleChildNodeName.equals("ejb.stateful")) {
																							ejbModuleChildNodeName = "am.webclient.websphere.ejb.stateful";
																						} else if (ejbModuleChildNodeName.equals("ejb.stateless")) {
																							ejbModuleChildNodeName = "am.webclient.websphere.ejb.stateless";
																						} else if (ejbModuleChildNodeName.equals("ejb.entity")) {
																							ejbModuleChildNodeName = "am.webclient.websphere.ejb.entity";
																						} else if (ejbModuleChildNodeName.equals("ejb.messageDriven")) {
																							ejbModuleChildNodeName = "am.webclient.websphere.ejb.messagedriven";
																						}

																						NodeList propertiesNodes = ejbModuleChildNode.getChildNodes();
																						int propertiesNodesSize = propertiesNodes.getLength();
																						for (int o = 0; o < propertiesNodesSize; o++) {
																							Node propertiesNode = propertiesNodes.item(o);

																							NodeList propertiesChildNodes = propertiesNode.getChildNodes();
																							int propertiesChildNodesSize = propertiesChildNodes.getLength();
																							// An element counts as a bean only if it has a
																							// beanModule.methods child; text nodes have no
																							// children, so they never qualify.
																							boolean isBean = false;
																							for (int p = 0; p < propertiesChildNodesSize; p++) {
																								Node propertiesChildNode = propertiesChildNodes.item(p);
																								if (propertiesChildNode.getNodeName().equals("beanModule.methods")) {
																									isBean = true;
																								}
																							}

																							if (isBean) {
																								Properties individualProps = new Properties();
																								// Added to the list before it is filled, so the
																								// entry held in props is the one that gets the
																								// values.
																								list.add(individualProps);

																								String beanName = propertiesNode.getNodeName();
																								individualProps.put("BeanName", beanName);
																								individualProps.put("EarName", earName);
																								individualProps.put("JarName", jarName);
																								individualProps.put("BeanType", ejbModuleChildNodeName);

																								// Every child except beanModule.methods is offered
																								// to putBeanModuleProperties, which ignores names it
																								// doesn't map.
																								for (int p = 0; p < propertiesChildNodesSize; p++) {
																									Node propertiesChildNode = propertiesChildNodes.item(p);
																									if (!propertiesChildNode.getNodeName().equals("beanModule.methods")) {
																										putBeanModuleProperties(individualProps, propertiesChildNode);
																									}
																								}

																								if (ejbModuleChildNodeName.equals("ejb.stateful")) {
																									individualProps.put("PoolSize", "-1");
																								}

																								if (ejbModuleChildNodeName.equals("ejb.stateless") || ejbModuleChildNodeName.equals("ejb.messageDriven")) {
																									individualProps.put("ActivateCount", "-1");
																									individualProps.put("PassivateCount", "-1");
																									individualProps.put("ActivationTime", "-1");
																									individualProps.put("PassivationTime", "-1");
																								}

																								if (ejbModuleChildNodeName.equals("ejb.messageDriven")) {
																									individualProps.put("ReadyBeans", "-1");
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
														/*
														 * Web Modules LEVEL
														 */
														else if (moduleName.equals("webAppModule")) {
															NodeList webModuleNodes = moduleNode.getChildNodes();
															int webModuleNodesSize = webModuleNodes.getLength();
															for (int m = 0; m < webModuleNodesSize; m++) {
																Node webModuleNode = webModuleNodes.item(m);
																if (webModuleNode.getNodeType() == Node.ELEMENT_NODE) {
																	if (webModuleNode.getNodeName().equals("WebModule")) {
																		String webModuleName = null;
																		String earName = null;
																		String warName = null;
																		ArrayList<Properties> webAppPropsList =  null;
																		ArrayList<Properties> servletPropsList =  null;

																		NamedNodeMap webModuleNodeAttributes = webModuleNode.getAttributes();
																		int webModuleNodeAttributesLength = webModuleNodeAttributes.getLength();
																		for (int n = 0; n < webModuleNodeAttributesLength; n++) {
																			Node webModuleNameNode = webModuleNodeAttributes.item(n);
																			if (webModuleNameNode.getNodeName().equals("name")) {
																				webModuleName = webModuleNameNode.getNodeValue();
																				// As with EJB modules the name is split at #, but
																				// the value under earName here is a Properties
																				// holding two lists, WebAppProperties and
																				// ServletProperties, made on first sight of the ear
																				// and reused by later WARs of the same ear.
																				int webModuleNameIndex = webModuleName.indexOf("#");
																				if (webModuleNameIndex != -1) {
																					earName = webModuleName.substring(0, webModuleNameIndex);
																					warName = webModuleName.substring(webModuleNameIndex + 1);

																					if(props.containsKey(earName)) {
																						Properties temp = (Properties)props.get(earName);
																						if(temp != null){
																							webAppPropsList =  (ArrayList<Properties>)temp.get("WebAppProperties");
																							servletPropsList =  (ArrayList<Properties>)temp.get("ServletProperties");

																							if(webAppPropsList == null) {
																								webAppPropsList =  new ArrayList<Properties>();
																								temp.put("WebAppProperties", webAppPropsList);
																							}

																							if(servletPropsList == null) {
																								servletPropsList =  new ArrayList<Properties>();
																								temp.put("ServletProperties", servletPropsList);
																							}
																						}
																					}

																					// The lists are still null only when the ear is new,
																					// so fresh ones are made and stored; the break ends
																					// the attribute scan.
																					if(webAppPropsList == null) {
																						Properties temp = new Properties();
																						webAppPropsList =  new ArrayList<Properties>();
																						temp.put("WebAppProperties", webAppPropsList);

																						servletPropsList =  new ArrayList<Properties>();
																						temp.put("ServletProperties", servletPropsList);
																						props.put(earName, temp);
																						break;
																					}
																				}
																			}
																		}

																		// Each WebModule adds one webApp entry carrying
																		// EarName and WarName and one servlet entry to the
																		// lists of its ear.
																		if (webModuleName != null) {
																			Properties servletIndividualProps = new Properties();
																			Properties webAppIndividualProps = new Properties();
																			servletPropsList.add(servletIndividualProps);
																			webAppPropsList.add(webAppIndividualProps);
																			webAppIndividualProps.put("EarName", earName);
																			webAppIndividualProps.put("WarName", warName);

																			NodeList webModuleChildNodes = webModuleNode.getChildNodes();
																			int webModuleChildNodesSize = webModuleChildNodes.getLength();
																			for (int n = 0; n < webModuleChildNodesSize; n++) {
																				Node webModuleChildNode = webModuleChildNodes.item(n);
																				if (webModuleChildNode.getNodeType() == Node.ELEMENT_NODE) {
																					String webModuleChildNodeName = webModuleChildNode.getNodeName();
																					// Only the webAppModule.servlets child is read; its
																					// metric leaves all write into the one webApp entry,
																					// so a later leaf with the same key overwrites an
																					// earlier one.
																					if (webModuleChildNodeName.equals("webAppModule.servlets")) {
																						NodeList webModuleServletNodes = webModuleChildNode.getChildNodes();
																						int webModuleServletNodesSize = webModuleServletNodes.getLength();
																						List<Properties> servletList = new ArrayList<Properties>();
																						for (int o2 = 0; o2 < webModuleServletNodesSize; o2++) {
																							Node webModuleServletNode = webModuleServletNodes.item(o2);
																							if (webModuleServletNode.getNodeType() == Node.ELEMENT_NODE) {
																								if(isDataNode(webModuleServletNode)) {
																									putBeanModuleProperties(webAppIndividualProps, webModuleServletNode);
																								}
																							}
																						}
                  servletIndividualProps.put(warName, servletList);
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
														/*
														 * Web Sessions Module LEVEL
														 */
														else if (moduleName.equals("servletSessionsModule")) {
															NodeList servletModuleNodes = moduleNode.getChildNodes();
															int servletModuleNodesSize = servletModuleNodes.getLength();
															// The whole module becomes one entry, listed under
															// the module name, with EarName and WarName both set
															// to that name so it has the same shape as web
															// module rows.
															List<Properties> list = new ArrayList<Properties>();
															props.put(moduleName, list);
															Properties individualProps = new Properties();
															list.add(individualProps);

															individualProps.put("EarName", moduleName);
															individualProps.put("WarName", moduleName);

															// Each direct child is offered as a metric;
															// whitespace text nodes have no children and add
															// nothing.
															for (int m = 0; m < servletModuleNodesSize; m++) {
																putBeanModuleProperties(individualProps, servletModuleNodes.item(m));
															}
														}
														/*
														 * Connection Pool Module LEVEL
														 */
														else if (moduleName.equals("connectionPoolModule")) {
															// Two levels: each non-leaf child is a pool type,
															// listed under its element name, and each non-leaf
															// grandchild is one pool whose own children supply
															// its metrics; metric leaves sitting directly at
															// either level are skipped.
															NodeList cpModuleNodes = moduleNode.getChildNodes();
															int cpModuleNodesSize = cpModuleNodes.getLength();
															for (int m = 0; m < cpModuleNodesSize; m++) {
																Node cpModuleNode = cpModuleNodes.item(m);
																if (cpModuleNode.getNodeType() == Node.ELEMENT_NODE) {
																	if (!isDataNode(cpModuleNode)) {
																		List<Properties> list = new ArrayList<Properties>();

																		String poolType = cpModuleNode.getNodeName();
																		props.put(poolType, list);
																		NodeList cpModuleChildNodes = cpModuleNode.getChildNodes();
																		int cpModuleChildNodesSize = cpModuleChildNodes.getLength();
																		for (int n = 0; n < cpModuleChildNodesSize; n++) {
																			Node cpModuleChildNode = cpModuleChildNodes.item(n);
																			if (cpModuleChildNode.getNodeType() == Node.ELEMENT_NODE) {
																				if (!isDataNode(cpModuleChildNode)) {
																					Properties individualProps = new Properties();
																					list.add(individualProps);

																					String poolName = cpModuleChildNode.getNodeName();
																					individualProps.put("PoolName", poolName);
																					individualProps.put("PoolType", poolType);

																					NodeList cpModulePropertiesNodes = cpModuleChildNode.getChildNodes();
																					int cpModulePropertiesNodesSize = cpModulePropertiesNodes.getLength();
																					for (int o = 0; o < cpModulePropertiesNodesSize; o++) {
																						putBeanModuleProperties(individualProps, cpModulePropertiesNodes.item(o));
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
														/*
														 * JVMRuntime Module LEVEL
														 */
														else if (moduleName.equals("jvmRuntimeModule")) {
															// JVM metrics go straight into props, with no
															// per-item grouping.
															NodeList jvmModuleNodes = moduleNode.getChildNodes();
															int jvmModuleNodesSize = jvmModuleNodes.getLength();
															for (int m = 0; m < jvmModuleNodesSize; m++) {
																putBeanModuleProperties(props, jvmModuleNodes.item(m));
															}
														}
														/*
														 * System Monitor LEVEL
														 */
														else if (moduleName.equals("systemModule")) {
															// System metrics are flat in props, like the JVM
															// ones.
															NodeList systemModuleNodes = moduleNode.getChildNodes();
															int systemModuleNodesSize = systemModuleNodes.getLength();
															for (int m = 0; m < systemModuleNodesSize; m++) {
																putBeanModuleProperties(props, systemModuleNodes.item(m));
															}
														}
														/*
														 * Transaction Monitor LEVEL
														 */
														else if (moduleName.equals("transactionModule")) {
															// Transaction metrics are flat in props too.
															NodeList transModuleNodes = moduleNode.getChildNodes();
															int transModuleNodesSize = transModuleNodes.getLength();
															for (int m = 0; m < transModuleNodesSize; m++) {
																putBeanModuleProperties(props, transModuleNodes.item(m));
															}
														}
														/*
														 * Thread Pool Monitor LEVEL
														 */
														else if (moduleName.equals("threadPoolModule")) {
															// Each non-leaf child is one thread pool, stored as
															// its own Properties under the pool's element name,
															// so a repeated name replaces the earlier pool.
															NodeList tpModuleNodes = moduleNode.getChildNodes();
															int tpModuleNodesSize = tpModuleNodes.getLength();
															for (int m = 0; m < tpModuleNodesSize; m++) {
																Node tpModuleNode = tpModuleNodes.item(m);
																if (tpModuleNode.getNodeType() == Node.ELEMENT_NODE) {
																	if(!isDataNode(tpModuleNode)) {
																		Properties individualProps = new Properties();
																		String poolName = tpModuleNode.getNodeName();
																		props.put(poolName, individualProps);
																		individualProps.put("ThreadPoolName", poolName);

																		NodeList tpModuleChildNodes = tpModuleNode.getChildNodes();
																		int tpModuleChildNodesSize = tpModuleChildNodes.getLength();
																		for (int n = 0; n < tpModuleChildNodesSize; n++) {
																			putBeanModuleProperties(individualProps, tpModuleChildNodes.item(n));
																		}
																	}
																}
															}
														}
														// unknown modules are not recorded
														else {
															// continue skips the store below, so no empty props
															// is recorded for such a module.
															continue;
														}

														// Stores props under the module name in the server
														// entry made by the Availability step; a second
														// module of the same name replaces the first.
														if (properties.get(nodename+":"+servername) != null) {
															Properties old = (Properties)properties.get(nodename+":"+servername);
															old.put(moduleName, props);
															properties.put(nodename+":"+servername, old);
														}else{
															Properties p = new Properties();
															p.put(moduleName, props);
															properties.put(nodename+":"+servername, p);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return properties;
	}

	/**
	 * Reads one metric element: among its children, a PerfNumericInfo gives its val attribute, a
	 * PerfLoadInfo its currentValue and a PerfStatInfo its mean. The value is truncated to an int
	 * string and stored under the key mapped from the element's own name; with several info
	 * children the last one read wins. No info child, an unmapped name or a text node adds
	 * nothing, while a non-numeric value throws NumberFormatException to the caller.
	 */
	private void putBeanModuleProperties(Properties individualProps, Node propertiesChildNode) {
		NodeList infoNodes = propertiesChildNode.getChildNodes();
		int infoNodesSize = infoNodes.getLength();

		String value = null;
		for (int i = 0; i < infoNodesSize; i++) {
			Node infoNode =  infoNodes.item(i);
			String perfNumericNodeName = infoNode.getNodeName();

			String attributeName = null;
			if (perfNumericNodeName.equals("PerfNumericInfo")) {
				attributeName = "val";
			}
			else if(perfNumericNodeName.equals("PerfLoadInfo")) {
				attributeName = "currentValue";
			}
			else if(perfNumericNodeName.equals("PerfStatInfo")) {
				attributeName = "mean";
			}

			if(attributeName != null) {
				NamedNodeMap infoNodeAttributes = infoNode.getAttributes();
				int infoNodeAttributesSice = infoNodeAttributes.getLength();
				for (int j = 0; j < infoNodeAttributesSice; j++) {
					Node infoValueNode =  infoNodeAttributes.item(j);
					if(infoValueNode.getNodeName().equals(attributeName)) {
						// Double parsing accepts forms like 1.5E3, which become 1500 after the
						// cast; values beyond the int range are clamped to Integer.MAX_VALUE or
						// Integer.MIN_VALUE.
						value = infoValueNode.getNodeValue();
						// truncate to an integer, e.g. 0.0 becomes 0
						value =  String.valueOf((int)Double.parseDouble(value));
					}
				}
			}
		}

		// Keys are the names stored for the rest of the program; several server-side spellings
		// share one key, e.g. both cpuUtilization and ProcessCpuUsage land in CpuUtilization, and
		// WaitTime lands in AvgWaitTime.
		if(value != null) {
			String propertyName = propertiesChildNode.getNodeName();
			String key = null;
			if (propertyName.equals("creates")) {
				key = "CreateCount";
			}
			else if (propertyName.equals("removes")) {
				key = "RemoveCount";
			}
			else if (propertyName.equals("activates")) {
				key = "ActivateCount";
			}
			else if (propertyName.equals("passivates")) {
				key = "PassivateCount";
			}
			else if(propertyName.equals("instantiates")) {
				key = "InstantiateCount";
			}
			else if (propertyName.equals("destroys")) {
				key = "DestroyCount";
			}
			else if (propertyName.equals("loads")) {
				key = "LoadCount";
			}
			else if (propertyName.equals("stores")) {
				key = "StoreCount";
			}
			else if (propertyName.equals("readyCount")) {
				key = "ReadyBeans";
			}
			else if(propertyName.equals("concurrentLives")) {
				key = "ConcurrentLives";
			}
			else if(propertyName.equals("totalMethodCalls")) {
				key = "TotalMethodCalls";
			}
			else if (propertyName.equals("poolSize")) {
				key = "PoolSize";
			}
			else if(propertyName.equals("activationTime")) {
				key = "ActivationTime";
			}
			else if(propertyName.equals("passivationTime")) {
				key = "PassivationTime";
			}
			else if(propertyName.equals("avgMethodRt")) {
				key = "AvgMethodResponseTime";
			}
			else if (propertyName.equals("loadTime")) {
				key = "LoadTime";
			}
			else if (propertyName.equals("storeTime")) {
				key = "StoreTime";
			}
			else if (propertyName.equals("numLoadedServlets")) {
				key = "NumLoadedServlets";
			}
			else if (propertyName.equals("numReloads")) {
				key = "NumReloads";
			}
			else if (propertyName.equals("numCreates")) {
				key = "NumCreates";
			}
			else if (propertyName.equals("numDestroys")) {
				key = "NumDestroys";
			}
			else if (propertyName.equals("numAllocates")) {
				key = "NumAllocates";
			}
			else if (propertyName.equals("numReturns")) {
				key = "NumReturns";
			}
			else if (propertyName.equals("concurrentWaiters")) {
				key = "ConcurrentWaiters";
			}
			else if (propertyName.equals("prepStmtCacheDiscards")) {
				key = "PreparedStatementCacheDiscards";
			}
			else if (propertyName.equals("faults")) {
				key = "Faults";
			}
			else if (propertyName.equals("avgWaitTime")) {
				key = "AvgWaitTime";
			}
			else if (propertyName.equals("avgUseTime")) {
				key = "AvgUseTime";
			}
			else if (propertyName.equals("percentUsed")) {
				key = "PercentUsed";
			}
			else if (propertyName.equals("percentMaxed")) {
				key = "PercentMaxed";
			}
			else if (propertyName.equals("totalMemory")) {
				key = "TotalMemory";
			}
			else if (propertyName.equals("freeMemory")) {
				key = "FreeMemory";
			}
			else if (propertyName.equals("usedMemory")) {
				key = "UsedMemory";
			}
			else if (propertyName.equals("upTime")) {
				key = "UpTime";
			}
			else if (propertyName.equals("cpuUtilization")) {
				key = "CpuUtilization";
			}
			else if (propertyName.equals("avgCpuUtilization")) {
				key = "AvgCpuUtilization";
			}
			else if (propertyName.equals("globalTransBegun")) {
				key = "GlobalTransBegun";
			}
			else if (propertyName.equals("globalTransInvolved")) {
				key = "GlobalTransInvolved";
			}
			else if (propertyName.equals("globalTranDuration")) {
				key = "GlobalTranDuration";
			}
			else if (propertyName.equals("globalCommitDuration")) {
				key = "GlobalCommitDuration";
			}
			else if (propertyName.equals("globalTransCommitted")) {
				key = "GlobalTransCommitted";
			}
			else if (propertyName.equals("globalTransRolledBack")) {
				key = "GlobalTransRolledBack";
			}
			else if (propertyName.equals("localTransBegun")) {
				key = "LocalTransBegun";
			}
			else if (propertyName.equals("localCommitDuration")) {
				key = "LocalCommitDuration";
			}
			else if (propertyName.equals("localTransCommitted")) {
				key = "LocalTransCommitted";
			}
			else if (propertyName.equals("localTransRolledBack")) {
				key = "LocalTransRolledBack";
			}
			else if (propertyName.equals("numOptimization")) {
				key = "NumOptimization";
			}
			else if (propertyName.equals("threadCreates")) {
				key = "ThreadCreates";
			}
			else if (propertyName.equals("threadDestroys")) {
				key = "ThreadDestroys";
			}
			else if (propertyName.equals("DeclaredThreadHungCount")) {
				key = "DeclaredThreadHungCount";
			}
			else if (propertyName.equals("activeThreads")) {
				key = "ActiveThreads";
			}
			else if (propertyName.equals("totalRequests")) {
				key = "TotalRequests";
			}
			else if (propertyName.equals("concurrentRequests")) {
				key = "ConcurrentRequests";
			}
			else if (propertyName.equals("responseTime")) {
				key = "ResponseTime";
			}
			else if (propertyName.equals("numErrors")) {
				key = "NumErrors";
			}
			else if (propertyName.equals("createdSessions")) {
				key = "CreatedSessions";
			}
			else if (propertyName.equals("invalidatedSessions")) {
				key = "InvalidatedSessions";
			}
			else if (propertyName.equals("affinityBreaks")) {
				key = "AffinityBreaks";
			}
			else if (propertyName.equals("activeSessions")) {
				key = "ActiveSessions";
			}
			else if(propertyName.equals("ProcessCpuUsage")) {
				key = "CpuUtilization";
			}
			else if(propertyName.equals("FreePoolSize")) {
				key = "FreePoolSize";
			}
			else if(propertyName.equals("WaitTime")) {
				key = "AvgWaitTime";
			}
			else if(propertyName.equals("PercentUsed")) {
				key = "PercentUsed";
			} else if (propertyName.equals("ActiveCount")) {
				key = "ActiveCount";
			}
			// An unknown element name leaves key null, so its value is dropped.
			if(key != null) {
				individualProps.put(key, value);
			}
		}
	}

	/**
	 * True when any direct child is named PerfNumericInfo, PerfLoadInfo or PerfStatInfo, that is
	 * when the node is a metric leaf putBeanModuleProperties can read; grouping elements such as a
	 * pool type return false, as does a node with no children.
	 */
	private boolean isDataNode(Node node) {
		NodeList infoNodes = node.getChildNodes();
		int infoNodesSize = infoNodes.getLength();

		for (int i = 0; i < infoNodesSize; i++) {
			Node infoNode =  infoNodes.item(i);
			String perfNumericNodeName = infoNode.getNodeName();
			if (perfNumericNodeName.equals("PerfNumericInfo")) {
				return true;
			}
			else if(perfNumericNodeName.equals("PerfLoadInfo")) {
				return true;
			}
			else if(perfNumericNodeName.equals("PerfStatInfo")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Expects host in args[0] and port in args[1] and runs one collection with all other defaults;
	 * a missing argument or a non-numeric port ends in the catch, which only prints and logs.
	 */
	public static void main(String args[]) {
		try {
			WebSphereServletDataCollector collector = new WebSphereServletDataCollector(args[0], Integer.parseInt(args[1]));
			Properties props = collector.getProperties();
			AMLog.debug("WebSphereServletDataCollector : props " + props);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("WebSphereServletDataCollector : Message: " +  e.getMessage());
		}
	}
}
