// Stand-in for the maker's update-tool library (com.zoho.tools): a JSON object, handed on to org.json.
package com.zoho.tools.json;

public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }

    public JSONObject(String json) {
        super(json);
    }

    /** The array under the key; a plain org.json array is replaced in place by this package's type, so changes to it stay in this object. */
    @Override
    public JSONArray getJSONArray(String key) {
        org.json.JSONArray value = super.getJSONArray(key);
        JSONArray converted = JSONArray.of(value);
        if (converted != value) {
            super.put(key, converted);
        }
        return converted;
    }

    /** The object under the key, converted in place like getJSONArray. */
    @Override
    public JSONObject getJSONObject(String key) {
        org.json.JSONObject value = super.getJSONObject(key);
        JSONObject converted = of(value);
        if (converted != value) {
            super.put(key, converted);
        }
        return converted;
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
