/*
 * FactSet element that turns a string-to-string map into the card's list of title/value facts,
 * placed after the base type key.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each map entry becomes its own title/value object, so {a=1, b=2} gives
 * [{"title":"a","value":"1"},{"title":"b","value":"2"}], in
 * the map's iteration order.
 */
public class MSTeamsAttachmentFactset extends MSTeamsAttachmentElement{

    private Map<String, String> facts;

    /**
     * Returns the stored map itself, so changes a caller makes to it show up in later
     * serialization.
     */
    public Map<String, String> getFacts() {
        return facts;
    }

    public void setFacts(Map<String, String> facts) {
        this.facts = facts;
    }

    public MSTeamsAttachmentFactset(Map<String, String> facts)
    {
        setType("FactSet");
        this.facts = facts;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException{
        JSONObject jsonDetails = super.toJSONObject();
        // A null or empty map omits the 'facts' key, so the array is never emitted empty.
        if(this.facts != null && !this.facts.isEmpty())
        {
            JSONArray attachemntFacts = new JSONArray();

            for(Map.Entry<String, String> iterator : this.facts.entrySet())
            {
                JSONObject factsObj = new JSONObject();
                factsObj.put("title", iterator.getKey());
                // A null map value makes org.json drop the key, so an entry a=null yields
                // {"title":"a"} with no 'value'.
                factsObj.put("value", iterator.getValue());
                attachemntFacts.put(factsObj);
            }
            jsonDetails.put("facts", attachemntFacts);
        }
        return jsonDetails;
    }
}
