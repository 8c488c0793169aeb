/*
 * Holds the poll module's live configuration and turns managed objects into polls: polling
 * policies (PollingObject), threshold objects, poll filters and protocol providers. The
 * constructor loads policies and thresholds through a PollingConfFileReader, shares the static
 * threshold list with ThresholdUtil, loads filters, registers with the topology interface,
 * schedules a database rewrite and only then marks the Collector initialized. Most policy changes
 * validate input, then change the database inside a Collector.pollmgr transaction, then update the
 * XML converter and in-memory lists, then tell the poller. For a managed object, matching policies
 * in pollObjNames (or, failing any match, the filters) produce PolledData that is handed to the
 * poll manager.
 */
package com.adventnet.nms.poll;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;

import java.rmi.RemoteException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

class PollInitializer
{
	/**
	 * PollFilter instances, applied in list order by passThroughThePollFilters; filled from the
	 * configuration in the constructor and grown by addPollFilter.
	 */
	private Vector filterList = new Vector();
	
	/**
	 * Provider name to ProtocolProvider, filled while the default polling file is read; handed out
	 * as the live table by getProviderHash and written to the database by populateDB.
	 */
	private Hashtable providerHash = new Hashtable();
	
	//All the ThresholdObjects
	private static Vector threshVector = new Vector();
	
	/**
	 * Class that addOnePollingObject instantiates by reflection for every policy read from the
	 * default file, so it must have a public no-argument constructor and be a PollingObject.
	 */
	private String pollingObjectClass  = "com.adventnet.nms.poll.PollingObject";
	
	/**
	 * Built with this instance so the reader can work against this initializer while it parses the
	 * configuration.
	 */
	private PollingConfFileReader pcfr = null;
	
	/**
	 * May stay null when PollUtil supplies no topology interface; the constructor registers only
	 * when it is non-null.
	 */
	PollToTopoIfc ptopo = null;
	
	private ConvertPOToXML conPoXML = null;
	
	private ConvertThreshToXML conThXML = null;
	
	/**
	 * Holds PollingObject instances, not strings; its order decides which policy checkandAddPoll
	 * tries first, and pollingObjectModified moves a changed policy to the end.
	 */
	private Vector pollObjNames = new Vector();
	
	/**
	 * When false, checkandAddPoll returns the PolledData of the first matching policy only; when
	 * true, it gathers PolledData from every matching policy.
	 */
	boolean passThroAllPOs = false;
	
	/**
	 * The order matters: the lists must be filled before populateDB is scheduled and before
	 * Collector.setInitialized(true), so nothing sees an initialized collector with an empty
	 * configuration.
	 */
	PollInitializer()
	{
		//Instantiate PollingConfFileReader
		pcfr = new PollingConfFileReader(this);
		
		//Instantiate ConvertPOToXML
		conPoXML = new ConvertPOToXML();
		
		//Instantiate ConvertThreshToXML
		conThXML = new ConvertThreshToXML();
		
		//Get the PollToTopoIfc
		ptopo = PollUtil.getPollToTopoIfc();
		
		// A failure here is only logged; construction goes on with whatever policies and
		// thresholds were loaded before the exception.
		try
		{
			//Read the conf files and create PollingObjects & ThresholdObjects
			readTheConfFilesAndInitPolicies();
		}
		catch(Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Unable to read the conf files and create PollingObjects & ThresholdObjects")
					,e);
		}
		
		//Share the threshVector with the ThresholdUtil
		ThresholdUtil.threshVector = threshVector;
		
		// A filter-loading failure is logged and leaves filterList as it stood, so polling still
		// starts, with fewer or no filters.
		try
		{
			//Get the poll filters
			pcfr.getThePollFilters(filterList);
		}
		catch(Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Unable to get Poll filters"),e);
		}
		// Registration hands this instance to the topology side so managed-object changes can
		// reach the add and delete poll methods.
		if(ptopo != null)
			ptopo.register(this);
		// Only schedules the database rewrite; the actual write runs about one second later on
		// another thread.
		populateDB();
		NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Instantiated the topo listener of Poll Module ")
		,3);
		// Set last so the collector counts as initialized only after configuration, filters and
		// topology registration are done.
		Collector.setInitialized( true );
	}
	
	/**
	 * Reads policies and providers first, then threshold objects, and only then adds the policies,
	 * because adding a policy runs checkForThresholdObject over each of its collection criteria.
	 */
	private void readTheConfFilesAndInitPolicies()
	{
		Vector policies = new Vector();
		
		//Read the default polling policy configuration into policies
		pcfr.readAndParseDefaultPollingFile(policies , providerHash);
		
		//Get the threshold objects
		pcfr.getTheThresholdObjects();
		
		//Add the polling policies as defined in the default file
		addPollingObjects(policies);
		
	}
	
	/**
	 * Returns the live table, so callers that change it change what populateDB later writes.
	 */
	Hashtable getProviderHash()
	{
		return providerHash;
	}
	
	//Add the polling policies as defined in the default policy Configuration file
	private boolean addPollingObjects(Vector objs)
	{
		String key = "";
		Object listObj = null;
		try
		{
			if(objs != null)
			{
				// Each element must be a Properties with a "name" entry; addOnePollingObject logs
				// its own failures, so one bad policy does not stop the rest and the method still
				// returns true.
				for(Enumeration e = objs.elements();e.hasMoreElements();)
				{
					Properties obj = (Properties)e.nextElement();
					key = (String)obj.get("name");
					listObj = obj;
					addOnePollingObject(key,obj,false);
				}
			}
			return true;
		}
		catch(Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Exception in adding default polling policies"),e);
			return false;
		}
	}
	
	
	/**
	 * Validation order is: non-null object, non-empty name, non-null properties, a "Class" or
	 * "Compare" entry, and a "CollectionCriteria" Vector of Properties. No check is made for an
	 * existing policy of the same name; a duplicate is appended, and name lookups then find the
	 * earlier one.
	 */
	void addPollingObject(PollingObject po, boolean modify, boolean addToDB)
		throws Exception
	{
		if(po == null)
			throw new NmsPollException(NmsUtil.GetString("PollingObject is null"),null);
		String policyName = po.getName();
		if((policyName == null) || policyName.equals(""))
			throw new NmsPollException(NmsUtil.GetString("Error in name of PollingObject ")+policyName,null);
		Properties props = po.getProperties();
		if(props ==  null)
			throw new NmsPollException(NmsUtil.GetString("Properties is null for PollingObject :")+policyName,null);
		// Either key alone is enough to give the policy a match criterion; only when both are
		// absent is the policy rejected.
		if(props.get("Class") == null)
			if(props.get("Compare") == null)
				throw new NmsPollException(NmsUtil.GetString("No match criteria specified"),null);
		Vector collCriteria = (Vector)props.get("CollectionCriteria");
		if(collCriteria == null)
			throw new NmsPollException(NmsUtil.GetString("No Collection criteria specified"),null);
		Properties temp = null;
		// Every criterion is handed to checkForThresholdObject before the transaction starts, so a
		// failure here leaves the database untouched.
		for(Enumeration e=collCriteria.elements();e.hasMoreElements();)
		{
			temp= (Properties)e.nextElement();
			po.checkForThresholdObject(temp);
		}
		try
		{
			Collector.pollmgr.begin(-1);
			// updateOldMOs runs only for a modification and addPollingObject on the relational
			// store only when addToDB is set; both share the one transaction so they commit or
			// roll back together.
			if(modify)
				po.updateOldMOs();
			if(addToDB)
				Collector.pollmgr.relPollObj.addPollingObject(po);
			Collector.pollmgr.commit();
		}
		catch(UserTransactionException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			Collector.pollmgr.rollback(ex.getMessage());
			throw new NmsPollException(ex.getMessage(),ex);
		}
		// Everything below runs only after a successful commit, so a failed add leaves
		// pollObjNames, the XML and the insert strings unchanged.
		if(addToDB)
			conPoXML.addPollingObject(po);
		po.firstTime = false;
		setInsertString(collCriteria,policyName);
		// Appended at the end, so among policies that match the same object the older ones are
		// tried first.
		pollObjNames.addElement(po);
		pollingObjectAdded(po);
	}
	
	/**
	 * Used at start-up with addToDB false, since populateDB later writes all in-memory policies
	 * anyway. The "status" entry is stripped from the properties before they are stored; only the
	 * exact text "false" disables the policy, and any other value or none keeps the default
	 * status. Errors are logged, not thrown.
	 */
	private void addOnePollingObject(String policyName,Properties props,boolean addToDB)
	{
		PollingObject po = null;
		try
		{
			Class pollObjClass = Class.forName(pollingObjectClass);
			po = (PollingObject)pollObjClass.newInstance();
			po.setName(policyName);
			String status = (String)props.get("status");
			props.remove("status");
			if((status != null) && status.equals("false"))
			{
				po.setStatus(false);
			}
			po.setMCProperties(props);
			po.setProperties(props);
			addPollingObject(po,false,addToDB);
		}
		catch(Exception ex)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Exception instanciating PollingObject ")+policyName,ex);
		}
	}
	
	/**
	 * A null object is an error, but an unmanaged one silently gets no polls.
	 */
	void addThePollForObject(ManagedObject mo)
		throws Exception
	{
		if(mo == null)
			throw new NmsPollException(NmsUtil.GetString("ManagedObject is null, cannot add poll"),null);
		if(!mo.getManaged()) 
			return;
		Properties props = mo.getProperties();
		Vector polledDatas = checkandAddPoll(mo,props);
		addPoll(polledDatas);
	}
	
			
	/**
	 * Synchronized on this instance, like checkandAddPoll and addPolledData, so these poll
	 * additions do not interleave; a null vector adds nothing.
	 */
	synchronized void addPoll(Vector polledDatas)
		throws Exception
	{
		try
		{
			if(polledDatas != null)
			{
				for(Enumeration e=polledDatas.elements();e.hasMoreElements();)
				{
					PolledData pd = (PolledData)e.nextElement();
					addPoll(pd);
				}
			}
		}
		catch(NmsPollException ex)
		{
			throw ex;
		}
	}
	
	
	/**
	 * Filters are chained: the first gets pDatas and each later one gets the previous result; with
	 * filters A and B the result is B(mo, A(mo, pDatas)). With no filters, or with a null mo,
	 * pDatas itself is returned unchanged.
	 */
	Vector passThroughThePollFilters(Vector pDatas, ManagedObject mo)
		throws NmsPollException,UserTransactionException
	{
		Vector pd = new Vector();
		boolean first = true;
		PollFilter pFlt = null;
		if(filterList.size() <= 0)
			pd = pDatas;
		try
		{
			for(int i=0;i<filterList.size();i++)
			{
				 pFlt = (PollFilter)filterList.elementAt(i);
				if(first)
				{
					// A null first filter does not stop the chain; pDatas is carried forward and
					// later filters still run.
					if((mo != null) && (pFlt != null))
					{
						pd = pFlt.applyPollFilter(mo,pDatas);
					}
					else
						pd = pDatas;
					first = false;
				}
				else
				{
					if((mo != null) && (pFlt != null))
					{
						pd = pFlt.applyPollFilter(mo,pd);
					}
				}
			}
		}
		catch(UserTransactionException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			// Any non-transaction failure inside a filter ends the whole pass; no partial result
			// is returned.
			throw new NmsPollException(NmsUtil.GetString("Problem in pass through Filter")
			+ex.getMessage(),ex);
		}
		return pd;
	}
	
	/**
	 * Each PolledData goes through addPoll, so each gets the delayed start time and the lowercased
	 * agent and DNS name; UserTransactionException and NmsPollException pass through, and anything
	 * else is wrapped.
	 */
	synchronized void addPolledData(Vector pds)
		throws NmsPollException,UserTransactionException
	{
		try
		{
			if(pds != null)
			{
				long delay = Collector.DATA_COLLECTION_STARTUP_DELAY*1000;
				long startTime = System.currentTimeMillis()+delay;
				for(Enumeration e = pds.elements(); e.hasMoreElements();)
				{
					PolledData pd = (PolledData)e.nextElement();
					addPoll(pd);
				}
			}
		}
		catch(UserTransactionException ex)
		{
			throw ex;
		}
		catch(NmsPollException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new NmsPollException(NmsUtil.GetString("Problem in pass through Filter")
			+ex.getMessage(),ex);
		}
	}
	
	/**
	 * The first collection is scheduled DATA_COLLECTION_STARTUP_DELAY seconds from now; with a
	 * delay of 60 the time value is the current millis plus 60000. Agent and DNS name are
	 * lowercased so the same host is stored in one form whatever case the caller used.
	 */
	private void addPoll(PolledData pd) throws Exception {
		long delay = Collector.DATA_COLLECTION_STARTUP_DELAY*1000;
		long startTime = System.currentTimeMillis()+delay;
		pd.setTimeVal(startTime);
		String dnsName=pd.getDnsName();
		pd.setAgent(pd.getAgent().toLowerCase());
		pd.setDnsName(dnsName.toLowerCase());
		Collector.pollmgr.addPoll(pd,true,true);
    }
	
	/**
	 * Walks the policies in list order and collects the PolledData of each one whose matches(mo)
	 * is true. With P1 not matching, P2 giving 2 and P3 giving 1, the result holds 2 when
	 * passThroAllPOs is false and 3 when it is true.
	 */
	private synchronized Vector checkandAddPoll(ManagedObject mo,Properties props)
		throws NmsPollException,UserTransactionException
	{
		PollingObject pObj;
		boolean ifExists = false;
		Vector pdataVec = null;
		try
		{
			pdataVec = new Vector();
			Vector finalVec = new Vector();
			for(Enumeration e=pollObjNames.elements();e.hasMoreElements();)
			{
				pObj  = (PollingObject)e.nextElement();
				if(pObj.matches(mo))
				{ 
					pdataVec = pObj.checkAndAddPoll(mo,props);
					for(Enumeration e2=pdataVec.elements();e2.hasMoreElements();)
						finalVec.addElement(e2.nextElement());
					ifExists = true;
					if(!passThroAllPOs)
						return finalVec;
				}
			}
			// No policy matched, so the filters are run on an empty vector with the managed object
			// and alone decide which PolledData, if any, are created.
			if(!ifExists)
			{
				pdataVec = new Vector();
				pdataVec =passThroughThePollFilters(pdataVec,mo);
				return pdataVec;
			}
			else
			{
				return finalVec;
			}
		}
		catch(UserTransactionException e)
		{
			throw e;
		}	
		catch(Exception ex)
		{
			// The wrapped message carries the managed object's key so the failing object can be
			// found in the log.
			throw new NmsPollException(NmsUtil.GetString("Problem in checking and adding the poll for  ")+mo.getKey()+" "+
			ex.getMessage(),ex);
		}
	}

	/**
	 * Each element is cast to ManagedObject. PolledData for all managed entries are gathered and
	 * handed over in one addBulkPolledData call, without the start time and lowercasing that
	 * addPoll applies. A null element aborts the whole batch before anything is sent; unmanaged
	 * ones are skipped.
	 */
	public void addPolledDataForBulkMO(Vector polledDataVector) throws NmsPollException
	{
		ManagedObject mo = null;
		Vector finalVec = new Vector();
		for(Enumeration e1 = polledDataVector.elements(); e1.hasMoreElements();)
		{
            mo = (ManagedObject)e1.nextElement(); 
            if(mo == null)	
			throw new NmsPollException(NmsUtil.GetString("ManagedObject is null, cannot add poll"),null);
            if(!mo.getManaged()) 
                continue;
			Properties props = mo.getProperties(); 
			 Vector pdataVec = new Vector();
			try
			{
			pdataVec = checkandAddPoll(mo,props);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				throw new NmsPollException(ex.getMessage(),ex);
			}
			for(Enumeration e2=pdataVec.elements();e2.hasMoreElements();)
			finalVec.addElement((PolledData)e2.nextElement());
		}       
		Collector.pollmgr.addBulkPolledData(finalVec);
	}       
		
	/**
	 * pomo must not be null; the status change for its polls is delegated to the poll manager
	 * together with its properties.
	 */
	void changeTheStatusForPollObjects(ManagedObject pomo,boolean status)
	{
		Properties pomoProps = pomo.getProperties();
		Collector.pollmgr.changeTheStatusForPollObject(pomo,pomoProps,status);
	}
	
	/**
	 * A null name throws, but a name that matches no policy returns silently. Database deletion of
	 * the policy and of its PolledData share one transaction; the threshold, XML and list updates
	 * run only after the commit, and the poller is told last.
	 */
	void deletePollingObject(String name)
		throws Exception
	{
		if(name == null)
			throw new NmsPollException(NmsUtil.GetString("Error in Polling Object name ")+name,null);
		Object listObj = null;
		for(Enumeration e=pollObjNames.elements();e.hasMoreElements();)
		{
			PollingObject pObj = (PollingObject)e.nextElement();
			if(pObj.getName().equals(name) == false)
				continue;
			try
			{
				Collector.pollmgr.begin();
				/*
				  delete the PollingObject from the database.
				*/
				Collector.pollmgr.relPollObj.deletePollingObject(pObj.getName());
				pObj.deletePolledDatas();
				Collector.pollmgr.commit();
				pObj.removeFromThreshHash();
				conPoXML.deletePollingObject(pObj);
				// The vector being enumerated is changed here, which is why the loop breaks right
				// after this step instead of continuing.
				pollObjNames.remove(pObj);
			}
			catch(UserTransactionException ex)
			{ 
				throw ex;
			}
			catch(Exception ex)
			{
				Collector.pollmgr.rollback(ex.getMessage());
				throw new NmsPollException(ex.getMessage(),ex);
			}
			Collector.pollmgr.intimatePollerAboutPolicyDeletion(name);
			break;
		}
	}
	
	/**
	 * Finds the PolledData names whose policyName property equals policyName and removes each; a
	 * failure on one name is logged and the rest are still tried, while a failed lookup logs and
	 * removes nothing.
	 */
	void deletePolledDatasOfPollingObject(String policyName)
	{
		Properties pdProps = new Properties();
		pdProps.put("policyName",policyName);
		Vector names = null;
		PolledData pd = null;
		try
		{
			names = Collector.pollmgr.getObjectNamesWithProps(pdProps);
		}
		catch(Exception ex)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Unable to get the pds with policyname")+policyName,ex);
			return;
		}
		if((names != null) && (names.size() > 0))
		{
			for(Enumeration e=names.elements();e.hasMoreElements();)
			{
				String name = (String)e.nextElement();
				try
				{
					pd = Collector.pollmgr.getPolledData(name);
					Collector.pollmgr.removePoll(pd,true); 
				}
				catch(Exception ex)
				{
					NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Exception in deleting the PolledData")+name,ex);
				}
			}
		}
	}
	
	/**
	 * po carries the new properties and status; they are copied onto the stored policy of the same
	 * name, the originals being kept for restoring on failure. A name with no stored policy
	 * changes nothing and raises no error.
	 */
	void modifyPollingObject(PollingObject po,boolean modPolls)
		throws Exception
	{
		String key = "";
		String policyName = po.getName();
		Properties props = po.getProperties();
		if(props == null)
			throw new NmsPollException(NmsUtil.GetString("Properties is null for PollingObject :")+key,null);
		for(Enumeration e=pollObjNames.elements();e.hasMoreElements();)
		{
			PollingObject pObj  = (PollingObject)e.nextElement();
			Object listObj = null;
			if(pObj.getName().equals(policyName))
			{
				Properties origProps = pObj.getProperties();
				boolean origStatus = pObj.getStatus();
				Properties temp = po.getProperties();
				pObj.setProperties(temp);
				pObj.setStatus(po.getStatus());
				Properties pro2=null;
				// Criteria come from the new properties, so each new criterion is checked before
				// updateThePDS applies them.
				Vector collCriteria = (Vector)props.get("CollectionCriteria");
				for(Enumeration e2=collCriteria.elements();e2.hasMoreElements();)
				{
					pro2 = (Properties)e2.nextElement();
					pObj.checkForThresholdObject(pro2);
				}
				try
				{
					Collector.pollmgr.begin(-1);
					pObj.updateThePDS(modPolls);
					Collector.pollmgr.relPollObj.modifyPollingObject(pObj);
					Collector.pollmgr.commit();
				}
				catch(UserTransactionException ex)
				{
					// Originals are put back only when the policy had properties before, so the
					// in-memory object matches the rolled-back database.
					if(origProps != null)
					{
						pObj.setMCProperties(origProps);
						pObj.setProperties(origProps);
						pObj.setStatus(origStatus);
					}
					throw ex;
				}
				catch(Exception ex)
				{
					if(origProps != null)
					{
						pObj.setMCProperties(origProps);
						pObj.setProperties(origProps);
						pObj.setStatus(origStatus);
					}
					Collector.pollmgr.rollback(ex.getMessage());
					throw new NmsPollException(ex.getMessage(),ex);
				}
				// Runs after the commit: XML and poller are updated and the policy moves to the
				// end of the list, then its insert strings are registered again.
				pollingObjectModified(pObj);
				setInsertString(collCriteria,policyName);
				break;
			}
		}
	}

	/**
	 * Writes the policy to XML, sends the current policy-threshold table to the poller, and
	 * replaces the list entry of the same name with pObj, which leaves pObj last in match order.
	 */
	private void pollingObjectModified(PollingObject pObj)
		throws Exception
	{
		String name = pObj.getName();
		conPoXML.modifyPollingObject(pObj);
		Collector.pollmgr.updatePollerAboutPollingPolicies(ThresholdUtil.policyOidThreshHash);
		for(Enumeration e=pollObjNames.elements(); e.hasMoreElements();)
		{
			PollingObject pOtemp = (PollingObject)e.nextElement();
			if(pOtemp.getName().equals(name) == false)
			{
				continue;
			}
			pollObjNames.removeElement(pOtemp);
			pollObjNames.addElement(pObj);
		}
	}
	

	/**
	 * Returns a new Vector holding the same PollingObject instances in list order, so reordering
	 * it does not touch pollObjNames.
	 */
	Vector getPollingObjects()
		throws Exception
	{
		int j = 0;
		Vector po = new Vector();
		try
		{
			for(Enumeration e=pollObjNames.elements();e.hasMoreElements();)
			{
				PollingObject pObj = (PollingObject)e.nextElement();
				po.add(j,pObj);
				j++;
			}
			return po;
		}
		catch(Exception ex)
		{
			throw new NmsPollException(NmsUtil.GetString("Error while getting PollingObjects")+" "+ex.getMessage(),null);
		}
	}
	
	/**
	 * An empty or null name throws, while an unknown name does nothing. The change is made with
	 * setStat inside a transaction; on failure only the status is put back with setStatus.
	 */
	void setPollingObjectStatus(String name,boolean status)
		throws Exception
	{
		if((name == null )|| name.equals(""))
			throw new NmsPollException(NmsUtil.GetString("Error in Polling Object name:")+name,null);
		for(Enumeration e=pollObjNames.elements(); e.hasMoreElements();)
		{
			PollingObject pObj = (PollingObject)e.nextElement();
			if(pObj.getName().equals(name) == false)
				continue;
			boolean origStatus = pObj.getStatus();
			try
			{
				Collector.pollmgr.begin();
				pObj.setStat(status);
				Collector.pollmgr.relPollObj.modifyPollingObject(pObj);
				Collector.pollmgr.commit();
			}
			catch(UserTransactionException ex)
			{
				pObj.setStatus(origStatus);
				throw ex;
			}
			catch(Exception ex)
			{
				pObj.setStatus(origStatus);
				Collector.pollmgr.rollback(ex.getMessage());
				throw new NmsPollException(ex.getMessage(),ex);
			}
			pollingObjectModified(pObj);
		}
	}
	
	/**
	 * Returns the status of the first policy with the name and throws when none has it.
	 */
	boolean getPollingObjectStatus(String name)
		throws NmsPollException
	{
		if((name == null ) || name.equals(""))
			throw new NmsPollException(NmsUtil.GetString("Error in Polling Object name:")+name,null);
		PollingObject pObj;
		boolean ifExists = false;
		for(Enumeration e=pollObjNames.elements(); e.hasMoreElements();)
		{
			pObj = (PollingObject)e.nextElement();
			if(pObj.getName().equals(name) == false)
				continue;
			ifExists = true;
			return (pObj.getStatus());
		}
		if(ifExists == false)
		{
			throw new NmsPollException(NmsUtil.GetString("PollingObject ")+name+NmsUtil.GetString(" does not exist"),null);
		}
		return false;
	}
	
	/**
	 * Unlike getPollingObjectStatus, a missing name yields null instead of an exception, so
	 * callers must check the result.
	 */
	PollingObject getPollingObject(String name)
		throws Exception
	{
		if((name==null) || name.equals(""))
			throw new NmsPollException(NmsUtil.GetString("Error in name of PollingObject"),null);
		PollingObject pollObj = null;
		for(Enumeration e=pollObjNames.elements();e.hasMoreElements();)
		{
			PollingObject po = (PollingObject)e.nextElement();
			if(po.getName().equals(name))
				return po;
		}
		return pollObj;
	}
	
	/**
	 * Adding a policy only needs the poller to see the current policy-threshold table, which is
	 * sent here.
	 */
	private void pollingObjectAdded(PollingObject pObj)
	{	
		Collector.pollmgr.updatePollerAboutPollingPolicies(ThresholdUtil.policyOidThreshHash);
		return;
	}
	
	/**
	 * The policy must already exist and props must be non-null. The change and the database update
	 * share one transaction; on failure the original properties and status are restored when there
	 * were original properties.
	 */
	void modifyPropForPollingObject(String policyName,Properties props,boolean modPolls)
		throws Exception
	{
		if(policyName == null)
			throw new NmsPollException(NmsUtil.GetString("PollingObject name is null"),null);
		PollingObject pObj = getPollingObject(policyName);
		if(pObj == null)
			throw new NmsPollException(NmsUtil.GetString("Error while modifying properties"),null);
		if(props == null)
			throw new NmsPollException(NmsUtil.GetString("Error while modifying properties"),null);
		Properties origProps = pObj.getProperties();
		boolean origStatus = pObj.getStatus();
		try
		{
			Collector.pollmgr.begin(-1);
			pObj.modifyPropForObject(props,modPolls);
			Collector.pollmgr.relPollObj.modifyPollingObject(pObj);
			Collector.pollmgr.commit();
		}
		catch(UserTransactionException ex)
		{
			if(origProps != null)
			{
				pObj.setMCProperties(origProps);
				pObj.setProperties(origProps);
				pObj.setStatus(origStatus);
			}
			throw ex;
		}
		catch(Exception ex)
		{
			if(origProps != null)
			{
				pObj.setMCProperties(origProps);
				pObj.setProperties(origProps);
				pObj.setStatus(origStatus);
			}
			Collector.pollmgr.rollback(ex.getMessage());
			throw new NmsPollException(ex.getMessage(),ex);
		}
		pollingObjectModified(pObj);
		return;
	}
	
	/**
	 * Removes the column named colName from an existing policy; same rollback and restore rules as
	 * modifyPropForPollingObject, but the transaction is opened with begin() instead of begin(-1).
	 */
	void deletePropForPollingObject(String policyName,String colName)
		throws Exception
	{
		if(policyName == null)
			throw new NmsPollException(NmsUtil.GetString("PollingObject name is null"),null);
		PollingObject pObj = getPollingObject(policyName);
		if(pObj == null)
			throw new NmsPollException(NmsUtil.GetString("Error while deleting PollingObject"),null);
		if((colName == null) || colName.equals(""))
			throw new NmsPollException(NmsUtil.GetString("Error while deleting PollingObject"),null);
		Properties origProps = pObj.getProperties();
		boolean origStatus = pObj.getStatus();
		try
		{
			Collector.pollmgr.begin();
			pObj.deletePropForObject(colName);
			Collector.pollmgr.relPollObj.modifyPollingObject(pObj);
			Collector.pollmgr.commit();
		}
		catch(UserTransactionException ex)
		{
			if(origProps != null)
			{ 
				pObj.setMCProperties(origProps);
				pObj.setProperties(origProps);
				pObj.setStatus(origStatus);
			}
			throw ex;
		}
		catch(Exception ex)
		{
			if(origProps != null)
			{ 
				pObj.setMCProperties(origProps);
				pObj.setProperties(origProps);
				pObj.setStatus(origStatus);
			}
			Collector.pollmgr.rollback(ex.getMessage());
			throw new NmsPollException(ex.getMessage(),ex);
		}
		pollingObjectModified(pObj);
		return;
	}
	
	/**
	 * A null name yields null; otherwise the trimmed name is loaded and instantiated, so a class
	 * that cannot be found, built or cast to PollFilter surfaces as an exception to the caller.
	 */
	private PollFilter getFilter(String classname) throws Exception
	{
		Class cl = null;
		PollFilter ret = null;
		if(classname == null)
			return ret;
		cl = Class.forName(classname.trim());
		if(cl == null)
		{
			NmsLogMgr.POLLUSER.log(NmsUtil.GetString(" No such class found : ")+classname,2);
			return ret;
		}
		ret = (PollFilter)cl.newInstance();
		return ret;
	}
	
	/**
	 * The database row is written first, then the XML, then the filter is appended, so it runs
	 * last in the chain. No transaction is used and an already present class is not checked for.
	 */
	void addPollFilter(String className)
		throws Exception
	{
		Object listObj = null;
		if((className== null) || className.equals(""))
			throw new NmsPollException(NmsUtil.GetString("Error in classname-")+className,null);
		PollFilter pf = getFilter(className);
		if(pf != null)
		{
			Collector.pollmgr.relPollFlt.addPollFilter(className);
			conPoXML.addNewPollFilter(className);
			filterList.addElement(pf);
		}
		return;
	}
	
	/**
	 * Matches by the filter's runtime class name exactly, with no trimming; only the first
	 * instance is removed and the loop breaks because the list was just changed.
	 */
	void deletePollFilter(String className)
		throws Exception
	{
		if((className== null) || className.equals(""))
			throw new NmsPollException(NmsUtil.GetString("Error in classname-")+className,null);
		for(Enumeration e=filterList.elements();e.hasMoreElements();)
		{
			PollFilter pf = (PollFilter)e.nextElement();
			String pFName = pf.getClass().getName();
			if(pFName.equals(className)== false)
				continue;
			Collector.pollmgr.relPollFlt.deletePollFilter(className);
			conPoXML.deletePollFilter(className);
			filterList.removeElement(pf);
			break;
		}
	}	
	//Get the names of the threshold objects
	static  Vector getNamesOfTheThresholdObjects()
	{
		// Names come out in threshVector order.
		Vector names = new Vector();
		ThresholdObject to = null;
		for(Enumeration e=threshVector.elements();e.hasMoreElements();)
		{
			to = (ThresholdObject)e.nextElement();
			names.addElement(to.getName());
		}
		return names;
	}

	// check if the given name is of the ThresholdObject
	static  boolean checkForThresholdObject(String name)
	{
		// Exact, case-sensitive comparison of names; null is never a threshold name here.
		if(name == null)
			return false;
		ThresholdObject to = null;
		for(Enumeration e=threshVector.elements();e.hasMoreElements();)
		{
			to = (ThresholdObject)e.nextElement();
			String thresholdName = to.getName();
			if(thresholdName.equals(name))
				return true;
		}
		return false;
	}
	
	/**
	 * Polls are removed by the managed object's key; a null object is logged and ignored.
	 */
	void deletePollForObject(ManagedObject mo)
	{
		Properties props = null;
		if(mo == null)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Could not obtain topoobject for deleting poll")
			,null);
			return;
		}
		props = mo.getProperties();
		String moKey = mo.getKey();
		Collector.pollmgr.deletePollForMO(moKey);
	}
	
	//Get all the threshold objects of the Collector
	static Vector getAllThresholdObjects()
	{
		// Returns the shared static vector itself, the same object ThresholdUtil holds.
		return threshVector;
	}

	//Check and add the threshold object to the threshold list and to the database too
	boolean checkAndAddThresholdObject(Properties props,boolean isAdd)
		throws UserTransactionException,NmsPollException
	{
		// Returns false both for invalid properties and for a name that already exists. With isAdd
		// true the object is added to the database and XML; with false the database row is
		// modified and the XML is left alone. The list, ThresholdUtil and the poller are updated
		// only after those writes succeed.
		ThresholdObject to = null;
		if(checkPropOfThresholdObject(props))
		{
			String objName = (String)props.get("name");
			for(int i=0;i<threshVector.size();i++)
			{
				ThresholdObject tObj = (ThresholdObject)threshVector.elementAt(i);
				if(tObj.getName().equals(objName))
					return false;
			}
			to = new ThresholdObject(objName);
			to.setProperties(props);
			try
			{
				if(!threshVector.contains(to))
				{
					if(isAdd)
					{
						Collector.pollmgr.relThreshObj.addThresholdObject(to);
						conThXML.addThresholdObject(to);
					}
					else
					{
						Collector.pollmgr.relThreshObj.modifyThresholdObject(to);
					}
					threshVector.addElement(to);
					//Share the threshVector with the ThresholdUtil
					ThresholdUtil.threshVector = threshVector;
					Collector.pollmgr.updatePollerAboutThresholdObjects(threshVector);
				}
				return true;
			}
			catch(UserTransactionException e)
			{
				throw e;
			}
			catch(Exception ex)
			{
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Could not add ThresholdObject ")+to.getName()
				+" "+ex,ex);
				throw new NmsPollException(ex.getMessage(),ex);
			}
		}
		return false;
	}
	
	
	/*
	  --check happens for long, string and percentage type thresholds.
	  
	*/
	private boolean checkPropOfThresholdObject(Properties props)
	{
		String sev = "";
		String thrValue = "";
		String rearmValue = "";
		String typeString = "";
		// Numbers are checked only by parsing: a "long" threshold accepts thresholdValue
		// 5000000000, while the same value under "percentage" fails Integer.parseInt, which is
		// caught below and turns into false. Kind and thresholdType are compared
		// case-insensitively; every other check is for a non-empty string.
		if(props == null)
			return false;
		try 
		{
			String th = (String)props.get("name");
			if (th != null && th.length() > 0)
			{}
			else
			{
				return false;
			}
			
			th = (String)props.get("kind");
			if ((th == null)  || !((th.toLowerCase()).equals("long") || th.toLowerCase().equals("percentage") || th.toLowerCase().equals("string")))
				return false;
			
			th = th.toLowerCase();
			
			if(th.equals("long"))
			{
				th = (String)props.get("severity");
				if (th!=null  && th.length()>0)
					sev = th;
				else
					return false;
				Integer.parseInt(sev);
				
				th = (String)props.get("thresholdValue");
				if(th!=null  && th.length()>0)
					thrValue = th;
				else
					return false;
				Long.parseLong(thrValue);
				
				th = (String)props.get("rearmValue");
				if(th!=null  && th.length()>0)
					rearmValue = th;
				else
					return false;
				Long.parseLong(rearmValue);
				
				th = (String)props.get("sendClear");
				if(!(th!=null  && th.length()>0))
					return false;
				th = (String)props.get("thresholdType");
				if (th == null  || !((th.toLowerCase()).equals("max") || th.toLowerCase().equals("min") || th.toLowerCase().equals("equal")))
					return false;
			}
			else if(th.equals("string"))
			{
				// A "string" threshold needs integer trigger and reset severities and non-empty
				// "allowed" and "disAllowed" entries; the stored values are not used further.
				th = (String)props.get("triggerSeverity");
				if(th!=null  && th.length()>0)
					sev = th;
				else
					return false;
				Integer.parseInt(sev);
				th = (String)props.get("resetSeverity");
				if(th!=null  && th.length()>0)
					sev = th;
				else
					return false;
				Integer.parseInt(sev);
				
				th = (String)props.get("allowed");
				if(th!=null  && th.length()>0)
					typeString = th;
				else
					return false;
				
				th = (String)props.get("disAllowed");
				if(th!=null  && th.length()>0)
					typeString = th;
				else
					return false;
			}
			else if(th.equals("percentage"))
			{
				th = (String)props.get("severity");
				if(th!=null  && th.length()>0)
					sev = th;
				else
					return false;
				Integer.parseInt(sev);
				
				th = (String)props.get("oid");
				if(th!=null  && th.length()>0)
					;
				else
					return false;
				th = (String)props.get("oidType");
				if(th!=null  && th.length()>0)
					;
				else
					return false;
				
				th = (String)props.get("thresholdValue");
				if(th!=null  && th.length()>0)
					thrValue = th;
				else
					return false;
				Integer.parseInt(thrValue);
				
				th = (String)props.get("rearmValue");
				if(th!=null  && th.length()>0)
					rearmValue = th;
				else
					return false;
				Integer.parseInt(rearmValue);
				
				th = (String)props.get("sendClear");
				if(!(th!=null  && th.length()>0))
					return false;
				th = (String)props.get("thresholdType");
				if (th == null || !((th.toLowerCase()).equals("max") || th.toLowerCase().equals("min") || th.toLowerCase().equals("equal")))
					return false;
			}
			else 
				return false;
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
	

	//Returns if the threshold object with the specified name is deleted correctly or not
	boolean deleteThresholdObject(String name)
		throws UserTransactionException,NmsPollException
	{
		// Removes the first entry with the name, then updates XML, ThresholdUtil, the database and
		// the poller in that order, without a transaction; an unknown name is logged and returns
		// false.
		String objName = "";
		ThresholdObject tObj = null;
		for(int i=0;i<threshVector.size();i++)
		{
			tObj = (ThresholdObject)threshVector.elementAt(i);
			objName = tObj.getName();
			try
			{
				if(objName.equals(name))
				{
					threshVector.removeElementAt(i);
					conThXML.deleteThresholdObject(name);
					ThresholdUtil.threshVector = threshVector;
					Collector.pollmgr.relThreshObj.deleteThresholdObject(objName);
					Collector.pollmgr.updatePollerAboutThresholdObjects(threshVector);
					NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Threshold Object ")+name+NmsUtil.GetString("  deleted successfully")
					,3);
					return true;
				}
			}
			catch(UserTransactionException e)
			{
				throw e;
			}
			catch(Exception ex)
			{
				throw new NmsPollException(ex.getMessage(),ex);
			}
		}
		NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Threshold Object ")+name+NmsUtil.GetString("  not found")
		,3);
		return false;
	}
	

	//Returns if the threshold object with the specified name is modified correctly or not
	boolean modifyThresholdObject(ThresholdObject tObj)
		throws UserTransactionException,NmsPollException
	{
		// The replaced object goes to the end of threshVector. If the new properties fail
		// validation, that failure is logged, the search goes on, and a second "not found" log
		// plus false follow when no later entry has the name.
		if(tObj == null)
			return false;
		String objName = "";
		ThresholdObject tO = null;
		for(int i=0;i<threshVector.size();i++)
		{
			tO = (ThresholdObject)threshVector.elementAt(i);
			objName = tO.getName();
			try
			{
				if(objName.equals(tObj.getName()))
				{
					if(checkPropOfThresholdObject(tObj.getProperties()))
					{
						threshVector.removeElementAt(i);
						threshVector.addElement(tObj);
						conThXML.modifyThresholdObject(tObj);
						Collector.pollmgr.relThreshObj.modifyThresholdObject(tObj);
						Collector.pollmgr.updatePollerAboutThresholdObjects(threshVector);
						ThresholdUtil.threshVector = threshVector;
						NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Threshold Object ")+tObj.getName()
						+NmsUtil.GetString("  modified successfully")
						,3);
						return true;
					}
					else
					{
						NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Problem in modifying Threshold Object ")
						+tObj.getName(),3);
					}
				}
			}
			catch(UserTransactionException e)
			{
				throw e;
			}
			catch(Exception ex)
			{
				throw new NmsPollException(ex.getMessage(),ex);
			}
		}
		NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Threshold Object ")+tObj.getName()
		+NmsUtil.GetString("  not found")
		,3);
		return false;
	}
	

	/**
	 * Hands out ThresholdUtil's shared table itself; the empty table is returned only if reading
	 * that field throws.
	 */
	Hashtable getThreshHashOfOid()
	{
		Hashtable hash = new Hashtable();
		try
		{
			hash = ThresholdUtil.policyOidThreshHash;
		}
		catch(Exception e)
		{
			NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Cannot get Threshold Objects for PollingObjects"),3);
		}
		return hash;
	}
	

	/**
	 * Empties the policy, provider, threshold and filter tables, then rewrites them from memory.
	 * The lists are read when the task runs, about 1000 ms after scheduling, so changes made in
	 * between are included; one failure logs and leaves the remaining tables unwritten.
	 */
	void populateDB()
	{
		Runnable runnable = new Runnable()
			{
				public void run()
				{
					try
					{
						PollingObject pObj; 
						ThresholdObject to;
						String clName;
						//Empty all the tables and add the data to the Database
						Collector.pollmgr.relPollObj.deleteAllPollingObjects();
						Collector.pollmgr.relPollObj.deleteAllProviders();
						Collector.pollmgr.relThreshObj.deleteAllThresholdObjects();
						Collector.pollmgr.relPollFlt.deleteAllPollFilters();
						for(Enumeration e=pollObjNames.elements();e.hasMoreElements();)
						{
							pObj = (PollingObject)e.nextElement();
							Collector.pollmgr.relPollObj.addPollingObject(pObj);
						}
						Collector.pollmgr.relPollObj.addProviderHash(providerHash);
						for(Enumeration e=threshVector.elements();e.hasMoreElements();)
						{
							to = (ThresholdObject)e.nextElement();
							Collector.pollmgr.relThreshObj.addThresholdObject(to);
						}
						for(Enumeration e=filterList.elements();e.hasMoreElements();)
						{
							PollFilter fil = (PollFilter)e.nextElement();
							clName = fil.getClass().getName();
							Collector.pollmgr.relPollFlt.addPollFilter(clName);
						}
					}
					catch(Exception ex)
					{
						NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in writing the configuration data in to the database")
						,ex);
					}
				}
			};
		NmsUtil.scheduler.scheduleTask(runnable, System.currentTimeMillis() + 1000l);
	}
	
	/**
	 * This method updates the SNMP properties in PolledData related to the ManagedObject <code>po</code>.
	 */
	void updateSnmpProperties( ManagedObject po )
	{
		// An "IF-" prefix is stripped, then rows for both forms are updated: "IF-router1" gives
		// PARENTOBJ in ('router1','IF-router1'). snmpport must parse as an integer or a
		// NumberFormatException leaves the method. Other values are quote-escaped, and a missing
		// one is written as the text null because Java string concatenation renders a null
		// reference that way.
		Hashtable props = po.getProperties();
                String pName = po.getName();
                if(pName.startsWith("IF-"))
                {
                    pName = pName.substring(3);
                }
                int port;
                pName = escapeSql(pName);
                port = Integer.parseInt((String)props.get("snmpport"));
		String comm = (String)props.get("community");
		String ver = (String)props.get("version");
		String un = (String)props.get("userName");
		String cn = (String)props.get("contextName");

		String pdQuery = "update PolledData set PORT="+port+", COMMUNITY='"+escapeSql(comm)+"', SNMPVERSION='"+escapeSql(ver)+"', USERNAME='"+escapeSql(un)+"', CONTEXTNAME='"+escapeSql(cn)+"' where PARENTOBJ in ('"+pName+"','IF-"+pName+"')";
		Statement stmt = null;
                try
		{
    			// Storage and transaction failures are printed, not thrown, so the caller cannot
    			// tell whether the rows changed.
    			stmt = Collector.porelapi.query(pdQuery,true);
		}
		catch(NmsStorageException ex) {
		    ex.printStackTrace();
		}
		catch(UserTransactionException ex){
		    ex.printStackTrace();
		}
		finally 
		{
		    try{ stmt.close(); }catch(Exception e) { }
		}
	}
	
	/**
	 * This method updates the DNSNAME in PolledData related to the ManagedObject <code>po</code>.
	 */
	void updateIpAddress( ManagedObject po )
	{
		// Same name handling as updateSnmpProperties: only DNSNAME is set from the object's
		// "ipAddress" property, for both the plain and "IF-" parent names.
		Hashtable props = po.getProperties();
                String pName = po.getName();
                if(pName.startsWith("IF-"))
                {
                    pName = pName.substring(3);
                }
                pName = escapeSql(pName);
		String ipAddress = (String)props.get("ipAddress");

		String pdQuery = "update PolledData set DNSNAME='"+escapeSql(ipAddress)+"' where PARENTOBJ in ('"+pName+"','IF-"+pName+"')";
		Statement stmt = null;
                try
		{
    			stmt = Collector.porelapi.query(pdQuery,true);
		}
		catch(NmsStorageException ex) {
		    ex.printStackTrace();
		}
		catch(UserTransactionException ex){
		    ex.printStackTrace();
		}
		finally 
		{
		    try{ if(stmt != null) stmt.close(); }catch(Exception e) { }
		}
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value)
	{
		// Doubling each quote keeps the value inside its SQL string literal: O'Brien becomes
		// O''Brien.
		if(value == null)
			return null;
		return value.replace("'","''");
	}

	 /**
	  * The root must be BULK_DELETE_INFO or false is returned; the last DATA and the last PROPS
	  * child elements win. Without a DATA child the key and query stay empty strings, and since
	  * query either returns true or throws, false comes only from a wrong root.
	  */
	 public boolean deleteObject(XMLNode bulkMoData) throws RemoteException, NmsPollException {
        	 XMLNode xmlNode, propsNode = null;
		   Enumeration e = null;
		   boolean status = false;
		    if(!bulkMoData.getNodeName().equals("BULK_DELETE_INFO"))
		    return status;
		    String parentObjKey = "";
		    String sqlQuery = "";
		    e = bulkMoData.children();
		    while(e.hasMoreElements()) {
		    xmlNode = (XMLNode) e.nextElement();
		    if (xmlNode.getNodeType() == XMLNode.ELEMENT) {
		            if(xmlNode.getNodeName().equals("DATA")) {
		                    Hashtable info = xmlNode.getAttributeList();
		                    parentObjKey = (String) info.get("parentObjectKey");
		                    sqlQuery = (String) info.get("sqlQuery");
		            }
		            if(xmlNode.getNodeName().equals("PROPS"))
		            propsNode = xmlNode;
		    }
		    }
		    if(!query(parentObjKey,sqlQuery,propsNode)) {
		    return status;
		    }
		    status = true;
		    return status;
		}
		    
	/**
	 * Any failure of the bulk delete is wrapped in NmsPollException, so this method never returns
	 * false.
	 */
	private boolean query(String parentObjKey, String sqlQuery,XMLNode propsNode) throws NmsPollException {
	            try {
	                Collector.pollmgr.bulkDelete(parentObjKey,sqlQuery,propsNode);
			return true;
	            } catch( Exception ex) {
	                throw new NmsPollException(ex.getMessage(),ex);
	            }
	    }
		    
	/**
	 * Database first, then XML, then the in-memory table; a provider already registered under the
	 * name is replaced in the table.
	 */
	void addProvider(String name,ProtocolProvider pp)
		throws UserTransactionException,NmsPollException 
	{
		try
		{
			String className = pp.getClass().getName();
			Collector.pollmgr.relPollObj.addProvider(name,className);
			conPoXML.addProvider(name,className);
			providerHash.put(name,pp);
		}
		catch(UserTransactionException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new NmsPollException(ex.getMessage(),ex);
		}
	}
	
	/**
	 * Same order as addProvider; an exception from the database or XML step leaves the provider in
	 * providerHash.
	 */
	void deleteProvider(String name) 
		throws UserTransactionException,NmsPollException
	{
		try
		{
			Collector.pollmgr.relPollObj.deleteProvider(name);
			conPoXML.deleteProvider(name);
			providerHash.remove(name);
		}
		catch(UserTransactionException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new NmsPollException(ex.getMessage(),ex);
		}
	}

	/**
	 * Returns the live list that passThroughThePollFilters and populateDB read.
	 */
	Vector getFilterList()
	{
		return filterList;
	}

	/**
	 * Replaces the list wholesale; later filter passes and database rewrites use the new list.
	 */
	void setFilterList(Vector filterList)
	{
		this.filterList = filterList;
	}

	/**
	 * For each criterion with a non-empty "insertString", the rewritten statement is stored in
	 * pollmgr.insertHash under the policy name followed by the criterion name: policy "Cpu" with
	 * criterion "load" gives key "Cpuload". A null vector does nothing.
	 */
	void setInsertString(Vector bigVec, String policyName)
	{
		String thresholdName = "";
		if(bigVec == null)
			return;
		for(Enumeration moEnum = bigVec.elements(); moEnum.hasMoreElements();)
		{
			Properties props = (Properties)moEnum.nextElement();
			thresholdName = (String)props.get("name");
			String insertStr  = props.getProperty("insertString","") ; 
			if((insertStr == null)|| insertStr.equals(""))
				continue;
			insertStr = replaceTheTags(insertStr);
			String seqInsert = policyName+thresholdName;
			Collector.pollmgr.insertHash.put(seqInsert,insertStr);
		}
	}

	/**
	 * The input must contain "values" in any case followed by parentheses with at least one
	 * column, or a substring call throws. "insert into raw (VAL,POLLID) values (VAL,POLLID)" keeps
	 * the part before "values" and rebuilds the values list as (PollMgr.VAL,PollMgr.POLLID).
	 */
	private String replaceTheTags(String inS)
	{
		String valS = "";
		String ret = "";
		// got insert string - need to replace the aliases with its corresponding constant names
		//eg.: insert into raw (VAL,POLLID) values (VAL,POLLID)

		// get the part of the String from "values" onward
		String one = inS.substring(inS.toLowerCase().indexOf("values"));
		// get the beginning of the String
		String two = inS.substring(0,inS.toLowerCase().indexOf("values"));
		
		// the fields to be inserted - string between the parentheses after values
		valS = one.substring(one.indexOf('(')+1,one.indexOf(')'));
		
		// Tokens are split on commas only and not trimmed, so " POLLID" with a leading space does
		// not match and is copied through unchanged.
		StringTokenizer valSt = new StringTokenizer(valS,",");
		
		while(valSt.hasMoreTokens())
		{
			String ttag = valSt.nextToken();
			
			// Matching is exact and case-sensitive; INSTANCE maps to PollMgr.OIDINDEX, and unknown
			// tokens are kept as they are.
			if(ttag.equals("POLLID"))
				ret = ret + PollMgr.POLLID; 
			else if(ttag.equals("VAL"))
				ret = ret + PollMgr.VAL; 
			else if(ttag.equals("VALUE"))
				ret = ret + PollMgr.VALUE; 
			else if(ttag.equals("INSTANCE"))
				ret = ret + PollMgr.OIDINDEX; 
			else if(ttag.equals("TIME"))
				ret = ret + PollMgr.TIME; 
			else
				ret = ret + ttag;
			// append the , back again
			ret = ret + ",";
		}
		
		// omit the last ","
		ret = ret.substring(0,ret.length()-1);
		
		// The prefix kept earlier still ends with the space before "values", so the result has two
		// spaces there; the SQL meaning is unchanged.
		ret = "("+ret+")";
		
		// add the beginning of the string back in
		one = two + " values "+ ret;
		
		return(one);
    	}
}
