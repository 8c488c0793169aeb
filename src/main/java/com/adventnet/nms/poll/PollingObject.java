package com.adventnet.nms.poll;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.TokenizerUtil;
import com.adventnet.nms.util.WatchUtil;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The User can define the <b>polling policy</b> by creating PollingObject
 * classes with specific information. The following information has to be
 * provided by the user to get the polled data into the database:
 *
 * <ul>
 * <LI> Name of the polling policy. </LI> <LI> Objects to be applied (objects
 * that satisfy certain properties and/or control of the user class over them).
 * </LI> <LI> Parameters of MIB objects to be polled (OIDs, etc.,). </LI> <LI>
 * By implementing certain interfaces the user can specify which ManagedObjects
 * need to be polled.</LI> <LI> By implementing certain interfaces the user can
 * pass some special parameters to the user classes. </LI> </ul>
 *
 * <p> <b>Eg.</b>
 *
 * <pre>
 * // A PollingObject is implemented.
 *
 * UserPollObject extends PollingObject
 * {
 *
 * 	// Name of the PollingObject
 * 	String name = Windows2000PollObject;
 *
 * 	// Properties specifing the Polling of the PolledData
 * 	Properties prop;
 *
 * 	// Object that compares equal to given properties
 * 	Object com1;
 *
 * 	// Object that compares equal to given properties
 * 	Object com2;
 *
 * 	// Array of classes whose instances check for certain properties
 * 	CheckMoProperties[ ] check;
 *
 * 	public UserPollObject( )
 * 	{
 * 		prop   = new  Properties( );
 * 		com1   = new  Vector( );
 * 		com2   = new  Vector( );
 * 		check  = new  CheckMoProperties[1];
 *
 * 		// InitialiZing the PolledData specific properties
 * 		Properties objctRcod = new  Properties( );
 * 		objctRcod.put( &quot;name&quot;, &quot;name&quot; );
 * 		objctRcod.put( &quot;oid&quot;,  &quot;2.4.5&quot; );
 * 		objctRcod.put( &quot;ipAddress&quot;,  &quot;*&quot;  );
 * 		objctRcod.put( &quot;interval&quot;,  &quot;5&quot;  );
 *
 * 		// InitialiZing the common properties for all the PolledDatas in this object.
 * 		Properties objctRcod1 = new  Properties( );
 * 		objctRcod1.put( &quot;community&quot;, &quot;public&quot; );
 * 		objctRcod1.put( &quot;community&quot;, &quot;public&quot; );
 * 		objctRcod1.put( &quot;interval&quot;,  &quot;5&quot;  );
 * 		objctRcod1.put( &quot;statsDataTableName&quot;,  &quot;5&quot;  );
 * 		objctRcod1.put( &quot;stringDataTableName&quot;,  &quot;5&quot;  );
 * 		objctRcod1.put( &quot;saveabsolutes&quot;,  &quot;true&quot;  );
 * 		//.
 * 		///. Other Common Property Values.
 * 		//.
 *
 * 		Properties objctRcod2 = new  Properties( );
 * 		objctRcod2.put( &quot;name&quot;, &quot;name1&quot; );
 * 		objctRcod2.put( &quot;oid&quot;,  &quot;2.4.5.33&quot; );
 * 		objctRcod2.put( &quot;ipAddress&quot;,  &quot;*&quot;  );
 * 		objctRcod2.put( &quot;interval&quot;,  &quot;5&quot;  );
 *
 * 		Vector crit = new  Vector( );
 * 		crit.addElement( objctRcod );
 * 		crit.addElement( objctRcod2 );
 *
 * 		prop.put( &quot;CollectionCriteria&quot;,  crit  );
 * 		prop.put( &quot;CommonCriteria&quot;,  objctRcod1 );
 *
 * 		// Enforcing the PolledData specific search
 * 		com1.addElement(  ( name=&quot;name&quot; or name=&quot;name1&quot; ) AND ( oid=&quot;2.4.5&quot;  OR  oid=&quot;2.4.5.33&quot; ) AND ( ipAddress=&quot;*&quot; ) );
 *
 * 		// Enforcing the ManagedResource specific search
 * 		com2.addElement( objctRcod3 );
 *
 * 		// Specifing user class
 * 		check[1] = new OneWeight();
 *
 * 	}
 * }
 * </pre>
 *
 */
public class PollingObject implements Serializable {

    /**
     * Compare objects
     */
    private Vector compareObjects = null;

    /**
     * The user classes
     */
    private Vector userClassVec = null;

    /**
     * The names of the user class instantiated.
     */
    private Vector userClassNames = null;

    /**
     * Polling Properties
     */
    private Properties props = new Properties();

    /**
     * Default period in seconds for entries without a usable interval. It stays 0 until
     * setProperties runs, and setProperties never leaves it negative.
     */
    private int groupInterval = 0;

    /**
     * Prepended to every OID in createPD.
     */
    private String prefix = "";

    private boolean status = true;

    /**
     * OID specific properties of the polled data
     *
     */
    Vector propsVect;

    /**
     * Name of the Polling object
     */
    private String name = "Polling_Object";

    /**
     * Hold the keys
     */
    private Vector oidKeys = new Vector();

    /**
     * oidKeys is only filled by setProperties while this is true.
     */
    boolean firstTime = true;

    /**
     * Quote used to build SQL string literals in modifyProp.
     */
    private String quot = "'";

    /**
     * Common Poll API
     */
    static CommonPollAPI comapi;

    /**
     * Sets the name of the PollingObject.
     *
     * @param name Name of the PollingObject
     */
    public void setName(String name) {
        if (this.name != null || !this.name.equals("")) {
            this.name = name;
        }
    }

    /**
     * Gets the name of the PollingObject.
     *
     * @return name Name of the PollingObject
     */
    public String getName() {
        return name;
    }

    /**
     * Set the active status of the PollingObject
     *
     * @param status Active status of the PollingObject
     */
    public void setStatus(boolean status) {
        // Changes the in-memory flag only. Use setStat to persist it and schedule polling.
        this.status = status;
    }

    /**
     * Get the active status of the PollingObject
     *
     * @return status Active status of the PollingObject
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * Writes the status to the store before changing it in memory. If updateStatusForPO throws,
     * this.status keeps its old value. Reactivation schedules the next poll 5000 ms from now.
     */
    void setStat(boolean bool) throws Exception {
        comapi.comtorel.updateStatusForPO(this.name, bool);
        this.status = bool;
        if (status) {
            long currentTime = System.currentTimeMillis() + 5000;
            comapi.comtorel.updateTimevalForPO(name, null, currentTime);
            RunPoll.notifySchedulerAboutNewPoll(currentTime);
        }
    }

    /**
     * Sets the properties of the MC objecs such as the instantiatable class
     * names and the array for compare objects
     *
     * @param prop Properties of the MC object to be set
     */

    public void setMCProperties(Properties prop) {
        // A null map keeps the current user classes and compare objects.
        if (prop == null) {
            return;
        }
        // Class Parameters
        Vector classes = (Vector) prop.get("Class");

        // User classes are replaced only when a Class entry is given; otherwise they stay as they
        // were. compareObjects is always replaced, and a missing Compare entry sets it to null.
        if (classes != null) {
            userClassNames = null;
            userClassVec = null;

            for (Enumeration en = classes.elements(); en.hasMoreElements();) {
                instantiateUserClass((String) en.nextElement());
            }

        }
        // Compare Parameters
        compareObjects = (Vector) prop.get("Compare");

    }

    /**
     * Loads the class by its trimmed name but records the name as given. A class that fails to
     * load or does not implement CheckMOProperties is logged and not added.
     */
    private void instantiateUserClass(String name) {
        if (name != null) {
            try {
                Class classObj = Class.forName(name.trim());
                if (classObj == null) {
                    NmsLogMgr.POLLUSER.log(NmsUtil.GetString(" No such class found : ") + name, 2);
                    return;
                }
                CheckMOProperties user = (CheckMOProperties) classObj.newInstance();
                if (user == null) {
                    NmsLogMgr.POLLUSER.log(NmsUtil.GetString(" Cannot instantiate class : ") + name, 2);
                }
                if (userClassVec == null) {
                    userClassVec = new Vector();
                }
                if (userClassNames == null) {
                    userClassNames = new Vector();
                }
                userClassVec.addElement(user);
                userClassNames.addElement(name);
            }
            catch (Exception e) {
                NmsLogMgr.POLLERR.fail(NmsUtil.GetString("In Polling Object ") + this.name
                        + NmsUtil.GetString(" : Exception instantiating user class: ") + name + ": " + e,
                        e);
            }
        }
    }

    /**
     * Gets the properties of the MC objecs such as the instantiatable class
     * names and the array for compare objects
     *
     * @return Properties
     */
    public Properties getMCProperties() {
        // Returns a new map each call. Keys whose value is null are left out.
        Properties properties = new Properties();
        if (userClassNames != null) {
            properties.put("Class", userClassNames);
        }
        if (compareObjects != null) {
            properties.put("Compare", compareObjects);
        }
        return properties;
    }

    /**
     * True on an empty list. Stops at the first Compare that rejects the object.
     */
    private boolean matchesPropertiesAlone(ManagedObject moctl) {
        // Return true only if a given Managed Object Control Satisfies all the
        // properties specified.
        Enumeration en1 = compareObjects.elements();
        while (en1.hasMoreElements()) {
            if (!((Compare) (en1.nextElement())).checkProperty(moctl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True on an empty list. Every user class must accept the object.
     */
    private boolean matchesUserClassAlone(ManagedObject moctl) {

        // Return true only if a given Managed Object Control Satisfies all the
        // properties specified.
        Enumeration en2 = userClassVec.elements();
        while (en2.hasMoreElements()) {
            if (!((CheckMOProperties) (en2.nextElement())).checkProperties(moctl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called from PollManager to match the criteria specified by user.
     *
     * @param mo ManagedObject to match
     * @return boolean match status
     */

    public boolean matches(ManagedObject mo) {
        // A null list counts as a match. Both lists must accept the object, and both are always
        // evaluated.
        boolean comparePropStatus = true;
        boolean userClassStatus = true;
        if (compareObjects != null) {
            comparePropStatus = matchesPropertiesAlone(mo);
        }
        if (userClassVec != null) {
            userClassStatus = matchesUserClassAlone(mo);
        }
        return comparePropStatus && userClassStatus;
    }

    /**
     * Sets the properties of the OID.
     *
     * @param prop Properties of the OID to be set
     */

    public void setProperties(Properties prop) {
        // The given map is kept by reference, not copied. Its Compare and Class entries are
        // removed, so the caller's map changes too.
        if (prop == null) {
            return;
        }
        this.props = prop;
        this.props.remove("Compare");
        this.props.remove("Class");
        // Fallback period: a missing, non-numeric or negative pollingPeriod becomes 300.
        groupInterval = 300;
        String pollingPeriod = "";
        Properties mainCriteria = (Properties) props.get("CommonCriteria");
        if (mainCriteria != null) {
            pollingPeriod = (String) mainCriteria.get("pollingPeriod");
            if (pollingPeriod != null && !pollingPeriod.equals("")) {
                try {
                    groupInterval = Integer.parseInt(pollingPeriod);
                    if (groupInterval < 0) {
                        groupInterval = 300;
                    }
                }
                catch (NumberFormatException nfe) {
                    NmsLogMgr.POLLUSER.log(NmsUtil.GetString("polling period in the polling object - ") + name
                            + NmsUtil.GetString("should be a number."), 2);
                    groupInterval = 300;
                }
                // The normalised period is written back as text. For example, "0600" is stored as
                // "600", and "abc" as "300".
                mainCriteria.put("pollingPeriod", Long.toString(groupInterval));
            }
            prefix = mainCriteria.getProperty("prefix", "");
        }
        propsVect = (Vector) props.get("CollectionCriteria");
        if (propsVect == null) {
            return;
        }
        String oid = "";
        String type = "";
        for (Enumeration elems = propsVect.elements(); elems.hasMoreElements();) {
            Properties hash = (Properties) elems.nextElement();
            // dataIdentifier, when present, overwrites oid inside the criteria entry itself.
            if (hash.get("dataIdentifier") != null) {
                hash.put("oid", (String) hash.get("dataIdentifier"));
            }
            if (hash.get("oid") == null) {
                continue;
            }
            oid = (String) hash.get("oid");
            if (firstTime) {
                // A key has the form name::oid::type, and duplicate keys are kept once.
                String oidType = (String) hash.get("name") + "::" + oid + "::" + (String) hash.get("type");
                if (!oidKeys.contains(oidType)) {
                    oidKeys.addElement(oidType);
                }
            }
            String serviceType = hash.getProperty("protocol", "");
            if (!(serviceType.equalsIgnoreCase("SNMP") || serviceType.equals(""))) {
                continue;
            }
            type = hash.getProperty("type", "");
            oid = SnmpPDFilter.formMainOID(type, oid);
        }
    }

    /**
     * Gets the properties of the OID.
     *
     * @return Properties
     */

    public Properties getProperties() {

        if (props == null) {
            return null;
        }
        // Writes into the stored map and returns that same object, not a copy.
        props.put("name", getName());
        if (userClassNames != null) {
            props.put("Class", userClassNames);
        }
        if (compareObjects != null) {
            props.put("Compare", compareObjects);
        }
        Vector thresholds = PollInitializer.getNamesOfTheThresholdObjects();
        if (thresholds == null) {
            return props;
        }
        // Threshold names are numbered from 1. Two names give thresholdName1 and thresholdName2.
        for (int i = 1; i <= thresholds.size(); i++) {
            props.put("thresholdName" + i, (String) thresholds.elementAt(i - 1));
        }
        return props;

    }

    /**
     * Method to get the Customizer For the Polling Object.
     *
     * @return the class name of the customizer
     */
    public String getPollingObjectCustomizer() {
        // The configured customizer takes precedence over the built-in frame.
        if (Collector.POLLING_POLICY_CUSTOMIZER != null) {
            return Collector.POLLING_POLICY_CUSTOMIZER;
        }
        return "com.adventnet.nms.pollui.PollUIFrame";
    }

    /**
     * Method to get the HelpURL for the Polling Object.
     *
     * @return the URL to the file containing the HelpText for the Polling
     *         Object.
     */
    public String getHelpURL() {
        return null;
    }

    /**
     * To update details of the MO's for which this pollingobject information
     * is stored.
     */
    void updateOldMOs() throws Exception {
        // Applies all criteria with first=true, so every topology object is checked again against
        // this policy.
        add(propsVect, true);
    }

    /**
     * Uses this policy's own criteria list.
     */
    Vector checkAndAddPoll(ManagedObject MO, Properties props) throws NmsPollException, UserTransactionException {
        return checkAndAddPoll(MO, props, this.propsVect);
    }

    // Here propsVect will be propsVect of this pollingObject.
    Vector checkAndAddPoll(ManagedObject MO, Properties props, Vector propsVect) throws NmsPollException, UserTransactionException {
        Vector pds = new Vector();
        Properties mainCriteria = (Properties) this.props.get("CommonCriteria");
        if (propsVect == null) {
            return Collector.pollmgr.initializer.passThroughThePollFilters(pds, MO);
        }

        String commonProtocolType = "";
        String snmpVersion = "";
        String userName = "";
        String contextName = "";

        String type;
        String oid;
        String protocolType;
        String dnsName = "";
        PolledData pD;

        snmpVersion = props.getProperty("version", "");
        userName = props.getProperty("userName", "");
        contextName = props.getProperty("contextName", "");

        String index = null;

        String ipAddress = (String) props.get("ipAddress");
        String isWebNMS = (String) props.get("webNMS");
        // Falls back to the IP address when the DNS name comes back empty.
        if (ipAddress != null && !ipAddress.equals("")) {
            dnsName = WatchUtil.getDNSName(ipAddress).trim();
            if (dnsName == null || dnsName.equals("")) {
                dnsName = ipAddress;
            }
        }
        for (Enumeration elems = propsVect.elements(); elems.hasMoreElements();) {
            Properties propHash = (Properties) elems.nextElement();
            // The criteria entry and the common criteria are cloned per entry. createPD and
            // setCommonProperties remove keys as they consume them, so the stored criteria must
            // stay intact.
            Properties newProps = (Properties) propHash.clone();
            Properties mainProps = null;
            if (mainCriteria != null) {
                mainProps = (Properties) mainCriteria.clone();
            }

            if (propHash.get("oid") == null) {
                continue;
            }
            type = propHash.getProperty("type", "");
            oid = propHash.getProperty("oid", "");
            // Removed from the clone so oid does not end up as a user property.
            newProps.remove("oid");
            // Finds out the protocol from mainCriteria and the propHash of the
            // entry.
            commonProtocolType = "";
            if (mainProps != null) {
                commonProtocolType = mainProps.getProperty("protocol", "");
            }
            protocolType = propHash.getProperty("protocol", "");
            // An entry without its own protocol uses the common one. An empty protocol is treated
            // as SNMP.
            if (protocolType.equals("")) {
                protocolType = commonProtocolType;
            }
            if (protocolType.equalsIgnoreCase("SNMP") || protocolType.equals("")) {
                // The interface index is looked up once per managed object and reused for the
                // later interface entries.
                if (index == null) {
                    if (type.equals("interface")) {
                        index = SnmpPDFilter.getIndex(props, snmpVersion, userName, contextName);
                    }
                }

                oid = SnmpPDFilter.createOID(props, type, oid, snmpVersion, userName, contextName, index);
            }
            // An entry whose OID cannot be formed for this object is skipped.
            if (oid == null) {
                continue;
            }
            pD = createPD(props, propHash, oid, snmpVersion, userName, contextName, newProps, mainProps);
            if ((protocolType.equals("") || protocolType.equalsIgnoreCase("SNMP")) && index != null) {
                // an index of "exception" is not used as suffix
                if (!index.equals("exception")) {
                    if (type.equals("interface")) {
                        pD.setSuffix(index);
                    }
                }
            }
            if (pD == null) {
                break;
            }

            try {
                setNames(pD, props, dnsName);
            }
            catch (Exception e) {
                NmsLogMgr.POLLERR.fail("Unknown Host " + props.get("name") + " " + e, null);
                return null;
            }

            // Polled data whose key the poll manager already holds are not added again.
            if (Collector.pollmgr.alreadyContains(pD.getKey())) {
                continue;
            }
            pD.setWebNMS(isWebNMS);
            pD.setParentObj(MO.getName());
            pD.setOwnerName(MO.getOwnerName());
            pds.addElement(pD);
        }

        // The collected PolledDatas are passed through the poll filters.
        return Collector.pollmgr.initializer.passThroughThePollFilters(pds, MO);
    }

    /**
     * Entry-specific values are applied after the common criteria, so the entry wins where both
     * set the same field.
     */
    private PolledData createPD(Properties props, Properties criteria, String oid1, String version, String userName, String contextName,
            Properties newProps, Properties mainCriteria) {
        // Creates the insertstring.
        String protocolType;
        String type;

        // Creating the Polled Data Object with OID-specific properties.
        PolledData ad = new PolledData();
        ad.setPolicyName(name);

        // Check for the number of instances in the mainCriteria or propHash.

        // Code for setting protocol
        String commonProtocol = "";
        if (mainCriteria != null) {
            commonProtocol = mainCriteria.getProperty("protocol", "");
        }
        protocolType = criteria.getProperty("protocol", "");
        if (protocolType.equals("")) {
            protocolType = commonProtocol;
        }

        type = (String) criteria.get("type");
        newProps.remove("type");
        if (protocolType.equals("") || protocolType.equalsIgnoreCase("SNMP")) {
            boolean isMultiple = SnmpPDFilter.isMultiple(props, type);
            ad.setIsMultiplePolledData(isMultiple);
            String community;
            // Community comes from the entry first, then from the managed object's properties.
            if ((community = (String) criteria.get("community")) == null) {
                ad.setCommunity((String) props.get("community"));
            }
            else {
                ad.setCommunity(community);
            }
            newProps.remove("community");

            // Sets the port if it is specified.
            String ipPort = (String) props.get("snmpport");
            if (ipPort != null) {
                ad.setPort(Integer.parseInt(ipPort));
            } // do nothing if port not specified.

            if (!version.equals("")) {
                ad.setSnmpVersion(version);
            }
            if (!userName.equals("")) {
                ad.setUserName(userName);
            }
            if (!contextName.equals("")) {
                ad.setContextName(contextName);
            }

        }
        else if (type.equals("multiple")) {
            ad.setIsMultiplePolledData(true);
        }
        // For example, prefix "x." and OID "2.4.5" give "x.2.4.5".
        ad.setOid(prefix + oid1);

        String interval;
        interval = (String) criteria.get("interval");
        setInterval(ad, interval);
        newProps.remove("interval");

        String name1;
        if ((name1 = (String) criteria.get("name")) != null) {
            ad.setName(name1);
        }
        else {
            // Without a name, the polled data is named after its prefixed OID.
            ad.setName(ad.getOid());
        }

        newProps.remove("name");
        // Setting up of common properties for PolledData.
        String ad1 = (String) props.get("managed");
        // Only "true", in any case, counts as managed. A missing value counts as unmanaged.
        boolean managed = new Boolean(ad1).booleanValue();
        if (mainCriteria != null) {
            // These are policy-level settings, removed so they do not become user properties.
            mainCriteria.remove("pollingPeriod");
            mainCriteria.remove("prefix");
            setCommonProperties(ad, mainCriteria, managed);
        }
        // Setting the properties of the poll data.
        setCommonProperties(ad, newProps, managed);

        return ad;
    }

    /**
     * A method to set common properties of PolledDatas contained in a
     * PollingObject.
     */
    private void setCommonProperties(PolledData curPD, Properties crit1, boolean managed) {
        String value = "";
        String val;

        // setting protocol
        if ((val = (String) crit1.get("protocol")) != null) {
            curPD.setProtocol(val);
        }
        crit1.remove("protocol");
        // Setting stats data table name.
        if ((val = (String) crit1.get("statsDataTableName")) != null) {
            curPD.setStatsDataTableName(val);
        }
        crit1.remove("statsDataTableName");
        // The string data table name is also set as stats data table name.
        if ((val = (String) crit1.get("stringDataTableName")) != null) {
            // Applied after statsDataTableName, so this value wins when both are present.
            curPD.setStatsDataTableName(val);
        }
        crit1.remove("stringDataTableName");

        // Setting poller name.
        if ((val = (String) crit1.get("pollerName")) != null) {
            curPD.setPollerName(val);
        }
        crit1.remove("pollerName");
        // Setting the flag whether the threshold properties exist
        if ((val = (String) crit1.get("Threshold")) != null) {
            if (val.equalsIgnoreCase("true")) {
                curPD.setThreshold(true);
            }
            else {
                curPD.setThreshold(false);
            }
        }
        crit1.remove("Threshold");

        // Setting whether Absolute Values should be saved
        if ((val = (String) crit1.get("saveAbsolutes")) != null) {
            if (val.equalsIgnoreCase("true")) {
                curPD.setSaveAbsolutes(true);
            }
            else {
                curPD.setSaveAbsolutes(false);
            }
        }
        crit1.remove("saveAbsolutes");

        // Setting whether should be polled.
        if ((val = (String) crit1.get("Active")) != null) {
            // Any value other than "false" marks the polled data active.
            if (val.equalsIgnoreCase("false")) {
                curPD.setActive(false);
            }
            else {
                curPD.setActive(true);
            }
        }

        crit1.remove("Active");

        // Setting the Active Status of the Poll Data.
        if (!status) { // status stores whether the poll is active
            // incase it is not active we disable it.
            curPD.setActive(false);
        }
        // With enableActive on, this overrides the earlier active settings: active only when the
        // object is managed, the policy is active and enableActive is "true".
        if (Collector.enableActive) {
            // Setting the Active Status of the Poll Data.

            if ((val = (String) crit1.get("enableActive")) != null) {
                // we donot check for false/true here.
                boolean activeValue = new Boolean(val).booleanValue();
                curPD.setActive(managed && status && activeValue);
            }
            else {
                curPD.setActive(managed && status);
            }
        }

        // Setting whether should be saved on threshold.
        if ((val = (String) crit1.get("saveOnThreshold")) != null) {
            if (val.equalsIgnoreCase("true")) {
                curPD.setSaveOnThreshold(true);
            }
            else {
                curPD.setSaveOnThreshold(false);
            }
        }

        crit1.remove("saveOnThreshold");

        // Setting whether it is Time average
        if ((val = (String) crit1.get("timeAvg")) != null) {
            // Values other than "true" or "false" leave timeAvg unchanged.
            if (val.equalsIgnoreCase("true")) {
                curPD.setTimeAvg(true);
            }
            else if (val.equalsIgnoreCase("false")) {
                curPD.setTimeAvg(false);
            }
        }

        crit1.remove("timeAvg");

        // Setting the failure threshhold
        value = (String) crit1.get("failureThreshold");
        setFailureThreshold(curPD, value);
        crit1.remove("failureThreshold");

        // Setting the save poll count
        value = (String) crit1.get("savePollCount");
        setSavePollCount(curPD, value);
        crit1.remove("savePollCount");

        // Setting whether should be stored.

        if ((val = (String) crit1.get("StoreData")) != null) {
            if (val.equalsIgnoreCase("true")) {
                curPD.setSave(true);
            }
            else {
                curPD.setSave(false);
            }
        }
        crit1.remove("StoreData");

        crit1.remove("dataIdentifier");

        crit1.remove("insertString");

        // Setting user defined properties.
        for (Enumeration keys = crit1.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            // Ignore the threashold names as they are used internaly
            if (key.startsWith("ThresholdName")) {
                continue;
            }
            curPD.setUserProperty(key, (String) crit1.get(key));
        }
    }

    /**
     * A null, non-numeric or negative interval falls back to groupInterval. With groupInterval
     * 300: "abc" gives 300, "-5" gives 300 and "60" gives 60.
     */
    private void setInterval(PolledData curPD, String value) {
        int pollInt = -1;

        try {
            if (value != null) {
                pollInt = Integer.parseInt(value);
            }
        }
        catch (Exception nfe) {
            NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Interval in PollingObject with name ") + name
                    + NmsUtil.GetString(" for the oid  ") + curPD.getOid() + NmsUtil.GetString(" should be a number."), 2);
            pollInt = groupInterval;
        }
        if (pollInt >= 0) {
            curPD.setPeriod(pollInt);
        }
        else if (groupInterval >= 0) {
            curPD.setPeriod(groupInterval);
        }
        else {
            curPD.setPeriod(300);
        }
    }

    /**
     * A null or empty value leaves the polled data's threshold unchanged. A non-number sets 1.
     */
    private void setFailureThreshold(PolledData curPD, String value) {
        int pollFail = 1;
        if (value != null && !value.equals("")) {
            try {
                pollFail = Integer.parseInt(value);
            }
            catch (NumberFormatException nfe) {
                NmsLogMgr.POLLUSER.log(NmsUtil.GetString("failureThreshold in PollingObject with name  ")
                        + name
                        + NmsUtil.GetString(" for the oid ")
                        + curPD.getOid()
                        + "  "
                        + NmsUtil.GetString(" should be a number."), 2);
                pollFail = 1;
            }
            curPD.setFailureThreshold(pollFail);
        }
    }

    /**
     * A null or empty value is ignored, and so is a parsed count of 0 or less. A non-number sets
     * 1.
     */
    private void setSavePollCount(PolledData curPD, String value) {
        int pollSavePollCount = 1;
        if (value != null && !value.equals("")) {
            try {
                pollSavePollCount = Integer.parseInt(value);
            }
            catch (NumberFormatException nfe) {
                NmsLogMgr.POLLUSER.log(NmsUtil.GetString("savePollCOunt in ") + name + " for the oid " + curPD.getOid() + "  "
                        + NmsUtil.GetString(" should be a number."), 2);
                pollSavePollCount = 1;
            }
            if (pollSavePollCount > 0) {
                curPD.setSavePollCount(pollSavePollCount);
            }
        }
    }

    /**
     * Agent and DNS names are stored in lower case. The IF- check uses the original case. For
     * example, "IF-Host1" gives agent "host1".
     */
    private void setNames(PolledData curPD, Properties props, String dnsString) {
        String name = (String) props.get("name");
        String dnsName = dnsString;

        String isDhcp = (String) props.get("isDHCP");
        if (isDhcp != null && isDhcp.equals("true")) {
            if (name.startsWith("IF-")) {
                curPD.setAgent(name.toLowerCase().substring(3));
            }
            else {
                curPD.setAgent(name.toLowerCase());
            }
        }
        else if (dnsName.equals("")) {
            curPD.setAgent(name.toLowerCase());
            curPD.setDnsName(name.toLowerCase());
            return;
        }
        else {
            if (name.startsWith("IF-")) {
                curPD.setAgent(name.toLowerCase().substring(3));
            }
            else {
                curPD.setAgent(name.toLowerCase());
            }
        }
        curPD.setDnsName(dnsName.toLowerCase());
    }

    /**
     * when Collection Criteria(CC) changed it to this <code>PollingObject</code>
     * , it is necessary to modify the CC properties of all
     * <code>ManagedObjects</code> that are linked to this
     * <code>PollingObject</code>. That is what is done in this method. Can be
     * called only from modifyProperties method.
     */
    void modifyPropForObject(Properties newProps, boolean firstTime) throws Exception {

        String dataIdentifier = newProps.getProperty("dataIdentifier", "");

        String name1 = (String) newProps.get("name");
        String oid = (String) newProps.get("oid");
        String type = ((String) newProps.get("type")); // type
        if (!dataIdentifier.equals("")) {
            oid = dataIdentifier;
        }
        if (name1 == null || oid == null || type == null) {
            return;
        }
        if (name1.equals("") || oid.equals("") || type.equals("")) {
            return;
        }
        String serviceType = newProps.getProperty("protocol", "");
        if (serviceType.equalsIgnoreCase("SNMP") || serviceType.equals("")) {
            oid = SnmpPDFilter.formMainOID(type, oid);
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(name1);
        buffer.append("::");
        buffer.append(oid);
        buffer.append("::");
        buffer.append(type);
        String oidType = buffer.toString();

        // Search for threshold object and set it in threshHash.
        checkForThresholdObject(newProps);

        if (oidKeys.contains(oidType)) {
            // Remove the old props and update with new.
            modify(newProps);

            for (Enumeration elems = propsVect.elements(); elems.hasMoreElements();) {
                Hashtable hash = (Properties) elems.nextElement();
                // Hashtable.contains tests values, not keys, so an entry matches when its values
                // include oid, type and name1.
                if (hash.contains(oid) && hash.contains(type) && hash.contains(name1)) {
                    this.propsVect.removeElement(hash);
                    this.propsVect.addElement(newProps);
                    // Stops right after the swap, so the appended entry is not visited.
                    break;
                }
            }

        }
        else {
            if (firstTime) // In case of first time, a new PO will added..
            // all the MOs that matches this PO have to get these settings..
            {
                // Add these properties
                Vector tempPropsVect = new Vector();
                tempPropsVect.addElement(newProps);
                if (Collector.pollmgr.initializer.passThroAllPOs) {
                    add(tempPropsVect, true);
                }
                else {
                    add(tempPropsVect, false);
                }
            }

            this.propsVect.addElement(newProps);

            oidKeys.addElement(oidType);

        }

        props.put("CollectionCriteria", this.propsVect);

    }

    /**
     * when Collection Criteria(CC) is deleted from this
     * <code>PollingObject</code>, the PolledDatas of the given key are deleted
     * and the entry is removed from the CC. Can be called only from
     * modifyProperties method.
     */
    void deletePropForObject(String keyForObject) throws Exception {

        TokenizerUtil tokenizer = new TokenizerUtil(keyForObject, "::");
        String p_name1 = tokenizer.nextToken();
        String oid = tokenizer.nextToken();
        String type = tokenizer.nextToken();

        if (oidKeys.contains(keyForObject)) {

            // Polled data are deleted by name alone. oid and type only select the criteria entry
            // to drop.
            delete(keyForObject);
            oidKeys.remove(keyForObject);
            {
                for (Enumeration elems = propsVect.elements(); elems.hasMoreElements();) {
                    Hashtable hash = (Properties) elems.nextElement();
                    if (hash.contains(oid) && hash.contains(type) && hash.contains(p_name1)) {
                        this.propsVect.remove(hash);
                        break;
                    }
                }

            }
            props.put("CollectionCriteria", this.propsVect);

        }
        else {
            // Nothing to delete
            return;

        }

    }

    /**
     * update the properties of the PDs based on the changes in the PO.
     *
     * @param force whether the new criteria have to be added
     * @throws Exception
     */
    void updateThePDS(boolean force) throws Exception {

        // Nothing is done before the poll manager exists.
        if (Collector.pollmgr == null) {
            return;
        }

        setCommonProps();
        String dataIdentifier = "";
        String name1 = "";
        String oid = "";
        String type = "";
        String oidType = "";
        Vector addMOs = new Vector();
        for (Enumeration elems = propsVect.elements(); elems.hasMoreElements();) {
            Properties hash = (Properties) elems.nextElement();
            dataIdentifier = hash.getProperty("dataIdentifier", "");

            oid = hash.getProperty("oid", "");
            type = hash.getProperty("type", "");
            name1 = hash.getProperty("name", "");
            oidType = name1 + "::" + oid + "::" + type;
            if (oidKeys.contains(oidType)) {
                modify(hash);
                oidKeys.remove(oidType);
            }
            else { // add
                addMOs.addElement(hash);
            }
        }
        if (!addMOs.isEmpty()) {
            if (force) {
                if (Collector.pollmgr.initializer.passThroAllPOs) {
                    add(addMOs, true);
                }
                else {
                    add(addMOs, false);
                }
            }
        }
        for (Enumeration elems = oidKeys.elements(); elems.hasMoreElements();) {
            delete((String) elems.nextElement());
        }

        // oidKeys is rebuilt from the criteria as they now stand.
        oidKeys.removeAllElements();
        for (Enumeration elems = propsVect.elements(); elems.hasMoreElements();) {
            Properties hash = (Properties) elems.nextElement();
            oid = hash.getProperty("oid", "");
            type = hash.getProperty("type", "");
            name1 = hash.getProperty("name", "");
            oidType = name1 + "::" + oid + "::" + type;

            if (!oidKeys.contains(oidType)) {
                oidKeys.addElement(oidType);
            }
        }

    }

    /**
     * Pushes common criteria to every polled data of this policy; the null name selects all of
     * them.
     */
    private void setCommonProps() throws NmsStorageException, NmsPollException, UserTransactionException {

        Properties mainCriteria = (Properties) props.get("CommonCriteria");
        if (mainCriteria != null) {

            String modifyProps = updateProperties(mainCriteria);
            if (!modifyProps.equals("")) {
                comapi.comtorel.modifyPropsForPO(this.name, null, modifyProps);
            }
        }
    }

    /**
     * With first=true, walks the topology list and keeps only objects this policy matches. Unless
     * passThroAllPOs is set, objects already linked to this policy are skipped. With first=false,
     * only the linked objects are used, without matching.
     */
    private void add(Vector pdsToAdd, boolean first) throws Exception {
        Vector m_objects = comapi.comtorel.getParentObjsForPO(this.name, first);
        Vector mObjects = m_objects;
        if (first) {
            Vector topoObjects = PollUtil.getPollToTopoIfc().getCompleteList();
            if (topoObjects != null) {
                if (!Collector.pollmgr.initializer.passThroAllPOs) {
                    mObjects = new Vector();
                    for (Enumeration elems = topoObjects.elements(); elems.hasMoreElements();) {
                        String elem = (String) elems.nextElement();
                        if (!m_objects.contains(elem)) {
                            mObjects.addElement(elem);
                        }
                    }
                }
                else {
                    mObjects = topoObjects;
                }
            }
        }
        Vector polledDatas = null;
        if (mObjects == null || mObjects.isEmpty()) {
            return;
        }
        String name1 = null;
        ManagedObject mctl = null;
        for (Enumeration elems = mObjects.elements(); elems.hasMoreElements();) {
            name1 = (String) elems.nextElement();
            mctl = PollUtil.getPollToTopoIfc().getManagedObject(name1);
            if (first) {
                if (this.matches(mctl)) {
                    polledDatas = checkAndAddPoll(mctl, mctl.getProperties(),
                            pdsToAdd);

                    Collector.pollmgr.initializer.addPolledData(polledDatas);
                }

            }
            else {
                polledDatas = checkAndAddPoll(mctl, mctl.getProperties(),
                        pdsToAdd);
                Collector.pollmgr.initializer.addPolledData(polledDatas);
            }

        }

    }

    private void modify(Properties props) throws Exception {

        String name1 = (String) props.get("name");
        String modifyProps = updateProperties(props);
        if (!modifyProps.equals("")) {
            comapi.comtorel.modifyPropsForPO(this.name, name1, modifyProps);
        }
    }

    /**
     * Appends " <alias>=<value>," to the fragment. For example, key period and value 300 give "
     * <alias of period>=300,". Each call leaves a trailing comma for whoever joins the fragment
     * into an update.
     */
    private String modifyProp(String modifiedProps, String key, long value) {
        return modifiedProps + " " + RelationalUtil.getAlias(key) + "=" + Long.toString(value) + ",";
    }

    /**
     * For example, a value of O'Neil is written as 'O''Neil', followed by a trailing comma.
     */
    private String modifyProp(String modifiedProps, String key, String value) {
        // Quotes inside the value are doubled so the value stays one SQL literal.
        return modifiedProps + " " + RelationalUtil.getAlias(key) + "=" + quot + value.replace(quot, quot + quot) + quot + ",";
    }

    /**
     * Turns one criteria map into a comma-terminated list of column updates. Keys name, oid and
     * type are never written, and empty values are skipped. Unknown keys add nothing, but the
     * Active handling below can still write to the store and notify the scheduler.
     */
    private String updateProperties(Properties props) throws NmsPollException, NmsStorageException, UserTransactionException {
        String value = "";

        String oid = (String) props.get("oid");
        String type = (String) props.get("type");
        String name1 = (String) props.get("name");
        String modifiedProps = "";
        Enumeration e = props.propertyNames();

        String prop;
        long n2;
        while (e.hasMoreElements()) {
            prop = (String) e.nextElement();
            if (prop.equals("name") || prop.equals("oid") || prop.equals("type")) {
                continue;
            }
            value = ((String) props.get(prop));
            if (value.equals("")) {
                continue;
            }
            // Integer.parseInt is used, so a value beyond int range or a non-number raises
            // NmsPollException instead of being written.
            if (prop.equals("interval") || prop.equals("failureThreshold") || prop.equals("pollingPeriod") || prop.equals("savePollCount")) {
                try {
                    n2 = Integer.parseInt(value);
                    // interval and pollingPeriod both map to the period column. The one enumerated
                    // last wins.
                    if (prop.equals("interval") || prop.equals("pollingPeriod")) {
                        modifiedProps = modifyProp(modifiedProps, "period", n2);
                        // Only when PDS are there or their count is > 0 then we try to update.
                        if (Collector.pollmgr.getCount() > 0) {
                            Collector.pollmgr.updateDataCollectionQueryInterval(n2, false);
                        }
                    }
                    else {
                        modifiedProps = modifyProp(modifiedProps, prop, n2);
                    }

                }
                catch (NumberFormatException rt) {
                    throw new NmsPollException(rt.getMessage(), rt);
                }
            }
            else if (prop.equalsIgnoreCase("statsdatatablename") || prop.equalsIgnoreCase("stringdatatablename")) {
                // Both table name keys write the statsDataTableName column, matched without regard
                // to case.
                modifiedProps = modifyProp(modifiedProps, "statsDataTableName", value);
            }
            else if (prop.equals("StoreData") || prop.equals("saveAbsolutes") || prop.equals("timeAvg") || prop.equals("saveOnThreshold")) {

                // This check is case-sensitive: "TRUE" or "yes" adds nothing. StoreData is stored
                // under the column name save.
                if (value.equals("true") || value.equals("false")) {
                    if (prop.equals("StoreData")) {
                        modifiedProps = modifyProp(modifiedProps, "save", value);
                    }
                    else {
                        modifiedProps = modifyProp(modifiedProps, prop, value);
                    }
                }
            }
            else if (prop.startsWith("ThresholdName")) {
                // do nothing
            }
            else if (prop.equals("Threshold")) {
                modifiedProps = modifyProp(modifiedProps, "threshold", value);
            }
            else if (prop.equals("Active")) {
                // When enableActive is on, the Active value itself is ignored. The stored policy
                // status follows this.status, and the next poll is scheduled only if it is active.
                if (Collector.enableActive) {
                    comapi.comtorel.updateStatusForPO(this.name, this.status);
                    if (this.status) {
                        // The next poll is scheduled 5000 ms ahead. For example, a current time of
                        // 1000000 gives 1005000.
                        long currentTime = System.currentTimeMillis() + 5000;
                        comapi.comtorel.updateTimevalForPO(this.name, null, currentTime);
                        RunPoll.notifySchedulerAboutNewPoll(currentTime);
                    }
                }
                else if (!this.status) {
                    modifiedProps = modifyProp(modifiedProps, "active", "false");
                }
                else if (value.equals("false") || value.equals("true")) {
                    if (value.equals("true")) {
                        long currentTime = System.currentTimeMillis() + 5000;
                        comapi.comtorel.updateTimevalForPO(this.name, name1, currentTime);
                        RunPoll.notifySchedulerAboutNewPoll(currentTime);
                    }
                    modifiedProps = modifyProp(modifiedProps, "active", value);
                }
            }
            else if (prop.equals("community") || prop.equals("protocol") || prop.equals("pollerName")) {
                modifiedProps = modifyProp(modifiedProps, prop, value);
            }
        }
        // Without an Active key, the active column is derived from this.status alone. When
        // enableActive is off, an active policy also gets its next poll scheduled 5 s ahead.
        if (!props.containsKey("Active")) { // incase when the props in PO doesnt have the active property.
            if (Collector.enableActive) { // since active flag doesnot exist we set it as the poll status
                comapi.comtorel.updateStatusForPO(this.name, this.status);
                if (this.status) {
                    long currentTime = System.currentTimeMillis() + 5000;
                    comapi.comtorel.updateTimevalForPO(this.name, null, currentTime);
                    RunPoll.notifySchedulerAboutNewPoll(currentTime);
                }
            }
            else if (this.status) {
                long currentTime = System.currentTimeMillis() + 5000;
                comapi.comtorel.updateTimevalForPO(this.name, null, currentTime);
                RunPoll.notifySchedulerAboutNewPoll(currentTime);
                modifiedProps = modifyProp(modifiedProps, "active", "true");
            }
            else {
                modifiedProps = modifyProp(modifiedProps, "active", "false");
            }
        }
        return modifiedProps;

    }

    /**
     * Only the name part of name::oid::type selects the polled data to delete.
     */
    private void delete(String keyForObject) throws Exception {
        TokenizerUtil tokenizer = new TokenizerUtil(keyForObject, "::");
        String p_name1 = tokenizer.nextToken();

        comapi.comtorel.deletePDsForPO(this.name, p_name1);

    }

    /**
     * Check whether the array returned by getNamesOfTheThresholdObject contains
     * the ThresholdObject of commonProps(props of the ManagedResource) or
     * Polledata's props. If yes make an entry in the threshHash.
     */
    void checkForThresholdObject(Properties newProps) {

        String colCriterOid = newProps.getProperty("oid", "");
        String colCriterType = newProps.getProperty("type", "");
        String pdName = newProps.getProperty("name", "");

        String protocolType = newProps.getProperty("protocol", "");

        Vector propertyNames = new Vector();
        String propertyName = "";
        int counter = 1;
        while (true) {
            propertyName = "ThresholdName" + counter;
            if (newProps.get(propertyName) != null) {
                propertyName = (String) newProps.get(propertyName);
            }
            else {
                break;
            }
            if (PollInitializer.checkForThresholdObject(propertyName)) {
                propertyNames.addElement(propertyName);
            }
            counter++;

        }
        if (propertyNames.size() > 0) {
            // The key is the policy name followed by the polled data name. removeFromThreshHash
            // uses the same key.
            ThresholdUtil.policyOidThreshHash.put(name + pdName, propertyNames);
        }
    }

    // When this pollingObject is deleted we remove all its entries from threshhash
    void removeFromThreshHash() {
        Vector collecCriteria = (Vector) props.get("CollectionCriteria");
        if (collecCriteria != null) {
            String colCriterOid = "", colCriterType = "";
            String pdName = "";
            for (Enumeration elems = collecCriteria.elements(); elems.hasMoreElements();) {
                Hashtable newProps = (Properties) elems.nextElement();

                if (newProps.get("oid") != null) {
                    pdName = (String) newProps.get("name");

                    // Only entries with an OID were registered under name plus polled data name.
                    ThresholdUtil.policyOidThreshHash.remove(name + pdName);
                }
            }

        }

    }

    void deletePolledDatas() throws Exception {
        comapi.comtorel.deletePolledDatas(name);
    }

}
