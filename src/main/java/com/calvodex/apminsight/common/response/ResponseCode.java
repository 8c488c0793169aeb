package com.calvodex.apminsight.common.response;

/**
 * The answers the server gives an APM Insight agent: whether its licence allows it to report,
 * and the commands to manage, unmanage or delete it.
 */
public enum ResponseCode {
	/**
	 * Reordering these constants changes their ordinal() values and compareTo order.
	 */
	LICENSE_OK,
	LICENSE_EXPIRED,
	LICENSE_INSTANCES_EXCEEDED,
	INSTANCE_ADD_FAILED_ADMINSERVER,
	MANAGE_AGENT,
	UNMANAGE_AGENT,
	DELETE_AGENT
}
