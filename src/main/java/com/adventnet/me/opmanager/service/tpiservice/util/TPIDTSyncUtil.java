/*
 * Helpers for downtime sync with a third-party integration: validating request fields, resolving
 * CI ids to managed-object names, and maintaining the TPI_CR_DT_MAP table. That table links a
 * change request and its third-party downtime id to an OpManager downtime id. All database work
 * goes through the TPIService's DB handler. addDTForCR calls getDTIDForCRSysID and deleteDTRecord
 * to replace an existing row for the same downtime id before inserting. Lookups return -1, an
 * empty string or an empty map rather than throwing when nothing is found or inputs are missing.
 */
package com.adventnet.me.opmanager.service.tpiservice.util;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIColumnModel;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICriteriaModel;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIJoinModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class TPIDTSyncUtil {
    /**
     * Returns an empty string when the fields are valid, otherwise the names of the failing
     * fields. A missing or empty DToperation returns just "DToperation", and a delete checks only
     * scheduleName. Any other operation reports every key whose value is null or empty, joined by
     * ", ". For example, {DToperation=add, scheduleName="", endTime=null} yields both names, in
     * the map's iteration order.
     */
    public static String validateDTFields(Map<String,String> fieldsToValidate) {
        TPIConstants.getDebugLogger().log("**** TPIDTSyncUtil: validateDTFields starts *****");
        TPIConstants.getDebugLogger().log("TPIDTSyncUtil: validateDTFields| fieldsToValidated: " +fieldsToValidate);
        String returnFields ="";
        List<String> invalidFields = new ArrayList<>();
        String dtOperation = fieldsToValidate.get("DToperation");
        TPIConstants.getDebugLogger().log("TPIDTSyncUtil: validateDTFields DToperation: " +dtOperation);
        if(dtOperation == null || dtOperation.isEmpty()){
            TPIConstants.getDebugLogger().log("TPIDTSyncUtil: validateDTFields invalidFields: DToperation");
            return "DToperation";
        }
        String scheduleName = fieldsToValidate.get("scheduleName");
        if ("delete".equalsIgnoreCase(dtOperation)){
            if(scheduleName == null || scheduleName.isEmpty()){
                TPIConstants.getDebugLogger().log("TPIDTSyncUtil: validateDTFields invalidFields: scheduleName: "+ scheduleName);
                return "scheduleName";
            }

        }else {
            for (Map.Entry<String,String> entry : fieldsToValidate.entrySet()) {
                if(entry.getValue() == null || entry.getValue().isEmpty()){
                    invalidFields.add(entry.getKey());
                }
            }
            returnFields = String.join(", ", invalidFields);
        }
        TPIConstants.getDebugLogger().log("TPIDTSyncUtil: validateDTFields invalidFields: " +returnFields);
        TPIConstants.getDebugLogger().log("**** TPIDTSyncUtil: validateDTFields ends *****");
        return returnFields;
    }
    /**
     * Returns a map with "deviceNameArray" (managed-object names matched for this integration) and
     * "unavailableCIID" (input CIIDs with no matching row). Both keys are absent when the service,
     * its settings or the array is missing, or when the query fails, so callers must handle an
     * empty map.
     */
    public static Map<String, String[] > ciidToMoNameConversion(String[] ciidArray, TPIService tpiService) {
        TPIConstants.getDebugLogger().log("**** TPIDTSyncUtil: ciidToMoNameConversion starts *****");
        Map<String, String[]> deviceDetails = new HashMap<>();
        String[] table = {"MANAGEDOBJECT", "TPICISYNCREPORT"};
        if(tpiService != null && tpiService.getTpiSettings() != null &&  ciidArray != null && ciidArray.length > 0) {
            Long tpiID = tpiService.getTpiSettings().getId();
            List<String> ciIdList = new ArrayList<>(Arrays.asList(ciidArray));
            List<String> deviceNameList = new ArrayList<>();
            List<String> ciMapList = new ArrayList<>();
            TPIConstants.getDebugLogger().log("TPIDTSync: ciidToMoNameConversion | tpiid: " +tpiID);
            TPIConstants.getDebugLogger().log("TPIDTSync: ciidToMoNameConversion | ciidArray: " +Arrays.toString(ciidArray));
            try {
                TPIModelList<TPIJoinModel> joinList = new TPIModelList<TPIJoinModel>();
                TPIModelList<TPICriteriaModel> joinCriteriaList1 = new TPIModelList<TPICriteriaModel>();
                TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<>();
                //Join Criteria for - MO(MOID) & TPICISYNCREPORT (RESOURCEID)
                TPICriteriaModel joinCriteriaModel1 = new TPICriteriaModel("MANAGEDOBJECT", "MOID",
                        new TPIColumnModel("TPICISYNCREPORT", "RESOURCEID"), 0, "", "CAST", "BIGINT");
                joinCriteriaList1.add(joinCriteriaModel1);
                TPIJoinModel joinModel = new TPIJoinModel(
                        "MANAGEDOBJECT", "TPICISYNCREPORT", joinCriteriaList1, TPIConstants.getInnerJoin());
                joinList.add(joinModel);
                //Criteria
                criteriaList = new TPIModelList<TPICriteriaModel>();
                // Filters to this integration's TPIID and compares RESOURCEID against "-1" and
                // CIID against the whole input array, using comparison codes 0, 1 and 8 passed to
                // TPICriteriaModel.
                TPICriteriaModel criteriaModel1 = new TPICriteriaModel("TPICISYNCREPORT", "TPIID", tpiID,
                        0, "");
                TPICriteriaModel criteriaModel2 = new TPICriteriaModel("TPICISYNCREPORT", "RESOURCEID", "-1",
                        1, "");
                TPICriteriaModel criteriaModel3 = new TPICriteriaModel("TPICISYNCREPORT", "CIID", ciidArray,
                        8, "");
                criteriaList.add(criteriaModel1);
                criteriaList.add(criteriaModel2);
                criteriaList.add(criteriaModel3);
                List<Map<String, Object>> queryRecord = tpiService.getDBHandler().joinAnyTablesWithCriAndQueryRecord(
                        table, criteriaList, joinList, tpiService);
                TPIConstants.getDebugLogger().log("TPIDTSync | getMoNameForAssetId | query Records: " + queryRecord);
                for (Map<String, Object> recordDtails : queryRecord) {
                    // Both lists grow in step, one entry per joined row, so a CIID matched by
                    // several rows adds several names.
                    String ciId = String.valueOf(recordDtails.get("TPICISYNCREPORT_CIID"));
                    ciMapList.add(ciId);
                    String moName = String.valueOf(recordDtails.get("MANAGEDOBJECT_NAME"));
                    deviceNameList.add(moName);
                }
                deviceDetails.put("deviceNameArray", deviceNameList.toArray(new String[0]));
                // removeAll drops every occurrence of a matched CIID; for example, input [A, B, C]
                // with rows for A and C leaves unavailableCIID [B].
                ciIdList.removeAll(ciMapList);
                deviceDetails.put("unavailableCIID", ciIdList.toArray(new String[0]));
                TPIConstants.getDebugLogger().log("TPIDTSync | getMoNameForAssetId | CIIDs present in TPICISyncreports table: " + ciMapList);
                TPIConstants.getDebugLogger().log("TPIDTSync | getMoNameForAssetId | Unavailable CIIDs (not mapped in OPM): " + ciIdList);
                TPIConstants.getDebugLogger().log("TPIDTSync | getMoNameForAssetId | deviceNameArray: " + deviceNameList);
            } catch (Exception e) {
                TPIConstants.getDebugLogger().log("TPIDTSync | Error occured in ciidToMoNameConversion: Error:" + e.getMessage());
            }
        }else{
                TPIConstants.getDebugLogger().log("TPIDTSync | Error occured in ciidToMoNameConversion: " +
                        "Either tpiservice or tpisettings or ciidArray is null or empty.");
        }
        TPIConstants.getDebugLogger().log("**** TPIDTSyncUtil: ciidToMoNameConversion ends *****");
        return deviceDetails;
    }

    /**
     * Looks up TPI_CR_DT_MAP by TPI_DOWNTIME_ID and returns OPM_DOWNTIME_ID, or -1 when no row has
     * one. With several rows, the last one read wins. The stored value must be a Long for the cast
     * to succeed.
     */
    public static long getDTIDForCRSysID(String sys_id, TPIService tpiService) {
        TPIConstants.getDebugLogger().log("**** TPIDTSyncUtil: getDTIDForCRSysID starts for sys_id:" + sys_id +" *****");
        long opmdtID = -1;
        Map<String,Object> criteriaMap = new HashMap<String,Object>();
        criteriaMap.put("TPI_DOWNTIME_ID", sys_id);
        List<Map<String, Object>> queryRecord = tpiService.getDBHandler().queryRecordWithCriteria("TPI_CR_DT_MAP",
                criteriaMap, tpiService);
        for(Map<String, Object> rowData :queryRecord) {
            for (Map.Entry<String, Object> column : rowData.entrySet()) {
                if (column.getKey().equals("OPM_DOWNTIME_ID") && column.getValue() != null) {
                    opmdtID = (long) column.getValue();
                }
            }
        }
        TPIConstants.getDebugLogger().log("**** TPIDTSyncUtil: getDTIDForCRSysID|DTID:" + opmdtID +"| ends *****");
        return opmdtID;
    }

    /**
     * Reverse of getDTIDForCRSysID: finds the TPI_DOWNTIME_ID for an OpManager downtime id. It
     * returns an empty string when nothing matches or when the service or its settings are absent.
     */
    public static String getCRSysIDForDTID(String opmdtID, TPIService tpiService) {
        TPIConstants.getDebugLogger().log("**** TPIDTSyncUtil: getCRSysIDForDTID starts for opmDTID:" + opmdtID +" *****");
        String cr_sysID = "";
        if( tpiService != null && tpiService.getTpiSettings() != null) {
            tpiService.getTpiSettings().getProductName();
            Map<String, Object> criteriaMap = new HashMap<String, Object>();
            criteriaMap.put("OPM_DOWNTIME_ID", opmdtID);
            List<Map<String, Object>> queryRecord = tpiService.getDBHandler().queryRecordWithCriteria("TPI_CR_DT_MAP",
                    criteriaMap, tpiService);
            for (Map<String, Object> rowData : queryRecord) {
                for (Map.Entry<String, Object> column : rowData.entrySet()) {
                    if (column.getKey().equals("TPI_DOWNTIME_ID") && column.getValue() != null) {
                        cr_sysID = (String) column.getValue();
                    }
                }
            }
        }
        TPIConstants.getDebugLogger().log("**** TPIDTSyncUtil: getCRSysIDForDTID|CRID / TPIDTID:" + cr_sysID +"| ends *****");
        return cr_sysID;
    }

    /**
     * Inserts one mapping row only when the service, settings and dt_id are present and opmDtID is
     * not the -1 not-found value; otherwise nothing is written. Any failure is logged to the
     * service's error logger, not thrown.
     */
    public static void addDTForCR(String cr_id, String dt_id, long opmDtID, TPIService tpiService) {
        try {
            TPIConstants.getDebugLogger().log("**** TPIDTSyncUtil: addDTForCR starts for CRID:" + cr_id + "; opmdtID:" +opmDtID + "dtID:" +dt_id +" *****");
            if (tpiService != null && tpiService.getTpiSettings() != null && dt_id != null && !dt_id.isEmpty() && opmDtID != -1) {
                // An existing row for the same dt_id is removed first, by its OpManager downtime
                // id, so repeated syncs replace the mapping instead of adding a second one.
                long existingOPMDTID = getDTIDForCRSysID(dt_id, tpiService);
                if (existingOPMDTID != -1) {
                    TPIConstants.getDebugLogger().log("TPIDTSyncUtil: addDTForCR: dt_id: " + dt_id + ", already exists in table with OPM DT ID: " + existingOPMDTID + ". Hence deleting the existing entry and add new entry.");
                    deleteDTRecord(String.valueOf(existingOPMDTID), tpiService);
                }
                Long tpiID = tpiService.getTpiSettings().getId();
                Map<String, Object> rowData = new HashMap<String, Object>();
                rowData.put("TPIID", tpiID);
                rowData.put("CHANGE_REQUEST_ID", cr_id);
                rowData.put("TPI_DOWNTIME_ID", dt_id);
                rowData.put("OPM_DOWNTIME_ID", opmDtID);
                tpiService.getDBHandler().addRecord("TPI_CR_DT_MAP", rowData, tpiService);
            }
            TPIConstants.getDebugLogger().log("**** TPIDTSyncUtil: addDTForCR ends *****");
        } catch(Exception e){
            tpiService.getTpilogerr().log(Level.SEVERE, "Error while executing DB Query - TPIDTSyncUtil - addDTIDForCRSysID: " + e.getMessage());
        }
    }

    /**
     * Removes every TPI_CR_DT_MAP row whose OPM_DOWNTIME_ID matches; errors go to the service's
     * error logger and are not rethrown.
     */
    public static void deleteDTRecord(String opmDTID, TPIService tpiService) {
        try {
            TPIConstants.getDebugLogger().log("**** TPIDTSyncUtil: deleteDTRecord starts for opmDTID:" + opmDTID + " *****");
            Map<String, Object> criteriaMap = new HashMap<String, Object>();
            criteriaMap.put("OPM_DOWNTIME_ID", opmDTID);
            tpiService.getDBHandler().deleteRecord("TPI_CR_DT_MAP", criteriaMap, tpiService);
            TPIConstants.getDebugLogger().log("**** TPIDTSyncUtil: deleteDTRecord ends *****");
        } catch(Exception e){
            tpiService.getTpilogerr().log(Level.SEVERE, "Error while executing DB Query - TPIDTSyncUtil - deleteDTForCR: " + e.getMessage());
        }
    }
}
