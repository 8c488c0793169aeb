package com.adventnet.nms.fe.perf;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.db.JdbcAPI;
import com.adventnet.nms.db.SQLUtility;
import com.adventnet.nms.db.util.RelationalInterface;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.poll.CollectedData;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.NmsPollException;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PollObserver;
import com.adventnet.nms.poll.PollUnitObserver;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.PollingObject;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.poll.RemotePoller;
import com.adventnet.nms.poll.ReportObject;
import com.adventnet.nms.poll.ThresholdObject;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.nms.util.ShutDownObserver;
import com.adventnet.nms.util.XMLNode;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class PollAPIProxyImpl extends java.rmi.server.UnicastRemoteObject implements PollAPI, PollUnitObserver, PollObserver, BEFailOverListener, ShutDownObserver {
	private PollAPI pollapi = null;
	private PerfAPIDataFetcher dataFetch = null;
	Connection conn = null;
	JdbcAPI jdbc = null;
	RelationalInterface relIfc;
	
	private SQLQueryGenerator queryGen = null;
	private SQLUtility sqlUtil = null;

	/**
	 * Maps a polled data name to the Vector of local PollObservers for it. A key exists only while
	 * this proxy holds a back-end registration for that name.
	 */
	private transient Hashtable  pollObservers;

	/**
	 * Observers of every collected value. This proxy is registered with the back end for all data
	 * only while this Vector is non-empty.
	 */
	private transient Vector allPollObservers;

	// for register for data from agent
	private transient Hashtable agentObservers ;

	/**
	 * PollUnitObservers for add, modify and remove events. The back-end register(this) call is
	 * tied to this Vector being non-empty.
	 */
	private transient Vector unitObservers;

	
	public PollAPIProxyImpl() throws RemoteException {
		// In a split deployment the back-end API is fetched remotely. In a single JVM it comes
		// from the local registry. If the remote lookup fails, pollapi stays null and the
		// constructor carries on, so later forwarded calls depend on a later failover lookup.
		if (!NmsMainFE.singleJVM) {
			try {
				pollapi = (PollAPI) PureServerUtilsFE.lookupBEAPI("PollAPI");
			} catch (Exception ex) {
				NmsLogMgr.POLLERR.fail("Problem in getting PollAPI in PollAPIProxyImpl "+ex,null);
			}//end of try-catch
		} 
			else {
				pollapi = (PollAPI) NmsUtil.getAPI("PollAPI");
			}
			
		pollObservers  = new Hashtable();
		agentObservers = new Hashtable();
		allPollObservers = new Vector();
		unitObservers = new Vector();
		// Registering for failover and shutdown happens after the observer tables are created.
		// Both callbacks walk those tables and must never find them null.
		PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
		PureServerUtils.registerForShutDown(this);
		
		//db for fetch data
		conn = NmsUtil.relapi.getConnection();
		jdbc = com.adventnet.nms.db.JdbcAPIImpl.getAPI();
		relIfc = new com.adventnet.nms.db.RelationalIfcImpl(jdbc) ;

		// The generator and utility share one connection and one JdbcAPI. PerfAPIDataFetcher
		// serves the direct-database methods below: ranged getCollectedData, getPollsForAgent,
		// getObjects, getNumPollObjects and getAllThresholdObjects.
		queryGen = new SQLQueryGenerator(conn,"PollDB","PolledData","POLLUSERPROPS",relIfc);
		sqlUtil = new com.adventnet.nms.db.SQLPerfUtility(conn);
		sqlUtil.setJdbcAPI(jdbc);

		dataFetch = PerfAPIDataFetcher.getInstance(queryGen, sqlUtil);
	}//end of default constructor

 	public boolean	isInitialized() throws java.rmi.RemoteException{
		return pollapi.isInitialized();
	}//end of isInitialized

 	public java.util.Vector getList() throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		return pollapi.getList();
	}//end of getList
	
 	public PolledData getPolledData(String name) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
	   return pollapi.getPolledData(name);
	}//end of getPolledData
	 
	 
 	public void	addPoll(PolledData pd) throws java.rmi.RemoteException, com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException{
		// Each state-changing call first runs backUpInProcess_Session and only then forwards to
		// the back end. Keep that order in new mutating methods.
		PureServerUtils.backUpInProcess_Session();
		pollapi.addPoll(pd);
	}//end of addPoll
	
 	public void	addPoll(PolledData pd,boolean update) throws java.rmi.RemoteException, com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException{
		PureServerUtils.backUpInProcess_Session();
		pollapi.addPoll(pd,update);
	} //end of add poll

 	public void	addPolledData(PolledData pd,boolean update) throws java.rmi.RemoteException, com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException{
		PureServerUtils.backUpInProcess_Session();
		pollapi.addPolledData(pd, update);
	}//end of addPolledData

 	public  void deletePoll(String obj_name) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		PureServerUtils.backUpInProcess_Session();
		pollapi.deletePoll(obj_name);
	}//end of deletePoll
	
 	public boolean removePoll(String obj_name) throws java.rmi.RemoteException, com.adventnet.nms.poll.NmsPollException, com.adventnet.management.transaction.UserTransactionException{
		PureServerUtils.backUpInProcess_Session();
		return pollapi.removePoll(obj_name);
	}//end of removePoll
	
 	public void	restart() throws java.rmi.RemoteException{
		PureServerUtils.backUpInProcess_Session();
		pollapi.restart();
	}//end of restart

 	public void	stopAll()  throws java.rmi.RemoteException{
		PureServerUtils.backUpInProcess_Session();
		pollapi.stopAll();
	}//end of stopAll;

 	/**
 	 * Unlike the other mutators, this method does not call backUpInProcess_Session.
 	 */
 	public void savePollState() throws java.rmi.RemoteException{
	 	pollapi.savePollState();
	}//end of savePollState
	
 	public void	modifyPoll(PolledData pd)  throws java.rmi.RemoteException,com.adventnet.nms.poll.NmsPollException, com.adventnet.management.transaction.UserTransactionException{
		PureServerUtils.backUpInProcess_Session();
		pollapi.modifyPoll(pd);
	}//end of modifyPoll
	
	
	/**
 	* register for data of a poll 
 	* @param poll name
 	* @param observer which is registered for updates 
 	*/
 	public synchronized void	registerForData(String str, PollObserver po)  throws java.rmi.RemoteException{
		if (po == null) {
			return;
		}

		if (!pollObservers.containsKey(str)) {
		   try {
				pollapi.registerForData(str,(PollObserver)this);
				System.out.println("PollAPIProxy REGISTERED For ForData");
			} catch (Exception e){
				e.printStackTrace();
				return; 
			}
		} 

       // This test is repeated deliberately. The key may still be absent after the back-end call,
       // which is exactly the first-registration case handled by the else branch.
       if (pollObservers.containsKey(str)) {
			Vector stored = (Vector) pollObservers.get(str);
			stored.addElement(po);
			pollObservers.put(str,stored);
		}
		else {
			Vector stored = new Vector();
			stored.addElement(po);
			pollObservers.put(str,stored); 
	   }
	}//end of registerForData

	/**
	 * deregistering for data 
	 * @param object name
	 * @param observer to be deregistered
	 */
 	public synchronized void	deregisterForData(String str, PollObserver po) throws java.rmi.RemoteException{
		if (pollObservers != null) {
			Vector stored = (Vector) pollObservers.get(str);
			if (stored != null) {
				stored.removeElement(po);
				if (stored.size() == 0) {
					pollapi.deregisterForData(str,this);
					pollObservers.remove(str);
				}
			}
		
		}
	}//end of deRegisterForData

	/**
	 * register for all data 
	 * @param observer which is registered for updates
	 */
 	public synchronized void	registerForAllData(PollObserver po) throws java.rmi.RemoteException{
		if (po !=  null) {
			if (allPollObservers.size() == 0) {
				try {
					pollapi.registerForAllData(this);
					System.out.println("PollAPIProxy REGISTERED For updates");
				} catch(Exception e) {
					e.printStackTrace();
					return;
				}
			}
			if (!allPollObservers.contains(po)){
				allPollObservers.addElement(po);
			}	  	
	}
	else NmsLogMgr.POLLERR.fail(" PollObserver is null ", null);
	}//end of registerForAllData
	
	/**
	 * deregister for all data
	 * @param observer to be deregistered for all data 
	 */
 	public synchronized void	deregisterForAllData(PollObserver po) throws java.rmi.RemoteException{
		// The back-end deregistration runs whenever the Vector is empty after removal. That
		// includes a null or unknown observer when none are registered, so a repeated call
		// deregisters again.
		if (po != null){
				allPollObservers.removeElement(po);
		}
		if (allPollObservers.size() == 0) 
			pollapi.deregisterForAllData(this);
	}//end of deregisterForAllData

	/**
	 * register for data from agent 
	 * @param agent namein str
	 * @param observer to be registered for data from this agent 
	 */
	public synchronized void registerForDataFromAgent(String str, PollObserver po)	throws RemoteException {
		if (po == null) return;

		if (!agentObservers.containsKey(str)) {
		   try { 
				pollapi.registerForDataFromAgent(str,(PollObserver)this);
				System.out.println("PollAPIProxy REGISTERED For DataFromAgent");
			} catch (Exception e) {
				e.printStackTrace();
		        return;
			}
		} 

		if (agentObservers.containsKey(str)) {
			Vector stored = (Vector)agentObservers.get(str);
			stored.addElement(po);
			agentObservers.put(str,stored);
		} else {
			Vector stored = new Vector();
			stored.addElement(po);
			agentObservers.put(str,stored);
		}
	}//end of registerForDataFromAgent

	/**
	 * deregister for data from agent
	 * @param agent name in str
	 * @param Observer to be deregistered for data from this agent 
	 */
	public synchronized void deregisterForDataFromAgent(String str, PollObserver po)	throws RemoteException {
		if (agentObservers != null) {
			Vector stored = (Vector) agentObservers.get(str);
			if (stored != null) {
				stored.removeElement(po);
				if (stored.size() == 0) {
					pollapi.deregisterForDataFromAgent(str,this);
					agentObservers.remove(str);
				}
	
			}

	}
	}//end of deRegisterForDataFromAgent
	
	
 	public java.util.Vector getCollectedData(String str, String str1)  throws  com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		return pollapi.getCollectedData(str,str1);
	}//end of getCollectedData

 	public CollectedData getCollectedData(String str, java.util.Date dd)  throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		return pollapi.getCollectedData(str  , dd);
	}//end of getCollectedData

 	public java.util.Vector getCollectedData(String str, long dd, long dd1)  throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		return pollapi.getCollectedData(str, dd, dd1);
	}//end of getCollectedData

 	public java.util.Vector getCollectedData(String str, long dd)  throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		return pollapi.getCollectedData(str  , dd);
	}//end of getCollectedData

 	public com.adventnet.nms.poll.CollectedData getCollectedData(String str, String str1, java.util.Date dd)  throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		return pollapi.getCollectedData(str, str1,dd);
	}//end of getCollectedData

 	/**
 	 * Unlike its sibling overloads, this range query is served from the database rather than the
 	 * back end. On an SQLException the error is printed and null is returned.
 	 */
 	public com.adventnet.nms.poll.CollectedData getCollectedData(String str, String str1, long dd, long dd1)  throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		CollectedData cData = null;
	 try {
		cData = dataFetch.getCollectedData(str,str1, dd ,dd1);
	 }catch (SQLException s) {
		s.printStackTrace();
	 }
		return cData;
	}//end of getCollectedData

 	public com.adventnet.nms.poll.CollectedData getCollectedData(String str, String str1, long dd)  throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		return pollapi.getCollectedData(str,str1 , dd);
	}//end of getCollectedData

 	public java.util.Vector getInstances(MultiplePolledData mpd)  throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		return pollapi.getInstances(mpd);
	}//end of getInstances

	
	/**
	 * suspend all pollings for an agent 
	 * @param agent name in str
	 */
 	public boolean	suspendAllPollsForAgent(String str)  throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		PureServerUtils.backUpInProcess_Session();
		return pollapi.suspendAllPollsForAgent(str);
	}//end of suspendAllPollsForAgent

	/**
	 * resume all pollings for an agent 
	 * @param agent name in str
	 */
 	public  boolean resumeAllPollsForAgent(String str)   throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		PureServerUtils.backUpInProcess_Session();
		return pollapi.resumeAllPollsForAgent(str);
	}//end of resumeAllPollsForAgent
	
	/**
	 * get all polls details for an agent 
	 * @param agent name in str
	 */
 	public java.util.Vector getPollsForAgent(String str) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		Vector objNamesAndProps=null;
		try {	
			objNamesAndProps = dataFetch.getPollsForAgent(str);
		}
		catch(SQLException s) {
		s.printStackTrace();
		}
		 return objNamesAndProps;
	}//end of getPollsForAgent
	

	/**
	 * Builds one PolledData per Properties row returned by the database query. The row order is
	 * kept.
	 */
	public java.util.Vector getObjects(String str, java.util.Properties prop)  throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		Vector objNamesAndProps=new Vector();
		try {
			objNamesAndProps = dataFetch.getObjectsProps(str, prop);
		}catch(SQLException s) {
			s.printStackTrace();
		}
		Vector pollObjs = new Vector();
		Properties prop1;
		PolledData polledData;
		for (Enumeration e = objNamesAndProps.elements();e.hasMoreElements();) {
			prop1 = (Properties) e.nextElement();
			polledData = new PolledData();
			polledData.setProperties(prop1);
			pollObjs.addElement(polledData);
		}
		return pollObjs;
	}//end of getObjects
	

 	public boolean setAutoCommit(boolean flag) throws java.rmi.RemoteException,java.sql.SQLException{
 	 		return pollapi.setAutoCommit(flag);
	}//end of setAutocommit

 	/**
 	 * Served from the database. The count is 0 when the query fails, which looks the same as an
 	 * empty table.
 	 */
 	public int	getNumPollObjects() throws com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{

		int numPollObjects = 0;
		try{
			numPollObjects = dataFetch.getNumPollObjects();
		}catch(SQLException s){
			s.printStackTrace();
		}
		return numPollObjects;
	}//end of getNumPollObjects

 	public java.util.Properties	getPropertiesOfObject(String str)  throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException{
		return pollapi.getPropertiesOfObject(str);
	}
	public java.util.Vector	getObjectNamesWithProps(java.util.Properties prop)  throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException{
		return pollapi.getObjectNamesWithProps(prop);
	}

 	public java.util.Vector	getCompleteList()  throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException{
		return pollapi.getCompleteList();

	} //end of getCompleteList

 	public boolean	registerPoller(RemotePoller remotepoller, String str)   throws java.rmi.RemoteException{
		return pollapi.registerPoller(remotepoller,str);
	}

 	public java.util.Vector fetchPollerSpecificPolldata(String str) throws java.rmi.RemoteException{
		return pollapi.fetchPollerSpecificPolldata(str);
	}//end of fetchPollerSpecificPolldata

 	public java.util.Vector	getTableNames() throws java.rmi.RemoteException{
		return pollapi.getTableNames();
	}//end of getTableNames

	/**
	 * specifies the numeric type of pd 
	 * @param pd's name in str
	 * @param int the numeric type
	 */
 	public void updateNumericTypeOfPd(String str,int n) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
	 	pollapi.updateNumericTypeOfPd(str,n);
	}//end of updateNumericType

	/**
	 * get poll data name for a node 
	 * @param ip of the node in str
	 *
	 */
 	public java.util.Vector	getPolledDataForNode(String str) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		return pollapi.getPolledDataForNode(str);
	}//end of getPolledDataForNode

	/**
	 * get poll data name for a group  
	 * @param group name in str
	 */
 	public java.util.Vector	getPolledDataForGroup(String str) throws java.rmi.RemoteException, com.adventnet.nms.poll.NmsPollException, com.adventnet.management.transaction.UserTransactionException{
		return pollapi.getPolledDataForGroup(str);
	}//end of getPolledDataForGroup

	/**
	 *get Polled data for the nodes in str
	 */
 	public  java.util.Vector	getPolledDataForNodes(String[] str) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		return pollapi.getPolledDataForNodes(str);
	}//end of getPolledDataForNodes

	/**
	 * get poll data name for nodes and instance type and name  
	 * @param 3 string, instance type and name
	 * @return vector of polledData name
	 */
 	public java.util.Vector getPolledDataForNodes(String str, String str1, String str2) throws java.rmi.RemoteException, com.adventnet.nms.poll.NmsPollException, com.adventnet.management.transaction.UserTransactionException{
		return pollapi.getPolledDataForNodes(str,str1,str2);
	}//end of getPolledDataForNodes

	
	
 	public boolean	setPolledDataForGroup(String str, PolledData pollD) throws java.rmi.RemoteException, com.adventnet.nms.poll.NmsPollException, com.adventnet.management.transaction.UserTransactionException{
		return pollapi.setPolledDataForGroup(str,pollD);
	}//end of setPolledDataForGroup
	
	/**
	 * set polled data for nodes
	 * @params ip of devices in str, PolledData to be set for this devices.
	 */

 	public boolean	setPolledDataForNodes(String[] str, PolledData pollD)   throws com.adventnet.nms.poll.NmsPollException, com.adventnet.management.transaction.UserTransactionException, java.rmi.RemoteException{
		return pollapi.setPolledDataForNodes(str,pollD);
	}//end of setPolledDataForNodes

	

 	public boolean	setPolledDataForNodes(String str, String str1, String str2, PolledData pollD) throws java.rmi.RemoteException, com.adventnet.nms.poll.NmsPollException, com.adventnet.management.transaction.UserTransactionException{
		return pollapi.setPolledDataForNodes(str,str1,str2,pollD);
	}//end of setPolledDataForNodes
	
	/**
	 *set a pollData on a node
	 */
 	public boolean	setPolledDataForNode(String str, PolledData pollD) throws java.rmi.RemoteException, com.adventnet.nms.poll.NmsPollException, com.adventnet.management.transaction.UserTransactionException{
		return pollapi.setPolledDataForNode(str,pollD);
	}//end of setPolledDataForNode

	/**
	 *removes a pollData on a node
	 */
 	public boolean	removePolledDataForNode(String str, String str1) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		return pollapi.removePolledDataForNode(str,str1);
	}//end of removePolledDataForNode 

	/**
	 *remove poll data of a group
	 */
 	public boolean	removePolledDataForGroup(String str, String str1) throws java.rmi.RemoteException, com.adventnet.nms.poll.NmsPollException, com.adventnet.management.transaction.UserTransactionException{
		return pollapi.removePolledDataForGroup(str,str1);
	}//end of removePolledDataForGroup

	
 	public boolean	removePolledDataForNodes(String str, String str1, String str2, String str3) throws java.rmi.RemoteException, com.adventnet.nms.poll.NmsPollException, com.adventnet.management.transaction.UserTransactionException{
		return pollapi.removePolledDataForNodes(str,str1,str2,str3);
	}//end of removePolledDataForNodes

	
 	public  boolean removePolledDataForNodes(String[] str, String str2) throws java.rmi.RemoteException, com.adventnet.nms.poll.NmsPollException, com.adventnet.management.transaction.UserTransactionException{
		return pollapi.removePolledDataForNodes(str,str2);
	}//end of removePolledDataForNodes
	
	/**
	 * to check whether polldadata is consistant or not
	 * @params ip of device and pdname.
	 *
	 */
 	public boolean getPolledDataConsistent(String ip,String pdname) throws java.rmi.RemoteException,com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException{
		return (pollapi.getPolledDataConsistent(ip, pdname));
	}


	/**
	 * starts datapolling
	 */
 	public boolean startDataPoll() throws java.rmi.RemoteException{
		return pollapi.startDataPoll();
	}//end of startDataPoll

	/**
	 * stop the polling
	 */
 	public boolean stopDataPoll() throws java.rmi.RemoteException{
		return pollapi.stopDataPoll();
	}//end of stopDataPoll

	/**
	 * get active poller names
	 */
 	public java.util.Vector	getActivePollers() throws java.rmi.RemoteException{
		   return pollapi.getActivePollers();
	}//getActivePollers

	/**
	 * check whether a poller is active or not 
	 * @params poller name in str
	 * @return true or false
	 */
 	public boolean isPollerActive(String str) throws java.rmi.RemoteException{
		 return pollapi.isPollerActive(str);
	}//end of isPollerActive

	/** 
	 * shtdown a particular poller
	 * @params poller name in str
	 */
 	public void	shutDownPoller(String str) throws java.rmi.RemoteException{
		pollapi.shutDownPoller(str);
	}//end od shutDownPoller
	 
	/**
	 * shtdown all pollers
	 */
	 public void shutDownAllPollers() throws java.rmi.RemoteException{
		pollapi.shutDownAllPollers();	
	}//end  of shutDownAllPollers

	/**
	 * Add a threshold object to the Polling RDBMS 
	 * @param ThreshholdObject
	 * @return information regarding the success of the add
	 */
	 public boolean addThresholdObject(ThresholdObject pobj) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		return pollapi.addThresholdObject(pobj);
	 }

	/**
	 * Modify an existing threshold object in the Polling RDBMS 
	 * @param ThreshholdObject
	 * @return information regarding the sucess of the modification 
	 */

	 public boolean modifyThresholdObject(ThresholdObject pobj) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		 return pollapi.modifyThresholdObject(pobj);
	}

	/**
	 * Delete an existing threshold object from the Polling RDBMS
     * @param name the name of the object to be removed
     * @return information regarding the sucess of the removal
     */

	public boolean deleteThresholdObject(String name) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		return pollapi.deleteThresholdObject(name);
	}

	/**
	 * Get all the existing threshold objects from the Polling RDBMS
     * @return a Vector containing objects of type ThresholdObject
   	 */

	 public java.util.Vector getAllThresholdObjects() throws java.rmi.RemoteException {
		 Vector propsArray = new Vector();
		 Vector finalArray = new Vector();
			try {
				propsArray = dataFetch.getAllThresholdObjectsProps();
			}catch (SQLException s){
				s.printStackTrace();
			}
			String name;
			Properties prop;
			ThresholdObject thresholdObject;
			for (Enumeration e = propsArray.elements();e.hasMoreElements();) {
				prop = (Properties)e.nextElement();
				// remove returns the name and also deletes it from prop, so setProperties at line
				// 616 receives the row without it.
				name = (String) prop.remove("name");
				thresholdObject = new ThresholdObject(name);
				thresholdObject.setName(name);
				thresholdObject.setProperties(prop);
				finalArray.addElement(thresholdObject);
			}
			return finalArray;
	}//end of getAllThresholObjects

	/**
	 * Sets the debug flag
	*/
	 public void setDebugMode(boolean flag) throws java.rmi.RemoteException {
		 pollapi.setDebugMode(flag);
	}


 	public CollectedData getCollectedValues(String str,long dd,long dd1) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		return pollapi.getCollectedValues(str,dd,dd1);
	}//end of getCollectedValues

 	public CollectedData getCollectedValues(String str,long dd) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		return pollapi.getCollectedValues(str,dd);
	}//end of getCollectedValues

 	public java.util.Hashtable getThreshHashOfOid()  throws java.rmi.RemoteException{
		 return pollapi.getThreshHashOfOid();
	}//end of getThreshHashOfOid

 	public void addPollingObject(PollingObject pObject, boolean pollDataObject) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		pollapi.addPollingObject(pObject, pollDataObject);
	}//end of addPollingObject

	/**
	* Modify an existing Polling Object in the RDBMS
	* @param PollingObject the polling object to be modified
	* @param boolean indicates whether the change modified poll data objs
	*/
 	public void modifyPollingObject(PollingObject pObject, boolean pollDataObject) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		pollapi.modifyPollingObject(pObject, pollDataObject);
	}//end of modifyPollingObject

	/**
	* Delete an existing polling object from the RDBMS
	* @param name the name of the object to be deleted
	*/
 	public void	deletePollingObject(String str) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		pollapi.deletePollingObject(str);
	}
  
	/**
	* Get a polling object from the polling repository
	* @param name the name of the polling object
	*/
 	public  PollingObject getPollingObject(String str) throws java.rmi.RemoteException, NmsPollException {
		return (pollapi.getPollingObject(str));
	}


	/**
     * Get all polling objects from the polling repository
     */
 	public java.util.Vector 	getPollingObjects() throws java.rmi.RemoteException, com.adventnet.nms.poll.NmsPollException {
		return (pollapi.getPollingObjects());
	}


	public void	modifyPropForPollingObject(String str, java.util.Properties properties1, boolean pollDataObject) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException{
		pollapi.modifyPropForPollingObject(str, properties1, pollDataObject);
   }

	public void	deletePropForPollingObject(String str, String str1) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		pollapi.deletePropForPollingObject(str,str1);
	}

	public boolean	getPollingObjectStatus(String str) throws java.rmi.RemoteException, com.adventnet.nms.poll.NmsPollException {
		return pollapi.getPollingObjectStatus(str);
	}

 	public void	addPollFilter(String str)  throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		pollapi.addPollFilter(str);
   	}

	public void deletePollFilter(String str) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		pollapi.deletePollFilter(str);
	}

	public void setPollingObjectStatus(String str, boolean flag) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		pollapi.setPollingObjectStatus(str, flag);
	}

	public void addReport(ReportObject robj) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		pollapi.addReport(robj);
	}

	public void deleteReport(String str) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		pollapi.deleteReport(str);
	}

	public void scheduleReport(String str, long dd) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		pollapi.scheduleReport(str ,dd);
	}

	/**
	 * The proxy registers itself with the back end only for the first observer. If that fails, the
	 * observer is not added. Duplicates and null are ignored.
	 */
	public synchronized void register(PollUnitObserver pobs) throws java.rmi.RemoteException,com.adventnet.nms.poll.NmsPollException {
	   	if (pobs != null){
			if (unitObservers.size() == 0) {
				try {
					pollapi.register(this);
					System.out.println("PollAPIProxy REGISTERED For PollData updates");
				} catch (Exception e){
					e.printStackTrace();
					return;
				}
			}
			if (!unitObservers.contains(pobs)) {
				unitObservers.addElement(pobs);
			}
		}
	}
	

	/**
	 * Same rule as deregisterForAllData: the back end is told whenever no unit observers remain
	 * after removal, even if nothing was removed.
	 */
	public synchronized void deRegister(PollUnitObserver pobs) throws java.rmi.RemoteException,com.adventnet.nms.poll.NmsPollException {
		if (pobs != null) {
			unitObservers.removeElement(pobs);
		}	
		if (unitObservers.size() == 0) {
			pollapi.deRegister(this);
		}
	}

	public void addProtocolProvider(String str, ProtocolProvider pp) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		pollapi.addProtocolProvider(str, pp);
	}

	public void deleteProtocolProvider(String str) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.poll.NmsPollException, java.rmi.RemoteException {
		pollapi.deleteProtocolProvider(str);
	}

	public void addCreateSchema(String str1, String str2) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		pollapi.addCreateSchema(str1, str2);
	}

	public java.lang.String getCreateSchema(String str) throws java.rmi.RemoteException {
		return   pollapi.getCreateSchema(str);
	}

	public void createTable(String str) throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
		pollapi.createTable(str);
	}

	public PolledData checkOut(String str) throws UserTransactionException, NmsPollException, java.rmi.RemoteException {
		return pollapi.checkOut(str);
	}

	public PolledData checkOut(String str, int n) throws UserTransactionException, NmsPollException, java.rmi.RemoteException {
		return pollapi.checkOut(str, n);
	}

	public PolledData checkOutIfAvailable(String str) throws UserTransactionException, NmsPollException, java.rmi.RemoteException {
		return pollapi.checkOutIfAvailable(str);
	}

	public PolledData lock(PolledData polledData, int n, int n1)  throws java.rmi.RemoteException,  NmsPollException {
		return pollapi.lock(polledData, n, n1);
	}

	public void unlock(PolledData polledData) throws java.rmi.RemoteException, NmsPollException {
		pollapi.unlock(polledData);
	}

	public boolean checkWritePermission(PolledData polledData) throws java.rmi.RemoteException, NmsPollException {
		return pollapi.checkWritePermission(polledData);
	}

	public int getCurrentLockType(PolledData polledData) throws java.rmi.RemoteException, NmsPollException {
		return pollapi.getCurrentLockType(polledData);
	}

	public void clearLockForObject(String str, int n) throws UserTransactionException, NmsPollException, java.rmi.RemoteException {
		pollapi.clearLockForObject(str, n);
	}

	public boolean removePoll(PolledData polledData, boolean flag) throws  java.rmi.RemoteException, NmsPollException, UserTransactionException  {
		return pollapi.removePoll(polledData, flag);
	}

	public void modifyPoll(PolledData polledData, boolean flag) throws java.rmi.RemoteException, NmsPollException, UserTransactionException {
		pollapi.modifyPoll(polledData, flag);
	}

	public void addPolledDataForMO(ManagedObject mo) throws java.rmi.RemoteException, NmsPollException, UserTransactionException{
		pollapi.addPolledDataForMO(mo);
	} 
	
	/**
	 * Callback from the back end for a single polled data name. It is relayed to that name's local
	 * observers. Each observer runs in its own try block, so one failing observer does not stop
	 * the rest.
	 */
	public void dataUpdate(String polledDataName, long startTime, long endTime) throws java.rmi.RemoteException{
		Vector polledDataObservers=(Vector)pollObservers.get(polledDataName);
		for (Enumeration e=polledDataObservers.elements();e.hasMoreElements();){
			try{
				PollObserver pO=(PollObserver)e.nextElement();
				pO.dataUpdate(polledDataName, startTime, endTime);
			}catch(Exception e1){
				e1.printStackTrace();
			}//end of try-catch
		}//end of for
	}//end of dataUpdate
	

	public void dataUpdate(String polledDataName, long time, String msg) throws java.rmi.RemoteException{
		Vector polledDataObservers=(Vector)pollObservers.get(polledDataName);
		for (Enumeration e=polledDataObservers.elements();e.hasMoreElements();){
			try{
				PollObserver pO=(PollObserver)e.nextElement();
				pO.dataUpdate(polledDataName, time, msg);
			}catch(Exception e1){
				e1.printStackTrace();
			}//end of try-catch
		}//end of for
	}//end of dataUpdate
		
		
	/**
	 *  update the information collected actually. 
	 */

	public void dataUpdate(CollectedInfo cData) throws java.rmi.RemoteException {
		for (Enumeration e = allPollObservers.elements();e.hasMoreElements();){
			try{
				PollObserver pO=(PollObserver)e.nextElement();
				pO.dataUpdate(cData);
			}catch(Exception e1){
				e1.printStackTrace();
			}//end of try-catch
		}//end of for
		
		String host = cData.getAgent();
		// A missing agent entry means nobody asked for that agent's data, so that part is skipped.
		Vector allPD = (Vector)agentObservers.get(host);

		if (allPD!= null) {
			// sending update to all obervers for that particular host
			for (Enumeration en = allPD.elements();en.hasMoreElements();){
				try{
					PollObserver pO=(PollObserver)en.nextElement();
					pO.dataUpdate(cData);
				}catch(Exception e1){
					e1.printStackTrace();
				}//end of try-catch
			}//end of for
		}
	}//end of dataUpdate

	/**
	 * for updating the PolledData object to the client after add/modify/remove of pollingData 
	 * @param polledData 
	 * @param int update type (add, modify or remove)
	 */
		public void update(int updateType,PolledData pData) throws java.rmi.RemoteException{
			for (Enumeration enu=unitObservers.elements();enu.hasMoreElements();) {
				try{
					PollUnitObserver pO=(PollUnitObserver)enu.nextElement();
					pO.update(updateType,pData);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	
		
		public void update(Vector vec) 	throws java.rmi.RemoteException {
			for (Enumeration enu = unitObservers.elements();enu.hasMoreElements();) {
				try {
					PollUnitObserver pO=(PollUnitObserver)enu.nextElement();
					pO.update(vec);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
					
	
		public void update(XMLNode node)	throws java.rmi.RemoteException {
			for (Enumeration enu = unitObservers.elements();enu.hasMoreElements();) {
				try {
					PollUnitObserver pO = (PollUnitObserver)enu.nextElement();
					pO.update(node);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
					
	
		public void update(int eventType, PollingObject pObj) throws java.rmi.RemoteException{
			for (Enumeration enu=unitObservers.elements();enu.hasMoreElements();){
				try{
				PollUnitObserver pO = (PollUnitObserver)enu.nextElement();
				pO.update(eventType, pObj);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	
	// for shutDown alone , DeregisterPollAPIProxyImpl from BE
	public void shutDown() {
		if (allPollObservers.size() != 0) {
				// The table is emptied before the back-end call, so the size test that follows is
				// always true here.
				allPollObservers.removeAllElements();
				if (allPollObservers.size() == 0) {
					try { 
					pollapi.deregisterForAllData(this);
					}catch(java.rmi.RemoteException e) {
						e.printStackTrace();
					}
				}
		}
		    
	    //pollObservers
		if (pollObservers.size() != 0) {
			// Each key is removed from the local table and then released at the back end, one key
			// at a time.
			for (Enumeration enu = pollObservers.keys();enu.hasMoreElements();) {
				String key = (String) enu.nextElement();
				pollObservers.remove(key);
				try { 
					pollapi.deregisterForData(key,this);
				}catch(java.rmi.RemoteException e) {
					e.printStackTrace();
				}
			}
		}//end of if
		
		if (agentObservers.size() != 0) {
			for (Enumeration enu = agentObservers.keys();enu.hasMoreElements();) {
				String key = (String) enu.nextElement();
				agentObservers.remove(key);
				try { 
					pollapi.deregisterForDataFromAgent(key,this);
				}catch(java.rmi.RemoteException e) {
					e.printStackTrace();
				}
			}
		}//end of if

		if (unitObservers.size() != 0) {
				unitObservers.removeAllElements();
				if (unitObservers.size() == 0) {
					try { 
						pollapi.deRegister(this);
					}catch(java.rmi.RemoteException e){
							e.printStackTrace();
					}catch(NmsPollException n){
							n.printStackTrace();
					}
				}
		}
		
		System.out.println("Successfully deRegistered PollAPIProxyImpl from BE...");
	}//end of shutDown
	
	/* BEFailOver starts */

		public void preBEFailOverNotification(BEFailOverEvent evt) {
		}

		/**
		 * After failover the back-end handle is fetched again and every registration recorded in
		 * the local tables is replayed, so local observers keep receiving data without registering
		 * anew. If the lookup fails, the method returns and the tables are left as they are.
		 */
		public void postBEFailOverNotification(BEFailOverEvent evt) {
			String newBEHost = evt.getNewBEHost();

			try {
				System.out.println("INSIDE POLLAPIPROXYIMPL reconnectTo "+newBEHost);
				pollapi = (PollAPI) PureServerUtilsFE.lookupBEAPI("PollAPI");
				System.out.println("PollAPI handle obtained after FailOver");
			} catch (Exception ex) {
				NmsLogMgr.POLLERR.fail("Reconnect to BE Failed : Cannot get RMI handle of PolllAPI from BE Server."+ ex.getMessage(), ex);
				return;
			}

			if (pollObservers.size() > 0) {
				// One back-end registration is made per polled data name, not per observer.
				// Fan-out still happens locally through pollObservers.
				for (Enumeration enu = pollObservers.keys();enu.hasMoreElements();) {
					try {
						pollapi.registerForData(enu.nextElement().toString(),(PollObserver)this);
					}catch(Exception ex) {
						NmsLogMgr.POLLERR.fail("BEFailOver Operation Failed : PollAPIProxy could not be registered For Data"+ex.getMessage(),ex);
					}
				}
			}

			if (agentObservers.size() > 0) {
				// The for loop has no braces. Its body is the try statement alone, so one agent is
				// registered per iteration.
				for (Enumeration enu = agentObservers.keys();enu.hasMoreElements();)
					try { 
						pollapi.registerForDataFromAgent(enu.nextElement().toString(),(PollObserver)this);
					}catch(Exception ex) {
						NmsLogMgr.POLLERR.fail("BEFailOver Operation Failed : PollAPIProxy could not be registered DataFromAgent"+ex.getMessage(),ex);
					}
				}//end of if

			// A single registration covers all the all-data observers, matching
			// registerForAllData.
			if (allPollObservers.size() > 0) {
				try { 
						pollapi.registerForAllData(this);
					}catch(Exception ex) {
						NmsLogMgr.POLLERR.fail("BEFailOver Operation Failed : PollAPIProxy could not be registered for all updates"+ex.getMessage(),ex);
					}
			}
					
			// A single registration covers all unit observers, matching register.
			if (unitObservers.size() > 0) {
						try {
							pollapi.register(this);
						}catch(Exception ex){
							NmsLogMgr.POLLERR.fail("BEFailOver Operation Failed : PollAPIProxy could not be registered for Poll Data updates"+ex.getMessage(),ex);
						}
			}
		}
	/* BEFailOver ends */

}//end of PollAPIProxyImpl
