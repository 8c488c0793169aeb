/*
 * Collects cluster and server details over the JMX MBeanServerConnection held in the server field.
 * The public collectors open a domain runtime connection on first use when server is null. They
 * find MBeans by ObjectName pattern through getMBeans and read attributes through
 * getAttributeValues, which hands values back as strings that callers parse. getClustersAndServers
 * builds cluster beans with their member servers, then asks getServerDetails for every domain
 * server not already placed in a cluster. getAdminDetails instead uses a plain runtime connection,
 * reconnects to the admin server and writes its host and port into the shared serverProperties.
 */
package com.adventnet.appmanager.server.framework.datacollection.weblogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class WeblogicClusterDC {
	
	/**
	 * Shared by every method and replaced by each successful connect; it stays null while the
	 * first connection attempt keeps failing.
	 */
	private MBeanServerConnection server;
	
	/**
	 * Passed to WeblogicConnection on each connect; getAdminDetails overwrites its givenhost and
	 * PORT entries.
	 */
	Properties serverProperties;
	WeblogicConnection connection = new WeblogicConnection();
	
	public WeblogicClusterDC(Properties props) {
		this.serverProperties  = props;
	}
	
	/**
	 * Returns a raw map whose "clusters" key holds a List of WeblogicClusterBean and whose
	 * "nonClusteredServers" key holds a List of WeblogicServerBean; both keys are present even
	 * when their lists are empty.
	 */
	public Map getClustersAndServers() {
		
		List<WeblogicClusterBean> clusterBeans = new ArrayList<>();
		List<WeblogicServerBean> nonClusteredServers = new ArrayList<>();
		Map toReturn = new HashMap<>();
		
		Set<String> clusterNames = new HashSet<>();
		Set<String> serverNames = new HashSet<>();
		
		// If connecting fails, server stays null, getMBeans returns an empty list and both result
		// lists come back empty.
		if(server == null) {
			connectToDomainRunTimeMBean();
		}

		List<ObjectName> clusterObjNames = getMBeans("com.bea:Type=Cluster,*");
		
		if(clusterObjNames != null && !clusterObjNames.isEmpty()) {
			String[] clusterConfig_param = {"ClusterAddress","DefaultLoadAlgorithm","MulticastAddress","MulticastPort","MulticastBufferSize"};
			try {
				for(ObjectName clusterObj : clusterObjNames) {
					String clusterName = clusterObj.getKeyProperty("Name");
					
					// A cluster name already seen makes the loop skip that MBean, so each cluster
					// appears once.
					if(!clusterNames.contains(clusterName))
						clusterNames.add(clusterName);
					else
						continue;
					
					Properties clusterConfigs = getAttributeValues(clusterObj, clusterConfig_param);

					// A cluster whose configuration attributes could not be read is left out, and
					// because its member names are never recorded, its servers end up in the
					// non-clustered list.
					if(clusterConfigs != null && !clusterConfigs.isEmpty()) {
						WeblogicClusterBean clusterBean = new WeblogicClusterBean();
						
						clusterBean.setClusterName(clusterName);
						
						clusterBean.setClusterAddress(clusterConfigs.getProperty("ClusterAddress"));
						clusterBean.setLoadAlgorithm(clusterConfigs.getProperty("DefaultLoadAlgorithm"));
						clusterBean.setMulticastAddress(clusterConfigs.getProperty("MulticastAddress"));
						
						// Port and buffer size stay 0 when their attribute is missing; a value
						// that fails to parse throws and ends the loop.
						if(clusterConfigs.getProperty("MulticastPort") != null)
							clusterBean.setMulticastPort(Integer.parseInt(clusterConfigs.getProperty("MulticastPort")));
						
						if(clusterConfigs.getProperty("MulticastBufferSize") != null)
							clusterBean.setBufferSize(Long.parseLong(clusterConfigs.getProperty("MulticastBufferSize")));
						
						// The cluster MBean's Servers attribute gives the member ObjectNames,
						// which getServerDetails reads with no skip set.
						ObjectName[] serverObjNames = (ObjectName[]) server.getAttribute(clusterObj, "Servers");
						List<WeblogicServerBean> serverMBeans = getServerDetails(serverObjNames, null);
						
						clusterBean.getServers().addAll(serverMBeans);
						
						// Member names are recorded so the domain-wide pass skips them; for
						// example, with ms1 and ms2 in a cluster and ms3 alone, only ms3 lands in
						// nonClusteredServers.
						serverNames.addAll(serverMBeans.stream().map(WeblogicServerBean::getName).collect(Collectors.toSet()));
						
						clusterBeans.add(clusterBean);
					}
					
				}
			} catch (Exception ex) {
				// An exception stops the remaining clusters but keeps those already added, and the
				// non-clustered pass below still runs.
				ex.printStackTrace();
			}
		}
		
		// Passing null ObjectNames makes getServerDetails read every server of the domain, minus
		// the clustered names.
		nonClusteredServers.addAll(getServerDetails(null, serverNames));
		
		toReturn.put("clusters", clusterBeans);
		toReturn.put("nonClusteredServers", nonClusteredServers);
		
		return toReturn;
	}
	
	/**
	 * Returns one bean per distinct ClusterRuntime name, carrying only the name and the five
	 * counters; configuration fields and servers stay unset.
	 */
	public List<WeblogicClusterBean> getClusterPerfData() {
		
		List<WeblogicClusterBean> clusterBeans = new ArrayList<>();
		Set<String> clusterNames = new HashSet<>();
		
		String[] clusterPerf_param = {"ForeignFragmentsDroppedCount","FragmentsReceivedCount","FragmentsSentCount","MulticastMessagesLostCount","ResendRequestsCount"};
		
		if(server == null) {
			connectToDomainRunTimeMBean();
		}

		List<ObjectName> clusterObjNames = getMBeans("com.bea:Type=ClusterRuntime,*");
		
		if(clusterObjNames != null && !clusterObjNames.isEmpty()) {
			try {
				for(ObjectName clusterRTObjName : clusterObjNames) {
					String clusterName = clusterRTObjName.getKeyProperty("Name");
					
					if(!clusterNames.contains(clusterName))
						clusterNames.add(clusterName);
					else
						continue;
					
					//perf data
					Properties clusterPerfs = getAttributeValues(clusterRTObjName, clusterPerf_param);
					
					// A counter missing from the reply stays 0, and a runtime MBean with no
					// readable counter yields no bean.
					if(clusterPerfs != null && !clusterPerfs.isEmpty()) {
						
						WeblogicClusterBean clusterBean = new WeblogicClusterBean();
						
						clusterBean.setClusterName(clusterName);
						
						if(clusterPerfs.getProperty("ForeignFragmentsDroppedCount") != null)
							clusterBean.setFfDropped(Long.parseLong(clusterPerfs.getProperty("ForeignFragmentsDroppedCount")));
						
						if(clusterPerfs.getProperty("FragmentsReceivedCount") != null)
							clusterBean.setFfReceived(Long.parseLong(clusterPerfs.getProperty("FragmentsReceivedCount")));
						
						if(clusterPerfs.getProperty("FragmentsSentCount") != null)
							clusterBean.setFfSent(Long.parseLong(clusterPerfs.getProperty("FragmentsSentCount")));
						
						if(clusterPerfs.getProperty("MulticastMessagesLostCount") != null)
							clusterBean.setMcmLost(Long.parseLong(clusterPerfs.getProperty("MulticastMessagesLostCount")));
						
						if(clusterPerfs.getProperty("ResendRequestsCount") != null)
							clusterBean.setReqResend(Long.parseLong(clusterPerfs.getProperty("ResendRequestsCount")));
						
						clusterBeans.add(clusterBean);
					}
				}
			} catch (Exception ex) {
				// One failure ends the loop; clusters already added are still returned.
				ex.printStackTrace();
			}
		}
		
		return clusterBeans;
	}
	
	/**
	 * Reads the given server ObjectNames, or every server of the domain when that argument is
	 * null, skipping those whose Name key is in skipServers (a null set skips none). Each bean is
	 * taken from the matching ServerRuntime MBean when it answers, and otherwise from the config
	 * MBean. The list is empty when no connection can be made.
	 */
	public List<WeblogicServerBean> getServerDetails(ObjectName[] serverObjectNames, Set<String> skipServers){
		List<WeblogicServerBean> serverList = new ArrayList<>();
		
		if(server == null) {
			connectToDomainRunTimeMBean();
		}
		
		if(server != null) {
			try {
				if(serverObjectNames == null) {
					// Only the first Domain MBean found supplies the server list.
					List<ObjectName> domainObjNames = getMBeans("com.bea:Type=Domain,*");
					if(!domainObjNames.isEmpty()) {
						serverObjectNames = (ObjectName[]) server.getAttribute(domainObjNames.get(0), "Servers");
					}
				}
				
				if(serverObjectNames != null && serverObjectNames.length > 0) {
					String[] server_RT_param = { "Name", "ListenAddress", "ListenPort", "ListenPortEnabled",
							"SSLListenAddress", "SSLListenPort", "SSLListenPortEnabled" };
					String[] server_param = { "Name", "ListenAddress", "ListenPort", "ListenPortEnabled" };
					for (ObjectName serverObjName : serverObjectNames) {
						
						if(skipServers == null || (skipServers != null && !skipServers.contains(serverObjName.getKeyProperty("Name")))) {
							// Null when no runtime MBean matches the server's name.
							ObjectName serverRTObjName = getRunTimeObjName(serverObjName, "Server");
							
							Properties serverProps = getAttributeValues(serverObjName, server_param);
							Properties serverRTProps = null;
							if (serverRTObjName != null) {
								serverRTProps = getAttributeValues(serverRTObjName, server_RT_param);
							}
							
							// A server whose config attributes all came back empty is dropped,
							// even if its runtime attributes were read.
							if(!serverProps.isEmpty()) {
								WeblogicServerBean bean = new WeblogicServerBean();
								
								// Runtime values take precedence over config values; the SSL
								// fields are read only from the runtime MBean, so the config
								// branch leaves them unset.
								if (serverRTProps != null && !serverRTProps.isEmpty()) {
									
									bean.setName(serverRTProps.getProperty("Name"));
									bean.getListenAddress()
											.addAll(extractListenAddresses(serverRTProps.getProperty("ListenAddress")));
									if (serverRTProps.getProperty("ListenPort") != null)
										bean.setListenPort(Integer.parseInt(serverRTProps.getProperty("ListenPort")));

									if (serverRTProps.getProperty("ListenPortEnabled") != null)
										bean.setListenPortEnabled(Boolean.parseBoolean(serverRTProps.getProperty("ListenPortEnabled")));

									bean.getSslListenAddress()
											.addAll(extractListenAddresses(serverRTProps.getProperty("SSLListenAddress")));
									if (serverRTProps.getProperty("SSLListenPort") != null)
										bean.setSslListenPort(Integer.parseInt(serverRTProps.getProperty("SSLListenPort")));

									if (serverRTProps.getProperty("SSLListenPortEnabled") != null)
										bean.setSslListenPortEnabled(
												Boolean.parseBoolean(serverRTProps.getProperty("SSLListenPortEnabled")));
								} else {	//if Run time details are not present, use config details

									bean.setName(serverProps.getProperty("Name"));
									bean.getListenAddress()
											.addAll(extractListenAddresses(serverProps.getProperty("ListenAddress")));
									if (serverProps.getProperty("ListenPort") != null)
										bean.setListenPort(Integer.parseInt(serverProps.getProperty("ListenPort")));

									if (serverProps.getProperty("ListenPortEnabled") != null)
										bean.setListenPortEnabled(Boolean.parseBoolean(serverProps.getProperty("ListenPortEnabled")));
								}
								serverList.add(bean);
							}
						}
					}
				}
			} catch (Exception ex) {
				// A failure such as an unparsable port stops the loop, and the servers built so
				// far are returned.
				ex.printStackTrace();
			}
		}
		
		return serverList;
	}
	
	/**
	 * Returns true when a domain runtime connection opens with serverProperties and treats that
	 * success as meaning the target is the admin server; the connection stays in server for later
	 * calls.
	 */
	public boolean isAdminServer() {
		boolean isAdmin = false;
		try {
			server = connection.getDomainRuntimeMBeanConnection(serverProperties);
			if (server != null)
				isAdmin = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return isAdmin;
	}
	
	/**
	 * Reads the admin host and port from the connected server's first ServerRuntime MBean, then
	 * connects to that address to read the admin server's name. The bean then carries that host as
	 * its only listen address, the port and the name. It is returned empty when no ServerRuntime
	 * MBean is found.
	 */
	public WeblogicServerBean getAdminDetails() {
		
		if(server == null) {
			// Uses the plain runtime connection; a connection already set, for example by
			// isAdminServer, is reused instead.
			connectToRunTimeMBean();
		}
		
		WeblogicServerBean bean = new WeblogicServerBean();
		
		try {
			List<ObjectName> runtimes = getMBeans("com.bea:Type=ServerRuntime,*");
			if(!runtimes.isEmpty()) {
				String adminHost = (String)server.getAttribute(runtimes.get(0), "AdminServerHost");
				int adminPort = (int)server.getAttribute(runtimes.get(0), "AdminServerListenPort");
				
				// The first connection is closed before reconnecting, since WeblogicConnection
				// keeps a single connector field.
				this.closeConnection();
				
				// This fallback name is kept when the admin server cannot be reached or reports no
				// ServerRuntime MBean.
				String adminName = "AdminServer";
				//get its name
				try {
					// These writes remain in the shared serverProperties, so later connects from
					// this object also use the admin host and port; the address dialled is still
					// targetAddress when that property is set.
					serverProperties.setProperty("givenhost", adminHost);
					serverProperties.setProperty("PORT",""+adminPort);
					
					this.connectToRunTimeMBean();
					runtimes = getMBeans("com.bea:Type=ServerRuntime,*");
					
					if(!runtimes.isEmpty()) {
						adminName = runtimes.get(0).getKeyProperty("Name");
					}
					
				}catch (Exception es) {
					es.printStackTrace();
				} finally {
					// Closes the admin connection whether or not the name lookup worked.
					this.closeConnection();
				}
				
				bean.getListenAddress().add(adminHost);
				bean.setListenPort(adminPort);
				bean.setName(adminName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return bean;
	}
	
	/**
	 * Failures are printed, not thrown, and leave server unchanged; callers notice them through a
	 * null server or empty query results.
	 */
	public void connectToDomainRunTimeMBean() {
		try {
			server = connection.getDomainRuntimeMBeanConnection(serverProperties);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void connectToRunTimeMBean() {
		try {
			server = connection.getRuntimeMBeanConnection(serverProperties);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void closeConnection() {
		this.connection.closeConnection();
	}

	/**
	 * Returns an empty list for null and otherwise the parts split on "/"; both results are
	 * fixed-size lists, so callers copy them with addAll rather than modifying them.
	 */
	private List<String> extractListenAddresses(String listenAddresses) {

		if (listenAddresses == null) {
			return Collections.EMPTY_LIST;
		}

		String[] ladress = listenAddresses.split("/");

		return Arrays.asList(ladress);
	}
	
	/**
	 * Finds the runtime MBean for a config MBean by reusing its Name key; for example, type
	 * "Server" with name ms1 queries "com.bea:Type=ServerRuntime,Name=ms1,*". Returns the first
	 * match, or null when there is none or objectName is null.
	 */
	private ObjectName getRunTimeObjName(ObjectName objectName,String type) {
		if (objectName == null)
			return null;

		String name = objectName.getKeyProperty("Name");

		List<ObjectName> names = getMBeans("com.bea:Type=" + type + "Runtime,Name=" + name + ",*");
		if (!names.isEmpty())
			return names.get(0);

		return null;

	}
	
	/**
	 * Only non-null values are stored, as strings, so a missing key means unread or null. Values
	 * are keyed by the attribute name returned with each value.
	 */
	private Properties getAttributeValues(ObjectName objectName, String[] param) {
		Properties props = new Properties();
		try {
			if (server != null) {
				// getAttributes returns only the attributes it could read, so len can be below
				// param.length and a missing name is simply absent.
				AttributeList attList = server.getAttributes(objectName, param);
				int len = attList.size();
				for (int i = 0; i < len; i++) {
					Attribute at = (Attribute) attList.get(i);
					Object data = null;
					if (at != null)
						data = at.getValue();
					if (data != null)
						props.setProperty(at.getName(), data.toString());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return props;
	}
	
	/**
	 * Never returns null: a malformed pattern, no connection and a failed query all yield an empty
	 * list.
	 */
	private List<ObjectName> getMBeans(String query) {
		List<ObjectName> objNameList = new ArrayList<>();
		try {
			ObjectName name = new ObjectName(query);
			if (server != null) {
				Set set = server.queryNames(name, null);
				if (set != null) {
					Object[] vals = set.toArray();
					for (int k = 0; k < vals.length; k++) {
						// Each result is rebuilt from its string form into a new ObjectName.
						ObjectName oname = new ObjectName(vals[k].toString());
						objNameList.add(oname);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return objNameList;
	}
	
	
	
}
