package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONObject;

/**
 * Serialises the card envelope. Type, schema, version, actions and body are all written
 * unconditionally; actions and bodyContent must both be set before toJSONObject, as a null list
 * fails on toJSONArray.
 */
public class MSTeamsMessageAttachment implements TPIModelInterface {

	private String type;
	private String schema;
	private String version;
	private TPIModelList<MSTeamsAttachmentElement> actions;
	private TPIModelList<MSTeamsAttachmentElement> bodyContent;

	public void setType(String type) {
		this.type = type;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setActions(TPIModelList<MSTeamsAttachmentElement> actions) {
		this.actions = actions;
	}

	public void setBodyContent(TPIModelList<MSTeamsAttachmentElement> bodyContent) {
		this.bodyContent = bodyContent;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException 
	{
		JSONObject jsonDetails = new JSONObject();

		jsonDetails.put("type", this.type);
		// The key is "$schema" with the dollar sign, not "schema".
		jsonDetails.put("$schema", this.schema);
		jsonDetails.put("version", this.version);
		jsonDetails.put("actions", this.actions.toJSONArray());
		jsonDetails.put("body", this.bodyContent.toJSONArray());

		return jsonDetails;
	}
}
