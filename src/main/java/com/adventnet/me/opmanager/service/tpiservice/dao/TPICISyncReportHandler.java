/*
 * Keeps one row per integration and resource in the TPICISYNCREPORT table recording the last CI
 * sync outcome, and turns those rows into report data. updateCISyncRecord first reads the newest
 * stored row through getCiDetailsFromDB. It then inserts or updates through the private addRecord
 * and updateRecord wrappers, which log database errors and swallow them. getCISyncReportData reads
 * every row for the integration's TPI id, builds one JSON object per visible row, and removes
 * matched entries from the caller's device map, so the devices left over are appended as "not
 * synced". One lazily created instance is shared through getInstance.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;

/**
 * Holds no per-request state of its own; everything it reads or writes lives in the
 * TPICISYNCREPORT table or in the TPIService passed to each call.
 */
public class TPICISyncReportHandler {
    /**
     * Picks the branch in updateCISyncRecord. ADD and UPDATE both insert or update depending on
     * whether a row already exists, and differ only in how ADDEDTIME is set. DELETE only updates
     * rows that already match.
     */
    public enum CI_Action { ADD, UPDATE, DELETE }
    private static TPICISyncReportHandler handle = null;

    /**
     * Creates the shared handler on the first call, while the field is still null, and returns the
     * same object afterwards; the lock is taken only on that first path.
     */
    public static TPICISyncReportHandler getInstance() {
        if (handle == null) {
            synchronized (TPICISyncReportHandler.class) {
                handle = new TPICISyncReportHandler();
            }
        }
        return handle;
    }

    /**
     * Records one sync outcome for a resource under the TPI id from service.getTpiSettings(). An
     * insert writes every column; an update changes only the columns placed in rowData, and leaves
     * APPLICATIONID, TABLENAME and TPIID as they are stored.
     */
    public void updateCISyncRecord(String resourceId, String ciName, String ciId, String ciType, CI_Action action, Boolean isSuccess, String message, Long elementId, String assetId, String applicationId, String tableName, TPIService service) {
        TPIConstants.getDebugLogger().log("-----TPICISyncReportHandler: updateCISyncRecord starts------");
        Map<String, Object> rowData = new HashMap<String, Object>();
        // Nothing is written when the resource id is null or empty, ciName is null, service or its
        // settings are missing, isSuccess is null, or the resource id equals the CI name ignoring
        // case. For example resourceId "101" with ciName "101" is skipped and only logged.
        if ((resourceId == null || resourceId.isEmpty()) || ciName == null || service == null || isSuccess == null || service.getTpiSettings() == null || resourceId.equalsIgnoreCase(ciName)) {
            if (service != null) {
                service.getTpilogerr().log(Level.INFO,"updateCISyncRecord: CI entries not updated in table, as value of MOID / CINAME / service / isSuccess is null, Data: service: " +service + "; MOID / ResourceId: " + resourceId + "; CINAME: " + ciName + "; CIID: " + ciId + "; CITYPE: " + ciType + "; ACTION: " + action + "; ISSUCCESS: " + isSuccess + "; MESSAGE: " + message);
            }
        } else {
            long tpiId = service.getTpiSettings().getId();
            TPIConstants.getDebugLogger().log("updateCISyncRecord: Data: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + "; CINAME: " + ciName + "; CIID: " + ciId + "; ASSETID: " + assetId + " CITYPE: " + ciType + "; ACTION: " + action + "; ISSUCCESS: " + isSuccess + "; MESSAGE: " + message);
            String[] ciTypeCriteria = new String[]{ "", ciType };
            // A successful sync must carry both a CI id and a CI type, or the method returns here
            // without writing anything and without the closing debug log. A failed sync (isSuccess
            // false) may carry null ids and is still recorded.
            if(isSuccess && (ciId == null || ciType == null)) {
                service.getTpilogerr().log(Level.INFO,"CIID or CITYPE is null for the CI: " + ciName + "; MOID / ResourceId: " + resourceId + "; CIID: " + ciId + "; ASSETID: " + assetId + "; CITYPE:" + ciType);
                return;
            }
            // The lookup always returns a map. When it is empty (the lookup failed) or reports no
            // row, ciIdFromDB stays "" and isRecordPresent false, so ADD and UPDATE fall back to
            // inserting a new row.
            Map<String, String> ciDetails = getCiDetailsFromDB(resourceId, service);
            String ciIdFromDB = "";
            boolean isRecordPresent = false;
            if (ciDetails != null && !ciDetails.isEmpty()) {
                ciIdFromDB = ciDetails.get("CIID");
                isRecordPresent = Boolean.parseBoolean(ciDetails.get("ISRECORDPRESENT"));
            }
            switch (action) {
                case ADD: {
                            // ADD on an existing row overwrites it in place and stamps both
                            // ADDEDTIME and LASTUPDATEDTIME with the current time. The report
                            // shows a row as "add" only when these two values are equal.
                            if (isRecordPresent) {
                                TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_ADD --> updateRecord: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + ", CIID: " + ciId + "; ASSETID: " + assetId + ", CITYPE: " + ciType);
                                rowData.put("CINAME", ciName);
                                rowData.put("CIID", ciId);
                                rowData.put("CITYPE", ciType);
                                rowData.put("ADDEDTIME", System.currentTimeMillis());
                                rowData.put("LASTUPDATEDTIME", System.currentTimeMillis());
                                rowData.put("ISSUCCESS", isSuccess);
                                rowData.put("MESSAGE", message);
                                rowData.put("ELEMENTID", elementId);
                                rowData.put("ASSETID", assetId);
                                // The criteria match every row with this TPI id and resource id,
                                // not only the newest row read by getCiDetailsFromDB, so all such
                                // rows receive the same values.
                                TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<TPICriteriaModel>();
                                TPICriteriaModel tpiId_criteria = new TPICriteriaModel("TPIID", tpiId, 0, "");
                                TPICriteriaModel moId_criteria = new TPICriteriaModel("RESOURCEID", resourceId, 0, "and");
                                criteriaList.add(tpiId_criteria);
                                criteriaList.add(moId_criteria);
                                updateRecord(rowData, criteriaList, service);
                            }else {
                                TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_ADD --> AddRecord: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + ", CIID: " + ciId + "; ASSETID: " + assetId + ", CITYPE: " + ciType);
                                // Only the insert paths set TPIID, APPLICATIONID, TABLENAME and
                                // RESOURCEID, and start a row with ISARCHIVED and ISDELETED false.
                                rowData.put("TPIID", tpiId);
                                rowData.put("ELEMENTID", elementId);
                                rowData.put("ASSETID", assetId);
                                rowData.put("APPLICATIONID", applicationId);
                                rowData.put("TABLENAME", tableName);
                                rowData.put("RESOURCEID", resourceId);
                                rowData.put("CINAME", ciName);
                                rowData.put("CIID", ciId);
                                rowData.put("CITYPE", ciType);
                                rowData.put("ADDEDTIME", System.currentTimeMillis());
                                rowData.put("LASTUPDATEDTIME", System.currentTimeMillis());
                                rowData.put("ISARCHIVED",false);
                                rowData.put("ISDELETED",false);
                                rowData.put("ISSUCCESS",isSuccess);
                                rowData.put("MESSAGE",message);
                                addRecord(rowData, service);
                            }
                            break;
                        }
                case UPDATE: {
                            // UPDATE with no stored row still inserts one. ADDEDTIME is left null,
                            // so the report shows it as "update" and not "add", using
                            // LASTUPDATEDTIME for the time.
                            if (!isRecordPresent) {
                                TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_UPDATE --> AddRecord: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + ", CIID: " + ciId + "; ASSETID: " + assetId + ", CITYPE: " + ciType);
                                rowData.put("TPIID", tpiId);
                                rowData.put("ELEMENTID", elementId);
                                rowData.put("ASSETID", assetId);
                                rowData.put("APPLICATIONID", applicationId);
                                rowData.put("TABLENAME", tableName);
                                rowData.put("RESOURCEID", resourceId);
                                rowData.put("CINAME", ciName);
                                rowData.put("CIID", ciId);
                                rowData.put("CITYPE", ciType);
                                rowData.put("ADDEDTIME", null);
                                rowData.put("LASTUPDATEDTIME", System.currentTimeMillis());
                                rowData.put("ISARCHIVED",false);
                                rowData.put("ISDELETED",false);
                                rowData.put("ISSUCCESS",isSuccess);
                                rowData.put("MESSAGE",message);
                                addRecord(rowData, service);
                            }else {
                                TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_UPDATE --> UpdateRecord: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + ", CIID: " + ciId + "; ASSETID: " + assetId + ", CITYPE: " + ciType);
                                // ciIdFromDB is never null here because getCiDetailsFromDB fills
                                // missing values with "", so equals is called on a string. If the
                                // CI id changed, for example stored "A1" and new "B2", ADDEDTIME
                                // is cleared and the report shows "update". If it matches,
                                // ADDEDTIME is not in rowData and keeps its stored value.
                                if (!ciIdFromDB.equals(ciId)) {
                                    rowData.put("ADDEDTIME", null);
                                }
                                rowData.put("CIID", ciId);
                                rowData.put("CITYPE", ciType);
                                rowData.put("CINAME", ciName);
                                rowData.put("LASTUPDATEDTIME", System.currentTimeMillis());
                                rowData.put("ISSUCCESS", isSuccess);
                                rowData.put("MESSAGE", message);
                                rowData.put("ELEMENTID", elementId);
                                rowData.put("ASSETID", assetId);
                                TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<TPICriteriaModel>();
                                TPICriteriaModel tpiId_criteria = new TPICriteriaModel("TPIID", tpiId, 0, "");
                                TPICriteriaModel moId_criteria = new TPICriteriaModel("RESOURCEID", resourceId, 0, "and");
                                criteriaList.add(tpiId_criteria);
                                criteriaList.add(moId_criteria);
                                updateRecord(rowData, criteriaList, service);
                            }
                            break;
                        }
                // DELETE never removes the row. It archives the row and replaces RESOURCEID with
                // -1, so later lookups by the old resource id no longer find it, and a later ADD
                // for that resource inserts a fresh row.
                case DELETE: {  TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_DELETE: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + ", CIID: " + ciId + "; ASSETID: " + assetId + ", CITYPE: " + ciType + ", isSuccess:" + isSuccess);
                                rowData.put("RESOURCEID", -1L);
                                rowData.put("LASTUPDATEDTIME", System.currentTimeMillis());
                                rowData.put("ISARCHIVED", true);
                                // Logging only: prints the permission string and its third
                                // character when a permission string is set.
                                if (service.getTpiSettings().getAsset_permission() != null) {
                                     TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_DELETE: SNOW Assetpermission: " + service.getTpiSettings().getAsset_permission() + "; getAsset_permission().charAt(2):" + service.getTpiSettings().getAsset_permission().charAt(2));
                                }
                                TPIConstants.getDebugLogger().log("updateCISyncRecord: CI_DELETE: SDP deleteCIAuto: " + service.getTpiSettings().getTPIPropValueWithKey("deleteCIAuto"));
                                // Deletion counts as disabled in two cases: the asset permission
                                // string has a third character other than '1', or deleteCIAuto is
                                // set to a non-empty value that Boolean.parseBoolean reads as
                                // false (anything but "true", ignoring case). Then ISSUCCESS is
                                // stored as null, and getCISyncReportData skips rows with a null
                                // ISSUCCESS. For example deleteCIAuto "no" hides the archived row
                                // from the report.
                                if ((service.getTpiSettings().getAsset_permission() != null && service.getTpiSettings().getAsset_permission().charAt(2) != '1') || (service.getTpiSettings().getTPIPropValueWithKey("deleteCIAuto") != null && !service.getTpiSettings().getTPIPropValueWithKey("deleteCIAuto").isEmpty() && !Boolean.parseBoolean(service.getTpiSettings().getTPIPropValueWithKey("deleteCIAuto")))) {
                                    rowData.put("ISDELETED", false);
                                    rowData.put("ISSUCCESS", null);
                                }else {
                                    // isSuccess cannot be null here because of the guard at the
                                    // top, so unboxing it is fine; ISDELETED follows the sync
                                    // result.
                                    if (isSuccess) {
                                        rowData.put("ISDELETED", true);
                                    }else {
                                        rowData.put("ISDELETED", false);
                                    }
                                    rowData.put("ISSUCCESS", isSuccess);
                                }
                                rowData.put("MESSAGE", message);
                                TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<TPICriteriaModel>();
                                TPICriteriaModel tpiId_criteria = new TPICriteriaModel("TPIID", tpiId, 0, "");
                                TPICriteriaModel moId_criteria = new TPICriteriaModel("RESOURCEID", resourceId, 0, "and");
                                criteriaList.add(tpiId_criteria);
                                criteriaList.add(moId_criteria);
                                updateRecord(rowData, criteriaList, service);
                            break;
                        }
            }
        }
        // Reached after every switch branch and after the invalid-input log, but not after the
        // early return for a successful sync with a missing CI id or type.
        TPIConstants.getDebugLogger().log("-----TPICISyncReportHandler: updateCISyncRecord ends------");
    }

    /**
     * Returns string values under CIID, ASSETID, CITYPE, CINAME, ADDEDTIME and ISRECORDPRESENT for
     * the newest row matching this TPI id and resource id. Missing columns become "". When the
     * query throws, the map comes back empty instead, and callers read that as "no record".
     */
    public Map<String,String> getCiDetailsFromDB(String resourceId, TPIService service) {
        TPIConstants.getDebugLogger().log("--------TPICISyncReportHandler: getCiDetailsFromDB starts------");
        Map<String,String> ciDetails = new HashMap<String,String>();
        // All of the following are required before querying: a non-empty resource id, a service,
        // settings, and a non-null settings id. Otherwise the fallback map below is returned.
        if ((resourceId != null && !resourceId.isEmpty()) && service != null && service.getTpiSettings() != null && service.getTpiSettings().getId() != null) {
            String ciID = "";
            String ciType = "";
            String ciName = "";
            Long addedTime = null;
            String isRecordPresent = "false";
            String assetId = "";
            long tpiId = service.getTpiSettings().getId();
            try {
                TPIConstants.getDebugLogger().log("getCiDetailsFromDB: Data: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId);
                TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<TPICriteriaModel>();
                TPICriteriaModel tpiId_criteria = new TPICriteriaModel("TPIID", tpiId, 0, "and");
                TPICriteriaModel moId_criteria = new TPICriteriaModel("RESOURCEID", resourceId, 0, "and");
                criteriaList.add(tpiId_criteria);
                criteriaList.add(moId_criteria);
                // Only the first row of the result is read, so the LASTUPDATEDTIME sort decides
                // which row wins when several rows match the same TPI id and resource.
                List<Map<String, Object>> queryResult = service.getDBHandler().sortedQueryRecordWithCustomCriteria("TPICISYNCREPORT", "LASTUPDATEDTIME", false, criteriaList, service);
                if (queryResult != null && !queryResult.isEmpty()) {
                    // The casts expect CIID, CITYPE, CINAME and ASSETID as String and ADDEDTIME as
                    // Long. Any other column type throws ClassCastException, which the catch below
                    // turns into an empty result.
                    ciID = queryResult.get(0).get("CIID") != null ? (String) queryResult.get(0).get("CIID") : "";
                    ciType = queryResult.get(0).get("CITYPE") != null ? (String) queryResult.get(0).get("CITYPE") : "";
                    ciName = queryResult.get(0).get("CINAME") != null ? (String) queryResult.get(0).get("CINAME") : "";
                    addedTime = queryResult.get(0).get("ADDEDTIME") != null ? (Long) queryResult.get(0).get("ADDEDTIME") : null;
                    assetId = queryResult.get(0).get("ASSETID") != null ? (String) queryResult.get(0).get("ASSETID") : "";
                    isRecordPresent = "true";
                }
                TPIConstants.getDebugLogger().log("getCiDetailsFromDB: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + "; CIID: " + ciID + "; CITYPE: " + ciType + "; CINAME:" + ciName + "; ADDEDTIME:" + addedTime + "; ASSETID: " + assetId);
                ciDetails.put("CIID", ciID);
                ciDetails.put("ASSETID", assetId);
                ciDetails.put("CITYPE", ciType);
                ciDetails.put("CINAME", ciName);
                // When a row was found but ADDEDTIME is null, String.valueOf stores the
                // four-character string "null", not a null reference. The fallback path below
                // stores a real null instead.
                ciDetails.put("ADDEDTIME", String.valueOf(addedTime));
                ciDetails.put("ISRECORDPRESENT", isRecordPresent);
            } catch (Exception e) {
                service.getTpilogerr().log(Level.SEVERE, "Error while executing DB Query - TPICISync - getCiDetailsFromDB: TPIID: " + tpiId + "; MOID / ResourceId: " + resourceId + "; ErrorMessage: " + e.getMessage());
            }
            TPIConstants.getDebugLogger().log("--------TPICISyncReportHandler: getCiDetailsFromDB ends------");
            return ciDetails;
        }
        // Defaults for invalid input mirror a "not found" result, so updateCISyncRecord would
        // insert. That method never gets here, though, because its own guard rejects the same
        // inputs first.
        ciDetails.put("CIID", "");
        ciDetails.put("ASSETID", "");
        ciDetails.put("CITYPE", "");
        ciDetails.put("CINAME", "");
        ciDetails.put("ADDEDTIME", null);
        ciDetails.put("ISRECORDPRESENT", "false");
        if (service != null) {
            service.getTpilogerr().log(Level.INFO,"getCiDetailsFromDB: Returns CI details as empty value as service / MOID value is null, Data: service: " +service + "; MOID / ResourceId: " + resourceId);
        }
        return ciDetails;
    }

    /**
     * Builds one JSON object per visible row for this TPI id, then one "not synced" object per
     * device left in opmDeviceDetails. The caller's map is modified: each matched device is
     * removed. A bad timeFormatStr makes the SimpleDateFormat constructor throw before any query
     * runs.
     */
    public JSONArray getCISyncReportData(Map<String, Map<String, Object>> opmDeviceDetails, String timeFormatStr, Locale locale, TPIService service) {
        TPIConstants.getDebugLogger().log("---------TPICISyncReportHandler: getCISyncReportData starts---------");
        SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatStr, locale);
        JSONArray reportData = new JSONArray();

        if (service != null && service.getTpiSettings() != null) {
            long tpiId = service.getTpiSettings().getId();
            try {
                TPIConstants.getDebugLogger().debugLog("getCISyncReportData: TPIID: " + tpiId + "; MOIDMAP: " + opmDeviceDetails.toString());
                TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<TPICriteriaModel>();
                TPICriteriaModel tpiId_criteria = new TPICriteriaModel("TPIID", tpiId, 0, "and");
                criteriaList.add(tpiId_criteria);
                List<Map<String, Object>> queryResult = service.getDBHandler().sortedQueryRecordWithCustomCriteria("TPICISYNCREPORT", "LASTUPDATEDTIME", false, criteriaList, service);
                if (queryResult != null && !queryResult.isEmpty()) {
                    for (Map<String, Object> rowData : queryResult) {
                        Map<String, Object> details = new HashMap<String, Object>();
                        Long addedTime = null;
                        Long lastUpdatedTime = null;
                        Boolean isArchived = null;

                        // Skip CIs that belong to the OPU application
                        String opuApplicationID = String.valueOf(RDBDataStore.getInstance().getApplicationID(RDBConstants.ITOMApplication.OPU));
                        // A row is shown only if ISSUCCESS is non-null, which hides deletions
                        // stored with auto-delete turned off, and its APPLICATIONID is null or
                        // differs from the OPU application id.
                        if (rowData.get("ISSUCCESS") != null && (rowData.get("APPLICATIONID") == null || (rowData.get("APPLICATIONID") != null && !rowData.get("APPLICATIONID").toString().equals(opuApplicationID)))) {
                            details.put("status", (Boolean) rowData.get("ISSUCCESS") ? TPIConstants.TPI_CISYNC_REPORT.get("success") : TPIConstants.TPI_CISYNC_REPORT.get("error"));

                            if (rowData.get("RESOURCEID") != null) {
                                // RESOURCEID is read as a String. Archived rows hold -1 here,
                                // written as a long by the DELETE branch of updateCISyncRecord.
                                String resourceId = (String) rowData.get("RESOURCEID");
                                details.put("moId", resourceId);
                                //Set device details
                                if (opmDeviceDetails.containsKey(resourceId)) {
                                Map<String, Object> deviceNameMap = opmDeviceDetails.get(resourceId); 
                                details.put("OPM_deviceName", deviceNameMap.get("DISPLAYNAME"));
                        				details.put("moName", deviceNameMap.get("NAME"));
                        				details.put("OPM_category", deviceNameMap.get("CATEGORY"));
                                opmDeviceDetails.remove(resourceId);
                                }else {
                                    // set with empty values
                                    details.put("OPM_deviceName", "");
				                            details.put("moName", "");
                        				details.put("OPM_category", "");
                                }

                            }
                            if (rowData.get("CINAME") != null) {
                                details.put("ciName", rowData.get("CINAME"));
                            }
                            // Use AssetID if CIID does not exist
                            if (rowData.get("CIID") != null && !rowData.get("CIID").equals("")) {
                                details.put("ciId", rowData.get("CIID"));
                            } else if (rowData.get("ASSETID") != null && !rowData.get("ASSETID").equals("")) {
                                details.put("ciId", rowData.get("ASSETID"));
                            } else {
                                details.put("ciId", "");
                            }

                            if (rowData.get("CITYPE") != null) {
                                details.put("ciType", rowData.get("CITYPE"));
                            }
                            if (rowData.get("ADDEDTIME") != null) {
                                addedTime = (Long) rowData.get("ADDEDTIME");
                            }
                            if (rowData.get("LASTUPDATEDTIME") != null) {
                                lastUpdatedTime = (Long) rowData.get("LASTUPDATEDTIME");
                            }
                            if (rowData.get("ISARCHIVED") != null) {
                                isArchived = (Boolean) rowData.get("ISARCHIVED");
                            }
                            if (rowData.get("MESSAGE") != null) {
                                details.put("message", rowData.get("MESSAGE"));
                            }

                            // display resync icon for all
                            if (isArchived != null && isArchived) {
                                details.put("action", TPIConstants.TPI_CISYNC_REPORT.get("delete"));
                                details.put("mSeconds", lastUpdatedTime);
                                details.put("time", timeFormat.format(new Date(lastUpdatedTime)));
                            } else if (addedTime != null && addedTime.equals(lastUpdatedTime)) {
                                details.put("action", TPIConstants.TPI_CISYNC_REPORT.get("add"));
                                details.put("mSeconds", addedTime);
                                details.put("time", timeFormat.format(new Date(addedTime)));
                            } else {
                                details.put("action", TPIConstants.TPI_CISYNC_REPORT.get("update"));
                                details.put("mSeconds", lastUpdatedTime);
                                details.put("time", timeFormat.format(new Date(lastUpdatedTime)));
                            }
                            details.put("resync", "ReSync");
                            // Only when the configured product name equals this literal, ignoring
                            // case, are the two static SDPConstants flags copied into the row.
                            // When the v3 flag is true, the "synced" label replaces the add,
                            // update or delete action chosen above.
                            if(service.getTpiSettings().getProductName().equalsIgnoreCase("SDPRESTAPI")){
                            	details.put("isV3CISyncedAsAsset",SDPConstants.isCISyncedAsAsset);
                            	details.put("isSDPCMDBApiV3",SDPConstants.isSDPCMDBApiV3);
                      		  if(SDPConstants.isSDPCMDBApiV3){
                              	//For V3 Api Action needs to be Synced instead of Add,Update
                      			  details.put("action",TPIConstants.TPI_CISYNC_REPORT.get("synced"));
                      		  }
                              }
                            reportData.put(details);
                        }
                    }
                    //Remaining devices
                    for (Map.Entry<String, Map<String, Object>> moMap : opmDeviceDetails.entrySet()) {
                        Map<String, Object> details = new HashMap<String, Object>();
                        Map<String, Object> deviceDetails = moMap.getValue();

                        // Placeholder text fills every CI field. mSeconds is 0 so the numeric
                        // field is still present for these devices.
                        details.put("status", "not synced");
                        details.put("moId", moMap.getKey());
                        details.put("OPM_deviceName", deviceDetails.get("DISPLAYNAME"));
				        details.put("OPM_category", deviceDetails.get("CATEGORY"));
						details.put("moName", deviceDetails.get("NAME"));
                        details.put("ciName", "not synced");
                        details.put("ciId", "not synced");
                        details.put("ciType", "not synced");
                        details.put("message", "not synced");
                        details.put("action", "not synced");
                        details.put("mSeconds", 0);
                        details.put("time", "not synced");

                        reportData.put(details);
                    }
                }
            } catch (Exception e) {
                service.getTpilogerr().log(Level.SEVERE, "Error while executing DB Query - TPICISync - getCISyncReportData: TPIID: " + tpiId + "; Error Message: " + e.getMessage());
                throw e;
            }

        } else if (service != null) service.getTpilogerr().log(Level.INFO,"getCISyncReportData: Returns empty report data as service / service.getTpiSettings is null, Data: service");
        TPIConstants.getDebugLogger().debugLog("getCISyncReportData: reportData: " + reportData);
        TPIConstants.getDebugLogger().log("---------TPICISyncReportHandler: getCISyncReportData ends---------");
        return reportData;
    }

    /**
     * Inserts one row into TPICISYNCREPORT. Failures are logged at SEVERE and swallowed, so
     * updateCISyncRecord carries on as if the insert succeeded.
     */
    private void addRecord(Map<String, Object> rowData, TPIService service){
        try {
            service.getDBHandler().addRecord("TPICISYNCREPORT", rowData, service);
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Error while executing DB Query - TPICISync - addRecord: " + e.getMessage());
        }
    }

    /**
     * Applies rowData to every row the criteria match. As with addRecord, a failure is only logged
     * and the caller is not told.
     */
    private void updateRecord(Map<String, Object> rowData, TPIModelList<TPICriteriaModel> criteriaList, TPIService service) {
        try {
            service.getDBHandler().updateRecordWithCustomCriteria("TPICISYNCREPORT", rowData, criteriaList, service);
        } catch (Exception e) {
            service.getTpilogerr().log(Level.SEVERE, "Error while executing DB Query - TPICISync - updateRecord: " +  e.getMessage());
        }
    }
}
