package com.adventnet.nms.tl1.config;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Remote configuration of the TL1 devices (bound as TL1ConfigAPI): adds TL1 nodes, gateway network
 * elements (GNE) and their target ids (TID) and groups to tl1seed.file and discovers them, removes
 * TIDs, reconnects a gateway and sends a TL1 command.
 */
public interface TL1ConfigAPI extends Remote
{
	/**
	 * Arguments cross RMI by serialization, which is why the config classes are Serializable; the
	 * server's changes to them don't reach the caller's objects.
	 */
	public void addGNE(GNEConfig gneConfig) throws RemoteException;

	public void addGroup(TL1Config config) throws RemoteException;

	public void addObject(String className, Properties configProperties) throws RemoteException;

	public void addTID(TIDConfig tidConfig, String gneIp, String tl1Port) throws RemoteException;

	public void addTL1Node(TL1Config config) throws RemoteException;

	public void deleteTID(String tidName, String gneIp, String port) throws RemoteException;

	public boolean reconnect(String gneIp, String tl1port) throws RemoteException;

	public String syncSend(Properties props) throws RemoteException;
}
