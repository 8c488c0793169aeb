package com.adventnet.nms.poll.corba;

import com.adventnet.nms.common.corba.Property_CT;

import org.omg.CORBA.portable.IDLEntity;

/**
 * CORBA view of one polling request. Each getter has a matching setter, and custom properties are
 * passed as Property_CT arrays.
 */
public interface PolledData_CI extends org.omg.CORBA.Object, IDLEntity {

    /**
     * Whether polling is done
     */
    boolean getActive() ;

    /**
     * Returns associated agent's primary key 
     */
    String getAgent() ;

    /**
     * Returns the community string for the agent 
     */
    String getCommunity() ;

    /**
     * SNMP specific Object descriptor.
     * The tag specifies the a extension applied
     * to the primary key as to uniquely identify
     * the MO&lt;-&gt;OID relationship if required. 
     * An example is polling of interface stats
     * of a switch. Specifying the Interface index
     * in an extension field which is then applied
     * to the base OID to get result.
     */
    String getExtension() ;

    /**
     * Name of the file linked to this poll.
     */
    String getFilename() ;


    /**
     * Suffix for this poll.
     */
    String getSuffix() ;
    /**
     * The name given to handle polling multiple
     * OIDs for one Managed Object.
     */
    String getGroupName() ;

    
    /**
     * Returns the unique Id associated with this polled data 
     */
    long getId() ;

    /**
     * Instance being polled. It goes with getExtension for table-based polls.
     */
    String getInstance() ;

    /**
     * True when one poll yields several keyed values instead of a single value.
     */
    boolean getIsMultiplePolledData();
    /**
     * Returns the key that identifies the PolledData. 
     * Users should not depend on the structure of this key
     */
    String getKey() ;
     /**
     * Generates the value for the key field
     */
    String getKeyName() ;

    /**
     * Indicates whether entries in the log file are
     * to be ploughed in directly whenever collected
     */
    boolean getLogDirectly() ;

    /**
     *  The name of the file to place the logs
     *  in if logging is enabled. This field 
     *  is only relevant if logDirectly is on.
     */
    String getLogFile() ;

    /**
     * Descriptive name for poll
     */
    String getName() ;
    /**
     * The numeric type aggregates together
     * Polled Objects according to the values which can
     * be read from this field.
     */
    int getNumericType() ;

    /**
     * The Object identifier used for SNMP poll.
     * One can base the poll like an ifTable.
     * If so, OID is the prefix for all the queries.
     */
    String getOid() ;

    /**
     * Time interval between polls in seconds
     */
    int getPeriod() ;
    /**
     * The port used for socket poll.
     */
    int getPort() ;
    /**
     * For <code>PolledData</code> types with thresholds, this denotes the severity of the threshold that was crossed previously.
     */
    int getPreviousSeverity() ;

    /**
     * User-defined custom properties
     */
    Property_CT[] getProperties_CT() ;
	
    /**
     * Whether entries in logfile are to be committed to db.
     */
    boolean getSave() ;
    /**
     * Store a list of values for the data used to implement a threshold
     */
    boolean getSaveAbsolutes() ;

    /**
     * True when a threshold applies to this poll. getPreviousSeverity and getSaveAbsolutes are
     * used with it.
     */
    boolean getThreshold() ;
    /**
     * Flag to indicate whether the data has to be averaged over time
     */
    boolean getTimeAvg() ;

    /**
     * String field that is read and written through setWebNMS.
     */
    String getWebNMS() ;

    /**
     * Set whether to do polling when threads are switched on or off.
     */
    void setActive(boolean active) ;

    /**
     * Set the agent field
     */
    void setAgent(String agent) ;

    /**
     * Set community string field
     */
    void setCommunity(String community) ;
    /**
     * Set the extension
     */
    void setExtension(String extension) ;

    /**
     * Set the file name
     */
    void setFilename(String filename) ;

    /**
     * Sets the suffix returned by getSuffix.
     */
    void setSuffix(String suffix) ;
    /**
     * Add the information representing a particular poll
     * on a particular MO to a group.
     * @param group The group to which the poll object will be added.
     */
    void setGroupName(String group) ;

    /**
     * Set the unique Id
     */
    void setId(long id) ;

    /**
     * Sets the instance returned by getInstance.
     */
    void setInstance(String instance) ;

    /**
     * Controls whether collected results are stored per key or as a single value.
     */
    void setIsMultiplePolledData(boolean multiplePolledData);
    /**
     * Indicates whether entries in the log file are
     * to be ploughed in directly whenever collected
     */
    void setLogDirectly(boolean logDirectly) ;
    /**
     * Set the value for copying entries to logfile
     * automatically
     */
    void setLogFile(String logFile) ;

    /**
     * Pass a descriptive name for the poll
     */
    void setName(String name) ;

    /**
     * Sets the numeric type which is used to determine which
     * protocol to use to poll the object
     */
    void setNumericType(int type) ;
    /**
     * Set specific Object descriptor.
     */
    void setOid(String oid) ;

    /**
     * Set Time interval in seconds between polls
     */
    void setPeriod(int period) ;

    /**
     * The port used for socket poll.
     */
    void setPort(int port) ;
    /**
     * For <code>PolledData</code> types with thresholds, this denotes the severity of the threshold that was crossed previously.
     */
    void setPreviousSeverity(int previousSeverity) ;
    /**
     * User-defined custom properties
     */
    void setProperties_CT(Property_CT[] properties) ;

    /**
     * Sets the value for copying entries to database
     * automatically
     */
    void setSave(boolean save) ;

    /**
     * Set the value for storing the poll data so that a threshold can be implemented on it
     */
    void setSaveAbsolutes(boolean saveAbs) ;

    /**
     * Turns threshold handling on or off for this poll.
     */
    void setThreshold(boolean threshold) ;

    /**
     * Set the value for whether the data has to be averaged over time
     */
    void setTimeAvg(boolean timeAvg) ;
	 /**
	  * Sets the string returned by getWebNMS.
	  */
	 void setWebNMS(String val);


}
