package com.adventnet.nms.store;

import java.util.Properties;

/**
 * A stored object that has an owner and user-defined properties beside its own fields.
 */
public interface DBExtendedInterface extends DBInterface
{
	public String getOwnerName();

	public void setOwnerName(String ownerName);

	public String getUserProperty(String name);

	public void setUserProperty(String name, String value);

	/**
	 * Returns the properties set through setUserProperty, apart from the object's own fields.
	 */
	public Properties getUserProperties();
}
