package com.adventnet.nms.store;

import java.util.Properties;

/**
 * An object that the stores keep: it is found by its key and read from and written to the
 * database through its properties.
 */
public interface DBInterface extends Cloneable
{
	/** The unique key of this object in its store. */
	public String getKey();

	/** The name of the property that holds the key. */
	public String getKeyName();

	/** All properties of this object, one entry a field. */
	public Properties getProperties();

	/** Sets the fields of this object from the given properties. */
	public void setProperties(Properties p);

	/**
	 * Redeclared as public because Object.clone is protected, and Cloneable alone does not expose
	 * it.
	 */
	public Object clone();
}
