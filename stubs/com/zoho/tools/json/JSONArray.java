// Stand-in for the maker's update-tool library (com.zoho.tools): a JSON array, handed on to org.json.
package com.zoho.tools.json;

public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    public JSONArray(String json) {
        super(json);
    }

    @Override
    public JSONObject getJSONObject(int index) {
        return JSONObject.of(super.getJSONObject(index));
    }

    /** The same content as this package's type (the array itself when it already is one). */
    static JSONArray of(org.json.JSONArray json) {
        if (json == null || json instanceof JSONArray) {
            return (JSONArray) json;
        }
        JSONArray copy = new JSONArray();
        for (int i = 0; i < json.length(); i++) {
            copy.put(json.get(i));
        }
        return copy;
    }
}
