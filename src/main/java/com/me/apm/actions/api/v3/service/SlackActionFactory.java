/*
 * Chooses the Slack handler anew on each call: SlackHandler when the global flag
 * "am.slack.apm.handler" is true, otherwise TPISlackHandler.
 */
package com.me.apm.actions.api.v3.service;

import com.adventnet.appmanager.fault.SlackHandler;
import com.adventnet.appmanager.util.DBUtil;

public class SlackActionFactory {
	public static SlackInterface getSlackHandler() {
		if(DBUtil.getGlobalConfigValueasBoolean("am.slack.apm.handler")) {
			return new SlackHandler();
		}
		else {
			return new TPISlackHandler();
		}
	}
}
