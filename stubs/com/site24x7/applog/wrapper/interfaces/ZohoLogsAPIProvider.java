// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): the log-service API the product offers the wrapper.
package com.site24x7.applog.wrapper.interfaces;

import com.site24x7.applog.wrapper.config.LogTypeConfig;
import com.site24x7.applog.wrapper.zohologs.LogTypeAPIResponse;
import com.site24x7.applog.wrapper.zohologs.LogTypeConfigResponse;
import java.util.List;
import org.json.JSONObject;

public interface ZohoLogsAPIProvider {

    String getApiUploadDomain();

    String getExternalUploadLogsDomain();

    String getZohoLogsDataType(String apmDataType);

    boolean isGroupByNeeded(String aggFunction, String type,List<String> logTypes,List<List<String>> fieldValuesList,JSONObject filterQuery);

    boolean isGroupByNeeded(String aggFunction, String type,List<String> logTypes,List<List<String>> fieldValuesList);

    boolean isAggregationNeeded(String datatype);

    boolean deleteLogType(Long zuid,String zaaid, Long serverid,String logtypeName) throws Exception;

    LogTypeAPIResponse updateLogType(Long zuid,LogTypeConfig logtypeConfig);

    LogTypeConfigResponse getLogTypeConfig(Long zuid,String zaaid,String logTypeName);

    String getLogTypeInfo(String logShipperUID, String logTypeName);
}

