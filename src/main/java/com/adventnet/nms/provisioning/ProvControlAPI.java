package com.adventnet.nms.provisioning;

import com.adventnet.management.config.xml.InvalidTemplateException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The control of the provisioning module: starting and stopping it and (re)loading its templates.
 */
public interface ProvControlAPI extends Remote
{
	/**
	 * Starts the provisioning module. Every method here can fail remotely with RemoteException.
	 */
	public void start() throws RemoteException;

	/**
	 * Stops the provisioning module.
	 */
	public void stop() throws RemoteException;

	/** Reads the templates of the templates folder again. */
	public void reloadTemplates() throws RemoteException;

	/** Adds the template (XML text) and saves it in the templates folder. */
	public void addTemplate(String templateXML) throws RemoteException, InvalidTemplateException;
}
