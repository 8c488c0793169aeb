package com.adventnet.nms.alertdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.InvalidParameterException;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.CommonAPI;
import com.adventnet.nms.util.TimeoutException;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The remote API of the fault manager, bound as "AlertAPI": reads, picks up, clears, deletes,
 * annotates and locks alerts, counts them by severity, registers alert observers and listeners,
 * and reads and sets the module's parameters.
 */
public interface AlertAPI extends CommonAPI
{
	public boolean addAlertListener(AlertListener alertListener) throws RemoteException;
	public void addAnnotation(AlertAnnotation alertAnnotation) throws UserTransactionException, FaultException, RemoteException;
	/**
	 * checkOut and lock declare TimeoutException; callers must handle an alert that could not be
	 * had in time.
	 */
	public Alert checkOut(String s, int n) throws FaultException, TimeoutException, RemoteException;
	public Alert checkOutIfAvailable(String s) throws FaultException, TimeoutException, RemoteException;
	public boolean checkWritePermission(Alert alert) throws FaultException, RemoteException;
	public void clearAlert(Alert alert) throws RemoteException;
	/**
	 * In each clear, delete, pick-up, unpick and update family, only the overloads with the
	 * boolean declare AccessDeniedException and UserTransactionException; the shorter ones declare
	 * just RemoteException.
	 */
	public void clearAlert(Alert alert, boolean b) throws UserTransactionException, FaultException, AccessDeniedException, RemoteException;
	public void clearAlert(String s) throws RemoteException;
	public void clearLockForObject(String s, int n) throws FaultException, RemoteException;
	public void deleteAlert(Alert alert) throws RemoteException;
	public void deleteAlert(Alert alert, boolean b) throws UserTransactionException, FaultException, AccessDeniedException, RemoteException;
	public void deleteAlert(String s) throws RemoteException;
	public void deleteAlertAnnotation(String s) throws UserTransactionException, FaultException, RemoteException;
	public void deleteAlertHistory(String s) throws UserTransactionException, FaultException, RemoteException;
	public boolean deregisterForAlerts(AlertObserver alertObserver) throws RemoteException;
	public Alert getAlert(String s) throws RemoteException;
	public int getAlertCount(String s, int n) throws FaultException, RemoteException;
	public int getAlertCount(String[] array, int n) throws FaultException, RemoteException;
	public Properties getAlertModuleParams() throws RemoteException;
	public int getAlertQueueSize() throws RemoteException;
	public Vector getAlerts(Alert alert) throws RemoteException;
	public Vector getAlerts(Alert alert, Alert alert2) throws FaultException, RemoteException;
	public Vector getAlertsBasedOnGroupViewMode() throws FaultException, RemoteException;
	public int getAlertsCount(int n) throws RemoteException;
	public Vector getAnnotation(String s) throws FaultException, RemoteException;
	public String getAnnotationNotes(String s) throws RemoteException;
	public int getClearAlertsCount() throws RemoteException;
	public int getCriticalAlertsCount() throws RemoteException;
	public int getCurrentLockType(Alert alert) throws FaultException, RemoteException;
	public String getGroupViewMode() throws RemoteException;
	public Vector getHistory(String s) throws FaultException, RemoteException;
	public int getMajorAlertsCount() throws RemoteException;
	public int getMaxSeverityofAlerts() throws RemoteException;
	public int getMinorAlertsCount() throws RemoteException;
	public Vector getNextAlertBasedOnGroupViewMode(String s) throws FaultException, RemoteException;
	public Alert getNextAlertBasedOnModtime(String s) throws FaultException, RemoteException;
	public Vector getObjects(String s, Properties properties) throws FaultException, RemoteException;
	public Alert getOldestModifiedAlert() throws NmsStorageException, RemoteException;
	public int getTotalAlertCount() throws FaultException, RemoteException;
	public int getTotalAlertCount(String s) throws FaultException, RemoteException;
	public int getTotalAlertCount(String[] array) throws FaultException, RemoteException;
	public int getWarningAlertsCount() throws RemoteException;
	public boolean isDatabaseMode() throws RemoteException;
	public Alert lock(Alert alert, int n, int n2) throws TimeoutException, RemoteException;
	public void pickUpAlert(Alert alert, String s) throws RemoteException;
	public void pickUpAlert(Alert alert, String s, boolean b) throws UserTransactionException, FaultException, AccessDeniedException, RemoteException;
	public void pickUpAlert(String s, String s2) throws RemoteException;
	/**
	 * Declares NmsStorageException and UserTransactionException, so both the store and the
	 * transaction can fail.
	 */
	public void purgeAlertDB() throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean registerForAlerts(AlertObserver alertObserver) throws RemoteException;
	public boolean removeAlertListener(AlertListener alertListener) throws RemoteException;
	public void saveAlertState() throws RemoteException;
	/**
	 * Rejected parameters throw InvalidParameterException.
	 */
	public void setAlertModuleParams(Properties properties) throws InvalidParameterException, RemoteException;
	/**
	 * Within this interface, the only method that declares SQLException.
	 */
	public boolean setAutoCommit(boolean b) throws RemoteException, SQLException;
	public void unPickAlert(Alert alert, String s, boolean b) throws UserTransactionException, FaultException, AccessDeniedException, RemoteException;
	public void unPickAlert(String s, String s2) throws RemoteException;
	public void unlock(Alert alert) throws FaultException, RemoteException;
	public boolean updateAlert(Alert alert) throws UserTransactionException, FaultException, RemoteException;
	public boolean updateAlert(Alert alert, boolean b) throws UserTransactionException, FaultException, AccessDeniedException, RemoteException;
	public void updateNotes(Alert alert, String s) throws RemoteException;
	public void updateNotes(Alert alert, String s, String s2) throws RemoteException;
	public void updateNotes(Alert alert, String s, String s2, boolean b) throws UserTransactionException, FaultException, AccessDeniedException, RemoteException;
	public void updateNotes(String s, String s2) throws RemoteException;
	public void updateNotes(String s, String s2, String s3) throws RemoteException;
}
