/*
 * Turns a JSON response body into a list of MID server records, each a plain holder of string
 * fields. responseToList reads the response content and walks its "result" array. For each element
 * it starts from an empty instance and copies over only the keys that are present, turning each
 * value into text with toString, so any absent key leaves its field null. Any JSONException is
 * logged together with the raw body and rethrown as a TPIException carrying the shared ServiceNow
 * error code. Instances can also be filled through the full constructor or the setters.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String, including validated and host_disk_size, because responseToList stores
 * each JSON value through toString rather than through a typed getter.
 */
public class ServiceNowMIDServer implements TPIModelInterface {
    private String name;
    private String sys_id;
    private String status;
    private String host_name;
    private String ip_address;
    private String host_type;
    private String jvm_version;
    private String network;
    private String public_key;
    /**
     * Held as text, so a JSON boolean true read by responseToList is stored as the string "true".
     */
    private String validated;
    private String host_disk_size;
    private String sys_created_by;
    private String sys_updated_by;
    private String version;
    private String router;

    public ServiceNowMIDServer() {
    }

    /**
     * Assigns all fifteen fields in parameter order. responseToList does not use this constructor;
     * it starts from the no-argument one and sets fields one at a time.
     */
    public ServiceNowMIDServer(String name, String sys_id, String status, String host_name, String ip_address, String host_type, String jvm_version, String network, String public_key, String validated, String host_disk_size, String sys_created_by, String sys_updated_by, String version, String router) { 
        this.name = name;
        this.sys_id = sys_id;
        this.status = status;
        this.host_name = host_name;
        this.ip_address = ip_address;
        this.host_type = host_type;
        this.jvm_version = jvm_version;
        this.network = network;
        this.public_key = public_key;
        this.validated = validated;
        this.host_disk_size = host_disk_size;
        this.sys_created_by = sys_created_by;
        this.sys_updated_by = sys_updated_by;
        this.version = version;
        this.router=router;
    }

    public String getRouter() {
		return router;
	}

	public void setRouter(String router) {
		this.router = router;
	}

	public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSys_id() {
        return sys_id;
    }

    public void setSys_id(String sys_id) {
        this.sys_id = sys_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public String getHost_type() {
        return host_type;
    }

    public void setHost_type(String host_type) {
        this.host_type = host_type;
    }

    public String getJvm_version() {
        return jvm_version;
    }

    public void setJvm_version(String jvm_version) {
        this.jvm_version = jvm_version;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getPublic_key() {
        return public_key;
    }

    public void setPublic_key(String public_key) {
        this.public_key = public_key;
    }

    /**
     * Returns the stored text, not a boolean, so callers must compare the string themselves.
     */
    public String isValidated() {
        return validated;
    }

    public void setValidated(String validated) {
        this.validated = validated;
    }

    /**
     * responseToList never reads a "host_disk_size" key, so this value is only set through the
     * constructor or the setter.
     */
    public String getHost_disk_size() {
        return host_disk_size;
    }

    public void setHost_disk_size(String host_disk_size) {
        this.host_disk_size = host_disk_size;
    }

    public String getSys_created_by() {
        return sys_created_by;
    }

    public void setSys_created_by(String sys_created_by) {
        this.sys_created_by = sys_created_by;
    }

    public String getSys_updated_by() {
        return sys_updated_by;
    }

    public void setSys_updated_by(String sys_updated_by) {
        this.sys_updated_by = sys_updated_by;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Builds one ServiceNowMIDServer per element of the "result" array, in array order. A body
     * without a "result" key yields an empty list, not an error. Example:
     * {"result":[{"name":"m1","validated":true}]} gives one entry with name "m1", validated "true"
     * and every other field null.
     */
    public static TPIModelList<ServiceNowMIDServer> responseToList(OpManagerResponse response) throws TPIException
    {
        TPIModelList<ServiceNowMIDServer> midServerTPIModelList = new TPIModelList<ServiceNowMIDServer>();
        try {
            // Throws JSONException if the content is not a JSON object, which sends control to the
            // catch block below.
            JSONObject obj = new JSONObject(response.getContent());
            if (obj.has("result")) {
                JSONArray array = obj.getJSONArray("result");
                ServiceNowMIDServer midServer = null;
                JSONObject record = null;
                // Each pass creates a new instance, so no two records share field values; the two
                // locals declared above are only reused as references.
                for(int i=0; i<array.length();i++){
                    record = array.getJSONObject(i);
                    midServer = new ServiceNowMIDServer();
                    // Each has() check skips keys that are absent. A key present with JSON null is
                    // still copied, and becomes the string "null" through toString.
                    if(record.has("name"))
                    {
                        // toString accepts numbers and booleans as well as strings and turns each
                        // into text.
                        midServer.setName(record.get("name").toString());
                    }
                    if(record.has("status"))
                    {
                        midServer.setStatus(record.get("status").toString());
                    }
                    if(record.has("host_name"))
                    {
                        midServer.setHost_name(record.get("host_name").toString());
                    }
                    if(record.has("ip_address"))
                    {
                        midServer.setIp_address(record.get("ip_address").toString());
                    }
                    if(record.has("host_type"))
                    {
                        midServer.setHost_type(record.get("host_type").toString());
                    }
                    if(record.has("jvm_version"))
                    {
                        midServer.setJvm_version(record.get("jvm_version").toString());
                    }
                    if(record.has("network"))
                    {
                        midServer.setNetwork(record.get("network").toString());
                    }
                    if(record.has("sys_id"))
                    {
                        midServer.setSys_id(record.get("sys_id").toString());
                    }
                    if(record.has("router"))
                    {
                        midServer.setRouter(record.get("router").toString());
                    }
                    if(record.has("public_key"))
                    {
                        midServer.setPublic_key(record.get("public_key").toString());
                    }
                    if(record.has("validated"))
                    {
                        midServer.setValidated(record.get("validated").toString());
                    }
                    if(record.has("version"))
                    {
                        midServer.setVersion(record.get("version").toString());
                    }
                    if(record.has("sys_created_by"))
                    {
                        midServer.setSys_created_by(record.get("sys_created_by").toString());
                    }
                    if(record.has("sys_updated_by"))
                    {
                        midServer.setSys_updated_by(record.get("sys_updated_by").toString());
                    }
                    // A record is added only after all of its present keys are copied. An element
                    // that is not a JSON object makes getJSONObject throw, which abandons the
                    // whole list.
                    midServerTPIModelList.add(midServer);
                }
            }

        }
        catch (JSONException jsonexe)
        {
            // Logs the exception message and then the full response body to the configured error
            // logger before failing.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            // The partially built list is dropped. Callers see only a TPIException holding the
            // unexpected_error code and the common ServiceNow code.
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
        }
        return midServerTPIModelList;
    }
    
    @Override
    public JSONObject toJSONObject() {
        return null;
    }
}
