package com.adventnet.nms.poll;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Poller process on another host that collects the PolledData assigned to it (its name is
 * the PolledData's poller name) and that the server keeps informed through PollAPI.registerPoller.
 */
public interface RemotePoller extends Remote
{
	/**
	 * The values collected for the PolledData at a time, over a span or on a date. The instance
	 * forms read one instance of a table poll.
	 */
	public Vector getData(PolledData pd, long time) throws RemoteException;
	public Vector getData(PolledData pd, long startTime, long endTime) throws RemoteException;
	public Vector getData(PolledData pd, Date date) throws RemoteException;
	public Vector getData(String instance, PolledData pd, long time) throws RemoteException;
	public Vector getData(String instance, PolledData pd, long startTime, long endTime) throws RemoteException;
	public Vector getData(String instance, PolledData pd, Date date) throws RemoteException;
	public String getHostName() throws RemoteException;
	/**
	 * The instances currently known for the MultiplePolledData.
	 */
	public Vector getInstances(MultiplePolledData mpd) throws RemoteException;
	public String getName() throws RemoteException;
	/**
	 * The calls below keep the poller's own copies of policies, thresholds, insert hash, providers
	 * and polls in step with the server.
	 */
	public void removePolicyFromHash(String policyName) throws RemoteException;
	public void shutDown() throws RemoteException;
	public void updateAboutInsertHash(Hashtable insertHash) throws RemoteException;
	public void updateAboutPollingPolicies(Hashtable policyOidThreshHash) throws RemoteException;
	public void updateAboutThresholdObjects(Vector threshObjects) throws RemoteException;
	public void updatePollerAboutDeletion(String pdKey) throws RemoteException;
	public void updatePollerAboutPoll(PolledData pd, String operation) throws RemoteException;
	public void updatePollerWithProviderHash(Hashtable providerHash) throws RemoteException;
}
