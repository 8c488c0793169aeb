package com.adventnet.nms.poll;

import com.adventnet.nms.topodb.ManagedObject;
import java.io.Serializable;

/**
 * One property condition of a PollingObject's match criteria (STRING_TYPE or NUMERIC_TYPE of
 * Polling.conf): the ManagedObject's property, the condition and the value it is checked against.
 */
public abstract class Compare implements Serializable
{
	protected String property;
	protected String value;
	protected String condition;
	protected String type;

	/**
	 * Leaves property, value, condition and type null until set.
	 */
	public Compare()
	{
	}

	/**
	 * The value is kept as text; a subclass parses it, as NumericCompare keeps a long copy.
	 */
	public Compare(String property, String value, String condition, String type)
	{
		this.property = property;
		this.value = value;
		this.condition = condition;
		this.type = type;
	}

	public String getProperty() { return property; }
	public String getValue() { return value; }
	public String getCondition() { return condition; }

	/** "string" or "numeric". */
	public String getType() { return type; }

	/** True when the ManagedObject meets this condition. */
	public abstract boolean checkProperty(ManagedObject mo);
}
