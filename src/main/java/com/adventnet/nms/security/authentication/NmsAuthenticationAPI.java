package com.adventnet.nms.security.authentication;

import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.security.authentication.AuthenticationAPIImpl;

import java.rmi.RemoteException;

/**
 * The server's authentication API: the challenge-response login of AuthenticationAPIImpl over the
 * security tables, registered as a module API of the server (NmsAuthenticationManager binds it as
 * NmsAuthenticationAPI).
 */
public class NmsAuthenticationAPI extends AuthenticationAPIImpl implements CommonModuleAPI
{
	/**
	 * Declares RemoteException as AuthenticationAPIImpl's constructor does;
	 * NmsAuthenticationManager then sets its conf path and database.
	 */
	public NmsAuthenticationAPI() throws RemoteException
	{
		super();
	}
}
