/*
 * Declares the remote operations of the polling service. These cover adding, changing and removing
 * PolledData, reading CollectedData, registering PollObserver and PollUnitObserver instances,
 * managing pollers, thresholds and polling objects, reports, protocol providers and schemas, and
 * checking out and locking PolledData. Every method declares RemoteException, so each call through
 * a remote reference must handle it alongside the service's own checked exceptions, mainly
 * UserTransactionException and NmsPollException. The interface extends CommonAPI, whose members
 * every implementation also inherits.
 */
package com.adventnet.nms.poll;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonAPI;

import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * This class is an Interface for PollAPI Interface.
 *
 */
public interface PollAPI extends CommonAPI
{

    public boolean isInitialized()throws RemoteException ;

    /**
     * Returns a raw Vector, so this signature does not fix the element type and callers cast
     * elements themselves.
     */
    public java.util.Vector getList()throws UserTransactionException, NmsPollException,
                RemoteException ;

    public com.adventnet.nms.poll.PolledData getPolledData(java.lang.String s)throws UserTransactionException, NmsPollException,
                RemoteException ;

        /**
         * The two addPoll overloads differ only by the trailing boolean; a call with just the
         * PolledData resolves to this one.
         */
        public void addPoll(com.adventnet.nms.poll.PolledData polleddata)throws RemoteException, UserTransactionException, NmsPollException
;
        public void addPoll(com.adventnet.nms.poll.PolledData polleddata, boolean flag)throws RemoteException, UserTransactionException, NmsPollException
;
        /**
         * addPolledData has no one-argument form, so the boolean must always be passed.
         */
        public void addPolledData(com.adventnet.nms.poll.PolledData polleddata, boolean flag)throws RemoteException, UserTransactionException, NmsPollException
;
        public void addPolledDataForMO(com.adventnet.nms.topodb.ManagedObject managedobject)throws RemoteException, NmsPollException, UserTransactionException
;

    /**
     * deletePoll returns nothing while removePoll returns a boolean; removePoll also has an
     * overload taking a PolledData and a drop flag.
     */
    public void deletePoll(java.lang.String s)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public boolean removePoll(java.lang.String s)throws NmsPollException, UserTransactionException,
                RemoteException ;

    public void restart()throws RemoteException ;


    public void stopAll()throws RemoteException ;

    public void savePollState()throws RemoteException ;

    /**
     * modifyPoll(PolledData) pairs with modifyPoll(PolledData, boolean) further down, the same
     * one- or two-argument pattern as addPoll.
     */
    public void modifyPoll(com.adventnet.nms.poll.PolledData polleddata)throws RemoteException, NmsPollException, UserTransactionException
;

    /**
     * The PollObserver registration methods come in three register/deregister pairs: with a
     * String, without one, and the FromAgent form with a String. All six declare only
     * RemoteException.
     */
    public void registerForData(java.lang.String s, com.adventnet.nms.poll.PollObserver pollobserver)throws RemoteException ;

    public void deregisterForData(java.lang.String s, com.adventnet.nms.poll.PollObserver pollobserver)throws RemoteException ;

    public void registerForAllData(com.adventnet.nms.poll.PollObserver pollobserver)throws RemoteException ;

    public void deregisterForAllData(com.adventnet.nms.poll.PollObserver pollobserver)throws RemoteException ;

    public void registerForDataFromAgent(java.lang.String s, com.adventnet.nms.poll.PollObserver pollobserver)throws RemoteException ;

    public void deregisterForDataFromAgent(java.lang.String s, com.adventnet.nms.poll.PollObserver pollobserver)throws RemoteException ;

    /**
     * getCollectedData has seven overloads. Its two-argument forms are (String, String), (String,
     * Date) and (String, long), so passing a bare null as the second argument does not compile,
     * because both the String and Date forms match.
     */
    public java.util.Vector getCollectedData(java.lang.String s, java.lang.String s1)throws UserTransactionException, NmsPollException,
                RemoteException ;

    /**
     * The forms taking a Date return a single CollectedData, whereas (String, String), (String,
     * long) and (String, long, long) return a Vector.
     */
    public com.adventnet.nms.poll.CollectedData getCollectedData(java.lang.String s, java.util.Date d)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public java.util.Vector getCollectedData(java.lang.String s, long l, long l1)throws UserTransactionException, NmsPollException,
                RemoteException ;

    /**
     * An int argument widens to long, so getCollectedData(key, 5) resolves to this (String, long)
     * form and returns a Vector.
     */
    public java.util.Vector getCollectedData(java.lang.String s, long l)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public com.adventnet.nms.poll.CollectedData getCollectedData(java.lang.String s, java.lang.String s1, java.util.Date d)throws UserTransactionException, NmsPollException,
                RemoteException ;

    /**
     * With two Strings and two longs, the four-argument form returns one CollectedData rather than
     * a Vector.
     */
    public com.adventnet.nms.poll.CollectedData getCollectedData(java.lang.String s, java.lang.String s1, long l)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public com.adventnet.nms.poll.CollectedData getCollectedData(java.lang.String s, java.lang.String s1, long l, long l1)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public java.util.Vector getInstances(com.adventnet.nms.poll.MultiplePolledData multiplepolleddata)throws UserTransactionException, NmsPollException,
                RemoteException ;

    /**
     * suspendAllPollsForAgent and resumeAllPollsForAgent both take one String and return a
     * boolean.
     */
    public boolean suspendAllPollsForAgent(java.lang.String s)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public boolean resumeAllPollsForAgent(java.lang.String s)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public java.util.Vector getPollsForAgent(java.lang.String s)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public java.util.Vector getObjects(java.lang.String s, java.util.Properties properties)throws UserTransactionException, NmsPollException,
                RemoteException ;

    /**
     * The only method that declares java.sql.SQLException, so callers must catch it besides
     * RemoteException.
     */
    public boolean setAutoCommit(boolean flag)throws RemoteException, SQLException ;

    public int getNumPollObjects()throws UserTransactionException, NmsPollException,
                RemoteException ;

    /**
     * Takes a RemotePoller plus a String, returns a boolean, and declares only RemoteException.
     */
    public boolean registerPoller(com.adventnet.nms.poll.RemotePoller remotepoller, java.lang.String s)throws RemoteException ;

    public java.util.Vector fetchPollerSpecificPolldata(java.lang.String s)throws RemoteException ;

    public java.util.Vector getTableNames()throws RemoteException ;

    public void updateNumericTypeOfPd(java.lang.String s, int i)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public java.util.Vector getPolledDataForNode(java.lang.String s)throws UserTransactionException, NmsPollException,
                RemoteException ;

    /**
     * getPolledDataForNodes is overloaded by shape: a String array here, or three Strings below; a
     * single String goes to getPolledDataForNode instead.
     */
    public java.util.Vector getPolledDataForNodes(java.lang.String as[])throws UserTransactionException, NmsPollException,
                RemoteException ;

    public java.util.Vector getPolledDataForNodes(java.lang.String s, java.lang.String s1, java.lang.String s2)throws RemoteException, NmsPollException, UserTransactionException
;

    public java.util.Vector getPolledDataForGroup(java.lang.String s)throws UserTransactionException, RemoteException, NmsPollException
;

    /**
     * The get, set and remove families for Node, Nodes and Group share parameter shapes, with the
     * set forms adding a trailing PolledData and the remove forms a trailing String.
     */
    public boolean setPolledDataForNode(java.lang.String s, com.adventnet.nms.poll.PolledData polleddata)throws RemoteException, NmsPollException, UserTransactionException
;

    public boolean setPolledDataForNodes(java.lang.String as[], com.adventnet.nms.poll.PolledData polleddata)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public boolean setPolledDataForNodes(java.lang.String s, java.lang.String s1, java.lang.String s2, com.adventnet.nms.poll.PolledData polleddata)throws RemoteException, NmsPollException, UserTransactionException
;

    public boolean setPolledDataForGroup(java.lang.String s, com.adventnet.nms.poll.PolledData polleddata)throws RemoteException, NmsPollException, UserTransactionException
;

    public boolean removePolledDataForNode(java.lang.String s, java.lang.String s1)throws UserTransactionException, NmsPollException,
                RemoteException ;

    /**
     * These two removePolledDataForNodes overloads differ by their first parameter: a String array
     * plus a String here, or four Strings below.
     */
    public boolean removePolledDataForNodes(java.lang.String as[], java.lang.String s)throws RemoteException, NmsPollException, UserTransactionException
;

    public boolean removePolledDataForNodes(java.lang.String s, java.lang.String s1, java.lang.String s2, java.lang.String s3)throws RemoteException, NmsPollException, UserTransactionException
;

    public boolean removePolledDataForGroup(java.lang.String s, java.lang.String s1)throws RemoteException, NmsPollException, UserTransactionException
;

    public boolean getPolledDataConsistent(java.lang.String s, java.lang.String s1)throws RemoteException, UserTransactionException, NmsPollException
;

    /**
     * startDataPoll and stopDataPoll take no arguments, return a boolean and declare only
     * RemoteException.
     */
    public boolean startDataPoll()throws RemoteException ;

    public boolean stopDataPoll()throws RemoteException ;

    public java.util.Vector getActivePollers()throws RemoteException ;

    public boolean isPollerActive(java.lang.String s)throws RemoteException ;


    /**
     * shutDownPoller takes one String, while shutDownAllPollers takes none.
     */
    public void shutDownPoller(java.lang.String s)throws RemoteException ;

    public void shutDownAllPollers()throws RemoteException ;

    /**
     * The threshold add, modify and delete methods all return a boolean; add and modify take a
     * ThresholdObject, while delete takes a String.
     */
    public boolean addThresholdObject(com.adventnet.nms.poll.ThresholdObject thresholdobject)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public boolean modifyThresholdObject(com.adventnet.nms.poll.ThresholdObject thresholdobject)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public boolean deleteThresholdObject(java.lang.String s)throws UserTransactionException, NmsPollException,
                RemoteException ;

    /**
     * Declares only RemoteException, unlike the threshold add, modify and delete methods.
     */
    public java.util.Vector getAllThresholdObjects()throws RemoteException ;

    public void setDebugMode(boolean flag)throws RemoteException ;

    /**
     * getCollectedValues has the same (String, long, long) and (String, long) shapes as two
     * getCollectedData overloads but returns one CollectedData instead of a Vector, so the method
     * name decides the return type.
     */
    public com.adventnet.nms.poll.CollectedData getCollectedValues(java.lang.String s, long l, long l1)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public com.adventnet.nms.poll.CollectedData getCollectedValues(java.lang.String s, long l)throws UserTransactionException, NmsPollException,
                RemoteException ;

    /**
     * add and modify take a PollingObject plus a boolean, while the property, delete and status
     * methods refer to a polling object by String.
     */
    public void addPollingObject(com.adventnet.nms.poll.PollingObject pollingobject, boolean flag)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public void modifyPollingObject(com.adventnet.nms.poll.PollingObject pollingobject, boolean flag)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public void modifyPropForPollingObject(java.lang.String s, java.util.Properties properties, boolean flag)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public void deletePropForPollingObject(java.lang.String s, java.lang.String s1)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public void deletePollingObject(java.lang.String s)throws UserTransactionException, NmsPollException,
                RemoteException ;

    /**
     * The polling-object readers getPollingObject, getPollingObjects and getPollingObjectStatus
     * declare NmsPollException but not UserTransactionException.
     */
    public com.adventnet.nms.poll.PollingObject getPollingObject(java.lang.String s)throws RemoteException, NmsPollException ;

    public java.util.Vector getPollingObjects()throws RemoteException, NmsPollException ;

    public void setPollingObjectStatus(java.lang.String s, boolean flag)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public boolean getPollingObjectStatus(java.lang.String s)throws RemoteException, NmsPollException ;

    public void addPollFilter(java.lang.String s)throws UserTransactionException, NmsPollException,
                RemoteException ;

    public void deletePollFilter(java.lang.String s)throws UserTransactionException, NmsPollException,
                RemoteException ;

    /**
     * Returns a raw Hashtable and declares only RemoteException.
     */
    public java.util.Hashtable getThreshHashOfOid()throws RemoteException ;

    /**
     * Among the report methods, add takes a ReportObject, delete and schedule take a name, and
     * schedule also takes a long interval.
     */
    public void addReport(ReportObject rep) throws UserTransactionException, NmsPollException, RemoteException;

    public void deleteReport(String name) throws UserTransactionException, NmsPollException, RemoteException;

    public void scheduleReport(String name, long interval) throws UserTransactionException, NmsPollException, RemoteException;


    /**
     * register and deRegister take a PollUnitObserver and declare NmsPollException, unlike the
     * PollObserver registration methods, which declare only RemoteException.
     */
    public void register(PollUnitObserver puo) throws RemoteException, NmsPollException;

    public void deRegister(PollUnitObserver puo) throws RemoteException, NmsPollException;

    /**
     * A ProtocolProvider is added under a poller String and deleted by a name String.
     */
    public void addProtocolProvider(String poller, ProtocolProvider protocolProvider) throws UserTransactionException, NmsPollException, RemoteException;

    public void deleteProtocolProvider(String name) throws UserTransactionException, NmsPollException, RemoteException;


    /**
     * The schema and table methods declare NmsStorageException instead of NmsPollException.
     */
    public void addCreateSchema(String schemaName, String table) throws UserTransactionException, NmsStorageException,RemoteException;

    public String getCreateSchema(String schemaName) throws RemoteException;


    public void createTable(String table) throws UserTransactionException, NmsStorageException, RemoteException;


    /**
     * checkOut has a one-argument form and a form with an int mode; checkOutIfAvailable takes only
     * the object name.
     */
    public PolledData checkOut(String objectName) throws UserTransactionException, NmsPollException, RemoteException;

    public PolledData checkOut(String objectName, int mode) throws UserTransactionException, NmsPollException, RemoteException;

    public PolledData checkOutIfAvailable(String objectName) throws UserTransactionException, NmsPollException, RemoteException;

    /**
     * lock returns a PolledData. lock, unlock, checkWritePermission and getCurrentLockType take a
     * PolledData and declare only RemoteException and NmsPollException.
     */
    public PolledData lock(PolledData pd, int readOrWrite, int permission) throws RemoteException, NmsPollException;

    public void unlock(PolledData pd) throws RemoteException, NmsPollException;

    public boolean checkWritePermission(PolledData pd) throws RemoteException, NmsPollException;

    public int getCurrentLockType(PolledData pd) throws RemoteException, NmsPollException;

    /**
     * Takes the object name as a String, unlike the lock methods above, which take a PolledData.
     */
    public void clearLockForObject(String objName, int permission)throws UserTransactionException,NmsPollException, RemoteException;

    /**
     * Overloads removePoll(String) with a PolledData and a drop flag, keeping the boolean result.
     */
    public boolean removePoll(PolledData pd, boolean drop)throws RemoteException, NmsPollException,UserTransactionException;

    /**
     * Overloads modifyPoll(PolledData) with an extra boolean.
     */
    public void modifyPoll(PolledData pd, boolean flag)throws RemoteException, NmsPollException,UserTransactionException;

}
