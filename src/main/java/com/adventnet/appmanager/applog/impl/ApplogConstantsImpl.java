/*
 * Answers the applog constants with this product's values. The static downloads, plus server and
 * general host names all come from Constants.getAppHostName(). Local grid and corp-user checks are
 * always false, and no logs link is produced.
 */
package com.adventnet.appmanager.applog.impl;

import com.adventnet.appmanager.util.Constants;
import com.site24x7.applog.wrapper.interfaces.S247ConstantsInterface;

public class ApplogConstantsImpl implements S247ConstantsInterface{

	@Override
	public String getStaticDownloadsHostName() {
		return Constants.getAppHostName();
	}

	@Override
	public String getPlusServerHostName() {
		return Constants.getAppHostName();
	}

	@Override
	public boolean isLocalGrid() {
		return false;
	}

	@Override
	public boolean isZohoCorpUser(Long userId) {

		return false;
	}

	@Override
	public String getHostName(){
		return Constants.getAppHostName();
	}



	/**
	 * Gives an empty string rather than null for every key.
	 */
	@Override
	public String getConstantsValue(String key) {
		return "";
	}

	@Override
	public String getZohoLogsLink(String type, String uniqueId,long startTime,long endTime) {
		return null;
	}

}
