package com.adventnet.management.policydb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonPolicyToRelational;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The policy engine's store: policies are kept in the policy database through
 * CommonPolicyToRelational.
 */
class CommonPolicyAPI
{
	/**
	 * One store per instance, created by the constructor.
	 */
	private CommonPolicyToRelational store;

	CommonPolicyAPI() throws NmsStorageException
	{
		store = new CommonPolicyToRelational();
	}

	Vector getPolicyNames() throws NmsStorageException, UserTransactionException
	{
		return store.getPolicyNames();
	}

	void addObject(PolicyObject policy) throws NmsStorageException, UserTransactionException
	{
		store.addObject(policy);
	}

	void updateObject(PolicyObject policy) throws NmsStorageException, UserTransactionException
	{
		store.updateObject(policy);
	}

	void deleteObject(String name) throws NmsStorageException, UserTransactionException
	{
		Object policy = store.getObject(name);
		// Deleting a name that isn't stored does nothing.
		if(policy != null)
		{
			store.deleteObject(policy);
		}
	}

	Object getObject(String name) throws NmsStorageException, UserTransactionException
	{
		return store.getObject(name);
	}

	/**
	 * The stored policies of the group.
	 */
	Vector getPolicies(String groupName) throws NmsStorageException, UserTransactionException
	{
		// Loads every stored policy to filter it. A null groupName gives an empty vector.
		Vector policies = new Vector();
		for(Enumeration e = getPolicyNames().elements(); e.hasMoreElements();)
		{
			PolicyObject policy = (PolicyObject)store.getObject((String)e.nextElement());
			// A name whose policy can't be loaded is skipped.
			if(policy != null && groupName != null && groupName.equals(policy.getGroupName()))
			{
				policies.addElement(policy);
			}
		}
		return policies;
	}
}
