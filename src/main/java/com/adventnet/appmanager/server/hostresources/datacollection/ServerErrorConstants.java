package com.adventnet.appmanager.server.hostresources.datacollection;

/**
 * Error codes stored in AM_ATTRIBUTE_ERROR_RESPONSE for a server command; code N is shown through the
 * resource key am.webclient.hostResource.servers.error.code.N.
 */
public final class ServerErrorConstants {
	/**
	 * These numbers are stored and form the resource key suffix, so changing one changes the
	 * message of rows already stored.
	 */
	public static final int SERVER_ERROR_CODE_COMMAND_NOT_FOUND = 1;
	public static final int SERVER_ERROR_CODE_PERMISSION_DENIED = 2;
	public static final int SERVER_ERROR_CODE_NO_SUCH_FILE = 3;
	public static final int SERVER_ERROR_CODE_NO_ROOT_PRIVILEGES = 4;
	public static final int NTP_DAEMON_NOT_RUNNING = 5;
	public static final int NOT_CONNECT_TO_BMC = 6;

	private ServerErrorConstants() {
	}
}
