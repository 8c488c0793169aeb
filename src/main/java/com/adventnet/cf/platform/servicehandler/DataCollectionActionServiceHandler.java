/*
 * Runs one collection pass for a monitor and turns the results into rows keyed by collection time.
 * doDC builds a CFAction from the monitor object and runs its DC_ACTION step. It settles
 * availability and a cause when nothing came back, then calls processErrors,
 * processConfigurationData and frameDataToPersist, each reading the status, failure and
 * configuration state earlier steps left in fields. It may then run a RESOURCE_TYPE_ACTION step to
 * update the display name, and it copies custom outputs into the shared data map. Getters that
 * touch cfAction, and persistConfigurationData, need doDC to have run first.
 */
package com.adventnet.cf.platform.servicehandler;

import com.adventnet.cf.core.action.CFAction;
import com.adventnet.cf.core.action.util.CFConstants;
import com.adventnet.cf.core.action.util.CFLogger;
import com.adventnet.cf.core.action.util.CFUtil;
import com.adventnet.cf.platform.service.IDataCollectionActionService;
import com.adventnet.cf.platform.utility.AbstractUtilService;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataCollectionActionServiceHandler extends ActionServiceHandler implements IDataCollectionActionService {
    public DataCollectionActionServiceHandler(JSONObject monitorConfig) {
        super(monitorConfig);
    }

    /**
     * Set by processErrors from the failure map; null until doDC runs.
     */
    String reason=null;
    /**
     * Only set to "0" when the action returned no status, no collected data and no failures, so it
     * can stay "1" while the status data says "0".
     */
    String availability = "1";
    String monitorType;
    String cloudType;
    /**
     * Rows keyed by collection time; being sorted, iteration runs from the earliest time.
     */
    SortedMap<Long,Map<String,String>> dataToPersist = new TreeMap<>();
    /**
     * Filled by CFUtil.processErrorData; in processErrors its keys can become no_dc_reason and its
     * values error_code.
     */
    HashMap<String,String> errorCodeMap = new HashMap<>();
    /**
     * Null until processConfigurationData runs; addConfigData and persistConfigurationData iterate
     * it.
     */
    Set<String> configActionNames;
    /**
     * Holds <action>_raw_config_data and <action>_parsed_config_data per configuration action,
     * plus custom output params, which are written last and so win on a key clash.
     */
    HashMap<String,Object> data = new HashMap<>();
    /**
     * data and errorCodeMap are not cleared here, so a second call on the same handler keeps
     * earlier entries; cfAction is created anew each time.
     */
    public void doDC(){
        CFLogger.log("Executing Site24x7 Data Collection...");
        monitorType = monitorObject.getCFMonitorType().getMonitorType();
        // The parent cloud type chooses the not-found message below and is passed to error
        // processing.
        cloudType = CFConstants.getParentTypeForResourceType(monitorType);
        cfAction = new CFAction(this.monitorObject.getCFMonitorType(), this.monitorObject.getCFAuthType());
        JSONObject inputJSON = this.monitorObject.getInputJson();
        cfAction.setInputParams(inputJSON);
        cfAction.addCustomInputParam(this.monitorObject.getCustomParams());
        cfAction.addCustomInputParam("monitorid",this.monitorObject.getMonitorid());
        cfAction.doAction("DC_ACTION");
        // Neither status nor collected data came back: if failures exist, only mark unavailable
        // and let processErrors explain; with no failures either, the resource is treated as gone.
        if (cfAction.getStatusData().isEmpty() && cfAction.getDcData().isEmpty()) {
            if (!cfAction.getFailureMap().isEmpty())
                cfAction.getStatusData().put("availability", "0");
            // For three cloud types a synthetic not-found failure and a reason are added, so
            // processErrors has something to report; other types only get availability "0".
            if (cfAction.getFailureMap().isEmpty()) {
                availability = "0";
                cfAction.getStatusData().put("availability", availability);
                switch (cloudType) {
                    case "ALIBABACLOUD":
                        cfAction.getFailureMap().put("Alibaba resource not found",new JSONObject().put("msg","The specified resource does not exist."));
                        cfAction.getStatusData().put("no_dc_reason", "Resource is terminated.");
                        break;
                    case "HUAWEICLOUD":
                        cfAction.getFailureMap().put("Huawei resource not found",new JSONObject().put("msg","The specified resource does not exist."));
                        cfAction.getStatusData().put("no_dc_reason", "Resource is terminated.");
                        break;
                    case "TENCENTCLOUD":
                        cfAction.getFailureMap().put("Tencent resource not found",new JSONObject().put("msg","The specified resource does not exist."));
                        cfAction.getStatusData().put("no_dc_reason", "Resource is terminated.");
                        break;
                    default:
                        break;
                }
                CFLogger.log("cfAction.getStatusData().isEmpty() && cfAction.getDcData().isEmpty() : " + this.monitorObject.getMonitorid() + " is : " + cfAction.getStatusData() + ": "+ cfAction.getFailureMap() );
            }
        } else if (cfAction.getStatusData().isEmpty() && !cfAction.getDcData().isEmpty()) {
            // Data without status counts as available; when the action returned status, that
            // status is left untouched.
            cfAction.getStatusData().put("availability","1");
        }
        // Order matters: reason and error codes must be in the status data, and parsed
        // configuration in data, before frameDataToPersist copies both into each row.
        processErrors();
        processConfigurationData();
        frameDataToPersist();

        // The step runs only if the monitor type defines an order for it; a display_name in its
        // result is written to the database for this monitor.
        JSONArray order = this.monitorObject.getCFMonitorType().getActionOrder("RESOURCE_TYPE_ACTION");
        if(order != null && !order.isEmpty()) {
            cfAction.doAction("RESOURCE_TYPE_ACTION");
            JSONObject resourceTypeData = cfAction.getResourceTypeData();
            if (!resourceTypeData.isEmpty() && resourceTypeData.has("display_name")) {
                AbstractUtilService.db().updateDisplayName(this.monitorObject.getMonitorid(), resourceTypeData.get("display_name").toString());
            }
        }

        // Custom outputs are exposed to callers through getData.
        if(cfAction.getCustomOutputParams() != null && !cfAction.getCustomOutputParams().isEmpty()){
            for(String key:cfAction.getCustomOutputParams().keySet()){
                data.put(key,cfAction.getCustomOutputParams().get(key));
            }
        }
    }

    /**
     * Builds reason from the failure map, then sets error_code from errorCodeMap and afterwards
     * from status_message, each later put overwriting the earlier one.
     */
    private void processErrors() {
        reason = CFUtil.processErrorData(cloudType,cfAction.getFailureMap(),this.monitorObject.getCFMonitorType(),errorCodeMap);
        cfAction.getStatusData().put("reason",reason);
        if (!errorCodeMap.isEmpty()) {
            for (String key : errorCodeMap.keySet()) {
                // Null or empty codes are skipped; with several usable entries the last one
                // iterated wins, and HashMap order is unspecified.
                if (errorCodeMap.get(key) != null && !errorCodeMap.get(key).isEmpty()) {
                    cfAction.getStatusData().put("error_code", errorCodeMap.get(key));
                    // no_dc_reason is taken from the error key only while availability is "1"; for
                    // unavailable monitors any value set in doDC stays.
                    if(cfAction.getStatusData().get("availability").equals("1") ) {
                        cfAction.getStatusData().put("no_dc_reason", key);
                    }
                }
            }
        }
        if(cfAction.getStatusData().has("status_message")){
            // For example, "A,B" splits into A then B, each mapped through STATUS_ERRORCODES or
            // kept as is, so the final error_code comes from B.
            String[] errorcodes = cfAction.getStatusData().getString("status_message").split(",");
            for(String errorcode : errorcodes) {
                String errCode = this.monitorObject.getCFMonitorType().getFromJsonProperties("STATUS_ERRORCODES", errorcode);
                cfAction.getStatusData().put("error_code", errCode != null ? errCode : errorcode);
            }
            // Removed so it is not copied into persisted rows.
            cfAction.getStatusData().remove("status_message");
        }
    }

    /**
     * Only the first element of each action's step response is parsed; actions with an empty
     * response get no entries, and addConfigData skips them.
     */
    private void processConfigurationData() {
        TreeMap<String,TreeMap<String,JSONObject>> definitionmap = this.monitorObject.getCFMonitorType().getConfigDataDefinition();
        // Keys of a TreeMap, so actions are processed in sorted name order.
        configActionNames = definitionmap.keySet();
        for(String action:configActionNames){
            JSONArray statusdata = getStepResponse(action);
            if(!statusdata.isEmpty()) {
                JSONObject rawConfigData = statusdata.getJSONObject(0);
                data.put(action + "_raw_config_data", rawConfigData);
                data.put(action + "_parsed_config_data", parseRawConfigData(rawConfigData,definitionmap.get(action)));
            }
        }
    }

    /**
     * Each metric's value is looked up at its definition's key and stored under the definition's
     * xml name, or the metric name when absent; a missing value becomes "-", so {key: k, xml:
     * "os"} with no match gives "os": "-".
     */
    private JSONObject parseRawConfigData(JSONObject rawdata, TreeMap<String,JSONObject> definitionmap){
        JSONObject parsedData = new JSONObject();
        for(String metricname : definitionmap.keySet()){
            JSONObject definition = definitionmap.get(metricname);
            String key = definition.getString("key");
            Object value = CFUtil.parse(rawdata,key);
            // Two metrics sharing an xml name collide; the one later in sorted metric order wins.
            parsedData.put(definition.optString("xml", metricname),value!=null?value:"-");
        }
        return parsedData;
    }

    /**
     * Without DC data, a single row is built at the monitor's collection time with no metrics;
     * with no status either, the map stays empty.
     */
    private void frameDataToPersist(){
        // Reset so rows from an earlier call don't mix with this pass.
        dataToPersist = new TreeMap<>();
        if (Objects.nonNull(cfAction.getDcData()) && !cfAction.getDcData().isEmpty()) {
            for (String colTime : cfAction.getDcData().keySet()) {
               // On a name clash later steps overwrite earlier ones: metrics beat configuration,
               // which beats status, which beats mid and ct.
               Map<String,String> attrs = addDCData(colTime);
               addStatusData(attrs);
               addConfigData(attrs,colTime);
               addPerformanceData(attrs,colTime);
               // Long.parseLong throws if a DC data key is not a plain integer string.
               dataToPersist.put(Long.parseLong(colTime), attrs);
           }
        } else {
            if(!cfAction.getStatusData().isEmpty()) {
                Long colTime = this.monitorObject.getCollectionTime();
                Map<String,String> attrs = addDCData(String.valueOf(colTime));
                addStatusData(attrs);
                addConfigData(attrs,String.valueOf(colTime));
                dataToPersist.put(colTime, attrs);
            }

        }
    }

    /**
     * Starts a row with the monitor id and collection time as strings.
     */
    private Map<String,String> addDCData(String colTime){
        Map<String,String> attrs = new HashMap<>();
        attrs.put("mid", String.valueOf(this.monitorObject.getMonitorid()));
        attrs.put("ct", colTime);
        return attrs;
    }

    /**
     * Copies every status entry in its toString form, including reason, error_code and
     * availability.
     */
    private void addStatusData(Map<String,String> attrs){
        for (String stKey : cfAction.getStatusData().keySet()) {
            attrs.put(stKey, cfAction.getStatusData().get(stKey).toString());
        }
    }

    /**
     * Each action's parsed configuration becomes one JSON-string column named after the action,
     * carrying its own mid and ct, e.g. {"os":"-","mid":"5","ct":"123"}.
     */
    private void addConfigData(Map<String,String> attrs, String colTime){
        for(String action:configActionNames){
            JSONObject configAttrs = (JSONObject)data.get(action+"_parsed_config_data");
            if(configAttrs != null) {
                JSONObject node = new JSONObject();
                for (String key : configAttrs.keySet()) {
                    if (configAttrs.get(key) instanceof String) {
                        node.put(key, configAttrs.getString(key));
                    } else {
                        // Numbers or nested JSON are turned into text by concatenation, so 42
                        // becomes "42".
                        node.put(key, "" + configAttrs.get(key));
                    }
                }
                node.put("mid", String.valueOf(this.monitorObject.getMonitorid()));
                node.put("ct", colTime);
                attrs.put(action, node.toString());
            }
        }
    }

    /**
     * Expects the entry at colTime to be a JSON object with string metric values, as getJSONObject
     * and getString require.
     */
    private void addPerformanceData(Map<String,String> attrs,String colTime){
        JSONObject colAttrs = cfAction.getDcData().getJSONObject(colTime);
        for (String attribute : colAttrs.keySet()) {
            attrs.put(attribute, colAttrs.getString(attribute));
        }
    }

    public String getReason(){return reason;}
    public String getAvailability(){return availability;}
    public JSONObject getStatusData(){return cfAction.getStatusData();}
    public JSONObject getDcData(){return cfAction.getDcData();}
    public HashMap<String,JSONObject> getFailureData(){return cfAction.getFailureMap();}
    public HashMap<String,String> getErrorCodeMap(){return errorCodeMap;}
    /**
     * Returns an empty object rather than null for a missing key; a value that isn't a JSONObject
     * fails the cast.
     */
    public JSONObject getData(String key){return data.containsKey(key)? (JSONObject)data.get(key): new JSONObject();}
    /**
     * The type argument is ignored; returns the raw value or null.
     */
    public Object getData(String key, String type){return data.containsKey(key)? data.get(key) : null;}
    public SortedMap<Long,Map<String,String>> getDataToPersist(){return dataToPersist;}
    /**
     * Reads a step's response array from the action's discovery map by step name.
     */
    public JSONArray getStepResponse(String stepname){return cfAction.getDiscoveryMap(stepname);}

    CFAction cfAction;

    /**
     * Passes the whole data map, custom outputs included, with the configuration action names to
     * the database layer.
     */
    public void persistConfigurationData(){
        AbstractUtilService.db().persistInventoryData(this.monitorObject.getMonitorid(),data,configActionNames);
    }
}
