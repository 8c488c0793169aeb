// Stand-in for the maker's update-tool library (com.zoho.tools): a JSON array, handed on to org.json.
package com.zoho.tools.json;

public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    public JSONArray(String json) {
        super(json);
    }

    /** The object at the index; a plain org.json object is replaced in place by this package's type, so changes to it stay in this array. */
    @Override
    public JSONObject getJSONObject(int index) {
        org.json.JSONObject value = super.getJSONObject(index);
        JSONObject converted = JSONObject.of(value);
        if (converted != value) {
            super.put(index, converted);
        }
        return converted;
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
