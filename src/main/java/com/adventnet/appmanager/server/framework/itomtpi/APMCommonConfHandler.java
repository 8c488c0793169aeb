/*
 * Gives the shared TPI configuration fixed logger names, SYSOUT for info and SYSERR for errors,
 * and returns null from getOauthDatastoreFactoy.
 */
package com.adventnet.appmanager.server.framework.itomtpi;

import com.adventnet.me.opmanager.service.tpiservice.conf.CommonConfHandler;

public class APMCommonConfHandler implements CommonConfHandler{

	public String getOauthDatastoreFactoy() {
		
		return null;
	}

	public String getInfoLogger() {
		
		return "SYSOUT";
	}

	@Override
	public String getErrorLogger() {
		return "SYSERR";
	}
	

}
