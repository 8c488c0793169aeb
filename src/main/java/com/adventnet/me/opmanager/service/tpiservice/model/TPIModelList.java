package com.adventnet.me.opmanager.service.tpiservice.model;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of models that writes itself as a JSON array, one entry per model, in list order.
 */
public class TPIModelList<T extends TPIModelInterface> extends ArrayList<T> {

    public TPIModelList() {
        super();
    }

    public JSONArray toJSONArray() throws TPIException {
        JSONArray array = new JSONArray();
        for (T model : this) {
            // A null model keeps its place as a JSON null. An exception from any model ends the
            // whole conversion.
            array.put(model == null ? null : model.toJSONObject());
        }
        return array;
    }

}
