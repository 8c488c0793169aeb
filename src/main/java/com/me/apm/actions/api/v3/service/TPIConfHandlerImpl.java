/*
 * Supplies OAuth client settings to the TPIConfHandler contract: the Slack client id and secret
 * are read from SlackConstant on each call, while both SDP getters return null.
 */
package com.me.apm.actions.api.v3.service;

import com.adventnet.appmanager.fault.SlackConstant;
import com.adventnet.me.opmanager.service.tpiservice.conf.TPIConfHandler;

public class TPIConfHandlerImpl implements TPIConfHandler {

	@Override
	public String getSdp_oauth_client_id() {
		
		return null;
	}

	@Override
	public String getSdp_oauth_client_token() {
		
		return null;
	}

	@Override
	public String getSlack_oauth_client_id() {
		return SlackConstant.getClientId();
	}

	@Override
	public String getSlack_oauth_client_token() {
		return SlackConstant.getClientSecret();
	}
}
