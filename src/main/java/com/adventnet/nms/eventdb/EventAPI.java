package com.adventnet.nms.eventdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.InvalidParameterException;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonAPI;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The remote API of the event module, bound as "EventAPI": adds and reads events, reaches the
 * alerts through the fault manager, registers event and trap observers, and reads and sets the
 * module's parameters.
 */
public interface EventAPI extends CommonAPI
{
	/**
	 * EventAPIImpl refuses a null event, or one with a null entity, with a FaultException.
	 */
	public void addEvent(Event p1) throws FaultException, NmsStorageException, RemoteException;
	public void addEvent(InputEvent p1) throws FaultException, NmsStorageException, RemoteException;
	public void clearAlert(Alert p1) throws RemoteException;
	public void deleteAlert(Alert p1) throws RemoteException;
	public boolean deregister(TrapObserver p1) throws RemoteException;
	public boolean deregisterForEvents(EventObserver p1) throws RemoteException;
	public Alert getAlert(String p1) throws RemoteException;
	public Vector getAlerts(Alert p1) throws RemoteException;
	public Vector getAlerts(Alert p1, Alert p2) throws RemoteException;
	/**
	 * The interval is in days. EventAPIImpl refuses a negative value when it is set.
	 */
	public int getCleanEventInterval() throws RemoteException;
	public int getClearAlertsCount() throws RemoteException;
	public int getCriticalAlertsCount() throws RemoteException;
	public Event getEventByID(int p1) throws FaultException, RemoteException;
	public Properties getEventModuleParams() throws RemoteException;
	public int getEventQueueSize() throws RemoteException;
	public int getEventWindowSize() throws NmsStorageException, RemoteException;
	/**
	 * A template field left at its InputEvent default, or empty, matches every event. Only the
	 * fields set otherwise become criteria.
	 */
	public Vector getEvents(InputEvent p1) throws FaultException, RemoteException;
	/**
	 * p2 is the earliest event time, in milliseconds. There is no upper bound.
	 */
	public Vector getEvents(InputEvent p1, long p2) throws FaultException, RemoteException;
	/**
	 * Where the two templates set a field to different whole numbers, the field must lie between
	 * them. Otherwise the first template's value must match.
	 */
	public Vector getEvents(InputEvent p1, InputEvent p2) throws FaultException, RemoteException;
	public int getMajorAlertsCount() throws RemoteException;
	public int getMaxSeverityofAlerts() throws RemoteException;
	public int getMinorAlertsCount() throws RemoteException;
	public Vector getObjects(String p1, Properties p2) throws FaultException, RemoteException;
	public int getTotalEventCount() throws RemoteException;
	public int[] getTrapPort() throws RemoteException;
	public int getWarningAlertsCount() throws RemoteException;
	public boolean is_inQ_SizeBeyondLimit() throws RemoteException;
	public void pickUpAlert(Alert p1, String p2) throws RemoteException;
	public void purgeEventDB() throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean register(TrapObserver p1) throws RemoteException;
	public boolean registerForEvents(EventObserver p1) throws RemoteException;
	public void saveAlertState() throws RemoteException;
	public void saveEventState() throws RemoteException;
	/**
	 * Returns the mode the connection had before, so the caller can restore it.
	 */
	public boolean setAutoCommit(boolean p1) throws RemoteException, SQLException;
	public void setCleanEventInterval(int p1) throws FaultException, RemoteException;
	public void setEventModuleParams(Properties p1) throws InvalidParameterException, RemoteException;
	public void updateNotes(Alert p1, String p2) throws RemoteException;
}
