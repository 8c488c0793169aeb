package com.adventnet.management.policydb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonModuleAPI;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The policy engine's remote API, handing each call to the NmsPolicyMgr.
 */
public class NmsPolicyAPIImpl extends UnicastRemoteObject implements NmsPolicyAPI, CommonModuleAPI
{
	private NmsPolicyMgr mgr;

	/**
	 * The UnicastRemoteObject constructor exports this object. A failed export throws
	 * RemoteException.
	 */
	public NmsPolicyAPIImpl(NmsPolicyMgr mgr) throws RemoteException
	{
		this.mgr = mgr;
	}

	public boolean addAction(String policyName, PolicyAction action) throws RemoteException
	{
		try
		{
			return mgr.addAction(policyName, action);
		}
		catch(NmsStorageException e)
		{
			// addAction and the other methods declaring only RemoteException wrap storage and
			// transaction failures. The original exception is the cause.
			throw new RemoteException(e.getMessage(), e);
		}
		catch(UserTransactionException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public boolean addCondition(String policyName, PolicyCondition condition) throws RemoteException
	{
		try
		{
			return mgr.addCondition(policyName, condition);
		}
		catch(NmsStorageException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
		catch(UserTransactionException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	/**
	 * The methods declaring the store's exceptions pass them through unchanged.
	 */
	public boolean addPolicy(PolicyObject po) throws UserTransactionException, NmsStorageException, RemoteException
	{
		return mgr.addPolicy(po);
	}

	public boolean addPolicyActionAndCondition(String policyName, PolicyAction action, PolicyCondition condition) throws RemoteException
	{
		try
		{
			return mgr.addPolicyActionAndCondition(policyName, action, condition);
		}
		catch(NmsStorageException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
		catch(UserTransactionException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public boolean deletePolicy(String policyName) throws UserTransactionException, NmsStorageException, RemoteException
	{
		return mgr.deletePolicy(policyName);
	}

	public void executePolicy(PolicyEvent event) throws UserTransactionException, NmsStorageException, RemoteException
	{
		mgr.executePolicy(event);
	}

	/**
	 * The properties of every policy.
	 */
	public Vector getCompleteList() throws UserTransactionException, NmsStorageException, RemoteException
	{
		// An empty filter matches every policy. Only the boolean differs from
		// getObjectNamesWithProps: true here, false there.
		return mgr.getObjectsPropsWithProps(new Properties(), true);
	}

	/**
	 * The names of the policies that match the filter properties.
	 */
	public Vector getObjectNamesWithProps(Properties props) throws UserTransactionException, NmsStorageException, RemoteException
	{
		return mgr.getObjectsPropsWithProps(props, false);
	}

	public PolicyObject getPolicy(String policyName) throws UserTransactionException, NmsStorageException, RemoteException
	{
		return mgr.getPolicy(policyName);
	}

	/**
	 * Policies are always read from the store.
	 */
	public PolicyObject getPolicy(String policyName, boolean fromDb) throws UserTransactionException, NmsStorageException, RemoteException
	{
		// fromDb is ignored, so this always matches getPolicy(policyName).
		return mgr.getPolicy(policyName);
	}

	/**
	 * The policy classes that conf/policy.conf lists, display name to class name.
	 */
	public Hashtable getPolicyConfParameters() throws RemoteException
	{
		PolicyConfReader.setClassNamesAndDisplayNamesArray("policylist");
		Hashtable params = new Hashtable();
		String[] classNames = PolicyConfReader.getClassNamesArray();
		String[] displayNames = PolicyConfReader.getDisplayNamesArray();
		if(classNames != null && displayNames != null)
		{
			// With arrays of unequal length only the common part is used: 5 classes and 4 display
			// names give 4 entries.
			for(int i = 0; i < classNames.length && i < displayNames.length; i++)
			{
				// Hashtable rejects nulls, so incomplete entries are skipped. A repeated display
				// name keeps the later class.
				if(classNames[i] != null && displayNames[i] != null)
				{
					params.put(displayNames[i], classNames[i]);
				}
			}
		}
		return params;
	}

	public Vector getPolicyNames() throws UserTransactionException, NmsStorageException, RemoteException
	{
		return mgr.getPolicyNames();
	}

	public Properties getPropertiesOfObject(String objectName) throws UserTransactionException, NmsStorageException, RemoteException
	{
		return mgr.getPropertiesOfPolicy(objectName, true);
	}

	public boolean isInitialized() throws RemoteException
	{
		return mgr.isInitialized();
	}

	public boolean register(PolicyObserver observer) throws RemoteException
	{
		return mgr.register(observer);
	}

	public void removeAllObservers() throws RemoteException
	{
		mgr.removeAllObservers();
	}

	public boolean removeObserver(PolicyObserver observer) throws RemoteException
	{
		return mgr.removeObserver(observer);
	}

	public void setPolicyStatus(String policyName, int status) throws UserTransactionException, NmsStorageException, RemoteException
	{
		mgr.setPolicyStatus(policyName, status);
	}

	public boolean stopPolicy(String policyName) throws UserTransactionException, NmsStorageException, RemoteException
	{
		return mgr.stopPolicy(policyName);
	}

	public boolean updatePolicy(String policyName, Properties props) throws UserTransactionException, NmsStorageException, RemoteException
	{
		return mgr.updatePolicy(policyName, props);
	}
}
