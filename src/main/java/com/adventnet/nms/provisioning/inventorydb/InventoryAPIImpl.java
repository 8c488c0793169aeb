/*
 * Serves inventory and variant records to remote callers over RMI, handing all storage to a
 * CommonInventoryAPIImpl and turning its failures into the exception types of the remote
 * interface. Each add, get, update and delete first checks the name, then asks the delegate
 * whether the record exists, and only then calls the matching delegate method. A second
 * getInventory overload works differently: it maps an EMS name to an implementation class through
 * conf/EmsInventoryAPIs.xml, instantiates that class and asks it for the inventory. The map and
 * the file's recorded modification time are instance state, refreshed whenever the file's
 * timestamp changes.
 */
package com.adventnet.nms.provisioning.inventorydb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.provisioning.ProvLogger;
import com.adventnet.nms.provisioning.ProvisioningStorageException;
import com.adventnet.nms.provisioning.server.ProvisioningClassLoader;
import com.adventnet.nms.provisioning.server.SAP;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InventoryAPIImpl extends UnicastRemoteObject implements InventoryAPI{

	/**
	 * Delegate for every storage call. It is created in the constructor, so a failure to build it
	 * aborts construction with a RemoteException.
	 */
	private CommonInventoryAPIImpl invcomapi = null;
	/**
	 * Maps the emsName attribute to the class attribute, both kept as raw strings from the XML.
	 * Each successful load replaces the whole table. It stays null if the first load fails before
	 * the table is built.
	 */
	private Hashtable emsToInventory;
	/**
	 * Modification time of the conf file as of the last read. getInventory(emsName, inventoryName)
	 * compares it with the file's current time to decide whether to reload. It is null until the
	 * file has been read once.
	 */
	private Long lastModified;
	private String confFileName;

	/**
	 * Both checked failures from building the delegate are rethrown as RemoteException. A failure
	 * while loading the EMS map afterwards is only logged, so construction still succeeds with a
	 * null or partial map.
	 */
	public InventoryAPIImpl() throws RemoteException {
		try {
			invcomapi = new CommonInventoryAPIImpl();
		}catch(NmsStorageException exp) {
			// Uses toString when the message is null, so the formatted text never shows the
			// literal "null".
			String exceptionmsg = (exp.getMessage() != null ? exp.getMessage() : exp.toString());
			throw new RemoteException(MessageFormat.format(NmsUtil.GetString("Problem in constructing InventoryAPI: {0}"), new Object[]{exceptionmsg}));
		} catch (UserTransactionException e) {
			String exceptionmsg = (e.getMessage() != null ? e.getMessage() : e.toString());
			throw new RemoteException(MessageFormat.format(NmsUtil.GetString("Transaction exception occured while initializing dbobjects: {0}"), new Object[]{exceptionmsg}));
		}
		// Must be set before loadEMSToInventory, which reads this path.
		confFileName = PureUtils.rootDir+"conf/EmsInventoryAPIs.xml";
		loadEMSToInventory();
	}

	/**
	 * Reads and parses the conf file and builds a fresh table from every InventoryAPI element
	 * under the EmsInventoryAPIs root. Any exception is logged at level 1 and swallowed. If
	 * parsing fails, emsToInventory keeps its previous table, because the new one is assigned only
	 * after parsing.
	 */
	private void loadEMSToInventory() {
		try {
			String xmlContent = SAP.getFileAsString(confFileName);
			// The timestamp is recorded after reading but before parsing. A file that reads but
			// fails to parse is therefore not retried until its modification time changes again.
			lastModified = new Long(new File(confFileName).lastModified());
			NodeList emsInventoryList = SAP.loadXML(xmlContent, "EmsInventoryAPIs").getElementsByTagName("InventoryAPI");
			int nodes = emsInventoryList.getLength();
			// A new table is used, so an entry removed from the file disappears after the next
			// reload instead of lingering.
			emsToInventory = new Hashtable(nodes);
			for(int i = 0; i < nodes; i++) {
				Node adapternode = emsInventoryList.item(i);
				if(adapternode.getNodeType() == Node.ELEMENT_NODE) {
					Element adapterelement = (Element)adapternode;
					if(adapterelement.hasAttribute("emsName") && adapterelement.hasAttribute("class")) {
						// Elements whose emsName or class is blank after trimming are skipped. For
						// example, emsName=" " is ignored. Accepted values are stored untrimmed,
						// so lookups must match any surrounding spaces exactly. A repeated emsName
						// keeps the class from its last element.
						if(!(adapterelement.getAttribute("emsName").trim().length() == 0 || adapterelement.getAttribute("class").trim().length() == 0)) {
							emsToInventory.put(adapterelement.getAttribute("emsName"), adapterelement.getAttribute("class"));
						}
					}
				}
			}
		}catch(Exception e) {
			String exceptionmsg = (e.getMessage() != null ? e.getMessage() : e.toString());
			ProvLogger.PROVOUT.log((MessageFormat.format(NmsUtil.GetString("Problem in reading the conf/EmsInventoryAPIs.xml file: {0}"), new Object[]{exceptionmsg})), 1);
		}
	}

	/**
	 * Expects a non-null co, since its name is read before any check. It rejects a blank name,
	 * then an existing one, and only then adds through the delegate.
	 */
	public void addInventory(NetworkInventory co) throws RemoteException, ProvisioningStorageException, UserTransactionException {
		String confName=co.getName();
		if((confName==null)||(confName.trim().length()==0)){
			throw(new ProvisioningStorageException(NmsUtil.GetString("Name of the NetworkInventory object should be a valid Name")));
		}
		boolean isExists=invcomapi.isInventoryExist(confName);
		if(isExists){
			throw (new ProvisioningStorageException(MessageFormat.format(NmsUtil.GetString("Can not add object {0}.Already exists in database"), new Object[]{confName})));
		}
		try {
			invcomapi.addInventory(co);
		}catch(Exception e){
			String msg=((e.getMessage()!=null)?e.getMessage():e.toString());
			ProvLogger.PROVERR.fail((MessageFormat.format(NmsUtil.GetString("Failed to add the NetworkInventory named {0}"),new Object[]{confName})),e);
			if(e instanceof UserTransactionException){
				UserTransactionException ue=(UserTransactionException)e;
				throw(ue);
			}else if(e instanceof ProvisioningStorageException){
				ProvisioningStorageException ce=(ProvisioningStorageException)e;
				throw(ce);
			}else{
				throw (new RemoteException(msg));
			}
		}
	}

	/**
	 * The existence check runs first, so an unknown name gives "not found" rather than reaching
	 * the delegate. A null result from the delegate becomes a ProvisioningStorageException.
	 */
	public NetworkInventory getInventory(String confname) throws RemoteException, UserTransactionException, ProvisioningStorageException {
		if((confname==null)||(confname.trim().length()==0)){
			throw(new ProvisioningStorageException(NmsUtil.GetString("Name of the NetworkInventory object should be a valid Name")));
		}
		boolean isExists=invcomapi.isInventoryExist(confname);
		if(!isExists){
			throw (new ProvisioningStorageException(MessageFormat.format(NmsUtil.GetString("NetworkInventory object not found {0}"), new Object[]{confname})));
		}
		try{
			NetworkInventory co = invcomapi.getInventory(confname);
			if(co == null){
				ProvLogger.PROVERR.log((MessageFormat.format(NmsUtil.GetString("Failed to get the NetworkInventory named {0}.The NetworkInventory is null"),new Object[]{confname})),1);
				// This throw happens inside the try, so the catch below logs the failure a second
				// time and rethrows it unchanged as a ProvisioningStorageException.
				throw (new ProvisioningStorageException(MessageFormat.format(NmsUtil.GetString("Failed to get the NetworkInventory named {0}.The NetworkInventory is null"),new Object[]{confname})));
			}
			return co;
		}catch(Exception e) {
			String msg=((e.getMessage()!=null)?e.getMessage():e.toString());
			ProvLogger.PROVERR.fail((MessageFormat.format(NmsUtil.GetString("Failed to get the NetworkInventory named {0} : {1}"),new Object[]{confname, msg})),e);
			if(e instanceof UserTransactionException){
				UserTransactionException ue=(UserTransactionException)e;
				throw(ue);
			}else if(e instanceof ProvisioningStorageException){
				ProvisioningStorageException ce=(ProvisioningStorageException)e;
				throw(ce);
			}else{
				throw (new RemoteException(msg));
			}
		}
	}

	/**
	 * Unlike addInventory, this method checks for a null argument before reading its name.
	 * Updating a name that does not exist is refused rather than passed to the delegate.
	 */
	public void updateInventory(NetworkInventory config) throws RemoteException, UserTransactionException, ProvisioningStorageException {
		if(config == null){
			throw(new ProvisioningStorageException(NmsUtil.GetString("NetworkInventory object can not be null")));
		}
		String confname=config.getName();
		if((confname==null)||(confname.trim().length()==0)){
			throw(new ProvisioningStorageException(NmsUtil.GetString("Name of the NetworkInventory object should be a valid Name")));
		}
		boolean isExists=invcomapi.isInventoryExist(confname);
		if(!isExists){
			throw (new ProvisioningStorageException(MessageFormat.format(NmsUtil.GetString("NetworkInventory object not found {0}"), new Object[]{confname})));
		}
		try {
			invcomapi.updateInventory(config);
		}catch(Exception e){
			String msg=((e.getMessage()!=null)?e.getMessage():e.toString());
			// config.getName() is read again here. It yields the same value as confname unless the
			// object changed it during the update.
			ProvLogger.PROVERR.fail((MessageFormat.format(NmsUtil.GetString("Failed to update the NetworkInventory named {0} : {1}"),new Object[]{config.getName(),msg})),e);
			if(e instanceof UserTransactionException){
				UserTransactionException ue=(UserTransactionException)e;
				throw(ue);
			}else if(e instanceof ProvisioningStorageException){
				ProvisioningStorageException ce=(ProvisioningStorageException)e;
				throw(ce);
			}else{
				throw (new RemoteException(msg));
			}
		}
	}

	/**
	 * Refuses blank or unknown names before asking the delegate to delete, so deleting a missing
	 * record is an error, not a silent no-op.
	 */
	public void deleteInventory(String confname) throws RemoteException, ProvisioningStorageException, UserTransactionException {
		if((confname==null)||(confname.trim().length()==0)){
			throw(new ProvisioningStorageException(NmsUtil.GetString("Name of the NetworkInventory object should be a valid Name")));
		}
		boolean isExists=invcomapi.isInventoryExist(confname);
		if(!isExists){
			throw (new ProvisioningStorageException(MessageFormat.format(NmsUtil.GetString("NetworkInventory object not found {0}"), new Object[]{confname})));
		}
		try{
			invcomapi.deleteInventory(confname);
		}catch(Exception e){
			String msg=((e.getMessage()!=null)?e.getMessage():e.toString());
			ProvLogger.PROVERR.fail((MessageFormat.format(NmsUtil.GetString("Failed to delete the NetworkInventory named {0} : {1}"),new Object[]{confname,msg})),e);
			if(e instanceof UserTransactionException){
				UserTransactionException ue=(UserTransactionException)e;
				throw(ue);
			}else if(e instanceof ProvisioningStorageException){
				ProvisioningStorageException ce=(ProvisioningStorageException)e;
				throw(ce);
			}else{
				throw (new RemoteException(msg));
			}
		}
	}

	/**
	 * Same flow as addInventory, but variants are keyed by getVariantId and checked with
	 * isVariantExist. co must be non-null.
	 */
	public void addVariant(ProvisioningVariant co) throws RemoteException, ProvisioningStorageException, UserTransactionException {
		String confName=co.getVariantId();
		if((confName==null)||(confName.trim().length()==0)){
			throw(new ProvisioningStorageException(NmsUtil.GetString("VariantId of the ProvisioningVariant object should be a valid Name")));
		}
		boolean isExists=invcomapi.isVariantExist(confName);
		if(isExists){
			throw (new ProvisioningStorageException(MessageFormat.format(NmsUtil.GetString("Can not add object {0}. Already exists in database"), new Object[]{confName})));
		}
		try {
			invcomapi.addVariant(co);
		}catch(Exception e){
			String msg=((e.getMessage()!=null)?e.getMessage():e.toString());
			ProvLogger.PROVERR.fail((MessageFormat.format(NmsUtil.GetString("Failed to add the variant named {0}"),new Object[]{confName})),e);
			if(e instanceof UserTransactionException){
				UserTransactionException ue=(UserTransactionException)e;
				throw(ue);
			}else if(e instanceof ProvisioningStorageException){
				ProvisioningStorageException ce=(ProvisioningStorageException)e;
				throw(ce);
			}else{
				throw (new RemoteException(msg));
			}
		}
	}

	/**
	 * A variant is looked up by its id. An unknown id and a null delegate result both end as
	 * ProvisioningStorageException.
	 */
	public ProvisioningVariant getVariant(String confname) throws RemoteException, UserTransactionException, ProvisioningStorageException {
		if((confname==null)||(confname.trim().length()==0)){
			throw(new ProvisioningStorageException(NmsUtil.GetString("VariantId of the ProvisioningVariant object should be a valid Name")));
		}
		boolean isExists=invcomapi.isVariantExist(confname);
		if(!isExists){
			throw (new ProvisioningStorageException(MessageFormat.format(NmsUtil.GetString("ProvisioningVariant object not found {0}"), new Object[]{confname})));
		}
		try{
			ProvisioningVariant co = invcomapi.getVariant(confname);
			// A null from the delegate is logged here and then logged again by the catch below,
			// because this throw happens inside the try.
			if(co == null){
				ProvLogger.PROVERR.log((MessageFormat.format(NmsUtil.GetString("Failed to get the variant named {0}.The ProvisioningVariant is null"),new Object[]{confname})),1);
				throw (new ProvisioningStorageException(MessageFormat.format(NmsUtil.GetString("Failed to get the variant named {0}.The ProvisioningVariant is null"),new Object[]{confname})));
			}
			return co;
		}catch(Exception e) {
			String msg=((e.getMessage()!=null)?e.getMessage():e.toString());
			ProvLogger.PROVERR.fail((MessageFormat.format(NmsUtil.GetString("Failed to get the variant named {0} : {1}"),new Object[]{confname, msg})),e);
			if(e instanceof UserTransactionException){
				UserTransactionException ue=(UserTransactionException)e;
				throw(ue);
			}else if(e instanceof ProvisioningStorageException){
				ProvisioningStorageException ce=(ProvisioningStorageException)e;
				throw(ce);
			}else{
				throw (new RemoteException(msg));
			}
		}
	}

	/**
	 * The null check comes before reading the variant id. Only an existing id is passed on for
	 * update.
	 */
	public void updateVariant(ProvisioningVariant config) throws RemoteException, UserTransactionException, ProvisioningStorageException {
		if(config == null){
			throw(new ProvisioningStorageException(NmsUtil.GetString("ProvisioningVariant object can not be null")));
		}
		String confname=config.getVariantId();
		if((confname==null)||(confname.trim().length()==0)){
			throw(new ProvisioningStorageException(NmsUtil.GetString("VariantId of the ProvisioningVariant object should be a valid Name")));
		}
		boolean isExists=invcomapi.isVariantExist(confname);
		if(!isExists){
			throw (new ProvisioningStorageException(MessageFormat.format(NmsUtil.GetString("ProvisioningVariant object not found {0}"), new Object[]{confname})));
		}
		try {
			invcomapi.updateVariant(config);
		}catch(Exception e){
			String msg=((e.getMessage()!=null)?e.getMessage():e.toString());
			ProvLogger.PROVERR.fail((MessageFormat.format(NmsUtil.GetString("Failed to update the variant named {0} : {1}"),new Object[]{config.getVariantId(),msg})),e);
			if(e instanceof UserTransactionException){
				UserTransactionException ue=(UserTransactionException)e;
				throw(ue);
			}else if(e instanceof ProvisioningStorageException){
				ProvisioningStorageException ce=(ProvisioningStorageException)e;
				throw(ce);
			}else{
				throw (new RemoteException(msg));
			}
		}
	}

	/**
	 * An unknown variant id is refused before the delegate is called.
	 */
	public void deleteVariant(String confname) throws RemoteException, ProvisioningStorageException, UserTransactionException {
		if((confname==null)||(confname.trim().length()==0)){
			throw(new ProvisioningStorageException(NmsUtil.GetString("VariantId of the ProvisioningVariant object should be a valid Name")));
		}
		boolean isExists=invcomapi.isVariantExist(confname);
		if(!isExists){
			throw (new ProvisioningStorageException(MessageFormat.format(NmsUtil.GetString("ProvisioningVariant object not found {0}"), new Object[]{confname})));
		}
		try{
			invcomapi.deleteVariant(confname);
		}catch(Exception e){
			String msg=((e.getMessage()!=null)?e.getMessage():e.toString());
			ProvLogger.PROVERR.fail((MessageFormat.format(NmsUtil.GetString("Failed to delete the variant named {0} : {1}"),new Object[]{confname,msg})),e);
			if(e instanceof UserTransactionException){
				UserTransactionException ue=(UserTransactionException)e;
				throw(ue);
			}else if(e instanceof ProvisioningStorageException){
				ProvisioningStorageException ce=(ProvisioningStorageException)e;
				throw(ce);
			}else{
				throw (new RemoteException(msg));
			}
		}
	}

	/**
	 * Routes the request to an implementation chosen by EMS name. For example, if the file holds
	 * emsName="ems1" class="a.b.Impl", a call with "ems1" and "inv1" loads a.b.Impl, creates a new
	 * instance through its no-argument constructor and returns that instance's
	 * getInventory("inv1"). No instance is cached; every call builds a new one.
	 */
	public NetworkInventory getInventory(String emsName,String inventoryName)throws RemoteException, ProvisioningStorageException{
		// Reload the EMS-to-implementation mapping if the conf file has changed on disk
		synchronized(this){
			// File.lastModified returns 0 when the file is missing. That differs from any stored
			// time, so deleting the file triggers a reload attempt, whose failure is logged.
			long temp=new File(confFileName).lastModified();
			if(lastModified == null || lastModified.longValue() != temp){
				loadEMSToInventory();
			}
		}
		// A null map means no load has ever built one. Either way the caller gets a
		// ProvisioningStorageException naming the EMS.
		if(emsToInventory == null || !(emsToInventory.containsKey(emsName))){
			ProvLogger.PROVERR.log((MessageFormat.format(NmsUtil.GetString("No InventoryAPI is present for the ems name {0} in the conf/EmsInventoryAPIs.xml file"),new Object[]{emsName})), 1);
			throw(new ProvisioningStorageException(MessageFormat.format(NmsUtil.GetString("No InventoryAPI is present for the ems name {0} in the conf/EmsInventoryAPIs.xml file"),new Object[]{emsName})));
		}
		String implName = (String) emsToInventory.get(emsName);
		Object inv = null;
		try{
			// Class lookup, instantiation, the cast to InventoryAPI and the delegated call all
			// share one catch. Any of their failures surfaces as the same
			// ProvisioningStorageException naming the EMS, with the original exception only in the
			// log.
			inv = ((InventoryAPI)new ProvisioningClassLoader().determineClass(implName).newInstance()).getInventory(inventoryName);
			return ((NetworkInventory)inv);
		}catch(Exception exe){
			String exceptionmsg = exe.getMessage() != null ? exe.getMessage() : exe.toString();
			ProvLogger.PROVERR.fail((MessageFormat.format(NmsUtil.GetString("Unable to construct the InventoryAPI implementation {0} from the conf/EmsInventoryAPIs.xml file"),new Object[]{emsName})),exe);
			throw(new ProvisioningStorageException(MessageFormat.format(NmsUtil.GetString("Unable to construct the InventoryAPI implementation {0} from the conf/EmsInventoryAPIs.xml file"),new Object[]{emsName})));
		}
	}

	/**
	 * Passes the properties straight to the delegate's getObjectNamesWithProps. The log entry
	 * holds only the raw message, without the inventory context.
	 */
	public Vector getInventoryNamesWithProps(Properties prop) throws RemoteException, ProvisioningStorageException, UserTransactionException {
		try{
			return invcomapi.getObjectNamesWithProps(prop);
		}catch(Exception e){
			String msg=((e.getMessage()!=null)?e.getMessage():e.toString());
			ProvLogger.PROVERR.fail(msg,e);
			if(e instanceof UserTransactionException){
				UserTransactionException ue=(UserTransactionException)e;
				throw(ue);
			}else if(e instanceof ProvisioningStorageException){
				ProvisioningStorageException ce=(ProvisioningStorageException)e;
				throw(ce);
			}else{
				throw (new RemoteException(msg));
			}
		}
	}

	/**
	 * Returns whatever list the delegate builds, with the same exception translation as the
	 * single-record methods.
	 */
	public Vector getCompleteInventoryList() throws RemoteException, ProvisioningStorageException, UserTransactionException
	{
		try{
			return invcomapi.getCompleteInventoryList();
		}catch(Exception e){
			String msg=((e.getMessage()!=null)?e.getMessage():e.toString());
			ProvLogger.PROVERR.fail(msg,e);
			if(e instanceof UserTransactionException){
				UserTransactionException ue=(UserTransactionException)e;
				throw(ue);
			}else if(e instanceof ProvisioningStorageException){
				ProvisioningStorageException ce=(ProvisioningStorageException)e;
				throw(ce);
			}else{
				throw (new RemoteException(msg));
			}
		}
	}


	/**
	 * Variant counterpart of getCompleteInventoryList. It does no input checks and relies entirely
	 * on the delegate.
	 */
	public Vector getCompleteVariantList() throws RemoteException, UserTransactionException, ProvisioningStorageException{
		try{
			return invcomapi.getCompleteVariantList();
		}catch(Exception e){
			String msg=((e.getMessage()!=null)?e.getMessage():e.toString());
			ProvLogger.PROVERR.fail(msg,e);
			if(e instanceof UserTransactionException){
				UserTransactionException ue=(UserTransactionException)e;
				throw(ue);
			}else if(e instanceof ProvisioningStorageException){
				ProvisioningStorageException ce=(ProvisioningStorageException)e;
				throw(ce);
			}else{
				throw (new RemoteException(msg));
			}
		}
	}	

}
