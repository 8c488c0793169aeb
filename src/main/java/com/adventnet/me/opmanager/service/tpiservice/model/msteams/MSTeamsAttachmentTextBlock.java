/*
 * TextBlock element that serializes text and its formatting options after the base 'TextBlock'
 * type key. The string options (size, weight, text, spacing) are written only when non-null and
 * non-empty, while the two boolean flags are always written.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import org.json.JSONObject;

public class MSTeamsAttachmentTextBlock extends MSTeamsAttachmentElement{

	private String size;
	private String weight;
	private String text;
	private boolean wrap;
	private boolean isSubtle;
	private String spacing;

	public void setSubtle(boolean subtle) {
		isSubtle = subtle;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	public void setSpacing(String spacing) {
		this.spacing = spacing;
	}

	public MSTeamsAttachmentTextBlock(String text, String weight, String size)
	{
		this.setType("TextBlock");
		this.text = text;
		this.weight = weight;
		this.size = size;
	}
	
	/**
	 * Leaves weight and size null, so new MSTeamsAttachmentTextBlock("hi") serializes as
	 * {"type":"TextBlock","text":"hi","wrap":false,"isSubtle":false}.
	 */
	public MSTeamsAttachmentTextBlock(String text)
	{
		this.setType("TextBlock");
		this.text = text;
	}
	
	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject jsonDetails = super.toJSONObject();
		if(this.size != null && !this.size.isEmpty())
		{
			jsonDetails.put("size", this.size);
		}
		if(this.weight != null && !this.weight.isEmpty())
		{
			jsonDetails.put("weight", this.weight);
		}
		if(this.text != null && !this.text.isEmpty())
		{
			jsonDetails.put("text", this.text);
		}
		if(this.spacing != null && !this.spacing.isEmpty())
		{
			jsonDetails.put("spacing", this.spacing);
		}
		// Both booleans default to false when never set, so 'wrap' and 'isSubtle' appear in every
		// output.
		jsonDetails.put("wrap", this.wrap);
		jsonDetails.put("isSubtle", this.isSubtle);
		return jsonDetails;
	}
}
