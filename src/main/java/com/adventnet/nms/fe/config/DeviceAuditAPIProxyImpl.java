/*
 * Per-user remote wrapper around a back-end DeviceAuditAPI. Each query method passes its arguments
 * straight to the current delegate and returns its Vector, with exceptions propagating unchanged.
 * The factory proxy swaps the delegate through setDeviceAuditAPI after a back-end fail-over, so
 * clients holding this object keep working. When RMI reports that no client references remain, the
 * proxy removes itself from the factory's audit cache and unexports, so the next request for that
 * user builds a new proxy.
 */
package com.adventnet.nms.fe.config;

import com.adventnet.management.config.DeviceAuditAPI;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

public class DeviceAuditAPIProxyImpl extends UnicastRemoteObject implements DeviceAuditAPI,Serializable,Unreferenced
{
	/**
	 * Transient, so it is not written if the object is serialized; clients reach the object
	 * through its exported remote reference.
	 */
	private transient DeviceAuditAPI deviceAudit = null;
	/**
	 * The key under which this proxy sits in ConfigAPIFactoryProxyImpl.auditList; unreferenced
	 * needs it to remove the entry.
	 */
	private transient String userName = null;

	public DeviceAuditAPIProxyImpl(String userName,DeviceAuditAPI deviceAudit) throws RemoteException
	{
		super();
		this.userName = userName;
		this.deviceAudit = deviceAudit;
	}

	/**
	 * Replaces the delegate without synchronization; a call that has already read the field
	 * finishes on the old delegate.
	 */
	public void setDeviceAuditAPI(DeviceAuditAPI auditapi)
	{
		this.deviceAudit = auditapi;
	}

	/**
	 * From here on the query methods only forward. The userName parameter here is a query argument
	 * and shadows the owner field.
	 */
	public java.util.Vector getAllAuditForUser(String userName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAllAuditForUser(userName);
	}
	public java.util.Vector getAllAuditForTask(String taskName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAllAuditForTask(taskName);
	}
	public java.util.Vector getAllAuditForDevice(String deviceName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAllAuditForDevice(deviceName);
	}
	public java.util.Vector getAuditForTask(String userName, String taskName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAuditForTask(userName,taskName);
	}
	public java.util.Vector getAuditForDevice(String userName, String deviceName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAuditForDevice(userName,deviceName);
	}
	public java.util.Vector getAudit(String userName, String deviceName, String taskName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAudit(userName,deviceName,taskName);
	}
	public java.util.Vector getAuditForDeviceInATask(String deviceName, String taskName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAuditForDeviceInATask(deviceName,taskName);
	}
	public java.util.Vector getAllAttributeAuditForUser(String userName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAllAttributeAuditForUser(userName);
	}
	public java.util.Vector getAllAttributeAuditForTask(String taskName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAllAttributeAuditForTask(taskName);
	}
	public java.util.Vector getAllAttributeAuditForDevice(String deviceName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAllAttributeAuditForDevice(deviceName);
	}
	public java.util.Vector getAttributeAuditForTask(String userName, String taskName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAttributeAuditForTask(userName,taskName);
	}
	public java.util.Vector getAttributeAuditForDevice(String userName, String deviceName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAttributeAuditForDevice(userName,deviceName);
	}
	public java.util.Vector getAttributeAudit(String userName, String deviceName, String taskName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAttributeAudit(userName,deviceName,taskName);
	}
	public java.util.Vector getAttributeAuditForDeviceInATask(String deviceName, String taskName) throws java.sql.SQLException, java.rmi.RemoteException
	{
		return deviceAudit.getAttributeAuditForDeviceInATask(deviceName,taskName);
	}
	/**
	 * The id-based getAttributeAudit overloads declare only RemoteException, while the name-based
	 * queries also declare SQLException.
	 */
	public java.util.Vector getAttributeAudit(int attributeAuditId) throws java.rmi.RemoteException
	{
		return deviceAudit.getAttributeAudit(attributeAuditId);
	}
	public java.util.Vector getAttributeAudit(int[] attributeAuditIds) throws java.rmi.RemoteException
	{
		return deviceAudit.getAttributeAudit(attributeAuditIds);
	}
	/**
	 * Called by RMI's distributed garbage collector once no client holds a reference. The cache
	 * entry is removed before unexporting, so a later request for this user creates a fresh proxy.
	 * Passing true forces the unexport even if calls are in progress.
	 */
	public void unreferenced()
	{
		ConfigAPIFactoryProxyImpl.auditList.remove(userName);
		try
		{
			UnicastRemoteObject.unexportObject(this,true);
		}
		catch(Exception e)
		{
			// Failures are only printed to stderr, and the cache entry has already been removed by
			// this point.
			System.err.println("CONFIG: Failed to unexport the DeviceAuditAPI instance of the user "+userName);
		}
	}
}
