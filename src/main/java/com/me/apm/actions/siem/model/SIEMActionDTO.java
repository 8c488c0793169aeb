/*
 * Carries a SIEM action as an AMActionDTO, adding the SIEMConfigModel and an open map of extra
 * properties. There are three ways to build it: empty, from a stored model as the DAO does, or
 * from request parameters. Built from request parameters, it fills a new model with the TPI name,
 * the action type and a syslog format. The protocol and separators in that format are fixed rather
 * than taken from the request.
 */
package com.me.apm.actions.siem.model;

import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMConfigModel;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMFormatModel;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.siem.constants.SIEMActionConstants;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null fields are left out when Jackson writes this object, so an empty instance omits configModel
 * and additionalProperties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SIEMActionDTO extends AMActionDTO {

    private SIEMConfigModel configModel;
    private Map<String, Object> additionalProperties;

    public void setConfigModel(SIEMConfigModel configModel) {
        this.configModel = configModel;
    }

    public SIEMConfigModel getConfigModel(){
        return configModel;
    }

    public void setAdditionalProperties(Map<String, Object> additionalProperties){
        this.additionalProperties=additionalProperties;
    }

    public Map<String, Object> getAdditionalProperties(){
        return additionalProperties;
    }

    public SIEMActionDTO(){}

    public SIEMActionDTO(SIEMConfigModel model){
        this.configModel = model;
    }

    public SIEMActionDTO(SIEMActionRequestParams siemParams) {
        if (siemParams == null) {
            throw new IllegalArgumentException("SIEM Action Request Parameters cannot be null");
        }
        this.configModel = new SIEMConfigModel();
        this.setDisplayName(siemParams.getDisplayName());
        // "SIEM" in any case selects custom SIEM, and any other value, null included, selects
        // Splunk.
        boolean isCustomSIEM = "SIEM".equalsIgnoreCase(siemParams.getProductType());
        String productName = isCustomSIEM ? "TPI_SIEM" : "TPI_SPLUNK";
        configModel.setTpiName(productName);
        // action type: 30 for custom SIEM, 31 for Splunk
        this.setType(isCustomSIEM ? 30 : 31);

        SIEMFormatModel siemProfileFormat = new SIEMFormatModel();
        // Only the exact text "RFC-3164" maps to "3164"; anything else, including null or
        // "rfc-3164", maps to "5424".
        siemProfileFormat.setFormat(getTPIFormatName(siemParams.getFormat()));
        siemProfileFormat.setSeverity(siemParams.getSeverity());
        siemProfileFormat.setFacility(siemParams.getFacility());
        siemProfileFormat.setStructured(siemParams.isStructuredMessage());
        // A null list gives an empty JSON array, so the structured message is never null here.
        siemProfileFormat.setStructuredMessage(convertCustomParamsToJSONArray(siemParams.getCustomParams()));
        siemProfileFormat.setAlert_message(siemParams.getDescription());
        siemProfileFormat.setProtocol("UDP");
        siemProfileFormat.setKeyValueSeparator("="); //No I18N
        siemProfileFormat.setKey_starter("["); //No I18N
        siemProfileFormat.setValue_ender("]"); //No I18N

        configModel.setSiemProfileFormat(siemProfileFormat);
    }

    /**
     * Each map becomes one JSON object, keeping the order of the list; for example, [{name=host}]
     * becomes [{"name":"host"}].
     */
    private JSONArray convertCustomParamsToJSONArray(List<Map<String, String>> custom_params) {
        JSONArray jsonArray = new JSONArray();
        if (custom_params == null) {
            return jsonArray;
        }
        for (Map<String, String> param : custom_params) {
            JSONObject jsonObject = new JSONObject(param);
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    private String getTPIFormatName(String format){
        return (SIEMActionConstants.SYS_LOG_RFC_3164.equals(format) ? SIEMActionConstants.SIEM_LOG_FORMAT.RFC_3164.getName() : SIEMActionConstants.SIEM_LOG_FORMAT.RFC_5424.getName());
    }
}
