package com.adventnet.management.policydb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The policy engine's remote API (bound as NmsPolicyAPI): add, change, run, stop and remove
 * policies, and follow their status.
 */
public interface NmsPolicyAPI extends Remote
{
	/**
	 * The implementation hands actionName to mgr.addAction as its first argument.
	 */
	public boolean addAction(String actionName, PolicyAction action) throws RemoteException;

	public boolean addCondition(String conditionName, PolicyCondition condition) throws RemoteException;

	/**
	 * Storage and transaction failures reach the client unwrapped on the methods that declare
	 * them. Elsewhere they arrive as RemoteException.
	 */
	public boolean addPolicy(PolicyObject po) throws UserTransactionException, NmsStorageException, RemoteException;

	public boolean addPolicyActionAndCondition(String policyName, PolicyAction action, PolicyCondition condition) throws RemoteException;

	public boolean deletePolicy(String policyName) throws UserTransactionException, NmsStorageException, RemoteException;

	/**
	 * Status values follow PolicyObject: 34 enabled, 33 disabled.
	 */
	public void executePolicy(PolicyEvent event) throws UserTransactionException, NmsStorageException, RemoteException;

	/**
	 * The properties of every policy.
	 */
	public Vector getCompleteList() throws UserTransactionException, NmsStorageException, RemoteException;

	/**
	 * Only the names of the policies that match the filter properties.
	 */
	public Vector getObjectNamesWithProps(Properties tableNamesWithProps) throws UserTransactionException, NmsStorageException, RemoteException;

	public PolicyObject getPolicy(String policyName) throws UserTransactionException, NmsStorageException, RemoteException;

	/**
	 * The implementation ignores fromDb.
	 */
	public PolicyObject getPolicy(String policyName, boolean fromDb) throws UserTransactionException, NmsStorageException, RemoteException;

	/**
	 * Maps display name to class name from conf/policy.conf.
	 */
	public Hashtable getPolicyConfParameters() throws RemoteException;

	public Vector getPolicyNames() throws UserTransactionException, NmsStorageException, RemoteException;

	public Properties getPropertiesOfObject(String objectName) throws UserTransactionException, NmsStorageException, RemoteException;

	public boolean isInitialized() throws RemoteException;

	public boolean register(PolicyObserver observer) throws RemoteException;

	public void removeAllObservers() throws RemoteException;

	public boolean removeObserver(PolicyObserver observer) throws RemoteException;

	public void setPolicyStatus(String policyName, int status) throws UserTransactionException, NmsStorageException, RemoteException;

	public boolean stopPolicy(String policyName) throws UserTransactionException, NmsStorageException, RemoteException;

	public boolean updatePolicy(String policyName, Properties props) throws UserTransactionException, NmsStorageException, RemoteException;
}
