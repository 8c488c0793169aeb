package com.adventnet.security.authentication;

import com.adventnet.security.authorization.Coding;

import java.io.Serializable;
import java.util.Properties;

public class AuthTicket extends AuthenticationTicket implements
Serializable {

	/*
	  * Method to set password for a user
	*/
	public void setPassword( String passwd ) {
		// The password is kept only in the form returned by Coding.convertToNewBase, never as
		// given.
		password = Coding.convertToNewBase( passwd );
	}


	/*
	 * Method to get a password for a user
	*/
	public String	getPassword() {
		String passwd = null;
		try {
			// Any failure to decode gives null, so null means either no password or one that could
			// not be read back.
			passwd = Coding.convertFromBase( password );	
		}
		catch(Exception e) {
			passwd = null;
		}
		return passwd;
	}

	/*
	 * Method to set the key
	*/
	public void setKey( String key ) {
		this.key = key;
	}

	/*
	 * Method to get the key
	*/
	public String getKey() {
		return key;
	}


	/**
	 * On the server, the hostname property of this table is added to the audit record of the login
	 * attempt.
	 */
	public void setUserProperties(Properties userProp) {
		this.userProp = userProp;
	}	

	public Properties getUserProperties() {
		return this.userProp;
	}
}
