package com.adventnet.security.authentication;

import java.io.Serializable;
import java.util.Properties;

/**
 * What a client answers a challenge with: the key it was given, its password (kept encoded) and
 * the user's properties.
 */
public abstract class AuthenticationTicket implements Serializable
{
	/**
	 * Back the subclasses' accessors; all start null.
	 */
	protected String key = null;

	protected String password = null;

	protected Properties userProp = null;

	public abstract void setKey(String key);

	public abstract String getKey();

	public abstract String getPassword();

	public abstract Properties getUserProperties();
}
