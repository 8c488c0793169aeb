package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonModuleAPI;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * The remote API of the event parsers, bound as "EventParserAPI": each parser is given as its
 * properties; parsers are set, enabled, deleted, and saved to and read from parser files.
 */
public interface EventParserAPI extends Remote, CommonModuleAPI
{
	/**
	 * Unlike the other changes, this one declares only RemoteException.
	 */
	public void deleteAllEventParsers() throws RemoteException;

	public boolean deleteEventParser(String eventType) throws FaultException, NmsStorageException, RemoteException;

	public void enableParsers(String[] parsers, boolean flag) throws FaultException, NmsStorageException, RemoteException;

	/**
	 * The parsers come back as property sets, the same form that setEventParser and
	 * saveEventParsersToFile take, so a file can be read, changed and saved again.
	 */
	public Properties[] getEventParsersFromFile(String filePath) throws FaultException, RemoteException;

	public boolean saveEventParsersToFile(Properties[] parsers, String filepath) throws FaultException, NmsStorageException, RemoteException;

	public boolean setEventParser(Properties props) throws FaultException, NmsStorageException, RemoteException;

	public boolean setEventParsers(Properties[] parsers, boolean flag) throws FaultException, NmsStorageException, RemoteException;
}
