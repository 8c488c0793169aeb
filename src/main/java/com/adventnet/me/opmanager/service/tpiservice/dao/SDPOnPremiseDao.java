/*
 * Reads and writes rows in several sync tables through the database handler that each call gets
 * from the service object passed in, so the class itself keeps no data beyond its shared instance.
 * Each method builds a map of column name to value as its criteria, runs a query, insert, update
 * or delete, and turns the returned rows (maps of column to value) into plain maps or lists.
 * TPIRelationshipSync holds parent/child relationship rows that addTPIRelationshipMapping writes
 * and getTPIRelationshipData, getRelationshipID and the getAllRelID methods read back.
 * TPILayer2DeviceMapping pairs a layer-2 device name with a CIID per TPIID, and TPICISYNCREPORT
 * pairs a CIID with a RESOURCEID. Several lookups exist twice, once for SDPService and once for
 * SDPODService, with the same row handling.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPODService;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class SDPOnPremiseDao {
    /**
     * Shared instance handed out by getInstance; it is created on the first call and reused after
     * that.
     */
    private static SDPOnPremiseDao handle = null;
    public static SDPOnPremiseDao getInstance()
    {
        if(handle==null)
        {
            synchronized(SDPOnPremiseDao.class)
            {
                    handle = new SDPOnPremiseDao();
            }
        }
        return handle;
    }
    /**
     * Returns one map per TPIRelationshipSync row matching both TPIID and SOURCE, with the column
     * names renamed to the keys callers use. Columns whose value is null are left out of the row's
     * map, and a row with no recognised non-null column still adds an empty map. For example, a
     * row {REL_ID: 7, PARENT_DEVICE: "sw1", INVERSE_RELATIONSHIP: "TRUE"} becomes {relId: 7L,
     * parent_device: "sw1", isInverse: true}.
     */
    public List getTPIRelationshipData(Long tpiId, String source, SDPService sdpService) {
        List retList = new ArrayList();
        Map criteriaMap = new HashMap();
         criteriaMap.put("TPIID", tpiId);
         criteriaMap.put("SOURCE", source);
        List<Map<String, Object>> queryRecord = sdpService.getDBHandler().queryRecordWithCriteria("TPIRelationshipSync", criteriaMap, sdpService);
        for (Map<String, Object> row : queryRecord) {
            Map rel = new HashMap();
            for (Map.Entry<String, Object> column : row.entrySet()) {
                if(column.getValue()!=null){
                    if(column.getKey().equals("REL_ID")){
                      // The value goes through its string form, so any numeric type the driver
                      // returns is accepted; text that is not a whole number throws
                      // NumberFormatException and ends the whole call.
                      rel.put("relId", Long.parseLong(String.valueOf(column.getValue())));
	    }
                    else if(column.getKey().equals("PARENT_DEVICE")){
                      rel.put("parent_device", String.valueOf(column.getValue()));
	    }
                    else if(column.getKey().equals("CHILD_DEVICE")){
                      rel.put("child_device", String.valueOf(column.getValue()));
	    }
                    else if(column.getKey().equals("TPIRELATIONSHIP_TYPE_ID")){
		rel.put("type", String.valueOf(column.getValue()));
	    }
                    else if(column.getKey().equals("INVERSE_RELATIONSHIP")){
		// Boolean.valueOf is true only for the text "true" in any letter case; every other value,
		// including "1", gives false.
		rel.put("isInverse", Boolean.valueOf(String.valueOf(column.getValue())));
	    }
                    else if(column.getKey().equals("LASTUPDATEDTIME")){
                      rel.put("updatedTime", Long.valueOf(String.valueOf(column.getValue())));
                    }
                }
            }
            retList.add(rel);
        }
        return retList;
    }
    /**
     * Builds a map from layer-2 device name to CIID for one TPIID. A row is skipped unless both
     * columns are non-null and non-empty. If two rows share a device name, the later row in query
     * order replaces the earlier one.
     */
    public HashMap getALLNonMODeviceCIID(long tpiId, SDPService sdpService) {
        HashMap retMap = new HashMap();
        Map criteriaMap = new HashMap();
        criteriaMap.put("TPIID", tpiId);
        List<Map<String, Object>> queryRecord = sdpService.getDBHandler().queryRecordWithCriteria("TPILayer2DeviceMapping", criteriaMap, sdpService);
        for (Map<String, Object> rowList : queryRecord) {
            String l2DeviceName = "";
            String ciId = "";
            for (Map.Entry<String, Object> column : rowList.entrySet()) {
                if (column.getKey().equals("L2DeviceName") && column.getValue() != null) {
                    l2DeviceName = column.getValue().toString();
                } else if (column.getKey().equals("CIID") && column.getValue() != null) {
                    ciId = column.getValue().toString();
                }
            }
            // Both values start as "" so this one test covers a missing column, a null value and
            // an empty stored value.
            if (!l2DeviceName.equals("") && !ciId.equals("")) {
                retMap.put(l2DeviceName, ciId);
            }
        }
        return retMap;
    }

   /**
    * Same lookup as the SDPService overload, with the handler taken from the SDPODService instead;
    * the result has the same device-name-to-CIID direction.
    */
   public HashMap getALLNonMODeviceCIID(long tpiId, SDPODService sdpService) {
        HashMap retMap = new HashMap();
        Map criteriaMap = new HashMap();
        criteriaMap.put("TPIID", tpiId);
        List<Map<String, Object>> queryRecord = sdpService.getDBHandler().queryRecordWithCriteria("TPILayer2DeviceMapping", criteriaMap, sdpService);
        for (Map<String, Object> rowList : queryRecord) {
            String l2DeviceName = "";
            String ciId = "";
            for (Map.Entry<String, Object> column : rowList.entrySet()) {
                if (column.getKey().equals("L2DeviceName") && column.getValue() != null) {
                    l2DeviceName = column.getValue().toString();
                } else if (column.getKey().equals("CIID") && column.getValue() != null) {
                    ciId = column.getValue().toString();
                }
            }
            if (!l2DeviceName.equals("") && !ciId.equals("")) {
                retMap.put(l2DeviceName, ciId);
            }
        }
        return retMap;
    }

    /**
     * Reverse of getALLNonMODeviceCIID: keys are CIIDs and values are device names, so two devices
     * sharing a CIID leave only the last one seen.
     */
    public HashMap getCIIDVsL2Name(long tpiId, SDPService sdpService) {
        HashMap retMap = new HashMap();
        Map criteriaMap = new HashMap();
        criteriaMap.put("TPIID", tpiId);
        List<Map<String, Object>> queryRecord = sdpService.getDBHandler().queryRecordWithCriteria("TPILayer2DeviceMapping", criteriaMap, sdpService);
        for (Map<String, Object> rowList : queryRecord) {
            String l2DeviceName = "";
            String ciId = "";
            for (Map.Entry<String, Object> column : rowList.entrySet()) {
                if (column.getKey().equals("L2DeviceName") && column.getValue() != null) {
                    l2DeviceName = column.getValue().toString();
                } else if (column.getKey().equals("CIID") && column.getValue() != null) {
                    ciId = column.getValue().toString();
                }
            }
            if (!l2DeviceName.equals("") && !ciId.equals("")) {
                retMap.put(ciId, l2DeviceName);
            }
        }
        return retMap;
    }

    /**
     * SDPODService form of getCIIDVsL2Name, with the same CIID-to-device-name direction and the
     * same skipping of incomplete rows.
     */
    public HashMap getCIIDVsL2Name(long tpiId, SDPODService sdpService) {
        HashMap retMap = new HashMap();
        Map criteriaMap = new HashMap();
        criteriaMap.put("TPIID", tpiId);
        List<Map<String, Object>> queryRecord = sdpService.getDBHandler().queryRecordWithCriteria("TPILayer2DeviceMapping", criteriaMap, sdpService);
        for (Map<String, Object> rowList : queryRecord) {
            String l2DeviceName = "";
            String ciId = "";
            for (Map.Entry<String, Object> column : rowList.entrySet()) {
                if (column.getKey().equals("L2DeviceName") && column.getValue() != null) {
                    l2DeviceName = column.getValue().toString();
                } else if (column.getKey().equals("CIID") && column.getValue() != null) {
                    ciId = column.getValue().toString();
                }
            }
            if (!l2DeviceName.equals("") && !ciId.equals("")) {
                retMap.put(ciId, l2DeviceName);
            }
        }
        return retMap;
    }

    /**
     * Reads every TPICISYNCREPORT row, with no criteria, and maps CIID to RESOURCEID. Rows missing
     * either value are dropped. Unlike the layer-2 lookups this checks for null only, so an empty
     * string is kept as a key or value.
     */
    public HashMap<String, String> getCIIDVsMOIDMap(SDPService sdpService) {
        HashMap<String, String> retMap = new HashMap();
        List<Map<String, Object>> queryRecord = sdpService.getDBHandler().queryRecord("TPICISYNCREPORT", sdpService);
        for (Map<String, Object> rowList : queryRecord) {
             String moid = null;
            String assetid = null;
            for (Map.Entry<String, Object> column : rowList.entrySet()) {
                if (column.getKey().equals("RESOURCEID") && column.getValue() != null) {
                moid = column.getValue().toString();
                } else if (column.getKey().equals("CIID") && column.getValue() != null) {
                    assetid = column.getValue().toString();
                }
            }
            if (moid!=null && assetid!=null){
                retMap.put(assetid, moid);
            }
        }
        return retMap;
    }

    /**
     * Same full-table read as getCIIDVsMOIDMap but keyed the other way, RESOURCEID to CIID; if
     * several rows share a RESOURCEID, the last row wins.
     */
    public HashMap getAssetsinSDPTable(SDPService sdpService) {
        HashMap retMap = new HashMap();
        List<Map<String, Object>> queryRecord = sdpService.getDBHandler().queryRecord("TPICISYNCREPORT", sdpService);
        for (Map<String, Object> rowList : queryRecord) {
            String moid = null;
            String assetid = null;
            for (Map.Entry<String, Object> column : rowList.entrySet()) {
               if (column.getKey().equals("RESOURCEID") && column.getValue() != null) {
                moid = column.getValue().toString();
               } else if (column.getKey().equals("CIID") && column.getValue() != null) {
                   assetid = column.getValue().toString();
                }
            }
            if (moid!=null && assetid!=null){
                retMap.put(moid, assetid);
            }
        }
        return retMap;
    }

    /**
     * Returns -1 when no row matches the TPIID, parent and child, and otherwise the REL_ID of the
     * last matching row. The stored value must already be a Long, because the cast throws
     * ClassCastException for any other type.
     */
    public long getRelationshipID(Long tpiId, String parent, String child, SDPService sdpService) {
        long rel_id = -1;
        HashMap<String, Object> criteriaMap = new HashMap<>();
        criteriaMap.put("TPIID", tpiId);
        criteriaMap.put("PARENT_DEVICE", parent);
        criteriaMap.put("CHILD_DEVICE", child);
        List<Map<String, Object>> queryRecord = sdpService.getDBHandler().queryRecordWithCriteria("TPIRelationshipSync", criteriaMap, sdpService);
        for (Map<String, Object> rowData : queryRecord) {
            for (Map.Entry<String, Object> column : rowData.entrySet()) {
                if (column.getKey().equals("REL_ID") && column.getValue() != null) {
                    rel_id = (Long) column.getValue();
                }
            }
        }
        return rel_id;
    }
    /**
     * Removes the TPIRelationshipSync rows whose REL_ID equals the given value; no other column
     * narrows the delete.
     */
    public void deleteSyncFromTable(String relID, SDPService sdpService) {
        Map<String, Object> criteriaMap = new HashMap<>();
        criteriaMap.put("REL_ID", relID);
        sdpService.getDBHandler().deleteRecord("TPIRelationshipSync", criteriaMap, sdpService);
    }
    /**
     * Deletes the ProcessTicket rows whose ID column equals the given id.
     */
    public void deleteTicketMapping(Long woid, SDPService sdpService) {
        Map<String, Object> map = new HashMap();
        map.put("ID", woid);
        sdpService.getDBHandler().deleteRecord("ProcessTicket", map, sdpService);
    }

    /**
     * Sets the stored modification time for one entity, taking both values from props under the
     * keys "newModTime" and "entity"; a missing key puts null into the map. The
     * SDPConstants.isOPMMSPCentral flag chooses the table and the column spelling:
     * NewProcessTicket with TIME/ENTITY when set, ProcessTicket with Time/Entity otherwise.
     */
    public void updateModTime(Properties props, SDPService sdpService) {
        if (SDPConstants.isOPMMSPCentral) {
            Map<String, Object> modTime = new HashMap<>();
            Map<String, Object> criteria = new HashMap<>();
            modTime.put("TIME", props.getProperty("newModTime"));
            criteria.put("ENTITY", props.getProperty("entity"));
            sdpService.getDBHandler().updateRecord("NewProcessTicket", modTime, criteria, sdpService);
        } else {
            Map<String, Object> modTime = new HashMap<>();
            Map<String, Object> criteria = new HashMap<>();
            modTime.put("Time", props.getProperty("newModTime"));
            criteria.put("Entity", props.getProperty("entity"));
            sdpService.getDBHandler().updateRecord("ProcessTicket", modTime, criteria, sdpService);
        }
    }
    /**
     * Inserts one TPIRelationshipSync row using the column names that getTPIRelationshipData and
     * getRelationshipID read. INVERSE_RELATIONSHIP is stored as a boolean and LASTUPDATEDTIME as a
     * long, which the reader turns back into Boolean and Long through their string forms.
     */
    public void addTPIRelationshipMapping(long tpiid, Long rel_id, String parent, String child, String type, long updatedTime, boolean isInverse, String source, SDPService sdpService) {
        Map<String, Object> rowData = new HashMap<>();
        rowData.put("TPIID", tpiid);
        rowData.put("REL_ID", rel_id);
        rowData.put("PARENT_DEVICE", parent);
        rowData.put("CHILD_DEVICE", child);
        rowData.put("TPIRELATIONSHIP_TYPE_ID", type);
        rowData.put("INVERSE_RELATIONSHIP", isInverse);
        rowData.put("LASTUPDATEDTIME", updatedTime);
        rowData.put("SOURCE", source);
        sdpService.getDBHandler().addRecord("TPIRelationshipSync", rowData, sdpService);
    }

    /**
     * Deletes the mapping row for this device name within this TPIID. Any exception is logged at
     * SEVERE with only its message and is not rethrown, so callers cannot tell whether the delete
     * happened.
     */
    public void deleteNonMODeviceFromTable(long tpiid, String deviceName, SDPService sdpService) {
        try {
             Map<String, Object> criteriaMap = new HashMap<>();
             criteriaMap.put("TPIID", tpiid);
             criteriaMap.put("L2DeviceName", deviceName);
            sdpService.getDBHandler().deleteRecord("TPILayer2DeviceMapping", criteriaMap, sdpService);
        } catch (Exception e) {
            sdpService.getTpilogerr().log(Level.SEVERE, "SDP Relationship : deleteNonMODeviceFromTable() Exception :: " + e.getMessage());
       }
    }
    /**
     * Returns every TPIRelationshipSync row where the device appears as parent or as child, both
     * criteria being added with "or". Each map holds only REL_ID, PARENT_DEVICE and CHILD_DEVICE
     * as strings, and a column with a null value is left out.
     */
    public ArrayList<Map<String,String>> getAllRelIDforDevice(String deviceDetail, SDPService sdpService) {
        ArrayList<Map<String,String>> toRet = new ArrayList<>();
        String tableName = "TPIRelationshipSync";
        TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<>();
        TPICriteriaModel criteriaModel1 = new TPICriteriaModel("PARENT_DEVICE", deviceDetail, 0, "or");
        criteriaList.add(criteriaModel1);
        TPICriteriaModel criteriaModel2 = new TPICriteriaModel("CHILD_DEVICE", deviceDetail, 0, "or");
        criteriaList.add(criteriaModel2);
        List<Map<String, Object>> queryResult = sdpService.getDBHandler().queryRecordWithCustomCriteria(tableName, criteriaList, sdpService);
        for(Map<String, Object> rowData : queryResult) {
            Map<String,String> details = new HashMap<>();
            for(Map.Entry<String, Object> column : rowData.entrySet()) {
                if(column.getKey().equals("REL_ID") && column.getValue()!=null) {
                    details.put("REL_ID",column.getValue().toString());
                }  else if(column.getKey().equals("PARENT_DEVICE") && column.getValue()!=null) {
                    details.put("PARENT_DEVICE",column.getValue().toString());
                } else if(column.getKey().equals("CHILD_DEVICE") && column.getValue()!=null) {
                    details.put("CHILD_DEVICE",column.getValue().toString());
                }
            }
            toRet.add(details);
        }
        return toRet;
    }

    /**
     * Same search as getAllRelIDforDevice, with a third criterion that SOURCE equals "UPLINK",
     * added with "and"; how the three are grouped is left to the handler's
     * queryRecordWithCustomCriteria.
     */
    public ArrayList<Map<String,String>> getAllRelIDforDeviceWithUplink(String deviceDetail, SDPService sdpService) {
        ArrayList<Map<String,String>> toRet = new ArrayList<>();
        String tableName = "TPIRelationshipSync";
        TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<>();
        TPICriteriaModel criteriaModel1 = new TPICriteriaModel("PARENT_DEVICE", deviceDetail, 0, "or");
        criteriaList.add(criteriaModel1);
        TPICriteriaModel criteriaModel2 = new TPICriteriaModel("CHILD_DEVICE", deviceDetail, 0, "or");
        criteriaList.add(criteriaModel2);
        TPICriteriaModel criteriaModel3 = new TPICriteriaModel("SOURCE", "UPLINK", 0, "and");
        criteriaList.add(criteriaModel3);
        List<Map<String, Object>> queryResult = sdpService.getDBHandler().queryRecordWithCustomCriteria(tableName, criteriaList, sdpService);
        for(Map<String, Object> rowData : queryResult) {
            Map<String,String> details = new HashMap<>();
            for(Map.Entry<String, Object> column : rowData.entrySet()) {
                if(column.getKey().equals("REL_ID") && column.getValue()!=null) {
                    details.put("REL_ID",column.getValue().toString());
                }  else if(column.getKey().equals("PARENT_DEVICE") && column.getValue()!=null) {
                    details.put("PARENT_DEVICE",column.getValue().toString());
                } else if(column.getKey().equals("CHILD_DEVICE") && column.getValue()!=null) {
                    details.put("CHILD_DEVICE",column.getValue().toString());
                }
            }
            toRet.add(details);
        }
        return toRet;
    }
    /**
     * Lists the device names in TPILayer2DeviceMapping for one TPIID, in query order and with
     * duplicates kept. If the query or row handling throws, the error is logged and the names
     * gathered so far are returned, so an empty list can mean either no rows or a failed query.
     */
    public List getSyncedNonMODevicesForTPI(long tpiID, SDPService sdpService) {
        List nonMOlist = new ArrayList();
        try {
             Map<String, Object> criteriaMap = new HashMap<>();
             criteriaMap.put("TPIID", tpiID);
             List<Map<String,Object>> queryRecord = sdpService.getDBHandler().queryRecordWithCriteria("TPILayer2DeviceMapping",criteriaMap,sdpService);
            for (Map<String,Object> rowList : queryRecord ) {
                for(Map.Entry<String, Object> column : rowList.entrySet()) {
                    if (column.getKey().equals("L2DeviceName") && column.getValue()!= null ) {
                        String l2DeviceName = column.getValue().toString();
                        nonMOlist.add(l2DeviceName);
                    }
                }
            }
        } catch (Exception e) {
            sdpService.getTpilogerr().log(Level.SEVERE, "SDP Relationship : getSyncedNonMODevicesForTPI() Exception :: " + e.getMessage());
        }
        return nonMOlist;
    }
    /**
     * Inserts one device-name/CIID pair for a TPIID; getALLNonMODeviceCIID, getCIIDVsL2Name and
     * getSyncedNonMODevicesForTPI read these rows back.
     */
    public void addL2DeviceMapping(long tpiid, String ciid, String name, SDPService sdpService) {
        Map<String, Object> rowData = new HashMap<>();
        rowData.put("TPIID", tpiid);
        rowData.put("CIID", ciid);
        rowData.put("L2DeviceName", name);
        sdpService.getDBHandler().addRecord("TPILayer2DeviceMapping", rowData, sdpService);
    }
    
    /**
     * Static helper that returns a new empty map for a null or empty moid without calling the
     * service, and otherwise returns exactly what the service's getCiDetailsFromDB gives for that
     * moid.
     */
    public static Map<String, String> getCiDetailsFromDB(String moid, SDPService sdpService){
        Map<String, String> ciDetails = new HashMap<>();
        if (moid != null && !"".equals(moid)){
            ciDetails = sdpService.getCiDetailsFromDB(moid);
        }
        return ciDetails;
    }
}
