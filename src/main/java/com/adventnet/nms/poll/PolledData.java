package com.adventnet.nms.poll;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.DBExtendedInterface;
import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.util.NVProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents an SNMP attribute to be polled periodically. This information serves
 * to associate the data collected with other datasources, to specify the periodicity
 * at which the variable is to be polled, to specify thresholds for the attribute
 * values, to control whether the collected data should be saved, to indicate a
 * log file for directly logging the polled data and to specify whether the polled
 * variable is numeric or non-numeric. Instances of this class can be created from a
 * file or from a relational database. Accessor methods to get and set the various
 * properties are also provided.
 */

public class PolledData implements Serializable, DBExtendedInterface
{
    /**
     * The scheme number, identifies this interface
     */
    final static long serialVersionUID = -7344657508596288599L;

    /**
     * The name of the polled data. The name of the polled data could be user defined.
     * And it indicates the type of poll data for the given agent.
     */

    private String name = "Polled_data";

     /**
     * Gets the name of the polled data.
     * @return name  The name of the polled data.
     */

    public String getName()
    {
        return name;
    }

    /**
     * Sets the name for the polled data.
     * @param name   The name of the polled data.
     */

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * The internal ID used to identify the polled data.
     */

    private long id = 0L;

    /**
     * Returns the ID of the polled data. The internal ID that is assigned to
     * this polled data to uniquely identify this polled data locally.
     * @return id   The internal id that is assigned to this polled data.
     */

    public long getId()
    {
        return id;
    }

    /**
     * Sets the id for the polled data. This method is used to assign an ID to
     * a polled data for later identification of the polled data instance.
     * @param id  The id that is assigned to this polled data.
     */

    public void setId(long id)
    {
        this.id = id;
    }

    //Internal variables - read carefully !

     /**
      * The last counter value of this polled data, which is the last data
      * collected from the requested attribute. Used internally for polled data delta
      * storage.
      */

    private long lastCounterValue=0;

    /**
     * Gets the last counter value of this polled data.
     * @return lastCounterValue   The last counter value obtained from the agent.
     */

    public long getLastCounterValue()
    {
        return lastCounterValue;
    }

    /**
     * This method sets the lastCounterValue of this polled data.
     * @param lastCounterValue    counter value of this polled data.
     */

    void setLastCounterValue(long lastCounterValue)
    {
        this.lastCounterValue=lastCounterValue;
    }

     /**
      * The value of the time previously collected, represented in milliseconds.
      * Used internally for maintaining delta storage capabilities.
      */

    private long lastTimeValue=0;

    /**
     * Gets the time value of the polled data.
     * @return lastTimeValue    the last time value of the polled data.
     */

    public long getLastTimeValue()
    {
        return lastTimeValue;
    }

    /**
     * This method sets the last time value of this polled data. This time value is
     * represented as a long value for better accuracy. The time is represented in
     * milliseconds.
     * @param lastTimeValue The last time value from which the data was polled.
     */

    void setLastTimeValue(long lastTimeValue)
    {
        this.lastTimeValue=lastTimeValue;
    }

    /**
     * The amount of time to keep a data in the polled data holder. This value
     * corresponds to the time interval span between the oldest and the newest values collected
     * for this polled data. Default value is 300.
     */

    private long timeVal=300;

    /**
     * Gets the amount of time to keep a data in the polled data holder.
     * @return timeVal which is the time interval span between the oldest value and the newest
     * value of this polled data.
     */

     public long getTimeVal()
     {
     return timeVal;
     }
    /**
     * Sets the amount of time to keep a data in the polled data holder.
     * @param timeVal    The value of the amount of time to be set.
     */

    public void setTimeVal(long timeVal)
    {
        this.timeVal=timeVal;
    }

    ///External Attributes

     /**
      * The agent on which the particular polled data is collected. The machine
      * names or the IP address to be polled should be set into the agent property
      * for each instance of the polled data.
      */

    private String agent="";

    /**
     * Gets the hostname or IP address of the agent set for the polled data.
     * @return agent    The hostname or IP address of the agent.
     */

    public String getAgent()
    {
        return agent;
    }

    /**
     * Sets the name of the host/agent.
     * @param agent The hostname or the IP address of the agent to be set.
     */

    public void setAgent(String agent)
    {
        // Setting the agent always resets dnsName to the same value, so a custom dnsName must be
        // set after the agent.
        this.agent=agent;
        this.dnsName=agent;
    }

    /**
     * The dnsName of the host/agent. This is used for name resolution.
     */

    private String dnsName="";

    /**
     * Gets the dnsName of the host/agent.
     * @return dnsName   The dnsName of the host/agent.
     */

    public String getDnsName()
    {
        return dnsName;
    }

    /**
     * Sets the dnsName of the host/agent. This is used for name resolution.
     * @param dnsName    The dnsName of the host/agent.
     */

    public void setDnsName(String dnsName)
    {
        this.dnsName=dnsName;
    }    

    /**
     * The community string of the SNMP agent. The community string of the SnmpAgent from
     * which the information is requested. Defaults to "public".
     */

    private String community="public";

    /**
     * Gets the community string of the SNMP agent.
     * @return community  The community string of the SNMP agent.
     */

    public String getCommunity()
    {
        return community;
    }

    /**
     * Sets the community string of the SNMP agent.
     * @param community   The community string of the agent to be set.
     */

    public void setCommunity(String community)
    {
        this.community=community;
    }

    /**
     * The polling period indicates the interval of execution of the PollItem instance.
     * It indicates the periodicity with which the poll is to be executed. The default period is 300.
     */

    private int period=300;

    /**
     * Gets the polling period of this polled data.
     * @return period    The period in which the polled data is being polled.
     */

    public int getPeriod()
    {
        return period;
    }

    /**
     * Sets the period for this polled data.
     * @param period    The polling period of this polled data to be set.
     */

    public void setPeriod(int period)
    {
        this.period=period;
    }

    /**
     * The port of the SNMP agent. This indicates the port number of SnmpAgent which can
     * be used for making SNMP requests.
     */

    private int port=161;

    /**
     * Gets the port of the SNMP agent.
     * @return port   The port number of the SnmpAgent.
     */

    public int getPort()
    {
        return port;
    }

    /**
     * Sets the port of the SNMP agent.
     * @param p   The port of the SNMP agent to be set.
     */

    public void setPort(int p)
    {
        port=p;
    }

    /**
     * The boolean value indicating whether the polled data is active or not. If the polled data
     * is active then if the value is set as false it is not used for polling and no SNMP request
     * is sent for getting the value needed at the particular interval of time.
     * The default value of this property is true.
     */

    private boolean active=true;

    /**
     * Gets the value indicating whether the polled data is active or not.
     * @return active   <code>true</code> if the polled data for this instance
     * is active <code>false</code> otherwise.
     */

    public boolean getActive()
    {
        return active;
    }

    /**
     * Sets the property indicating whether the polled data is active or not.
     * @param active <code>true</code> indicating whether the polled data for this
     * particular instance is to be actively polled or not.
     * <code>false</code> indicating the polled data for this particular instance is
     * not to be actively polled.
     */

    public void setActive(boolean active)
    {
        this.active=active;
    }

    /**
     * The object identifier of the attribute to be polled. Indicates the oid of the MIB variable
     * to be queried for this polled data instance.
     */

    private String oid="";

    /**
     * Gets the oid of the attribute to be polled.
     * @return oid   oid of the variable to be queried for this polled data instance.
     */

    public String getOid()
    {
        return oid;
    }

    /**
     * Sets the oid of the attribute to be polled.
     * @param oid   oid of the variable to be queried for this polled data instance.
     */

    public void setOid(String oid)
    {
        this.oid=oid;
    }

    /**
     * The name of the object of which this polled data belongs to.For the example if for polled data
     * "CPU_UTIL",'PARENT_OBJECT' property may be "device7".
     */

    private String ownerName=null;

    /**
     * Gets the name of the object to which this polled data belongs to.
     * @return ownerName  The name of the parent object.
     */

    public String getOwnerName()
    {
        return ownerName;
    }

    /**
     * Sets the name of the object to which the polled data belongs to.
     * @param owner   The name of the object to which the polled data belongs to.
     */

    public void setOwnerName(String owner)
    {
        this.ownerName=owner;
    }

    /**
     * Boolean flag indicating whether the polleddata is to be logged directly to a file.This indicates
     * whether the polled data should be directly written to a file if it is a numeric data.
     * Defaults to <code>false</code>.
     */

    private boolean logDirectly=false;

    /**
     * Gets the logDirectly property that indicates whether the polled data is to be
     * logged directly to a file.
     * @return logDirectly  the boolean value indicating whether the polled data is to be logged directly.
     */

    public boolean getLogDirectly()
    {
        return logDirectly;
    }

    /**
     * Sets the logDirectly property which indicates whether the polled data is to be
     * logged directly into a text file.
     * @param logDirectly   the boolean value to be set.
     */

    public void setLogDirectly(boolean logDirectly)
    {
        this.logDirectly=logDirectly;
    }

    /**
     * The file to which the polled data is written when the logDirectly property is set.
     * Indicates the file name to which the data collected is to be logged without storing it
     * in the DB
     */

    private String logFile=null;

    /**
     * Gets the filename to which the polled data is written while collecting the data.
     * @return logFile     the name of the file to which polled data is being written.
     */

    public String getLogFile()
    {
        return logFile;
    }

    /**
     * Sets the filename to which the polled data is to be written.
     * @param logFile   the file name of the polled data.
     */

    public void setLogFile(String logFile)
    {
        this.logFile=logFile;
    }

    /**
     * The boolean flag to indicate whether or not the polled data is to be saved.
     * Indicates whether the polled data values for this instance must be saved in the Database
     */

    private boolean save=true;

    /**
     * Gets the boolean flag which indicates whether the polled data is to be saved or not.
     * @return save  the boolean value which indicates whether the polled data is to be saved or not.
     */

    public boolean getSave()
    {
        return save;
    }

    /**
     * Sets the boolean flag which indicates whether or not the polled data for this instance is to be saved.
     * @param save <code> true </code> indicating to save the polled data for this instance.
     * <code> false </code> indicating not to save the polled data for this instance.
     */

    public void setSave(boolean save)
    {
        this.save=save;
    }

    /**
     * The boolean flag to indicate if a threshold check is to be used for the polled data.
     * Indicates whether the threshold checks for this polled data instance should be done.
     * Defaults to false.
     * @see #getThresholdNames
     */

    private boolean threshold=false;

    /**
     * Gets the boolean value which indicates whether the thresholds have to be checked for this polled data.
     * @return threshold  <code> true </code> if the thresholds need to be checked for this polled data.
     * <code> false </code> if the thresholds need not be checked for this polled data.
     */

    public boolean getThreshold()
    {
        return threshold;
    }

    /**
     * Sets the property which indicates whether or not the thresholds need to be checked for this polled data.
     * @param threshold <code> true </code> indicating thresholds need to be checked for this polled data.
     * <code> false </code> indicating thresholds need not be checked for this polled data.
     */

    public void setThreshold(boolean threshold)
    {
        this.threshold=threshold;
    }
    
    private int failureCount=0;
    public void setFailureCount(int fail)
    {
        this.failureCount=fail;
    }
    
    public int getFailureCount()
    {
        return this.failureCount;
    }

    private int failureThreshold=1;

    public void setFailureThreshold(int failThresh)
    {
        this.failureThreshold=failThresh;
    }
    
    public int getFailureThreshold()
    {
        return this.failureThreshold;
    }
    
    /*
     * Boolean flag indicating whether the polled data is part of the PolledDataList or it is the
     * entry point for the part of the multiple polled data.Used in SNMP multiple poll request.
     */

    private boolean isMultiplePolledData = false;

    public boolean getIsMultiplePolledData()
    {
        return isMultiplePolledData;
    }

    public void setIsMultiplePolledData(boolean isMultiplePolledData)
    {
        this.isMultiplePolledData = isMultiplePolledData;
    }

    /**
     * Starts at the clear severity so that the first threshold check compares against a cleared
     * state.
     */
    private int previousSeverity=SeverityInfo.getInstance().getClear();
    /**
     * Gets the previous threshold severity value that was breached for this polled data.
     * @return previousSeverity  the previous threshold severity level of this polled data.
     */

    public int getPreviousSeverity()
    {
        return previousSeverity;
    }

    /**
     * Sets the threshold severity level of this polled data.
     * @param previousSeverity   the threshold severity level of this polled data.
     */

    public void setPreviousSeverity(int previousSeverity)
    {
        this.previousSeverity=previousSeverity;
    }

    private String policyName = "";
    /**
     * Sets the threshold policy of this polled data instance.
     * @param policyName  the name of the policy to be set for this polled data.
     */

    public void setPolicyName(String policyName)
    {
        this.policyName=policyName;
    }

    /**
     * Gets the threshold policy name for this polled data.
     * @return policyName   the name of the policy for this polled data.
     */

    public String getPolicyName()
    {
        return this.policyName;
    }

    private String pollerName = "";

    /**
     * Sets the poller name assigned to this polled data instance.
     * @param pollerName  the name of the poller for this polled data instance.
     */
     public void setPollerName(String pollerName)
     {
         this.pollerName = pollerName;
     }

     /**
      * Gets the name of the Poller assigned to this polled data instance.
      * @return pollerName   the name of the poller assigned to this instance.
      */
     
     public String getPollerName()
     {
         return pollerName;
     }


  /**
   * The list of thresholds defined for this polled data.
   */

    private java.util.Vector threshVector=new java.util.Vector();

    /**
     * This method Sets the list of threshold names defined for this instance of the polled data.
     * @param v  This vector contains the list of threshold names defined for this pollied data.
     */

    public void setThresholdNames(java.util.Vector v)
    {
        // Null is ignored and the previous list kept. A non-null vector is stored by reference,
        // not copied.
        if(v==null) return;
        this.threshVector=v;
    }

    /**
     * Gets  the list of thresholds defined for this polled data instance.
     * @return threshlist A vector of the threshold names for the threshold checks defined on this polled data.
     */

    public java.util.Vector getThresholdNames()
    {
        return threshVector;
    }

    /**
     * This holds the specific instance of the particular poll attribute to be queried.
     * For example if SysName is the polled data polled every 5 minutes, then using the property Instance as Index
     * we can set values like 1,2,3 etc...indicating the row to be queried. This property can be used to differentiate
     * between poll items in case of polled data where the particular oid is same but the instance is different.
     */

    private String instance="";

    /**
     * Gets the specific instance of the particular poll attribute pair to be queried.
     * The attribute used as the specific instance of the particular poll attribute.
     * @return instance     specific instance of the particular poll attribute.
     */

    public String getInstance()
    {
        return instance;
    }

    /**
     * Sets the specific instance of the particular poll attribute pair set to be queried.
     * For example if SysName is the polled data polled every 5 minutes, then using the property Instance as Index
     * we can set values like 1,2,3 etc...indicating the row to be queried. This property can be used to differentiate
     * between poll items in case of polled data where the particular oid is same but the instance is different.
     * @param instance  The attribute used as the specific instance of the particular poll attribute.
     */

    public void setInstance(String instance)
    {
        this.instance=instance;
    }


    /**
     * The table suffix used to distinguish between data tables when multiple pollers
     * are queried to collect this polled data.
     */

    private String suffix="";

    /**
     * Gets the table suffix used to distinguish the data tables when multiple pollers
     * are queried to collect this polled data. This suffix is internally appended to the
     * backend table name where this polled data is being collected.
     * @return suffix  the suffix used for differentiating the statsdata tables.
     */

    public String getSuffix()
    {
        return suffix;
    }

    /**
     * Sets the suffix for the StatsDataTable name. This suffix is internally appended
     * to the backend table name where this polled data is being collected.
     * @param suffix  the suffix used for distinguishing the tables for storing data.
     */

    public void setSuffix(String suffix)
    {
        this.suffix=suffix;
    }


    /**
     * The reserved oid. This is reserved for instances where an attribute oid is actually composed of
     * more than one oid. For example hrProcessorLoad is a function of hrProcessorFrwID.
     */

    private String extension="";

    /**
     * Gets the extension of the attribute. An attribute oid can be composed of more than
     * one oid. For example hrProcessorLoad is a function of hrProcessorFrwID. hrProcessorFrwID
     * will be the extension in such cases.
     * @return extension    extension of this attribute.
     */

    public String getExtension()
    {
        return extension;
    }

    /**
     * Sets the extension of the attribute. An attribute oid can be composed of more than
     * one oid. For example hrProcessorLoad is a function of hrProcessorFrwID. hrProcessorFrwID
     * will be the extension in such cases.
     * @param extension extension of this attribute.
     */

    public void setExtension(String extension)
    {
        this.extension=extension;
    }


    /**
     * The table name of the stats data table to hold the polleddata values for this instance.
     * Used to collect new polled data.
     */

    private String statsDataTableName="STATSDATA%";

    /**
     * Gets the table name of the statsdata table to hold the polled data values of this polled data instance.
     * @return statsDataTableName    The name of the table used for holding the polled data of this polled data instance.
     */

    public String getStatsDataTableName()
    {
        return statsDataTableName;
    }

    /**
     * Sets the table name to hold the polled data values of this instance. In case of
     * multiple pollers being used to collect data from an object, the data collected from
     * an external poller can be stored in a separate table.
     * @param s    The name of the table used for holding the polled data of this polled data instance.
     */

    public void setStatsDataTableName(String s)
    {
        this.statsDataTableName=s;
    }


    /**
     * This indicates whether the data collected for this polled data is Numeric or not.
     */

    private int numericType=-1;    

    /**
     * Gets the resource type. This indicates whether the value returned by the variable is
     * numeric or non-numeric. This is a compact representation of whether it is a long or a string.
     * @return 1 for a long value, 2 for a string value
     */

    public int getNumeric()
    {
        return getNumericType();
    }

    /**
     * Sets the resource type. This indicates whether the value returned by the variable is
     * numeric or non-numeric. This is a compact representation of whether it is a long or a string.
     * @param numeric 1 for a long value, 2 for a string value
     */

    public void setNumeric(int numeric)
    {
        setNumericType(numeric);
    }

    /**
     * Gets the resource type. This indicates whether the value returned by the variable
     * is numeric or non-numeric. This is used as the measure of the resource type.
     * @return 1 for a long value, 2 for a string value
     */

    public int getNumericType()
    {
        return numericType;
    }

    /**
     * Sets the resource type. This indicates whether the value returned by the variable
     * is numeric or non-numeric. This is used to indicate a numeric value or not.
     * @param numeric 1 for a long value, 2 for a string value
     */

    public void setNumericType(int numeric)
    {
        this.numericType=numeric;
    }

    /**
     * The save absolutes property indicates then the values returned for this instance are
     * to be saved as absolutes or not.
     */

    private boolean saveAbsolutes=false;

    /**
     * Gets the saveAbsolutes property. This indicates whether the values of the polled data
     * collected are to be saved as absolute values.
     * @return saveAbsolutes    <code> true </code> indicating values of this polled data to be
     * saved as absolutes.<code>false</code>indicating that delta values of this polled data are
     * to be saved.
     */

    public boolean getSaveAbsolutes()
    {
        return saveAbsolutes;
    }

    /**
     * Sets the saveAbsolutes property. This indicates whether the values of the polled data
     * collected are to be saved as absolute values.
     * @param saveAbsolutes <code> true </code> indicating values of this polled data to be
     * saved as absolutes.<code>false</code>indicating that delta values of this polled data are
     * to be saved.
     */

    public void setSaveAbsolutes(boolean saveAbsolutes)
    {
        this.saveAbsolutes=saveAbsolutes;
    }

    /**
     * The timeAvg property indicates whether the saved value is a time average.
     */

    private boolean timeAvg=false;

    /**
     * Gets the timeAvg property. This indicates whether the saved polled value is a time average.
     * @return timeAvg  <code> true </code> indicating saved value to be a time average.
     * <code> false </code>  indicating saved value not to be a time average.This is ignored if the save property
     * of the polled data is false.
     */

    public boolean getTimeAvg()
    {
        return timeAvg;
    }

    /**
     * Sets the timeAvg property. This indicates whether the saved polled value is a time average.
     * @param timeAvg <code> true </code> indicating saved value to be a time average.
     * <code> false </code>  indicating saved value not to be a time average.This is ignored if the save property
     * of the polled data is false.
     */
    public void setTimeAvg(boolean timeAvg)
    {
        this.timeAvg=timeAvg;
    }

    private String webNMS = "";
    /**
     * Gets the name of the standalone web server (WebNMS) to which the host was added.
     * @return webNMS the name of the WebNMS server to which the host was added.
     */

    public String getWebNMS()
    {
        return webNMS;
    }

    /**
     * Sets the name of the stand alone WebNMS server to which the host was added.
     * @param s the name of the stand alone WebNMS
     */
     public void setWebNMS(String s)
     {
         this.webNMS = s;
     }

     private String groupName = "default";
    /**
     * Gets the name of the group for this instance of polled data.
     * @return groupName   The name of the group for this instance of polled data.
     */

    public String getGroup()
    {
        return getGroupName();
    }

    /**
     * Sets the group for this instance of polled data.
     * @param group the name of the group for this instance of polled data.
     */
     public void setGroup(String group)
     {
         setGroupName(group);
     }

     /**
      * Gets the group for this instance of polled data.
      * @return groupName The group for this instance of polled data.
      */

    public String getGroupName()
    {
        return groupName;
    }

    /**
     * Sets the group for this instance of polled data.
     * @param group the name of the group for this instance of polled data.
     */
     public void setGroupName(String group)
     {
         groupName = group;
     }

     private String parentObj = "";
     /**
      * Gets the name of the parent managed object to which this polled data belongs.
      * @return parentObj    name of the parent managed object.
      */

    public String getParentObj()
    {
        return this.parentObj;
    }

    /**
     * Sets the parent object to which this polled data belongs.
     * @param moname the name of the parent object.
     */
     public void setParentObj(String moname)
     {
         this.parentObj = moname;
     }
     private String protocol = "SNMP";

     public void setProtocol(String proto)
     {
         this.protocol = proto;
     }

     public String getProtocol()
     {
         return protocol;
     }
    
    /**
     * The interval that is used for storing the polled data. 
     */
    private int savePollCount=1;
    /**
     * Gets the specified interval for storing the data of this polled data.
     * @return savePollCount the interval for storing the data of this polled data.
     */
    public int getSavePollCount()
    {
        return savePollCount;
    }

    /**
     * Sets the interval for storing the polled data of this poll instance.
     * @param v   The interval to be set  to store the data of this polled data.
     */
    public void setSavePollCount(int v)
    {
        savePollCount=v;
    }

   /**
    * The current save count used to maintain the interval of saving the data.
    */
    private int currentSaveCount=0;

    /**
     * Gets the current save count based on the SavePollCount interval set for
     * storing the data of this polled data.
     * @return currentSaveCount   the present count value used for storing of the data.
     */
    public int getCurrentSaveCount()
    {
        return currentSaveCount;
    }

    /**
     * Sets the current save count.
     * @param v   the current save count that has to be set
     */
    public void setCurrentSaveCount(int v)
    {
        currentSaveCount=v;
    }

    
    /**
      * To Save data when the severity is greater than zero.
      * Default value is false.
      */
     private boolean saveOnThreshold = false;
     
     /**
      * Gets the boolean value whether to save data only when breaches the threshold limits.
      * @return saveOnThreshold  boolean value which indicates whether to save data when breaches
      * the threshold limits.
      */
     public boolean getSaveOnThreshold()
     {
         return this.saveOnThreshold;
     }
     
     /**
      * Sets the boolean value to indicate whether data is to be saved (i.e into the DB) only when
      * it breaches the threshold. 
      * @param save  if this value if true, then the data is saved when the present collected value 
      * breaches the threshold, else it is not saved.
      */
     public void setSaveOnThreshold(boolean save)
     {
         this.saveOnThreshold = save;
     }          
    /**
     * SNMP version to be used for sending request
     */
    private String snmpVersion="v1";
    /**
     * Used for SNMP version 3. USM user name.
     */
    private String userName;
    /**
     * Used for SNMP Version 3. Context name to be used for VACM access by the agent.
     */
    private String contextName;
    private Object lockId;
    /**
     * Gets the SNMP version used for making SNMP requests for this polled data.
     * @return version    the SNMP version
     */
    public String getSnmpVersion()
    {
        return this.snmpVersion;
    }
    /**
     * Sets the SNMP version to be used for making SNMP requests.
     * @param v  the SNMP version
     */
    public void setSnmpVersion(String v)
    {
        this.snmpVersion = v;
    }
    /**
     * Gets the USM user name.
     * @return userName   the name of USM user
     */
    public String getUserName()
    {
        return this.userName;
    }
    /**
     * Sets the USM user name, in case the SNMP Version configured for usage is version 3.
     * @param v   name of the USM user.
     */
    public void setUserName(String v)
    {
        this.userName = v;
    }
    /**
     * Gets the name of the context used for VACM access.
     * @return contextName   name of the context used by the agent.
     */
    public String getContextName()
    {
        return this.contextName;
    }

    /**
     * Sets the name of the context to be used for VACM access. Used in case of SNMP version 3.
     * @param v   name of the context used by the agent.
     */
    public void setContextName(String v)
    {
        this.contextName = v;
    }

    /**
     * Gets the lock id used for locking a particular thread while handling poll data.
     * @return lockId    the lock id used for locking a crelevant thread.
     */

    public Object getLockId()
    {
       return lockId;
    }
    /**
     * Sets the lock id used for locking a particular thread while handling poll data.
     */

    public void setLockId(Object lockId)
    {
        this.lockId = lockId;
    }
    /**
     * useProperties which store the user properties which are not defined by PollData.
     */
    private NVProperties userProperties = null;
    /**
     * Method to add user properties to the polled data.
     * @param name  The name of the property to be set.
     * @param value The value of the property to be set.
     */
    public void setUserProperty(String name, String value)
    {
        // Null and the text "null" in any case are refused as names, because those stand for a
        // missing value in stored properties.
        if ((name == null) || name.equalsIgnoreCase("null"))
        {
            return;
        }

        // Names of the class's own declared fields (including private ones and serialVersionUID)
        // are reserved, so a user property can never shadow a built-in attribute in getProperties
        // or setProperties. Fields of subclasses count when called on one.
        Class cs = this.getClass();
        Field[] f = cs.getDeclaredFields();
        Vector v = new Vector();
        for (int i = 0; i < f.length; i++)
        {
            v.addElement(f[i].getName());
        }

        if (v.contains(name))
        {
            return;
        }

        if (userProperties == null)
        {
            userProperties = new NVProperties();
        }
        // A null value or the text "null" is stored as an empty string, matching how getProperties
        // writes missing values.
        if((value == null) || value.equalsIgnoreCase("null"))
        {
            userProperties.put(name, "");
        }
        else
        {
            userProperties.put(name, value);
        }
        return;
    }

    /**
     * Gets the specified user property value for the property name passed as argument to this method.
     * @param name   The name of the property whose value has to be returned.
     * @return value The value of the property for the given property name.
     */
    public String getUserProperty(String name)
    {
        if(userProperties == null)
        {
            return null;
        }

        return userProperties.getProperty(name);
    }

    /**
     * Gets all the user properties added to this instance of the polled data.
     * This may be a null value if  there are not user properties set for the instance.
     * @return The properties object containing all the user properties added to the polled data.
     */
    public Properties getUserProperties()
    {
        return userProperties;
    }

  /**
   * Removes the property specified by the property name. If the property is not
   * present, then this method returns null. If the property is present, then
   * this method removes the property specified by the propery name from the
   * polleddata and returns the value of the property removed.
   * @param name the name of the property to be removed.
   * @return a String, property value present for the specified property name.
   */
  public String removeUserProperty(String name)
  {
    if(userProperties == null)
    {
        return null;
    }

    String oldprop = userProperties.getProperty(name);
    userProperties.remove(name);
    // Removing the last user property sets the container back to null, so getUserProperties
    // returns null again, not an empty object.
    if(userProperties.size() == 0)
    {
        userProperties = null;
    }
    return oldprop;
  }

  //Methods

  protected static PollAPI pollapi=null;
  /**
   * Static flag: when false, learned numeric types are never reported through pollapi, even if it
   * is set.
   */
  protected static boolean isPoller=false;

  /**
   * Sets the API of the poller. This is used when a new polled data instance is added in the Poller.
   * @param api   The reference to the poll API on the pol [monitor]server.
   */
  static void setPollApi(PollAPI api)
  {
        // Shared by all instances; the full data dumps and the type reports depend on it being
        // set.
        pollapi=api;
  }

  static void setIsPoller(boolean bool)
  {
        isPoller=bool;
  }

  //Thresholds to be checked at each polling

  void checkAgainstThresholds(long time,String val)
  {

        // numeric type 2 marks string data
        if (numericType==-1){
            numericType=2;
            // Only a poller with an API reference reports the learned type upstream; any failure
            // there is logged and the local type is kept anyway.
            if (isPoller) {
                if (pollapi != null) {
                    try {
                        pollapi.updateNumericTypeOfPd(getKey(),
                                2);
                    }
                    catch (RemoteException re)
                    {
                        CommonUtilCarrier.getInstance().err(re.getMessage());
                    }
                    catch (Exception e1)
                    {
                        CommonUtilCarrier.getInstance().err(e1.getMessage());
                    }
                }
            }
        }   else if (numericType != 2) {
            String output = CommonUtilCarrier.getInstance().GetString("Error in collected data.String expected, got Number:");

            CommonUtilCarrier.getInstance().err(output + "polleddata-"+ getKey() + "value:"+ val );
            return;
        }

        if (logDirectly) logData(logFile,val);
        if(threshold)
        {
                // A non-empty policy name takes precedence over the threshold list; the list is
                // consulted only when no policy is set and it holds at least one name.
                if(policyName != null && (policyName.length()) >0)
                {
                        previousSeverity=ThresholdUtil.checkThreshold(val,policyName,this);
                }
                else
                {
                        if(threshVector.size()>0)
  		                 previousSeverity=ThresholdUtil.checkThreshold(val,"",this);
                }
        }
  }

  /**
   * Same order as the string overload: type check, then direct logging, then threshold checks;
   * previousSeverity is replaced only when a check actually runs.
   */
  void checkAgainstThresholds(long time,long val)
  {

        // numeric type 1 marks long data
        if (numericType==-1){
            numericType=1;
            if (isPoller) {
                if (pollapi != null) {
                    try {
                        pollapi.updateNumericTypeOfPd(getKey(),
                                1);
                    }
                    catch (RemoteException re)
                    {
                        CommonUtilCarrier.getInstance().err(re.getMessage());
                    }
                    catch (Exception e1)
                    {
                        CommonUtilCarrier.getInstance().err(e1.getMessage());
                    }
                }
            }
        }   else if (numericType != 1) {
            String output = CommonUtilCarrier.getInstance().GetString("Error in collected data.Number expected,got String:");
            CommonUtilCarrier.getInstance().err(output + "polleddata-"+ getKey() + "value:"+ val );
            return;
        }

        if (logDirectly) logData(logFile,String.valueOf(val));

        if(threshold)
        {
                if(policyName != null && (policyName.length()) >0)
                {
                        previousSeverity=ThresholdUtil.checkThreshold(val,policyName,this);
                }
                else
                {
                	if(threshVector.size()>0)
                		previousSeverity=ThresholdUtil.checkThreshold(val,"",this);
  		} 	
        } 
  }

  /**
   * Appends one CSV line per call. The header is written only when the file does not yet exist, so
   * an existing file without a header never gets one.
   */
  void logData(String logFile, String s)
  {
    // A null file name makes direct logging a silent no-op even when logDirectly is true.
    if (logFile == null) return;
    StringBuffer sb = new StringBuffer();

    File file = new File(logFile);
    if (file.exists()) {
                // An existing but read-only file is reported and skipped rather than raising an
                // exception.
                if (!file.canWrite()) {
                        System.err.println(CommonUtilCarrier.getInstance().GetString("Cannot open file for writing :") + logFile);
                        return;
                }
    }else{
                sb.append("Name,Agent_Hostname,ObjectID,Date,Value\n");
    }

    try{
                // The date column uses Date.toString, whose output contains no commas, so the
                // five-column layout holds unless name, agent, oid or the value contain commas
                // themselves.
                sb.append(name+ ","+agent+","+oid+","+ new Date() + ","+ s +"\n") ;
    		RandomAccessFile fs=new RandomAccessFile(file, "rw");
    		// Seeking to the current length appends; opening with "rw" alone would overwrite from
    		// the start of the file.
    		fs.seek(fs.length());
                fs.write(sb.toString().getBytes());
                fs.close();
    }catch (IOException ie)
    {
                System.err.println(CommonUtilCarrier.getInstance().GetString("Error writing to:") + logFile +":" + ie);
    }
  }

  /**
   * Logs all the collected data for this instance of polled data in the file
   * specified.The complete data is flushed into the file. It does not require any saving
   * of the data into the database at all.
   * @param logFile    the file to which the data is to be logged directly.
   * @return boolean  <code>true</code> if the data was written to the file. <code>false</code>
   * if the data was not logged into the file. A reason for failure could be that some form of exception occurred.
   */
  public boolean logAllData(String logFile)
  {
	Date d=new Date();
        return logAllData(logFile,d);
  }

/**
 * Logs all the collected data for this instance of polled data in the file specified with the file extension
 * and starting date specified. The complete data is flushed into the file.
 * It does not require any saving of the data into the database at all.
 * @param logFile   the file to which the data is to be logged directly with the file extension.
 * @param start     The starting date of the data to be logged.
 * @return boolean  <code>true</code> if the data was written to the file. <code>false</code>
 * if the data was not logged into the file. A reason for failure could be that some form of exception occurred.
 */

  public boolean logAllData(String logFile,String start)
  {
	try{
                // FileOutputStream truncates an existing file, so each full dump replaces earlier
                // content. The stream is closed once the dump ends.
                OutputStream ostream=new FileOutputStream(logFile);
                try {
                    return logAllData(ostream,start);
                } finally {
                    ostream.close();
                }
	}catch (IOException ie)
	{
		   System.err.println(CommonUtilCarrier.getInstance().GetString("Error writing to:") + logFile +":" + ie);
		   return false;
	}
  }

  /**
   * Logs all the collected data for this instance of polled data in the file specified.
   * The complete data is flushed into the file.
   * It does not require any saving of the data into the database at all.
   * @param logFile   the file to which the data is to be logged directly with the file extension.
   * @param start     The starting date of the data to be logged.
   * @return boolean  <code>true</code> if the data was written to the file. <code>false</code>
   * if the data was not logged into the file. A reason for failure could be that some form of exception occurred.
   */

  public boolean logAllData(String logFile,Date start)
  {
	try{
                OutputStream ostream=new FileOutputStream(logFile);
                try {
                    return logAllData(ostream,start);
                } finally {
                    ostream.close();
                }
	}catch (IOException ie)
	{
		   System.err.println(CommonUtilCarrier.getInstance().GetString("Error writing to:") + logFile +":" + ie);
		   return false;
	}
  }

  /**
   * Relies on the static pollapi; when it is null the NullPointerException is caught below and
   * reported as a failure to get collected data.
   */
  private boolean logAllData(OutputStream ostream,Date start)throws IOException
  {
    	CollectedData cd=null;
	try{
		cd=pollapi.getCollectedData(getKey(),start);
	}catch (Exception e){
		System.err.println("Exception getting collected data " + e.getMessage());
		return false;
	}
    	// Element 0 of the vector is the long[] of timestamps and element 1 the long[] of values;
    	// the two arrays are read by the same index, so the values array must be at least as long
    	// as the timestamps array.
    	Vector v=cd.getTheOrigVector();
    	// No collected vector means nothing was gathered for this key; this is reported and
    	// returns false without writing anything, not even the header.
    	if (v == null) {
            CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Apparently no data collected.")+ "for polleddata " + getKey());
            return false;
    	}
    	long[] timearr=(long[]) v.elementAt(0);
    	long[] valarr=(long[]) v.elementAt(1);

    	String sstart=name+","+agent+","+oid+","; // start a header to each line of collected data
        String s1="Name,Agent_Hostname,ObjectID,Date,Value\n";
        ostream.write(s1.getBytes());
    	for(int i=0;i<timearr.length;i++){
                long time=timearr[i];
                long value=valarr[i];
                String sn=sstart+new Date(time)+","+value+"\n";
                ostream.write(sn.getBytes());
    	}
        return true;
  }

  /**
   * String-start variant of the dump above: the API returns the vector directly instead of a
   * CollectedData wrapper, and the output format is the same.
   */
  private boolean logAllData(OutputStream ostream,String start)throws IOException
  {
    	Vector v=null;
	try{
		v=pollapi.getCollectedData(getKey(),start);
	}catch (Exception e){
		System.err.println("Exception getting collected data " + e.getMessage());
		return false;
	}
    	if (v == null) {
            CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Apparently no data collected.")+ "for polleddata " + getKey());
            return false;
    	}
    	long[] timearr=(long[]) v.elementAt(0);
    	long[] valarr=(long[]) v.elementAt(1);

    	String sstart=name+","+agent+","+oid+","; // start a header to each line of collected data
        String s1="Name,Agent_Hostname,ObjectID,Date,Value\n";
        ostream.write(s1.getBytes());
    	for(int i=0;i<timearr.length;i++){
                long time=timearr[i];
                long value=valarr[i];
                String sn=sstart+new Date(time)+","+value+"\n";
                ostream.write(sn.getBytes());
    	}
        return true;
  }

  /**
   * Clones this polled data.
   * @return Object which is the clone of this polled data object.
   */

  public Object clone()
  {
    try {
        // The shallow copy shares threshVector, lockId and all other references with the original;
        // only userProperties is copied so that user properties on the clone can change
        // independently.
        PolledData p = (PolledData) super.clone();
        if (userProperties != null)
                p.userProperties = (NVProperties)userProperties.clone();
        return p;
    } catch(CloneNotSupportedException cnse) {
    System.err.println(" Exception cloning polleddata "+getKey()+" " + cnse);
    }
    // Reached only if cloning is refused; callers then receive null.
    return null;
  }

  /**
   * Sets the properties of this polled data object using the Property object set as argument to this method.
   * @param p   The object containing all the property values for this polled data.
   */

  public void setProperties(java.util.Properties p)
  {
  	// Works on a copy so the caller's Properties are not changed; every known key is removed from
  	// the copy as it is handled, and whatever is left over becomes a user property at the end.
  	if (p==null) return;
        String s=null;
        Properties prop = (Properties) p.clone();
        //remove id from the properties
        prop.remove("id");

        // The numeric fields are parsed in this order. A bad number stops the whole method: the
        // fields before it keep their new values, and none of the later fields, including the user
        // properties, are applied.
        try{
                s=prop.getProperty("period");
                prop.remove("period");
                if(s!=null && !s.equals("")) setPeriod(Integer.parseInt(s));

                s=prop.getProperty("policyName");
                prop.remove("policyName");
                if(s!=null && !s.equals("")) policyName=s;

                s=prop.getProperty("agent");
                prop.remove("agent");
                // A non-empty agent also resets dnsName, just as setAgent does; the dnsName entry
                // read next can then override it.
                if(s!=null && !s.equals("")){ agent=s;dnsName=s;}

                s=prop.getProperty("dnsName");
                prop.remove("dnsName");
                if(s!=null && !s.equals("")){ dnsName=s;}

                s=prop.getProperty("webNMS");
                prop.remove("webNMS");
                if(s!=null && !s.equals("")) webNMS=s;

                s=prop.getProperty("pollerName");
                prop.remove("pollerName");
                if(s!=null && !s.equals("")) pollerName=s;
                
                s=prop.getProperty("numericType");
                prop.remove("numericType");
                // Direct assignment, so a stored type of 1 or 2 fixes the type before any value is
                // checked.
                if(s!=null && !s.equals("")) numericType=Integer.parseInt(s);
                  
                s=prop.getProperty("port");
                prop.remove("port");
                if(s!=null && !s.equals("")){ port=Integer.parseInt(s);}

                s=prop.getProperty("lastCounterValue");
                prop.remove("lastCounterValue");
                if(s!=null && !s.equals("")) lastCounterValue= Long.parseLong(s);

                s=prop.getProperty("lastTimeValue");
                prop.remove("lastTimeValue");
                if(s!=null && !s.equals("")) lastTimeValue= Long.parseLong(s);

                s=prop.getProperty("timeVal");
                prop.remove("timeVal");
                if(s!=null && !s.equals("")) timeVal= Long.parseLong(s);

                s=prop.getProperty("previousSeverity");
                prop.remove("previousSeverity");
                if(s!=null && !s.equals("")) previousSeverity= Integer.parseInt(s);

                s=prop.getProperty("failureCount");
                prop.remove("failureCount");
                if(s!=null && !s.equals("")) failureCount= Integer.parseInt(s);

                s=prop.getProperty("failureThreshold");
                prop.remove("failureThreshold");
                if(s!=null && !s.equals("")) failureThreshold= Integer.parseInt(s);

                s=prop.getProperty("savePollCount");
                prop.remove("savePollCount");
                if(s!=null && !s.equals("")) savePollCount= Integer.parseInt(s);

                s=prop.getProperty("currentSaveCount");
                prop.remove("currentSaveCount");
                if(s!=null && !s.equals("")) currentSaveCount= Integer.parseInt(s);                

                s=prop.getProperty("snmpVersion");
                prop.remove("snmpVersion");
                if(s!=null && !s.equals("")) snmpVersion= s;

                s=prop.getProperty("userName");
                prop.remove("userName");
                if(s!=null && !s.equals("")) userName= s;

                s=prop.getProperty("contextName");
                prop.remove("contextName");
                if(s!=null && !s.equals("")) contextName= s;

         }catch(NumberFormatException ne){
                CommonUtilCarrier.getInstance().err(" NumberFormatException setting properties of polleddata "+ne+" "+s);
                return;
         }

         // Booleans go through Boolean.valueOf, so any text other than "true" in any letter case
         // reads as false.
         s=prop.getProperty("isMultiplePolledData");
         prop.remove("isMultiplePolledData");
         if(s!=null && !s.equals("")) isMultiplePolledData= Boolean.valueOf(s).booleanValue();

         s=prop.getProperty("saveAbsolutes");
         prop.remove("saveAbsolutes");
         if(s!=null && !s.equals("")) saveAbsolutes= Boolean.valueOf(s).booleanValue();
         
         s=prop.getProperty("timeAvg");
         prop.remove("timeAvg");
         if(s!=null && !s.equals("")) timeAvg= Boolean.valueOf(s).booleanValue();

        s=prop.getProperty("name");
        prop.remove("name");
        if(s!=null && !s.equals("")) name=s;

        s=prop.getProperty("community");
        prop.remove("community");
        if(s!=null && !s.equals("")) community=s;

        s=prop.getProperty("active");
        prop.remove("active");
        if(s!=null && !s.equals("")) active= Boolean.valueOf(s).booleanValue();

        s=prop.getProperty("oid");
        prop.remove("oid");
        if(s!=null && !s.equals("")) oid=s;

        s=prop.getProperty("groupName");
        prop.remove("groupName");
        // Unlike most fields, an empty groupName replaces the default "default".
        if(s!=null)
        {
          groupName = s;
         }

        s=prop.getProperty("save");
        prop.remove("save");
        if(s!=null && !s.equals("")) save= Boolean.valueOf(s).booleanValue();

        s=prop.getProperty("logDirectly");
        prop.remove("logDirectly");
        if(s!=null && !s.equals("")) logDirectly= Boolean.valueOf(s).booleanValue();

        s=prop.getProperty("logFile");
        prop.remove("logFile");
        // An empty logFile is applied as well; getProperties writes "" for a null logFile, so a
        // round trip turns null into an empty name.
        if(s!=null) logFile=s;

        s=prop.getProperty("threshold");
        prop.remove("threshold");
        if(s!=null && !s.equals("")) threshold= Boolean.valueOf(s).booleanValue();

        s=prop.getProperty("statsDataTableName");
        prop.remove("statsDataTableName");
        if(s!=null && !(s.equals(""))) statsDataTableName=s;

        s=prop.getProperty("suffix");
        prop.remove("suffix");
        if(s!=null && !s.equals("")) suffix=s;

        s=prop.getProperty("ownerName");
        prop.remove("ownerName");
        // "NULL" is the marker getProperties writes for a null ownerName; it keeps ownerName
        // unchanged, so the key can stay without the owner part.
        if(s!=null && !s.equals("NULL")) ownerName=s;

        s=prop.getProperty("thresholdList");
        prop.remove("thresholdList");
        // A present thresholdList, even an empty one, clears the existing list first. The vector
        // is emptied in place, so any caller holding the old reference sees the change.
        if(s!=null)
        {
          threshVector.removeAllElements();
          StringTokenizer st=new StringTokenizer(s,",");
          while(st.hasMoreTokens())
          {
            threshVector.addElement(st.nextToken());
          }
        }

        s=prop.getProperty("parentObj");
        if (s != null && !s.equals(""))
        {
        	parentObj = s;
        }
        prop.remove("parentObj");

        s=prop.getProperty("protocol");
        if (s != null && !s.equals(""))
        {
        	protocol = s;
        }
        prop.remove("protocol");
        
        s=prop.getProperty("saveOnThreshold");
        if (s != null && !s.equals(""))
        {
        	saveOnThreshold = Boolean.valueOf(s).booleanValue();
        }
        prop.remove("saveOnThreshold");
        
        // Leftover keys go through setUserProperty, which skips any name matching a declared
        // field, so misspelled known keys are kept but field names never become user properties.
        Enumeration en = prop.propertyNames();
        String key = "";
        while (en.hasMoreElements())
        {
            key = (String) en.nextElement();
            setUserProperty(key, prop.getProperty(key));
        }
   }

   /***
    * This returns the properties of this instance of PolledData
    * @return p A Properties object that is set through the setProperties method of PolledData.
    * @see #setProperties(Properties p)
    */
   public java.util.Properties getProperties()
   {
        // Built-in keys are written before the user properties, so a user property with the same
        // name would replace them; setUserProperty blocks names equal to field names, but
        // "thresholdList" is not a field name.
        NVProperties p=new NVProperties();

        p.put("id",String.valueOf(this.id));
        if (this.name!=null) p.put("name",this.name);

        // Missing community, agent and oid are written as the text "null"; setProperties then
        // reads that back as a real value, not as absent.
        if (community!=null) p.put("community",this.community);
        else p.put("community","null");

        if (agent!=null)p.put("agent",this.agent);
        else p.put("agent","null");

        if (dnsName!= null) p.put("dnsName",this.dnsName);
        if (this.webNMS != null) p.put("webNMS",this.webNMS);

        if (oid!=null) p.put("oid",this.oid);
        else p.put("oid","null");

        // "NULL" in capitals is the marker setProperties recognises to leave ownerName unset.
        if (ownerName!=null)p.put("ownerName",this.ownerName);
        else p.put("ownerName","NULL");

        p.put("period",String.valueOf(this.period));
        p.put("policyName",this.policyName);
        p.put("pollerName",this.pollerName);
        p.put("lastCounterValue",String.valueOf(this.lastCounterValue));
        p.put("lastTimeValue",String.valueOf(this.lastTimeValue));
        p.put("timeVal",String.valueOf(this.timeVal));
        p.put("port",String.valueOf(this.port));
        p.put("active",String.valueOf(this.active));
        p.put("save",String.valueOf(this.save));
        p.put("isMultiplePolledData",String.valueOf(this.isMultiplePolledData));
        p.put("saveAbsolutes",String.valueOf(this.saveAbsolutes));
        p.put("timeAvg",String.valueOf(this.timeAvg));

        p.put("logDirectly",String.valueOf(this.logDirectly));

        if (logFile!=null) p.put("logFile",logFile);
        else p.put("logFile","");

        p.put("threshold",String.valueOf(this.threshold));
        p.put("statsDataTableName",this.statsDataTableName);
        p.put("groupName",groupName);
        
        p.put("previousSeverity",String.valueOf(this.previousSeverity));
        p.put("numericType",String.valueOf(this.numericType));
        p.put("failureCount",String.valueOf(this.failureCount));
        p.put("failureThreshold",String.valueOf(this.failureThreshold));

        p.put("savePollCount", String.valueOf(this.savePollCount));
        p.put("currentSaveCount", String.valueOf(this.currentSaveCount));        

        p.put("suffix", this.suffix);
        p.put("snmpVersion", this.snmpVersion);
        if(this.userName != null)
        {
            p.put("userName", this.userName);
        }
        if(this.contextName != null)
        {
            p.put("contextName", this.contextName);
        }

        if (threshVector.size()>0)
        {
           StringBuffer sb=new StringBuffer();
           for(int i=0;i<threshVector.size();i++)
           {
            sb.append(threshVector.elementAt(i));
            sb.append(",");
           }
           String s=sb.toString();
           // Joins the names with commas, for example [a, b] gives "a,b"; setProperties splits on
           // commas, so a name containing a comma would not survive the round trip.
           if (s.endsWith(",")) s=s.substring(0,s.length()-1);
           p.put("thresholdList",s);
        }else{
           p.put("thresholdList","");
        }
        if(userProperties != null)
        {
            String key, val;
            Enumeration en = userProperties.keys();
            while(en.hasMoreElements())
            {
               key = (String) en.nextElement();
               val = userProperties.getProperty(key);
               if(val != null)
               {
                    p.put(key, val);
                }
                else
                {
                    p.put(key, "");
                }
            }
        }
        if (this.parentObj!=null) p.put("parentObj",this.parentObj);
        else p.put("parentObj","");

        if (this.protocol!=null)
             p.put("protocol",this.protocol);
        else p.put("protocol","");
        p.put("saveOnThreshold",String.valueOf(this.saveOnThreshold));

        return p;
   }

  private String filename="poll0.data";

  /**This method is used to get the name of the file to which the polled data is to be saved.
   * @return String  the name of the file to which polled data should be saved.
   */

  public String getFilename()
  {
    return filename;
  }

  /**
   * This method can be used to set the filename to which the polled data should be saved.
   * @param filename   the filename of the file in which polled data has to be saved.
   */

  public void setFilename(String filename)
  {
    this.filename=filename;
  }

  /***
   * This returns the unique identifier of the polled data. The unique identifier for PollData is built
   * from name,agent,oid,ownerName if ownerName is set.
   * @return id   The uniqueidentifier of this instance of polled data.
   */

  public String getKey()
  {
    // The key is name, agent and oid joined by tabs, plus ownerName only when it is non-null; two
    // instances differing only in a null versus empty ownerName therefore get different keys
    // ("a\tb\tc" versus "a\tb\tc\t").
    String key="";
    if(ownerName==null)
    {
           key=name+"\t"+agent+"\t"+oid;
    }else{
           key=name+"\t"+agent+"\t"+oid+"\t"+ownerName;
    }

    return key;
  }

  /**
   *  This method returns the names of the properties that constitute the key for the
   *  polled data instance.
   *  @return key   the names of the properties that form the key for the polled data.
   */

  public String getKeyName()
  {
  	String key="";
  	// Must stay in step with getKey: the property names listed here match the values getKey joins,
  	// in the same order and with the same null test on ownerName.
  	if(ownerName!=null)
    {
           key="name\tagent\toid\townerName";
    }else{
           key="name\tagent\toid";
    }
  	return key;
  }

  /**
   * Advances the save counter that decides which polls are stored; the counter cycles
   * 0..savePollCount-1. On the very first poll (lastTimeValue still 0) it is set to
   * savePollCount-1, so with savePollCount 3 the sequence is 2, then 0, 1, 2, 0 and the first
   * sample lands on the last step of a cycle.
   */
  public void updateCurrentSaveCount()
  {
        if (lastTimeValue == 0)
        {
              currentSaveCount = savePollCount - 1;
        }
        else
        {
              currentSaveCount++;
              // Wraps only on exact equality, so a currentSaveCount already at or above
              // savePollCount (for example after savePollCount is lowered or loaded from
              // properties) keeps growing and never returns to 0.
              if (currentSaveCount == savePollCount) currentSaveCount = 0;
        }
  }
}
