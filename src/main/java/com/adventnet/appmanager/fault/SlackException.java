package com.adventnet.appmanager.fault;

/**
 * A Slack action failed: the message is Slack's error or the product's own text for it.
 */
public class SlackException extends Exception {

	public SlackException(String message) {
		super(message);
	}
}
