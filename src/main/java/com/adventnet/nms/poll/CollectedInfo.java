package com.adventnet.nms.poll;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The values of one data collection run for one agent: for each PolledData key, the value of
 * each instance ("-1" for a scalar), the extra column values of a table poll, and the error and
 * info messages. It goes from the protocol provider to StoreData and to the poll observers.
 */
public class CollectedInfo implements Serializable
{
	private long time;
	private String agent;
	/**
	 * Keeps the order of addition, which the Hashtable does not.
	 */
	private Vector keys = new Vector();
	private Hashtable polledDatas = new Hashtable();
	private Hashtable values = new Hashtable();
	private Hashtable columnValues = new Hashtable();
	private Hashtable errorMessages = new Hashtable();
	private Hashtable infoMessages = new Hashtable();

	public void setTime(long time) { this.time = time; }
	public long getTime() { return time; }
	public void setAgent(String agent) { this.agent = agent; }
	public String getAgent() { return agent; }

	/** Adds the PolledData to this run once; its values follow through setValue. */
	public synchronized void addPolledData(PolledData pd)
	{
		if (pd == null) return;
		String key = pd.getKey();
		// A key added again replaces its PolledData but keeps its first position.
		if (!polledDatas.containsKey(key)) keys.addElement(key);
		polledDatas.put(key, pd);
	}

	public PolledData getPolledData(String key) { return (PolledData) polledDatas.get(key); }

	/** The keys of the PolledData of this run, in the order they were added. */
	public Vector getKeys() { return keys; }

	/**
	 * Boxed, so getValue returns a Long for this value.
	 */
	public void setValue(PolledData pd, long value, String instance) { putValue(pd, Long.valueOf(value), instance); }
	public void setValue(PolledData pd, String value, String instance) { putValue(pd, value, instance); }
	public void setValue(PolledData pd, Object value, String instance) { putValue(pd, value, instance); }

	private synchronized void putValue(PolledData pd, Object value, String instance)
	{
		// A null value is ignored, and then the PolledData is not added either.
		if (value == null) return;
		// Any key with a value is therefore listed in getKeys.
		addPolledData(pd);
		// A null instance is stored as "-1", the instance of a scalar.
		if (instance == null) instance = "-1";
		Hashtable inst = (Hashtable) values.get(pd.getKey());
		if (inst == null)
		{
			inst = new Hashtable();
			values.put(pd.getKey(), inst);
		}
		// The same instance set twice keeps the last value.
		inst.put(instance, value);
	}

	/** The instances collected for the key, or null when no value came in for it. */
	public Vector getInstances(String key)
	{
		Hashtable inst = (Hashtable) values.get(key);
		// A new vector, in no set order.
		return inst == null ? null : new Vector(inst.keySet());
	}

	/** A Long for a numeric value, a String otherwise; null when not collected. */
	public Object getValue(String key, String instance)
	{
		Hashtable inst = (Hashtable) values.get(key);
		if (inst == null) return null;
		return inst.get(instance == null ? "-1" : instance);
	}

	/** Keeps the value of a further column of a table row (the columns of a policy's insert template). */
	public synchronized void setValueForColumn(String key, String instance, String column, Object value)
	{
		// One table for all rows, e.g. key "pd1\t2\tifDescr". The PolledData is not added to
		// getKeys here.
		columnValues.put(key + "\t" + instance + "\t" + column, value);
	}

	public Object getValuesForColumn(String key, String instance, String column)
	{
		Object o = columnValues.get(key + "\t" + instance + "\t" + column);
		// "" rather than null, so a missing column reads like an empty one.
		return o == null ? "" : o;
	}

	public void setErrorMessage(PolledData pd, String msg)
	{
		if (pd == null || msg == null) return;
		addPolledData(pd);
		// One message per key; a later message replaces the earlier one.
		errorMessages.put(pd.getKey(), msg);
	}

	public String getErrorMessage(String key) { return (String) errorMessages.get(key); }

	public void setInfoMessage(PolledData pd, String msg)
	{
		if (pd == null || msg == null) return;
		addPolledData(pd);
		infoMessages.put(pd.getKey(), msg);
	}

	public String getInfoMessage(String key) { return (String) infoMessages.get(key); }

}
