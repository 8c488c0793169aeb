package com.adventnet.nms.poll.corba;

import com.adventnet.nms.common.corba.CommonAPI_CI;

import org.omg.CORBA.portable.IDLEntity;

/**
 * CORBA view of the poller's API. Polls are addressed by pollKey, and data_vector carries the
 * collected values.
 */
public interface PollAPI_CI extends org.omg.CORBA.Object, IDLEntity, CommonAPI_CI {
    /**
     * Schedules a polling request to go into the queue of active polls.
     */
    void addPoll_CT(PolledData_CI polledData) ;

    /**
     * Schedules a polling request to go into the queue of active polls.
     */
    void addPollWithKickOff_CT(PolledData_CI pd, boolean kickOff) ;

    /**
     * Deletes the polled data. */
    void deletePoll(String pollKey) ;

    /**
     * Deregister for data from devices
     */
    void deregisterForData_CT(String pollKey, PollObserver_CI observer) ;

    /**
     * Get collected Data for a particular time
     */
    data_vector getCollectedData_CT(String pollKey, long time) ;

    /**
     * Get collected Data for a particular time period
     */
    data_vector getCollectedDataForTimes_CT(String pollKey, long start, long end) ;

    /**
     * Get collected Data for a particular date
     */
    data_vector getCollectedDataForDate_CT(String pollKey, String date) ;

    /**
     * Returns the PolledData object for the given key
     */
    PolledData_CI getPolledData_CT(String PollKey) ;

    /**
     * Returns the PollKeys for all polls of the specified agent */
    String[] getPollsForAgent(String agent) ;

    /**
     * Is the Poller initialized? 
     */
    boolean isInitialized() ;

    /**
     * Modifies a polling request.
     */
    void modifyPoll_CT(PolledData_CI polledData) ;

    /**
     * Registers a <code>PollObserver_CI</code> to receive collected data for the given poll
     */
    void registerForData_CT(String pollKey, PollObserver_CI observer) ;

    /**
     *  Removes the polled data.
     */
    void removePoll(String pollKey) ;

    /**
     * Tells the queued requests to start servicing polls.
     */
    void restart() ;

    /**
     * Enables polling for all the PolledData objects 
     * belonging to an agent passed as an argument
     */
    boolean resumeAllPollsForAgent(String agent) ;

    /**
     * Saves the state of all the PolledData objects.
     */
    void savePollState() ;

    /**
     * Sets the autocommit to what is specified.
     */
    boolean setAutoCommit(boolean autocommit) ;

    /**
     * Returns the total number of PollObjects being handled by the poller 
     */
    int getNumPollObjects() ;

    /**
     * Stops all polling.
     */
    void stopAll() ;

    /**
     * Disables polling for all the PolledData objects 
     * belonging to an agent passed as an argument
     */
    boolean suspendAllPollsForAgent(String agent) ;

    /**
     * Registers a <code>PollUnitObserver</code> to receive updates for all 
     * additions, deletions and modifications to polling unit.
     */
    void register_CT(PollUnitObserver_CI poUnitObserver) ;

    /**
     * De-Registers a <code>PollUnitObserver</code> to receive updates for all 
     * additions, deletions and modifications to polling unit.
     */
    void deregister_CT(PollUnitObserver_CI poUnitObserver) ;

    /**
     * Returns the instances for a given PollObj
     */
    String[] getInstances(String pollKey) ;

    /**
     * Returns the data collected for one instance of the poll between start and end.
     */
    data_vector getCollectedDataForInstance_CT(String pollKey, String instance, long start, long end) ;


}
