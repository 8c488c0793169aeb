/*
 * Declares the remote operations a back-end server offers over RMI: FileData lookups by one file
 * name, by a name and a size, or by an array of names, a heartbeat, a readiness check, the server
 * context, and standby-server registration by a returned id.
 */
package com.adventnet.nms.commonbe;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

public interface GenericBEAPI extends Remote
{
	public FileData getFileData(String fileName) throws RemoteException,IOException;		

	public FileData[] getFileData(String fileName,int size) throws RemoteException,IOException;		

	public FileData[] getFileData(String[] fileNames) throws RemoteException,IOException;

	public long checkHeartBeat() throws RemoteException;

	public boolean  isReadyForConnection() throws RemoteException,IOException;

        public BEServerContext  getBEServerContext() throws RemoteException;

	public String registerForStandByServer(Properties beSerProps) throws RemoteException;

	public void unregisterForStandByServer(String registrationId) throws RemoteException;				
}
