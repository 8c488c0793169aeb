package com.adventnet.management.config;

import java.io.Serializable;

/**
 * One request of a configuration client: the id of the work asked for, the request's data, the
 * id of the client session it came from and the user who sent it.
 */
public class ConfigPDU implements Serializable
{
	public String uniqueID;
	/**
	 * The reply goes back to the client under the same uniqueID and id.
	 */
	public int id;
	public byte[] data;
	public String userName;
}
