package com.adventnet.nms.provisioning;

import java.util.Properties;

/**
 * Where provisioning adds and updates the managed objects its templates' MOUpdate tags describe;
 * the implementation is the class named ProvToTopoIfc in conf/nmsInterfaces.conf.
 */
public interface ProvToTopoIfc
{
	/** Adds a managed object of the class named, with the given name and properties. */
	public void addObject(String name, String className, Properties props) throws Exception;

	/** Sets the properties on the managed object of the given name. */
	public void updateObject(String name, Properties props) throws Exception;
}
