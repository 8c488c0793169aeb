/*
 * Turns one auth-kind description from JSON into fixed fields. The constructor gives each optional
 * key a default, so none of these getters returns null. The label falls back to the code as text,
 * so code 2 with no label becomes "2".
 */
package com.adventnet.cf.core.auth;

import org.json.JSONArray;
import org.json.JSONObject;

public class CFAuthTypeTemplate 
{
	private int authType;
	private String label;
	private JSONArray inputKeys;
	private JSONArray elements;
	private boolean prodAuthType;
	private JSONObject dbKeysMapping;

	public CFAuthTypeTemplate(int authType, JSONObject authJSON) 
	{
		this.authType = authType;
		
		this.label = authJSON.optString("label",this.authType+"");
		
		//Optional keys
		this.inputKeys = authJSON.optJSONArray("input_keys", new JSONArray());
		// A missing prod_auth_type counts as a production kind.
		this.prodAuthType = authJSON.optBoolean("prod_auth_type",true);
		this.dbKeysMapping = authJSON.optJSONObject("db_keys_mapping", new JSONObject());
		this.elements = authJSON.optJSONArray("elements",new JSONArray());
	}

	public int getAuthType() {
		return authType;
	}

	public String getLabel() {
		return label;
	}

	public JSONArray getInputKeys() {
		return inputKeys;
	}

	public boolean isProdAuthType() {
		return prodAuthType;
	}

	public JSONObject getDbKeysMapping() {
		return dbKeysMapping;
	}
	
	public JSONArray getElements()
	{
		return this.elements;
	}
}
