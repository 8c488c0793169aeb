package com.adventnet.nms.fe.perf;

import com.adventnet.nms.poll.CollectedData;
import com.adventnet.nms.poll.NmsPollException;
import com.adventnet.nms.util.CommonAPI;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * The performance (polling) operations of the front end for its thin clients (bound as
 * "ThinPerfAPI"): polls, pollers, thresholds and collected data, each call naming the user it
 * acts for.
 */
public interface ThinPerfAPI extends CommonAPI
{
	public void deletePoll(String userName, String objectName) throws RemoteException;
	public boolean deleteThresholdObject(String userName, String objectName) throws RemoteException;
	public Vector getActivePollers(String userName) throws RemoteException;
	public Vector getAllThresholdObjects(String userName) throws RemoteException;
	public CollectedData getCollectedData(String userName, String agent, String attribute, long startTime, long endTime) throws RemoteException;
	public int getNumPollObjects(String userName) throws RemoteException;
	public Vector getObjects(String userName, String type, Properties criteria) throws RemoteException;
	public Vector getPollingObjects(String userName) throws NmsPollException, RemoteException;
	public Vector getPollsForAgent(String userName, String agent) throws RemoteException;
	public boolean removePoll(String userName, String objectName) throws RemoteException;
}
