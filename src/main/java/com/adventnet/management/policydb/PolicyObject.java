package com.adventnet.management.policydb;

import com.adventnet.nms.store.DBInterface;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * A policy: a named, grouped set of action/condition pairs that the policy engine runs on demand
 * (executePolicy) or on schedule. Status 34 means enabled, 33 disabled. A subclass adds its own
 * properties and is stored through the relational class named after it.
 */
public abstract class PolicyObject implements DBInterface, Serializable, Cloneable
{
	/**
	 * Shared by all instances and keyed by name, so a copy read from the store finds the same
	 * task.
	 */
	private static Hashtable runnables = new Hashtable();

	private String name = null;
	private String groupName = "Default";
	/**
	 * New policies are enabled (34).
	 */
	private int status = PolicyConstants.POLICY_ENABLED;
	private String policyObjectCustomizer = "";
	private String helpURL = "";
	/**
	 * Never null: setTimeVector turns null into an empty vector.
	 */
	private Vector timeVector = new Vector();

	/**
	 * Pair keys in insertion order. actions and conditions are keyed by the same strings.
	 */
	private Vector actionKeys = new Vector();
	private Hashtable actions = new Hashtable();
	private Hashtable conditions = new Hashtable();
	/**
	 * Keys are "1", "2" and up. They are never reused within one object, because nothing removes a
	 * pair.
	 */
	private int nextKey = 1;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * The name is the store key, as getKeyName says.
	 */
	public String getKey()
	{
		return name;
	}

	public String getKeyName()
	{
		return "name";
	}

	/**
	 * name, groupName, status, policyObjectCustomizer and helpURL.
	 */
	public Properties getProperties()
	{
		Properties p = new Properties();
		// Properties rejects null values, so a null name is left out and other nulls become "".
		if(name != null)
		{
			p.put("name", name);
		}
		p.put("groupName", groupName == null ? "" : groupName);
		p.put("status", String.valueOf(status));
		p.put("policyObjectCustomizer", policyObjectCustomizer == null ? "" : policyObjectCustomizer);
		p.put("helpURL", helpURL == null ? "" : helpURL);
		return p;
	}

	/**
	 * Sets the properties that p holds; the others keep their values.
	 */
	public void setProperties(Properties p)
	{
		if(p.getProperty("name") != null)
		{
			name = p.getProperty("name");
		}
		if(p.getProperty("groupName") != null)
		{
			groupName = p.getProperty("groupName");
		}
		if(p.getProperty("status") != null)
		{
			// A non-numeric status throws NumberFormatException after name and groupName are
			// already set.
			status = Integer.parseInt(p.getProperty("status").trim());
		}
		if(p.getProperty("policyObjectCustomizer") != null)
		{
			policyObjectCustomizer = p.getProperty("policyObjectCustomizer");
		}
		if(p.getProperty("helpURL") != null)
		{
			helpURL = p.getProperty("helpURL");
		}
	}

	/**
	 * The times at which the policy is scheduled (PolicyScheduleTime table).
	 */
	public Vector getTimeVector()
	{
		return timeVector;
	}

	public void setTimeVector(Vector timeVector)
	{
		this.timeVector = (timeVector == null) ? new Vector() : timeVector;
	}

	/**
	 * Adds an action with its condition. With only an action (or only a condition), it completes
	 * the last pair that lacks one, else starts a new pair. Returns false when both are null.
	 */
	public synchronized boolean addPolicyActionAndCondition(PolicyAction action, PolicyCondition condition)
	{
		if(action == null && condition == null)
		{
			return false;
		}
		// With both given, a new pair is always started.
		if(action == null || condition == null)
		{
			// Searches from the newest pair back. With pairs 1 (action, condition) and 2 (action
			// only), a lone condition fills pair 2. If no pair lacks one, a new pair 3 is started.
			for(int i = actionKeys.size() - 1; i >= 0; i--)
			{
				String key = (String)actionKeys.elementAt(i);
				if(action != null && actions.get(key) == null)
				{
					actions.put(key, action);
					return true;
				}
				if(condition != null && conditions.get(key) == null)
				{
					conditions.put(key, condition);
					return true;
				}
			}
		}
		String key = String.valueOf(nextKey++);
		actionKeys.addElement(key);
		if(action != null)
		{
			actions.put(key, action);
		}
		if(condition != null)
		{
			conditions.put(key, condition);
		}
		return true;
	}

	public Vector getActionKeys()
	{
		// A copy, so callers can't reorder the pairs. executePolicy walks a copy, so pairs added
		// during a run don't disturb it.
		return (Vector)actionKeys.clone();
	}

	public PolicyAction getPolicyAction(String key)
	{
		return (PolicyAction)actions.get(key);
	}

	public PolicyCondition getPolicyCondition(String key)
	{
		return (PolicyCondition)conditions.get(key);
	}

	/**
	 * Runs each action whose condition holds (an action without a condition always runs).
	 */
	public void executePolicy(PolicyEvent event)
	{
		for(Enumeration e = getActionKeys().elements(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			PolicyAction action = getPolicyAction(key);
			if(action == null)
			{
				// A pair with only a condition does nothing.
				continue;
			}
			PolicyCondition condition = getPolicyCondition(key);
			if(condition == null || condition.checkCondition(this, event))
			{
				action.executeAction(this, event);
			}
		}
	}

	/**
	 * The scheduler task that runs this policy periodically, or null when it isn't scheduled.
	 */
	public Runnable getRunnableInstance()
	{
		// Without a name there is nothing to look up, since Hashtable rejects null keys.
		return (name == null) ? null : (Runnable)runnables.get(name);
	}

	static void setRunnableInstance(String policyName, Runnable runnable)
	{
		// Null removes the entry. Only classes in this package can set it.
		if(runnable == null)
		{
			runnables.remove(policyName);
		}
		else
		{
			runnables.put(policyName, runnable);
		}
	}

	public Object clone()
	{
		try
		{
			// The collections are copied but their actions and conditions are shared. nextKey is
			// copied too, so new keys in the copy continue the sequence.
			PolicyObject copy = (PolicyObject)super.clone();
			copy.timeVector = (Vector)timeVector.clone();
			copy.actionKeys = (Vector)actionKeys.clone();
			copy.actions = (Hashtable)actions.clone();
			copy.conditions = (Hashtable)conditions.clone();
			return copy;
		}
		catch(CloneNotSupportedException e)
		{
			// Cannot happen, since this class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}

	public String toString()
	{
		return "PolicyObject " + name + " (group " + groupName + ", status " + status + ")";
	}
}
