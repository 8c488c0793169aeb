package com.adventnet.nms.appln.hostresource.datacollection.server.model;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

/**
 * One value collected from a host: the entity it belongs to (for example "attribute:instance",
 * such as a CPU core's reading) and its current value, besides the resource, component and
 * collection time of ApplnData.
 */
public class HostDataCollected extends ApplnData
{
	private String entity = null;
	private long curValue = 0;

	public HostDataCollected()
	{
		super();
	}

	public String getEntity(){ return entity; }
	public void setEntity(String s){ entity = s; }

	public long getCurValue(){ return curValue; }
	public void setCurValue(long l){ curValue = l; }

	/**
	 * The key is ApplnData's key plus a tab and the entity, so two entities of one resource and
	 * component stay apart; a null entity adds the text "null".
	 */
	public String getKey()
	{
		return super.getKey() + "\t" + getEntity();
	}

	/**
	 * Names the key's fields in the same tab-separated order as getKey.
	 */
	public String getKeyName()
	{
		return super.getKeyName() + "\tentity"; // NO I18N
	}

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		if(entity != null)
			p.put("entity", entity);
		p.put("curValue", String.valueOf(curValue));
		return p;
	}

	/** Takes this class's fields out of the properties (the keys are removed). */
	public void setProperties(Properties p)
	{
		if(p == null)
			return;
		// ApplnData sees every key first; this class's two keys are then removed from the caller's
		// object.
		super.setProperties(p);
		String s;
		if((s = (String)p.remove("entity")) != null)
			entity = s;
		if((s = (String)p.remove("curValue")) != null)
		{
			try
			{
				// Surrounding blanks are trimmed, so " 42 " gives 42.
				curValue = Long.parseLong(s.trim());
			}
			catch(NumberFormatException nfe)
			{
				// A value that does not parse keeps the current one.
			}
		}
	}
}
