/*
 * Channel model that is built from a listing response or from the constructors, and serialized
 * back to JSON for callers. responseToObject reads the 'value' array into channels carrying only
 * id, name and the private flag. The reference id and the used and selected flags are set
 * afterwards through setters. toJSONObject writes the optional fields when present, always writes
 * the three flags, derives a 'group' label from the private flag, and turns any failure into a
 * TPIException.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSTeamsChannel implements TPIModelInterface{

	/**
	 * Zero marks an unset reference id, and toJSONObject omits 'channelReferenceId' while it is
	 * zero.
	 */
	private long channelReferenceId = 0l;
	private String id;
	private String name;
	private boolean isPrivate;
	private boolean isSelected;
	private boolean isUsed;
	
	public MSTeamsChannel(long channelReferenceId, String id, String name, boolean isPrivate)
	{
		this.channelReferenceId = channelReferenceId;
		this.id = id;
		this.name = name;
		this.isPrivate = isPrivate;
	}
	
	/**
	 * Leaves channelReferenceId at 0, so this channel serializes without a reference id.
	 */
	public MSTeamsChannel(String id, String name, boolean isPrivate)
	{
		this.id = id;
		this.name = name;
		this.isPrivate = isPrivate;
	}
	
	public MSTeamsChannel() {}
	/**
	 * @return the channelReferenceId
	 */
	public long getChannelReferenceId() {
		return channelReferenceId;
	}
	/**
	 * @param channelReferenceId the channelReferenceId to set
	 */
	public void setChannelReferenceId(long channelReferenceId) {
		this.channelReferenceId = channelReferenceId;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param isPrivate the isPrivate to set
	 */
	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
	/**
	 * @return isPrivate
	 */
	public boolean isPrivate() {
		return this.isPrivate;
	}
	
	/**
	 * @param isUsed the isUsed to set
	 */
	public void setUsed(boolean isUsed)
	{
		this.isUsed = isUsed;
	}
	/**
	 * @return isSelected
	 */
	public boolean isSelected() {
		return isSelected;
	}
	/**
	 * @param isSelected the isSelected to set
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	@Override
	public JSONObject toJSONObject() throws TPIException 
	{
		JSONObject jsonDetails = new JSONObject();
		try
		{
			if(this.channelReferenceId != 0l)
			{
				jsonDetails.put("channelReferenceId", this.channelReferenceId);
			}
			if(this.id != null && !this.id.isEmpty())
			{
				jsonDetails.put("id", this.id);
			}
			if(this.name != null && !this.name.isEmpty())
			{
				jsonDetails.put("name", this.name);
			}
			jsonDetails.put("isPrivate", this.isPrivate);
			jsonDetails.put("isUsed", this.isUsed);
			jsonDetails.put("isSelected", this.isSelected);
			// The label follows isPrivate: true gives "Private" and false gives "Public".
			jsonDetails.put("group", this.isPrivate ? "Private" : "Public");
		}
		catch(Exception e)
		{
			// Any exception raised while building the object is replaced by a TPIException
			// carrying the channels_fetch_failure code.
			throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure"), TPIConstants.GENERAL_ERROR_CODE);
		}
		return jsonDetails;
	}
	
	public static TPIModelList<MSTeamsChannel> responseToObject(OpManagerResponse response) throws TPIException
	{
		TPIModelList<MSTeamsChannel> channelsList = new TPIModelList<MSTeamsChannel>();
		// A null, unsuccessful or empty response returns an empty list rather than null. Parsing
		// errors, such as a body without a 'value' array, are not caught here and propagate to the
		// caller.
		if(response != null && response.isSuccess() && response.getContent() != null && !response.getContent().isEmpty())
		{
			JSONObject jsonDetails = new JSONObject(response.getContent());
			JSONArray requestBody = jsonDetails.getJSONArray("value");
			
			for(int i=0;i < requestBody.length();i++)
			{
				JSONObject channel = requestBody.getJSONObject(i);
				MSTeamsChannel newChannel = new MSTeamsChannel();
				
				if(channel.has("id"))
				{
					newChannel.setId(channel.getString("id"));
				}
				if(channel.has("displayName"))
				{
					newChannel.setName(channel.getString("displayName"));
				}
				// Only membershipType "standard" makes a channel public. Any other value, or a
				// missing field, marks it private, so {"membershipType":"shared"} gives isPrivate
				// true and group "Private".
				if(channel.has("membershipType") && channel.getString("membershipType") != null)
				{
					if(channel.getString("membershipType").equals("standard")) {
						newChannel.setPrivate(false);
					}
					else {
						newChannel.setPrivate(true);
					}
				}
				else {
					newChannel.setPrivate(true);
				}
				channelsList.add(newChannel);
			}
		}
		return channelsList;
	}
}
