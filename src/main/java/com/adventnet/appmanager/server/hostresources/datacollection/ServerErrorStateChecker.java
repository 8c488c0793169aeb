package com.adventnet.appmanager.server.hostresources.datacollection;

/**
 * Error-check state of one server: whether a command error is recorded, and the collection time from which
 * the next check runs (-1 while an error is recorded).
 */
public class ServerErrorStateChecker {
	/**
	 * A new instance starts with no recorded error and dcTime -1.
	 */
	private boolean cmdErrorExists;
	private long dcTime = -1L;

	public boolean isCmdErrorExists() {
		return cmdErrorExists;
	}

	public void setCmdErrorExists(boolean cmdErrorExists) {
		this.cmdErrorExists = cmdErrorExists;
	}

	public long getDcTime() {
		return dcTime;
	}

	public void setDcTime(long dcTime) {
		this.dcTime = dcTime;
	}

	@Override
	public String toString() {
		return "cmdErrorExists=" + cmdErrorExists + ", dcTime=" + dcTime;
	}
}
