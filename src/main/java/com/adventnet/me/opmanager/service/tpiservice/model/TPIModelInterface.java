package com.adventnet.me.opmanager.service.tpiservice.model;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import org.json.JSONObject;

/**
 * A model of an integration's request or response; each model writes itself as the JSON object
 * that the integrated product takes.
 */
public interface TPIModelInterface {

    /**
     * Throws TPIException when a model cannot be written as JSON.
     */
    JSONObject toJSONObject() throws TPIException;
}
