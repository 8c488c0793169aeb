package com.adventnet.nms.mapdb;

import java.util.Properties;

/**
 * A link drawn on a map between two symbols. It is a MapSymbol (name, map, owner, objName, status,
 * ...) that also names the symbols at its two ends.
 */
public class MapLink extends MapSymbol
{
	public MapLink()
	{
	}

	public MapLink(String name)
	{
		setName(name);
	}

	/** Name of the symbol the link starts at. */
	protected String source = null;

	/** Name of the symbol the link ends at. */
	protected String dest = null;

	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }

	public String getDest() { return dest; }
	public void setDest(String dest) { this.dest = dest; }

	public String getProperty(String key)
	{
		if(key.equals("source"))
			return source;
		else if(key.equals("dest"))
			return dest;
		return super.getProperty(key);
	}

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		// An unset end is written as the text "null", which setParameter reads back as null.
		p.put("source", (source == null) ? "null" : source);
		p.put("dest", (dest == null) ? "null" : dest);
		return p;
	}

	public void setParameter(String key, String value)
	{
		if((key == null) || (value == null))
			return;
		// source and dest are stored trimmed. Every other key goes to the superclass with its
		// value as given.
		String val = value.trim().equals("null") ? null : value.trim();
		if(key.equals("source"))
			source = val;
		else if(key.equals("dest"))
			dest = val;
		else
			super.setParameter(key, value);
	}

	public Object clone()
	{
		return (MapLink) super.clone();
	}
}
