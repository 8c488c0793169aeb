/*
 * Column element that wraps a list of child elements and a width. toJSONObject adds the 'Column'
 * type from the base class, then serializes each child in list order into an 'items' array.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSTeamsAttachmentColumn extends MSTeamsAttachmentElement{

    private TPIModelList<MSTeamsAttachmentElement> items;
    private String width;

    public void setItems(TPIModelList<MSTeamsAttachmentElement> items) {
        this.items = items;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public MSTeamsAttachmentColumn(TPIModelList<MSTeamsAttachmentElement> items, String width)
    {
        setType("Column");
        this.items = items;
        this.width = width;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException
    {
        JSONObject jsonDetails = super.toJSONObject();

        JSONArray attachmentEle = new JSONArray();
        if(this.items != null && !this.items.isEmpty())
        {
            for(TPIModelInterface iterator : this.items)
            {
                JSONObject item = iterator.toJSONObject();
                attachmentEle.put(item);
            }
        }
        // 'items' is always present, as an empty array when the list is null or empty.
        jsonDetails.put("items", attachmentEle);
        // Unlike the other fields, width has no emptiness check. org.json's put with a null value
        // removes the key, so a null width yields no 'width' entry.
        jsonDetails.put("width", this.width);
        return jsonDetails;
    }
}
