/*
 * Answers the log API provider interface locally. The upload domains point at this application's
 * own host and server agent port, and data type names pass through unchanged. isAggregationNeeded
 * is the only method that consults stored data, through ApplogDBUtil's field-type lookup. Every
 * log-type management call answers false or null.
 */
package com.adventnet.appmanager.applog.impl;

import com.adventnet.appmanager.applog.persistence.ApplogDBUtil;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.logsearch.index.api.FieldConfig;
import com.site24x7.applog.wrapper.config.LogTypeConfig;
import com.site24x7.applog.wrapper.interfaces.ZohoLogsAPIProvider;
import com.site24x7.applog.wrapper.zohologs.LogTypeAPIResponse;
import com.site24x7.applog.wrapper.zohologs.LogTypeConfigResponse;

import java.util.List;

import org.json.JSONObject;

public class ZohoLogsAPIImpl implements ZohoLogsAPIProvider {

    @Override
    public String getApiUploadDomain(){
        return "https://" + Constants.getAppHostName() + ":" + ServerAgentUtil.getServerAgentPort();
    }

    @Override
    public String getExternalUploadLogsDomain(){
       return Constants.getAppHostName() + ":" + ServerAgentUtil.getServerAgentPort();
   }

    @Override
    public String getZohoLogsDataType(String apmDataType){
        return apmDataType;
    }

    @Override
    public boolean isGroupByNeeded(String aggFunction, String type,List<String> logTypes,List<List<String>> fieldValuesList,JSONObject filterQuery){
       return false;
    }
    
    @Override
    public boolean isGroupByNeeded(String aggFunction, String type,List<String> logTypes,List<List<String>> fieldValuesList){
        return false;
    }

    @Override
    public boolean isAggregationNeeded(String datatype){
        // Only numeric field types can be aggregated. LONG or DOUBLE gives true, and every other
        // type, including a null lookup result, gives false.
        FieldConfig.Type type = ApplogDBUtil.getFieldType(datatype);
        if(type == FieldConfig.Type.LONG || type == FieldConfig.Type.DOUBLE){
            return true;
        }
        return false;
    }

    @Override
    public boolean deleteLogType(Long zuid,String zaaid, Long serverid,String logtypeName) throws Exception{
        return false;
    }

    @Override
    public LogTypeAPIResponse updateLogType(Long zuid,LogTypeConfig logtypeConfig){
        return null;
    }

    @Override
    public LogTypeConfigResponse getLogTypeConfig(Long zuid,String zaaid,String logTypeName){
        return null;
    }

    @Override
	public String getLogTypeInfo(String logShipperUID, String logTypeName) {
		return null;
	}
}
