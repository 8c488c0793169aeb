package com.adventnet.management.authorization;

/**
 * Decides whether a user may act on the object named by a distinguished name (for example from a
 * directory's permission entries). NmsUtil keeps the one in use (set/getConfirmAuth).
 */
public interface ConfirmAuth
{
	/**
	 * Returns true only when userName may act on the object named by dn.
	 */
	public boolean isUserAuthorised(String userName, String dn);
}
