// Stand-in for the maker's update-tool library (com.zoho.tools): a JSON object, handed on to org.json.
package com.zoho.tools.json;

public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }

    public JSONObject(String json) {
        super(json);
    }

    @Override
    public JSONArray getJSONArray(String key) {
        return JSONArray.of(super.getJSONArray(key));
    }

    @Override
    public JSONObject getJSONObject(String key) {
        return of(super.getJSONObject(key));
    }

    /** The same content as this package's type (the object itself when it already is one). */
    static JSONObject of(org.json.JSONObject json) {
        if (json == null || json instanceof JSONObject) {
            return (JSONObject) json;
        }
        JSONObject copy = new JSONObject();
        for (String key : json.keySet()) {
            copy.put(key, json.get(key));
        }
        return copy;
    }
}
