/*
 * Represents one configuration item record returned by a remote table query: a required name plus
 * several optional identifying and descriptive columns. responseToList parses the response body
 * and accepts a "result" that is either a single record or an array. It builds one item per
 * record, in order, into a TPIModelList. Parse failures are logged with the raw body and rethrown
 * as a TPIException carrying the common error code.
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

public class ServiceNowItem implements TPIModelInterface
{
    private String name;
    private String dns_domain;
    private String ip_address;
    private String serial_number;
    private String category;
    private String location;
    private String sys_id;
    private String sys_class_name;
    private String manufacturer;

    public ServiceNowItem() 
    {
    }

    /**
     * Assigns each column from its argument as given; no argument is checked or defaulted.
     */
    public ServiceNowItem(String name, String dns_domain, String ip_address, String serial_number, String category, String location, String sys_id, String sys_class_name, String manufacturer) 
    {
        this.name = name;
        this.dns_domain = dns_domain;
        this.ip_address = ip_address;
        this.serial_number = serial_number;
        this.category = category;
        this.location = location;
        this.sys_id = sys_id;
        this.sys_class_name = sys_class_name;
        this.manufacturer = manufacturer;
    }

    public String getName() 
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDns_domain() 
    {
        return dns_domain;
    }

   public void setDns_domain(String dns_domain)
    {
        this.dns_domain = dns_domain;
    }

    public String getIp_address()
    {
        return ip_address;
    }

    public void setIp_address(String ip_address) 
    {
        this.ip_address = ip_address;
    }

    public String getSerial_number() 
    {
        return serial_number;
    }

    public void setSerial_number(String serial_number) 
    {
        this.serial_number = serial_number;
    }

    public String getCategory() 
    {
        return category;
    }

    public void setCategory(String category) 
    {
        this.category = category;
    }

    public String getLocation() 
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public String getSys_id() 
    {
        return sys_id;
    }

    public void setSys_id(String sys_id) 
    {
        this.sys_id = sys_id;
    }

    public String getSys_class_name() 
    {
        return sys_class_name;
    }

    public void setSys_class_name(String sys_class_name)
    {
        this.sys_class_name = sys_class_name;
    }
    
    public String getManufacturer() 
    {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }
    
    /**
     * A body without "result", or with an empty result array, yields an empty list rather than
     * null.
     */
    public static TPIModelList<ServiceNowItem> responseToList(OpManagerResponse response) throws TPIException
    {
        TPIModelList<ServiceNowItem> itemList = new TPIModelList<ServiceNowItem>();
        JSONArray jsonArray = null;
        try
        {
            JSONObject object = new JSONObject(response.getContent());
            if(object.has("result"))
            {
                // A lone record object is wrapped at index 0 so that single-record and
                // multi-record responses go through the same loop.
                Object innerObj = object.get("result");
                if(innerObj instanceof JSONArray)
                {
                    jsonArray = (JSONArray)innerObj;
                }
                else
                {
                    jsonArray = new JSONArray();
                    jsonArray.put(0,innerObj);
                }
            }
            if(jsonArray != null && jsonArray.length()>0)
            {
                for(int i=0;i<jsonArray.length();i++)
                {
                    // The cast throws ClassCastException if an element is not an object. That
                    // exception is outside the JSONException catch and reaches the caller
                    // unchanged.
                    JSONObject record = (JSONObject) jsonArray.get(i);
                    ServiceNowItem item = new ServiceNowItem();
                    // name is the one required column. record.get throws JSONException when it is
                    // absent, which turns the whole call into a TPIException, while every other
                    // column is copied only if present.
                    item.setName(record.get("name").toString());
                    // Values are read through toString rather than getString, so numbers, booleans
                    // or nested objects are stored as their JSON text, and a JSON null becomes the
                    // text "null".
                    if(record.has("dns_domain"))
                    {
                        item.setDns_domain(record.get("dns_domain").toString());
                    }
                    if(record.has("ip_address"))
                    {
                        item.setIp_address(record.get("ip_address").toString());
                    }
                    if(record.has("serial_number"))
                    {
                        item.setSerial_number(record.get("serial_number").toString());
                    }
                    if(record.has("category"))
                    {
                        item.setCategory(record.get("category").toString());
                    }
                    if(record.has("location"))
                    {
                        item.setLocation(record.get("location").toString());
                    }
                    if(record.has("sys_id"))
                    {
                        item.setSys_id(record.get("sys_id").toString());
                    }
                    if(record.has("sys_class_name"))
                    {
                        item.setSys_class_name(record.get("sys_class_name").toString());
                    }
                    if(record.has("manufacturer"))
                    {
                        item.setManufacturer(record.get("manufacturer").toString());
                    }
                    itemList.add(item);
                }
            }
        }
        catch(JSONException jsonexe)
        {
            // Only the log keeps the parser message and the raw body. The TPIException carries
            // just the unexpected_error code and the common error code.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SN_COMMON_ERROR_CODE);
        }
        return itemList;
    }

    @Override
    public JSONObject toJSONObject() 
    {
        return null;
    }
}
