package com.adventnet.nms.provisioning;

/**
 * Where provisioning hands the configuration tasks of its templates; the implementation is the
 * class named ProvToConfigIfc in conf/nmsInterfaces.conf, built with the template owner's name.
 */
public interface ProvToConfigIfc
{
	/** Saves the task (XML text) so that combined tasks can refer to it. */
	public void saveConfigInfo(String taskXML) throws ProvisioningException;

	/** Runs the task (XML text) and returns its result as XML text. */
	public String executeConfigTask(String taskXML) throws ProvisioningException;
}
