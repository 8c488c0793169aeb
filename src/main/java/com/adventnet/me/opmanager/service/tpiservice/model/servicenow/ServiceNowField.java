/*
 * Wraps one label, sys_id and value entry from a remote lookup and rebuilds it as JSON.
 * responseToList reads the body's "result" array and builds one field per element through the
 * JSONObject constructor, keeping their order in a TPIModelList. toJSONObject writes back only the
 * entries that are non-empty.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceNowField implements TPIModelInterface
{
    private String label;
    private String sys_id;
    private String value;
    
    /**
     * Each of the three keys is optional. An absent key leaves its field null, and toJSONObject
     * then omits it.
     */
    public ServiceNowField(JSONObject object)
    {
        if(object.has("label"))
        {
            if(object.get("label") != null)
            {
                label = object.getString("label");
            }
        }
        if(object.has("sys_id"))
        {
            if(object.get("sys_id") != null)
            {
                sys_id = object.getString("sys_id");
            }
        }
        if(object.has("value"))
        {
            if(object.get("value") != null)
            {
                value = object.getString("value");
            }
        }
    }
    /**
     * A null or empty field produces no key, so a field built from an empty object serializes to
     * {}.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject object = new JSONObject();
        if(label != null && !label.equals(""))
        {
            object.put("label",label);
        }
        if(sys_id != null && !sys_id.equals(""))
        {
            object.put("sys_id",sys_id);
        }
        
        if(value != null && !value.equals(""))
        {
            object.put("value",value);
        }
        return object;
    }
    
    /**
     * A body without "result" returns an empty list. The catch takes every Exception type, so a
     * "result" that is not an array, an element that is not an object, or a body that does not
     * parse is logged with the raw content and turned into a TPIException.
     */
    public static TPIModelList<ServiceNowField> responseToList(OpManagerResponse response) throws TPIException
    {
        TPIModelList<ServiceNowField> fieldsList = new TPIModelList<ServiceNowField>();
        try{
            JSONObject object = new JSONObject(response.getContent());
            if(object.has("result"))
            {
                JSONArray fields = object.getJSONArray("result");
                for(int i=0 ; i< fields.length(); i++)
                {
                    fieldsList.add(new ServiceNowField(fields.getJSONObject(i)));
                }
            }
        }
        catch(Exception e)
        {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SN_COMMON_ERROR_CODE);
        }
        return fieldsList;
    }
}
