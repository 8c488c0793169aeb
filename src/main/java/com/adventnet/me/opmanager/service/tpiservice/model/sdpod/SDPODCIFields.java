/*
 * Builds the "udf_fields" request body for new CI fields and reads the reply. toJSONObject turns
 * the parallel lists fields and fieldKeys into one JSON entry per field. All entries share
 * field_type (except "System Description"), constraints, module and sub_module. responseToObj
 * checks the reply status, throws TPIException when the code is not 2000, and otherwise returns an
 * object with only the success flag set. Callers must set fields and field_type, and for "Single
 * Line" a fieldKeys list at least as long as fields, before calling toJSONObject.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPODCIFields implements TPIModelInterface {

	private String field_type, name, field_key;
	private JSONArray constraints;
	private String module;
	private String sub_module;
	private final String[] common_fields = { "IP Address", "DNS Name", "Type", "category", "System Description", "Vendor" };
	private List fields, fieldKeys;
	private boolean isSucess;

	public void setFieldKeys(List fieldKeys) {
		this.fieldKeys = fieldKeys;
	}

	public List getFields() {
		return this.fields;
	}

	public void setFields(List fields) {
		this.fields = fields;
	}

	public String getField_type() {
		return field_type;
	}

	public void setField_type(String field_type) {
		this.field_type = field_type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getField_key() {
		return field_key;
	}

	public void setField_key(String field_key) {
		this.field_key = field_key;
	}

	public JSONArray getConstraints() {
		return constraints;
	}

	public void setConstraints(JSONArray constraints) {
		this.constraints = constraints;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String name) {
		this.module = name;
	}

	public String getSub_module() {
		return sub_module;
	}

	public void setSub_module(String sub_module) {
		this.sub_module = sub_module;
	}

	public boolean getIsSucess() {
		return isSucess;
	}

	public void setIsSucess(boolean isSucess) {
		this.isSucess = isSucess;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject retobj = new JSONObject();
		JSONArray fieldsList = new JSONArray();
		try {
			// If fields is null, the result is an empty object with no "udf_fields" key.
			if (this.fields != null) {

				// Position i in fieldKeys pairs with position i in fields; a shorter fieldKeys
				// list throws IndexOutOfBoundsException.
				for(int i=0;i<fields.size();i++)
				{
					JSONObject toput=new JSONObject();
					toput.put("name",fields.get(i));

					// A field named "System Description", matched ignoring case, is always "Multi
					// Line", whatever field_type holds.
					if(((fields.get(i).toString()).equalsIgnoreCase("System Description")))
					{
						toput.put("field_type","Multi Line");
					}
					else 
					{
						toput.put("field_type",this.field_type);
					}

					// The test uses the shared field_type, not this entry's type, and throws
					// NullPointerException if field_type is null. For "Single Line", key
					// "IPAddress" becomes "txt_ipaddress", and System Description still gets a
					// key.
					if(this.field_type.equalsIgnoreCase("Single Line"))
						toput.put("field_key","txt_"+(fieldKeys.get(i).toString()).toLowerCase());
					// The same constraints array is placed in every entry.
					toput.put("constraints",constraints);
					// Module and sub-module ids are wrapped as {"id": value}.
					toput.put("module",new JSONObject().put("id",module));//module id
					toput.put("sub_module",new JSONObject().put("id",sub_module));
					fieldsList.put(toput);
				}


				retobj.put("udf_fields",fieldsList);
			}
			return retobj;
		} catch (JSONException e) {
			// Any JSON build error is rewrapped as TPIException with the exception's text and
			// message.
			throw new TPIException(e.toString(), e.getMessage());
		}
	}


	/**
	 * Only the first response_status entry is checked. A reply without response_status counts as
	 * success. Nothing else in the reply is read into the object.
	 */
	public static SDPODCIFields responseToObj(OpManagerResponse response) throws TPIException {
		SDPODCIFields retObj = new SDPODCIFields();
		try {
			JSONObject responseObj = new JSONObject(response.getContent());

			if (responseObj.has("response_status")) {
				JSONObject statusObj = responseObj.getJSONArray("response_status").getJSONObject(0);
				if (statusObj.getInt("status_code") != 2000)
				{
					retObj.setIsSucess(false);
					// The status and status_code come from the first entry of the response_status
					// array read just above.
					throw new TPIException(statusObj.getString("status"), statusObj.getInt("status_code"));
				}
			}

			retObj.setIsSucess(true);	
			return retObj;			
		} 
		catch (JSONException jsonexe) 
		{
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}	

	}
}
