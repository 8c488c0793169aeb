/*
 * Forwards each provisioning call to a back-end ProvisioningAPI held in proapi, which the
 * no-argument constructor fills by a remote lookup and postBEFailOverNotification replaces after a
 * back-end failover. The template, provision, status, result and cleanup methods pass their
 * arguments straight through. getExtensionAPI instead builds and caches a wrapper per extension
 * name: it reads a proxy descriptor on the first uncached request, fetches the back-end extension
 * API, and constructs the configured proxy class around it by reflection. The ExtensionAPI
 * constructor skips the lookup and failover registration and uses the given object as its target.
 */
package com.adventnet.nms.fe.provisioning;

import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.provisioning.ExtensionNotFoundException;
import com.adventnet.nms.provisioning.IncompleteOperationException;
import com.adventnet.nms.provisioning.NoSuchOperationException;
import com.adventnet.nms.provisioning.OperationFailedException;
import com.adventnet.nms.provisioning.ProvisioningAPI;
import com.adventnet.nms.provisioning.TemplateInitializationException;
import com.adventnet.nms.provisioning.TemplateNotFoundException;
import com.adventnet.nms.provisioning.ext.ExtensionAPI;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.MessageFormat;
import java.util.Hashtable;

/**
 * Front-end proxy that forwards ProvisioningAPI calls to the back-end API.
 */
public class ProvisioningAPIProxyImpl extends UnicastRemoteObject implements ProvisioningAPI, BEFailOverListener, CommonModuleAPI
{
	/**
	 * Target of every forwarded call; stays null if the constructor's lookup failed, and is
	 * reassigned after each failover.
	 */
	private ProvisioningAPI proapi;
	/**
	 * Parsed proxy descriptor, created on the first getExtensionAPI call that misses the cache,
	 * then reused.
	 */
	private ExtensionConfig extConfig;
	/**
	 * Cache of built wrappers keyed by extension name; created together with extConfig, so it is
	 * null until that first miss.
	 */
	private Hashtable extensionAPIProxys;

	/**
	 * Constructor does the beapi lookup.
	 */
	public ProvisioningAPIProxyImpl() throws java.rmi.RemoteException
	{
		lookupAPI();
		// Registration lets postBEFailOverNotification swap proapi for a fresh lookup when the
		// back end fails over.
		PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
	}
	public ProvisioningAPIProxyImpl(ExtensionAPI api) throws java.rmi.RemoteException
	{
		proapi = api;
	}

	public ProvisioningAPI getExtensionAPI(String argExtensionName) throws RemoteException,ExtensionNotFoundException
	{
		// A cache hit returns the earlier wrapper without contacting the back end.
		if ( extensionAPIProxys != null)
		{
			if ( extensionAPIProxys.get(argExtensionName) != null)
			{
				return (ProvisioningAPI) extensionAPIProxys.get(argExtensionName);
			}
		}
		try
		{
			// The descriptor is loaded once; the cache's initial capacity comes from
			// extConfig.getNumber().
			if (extConfig == null)
			{
				String descFileName= PureUtils.rootDir+"conf/ProvisioningExtensionProxies.xml";
				String descString  = getFileAsString(descFileName); 
				extConfig = new ExtensionConfig(descString);
				extensionAPIProxys = new Hashtable(extConfig.getNumber()); 
			}
			// The back end must return an ExtensionAPI, or the cast fails and is reported as
			// ExtensionNotFoundException below.
			ExtensionAPI extAPI = (ExtensionAPI) proapi.getExtensionAPI(argExtensionName);
			String className = extConfig.getProxyClass(argExtensionName);
			// The proxy class named in the descriptor must have a public constructor taking
			// exactly one ExtensionAPI; otherwise reflection throws and the catch below reports
			// it.
			Constructor constr = Class.forName(className).getConstructor
			(new Class[]{Class.forName("com.adventnet.nms.provisioning.ext.ExtensionAPI")});
			ExtensionAPI extensionProxy = (ExtensionAPI) constr.newInstance(new Object[]{extAPI});
			// Caching means later requests for the same name get this same wrapper instance.
			extensionAPIProxys.put(argExtensionName,extensionProxy);	
			return extensionProxy;
		}
		catch(Exception ex)
		{
			// Any failure here, whether a missing file, an unknown name, a remote error or a
			// reflection error, becomes ExtensionNotFoundException; toString supplies the detail
			// when getMessage is null.
			ex.printStackTrace();
			String errMsg = ex.getMessage();
			if (errMsg == null) errMsg = ex.toString();
			throw new ExtensionNotFoundException(MessageFormat.format(NmsUtil.GetString("Unable to get the Extension API named {0} : {1}"), 
			new Object[] { argExtensionName,errMsg }) );
		}
	}
	/**
	 * Reads the whole file into a buffer sized by available() and decodes it with the platform
	 * default charset.
	 */
	private String getFileAsString(String fileName) throws IOException,FileNotFoundException
	{
		BufferedInputStream fd = new BufferedInputStream(new FileInputStream(fileName));
		if (fd == null)
		{
			throw new FileNotFoundException(MessageFormat.format(NmsUtil.GetString("Failed to get the file: {0}"), fileName));
		}
		int len = fd.available();
		byte[] buf = new byte[len];
		int totRead = 0;
		// Loops because a single read may return fewer bytes than requested.
		while ( totRead != len )
		{
			totRead += fd.read(buf, totRead, len-totRead); 
		}
		
		String str = new String(buf);
		return str;
	}

	/**
	 * These forwarding methods add no handling; results and exceptions come straight from proapi.
	 */
	public String[] getTemplateList() throws java.rmi.RemoteException
	{
		return proapi.getTemplateList();
	}

	public String getTemplate(String name) throws java.rmi.RemoteException,TemplateNotFoundException,TemplateInitializationException
	{
		return proapi.getTemplate(name);
	}
	public String getTemplate(String name,String extensionName) throws java.rmi.RemoteException,TemplateNotFoundException,TemplateInitializationException
	{
		return proapi.getTemplate(name,extensionName);
	}

	public String getTemplateParameters(String name) throws java.rmi.RemoteException,TemplateNotFoundException
	{
		return proapi.getTemplateParameters(name);
	}

	public String provision(String args) throws java.rmi.RemoteException,InvalidTemplateException,OperationFailedException
	{
		return proapi.provision(args);
	}

	public String getStatus(String msg) throws java.rmi.RemoteException,NoSuchOperationException
	{
		return proapi.getStatus(msg);
	}

	public String getResult(String msg) throws java.rmi.RemoteException,IncompleteOperationException
	{
		return proapi.getResult(msg);
	}
	public void cleanUpResources() throws RemoteException
	{
		proapi.cleanUpResources();
	}
	/**
	 * preBEFailOverNotification function is empty
	 */
	public void preBEFailOverNotification(BEFailOverEvent evnt){}

	/**
	* looks up the back-end ProvisioningAPI again on post BEFailOver Notification
	*/
	public void postBEFailOverNotification(BEFailOverEvent evnt){
		// On failure the old reference is kept and only a message is printed.
		try
			{
			this.proapi = (ProvisioningAPI)PureServerUtilsFE.lookupBEAPI("ProvisioningAPI");
			}
			catch(Exception ex){
			System.err.println(NmsUtil.GetString("Reconnect Failed : Problem in getting ProvisioningAPI in different JVM"));
			}
		}

	/**
	 * Failure is only logged, so construction still succeeds with proapi left null.
	 */
	private void lookupAPI()
	{
		try
		{
			this.proapi = (ProvisioningAPI)PureServerUtilsFE.lookupBEAPI("ProvisioningAPI");
		}
		catch(Exception ex)
		{
			System.err.println(NmsUtil.GetString("Problem in getting ProvisioningAPI in ProvisioningAPIProxyImpl in different JVM"));
			ex.printStackTrace();
		}
	}

}
