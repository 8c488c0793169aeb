/*
 * Supplies fixed product answers: production mode is always on, the root folder and demo user are
 * both null, and every third-party domain type resolves to the app host name.
 */
package com.adventnet.appmanager.applog.impl;

import com.adventnet.appmanager.util.Constants;
import com.site24x7.applog.wrapper.interfaces.ProductConstantsProvider;

import java.io.File;

public class ApmProductConstantsImpl implements ProductConstantsProvider{

	@Override
	public boolean isProduction() {
		return true;
	}

	@Override
	public String getRootFolderPath() {
		return null;
	}

	@Override
	public Long getDemoUserId() {
		return null;
	}

	@Override
	public String getThirdPartyDomainName(String domainType) {
		return Constants.getAppHostName();
	}

	/**
	 * With webnms.rootdir set to /opt/am on Unix, this yields /opt/am/applog/, ending in a
	 * separator.
	 */
	@Override
	public String getApplogConfPath(){
		return System.getProperty("webnms.rootdir")+File.separator+"applog"+File.separator;
	}

}
