package com.adventnet.appmanager.server.hostresources.datacollection;

/**
 * Known error outputs of the commands run on a server over SSH/Telnet. HostErrorHandler tests each text as a
 * case-insensitive substring of the command output.
 */
public enum ServerErrorRegexMatcher {
	/**
	 * A plain substring match means short texts such as "does not exist" flag any output
	 * containing them, including ordinary data that happens to contain the words.
	 */
	COMMAND_NOT_FOUND("command not found"),
	PERMISSION_DENIED("Permission denied"),
	NO_SUCH_FILE_OR_DIRECTORY("No such file or directory"),
	FILE_DIRECTORY_PATH_NOT_EXISTS("does not exist"),
	NOT_ROOT("must be root"),
	NTP_DAEMON_NOT_RUNNING("Unable to talk to NTP daemon"),
	NOT_CONNECT_TO_BMC("Could not open device"),
	ADDITIONAL_AUTH_REQUIRED("a password is required"),
	INSUFFICIENT_PRIVILEGE("insufficient privileges");

	private final String errorMessage;

	ServerErrorRegexMatcher(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
