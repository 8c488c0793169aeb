/*
 * Wraps a site and account pair in the request body shape {"operation":{"details":{...}}}; it has
 * no parsing counterpart.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class SDPMSPObject implements TPIModelInterface{

	private String site;
	private String account;
	
	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}
	
	public String getAccount() {
		return account;
	}
	
	public SDPMSPObject(String site, String account){
		this.site=site;
		this.account=account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		// The single-quoted template is accepted by org.json's lenient parser and supplies the
		// nested empty "details" object to fill; a null site or account leaves its key out.
		JSONObject returnObj = new JSONObject("{'operation': {'details': {}}}"); 
		JSONObject toPut = returnObj.getJSONObject("operation").getJSONObject("details");
		toPut.put("site", site);
		toPut.put("account", account);
		return returnObj;
	}
}
