/*
 * Turns IBM MQ PCF event messages into flat string maps for display, and reports which event
 * categories a queue manager has switched on. Each public getNNNNDetails method handles one event
 * reason code. It writes EventType and, on most paths, a Description text looked up through
 * FormatUtil, then copies selected PCF parameters into the caller's HashMap, often turning
 * integers into text through MQUtil. Several handlers branch on a reason qualifier or event origin
 * read from the same message, so the keys written differ by case. getMappedEventReasonCodes
 * expands category numbers into the reason codes these handlers cover, and getMQEventStats asks an
 * agent for the per-category event switches.
 */
package com.me.apm.server.mqseries.event;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.ibm.mq.pcf.MQCFGR;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;
import com.me.apm.server.mqseries.util.MQUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * This class is used to get details about events.
 * 
 */
public class EventUtil {

	/**
	 * Category numbers accepted by getMappedEventReasonCodes, each expanded there into a fixed
	 * list of reason codes; the trailing hex comments repeat the same values. Category 1 expands
	 * to 2001, 2082 and 2085, matching the local-event handlers below.
	 */
	private static final int LOCAL_EVENT = 1; // 0x1
	/**
	 * Expands to the nine remote handlers 2198, 2199, 2057, 2184, 2091, 2092, 2197, 2087 and 2196,
	 * in that order.
	 */
	private static final int REMOTE_EVENT = 2; // 0x2
	/**
	 * Expands to 2016 and 2051, the two handlers that tag EventType with the inhibit text.
	 */
	private static final int INHIBIT_EVENT = 3; // 0x3
	/**
	 * Expands to the single code 2035, whose handler dispatches on the reason qualifier.
	 */
	private static final int AUTHORITY_EVENT = 4; // 0x4
	/**
	 * Expands to 2222 and 2223.
	 */
	private static final int START_STOP_EVENT = 5; // 0x5
	/**
	 * Expands to 2125 and 2126, the bridge handlers.
	 */
	private static final int IMS_BRIDGE_EVENT = 6; // 0x6
	/**
	 * Expands to 2371 and 2552.
	 */
	private static final int SSL_EVENT = 7; // 0x7
	/**
	 * Expands to the eleven channel codes, 2295 through 2279 in the order listed in
	 * getMappedEventReasonCodes.
	 */
	private static final int CHANNEL_EVENT = 8; // 0x8
	/**
	 * Expands to the five performance codes 2224, 2225, 2053, 2226 and 2227, whose handlers write
	 * identical keys.
	 */
	private static final int PERFORMANCE_EVENT = 9; // 0x9
	/**
	 * Expands to 2368, 2367, 2369 and 2370, the handlers that check the event origin.
	 */
	private static final int CONFIGURATION_EVENT = 10; // 0xa
	/**
	 * Expands to 2412 and 2413; the first delegates to the second.
	 */
	private static final int COMMAND_EVENT = 11; // 0xb
	/**
	 * Highest category number; values outside 1 to 12 are passed through unchanged by the mapping
	 * method.
	 */
	private static final int LOGGER_EVENT = 12; // 0xc

	/**
	 * Get details about events
	 * 
	 */
	public void get2001Details(PCFMessage pcfMsg, HashMap<String, String> message) throws Exception {
		// Handles reason 2001, listed under LOCAL_EVENT. Like every handler here it only puts
		// keys, so values already in the map under these names are overwritten and other keys are
		// kept.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.local"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2001.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("BaseObjectName", MQUtil.getStringParameterValue(pcfMsg, 2002));
		// QType is parameter 20 turned into text by MQUtil.getObjectType.
		message.put("QType", MQUtil.getObjectType(MQUtil.getIntParameterValue(pcfMsg, 20)));
		// ApplType is stored as the decimal string of parameter 1 here, while most other handlers
		// pass the same parameter through MQUtil.getApplType.
		message.put("ApplType", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
	}

	/**
	 * Get details about IMS Bridge Events
	 * 
	 */
	public void get2125Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles reason 2125 under IMS_BRIDGE_EVENT; it writes the same bridge fields as
		// get2126Details but no reason qualifier.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.ims"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2125.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		// Bridge type is parameter 1073 turned into text by MQUtil.getBridgeType.
		message.put("BridgeType", MQUtil.getBridgeType(MQUtil.getIntParameterValue(pcfMsg, 1073)));
		message.put("BridgeName", MQUtil.getStringParameterValue(pcfMsg, 3029));
	}

	/**
	 * 
	 * Get details about events
	 * 
	 * @param pcfMsg
	 * @param message
	 */
	public void get2126Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles reason 2126, the bridge event that also carries a reason qualifier.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.ims"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2126.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("BridgeType", MQUtil.getBridgeType(MQUtil.getIntParameterValue(pcfMsg, 1073)));
		message.put("BridgeName", MQUtil.getStringParameterValue(pcfMsg, 3029));
		// Parameter 1020 is read here for display and read again in the test below.
		message.put("ReasonQualifier", MQUtil.getReasonQualifier(MQUtil.getIntParameterValue(pcfMsg, 1020)));
		// ErrorIdentifier (parameter 1013, as a decimal string) is added only when the qualifier
		// is 12; for any other qualifier the key is not written at all.
		if (MQUtil.getIntParameterValue(pcfMsg, 1020) == 12)
			message.put("ErrorIdentifier", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 1013)));
	}

	/**
	 * Get details about configuration events
	 * 
	 */
	public void get2368Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// The origin is read first because it decides whether the application block below is
		// written.
		int eventOrigin = MQUtil.getIntParameterValue(pcfMsg, 1011);
		message.put("EventType", FormatUtil.getString("am.mqseries.event.config"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2368.desc"));
		message.put("EventUserId", MQUtil.getStringParameterValue(pcfMsg, 3045));
		message.put("EventOrigin", MQUtil.getOrigin(eventOrigin));
		message.put("EventQMgr", MQUtil.getStringParameterValue(pcfMsg, 3047));
		// for this origin, the event message carries the application related
		// parameter values.
		if (eventOrigin == 3) {
			// The accounting token bytes (parameter 7001) go through new String and convertToHex
			// and are wrapped as X'...'; bytes 0x1A 0x2B give X'1a2b'. This handler stores it
			// under EventAccountingToken, while 2367, 2369, 2370 and 2413 use EventAccntToken.
			message.put("EventAccountingToken",
					"X'" + convertToHex(new String(MQUtil.getBytesParameterValue(pcfMsg, 7001))) + "'");
			message.put("EventApplIdenty", MQUtil.getStringParameterValue(pcfMsg, 3049));
			message.put("EventApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1010)));
			message.put("EventApplName", MQUtil.getStringParameterValue(pcfMsg, 3050));
			message.put("EventApplOrigin", MQUtil.getStringParameterValue(pcfMsg, 3051));
		}
		// getObjectNameAndType returns an array whose index 0 becomes ObjectType and index 1
		// ObjectName; it must hold at least two entries or the next lines throw.
		String objNameType[] = MQUtil.getObjectNameAndType(pcfMsg);
		message.put("ObjectType", objNameType[0]);
		message.put("ObjectName", objNameType[1]);
	}

	/**
	 * Get details about Channel Events
	 * 
	 * 
	 */
	public void get2295Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles channel reason 2295: queue manager, channel, transmission queue and connection
		// name, with no channel type.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.channel"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2295.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ChannelName", MQUtil.getStringParameterValue(pcfMsg, 3501));
		message.put("XmitQName", MQUtil.getStringParameterValue(pcfMsg, 2024));
		message.put("ConnectionName", MQUtil.getStringParameterValue(pcfMsg, 3506));
	}

	/**
	 * Get details about Channel Events
	 * 
	 * 
	 */
	public void get2234Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles channel reason 2234, which adds ChannelType (parameter 1511 through
		// getChannelType) to the 2233 fields.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.channel"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2234.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ChannelName", MQUtil.getStringParameterValue(pcfMsg, 3501));
		message.put("ChannelType", MQUtil.getChannelType(MQUtil.getIntParameterValue(pcfMsg, 1511)));
		message.put("ConnectionName", MQUtil.getStringParameterValue(pcfMsg, 3506));
		// The error identifier and first auxiliary integer are written as decimal strings whatever
		// their values.
		message.put("ErrorIdentifier", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 1013)));
		message.put("AuxErrDataInt1", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 1070)));
	}

	/**
	 * Get details about Channel Events
	 * 
	 * 
	 */
	public void get2233Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles channel reason 2233: the 2234 fields minus the error identifier and auxiliary
		// integer.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.channel"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2233.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ChannelName", MQUtil.getStringParameterValue(pcfMsg, 3501));
		message.put("ChannelType", MQUtil.getChannelType(MQUtil.getIntParameterValue(pcfMsg, 1511)));
		message.put("ConnectionName", MQUtil.getStringParameterValue(pcfMsg, 3506));
	}

	/**
	 * Get details about Channel Events
	 * 
	 * 
	 */
	public void get2577Details(PCFMessage pcfMsg, HashMap<String, String> message) {

		// Rejected channel connection (blocked): 2577 and 2578 share the
		// same details
		get2578Details(pcfMsg, message);
	}

	/**
	 * Get details about Channel Events
	 * 
	 * 
	 */
	public void get2578Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// The qualifier is read once and drives the switch and both checks below. When reached
		// through get2577Details the Description is still the 2578 text.
		int reasonQualifier = MQUtil.getIntParameterValue(pcfMsg, 1020);
		message.put("EventType", FormatUtil.getString("am.mqseries.event.channel"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2578.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ConnectionName", MQUtil.getStringParameterValue(pcfMsg, 3506));
		// Only 21, 22 and 23 get a named qualifier; any other value stores Unknown, and the rest
		// of the method still runs for it.
		switch (reasonQualifier) {
		case 21:
			message.put("ReasonQualifier", "MQRQ_CHANNEL_BLOCKED_ADDRESS");
			break;
		case 22:
			message.put("ReasonQualifier", "MQRQ_CHANNEL_BLOCKED_USERID");
			break;
		case 23:
			message.put("ReasonQualifier", "MQRQ_CHANNEL_BLOCKED_NOACCESS");
			break;
		default:
			message.put("ReasonQualifier", "Unknown");
			break;
		}
		// Every qualifier except 21, unknown ones included, also gets ChannelName and
		// ClientUserId. For 21 those keys are not touched, so a reused map keeps whatever it held
		// before.
		if (reasonQualifier != 21) {
			message.put("ChannelName", MQUtil.getStringParameterValue(pcfMsg, 3501));
			message.put("ClientUserId", MQUtil.getStringParameterValue(pcfMsg, 3567));
		}
		// Trace: qualifier 22 yields MQRQ_CHANNEL_BLOCKED_USERID plus ChannelName, ClientUserId
		// and UserIdentifier from parameter 3025; qualifier 21 yields none of those three; 23
		// yields the first two only.
		if (reasonQualifier == 22) // reason code ::
									// MQRQ_CHANNEL_BLOCKED_USERID
			message.put("UserIdentifier", MQUtil.getStringParameterValue(pcfMsg, 3025));

		// Application name and type are written for every qualifier, after the qualifier-dependent
		// keys.
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
	}

	/**
	 * 
	 * Get details about Channel Events
	 * 
	 */
	public void get2284Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles channel reason 2284, a data conversion event on a channel.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.channel"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2284.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ChannelName", MQUtil.getStringParameterValue(pcfMsg, 3501));
		message.put("ConnectionName", MQUtil.getStringParameterValue(pcfMsg, 3506));
		// Parameter 1072 is turned into text by MQUtil.getConversionCode; Format is read as a
		// string from parameter 3533.
		message.put("ConversionReasonCode", MQUtil.getConversionCode(MQUtil.getIntParameterValue(pcfMsg, 1072)));
		message.put("Format", MQUtil.getStringParameterValue(pcfMsg, 3533));
		message.put("XmitQName", MQUtil.getStringParameterValue(pcfMsg, 2024));
	}

	/**
	 * Get details about Channel Events
	 * 
	 * 
	 */
	public void get2296Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles channel reason 2296: channel, connection and transmission queue.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.channel"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2296.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ChannelName", MQUtil.getStringParameterValue(pcfMsg, 3501));
		message.put("ConnectionName", MQUtil.getStringParameterValue(pcfMsg, 3506));
		message.put("XmitQName", MQUtil.getStringParameterValue(pcfMsg, 2024));
	}

	/**
	 * Get details about Channel Events
	 * 
	 * 
	 */
	public void get2537Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// The qualifier decides both the ReasonQualifier text and which single limit value, if
		// any, is added.
		int reasonQualifier = MQUtil.getIntParameterValue(pcfMsg, 1020);
		message.put("EventType", FormatUtil.getString("am.mqseries.event.channel"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2537.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ChannelName", MQUtil.getStringParameterValue(pcfMsg, 3501));
		message.put("ConnectionName", MQUtil.getStringParameterValue(pcfMsg, 3506));
		switch (reasonQualifier) {
		// Qualifier 24 adds MaxActChannels from parameter 100 as a decimal string.
		case 24:
			message.put("ReasonQualifier", "MQRQ_MAX_ACTIVE_CHANNELS");
			message.put("MaxActChannels", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 100)));
			break;
		// Qualifier 25 adds MaxChannels from parameter 109.
		case 25:
			message.put("ReasonQualifier", "MQRQ_MAX_CHANNELS");
			message.put("MaxChannels", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 109)));
			break;
		// Qualifier 26 adds MaxInstances from parameter 1618.
		case 26:
			message.put("ReasonQualifier", "MQRQ_SVRCONN_INST_LIMIT");
			message.put("MaxInstances", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 1618)));
			break;
		// Qualifier 27 adds MaxCltInstances from parameter 1619.
		case 27:
			message.put("ReasonQualifier", "MQRQ_CLIENT_INST_LIMIT");
			message.put("MaxCltInstances", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 1619)));
			break;
		// Qualifier 28 adds only its name, with no limit value.
		case 28:
			message.put("ReasonQualifier", "MQRQ_CAF_NOT_INSTALLED");
			break;
		// Any other qualifier stores Unknown and no limit key.
		default:
			message.put("ReasonQualifier", "Unknown");
			break;
		}
	}

	/**
	 * Get details about SSL events
	 * 
	 */
	public void get2371Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles SSL reason 2371; the qualifier is read first because it gates the handshake
		// stage block.
		int reasonQualifier = MQUtil.getIntParameterValue(pcfMsg, 1020);
		message.put("EventType", FormatUtil.getString("am.mqseries.event.ssl"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2371.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ChannelName", MQUtil.getStringParameterValue(pcfMsg, 3501));
		message.put("ConnectionName", MQUtil.getStringParameterValue(pcfMsg, 3506));
		message.put("XmitQName", MQUtil.getStringParameterValue(pcfMsg, 2024));
		// Unlike 2578 and 2537, the qualifier text comes from MQUtil.getReasonQualifier rather
		// than a local switch.
		message.put("ReasonQualifier", MQUtil.getReasonQualifier(reasonQualifier));
		// Handshake stage parameters 1533 and 3546 are read only when the qualifier is 13; for any
		// other qualifier SSLHandshkStage is not written.
		if (reasonQualifier == 13) {
			message.put("SSLHandshkStage", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 1533)));
			message.put("SSLHandshkStage", MQUtil.getStringParameterValue(pcfMsg, 3546));
		}
		// The peer name is written for every qualifier.
		message.put("SSLPeerName", MQUtil.getStringParameterValue(pcfMsg, 3545));
	}

	/**
	 * Details about SSL Events
	 * 
	 */
	public void get2552Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles SSL reason 2552: the 2371 fields without handshake stage or peer name.
		int reasonQualifier = MQUtil.getIntParameterValue(pcfMsg, 1020);
		message.put("EventType", FormatUtil.getString("am.mqseries.event.ssl"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2552.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ChannelName", MQUtil.getStringParameterValue(pcfMsg, 3501));
		message.put("ConnectionName", MQUtil.getStringParameterValue(pcfMsg, 3506));
		message.put("XmitQName", MQUtil.getStringParameterValue(pcfMsg, 2024));
		message.put("ReasonQualifier", MQUtil.getReasonQualifier(reasonQualifier));
	}

	/**
	 * Details about Channel Events
	 * 
	 */
	public void get2282Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles channel reason 2282: channel, connection and transmission queue.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.channel"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2282.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ChannelName", MQUtil.getStringParameterValue(pcfMsg, 3501));
		message.put("ConnectionName", MQUtil.getStringParameterValue(pcfMsg, 3506));
		message.put("XmitQName", MQUtil.getStringParameterValue(pcfMsg, 2024));
	}

	/**
	 * Get details about Channel Events, with additional information about
	 * the error
	 * 
	 */

	public void get2283Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles channel reason 2283, the channel event that carries the full set of error detail
		// fields.
		int reasonQualifier = MQUtil.getIntParameterValue(pcfMsg, 1020);
		message.put("EventType", FormatUtil.getString("am.mqseries.event.channel"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2283.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ChannelName", MQUtil.getStringParameterValue(pcfMsg, 3501));
		message.put("ConnectionName", MQUtil.getStringParameterValue(pcfMsg, 3506));
		message.put("XmitQName", MQUtil.getStringParameterValue(pcfMsg, 2024));
		message.put("ReasonQualifier", MQUtil.getReasonQualifier(reasonQualifier));
		// The error identifier and two auxiliary integers (1013, 1070, 1071) are stored as decimal
		// strings; the three auxiliary strings (3026 to 3028) are stored as read.
		message.put("ErrorIdentifier", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 1013)));
		message.put("AuxErrDataInt1", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 1070)));
		message.put("AuxErrDataInt2", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 1071)));
		message.put("AuxErrDataStr1", MQUtil.getStringParameterValue(pcfMsg, 3026));
		message.put("AuxErrDataStr2", MQUtil.getStringParameterValue(pcfMsg, 3027));
		message.put("AuxErrDataStr3", MQUtil.getStringParameterValue(pcfMsg, 3028));
	}

	/**
	 * Get details about Channel Events
	 * 
	 * 
	 */
	public void get2279Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles channel reason 2279: channel name and a qualifier translated by
		// MQUtil.getReasonQualifier.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.channel"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2279.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ChannelName", MQUtil.getStringParameterValue(pcfMsg, 3501));
		message.put("ReasonQualifier", MQUtil.getReasonQualifier(MQUtil.getIntParameterValue(pcfMsg, 1020)));
	}

	/**
	 * Details about Command events
	 * 
	 */
	public void get2412Details(PCFMessage pcfMsg, HashMap<String, String> message) throws PCFException {
		// Reason 2412 is handled entirely by get2413Details, so its Description is the 2413 text;
		// a PCFException from the group reads below reaches the caller.
		get2413Details(pcfMsg, message);
	}

	/**
	 * Details about Command events
	 * 
	 * 
	 */
	public void get2413Details(PCFMessage pcfMsg, HashMap<String, String> message) throws PCFException {
		// Handles reason 2413. Unlike the configuration handlers it reads everything except the
		// two text keys from a nested group.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.cmd"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2413.desc"));
		// Parameter 8001 is cast to MQCFGR and its fields are read from that group, not from
		// pcfMsg; a parameter of another type makes the cast throw ClassCastException.
		MQCFGR eventDetails = (MQCFGR) pcfMsg.getParameter(8001);
		// The origin is taken from inside the group and gates the application block, as in the
		// configuration handlers.
		int eventOrigin = eventDetails.getIntParameterValue(1011);
		message.put("EventOrigin", MQUtil.getOrigin(eventOrigin));
		message.put("EventUserId", eventDetails.getStringParameterValue(3045));
		message.put("EventQMgr", eventDetails.getStringParameterValue(3047));
		// Same origin-3 block as get2367Details, but each value comes from the group's own
		// getters.
		if (eventOrigin == 3) {
			message.put("EventAccntToken",
					"X'" + convertToHex(new String(eventDetails.getBytesParameterValue(7001))) + "'");
			message.put("EventApplIdenty", eventDetails.getStringParameterValue(3049));
			message.put("EventApplType", MQUtil.getApplType(eventDetails.getIntParameterValue(1010)));
			message.put("EventApplName", eventDetails.getStringParameterValue(3050));
			message.put("EventApplOrigin", eventDetails.getStringParameterValue(3051));
		}
		// The command is parameter 1021 of the group turned into text by MQUtil.getCommand,
		// written whatever the origin.
		message.put("Command", MQUtil.getCommand(eventDetails.getIntParameterValue(1021)));
	}

	/**
	 * Get details about Configurations events
	 * 
	 * 
	 */
	public void get2367Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles configuration reason 2367; its body matches get2369Details and get2370Details
		// except for the Description key.
		int eventOrigin = MQUtil.getIntParameterValue(pcfMsg, 1011);
		message.put("EventType", FormatUtil.getString("am.mqseries.event.config"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2367.desc"));
		message.put("EventUserId", MQUtil.getStringParameterValue(pcfMsg, 3045));
		message.put("EventOrigin", MQUtil.getOrigin(eventOrigin));
		message.put("EventQMgr", MQUtil.getStringParameterValue(pcfMsg, 3047));
		// for this origin, the event message carries the application related
		// parameter values.
		if (eventOrigin == 3) {
			// Token written under EventAccntToken, the key 2369, 2370 and 2413 also use.
			message.put("EventAccntToken",
					"X'" + convertToHex(new String(MQUtil.getBytesParameterValue(pcfMsg, 7001))) + "'");
			message.put("EventApplIdenty", MQUtil.getStringParameterValue(pcfMsg, 3049));
			message.put("EventApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1010)));
			message.put("EventApplName", MQUtil.getStringParameterValue(pcfMsg, 3050));
			message.put("EventApplOrigin", MQUtil.getStringParameterValue(pcfMsg, 3051));
		}
		// Index 0 becomes ObjectType and index 1 ObjectName, as in get2368Details.
		String objNameType[] = MQUtil.getObjectNameAndType(pcfMsg);
		message.put("ObjectType", objNameType[0]);
		message.put("ObjectName", objNameType[1]);
	}

	/**
	 * 
	 * Get details about Event type '2198'
	 * 
	 */
	public void get2198Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles remote reason 2198: queue, transmission queue, queue type and application.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.remote"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2198.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("XmitQName", MQUtil.getStringParameterValue(pcfMsg, 2024));
		// QType comes from parameter 20 through getObjectType; get2199Details omits it.
		message.put("QType", MQUtil.getObjectType(MQUtil.getIntParameterValue(pcfMsg, 20)));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
	}

	/**
	 * 
	 * Get details about Event type '2199'
	 * 
	 */
	public void get2199Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles remote reason 2199: the 2198 fields without QType.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.remote"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2199.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("XmitQName", MQUtil.getStringParameterValue(pcfMsg, 2024));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
	}

	/**
	 * Details about Configuration events
	 * 
	 */
	public void get2369Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles configuration reason 2369; origin 3 adds the application block before the object
		// name and type.
		int eventOrigin = MQUtil.getIntParameterValue(pcfMsg, 1011);
		message.put("EventType", FormatUtil.getString("am.mqseries.event.config"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2369.desc"));
		message.put("EventUserId", MQUtil.getStringParameterValue(pcfMsg, 3045));
		message.put("EventOrigin", MQUtil.getOrigin(eventOrigin));
		message.put("EventQMgr", MQUtil.getStringParameterValue(pcfMsg, 3047));
		// for this origin, the event message carries the application related
		// parameter values.
		if (eventOrigin == 3) {
			message.put("EventAccntToken",
					"X'" + convertToHex(new String(MQUtil.getBytesParameterValue(pcfMsg, 7001))) + "'");
			message.put("EventApplIdenty", MQUtil.getStringParameterValue(pcfMsg, 3049));
			message.put("EventApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1010)));
			message.put("EventApplName", MQUtil.getStringParameterValue(pcfMsg, 3050));
			message.put("EventApplOrigin", MQUtil.getStringParameterValue(pcfMsg, 3051));
		}
		String objNameType[] = MQUtil.getObjectNameAndType(pcfMsg);
		message.put("ObjectType", objNameType[0]);
		message.put("ObjectName", objNameType[1]);
	}

	/**
	 * 
	 * Get Details about Event Type '2016'
	 * 
	 */
	public void get2016Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles inhibit reason 2016: queue name and application only.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.inhibit"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2016.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
	}

	/**
	 * Details about Logger Events
	 * 
	 */
	public void get2411Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles logger reason 2411: four log extent and path strings from parameters 3071 to
		// 3074.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.log"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2411.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("CurrentLogExtent", MQUtil.getStringParameterValue(pcfMsg, 3071));
		message.put("RestartRecoveryLogExtent", MQUtil.getStringParameterValue(pcfMsg, 3072));
		message.put("MediaRecoveryLogExtent", MQUtil.getStringParameterValue(pcfMsg, 3073));
		message.put("LogPath", MQUtil.getStringParameterValue(pcfMsg, 3074));
	}

	/**
	 * 
	 * Get details about Not Authorized Events
	 * 
	 */
	public void get2035Details(PCFMessage pcfMsg, HashMap<String, String> message) {

		// The qualifier alone picks which helper fills Description and the other fields.
		int reasonQualifier = MQUtil.getIntParameterValue(pcfMsg, 1020);
		// EventType is written before the switch, so it is present on every path, including the
		// Unknown one.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.authority"));
		switch (reasonQualifier) {
		case 1:
			getNotAuthType1(pcfMsg, message);
			break;
		case 2:
			getNotAuthType2(pcfMsg, message);
			break;
		case 3:
			getNotAuthType3(pcfMsg, message);
			break;
		case 4:
			getNotAuthType4(pcfMsg, message);
			break;
		// Qualifiers 17 and 18 go to helpers 5 and 6, so a helper's number is not its qualifier
		// value.
		case 17:
			getNotAuthType5(pcfMsg, message);
			break;
		case 18:
			getNotAuthType6(pcfMsg, message);
			break;
		default:
			// An unknown qualifier writes only ReasonQualifier Unknown; no Description or other
			// fields are added.
			message.put("ReasonQualifier", "Unknown");
		}
	}

	private void getNotAuthType1(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Qualifier 1 path: queue manager, user and application fields, no object.
		message.put("Description", FormatUtil.getString("am.mqseries.event.2035.type1.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ReasonQualifier", "MQRQ_CONN_NOT_AUTHORIZED");
		message.put("UserIdentifier", MQUtil.getStringParameterValue(pcfMsg, 3025));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
	}

	private void getNotAuthType2(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Qualifier 2 path: like type 1 but with the open options decoded and the object's name,
		// type and owning queue manager.
		message.put("Description", FormatUtil.getString("am.mqseries.event.2035.type2.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ReasonQualifier", "MQRQ_OPEN_NOT_AUTHORIZED");
		int openOptions = MQUtil.getIntParameterValue(pcfMsg, 1022);
		// split the open options bit mask into its individual options
		int constant = 1048576;
		// Gathers one MQUtil.getOptions label for each set bit, each followed by a comma.
		String openOptStr = "";
		// Tests single-bit masks from 1048576 (2^20) down to 1, halving each pass; a matched bit
		// is subtracted so the loop ends once openOptions reaches 0. Example: 17 matches 16 then
		// 1, giving getOptions(16) and getOptions(1). Bits above 2^20 are never tested, and
		// constant reaches 0 after the 1 bit.
		while (openOptions > 0 && constant > 0) {
			if ((openOptions & constant) != 0) {
				openOptions = openOptions - constant;
				openOptStr += MQUtil.getOptions(constant) + ",";
			}
			constant /= 2;
		}
		// Drops the trailing comma, so 17 becomes getOptions(16),getOptions(1); this needs at
		// least one bit in the tested range to have matched.
		message.put("OpenOptions", openOptStr.substring(0, openOptStr.length() - 1));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
		// Index 0 becomes ObjectType and index 1 ObjectName, as elsewhere.
		String objNameType[] = MQUtil.getObjectNameAndType(pcfMsg);
		message.put("ObjectType", objNameType[0]);
		message.put("ObjectName", objNameType[1]);
		message.put("UserIdentifier", MQUtil.getStringParameterValue(pcfMsg, 3025));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
	}

	private void getNotAuthType3(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Qualifier 3 path: queue, subscription name, topic string and admin topic names.
		message.put("Description", FormatUtil.getString("am.mqseries.event.2035.type3.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ReasonQualifier", "MQRQ_CLOSE_NOT_AUTHORIZED");
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("SubName", MQUtil.getStringParameterValue(pcfMsg, 3152));
		message.put("TopicString", MQUtil.getStringParameterValue(pcfMsg, 2094));
		// The string list in parameter 3172 is joined with commas by FormatUtil.join.
		message.put("AdminTopicNames", FormatUtil.join(MQUtil.getStringListParameterValue(pcfMsg, 3172), ","));
		message.put("UserIdentifier", MQUtil.getStringParameterValue(pcfMsg, 3025));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
	}

	private void getNotAuthType4(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Qualifier 4 path: the command from parameter 1021 through getCommand and the user; no
		// application fields are written.
		message.put("Description", FormatUtil.getString("am.mqseries.event.2035.type4.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ReasonQualifier", "MQRQ_CMD_NOT_AUTHORIZED");
		message.put("Command", MQUtil.getCommand(MQUtil.getIntParameterValue(pcfMsg, 1021)));
		message.put("UserIdentifier", MQUtil.getStringParameterValue(pcfMsg, 3025));
	}

	private void getNotAuthType5(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Qualifier 17 path: subscription options from parameter 1303 as a raw decimal, with topic
		// string and admin topic names.
		message.put("Description", FormatUtil.getString("am.mqseries.event.2035.type5.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ReasonQualifier", "MQRQ_SUB_NOT_AUTHORIZED");
		message.put("Options", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 1303)));
		message.put("TopicString", MQUtil.getStringParameterValue(pcfMsg, 2094));
		message.put("AdminTopicNames", FormatUtil.join(MQUtil.getStringListParameterValue(pcfMsg, 3172), ","));
		message.put("UserIdentifier", MQUtil.getStringParameterValue(pcfMsg, 3025));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
	}

	private void getNotAuthType6(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Qualifier 18 path: type 5 fields without admin topic names, plus the destination queue
		// manager, queue and open options.
		message.put("Description", FormatUtil.getString("am.mqseries.event.2035.type6.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ReasonQualifier", "MQRO_SUB_DEST_NOT_AUTHORIZED");
		message.put("Options", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 1303)));
		message.put("TopicString", MQUtil.getStringParameterValue(pcfMsg, 2094));
		message.put("UserIdentifier", MQUtil.getStringParameterValue(pcfMsg, 3025));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		// The destination keys reuse parameters 3023, 2016 and 1022; DestOpenOptions is the raw
		// decimal rather than the label list built in getNotAuthType2.
		message.put("DestQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
		message.put("DestQName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("DestOpenOptions", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 1022)));
	}

	/**
	 * Details about Event type '2051'
	 * 
	 * 
	 */
	public void get2051Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles inhibit reason 2051, which adds the object queue manager and topic string to the
		// 2016 fields.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.inhibit"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2051.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
		message.put("TopicString", MQUtil.getStringParameterValue(pcfMsg, 2094));
	}

	/**
	 * 
	 * Details about Event type '2224'
	 * 
	 */
	public void get2224Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles performance reason 2224. 2225, 2053, 2226 and 2227 write the same keys and
		// differ only in Description; QName here is parameter 2002, which get2001Details stores as
		// BaseObjectName.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.perf"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2224.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2002));
		// The four counters (parameters 35 to 38) are written as decimal strings.
		message.put("TimeSinceReset", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 35)));
		message.put("HighQDepth", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 36)));
		message.put("MsgEnqCount", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 37)));
		message.put("MsgDeqCount", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 38)));
	}

	/**
	 * Details about Event type '2225'
	 * 
	 * 
	 */
	public void get2225Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles performance reason 2225, with the same keys as get2224Details.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.perf"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2225.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2002));
		message.put("TimeSinceReset", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 35)));
		message.put("HighQDepth", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 36)));
		message.put("MsgEnqCount", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 37)));
		message.put("MsgDeqCount", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 38)));
	}

	/**
	 * Details about Event type '2053'
	 * 
	 * 
	 */
	public void get2053Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles performance reason 2053, with the same keys as get2224Details.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.perf"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2053.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2002));
		message.put("TimeSinceReset", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 35)));
		message.put("HighQDepth", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 36)));
		message.put("MsgEnqCount", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 37)));
		message.put("MsgDeqCount", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 38)));
	}

	/**
	 * 
	 * Details about Event type '2222'
	 * 
	 */
	public void get2222Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles start/stop reason 2222; only the queue manager name is carried.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.startstop"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2222.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
	}

	/**
	 * Details about Event type '2223'
	 * 
	 * 
	 */
	public void get2223Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles start/stop reason 2223, which adds a qualifier translated by getReasonQualifier.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.startstop"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2223.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ReasonQualifier", MQUtil.getReasonQualifier(MQUtil.getIntParameterValue(pcfMsg, 1020)));
	}

	/**
	 * 
	 * Details about Event type '2226'
	 * 
	 */
	public void get2226Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles performance reason 2226, with the same keys as get2224Details.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.perf"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2226.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2002));
		message.put("TimeSinceReset", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 35)));
		message.put("HighQDepth", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 36)));
		message.put("MsgEnqCount", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 37)));
		message.put("MsgDeqCount", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 38)));
	}

	/**
	 * Details about Event type '2227'
	 * 
	 * 
	 */
	public void get2227Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles performance reason 2227, with the same keys as get2224Details.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.perf"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2227.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2002));
		message.put("TimeSinceReset", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 35)));
		message.put("HighQDepth", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 36)));
		message.put("MsgEnqCount", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 37)));
		message.put("MsgDeqCount", String.valueOf(MQUtil.getIntParameterValue(pcfMsg, 38)));
	}

	/**
	 * Details about Remote events '2057'
	 * 
	 * 
	 */
	public void get2057Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles remote reason 2057: queue, application and object queue manager, no transmission
		// queue.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.remote"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2057.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
	}

	/**
	 * Details about configuration event '2370'
	 * 
	 * 
	 */
	public void get2370Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles configuration reason 2370, using the same origin-gated layout as get2367Details.
		int eventOrigin = MQUtil.getIntParameterValue(pcfMsg, 1011);
		message.put("EventType", FormatUtil.getString("am.mqseries.event.config"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2370.desc"));
		message.put("EventUserId", MQUtil.getStringParameterValue(pcfMsg, 3045));
		message.put("EventOrigin", MQUtil.getOrigin(eventOrigin));
		message.put("EventQMgr", MQUtil.getStringParameterValue(pcfMsg, 3047));
		// for this origin, the event message carries the application related
		// parameter values.
		if (eventOrigin == 3) {
			message.put("EventAccntToken",
					"X'" + convertToHex(new String(MQUtil.getBytesParameterValue(pcfMsg, 7001))) + "'");
			message.put("EventApplIdenty", MQUtil.getStringParameterValue(pcfMsg, 3049));
			message.put("EventApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1010)));
			message.put("EventApplName", MQUtil.getStringParameterValue(pcfMsg, 3050));
			message.put("EventApplOrigin", MQUtil.getStringParameterValue(pcfMsg, 3051));
		}
		String objNameType[] = MQUtil.getObjectNameAndType(pcfMsg);
		message.put("ObjectType", objNameType[0]);
		message.put("ObjectName", objNameType[1]);
	}

	/**
	 * 
	 * Details about Event type '2184'
	 * 
	 */
	public void get2184Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles remote reason 2184, with the same keys as get2057Details.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.remote"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2184.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
	}

	/**
	 * Details about Event Type '2091'
	 * 
	 * 
	 */
	public void get2091Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles remote reason 2091, which writes the same keys as get2198Details, including
		// QType.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.remote"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2091.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("XmitQName", MQUtil.getStringParameterValue(pcfMsg, 2024));
		message.put("QType", MQUtil.getObjectType(MQUtil.getIntParameterValue(pcfMsg, 20)));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
	}

	/**
	 * Details about Event Type '2092'
	 * 
	 * 
	 */
	public void get2092Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles remote reason 2092: the 2091 fields without QType.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.remote"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2092.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("XmitQName", MQUtil.getStringParameterValue(pcfMsg, 2024));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
	}

	/**
	 * Details about Event Type '2082'
	 * 
	 * 
	 */
	public void get2082Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles local reason 2082, which adds BaseType, parameter 193 through getObjectType.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.local"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2082.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("BaseObjectName", MQUtil.getStringParameterValue(pcfMsg, 2002));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
		message.put("BaseType", MQUtil.getObjectType(MQUtil.getIntParameterValue(pcfMsg, 193)));
	}

	/**
	 * 
	 * Details about Event Type '2197'
	 * 
	 */
	public void get2197Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles remote reason 2197, with the same keys as get2092Details.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.remote"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2197.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("XmitQName", MQUtil.getStringParameterValue(pcfMsg, 2024));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
	}

	/**
	 * 
	 * Details about Event Type '2085'
	 * 
	 */
	public void get2085Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles local reason 2085, which adds process name (2012) and topic name (2092).
		message.put("EventType", FormatUtil.getString("am.mqseries.event.local"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2085.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("ProcessName", MQUtil.getStringParameterValue(pcfMsg, 2012));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
		message.put("TopicName", MQUtil.getStringParameterValue(pcfMsg, 2092));
	}

	/**
	 * Details about Event type '2087'
	 * 
	 * 
	 */
	public void get2087Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles remote reason 2087, with the same keys as get2057Details.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.remote"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2087.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
	}

	/**
	 * Details about Event Type '2196'
	 * 
	 * 
	 */
	public void get2196Details(PCFMessage pcfMsg, HashMap<String, String> message) {
		// Handles remote reason 2196, with the same keys as get2092Details.
		message.put("EventType", FormatUtil.getString("am.mqseries.event.remote"));
		message.put("Description", FormatUtil.getString("am.mqseries.event.2196.desc"));
		message.put("QMgrName", MQUtil.getStringParameterValue(pcfMsg, 2015));
		message.put("QName", MQUtil.getStringParameterValue(pcfMsg, 2016));
		message.put("XmitQName", MQUtil.getStringParameterValue(pcfMsg, 2024));
		message.put("ApplType", MQUtil.getApplType(MQUtil.getIntParameterValue(pcfMsg, 1)));
		message.put("ApplName", MQUtil.getStringParameterValue(pcfMsg, 3024));
		message.put("ObjectQMgrName", MQUtil.getStringParameterValue(pcfMsg, 3023));
	}

	/**
	 * Renders a token string as hex digits for the X'...' values built by the configuration and
	 * command handlers.
	 */
	private String convertToHex(String accountingToken) {
		// A null argument returns null; the callers in this class always pass a newly built
		// String, so they never take that path.
		if (accountingToken != null) {
			// getBytes uses the platform default charset, the same one the callers' new String
			// decoded with.
			byte[] cs = accountingToken.getBytes();
			StringBuffer buf = new StringBuffer();

			for (byte b : cs) {
				// %x prints each byte as unsigned hex with no zero padding and no separator: byte
				// 0x0A gives "a", 0x05 gives "5", and -1 gives "ff".
				buf.append(String.format("%x", b));
			}
			return buf.toString();
		}
		return null;
	}

	/**
	 * Expands a comma-separated list of category numbers into the event reason codes the
	 * getNNNNDetails handlers cover, returned as strings.
	 */
	public static List<String> getMappedEventReasonCodes(String reasonCodes) {
		StringBuffer mappedReasonCodes = new StringBuffer();
		// An empty string returns a new empty ArrayList; any other value is split on commas.
		if (!"".equals(reasonCodes)) {
			String[] resCodeArr = reasonCodes.split(",");
			for (String resCode : resCodeArr) {
				// A comma goes before every appended group except the first, so groups join into
				// one comma list.
				if (mappedReasonCodes.length() > 0) {
					mappedReasonCodes.append(",");
				}
				// Each entry must parse as a plain int with no spaces, or NumberFormatException
				// leaves the method. Example: "4,12" builds "2035,2411".
				switch (Integer.parseInt(resCode)) {
				case LOCAL_EVENT: // local events
					mappedReasonCodes.append("2001,2082,2085");
					break;
				case REMOTE_EVENT: // remote events
					mappedReasonCodes.append("2198,2199,2057,2184,2091,2092,2197,2087,2196");
					break;
				case INHIBIT_EVENT: // inhibit events
					mappedReasonCodes.append("2016,2051");
					break;
				case AUTHORITY_EVENT: // Authority events
					mappedReasonCodes.append("2035");
					break;
				case START_STOP_EVENT: // start stop events
					mappedReasonCodes.append("2222,2223");
					break;
				case IMS_BRIDGE_EVENT: // IMS Bridge Events
					mappedReasonCodes.append("2125,2126");
					break;
				case SSL_EVENT: // SSL Events
					mappedReasonCodes.append("2371,2552");
					break;
				case CHANNEL_EVENT: // Channel Events
					mappedReasonCodes.append("2295,2234,2233,2577,2578,2284,2296,2537,2282,2283,2279");
					break;
				case PERFORMANCE_EVENT: // Performance Events
					mappedReasonCodes.append("2224,2225,2053,2226,2227");
					break;
				case CONFIGURATION_EVENT: // Configuration Events
					mappedReasonCodes.append("2368,2367,2369,2370");
					break;
				case COMMAND_EVENT: // Command Events
					mappedReasonCodes.append("2412,2413");
					break;
				case LOGGER_EVENT: // logger
					mappedReasonCodes.append("2411");
					break;
				default:
					// Numbers outside 1 to 12 are passed through as written, so "2035" stays
					// "2035".
					mappedReasonCodes.append(resCode);
					break;
				}
			}
			// Splitting the joined buffer again flattens every group into one fixed-size list from
			// Arrays.asList; "3,99" gives [2016, 2051, 99], and duplicates are kept, so "1,1"
			// gives six entries.
			return Arrays.asList(mappedReasonCodes.toString().split(","));
		}
		return new ArrayList<String>();

	}

	/**
	 * Asks the queue manager behind agent for its event switches and returns one Name/Status
	 * object per event category.
	 */
	public static JSONArray getMQEventStats(PCFMessageAgent agent) {
		JSONArray eventStatus = new JSONArray();
		try {
			// Builds a PCF request with command 2 and parameter 1001 set to the one-element array
			// {1123}.
			PCFMessage request = new PCFMessage(2);
			request.addParameter(1001, new int[] { 1123 });

			// send can return several responses; each one appends its own 13 entries, so two
			// responses give 26.
			PCFMessage[] responses = agent.send(request);
			for (PCFMessage message : responses) {
				// Each entry pairs a FormatUtil display name with MQUtil.getEventStatus of one
				// integer parameter of the response; the order of these puts is the order seen in
				// the array.
				eventStatus.put(new JSONObject()
						.put("Name", FormatUtil.getString("am.mqseries.events.stsp"))
						.put("Status", MQUtil.getEventStatus(MQUtil.getIntParameterValue(message, 52))));
				eventStatus.put(new JSONObject()
						.put("Name", FormatUtil.getString("am.mqseries.events.performance"))
						.put("Status", MQUtil.getEventStatus(MQUtil.getIntParameterValue(message, 53))));
				eventStatus.put(new JSONObject().put("Name", FormatUtil.getString("am.mqseries.events.cofig"))
						.put("Status", MQUtil.getEventStatus(MQUtil.getIntParameterValue(message, 51))));
				eventStatus.put(new JSONObject()
						.put("Name", FormatUtil.getString("am.mqseries.events.channelauto"))
						.put("Status", MQUtil.getEventStatus(MQUtil.getIntParameterValue(message, 56))));
				eventStatus.put(new JSONObject().put("Name", FormatUtil.getString("am.mqseries.events.channel"))
						.put("Status", MQUtil.getEventStatus(MQUtil.getIntParameterValue(message, 73))));
				eventStatus.put(new JSONObject().put("Name", FormatUtil.getString("am.mqseries.events.command"))
						.put("Status", MQUtil.getEventStatus(MQUtil.getIntParameterValue(message, 99))));
				eventStatus.put(new JSONObject().put("Name", FormatUtil.getString("am.mqseries.events.ssl"))
						.put("Status", MQUtil.getEventStatus(MQUtil.getIntParameterValue(message, 75))));
				eventStatus.put(new JSONObject().put("Name", FormatUtil.getString("am.mqseries.events.remote"))
						.put("Status", MQUtil.getEventStatus(MQUtil.getIntParameterValue(message, 50))));
				eventStatus.put(new JSONObject()
						.put("Name", FormatUtil.getString("am.mqseries.events.authority"))
						.put("Status", MQUtil.getEventStatus(MQUtil.getIntParameterValue(message, 47))));
				eventStatus.put(new JSONObject().put("Name", FormatUtil.getString("am.mqseries.events.inhibit"))
						.put("Status", MQUtil.getEventStatus(MQUtil.getIntParameterValue(message, 48))));
				eventStatus.put(new JSONObject().put("Name", FormatUtil.getString("am.mqseries.events.logger"))
						.put("Status", MQUtil.getEventStatus(MQUtil.getIntParameterValue(message, 94))));
				eventStatus.put(new JSONObject().put("Name", FormatUtil.getString("am.mqseries.events.local"))
						.put("Status", MQUtil.getEventStatus(MQUtil.getIntParameterValue(message, 49))));
				eventStatus.put(new JSONObject().put("Name", FormatUtil.getString("am.mqseries.events.bridge"))
						.put("Status", MQUtil.getEventStatus(MQUtil.getIntParameterValue(message, 74))));
			}

		} catch (Exception e) {
			// Any failure, from send or a JSON put, is only logged at debug level; entries added
			// before it stay in the returned array.
			AMLog.debug("EventUtil :: getMQEventStats :: Error Occurred while getting event status : " +e.getMessage());
		}
		// The array is created before the try, so callers always get an array, possibly empty,
		// never null.
		return eventStatus;
	}
}
