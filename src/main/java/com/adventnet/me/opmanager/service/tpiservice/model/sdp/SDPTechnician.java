/*
 * Models a technician as an id and a name, both text, and maps each element of a service-desk
 * reply's operation.details array to one technician. A reply whose operation.result.status is not
 * success raises TPIException with the reply's message. Any JSON problem while reading logs the
 * raw reply and becomes a generic TPIException, so a single malformed element fails the whole
 * list.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPTechnician implements TPIModelInterface {
    private String technicianid;
    private String technicianame;

    /**
     * The name comes first and the id second, the reverse of the key order in toJSONObject;
     * swapped arguments would compile without error.
     */
    public SDPTechnician(String name, String id) {
        this.technicianame = name;
        this.technicianid  = id;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject returnObj = new JSONObject();

        // A null id or name is dropped from the output by org.json's put.
        returnObj.put("TECHNICIANID", technicianid);
        returnObj.put("TECHNICIANNAME", technicianame);

        return returnObj;
    }


    /**
     *  Build technician object/list from SDP Server response json string
     * @param response object which is to be parsed
     * @return modellist object based upon server response json string
     * @throws TPIException
     */
    public static TPIModelList<SDPTechnician> responseToObject(OpManagerResponse response) throws TPIException{

        // The list stays empty when operation has no "details" key or the array is empty.
        TPIModelList<SDPTechnician> modelList=new TPIModelList<SDPTechnician>();
        SDPTechnician itemModel= null;
        JSONObject itemObj=null;
        JSONObject responseObj=null;
        JSONArray items=null;

        try{
            responseObj=new JSONObject(response.getContent());
            if(responseObj.has("operation")==true){
                // This TPIException is not caught by the JSONException handler below and goes
                // straight to the caller.
                if(!responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
                    throw new TPIException(responseObj.getJSONObject("operation").getJSONObject("result").getString("message"),
                            responseObj.getJSONObject("operation").getJSONObject("result").getString("message"));	//No I18N
                }

            }

            // Without "operation" the status check is skipped, but this lookup throws
            // JSONException and ends in the generic error.
            if(responseObj.getJSONObject("operation").has("details")==true){
                items=responseObj.getJSONObject("operation").getJSONArray("details");
                for(int i=0;i<items.length();i++){
                    itemObj=items.getJSONObject(i);
                    // TECHNICIANID can be a number or text; String.valueOf turns 7 into "7". A
                    // missing TECHNICIANNAME throws JSONException.
                    itemModel = new SDPTechnician(itemObj.getString("TECHNICIANNAME"),String.valueOf(itemObj.get("TECHNICIANID")));
                    modelList.add(itemModel);
                }
            }

            // Technicians keep the order of the reply array.
            return modelList;
        }
        catch(JSONException jsonexe){
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ response.getContent());	//No I18N
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);	//No I18N
        }
    }
}
