package com.adventnet.appmanager.dbcache;

import com.adventnet.snmp.snmp2.SnmpOID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Holds per-monitor-type SNMP configuration keyed by monitor type; each setter replaces any
 * earlier entry for the same type.
 */
public class ConfSNMPConfiguration {
    private static ConfSNMPConfiguration confSNMPCache = null;
    private HashMap<String, Properties> scalarAttributeCache = new HashMap<String, Properties>();
    private HashMap<String, HashMap> tabularAttributeCache = new HashMap<String, HashMap>();
    private HashMap<String, HashMap> extTableMappingDetails = new HashMap<String, HashMap>();
    private HashMap<String, HashMap> scalarAttReplaceProps = new HashMap<String, HashMap>();
    private HashMap<String, SnmpOID[]> scalarOidList = new HashMap<String, SnmpOID[]>();

    ConfSNMPConfiguration() {
    }

    /**
     * Lazily creates the shared instance with no synchronization, so two threads calling this at
     * the same time can each build an instance.
     */
    public static ConfSNMPConfiguration getInstance() {
        if (confSNMPCache == null) {
            confSNMPCache = new ConfSNMPConfiguration();
        }
        return confSNMPCache;
    }

    /**
     * Used to store the scalar attributes in AM cache
     *
     * @param monitorType name of the monitor
     * @param scalarAttMap scalar attributes to be cached
     */
    public void setScalarAttributes(String monitorType, Properties scalarAttMap) {

        scalarAttributeCache.put(monitorType, scalarAttMap);
    }

    /**
     * Used to get the Scalar Attributes
     *
     * @param monitorType name of the monitor
     * @return Scalar attributes of the monitor
     */
    public Properties getScalarAttributes(String monitorType) {
        // Returns null both when the type was never set and when it was stored with a null value.
        if (scalarAttributeCache.containsKey(monitorType))
            return scalarAttributeCache.get(monitorType);
        return null;
    }

    /**
     * Used to set the Tabular attributes in AM cache
     *
     * @param monitorType name of the monitor
     * @param tabularAttMap tabular attributes to cache
     */
    public void setTabularAttributes(String monitorType, HashMap tabularAttMap) {

        tabularAttributeCache.put(monitorType, tabularAttMap);
    }

    /**
     * Get the tabular attributes from AM cache
     *
     * @param monitorType mointor name for which tabular attributes are needed
     * @return Tabular attributes of monitor
     */
    public HashMap getTabularAttributes(String monitorType) {
        if (tabularAttributeCache.containsKey(monitorType)) {
            return tabularAttributeCache.get(monitorType);
        }
        return null;
    }

    /**
     * Used to set the extension table mapping details in cache
     *
     * @param monitorType monitor type
     * @param extTableMapping table name and its corresponding extension tables list
     */
    public void setExtensionTableMapping(String monitorType, HashMap extTableMapping) {

        // Precondition: setTabularAttributes must already have been called for this monitor type,
        // and every base and extension table name must be a key in that map with a "HeaderList";
        // otherwise a NullPointerException is thrown here.
        extTableMappingDetails.put(monitorType, extTableMapping);

        Iterator extTableMap = extTableMapping.keySet().iterator();
        HashMap tablesListMap = getTabularAttributes(monitorType);
        while (extTableMap.hasNext()) {
            String tableName = (String) extTableMap.next();
            // Mutates the cached tabular map in place, so callers holding that map see the merged
            // header list.
            HashMap tableDetails = (HashMap) tablesListMap.get(tableName);
            // The HashSet drops duplicate headers but also loses their order; for example, [a,b]
            // plus extension [b,c] gives some ordering of {a,b,c}.
            Set headerListWithoutDuplicates = new HashSet();
            headerListWithoutDuplicates.addAll((ArrayList) tableDetails.get("HeaderList"));

            ArrayList extTableList = (ArrayList) extTableMapping.get(tableName);
            tableDetails.put("Extension-Table-List", extTableList);
            Iterator extTables = extTableList.iterator();
            while (extTables.hasNext()) {
                String extTableName = (String) extTables.next();
                HashMap extTableDetails = (HashMap) tablesListMap.get(extTableName);
                headerListWithoutDuplicates.addAll((ArrayList) extTableDetails.get("HeaderList"));
            }

            ArrayList combinedHeaderList = new ArrayList();
            combinedHeaderList.addAll(headerListWithoutDuplicates);
            // Overwrites the base table's own header list, so calling this twice folds the already
            // merged list in again; the set keeps the result free of duplicates.
            tableDetails.put("HeaderList", combinedHeaderList);
        }
    }

    /**
     * Used to get the extension table mapping details of a table
     *
     * @param monitorType monitor Type
     * @param tableName name of the table
     * @return Returns the list of extension tables of the table (null, if the table has no extension tables)
     */
    public ArrayList getExtensionTableMapping(String monitorType, String tableName) {
        // Returns null both when the monitor type is unknown and when the table has no extension
        // tables.
        HashMap extTableMap = extTableMappingDetails.containsKey(monitorType) ? extTableMappingDetails.get(monitorType) : null;
        if (extTableMap != null && extTableMap.containsKey(tableName)) {
            return (ArrayList) extTableMap.get(tableName);
        } else {
            return null;
        }
    }

    /**
     * Used to set the scalar attributes replace props in AM cache
     *
     * @param monitorType name of the monitor
     * @param replaceMap scalar attribute name and the properties to be replaced for generating URL for tht attribute
     */
    public void setScalarAttributesReplaceProps(String monitorType, HashMap replaceMap){
        scalarAttReplaceProps.put(monitorType, replaceMap);
    }

    /**
     * Used to get the Scalar attribute Replace props from AM Cache
     *
     * @param monitorType name of the monitor
     * @return scalar attribute name and the properties to be replaced for generating URL for the attribute
     */
    public HashMap getScalarAttributesReplaceProps(String monitorType)
    {
        if (scalarAttReplaceProps.containsKey(monitorType)) {
             return scalarAttReplaceProps.get(monitorType);
        }
        else{
            return null;
        }
    }

    public void setScalarOIdsList(String monitorType, ArrayList<SnmpOID> oidsList) {
        // Stores a snapshot array, so later changes to oidsList are not reflected in the cache.
        SnmpOID[] snmpScalarOids = oidsList.toArray(new SnmpOID[0]);
        scalarOidList.put(monitorType, snmpScalarOids);
    }

    public SnmpOID[] getScalarOidsList(String monitorType) {
        // Returns null for an unknown monitor type and returns the stored array itself, not a
        // copy.
        return scalarOidList.containsKey(monitorType) ? scalarOidList.get(monitorType) : null;
    }
}
