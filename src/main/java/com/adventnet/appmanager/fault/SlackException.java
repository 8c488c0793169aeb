package com.adventnet.appmanager.fault;

/**
 * A Slack action failed: the message is Slack's error or the product's own text for it.
 */
public class SlackException extends Exception {

	/**
	 * The message is shown as given, so the product's own texts must be localized before it is
	 * passed in.
	 */
	public SlackException(String message) {
		super(message);
	}

	/** The message to show: the product's texts are localized when the exception is made, Slack's error codes are shown as they are. */
	public String getI18nMessage() {
		return getMessage();
	}
}
