/*
 * Image element that adds style, url and size to the base 'Image' type key, each written only when
 * non-null and non-empty. The constructor fixes the type, while the setters let individual fields
 * be changed before serialization.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import org.json.JSONObject;

public class MSTeamsAttachmentImage extends MSTeamsAttachmentElement{

	private String style;
	private String url;
	private String size;

	public void setStyle(String style) {
		this.style = style;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	public void setSize(String size) {
		this.size = size;
	}
	
	public MSTeamsAttachmentImage(String style, String url, String size)
	{
		this.setType("Image");
		this.style = style;
		this.url = url;
		this.size = size;
	}
	
	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject jsonDetails = super.toJSONObject();
		// An empty string is treated like null, so setStyle("") removes style from the output.
		if(this.style != null && !this.style.isEmpty())
		{
			jsonDetails.put("style", this.style);
		}
		if(this.url != null && !this.url.isEmpty())
		{
			jsonDetails.put("url", this.url);
		}
		if(this.size != null && !this.size.isEmpty())
		{
			jsonDetails.put("size", this.size);
		}
		return jsonDetails;
	}
}
