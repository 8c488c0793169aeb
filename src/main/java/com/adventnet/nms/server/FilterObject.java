package com.adventnet.nms.server;

import com.adventnet.nms.eventdb.FilterAction;

import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

/**
 * An event or alert filter as the filter APIs hand it to and take it from their clients: its
 * name, its match criteria and the actions it runs.
 */
public class FilterObject implements Serializable
{
	public String filtername = null;
	public Properties criteria = null;
	public FilterAction[] actions = null;

	/**
	 * All fields stay null until a caller fills them.
	 */
	public FilterObject()
	{
	}

	/** The actions as a Vector, empty if there are none. */
	public Vector getActionsVector()
	{
		// A new Vector on every call, so changing it leaves actions untouched.
		Vector v = new Vector();
		if(actions != null)
		{
			for(int i = 0; i < actions.length; i++)
				v.addElement(actions[i]);
		}
		return v;
	}
}
