package com.adventnet.nms.provisioning.ext;

import com.adventnet.nms.provisioning.ProvisioningAPI;
import com.adventnet.nms.provisioning.server.ProvisioningModule;

/**
 * An extension of the provisioning module, named in conf/ProvisioningExtensions.xml: the module
 * hands it itself, starts it at its own start and stops it at its stop; clients reach the
 * extension's API through ProvisioningAPI.getExtensionAPI.
 */
public abstract class ProvisioningExtension
{
	/**
	 * Set by setModule and null until then, so it is still null while a subclass constructor runs.
	 */
	protected ProvisioningModule module;

	public void setModule(ProvisioningModule module)
	{
		this.module = module;
	}

	public abstract void start() throws Exception;

	public abstract void stop() throws Exception;

	/** The extension's API; null if it has none. */
	public abstract ProvisioningAPI getProvisioningAPI();
}
