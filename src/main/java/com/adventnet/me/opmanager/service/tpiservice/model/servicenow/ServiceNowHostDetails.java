/*
 * Holds the connection settings of one remote configuration record and maps them to and from that
 * record's u_-prefixed columns. toJSONObject writes the host, API key, mid server name and a
 * version marker; sys_id and table are kept only on the Java side and are never serialized. Two
 * responseToObject overloads read a record back. One parses a whole response body and requires all
 * five columns, while the other takes an already-parsed record and copies only the columns that
 * are present.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNowHostDetails implements TPIModelInterface
{
    private String sys_id;
    private String host;
    private String apiKey;
    private String table;
    private String midServerName;
    private String version;

    /**
     * The arguments run sys_id, host, table, apiKey, which differs from the field declaration
     * order, so callers must pass table before apiKey.
     */
    public ServiceNowHostDetails(String sys_id, String host, String table, String apiKey, String midServerName, String version) {
        this.sys_id = sys_id;
        this.host = host;
        this.table = table;
        this.apiKey = apiKey;
        this.midServerName = midServerName;
        this.version = version;
    }

    public String getSys_id() {
        return sys_id;
    }

    public void setSys_id(String sys_id) {
        this.sys_id = sys_id;
    }

    public ServiceNowHostDetails() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getMidServerName() {
        return midServerName;
    }

    public void setMidServerName(String midServerName) {
        this.midServerName = midServerName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    /**
     * Any exception raised while filling the object is logged and swallowed. The caller receives
     * whatever keys were added before it, rather than an exception from this body.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException 
    {
        JSONObject object = new JSONObject();
        try
        {
            if(host != null && !host.equals(""))
            {
                object.put("u_host",host);
            }
            if(apiKey != null && !apiKey.equals(""))
            {
                object.put("u_apikey",apiKey);
            }
            if(midServerName != null && !midServerName.equals(""))
            {
                object.put("u_midservername",midServerName);
            }
            // Any non-empty version writes the fixed marker "v1"; the stored version text itself
            // is not sent.
            if(version != null && !version.equals(""))
            {
                object.put("u_opm_version","v1");
            }
        }
        catch(Exception e)
        {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
        }
        return object;
    }
    
    /**
     * A body without "result" returns a details object with every field null. When "result" is
     * present it must be a JSON object holding all five columns, and a missing column throws
     * JSONException, which is logged with the raw body and rethrown as TPIException. table is
     * never set here.
     */
    public static ServiceNowHostDetails responseToObject(OpManagerResponse response) throws TPIException
    {
        ServiceNowHostDetails hostDetails = new ServiceNowHostDetails();
        try
        {
            JSONObject object = new JSONObject(response.getContent());
            if(object.has("result"))
            {
                 JSONObject record = object.getJSONObject("result");
                 hostDetails.setSys_id(record.getString("sys_id"));
                 hostDetails.setHost(record.getString("u_host"));
                 hostDetails.setMidServerName(record.getString("u_midservername"));
                 hostDetails.setApiKey(record.getString("u_apikey"));
                 hostDetails.setVersion(record.getString("u_opm_version"));
            }
        }
        catch(JSONException jsonexe)
        {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SN_COMMON_ERROR_CODE);
        }
        return hostDetails;
    }
    
    /**
     * Unlike the response-body overload, every column here is optional, and a null record returns
     * an empty details object instead of failing. Only the parser message is logged, because no
     * raw body is available.
     */
    public static ServiceNowHostDetails responseToObject(JSONObject record) throws TPIException
    {
        ServiceNowHostDetails hostDetails = new ServiceNowHostDetails();
        try
        {
                if(record != null)
                {
                    if(record.has("sys_id"))
                    {
                        hostDetails.setSys_id(record.getString("sys_id"));
                    }
                    if(record.has("u_host"))
                    {
                        hostDetails.setHost(record.getString("u_host"));
                    }
                    if(record.has("u_midservername"))
                    {
                        hostDetails.setMidServerName(record.getString("u_midservername"));
                    }
                    if(record.has("u_apikey"))
                    {
                        hostDetails.setApiKey(record.getString("u_apikey"));
                    }
                    if(record.has("u_opm_version"))
                    {
                        hostDetails.setVersion(record.getString("u_opm_version"));
                    }
                }
        }
        catch(JSONException jsonexe)
        {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SN_COMMON_ERROR_CODE);
        }
        return hostDetails;
    }
}
