/*
 * Exposes the back-end configuration factory through a front-end RMI object and gives each user a
 * proxy that wraps that user's back-end configuration or audit API. Proxies are cached by user
 * name in two static Hashtables, so repeated requests return the same exported object. After a
 * back-end fail-over, the factory is looked up again and each cached proxy gets a fresh delegate
 * in place, so clients keep their existing references. Audit proxies remove themselves from
 * auditList once they are no longer referenced.
 */
package com.adventnet.nms.fe.config;

import com.adventnet.management.config.ConfigAPIFactory;
import com.adventnet.management.config.ConfigLogger;
import com.adventnet.management.config.DeviceAuditAPI;
import com.adventnet.management.config.DeviceConfigurationAPI;
import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConfigAPIFactoryProxyImpl extends java.rmi.server.UnicastRemoteObject implements ConfigAPIFactory, CommonModuleAPI, BEFailOverListener
{

	/**
	 * Maps a user name to its DeviceConfigAPIProxyImpl; static, so all instances of this class
	 * share it.
	 */
	static Hashtable apiList = new Hashtable(5);
	/**
	 * Maps a user name to its DeviceAuditAPIProxyImpl; an entry is removed by that proxy's
	 * unreferenced callback.
	 */
	static Hashtable auditList = new Hashtable(5);
	private ConfigAPIFactory confapi = null;

	/**
	 * If the back-end lookup fails, the error is only logged and confapi stays null; the fail-over
	 * listener is still registered, so a later post-fail-over notification can set it.
	 */
	public ConfigAPIFactoryProxyImpl() throws RemoteException
	{
		super();
		if(confapi == null)
		{
			try
			{
				confapi = (ConfigAPIFactory) PureServerUtilsFE.lookupBEAPI("ConfigurationAPI");
			}
			catch(Exception ex)
			{
				ConfigLogger.CONFIGERR.log("Problem in getting ConfigurationAPI in ConfigAPIFactoryProxyImpl "+ ex, 1);
			}
			PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
		}
	}
	public DeviceConfigurationAPI getDeviceConfigurationAPI(String userName) throws RemoteException
	{
		// The back-end delegate is fetched on every call, including when the cached proxy below is
		// returned; it is only used when a new proxy is built.
		DeviceConfigurationAPI confapi1 = confapi.getDeviceConfigurationAPI(userName);
		if(apiList.get(userName) != null)
		{
			return (DeviceConfigurationAPI) apiList.get(userName);
		}
		// On a user's first request, the delegate is wrapped and cached so that later calls get
		// the same remote object.
		DeviceConfigAPIProxyImpl newone = new DeviceConfigAPIProxyImpl(userName,confapi1);
		apiList.put(userName,newone);
		return newone;
	}
	public DeviceAuditAPI getDeviceAuditAPI(String userName) throws RemoteException
	{
		DeviceAuditAPI auditapi1 = confapi.getDeviceAuditAPI(userName);
		if(auditList.get(userName) != null)
		{
			return (DeviceAuditAPI) auditList.get(userName);
		}
		DeviceAuditAPIProxyImpl newone = new DeviceAuditAPIProxyImpl(userName,auditapi1);
		auditList.put(userName,newone);
		return newone;
	}
	/**
	 * Package-private; if the object is not exported, the error is printed to stderr instead of
	 * being thrown.
	 */
	void unexportObject()
	{
		try
		{
			UnicastRemoteObject.unexportObject(this,true);
		}
		catch(NoSuchObjectException nse)
		{
			System.err.println("Config: "+nse.toString());
		}
	}
	public void preBEFailOverNotification(BEFailOverEvent event)
	{
	}
	/**
	 * Looks the factory up again, then walks both caches and gives each proxy a delegate from the
	 * new back-end; if the factory lookup fails, no proxy is touched.
	 */
	public void postBEFailOverNotification(BEFailOverEvent event)
	{
		try
		{
			confapi = (ConfigAPIFactory) PureServerUtilsFE.lookupBEAPI("ConfigurationAPI");
			ConfigLogger.CONFIGERR.log("ConfigurationAPI : "+ confapi, 4);
		}
		catch (Exception ex)
		{
			ConfigLogger.CONFIGERR.log(NmsUtil.GetString("Reconnect Failed : ")+NmsUtil.GetString("Problem in getting ConfigurationAPI in ConfigAPIFactoryProxyImpl ") + ex, 1);
			return ;
		}
		DeviceConfigurationAPI conapi = null;
		for(Enumeration em =apiList.keys(); em.hasMoreElements(); )
		{
			String userName =  em.nextElement().toString();
			try
			{
				conapi = confapi.getDeviceConfigurationAPI(userName);
			}
			catch(RemoteException rex)
			{
				ConfigLogger.CONFIGERR.log(NmsUtil.GetString("Reconnect Failed : ")+NmsUtil.GetString("Problem in getting DeviceConfigurationAPI in ConfigAPIFactoryProxyImpl") + " for user "+ userName+ ". " + rex, 1);
				// A user whose delegate cannot be fetched keeps the old proxy and old delegate,
				// and the loop moves on to the next user.
				continue;
			}
			DeviceConfigAPIProxyImpl confproxy = (DeviceConfigAPIProxyImpl) apiList.get(userName);
			confproxy.setDeviceConfAPI(conapi);
			// The same proxy object is put back under the same key, so the map's contents do not
			// change.
			apiList.put(userName,confproxy);
		}
		DeviceAuditAPI auditapi = null;
		for(Enumeration em =auditList.keys(); em.hasMoreElements(); )
		{
			String userName =  em.nextElement().toString();
			try
			{
				auditapi = confapi.getDeviceAuditAPI(userName);
			}
			catch(RemoteException rex)
			{
				ConfigLogger.CONFIGERR.log(NmsUtil.GetString("Reconnect Failed : ")+NmsUtil.GetString("Problem in getting DeviceAuditAPI in ConfigAPIFactoryProxyImpl") + " for user "+ userName+ ". " + rex, 1);
				continue;
			}
			DeviceAuditAPIProxyImpl auditproxy = (DeviceAuditAPIProxyImpl) auditList.get(userName);
			auditproxy.setDeviceAuditAPI(auditapi);
			auditList.put(userName,auditproxy);
		}
	}
}
