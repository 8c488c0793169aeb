/*
 * Shared constants for the IBM MQ monitoring code. They cover status labels and availability
 * texts, and integer codes for subscription options, request and reason codes, object types, event
 * reporting and service control and status. They also cover the connection property keys that
 * MQConnectionFactory puts into the Hashtable passed to MQQueueManager, plus resource type names.
 * An enum of discovery parameters supplies the names in the DISCOVERY_ATTRIBUTES list.
 */
package com.me.apm.server.mqseries.constants;

import java.util.ArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MQConstants {
	/**
	 * Key under which a status label is stored; the labels that follow are its values.
	 */
	public static final String STATUS_KEY = "status";
	public static final String STATUS_INACTIVE = "Inactive";
	public static final String STATUS_BINDING = "Binding";
	public static final String STATUS_STARTING = "Starting";
	public static final String STATUS_RUNNING = "Running";
	public static final String STATUS_STOPPING = "Stopping";
	public static final String STATUS_RETRYING = "Retrying";
	public static final String STATUS_STOPPED = "Stopped";
	public static final String STATUS_REQUESTING = "Requesting";
	public static final String STATUS_PAUSED = "Paused";
	public static final String STATUS_INITIALIZING = "Initializing";
	public static final String STATUS_UNKNOWN = "Unknown";

	/**
	 * The AVAILABLE and NOT_AVAILABLE texts end with "is " so the caller can append a status
	 * label; the UNKNOWN texts are complete on their own.
	 */
	public static final String LISTENER_AVAILABLE_MESSAGE = "Listener is Available as the status of the listener is ";
	public static final String LISTENER_NOT_AVAILABLE_MESSAGE = "Listener is not Available as the status of the listener is ";
	public static final String LISTENER_UNKNOWN_MESSGAE = "Listener is in Unknown state";

	public static final String CHANNEL_AVAILABLE_MESSAGE = "Channel is Available as the status of the channel is ";
	public static final String CHANNEL_NOT_AVAILABLE_MESSAGE = "Channel is not Available as the status of the channel is ";
	public static final String CHANNEL_UNKNOWN_MESSGAE = "Channel is in Unknown state";

	/**
	 * Unlike the listener and channel texts, these already end in a status, running or stopped, so
	 * nothing needs appending; the not-available forms keep a trailing space.
	 */
	public static final String EXECUTIONGROUP_AVAILABLE_MESSAGE = "Execution Group is Available as the status of the execution group is running";
	public static final String EXECUTIONGROUP_NOT_AVAILABLE_MESSAGE = "Execution Group is not Available as the status of the execution group is stopped ";

	public static final String MESSAGEFLOW_AVAILABLE_MESSAGE = "Message Flow is Available as the status of the message flow is running";
	public static final String MESSAGEFLOW_NOT_AVAILABLE_MESSAGE = "Message Flow is not Available as the status of the message flow is stopped ";

	/**
	 * The non-zero subscription flags are distinct powers of two (2, 32, 8192), so they can be
	 * combined with bitwise OR; for example MQSO_CREATE | MQSO_MANAGED gives 34.
	 */
	public static final int MQSO_CREATE = 2;
	public static final int MQSO_FAIL_IF_QUIESCING = 8192;
	public static final int MQSO_MANAGED = 32;
	public static final int MQSO_NON_DURABLE = 0;

	public static final int MQTOPIC_OPEN_AS_SUBSCRIPTION = 1;

	public static final int MQCA_VERSION = 2120;
	public static final int MQRQ_CHANNEL_BLOCKED_ADDRESS = 21;
	public static final int MQRQ_CHANNEL_BLOCKED_USERID = 22;
	public static final int MQRQ_CHANNEL_BLOCKED_NOACCESS = 23;
	public static final int MQRQ_MAX_ACTIVE_CHANNELS = 24;
	public static final int MQRQ_MAX_CHANNELS = 25;
	public static final int MQRQ_SVRCONN_INST_LIMIT = 26;
	public static final int MQRQ_CLIENT_INST_LIMIT = 27;
	public static final int MQRQ_CAF_NOT_INSTALLED = 28;

	public static final int MQRQ_SUB_NOT_AUTHORIZED = 17;
	public static final int MQRQ_SUB_DEST_NOT_AUTHORIZED = 18;

	public static final int MQRC_CHANNEL_SSL_WARNING = 2552;
	public static final int MQRC_CHANNEL_NOT_AVAILABLE = 2537;
	public static final int MQRC_CHANNEL_BLOCKED = 2577;
	public static final int MQRC_CHANNEL_BLOCKED_WARNING = 2578;

	/**
	 * These two MQOT_ values belong with the object type codes further down; none of the MQOT_
	 * values collide with each other.
	 */
	public static final int MQOT_CHLAUTH = 1016;
	public static final int MQOT_PROT_POLICY = 1019;

	/**
	 * Within the MQRC_ and MQRQ_ groups every value is distinct, so a switch over one group's
	 * codes has no duplicate cases.
	 */
	public static final int MQRC_ALIAS_BASE_Q_TYPE_ERROR = 2001;
	public static final int MQRC_BRIDGE_STARTED = 2125;
	public static final int MQRC_BRIDGE_STOPPED = 2126;
	public static final int MQRC_CONFIG_CHANGE_OBJECT = 2368;
	public static final int MQRC_CHANNEL_ACTIVATED = 2295;
	public static final int MQRC_CHANNEL_AUTO_DEF_ERROR = 2234;
	public static final int MQRC_CHANNEL_AUTO_DEF_OK = 2233;
	public static final int MQRC_CHANNEL_CONV_ERROR = 2284;
	public static final int MQRC_CHANNEL_NOT_ACTIVATED = 2296;
	public static final int MQRC_CHANNEL_SSL_ERROR = 2371;
	public static final int MQRC_CHANNEL_STARTED = 2282;
	public static final int MQRC_CHANNEL_STOPPED = 2283;
	public static final int MQRC_CHANNEL_STOPPED_BY_USER = 2279;
	public static final int MQRC_COMMAND_MQSC = 2412;
	public static final int MQRC_COMMAND_PCF = 2413;
	public static final int MQRC_CONFIG_CREATE_OBJECT = 2367;
	public static final int MQRC_DEF_XMIT_Q_TYPE_ERROR = 2198;
	public static final int MQRC_DEF_XMIT_Q_USAGE_ERROR = 2199;
	public static final int MQRC_CONFIG_DELETE_OBJECT = 2369;
	public static final int MQRC_GET_INHIBITED = 2016;
	public static final int MQRC_LOGGER_STATUS = 2411;
	public static final int MQRC_NOT_AUTHORIZED = 2035;
	public static final int MQRC_PUT_INHIBITED = 2051;
	public static final int MQRC_Q_DEPTH_HIGH = 2224;
	public static final int MQRC_Q_DEPTH_LOW = 2225;
	public static final int MQRC_Q_FULL = 2053;
	public static final int MQRC_Q_MGR_ACTIVE = 2222;
	public static final int MQRC_Q_MGR_NOT_ACTIVE = 2223;
	public static final int MQRC_Q_SERVICE_INTERVAL_HIGH = 2226;
	public static final int MQRC_Q_SERVICE_INTERVAL_OK = 2227;
	public static final int MQRC_Q_TYPE_ERROR = 2057;
	public static final int MQRC_CONFIG_REFRESH_OBJECT = 2370;
	public static final int MQRC_REMOTE_Q_NAME_ERROR = 2184;
	public static final int MQRC_XMIT_Q_TYPE_ERROR = 2091;
	public static final int MQRC_XMIT_Q_USAGE_ERROR = 2092;
	public static final int MQRC_UNKNOWN_ALIAS_BASE_Q = 2082;
	public static final int MQRC_UNKNOWN_DEF_XMIT_Q = 2197;
	public static final int MQRC_UNKNOWN_OBJECT_NAME = 2085;
	public static final int MQRC_UNKNOWN_REMOTE_Q_MGR = 2087;
	public static final int MQRC_UNKNOWN_XMIT_Q = 2196;

	/**
	 * MQOT_NONE, MQEVR_DISABLED, MQSVC_CONTROL_Q_MGR, MQSVC_STATUS_STOPPED and MQSO_NON_DURABLE
	 * are all 0, so an int left at its default compares equal to each of them.
	 */
	public static final int MQOT_NONE = 0;
	public static final int MQOT_Q = 1;
	public static final int MQOT_NAMELIST = 2;
	public static final int MQOT_PROCESS = 3;
	public static final int MQOT_STORAGE_CLASS = 4;
	public static final int MQOT_Q_MGR = 5;
	public static final int MQOT_CHANNEL = 6;
	public static final int MQOT_AUTH_INFO = 7;
	public static final int MQOT_TOPIC = 8;
	public static final int MQOT_CF_STRUC = 10;

	public static final int MQEVR_DISABLED = 0;
	public static final int MQEVR_ENABLED = 1;
	public static final int MQEVR_EXCEPTION = 2;
	public static final int MQEVR_NO_DISPLAY = 3;

	public static final int MQSVC_CONTROL_Q_MGR = 0;
	public static final int MQSVC_CONTROL_Q_MGR_START = 1;
	public static final int MQSVC_CONTROL_MANUAL = 2;

	public static final int MQSVC_STATUS_STOPPED = 0;
	public static final int MQSVC_STATUS_STARTING = 1;
	public static final int MQSVC_STATUS_RUNNING = 2;
	public static final int MQSVC_STATUS_STOPPING = 3;
	public static final int MQSVC_STATUS_RETRYING = 4;

	/**
	 * Keys of the connection Hashtable that MQConnectionFactory.createObject passes to
	 * MQQueueManager; their exact spelling, spaces and case included, is what gets stored.
	 * CCSID_PROPERTY is also the key read from the pool-key Properties.
	 */
	public static final String HOST_NAME_PROPERTY = "hostname";
	public static final String CHANNEL_PROPERTY = "channel";
	public static final String PORT_PROPERTY = "port";
	public static final String SSL_SOCKET_FACTORY_PROPERTY = "SSL Socket Factory";
	public static final String SSL_CIPHER_SUITE_PROPERTY = "SSL Cipher Suite";
	public static final String SSL_PEER_NAME_PROPERTY = "SSL Peer Name";
	public static final String USE_MQCSP_AUTHENTICATION_PROPERTY = "Use MQCSP authentication";
	public static final String USER_ID_PROPERTY = "userID";
	public static final String PASSWORD_PROPERTY = "password";
	public static final String CCSID_PROPERTY = "CCSID";

	public static final String QUEUE = "QUEUE";
	public static final String CHANNEL = "CHANNEL";
	public static final String LISTENER = "LISTENER";
	public static final String SERVICE = "SERVICE";
	public static final String EXECUTION = "EXECUTION";
	public static final String MESSAGEFLOW = "MESSAGEFLOW";

	/**
	 * Put into the connection Hashtable only when the am.ibm.enable.ssl.fixes global setting is
	 * true.
	 */
	public static final String MQSERIES_TRANSPORT = "transport";
	public static final String MQSERIES_CLIENT = "MQSeries Client";
	
	/**
	 * The enum does not override toString, so each constant converts to its own name, for example
	 * QUEUE_NAME; DISCOVERY_ATTRIBUTES relies on that.
	 */
	public enum MQSeriesDiscoveryParams {
		QUEUE_NAME,
		CHANNEL_NAME,
		CHANNEL_TYPE,
		CHANNEL_STATUS,
		LISTENER_NAME,
		SERVICE_NAME,
		SERVICE_TYPE,
		EXECUTION_NAME,
		EXECUTION_STATUS,
		MESSAGEFLOW_NAME,
		MESSAGEFLOW_STATUS		
	}
	
	/**
	 * Holds all eleven enum names in declaration order, built once when the class loads and
	 * collected into an ArrayList, so list positions follow the order written here.
	 */
	public static final ArrayList<String> DISCOVERY_ATTRIBUTES = Stream.of(
			MQSeriesDiscoveryParams.QUEUE_NAME.toString(),
			MQSeriesDiscoveryParams.CHANNEL_NAME.toString(),
			MQSeriesDiscoveryParams.CHANNEL_TYPE.toString(),
			MQSeriesDiscoveryParams.CHANNEL_STATUS.toString(),
			MQSeriesDiscoveryParams.LISTENER_NAME.toString(),
			MQSeriesDiscoveryParams.SERVICE_NAME.toString(),
			MQSeriesDiscoveryParams.SERVICE_TYPE.toString(),
			MQSeriesDiscoveryParams.EXECUTION_NAME.toString(),
			MQSeriesDiscoveryParams.EXECUTION_STATUS.toString(),
			MQSeriesDiscoveryParams.MESSAGEFLOW_NAME.toString(),
			MQSeriesDiscoveryParams.MESSAGEFLOW_STATUS.toString())
            .collect(Collectors.toCollection(ArrayList::new));

}
