/*
 * Column-set element holding a list of child elements, serialized in list order under a 'columns'
 * key after the base type key.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSTeamsAttachmentColumnSet extends MSTeamsAttachmentElement{

    TPIModelList<MSTeamsAttachmentElement> columnElements;

    /**
     * The 'ColumnSet' type is assigned here rather than in a constructor, so an instance whose
     * elements were never set serializes with no 'type' key.
     */
    public void setColumnElements(TPIModelList<MSTeamsAttachmentElement> columnElements) {
        this.setType("ColumnSet");
        this.columnElements = columnElements;
    }

    @Override
    public JSONObject toJSONObject () throws TPIException
    {
        JSONObject jsonDetails = super.toJSONObject();
        // A null or empty list omits 'columns' entirely.
        if(this.columnElements != null && !this.columnElements.isEmpty())
        {
            JSONArray columnSet = new JSONArray();
            for(TPIModelInterface tpiElement : this.columnElements)
            {
                JSONObject currElement = tpiElement.toJSONObject();
                columnSet.put(currElement);
            }
            jsonDetails.put("columns", columnSet);
        }
        return jsonDetails;
    }
}
