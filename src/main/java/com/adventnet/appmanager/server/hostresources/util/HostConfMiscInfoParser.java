/*
 * Declares only an empty main method; it parses nothing.
 */
package com.adventnet.appmanager.server.hostresources.util;

public class HostConfMiscInfoParser
{

	public static void main(String[] args)
	{

	}

}
