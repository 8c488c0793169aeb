/*
 * Adaptive-card action element that serializes its URL, title and id on top of the base type key.
 * Each field is written only when it is non-null and non-empty. The constructor sets no type, so a
 * 'type' key appears only after setType is called.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import org.json.JSONObject;

public class MSTeamsAttachmentAction extends MSTeamsAttachmentElement{

	private String url;
	private String title;
	private String id;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public MSTeamsAttachmentAction(String url, String title)
	{
		this.url = url;
		this.title = title;
	}
	
	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject jsonDetails = super.toJSONObject();
		if(this.url != null && !this.url.isEmpty())
		{
			jsonDetails.put("url", this.url);
		}
		if(this.title != null && !this.title.isEmpty())
		{
			jsonDetails.put("title", this.title);
		}
		if(this.id != null && !this.id.isEmpty())
		{
			jsonDetails.put("id", this.id);
		}
		return jsonDetails;
	}
}
