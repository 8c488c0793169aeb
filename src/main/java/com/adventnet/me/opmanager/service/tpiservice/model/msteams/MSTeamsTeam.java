/*
 * Team model parsed from a listing response and serialized, with its channels nested, for callers.
 * responseToObject fills only id and name from each entry of the 'value' array. The reference id
 * and the channel list are set afterwards through setters. toJSONObject writes the present fields
 * and delegates each channel to MSTeamsChannel.toJSONObject, converting any failure into a logged
 * TPIException.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSTeamsTeam implements TPIModelInterface
{
	/**
	 * Zero means no reference id, and toJSONObject then leaves out 'teamReferenceId'.
	 */
	private long referenceId = 0l;
	private String id;
	private String name;
	private TPIModelList<MSTeamsChannel> channelsList;
	
	public MSTeamsTeam(long referenceId, String id, String name)
	{
		this.referenceId = referenceId;
		this.id = id;
		this.name = name;
	}
	
	public MSTeamsTeam(String id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	public MSTeamsTeam() {}
	
	/**
	 * @return the referenceId
	 */
	public long getReferenceId() {
		return referenceId;
	}

	/**
	 * @param referenceId the referenceId to set
	 */
	public void setReferenceId(long referenceId) {
		this.referenceId = referenceId;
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
	 * @return the channelsList
	 */
	public TPIModelList<MSTeamsChannel> getChannelsList() {
		return channelsList;
	}

	/**
	 * @param channelsList the channelsList to set
	 */
	public void setChannelsList(TPIModelList<MSTeamsChannel> channelsList) {
		this.channelsList = channelsList;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject jsonDetails = new JSONObject();
		try
		{
			if(this.referenceId != 0l)
			{
				jsonDetails.put("teamReferenceId", this.referenceId);
			}
			if(this.id != null && !this.id.isEmpty())
			{
				jsonDetails.put("id", this.id);
			}
			if(this.name != null && !this.name.isEmpty())
			{
				// The name is written under 'displayName', the same key responseToObject reads,
				// whereas channels use 'name'.
				jsonDetails.put("displayName", this.name);
			}
			// A null or empty channel list omits the 'channels' key.
			if(this.channelsList != null && !this.channelsList.isEmpty())
			{
				JSONArray channels = new JSONArray();
				for(TPIModelInterface iterator : this.channelsList)
				{
					JSONObject channel = iterator.toJSONObject();
					channels.put(channel);
				}
				jsonDetails.put("channels", channels);
			}
		}
		catch(Exception e)
		{
			// A failing channel's TPIException is also caught here, logged and replaced with the
			// team_fetch_failure code.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching teams " + e.getMessage());
			throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("team_fetch_failure"), TPIConstants.GENERAL_ERROR_CODE);
		}
		return jsonDetails;
	}
	
	public static TPIModelList<MSTeamsTeam> responseToObject(OpManagerResponse response) throws TPIException
	{
		TPIModelList<MSTeamsTeam> teamsList = new TPIModelList<MSTeamsTeam>();
		try
		{
			// Null, unsuccessful or empty responses yield an empty list.
			if(response != null && response.isSuccess() && response.getContent() != null && !response.getContent().isEmpty())
			{
				JSONObject jsonDetails = new JSONObject(response.getContent());
				JSONArray requestBody = jsonDetails.getJSONArray("value");
				
				for(int i=0;i < requestBody.length();i++)
				{
					JSONObject team = requestBody.getJSONObject(i);
					MSTeamsTeam  newTeam = new MSTeamsTeam();
					
					if(team.has("id"))
					{
						newTeam.setId(team.getString("id"));
					}
					if(team.has("displayName"))
					{
						newTeam.setName(team.getString("displayName"));
					}
					
					// Entries lacking id or displayName are still added, with those fields left
					// null.
					teamsList.add(newTeam);
				}
			}
		}
		catch(Exception e) 
		{
			// Errors are logged and swallowed, so the method returns the teams parsed before the
			// failure. For example, if the third entry is not an object, the first two are still
			// returned.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching teams " + e.getMessage());
		}
		return teamsList;
	}
}
