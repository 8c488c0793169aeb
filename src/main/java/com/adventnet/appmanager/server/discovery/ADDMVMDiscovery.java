/*
 * Discovers the ESX hosts and virtual machines behind a vCenter address and either registers them
 * as monitored resources or, when device selection is enabled, hands their details to an attached
 * VMObserver for a later choice. discoverVMs reads the request arguments, checks the credentials
 * once, finds or creates a vCenter HAI group, counts HostSystem entries, and then walks the
 * inventory. Each host is added or looked up and its VMs are fetched through vmAddition; other
 * inventory elements become groups under the HAI. The observer must be attached before discoverVMs
 * runs, because every setter forwards to it and would throw a NullPointerException otherwise.
 * Fields such as esxResId, vimService and the connection settings are shared state: discoverVMs
 * sets them before doESXTasks and vmAddition read them.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.security.authorization.Coding;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.calvodex.appmanager.vservers.vmware.AMVCenterPoller;
import com.calvodex.appmanager.vservers.vmware.VMWareAPIUtil;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.ManagedEntity;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ADDMVMDiscovery extends AMScriptDataCollector {
	DiscoveryUtil discUtil = new DiscoveryUtil();
	String displayName = "";
	String esx_host_address = "";
	String port = "";
	String userName = "";
	String password = "";
	String sslVersion = "";
	boolean createVCenterHAIEnabled = true;
	boolean deviceSelectionEnabled = true;
	String errMsg = null;
	/**
	 * Held in minutes; each use multiplies it by 60, so the default 10 becomes 600 seconds.
	 */
	int poll_interval = 10;
	String description = "Virtual Infrastructure Discovered through ADDM";
	AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
	/**
	 * Receives every discovery result (host details, VM details, counts, errors); set through
	 * attach.
	 */
	private VMObserver observer = null;
	Map vmDetMap = null;
	String esxHostName = "";
	String isNewHost = "";
	int esxHostCount = 0;
	int addedEsxHostCount = 0;
	int reqReceivedForEsx = 0;
	int vmCount = 0;
	/**
	 * Resource id of the host being processed; discoverVMs resets it to 0 for each host, and
	 * doESXTasks and vmAddition read it.
	 */
	int esxResId = 0;
	/**
	 * The next three fields are filled by the first vmAddition call and reused for every later
	 * host of the same run.
	 */
	VimPortType vimService = null;
	boolean isESXAPI = false;
	Map vmwareEntityProps = null;
	
	public void attach(VMObserver observer) {
		this.observer = observer;
	}

	public void setVMDetMap(Map vmDetMap) {
		this.vmDetMap = vmDetMap;
		this.observer.setVMDetails(this.vmDetMap);
	}

	public Map getVMDetMap() {
		return vmDetMap;
	}

	/**
	 * The id passed here is -1 when a new host is only cached for selection and not yet added.
	 */
	public void setESXHost(String esxHostName, int esxResId, String isNewHost) {
		this.esxHostName = esxHostName;
		this.esxResId = esxResId;
		this.isNewHost = isNewHost;
		Map esxDetMap = new HashMap();
		esxDetMap.put("esxHostName", esxHostName);
		esxDetMap.put("esxResId", esxResId);
		esxDetMap.put("isNewHost", isNewHost);
		this.observer.setAddedESXHost(esxDetMap);
	}

	public void setEsxHostCount(int esxHostCount) {
		this.esxHostCount = esxHostCount;
		this.observer.setEsxHostCount(esxHostCount);
	}

	/**
	 * Called from vmAddition with the VM count of the host just examined.
	 */
	public void setVMCount(int vmCount) {
		this.observer.setVMCount(vmCount);
	}

	public int getVMCount() {
		return vmCount;
	}

	public void setErrorMsg(String msg) {
		this.observer.setErrorMsg(msg);
	}

	/**
	 * Runs one full discovery; failures that stop it early are reported through setErrorMsg,
	 * except a failed child-group lookup, which only logs and returns.
	 */
	public void discoverVMs(Map<String, String> vmDiscoveryArgs) {
		AMLog.logDiscoveryInfo("Calling discoverVMs inside ADDMVMDisocvery");
		
			// With null or empty arguments the fields keep their earlier values, which start as
			// empty strings with both flags true.
			if (vmDiscoveryArgs != null && vmDiscoveryArgs.size() > 0) {
				this.displayName = vmDiscoveryArgs.get("displayName");
				this.esx_host_address = vmDiscoveryArgs.get("esx_host_address");
				this.port = vmDiscoveryArgs.get("port");
				this.userName = vmDiscoveryArgs.get("userName");
				this.sslVersion = vmDiscoveryArgs.get("sslVersion");
				// parseBoolean gives false for a missing key or any value other than "true" (case
				// ignored), so an absent flag turns device selection off.
				deviceSelectionEnabled = Boolean.parseBoolean(vmDiscoveryArgs.get("isDeviceSelectionEnabled"));
				try {
					// If decoding fails, the stack trace is printed and discovery continues with
					// the previous password value.
					this.password = Coding.convertFromBase(vmDiscoveryArgs.get("password"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Although the field starts as true, once arguments are given a missing key makes
				// this false.
				this.createVCenterHAIEnabled = Boolean.parseBoolean(vmDiscoveryArgs.get("createVCenterHAIEnabled"));
			}
			
			// The value -1 stays when the HAI is neither found nor created. If creation throws,
			// discovery stops. Later steps still pass -1 as the parent.
			int vchaid = -1;
			boolean isVCenterAlreadyExists = false;
			Properties params = new Properties();
			params.put("HostName", this.esx_host_address);
			params.put("Port", String.valueOf(this.port));
			params.put("UserName", this.userName);
			params.put("Password", this.password);
			params.put("sslVersion", this.sslVersion);
			// The single authentication result is reused both for HAI creation and for the
			// inventory branch below.
			Properties authCheckRes = DiscoveryUtil.checkVCAuthentication(params);
			if(this.createVCenterHAIEnabled) {
				// An HAI that matches both the display name and the host address is reused;
				// isVCenterAlreadyExists then skips the vCenter data collection setup at the end.
				String existingHAID = discUtil.isExistHAI(this.displayName, this.esx_host_address);
				if(existingHAID!= null) {
					AMLog.debug("HAIDManagerAction : configureVCenterDiscovery : A HAI exist in the same name and its HAID="+existingHAID);
					vchaid = Integer.parseInt(existingHAID);
					isVCenterAlreadyExists = true;
				}
				else if(authCheckRes.get("authentication") != null && "passed".equals(authCheckRes.get("authentication"))) {
					try {
						vchaid = discUtil.createVCenterHAI(this.displayName, this.description, true);
						AMLog.logDiscoveryInfo(this.displayName +":: Vcenter HAID ====>>>>>" + vchaid);
					}catch(Exception e) {
						e.printStackTrace();
						AMLog.logDiscoveryInfo("ADDMVMDiscovery :: discoverVMs :: Exception while creating the vCenter HAI. Hence stopping discovery : " + e.getMessage());
						this.errMsg = e.getMessage();
						setErrorMsg(this.errMsg);
						return;
					}
				} else {
					// Only stored here; the failed-authentication branch at the end sends the
					// error to the observer.
					this.errMsg = (String) authCheckRes.get("error");
				}
			}
			if(authCheckRes.get("authentication") != null && "passed".equals(authCheckRes.get("authentication"))) {
				LinkedHashMap<String, ArrayList<HashMap<String, String>>> inventoryList;
				try {
					inventoryList = discUtil.getESXHosts(this.esx_host_address,this.port,this.userName,this.password,this.sslVersion);
				} catch (Exception e) {
					AMLog.logDiscoveryInfo("ADDMVMDiscovery :: discoverVMs :: Exception while fetching the vCenter inventory. Hence stopping discovery : " + e.getMessage());
					this.errMsg = e.getMessage();
					setErrorMsg(this.errMsg);
					return;
				}
				AMLog.logDiscoveryInfo(this.displayName +":: Inventory List==>>" + inventoryList);
				// First pass only counts hosts, adding to the current field value; for example two
				// HostSystem entries among five elements add 2.
				for (Map.Entry<String, ArrayList<HashMap<String, String>>> eachComponent : inventoryList.entrySet()) {
					ArrayList<HashMap<String, String>> eachComponentList = eachComponent.getValue();
					for (int i = 0; i < eachComponentList.size(); i++) {
						HashMap inventoryElement = eachComponentList.get(i);
						this.esxHostCount = ((String) inventoryElement.get("TYPE")).equals("HostSystem") ? esxHostCount + 1 : esxHostCount;
					}
				}
				setEsxHostCount(esxHostCount);
				AMLog.logDiscoveryInfo(this.displayName +":: Total number of ESX Hosts ====>>" + this.esxHostCount);
				Vector<String> childTreeList = new Vector<String>();
				if(this.createVCenterHAIEnabled) {
					try {
						// Collects the ids of everything already under the HAI in the database;
						// the HAI id is appended after, so the UUID lookup further down can find
						// existing elements.
						ParentChildRelationalUtil.getAllChildMapper(childTreeList,String.valueOf(vchaid),true,false,true);
						AMLog.debug("[ADDMVMDiscovery] The vcenter inventory available in db childTreeList :"+childTreeList.toString());
					} catch (Exception e1) {
						AMLog.logDiscoveryInfo("ADDMVMDiscovery :: discoverVMs :: Exception while fetching child group IDS from DB. Hence stopping discovery");
						e1.printStackTrace();
						return ;
					}
					childTreeList.add(String.valueOf(vchaid));
				}
				Hashtable parentIDs = new Hashtable();				
				for (Map.Entry<String, ArrayList<HashMap<String, String>>> eachComponent : inventoryList.entrySet()) {
					ArrayList<HashMap<String, String>> eachComponentList = eachComponent.getValue();
					for (int i = 0; i < eachComponentList.size(); i++) {
						HashMap<String,String> inventoryElement = eachComponentList.get(i);
						String elementType = inventoryElement.get("TYPE");
						if(elementType.equals("HostSystem")) {
							
							// Stays -1 without an HAI; with one it is the HAI id, unless
							// discUtil's uuid-to-child table holds an id under the host's PARENT
							// value.
							int parentID = -1;
							// Reset per host so a host that is neither added nor found keeps 0 and
							// skips the registration block below.
							esxResId = 0;
							String elementName = inventoryElement.get("NAME");
							String elementParent = inventoryElement.get("PARENT");
							String elementParentType = inventoryElement.get("PARENTTYPE");
							String uuid = inventoryElement.get("UUID");
							String resourceName = elementName;
							// A result of "0" means the host is not in the database yet.
							String tempHostID = VMMonitorDBUtil.isESXpresent(uuid, elementName);
							if(this.createVCenterHAIEnabled) {
								parentID = vchaid;
								Hashtable uuidVsChild = discUtil.getUuidVsChild();
								if(uuidVsChild.get(elementParent) != null) {
									parentID = (int) uuidVsChild.get(elementParent);
								}	
							}
							String esxHostType = "VMWare ESX/ESXi";
							String isNewEsxHost = "false";
							//addESXHosts
							if ("0".equals(tempHostID)) {
								isNewEsxHost = "true";
								try {
									// Without device selection the host is added at once; with it,
									// the details are cached under "ADD_PROPS" and the observer
									// gets -1 as the id.
									if(!deviceSelectionEnabled) {
										esxResId = discUtil.addESXHost(elementName, esxHostType,true);
										isNewEsxHost = "true";
										setESXHost(elementName, esxResId, isNewEsxHost);
										AMLog.logDiscoveryInfo(this.displayName +":: ###VMDiscovery ESXHOST " + elementName + " is added in resourceid ::" + esxResId);
									} else {
										JSONObject addObj = new JSONObject();
										addObj.put("HOSTNAME", elementName);
										addObj.put("HOSTTYPE", esxHostType);
										addObj.put("IS_NEW", isNewEsxHost);
										this.observer.addServerDetailsToCache(elementName, "ADD_PROPS", addObj);
										setESXHost(elementName, -1, isNewEsxHost);
									}
								} catch (Exception e) {
									// If adding fails, esxResId stays 0, so the registration steps
									// below are skipped for this host.
									e.printStackTrace();
								}
							} else {
								// For a known host isNewEsxHost stays "false", so doESXTasks and
								// HAI membership are skipped and only VMs and data collection are
								// handled.
								if(!deviceSelectionEnabled) {
									esxResId = Integer.parseInt(tempHostID);
									setESXHost(elementName, esxResId, isNewEsxHost);
								} else {
									try {
										JSONObject addObj = new JSONObject();
										addObj.put("HOSTNAME", elementName);
										addObj.put("HOSTTYPE", esxHostType);
										addObj.put("IS_NEW", isNewEsxHost);
										this.observer.addServerDetailsToCache(elementName, "ADD_PROPS", addObj);
										setESXHost(elementName, Integer.parseInt(tempHostID), isNewEsxHost);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							int baseid = 0;
							String delimiter = null;
							String amcreated = null;
							String dctype = null;
							String dcclass = null;
							String basetype = null;
							// With an empty result baseid stays 0 and the other values stay null;
							// they are passed on unchanged.
							Map baseTypeDetails = discUtil.getBaseTypeDetailsForHost(esxHostType);
							if (!baseTypeDetails.isEmpty()) {
								baseid = (int) baseTypeDetails.get("baseId");
								amcreated = (String) baseTypeDetails.get("amCreated");
								dctype = (String) baseTypeDetails.get("dcType");
								dcclass = (String) baseTypeDetails.get("dcClass");
								basetype = (String) baseTypeDetails.get("baseType");
								delimiter = (String) baseTypeDetails.get("delimiter");
							}
							// In selection mode only the VM details are gathered for the observer;
							// nothing is registered.
							if(this.deviceSelectionEnabled) {
								vmAddition(resourceName,baseid);
							}
							
							// Runs only for a real resource id without device selection.
							if (esxResId > 0 && !deviceSelectionEnabled) {
								if(Boolean.parseBoolean(isNewEsxHost)) {
									// doESXTasks reads this.esxResId, which was set just above.
									doESXTasks(elementName, baseid);
									try {
										if (this.createVCenterHAIEnabled) {
											String[] resources = new String[] { String.valueOf(esxResId) };
											Vector forUpdate = new Vector();
											// Places the new host under parentID, either the HAI
											// or the group found for its parent.
											discUtil.updateManagedApplicationResources(String.valueOf(parentID), "xyz", resources, null, forUpdate);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								vmAddition(resourceName,baseid);
								AMLog.logDiscoveryInfo(this.displayName +":: VMDiscovery Completed for ESX Host :" + resourceName);
								// Delete Data in Do_not_discover_vms for esxHost.
								if(Boolean.parseBoolean(this.isNewHost)) {
						 			discUtil.deleteEsxDoNotDiscoverVMS(esxResId, baseid);
									// Adding resource args in resourceargstable
									DiscoveryUtil.insertArgumentsforResource(this.esx_host_address, String.valueOf(this.port), this.userName, this.password, this.sslVersion, esxResId, baseid,  2);
								}
						 		Map<String, String> esxHostDetails = new HashMap<String, String>();
								esxHostDetails.put("resourceid", String.valueOf(esxResId));
								esxHostDetails.put("HostName", resourceName);
								esxHostDetails.put("HostType", esxHostType);
								esxHostDetails.put("baseType", basetype);
								esxHostDetails.put("baseId", String.valueOf(baseid));
								esxHostDetails.put("amcreated", amcreated);
								esxHostDetails.put("dcClass", dcclass);
								esxHostDetails.put("dcType", dctype);
								discUtil.scheduleDCForHost(esxHostDetails,true);
								AMLog.logDiscoveryInfo("DataCollection Scheduled for ESX Host :" + resourceName);	
							}
						} else if (this.createVCenterHAIEnabled) {
								String uuid = inventoryElement.get("UUID").trim();
								int existingElementResourceID = AMVCenterPoller.getResourceIdFromChildList(uuid,childTreeList);
								if(existingElementResourceID == -1) {
									parentIDs = discUtil.handleParentElementTypes(vchaid, this.displayName,parentIDs,inventoryElement,true);
								}								
						}
					}
				}
				/*
				 * Configuring data collection for the vCenter. !isVCenterAlreadyExists check condition avoids creation of vCenter monitor config for existing vCenter HAI.
				 */
				if(!isVCenterAlreadyExists) {
					// Monitor arguments and data collection are set up only for a newly created
					// HAI and only without device selection.
					if (this.createVCenterHAIEnabled && !deviceSelectionEnabled) {
						Properties argsParam = new Properties();
						argsParam.setProperty("vchaid", String.valueOf(vchaid));
						argsParam.setProperty("vHost", this.esx_host_address);
						argsParam.setProperty("vPort", String.valueOf(this.port));
						argsParam.setProperty("userName", this.userName);
						argsParam.setProperty("password", this.password);
						// Converted to seconds; 10 minutes gives 600.
						argsParam.setProperty("poll_interval", String.valueOf(poll_interval*60));
						argsParam.setProperty("sslVersion", this.sslVersion);
						argsParam.setProperty("isHostDCviaVC",String.valueOf(true));
						argsParam.setProperty("discoverAndMonitorVM", "2");
						argsParam.setProperty("discFilterRegex","");
						discUtil.insertingVCenterArgs(argsParam);
						discUtil.scheduleDCForVCenterHAI(vchaid, this.displayName);
					}
				}
			} else {
				this.errMsg = (String) authCheckRes.get("error");
				setErrorMsg(this.errMsg);
			}
	}

	/**
	 * Registers the per-host configuration of a newly added host; it relies on this.esxResId and
	 * the connection fields being set by discoverVMs beforehand.
	 */
	public void doESXTasks(String elementName, int baseid) {
		discUtil.insertHostDetailsInAMScriptArgsTable(this.esxResId, elementName,
				this.poll_interval * 60);
		adder.addInterDependentAttributes(this.esxResId);
		DiscoveryUtil.insertArgumentsforResource(this.esx_host_address, String.valueOf(this.port),
				this.userName, this.password, this.sslVersion, this.esxResId, baseid,
				0);
		discUtil.addDependentAttributesForESXType("VMWare ESX/ESXi",
				esxResId);
		DifferentialPollingUtil.handlePerformanceDataCollection("VMWare ESX/ESXi", esxResId, false);
	}

	/**
	 * This method is added for the purpose of discovery of ESX hosts' VM's,
	 * which involves the steps to discover the VM's
	 * for a particular ESX host and ones discovery of VM's is success start the monitor
	 */
	public void vmAddition(String resourceName, int baseid) {
		// Login errors are only printed and leave vimService null, so the next call tries again;
		// isESXAPI and the entity properties are still loaded.
		if (vimService == null) {
			try {
				vimService = discUtil.getVimService(this.esx_host_address,this.port,this.userName,this.password,this.sslVersion,true);
			} catch (InvalidLogin ee) {
				ee.printStackTrace();
			} catch (RemoteException ee) {
				ee.printStackTrace();
			} catch (MalformedURLException ee) {
				ee.printStackTrace();
			} catch(Exception ee) {
				AMLog.debug("Exception ==========> "+ee.toString());
				ee.printStackTrace();
			}
			isESXAPI = VMWareAPIUtil.isESXAPI(this.esx_host_address);
			vmwareEntityProps = VMMonitorDBUtil.getEnityPropsForDiscovery();
		}
		ObjectContent[] oc = null;
		
		try {
			// A failed fetch leaves oc null, and the host then yields no VMs.
			oc = discUtil.getObjectContentFromVIWebService(vimService, this.esx_host_address, resourceName, vmwareEntityProps,isESXAPI);
		}catch (InvalidLogin ee) {
			ee.printStackTrace();
		}catch (RemoteException ee) {
			ee.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		if (oc != null) {
			int size = oc.length;
			int numOfVM = 0;
			for (int j = 0; j < size; j++) {
				Map objectProps = new HashMap();
				oc[j].getObj().getType();
				objectProps = discUtil.getObjectProps(oc[j]);
				// Only objects that carry the host's VM list are processed.
				if (objectProps.get("hostsystem.vm") != null) {
					ManagedEntity[] vmMOS = discUtil.getVMMOs(objectProps, this.esx_host_address);
					String monType = "VMWare ESX/ESXi";
					AMLog.logDiscoveryInfo(this.displayName +":: Getting VMs for ESXHost==>" + resourceName);
					Map vmDetMap=discUtil.getVMDetails(vmMOS);
					// getVMDetails returns the count together with the "outputCommand" and
					// "VMList" entries; once those are removed, the remaining entries are per-VM
					// maps keyed by VM name.
					numOfVM = (int)vmDetMap.get("vmCount");
					setVMCount(numOfVM);
					if(deviceSelectionEnabled) {
						try {
							JSONObject addObj = new JSONObject();
							addObj.put("outputCommand", vmDetMap.get("outputCommand"));
							vmDetMap.remove("outputCommand");
							addObj.put("isADDMDiscovery", "true");
							addObj.put("esxHostName", resourceName);
							addObj.put("parenttype", monType);
							this.observer.addServerDetailsToCache(resourceName, "VM_ADD_PROPS", addObj);
							List<String> vmList = (List) vmDetMap.get("VMList");
							vmDetMap.remove("VMList");
							// Each VM is passed to the observer on its own, marked new, with its
							// VMUUID as the monitor name.
							for (int i = 0; i < vmList.size(); i++) {
								String vmName = vmList.get(i);
								Map detMap = (Map) vmDetMap.get(vmName);
								String vmType = (String) detMap.get("deviceType");
								String ipAddress = (String) detMap.get("ipAddress");
								Map portDiscoveryMap = new HashMap();
								portDiscoveryMap.put("ipAddress", ipAddress);
								portDiscoveryMap.put("esxHostName", resourceName);
								portDiscoveryMap.put("isNew", "true");
								portDiscoveryMap.put("deviceDisplayName", vmName);
								portDiscoveryMap.put("monitorName",	(String) detMap.get("VMUUID"));
								portDiscoveryMap.put("deviceType", vmType);
								portDiscoveryMap.put("vmDetMap", detMap);
								this.observer.setVMDetails(portDiscoveryMap);
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Without selection, the command output is split on newlines; for
						// "a\nb\nc" the first line "a" is read here and the tokenizer still yields
						// "b" and "c" for parseAndAddChildResource. Empty output gives no token,
						// and nothing is added.
						if (numOfVM > 0) {
							String outputCommand = (String) vmDetMap.get("outputCommand");
							vmDetMap.remove("outputCommand");
							StringTokenizer newliner = new StringTokenizer(outputCommand, "\n");
							String line = null;
							Properties discProps = new Properties();
							discProps.setProperty("isADDMDiscovery", "true");
							discProps.put("vmDiscInstance", this);
							discProps.setProperty("esxHostName", resourceName);
							discProps.put("vmDetailsMap", vmDetMap);
							// Links the VMs to the host currently held in esxResId.
							discProps.put("parentid", this.esxResId);
							if (newliner.hasMoreTokens()) {
								line = newliner.nextToken();
								HashMap mondescmap = new HashMap();
								mondescmap.put("parentbaseid", baseid);
								mondescmap.put("parenttype", monType);
								mondescmap.put("parentid", esxResId);
								AMLog.logDiscoveryInfo(this.displayName +":: ESXHOSTName===>" + resourceName + " EsxResId===>" + esxResId
										+ " discProps====>>>" + discProps.toString());
								parseAndAddChildResource(newliner, line, mondescmap, discProps);
							}
						}
					}
				}
			}
		}
	}
}
