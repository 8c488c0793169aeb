/*
 * Keeps a server-side registry of named policies: it caches the policy names read from a
 * CommonPolicyAPI store, stores and reads the policy objects through that store, and schedules
 * enabled policies on a Scheduler named "policy". A policy counts as running when its name has a
 * Runnable in policyRunnables, and that table decides whether a policy is rescheduled, stopped or
 * reported as running. After each add, update, delete, stop or run, observers registered through a
 * shared Notifier get a Properties event, and most changes also send a framed byte message to
 * "POLICY_CLIENT" through UpdateMaintainer. initialize must run first, because it creates the
 * store, the notifier and the scheduler that every later call uses.
 */
package com.adventnet.management.policydb;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.startnms.UpdateMaintainer;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.Notifier;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * 								  Main Controlling class comprising the methods to 
 *         					   initialize,shutdown and to startup the NmsPolicyServer.
 *                       
 *         					   From here the control transfers to the NmsPolicyServerBE.
 *
 */



public class NmsPolicyMgr implements RunProcessInterface
{
    /**
     * Cached copy of the stored policy names; getPolicy refuses any name missing here, so a name
     * must be added before a policy is read back and removed only after the last lookup.
     */
    private java.util.Vector policyNames = new Vector();
    /**
     * Counter exposed by getPolicySlno: set to the number of cached names at startup, then raised
     * by each addPolicy and lowered by each deletePolicy.
     */
    private int slno = 1;
	/**
	 * Maps a policy name to the Runnable currently scheduled for it; an entry with a non-null
	 * value is what marks a policy as running.
	 */
	private Hashtable policyRunnables = new Hashtable();
	/**
	 * Shared by setValueAndNotify and the observer methods; created in initialize, so those calls
	 * need initialize to have run.
	 */
	private Notifier notifier;
	/**
	 * Lock held while a policy is added, deleted or started at startup, so that the name cache and
	 * the store change together.
	 */
	private Object dummyObj = new Object();
	/**
	 * Static, so the API object is created and bound once per JVM even if several managers are
	 * created.
	 */
	public static NmsPolicyAPIImpl policyapi=null;

    /**
     * Reloads the name cache from the store and hands out a copy, so callers cannot change the
     * cache itself.
     */
    Vector getPolicyNames() throws java.rmi.RemoteException, NmsStorageException,UserTransactionException
    {
        policyNames = comPolapi.getPolicyNames();
        return (Vector)policyNames.clone();
    }

	/**
	 * Created in initialize; it stays null if its constructor throws, and every later store call
	 * then fails.
	 */
	private CommonPolicyAPI comPolapi = null;
	   
	/**
	 * Lets a process launcher start the manager on an existing instance, where main creates a new
	 * one.
	 */
	public void callMain (String[] args)
    {
        NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("Main called:NmsPolicyMgr"), 1);
        initialize(args);
    }


    public static void main(String[] args)
    {
        NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("Main called:NmsPolicyMgr"), 1);
        new NmsPolicyMgr().initialize(args);
    }
	
		
	/**
	 * The order matters: the store and notifier come first, the API is published, then the
	 * scheduler is built before any policy is scheduled, and the name cache is read before default
	 * policies are checked against it and enabled policies are started.
	 */
	private void initialize(String args[])
    {
		notifier = new Notifier();
		try
		{
			comPolapi = new CommonPolicyAPI();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
        // The backend is given this manager; the local reference is not kept here.
        NmsPolicyServerBE nmsPS = new NmsPolicyServerBE(this);
        publishPolicyAPI();
        isInitialized = true;
        NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("NmsPolicyMgr module Initialized"), 3);
		// Must come before startAllPolicies, which creates PeriodicScheduler objects for this
		// manager.
		initializeScheduler();
        try
        {
            // A failure here is only logged, so startup continues with whatever names were cached
            // before (an empty list on first run).
            getPolicyNames();
        }
        catch(Exception e)
        {
            NmsLogMgr.POLICYERR.fail("error while reading policy names ",e);
        }
        // Relies on the name cache just loaded to avoid adding the default policies twice.
        addDefaultPolicy(args);
        startAllPolicies();
	}


    /**
     * args must not be null. The value after "LOAD_DEFAULT_POLICY" decides the outcome: any text
     * other than "true" in any case turns loading off, so {"LOAD_DEFAULT_POLICY","FALSE"} skips
     * the defaults.
     */
    private void addDefaultPolicy(String args[]) 
    {
        
        // Runs only on a fresh start. With no args, the default policies are loaded.
        if(!NmsUtil.isFreshStart())
        {
            return ;
        }
        //this will be executed only at the time of fresh start
        boolean loadDefaultPolicy = true;
        try
        {
            // If "LOAD_DEFAULT_POLICY" is given with no second argument, the index error is caught
            // below and logged, and no default policy is added.
            if(args.length > 0 && args[0].equals("LOAD_DEFAULT_POLICY"))
            {
                if(args[1].equalsIgnoreCase("true"))
                loadDefaultPolicy = true;
                else
                loadDefaultPolicy = false;

            }
            // The presence of "TableCleanupPolicy1" in the cache is taken to mean the defaults
            // already exist.
            if(loadDefaultPolicy && !(policyNames.contains("TableCleanupPolicy1")))
            {
                DefaultPolicies dp = new DefaultPolicies();
                dp.addPolicy(); 
            }
        }
        catch(Exception me) 
        {
            NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Unable to add the default policy"),me);
        }
    } 
	
    /**
     *
     * This method will be called in the start up of the server.
     * 
     */
	private void startAllPolicies()
    {
     
        try
        {
            // The try wraps the whole loop, so an exception for one policy also skips every policy
            // after it.
            NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("Starting all Enabled Policies"),1);
			//slno will be starting from policyNames.size() +1
			slno = policyNames.size();
			Enumeration enumeration = policyNames.elements();
            while (enumeration.hasMoreElements())
            {
                String instanceName = ((String) enumeration.nextElement());
				// The lock is taken once per policy, not for the whole loop, so adds and deletes
				// can interleave between policies.
				synchronized(dummyObj)
                {
                	PolicyObject polObj = getPolicy(instanceName);
                	// Only policies with status 34 are started, the status the log text calls
                	// enabled; for these the client gets action 20 with their execution status.
                	if (polObj != null && polObj.getStatus() == 34)
                	{
                    	NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("In startAllPolicies dealing with ") + polObj.getName(),1);
                    	PeriodicScheduler p = new PeriodicScheduler(this,polObj.getName(),new PolicyEvent(this));
                    	// passing the updation of the table request to the notifer which will in turn intimate the client

                    	setValueAndNotify(20,polObj.getName(),polObj.getGroupName(),getExecutionStatus(polObj),true);
                	}
				}
            }
        }
        catch (Exception e)
        {
            NmsLogMgr.POLICYERR.fail (NmsUtil.GetString ("Error while starting all policies "), e);
        }
    }

	/**
	 * Stores the given policy and, unless it is disabled, schedules it again.
	 */

    String startCustomBasedExecution(PolicyObject polObj)
    {
        // The policy is stored first, so a failed store returns the error message and leaves the
        // current schedule unchanged.
        try
        {	
			comPolapi.updateObject(polObj);
        }
        catch (Exception e)
        {
            NmsLogMgr.POLICYERR.fail (NmsUtil.GetString ("Error while storing policy in startCustomBasedExecution "), e);
            return NmsUtil.GetString (e.getMessage ());
        }
        // Status 33 is the case reported back as a disabled policy.
        if (polObj != null && polObj.getStatus() != 33)
        {
            // The policy's previous task is taken off the scheduler before a new PeriodicScheduler
            // is created, so the old and new schedules do not both stay on the scheduler.
            sch.removeTask(polObj.getRunnableInstance());
     		PeriodicScheduler p = new PeriodicScheduler(this,polObj.getName(),new PolicyEvent(this));

            // Success is judged by whether the new scheduler left an entry in the running table;
            // with no entry the caller is told no scheduling time was given.
            if (!(getPolicyStatusFromExecutionTable(polObj.getName())))
            {
                return NmsUtil.GetString ("Scheduling time not specified");
            }
			// passing the updation of the table request to the notifer which will in turn intimate the client
			setValueAndNotify(20,polObj.getName(),polObj.getGroupName(),getExecutionStatus(polObj),true);
            return NmsUtil.GetString ("Policy successfully scheduled");
        }
        return NmsUtil.GetString ("Disabled Policies can not be scheduled");
    }

	private void publishPolicyAPI() 
	{
        // Publish the PolicyAPI and its realization in the process
        if (policyapi != null) 
		{
            // Only the first manager creates and binds the API; later calls keep the existing
            // object.
            return;
        }	
	    try
		{
            // If the constructor throws, policyapi stays null, that null is still passed to setAPI
            // below, and the RMI bind is skipped.
            policyapi = new NmsPolicyAPIImpl(this);
        }
		catch (java.rmi.RemoteException e) 
		{
            NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Exception in initializing PolicyAPI ") + e.getMessage(), e);
        }
		NmsUtil.setAPI ("NmsPolicyAPI", policyapi);
		        // The registry bind happens only when PureServerUtilsBE.rmiBind is set; the API is
		        // still registered through NmsUtil.setAPI either way.
		        if (policyapi != null && PureServerUtilsBE.rmiBind)
        {
            RMIUtil.bindObjectInRegistry(policyapi,"NmsPolicyAPI",true);
        }
			}	

    /**
     * Static, so it reports whether any manager in the JVM has finished publishing its API, not
     * just this instance.
     */
    private static transient boolean isInitialized = false;
	/**
	 * Set by initializeScheduler; calls that add or remove tasks need it to be non-null.
	 */
	Scheduler sch;
	
	public boolean isInitialized()
    {
		return isInitialized;
	}
	/**
	 * checks if the policyNames contains the policyname which is passed as an argument
	 * returns true if the policyNames does not contain the name
	 *         false if the policyNames contains the name.   
	 */

	boolean checkInstanceName(String name)
    {
		// Checks only the cached names, not the store.
		if((policyNames.contains(name)))
			return false;			
        else 
			return true;
    }
	
	/**
	 * Returns false without throwing for a null policy, a null name or a name already cached;
	 * store errors from addObject are thrown to the caller.
	 */
	boolean addPolicy(PolicyObject polObj) throws RemoteException,NmsStorageException,UserTransactionException
    {
		if (polObj == null)
        {
			NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Cannot add policy .Policy is null"), null);
            return false;
        }
        String instanceName = polObj.getName();
        if (instanceName == null)
        {
            NmsLogMgr.POLICYERR.fail (NmsUtil.GetString("Cannot add policy.Name of the policy is null"),null);
            return false;
        }
        // This check runs outside the lock, so two adds of the same name at once can both pass it.
        if (policyNames.contains(instanceName))
        {
            NmsLogMgr.POLICYERR.fail ((NmsUtil.GetString("Cannot add policy ") + " "+instanceName+". "+NmsUtil.GetString("Name already in use")),null);
            return false;
        }
		synchronized(dummyObj)
        {
			// The name goes into the cache before the store write because getPropertiesOfPolicy
			// below reads the policy through getPolicy, which needs the name cached.
			policyNames.addElement(instanceName);
			NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("POLICY DEBUG : In NmsPolicyMgr before adding policy")+polObj, 4);
			comPolapi.addObject(polObj);
			
            // Raised only after the store accepted the object; if addObject throws, the counter is
            // unchanged.
            slno++;
			NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("POLICY DEBUG : In add Policy method of NmsPolicyMgr "), 4);
			// The client table gets an "Addition" row with the period type and execution status
			// included.
			Properties props = getPropertiesOfPolicy(instanceName,true);
			sendRequestForUpdatingTable("Addition",props);
			NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("POLICY DEBUG : Before sending request to Client "), 4);
			// Only status 34 policies are scheduled at once; others are just stored, and observers
			// still get action 21.
			if(polObj.getStatus() == 34)
            {
            	PeriodicScheduler p = new PeriodicScheduler(this,polObj.getName(),new PolicyEvent(this));
        	}  
        	NmsLogMgr.POLICYUSER.log (instanceName + " - " + NmsUtil.GetString("Policy added successfully"), 3);
		// passing the updation of the table request to the notifer which will in turn intimate the client
		setValueAndNotify(21,instanceName,polObj.getGroupName(),getExecutionStatus(polObj),true);
		return true;
		}		
    }


	/**
	 * Returns false for a null or unknown name; the stored object is removed only after its
	 * schedule is stopped.
	 */
	boolean deletePolicy (String instanceName) throws RemoteException,NmsStorageException,UserTransactionException
    {
		if (instanceName == null)
        {
			NmsLogMgr.POLICYERR.fail(NmsUtil.GetString ("Cannot delete policy.Name of the policy is null"), null);
            return false;
        }
        if (!(policyNames.contains(instanceName)))
        {
			NmsLogMgr.POLICYERR.fail((NmsUtil.GetString("Cannot remove policy ")+" "+instanceName+" . "+NmsUtil.GetString("Policy not found")), null);
            return false;
        }
        // The lock is taken after the cache check, so the policy can vanish between the check and
        // getPolicy, which the null check below handles.
        synchronized(dummyObj)
        {
			PolicyObject polObj = getPolicy(instanceName);
			if(instanceName == null)
               	return false;
  		 	if (polObj == null)
            {
                NmsLogMgr.POLICYERR.fail (NmsUtil.GetString ("Cannot remove policy ")+" "+instanceName+" . "+NmsUtil.GetString("Policy not found"),null);
                return false;
            }
			String groupName = polObj.getGroupName();
			// Must run while the name is still cached: stopPolicy reads the policy through
			// getPolicy and throws RemoteException when it gets null.
			stopPolicy (instanceName); 
			comPolapi.deleteObject(instanceName);
            // The cache entry goes only after the store delete succeeds, so a failed delete leaves
            // the name listed.
            policyNames.removeElement(instanceName);
			Properties props = new Properties();
			props.put("nameofPolicyDeleted",instanceName);
			sendRequestForUpdatingTable("Deletion",props);	
			// Observers get action 27 with status -1, and notifyClient is false because the client
			// was just sent a "Deletion" table request instead.
			setValueAndNotify(27,instanceName,groupName,-1,false);
			slno--;
            NmsLogMgr.POLICYUSER.log (instanceName + " - " +NmsUtil.GetString("Policy deleted successfully"), 3);
            return true;
		}
    }	

    /**
     * Returns null for a null or uncached name; only cached names reach the store.
     */
    PolicyObject getPolicy(String instanceName) throws RemoteException,NmsStorageException,UserTransactionException
    {
        if (instanceName == null)
        {
            return null;
        }
        if (!policyNames.contains(instanceName))
        {
            NmsLogMgr.POLICYERR.fail((NmsUtil.GetString("Cannot get policy  ")+" "+instanceName+" . "+NmsUtil.GetString("Policy not found")), null);
            return null;
}
			PolicyObject pobj = null;
			NmsLogMgr.POLICYUSER.log((NmsUtil.GetString("POLICY DEBUG :In NmsPolicyMgr.getPolicy ")+instanceName), 4);
			// The store's result is cast to PolicyObject, so anything else stored under the name
			// throws ClassCastException.
			pobj = (PolicyObject)comPolapi.getObject(instanceName);
            return pobj;
    }

	/**
	 * this method takes as its arguments the policyInstance and the flag showWithExecutionStatus.
	 * If showWithExecutionStatus is set true then the caller needs this to show a Client Application
	 * and we need to pass a basicPolicyGroup to indicate the type of the policy a(Periodic/NonPeriodic)
	 * and also the ExecutionStatus at that particular instance
	 * of the policy. 
	 * if the showWithExecutionStatus is set false then we need to pass only the properties of the 
	 * policyObject which is needed for the internal processing.
	 */
	Properties getPropertiesOfPolicy(String instanceName,boolean showWithExecutionStatus)
	{
		// Any failure, including one from getPolicy, is logged and gives null, so callers such as
		// the table updates can receive null props.
		try
		{
			PolicyObject pobj = null;
			pobj = getPolicy(instanceName);
			if(pobj == null)
				return null;
			// The extra keys are put on the object returned by getProperties; whether that is a
			// copy depends on PolicyObject.
			Properties props = pobj.getProperties();		
			if(showWithExecutionStatus) 		
			{
				if (pobj instanceof PeriodicPolicyObject)
		    		props.put("basicPolicyGroup","periodic");
				else
		    		props.put("basicPolicyGroup","nonperiodic");
				// The execution status is stored as text, for example "32" for an enabled policy
				// that is running.
				props.put("ExecutionStatus",String.valueOf(getExecutionStatus(pobj)));
			}
			return props;
		}
		catch(Exception e)
		{
			 NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error in getPropertiesOfPolicy method "), e);
			 return null;
		}
	}
    /**
     * The action is added with a null condition, and the store is updated only when the policy
     * reports the add as successful.
     */
    boolean addAction(String instanceName, PolicyAction polAction) throws RemoteException,NmsStorageException,UserTransactionException
    {
        PolicyObject polObj = getPolicy(instanceName);
        if (polObj == null)
        {
            NmsLogMgr.POLICYERR.fail((NmsUtil.GetString("Internal error No Policy Object found for ") + instanceName), null);
            return false;
        }
        // The store is written only when this returns true, so a rejected action leaves the stored
        // policy as it was.
        boolean status = polObj.addPolicyActionAndCondition(polAction, null);
        if (status == true)
        {
            comPolapi.updateObject(polObj);
        }
        return status;
    }

    /**
     * Mirrors addAction with a null action; a missing policy is logged as a message rather than a
     * failure.
     */
    boolean addCondition(String instanceName, PolicyCondition polCondition) throws RemoteException,NmsStorageException,UserTransactionException
    {
        PolicyObject polObj = getPolicy(instanceName);
        if (polObj == null)
        {
            NmsLogMgr.POLICYERR.log((NmsUtil.GetString("Internal error No Policy Object found for ") + instanceName), 1);
            return false;
        }
        boolean status = polObj.addPolicyActionAndCondition(null, polCondition);
        if (status == true)
        {
            comPolapi.updateObject(polObj);
        }
        return status;
    }

    /**
     * Unlike addAction and addCondition, the policy is written to the store even when the add
     * reports false.
     */
    boolean addPolicyActionAndCondition(String instanceName, PolicyAction polAction, PolicyCondition polCondition) throws RemoteException,NmsStorageException,UserTransactionException
    {
        PolicyObject polObj = getPolicy(instanceName);
        if (polObj == null)
        {
            NmsLogMgr.POLICYERR.log((NmsUtil.GetString("No Policy Object found for ") + instanceName), 1);
            return false;
        }
        boolean status = polObj.addPolicyActionAndCondition(polAction, polCondition);
        comPolapi.updateObject(polObj);
        return status;
    }
	
	/**
	 * oldSch decides whether an enabled policy gets a fresh schedule. It stays true for
	 * non-periodic policies and for a changed period, and becomes false when the new period is
	 * missing or equal to the stored one. Example: stored period 60 and props period "60" give
	 * false, so an already enabled policy keeps its current schedule; period "120" gives true, and
	 * the old runnable is removed and a new PeriodicScheduler is created.
	 */
	boolean updatePolicy(String instanceName,Properties props) throws RemoteException,NmsStorageException,UserTransactionException
    {
        boolean oldSch = true;
        PolicyObject polObj = getPolicy(instanceName);
        if (polObj == null)
        {
            return false;
        }
        int initialStatus = polObj.getStatus();
       	if (polObj instanceof PeriodicPolicyObject)
        {
            String newPeriod = props.getProperty("period");
            // A non-numeric "period" value throws NumberFormatException here, before anything is
            // stored.
            if ( newPeriod == null || ((PeriodicPolicyObject)polObj).getPeriod() == Integer.parseInt(newPeriod))
            {
                oldSch = false;
            }
        }
        // The stored object and status are replaced before scheduling is decided, so the check
        // below sees the new status.
        polObj.setProperties(props);
       	comPolapi.updateObject(polObj);
        if (polObj.getStatus() == 34)
        {
            // An enabled policy is rescheduled when it was disabled before (status 33) or its
            // schedule changed; otherwise its running task is left alone.
            if (initialStatus == 33 || oldSch)
            {
                if (getPolicyStatusFromExecutionTable(instanceName))
       			{
					// The old runnable is removed from the running table before the new scheduler
					// is built, so the table holds only the new task.
					Runnable oldRun = removePolicyFromAlreadyInExecutionTable(instanceName);
                	sch.removeTask(oldRun);
				}
                PeriodicScheduler p = new PeriodicScheduler(this,polObj.getName(),new PolicyEvent(this));
            }
        }
		else if (polObj.getStatus() == 33)
        {
             // A disabled policy loses its scheduled task but stays stored.
             stopPolicy(instanceName);
        }
        Properties updationProps = getPropertiesOfPolicy(instanceName,true);
        sendRequestForUpdatingTable("Updation",updationProps);
		// Action 19 goes to observers only; the client already got the "Updation" table request
		// above.
		setValueAndNotify(19,instanceName,polObj.getGroupName(),getExecutionStatus(polObj),false);
        return true;
    }

	/**
	 * This method will remove the sceduling of the policy no matter what the period 
	 * and start and end times are.
	 */

    synchronized boolean stopPolicy(String instanceName)throws RemoteException,NmsStorageException,UserTransactionException
    {
        // Returns true only when a task was removed, false for a null name or a policy that is not
        // running, and throws RemoteException when the policy cannot be read.
        if (instanceName == null)
        {
            return false;
        }
        PolicyObject polObj = null;		
        polObj = getPolicy(instanceName);
        if (polObj != null)
        {
			if(getPolicyStatusFromExecutionTable(instanceName))
            {
		 		// The running-table entry and the scheduler task are removed together, so the
		 		// policy is then reported as not running (execution status 26 if still enabled).
		 		Runnable oldRunnable = removePolicyFromAlreadyInExecutionTable(instanceName);
               	sch.removeTask(oldRunnable);

				// passing the updation of the table request to the notifer which will in turn intimate the client

				setValueAndNotify(26,instanceName,polObj.getGroupName(),getExecutionStatus(polObj),true);			
            	return true;
			}
			else
				return false;	
        }
        else
        {
            throw new java.rmi.RemoteException("PolicyObject "+instanceName+ " is null");
        }
    }
	
	/**
	 * Runs the enabled policies named in the event and the enabled policies
	 * of the groups named in the event.
	 */
	synchronized void executePolicy(PolicyEvent policyEvent) throws RemoteException,NmsStorageException,UserTransactionException
    {
        // find the policy by its name and execute it
		for (Enumeration e = policyEvent.getPolicyNamesToTrigger().elements(); e.hasMoreElements() ;)
        {
			// Each named policy is read through getPolicy, so names not in the cache are logged
			// and skipped.
			String informationName = (String)e.nextElement();
			PolicyObject actionableObj = null;
            actionableObj = getPolicy(informationName);
            // Only status 34 policies run; others named in the event are ignored without a
            // message.
            if (actionableObj != null && actionableObj.getStatus() == 34)
            {
				if (actionableObj instanceof PeriodicPolicyObject)
				{
					// A periodic policy with no running entry gets one immediate run plus a new
					// periodic schedule.
					if (!(getPolicyStatusFromExecutionTable(actionableObj.getName())))
             		{	
                    	// run it once now and then schedule the periodic runs
						new InstantScheduler(this,actionableObj, policyEvent);
                       	PeriodicScheduler periodScheduler = new PeriodicScheduler(this,actionableObj.getName(), policyEvent);
                 		setValueAndNotify(20,actionableObj.getName(),actionableObj.getGroupName(),getExecutionStatus(actionableObj),true);
             		}
	          		else
                    {
							// For an already scheduled periodic policy, only one immediate run is
							// added: the client is told status 20 before the run, then the
							// policy's real execution status.
							setValueAndNotify(20,actionableObj.getName(),actionableObj.getGroupName(),20,true);
							InstantScheduler first = new InstantScheduler(this,actionableObj, policyEvent);
							setValueAndNotify(20,actionableObj.getName(),actionableObj.getGroupName(),getExecutionStatus(actionableObj),true);
                    }
                }
				else
                {
		     		// Non-periodic policies always get a single immediate run, framed by the same
		     		// two notifications.
		     		setValueAndNotify(20,actionableObj.getName(),actionableObj.getGroupName(),20,true);
					InstantScheduler instantScheduler = new InstantScheduler(this,actionableObj, policyEvent);
                    setValueAndNotify(20,actionableObj.getName(),actionableObj.getGroupName(),getExecutionStatus(actionableObj),true);

                }
            }
        }
		// After the named policies, every stored policy of each named group is handled the same
		// way, so a policy named both directly and through its group is triggered twice.
		Vector informationGroup = policyEvent.getPolicyGroupsToTrigger();
		Enumeration e1 = informationGroup.elements();
		while(e1.hasMoreElements())
        {
			String groupName = (String)e1.nextElement();
       		// Group members come from the store, not from the name cache.
       		Enumeration groupEnum = comPolapi.getPolicies(groupName).elements();
			while(groupEnum.hasMoreElements())
            {
				PolicyObject pObj = (PolicyObject)groupEnum.nextElement();

                // A null entry in the group list is skipped.
                if (pObj != null && pObj.getStatus() == 34)
                {
					if (pObj instanceof PeriodicPolicyObject)
                    {
						if (!(getPolicyStatusFromExecutionTable(pObj.getName())))
                    	{
		     				setValueAndNotify(20,pObj.getName(),pObj.getGroupName(),20,true);
							InstantScheduler first = new InstantScheduler(this,pObj, policyEvent);
                        	// run it once now and then schedule the periodic runs
                        	PeriodicScheduler periodScheduler = new PeriodicScheduler(this,pObj.getName(), policyEvent);
                            setValueAndNotify(20,pObj.getName(),pObj.getGroupName(),getExecutionStatus(pObj),true);
                  		}
                    	else
                    	{
							setValueAndNotify(20,pObj.getName(),pObj.getGroupName(),20,true);
                         	InstantScheduler first = new InstantScheduler(this,pObj, policyEvent);
							setValueAndNotify(20,pObj.getName(),pObj.getGroupName(),getExecutionStatus(pObj),true);
                        }
					}
					else
 	   				{
		             	setValueAndNotify(20,pObj.getName(),pObj.getGroupName(),20,true);
			
		        		InstantScheduler first = new InstantScheduler(this,pObj, policyEvent);
						setValueAndNotify(20,pObj.getName(),pObj.getGroupName(),getExecutionStatus(pObj),true);
                     }
				}
			}
		}
					
	}

    /**
     * Does nothing when the policy is missing or already has the given status.
     */
    void setPolicyStatus(String instanceName, int status) throws RemoteException,NmsStorageException,UserTransactionException
    {
        PolicyObject polObj = getPolicy(instanceName);
        if (polObj == null)
        {
            NmsLogMgr.POLICYERR.fail((NmsUtil.GetString("Internal error No Policy Object found for ") + instanceName), null);
            return;
        }
        // Returning early here also skips the store write and every notification.
        if (polObj.getStatus() == status)
        {
            return;
        }
		// Enabling schedules the policy only if it has no running entry; disabling removes its
		// task through stopPolicy.
		if (status == 34 && !(getPolicyStatusFromExecutionTable(polObj.getName())))
		{
     		PeriodicScheduler p = new PeriodicScheduler(this,polObj.getName(),new PolicyEvent(this));
		}
        else if (status == 33)
        {
            stopPolicy(instanceName);
        }
        // The new status is stored after the scheduling change, and the client and observers then
        // get the stored state.
        polObj.setStatus(status);
       	comPolapi.updateObject(polObj);
		Properties props = getPropertiesOfPolicy(instanceName,true);
        sendRequestForUpdatingTable("Updation",props);
		
		// passing the updation of the table request to the notifer which will in turn intimate the client

		setValueAndNotify(19,instanceName,polObj.getGroupName(),getExecutionStatus(polObj),false);	
    }

    /**
     * Not the number of stored policies: after startup it moves only with addPolicy and
     * deletePolicy.
     */
    int getPolicySlno()
    {
        return this.slno;
    }

	
	/**
	 * this method is mainly done for the purpose of making the filter(which are in props) for
	 * getting the specified policy objects and the if the boolean returnAsProperties is set 
	 * true then it they will be sent in the form of properties else just the name will be 
	 * sent in finalValues(which is a vector)
	 */
    Vector getObjectsPropsWithProps(Properties props,boolean returnAsProperties/*for sending the result*/)
    {
        // Each filter key has a neutral default: empty name, "All Group", status -1,
        // executionStatus 2 and periods -1 keep every policy. A parse error in any numeric key
        // makes the whole call return null after logging.
        Vector finalValues = new Vector();

        try
        {
            // The name is matched as a prefix, so "Clean" keeps "CleanupPolicy".
            String availName = props.getProperty ("name", "");
            String availGroup = props.getProperty ("groupName", "All Group");
            int availPeriod1 = -1;
            int availPeriod2 = -1;
            int availStatus = Integer.parseInt (props.getProperty ("status", "-1"));
            // executionStatus 0 keeps only policies with a running entry, 1 keeps only those
            // without one, and 2 applies no filter.
            int availExecutionStatus = Integer.parseInt (props.getProperty ("executionStatus", "2"));
            String strPeriod1 = props.getProperty ("period1", "-1");
            // An empty period string leaves the bound at -1, so "" means no bound, the same as
            // leaving the key out.
            if (strPeriod1.length () > 0)
            {
                availPeriod1 = Integer.parseInt (strPeriod1);
            }
            String strPeriod2 = props.getProperty ("period2", "-1");
            if (strPeriod2.length () > 0)
            {
                availPeriod2 = Integer.parseInt (strPeriod2);
            }
        

			PolicyObject actionableObj = null;
            // The cached names drive the query, and each policy is read from the store; unknown or
            // unreadable ones are skipped.
            for (Enumeration e = policyNames.elements (); e.hasMoreElements ();)
            {
                actionableObj = getPolicy((String)e.nextElement ());

                if (actionableObj == null)
                {
                    continue;
                }
                if (availName != null && availName.length () > 0)
                {
                    if (!actionableObj.getName ().startsWith (availName))
                    {
                        continue;
                    }
                }

                // An empty group or "All Group" matches every group.
                if (availGroup.length () > 0 && !(availGroup.equals ("All Group")))
                {
                    if (!availGroup.equals (actionableObj.getGroupName ()))
                    {
                        continue;
                    }
                }

                if (availStatus != -1)
                {
                    if (availStatus != actionableObj.getStatus ())
                    {
                        continue;
                    }
                }

                if (availExecutionStatus != 2)
                {
                    if ((availExecutionStatus == 0 && !(getPolicyStatusFromExecutionTable(actionableObj.getName()))) || (availExecutionStatus == 1 && getPolicyStatusFromExecutionTable(actionableObj.getName())))
                    {
                        continue;
                    }
                }

                // period1 is an upper bound and period2 a lower bound. Example: period1=300 and
                // period2=60 keep periodic policies with periods from 60 to 300. A non-periodic
                // policy is dropped whenever either bound is set.
                if (availPeriod1 != -1 || availPeriod2 != -1)
                {
                    if (actionableObj instanceof PeriodicPolicyObject)
                    {
                        int instancePeriod = ((PeriodicPolicyObject) actionableObj).getPeriod ();

                        if (availPeriod1 != -1 && instancePeriod > availPeriod1)
                        {
                            continue;
                        }
                        if (availPeriod2 != -1 && instancePeriod < availPeriod2)
                        {
                            continue;
                        }
                    }
                    else
                    {
                        continue;
                    }
                 }
				 // The name returned when returnAsProperties is false is read from the properties'
				 // "name" key.
				 Hashtable props1 = actionableObj.getProperties();
                if(returnAsProperties)
					finalValues.addElement(props1);
				else
					finalValues.addElement(props1.get("name")); 					
                    }
                    return finalValues;
                }
            catch (Exception e)
            {
                NmsLogMgr.POLICYERR.fail((NmsUtil.GetString("Exception in executing query")),e);
                return null;
            }
        
    }
    
    /**
     * Creates and starts the "policy" scheduler before assigning sch, so sch is never seen holding
     * a scheduler that has not been started.
     */
    private void initializeScheduler()
    {
	    Scheduler scheduler = Scheduler.createScheduler ("policy");
        scheduler.start();
	    sch = scheduler;
    }

    /**
     * The API is force-unexported and unbound under the same name it was bound with; each failure
     * is logged without stopping the other step.
     */
    public void shutDown (){
            try {
            UnicastRemoteObject.unexportObject (policyapi, true);
        } catch (Exception e) {
            NmsLogMgr.POLICYERR.fail(NmsUtil.GetString ("Exception in unexporting NmsPolicyAPI : ") + e, null);
        }
        try {
            NmsUtil.unbindObjectFromRegistry ("NmsPolicyAPI");
        } catch (Exception e) {
            NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Exception in unbinding NmsPolicyAPI : ") + e, null);
        }
    }
	
	/**
	 * Maps each observer to its PolicyDispatcher, so the exact dispatcher added to the notifier
	 * can be removed later.
	 */
	private Hashtable dispList = new Hashtable ();
	
    /**
     * An observer already registered is refused; otherwise it is wrapped in a dispatcher that
     * receives every setValueAndNotify event.
     */
    boolean register (PolicyObserver policyObserver)
	{
        // Check for whether the policyObserver is already registered
        if (dispList.containsKey (policyObserver)==true)
		{
            System.out.println ("Already registered the PolicyObserver " + policyObserver + " Cannot register it again.");
            return false;
        }
        // Add the observer to the dispatcher list.
        PolicyDispatcher dispatcher = new PolicyDispatcher(policyObserver);
        notifier.addObserver (dispatcher);        
        dispList.put (policyObserver, dispatcher);
        return true;
    }

    /**
     * Returns false when the observer was never registered.
     */
    boolean removeObserver (PolicyObserver policyObserver){
        if (dispList.containsKey (policyObserver)==true){
            // Remove the observer from the dispatcher list.
            PolicyDispatcher dispatcher = (PolicyDispatcher)dispList.get (policyObserver);
            notifier.deleteObserver (dispatcher);
            dispList.remove (policyObserver);
        }else{
            return false;
        }
        return true;
    }

    /**
     * Clears every observer on the notifier, not just those added through register, and then
     * empties the map.
     */
    void removeAllObservers (){
        notifier.deleteObservers ();
        dispList.clear ();
    }

	/**
	 * this method is the combination of the two conditions namely the policy_status
	 * and the Scheduling_status in one value which will be used in informing the Client 
	 */
	private int getExecutionStatus(PolicyObject polObj)
	{
		// An enabled policy (34) gives 32 when it has a running entry and 26 when it does not; any
		// other status gives 33.
		if(polObj.getStatus() == 34)
		{
			if (getPolicyStatusFromExecutionTable(polObj.getName()))
				return 32;	
			else
				return 26;
		}
		else
        {
			return 33;
		}
	}	

	/**
	 * Properties rejects null values, so name and groupName must be non-null. Observers always get
	 * the full event; the client gets only a name-to-status map, and only when notifyClient is
	 * true.
	 */
	void setValueAndNotify(int action,String name,String groupName,int currentStatus,boolean notifyClient)
	{
		Properties props = new Properties();
		props.put("action",String.valueOf(action));
		props.put("name",name);
		props.put("groupName",groupName);
		props.put("currentStatus",String.valueOf(currentStatus));

		notifyAllObservers(props);
		if(notifyClient)
		{
			Properties props1 = new Properties(); 
			props1.put(name,String.valueOf(currentStatus));
			try
            {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
				// The client frame is: int type 36, int length, then the serialized properties; a
				// receiver must read the length before the bytes.
				dataOutputStream.writeInt(36);

				byte[] serializedProps = CommonUtil.serializeProperties(props1);

        		int dataLength = serializedProps.length;

        		dataOutputStream.writeInt(dataLength);
        		dataOutputStream.write(serializedProps,0,dataLength);

        		dataOutputStream.flush();
        		dataOutputStream.close();
			
				// An IOException from serialization or writing is logged and the observer event
				// already sent is not undone.
				UpdateMaintainer.send("POLICY_CLIENT", "0",byteArrayOutputStream.toByteArray());
				byteArrayOutputStream.reset();
           		byteArrayOutputStream.close();
				byteArrayOutputStream = null;
				dataOutputStream=null;
			}
				catch(IOException e)
            {
				NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error in sending table updation request"),e);
			}
		}	
	}
	/**
	 * Observers are notified on the calling thread while any lock the caller holds stays held.
	 */
	private void notifyAllObservers(Properties props)
	{
		notifier.notify(props);
	}
	
	/**
	 * The table frame is: int type 29, the action as modified UTF ("Addition", "Updation" or
	 * "Deletion" here), int length, then the serialized properties.
	 */
	private void sendRequestForUpdatingTable(String action,Properties props)
	{
			try
            {
				 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				 DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                 dataOutputStream.writeInt(29);
                 dataOutputStream.writeUTF(action);
                 byte[] serializedProps = CommonUtil.serializeProperties(props);
                 int dataLength = serializedProps.length;
                 dataOutputStream.writeInt(dataLength);
                 dataOutputStream.write(serializedProps,0,dataLength);
                 dataOutputStream.flush();
				 // The stream was flushed just above, so toByteArray already holds the whole frame
				 // before the streams are closed.
				 UpdateMaintainer.send("POLICY_CLIENT", "0",byteArrayOutputStream.toByteArray());
                 dataOutputStream.close();
                 byteArrayOutputStream.reset();
                 byteArrayOutputStream.close();
		   		 byteArrayOutputStream = null;
				 dataOutputStream=null;
			}
			catch(IOException e)
            {
				NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Error in sending table updation request"),e);
			}
    }



	/**
	 * this method is to remove the policy from the executionList and then return
	 * the removed Runnable
	 */
	Runnable removePolicyFromAlreadyInExecutionTable(String policyName)
	{
		// Returns null when the name has no entry; the caller passes that result on to the
		// scheduler's removeTask.
		return (Runnable)policyRunnables.remove(policyName);
	}
	/**
	 * this method is to put the policy name and its Runnable 
	 * into the private executionList
	 */

	void addPolicyIntoAlreadyInExecutionTable(String policyName,Runnable runnable)
    {
		// A second put for the same name replaces the first runnable, so only the latest task is
		// tracked.
		policyRunnables.put(policyName,runnable);
	}	
	/**
	 * this method is to look up the policy in the executionList and return
	 * true if the entry exists in the executionList and false if 
	 * it does not.
	 */
	boolean getPolicyStatusFromExecutionTable(String policyName)
    {
		// A name is treated as running only while it has a runnable stored in this table.
		if(policyRunnables.get(policyName) != null)
			return true;
		return false;	
	}
	
}
