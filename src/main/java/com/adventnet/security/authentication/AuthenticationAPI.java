package com.adventnet.security.authentication;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A remote interface, so every call can also fail with RemoteException.
 */
public interface AuthenticationAPI extends Remote{

	/**
	 * The challenge is answered by one verifyCredentials call for the same user, and getChallenge
	 * must come first.
	 */
	public  String 	getChallenge(String user)
					throws 	RemoteException,AuthenticationException;

	public	boolean	verifyCredentials(String user,AuthenticationTicket ticket)
					throws RemoteException,AuthenticationException;
	/**
	 * Declared as Object, but the implementation accepts only a RelationalAPI and throws for
	 * anything else.
	 */
	public	void	init(Object relationalAPI)
					throws RemoteException,AuthenticationException;
	/*
	 * @param user, The userName
	 * @return The result of checking so
	 * @throw AuthenticationException, if there is any exception
	 * This is only for relational environment
	 */
	public boolean isUserEnabled(String user)
					throws RemoteException,AuthenticationException;
	/*
	 * @param user, The userName
	 * @return The result of checking so
	 * @throw AuthenticationException, if there is any exception
	 * This is only for relational environment
	 */
	public boolean isPasswordAged(String user)
					throws RemoteException,AuthenticationException;
	/*
	 * Only used in Relational environment
	*/
	public boolean verifyCredentials(String user, String response) 
				throws RemoteException, AuthenticationException;
}
