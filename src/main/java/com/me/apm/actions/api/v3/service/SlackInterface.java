/*
 * Declares what a Slack handler offers: access-token retrieval, integration, channel and member
 * listing, and action execution with parameter tables. SlackActionFactory returns an
 * implementation, and SlackActionService uses only the two list methods, matching each entry's
 * "value" property against name + "_DEL_" + id.
 */
package com.me.apm.actions.api.v3.service;

import com.adventnet.appmanager.fault.SlackException;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public interface SlackInterface {

	public JSONObject getAccessToken(String code) throws TPIException, Exception;
	public JSONObject integrateAPM(String token, String url, boolean updateConfig) throws JSONException, SlackException, TPIException;
	public ArrayList<Properties> getChannelList() throws TPIException, JSONException, SlackException;
	public ArrayList<Properties> getMemberList() throws TPIException, JSONException, SlackException;
	public Hashtable executeAction(long actionID, Hashtable params, Hashtable sMap, Properties slackProps) throws TPIException;
}
