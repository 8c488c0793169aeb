/*
 * Abstract base for adaptive-card elements that holds the optional type string. Each subclass
 * shown here starts its own toJSONObject from super.toJSONObject(), which contributes 'type' only
 * when it is non-null and non-empty.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

public abstract class MSTeamsAttachmentElement implements TPIModelInterface{

	private String type;

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject jsonDetails = new JSONObject();
		if(this.type != null && !this.type.isEmpty())
		{
			jsonDetails.put("type", this.type);
		}
		return jsonDetails;
	}
}
