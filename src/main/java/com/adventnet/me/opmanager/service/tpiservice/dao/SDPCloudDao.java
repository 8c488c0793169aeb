/*
 * Reads and writes sync bookkeeping rows through the DB handler that each caller's SDPODService
 * supplies; the class itself keeps no data beyond its shared instance. Write and delete methods
 * build a column-name map and pass it to addRecord or deleteRecord. Query methods pass a table
 * name, and optionally equality criteria, then walk each returned row's entries by column key,
 * pulling out two or three columns into lookup maps or lists. The tables touched are the layer-2
 * device mapping, the CI sync report, CI types, relationship sync and the asset map.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPODService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class SDPCloudDao {
    
    /**
     * Shared instance handed out by getInstance; it stays null until the first call.
     */
    private static SDPCloudDao handle = null;
    
    /**
     * Creates the instance when handle is still null, then keeps returning that same object on
     * later calls.
     */
    public static SDPCloudDao getInstance(){
        if(handle == null){
            synchronized (SDPCloudDao.class){
                handle = new SDPCloudDao();
            }
        }
        return handle;
    } 
    /**
     * Stores one row linking a TPI id, a CI id and a layer-2 device name; getALLNonMODeviceCIID
     * and getCIIDVsL2Name read these rows back.
     */
    public void addL2DeviceMapping(long tpiid , String ciid , String name,SDPODService service) {
        Map<String,Object> rowData = new HashMap<>();
        rowData.put("TPIID",tpiid);
        rowData.put("CIID",ciid);
        rowData.put("L2DeviceName",name);
        service.getDBHandler().addRecord("TPILayer2DeviceMapping", rowData,service);

    }

    /**
     * Builds a RESOURCEID to CIID lookup over every row of the CI sync report, returned as a raw
     * HashMap of String to String.
     */
    public HashMap getMOIDVsCIID(SDPODService service) {

        HashMap retMap = new HashMap();
        List<Map<String,Object>> queryRecord = service.getDBHandler().queryRecord("TPICISYNCREPORT",service);
        for(Map<String,Object> rowList : queryRecord){
        	String moid = null;
        	String assetid = null;
        	for( Map.Entry<String,Object> column : rowList.entrySet()){
        		// A null or empty column leaves moid or assetid null, so that row is skipped
        		// below; other column names are ignored.
        		if(column.getKey().equals("RESOURCEID") && column.getValue() != null && !column.getValue().toString().equals("")){
        			moid = column.getValue().toString();
        			continue;
        		}
        		if(column.getKey().equals("CIID") && column.getValue() != null && !column.getValue().toString().equals("")){
        			assetid = column.getValue().toString();
        			continue;
        		}
        	}
        	// When two rows share a RESOURCEID, the later row in the query result overwrites the
        	// earlier one; e.g. rows (301, 9001) then (301, 9002) leave 301 mapped to 9002.
        	if(moid != null && assetid != null){
        		retMap.put(moid,assetid);
        	}
        }
       
        return retMap;
    }

    /**
     * Same scan as getMOIDVsCIID with key and value swapped, so a CIID that appears in several
     * rows keeps the RESOURCEID of the last such row.
     */
    public HashMap getCIIDVsMOIDMap(SDPODService service) {
        HashMap retMap = new HashMap();
        List<Map<String,Object>> queryRecord = service.getDBHandler().queryRecord("TPICISYNCREPORT",service);
        for(Map<String,Object> rowList : queryRecord){
        	String moid = null;
        	String assetid = null;
        	for( Map.Entry<String,Object> column : rowList.entrySet()){
        		if(column.getKey().equals("RESOURCEID") && column.getValue() != null && !column.getValue().toString().equals("")){
        			moid = column.getValue().toString();
        			continue;
        		}
        		if(column.getKey().equals("CIID") && column.getValue() != null && !column.getValue().toString().equals("")){
        			assetid = column.getValue().toString();
        			continue;
        		}
        	}
        	if(moid != null && assetid != null){
        		retMap.put(assetid,moid);
        	}
        }
        return retMap;    
        }

    /**
     * Looks up the CITypeID for a CI_Type value, converting it to text with String.valueOf so
     * numeric ids come back as strings.
     */
    public String getCITypeID(String category , SDPODService service) {
        // Stays empty when no row matches or the column is null, so callers receive "" rather than
        // null.
        String id = new String();
        Map<String,Object> criteriaMap  = new HashMap<>();
        criteriaMap.put("CI_Type",category);
        List<Map<String,Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("SDPODCITypes",criteriaMap,service);
        for(Map<String,Object> rowData : queryRecord){
          	for( Map.Entry<String,Object> column : rowData.entrySet()){
        		// If several rows match, the last non-null CITypeID wins.
        		if(column.getKey().equals("CITypeID") && column.getValue() != null){
        		    id = String.valueOf(column.getValue());
        		    }
        		}
        } 
        return id;
    }

    /**
     * Same lookup as getCITypeID but reads the ApiName column; the result is "" when nothing
     * matches.
     */
    public String getCIApiName(String ciType , SDPODService service) {
        String apiName = new String();
        Map<String,Object> criteriaMap  = new HashMap<>();
        criteriaMap.put("CI_Type",ciType);
        List<Map<String,Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("SDPODCITypes",criteriaMap,service);
        for(Map<String,Object> rowData : queryRecord){
          	for( Map.Entry<String,Object> column : rowData.entrySet()){
        		if(column.getKey().equals("ApiName") && column.getValue() != null){
        		    // The cast throws ClassCastException if the handler returns a non-String value
        		    // for ApiName.
        		    apiName = (String) column.getValue();
        		    }
        		}
        }
        return apiName;
    }

	/**
	 * Finds the REL_ID of the relationship row matching this TPI, parent and child; -1 signals
	 * that no matching row or no non-null REL_ID was found.
	 */
	public long getRelationshipID(Long tpiId, String parent, String child, SDPODService service) {
		long rel_id = -1;
		 Map<String,Object> criteriaMap  = new HashMap<>();
	        criteriaMap.put("TPIID",tpiId);
	        criteriaMap.put("PARENT_DEVICE",parent);
	        criteriaMap.put("CHILD_DEVICE",child);
	        List<Map<String,Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("TPIRelationshipSync",criteriaMap,service);
	        for(Map<String,Object> rowData : queryRecord){
	          	for( Map.Entry<String,Object> column : rowData.entrySet()){
	        		if(column.getKey().equals("REL_ID") && column.getValue() != null){
	        		    // The cast expects the handler to return REL_ID as a Long; any other
	        		    // numeric type throws ClassCastException.
	        		    rel_id = (Long) column.getValue();
	        		    }
	        		}
	        }
		return rel_id;
	}

	/**
	 * Removes every relationship sync row whose REL_ID equals relID, passed here as a String
	 * criterion.
	 */
	public void deleteSyncFromTable(String relID, SDPODService service) {
		Map<String,Object> criteriaMap  = new HashMap<>();
        criteriaMap.put("REL_ID",relID);
      service.getDBHandler().deleteRecord("TPIRelationshipSync", criteriaMap,service);
	}

	/**
	 * Inserts one relationship sync row; getTPIRelationshipData later reads these same columns
	 * back under its own map keys.
	 */
	public void addTPIRelationshipMapping(long tpiid, Long rel_id , String parent , String child , String type, long updatedTime,
											boolean isInverse, String source ,SDPODService service){
		Map<String,Object> rowData = new HashMap<String, Object>();
        rowData.put("TPIID",tpiid);
        rowData.put("REL_ID",rel_id);
        rowData.put("PARENT_DEVICE",parent);
        rowData.put("CHILD_DEVICE",child);
        rowData.put("TPIRELATIONSHIP_TYPE_ID",type);
        // Stored as a boolean; the reader rebuilds it from its text form with Boolean.valueOf.
        rowData.put("INVERSE_RELATIONSHIP",isInverse);
        rowData.put("LASTUPDATEDTIME",updatedTime);
        rowData.put("SOURCE", source);
        service.getDBHandler().addRecord("TPIRelationshipSync", rowData,service);
	}

	/**
	 * Maps layer-2 device name to CIID for one TPI.
	 */
	public HashMap getALLNonMODeviceCIID(long tpiId, SDPODService service) {
		HashMap retMap = new HashMap();
        Map<String,Object> criteriaMap  = new HashMap<>();
        criteriaMap.put("TPIID",tpiId);
        List<Map<String,Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("TPILayer2DeviceMapping",criteriaMap,service);
        for(Map<String,Object> rowList : queryRecord){
        	// The empty string marks a missing column, so a row lacking either value, or holding
        	// an empty one, is not added.
        	String l2DeviceName = "";
        	String ciId = "";
        	for(Map.Entry<String,Object> column : rowList.entrySet()){
        		if(column.getKey().equals("L2DeviceName") && column.getValue() != null){
        			l2DeviceName = column.getValue().toString();
        			continue;
        		}
        		if(column.getKey().equals("CIID") && column.getValue() != null){
        			ciId = column.getValue().toString();
        			continue;
        		}
        	}
        	// Duplicate device names resolve to the last row returned.
        	if(!l2DeviceName.equals("") && !ciId.equals("")){
        		retMap.put(l2DeviceName,ciId);
        	}
        }
       
        return retMap;
	 }

	/**
	 * Reverse of getALLNonMODeviceCIID for the same TPI: CIID to layer-2 device name, with the
	 * same empty-value skipping and last-row-wins rule.
	 */
	public HashMap getCIIDVsL2Name(long tpiId, SDPODService service) {
		HashMap retMap = new HashMap();
        Map<String,Object> criteriaMap  = new HashMap<>();
        criteriaMap.put("TPIID",tpiId);
        List<Map<String,Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("TPILayer2DeviceMapping",criteriaMap,service);
        for(Map<String,Object> rowList : queryRecord){
        	String l2DeviceName = "";
        	String ciId = "";
        	for(Map.Entry<String,Object> column : rowList.entrySet()){
        		if(column.getKey().equals("L2DeviceName") && column.getValue() != null){
        			l2DeviceName = column.getValue().toString();
        			continue;
        		}
        		if(column.getKey().equals("CIID") && column.getValue() != null){
        			ciId = column.getValue().toString();
        			continue;
        		}
        	}
        	if(!l2DeviceName.equals("") && !ciId.equals("")){
        		retMap.put(ciId,l2DeviceName);
        	}
        }
       
        return retMap;
	}
	/**
	 * Static, so it can be called without getInstance; records one MOID to ASSETID pair in the
	 * asset map.
	 */
	public static void addAssetDetailinDB(long moid, long ciid , SDPODService service) {

        Map<String,Object> rowData = new HashMap<>();
        rowData.put("MOID",moid);
        rowData.put("ASSETID",ciid);
        service.getDBHandler().addRecord("SDPODAssetMap", rowData,service);
    }

	/**
	 * Deletes the mapping row for one device under one TPI.
	 */
	public void deleteNonMODeviceFromTable(long tpiid, String deviceName, SDPODService service) {
		try {
			Map<String, Object> criteriaMap = new HashMap<>();
			criteriaMap.put("TPIID", tpiid);
			criteriaMap.put("L2DeviceName", deviceName);
			service.getDBHandler().deleteRecord("TPILayer2DeviceMapping", criteriaMap, service);
		} catch (Exception e) {
			service.getTpilogerr().log(Level.SEVERE,
					"SDPOD  Relationship : deleteNonMODeviceFromTable() Exception :: " + e.getMessage());
		}
	}
	/**
	 * Lists the layer-2 device names recorded for one TPI, one entry per row with a non-null name,
	 * duplicates included.
	 */
	public List getSyncedNonMODevicesForTPI(long tpiID, SDPODService service){
		
		List nonMOlist = new ArrayList();
		try {
			Map<String, Object> criteriaMap = new HashMap<>();
			criteriaMap.put("TPIID", tpiID);
			List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("TPILayer2DeviceMapping", criteriaMap, service);
			for(Map<String, Object> rowList : queryRecord) {
				for (Map.Entry<String, Object> column : rowList.entrySet()) {
					if (column.getKey().equals("L2DeviceName") && column.getValue() != null) {
						String l2DeviceName = column.getValue().toString();
						nonMOlist.add(l2DeviceName);
					}
				}
			}

		}catch(Exception e){
			service.getTpilogerr().log(Level.SEVERE,
			        "SDP OD Relationship : getSyncedNonMODevicesForTPI() Exception :: "+e.getMessage());
		}
		 return nonMOlist;
	}

    
    /**
     * Fetches the relationship rows that name deviceDetail as parent or child, each reduced to
     * REL_ID, PARENT_DEVICE and CHILD_DEVICE as strings.
     */
    public ArrayList<Map<String,String>> getAllRelIDforDevice(String deviceDetail, SDPODService service){
    	ArrayList<Map<String, String>> toRet = new ArrayList<>();
    	String tableName = "TPIRelationshipSync";
    	TPIModelList<TPICriteriaModel>criteriaList = new TPIModelList<>();
    	// Both criteria carry the same device value and the "or" tag; the handler's
    	// custom-criteria query decides how the tags combine them.
    	TPICriteriaModel criteriaModel1 = new TPICriteriaModel("PARENT_DEVICE",deviceDetail,0,"or");
    	criteriaList.add(criteriaModel1);
    	TPICriteriaModel criteriaModel2 = new TPICriteriaModel("CHILD_DEVICE",deviceDetail,0,"or");
    	criteriaList.add(criteriaModel2);
    	
    	List<Map<String, Object>> queryResult = service.getDBHandler().queryRecordWithCustomCriteria(tableName, criteriaList, service);
		for (Map<String, Object> rowData : queryResult) {
			Map<String,String> details = new HashMap<>();
			// Only non-null columns are copied, so a map may lack some of the three keys and
			// consumers must allow for that.
			for (Map.Entry<String, Object> column : rowData.entrySet()) {
				if (column.getKey().equals("REL_ID") && column.getValue() != null) {
					details.put("REL_ID", column.getValue().toString());
					continue;
				}
				if (column.getKey().equals("PARENT_DEVICE") && column.getValue() != null) {
					details.put("PARENT_DEVICE", column.getValue().toString());
					continue;
				}
				if (column.getKey().equals("CHILD_DEVICE") && column.getValue() != null) {
					details.put("CHILD_DEVICE", column.getValue().toString());
					continue;
				}
			}
			// A map is added for every returned row, even when none of the three columns was
			// found.
			toRet.add(details);
		}
    			
    	return toRet; 
    }
    
    /**
     * Same as getAllRelIDforDevice with one more criterion on SOURCE equal to "UPLINK", tagged
     * "and".
     */
    public ArrayList<Map<String,String>> getAllRelIDforDeviceWithUplink(String deviceDetail, SDPODService service){
    	ArrayList<Map<String, String>> toRet = new ArrayList<>();
    	String tableName = "TPIRelationshipSync";
    	TPIModelList<TPICriteriaModel>criteriaList = new TPIModelList<>();
    	TPICriteriaModel criteriaModel1 = new TPICriteriaModel("PARENT_DEVICE",deviceDetail,0,"or");
    	criteriaList.add(criteriaModel1);
    	TPICriteriaModel criteriaModel2 = new TPICriteriaModel("CHILD_DEVICE",deviceDetail,0,"or");
    	criteriaList.add(criteriaModel2);
    	// This criterion restricts results to rows with SOURCE "UPLINK", the source value that
    	// addTPIRelationshipMapping can store.
    	TPICriteriaModel criteriaModel3 = new TPICriteriaModel("SOURCE","UPLINK",0,"and");
    	criteriaList.add(criteriaModel3);
    	
    	List<Map<String, Object>> queryResult = service.getDBHandler().queryRecordWithCustomCriteria(tableName, criteriaList, service);
		for (Map<String, Object> rowData : queryResult) {
			Map<String,String> details = new HashMap<>();
			for (Map.Entry<String, Object> column : rowData.entrySet()) {
				if (column.getKey().equals("REL_ID") && column.getValue() != null) {
					details.put("REL_ID", column.getValue().toString());
					continue;
				}
				if (column.getKey().equals("PARENT_DEVICE") && column.getValue() != null) {
					details.put("PARENT_DEVICE", column.getValue().toString());
					continue;
				}
				if (column.getKey().equals("CHILD_DEVICE") && column.getValue() != null) {
					details.put("CHILD_DEVICE", column.getValue().toString());
					continue;
				}
			}
			toRet.add(details);
		}
    			
    	return toRet; 
    }

	/**
	 * Returns the relationship rows for one TPI and source, each as a map keyed relId,
	 * parent_device, child_device, type, isInverse and updatedTime.
	 */
	public List getTPIRelationshipData(Long tpiId, String source, SDPODService service) {
		 List retList = new ArrayList();
	        
	        Map<String,Object> criteriaMap  = new HashMap<>();
	        criteriaMap.put("TPIID",tpiId);
	        criteriaMap.put("SOURCE",source);
	        List<Map<String,Object>> queryRecord = service.getDBHandler().queryRecordWithCriteria("TPIRelationshipSync", criteriaMap,service);
	        for(Map< String, Object > row : queryRecord){
	            Map rel = new HashMap();
	            for(Map.Entry<String, Object> column : row.entrySet()){
	            	// Null columns are skipped entirely, so the corresponding key is absent rather
	            	// than mapped to null.
	            	if(column.getValue() != null) {
		                if(column.getKey().equals("REL_ID")){
		                    // The value goes through its text form before parsing; e.g. a stored
		                    // 42 becomes "42" and then 42L. Non-numeric text throws
		                    // NumberFormatException, which this method does not catch.
		                    rel.put("relId",Long.parseLong(String.valueOf(column.getValue())));
		                    continue;
		                }
		                if(column.getKey().equals("PARENT_DEVICE")){
		                    rel.put("parent_device",String.valueOf((column.getValue())));
		                    continue;
		                }

		                if(column.getKey().equals("CHILD_DEVICE")){
		                    rel.put("child_device", String.valueOf(column.getValue()));
		                    continue;
		                }
		                if(column.getKey().equals("TPIRELATIONSHIP_TYPE_ID")){
		                    rel.put("type",String.valueOf(column.getValue()));
		                    continue;
		                }
		                if(column.getKey().equals("INVERSE_RELATIONSHIP")){
		                    // Boolean.valueOf yields true only for the text "true", in any letter
		                    // case; any other stored text becomes false.
		                    rel.put("isInverse", Boolean.valueOf(String.valueOf(column.getValue())));
		                    continue;
		                }
		                // Parsed with Long.valueOf, which throws on non-numeric text just as the
		                // REL_ID parse does.
		                if(column.getKey().equals("LASTUPDATEDTIME")){
		                    rel.put("updatedTime",Long.valueOf(String.valueOf(column.getValue())));
		                  
	            	}
	            }
	            }
	            // Every row produces a map here, even one whose columns were all null.
	            retList.add(rel);
	        }
		return retList ;
	}
	
}
