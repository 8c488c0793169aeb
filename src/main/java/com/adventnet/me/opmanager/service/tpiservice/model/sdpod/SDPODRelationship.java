/*
 * Models a link between two configuration items: the relationship type, the related CI and its
 * type, and whether the link is inverse. toJSONObject builds the ci_relationship request body from
 * those values. responseToObj reads a response back into an instance that carries only the new
 * relationship's id. The two constructors match these two uses.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SDPODRelationship  implements TPIModelInterface {

    private String relationshipTypeID;
    private String relatedCiID;
    private long relatedCiTypeID;
    private boolean isInverse;
    /**
     * Set only by the id constructor or the setter; toJSONObject never writes it out.
     */
    private String relationshipID;

    public SDPODRelationship(String relationshipTypeID, String relatedCiID,long relatedCiTypeID, boolean isInverse){
        this.relationshipTypeID=relationshipTypeID;
        this.relatedCiID=relatedCiID;
        this.relatedCiTypeID=relatedCiTypeID;
        this.isInverse=isInverse;
    }

    public SDPODRelationship(String relationshipID){
        this.relationshipID=relationshipID;
    }

    public String getRelationshipTypeID() {
        return relationshipTypeID;
    }

    public void setRelationshipTypeID(String relationshipTypeID) {
        this.relationshipTypeID = relationshipTypeID;
    }

    public String getRelatedCiID() {
        return relatedCiID;
    }

    public void setRelatedCiID(String relatedCiID) {
        this.relatedCiID = relatedCiID;
    }

    public long getRelatedCiTypeID() {
        return relatedCiTypeID;
    }

    public void setRelatedCiTypeID(long relatedCiTypeID) {
        this.relatedCiTypeID = relatedCiTypeID;
    }

    public boolean isInverse() {
        return isInverse;
    }

    public void setInverse(boolean inverse) {
        isInverse = inverse;
    }

    public String getRelationshipID() {
        return relationshipID;
    }

    public void setRelationshipID(String relationshipID) {
        this.relationshipID = relationshipID;
    }

    /**
     * Each id is nested in its own object, for example
     * {"ci_relationship":{"relationship_type":{"id":"3"},"related_ci":{"id":"77"},"related_citype":{"id":9},"is_inverse":false}}.
     * A null id string leaves its nested object empty.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject toRet = new JSONObject();
        JSONObject innerObj = new JSONObject();
        try{
            innerObj.put("relationship_type", new JSONObject().put("id", relationshipTypeID));
            innerObj.put("related_ci", new JSONObject().put("id", relatedCiID));
            innerObj.put("related_citype", new JSONObject().put("id", relatedCiTypeID));
            innerObj.put("is_inverse", isInverse);
            toRet.put("ci_relationship", innerObj);
        }catch (JSONException e){
            throw new TPIException(e.toString(), e.getMessage());
        }

        return  toRet;
    }

    /**
     * Returns null when the body has no ci_relationship key. JSON errors are logged with the raw
     * body and rethrown as unexpected_error with the common error code.
     */
    public static SDPODRelationship responseToObj(OpManagerResponse response, String apiName) throws TPIException{

        SDPODRelationship ci  = null;
        try
        {

            JSONObject responseObj= new JSONObject(response.getContent());
            // Here response_status is read as a single object. Any status_code other than 2000 is
            // logged and thrown as a TPIException with the status text and code.
            if(responseObj.has("response_status") && responseObj.getJSONObject("response_status").getInt("status_code")!=2000)
            {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(" Response :"+response.getContent());
                throw new TPIException(responseObj.getJSONObject("response_status").getString("status"),responseObj.getJSONObject("response_status").getInt("status_code"));
            }

            if(responseObj.has("ci_relationship")){


                // The id is taken via toString, so a numeric 12345 becomes "12345"; a missing id
                // gives an empty string rather than null.
                String relID=(responseObj.getJSONObject("ci_relationship").has("id"))?responseObj.getJSONObject("ci_relationship").get("id").toString():"";
                ci= new SDPODRelationship(relID);

            }

            return ci;
        }
        catch( JSONException jsonexe)
        {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
    }
}
