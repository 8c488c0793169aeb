package com.adventnet.nms.provisioning;

import com.adventnet.management.config.xml.InvalidTemplateException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The provisioning server's remote API (bound as ProvisioningAPI): lists and hands out the
 * provisioning templates (filled with their parameters), runs a filled template (provision) and
 * reports the operation's status and result; an extension's API is found by name.
 */
public interface ProvisioningAPI extends Remote
{
	public void cleanUpResources() throws RemoteException;

	/**
	 * Throws ExtensionNotFoundException when no extension has this name.
	 */
	public ProvisioningAPI getExtensionAPI(String name) throws RemoteException, ExtensionNotFoundException;

	/**
	 * Throws IncompleteOperationException while the operation has not finished.
	 */
	public String getResult(String operationIdentifier) throws RemoteException, IncompleteOperationException;

	/**
	 * Throws NoSuchOperationException for an identifier no operation has.
	 */
	public String getStatus(String operationIdentifier) throws RemoteException, NoSuchOperationException;

	public String getTemplate(String templateName) throws RemoteException, TemplateNotFoundException, TemplateInitializationException;

	/**
	 * The template filled with the given parameters.
	 */
	public String getTemplate(String templateName, String params) throws RemoteException, TemplateNotFoundException, TemplateInitializationException;

	public String[] getTemplateList() throws RemoteException;

	public String getTemplateParameters(String templateName) throws RemoteException, TemplateNotFoundException;

	public String provision(String templateString) throws RemoteException, OperationFailedException, InvalidTemplateException;
}
