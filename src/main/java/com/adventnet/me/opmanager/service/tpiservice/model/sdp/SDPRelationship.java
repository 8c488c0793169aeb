/*
 * Model with no state; toJSONObject always returns a new, empty JSONObject, so serialising it adds
 * no keys.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * Model representing an SDP Relationship
 */
public class SDPRelationship implements TPIModelInterface{
    @Override
    public JSONObject toJSONObject() throws TPIException {
        return new JSONObject();
    }
}
