package com.adventnet.nms.util;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * An update sent from the map store to the clients: the kind of change (code), the element it
 * concerns (type: "symbol", "link", "container", "group", "mapdb", ...) and named parameters.
 */
public class Instruction implements Serializable
{
	/**
	 * Fixed so that instructions serialized by the server stay readable by clients built from the
	 * same fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These values travel in serialized instructions, so renumbering one changes what a receiver
	 * reads.
	 */
	public static final int ADD = 1;
	public static final int UPDATE = 2;
	public static final int DELETE = 3;
	public static final int STATUS_UPDATE = 4;
	public static final int BULK_DELETE = 5;
	public static final int REFRESH_VIEWS = 6;

	private final int code;
	private final String type;
	private final Hashtable parameters = new Hashtable();

	public Instruction(int code, String type)
	{
		this.code = code;
		this.type = type;
	}

	public int getCode()
	{
		return code;
	}

	public String getType()
	{
		return type;
	}

	public void setParameter(String name, Object value)
	{
		// A null name is ignored rather than thrown on.
		if (name == null)
		{
			return;
		}
		// Hashtable takes no null values, so null clears the parameter; getParameter then returns
		// null as for an unset one.
		if (value == null)
		{
			parameters.remove(name);
		}
		else
		{
			parameters.put(name, value);
		}
	}

	public Object getParameter(String name)
	{
		return name == null ? null : parameters.get(name);
	}

	public String toString()
	{
		// Only the parameter names are shown, not their values.
		return "Instruction[code=" + code + ", type=" + type + ", parameters=" + parameters.keySet() + "]";
	}
}
