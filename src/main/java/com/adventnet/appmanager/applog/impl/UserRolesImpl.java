/*
 * Reports a user with none of the roles: each check, MSP customer, free user, MSP admin and MSP,
 * returns false.
 */
package com.adventnet.appmanager.applog.impl;

import com.site24x7.applog.wrapper.interfaces.UserRoles;

public class UserRolesImpl implements UserRoles {

	@Override
	public boolean isMSPCustomer() {
		return false;
	}

	@Override
	public boolean isFreeUser() {
		return false;
	}

	@Override
	public boolean isMSPAdmin() {
		return false;
	}

	@Override
	public boolean isMSP() {
		return false;
	}
}
